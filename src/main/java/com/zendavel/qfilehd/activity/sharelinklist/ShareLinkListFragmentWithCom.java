/*
 * Lists the share links of the server taken from the host NasFileListActivity and lets the user
 * open, select and delete them. Loading runs on a worker thread. It acquires a session and passes
 * the fetched rows to setList, which posts the rebuilt rows and fills the domain, IP and port
 * fields. It then sends an empty message whose handler binds the adapter, returns the list to
 * single-pick mode and dismisses the busy dialog. Long press, the edit menu item or the pick
 * button switches to multi-pick mode, which starts a support action mode. getAllShareLinkList
 * turns one row into WAN and LAN URLs from state that setList fills, so a list load must finish
 * before copying, opening or emailing.
 */
package com.zendavel.qfilehd.activity.sharelinklist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkAdapter;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.LinkController;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds its own copy of the link rows in mList, which the adapter shares. Selection state lives in
 * the static ShareLinkAdapter.isSelected_sharelink map, keyed by row position. Every network call
 * runs on a new Thread and reports back through the handler field.
 */
@SuppressLint("InlinedApi")
@SuppressWarnings("deprecation")
public class ShareLinkListFragmentWithCom extends Fragment implements ShareLinkAdapter.OnFileItemClickListener {

    /**
     * The ordinal is passed to ShareLinkAdapter as its mode, so MODE_SINGLE_PICK is 0 and
     * MODE_MULTI_PICK is 1; changing the order changes what the adapter receives.
     */
    private enum PickMode {
        MODE_SINGLE_PICK, MODE_MULTI_PICK
    }

    /**
     * Loaded from R.xml.mimetypes by getMimeTypes before any list is built; setList uses it to
     * pick a row icon from the file name.
     */
    private MimeTypes mMimeTypes_shareLinnk;
    private Button pickModeBtn, closeBtn, btnMultiDel_shareLink;
    private ListView list;
    private boolean bSelectAll = false;
    private QBW_CommandResultController mCommandResultController = null;
    /**
     * Host names for WAN links, rebuilt by setList from the domain list and the current host;
     * handed to the adapter and read by getAllShareLinkList.
     */
    ArrayList<String> mDomains = new ArrayList<>();
    /**
     * Local addresses for LAN links, split from the first entry of the domain list, possibly
     * replaced by ListController.getLocalIpList, and read by getAllShareLinkList.
     */
    ArrayList<String> mLocalIpList = new ArrayList<>();
    /**
     * Rows shown by the adapter; setList creates it once and from then on only clears and refills
     * it on the handler thread, so the adapter keeps the same list object.
     */
    private ArrayList<HashMap<String, Object>> mList;
    private LinearLayout MultiMenu;
    /**
     * Output of getAllShareLinkList, cleared at each call; the copy, open and email paths read
     * them right after it returns.
     */
    private ArrayList<String> mCreatedWanLinkUrl = new ArrayList<>();
    private ArrayList<String> mCreatedLanLinkUrl = new ArrayList<>();
    /**
     * Written by the worker threads in ShowList, ChangeList and DeleteLinkItem, and read by the
     * handler and by getAllShareLinkList on the UI thread.
     */
    private QCL_Session session;
    /**
     * Busy dialog, created once by showBusyDialog and reused; the handler dismisses it after each
     * background job.
     */
    private Dialog dialog;
    /**
     * Server of the host activity; setList also writes the parsed ports onto it.
     */
    protected QCL_Server SelServer = null;
    /**
     * The mode in effect after the last setCurrentPickMode call. Callers that want a given mode
     * set the opposite value first, because setCurrentPickMode toggles.
     */
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    private Intent mIntent = null;
    private Activity mActivity = null;
    private View mRootView = null;
    private boolean mInit = false;
    /**
     * Number of rows in the last fetched list; onPrepareOptionsMenu hides the edit item while it
     * is zero.
     */
    private int mLinkCount = 0;
    private ActionMode mActionMode = null;
    /**
     * Last count given to selectCountChanged; onPrepareActionMode shows the delete item only while
     * it is above zero.
     */
    private int mSelectCount = 0;

    /**
     * Defaults used until setList parses the ports from the domain list: internal HTTP, internal
     * HTTPS, external HTTP and external HTTPS. They are copied onto the session's server before
     * links are built.
     */
    private int port = 8080;
    private int sslPort = 443;
    private int extPort = 8080;
    private int extSslPort = 443;

