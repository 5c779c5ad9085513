/*
 * Keeps the logged-in user's data as a single process-wide instance backed by a JSON string in a
 * private SharedPreferences file. getInstance lazily parses the stored JSON with Gson,
 * setDatosUsuario replaces the instance from new JSON and saves it, and eliminarDatos writes an
 * empty object and drops the cached instance so the next getInstance reloads it. The preferences
 * file is opened lazily from the application instance on first use.
 */
package com.weldavel.my_passengers_bus.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weldavel.my_passengers_bus.base.EsApplication;

/*
    Clase singleton para contener los datos del usuario logueado
 */
public class User{

    private String name;
    private String accoName;
    private String mastName;

    private static final String DATOS_USUARIO = "DATOS_USUARIO";
    private static final String JSON = "JSON";

    private Integer pkAccoId;
    private Integer pkMastId;
    private Integer userId;
    private static User mInstance;
    private static SharedPreferences preference;

    private User(){}

    public static User getInstance(){
        if(mInstance==null){
            // A missing key falls back to "{}", which parses to a User with every field null; the
            // null check below covers JSON that parses to nothing.
            String json = getPreference().getString(JSON,"{}");
            mInstance= new Gson().fromJson(json,User.class);
            if(mInstance==null){
                mInstance = new User();
            }
        }
        return mInstance;
    }

    public static boolean setDatosUsuario(String json){
        mInstance= new Gson().fromJson(json,User.class);
        return mInstance.guardarDatosUsuario();
    }

    public boolean guardarDatosUsuario(){
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(JSON,new Gson().toJson(this,User.class));
        editor.apply();
        // apply writes asynchronously, so true is returned without waiting for the write to
        // finish.
        return true;
    }

    public static boolean eliminarDatos(){
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(JSON,"{}");
        editor.apply();
        mInstance=null;
        return true;
    }

    private static SharedPreferences getPreference(){
        if(preference==null){
            preference = EsApplication.getInstance().getSharedPreferences(DATOS_USUARIO,Context.MODE_PRIVATE);
        }
        return preference;
    }

    public Integer getIdUser(){
        // Resolved once and cached: pkMastId wins over pkAccoId, e.g. mast 12 and acco 5 give 12;
        // the cached userId is then also serialized on the next save.
        if(userId==null){
            if(pkMastId!=null){
                userId= pkMastId;
            }else{
                userId= pkAccoId;
            }
        }
        return userId;
    }

    public String getName(){
        // Same rule as getIdUser: mastName first, otherwise accoName, cached after the first call.
        if(name==null){
            if(mastName!=null){
                name=mastName;
            }else{
                name=accoName;
            }
        }
        return name;
    }

    public boolean isMaster(){
        return pkMastId!=null;
    }

}
