package com.zendavel.qfilehd.mediaplayer.component;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The player service that MediaPlayerManager binds for photos: the player of AudioPlayerService
 * (streaming, casting, renderers), without the audio service's notification and audio focus.
 */
public class PhotoService extends AudioPlayerService {

    /**
     * Returned from onBind so a client bound in the same process can call the service directly.
     */
    public class ServiceBinder extends Binder {
        public PhotoService getService() {
            return PhotoService.this;
        }
    }

    private final IBinder mBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
