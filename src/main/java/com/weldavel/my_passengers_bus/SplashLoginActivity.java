/*
 * Shows a splash screen that, after a two-second delay, either forwards an already logged-in user
 * to MainActivity or fades in a login form. The form has two modes held in state: LOGIN sends
 * username and password to the Volley service, while FORGOTTEN_PASSWORD hides the password field
 * and sends only the username for a password reminder. The login button, the keyboard's send
 * action and the back key all branch on that state. A soft-keyboard listener moves the form to the
 * top and shrinks the bus image while the keyboard is open. On creation, intent extras with a
 * typeMessage of 1 send the user straight to MessagesActivity instead.
 */
package com.weldavel.my_passengers_bus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.weldavel.my_passengers_bus.base.ParentActivity;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.models.User;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;
import com.weldavel.my_passengers_bus.views.MainActivity;
import com.weldavel.my_passengers_bus.views.messages.MessagesActivity;
import com.weldavel.my_passengers_gui.utils.KeyboardUtils;
import com.weldavel.my_passengers_gui.utils.ViewUtils;

public class SplashLoginActivity extends ParentActivity {

    /**
     * Delay in milliseconds before the splash decides between auto-login and showing the form.
     */
    private static final long SPLASH_TIME_OUT = 2000;

    @BindView(R.id.usernameEditText)
    EditText usernameEditText;
    @BindView(R.id.passwordEditText)
    EditText passwordEditText;
    @BindView(R.id.loginView)
    View loginView;
    @BindView(R.id.loginButton)
    ImageButton loginButton;
    @BindView(R.id.logoSplashTop)
    View logoSplashTop;
    @BindView(R.id.logoSplashCenter)
    View logoSplashCenter;
    @BindView(R.id.forgotPasswordTextView)
    TextView forgotPasswordTextView;
    @BindView(R.id.view_bottom_options)
    View viewBottomOptions;
    @BindView(R.id.imageview_bus)
    View imageviewBus;

    /**
     * Selects what the login button and back key do; starts in LOGIN and is switched by
     * onClickForgotPassword and onClickBackButton.
     */
    private State state = State.LOGIN;

    /**
     * Runs the splash delay; onPause drops a pending one.
     */
    private final Handler splashHandler = new Handler();

    enum State {
        LOGIN, FORGOTTEN_PASSWORD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Routes the keyboard's send action on the password field to the same handler as the login
        // button.
        passwordEditText.setOnEditorActionListener(editorActionListener);

        // One shared filter caps both fields at 15 characters; further typed characters are
        // dropped.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(15);
        usernameEditText.setFilters(filters);
        passwordEditText.setFilters(filters);

