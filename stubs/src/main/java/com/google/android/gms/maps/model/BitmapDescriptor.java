// Stand-in for Play services maps' BitmapDescriptor (the Play services app is its host and can't run here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
