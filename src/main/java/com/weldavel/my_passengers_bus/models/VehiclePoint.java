/*
 * Wraps one Location of a vehicle's path, kept as given and returned unchanged.
 */
package com.weldavel.my_passengers_bus.models;

import android.location.Location;

/**
 * One point of a vehicle's path.
 */
public class VehiclePoint {

    private Location location;

    public VehiclePoint(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
