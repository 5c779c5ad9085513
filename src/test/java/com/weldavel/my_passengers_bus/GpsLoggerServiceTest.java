package com.weldavel.my_passengers_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.weldavel.my_passengers_bus.models.DateFrame;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.views.transport.TransportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GpsLoggerServiceTest {

    /** Ana Martínez's stop (student 101, route 11); fixes lie south-east of it, away from the others. */
    private static final double LAT = 4.6952, LNG = -74.0312;
    private static final long T0 = 1700000000000L;

    private TransportActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.logInDriver();
        activity = AppTestSupport.openTransport("11", "Ruta Norte");
        AppTestSupport.startRoute(activity);
    }

    /** A fix k degrees south and east of Ana's stop: 0.001 is about 157 m. */
    private static void fixNearAna(double k, long time) {
        AppTestSupport.giveFix(LAT - k, LNG + k, time);
    }

    private static List<String> standardFrames() {
        List<String> frames = new ArrayList<>();
        for (String frame : BackendServer.udpFrames()) {
            if (frame.startsWith("+RESP:GTFRI,")) frames.add(frame);
        }
        return frames;
    }

    private String geofenceText(int range) {
        return activity.getString(R.string.notify_geofence, range);
    }

    /**
     * Job 12: each fix moves the bus marker; a standard frame carrying the fix goes out at most
     * every 30 s of fix time; 1000 m and 500 m of a stop each push once.
     */
    @Test
    public void fixesMoveBusSendStandardFramesAndGeofencePushes() throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);

        fixNearAna(0.005, T0);
        AppTestSupport.waitFor(() -> standardFrames().size() == 1 && BackendServer.pushes("101").size() == 1);
        assertEquals(new LatLng(LAT - 0.005, LNG + 0.005), map[0].getMarkers().get(0).getPosition());
        String frame = standardFrames().get(0);
        assertTrue(frame, frame.contains("," + (LAT - 0.005) + "," + (LNG + 0.005) + ","));
        assertTrue(frame, frame.contains("," + DateFrame.getDateUdpFormat(new Date(T0)) + ","));
        assertEquals(2, BackendServer.pushes("101").get(0).typeMessage);
        assertEquals(geofenceText(1000), BackendServer.pushes("101").get(0).text);

        fixNearAna(0.0025, T0 + 20000);
        AppTestSupport.waitFor(() -> BackendServer.pushes("101").size() == 2);
        assertEquals(new LatLng(LAT - 0.0025, LNG + 0.0025), map[0].getMarkers().get(0).getPosition());
        assertEquals(geofenceText(500), BackendServer.pushes("101").get(1).text);

        fixNearAna(0.001, T0 + 35000);
        AppTestSupport.waitFor(() -> standardFrames().size() == 2);
        frame = standardFrames().get(1);
        assertTrue(frame, frame.contains("," + (LAT - 0.001) + "," + (LNG + 0.001) + ","));
        assertTrue(frame, frame.contains("," + DateFrame.getDateUdpFormat(new Date(T0 + 35000)) + ","));
        assertEquals(2, BackendServer.pushes("101").size());
    }


    /**
     * The geofence's two ranges: nothing beyond 1000 m; the first alert comes first even within
     * 500 m; the second needs 500 m; a stop at 0,0 is never alerted.
     */
    @Test
    public void geofenceRanges() throws Exception {
        Student ana = AppTestSupport.passenger("101");
        fixNearAna(0.008, T0);              // about 1250 m
        assertFalse(ana.isGeoreference1());
        fixNearAna(0.0025, T0 + 10000);     // about 390 m
        assertTrue(ana.isGeoreference1());
        assertFalse(ana.isGeoreference2());
        // Pushes travel in parallel: the first must be recorded before the second is asked for.
        AppTestSupport.waitFor(() -> BackendServer.pushes("101").size() == 1);
        fixNearAna(0.0045, T0 + 20000);     // about 700 m
        assertFalse(ana.isGeoreference2());
        fixNearAna(0.0025, T0 + 30000);
        assertTrue(ana.isGeoreference2());
        AppTestSupport.waitFor(() -> BackendServer.pushes("101").size() == 2);
        assertEquals(geofenceText(1000), BackendServer.pushes("101").get(0).text);
        assertEquals(geofenceText(500), BackendServer.pushes("101").get(1).text);

        AppTestSupport.giveFix(0.001, 0.001, T0 + 40000);
        assertFalse(AppTestSupport.passenger("104").isGeoreference1());
    }
}
