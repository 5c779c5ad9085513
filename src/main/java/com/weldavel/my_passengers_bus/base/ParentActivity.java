/*
 * Base activity that subclasses extend: the layout's views are bound as soon as it is set, and one
 * progress dialog and one text-to-speech engine are created on first use and released in
 * onDestroy. The user and the Volley service come from their shared singletons, so each screen
 * reads the same instances. Keyboard helpers go through the system input method service.
 */
package com.weldavel.my_passengers_bus.base;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.weldavel.my_passengers_bus.models.User;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;

import java.util.Locale;

/**
 * Base of every screen: binds the views after setContentView and offers the stored user, one
 * progress dialog, the Volley service, the soft keyboard, speech and service start.
 */
public class ParentActivity extends AppCompatActivity {

    /**
     * Kept so repeated getProcessDialog calls reuse one dialog and onDestroy can dismiss it.
     */
    private ProgressDialog processDialog;
    private TextToSpeech textToSpeech;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Subclasses read their bound fields right after this call.
        ButterKnife.bind(this);
    }

    public User getLoggedUser() {
        return User.getInstance();
    }

    public ProgressDialog getProcessDialog() {
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            // Neither the back key nor an outside tap closes it, so callers must dismiss it
            // themselves.
            processDialog.setCancelable(false);
        }
        return processDialog;
    }

    public VolleyService getVolleyService() {
        return VolleyService.getInstance();
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        getInputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(EditText editText) {
        // Works through the view's window token, so the EditText must be attached to a window.
        getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Created on first use; the language is set to Spanish once the engine is ready.
     */
    public TextToSpeech getTextToSpeech() {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech.setLanguage(new Locale("es"));
                    }
                }
            });
        }
        return textToSpeech;
    }

    @SuppressWarnings("deprecation")
    public void speak(String text) {
        // QUEUE_FLUSH drops any phrase still being spoken, so only the newest text is heard.
        getTextToSpeech().speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void startMyPassengerService(Class<? extends Service> serviceClass) {
        startService(new Intent(this, serviceClass));
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (processDialog != null) {
            processDialog.dismiss();
        }
        if (textToSpeech != null) {
            // Releases the speech engine's connection; a new one is created only if
            // getTextToSpeech runs again.
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
