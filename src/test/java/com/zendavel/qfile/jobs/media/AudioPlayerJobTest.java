/*
 * Plays mp3 files from the server in the app's AudioPlayer screen and its player service, with
 * Robolectric's ShadowMediaPlayer in place of real playback. The media info provider fetches each
 * URL the app gives a player and records the text in played, so tests can tell which file was
 * asked for, while the create listener records every MediaPlayer in players. Tests open the list
 * with Jobs.openFileList, tap a song, start AudioPlayer from the queued intent and then wait on
 * played, players and the views. Both lists are CopyOnWriteArrayList, so they can be appended from
 * the player callbacks while the waits read them.
 */
package com.zendavel.qfile.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfile.jobs.NasFixture;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerJobTest {
    @Rule
    public NasFixture nas = new NasFixture();

    /** What each URL the player was given held, as fetched from the stand-in. */
    private final List<String> played = new CopyOnWriteArrayList<>();
    /**
     * Every MediaPlayer created, in creation order; the tests read only index 0, even after
     * skipping songs.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    @Test
    public void playsFromTheServerGoesNextBackPausesAndPlaysOnInTheService() throws Exception {
        File folder = new File(nas.folder, "Public/Music");
        folder.mkdirs();
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(("sound of " + name).getBytes("UTF-8"));
            }
        }
        // the media player (Robolectric's) plays what the URL gives: a ten minute song made of the file's bytes
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // DataSource keeps the URL string in a private field, read here by reflection.
                Field url = DataSource.class.getDeclaredField("dataSource");
                url.setAccessible(true);
                // Fetches the URL the app passed, so played holds each song's text, for example
                // "sound of b.mp3".
                played.add(IOUtils.toString(new URL((String) url.get(source)), "UTF-8"));
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            } catch (Exception e) {
                return null;
            }
        });

        NasFileListActivity list = Jobs.openFileList(nas, "Public", "Music");
        Jobs.tap(list, "b.mp3");
        // The controller is kept so the screen can be destroyed on its own later while the service
        // plays on.
        ActivityController<AudioPlayer> screen = Robolectric.buildActivity(AudioPlayer.class, shadowOf(list).getNextStartedActivity()).setup();
        AudioPlayer player = screen.get();
        TextView title = player.findViewById(R.id.textView_TitleName);
        Jobs.waitFor("b.mp3 playing", () -> playing("b.mp3") && title.getText().toString().equals("b.mp3"));
        // b.mp3 is the second of the three files in Music, hence 2 / 3.
        assertEquals("2 / 3", player.getSupportActionBar().getTitle().toString());
        // An empty text here means the file was taken as a playable type.
        assertEquals("", ((TextView) player.findViewById(R.id.NoSuchTypeofFileTextView)).getText().toString());

        player.findViewById(R.id.imageButton_Next).performClick();
        Jobs.waitFor("c.mp3 playing", () -> playing("c.mp3") && title.getText().toString().equals("c.mp3"));
        player.findViewById(R.id.imageButton_Previous).performClick();
        // played.size() == 3 proves b.mp3 was fetched again, not just left over from the first
        // fetch.
        Jobs.waitFor("b.mp3 playing again", () -> playing("b.mp3") && played.size() == 3);

        // The play button toggles: this tap pauses, the next one resumes.
        player.findViewById(R.id.imageButton_Play).performClick();
        Jobs.waitFor("the pause", () -> !players.get(0).isPlaying());
        player.findViewById(R.id.imageButton_Play).performClick();
        Jobs.waitFor("playing on", () -> players.get(0).isPlaying());

        // leaving the screen leaves the song playing in the service
        screen.pause().stop().destroy();
        // A position past 1000 ms after the screen is destroyed shows the first player kept
        // running.
        Jobs.waitFor("a while", () -> players.get(0).getCurrentPosition() > 1000);
        assertTrue(players.get(0).isPlaying());
        // The exact order of fetches: b, then c after next, then b again after previous.
        assertEquals(Arrays.asList("sound of b.mp3", "sound of c.mp3", "sound of b.mp3"), played);
    }

    @Test
    public void aPauseOnTheScreenLetsTheDeviceSleep() throws Exception {
        MediaPlayerManager.deInitialize("audio"); // a fresh player service: a test before may have left its own bound
        File folder = new File(nas.folder, "Public/Music");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "b.mp3"))) {
            out.write("sound of b.mp3".getBytes("UTF-8"));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));

        NasFileListActivity list = Jobs.openFileList(nas, "Public", "Music");
        Jobs.tap(list, "b.mp3");
        // The controller isn't kept; only the player screen's views are used.
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // the player service keeps the CPU awake while the song plays
        Jobs.waitFor("the wake lock", () -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());
        player.findViewById(R.id.imageButton_Play).performClick();
        Jobs.waitFor("the pause", () -> !players.get(0).isPlaying());
        // After the pause the wake lock must be released.
        Jobs.waitFor("the wake lock let go", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private boolean playing(String name) {
        // True when the last fetched text is this song's and the first player reports it is
        // playing.
        return !played.isEmpty() && played.get(played.size() - 1).equals("sound of " + name)
                && !players.isEmpty() && players.get(0).isPlaying();
    }
}
