// Stand-in for the network storage server: its answer to the app's LAN search (QCL_SearchController's UDP request),
// on loopback only.
package stubs.nas;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1 (UDP, port 8097 as the search sends to) and answers each "NAS_SEARCH_REQUEST 1" datagram
 * with the server's name, address, HTTP port, model, firmware and uid, back to the sender.
 */
class LanSearch {
    static final String REQUEST = "NAS_SEARCH_REQUEST 1";
    static final String ANSWER = "NAS_SEARCH_ANSWER 1";

    private final DatagramSocket socket;

    LanSearch(final NasStandIn nas, final int httpPort, int udpPort) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        final String uid = nas.randomId(6);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[1024];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                        if (!text.trim().equals(REQUEST) || !p.getAddress().isLoopbackAddress()) {
                            continue;
                        }
                        byte[] answer = (ANSWER + "\nname=" + NasStandIn.HOSTNAME + "\nip=127.0.0.1\nhttp_port=" + httpPort
                                + "\nssl=0\nmodel=" + NasStandIn.MODEL + "\nfw_version=" + nas.firmware + "\nuid=" + uid + "\n")
                                .getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
                    } catch (IOException e) {
                        // closed by stop(), or one bad datagram
                    }
                }
            }
        }, "nas-lan-search");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
    }
}
