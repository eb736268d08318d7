// Stand-in for the network storage server: the system and setting calls the app makes at login (sys settings,
// addresses, external disks, favorites, remote folders, Qsync team folders), the transcode queue and the real-time
// (on-the-fly) transcode streams, which transcode nothing.
package stubs.nas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.nas.NasStandIn.Req;

import static stubs.nas.NasStandIn.obj;

class SystemFuncs {
    private final NasStandIn nas;
    /** The user's favorite folders (userConfig.cgi common_myFavorite). */
    private final List<Object> favorites = new ArrayList<Object>();
    /** Files queued for transcoding (video_ml_queue): nothing transcodes them. */
    private final List<Map<String, Object>> transcodeQueue = new ArrayList<Map<String, Object>>();
    /** The real-time transcode streams the viewer was asked for (get_viewer with rrt=1): pid, ip, username, tag, resolution. */
    private final List<Map<String, Object>> streams = new ArrayList<Map<String, Object>>();
    private int nextPid = 1000;
    /** How many real-time streams the server takes before est_transcode answers full. */
    int transcodeLimit = 8;
    /** Whether the server transcodes in real time (rtt_support); off unless set. */
    boolean realTimeTranscode;

    SystemFuncs(NasStandIn nas) {
        this.nas = nas;
    }

    Object call(String func, Req r) {
        if (func.equals("get_sys_setting")) {
            // plain HTTP only, no cloud link, Qsync, Qsirch, video station or cache mount; real-time transcoding as set
            return obj("status", NasStandIn.SUCCESS, "cloud_link_enable", 0, "SSL", 0, "SSLForce", 0, "rtt_support", realTimeTranscode ? 1 : 0,
                    "show_qsync", 0, "qsync_version", "", "qsirch_enable", "0", "transcode_server_status", 0,
                    "video_enable", 0, "video_version", "", "func_bits", 0, "cachemount", 0, "cm_status", 0);
        } else if (func.equals("get_domain_ip_list")) {
            String host = r.ex.getRequestHeaders().getFirst("Host");
            String port = host != null && host.contains(":") ? host.substring(host.lastIndexOf(':') + 1)
                    : String.valueOf(r.ex.getLocalAddress().getPort());
            return obj("status", NasStandIn.SUCCESS, "local_ip", "127.0.0.1", "local_ip_list", "127.0.0.1", "mycloudnas_hn", "",
                    "ddns_hn", "", "ddns_hn_list", "", "external_ip", "", "port", port, "sslPort", "", "extPort", "", "extSslPort", "");
        } else if (func.equals("remote_folder")) {
            // no remote (cloud or network) folders are mounted
            return obj("status", "1", "count", "0", "datas", new ArrayList<Object>());
        } else if (func.equals("qbox_team_folder_get_list")) {
            // Qsync is off here: there are no team folders
            return obj("status", 0, "total", 0, "team_folder", new ArrayList<Object>());
        } else if (func.equals("hwts")) {
            return obj("status", NasStandIn.SUCCESS, "medialibHWTS", 0, "QTranscode", 0, "mmCodex", 0);
        } else if (func.equals("est_transcode")) {
            // est 2 (resource full) once the streams held reach the limit, else 0
            synchronized (streams) {
                return obj("status", NasStandIn.SUCCESS, "est", streams.size() >= transcodeLimit ? 2 : 0,
                        "datas", new ArrayList<Object>(streams));
            }
        } else if (func.equals("kill_transcode")) {
            synchronized (streams) {
                for (Iterator<Map<String, Object>> it = streams.iterator(); it.hasNext(); ) {
                    if (String.valueOf(it.next().get("pid")).equals(r.get("pid"))) {
                        it.remove();
                        return obj("status", NasStandIn.SUCCESS);
                    }
                }
                return obj("status", NasStandIn.NOT_EXIST);
            }
        } else if (func.equals("video_ml_queue")) {
            return queue(r);
        } else if (func.equals("delete_transcode")) {
            // no transcoded copies are ever made, so there are none to delete
            return obj("status", NasStandIn.SUCCESS);
        } else if (func.equals("get_start_second")) {
            // the viewer serves the file as it is, so a seek starts where it was asked to
            return obj("status", NasStandIn.SUCCESS, "start_second", r.getInt("ss", 0) + ".000");
        }
        return obj("status", NasStandIn.FAILURE, "error", "unknown func: " + func);
    }

