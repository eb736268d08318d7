package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.thumbnail.ThumbnailUploader;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.LinkedList;
import org.talraren.filemanager.util.MimeTypes;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private QCL_Session session = null;
    private ChromeCastManager mCastManager=null;
    public int showStart = 0, showCount = 500;
    private FileItem currentFile;
    private int mDoFilterList = 0;
    private Handler mCastProgressHandler = null;
    private boolean stopLoadingThumb = false;
    protected boolean mConnectCastManually = false;
    private boolean mCancelClickItemCastProcess = false;
    private String mSelectItemType = null;

    private String mParentPath = null;
    private boolean mKeepCurrnetPos = false;
    private String mTempCurrentRealLocalPath = null;
    private LinkedList<String> mTempCurrentFolderPath = null;

    private boolean mIsHidden = false;
    private EjectBroadcast ejectBroadcast;
    private boolean FilterList = false;
    private MimeTypes mMimeTypes;
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent;

    AdapterView.OnItemClickListener singleEvent;

    @SuppressWarnings("deprecation")
    private void streamAudioWithOtherApps() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

        // String.replace swaps every func=download in the path for func=get_viewer. The result is
        // stored as the file's http path before it is parsed.
        String streamUrl = currentFile.getPath().replace("func=download", "func=get_viewer");
        currentFile.setHttpPath(streamUrl);
        Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), getActivity(), intent);

        ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);

        intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
        // ActivityNotFoundException means no installed app handles this MIME type, and the user
        // gets a toast. Any other failure is only logged.
        try {
            mActivity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * The multizone flag is true only when multizone is both supported and enabled.
     */
    @Override
    public void onFileInfoClick(boolean isChecked, int position, FileItem fileItem, Drawable drawable, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo)mActivity).notifyFileInfoClick(isChecked, position, fileItem, drawable, server, session, CommonResource.isCanShowMultizone() && CommonResource.showMultizone);
    }

    public void onEvent(QCL_MessageEvent event){
        // Messages with no payload are ignored, and codes other than 6 do nothing.
        if (event.message != null){
            switch (event.message.what) {
                case 6:
                    resetToSinglePickMode();
                    break;
            }
        }
    }

    /**
     * Thumbnails are fetched here only for TOGO box sessions. The stop flag is cleared before
     * restarting the chain.
     */
    private void startLoadingThumbnail() {
        if(session != null && session.isToGoBox()) {
            stopLoadingThumb = false;
            getThumb();
        }
    }

    /**
     * Only sets the flag. A load already in progress still finishes, but its callback's getThumb
     * returns at once.
     */
    private void stopLoadingThumbnail() {
        if(session != null && session.isToGoBox()) {
            stopLoadingThumb = true;
        }
    }

    /**
     * Loads at most one thumbnail per call. The loop breaks after starting a single load, and
     * every callback calls getThumb again, so thumbnails download one after another. The chain
     * ends when no photo is left without a thumbnail or failure flag, or when stopLoadingThumb is
     * set.
     */
    private void getThumb(){

        if(stopLoadingThumb) return;
        for (final FileItem fileItem : mFileList) {
            if(fileItem.getType() == CommonResource.PHOTO_TYPE &&
                    SystemConfig.DISPLAY_PHOTO_THUMB == 1 &&
                    fileItem.getThumbnail() == null &&
                    !fileItem.getDownloadThumbnailFail()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileItem)) // resource or drawable
                        .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                        .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                        .cacheInMemory(false)
                        .cacheOnDisc(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // Load image, decode it to Bitmap and return Bitmap to callback
                CommonResource.getImageLoaderInstance(getActivity().getApplicationContext())
                        .loadImage(MultiSelectAdapter.generateUrl(session, fileItem), new ImageSize(80, 80), options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                thumbRetry();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                thumbRetry();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null && loadedImage.getWidth() != 0 && loadedImage.getHeight() != 0) {
                                    int width = loadedImage.getWidth();
                                    int height = loadedImage.getHeight();
                                    float scale;
                                    // Scales the longest side down to 80 px and keeps the aspect
                                    // ratio. For example, 400x200 gives a scale of 80/400 = 0.2
                                    // and a result of 80x40. Only images that were scaled down are
                                    // passed to ThumbnailUploader; images already within 80 px are
                                    // kept as they are.
                                    if (width > 80 || height > 80) {
                                        if (width > height)
                                            scale = 80.0f / (float) (width);
                                        else
                                            scale = 80.0f / (float) (height);
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scale, scale);
                                        loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, false);
                                        if(loadedImage != null){
                                            fileItem.setThumbnail(loadedImage);
                                            fileItem.setDownloadThumbnailFail(false);
                                            ThumbnailUploader thumbnailUploader = new ThumbnailUploader();
                                            thumbnailUploader.startUploadThumb(fileItem,session);
                                        }
                                        else {
                                            fileItem.setThumbnail(null);
                                            fileItem.setDownloadThumbnailFail(true);
                                        }
                                    } else {
                                        fileItem.setThumbnail(loadedImage);
                                        fileItem.setDownloadThumbnailFail(false);
                                    }

                                } else {
                                    // A null or zero-sized bitmap counts as a final failure
                                    // without retries. The chain then continues straight from this
                                    // callback instead of going through the UI thread.
                                    fileItem.setThumbnail(null);
                                    fileItem.setDownloadThumbnailFail(true);
                                    getThumb();
                                    return;
                                }

                                // The next load is posted to the UI thread. When the fragment has
                                // no activity, nothing is posted and the chain stops here.
                                if(getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                mFileList.indexOf(fileItem);
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            getThumb();
                                        }
                                    });
                                }
                            }

                            private void thumbRetry() {
                                // The same item is tried again until its retry count reaches 2.
                                // Then it is marked failed, so the next getThumb skips it and
                                // moves on instead of looping forever.
                                if(fileItem.getThumbRetryCount() == 2){
                                    fileItem.setThumbnail(null);
                                    fileItem.setDownloadThumbnailFail(true);
                                }
                                else
                                    fileItem.addThumbRetryCount();
                                getThumb();
                            }

                        });

                break;
            }
        }
    }

    private void registerEjectBroadcastEvent() {
        // Registration runs off the UI thread and also assigns the session field there. TOGO box
        // sessions without admin rights skip it, and unregisterEjectBroadcastEvent uses the same
        // test so the two calls stay paired. Failures, such as a null activity, are only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    session = getSession();

                    if(session != null && session.isToGoBox() && !session.isAdmin()) {
                        return;
                    }
                    IntentFilter intFilter = new IntentFilter();
                    intFilter.addAction("eject_storage");
                    getActivity().registerReceiver(ejectBroadcast, intFilter);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }).start();
    }

    private void unregisterEjectBroadcastEvent() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    session = getSession();

                    if(session != null && session.isToGoBox() && !session.isAdmin()) {
                        return;
                    }
                    getActivity().unregisterReceiver(ejectBroadcast);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }).start();
    }

    public class BaseChromecastListener extends MediaCastListenerImpl{
        @Override
        public void onRemoteMediaInvoke() {
            // Opens the selected item only if the user connected the cast device, the wait dialog
            // was not cancelled, and a file is still selected. Otherwise the cancel flag is reset
            // so the next selection is not blocked. mSelectItemType must have been set by
            // showWaitCastProcessDlg, since equals is called on it.
            if (mConnectCastManually && !mCancelClickItemCastProcess && currentFile!=null) {
                if(mCastProgressHandler != null) {
                    mCastProgressHandler.sendEmptyMessage(2);
                }

                if (mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                    gotoPhotoPlayer();
                }
                else if (mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                    CommonResource.startOnlineVideoStreamingProcess(
                            mActivity,
                            session,
                            currentFile);
                }
                else if (mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                    gotoAudioPlayer();
                }
            }
            else {
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {
            // Connect and disconnect mirror each other. Both clear currentFile so a stale
            // selection is not played on the new output, and both switch all three player managers
            // to the same output mode.
            mConnectCastManually = true;
            if (mMultiZoneManager!=null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            if (mAudioPlayerManager.getCurrentPlaybackFileType() == 3) {
                mAudioPlayerManager.reset();
                mAudioPlayerManager.clearNowPlayingList();
                mAudioPlayerManager.hideNotificationBar();
            }
            CommonResource.setChromecastConnect(true);
            updateActionbarIcon();
            currentFile = null;
            mPhotoPlayerManager.setOutputMode(4);
            mVideoPlayerManager.setOutputMode(4);
            mAudioPlayerManager.setOutputMode(4);
        }

        @Override
        public void onDeviceDisconnected() {
            mConnectCastManually = false;
            if (mMultiZoneManager!=null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            CommonResource.setChromecastConnect(false);
            updateActionbarIcon();
            currentFile = null;
            mPhotoPlayerManager.setOutputMode(0);
            mVideoPlayerManager.setOutputMode(0);
            mAudioPlayerManager.setOutputMode(0);
        }
    }

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key on the wait dialog cancels the pending cast action. Returning false leaves
            // the key unconsumed, so the dialog's own key handling still runs.
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    };

    private void gotoPhotoPlayer(){
        if (currentFile == null)
            return;

        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        // The server id comes from the activity's server, falls back to the session's server, and
        // stays empty if neither exists.
        String currentServerId = "";
        if (server != null) {
            currentServerId = server.getUniqueID();
        } else {
            if (session!=null) {
                if (session.getServer()!=null) {
                    currentServerId = session.getServer().getUniqueID();
                }
            }
        }

        // The player is given only the photo entries of the current list, with currentFile as the
        // starting item.
        ArrayList<FileItem> list = ListController.getPhotoList(mFileList);
        PhotoPlayer.setPhotoList(list, currentFile);
        if (mPhotoPlayerManager!=null) {
            mPhotoPlayerManager.playbackSongList(
                    list,
                    currentFile,
                    mCastManager.isApplicationConnected(),
                    currentServerId,
                    1);
        }
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.putExtra("session", session);
        intent.setClass(mActivity, PhotoPlayer.class);
        mActivity.startActivityForResult(intent, 113);
    }

    private void gotoAudioPlayer(){
        if (currentFile == null)
            return;

        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        String currentServerId = "";
        if (server != null) {
            currentServerId = server.getUniqueID();
        } else {
            if (session!=null) {
                if (session.getServer()!=null) {
                    currentServerId = session.getServer().getUniqueID();
                }
            }
        }

        // If the same audio is already loaded and the player status is not 3, the existing player
        // is brought to the front and the playlist is left alone.
        if (mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile) && mAudioPlayerManager.getPlayerStatus() != 3) {
            Intent intent = new Intent(mActivity, AudioPlayer.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("issameaudio", true);
            startActivity(intent);
        } else {
            ArrayList<FileItem> list = ListController.getAudioList(mFileList);
            AudioPlayer.setAudioList(list, currentFile);
            if (mAudioPlayerManager!=null) {
                mAudioPlayerManager.playbackSongList(
                        list,
                        currentFile,
                        mCastManager.isApplicationConnected(),
                        currentServerId,
                        3);
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, AudioPlayer.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.putExtra("issameaudio", false);
            startActivity(intent);
        }
    }

    private void showWaitCastProcessDlg(String selectItemType) {
        // The item type is recorded and the cancel flag reset before the dialog is shown, so an
        // earlier cancel cannot suppress this request.
        mSelectItemType = selectItemType;
        mCancelClickItemCastProcess = false;
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(1);
    }

    public boolean checkNetwork() {
        QCL_Server server = null;
        if (mActivity != null) {
            server = ((NasFileListActivity) mActivity).getServer();
        }
        // When the server needs no network check, this returns true without testing connectivity.
        // The server is null if there is no activity.
        boolean needCheckNetwork = QBW_NetworkUtil.needCheckNetwork(server);
        if (needCheckNetwork) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void listViewForMultiParameterSetting() {
    }

    private void listViewForSingleParameterSetting() {
    }

    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are routed by choice mode. In multi-select mode the checked-state listener is
        // called with a null parent.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select mode long clicks return false, so the event is not consumed.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        } else {
            return false;
        }
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid column count is recomputed for the new orientation.
        if (mFileListGridView != null) {
            mFileListGridView.setColumnCount(getFolderViewColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    public void setCurrentRealPathToCom() {

            // A null or empty path is not published, and the previously published path stays in
            // effect.
            if (mTempCurrentRealLocalPath != null && !mTempCurrentRealLocalPath.isEmpty())
                CommonResource.setCurrentRealLoaclPath(mTempCurrentRealLocalPath);

    }

    public void setCurrentFolderPathToCom(LinkedList<String> folderPath) {
        if (folderPath != null) {
            // Keeps a copy so later changes to the caller's list do not change the stored path.
            // With null, the last copy is published again.
            mTempCurrentFolderPath = new LinkedList<String>();
            for (int i = 0; i < folderPath.size(); i++)
                mTempCurrentFolderPath.add(folderPath.get(i));
        }

        if (mTempCurrentFolderPath != null)
            CommonResource.setCurrentFolderPath(mTempCurrentFolderPath);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsHidden = hidden;
        // On becoming visible, the top fragment publishes its own paths to CommonResource again
        // and re-reads the list/grid preference. The title is reset only at the root (no parent
        // path) and when not filtering. Filter modes 1 and 2 show the favourites title.
        if (!hidden) {
            try {
                NasFileListActivity activity = (NasFileListActivity)mActivity;

                if (!activity.isCurrnetTopFragment(this)) {
                    return;
                }
                setCurrentRealPathToCom();
                setCurrentFolderPathToCom(null);

                SharedPreferences sp = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                mListViewType = sp.getBoolean("is list view", true);
                displayFilesByViewType();

                // The mActivity null check here comes after mActivity has already been
                // dereferenced above. Any exception in this block is only logged.
                if ((mParentPath == null || mParentPath.isEmpty()) && (!FilterList && mActivity != null)) {
                    if (mDoFilterList == 1 || mDoFilterList ==2) {
                        ((IDrawerSetInfo)mActivity).setTitle(getString(R.string.qcl_my_favorite));
                    }
                    else {
                        ((IDrawerSetInfo)mActivity).setTitle(getString(com.zendavel.qfile.R.string.appName));
                    }

                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    private int getCurrentFileDisplayCount() {
        int retvalue = 0;
        // This also changes showCount. When the position is kept, the count grows to showStart +
        // 500; for example, showStart 1000 gives 1500.
        if (mKeepCurrnetPos)
            showCount = showStart + 500;
        retvalue= showCount;
        return retvalue;
    }

    public String getTempCurrentFolderPath() {
        String result = "";
        // Returns an empty string for a missing or empty path. The segments are joined with no
        // separator, so any separators must already be inside them.
        if (mTempCurrentFolderPath == null || mTempCurrentFolderPath.size() == 0)
            return result;
        for (String item : mTempCurrentFolderPath)
            result+=item;
        return result;
    }

    public void requestDefaultFocus() {
    }
}
