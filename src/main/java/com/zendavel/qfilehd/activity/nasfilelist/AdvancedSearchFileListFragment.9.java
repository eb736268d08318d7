package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;

/**
 * Lists the results of an advanced search. It handles the per-file detail commands, multi-select
 * delete and streaming for the selected items.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private QCL_Session session=null;
    private boolean refreshFlag=true;
    private boolean mIsHidden=false;
    private boolean mKeepCurrnetPos=false;
    private ActionMode mActionMode = null;
    private boolean mNeedRefresh = false;
    private ArrayList<FileItem> selectMediaItem = new ArrayList<>();

    /**
     * Streams the selected media to a renderer. Recycle bin names stop it, non-media files are
     * dropped, and a mixed selection first asks which single kind to stream.
     */
    private void processStreamingTo() {
        ArrayList<String> toDeleteFileList = new ArrayList<String>();
        ArrayList<String> toDeleteFilePath = new ArrayList<String>();
        ArrayList<FileItem> fromFileList = new ArrayList<>();
        int count = 0;

        // The selection map is read by position 0..size-1, so its keys must be contiguous and line
        // up with mFileList. A missing key makes the Boolean unboxing throw.
        Map<Integer, Boolean> map = (mListViewType == true) ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected;

        /* file count */
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                count++;
            }
        }

        if (count == 0) {
            return;
        }

        toDeleteFilePath.add(CommonResource.getCurrentSearchFolderPath());
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                fromFileList.add(mFileList.get(i));
                toDeleteFileList.add(mFileList.get(i).getName());
            }
        }

        // When checkRecycleBin returns true for the selected names, nothing is streamed and the
        // action mode stays open.
        if (CommonResource.checkRecycleBin(mActivity, toDeleteFileList)) return;

        /* mix media type check*/
        int audioCount = 0;
        int photoCount = 0;
        int videoCount = 0;
        // Bitmask of the media kinds selected: audio 0x01, photo 0x02, video 0x04. A single set
        // bit (1, 2 or 4) streams directly, 0 means no media was selected, and any mix such as
        // audio plus video (0x05) falls to the default branch.
        int mediaType = 0;
        // Kept as a field because the choice dialog's listener filters it after this method
        // returns. It is cleared on every call so earlier selections never carry over.
        selectMediaItem.clear();
        for (int i = 0; i < fromFileList.size(); i++) {
            String type = fromFileList.get(i).getType();
            if (type.equals(CommonResource.AUDIO_TYPE)) {
                audioCount++;
                mediaType |= 0x01;
                selectMediaItem.add(fromFileList.get(i));
            } else if (type.equals(CommonResource.PHOTO_TYPE)) {
                photoCount++;
                mediaType |= 0x02;
                selectMediaItem.add(fromFileList.get(i));
            } else if (type.equals(CommonResource.VIDEO_TYPE)) {
                videoCount++;
                mediaType |= 0x04;
                selectMediaItem.add(fromFileList.get(i));
            }
        }

        String title = getActivity().getResources().getString(R.string.streaming_to);
        switch (mediaType) {
            case 1:
                MultiZoneUtil.showDMCListDlg(mActivity, this.session, ((IDrawerSetInfo) mActivity).getServer(), "audio", true, selectMediaItem, 0, false);
                break;
            case 2:
                MultiZoneUtil.showDMCListDlg(mActivity, this.session, ((IDrawerSetInfo) mActivity).getServer(), "photo", true, selectMediaItem, 0, false);
                break;
            case 4:
                MultiZoneUtil.showDMCListDlg(mActivity, this.session, ((IDrawerSetInfo) mActivity).getServer(), "video", true, selectMediaItem, 0, false);
                break;
            case 0:
                QBU_DialogManagerV2.showMessageDialog(getActivity(), title, mActivity.getResources().getString(R.string.only_support_media_type));
                break;
            default:
                final ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<HashMap<String, Object>>();
                final String strAudio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                final String strVideo = mActivity.getResources().getString(R.string.str_dialog_video_file);
                final String strPhoto = mActivity.getResources().getString(R.string.str_dialog_photo_file);

                if (audioCount > 0) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("item_master_info", strAudio);
                    arrayChoiceList.add(hashMap);
                }
                if (videoCount > 0) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("item_master_info", strVideo);
                    arrayChoiceList.add(hashMap);
                }
                if (photoCount > 0) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("item_master_info", strPhoto);
                    arrayChoiceList.add(hashMap);
                }
                QBU_DialogManagerV2.showMultiItemDialog(getActivity(), mActivity.getResources().getString(R.string.only_support_one_type_type), arrayChoiceList, false, false, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (QBU_DialogMgr.getInstance() != null)
                                QBU_DialogMgr.getInstance().closeDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QBU_UtilViewHolder qbU_utilViewHolder = (QBU_UtilViewHolder) view.getTag();
                            int position = 0;
                            // With no view holder tag, position stays 0 and the first listed kind
                            // is used.
                            if (qbU_utilViewHolder != null)
                                position = qbU_utilViewHolder.position;
                            if (QBU_DialogMgr.getInstance() != null)
                                QBU_DialogMgr.getInstance().closeDialog();

                            String type, realType;
                            // The chosen type is found by matching the label text stored in the
                            // row, not by the row's index. The list only holds the kinds actually
                            // present, so the index alone would not say which kind it is.
                            if (arrayChoiceList.get(position).containsValue(strAudio)) {
                                type = "audio";
                            } else if (arrayChoiceList.get(position).containsValue(strVideo)) {
                                type = "video";
                            } else {
                                type = "photo";
                            }
                            // The filter compares file types against realType, so a type that
                            // isMultizonePhotoType accepts is mapped to PHOTO_TYPE first.
                            realType = CommonResource.isMultizonePhotoType(type) == true ? CommonResource.PHOTO_TYPE : type;
                            // Copy the selection before clearing it, because the filter below
                            // rebuilds selectMediaItem in place from that copy.
                            ArrayList<FileItem> tempFileList = new ArrayList<>();
                            tempFileList.addAll(selectMediaItem);
                            selectMediaItem.clear();
                            for (int i = 0; i < tempFileList.size(); i++) {
                                if (tempFileList.get(i).getType().equals(realType)) {
                                    selectMediaItem.add(tempFileList.get(i));
                                }
                            }

                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((IDrawerSetInfo) mActivity).getServer(), realType, true, selectMediaItem, 0, false);
                        }
                    });
                break;
        }
        // The action mode ends as soon as a dialog is shown, without waiting for the user's
        // choice. The early returns above skip this and leave it open.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Asks for confirmation, then queues a background deletion of the selected items. Names are
     * given relative to the current search folder.
     */
    private void showDeleteMultiFileDialog() {
        Map<Integer, Boolean> map = (mListViewType == true) ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected;
        ArrayList<String> toDeleteFileList = new ArrayList<String>();
        ArrayList<String> toDeleteFilePath = new ArrayList<String>();
        int count = 0;

        /* file count */
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                count++;
            }
        }

        if (count == 0) {
            return;
        }

        String message=getString(R.string.really_delete_multiselect, count);
        // Length of the current search folder path, or 0 when it is null or empty. Each selected
        // item's original path is cut after that many characters to give a name relative to the
        // folder; e.g. folder "/Public" (7 chars) and original path "/Public/a/b" give "/a/b" +
        // separator + name. Only the lengths are compared, not the prefix itself.
        int currentSearchFolderPath = CommonResource.getCurrentSearchFolderPath()!=null && !CommonResource.getCurrentSearchFolderPath().isEmpty() ? CommonResource.getCurrentSearchFolderPath().length() : 0;
        toDeleteFilePath.add(CommonResource.getCurrentSearchFolderPath());
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                if (mFileList.get(i).getOriginalPath() != null && mFileList.get(i).getOriginalPath().length() > currentSearchFolderPath)
                    toDeleteFileList.add(mFileList.get(i).getOriginalPath().substring(currentSearchFolderPath) + File.separator + mFileList.get(i).getName());
                else
                    toDeleteFileList.add(mFileList.get(i).getName());

                // With exactly one selected file, its own name replaces the count in the
                // confirmation message. The loop stops only after that entry has been added to the
                // list.
                if (count == 1) {
                    FileItem e = (FileItem) ((mListViewType == true) ? mFileListAdapter.getItem(i) : mFileGridAdapter.getItem(i));
                    message = getString(R.string.really_delete, e.getName());
                    break;
                }
            }
        }

        // When checkRecycleBin returns true for the names, no confirmation is shown and nothing is
        // deleted.
        if (CommonResource.checkRecycleBin(mActivity, toDeleteFileList)) return;

        new AlertDialog.Builder(mActivity)
                .setTitle(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshFlag = true;
                                mNeedRefresh = true;
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("multiDeletePaths", toDeleteFilePath);
                                bundle.putStringArrayList("multiDeleteNames", toDeleteFileList);
                                // The bundle carries a single base path, the search folder, plus
                                // the relative names built above, under the keys
                                // "multiDeletePaths" and "multiDeleteNames".
                                new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), bundle).execute("doMultipleDeletion");

                                DebugLog.log("0129 showDeleteMultiFileDialog case MULTI_DEL ");
                                if(mActivity!=null)
                                    Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();

                                if(mActionMode!=null)
                                    mActionMode.finish();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).create().show();
    }

    /**
     * Does nothing when the map or adapter is missing or empty, or when no entry is selected.
     * Otherwise it builds File objects from each item's path and name and deletes them recursively
     * in the background.
     */
    private void deleteMultiFile(Map<Integer, Boolean> map, MultiSelectAdapter adapter) {
        if (map == null || map.size() <= 0 || adapter == null || adapter.getCount() <= 0)
            return;

        List<File> fileList = new LinkedList<File>();
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                FileItem e = (FileItem) adapter.getItem(i);
                fileList.add(FileUtils.getFile(e.getPath(), e.getName()));
            }
        }
        if (fileList.size() <= 0) return;

        new RecursiveDeleteTask().execute(fileList);
    }

    @Override
    protected void doFileDetailCommand(boolean bIsFileInfo, final int fileIndex, int command) {
        super.doFileDetailCommand(bIsFileInfo, fileIndex, command);
        // The base handling runs first. The search-specific handling is skipped while the fragment
        // is hidden or once advanced search mode has ended.
        if (mIsHidden) return;
        if (!CommonResource.isInAdvancedSearchMode()) return;
        switch (command) {
            // Command 0 is handled as a plain item click. 1 to 22 other than 18 go through the
            // network check below, and any other value does nothing here.
            case 0:
                singleEvent.onItemClick(null, null, fileIndex, 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
                final QCL_Server SelServer = ((IDrawerSetInfo) mActivity).getServer();
                // The connectivity check applies only to servers for which needCheckNetwork
                // returns true.
                if(QBW_NetworkUtil.needCheckNetwork(SelServer)) {
                    if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // A null list or an index past its end makes the command do nothing.
                FileItem serverFile = (mFileList!=null && fileIndex < mFileList.size())?mFileList.get(fileIndex):null;
                if (serverFile == null) return;
                String path;
                // Search results can come from different folders, so the file's own search path is
                // preferred. The current search folder is only the fallback.
                if (serverFile.getSearchPath() != null){
                    path = serverFile.getSearchPath();
                }else {
                    path = CommonResource.getCurrentSearchFolderPath();
                }
                refreshFlag=true;
                switch (command) {
                    case 1:
                        doShareLink(SelServer, path, serverFile, fileIndex);
                        break;
                    case 2:
                        doShareFile(serverFile);
                        break;
                    case 3:
                        // path is assigned in two branches, so it cannot be captured by the
                        // callback; these single-assignment copies can.
                        String tmpPath = path;
                        FileItem tmpServerFile = serverFile;
                        // The download starts only from the granted callback; a denial just shows
                        // a toast.
                        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200,new QBU_DynamicPermissionCallback(){
                            @Override
                            public void onPermissionsGranted(){
                                doDownloadFile(SelServer, tmpPath, tmpServerFile);
                            }
                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList){
                                Toast.makeText(getActivity(),getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 4:
                        doOpenInFile(SelServer, serverFile);
                        break;
                    case 5:
                        doRenameFile(path, serverFile);
                        break;
                    case 6:
                        doCopyFile(SelServer, path, serverFile);
                        break;
                    case 7:
                        doMoveFile(SelServer, path, serverFile);
                        break;
                    case 8:
                        doDeleteFile(path, serverFile);
                        break;
                    case 9:
                        doStreamIn(serverFile);
                        break;
                    case 10:
                        doAddToTranscodeQueue(SelServer, serverFile);
                        break;
                    case 11:
                        doRemoveFromTranscodeQueue(path, serverFile);
                        break;
                    case 12:
                        doFromNASToAirPlay(SelServer, serverFile);
                        break;
                    case 13:
                        doFromNASToDLNA(SelServer, serverFile);
                        break;
                    case 14:
                        doZipFile(SelServer, serverFile);
                        break;
                    case 15:
                        doUnZipFile(SelServer, serverFile);
                        break;
                    case 16:
                        doStreamingTo(SelServer, serverFile);
                        break;
                    case 17:
                        doShareNow(SelServer,path, serverFile, fileIndex);
                        break;
                    case 19:
                        doRecover(path, serverFile);
                        break;
                    case 20:
                        doEmptyRecycleBin(path);
                        break;
                    case 21:
                        // Removing a favourite takes a list, so the single file is wrapped in one.
                        ArrayList<FileItem> removeList = new ArrayList<>();
                        removeList.add(serverFile);
                        doRemoveMyFavorite(removeList, path);
                        break;
                    case 22:
                        doAddMyFavorite(serverFile, path);
                        break;
                }
                break;
        }
    }

    /**
     * Asks whether recovering from the recycle bin should overwrite or skip an existing file.
     */
    private void doRecover(final String delPath, final FileItem serverFile){
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(mActivity);
        dialog1.setTitle(R.string.recover_menu);
        dialog1.setMessage(R.string.qcl_revocer_orginal_file);
        dialog1.setPositiveButton(R.string.rule_overwirte, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    mNeedRefresh = true;
                    // Flags are set before the task starts so the list is reloaded afterwards and
                    // keeps its scroll position.
                    mKeepCurrnetPos=true;

                    ArrayList<String> tmpNameList = new ArrayList<>();
                    tmpNameList.add(serverFile.getName());
                    ArrayList<String> tmpPathList = new ArrayList<>();
                    tmpPathList.add(delPath);
                    // The overwrite button passes mode 0 to the recover task and the skip button
                    // passes mode 1.
                    new AsyncMultiRecoverTask(tmpNameList, tmpPathList,0).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog1.setNegativeButton(R.string.rule_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    mNeedRefresh = true;
                    mKeepCurrnetPos=true;

                    ArrayList<String> tmpNameList = new ArrayList<>();
                    tmpNameList.add(serverFile.getName());
                    ArrayList<String> tmpPathList = new ArrayList<>();
                    tmpPathList.add(delPath);
                    new AsyncMultiRecoverTask(tmpNameList, tmpPathList,1).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog1.setNeutralButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            }
        });
        dialog1.show();
    }

    private void doEmptyRecycleBin(final String recoverPath){
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(mActivity);
        dialog1.setTitle(R.string.qcl_empty_recycle_bin);
        dialog1.setMessage(R.string.areYouSure);
        dialog1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    // Unlike delete and recover, mKeepCurrnetPos is not set here.
                    mNeedRefresh = true;
                    new AsyncEmptyRecycleBinTask(recoverPath).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog1.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            }
        });
        dialog1.show();
    }

    private void doDeleteFile(final String delPath, final FileItem serverFile) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.areYouSure);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    mNeedRefresh = true;
                    mKeepCurrnetPos=true;

                    ArrayList<String> tmpNameList = new ArrayList<>();
                    tmpNameList.add(serverFile.getName());
                    ArrayList<String> tmpPathList = new ArrayList<>();
                    tmpPathList.add(delPath);
                    new AsyncMultiDeleteTask(tmpNameList, tmpPathList).execute();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.show();
    }

    private void doCopyFile(QCL_Server server, String path, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 1);
        intent.putExtra("filename", serverFile.getName());
        intent.putExtra("filepath", path);
        startActivity(intent);
    }

    private void doMoveFile(QCL_Server server, String path, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        // Function 2 marks a move and function 1 a copy. Move is started through the activity for
        // a result (request code 113), while copy is started without waiting for one.
        intent.putExtra("function", 2);
        intent.putExtra("filename", serverFile.getName());
        intent.putExtra("filepath", path);
        mActivity.startActivityForResult(intent, 113);
    }

}
