package com.weldavel.my_passengers_bus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldavel.my_passengers_bus.models.User;
import com.weldavel.my_passengers_bus.services.GpsLoggerService;

import io.realm.Realm;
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
    public static void reset() throws java.io.IOException {
        BackendServer.stop();
        BackendServer.start();
        Realm realm = Realm.getDefaultInstance();
        if (realm.isInTransaction()) {
            realm.commitTransaction();
        }
        realm.deleteAll();
        User.eliminarDatos();
        GpsLoggerService.INTERFACE = null;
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
}
