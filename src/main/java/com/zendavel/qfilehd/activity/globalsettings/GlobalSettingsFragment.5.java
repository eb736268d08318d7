package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

public class GlobalSettingsFragment extends QBU_BaseFragment
{
    SharedPreferences preferences, mPreferencesForQGenie;

    SwitchCompat checkBoxAutoLogin, checkBoxShowHiddenFiles, checkBoxShowRecycleBin, checkBoxWebDav, checkBoxWifiOnly;
    SwitchCompat checkBoxUseOriginalFilename, checkBoxUseOriginalFilenameQGenie;
    Button resetButton, changeButton;
    Button resetButtonQGenie, changeButtonQGenie, changeButtonOpenin, resetButtonOpenin;
    Button resetButtonMonitorFolder, changeButtonMonitorFolder;
    Button pauseresumeButton;
    Button pauseresumeButtonQGenie, pauseresumeButtonMonitorFolder;
    TextView photoautouploadserverTextView;
    TextView photoautouploadfolderTextView, shareFromOtherAppfolderTextView, shareFromOtherAppserverTextView;
    TextView photoautouploadselectalbumTextView;
    SwitchCompat checkBoxDisplayPhotoThumbOnListing,checkBoxTextMarquee,checkBoxThumbnailUpload,checkBoxViewer360Enable,checkBoxShowTransferStatusNotification,checkBoxEnableDebugMessage;
    SwitchCompat mCheckBoxPinTheLeftPanel;
    LinearLayout mLinearLayoutViewer360Enable;
    View setupnowFrameLayout, setupnowFrameLayoutQGenie,setupnowFrameLayoutOpenin;
    View setupnowFrameLayoutMonitorFolder;
    View mAutoUploadPhotosAllContainer, mShareFromOtherAppContainer;
    TextView photoautouploadserverTextViewQGenie, photoautouploadfolderTextViewQGenie, photoautouploadselectalbumTextViewQGenie;
    View mShareFromOtherAppInfoContainer;
    View mAutoUploadPhotosInfoContainerQGenie, mAutoUploadPhotosInfoContainer;
    
    TextView autouploadserverTextViewMonitorFolder, autouploadfolderTextViewMonitorFolder, autouploadRuleTextViewMonitorFolder, autouploadselectalbumTextViewMonitorFolder, autouploadselectalbumTextViewMonitorFolderTitle;
    View mAutoUploadInfoContainerMonitorFolder, mAutoUploadMonitorFolderInfoContainer;
    View mAutoUploadFromMonitorFolder;

    View mAutoUploadPhotosFromPhotoGalleryContainer;

    TextView cache_size;
    TextView local_folder_size_text;
    LinearLayout manageQIDUI = null;
    private boolean mInitFinish = false;

    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    private DownloadService mService = null;
    private ArrayList<QCL_DeviceAlbumItem> mNASAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();
    private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<QCL_DeviceAlbumItem>();

    private Intent mIntent = null;

    boolean doSetupAutoUpload = false;
    QCL_Server serverSetupAutoUoload = null;
    private VlinkController1_1 mVlinkController = null;
    private Handler mProgressHandler = null;
    private boolean supportRename = false;

