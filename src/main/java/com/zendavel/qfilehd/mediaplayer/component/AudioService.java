/*
 * Runs audio playback as an Android service that the app both binds to and starts. A status
 * listener on the inherited player controller drives the ongoing notification, the foreground
 * state, the CPU and Wi-Fi locks, and audio focus. The notification buttons send intents back to
 * onStart, which maps them onto play, pause, next, previous and stop. A focus listener ducks,
 * pauses or resumes playback as other apps take and return audio focus. All notify, cancel and
 * startForeground calls share one notification ID built from the package name and AUDIO_TYPE, so
 * each call replaces or removes the same entry.
 */
package com.zendavel.qfilehd.mediaplayer.component;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class AudioService extends AudioPlayerService {
    /**
     * These action strings serve as the intent actions on the notification buttons, built by
     * generatePendingIntentByAction, and onStart matches incoming intents against them. Changing
     * one here changes both sides together.
     */
    public static final String ACTION_PLAY_PAUSE = "com.zendavel.qfilehd.mediaplayer.audioplayer.play_pause";
    public static final String ACTION_PLAY_NEXT = "com.zendavel.qfilehd.mediaplayer.audioplayer.play_next";
    public static final String ACTION_PLAY_PREVIOUS = "com.zendavel.qfilehd.mediaplayer.audioplayer.play_previous";
    public static final String ACTION_STOP = "com.zendavel.qfilehd.mediaplayer.audioplayer.stop";


    private NotificationManager mNotificationManager = null;
    /**
     * Both locks are created once in onCreate and are then only acquired or released through
     * switchWakeLock and switchWifiLock.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private WifiManager.WifiLock mWifiLock = null;
    /**
     * Records whether startForeground has been called, so updateForegroundStatues calls it only
     * once per foreground session. stoppingForground resets it.
     */
    private boolean isForegroundStarted = false;

    /**
     * Holds the last notification that was built. updateForegroundStatues passes it to
     * startForeground, so it must be set before that call.
     */
    private android.app.Notification mNotification = null;
    /**
     * Guards changeAudioFocus, so that the many play paths asking for focus send only one request
     * until focus is given up again.
     */
    private boolean mHasAudioFocus = false;
    /**
     * Holds the volume saved before ducking. A value of -1 means nothing was saved, and
     * AUDIOFOCUS_GAIN then leaves the volume alone.
     */
    private int mCurrentVolume = -1;
    private AudioNoisyEventReceiver mAudioNoisyEventReceiver = null;
    /**
     * Returned from onBind, so a client in the same process can call getService and reach this
     * instance directly.
     */
    public  class ServiceBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first, and the controller null check follows it. Attaching the
        // status listener here is what makes every later player status change update the
        // notification, foreground state and locks.
        super.onCreate();
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(mAudioPlayerCtrl != null){
            mAudioPlayerCtrl.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);
        }
        PowerManager pwManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. The full Wi-Fi lock keeps
        // the radio up while a non-local file streams; updateWifiLockByEntry decides when it is
        // held.
        mWakeLock = pwManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, " Wake lock for audio player");
        WifiManager wfManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wfManager.createWifiLock(WifiManager.WIFI_MODE_FULL, " Wifi lock for audio player");

        mAudioNoisyEventReceiver = new AudioNoisyEventReceiver();
        IntentFilter noisyEventIntent = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered for the service's whole lifetime and paired with the unregister in onDestroy.
        registerReceiver(mAudioNoisyEventReceiver, noisyEventIntent);
    }

    @Override
    public void onDestroy() {
        // Cleanup order: give up audio focus, leave the foreground (which also releases both
        // locks), cancel the notification, and unregister the receiver, all before
        // super.onDestroy.
        changeAudioFocus(false);
        stoppingForground();
        if(mNotificationManager != null){
            mNotificationManager.cancel(CommonResource.generateNotificationID(getApplication().getPackageName() + CommonResource.AUDIO_TYPE));
        }
        if(mAudioNoisyEventReceiver != null)
            unregisterReceiver(mAudioNoisyEventReceiver);
        super.onDestroy();
    }

    @Override
    public void hideNotificationBar() {
        DebugLog.log("  AudioService hideNotificationBar !!!!!");
        // Leaves the foreground first and then cancels the notification. The notification stays
        // removed until the next status change calls showNotification again.
        stoppingForground();
        if(mNotificationManager != null){
            mNotificationManager.cancel(CommonResource.generateNotificationID(getApplication().getPackageName() + CommonResource.AUDIO_TYPE));
        }
    }

    @Override
    public void showNotification() {
        try{
            // API 10 and below use the plain Notification fields with a custom layout. Newer
            // versions use NotificationCompat with live control buttons. Any exception while
            // building is logged rather than thrown, so the status listener calling this keeps
            // running.
            if(Build.VERSION.SDK_INT <= 10) {
                showGingerbreadNotification();
            }
            else{
                showHoneyCombNotification();
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Intents come either from the notification buttons, which set an action, or from callers
        // that set a "command" extra; either form selects the same branch. Commands are ignored
        // unless the current file type is 3. For example, tapping pause sends ACTION_PLAY_PAUSE:
        // isPlaying is true, so pause runs, and showNotification redraws with the play button
        // visible.
        super.onStart(intent, startId);
        if(intent != null){
            String action = intent.getAction();
            String command = intent.getStringExtra("command");
            // File type 3 is audio
            if(mAudioPlayerCtrl != null && currentPlaybackFileType == 3){
                if ("next".equals(command) || ACTION_PLAY_NEXT.equals(action)) {
                    playNext();
                    changeAudioFocus(true);
                }
                else if("previous".equals(command) || ACTION_PLAY_PREVIOUS.equals(action)){
                    playPrevious();
                }
                else if ("toggleplaypause".equals(command) || ACTION_PLAY_PAUSE.equals(action)) {
                    if (isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                    showNotification();
                }
                else if("pause".equals(command)){
                    pause();
                    showNotification();
                }
                else if ("stop".equals(command) || ACTION_STOP.equals(action)) {
                    // Stop also leaves the foreground and removes the notification, because the
                    // status listener only cancels it under its own narrower condition.
                    stop();
                    stoppingForground();
                    if(mNotificationManager != null){
                        mNotificationManager.cancel(CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE));
                    }
                }
            }
        }
    }

    /**
     * Stopping gives up audio focus. Every play-type override below does the reverse: it delegates
     * first and then requests focus, so focus is held whenever playback starts through any of
     * these entry points.
     */
    @Override
    public void stop() {
        super.stop();
        changeAudioFocus(false);
    }

    @Override
    public void playPrevious() {
        super.playPrevious();
        changeAudioFocus(true);
    }

    @Override
    public void playNext() {
        super.playNext();
        changeAudioFocus(true);
    }

    /**
     * Playback is started before focus is requested, so a denied request does not block playback.
     * It only leaves mHasAudioFocus false, and the next play call tries again.
     */
    @Override
    public void playFile(FileItem entry) {
        super.playFile(entry);
        changeAudioFocus(true);
    }

    @Override
    public void play() {
        super.play();
        changeAudioFocus(true);
    }

    @Override
    public void play(FileItem fItem) {
        super.play(fItem);
        changeAudioFocus(true);
    }

    @Override
    public void play(FileItem fItem, int position) {
        super.play(fItem, position);
        changeAudioFocus(true);
    }

    /**
     * stopForeground(true) also removes the foreground notification. Audio focus and both locks
     * are dropped here too, so no caller can leave the service out of the foreground while it
     * still holds the CPU, the Wi-Fi radio or focus.
     */
    private void stoppingForground(){
        stopForeground(true);
        isForegroundStarted = false;
        changeAudioFocus(false);
        switchWakeLock(false);
        switchWifiLock(false);
    }

    /**
     * On the first call it builds the notification if none exists yet and promotes the service
     * with startForeground under the shared ID. Later calls only refresh the notification.
     */
    private void updateForegroundStatues(int mediaPlayerStatus){
        if(isForegroundStarted){
            showNotification();
        }
        else{
            if(mNotification == null){
                showNotification();
            }
            startForeground( CommonResource.generateNotificationID(getApplication().getPackageName() + CommonResource.AUDIO_TYPE), mNotification );
            isForegroundStarted = true;
        }

        // 1: playing, 2: paused
        switch (mediaPlayerStatus){
            case 1 :
                changeAudioFocus(true);
                switchWakeLock(true);
                updateWifiLockByEntry(getCurrentAudioFile());
                break;
            case 2 :
                switchWakeLock(false);
                switchWifiLock(false);
                break;
            default:
                break;
        }
    }

    /**
     * A null entry or a local file releases the Wi-Fi lock. Any other entry, for example a file
     * streamed from a network share, acquires it.
     */
    private void updateWifiLockByEntry(FileItem entry){
        if(entry == null || entry.isLocalFile()){
            switchWifiLock(false);
        }
        else{
            switchWifiLock(true);
        }
    }

    private void switchWifiLock(boolean needLock){
        if(mWifiLock == null){
            return;
        }

        // WifiLock and WakeLock are reference-counted by default. The isHeld checks keep repeated
        // calls with the same argument from stacking acquires that would each need a matching
        // release.
        if(needLock && !mWifiLock.isHeld()){
            mWifiLock.acquire();
        }
        else if(!needLock && mWifiLock.isHeld()){
            mWifiLock.release();
        }
    }

    private void switchWakeLock(boolean needLock){
        if(needLock){
            if(mWakeLock != null && !mWakeLock.isHeld())
                mWakeLock.acquire();
        }else{
            if(mWakeLock != null && mWakeLock.isHeld()){
                mWakeLock.release();
            }
        }
    }

    /**
     * The service ignores title, playlist, mini-player and button updates. Only status changes,
     * progress-bar visibility and notifyChange do work here.
     */
    private MediaPlayerStatusListener mAudioPlayerCtrlStatusListener = new MediaPlayerStatusListener(){
        @Override
        public void updateMediaTitle(String mediaName) {
        }

        @Override
        public void onPlayerStatusChanged( int mediaPlayerStatus ){
            // Output modes 0 (local) and 4 are handled here
            if(mOutputMode== 0 || mOutputMode == 4)
                doOnPlayerStatusChanged(mediaPlayerStatus);
            // The notification and foreground state are handled only for audio files.
            if(currentPlaybackFileType == 3) {
                if ( mAudioPlayerCtrl != null && mNotificationManager != null) {

                    // Statuses 0 and 3 remove the notification and leave the foreground, but only
                    // when the playlist is empty or mContext is set. Every other case refreshes
                    // the notification and then the foreground and lock state. Status 1, for
                    // example, leads to startForeground once and then acquires the wake lock.
                    if((mediaPlayerStatus == 0 || mediaPlayerStatus == 3) && (mAudioPlayerCtrl.getPlaylist().size() <= 0 || mContext != null)){
                        DebugLog.log(" AudioService  onPlayerStatusChanged @@@@@@@@@@ mediaPlayerStatus :" + mediaPlayerStatus);
                        mNotificationManager.cancel(CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE));
                        stoppingForground();
                    }
                    else{
                        showNotification();
                        updateForegroundStatues(mediaPlayerStatus);
                    }
                }
            }
        }

        @Override
        public void updatePlayListStatus() {
        }

        @Override
        public void updateMiniPlayerStatus(int mediaPlayerStatus) {
        }

        @Override
        public void updateButtonStatus() {
        }

        @Override
        public void onProgressBarShow(boolean showProgressBar) {
            // Always forwarded, whatever the output mode. notifyChange below, in contrast, is
            // forwarded only for modes 0 and 4.
            doOnProgressBarShow(showProgressBar);
        }

        @Override
        public void updatePlayListAndIndex(ArrayList<FileItem> playList, int currentIndex) {

        }

        @Override
        public void notifyChange(int status) {
            if(mOutputMode== 0 || mOutputMode == 4)
                notifyPlayerStatusChange(status);
        }
    };

    private PendingIntent generatePendingIntentByAction(String action){
        // All four buttons use request code 0. Their intents differ by action, so Android treats
        // them as distinct PendingIntents, and FLAG_UPDATE_CURRENT does not merge them into one.
        Intent intent = new Intent(this, AudioService.class);
        intent.setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showGingerbreadNotification() {
        int playbackStatus = getCurrentPlayerStatus();

        // Statuses 0 and 3 return early, so no notification is built and mNotification stays as it
        // was.
        if (playbackStatus == 0 || playbackStatus == 3) {
            return;
        }

        android.app.Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            com.zendavel.qfilehd.common.CommonResource.initMusicPlayerChannel(mNotificationManager, this);
            notification = new android.app.Notification.Builder(this, "NASFileExplorer_MusicPlayer_ID").build();
        }
        else
        {
            notification = new android.app.Notification();
        }

        /*
         * This pending intent will open after notification click
         */
        QCL_Session session = null;
        // Tapping the notification brings AudioPlayer to the front with the controller's session
        // attached, if there is one. FLAG_UPDATE_CURRENT makes the newest extras replace those of
        // earlier notifications.
        Intent intent = new Intent(this, AudioPlayer.class);
        if(mAudioPlayerCtrl != null){
            session = mAudioPlayerCtrl.getSession();
        }
        if(session != null)
            intent.putExtra("session", session);

        intent.putExtra("session", session);

        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        /*
         * Notification UI definition
         */
            RemoteViews remoteView = new RemoteViews(getPackageName(),
                    R.layout.audio_player_notification);

            String title = "";
            String fileName="";
            String artist = "";
            String album = "";

            if(getCurrentAudioFile()!=null)
            {
                if(getCurrentAudioFile().getTitle() != null)
                    title = getCurrentAudioFile().getTitle();

                if(getCurrentAudioFile().getName() != null)
                    fileName = getCurrentAudioFile().getName();

                if(getCurrentAudioFile().getArtist() != null)
                    artist = getCurrentAudioFile().getArtist();

                if(getCurrentAudioFile().getAlbum() != null)
                    album = getCurrentAudioFile().getAlbum();

            }

            // The title falls back to the file name when the title is empty. For example, a title
            // of "" with the name "song.mp3" shows "song.mp3". Artist and album are always joined
            // with " - ", so when both are empty the line reads " - ".
            DebugLog.log(title.equals("") ? fileName : title);

            // Only status 1 shows "Play:". Every other status that gets this far shows "Pause:".
            if (playbackStatus == 1)
                remoteView.setTextViewText(R.id.textView_CurrentStatus, "Play:");
            else
                remoteView.setTextViewText(R.id.textView_CurrentStatus, "Pause:");

            remoteView.setTextViewText(R.id.textView_Title, title.equals("")?fileName:title);
            remoteView.setTextViewText(R.id.textView_AlbumAtristInfo, artist + " - " + album);

            notification.contentView = remoteView;
            notification.contentIntent = pendingIntent;
            notification.icon = R.drawable.ic_notofication_qfile;
            // Ongoing keeps the user from swiping the notification away while playback runs.
            // Only-alert-once keeps the frequent status refreshes from alerting again.
            notification.flags = Notification.FLAG_ONGOING_EVENT
                    | Notification.FLAG_ONLY_ALERT_ONCE;
            notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;

            DebugLog.log("NOTIFICATION_AUDIO_SERVICE_ID: "+ CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE));
            if(mNotificationManager != null){
                mNotificationManager.notify(CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE), notification );
            }
            // Stored so that updateForegroundStatues can hand the same object to startForeground.
            mNotification = notification;
    }

    /**
     * This builder path adds previous, play/pause, next and cancel buttons wired to the service
     * actions. Like the older path, it returns early on statuses 0 and 3 and falls back to the
     * file name for an empty title.
     */
    private void showHoneyCombNotification(){
        String title = "";
        String fileName ="";
        int playbackStatus = getCurrentPlayerStatus();
        if (playbackStatus == 0 || playbackStatus == 3) {
            return;
        }
        if(getCurrentAudioFile()!= null){
            if(getCurrentAudioFile().getTitle()!= null)
                title = getCurrentAudioFile().getTitle();

            if(getCurrentAudioFile().getName()!= null)
                fileName = getCurrentAudioFile().getName();
        }

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            com.zendavel.qfilehd.common.CommonResource.initMusicPlayerChannel(mNotificationManager, this);
            notificationBuilder = new NotificationCompat.Builder(this, "NASFileExplorer_MusicPlayer_ID");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        if(notificationBuilder == null)
            return;

        Intent mainIntent = new Intent(this, AudioPlayer.class);
        QCL_Session session = null;

        if(mAudioPlayerCtrl != null){
            session = mAudioPlayerCtrl.getSession();
        }
        if(session != null)
            mainIntent.putExtra("session", session);

        mainIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Before Lollipop, the small icon and the white button images are set explicitly. From
        // Lollipop on, the launcher icon is used and the layout's own button images stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_notofication_qfile);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_qfile);
        }
        notificationBuilder.setContentIntent(mainPendingIntent);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);

        PendingIntent pendingStopIntent = generatePendingIntentByAction( ACTION_STOP );
        PendingIntent pendingPrevious = generatePendingIntentByAction( ACTION_PLAY_PREVIOUS );
        PendingIntent pendingPausePlayIntent = generatePendingIntentByAction( ACTION_PLAY_PAUSE );
        PendingIntent pendingNextPlayIntent = generatePendingIntentByAction( ACTION_PLAY_NEXT );

        // Create the RemoteView
        RemoteViews remoteView = new RemoteViews(getPackageName(), com.zendavel.media.R.layout.qbu_notification_base_audioplayer );

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            remoteView.setImageViewResource(com.zendavel.media.R.id.qbu_base_notification_audioplayer_btn_cancel, com.zendavel.media.R.drawable.qbu_btn_notification_delete_white);
            remoteView.setImageViewResource(com.zendavel.media.R.id.qbu_base_notification_imageButton_Previous, com.zendavel.media.R.drawable.qbu_btn_notification_previous_white);
            remoteView.setImageViewResource(com.zendavel.media.R.id.qbu_base_notification_imageButton_Next, com.zendavel.media.R.drawable.qbu_btn_notification_next_white);
            remoteView.setImageViewResource(com.zendavel.media.R.id.qbu_base_notification_imageButton_Play, com.zendavel.media.R.drawable.qbu_btn_notification_play_white);
            remoteView.setImageViewResource(com.zendavel.media.R.id.qbu_base_notification_imageButton_Pause, com.zendavel.media.R.drawable.qbu_btn_notification_pause_white);
        }
        remoteView.setImageViewResource(com.zendavel.media.R.id.qbu_base_notification_audioplayer_imageView_Qicon, R.drawable.ic_notofication_qfile);
        if (playbackStatus == 1)
            remoteView.setTextViewText(com.zendavel.media.R.id.qbu_base_notification_textView_CurrentStatus, "Play:");
        else
            remoteView.setTextViewText(com.zendavel.media.R.id.qbu_base_notification_textView_CurrentStatus, "Pause:");
        remoteView.setTextViewText(com.zendavel.media.R.id.qbu_base_notification_textView_Title, title.equals("") ? fileName : title);

        // 4: starting playback, 5: buffering, 1: playing, 2: paused
        if (playbackStatus == 4) {
            remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_audioplayer_progressBar, View.VISIBLE);
            remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_audioplayer_PlayCtrl, View.GONE);
            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Play, null);
            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Pause, null);
            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Next, null);
            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Previous, null);
        }
        else if(playbackStatus == 5 || playbackStatus == 1 || playbackStatus == 2 ) {
            remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_audioplayer_PlayCtrl, View.VISIBLE);
            remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_audioplayer_progressBar, View.GONE);

            // Only statuses 1 and 2 switch between play and pause. At status 5 the two buttons
            // keep whatever visibility the layout or an earlier update left them.
            if (playbackStatus == 1) {
                remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_imageButton_Play, View.GONE);
                remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_imageButton_Pause, View.VISIBLE);
            } else if (playbackStatus == 2) {
                remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_imageButton_Play, View.VISIBLE);
                remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_imageButton_Pause, View.GONE);
            }

            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Previous, pendingPrevious);
            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Play, pendingPausePlayIntent);
            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Pause, pendingPausePlayIntent);
            remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_imageButton_Next, pendingNextPlayIntent);
        }
        else {
            // An unexpected status removes the notification and returns before mNotification is
            // updated.
            DebugLog.log("  AudioService showHoneyCombNotification cancel! > playbackStatus:" + playbackStatus);
            if(mNotificationManager != null){
                mNotificationManager.cancel(CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE) );
            }
            return;
        }

        // The cancel button is shown for every status that reaches this point and sends
        // ACTION_STOP, which onStart turns into a full stop.
        remoteView.setViewVisibility(com.zendavel.media.R.id.qbu_base_notification_audioplayer_btn_cancel, View.VISIBLE);
        remoteView.setOnClickPendingIntent(com.zendavel.media.R.id.qbu_base_notification_audioplayer_btn_cancel, pendingStopIntent);

        notificationBuilder.setContent(remoteView);

        if(mNotificationManager != null){
            DebugLog.log("  AudioService showHoneyCombNotification notify!!!!! > playbackStatus:" + playbackStatus);
            mNotificationManager.notify(CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE) , notificationBuilder.build() );
        }

        // A second build produces the object kept for startForeground. It is separate from the one
        // just posted but comes from the same builder state.
        mNotification = notificationBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new ServiceBinder();

    /**
     * Field initializers run when the service object is constructed, before onCreate. Below Froyo
     * the listener is null and focus requests pass no listener.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener =
            QCL_AndroidVersion.isFroyoOrLater() ? createOnAudioFocusChangeListener() : null;

    @TargetApi(8)
    private AudioManager.OnAudioFocusChangeListener createOnAudioFocusChangeListener() {
        return new AudioManager.OnAudioFocusChangeListener() {

            // These two flags belong to this listener instance and record why playback was
            // changed, so AUDIOFOCUS_GAIN only undoes what a transient loss did.
            private boolean mLossTransient = false;
            private boolean mLossTransientCanDuck = false;

            @Override
            public void onAudioFocusChange(int focusChange) {
                switch ( focusChange ) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                        // Ducking applies only if playback is running. For example, a volume of 15
                        // becomes floor(15 × 0.3) = 4, and 15 is kept in mCurrentVolume for
                        // restoring.
                        if ( mAudioPlayerCtrl != null && mAudioPlayerCtrl.isPlaying() ) {
                            // Keep the current volume so that we can restore it
                            // to exactly the
                            // current value
                            mCurrentVolume = mAudioPlayerCtrl.getCurrentVolume();
                            // Duck to 30% volume
                            int duckedVolume = (int) Math.floor( mCurrentVolume * 0.3 );
                            mAudioPlayerCtrl.setVolume( duckedVolume );
                            mLossTransientCanDuck = true;
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                        // We have lost focus, but so briefly that we can
                        // actually
                        // resume when we regain focus.
                        if ( mAudioPlayerCtrl != null && mAudioPlayerCtrl.isPlaying() ) {
                            mLossTransient = true;
                            mAudioPlayerCtrl.pause();
                        }
                        break;

                    // A permanent loss gives up focus and pauses without setting mLossTransient,
                    // so a later gain does not resume playback on its own. A new play call
                    // requests focus again.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        changeAudioFocus( false );
                        if ( mAudioPlayerCtrl != null && mAudioPlayerCtrl.isPlaying() ) {
                            mAudioPlayerCtrl.pause();
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Restores the saved volume only if this listener ducked it, then resumes
                        // playback only if a transient loss paused it. Each flag is cleared after
                        // use, so a second gain does nothing.
                        if ( mLossTransientCanDuck ) {
                            if ( mCurrentVolume != -1 && mAudioPlayerCtrl != null ) {
                                mAudioPlayerCtrl.setVolume( mCurrentVolume );
                            }
                            mLossTransientCanDuck = false;
                        }
                        if ( mLossTransient ) {
                            mAudioPlayerCtrl.play();
                            mLossTransient = false;
                        }
                        break;
                }
            }
        };
    }

    @TargetApi(8)
    private void changeAudioFocus(boolean acquire) {
        // Requests focus for STREAM_MUSIC with AUDIOFOCUS_GAIN. mHasAudioFocus is set only when
        // the request is granted, and on release only when focus was held, so calls made twice in
        // a row have no further effect. The setParameters string switches to true on acquire and
        // false on release.
        final AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (acquire) {
                if (!mHasAudioFocus) {
                    final int result = am.requestAudioFocus(mAudioFocusListener,
                                                            AudioManager.STREAM_MUSIC,
                                                            AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        am.setParameters("bgm_state=true");
                        mHasAudioFocus = true;
                    }
                }
        } else {
            if (mHasAudioFocus) {
                am.abandonAudioFocus(mAudioFocusListener);

                am.setParameters("bgm_state=false");
                mHasAudioFocus = false;
            }
        }
    }
}
