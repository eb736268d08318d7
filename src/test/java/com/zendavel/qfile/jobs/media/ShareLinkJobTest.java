/*
 * Exercises share links against the NAS fixture. It creates a link through the settings screen
 * with an expiry and a password, copies it, and opens it over HTTP. It lists and deletes links
 * from both link-list screens, follows a deep link through Splash, and pages through a large
 * shared folder. Links are made either through the UI or directly with
 * LinkController.createLinkByAlwaysValid, and their server side is checked by reading share.cgi
 * responses with read(). write() puts files under the fixture folder before any screen asks the
 * server for them.
 */
package com.zendavel.qfile.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.AppServices;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.Splash;
import com.zendavel.qfilehd.activity.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qfilehd.activity.sharelinklist.ShareLinkList;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkFileListActivity;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkListManageActivity;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.controller.LinkController;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.SettingsItemEx;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.talraren.util.UtilString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkJobTest {
    /**
     * A fresh fixture for each test, so links created in one test are not listed in another.
     */
    @Rule
    public NasFixture nas = new NasFixture();

    @Test
    public void createsCopiesListsAndDeletesALink() throws Exception {
        write("Public/report.txt", "quarterly numbers");
        Application app = RuntimeEnvironment.getApplication();
        QCL_Server server = nas.server();
        // Logs in before the settings screen is built; the returned session is not used here.
        nas.login();

        // The item carries only a name and type; its folder, "/Public", goes into the intent
        // separately.
        FileItem report = new FileItem();
        report.setName("report.txt");
        report.setType("txt");
        ShareLinkSettingEx setting = Robolectric.buildActivity(ShareLinkSettingEx.class,
                ShareLinkSettingEx.createIntent(app, server, "/Public", report)).setup().get();
        // Waits until no dialog is showing, whether none was ever shown or the latest one has
        // closed, so the clicks below are not made under a busy dialog.
        Jobs.waitFor("the domain lookup", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // two days' expiry and a password through the screen's own dialog and fields
        setting.findViewById(R.id.include_expiration_setting).performClick();
        Jobs.waitFor("the expiry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
        // The radio button switches expiry to a count of days; the spinner is then set to position
        // 2 and confirmed.
        expiry.findViewById(R.id.ExpireInRadioButton).performClick();
        ((Spinner) expiry.findViewById(R.id.ExpireInDaySpinner)).setSelection(2);
        expiry.findViewById(R.id.button_confirm).performClick();
        ((SettingsItemEx) setting.findViewById(R.id.include_password_setting)).setValue("se+cret");
        // Creating goes through the screen's own menu handler with the create-only item.
        setting.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_only));

        // peek leaves the intent queued, so the next line can still take it.
        Jobs.waitFor("the copy-link page", () -> shadowOf(setting).peekNextStartedActivityForResult() != null);
        Intent copy = shadowOf(setting).getNextStartedActivityForResult().intent;
        String link = copy.getStringArrayListExtra("LanUrlList").get(0);
        // The LAN link must point at the fixture's loopback port and share.cgi with an ssid.
        assertTrue(link, link.startsWith("http://127.0.0.1:" + nas.port + "/share.cgi?ssid="));

        SelectCopyLinkActivity copier = Robolectric.buildActivity(SelectCopyLinkActivity.class, copy).setup().get();
        copier.findViewById(R.id.copyButton).performClick();
        // The copy button must put exactly the link text on the clipboard.
        assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // the link opens with its password only, and gives the file
        assertTrue(read(link + "&fid=0&openfolder=forcedownload").contains("\"status\":17"));
        // The password goes in the ep parameter after ezEncode. Without ep the response carries
        // status 17, and with it the file's own text comes back.
        assertEquals("quarterly numbers", read(link + "&fid=0&openfolder=forcedownload&ep=" + QCL_PasswordEncode.ezEncode("se+cret")));

        // both link lists show it; the manage screen's swipe view deletes it on the server
        ShareLinkList links = Robolectric.buildActivity(ShareLinkList.class, new Intent().putExtra("server", server)).setup().get();
        ListView plain = links.findViewById(R.id.share_link_list);
        // The plain list must reach exactly one item, the link created above.
        Jobs.waitFor("the plain link list", () -> plain.getAdapter() != null && plain.getAdapter().getCount() == 1);
        assertNotEquals("0", ((Map<?, ?>) plain.getAdapter().getItem(0)).get("endTime")); // it expires
        ShareLinkListManageActivity manage = Robolectric.buildActivity(ShareLinkListManageActivity.class,
                new Intent().putExtra("server", server)).setup().get();
        RecyclerView list = manage.findViewById(R.id.qbu_ui_bg_task_recycler);
        // The manage screen's adapter holds two items for this single link; the row at index 1 is
        // the one holding it, as the text check confirms.
        Jobs.waitFor("the link list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out makes the RecyclerView create its child rows so getChildAt can
        // return them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(1);
        assertTrue(Jobs.texts(row), Jobs.texts(row).contains("report.txt"));
        // The row's swipe delete button opens a confirmation whose positive button performs the
        // deletion.
        row.findViewById(R.id.sharelink_right_delete_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the deletion", () -> list.getAdapter().getItemCount() == 0);
        // After deletion the same link answers with status 5 instead of the file.
        assertTrue(read(link).contains("\"status\":5"));
    }

    @Test
    public void deletingALinkFromThePlainListWhileItIsDrawn() throws Exception {
        // Two links are created directly, each for one file with no password and named after that
        // file, so both already exist when the list opens.
        write("Public/a.txt", "first");
        write("Public/b.txt", "second");
        for (String name : new String[]{"a.txt", "b.txt"}) {
            FileItem item = new FileItem();
            item.setName(name);
            ArrayList<FileItem> items = new ArrayList<>();
            items.add(item);
            LinkController.createLinkByAlwaysValid(nas.login(), items, "/Public", null, false, "", false, name);
        }
        ShareLinkList links = Robolectric.buildActivity(ShareLinkList.class, new Intent().putExtra("server", nas.server())).setup().get();
        ListView plain = links.findViewById(R.id.share_link_list);
        Jobs.waitFor("the plain link list", () -> plain.getAdapter() != null && plain.getAdapter().getCount() == 2);
        // Lays out the ListView so its first child row exists to be clicked.
        plain.measure(0, 0);
        plain.layout(0, 0, 1000, 2000);

        // the first row's delete button and its confirmation, up to the busy dialog of the deletion
        plain.getChildAt(0).findViewById(R.id.share_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time until a dialog other than the confirmation is
        // latest and showing. Stepping singly, and not idling, keeps the deletion's result from
        // being handled yet.
        while (ShadowDialog.getLatestDialog() == confirm || !ShadowDialog.getLatestDialog().isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the list is laid out again and again for two seconds while the deletion's worker runs,
        // before the screen handles its result
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Forces a full layout pass each time round while the deletion's worker runs.
            plain.requestLayout();
            plain.measure(0, 0);
            plain.layout(0, 0, 1000, 2000);
        }
        // waitFor pumps the looper, which lets the screen handle the deletion's result.
        Jobs.waitFor("the deletion", () -> plain.getAdapter().getCount() == 1);
        // The remaining row is b.txt, so the first row deleted was a.txt.
        assertEquals("b.txt", ((Map<?, ?>) plain.getAdapter().getItem(0)).get("filename"));
    }

    @Test
    public void deepLinkFromSplashListsTheSharedFilesAndDownloadsOne() throws Exception {
        write("Public/a.txt", "first");
        write("Public/b.txt", "second");
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the download can write to the temp folder checked at
        // the end.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList<FileItem> items = new ArrayList<>();
        for (String name : new String[]{"a.txt", "b.txt"}) {
            FileItem item = new FileItem();
            item.setName(name);
            items.add(item);
        }
        // The password "pw~+" contains '~' and '+'; the test later types the same characters into
        // the prompt.
        String link = LinkController.createLinkByAlwaysValid(nas.login(), items, "/Public", null, false, "pw~+", false, "two").get(0).getLinkUrl();
        // Cuts the URL at "&fid=" so the deep link carries only the share itself.
        link = link.substring(0, link.indexOf("&fid="));
        AppServices.bind();

        Splash splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qfileqnap://sharelink?url=" + link))).setup().get();
        Jobs.waitFor("the link's file list", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Splash must route the deep link to the shared-file list screen.
        assertEquals(ShareLinkFileListActivity.class.getName(), next.getComponent().getClassName());
        ShareLinkFileListActivity files = Robolectric.buildActivity(ShareLinkFileListActivity.class, next).setup().get();

        // the link asks for its password first
        Jobs.waitFor("the password prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        ((TextView) prompt.findViewById(R.id.editText_userpassword)).setText("pw~+");
        // The password is typed into the prompt's field before OK is pressed.
        prompt.findViewById(R.id.btn_ok).performClick();
        RecyclerView list = files.findViewById(R.id.qbu_ui_bg_task_recycler);
        // The list reaches three adapter items for the two shared files.
        Jobs.waitFor("the shared files", () -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(Jobs.texts(list), Jobs.texts(list).contains("a.txt") && Jobs.texts(list).contains("b.txt"));

        // tapping a file downloads it and hands it to a viewer
        ((android.view.ViewGroup) list.getChildAt(2)).getChildAt(1).performClick();
        // Tapping the row downloads the file and starts a viewer, and the wait ends once that
        // viewer intent appears.
        Jobs.waitFor("the viewer", () -> shadowOf(files).peekNextStartedActivity() != null);
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/b.txt"));
        // The downloaded copy sits in the app's temp folder under its own name with the server's
        // content.
        assertEquals("second", FileUtils.readFileToString(new File(UtilString.getTempFolderFullPath(null), "b.txt"), "UTF-8"));
    }

    @Test
    public void refreshAfterTheSecondPageListsTheFirstPageAgain() throws Exception {
        // 501 files, one more than the 500-file page, so a second page must be loaded.
        for (int i = 0; i < 501; i++) {
            write("Public/many/f" + i + ".txt", "x");
        }
        FileItem folder = new FileItem();
        folder.setName("many");
        ArrayList<FileItem> items = new ArrayList<>();
        items.add(folder);
        String link = LinkController.createLinkByAlwaysValid(nas.login(), items, "/Public", null, false, "", false, "many").get(0).getLinkUrl();
        AppServices.bind();
        // the link's only folder opens by itself and shows its first page of 500 files
        ShareLinkFileListActivity files = Robolectric.buildActivity(ShareLinkFileListActivity.class,
                ShareLinkFileListActivity.createIntent(RuntimeEnvironment.getApplication(), nas.server(), 0, link, false)).setup().get();
        // Polls until the fragment exists and its list has 501 items.
        Jobs.waitFor("the first page", () -> page(files) != null && page(files).getAdapter().getItemCount() == 501);

        // scrolling to the end loads the second page; a refresh then shows the first page again
        RecyclerView list = page(files);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Scrolling to position 500, the end of the first page, triggers loading the second.
        list.smoothScrollToPosition(500);
        // The count grows by one to 502 once the second page has arrived.
        Jobs.waitFor("the second page", () -> list.getAdapter().getItemCount() == 502);
        files.getVisibleFragmentFromMainContainer().onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Waits for any change from 502, then asserts the exact count, so a wrong count fails with
        // the number it reached.
        Jobs.waitFor("the refreshed list", () -> list.getAdapter().getItemCount() != 502);
        assertEquals(501, list.getAdapter().getItemCount());
    }

    /**
     * Returns null until a fragment and its view exist, so waits can poll it before the screen has
     * built the page.
     */
    private static RecyclerView page(ShareLinkFileListActivity activity) {
        Fragment shown = activity.getVisibleFragmentFromMainContainer();
        View view = shown == null ? null : shown.getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.qbu_ui_bg_task_recycler);
    }

    private void write(String path, String text) throws Exception {
        File f = new File(nas.folder, path);
        // Creates missing parent folders, such as "Public/many".
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static String read(String url) throws Exception {
        // Reads the URL's whole body as UTF-8; HTTP error statuses surface as exceptions from the
        // connection.
        return IOUtils.toString(new URL(url), "UTF-8");
    }
}
