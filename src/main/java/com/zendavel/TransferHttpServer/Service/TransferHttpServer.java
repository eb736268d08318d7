/*
 * startHttpServer opens a ServerSocket on a port the system picks and a cached thread pool; one
 * pool task accepts connections and runs handle for each on another pool thread. handle parses the
 * request line and headers, and serve checks the credential segment, looks the id up in mSources
 * and passes the request to serveFile or relay. getTransferUrl fills mSources and mSourceIds and
 * only works while the server listens, so startHttpServer must come first. stopHttpServer closes
 * the socket and the pool; the source maps are kept, so ids stay valid across a restart while a
 * URL's port may not.
 */
package com.zendavel.TransferHttpServer.Service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.webkit.MimeTypeMap;

import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server inside the app that hands media to players and to renderers on the LAN:
 * local files, and streams that only the app can open (https on the NAS, URLs on the device's
 * loopback). getTransferUrl gives each source a URL on this server:
 * http://ADDRESS:PORT/CREDENTIAL/ID/NAME. A request whose first path segment is not the
 * credential the server was started with is refused (403). Local files are served with Range
 * support; streams are fetched and passed on, with the Range header forwarded.
 */
public class TransferHttpServer {
    private static final String TAG = "TransferHttpServer - ";

    private final Context mContext;
    private ServerSocket mServerSocket = null;
    private ExecutorService mExecutor = null;
    /**
     * Volatile because startHttpServer writes it under the server lock while worker threads read
     * it in serve without that lock; calling startHttpServer again with another credential makes
     * URLs built with the old one get 403.
     */
    private volatile String mCredential = null;

    /** Source (absolute file path or http(s) URL) by id, and id by source. */
    private final Map<String, String> mSources = new HashMap<String, String>();
    /**
     * The two maps are inverses, changed together only under mSources' lock; ids run 1, 2, 3 in
     * order of first registration and are never removed.
     */
    private final Map<String, String> mSourceIds = new HashMap<String, String>();

    public TransferHttpServer(Context context) {
        mContext = context;
    }

