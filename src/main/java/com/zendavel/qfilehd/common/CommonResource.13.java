package com.zendavel.qfilehd.common;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import com.zendavel.qfilehd.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qfilehd.common.broadcastreceiver.QsirchBroadcastReceiver;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeData;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for auto upload settings. The settings are stored in one private shared
 * preferences file and cover three targets: NAS, QGenie and monitor folder.
 */
public class CommonResource {

    /**
     * Each call registers new receiver instances. If the first registration throws, the Qsirch
     * receiver is not registered either.
     */
    public static void registerConnectReceiver(Context context) {
        if(context == null){
            return;
        }

        try {
            IntentFilter intent = new IntentFilter();
            intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ConnectivityChangeBroadcastReceiver receiver = new ConnectivityChangeBroadcastReceiver();
            context.registerReceiver(receiver, intent);

            intent = new IntentFilter();
            intent.addAction("com.zendavel.mobile.qsirch.getAppDownloadFolder");
            QsirchBroadcastReceiver qsirchReceiver = new QsirchBroadcastReceiver();
            context.registerReceiver(qsirchReceiver, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Battery optimization exemption exists only from API 23 (M), so older versions always count
     * as exempt.
     */
    public static boolean isAppInBatteryWhiteList(Context context) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // getPackageName() is the app's own package, so this reports whether this app is exempt.
        return pm.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * The settings screen opened here lists apps; it does not grant the exemption by itself. If
     * the fallback screen is also missing, its ActivityNotFoundException reaches the caller.
     */
    public static void requestToBatteryWhiteList(Activity activity) {

        try {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            activity.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException e)
        {
            //fall back to the battery usage screen when the battery optimization settings screen is not available
            activity.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
        }
    }

    /**
     * Below M the user's "auto_upload_foreground_service" preference decides, with only 1 counting
     * as enabled. From M on, the battery exemption decides. A null context or any exception gives
     * false.
     */
    public static boolean isAutoUploadBackgroundSettingEnable(Context context) {
        boolean bAutoUploadBackgroudSettingEnable = false;
        if(context == null){
            return false;
        }

        try {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                if (sharedPrefs.getInt("auto_upload_foreground_service", 0) == 1) {
                    bAutoUploadBackgroudSettingEnable = true;
                }
            }else{
                bAutoUploadBackgroudSettingEnable = isAppInBatteryWhiteList(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return bAutoUploadBackgroudSettingEnable;
    }

    /**
     * The service is started only when hasAmyAutoUplodSetting returns true. Any exception from
     * startService, such as when the app may not start a service in the background, is printed and
     * ignored.
     */
    public static void startQsyncService(Context context) {
        try{
            if (CommonResource.hasAmyAutoUplodSetting()) {
                Intent intent = new Intent(context, QsyncService.class);
                context.startService(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null server gives "". A null context returns the server's value as it is, with no
     * preference fallback. If the value is empty, it is refilled from preferences and read again,
     * so it can still be empty or null.
     */
    public static String getDisplayPhotoAutoUploadPath(Context context, QCL_Server qsyncServer) {
        if(qsyncServer == null) {
            return "";
        }

        if(context == null) {
            return qsyncServer.getDisplayPhotoAutoUploadPath();
        }

        try{
            if(qsyncServer.getDisplayPhotoAutoUploadPath() == null || qsyncServer.getDisplayPhotoAutoUploadPath().isEmpty()){
                updateAutoUploadPathInfo(context, qsyncServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return qsyncServer.getDisplayPhotoAutoUploadPath();
    }

    public static String getPhotoAutoUploadPath(Context context, QCL_Server qsyncServer) {
        if(qsyncServer == null) {
            return "";
        }

        if(context == null) {
            return qsyncServer.getPhotoAutoUploadPath();
        }
        try{
            if(qsyncServer.getPhotoAutoUploadPath() == null || qsyncServer.getPhotoAutoUploadPath().isEmpty()){
                updateAutoUploadPathInfo(context, qsyncServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return qsyncServer.getPhotoAutoUploadPath();
    }

    /**
     * Fills the server's auto upload paths from preferences, using the QGenie keys when either
     * QGenie check holds and the NAS keys otherwise. Empty preference values leave the server's
     * own value unchanged. A null context or server is caught as an exception.
     */
    public static void updateAutoUploadPathInfo(Context context, QCL_Server qsyncServer) {

        try{
            boolean isGenie = isQGenieAutoUploadServer(qsyncServer) || qsyncServer.isQGenie();
            DebugLog.log("isGenie: "+isGenie)  ;
            SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            String autouploadRealPath = sharedPrefs.getString(isGenie ? "qgenie_autoupload_realpath" : "nas_autoupload_realpath", "");
            String autouploadDisplayPath = sharedPrefs.getString(isGenie ? "qgenie_autoupload_displaypath" : "nas_autoupload_displaypath", "");

            DebugLog.log(" autouploadRealPath: "+autouploadRealPath)  ;

            DebugLog.log(" autouploadDisplayPath: "+autouploadDisplayPath)  ;

            if(autouploadRealPath != null && ! autouploadRealPath.isEmpty()){
                qsyncServer.setPhotoAutoUploadPath(autouploadRealPath);
            }

            if(autouploadDisplayPath != null && ! autouploadDisplayPath.isEmpty()){
                qsyncServer.setPhotoAutoUploadDisplayPath(autouploadDisplayPath);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same rules as getDisplayPhotoAutoUploadPath, but for the monitor folder keys.
     */
    public static String getDisplayMonitorFolderUploadPath(Context context, QCL_Server monitorServer) {
        if(monitorServer == null) {
            return "";
        }

        if(context == null) {
            return monitorServer.getDisplayMonitorFolderUploadPath();
        }

        try{
            if(monitorServer.getDisplayMonitorFolderUploadPath() == null || monitorServer.getDisplayMonitorFolderUploadPath().isEmpty()){
                updateMonitorPathInfo(context, monitorServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return monitorServer.getDisplayMonitorFolderUploadPath();
    }

    public static String getMonitorFolderUploadPath(Context context, QCL_Server monitorServer) {
        if(monitorServer == null) {
            return "";
        }

        if(context == null) {
            return monitorServer.getMonitorFolderUploadPath();
        }
        try{
            if(monitorServer.getMonitorFolderUploadPath() == null || monitorServer.getMonitorFolderUploadPath().isEmpty()){
                updateMonitorPathInfo(context, monitorServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return monitorServer.getMonitorFolderUploadPath();
    }

    public static void updateMonitorPathInfo(Context context, QCL_Server monitorServer) {

        try{
            SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            String monitorRealPath = sharedPrefs.getString("nas_monitor_realpath", "");
            String monitorDisplayPath = sharedPrefs.getString("nas_monitor_displaypath", "");

            DebugLog.log(" monitorRealPath: "+monitorRealPath)  ;

            DebugLog.log(" monitorDisplayPath: "+monitorDisplayPath)  ;

            if(monitorRealPath != null && ! monitorRealPath.isEmpty()){
                monitorServer.setMonitorFolderUploadPath(monitorRealPath);
            }

            if(monitorDisplayPath != null && ! monitorDisplayPath.isEmpty()){
                monitorServer.setMonitorFolderUploadDisplayPath(monitorDisplayPath);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Seeds the path preferences from the servers. It writes a key only when the stored value is
     * empty and the server value is not, so values already saved are never overwritten. This is
     * the reverse direction of updateAutoUploadPathInfo and updateMonitorPathInfo.
     */
    public static void setAutoUploadAllPath(Context context) {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();

        if(serverController == null){
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if(sharedPrefs == null){
            return ;
        }

        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        if(prefsEditor == null){
            return ;
        }

        QCL_Server qsyncServer = serverController.getQsyncServer();
        if(qsyncServer != null){
            String qsyncAutoUploadRealPath = sharedPrefs.getString("nas_autoupload_realpath", "");
            if(qsyncAutoUploadRealPath == null || qsyncAutoUploadRealPath.isEmpty()){
                String autouploadPath = qsyncServer.getPhotoAutoUploadPath();
                if(!autouploadPath.isEmpty()){
                    prefsEditor.putString("nas_autoupload_realpath", autouploadPath).commit();
                }
            }

            String qsyncAutoUploadDisplayPath = sharedPrefs.getString("nas_autoupload_displaypath", "");
            if(qsyncAutoUploadDisplayPath == null || qsyncAutoUploadDisplayPath.isEmpty()){
                String autouploadDisplayPath = qsyncServer.getDisplayPhotoAutoUploadPath();
                if(!autouploadDisplayPath.isEmpty()){
                    prefsEditor.putString("nas_autoupload_displaypath", autouploadDisplayPath).commit();
                }
            }
        }

        QCL_Server qgenieServer = serverController.getQGenieAutoUploadServer();
        if(qgenieServer != null){
            String qgenieAutoUploadRealPath = sharedPrefs.getString("qgenie_autoupload_realpath", "");
            if( (qgenieAutoUploadRealPath == null || qgenieAutoUploadRealPath.isEmpty()) && !qgenieServer.getPhotoAutoUploadPath().isEmpty()){
                prefsEditor.putString("qgenie_autoupload_realpath", qgenieServer.getPhotoAutoUploadPath()).commit();
            }

            String qgenieAutoUploadDisplayPath = sharedPrefs.getString("qgenie_autoupload_displaypath", "");
            if( (qgenieAutoUploadDisplayPath == null || qgenieAutoUploadDisplayPath.isEmpty()) && !qgenieServer.getDisplayPhotoAutoUploadPath().isEmpty()){
                prefsEditor.putString("qgenie_autoupload_displaypath", qgenieServer.getDisplayPhotoAutoUploadPath()).commit();
            }
        }

        QCL_Server monitorServer = serverController.getMonitorFolderAutoUploadServer();
        if(monitorServer != null){
            String monitorAutoUploadRealPath = sharedPrefs.getString("nas_monitor_realpath", "");
            if( (monitorAutoUploadRealPath == null || monitorAutoUploadRealPath.isEmpty()) &&  !monitorServer.getMonitorFolderUploadPath().isEmpty()){
                prefsEditor.putString("nas_monitor_realpath", monitorServer.getMonitorFolderUploadPath()).commit();
            }

            String monitorAutoUploadDisplayPath = sharedPrefs.getString("nas_monitor_displaypath", "");
            if( (monitorAutoUploadDisplayPath == null || monitorAutoUploadDisplayPath.isEmpty()) &&  !monitorServer.getDisplayMonitorFolderUploadPath().isEmpty()){
                prefsEditor.putString("nas_monitor_displaypath", monitorServer.getDisplayMonitorFolderUploadPath()).commit();
            }
        }

    }

    /**
     * DataType 0 is the NAS, 1 is QGenie and 2 is the monitor folder, which is one less than the
     * numbering of the resume methods. Any other value commits no change. A null path passed to
     * putString removes that key.
     */
    public static void updateAutoUploadMonitorPath(Context context, int DataType, String realPath, String displayPath) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if(sharedPrefs == null){
            return ;
        }

        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        if(prefsEditor == null){
            return ;
        }

        if(DataType == 0){
            prefsEditor.putString("nas_autoupload_realpath", realPath);
            prefsEditor.putString("nas_autoupload_displaypath", displayPath);
        }else if(DataType == 1){
            prefsEditor.putString("qgenie_autoupload_realpath", realPath);
            prefsEditor.putString("qgenie_autoupload_displaypath", displayPath);
        }else if(DataType == 2){
            prefsEditor.putString("nas_monitor_realpath", realPath);
            prefsEditor.putString("nas_monitor_displaypath", displayPath);
        }

        prefsEditor.commit();
    }

    /**
     * Only checks that a date string and a context are present. The date's format is not checked
     * here.
     */
    public static boolean isCheckByDate(Context context, String specificDate) {
        if(specificDate == null || specificDate.isEmpty() || context == null){
            return false;
        }

        return  true;
    }

    public static boolean isFileModifyAfterDate(String filePath, String dateTime) {

        boolean isModifyAfterDate = true;

        // With no path or no date, there is nothing to filter on, so the file is included.
        if(filePath == null || filePath.isEmpty() || dateTime == null || dateTime.isEmpty()){
            return  true;
        }

        try{
            File file = new File(filePath);
            long lastModifiedTime = file.lastModified();
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy/MM/dd");
            String fileModifyDate = dateTimeFormatter.format((new Date(lastModifiedTime))).toString();
            DebugLog.log("0905 date : " + dateTime);
            DebugLog.log("0905 fileModifyDate : " + fileModifyDate);
            int fileModifyDateInt = transferDateToInt(fileModifyDate);
            int specificDateInt = transferDateToInt(dateTime);

            // A result of 0 means a date could not be parsed. In that case the file is treated as
            // modified after the date.
            if( fileModifyDateInt != 0 && specificDateInt != 0){
                // Both dates are compared as yyyyMMdd integers, so a file modified on the given
                // day still counts as after it. A missing file reports lastModified 0, which
                // formats as the epoch day and so falls before any later date.
                if(fileModifyDateInt < specificDateInt){
                    isModifyAfterDate = false;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return isModifyAfterDate;
    }

    /**
     * Removes the slashes and parses what remains, so "12/34" gives 1234. Null, empty, non-numeric
     * or out-of-int-range input gives 0, and callers treat 0 as "no date".
     */
    public static int transferDateToInt(String date) {

        if(date == null || date.isEmpty()){
            return 0;
        }

        int dateInt = 0;

        String noticeDate = date.replace("/", "");

        try {
            dateInt = Integer.parseInt(noticeDate);

        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return dateInt;
    }

    /**
     * Puts the "_temp" keys back to their defaults, committing after each put. The selected server
     * id and source selection temp keys are not reset here.
     */
    public static void resetAutoUploadTempSetting(Context context) {

        try{
            SharedPreferences sp = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.putInt("auto_upload_rule_temp", 2).commit();
            e.putString("auto_upload_rule_bydate_temp", "").commit();
            e.putInt("auto_upload_subfolder_default_value_temp", 0).commit();
            e.putInt("auto_upload_original_name_default_value_temp", 1).commit();
            e.putInt("auto_upload_conflict_default_value_temp", -1).commit();
            e.putString("auto_upload_select_folder_temp","").commit();
            e.putString("auto_upload_select_display_folder_temp","").commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies the saved resume record for dataType into the "_temp" preference keys and reloads its
     * album or monitor folder snapshot. With no record, nothing changes.
     */
    public static void resumeAutouploadData(Context context, int dataType) {

        if(context == null){
            return;
        }

        // 1: NAS, 2: QGenie, 3: monitor folder
        if(dataType < 1 || dataType > 3){
            return;
        }

        AutoUploadResumeData currentData = AutoUploadResumeHelper.getResumeDate(context, dataType);
        if(currentData == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("auto_upload_select_nasid_temp",currentData.getServerUUID()).commit();
            editor.putString("auto_upload_select_folder_temp",currentData.getTargetPath()).commit();
            editor.putString("auto_upload_select_display_folder_temp",currentData.getTargetDisplayPath()).commit();

            if(dataType != 3){
                editor.putInt("auto_upload_subfolder_default_value_temp",currentData.getCreateSubfolder()).commit();
                editor.putInt("auto_upload_original_name_default_value_temp",currentData.getUseOriginalName()).commit();
                // This put has no commit of its own. It is written by the commit of the next put
                // on the same editor.
                editor.putInt("auto_upload_select_source_temp",currentData.getSourceSelectType());

                if(currentData.getSourceSelectType() == 3){
                    if(dataType == 1) {
                        ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 13);
                        setSelectUploadAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(13));
                    }else{
                        // Record types 1 and 2 keep their album snapshots apart: list 13 belongs
                        // to type 1 and list 14 to type 2. The same ids are used in
                        // saveAutoUploadResumeData and deleteAutoUploadResumeData.
                        ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 14);
                        setSelectUploadAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(14));
                    }
                }
            }else {
                setSelectUploadAlbumList(AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(52));
            }

            editor.putInt("auto_upload_rule_temp",currentData.getUploadRule()).commit();
            editor.putString("auto_upload_rule_bydate_temp",currentData.getSpecificDate()).commit();
            editor.putInt("auto_upload_conflict_default_value_temp",currentData.getConflictRule()).commit();
        }
    }

    public static void deleteAutoUploadResumeData(Context context, int dataType) {
        if(context == null){
            return;
        }

        if(dataType < 1 || dataType > 3){
            return;
        }

        AutoUploadResumeHelper.deleteResumeData(context, dataType);
        if(dataType == 1) {
            ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 13);
            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 13);
        }else if(dataType == 2) {
            ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 14);
            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 14);
        }else{
            AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(context, 52);
            AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(context, 52);
        }
    }

    public static void saveAutoUploadResumeData(Context context, int dataType) {

        if(context == null){
            return;
        }

        if(dataType < 1 || dataType > 3){
            return;
        }

        try{
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QCL_Server server;
            SharedPreferences sp = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);

            int autoUploadRule;
            int autoUploadSubFolder;
            int autoUploadOriginalName;
            int autoUploadFileConflict;
            int autoUploadSourceSelect;
            String autoUploadTargetPath;
            String autoUploadDisplayTargetPath;
            String autoUploadSpecificDate;

            AutoUploadResumeData resumeData = new AutoUploadResumeData();
            // Old resume data and snapshot lists for this type are cleared first, so each type
            // keeps one record. If a later step throws, for example on a null controller or
            // server, the exception is only printed and no resume data is left for the type.
            deleteAutoUploadResumeData(context,dataType);

            if(dataType == 1){
                server = serverController.getQsyncServer();
                autoUploadSourceSelect = sp.getInt("auto_upload_select_folder", 1);
                autoUploadTargetPath = getPhotoAutoUploadPath(context, server);
                autoUploadDisplayTargetPath = getDisplayPhotoAutoUploadPath(context, server);
                autoUploadSubFolder = sp.getInt("nas_autoupload_to_single_folder", 0);
                autoUploadRule = sp.getInt("photo_auto_upload_existing_photos", 0);
                autoUploadSpecificDate = sp.getString("photo_auto_upload_existing_photos_bydate", "");
                autoUploadOriginalName = sp.getInt("photo_upload_use_original_filename", 0);
                // With no stored conflict rule, the default is 2 when supportRename accepts the
                // server and 1 otherwise. Type 2 always defaults to 1.
                int upload_conflict_rule_nas = CommonResource.supportRename(server) ? 2 : 1;
                autoUploadFileConflict = sp.getInt("upload_conflict_rule_nas", upload_conflict_rule_nas);

                resumeData.setDataType(1);
                ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 13);
                ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 13);


                if(autoUploadSourceSelect == 3) {
                    ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 11);
                    // This copies the current album selection (list 11) into the resume snapshot
                    // (list 13). Type 2 copies list 12 into 14, and the monitor folder type copies
                    // list 51 into 52.
                    ServerAutoUploadAlbumSelectHelper.addAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(11), context, 13);
                }

            }else if(dataType == 2){
                server = serverController.getQGenieAutoUploadServer();
                autoUploadSourceSelect = sp.getInt("auto_upload_select_folder_qgenie", 1);
                autoUploadTargetPath = getPhotoAutoUploadPath(context, server);
                autoUploadDisplayTargetPath = getDisplayPhotoAutoUploadPath(context, server);
                autoUploadSubFolder = sp.getInt("qgenie_autoupload_to_single_folder", 0);
                autoUploadRule = sp.getInt("qgenie_photo_auto_upload_existing_photos", 0);
                autoUploadSpecificDate = sp.getString("qgenie_photo_auto_upload_existing_photos_bydate", "");
                autoUploadOriginalName = sp.getInt("qgenie_photo_upload_use_original_filename", 0);

                autoUploadFileConflict = sp.getInt("upload_conflict_rule_qgenie", 1);
                resumeData.setDataType(2);
                ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 14);
                ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 14);
                if(autoUploadSourceSelect == 3) {
                    ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 12);
                    ServerAutoUploadAlbumSelectHelper.addAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(12), context, 14);
                }
            }else {
                server = serverController.getMonitorFolderAutoUploadServer();
                // The monitor folder type has no source choice, subfolder option or naming option,
                // so fixed values are stored. resumeAutouploadData skips them for type 3.
                autoUploadSourceSelect = 1;
                autoUploadSubFolder = 0;
                autoUploadOriginalName = 1;
                autoUploadTargetPath = getMonitorFolderUploadPath(context, server);
                autoUploadDisplayTargetPath = getDisplayMonitorFolderUploadPath(context, server);
                autoUploadRule = sp.getInt("monitorfolder_auto_upload_existing_file", 0);
                autoUploadSpecificDate = sp.getString("monitorfolder_auto_upload_existing_file_bydate", "");
                autoUploadFileConflict = sp.getInt("monitorfolder_autoupload_upload_rule", CommonResource.supportRename(server) ? 2 : 1);

                resumeData.setDataType(3);

                AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(context, 51);
                AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(context, 52);
                AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(context, 52);
                AutoUploadMonitorFolderSelectHelper.addMonitorFolderList(AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51), context, 52);
            }

            resumeData.setServerUUID(server.getUniqueID());
            resumeData.setServerHost(server.getHost());
            resumeData.setServerAccount(server.getUsername());
            resumeData.setSourceSelectType(autoUploadSourceSelect);
            resumeData.setTargetPath(autoUploadTargetPath);
            resumeData.setTargetDisplayPath(autoUploadDisplayTargetPath);
            resumeData.setCreateSubfolder(autoUploadSubFolder);
            resumeData.setUploadRule(autoUploadRule);
            resumeData.setSpecificDate(autoUploadSpecificDate);
            resumeData.setUseOriginalName(autoUploadOriginalName);
            resumeData.setConflictRule(autoUploadFileConflict);


            AutoUploadResumeHelper.addResumeData(context, resumeData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
