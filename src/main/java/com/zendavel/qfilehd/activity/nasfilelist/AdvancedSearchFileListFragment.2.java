package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.talraren.filemanager.util.MimeTypes;

public class AdvancedSearchFileListFragment extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener,
        MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static Thread multiDownloadInitialThread = null;
    private static Map<Integer, Boolean> mMultiSelectList = null;
    private MimeTypes mMimeTypes;
    private FileItem currentFile;
    private Thread openThread;
    private ProgressBar progress;
    private Dialog dialog;
    private QCL_Session session = null;
    private boolean refreshFlag = true;
    private boolean mKeepCurrnetPos = false;
    private View mRootView = null;
    private boolean mNeedRefresh = false;
    private ArrayList<FileItem> selectMediaItem = new ArrayList<>();


    private View.OnClickListener multiEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MultiSelectAdapter adapter = mListViewType ? mFileListAdapter : mFileGridAdapter;
            if (adapter == null) {
                return;
            }
            final Map<Integer, Boolean> checkList = adapter.isSelected;
            final ArrayList<String> name = new ArrayList<>();
            final ArrayList<String> paths = new ArrayList<>();
            final ArrayList<FileItem> items = new ArrayList<>();
            // The adapter's selection map is stored in a static field, so it is shared by every
            // instance of this fragment.
            mMultiSelectList = (Map<Integer, Boolean>) checkList;
            // The tag carries the action code read by the switch below: 0 deletes the selection, 1
            // streams it, and any other value does nothing.
            final int action = (int) view.getTag();
            // The selection is collected on a worker thread. Everything that touches views or
            // dialogs is posted back through runOnUiThread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    String fileNames = "";
                    long totalSelectedFileSize = 0;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonResource.showLoadingProgressDialog(mActivity, false, false);
                        }
                    });

                    // The loop runs over the positions in checkList and reads mFileList at the
                    // same index, so both must describe the same order of items.
                    for (int i = 0; i < checkList.size(); i++) {
                        // A failure on one position is logged and only the rest of that item's
                        // steps are skipped. The other selected items are still collected.
                        try {
                            if (checkList.get(i)) {
                                name.add(mFileList.get(i).getName());
                                items.add(mFileList.get(i));
                                if (fileNames.equals("")) {
                                    fileNames = mFileList.get(i).getName();
                                }
                                // Items without their own search path fall back to the current
                                // search folder, so paths always stays index-aligned with name.
                                if (mFileList.get(i).getSearchPath() == null) {
                                    paths.add(CommonResource.getCurrentSearchFolderPath());
                                } else {
                                    paths.add(mFileList.get(i).getSearchPath());
                                }


                                DebugLog.log("i: " + i + ", mFileList.get(i).getSize(): " + mFileList.get(i).getSize());
                                // The size is parsed after the item has been added to name, items
                                // and paths. A size that is not numeric is logged, but the item
                                // stays in those lists.
                                totalSelectedFileSize += Long.valueOf(mFileList.get(i).getSize());
                                DebugLog.log("totalSelectedFileSize: " + totalSelectedFileSize);
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonResource.dismissLoadingProgressDialog();
                            IDrawerSetInfo iDrawerSetInfo = (IDrawerSetInfo) mActivity;
                            iDrawerSetInfo.getServer();
                            // With nothing selected, neither action runs and only the loading
                            // dialog is dismissed.
                            if (name.size() > 0) {
                                // If checkRecycleBin reports that it showed its own dialog, the
                                // multi action stops here.
                                boolean isRemoveImageDlgShow = CommonResource.checkRecycleBin(mActivity, name);
                                if (isRemoveImageDlgShow) {
                                    return;
                                }
                                // 0: multiple deletion, 1: multiple streaming
                                switch (action) {
                                    case 0:
                                        DebugLog.log("0129 multiEvent case MULTI_DEL ");
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                        builder.setTitle(R.string.delete);
                                        builder.setMessage(R.string.areYouSure);
                                        builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // These flags are set before the deletion task is
                                                    // queued. The task runs in the background, and the
                                                    // toast only confirms that it was queued.
                                                    refreshFlag = true;
                                                    mNeedRefresh = true;
                                                    mKeepCurrnetPos = true;

                                                    Bundle bundle = new Bundle();
                                                    // The paths and names lists are passed as parallel
                                                    // lists, one entry per selected item in selection
                                                    // order.
                                                    bundle.putStringArrayList("multiDeletePaths", paths);
                                                    bundle.putStringArrayList("multiDeleteNames", name);
                                                    BackgroundOperationTask backgroundOperationTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), bundle);
                                                    backgroundOperationTask.execute("doMultipleDeletion");

                                                    if (mActivity != null) {
                                                        Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    DebugLog.log(e);
                                                }
                                            }
                                        });
                                        builder.show();
                                        break;
                                    case 1:
                                        // selectMediaItem is a field reused across actions, so it
                                        // is cleared before each streaming request. Files that are
                                        // not media are left out.
                                        selectMediaItem.clear();
                                        int typeSum = 0;
                                        int audioNum = 0;
                                        int photoNum = 0;
                                        int videoNum = 0;

                                        for (int k = 0; k < items.size(); k++) {
                                            String type = items.get(k).getType();
                                            if (type.equals(CommonResource.AUDIO_TYPE)) {
                                                audioNum++;
                                                // Each media type sets its own bit (audio 0x01,
                                                // photo 0x02, video 0x04), so typeSum tells which
                                                // mix of types was picked. For example, audio plus
                                                // video gives 0x05.
                                                typeSum = typeSum | 0x01;
                                                selectMediaItem.add(items.get(k));
                                            } else if (type.equals(CommonResource.PHOTO_TYPE)) {
                                                photoNum++;
                                                typeSum = typeSum | 0x02;
                                                selectMediaItem.add(items.get(k));
                                            } else if (type.equals(CommonResource.VIDEO_TYPE)) {
                                                videoNum++;
                                                typeSum = typeSum | 0x04;
                                                selectMediaItem.add(items.get(k));
                                            }
                                        }
                                        String streaming_to = getActivity().getResources().getString(R.string.streaming_to);
                                        // A single bit goes straight to the renderer list for that
                                        // type. 0x00 means no media was picked. Any mix of types
                                        // falls to the default branch, which asks the user to keep
                                        // one type.
                                        switch (typeSum) {
                                            case 0x01:
                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                        session, ((IDrawerSetInfo) mActivity).getServer(), "audio", true, selectMediaItem, 0, false);
                                                break;
                                            case 0x02:
                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                        session, ((IDrawerSetInfo) mActivity).getServer(), "photo", true, selectMediaItem, 0, false);
                                                break;
                                            case 0x04:
                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                        session, ((IDrawerSetInfo) mActivity).getServer(), "video", true, selectMediaItem, 0, false);
                                                break;
                                            case 0x00:
                                                QBU_DialogManagerV2.showMessageDialog(getActivity(), streaming_to, mActivity.getResources().getString(R.string.only_support_media_type));
                                                break;

                                            default:
                                                ArrayList<HashMap<String, String>> arrayChoiceList = new ArrayList<>();
                                                final String strAudio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                                final String strVideo = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                                final String strPhoto = mActivity.getResources().getString(R.string.str_dialog_photo_file);
                                                HashMap<String, String> map1;
                                                // Choices are added in the order audio, video,
                                                // photo, and only for types that are present. The
                                                // clicked position indexes into this list.
                                                if (audioNum > 0) {
                                                    map1 = new HashMap<>();
                                                    map1.put("item_master_info", strAudio);
                                                    arrayChoiceList.add(map1);
                                                }
                                                if (videoNum > 0) {
                                                    map1 = new HashMap<>();
                                                    map1.put("item_master_info", strVideo);
                                                    arrayChoiceList.add(map1);
                                                }
                                                if (photoNum > 0) {
                                                    map1 = new HashMap<>();
                                                    map1.put("item_master_info", strPhoto);
                                                    arrayChoiceList.add(map1);
                                                }

                                                QBU_DialogManagerV2.showMultiItemDialog(getActivity(),
                                                        mActivity.getResources().getString(R.string.only_support_one_type_type),
                                                        arrayChoiceList,
                                                        false, false, null,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (QBU_DialogMgr.getInstance() != null)
                                                                    QBU_DialogMgr.getInstance().closeDialog();
                                                            }
                                                        },
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                QBU_UtilViewHolder tagIndex = (QBU_UtilViewHolder) v.getTag();
                                                                // Without a view-holder tag, the first listed choice
                                                                // is taken.
                                                                int position = 0;
                                                                if (tagIndex != null)
                                                                    position = tagIndex.position;
                                                                if (QBU_DialogMgr.getInstance() != null)
                                                                    QBU_DialogMgr.getInstance().closeDialog();

                                                                String multizoneType;
                                                                // The chosen type is recovered by matching the label
                                                                // text stored under "item_master_info", not by
                                                                // position.
                                                                if (arrayChoiceList.get(position).containsValue(strAudio))
                                                                    multizoneType = "audio";
                                                                else if (arrayChoiceList.get(position).containsValue(strVideo))
                                                                    multizoneType = "video";
                                                                else
                                                                    multizoneType = "photo";
                                                                // Multizone photo types are mapped to
                                                                // CommonResource.PHOTO_TYPE before the items are
                                                                // filtered by type.
                                                                if (CommonResource.isMultizonePhotoType(multizoneType))
                                                                    multizoneType = CommonResource.PHOTO_TYPE;

                                                                //filter out the diff type file
                                                                ArrayList<FileItem> tmpItems = new ArrayList<>();
                                                                // selectMediaItem is rebuilt in place so that it
                                                                // keeps only the items whose type equals the chosen
                                                                // one. It is then handed to the renderer dialog.
                                                                tmpItems.addAll(selectMediaItem);
                                                                selectMediaItem.clear();
                                                                for (int j = 0; j < tmpItems.size(); j++) {
                                                                    if (tmpItems.get(j).getType().equals(multizoneType))
                                                                        selectMediaItem.add(tmpItems.get(j));
                                                                }
                                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                                        session, ((IDrawerSetInfo) mActivity).getServer(), multizoneType, true, selectMediaItem, 0, false);
                                                            }
                                                        });
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                }
            });
            t.start();
            resetToSinglePickMode();
        }
    };
    /**
     * This runs once the multi-download setup has finished. It clears the static thread reference,
     * drops the loading dialog and opens the background task page.
     */
    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (multiDownloadInitialThread != null) {
                    multiDownloadInitialThread = null;
                }
                CommonResource.dismissLoadingProgressDialog();
                Intent intent = new Intent();
                // Page type 1 selects the background task page to open. CLEAR_TOP reuses an
                // existing instance of that activity instead of stacking a new one.
                intent.putExtra("bg_task_page_type", 1);
                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };
    /**
     * This listener handles checkbox mode, where a tap flips the selection of one item and updates
     * the selected count.
     */
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            ViewHolder holder = null;
            if (itemView != null) {
                holder = (ViewHolder) itemView.getTag();
                holder.cBox.toggle();
            }
            MultiSelectAdapter adapter = mListViewType ? mFileListAdapter : mFileGridAdapter;
            if (holder != null) {
                // The stored selection state is the source of truth. The checkbox is set to its
                // inverse, whatever the toggle above did.
                holder.cBox.setChecked(!adapter.isSelected.get(position));
            }
            if (adapter != null) {
                int count = adapter.getCount();
                if (holder != null) {
                    adapter.isSelected.put(position, holder.cBox.isChecked());
                } else {
                    // When there is no item view, the id decides the new state: 1 selects and any
                    // other value clears.
                    adapter.isSelected.put(position, id == 1);
                }


                // The count is rebuilt from scratch over every adapter position. For example,
                // positions 0 and 3 selected out of 5 shows "2".
                int num = 0;
                for (int i = 0; i < count; i++) {
                    if (adapter.isSelected.get(i)) {
                        num++;
                    }
                }
                ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText("" + num);
                if (holder != null) {
                    // Both the list and the grid are updated, so switching view type keeps the
                    // same checked items.
                    mListView.setItemChecked(position, holder.cBox.isChecked());
                    mGridView.setItemChecked(position, holder.cBox.isChecked());
                }
                selectCountChanged(num);
            }
        }
    };
    boolean downloadFlag = false;
    File downloadFile = null;
    /**
     * This handler runs when a file download finishes. It either returns the file to the caller or
     * opens it in a viewer.
     */
    private Handler dismissDialog = new Handler() {
        public void handleMessage(Message msg) {
            downloadFlag = false;
            // The loading flags are reset first, on both paths, before the dialog is closed.
            ListController.isloading = false;
            // In get-content mode, the downloaded file is returned to the calling app as RESULT_OK
            // and this activity finishes, so no viewer is started.
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                result.putExtras(bundle);
                result.setData(QCL_Uri.fromFile(downloadFile, getContext(), result));
                mActivity.setResult(Activity.RESULT_OK, result);
                if (openThread != null) {
                    openThread.interrupt();
                }
                progress.setProgress(100);
                dialog.dismiss();
                mActivity.finish();
                return;
            }
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is guessed from the file name only.
            openFileIntent.setDataAndType(QCL_Uri.fromFile(downloadFile, getContext(), openFileIntent), mMimeTypes.getMimeType(downloadFile.getName()));
            // The item is set on FileDetail before the viewer starts.
            FileDetail.setFileItem(currentFile);
            try {
                startActivity(openFileIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // Whether or not a viewer opened, the open thread is interrupted and the progress
            // dialog is closed at 100.
            if (openThread != null) {
                openThread.interrupt();
            }
            progress.setProgress(100);
            dialog.dismiss();
        }
    };
    /**
     * This wraps updateProgress in a Runnable so that it can be posted to a handler or view.
     */
    private Runnable update_progress = new Runnable() {

        @Override
        public void run() {
            updateProgress();
        }
    };

}