    /**
     * Starts listening on a free port, if not yet listening, and from now on asks every request
     * for the given credential. Returns whether the server is listening.
     */
    public synchronized boolean startHttpServer(String credential) {
        // The credential is set before the listening check, so a repeated call replaces it even
        // when the server is already up.
        mCredential = (credential == null) ? "" : credential;
        if (isHttpServerListening()) {
            return true;
        }
        try {
            // Port 0 lets the system choose a free port; getTransferUrl reads the real one back
            // with getLocalPort.
            mServerSocket = new ServerSocket(0);
        } catch (IOException e) {
            DebugLog.log(e);
            mServerSocket = null;
            return false;
        }
        mExecutor = Executors.newCachedThreadPool();
        // The loop keeps these locals, so it goes on using this socket and pool even after
        // stopHttpServer nulls the fields or a later start replaces them.
        final ServerSocket serverSocket = mServerSocket;
        final ExecutorService executor = mExecutor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        });
                    } catch (Exception e) {
                        // closed by stopHttpServer, or the pool was shut down
                        break;
                    }
                }
            }
        });
        DebugLog.log(TAG + "listening on port " + mServerSocket.getLocalPort());
        return true;
    }

    public synchronized void stopHttpServer() {
        if (mServerSocket != null) {
            try {
                // Closing the socket makes the blocked accept throw, which ends the accept loop;
                // shutdownNow then interrupts running handlers.
                mServerSocket.close();
            } catch (IOException e) {
                DebugLog.log(e);
            }
            mServerSocket = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public synchronized boolean isHttpServerListening() {
        return mServerSocket != null && mServerSocket.isBound() && !mServerSocket.isClosed();
    }

    /**
     * The URL on this server for a local file (a path, with or without "file:") or an http(s) URL,
     * or null when the server is not listening.
     */
    public String getTransferUrl(String inputUrl) {
        if (inputUrl == null || !isHttpServerListening()) {
            return null;
        }
        String source = inputUrl;
        // http and https URLs are kept whole, query included; anything else is made an absolute
        // path, so differently written names of one file share one id.
        if (!inputUrl.startsWith("http://") && !inputUrl.startsWith("https://")) {
            // "file:/a", "file:///a", "a" and "/a" all name the file /a
            if (source.startsWith("file:")) {
                source = source.substring("file:".length());
            }
            while (source.startsWith("/")) {
                source = source.substring(1);
            }
            source = "/" + source;
        }
        String id;
        synchronized (mSources) {
            id = mSourceIds.get(source);
            if (id == null) {
                // size + 1 stays unique because entries are never removed; the first source gets
                // "1" and the second distinct one "2".
                id = String.valueOf(mSources.size() + 1);
                mSources.put(id, source);
                mSourceIds.put(source, id);
            }
        }
        String name = source;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        try {
            // Decoding first keeps an encoded name from being encoded twice, as "a%20b" would
            // otherwise become "a%2520b".
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // keep the name as it is
        }
        // The credential is encoded so it stays one path segment; serve decodes it before
        // comparing.
        return "http://" + getHostAddress() + ":" + mServerSocket.getLocalPort() + "/" + encode(mCredential) + "/" + id + "/" + encode(name);
    }

    /** The device's Wi-Fi address, so that renderers on the LAN can reach the server; else loopback. */
    @SuppressWarnings("deprecation")
    private String getHostAddress() {
        // getIpAddress gives the IPv4 address with its first byte lowest and 0 when there is none,
        // e.g. 0x0101A8C0 gives 192.168.1.1.
        int ip = 0;
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            ip = wifiManager.getConnectionInfo().getIpAddress();
        }
        if (ip == 0) {
            return "127.0.0.1";
        }
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    private static String encode(String value) {
        try {
            // URLEncoder encodes for forms and writes a space as "+", which in a path is a literal
            // plus; a real "+" is already %2B, so only spaces change.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void handle(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            // Headers end at the empty line; names are lowercased so the lookup of "range" ignores
            // case, a repeated header keeps its last value, and a line with no name before a colon
            // is dropped.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            // E.g. "GET /cred/1/a.mp4 HTTP/1.1" splits into three parts, of which the method and
            // the path are used.
            String[] parts = (requestLine == null) ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                writeStatus(out, 405, "Method Not Allowed");
            } else {
                serve(parts[0].equals("HEAD"), parts[1], headers, out);
            }
            out.flush();
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            // The socket is closed whatever happened, so each connection carries one request,
            // matching the Connection: close of every response.
            try {
                socket.close();
            } catch (IOException e) {
                DebugLog.log(e);
            }
        }
    }

    private void serve(boolean head, String path, Map<String, String> headers, OutputStream out) throws IOException {
        // path: /CREDENTIAL/ID/NAME
        String[] segments = path.split("/");
        if (segments.length < 3 || !URLDecoder.decode(segments[1], "UTF-8").equals(mCredential)) {
            writeStatus(out, 403, "Forbidden");
            return;
        }
        String source;
        synchronized (mSources) {
            source = mSources.get(segments[2]);
        }
        if (source == null) {
            writeStatus(out, 404, "Not Found");
            return;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            relay(head, source, headers.get("range"), out);
        } else {
            serveFile(head, new File(source), headers.get("range"), out);
        }
    }

    private void serveFile(boolean head, File file, String range, OutputStream out) throws IOException {
        if (!file.isFile()) {
            writeStatus(out, 404, "Not Found");
            return;
        }
        // With a 1000-byte file: "bytes=100-199" gives 100 bytes as 206 with Content-Range bytes
        // 100-199/1000, "bytes=-300" the bytes 700 to 999, "bytes=500-" 500 to 999, and an end
        // past the file is cut to 999.
        long length = file.length();
        long start = 0;
        long end = length - 1;
        boolean partial = false;
        // A header in another unit or with several ranges is ignored and the whole file goes out
        // as 200.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring("bytes=".length()).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // the last N bytes
                    start = Math.max(0, length - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                // A spec without a dash leaves the whole file with 200; a number that fails to
                // parse lands in the catch, which restores the whole file too.
                partial = dash >= 0;
            } catch (NumberFormatException e) {
                partial = false;
                start = 0;
                end = length - 1;
            }
            if (partial && (start >= length || start > end)) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                return;
            }
        }
        long count = end - start + 1;
        StringBuilder response = new StringBuilder();
        response.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        response.append("Content-Type: ").append(getMimeType(file.getName())).append("\r\n");
        response.append("Content-Length: ").append(count).append("\r\n");
        response.append("Accept-Ranges: bytes\r\n");
        if (partial) {
            response.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
        }
        response.append("Connection: close\r\n\r\n");
        out.write(response.toString().getBytes("ISO-8859-1"));
        if (head) {
            return;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(start);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                // Each read is limited to what remains of the range, and the cast holds because
                // the value is at most 64 KiB; if the file ends early the loop stops, sending
                // fewer bytes than Content-Length promised.
                int read = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        } finally {
            raf.close();
        }
    }

    /** Fetches the stream and passes status, type, length and range on with the body. */
    private void relay(boolean head, String source, String range, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        try {
            connection.setRequestMethod(head ? "HEAD" : "GET");
            if (range != null) {
                // The Range header is forwarded verbatim, so the source does the seeking and its
                // 206 and Content-Range reach the client unchanged.
                connection.setRequestProperty("Range", range);
            }
            int code = connection.getResponseCode();
            StringBuilder response = new StringBuilder();
            response.append("HTTP/1.1 ").append(code).append(' ')
                    .append(connection.getResponseMessage() == null ? "" : connection.getResponseMessage()).append("\r\n");
            String[] passed = {"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"};
            for (String name : passed) {
                String value = connection.getHeaderField(name);
                if (value != null) {
                    response.append(name).append(": ").append(value).append("\r\n");
                }
            }
            response.append("Connection: close\r\n\r\n");
            out.write(response.toString().getBytes("ISO-8859-1"));
            if (head) {
                return;
            }
            // For an error status getInputStream throws, so the error body is read instead; when
            // there is none, only the headers go out.
            InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return;
            }
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String getMimeType(String name) {
        // The extension is lowercased for MimeTypeMap, e.g. "Clip.MP4" looks up "mp4"; no
        // extension or an unknown one gives application/octet-stream.
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        return (type == null) ? "application/octet-stream" : type;
    }

    private static void writeStatus(OutputStream out, int code, String reason) throws IOException {
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
    }

    /** One header line without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        // Reading one byte at a time takes nothing past the line from the socket stream. A bare CR
        // is dropped, LF ends the line, and a last line without LF is still returned; null only
        // means nothing was read.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }
}
