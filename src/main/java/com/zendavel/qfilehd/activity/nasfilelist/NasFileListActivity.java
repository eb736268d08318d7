/*
 * Drives the main file-browsing screen for one server: it builds the left slide menu from the
 * server's share folders and favorites, and pushes NasFileListFragmentWithCom instances into the
 * main container. Each push is mirrored in mCenterFragmentList, so the list's last entry stays in
 * step with the back stack. An auto-upload status bar is fed by two listener callbacks, and
 * main-thread Handlers turn those callbacks into view updates. UpdateIncompleteList and
 * checkUpdareErrorCase keep those updates to a set rate. Multi-zone output switches arrive as
 * EventBus events in onEvent, which starts the matching player activity. The status-bar views must
 * be found by findAutoUploadViewByIds before any status update touches them, and
 * initMainFrameControl keeps that order.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.TOGODrive.SettingActivity;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackupSetting;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.aboutqfile.AboutFragment;
import com.zendavel.qfilehd.activity.aboutqfile.AboutQfileWithCommActivity;
import com.zendavel.qfilehd.activity.aboutqfile.ContactSupportActivity;
import com.zendavel.qfilehd.activity.autouploadasetting.AutoUploadSettingsActivity;
import com.zendavel.qfilehd.activity.autouploadasetting.AutoUploadSettingsFragment;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsActivity;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsFragment;
import com.zendavel.qfilehd.activity.sharelinklist.ShareLinkListFragmentWithCom;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkListManageActivity;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkListSwipeViewFragment;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.ShareLinkListTabSwitchFragment;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.AutoUploadTaskListItem;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.zendavel.qfilehd.postevent.MultiZoneSwitchEvent;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.QsyncUploadTask;
import com.zendavel.qfilehd.qsync.QsyncUploadTaskDatabaseManager;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.userfeedback.QBU_FeedbackEditFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_GridOneLineView;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity keeps two kinds of state in step: the slide-menu model (mItemFolderDataList plus
 * the group and child SlideMenuItem lists) and the navigation model (mCurrentMenuFirstLayerType
 * plus mCenterFragmentList). All navigation helpers update both, so a change to one should be
 * matched in the other.
 */
public class NasFileListActivity extends QBU_MainFrameWithSlideMenu implements IDrawerSetInfo, QBU_INASDetailInfo {
    private static String Tag = "[NasFileListActivity] --->";
    /**
     * Server this screen works against. onCreate reads it from the "server" parcelable extra,
     * setServer can replace it, and it is passed as the "server" extra to nearly every activity
     * started from here. Menu building, status text and network checks all read it, so it must be
     * set before initMainFrameControl runs.
     */
    protected QCL_Server SelServer = null;

    /**
     * One entry per folder that the slide menu can show, in menu order. A share-folder menu item
     * gets id index+1, and a favorite item gets id index+1+QBU_SM_ITEM_MYFAVORITE_BASE. The click
     * handlers undo this mapping: with entries [shareA, shareB, favX], the ids are 1, 2 and 503,
     * and 503-1-500 gives index 2, which is favX.
     */
    private List<ItemFolderData> mItemFolderDataList = new ArrayList<ItemFolderData>();

    private NasFileListFragmentWithCom mNasFileListFragment = null;
    /**
     * Static image loader, set in findAutoUploadViewByIds from CommonResource.
     * updateDisplayImageView uses it to load local multimedia thumbnails into the status bar and
     * the grids.
     */
    static ImageLoader mImageLoader;
    /**
     * Arrow icons for the more button. The "off" arrow means the thumbnail strip
     * (autoUploadDisplayImageArea) is collapsed and the "on" arrow means it is expanded. Every
     * path that hides the strip also resets the arrow to off, so icon and strip stay in step.
     */
    private volatile Drawable treeArrowOffBackground, treeArrowOnBackground;
    /**
     * Status icons for paused, waiting-for-wifi, waiting-for-charge and failed uploads.
     * updateTransforThumbnail picks one of them by matching the status text shown in
     * updateStatusText.
     */
    private volatile Drawable mFailDrawable, mPauseDrawable, mWaitForWifiDrawable;
    private volatile Drawable mWaitForChargeDrawable;
    /**
     * File-type icons, loaded once in findAutoUploadViewByIds. iconfilter returns one of them by
     * extension, and updateDisplayImageView shows it when a task's file cannot be loaded as an
     * image.
     */
    private volatile Drawable mDocDrawable;
    private volatile Drawable mXlsDrawable;
    private volatile Drawable mHtmlDrawable;
    private volatile Drawable mPdfDrawable;
    private volatile Drawable mPptDrawable;
    private volatile Drawable mTxtDrawable;
    private volatile Drawable mPhotoDrawable;
    private volatile Drawable mAudioDrawable;
    private volatile Drawable mVideoDrawable;
    private volatile Drawable mSubtitleDrawable;
    private volatile Drawable mUndefinedDrawable;
    private volatile Drawable mFolderDrawable;
    private volatile Drawable mZipDrawable;

    /**
     * Shadow stack of the file-list fragments in the main container. addBackupCenterFragment
     * pushes, replaceBackupCenterFragment resets to one entry, jumpBackupCenterFragment and
     * onBackPressed trim it. isCurrnetTopFragment compares against its last element. onDestroy
     * sets it to null, and every helper recreates it when it finds null.
     */
    private List<BaseFileListFragment> mCenterFragmentList = new ArrayList<>();
    private DownloadFolderFileListFragmentWithCom mDownloadFolderFileListFragment = null;

    /**
     * References to the share-link list fragments. Only processBackPressed reads
     * mShareLinkListFragment, to give it first chance at the back key. Each folder-navigation
     * method sets these references back to null.
     */
    private ShareLinkListFragmentWithCom mShareLinkListFragment = null;
    private ShareLinkListSwipeViewFragment mShareLinkListFragmentSwipeView = null;
    private ShareLinkListTabSwitchFragment mShareLinkListFragmentSwitchView = null;

    private GlobalSettingsFragment mGlobalSettingsFragment = null;

    /**
     * Created lazily by initMultiZoneManager and null until then, so every caller checks for null
     * first. initMultiZoneManager can run on the background thread started in onResume or on the
     * main thread from onPrepareOptionsMenu.
     */
    protected MultiZoneManager mMultiZoneManager = null;
    /**
     * Per-media player managers, created in onCreate with the selected server. onPause clears the
     * audio manager's handler callback.
     */
    protected MediaPlayerManager mVideoPlayerManager = null, mAudioPlayerManager = null, mPhotoPlayerManager = null;
    /**
     * Session acquired on a background thread in onResume. It may still be null right after
     * resume, so the menu actions and initMultiZoneManager check it before use.
     */
    private QCL_Session session = null;
    /**
     * Command controller passed to acquireSession. onResume creates it once and resets it on later
     * resumes instead of replacing it.
     */
    private QBW_CommandResultController mCommandResultController = null;
    protected ChromeCastManager mCastManager;
    protected boolean mChromecastConnected=false;
    /**
     * Last menu passed to onPrepareOptionsMenu. outputModeIconChange changes the icon of its
     * output-device item, and does nothing until a menu has been prepared.
     */
    private Menu mMenu=null;

    //for left drawer menu
    private SlideMenuItem mShareFolderGroupItem = null, mMyFavoriteGroupItem = null;
    /**
     * Child items of the two groups, cleared and refilled by addShareFolderMenu. getMenuId matches
     * share-folder names against the child titles. getFavoriteMenuId matches paths against the
     * favorite children's mExtendData.
     */
    List<SlideMenuItem> mShareFolderChildItemList = new ArrayList<SlideMenuItem>(), mMyFavoriteChildItemList = new ArrayList<SlideMenuItem>();

    /**
     * Top-level area values, chained from MENU_BASE, so MENU_NAS_ROOT is 51 and
     * MENU_AUTO_UPLOAD_SETTING is 62. Within this class only MENU_BASE, MENU_NAS_ROOT,
     * MENU_NAS_SHARE_FOLDER, MENU_MY_FAVORITE_ROOT and MENU_MY_FAVORITE_FOLDER are stored in
     * mCurrentMenuFirstLayerType.
     */
    public static final int MENU_BASE = 50;
    public static final int MENU_NAS_ROOT = MENU_BASE + 1;
    public static final int MENU_NAS_SHARE_FOLDER = MENU_NAS_ROOT + 1;
    public static final int MENU_SHARE_LINK = MENU_NAS_SHARE_FOLDER + 1;
    public static final int MENU_BACKGROUNG_TASK = MENU_SHARE_LINK + 1;
    public static final int MENU_DOWNLOAD_FOLDER = MENU_BACKGROUNG_TASK + 1;
    public static final int MENU_SETTING = MENU_DOWNLOAD_FOLDER + 1;
    public static final int MENU_ABOUT = MENU_SETTING + 1;
    public static final int MENU_CONTACT_SUPPORT = MENU_ABOUT + 1;
    public static final int MENU_LOGOUT = MENU_CONTACT_SUPPORT + 1;
    public static final int MENU_MY_FAVORITE_ROOT = MENU_LOGOUT +1;
    public static final int MENU_MY_FAVORITE_FOLDER = MENU_MY_FAVORITE_ROOT + 1;
    public static final int MENU_AUTO_UPLOAD_SETTING = MENU_MY_FAVORITE_FOLDER + 1;

    /**
     * Selection modes for addShareFolderMenu and addItemShareFolders. They select the share-folder
     * root or the favorites root after the rebuild, or, with SELECT_NO_UPDATE, put back the item
     * that was selected before the rebuild.
     */
    public static final int SELECT_SHAREFOLDER_ROOT = 0;
    public static final int SELECT_MYFAVORITE_ROOT = 1;
    public static final int SELECT_NO_UPDATE = 2;

    /**
     * Folder types compared with NasFileListFragmentWithCom.getFolderType in processBackPressed.
     * They decide which group header to re-open when back is pressed at the first level.
     */
    public static final int MAIN_MENU_ITEM_TYPE_SHAREFOLDER_HOME = 0;
    public static final int MAIN_MENU_ITEM_TYPE_MYFAVORITE_HOME = 1;

    /**
     * Slide-menu item ids. The share group is 0 and its children are 1 and up. Favorites start at
     * 500 and their children are 501 and up. The negative ids are fixed action items, with -1000
     * to -1006 handled by the switch in onSlideMenuItemClick.
     */
    protected static final int QBU_SM_ITEM_SHAREFOLDER_BASE = 0;
    protected static final int QBU_SM_ITEM_MYFAVORITE_BASE = 500;
    protected static final int QBU_SM_ITEM_AUTO_UPLOAD_SETTING = -947;
    protected static final int QBU_SM_ITEM_QGENIE_PHONEBOOK = -948;
    protected static final int QBU_SM_ITEM_QGENIE_SETTING = -949;

    /**
     * Bundle keys put into each NasFileListFragmentWithCom's arguments. They carry the launching
     * intent, whether to list the server root, the one-shot init-page flag and the favorites mode.
     */
    public static final String KEY_INTENT = "Intent";
    public static final String KEY_DO_MYFAVORITE_LIST = "DoMyFavoriteList";
    public static final String KEY_SHOW_QGENIE_INITPAGE = "ShowQgenieInitPage";
    public static final String KEY_DO_ROOT_LIST = "DoRootList";

    /**
     * Two value groups share this block. TYPE_SEPARATOR to TYPE_MYFAVORITE_SUBLIST are mode values
     * for KEY_DO_MYFAVORITE_LIST. TYPE_FILTER_NONE onward are folder kinds stored in
     * ItemFolderData.mType by addItemShareFolders.
     */
    public static final int TYPE_SEPARATOR = 0;
    public static final int TYPE_MYFAVORITE_LIST = 1;
    public static final int TYPE_MYFAVORITE_SUBLIST = 2;
    public static final int TYPE_FILTER_NONE = 0;
    public static final int TYPE_BACKWARD = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_MANAGE_SHARED_LINK = 3;
    public static final int TYPE_QSYNC = 4;
    public static final int TYPE_SHARED_FOLDER  = 5;
    public static final int TYPE_EXTERNAL_USB = 6;
    public static final int TYPE_CACHEMOUNT_FOLDER = 7;
    public static final int TYPE_REMOTE_FOLDER = 8;
    public static final int TYPE_TEAM_FOLDER  = 9;
    public static final int TYPE_ISO_FOLDER = 10;
    public static final int TYPE_MTP = 11;
    public static final int TYPE_ODD = 12;
    public static final int TYPE_MY_FAVORITE_FOLDER = 13;
    public static final int TYPE_AUTO_UPLOAD_SETTING = 14;
    /**
     * Counts the folder kinds from TYPE_FILTER_NONE to TYPE_AUTO_UPLOAD_SETTING, which is 15.
     */
    public static final int TYPE_COUNT = TYPE_AUTO_UPLOAD_SETTING+1;
    public static final int TYPE_SEARCH_RESULT = 3;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * Only onDrawerOpened updates this, and only for drawer id 1. isDrawersOpen reads it together
     * with the base class's left-drawer state.
     */
    private boolean mRightDrawerOpened = false;
    /**
     * One-shot flag read through ismShowQgenieInitPage. The first fragment built gets true, and
     * every later one gets false.
     */
    private boolean mShowQgenieInitPage=true;
    /**
     * Tells which top-level area is showing. goToRoot and goToMyFavoriteList use it to decide
     * whether to pop back to an existing root or replace the container. onBackPressed uses it to
     * decide whether back returns to a root instead of leaving.
     */
    private int mCurrentMenuFirstLayerType=MENU_BASE;

