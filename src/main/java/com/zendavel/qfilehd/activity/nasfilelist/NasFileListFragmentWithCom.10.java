package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.filedetail.FileDetailDownloadFile;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.activity.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qfilehd.activity.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * File list fragment for one NAS session. Each do* method turns a single selected FileItem into a
 * dialog, a background task or another activity.
 */
public class NasFileListFragmentWithCom extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private QCL_Session session = null;

    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();

    private boolean refreshFlag = false;

    private DownloadService mDownloadService = null;

    private boolean mKeepCurrnetPos;

    private void doDeleteFile(String delPath, FileItem serverFile)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.areYouSure);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    refreshFlag = true;
                    mKeepCurrnetPos = true;
                    ArrayList<String> delNameList = new ArrayList<String>();
                    delNameList.add(serverFile.getName());
                    ArrayList<String> delPathList = new ArrayList<String>();
                    delPathList.add(delPath);
                    // A single delete goes through the multi-delete task as one-element name and
                    // path lists, kept in the same order.
                    new AsyncMultiDeleteTask(delNameList, delPathList).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    private void doCopyFile(QCL_Server SelServer, String copyPath, FileItem serverFile)
    {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", SelServer);
        intent.putExtra("function", 1)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", copyPath);
        startActivity(intent);
    }

    private void doMoveFile(QCL_Server SelServer, String fromPath, FileItem serverFile)
    {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", SelServer);
        intent.putExtra("function", 2)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", fromPath);
        // The move picker is started from the activity, not the fragment, so result code 113 is
        // delivered to the activity's onActivityResult. Copy starts its picker with no result.
        mActivity.startActivityForResult(intent, 113);
    }

    private void doRenameFile(final String renamePath, final FileItem serverFile)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        final EditText et = new EditText(mActivity);
        et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setSingleLine();
        et.setText(serverFile.getName());
        builder.setTitle(R.string.rename)
                .setView(et)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String renameFile = "";
                        try {
                            // Only folders are checked for a hidden-style leading character; a
                            // file name passes straight to the general name check.
                            if((serverFile.getType().equals(CommonResource.FOLDER_TYPE))&&
                                    (CommonFunctions.isHiddenFileName(et.getText().toString())) ){
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                return;
                            }else if(!CommonFunctions.validateFileName(et.getText().toString())){
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                return;
                            }
                            renameFile= CommonFunctions.getRefinedFileName(et.getText().toString());

                            // Renaming to the same refined name ends here, before the cache is
                            // touched or any task starts.
                            if(serverFile.getName().equals(renameFile)){
                                return;
                            }
                            // The cached listing is stored under the cache dir by the URL-encoded
                            // path. It is deleted so the next load of the old path is not served
                            // from that cache.
                            String newEncodePath = mActivity.getCacheDir()+"/"+ URLEncoder.encode(renamePath, "UTF-8");
                            CacheParse.deleteCache(newEncodePath);
                        } catch (UnsupportedEncodingException e1) {
                            DebugLog.log(e1);
                        }
                        // Both flags are set before the task starts, the same pair the delete path
                        // sets.
                        refreshFlag = true;
                        mKeepCurrnetPos = true;
                        String[] params = {"doRenamePath"};
                        Bundle bd = new Bundle();
                        bd.putString("renamePath", renamePath);
                        bd.putString("renameOldFile", serverFile.getName());
                        bd.putString("renameNewFile", renameFile);

                        BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bd);
                        task.execute(params);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog renameDialog = builder.create();
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The dialog window exists only after create(), so the keyboard mode is
                    // applied from the focus listener rather than on the builder.
                    renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        renameDialog.show();
    }

    private void doDownloadFile(final QCL_Server SelServer, final String downloadPath, final FileItem serverFile)
    {
        try{
            // When checkFile returns true the download is dropped without any message here.
            if(CommonResource.checkFile(mActivity, serverFile))
            {
                return;
            }
            else if(CommonResource.isNeedToCheckFikeSizeLimite(getActivity(), serverFile))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.str_longer_process_time_may_be_required)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                processDownloadFile(SelServer, downloadPath, serverFile);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }
            else
            {
                processDownloadFile(SelServer, downloadPath, serverFile);
            }
        }catch(Exception e)
        {
            DebugLog.log(e);
        }
    }

    private void processDownloadFile(final QCL_Server SelServer, final String downloadPath, final FileItem serverFile)
    {
        try{
            String downloadPathTarget = new String( CommonResource.getCurrentFolderPath());
            String downloadPathDest = downloadPath;
            if(serverFile.getSearchPath() != null && serverFile.getSearchPath().length()>0) {
                downloadPathTarget = serverFile.getSearchPath();
            }
            // A favorite overrides any search path and is always handled as a folder. Its type is
            // changed on the shared FileItem itself, not on a copy.
            if(serverFile.getMyFavoriteFullPath() != null && !serverFile.getMyFavoriteFullPath().isEmpty()){
                serverFile.setType(CommonResource.FOLDER_TYPE);
                downloadPathTarget = new String( serverFile.getMyFavoriteSubPath() );
                // team folder paths are mapped onto the Qsync team folder root
                if(downloadPathTarget.startsWith("qtf://")){
                    downloadPathTarget = "/home/.Qsync/.qtf_TeamFolder/"+serverFile.getMyFavoriteFullPath();
                }
                if(serverFile.getMyFavoriteSubPath().equals("qtf:/")){
                    downloadPathTarget = "/home/.Qsync/.qtf_TeamFolder/";
                }

                if(downloadPathDest.startsWith("qtf://")){
                    downloadPathDest = "/home/.Qsync/.qtf_TeamFolder/"+downloadPathDest;
                }
                if(downloadPathDest.equals("qtf:/")){
                    downloadPathDest = "/home/.Qsync/.qtf_TeamFolder/";
                }
            }
            serverFile.setTargetPath(downloadPathTarget);
            // Local files go to the download root plus the server name, one subfolder per server.
            serverFile.setDownloadDestPath( SystemConfig.getDownloadPath(mActivity)+session.getServerName()+"/" );
            // With no bound download service nothing is queued, but the background task page below
            // is still opened.
            if(mDownloadService!=null)
            {
                mDownloadService.addDownloadItem(SelServer, serverFile, downloadPathDest, CommonResource.transferRealtoDispalyPath(mActivity, downloadPathDest), true);
            }
            Intent intent= new Intent();
            // If the task activity is already in the back stack, CLEAR_TOP closes the activities
            // above it instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("bg_task_page_type", 1);
            intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            startActivity(intent);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private  void doShareLink(QCL_Server SelServer, String shareLinkPath, FileItem serverFile, int position)
    {
        if(shareLinkPath.startsWith("qtf://")){
            shareLinkPath = "/home/.Qsync/.qtf_TeamFolder/"+shareLinkPath;
        }
        if(serverFile.getMyFavoriteFullPath() != null && !serverFile.getMyFavoriteFullPath().isEmpty()){
            if(shareLinkPath.equals("qtf:/")){
                shareLinkPath = "/home/.Qsync/.qtf_TeamFolder/";
            }
        }
        // The share link page opens for admins, or when validNASFWversion accepts the session
        // firmware against "4.1.0"; all others only get the toast.
        if(this.session.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", this.session.getFirmwareVersion()))
        {
            Intent intent = ShareLinkSettingEx.createIntent(mActivity, SelServer, shareLinkPath, serverFile);
            // The bitmap is read from the adapter at this position, so position must still match
            // the row of serverFile.
            ShareLinkSettingEx.setFileImageBitmap(mFileListAdapter.getBitmapAt(position));
            startActivity(intent);

        }else{
            Toast.makeText(mActivity,R.string.only_admin, Toast.LENGTH_LONG).show();
        }

    }

    private  void doShareNow(final QCL_Server SelServer, final String shareNowPath, final FileItem serverFile, final int position)
    {
        try
        {
            DynamicPermissionManager.getInstance().checkPermission(this.getActivity(), 200, new QBU_DynamicPermissionCallback()
            {
                @Override
                public void onPermissionsGranted()
                {
                    String fileName = serverFile.getName();
                    String strFullPath = SystemConfig.getDownloadPath(mActivity);
                    File file = new File(strFullPath+session.getServerName()+"/"+fileName);

                    if (file.exists()) {
                        // if file is larger than 20 MB
                        if (file.length() >= 20971520L) {
                            // append share link
                            if (CommonResource.supportSharelink(session, serverFile)) {
                                CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doShareLink(SelServer, shareNowPath, serverFile, position);
                                    }
                                });
                            } else {
                                // display not support share now when file is large than 20 MB
                                CommonResource.showOverSizeMessage(getActivity());
                            }
                        } else {
                            CommonResource.shareFileNow(getActivity(), file);
                        }
                    } else {
                        // With no local copy, the size the server reports for the item is used
                        // instead. It is parsed with Long.valueOf, so it must hold a plain number.
                        if (Long.valueOf(serverFile.getSize()) >= 20971520L) {
                            if (CommonResource.supportSharelink(session, serverFile)) {
                                CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doShareLink(SelServer, shareNowPath, serverFile, position);
                                    }
                                });
                            } else {
                                CommonResource.showOverSizeMessage(getActivity());
                            }
                        } else {
                            FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
                            fileDetailDownloadFile.startDownloadFile(getActivity(), session, serverFile, 17);
                        }
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermission)
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT ).show();
                }
            });
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }

    }

    private void doZipFile(QCL_Server SelServer, FileItem serverFile)
    {
        // A null item or a null name does nothing.
        if(serverFile != null){
            String backupName = serverFile.getName();

            if(backupName != null){
                ArrayList<String> list = new ArrayList<String>();
                list.add(backupName);
                String zipFileName = backupName;
                // Only a file name with a dot loses its last extension: "report.tar.gz" becomes
                // "report.tar", and ".bashrc" becomes "". Folder names are never cut.
                if(!CommonResource.isFolderType(serverFile.getType()) && backupName.contains(".")) {
                    zipFileName = backupName.substring(0, backupName.lastIndexOf("."));
                }
                Intent intent = new Intent();
                intent.setClass(mActivity, ZipSettingsActivity.class);
                // The zip is always written to the current folder, and the list holds only the
                // item's bare name.
                Bundle bundle = new Bundle();
                bundle.putString("zip_file_path", CommonResource.getCurrentFolderPath());
                bundle.putString("zip_file_name",zipFileName);
                bundle.putStringArrayList("zip_content_item_list", list);
                intent.putExtras(bundle);
                intent.putExtra("server", SelServer);
                startActivity(intent);
            }
        }
    }

    private void doUnZipFile(QCL_Server SelServer, FileItem serverFile)
    {
        if(serverFile != null){
            try{

                ArrayList<String> list = new ArrayList<String>();
                list.add(serverFile.getName());
                Intent intent = new Intent();
                intent.setClass(mActivity, UnzipSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("unzip_file_dest_path", CommonResource.getCurrentFolderPath());
                bundle.putString("unzip_file_full_path_name", CommonResource.getCurrentFolderPath()+"/"+serverFile.getName());
                bundle.putInt("unzip_file_type", CommonResource.getCurrentFolderPath().startsWith("/home/.Qsync/.qtf_TeamFolder")?1:0);
                String unzippath = CommonResource.getCurrentFolderPath();
                if(serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0) {
                    unzippath = serverFile.getSearchPath();
                    if(unzippath.startsWith("qtf://")){
                        unzippath = "/home/.Qsync/.qtf_TeamFolder/"+unzippath;
                    }
                }
                // These puts overwrite the dest path and full path name set above, so the
                // search-path values are the ones sent. The type flag is still taken from the
                // current folder, not from the search path.
                bundle.putString("unzip_file_dest_path", unzippath);
                bundle.putString("unzip_file_full_path_name", unzippath+"/"+serverFile.getName());
                bundle.putInt("unzip_file_type", CommonResource.getCurrentFolderPath().startsWith("/home/.Qsync/.qtf_TeamFolder")?1:0);
                bundle.putStringArrayList("unzip_content_item_list", list);
                intent.putExtras(bundle);
                intent.putExtra("server", SelServer);
                startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private  void doShareFile(final FileItem serverFile)
    {
        DynamicPermissionManager.getInstance().checkPermission(this.getActivity(), 200, new QBU_DynamicPermissionCallback()
        {
            @Override
            public void onPermissionsGranted()
            {
                String fileName = serverFile.getName();
                String strFullPath=SystemConfig.getDownloadPath(mActivity);
                File file = new File( strFullPath+session.getServerName()+"/"+fileName);

                // new File never returns null, so only the exists() check decides this branch.
                if(file != null && file.exists()){
                    // This limit is 20000000 bytes in decimal, a little under the 20971520 used by
                    // doShareNow, so the two share paths cut off at different sizes.
                    if (file.length() < 20000000) {
                        final File exportedFile = file;
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title)+ " - "+fileName);
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title)+" - "+fileName);
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, QCL_Uri.parse("file://"+exportedFile.getAbsolutePath(), getActivity(), emailIntent));
                        // The message/rfc822 type limits the chooser to apps that take mail.
                        emailIntent.setType("message/rfc822");

                        startActivity(Intent.createChooser(emailIntent, getString(R.string.str_choose_email_client)));
                    } else {
                        Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                    }
                }else{
                    // With no local copy, the server-reported size decides between downloading
                    // first and refusing.
                    if (Long.valueOf(serverFile.getSize())<20000000) {
                        FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
                        fileDetailDownloadFile.startDownloadFile(getActivity(), session, serverFile, 2);
                    } else {
                        Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> deniedPermission)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT ).show();
            }
        });
    }

    File downloadFile;
    private void doOpenInFile(QCL_Server SelServer, FileItem item)
    {
        boolean needDownload = true;

        // A local copy is looked for only on TV remote servers; every other server always
        // downloads first.
        if(SelServer != null ? SelServer.isTVRemoteByAuto():false){
            String filePath = "";
            // A non-empty real local path picks the "real" transfer path variant for the same full
            // folder path.
            if(!CommonResource.getCurrentRealLoaclPath().isEmpty()){
                filePath = QCL_BoxServerUtil.getTasLocalRealTransferPath(SelServer, CommonResource.getCurrentFullFolderPath(item), false);
            }else{
                filePath = QCL_BoxServerUtil.getTasLocalTransferPath(SelServer, CommonResource.getCurrentFullFolderPath(item), false);
            }
            // The field is set here and read outside this method when the existing copy is opened.
            downloadFile = new File(filePath);
            if(downloadFile != null && downloadFile.exists()){
                needDownload = false;
            }
        }

        if(needDownload == true){
            FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
            fileDetailDownloadFile.startDownloadFile(getActivity(), session, item, 4);
        }else{
            openWithOtherAPP();
        }
    }

    private void doStreamIn(FileItem stream_item)
    {
        String fileType = stream_item.getType();
        // Audio streams on SDK above 10, or on older SDKs only when the session is not https.
        // Other types fall through and nothing happens.
        if(fileType.equals(CommonResource.AUDIO_TYPE) && (Build.VERSION.SDK_INT > 10 || !session.getSSL().equals("https://")))
        {
            streamAudioWithOtherApps();
        }
        else if(fileType.equals(CommonResource.VIDEO_TYPE) && stream_item.getPath().contains("http://"))
        {
            try {
                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, stream_item);
            } catch (Exception e) {
                DebugLog.log(e);
                if(e.getMessage().contains("No Activity found to handle Intent"))
                {
                    Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                }
                DebugLog.logE("error: "+e.getMessage());
            }
        }
    }

    private void doAddToTranscodeQueue(QCL_Server svr, FileItem selectedItem)
    {
        // A null session or firmware not accepted against "4.0.2" skips the settings page and
        // queues the transcode task directly.
        if(this.session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion()))
        {
            Intent intent = VideoTranscodeSettingsActivity.createIntent(mActivity, svr, this.session, CommonResource.getCurrentFolderPath(), selectedItem);
            mActivity.startActivityForResult(intent, 3);
        }
        else
        {
            BackgroundVideoTranscodeTask backgroundVideoTranscodeTask = new BackgroundVideoTranscodeTask(mActivity, session, 3, CommonResource.getCurrentFolderPath(),selectedItem.getName() );
            backgroundVideoTranscodeTask.execute();
        }
    }

    private void doRemoveFromTranscodeQueue(String path,FileItem item)
    {
        BackgroundVideoTranscodeTask backgroundVideoTranscodeTask = new BackgroundVideoTranscodeTask(mActivity, session, 5, path,item.getName() );
        backgroundVideoTranscodeTask.execute();
    }

    private void doFromNASToAirPlay(QCL_Server SelServer, FileItem selectedItem)
    {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        list.add(selectedItem);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "Airplay");
        intent.putExtras(bundle);
        intent.putExtra("server", SelServer);
        // The file list is handed over through a static setter, not the intent, so it has to be
        // set before the activity starts. The DLNA variant does the same.
        MultiMediaDeviceActivity.setFileList(list);

        startActivity(intent);
    }

    private void doFromNASToDLNA(QCL_Server SelServer, FileItem selectedItem)
    {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        list.add(selectedItem);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "DLNA");
        intent.putExtras(bundle);
        intent.putExtra("server", SelServer);
        MultiMediaDeviceActivity.setFileList(list);

        startActivity(intent);
    }


    private void doStreamingTo(QCL_Server item_Server,FileItem item)
    {
        String mediaType;
        String fileType = item.getType();
        if(fileType.equals(CommonResource.AUDIO_TYPE))
        {
            mediaType = "audio";
        }
        else if(fileType.equals(CommonResource.PHOTO_TYPE))
        {
            mediaType = "photo";
        }
        else
        {
            mediaType = "video";
        }
        // The shared field is cleared first so the device dialog gets exactly this one item.
        this.selectMediaItem.clear();
        this.selectMediaItem.add(item);
        MultiZoneUtil.showDMCListDlg(this.mActivity, this.session, item_Server, mediaType, false, this.selectMediaItem, 0, false);
    }
}
