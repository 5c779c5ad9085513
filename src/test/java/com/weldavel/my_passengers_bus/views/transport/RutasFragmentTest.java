/*
 * Checks the home screen's route list under Robolectric: its rows, a reload by pull, a late answer
 * after the screen is gone, and the row buttons that open TransportActivity or MessagesActivity
 * only while online. openRoutes and tapRow are public because MessagesActivityTest uses them to
 * reach the messages screen.
 */
package com.weldavel.my_passengers_bus.views.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.Route;
import com.weldavel.my_passengers_bus.views.MainActivity;
import com.weldavel.my_passengers_bus.views.MainActivityTest;
import com.weldavel.my_passengers_bus.views.messages.MessagesActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RutasFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /**
     * Opens the app's home (RutasFragment) and waits for the driver's routes.
     */
    public static ListView openRoutes() throws Exception {
        MainActivity main = MainActivityTest.openMain();
        final ListView list = main.findViewById(R.id.rutasListView);
        // The driver's two routes, Ruta Norte then Ruta Sur, must be laid out, because a non-null
        // adapter can still have no rows drawn.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    /**
     * Taps a button of the list's first row (Ruta Norte) and gives the activity it opened, or null.
     */
    public static Intent tapRow(ListView list, int buttonId) {
        list.getChildAt(0).findViewById(buttonId).performClick();
        // Runs the work the click posted to the main looper before the started activity is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric removes the intent it returns, so each tap is read once, and a tap that
        // starts nothing gives null.
        return shadowOf(AppTestSupport.app()).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDriverRoutesAndPullReloadsThem() throws Exception {
        final ListView list = openRoutes();
        View row = list.getChildAt(1);
        assertEquals("Ruta Sur", text(row, R.id.alertNameTextView));
        assertEquals("Inicio: 06:15", text(row, R.id.horaInicioTextView));
        assertEquals("Fin: 07:20", text(row, R.id.horaFinTextView));

        // A pull ends in the layout calling its refresh listener (after an animation that needs drawing).
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Reads the layout's private listener field by reflection so the app's refresh handler
        // runs directly, skipping the drag gesture; this depends on the support library keeping
        // that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Kept so the reloaded adapter can be told apart from the first one.
        final ListAdapter first = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The layout itself was bypassed, so refreshing being true here comes from the app's own
        // handler.
        assertTrue(swipe.isRefreshing());
        AppTestSupport.waitFor(() -> list.getAdapter() != first && list.getChildCount() == 2 && !swipe.isRefreshing());
    }

    /**
     * The app left before the routes arrive: their late answer is dropped, and the app opened
     * again loads them.
     */
    @Test
    public void routesArrivingAfterTheAppIsLeftAreDropped() throws Exception {
        AppTestSupport.logInDriver();
        // Back is pressed and the lifecycle is run to destroy while the routes request may still
        // be pending.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        main.get().onBackPressed();
        main.pause().stop().destroy();
        // Waits one second of wall-clock time so the pending answer can reach the destroyed
        // screen, after which openRoutes must load the routes again.
        final long answered = System.currentTimeMillis() + 1000;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > answered);
        openRoutes();
    }

    @Test
    public void rowButtonsOpenTransportAndMessagesOnlyOnline() throws Exception {
        ListView list = openRoutes();
        Intent transport = tapRow(list, R.id.imageButtonStartTravel);
        assertEquals(TransportActivity.class.getName(), transport.getComponent().getClassName());
        // Ruta Norte's route carries school id 11, and the messages intent below carries the same
        // route.
        assertEquals("11", ((Route) transport.getSerializableExtra("extra_route")).getPkSchoId());
        Intent messages = tapRow(list, R.id.imageButtonMessage);
        assertEquals(MessagesActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("Ruta Norte", ((Route) messages.getSerializableExtra("extra_route")).getName());

        // With no active network, both buttons start nothing and show the connection toast.
        shadowOf(AppTestSupport.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(tapRow(list, R.id.imageButtonStartTravel));
        assertEquals(list.getContext().getString(R.string.alert_check_internet_connection), ShadowToast.getTextOfLatestToast());
        // Cleared so the second check cannot pass on the first tap's toast.
        ShadowToast.reset();
        assertNull(tapRow(list, R.id.imageButtonMessage));
        assertEquals(list.getContext().getString(R.string.alert_check_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
