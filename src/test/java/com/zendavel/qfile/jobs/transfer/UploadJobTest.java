package com.zendavel.qfile.jobs.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.AppServices;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.UploadFilesActivity;
import com.zendavel.qfilehd.activity.nasfilelist.UploadPhotoGalleryActivity;
import com.zendavel.qfilehd.activity.transferstatus.UploadCenter;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.zendavel.qfilehd.service.QfileUploadTask;
import com.zendavel.qfilehd.service.UploadDatabaseManager;
import com.zendavel.qfilehd.service.UploadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talraren.filemanager.IconifiedText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void uploadsAFileFromTheDeviceKeepingBothOnANameClash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] data = new byte[200000];
        new Random(2).nextBytes(data);
        Files.write(new File(SystemConfig.getDownloadPath(app), "photo.jpg").toPath(), data);
        // A file of the same name already sits on the server, so the upload meets a name clash.
        final File older = new File(nas.folder, "Public/photo.jpg");
        Files.write(older.toPath(), "older".getBytes());
        // as the file list leaves it: both services bound, /Public shown; the settings chose "keep both" for this server
        startUploads();
        // The policy is stored per server under its unique ID. The checks below show its effect:
        // the upload lands as photo(Copy).jpg while the old file still holds "older".
        ServerExtraInfoController.getInstance(app).insertUploadPolicy(nas.server().getUniqueID(), 2);

        // upload from the download folder: a tap on the file sends it
        uploadScreenList(nas.server()).performItemClick(null, 0, 0);
        final File copy = new File(nas.folder, "Public/photo(Copy).jpg");
        Rig.waitForUploaded("photo.jpg");
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        assertEquals("older", new String(Files.readAllBytes(older.toPath())));

        UploadCenter center = Robolectric.buildActivity(UploadCenter.class, new Intent().putExtra("server", nas.server())).setup().get();
        ListView rows = center.findViewById(R.id.listView_commonlist);
        String shown = "";
        // Rows are built fresh by the adapter and joined one per line, so the pattern can require
        // the folder, the name, both sizes and the Uploaded status within one row. 200000 bytes
        // shows as 195.31 KB.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown += Rig.texts(rows.getAdapter().getView(i, null, rows)) + "\n";
        }
        assertTrue(shown, shown.matches("(?s).*\\|/Public\\|photo.jpg\\|195.31 KB\\|195.31 KB\\|[^\n]*\\|Uploaded\\|.*"));
        CommonResource.getUploadService().removeAllTasks();
    }

    @Test
    public void uploadsAPhotoPickedFromTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The gallery reads the photo through the content resolver, so the storage permissions are
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaStoreStandIn answers for the media authority. The row inserted below gives it one
        // photo in bucket 7, named Camera, which the gallery shows as an album.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        byte[] data = new byte[40000];
        new Random(6).nextBytes(data);
        // The row's _data points at this file, and the final check compares its bytes with what
        // reaches the server.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0002.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), data);
        ContentValues row = new ContentValues();
        row.put("_data", photo.getAbsolutePath());
        row.put("bucket_id", 7);
        row.put("bucket_display_name", "Camera");
        app.getContentResolver().insert(MediaStoreStandIn.PHOTOS, row);
        startUploads();

        // the file list's "upload photo": the albums, then the album's photos to tick, then Upload
        UploadPhotoGalleryActivity gallery = Robolectric.buildActivity(UploadPhotoGalleryActivity.class,
                new Intent().putExtra("server", nas.server())).setup().get();
        // The trailing | makes the match need a first text of exactly Camera, not merely one that
        // begins with it.
        tap(gallery, "Camera|");
        // the album's photos show no titles: its one photo (after the group's hidden header) is ticked
        Rig.waitFor(() -> {
            // The tree is laid out on every poll because the grid creates view holders only in
            // layout. Position 1 is the first photo after the hidden header.
            RecyclerView photos = (RecyclerView) find(laidOut(gallery.getWindow().getDecorView()), QBU_HeaderGridListViewV2.class);
            return photos != null && photos.findViewHolderForAdapterPosition(1) != null;
        });
        ((RecyclerView) find(gallery.getWindow().getDecorView(), QBU_HeaderGridListViewV2.class)).findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(gallery, "Upload|");
        Rig.waitForUploaded("IMG_0002.jpg");
        assertArrayEquals(data, Files.readAllBytes(new File(nas.folder, "Public/IMG_0002.jpg").toPath()));
        CommonResource.getUploadService().removeAllTasks();
    }

    @Test
    public void uploadsFromASubfolderWhoseNameBeginsLikeTheDownloadFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The subfolder's name is the app's download folder string plus " notes", so its name
        // begins like the download folder's own.
        File folder = new File(SystemConfig.getDownloadPath(app), app.getString(R.string.qbu_download_folder) + " notes");
        folder.mkdirs();
        Files.write(new File(folder, "memo.txt").toPath(), "memo".getBytes());
        startUploads();

        // the download folder lists the subfolder; a tap opens it, a tap on its file sends it
        final ListView list = uploadScreenList(nas.server());
        // Row 0 is the subfolder, the only entry this test wrote, and a tap opens it in the same
        // list.
        list.performItemClick(null, 0, 0);
        // The same list now shows the subfolder, so the wait checks that it holds just memo.txt
        // before the second tap sends it.
        Rig.waitFor(() -> list.getCount() == 1 && "memo.txt".equals(((IconifiedText) list.getItemAtPosition(0)).getText()));
        list.performItemClick(null, 0, 0);
        Rig.waitForUploaded("memo.txt");
        assertEquals("memo", new String(Files.readAllBytes(new File(nas.folder, "Public/memo.txt").toPath())));
        CommonResource.getUploadService().removeAllTasks();
    }

    @Test
    public void storesBothQueuedFilesOfOneNameFromTwoDeviceFoldersForTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(SystemConfig.getDownloadPath(app), "notes");
        folder.mkdirs();
        File first = new File(SystemConfig.getDownloadPath(app), "todo.txt");
        File second = new File(folder, "todo.txt");
        Files.write(first.toPath(), "first".getBytes());
        Files.write(second.toPath(), "second".getBytes());
        startUploads();

        // the download folder's todo.txt is sent with a tap; then, on the screen opened again, notes' todo.txt
        tapFile(uploadScreenList(nas.server()), "todo.txt");
        Rig.waitForUploaded("todo.txt");
        // A new upload screen is opened again on the download folder for the second file.
        final ListView list = uploadScreenList(nas.server());
        tapFile(list, "notes");
        Rig.waitFor(() -> list.getCount() == 1 && "todo.txt".equals(((IconifiedText) list.getItemAtPosition(0)).getText()));
        list.performItemClick(null, 0, 0);
        final UploadService service = CommonResource.getUploadService();
        Rig.waitFor(() -> {
            int done = 0;
            for (FileItem item : service.getUploadList()) {
                done += "todo.txt".equals(item.getName()) && (item.mTransferStatus == 2 || item.mTransferStatus == 6) ? 1 : 0;
            }
            return done == 2;
        });

        // the queue that the service reloads at its next start (its INIT reads queryAll): both files, each from its folder
        UploadDatabaseManager db = new UploadDatabaseManager(app);
        List<String> paths = new ArrayList<String>();
        for (QfileUploadTask task : db.queryAll(app)) {
            paths.add(task.getFileItem().getPath());
        }
        db.close();
        Collections.sort(paths);
        assertEquals(Arrays.asList(second.getAbsolutePath(), first.getAbsolutePath()), paths);
        service.removeAllTasks();
    }

    /** As the file list leaves it: both services bound, the upload service started, /Public shown. */
    static void startUploads() {
        AppServices.bind();
        CommonResource.startUploadService(RuntimeEnvironment.getApplication());
        // Idling the main looper runs the pending start and bind work before any test uses the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        // Uploads go to the app's current folder, which is why every check reads the Public share
        // of nas.folder.
        CommonResource.setCurrentFolderPath(new LinkedList<String>(Arrays.asList("/Public")));
    }

    /** The upload screen opened on the device's download folder; gives its file list. */
    static ListView uploadScreenList(QCL_Server server) {
        // Each call builds a new activity. MODE 0 opens it on the download folder, so the list's
        // rows are the entries the test wrote there.
        UploadFilesActivity activity = Robolectric.buildActivity(UploadFilesActivity.class,
                new Intent().putExtra("server", server).putExtra("MODE", 0)).setup().get();
        return (ListView) activity.findViewById(R.id.MediaCenterListView);
    }

    /** Taps the row of the screen's file list that shows this name. */
    private static void tapFile(final ListView list, final String name) throws Exception {
        // The click happens inside the condition, which returns true right after it. The row is
        // therefore clicked once, as soon as an IconifiedText item with that text appears.
        Rig.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(((IconifiedText) list.getItemAtPosition(i)).getText())) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
            return false;
        });
    }

    /** Taps the innermost shown clickable view whose texts (joined with "|") begin with these. */
    static void tap(final Activity activity, final String text) throws Exception {
        final View root = activity.getWindow().getDecorView();
        // The tree is laid out on each poll so that lists have created their rows. The click then
        // uses the tree from the last layout.
        Rig.waitFor(() -> find(laidOut(root), text) != null);
        find(root, text).performClick();
    }

    static View laidOut(View root) {
        // Exact 1080 by 1920 specs give every view a size, so adapter-backed views create their
        // children.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The last shown view of this class. */
    private static View find(View v, Class<?> c) {
        // Children are visited after the view, and each match replaces the one before. The result
        // is therefore the last shown instance in depth-first order.
        View found = v.isShown() && c.isInstance(v) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = find(((ViewGroup) v).getChildAt(i), c);
                found = child != null ? child : found;
            }
        }
        return found;
    }

    private static View find(View v, String text) {
        View found = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = find(((ViewGroup) v).getChildAt(i), text);
                found = child != null ? child : found;
            }
        }
        // The view itself counts only when no descendant matched, which makes the result the
        // innermost match; among siblings the last match wins. Rig.texts also reads the view's
        // descendants, so a clickable row matches through the texts inside it.
        return found == null && v.isShown() && v.isClickable() && Rig.texts(v).startsWith(text) ? v : found;
    }
}