    private void startInit(){
        try{
            preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            mPreferencesForQGenie = mActivity.getSharedPreferences("qgenie_initial_setting", Context.MODE_PRIVATE);
            cache_size = (TextView) mRootView.findViewById(R.id.cache_size);
            if( mVlinkController == null ){
                mVlinkController = new VlinkController1_1( mActivity );
            }
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity,"",false,null);
            checkBoxAutoLogin = (SwitchCompat)mRootView.findViewById(R.id.checkBoxAutoLogin);
            checkBoxShowHiddenFiles = (SwitchCompat)mRootView.findViewById(R.id.checkBoxShowHiddenFiles);
            checkBoxShowRecycleBin = (SwitchCompat)mRootView.findViewById(R.id.checkBoxShowRecycleBin);
            checkBoxDisplayPhotoThumbOnListing = (SwitchCompat)mRootView.findViewById(R.id.checkBox_DisplayPhotoThumbOnListing);
            checkBoxShowTransferStatusNotification = (SwitchCompat)mRootView.findViewById(R.id.checkBoxShowTransferStatusNotification);
            checkBoxWebDav = (SwitchCompat) mRootView.findViewById(R.id.checkBoxWebDav);
            checkBoxEnableDebugMessage = (SwitchCompat) mRootView.findViewById(R.id.checkBoxEnableDebugMessage);

            if(mServer != null && CommonResource.supportRename(mServer)){
                supportRename = true;
            }

            TextView title_text = (TextView) mRootView.findViewById(R.id.qfile_setting_title);
            if(title_text != null)
                title_text.setText(getString(R.string.appName) + " " + getString(R.string.qbu_settings));

            title_text = (TextView) mRootView.findViewById(R.id.for_copymove_title);
            if(title_text != null)
                title_text.setText((getString( com.zendavel.media.R.string.copy)) + "/" + (getString(com.zendavel.media.R.string.move)));

            title_text = (TextView) mRootView.findViewById(R.id.nas_setting_title);
            if(mServer!=null && title_text!=null && mServer.getHost() != null) {
                title_text.setText(String.format(getString(R.string.str_nas_setting_header), getString(R.string.qbu_settings), mServer.getName()));
            }
            LinearLayout nas_setting_group = (LinearLayout) mRootView.findViewById(R.id.nas_setting_group);
            if(mServer == null && nas_setting_group != null)
                nas_setting_group.setVisibility(View.GONE);

            setFileSortByString((TextView) mRootView.findViewById(R.id.file_sort_by_text), preferences.getInt("file_list_sorting_type", 0));
            setSortOrderString((TextView) mRootView.findViewById(R.id.sort_order_text), preferences.getInt("file_list_sorting_direction", 0));

            setUploadAfterEditString((TextView) mRootView.findViewById(R.id.upload_after_edit_text), preferences.getInt("upload_after_edit", 2));

            //pin the panel
            mCheckBoxPinTheLeftPanel = (SwitchCompat) mRootView.findViewById(R.id.checkBox_pinTheLeftPanel);
            mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);


            checkBoxWifiOnly = (SwitchCompat)mRootView.findViewById(R.id.checkBoxWifiOnly);
            checkBoxUseOriginalFilename = (SwitchCompat) mRootView.findViewById(R.id.checkBoxUseOriginalFilename);

            mAutoUploadPhotosFromPhotoGalleryContainer = mRootView.findViewById(R.id.auto_upload_photos_from_photo_gallery_container);
            mAutoUploadPhotosInfoContainer = mRootView.findViewById(R.id.auto_upload_photos_info_container);
            mAutoUploadPhotosAllContainer = mRootView.findViewById(R.id.auto_upload_container);
            mAutoUploadFromMonitorFolder = mRootView.findViewById(R.id.auto_upload_from_monitor_folder);

            mAutoUploadMonitorFolderInfoContainer = mRootView.findViewById(R.id.auto_upload_info_container_monitorfolder);

