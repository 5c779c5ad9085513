/*
 * Covers the main screen reached from the splash with a stored driver: the drawer's about-us page
 * and logout, back navigation, reopening an unfinished transport, and the home grid. openMain goes
 * through SplashLoginActivity and builds MainActivity from the intent the splash started, so it
 * gets the same extras it would in the app. Started activities are read from the application
 * shadow after idling the main looper, and state is reset before each test.
 */
package com.weldavel.my_passengers_bus.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.GridView;
import android.widget.TextView;

import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.SplashLoginActivity;
import com.weldavel.my_passengers_bus.models.Transport;
import com.weldavel.my_passengers_bus.models.User;
import com.weldavel.my_passengers_bus.views.home.HomeFragment;
import com.weldavel.my_passengers_bus.views.transport.TransportActivity;

import io.realm.Realm;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Starts the app with the driver stored and opens MainActivity as the splash does.
     */
    public static MainActivity openMain() {
        // 2100 ms is past the 2 s splash delay for a stored user; the started intent is then taken
        // from the application's queue.
        AppTestSupport.logInDriver();
        Robolectric.buildActivity(SplashLoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent intent = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent nextStarted() {
        // Idles first so posted clicks and fragment work have run; returns null if nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AppTestSupport.app()).getNextStartedActivity();
    }

    @Test
    public void drawerShowsAboutUsWithLinkAndLogsOut() {
        MainActivity main = openMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);

        // Selects the drawer item as a tap would; the fragment change is committed when the looper
        // idles.
        drawer.getMenu().performIdentifierAction(R.id.nav_about_us, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Versión 1.0", ((TextView) main.findViewById(R.id.versionTextView)).getText().toString());
        main.findViewById(R.id.linkTextView).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link opens an ACTION_VIEW intent on the about_us_link string.
        assertEquals(main.getString(R.string.about_us_link), link.getDataString());

        // Logout starts the login screen, finishes MainActivity and clears the stored user.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(SplashLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(User.getInstance().getIdUser());
    }

    /**
     * Back from about-us shows the routes again; back on the routes leaves the app.
     */
    @Test
    public void backReturnsHomeThenLeaves() {
        MainActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about_us, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first back returns from about-us to the routes list without finishing; the second,
        // on the routes, finishes the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.rutasListView).isShown());
        assertFalse(main.findViewById(R.id.versionTextView).isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * A started transport reopens TransportActivity; a finished one does not and is cleared.
     */
    @Test
    public void onlyUnfinishedTransportReopens() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // With a finished transport in Realm, opening main starts nothing and deletes the row.
        realm.createObject(Transport.class).setStatusTransport(TransportActivity.STATUS_ROUTE_FINISHED);
        realm.commitTransaction();
        openMain();
        assertNull(nextStarted());
        assertNull(realm.where(Transport.class).findFirst());

        realm.beginTransaction();
        // A started transport makes MainActivity open TransportActivity; openMain runs a second
        // time on the same Realm.
        realm.createObject(Transport.class).setStatusTransport(TransportActivity.STATUS_ROUTE_STARTED);
        realm.commitTransaction();
        openMain();
        assertEquals(TransportActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeGridFirstItemOpensAboutUs() {
        MainActivity main = openMain();
        HomeFragment home = main.getHomeFragment();
        // The home fragment is added to the container by hand and only committed on idle, which
        // must happen before its grid can be read.
        main.getFragmentManager().beginTransaction().add(R.id.container, home).commit();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = home.getView().findViewById(R.id.homeGridView);
        assertEquals(main.getString(R.string.nav_about_us), ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        // The first grid cell, labelled with nav_about_us, opens the same about-us page as the
        // drawer.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Versión 1.0", ((TextView) main.findViewById(R.id.versionTextView)).getText().toString());
    }
}
