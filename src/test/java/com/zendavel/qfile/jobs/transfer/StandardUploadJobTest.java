package com.zendavel.qfile.jobs.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.transferstatus.UploadCenter;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** A server before firmware 4.0.0 takes no chunked upload: the app sends the file in one multipart POST. */
@RunWith(RobolectricTestRunner.class)
public class StandardUploadJobTest {
    /**
     * withFirmware("3.9.0") is what sets this class apart from UploadJobTest, whose fixture names
     * no firmware.
     */
    @Rule
    public NasFixture nas = new NasFixture().withFirmware("3.9.0");

    @Test
    public void uploadsAFileInOnePostToAnOlderServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 200000 bytes is 200000 / 1024 = 195.3125 KB, which the upload center shows rounded as
        // 195.31 KB in the pattern checked below.
        byte[] data = new byte[200000];
        new Random(3).nextBytes(data);
        Files.write(new File(SystemConfig.getDownloadPath(app), "song.mp3").toPath(), data);
        UploadJobTest.startUploads();

        // Position 0 is taken to be song.mp3, the one file this test wrote to the download folder.
        UploadJobTest.uploadScreenList(nas.server()).performItemClick(null, 0, 0);
        Rig.waitForUploaded("song.mp3");
        assertArrayEquals(data, Files.readAllBytes(new File(nas.folder, "Public/song.mp3").toPath()));

        UploadCenter center = Robolectric.buildActivity(UploadCenter.class, new Intent().putExtra("server", nas.server())).setup().get();
        ListView rows = center.findViewById(R.id.listView_commonlist);
        String shown = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter, without any layout, and read through
            // Rig.texts, so every row becomes one line of "|"-joined texts.
            shown += Rig.texts(rows.getAdapter().getView(i, null, rows)) + "\n";
        }
        // (?s) lets .* cross the row breaks, while [^\n]* keeps the unchecked column between the
        // sizes and Uploaded inside the same row.
        assertTrue(shown, shown.matches("(?s).*\\|/Public\\|song.mp3\\|195.31 KB\\|195.31 KB\\|[^\n]*\\|Uploaded\\|.*"));
        // The upload service is shared by the whole run, so its tasks are removed to keep later
        // tests from seeing this one.
        CommonResource.getUploadService().removeAllTasks();
    }
}
