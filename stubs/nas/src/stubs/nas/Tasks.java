// Stand-in for the network storage server: the background jobs (copy, move, delete to the recycle bin, compress,
// extract) run for real on the local folder, with the status, cancel and daemon_list calls the app polls.
package stubs.nas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import stubs.nas.NasStandIn.Req;

import static stubs.nas.NasStandIn.obj;

/**
 * Runs each copy, move, delete, compress or extract request as a job on its own daemon thread
 * against the local folder and returns its pid at once. The app then polls the task by pid, and
 * the thread sets copying to done, cancelled or failed when the job ends. Tasks sit in one map
 * that request threads and worker threads share, and every access locks on that map. A cancel only
 * sets a flag, which the job sees at its next progress call, so a job stops between buffers or
 * items. Trash recovery runs inline and makes no task.
 */
class Tasks {
    /** The task types of daemon_list (ListController GET_DAEMON_TYPE_*). */
    static final int COPY = 11, MOVE = 12, COMPRESS = 21, EXTRACT = 22, DELETE = 100001;
    /** "copying" of a task: running, done, cancelled, failed. */
    static final int RUNNING = 1, DONE = 2, CANCELLED = 3, FAILED = 4;

    static class Task {
        final int pid;
        final int type;
        volatile String filename = "";
        volatile int copying = RUNNING;
        volatile boolean cancel;
        long total;
        long done;

        Task(int pid, int type) {
            this.pid = pid;
            this.type = type;
        }

        int percent() {
            return copying == DONE ? 100 : total <= 0 ? 0 : (int) (done * 100 / total);
        }

        void progress(long bytes) throws IOException {
            done += bytes;
            if (cancel) {
                throw new Cancelled();
            }
        }
    }

    static class Cancelled extends IOException {
    }

    interface Job {
        void run(Task t) throws IOException;
    }

    private final NasStandIn nas;
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private final AtomicInteger nextPid = new AtomicInteger(1000);

    Tasks(NasStandIn nas) {
        this.nas = nas;
    }

    Object call(String func, Req r) throws IOException {
        if (func.equals("copy") || func.equals("move")) {
            return copyOrMove(r, func.equals("move"));
        } else if (func.equals("delete")) {
            return delete(r);
        } else if (func.equals("trash_recovery")) {
            return recover(r);
        } else if (func.equals("compress")) {
            return compress(r);
        } else if (func.equals("extract")) {
            return extract(r);
        } else if (func.equals("daemon_list")) {
            return daemonList(r);
        }
        Task t = task(r.getInt("pid", -1));
        if (t == null) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        if (func.startsWith("cancel_")) {
            t.cancel = true;
            return obj("status", NasStandIn.SUCCESS);
        }
        return state(t);
    }

    private Task task(int pid) {
        synchronized (tasks) {
            return tasks.get(pid);
        }
    }

    /** A task's state in the form both status calls give it: status as the app maps copying (1 done, 6 running). */
    private static Map<String, Object> state(Task t) {
        int status = t.copying == DONE ? 1 : t.copying == RUNNING ? 6 : t.copying == FAILED ? NasStandIn.PERMISSION_DENIED : 0;
        return obj("status", status, "pid", t.pid, "copying", t.copying, "percent", String.valueOf(t.percent()),
                "filename", t.filename, "type", t.type);
    }

