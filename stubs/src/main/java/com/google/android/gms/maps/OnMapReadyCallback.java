// Stand-in for Play services maps' OnMapReadyCallback (the Play services app is its host and can't run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
