package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GlobalSettingsFragment extends QBU_BaseFragment {

     SharedPreferences preferences;
     View setupnowFrameLayoutOpenin;


     View mAutoUploadPhotosAllContainer;
     View mAutoUploadPhotosFromPhotoGalleryContainer;
     View mAutoUploadFromMonitorFolder;
    private int mServerAutoUploadSelectAlbumpolicy = 0;
    private int mQgenieAutoUploadSelectAlbumpolicy = 0;
    private Activity mActivity = null;

         TextView shareFromOtherAppfolderTextView;
         TextView shareFromOtherAppserverTextView;

    private QCL_Server mServer = null;
    private ArrayList<QCL_DeviceAlbumItem> mNASAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();
    private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();
    QCL_Server serverSetupAutoUoload = null;


    /**
     * There are three states. With at least one server, only the "all photos" container is shown,
     * and the open-in info or "set up now" appears depending on whether an open-in server exists.
     * With no servers or no controller, the upload and share containers are hidden. Exceptions are
     * only printed.
     */
    private void updatePhotoAutoUploadLayout() {
        try {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            if (serverController != null) {
                ArrayList<QCL_Server> svrList = serverController.getServerList();
                if (svrList != null && svrList.size() > 0) {
                    mAutoUploadPhotosAllContainer.setVisibility(View.VISIBLE);
                    mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                    mAutoUploadFromMonitorFolder.setVisibility(View.GONE);
                    QCL_Server server = serverController.getOpenInUploadServer();
                    if(null!=server){
                        mShareFromOtherAppInfoContainer.setVisibility(View.VISIBLE);
                        shareFromOtherAppserverTextView.setText(getString(com.zendavel.media.R.string.str_nas)+ " " +server.getName());
                        String upload_path = server.getDisplayOpeninUploadPath();
                        // Open-in paths under the Qsync home folder are shown in short form. For
                        // example, "/home/.Qsync/Photos" is displayed as "/Qsync/Photos".
                        if("/home/.Qsync".length()>0&&upload_path.startsWith("/home/.Qsync")){
                            upload_path = upload_path.replace("/home/.Qsync", "/Qsync");
                        }
                        shareFromOtherAppfolderTextView.setText(getString(com.zendavel.media.R.string.str_destination_folder)+" "+ upload_path);
                        setupnowFrameLayoutOpenin.setVisibility(View.GONE);
                    }else{
                        mShareFromOtherAppInfoContainer.setVisibility(View.GONE);
                        setupnowFrameLayoutOpenin.setVisibility(View.VISIBLE);
                    }
                }else{
                    mAutoUploadPhotosAllContainer.setVisibility(View.GONE);
                    mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                    mAutoUploadFromMonitorFolder.setVisibility(View.GONE);
                    mShareFromOtherAppContainer.setVisibility(View.GONE);
                }
            }else{
                mAutoUploadPhotosAllContainer.setVisibility(View.GONE);
                mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                mAutoUploadFromMonitorFolder.setVisibility(View.GONE);
                mShareFromOtherAppContainer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The dialog cannot be dismissed with Back. Only OK or Cancel closes it.
     */
    private void showResetToDefaultDownloadFolderPathDialog(){
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(com.zendavel.media.R.string.qbu_download_folder)
                .setMessage(mActivity.getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
                .setPositiveButton(mActivity.getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor editor = preferences.edit();
                        String path  = SystemConfig.getDefaultDownloadPath(mActivity);
                        editor.putString("download_folder_path", path);
                        // commit() writes synchronously, so the layout refresh on the next line
                        // reads the new default path.
                        editor.commit();
                        updateDownloadFolderPathLayout();
                        // The stored folder size is re-checked against the new folder, using the
                        // common default when none is saved.
                        checkDownloadFolderSelectedSize(preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue()));
                    }
                })
                .setNegativeButton(mActivity.getResources().getString(com.zendavel.qfile.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create().show();
    }
    /**
     * The Qsync server id is cleared and the reset flag is saved before the service check.
     * QsyncService is stopped only when no other auto-upload setting remains.
     */
    private void resetQNAPAutoUploadSetting(){
        ServerRuntimeDataManager.getServerController().setQsyncServerByServerID("");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("reset_photo_auto_upload", 1).commit();
        if(!CommonResource.hasAmyAutoUplodSetting()){
            Intent serviceIntent = new Intent(mActivity, QsyncService.class);
            mActivity.stopService(serviceIntent);
        }
        updatePhotoAutoUploadLayout();
        resetAutoPhotoUploadInfo();
        unregisterAllAutoUploadObserver();
        // 0 is not a listed policy, so the label falls back to "all content in the photo library".
        editor.putInt("auto_upload_select_folder", 0).commit();
        mNASAlbumsList.clear();
        ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 11);
    }
    public Dialog loadingProgressDialog = null;

    /**
     * If a dialog is already showing, it is reused. Otherwise any stale dialog is dropped and a
     * new transparent one is created that ignores Back and outside touches.
     */
    public void progressDialogShow() {
        try {
            if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                return;
            }
            progressDialogDismiss();
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(getActivity(), false, true,"");
            loadingProgressDialog.setCancelable(false);
            loadingProgressDialog.setCanceledOnTouchOutside(false);
            // The dialog is not shown while the activity is finishing.
            if (getActivity().isFinishing() == false) {
                loadingProgressDialog.show();
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * When the activity is finishing, the dialog is neither dismissed nor released, so the field
     * keeps its reference.
     */
    public void progressDialogDismiss() {
        if (loadingProgressDialog == null) {
            return;
        }

        if (getActivity().isFinishing() == false) {
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
    }

    /**
     * deviceType 0 rebuilds the NAS album list, and any other value rebuilds the Qgenie list. The
     * target list is cleared first, so repeated calls do not pile up entries.
     */
    private void getAlbumListFromDevice(int deviceType) {
        if(deviceType == 0){
            mNASAlbumsList.clear();
        }else{
            mQgenieAlbumsList.clear();
        }
        Uri photoFileUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] photoProjection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA};
        // The selection closes the implicit WHERE parenthesis to group rows by album
        String photoSelection = " 1=1" + ") group by (" + MediaStore.Images.Media.BUCKET_ID;
        // The grouped selection returns one row per bucket. The _ID, DATA and DATE_TAKEN values
        // come from whichever row the provider picks for that bucket.
        Cursor cursor = mActivity.getContentResolver().query(photoFileUrl,
                photoProjection, photoSelection, null, null);
        detectAlbumInDevice(cursor, deviceType);

        Uri videoFileUrl = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] videoProjection = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
        cursor = mActivity.getContentResolver().query(videoFileUrl,
                photoProjection, photoSelection, null, null);
        detectAlbumInDevice(cursor, deviceType);

    }
    /**
     * A null cursor adds nothing. A non-null cursor is always closed after it has been fully read.
     */
    private void detectAlbumInDevice(Cursor c, int deviceType){
        if(c!=null){
            while(c.moveToNext()){
                QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                String bucket_id = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String album_name = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // The album id is the _ID of the bucket's representative row, turned into a
                // decimal string.
                String album_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID)));
                String album_latest_taken_date = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                String thumbnail_path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                item.setBucketId(bucket_id);
                item.setAlbumName(album_name);
                item.setAlbumId(album_id);
                item.setThumbnailPath(thumbnail_path);
                if(deviceType == 0){
                    // An album is added only if its bucket id is not already in the list, so a
                    // bucket found by both queries appears once.
                    if(!hasConflictAlbum(deviceType, item.getBucketId())){
                        mNASAlbumsList.add(item);
                    }
                }else{
                    if(!hasConflictAlbum(deviceType, item.getBucketId())){
                        mQgenieAlbumsList.add(item);
                    }
                }
            }
            c.close();
        }
    }
    /**
     * This is a linear scan of the list chosen by deviceType. Any exception is swallowed and the
     * result is false, so a null bucket_id counts as no conflict and the album is added.
     */
    private boolean hasConflictAlbum(int deviceType, String bucket_id){
        boolean result = false;
        try{
            if(deviceType == 0){
                for(int i=0; i<mNASAlbumsList.size(); i++){
                    String nasBucketId = mNASAlbumsList.get(i).getBucketId();
                    if(bucket_id.equals(nasBucketId)){
                        result = true;
                        break;
                    }
                }
            }else{
                for(int i=0; i<mQgenieAlbumsList.size(); i++){
                    String qgenieBucketId = mQgenieAlbumsList.get(i).getBucketId();
                    if(bucket_id.equals(qgenieBucketId)){
                        result = true;
                        break;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The chooser opens only when the controller has at least one server. The server being set up
     * takes precedence over mServer.
     */
    private void gotoChoosePhotoAutoUploadServer() {
        QBW_ServerController mServerController =  ServerRuntimeDataManager.getServerController();
        if(mServerController!=null){
            ArrayList<QCL_Server> svrList = mServerController.getServerList();
            if(svrList!=null&&svrList.size()>0){
                Intent intent = new Intent();
                intent.putExtra("chooseFrom", "QNAP");
                intent.putExtra("autoLogin",true);
                // If the chooser is already in the task, the activities above it are cleared and
                // that instance is brought to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(serverSetupAutoUoload!=null){
                    intent.putExtra("server", serverSetupAutoUoload);
                }else{
                    intent.putExtra("server", mServer);
                }
                intent.setClass(mActivity, ChoosePhotoAutoUploadServer.class);
                startActivity(intent);
            }
        }
    }
    /**
     * Only 2 and 3 have their own labels. Every other value, including 0 and 1, shows "all content
     * in the photo library".
     */
    private String getSelectAlbumString(int select_policy){

        String choose_string = "";
        switch(select_policy){
            case 2:
                choose_string = getResources().getString(com.zendavel.media.R.string.only_camera_roll);
                break;
            case 3:
                choose_string = getResources().getString(com.zendavel.media.R.string.custom_folder);
                break;
            default:
                choose_string = getResources().getString(com.zendavel.media.R.string.all_content_in_the_photo_library);
                break;
        }
        return choose_string;

    }
    /**
     * arrayChoiceList and folderChoiseList are parallel. Entry positions 0, 1 and 2 map to
     * policies 1, 2 and 3, so both lists must keep the same order.
     */
    private void showSelectAlbum(final int deviceType){
        final ArrayList<Integer> folderChoiseList = new ArrayList<Integer>();
        final ArrayList<Map<String, String>> arrayChoiceList = new ArrayList<Map<String, String>>();
        String str_all_content_in_the_photo_library = getResources().getString(com.zendavel.media.R.string.all_content_in_the_photo_library);
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("item_master_info", str_all_content_in_the_photo_library);
        arrayChoiceList.add(valueMap);
        folderChoiseList.add(1);

        String str_camera_roll = getResources().getString(com.zendavel.media.R.string.only_camera_roll);
        valueMap = new HashMap<String, String>();
        valueMap.put("item_master_info", str_camera_roll);
        arrayChoiceList.add(valueMap);
        folderChoiseList.add(2);

        String str_custom_folder = getResources().getString(com.zendavel.media.R.string.custom_folder);
        valueMap = new HashMap<String, String>();
        valueMap.put("item_master_info", str_custom_folder);
        arrayChoiceList.add(valueMap);
        folderChoiseList.add(3);

        QBU_DialogManagerV2.showMultiItemDialog(mActivity,
                getResources().getString(com.zendavel.media.R.string.select_source),
                arrayChoiceList, false, false, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(QBU_DialogMgr.getInstance()!=null){
                            QBU_DialogMgr.getInstance().closeDialog();
                        }

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a view holder tag the position stays 0, so the click counts as
                        // the first entry, "all content" (policy 1).
                        int position = 0;
                        QBU_UtilViewHolder viewHolder =(QBU_UtilViewHolder)view.getTag();
                        if(null !=viewHolder){
                            position =  viewHolder.position;
                        }
                        if(deviceType == 0){
                            // deviceType 0 stores the NAS policy; any other value stores the
                            // Qgenie one.
                            mServerAutoUploadSelectAlbumpolicy = folderChoiseList.get(position);
                        }else{
                            mQgenieAutoUploadSelectAlbumpolicy = folderChoiseList.get(position);
                        }
                        if(QBU_DialogMgr.getInstance()!=null){
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                        // The choice is classified by its label text, not by its policy value. Any
                        // entry whose text matches neither the "all content" nor the "camera roll"
                        // label opens the custom album dialog.
                        if(!arrayChoiceList.get(position).containsValue(str_all_content_in_the_photo_library)&&
                                !arrayChoiceList.get(position).containsValue(str_camera_roll)){
                            if(deviceType == 0){
                                customAutoUplodByEvent.onClick(null);
                            }else{
                                customAutoUplodQGenieByEvent.onClick(null);
                            }
                        }else{
                            if(deviceType == 0){
                                // For "all content" or "camera roll" there are no custom albums,
                                // so the album list is emptied before the server or Qgenie chooser
                                // opens.
                                mNASAlbumsList.clear();
                                gotoChoosePhotoAutoUploadServer();
                            }else{
                                mQgenieAlbumsList.clear();
                                gotoChoosePhotoAutoUploadQGenie();
                            }
                        }

                    }
                });

    }
    /**
     * The clicked view is ignored, which is why showSelectAlbum calls this with null.
     */
    private View.OnClickListener customAutoUplodByEvent = new android.view.View.OnClickListener() {
        public void onClick(View v) {

            showAutoUploadCustomAlbumDlg(0);

        }
    };

    private View.OnClickListener customAutoUplodQGenieByEvent = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            showAutoUploadCustomAlbumDlg(1);

        }
    };

         View mShareFromOtherAppContainer;
         View mShareFromOtherAppInfoContainer;
    

}
