// Stand-in for the network storage server: the file calls (listing, stat, folders, search, download, thumbnails,
// uploads) done for real on the local folder.
package stubs.nas;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubs.nas.NasStandIn.Req;

import static stubs.nas.NasStandIn.obj;

class FileFuncs {
    private final NasStandIn nas;
    private final File uploadDir;

    FileFuncs(NasStandIn nas) {
        this.nas = nas;
        File dir;
        try {
            dir = Files.createTempDirectory("nas-standin-uploads").toFile();
            dir.deleteOnExit();
        } catch (IOException e) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        uploadDir = dir;
    }

    File file(String path, String name) {
        File dir = nas.file(path);
        return dir == null || !NasStandIn.plainName(name) ? null : new File(dir, name);
    }

    /** The entries of a folder as the list shows them: dot names only with hidden_file=1, no recycle bin with recycle=1. */
    private List<File> children(File dir, Req r) {
        List<File> list = new ArrayList<File>();
        File[] all = dir.listFiles();
        if (all == null) {
            return list;
        }
        boolean hidden = r.getInt("hidden_file", 0) == 1;
        boolean hideRecycle = r.getInt("recycle", 0) == 1;
        for (File f : all) {
            if ((!hidden && f.getName().startsWith(".")) || (hideRecycle && f.getName().equals(NasStandIn.RECYCLE))) {
                continue;
            }
            list.add(f);
        }
        return list;
    }

    Map<String, Object> entry(File f, String filename) {
        return obj("filename", filename, "isfolder", f.isDirectory() ? 1 : 0,
                "filesize", String.valueOf(f.isDirectory() ? 4096 : f.length()), "mt", NasStandIn.mt(f.lastModified()),
                "epochmt", f.lastModified() / 1000, "exist", 1);
    }

    /** get_tree: the shares (node=share_root) or the sub folders of a folder, as a JSON array. */
    Object getTree(Req r) {
        String node = r.get("node", "share_root");
        boolean shareRoot = node.equals("share_root");
        File dir = shareRoot ? nas.root : nas.file(node);
        if (dir == null || !dir.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        List<Object> tree = new ArrayList<Object>();
        List<File> folders = children(dir, r);
        sort(folders, "filename", false);
        for (File f : folders) {
            if (f.isDirectory()) {
                String id = (shareRoot ? "" : (node.endsWith("/") ? node.substring(0, node.length() - 1) : node)) + "/" + f.getName();
                tree.add(obj("text", f.getName(), "id", id, "cls", f.canWrite() ? "w" : "r", "iconCls", "folder"));
            }
        }
        return tree;
    }

    /** get_list: one page (start, limit) of a folder, folders first, sorted by sort/dir. */
    Object getList(Req r) {
        File dir = nas.file(r.get("path"));
        if (dir == null || !dir.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST, "total", 0, "datas", new ArrayList<Object>());
        }
        List<File> list = children(dir, r);
        sort(list, r.get("sort", "filename"), "DESC".equalsIgnoreCase(r.get("dir")));
        int start = Math.max(0, r.getInt("start", 0));
        int limit = r.getInt("limit", list.size());
        List<Object> page = new ArrayList<Object>();
        for (int i = start; i < list.size() && page.size() < limit; i++) {
            page.add(entry(list.get(i), list.get(i).getName()));
        }
        return obj("total", list.size(), "datas", page, "rtt_support", nas.system.realTimeTranscode ? "1" : "0");
    }