            photoautouploadserverTextView = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView);
            photoautouploadfolderTextView = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView);
            photoautouploadselectalbumTextView = (TextView) mRootView.findViewById(R.id.photoautouploadselectalbumTextView);

            mAutoUploadPhotosInfoContainerQGenie = mRootView.findViewById(R.id.auto_upload_photos_info_container_qgenie);
            photoautouploadfolderTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView_qgenie);
            photoautouploadserverTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView_qgenie);
            checkBoxUseOriginalFilenameQGenie = (SwitchCompat) mRootView.findViewById(R.id.checkBoxUseOriginalFilename_qgenie);
            photoautouploadselectalbumTextViewQGenie = (TextView) mRootView.findViewById(R.id.photoautouploadselectalbumTextView_qgenie);
            
            mAutoUploadInfoContainerMonitorFolder = mRootView.findViewById(R.id.auto_upload_info_container_monitorfolder);
            autouploadfolderTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadfolderTextView_monitorfolder);
            autouploadserverTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadserverTextView_monitorfolder);
            autouploadselectalbumTextViewMonitorFolderTitle = (TextView) mRootView.findViewById(R.id.autouploadselectalbumTextView_monitorfolder_title);
            autouploadselectalbumTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadselectalbumTextView_monitorfolder);
            autouploadRuleTextViewMonitorFolder = (TextView) mRootView.findViewById(R.id.autouploadruleTextView_monitorfolder);
            if(autouploadselectalbumTextViewMonitorFolder != null)
            	autouploadselectalbumTextViewMonitorFolder.setSelected(true);
            changeButton = (Button) mRootView.findViewById(R.id.changeButton);
            checkBoxTextMarquee = (SwitchCompat)mRootView.findViewById(R.id.checkBox_TextMarquee);
            checkBoxThumbnailUpload = (SwitchCompat)mRootView.findViewById(R.id.checkBox_ThumbnailUpload);
            checkBoxViewer360Enable = (SwitchCompat) mRootView.findViewById(R.id.checkBox_viewer360);
            mLinearLayoutViewer360Enable = (LinearLayout) mRootView.findViewById(R.id.viewer360_setting);
            /**share from other app*/
            mShareFromOtherAppContainer = mRootView.findViewById(R.id.share_from_other_app_container);
            mShareFromOtherAppInfoContainer = mRootView.findViewById(R.id.share_from_other_app_info_container);
            shareFromOtherAppserverTextView = (TextView) mRootView.findViewById(R.id.photoautouploadserverTextView_openin);
            shareFromOtherAppfolderTextView = (TextView) mRootView.findViewById(R.id.photoautouploadfolderTextView_openin);
            changeButtonOpenin = (Button) mRootView.findViewById(R.id.changeButton_openin);
            // button tags: 0 = NAS, 1 = Qgenie, 2 = open-in, 3 = monitor folder
            if (changeButtonOpenin != null) {
                changeButtonOpenin.setTag(Integer.valueOf(2));
                changeButtonOpenin.setOnClickListener(changePhotoAutoUploadEvent);
            }
            resetButtonOpenin = (Button) mRootView.findViewById(R.id.resetButton_openin);
            if (resetButtonOpenin != null) {
                resetButtonOpenin.setTag(Integer.valueOf(2));
                resetButtonOpenin.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            setupnowFrameLayoutOpenin = mRootView.findViewById(R.id.setupnowFrameLayout_openin);
            /* end share from other app */
            if (changeButton != null) {
                changeButton.setTag(Integer.valueOf(0));
                changeButton.setOnClickListener(changePhotoAutoUploadEvent);
            }
            changeButtonQGenie = (Button) mRootView.findViewById(R.id.changeButton_qgenie);
            if (changeButtonQGenie != null) {
                changeButtonQGenie.setTag(Integer.valueOf(1));
                changeButtonQGenie.setOnClickListener(changePhotoAutoUploadEvent);
            }
            changeButtonMonitorFolder = (Button) mRootView.findViewById(R.id.changeButton_monitorfolder);
            if (changeButtonMonitorFolder != null) {
                changeButtonMonitorFolder.setTag(Integer.valueOf(3));
                changeButtonMonitorFolder.setOnClickListener(changePhotoAutoUploadEvent);
            }
            resetButton = (Button) mRootView.findViewById(R.id.resetButton);
            if (resetButton != null) {
                resetButton.setTag(Integer.valueOf(0));
                resetButton.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            resetButtonQGenie = (Button) mRootView.findViewById(R.id.resetButton_qgenie);
            if (resetButtonQGenie != null) {
                resetButtonQGenie.setTag(Integer.valueOf(1));
                resetButtonQGenie.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            resetButtonMonitorFolder = (Button) mRootView.findViewById(R.id.resetButton_monitorfolder);
            if (resetButtonMonitorFolder != null) {
                resetButtonMonitorFolder.setTag(Integer.valueOf(3));
                resetButtonMonitorFolder.setOnClickListener(resetPhotoAutoUploadEvent);
            }
            pauseresumeButton = (Button) mRootView.findViewById(R.id.pauseresumeButton);
            if (pauseresumeButton != null) {
                pauseresumeButton.setTag(Integer.valueOf(0));
                pauseresumeButton.setOnClickListener(pauseresumePhotoAutoUploadEvent);
            }
            pauseresumeButtonQGenie = (Button) mRootView.findViewById(R.id.pauseresumeButton_qgenie);
            if (pauseresumeButtonQGenie != null) {
                pauseresumeButtonQGenie.setTag(Integer.valueOf(1));
                pauseresumeButtonQGenie.setOnClickListener(pauseresumePhotoAutoUploadEvent);
            }
            pauseresumeButtonMonitorFolder = (Button) mRootView.findViewById(R.id.pauseresumeButton_monitorfolder);
            if (pauseresumeButtonMonitorFolder != null) {
                pauseresumeButtonMonitorFolder.setTag(Integer.valueOf(3));
                pauseresumeButtonMonitorFolder.setOnClickListener(pauseresumePhotoAutoUploadEvent);
            }
            setupnowFrameLayout = mRootView.findViewById(R.id.setupnowFrameLayout);
            setupnowFrameLayoutQGenie = mRootView.findViewById(R.id.setupnowFrameLayout_qgenie);
            setupnowFrameLayoutMonitorFolder = mRootView.findViewById(R.id.setupnowFrameLayout_monitorfolder);

            manageQIDUI = (LinearLayout) mRootView.findViewById(R.id.manage_qid);
            local_folder_size_text = (TextView) mRootView.findViewById(R.id.Local_folder_size_text);
            Button setting = (Button) mRootView.findViewById(R.id.SettingButton);

            View back = mRootView.findViewById(R.id.backButton);
            back.setOnClickListener(backEvent);

            setting.setOnTouchListener(touchEvent);
            setting.setOnClickListener(doneEvent);
            initVideoPlaybackResolution();
            initVideoPlaybackPlayer();
            
            mNASAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(11);
            mQgenieAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(12);
            AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(mActivity, 51);
            mMonitorFolderList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);

            getQidIconThread();
            updateQidAccountUI();
            
            init();
            mService = CommonResource.getDownloadService();
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.log(e);
        }catch(Error e){
            DebugLog.log(e);
        }
        mInitFinish = true;
        SharedPreferences.Editor editor = preferences.edit();
        preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());

        int[] idItems = {
                com.zendavel.media.R.id.signin_qid,
                R.id.folder_size,
                R.id.folder_path,
                R.id.clear_cache,
                R.id.passcode_setting,
                R.id.region_setting,
                R.id.privacy_setting,
                R.id.auto_login,
                R.id.browsing_photo_size,
                R.id.TextMarquee_setting,
                R.id.Thumbnail_upload_setting,
                R.id.viewer360_setting,
                R.id.show_hidden_files,
                R.id.show_recycle_bin,
                R.id.photo_display_with_thumbnail_lists,
                R.id.file_sort_by,
                R.id.sort_order,
                R.id.upload_after_edit,
                R.id.linearLayout_Webdav,
                R.id.video_quality,
                R.id.linearLayout_VideoPlaybackResolution,
                R.id.linearLayout_ShowDebugMessage,
                R.id.for_uploads,
                R.id.for_downloads,
                R.id.for_uploads_nas,
                R.id.for_downloads_nas,
                R.id.for_copymove_nas,
                R.id.display_tansfer_notification_bar,
                R.id.wifi_only,
                R.id.playback_resolution,
                R.id.playback_player,
                R.id.setupnowbtn,
                R.id.setupnowbtn_qgenie,
                R.id.setupnowbtn_monitorfolder,
                R.id.setupnowFrameLayout_openin,
                R.id.auto_upload_photos_use_original_filename,
                R.id.auto_upload_photos_use_original_filename_qgenie,
                R.id.linearLayout_ResetAllWarningMessages,
                R.id.pinLeftPanel,
                R.id.autoupload_nas_area,
                R.id.autoupload_qgenie_area,
                com.zendavel.media.R.id.tv_DEVELOPER_SECTION,
        };
        for( int i=0; i<idItems.length; i++ ){
        	View v = mRootView.findViewById( idItems[i] );
        	if( v!= null ){
        		v.setOnClickListener(listItemClickEvent);
        	}
        }

        try {
            Intent intent = mIntent;
            String action = intent.getAction();
            doSetupAutoUpload = false;
            serverSetupAutoUoload = null;
            if( (action != null) && (action.compareTo("com.zendavel.common.intent.action.SETUP_AUTOUPLOAD") == 0) ){
                Bundle bundle = intent.getExtras();

                if( bundle != null ){

                    String serverName = bundle.getString("server_name");
                    String serverHost = bundle.getString("server_host");
                    String serverPort = bundle.getString("server_port");
                    String username = bundle.getString("username");
                    String password = bundle.getString("password");
                    String ssl_use = bundle.getString("use_ssl", "0");
                    String rememberpassword = bundle.getString("remember_password");
                    boolean use_auto_port = bundle.getBoolean("use_auto_port", true);
                    int lan_port = bundle.getInt("lan_port");
                    int lan_ssl_port = bundle.getInt("lan_ssl_port");
                    int internet_port = bundle.getInt("internet_port");
                    int internet_ssl_port = bundle.getInt("internet_ssl_port");
                    String user_input_lan_port = bundle.getString("user_input_lan_port");
                    String user_input_internet_port = bundle.getString("user_input_internet_port");
                    HashMap local_ips = (HashMap) bundle.getSerializable("lan_ip_list" );
                    String myqnapcloud = bundle.getString("myqnapcloud");
                    String ddns = bundle.getString("ddns");

                    String external_ip = bundle.getString("external_ip");
                    String mac0 = bundle.getString("mac0");

                    serverSetupAutoUoload = new QCL_Server( );
                    serverSetupAutoUoload.setName(serverName);
                    serverSetupAutoUoload.setHost(serverHost);
                    serverSetupAutoUoload.setPort(serverPort);
                    serverSetupAutoUoload.setUsername(username);
                    serverSetupAutoUoload.setPassword(password);
                    serverSetupAutoUoload.setRememberPassword(rememberpassword);
                    serverSetupAutoUoload.setInternalHttpPort( lan_port );
                    serverSetupAutoUoload.setInternalHttpsPort( lan_ssl_port );
                    serverSetupAutoUoload.setExternalHttpPort( internet_port );
                    serverSetupAutoUoload.setExternalHttpsPort( internet_ssl_port );

                    serverSetupAutoUoload.setSSL(ssl_use);

                    serverSetupAutoUoload.setMAC0(mac0);
                    serverSetupAutoUoload.setExternalIP(external_ip);
                    serverSetupAutoUoload.setDdnsListString(ddns);
                    serverSetupAutoUoload.setMycloudnas(myqnapcloud);
                    serverSetupAutoUoload.setLocalIP(local_ips);

                    if( (serverHost != null) && ( !serverHost.isEmpty() ) ){
                        if( serverHost.equals( QCL_Server.QTS_HOST )){
                            serverSetupAutoUoload.setTVRemoteServer(true);
                        }
                    }

                    serverSetupAutoUoload.setUserInputInternalPort(user_input_lan_port);
                    serverSetupAutoUoload.setUserInputExternalPort(user_input_internet_port);

                    serverSetupAutoUoload.setUseAutoPort(use_auto_port);

                    doSetupAutoUpload = true;

                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }// try...catch end...
    }

    private View.OnClickListener doneEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mActivity.finish();
        }
    };
}
