/*
 * Stand-in for the tracking server's UDP end (a server that can't be had here), used only by runs
 * and tests: listens on 127.0.0.2:30000, records the text of each frame and answers "ACK" to its
 * sender. The app's UdpService binds local port 30000 itself, hence the other loopback address
 * and SO_REUSEADDR on both sides. Started and stopped by BackendServer.
 */
package stub.backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

final class UdpPeer implements Runnable {

    static final String HOST = "127.0.0.2";
    static final int PORT = 30000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final DatagramSocket socket;
    private final List<String> frames = new ArrayList<>();

    UdpPeer() throws IOException {
        socket = new DatagramSocket(null);
        // Must be set before bind, so the app's own socket on port 30000 can coexist.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(HOST, PORT));
        Thread thread = new Thread(this, "UdpPeer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                synchronized (frames) {
                    frames.add(new String(packet.getData(), 0, packet.getLength(), UTF_8));
                }
                byte[] ack = "ACK".getBytes(UTF_8);
                socket.send(new DatagramPacket(ack, ack.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // Closed by close(), or a send that failed: the loop condition decides.
            }
        }
    }

    List<String> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    void close() {
        socket.close();
    }
}
