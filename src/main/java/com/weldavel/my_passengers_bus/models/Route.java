/*
 * Route record that Realm can persist. Each field is filled from a JSON key named in
 * @SerializedName. Every value, including start, end and registration times, is kept as a String,
 * so any parsing or comparison of times falls to callers.
 */
package com.weldavel.my_passengers_bus.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class Route extends RealmObject implements Serializable {

    /**
     * This is the only key that matches its field name; the others drop the scho prefix, e.g.
     * schoName fills name. Transport.getCodeProduct builds its code from this id.
     */
    @SerializedName("pkSchoId")
    private String pkSchoId;

    @SerializedName("schoName")
    private String name;

    /**
     * Times stay in whatever text form the source sends; nothing here checks or parses them.
     */
    @SerializedName("schoStartTime")
    private String startTime;

    @SerializedName("schoEndTime")
    private String endTime;

    @SerializedName("schoLoginRegister")
    private String loginRegister;

    @SerializedName("schoDateRegister")
    private String dateRegister;

    public String getPkSchoId() {
        return pkSchoId;
    }

    public void setPkSchoId(String pkSchoId) {
        this.pkSchoId = pkSchoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLoginRegister() {
        return loginRegister;
    }

    public void setLoginRegister(String loginRegister) {
        this.loginRegister = loginRegister;
    }

    public String getDateRegister() {
        return dateRegister;
    }

    public void setDateRegister(String dateRegister) {
        this.dateRegister = dateRegister;
    }
}
