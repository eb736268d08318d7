/*
 * Checks the settings screens against the NAS fixture, reached through AppStart's start, login and
 * slide menu. The first test sets the download folder through the folder dialog, a size limit,
 * cache clearing and the Wi-Fi and filename switches. It then opens the older GlobalSettings
 * screen, which shows the same values, and picks a card's default folder there. The second test
 * checks that a pause stored in the preferences is resumed by one tap, and the third that skip
 * chosen for uploads and downloads is kept in the server's extra info. Steps are followed by idle
 * so background work and dialogs settle.
 */
package com.zendavel.qfile.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.globalsettings.ChooseDownloadFolderPathActivity;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettings;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.ServerExtraInfo;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;

import org.junit.Rule;
import org.junit.Test;
import org.talraren.filemanager.SdCardManagerActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void settingsAreSavedAndUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the screens can read and write the external
        // card.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File card = Environment.getExternalStorageDirectory();
        // Registers stats for the external storage path, so free-space queries on it return these
        // registered counts.
        ShadowStatFs.registerStats(card, 10000000, 5000000, 5000000);
        File cached = new File(app.getCacheDir(), "thumb.jpg");
        // A 5000-byte file in the cache dir gives clear cache something to delete; its removal and
        // the "Used 0 B" label are checked later.
        Files.write(cached.toPath(), new byte[5000]);
        Activity a = AppStart.menu(AppStart.logIn(AppStart.serverList(nas.server())), R.string.qbu_ui_sm_settings).get();
        idle();

        // download folder: the folder dialog opens at it, ".." walks up to the storage list, a card is chosen there
        a.findViewById(R.id.folder_path).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(SystemConfig.getDownloadPath(app), shadowOf(d).getTitle().toString());
        // Each tap on row 0 goes up one level and a new dialog replaces the old one, so d is
        // fetched again. The loop fails unless "/" is reached within three taps.
        for (int up = 0; !"/".equals(shadowOf(d).getTitle().toString()); up++) {
            assertTrue(up < 3);
            shadowOf(d.getListView()).performItemClick(0);
            idle();
            d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        ListView list = d.getListView();
        // At "/" row 0 is the card: a long press selects it and the positive button saves it, and
        // the path is stored with a trailing slash.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(card.getPath() + "/", SystemConfig.getDownloadPath(app));
        assertEquals(card.getPath() + "/", text(a, R.id.textView_DownloadFolderPath));

        // size limit 5 GB: a 3 GB download fits
        a.findViewById(R.id.folder_size).performClick();
        // Item index 2 of the size dialog is the choice the label afterwards shows as "5 GB".
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        idle();
        assertTrue(text(a, R.id.Local_folder_size_text).startsWith("5 GB"));
        // 3L << 30 is 3 × 1,073,741,824 = 3,221,225,472 bytes, which the test expects to fit under
        // the 5 GB limit.
        assertTrue(CommonResource.hasAvailableSize(a, "big.iso", 3L << 30));

        a.findViewById(R.id.clear_cache).performClick();
        idle();
        assertFalse(cached.exists());
        assertEquals("Used 0 B", text(a, R.id.cache_size));

        a.findViewById(R.id.wifi_only).performClick();
        a.findViewById(R.id.auto_upload_photos_use_original_filename).performClick();
        // After these taps the Wi-Fi setting policy reads 1.
        assertEquals(1, CommonResource.getWifiSettingPolicy(app));

        // the older settings screen shows the same choices, and picks a card's default folder
        a = Robolectric.buildActivity(GlobalSettings.class).setup().get();
        // A freshly built GlobalSettings reads the saved values, so its checkboxes and path show
        // the choices made on the first screen.
        idle();
        assertTrue(((CompoundButton) a.findViewById(R.id.checkBoxWifiOnly)).isChecked());
        assertTrue(((CompoundButton) a.findViewById(R.id.checkBoxUseOriginalFilename)).isChecked());
        assertEquals(card.getPath() + "/", text(a, R.id.textView_DownloadFolderPath));
        a.findViewById(R.id.folder_path).performClick();
        Intent cards = shadowOf(a).getNextStartedActivity();
        a = Robolectric.buildActivity(SdCardManagerActivity.class, cards).setup().get();
        // The card list is the first child of SdCardManagerActivity's content view, and its first
        // item is the card path that the default folder is built under.
        list = (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        String first = (String) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        a = Robolectric.buildActivity(ChooseDownloadFolderPathActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        a.findViewById(R.id.button_DownloadFolderDefaultPath).performClick();
        // The expected default is the card path plus the app's Android/data localfolder, and the
        // button must also create that folder.
        String path = first + "/Android/data/com.zendavel.qfile/localfolder/";
        assertEquals(path, SystemConfig.getDownloadPath(app));
        assertTrue(new File(path).isDirectory());
    }

    @Test
    public void pauseSetInAnEarlierSessionIsResumedByTheTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores pause_photo_auto_upload = 1 before the app starts, as an earlier session would
        // have.
        app.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("pause_photo_auto_upload", 1).commit();
        Activity a = AppStart.menu(AppStart.logIn(AppStart.serverList(nas.server())), R.string.qbu_ui_sm_settings).get();
        idle();

        // paused in an earlier session: the tap resumes
        a.findViewById(R.id.pauseresumeButton).performClick();
        idle();
        // The read defaults to 1, so a missing key fails the check and only a stored 0 passes.
        assertEquals(0, app.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("pause_photo_auto_upload", 1));
    }

    @Test
    public void skipChosenForUploadsAndDownloadsIsKeptForTheServer() throws Exception {
        QCL_Server server = AppStart.logIn(AppStart.serverList(nas.server())).getServer();
        // the older settings screen, opened with the server as the file list's menu opens it
        Intent settings = new Intent().putExtra("server", server);
        Activity a = Robolectric.buildActivity(GlobalSettings.class, settings).setup().get();
        idle();
        a.findViewById(R.id.for_uploads).performClick();
        // Item 1 in each policy dialog is the skip choice, as the labels read back below confirm.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        a.findViewById(R.id.for_downloads).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();

        // back on the screen, both still read skip, and so do the transfers of this server
        a = Robolectric.buildActivity(GlobalSettings.class, settings).setup().get();
        // rule_skip comes from the media module's resources, not the app's R.
        String skip = a.getString(com.zendavel.media.R.string.rule_skip);
        assertEquals(skip, text(a, R.id.for_uploads_text));
        assertEquals(skip, text(a, R.id.for_downloads_text));
        // The extra info is looked up by the server's unique ID; both stored policies go through
        // transferUploadPolicy, the download one included, before being compared with skip
        // existing.
        ServerExtraInfo policies = ServerExtraInfoController.getInstance(a).getServerExtraInfo(server.getUniqueID());
        assertEquals(QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING, CommonResource.transferUploadPolicy(policies.getUploadPolicy()));
        assertEquals(QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING, CommonResource.transferUploadPolicy(policies.getDownloadPolicy()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        // Always 20 rounds of a 50 ms sleep followed by a main-looper idle, about 1 s in all,
        // whether or not work is pending; unlike a wait on a condition it never fails.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
