package com.zendavel.qfilehd.common;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeData;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeHelper;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommonResource {
    private static ArrayList<FileItem> teamFolderList  = new ArrayList<FileItem>();

    private static DownloadService sDownloadService = null;
    private static UploadService sUploadService = null;

    /**
     * True only when resume data exists for this type and its server UUID is still known. Any
     * exception gives false.
     */
    public static boolean checkHasResumeData(Context context, int resumeType){
        if (context == null){
            return false;
        }

        try{
            QBW_ServerController serverCtrl = ServerRuntimeDataManager.getServerController();

            AutoUploadResumeData resumeData = AutoUploadResumeHelper.getResumeDate(context, resumeType);
            if (resumeData == null){
                return false;
            }

            QCL_Server server = serverCtrl.getServer(resumeData.getServerUUID());
            if (server != null){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    // return value
    // 0: no need to prompt error message
    // 1: prompt change account message
    // 2: prompt source no exist error message
    // 3: prompt target no exist error message
    // 999: success
    public static int isResumable (Context context, int resumeType, QBW_CommandResultController ctrl){
        // Checks run in a fixed order: account (1), then source (2), then target (3). It returns
        // 999 only when all of them pass. An unknown type, no network, no resume data,
        // cancellation or any exception returns 0, so nothing is prompted.
        if (context == null){
            return 0;
        }

        switch (resumeType){
            case 1:
            case 2:
            case 3:
                break;

            default:
                return 0;
        }

        // Being offline returns 0 rather than an error code, so no prompt is shown.
        if (QCL_NetworkCheck.networkIsAvailable(context) == false){
            return 0;
        }

        QBW_ServerController serverCtrl = ServerRuntimeDataManager.getServerController();
        context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);

        AutoUploadResumeData resumeData = AutoUploadResumeHelper.getResumeDate(context, resumeType);
        if (resumeData == null){
            return 0;
        }

        if (ctrl != null && ctrl.isCancelled() == true){
            return 0;
        }

        try{
            QCL_Server server = serverCtrl.getServer(resumeData.getServerUUID());
            if (server == null){
                return 1;
            }

            // The stored server must still have the host and user that were saved with the job.
            // Any change is reported as an account change (1).
            if (server.getHost().equals(resumeData.getServerHost()) == false){
                return 1;
            }

            if (server.getUsername().equals(resumeData.getServerAccount()) == false){
                return 1;
            }

            // Cancellation is checked again after each stage, so a cancelled check returns 0
            // without making further server calls.
            if (ctrl != null && ctrl.isCancelled() == true){
                return 0;
            }

            // detect source and target
            String targetUnique = resumeData.getTargetPath();
            // For types 1 and 2 the source is checked only when the select type is 3 (albums).
            // Type 3 always checks the monitor folders on the device.
            if (resumeType == 1){
                if (resumeData.getSourceSelectType() == 3) {
                    ArrayList<QCL_DeviceAlbumItem> jobList = ServerAutoUploadAlbumSelectHelper.getAlbumList(13);
                    if (CommonResource.checkAlbumBucketIDExist(context, jobList) == false){
                        return 2;
                    }
                }
            }else if (resumeType == 2){
                if (resumeData.getSourceSelectType() == 3) {
                    ArrayList<QCL_DeviceAlbumItem> jobList = ServerAutoUploadAlbumSelectHelper.getAlbumList(14);
                    if (CommonResource.checkAlbumBucketIDExist(context, jobList) == false) {
                        return 2;
                    }
                }
            }else{
                ArrayList<QCL_DeviceAlbumItem> jobList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(52);
                if (CommonResource.checkDeviceFolderExist(jobList) == false){
                    return 2;
                }
            }

            // The target is checked after the source, so a missing source is reported ahead of a
            // missing target.
            if (targetUnique == null || targetUnique.isEmpty() == true){
                return 3;
            }

            if (ctrl != null && ctrl.isCancelled() == true){
                return 0;
            }

            // check is still available
            if (checkShareFolderExistOnNAS(context, server, targetUnique, ctrl) == false){
                return 3;
            }

            if (ctrl != null && ctrl.isCancelled() == true){
                return 0;
            }

        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }

        return 999;
    }

    /**
     * Returns the first path segment after dropping one leading slash. "/Public/a/b" and "Public"
     * both give "Public", and null or empty gives "".
     */
    private static String getShareFolderName (String targetUnique){
        if (targetUnique == null || targetUnique.isEmpty() == true){
            return "";
        }

        if (targetUnique.startsWith("/")){
            targetUnique = targetUnique.substring(1);
        }

        int index = targetUnique.indexOf("/");

        if (index != -1){
            return targetUnique.substring(0, index);
        }else{
            return targetUnique;
        }
    }

    /**
     * An empty target, no session, cancellation or any exception all return false, so every
     * failure reads as "target missing".
     */
    private static boolean checkShareFolderExistOnNAS(Context context, QCL_Server server, String targetUnique, QBW_CommandResultController ctrl){
        try{
            if (targetUnique == null || targetUnique.isEmpty() == true){
                return false;
            }

            QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, ctrl);
            // A session with an empty sid counts as no session.
            if (session == null || session.getSid().length() <= 0){
                return false;
            }
            if (ctrl != null && ctrl.isCancelled() == true){
                return false;
            }

            // Qsync paths need a Qsync session id. Those outside the team folder area count as
            // present without any listing. QGenie servers always take the share-root check below.
            if (server.isQGenie() == false && targetUnique.startsWith("/home/.Qsync") == true) {
                if (session.getQsyncSid() == null || session.getQsyncSid().length() <= 0) {
                    return false;
                }

                if (targetUnique.startsWith("/home/.Qsync/.qtf_TeamFolder/") == false) {
                    return true;
                } else {
                    ArrayList<FileItem> teamFolderList = ListController.getTeamFolderList(session, server, context, 1, null);
                    if (teamFolderList == null || teamFolderList.size() == 0) {
                        return false;
                    }

                    // Example: "/home/.Qsync/.qtf_TeamFolder/Proj/docs" becomes "Proj/docs/".
                    targetUnique = targetUnique.replace("/home/.Qsync/.qtf_TeamFolder/", "");
                    targetUnique = targetUnique + "/";

                    boolean result = false;

                    for (FileItem item : teamFolderList) {
                        // The trailing "/" on both sides makes this a whole-segment match.
                        // "Proj/docs/" matches team folder "Proj" but not "Pro".
                        if (targetUnique.startsWith(item.getOriginalPath() + "/") == true) {
                            result = true;
                            break;
                        }
                    }

                    return result;
                }
            }else{
                DebugLog.log("0911 checkShareFolderExistOnNAS : " + targetUnique);

                String rootFolderName = getShareFolderName(targetUnique);

                DebugLog.log("0911 checkShareFolderExistOnNAS : " + rootFolderName);

                ArrayList<FileItem> fList = ListController.getWritableShareRootFolderList(session, context, null, false);
                if (fList != null){
                    for (FileItem fItem : fList){
                        // Only the first path segment is compared with the writable share roots,
                        // ignoring case. Deeper folders are not checked.
                        if (fItem.getName().compareToIgnoreCase(rootFolderName) == 0){
                           return true;
                        }
                    }
                }

                return false;
            }

        }catch (Exception e){
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Every listed folder must exist on disk. One missing folder, or a null or empty list, gives
     * false.
     */
    public static boolean checkDeviceFolderExist (ArrayList<QCL_DeviceAlbumItem> deviceMonitorFolderList){
        if (deviceMonitorFolderList == null || deviceMonitorFolderList.size() == 0){
            return false;
        }

        for (QCL_DeviceAlbumItem item : deviceMonitorFolderList){
            File f = new File(item.getFullPath());

            if (f.exists() == false){
                return false;
            }
        }

        return true;
    }

    /**
     * True only when the list is non-empty and the summed matches equal its size. A null or empty
     * list returns false.
     */
    public static boolean checkAlbumBucketIDExist(Context context, ArrayList<QCL_DeviceAlbumItem> albumInfoList){
        if (albumInfoList == null || albumInfoList.size() == 0){
            return false;
        }

        int equalCount = 0;

        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] proj = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA
        };

        // The selection is shaped to close a surrounding parenthesis and add a group-by on the
        // bucket id, so each bucket comes back as one row. It only forms valid SQL when the
        // provider wraps the selection in parentheses, so keep its shape.
        String condition = " 1=1) group by (" + MediaStore.Audio.Media.BUCKET_ID;

        for (QCL_DeviceAlbumItem aItem : albumInfoList){
            // A new cursor is queried for every album because confirmAlbumBucketID reads it up to
            // the match or the end and then closes it.
            Cursor ca = context.getContentResolver().query(imagesUri, proj, condition, null, null);
            if (confirmAlbumBucketID(ca, aItem.getBucketId()) == true) {
                equalCount++;
            }
        }

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] video_proj =
                {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DATA
                };

        for (QCL_DeviceAlbumItem aItem : albumInfoList){
            Cursor ca = context.getContentResolver().query(videoUri, proj, condition, null, null);
            if (confirmAlbumBucketID(ca, aItem.getBucketId()) == true){
                equalCount++;
            }
        }

        // Image matches and video matches are added together and compared with the album count.
        // For example, 3 albums with 2 found among images and 1 among videos gives 3, which
        // returns true.
        if (equalCount == albumInfoList.size()){
            return true;
        }

        return false;
    }

    /**
     * Reads the cursor from its current position and closes it after the scan. A null or empty id,
     * or a null cursor, returns false and leaves the cursor untouched. An exception while reading
     * skips the close.
     */
    public static boolean confirmAlbumBucketID(Cursor aCursor, String aBucketID){
        boolean result = false;

        if (aBucketID != null && aBucketID.isEmpty() == false && aCursor != null){
            try{
                while(aCursor.moveToNext()){
                    String album = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID));
                    if (album != null && album.isEmpty() == false && album.equals(aBucketID) == true){
                        result = true;
                        break;
                    }
                }

                aCursor.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return result;
    }

    private static class UploadServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;
        UploadServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            // The static reference is set before the callback runs, so the callback can already
            // use the service.
            sUploadService = ((UploadService.UploadServiceBinder)service).getService();
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The callback is told first and the reference is cleared afterwards, so the callback
            // still sees the service while it handles the disconnect.
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sUploadService = null;
        }
    }

    private static class DownloadServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;
        DownloadServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, android.os.IBinder service) {
            // The static reference is set before the callback runs, so the callback can already
            // use the service.
            sDownloadService = ((DownloadService.DownloadServiceBinder)service).getService();
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The callback is told first and the reference is cleared afterwards, so the callback
            // still sees the service while it handles the disconnect.
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sDownloadService = null;
        }
    }

    public static class DownloadServiceToken {
        ContextWrapper mWrappedContext;

        DownloadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    public static class UploadServiceToken {
        ContextWrapper mWrappedContext;

        UploadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    private static boolean IsChargingForAutoUpload = false;
    public static boolean isChargingForAutoUpload() {
        return IsChargingForAutoUpload;
    }

    public static void setChargingForAutoUpload(boolean isChargingForAutoUpload) {
        IsChargingForAutoUpload = isChargingForAutoUpload;
    }

    public static boolean init() {
        return true;
    }

    public static String getCgiConnectPath(boolean qsync_Cgi){
        // Both paths end in "?" so callers can append query parameters directly.
        if(qsync_Cgi == true) {
            return "qsync/qsyncsrv.cgi?";
        } else {
            return "filemanager/utilRequest.cgi?";
        }
    }

    /**
     * Same set of types as isNetworkMediaDevice except type 2, which is network media that can
     * seek.
     */
    public static boolean isNetworkMediaCanNotSeekDevice(int deviceType){
        if(deviceType == 3 ||
                deviceType == 6 ||
                deviceType == 7 ||
                deviceType == 8 ||
                deviceType == 9 ||
                deviceType == 10 ||
                deviceType == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNetworkMediaDevice(int fileStationType) {
        if (fileStationType == 2
                || fileStationType == 3
                || fileStationType == 6
                || fileStationType == 7
                || fileStationType == 8
                || fileStationType == 9
                || fileStationType == 10
                || fileStationType == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static int getVideoPlayerDefaultValue() {
        return 3;
    }

    private static int transferVideoResolutionDefineToReal(int transcodeResolutionSetting){
        int transcodeResolution = 240;
        // Setting codes map to line heights: 0→240, 2→360, 3→480, 4→720 and 5→1080. A setting of 1
        // or any other value falls back to 240.
        switch(transcodeResolutionSetting) {
            case 0:
                transcodeResolution = 240;
                break;
            case 2:
                transcodeResolution = 360;
                break;
            case 3:
                transcodeResolution = 480;
                break;
            case 4:
                transcodeResolution = 720;
                break;
            case 5:
                transcodeResolution = 1080;
                break;

        }
        return transcodeResolution;
    }

    public static boolean isFileSizeOverLimitation(Context context, FileItem fItem) {
        return false;
    }

    public static class updateServerList implements Runnable {
        Context context;
        QCL_Server selServer;
        QCL_Server server;
        QCL_Session session;
        String ServerID;
        String[] domains;
        VlinkController1_1 vlinkCtrl;

        public updateServerList(
                Context context,
                QCL_Server server,
                QCL_Server selServer,
                QCL_Session session,
                String ServerID,
                String[] domains,
                VlinkController1_1 vlinkCtrl){
            this.context = context;
            this.server = server;
            this.session = session;
            this.ServerID = ServerID;
            this.domains = domains;
            this.selServer = selServer;
            this.vlinkCtrl = vlinkCtrl;
        }

        @Override
        public void run() {
            // domains needs at least eight entries. They are: 0 local IPs as a comma list, 1 the
            // mycloudnas value, 2 DDNS names as a comma list, 3 external IP, and 4 to 7 the
            // internal HTTP, internal HTTPS, external HTTP and external HTTPS ports. A null entry
            // leaves its field unchanged. A shorter array throws, which is logged below and ends
            // the update.
            try {
                QBW_ServerController serverCtrl = ServerRuntimeDataManager.getServerController();
                if(serverCtrl == null){
                    return;
                }

                if (server == null) return;

                String qfileCompatibleVerson = null;

                qfileCompatibleVerson = (AuthController.getFileStationAppVersion(session, new QBW_CommandResultController()));

                if(domains[0] != null) {
                    HashMap<String, String> localIPList = new HashMap<String, String>();
                    String[] splitAddress = domains[0].split(",");
                    for (int i = 0; i < splitAddress.length; i++) {
                        // Each address is stored as both key and value, so duplicate addresses
                        // collapse into one entry.
                        localIPList.put(splitAddress[i], splitAddress[i]);
                    }
                    server.setLocalIP(localIPList);
                }

                if(domains[1] != null && !domains[1].isEmpty()) {
                    server.setMycloudnas(domains[1]);
                }

                if(domains[2] != null) {
                    // An empty string clears the DDNS list, while null keeps the existing list.
                    if(domains[2].isEmpty()) {
                        server.setDdnsList(new ArrayList<String>());
                    } else {
                        ArrayList<String> ddns_List = new ArrayList<String>();
                        String[] splitAddress = domains[2].split(",");
                        for (int i = 0; i < splitAddress.length; i++) {
                            ddns_List.add(splitAddress[i].trim());
                        }
                        server.setDdnsList(ddns_List);
                    }
                }

                if(domains[3] != null) {
                    server.setExternalIP(domains[3]);
                }

                server.setUnknownDomainIP(false);
                // selServer must be non-null because its vlink id and mapped port are copied onto
                // the server.
                server.setVlinkId(selServer.getVlinkId());
                server.setMappedLocalPort(selServer.getMappedLocalPort());

                if(qfileCompatibleVerson != null && qfileCompatibleVerson.length() > 0){
                    server.setFileStationAppVersion(qfileCompatibleVerson);
                }
                if(session != null) {
                    server.setPassword(session.getPassword());
                }
                server.updateModifiedTime();
                server.setSameNasConfirmSuccess(true);
                // The server is saved before the ports are parsed. A non-numeric port then throws
                // NumberFormatException, but the address, version and password changes are already
                // stored.
                serverCtrl.updateServer(ServerID, server);

                if(domains[4] != null && !domains[4].isEmpty()) {
                    server.setInternalHttpPort(Integer.parseInt(domains[4]));
                }
                if(domains[5] != null && !domains[5].isEmpty()) {
                    server.setInternalHttpsPort(Integer.parseInt(domains[5]));
                }
                if(domains[6] != null && !domains[6].isEmpty()) {
                    server.setExternalHttpPort(Integer.parseInt(domains[6]));
                }
                if(domains[7] != null && !domains[7].isEmpty()) {
                    server.setExternalHttpsPort(Integer.parseInt(domains[7]));
                }


                // only take over the system ports when the NAS reported internal ports
                if(server.getInternalHttpPort() > 0){
                    server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                }
                if(server.getInternalHttpsPort() > 0){
                    server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                }
                server.updateModifiedTime();
                // This second save stores the port and system-port changes.
                serverCtrl.updateServer(ServerID, server);

                if(server.isQGenie()){
                    Device.setDate(server.getHost(), server.getWebPort(), server.getMAC0());
                }


                QBW_QidController qidCtrl = QidControllerManager.getInstance(context);
                if(qidCtrl != null) {
                    int count = qidCtrl.getCloudDeviceListCount();
                    if(count != 0){
                        // The returned server replaces the local one and is saved under its own
                        // unique id rather than ServerID.
                        server = qidCtrl.updateSimilarCloudDeviceToServer(server);
                        serverCtrl.updateServer(server.getUniqueID(), server);
                    }
                }

                // Set only when every step above finished without an exception.
                SystemConfig.UPDATE_SERVERLIST = true;

            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }
    }

    public static int transferWifiPolicy(int wifiPolicy){

        int result = 0;

        // Only policy 1 maps to 1, and every other value maps to 0.
        switch (wifiPolicy){
            case 1:
                result = 1;
                break;
        }

        return result;
    }

    public static int getRemoteFolderorPermissionErrorId(){
        int id = com.zendavel.media.R.string.you_do_not_have_the_correct_permission_storage_full;

        return id;
    }

}
