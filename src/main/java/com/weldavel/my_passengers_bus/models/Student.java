/*
 * Passenger record that Realm persists, that Gson maps from the JSON keys in @SerializedName, and
 * that travels between Android components as a Parcelable. A String constructor reads a
 * pipe-separated line of six fields, and toString writes the same six fields in the same order
 * with width limits. The parcel carries only the twelve strings and two coordinates. After a round
 * trip through a parcel, hasExcuse, the checked, registered, adicional and georeference flags, and
 * state come back at their defaults.
 */
package com.weldavel.my_passengers_bus.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;

public class Student extends RealmObject implements Serializable, Parcelable {

    @SerializedName("pkStudId")
    private String pkStudId;

    @SerializedName("studName")
    private String name;

    @SerializedName("studAddress")
    private String address;

    @SerializedName("studClass")
    private String classes;

    @SerializedName("studId")
    private String docId;

    @SerializedName("studEmail")
    private String email;

    @SerializedName("studRh")
    private String rh;

    @SerializedName("studEps")
    private String eps;

    @SerializedName("studLoginRegister")
    private String loginRegister;

    @SerializedName("studDateRegister")
    private String dateRegister;

    @SerializedName("studIdTag")
    private String tag;

    @SerializedName("studPhone")
    private String phone;

    @SerializedName("studLatitude")
    private double latitude;

    @SerializedName("studLongitude")
    private double longitude;

    @SerializedName("studWithExcuse")
    private boolean hasExcuse;

    /**
     * Realm skips this field, and neither the parcel nor serialization carries it.
     */
    @Ignore
    private transient Bitmap bitmap;

    private boolean checked;

    public boolean isGeoreference1() {
        return georeference1;
    }

    public void setGeoreference1(boolean georeference1) {
        this.georeference1 = georeference1;
    }

    public boolean isGeoreference2() {
        return georeference2;
    }

    public void setGeoreference2(boolean georeference2) {
        this.georeference2 = georeference2;
    }

    private boolean georeference1;

    private boolean georeference2;

    /**
     * Gives each state an int code, because the persisted state field is a plain int. getState
     * scans the constants for a matching code and falls back to DEFAULT for any unknown one; e.g.
     * 7 gives DEFAULT.
     */
    public enum STATE{
        DEFAULT(0), CHECK_IN(1), CHECK_OUT(2);

        int state;

        STATE(int state){
            this.state = state;
        }

        static STATE getState(int state){
            STATE[] states = STATE.values();
            for (STATE localState: states){
                if(localState.state == state){
                    return localState;
                }
            }

            return STATE.DEFAULT;
        }
    }
    /**
     * Holds a STATE code, 0 by default, which getState reads as DEFAULT.
     */
    private int state;

    private boolean registered;

    private boolean adicional;

    public Student() {
    }

    /**
     * The pipe is escaped because split takes a regex. Order is name, address, pkStudId, rh,
     * phone, eps, matching toString. With fewer than six pieces nothing is set. split drops
     * trailing empty pieces, so toString output with an empty eps, e.g. "a|b|c|d|e||", gives five
     * pieces and leaves every field null.
     */
    public Student(String stringToParse) {
        String[] dataDevice = stringToParse.split("\\|");
        if (dataDevice.length >= 6) {
            this.setName(dataDevice[0]);
            this.setAddress(dataDevice[1]);
            this.setPkStudId(dataDevice[2]);
            this.setRh(dataDevice[3]);
            this.setPhone(dataDevice[4]);
            this.setEps(dataDevice[5]);
        }
    }

    public String getPkStudId() {
        return pkStudId;
    }

    public void setPkStudId(String pkStudId) {
        this.pkStudId = pkStudId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRh() {
        return rh;
    }

    public void setRh(String rh) {
        this.rh = rh;
    }

    public String getEps() {
        return eps;
    }

    public void setEps(String eps) {
        this.eps = eps;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * Converts the stored int back through STATE.getState, so any unknown code reads as DEFAULT.
     */
    public STATE getState() {
        return STATE.getState(state);
    }

    /**
     * Stores only the enum's int code; a null argument throws NullPointerException.
     */
    public void setState(STATE state) {
        this.state = state.state;
    }

    /**
     * Maps a null phone to an empty string. The parcel writes the raw field, which may still be
     * null.
     */
    public String getPhone() {
        if(phone == null){
            return "";
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isAdicional() {
        return adicional;
    }

    public void setAdicional(boolean adicional) {
        this.adicional = adicional;
    }

    public boolean isHasExcuse() {
        return hasExcuse;
    }

    public void setHasExcuse(boolean hasExcuse) {
        this.hasExcuse = hasExcuse;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {

        // Each field is cut to a width (name 25, address 30, pkStudId 4, rh 3, phone 14, eps 20)
        // and followed by '|'. The String constructor reads fields back in the same order.
        return ajustarString(name, 25) + '|' + ajustarString(address, 30) + '|' + ajustarString(pkStudId, 4) + '|' + ajustarString(rh, 3) + '|' + ajustarString(phone, 14) + '|' + ajustarString(eps, 20) + '|';
    }

    /**
     * Null gives an empty string. Only a value longer than size is cut, and only then are pipes
     * replaced by '-'; e.g. size 4 and "12|345" gives "12|3", then "12-3". A value within size is
     * returned unchanged, pipes included.
     */
    private String ajustarString(String string, int size) {
        if(string == null){
            return "";
        }
        if (string.length() > size) {
            return string.substring(0, size).replace("|", "-");
        } else {
            return string;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side alone shifts every later
     * field onto the wrong member.
     */
    protected Student(Parcel in) {
        pkStudId = in.readString();
        name = in.readString();
        address = in.readString();
        classes = in.readString();
        docId = in.readString();
        email = in.readString();
        rh = in.readString();
        eps = in.readString();
        loginRegister = in.readString();
        dateRegister = in.readString();
        tag = in.readString();
        phone = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkStudId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(classes);
        dest.writeString(docId);
        dest.writeString(email);
        dest.writeString(rh);
        dest.writeString(eps);
        dest.writeString(loginRegister);
        dest.writeString(dateRegister);
        dest.writeString(tag);
        dest.writeString(phone);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild Student objects
     * and arrays from a parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
}