    /**
     * Both flags are read by cbEvent; mMultiSelectFromMenu is set when multi-pick is entered from
     * the edit menu item.
     */
    private boolean mFirstClickInActionMode = false;
    private boolean mMultiSelectFromMenu = false;
    /**
     * Created by the handler on the first successful load and reused after that; setList notifies
     * it once new rows are in place.
     */
    private ShareLinkAdapter listAdapter = null;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. setList posts its row swap to this same queue before the worker thread
     * sends message 0, so the rows are in place when handleMessage runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Binds or refreshes the adapter only for a valid session; in all other cases it still
            // dismisses the dialog and reports the failed login below.
            if (session != null && session.getSid().length() > 0) {
                listAdapter = (ShareLinkAdapter) list.getAdapter();
                if (session != null && session.getServer() != null) {
                    // Pushes the ports parsed by setList onto the session's server, so links that
                    // the adapter builds use them.
                    session.getServer().setInternalHttpPort(port);
                    session.getServer().setInternalHttpsPort(sslPort);
                    session.getServer().setExternalHttpPort(extPort);
                    session.getServer().setExternalHttpsPort(extSslPort);
                }
                // The first load creates the adapter over the shared mList, domain list and IP
                // list and registers this fragment for row clicks. Later loads reset the adapter's
                // check list and redraw.
                if (listAdapter == null) {
                    listAdapter = new ShareLinkAdapter(mActivity, session, mList,
                            R.layout.sharelink_item,
                            new String[]{"filename", "filesize", "endTime", "listimage"},
                            new int[]{R.id.ShareFile_Name, R.id.ShareFile_Size, R.id.ShareFile_EndTime, R.id.iv_share_link}, currentPickMode.ordinal(), list, mDomains, mLocalIpList);
                    listAdapter.setOnFileItemClickListener(ShareLinkListFragmentWithCom.this);
                    list.setAdapter(listAdapter);
                } else {
                    // Deleted or added rows shift positions, so the old position-keyed checks are
                    // cleared before redrawing.
                    listAdapter.initCheckList();
                    listAdapter.notifyDataSetChanged();
                    showPickModeBtn();
                }

                // Setting MULTI and then toggling leaves the list in single-pick mode after every
                // load. The toggle also finishes any open action mode.
                currentPickMode = PickMode.MODE_MULTI_PICK;
                setCurrentPickMode();
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Covers both a missing session and one without a session id; the null check
            // short-circuits before getSid is called.
            if (session == null || session.getSid().isEmpty()) {
                Toast.makeText(mActivity, com.zendavel.media.R.string.login_failed, Toast.LENGTH_SHORT).show();
            }

            // Makes onPrepareOptionsMenu run again, so the edit item follows the new mLinkCount.
            mActivity.invalidateOptionsMenu();
        }
    };

    /**
     * Keeps only the newly selected row focusable and gives it focus, taking focusability away
     * from the previously focused child. Registered only in single-pick mode.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }
            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Tap handler for single-pick mode. It ignores taps past the end of mList, for example when a
     * reload has shortened the list.
     */
    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (mList == null) {
                return;
            }

            if (position >= mList.size()) {
                return;
            }

            // all_available is unboxed to int. A value of 1 opens the page that lists every built
            // URL; any other value opens the row's stored link directly with ACTION_VIEW.
            int shareLinkType = (int) mList.get(position).get("all_available");
            if (shareLinkType == 1) {
                gotoOpenLinkPage(mList.get(position));
            } else {
                String link = mList.get(position).get("link").toString();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(QCL_Uri.parse(link, getActivity(), intent));
                startActivity(intent);
            }
        }
    };

    /**
     * Shared by the pick button, the close button, the edit menu item, the long-press handler and
     * onDestroyActionMode; each call flips the mode.
     */
    private View.OnClickListener pickModeEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setCurrentPickMode();
        }
    };

    /**
     * Forwards a BACK key to the host activity with a null KeyEvent. If that throws a
     * NullPointerException, the activity is finished instead.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    /**
     * Select-all toggle, also called with a null view from the action mode's select-all item.
     */
    private View.OnClickListener multi_allEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            Map<Integer, Boolean> isSelected_sharelink = ShareLinkAdapter.isSelected_sharelink;

            // bSelectAll becomes true if any row is unchecked. For example, checks {0:true,
            // 1:false, 2:true} give true, so every row is checked and the count is the adapter's
            // row count. If all rows are checked, or the map is empty, every row is cleared and
            // the count is zero.
            bSelectAll = false;
            // Reads keys 0 to size-1, so the map is expected to hold one entry for each row
            // position.
            for (int i = 0; i < isSelected_sharelink.size(); i++) {
                if (!isSelected_sharelink.get(i)) {
                    bSelectAll = true;
                    break;
                }
            }
            for (int i = 0; i < isSelected_sharelink.size(); i++) {
                try {
                    ShareLinkAdapter.isSelected_sharelink.put(i, bSelectAll);
                    list.setItemChecked(i, bSelectAll);
                } catch (Exception err) {
                    DebugLog.log(err);
                }

            }

            adapter.notifyDataSetChanged();
            selectCountChanged(bSelectAll ? adapter.getCount() : 0);
        }

    };

    /**
     * Delete handler for the checked rows, used by the delete button and the action mode's delete
     * item. It checks the network first, requires at least one checked row, then asks for
     * confirmation.
     */
    private View.OnClickListener multiEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Needs network only when QBW_NetworkUtil.needCheckNetwork says so for this server;
            // otherwise the check is skipped.
            if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, com.zendavel.media.R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            final ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            final Map<Integer, Boolean> checkList = ShareLinkAdapter.isSelected_sharelink;

            boolean isHasOneCheckItem = false;
            for (int i = 0; i < checkList.size(); i++) {
                try {
                    if (checkList.get(i)) {
                        isHasOneCheckItem = true;
                        break;
                    }
                } catch (Exception err) {
                    DebugLog.log(err);
                }
            }
            // With nothing checked, shows an error dialog and stops before any confirmation or
            // network call.
            if (!isHasOneCheckItem) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(com.zendavel.media.R.string.str_wrong);
                builder.setMessage(com.zendavel.media.R.string.str_Please_choose_at_least_one_file);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(com.zendavel.media.R.string.delete);
            builder.setMessage(com.zendavel.media.R.string.areYouSure);
            builder.setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The link and ssid of each checked row are copied here on the UI thread. This
                    // must happen before mActionMode.finish() below, because onDestroyActionMode
                    // clears every check.
                    if (list != null && adapter != null && checkList != null) {
                        final ArrayList<String> deleteLinkList = new ArrayList<String>();
                        final ArrayList<String> deleteSsidList = new ArrayList<String>();
                        showBusyDialog();
                        for (int i = 0; i < checkList.size(); i++) {
                            try {
                                if (checkList.get(i)) {
                                    deleteLinkList.add(adapter.getList().get(i).get("link").toString());
                                    deleteSsidList.add(adapter.getList().get(i).get("ssid").toString());
                                }
                            } catch (Exception err) {
                                DebugLog.log(err);
                            }
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // When validNASFWversion accepts the session firmware against
                                    // "4.2.0", or the server's model name passes isESNAS, links
                                    // are deleted by ssid with deleteLinkNewVersion. Otherwise
                                    // they are deleted by link URL with deleteLink. The list is
                                    // then fetched again.
                                    if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion()) || (session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName()))) {
                                        for (String ssid : deleteSsidList) {
                                            LinkController.deleteLinkNewVersion(session, ssid);
                                        }
                                    } else {
                                        for (String link : deleteLinkList) {
                                            LinkController.deleteLink(session, link);
                                        }
                                    }
                                    setList(LinkController.getLinkList(getActivity(), session));
                                } catch (Exception err) {
                                    DebugLog.log(err);
                                } finally {
                                    // The finally block runs even if a delete throws, so the busy
                                    // dialog is always dismissed and the list reloaded through the
                                    // handler.
                                    bSelectAll = false;
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }).start();
                    }
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

        }
    };

    /**
     * Toggle handler for multi-pick mode. It flips the row's entry in the shared check map,
     * mirrors it on the row's checkbox and the ListView check state, then recounts.
     */
    AdapterView.OnItemClickListener cbEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // onCreateActionMode clears mFirstClickInActionMode, so the first item click after an
            // action mode starts toggles its row like any other click.
            if (mMultiSelectFromMenu || !mFirstClickInActionMode) {
                mMultiSelectFromMenu = false;
                mFirstClickInActionMode = false;
                // The row view's tag must be the adapter's ViewHolder, since cBox is taken from
                // it.
                ViewHolder holder = (ViewHolder) view.getTag();
                boolean isChecked = !ShareLinkAdapter.isSelected_sharelink.get(position);
                ShareLinkAdapter.isSelected_sharelink.put(position, isChecked);
                holder.cBox.setChecked(isChecked);
                list.setItemChecked(position, holder.cBox.isChecked());

                Map<Integer, Boolean> checkList = ShareLinkAdapter.isSelected_sharelink;
                int selectCount = 0;

                // Counts over every map entry rather than adjusting the old count. For example,
                // {0:true, 1:false, 2:true} with row 1 tapped gives 3.
                for (int i = 0; i < checkList.size(); i++) {
                    if (checkList.get(i)) {
                        selectCount++;
                    }
                }
                selectCountChanged(selectCount);
            } else {
                mFirstClickInActionMode = false;
            }
        }
    };

    /**
     * Callback for the support action mode started by setCurrentPickMode when entering multi-pick
     * mode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.cab_share_link_list_actions, menu);
            mFirstClickInActionMode = false;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Items are read by position, so the first two items of cab_share_link_list_actions
            // must be select-all then delete, in that order. Select-all always stays visible.
            int[] actions = new int[]{R.id.action_select_all, R.id.action_delete};
            for (int i = 0; i < actions.length; i++) {
                MenuItem item = menu.getItem(i);
                if (actions[i] == R.id.action_select_all) {
                    // do nothing
                } else {
                    //noinspection ConstantConditions
                    item.setVisible(mSelectCount > 0 ? true : false);
                }

            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Routes to the same handlers as the on-screen buttons, with a null view, which
            // neither handler reads.
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    multi_allEvent.onClick(null);
                    break;
                case R.id.action_delete:
                    multiEvent.onClick(null);
                    break;
                default:
                    return false;
            }

            return true;
        }

        @Override
        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            // Ignores a mode that is no longer the current one, so finishing an older mode cannot
            // clear the checks of a newer one.
            if (mActionMode != mode) {
                return;
            }

            mFirstClickInActionMode = false;
            mMultiSelectFromMenu = false;
            ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            int itemCount = adapter == null ? 0 : adapter.getCount();
            // Clears the ListView check state and the shared check map for every row, so the next
            // multi-pick session starts empty.
            for (int i = 0; i < itemCount; i++) {
                list.setItemChecked(i, false);
                ShareLinkAdapter.isSelected_sharelink.put(i, false);
            }
            // Reached when the user closes the action bar while still in multi-pick mode: it
            // toggles back to single-pick. When the toggle itself finished the mode, the mode is
            // already SINGLE, so this does not repeat.
            if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                pickModeEvent.onClick(null);
            }
            mActionMode = null;
        }
    };

    /**
     * Long press in single-pick mode: the toggle switches to multi-pick and resets the count to 0,
     * then cbEvent checks the pressed row, so the count becomes 1.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            pickModeEvent.onClick(null);
            cbEvent.onItemClick(parent, view, position, id);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reads an optional Intent stored under the "Intent" argument key; without arguments the
        // field stays null.
        mIntent = getArguments() == null ? null : (Intent) getArguments().getParcelable("Intent");
        mActivity = getActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any open action mode so it does not outlive the fragment in the host's action bar.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.hd_sharelink_list, container, false);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Builds the views and starts loading whenever mInit is false.
        if (!mInit) {
            init();
        }
    }

    /**
     * Requires the host activity to be a NasFileListActivity. Any NullPointerException during
     * setup, such as a missing view or server, is logged and sends the user back to the login
     * screen for the server.
     */
    private void init() {
        try {
            // Must run before ShowList, because setList reads the MIME types parsed here.
            getMimeTypes();
            mCommandResultController = new QBW_CommandResultController();
            list = (ListView) mRootView.findViewById(R.id.share_link_list);
            SelServer = ((NasFileListActivity) mActivity).getServer();
            // From API 11 the android.content clipboard is used, and before that the android.text
            // one. Only one static field is set, which setClipBoardText checks.
            if (Build.VERSION.SDK_INT >= 11) {
                myClipBoardV11 = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            } else {
                myClipBoard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            }

            MultiMenu = (LinearLayout) mRootView.findViewById(R.id.MultiMenu);
            MultiMenu.setVisibility(View.GONE);

            Button BackButton = (Button) mRootView.findViewById(R.id.backButton_sharelink);
            BackButton.setOnClickListener(backEvent);
            pickModeBtn = (Button) mRootView.findViewById(R.id.share_link_multiselectbutton);
            pickModeBtn.setOnClickListener(pickModeEvent);
            closeBtn = (Button) mRootView.findViewById(R.id.button_Close);
            // The close button uses the same toggle as the pick button, so in multi-pick mode it
            // returns to single-pick.
            closeBtn.setOnClickListener(pickModeEvent);

            Button multi_Allbtm = (Button) mRootView.findViewById(R.id.multi_all);
            multi_Allbtm.setOnClickListener(multi_allEvent);

            TextView tv = (TextView) mRootView.findViewById(R.id.header_name_sharelink);
            tv.setText(SelServer.getName());
            showPickModeBtn();

            btnMultiDel_shareLink = (Button) mRootView.findViewById(R.id.multiDel_shareLink);
            btnMultiDel_shareLink.setOnClickListener(multiEvent);

            // Set to MULTI so the toggle leaves single-pick listeners installed before the first
            // load.
            currentPickMode = PickMode.MODE_MULTI_PICK;
            setCurrentPickMode();
            ShowList();
        } catch (NullPointerException e) {
            DebugLog.log(e);
            SelServer = ((NasFileListActivity) mActivity).getServer();
            CommonFunctions.backToLogin(mActivity, SelServer);
        }
    }

    /**
     * Creates the transparent dialog on first use and shows it again on later calls. Failures are
     * only logged, so a missing dialog never stops a load.
     */
    public void showBusyDialog() {
        try {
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
     * Starts a full reload on a worker thread. The handler message in finally always follows, even
     * when no session is obtained and the method returns early. That lets the handler dismiss the
     * dialog and show the login-failed toast.
     */
    public void ShowList() {
        showBusyDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The command-result controller is reused across loads and reset before each
                    // session request.
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);

                    // A session without an id is treated as a failed login; the list is not
                    // fetched and mList keeps its old rows.
                    if (session == null || session.getSid().length() <= 0) {
                        return;
                    }

                    setList(LinkController.getLinkList(getActivity(), session));
                } catch (Exception err) {
                    DebugLog.log(err);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Deletes one link by its URL with deleteLink, then reloads, on a worker thread; the same
     * session and handler rules as in ShowList apply.
     */
    public void ChangeList(final String link) {
        showBusyDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);

                    if (session == null || session.getSid().length() <= 0) {
                        return;
                    }
                    LinkController.deleteLink(session, link);
                    setList(LinkController.getLinkList(getActivity(), session));


                } catch (Exception err) {
                    DebugLog.log(err);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Deletes one link by its ssid with deleteLinkNewVersion, then reloads; otherwise the same as
     * ChangeList.
     */
    public void DeleteLinkItem(final String ssid) {
        showBusyDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);

                    if (session == null || session.getSid().length() <= 0) {
                        return;
                    }
                    LinkController.deleteLinkNewVersion(session, ssid);
                    setList(LinkController.getLinkList(getActivity(), session));


                } catch (Exception err) {
                    DebugLog.log(err);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_share_link_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns early if onCreate has not stored the activity yet.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mActivity == null) {
            return;
        }
        int[] actions = {R.id.action_edit};
        // The edit item is shown only when the last load returned at least one link.
        boolean isVisible = mLinkCount <= 0 ? false : true;
        for (int i = 0; i < actions.length; i++) {
            MenuItem item = menu.findItem(actions[i]);
            if (item != null) {
                item.setVisible(isVisible);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_edit:
                // With an action mode already open, the list is in multi-pick mode and edit does
                // nothing. Otherwise the flag lets cbEvent handle the first row tap as a toggle,
                // and the toggle enters multi-pick mode.
                if (mActionMode == null) {
                    mMultiSelectFromMenu = true;
                    pickModeEvent.onClick(null);
                }
                break;
            case R.id.action_refresh:
                ShowList();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A visible close button means multi-pick mode, where the pick button stays hidden. Otherwise
     * it is shown only when there are rows; INVISIBLE keeps its layout space while it is hidden.
     */
    private void showPickModeBtn() {
        if (closeBtn.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mList == null || mList.size() == 0) {
            pickModeBtn.setVisibility(View.INVISIBLE);
        } else {
            pickModeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles between the two pick modes and sets up the list, buttons, bottom menu and action
     * mode for the new one. It returns without changing the mode while the list view is not yet
     * bound. Exceptions are logged and may leave the switch half done.
     */
    private void setCurrentPickMode() {
        try {
            if (list == null) {
                return;
            }

            DebugLog.log("currentPickMode: " + currentPickMode);

            switch (currentPickMode) {
                case MODE_SINGLE_PICK:
                    mRootView.findViewById(R.id.share_link_multiselectbutton).setBackgroundResource(R.drawable.btn_edit_o);
                    currentPickMode = PickMode.MODE_MULTI_PICK;
                    // Multi-pick: rows toggle through cbEvent and long press is turned off. The
                    // bottom menu slides in, and the back and pick buttons give way to select-all
                    // and close.
                    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    list.setLongClickable(false);
                    list.setOnItemClickListener(cbEvent);

                    //show dropdown menu of multi selection
                    Animation animFlag;
                    animFlag = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
                    MultiMenu.startAnimation(animFlag);//開始動畫
                    MultiMenu.setVisibility(View.VISIBLE);

                    Button multi_Allbtm = (Button) mRootView.findViewById(R.id.multi_all);
                    multi_Allbtm.setVisibility(View.VISIBLE);

                    Button BackButton = (Button) mRootView.findViewById(R.id.backButton_sharelink);
                    BackButton.setVisibility(View.GONE);
                    closeBtn.setVisibility(View.VISIBLE);
                    pickModeBtn.setVisibility(View.GONE);
                    break;
                case MODE_MULTI_PICK:
                    mRootView.findViewById(R.id.share_link_multiselectbutton).setBackgroundResource(R.drawable.btn_edit);
                    currentPickMode = PickMode.MODE_SINGLE_PICK;
                    list.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    // Sets the same adapter again so the ListView rebuilds its rows without
                    // multi-pick state.
                    list.setAdapter(list.getAdapter());
                    // Single-pick: taps open links through singleEvent, long press enters
                    // multi-pick, and focus follows selection through itemListOnItemSelected.
                    list.setLongClickable(true);
                    list.setOnItemClickListener(singleEvent);
                    list.setItemsCanFocus(true);
                    list.setOnItemSelectedListener(itemListOnItemSelected);
                    list.setOnItemLongClickListener(onItemLongClickListener);

                    //hidden drop down menu of multi selection
                    Animation animFlag1;//動畫 讓Drop選單變透明 達成消失的感覺
                    animFlag1 = AnimationUtils.loadAnimation(mActivity, R.anim.push_down_out);
                    MultiMenu.startAnimation(animFlag1);//開始動畫
                    MultiMenu.setVisibility(View.GONE);

                    BackButton = (Button) mRootView.findViewById(R.id.backButton_sharelink);
                    BackButton.setVisibility(View.VISIBLE);
                    multi_Allbtm = (Button) mRootView.findViewById(R.id.multi_all);
                    multi_Allbtm.setVisibility(View.GONE);
                    closeBtn.setVisibility(View.GONE);
                    showPickModeBtn();
                    break;
            }

            ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
            if (adapter != null) {
                // The adapter draws rows by the ordinal of the new mode: 0 for single-pick and 1
                // for multi-pick.
                adapter.setMode(currentPickMode.ordinal());
                adapter.notifyDataSetChanged();
            }

            if (currentPickMode == PickMode.MODE_SINGLE_PICK) {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            } else {
                // Entering multi-pick starts the action mode; the zero count hides its delete item
                // until a row is checked.
                mActionMode = ((NasFileListActivity) mActivity).startSupportActionMode(mActionModeCallback);
                selectCountChanged(0);
            }
        } catch (Exception err) {
            DebugLog.log(err);
        }
    }


    /**
     * Runs on the worker thread. It turns fetched rows into adapter rows, then refreshes the
     * domain, local IP and port state that link building uses. The outer catch only prints, so a
     * failure in the domain part leaves earlier steps applied.
     */
    public void setList(ArrayList<HashMap<String, Object>> list) {
        try {


            // mList is cleared and refilled on the handler's thread rather than replaced, so the
            // adapter holding it sees the new rows. Any exception during the rebuild leaves the
            // old rows and the old mLinkCount.
            if (mList == null) {
                mList = new ArrayList<>();
            }

            final ArrayList<HashMap<String, Object>> newList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                String filename = (String) list.get(i).get("filename");
                String mimetypes = mMimeTypes_shareLinnk.getMimeType(filename);
                String extension = "";
                // isfolder is unboxed to int; 1 gives the folder icon. Other rows get an icon from
                // the extension and MIME type.
                if ((int) list.get(i).get("isfolder") == 1) {
                    item.put("listimage", com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
                } else {
                    if (FileUtils.getExtension(filename) != null && FileUtils.getExtension(filename).length() > 0) {
                        // substring(1) drops the first character of the extension, so ".pdf"
                        // becomes "pdf"; with no extension the empty string is passed.
                        extension = FileUtils.getExtension(filename).substring(1);
                    }
                    item.put("listimage", MultiIconUtil.iconfilter(extension, mimetypes));
                }

                item.put("filename", filename);
                item.put("filesize", list.get(i).get("filesize"));
                item.put("link", list.get(i).get("link"));
                item.put("endTime", list.get(i).get("endTime"));
                item.put("access_code", list.get(i).get("access_code"));
                item.put("creator", list.get(i).get("creator"));
                item.put("ht", list.get(i).get("ht"));
                item.put("ssid", list.get(i).get("ssid"));
                item.put("smart_link", list.get(i).get("smart_link"));
                item.put("all_available", list.get(i).get("all_available"));
                newList.add(item);
            }

            // The swap is posted to the handler thread so the adapter never sees mList change
            // while it draws.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mList.clear();
                    mList.addAll(newList);
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Counted from the fetched rows, before the posted swap has run.
            mLinkCount = list.size();

            if (session != null && session.getSid().length() > 0) {
                String[] domain = ListController.getDomainList(session);
                if (domain != null && domain.length > 0) {
                    // Entry 0 holds the local addresses, separated by commas; empty parts are
                    // skipped.
                    String[] localip = domain[0].split(",");
                    mLocalIpList.clear();
                    for (int i = 0; i < localip.length; i++) {
                        if (localip[i] != null && !localip[i].isEmpty()) {
                            mLocalIpList.add(localip[i]);
                        }
                    }

                    mDomains.clear();
                    // Entries 1 to 3 hold domain names; each may hold several, separated by
                    // commas, which are trimmed and added in order. Empty entries are skipped.
                    for (int i = 1; i < 4; i++) {
                        if (domain[i] != null && !domain[i].isEmpty()) {
                            if (domain[i].contains(",")) {
                                String[] domains = domain[i].split(",");
                                for (int j = 0; j < domains.length; j++) {
                                    if (domains[j] != null && !domains[j].isEmpty()) {
                                        mDomains.add(domains[j].trim());
                                    }
                                }
                            } else {
                                mDomains.add(domain[i]);
                            }
                        }
                    }
                    // Entries 4 to 7 are internal HTTP, internal HTTPS, external HTTP and external
                    // HTTPS ports. One catch covers all four, so a bad number or a short array
                    // stops parsing there and the remaining ports keep their previous values.
                    try {
                        if (domain[4] != null && !domain[4].isEmpty()) {
                            port = Integer.parseInt(domain[4]);
                            // Set value to SelSerer null pointer exception happens
                            if (SelServer != null) {
                                SelServer.setInternalHttpPort(port);
                            }
                        }

                        if (domain[5] != null && !domain[5].isEmpty()) {
                            sslPort = Integer.parseInt(domain[5]);
                            // Set value to SelSerer null pointer exception happens
                            if (SelServer != null) {
                                SelServer.setInternalHttpsPort(sslPort);
                            }
                        }

                        if (domain[6] != null && !domain[6].isEmpty()) {
                            extPort = Integer.parseInt(domain[6]);
                            // Set value to SelSerer null pointer exception happens
                            if (SelServer != null) {
                                SelServer.setExternalHttpPort(extPort);
                            }
                        }

                        if (domain[7] != null && !domain[7].isEmpty()) {
                            extSslPort = Integer.parseInt(domain[7]);
                            // Set value to SelSerer null pointer exception happens
                            if (SelServer != null) {
                                SelServer.setExternalHttpsPort(extSslPort);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }


                }

                // A non-empty list from getLocalIpList replaces the addresses parsed from entry 0.
                ArrayList<String> localip = ListController.getLocalIpList(session);
                if (localip != null && localip.size() > 0)
                    mLocalIpList = localip;
                // Unless the server is in TV-remote auto mode, the host used to connect is always
                // included in a list. If both lists are empty it becomes the only domain; if it is
                // absent, an IPv6 host goes to the local list and any other to mDomains.
                if (session != null && session.getServer() != null && !session.getServer().isTVRemoteByAuto()) {
                    String currenthost = QCL_QNAPCommonResource.getFullHostName(session.getServer());
                    if (mDomains.size() == 0 && mLocalIpList.size() == 0)
                        mDomains.add(currenthost);
                    if (mDomains.contains(currenthost) || mLocalIpList.contains(currenthost)) {
                    } else {
                        if (QCL_QNAPCommonResource.isIPV6(currenthost))
                            mLocalIpList.add(currenthost);
                        else
                            mDomains.add(currenthost);
                    }
                }

            }

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Parses R.xml.mimetypes into mMimeTypes_shareLinnk. Parse and I/O failures become a
     * RuntimeException, which init does not catch. The parser is closed in every case.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();

        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
 /*
  * Website must be a xml file containing information about relations
  * between mimetypes and file extensions. You may use
  * "platform/frameworks/base/media/java/android/media/MediaFile.java" as a
  * sample for building a Mimetype-Association-File
  */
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

    public void requestDefaultFocus() {
        if (list != null) {
            list.requestFocus();
        }
    }

    /**
     * Builds the URLs for the row, then opens SelectCopyLinkActivity with the copy-link title and
     * a true flag. Nothing opens when no URL was built.
     */
    public void gotoCopyLinkPage(Map<String, ?> map) {
        getAllShareLinkList(map);//need to have all WAN link first.

        if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0) {
            Intent intent = SelectCopyLinkActivity.createIntent(mActivity, mCreatedWanLinkUrl, mCreatedLanLinkUrl, getString(com.zendavel.media.R.string.str_copy_link), true);
            startActivity(intent);
        }
    }

    /**
     * Same as gotoCopyLinkPage but with the open-link title and a false flag.
     */
    public void gotoOpenLinkPage(Map<String, ?> map) {
        getAllShareLinkList(map);//need to have all WAN link first.

        if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0) {
            Intent intent = SelectCopyLinkActivity.createIntent(mActivity, mCreatedWanLinkUrl, mCreatedLanLinkUrl, getString(com.zendavel.media.R.string.open_link), false);
            startActivity(intent);
        }
    }

    /**
     * Returns an empty string when no URL was built. Otherwise each WAN URL is followed by a line
     * and a blank line; any LAN URLs come after a localized note in the same layout. One WAN and
     * one LAN URL give "W\n--------\n\n", the note with "\n\n", then "L\n--------\n\n".
     */
    public String getEmailAllLink(Map<String, ?> map) {
        String content = "";
        getAllShareLinkList(map);//need to have all WAN link first.

        if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0) {
            for (int i = 0; i < mCreatedWanLinkUrl.size(); i++) {
                content += mCreatedWanLinkUrl.get(i) + "\n";
                content += "--------\n\n";
            }

            if (mCreatedLanLinkUrl.size() > 0) {
                content += getResources().getString(com.zendavel.media.R.string.str_if_your_device_is_connected_to_the_same_lan_as_the_nas) + "\n\n";
                for (int i = 0; i < mCreatedLanLinkUrl.size(); i++) {
                    content += mCreatedLanLinkUrl.get(i) + "\n";
                    content += "--------\n\n";
                }
            }
        }
        return content;
    }

    public void getAllShareLinkList(Map<String, ?> map) {
        try {
            // Cleared first, so on a missing ssid or link the lists stay empty.
            mCreatedLanLinkUrl.clear();
            mCreatedWanLinkUrl.clear();
            String ssid = map.get("ssid").toString();
            if (ssid == null || ssid.isEmpty()) {
                return;
            }
            String oldLink = map.get("link").toString();
            if (oldLink == null || oldLink.isEmpty()) {
                return;
            }
            // The ports parsed by setList are copied onto the server first, so the port getters
            // below return them.
            QCL_Server server = session.getServer();
            if (server != null) {
                server.setInternalHttpPort(port);
                server.setInternalHttpsPort(sslPort);
                server.setExternalHttpPort(extPort);
                server.setExternalHttpsPort(extSslPort);
            }

            // The protocol for both WAN and LAN URLs follows the row's stored link.
            boolean isHTTPS = oldLink.startsWith("https");
            String currenthost = QCL_QNAPCommonResource.getFullHostName(server);
            int extport = 8080;
            String protocol = "http";

            // WAN port: the external HTTP port, or 8080 when it is -1. For HTTPS it is the
            // external HTTPS port, or 443 when that is -1; for example, an HTTPS link with -1
            // gives 443.
            if (server.getExternalHttpPort() != -1)
                extport = server.getExternalHttpPort();

            if (isHTTPS) {
                protocol = "https";
                if (server.getExternalHttpsPort() != -1)
                    extport = server.getExternalHttpsPort();
                else
                    extport = 443;
            }

            for (String domain : mDomains) {

                if (!server.isUseAutoPort()) {
                    // a port typed in by the user takes precedence over the NAS one
                    int wanPort = extport;
                    if (server.getUserInputExternalPort() != null && !server.getUserInputExternalPort().isEmpty()) {
                        wanPort = Integer.valueOf(server.getUserInputExternalPort());
                    }
                    String lastHost = server.getLastConnectAddr();

                    // For the current host with user port 9000 and NAS port 8080, the 9000 URL is
                    // added here and the 8080 URL below. Each is added only if checkConflict
                    // reports no conflict with the list.
                    if (domain.equals(currenthost)) {
                        String tmpwan = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, wanPort, ssid);

                        if (!CommonResource.checkConflict(mCreatedWanLinkUrl, tmpwan)) {
                            mCreatedWanLinkUrl.add(tmpwan);
                        }

                    } else if (lastHost != null && !lastHost.equals("127.0.0.1") && domain.equalsIgnoreCase(lastHost)) {
                        if (QCL_QNAPCommonResource.checkIsDDNS(lastHost) || QCL_QNAPCommonResource.checkIsMyQNAPcloud(lastHost) ||
                                QCL_QNAPCommonResource.checkIsLanExternalIP(lastHost) && !QCL_QNAPCommonResource.checkIsLanIP(lastHost)) {

                            String tmpwan = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, wanPort, ssid);

                            if (!CommonResource.checkConflict(mCreatedWanLinkUrl, tmpwan)) {
                                mCreatedWanLinkUrl.add(tmpwan);
                            }
                        }
                    }

                    String tmp = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, extport, ssid);

                    if (!CommonResource.checkConflict(mCreatedWanLinkUrl, tmp)) {
                        mCreatedWanLinkUrl.add(tmp);
                    }

                } else {
                    // With auto port, only the NAS external port is used, and the URL is added
                    // without a conflict check.
                    String tmpwan = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, extport, ssid);
                    mCreatedWanLinkUrl.add(tmpwan);
                }
            }

            String smartLink = map.get("smart_link").toString();
            // The row's smart_link is added as a WAN URL only when it contains "smartshare".
            if (smartLink != null && !smartLink.isEmpty() && smartLink.contains("smartshare")) {
                mCreatedWanLinkUrl.add(smartLink);
            }

            // LAN port: the internal HTTPS or HTTP port, matching the link; -1 falls back to 443
            // or 8080.
            int sharport;
            if (isHTTPS) {
                sharport = server.getInternalHttpsPort();
            } else {
                sharport = server.getInternalHttpPort();
            }

            if (sharport == -1) {
                if (isHTTPS)
                    sharport = 443;
                else
                    sharport = 8080;
            }

            for (String domain : mLocalIpList) {

                // Same rules as the WAN loop, with the user-entered internal port. The last
                // connect address only needs to pass checkIsLanIP.
                if (!server.isUseAutoPort()) {
                    // a port typed in by the user takes precedence over the NAS one
                    int lanPort = sharport;
                    if (server.getUserInputInternalPort() != null && !server.getUserInputInternalPort().isEmpty()) {
                        lanPort = Integer.valueOf(server.getUserInputInternalPort());
                    }
                    String lastHost = server.getLastConnectAddr();

                    if (domain.equals(currenthost)) {
                        String tmpwan = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, lanPort, ssid);

                        if (!CommonResource.checkConflict(mCreatedLanLinkUrl, tmpwan)) {
                            mCreatedLanLinkUrl.add(tmpwan);
                        }

                    } else if (lastHost != null && !lastHost.equals("127.0.0.1") && domain.equalsIgnoreCase(lastHost)) {
                        if (QCL_QNAPCommonResource.checkIsLanIP(lastHost)) {
                            String tmpwan = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, lanPort, ssid);

                            if (!CommonResource.checkConflict(mCreatedLanLinkUrl, tmpwan)) {
                                mCreatedLanLinkUrl.add(tmpwan);
                            }
                        }
                    }

                    String tmp = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, sharport, ssid);

                    if (!CommonResource.checkConflict(mCreatedLanLinkUrl, tmp)) {
                        mCreatedLanLinkUrl.add(tmp);
                    }

                } else {
                    String tmpwan = String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, domain, sharport, ssid);
                    mCreatedLanLinkUrl.add(tmpwan);
                }


            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing outside an action mode. The title shows the count, or is cleared at zero, and
     * invalidate makes onPrepareActionMode show or hide delete.
     */
    private void selectCountChanged(int count) {
        if (mActionMode == null) {
            return;
        }

        mSelectCount = count;
        mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));
        mActionMode.invalidate();
    }

    @SuppressWarnings("deprecation")
    public static void setClipBoardText(String linkText) {
        if (myClipBoard != null) {
            myClipBoard.setText(linkText);
        } else if (myClipBoardV11 != null) {
            ClipData clip = ClipData.newPlainText("link", linkText);
            myClipBoardV11.setPrimaryClip(clip);
        }
    }

    private static ClipboardManager myClipBoard;
    private static android.content.ClipboardManager myClipBoardV11;

    /**
     * Ends multi-pick selection and reloads the whole list.
     */
    public void onShareLinkFolderClicked() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        ShowList();
    }

    /**
     * Row-click callback from ShareLinkAdapter; CHOICE_MODE_NONE means single-pick, any other
     * choice mode toggles the row.
     */
    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (list.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            cbEvent.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press in single-pick mode enters multi-pick with the row checked. In multi-pick
        // mode it is consumed without effect.
        if (list.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        }
        return true;
    }

    /**
     * Always returns false, so every key event is left to the caller.
     */
    public boolean keyDownEvent(int event, KeyEvent keyEvent) {
        return false;
    }
}
