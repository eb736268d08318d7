package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.QidLoginActivity;
import com.zendavel.qfilehd.activity.startupwizard.StartupWizardActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import java.util.ArrayList;

/**
 * Global settings screen. Each setting row routes through listItemClickEvent, and choices are
 * written straight to shared preferences.
 */
public class GlobalSettingsFragment extends QBU_BaseFragment {
    private Activity mActivity = null;
    private View mRootView = null;

    LinearLayout mLinearLayoutResetAllWarningMessages;
    SwitchCompat checkBoxWifiOnly,checkBoxUseOriginalFilename,checkBoxUseOriginalFilenameQGenie,checkBoxTextMarquee;
    SwitchCompat checkBoxThumbnailUpload,checkBoxViewer360Enable;
    SwitchCompat checkBoxEnableDebugMessage,checkBoxAutoLogin,checkBoxWebDav,checkBoxShowHiddenFiles;
    SwitchCompat checkBoxDisplayPhotoThumbOnListing,checkBoxShowRecycleBin,checkBoxShowTransferStatusNotification;


    /**
     * Two separate stores; the QGenie warning flags live only in mPreferencesForQGenie.
     */
    SharedPreferences preferences,mPreferencesForQGenie;

    private View.OnClickListener setupPhotoAutoUploadEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            showSelectAlbum(0);
        }
    };

    private View.OnClickListener setupQGeniePhotoAutoUploadEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            showSelectAlbum(1);
        }
    };

    private View.OnClickListener setupMonitorFolderAutoUploadEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            changeMonitorFolderPath();
        }
    };

    private View.OnClickListener clearEvent = new View.OnClickListener(){
        public void onClick(View paramView){
            CacheParse.deleteCache(mActivity);
            // The cache size is recomputed after deletion so the shown size reflects the cleared
            // cache.
            startGetCacheSizeThread();
        }
    };

    private View.OnClickListener manageQIDEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, QidLoginActivity.class);
            // Started from the activity, so the result for request code 16 goes to the activity's
            // onActivityResult, not to this fragment.
            mActivity.startActivityForResult(intent, 16);
        }
    };


    private View.OnClickListener videoResolutionByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            // The position of each label is the index that convertIndexToResolution and
            // convertResolutionToIndex translate. Entries 0-4 are plain resolutions, 5-9 the same
            // resolutions with on-the-fly transcoding, 10 is original and 11 is always ask, so
            // reordering or inserting entries changes what gets stored.
            String[] qualityArray = new String[12];
            qualityArray[0] = getString(R.string.rule_video_quality_240p);
            qualityArray[1] = getString(com.zendavel.media.R.string.str_rule_video_quality_360p);
            qualityArray[2] = getString(R.string.rule_video_quality_480p);
            qualityArray[3] = getString(com.zendavel.media.R.string.str_rule_video_quality_720p);
            qualityArray[4] = getString(R.string.rule_video_quality_1080p);
            qualityArray[5] = getString(R.string.rule_video_quality_240p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[6] = getString(com.zendavel.media.R.string.str_rule_video_quality_360p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[7] = getString(R.string.rule_video_quality_480p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[8] = getString(com.zendavel.media.R.string.str_rule_video_quality_720p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[9] = getString(R.string.rule_video_quality_1080p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
            qualityArray[10] = getString(com.zendavel.media.R.string.str_rule_video_quality_original);
            qualityArray[11] = getString(com.zendavel.media.R.string.always_ask_me);

            // Index 11 ("always ask me") unless a resolution is remembered
            int value = 11;
            // Only a flag value of exactly 1 uses the stored resolution; any other value keeps
            // index 11.
            if (preferences.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue()) == 1)
            {
                // With no stored resolution, 0 is passed to convertResolutionToIndex.
                value = preferences.getInt("video_playback_resolution", 0);
                value = convertResolutionToIndex(value);
            }
            AlertDialog.Builder localDialog = new AlertDialog.Builder(mActivity);
            localDialog.setTitle(com.zendavel.media.R.string.video_playback_resolution);
            // Copied into a separate variable because value is assigned more than once, and the
            // anonymous listener below can only capture an effectively final local.
            int prevSelected = value;
            localDialog.setSingleChoiceItems(qualityArray, value, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Tapping the item that is already checked does nothing and leaves the dialog
                    // open; only a different choice saves and closes.
                    if (prevSelected != which) {
                        setVideoResolutionByString((TextView) mRootView.findViewById(R.id.video_resolution_text), which);

                        int res = convertIndexToResolution(which);
                        // A negative result clears only the remember flag, so the last stored
                        // video_playback_resolution stays in place, and reopening the dialog then
                        // starts at index 11.
                        if( res >= 0 ) {
                            // Two separate synchronous commits, one per key; the resolution is
                            // written before the flag that makes it take effect.
                            preferences.edit().putInt("video_playback_resolution", res).commit();
                            preferences.edit().putInt("remember_video_playback_resolution", 1).commit();
                        } else {
                            preferences.edit().putInt("remember_video_playback_resolution", 0).commit();
                        }
                        dialog.dismiss();
                    }

                }
            });
            localDialog.setNegativeButton(R.string.cancel, null);
            AlertDialog localAlertDialog = localDialog.create();
            // Cancel has no listener, so it and an outside touch both just close the dialog
            // without saving.
            localAlertDialog.setCanceledOnTouchOutside(true);
            localAlertDialog.show();
        }
    };

    private View.OnClickListener videoPlayerByEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // The stored value is the list position itself; the handler below writes which unchanged.
        // It must therefore stay within the size of R.array.video_player_lists.
        int prevSelected = preferences.getInt("video_playback_player", CommonResource.getVideoPlayerDefaultValue());
        AlertDialog.Builder localDialog = new AlertDialog.Builder(mActivity);
        localDialog.setTitle(com.zendavel.media.R.string.video_playback_player);
        localDialog.setSingleChoiceItems(R.array.video_player_lists, prevSelected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (prevSelected != which) {
                    setVideoPlayerByString((TextView) mRootView.findViewById(R.id.video_playback_player_text), which);
                    preferences.edit().putInt("video_playback_player", which).commit();
                    dialog.dismiss();
                }

            }
        });
        localDialog.setNegativeButton(R.string.cancel, null);
        AlertDialog localAlertDialog = localDialog.create();
        localAlertDialog.setCanceledOnTouchOutside(true);
        localAlertDialog.show();
    }
    };

    /**
     * Dispatches taps on whole setting rows by view id. For switch rows, the switch is flipped
     * first and then its own handler runs, so tapping the row acts like tapping the switch. Rows
     * that are not on screen leave their switch null, which the null checks skip.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener(){

        @Override
        public void onClick(View paramView) {
            switch(paramView.getId()){
                case com.zendavel.media.R.id.signin_qid:
                    // The view argument is unused by this handler, so null is passed.
                    manageQIDEvent.onClick(null);
                    break;
                case R.id.auto_upload_photos_use_original_filename:

                    if(checkBoxUseOriginalFilename!=null) {
                        // The tag is set before delegating so the shared handler sees it. This row
                        // uses 0 and the QGenie row uses 1, the same pairing passed to
                        // showSelectAlbum.
                        checkBoxUseOriginalFilename.setTag(0);
                        checkBoxUseOriginalFilename.setChecked(!checkBoxUseOriginalFilename.isChecked());
                        useOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilename);
                    }
                    break;
                case R.id.auto_upload_photos_use_original_filename_qgenie:
                    if(checkBoxUseOriginalFilenameQGenie!=null) {
                        checkBoxUseOriginalFilenameQGenie.setTag(1);
                        checkBoxUseOriginalFilenameQGenie.setChecked(!checkBoxUseOriginalFilenameQGenie.isChecked());
                        useQGenieOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilenameQGenie);
                    }
                    break;
                case R.id.TextMarquee_setting:
                    if(checkBoxTextMarquee!=null) {
                        checkBoxTextMarquee.setChecked(!checkBoxTextMarquee.isChecked());
                        textMarqueeCheckBoxEvent.onClick(null);
                    }
                    break;

                case R.id.Thumbnail_upload_setting:
                    if(checkBoxThumbnailUpload!=null) {
                        checkBoxThumbnailUpload.setChecked(!checkBoxThumbnailUpload.isChecked());
                        thumbnailUploadCheckBoxEvent.onClick(null);
                    }
                    break;
                case R.id.viewer360_setting:
                    if(checkBoxViewer360Enable!=null) {
                        checkBoxViewer360Enable.setChecked(!checkBoxViewer360Enable.isChecked());
                        viewer360CheckBoxEvent.onClick(null);
                    }
                    break;
                case R.id.upload_after_edit:
                    uploadPolicyAfterEditEvent.onClick(null);
                    break;
                case R.id.video_quality:
                    videoQualityEvent.onClick(null);
                    break;
                case R.id.photo_display_with_thumbnail_lists:
                    if(checkBoxDisplayPhotoThumbOnListing!=null) {
                        checkBoxDisplayPhotoThumbOnListing.setChecked(!checkBoxDisplayPhotoThumbOnListing.isChecked());
                        displayPhotoThumbOnListingCheckBoxEvent.onClick(checkBoxDisplayPhotoThumbOnListing);
                    }
                    break;
                case R.id.wifi_only:
                    if(checkBoxWifiOnly!=null){
                        checkBoxWifiOnly.setChecked(!checkBoxWifiOnly.isChecked());
                        wifiOnlyCheckBoxEvent.onClick(checkBoxWifiOnly);
                    }
                    break;
                case R.id.setupnowbtn_monitorfolder:
                    setupMonitorFolderAutoUploadEvent.onClick(null);
                    break;
                case R.id.setupnowbtn:
                    setupPhotoAutoUploadEvent.onClick(null);
                    break;
                case R.id.setupnowbtn_qgenie:
                    setupQGeniePhotoAutoUploadEvent.onClick(null);
                    break;
                // The whole area and its setup button open the same NAS auto upload setting.
                case R.id.autoupload_nas_area:
                case R.id.setupnowNas:
                    nasAutoUploadSetting.onClick(null);
                    break;
                case R.id.autoupload_qgenie_area:
                case R.id.setupnowqgenie:
                    qgenieAutoUploadSetting.onClick(null);
                    break;
                case R.id.setupnowFrameLayout_openin:
                    setupShareFromOtherAppEvent.onClick(null);
                    break;
                case R.id.folder_size:
                    folderSizeEvent.onClick(null);
                    break;
                // The NAS and local variants of the upload, download and copy/move rows share one
                // chooser each. Copy/move exists only for NAS.
                case R.id.for_uploads_nas:
                case R.id.for_uploads:
                    chooseForUploads();
                    break;
                case R.id.for_downloads_nas:
                case R.id.for_downloads:
                    chooseForDownloads();
                    break;
                case R.id.for_copymove_nas:
                    chooseForCopyMove();
                    break;
                case R.id.file_sort_by:
                    fileSortByEvent.onClick(null);
                    break;
                case R.id.sort_order:
                    sortOrderEvent.onClick(null);
                    break;
                case R.id.clear_cache:
                    clearEvent.onClick(null);
                    break;
                case R.id.privacy_setting:
                    privacyByEvent.onClick(null);
                    break;
                case R.id.region_setting:
                    regionByEvent.onClick(null);
                    break;
                case R.id.playback_resolution:
                    videoResolutionByEvent.onClick(null);
                    break;
                case R.id.playback_player:
                    videoPlayerByEvent.onClick(null);
                    break;
                case com.zendavel.media.R.id.tv_DEVELOPER_SECTION:
                    logByEvent.onClick(null);
                    break;
                case R.id.linearLayout_Webdav:
                    if(checkBoxWebDav!=null) {
                        checkBoxWebDav.setChecked(!checkBoxWebDav.isChecked());
                        webDavCheckBoxEvent.onClick(checkBoxWebDav);
                    }
                    break;
                case R.id.linearLayout_ShowDebugMessage:
                    if(checkBoxEnableDebugMessage!=null){
                        checkBoxEnableDebugMessage.setChecked(!checkBoxEnableDebugMessage.isChecked());
                        enableDebugMessageCheckBoxEvent.onClick(checkBoxEnableDebugMessage);
                    }
                    break;

                case R.id.linearLayout_ResetAllWarningMessages:
                    // The row is hidden once the reset has run, before the confirmation dialog
                    // appears.
                    mLinearLayoutResetAllWarningMessages.setVisibility(View.GONE);
                    // The show_* keys are set to 1 and the qgenie_dont_show_again_* keys to 0. The
                    // values are opposite because the keys have opposite meaning, and both make
                    // the warnings appear again.
                    preferences.edit().putInt("show_realtime_transcode_warning_message", 1).commit();
                    preferences.edit().putInt("show_open_video_message", 1).commit();
                    preferences.edit().putInt("show_add_white_message", 1).commit();
                    mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_wifi", 0).commit();
                    mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_admin", 0).commit();

                    QBU_DialogManagerV2.showMessageDialog(mActivity, "",
                            getString(com.zendavel.media.R.string.setup_is_complete));
                    break;

                case R.id.auto_login:
                    if(checkBoxAutoLogin!=null){
                        checkBoxAutoLogin.setChecked(!checkBoxAutoLogin.isChecked());
                        autoLoginCheckBoxEvent.onClick(checkBoxAutoLogin);
                    }
                    break;

                case R.id.browsing_photo_size:
                    chooseBrowsingPhotoSize();
                    break;
                case R.id.display_tansfer_notification_bar:
                    if(checkBoxShowTransferStatusNotification!=null) {
                        checkBoxShowTransferStatusNotification.setChecked(!checkBoxShowTransferStatusNotification.isChecked());
                        showTransferStatusNotificationCheckBoxEvent.onClick(checkBoxShowTransferStatusNotification);
                    }
                    break;
                case R.id.pinLeftPanel:
                    pinTheLeftPanelEvent.onClick(null);
                    break;
                case R.id.show_hidden_files:
                    if(checkBoxShowHiddenFiles!=null){
                        checkBoxShowHiddenFiles.setChecked(!checkBoxShowHiddenFiles.isChecked());
                        showHiddenFilesCheckBoxEvent.onClick(checkBoxShowHiddenFiles);
                    }
                    break;
                case R.id.show_recycle_bin:
                    if(checkBoxShowRecycleBin!=null){
                        checkBoxShowRecycleBin.setChecked(!checkBoxShowRecycleBin.isChecked());
                        showRecycleBinCheckBoxEvent.onClick(checkBoxShowRecycleBin);
                    }
                    break;
                case R.id.passcode_setting:
                    gotoPasscodeSetting();
                    break;
                case R.id.folder_path:
                    changeFolderPath();
                    break;
                default:
                    break;
            }

        }

    };


    /**
     * Reopens the startup wizard as a non-initial run, limited to the pages listed; this one shows
     * page 1.
     */
    private View.OnClickListener regionByEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("STARTUP_IS_INIT", false);
            ArrayList<Integer> pages = new ArrayList<>();
            pages.add(1);
            // The ArrayList is passed as a Serializable extra and holds exactly one page.
            intent.putExtra("STARTUP_SPECIAL_PAGE", pages);
            intent.setClass(mActivity, StartupWizardActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Same wizard launch as regionByEvent, but with page 2.
     */
    private View.OnClickListener privacyByEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.putExtra("STARTUP_IS_INIT", false);
            ArrayList<Integer> pages = new ArrayList<>();
            pages.add(2);
            intent.putExtra("STARTUP_SPECIAL_PAGE", pages);
            intent.setClass(mActivity, StartupWizardActivity.class);
            startActivity(intent);
        }
    };


}
