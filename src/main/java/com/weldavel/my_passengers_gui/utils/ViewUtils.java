package com.weldavel.my_passengers_gui.utils;

import android.content.res.Resources;

/**
 * Converts between dp and px with the screen's density.
 */
public class ViewUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
