// Stand-in for Play services' location listener (the Play services app is its host and can't run here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
