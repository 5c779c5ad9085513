/*
 * Models one position or event report that is stored through Realm and serialized into a single
 * comma-separated text frame. The enum TypeFrame supplies the header string kept in head, through
 * the constructor, setTypeFrame or the createIncidenceFrame factory, and getTypeFrame maps that
 * string back by scanning the enum values. toString assembles the frame from the fields in a fixed
 * order, adds student or incidence fields depending on pkStudId and head, and ends with
 * countNumber and a dollar sign. location must be set before toString runs, since its latitude and
 * longitude are read without a null check.
 */
package com.weldavel.my_passengers_bus.models;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

public class UdpFrame extends RealmObject implements Serializable {

    /**
     * Key handed to UdpService.BufferTask by BufferReceiver together with the serialized frame
     * text.
     */
    private int realmId;
    private String head;
    private String _id;
    private String frame;
    private String ipAddress;
    private String numberPort;
    private int countNumber;
    private String pkStudId;
    private Location location;
    private Date dateFrame;
    private Date dateGPS;
    private String codeProduct;
    private Date startTransport;
    private String transport;
    private String altitude;
    private String speed;
    private String typeRoute;
    private String typeRegister;
    private String comments;
    /**
     * Selects the prefix in toString: true gives "+BUFF:", false gives "+RESP:".
     */
    private boolean isBuffer;

    /**
     * The register code is stored as its decimal text, e.g. 7 becomes "7", and a null incidence
     * becomes an empty comment so toString writes '' rather than 'null'.
     */
    public static UdpFrame createIncidenceFrame(int codeRegister, String incidence){
        UdpFrame frame  = new UdpFrame(TypeFrame.Incidence);
        frame.setTypeRegister(String.valueOf(codeRegister));
        frame.comments = incidence==null?"":incidence;
        return frame;
    }

    /**
     * Realm needs a public no-argument constructor; head stays null here until setTypeFrame is
     * called, so getTypeFrame returns null for such an object.
     */
    public UdpFrame(){}
    public UdpFrame(TypeFrame head){this.head = head.head;}


    @Override
    public String toString() {
        // Example with isBuffer false and the incidence head:
        // "+RESP:GTFRN,001,<product>,...,<dateFrame>,<typeRegister>,'<comments>',<countNumber>$".
        StringBuilder udpFrame = new StringBuilder(isBuffer ? "+BUFF:" : "+RESP:");
        udpFrame.append(head).append(",");
        udpFrame.append("001").append(",");
        udpFrame.append(codeProduct).append(",");
        udpFrame.append(transport).append(",");
        udpFrame.append(typeRoute).append(",");
        udpFrame.append(location.getLatitude()).append(",");
        udpFrame.append(location.getLongitude()).append(",");
        udpFrame.append(altitude).append(",");
        udpFrame.append(speed).append(",");
        udpFrame.append(DateFrame.getDateUdpFormat(startTransport)).append(",");
        udpFrame.append(DateFrame.getDateUdpFormat(dateGPS)).append(",");
        udpFrame.append(DateFrame.getDateUdpFormat(dateFrame)).append(",");
        // Registration frames carry the register type followed by the student id; this block and
        // the incidence block are checked independently, so a frame with a student id and the
        // incidence head gets both.
        if (pkStudId!=null){
            udpFrame.append(typeRegister).append(",");
            udpFrame.append(pkStudId).append(",");
        }
        if(TypeFrame.Incidence.head.equals(head)){
            udpFrame.append(typeRegister).append(",");
            udpFrame.append("'").append(comments).append("'").append(",");
        }
        // countNumber is always the last field and the dollar sign closes the frame.
        return udpFrame.append(countNumber).append("$").toString();
    }

    public String getPkStudId() {
        return pkStudId;
    }

    public void setPkStudId(String pkStudId) {
        this.pkStudId = pkStudId;
    }



    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getCodeProduct() {
        return codeProduct;
    }

    public void setCodeProduct(String codeProduct) {
        this.codeProduct = codeProduct;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getTypeRoute() {
        return typeRoute;
    }

    public void setTypeRoute(String typeRoute) {
        this.typeRoute = typeRoute;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTypeRegister() {
        return typeRegister;
    }

    public void setTypeRegister(String typeRegister) {
        this.typeRegister = typeRegister;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getCountNumber() {
        return countNumber;
    }

    public void setCountNumber(int countNumber) {
        this.countNumber = countNumber;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getNumberPort() {
        return numberPort;
    }

    public void setNumberPort(String numberPort) {
        this.numberPort = numberPort;
    }

    /**
     * Returns null when head is unset or matches no enum header.
     */
    public TypeFrame getTypeFrame(){
        return TypeFrame.getFrame(head);
    }

    public void setTypeFrame(TypeFrame frame){
        this.head = frame.head;
    }

    public void setBuffer(boolean buffer) {
        isBuffer = buffer;
    }

    public boolean isBuffer() {
        return isBuffer;
    }

    public void setStartTransport(Date date) {
        this.startTransport = date;
    }

    public void setDateGPS(Date dateGPS) {
        this.dateGPS = dateGPS;
    }

    public void setDateFrame(Date dateFrame) {
        this.dateFrame = dateFrame;
    }

    public int getRealmId() {
        return realmId;
    }

    public void setRealmId(int realmId) {
        this.realmId = realmId;
    }

    //region ENUM
    public enum TypeFrame{
        StandardLocation("GTFRI"),StartTransport("GTFRJ"),EndTransport("GTFRK"),
        RegisterStudent("GTFRL"),RegisterManualStudent("GTFRM"),Incidence("GTFRN");

        String head;

        TypeFrame(String head) {
            this.head = head;
        }

        /**
         * Linear scan comparing header strings; equals is called on the enum's own header, so a
         * null argument yields null instead of an exception.
         */
        static TypeFrame getFrame(String head){
            for(TypeFrame frame:TypeFrame.values()){
                if(frame.head.equals(head))return frame;
            }
            return null;
        }
    }
    //endregion
}
