// Stand-in for the network storage server: share links (create, list, update, delete) and share.cgi, which opens
// one: its listing, downloads, thumbnails and uploads, on the shared files of the local folder.
package stubs.nas;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.nas.NasStandIn.Req;

import static stubs.nas.NasStandIn.obj;

/**
 * Keeps links only in memory, keyed by a random six-character ssid, so they are lost when the
 * process ends, whereas the real server keeps them. share.cgi looks up the link and rejects
 * expired links and a missing or wrong access code before anything else. It then resolves fid,
 * path and name against the link's folder through the file helpers. Any func that the call method
 * does not name deletes the links given by ssid or by download_link.
 */
class ShareLinks {
    /** Answer of share.cgi for a link with an access code when the right one (ep) is missing. */
    static final int NEED_PASSWORD = 17;

    static class Link {
        String ssid;
        String name;
        /** The NAS folder that holds the shared items. */
        String path;
        List<String> items = new ArrayList<String>();
        long start;
        /** Seconds; 0 for a link that never expires. */
        long expire;
        String accessCode = "";
        String url;
        int option = 1;
        int downloads;
    }

    private final NasStandIn nas;
    private final Map<String, Link> links = new LinkedHashMap<String, Link>();

    ShareLinks(NasStandIn nas) {
        this.nas = nas;
    }

    Object call(String func, Req r) throws IOException {
        synchronized (links) {
            if (func.equals("get_share_link")) {
                return create(r);
            } else if (func.equals("update_share_link")) {
                for (String ssid : r.get("ssids", "").split(",")) {
                    Link l = links.get(ssid.trim());
                    if (l == null) {
                        return obj("status", NasStandIn.NOT_EXIST);
                    }
                    settings(l, r);
                }
                return obj("status", NasStandIn.SUCCESS);
            } else if (func.equals("share_file")) {
                // the confirmation of older firmware: the link stands already
                return obj("status", NasStandIn.SUCCESS);
            } else if (func.equals("get_share_list")) {
                return list(r);
            } else if (func.equals("get_shared_with_me")) {
                // one user on this server: nobody else shares with it
                return obj("status", NasStandIn.SUCCESS, "total", 0, "datas", new ArrayList<Object>());
            } else {
                int removed = 0;
                for (String ssid : r.get("ssids", "").split(",")) {
                    removed += links.remove(ssid.trim()) != null ? 1 : 0;
                }
                for (String url : r.all("download_link")) {
                    for (Link l : new ArrayList<Link>(links.values())) {
                        if (l.url.equals(url)) {
                            links.remove(l.ssid);
                            removed++;
                        }
                    }
                }
                return obj("status", removed > 0 ? NasStandIn.SUCCESS : NasStandIn.NOT_EXIST);
            }
        }
    }

    /** get_share_link: one link (one ssid) for the file_name items of path, with a link_url per item. */
    private Object create(Req r) throws IOException {
        Link l = new Link();
        l.path = r.get("path", "");
        for (String name : r.all("file_name")) {
            File f = nas.files.file(l.path, name);
            if (f == null || !f.exists()) {
                return obj("status", NasStandIn.NOT_EXIST);
            }
            l.items.add(name);
        }
        if (l.items.isEmpty()) {
            return obj("status", NasStandIn.FAILURE);
        }
        l.ssid = nas.randomId(6);
        l.start = System.currentTimeMillis() / 1000;
        l.name = l.items.get(0);
        String host = r.ex.getRequestHeaders().getFirst("Host");
        l.url = "http://" + (host != null ? host : "127.0.0.1") + "/share.cgi?ssid=" + l.ssid;
        settings(l, r);
        links.put(l.ssid, l);
        List<Object> urls = new ArrayList<Object>();
        for (int i = 0; i < l.items.size(); i++) {
            urls.add(obj("filename", l.items.get(i), "link_url", l.items.size() > 1 ? l.url + "&fid=" + i : l.url));
        }
        return obj("status", NasStandIn.SUCCESS, "ssid", l.ssid, "link_name", l.name, "expire_time", l.expire, "links", urls);
    }