        // While the keyboard is open the form is pinned to the top, the bottom options disappear
        // and the bus image shrinks, so the fields stay visible above the keyboard.
        KeyboardUtils.addKeyboardToggleListener(SplashLoginActivity.this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                View focusedView = getCurrentFocus();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loginView.getLayoutParams();
                // A visible keyboard with no focused view is handled like a hidden one, keeping
                // the form centred.
                if (isVisible && focusedView != null) {
                    // Show Keyboard
                    layoutParams.gravity = Gravity.TOP;
                } else {
                    // Hide Keyboard
                    layoutParams.gravity = Gravity.CENTER;
                }

                loginView.setLayoutParams(layoutParams);
                viewBottomOptions.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                changeBusSize(isVisible, isVisible);

            }
        });

        checkFcmNotification();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted on every resume; because onPause clears it, returning to the screen restarts the
        // full two-second wait.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // isLogin reads the stored user, so a saved session skips the form entirely.
                if (isLogin()) {
                    logIn();
                } else {
                    // Replaces the centred logo with the top one and fades in the form over one
                    // second; both views are made VISIBLE once the fade ends.
                    logoSplashCenter.setVisibility(View.GONE);
                    logoSplashTop.animate().alpha(1f).setDuration(1000);
                    loginView.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            loginView.setVisibility(View.VISIBLE);
                            logoSplashTop.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, SPLASH_TIME_OUT);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // A screen left during the splash opens nothing; onResume posts the delay again.
        splashHandler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.forgotPasswordTextView)
    void onClickForgotPassword() {
        // The link hides at once, but the password field is only set to GONE after its fade-out,
        // so it stays laid out during the animation.
        forgotPasswordTextView.setVisibility(View.GONE);
        passwordEditText.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                passwordEditText.setVisibility(View.GONE);
            }
        });
        // From here the login button sends a password reminder for the username instead of logging
        // in.
        state = State.FORGOTTEN_PASSWORD;

    }

    /**
     * Reached from onBackPressed in FORGOTTEN_PASSWORD; undoes onClickForgotPassword and gives the
     * password field the send action again so the keyboard triggers login.
     */
    void onClickBackButton() {
        passwordEditText.setVisibility(View.VISIBLE);
        forgotPasswordTextView.setVisibility(View.VISIBLE);
        // Clears the listener left by the fade-out, which stays attached to the view's animator
        // and would otherwise set the field to GONE again when this fade-in ends.
        passwordEditText.animate().alpha(1f).setListener(null);
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        passwordEditText.setImeActionLabel(getString(R.string.action_send), EditorInfo.IME_ACTION_SEND);
        // Returns the bus image to its full height and margin.
        changeBusSize(false, false);
        state = State.LOGIN;
    }


    private boolean isLogin() {
        // A user counts as logged in when the stored user has a non-null id.
        return getLoggedUser().getIdUser() != null;
    }

    @OnClick(R.id.loginButton)
    void onClickLogin() {

        // Shared entry point for the button and the keyboard send action.
        switch (state) {
            case LOGIN:
                checkLogin();
                break;
            case FORGOTTEN_PASSWORD:
                checkEmail();
                break;
        }


    }

    /**
     * Validates both fields, then asks the Volley service to check the credentials while a
     * progress dialog is shown.
     */
    private void checkLogin() {
        boolean isError = false;
        // Password is checked before username, so when both are empty both show the error but the
        // username field ends up with focus.
        if (passwordEditText.getText().toString().isEmpty()) {
            isError = true;
            passwordEditText.setError(getString(R.string.error_required_field));
            passwordEditText.requestFocus();
        }
        if (usernameEditText.getText().toString().isEmpty()) {
            isError = true;
            usernameEditText.setError(getString(R.string.error_required_field));
            usernameEditText.requestFocus();
        }

        if (isError) {
            return;
        }

        // Clears errors left by a previous failed attempt.
        passwordEditText.setError(null);
        usernameEditText.setError(null);

        getProcessDialog().setMessage(getString(R.string.process_login));
        getProcessDialog().show();


        getVolleyService().validateUser(usernameEditText.getText().toString(),
                passwordEditText.getText().toString(),
                new VolleyResult<String>() {
                    @Override
                    public void onSuccess(String data) throws Exception {
                        // Moves on only when the response was stored as the user's data; otherwise
                        // the dialog just closes and the form stays.
                        if (User.setDatosUsuario(data)) {
                            logIn();
                        }
                        getProcessDialog().hide();
                    }

                    @Override
                    public void onError(VolleyError error, String errorMessage) {

                        // A non-null message is taken as rejected credentials and shown as a
                        // generic login error on the password field; otherwise the Volley error
                        // text is toasted.
                        if (errorMessage != null) {
                            passwordEditText.setError(getString(R.string.error_login));
                            passwordEditText.requestFocus();
                        } else {
                            Toast.makeText(SplashLoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        getProcessDialog().hide();
                    }

                }
        );
    }

    /**
     * Needs only the username, which is sent with the password-reminder request.
     */
    private void checkEmail() {
        if (usernameEditText.getText().toString().isEmpty()) {
            usernameEditText.setError(getString(R.string.error_required_field));
            usernameEditText.requestFocus();
            return;
        }
        usernameEditText.setError(null);
        getProcessDialog().setMessage(getString(R.string.process_remember_password));
        getProcessDialog().show();


        getVolleyService().rememberPassword(usernameEditText.getText().toString(), new VolleyResult<String>() {
                    @Override
                    public void onSuccess(String data) throws Exception {
                        Toast.makeText(SplashLoginActivity.this, R.string.success_remember_password, Toast.LENGTH_LONG).show();
                        getProcessDialog().hide();
                    }

                    @Override
                    public void onError(VolleyError error, String errorMessage) {
                        // Unlike checkLogin, the server's own message is shown on the username
                        // field.
                        if (errorMessage != null) {
                            usernameEditText.setError(errorMessage);
                            usernameEditText.requestFocus();
                        } else {
                            Toast.makeText(SplashLoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        getProcessDialog().hide();
                    }
                }
        );

        usernameEditText.setError(null);
    }

    /**
     * Opens the main screen and finishes this one, so back does not return to the login.
     */
    private void logIn() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Only the send action is consumed; any other action falls through to default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                onClickLogin();
                return true;
            }
            return false;
        }
    };

    /**
     * Reads the launching intent's extras: a missing typeMessage key counts as 0 and does nothing,
     * while 1 opens MessagesActivity for the Student decoded from the JSON in extra and finishes
     * this screen.
     */
    private void checkFcmNotification() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.i("FCM", "hasExtrasssss" + getIntent().getExtras().toString());
            // typeMessage is read as text and parsed, so "1" gives 1, and a non-numeric value
            // throws NumberFormatException.
            int type = extras.containsKey("typeMessage") ? Integer.parseInt(extras.get("typeMessage").toString()) : 0;
            Student student;
            switch (type) {
                case 0:
                    break;
                case 1:
                    Intent i = new Intent(SplashLoginActivity.this, MessagesActivity.class);
                    student = new Gson().fromJson(extras.get("extra").toString(), Student.class);
                    // The cast fails at runtime unless Student is Serializable.
                    i.putExtra("extra_student", (java.io.Serializable) student);
                    startActivity(i);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In forgotten-password mode, back returns to the login form instead of leaving the
        // screen.
        if (state == State.LOGIN) {
            super.onBackPressed();
        } else {
            onClickBackButton();
        }
    }

    /**
     * Shrinks the bus image to 50dp high with an 85dp top margin while the keyboard is open, and
     * restores a 130dp height and top margin otherwise.
     */
    public void changeBusSize(boolean isKeyboardOpen, boolean sendDone) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageviewBus.getLayoutParams();
        if (isKeyboardOpen) {
            layoutParams.setMargins(0, ViewUtils.dpToPx(85), 0, 0);
            layoutParams.height = ViewUtils.dpToPx(50);
        } else {
            layoutParams.height = ViewUtils.dpToPx(130);
            layoutParams.setMargins(0, ViewUtils.dpToPx(130), 0, 0);

        }
        imageviewBus.setLayoutParams(layoutParams);

    }

}
