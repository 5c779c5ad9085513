package com.weldavel.my_passengers_bus.base;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;

/**
 * The application: gives static access to itself and prepares Realm before any screen queries it.
 * It also keeps the push id that the messaging service hands to the app.
 */
public class EsApplication extends Application {

    private static final String PREFERENCES = "DATOS_DISPOSITIVO";
    private static final String ID_DISPOSITIVO = "ID_DISPOSITIVO";
    private static EsApplication instance;

    public static EsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
    }

    /**
     * This device's push id, or null until the push service has handed one over.
     */
    public String getIdDispositivo() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ID_DISPOSITIVO, null);
    }

    public void setIdDispositivo(String idDispositivo) {
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(ID_DISPOSITIVO, idDispositivo).apply();
    }
}