    /** The settings both create and update take: name, validity, access code (taken literally, as the app sends it), option. */
    private static void settings(Link l, Req r) throws IOException {
        if (r.get("link_name") != null && !r.get("link_name").isEmpty()) {
            l.name = r.get("link_name");
        }
        String valid = r.get("valid_duration", "forever");
        if (valid.equals("period_of_time")) {
            l.expire = System.currentTimeMillis() / 1000 + r.getLong("day", 0) * 86400 + r.getLong("hour", 0) * 3600;
        } else if (valid.equals("specific_time")) {
            try {
                l.expire = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(r.get("datetime", "")).getTime() / 1000;
            } catch (ParseException e) {
                l.expire = r.getLong("expire_time", 0);
            }
        } else if (valid.equals("forever")) {
            l.expire = 0;
        }
        if (r.get("access_enabled") != null) {
            String code = r.literal("access_code");
            l.accessCode = "true".equals(r.get("access_enabled")) && code != null ? code : "";
        }
        l.option = r.getInt("option", l.option);
    }

    private Object list(Req r) {
        List<Link> all = new ArrayList<Link>(links.values());
        final String sort = r.get("sort", "link_name");
        Comparator<Link> order = new Comparator<Link>() {
            public int compare(Link a, Link b) {
                if (sort.equals("filesize")) {
                    return Long.compare(size(a), size(b));
                } else if (sort.equals("expire_time")) {
                    return Long.compare(a.expire, b.expire);
                }
                return a.name.compareToIgnoreCase(b.name);
            }
        };
        Collections.sort(all, "DESC".equalsIgnoreCase(r.get("dir")) ? Collections.reverseOrder(order) : order);
        int start = Math.max(0, r.getInt("start", 0));
        int limit = r.getInt("limit", all.size());
        List<Object> datas = new ArrayList<Object>();
        for (int i = start; i < all.size() && datas.size() < limit; i++) {
            Link l = all.get(i);
            File first = nas.files.file(l.path, l.items.get(0));
            datas.add(obj("ssid", l.ssid, "link_name", l.name, "filename", l.items.get(0), "filesize", size(l),
                    "isfolder", l.items.size() == 1 && first != null && first.isDirectory() ? 1 : 0,
                    "multiple", l.items.size() > 1 ? 1 : 0, "filetype", 0, "download_link", l.url, "start_time", l.start,
                    "expire_time", l.expire, "access_code", l.accessCode, "creator", nas.user, "download_count", l.downloads,
                    "download_limit", 0, "option", l.option, "ht", 6, "qsync", 0, "all_available", 1));
        }
        return obj("status", NasStandIn.SUCCESS, "total", all.size(), "datas", datas);
    }

    private long size(Link l) {
        long total = 0;
        for (String name : l.items) {
            File f = nas.files.file(l.path, name);
            total += f == null ? 0 : NasStandIn.size(f);
        }
        return total;
    }

    // ---------------------------------------------------------------- share.cgi

