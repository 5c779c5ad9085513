package com.weldavel.my_passengers_bus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.weldavel.my_passengers_bus.models.Route;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.models.Transport;
import com.weldavel.my_passengers_bus.models.User;
import com.weldavel.my_passengers_bus.services.GpsLoggerService;
import com.weldavel.my_passengers_bus.views.transport.TransportActivity;

import java.lang.reflect.Field;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;

import io.realm.Realm;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stub.backend.BackendServer;

/**
 * Shared set-up of the tests: the back-end stand-in, a clean store and no stored user.
 */
public final class AppTestSupport {

    public static final String DRIVER_JSON = "{\"pkAccoId\":7,\"accoName\":\"Carlos Rueda\"}";

    public interface Condition {
        boolean holds() throws Exception;
    }

    private AppTestSupport() {
    }

    /**
     * Starts the back end afresh and empties what earlier tests left in the process.
     */
    public static void reset() throws Exception {
        BackendServer.stop();
        BackendServer.start();
        Realm realm = Realm.getDefaultInstance();
        if (realm.isInTransaction()) {
            realm.commitTransaction();
        }
        realm.deleteAll();
        User.eliminarDatos();
        GpsLoggerService.INTERFACE = null;
        // Services earlier tests started are never stopped: drop their local receivers.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // A click whose re-enabling post an earlier test never ran would block later clicks.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        // FileProvider keeps the storage roots of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void logInDriver() {
        User.setDatosUsuario(DRIVER_JSON);
    }

    /**
     * Runs the main looper until the condition holds; answers from the back end arrive there.
     */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the services the app has started since the last call, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Gives the GPS provider a fix, as the device would.
     */
    public static void giveFix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(time);
        // LocationManager compares this with the requested interval.
        location.setElapsedRealtimeNanos(time * 1000000L);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens TransportActivity for a route as RutasFragment does, with location permitted and GPS
     * on, runs the services it starts and waits for the route's students.
     */
    public static TransportActivity openTransport(String routeId, String routeName) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Route route = new Route();
        route.setPkSchoId(routeId);
        route.setName(routeName);
        final TransportActivity activity = Robolectric.buildActivity(TransportActivity.class,
                new Intent(app(), TransportActivity.class).putExtra("extra_route", route)).setup().get();
        runStartedServices();
        waitFor(() -> ((ListView) activity.findViewById(R.id.studentsListView)).getAdapter() != null);
        return activity;
    }

    /**
     * A click as a user makes it: ButterKnife takes one click per turn of the main looper.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stored transport's passenger with this id.
     */
    public static Student passenger(String id) {
        for (Student student : Realm.getDefaultInstance().where(Transport.class).findFirst().getPassengers()) {
            if (id.equals(student.getPkStudId())) {
                return student;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Taps the start button and picks the "going" direction; waits for the started route.
     */
    public static void startRoute(final TransportActivity activity) throws Exception {
        click(activity.findViewById(R.id.startRouteButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.findViewById(R.id.statusTextView).getVisibility() == View.VISIBLE);
    }
}
