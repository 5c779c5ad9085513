/*
 * Serializable holder of summary values: a route string, a transport id, start and end Dates and
 * five passenger counters, each with a plain getter and setter. Unlike the other models here, it
 * does not extend RealmObject. None of its methods do any calculation.
 */
package com.weldavel.my_passengers_bus.models;

import java.io.Serializable;
import java.util.Date;

public class Resumen implements Serializable {
    private String ruta;
    private String idTransport;
    /**
     * Both are plain Dates with no ordering check, so nothing stops fechaFin from preceding
     * fechaInicio or either from being null.
     */
    private Date fechaInicio;
    private Date fechaFin;
    /**
     * The five counters are independent ints starting at 0; no method derives one from another, so
     * the caller must keep them consistent.
     */
    private int passInscritos;
    private int passAbordados;
    private int passFaltantes;
    private int passAdicionales;
    private int passTransportados;

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public int getPassInscritos() {
        return passInscritos;
    }

    public void setPassInscritos(int passInscritos) {
        this.passInscritos = passInscritos;
    }

    public int getPassAbordados() {
        return passAbordados;
    }

    public void setPassAbordados(int passAbordados) {
        this.passAbordados = passAbordados;
    }

    public int getPassFaltantes() {
        return passFaltantes;
    }

    public void setPassFaltantes(int passFaltantes) {
        this.passFaltantes = passFaltantes;
    }

    public int getPassAdicionales() {
        return passAdicionales;
    }

    public void setPassAdicionales(int passAdicionales) {
        this.passAdicionales = passAdicionales;
    }

    public int getPassTransportados() {
        return passTransportados;
    }

    public void setPassTransportados(int passTransportados) {
        this.passTransportados = passTransportados;
    }

    public String getIdTransport() {
        return idTransport;
    }

    public void setIdTransport(String idTransport) {
        this.idTransport = idTransport;
    }
}
