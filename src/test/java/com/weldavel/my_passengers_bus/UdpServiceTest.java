/*
 * Exercises the service that sends tracking frames to BackendServer over UDP and keeps unanswered
 * frames in Realm as a buffer. Frames reach it either through TransportActivity's route flow,
 * driven by GPS positions, or as local broadcasts carrying a frame extra. BackendServer records
 * each datagram it receives and can be stopped so that frames go unanswered. A system connectivity
 * broadcast makes the service try the buffer again. The assertions read the header and counter
 * from the sent text and the buffered rows from the default Realm.
 */
package com.weldavel.my_passengers_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.weldavel.my_passengers_bus.models.Location;
import com.weldavel.my_passengers_bus.models.UdpFrame;
import com.weldavel.my_passengers_bus.services.UdpService;
import com.weldavel.my_passengers_bus.views.transport.TransportActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UdpServiceTest {

    /**
     * Base time for GPS positions and frame dates; later positions come 40 s apart.
     */
    private static final long T0 = 1700000000000L;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private static RealmResults<UdpFrame> stored() {
        // Queries the default Realm again on each call, so waitFor sees rows the service has
        // written since.
        return Realm.getDefaultInstance().where(UdpFrame.class).findAll();
    }

    private static String lastPeerFrame() {
        // The frames BackendServer has received, in order; the last one is the newest.
        List<String> frames = BackendServer.udpFrames();
        return frames.get(frames.size() - 1);
    }

    private static void connectivityChanged() {
        // Sends the system connectivity action, then idles the main looper so the registered
        // receivers run before the test goes on.
        AppTestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Job 13, as TransportActivity starts the service: answered frames are done and numbered in
     * turn; one the peer doesn't answer is stored as a buffer frame, and BufferReceiver resends it
     * when the network is back and deletes it once answered.
     */
    @Test
    public void framesGoOutUnansweredOnesAreBufferedAndResent() throws Exception {
        AppTestSupport.logInDriver();
        // Opening the transport screen starts the UDP service, as the app does.
        TransportActivity activity = AppTestSupport.openTransport("11", "Ruta Norte");
        AppTestSupport.giveFix(4.65, -74.05, T0);
        AppTestSupport.startRoute(activity);
        AppTestSupport.waitFor(() -> BackendServer.udpFrames().size() == 1);
        // Starting the route sends GTFRJ with counter 0; the next position, 40 s later, sends
        // GTFRI with counter 1.
        assertTrue(lastPeerFrame(), lastPeerFrame().matches("\\+RESP:GTFRJ,.*,0\\$"));
        AppTestSupport.giveFix(4.66, -74.05, T0 + 40000);
        AppTestSupport.waitFor(() -> BackendServer.udpFrames().size() == 2);
        assertTrue(lastPeerFrame(), lastPeerFrame().matches("\\+RESP:GTFRI,.*,1\\$"));
        // Answered frames leave no row in Realm.
        assertEquals(0, stored().size());

        BackendServer.stop();
        AppTestSupport.giveFix(4.67, -74.05, T0 + 80000);
        // With the server stopped, the third frame gets no answer and is stored with realmId 1 and
        // the buffer flag set.
        AppTestSupport.waitFor(() -> stored().size() == 1);
        UdpFrame frame = stored().get(0);
        assertEquals(1, frame.getRealmId());
        assertTrue(frame.isBuffer());

        BackendServer.start();
        connectivityChanged();
        AppTestSupport.waitFor(() -> stored().isEmpty());
        // After the stop and restart, BackendServer's record holds only the resent frame: headed
        // +BUFF, with its own position and counter 2.
        assertEquals(1, BackendServer.udpFrames().size());
        assertTrue(lastPeerFrame(), lastPeerFrame().matches("\\+BUFF:GTFRI,.*,4\\.67,-74\\.05,.*,2\\$"));
    }

    private static UdpFrame frame() {
        UdpFrame frame = UdpFrame.createIncidenceFrame(1, "Tráfico");
        frame.setLocation(new Location(4.65, -74.05));
        Date date = new Date(T0);
        frame.setStartTransport(date);
        frame.setDateGPS(date);
        frame.setDateFrame(date);
        return frame;
    }

    private static void broadcast(UdpFrame frame) {
        LocalBroadcastManager.getInstance(AppTestSupport.app())
                .sendBroadcast(new Intent(TransportActivity.BROADCAST).putExtra(UdpService.EXTRA_FRAME, frame));
    }

    /**
     * The counter wraps from 9999 to 0; offline, frames go straight to the buffer (numbered
     * 1, 2) and wait there until a connectivity broadcast finds the network back. The service is
     * started twice, as each TransportActivity does, and still sends each frame once.
     */
    @Test
    public void counterWrapsAndOfflineFramesWaitInTheBuffer() throws Exception {
        // Two startCommand calls, start ids 1 and 2, match two TransportActivity starts; each
        // broadcast still adds exactly one sent frame.
        UdpService service = Robolectric.buildService(UdpService.class).create().startCommand(0, 1).startCommand(0, 2).get();
        // The private counter is set to 9999 by reflection, so the wrap can be reached without
        // sending 9999 frames.
        Field count = UdpService.class.getDeclaredField("count");
        count.setAccessible(true);
        count.setInt(service, 9999);
        broadcast(frame());
        AppTestSupport.waitFor(() -> BackendServer.udpFrames().size() == 1);
        assertTrue(lastPeerFrame(), lastPeerFrame().endsWith(",9999$"));
        broadcast(frame());
        AppTestSupport.waitFor(() -> BackendServer.udpFrames().size() == 2);
        // After 9999 the counter goes to 0, not 10000.
        assertTrue(lastPeerFrame(), lastPeerFrame().endsWith(",0$"));

        ConnectivityManager manager = AppTestSupport.app().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the service stores frames at once instead of sending them; the
        // saved network info is put back below.
        shadowOf(manager).setActiveNetworkInfo(null);
        broadcast(frame());
        broadcast(frame());
        AppTestSupport.waitFor(() -> stored().size() == 2);
        // A connectivity broadcast while still offline leaves both rows, realmIds 1 and 2, in
        // place.
        connectivityChanged();
        assertEquals(1, stored().get(0).getRealmId());
        assertEquals(2, stored().get(1).getRealmId());

        shadowOf(manager).setActiveNetworkInfo(online);
        connectivityChanged();
        AppTestSupport.waitFor(() -> stored().isEmpty());
        // Back online, the two buffered frames are sent after the two earlier ones, 4 in all, the
        // last headed +BUFF:GTFRN since these are incidence frames.
        assertEquals(4, BackendServer.udpFrames().size());
        assertTrue(lastPeerFrame(), lastPeerFrame().startsWith("+BUFF:GTFRN,"));
    }
}
