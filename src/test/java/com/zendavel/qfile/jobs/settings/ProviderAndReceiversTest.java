/*
 * Checks three pieces of app wiring that other programs or the system reach: the content provider
 * serving a shared file, the ordered broadcast that answers with the download folder, and the
 * receiver that removes the transfer summary notification. Each step writes or posts something,
 * then reads the result back through the platform APIs. The broadcast steps idle the main looper
 * because Robolectric queues broadcast delivery there instead of running it at once.
 */
package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanmetro.common.library.broadcastreceiver.QCL_QsirchBroadcastReceiver;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.contentprovider.QFileContentProvider;
import com.zendavel.qfilehd.common.util.NotificationIntentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProviderAndReceiversTest {
    @Test
    public void providerServesSharedFilesAndReceiversAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file goes into the external cache directory under the same name the share URI ends
        // with, because the provider is read back through that URI below.
        Files.write(new File(app.getExternalCacheDir(), "report.pdf").toPath(), "%PDF-1.4".getBytes("UTF-8"));
        Uri uri = Uri.parse(QFileContentProvider.FILE_PROVIDER_PREFIX_SHARE + "report.pdf");
        assertEquals("application/pdf", app.getContentResolver().getType(uri));
        // left open: closing a descriptor under Robolectric needs java.io opened to it
        InputStream in = app.getContentResolver().openInputStream(uri);
        byte[] data = new byte[100];
        // One read into a 100-byte buffer is enough because the file holds only the eight bytes
        // written above; read returns that count, which bounds the String.
        assertEquals("%PDF-1.4", new String(data, 0, in.read(data), "UTF-8"));

        // the search app asks where downloads go (registered by the application at start)
        String[] answer = new String[1];
        app.sendOrderedBroadcast(new Intent(QCL_QsirchBroadcastReceiver.ACTION_GET_APP_DOWNLOAD_FOLDER), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answer[0] = getResultData();
            }
        }, null, 0, null, null);
        // Ordered broadcasts are queued on the main looper, so the result receiver has not run
        // until the looper is idled; without this, answer[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SystemConfig.getDownloadPath(app), answer[0]);

        // the transfer summary notification is taken away
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted and confirmed present first, so the later null check can only
        // pass if the receiver removed it.
        nm.notify(555555, new Notification.Builder(app).setContentTitle("Transfer").build());
        assertNotNull(shadowOf(nm).getNotification(555555));
        app.sendBroadcast(new Intent(app, NotificationIntentReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(555555));
    }
}
