/*
 * Pauses playback when Android broadcasts that audio is about to become noisy, such as when a
 * headset is unplugged and output moves to the speaker. AudioService registers this receiver in
 * onCreate and unregisters it in onDestroy, so it only hears the event while that service exists.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.lanmetro.debugtools.DebugLog;

public class AudioNoisyEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("0517 onReceive :"+intent.getAction());
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            // Only a non-null manager whose output mode is 0 gets paused. For any other mode, or
            // when initialize returns null, the event is only logged, so playback that is not
            // local keeps running.
            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.initialize(null, null, "audio");
            // Output mode 0 is local playback
            if(mediaPlayerManager != null && mediaPlayerManager.getOutputMode() == 0){
                DebugLog.log("0517 onReceive : onPlayerPause");
                mediaPlayerManager.pause();
            }else{
                DebugLog.log("0517 onReceive : do nothing");
            }
        }
    }
}
