/*
 * Trip record that Realm can persist. It ties a Route, a RealmList of Student passengers and a
 * DateFrame to a travel id, a received flag and an Integer status. A new instance starts with
 * isReceived true, while the status and all references start null until set.
 */
package com.weldavel.my_passengers_bus.models;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;

public class Transport extends RealmObject implements Serializable {
    private String travelId;
    private RealmList<Student> passengers;
    private Route route;
    private boolean isReceived;
    private Integer statusTransport;
    private DateFrame transportFrame;

    /**
     * This is the only constructor, and it marks each new transport as received.
     */
    public Transport() {
        this.isReceived = true;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public DateFrame getTransportFrame() {
        return transportFrame;
    }

    public void setTransportFrame(DateFrame frame) {
        this.transportFrame = frame;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public void setReceived(boolean received) {
        isReceived = received;
    }

    public Integer getStatusTransport() {
        return statusTransport;
    }

    public void setStatusTransport(Integer statusTransport) {
        this.statusTransport = statusTransport;
    }

    public RealmList<Student> getPassengers() {
        return passengers;
    }

    public void setPassengers(RealmList<Student> passengers) {
        this.passengers = passengers;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getTravelId() {
        return travelId;
    }

    /**
     * Prefixes the route's pkSchoId with "myp", e.g. id 12 gives "myp12". A null route throws
     * NullPointerException, and a null id yields "mypnull" through string concatenation.
     */
    public String getCodeProduct(){
        return "myp" + this.getRoute().getPkSchoId();
    }
}