    static void sort(List<File> list, String key, boolean descending) {
        Comparator<File> byName = new Comparator<File>() {
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Comparator<File> order = byName;
        if (key.equals("mt")) {
            order = new Comparator<File>() {
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            };
        } else if (key.equals("filesize")) {
            order = new Comparator<File>() {
                public int compare(File a, File b) {
                    return Long.compare(a.length(), b.length());
                }
            };
        } else if (key.equals("filetype")) {
            order = new Comparator<File>() {
                public int compare(File a, File b) {
                    return extension(a.getName()).compareToIgnoreCase(extension(b.getName()));
                }
            };
        }
        final Comparator<File> chosen = descending ? Collections.reverseOrder(order) : order;
        Collections.sort(list, new Comparator<File>() {
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int c = chosen.compare(a, b);
                return c != 0 ? c : a.getName().compareTo(b.getName());
            }
        });
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * stat: one entry per file_name in path; a missing one has exist 0 and epochmt 0. With media=1 a video's entry has
     * its frame width and height, and the answer tells whether the server transcodes in real time.
     */
    Object stat(Req r) {
        List<Object> datas = new ArrayList<Object>();
        for (String name : r.all("file_name")) {
            File f = file(r.get("path"), name);
            if (f != null && f.exists()) {
                Map<String, Object> e = entry(f, name);
                int[] size = r.getInt("media", 0) == 1 && f.isFile() ? frameSize(f) : null;
                if (size != null) {
                    e.put("width", String.valueOf(size[0]));
                    e.put("height", String.valueOf(size[1]));
                }
                datas.add(e);
            } else {
                datas.add(obj("filename", name, "exist", 0, "epochmt", 0));
            }
        }
        return obj("status", NasStandIn.SUCCESS, "total", datas.size(), "datas", datas,
                "rtt_support", nas.system.realTimeTranscode ? "1" : "0");
    }

    /** The frame size of an MP4 or QuickTime video: that of its first video track's header (moov/trak/tkhd), or null. */
    static int[] frameSize(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            return frameSize(in, 0, in.length());
        } catch (IOException e) {
            return null;
        }
    }

    private static int[] frameSize(RandomAccessFile in, long from, long to) throws IOException {
        for (long at = from; at + 8 <= to; ) {
            in.seek(at);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String box = new String(type, StandardCharsets.ISO_8859_1);
            if (size < 8 || at + size > to) {
                return null;
            }
            if (box.equals("moov") || box.equals("trak")) {
                int[] found = frameSize(in, at + 8, at + size);
                if (found != null) {
                    return found;
                }
            } else if (box.equals("tkhd") && size >= 92) {
                // the track's width and height (16.16 fixed point) end the box; a sound track has 0 x 0
                in.seek(at + size - 8);
                int width = in.readInt() >>> 16;
                int height = in.readInt() >>> 16;
                if (width > 0 && height > 0) {
                    return new int[]{width, height};
                }
            }
            at += size;
        }
        return null;
    }

    Object createdir(Req r) {
        File dir = nas.file(r.get("dest_path"));
        String name = r.get("dest_folder");
        if (dir == null || !dir.isDirectory() || !NasStandIn.plainName(name)) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        File f = new File(dir, name);
        if (f.isDirectory()) {
            return obj("status", NasStandIn.FOLDER_EXISTS);
        }
        if (f.exists()) {
            return obj("status", NasStandIn.FILE_EXISTS);
        }
        return obj("status", f.mkdir() ? NasStandIn.SUCCESS : NasStandIn.PERMISSION_DENIED);
    }

