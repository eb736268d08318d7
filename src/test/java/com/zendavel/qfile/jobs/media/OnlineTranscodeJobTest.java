package com.zendavel.qfile.jobs.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SubMenu;
import android.widget.PopupMenu;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.onlinetranscodemanagement.OnlineTranscodeManagementActivity;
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
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


@RunWith(RobolectricTestRunner.class)
public class OnlineTranscodeJobTest {
    @Rule
    public NasFixture nas = new NasFixture().withRealTimeTranscode().withTranscodeLimit(1);

    /** Each URL the media player was given (and fetched from the server, which holds a stream transcoded on the fly). */
    private final List<String> played = new CopyOnWriteArrayList<>();

    @Test
    public void playsQualitiesTranscodedOnTheFlyAndAFullServerOpensTheManagementWhichRemovesAStream() throws Exception {
        Files.write(new File(nas.folder, "Public/movie.mp4").toPath(), video());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field url = DataSource.class.getDeclaredField("dataSource");
                url.setAccessible(true);
                played.add((String) url.get(source));
                IOUtils.toByteArray(new URL((String) url.get(source)));
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            } catch (Exception e) {
                return null;
            }
        });
        NasFileListActivity list = Jobs.openFileList(nas, "Public");
        QCL_Session session = nas.login();
        play(list); // the default setting asks the quality: 720P transcoded on the fly
        Jobs.waitFor("the player choice", () -> tap("Qfile"));
        Jobs.waitFor("the player", () -> shadowOf(list).peekNextStartedActivity() != null);
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the 720P stream", () -> played.toString().contains("&format=mp4_720&rrt=1"));

        // the player offers the other qualities transcoded on the fly: 480P plays next
        player.findViewById(R.id.qmp_player_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        SubMenu qualities = popup.getMenu().getItem(0).getSubMenu();
        for (int i = 0; i < qualities.size(); i++) {
            if (qualities.getItem(i).getTitle().toString().equals("480P (On-the-fly transcoding)")) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(qualities.getItem(i));
            }
        }
        Jobs.waitFor("the 480P stream", () -> played.toString().contains("&format=mp4_480&rrt=1"));

        // the server is full now: playing again offers the management screen, where a stream is removed
        play(list);
        Jobs.waitFor("the full-server choice", () -> tap("Online transcode management"));
        OnlineTranscodeManagementActivity screen = Robolectric.buildActivity(OnlineTranscodeManagementActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Jobs.waitFor("the stream in the list", () -> Jobs.texts(screen.getWindow().getDecorView()).contains("admin|127.0.0.1|720P|"));

        screen.findViewById(R.id.button_Remove).performClick(); // the first row's, the 720P stream
        Jobs.waitFor("the removal", () -> !streams(session).contains("720P") && !Jobs.texts(screen.getWindow().getDecorView()).contains("720P"));
        assertTrue(Jobs.texts(screen.getWindow().getDecorView()), Jobs.texts(screen.getWindow().getDecorView()).contains("admin|127.0.0.1|480P|"));
        assertFalse(screen.isFinishing());
    }

    /** Taps the video in the list, chooses 720P transcoded on the fly in the quality dialog, and confirms the notice that on-the-fly
     * transcoding uses the server's resources. */
    private static void play(NasFileListActivity list) throws Exception {
        Jobs.tap(list, "movie.mp4");
        Jobs.waitFor("the quality dialog", () -> tap("720P (On-the-fly transcoding)"));
        Jobs.waitFor("the on-the-fly notice", () -> tap("OK"));
    }

    private static boolean tap(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Jobs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** An MP4 video's header: one 1280 x 720 track (moov/trak/tkhd), and no frames. */
    private static byte[] video() {
        ByteBuffer b = ByteBuffer.allocate(108);
        b.putInt(108).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(100).put("trak".getBytes(StandardCharsets.US_ASCII))
                .putInt(92).put("tkhd".getBytes(StandardCharsets.US_ASCII));
        b.position(100);
        b.putInt(1280 << 16).putInt(720 << 16);
        return b.array();
    }

    /** The stand-in's real-time transcode streams, as est_transcode lists them. */
    private String streams(QCL_Session session) throws Exception {
        return IOUtils.toString(new URL("http://127.0.0.1:" + nas.port + "/cgi-bin/filemanager/utilRequest.cgi?func=est_transcode&sid="
                + session.getSid()), "UTF-8");
    }
}