    private Map<String, Object> start(int type, long total, final Job job) {
        final Task t = new Task(nextPid.incrementAndGet(), type);
        t.total = total;
        synchronized (tasks) {
            tasks.put(t.pid, t);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    job.run(t);
                    t.copying = t.cancel ? CANCELLED : DONE;
                } catch (Cancelled e) {
                    t.copying = CANCELLED;
                } catch (Exception e) {
                    t.copying = FAILED;
                }
            }
        }, "nas-task-" + t.pid);
        thread.setDaemon(true);
        thread.start();
        return obj("status", NasStandIn.SUCCESS, "pid", t.pid);
    }

    /** daemon_list: subfunc=list (one pid, or every task of a type), subfunc=delete (drops the task, cancelling it). */
    private Object daemonList(Req r) {
        int pid = r.getInt("pid", -1);
        if ("delete".equals(r.get("subfunc"))) {
            Task t;
            synchronized (tasks) {
                t = tasks.remove(pid);
            }
            if (t != null) {
                t.cancel = true;
            }
            return obj("success", t != null ? "true" : "false");
        }
        int type = r.getInt("type", 0);
        List<Object> datas = new ArrayList<Object>();
        synchronized (tasks) {
            for (Task t : tasks.values()) {
                if ((pid < 0 || t.pid == pid) && (type <= 0 || t.type == type)) {
                    Map<String, Object> m = state(t);
                    m.put("user", nas.user);
                    datas.add(m);
                }
            }
        }
        return obj("success", "true", "total", datas.size(), "datas", datas);
    }

    private Object copyOrMove(Req r, final boolean move) {
        final File dest = nas.file(r.get("dest_path"));
        final List<File> sources = new ArrayList<File>();
        long total = 0;
        for (String name : r.all("source_file")) {
            File f = nas.files.file(r.get("source_path"), name);
            if (f == null || !f.exists()) {
                return obj("status", NasStandIn.NOT_EXIST);
            }
            sources.add(f);
            total += NasStandIn.size(f);
        }
        if (dest == null || !dest.isDirectory() || sources.isEmpty()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        if (!dest.canWrite()) {
            return obj("status", NasStandIn.PERMISSION_DENIED);
        }
        final int mode = r.getInt("mode", 1);
        final String dup = r.get("dup");
        return start(move ? MOVE : COPY, total, new Job() {
            public void run(Task t) throws IOException {
                for (File src : sources) {
                    if (dest.getAbsolutePath().startsWith(src.getAbsolutePath() + File.separator) || dest.equals(src)) {
                        throw new IOException("into itself");
                    }
                    if (move && src.getParentFile().equals(dest)) {
                        continue;
                    }
                    File to = NasStandIn.target(dest, src.getName(), mode, dup);
                    if (to == null) {
                        t.progress(NasStandIn.size(src));
                        continue;
                    }
                    if (move && src.renameTo(to)) {
                        t.progress(NasStandIn.size(to));
                        continue;
                    }
                    copy(t, src, to);
                    if (move) {
                        NasStandIn.deleteTree(src);
                    }
                }
            }
        });
    }

    static void copy(Task t, File src, File dst) throws IOException {
        t.filename = src.getName();
        if (src.isDirectory()) {
            if (!dst.isDirectory() && !dst.mkdirs()) {
                throw new IOException("cannot create " + dst);
            }
            File[] children = src.listFiles();
            for (File c : children == null ? new File[0] : children) {
                copy(t, c, new File(dst, c.getName()));
            }
        } else {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    t.progress(n);
                }
            } catch (Cancelled e) {
                out.close();
                dst.delete();
                throw e;
            } finally {
                in.close();
                out.close();
            }
        }
        dst.setLastModified(src.lastModified());
    }

    /**
     * delete: the named items of path go to the share's recycle bin (/Share/@Recycle/<same sub path>); inside the
     * bin they are deleted for good. A file_name equal to path (emptying the bin) deletes what the folder holds.
     */
    private Object delete(Req r) {
        final String path = r.get("path", "");
        final File dir = nas.file(path);
        final List<File> targets = new ArrayList<File>();
        for (String name : r.all("file_name")) {
            if (dir != null && name.equals(path) && dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (File c : children == null ? new File[0] : children) {
                    targets.add(c);
                }
                continue;
            }
            File f = nas.files.file(path, name);
            if (f == null || !f.exists()) {
                return obj("status", NasStandIn.NOT_EXIST);
            }
            targets.add(f);
        }
        if (dir == null || nas.root.equals(dir)) {
            return obj("status", NasStandIn.PERMISSION_DENIED);
        }
        final String[] segs = nas.nasPath(dir).substring(1).split("/");
        final boolean inBin = java.util.Arrays.asList(segs).contains(NasStandIn.RECYCLE);
        return start(DELETE, targets.size(), new Job() {
            public void run(Task t) throws IOException {
                for (File f : targets) {
                    t.filename = f.getName();
                    if (inBin || f.getName().equals(NasStandIn.RECYCLE)) {
                        NasStandIn.deleteTree(f);
                    } else {
                        File bin = new File(nas.root, segs[0] + "/" + NasStandIn.RECYCLE);
                        for (int i = 1; i < segs.length; i++) {
                            bin = new File(bin, segs[i]);
                        }
                        if (!bin.isDirectory() && !bin.mkdirs()) {
                            throw new IOException("no recycle bin");
                        }
                        File to = NasStandIn.target(bin, f.getName(), 2, "recycled");
                        if (!f.renameTo(to)) {
                            copy(new Task(0, DELETE), f, to);
                            NasStandIn.deleteTree(f);
                        }
                    }
                    t.progress(1);
                }
            }
        });
    }

    /** trash_recovery: the named items of a recycle bin folder go back where they came from (mode 0 overwrite, 1 skip). */
    private Object recover(Req r) throws IOException {
        File dir = nas.file(r.get("source_path"));
        if (dir == null || !dir.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        String path = nas.nasPath(dir);
        int bin = path.indexOf("/" + NasStandIn.RECYCLE);
        if (bin < 0) {
            return obj("status", NasStandIn.FAILURE);
        }
        File back = nas.file(path.substring(0, bin) + path.substring(bin + 1 + NasStandIn.RECYCLE.length()));
        int mode = r.getInt("mode", 0);
        for (String name : r.all("source_file")) {
            File f = nas.files.file(r.get("source_path"), name);
            if (f == null || !f.exists()) {
                return obj("status", NasStandIn.NOT_EXIST);
            }
            if (!back.isDirectory() && !back.mkdirs()) {
                return obj("status", NasStandIn.PERMISSION_DENIED);
            }
            File to = NasStandIn.target(back, name, mode, null);
            if (to != null && !f.renameTo(to)) {
                return obj("status", NasStandIn.FAILURE);
            }
        }
        return obj("status", NasStandIn.SUCCESS);
    }

    /** compress: compress_file items of path into path/compress_name.zip (zip only, no password). */
    private Object compress(Req r) {
        final File dir = nas.file(r.get("path"));
        if (dir == null || !dir.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        if (!"zip".equals(r.get("type", "zip")) || r.get("pwd") != null) {
            // java.util.zip writes neither 7z nor encrypted archives
            return obj("status", NasStandIn.FAILURE);
        }
        final List<File> sources = new ArrayList<File>();
        long total = 0;
        for (String name : r.all("compress_file")) {
            File f = nas.files.file(r.get("path"), name);
            if (f == null || !f.exists()) {
                return obj("status", NasStandIn.NOT_EXIST);
            }
            sources.add(f);
            total += NasStandIn.size(f);
        }
        String name = r.get("compress_name", "");
        if (!name.toLowerCase().endsWith(".zip")) {
            name += ".zip";
        }
        if (sources.isEmpty() || !NasStandIn.plainName(name)) {
            return obj("status", NasStandIn.FAILURE);
        }
        final File archive = new File(dir, name);
        return start(COMPRESS, total, new Job() {
            public void run(Task t) throws IOException {
                t.filename = archive.getName();
                File tmp = new File(dir, "." + archive.getName() + ".part");
                ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp));
                try {
                    for (File f : sources) {
                        zip(zip, f, f.getName(), t);
                    }
                    zip.close();
                    Files.move(tmp.toPath(), archive.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    zip.close();
                    tmp.delete();
                }
            }
        });
    }

    static void zip(ZipOutputStream zip, File f, String entry, Task t) throws IOException {
        if (f.isDirectory()) {
            zip.putNextEntry(new ZipEntry(entry + "/"));
            zip.closeEntry();
            File[] children = f.listFiles();
            for (File c : children == null ? new File[0] : children) {
                zip(zip, c, entry + "/" + c.getName(), t);
            }
            return;
        }
        ZipEntry e = new ZipEntry(entry);
        e.setTime(f.lastModified());
        zip.putNextEntry(e);
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                zip.write(buf, 0, n);
                if (t != null) {
                    t.filename = f.getName();
                    t.progress(n);
                }
            }
        } finally {
            in.close();
        }
        zip.closeEntry();
    }

    /**
     * extract: the zip extract_file into dest_path; mode=extract_part takes only the part_file entries, path_mode=none
     * drops the folders of the entries, overwrite=0 keeps files that exist.
     */
    private Object extract(Req r) {
        final File archive = nas.file(r.get("extract_file"));
        final File dest = nas.file(r.get("dest_path"));
        if (archive == null || !archive.isFile() || dest == null || !dest.isDirectory()) {
            return obj("status", NasStandIn.NOT_EXIST);
        }
        if (r.get("pwd") != null) {
            return obj("status", NasStandIn.FAILURE);
        }
        final List<String> parts = "extract_part".equals(r.get("mode")) ? r.all("part_file") : null;
        final boolean flat = "none".equals(r.get("path_mode"));
        final boolean overwrite = r.getInt("overwrite", 0) == 1;
        return start(EXTRACT, archive.length(), new Job() {
            public void run(Task t) throws IOException {
                t.filename = archive.getName();
                ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
                try {
                    ZipEntry e;
                    boolean any = false;
                    while ((e = zip.getNextEntry()) != null) {
                        any = true;
                        String name = e.getName().replace('\\', '/');
                        if (parts != null && !parts.contains(name) && !parts.contains("/" + name)) {
                            continue;
                        }
                        if (flat) {
                            name = name.substring(name.lastIndexOf('/', name.length() - 2) + 1);
                        }
                        File out = nas.file(nas.nasPath(dest) + "/" + name);
                        if (out == null) {
                            continue;
                        }
                        if (e.isDirectory()) {
                            if (!flat) {
                                out.mkdirs();
                            }
                            continue;
                        }
                        if (out.exists() && !overwrite) {
                            continue;
                        }
                        out.getParentFile().mkdirs();
                        OutputStream os = new FileOutputStream(out);
                        try {
                            byte[] buf = new byte[65536];
                            int n;
                            while ((n = zip.read(buf)) > 0) {
                                os.write(buf, 0, n);
                                t.progress(0);
                            }
                        } finally {
                            os.close();
                        }
                        if (e.getTime() > 0) {
                            out.setLastModified(e.getTime());
                        }
                        t.filename = out.getName();
                    }
                    if (!any) {
                        throw new IOException("no zip archive");
                    }
                } finally {
                    zip.close();
                }
            }
        });
    }
}
