package com.weldavel.my_passengers_bus.utils.connection;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weldavel.my_passengers_bus.base.EsApplication;

/**
 * Answer of one back-end call, delivered on the main thread. T is what the caller reads: the
 * answer's text, a JSON array or a bitmap.
 */
public abstract class VolleyResult<T> {

    public abstract void onSuccess(T object) throws Exception;

    /**
     * The object is the back end's refusal text for text answers, otherwise null. By default the
     * user is told what failed: the object's text when there is one, else the error's message.
     */
    public void onError(VolleyError error, T object) {
        String text = object != null ? object.toString() : error.getMessage();
        Toast.makeText(EsApplication.getInstance(), text != null ? text : error.toString(), Toast.LENGTH_LONG).show();
    }
}
