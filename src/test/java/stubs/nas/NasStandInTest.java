package stubs.nas;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server stand-in driven over loopback with requests shaped as the app sends them. */
public class NasStandInTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NasStandIn nas;
    private File root;
    private String base;
    private String sid;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("nas");
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/b.txt").toPath(), "bravo".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Public/a.txt").toPath(), "alpha-data".getBytes(StandardCharsets.UTF_8));
        new File(root, "Multimedia").mkdirs();
        nas = new NasStandIn(root, "admin", "s3cret", new ArrayList<String>());
        base = "http://127.0.0.1:" + nas.start(0);
        sid = login("s3cret");
    }

    @After
    public void tearDown() {
        nas.stop();
    }

    private String login(String password) throws Exception {
        String xml = new String(http("/cgi-bin/authLogin.cgi?user=admin&pwd="
                + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)), null, null), StandardCharsets.UTF_8);
        int at = xml.indexOf("<authSid>");
        assertEquals(at >= 0, xml.contains("<authPassed>1</authPassed>"));
        return at < 0 ? null : xml.substring(at + 9, xml.indexOf("</authSid>"));
    }

    private byte[] http(String path, String body, String range) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        if (range != null) {
            con.setRequestProperty("Range", range);
        }
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", body.startsWith("--*****") ? "multipart/form-data;boundary=*****" : "application/x-www-form-urlencoded");
            OutputStream os = con.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
        }
        InputStream in = con.getInputStream();
        byte[] data = NasStandIn.readAll(in);
        in.close();
        return data;
    }

    private JsonNode util(String query, String body) throws Exception {
        return new ObjectMapper().readTree(http("/cgi-bin/filemanager/utilRequest.cgi?" + query.replace("SID", sid),
                body == null ? null : body.replace("SID", sid), null));
    }

    /** Polls daemon_list for the pid until the task is no longer running; gives its entry. */
    private JsonNode finish(JsonNode started) throws Exception {
        assertEquals(1, started.get("status").asInt());
        for (int i = 0; i < 100; i++) {
            JsonNode task = util("", "func=daemon_list&sid=SID&subfunc=list&pid=" + started.get("pid").asInt()).get("datas").get(0);
            if (task.get("copying").asInt() != Tasks.RUNNING) {
                return task;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("task did not end");
    }

    @Test
    public void wrongPasswordIsRefusedAndCallsNeedTheSid() throws Exception {
        assertEquals(null, login("wrong"));
        assertEquals(3, util("func=get_list&sid=bad&path=%2FPublic", null).get("status").asInt());
        assertEquals(3, util("func=get_list&sid=SID&path=%2FPublic", null).get("total").asInt());
    }

    @Test
    public void listsSharesAndFolderPagesSorted() throws Exception {
        JsonNode tree = util("func=get_tree&sid=SID&is_iso=0&node=share_root&vol=1", null);
        assertEquals("Multimedia", tree.get(0).get("text").asText());
        assertEquals("/Public", tree.get(1).get("id").asText());
        JsonNode list = util("func=get_list&sid=SID&is_iso=0&list_mode=all&path=%2FPublic&limit=2&start=1&recycle=0&hidden_file=0&sort=filesize&dir=DESC", null);
        assertEquals(3, list.get("total").asInt());
        assertEquals("a.txt", list.get("datas").get(0).get("filename").asText());
        assertEquals("10", list.get("datas").get(0).get("filesize").asText());
        assertEquals("b.txt", list.get("datas").get(1).get("filename").asText());
        assertEquals(5, util("func=get_list&sid=SID&path=%2FNone", null).get("status").asInt());
    }

    @Test
    public void createsRenamesDeletesToTheRecycleBinAndRecovers() throws Exception {
        assertEquals(1, util("func=createdir&sid=SID&dest_folder=New%20Folder&dest_path=%2FPublic", null).get("status").asInt());
        assertEquals(33, util("func=createdir&sid=SID&dest_folder=New%20Folder&dest_path=%2FPublic", null).get("status").asInt());
        assertEquals(1, util("func=rename&sid=SID&path=%2FPublic&source_name=New%20Folder&dest_name=Renamed", null).get("status").asInt());
        assertTrue(new File(root, "Public/Renamed").isDirectory());
        assertEquals(2, finish(util("func=delete&sid=SID", "&path=%2FPublic&file_total=1&v=1&file_name=Renamed")).get("copying").asInt());
        assertFalse(new File(root, "Public/Renamed").exists());
        assertTrue(new File(root, "Public/@Recycle/Renamed").isDirectory());
        assertEquals(1, util("", "func=trash_recovery&source_path=%2FPublic%2F%40Recycle&source_total=1&mode=0&source_file=Renamed&sid=SID").get("status").asInt());
        assertTrue(new File(root, "Public/Renamed").isDirectory());
    }

    @Test
    public void copiesAndMovesWithTheirStatus() throws Exception {
        JsonNode copy = finish(util("func=copy&sid=SID", "&source_file=a.txt&source_file=b.txt&source_total=2&source_path=%2FPublic&dest_path=%2FMultimedia&mode=1"));
        assertEquals(2, copy.get("copying").asInt());
        assertEquals("100", copy.get("percent").asText());
        assertEquals("alpha-data", new String(Files.readAllBytes(new File(root, "Multimedia/a.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "Public/a.txt").exists());
        finish(util("func=move&sid=SID", "&source_file=docs&source_total=1&source_path=%2FPublic&dest_path=%2FMultimedia&mode=1"));
        assertFalse(new File(root, "Public/docs").exists());
        assertTrue(new File(root, "Multimedia/docs").isDirectory());
    }

    @Test
    public void downloadsBytesAndListsAnUpload() throws Exception {
        String file = "func=download&sid=" + sid + "&isfolder=0&source_path=%2FPublic&source_file=a.txt&source_total=1";
        assertEquals("alpha-data", new String(http("/cgi-bin/filemanager/utilRequest.cgi?" + file, null, null), StandardCharsets.UTF_8));
        assertEquals("pha", new String(http("/cgi-bin/filemanager/utilRequest.cgi?" + file, null, "bytes=2-4"), StandardCharsets.UTF_8));
        String multipart = "--*****\r\nContent-Disposition: form-data;name=\"uploadfile\";filename=\"up load.txt\"\r\n"
                + "Content-Type: application/x-www-form-urlencoded\r\n\r\nuploaded\r\n--*****--\r\n";
        assertEquals(1, util("func=upload&type=standard&sid=SID&dest_path=%2FPublic%2Fdocs&overwrite=1&progress=x", multipart).get("status").asInt());
        JsonNode list = util("func=get_list&sid=SID&path=%2FPublic%2Fdocs&limit=50&start=0", null);
        assertEquals("up load.txt", list.get("datas").get(0).get("filename").asText());
        assertEquals("8", list.get("datas").get(0).get("filesize").asText());
    }

    @Test
    public void createsListsAndOpensAShareLink() throws Exception {
        JsonNode link = util("func=get_share_link&sid=SID&network_type=internet&download_type=create_download_link&valid_duration=forever&path=%2FPublic&link_name=mine&c=1",
                "&file_name=a.txt&file_total=1&ssl=false&access_enabled=true&include_access_code=true&access_code=pw&option=1");
        String ssid = link.get("ssid").asText();
        JsonNode list = util("func=get_share_list&sid=SID&limit=65535&start=0&sort=link_name&dir=ASC", null);
        assertEquals(1, list.get("total").asInt());
        assertEquals("mine", list.get("datas").get(0).get("link_name").asText());
        assertEquals(link.get("links").get(0).get("link_url").asText(), list.get("datas").get(0).get("download_link").asText());
        String open = "/share.cgi?ssid=" + ssid + "&func=get_list&limit=50&start=0";
        assertEquals(ShareLinks.NEED_PASSWORD, new ObjectMapper().readTree(http(open, null, null)).get("status").asInt());
        String ep = "&ep=" + Base64.getEncoder().encodeToString("pw".getBytes(StandardCharsets.UTF_8));
        assertEquals("a.txt", new ObjectMapper().readTree(http(open + ep, null, null)).get("datas").get(0).get("filename").asText());
        assertEquals("alpha-data", new String(http("/share.cgi?ssid=" + ssid + ep, "&fid=0&openfolder=forcedownload&filename=a.txt", null), StandardCharsets.UTF_8));
    }

    @Test
    public void answersTheLanSearchOnLoopback() throws Exception {
        int udp = nas.startLanSearch(0);
        DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(5000);
        byte[] request = "NAS_SEARCH_REQUEST 1\n".getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), udp));
        DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
        socket.receive(answer);
        socket.close();
        String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("NAS_SEARCH_ANSWER 1\n"));
        assertTrue(text.contains("\nhttp_port=" + base.substring(base.lastIndexOf(':') + 1) + "\n"));
    }
}
