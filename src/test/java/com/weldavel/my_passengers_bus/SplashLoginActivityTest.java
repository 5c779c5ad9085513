package com.weldavel.my_passengers_bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * The app as it starts: the manifest's launcher with no stored user shows the login form once
     * the splash delay is over.
     */
    @Test
    public void launcherWithoutStoredUserShowsLoginForm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        assertEquals(SplashLoginActivity.class, launcher);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logoSplashCenter).getVisibility());
    }
}
