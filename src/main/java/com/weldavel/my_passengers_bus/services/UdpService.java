/*
 * Sends frames broadcast inside the app to a remote UDP server and keeps the ones that fail in
 * Realm. onStartCommand registers a local broadcast receiver for two action names, and each
 * UdpFrame it receives starts a WriteDatagraTask. That task stamps a wrapping sequence number and
 * sends the frame's text through sendUDP when the network is online. On failure it stores the
 * frame under a new realmId. BufferTask resends a stored frame and deletes its Realm row once a
 * reply arrives. The server address is resolved once and cached in static fields, and sendUDP is
 * synchronized on the class.
 */
package com.weldavel.my_passengers_bus.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.weldavel.my_passengers_bus.models.UdpFrame;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;

import io.realm.Realm;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.util.Calendar;

public class UdpService extends Service {

    private static final String HOST = "203.0.113.10";
    /**
     * Serves both as the server's port and as the local port that every send binds to.
     */
    private static final int PORT = 30000;
    static String TAG = "UdpService";
    private static InetAddress inetAddress;
    private static SocketAddress socketAddress;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Senders put their UdpFrame extra in the broadcast under this key.
     */
    public static final String EXTRA_FRAME = "udpFrame";
    /**
     * Sequence counter for frames. It belongs to the service instance, so a newly created service
     * starts again at 0.
     */
    private int count = 0;

    @Override
    public void onCreate() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onStartCommand.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UDP", "Service started");

        IntentFilter actionFilter = new IntentFilter();

        actionFilter.addAction("TransportActivity");
        actionFilter.addAction("GpsLoggerService");

        // Each start of the running service comes here again: the receiver is registered once.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        localBroadcastManager.registerReceiver(broadcastReceiver, actionFilter);
        // START_STICKY asks the system to recreate the service if its process is killed, which
        // registers the receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("TransportActivity")
                    || intent.getAction().equals("GpsLoggerService")) {
                // A broadcast without the extra yields null and is ignored.
                UdpFrame frame = (UdpFrame)intent.getSerializableExtra(UdpService.EXTRA_FRAME);
                if (frame != null) {
                    // Uses the pool executor; the sends themselves take turns (see sendUDP), each
                    // waiting up to 5 s for a reply.
                    new WriteDatagraTask(frame).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    /**
     * Built on the first call from the resolved host and PORT, then reused.
     */
    private static SocketAddress getSocketAddress() throws UnknownHostException {
        if(socketAddress == null)
            socketAddress = new InetSocketAddress(getInetAddress(), PORT);
        return socketAddress;
    }

    static InetAddress getInetAddress() throws UnknownHostException {
        // The udp.host system property overrides HOST when set. The resolved address is cached, so
        // later changes to the property have no effect.
        if(inetAddress == null)
            inetAddress = InetAddress.getByName(System.getProperty("udp.host", HOST));
        return inetAddress;
    }

    /**
     * Sends one datagram and waits up to 5 s for any reply. Returns true only if a reply arrives;
     * a timeout or any other error returns false. One send at a time: each binds the same local
     * port, and a reply would reach whichever of several such sockets the system picks.
     */
    public static synchronized boolean sendUDP(String text) {
        DatagramSocket dgramSocket = null;
        try {
            dgramSocket = DatagramChannel.open().socket();
            // Address reuse lets the bind to the fixed PORT succeed even if a socket from an
            // earlier send has not fully released the port.
            dgramSocket.setReuseAddress(true);
            dgramSocket.bind(new InetSocketAddress(PORT));

            Log.i("send udp frame", text);

            // The length and the sent bytes use the same default-charset encoding, so they match.
            int msgLen = text.getBytes().length;

            byte[] message = text.getBytes();
            DatagramPacket dgramPacket = new DatagramPacket
                    (message, msgLen, getSocketAddress());
            Calendar calendar = Calendar.getInstance();
            // Start time, used only to log the round trip once a reply arrives.
            long time = calendar.getTimeInMillis();
            dgramSocket.send(dgramPacket);

            // A reply longer than 1000 bytes is cut to the buffer size. A reply from any sender
            // counts as success.
            byte[] buffer = new byte[1000];
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);

            // The timeout is set before receive, which then throws SocketTimeoutException after
            // 5000 ms without data. That case is caught below as a failure.
            dgramSocket.setSoTimeout(1000 * 5);
            dgramSocket.receive(dp);
            Calendar calendar2 = Calendar.getInstance();
            Log.i("time", (calendar2.getTimeInMillis() - time) + "");

            String resultado = "rcvd from " + dp.getAddress() + ", " + dp.getPort() + ": "
                    + new String(dp.getData(), 0, dp.getLength());
            Log.i("getPort", dgramSocket.getPort() + "");
            Log.i("getLocalPort", dgramSocket.getLocalPort() + "");
            Log.i("Received", resultado);

            dgramSocket.close();
            return true;
        } catch(SocketTimeoutException ste) {
            Log.e(TAG, "TIME OUT");
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Release the bound port also when sending or receiving failed
            if (dgramSocket != null) {
                dgramSocket.close();
            }
        }

        return false;
    }

    class WriteDatagraTask extends AsyncTask<String, Void, Boolean> {

        UdpFrame frame;

        WriteDatagraTask(UdpFrame frame) {
            super();
            this.frame = frame;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Sequence numbers wrap from 9999 back to 0. For example, when count is 10003 the
            // frame gets 3.
            // Tasks run in parallel: each takes its number and moves the counter in one step.
            synchronized (UdpService.this) {
                frame.setCountNumber(count % 10000);
                count++;
            }
            // When offline, sendUDP is not called and the result is false, so the frame gets
            // buffered.
            return VolleyService.getInstance().isOnline() && sendUDP(frame.toString());
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // onPostExecute runs on the main thread, and it is where a failed frame is queued for
            // storage.
            if(response == null || !response) {
                // Store the unsent frame so it can be resent later
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The new realmId is the largest stored one plus one, or 1 when the table
                        // is empty. For example, with stored ids 3 and 7 the frame gets 8.
                        Number num = realm.where(UdpFrame.class).max("realmId");
                        frame.setRealmId(num == null? 1 : (num.intValue() + 1));
                        frame.setBuffer(true);
                        realm.insertOrUpdate(frame);
                    }
                });
                realm.close();
            }
        }
    }

    /**
     * Resends one buffered frame, identified by the realmId and text its caller passes in. The
     * frame's row is removed only when sendUDP got a reply.
     */
    public static class BufferTask extends AsyncTask<String, Void, Boolean> {

        private int realmId;
        private String contentFrame;

        BufferTask(int realmId, String contentFrame) {
            this.realmId = realmId;
            this.contentFrame = contentFrame;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return VolleyService.getInstance().isOnline() && sendUDP(contentFrame);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            if(response != null && response) {
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The frame is looked up again by realmId inside the transaction. If the
                        // row is already gone, nothing is deleted.
                        UdpFrame frame = realm.where(UdpFrame.class).equalTo("realmId", realmId).findFirst();
                        if(frame != null) {
                            frame.deleteFromRealm();
                        }
                    }
                });
                realm.close();
            }
        }
    }
}
