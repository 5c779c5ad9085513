/*
 * A date picker dialog that keeps a title set by the caller: setPermanentTitle stores and shows
 * it, and each date change shows it again.
 */
package com.weldavel.my_passengers_gui.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class CustomDatePickerDialog extends DatePickerDialog {
    
    private CharSequence title;

    public CustomDatePickerDialog(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {

        super(context, callBack, year, monthOfYear, dayOfMonth);

    }

    public void setPermanentTitle(CharSequence title) {
        this.title = title;
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Runs after super so the stored title replaces any title the base dialog set for the new
        // date.
        super.onDateChanged(view, year, month, day);
        setTitle(title);
    }
}