    Object rename(Req r) {
        File from = file(r.get("path"), r.get("source_name"));
        File to = file(r.get("path"), r.get("dest_name"));
        if (from == null || to == null || !from.exists()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        if (to.exists() && !from.getName().equalsIgnoreCase(to.getName())) {
            return obj("status", NasStandIn.FILE_EXISTS);
        }
        return obj("status", from.renameTo(to) ? NasStandIn.SUCCESS : NasStandIn.PERMISSION_DENIED);
    }

    /** get_file_size: the total size of the named files and folders in path. */
    Object getFileSize(Req r) {
        long size = 0;
        int files = 0;
        int folders = 0;
        for (String name : r.all("name")) {
            File f = file(r.get("path"), name);
            if (f == null || !f.exists()) {
                return obj("status", NasStandIn.NOT_EXIST);
            }
            size += NasStandIn.size(f);
            if (f.isDirectory()) {
                folders++;
            } else {
                files++;
            }
        }
        return obj("status", NasStandIn.SUCCESS, "size", String.valueOf(size), "filenum", files, "foldernum", folders);
    }

    /** search_ext's file types (searchType) by the extensions of their files: music, video, photo, document, archive. */
    private static final Map<String, String> TYPES = new HashMap<String, String>();
    static {
        TYPES.put("2", "mp3,m4a,aac,wav,flac,ogg,oga,wma,ape,aif,aiff");
        TYPES.put("3", "mp4,m4v,mov,avi,mkv,wmv,flv,mpg,mpeg,ts,m2ts,mts,3gp,webm,vob,rm,rmvb,asf,divx");
        TYPES.put("4", "jpg,jpe,jpeg,png,gif,bmp,webp,tif,tiff,heic,cr2,nef,arw,dng,orf,raf,rw2");
        TYPES.put("5", "txt,doc,docx,xls,xlsx,xlsm,ppt,pptx,pdf,odt,ods,odp,rtf,htm,html,csv");
        TYPES.put("6", "zip,7z,rar,tar,gz,tgz,bz2,gzip,bzip2");
    }

    /**
     * search and search_ext: names containing the keyword (any case) under the folder, with the file type (searchType 1,
     * the extensions in extensionName; 2 to 6, those of TYPES), size and date filters.
     */
    Object search(Req r) {
        String path = r.get("source_path", r.get("path"));
        File dir = nas.file(path);
        if (dir == null || !dir.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST, "total", 0, "datas", new ArrayList<Object>());
        }
        String keyword = r.get("keyword", "").toLowerCase();
        String type = r.get("searchType", "0");
        String ext = "1".equals(type) ? r.get("extensionName", "") : TYPES.containsKey(type) ? TYPES.get(type) : "";
        List<File> found = new ArrayList<File>();
        find(dir, keyword, ext.toLowerCase(), r, found);
        sort(found, r.get("sort", "filename"), "DESC".equalsIgnoreCase(r.get("dir")));
        int start = Math.max(0, r.getInt("start", 0));
        int limit = r.getInt("limit", found.size());
        List<Object> datas = new ArrayList<Object>();
        for (int i = start; i < found.size() && datas.size() < limit; i++) {
            datas.add(entry(found.get(i), nas.nasPath(found.get(i))));
        }
        return obj("status", NasStandIn.SUCCESS, "total", found.size(), "datas", datas);
    }

    private void find(File dir, String keyword, String ext, Req r, List<File> found) {
        for (File f : children(dir, r)) {
            String name = f.getName().toLowerCase();
            if (name.contains(keyword) && (ext.isEmpty() || (!f.isDirectory() && Arrays.asList(ext.split(",")).contains(extension(name))))
                    && sizeAndDate(f, r)) {
                found.add(f);
            }
            if (f.isDirectory()) {
                find(f, keyword, ext, r, found);
            }
        }
    }

    /**
     * search_ext's other criteria: fileSizeType 2 (larger) or 3 (smaller than fileSize bytes, files only) and
     * dateType 1 (before), 2 (after), 3 (on) date, 4 (from date up to date2), days as yyyy/MM/dd.
     */
    private static boolean sizeAndDate(File f, Req r) {
        String sizeType = r.get("fileSizeType", "0");
        long size = Long.parseLong(r.get("fileSize", "0"));
        if ((sizeType.equals("2") || sizeType.equals("3"))
                && (f.isDirectory() || (sizeType.equals("2") ? f.length() <= size : f.length() >= size))) {
            return false;
        }
        String day = NasStandIn.mt(f.lastModified()).substring(0, 10);
        String date = r.get("date", "");
        switch (r.get("dateType", "0")) {
            case "1":
                return day.compareTo(date) < 0;
            case "2":
                return day.compareTo(date) > 0;
            case "3":
                return day.equals(date);
            case "4":
                return day.compareTo(date) >= 0 && day.compareTo(r.get("date2", "")) < 0;
            default:
                return true;
        }
    }

