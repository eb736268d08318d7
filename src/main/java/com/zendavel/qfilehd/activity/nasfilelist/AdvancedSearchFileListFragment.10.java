package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetailDownloadFile;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.activity.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qfilehd.activity.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.zendavel.qfilehd.service.DownloadService;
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
import java.util.LinkedList;
import org.talraren.filemanager.util.MimeTypes;

/**
 * Fragment listing advanced-search results. Actions on a result use the item's search path when it
 * is non-empty and fall back to the current search folder path otherwise.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private MimeTypes mMimeTypes;
    private FileItem currentFile;

    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
    private boolean refreshFlag = true;
    private boolean mKeepCurrnetPos = false;

    private QCL_Session session = null;

    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    private DownloadService mDownloadService = null;
    public BackgroundOperationTask mBackgroundTask = null;
    private String mSearchFolderPath = null;
    private String mDefaultBrowseFolder = null;
    private boolean mNeedRefresh = false;
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    File downloadFile = null;

    private void doRenameFile(final String renamePath, final FileItem serverFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog renameDialog;

        final EditText input = new EditText(mActivity);
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setSingleLine();
        input.setText(serverFile.getName());
        builder.setTitle(R.string.rename).setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newName = "";
                try {
                    // Folders are checked for a hidden-style name first, so this more specific
                    // warning shows before the generic one.
                    if (serverFile.getType().equals(CommonResource.FOLDER_TYPE) && CommonFunctions.isHiddenFileName(input.getText().toString())) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                        return;
                    }
                    if (!CommonFunctions.validateFileName(input.getText().toString())) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                        return;
                    }
                    // The check compares the refined name, so input that refines to the current
                    // name closes the dialog with no task and no refresh flags set.
                    newName = CommonFunctions.getRefinedFileName(input.getText().toString());
                    if (serverFile.getName().equals(newName)) {
                        return;
                    }
                    // The cache entry name is the URL-encoded path under the cache dir, for
                    // example "/a b" becomes "%2Fa+b".
                    String filePath = mActivity.getCacheDir() + "/" + URLEncoder.encode(renamePath, "UTF-8");
                    CacheParse.deleteCache(filePath);
                } catch (UnsupportedEncodingException e) {
                    DebugLog.log(e);
                }
                // Set before the task starts so the list reloads after the rename and keeps its
                // scroll position.
                refreshFlag = true;
                mNeedRefresh = true;
                mKeepCurrnetPos = true;

                Bundle pathBundle = new Bundle();
                pathBundle.putString("renamePath", renamePath);
                pathBundle.putString("renameOldFile", serverFile.getName());
                pathBundle.putString("renameNewFile", newName);

                new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), pathBundle).execute("doRenamePath");
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        renameDialog = builder.create();
        // The window exists only after create(), so this listener is attached afterwards. It
        // forces the soft keyboard up when the field gets focus.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        renameDialog.show();
    }

    /**
     * checkFile returning true aborts the download. Large files need the user to press confirm,
     * because the dialog is non-cancelable and has no cancel button.
     */
    private void doDownloadFile(final QCL_Server server, final String path, final FileItem serverFile) {
        if (CommonResource.checkFile(mActivity, serverFile)) {
            return;
        }
        if (CommonResource.isNeedToCheckFikeSizeLimite(getActivity(), serverFile)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.str_longer_process_time_may_be_required)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            processDownloadFile(server, path, serverFile);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            processDownloadFile(server, path, serverFile);
        }
    }

    /**
     * The target path is the item's search path, or the current search folder when that is null or
     * empty. The destination is download path + server name + "/". If the service is null, nothing
     * is queued but the task page still opens. All exceptions are swallowed.
     */
    private void processDownloadFile(final QCL_Server server, final String path, FileItem serverFile) {
        try {
            String folderPath = new String(CommonResource.getCurrentSearchFolderPath());
            serverFile.setTargetPath(serverFile.getSearchPath() == null || serverFile.getSearchPath().length() <= 0 ? folderPath : serverFile.getSearchPath());
            serverFile.setDownloadDestPath(SystemConfig.getDownloadPath(mActivity) + session.getServerName() + "/");
            if (mDownloadService != null) {
                mDownloadService.addDownloadItem(server, serverFile, path, CommonResource.transferRealtoDispalyPath(mActivity, path), true);
            }

            Intent downloadIntent = new Intent();
            downloadIntent.putExtra("bg_task_page_type", 1);
            downloadIntent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            // CLEAR_TOP brings an existing task page to the front instead of stacking another one.
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(downloadIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-admin users may create links only when validNASFWversion accepts the firmware against
     * "4.1.0". Otherwise a toast is shown and the method returns.
     */
    private void doShareLink(QCL_Server server, String path, FileItem serverFile, int position) {

        String folderPath = new String(CommonResource.getCurrentSearchFolderPath());
        if (serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0) {
            folderPath = serverFile.getSearchPath();
        }
        if (!session.isAdmin()) {
            if (!QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent myIntent = ShareLinkSettingEx.createIntent(mActivity, server, folderPath, serverFile);
        // The bitmap is handed over through a static setter before the activity starts.
        ShareLinkSettingEx.setFileImageBitmap(mFileListAdapter.getBitmapAt(position));
        startActivity(myIntent);
    }


    /**
     * Removal works on a copy of the favorites list. The outer loop runs backwards so that
     * remove(i) on the copy never shifts the lower indexes still to be checked against the
     * original list.
     */
    private void doRemoveMyFavorite(ArrayList<FileItem> list, String path) {
        refreshFlag = true;
        mNeedRefresh = true;

        try {
            ArrayList<FileItem> newMyFavoriteFolderList = new ArrayList<>();
            ArrayList<FileItem> currentMyFavoriteFolder = CommonResource.getMyFavoriteFolderList();
            newMyFavoriteFolderList.addAll(currentMyFavoriteFolder);

            for (int i = currentMyFavoriteFolder.size() - 1; i >= 0; i--) {
                for (int j = 0; j < list.size(); j++) {
                    FileItem _currentItem = list.get(j);
                    // Items without a favorite path get path + "/" + name before comparing, and
                    // this writes back into the caller's items.
                    if (_currentItem.getMyFavoriteFullPath().isEmpty()) {
                        _currentItem.setMyFavoriteFullPath(path + "/" + _currentItem.getName());
                    }
                    if (_currentItem.getMyFavoriteFullPath().equals(currentMyFavoriteFolder.get(i).getMyFavoriteFullPath())) {
                        newMyFavoriteFolderList.remove(i);
                    }
                }
            }
            new AsyncMultiResetFavoriteTask(newMyFavoriteFolderList, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The duplicate check uses the item's favorite path as it is before the assignment below. The
     * refresh flags are set even when the item is skipped.
     */
    private void doAddMyFavorite(FileItem serverFile, String path) {
        refreshFlag = true;
        mNeedRefresh = true;
        boolean skipped = false;
        ArrayList<FileItem> addNewList = CommonResource.getMyFavoriteFolderList();
        for (int i = 0; i < addNewList.size(); i++) {
            if (serverFile.getMyFavoriteFullPath().equals(addNewList.get(i).getMyFavoriteFullPath())) {
                skipped = true;
            }
        }
        if (!skipped) {
            String favoritePath = path + "/" + serverFile.getName();

            serverFile.setMyFavoriteFullPath(favoritePath);
            // Appends to the list returned by getMyFavoriteFolderList, then sends the whole list
            // to the reset task.
            addNewList.add(serverFile);
            new AsyncMultiResetFavoriteTask(addNewList, true).execute();
        }

    }

    /**
     * Runs only after the permission check passes; on denial it shows a toast. The threshold
     * 20971520 bytes is 20 × 1024 × 1024. A local copy under download path/server name/file name
     * takes priority over the reported server size. Oversized files are offered a share link
     * instead.
     */
    private void doShareNow(final QCL_Server server, final String path, final FileItem serverFile, final int position) {
        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                String fileName = serverFile.getName();
                String downloadPath = SystemConfig.getDownloadPath(mActivity);
                File serverFileObject = new File(downloadPath + session.getServerName() + "/" + fileName);
                try {
                    if (serverFileObject.exists()) {
                        if (serverFileObject.length() >= 20971520L) {
                            CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doShareLink(server, path, serverFile, position);
                                }
                            });
                        } else {
                            CommonResource.shareFileNow(getActivity(), serverFileObject);
                        }
                    } else {
                        // Long.valueOf throws NumberFormatException on a non-numeric size. The
                        // outer catch logs it and nothing else happens.
                        if (Long.valueOf(serverFile.getSize()) >= 20971520L) {
                            CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doShareLink(server, path, serverFile, position);
                                }
                            });
                        } else {
                            FileDetailDownloadFile fileDownloadTask = new FileDetailDownloadFile(mActivity);
                            fileDownloadTask.startDownloadFile(getActivity(), session, serverFile, 17);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null item or a null name returns with no effect. Without a search path the bare name is
     * zipped. With one, the path is converted through getAdvanceSearchCgiFilePath.
     */
    private void doZipFile(final QCL_Server server, FileItem zipFile) {
        if (zipFile != null) {
            String fileName = zipFile.getName();
            if (fileName == null) {
                return;
            }
            ArrayList<String> list = new ArrayList<String>();
            if (zipFile.getSearchPath() == null) {
                list.add(fileName);
            } else {
                list.add(CommonResource.getAdvanceSearchCgiFilePath(zipFile.getSearchPath() + File.separator + zipFile.getName(), CommonResource.getCurrentSearchFolderPath()));
            }
            // Non-folders lose only their last extension, so "report.v2.pdf" gives "report.v2".
            // Folders and dotless names keep the full name.
            String name = !CommonResource.isFolderType(zipFile.getType()) && fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;

            Intent createZipIntent = new Intent();
            createZipIntent.setClass(mActivity, ZipSettingsActivity.class);

            Bundle pathBundle = new Bundle();
            pathBundle.putString("zip_file_path", CommonResource.getCurrentSearchFolderPath());
            pathBundle.putString("zip_file_name", name);
            pathBundle.putStringArrayList("zip_content_item_list", list);
            createZipIntent.putExtras(pathBundle);
            createZipIntent.putExtra("server", server);
            startActivity(createZipIntent);
        }
    }

    private void doUnZipFile(final QCL_Server server, FileItem zipFile) {
        if (zipFile != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(zipFile.getName());

            Intent createZipIntent = new Intent();
            createZipIntent.setClass(mActivity, UnzipSettingsActivity.class);

            Bundle pathBundle = new Bundle();
            pathBundle.putString("unzip_file_dest_path", CommonResource.getCurrentSearchFolderPath());

            String unzipFileFullPathName = CommonResource.getCurrentSearchFolderPath() + "/" + zipFile.getName();
            pathBundle.putString("unzip_file_full_path_name", unzipFileFullPathName);

            // Destination and full path use the item's non-empty search path. These puts replace
            // the values stored under the same keys above.
            String folderPath = CommonResource.getCurrentSearchFolderPath();
            folderPath = zipFile.getSearchPath() == null || zipFile.getSearchPath().length() <= 0 ? folderPath : zipFile.getSearchPath();
            pathBundle.putString("unzip_file_dest_path", folderPath);
            pathBundle.putString("unzip_file_full_path_name", folderPath + "/" + zipFile.getName());
            pathBundle.putStringArrayList("unzip_content_item_list", list);
            createZipIntent.putExtras(pathBundle);
            createZipIntent.putExtra("server", server);
            startActivity(createZipIntent);
        }
    }

    /**
     * Sends by email when the file is under 20000000 bytes, a decimal limit that is smaller than
     * the 20971520 used by share-now. A file not yet downloaded is fetched first with mode 2.
     */
    private void doShareFile(FileItem serverFile) {
        String fileName = serverFile.getName();
        String downloadPath = SystemConfig.getDownloadPath(mActivity);
        File serverFileObject = new File(downloadPath + session.getServerName() + "/" + fileName);

        try {
            if (serverFileObject.exists()) {
                if (serverFileObject.length() < 20000000) {
                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title) + " - " + fileName);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title) + " - " + fileName);
                    Uri uri = QCL_Uri.parse("file://" + serverFileObject.getAbsolutePath(), getContext(), emailIntent);
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.str_choose_email_client)));
                } else {
                    Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                }
            } else {
                if (Long.valueOf(serverFile.getSize()) < 20000000) {
                    FileDetailDownloadFile orgShareTask = new FileDetailDownloadFile(mActivity);
                    orgShareTask.startDownloadFile(getActivity(), session, serverFile, 2);
                } else {
                    Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * A local copy is looked for only on servers where isTVRemoteByAuto is true. The real-path
     * variant is used when the current real local path is non-empty. Any other case downloads with
     * mode 4.
     */
    private void doOpenInFile(final QCL_Server server, FileItem serverFile) {
        boolean needToDownload = true;
        if (server != null ? server.isTVRemoteByAuto() : false) {
            if (!(CommonResource.getCurrentRealLoaclPath().isEmpty())) {
                String tasLocalPathtext = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, CommonResource.getCurrentFullFolderPath(serverFile), false);
                downloadFile = new File(tasLocalPathtext);
            } else {
                String tasLocalPathtext = QCL_BoxServerUtil.getTasLocalTransferPath(server, CommonResource.getCurrentFullFolderPath(serverFile), false);
                downloadFile = new File(tasLocalPathtext);
            }
            if (downloadFile != null && downloadFile.exists()) {
                needToDownload = false;
            }
        }
        if (needToDownload) {
            // This local variable shadows the downloadFile field.
            FileDetailDownloadFile downloadFile = new FileDetailDownloadFile(mActivity);
            downloadFile.startDownloadFile(getActivity(), session, serverFile, 4);
        } else {
            openWithOtherAPP();
        }
    }

    private void doStreamIn(FileItem serverFile) {
        String type = serverFile.getType();

        if (type.equals(CommonResource.AUDIO_TYPE)) {
            if ((Build.VERSION.SDK_INT > 10) || (!session.getSSL().equals("https://"))) {
                streamAudioWithOtherApps();
            }
        } else if (type.equals(CommonResource.VIDEO_TYPE)) {
            String httpPath = serverFile.getPath();
            if (httpPath.contains("http://")) {
                try {
                    CommonResource.startOnlineVideoStreamingProcess(mActivity, session, serverFile);
                } catch (Exception e) {
                    DebugLog.log(e);
                    // A missing player is detected from the exception message text, not the
                    // exception type.
                    if (e.getMessage() != null && e.getMessage().contains("No Activity found to handle Intent")) {
                        Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                    }

                    DebugLog.logE("error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Firmware 4.0.2 or newer opens the settings screen for a result. Older firmware, and a null
     * session, go straight to the background task.
     */
    private void doAddToTranscodeQueue(final QCL_Server server, FileItem serverFile) {
        if (session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion())) {
            // QNAP version >= 4.0.2
            Intent intent = VideoTranscodeSettingsActivity.createIntent(mActivity, server, session, CommonResource.getCurrentSearchFolderPath(), serverFile);
            mActivity.startActivityForResult(intent, 3);
        } else {
            new BackgroundVideoTranscodeTask(mActivity, session, 3, CommonResource.getCurrentSearchFolderPath(), serverFile.getName()).execute();
        }
    }

    private void doRemoveFromTranscodeQueue(String path, FileItem serverFile) {
        new BackgroundVideoTranscodeTask(mActivity, session, 5, path, serverFile.getName()).execute();
    }

    private void doFromNASToAirPlay(final QCL_Server server, FileItem serverFile) {
        ArrayList<FileItem> mfileItemList = new ArrayList<FileItem>();
        mfileItemList.add(serverFile);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "Airplay");
        intent.putExtras(bundle);
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList(mfileItemList);
        startActivity(intent);
    }

    private void doFromNASToDLNA(final QCL_Server server, FileItem serverFile) {
        ArrayList<FileItem> mfileItemList = new ArrayList<FileItem>();
        mfileItemList.add(serverFile);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "DLNA");
        intent.putExtras(bundle);
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList(mfileItemList);
        startActivity(intent);
    }

    /**
     * The media type defaults to "video" unless the item is audio or photo. The shared
     * selectMediaItem list is cleared so it holds only this item.
     */
    private void doStreamingTo(final QCL_Server server, FileItem serverFile) {

        String fileType = serverFile.getType();
        String selectMediaType = "video";
        if (fileType.equals(CommonResource.AUDIO_TYPE)) {
            selectMediaType = "audio";
        } else if (fileType.equals(CommonResource.PHOTO_TYPE)) {
            selectMediaType = "photo";
        }
        selectMediaItem.clear();
        selectMediaItem.add(serverFile);
        MultiZoneUtil.showDMCListDlg(mActivity, session, server, selectMediaType, false, selectMediaItem, 0, false);

    }

    /**
     * Resets the path stack to the search root and cancels the held task before listing again, so
     * only the new listing task remains referenced.
     */
    public void onDownloadFolderClicked() {
        if (currentPickMode != null) {
            resetToSinglePickMode();
        }

        mLinkedCurrentFolderPath.clear();
        mLinkedCurrentFolderPath.add(mSearchFolderPath);
        setCurrentSearchFolderPathToCom(mLinkedCurrentFolderPath);
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null).execute("doListItemsInCurrentPath");
    }

    /**
     * Requires currentFile to be set. String.replace swaps every "func=download", so
     * "...?func=download&x" becomes "...?func=get_viewer&x". The rewritten link is stored back
     * into the item.
     */
    private void streamAudioWithOtherApps() {
        Uri uri;
        Intent otherApp = new Intent(Intent.ACTION_VIEW);

        String link = currentFile.getPath();
        String viewerPath = link.replace("func=download", "func=get_viewer");
        currentFile.setHttpPath(viewerPath);

        uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), otherApp);

        ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
        DebugLog.log("http Link: " + currentFile.getHttpPath());

        otherApp.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));

        try {
            mActivity.startActivityForResult(otherApp, 1);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * The host activity must implement IDrawerSetInfo, or this cast throws.
     */
    @Override
    public void onFileInfoClick(boolean buttonIsOn, int position, FileItem serverFile, Drawable filePhoto, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo) mActivity).notifyFileInfoClick(buttonIsOn, position, serverFile, filePhoto, server, session, CommonResource.isCanShowMultizone() && CommonResource.showMultizone);
    }

    /**
     * Only stores the value and triggers no browsing.
     */
    public void setDefaultBrowseFolder(String defaultFolder) {
        mDefaultBrowseFolder = defaultFolder;
    }
}
