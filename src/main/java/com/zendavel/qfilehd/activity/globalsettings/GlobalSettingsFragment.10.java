package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.AlbumDisplayInfo;
import com.zendavel.qfilehd.common.component.ServerExtraInfo;
import com.zendavel.qfilehd.common.uicomponent.SelectAlbumTwoLineAdapter;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GlobalSettingsFragment extends QBU_BaseFragment {

    private Activity            mActivity                   = null;
    private QCL_Server          mServer                     = null;
    private View                mRootView                   = null;
    private String              mVideoResolutionString      = "";
    private String              mVideoPlayerString          = "";

    private ArrayList<QCL_DeviceAlbumItem> mNASAlbumsList    = new ArrayList<>();
    private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<>();
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<>();

    private int mCheckAlbumSelectCount = 0;
    private Button mCheckAlbumPosButton = null;
    private boolean mIsSelectAllAlbum = false;

    /**
     * Static, so the field holds the most recently shown dialog across instances. Both button
     * handlers dismiss whatever dialog it holds.
     */
    private static AlertDialog autoUploadCustomAlertDialog  = null;
    ArrayList<AlbumDisplayInfo> mAlbumsListSort = new ArrayList<AlbumDisplayInfo>();

    SharedPreferences preferences;

    /**
     * Builds and shows a multi-select album dialog. deviceType 0 reads the NAS album list; any
     * other value reads the QGenie list. On Confirm, the choices are copied back and the matching
     * server-choosing screen opens. Any exception while building the dialog is logged and no
     * dialog appears.
     */
    private void showAutoUploadCustomAlbumDlg(final int deviceType){
        try {
            getAlbumListFromDevice(deviceType);

            mAlbumsListSort = new ArrayList<AlbumDisplayInfo> ();
            final int albumSize;
            if(deviceType == 0){ //From NAS
                albumSize  =  mNASAlbumsList.size();
            }else{
                albumSize  =  mQgenieAlbumsList.size();
            }
            for(int j=0; j<albumSize; j++){
                QCL_DeviceAlbumItem subAlbum;
                if(deviceType == 0) {
                    subAlbum = mNASAlbumsList.get(j);
                }else {
                    subAlbum = mQgenieAlbumsList.get(j);
                }

                if(subAlbum == null)
                    continue;
                // j is the item's index in the unsorted source list. It is stored as the original
                // index so the confirm handler can copy each choice back after sorting has changed
                // the order.
                AlbumDisplayInfo mAlbumDisplayInfo = new AlbumDisplayInfo(subAlbum.getBucketId(),
                        subAlbum.getAlbumName(),
                        CommonResource.getDeviceAlbumPath(subAlbum.getThumbnailPath()),
                        j,
                        subAlbum.getThumbnailPath());
                mAlbumsListSort.add(mAlbumDisplayInfo);
            }

            //Sort Camera & Screenshots first
            Collections.sort(mAlbumsListSort, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    AlbumDisplayInfo p1 = (AlbumDisplayInfo) o1;
                    AlbumDisplayInfo p2 = (AlbumDisplayInfo) o2;
                    String album1 = p1.getAlbumName();
                    String album2 = p2.getAlbumName();
                    if (album1.equals("Camera") || album2.equals("Camera")) {
                        if (album1.equals("Camera")) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }else if(album1.equals("Screenshots") || album2.equals("Screenshots")){
                        if (album1.equals("Screenshots")) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    return QCL_HelperUtil.compareString(album1, album2);
                }
            });

            // Select-all state and the selection count restart at zero each time the dialog opens.
            this.mIsSelectAllAlbum = false;
            mCheckAlbumSelectCount = 0;

            // Rows are built in sorted order, so row position i in data refers to the same album
            // as mAlbumsListSort.get(i). The adapter and the click listener depend on this.
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            for(int i = 0; i < mAlbumsListSort.size(); i++)
            {
                String folderName = mAlbumsListSort.get(i).getAlbumName();
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("item_master_info", folderName);
                String path = mAlbumsListSort.get(i).getAlbumPath();
                HashMap<String, String> item2 = new HashMap<String, String>();
                item2.put("item_slave_info", path);
                data.add(item2);
            }

            View mainView = View.inflate(mActivity, R.layout.widget_multi_item_listview, null);
            ListView mItemLsitView = (ListView) mainView.findViewById(com.zendavel.media.R.id.listView_Items);


            //For action for PositiveButtonEvent
            mCheckAlbumPosButton = (Button) mainView.findViewById(R.id.button_confirm);
            mCheckAlbumPosButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean hasCheckedAlbum = false;
                    for (int i = 0; i < albumSize; i++) {
                        if (mAlbumsListSort.get(i).isSelect()) {
                            hasCheckedAlbum = true;
                            break;
                        }
                    }
                    // With nothing ticked, the dialog stays open and nothing is launched.
                    if (!hasCheckedAlbum)
                        return;

                    // Selections live on the sorted display items. They are written back to the
                    // NAS or QGenie source list by original index. The screen switch below starts
                    // without waiting for this thread.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                if (deviceType == 0) {
                                    for (int j = 0; j < albumSize; j++) {
                                        AlbumDisplayInfo displayInfo = mAlbumsListSort.get(j);
                                        if(mNASAlbumsList != null && mNASAlbumsList.size()>0) {
                                            // Original indexes past the end of the source list are
                                            // skipped, so a list that has shrunk cannot throw
                                            // here.
                                            if(displayInfo.getAlbumOrgIdx() < mNASAlbumsList.size()) {
                                                mNASAlbumsList.get(displayInfo.getAlbumOrgIdx()).setSelect(displayInfo.isSelect());
                                            }
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < albumSize; j++) {
                                        AlbumDisplayInfo displayInfo = mAlbumsListSort.get(j);
                                        if(mQgenieAlbumsList != null && mQgenieAlbumsList.size()>0) {
                                            if(displayInfo.getAlbumOrgIdx() < mQgenieAlbumsList.size()) {
                                                mQgenieAlbumsList.get(displayInfo.getAlbumOrgIdx()).setSelect(displayInfo.isSelect());
                                            }
                                        }
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                    autoUploadCustomAlertDialog.dismiss();
                    if (deviceType == 0) {
                        gotoChoosePhotoAutoUploadServer();
                    }else{
                        gotoChoosePhotoAutoUploadQGenie();
                    }
                }
            });
            // Confirm starts disabled. The adapter click listener below enables it once at least
            // one album is ticked.
            mCheckAlbumPosButton.setEnabled(false);

            //For action for NegativeButtonEvent
            Button hCheckAlbumNegButton = (Button) mainView.findViewById(com.zendavel.media.R.id.button_Cancel);
            hCheckAlbumNegButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view){
                   autoUploadCustomAlertDialog.dismiss();
                }
            });


            SelectAlbumTwoLineAdapter aAdapter = new SelectAlbumTwoLineAdapter(
                    mActivity,
                    data,
                    mAlbumsListSort,
                    R.layout.album_base_list_item,
                    new String[]{"item_master_info", "item_slave_info"},
                    new int[]{com.zendavel.media.R.id.textView_MasterDescriptor, com.zendavel.media.R.id.textView_SlaveDescriptor});

            // After every tap the listener rescans all albums and enables Confirm only when at
            // least one is selected. A view with no holder tag is treated as position 0.
            aAdapter.setClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int position = 0;
                        QBU_UtilViewHolder tag = (QBU_UtilViewHolder)v.getTag();
                        if(tag!=null){
                            position = tag.position;
                        }

                        if(position < mAlbumsListSort.size()){
                            boolean isAllNotSelect = true;
                            for(int k=0; k<albumSize; k++){
                                if(mAlbumsListSort.get(k).isSelect()){
                                    isAllNotSelect = false;
                                    break;
                                }
                            }
                            if(mCheckAlbumPosButton!=null){
                                mCheckAlbumPosButton.setEnabled(!isAllNotSelect);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            mItemLsitView.setAdapter(aAdapter);
            mItemLsitView.setItemsCanFocus(true);
            // Multiple-choice mode lets several albums be ticked at once. Tracking of what is
            // selected stays on the AlbumDisplayInfo items.
            mItemLsitView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mItemLsitView.setFocusable(true);
            mItemLsitView.requestFocus();

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String title = mActivity.getString(com.zendavel.media.R.string.custom_folder);
            // A missing or empty title string leaves the dialog without a title.
            if(title != null && !title.equals("")){
                builder.setTitle(title);
            }
            // The dialog is not cancelable, so only the Confirm and Cancel buttons close it.
            builder.setCancelable(false);

            autoUploadCustomAlertDialog = builder.setView(mainView).create();
            autoUploadCustomAlertDialog.show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * The chooser opens only when at least one server is stored. Otherwise this returns without
     * any feedback.
     */
    private void gotoChoosePhotoAutoUploadQGenie()
    {
        Intent intent = new Intent();
        QBW_ServerController hServerController = ServerRuntimeDataManager.getServerController();
        if (hServerController != null) {
            ArrayList<QCL_Server> serverList = hServerController.getServerList();
            if (serverList != null && serverList.size() > 0)
            {
                intent.putExtra("chooseFrom","QGenie");
                intent.putExtra("autoLogin", true);
                // CLEAR_TOP brings back an existing chooser instance instead of stacking a new
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("server", mServer);
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Same launch as the QGenie variant, tagged "MonitorFolder". It also requires at least one
     * stored server.
     */
    private void gotoChooseMonitorFolderAutoUploadServer()
    {
        Intent intent = new Intent();
        QBW_ServerController hServerController = ServerRuntimeDataManager.getServerController();
        if (hServerController != null) {
            ArrayList<QCL_Server> serverList = hServerController.getServerList();
            if (serverList != null && serverList.size() > 0)
            {
                intent.putExtra("chooseFrom","MonitorFolder");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("autoLogin", true);
                intent.putExtra("server", mServer);
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }

    private void changeFolderPath()
    {
        String defaultPath = SystemConfig.getDefaultDownloadPath(mActivity);
        String currentPath = SystemConfig.getDownloadPath(mActivity);
        ChooseSDCardSubFolderDialog.showWithStoragePermission(mActivity, currentPath, defaultPath, new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder(List<String> folder) {
                // Only the first chosen folder is used as the download path.
                if (folder == null || folder.size() == 0) return;
                String path = folder.get(0);

                // The stored path always ends in '/', e.g. "/sdcard/Download" becomes
                // "/sdcard/Download/".
                if(path.charAt(path.length() - 1) != '/') {
                    path = path + "/";
                }

                // commit() writes synchronously, so the new path is stored before the layout
                // refresh and size check below run.
                preferences.edit().putString("download_folder_path", path).commit();
                updateDownloadFolderPathLayout();
                checkDownloadFolderSelectedSize(preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue()));
            }
        });

    }

    private void changeMonitorFolderPath()
    {
        ChooseSDCardSubFolderDialog.showWithStoragePermission(mActivity, "/", new ChooseSDCardSubFolderDialog.OnChooseFolderDialogListener() {
            @Override
            public void onChooseFolder(List<String> folder) {
                if (folder == null || folder.size() == 0) return;
                // Each selection replaces the previous monitor folders entirely. Every chosen
                // folder becomes one item holding its full path and file name.
                mMonitorFolderList.clear();
                for(int i = 0; i < folder.size(); i++) {
                    QCL_DeviceAlbumItem subAlbum;
                    subAlbum = new QCL_DeviceAlbumItem();
                    subAlbum.setFullPath(folder.get(i));
                    subAlbum.setAlbumName(CommonResource.getFileName(folder.get(i)));
                    mMonitorFolderList.add(subAlbum);
                }
                gotoChooseMonitorFolderAutoUploadServer();
            }
        });
    }

    /**
     * With isSet, the rule flips 0 to 1 and any other value to 0, then is saved. Without isSet,
     * only the label and SystemConfig.VIEW_PHOTO_RULE are refreshed from the stored value.
     */
    private void changeBrowsingPhotoSize(boolean isSet){

        // 0 = thumbnail, 1 = original
        int value = preferences.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());
        if(isSet){
            value = (value == 0)? 1: 0;
            preferences.edit().putInt("view_photo_rule", value).commit();
        }
        TextView tv = (TextView) mRootView.findViewById(R.id.browsing_photo_size_text);
        if(tv != null) {
            tv.setText((value == 0)?R.string.thumbnail: R.string.original);
        }
        // Kept in step with the preference so other screens see the new rule without rereading it.
        SystemConfig.VIEW_PHOTO_RULE = value;
    }

    private void chooseBrowsingPhotoSize()
    {
        final String []photoSize = {getString(R.string.thumbnail), getString(R.string.original)};
        final int prevSelected = preferences.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.browsing_photo_size);
        // The option order matches the stored codes (0 thumbnail, 1 original), so prevSelected can
        // serve as the checked index. Tapping the current option leaves the dialog open. With only
        // two options, any other tap is a change, so toggling gives the same result as storing
        // which.
        builder.setSingleChoiceItems(photoSize, prevSelected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(prevSelected != which) {
                    changeBrowsingPhotoSize(true);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Index layout: 0 to 4 are plain 240p to 1080p, and 5 to 9 are the same resolutions with
     * on-the-fly transcoding. 10 is original and 11 is always ask. Out-of-range values and a null
     * view leave the text unchanged.
     */
    private void setVideoResolutionByString(TextView txtView, int tempSelection){
        String[] mVideoQuality = {
                getString(R.string.rule_video_quality_240p),
                getString(com.zendavel.media.R.string.str_rule_video_quality_360p),
                getString(R.string.rule_video_quality_480p),
                getString(com.zendavel.media.R.string.str_rule_video_quality_720p),
                getString(R.string.rule_video_quality_1080p),
                getString(R.string.rule_video_quality_240p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(com.zendavel.media.R.string.str_rule_video_quality_360p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(R.string.rule_video_quality_480p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(com.zendavel.media.R.string.str_rule_video_quality_720p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(R.string.rule_video_quality_1080p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
                getString(com.zendavel.media.R.string.str_rule_video_quality_original),
                getString(com.zendavel.media.R.string.always_ask_me)
        };
        if(tempSelection >= 0 && tempSelection < mVideoQuality.length){
            if(txtView != null)
                txtView.setText(mVideoQuality[tempSelection]);
        }
    }

    private void initVideoPlaybackResolution()
    {
        boolean isUseTranscoding = false;
        // A stored value of 1 means a remembered resolution. Anything else shows "always ask".
        boolean isRememberPlaybackResolution = preferences.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue()) == 1;

        if(isRememberPlaybackResolution) {
            int playbackResolution = preferences.getInt("video_playback_resolution", 0);
            // Bit 0x1000 marks on-the-fly transcoding; the lower bits hold the resolution
            isUseTranscoding = (playbackResolution & 0x1000) > 0;
            // Clearing bit 0x1000 leaves only the resolution code. For example, 0x1003 and 3 both
            // become 3, which shows "480P".
            switch((playbackResolution | 0x1000) - 0x1000) {
                case 1:
                    mVideoResolutionString = "240P";
                    break;
                case 2:
                    mVideoResolutionString = "360P";
                    break;
                case 3:
                    mVideoResolutionString = "480P";
                    break;
                case 4:
                    mVideoResolutionString = "720P";
                    break;
                case 5:
                    mVideoResolutionString = "1080P";
                    break;
                // Code 0 and any code outside 1 to 5 show as "original".
                default:
                    mVideoResolutionString = getResources().getString(com.zendavel.media.R.string.str_rule_video_quality_original);
                    break;
            }

            // The transcoding suffix is only added to a concrete resolution, never to "original".
            if(!mVideoResolutionString.equals(getResources().getString(com.zendavel.media.R.string.str_rule_video_quality_original)) && isUseTranscoding){
                mVideoResolutionString = mVideoResolutionString + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            }

            TextView videoResolutionTextView = (TextView) mRootView.findViewById(R.id.video_resolution_text);
            if(videoResolutionTextView != null) {
                videoResolutionTextView.setText(mVideoResolutionString);
            }
        } else {
            TextView videoResolutionTextView = (TextView) mRootView.findViewById(R.id.video_resolution_text);
            if(videoResolutionTextView != null) {
                videoResolutionTextView.setText(getString(com.zendavel.media.R.string.always_ask_me));
            }
        }
    }

    private void setVideoPlayerByString(TextView txtView, int tempSelection){
        // The player label is picked by index from the resource array. Out-of-range values and a
        // null view leave the text unchanged.
        final String[] mVideoPlayer = getResources().getStringArray(R.array.video_player_lists);
        if(tempSelection >= 0 && tempSelection < mVideoPlayer.length){
            if(txtView != null)
                txtView.setText(mVideoPlayer[tempSelection]);
        }
    }

    private void initVideoPlaybackPlayer()
    {
        int videoPlaybackPlayer = preferences.getInt("video_playback_player", CommonResource.getVideoPlayerDefaultValue());

        TextView videoPlaybackPlayerTextView = (TextView) mRootView.findViewById(R.id.video_playback_player_text);

        // Player codes: 0 is this app, 1 the system player, 2 another player, and any other value
        // means always ask.
        if(videoPlaybackPlayer == 0) {
            mVideoPlayerString = getResources().getString(R.string.appName);
        } else if(videoPlaybackPlayer == 1) {
            mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.android_system_native_player);
        } else if(videoPlaybackPlayer == 2) {
            mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.other_video_player);
        } else {
            mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.always_ask_me);
        }

        if(videoPlaybackPlayerTextView != null) {
            videoPlaybackPlayerTextView.setText(mVideoPlayerString);
        }
    }

    /**
     * Codes: 0 overwrite, 1 skip, 2 rename, 999 always ask. Any other code also shows as
     * overwrite.
     */
    private String getDuplicateFileRuleString(int duplicate_mode){
        String dupFileRuleStr = getString(com.zendavel.media.R.string.rule_overwirte);
        switch(duplicate_mode){
            case 0:
                dupFileRuleStr = getString(com.zendavel.media.R.string.rule_overwirte);
                break;
            case 1:
                dupFileRuleStr = getString(com.zendavel.media.R.string.rule_skip);
                break;
            case 2:
                dupFileRuleStr = getString(com.zendavel.media.R.string.rename);
                break;
            case 999:
                dupFileRuleStr = getString(com.zendavel.media.R.string.always_ask_me);
                break;
        }
        return dupFileRuleStr;
    }

    /**
     * The type is matched ignoring case. def is returned unchanged when there is no server, no
     * stored extra info for the server, an empty or unknown type, or an exception.
     */
    private int getLastSelect(String type,int def){
        try {
            if(mServer!=null) {
                ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(getActivity());
                if (serverExtraInfoController != null) {
                    ServerExtraInfo serverExtraInfo = serverExtraInfoController.getServerExtraInfo(mServer.getUniqueID());
                    if (serverExtraInfo != null && type != null && !type.isEmpty()) {
                        if (type.equalsIgnoreCase("upload")) {
                            int overwriteSelection = serverExtraInfo.getUploadPolicy();
                            def = overwriteSelection;
                        } else if (type.equalsIgnoreCase("download")) {
                            int overwriteSelection = serverExtraInfo.getDownloadPolicy();
                            def = overwriteSelection;
                        }else if (type.equalsIgnoreCase("copymove")) {
                            int overwriteSelection = serverExtraInfo.getCopymovePolicy();
                            def = overwriteSelection;
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Policies are stored per server under its unique ID. Nothing is written when there is no
     * current server or the type is not upload, download or copymove.
     */
    private void setSelect(String type,int select){
        if(mServer!=null) {
            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(getActivity());
            if(serverExtraInfoController != null){
                if(type != null && !type.isEmpty()) {
                    if (type.equalsIgnoreCase("upload")) {
                        serverExtraInfoController.insertUploadPolicy(mServer.getUniqueID(), select);
                    } else if (type.equalsIgnoreCase("download")) {
                        serverExtraInfoController.insertDownloadPolicy(mServer.getUniqueID(), select);
                    }else if (type.equalsIgnoreCase("copymove")) {
                        serverExtraInfoController.insertCopymovePolicy(mServer.getUniqueID(), select);
                    }
                }
            }
        }
    }

    private int getLastUploadSelect(){
        // Default 1 maps to "skip" in getDuplicateFileRuleString.
        return getLastSelect("upload",1);
    }

    private void setUploadSelect(int select){
        setSelect("upload",select);
    }
}
