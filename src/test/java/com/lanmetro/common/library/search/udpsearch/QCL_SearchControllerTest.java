/*
 * Tests UDP server search in two ways. parseAnswer alone turns the text of one answer packet into
 * a QCL_Server, or null. A full search over loopback sends REQUEST_TEXT to a local socket that
 * replies, then checks the found list. The second test polls getServerList because replies come in
 * after search returns.
 */
package com.lanmetro.common.library.search.udpsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QCL_SearchControllerTest {
    /**
     * An answer has a header line, then key=value lines, each ended by a newline; both ports are
     * given so the test can see which one becomes the port.
     */
    private static final String ANSWER = "NAS_SEARCH_ANSWER 1\nname=MyNAS\nhttp_port=8080\nhttps_port=8443\nssl=1\n"
            + "model=TS-251\nfw_version=4.3.6\nmac=00:11:22:33:44:55\nuid=abc\n";

    private static QCL_Server parse(String text, String sender) {
        byte[] data = text.getBytes();
        return QCL_SearchController.parseAnswer(data, data.length, sender);
    }

    @Test
    public void answerBecomesServerAndOtherDataIsIgnored() {
        QCL_Server s = parse(ANSWER, "192.168.1.20");
        assertEquals("MyNAS", s.getName());
        assertEquals("192.168.1.20", s.getHost());
        assertEquals("1", s.getSSL());
        assertEquals("8443", s.getPort());
        // With ssl=1 the HTTPS port 8443 becomes the port, while http_port is still kept as the
        // internal HTTP port 8080.
        assertEquals(8080, s.getInternalHttpPort());
        assertEquals("TS-251", s.getModelName());
        assertEquals("4.3.6", s.getFWversion());
        assertEquals("00:11:22:33:44:55", s.getMAC0());
        // An ip= line overrides the sender address as the host.
        assertEquals("10.0.0.9", parse(ANSWER + "ip=10.0.0.9\n", "192.168.1.20").getHost());
        // With ssl=0 the port falls back to http_port, 8080.
        assertEquals("8080", parse(ANSWER.replace("ssl=1", "ssl=0"), "h").getPort());

        // Text without the answer header gives null.
        assertNull(parse("HELLO\nname=x\n", "h"));
        // A valid header followed by fields that do not include a name also gives null.
        assertNull(parse("NAS_SEARCH_ANSWER 1\nhttp_port=80\n", "h"));
    }

    @Test
    public void searchOverLoopbackListsEachServerOnce() throws Exception {
        // Port 0 lets the system pick a free port; the controller is pointed at it through
        // setTarget below.
        final DatagramSocket fakeServer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread answerer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = new byte[512];
                    // Up to two requests are read, and only exact REQUEST_TEXT payloads get a
                    // reply; closing the socket ends the blocking receive with an exception, which
                    // ends the thread.
                    for (int i = 0; i < 2; i++) {
                        DatagramPacket request = new DatagramPacket(buf, buf.length);
                        fakeServer.receive(request);
                        if (new String(request.getData(), 0, request.getLength()).equals(QCL_SearchController.REQUEST_TEXT)) {
                            byte[] answer = ANSWER.getBytes();
                            fakeServer.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                        }
                    }
                } catch (Exception e) {
                    // socket closed
                }
            }
        });
        answerer.start();
        QCL_SearchController controller = new QCL_SearchController(RuntimeEnvironment.getApplication(), 1);
        controller.setTarget(InetAddress.getByName("127.0.0.1"), fakeServer.getLocalPort());
        controller.start();
        controller.search();
        ArrayList<QCL_Server> found = new ArrayList<QCL_Server>();
        // Waits up to 50 times 100 ms, 5 s in all, for the first reply.
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            Thread.sleep(100);
            found = controller.getServerList();
        }
        // A later reply from the same address, if any, would arrive in these 1.5 s; a list of one
        // then shows that a server is not listed twice.
        Thread.sleep(1500);
        found = controller.getServerList();
        controller.destroy();
        fakeServer.close();
        assertEquals(1, found.size());
        // ANSWER has no ip= line, so the host is the address the reply came from.
        assertEquals("127.0.0.1", found.get(0).getHost());
    }
}
