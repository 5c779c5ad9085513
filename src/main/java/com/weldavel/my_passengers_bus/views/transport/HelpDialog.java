/*
 * Shows a help layout in a dialog with no title and a transparent window background, which the
 * user can dismiss with back or by tapping outside it. createDialog is a plain factory.
 * onCreateDialog configures the window, and onCreateView supplies the content that fills it.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weldavel.my_passengers_bus.R;

public class HelpDialog extends DialogFragment {

    public HelpDialog() {
        // Required empty public constructor
    }

    public static HelpDialog createDialog(){
        return new HelpDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_help, container);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(null);

        // Window features have to be requested before the dialog's window gets its content, and
        // onCreateDialog runs before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With a transparent background, only the inflated layout's own drawing is visible around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        return dialog;
    }
}
