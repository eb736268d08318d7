package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlobalSettingsFragment extends QBU_BaseFragment {

    LinearLayout manageQIDUI = null;
    View signinQID = null;
    private Activity mActivity = null;

    boolean doSetupAutoUpload = false;
    private ArrayList<QID_AccountViewInfo> mQIDAccountListMap = new ArrayList<QID_AccountViewInfo>();
    private AlertDialog mQidSignoutDialog = null;
    private Thread mSignoutQidThread = null;
    private VlinkController1_1 mVlinkController = null;
    private Handler mProgressHandler = null;

    public class QID_AccountViewInfo {
        private String accountId = "";
        private View accountView = null;
        public QID_AccountViewInfo(String id, View view){
            accountId = id;
            accountView = view;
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
    public Handler updateQIDUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateQidAccountUI();
        }
    };
    /**
     * Downloads the avatar of each stored QID account on a worker thread, then asks
     * updateQIDUIHandler to rebuild the account list. It returns without starting a thread when
     * the table is empty.
     */
    public void getQidIconThread(){
        try{
            QCL_QidInfoDatabaseManager qidDb = new QCL_QidInfoDatabaseManager(getActivity(), "qfile_universal_db", null, 4);
            final Cursor cursor = qidDb.query();
            if(cursor !=null){
                cursor.moveToFirst();
                final int count = cursor.getCount();
                if(count>0){


                    // The cursor opened above is handed to this thread, and the thread's finally
                    // block is what closes it.
                    Thread t1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                        File fileIcon = null;
                            try {

                                if(count>0){
                                    do{
                                        // Stops early if the activity is finishing or the network
                                        // drops. Rows already handled keep their icons.
                                        if(getActivity().isFinishing() == true || QCL_NetworkCheck.networkIsAvailable(getActivity()) == false)
                                            break;
                                        String qid =cursor.getString(cursor.getColumnIndex("qid"));
                                        String strIconUrl = QCL_CloudUtil.getQIDAvatarLink(getActivity(), qid);
                                        fileIcon = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                                        // Only missing icon files are fetched, so icons already on
                                        // disk are reused rather than downloaded again.
                                        if(fileIcon!=null && fileIcon.exists() == false){
                                            QCL_HelperUtil.getFileFromServer(fileIcon, strIconUrl, false);
                                        }
                                        cursor.moveToNext();
                                    }while(cursor.isAfterLast()==false);
                                }

                            } catch (Exception asyn) {
                                asyn.printStackTrace();

                            } finally {
                                if(cursor !=null)
                                    cursor.close();

                            }
                            // Runs even after an exception in the loop, so the list is still
                            // rebuilt with whatever icons exist.
                            updateQIDUIHandler.sendEmptyMessage(0);
                        }
                    });
                    t1.start();

                }


            }

           }catch(Exception e){
               e.printStackTrace();
           }

    }
    /**
     * Rebuilds the QID account rows from the database. Old rows are removed first and the sign-in
     * row is re-added last, so repeated calls neither duplicate rows nor move the sign-in entry.
     */
    public void updateQidAccountUI(){
        QCL_QidInfoDatabaseManager qidDb = null;
        Cursor cursor = null;
        try{
            if(manageQIDUI == null || getActivity().isFinishing())
                return;
            qidDb = new QCL_QidInfoDatabaseManager(getActivity(), "qfile_universal_db", null, 4);
            if(signinQID == null) {
                signinQID = View.inflate(mActivity,com.zendavel.media.R.layout.qbu_custom_setting_signin_qid_item, null);
            }
            // The sign-in row is taken out here and appended after the account rows, which keeps
            // it at the bottom.
            if (manageQIDUI != null){
                manageQIDUI.removeView(signinQID);
            }
            if(mQIDAccountListMap == null)
                mQIDAccountListMap = new ArrayList<>();
            cursor = qidDb.query();
            if(cursor!=null) {
                cursor.moveToFirst();
                final int count = cursor.getCount();
                // Drops the views from the previous build before inflating new ones. Without this,
                // each call would add another copy of every account.
                if(mQIDAccountListMap != null && mQIDAccountListMap.size()>0){
                     for(int i = 0;i<mQIDAccountListMap.size();i++){
                            View view = mQIDAccountListMap.get(i).accountView;
                            if(view != null)
                            {
                                if(manageQIDUI != null)
                                    manageQIDUI.removeView(view);
                            }
                     }
                    mQIDAccountListMap.clear();
                }
                if(count>0) {
                    do {
                        String qid = cursor.getString(cursor.getColumnIndex("qid"));
                        View qid_account_item_layout = View.inflate(mActivity, com.zendavel.media.R.layout.qbu_custom_setting_qid_account_item, null);
                        QID_AccountViewInfo qidAccountViewInfo = new QID_AccountViewInfo(qid,qid_account_item_layout);
                        mQIDAccountListMap.add(qidAccountViewInfo);

                        TextView qid_account_info = (TextView)qid_account_item_layout.findViewById(com.zendavel.media.R.id.qid_account_info);
                        String nickInfo = QCL_CloudUtil.getNickInfo(getActivity(),qid);
                        // Falls back to the raw qid when no nickname is stored, so both the label
                        // and the initial have text.
                        if(nickInfo==null || nickInfo.isEmpty()==true)
                            nickInfo = qid;
                        if (qid_account_info != null)
                            qid_account_info.setText(nickInfo);
                        StringBuffer nickSB = new StringBuffer(nickInfo);
                        TextView shoet_nick_name = (TextView)qid_account_item_layout.findViewById(com.zendavel.media.R.id.short_nickname);
                        if(shoet_nick_name!=null) {
                            // Shows the first character of the nickname (or qid) as a placeholder
                            // initial. It is hidden below when an icon file exists.
                            shoet_nick_name.setText(String.valueOf(nickSB.charAt(0)));
                        }
                        ImageView accout =  (ImageView)qid_account_item_layout.findViewById(com.zendavel.media.R.id.accout_img);
                        ImageView accout_img_transparent = (ImageView) qid_account_item_layout.findViewById(com.zendavel.media.R.id.accout_img_transparent);
                        if(accout != null){
                            File fileIcon = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                            // With a stored icon, the initial is hidden and the transparent
                            // overlay is shown. Without one, the overlay stays hidden and the
                            // initial remains visible.
                            if(fileIcon!=null && fileIcon.exists()){
                                accout.setImageBitmap(BitmapFactory.decodeFile(fileIcon.getAbsolutePath()));
                                if(shoet_nick_name!=null)
                                    shoet_nick_name.setVisibility(View.GONE);
                                if(accout_img_transparent != null)
                                    accout_img_transparent.setVisibility(View.VISIBLE);
                            }else{
                                if(accout_img_transparent != null)
                                    accout_img_transparent.setVisibility(View.GONE);
                            }
                        }
                        LinearLayout qid_account_area = (LinearLayout)qid_account_item_layout.findViewById(com.zendavel.media.R.id.qid_account_area);
                        if(qid_account_area != null){
                            // The qid is stored as the tag so qidDetailClickListener can tell
                            // which account was tapped.
                            qid_account_area.setTag(qid);
                            qid_account_area.setOnClickListener(qidDetailClickListener);
                        }
                        manageQIDUI.addView(qid_account_item_layout);

                        cursor.moveToNext();
                    }while(cursor.isAfterLast()==false);
                }
            }
            if(manageQIDUI !=null)
            manageQIDUI.addView(signinQID);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
            if(qidDb != null)
            qidDb.close();
        }
    }
    /**
     * Builds the sign-out dialog for one account. Each button closes the dialog before acting, and
     * Back (on key up) closes it without signing out.
     */
    private void createQidSignoutDialog(final String QidAccount) {
        View view = View.inflate(mActivity, com.zendavel.media.R.layout.qbu_qid_logout_dialog, null);
        TextView qidAccountTextView = (TextView) view.findViewById(com.zendavel.media.R.id.textView_Qid_Account);
        String qidAccountInfo = String.format(getResources().getString(com.zendavel.media.R.string.qid_signout_title), QidAccount);
        qidAccountTextView.setText(qidAccountInfo);
        mQidSignoutDialog = new AlertDialog.Builder(mActivity).setView(view).create();
        mQidSignoutDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeQidSignoutDialog();
                    return true;
                }
                return false;
            }
        });
        Button deleteAllDev_button = (Button) view.findViewById(com.zendavel.media.R.id.button_DeleteDevice);
        deleteAllDev_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQidSignoutDialog();
                // false means the account's servers are deleted along with the sign-out.
                signoutQidAccount(QidAccount,false);
            }
        });
        Button keepDev_button = (Button) view.findViewById(com.zendavel.media.R.id.button_KeepDevice);
        keepDev_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQidSignoutDialog();
                // true means the servers are kept but detached from the QID.
                signoutQidAccount(QidAccount,true);
            }
        });
        Button cancel_button = (Button) view.findViewById(com.zendavel.media.R.id.button_Cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeQidSignoutDialog();
            }
        });
        mQidSignoutDialog.show();
    }
    /**
     * Signs the QID out on a worker thread. It returns early on an empty qid, or when there is no
     * network (after showing a toast). Nothing happens unless mProgressHandler is set. Message 1
     * is sent before the work and message 2 only after it succeeds, so on an exception message 2
     * is never sent.
     */
    public void signoutQidAccount(final String qid,final boolean KeepDevice){
        if(qid == null || qid.equals(""))
            return;
        if(QCL_NetworkCheck.networkIsAvailable(mActivity) == false){
            Toast.makeText(mActivity, com.zendavel.media.R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        if(mProgressHandler != null) {
            mProgressHandler.sendEmptyMessage(1);
            mSignoutQidThread = new Thread(){
                         @Override
                         public void run() {
                             super.run();
                             try {
                                 if(mVlinkController == null)
                                     mVlinkController = new VlinkController1_1(mActivity);
                                 final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                                 // Fetched before any deletion, because this same list is still
                                 // needed later to clear cloud link info after the servers are
                                 // gone.
                                 ArrayList<QCL_Server> removeServers = serverController.getServerList(qid);
                                 if (KeepDevice == false) {
                                     // For every server of the account: remove its certificate and
                                     // pending transfers, and detach it from any auto-upload role
                                     // before deleting it. Each cleared role also raises its reset
                                     // flag in preferences.
                                     for (int i = 0; i < removeServers.size(); i++) {
                                         QCL_Server server = removeServers.get(i);
                                         //cleanup ssl certificate
                                         CertificateHelper.removeCertification(server.getUniqueID(), getActivity());

                                         if (CommonResource.hasTransferTasks(server)) {
                                             DownloadService downloadService = CommonResource.getDownloadService();
                                             if (downloadService != null) {
                                                 downloadService.removeAllServerTasks(server);
                                             }

                                             UploadService uploadService = CommonResource.getUploadService();
                                             if (uploadService != null) {
                                                 uploadService.removeAllServerTasks(server);
                                             }
                                         }
                                         if ((CommonResource.isAutoUploadServer(server))) {
                                             serverController.setQsyncServerByServerID("");
                                             getActivity().getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("reset_photo_auto_upload", 1).commit();
                                         }

                                         if (CommonResource.isMonitorFolderAutoUploadServer(server)) {
                                             serverController.setMonitorFolderUploadServerByServerID("");
                                             getActivity().getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("reset_monitorfolder_auto_upload", 1).commit();
                                         }

                                         if(CommonResource.isQGenieAutoUploadServer(server)){
                                             serverController.setQGenieAutoUploadServerByServerID("");
                                             getActivity().getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putInt("reset_qgenie_photo_auto_upload", 1).commit();
                                         }

                                         CommonResource.deleteServerAndRelateInfo(getActivity(), server.getUniqueID());
                                     }

                                     // Checked only after all servers are deleted, so QsyncService
                                     // stops only when none of them left an auto-upload setting
                                     // behind.
                                     if (CommonResource.hasAmyAutoUplodSetting() == false) {
                                         Intent Qsyncs = new Intent(getActivity(), QsyncService.class);
                                         getActivity().stopService(Qsyncs);
                                     }
                                 }else{
                                     // The keep-device path only strips the QID info from each
                                     // server and saves it.
                                     clearCloudDeviceBelongType(qid);
                                 }
                                 if(qid != null && qid.isEmpty() == false){
                                     QCL_CloudInfo cloudInfo = new QCL_CloudInfo("",qid, "");
                                     mVlinkController.signOutQid(cloudInfo,true);
                                     QBW_CloudLinkInfoManager.getInstance().clearServerCloudLinkInfoByQid(removeServers);
                                 }
                                 QCL_CloudUtil.deleteCloudDeviceListFromDB(getActivity(),qid);
                                 // The layouts are refreshed on the UI thread because this code
                                 // runs on the worker thread.
                                 mActivity.runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         updatePhotoAutoUploadLayout();
                                         updateQidAccountUI();
                                         if(mProgressHandler != null)
                                             mProgressHandler.sendEmptyMessage(2);
                                     }
                                 });
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }
                     };
                     mSignoutQidThread.start();
        }
    }
    /**
     * Resets the QID fields of each server tied to qid and writes it back without changing the
     * stored server order.
     */
    private void clearCloudDeviceBelongType(String qid){
        final QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        ArrayList<QCL_Server> serverList = serverController.getServerList(qid);
        for(int i =0;i<serverList.size();i++){
            serverList.get(i).resetQIDInfo();
            serverController.updateServerNoChangeOrderToDB(serverList.get(i).getUniqueID(),serverList.get(i));
        }
    }

    /**
     * The field is cleared only when the dialog was showing. Otherwise it keeps its reference.
     */
    private void closeQidSignoutDialog() {
        if (mQidSignoutDialog != null && mQidSignoutDialog.isShowing()) {
            mQidSignoutDialog.dismiss();
            mQidSignoutDialog = null;
        }
    }

    /**
     * Handles the folder-picker result. Cancel shows the note toast. On OK, only a removable
     * storage folder equal to the download path gets permission recorded through QCL_SAFFunc.
     */
    public void chooseDocumentFolder(int resultCode, Intent resultData){
        Uri uri = null;
        if (resultCode == Activity.RESULT_CANCELED)
        {
            Toast toast = Toast.makeText(mActivity, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG);
            toast.show();
        }
        else if (resultCode == Activity.RESULT_OK)
        {
            uri = resultData.getData();
            // Anything that is not an external storage document is ignored without any message.
            if(QCL_SAFFunc.isExternalStorageDocument(uri) == false){
                return;
            }

            String folderPath = QCL_SAFFunc.getAbsolutePath(mActivity, uri, true);
            List<QCL_StorageInfo> list = QCL_SAFFunc.getStorageInfo(mActivity);
            boolean isCurrent = false;
            // The first storage that contains the chosen folder decides
            for (int i = 0; i< list.size(); i++)
            {
                if(QCL_StorageHelper.isHasSubPath(folderPath, list.get(i).mAbsolutePath))
                {
                    // A matching storage that is not removable ends the method silently, with no
                    // toast. Only the exact string "Yes" counts as removable.
                    if(list.get(i).mIsRemovable.equals("Yes")) isCurrent = true;
                    else return;
                    break;
                }
            }
            // Reached with isCurrent false when no listed storage contains the chosen folder.
            if(isCurrent == false)
            {
                Toast toast = Toast.makeText(mActivity, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG);
                toast.show();
            }
            else
            {
                // The download path may carry a trailing slash. For example, a download path
                // "/a/b/" matches a chosen "/a/b", and "/a/b" matches "/a/b" directly.
                if(!SystemConfig.getDownloadPath(mActivity).equals(folderPath) && !SystemConfig.getDownloadPath(mActivity).equals(folderPath+"/"))
                {
                    // The mismatch dialog shows the expected download path, and its OK button
                    // shows the same note toast as a cancel.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(getString(com.zendavel.media.R.string.folder_mismatch))
                            .setMessage(String.format(getString(com.zendavel.media.R.string.please_select_the_same_folder_as_below), SystemConfig.getDownloadPath(mActivity)))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                    Toast toast = Toast.makeText(mActivity, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            })
                            .show();
                }
                else
                {
                    QCL_SAFFunc.setDocumentFolderPermission(mActivity, uri);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reset on every resume, before the layouts are refreshed.
            doSetupAutoUpload = false;

            updateDownloadFolderPathLayout();
            startGetCacheSizeThread();

            updatePhotoAutoUploadLayout();
            updateLogUI();
            updatePasscodeUI();
            updateRegionUI();
        } catch (Exception e) {
            DebugLog.log(e);
        } catch (Error e) {
            DebugLog.log(e);
        }
    }
}
