package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetailDownloadFile;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypes;

/**
 * Fragment that lists advanced-search results and runs the multi-select actions on them. Every
 * action reads the adapter's isSelected map for the current view type. It treats key i as the
 * position of mFileList.get(i), so the map keys must run from 0 to size()-1.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener{
    private MimeTypes mMimeTypes;
    private QCL_Session session = null;
    private DownloadService mDownloadService = null;
    /**
     * Static, so it is shared across instances. It holds the search folder of the item that made
     * the download list exactly one entry long.
     */
    private static String downloadServiceFolderModePath = "";
    /**
     * Static guard: a new initializer thread starts only while this is null. While it is set, a
     * further download request adds nothing, though the action mode still closes.
     */
    private static Thread multiDownloadInitialThread;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    /**
     * Refilled on each share-now call. It holds only the photo items handed to the downloader.
     */
    private ArrayList<FileItem> selectMediaItem = new ArrayList<>();

    /**
     * Does nothing outside action mode. A count of zero clears the title instead of showing "0".
     */
    private void selectCountChanged(int selCnt) {
        if (mActionMode == null)
            return;
        mSelectCount = selCnt;
        mActionMode.setTitle(mSelectCount > 0 ? String.valueOf(mSelectCount) : null);
        mActionMode.invalidate();
    }

    /**
     * Recomputes grid columns from the new orientation, so rotation changes the column count
     * without reloading the list.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFileListGridView != null)
            mFileListGridView.setColumnCount(getFolderViewColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * The existence check comes before building the intent, so a missing local file gets a toast
     * rather than a viewer launch.
     */
    private void openFile(File f) {
        if (f.exists() == false) {
            Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(QCL_Uri.fromFile(f,getContext(),intent), mMimeTypes.getMimeType(f.getName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void sendFile(File f) {
        long length = f.length();
        // The size cap is checked before any intent is built. A file of 20,000,001 bytes or more
        // is refused with a toast.
        if (length > 20000000) {
            Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mMimeTypes.getMimeType(f.getName()));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title) + " - " + f.getName());
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title) + " - " + f.getName());
        intent.putExtra(Intent.EXTRA_STREAM, QCL_Uri.fromFile(f,getContext(),intent));
        Intent chooser = Intent.createChooser(intent, getString(R.string.menu_send));
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Deletion happens only from the OK button. Cancel and dismiss leave the file alone.
     */
    private void showDeleteFileDialog(final File f) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.really_delete, f.getName())).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteFileOrFolder(f);
                }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
        });
        dialog = builder.create();
        dialog.show();
    }
    
    private void deleteFileOrFolder(File f) {
        new RecursiveDeleteTask().execute(f);
    }

    private void showRenameFileDialog(final File f) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View content = inflater.inflate(com.zendavel.qfile.R.layout.dialog_new_folder, null);
        TextView label = (TextView)content.findViewById(com.zendavel.qfile.R.id.foldernametext);
        if (label != null && f.isDirectory() == false)
            label.setText(R.string.file_name);
        // Prefilled with the current name, so OK without edits renames the file to the same path.
        final EditText filename = (EditText)content.findViewById(com.zendavel.qfile.R.id.foldername);
        filename.setText(f.getName());
        builder.setTitle(R.string.menu_rename).setView(content);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    renameFileOrFolder(f, filename.getText().toString());
                }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
        });
        dialog = builder.create();
        dialog.show();
    }
    
    private void renameFileOrFolder(File f, String newName) {
        // Keep the original extension when the new name has none
        if (newName != null && newName.length() > 0 && newName.lastIndexOf('.') < 0) {
            newName = newName + FileUtils.getExtension(f.getName());
        }
        // The new file goes in the same parent directory: the path is cut at its last '/'.
        String path = f.getAbsolutePath();
        int pos = path.lastIndexOf('/');
        rename(f, FileUtils.getFile(path.substring(0, pos), newName));
    }

    /**
     * A toast is shown on both outcomes. Only a successful rename refreshes the list.
     */
    private void rename(File oldFile, File newFile) {
        int id = R.string.renameSuccessful;
        if (oldFile.renameTo(newFile)) {
            enterRefreshEvent.onClick(null);
        } else {
            id = (newFile.isDirectory() ? R.string.error_renaming_folder : R.string.error_renaming_file);
        }
        Toast.makeText(mActivity, id, Toast.LENGTH_SHORT).show();
    }
    private void processCopy() {
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectFiles = new ArrayList<>();
        int selectedItem = 0;
        // First pass only counts selections, so an empty selection returns before any list or
        // intent is built.
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                // Results without their own search path fall back to the folder the search was run
                // from. The same rule appears in move, compress and download.
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());
            }
        }
        // The action stops here when checkRecycleBin returns true for the selected names.
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;
        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        // Copy and move open the same folder selector. They differ only in the "function" value: 4
        // here, 5 in processMove.
        intent.putExtra("function", 4).putExtra("filename", name).putExtra("filepath", path);
        startActivity(intent);
        if (null != mActionMode)
            mActionMode.finish();
    }

    private void processShareNow() {
        ((IDrawerSetInfo) mActivity).getServer();
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectCompressFiles = new ArrayList<>();
        int selectedItem = 0;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectCompressFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());
            }
        }

        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;

        selectMediaItem.clear();
        int photoItemCount = 0;

        // Non-photo items are dropped without notice as long as at least one photo is selected.
        for (int i = 0; i < selectCompressFiles.size(); i++) {

            if (selectCompressFiles.get(i).getType().equals(CommonResource.PHOTO_TYPE)) {
                ++photoItemCount;
                selectMediaItem.add(selectCompressFiles.get(i));
            }
        }

        String title = getActivity().getResources().getString(R.string.str_send_a_copy);
        // Only 1 to 10 photos are accepted. Zero or more than ten shows a message and nothing is
        // downloaded.
        if (photoItemCount == 0) {
            String message = mActivity.getResources().getString(R.string.str_only_support_photo_type);
            QBU_DialogManagerV2.showMessageDialog(getActivity(), title, message);
        } else if (photoItemCount > 10) {
            String message = mActivity.getResources().getString(R.string.str_only_support_10_photo);
            QBU_DialogManagerV2.showMessageDialog(getActivity(), title, message);
        } else {
            FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
            fileDetailDownloadFile.startDownloadFileWithPermission(getActivity(), session, selectMediaItem, 18);
        }
        if (null != mActionMode)
            mActionMode.finish();
    }

    private void processSharelink() {

        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();

        Map<Integer, Boolean> map;
        map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);

        ArrayList<String> name = new ArrayList<String>();
        ArrayList<FileItem> sharelinkFiles = new ArrayList<>();
        int selectedItem = 0;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                sharelinkFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
            }
        }
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;

        Intent intent = new Intent();
        // All links are created against the current search folder, not each item's own search
        // path.
        intent = ShareLinkSettingEx.createIntent(mActivity, server, CommonResource.getCurrentSearchFolderPath(), sharelinkFiles);
        startActivity(intent);

        if (null != mActionMode)
            mActionMode.finish();
    }

    private void processCompress() {

        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectCompressFiles = new ArrayList<>();
        int selectedItem = 0;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        String compressedFileName = "";
        boolean isCompressedFolder = false;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectCompressFiles.add(mFileList.get(i));
                if (mFileList.get(i).getSearchPath() == null) {
                    path.add(CommonResource.getCurrentSearchFolderPath());
                    name.add(mFileList.get(i).getName());
                } else {
                    path.add(mFileList.get(i).getSearchPath());
                    String searchFolder = CommonResource.getCurrentSearchFolderPath();
                    // Team-folder searches drop this prefix, so the name computed next is relative
                    // to the team folder root.
                    if (searchFolder.startsWith("/home/.Qsync/.qtf_TeamFolder/")) {
                        searchFolder = searchFolder.replace("/home/.Qsync/.qtf_TeamFolder/", "");
                    }
                    // Items with a search path are sent as paths relative to the search folder,
                    // not as bare names.
                    name.add(CommonResource.getAdvanceSearchCgiFilePath(mFileList.get(i).getSearchPath() + File.separator + mFileList.get(i).getName(), searchFolder));
                }
                // The archive name comes from the first selected item only.
                if (compressedFileName.equals("")) {
                    compressedFileName = mFileList.get(i).getName();
                    isCompressedFolder = CommonResource.isFolderType(mFileList.get(i).getType());
                }
            }
        }
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;
        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();

        // A file's last extension is stripped, e.g. "report.final.pdf" becomes "report.final". A
        // folder keeps its full name, dots included.
        if (isCompressedFolder == false && compressedFileName.contains(".") == true) {
            compressedFileName = compressedFileName.substring(0, compressedFileName.lastIndexOf("."));
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, ZipSettingsActivity.class);

        Bundle b = new Bundle();
        b.putString("zip_file_path", CommonResource.getCurrentSearchFolderPath());
        b.putString("zip_file_name", compressedFileName);
        b.putStringArrayList("zip_content_item_list", name);
        intent.putExtras(b);

        intent.putExtra("server", server);
        startActivity(intent);

        if (null != mActionMode)
            mActionMode.finish();
    }

    private void processMove() {
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectFiles = new ArrayList<>();
        int selectedItem = 0;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());
            }
        }
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;
        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 5).putExtra("filename", name).putExtra("filepath", path);
        // Started from the activity with request code 113, so the activity receives the result,
        // not this fragment.
        mActivity.startActivityForResult(intent, 113);
        if (null != mActionMode)
            mActionMode.finish();
    }

    private void processDownload() {
        QCL_Server selServer = ((IDrawerSetInfo) mActivity).getServer();
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectFiles = new ArrayList<>();
        int selectedItem = 0;
        int i;
        for (i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        long fileSize = 0;
        for (i = 0; i < map.size(); i++) {
            if ((Boolean) map.get(i) == true) {
                selectFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());

                // fileSize is a running total. With items of 100, 200 and 300 bytes, free space is
                // checked against 100, then 300, then 600. The first failure stops the whole
                // download.
                fileSize += Long.valueOf(mFileList.get(i).getSize());
                // The per-file limit is checked on each item by itself, apart from the running
                // total.
                if (CommonResource.hasAvailableSize(mActivity, "", fileSize) == false || CommonResource.isFileSizeOverLimitation(mActivity, mFileList.get(i))) {

                    // The dismiss is posted to the UI thread. Any selections already collected are
                    // discarded by the return.
                    mActivity.runOnUiThread(new Runnable() {

                        public void run() {
                            CommonResource.dismissLoadingProgressDialog();
                        }
                    });

                    return;
                }
            }
        }

        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;

        if (false == CommonResource.checkDownloadFolderAvailable(mActivity)) {
            return;
        }
        // The loading dialog is shown only when a new thread actually starts. The finish handler
        // is expected to close it.
        if (multiDownloadInitialThread == null) {
            CommonResource.showLoadingProgressDialog(mActivity, false, false);
            multiDownloadInitialThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File cache = mActivity.getCacheDir();
                        FileItem tempfile = null;
                        for (int i = 0; i < selectFiles.size(); i++) {
                            // Each item has its own try, so one failing item is logged and the
                            // loop goes on to the next.
                            try {
                                String tmpSearchFolderPath = CommonResource.getCurrentSearchFolderPath();
                                tempfile = new FileItem(selectFiles.get(i));
                                // Files go under the download path plus the server name and a
                                // trailing '/'.
                                tempfile.setDownloadDestPath(SystemConfig.getDownloadPath(mActivity) + session.getServerName() + "/");
                                if (tempfile.getSearchPath() != null && tempfile.getSearchPath().length() > 0) {
                                    tmpSearchFolderPath = tempfile.getSearchPath();
                                }
                                mDownloadService.addDownloadItem(selServer, tempfile, tmpSearchFolderPath,
                                        CommonResource.transferRealtoDispalyPath(mActivity, tmpSearchFolderPath), true);
                                // Size 1 right after adding means this item is the only one in the
                                // service's list, so its folder becomes the folder-mode path.
                                if (mDownloadService.getDownloadList().size() == 1) {
                                    if (selectFiles.get(i).getSearchPath() == null) {
                                        downloadServiceFolderModePath = CommonResource.getCurrentSearchFolderPath();
                                    } else {
                                        downloadServiceFolderModePath = selectFiles.get(i).getSearchPath();
                                    }
                                }
                                // Remove cached copies of the file being downloaded
                                File[] cacheFiles = cache.listFiles();
                                for (File file : cacheFiles) {
                                    // The '/' in the name is replaced with '-' before matching.
                                    // Any cache file whose name contains the result is deleted,
                                    // not just exact matches.
                                    if (file.getName().contains(selectFiles.get(i).getName().toString().replace("/", "-"))) {
                                        file.delete();
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                        // Sent only after every item has been tried, including ones that failed.
                        mMultiDownloadInitializeFinishHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        DebugLog.log(e);
                        // Reached only if the loop fails outside the per-item try. The handler
                        // message is then not sent, so the dialog is closed here.
                        CommonResource.dismissLoadingProgressDialog();
                    }
                }
            });
            multiDownloadInitialThread.start();
        }
        // The action mode closes as soon as the thread is started, before the items are queued.
        if (null != mActionMode)
            mActionMode.finish();
    }
}
