// Stand-in for the network storage server (NAS) that the app talks to: a small working server over a
// local folder, answering the app's HTTP calls (authLogin.cgi, utilRequest.cgi, share.cgi, ...) on loopback.
package stubs.nas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: the shares are the top-level folders of the given folder, one user logs in with the
 * given password, and every call but the login needs the sid that the login gave.
 *
 * Start: java stubs.nas.NasStandIn PORT FOLDER USER PASSWORD [RENDERER=types ...]
 * (port 0 takes a free one; each RENDERER is a DLNA renderer name with its media types, e.g. "TV=audio,video,image").
 */
public class NasStandIn {
    public static final String FIRMWARE = "4.3.6";
    public static final String MODEL = "SI-NAS";
    public static final String HOSTNAME = "NAS-STANDIN";
    /** The UDP port the app's LAN search (QCL_SearchController.SEARCH_PORT) sends to. */
    public static final int LAN_SEARCH_PORT = 8097;
    /** Status codes the app compares (ListController.ResponseStatus*). */
    static final int FAILURE = 0, SUCCESS = 1, FILE_EXISTS = 2, AUTH_FAIL = 3, PERMISSION_DENIED = 4, NOT_EXIST = 5, FOLDER_EXISTS = 33;
    static final String RECYCLE = "@Recycle";

    final File root;
    final String user;
    final String password;
    final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    final FileFuncs files = new FileFuncs(this);
    final Tasks tasks = new Tasks(this);
    final ShareLinks links = new ShareLinks(this);
    final SystemFuncs system = new SystemFuncs(this);
    final Renderers renderers;
    /** The firmware version the answers report (FIRMWARE unless set). */
    String firmware = FIRMWARE;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private LanSearch lanSearch;

    public NasStandIn(File root, String user, String password, List<String> renderers) {
        this.root = root.getAbsoluteFile();
        this.user = user;
        this.password = password;
        this.renderers = new Renderers(renderers);
    }

    /** Reports another firmware version, e.g. "3.9.0" (the login needs 3.8.0 or later). Call before start. */
    public void setFirmware(String version) {
        firmware = version;
    }

    /** How many real-time transcode streams the server takes before it answers full (8 unless set). */
    public void setTranscodeLimit(int streams) {
        system.transcodeLimit = streams;
    }

