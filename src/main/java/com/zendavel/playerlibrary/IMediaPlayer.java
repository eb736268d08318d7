package com.zendavel.playerlibrary;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A media player as the app's players drive it. The calls and states are those of
 * android.media.MediaPlayer; the listeners hand back this interface.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }

    interface OnErrorListener {
        /** Returns true when the error was handled, so no completion follows. */
        boolean onError(IMediaPlayer player, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer player, int percent);
    }

    void setDataSource(String path) throws IOException;

    void setDataSource(FileDescriptor fd) throws IOException;

    void setAudioStreamType(int streamType);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    void seekTo(int msec);

    int getDuration();

    int getCurrentPosition();

    void setLooping(boolean looping);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
}
