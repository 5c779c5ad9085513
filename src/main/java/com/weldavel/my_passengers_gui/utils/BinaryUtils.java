/*
 * Converts byte arrays to and from single-line Base64 text with Android's Base64 and the NO_WRAP
 * flag.
 */
package com.weldavel.my_passengers_gui.utils;

import android.util.Base64;

public class BinaryUtils {
    public static String toHexString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    
    public static byte[] fromHexString(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }
}
