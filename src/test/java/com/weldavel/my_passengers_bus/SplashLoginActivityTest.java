/*
 * Drives the splash-and-login screen on Robolectric's paused main looper, moving looper time
 * forward to get past the splash delay. The tests cover the manifest's launcher, a stored user
 * going on to MainActivity, login against BackendServer's answers, validation of empty fields, and
 * the password-reminder mode with its way back. AppTestSupport resets stored state before each
 * test and supplies clicks, waits and a logged-in driver. Network answers arrive asynchronously,
 * so those results are polled with waitFor; timed UI steps are settled with idleFor.
 */
package com.weldavel.my_passengers_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldavel.my_passengers_bus.models.User;
import com.weldavel.my_passengers_bus.views.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the stored user and other app state, so each test starts logged out unless it
        // logs a driver in.
        AppTestSupport.reset();
    }

    /**
     * The app as it starts: the manifest's launcher with no stored user shows the login form once
     * the splash delay is over.
     */
    @Test
    public void launcherWithoutStoredUserShowsLoginForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Looks up the launcher through the package manager, so the test follows the manifest's
        // launcher entry instead of naming a class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, with the launch intent as the activity's
        // intent.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // 3100 ms of looper time is past the splash delay, so the delayed switch to the login form
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        assertEquals(SplashLoginActivity.class, launcher);
        // After the splash the login form shows and the logo has moved from the center to the top.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoSplashTop).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logoSplashCenter).getVisibility());
    }

    /**
     * A screen left during the splash opens nothing; back on it, the 2 s start again and
     * MainActivity opens once.
     */
    @Test
    public void storedUserOpensMainActivityAfterSplash() {
        AppTestSupport.logInDriver();
        ActivityController<SplashLoginActivity> controller = Robolectric.buildActivity(SplashLoginActivity.class).setup();
        Activity activity = controller.get();
        // At 1000 ms the delay is only half over; pausing and stopping there, then idling 3000 ms
        // more, shows the pending start was cancelled and not just late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Resuming starts the full delay again: nothing has started at 1900 ms, and MainActivity
        // has started at 2100 ms.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second read gives null, so exactly one start was queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private static SplashLoginActivity loginForm() {
        SplashLoginActivity activity = Robolectric.buildActivity(SplashLoginActivity.class).setup().get();
        // The same 3100 ms wait as the launcher test, which leaves the form ready for typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        return activity;
    }

    /**
     * Returns the field so the test can check its error afterwards.
     */
    private static EditText field(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }


    @Test
    public void loginStoresUserAndOpensMainActivityWithName() throws Exception {
        final SplashLoginActivity activity = loginForm();
        field(activity, R.id.usernameEditText, "driver");
        field(activity, R.id.passwordEditText, "bus2024");
        // The login request is answered asynchronously, and the test waits until the activity
        // finishes after starting MainActivity.
        AppTestSupport.click(activity.findViewById(R.id.loginButton));
        AppTestSupport.waitFor(activity::isFinishing);

        // Id 7 and the name "Carlos Rueda" come from BackendServer's answer for these credentials;
        // the name reaches MainActivity through the started intent.
        assertEquals(Integer.valueOf(7), User.getInstance().getIdUser());
        Intent main = shadowOf(activity).getNextStartedActivity();
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Carlos Rueda", ((TextView) mainActivity.findViewById(R.id.textview_title)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        final SplashLoginActivity activity = loginForm();
        EditText username = field(activity, R.id.usernameEditText, "");
        final EditText password = field(activity, R.id.passwordEditText, "");
        AppTestSupport.click(activity.findViewById(R.id.loginButton));
        // Empty fields fail locally, at once, so both errors are checked without waiting.
        assertEquals(activity.getString(R.string.error_required_field), username.getError());
        assertEquals(activity.getString(R.string.error_required_field), password.getError());

        username.setText("driver");
        password.setText("wrong");
        AppTestSupport.click(activity.findViewById(R.id.loginButton));
        // The server refuses the wrong password, the error lands on the password field, nothing
        // starts and no user id is stored.
        AppTestSupport.waitFor(() -> activity.getString(R.string.error_login).equals(password.getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(User.getInstance().getIdUser());
    }

    @Test
    public void reminderAsksBackEndAndBackRestoresLoginForm() throws Exception {
        final SplashLoginActivity activity = loginForm();
        View forgot = activity.findViewById(R.id.forgotPasswordTextView);
        final EditText password = activity.findViewById(R.id.passwordEditText);
        // The link switches the form to reminder mode; after the 1000 ms animation the password
        // field and the link are GONE.
        forgot.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, password.getVisibility());
        assertEquals(View.GONE, forgot.getVisibility());

        final EditText username = field(activity, R.id.usernameEditText, "driver");
        // In reminder mode the button asks BackendServer for a reminder for the username, and
        // success shows a toast.
        AppTestSupport.click(activity.findViewById(R.id.loginButton));
        AppTestSupport.waitFor(() -> activity.getString(R.string.success_remember_password).equals(ShadowToast.getTextOfLatestToast()));
        username.setText("nobody");
        AppTestSupport.click(activity.findViewById(R.id.loginButton));
        // For an unknown username the server's message is set as the username field's error.
        AppTestSupport.waitFor(() -> "El usuario nobody no está registrado".equals(String.valueOf(username.getError())));

        // In reminder mode back restores the login form instead of closing; after the animation
        // the password field is visible at full alpha.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(1f, password.getAlpha(), 0f);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        assertTrue(!activity.isFinishing());
        // An empty password now gets the required-field error, so the button has gone back to
        // checking a login.
        AppTestSupport.click(activity.findViewById(R.id.loginButton));
        assertEquals(activity.getString(R.string.error_required_field), password.getError());
    }
}
