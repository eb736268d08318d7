/*
 * Drives the Android-type player from QMediaPlayerFactory through prepare, play, pause, seek and
 * completion on Robolectric's ShadowMediaPlayer. The main looper's clock is advanced by hand, so
 * each state change happens at a known time. The listeners count their callbacks in a shared
 * array, and the prepared listener starts playback itself.
 */
package com.zendavel.playerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QMediaPlayerFactoryTest {

    @Test
    public void androidPlayerPreparesAndPlaysLocalAudioFile() throws Exception {
        File audio = File.createTempFile("track", ".mp3");
        audio.deleteOnExit();
        FileOutputStream out = new FileOutputStream(audio);
        out.write(new byte[4096]);
        out.close();
        // Robolectric decodes nothing: the data source is given a length of 3 s and 100 ms to prepare
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 100);
            }
        });

        IMediaPlayer player = QMediaPlayerFactory.getMediaPlayer(RuntimeEnvironment.getApplication(),
                QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID);
        // getPlayerType reports back the type the player was built with.
        assertEquals(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID, QMediaPlayerFactory.getPlayerType(player));
        // An array, because the anonymous listeners can only capture effectively final variables,
        // while its elements can still change.
        final int[] events = new int[2]; // prepared, completed
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer p) {
                events[0]++;
                p.start();
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer p) {
                events[1]++;
            }
        });
        FileInputStream in = new FileInputStream(audio);
        // The stream stays open until after release, since the player reads through its
        // descriptor.
        player.setDataSource(in.getFD());
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.prepareAsync();
        // prepareAsync returns before preparing, and with the clock not yet advanced nothing
        // plays.
        assertFalse(player.isPlaying());

        // Advancing by the 100 ms prepare delay fires onPrepared once, which starts playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, events[0]);
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 1000 ms of playback after start gives position 1000.
        assertEquals(1000, player.getCurrentPosition());
        player.pause();
        assertFalse(player.isPlaying());
        player.seekTo(2500);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Playing from 2500 of 3000 ms reaches the end after 500 of the 600 ms, so completion
        // fires once and playback stops.
        assertEquals(1, events[1]);
        assertFalse(player.isPlaying());
        player.release();
        in.close();
    }
}