    /**
     * download and get_viewer: one file with Range (or the offset parameter) support; several files or a folder
     * come as one zip.
     */
    void download(Req r, boolean viewer) throws IOException {
        HttpExchange ex = r.ex;
        String path = r.get("source_path");
        List<String> names = r.all("source_file");
        List<File> sources = new ArrayList<File>();
        for (String name : names) {
            File f = file(path, name);
            if (f == null || !f.exists()) {
                // the app takes the body of a download answer as the file's bytes: a missing file is an HTTP error
                NasStandIn.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            sources.add(f);
        }
        if (sources.isEmpty()) {
            NasStandIn.json(ex, obj("status", NasStandIn.NOT_EXIST));
            return;
        }
        if (sources.size() == 1 && sources.get(0).isFile()) {
            sendFile(ex, sources.get(0), viewer, r.getLong("offset", 0));
        } else {
            String zipName = sources.size() == 1 ? sources.get(0).getName() + ".zip" : "download.zip";
            sendZip(ex, sources, zipName);
        }
    }

    static void sendFile(HttpExchange ex, File f, boolean inline, long offset) throws IOException {
        long length = f.length();
        long from = Math.min(Math.max(offset, 0), length);
        long to = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            try {
                if (se[0].isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(se[1]));
                } else {
                    from = Long.parseLong(se[0]);
                    if (!se[1].isEmpty()) {
                        to = Math.min(Long.parseLong(se[1]), length - 1);
                    }
                }
            } catch (NumberFormatException e) {
                from = 0;
            }
            if (from >= length && length > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                NasStandIn.send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String type = inline ? URLConnection.guessContentTypeFromName(f.getName()) : null;
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", (inline ? "inline" : "attachment") + "; filename*=UTF-8''"
                + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20"));
        long count = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        if (count == 0) {
            return;
        }
        RandomAccessFile in = new RandomAccessFile(f, "r");
        OutputStream out = ex.getResponseBody();
        try {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    static void sendZip(HttpExchange ex, List<File> sources, String name) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        ex.sendResponseHeaders(200, 0);
        ZipOutputStream zip = new ZipOutputStream(ex.getResponseBody());
        for (File f : sources) {
            Tasks.zip(zip, f, f.getName(), null);
        }
        zip.close();
    }

    /** get_thumb: a picture scaled to fit size x size, as JPEG; 404 for what is no picture. */
    void thumb(Req r, File f) throws IOException {
        BufferedImage image = f != null && f.isFile() ? ImageIO.read(f) : null;
        if (image == null) {
            NasStandIn.send(r.ex, 404, "text/plain", new byte[0]);
            return;
        }
        int size = Math.max(1, r.getInt("size", 80));
        double scale = Math.min(1.0, Math.min((double) size / image.getWidth(), (double) size / image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        NasStandIn.send(r.ex, 200, "image/jpeg", out.toByteArray());
    }

    /** The conflict rule of an upload: overwrite=1 replaces, overwrite=0 keeps the old one, mode=2 keeps both. */
    private static int uploadMode(Req r) {
        if (r.getInt("mode", -1) == 2) {
            return 2;
        }
        return r.getInt("overwrite", 1) == 1 ? 0 : 1;
    }

    /** upload (type=standard): the multipart file goes into dest_path. */
    Object upload(Req r) throws IOException {
        File dir = nas.file(r.get("dest_path"));
        if (dir == null || !dir.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        if (r.files.isEmpty()) {
            return obj("status", NasStandIn.FAILURE);
        }
        for (NasStandIn.Part p : r.files) {
            String name = new File(p.filename.replace('\\', '/')).getName();
            if (!NasStandIn.plainName(name)) {
                return obj("status", NasStandIn.FAILURE);
            }
            File t = NasStandIn.target(dir, name, uploadMode(r), r.get("dup"));
            if (t == null) {
                return obj("status", NasStandIn.FILE_EXISTS);
            }
            Files.write(t.toPath(), p.data);
        }
        return obj("status", NasStandIn.SUCCESS);
    }

    /**
     * The chunked upload: start_chunked_upload gives an upload_id (status 0), chunked_upload writes the Filedata part
     * at offset and moves the file into dest_path when filesize is reached, get_chunked_upload_status tells the size
     * received so far, delete_chunked_upload_file drops it. destPath is the share link's folder for share.cgi.
     */
    Object chunked(Req r, String func, String destPath) throws IOException {
        if (func.equals("start_chunked_upload")) {
            File root = nas.file(r.get("upload_root_dir"));
            if (root == null || !root.isDirectory()) {
                return obj("status", NasStandIn.NOT_EXIST);
            }
            if (!root.canWrite()) {
                return obj("status", NasStandIn.PERMISSION_DENIED);
            }
            String id = nas.randomId(8);
            new File(uploadDir, id).createNewFile();
            return obj("status", 0, "upload_id", id);
        }
        String id = r.get("upload_id", "");
        File part = id.matches("[0-9a-f]+") ? new File(uploadDir, id) : null;
        if (part == null || !part.exists()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        if (func.equals("get_chunked_upload_status")) {
            return obj("status", 0, "size", String.valueOf(part.length()));
        }
        if (func.equals("delete_chunked_upload_file")) {
            return obj("status", part.delete() ? NasStandIn.SUCCESS : NasStandIn.FAILURE);
        }
        NasStandIn.Part data = null;
        for (NasStandIn.Part p : r.files) {
            if ("Filedata".equals(p.name) || data == null) {
                data = p;
            }
        }
        File dir = nas.file(destPath);
        if (data == null || dir == null || !dir.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        String name = r.get("Filename", data.filename);
        name = new File(name.replace('\\', '/')).getName();
        if (!NasStandIn.plainName(name)) {
            return obj("status", NasStandIn.FAILURE);
        }
        long offset = r.getLong("offset", 0);
        RandomAccessFile out = new RandomAccessFile(part, "rw");
        try {
            out.setLength(Math.min(out.length(), offset));
            out.seek(offset);
            out.write(data.data);
        } finally {
            out.close();
        }
        if (part.length() < r.getLong("filesize", part.length())) {
            return obj("status", NasStandIn.SUCCESS, "size", String.valueOf(part.length()));
        }
        File t = NasStandIn.target(dir, name, uploadMode(r), r.get("dup"));
        if (t == null) {
            part.delete();
            return obj("status", NasStandIn.FILE_EXISTS);
        }
        Files.move(part.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (r.getInt("settime", 0) == 1 && r.get("mtime") != null) {
            t.setLastModified(r.getLong("mtime", 0) * 1000);
        }
        return obj("status", NasStandIn.SUCCESS, "size", String.valueOf(t.length()));
    }

    /** subtitle: with subfunc=list the subtitle files beside a video (same base name), else the one at index. */
    Object subtitle(Req r) throws IOException {
        File video = file(r.get("path"), r.get("file_name"));
        if (video == null || !video.exists()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        String base = video.getName().contains(".") ? video.getName().substring(0, video.getName().lastIndexOf('.')) : video.getName();
        List<File> subs = new ArrayList<File>();
        File[] all = video.getParentFile().listFiles();
        for (File f : all == null ? new File[0] : all) {
            String ext = extension(f.getName()).toLowerCase();
            if (f.isFile() && f.getName().startsWith(base) && (ext.equals("srt") || ext.equals("ass") || ext.equals("ssa") || ext.equals("vtt") || ext.equals("sub"))) {
                subs.add(f);
            }
        }
        sort(subs, "filename", false);
        if (!"list".equals(r.get("subfunc"))) {
            int index = r.getInt("index", 0);
            if (index < subs.size()) {
                sendFile(r.ex, subs.get(index), true, 0);
                return null;
            }
            return obj("status", NasStandIn.NOT_EXIST);
        }
        List<Object> datas = new ArrayList<Object>();
        for (int i = 0; i < subs.size(); i++) {
            datas.add(obj("name", subs.get(i).getName(), "m_time", NasStandIn.mt(subs.get(i).lastModified())));
        }
        return obj("status", NasStandIn.SUCCESS, "total", datas.size(), "datas", datas);
    }
}
