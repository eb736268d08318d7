package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import java.util.LinkedList;

/**
 * File list fragment for a NAS folder. It handles file info clicks, item clicks and
 * swipe-to-refresh, and rebuilds its options menu from the current path, session and server type.
 */
public class NasFileListFragmentWithCom extends BaseFileListFragment
        implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private boolean mIsTeamFolderListPage;
    private boolean FilterList;
    private QCL_Session session = null;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    private ChromeCastManager mCastManager = null;
    private String currentPath = "";
    private int mDoFilterList = 0;
    private View mRootView = null;
    private int mFileCount = 0;
    private Handler mUpdateOptionsMenuHandler;
    private View.OnClickListener multiEvent;//multi-file
    private ActionMode mActionMode = null;

    public Handler noNetworkHandler;
    public Handler serverRequestFailedHandler = null;
    public Handler pathExistsHandler = null;
    public Handler mQuotaLimitExceededHandler;

    /**
     * Clears every pending message and callback on the four handlers, detaches the button
     * background drawables and ends any action mode, so nothing queued or retained runs against or
     * holds onto the destroyed fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes all callbacks and messages on the handler, not just one kind.
        if (serverRequestFailedHandler != null) {
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }
        if (noNetworkHandler != null) {
            noNetworkHandler.removeCallbacksAndMessages(null);
        }
        if (pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }
        if (mQuotaLimitExceededHandler != null) {
            mQuotaLimitExceededHandler.removeCallbacksAndMessages(null);
        }

        if (mAudioPlayerManager != null) {
            mAudioPlayerManager.setHandlerCallback(null);
        }
        if (mRootView != null) {
            // Clearing the drawable callback stops the background drawable from keeping a
            // reference to its view after the fragment is gone.
            if (mRootView.findViewById(com.zendavel.qfile.R.id.backButton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.backButton).getBackground().setCallback(null);
            }
            if (mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton).getBackground().setCallback(null);
            }
        }

        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * The menu is cleared and re-inflated on every call, then visibility rules run in order. Later
     * blocks override earlier ones, so moving a block changes the result. For example, the team
     * folder block hides search even if the folder branch left it visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Without an activity the menu is left untouched, and super is not called.
        if (mActivity == null) return;
        MenuInflater inflater = getActivity().getMenuInflater();
        if (menu != null)
            menu.clear();
        inflater.inflate(com.zendavel.qfile.R.menu.activity_nas_file_list_actions, menu);
        prepareSearchViewMenuItem(menu);
        // While an action mode is active, the folder and root rules below are skipped, but every
        // rule after this block still applies.
        if (mActionMode == null) {
            // Inside a folder, meaning any non-empty path other than "/".
            if (currentPath != null && currentPath.length() > 0 && !currentPath.equals("/")) {
                int itemIds[] = {
                        com.zendavel.qfile.R.id.action_search,
                        com.zendavel.qfile.R.id.action_view,
                        com.zendavel.qfile.R.id.action_edit,
                        com.zendavel.qfile.R.id.action_sorting,
                        com.zendavel.qfile.R.id.action_advance_search,
                };
                boolean visible = (mFileList != null && mFileCount > 0);
                for (int i = 0; i < itemIds.length; i++) {
                    MenuItem item = menu.findItem(itemIds[i]);
                    if (item != null) {
                        // Sorting needs at least two entries. With mFileCount 1, sorting is hidden
                        // while view and edit stay visible.
                        if (itemIds[i] == com.zendavel.qfile.R.id.action_sorting) {
                            item.setVisible(mFileCount > 1);
                        } else if (itemIds[i] == com.zendavel.qfile.R.id.action_advance_search) {
                            // Advanced search is hidden when validNASFWversion rejects the session
                            // firmware against "4.0.0", or on a ToGo box. This rule and the search
                            // rule only ever hide, so otherwise the inflated default stays.
                            if (session != null && (!QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) || session.isToGoBox())) {
                                item.setVisible(false);
                            } else {
                                if (CommonResource.isInRemoteNotCacheMount())
                                    item.setVisible(false);
                            }
                        } else if (itemIds[i] == com.zendavel.qfile.R.id.action_search) {
                            if (CommonResource.isInRemoteNotCacheMount())
                                item.setVisible(false);
                        } else {
                            item.setVisible(visible);
                            if (itemIds[i] == com.zendavel.qfile.R.id.action_view) {
                                item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            } else {
                ((NasFileListActivity) mActivity).hideAllMenuItems(menu);
                // At the root everything is hidden first. Only the view toggle, cast route, output
                // device, refresh and, when mDoFilterList is 1, edit are turned back on.
                int itemIds[] = {
                        com.zendavel.qfile.R.id.action_view,
                };
                boolean visible = (mFileList != null && mFileCount > 0);
                for (int i = 0; i < itemIds.length; i++) {
                    MenuItem item = menu.findItem(itemIds[i]);
                    if (item != null) {
                        item.setVisible(visible);
                        if (itemIds[i] == com.zendavel.qfile.R.id.action_view) {
                            item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                        }
                    }
                }
                MenuItem CastDevice = menu.findItem(com.zendavel.qfile.R.id.action_media_route);
                // The cast route is shown at the root only on non-TAS devices.
                CastDevice.setVisible(!QCL_BoxServerUtil.isTASDevice());

                // The device output menu is allowed only while no Chromecast is connected.
                if(CommonResource.isChromecastConnect()){
                    mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                }else{
                    mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                }

                // The output device item needs multizone support, the showMultizone flag, and not
                // being in a remote non-cache mount, all three together.
                if (CommonResource.isCanShowMultizone() && CommonResource.showMultizone && CommonResource.isInRemoteNotCacheMount()==false) {
                    if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(true);
                    }
                } else {
                    if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
                    }
                }


                if (menu.findItem(com.zendavel.qfile.R.id.action_refresh) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_refresh).setVisible(true);
                }

                if (mDoFilterList == 1 && menu.findItem(com.zendavel.qfile.R.id.action_edit) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_edit).setVisible(true);
                }
            }
        }

        if (mActivity != null) {
            ((NasFileListActivity) mActivity).getServer();
        }

        // AirPlay and DLNA are always hidden by this method. No later block sets them visible.
        int itemIds[] = {
                com.zendavel.qfile.R.id.action_airplay,
                com.zendavel.qfile.R.id.action_dlna,
        };

        for (int i = 0; i < itemIds.length; i++) {
            MenuItem item = menu.findItem(itemIds[i]);
            if (item != null) {
                item.setVisible(false);
            }
        }


        // Besides hiding the output device and cast route, this block disconnects an active cast
        // session when in a remote or MPT/ODD folder. That side effect runs every time the menu is
        // prepared.
        if (QCL_BoxServerUtil.isTASDevice() || CommonResource.isInRemoteNotCacheMount() || mIsTeamFolderListPage||CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath())) {
            if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
            }
            if (CommonResource.isInRemoteFolder() || CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath())) {
                if (mCastManager != null) {
                    mCastManager.clearMediaState();
                    mCastManager.cancelRefreshTimer();
                    mCastManager.disconnect();
                }
            }
        }

        QCL_Server server = null;
        if (mActivity != null) {
            server = ((NasFileListActivity) mActivity).getServer();
        }

        // On a Qboat model, casting is hidden and the cast manager is disconnected on every menu
        // preparation.
        if (server != null && QCL_QNAPCommonResource.isQboat(server.getModelName())) {
            if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
            }
            mCastManager.clearMediaState();
            mCastManager.cancelRefreshTimer();
            mCastManager.disconnect();
        }
        // The session is loaded off the main thread, and the handler is signalled once it is
        // available. Until then every session-dependent rule below, and in setMultiButton, is
        // skipped on this pass.
        if (session == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    session = getSession();
                    mUpdateOptionsMenuHandler.sendEmptyMessage(0);
                }
            }).start();
        }
        // On an ES NAS, advanced search is forced visible, overriding the firmware and
        // remote-mount hiding above. The ToGo/QGenie and team folder blocks below can still hide
        // it again.
        if (session != null && session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
            if (menu.findItem(com.zendavel.qfile.R.id.action_airplay) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_airplay).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_dlna) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_dlna).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_advance_search) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_advance_search).setVisible(true);
            }
        }
        // ToGo boxes and QGenie servers never show AirPlay, DLNA or advanced search.
        if ((session != null && session.isToGoBox()) || (mActivity != null && ((IDrawerSetInfo) mActivity).getServer() != null && ((IDrawerSetInfo) mActivity).getServer().isQGenie() )) {
            int notSupportMenuItem[]={
                    com.zendavel.qfile.R.id.action_airplay,
                    com.zendavel.qfile.R.id.action_dlna,
                    com.zendavel.qfile.R.id.action_advance_search
            };
            for(int i=0;i<notSupportMenuItem.length;i++){
                MenuItem item = menu.findItem(notSupportMenuItem[i]);
                if (item != null) {
                    item.setVisible(false);
                }
            }
        }

        // The team folder list page allows no creating, uploading, searching, sorting or output
        // selection.
        if (mIsTeamFolderListPage) {
            int itemIdsVisible[] = {
                    com.zendavel.qfile.R.id.action_airplay,
                    com.zendavel.qfile.R.id.action_dlna,
                    com.zendavel.qfile.R.id.action_search,
                    com.zendavel.qfile.R.id.action_edit,
                    com.zendavel.qfile.R.id.action_sorting,
                    com.zendavel.qfile.R.id.action_advance_search,
                    com.zendavel.qfile.R.id.action_select_output_device,
                    com.zendavel.qfile.R.id.action_upload,
                    com.zendavel.qfile.R.id.action_add_folder,
            };
            for (int i = 0; i < itemIdsVisible.length; i++) {
                MenuItem item = menu.findItem(itemIdsVisible[i]);
                if (item != null) {
                    item.setVisible(false);
                    if (itemIdsVisible[i] == com.zendavel.qfile.R.id.action_view) {
                        item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                    }
                }
            }
        }

        // A filtered list hides sorting, creation, upload and refresh.
        if(FilterList){
            int[] filterListInvisibleItems = {
                    com.zendavel.qfile.R.id.action_sorting,
                    com.zendavel.qfile.R.id.action_add_folder,
                    com.zendavel.qfile.R.id.action_upload,
                    com.zendavel.qfile.R.id.action_refresh
            };
            for (int i = 0; i < filterListInvisibleItems.length; i++) {
                MenuItem findItem = menu.findItem(filterListInvisibleItems[i]);
                if(findItem != null){
                    findItem.setVisible(false);
                }
            }
        }

        // In the recycle bin, creation and upload are hidden and "empty recycle bin" is shown.
        // Everywhere else, "empty recycle bin" is hidden.
        if (CommonResource.isInRecycle(currentPath)) {
            int[] invisibleItems = {
                    com.zendavel.qfile.R.id.action_add_folder,
                    com.zendavel.qfile.R.id.action_upload,
            };
            for (int i = 0; i < invisibleItems.length; i++) {
                MenuItem findItem = menu.findItem(invisibleItems[i]);
                if(findItem != null){
                    findItem.setVisible(false);
                }
            }

            if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(true);
            }
        } else if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
            menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(false);
        }

        // MPT/ODD folders allow no new folders or uploads.
        if(CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath())){
            int[] invisibleItems = {
                    com.zendavel.qfile.R.id.action_add_folder,
                    com.zendavel.qfile.R.id.action_upload,
            };
            for (int i = 0; i < invisibleItems.length; i++) {
                MenuItem findItem = menu.findItem(invisibleItems[i]);
                if(findItem != null){
                    findItem.setVisible(false);
                }
            }
        }
        // Called last, so the base class sees the menu after every rule here.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("onSaveInstanceState");
    }

    /**
     * currentPath must be set before the menu is prepared, because the menu rules read it.
     */
    private void initViewComponents() {
        if (session != null) {
            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.header_server)).setText(session.getServerName());
            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.header_server)).setSelected(true);
        }
        // Segments are joined with no separator, so each segment has to carry its own slash. For
        // example, ["/Public", "/Docs"] gives "/Public/Docs", and an empty list gives "/".
        String path = "";
        for (String temp : mLinkedCurrentFolderPath) {
            path += temp;
        }
        currentPath = (path.equals("")) ? "/" : path;
        initListView();
        // Multi-select is hidden at the root.
        if (currentPath.equals("/") || currentPath.equals("")) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        setMultiButton();
        setEnable();
        setPath();
    }

    /**
     * On confirm, the server's modified time is updated before it is added. Any exception is only
     * logged and the dialog closes anyway. Cancel does nothing beyond dismissing.
     */
    private void showConfirmAddServerDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(com.zendavel.qfile.R.string.appName);
        dialog.setMessage(R.string.str_confirm_add_nas);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                    server.updateModifiedTime();
                    CommonResource.addServerAndRelateInfo(mActivity, server);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        dialog.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

    /**
     * On confirm, starts the open-in flow. Exceptions are logged only.
     */
    private void showConfirmDownloadAndOpenDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(com.zendavel.qfile.R.string.appName);
        dialog.setMessage(R.string.str_confirm_video_download);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startOpenIn();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        dialog.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

    /**
     * The add-folder and upload buttons get tag 1 inside a folder and tag 0 at the root. Any
     * exception, such as a missing view, is logged and skips the remaining steps, including
     * checkFunctionEnable.
     */
    private void setEnable() {
        try {
            if (mLinkedCurrentFolderPath.size() > 0) {
                if(getResources() != null) {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.addFolderButton)).setImageDrawable(getResources().getDrawable(com.zendavel.qfile.R.drawable.btn_add_folder_effect));
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setImageDrawable(getResources().getDrawable(com.zendavel.qfile.R.drawable.btn_upload_effect));
                }
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.addFolderButton)).setTag(1);
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setTag(1);
                // Search is visible only inside a folder.
                mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.VISIBLE);
            } else {
                // At the root only the upload drawable is reset. The add-folder drawable keeps
                // whatever it had.
                if(getResources() != null) {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setImageDrawable(getResources().getDrawable(com.zendavel.qfile.R.drawable.btn_upload_effect));
                }
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.addFolderButton)).setTag(0);
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setTag(0);
                mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);
                // The filter layout is disabled at the root.
                setFilterLayoutEnable(false);
            }
            ((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).setCursorVisible(true);
            checkFunctionEnable();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Each multi-select button carries a numeric tag, and all of them share multiEvent. The tag is
     * what tells the actions apart, so changing a number changes which action runs. Copy is 2 and
     * move is 1, which is not the order of the fields.
     */
    private void setMultiButton() {
        ImageView multiDel = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel);
        ImageView multiCopy = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy);
        ImageView multiMove = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove);
        ImageView multiDownload = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDownload);
        ImageView imageViewEditMoreButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_EditMoreButton);
        ImageView imageViewCompress = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_Compress);
        ImageView imageViewShareLink = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareLink);
        ImageView imageViewStreamingTo = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo);
        ImageView imageViewShareNow = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareNow);
        // Streaming is hidden when multizone is switched off.
        if(CommonResource.showMultizone == false){
            imageViewStreamingTo.setVisibility(View.GONE);
        }

        multiDel.setTag(0);
        multiCopy.setTag(2);
        multiMove.setTag(1);
        multiDownload.setTag(3);
        imageViewEditMoreButton.setTag(4);
        imageViewCompress.setTag(5);
        imageViewShareLink.setTag(6);
        imageViewStreamingTo.setTag(7);
        imageViewShareNow.setTag(8);

        multiDel.setOnClickListener(multiEvent);
        multiCopy.setOnClickListener(multiEvent);
        multiMove.setOnClickListener(multiEvent);
        multiDownload.setOnClickListener(multiEvent);
        imageViewEditMoreButton.setOnClickListener(multiEvent);
        imageViewCompress.setOnClickListener(multiEvent);
        imageViewShareLink.setOnClickListener(multiEvent);
        imageViewStreamingTo.setOnClickListener(multiEvent);
        imageViewShareNow.setOnClickListener(multiEvent);

        // With no session, none of the rules below apply and the layout defaults stay.
        if (session != null) {
            if (session.isToGoBox()) {
                imageViewCompress.setVisibility(View.GONE);
                imageViewShareLink.setVisibility(View.GONE);
                // On a ToGo box, non-admins cannot move, delete or use the extra edit actions.
                if(!session.isAdmin()){
                    multiMove.setVisibility(View.GONE);
                    multiDel.setVisibility(View.GONE);
                    imageViewEditMoreButton.setVisibility(View.GONE);
                }
            } else {
                if (FilterList) {
                    imageViewCompress.setVisibility(View.GONE);
                    imageViewShareLink.setVisibility(View.GONE);
                } else {
                    // Compress needs firmware accepted against "4.0.0", and share link needs
                    // "4.1.0".
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()))
                        imageViewCompress.setVisibility(View.VISIBLE);
                    else
                        imageViewCompress.setVisibility(View.GONE);

                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()))
                        imageViewShareLink.setVisibility(View.VISIBLE);
                    else
                        imageViewShareLink.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the list and hides the notice. Either layout may be null and is then skipped.
     */
    private void initListView() {
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.INVISIBLE);
    }

}
