/*
 * Holds one instant as both a Date and a long, and formats it as text; it extends RealmObject and
 * is Serializable. The static formatter always prints in UTC, while the instance and static
 * display methods use the device's default locale, time zone and styles, so one instant can print
 * differently by path.
 */
package com.weldavel.my_passengers_bus.models;

import io.realm.RealmObject;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFrame extends RealmObject implements Serializable {

    private Date date;
    private long integer;

    private static SimpleDateFormat simpleDateFormat;

    public DateFrame() {
    }

    public DateFrame(Date date, long integer) {
        this.setDate(date);
        this.setInteger(integer);
    }

    /**
     * Both fields get the same epoch milliseconds; e.g. 1000 gives a Date one second past the
     * epoch and an integer of 1000.
     */
    public DateFrame(long date) {
        this(new Date(date), date);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getInteger() {
        return integer;
    }

    public void setInteger(long integer) {
        this.integer = integer;
    }

    /**
     * Built on the first call and kept in the static field, so every later getDateUdpFormat call
     * reuses this one instance.
     */
    private static SimpleDateFormat getSimpleDateFormat() {
        if(simpleDateFormat == null){
            simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return simpleDateFormat;
    }

    /**
     * Output is fourteen digits from year to second with no separators, computed in UTC whatever
     * the device zone.
     */
    public static String getDateUdpFormat(Date date) {
        return getSimpleDateFormat().format(date);
    }

    public String getDateFormat() {
        return getDateFormat(date);
    }

    public String getHourFormat() {
        return getHourFormat(date);
    }

    public String getDateTimeFormat() {
        return DateFormat.getDateTimeInstance().format(this.date);
    }

    public static String getDateFormat(Date date){
        return DateFormat.getDateInstance().format(date);
    }

    public static String getHourFormat(Date date){
        return DateFormat.getTimeInstance().format(date);
    }

}
