package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.SettingActivity;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackgroundTask;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackupSetting;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.filedetail.FileDetailDownloadFile;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsFragment;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.sharelinklist.ShareLinkList;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.GoogleAuthenticatorAutoPasteCtrl;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

import org.talraren.filemanager.FileManagerActivity;
import org.talraren.util.UtilString;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static scroll position shared by every instance: first visible index plus one, or -1 for
     * none.
     */
    public static int resumePosition = -1;
    private QCL_Session session = null;
    private LinkedList <String> mLinkedCurrentFolderPath = new LinkedList();
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private ChromeCastManager mCastManager = null;
    private boolean refreshFlag = false;
    private String currentPath = "";
    private String filter_key = "";
    private DownloadService mDownloadService = null;
    private static String downloadServiceFolderModePath = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    public int totalItem = 0;
    public int showStart = 0;
    /**
     * Holds the same map object as the adapter's selection, not a copy. The multi-download thread
     * reads it later.
     */
    private static Map<Integer, Boolean> mMultiSelectList;
    private boolean mMultiSelectFromLongClick = false;
    public BackgroundOperationTask mBackgroundTask = null;
    private boolean mDoRootList = true;
    private int mDoFilterList = 0;
    private String mRootPath = null;
    private View mRootView = null;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    private final String SETTING_TYPE_WIFI = "setupWiFiSecurity";
    private final String SETTING_TYPE_ADMIN_PW = "setupAdminPw";
    private boolean stopLoadingThumb = false;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    private boolean mCancelClickItemCastProcess = false;
    private String mSelectItemType = "";
    private boolean mCancelClickItemGetDMCListProcess = false;
    private boolean mIsTeamFolderListPage = false;
    private String mParentPath = "";
    private QBW_NASLoginHandler mNasLoginHandler = null;
    private GoogleAuthenticatorAutoPasteCtrl mGoogleAuthenticatorAutoPasteCtrl = new GoogleAuthenticatorAutoPasteCtrl();
    private boolean isShowDlg = false;
    private boolean isFromQget = false;
    private boolean mKeepCurrnetPos = false;
    private String mTempCurrentRealLocalPath = "";
    private LinkedList <String> mTempCurrentFolderPath = null;
    private boolean mIsHidden = false;
    /**
     * Non-null while a multi-download queue is being built. This is static, so it blocks every
     * instance.
     */
    private static Thread multiDownloadInitialThread;
    private EjectBroadcast ejectBroadcast = new EjectBroadcast();
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * After a login, the path is reset to the root and listed without cache. The path is cleared
     * before it is pushed to the shared state, so the listing starts from the root.
     */
    public Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                mNasLoginHandler.disableProgressDialog();
                mRootPath = null;
                mDoRootList = true;
                mLinkedCurrentFolderPath.clear();
                setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                new BackgroundOperationTask("",null, 1).execute(new String[] { "doListItemsInCurrentPathNoCache" });
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets code running elsewhere rebuild the options menu on this handler's thread.
     */
    private Handler mUpdateOptionsMenuHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                mActivity.invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener TeamFolderClickEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The current path is copied so that adding the team folder segment leaves
            // mLinkedCurrentFolderPath unchanged.
            LinkedList <String>mLocalPath = new LinkedList();
            if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0){
                for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++) {
                    mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                }
            }
            mLocalPath.add("/.qtf_TeamFolder");
            if (mActivity != null) {
                ((IDrawerSetInfo) mActivity).goToSelectFolder(mLocalPath, mDoFilterList, "");
            }
        }
    };

    private View.OnClickListener QsyncFolderClickEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // The current path is copied so that adding the /home/.Qsync segment leaves
            // mLinkedCurrentFolderPath unchanged.
            LinkedList <String> mLocalPath = new LinkedList();
            if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0){
                for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++){
                    mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                }
            }
            mLocalPath.add("/home/.Qsync");
            if (mActivity != null) {
                ((IDrawerSetInfo) mActivity).goToSelectFolder(mLocalPath, mDoFilterList, "");
            }
        }
    };

    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener(){
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg3){
            if(adapterView.getFocusedChild() != null){
                adapterView.getFocusedChild().setFocusable(false);
            }
            if(view != null){
                view.setFocusable(true);
                view.requestFocus();
            }
        }
        public void onNothingSelected(AdapterView<?> adapterView){
        }
    };

    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener(){
        public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
            int viewId = v.getId();
            if(viewId==mListView.getId() || viewId== mGridView.getId()) {
                try {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    // Positions past the end of the list (such as footer rows) get no menu.
                    if(info.position >= mFileList.size()){
                        return;
                    }
                    FileItem mls = mFileList.get(info.position);
                    menu.setHeaderTitle(mls.getName());
                    // At the root, only the title is shown and no actions.
                    if(currentPath.toString().equals("") || currentPath.toString().equals("/"))
                        return;
                    if(mls.getType() != CommonResource.FOLDER_TYPE)
                        menu.add(0, 6, 0, getResources().getString(R.string.download));
                    menu.add(0, 1, 0, mActivity.getResources().getString(R.string.copy));
                    if(session != null)
                    {
                        // Rename, move and delete are offered on non-box sessions, and on box
                        // sessions only to admins.
                        if((session.isToGoBox() && session.isAdmin()) || !session.isToGoBox())
                        {
                            menu.add(0, 3, 0, mActivity.getResources().getString(R.string.rename));
                            menu.add(0, 2, 0, mActivity.getResources().getString(R.string.move));
                            menu.add(0, 0, 0, mActivity.getResources().getString(R.string.delete));
                        }
                        // On a box that is not charging with battery at or below 7, copy, move and
                        // delete are disabled. Rename stays enabled.
                        if(session.isToGoBox() && !session.getServer().isCharging() && session.getServer().getBattery() <= 7)
                        {
                            if(menu.findItem(1) != null)
                                menu.findItem(1).setEnabled(false);
                            if(menu.findItem(2) != null)
                                menu.findItem(2).setEnabled(false);
                            if(menu.findItem(0) != null)
                                menu.findItem(0).setEnabled(false);
                        }
                    }

                    // Box sessions end here, without share link, compress or extract.
                    if(session != null && session.isToGoBox())
                        return;

                    // share link needs an admin account or firmware 4.1.0 or later
                    if (session != null && (session.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()))) {
                        QCL_Server selServer = ((NasFileListActivity) mActivity).getServer();
                        // Folder share links also need firmware 4.0.0 on the selected server.
                        // Files need only the account or firmware check above.
                        if (mls.getType() != CommonResource.FOLDER_TYPE || QCL_FirmwareParserUtil.validNASFWversion("4.0.0", selServer.getFWversion())) {
                            menu.add(0, 9, 0, getResources().getString(R.string.share_link));
                        }
                    }

                    if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", (((NasFileListActivity) mActivity).getServer()).getFWversion()))
                        menu.add(0, 7, 0, getResources().getString(R.string.str_compress_zip));

                    // Extract is offered only for extensions listed in ARCHIVE_TYPE_LIST.
                    if(CommonResource.ARCHIVE_TYPE_LIST.get(mls.getExtention()) != null)
                        menu.add(0, 8, 0, getResources().getString(R.string.str_extract));

                } catch (ClassCastException e) {
                    Log.e("error", "bad menuInfo", e);
                    return;
                }
            }
            return;
        }
    };

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    // Clearing the flag keeps a failed refresh from marking the next listing as a
                    // refresh.
                    refreshFlag = false;
                    return;
                }
            }
            refreshFlag = true;
            resetCountInfo();

            // The running listing is cancelled so that its results cannot overwrite the refreshed
            // list.
            if(mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }

            // The cached list for this view is dropped so that it is fetched again: favourites in
            // mode 1, or every root-level list in mode 0 at the root.
            if(mDoFilterList == 1){
                CommonResource.setMyFavoriteFolderList(null);
            }
            else if(mDoFilterList == 0 && CommonResource.getCurrentFolderPath().isEmpty()){
                CommonResource.setShareFolderList(null);
                CommonResource.setExternalDiskList(null);
                CommonResource.setTeamFolderList(null);
                CommonResource.setRemoteFolderList(null);
                CommonResource.setCloudDeviceList(null);
            }
            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),null).execute(new String[] { "doListItemsInCurrentPath" });
        }
    };

    private View.OnClickListener filterEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The filter stays on until something clears FilterList. The key is read from the text
            // field at the moment of the tap.
            FilterList = true;
            filter_key = ((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getText().toString();
            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),null).execute(new String[] { "doListItemsInCurrentPath" });
        }
    };

    private View.OnClickListener searchCancelEvent = new View.OnClickListener(){
        public void onClick(View v){
            EditText editText = (EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit);
            editText.setText("");
        }
    };

    private View.OnClickListener advancedSearchCancelEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            Intent intent = new Intent();
            intent.setClass(mActivity, AdvancedSearchActivity.class);
            intent.putExtra("server", server);
            startActivity(intent);
        }

    };

    private View.OnClickListener moreEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            refreshFlag = true;
            // Pages are 500 items. showStart moves forward before the request, so each call asks
            // for the next page. v may be null when the scroll listener calls this.
            showStart+=500;
            resumePosition = (mListViewType ? mFileListAdapter.getFirstVisibleItemPosition() : mFileGridAdapter.getFirstVisibleItemPosition()) + 1;
            stopLoadingThumbnail();
            new BackgroundGetMoreFileTask(CommonResource.getCurrentFolderPath(), showStart).execute();
        }
    };

    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener(){
        EditText et;
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
            int chk = 1;
            // The tag must parse as an int. "0" means the folder cannot be changed. With no view,
            // creating a folder is allowed.
            if(v != null){
                chk = Integer.parseInt(v.getTag().toString());
            }
            if(chk != 0){
                et=new EditText(mActivity);
                et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                et.setText(R.string.new_folder);
                et.setSelectAllOnFocus(true);
                et.setSingleLine(true);
                ad.setTitle(R.string.new_a_folder).setMessage(R.string.folder_name)
                        .setView(et)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                try {
                                    // Hidden names are rejected before the general name check. The
                                    // name sent is the refined form, not the raw input.
                                    if(!CommonFunctions.isHiddenFileName(et.getText().toString())){
                                        if(CommonFunctions.validateFileName(et.getText().toString())){
                                            refreshFlag = true;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("addFolder", CommonFunctions.getRefinedFileName(et.getText().toString()));
                                            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),bundle).execute(new String[] { "doAddFolderInCurrentPath" });
                                        }
                                        else {
                                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                        }
                                    } else {
                                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                    }
                                } catch(Exception e) { DebugLog.log(e); }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                            }
                        }).show();
                et.requestFocus();
                // The keyboard request is delayed 200 ms so that it runs after the dialog is shown
                // and the field has focus.
                et.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                }, 200);
            } else {
                ad.setTitle(R.string.warning).setMessage(R.string.cant_change)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                return;
                            }
                        }).show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterUploadEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            int enableUpload = 1;
            if(v != null){
                enableUpload = Integer.parseInt(v.getTag().toString());
            }
            if(enableUpload != 0) {
                showUploadOptionMenu();
                // When upload is allowed, the current folder is saved as the photo upload folder
                // preference.
                mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putString("PreferencesPhotoUploadForderPath", CommonResource.getCurrentFolderPath()).commit();
            }
            else {
                AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
                ad.setTitle(R.string.warning).setMessage(R.string.cant_upload)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            return;
                        }
                    }).show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    public View.OnClickListener enterTransferStatusEvent = new View.OnClickListener(){
        public void onClick(View v){
            if(!checkNetwork()) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            intent.putExtra("bg_task_page_type", 0);
            intent.putExtra("bg_from_summary", 0);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterShareLinkListEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The share link list opens for admins, or for non-admins on firmware 4.1.0 or later.
            // With no session nothing happens.
            if(session != null)
            {
                if(session.isAdmin())
                {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ShareLinkList.class);
                    intent.putExtra("server", server);
                    startActivity(intent);
                    ShowHideUpperMene(View.GONE);
                }
                else{
                    if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())){
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ShareLinkList.class);
                        intent.putExtra("server", server);
                        startActivity(intent);
                        ShowHideUpperMene(View.GONE);
                    }
                    else{
                        Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    public View.OnClickListener enterToGoBoxSettingsEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if(session != null && session.isToGoBox()) {
                // Box settings open only over plain http. https sessions get a not-supported
                // message.
                if(session.getSSL().equals("http://")) {
                    ShowHideUpperMene(View.GONE);
                    String macAddress = session.getServer().getMAC0();
                    Intent intent = SettingActivity.newIntent(mActivity, session.getServer().getName(), session.getServerHost(), session.getPortInt(), session.getQWebPort(), Utilities.getMacFromBssid(macAddress));
                    intent.putExtra("server", session.getServer());
                    startActivity(intent);
                }
                else {
                    QBU_MessageDialog.show(mActivity, com.zendavel.qfile.R.string.appName, R.string.togobox_not_support_ssl);
                }
            }
        }
    };

    public View.OnClickListener enterContactsBackupEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if(session != null && session.isToGoBox())
            {
                ShowHideUpperMene(View.GONE);
                Intent intent = new Intent(mActivity, ContactsBackupSetting.class);
                intent.putExtra("server", session.getServer());
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener(){
        public void onClick(View v){
            updateUpperMenuStatus();
        }
    };

    private View.OnClickListener enterAirPlayEvent = new View.OnClickListener(){
        public void onClick(View v){
            showAirplayOptionMenu();
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterDLNAEvent = new View.OnClickListener(){
        public void onClick(View v){
            ArrayList<FileItem> fileList = new ArrayList<FileItem>();
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            ShowHideUpperMene(View.GONE);
            Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("MultiMediaDeviceType", "DLNA");
            // The device page gets its file list through a static setter, here an empty one,
            // before it starts.
            MultiMediaDeviceActivity.setFileList(fileList);
            intent.putExtras(bundle);
            intent.putExtra("server", server);
            startActivity(intent);
        }
    };

    private View.OnClickListener enterDownloadFolderEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            Intent intent = new Intent();
            intent.setClass(mActivity, FileManagerActivity.class);
            intent.putExtra("server",server);
            intent.putExtra("limit", GlobalSettingsFragment.getFolderSize(mActivity, 0))
                    .putExtra("header", getResources().getString(R.string.qbu_download_folder))
                    .putExtra("MODE", 1);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    public View.OnClickListener enterSettingEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, GlobalSettingsFragment.class);
            intent.putExtra("server", server);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener multi_allEvent = new View.OnClickListener(){
        public void onClick(View v) {
            MultiSelectAdapter adapter;
            if (mListViewType) {
                adapter = mFileListAdapter;
            } else {
                adapter = mFileGridAdapter;
            }
            if (adapter == null)
                return;
            // in the Qsync folder on firmware 4.3.0 or later the first item is left out of select all
            boolean isQsync = false;
            if(CommonResource.getCurrentFolderPath().equals("/home/.Qsync") && session!= null){
                if(!session.isToGoBox()) {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                        isQsync =true;
                    }
                }
            }
            int min = isQsync ? 1:0;
            int total = adapter.getCount();
            boolean isSelectedAll = true;

            for (int i = min; i < total ; i++) {
                // A missing selection entry for any index below getCount() fails the unboxing, so
                // the adapter must hold one for every item.
                if (!adapter.isSelected.get(i)) {
                    isSelectedAll = false;
                }
            }

            // This is a toggle. If every selectable item is already selected, everything is
            // cleared, index 0 included. Otherwise all from min are selected and index 0 is forced
            // off. Example: with 5 items and min 1, selecting gives a count of 4.
            if (isSelectedAll) {
                for (int i = 0; i < total; i++) {
                    adapter.isSelected.put(i, false);
                }
            } else {
                if(min==1)adapter.isSelected.put(0, false);
                for (int i = min; i < total; i++) {
                    adapter.isSelected.put(i, true);
                }
            }
            adapter.notifyDataSetChanged();

            int selectTotal = 0;
            for (int i = 0; i < total; i++) {
                if (adapter.isSelected.get(i)) {
                    selectTotal++;
                }
            }

            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText("" + selectTotal);

            // List and grid check states are kept the same so that switching views keeps the
            // selection.
            for (int i = 0; i < total; i++) {
                mListView.setItemChecked(i, !isSelectedAll);
                mGridView.setItemChecked(i, !isSelectedAll);
            }

            if ( mFileListGridView != null){
                mFileListGridView.selectAll(!isSelectedAll);
            }
            selectCountChanged(selectTotal);
        }
    };

    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener(){
        public void onClick(View v) {
            pickModeClickProcess(true);
        }
    };

    private View.OnClickListener pickModeEvent = new View.OnClickListener(){
        public void onClick(View v){
            pickModeClickProcess(false);
        }
    };

    private View.OnClickListener backEvent = new View.OnClickListener(){
        public void onClick(View v){
            try{
                if(imm.isActive())
                    imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    private View.OnClickListener homeEvent = new View.OnClickListener(){
        public void onClick(View v){
            if(imm.isActive())
                imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
            mActivity.finish();
            stopLoadingThumbnail();
        }
    };

    private View.OnClickListener searchEvent = new View.OnClickListener(){
        public void onClick(View v){
            try{
                RelativeLayout fLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout);
                if(fLayout.getVisibility() == View.VISIBLE) setFilterLayoutEnable(false);
                else  setFilterLayoutEnable(true);
            }
            catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    private View.OnClickListener multiEvent = new View.OnClickListener(){
        public void onClick(View v) {
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            MultiSelectAdapter adapter;
            if (mListViewType) {
                adapter = mFileListAdapter;
            } else {
                adapter = mFileGridAdapter;
            }
            if (adapter == null)
                return;
            final Map<Integer, Boolean> checkList = adapter.isSelected;
            final ArrayList<String> isCheckedName = new ArrayList<String>();
            final ArrayList<String> isCheckedPath = new ArrayList<String>();
            final ArrayList<FileItem> isCheckedItem = new ArrayList<FileItem>();
            final ArrayList<String> isCompressPath = new ArrayList<String>();

            mMultiSelectList = checkList;
            // The view tag must be an Integer action code. 0 deletes, 3 downloads, 4 only
            // refreshes the menu, 5 compresses, 6 creates share links, 7 streams, 8 shares photos.
            // 1 and 2 open the folder selector with functions 5 and 4.
            final int action = ((Integer) v.getTag()).intValue();

            if(action == 4){
                updateUpperMenuStatus();
                return;
            }

            // Collecting the selection and checking sizes run off the UI thread. Every dialog and
            // navigation step is posted back with runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            CommonResource.showLoadingProgressDialog(mActivity, false, false);
                        }
                    });
                    String selectedName = "";
                    boolean isFolderType = false;
                    long total_size = 0;
                    // Selection keys are list positions 0..size-1 and are read against mFileList
                    // at the same index. The map and the list must therefore describe the same
                    // page.
                    for (int i = 0; i < checkList.size(); i++) {
                        try{
                            if (checkList.get(Integer.valueOf(i)).booleanValue()) {
                                isCheckedName.add(((FileItem) mFileList.get(i)).getName());
                                isCheckedItem.add(mFileList.get(i));
                                // Only the first selected item gives the default zip name and the
                                // folder flag used by action 5.
                                if(selectedName.equals("")){
                                    selectedName = mFileList.get(i).getName();
                                    isFolderType = CommonResource.isFolderType(mFileList.get(i).getType());
                                }
                                // Search results carry their own parent folder. Other items belong
                                // to the current folder.
                                if(mFileList.get(i).getSearchPath() == null)
                                {
                                    isCheckedPath.add(CommonResource.getCurrentFolderPath());
                                }
                                else
                                {
                                    isCheckedPath.add(mFileList.get(i).getSearchPath());
                                }
                                // For compress and delete, plain items are passed by name alone.
                                // Search results get a path relative to the current filter path,
                                // with the team folder prefix removed first.
                                if(mFileList.get(i).getSearchPath() == null)
                                {
                                    isCompressPath.add(mFileList.get(i).getName());
                                }
                                else
                                {
                                    String searchPath = mFileList.get(i).getSearchPath() + File.separator + mFileList.get(i).getName();
                                    String filterPath = CommonResource.getCurrentFolderPath();
                                    final String QSYNC_TEAM_FOLDER_PATH = "/home/.Qsync/.qtf_TeamFolder/";
                                    if (filterPath.startsWith(QSYNC_TEAM_FOLDER_PATH)) {
                                        filterPath = filterPath.replace(QSYNC_TEAM_FOLDER_PATH, "");
                                    }
                                    isCompressPath.add(CommonResource.getAdvanceSearchCgiFilePath(searchPath, filterPath));
                                }
                                total_size += Long.valueOf(mFileList.get(i).getSize());
                                // For downloads only, the running total of all items so far is
                                // checked against free space, and each item against the size
                                // limit. One failure abandons the whole action, and nothing is
                                // queued.
                                if (action == 3) {
                                    boolean blAvailable = CommonResource.hasAvailableSize(mActivity, "", total_size);

                                    if (blAvailable == false || CommonResource.isFileSizeOverLimitation(mActivity, mFileList.get(i))) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                CommonResource.dismissLoadingProgressDialog();
                                            }
                                        });

                                        return;
                                    }
                                }
                            }
                        } catch(Exception e) { DebugLog.log(e); }
                    }
                    final String originaCompressFilename = selectedName;
                    final boolean selectIsFolder = isFolderType;
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            CommonResource.dismissLoadingProgressDialog();

                            final QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();

                            // An empty selection does nothing, and a selection that
                            // checkRecycleBin rejects stops before any action.
                            if (isCheckedName.size() > 0) {
                                if (CommonResource.checkRecycleBin(mActivity, isCheckedName)) {
                                    return;
                                }
                            } else
                                return;

                            switch (action) {
                                case 0: {
                                    // In mode 1, delete removes the items from favourites with no
                                    // confirmation dialog.
                                    if(mDoFilterList == 1){
                                        ArrayList<FileItem> selectItem = new ArrayList<FileItem>();
                                        selectItem.addAll(isCheckedItem);
                                        doRemoveMyFavorite(selectItem, "");
                                        resetToSinglePickMode();
                                        break;
                                    }

                                    AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
                                    ad.setTitle(R.string.delete);
                                    ad.setMessage(R.string.areYouSure);
                                    ad.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {
                                        }
                                    });
                                    ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {
                                            try {
                                                refreshFlag = true;
                                                // The list keeps its scroll position after the
                                                // deletion refresh.
                                                mKeepCurrnetPos = true;
                                                Bundle bundle = new Bundle();
                                                final ArrayList<String> multiDeletePaths = new ArrayList<String>();
                                                // Deletion is sent as one folder path plus names
                                                // relative to it, taken from isCompressPath.
                                                multiDeletePaths.add(CommonResource.getCurrentFolderPath());
                                                bundle.putStringArrayList("multiDeletePaths", multiDeletePaths);
                                                bundle.putStringArrayList("multiDeleteNames", isCompressPath);
                                                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle).execute(new String[] { "doMultipleDeletion" });
                                                resetToSinglePickMode();
                                            } catch(Exception e) { DebugLog.log(e); }
                                        }
                                    });
                                    ad.show();
                                }
                                break;
                                case 1: {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, UploadFolderSelector.class);
                                    intent.putExtra("server", SelServer);
                                    intent.putExtra("function", 5).putExtra("filename", isCheckedName).putExtra("filepath", isCheckedPath);
                                    // Request code 113 returns the result to the activity, not to
                                    // this fragment.
                                    mActivity.startActivityForResult(intent, 113);
                                }
                                break;
                                case 2: {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity , UploadFolderSelector.class);
                                    intent.putExtra("server", SelServer);
                                    intent.putExtra("function", 4).putExtra("filename", isCheckedName).putExtra("filepath", isCheckedPath);
                                    startActivity(intent);
                                }
                                break;

                                case 3: {
                                    if (!CommonResource.checkDownloadFolderAvailable(mActivity)) {
                                        break;
                                    }
                                    // Only one multi-download setup may run at a time, across
                                    // every instance of this fragment, because the field is
                                    // static. A second request while it is set is ignored. The
                                    // finish handler clears it.
                                    if (multiDownloadInitialThread != null)
                                        break;

                                    CommonResource.showLoadingProgressDialog(mActivity, false, false);
                                    multiDownloadInitialThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                File[] cacheFiles;
                                                File cacheDir = mActivity.getCacheDir();
                                                ArrayList<FileItem> list = mFileList;

                                                // The static selection map and the list reference
                                                // are read on this thread after the dialog closed.
                                                // Changes made to the selection in the meantime
                                                // change what is queued.
                                                for (int i = 0; i < mMultiSelectList.size(); i++) {
                                                    try {
                                                        if (mMultiSelectList.get(Integer.valueOf(i)).booleanValue()) {
                                                            String currentPath = CommonResource.getCurrentFolderPath();
                                                            FileItem mfile = new FileItem(list.get(i));
                                                            // Downloads go to a folder named after the server
                                                            // inside the configured download path.
                                                            mfile.setDownloadDestPath(SystemConfig.getDownloadPath(mActivity) + session.getServerName() + "/");
                                                            if (mfile.getSearchPath() != null && mfile.getSearchPath().length() > 0) {
                                                                currentPath = mfile.getSearchPath();
                                                            }
                                                            mDownloadService.addDownloadItem(SelServer, mfile, currentPath, CommonResource.transferRealtoDispalyPath(mActivity, currentPath), true);
                                                            // The path of the first queued item is remembered as
                                                            // the folder-mode path of the download service.
                                                            if (mDownloadService.getDownloadList().size() == 1) {
                                                                if (list.get(i).getSearchPath() == null) {
                                                                    downloadServiceFolderModePath = CommonResource.getCurrentFolderPath();
                                                                } else {
                                                                    downloadServiceFolderModePath = list.get(i).getSearchPath();
                                                                }
                                                            }
                                                            // Cached copies are matched by name with "/"
                                                            // replaced by "-". For example "a/b.jpg" removes any
                                                            // cache file whose name contains "a-b.jpg".
                                                            cacheFiles = cacheDir.listFiles();
                                                            for (File f : cacheFiles) {
                                                                if (f.getName().contains(list.get(i).getName().toString().replace("/", "-"))) {
                                                                    f.delete();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        DebugLog.log(e);
                                                    }
                                                }
                                                // The handler runs on the UI thread, where it
                                                // dismisses the progress dialog, clears the guard
                                                // and opens the transfer page.
                                                mMultiDownloadInitializeFinishHandler.sendEmptyMessage(0);
                                            } catch (Exception e) {
                                                DebugLog.log(e);
                                            }
                                        }
                                    });
                                    multiDownloadInitialThread.start();
                                }

                                break;
                                case 5: {
                                    if(isCompressPath != null && isCompressPath.size() > 0){
                                        // A file's default zip name drops only the last extension,
                                        // so "report.v2.pdf" gives "report.v2". A folder keeps its
                                        // full name.
                                        String zipFilenameDefault = originaCompressFilename;
                                        if(selectIsFolder == false) {
                                            if (originaCompressFilename.contains(".")) {
                                                zipFilenameDefault = originaCompressFilename.substring(0, originaCompressFilename.lastIndexOf("."));
                                            }
                                        }
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, ZipSettingsActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("zip_file_path", CommonResource.getCurrentFolderPath());
                                        bundle.putString("zip_file_name", zipFilenameDefault);
                                        bundle.putStringArrayList("zip_content_item_list", isCompressPath);
                                        intent.putExtras(bundle);
                                        intent.putExtra("server", SelServer);
                                        startActivity(intent);
                                    }
                                }
                                break;
                                case 6:
                                    Intent intent = ShareLinkSettingEx.createIntent(mActivity, SelServer, CommonResource.getCurrentFolderPath(), isCheckedItem);
                                    startActivity(intent);
                                    break;
                                case 7: {
                                    selectMediaItem.clear();
                                    int select = 0;
                                    int audio_cnt = 0;
                                    int photo_cnt = 0;
                                    int video_cnt = 0;
                                    String notifyDialogTitle = getActivity().getResources().getString(R.string.streaming_to);

                                    for(int i = 0; i < isCheckedItem.size(); i++)
                                    {
                                        String type = isCheckedItem.get(i).getType();
                                        if(type.equals(CommonResource.AUDIO_TYPE))
                                        {
                                            // Bit mask of the selected media types: audio 1, photo
                                            // 2, video 4. A single type (1, 2 or 4) goes straight
                                            // to the device list, 0 shows "media only", and any
                                            // mix (3, 5, 6, 7) asks which type to stream.
                                            select |= (1 << 0);
                                            audio_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                        else if(type.equals(CommonResource.PHOTO_TYPE))
                                        {
                                            select |= (1 << 1);
                                            photo_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                        else if(type.equals(CommonResource.VIDEO_TYPE))
                                        {
                                            select |= (1 << 2);
                                            video_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                    }

                                    switch(select)
                                    {
                                        case 0:
                                            QBU_DialogManagerV2.showMessageDialog(getActivity(), notifyDialogTitle , mActivity.getResources().getString(R.string.only_support_media_type));
                                            break;
                                        case 1:
                                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), "audio", true, selectMediaItem, 0, false);
                                            break;
                                        case 2:
                                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), "photo", true, selectMediaItem, 0, false);
                                            break;
                                        case 4://video
                                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), "video", true, selectMediaItem, 0, false);
                                            break;
                                        default:
                                        {
                                            final ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<HashMap<String, Object>>();
                                            final String audioTitle = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                            final String videoTitle = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                            final String photoTitle = mActivity.getResources().getString(R.string.str_dialog_photo_file);

                                            // The choices are listed in the order audio, video,
                                            // photo, and only for types that were selected.
                                            if(audio_cnt > 0) {
                                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                                itemMap.put("item_master_info", audioTitle);
                                                arrayChoiceList.add(itemMap);
                                            }

                                            if(video_cnt > 0) {
                                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                                itemMap.put("item_master_info", videoTitle);
                                                arrayChoiceList.add(itemMap);
                                            }

                                            if(photo_cnt > 0) {
                                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                                itemMap.put("item_master_info", photoTitle);
                                                arrayChoiceList.add(itemMap);
                                            }

                                            String notifyDialogMsg = mActivity.getResources().getString(R.string.only_support_one_type_type);
                                            QBU_DialogManagerV2.showMultiItemDialog(getActivity(), notifyDialogMsg, arrayChoiceList, false, false, null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (QBU_DialogMgr.getInstance () != null) {
                                                        // cancel button event
                                                        QBU_DialogMgr.getInstance().closeDialog();
                                                    }
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    int position = 0;
                                                    QBU_UtilViewHolder evh = (QBU_UtilViewHolder) v.getTag();
                                                    if (evh != null) {
                                                        position = evh.position;
                                                    }
                                                    if (QBU_DialogMgr.getInstance() != null) {
                                                        QBU_DialogMgr.getInstance().closeDialog();
                                                    }

                                                    // The chosen row is matched by its title text.
                                                    // Anything that is not the audio or video title
                                                    // counts as photo.
                                                    String currentFileType = "photo";
                                                    if (((HashMap) arrayChoiceList.get(position)).containsValue(audioTitle)) {
                                                        currentFileType = "audio";
                                                    } else if (((HashMap) arrayChoiceList.get(position)).containsValue(videoTitle)) {
                                                        currentFileType = "video";
                                                    }

                                                    if(CommonResource.isMultizonePhotoType(currentFileType))
                                                        currentFileType = CommonResource.PHOTO_TYPE;

                                                    ArrayList<FileItem> currentMediaItems = new ArrayList<>();
                                                    currentMediaItems.addAll(selectMediaItem);

                                                    // Only items of the chosen type are kept for
                                                    // streaming.
                                                    selectMediaItem.clear();
                                                    for (int i = 0; i < currentMediaItems.size(); i++) {
                                                        if (currentMediaItems.get(i).getType().equals(currentFileType))
                                                            selectMediaItem.add(currentMediaItems.get(i));
                                                    }
                                                    MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), currentFileType, true, selectMediaItem, 0, false);
                                                }
                                            });
                                        }
                                            break;
                                    }
                                }
                                break;
                                case 8: {
                                    selectMediaItem.clear();
                                    int photo_cnt = 0;

                                    for(int i = 0; i < isCheckedItem.size(); i++)
                                    {
                                        String type = isCheckedItem.get(i).getType();
                                        if(type.equals(CommonResource.PHOTO_TYPE))
                                        {
                                            photo_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                    }

                                    String notifyDialogTitle = getActivity().getResources().getString(com.zendavel.qfile.R.string.share_now_photo);
                                    // Share now accepts 1 to 10 photos. Other types in the
                                    // selection are ignored, and zero or more than ten photos only
                                    // show a message.
                                    if(photo_cnt == 0) {
                                        QBU_DialogManagerV2.showMessageDialog(getActivity(), notifyDialogTitle , mActivity.getResources().getString(R.string.str_only_support_photo_type));
                                    } else if(photo_cnt > 10) {
                                        QBU_DialogManagerV2.showMessageDialog(getActivity(), notifyDialogTitle , mActivity.getResources().getString(R.string.str_only_support_10_photo));
                                    } else {
                                        new FileDetailDownloadFile(mActivity).startDownloadFileWithPermission(getActivity(), session, selectMediaItem, 18);

                                        resetToSinglePickMode();
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                            // Actions 1, 2, 5 and 6 leave multi-pick at once. Delete leaves it
                            // after confirmation, download in the finish handler, share now only
                            // on success, and streaming stays in multi-pick.
                            switch (action) {
                                case 1:
                                case 2:
                                case 5:
                                case 6:
                                    resetToSinglePickMode();
                            }
                        }
                    });
                }
            }).start();
        }
    };

    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The guard is cleared first so that a later download can start even if opening
                // the transfer page fails. Pick mode is reset in every case.
                multiDownloadInitialThread = null;
                CommonResource.dismissLoadingProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("bg_task_page_type", 1);
                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            resetToSinglePickMode();
        }
    };

    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long n){
            ViewHolder holder = null;
            if(view != null){
                holder = (ViewHolder) view.getTag();
                holder.cBox.toggle();
            }
            MultiSelectAdapter adapter;
            if (mListViewType) {
                adapter = mFileListAdapter;
            } else {
                adapter = mFileGridAdapter;
            }
            // With a view, the checkbox ends up as the opposite of the stored selection for that
            // position. The toggle above only matters for the instant before this line.
            if(holder != null) holder.cBox.setChecked(!adapter.isSelected.get(position));
            if (adapter != null) {
                int total = adapter.getCount();
                int selectTotal = 0;
                if(holder != null){
                    adapter.isSelected.put(Integer.valueOf(position), Boolean.valueOf(holder.cBox.isChecked()));
                }
                else{
                    // Without a view, the long id decides the state: 1 selects and any other value
                    // deselects.
                    adapter.isSelected.put(Integer.valueOf(position), (n == 1) ? true:false);
                }
                // The count expects a selection entry for every index below getCount().
                for (int i = 0; i < total; i++) {
                    if (adapter.isSelected.get(i)) {
                        selectTotal++;
                    }
                }
                ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText("" + selectTotal);
                if(holder != null){
                    mListView.setItemChecked(position, holder.cBox.isChecked());
                    mGridView.setItemChecked(position, holder.cBox.isChecked());
                }
                selectCountChanged(selectTotal);
            }

        }
    };

    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long n){
            ShowHideUpperMene(View.GONE);
            LayoutInflater inflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View progressBar=inflater.inflate(com.zendavel.qfile.R.layout.hd_reading_progressbar, null);
            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(progressBar);
            fileIcon = (ImageView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_icon);
            fileName = (TextView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_name);
            progress = (ProgressBar) dialog.findViewById(com.zendavel.qfile.R.id.read_file_progress);
            cancelBtn = (Button) dialog.findViewById(com.zendavel.qfile.R.id.read_btn_cancel);
            progress.setMax(100);
            cancelBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    downloadFlag = false;
                    ListController.isloading = false;
                    // Cancel clears the loading flags, stops the open thread and deletes the
                    // partly written temp file of the current item.
                    File file = new File(UtilString.getTempFolderFullPath(mActivity) + currentFile.getName());
                    if(openThread != null) openThread.interrupt();
                    openThread = null;
                    file.delete();
                    dialog.dismiss();
                }
            });

            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            FileItem mls = null;
            // Positions past the end of the list, or any position with no list, are ignored.
            if(mFileList != null && position < mFileList.size()){
                mls = mFileList.get(position);
            }
            else{
                return;
            }

            if(mls != null){
                // The sync folder and team root rows open their own fixed paths instead of the
                // generic folder navigation.
                if(mls.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)){
                    QsyncFolderClickEvent.onClick(view);
                    return;
                }
                else if(mls.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)){
                    TeamFolderClickEvent.onClick(view);
                    return;
                }
                currentFile = mls;
                // The download runs only while downloadFlag is set. Success is handed to
                // dismissDialog, and failure or a cleared flag stops the thread and closes the
                // dialog.
                openThread = new Thread(new Runnable(){
                    public void run() {
                        if( downloadFlag ){
                            updateProgress();
                            downloadFile = ListController.downloadFilefromServer(session, currentFile, getActivity());
                            if( downloadFile != null)dismissDialog.sendEmptyMessage(0);
                            else{
                                ListController.isloading = false;
                                if(openThread != null) openThread.interrupt();
                                dialog.dismiss();
                            }
                        }else{
                            ListController.isloading = false;
                            if(openThread != null) openThread.interrupt();
                            dialog.dismiss();
                        }
                    }
                });

                // When the activity was started to return content, media and documents are
                // downloaded and returned after the network, free-space and size-limit checks,
                // instead of being opened.
                if(SystemConfig.ACTION_GET_CONTENT == 1){
                    if(mls.getType().equals(CommonResource.AUDIO_TYPE) ||
                            mls.getType().equals(CommonResource.PHOTO_TYPE) ||
                            mls.getType().equals(CommonResource.VIDEO_TYPE) ||
                            mls.getType().equals(CommonResource.DOCUMENT_TYPE)){
                        if( QBW_NetworkUtil.needCheckNetwork(server)) {
                            if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        boolean blAvailable = CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()));
                        if (blAvailable == false){
                            return;
                        }
                        boolean isOverLimitation = CommonResource.isFileSizeOverLimitation(mActivity, currentFile);
                        if (isOverLimitation == true) {
                            return;
                        }
                        startOpenIn();
                        return;
                    }
                }

                if(mls.getType().equals(CommonResource.FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)
                        ) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    LinkedList <String> mLocalPath = new LinkedList();
                    String searchPath = "";
                    boolean tempCheck = false;
                    boolean itemAdd = false;
                    if(mDoFilterList == 1){//MyFavorite
                        if((mls.getMyFavoriteFullPath() != null) && (mls.getMyFavoriteFullPath().startsWith("qtf://"))){
                            itemAdd = true;
                            //check team path
                            mLocalPath.add("/home");
                            mLocalPath.add("/.Qsync");
                            mLocalPath.add("/.qtf_TeamFolder");
                            String[] mAddPaths = mls.getMyFavoriteFullPath().replace("qtf://", "@qtf+temp_").split("/");

                            for(int i=0; i < mAddPaths.length; i++){
                                if(mAddPaths[i].length() > 0){
                                    mLocalPath.add("/" + mAddPaths[i].replace("@qtf+temp_", "qtf://"));
                                }
                            }
                        }
                        else{
                            searchPath = mls.getMyFavoriteSubPath();
                            // A sub path of exactly "/" means the favourite is itself the target,
                            // so its full path is the only segment.
                            if(searchPath.equals(File.separator)){
                                mLocalPath.add(mls.getMyFavoriteFullPath());
                                itemAdd = true;
                            }
                            else{
                                // This splits a favourite sub path into one segment per level.
                                // Example: "/a/b/c" adds "/a", then "/b", then "/c". The last
                                // segment is added after the loop because indexOf finds no further
                                // "/".
                                int firstPos = searchPath.indexOf("/", 1);
                                while(firstPos > 0){
                                    mLocalPath.add(searchPath.substring(0, firstPos));
                                    searchPath = searchPath.substring(firstPos);
                                    firstPos = searchPath.indexOf("/", 1);
                                }
                                mLocalPath.add(searchPath);
                            }
                        }
                    }
                    else{
                        if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0){
                            for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++){
                                mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                            }
                        }
                    }
                    if(mls.getSearchPath() != null && mls.getSearchPath().length() > 0){//Search
                        mLocalPath.clear();
                        String mCheckPath = mls.getSearchPath();
                        if(mCheckPath.startsWith("qtf://")){
                            tempCheck = true;
                            mCheckPath = "/home/.Qsync/.qtf_TeamFolder" + File.separator + mCheckPath;
                        }
                        String[] mAddPaths = mCheckPath.replace("qtf://", "@qtf+temp_").split("/");
                        for(int i=0; i < mAddPaths.length; i++){
                            if(mAddPaths[i].length() > 0){
                                mLocalPath.add("/" + mAddPaths[i].replace("@qtf+temp_", "qtf://"));
                            }
                        }
                    }
                    else if(mls.getOriginalPath().startsWith("/remote:")){//SearchAll
                        mLocalPath.clear();
                        String[] mAddPaths = mls.getOriginalPath().split("/");
                        for(int i=0; i < mAddPaths.length; i++){
                            if(mAddPaths[i].length() > 0){
                                mLocalPath.add("/" + mAddPaths[i]);
                            }
                        }
                    }
                    if(!itemAdd && (!(mls.getOriginalPath().startsWith("/remote:") || mls.getOriginalPath().startsWith("qtf://")) || tempCheck)) mLocalPath.add("/" + mls.getName());
                    if(mIsTeamFolderListPage) mLocalPath.add("/" + mls.getOriginalPath());
                    String mParentFolderPath = mParentPath;
                    // With a filter active, the parent path for the next page comes from the
                    // item's search path instead of mParentPath.
                    if(FilterList && mls != null && mls.getSearchPath() != null && !mls.getSearchPath().isEmpty()) {
                        mParentFolderPath = mls.getSearchPath();
                    }
                    if (mActivity != null) {
                        ((IDrawerSetInfo) mActivity).goToSelectFolder(mLocalPath, mDoFilterList, mParentFolderPath);
                    }
                } else if (mls.getType().equals(CommonResource.AUDIO_TYPE) && (Build.VERSION.SDK_INT > 10 || session.getSSL().equals("https://") == false)) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    FileDetail.setFileItem(mls);
                    if(CommonResource.checkFileSupportStreaming(mls) ){
                        // When casting was started manually but the receiver is not connected yet,
                        // playback waits in a dialog, and currentFile keeps the item for later.
                        if(mConnectCastManually && !mCastManager.isApplicationConnected()  ) {
                            currentFile = mls;
                            showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
                            return;
                        }
                        gotoAudioPlayer();
                    }else{
                        streamingAudioWithOtherApps();
                    }
                } else if (mls.getType().equals(CommonResource.PHOTO_TYPE)) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if(server != null){
                        server.getUniqueID();
                    }else if(session != null && session.getServer() != null){
                        session.getServer().getUniqueID();
                    }
                    FileDetail.setFileItem(mls);
                    if(mConnectCastManually && !mCastManager.isApplicationConnected()  ) {
                        currentFile = mls;
                        showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
                        return;
                    }
                    gotoPhotoPlayer();
                }else if (mls.getType().equals(CommonResource.VIDEO_TYPE)) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Models that isESNAS accepts skip the firmware check. All others need 3.8.0
                    // or later to stream, and otherwise are offered download and open.
                    boolean bFWSupport310 = (session != null && session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) ? true : QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion());
                    if (!bFWSupport310) {
                        showConfirmDownloadAndOpenDialog();
                        return;
                    }
                    // Streaming uses the viewer URL instead of the download URL of the same item.
                    mls.setHttpPath(mls.getPath().replace("func=download", "func=get_viewer"));
                    VideoPlayer.setVideoFile(mls, session);
                    FileDetail.setFileItem(mls);

                    if ( CommonResource.checkFileSupportStreaming(mls) ) {
                        try {
                            int quality = SystemConfig.VIDEO_QUALITY_RULE;
                            String VideoTranscodePath = CommonResource.getTranscodingFilePath(mls, quality);

                            // currentFile is mls here, so the transcode path replaces the viewer
                            // URL set above.
                            currentFile.setHttpPath(VideoTranscodePath);
                            if(mConnectCastManually && !mCastManager.isApplicationConnected()  ) {
                                currentFile = mls;
                                showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
                                return;
                            }
                            // Inside remote folders the user picks a player with the viewer URL.
                            // Elsewhere online streaming starts directly.
                            if (CommonResource.isInRemoteFolder()) {
                                String mlsPath = currentFile.getPath().replace("func=download", "func=get_viewer");
                                VideoInfo videoInfo = new VideoInfo(0, false);
                                videoInfo.setMediaURL(mlsPath);
                                CommonResource.showVideoPlayerSelectDlg(mActivity, session, currentFile, videoInfo);
                            } else {
                                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);
                            }
                        }
                        catch (Exception e) {
                            DebugLog.log(e);
                            // A missing video player is recognised only from the exception message
                            // text.
                            if (e.getMessage().contains("No Activity found to handle Intent")) {
                                Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                            }
                            DebugLog.logE("error: " + e.getMessage());
                        }
                    }
                    else {
                        startOpenIn();
                    }
                }else if(mls.getType().equals(CommonResource.DOCUMENT_TYPE)){//document
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    startOpenIn();
                } else if (mls.getExtention().equalsIgnoreCase("vcf") && session.isToGoBox()) {
                    ContactsBackgroundTask contactsBackgroundTask = new ContactsBackgroundTask(getActivity(), session.getServer(), callback);
                    contactsBackgroundTask.startDownloadContacts(mls);
                } else {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    boolean blAvailable = CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()));
                    if (blAvailable == false){
                        return;
                    }
                    boolean isOverLimitation = CommonResource.isFileSizeOverLimitation(mActivity, currentFile);
                    if (isOverLimitation == true) {
                        return;
                    }
                    startOpenIn();
                }
            }
        }
    };

    boolean downloadFlag = false;
    File downloadFile = null;
    private Dialog dialog ;
    private ImageView fileIcon;
    private TextView fileName;
    private Button cancelBtn;
    private ProgressBar progress;
    private FileItem currentFile;
    InputMethodManager imm;
    private Thread openThread;
    private File contactsImportFile = null;
    Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg != null) {
                Bundle option = msg.getData();
                // An empty downloaded contact file is deleted and reported as nothing to import.
                // Any other file is handed to a vCard viewer with request code 114.
                if (option.getBoolean("result")) {
                    String filePath = option.getString("filePath");
                    if (contactsImportFile != null) {
                        contactsImportFile = null;
                    }
                    contactsImportFile = new File(filePath);
                    if (contactsImportFile.length() == 0) {
                        contactsImportFile.delete();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(R.string.no_need_to_import_contact);
                        dialog.setPositiveButton(com.zendavel.qfile.R.string.ok, null);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setDataAndType(QCL_Uri.parse("file://" + filePath, getActivity() ,mIntent), "text/x-vcard"); /* MIME Type */
                        try {
                            mActivity.startActivityForResult(mIntent, 114);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                } else {
                    // On failure, the error code and message from the task are shown as they are.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Error code " + option.getInt("code") + "\n" + option.getString("message"));
                    dialog.setPositiveButton(com.zendavel.qfile.R.string.ok, null);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            return false;
        }
    };

    private Handler dismissDialog = new Handler(){
        @Override
        public void handleMessage(Message msg){
            downloadFlag = false;
            ListController.isloading = false;

            // In content-picking mode the downloaded file is returned as the activity result and
            // the activity finishes. Otherwise it is opened in another app.
            if(SystemConfig.ACTION_GET_CONTENT == 1){
                try {
                    Intent intent = new Intent();
                    Bundle bundle_intent = new Bundle();
                    intent.putExtras(bundle_intent);
                    intent.setData(QCL_Uri.parse("file://" + downloadFile, getActivity() ,intent));

                    mActivity.setResult(Activity.RESULT_OK, intent);
                    if(openThread != null)openThread.interrupt();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                progress.setProgress(100);
                dialog.dismiss();
                mActivity.finish();
            } else {
                openWithOtherAPP();
                if(openThread != null)openThread.interrupt();
                progress.setProgress(100);
                dialog.dismiss();
            }
        }
    };

    public Handler noNetworkHandler = new Handler(){
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
    };

    public Handler serverRequestFailedHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Failures without an exception or message are dropped. Otherwise a debug toast shows
            // the message, plus the server response when one is present.
            if (mActivity == null)
                return;
            Exception e = (Exception) msg.obj;
            if (e == null)
                return;
            if (e.getMessage() == null)
                return;

            try {
                String error = mActivity.getString(R.string.error_generic) + e.getMessage();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String response = bundle.getString("response");
                    if (response != null)
                        error += " response: " + response;
                }
                ConfigDebugToast.show(mActivity, error, Toast.LENGTH_LONG);
                DebugLog.log(error);
            } catch (Exception ex) {
                DebugLog.log("Exception: " + ex.toString());
            }
        }
    };

    public Handler pathExistsHandler = new Handler(){
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, mActivity.getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    public Handler mQuotaLimitExceededHandler = new Handler(){
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, getString(R.string.quota_limit_exceeded), Toast.LENGTH_LONG).show();
        }
    };

    private Handler progressHandler = new Handler();
    private Runnable update_progress = new Runnable(){
        public void run() {
            updateProgress();
        }
    };
    private View.OnClickListener pathEvent = new View.OnClickListener() {
        public void onClick(View v) {
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            try{
                int vID = v.getId();
                // The root view is handled as the first breadcrumb view, so tapping it pops to the
                // first level.
                if(vID == com.zendavel.qfile.R.id.RootPath) vID = com.zendavel.qfile.R.id.CurrentPath;
                String currentResource = new String(currentPath);
                int startIndex = 0;
                String currentSelectFolderPath = ((NasFileListActivity) mActivity).getCurrentSelectMenuPath();

                // Before splitting, the displayed path is rebuilt the way the breadcrumb shows it.
                // In mode 2 the favourite's root is stripped, the /home/.Qsync prefix is shown as
                // /Qsync, and mParentPath is removed. An empty result becomes "/".
                if(mDoFilterList == 2 && currentSelectFolderPath.startsWith("qtf://")){
                    currentSelectFolderPath = CommonResource.getMyFavoriteTeamFolderPath("/home/.Qsync/.qtf_TeamFolder/" + currentSelectFolderPath);
                }
                else{
                    int firstPos = (currentSelectFolderPath == null) ? 0 : currentSelectFolderPath.indexOf(File.separator, 1);
                    if(firstPos >= 0){
                        currentSelectFolderPath = CommonResource.getFolderPath(currentSelectFolderPath);
                    }
                    else{
                        currentSelectFolderPath = File.separator;
                    }
                }

                if(mDoFilterList == 2 ){
                    if(currentSelectFolderPath.startsWith("qtf://")){
                        currentResource = currentResource.replace(currentSelectFolderPath, "");
                    }
                    else if(currentSelectFolderPath.isEmpty() == false){
                        int firstPos = currentResource.indexOf(File.separator, 1);
                        if(firstPos >= 0){
                            currentResource = currentResource.replace(currentSelectFolderPath, File.separator);
                        }
                    }
                }
                boolean mIsFromQsync = "/home/.Qsync".length() > 0 && currentResource.startsWith("/home/.Qsync");
                if("/home/.Qsync".length() > 0 && currentResource.startsWith("/home/.Qsync")){
                    currentResource = currentResource.replace("/home/.Qsync", "/Qsync");
                }

                if(mParentPath != null && mParentPath.isEmpty() == false){
                    currentResource = currentResource.replace(mParentPath, "");
                }
                if(currentResource == null || currentResource.length() <= 0){
                    currentResource = File.separator;
                }
                String[] parts = (mDoFilterList == 2 ? currentResource.replace("qtf://", "@qtf+temp_") : currentResource).split("/");
                if(currentPickMode != null){
                    resetToSinglePickMode();
                }
                resumePosition = -1;
                int findIndex = 0;
                int[] pathViews = {com.zendavel.qfile.R.id.CurrentPath , com.zendavel.qfile.R.id.CurrentPath2 , com.zendavel.qfile.R.id.CurrentPath3 , com.zendavel.qfile.R.id.CurrentPath4};
                for(findIndex = 0; findIndex < pathViews.length; findIndex++){
                    if(vID == pathViews[findIndex]) break;
                }
                if(findIndex >= pathViews.length){
                    return;
                }

                LinkedList<String> mLocalPath = new LinkedList();
                if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0) {
                    for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++) {
                        mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                    }
                }

                // The breadcrumb has four path views and parts[0] is always empty, so this branch
                // means the whole path fits on screen. Example: "/a/b/c" splits into ["", "a",
                // "b", "c"], length 4. Tapping CurrentPath2 (findIndex 1) removes two trailing
                // segments (i = 2 and 3), so startIndex is 2. Tapping CurrentPath4 (findIndex 3)
                // is the folder already shown, so it returns.
                if(pathViews.length >= parts.length){
                    //parts[0] is empty
                    if(findIndex + 1 == parts.length){
                        return;
                    }
                    else{
                        for(int i = findIndex + 1; i < parts.length; i++) {
                            try {
                                // Running out of segments ends the loop instead of failing, so
                                // startIndex counts only the segments actually removed.
                                mLocalPath.removeLast();
                                startIndex++;
                            } catch (NoSuchElementException ee) {
                                break;
                            }
                        }
                    }
                }
                else{
                    // When the path is deeper than four levels, the views show only the last
                    // levels, and the last view is the current folder. Example: "/a/b/c/d/e" has 6
                    // parts. Tapping CurrentPath3 (findIndex 2) removes one segment, and tapping
                    // CurrentPath4 removes none.
                    for(int i = pathViews.length; i > findIndex + 1; i--){
                        try {
                            mLocalPath.removeLast();
                            startIndex++;
                        } catch (NoSuchElementException ee) {
                            break;
                        }
                    }
                }
                if(mBackgroundTask != null) {
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }
                if (mActivity != null) {
                    // In mode 2, a single remaining part means the user went above the favourite,
                    // so the favourites list is shown instead of a folder.
                    if (mDoFilterList == 2 && parts.length - startIndex == 1) {
                        ((NasFileListActivity) mActivity).goToMyFavoriteList();
                    } else {
                        // A path that is empty, or that is only the /home/.Qsync root, falls back
                        // to the root list (mode 0) or to the favourites list (other modes).
                        if (mLocalPath != null && mLocalPath.size() != 0 && !(mIsFromQsync && mLocalPath.size() ==1 )) {
                            ((IDrawerSetInfo) mActivity).jumpToSelectFolder(startIndex);
                        } else {
                            if(mDoFilterList == 0) {
                                ((IDrawerSetInfo) mActivity).goToRoot();
                            } else {
                                ((NasFileListActivity) mActivity).goToMyFavoriteList();
                            }
                        }
                    }
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };


    private int  currentFirstVisibleItem = 0;
    private int  currentVisibleItemCount = 0;
    private int  currentTotalItemCount = 0;
    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // More items load only when scrolling stops at the bottom and the server reports
                // more than is shown. Example: totalItem 1200 with 500 shown loads the next page.
                // At /home/.Qsync on firmware 4.3.0 or later, one extra row is added before
                // comparing.
                if ((currentFirstVisibleItem + currentVisibleItemCount) >= currentTotalItemCount) {
                    int qsyncItemSize = 0;
                    if(CommonResource.getCurrentFolderPath().equals("/home/.Qsync") && session!= null){
                        if(!session.isToGoBox()) {
                            if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                                qsyncItemSize = 1;
                            }
                        }
                    }
                    int total = totalItem + qsyncItemSize;
                    if(total > 0 && total > currentTotalItemCount) {
                        moreEvent.onClick(null);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // resumePosition is the first visible index plus one, or -1 at the top, and is shared
            // by all instances because it is static.
            if(firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            currentTotalItemCount = totalItemCount;
        }
    };

    private AbsListView.OnScrollListener scrollEventGetPos = new AbsListView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }
        }
    };

    /**
     * Long press starts multi-pick and selects the item, but only below the root (path longer than
     * "/"). Returning true consumes the press.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        public boolean onItemLongClick(AdapterView<?> parent, View v ,int position, long id)
        {
            if (currentPath != null && currentPath.length() > 1) {
                pickModeEvent.onClick(null);
                onUpdateItemCheckedStatusEvent.onItemClick(parent, v, position, id);
            }
            return true;
        }
    };

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(com.zendavel.qfile.R.menu.cab_nas_file_list_actions, menu);
            // Pull-to-refresh is off while the action bar is open and is turned back on when it
            // closes.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                // Items are read by position with menu.getItem(i), so this array must list the
                // actions in the same order as cab_nas_file_list_actions. A menu with fewer than
                // ten items throws, and the catch below then skips the rest of the preparation.
                int[] cmdItems = new int[]{com.zendavel.qfile.R.id.action_select_all, com.zendavel.qfile.R.id.action_delete, com.zendavel.qfile.R.id.action_copy, com.zendavel.qfile.R.id.action_move, com.zendavel.qfile.R.id.action_rename, com.zendavel.qfile.R.id.action_download, com.zendavel.qfile.R.id.action_compress, com.zendavel.qfile.R.id.action_sharelink, com.zendavel.qfile.R.id.action_sharenow, com.zendavel.qfile.R.id.action_streamingto};
                for (int i = 0; i < cmdItems.length; i++) {
                    MenuItem item = menu.getItem(i);

                    // Mode 1 shows only select all and delete. Delete is retitled as remove from
                    // favourites and is visible once something is selected.
                    if (mDoFilterList == 1) {
                        if (cmdItems[i] == com.zendavel.qfile.R.id.action_delete) {
                            item.setTitle(R.string.qcl_remove_my_favorite);
                            item.setVisible((mSelectCount > 0) ? true : false);
                        } else if (cmdItems[i] == com.zendavel.qfile.R.id.action_select_all) {

                        } else {
                            item.setVisible(false);
                        }
                    } else {
                        // Remote folders that are not cache mounts hide streaming, compress and
                        // share link. Rename needs exactly one selected item. Everything else
                        // needs at least one.
                        if (CommonResource.isInRemoteNotCacheMount()) {
                            if (cmdItems[i] == com.zendavel.qfile.R.id.action_streamingto
                                    || cmdItems[i] == com.zendavel.qfile.R.id.action_compress
                                    || cmdItems[i] == com.zendavel.qfile.R.id.action_sharelink) {
                                // streaming to, compress , share link not support in remote folder (exclude cache mount folder)
                                item.setVisible(false);
                            } else if(cmdItems[i] == com.zendavel.qfile.R.id.action_rename){
                                item.setVisible((mSelectCount == 1) ? true : false);
                            } else if (cmdItems[i] == com.zendavel.qfile.R.id.action_select_all) {
                            } else {
                                item.setVisible((mSelectCount > 0) ? true : false);
                            }
                        } else {
                            if (cmdItems[i] == com.zendavel.qfile.R.id.action_streamingto) {
                                // support firmware version 4.2.0
                                if(session != null && (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion()) && CommonResource.isCanShowMultizone() && CommonResource.showMultizone && !QCL_BoxServerUtil.isTASDevice())){
                                    item.setVisible((mSelectCount > 0) ? true : false);
                                } else {
                                    item.setVisible(false);
                                }
                            } else if(cmdItems[i] == com.zendavel.qfile.R.id.action_rename){
                                item.setVisible((mSelectCount == 1) ? true : false);
                            } else if (cmdItems[i] == com.zendavel.qfile.R.id.action_select_all) {
                            } else {
                                item.setVisible((mSelectCount > 0) ? true : false);
                            }
                        }
                    }
                    // While a filter is active, share link accepts a single item only.
                    if (cmdItems[i] == com.zendavel.qfile.R.id.action_sharelink && (FilterList == true && mSelectCount > 1)) {
                        item.setVisible(false);
                    }
                    // On servers where isQGenie() is true, non-admins lose delete, move and
                    // rename, and compress, share link and streaming are hidden for everyone.
                    if (mActivity != null && ((IDrawerSetInfo) mActivity).getServer() != null && ((IDrawerSetInfo) mActivity).getServer().isQGenie()) {
                        if (session != null && !session.isAdmin() && (cmdItems[i] == com.zendavel.qfile.R.id.action_delete || cmdItems[i] == com.zendavel.qfile.R.id.action_move || cmdItems[i] == com.zendavel.qfile.R.id.action_rename) )
                        {
                            item.setVisible(false);
                        }
                        if (cmdItems[i] == com.zendavel.qfile.R.id.action_compress
                                || cmdItems[i] == com.zendavel.qfile.R.id.action_sharelink
                                || cmdItems[i] == com.zendavel.qfile.R.id.action_streamingto) {
                            item.setVisible(false);
                        }
                    }
                }
                // In the recycle bin only delete, select all and recover stay. Outside it, recover
                // is hidden.
                if (CommonResource.isInRecycle(currentPath)) {
                    int[] hiddenItems = new int[]{com.zendavel.qfile.R.id.action_copy, com.zendavel.qfile.R.id.action_move, com.zendavel.qfile.R.id.action_rename, com.zendavel.qfile.R.id.action_download, com.zendavel.qfile.R.id.action_compress, com.zendavel.qfile.R.id.action_sharelink, com.zendavel.qfile.R.id.action_streamingto, com.zendavel.qfile.R.id.action_sharenow};
                    for (int i = 0; i < hiddenItems.length; i++) {
                        MenuItem item = menu.findItem(hiddenItems[i]);
                        if (item != null) {
                            item.setVisible(false);
                        }
                    }

                    if (menu.findItem(com.zendavel.qfile.R.id.action_recover) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_recover).setVisible(true);
                    }
                } else {
                    if (menu.findItem(com.zendavel.qfile.R.id.action_recover) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_recover).setVisible(false);
                    }
                }

                // These folders hide every action that changes or streams their content. Copy,
                // download and share link are left as they are.
                if(CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath()) == true) {
                    int[] hiddenItems = new int[] { com.zendavel.qfile.R.id.action_delete, com.zendavel.qfile.R.id.action_move, com.zendavel.qfile.R.id.action_rename, com.zendavel.qfile.R.id.action_compress, com.zendavel.qfile.R.id.action_streamingto };
                    for(int i = 0; i < hiddenItems.length; i++) {
                        MenuItem item = menu.findItem(hiddenItems[i]);
                        if (item != null) {
                            item.setVisible(false);
                        }
                    }
                }

            }
            catch (Exception e) {
                DebugLog.log(e);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case com.zendavel.qfile.R.id.action_copy: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_move: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiMove));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_rename: {
                        mDoReamneHandler.sendEmptyMessage(0);
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_download: {
                        // Download asks for storage permission first, with request code 200.
                        // Without it only a toast is shown.
                        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiDownload));
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_delete: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiDel));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_compress: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_Compress));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_sharelink: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareLink));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_sharenow: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareNow));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_streamingto: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_recover:{
                        mDoRecoverHandler.sendEmptyMessage(0);
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_select_all: {
                        multi_allEvent.onClick(null);
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A callback for an action mode that has already been replaced must not clear the
            // current selection.
            if (mActionMode != mode) {
                return;
            }

            mMultiSelectFromLongClick = false;
            // Both adapters are cleared up to the list adapter's count, so the grid adapter is
            // expected to hold the same number of items.
            int totalItemC = (mFileListAdapter == null) ? 0 : mFileListAdapter.getCount();
            for (int i = 0; i < totalItemC; i++) {
                mListView.setItemChecked(i, false);
                mGridView.setItemChecked(i, false);
                mFileListAdapter.isSelected.put(i, false);
                mFileGridAdapter.isSelected.put(i, false);
            }
            mFileListGridView.setActionMode(false);
            mSwipeRefreshLayout.setEnabled(true);
            // If the fragment is still in multi-pick mode, the pick-mode toggle is run so that it
            // leaves multi-pick when the action bar closes.
            if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                pickModeFromMultiSelectEvent.onClick(null);
            }
            mActionMode = null;
        }
    };

    private Handler mDoRecoverHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                if (QBW_NetworkUtil.needCheckNetwork(server)) {
                    if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                if(mFileList == null)
                    return;

                MultiSelectAdapter adapter;
                if (mListViewType) {
                    adapter = mFileListAdapter;
                } else {
                    adapter = mFileGridAdapter;
                }
                if(adapter == null) return;

                Map <Integer, Boolean> checkList = adapter.isSelected;
                if(checkList == null) return;
                // Every selected item is recovered with the parent path of the first selected
                // item.
                String path = "";
                ArrayList<FileItem> multiRecoverItems = new ArrayList<>();
                for(int i = 0; i < checkList.size(); i++) {
                    if(checkList.get(i)) {
                        FileItem item = mFileList.get(i);
                        if(path == null || path.isEmpty()) {
                            if (item.getSearchPath() == null) {
                                path = CommonResource.getCurrentFolderPath();
                            } else {
                                path = item.getSearchPath();
                            }
                        }
                        multiRecoverItems.add(item);
                    }
                }
                doRecover(multiRecoverItems, path);
            } catch(Exception e) { DebugLog.log(e); }
            resetToSinglePickMode();
        }
    };

    private Handler mDoReamneHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                if (QBW_NetworkUtil.needCheckNetwork(server)) {
                    if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                if(mFileList == null)
                    return;

                MultiSelectAdapter adapter;
                if (mListViewType) {
                    adapter = mFileListAdapter;
                } else {
                    adapter = mFileGridAdapter;
                }
                if(adapter == null) return;

                Map <Integer, Boolean> checkList = adapter.isSelected;
                if(checkList == null) return;
                FileItem item;
                ArrayList<String> selectItem = new ArrayList<>();
                // Only the first selected item is renamed, after the recycle bin check.
                for(int i = 0; i < checkList.size(); i++) {
                    if(checkList.get(i)) {
                        item = mFileList.get(i);
                        selectItem.add(item.getName());

                        if (CommonResource.checkRecycleBin(mActivity, selectItem)) {
                            return;
                        }

                        String path = "";
                        if (item.getSearchPath() == null) {
                            path = CommonResource.getCurrentFolderPath();
                        } else {
                            path = item.getSearchPath();
                        }
                        doRenameFile(path, item);
                        break;
                    }
                }
            } catch(Exception e) { DebugLog.log(e); }
            resetToSinglePickMode();
        }
    };

    private boolean FilterList;

    public NasFileListFragmentWithCom() {
        // These request codes number the streaming and download results for the base class.
        REQUEST_STREAMING_VIDEO_PLAYER = 0;
        REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
        REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
        REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;
    }
}
