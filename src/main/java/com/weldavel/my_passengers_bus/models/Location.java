/*
 * Stores a latitude and longitude pair that Realm can persist and that is Serializable. The fields
 * are boxed Doubles, so they stay null after the no-argument constructor until set.
 */
package com.weldavel.my_passengers_bus.models;

import io.realm.RealmObject;

import java.io.Serializable;

public class Location extends RealmObject implements Serializable {
    private Double latitude;
    private Double longitude;

    public Location() {
    }

    public Location(double latitude, double longitude) {
        this.setLatitude(latitude);
        this.setLongitude(longitude);
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
