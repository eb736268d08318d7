/*
 * Adapts Android's MediaPlayer to IMediaPlayer by passing every call straight to one platform
 * player made with the object, so the platform's state rules and exceptions hold unchanged; for
 * example, calling start before preparation completes throws IllegalStateException. The listener
 * setters wrap the caller's listener so that callbacks deliver this wrapper and not the platform
 * player.
 */
package com.zendavel.playerlibrary;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * IMediaPlayer that plays through Android's own android.media.MediaPlayer.
 */
class AndroidMediaPlayer implements IMediaPlayer {
    /**
     * Owned for the wrapper's whole life; after release() it cannot be used again, so a new
     * wrapper is needed.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();

    @Override
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        mPlayer.setDataSource(fd);
    }

    /**
     * The platform method is deprecated; the warning is suppressed because the interface still
     * offers the stream-type call.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    /**
     * A null listener clears the platform listener; otherwise the wrapper passes
     * AndroidMediaPlayer.this, so code holding an IMediaPlayer gets back the same object it drove.
     */
    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // The listener's return value goes back to the platform unchanged: false makes MediaPlayer
        // also call its completion listener, and true stops that.
        mPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // The percent is passed through as the platform reports it, from 0 to 100.
        mPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
            }
        });
    }
}
