/*
 * Keeps a single Cast session and drives it from the app: a menu item opens a dialog that lists
 * devices or offers to disconnect, connect starts a session, and loadMedia turns the stored
 * CastMediaItem into MediaInfo for the session's RemoteMediaPlayer. Player commands are dropped
 * while no session exists. Receiver status callbacks and a one-second refresh loop on a
 * main-looper Handler feed the listeners. Each listener notification goes through post or call,
 * which walk a copy of the listener list. The refresh flag is only read and written on that
 * handler.
 */
package com.zendavel.chromecast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastSession;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.images.WebImage;
import com.zendavel.media.R;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one link to a Cast receiver: picks a device (the cast button of a menu), launches the
 * receiver application on it, sends it the media set with setPlayMediaContent and the player
 * commands, and reports connection, status, position and volume to the MediaCastListenerImpl
 * listeners, always on the main thread. Volumes are 0 to 100, times milliseconds.
 */
public class ChromeCastManager {
    private static final String TAG = "ChromeCastManager - ";
    private static final int REFRESH_INTERVAL = 1000;
    /**
     * Set once by initialize; later calls return this instance and ignore their arguments.
     */
    private static ChromeCastManager sInstance = null;

    private Context mContext;
    private final String mApplicationId;
    /**
     * Guarded by its own monitor because listeners may be added or removed off the main thread.
     */
    private final ArrayList<MediaCastListenerImpl> mListeners = new ArrayList<MediaCastListenerImpl>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CastSession mSession = null;
    private CastMediaItem mMediaItem = null;
    /**
     * Only written to the log by loadMedia; clearMediaState leaves it as it is.
     */
    private int mContentType = 0;
    private long mMediaDuration = 0;
    /**
     * True while a chain of mRefreshRunnable is scheduled, so a second start cannot double the
     * report rate.
     */
    private boolean mRefreshing = false;

    private ChromeCastManager(Context context, String applicationId) {
        mContext = context;
        mApplicationId = applicationId;
    }

    public static synchronized ChromeCastManager initialize(Context context, String applicationId) {
        if (sInstance == null) {
            sInstance = new ChromeCastManager(context, applicationId);
        }
        return sInstance;
    }

    /** The context the device chooser opens on. */
    public void setContext(Context context) {
        mContext = context;
    }

