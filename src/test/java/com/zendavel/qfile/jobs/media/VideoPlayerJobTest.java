/*
 * Plays a video from the NAS fixture through the file list into the app's player, and queues and
 * then removes a transcode task on that server. The first test writes a movie and its subtitle
 * into the fixture's folder. It then makes Robolectric's media player fetch and record each URL it
 * is given, walks from the list through the player choice into the started VideoPlayer, and checks
 * the recorded request and the subtitle menu. The second test confirms a 720P transcode in the
 * settings screen and removes it with a background task. It checks the server's queue before and
 * after by requesting it directly over HTTP.
 */
package com.zendavel.qfile.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobTest {
    @Rule
    public NasFixture nas = new NasFixture();

    /** Each URL the media player was given, with what the stand-in answers there. */
    private final List<String> played = new CopyOnWriteArrayList<>();

    @Test
    public void playsAVideoThroughGetViewerWithItsSubtitles() throws Exception {
        File folder = new File(nas.folder, "Public/Movies");
        folder.mkdirs();
        write(new File(folder, "movie.mp4"), "moving pictures");
        write(new File(folder, "movie.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        // The player's URL is read from DataSource's private dataSource field by reflection, and
        // each entry is recorded as that URL, then " -> ", then the body the URL returns. The
        // returned MediaInfo gives a 600000 ms duration with no preparation delay. Any failure
        // returns null and records nothing, so the wait for the video then times out.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field url = DataSource.class.getDeclaredField("dataSource");
                url.setAccessible(true);
                played.add(url.get(source) + " -> " + IOUtils.toString(new URL((String) url.get(source)), "UTF-8"));
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            } catch (Exception e) {
                return null;
            }
        });

        NasFileListActivity list = Jobs.openFileList(nas, "Public", "Movies");
        Jobs.tap(list, "movie.mp4");
        // Showing the dialog and tapping its entry form one condition, so the wait keeps retrying
        // until the tap itself succeeds.
        Jobs.waitFor("the player choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Jobs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Qfile"));
        Jobs.waitFor("the player", () -> shadowOf(list).peekNextStartedActivity() != null);
        // The intent the list asked to start is built into a real player, and setup() runs it
        // through create, start and resume.
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the video", () -> !played.isEmpty());
        // The first URL must be a get_viewer request whose response is the movie's own content;
        // the whole list is the failure message.
        assertTrue(played.toString(), played.get(0).contains("func=get_viewer") && played.get(0).endsWith(" -> moving pictures"));
        assertFalse(player.findViewById(R.id.NoSuchTypeFileNoticeLayout).isShown());

        // the subtitle that lies beside it on the server is offered in the player's settings
        player.findViewById(R.id.qmp_player_settings).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The last item of the settings popup is taken as the subtitle submenu, and its last entry
        // must be the .srt that sits beside the movie.
        SubMenu subtitles = menu.getItem(menu.size() - 1).getSubMenu();
        assertEquals("movie.srt", subtitles.getItem(subtitles.size() - 1).getTitle().toString());
    }

    @Test
    public void addsListsAndRemovesATranscodeTask() throws Exception {
        write(new File(nas.folder, "Public/movie.mp4"), "moving pictures");
        QCL_Session session = nas.login();
        FileItem movie = new FileItem();
        movie.setName("movie.mp4");
        // A bare activity serves as the caller: it starts the settings screen and later gives the
        // removal task its context.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        VideoTranscodeSettingsActivity settings = Robolectric.buildActivity(VideoTranscodeSettingsActivity.class,
                VideoTranscodeSettingsActivity.createIntent(caller, nas.server(), session, "/Public", movie)).setup().get();
        LinearLayout resolutions = settings.findViewById(R.id.qfa_transcode_resolutions);
        ((CheckBox) resolutions.getChildAt(3)).setChecked(true); // 720P
        settings.findViewById(R.id.qfa_transcode_confirm).performClick();
        // Confirming is asynchronous; the screen finishing marks the end of queuing, after which
        // its result code is read.
        Jobs.waitFor("the queuing", settings::isFinishing);
        assertEquals(BackgroundVideoTranscodeTask.RESULT_SUCCESS, shadowOf(settings).getResultCode());
        assertTrue(queue(session), queue(session).contains("\"filename\":\"movie.mp4\",\"mask\":4"));

        // The removal runs against the same session and folder; its end is detected by the caller
        // finishing.
        new BackgroundVideoTranscodeTask(caller, session, BackgroundVideoTranscodeTask.REMOVE_FROM_QUEUE, "/Public", "movie.mp4").execute();
        Jobs.waitFor("the removal", () -> caller.isFinishing());
        // A total of 0 means the queue is empty again.
        assertTrue(queue(session), queue(session).contains("\"total\":0"));
    }

    /** The stand-in's transcode queue (video_ml_queue without an op lists it). */
    private String queue(QCL_Session session) throws Exception {
        // The queue is requested with the login session's sid, so it reflects the tasks queued
        // under that session.
        return IOUtils.toString(new URL("http://127.0.0.1:" + nas.port + "/cgi-bin/filemanager/utilRequest.cgi?func=video_ml_queue&sid="
                + session.getSid()), "UTF-8");
    }

    /**
     * Writes the text as UTF-8 and closes the stream; parent folders are not created, so they must
     * already exist.
     */
    private static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
