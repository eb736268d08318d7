package com.zendavel.qfilehd.activity.nasfilelist;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.FolderViewFileHolder;
import com.zendavel.qfilehd.common.uicomponent.ListViewFileHolder;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private QCL_Session session = null;

    private View.OnCreateContextMenuListener onCreateContextMenuListener;
    private View.OnClickListener moreEvent;
    private View.OnClickListener pickModeEvent;
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent;
    AdapterView.OnItemClickListener singleEvent;
    private TextView numberofFiles = null;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private String currentPath = "";

    public int totalItem = 0;
    public int showStart = 0;
    /**
     * This is the page size. The same 500 is also hard-coded in the paging check in setFileList.
     */
    public int showCount = 500;
    public int cacheCount = 0;
    private boolean mMultiSelectFromLongClick = false;
    private int mDoFilterList = 0;
    private boolean FilterList;
    private View mRootView = null;
    private boolean mIsTeamFolderListPage;

    private void initNoFileNoticeView() {
        listViewLayout = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);

        // The multi-select button is visible only when the current list has items.
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.no_files_or_folders);
        // The layouts are null-checked because findViewById may not find them in this root view.
        if (listViewLayout != null) {
            listViewLayout.setVisibility(View.INVISIBLE);
        }

        if (noticeTextViewLayout != null) {
            noticeTextViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * listViewLayout and noticeTextViewLayout are not looked up here. They are only switched if
     * initNoFileNoticeView has already found them.
     */
    private void initNetworkErrorNoticeView() {
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        TextView mErrorText = (TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView);

        // The error text depends on whether a remote, non-cache-mount location is being browsed.
        if (CommonResource.isInRemoteNotCacheMount()) {
            mErrorText.setText(R.string.cannot_connect_to_remote_host);
        } else {
            mErrorText.setText(R.string.str_there_was_an_error_loading_the_current_folder);
        }
        if (listViewLayout != null) {
            listViewLayout.setVisibility(View.INVISIBLE);
        }

        if (noticeTextViewLayout != null) {
            noticeTextViewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initCancelledNoticeView() {
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(com.zendavel.qfile.R.string.cancel);
        // This relies on both layouts having already been found by initNoFileNoticeView.
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the index of the first item matching both type and name, or -1. The scan stops at
     * the first item of a different type, so only the leading run of items of that type is
     * searched.
     */
    private int getItemPositionInFileList(ArrayList<FileItem> itemList, String type, String itemName) {
        int position = 0;
        boolean inList = false;

        for (FileItem item : itemList) {
            if (type == null && item == null) {
                inList = false;
                break;
            }

            // A null item with a non-null type is not caught by the check above and reaches
            // getType().
            if (item.getType().equals(type)) {
                // Items with a null name are skipped but still counted in the position.
                if (item.getName() != null) {
                    if (item.getName().equals(itemName)) {
                        inList = true;
                        break;
                    }
                }
            } else {
                inList = false;
                break;
            }
            position++;
        }

        if (!inList) {
            position = -1;
            DebugLog.log(" - getItemPositionInFileList : " + itemName + " not found);");
        }

        return position;
    }

    private void setFileList(ArrayList<FileItem> fileList, int showCount_old) {
        mFileList = fileList;
        if (fileList == null) {
            return;
        }
        try {
            int fileNum = 0;
            int folderNum = 0;
            int itemStart = 0;

            // The folder count shown is offset by the previous page size. For example, with
            // showCount_old 500, 3 folders and 2 files, the label reads "503 folders, 2 files".
            // Singular or plural depends on folderNum alone.
            itemStart = showCount_old;

            int size = fileList.size();
            // On a null or empty list the method returns before the count label, holder types or
            // listeners are set, but mFileList is still replaced.
            if (size <= 0) {
                return;
            }
            for (FileItem Item : fileList) {
                if (Item.getType().equals(CommonResource.FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.TEAM_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                    folderNum++;
                } else {
                    fileNum++;
                }
            }
            String strFileNum = "";
            try {
                if (folderNum > 0) {
                    strFileNum = String.valueOf(itemStart + folderNum)
                            + ((folderNum > 1) ? (" " + mActivity.getResources().getString(R.string.folders)) : (" " + mActivity.getResources().getString(R.string.folder)));
                    if (fileNum > 0) {
                        strFileNum += ", " + String.valueOf(fileNum)
                                + ((fileNum > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                    }

                } else if (fileNum > 0) {
                    strFileNum = String.valueOf(fileNum)
                            + ((fileNum > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
            boolean useByTotalItem = false;
            if (FilterList) {
                numberofFiles.setText(strFileNum);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
            } else if (((cacheCount == totalItem) || (showCount > totalItem)) && (cacheCount != 0)) { //all items shown
                numberofFiles.setText(strFileNum);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
                useByTotalItem = false;
            } else if (totalItem > (showStart + 500)) {
                updateFileNum(showCount, totalItem);
                numberofFiles.setOnClickListener(moreEvent);
                numberofFiles.setFocusable(true);
                useByTotalItem = true;
            } else {
                numberofFiles.setText(strFileNum);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
                useByTotalItem = false;
            }

            numberofFiles.setPadding(0, 10, 0, 0);

            if (mFileListGridView != null) {
                // Holder types and listeners are registered again on every non-empty setFileList
                // call.
                mFileListGridView.registerCustomViewType(1, 1, com.zendavel.qfile.R.layout.qbu_custom_list_file_item, ListViewFileHolder.class);
                mFileListGridView.registerCustomViewType(0, 1, R.layout.qbu_base_grid_folder_item, FolderViewFileHolder.class);
                mFileListGridView.registerCustomViewType(0, 0, R.layout.qbu_base_grid_folder_item, FolderViewFileHolder.class);
                mFileListGridView.setOnItemLongClickListener(new QBU_FolderViewListener.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position, Object obj) {
                        // Multi-select is not offered at the root (path null or one character), or
                        // on the team folder page, unless mDoFilterList is non-zero.
                        if ((currentPath == null || currentPath.length() <= 1 || mIsTeamFolderListPage) && mDoFilterList == 0) { //don't support multi-select when team root folder
                            return;
                        } else {
                            // The adapter is chosen by mListViewType, and positions index into
                            // that adapter.
                            FileItem item = (FileItem) (mListViewType ? mFileListAdapter.getItem(position) : mFileGridAdapter.getItem(position));
                            if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                                return;
                            }
                        }
                        // The flag is set before pickModeEvent runs, so it is already true while
                        // pick mode starts.
                        mMultiSelectFromLongClick = true;
                        pickModeEvent.onClick(null);
                        mFileListGridView.setActionMode(true);
                    }
                });
                mFileListGridView.setOnImageLoadingListener(new QBU_FolderViewListener.OnImageLoadingListener() {
                    @Override
                    public void onImageLoadingRequest(int position, ImageView image, Object obj) {
                        FileItem item = null;
                        if (obj != null) {
                            item = (FileItem) obj;
                        }
                        if (item != null) {
                            if (item.getType().equals(CommonResource.FOLDER_TYPE)) {
                                if(mActivity != null && ((IDrawerSetInfo)mActivity).getServer() != null &&
                                        ((IDrawerSetInfo)mActivity).getServer().isQGenie() && item.getName() != null) {
                                    // On QGenie servers the folders named qsync, sd and usb get
                                    // their own icons, matched without regard to case.
                                    if (item.getName().toLowerCase().equals("qsync")) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_qsyncfolder);
                                    } else if (item.getName().toLowerCase().equals("sd")) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_sd);
                                    } else if (item.getName().toLowerCase().equals("usb")) {
                                        image.setImageResource(com.zendavel.qfile.R.drawable.ico_usb);
                                    } else {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                                    }
                                } else {
                                    if (CommonResource.isRecycleBinFolder(item.getName())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_recyclebin);
                                    } else if (CommonResource.isQsyncShareByOther(item.getQsyncShareId())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_sharefolder);
                                    } else if (CommonResource.ICON_TYPE_ISO.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_iso);
                                    } else if (CommonResource.ICON_TYPE_EXTERNAL_USB.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_usbdrive);
                                    } else if (CommonResource.ICON_TYPE_MTP.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_mobile);
                                    } else if (CommonResource.ICON_TYPE_ODD.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_cd);
                                    } else {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                                    }
                                }
                            } else if (item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                                if (CommonResource.isRemoteCloudDefaultIcon(item.getRemoteProtocol())) {
                                    image.setImageResource(com.zendavel.qfile.R.drawable.ico_remote);
                                } else {
                                    ImageLoader imageLoader = CommonResource.getImageLoaderInstance(getActivity().getApplicationContext());
                                    // The stub and empty-URI images use the item's filter icon,
                                    // while a failed load falls back to the remote icon. RGB_565
                                    // uses two bytes per pixel instead of four for ARGB_8888.
                                    DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(MultiIconUtil.getIconFilterDrawableResId(item)).showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(item)).showImageOnFail(com.zendavel.qfile.R.drawable.ico_remote).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                                    imageLoader.displayImage(CommonResource.generateCloudDeviceIconUrl(session, CommonResource.getCloudDeviceIconLink(item.getRemoteProtocol(), 50)), image, options);
                                }
                            } else if (item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                image.setImageResource(com.zendavel.qfile.R.drawable.ico_cachemount);
                            } else if (item.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                            } else if (item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_qsyncfolder);
                            } else if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_teamfolders);
                            } else if (item.getType().equals(CommonResource.TEAM_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                            } else if (CommonFunctions.isHiddenFileName(item.getName())) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_hidden);
                            } else if ((item.getType().equals(CommonResource.PHOTO_TYPE) || item.getType().equals(CommonResource.AUDIO_TYPE) || item.getType().equals(CommonResource.VIDEO_TYPE)) && SystemConfig.DISPLAY_PHOTO_THUMB == 1 && !CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath()) && !CommonResource.isInISOFolder(CommonResource.getCurrentFolderPath()) && CommonResource.isSupportRemoteThumb(item, CommonResource.getCurrentFolderPath())) {
                                DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(MultiIconUtil.getIconFilterDrawableResId(item)).showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(item)).showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(item)).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                                String url = CommonResource.generateUrl(session, item);
                                if (session != null && session.isToGoBox()) {
                                    // For ToGoBox sessions the generic icon is set first, then
                                    // replaced when a local photo thumbnail is present.
                                    image.setImageDrawable(MultiIconUtil.getIconFilterDrawable(item, getActivity()));
                                    // if local
                                    if (item.getType() == CommonResource.PHOTO_TYPE && item.getThumbnail() != null) {
                                        image.setImageBitmap(item.getThumbnail());
                                    }
                                } else {
                                    ImageLoader imageLoader = CommonResource.getImageLoaderInstance(getActivity().getApplicationContext());
                                    imageLoader.displayImage(url, CommonResource.getImageLoaderCacheName(session != null ? session.getServer() : null, item, 5), image, options);
                                }
                            } else {
                                image.setImageDrawable(MultiIconUtil.getIconFilterDrawable(item, getActivity()));
                            }
                        }
                    }
                });
                mFileListGridView.setOnItemSelectListener(new QBU_FolderViewListener.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, boolean isSelected, Object obj) {
                        FileItem item = (FileItem) (mListViewType ? mFileListAdapter.getItem(position) : mFileGridAdapter.getItem(position));
                        // Team root folders can never be selected.
                        if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                            return;
                        }
                        // The selection state is passed through the id argument as 1 for selected
                        // and 0 for cleared.
                        onUpdateItemCheckedStatusEvent.onItemClick(null, null, position, isSelected ? 1 : 0);
                    }
                });
                mFileListGridView.setOnItemInfoClickListener(new QBU_FolderViewListener.OnItemInfoClickListener() {
                    @Override
                    public void OnItemInfoClick(int position, View view, Object obj) {
                        FileItem item = (FileItem) obj;
                        ImageView fileIcon = (ImageView) view.findViewById(R.id.qbu_base_item_graph);

                        if(item != null){
                            ((IDrawerSetInfo)mActivity).notifyFileInfoClick(CommonResource.isFolderType(item.getType()),position, item, fileIcon.getDrawable(),
                                        ((IDrawerSetInfo)mActivity).getServer(), session, (CommonResource.isCanShowMultizone() && CommonResource.showMultizone));
                        }
                    }
                });
                mFileListGridView.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
                    @Override
                    public int  onItemClick(int position, Object obj) {
                        FileItem item = null;

                        if (obj != null) {
                            item = (FileItem) obj;
                        }
                        if (item != null) {
                            // Remote and cache-mount folders with a connect status of 0 do nothing
                            // on tap.
                            if ((item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE) || item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) && item.getRemoteConnectStatus() == 0) {
                                //DO NOTHING, DUE TO REMOTE HOST IS NOT CONNECTED!!
                            } else {
                                singleEvent.onItemClick(null, null, position, 0);
                            }
                        }

                        // The return value is always 0.
                        return 0;
                    }
                });
                mFileListGridView.setOnDataEndReachedListener(new QBU_FolderViewListener.OnDataEndReachedListener() {
                    @Override
                    public void OnDataEndReached(int index) {
                        // More items are requested only when a positive total is known and the
                        // reached index is still below it.
                        if ((totalItem > 0) && (totalItem > index)) {
                            moreEvent.onClick(null);
                        }
                    }
                });
                mFileListGridView.setOnCreateContextMenuListener(onCreateContextMenuListener);
            }
            // useByTotalItem is true only when the paged "More" label is in use.
            updateFileListLayout(useByTotalItem);
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    private void updateFileNum(int show, int total) {
        try {
            if (numberofFiles != null) {
                // In /home/.Qsync on a non-ToGoBox server that passes the "4.3.0" firmware check,
                // both numbers are raised by one. For example, 500/1200 becomes "501/1201, More".
                if (CommonResource.getCurrentFolderPath().equals("/home/.Qsync") && session != null && !session.isToGoBox() && QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                    show++;
                    total++;
                }

                numberofFiles.setText(String.valueOf(show) + "/" + String.valueOf(total) + ", " + mActivity.getResources().getString(R.string.menu_more));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