    public void setCastListener(MediaCastListenerImpl listener) {
        synchronized (mListeners) {
            // Ignores null and duplicates, so a listener registered twice is still called once per
            // event.
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeCastListener(MediaCastListenerImpl listener) {
        synchronized (mListeners) {
            // A listener removed during a notification still gets that notification, because call
            // walks a copy.
            mListeners.remove(listener);
        }
    }

    /** Makes the menu item the cast button: it opens the device chooser. */
    public MenuItem addMediaRouterButton(Menu menu, int menuItemId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showDeviceChooser();
                    return true;
                }
            });
        }
        return item;
    }

    /** A screen with cast controls came up: it gets the receiver's current state. */
    public void onUiVisibilityChanged(boolean visible) {
        if (visible && isApplicationConnected()) {
            // Only reports when the receiver already has a media status; otherwise notifyStatus
            // does nothing.
            notifyStatus();
        }
    }

    public boolean isApplicationConnected() {
        // Reads the field once so a concurrent disconnect cannot null it between the check and the
        // call.
        CastSession session = mSession;
        return session != null && session.isConnected();
    }

    /** The name of the device connected, "" when none. */
    public String getConnectDeviceName() {
        CastSession session = mSession;
        // Takes the device from the session on each call, so a session without a name yields ""
        // rather than null.
        if (session == null || session.getCastDevice().getFriendlyName() == null) {
            return "";
        }
        return session.getCastDevice().getFriendlyName();
    }

    /** Launches the receiver application on the device, leaving the device connected before. */
    public void connect(final CastDevice device) {
        if (mSession != null) {
            // Ends the old session and stops the refresh loop before the new session replaces it.
            disconnect();
        }
        DebugLog.log(TAG + "connect " + device.getFriendlyName());
        mSession = new CastSession(device, mApplicationId);
        // Each receiver status change is forwarded to the listeners as a player status, metadata
        // and possibly end-of-media event.
        mSession.getRemoteMediaPlayer().setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                notifyStatus();
            }
        });
        // Read now, on the calling thread, so listeners get the volume of the new session at
        // connect time.
        final double volume = getDeviceVolume();
        post(new ListenerCall() {
            @Override
            public void call(MediaCastListenerImpl listener) {
                listener.onDeviceConnected(device);
                listener.onVolumeChanged(volume);
                listener.onRemoteMediaInvoke();
            }
        });
    }

    public void disconnect() {
        // Runs before the null check, so the refresh loop stops even when no session exists.
        cancelRefreshTimer();
        if (mSession == null) {
            return;
        }
        mSession.end();
        mSession = null;
        post(new ListenerCall() {
            @Override
            public void call(MediaCastListenerImpl listener) {
                listener.onDeviceDisconnected();
            }
        });
    }

    /** The media the next loadMedia sends. contentType: 0 on the NAS, 1 on this device. */
    public void setPlayMediaContent(CastMediaItem item, int contentType) {
        mMediaItem = item;
        mContentType = contentType;
    }

    public void setMediaDuration(long duration) {
        mMediaDuration = duration;
    }

    /** The length set with setMediaDuration, else the one the receiver knows. */
    public long getMediaDuration() {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        // A duration of 0 or less counts as not set; for example with 0 and a connected receiver,
        // the stream duration from the player is returned.
        if (mMediaDuration <= 0 && player != null) {
            return player.getStreamDuration();
        }
        return mMediaDuration;
    }

    /** Forgets the media sent. */
    public void clearMediaState() {
        mMediaItem = null;
        // The content type is kept, so it still applies to the next item set with
        // setPlayMediaContent.
        mMediaDuration = 0;
    }

    /** Has the receiver load the media set with setPlayMediaContent, at position. */
    public void loadMedia(boolean autoPlay, long position) {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        // Captured once so the failure message and the build below see the same item even if
        // setPlayMediaContent runs meanwhile.
        final CastMediaItem item = mMediaItem;
        if (player == null || item == null) {
            post(new ListenerCall() {
                @Override
                public void call(MediaCastListenerImpl listener) {
                    // A missing item takes precedence: with no item and no session the message is
                    // about the media. Both codes are 0.
                    listener.onFailed(item == null ? "no media to cast" : "no cast device connected", 0, 0);
                }
            });
            return;
        }
        // The type is chosen by prefix, e.g. "video/mp4" gives a movie, "audio/mpeg" a music
        // track, and an empty or other type stays generic.
        String mimeType = (item.getMimeaType() == null) ? "" : item.getMimeaType();
        int mediaType = MediaMetadata.MEDIA_TYPE_GENERIC;
        if (mimeType.startsWith("video")) {
            mediaType = MediaMetadata.MEDIA_TYPE_MOVIE;
        } else if (mimeType.startsWith("audio")) {
            mediaType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
        } else if (mimeType.startsWith("image")) {
            mediaType = MediaMetadata.MEDIA_TYPE_PHOTO;
        }
        MediaMetadata metadata = new MediaMetadata(mediaType);
        metadata.putString(MediaMetadata.KEY_TITLE, item.getTitle());
        // An empty image URL adds no picture instead of a WebImage with an empty Uri.
        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
            metadata.addImage(new WebImage(Uri.parse(item.getImageUrl())));
        }
        MediaInfo info = new MediaInfo.Builder(item.getFileUrl())
                .setContentType(mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(mMediaDuration)
                .setMetadata(metadata)
                .build();
        DebugLog.log(TAG + "loadMedia contentType:" + mContentType + " position:" + position);
        player.load(info, autoPlay, position);
    }

    public void play() {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        if (player != null) {
            player.stop();
        }
    }

    public void seek(long position) {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        if (player != null) {
            player.seek(position);
        }
    }

    /** volume: 0 to 100. */
    public void setVolume(final double volume) {
        CastSession session = mSession;
        if (session == null) {
            return;
        }
        // Scales to the session's 0 to 1 range, e.g. 50 becomes 0.5; listeners are told the 0 to
        // 100 value that was passed in.
        session.setVolume(volume / 100);
        post(new ListenerCall() {
            @Override
            public void call(MediaCastListenerImpl listener) {
                listener.onVolumeChanged(volume);
            }
        });
    }

    /** The receiver's volume, 0 to 100; 0 when none is connected. */
    public double getDeviceVolume() {
        CastSession session = mSession;
        // For example a session volume of 0.35 returns 35.
        return (session == null) ? 0 : session.getVolume() * 100;
    }

    /** The receiver's player state (MediaStatus.PLAYER_STATE_*); unknown when none is connected. */
    public int getPlayerState() {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        MediaStatus status = (player == null) ? null : player.getMediaStatus();
        return (status == null) ? MediaStatus.PLAYER_STATE_UNKNOWN : status.getPlayerState();
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        CastSession session = mSession;
        return (session == null) ? null : session.getRemoteMediaPlayer();
    }

    /** Reports the receiver's position and state to the listeners every second. */
    public void startRefreshTimer() {
        // Posted so the flag is only touched on the main thread, in order with
        // cancelRefreshTimer's post.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    mRefreshing = true;
                    mHandler.post(mRefreshRunnable);
                }
            }
        });
    }

    public void cancelRefreshTimer() {
        // removeCallbacks drops the delayed next run; clearing the flag also stops a run already
        // queued.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                mHandler.removeCallbacks(mRefreshRunnable);
            }
        });
    }

    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            RemoteMediaPlayer player = getRemoteMediaPlayer();
            // Ends the chain when it was cancelled or the session is gone, and clears the flag so
            // startRefreshTimer can begin a new chain.
            if (!mRefreshing || player == null) {
                mRefreshing = false;
                return;
            }
            // The int casts keep positions in milliseconds up to about 24 days.
            final int position = (int) player.getApproximateStreamPosition();
            final int duration = (int) getMediaDuration();
            final int state = getPlayerState();
            // Already on the main thread, so listeners are called directly instead of through
            // post.
            call(new ListenerCall() {
                @Override
                public void call(MediaCastListenerImpl listener) {
                    listener.updateSeekbar(position, duration);
                    listener.updateMediaStatus(state);
                }
            });
            // Re-posts itself, giving one report per REFRESH_INTERVAL until cancelled.
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    private void notifyStatus() {
        RemoteMediaPlayer player = getRemoteMediaPlayer();
        final MediaStatus status = (player == null) ? null : player.getMediaStatus();
        if (status == null) {
            return;
        }
        final int state = status.getPlayerState();
        // End of media is reported only for an idle player whose idle reason is finished; an idle
        // player with another reason gives no end event.
        final boolean finished = state == MediaStatus.PLAYER_STATE_IDLE
                && status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED;
        post(new ListenerCall() {
            @Override
            public void call(MediaCastListenerImpl listener) {
                // Both callbacks receive the same player state.
                listener.onRemoteMediaPlayerStatusUpdated(state);
                listener.onRemoteMediaPlayerMetadataUpdated(state);
                if (finished) {
                    listener.onMediaPlayEnd();
                }
            }
        });
    }

    private void showDeviceChooser() {
        // Built on mContext, which setContext may have replaced, so it must be a context able to
        // show a dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (isApplicationConnected()) {
            builder.setTitle(getConnectDeviceName());
            builder.setPositiveButton(R.string.qmp_cast_disconnect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    disconnect();
                }
            });
        } else {
            builder.setTitle(R.string.qmp_cast_device);
            // Kept in a final local so the tapped index maps to the same device as the name at
            // that index in names.
            final List<CastDevice> devices = CastDevice.getAvailableDevices();
            if (devices.isEmpty()) {
                builder.setMessage(R.string.qmp_cast_no_device);
            } else {
                String[] names = new String[devices.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = devices.get(i).getFriendlyName();
                }
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connect(devices.get(which));
                    }
                });
            }
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    private interface ListenerCall {
        void call(MediaCastListenerImpl listener);
    }

    /** Calls every listener on the main thread. */
    private void post(final ListenerCall listenerCall) {
        // Queues the notification on the main looper, so listeners run after the calling method
        // returns, even when it runs on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                call(listenerCall);
            }
        });
    }

    private void call(ListenerCall listenerCall) {
        ArrayList<MediaCastListenerImpl> listeners;
        synchronized (mListeners) {
            // Copied under the lock and iterated outside it, so listener callbacks can add or
            // remove listeners without a concurrent modification.
            listeners = new ArrayList<MediaCastListenerImpl>(mListeners);
        }
        for (MediaCastListenerImpl listener : listeners) {
            listenerCall.call(listener);
        }
    }
}
