/*
 * Starts the transfer HTTP server for "nas-1", asks it for a URL to a local temp file, and checks
 * it over real HTTP on loopback. A full GET returns every byte with 200, and a Range request
 * returns that slice with 206 and a Content-Range header. A path with the credential segment
 * missing or changed gets 403. After stopHttpServer the server no longer listens.
 */
package com.zendavel.TransferHttpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavel.TransferHttpServer.Service.TransferHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransferHttpServerTest {

    @Test
    public void servesLocalFileOnlyWithItsCredential() throws Exception {
        File file = File.createTempFile("movie", ".mp4");
        file.deleteOnExit();
        byte[] content = new byte[1000];
        // Byte i holds i wrapped to a byte, so a slice read at the wrong offset would not match.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        TransferHttpServer server = new TransferHttpServer(RuntimeEnvironment.getApplication());
        assertTrue(server.startHttpServer("nas-1"));
        try {
            // no Wi-Fi address here, so the URL is on loopback
            String url = server.getTransferUrl("file:/" + file.getPath());
            assertTrue(url, url.startsWith("http://127.0.0.1:"));

            HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, whole.getResponseCode());
            assertArrayEquals(content, read(whole.getInputStream()));

            HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
            // The range is inclusive at both ends, 100 bytes, matching copyOfRange(100, 200),
            // whose end is exclusive; 1000 after the slash is the full length.
            part.setRequestProperty("Range", "bytes=100-199");
            assertEquals(206, part.getResponseCode());
            assertEquals("bytes 100-199/1000", part.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(content, 100, 200), read(part.getInputStream()));

            URL u = new URL(url);
            // The URL path starts with the credential segment; cutting at the second "/" keeps
            // only the file part, so "/nas-1/x" becomes "/x".
            String withoutCredential = u.getPath().substring(u.getPath().indexOf('/', 1));
            String base = "http://127.0.0.1:" + u.getPort();
            assertEquals(403, ((HttpURLConnection) new URL(base + withoutCredential).openConnection()).getResponseCode());
            // Both a missing segment and a different one, "nas-2", are refused with 403.
            assertEquals(403, ((HttpURLConnection) new URL(base + "/nas-2" + withoutCredential).openConnection()).getResponseCode());
        } finally {
            // In finally, so the port is released even when an assertion fails.
            server.stopHttpServer();
        }
        assertFalse(server.isHttpServerListening());
    }

    /**
     * Copies the stream until read returns -1, then closes it.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