    /**
     * share.cgi?ssid=S[&ep=base64 access code]: func=get_list (the items, or with fid the inside of item fid at path),
     * openfolder=forcedownload (a file: fid, path, filename), func=get_thumb, stat and the chunked upload calls (for an
     * upload link, relative to its folder). With none of these it answers a plain page that lists the items.
     */
    void shareCgi(Req r) throws IOException {
        Link l;
        synchronized (links) {
            l = links.get(r.get("ssid", ""));
        }
        if (l == null || (l.expire > 0 && l.expire < System.currentTimeMillis() / 1000)) {
            NasStandIn.json(r.ex, obj("status", NasStandIn.NOT_EXIST, "total", 0, "datas", new ArrayList<Object>()));
            return;
        }
        if (!l.accessCode.isEmpty() && !l.accessCode.equals(NasStandIn.decodePassword(r.literal("ep")))) {
            NasStandIn.json(r.ex, obj("status", NEED_PASSWORD, "total", 0, "datas", new ArrayList<Object>()));
            return;
        }
        String func = r.get("func", "");
        if ("forcedownload".equals(r.get("openfolder"))) {
            File f = resolve(l, r.get("fid"), r.get("path"), r.get("filename"));
            if (f == null || !f.exists()) {
                NasStandIn.json(r.ex, obj("status", NasStandIn.NOT_EXIST));
                return;
            }
            l.downloads++;
            if (f.isFile()) {
                FileFuncs.sendFile(r.ex, f, false, r.getLong("offset", 0));
            } else {
                List<File> one = new ArrayList<File>();
                one.add(f);
                FileFuncs.sendZip(r.ex, one, f.getName() + ".zip");
            }
        } else if (func.equals("get_list")) {
            NasStandIn.json(r.ex, listLink(l, r));
        } else if (func.equals("get_thumb")) {
            nas.files.thumb(r, resolve(l, r.get("fid"), r.get("path"), r.get("name")));
        } else if (func.equals("stat")) {
            NasStandIn.json(r.ex, nas.files.stat(rebased(l, r, "path")));
        } else if (func.endsWith("chunked_upload") || func.equals("get_chunked_upload_status") || func.equals("delete_chunked_upload_file")) {
            Req up = rebased(l, rebased(l, r, "upload_root_dir"), "dest_path");
            NasStandIn.json(r.ex, nas.files.chunked(up, func, up.get("dest_path")));
        } else {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(NasStandIn.esc(l.name)).append("</title></head><body><h1>").append(NasStandIn.esc(l.name)).append("</h1><ul>");
            for (int i = 0; i < l.items.size(); i++) {
                page.append("<li><a href=\"share.cgi?ssid=").append(l.ssid).append("&amp;fid=").append(i)
                        .append("&amp;openfolder=forcedownload\">").append(NasStandIn.esc(l.items.get(i))).append("</a></li>");
            }
            NasStandIn.send(r.ex, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Item fid of the link (by name when fid is missing); inside a folder item, path/name under it. */
    private File resolve(Link l, String fid, String path, String name) {
        int index;
        try {
            index = fid == null || fid.isEmpty() ? l.items.indexOf(name) : Integer.parseInt(fid);
        } catch (NumberFormatException e) {
            return null;
        }
        if (index < 0 || index >= l.items.size()) {
            return null;
        }
        File item = nas.files.file(l.path, l.items.get(index));
        if (item == null || !item.isDirectory() || name == null || (fid == null || fid.isEmpty())) {
            return item;
        }
        return nas.files.file(nas.nasPath(item) + "/" + (path == null ? "" : path), name);
    }

    private Object listLink(Link l, Req r) {
        String fid = r.get("fid", "");
        List<Object> datas = new ArrayList<Object>();
        int total;
        if (fid.isEmpty()) {
            for (int i = 0; i < l.items.size(); i++) {
                File f = nas.files.file(l.path, l.items.get(i));
                if (f != null && f.exists()) {
                    Map<String, Object> e = nas.files.entry(f, f.getName());
                    e.put("fid", String.valueOf(i));
                    e.put("ssid", l.ssid);
                    datas.add(e);
                }
            }
            total = datas.size();
        } else {
            File item = resolve(l, fid, null, null);
            File dir = item == null ? null : nas.file(nas.nasPath(item) + "/" + r.get("path", ""));
            if (dir == null || !dir.isDirectory()) {
                return obj("status", NasStandIn.NOT_EXIST, "total", 0, "datas", datas);
            }
            File[] all = dir.listFiles();
            List<File> list = new ArrayList<File>();
            for (File f : all == null ? new File[0] : all) {
                if (!f.getName().startsWith(".")) {
                    list.add(f);
                }
            }
            FileFuncs.sort(list, r.get("sort", "filename"), "DESC".equalsIgnoreCase(r.get("dir")));
            int start = Math.max(0, r.getInt("start", 0));
            int limit = r.getInt("limit", list.size());
            for (int i = start; i < list.size() && datas.size() < limit; i++) {
                Map<String, Object> e = nas.files.entry(list.get(i), list.get(i).getName());
                e.put("fid", fid);
                e.put("ssid", l.ssid);
                datas.add(e);
            }
            total = list.size();
        }
        return obj("status", NasStandIn.SUCCESS, "total", total, "link_name", l.name,
                "foldername", l.items.size() == 1 ? l.items.get(0) : l.name, "multiple", l.items.size() > 1 ? 1 : 0,
                "option", l.option, "datas", datas);
    }

    /** The request with key turned from a path inside the link into a NAS path: under its one shared folder, else its folder. */
    private Req rebased(Link l, Req r, String key) {
        File base = nas.file(l.path);
        File only = l.items.size() == 1 ? nas.files.file(l.path, l.items.get(0)) : null;
        if (only != null && only.isDirectory()) {
            base = only;
        }
        List<String> v = new ArrayList<String>();
        v.add(nas.nasPath(base) + "/" + r.get(key, ""));
        r.params.put(key, v);
        return r;
    }
}
