package com.weldavel.my_passengers_bus.views.transport;

import static com.weldavel.my_passengers_bus.AppTestSupport.app;
import static com.weldavel.my_passengers_bus.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.Transport;
import com.weldavel.my_passengers_bus.services.MyFirebaseMessagingService;

import io.realm.Realm;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TransportActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.logInDriver();
    }

    private static boolean frameSent(String start) {
        for (String frame : BackendServer.udpFrames()) {
            if (frame.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** A click as a user makes it: ButterKnife takes one click per turn of the main looper. */
    private static void clickStart(TransportActivity activity) {
        activity.findViewById(R.id.startRouteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 7: roster stored with the transport, network and GPS checks, then the started route. */
    @Test
    public void startStoresRosterChecksAndStartsTheRoute() throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-7");
        TransportActivity activity = AppTestSupport.openTransport("11", "Ruta Norte");
        Transport stored = Realm.getDefaultInstance().where(Transport.class).findFirst();
        assertEquals(4, stored.getPassengers().size());
        assertTrue(stored.getPassengers().get(2).isHasExcuse());

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        clickStart(activity);
        assertEquals(activity.getString(R.string.alert_check_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        clickStart(activity);
        assertEquals(activity.getString(R.string.error_dialog_gps),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        AppTestSupport.giveFix(4.7031, -74.0401, System.currentTimeMillis());
        AppTestSupport.startRoute(activity);
        assertEquals("1", stored.getTravelId());
        assertEquals(TransportActivity.STATUS_ROUTE_STARTED, stored.getStatusTransport());
        assertEquals(activity.getString(R.string.toast_started_route), ShadowToast.getTextOfLatestToast());
        waitFor(() -> "device-7".equals(BackendServer.fcmId("11")));
        waitFor(() -> frameSent("+RESP:GTFRJ,001,myp11,1,1,4.7031,-74.0401,"));
    }
}
