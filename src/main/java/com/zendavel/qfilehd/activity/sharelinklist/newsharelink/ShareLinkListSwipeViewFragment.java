/*
 * Shows the share links of one server as a swipe-action list, and lets the user open, email, copy,
 * delete or bulk-delete them. Network work (acquiring a session, fetching, deleting) runs on new
 * background threads. These store their result through setList, then post an empty message to a
 * handler that rebuilds the rows with updateUIByShareLinkItemList and dismisses the shared busy
 * dialog. setList also derives the WAN host list, the LAN address list and four port fields, which
 * getAllShareLinkList later combines into the candidate share URLs used by the email, copy and
 * open actions. Sort type and direction live in shared preferences and are reread on every reload,
 * row actions arrive through actionExecuted, and multi-select runs inside a support action mode.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListAllData;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListData;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview.ShareLinkListSwipeDetailFragment;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.LinkController;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.fragment.QBU_BaseBGTask_SwipeDetailFragment;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as both the transfer-action listener and the image-loading listener of its base fragment;
 * init(ViewGroup) registers it for both, so row actions and thumbnail requests come back into this
 * class.
 */
public class ShareLinkListSwipeViewFragment extends ShareLinkListSwipeDetailFragment implements QBU_TransferActionNotifyListenerV2, QBU_BaseBGTask_SwipeDetailFragment.OnImageLoadingListener {
    /**
     * Static, so the loader fetched in onAttach is shared by every instance; onImageLoadingRequest
     * fetches its own local loader instead of reading this field.
     */
    static ImageLoader mImageLoader;
    /**
     * Static counter used as the child id of each row added in updateUIByShareLinkItemList; this
     * class only increments it, so ids keep growing across reloads and across instances.
     */
    protected static int itemReferenceCount = 0;
    /**
     * Every row is added under this one group id, and the single group header uses it too.
     */
    protected int GroupCompleteTaskGroupId = 10000000;
    /**
     * Server whose links are listed; it is taken from the hosting activity in init and passed to
     * the session manager on each reload, and setList writes the parsed ports into it.
     */
    protected QCL_Server SelServer = null;

    private Intent mIntent = null;
    private Activity mActivity = null;
    private View mRootView = null;
    private boolean mInit = false;

