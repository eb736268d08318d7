// Stand-in for the network storage server: its media renderer calls (func=qrpac, the DLNA renderers the server
// drives), answered from the renderers given at start. Nothing is played: each renderer keeps the state the calls
// set (playlist, track, position, volume, mute, play/pause/stop).
package stubs.nas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.nas.NasStandIn.Req;

import static stubs.nas.NasStandIn.obj;

class Renderers {
    static class Renderer {
        String id;
        String name;
        String types;
        String state = "STOP";
        String playlist = "";
        int track = 1;
        String time = "00:00:00";
        int volume = 50;
        boolean mute;
    }

    private final Map<String, Renderer> renderers = new LinkedHashMap<String, Renderer>();
    /** Playlists by title: the NAS paths of their items. */
    private final Map<String, List<String>> playlists = new LinkedHashMap<String, List<String>>();

    /** Each spec is "Name=types", e.g. "Living Room TV=audio,video,image"; a bare name takes all three. */
    Renderers(List<String> specs) {
        for (String spec : specs) {
            int eq = spec.indexOf('=');
            Renderer d = new Renderer();
            d.id = "renderer-" + (renderers.size() + 1);
            d.name = eq > 0 ? spec.substring(0, eq) : spec;
            d.types = eq > 0 ? spec.substring(eq + 1) : "audio,video,image";
            renderers.put(d.id, d);
        }
    }

    synchronized Object qrpac(Req r) {
        int op = r.getInt("op", 0);
        if (op == 1) {
            List<Object> devices = new ArrayList<Object>();
            for (Renderer d : renderers.values()) {
                devices.add(obj("device", obj("deviceName", d.name, "deviceId", d.id, "ip", "127.0.0.1", "type", d.types,
                        "maxVolume", "100", "mac", "", "deviceType", "DLNA", "deviceSubtype", "", "active", "1",
                        "playerStatus", status(d))));
            }
            return obj("status", "0", "deviceCount", String.valueOf(devices.size()), "devices", devices);
        }
        if (op == 3) {
            List<String> items = playlists.get(r.get("title", ""));
            List<Object> list = new ArrayList<Object>();
            int start = Math.max(0, r.getInt("p", 0));
            int count = r.getInt("c", Integer.MAX_VALUE);
            for (int i = start; items != null && i < items.size() && list.size() < count; i++) {
                String content = items.get(i);
                list.add(obj("item", obj("playlistID", r.get("title", ""), "uuid", String.valueOf(i + 1), "mediaType", mediaType(content),
                        "contentType", "file", "content", content, "upnpID", "", "orderNum", String.valueOf(i + 1))));
            }
            return obj("status", "0", "itemCount", String.valueOf(items == null ? 0 : items.size()), "items", list);
        }
        if (op == 21 || op == 22 || op == 23) {
            playlists.put(r.get("title", ""), files(r));
            return obj("status", "1");
        }
        Renderer d = renderers.get(r.get("deviceId", ""));
        if (d == null) {
            return obj("status", "-4", "response", NasStandIn.toJson(obj("status", "-4")));
        }
        switch (op) {
            case 4:
                Map<String, Object> s = status(d);
                s.put("status", "0");
                s.put("deviceName", d.name);
                s.put("playerType", "DLNA");
                s.put("volume", String.valueOf(d.volume));
                s.put("mute", d.mute ? "1" : "0");
                s.put("msg", "");
                return obj("status", "0", "response", NasStandIn.toJson(s));
            case 5:
            case 24:
                if (r.get("filecount") != null) {
                    d.playlist = d.id;
                    playlists.put(d.playlist, files(r));
                    // op=24's track is the 0-based index to start at (op=5 starts at the first); currTrack counts from 1
                    d.track = op == 24 ? Math.max(0, r.getInt("track", 0)) + 1 : 1;
                    d.time = "00:00:00";
                }
                d.state = "PLAY";
                return obj("status", "1", "title", d.playlist);
            case 6:
                d.state = "STOP";
                d.time = "00:00:00";
                return obj("status", "1");
            case 12:
                d.track = Math.max(1, r.getInt("track", d.track));
                d.time = "00:00:00";
                return obj("status", "1");
            case 13:
                d.time = r.get("ss", d.time);
                return obj("status", "1");
            case 14:
                d.mute = !d.mute;
                return obj("status", "0");
            default:
                break;
        }
        if (op == 7) {
            d.state = "PAUSE";
        } else if (op == 8 || op == 9) {
            List<String> items = playlists.get(d.playlist);
            int size = items == null ? 0 : items.size();
            d.track = op == 8 ? Math.min(size, d.track + 1) : Math.max(1, d.track - 1);
            d.time = "00:00:00";
        } else if (op == 15) {
            d.volume = Math.max(0, Math.min(100, r.getInt("volume", d.volume)));
        } else if (op != 11) {
            return obj("status", "0", "response", NasStandIn.toJson(obj("status", "-1")));
        }
        return obj("status", "0", "response", NasStandIn.toJson(obj("status", "0", "volume", d.volume)));
    }

    private Map<String, Object> status(Renderer d) {
        List<String> items = playlists.get(d.playlist);
        String content = items != null && d.track <= items.size() ? items.get(d.track - 1) : "";
        // a list that File Station's calls (op=5/24) gave is File Station's
        return obj("playerState", d.state, "playMode", "NORMAL", "playlistTitle", d.playlist, "appType", d.playlist.isEmpty() ? "" : "FileStation",
                "trackType", mediaType(content), "trackContentType", "file", "trackContent", content,
                "currTrack", String.valueOf(d.track), "totalTracks", String.valueOf(items == null ? 0 : items.size()),
                "currTime", d.time, "totalTime", "00:00:00", "playlistOwner", "", "playlistTag", "");
    }

    private static List<String> files(Req r) {
        List<String> list = new ArrayList<String>();
        String path = r.get("path", "");
        for (String name : r.all("filename")) {
            list.add(path + (path.endsWith("/") ? "" : "/") + name);
        }
        return list;
    }

    private static String mediaType(String path) {
        String ext = FileFuncs.extension(path).toLowerCase();
        if (ext.matches("mp3|flac|wav|ogg|m4a|aac|wma|ape|aif|aiff")) {
            return "audio";
        }
        if (ext.matches("jpg|jpeg|png|gif|bmp|heic|tif|tiff|webp")) {
            return "image";
        }
        return ext.isEmpty() ? "" : "video";
    }
}
