package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsFragment;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import java.util.LinkedList;

import org.talraren.filemanager.FileManagerActivity;

public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static int resumePosition = -1;
    private QCL_Session session = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
    private String currentPath = "";
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private boolean mMultiSelectFromLongClick = false;
    public BackgroundOperationTask mBackgroundTask = null;
    private int mDoFilterList = 0;
    private ActionMode mActionMode = null;
    private boolean mIsTeamFolderListPage;
    private boolean isFromQget;
    private boolean mKeepCurrnetPos;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View.OnClickListener enterRefreshEvent;
    private View.OnClickListener advancedSearchCancelEvent;
    private View.OnClickListener enterAddFolderEvent;
    private View.OnClickListener enterUploadEvent;
    private View.OnClickListener enterAirPlayEvent;
    private View.OnClickListener enterDLNAEvent;
    private View.OnClickListener pickModeEvent;

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    private void updateFileListLayout(boolean isAll) {
        QCL_Server server;
        // The whole refresh runs only on the main thread; a call from any other thread returns
        // without touching the adapters or the view.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            // Both adapters are built once, over the same mFileList, and later only get the new
            // session and data. Their click listeners are cleared here.
            if (mFileListAdapter == null) {
                server = ((NasFileListActivity) mActivity).getServer();
                // The pick mode goes in as its enum ordinal (single is 0, multi is 1), so
                // reordering PickMode changes what the adapters receive.
                mFileListAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.hd_listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"}, new int[]{com.zendavel.qfile.R.id.ItemImage, R.id.ItemTitle, com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(), mListView);
                mFileListAdapter.setListViewType(true);
                mFileListAdapter.setOnFileInfoClickListener(null);
                mFileListAdapter.setOnFileItemClickListener(null);
                mFileGridAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"}, new int[]{com.zendavel.qfile.R.id.ItemImage, R.id.ItemTitle, com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(), mGridView);
                mFileGridAdapter.setListViewType(false);
                mFileGridAdapter.setOnFileInfoClickListener(null);
                mFileGridAdapter.setOnFileItemClickListener(null);
            } else {
                mFileListAdapter.updateSessionInfo(session);
                mFileListAdapter.setData(mFileList);
                mFileGridAdapter.updateSessionInfo(session);
                mFileGridAdapter.setData(mFileList);
            }
            // With a null list the item view is not rebuilt, but the path, display mode and
            // thumbnail loading below still run.
            if (mFileList != null) {
                mFileListGridView.dropItemList();
                server = ((NasFileListActivity) mActivity).getServer();
                for (int i = 0; i < mFileList.size(); i++) {
                    FileItem item = mFileList.get(i);
                    if (CommonResource.isFolderType(item.getType())) {
                        String folderPath = CommonResource.getCurrentFolderPath();
                        // In filter mode 1 every folder shows under its own name, or under "Qsync"
                        // when the name is null or empty.
                        if (mDoFilterList == 1) {
                            String categoryName = "Qsync";
                            if (item.getName() != null && !item.getName().isEmpty()) {
                                categoryName = item.getName();
                            }
                            mFileListGridView.addItem(0, categoryName, true, true, item);
                        } else if ((folderPath != null) && (!folderPath.equals("/")) && (!folderPath.equals(""))) {
                            if (mIsTeamFolderListPage) {
                                mFileListGridView.addItem(0, item.getName(), false, false, false, item);
                            } else if (CommonResource.isRecycleBinFolder(item.getName())) {
                                mFileListGridView.addItem(0, item.getName(), true, true, false, item);
                            } else if (CommonResource.isQsyncShareByOther(item.getQsyncShareId())) {
                                mFileListGridView.addItem(0, item.getName(), true, true, false, item);
                            } else if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                                mFileListGridView.addItem(0, getActivity().getString(R.string.accepted_team_folder), false, false, false, item);
                            } else {
                                mFileListGridView.addItem(0, item.getName(), true, true, item);
                            }
                        } else if (item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                            if (CommonResource.isRemoteCloudDefaultIcon(item.getRemoteProtocol())) {
                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                            } else {
                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, 20, item);
                            }
                        } else if (item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                        } else if (CommonResource.ICON_TYPE_ISO.equals(item.getIconType())
                                || item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)
                                || CommonResource.ICON_TYPE_EXTERNAL_USB.equals(item.getIconType())
                                || CommonResource.ICON_TYPE_MTP.equals(item.getIconType())
                                || CommonResource.ICON_TYPE_ODD.equals(item.getIconType())) {
                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                        } else if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), false, false, false, item);
                        } else {
                            // On a QGenie server, folders named qsync, sd or usb (any case) take
                            // the five-argument addItem form; other folders take the four-argument
                            // form.
                            if ((server != null) && (server.isQGenie())) {
                                if (item.getName().equalsIgnoreCase("qsync")
                                        || item.getName().equalsIgnoreCase("sd")
                                        || item.getName().equalsIgnoreCase("usb")) {
                                    mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                                } else {
                                    mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, item);
                                }
                            } else {
                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, item);
                            }
                        }
                    } else {
                        // Folders go into group 0 and every non-folder into group 1.
                        mFileListGridView.addItem(1, item.getName(), true, true, item);
                    }
                }
                this.updateMarqueeDisplay();
                // Keeping the current position lasts for one rebuild only, since the flag is
                // cleared right after.
                if (mKeepCurrnetPos) {
                    mFileListGridView.notifyDataSetChanged(false);
                } else {
                    mFileListGridView.notifyDataSetChanged(true);
                }
                mKeepCurrnetPos = false;
            }
            mFileListAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());
            mFileGridAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());
            // Display mode 1 is the list view and 0 is the grid view.
            mFileListGridView.setDisPlayMode(mListViewType ? 1 : 0);
            startLoadingThumbnail();

        }//end if main loop
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = acmi.position;
        // Only the exact FOLDER_TYPE counts as a folder here, so team, remote and other folder
        // types are passed as files. Item ids without a case return false.
        boolean isFolder = mFileList.get(pos).getType().equals(CommonResource.FOLDER_TYPE);

        // Maps each context menu item to its file detail command code
        switch (item.getItemId()) {
            case 0:
                doFileDetailCommand(isFolder, pos, 8);
                return true;

            case 1:
                doFileDetailCommand(isFolder, pos, 6);
                return true;

            case 2:
                doFileDetailCommand(isFolder, pos, 7);
                return true;

            case 3:
                doFileDetailCommand(isFolder, pos, 5);
                return true;

            case 6:
                doFileDetailCommand(isFolder, pos, 3);
                return true;

            case 7:
                doFileDetailCommand(isFolder, pos, 14);
                return true;

            case 8:
                doFileDetailCommand(isFolder, pos, 15);
                return true;

            case 9:
                doFileDetailCommand(isFolder, pos, 1);
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the fragment on top handles menu actions; any other fragment just defers to the
        // superclass.
        if (!((NasFileListActivity) mActivity).isCurrnetTopFragment(this)) {
            return super.onOptionsItemSelected(item);
        }
        // Brings the shared current folder path back into step when it differs from this
        // fragment's temporary path, ignoring case.
        if (!CommonResource.getCurrentFolderPath().equalsIgnoreCase(getTempCurrentFolderPath())) {
            this.setCurrentFolderPathToCom(null);
        }
        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        switch (item.getItemId()) {
            case 1: {
                Intent intent = new Intent();
                intent.setClass(mActivity, FileManagerActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("limit", GlobalSettingsFragment.getFolderSize(mActivity, 0)).putExtra("header", getResources().getString(R.string.qbu_download_folder)).
                        putExtra("MODE", 1);
                startActivity(intent);
            }
            break;
            case 2: {
                Intent intent = new Intent();
                intent.setClass(mActivity, GlobalSettingsFragment.class);
                intent.putExtra("server", server);
                startActivity(intent);
            }
            break;

            case com.zendavel.qfile.R.id.action_add_folder:
                enterAddFolderEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_advance_search:
                advancedSearchCancelEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_airplay:
                enterAirPlayEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_dlna:
                enterDLNAEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_edit:
                // Edit does nothing while an action mode is already open.
                if (mActionMode != null) {
                    break;
                }
                mMultiSelectFromLongClick = false;
                pickModeEvent.onClick(null);
                mFileListGridView.setActionMode(true);
                break;

            case com.zendavel.qfile.R.id.action_empty_recycle_bin:
                this.doEmptyRecycleBin(currentPath);
                break;

            case com.zendavel.qfile.R.id.action_refresh:
                enterRefreshEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_sorting:
                showSortingOptionMenu(false);
                break;

            case com.zendavel.qfile.R.id.action_upload:
                enterUploadEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_view:
                viewTypeChanged(!mListViewType);
                break;

            default:
                break;
        }
        // The superclass is called even after an item was handled, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped right away, so the refresh event alone does the reload.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        enterRefreshEvent.onClick(null);
    }

    /**
     * Checks run in priority order: leaving multi-pick gives 0, coming from Qget gives 4, filter
     * mode 1 gives 1, and filter mode 2 gives 2 for a favorite folder and 3 otherwise. After that,
     * path depth decides: 1 for an empty path, 2 for one segment, 3 for deeper paths.
     */
    public int needProecessInBasUI() {
        if (currentPickMode == PickMode.MODE_MULTI_PICK) {
            resetToSinglePickMode();
            startLoadingThumbnail();
            return 0;
        }
        if (this.isFromQget == true) {
            return 4;
        }
        if ((this.mDoFilterList == 1)) {
            return 1;
        } else if (this.mDoFilterList == 2) {
            // The segments are joined without separators, so ["/home", "/.Qsync"] becomes
            // "/home/.Qsync".
            String destionPath = "";
            for (int i = 0; i < mLinkedCurrentFolderPath.size(); i++) {
                destionPath += mLinkedCurrentFolderPath.get(i);
            }
            if (CommonResource.isMyFavoriteFolder(destionPath)) {
                return 2;
            } else {
                return 3;
            }
        }
        if (mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0) {
            if (mLinkedCurrentFolderPath.size() == 1) {
                return 2;
            } else if (mLinkedCurrentFolderPath.size() == 2) {
                // The two-segment path /home then /.Qsync counts as top level and gives 2; any
                // other two-segment path, such as /home then /docs, gives 3.
                if (mLinkedCurrentFolderPath.get(0).equals("/home") && mLinkedCurrentFolderPath.get(1).equals("/.Qsync")) {
                    return 2;
                }
                return 3;
            } else {
                return 3;
            }
        }
        return 1;
    }

    /**
     * Back first cancels any running task. It then leaves multi-pick if that is active, and
     * otherwise goes up one level. It returns false at the top level so the caller can handle back
     * itself. Other keys always return false.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                resetToSinglePickMode();
                startLoadingThumbnail();
                return true;
            }
            // Any saved resume position is dropped once back navigation actually leaves the
            // current view.
            resumePosition = -1;
            if (!currentPath.equals("/") && !currentPath.equals("")) {
                resetToSinglePickMode();
            }
            // Go up one folder level and reload its content
            if (mLinkedCurrentFolderPath.size() > 0) {
                // Dropping the last segment and pushing the shorter path to the shared state must
                // come before the listing task, which reads that shared path.
                mLinkedCurrentFolderPath.removeLast();
                setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                if (mBackgroundTask != null) {
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }
                resetCountInfo();
                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null)
                        .execute(new String[]{"doListItemsInCurrentPath"});
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void sortingTypeChanged(int defSortingType, int defSortingDirection, int sortingType, int sortingDirection, boolean reset_scroll_xy) {

        // The sort choice is saved and the list reloaded only when type or direction really
        // changed. commit writes synchronously, so the preferences hold the new values before the
        // refresh starts.
        if ((defSortingType != sortingType) || (defSortingDirection != sortingDirection)) {
            SharedPreferences preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("file_list_sorting_type", sortingType);
            editor.putInt("file_list_sorting_direction", sortingDirection);
            editor.commit();
            enterRefreshEvent.onClick(null);
        }
    }

}