    /** get_viewer with rrt=1: holds a real-time stream of the file (the file itself is served as it is). */
    void startStream(Req r) {
        java.io.File f = nas.files.file(r.get("source_path"), r.get("source_file"));
        if (f == null || !f.isFile()) {
            return;
        }
        String format = r.get("format", "");
        synchronized (streams) {
            streams.add(obj("pid", nextPid++, "ip", r.ex.getRemoteAddress().getAddress().getHostAddress(),
                    "username", nas.sessions.get(r.get("sid")), "tag", r.get("source_path", "") + "/" + r.get("source_file", ""),
                    "resolution", format.startsWith("mp4_") ? format.substring(4) + "P" : format));
        }
    }

    /** video_ml_queue: op=3 adds the filename items of path, op=5 removes them, any other op lists the queue. */
    private Object queue(Req r) {
        synchronized (transcodeQueue) {
            String path = r.get("path", "");
            int op = r.getInt("op", 0);
            for (String name : r.all("filename")) {
                if (op == 3 && nas.files.file(path, name) == null) {
                    return obj("status", NasStandIn.NOT_EXIST);
                }
                for (Iterator<Map<String, Object>> it = transcodeQueue.iterator(); it.hasNext(); ) {
                    Map<String, Object> e = it.next();
                    if (e.get("path").equals(path) && e.get("filename").equals(name)) {
                        it.remove();
                    }
                }
                if (op == 3) {
                    transcodeQueue.add(obj("path", path, "filename", name, "mask", r.getInt("mask", 0), "status", 0));
                }
            }
            return obj("status", NasStandIn.SUCCESS, "total", transcodeQueue.size(), "datas", new ArrayList<Object>(transcodeQueue));
        }
    }

    /** userConfig.cgi: get_all gives the favorites (myFavorite as the last key, as the app cuts it out), set keeps them. */
    Object userConfig(Req r) {
        synchronized (favorites) {
            if ("set".equals(r.get("func"))) {
                String posted = r.get("common_myFavorite");
                if (posted == null) {
                    return obj("success", false);
                }
                favorites.clear();
                // the app writes each entry by hand, its values URL-encoded (the form decoding has undone that)
                Matcher m = Pattern.compile("\\{\"path\":\"([^\"]*)\",\"name\":\"([^\"]*)\",\"qtip\":\"([^\"]*)\",\"qtf_nas_id\":\"([^\"]*)\"\\}")
                        .matcher(posted);
                while (m.find()) {
                    favorites.add(obj("path", m.group(1), "name", m.group(2), "qtip", m.group(3), "qtf_nas_id", m.group(4)));
                }
                return obj("success", true);
            }
            return obj("status", NasStandIn.SUCCESS, "myFavorite", new ArrayList<Object>(favorites));
        }
    }

    /** sysRequest.cgi (sys_setting), devRequest.cgi (USB disks) and disk_manage.cgi (external disks), in XML. */
    String xmlCall(String path, Req r) {
        if (path.endsWith("sysRequest.cgi")) {
            return "<authPassed>1</authPassed><func><ownContent><system><SSL>0</SSL><SSLForce>0</SSLForce></system></ownContent></func>";
        }
        // the folder is the only storage: no USB or other external disk is attached, so there is none to list or eject
        return "<authPassed>1</authPassed><storage_v2>0</storage_v2><Disk_Num>0</Disk_Num>";
    }
}
