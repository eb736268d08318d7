package com.zendavel.qfile.jobs.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.UploadFilesActivity;
import com.zendavel.qfilehd.activity.transferstatus.UploadCenter;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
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
        final File older = new File(nas.folder, "Public/photo.jpg");
        Files.write(older.toPath(), "older".getBytes());
        // as the file list leaves it: both services bound, /Public shown; the settings chose "keep both" for this server
        Rig.services();
        CommonResource.startUploadService(app);
        shadowOf(Looper.getMainLooper()).idle();
        CommonResource.setCurrentFolderPath(new LinkedList<String>(Arrays.asList("/Public")));
        ServerExtraInfoController.getInstance(app).insertUploadPolicy(nas.server().getUniqueID(), 2);

        // upload from the download folder: a tap on the file sends it
        UploadFilesActivity activity = Robolectric.buildActivity(UploadFilesActivity.class,
                new Intent().putExtra("server", nas.server()).putExtra("MODE", 0)).setup().get();
        ((ListView) activity.findViewById(R.id.MediaCenterListView)).performItemClick(null, 0, 0);
        final File copy = new File(nas.folder, "Public/photo(Copy).jpg");
        Rig.waitFor(() -> {
            for (FileItem item : CommonResource.getUploadService().getUploadList()) {
                if ("photo.jpg".equals(item.getName()) && item.mTransferStatus == 2) {
                    return true;
                }
            }
            return false;
        });
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        assertEquals("older", new String(Files.readAllBytes(older.toPath())));

        UploadCenter center = Robolectric.buildActivity(UploadCenter.class, new Intent().putExtra("server", nas.server())).setup().get();
        ListView rows = center.findViewById(R.id.listView_commonlist);
        String shown = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown += Rig.texts(rows.getAdapter().getView(i, null, rows)) + "\n";
        }
        assertTrue(shown, shown.matches("(?s).*\\|/Public\\|photo.jpg\\|195.31 KB\\|195.31 KB\\|[^\n]*\\|Uploaded\\|.*"));
        CommonResource.getUploadService().removeAllTasks();
    }
}