    //for auto upload status bar
    private static final int TIMER_UPDATE_UI = 1000;
    private static final int TIMER_UPDATE_ERROR = 2000;
    /**
     * Status-bar views, all found in findAutoUploadViewByIds. They are null before that call,
     * which is why many updaters guard them.
     */
    private RelativeLayout autoUploadStatusArea=null;
    private ImageButton autoUploadMoreBtn=null;
    private TextView imcompleteCount=null;
    private TextView uploadFileanme=null;
    private ProgressBar updatePregress=null;
    private LinearLayout updateStatusInfo=null;
    private TextView updateStatusText=null;
    /**
     * Id of the task last shown by the per-item handler. lastCompleteItemId records the last task
     * whose 100% progress already triggered a list refresh, so the same task cannot trigger a
     * second one while it stays the latest.
     */
    private long currentDisplayItemId=-1;
    private long lastCompleteItemId=-1;
    /**
     * Uptime in milliseconds of the last full status refresh. The value -1 means none has happened
     * yet, so the first UpdateIncompleteList call runs at once.
     */
    private long lastUpdateTime=-1;
    private long lastNotifyTime=-1;
    /**
     * Last totals reported by the upload callbacks. A change in either one triggers a handler
     * message. unregisterAutoUploadListener resets mTotalCount to -1, so the first total after
     * registering again counts as a change.
     */
    private int mTotalCount=-1;
    private int mImcompleteCount=-1;
    /**
     * Delay in milliseconds before onResume's posted status refresh runs.
     */
    public static final int DELAY_TIME=20;
    private ImageView thumbDisplay=null;
    private RelativeLayout autoUploadDisplayImageArea=null;
    private LinearLayout autoUploadTodayArea=null;
    private LinearLayout autoUploadThisweekArea=null;
    /**
     * The status area is shown only when both flags are true. The first is set by the navigation
     * methods through showAutoStatusAreaByAuto. The second is set by enableAutoUploadStatus and by
     * the "hide_autoupload_statusbar" preference read in onResume.
     */
    private boolean mshowAutoStatusAreaByAuto=true, mShowAutoStatusAreaByUser=true;
    /**
     * This week's and today's incomplete tasks. The background thread in updateAutoUploadSatusArea
     * replaces the whole object, and the main-thread handlers read it after that thread's message
     * arrives.
     */
    AutoUploadTaskListItem uploadAllInfo = new AutoUploadTaskListItem();
    private QBU_GridOneLineView mGridOneLineTodayView=null;
    private QBU_GridOneLineView mGridOneLineThisweekView=null;
    /**
     * Display config passed to every addItem call on the two thumbnail grids.
     */
    private QBU_DisplayConfig mConfig = new QBU_DisplayConfig(false, false);
    /**
     * Holds the deferred UpdateIncompleteList retry. Only one retry is queued at a time, because
     * each call removes the pending one first.
     */
    private Handler handlerUpdateImcompleteList = new Handler();
    /**
     * Background thread that reloads uploadAllInfo. updateAutoUploadSatusArea starts a new one
     * only when none exists or the last one has finished, so overlapping refresh requests skip the
     * reload.
     */
    private Thread mGetTodayListFromDBThread=null;
    /**
     * Smallest gap in milliseconds between two full refreshes in UpdateIncompleteList.
     * changeUpdateDuration raises it for large queues.
     */
    private int updateDuration = 1000;
    /**
     * Throttle window of 3000 ms for the status-text refresh in checkUpdareErrorCase.
     */
    private int updateErrorCaseDuration = TIMER_UPDATE_UI * 3;
    private long lastErrorCaseUpdateTime = -1;
    /**
     * Created on the first onResume and then reused. Its pending posts are cleared on pause, on
     * destroy and before each new post.
     */
    protected Handler updateAutoUploadUIDelay = null;
    private Handler handlerUpdateErrorUI = new Handler();
    /**
     * Runs on the main thread after the reload thread posts. It shows the more button when today
     * or this week has tasks, and otherwise makes it invisible (it still takes space) with the
     * arrow reset to off. With no tasks at all it collapses the strip; otherwise it rebuilds both
     * grids. In every case it then asks mUpdateTotalHandler to refresh the count text.
     */
    private Handler mUpdateListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                boolean updateList=true;
                // msg.obj carries the updateList Boolean; it stays true when no object is
                // attached.
                if (msg.obj != null) {
                    updateList=(Boolean) msg.obj;
                }
                if (uploadAllInfo.getTodayRealCount() > 0 || uploadAllInfo.getThisweekRealCount() > 0) {
                    autoUploadMoreBtn.setVisibility(View.VISIBLE);
                } else {
                    autoUploadMoreBtn.setVisibility(View.INVISIBLE);
                    autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
                }
                if (uploadAllInfo.getTodayRealCount() == 0 && uploadAllInfo.getThisweekRealCount() == 0) {
                    autoUploadDisplayImageArea.setVisibility(View.GONE);
                    if(autoUploadMoreBtn!=null) {
                        autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
                    }
                } else {
                    updateTodayTask();
                    updateThisweekTask();
                }
                mUpdateTotalHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the "N left" text from CommonResource's incomplete count, which is kept as a string.
     * The area is visible only when that string is non-null, non-empty and not "0", and both
     * visibility flags are set. It then calls changeUpdateDuration so the refresh rate follows the
     * current total.
     */
    private Handler mUpdateTotalHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mshowAutoStatusAreaByAuto && CommonResource.getAutoPhotoUploadIncompleteCount() != null
                        && !CommonResource.getAutoPhotoUploadIncompleteCount().isEmpty()
                        && !CommonResource.getAutoPhotoUploadIncompleteCount().equals("0")) {
                    String imcompleteCountString = String.format(getString(R.string.str_left_task_number), CommonResource.getAutoPhotoUploadIncompleteCount());
                    imcompleteCount.setText(imcompleteCountString);
                    if (mshowAutoStatusAreaByAuto && mShowAutoStatusAreaByUser) {
                        if (autoUploadStatusArea != null) {
                            autoUploadStatusArea.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (autoUploadStatusArea != null) {
                            autoUploadStatusArea.setVisibility(View.GONE);
                        }
                    }
                } else {
                    autoUploadStatusArea.setVisibility(View.GONE);
                }
                changeUpdateDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Deferred call back into checkUpdareErrorCase, posted by that method when a refresh falls
     * inside the throttle window.
     */
    private Runnable updateErrorCaseRunnable= new Runnable() {
        public void run() {
            checkUpdareErrorCase();
        }
    };

    /**
     * Callback with the queue totals. A changed incomplete count refreshes the count text. A
     * changed total, or an incomplete count of 0, requests a list refresh. The throttled
     * status-text refresh runs on every call. Work goes through Handlers created with the
     * activity, so views are touched only on the main thread.
     */
    private OnAutoPhotoUploadListener mOnAutoPhotoUploadListener = new OnAutoPhotoUploadListener() {
        @Override
        public void onAutoPhotoUpload(int totalCount, int unusedCount, int incompleteCount) {
            try {
                if (mImcompleteCount != incompleteCount) {
                    mImcompleteCount = incompleteCount;
                    mUpdateTotalHandler.sendEmptyMessage(0);
                }
                Message msg = Message.obtain();

                // An incomplete count of 0 forces a refresh even when the total is unchanged, so a
                // finished queue hides the bar. For example, total 10 to 10 with incomplete 0
                // still refreshes.
                if (mTotalCount != totalCount || incompleteCount == 0) {
                    mTotalCount = totalCount;
                    mNotifyAutoUploadDataSetChangedHandler.sendMessage(msg);
                }

                checkUpdareErrorCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Moves list-refresh requests from the callbacks onto the main thread, where
     * UpdateIncompleteList applies its throttle.
     */
    private Handler mNotifyAutoUploadDataSetChangedHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateIncompleteList();
        }
    };
    /**
     * Per-transfer callback. An itemId of -1 is an aggregate update: the total count string is
     * parsed (null counts as 0) and the list refreshes only if the total changed. Any other id is
     * sent, boxed as a Long, to the per-item handler. A non-numeric count string throws
     * NumberFormatException, which is caught here.
     */
    private OnAutoPhotoUploadTransferListener mOnAutoPhotoUploadTransferListener = new OnAutoPhotoUploadTransferListener() {
        @Override
        public void onAutoPhotoUploadTransfer(int speed, final float progress, long itemId ) {
            Message msg = Message.obtain();
            if(msg!=null) {
                try {
                    if (itemId == -1) {
                        String countString = CommonResource.getAutoPhotoUploadTotalCount();
                        int totalCount = 0;
                        if (countString == null) {
                            totalCount = 0;
                        } else {
                            totalCount = Integer.valueOf(countString);
                        }

                        if (mTotalCount != totalCount) {
                            mTotalCount = totalCount;
                            mNotifyAutoUploadDataSetChangedHandler.sendMessage(msg);
                        }
                    } else {
                        msg.obj = itemId;
                        mNotifyAutoUploadDataSetChangedByItemHandler.sendMessage(msg);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Moves status-text refreshes onto the main thread. checkUpdareErrorCase and onResume send to
     * it.
     */
    private Handler mNotifyAutoUploadErrorStatusChangedHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNotProcessCase();
        }
    };

    /**
     * Shows one task's progress. It looks the task up by id, updates the thumbnail, and shows the
     * bar with the uploading text when the task is uploading. In any other state the bar is hidden
     * and the waiting text is shown.
     */
    private Handler mNotifyAutoUploadDataSetChangedByItemHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                long itemId=-1;
                if (msg.obj != null) {
                    itemId=(Long)msg.obj;
                }
                if(itemId !=-1){
                    final QsyncUploadTask uploadTask=QsyncService.getTask(itemId);
                    updateDisplayImageView(uploadTask, thumbDisplay);
                    currentDisplayItemId=itemId;

                    int progress=0;
                    if(uploadTask!=null){
                        progress=uploadTask.getProgress();
                    }
                    if(uploadTask!=null) {
                        // status 3: the task is uploading
                        if (uploadTask.getStatus() == 3) {
                            if(updatePregress!=null) {
                                updatePregress.setVisibility(View.VISIBLE);
                                updatePregress.setProgress(progress);
                            }
                            if(updateStatusText!=null) {
                                updateStatusText.setText(getString(R.string.uploading));
                                updateStatusText.setTextColor(getTrandforStatusColor(updateStatusText.getText().toString()));
                            }
                        }else{
                            if(updatePregress!=null){
                                updatePregress.setVisibility(View.GONE);
                                updatePregress.setProgress(0);
                            }
                            if(updateStatusText!=null) {
                                updateStatusText.setText(getString(R.string.wating));
                                updateStatusText.setTextColor(getTrandforStatusColor(updateStatusText.getText().toString()));
                            }
                        }

                        // When an uploading task first reports 100% and its local file was
                        // modified this week, the lists are refreshed once. For example, two 100%
                        // callbacks for task 42 refresh only on the first, because
                        // lastCompleteItemId is then 42.
                        if (lastCompleteItemId!=itemId && uploadTask.getStatus() == 3 && progress==100){
                            String imagePath= uploadTask.getLocalFileName();
                            if(imagePath!=null && !imagePath.isEmpty()) {
                                File imageFile = new File(imagePath);
                                if(CommonResource.isInThisWeek(imageFile.lastModified())!=0){
                                    UpdateIncompleteList();
                                }
                            }
                            lastCompleteItemId=itemId;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps the localized status text back to an icon by comparing it with the same string
     * resources that produced it. Texts for uploading and waiting match none of the checks, so the
     * thumbnail is left as it is. Null or empty text does nothing.
     */
    private void updateTransforThumbnail(String statusString){
        if(statusString==null || statusString.isEmpty()){
            return;
        }
        if(thumbDisplay!=null) {
            if (statusString.equals(getString(R.string.str_pause))) {
                thumbDisplay.setImageDrawable(mPauseDrawable);
            } else if (statusString.equals(getString(R.string.str_wait_for_battery_charge))) {
                thumbDisplay.setImageDrawable(mWaitForChargeDrawable);
            } else if (statusString.equals(getString(R.string.str_wait_for_wifi_connect))) {
                thumbDisplay.setImageDrawable(mWaitForWifiDrawable);
            } else if (statusString.equals(getString(R.string.str_check_out_failed_task))) {
                thumbDisplay.setImageDrawable(mFailDrawable);
            }
        }
    }

    /**
     * Picks the status text color by the same string matching. Empty text gives 0. Paused gets the
     * stopped color, the two wait texts get the waiting color, failed gets the failed color, and
     * anything else, including uploading and waiting, gets the transferring color.
     */
    private int getTrandforStatusColor(String statusString){
        if(statusString==null || statusString.isEmpty()){
            return 0;
        }
        if(statusString.equals(getString(R.string.str_pause))){
            return getResources().getColor(com.zendavel.qfile.R.color.qbu_color_transfer_status_stopped);
        }
        else if(statusString.equals(getString(R.string.str_wait_for_wifi_connect))){
            return getResources().getColor(com.zendavel.qfile.R.color.qbu_color_transfer_status_waitting);
        }
        else if(statusString.equals(getString(R.string.str_wait_for_battery_charge))){
            return getResources().getColor(com.zendavel.qfile.R.color.qbu_color_transfer_status_waitting);
        }
        else if(statusString.equals(getString(R.string.str_check_out_failed_task))){
            return getResources().getColor(com.zendavel.qfile.R.color.qbu_color_transfer_status_failed);
        }else{
            return getResources().getColor(com.zendavel.qfile.R.color.qbu_color_transfer_status_transfering);
        }
    }

    /**
     * Derives the status text from database counts in order of priority. Any processing task gives
     * uploading. Otherwise, any task waiting to process gives waiting. Otherwise, when tasks are
     * incomplete: all paused gives pause, all charge-only gives wait-for-charge, all wifi-only
     * gives wait-for-wifi, and anything else gives failed. Example: 5 incomplete, 2 paused, 0
     * charge-only and 5 wifi-only gives the wifi text. The result is an empty string when nothing
     * is incomplete or a query throws.
     */
    private String getTransferStatusString(){
        String statusInfo="";
        try {
            QsyncUploadTaskDatabaseManager sqliteQsyncUploadlistDB = new QsyncUploadTaskDatabaseManager(NasFileListActivity.this);
            if (sqliteQsyncUploadlistDB != null) {
                int autoUploadTaskCount=sqliteQsyncUploadlistDB.queryProcessTaskCount();
                if (autoUploadTaskCount>0) {
                    statusInfo = getString(R.string.uploading);
                } else {
                    int autoUploadWaitingProcessCount = sqliteQsyncUploadlistDB.queryIncompletedWaitingProcessTaskCount();
                    DebugLog.log("0318 autoUploadWaitingProcessCount:" + autoUploadWaitingProcessCount);
                    if (autoUploadWaitingProcessCount == 0) {
                        int allIncomplete=sqliteQsyncUploadlistDB.queryIncompletedTaskCount();
                        if(allIncomplete>0) {
                            int autoUploadPauseCount = sqliteQsyncUploadlistDB.queryIncompletedPauseTaskCount();
                            int wifiConnectCount = sqliteQsyncUploadlistDB.queryAllWifiOnlyTaskCount();
                            int batteryChargeCount = sqliteQsyncUploadlistDB.queryAllChargeOnlyTaskCount();
                            if (autoUploadPauseCount == allIncomplete) {
                                statusInfo = getString(R.string.str_pause);
                            } else if (batteryChargeCount == allIncomplete) {
                                statusInfo = getString(R.string.str_wait_for_battery_charge);
                            } else if (wifiConnectCount == allIncomplete) {
                                statusInfo = getString(R.string.str_wait_for_wifi_connect);
                            } else {
                                statusInfo = getString(R.string.str_check_out_failed_task);
                            }
                        }
                    } else {
                        statusInfo = getString(R.string.wating);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return statusInfo;
    }

    /**
     * Prefers the first processing task's image. Without one, it falls back to the first waiting
     * task. With showWatingInfo true and no waiting task, updateDisplayImageView receives null and
     * shows the generic photo icon. With false, the current image is kept.
     */
    private void setThumbnailDisplay(boolean showWatingInfo) {
        if (thumbDisplay != null) {
            QsyncUploadTaskDatabaseManager qsyncUploadTaskDatabaseManager = new QsyncUploadTaskDatabaseManager(NasFileListActivity.this);
            QsyncUploadTask errorTask = qsyncUploadTaskDatabaseManager.getFirstProcessTask();
            if (errorTask != null) {
                updateDisplayImageView(errorTask, thumbDisplay);
                return;
            }
            QsyncUploadTask fileNeedWaiting = qsyncUploadTaskDatabaseManager.getFirstWaitingTask();
            if (showWatingInfo) {
                updateDisplayImageView(fileNeedWaiting, thumbDisplay);
            } else {
                if (fileNeedWaiting != null) {
                    updateDisplayImageView(fileNeedWaiting, thumbDisplay);
                }
            }
        }
    }

    private void updateDisplayImageView(final QsyncUploadTask uploadTask, final ImageView displayItem) {
        if ( uploadTask == null) {
            displayItem.setImageDrawable(mPhotoDrawable);
            return;
        }
        try {
            String filter = uploadTask.getLocalFileName().substring(uploadTask.getLocalFileName().lastIndexOf(".") + 1);
            File IMGfile = new File(uploadTask.getLocalFileName());
            if(uploadTask.getIsFolder().equals("1")){
                displayItem.setImageDrawable(mFolderDrawable);
            }else if (IMGfile.exists() && CommonResource.isMultimediaType(uploadTask.getLocalFileName())) {
                // Memory caching only, with RGB_565 decoding, which uses two bytes per pixel
                // instead of four for these small thumbnails.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(CommonResource.iconFilterResourceId(filter.toLowerCase()))
                        .showImageForEmptyUri(CommonResource.iconFilterResourceId(filter.toLowerCase()))
                        .showImageOnFail(CommonResource.iconFilterResourceId(filter.toLowerCase()))
                        .cacheInMemory(true)
                        .cacheOnDisc(false)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                mImageLoader.displayImage("file://" + IMGfile.getAbsolutePath(), displayItem, options);
            } else {
                displayItem.setImageDrawable(iconfilter(filter.toLowerCase()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When every incomplete task is paused and CommonResource reports the service paused, a dialog
     * offers one switch per configured upload source. Otherwise the background-task page opens
     * directly. A source's section is hidden when no server is configured for it. A checked switch
     * means the stored pause value is 0, so a switch starts checked when the preference is 0.
     */
    private void clickAutoUploadStatus(){
        QsyncUploadTaskDatabaseManager sqliteQsyncUploadlistDB = new QsyncUploadTaskDatabaseManager(NasFileListActivity.this);
        if(sqliteQsyncUploadlistDB.queryIncompletedPauseTaskCount()==sqliteQsyncUploadlistDB.queryIncompletedTaskCount() &&
                CommonResource.isAmyQSyncServicePause(NasFileListActivity.this)){
            try {
                View dialogView = View.inflate(this, com.zendavel.qfile.R.layout.hd_multi_switchcompat, null);
                if(dialogView!=null) {
                    final SwitchCompat photoAutoUploadBtn = (SwitchCompat) dialogView.findViewById(com.zendavel.qfile.R.id.nas_auto_upload_pause_Btn);
                    final SwitchCompat fileAutoUploadBtn = (SwitchCompat) dialogView.findViewById(com.zendavel.qfile.R.id.nas_monitor_pause_Btn);
                    final SwitchCompat qgenieAutoUploadBtn = (SwitchCompat) dialogView.findViewById(com.zendavel.qfile.R.id.qgenie_auto_upload_pause_Btn);
                    SharedPreferences sharedPref = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                    QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                    final QCL_Server currentQsyncServer = serverController.getQsyncServer();
                    final QCL_Server currentQGenieServer = serverController.getQGenieAutoUploadServer();
                    final QCL_Server currentMonitorFolderServer = serverController.getMonitorFolderAutoUploadServer();
                    // Pause values as they were when the dialog opened. The OK handler compares
                    // against them and touches tasks only for sources whose setting actually
                    // changed.
                    int pausedAutoUploadNasOrg = 0;
                    int pausedAutoUploadQgenieOrg = 0;
                    int pausedMonitorNasOrg = 0;
                    if (currentQsyncServer == null) {
                        dialogView.findViewById(com.zendavel.qfile.R.id.nas_auto_upload_pause_area).setVisibility(View.GONE);
                    } else {
                        final SwitchCompat switchBtn = (SwitchCompat) dialogView.findViewById(com.zendavel.qfile.R.id.nas_auto_upload_pause_Btn);
                        pausedAutoUploadNasOrg = sharedPref.getInt("pause_photo_auto_upload", 0);
                        if (pausedAutoUploadNasOrg == 0 && switchBtn != null) {
                            switchBtn.setChecked(true);
                        }
                    }
                    if (currentQGenieServer == null) {
                        dialogView.findViewById(com.zendavel.qfile.R.id.qgenie_auto_upload_pause_area).setVisibility(View.GONE);
                    } else {
                        final SwitchCompat switchBtn = (SwitchCompat) dialogView.findViewById(com.zendavel.qfile.R.id.qgenie_auto_upload_pause_Btn);
                        pausedAutoUploadQgenieOrg = sharedPref.getInt("pause_qgenie_photo_auto_upload", 0);
                        if (pausedAutoUploadQgenieOrg == 0 && switchBtn != null) {
                            switchBtn.setChecked(true);
                        }
                    }
                    if (currentMonitorFolderServer == null) {
                        dialogView.findViewById(com.zendavel.qfile.R.id.nas_monitor_pause_area).setVisibility(View.GONE);
                    } else {
                        final SwitchCompat switchBtn = (SwitchCompat) dialogView.findViewById(com.zendavel.qfile.R.id.nas_monitor_pause_Btn);
                        pausedMonitorNasOrg = sharedPref.getInt("pause_monitorfolder_auto_upload", 0);
                        if (pausedMonitorNasOrg == 0 && switchBtn != null) {
                            switchBtn.setChecked(true);
                        }
                    }

                    final SharedPreferences.Editor editor = sharedPref.edit();
                    // Final copies so the anonymous click listener can capture the values.
                    final int pausedAutoUploadNasOrg2 = pausedAutoUploadNasOrg;
                    final int pausedAutoUploadQgenieOrg2 = pausedAutoUploadQgenieOrg;
                    final int pausedMonitorNasOrg2 = pausedMonitorNasOrg;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String title = this.getString(R.string.str_enable_auto_upload);
                    if (title != null && !title.equals("")) {
                        builder.setTitle(title);
                    }
                    builder.setCancelable(true).setPositiveButton(com.zendavel.qfile.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (photoAutoUploadBtn != null && currentQsyncServer != null) {
                                        // Checked stores 0 (running) and unchecked stores 1
                                        // (paused). The commit happens even when the value is
                                        // unchanged.
                                        int pausedAutoUploadNas = photoAutoUploadBtn.isChecked() ? 0 : 1;
                                        editor.putInt("pause_photo_auto_upload", pausedAutoUploadNas).commit();
                                        final String autoUploadserverId = currentQsyncServer.getUniqueID();
                                        if (pausedAutoUploadNasOrg2 != pausedAutoUploadNas)
                                            if (pausedAutoUploadNas == 1) {
                                                // The task-state updates run on their own threads so
                                                // the database work stays off the UI thread. Pausing
                                                // moves a server's incomplete tasks to stopped, and
                                                // resuming moves them to waiting.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        QsyncService.setAllIncompletedTaskToStoppedByServer(autoUploadserverId, "auto_upload");
                                                    }
                                                }).start();
                                            } else {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        QsyncService.setAllIncompletedTaskToWaitingByServer(autoUploadserverId, "auto_upload");
                                                    }
                                                }).start();
                                            }
                                    }

                                    if (qgenieAutoUploadBtn != null && currentQGenieServer != null) {
                                        int pausedAutoUploadQgenie = qgenieAutoUploadBtn.isChecked() ? 0 : 1;
                                        editor.putInt("pause_qgenie_photo_auto_upload", pausedAutoUploadQgenie).commit();
                                        final String qgenieAutoUploadserverId = currentQGenieServer.getUniqueID();
                                        if (pausedAutoUploadQgenieOrg2 != pausedAutoUploadQgenie)
                                            if (pausedAutoUploadQgenie == 1) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        QsyncService.setAllIncompletedTaskToStoppedByServer(qgenieAutoUploadserverId, "auto_upload");
                                                    }
                                                }).start();
                                            } else {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        QsyncService.setAllIncompletedTaskToWaitingByServer(qgenieAutoUploadserverId, "auto_upload");
                                                    }
                                                }).start();
                                            }
                                    }

                                    if (fileAutoUploadBtn != null && currentMonitorFolderServer != null) {
                                        int pausedAutoUploadMonitor = fileAutoUploadBtn.isChecked() ? 0 : 1;
                                        editor.putInt("pause_monitorfolder_auto_upload", pausedAutoUploadMonitor).commit();
                                        final String monitorFileServerId = currentMonitorFolderServer.getUniqueID();
                                        if (pausedMonitorNasOrg2 != pausedAutoUploadMonitor)
                                            if (pausedAutoUploadMonitor == 1) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        QsyncService.setAllIncompletedTaskToStoppedByServer(monitorFileServerId, "monitor_folder");
                                                    }
                                                }).start();
                                            } else {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        QsyncService.setAllIncompletedTaskToWaitingByServer(monitorFileServerId, "monitor_folder");
                                                    }
                                                }).start();
                                            }
                                    }
                                }
                            });
                    // The negative button opens the background-task page instead of cancelling.
                    builder.setNegativeButton(R.string.qbu_background_task, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            gotoAutoUploadDetail();
                        }
                    });
                    android.app.AlertDialog alertDialog = builder.setView(dialogView).create();
                    alertDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            gotoAutoUploadDetail();
        }

    }

    /**
     * Opens the background-task activity at page type 3 with the current server and the intent
     * flag set here.
     */
    private void gotoAutoUploadDetail(){
        Intent intent = new Intent();
        intent.putExtra("server", SelServer);
        intent.putExtra("bg_task_page_type", 3);
        intent.setFlags(0x04000000);
        intent.setClass(this, QfileBackgroundTaskActivity.class);
        startActivity(intent);
    }

    /**
     * Registers both upload listeners; the true argument registers them, and
     * unregisterAutoUploadListener passes false to remove them.
     */
    private void registerAutoUploadListener(){
        CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener,true);
        CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener,true);
    }

    /**
     * Throttles status-text refreshes to one per updateErrorCaseDuration. A call inside the window
     * cancels any pending retry and posts a new one TIMER_UPDATE_ERROR later. Example: refresh at
     * 10000, call at 11000, retry at 13000. Since 13000-10000 = 3000 is still within the window,
     * it is deferred again to 15000 and runs then.
     */
    private void checkUpdareErrorCase(){
        try{
            long currentUpdateTime= SystemClock.uptimeMillis();
            handlerUpdateErrorUI.removeCallbacks(updateErrorCaseRunnable);
            if(lastErrorCaseUpdateTime!=-1 && currentUpdateTime-lastErrorCaseUpdateTime<=updateErrorCaseDuration){
                handlerUpdateErrorUI.postDelayed(updateErrorCaseRunnable, TIMER_UPDATE_ERROR);
            }else{
                lastErrorCaseUpdateTime=currentUpdateTime;
                mNotifyAutoUploadErrorStatusChangedHandler.sendEmptyMessage(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the database-derived status text unless that text is the waiting text. In that case
     * the current text is kept, for example the uploading text set by the per-item handler. Color
     * and icon then follow whatever text is shown, and the progress bar is hidden for paused,
     * wifi, charge and failed texts.
     */
    private void showNotProcessCase(){
        try {
            if (updateStatusText != null) {
                String statusText = getTransferStatusString();
                if (statusText != null && !statusText.isEmpty()) {
                    if (!statusText.equals(getString(R.string.wating))) {
                        updateStatusText.setText(statusText);
                    }
                }
                updateStatusText.setTextColor(getTrandforStatusColor(updateStatusText.getText().toString()));
                updateTransforThumbnail(updateStatusText.getText().toString());
                statusText="";
                if(updateStatusText.getText()!=null){
                    statusText=updateStatusText.getText().toString();
                }
                if(statusText!=null && !statusText.isEmpty()){
                    if (updatePregress!=null && (statusText.equals(getString(R.string.str_pause)) || statusText.equals(getString(R.string.str_wait_for_wifi_connect)) ||
                            statusText.equals(getString(R.string.str_check_out_failed_task))) ||
                            statusText.equals(getString(R.string.str_wait_for_battery_charge))) {
                        updatePregress.setVisibility(View.GONE);
                        updatePregress.setProgress(0);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lengthens the refresh gap for big queues: more than 3000 tasks gives 3000 ms, more than 2000
     * gives 2000, more than 1000 gives 1500, and otherwise 1000. Example: 2500 tasks gives 2000
     * ms. A missing or unparseable count leaves the current value.
     */
    private void changeUpdateDuration(){
        int totalCount=0;
        String totalCountStr=CommonResource.getAutoPhotoUploadTotalCount();
        if(totalCountStr!=null && !totalCountStr.isEmpty()) {
            try {
                totalCount = Integer.parseInt(totalCountStr);
                if(totalCount>3000){
                    updateDuration=3000;
                }else if(totalCount>2000){
                    updateDuration=2000;
                } else if(totalCount>1000){
                    updateDuration=1500;
                }else{
                    updateDuration=1000;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deferred retry of UpdateIncompleteList, queued on handlerUpdateImcompleteList.
     */
    private Runnable updateImcompleteListRunnable = new Runnable() {
        public void run() {
            UpdateIncompleteList();
        }
    };

    /**
     * Throttles full refreshes of the status area. The first call runs at once. Later calls run
     * only when more than updateDuration has passed; otherwise one retry is queued TIMER_UPDATE_UI
     * later. Example: gap 1500, last run 5000, call at 5800, retry at 6800, where 1800 > 1500 so
     * it runs.
     */
    private void UpdateIncompleteList() {
        try{
            handlerUpdateImcompleteList.removeCallbacks(updateImcompleteListRunnable);
            if(lastUpdateTime==-1) {
                lastUpdateTime=SystemClock.uptimeMillis();
                updateAutoUploadSatusArea(true);
            }else{
                long currentUpdateTime= SystemClock.uptimeMillis();
                if(currentUpdateTime-lastUpdateTime>updateDuration){
                    lastUpdateTime=currentUpdateTime;
                    updateAutoUploadSatusArea(true);
                }else {
                    handlerUpdateImcompleteList.postDelayed(updateImcompleteListRunnable, TIMER_UPDATE_UI);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Lowercases the extension and checks the office, html, pdf and text names first, then
     * CommonResource's archive, photo, audio, video and subtitle maps in that order, falling back
     * to the unknown icon. Example: "XLSM" gives the spreadsheet icon.
     */
    public Drawable iconfilter(String iconId) {
        Drawable icon = null;
        String strFileExtension=iconId.toLowerCase();
        if (strFileExtension.equals("doc") || strFileExtension.equals("docx"))
            icon = mDocDrawable;
        else if (strFileExtension.equals("xls") || strFileExtension.equals("xlsx") || strFileExtension.equals("xlsm"))
            icon = mXlsDrawable;
        else if (strFileExtension.equals("htm") || strFileExtension.equals("html"))
            icon = mHtmlDrawable;
        else if (strFileExtension.equals("pdf"))
            icon = mPdfDrawable;
        else if (strFileExtension.equals("ppt") || strFileExtension.equals("pptx"))
            icon = mPptDrawable;
        else if (strFileExtension.equals("txt"))
            icon = mTxtDrawable;
        else if (CommonResource.ARCHIVE_TYPE_LIST.get(strFileExtension) != null)
            icon = mZipDrawable;
        else if (CommonResource.PHOTO_TYPE_LIST.get(strFileExtension) != null)
            icon = mPhotoDrawable;
        else if (CommonResource.AUDIO_TYPE_LIST.get(strFileExtension) != null)
            icon = mAudioDrawable;
        else if (CommonResource.VIDEO_TYPE_LIST.get(strFileExtension) != null)
            icon = mVideoDrawable;
        else if (CommonResource.SUBTITLE_TYPE_LIST.get(strFileExtension) != null)
            icon = mSubtitleDrawable;
        else
            icon = mUndefinedDrawable;
        return icon;
    }

    /**
     * Loads the icons and finds the status-bar views. Every status updater depends on them, so
     * this must run before the first status update, which initMainFrameControl does. Tapping any
     * part of the bar calls clickAutoUploadStatus, except the more button, which toggles the
     * strip. Only a missing resource is caught here.
     */
    private void findAutoUploadViewByIds() {
        try {
            mImageLoader= CommonResource.getImageLoaderInstance(this);
            mDocDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_word);
            mXlsDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_excel);
            mHtmlDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_html);
            mPdfDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_pdf);
            mPptDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_ppt);
            mTxtDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_text);
            mPhotoDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_image);
            mAudioDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_audio);
            mVideoDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_video);
            mSubtitleDrawable = getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_file_subtitle);
            mUndefinedDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_unknow);
            mFolderDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
            mZipDrawable = getResources().getDrawable(R.drawable.qbu_ic_filetype_zip);


            mPauseDrawable = getResources().getDrawable(com.zendavel.qfile.R.drawable.ic_autoupload_pause);
            mWaitForWifiDrawable = getResources().getDrawable(com.zendavel.qfile.R.drawable.ic_autoupload_wifi);
            mWaitForChargeDrawable = getResources().getDrawable(com.zendavel.qfile.R.drawable.ic_autoupload_battery);
            mFailDrawable = getResources().getDrawable(com.zendavel.qfile.R.drawable.ic_autoupload_failed);
            treeArrowOffBackground = getResources().getDrawable(com.zendavel.qfile.R.drawable.ic_tree_arrow_off);
            treeArrowOnBackground = getResources().getDrawable(com.zendavel.qfile.R.drawable.ic_tree_arrow_on);
            autoUploadStatusArea = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.qbu_transfer_item_layout);
            autoUploadStatusArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });
            autoUploadMoreBtn = (ImageButton) findViewById(com.zendavel.qfile.R.id.qbu_transfer_more_icon_layout);
            autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
            imcompleteCount = (TextView) findViewById(com.zendavel.qfile.R.id.qbu_transfer_number);
            imcompleteCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });
            uploadFileanme = (TextView) findViewById(com.zendavel.qfile.R.id.qbu_transfer_slave_info);
            uploadFileanme.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });

            updatePregress = (ProgressBar) findViewById(com.zendavel.qfile.R.id.qbu_transfer_progress_bar);
            updatePregress.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });

            updateStatusInfo = (LinearLayout) findViewById(com.zendavel.qfile.R.id.qbu_transfer_status_info);
            updateStatusInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });

            thumbDisplay = (ImageView) findViewById(com.zendavel.qfile.R.id.qbu_transfer_item_icon);
            thumbDisplay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });
            // Shows the placeholder image right away. updateStatusText is not needed for this, so
            // finding it afterwards is fine.
            setThumbnailDisplay(true);
            updateStatusText = (TextView) findViewById(com.zendavel.qfile.R.id.qbu_transfer_status);
            autoUploadDisplayImageArea = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.qbu_transfer_displayimage_layout);
            autoUploadTodayArea = (LinearLayout)findViewById(com.zendavel.qfile.R.id.qbu_transfer_today_area);
            // The strip starts collapsed to match the off arrow set on the more button above.
            autoUploadDisplayImageArea.setVisibility(View.GONE);
            autoUploadDisplayImageArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });
            autoUploadTodayArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });
            autoUploadThisweekArea = (LinearLayout)findViewById(com.zendavel.qfile.R.id.qbu_transfer_thisweek_area);
            autoUploadThisweekArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    clickAutoUploadStatus();
                }
            });
            // Toggles the strip and swaps the arrow so the icon always shows the strip's state.
            autoUploadMoreBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (autoUploadDisplayImageArea.getVisibility() == View.VISIBLE) {
                        autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
                        autoUploadDisplayImageArea.setVisibility(View.GONE);
                    } else {
                        autoUploadMoreBtn.setImageDrawable(treeArrowOnBackground);
                        autoUploadDisplayImageArea.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Both grids get the same setup: one view type bound by GridListHolder, image loading
            // through updateDisplayImageView, and a tap opening clickAutoUploadStatus. Long-click,
            // select, info and end-of-data events are ignored.
            mGridOneLineTodayView = (QBU_GridOneLineView) findViewById(com.zendavel.qfile.R.id.photoGalleryTodayHorizon);
            if (mGridOneLineTodayView != null) {
                mGridOneLineTodayView.prepare();
                mGridOneLineTodayView.registerCustomViewType(0, com.zendavel.qfile.R.layout.qfile_base_graph_task_item, GridListHolder.class);
                mGridOneLineTodayView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int pos, Object data) {
                    }
                });
                mGridOneLineTodayView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                    @Override
                    public void onImageLoadingRequest(int pos, ImageView imgView, Object data) {
                        QsyncUploadTask uploadTask=null;
                        if(data!=null){
                            uploadTask=(QsyncUploadTask)data;
                        }
                        updateDisplayImageView(uploadTask, imgView);
                    }
                });
                mGridOneLineTodayView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int pos, boolean bSelect, Object data) {
                    }
                });
                mGridOneLineTodayView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
                    @Override
                    public void OnItemInfoClick(int pos, View view, Object data) {
                    }
                });
                mGridOneLineTodayView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Object data) {
                        clickAutoUploadStatus();
                    }
                });
                mGridOneLineTodayView.setOnDataEndReachedListener(new QBU_RecycleView.OnDataEndReachedListener() {
                    @Override
                    public void OnDataEndReached(int pos) {
                    }
                });
            }
            mGridOneLineThisweekView = (QBU_GridOneLineView) findViewById(com.zendavel.qfile.R.id.photoGalleryThisWeekHorizon);
            if (mGridOneLineThisweekView != null) {
                mGridOneLineThisweekView.prepare();
                mGridOneLineThisweekView.registerCustomViewType(0, com.zendavel.qfile.R.layout.qfile_base_graph_task_item, GridListHolder.class);
                mGridOneLineThisweekView.setOnItemLongClickListener(new QBU_RecycleView.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int pos, Object data) {
                    }
                });
                mGridOneLineThisweekView.setOnImageLoadingListener(new QBU_RecycleView.OnImageLoadingListener() {
                    @Override
                    public void onImageLoadingRequest(int pos, ImageView imgView, Object data) {
                        QsyncUploadTask uploadTask=null;
                        if(data!=null){
                            uploadTask=(QsyncUploadTask)data;
                        }
                        updateDisplayImageView(uploadTask, imgView);
                    }
                });
                mGridOneLineThisweekView.setOnItemSelectListener(new QBU_RecycleView.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int pos, boolean bSelect, Object data) {
                    }
                });
                mGridOneLineThisweekView.setOnItemInfoClickListener(new QBU_RecycleView.OnItemInfoClickListener() {
                    @Override
                    public void OnItemInfoClick(int pos, View view, Object data) {
                    }
                });
                mGridOneLineThisweekView.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Object data) {
                        clickAutoUploadStatus();
                    }
                });
                mGridOneLineThisweekView.setOnDataEndReachedListener(new QBU_RecycleView.OnDataEndReachedListener() {
                    @Override
                    public void OnDataEndReached(int pos) {
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setAutoUploadUpdateListener(){
        CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener,true);
        CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener,true);
    }

    /**
     * Grid cell showing a task image with an optional "+n" overflow badge. updateTodayTask and
     * updateThisweekTask set the badge count on the last visible task.
     */
    public static class GridListHolder extends QBU_GraphViewHolder {
        public ImageView mImageView;
        public TextView mCountText;

        public GridListHolder(View v) {
            super(v);
            mCountText = (TextView) v.findViewById(com.zendavel.qfile.R.id.qbu_base_item_count);
            mImageView = (ImageView) v.findViewById(R.id.qbu_base_item_graph);
        }

        @Override
        public void extraDataBind(Object data) {
            try {
                if (data != null) {
                    if (data instanceof QsyncUploadTask) {
                        QsyncUploadTask task = (QsyncUploadTask) data;
                        if (task != null) {
                            if (task.getTaskDisplayCount() > 0) {
                                mImageView.setVisibility(View.VISIBLE);
                                mCountText.setVisibility(View.VISIBLE);
                                String st = "";
                                if (task.getTaskDisplayCount() > 0 && task.getTaskDisplayCount() < 100) {
                                    st = "+" + Integer.toString(task.getTaskDisplayCount());
                                } else {
                                    st = "99+";
                                }
                                mCountText.setText(st);
                            } else {
                                mImageView.setVisibility(View.VISIBLE);
                                mCountText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the today grid. The number of visible slots comes from the column count. The task
     * in the last slot carries how many tasks did not fit, and every other task carries -1.
     * Example: 4 slots and 10 real tasks give the fourth item "+6".
     */
    private void updateTodayTask() {
        try {
            if (autoUploadTodayArea != null) {
                if (uploadAllInfo != null && uploadAllInfo.getTodayRealCount() > 0) {
                    autoUploadTodayArea.setVisibility(View.VISIBLE);
                    if (mGridOneLineTodayView != null) {
                        mGridOneLineTodayView.clearList();
                        int maxDisplayCount=getAutoUploadImageDisplayColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                        uploadAllInfo.setDisplayCount(maxDisplayCount);
                        int index = 0;
                        for (QsyncUploadTask task : uploadAllInfo.getTodayTaskList()) {
                            if (index == maxDisplayCount-1 && uploadAllInfo.getTodayRealCount() > maxDisplayCount) {
                                task.setTaskDisplayCount(uploadAllInfo.getTodayRealCount() - maxDisplayCount);
                            } else {
                                task.setTaskDisplayCount(-1);
                            }
                            mGridOneLineTodayView.addItem(task.getLocalFileName(), false, task, mConfig);
                            index++;
                        }
                        mGridOneLineTodayView.notifyDataSetChanged(false);
                        mGridOneLineTodayView.setActionMode(false);
                    }
                } else {
                    autoUploadTodayArea.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild as updateTodayTask for this week's tasks. Here the area is shown when the task
     * list is non-empty, not when the real count is positive.
     */
    private void updateThisweekTask() {
        try {
            if (autoUploadThisweekArea != null) {
                if (uploadAllInfo != null && uploadAllInfo.getThisweekTaskList().size() > 0) {
                    autoUploadThisweekArea.setVisibility(View.VISIBLE);
                    if (mGridOneLineThisweekView != null) {
                        mGridOneLineThisweekView.clearList();
                        int maxDisplayCount=getAutoUploadImageDisplayColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                        uploadAllInfo.setDisplayCount(maxDisplayCount);
                        int index = 0;
                        for (QsyncUploadTask task : uploadAllInfo.getThisweekTaskList()) {
                            if (index == maxDisplayCount-1 && uploadAllInfo.getThisweekRealCount() > maxDisplayCount) {
                                task.setTaskDisplayCount(uploadAllInfo.getThisweekRealCount() - maxDisplayCount);
                            } else {
                                task.setTaskDisplayCount(-1);
                            }
                            mGridOneLineThisweekView.addItem(task.getLocalFileName(), false, task, mConfig);
                            index++;
                        }
                        mGridOneLineThisweekView.notifyDataSetChanged(false);
                        mGridOneLineThisweekView.setActionMode(false);
                    }
                } else {
                    autoUploadThisweekArea.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-registers the listeners, then reads the incomplete count. With pending tasks and the
     * views present, it applies the visibility flags, resets the bar, and fills in status text,
     * color and thumbnail. It then reloads uploadAllInfo on a background thread, whose message
     * reaches mUpdateListHandler. With no pending tasks, the area, button and strip are hidden.
     */
    private void updateAutoUploadSatusArea(final boolean updateList) {
        try {
            final QsyncUploadTaskDatabaseManager sqliteQsyncUploadlistDB = new QsyncUploadTaskDatabaseManager(NasFileListActivity.this);
            setAutoUploadUpdateListener();
            if (sqliteQsyncUploadlistDB != null) {
                if (sqliteQsyncUploadlistDB.queryIncompletedTaskCount() > 0 && autoUploadStatusArea != null) {
                    if (mshowAutoStatusAreaByAuto && mShowAutoStatusAreaByUser) {
                        if (autoUploadStatusArea != null) {
                            autoUploadStatusArea.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (autoUploadStatusArea != null) {
                            autoUploadStatusArea.setVisibility(View.GONE);
                        }
                        if (autoUploadDisplayImageArea != null) {
                            autoUploadDisplayImageArea.setVisibility(View.GONE);
                        }
                        if (autoUploadMoreBtn != null) {
                            autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
                        }
                    }
                    if (updatePregress != null) {
                        updatePregress.setVisibility(View.GONE);
                        updatePregress.setProgress(0);
                    }
                    if(updateStatusInfo!=null){
                        updateStatusInfo.setVisibility(View.VISIBLE);
                    }
                    setThumbnailDisplay(false);
                    if(updateStatusText!=null) {
                        updateStatusText.setText(getTransferStatusString());
                        updateStatusText.setTextColor(getTrandforStatusColor(updateStatusText.getText().toString()));
                        updateTransforThumbnail(updateStatusText.getText().toString());
                    }

                    // Only one reload thread runs at a time; while one is alive, further requests
                    // skip the reload.
                    if(mGetTodayListFromDBThread==null || !mGetTodayListFromDBThread.isAlive() ) {
                        mGetTodayListFromDBThread = new Thread(new Runnable() {
                            public void run() {
                                if (updateList) {
                                     // uploadAllInfo is replaced off the main thread; main-thread
                                     // readers use the new object once the message posted below is
                                     // handled.
                                     uploadAllInfo = sqliteQsyncUploadlistDB.queryThisWeekAllIncompletedTaskList();
                                }
                                Message message = Message.obtain();
                                message.obj = updateList;
                                mUpdateListHandler.sendMessage(message);
                            }
                        });
                        mGetTodayListFromDBThread.start();
                    }
                } else {
                    autoUploadStatusArea.setVisibility(View.GONE);
                    autoUploadMoreBtn.setVisibility(View.GONE);
                    autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
                    autoUploadDisplayImageArea.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resetting mTotalCount to -1 makes the first total reported after registering again count as
     * a change.
     */
    private void unregisterAutoUploadListener(){
        mTotalCount = -1;
        CommonResource.setOnAutoPhotoUploadListener(mOnAutoPhotoUploadListener,false);
        CommonResource.setOnAutoPhotoUploadTransferListener(mOnAutoPhotoUploadTransferListener,false);
    }

    /**
     * Sets the navigation-driven flag. Each folder navigation method passes true.
     */
    private void showAutoStatusAreaByAuto(boolean showAutoStatus){
        mshowAutoStatusAreaByAuto=showAutoStatus;
        updateAutoStatusArea();
    }

    @Override
    public void enableAutoUploadStatus(boolean enable){
        mShowAutoStatusAreaByUser=enable;
        updateAutoStatusArea();
    }

    /**
     * Shows and feeds the bar only when both flags allow it. Otherwise it stops listening and
     * collapses everything, with the arrow reset to off.
     */
    private void updateAutoStatusArea(){
        if(mshowAutoStatusAreaByAuto && mShowAutoStatusAreaByUser){
            registerAutoUploadListener();
            updateAutoUploadSatusArea(true);
        }else{
            unregisterAutoUploadListener();
            if (autoUploadStatusArea != null) {
                autoUploadStatusArea.setVisibility(View.GONE);
            }
            if (autoUploadDisplayImageArea != null) {
                autoUploadDisplayImageArea.setVisibility(View.GONE);
            }
            if (autoUploadMoreBtn != null) {
                autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // SelServer is set before super.onCreate runs, so anything the base class calls back into
        // during creation can already read it.
        Intent intent = getIntent();
        try {
            if (intent != null) {
                SelServer = (QCL_Server) intent.getParcelableExtra("server");
            }

            super.onCreate(savedInstanceState);

            // A recreated activity returns here, before the player managers, the EventBus
            // registration and the menu-key change.
            if (savedInstanceState != null) {
                return;
            }

            mPhotoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "photo");
            mAudioPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "audio");
            mVideoPlayerManager = MediaPlayerManager.initialize(this, SelServer, null, "video");
            mCastManager = QfileApplication.getCastManager(this);

            mCenterFragmentList = new ArrayList<BaseFileListFragment>();

            mMultiZoneManager = null;

            // Registers for onEvent multi-zone messages; onDestroy unregisters.
            EventBus.getDefault().register(this);

            cleanData();

            // force the overflow menu even on devices with a hardware menu key
            ViewConfiguration config = ViewConfiguration
                    .get(this);
            // Sets ViewConfiguration's private static field sHasPermanentMenuKey to false through
            // reflection. If the field does not exist, getDeclaredField throws, and the catch
            // below logs it.
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Calls the base teardown first. It then clears the fragment mirror and the multi-zone
     * manager, empties every Handler queue so no queued message can reach released views, and
     * unregisters the upload listeners and EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if(mCenterFragmentList!=null){
                mCenterFragmentList.clear();
                mCenterFragmentList=null;
            }

            if (mMultiZoneManager != null) {
                mMultiZoneManager.destroy();
            }

            if(handlerUpdateImcompleteList!=null){
                handlerUpdateImcompleteList.removeCallbacksAndMessages(null);
            }

            if(updateAutoUploadUIDelay!=null){
                updateAutoUploadUIDelay.removeCallbacksAndMessages(null);
            }

            if(handlerUpdateErrorUI!=null){
                handlerUpdateErrorUI.removeCallbacksAndMessages(null);
            }

            if(mUpdateListHandler!=null){
                mUpdateListHandler.removeCallbacksAndMessages(null);
            }

            if(mUpdateTotalHandler!=null){
                mUpdateTotalHandler.removeCallbacksAndMessages(null);
            }

            if(mNotifyAutoUploadDataSetChangedHandler!=null){
                mNotifyAutoUploadDataSetChangedHandler.removeCallbacksAndMessages(null);
            }

            if(mNotifyAutoUploadErrorStatusChangedHandler!=null){
                mNotifyAutoUploadErrorStatusChangedHandler.removeCallbacksAndMessages(null);
            }

            if(mNotifyAutoUploadDataSetChangedByItemHandler!=null){
                mNotifyAutoUploadDataSetChangedByItemHandler.removeCallbacksAndMessages(null);
            }
            if (multiZoneResultHandler != null)
                multiZoneResultHandler.removeCallbacksAndMessages(null);
            unregisterAutoUploadListener();
            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies the pin setting, then schedules a status refresh DELAY_TIME ms later, replacing any
     * earlier one. Session acquisition and multi-zone setup run on a background thread.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            final NasFileListActivity self = this;
            updateSlideMenuStatus();
            if(updateAutoUploadUIDelay!=null){
                updateAutoUploadUIDelay.removeCallbacksAndMessages(null);
            }else{
                updateAutoUploadUIDelay=new Handler();
            }
            updateAutoUploadUIDelay.postDelayed(new Runnable() {
                public void run() {
                    updateAutoStatusArea();
                    Message message = Message.obtain();
                    mNotifyAutoUploadErrorStatusChangedHandler.sendMessage(message);
                    SharedPreferences sharedPref = self.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                    mShowAutoStatusAreaByUser = sharedPref.getInt("hide_autoupload_statusbar", 0) == 0 ? true : false;
                    QsyncUploadTaskDatabaseManager sqliteQsyncUploadlistDB = new QsyncUploadTaskDatabaseManager(NasFileListActivity.this);
                    // Hides the bar, strip and arrow when the database has no incomplete tasks.
                    if(sqliteQsyncUploadlistDB.queryIncompletedTaskCount()==0){
                        if (autoUploadStatusArea != null) {
                            autoUploadStatusArea.setVisibility(View.GONE);
                        }
                        if (autoUploadDisplayImageArea != null) {
                            autoUploadDisplayImageArea.setVisibility(View.GONE);
                        }
                        if (autoUploadMoreBtn != null) {
                            autoUploadMoreBtn.setImageDrawable(treeArrowOffBackground);
                        }
                    }
                }
            }, DELAY_TIME);

            if (mCommandResultController == null)
                mCommandResultController = new QBW_CommandResultController();
            else
                mCommandResultController.reset();
            
            // acquireSession runs off the main thread, and initMultiZoneManager runs after it on
            // the same thread so it sees the session.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    session = QBW_SessionManager.getSingletonObject().acquireSession(getServer(), mCommandResultController);
                    initMultiZoneManager();
                }
            }).start();

            // The manager may still be null here on a first resume, because the thread above
            // creates it later.
            if (mMultiZoneManager != null)
                mMultiZoneManager.setCallbackHandler(true, multiZoneResultHandler);
            if (mCastManager != null) {
                mCastManager.onUiVisibilityChanged(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops listening and empties the status Handlers so nothing updates the screen while it is
     * hidden. It also detaches the audio and multi-zone callbacks before the base class pauses.
     */
    @Override
    protected void onPause() {

        unregisterAutoUploadListener();
        if(handlerUpdateImcompleteList!=null){
            handlerUpdateImcompleteList.removeCallbacksAndMessages(null);
        }
        if(updateAutoUploadUIDelay!=null) {
            updateAutoUploadUIDelay.removeCallbacksAndMessages(null);
        }
        if(handlerUpdateErrorUI!=null){
            handlerUpdateErrorUI.removeCallbacksAndMessages(null);
        }
        if(mUpdateListHandler!=null){
            mUpdateListHandler.removeCallbacksAndMessages(null);
        }
        if(mUpdateTotalHandler!=null){
            mUpdateTotalHandler.removeCallbacksAndMessages(null);
        }
        if(mNotifyAutoUploadDataSetChangedHandler!=null){
            mNotifyAutoUploadDataSetChangedHandler.removeCallbacksAndMessages(null);
        }
        if(mNotifyAutoUploadErrorStatusChangedHandler!=null){
            mNotifyAutoUploadErrorStatusChangedHandler.removeCallbacksAndMessages(null);
        }
        if(mNotifyAutoUploadDataSetChangedByItemHandler!=null){
            mNotifyAutoUploadDataSetChangedByItemHandler.removeCallbacksAndMessages(null);
        }

        if (mAudioPlayerManager != null)
            mAudioPlayerManager.setHandlerCallback(null);

        if (mMultiZoneManager != null)
            mMultiZoneManager.setCallbackHandler(false, multiZoneResultHandler);

        super.onPause();
    }

    /**
     * Remembers the menu for outputModeIconChange. When multizone is enabled, it creates the
     * manager on demand. It shows the current output-mode icon when multizone can be shown and the
     * user is outside a remote folder, and otherwise hides the output-device item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        DebugLog.log(Tag + "onPrepareOptionsMenu()");
        mMenu=menu;
        if (mMultiZoneManager == null && CommonResource.showMultizone)
            initMultiZoneManager();
        if(CommonResource.isCanShowMultizone() && CommonResource.showMultizone && !CommonResource.isInRemoteFolder()) {
            outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
        } else{
            if(menu.findItem(com.zendavel.qfile.R.id.action_select_output_device)!=null) {
                menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The output-device item opens the device popup anchored to that item's view.
        if (item.getItemId() == com.zendavel.qfile.R.id.action_select_output_device) {
            deviceOutputDeviceOnClickListener.onClick(findViewById(com.zendavel.qfile.R.id.action_select_output_device));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With both drawers closed, back is routed by area and back-stack count. At the NAS root with
     * one entry, the share root item is selected and back continues. In a share folder with no
     * entries, goToRoot runs and back stops there. Favorites follow the same pattern. When back
     * continues, the mirror's last entry is dropped so it stays in step with the base class's pop.
     */
    @Override
    public void onBackPressed() {

        if (!isRightDrawerOpened() && !isLeftDrawerOpened()) {
            int count=getBackStackEntryCountFromParentFragment(mMainFrameFragment);
            boolean processBackKey = false;
            if (mCurrentMenuFirstLayerType == MENU_NAS_ROOT && count == 1) {
                setSlideMenuItemSelected(0);
            } else if (mCurrentMenuFirstLayerType == MENU_NAS_SHARE_FOLDER && count == 0) {
                goToRoot();
                processBackKey = true;
            } else if (mCurrentMenuFirstLayerType == MENU_MY_FAVORITE_ROOT && count == 1) {
                setSlideMenuItemSelected(QBU_SM_ITEM_MYFAVORITE_BASE);
            } else if (mCurrentMenuFirstLayerType == MENU_MY_FAVORITE_FOLDER && count == 0) {
                goToMyFavoriteList();
                processBackKey = true;
            }

            if (!processBackKey) {
                try{
                    if(mCenterFragmentList!=null){
                        // An empty mirror throws IndexOutOfBoundsException here, which is caught,
                        // so base handling still runs.
                        mCenterFragmentList.remove(mCenterFragmentList.size()-1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Returns true when it has handled back itself. Without a usable network it only shows a
     * toast, and an open left drawer is closed. Otherwise the visible fragment decides: file lists
     * through needProecessInBasUI, others through their own keyDownEvent or by asking to log out.
     */
    @Override
    protected boolean processBackPressed() {
        if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return true;
        }

        if (isLeftDrawerOpened()) {
            openLeftDrawer(false);
            return true;
        }

        Fragment visibleFragment = getVisibleFragmentFromMainContainer();

        if (visibleFragment == null) {
            return false;
        }
        boolean logout = false;
        if (visibleFragment instanceof NasFileListFragmentWithCom) {
            // For file lists the action code means: 0 handled by the fragment, 1 ask to log out, 2
            // go up, 4 finish.
            int action = 2;
            if (visibleFragment != null) {
                action = (((NasFileListFragmentWithCom) visibleFragment).needProecessInBasUI());
            }
            if (action == 0) {
                return true;
            }
            if (action == 1) {
                logout = true;
            }

            if (action == 2) {
                // With one back-stack entry, the group header of the fragment's folder type is
                // clicked again so its root list reloads (goToRoot when the header is missing).
                // Deeper stacks only select the share root item and return false, so the base
                // class pops.
                if (getBackStackEntryCountFromParentFragment(mMainFrameFragment) == 1) {
                    if (((NasFileListFragmentWithCom) visibleFragment).getFolderType() == MAIN_MENU_ITEM_TYPE_SHAREFOLDER_HOME) {
                        if(mShareFolderGroupItem!=null){
                            processDelaySlideMenuClick(mShareFolderGroupItem);
                        }else{
                            goToRoot();
                        }
                    } else {
                        if(mMyFavoriteGroupItem!=null){
                            processDelaySlideMenuClick(mMyFavoriteGroupItem);
                        }else{
                            goToRoot();
                        }
                    }
                    return true;
                } else {
                    setSlideMenuItemSelected(QBU_SM_ITEM_SHAREFOLDER_BASE);
                }
            }

            if (action == 4) {
                finish();
            }

        } else if (visibleFragment instanceof AboutFragment) {
            // The About fragment asks to log out only while the title is the about or
            // contact-support text.
            CharSequence title = getSupportActionBar().getTitle();
            if (title.equals(getString(R.string.qbu_about)) || title.equals(getString(R.string.contact_support))) {
                logout = true;
            }
        } else if (visibleFragment instanceof QBU_FeedbackEditFragment) {
            logout = true;
        } else if (visibleFragment instanceof DownloadFolderFileListFragmentWithCom) {
            if(mDownloadFolderFileListFragment!=null &&mDownloadFolderFileListFragment.keyDownEvent(4,null) ){
                return true;
            }else{
                logout = true;
            }
        } else if (visibleFragment instanceof GlobalSettingsFragment) {
            logout = true;
        } else if (visibleFragment instanceof ShareLinkListFragmentWithCom) {
            if(mShareLinkListFragment!=null &&mShareLinkListFragment.keyDownEvent(4,null) ){
                return true;
            }else{
                logout = true;
            }
        } else if(visibleFragment instanceof AutoUploadSettingsFragment || visibleFragment instanceof ShareLinkListSwipeViewFragment || visibleFragment instanceof ShareLinkListTabSwitchFragment){
            logout = true;
        }

        // Confirming clears the cached folder lists and finishes. The negative button does
        // nothing, and back is reported as handled either way.
        if (logout) {
            QBU_DialogManagerV2.showAlertDialog(this, String.format(getResources().getString(R.string.confirm_to_logout), getServer().getName()), 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cleanData();
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            return true;
        }

        return false;
    }

    /**
     * Clears every folder list cached in CommonResource, so the next menu build or listing starts
     * from fresh data.
     */
    private void cleanData() {
        CommonResource.setExternalDiskList(null);
        CommonResource.setTeamFolderList(null);
        CommonResource.setShareFolderList(null);
        CommonResource.setMyFavoriteFolderList(null);
        CommonResource.setRemoteFolderList(null);
        CommonResource.setCloudDeviceList(null);
    }

    @Override
    protected void onDrawerOpened(int drawerId, boolean openStatus) {
        if (drawerId == 1)
            mRightDrawerOpened = openStatus;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.log(" onRestoreInstanceState()");
    }

    /**
     * Clears the caches and rebuilds the menu, then resets the area to MENU_BASE after the
     * rebuild, because addShareFolderMenu can set MENU_NAS_ROOT. MENU_BASE makes goToRoot replace
     * the container instead of popping to an old root.
     */
    @Override
    protected void onAskToRefreshSlideMenuContent() {
        cleanData();
        addShareFolderMenu(true, SELECT_SHAREFOLDER_ROOT);
        mCurrentMenuFirstLayerType = MENU_BASE;
        processDelaySlideMenuClick(mShareFolderGroupItem);

    }

    @Override
    protected boolean enableSlideMenuManualControl() {
        return true;
    }

    /**
     * Performs the navigation for a menu item: the group headers open the share or favorites root,
     * and child items open their folder. Every branch that navigates checks the network first.
     * Action items do nothing here; onSlideMenuItemClick handles them.
     */
    @Override
    protected void processDelaySlideMenuClick(SlideMenuItem item) {
        try{
            switch (item.mId) {
                case QBU_SM_ITEM_SHAREFOLDER_BASE:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                    goToRoot();
                    break;

                case QBU_SM_ITEM_MYFAVORITE_BASE:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                    goToMyFavoriteList();
                    break;

                case -1006:
                case -1005:
                case -1004:
                case -1003:
                case -1002:
                case -1001:
                case -1000:
                case QBU_SM_ITEM_AUTO_UPLOAD_SETTING:
                    break;

                case QBU_SM_ITEM_QGENIE_PHONEBOOK:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    } else {
                        // Contacts backup opens only when a session exists and reports isToGoBox.
                        if (session != null && session.isToGoBox()) {
                            Intent intent = new Intent(this, ContactsBackupSetting.class);
                            intent.putExtra("server", SelServer);
                            startActivity(intent);
                        }
                    }
                    break;

                case QBU_SM_ITEM_QGENIE_SETTING:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    } else {
                        if (session != null && session.isToGoBox()) {
                            if ((session.getSSL()).equals("http://")) {

                                String MacAddr = session.getServer().getMAC0();
                                Intent intent = SettingActivity.newIntent(this, session.getServer().getName(), session.getServerHost(), session.getPortInt(), session.getQWebPort(), Utilities.getMacFromBssid(MacAddr));
                                intent.putExtra("server", session.getServer());
                                startActivity(intent);
                            } else {
                                QBU_MessageDialog.show(this, com.zendavel.qfile.R.string.appName, R.string.togobox_not_support_ssl);
                            }
                        }
                    }
                    break;

                default:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Ids from 1 to the list size and below 500 are share folders at index id-1.
                    // Other ids are treated as favorites at index id-1-500; for example, id 503
                    // gives index 2. An index out of range throws and is logged by the catch
                    // below.
                    if (mItemFolderDataList.size() > 0) {
                        if (item.mId <= mItemFolderDataList.size() && item.mId > QBU_SM_ITEM_SHAREFOLDER_BASE && item.mId < QBU_SM_ITEM_MYFAVORITE_BASE) {
                            changeToNasFolder(mItemFolderDataList.get(item.mId - 1));
                            if (mActionBar != null) {
                                mActionBar.setTitle(getString(com.zendavel.qfile.R.string.appName));
                            }
                        } else {
                            changeToFavoriteFolder(mItemFolderDataList.get(item.mId - 1 - QBU_SM_ITEM_MYFAVORITE_BASE));
                            if (mActionBar != null) {
                                mActionBar.setTitle(getString(R.string.qcl_my_favorite));
                            }
                        }
                    }

                    break;

            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }catch (Exception e){
            DebugLog.log(e);
        }
    }


    /**
     * Returns false for items it handles completely itself (starting another activity) or rejects
     * (no network, unlinked remote folder), and true otherwise. The auto-upload item first stores
     * which server kind the settings screen should use.
     */
    @Override
    protected boolean onSlideMenuItemClick(SlideMenuItem item) {
        try {
            switch (item.mId) {
                case QBU_SM_ITEM_SHAREFOLDER_BASE:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    break;

                case QBU_SM_ITEM_MYFAVORITE_BASE:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    break;

                case QBU_SM_ITEM_AUTO_UPLOAD_SETTING:
                    SharedPreferences sharedPref = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                    if (sharedPref != null) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        if (editor != null) {
                            // Stores 1 for servers where isQGenie() is true and 0 otherwise.
                            if (SelServer.isQGenie()) {
                                editor.putInt("auto_upload_server_type", 1);
                            } else {
                                editor.putInt("auto_upload_server_type", 0);
                            }
                            editor.commit();
                        }
                    }
                    Intent autoIntent = new Intent(this, AutoUploadSettingsActivity.class);
                    autoIntent.putExtra("server", SelServer);
                    startActivity(autoIntent);
                    return false;

                case QBU_SM_ITEM_QGENIE_PHONEBOOK:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    }
                    return false;

                case QBU_SM_ITEM_QGENIE_SETTING:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    }
                    return false;

                case -1001:
                    showTransferStatusSummary();
                    return false;

                case -1002:
                    Intent downloadFolderIntent = new Intent();
                    downloadFolderIntent.setClass(this, DownloadFolderActivityWithCom.class);
                    downloadFolderIntent.putExtra("server", SelServer);
                    startActivity(downloadFolderIntent);
                    return false;

                case -1003:
                    Intent setIntent = new Intent();
                    setIntent.putExtra("server", SelServer);
                    setIntent.setClass(this, GlobalSettingsActivity.class);
                    startActivity(setIntent);
                    return false;

                case -1004:
                    Intent about_intent = new Intent();
                    about_intent.putExtra("server", SelServer);
                    about_intent.setClass(this, AboutQfileWithCommActivity.class);
                    startActivity(about_intent);
                    return false;

                case -1005:
                    Intent contact_intent = new Intent();
                    contact_intent.putExtra("server", SelServer);
                    contact_intent.setClass(this, ContactSupportActivity.class);
                    startActivity(contact_intent);
                    return false;

                // Logout clears cached lists and finishes, then falls through to return true.
                case -1006:
                    cleanData();
                    finish();
                    break;

                case -1000:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    Intent share_intent = new Intent();
                    share_intent.putExtra("server", SelServer);
                    share_intent.setClass(this, ShareLinkListManageActivity.class);
                    startActivity(share_intent);
                    return false;

                default:
                    if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(this)) {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    ItemFolderData data = null;
                    // Only real share-folder ids are checked, using the same id-1 mapping as
                    // processDelaySlideMenuClick.
                    if (mItemFolderDataList.size() > 0 && item.mId <= mItemFolderDataList.size() && item.mId > QBU_SM_ITEM_SHAREFOLDER_BASE && item.mId < QBU_SM_ITEM_MYFAVORITE_BASE) {
                        data = mItemFolderDataList.get(item.mId - 1);
                        // remote connect status 0: the remote folder is unlinked
                        if (data != null && data.mFileItem != null && data.mFileItem.getRemoteConnectStatus() == 0) {
                            return false;
                        }
                    }
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Pops jumpTo entries, capped at the back-stack size; for example, a stack of 3 with jumpTo 5
     * pops 3. Popping everything also turns off the home-as-up arrow. The mirror is trimmed by the
     * same count first.
     */
    @Override
    public void jumpToSelectFolder(int jumpTo) {
        if (mMainFrameFragment != null) {
            if (jumpTo > getBackStackEntryCountFromMainContainer()) {
                jumpTo = getBackStackEntryCountFromMainContainer();
            }
            if (jumpTo == getBackStackEntryCountFromMainContainer()) {
                mMainFrameFragment.setActionBarDisplayHomeAsUpEnabled(false);
            }
            jumpBackupCenterFragment(jumpTo);
            for (int cnt = 0; cnt < jumpTo; cnt++) {
                popFragmentBackStackFromParentFragment(mMainFrameFragment);
            }
        }
    }

    /**
     * Shows the server's share-folder root. If the root is already showing under pushed folders,
     * the back stack is popped to its bottom and the old root stays. Otherwise the container is
     * replaced with a new root fragment. The folder path in CommonResource is reset to empty, the
     * one-shot init flag is consumed, and the status bar is enabled.
     */
    @Override
    public void goToRoot() {
        mNasFileListFragment = new NasFileListFragmentWithCom();
        Bundle args = new Bundle();
        args.putParcelable(KEY_INTENT, getIntent());
        args.putBoolean(KEY_DO_ROOT_LIST, true);
        args.putBoolean(KEY_SHOW_QGENIE_INITPAGE, ismShowQgenieInitPage());
        CommonResource.setCurrentFolderPath(new LinkedList<String>());
        mNasFileListFragment.setArguments(args);
        int stackCount=getBackStackEntryCountFromParentFragment(mMainFrameFragment);
        if (mCurrentMenuFirstLayerType == MENU_NAS_ROOT) {
            if(stackCount>0){
                jumpBackupCenterFragment(stackCount);
                jumpToSelectFolder(stackCount);
            }else{
                replaceBackupCenterFragment(mNasFileListFragment);
                replaceFragmentToMainContainer(mNasFileListFragment);
            }
        } else{
            replaceBackupCenterFragment(mNasFileListFragment);
            replaceFragmentToMainContainer(mNasFileListFragment);
        }
        mCurrentMenuFirstLayerType = MENU_NAS_ROOT;
        if(mActionBar!=null){
            mActionBar.setTitle(getString(com.zendavel.qfile.R.string.appName));
        }

        setSlideMenuItemSelected(QBU_SM_ITEM_SHAREFOLDER_BASE);
        mShareLinkListFragment = null;
        mDownloadFolderFileListFragment = null;
        showAutoStatusAreaByAuto(true);
    }

    /**
     * Favorites counterpart of goToRoot. The arguments carry only the intent and
     * TYPE_MYFAVORITE_LIST, with no root-list or init-page flags.
     */
    public void goToMyFavoriteList() {
        mNasFileListFragment = new NasFileListFragmentWithCom();
        Bundle args = new Bundle();
        args.putParcelable(KEY_INTENT, getIntent());
        args.putInt(KEY_DO_MYFAVORITE_LIST, TYPE_MYFAVORITE_LIST);
        CommonResource.setCurrentFolderPath(new LinkedList<String>());
        mNasFileListFragment.setArguments(args);
        if (mCurrentMenuFirstLayerType == MENU_MY_FAVORITE_ROOT) {
            int stackCount = getBackStackEntryCountFromParentFragment(mMainFrameFragment);
            if (stackCount > 0) {
                jumpBackupCenterFragment(stackCount);
                jumpToSelectFolder(stackCount);
            } else {
                replaceBackupCenterFragment(mNasFileListFragment);
                replaceFragmentToMainContainer(mNasFileListFragment);
            }
        } else {
            replaceBackupCenterFragment(mNasFileListFragment);
            replaceFragmentToMainContainer(mNasFileListFragment);
        }
        mCurrentMenuFirstLayerType = MENU_MY_FAVORITE_ROOT;
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.qcl_my_favorite));
        }
        setSlideMenuItemSelected(QBU_SM_ITEM_MYFAVORITE_BASE);
        mShareLinkListFragment = null;
        mDownloadFolderFileListFragment = null;
        showAutoStatusAreaByAuto(true);
    }

    /**
     * Pushes a folder list. The path segments are joined with no separator into one string. Paths
     * deeper than one segment (outside favorites-list mode) are stored with their parent folder
     * and pushed. A single segment, or favorites-list mode, first selects the matching menu item,
     * switches the mode to TYPE_MYFAVORITE_SUBLIST, and pushes a fragment that becomes
     * mNasFileListFragment.
     */
    @Override
    public void goToSelectFolder(LinkedList<String> folderPath, int mode, String rootFolder) {
        String selectFolderPath = "";
        try {
            for (int i = 0; i < folderPath.size(); i++) {
                selectFolderPath += folderPath.get(i);
            }
            if (folderPath != null) {
                if ((folderPath.size() > 1) && (mode != TYPE_MYFAVORITE_LIST)) {
                    CommonResource.setCurrentFolderPath(folderPath);
                    SharedPreferences sharedPref = this.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                    if (sharedPref != null) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        if (editor != null) {
                            editor.putString("current_folder_path", selectFolderPath);
                            editor.putString("parent_folder_path", rootFolder);
                            editor.commit();
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("server", SelServer);
                    Bundle args = new Bundle();
                    args.putParcelable(KEY_INTENT, intent);
                    args.putBoolean(KEY_DO_ROOT_LIST, false);
                    args.putBoolean(KEY_SHOW_QGENIE_INITPAGE, ismShowQgenieInitPage());
                    args.putInt(KEY_DO_MYFAVORITE_LIST, mode);
                    NasFileListFragmentWithCom c = new NasFileListFragmentWithCom();
                    c.setArguments(args);
                    addBackupCenterFragment(c);
                    addFragmentToMainContainer(c, true);
                } else if ((folderPath.size() == 1) || (mode == TYPE_MYFAVORITE_LIST)) {

                    if(mode==TYPE_MYFAVORITE_LIST){
                        setSlideMenuItemSelected(getFavoriteMenuId(selectFolderPath));
                    }else {
                        setSlideMenuItemSelected(getMenuId(folderPath.get(0)));
                    }
                    if(mode==TYPE_MYFAVORITE_LIST){
                        // A favorite opened from the favorites list is listed as a sub-list from
                        // here on.
                        mode=TYPE_MYFAVORITE_SUBLIST;
                    }
                    SharedPreferences sharedPref = this.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                    if (sharedPref != null) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        if (editor != null) {
                            editor.putString("current_folder_path", selectFolderPath);
                            editor.commit();
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("server", SelServer);
                    Bundle args = new Bundle();
                    args.putParcelable(KEY_INTENT, intent);
                    args.putBoolean(KEY_DO_ROOT_LIST, false);
                    args.putBoolean(KEY_SHOW_QGENIE_INITPAGE, ismShowQgenieInitPage());
                    args.putInt(KEY_DO_MYFAVORITE_LIST, mode);
                    mNasFileListFragment = new NasFileListFragmentWithCom();
                    mNasFileListFragment.setArguments(args);

                    addBackupCenterFragment(mNasFileListFragment);
                    addFragmentToMainContainer(mNasFileListFragment, true);

                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Finds a share-folder menu position for a path's first segment. One leading "/" is removed (a
     * lone "/" is kept), the name is passed through getRemoteFolderDisplayName, and "home/.Qsync"
     * is replaced by QSYNC_FOLDERNAME before comparing titles. The result is position+1, or 0 when
     * nothing matches. Example: "/Public" with "Public" as the second child gives 2.
     */
    private int getMenuId(String path) {
        try {
            if (mShareFolderChildItemList == null || path == null || path.isEmpty()) {
                return QBU_SM_ITEM_SHAREFOLDER_BASE;
            }
            if (path.startsWith("/")) {
                if (path.length() > 1) {
                    path = path.substring(1);
                }
            }

            if (path.isEmpty()) {
                return 0;
            }
            String menuName = CommonResource.getRemoteFolderDisplayName(path);
            if(menuName.equals("home/.Qsync")){
                menuName=CommonResource.QSYNC_FOLDERNAME;
            }
            for (int cnt = 0; cnt < mShareFolderChildItemList.size(); cnt++) {
                if (menuName.equals(mShareFolderChildItemList.get(cnt).mTitle)) {
                    return cnt + 1;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return QBU_SM_ITEM_SHAREFOLDER_BASE;
    }

    private int getFavoriteMenuId(String path) {
        try {
            if (mMyFavoriteChildItemList == null || path == null || path.isEmpty()) {
                return 0;
            }
            String menuName="";
            int menuItemCount=0;
            if(mShareFolderChildItemList!=null) {
                menuItemCount=mShareFolderChildItemList.size();
            }
            for (int cnt = 0; cnt < mMyFavoriteChildItemList.size(); cnt++) {
                menuName=(String)mMyFavoriteChildItemList.get(cnt).mExtendData;
                if(path.startsWith("/home/.Qsync/.qtf_TeamFolder/") && menuName.startsWith("qtf://")){
                    menuName="/home/.Qsync/.qtf_TeamFolder/"+menuName;
                }
                if (path.equals(menuName)) {
                    return menuItemCount+cnt + 1+QBU_SM_ITEM_MYFAVORITE_BASE;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return 0;
    }


    public void changeToFavoriteFolder(ItemFolderData data) {
        try {
            Intent intent = new Intent();
            intent.putExtra("server", SelServer);

            String mPath = (data.mFileItem).getMyFavoriteFullPath();

            if(mPath.startsWith("qtf://")) {
                mPath = "/home/.Qsync/.qtf_TeamFolder/" + mPath;
            }
            SharedPreferences sharedPref = this.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null) {
                    editor.putString("current_folder_path", mPath);
                    editor.commit();
                }
            }
            Bundle args = new Bundle();
            args.putParcelable(KEY_INTENT, intent);
            args.putBoolean(KEY_DO_ROOT_LIST, false);
            args.putBoolean(KEY_SHOW_QGENIE_INITPAGE, ismShowQgenieInitPage());
            args.putInt(KEY_DO_MYFAVORITE_LIST, TYPE_MYFAVORITE_SUBLIST);
            mNasFileListFragment = new NasFileListFragmentWithCom();
            mNasFileListFragment.setArguments(args);

            if (mCurrentMenuFirstLayerType == MENU_MY_FAVORITE_ROOT) {
                removeAllandAddBackupCenterFragment(mNasFileListFragment);
                popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
                addFragmentToMainContainer(mNasFileListFragment, true);
            } else {
                replaceBackupCenterFragment(mNasFileListFragment);
                replaceFragmentToMainContainer(mNasFileListFragment);
                mMainFrameFragment.setActionBarDisplayHomeAsUpEnabled(true);
                mCurrentMenuFirstLayerType = MENU_MY_FAVORITE_FOLDER;
            }
            mShareLinkListFragment = null;
            mDownloadFolderFileListFragment = null;
            showAutoStatusAreaByAuto(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a share folder. Unlinked remote folders are ignored. Entries of the sync type use the
     * fixed "/home/.Qsync" path, and all others use the item's original path. At the NAS root the
     * new list is pushed above the root. Elsewhere the container is replaced and the area becomes
     * MENU_NAS_SHARE_FOLDER, which onBackPressed turns into a return to the root.
     */
    public void changeToNasFolder(ItemFolderData data) {
        try {
            if (data.mFileItem != null && data.mFileItem.getRemoteConnectStatus() == 0) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("server", SelServer);
            String mPath = "";
            if (data == null)
                mPath = "";
            else {
                if (data.mType == TYPE_QSYNC) {
                    mPath = "/home/.Qsync";
                } else {
                    mPath = (data.mFileItem).getOriginalPath();
                }
            }
            SharedPreferences sharedPref = this.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                SharedPreferences.Editor editor = sharedPref.edit();
                if (editor != null) {
                    editor.putString("current_folder_path", mPath);
                    editor.commit();
                }
            }

            Bundle args = new Bundle();
            args.putParcelable(KEY_INTENT, intent);
            args.putBoolean(KEY_DO_ROOT_LIST, false);
            args.putBoolean(KEY_SHOW_QGENIE_INITPAGE, ismShowQgenieInitPage());
            mNasFileListFragment = new NasFileListFragmentWithCom();
            mNasFileListFragment.setArguments(args);
            if (mCurrentMenuFirstLayerType == MENU_NAS_ROOT) {
                removeAllandAddBackupCenterFragment(mNasFileListFragment);
                popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
                addFragmentToMainContainer(mNasFileListFragment, true);
            } else {
                replaceBackupCenterFragment(mNasFileListFragment);
                replaceFragmentToMainContainer(mNasFileListFragment, false, true);
                mMainFrameFragment.setActionBarDisplayHomeAsUpEnabled(true);
                mCurrentMenuFirstLayerType = MENU_NAS_SHARE_FOLDER;
            }
            mShareLinkListFragment = null;
            mDownloadFolderFileListFragment = null;
            showAutoStatusAreaByAuto(true);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * First layout setup. The menu is built, and the views are found before the status update at
     * the end needs them. The area is set to MENU_BASE so opening the share root replaces the
     * container. Refresh mode is enabled and the team-folder cache cleared.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        addShareFolderMenu(true, SELECT_SHAREFOLDER_ROOT);

        findAutoUploadViewByIds();
        mCurrentMenuFirstLayerType = MENU_BASE;
        processDelaySlideMenuClick(mShareFolderGroupItem);
        enableSlideMenuRefreshMode(true);
        CommonResource.setTeamFolderList(null);
        updateAutoUploadSatusArea(true);
        return true;
    }

    @Override
    protected boolean initControl() {

        if (!super.initControl()) {
            return false;
        }
        return true;
    }

    /**
     * Number of thumbnail slots: the resource value, plus 5 in landscape when the slide menu is
     * not pinned. Example: a resource value of 4 gives 9 in landscape.
     */
    private int getAutoUploadImageDisplayColumns(boolean orientationLandscape) {
        int columns = getResources().getInteger(com.zendavel.qfile.R.integer.auto_upload_status_image_count);
        if (orientationLandscape && !willFixSlideMenuDisplayOnLandscapeMode()) {
            columns += 5;
        }
        return columns;
    }

    /**
     * Rebuilds the whole slide menu. Child items are built from mItemFolderDataList with an icon
     * for each folder kind. The group headers and the fixed action items are inserted, each one
     * removed first so a rebuild never duplicates it. The selection is set from selType and the
     * account line is refreshed.
     */
    private void addShareFolderMenu(boolean getNasData, int selType) {
        try {
            String serverName = SelServer == null ? "unknown" : SelServer.getName();

            mShareFolderGroupItem = new SlideMenuItem(QBU_SM_ITEM_SHAREFOLDER_BASE, serverName);
            mMyFavoriteGroupItem = new SlideMenuItem(QBU_SM_ITEM_MYFAVORITE_BASE, getString(R.string.qcl_my_favorite));
            mShareFolderChildItemList.clear();
            mMyFavoriteChildItemList.clear();

            try {
                if (getNasData) {
                    // addItemShareFolders returns at once for a null share list, so the menu is
                    // built from mItemFolderDataList as it stands.
                    addItemShareFolders(null, null, selType);
                }
                for (int cnt = 0; cnt < mItemFolderDataList.size(); cnt++) {
                    ItemFolderData data = mItemFolderDataList.get(cnt);
                    if (data == null)
                        continue;

                    SlideMenuItem item = null;
                    switch (data.mType) {
                        case TYPE_QSYNC:
                            item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_qsync_folder, data.mName);
                            break;

                        case TYPE_SHARED_FOLDER:
                            // On servers where isQGenie() is true, the "qsync", "sd" and "usb"
                            // folder names get their own icons. Non-guest users also get an eject
                            // button on the storage entries.
                            if (SelServer != null && SelServer.isQGenie() && data.mName != null && !data.mName.isEmpty()) {
                                if (data.mName.equalsIgnoreCase("qsync")) {
                                    item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_qsync_folder, data.mName);
                                } else if (data.mName.equalsIgnoreCase("sd")) {
                                    if (SelServer.isGuestLogin()) {
                                        item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_sd_device, data.mName);
                                    } else {
                                        // Eject buttons use id cnt+101, and
                                        // onSlideMenuItemButtonClick handles them by title.
                                        item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_sd_device, data.mName, cnt + 101, com.zendavel.qfile.R.drawable.icon_eject);
                                    }
                                } else if (data.mName.equalsIgnoreCase("usb")) {
                                    if (SelServer.isGuestLogin()) {
                                        item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_external_device, data.mName);
                                    } else {
                                        item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_external_device, data.mName, cnt + 101, com.zendavel.qfile.R.drawable.icon_eject);
                                    }
                                } else {
                                    item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_share_folder, data.mName);
                                }
                            } else {
                                item = new SlideMenuItem(cnt + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_share_folder, data.mName);
                            }
                            break;

                        case TYPE_EXTERNAL_USB:
                            item = new SlideMenuItem(cnt + 1, R.drawable.qbu_ic_tree_menu_usbdrive, data.mName, cnt + 101, com.zendavel.qfile.R.drawable.icon_eject);
                            break;
                        case TYPE_CACHEMOUNT_FOLDER:
                            // Entries without a FileItem count as connected; a remote status of 0
                            // marks the item as disconnected.
                            boolean connectStatus = data.mFileItem == null || data.mFileItem.getRemoteConnectStatus() != 0;
                            item = new SlideMenuItem(cnt + 1, "", com.zendavel.qfile.R.drawable.hd_left_drawer_cachemount_device, data.mName,connectStatus);
                            break;
                        case TYPE_REMOTE_FOLDER:
                            boolean remoteConnectStatus = data.mFileItem == null || data.mFileItem.getRemoteConnectStatus() != 0;
                            if (CommonResource.isRemoteCloudDefaultIcon(data.mFileItem.getRemoteProtocol())) {
                                item = new SlideMenuItem(cnt + 1, "", com.zendavel.qfile.R.drawable.hd_left_drawer_remote_device, data.mName, remoteConnectStatus);
                            } else {
                                // Protocols without the default icon get an icon URL built from
                                // the session.
                                String originalPath = CommonResource.getCloudDeviceIconLink(data.mFileItem.getRemoteProtocol(), 50);
                                originalPath = CommonResource.generateCloudDeviceIconUrl(session, originalPath);
                                item = new SlideMenuItem(cnt + 1, originalPath, com.zendavel.qfile.R.drawable.hd_left_drawer_remote_device, data.mName,remoteConnectStatus);
                            }

                            break;
                        case TYPE_ISO_FOLDER:
                            item = new SlideMenuItem(cnt + 1, R.drawable.qbu_ic_tree_menu_iso, data.mName);
                            break;
                        case TYPE_MTP:
                            item = new SlideMenuItem(cnt + 1, R.drawable.qbu_ic_tree_menu_mobile, data.mName);
                            break;
                        case TYPE_ODD:
                            item = new SlideMenuItem(cnt + 1, R.drawable.qbu_ic_tree_menu_dvd, data.mName);
                            break;
                        case TYPE_MY_FAVORITE_FOLDER:
                            // Favorite ids are offset by the favorites base, and the full path is
                            // stored as extend data for getFavoriteMenuId and
                            // getCurrentSelectMenuPath.
                            item = new SlideMenuItem(cnt + QBU_SM_ITEM_MYFAVORITE_BASE + 1, com.zendavel.qfile.R.drawable.hd_left_drawer_share_folder, data.mName,(Object)(data.mFileItem.getMyFavoriteFullPath()));
                            break;

                    }
                    if (item != null) {
                        if (data.mType == TYPE_MY_FAVORITE_FOLDER) {
                            mMyFavoriteChildItemList.add(item);
                        }else {
                            mShareFolderChildItemList.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // The share group, and the settings and contacts items for isQGenie() servers, are
            // added only when there is at least one share child.
            if (mShareFolderChildItemList.size() > 0) {
                removeSlideMenuItemById(QBU_SM_ITEM_SHAREFOLDER_BASE);
                insertSlideMenuItem(QBU_SM_ITEM_SHAREFOLDER_BASE, mShareFolderGroupItem, mShareFolderChildItemList, true);

                if (SelServer != null && SelServer.isQGenie()) {
                    if (!SelServer.isGuestLogin()) {
                        SlideMenuItem itemSetting = new SlideMenuItem(QBU_SM_ITEM_QGENIE_SETTING, com.zendavel.qfile.R.drawable.icon_wap_settings, getString(
                                R.string.qgenie_settings));
                        removeSlideMenuItemById(QBU_SM_ITEM_QGENIE_SETTING);
                        addSlideMenuItem(itemSetting, true);
                    }
                    SlideMenuItem contactsItem = new SlideMenuItem(QBU_SM_ITEM_QGENIE_PHONEBOOK, com.zendavel.qfile.R.drawable.icon_wap_settings, getString(
                            R.string.contacts_menu));
                    removeSlideMenuItemById(QBU_SM_ITEM_QGENIE_PHONEBOOK);
                    addSlideMenuItem(contactsItem, true);
                }
            }

            removeSlideMenuItemById(QBU_SM_ITEM_MYFAVORITE_BASE);
            // Favorites appear for servers where isQGenie() is false and validNASFWversion accepts
            // the firmware against "4.0.0". That group is inserted at position 1 and expanded.
            if (SelServer != null && !SelServer.isQGenie() && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", SelServer.getFWversion())) {
                insertSlideMenuItem(1, mMyFavoriteGroupItem, mMyFavoriteChildItemList, true);
                expandSlideMenuGroupItem(1,true);
            }
            if (SelServer != null && !SelServer.isQGenie()) {
                SlideMenuItem itemSetting = new SlideMenuItem(QBU_SM_ITEM_AUTO_UPLOAD_SETTING, getString(R.string.auto_upload));
                removeSlideMenuItemById(QBU_SM_ITEM_AUTO_UPLOAD_SETTING);
                addSlideMenuItem(itemSetting, true);

                SlideMenuItem settingItem = new SlideMenuItem(-1000, getString(com.zendavel.qfile.R.string.manage_shared_link));
                removeSlideMenuItemById(-1000);
                addSlideMenuItem(settingItem, true);
            }


            SlideMenuItem backgoroundTaskItem = new SlideMenuItem(-1001, getString(com.zendavel.qfile.R.string.str_background_task));
            removeSlideMenuItemById(-1001);
            addSlideMenuItem(backgoroundTaskItem, true);

            SlideMenuItem downFolderItem = new SlideMenuItem(-1002, getString(R.string.qbu_download_folder));
            removeSlideMenuItemById(-1002);
            addSlideMenuItem(downFolderItem, true);
            
            SlideMenuItem setItem = new SlideMenuItem(-1003, getString(com.zendavel.qfile.R.string.qbu_settings));
            removeSlideMenuItemById(-1003);
            addSlideMenuItem(setItem, true);

            SlideMenuItem aboutItem = new SlideMenuItem(-1004, getString(R.string.qbu_about));
            removeSlideMenuItemById(-1004);
            addSlideMenuItem(aboutItem, true);
            
            // The share root is selected by default. When share children exist, selType can move
            // the selection to the favorites root and sets mCurrentMenuFirstLayerType to match.
            setSlideMenuItemSelected(QBU_SM_ITEM_SHAREFOLDER_BASE);
            if (mShareFolderChildItemList.size() > 0) {
                if (selType == SELECT_SHAREFOLDER_ROOT) {
                    setSlideMenuItemSelected(QBU_SM_ITEM_SHAREFOLDER_BASE);
                    mCurrentMenuFirstLayerType = MENU_NAS_ROOT;
                    expandSlideMenuGroupItem(QBU_SM_ITEM_SHAREFOLDER_BASE,true);
                } else if (selType == SELECT_MYFAVORITE_ROOT) {
                    setSlideMenuItemSelected(QBU_SM_ITEM_MYFAVORITE_BASE);
                    mCurrentMenuFirstLayerType = MENU_MY_FAVORITE_ROOT;
                }
            }

            if (SelServer != null) {
                setAccountInfo(0, SelServer.getUsername(), getCurrentDisplayConnect(""));
            }
            startSlideMenuRefreshAnimation(false);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private String getCurrentDisplayConnect(String directConnectAddress) {
        String dispconnect = "";
        if (SelServer != null) {
            dispconnect = SelServer.getHost();
        }

        try {
            if ((directConnectAddress == null) || directConnectAddress.isEmpty()) {
                if (SelServer != null) {
                    if ((SelServer.getLastConnectAddr() != null) && !SelServer.getLastConnectAddr().isEmpty()) {
                        dispconnect = SelServer.getLastConnectAddr();
                    }
                }
            } else {
                dispconnect = directConnectAddress;
            }

            if (dispconnect != null && !dispconnect.isEmpty() && dispconnect.equals("127.0.0.1"))
                dispconnect = "CloudLink";
            if (SelServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
                if (dispconnect.equals(QCL_Server.QTS_HOST)) {
                    dispconnect = ((QCL_BoxServerUtil.QTS_HOSTIP));
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return dispconnect;
    }

    /**
     * Returns the selected menu item's extend data as a string. It is empty when no item is
     * selected or the cast fails.
     */
    public String getCurrentSelectMenuPath() {
        String pathStr="";
        try {
            SlideMenuItem item = getSlideMenuItemSelected();
            if (item != null) {
                pathStr = (String) item.mExtendData;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return pathStr;
    }

    /**
     * Turns file items into menu entries. A null share list returns without change. When favorites
     * are supplied, the list is rebuilt from scratch. Otherwise, existing entries other than
     * favorites are kept first and the new items are appended. The kind comes from the icon type,
     * then the item type, and unknown items are skipped. The menu is then rebuilt and the
     * selection restored.
     */
    public void addItemShareFolders(List<FileItem> shareFolders, List<FileItem> favoriteShareFolders, int selType) {
        if (shareFolders == null) {
            return;
        }
        try {
            int countShareFolders = 0;
            SlideMenuItem savedSlideMenuItem = null;

            // Saved before the rebuild so SELECT_NO_UPDATE can select the same id again
            // afterwards.
            if (selType == SELECT_NO_UPDATE) {
                savedSlideMenuItem = getSlideMenuItemSelected();
            }

            List<FileItem> files = new ArrayList<FileItem>();

            if (shareFolders != null)
                files.addAll(shareFolders);
            if (favoriteShareFolders != null)
                files.addAll(favoriteShareFolders);

            countShareFolders = files == null ? 0 : files.size();

            List<ItemFolderData> stayItems = new ArrayList<ItemFolderData>();
            if (favoriteShareFolders != null) {
                mItemFolderDataList.clear();
            } else {
                for (int i = 0; i < mItemFolderDataList.size(); i++) {
                    ItemFolderData data = mItemFolderDataList.get(i);
                    if (data.mType != TYPE_MY_FAVORITE_FOLDER) {
                        stayItems.add(data);
                    }
                }
            }

            for (int cnt = 0; cnt < countShareFolders; cnt++) {
                int mType = TYPE_UNKNOWN;
                String mName = "";
                FileItem fileItem = files.get(cnt);
                if (fileItem == null)
                    continue;

                mName = fileItem.getName();

                // The order of these checks decides the kind: icon-type matches win over the
                // sync-folder and plain-folder item types.
                if (CommonResource.ICON_TYPE_REMOTE_CLOUD.equals(fileItem.getIconType())) {
                    mType = TYPE_REMOTE_FOLDER;
                } else if (CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD.equals(fileItem.getIconType())) {
                    mType = TYPE_CACHEMOUNT_FOLDER;
                } else if (CommonResource.ICON_TYPE_EXTERNAL_USB.equals(fileItem.getIconType())) {
                    mType = TYPE_EXTERNAL_USB;
                } else if (CommonResource.ICON_TYPE_MTP.equals(fileItem.getIconType())) {
                    mType = TYPE_MTP;
                } else if (CommonResource.ICON_TYPE_ODD.equals(fileItem.getIconType())) {
                    mType = TYPE_ODD;
                } else if (CommonResource.QSYNC_FOLDER_TYPE.equals(fileItem.getType())) {
                    mType = TYPE_QSYNC;
                    // Sync-type folders show a localized name instead of their own name.
                    mName = getString(com.zendavel.qfile.R.string.qsync_folder);
                } else if (CommonResource.ICON_TYPE_ISO.equals(fileItem.getIconType())) {
                    mType = TYPE_ISO_FOLDER;
                } else if (CommonResource.FOLDER_TYPE.equals(fileItem.getType())) {
                    mType = TYPE_SHARED_FOLDER;
                } else if (CommonResource.MY_FAVORITE_FOLDER_TYPE.equals(fileItem.getType())) {
                    mType = TYPE_MY_FAVORITE_FOLDER;
                    mName = fileItem.getName();
                } else {
                    continue;
                }

                ItemFolderData data = new ItemFolderData();
                data.mType = mType;
                data.mName = mName;
                data.mFileItem = fileItem;
                stayItems.add(data);
            }

            mItemFolderDataList = stayItems;

            addShareFolderMenu(false, selType);

            if (selType == SELECT_MYFAVORITE_ROOT) {
                setSlideMenuItemSelected(QBU_SM_ITEM_MYFAVORITE_BASE);
            } else if (selType == SELECT_NO_UPDATE) {
                setSlideMenuItemSelected(savedSlideMenuItem.mId);
            }
            startSlideMenuRefreshAnimation(false);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * One folder entry. mType is one of the TYPE_ folder kinds, mName is the menu title and
     * mFileItem is the source item.
     */
    public class ItemFolderData {
        public int mType;
        public String mName;
        public FileItem mFileItem;
    }

    /**
     * Sends the "eject_storage" broadcast for a menu eject button. For non-guest users on
     * isQGenie() servers, "sd" and "usb" titles are sent in upper case with device type "qgenie".
     * Every other title is sent unchanged with device type "nas".
     */
    @Override
    protected void onSlideMenuItemButtonClick(SlideMenuItem item, int itemPos) {
        String path = "";
        if (SelServer != null && SelServer.isQGenie() && SelServer.isGuestLogin() == false && (item.mTitle.equalsIgnoreCase("sd") || item.mTitle.equalsIgnoreCase("usb"))) {
            path = item.mTitle.toUpperCase();
            Intent intent = new Intent("eject_storage");
            intent.putExtra("storage", path);
            intent.putExtra("devicetype", "qgenie");
            sendBroadcast(intent);

        } else {
            path = item.mTitle;
            Intent intent = new Intent("eject_storage");
            intent.putExtra("storage", path);
            intent.putExtra("devicetype", "nas");
            sendBroadcast(intent);
        }
    }

    /**
     * Opens the background-task summary at page type 0, or only shows a toast when the network
     * check fails.
     */
    private void showTransferStatusSummary() {
        if (QBW_NetworkUtil.needCheckNetwork(getServer()) && !QCL_NetworkCheck.networkIsAvailable(this)) {
            Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        Intent it = new Intent();
        it.putExtra("bg_task_page_type", 0);
        it.putExtra("bg_from_summary", 0);
        it.setFlags(0x04000000);
        it.setClass(this, QfileBackgroundTaskActivity.class);
        startActivity(it);
    }

    @Override
    public QCL_Server getServer() {
        return SelServer;
    }

    @Override
    public void setServer(QCL_Server server) {
        SelServer = server;
    }

    /**
     * Hides every item of the given menu; a null or empty menu is left alone.
     */
    @Override
    public void hideAllMenuItems(android.view.Menu menu) {
        if (menu == null || menu.size() <= 0)
            return;

        int cnt = 0;
        while (cnt < menu.size()) {
            menu.getItem(cnt).setVisible(false);
            cnt++;
        }
    }

    /**
     * Reads numColumns from a style chosen by orientation and the pin setting. The default is 4
     * when the attribute is missing, and the TypedArray is recycled after the read.
     */
    public int getGridViewNumColumns() {
        int styleId = -1;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            styleId = com.zendavel.qfile.R.style.FileListGridItemNumColumns;
        } else if (SystemConfig.PIN_THE_LEFT_PANEL) {
            styleId = com.zendavel.qfile.R.style.FileListGridItemNumColumns_Landscape_PinLeftDrawer;
        } else {
            styleId = com.zendavel.qfile.R.style.FileListGridItemNumColumns_Landscape_LeftDrawerClose;
        }
        TypedArray a = obtainStyledAttributes(styleId, new int[]{ android.R.attr.numColumns });
        int numColumns = a.getInt(0, 4);
        a.recycle();
        return numColumns;
    }

    @Override
    public String getFirmwareVersion() {
        String fw = "";
        if (SelServer != null) {
            fw = SelServer.getFWversion();
        }
        return fw;
    }

    @Override
    public String getNASModel() {
        String model = "";
        if (SelServer != null) {
            model = SelServer.getDisplayModelName();
        }
        return model;
    }

    @Override
    public String getStationName() {
        String name = "";
        return name;
    }

    @Override
    public String getStationVersion() {
        String ver = "";
        return ver;
    }

    @Override
    protected boolean defaultOnRightDrawerLocked() {
        return true;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout() {
        return com.zendavel.qfile.R.layout.layout_main_fragment_with_more_control;
    }

    @Override
    protected int getItemBackgroundResId() {
        return 0;
    }

    @Override
    protected int getItemSelectedBackgroundResId() {
        return R.drawable.background_left_drawer_item_selected;
    }

    /**
     * Recomputes the slot count for the new orientation. The grids are rebuilt only while the bar
     * is enabled, the strip is expanded and there are tasks to show.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int maxDisplayCount=getAutoUploadImageDisplayColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        uploadAllInfo.setDisplayCount(maxDisplayCount);
        if (mshowAutoStatusAreaByAuto && mShowAutoStatusAreaByUser){
            if(autoUploadDisplayImageArea.getVisibility()==View.VISIBLE){
                if (uploadAllInfo.getTodayRealCount()>0 ||uploadAllInfo.getThisweekRealCount()>0) {
                    autoUploadMoreBtn.setVisibility(View.VISIBLE);
                    updateTodayTask();
                    updateThisweekTask();
                }
            }
        }
    }

    public void updateSlideMenuStatus() {
        boolean fix = SystemConfig.PIN_THE_LEFT_PANEL;
        displayFixSlideMenuOnLandscapeMode(fix);
    }

    private void outputModeIconChange(int Mode) {

        if(mMenu!=null) {
            MenuItem item = mMenu.findItem(com.zendavel.qfile.R.id.action_select_output_device);
            if (item != null) {
                MultiZoneUtil.menuItemIconChange(item, Mode, false);
            }
        }
    }

    private void updateActionbarIcon() {
        DebugLog.log(Tag + "updateActionbarIcon()");
        supportInvalidateOptionsMenu();
    }

    /**
     * Gets the multi-zone manager on every call. Only on the first call does it set output mode 0
     * and decide whether the output-device menu is supported. Support needs
     * compareNASFWversion("4.2.0", session firmware) to be at least 0, and the menu stays hidden
     * while CommonResource reports a cast connection.
     */
    private void initMultiZoneManager() {
        try {
            boolean firstInit = (mMultiZoneManager == null);
            mMultiZoneManager = MultiZoneManager.getInstance(NasFileListActivity.this, multiZoneResultHandler, getServer());
            if (firstInit) {
                mMultiZoneManager.setRenderDeviceOutputMode(0);
                if (session != null && QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", session.getFirmwareVersion()) >= 0) {
                    mMultiZoneManager.setCanSupportDeviceOutputMenu(true);
                    if (CommonResource.isChromecastConnect()) {
                        mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                    } else {
                        mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                    }
                } else {
                    mMultiZoneManager.setCanSupportDeviceOutputMenu(false);
                    mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                }
            }
            displayFixSlideMenuOnLandscapeMode(SystemConfig.PIN_THE_LEFT_PANEL);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Opens the device popup 30 pixels to the left of the anchor view.
     */
    private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mMultiZoneManager != null)
                mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(view, -30, 0);
        }
    };

    /**
     * Acts only when handling on the main looper; message 6 rebuilds the options menu so the
     * output-mode icon is redrawn.
     */
    private Handler multiZoneResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 6:
                        updateActionbarIcon();
                        break;
                }
            }
        }
    };

    /**
     * EventBus callback for message 4, which carries a MultiZoneSwitchEvent. Any open streaming
     * video is stopped first. The player kind comes from the device's app type and track type,
     * with view modes 3, 2 and 1 for audio, video and photo; any other app type or an empty track
     * type falls back to photo. The output mode and session are then applied, the other players
     * are closed and the chosen player activity is started.
     */
    public void onEvent(QCL_MessageEvent messageEvent) {
        try {
            if(messageEvent.message == null)
                return;
            if (messageEvent.message.what == 4 ) {
                MultiZoneSwitchEvent event = (MultiZoneSwitchEvent) messageEvent.message.obj;
                String playerTpye = "audio";
                int viewMode = -1;
                CommonResource.isNetworkMediaDevice(event.getOutputMode());
                MediaPlayerManager videoPlayerManager = MediaPlayerManager.getInstance("video");
                if (videoPlayerManager.getStreaningPlayerFragment() != null && VideoPlayer.isVideoPlayerOpen()) {
                    DebugLog.log("!NasFileListActivity: onEvent !!!!   reset streaming video");
                    videoPlayerManager.stopVideoStreamingPlay();
                    VideoPlayer.setResetMediaFragment(true);
                    VideoPlayer.setSkipPause(true);
                }

                DebugLog.log(" !!!!NasFileListActivity: onEvent !!!!" );
                DebugLog.log(" getActive : " + event.getOutputDeviceInfo().getActive() );
                DebugLog.log(" getAppType : " + event.getOutputDeviceInfo().getAppType() );
                DebugLog.log(" getTrackType : " + event.getOutputDeviceInfo().getTrackType() );
                DebugLog.log(" getPlayerState : " + event.getOutputDeviceInfo().getPlayerState() );
                String track_type = event.getOutputDeviceInfo().getTrackType();
                event.getOutputDeviceInfo().getActive();
                String app_type = event.getOutputDeviceInfo().getAppType();
                event.getOutputDeviceInfo().getPlayerState();


                if(app_type.equalsIgnoreCase("FileStation") && !track_type.isEmpty()){
                    if (track_type.equalsIgnoreCase("audio")) {
                        DebugLog.log(" //goto audio");
                        playerTpye = "audio";
                        viewMode = 3;
                        MediaPlayerManager.getInstance("audio").clearNowPlayingList();
                        MediaPlayerManager.getInstance("audio").hideNotificationBar();
                        MediaPlayerManager.getInstance("audio").reset();
                    }
                    else if (track_type.equalsIgnoreCase("video")){
                        DebugLog.log(" //goto video");
                        playerTpye = "video";
                        viewMode = 2;
                        MediaPlayerManager.getInstance("video").clearNowPlayingList();
                        MediaPlayerManager.getInstance("video").reset();
                    }
                    else if (track_type.equalsIgnoreCase("photo")) {
                        DebugLog.log(" //goto photo");
                        playerTpye = "photo";
                        viewMode = 1;
                        MediaPlayerManager.getInstance("photo").clearNowPlayingList();
                        MediaPlayerManager.getInstance("photo").reset();
                    }
                }else{
                    DebugLog.log(" //no player");
                    playerTpye = "photo";
                    viewMode = 1;
                }
                MediaPlayerManager.getInstance(playerTpye).switchOutputMode(event.getOutputMode(), event.getOutputDeviceInfo(),viewMode);
                MediaPlayerManager.getInstance(playerTpye).setSession(session);
                if (playerTpye.equals("video")) {

                    AudioPlayer.closePlayer();
                    PhotoPlayer.closePlayer();
                    Intent intent = new Intent();
                    intent.putExtra("server", SelServer);
                    intent.putExtra("session", session);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("dmcviewmode", true);
                    VideoPlayer.setIsFromQfile(true);
                    VideoPlayer.setSession(session);
                    intent.setClass(this, VideoPlayer.class);
                    startActivity(intent);

                } else if (CommonResource.isMultizonePhotoType(playerTpye)) {

                    AudioPlayer.closePlayer();
                    VideoPlayer.closePlayer();
                    Intent intent = new Intent();
                    intent.putExtra("server", SelServer);
                    intent.putExtra("session", session);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("dmcviewmode", true);
                    intent.setClass(this, PhotoPlayer.class);
                    startActivity(intent);

                } else {

                    PhotoPlayer.closePlayer();
                    VideoPlayer.closePlayer();
                    DebugLog.log(" //startActivity audio player");
                    Intent intent = new Intent();
                    intent.setClass(this, AudioPlayer.class);
                    intent.putExtra("server", SelServer);
                    intent.putExtra("session", session);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("issameaudio", false);
                    intent.putExtra("dmcviewmode", true);
                    startActivity(intent);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes 111 to 114 are forwarded to the visible file list. Code 100 goes to the global
     * settings fragment when that fragment is visible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
            case 112:
            case 113:
            case 114:
                Fragment visibleFragment = getVisibleFragmentFromMainContainer();
                if (visibleFragment instanceof NasFileListFragmentWithCom) {
                    visibleFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case 100:
                visibleFragment = getVisibleFragmentFromMainContainer();
                if (visibleFragment == null) {
                    return;
                }
                if(visibleFragment instanceof GlobalSettingsFragment) {
                    if (mGlobalSettingsFragment != null) {
                        mGlobalSettingsFragment.chooseDocumentFolder(resultCode,data);
                    }
                }
                break;
        }
    }

    /**
     * Sets the action-bar title; this does nothing when there is no action bar.
     */
    @Override
    public void setTitle(String title) {
        if(mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can update the account line and redraw the
     * menu.
     */
    @Override
    public void setServerAccount(final String directConnectAddress) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    setAccountInfo(0, SelServer.getUsername(), getCurrentDisplayConnect(directConnectAddress));
                    redrawSlideMenuItems();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells a fragment whether it is the top of the mirror. A null or empty mirror answers true,
     * and a null mirror is recreated. Otherwise both fragments must be file lists with equal
     * temporary folder paths. Example: top "/Public" and caller "/Public" give true.
     */
    public boolean isCurrnetTopFragment(BaseFileListFragment thisFrag) {
        if(mCenterFragmentList==null){
            mCenterFragmentList=new ArrayList<>();
            return true;
        }
        if(mCenterFragmentList.size()==0){
            return true;
        }
        try {
            BaseFileListFragment frag = mCenterFragmentList.get(mCenterFragmentList.size()-1);
            if (frag instanceof NasFileListFragmentWithCom && thisFrag instanceof NasFileListFragmentWithCom) {
                String frag1Path=((NasFileListFragmentWithCom)frag).getTempCurrentFolderPath();
                String frag2Path=((NasFileListFragmentWithCom)thisFrag).getTempCurrentFolderPath();
                DebugLog.log("isCurrnetTopFragment test1:"+frag1Path+",this:"+frag);
                DebugLog.log("isCurrnetTopFragment test2:"+frag2Path+",this:"+thisFrag);
                if(frag1Path.equals(frag2Path)){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the details fragment in the right drawer on first use only, then fills it and opens
     * the drawer.
     */
    @Override
    public void notifyFileInfoClick(boolean isFolder, int icon_resid, FileItem fileItem, Drawable loadedImage, QCL_Server server, QCL_Session session, boolean isMediaType ) {
        if(mFileDetailsFragment ==null) {
            mFileDetailsFragment = new FileDetailsFragment();
            addFragmentToRightDrawer(mFileDetailsFragment);
        }
        mFileDetailsFragment.notifyFileInfoClick(this, isFolder,  icon_resid, fileItem, loadedImage, server, session, isMediaType);
        openRightDrawer(true);
    }

    @Override
    public void setDisplayFixSlideMenuOnLandscapeMode(boolean flag) {
        displayFixSlideMenuOnLandscapeMode(flag);
    }

    /**
     * Renames the share group header and redraws; it does nothing before the menu is built.
     */
    @Override
    public void setServerName(String serverName) {
        if (mShareFolderGroupItem != null) {
            mShareFolderGroupItem.mTitle = serverName;
            redrawSlideMenuItems();
        }
    }

    private FileDetailsFragment mFileDetailsFragment = null;

    @Override
    public boolean isDrawersOpen() {
        return isLeftDrawerOpened() || mRightDrawerOpened;
    }

    public void openDrawers() {
        openLeftDrawer(true);
    }

    @Override
    public void closeDrawers() {
        openLeftDrawer(false);
        openRightDrawer(false);
    }

    @Override
    protected String getCurrentServerUniqueID() {
        if (SelServer != null){
            return SelServer.getUniqueID();
        }
        return null;
    }

    /**
     * Only the -1006 item is reported as a supported group item.
     */
    @Override
    protected boolean isSlideMenuGroupItemSupported(int id) {
        return id == -1006;
    }

    /**
     * Returns the current value, then clears it. The first call returns true and every later call
     * returns false.
     */
    public boolean ismShowQgenieInitPage() {
        boolean showQgenieInitPage=mShowQgenieInitPage;
        mShowQgenieInitPage = false;
        return showQgenieInitPage;
    }

    public ShareLinkListFragmentWithCom getShareLinkListFragment() {
        return mShareLinkListFragment;
    }

    /**
     * Pushes onto the mirror, creating it when null.
     */
    private void addBackupCenterFragment(BaseFileListFragment fragment){
        try {
            if (mCenterFragmentList == null) {
                mCenterFragmentList = new ArrayList<BaseFileListFragment>();
            }
            mCenterFragmentList.add(fragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the mirror to one entry for a container replace.
     */
    private void replaceBackupCenterFragment(BaseFileListFragment fragment){
        try {
            if (mCenterFragmentList == null) {
                mCenterFragmentList = new ArrayList<BaseFileListFragment>();
            }
            mCenterFragmentList.clear();
            mCenterFragmentList.add(fragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the bottom entry, removes the rest, then adds the new one. Example: [A, B, C] plus D
     * gives [A, D].
     */
    private void removeAllandAddBackupCenterFragment(BaseFileListFragment fragment){
        try {
            if (mCenterFragmentList == null) {
                mCenterFragmentList = new ArrayList<BaseFileListFragment>();
            }else{
                for(int i=mCenterFragmentList.size()-1;i>0;i--) {
                    mCenterFragmentList.remove(i);
                }
            }
            mCenterFragmentList.add(fragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes up to jumpTo entries from the top but always keeps the bottom one. Example: size 4
     * with jumpTo 2 gives stop 1 and removes indexes 3 and 2. Size 3 with jumpTo 5 is capped to 2
     * and leaves [A]. An empty list removes nothing.
     */
    private void jumpBackupCenterFragment(int jumpTo){
        if (mCenterFragmentList == null) {
            mCenterFragmentList = new ArrayList<BaseFileListFragment>();
            return;
        }
        int fs=mCenterFragmentList.size();
        if (jumpTo>=fs) {
            jumpTo=fs-1;
        }
        int stop=fs-jumpTo-1;
        int i=fs-1;
        try {
            while (stop<i) {
                mCenterFragmentList.remove(i);
                i--;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
