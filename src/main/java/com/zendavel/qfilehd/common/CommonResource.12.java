package com.zendavel.qfilehd.common;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkActionListener;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.zendavel.qfilehd.controller.SystemController;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeData;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeHelper;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.QCA_CloudAnalyticsManager;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CommonResource {
    /**
     * Static, so the album selection survives across screens for the life of the process.
     */
    private static ArrayList<QCL_DeviceAlbumItem> mSelectUploadAlbumsListTemp = new ArrayList<QCL_DeviceAlbumItem>();

    /**
     * Falls back to the general wifi-only value when no auto-upload value is stored. The key
     * string must stay identical to the one used when the value was written.
     */
    public static int getAutoWifiOnlyValue(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        return settings.getInt("wifi_only_atuo_upload", CommonResource.getWifiOnlyDefaultValue(context));
    }

    /**
     * Returns 1 when context is null or the read throws, but 0 when the key is absent.
     */
    public static int getWifiOnlyDefaultValue(Context context) {
        int wifi_only = 1;
        try {
            if (context != null) {
                SharedPreferences settings;
                settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                wifi_only = settings.getInt("wifi_only", 0);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return wifi_only;
    }

    /**
     * Uses the general wifi-only setting, not the auto-upload one.
     */
    public static int getWifiSettingPolicy(Context context) {
        return transferWifiPolicy(getWifiOnlyDefaultValue(context));
    }

    public static int getUploadConflictSettingPolicy(Context context, int serverSourceType, boolean isSupportRename) {
        return transferUploadPolicy(getUploadConflictSettingValue(context, serverSourceType, isSupportRename));
    }

    /**
     * Maps the stored setting to QCL_FileTransferPolicy. Any value outside 0..2 falls back to
     * overwrite.
     */
    public static int transferUploadPolicy(int uploadConflictSettingValue) {    //QCL_FileTransferPolicy.OVERWRITE_RULE_*,  0: overwrite, 1: skip, 2: rename existing file
        int result = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        if (uploadConflictSettingValue == 1) {
            result = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
        } else if (uploadConflictSettingValue == 0) {
            result = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        } else if (uploadConflictSettingValue == 2) {
            result = QCL_FileTransferPolicy.OVERWRITE_RULE_RENAME_EXISTING;
        }
        return result;
    }

    /**
     * This is the inverse of transferUploadPolicy. An unrecognised policy maps to 1 (skip), not
     * overwrite.
     */
    public static int transferPolicyToUploadCgiDefine(int valueQCL) {    //QCL_FileTransferPolicy.OVERWRITE_RULE_*, value: 0 overwrite, 1 skip, 2 rename
        if (valueQCL == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING) {
            return 1;
        } else if (valueQCL == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE) {
            return 0;
        } else if (valueQCL == QCL_FileTransferPolicy.OVERWRITE_RULE_RENAME_EXISTING) {
            return 2;
        }
        return 1;
    }

    /**
     * Default is 2 (rename) when the server supports rename, otherwise 1 (skip). serverSourceType
     * 0 and 2 use that default, type 1 always defaults to 1, and any other type keeps the default.
     * A stored 0 is remapped below, so this method never returns 0.
     */
    public static int getUploadConflictSettingValue(Context context, int serverSourceType, boolean isSupportRename) {
        int conflictRule = 1;
        if (isSupportRename)
            conflictRule = 2;

        try {
            SharedPreferences settings;
            settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            int defaultValue =1;
            if (isSupportRename)
                defaultValue = 2;

            if (settings != null) {
                switch (serverSourceType) {
                    case 0:
                        conflictRule = settings.getInt("upload_conflict_rule_nas", defaultValue);
                        break;
                    case 1:
                        conflictRule = settings.getInt("upload_conflict_rule_qgenie", 1);
                        break;
                    case 2:
                        conflictRule = settings.getInt("monitorfolder_autoupload_upload_rule", defaultValue);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored overwrite (0) is turned into rename or skip. For example, stored 0 with
        // isSupportRename=false returns 1.
        if (0 == conflictRule) {
            if (isSupportRename)
                conflictRule = 2;
            else
                conflictRule = 1;
        }
        return conflictRule;
    }

    /**
     * This returns the shared list itself, so callers that modify it change it for everyone.
     */
    public static ArrayList<QCL_DeviceAlbumItem> getSelectUploadAlbumList() {
        return mSelectUploadAlbumsListTemp;
    }

    /**
     * The entries are copied into the shared list, so later changes to the caller's list do not
     * affect it. Null just empties it.
     */
    public static void setSelectUploadAlbumList(ArrayList<QCL_DeviceAlbumItem> selectedUploadAlbumsList) {
        mSelectUploadAlbumsListTemp.clear();
        if (selectedUploadAlbumsList == null)
            return;
        mSelectUploadAlbumsListTemp.addAll(selectedUploadAlbumsList);
    }

    /**
     * A configured auto upload is checked first, then a running upload or download service.
     */
    public static boolean isAmyServiceAlive(Context context)
    {
        if(hasAmyAutoUplodSetting())
        {
            DebugLog.log("isAmyServiceLive qsyncServer is alive");
            return true;
        }
        if(getUploadService() != null)
        {
            DebugLog.log("isAmyServiceLive UploadService is alive");
            return true;
        }
        if(getDownloadService() != null)
        {
            DebugLog.log("isAmyServiceLive DownloadService is alive");
            return true;
        }

        return false;

    }

    /**
     * Any non-empty auto-upload server ID counts as a setting, whether paused or not.
     */
    public static boolean hasAmyAutoUplodSetting()
    {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        if (null != serverController) {
            String monitorFolderServerId = serverController.getMonitorFolderAutoUploadServerId();
            String qsyncServerId = serverController.getQsyncServerId();
            String qgenieServerId = serverController.getQGenieAutoUploadServerId();

            if (!qsyncServerId.equals("") || !qgenieServerId.equals("") || !monitorFolderServerId.equals("")) {
                return true;
            }
        } else
            DebugLog.log("Starting QsyncService... serverController == null");

        return false;
    }

    /**
     * True when at least one configured auto-upload kind has its pause flag at 0. Kinds with an
     * empty ID are ignored.
     */
    public static boolean isQSyncServiceActive(Context context) {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        String qsyncServerId = serverController.getQsyncServerId();
        String qgenieServerId = serverController.getQGenieAutoUploadServerId();
        String monitorFolderServerId = serverController.getMonitorFolderAutoUploadServerId();

        SharedPreferences settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if (settings != null) {
            if (null != qsyncServerId && !qsyncServerId.equals("")) {
                if (0 == settings.getInt("pause_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != qgenieServerId && !qgenieServerId.equals("")) {
                if (0 == settings.getInt("pause_qgenie_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != monitorFolderServerId && !monitorFolderServerId.equals("")) {
                if (0 == settings.getInt("pause_monitorfolder_auto_upload", 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any configured kind is paused (flag 1). This and isQSyncServiceActive can both be
     * true when one kind is paused and another is running.
     */
    public static boolean isAmyQSyncServicePause(Context context) {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        String qsyncServerId = serverController.getQsyncServerId();
        String qgenieServerId = serverController.getQGenieAutoUploadServerId();
        String monitorFolderServerId = serverController.getMonitorFolderAutoUploadServerId();

        SharedPreferences settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if (settings != null) {
            if (null != qsyncServerId && !qsyncServerId.equals("")) {
                if (1 == settings.getInt("pause_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != qgenieServerId && !qgenieServerId.equals("")) {
                if (1 == settings.getInt("pause_qgenie_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != monitorFolderServerId && !monitorFolderServerId.equals("")) {
                if (1 == settings.getInt("pause_monitorfolder_auto_upload", 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean is360ViewerEnable(Context context) {
        // Devices whose ABI list includes x86_64 never enable the 360 viewer, whatever the
        // setting.
        if (QCL_ABI_Helper.isSupported("x86_64"))
            return false;

        boolean enable = false;
        try {
            SharedPreferences setting = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            // The setting defaults to 1, so the viewer is on unless turned off. A read failure
            // leaves it off.
            int ret = setting.getInt("show_viewer360", 1);
            if (ret == 1)
                enable = true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return enable;
    }

    /**
     * Returns true when the session or server is missing, when the server lacks support flag 4, or
     * when system info cannot be read. It returns false when the video version is missing or fails
     * the 5.2.0 check, and otherwise follows the enable flag.
     */
    public static boolean checkVideoStationStatus(QCL_Session session) {
        if (session != null && session.getServer() != null) {
            if (session.getServer().isSupport(4L) == false)
                return true;

            SystemInfo systemInfo = SystemController.getSystemStatus(session);
            if (systemInfo != null) {
                DebugLog.log("0628 VideoEnable:" + systemInfo.getVideoEnable() + ",VideoVersion:" + systemInfo.getVideoVersion());
                if (systemInfo.getVideoVersion() == null)
                    return false;
                else if (QCL_FirmwareParserUtil.validNASFWversion("5.2.0", systemInfo.getVideoVersion()))
                    return systemInfo.getVideoEnable() == 1 ? true : false;
                else
                    return false;
            }
        }
        return true;
    }

    public static void showOverSizeMessage(Context context)
    {
        Toast.makeText(context, context.getString(com.zendavel.media.R.string.over20m), Toast.LENGTH_LONG).show();
    }


    public static void showShareNowOverSize(Context context, DialogInterface.OnClickListener onClickListener) {
        // The limit is put into the message text. Only the OK button runs the listener.
        int maxSize=20;
        String message = String.format(context.getResources().getString(com.zendavel.media.R.string.str_file_is_larfer_than),maxSize);
        QBU_DialogManagerV2.showMessageDialog2(context,
                context.getResources().getString(R.string.appName),
                message, false, "", null,
                context.getResources().getString(R.string.ok), onClickListener
                , context.getResources().getString(R.string.cancel), null);

    }

    public static boolean shareFileNow(Context context, File file)
    {
        return shareFileNow(context, file, false);
    }

    /**
     * Returns false only when storage permission is missing or the file or context is unusable. It
     * returns true after the oversize toast and after a caught exception as well.
     */
    public static boolean shareFileNow(Context context, File file, boolean ignoreOver20MB)
    {
        Intent intent;
        try {
            if(!DynamicPermissionManager.getInstance().hasStoragePermission(context))
            {
                Toast.makeText(context, context.getString(com.zendavel.media.R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (file != null && file.exists() && context != null) {
                // 20971520 bytes is 20 × 1024 × 1024, the same 20 MB limit shown by
                // showShareNowOverSize.
                if(file.length() < 20971520L || ignoreOver20MB)
                {
                    intent = new Intent(Intent.ACTION_SEND);
                    String path = file.getAbsolutePath();
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                        uri = QCL_Uri.fromFile(file,context,intent);
                    DebugLog.log("shareFileNow uri:" +uri);
                    intent.putExtra(Intent.EXTRA_STREAM,uri);
                    intent.setType(getMimeType(path));
                    context.startActivity(Intent.createChooser(intent, context.getString(com.zendavel.media.R.string.str_send_a_copy)));
                } else {
                    showOverSizeMessage(context);
                }

            } else {
                return false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }


    public static boolean supportSharelink(QCL_Session session, FileItem fileItem)
    {
        // Share links are refused for ToGoBox sessions, and for non-admin users on firmware
        // failing the 4.1.0 check.
        if(session != null && (session.isToGoBox() == true
                || (!QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()) && !session.isAdmin())))
            return false;

        if(fileItem != null) {
            String rootPath = new String(CommonResource.getCurrentRealFolderPath(fileItem));
            String sourcePath = rootPath;
            // A non-empty search path takes precedence over the folder path when checking for a
            // remote folder.
            if(fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0)
            {
                sourcePath= fileItem.getSearchPath();
            }
            if (CommonResource.isRemoteFolder(sourcePath))
            {
                return false;
            }
        }

        return true;
    }

    public static String getMimeType(String path)
    {
        String type = "*/*";
        try
        {
            String ext=CommonResource.getExtention(path);
            if (ext != null && !ext.isEmpty())
            {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                ext = ext.toLowerCase();
                type = mime.getMimeTypeFromExtension(ext);
            }
            if(type == null || type.isEmpty())
                type = "*/*";
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        DebugLog.log("0705 MimeType :" + type);
        return type;
    }

    public static String getSharelinkDownloadPath(Context context)
    {
        // The result always ends with a separator.
        return SystemConfig.getDownloadPath(context) + "Sharelink" + File.separator;
    }

    public static boolean isFromSharelink(String sharelink)
    {
        if(sharelink != null && !sharelink.isEmpty()) {
            // Any string containing "share.cgi?" is treated as a share link.
            if(sharelink.contains("share.cgi?"))
                return true;
        }
        return false;
    }

    public static boolean hasRecycleBin(ArrayList<String> fileItems)
    {
        // A null or empty list has no recycle bin.
        if(fileItems == null || fileItems.size()==0) {
            return false;
        }
        for(String item : fileItems)
        {
            if(isRecycleBinFolder(item))
            {
                return true;
            }
        }
        return false;

    }


    /**
     * Shows the access-denied dialog itself. A true result means the caller should stop the
     * action.
     */
    public static boolean checkRecycleBin(Activity activity, ArrayList<String> fileItems) {
        boolean hasRecycleBin = false;

        try {
            if (CommonResource.hasRecycleBin(fileItems)) {
                QBU_DialogManagerV2.showMessageDialog(activity, activity.getResources().getString(com.zendavel.media.R.string.access_denied), activity.getResources().getString(com.zendavel.media.R.string.the_action_cannot_be_aoolied_recyclebin));
                hasRecycleBin = true;
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }
        return hasRecycleBin;
    }

    /**
     * Rename is never offered for QGenie or ES NAS servers, nor on firmware failing the 4.3.0
     * check.
     */
    public static boolean supportRename(QCL_Server server) {
        if(server == null)
            return false;

        //Not support QGenie
        if (server.isQGenie()) {
            return false;
        }

        //Not support ES NAS
        if (QCL_QNAPCommonResource.isESNAS(server.getInternalModelName())) {
            return false;
        }

        String qfs_fw_rename_support = "4.3.0";
        if(QCL_FirmwareParserUtil.validNASFWversion(qfs_fw_rename_support, server.getFWversion()))
        {
            return true;
        }

        return false;
    }

    /**
     * List positions match the stored rule values: 0 overwrite, 1 skip, 2 rename. Rename is
     * offered only for uploads, so downloads can only report 0 or 1.
     */
    public static void showShareLinkUploadDownloadPolicyDlg(Context context, boolean isUpload, ShareLinkActionListener.OnPolicySelectListener listener) {
        if (context == null) {
            return;
        }

        try {
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();
            HashMap<String, Object> item;

            item = new HashMap<String, Object>();
            item.put("item_master_info", context.getString(com.zendavel.media.R.string.rule_overwirte));
            items.add(item);

            item = new HashMap<String, Object>();
            item.put("item_master_info", context.getString(com.zendavel.media.R.string.rule_skip));
            items.add(item);
            if (isUpload) {
                item = new HashMap<String, Object>();
                item.put("item_master_info", context.getString(com.zendavel.media.R.string.rename));
                items.add(item);
            }
            QBU_DialogManagerV2.showMultiItemDialog(context,
                    context.getString(com.zendavel.media.R.string.str_for_file_with_the_same_name),
                    items, null, false, false, null, null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            QBU_UtilViewHolder tag = (QBU_UtilViewHolder) view.getTag();
                            // A view without a holder tag reports position 0, which is overwrite.
                            if (tag != null)
                                position = tag.position;
                            // The dialog is closed before the listener runs, so the listener may
                            // open another dialog.
                            if (null != QBU_DialogMgr.getInstance()) {
                                QBU_DialogMgr.getInstance().closeDialog();
                            }
                            if (listener != null)
                                listener.OnPolicySelect(position);
                        }
                    });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The server row goes first, then its pre-download entries, extra info and auto-upload resume
     * data. An exception stops the remaining steps.
     */
    public static void deleteServerAndRelateInfo(Context context, String uniqueID) {
        if(uniqueID == null || uniqueID.isEmpty() || context == null)
            return;
        try {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            serverController.deleteServer(uniqueID);

            QCL_PreDownloadListController predownloadList = QCL_PreDownloadListController.getInstance(context);
            if (predownloadList != null)
                predownloadList.deleteByServer(uniqueID);

            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(context);
            if(serverExtraInfoController != null)
                serverExtraInfoController.deleteExtraInfo(uniqueID);

            // auto upload resume data types 1..3
            for (int index = 1; index <= 3; ++index) {
                AutoUploadResumeData autoUploadResumeData = AutoUploadResumeHelper.getResumeDate(context, index);
                if (autoUploadResumeData != null) {
                    // Resume data is dropped only for types 1..3 that point at this server. UUIDs
                    // are compared ignoring case.
                    if (uniqueID.equalsIgnoreCase(autoUploadResumeData.getServerUUID())) {
                        CommonResource.deleteAutoUploadResumeData(context, index);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void addServerAndRelateInfo(Context context, QCL_Server server) {
        if(server == null)
            return;
        try {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            serverController.newServer(server);

            // The new ID is read back from the controller, because the passed server has none
            // until newServer stores it.
            String uniqueID = ServerRuntimeDataManager.getServerController().getLatestServerUniqueID();

            if(uniqueID != null && !uniqueID.equals("")) {
                server.setUniqueID(uniqueID);
                addServerOverwriteInfo(context, server);
            }
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void addServerOverwriteInfo(Context context, QCL_Server server) {
        try {
            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(context);
            // Defaults are written only when the firmware version is known, because supportRename
            // depends on it.
            if(serverExtraInfoController != null && server.getFWversion() != null && !server.getFWversion().isEmpty())
            {
                boolean support = supportRename(server);
                serverExtraInfoController.addNewServerDefaultInfo(server.getUniqueID(), support);
            }
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void checkOverwriteInfoAfterLogin(Context context, QCL_Server server) {
        try {
            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(context);
            if(serverExtraInfoController != null && server != null && server.getUniqueID() != null)
            {
                // Defaults are added only when no record exists, so a rule already stored for the
                // server is kept.
                if(serverExtraInfoController.checkServerExtraInfoExist(server.getUniqueID()) == null)
                {
                    addServerOverwriteInfo(context, server);
                }
            }
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Values 0 and 1 are inverted for the overwrite parameter: 0 gives "&overwrite=1" and 1 gives
     * "&overwrite=0". Any value of 2 or more, including the rename rule, gives "&mode=2&dup=" plus
     * the URL-encoded copy suffix.
     */
    public static String getOverwriteRule(Context context, int transferConflictRule) {
        String rule = "";
        if (transferConflictRule < 2)
            rule = "&overwrite=" + (transferConflictRule == 0 ? 1 : 0);	//0:overwrite, 1:not overwrite
        else {
            try {
                String name_suffix;
                // With a null context or an empty suffix string, the rename case returns "" and
                // adds no parameter.
                if (context != null) {
                    name_suffix = context.getString(com.zendavel.media.R.string.copy);
                    if (name_suffix != null && !name_suffix.isEmpty()) {
                        name_suffix = URLEncoder.encode(name_suffix, "UTF-8");
                        rule = "&mode=2&dup=" + replaceBlank(name_suffix);
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return rule;
    }

    /**
     * Unlike getOverwriteRule, values below 2 pass through unchanged, so 0 gives "&mode=0" and 1
     * gives "&mode=1".
     */
    public static String getCopyMoveOverwriteRule(Context context, int transferConflictRule) {
        String rule = "";
        if (transferConflictRule < 2)
            rule = "&mode=" + transferConflictRule;	//0:overwrite, 1:not overwrite
        else {
            try {
                String name_suffix;
                if (context != null) {
                    name_suffix = context.getString(com.zendavel.media.R.string.copy);
                    if (name_suffix != null && !name_suffix.isEmpty()) {
                        name_suffix = URLEncoder.encode(name_suffix, "UTF-8");
                        rule = "&mode=2&dup=" + replaceBlank(name_suffix);
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return rule;
    }

    public static String getRemoteFolderorPermissionError(Context context) {
        if(context == null)
            return "";
        try {
            // Returns "" for a null context or a missing resource, never null.
            return context.getResources().getString(CommonResource.getRemoteFolderorPermissionErrorId());
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
            return "";
        }
    }

    public static boolean isInDownloadFolder(Context context, String path)  //if need to skip download folder and path in download folder
    {
        try {
            SharedPreferences settings;
            settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            // Only when skip_downloadfolder is non-zero are paths under the download path
            // reported. The match is a plain prefix test.
            int skipDownloadFolder = settings.getInt("skip_downloadfolder", 0);
            if (skipDownloadFolder == 0) {
                return false;
            }
            if (path.startsWith(SystemConfig.getDownloadPath(context)))
                return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the last path segment is tested, so "dir/.cfg" counts as hidden. When the last
     * separator is not past index 0, the whole path is tested instead. Null or empty gives false.
     */
    public static boolean isHiddenFile(String path)
    {
        boolean result = false;
        if(path != null && !path.isEmpty())
        {
            int index = path.lastIndexOf(File.separator);
            if(0 < index && index < path.length())
            {
                String fileName = path.substring(index + 1);
                if(fileName != null && !fileName.isEmpty())
                {
                    if(fileName.startsWith("."))
                        return true;
                }
            }
            else
            {
                if(path.startsWith("."))
                    return true;
            }
        }
        return result;
    }

    public static void setContextForCloudAnalyics(Context context)
    {
        QCA_CloudAnalyticsManager.getInstance(context);
        AuthController.setContext(context);
    }
    public static String getServerUniqueID(QCL_Session session, QCL_Server server)
    {
        // The server's own ID is preferred over the session's server ID. The result is "" when
        // neither has one.
        if(server != null && !server.getUniqueID().isEmpty())
            return server.getUniqueID();
        if(session != null && session.getServer() != null && !session.getServer().getUniqueID().isEmpty())
        {
            return session.getServer().getUniqueID();
        }
        return "";
    }
}
