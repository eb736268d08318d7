/*
 * Drives two casting paths end to end: a DLNA renderer that the NAS fixture is configured with as
 * "TV", and a Chromecast device registered with CastDevice. Each test writes media into the
 * fixture's folder, opens the file list through Jobs, and routes playback to the remote device. It
 * then sends pause, seek and stop and confirms each one by polling. The DLNA test polls the
 * renderer's state over the fixture's HTTP endpoint, and the cast test polls the
 * RemoteMediaPlayer's status. Jobs.waitFor pumps the main looper between checks, so work on the
 * app's own threads gets to finish.
 */
package com.zendavel.qfile.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CastingJobTest {
    /**
     * A fresh fixture for each test, declaring exactly one renderer named "TV" that accepts audio,
     * video and image; the device list below must show that single entry.
     */
    @Rule
    public NasFixture nas = new NasFixture().withRenderer("TV=audio,video,image");

    @Test
    public void listsTheRendererAndDrivesItThroughTheServer() throws Exception {
        File folder = new File(nas.folder, "Public/Music");
        folder.mkdirs();
        // Each file's content is its own name, so both files are non-empty and differ from each
        // other.
        for (String name : new String[]{"a.mp3", "b.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes("UTF-8"));
            }
        }
        // Gives every data source a duration of 600000 ms and no preparation delay, so players
        // prepare at once. The seek to 83000 ms below falls inside that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Logs in, opens the file list and taps "Public", then "Music", returning the list that
        // shows the Music folder.
        NasFileListActivity list = Jobs.openFileList(nas, "Public", "Music");

        // the device list (the file list's DLNA entry)
        MultiMediaDeviceActivity.setFileList(new ArrayList<>());
        // The device screen is built with the DLNA type and the fixture's server, after its static
        // file list has been set to an empty list.
        MultiMediaDeviceActivity devices = Robolectric.buildActivity(MultiMediaDeviceActivity.class, new Intent()
                .putExtra("MultiMediaDeviceType", "DLNA").putExtra("server", nas.server())).setup().get();
        ListView shown = devices.findViewById(R.id.qfa_multimedia_device_list);
        // The wait needs both an adapter and exactly one item. An extra renderer makes this wait
        // time out instead of reaching the assertion.
        Jobs.waitFor("the renderers", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
        assertEquals("TV", shown.getAdapter().getItem(0));

        // a song playing here goes to the TV through the player's "streaming to"
        Jobs.tap(list, "b.mp3");
        // Builds the local player from the intent the list started for b.mp3.
        // getNextStartedActivity consumes that intent, so a second call would return a later one.
        AudioPlayer local = Robolectric.buildActivity(AudioPlayer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        local.onOptionsItemSelected(new RoboMenuItem(R.id.action_streamingto));
        // The tap happens inside the condition, so it is retried until the dialog is showing and a
        // "TV" row exists; tapText returns false until then.
        Jobs.waitFor("the device choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Jobs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TV"));
        // The session supplies the sid that renderer() sends with each status request.
        QCL_Session session = nas.login();
        // Both the play state and the track path must match. Each renderer() call fetches a fresh
        // status, so the two checks may read different responses.
        Jobs.waitFor("the TV playing b.mp3", () -> renderer(session).contains("\"playerState\":\"PLAY\"")
                && renderer(session).contains("\"trackContent\":\"/Public/Music/b.mp3\""));

        // the player now drives the TV: pause on its button, seek and stop through its manager
        AudioPlayer remote = Robolectric.buildActivity(AudioPlayer.class, shadowOf(local).getNextStartedActivity()).setup().get();
        MediaPlayerManager manager = MediaPlayerManager.getInstance("audio");
        // Waits for the manager's status to read 1 before pressing the player's button, so the
        // press acts after the manager has picked up the TV's status.
        Jobs.waitFor("the TV's status", () -> manager.getPlayerStatus() == 1);
        remote.findViewById(R.id.imageButton_Play).performClick();
        Jobs.waitFor("the TV paused", () -> renderer(session).contains("\"playerState\":\"PAUSE\""));
        // 83000 ms is 83 s, which the renderer reports as currTime "00:01:23".
        manager.seek(83000);
        Jobs.waitFor("the TV at 1:23", () -> renderer(session).contains("\"currTime\":\"00:01:23\""));
        manager.stop();
        Jobs.waitFor("the TV stopped", () -> renderer(session).contains("\"playerState\":\"STOP\""));
    }

    @Test
    public void castsThroughTheCastDeviceWithTheTransferServer() throws Exception {
        File folder = new File(nas.folder, "Public/Music");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "b.mp3"))) {
            out.write("sound of b".getBytes("UTF-8"));
        }
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "cover.png"));
        // The device goes into CastDevice's static list of available devices; the finally block
        // removes it so it does not remain for later tests.
        CastDevice tv = new CastDevice("cast-1", "Living Room");
        CastDevice.addAvailableDevice(tv);
        try {
            // Opening the list is inside the try, so the device is removed even when this or a
            // later step fails.
            NasFileListActivity list = Jobs.openFileList(nas, "Public", "Music");
            // the file list's cast button, and the device it offers
            shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.action_media_route, 0);
            // Picks the first entry of the route dialog, which is the only device registered here.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ChromeCastManager cast = QfileApplication.getCastManager(list);
            // The connection counts as made once the manager reports the registered device's name.
            Jobs.waitFor("the connection", () -> "Living Room".equals(cast.getConnectDeviceName()));

            Jobs.tap(list, "b.mp3");
            Jobs.waitFor("the song on the receiver", () -> cast.getRemoteMediaPlayer().getMediaInfo() != null);
            RemoteMediaPlayer receiver = cast.getRemoteMediaPlayer();
            // The content id is the URL the receiver was given to fetch the song.
            String url = receiver.getMediaInfo().getContentId();
            // the receiver fetches it from the app's transfer server (the NAS is on loopback, so its stream goes there)
            assertTrue(url, url.contains("/" + nas.server().getUniqueID() + "/"));
            // Fetching that URL must return the bytes written above, "sound of b", unchanged.
            assertEquals("sound of b", IOUtils.toString(new URL(url), "UTF-8"));
            // Checked right away, without waiting: the play state must already be set once the
            // media info is present.
            assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver.getMediaStatus().getPlayerState());

            MediaPlayerManager manager = MediaPlayerManager.getInstance("audio");
            manager.pause();
            // Each control goes through the shared "audio" manager and is confirmed on the
            // receiver's status before the next one is sent.
            Jobs.waitFor("the pause", () -> receiver.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED);
            manager.seek(83000);
            Jobs.waitFor("the seek", () -> receiver.getApproximateStreamPosition() == 83000);
            manager.stop();
            Jobs.waitFor("the stop", () -> receiver.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE);

            // a photo tapped in the list goes to the receiver the same way
            Jobs.tap(list, "cover.png");
            // The song's media info is already non-null, so the content type starting with
            // "image/" is what shows that the photo replaced it.
            Jobs.waitFor("the photo on the receiver", () -> receiver.getMediaInfo() != null && receiver.getMediaInfo().getContentType().startsWith("image/"));
            // fetched through the server at the default photo quality (640 px at most): the 40 x 30 picture
            BufferedImage shown = ImageIO.read(new URL(receiver.getMediaInfo().getContentId()));
            // 40 x 30 is within the 640 px limit, so the picture must come back at its original
            // size.
            assertEquals("40x30", shown.getWidth() + "x" + shown.getHeight());
        } finally {
            CastDevice.removeAvailableDevice(tv);
        }
    }

    /** What the stand-in's renderer reports (qrpac op=1). */
    private String renderer(QCL_Session session) throws Exception {
        // Requests func=qrpac with op=1 from the fixture's utilRequest.cgi, passing the session's
        // sid. The raw body is returned, and callers match substrings of its JSON such as
        // "playerState".
        return IOUtils.toString(new URL("http://127.0.0.1:" + nas.port + "/cgi-bin/filemanager/utilRequest.cgi?func=qrpac&op=1&sid="
                + session.getSid()), "UTF-8");
    }
}
