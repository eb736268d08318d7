package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.service.DownloadDatabaseManager;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadDatabaseManager;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeInputActivity;
import com.lanmetro.base.wrapper.fingerprint.QBW_PasscodeSettingActivity;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;

import org.talraren.util.UtilString;

/**
 * Settings screen for duplicate-file rules, passcode, region, cache size and the download folder
 * limit. Views are looked up in mRootView, and null views are skipped.
 */
public class GlobalSettingsFragment extends QBU_BaseFragment {
    /**
     * Set to 0 by the upload rule and to 1 by the download rule before incomplete tasks are
     * updated.
     */
    private int mOverwritePolicyUpdateMode = 0;
    private Activity mActivity = null;
    private QCL_Server mServer = null;
    private View mRootView = null;
    SharedPreferences preferences;
    TextView local_folder_size_text;
    TextView cache_size;
    private Thread mCheckFolderSizeThread = null;
    /**
     * Decides whether rename is listed, which moves "always ask me" from index 2 to index 3 in the
     * copy/move list.
     */
    private boolean supportRename = false;

    private void changeForUploads(int uploadSelect) {
        boolean selectChanged = false;
        String duplicateFileRuleString = "";
        int lastSelect = getLastUploadSelect();

        if (uploadSelect != lastSelect) {
            setUploadSelect(uploadSelect);
            selectChanged = true;
        } else {
            uploadSelect = lastSelect;
        }
        TextView for_uploads_text2 = (TextView) mRootView.findViewById(R.id.for_uploads_text2);
        if(for_uploads_text2 != null){
            duplicateFileRuleString = getDuplicateFileRuleString(uploadSelect);
            for_uploads_text2.setText(duplicateFileRuleString);
        }

        // Incomplete tasks are only updated for a changed rule with a server set. The count is
        // queried on the calling thread, and the service update runs on its own thread; it is
        // skipped if no upload service exists.
        if (selectChanged) {
            if (mServer != null) {
                int incompletedTaskCount = 0;
                UploadDatabaseManager uploadDatabaseManager = new UploadDatabaseManager(getActivity());
                if (uploadDatabaseManager != null) {
                    incompletedTaskCount = uploadDatabaseManager.queryIncompletedTaskCountByServer(mServer.getUniqueID());
                }
                if (incompletedTaskCount > 0) {
                    // The mode is 0 for the upload rule and 1 for the download rule. It is set
                    // just before the matching service update starts.
                    mOverwritePolicyUpdateMode = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UploadService uploadService = CommonResource.getUploadService();
                            if (uploadService != null) {
                                uploadService.updateAllIncompletedTaskOverwritePolicy();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    private void changeForCopyMove(int copySelect) {
        String duplicateFileRuleString = "";
        int lastSelect = getLastCopyMoveSelect();
        if (lastSelect != copySelect) {
            setCopyMoveSelect(copySelect);
        } else {
            copySelect = lastSelect;
        }
        TextView for_copymove_text2 = (TextView) mRootView.findViewById(R.id.for_copymove_text2);
        if(for_copymove_text2 != null){
            duplicateFileRuleString = getDuplicateFileRuleString(copySelect);
            for_copymove_text2.setText(duplicateFileRuleString);
        }
    }

    private void setCopyMoveSelect(int select) {
        setSelect("copymove", select);
    }

    // 999 is the stored value for "always ask me"
    private int getLastCopyMoveSelect() {
        return getLastSelect("copymove", 999);
    }

    private void chooseForCopyMove() {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        String title = "";

        // A stored 999 is turned into the row index of "always ask me" so the dialog can check it.
        int lastSelect = getLastCopyMoveSelect();

        // "always ask me" is the last item of the list
        final int alwaysAskMeIndex;
        if (supportRename) {
            alwaysAskMeIndex = 3;
        } else {
            alwaysAskMeIndex = 2;
        }
        if (lastSelect == 999) {
            lastSelect = alwaysAskMeIndex;
        }

        String[] item_list_rule_item_no_rename= new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip),
                getString(com.zendavel.media.R.string.always_ask_me) };

        String[] item_list_rule_item_with_rename = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip),
                getString(com.zendavel.media.R.string.rename),
                getString(com.zendavel.media.R.string.always_ask_me) };

        String[] item_list_rule_item;
        if(supportRename){
            item_list_rule_item =item_list_rule_item_with_rename;
        }else{
            item_list_rule_item = item_list_rule_item_no_rename;
        }
        title = getString(com.zendavel.media.R.string.copy) + "/" + getString(com.zendavel.media.R.string.move);
        builder = new AlertDialog.Builder(mActivity);

        final int select = lastSelect;
        // Tapping the item that is already checked does nothing and keeps the dialog open; only
        // Cancel or a touch outside closes it then.
        builder.setTitle(title).setSingleChoiceItems(item_list_rule_item, select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(select != which){
                    // The "always ask me" row is stored as 999 rather than its index (2 or 3), so
                    // the stored value does not depend on whether rename is offered.
                    if(alwaysAskMeIndex == which){
                        changeForCopyMove(999);
                    }else {
                        changeForCopyMove(which);
                    }
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void chooseForUploads() {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        String[] item_list_rule_item_no_rename = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip) };

        String[] item_list_rule_item_with_rename = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip),
                getString(com.zendavel.media.R.string.rename)};

        String[] item_list_rule_item;
        if(supportRename){
            item_list_rule_item =item_list_rule_item_with_rename;
        }else{
            item_list_rule_item = item_list_rule_item_no_rename;
        }

        // The stored upload value is used directly as the checked row.
        int select = getLastUploadSelect();

        builder = new AlertDialog.Builder(mActivity);
        final int lastSelect = select;
        builder.setTitle(R.string.for_uploads).setSingleChoiceItems(item_list_rule_item, select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(lastSelect != which){
                    changeForUploads(which);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private int getLastDownloadSelect() {
        return getLastSelect("download", 999);
    }

    private void setDownloadSelect(int select) {
        setSelect("download", select);
    }

    /**
     * With userClicked false this only refreshes the label. With userClicked true the stored value
     * flips between 0 and 1, which is enough because the download list has two items. Any stored
     * value other than 0, including the default 999, is shown as skip and flips to 0.
     */
    private void changeForDownloads(boolean userClicked) {
        int select = getLastDownloadSelect();
        if (userClicked) {
            if (select == 0) {
                select = 1;
            } else {
                select = 0;
            }
            setDownloadSelect(select);
        }

        TextView for_downloads_text2 = (TextView) mRootView.findViewById(R.id.for_downloads_text2);
        if(for_downloads_text2 != null){
            if(select == 0){
                for_downloads_text2.setText(com.zendavel.media.R.string.rule_overwirte);
            }else{
                for_downloads_text2.setText(com.zendavel.media.R.string.rule_skip);
            }

        }

        if (userClicked) {
            if (mServer != null) {
                int incompletedTaskCount = 0;
                DownloadDatabaseManager downloadDatabaseManager = new DownloadDatabaseManager(getActivity());
                if (downloadDatabaseManager != null) {
                    incompletedTaskCount = downloadDatabaseManager.queryIncompletedTaskCountByServer(mServer.getUniqueID());
                }
                if (incompletedTaskCount > 0) {
                    // The mode is 1 for the download rule, 0 for the upload rule.
                    mOverwritePolicyUpdateMode = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadService downloadService = CommonResource.getDownloadService();
                            if (downloadService != null) {
                                downloadService.updateAllIncompletedTaskOverwritePolicy();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    private void chooseForDownloads() {
        AlertDialog.Builder builder;
        AlertDialog alertDialog;

        String[] item_list_download_duplicate = new String[] {
                getString(com.zendavel.media.R.string.rule_overwirte),
                getString(com.zendavel.media.R.string.rule_skip) };

        // The stored value is used as the checked row; the default 999 matches no row.
        int lastSelect = getLastDownloadSelect();

        builder = new AlertDialog.Builder(mActivity);
        final int select = lastSelect;
        builder.setTitle(com.zendavel.media.R.string.for_downloads).setSingleChoiceItems(item_list_download_duplicate, select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(select != which){
                    changeForDownloads(true);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * An enabled passcode opens the input screen with mode 3; otherwise the setting screen opens
     * with mode 2. The flag counts as enabled only when stored as 1.
     */
    private void gotoPasscodeSetting() {
        try {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("QBW_PASSCODE_INFO", 0);
            boolean isSettingEnable = false;
            if (preferences != null && sharedPreferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0) == 1) {
                isSettingEnable = true;
            } else {
                isSettingEnable = false;
            }

            Intent intent = null;
            if (isSettingEnable) {
                intent = new Intent(mActivity, QBW_PasscodeInputActivity.class);
                intent.putExtra("input_mode", 3);
                startActivity(intent);
            } else {
                intent = new Intent(mActivity, QBW_PasscodeSettingActivity.class);
                intent.putExtra("input_mode", 2);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows On only when QBW_PASSCODE_SETTING_ENABLE is 1; a missing key reads as 0 and shows Off.
     */
    private void updatePasscodeUI() {
        try {
            boolean isSettingEnable = false;
            TextView passcode_enable_text = (TextView) mRootView.findViewById(R.id.passcode_enable_text);
            if(passcode_enable_text != null){
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("QBW_PASSCODE_INFO", 0);
                if (sharedPreferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0) == 1) {
                    isSettingEnable = true;
                } else {
                    isSettingEnable = false;
                }

                if (isSettingEnable) {
                    passcode_enable_text.setText(com.zendavel.media.R.string.abc_capital_on);
                } else {
                    passcode_enable_text.setText(com.zendavel.media.R.string.abc_capital_off);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The label follows QCL_RegionUtil.isInChina. Errors are logged and leave the text as it was.
     */
    private void updateRegionUI(){
        try {
            boolean isInChina = false;
            TextView txtView = (TextView) mRootView.findViewById(R.id.region_text);
            if (txtView != null) {
                isInChina = QCL_RegionUtil.isInChina(getActivity());
                if (isInChina) {
                    txtView.setText(com.zendavel.media.R.string.qbu_region_china);
                } else {
                    txtView.setText(com.zendavel.media.R.string.qbu_region_global);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * folder_type 0 reads "folder_size" with the download default, and 1 reads "sync_size" with
     * default 0. Any other type uses index 0. The stored index must lie within limit_droplist or
     * the lookup throws.
     */
    public static String getFolderSize(Context mcontext,int folder_type) {
        SharedPreferences pref = mcontext.getSharedPreferences("fujitsunasexplorer_preferences", 0);
        int sizeindex = 0;
        switch(folder_type)
        {
            case 0:
            {
                sizeindex = pref.getInt("folder_size",CommonResource.getDownloadFolderSizeDefaultValue());
            }
                break;
            case 1:
            {
                sizeindex = pref.getInt("sync_size", 0);
            }
                break;
            default:
                break;
        }
        return mcontext.getResources().getStringArray(R.array.limit_droplist)[sizeindex];
    }

    /**
     * The size is computed off the UI thread and the text is posted back with runOnUiThread, so
     * mActivity and cache_size must still be set when it finishes.
     */
    private void startGetCacheSizeThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long cacheSize = getCacheSize();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cache_size.setText(mActivity.getString(com.zendavel.media.R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(getActivity(), cacheSize));
                    }
                });
            }
        }).start();
    }

    /**
     * Sums the direct children of the internal cache, the external cache and the temp folder. It
     * does not go into subfolders. Each location has its own try, so a failure in one still counts
     * the others; Error is caught as well as Exception.
     */
    private long getCacheSize() {
        long size = 0L;
        try {
            File appFile = mActivity.getCacheDir();
            if (appFile != null && appFile.exists() && appFile.isDirectory()) {
                if (appFile.listFiles() != null) {
                    for (File file : appFile.listFiles()) {
                        if (file != null && file.exists()) {
                            size = size + file.length();
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }

        try{
            File appFile = mActivity.getApplicationContext().getExternalCacheDir();
            if (appFile != null && appFile.exists() && appFile.isDirectory()) {
                if (appFile.listFiles() != null) {
                    for (File file : appFile.listFiles()) {
                        if (file != null && file.exists()) {
                            size = size + file.length();
                        }
                    }
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }
        try {
            File appFile = new File(UtilString.getTempFolderFullPath(mActivity));
            if (appFile != null && appFile.exists() && appFile.isDirectory()) {
                if (appFile.listFiles() != null) {
                    for (File file : appFile.listFiles()) {
                        if (file != null && file.exists()) {
                            size = size + file.length();
                        }
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }
        return size;
    }

    private void resetAutoPhotoUploadInfo(){
        CommonResource.resetAutoPhotoUploadInfo();
    }

    /**
     * Out-of-range types and a null view leave the label unchanged; the next two setters follow
     * the same rule.
     */
    private void setFileSortByString(TextView textView,int type){
        String[] array = getResources().getStringArray(R.array.sorting_type_name_lists);
        if(type >= 0 && type <array.length ){
            if (textView != null) {
                textView.setText(array[type]);
            }
        }
    }

    private void setSortOrderString(TextView textView,int order){
        String[] array = getResources().getStringArray(R.array.sorting_direction_name_lists);
        if(order >= 0 && order <array.length ){
            if (textView != null) {
                textView.setText(array[order]);
            }
        }
    }

    private void setUploadAfterEditString(TextView textView,int type){
        String[] array = getResources().getStringArray(R.array.upload_after_edit_lists);
        if(type >= 0 && type <array.length ){
            if (textView != null) {
                textView.setText(array[type]);
            }
        }
    }

    /**
     * Besides the label, an in-range quality also updates the global
     * SystemConfig.VIDEO_QUALITY_RULE, even when textView is null. Out-of-range values change
     * neither.
     */
    private void setVideoQualityString(TextView textView,int quality){
        String[] array = getResources().getStringArray(R.array.video_quality_name_lists);
        if(quality >= 0 && quality <array.length ){
            if (textView != null) {
                textView.setText(array[quality]);
            }
            SystemConfig.VIDEO_QUALITY_RULE = quality;
        }
    }

    /**
     * Builds "<limit> / Used <size>"; checkDownloadFolderSelectedSize depends on the "/" in this
     * text.
     */
    private void showDownloadFolderSize(){
        String dir_path = SystemConfig.getDownloadPath(mActivity);
        File appFile = new File(dir_path);
        try {
            String usedsize = getFolderSize(mActivity, 0)+ " / "+ getString(com.zendavel.media.R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(getActivity(), QCL_FileSizeConvert.getFileListSize(appFile));
            local_folder_size_text.setText(usedsize);
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * The label is rebuilt by keeping everything from the first "/" and putting the new limit in
     * front, so it relies on the "<limit> / Used <size>" format set by showDownloadFolderSize. For
     * example, "10 GB / Used 2 MB" becomes "20 GB / Used 2 MB". If the text has no "/" or starts
     * with one, the label is left unchanged.
     */
    private void checkDownloadFolderSelectedSize(int type){
        SharedPreferences.Editor editor = preferences.edit();
        int previousSelection = preferences.getInt("folder_size",CommonResource.getDownloadFolderSizeDefaultValue());
        // commit() writes synchronously, so the new limit is stored before the check thread
        // starts; previousSelection is read first so it can be restored.
        editor.putInt("folder_size", type).commit();
        String text = local_folder_size_text.getText().toString();
        int index = text.indexOf("/");
        if(index > 0){
            text = text.substring(index,text.length());
            text = getFolderSize(mActivity,0)+" "+text;
            local_folder_size_text.setText(text);
        }
        startCheckDownloadFolderAvailableSizeThread(previousSelection);
    }

    private void startCheckDownloadFolderAvailableSizeThread(final int previousSelection){
        // Only one check runs at a time. While a check is still alive, a new request is dropped
        // along with its previousSelection.
        if(mCheckFolderSizeThread == null || !mCheckFolderSizeThread.isAlive()) {
            mCheckFolderSizeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    int ret = CommonResource.checkDownloadFolderAvailableSize(mActivity, 0L);
                    if (ret == 1) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QBU_MessageDialog.show(mActivity, com.zendavel.media.R.string.warning, com.zendavel.media.R.string.str_out_of_space, com.zendavel.media.R.string.confirm, new OutOfSpaceClickPositiveButtonListener(previousSelection));
                            }
                        });
                    }
                }
            });
            mCheckFolderSizeThread.start();
        }
    }

    /**
     * Confirm handler for the out-of-space warning. If the previous limit still fits, it is
     * restored. Otherwise the scan goes upward from the previous index + 1 and stores the first
     * index that fits, or the last index of limit_value if none does.
     */
    class OutOfSpaceClickPositiveButtonListener implements QBU_MessageDialog.onClickPositiveButtonListener{
        int mPreviousSelection = 0;
        public OutOfSpaceClickPositiveButtonListener(int previousSelection){
            mPreviousSelection = previousSelection;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(!CommonResource.checkDownloadFolderAvailableSizeFromIndex(mActivity, 0L, mPreviousSelection)){
                // The stored index is later used on limit_droplist, so limit_value and
                // limit_droplist must have the same length and order.
                int newMinMatchSelection = getResources().getStringArray(R.array.limit_value).length-1;
                for(int i = mPreviousSelection+1 ; i < getResources().getStringArray(R.array.limit_value).length ; i++ ){
                    if(CommonResource.checkDownloadFolderAvailableSizeFromIndex(mActivity, 0L, i)){
                        newMinMatchSelection = i;
                        break;
                    }
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("folder_size", newMinMatchSelection);
                editor.commit();
                String text = local_folder_size_text.getText().toString();
                int index = text.indexOf("/");
                if(index > 0){
                    text = text.substring(index,text.length());
                    text = getFolderSize(mActivity,0)+" "+text;
                    local_folder_size_text.setText(text);
                }
            }else{
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("folder_size", mPreviousSelection);
                editor.commit();
            }
        }
    }

    /**
     * Pairs an account id with the view that shows it.
     */
    public class QID_AccountViewInfo {
        private String accountId = "";
        private View accountView = null;

        public QID_AccountViewInfo(String accountId, View accountView) {
            this.accountId = accountId;
            this.accountView = accountView;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public View getAccountView() {
            return accountView;
        }

        public void setAccountView(View accountView) {
            this.accountView = accountView;
        }
    }

    /**
     * Maps a list index 0..10 to a stored resolution code. Any other index gives -1.
     */
    private int convertIndexToResolution(int index){
        int resolution = -1;
        switch(index){
            case 0:
                resolution = 1;
                break;
            case 1:
                resolution = 2;
                break;
            case 2:
                resolution = 3;
                break;
            case 3:
                resolution = 4;
                break;
            case 4:
                resolution = 5;
                break;
            case 5:
                resolution = 4097;
                break;
            case 6:
                resolution = 4098;
                break;
            case 7:
                resolution = 4099;
                break;
            case 8:
                resolution = 4100;
                break;
            case 9:
                resolution = 4101;
                break;
            case 10:
                resolution = 0;
                break;
            default:
                resolution = -1;
        }
        return resolution;
    }

    /**
     * Inverse of convertIndexToResolution, so 5 <-> 4097 and 10 <-> 0 round-trip. Unknown codes
     * give 11, one past the last mapped index.
     */
    private int convertResolutionToIndex(int resolution){
        int index = 11;
        switch(resolution){
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 5:
                index = 4;
                break;
            case 4097:
                index = 5;
                break;
            case 4098:
                index = 6;
                break;
            case 4099:
                index = 7;
                break;
            case 4100:
                index = 8;
                break;
            case 4101:
                index = 9;
                break;
            case 0:
                index = 10;
                break;
            default:
                index = 11;
        }
        return index;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected void doConfigurationChanged(Configuration configuration) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_activity_global_settings;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }
}