    private QBW_CommandResultController mCommandResultController = null;
    private QCL_Session session;
    /**
     * Total reported by the last list fetched in setList; onPrepareOptionsMenu shows the edit item
     * only while it is above zero.
     */
    private int mLinkCount = 0;
    private ShareLinkListAllData mShareLinkAllData = null;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    /**
     * WAN host names for share URLs, rebuilt in setList from entries 1 to 3 of the domain list
     * plus possibly the server host name; getAllShareLinkList builds WAN URLs for each entry.
     */
    ArrayList<String> mDomains = new ArrayList<>();
    /**
     * LAN addresses for share URLs, parsed from entry 0 of the domain list, or replaced by the
     * activity's local IP list when that list is non-empty.
     */
    ArrayList<String> mLocalIpList = new ArrayList<>();
    /**
     * Outputs of getAllShareLinkList, cleared at its start and read right after it by the email,
     * copy and open paths.
     */
    private ArrayList<String> mCreatedWanLinkUrl = new ArrayList<>();
    private ArrayList<String> mCreatedLanLinkUrl = new ArrayList<>();
    /**
     * Defaults used until setList parses entries 4 to 7 of the domain list; the handler and
     * getAllShareLinkList push these values onto the server before URLs are built.
     */
    private int port = 8080;
    private int sslPort = 443;
    private int extPort = 8080;
    private int extSslPort = 443;
    private boolean mFirstClickInActionMode = false;
    private boolean mMultiSelectFromMenu = false;
    private int linkType = 0;
    private boolean bSelectAll = false;
    private MimeTypes mMimeTypes_shareLinnk;
    private Dialog dialog;
    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the constructing thread; every background worker posts here in finally to return
     * to that thread after a fetch, whether it succeeded or failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reload counts as successful only when a session with a non-empty sid exists; then
            // the parsed ports are copied onto the session's server and the rows are rebuilt from
            // mShareLinkAllData.
            if (session != null && session.getSid().length() > 0) {
                if (session != null && session.getServer() != null) {
                    session.getServer().setInternalHttpPort(port);
                    session.getServer().setInternalHttpsPort(sslPort);
                    session.getServer().setExternalHttpPort(extPort);
                    session.getServer().setExternalHttpsPort(extSslPort);
                }
                updateUIByShareLinkItemList(mShareLinkAllData);

            }
            // The busy dialog opened by showBusyDialog is dismissed on every message, so a failed
            // load does not leave it on screen.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (session == null || session.getSid().isEmpty()) {
                Toast.makeText(mActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
            // Reruns onPrepareOptionsMenu so the edit item follows the new mLinkCount.
            mActivity.invalidateOptionsMenu();
        }
    };

    /**
     * Toggles every row: if at least one row is unchecked, all become checked; only when all are
     * already checked are they all cleared.
     */
    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mShareLinkAllData == null || mShareLinkAllData.getLinkList() == null || mShareLinkAllData.getLinkList().size() == 0) {
                return;
            }
            // Example: with three rows of which one is unchecked, bSelectAll becomes true, all
            // three are checked and the action mode title shows 3; a second click finds none
            // unchecked, clears them, and the count 0 clears the title.
            bSelectAll = false;
            for (ShareLinkListData data : mShareLinkAllData.getLinkList()) {
                if (!data.isCheck()) {
                    bSelectAll = true;
                    break;
                }
            }
            setSelectAll(bSelectAll);
            for (ShareLinkListData data : mShareLinkAllData.getLinkList()) {
                data.setCheck(bSelectAll);
            }
            notifyDataSetChanged();
            selectCountChanged(bSelectAll ? mShareLinkAllData.getLinkList().size() : 0);
        }
    };

    private View.OnClickListener multiEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bulk delete needs the network, so it stops with a toast before any dialog is shown.
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }
            if (mShareLinkAllData == null || mShareLinkAllData.getLinkList() == null || mShareLinkAllData.getLinkList().size() == 0) {
                return;
            }

            // With nothing checked, only an error dialog is shown and nothing is deleted.
            boolean hasSelect = false;
            for (ShareLinkListData data : mShareLinkAllData.getLinkList()) {
                if (data.isCheck()) {
                    hasSelect = true;
                    break;
                }
            }
            if (!hasSelect) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.str_wrong);
                builder.setMessage(R.string.str_Please_choose_at_least_one_file);
                builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.delete);
                builder.setMessage(R.string.areYouSure);
                builder.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mShareLinkAllData.getLinkList() != null) {
                            // The download links and ssids of the checked rows are both gathered
                            // on the UI thread before the worker starts, so the worker never reads
                            // the row check flags.
                            final ArrayList<String> deleteLinkList = new ArrayList<>();
                            final ArrayList<String> deleteSsidList = new ArrayList<>();

                            showBusyDialog();

                            for (ShareLinkListData data : mShareLinkAllData.getLinkList()) {
                                try {
                                    if (data.isCheck()) {
                                        deleteLinkList.add(data.getDownload_link());
                                        deleteSsidList.add(data.getSsid());
                                    }
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                            }
                            (new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // The delete call depends on the firmware check against
                                        // "4.2.0" or on the model passing isESNAS: those servers
                                        // delete by ssid, others by download link.
                                        // HandleItemDelete uses the same rule.
                                        if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())
                                                || (session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName()))) {
                                            for (String s : deleteSsidList) {
                                                LinkController.deleteLinkNewVersion(session, s);
                                            }
                                        } else {
                                            for (String s : deleteLinkList) {
                                                LinkController.deleteLink(session, s);
                                            }
                                        }

                                        // The reload after deleting reads the same two preference
                                        // keys that sortingTypeChanged writes, so the refreshed
                                        // list keeps the user's sorting.
                                        int sort_Type, sort_direction;
                                        sort_Type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_type", 0);

                                        sort_direction = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_direction", 0);

                                        setList(LinkController.getShareLinkList(getActivity(), session, linkType, sort_Type, sort_direction));
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    } finally {
                                        // Posted in finally so the handler always rebuilds the UI
                                        // and closes the busy dialog, even if a delete threw.
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            })).start();
                        }

                        // The action mode ends right after the worker starts, so
                        // onDestroyActionMode clears all checks while the deletion is still
                        // running on the worker.
                        if (mActionMode != null)
                            mActionMode.finish();

                    }
                });
                builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }
    };
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // The contextual bar comes from its own menu resource; its select-all and delete items
            // are routed in onActionItemClicked.
            inflater.inflate(com.zendavel.qfile.R.menu.cab_share_link_list_actions, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            try {
                int[] menuIdSet = new int[]
                        {
                                com.zendavel.qfile.R.id.action_select_all,
                                com.zendavel.qfile.R.id.action_delete,

                        };

                for (int i = 0; i < menuIdSet.length; i++) {
                    MenuItem item = menu.getItem(i);
                }

            } catch (Exception e) {
                DebugLog.log(e);
                //ignore if null menu
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Contextual items reuse the button listeners, passing null as the view since neither
            // listener reads it; returning false for other ids leaves them unhandled here.
            int itemId = item.getItemId();
            if (itemId == com.zendavel.qfile.R.id.action_select_all) {
                multi_allEvent.onClick(null);
            } else if (itemId == com.zendavel.qfile.R.id.action_delete) {
                multiEvent.onClick(null);
            } else
                return false;

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ignores callbacks for a mode that is no longer current; for the current one,
            // enableSelectAll(false) unchecks every row and leaves base selection mode before the
            // reference is dropped.
            if (mActionMode != mode)
                return;
            enableSelectAll(false);
            mActionMode = null;
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param0 share link type
     * @return A new instance of fragment ShareLinkListSwipeViewFragment.
     */
    public static ShareLinkListSwipeViewFragment newInstance(int param0) {
        // The link type is stored as a fragment argument, which Android keeps across fragment
        // recreation; onAttach reads it back.
        ShareLinkListSwipeViewFragment fragment = new ShareLinkListSwipeViewFragment();
        Bundle args = new Bundle();
        args.putInt("share_link_type", param0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // A missing argument leaves linkType at 0.
            linkType = getArguments().getInt("share_link_type", 0);
        }
        mImageLoader = CommonResource.getImageLoaderInstance(context);
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(com.zendavel.qfile.R.string.manage_shared_link);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the items whose ids onOptionsItemSelected and onPrepareOptionsMenu look up.
        inflater.inflate(com.zendavel.qfile.R.menu.activity_share_link_list_actions, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {


        return false;
    }

    @Override
    protected int getListType() {
        return 0;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mActivity == null)
            return;
        int[] menuIds = new int[]
                {
                        com.zendavel.qfile.R.id.action_edit,
                };
        // Edit is offered only when the last fetch reported at least one link.
        boolean state = mLinkCount > 0;
        // upload links cannot be edited
        if (linkType == 1) {
            state = false;
        }
        for (int i = 0; i < menuIds.length; i++) {
            MenuItem item = menu.findItem(menuIds[i]);
            if (item != null) {
                item.setVisible(state);
            }
        }

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.zendavel.qfile.R.id.action_edit) {
            // A second edit tap is ignored while a mode is active; setActionMode(true) switches
            // the base list into selection before the support action mode is started with
            // mActionModeCallback.
            if (mActionMode == null) {
                mMultiSelectFromMenu = true;
                setActionMode(true);
                mActionMode = ((ShareLinkListManageActivity) mActivity).startSupportActionMode(mActionModeCallback);
            }
        } else if (id == com.zendavel.qfile.R.id.action_sorting) {
            showSortingOptionMenu(true);
        } else if (id == com.zendavel.qfile.R.id.action_refresh) {
            // Refresh reloads from the server with the stored sort settings.
            ShowList();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean processBackPressed() {

        return false;
    }

    public boolean keyDownEvent(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The private init does the setup; ShowList runs from it only while no list has been
        // loaded, so returning to the fragment keeps the current rows.
        if (!mInit) {
            init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An open contextual bar is finished together with the fragment.
        if (mActionMode != null)
            mActionMode.finish();
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected int getTotalDataItemCount() {
        // Counts link entries, giving 0 when no list has been loaded yet.
        return mShareLinkAllData != null && mShareLinkAllData.getLinkList() != null ?
                mShareLinkAllData.getLinkList().size() : 0;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Stops when the base setup fails; only then is mActivity set and this object registered.
        // Later methods cast mActivity to ShareLinkListManageActivity, so the fragment must be
        // hosted by that activity.
        if (!super.init(rootView))
            return false;

        mActivity = this.getActivity();
        setTransferActionNotifyListener(this);
        setImageLoadingListener(this);
        return true;
    }

    private void init() {
        try {
            setBottomTextStatus(false);
            // The MIME table is loaded before any list arrives, because setList looks up each file
            // name in it.
            getMimeTypes();
            mCommandResultController = new QBW_CommandResultController();
            SelServer = ((ShareLinkListManageActivity) mActivity).getServer();

            // API 11 and later use the content clipboard service, older versions the text one;
            // only one of the two static fields is set here, and setClipBoardText uses whichever
            // is present.
            if (Build.VERSION.SDK_INT >= 11)
                myClipBoardV11 = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            else
                myClipBoard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

            if (mShareLinkAllData == null) {
                ShowList();
            }


        } catch (NullPointerException npe) {
            DebugLog.log(npe);
        }
    }

    protected void showSortingOptionMenu(final boolean manualSort) {
        final int compareType, compareDirection;
        // The current sort values are captured before the dialog opens so sortingTypeChanged can
        // tell whether the user changed anything.
        compareType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_type", 0);

        compareDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_direction", 0);

        QBU_DialogManagerV2.showSortingDialog(mActivity,
                com.zendavel.qfile.R.array.sorting_type_sharelink_lists,
                compareType,
                compareDirection,
                new QBU_SortingDialogOnClickListener() {
                    @Override
                    public void onDirectionButtonClick(String tag, int sortingType, int direction) {
                        sortingTypeChanged(compareType, compareDirection, sortingType, direction, manualSort);
                    }
                });
    }

    protected void sortingTypeChanged(int compareType, int compareDirection, int sortingType, int direction, boolean manualSort) {
        // An unchanged choice does nothing, so picking the current sort again does not start a
        // network reload.
        if (compareType == sortingType && compareDirection == direction)
            return;
        if (mActivity == null)
            return;


        // commit writes synchronously, and the ShowList worker started right after reads the new
        // values.
        SharedPreferences.Editor edit = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit();
        edit.putInt("sharelink_list_sorting_type", sortingType);
        edit.putInt("sharelink_list_sorting_direction", direction);
        edit.commit();

        //update list
        ShowList();
    }

    public void ShowList() {
        // Shows the busy dialog on the calling thread, then does all network work on a new thread;
        // the handler message sent in finally closes the dialog.
        showBusyDialog();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    // The controller is created once and reset before each later request.
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    // The session is kept in a field because the handler, the row actions and
                    // getAllShareLinkList read it later. When no session with a sid is obtained,
                    // the list stays as it was and the handler shows the login failure toast.
                    session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
                    if (session != null && session.getSid().length() > 0) {
                        int sort_Type, sort_direction;

                        sort_Type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_type", 0);

                        sort_direction = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_direction", 0);

                        setList(LinkController.getShareLinkList(getActivity(), session, linkType, sort_Type, sort_direction));
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        })).start();
    }

    /**
     * Deletes one link by its download URL, then refetches the list with the stored sort;
     * HandleItemDelete uses it for servers that fail the ssid-delete check.
     */
    public void ChangeList(final String link) {
        showBusyDialog();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
                    if (session != null && session.getSid().length() > 0) {
                        LinkController.deleteLink(session, link);


                        int sort_Type, sort_direction;
                        sort_Type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_type", 0);

                        sort_direction = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_direction", 0);

                        setList(LinkController.getShareLinkList(getActivity(), session, linkType, sort_Type, sort_direction));
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        })).start();
    }

    /**
     * Same flow as ChangeList, but deletes by ssid through deleteLinkNewVersion.
     */
    public void DeleteLinkItem(final String ssid) {
        showBusyDialog();

        (new Thread(new Runnable() {
            public void run() {
                try {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
                    if (session != null && session.getSid().length() > 0) {
                        LinkController.deleteLinkNewVersion(session, ssid);
                        int sort_Type, sort_direction;
                        sort_Type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_type", 0);

                        sort_direction = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("sharelink_list_sorting_direction", 0);

                        setList(LinkController.getShareLinkList(getActivity(), session, linkType, sort_Type, sort_direction));
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        })).start();
    }

    public void showBusyDialog() {
        try {
            // The dialog is created once and reused for every later busy period; creation errors
            // are only logged, so the work goes on without a dialog.
            if (dialog == null) {
                dialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
            }
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Runs on the worker thread. A null result is replaced by a new empty ShareLinkListAllData, so
     * the rest of the method and the handler always have a list object.
     */
    public void setList(ShareLinkListAllData shareLinkAllData) {
        try {

            if (shareLinkAllData == null)
                mShareLinkAllData = new ShareLinkListAllData();
            else
                mShareLinkAllData = shareLinkAllData;

            // Picks each row's icon in priority order: multiple-item links, then folders, then a
            // type from the extension and MIME type. Only the last case can get a thumbnail URL.
            for (ShareLinkListData data : mShareLinkAllData.getLinkList()) {
                String filename = data.getFilename();

                final String mime = mMimeTypes_shareLinnk.getMimeType(filename);
                final int isFolder = data.getIsfolder();
                final int multiple = data.getMultiple();

                int imageId = -1;
                if (multiple == 1) {
                    imageId = R.drawable.qbu_ic_filetype_multiple;
                    data.setListimage(imageId);
                    continue;
                }

                if (isFolder == 1) {
                    imageId = R.drawable.qbu_ic_filetype_folder;
                    data.setListimage(imageId);
                    continue;
                } else {

                    String extension = "";

                    // The leading character of the extension is dropped, so a value such as ".mp4"
                    // becomes "mp4"; a file without an extension passes an empty string to
                    // iconfilter.
                    if (FileUtils.getExtension(filename) != null && FileUtils.getExtension(filename).length() > 0) {
                        extension = FileUtils.getExtension(filename).substring(1);
                    }
                    imageId = MultiIconUtil.iconfilter(extension, mime);
                    data.setListimage(imageId);
                    // Only audio, image and video icons get a thumbnail URL, which
                    // onImageLoadingRequest later loads in place of the icon.
                    if (imageId == R.drawable.qbu_ic_filetype_audio || imageId == R.drawable.qbu_ic_filetype_image || imageId == R.drawable.qbu_ic_filetype_video) {
                        data.setThumblink(CommonResource.generateShareLinkThumbUrl(data.getDownload_link(), filename));
                    }
                }
            }

            mLinkCount = mShareLinkAllData.getTotal();
            mActivity.invalidateOptionsMenu();

            if (session != null && session.getSid().length() > 0) {
                // The domain list is fetched once and cached on the hosting activity, so later
                // reloads reuse it without another request.
                String[] domainList = ((ShareLinkListManageActivity) mActivity).domainList;
                if (domainList == null) {
                    domainList = ListController.getDomainList(session);
                    ((ShareLinkListManageActivity) mActivity).domainList = domainList;

                }
                if (domainList != null && domainList.length > 0) {
                    // Entry 0 holds comma-separated LAN addresses; empty pieces are skipped, so
                    // "a,,b" yields two entries.
                    String[] tempArrayList1 = domainList[0].split(",");

                    mLocalIpList.clear();
                    for (int i = 0; i < tempArrayList1.length; i++) {
                        if (tempArrayList1[i] != null && !tempArrayList1[i].isEmpty())
                            mLocalIpList.add(tempArrayList1[i]);
                    }
                    mDomains.clear();
                    // Entries 1 to 3 are domain fields; each may itself be a comma list whose
                    // trimmed pieces are added one by one. A shorter array throws here, and the
                    // outer catch skips the rest of setList.
                    for (int i = 1; i < 4; i++) {
                        String domain = domainList[i];
                        if (domain != null && !domain.isEmpty()) {
                            if (domain.contains(",")) {
                                String[] tempArrayList = domain.split(",");
                                for (int j = 0; j < tempArrayList.length; j++) {
                                    if (tempArrayList[j] != null && !tempArrayList[j].isEmpty()) {
                                        mDomains.add(tempArrayList[j].trim());
                                    }
                                }
                            } else {
                                mDomains.add(domain);
                            }
                        }
                    }

                    // Entries 4 to 7 feed the internal HTTP, internal HTTPS, external HTTP and
                    // external HTTPS ports, in that order. A non-numeric or missing entry stops
                    // the remaining parses: ports already set keep their new values and the rest
                    // keep earlier ones.
                    try {
                        String temp = domainList[4];
                        if (temp != null && !temp.isEmpty()) {
                            port = Integer.parseInt(temp);
                            if (SelServer != null)
                                SelServer.setInternalHttpPort(port);
                        }
                        temp = domainList[5];
                        if (temp != null && !temp.isEmpty()) {
                            sslPort = Integer.parseInt(temp);
                            if (SelServer != null)
                                SelServer.setInternalHttpsPort(sslPort);
                        }
                        temp = domainList[6];
                        if (temp != null && !temp.isEmpty()) {
                            extPort = Integer.parseInt(temp);
                            if (SelServer != null)
                                SelServer.setExternalHttpPort(extPort);
                        }
                        temp = domainList[7];
                        if (temp != null && !temp.isEmpty()) {
                            extSslPort = Integer.parseInt(temp);
                            if (SelServer != null)
                                SelServer.setExternalHttpsPort(extSslPort);
                        }

                    } catch (Exception e) {
                        DebugLog.log(e);
                    }

                }

                // The local IP list is also cached on the activity; when it is non-empty it
                // replaces the addresses parsed from entry 0.
                ArrayList<String> iplist = ((ShareLinkListManageActivity) mActivity).localIpList;
                if (iplist == null) {
                    iplist = ListController.getLocalIpList(session);
                    ((ShareLinkListManageActivity) mActivity).localIpList = iplist;
                }
                if (iplist != null && iplist.size() > 0)
                    mLocalIpList = iplist;
                if (session != null && session.getServer() != null) {
                    // When isTVRemoteByAuto is false, the server's own full host name is
                    // considered so that at least one host exists for URL building.
                    if (!session.getServer().isTVRemoteByAuto()) {
                        String hostURL = QCL_QNAPCommonResource.getFullHostName(session.getServer());
                        // With both lists empty the host name goes to mDomains, and the contains
                        // check then stops a second add; otherwise an IPv6 host name joins the LAN
                        // list and any other joins the domain list.
                        if (mDomains.size() == 0 && mLocalIpList.size() == 0)
                            mDomains.add(hostURL);
                        if (!mDomains.contains(hostURL) && !mLocalIpList.contains(hostURL)) {
                            if (QCL_QNAPCommonResource.isIPV6(hostURL))
                                mLocalIpList.add(hostURL);
                            else
                                mDomains.add(hostURL);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows from scratch: clearAllData first, then one group with a blank title. A
     * null or empty list leaves only the cleared view before notifyDataSetChanged.
     */
    protected void updateUIByShareLinkItemList(ShareLinkListAllData shareLinkAllData) {
        try {
            clearAllData();
            if (shareLinkAllData == null || shareLinkAllData.getLinkList().size() <= 0) {
            } else {
                addGroupParent(" ", GroupCompleteTaskGroupId);

                for (ShareLinkListData data : shareLinkAllData.getLinkList()) {
                    String filename = data.getFilename();
                    String dl_filename = data.getDownload_link();
                    String tempname;

                    if (filename != null && filename.contains("/home/.Qsync")) {
                        tempname = filename.replace("/home/.Qsync", "/Qsync");
                    }


                    if (filename.endsWith(File.separator)) {

                        tempname = filename.substring(0, filename.length() - 1);
                    }

                    String dl_creator = data.getCreator();
                    String dl_expire_time = data.getExpireTime();
                    // An expire time of "0" is shown as the forever text instead of a date.
                    if ((data.getExpireTime().toString()).equals("0"))
                        dl_expire_time = mActivity.getString(R.string.forever);
                    String dl_name = data.getLink_name();
                    String dl_filesize = data.getFilesize();

                    // Folders and multi-item links show no size.
                    if (data.getIsfolder() == 1 || data.getMultiple() == 1)
                        dl_filesize = "";

                    // Each row carries the ShareLinkListData object itself, which comes back as
                    // data in actionExecuted and onImageLoadingRequest.
                    addGroupChild(GroupCompleteTaskGroupId, itemReferenceCount, dl_name, dl_filename, dl_expire_time, dl_creator, dl_filesize, "", data);
                    itemReferenceCount++;
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMimeTypes() {
        final MimeTypeParser mtp = new MimeTypeParser();
        // Parses the app's MIME type XML into the table setList uses; parse and read errors are
        // logged and rethrown unchecked, and the parser is closed in every case.
        final XmlResourceParser in = getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
        try {
            mMimeTypes_shareLinnk = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }

    @Override
    public void actionExecuted(int actionType, Object data) {
        try {
            // Row actions carry the row's ShareLinkListData, and anything else is ignored. Type 3
            // opens, 0 emails, 1 copies, 2 deletes, 5 starts selection mode and 6 toggles one
            // row's check.
            if (!(data instanceof ShareLinkListData))
                return;
            if (actionType == 3) {
                HandleItemOpen(data);
            } else if (actionType == 0) {
                HandleItemEmail(data);
            } else if (actionType == 1) {
                HandleItemCopy(data);
            } else if (actionType == 2) {
                HandleItemDelete(data);
            } else if (actionType == 5) {
                if (mActionMode == null) {
                    setActionMode(true);
                    mActionMode = ((ShareLinkListManageActivity) mActivity).startSupportActionMode(mActionModeCallback);
                }
            } else if (actionType == 6) {
                if (mShareLinkAllData == null || mShareLinkAllData.getLinkList() == null || mShareLinkAllData.getLinkList().size() <= 0)
                    return;
                ArrayList<ShareLinkListData> list = mShareLinkAllData.getLinkList();
                // indexOf matches by equals; an item not in the list gives -1, get then throws and
                // the catch prints it. After a toggle the action mode title is recounted.
                int index = list.indexOf(data);
                ShareLinkListData sub = list.get(index);
                list.get(index).setCheck(sub.isCheck() ? false : true);
                notifyDataSetChanged();
                updateSelectCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionDelayExecuted(int actionType, Object data) {

    }

    private void updateSelectCount() {
        // Counts checked rows from scratch each time, skipping null entries; an empty or missing
        // list leaves the title unchanged.
        if (mShareLinkAllData == null || mShareLinkAllData.getLinkList() == null || mShareLinkAllData.getLinkList().size() <= 0)
            return;
        int select = 0;
        for (ShareLinkListData item : mShareLinkAllData.getLinkList()) {
            if (item != null && item.isCheck())
                select += 1;
        }

        selectCountChanged(select);
    }

    private void selectCountChanged(int select) {
        // Outside selection mode the count is not stored. A count of 0 sets a null title so the
        // bar shows no number, and invalidate reruns onPrepareActionMode.
        if (mActionMode == null)
            return;
        mSelectCount = select;
        String title = mSelectCount <= 0 ? null : String.valueOf(mSelectCount);
        mActionMode.setTitle(title);
        mActionMode.invalidate();
    }

    private void enableSelectAll(boolean enable) {
        // Called with false when the action mode is destroyed: it clears every check and turns off
        // base selection mode; true would check every row.
        bSelectAll = enable;
        setSelectAll(bSelectAll);
        if (mShareLinkAllData != null && mShareLinkAllData.getLinkList() != null) {

            for (ShareLinkListData data : mShareLinkAllData.getLinkList()) {
                data.setCheck(bSelectAll);
            }
        }

        setActionMode(enable);
    }

    private void HandleItemDelete(Object data) {
        // The delete is refused with a toast only when the user is not admin and the firmware
        // check against "4.1.0" also fails; otherwise a confirmation dialog is shown.
        if (!session.isAdmin() && !QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
            Toast.makeText(getActivity(), R.string.only_admin, Toast.LENGTH_SHORT).show();
        } else {
            if (data == null)
                return;
            if (!(data instanceof ShareLinkListData))
                return;
            final ShareLinkListData shareLink = (ShareLinkListData) data;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.areYouSure);
            builder.setPositiveButton(R.string.confirm, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String link = shareLink.getDownload_link();
                    final String ssid = shareLink.getSsid();

                    if (getActivity() != null) {
                        // Nothing is deleted when the fragment is no longer attached by the time
                        // the button is pressed.
                        if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())
                                || (session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName()))) {
                            DeleteLinkItem(ssid);
                        } else {
                            ChangeList(link);
                        }
                    }

                }
            });
            builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    private void HandleItemEmail(Object data) {
        if (data == null)
            return;
        if (!(data instanceof ShareLinkListData))
            return;
        ShareLinkListData shareLink = (ShareLinkListData) data;
        String shareFileName, emailFileSize, shareLinkString, shareExpireTime, strForever, sharePasswd;
        String emailContent, emailPathName, emailFileName;
        shareFileName = shareLink.getFilename();
        String tempname = "";
        if (shareFileName != null && shareFileName.contains("/home/.Qsync")) {
            tempname = shareFileName.replace("/home/.Qsync", "/Qsync");
            shareFileName = tempname;
        }

        emailFileSize = shareLink.getFilesize();

        shareLinkString = shareLink.getDownload_link();
        shareExpireTime = shareLink.getExpireTime();
        sharePasswd = shareLink.getAccess_code();
        emailContent = getActivity().getResources().getString(R.string.share_Content);
        // For links with all_available == 1 the body is the share_Content text followed by every
        // candidate URL from getEmailAllLink; otherwise the body is set to the download link
        // alone.
        if (shareLink.getAll_available() == 1) {
            emailContent += getEmailAllLink(shareLink);
        } else {
            emailContent = shareLinkString + "\n\n";
        }
        // A non-empty access code adds a password line; an expire time of "0" is written as the
        // forever text.
        if (sharePasswd.length() > 0) {
            emailContent += getActivity().getResources().getString(R.string.password) + ": " + sharePasswd + "\n\n";
        }
        if ((shareLink.getExpireTime().toString()).equals("0")) {
            strForever = getActivity().getString(R.string.forever);
            emailContent += getActivity().getResources().getString(R.string.str_expire_time) + ": " + strForever + "\n\n";
        } else
            emailContent += getActivity().getResources().getString(R.string.str_expire_time) + ": " + shareExpireTime + "\n\n";

        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            emailPathName = shareFileName;
            // The subject uses the text after the last slash, so "/share/docs/a.txt" gives
            // "a.txt"; a path with no slash is used whole because lastIndexOf returns -1.
            emailFileName = emailPathName.substring(emailPathName.lastIndexOf("/") + 1, emailPathName.length());
            DebugLog.log("emailFileName: " + emailFileName);
            email.putExtra(Intent.EXTRA_TEXT, emailContent);
            email.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.share_Title) + " - " + emailFileName);
            // The message/rfc822 type with createChooser lets the user pick a mail app; a missing
            // handler is only logged.
            email.setType("message/rfc822");
            getActivity().startActivity(Intent.createChooser(email, getActivity().getResources().getString(R.string.by_email)));
        } catch (ActivityNotFoundException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public String getEmailAllLink(ShareLinkListData data) {
        // Calls getAllShareLinkList first so the two URL fields hold this link's candidates. Each
        // WAN URL is followed by a dashed separator, and the LAN URLs get a heading line first;
        // with neither list filled the result is an empty string.
        final StringBuilder sb = new StringBuilder();
        getAllShareLinkList(data);
        if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0) {
            for (int i = 0; i < mCreatedWanLinkUrl.size(); i++) {
                sb.append(mCreatedWanLinkUrl.get(i)).append("\n");
                sb.append("--------").append("\n\n");
            }
            if (mCreatedLanLinkUrl.size() > 0) {
                sb.append(getResources().getString(R.string.str_if_your_device_is_connected_to_the_same_lan_as_the_nas)).append("\n\n");
                for (int i = 0; i < mCreatedLanLinkUrl.size(); i++) {
                    sb.append(mCreatedLanLinkUrl.get(i)).append("\n");
                    sb.append("--------").append("\n\n");
                }
            }
        }

        return sb.toString();
    }

    private void HandleItemCopy(Object data) {
        if (data == null)
            return;
        if (!(data instanceof ShareLinkListData))
            return;
        ShareLinkListData shareLink = (ShareLinkListData) data;
        String shareLinkString;
        shareLinkString = shareLink.getDownload_link();

        // Links with all_available == 1 open a page to choose among candidate URLs; others copy
        // the download link directly and confirm with a toast.
        if (shareLink.getAll_available() == 1) {
            gotoCopyLinkPage(shareLink);
        } else {
            setClipBoardText(shareLinkString);
            Toast.makeText(getActivity(), R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    //MyClipboard
    private static ClipboardManager myClipBoard;
    /**
     * Static clipboard handles set in init; only one is non-null, chosen by API level.
     */
    private static android.content.ClipboardManager myClipBoardV11;

    public static void setClipBoardText(String text) {
        // The pre-11 text clipboard is used when set; with neither set, the text is dropped
        // without notice.
        if (myClipBoard != null) {
            myClipBoard.setText(text);
        } else if (myClipBoardV11 != null) {
            ClipData clip = ClipData.newPlainText("link", text);
            myClipBoardV11.setPrimaryClip(clip);
        }
    }

    /**
     * The copy and open pages differ only in title and the boolean passed to createIntent: true
     * here, false in gotoOpenLinkPage. Nothing starts when no candidate URL was built.
     */
    public void gotoCopyLinkPage(ShareLinkListData data) {
        getAllShareLinkList(data);
        if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0) {
            startActivity(SelectCopyLinkActivity.createIntent(mActivity, mCreatedWanLinkUrl, mCreatedLanLinkUrl, getString(R.string.str_copy_link), true, session.getServer(), linkType));
        }
    }

    private void HandleItemOpen(Object data) {
        if (data == null)
            return;
        try {
            if (!(data instanceof ShareLinkListData))
                return;
            ShareLinkListData shareLink = (ShareLinkListData) data;

            // Without the all-available flag, the link opens in an external viewer when the
            // firmware check against "4.3.0" fails, the link is a smartshare one, or the model
            // passes isESNAS; otherwise it opens in ShareLinkFileListActivity.
            if (shareLink.getAll_available() == 1) {
                gotoOpenLinkPage(shareLink);
            } else {
                if ((session != null && !QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion()))
                        || shareLink.getDownload_link().contains("/smartshare/")
                        || (session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName()))) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    final String originalURL = shareLink.getDownload_link();
                    intent.setData(QCL_Uri.parse(originalURL, getActivity(), intent));
                    startActivity(intent);
                } else {
                    final QCL_Server server = session.getServer();
                    startActivity(ShareLinkFileListActivity.createIntent(mActivity, server, linkType, shareLink.getDownload_link(), false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoOpenLinkPage(ShareLinkListData data) {
        getAllShareLinkList(data);
        if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0) {
            startActivity(SelectCopyLinkActivity.createIntent(mActivity, mCreatedWanLinkUrl, mCreatedLanLinkUrl, getString(R.string.open_link), false, session.getServer(), linkType));
        }
    }

    public void getAllShareLinkList(ShareLinkListData data) {
        if (data == null)
            return;
        try {

            mCreatedLanLinkUrl.clear();
            mCreatedWanLinkUrl.clear();
            String ssid = data.getSsid();
            if (ssid == null || ssid.isEmpty())
                return;
            String download_link = data.getDownload_link();
            if (download_link == null || download_link.isEmpty())
                return;
            // Both lists are cleared before the checks above, so an early return leaves them
            // empty.
            String protocol = "http";
            // The field ports parsed in setList are copied onto the server first, because the port
            // choice below reads them back from it.
            QCL_Server server = session.getServer();
            if (server != null) {
                server.setInternalHttpPort(port);
                server.setInternalHttpsPort(sslPort);
                server.setExternalHttpPort(extPort);
                server.setExternalHttpsPort(extSslPort);
            }
            boolean isHttps = false;
            // This local port shadows the field of the same name; from here on, port means the
            // value chosen for this link.
            int port = 8080;
            if (download_link.startsWith("https")) {
                isHttps = true;
                protocol = "https";
            }

            String lastIp = QCL_QNAPCommonResource.getFullHostName(server);
            // Example: for an https link with external HTTPS port -1 the port is 443; for an http
            // link with external HTTP port 8081 it is 8081, and with -1 it stays 8080.
            port = server.getExternalHttpPort() != -1 ? server.getExternalHttpPort() : port;
            port = isHttps ? (server.getExternalHttpsPort() != -1 ? server.getExternalHttpsPort() : 443) : port;
            for (String share_link_default_domain : mDomains) {
                // With auto port off, up to three URLs per host are tried: one with the
                // user-entered external port when the host equals the server's full host name, one
                // with that port when the host matches the last connect address and that address
                // passes the DDNS, cloud or external-but-not-LAN checks, and always one with the
                // computed port. checkConflict keeps duplicates out.
                if (!server.isUseAutoPort()) {

                        int userPort = port;
                        if (server.getUserInputExternalPort() != null && !server.getUserInputExternalPort().isEmpty()) {
                            // A non-numeric user port throws NumberFormatException, which the
                            // method catches, leaving the lists as built so far.
                            userPort = Integer.valueOf(server.getUserInputExternalPort());
                        }

                        String domain = server.getLastConnectAddr();
                        if (share_link_default_domain.equals(lastIp)) {
                            String themail = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, userPort, ssid);
                            if (!CommonResource.checkConflict(mCreatedWanLinkUrl, themail)) {
                                mCreatedWanLinkUrl.add(themail);
                            }
                        } else {
                            if (domain != null && !domain.equals("127.0.0.1")) {
                                if (share_link_default_domain.equalsIgnoreCase(domain) && (QCL_QNAPCommonResource.checkIsDDNS(domain) || QCL_QNAPCommonResource.checkIsMyQNAPcloud(domain) || (QCL_QNAPCommonResource.checkIsLanExternalIP(domain) && !QCL_QNAPCommonResource.checkIsLanIP(domain)))) {
                                    String themail = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, userPort, ssid);
                                    if (!CommonResource.checkConflict(mCreatedWanLinkUrl, themail)) {
                                        mCreatedWanLinkUrl.add(themail);
                                    }
                                }
                            }
                        }
                        String themail = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, port, ssid);
                        if (!CommonResource.checkConflict(mCreatedWanLinkUrl, themail)) {
                            mCreatedWanLinkUrl.add(themail);
                        }

                } else {
                    // With auto port on, one URL per host is added with the computed port and no
                    // duplicate check.
                    mCreatedWanLinkUrl.add(String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, port, ssid));
                }
            }


            String smartLink = data.getSmart_link();
            // A smart link containing "smartshare" is added as a WAN candidate after the domain
            // URLs.
            if (smartLink != null && !smartLink.isEmpty() && smartLink.contains("smartshare")) {
                mCreatedWanLinkUrl.add(smartLink);
            }
            // LAN URLs use the internal port, HTTPS for https links and HTTP otherwise, with -1
            // mapped to 443 or 8080.
            port = isHttps ? server.getInternalHttpsPort() : server.getInternalHttpPort();
            port = port == -1 ? (isHttps ? 443 : 8080) : port;
            for (String share_link_default_domain : mLocalIpList) {
                // Same three-way rule as the WAN loop, but with the user-entered internal port and
                // a last connect address that must pass checkIsLanIP.
                if (!server.isUseAutoPort()) {

                        int userPort = port;
                        if (server.getUserInputInternalPort() != null && !server.getUserInputInternalPort().isEmpty()) {
                            userPort = Integer.valueOf(server.getUserInputInternalPort());
                        }

                        String domain = server.getLastConnectAddr();
                        if (share_link_default_domain.equals(lastIp)) {
                            String themail = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, userPort, ssid);
                            if (!CommonResource.checkConflict(mCreatedLanLinkUrl, themail)) {
                                mCreatedLanLinkUrl.add(themail);
                            }

                        } else {
                            if (domain != null && !domain.equals("127.0.0.1")) {
                                if (share_link_default_domain.equalsIgnoreCase(domain) && QCL_QNAPCommonResource.checkIsLanIP(domain)) {
                                    String themail = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, userPort, ssid);
                                    if (!CommonResource.checkConflict(mCreatedLanLinkUrl, themail)) {
                                        mCreatedLanLinkUrl.add(themail);
                                    }

                                }
                            }
                        }
                        String themail = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, port, ssid);
                        if (!CommonResource.checkConflict(mCreatedLanLinkUrl, themail)) {
                            mCreatedLanLinkUrl.add(themail);
                        }

                } else {
                    mCreatedLanLinkUrl.add(String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, share_link_default_domain, port, ssid));
                }
            }

        } catch (NumberFormatException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public void onImageLoadingRequest(ImageView image, Object data) {
        try {
            if (data instanceof ShareLinkListData) {
                ShareLinkListData shareLinkData = (ShareLinkListData) data;
                if (shareLinkData.getThumblink() != null && !shareLinkData.getThumblink().isEmpty()) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showStubImage(shareLinkData.getListimage())
                            .showImageForEmptyUri(shareLinkData.getListimage())
                            .showImageOnFail(shareLinkData.getListimage())
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader mImageLoader = CommonResource.getImageLoaderInstance(getActivity().getApplicationContext());
                    mImageLoader.displayImage(shareLinkData.getThumblink(), image, options);
                } else {
                    image.setImageResource(shareLinkData.getListimage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