    /** Whether the server transcodes videos in real time (on the fly); off unless set. Call before start. */
    public void setRealTimeTranscode(boolean on) {
        system.realTimeTranscode = on;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: NasStandIn PORT FOLDER USER PASSWORD [RENDERER=types ...]");
            System.exit(2);
        }
        List<String> renderers = new ArrayList<String>();
        for (int i = 4; i < args.length; i++) {
            renderers.add(args[i]);
        }
        NasStandIn nas = new NasStandIn(new File(args[1]), args[2], args[3], renderers);
        int port = nas.start(Integer.parseInt(args[0]));
        System.out.println("NAS stand-in on http://127.0.0.1:" + port + "/ serving " + nas.root + " for user " + nas.user);
        try {
            nas.startLanSearch(LAN_SEARCH_PORT);
            System.out.println("answering the LAN search on udp 127.0.0.1:" + LAN_SEARCH_PORT);
        } catch (IOException e) {
            System.out.println("no LAN search answer: udp port " + LAN_SEARCH_PORT + " is taken");
        }
    }

    /** Listens on 127.0.0.1 only; gives the port (a free one for 0). */
    public int start(int port) throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("not a folder: " + root);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain", new byte[0]);
                } catch (Exception ignored) {
                    // the answer may have started already
                }
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** Answers the LAN search on 127.0.0.1 at udpPort (0 takes a free one); gives the port. Call after start. */
    public int startLanSearch(int udpPort) throws IOException {
        lanSearch = new LanSearch(this, server.getAddress().getPort(), udpPort);
        return lanSearch.port();
    }

    public void stop() {
        if (lanSearch != null) {
            lanSearch.stop();
        }
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        String path = ex.getRequestURI().getPath();
        // ES models prefix the file calls with /download and /upload
        if (path.startsWith("/download/") || path.startsWith("/upload/")) {
            path = path.substring(path.indexOf('/', 1));
        }
        if (path.equals("/cgi-bin/authLogin.cgi")) {
            xml(ex, authLogin(r));
        } else if (path.equals("/share.cgi") || path.equals("/cgi-bin/share.cgi")) {
            links.shareCgi(r);
        } else if (path.startsWith("/cgi-bin/")) {
            if (!validSid(r.get("sid"))) {
                if (path.endsWith("utilRequest.cgi") || path.endsWith("qsyncsrv.cgi") || path.endsWith("userConfig.cgi")
                        || path.endsWith("cache_mount.cgi")) {
                    json(ex, obj("status", AUTH_FAIL, "success", "false"));
                } else {
                    xml(ex, "<authPassed>0</authPassed>");
                }
                return;
            }
            if (path.equals("/cgi-bin/filemanager/utilRequest.cgi") || path.equals("/cgi-bin/qsync/qsyncsrv.cgi")) {
                utilRequest(r);
            } else if (path.equals("/cgi-bin/sys/sysRequest.cgi") || path.equals("/cgi-bin/devices/devRequest.cgi")
                    || path.equals("/cgi-bin/disk/disk_manage.cgi")) {
                xml(ex, system.xmlCall(path, r));
            } else if (path.equals("/cgi-bin/userConfig.cgi")) {
                json(ex, system.userConfig(r));
            } else if (path.equals("/cgi-bin/qpkg/CacheMount/cache_mount.cgi")) {
                // no cache mount (cloud drive) package on this server
                json(ex, obj("status", 0, "data", new ArrayList<Object>()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/video/video.m3u8")) {
            // no transcoding here, so no HLS stream is kept
            json(ex, obj("status", 0));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** One handler per func group. */
    private void utilRequest(Req r) throws IOException {
        String func = r.get("func", "");
        Object answer;
        switch (func) {
            case "get_tree": answer = files.getTree(r); break;
            case "get_list": answer = files.getList(r); break;
            case "stat": answer = files.stat(r); break;
            case "createdir": answer = files.createdir(r); break;
            case "rename": answer = files.rename(r); break;
            case "get_file_size": answer = files.getFileSize(r); break;
            case "search": case "search_ext": answer = files.search(r); break;
            case "download": case "get_viewer":
                if ("1".equals(r.get("rrt"))) {
                    system.startStream(r);
                }
                files.download(r, func.equals("get_viewer"));
                return;
            case "get_thumb": files.thumb(r, files.file(r.get("path"), r.get("name"))); return;
            case "upload": answer = files.upload(r); break;
            case "start_chunked_upload": case "get_chunked_upload_status": case "chunked_upload": case "delete_chunked_upload_file":
                answer = files.chunked(r, func, r.get("dest_path"));
                break;
            case "subtitle": answer = files.subtitle(r); break;
            case "copy": case "move": case "delete": case "trash_recovery": case "compress": case "extract":
            case "get_copy_status": case "get_move_status": case "get_delete_status": case "get_compress_status":
            case "get_extract_status": case "get_extract_status_ext":
            case "cancel_copy": case "cancel_move": case "cancel_delete": case "cancel_compress": case "cancel_extract":
            case "daemon_list":
                answer = tasks.call(func, r);
                break;
            case "get_share_link": case "share_file": case "update_share_link": case "get_share_list": case "get_shared_with_me":
            case "delete_share":
                answer = links.call(func, r);
                break;
            case "qrpac": answer = renderers.qrpac(r); break;
            default: answer = system.call(func, r); break;
        }
        if (answer != null) {
            json(r.ex, answer);
        }
    }

    // ---------------------------------------------------------------- login

    private String authLogin(Req r) {
        String sid = r.get("sid");
        String passed = "0";
        String answer = "";
        if (sid != null) {
            passed = validSid(sid) ? "1" : "0";
            if (passed.equals("1")) {
                answer += "<authSid>" + esc(sid) + "</authSid>";
            }
        } else if (r.get("user") != null) {
            if (user.equals(r.get("user")) && password.equals(decodePassword(r.get("pwd")))) {
                passed = "1";
                String newSid = newSid();
                sessions.put(newSid, user);
                // Every login that passes reports an administrator in the administrators group,
                // whatever the account. A real server reports the rights and group of the account
                // that logged in.
                answer += "<authSid>" + newSid + "</authSid><isAdmin>1</isAdmin><username>" + esc(user) + "</username>"
                        + "<groupname>administrators</groupname>";
            }
        }
        return "<authPassed>" + passed + "</authPassed>" + answer;
    }

    /** The login sends the password base64-encoded (QCL_PasswordEncode.ezEncode); null when it is no base64. */
    static String decodePassword(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    boolean validSid(String sid) {
        return sid != null && sessions.containsKey(sid);
    }

    String newSid() {
        byte[] b = new byte[4];
        random.nextBytes(b);
        return String.format("%02x%02x%02x%02x", b[0], b[1], b[2], b[3]);
    }

    String randomId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- paths

    /** The local file of a NAS path ("/Public/a/b.txt"), or null for a path that leaves the folder. */
    File file(String nasPath) {
        if (nasPath == null) {
            return null;
        }
        File f = root;
        for (String seg : nasPath.split("/")) {
            if (seg.isEmpty() || seg.equals(".")) {
                continue;
            }
            if (seg.equals("..")) {
                return null;
            }
            f = new File(f, seg);
        }
        return f;
    }

    /** The NAS path of a local file under the folder. */
    String nasPath(File f) {
        String rel = root.toPath().relativize(f.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
        return "/" + rel;
    }

    /** A plain name: no separator, not "." or "..". */
    static boolean plainName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * Where name goes in dir under a conflict rule: 0 overwrite (the old one is removed), 1 skip (null),
     * 2 keep both (the new one gets the dup suffix: "a(Copy).txt", "a(Copy 2).txt", ...).
     */
    static File target(File dir, String name, int mode, String dup) throws IOException {
        File t = new File(dir, name);
        if (!t.exists()) {
            return t;
        }
        if (mode == 1) {
            return null;
        }
        if (mode == 2) {
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            String suffix = (dup == null || dup.isEmpty()) ? "copy" : dup;
            for (int i = 1; t.exists(); i++) {
                t = new File(dir, base + "(" + suffix + (i > 1 ? " " + i : "") + ")" + ext);
            }
            return t;
        }
        deleteTree(t);
        return t;
    }

    static void deleteTree(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null && !java.nio.file.Files.isSymbolicLink(f.toPath())) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        if (f.exists() && !f.delete()) {
            throw new IOException("cannot delete " + f);
        }
    }

    static long size(File f) {
        if (f.isDirectory()) {
            long total = 0;
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    total += size(c);
                }
            }
            return total;
        }
        return f.length();
    }

    static String mt(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(millis));
    }

    // ---------------------------------------------------------------- answers

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object v : (Collection<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The XML answer form the login code and the system calls read, with the firmware version and model. */
    void xml(HttpExchange ex, String inner) throws IOException {
        // The model names, firmware number, build and hostname are fixed strings here, so every
        // answer names the same device and only the version can change. A real server reports its
        // own values.
        String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nas>" + inner
                + "<model><modelName>" + MODEL + "</modelName><internalModelName>" + MODEL + "</internalModelName>"
                + "<displayModelName>" + MODEL + "</displayModelName></model>"
                + "<firmware><version>" + firmware + "</version><number>0</number><build>20200101</build></firmware>"
                + "<hostname>" + HOSTNAME + "</hostname></nas>\n";
        send(ex, 200, "text/xml; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- requests

    /** A multipart part: a form field or an uploaded file. */
    static class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** The parameters of the query and of a form or multipart body, together. */
    static class Req {
        final HttpExchange ex;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final List<Part> files = new ArrayList<Part>();
        /** The query and form body as sent, for literal(). */
        private String rawForm;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            rawForm = ex.getRequestURI().getRawQuery();
            parseForm(rawForm);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
                rawForm = rawForm + "&" + new String(body, StandardCharsets.UTF_8);
            }
        }

        /**
         * A value the app sends without URL-encoding it (a share link's access_code, its base64 ep): '+' stays '+',
         * %XX sequences are decoded.
         */
        String literal(String key) throws UnsupportedEncodingException {
            for (String pair : String.valueOf(rawForm).split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1).replace("+", "%2B"), "UTF-8");
                }
            }
            return null;
        }

        String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String get(String key, String def) {
            String v = get(key);
            return v == null ? def : v;
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long getLong(String key, long def) {
            try {
                return Long.parseLong(get(key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> all(String key) {
            List<String> v = params.get(key);
            return v == null ? new ArrayList<String>() : v;
        }

        private void add(String key, String value) {
            List<String> v = params.get(key);
            if (v == null) {
                v = new ArrayList<String>();
                params.put(key, v);
            }
            v.add(value);
        }

        /** "a=1&b=2"; pieces without "=" (the download call puts the file name there) are left out. */
        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private static String boundary(String type) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            return m.find() ? m.group(1).trim() : "";
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int end = indexOf(body, next, dataStart);
                if (end < 0) {
                    break;
                }
                Part p = new Part();
                p.name = headerValue(headers, "(?:^|[;\\s])name=\"([^\"]*)\"");
                p.filename = headerValue(headers, "filename=\"([^\"]*)\"");
                p.data = java.util.Arrays.copyOfRange(body, dataStart, end);
                if (p.filename != null) {
                    files.add(p);
                } else if (p.name != null) {
                    add(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
                pos = end + 2;
            }
        }

        private static String headerValue(String headers, String regex) {
            Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
