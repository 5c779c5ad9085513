package com.weldavel.my_passengers_bus.views.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.Resumen;
import com.weldavel.my_passengers_bus.views.MainActivity;

import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResumenActivityTest {

    private ResumenActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.logInDriver();
        Resumen resumen = new Resumen();
        resumen.setRuta("Ruta Norte");
        resumen.setIdTransport("1");
        resumen.setFechaInicio(new Date(0));
        resumen.setFechaFin(new Date(93784000));
        activity = Robolectric.buildActivity(ResumenActivity.class,
                new Intent(AppTestSupport.app(), ResumenActivity.class).putExtra("extra_resumen", resumen)).setup().get();
    }

    private String duration(long start, long end) {
        return activity.calculateDifference(new Date(start), new Date(end));
    }

    /** The duration text: days, hours and minutes; seconds only without minutes; either order. */
    @Test
    public void durationText() {
        assertEquals("1 días 2 horas 3 minutos ", duration(0, 93784000));
        assertEquals("1 días 2 horas 3 minutos ", duration(93784000, 0));
        assertEquals("1 horas 30 segundos ", duration(0, 3630000));
        assertEquals("", duration(5000, 5000));
    }

    /** Continue with no observations goes straight on to MainActivity (typed ones wait for the back end). */
    @Test
    public void continueWithoutObservations() {
        activity.findViewById(R.id.continuarButton).performClick();
        // ButterKnife takes the next click only once the main looper has turned.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
