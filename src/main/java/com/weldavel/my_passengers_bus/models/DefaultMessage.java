package com.weldavel.my_passengers_bus.models;

/**
 * A message text sent to the parents as a push. The back end's default messages arrive as a JSON
 * list of these, and the list shows each one through toString.
 */
public class DefaultMessage {

    private String detail;

    public DefaultMessage() {
    }

    public DefaultMessage(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return detail;
    }
}
