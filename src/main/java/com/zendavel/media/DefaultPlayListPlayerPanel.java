package com.zendavel.media;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import java.io.Serializable;

/**
 * Turns the touch gestures on QnapPlayListPlayerFragment into player actions: a horizontal swipe
 * seeks (10 seconds for each centimetre), a vertical swipe changes the device's media volume.
 * Activities subclass it to block gestures.
 */
public class DefaultPlayListPlayerPanel implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Milliseconds of seek for each centimetre of swipe. */
    private static final long SEEK_PER_CM = 10000;

    private transient QnapPlayListPlayerFragment mFragment = null;
    /** Swipe not yet turned into volume steps, in pixels. */
    private transient float mVolumeSwipe = 0;

    void attach(QnapPlayListPlayerFragment fragment) {
        mFragment = fragment;
    }

    /**
     * coef: vertical over horizontal movement; gestureSize: horizontal movement in centimetres;
     * seek: false while the finger moves (the target is only shown), true when it is lifted.
     */
    public void doSeekTouch(float coef, float gestureSize, boolean seek) {
        if (mFragment == null || coef > 0.5 || Math.abs(gestureSize) < 1) {
            return;
        }
        long duration = mFragment.getDurationWithAppendOffset();
        if (duration <= 0) {
            return;
        }
        long time = mFragment.getPlayTimeWithAppendOffset();
        long target = Math.max(0, Math.min(duration, time + (long) (gestureSize * SEEK_PER_CM)));
        if (seek) {
            mFragment.seekByGesture(target);
        } else {
            mFragment.showInfo(QnapPlayListPlayerFragment.formatTime(target) + " / "
                    + QnapPlayListPlayerFragment.formatTime(duration));
        }
    }

    /** yChanged: pixels moved up since the last call (negative: down). */
    public void doVolumeTouch(float yChanged) {
        if (mFragment == null || mFragment.getActivity() == null || mFragment.getView() == null) {
            return;
        }
        View view = mFragment.getView();
        AudioManager audioManager = (AudioManager) mFragment.getActivity().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0 || view.getHeight() <= 0) {
            return;
        }
        // a swipe over the whole height goes from silent to full
        float step = (float) view.getHeight() / max;
        mVolumeSwipe += yChanged;
        int steps = (int) (mVolumeSwipe / step);
        if (steps != 0) {
            mVolumeSwipe -= steps * step;
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + steps;
            volume = Math.max(0, Math.min(max, volume));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            mFragment.showInfo(volume * 100 / max + "%");
        }
    }

    public void pause() {
        if (mFragment != null) {
            mFragment.pause();
        }
    }
}
