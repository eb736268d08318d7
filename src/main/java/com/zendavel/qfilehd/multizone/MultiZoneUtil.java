/*
 * Lets the user pick a render device for a set of media files and then starts playback on that
 * device. showDMCListDlg stores its arguments in static fields and shows a waiting dialog. It then
 * fetches the device list on a background thread and posts a message to showDMClistHandler, which
 * shows a device selection dialog. Choosing a device resets the photo, video or audio
 * MediaPlayerManager, switches its output, queues the stored items and opens the matching player
 * activity; video goes through mPlayerInVideoPlayerHandler. All state is static and shared by
 * these steps, so a later call to showDMCListDlg replaces what an earlier dialog will use.
 */
package com.zendavel.qfilehd.multizone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiZoneUtil {
    public final static String TAG = "MultiZoneUtil - ";

    /**
     * Devices from the latest lookup; a row position in the selection dialog is used directly as
     * an index into this list, so the list has to stay unchanged between showing the dialog and a
     * click.
     */
    protected static ArrayList<QCL_RenderDeviceInfo> mRenderDeviceList = new ArrayList<QCL_RenderDeviceInfo>();
    
    /**
     * Handler of the waiting dialog; it is sent 1 before the lookup and 2 once the lookup ends
     * without being cancelled.
     */
    private static Handler mGetDMCListProgressHandler;
    private static Activity mActivity;
    private static QCL_Session mSession;
    private static QCL_Server mServer;
    /**
     * Copy of the caller's items, emptied whenever the flow stops early (no session, cancelled
     * lookup, no devices).
     */
    private static ArrayList<FileItem> selectMediaItem = new ArrayList<>();
    /**
     * Start index into the items; at selection, values outside the list fall back to 0.
     */
    private static int mCurrentIdx = 0;
    /**
     * When true, the chosen device resumes from the current player's position; it is cleared after
     * each selection so it applies only once.
     */
    private static boolean mGetCurrentPos = false;
    /**
     * Set by the key listener and checked after the blocking lookup returns, so a cancelled lookup
     * shows no device dialog.
     */
    private static boolean mCancelClickItemGetDMCListProcess = false;
    private static MediaPlayerManager playerManager;
    /**
     * Snapshot of items and start index taken at selection; mPlayerInVideoPlayerHandler reads it
     * after the click handler has returned.
     */
    private static ArrayList<FileItem> currentNowPlayingList = new ArrayList<>();
    private static int currentPlayNowPlayingListIdx = 0;
    private static QCL_Server SelServer;
    /**
     * Passed to the video player; reset to "1" on each selection and replaced by the player's own
     * value only when resuming a video.
     */
    private static String isAdmin = "1";
    
    /**
     * Any key event on the waiting dialog, down or up, marks the lookup as cancelled; returning
     * false lets the dialog handle the key as usual.
     */
    public static class GetDMCListProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemGetDMCListProcess = true;
            return false;
        }
    }
    public static void menuItemIconChange(MenuItem multiZoneMenuItem, int mode, boolean isCasting) {
        if(multiZoneMenuItem != null){
            if(isCasting){
                multiZoneMenuItem.setIcon(R.drawable.qbu_ic_actionbar_multizone_off);
            }
            else{
                multiZoneMenuItem.setIcon(R.drawable.qbu_ic_actionbar_multizone_off);
            }
        }
    }

    /**
     * Stores every argument before any check, so even an early return replaces the previous call's
     * items and index. Returns without a dialog when the activity is null or the item list is
     * empty; mediaItem must not be null because addAll is called on it. Example: currItem 5 with 3
     * items later plays the item at index 0.
     */
    public static void showDMCListDlg(final Activity activity, QCL_Session session, QCL_Server server, final String fileType, final boolean isMultiSelect,ArrayList<FileItem> mediaItem,final int currItem,boolean getCurrentPos){
        mActivity = activity;
        mSession = session;
        mServer = server;
        selectMediaItem.clear();
        selectMediaItem.addAll(mediaItem);
        mCurrentIdx = currItem;
        mGetCurrentPos = getCurrentPos;
        mCancelClickItemGetDMCListProcess = false;
        if(mActivity == null || selectMediaItem.size() == 0)
            return;
        // The waiting dialog is shown before the lookup starts, so a key press can cancel it while
        // the thread is blocked.
        mGetDMCListProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity,"",false,new GetDMCListProgressDlgOnKeyListener());
        mGetDMCListProgressHandler.sendEmptyMessage(1);
        // The device lookup runs off the calling thread; its result reaches the UI through
        // showDMClistHandler.
        new Thread(new Runnable() {
            public void run() {
                // Without a session no lookup is made: the items are dropped, the waiting dialog
                // is sent 2, and no device dialog follows.
                if(mSession == null){
                    selectMediaItem.clear();
                    if(mGetDMCListProgressHandler != null){
                        mGetDMCListProgressHandler.sendEmptyMessage(2);
                    }
                    return;
                }
                // Cleared before the lookup, so the handler never shows devices from an earlier
                // call.
                mRenderDeviceList.clear();
                ArrayList<QCL_RenderDeviceInfo> dmcRenderList = ListController.getDmcRenderlist(mSession, fileType);
                // After a cancel, the flag is reset for the next call, the items are dropped and
                // nothing is posted to the handler.
                if(mCancelClickItemGetDMCListProcess){
                    mCancelClickItemGetDMCListProcess = false;
                    selectMediaItem.clear();
                    return;
                }
                if(mGetDMCListProgressHandler != null){
                    mGetDMCListProgressHandler.sendEmptyMessage(2);
                }
                // A null or empty result leaves the list empty, and the handler then reports that
                // no device supports the files.
                if(dmcRenderList != null && dmcRenderList.size() > 0){
                    mRenderDeviceList.addAll(dmcRenderList);
                }
                Message msg = Message.obtain();
                if(msg == null) return;
                // The multi-select flag (1 or 0) and the file type travel in the message because
                // the handler is a shared static object and not a closure over this call.
                msg.arg1 = isMultiSelect ? 1 : 0;
                msg.obj = fileType;
                showDMClistHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that loaded
     * this class; the dialogs and startActivity below expect that to be the main thread.
     */
    private static Handler showDMClistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception while building or handling the dialog is printed, and nothing further
            // happens.
            try {
                final int selectMode = msg.arg1;
                final String filterType = msg.obj.toString();
                String title = mActivity.getResources().getString(R.string.streaming_to);

                if(mRenderDeviceList.size() == 0 ){
                    selectMediaItem.clear();
                    QBU_DialogManagerV2.showMessageDialog(mActivity, title, mActivity.getResources().getString(R.string.no_support_device));
                    return;
                }
				
				// build the dialog items and their icons from the device list
                ArrayList<HashMap<String, Object>> itemsList = new ArrayList<HashMap<String, Object>>();
				ArrayList<Integer> iconTable = new ArrayList<Integer>();
                // itemsList and iconTable are parallel: entry i of each describes device i, which
                // is what lets a row position map back to mRenderDeviceList.
                for (int i = 0; i < mRenderDeviceList.size(); i++) {
                    String mStringName = mRenderDeviceList.get(i).getDeviceName();
					
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", mStringName);
                    itemsList.add(map);
					iconTable.add(Integer.valueOf(getIconId(mRenderDeviceList.get(i))));
                }

                // The first listener only closes the dialog; the second handles a click on a
                // device row.
                QBU_DialogManagerV2.showMultiItemDialog2(mActivity, title, itemsList, iconTable, false, false, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (QBU_DialogMgr.getInstance() != null) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The row position comes from the view's holder tag; without a tag
                                // the first device is used.
                                QBU_UtilViewHolder thisTag = (QBU_UtilViewHolder) view.getTag();
                                int selectedItemPosition = 0;
                                if(thisTag != null){
                                    selectedItemPosition = thisTag.position;
                                }

                                if (QBU_DialogMgr.getInstance() != null) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                }
                                QCL_RenderDeviceInfo selectItem = mRenderDeviceList.get(selectedItemPosition);
                                OutputDeviceInfo info = new OutputDeviceInfo();
                                info.setRenderDeviceID(selectItem.getDeviceID());
                                info.setRenderDeviceName(selectItem.getDeviceName());
								
								// The base device type is stored in the info and decides the
								// output mode, while the row icon came from getDeviceType plus its
								// subtype.
								String deviceType = selectItem.getBaseDeviceType();
                                info.setRenderDeviceType(deviceType);
                                info.setMaxVolume(selectItem.getMaxVolume());
								
								int outputMode = CommonResource.getMultizoneOutputMode(deviceType);
                                DebugLog.log(" select : "+selectItem.getDeviceName());
                                
                                // In multi-select mode, a message event with what 6 is posted on
                                // the default EventBus before playback is set up.
                                if(selectMode == 1){
                                    QCL_MessageEvent event = new QCL_MessageEvent();
                                    event.message = new Message();
                                    event.message.what = 6;
                                    EventBus.getDefault().post(event);
                                }
                                int outputDeviceMode = selectMode;

                                currentNowPlayingList.clear();
                                currentNowPlayingList.addAll(selectMediaItem);
                                currentPlayNowPlayingListIdx = mCurrentIdx;
                                // Example: mCurrentIdx 4 with 2 items becomes 0.
                                if(currentPlayNowPlayingListIdx < 0 || currentPlayNowPlayingListIdx >= currentNowPlayingList.size()){
                                    currentPlayNowPlayingListIdx = 0;
                                }

                                playerManager = null;
                                // The photo check goes through CommonResource; only the exact
                                // string "video" picks video, and any other type falls back to
                                // audio.
                                if(CommonResource.isMultizonePhotoType(filterType)){
                                    DebugLog.log(" //goto photo");
                                    playerManager = MediaPlayerManager.getInstance("photo");
                                }
                                else if(filterType.equals("video")){
                                    DebugLog.log(" //goto video");
                                    playerManager = MediaPlayerManager.getInstance("video");
                                }
                                else{
                                    DebugLog.log(" //goto audio");
                                    playerManager = MediaPlayerManager.getInstance("audio");
                                }
                                isAdmin = "1";
                                if(playerManager != null){

                                    int currentPosition = 0;

                                    // The position is read from the current player before stop()
                                    // below; a value below 0 or past the duration becomes 0, e.g.
                                    // -1 gives 0.
                                    if(mGetCurrentPos){
                                        DebugLog.log("0828 showDMClistHandler mGetCurrentPos");
                                        currentPosition = playerManager.getCurrentPosition();
                                        DebugLog.log("0828 showDMClistHandler mGetCurrentPos getCurrentPosition :" + currentPosition);
                                        if(currentPosition < 0 || currentPosition > playerManager.getDuration()){
                                            currentPosition = 0;
                                        }

                                        if(filterType.equals("video")){
                                            isAdmin = playerManager.getIsAdmin();
                                        }
                                    }
 
                                    mGetCurrentPos = false;
                                    // Order matters: playback stops and the queue is cleared, then
                                    // the output device is set on MultiZoneManager and the player
                                    // before the items are queued and played, so play targets the
                                    // new output.
                                    playerManager.stop();
                                    playerManager.setCurrentPlaybackFileType(0);
                                    playerManager.clearNowPlayingList();
                                    
                                    MultiZoneManager.getInstance().setOutputDeviceInfo(info);
                                    playerManager.switchOutputMode(outputMode, info, -1);

                                    playerManager.setSession(mSession);
                                    playerManager.addToNowPlayingList(null, currentNowPlayingList, null, false);
                                    DebugLog.log("0406 MultiZoneUtil playerManager.play > "+ currentNowPlayingList.get(0).getName());
                                    // Plays the chosen item from currentPosition, which is 0
                                    // unless resuming.
                                    playerManager.play(currentNowPlayingList.get(currentPlayNowPlayingListIdx), currentPosition);

                                }

                                SelServer = mServer;
                                Intent intent = new Intent();
                                // The activity choice mirrors the manager choice above; video
                                // hands off to mPlayerInVideoPlayerHandler and returns before the
                                // shared extras below.
                                if(CommonResource.isMultizonePhotoType(filterType)){
                                    DebugLog.log(" //goto photo");
                                    intent.setClass(mActivity, PhotoPlayer.class);
                                }
                                else if(filterType.equals("video")){
                                    mPlayerInVideoPlayerHandler.sendEmptyMessage(0);
                                    return;
                                }
                                else{
                                    DebugLog.log(" //goto audio");
                                    intent.setClass(mActivity, AudioPlayer.class);
                                    intent.putExtra("issameaudio",false);
                                }
                                intent.putExtra("server", SelServer);
                                intent.putExtra("session", mSession);
                                // SINGLE_TOP reuses the player activity if it is already on top of
                                // the task instead of stacking another copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("dmcviewmode", true);

                                mActivity.startActivity(intent);
                            }
                        });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Opens the video player using the snapshot list, index and isAdmin left by the selection
     * click; when it runs off the main looper it does nothing.
     */
    private static Handler mPlayerInVideoPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(Looper.myLooper() == Looper.getMainLooper()){

                Intent intent = new Intent();
                DebugLog.log(" //goto video");
                // Passes isAdmin, the current folder path and the server's unique ID (null without
                // a server), with 0 and 2 as given.
                playerManager.setVideoPlayerInfo(0, isAdmin, CommonResource.getCurrentFolderPath(), mServer!=null? mServer.getUniqueID():null, 2);
                intent.putExtra("fromQfile", true);
                // Static VideoPlayer state is set before the activity starts, so the player can
                // read the file and session when it opens.
                VideoPlayer.setIsFromQfile(true);
                VideoPlayer.setVideoFile(currentNowPlayingList.get(currentPlayNowPlayingListIdx),mSession);

                intent.setClass(mActivity, VideoPlayer.class);
                intent.putExtra("server", SelServer);
                intent.putExtra("session", mSession);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("dmcviewmode", true);

                mActivity.startActivity(intent);
            }
        }
    };

    /**
     * Maps a device to its dialog icon by type, ignoring case. An ALSA device with a subtype gets
     * it appended, e.g. "alsa" plus "USB" gives "alsa_USB", which matches ALSA_USB. A null device
     * or type, an ALSA device with an empty subtype and any unmatched type get the unknown icon.
     */
    private static int getIconId(QCL_RenderDeviceInfo deviceInfo) {
        String deviceSubtype = "";
        String deviceType = null;
        if(deviceInfo != null){
            deviceType = deviceInfo.getDeviceType();
            deviceSubtype = deviceInfo.getDeviceSubtype();
        }
        if(deviceType != null){
            // ALSA outputs are told apart by their subtype
            if(deviceType.equalsIgnoreCase("ALSA") && !deviceSubtype.isEmpty()){
                deviceType = deviceType + "_" + deviceSubtype;
            }
            if(deviceType.equalsIgnoreCase("DLNA")){
                return R.drawable.qbu_ic_multizone_dlna_off;
            }
            if(deviceType.equalsIgnoreCase("Airplay")){
                return R.drawable.qbu_ic_multizone_airplay_off;
            }
            if(deviceType.equalsIgnoreCase("Chromecast")){
                return R.drawable.qbu_ic_multizone_chromecast_off;
            }
            if(deviceType.equalsIgnoreCase("ALSA_HDMI")){
                return R.drawable.qbu_ic_multizone_hdmi_audio_off;
            }
            if(deviceType.equalsIgnoreCase("ALSA_USB")){
                return R.drawable.qbu_ic_multizone_usb_audio_off;
            }
            if(deviceType.equalsIgnoreCase("ALSA_ANALOG")){
                return R.drawable.qbu_ic_multizone_earphone_audio_off;
            }
            if(deviceType.equalsIgnoreCase("HDPLAYER")){
                return R.drawable.qbu_ic_multizone_hdplayer_off;
            }
        }
        return R.drawable.qbu_ic_multizone_unknown_off;
    }
}
