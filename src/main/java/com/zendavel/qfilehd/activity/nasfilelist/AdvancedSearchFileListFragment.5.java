package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.ListViewFileHolder;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Lists advanced-search results, handles tap, info, long-press and selection events, and shows
 * file counts or a notice for empty, failed or cancelled loads.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private TextView numberofFiles = null;
    private QCL_Session session = null;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    private String currentPath = "";
    public int totalItem = 0;
    private View mRootView = null;
    private int mFileCount = 0;

    private ActionMode mActionMode = null;

    private String mSearchFolderPath = null;
    private ChromeCastManager mCastManager = null;
    private boolean mMultiSelectFromLongClick = false;


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");

        // Drops every pending message, so no toast or failure callback runs after the fragment is
        // destroyed.
        if (pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }
        if (serverRequestFailedHandler != null) {
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }


        // Ends any open multi-select action mode together with the fragment.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        // Clearing each background's drawable callback breaks the reference from the drawable back
        // to its view, so the destroyed view hierarchy is not held by drawables.
        if (mRootView != null) {
            if (mRootView.findViewById(com.zendavel.qfile.R.id.backButton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.backButton).getBackground().setCallback(null);
            }
            if (mRootView.findViewById(com.zendavel.qfile.R.id.searchButton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).getBackground().setCallback(null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.zendavel.qfile.R.menu.activity_advanced_search_file_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, com.zendavel.qfile.R.id.action_media_route);
        }
        if (mActivity == null) {
            return;
        }
        try {

            // While an action mode is open, these items keep their previous visibility.
            if (mActionMode == null) {
                int[] ids = {com.zendavel.qfile.R.id.action_media_route, com.zendavel.qfile.R.id.action_view, com.zendavel.qfile.R.id.action_edit, com.zendavel.qfile.R.id.action_sorting, com.zendavel.qfile.R.id.action_select_output_device};
                // True only when a list exists and holds at least one item. Sorting below needs
                // more than one.
                boolean bVisibleIfHasFilesOnly = (mFileList != null && mFileCount > 0);
                for (int i = 0; i < ids.length; i++) {
                    MenuItem item = menu.findItem(ids[i]);
                    if (item != null) {
                        if (ids[i] == com.zendavel.qfile.R.id.action_sorting) {
                            item.setVisible(mFileCount > 1);
                        } else if (ids[i] == com.zendavel.qfile.R.id.action_media_route) {
                            // Hide the Chromecast media route button
                            item.setVisible((isCanShowChromecastIcon() && !QCL_BoxServerUtil.isTASDevice()));
                        } else if (ids[i] == com.zendavel.qfile.R.id.action_select_output_device) {
                            if (CommonResource.isCanShowMultizone() && CommonResource.showMultizone) {
                                item.setVisible(true);
                            } else {
                                item.setVisible(false);
                            }
                        } else {
                            item.setVisible(bVisibleIfHasFilesOnly);
                            if (ids[i] == com.zendavel.qfile.R.id.action_view) {
                                item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            }
            // TAS devices never show the cast or output-device items, whatever was decided above.
            if (QCL_BoxServerUtil.isTASDevice()) {//TAS device doesn't support chromecast function
                if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
                }
                if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
                }
            }
            // No folder creation or upload in the recycle bin folder
            if (CommonResource.isInRecycle(currentPath)) {
                int[] ids = {com.zendavel.qfile.R.id.action_add_folder, com.zendavel.qfile.R.id.action_upload};
                for (int i = 0; i < ids.length; i++) {
                    MenuItem item = menu.findItem(ids[i]);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(true);
                }

            } else {
                if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(false);
                }
            }
            if (QCL_BoxServerUtil.isTASDevice() ||
                    CommonResource.isInMPTorODDFolder(currentPath) == true ||
                    CommonResource.isRemoteFolder(currentPath) == true) {//the remote external device folder doesn't support chromecast function
                if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
                }
                if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
                }
                // Hiding the buttons is not enough here. Any live cast session is also cleared,
                // its refresh timer cancelled and the device disconnected.
                if (mCastManager != null) {
                    mCastManager.clearMediaState();
                    mCastManager.cancelRefreshTimer();
                    mCastManager.disconnect();
                }
            }
            // Visible only when the current folder differs from the search folder. This overwrites
            // whatever the recycle-bin block above set for the same two items, so the last write
            // wins.
            int[] ids = {com.zendavel.qfile.R.id.action_add_folder, com.zendavel.qfile.R.id.action_upload};
            for (int i = 0; i < ids.length; i++) {
                MenuItem item = menu.findItem(ids[i]);
                if (item != null) {
                    item.setVisible(!currentPath.equals(mSearchFolderPath));
                }
            }

            // This runs after the search-folder loop, so inside MPT or ODD folders these two items
            // always end up hidden.
            if (CommonResource.isInMPTorODDFolder(currentPath)) {
                int[] folderIds = {com.zendavel.qfile.R.id.action_add_folder, com.zendavel.qfile.R.id.action_upload};
                for (int i = 0; i < folderIds.length; i++) {
                    MenuItem item = menu.findItem(folderIds[i]);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the system is running low on memory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    /**
     * Called to save UI state changes.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        DebugLog.log("onSaveInstanceState");
    }
    //------------- Initialization --------------------

    private void initViewComponents() {

        String tmpPathString = "";
        // Segments are joined with no separator added, so each entry must carry its own slashes.
        // An empty list yields "/".
        for (String enrty : mLinkedCurrentFolderPath) {
            tmpPathString += enrty;
        }
        currentPath = tmpPathString.equals("") ? "/" : tmpPathString;

        initListView();
        // Multi-select is unavailable at the root.
        if (currentPath.equals("/") || currentPath.equals("")) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        setMultiButton();
        setEnable();
        setPath();
    }

    private void showConfirmDownloadAndOpenDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setTitle(com.zendavel.qfile.R.string.appName);
        alertDialogBuilder.setMessage(R.string.str_confirm_video_download);
        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Failures while opening are logged so that a dialog tap cannot crash the
                // activity.
                try {
                    startOpenIn();
                } catch (Exception ex) {
                    DebugLog.log(ex);
                }
            }
        });
        // Cancel only dismisses, which AlertDialog does on its own.
        alertDialogBuilder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.show();
    }


    //-------------- UI Objects ---------------------
    private void setEnable() {

        // The search button appears only below the root. At the root, the filter row is removed
        // from the layout instead.
        if (mLinkedCurrentFolderPath.size() > 0) {
            mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);
        }
        (((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit))).setCursorVisible(true);


    }


    private void setMultiButton() {
        ImageView mulituDelImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel);
        ImageView mulituCopyImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy);
        ImageView mulituMoveImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove);
        ImageView mulituDownloadImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDownload);
        ImageView multiEditMore = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_EditMoreButton);
        ImageView multiCompress = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_Compress);
        ImageView multiShareLink = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareLink);
        ImageView multiStreamingTo = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo);
        // The streaming button is removed unless multizone display is on. It is still given the
        // shared listener below.
        if (!CommonResource.showMultizone) {
            multiStreamingTo.setVisibility(View.GONE);
        }
        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo)).setTag(1);


        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel)).setTag(0);

        // Every multi-action button shares one listener.
        mulituDelImg.setOnClickListener(multiEvent);
        mulituCopyImg.setOnClickListener(multiEvent);
        mulituMoveImg.setOnClickListener(multiEvent);
        mulituDownloadImg.setOnClickListener(multiEvent);
        multiEditMore.setOnClickListener(multiEvent);
        multiCompress.setOnClickListener(multiEvent);
        multiShareLink.setOnClickListener(multiEvent);
        multiStreamingTo.setOnClickListener(multiEvent);


    }


    private void initListView() {
        DebugLog.log("show listview");
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.INVISIBLE);

    }

    private void initNoFileNoticeView() {
        DebugLog.log("show no file notice");
        // The layout fields are looked up here. Other notice methods null-check them, because they
        // stay null until this method has run.
        listViewLayout = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);
        // Even while a notice is shown, multi-select stays available when items are already
        // loaded.
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.no_files_or_folders);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initNetworkErrorNoticeView() {
        DebugLog.log("show network error notice");
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.str_there_was_an_error_loading_the_current_folder);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initCancelledNoticeView() {
        DebugLog.log("show cancelled notice");
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(com.zendavel.qfile.R.string.cancel);
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void setFileList(ArrayList<FileItem> fileList, int tmpTotalItem) {
        // The field is replaced before the try block, so it holds the new list even if building
        // the summary fails.
        mFileList = fileList;

        try {
            DebugLog.log("fileList.size() :" + fileList.size());
            if (fileList != null && fileList.size() > 0) {
                int folders = 0;
                int files = 0;
                for (FileItem one : fileList) {
                    // Qsync folders count as folders, and every other type counts as a file.
                    if (one.getType().equals(CommonResource.FOLDER_TYPE) || one.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                        folders++;
                    } else {
                        files++;
                    }
                }
                String fileString = "";

                if (folders > 0) {
                    // The folder figure adds tmpTotalItem to the folders counted in this page, but
                    // the file figure does not. For example, tmpTotalItem 3 with 2 folders and 5
                    // files gives "5 folders, 5 files". A count of exactly 1 takes the singular
                    // word.
                    fileString = (tmpTotalItem + folders) + (folders > 1 ? " " + mActivity.getResources().getString(R.string.folders) : " " + mActivity.getResources().getString(R.string.folder));
                    if (files > 0) {
                        fileString += (", ");
                        fileString += (files + (files > 1 ? " " + (mActivity.getResources().getString(R.string.files)) : " " + (mActivity.getResources().getString(R.string.file))));
                    }

                } else {
                    if (files > 0) {
                        fileString = files + (files > 1 ? " " + (mActivity.getResources().getString(R.string.files)) : " " + (mActivity.getResources().getString(R.string.file)));
                    }
                }

                this.numberofFiles.setText(fileString);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
                // Padding values are raw pixels, not dp.
                numberofFiles.setPadding(0, 10, 0, 0);


                if( mFileListGridView != null ){
                    mFileListGridView.registerCustomViewType(1, 1,
                            com.zendavel.qfile.R.layout.qbu_custom_list_file_item, ListViewFileHolder.class);

                    mFileListGridView.setOnItemInfoClickListener(new QBU_FolderViewListener.OnItemInfoClickListener() {
                        @Override
                        public void OnItemInfoClick(int position, View view, Object obj) {
                            FileItem item = (FileItem)obj;
                            if( item != null ){
                                ImageView itemImgView = (ImageView)view.findViewById(R.id.qbu_base_item_graph);

                                ((IDrawerSetInfo) mActivity).notifyFileInfoClick(CommonResource.isFolderType(item.getType()), position, item, itemImgView.getDrawable(), ((IDrawerSetInfo) mActivity).getServer(), session, CommonResource.isCanShowMultizone() && CommonResource.showMultizone);
                            }
                        }
                    });

                    mFileListGridView.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
                        @Override
                        public int onItemClick(int index, Object obj) {
                            // Item taps go through the same handler as list clicks, with null
                            // views and the index as position.
                            singleEvent.onItemClick( null, null, index, 0 );
                            return 0;
                        }
                    });

                    mFileListGridView.setOnDataEndReachedListener(new QBU_FolderViewListener.OnDataEndReachedListener() {
                        @Override
                        public void OnDataEndReached(int totalCnt) {
                            // More is requested only while the reported total exceeds what the
                            // view already holds. For example, totalItem 120 with totalCnt 50
                            // loads more, and it stops once totalCnt reaches 120. A totalItem of 0
                            // never triggers paging.
                            if (totalItem > 0 && (totalItem > totalCnt)) {
                                moreEvent.onClick( null );
                            }
                        }
                    });

                    mFileListGridView.setOnImageLoadingListener(new QBU_FolderViewListener.OnImageLoadingListener() {
                        @Override
                        public void onImageLoadingRequest(int position, ImageView imgView, Object obj) {
                            QCL_Server server = null;

                            FileItem fileItems = null;
                            if( obj != null ){
                                fileItems = (FileItem)obj;
                            }

                            if (fileItems != null) {

                                if (fileItems.getType().equals(CommonResource.FOLDER_TYPE)) {
                                    if (CommonResource.isRecycleBinFolder(fileItems.getName())) {
                                        imgView.setImageResource(R.drawable.qbu_ic_filetype_recyclebin);
                                    } else {
                                        imgView.setImageResource(R.drawable.qbu_ic_filetype_folder);
                                    }
                                } else {
                                    // Thumbnails are fetched only for photo, audio and video
                                    // items, and only when DISPLAY_PHOTO_THUMB is 1. Other items
                                    // get their type icon.
                                    if ((fileItems.getType().equals(CommonResource.PHOTO_TYPE) || fileItems.getType().equals(CommonResource.AUDIO_TYPE) || fileItems.getType().equals(CommonResource.VIDEO_TYPE)) && SystemConfig.DISPLAY_PHOTO_THUMB == 1) {
                                        // Stub, empty-URI and failure cases all fall back to the
                                        // type icon. RGB_565 uses 2 bytes per pixel instead of 4.
                                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                .showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileItems))
                                                .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileItems))
                                                .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileItems))
                                                .cacheInMemory(true)
                                                .cacheOnDisc(true)
                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                .build();

                                        String url = CommonResource.generateUrl(session, fileItems);

                                        // On a TO-GO box, no URL is loaded. The type icon is shown
                                        // first and is replaced by a cached thumbnail for photos
                                        // that have one.
                                        if (session != null && session.isToGoBox()) {
                                            imgView.setImageDrawable(MultiIconUtil.getIconFilterDrawable(fileItems, getActivity()));
                                            if (fileItems.getType() == CommonResource.PHOTO_TYPE && fileItems.getThumbnail() != null) {
                                                imgView.setImageBitmap(fileItems.getThumbnail());
                                            }
                                        } else {
                                            // server is never assigned, so without a session the
                                            // cache name is built from null.
                                            CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage(url, CommonResource.getImageLoaderCacheName(session != null ? session.getServer() : server, fileItems, 5), imgView, options);
                                        }
                                    } else {
                                        imgView.setImageDrawable(MultiIconUtil.getIconFilterDrawable(fileItems, getActivity()));
                                    }
                                }
                            }
                        }
                    });

                    mFileListGridView.setOnCreateContextMenuListener(onCreateContextMenuListener);
                    mFileListGridView.setOnItemLongClickListener(new QBU_FolderViewListener.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(int position, Object obj) {
                            // Long-press enters pick mode only below the root, where the path is
                            // longer than "/". The flag is set first so pick mode can tell it came
                            // from a long press.
                            if (currentPath != null && currentPath.length() > 1) {
                                mMultiSelectFromLongClick = true;
                                pickModeEvent.onClick(null);
                                mFileListGridView.setActionMode(true);
                            }
                        }
                    });

                    mFileListGridView.setOnItemSelectListener(new QBU_FolderViewListener.OnItemSelectListener() {
                        @Override
                        public void onItemSelect(int position, boolean isSelected, Object obj) {
                            FileItem fileItems = (FileItem)obj;
                            // Selection state travels in the id argument: 1 when selected, 0 when
                            // not.
                            onUpdateItemCheckedStatusEvent.onItemClick( null, null, position, (isSelected ? 1 : 0) );
                        }
                    });
                }

                DebugLog.log("files: " + fileString);
                updateFileListLayout();
            }
        } catch (Exception ex) {
            DebugLog.log("Exception: " + ex.toString());
        }

    }

    private View.OnClickListener pickModeEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Enter multi-select pick mode
            pickModeClickProcess(false);
        }

    };

    /**
     * The message content is ignored, and any message shows the same toast. This is cleared in
     * onDestroy.
     */
    public Handler pathExistsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };


}
