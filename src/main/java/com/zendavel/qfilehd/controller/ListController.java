package com.zendavel.qfilehd.controller;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.CloudDriveItem;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.util.CloudService;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListController {
    public static final String REMOTE_DEVICE_PROTOCOL_CIFS = "cifs";
    public static final String REMOTE_DEVICE_PROTOCOL_FTP = "ftpfs";
    public static final String REMOTE_DEVICE_PROTOCOL_WEBDAV = "davfs";

    /**
     * These codes are not contiguous: 0–15, then 33, 46, 80, 91, 92 and 99999. Code that compares
     * them must use the named constants, not ranges.
     */
    public static final int ResponseStatusFailure = 0;
    public static final int ResponseStatusSuccess = 1;
    public static final int ResponseStatusFileExists = 2;
    public static final int ResponseStatusAuthFail = 3;
    public static final int ResponseStatusPermissionDenied = 4;
    public static final int ResponseStatusFileNotExist = 5;
    public static final int ResponseStatusFileExtracting = 6;
    public static final int ResponseStatusFileIOError = 7;
    public static final int ResponseStatusWFMClose = 8;
    public static final int ResponseStatusQuotaLimitExceeded = 9;

    public static final int ResponseStatusDenySource = 10;
    public static final int ResponseStatusDenyDest = 11;
    public static final int ResponseStatusMountIllegalName = 12;
    public static final int ResponseStatusMountExceedMax = 13;
    public static final int ResponseStatusExceedShareMax = 14;
    public static final int ResponseStatusNeedCheck = 15;

    public static final int ResponseStatusFolderExists = 33;
    public static final int ResponseStatusRemoteFolderPermissionError = 46;
    public static final int ResponseStatusCacheMountRenameFail = 80;
    public static final int ResponseStatusAjaxFail = 91;
    public static final int ResponseStatusEmptyResponse = 92;
    public static final int ResponseStatusConnectTimeout = 99999;

    public static final int GET_DAEMON_TYPE_ALL = 0;
    public static final int GET_DAEMON_TYPE_COPYMOVE = 10;
    public static final int GET_DAEMON_TYPE_COPY = 11;
    public static final int GET_DAEMON_TYPE_MOVE = 12;
    public static final int GET_DAEMON_TYPE_NOT_COPYMOVE = 19;
    public static final int GET_DAEMON_TYPE_COMPRESS_UNCOMPRESS = 20;
    public static final int GET_DAEMON_TYPE_COMPRESS = 21;
    public static final int GET_DAEMON_TYPE_UNCOMPRESS = 22;
    public static final int GET_DAEMON_TYPE_DELETE = 100001;

    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_LIST = "Disk_List";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_NAME = "Disk_Name";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_NUM = "Disk_Num";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL = "Disk_Vol";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL_LABEL = "Vol_Label";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MODEL = "Disk_Model";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MANUFACTURE = "Disk_Manufacture";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SIZE_INFO = "Disk_Size_Info";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SELECTED = "Disk_Selected";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SHARE_FOLDER = "Share_Folder";
    public static final String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_NAS_TYPE = "storage_v2";

    public static final String REMOVE_EXTERNAL_STORAGE_DISK_DEVICE_RETURNKEY_STORAGE_V2 = "storage_v2";
    public static final String REMOVE_EXTERNAL_STORAGE_DISK_DEVICE_RETURNKEY_AUTHPASSED = "authPassed";

    /**
     * This ends with '?', so an action such as HLS_PLAYACTION_URL can be appended directly, with
     * HLS_TID adding the next parameter.
     */
    public static final String HLS_APPEND_URL = "/video/video.m3u8?";
    public static final String HLS_KEEPALIVE_URL = "a=keep_HLS_alive";
    public static final String HLS_PLAYACTION_URL = "a=get_M3U8";
    public static final String HLS_STOPALIVE_URL = "a=stop_HLS";
    public static final String HLS_TID = "&tid=";

    private static final int SEARCH_CONNECT_TIMEOUT = 240000;
    private static final int SEARCH_READ_TIMEOUT = 240000;
    private static final String SSLON = "https://";

    public static final String TEAMFOLDER_REAL_START_PATH = "/home/.Qsync/.qtf_TeamFolder/";
    public static final String TEAMFOLDER_REPLACE_PATH = "@qtf+temp_";
    /**
     * These two values tell shared-with-me (1) apart from shared-to-others (2).
     */
    public static final int TEAMFOLDER_SHARE_TO_OTHER = 2;
    public static final int TEAMFOLDER_SHARE_WITH_ME = 1;
    public static final String TEAMFOLDER_STARTPATH = "qtf://";

    /**
     * These are single-bit values, so several can be combined in one mask. For example, ACCEPT |
     * SHARING = 32 | 512 = 544.
     */
    public static final long WFM_EVENT_STATUS_INVALID_USER = 1L;
    public static final long WFM_EVENT_STATUS_COPY_FAIL = 2L;
    public static final long WFM_EVENT_STATUS_LINK_FAIL = 4L;
    public static final long WFM_EVENT_STATUS_WAIT = 8L;
    public static final long WFM_EVENT_STATUS_DENY = 16L;
    public static final long WFM_EVENT_STATUS_ACCEPT = 32L;
    public static final long WFM_EVENT_STATUS_CANCEL = 64L;
    public static final long WFM_EVENT_STATUS_LEAVE = 128L;
    public static final long WFM_EVENT_HIDDEN = 256L;
    public static final long WFM_EVENT_SHARING = 512L;
    public static final long WFM_EVENT_OWNER = 1024L;
    public static final long WFM_EVENT_MIGRATE = 2048L;

    public static boolean isloading = false;
    private static int progressTemp = 0;

    public static ArrayList<FileItem> getPhotoList(ArrayList<FileItem> fileList) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        // Every item must have a non-null type, because equals is called on it.
        for (FileItem item : fileList) {
            if (item.getType().equals(CommonResource.PHOTO_TYPE)) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<FileItem> getAudioList(ArrayList<FileItem> fileList) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (FileItem item : fileList) {
            if (item.getType().equals(CommonResource.AUDIO_TYPE)) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<FileItem> getMediaFileList(ArrayList<FileItem> fileList,String type){
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        // A null or empty type returns an empty list without looking at fileList.
        if(type == null || type.equals("")){
            return list;
        }
        for (FileItem item : fileList) {
            if (item.getType().equals(type)) {
                list.add(item);
            }
        }
        return list;
    }

    public static ArrayList<CloudDriveItem> getRemoteVolumeIconListByCachemount(QCL_Session session, QCL_Server server, Context context, SystemInfo info) {
        ArrayList<CloudDriveItem> list = new ArrayList<CloudDriveItem>();
        // A null session returns an empty list without recording analytics. The analytics call at
        // the end depends on the session being non-null.
        if (session == null) {
            return list;
        }
        long startTime = System.currentTimeMillis();
        String status = "Success";
        String errorMag = "";
        try {
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() +
                    "/cgi-bin/qpkg/CacheMount/cache_mount.cgi?func=get_cloud_list&sid=" + session.getSid();
            DebugLog.log("getRemoteVolumeIconListByCachemount destUrl: " + destUrl);
            String response = ListController.getRequest(destUrl, session);
            DebugLog.log("getRemoteVolumeIconListByCachemount response: " + response);
            ObjectMapper objectMapper = new ObjectMapper();
            // Fields not modelled in CloudService are ignored, and names match regardless of case,
            // so extra or differently cased keys in the response do not fail the parse.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            CloudService cloudService;
            try {
                cloudService = objectMapper.readValue(response, CloudService.class);
                // One CloudDriveItem per key under "data". The key itself becomes the item's
                // protocol.
                for (String protocol : cloudService.getData().keySet()) {
                    DebugLog.log("getRemoteVolumeIconListByCachemount dataKey: " + protocol);
                    CloudService.ServiceInfo serviceInfo = (CloudService.ServiceInfo) cloudService.getData().get(protocol);
                    CloudDriveItem item = new CloudDriveItem();
                    item.setProtocol(protocol);
                    item.setName(serviceInfo.getName());
                    item.setIcon(serviceInfo.getIcon());
                    item.setIcon_16(serviceInfo.getIcon_16());
                    item.setIcon_50(serviceInfo.getIcon_50());
                    item.setAuth_url(serviceInfo.getAuth_url());
                    list.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();

                status = "Failure";
                errorMag = "Exception Error";
            }
        } catch (Exception e) {
            e.printStackTrace();

            status = "Failure";
            errorMag = "Exception Error";
        }
        // Recorded once on every path after the session check, with status still "Success" unless
        // a catch changed it.
        QCL_PrivacyUtil.addCgiAnalytics(context, "Cache Mount", "Get Cache Mount Volume Icon List",
                                        startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())),
                                        status, errorMag, CommonResource.getServerUniqueID(session,server));
        return list;
    }

    public static ArrayList<CloudDriveItem> getRemoteVolumeIconList(QCL_Session session,QCL_Server server, Context context, SystemInfo info) {
        // Servers that support CacheMount use the CacheMount endpoint instead. The code below runs
        // only when info is null or lacks that support.
        if (info != null && info.supportCacheMount()) {
            return getRemoteVolumeIconListByCachemount(session, server, context, info);
        }

        ArrayList<CloudDriveItem> list = new ArrayList<CloudDriveItem>();
        if (session == null) {
            return list;
        }
        long startTime = System.currentTimeMillis();
        String status = "Success";
        String errorMag = "";
        try {
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=remote_folder&subfunc=cloud_drive_list&sid=" + session.getSid();
            DebugLog.log("getRemoteVolumeIconList destUrl: " + destUrl);
            String response = ListController.getRequest(destUrl, session);
            DebugLog.log("getRemoteVolumeIconList response: " + response);
            JSONObject mainobj = new JSONObject(response);
            // Three outcomes: neither "count" nor "datas" means failure, using the server's
            // "status" text when present. A count of 0 is success with an empty list. Anything
            // else falls through to parsing. If "datas" is present without "count", or "count" is
            // not numeric, this throws and the catch below records Failure.
            if (!mainobj.has("count") && !mainobj.has("datas")) {
                if (mainobj.has("status"))
                    errorMag = "Unknown Error : " + mainobj.getString("status");
                else
                    errorMag = "Unknown Error";
                status = "Failure";
                // Each early return records its own analytics entry, so every call is logged
                // exactly once.
                QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume Icon List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errorMag,CommonResource.getServerUniqueID(session,server));
                return list;

            } else if (Integer.valueOf(mainobj.getString("count")) == 0) {
                status = "Success";
                QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume Icon List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errorMag,CommonResource.getServerUniqueID(session,server));
                return list;
            }

            // "datas" is read as a string and parsed again into an array. A value that is not a
            // JSON array throws, and the catch records Failure.
            JSONArray datas = new JSONArray(mainobj.getString("datas").toString());
            for (int i = 0; i < datas.length(); i++) {
                String protocol = "";
                String name = "";
                String icon = "";
                String icon_16 = "";
                String icon_50 = "";
                String auth_url = "";
                // Any missing field stays an empty string rather than null, so every item has all
                // six fields set.
                JSONObject jsonObj = datas.getJSONObject(i);
                if (jsonObj.has("protocol"))
                    protocol = jsonObj.getString("protocol");
                if (jsonObj.has("name"))
                    name = jsonObj.getString("name");
                if (jsonObj.has("icon"))
                    icon = jsonObj.getString("icon");
                if (jsonObj.has("icon_16"))
                    icon_16 = jsonObj.getString("icon_16");
                if (jsonObj.has("icon_50"))
                    icon_50 = jsonObj.getString("icon_50");
                if (jsonObj.has("auth_url"))
                    auth_url = jsonObj.getString("auth_url");
                CloudDriveItem item = new CloudDriveItem();
                item.setProtocol(protocol);
                item.setName(name);
                item.setIcon(icon);
                item.setIcon_16(icon_16);
                item.setIcon_50(icon_50);
                item.setAuth_url(auth_url);
                list.add(item);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            status = "Failure";
            errorMag = "Exception Error";
        }
        QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume Icon List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errorMag,CommonResource.getServerUniqueID(session,server));
        return list;
    }

    public static ArrayList<FileItem> getWritableVolumeList(QCL_Session session, QCL_Server server, Context context, SystemInfo info){
        ArrayList<FileItem> list = getVolumeList(session,server,context,info);
        try{
            // Walks backwards so that removing index i never shifts an entry that has not been
            // checked yet. A forward loop would skip the element after each removal.
            for (int i = (list.size() - 1); i >= 0; i--) {
                if ((list.get(i).getRemoteConnectStatus() == 0) || (list.get(i).getRemoteIsCacheMount() == 1)) {    //先把不能用的清除,先假設ConnectStatus 0 OR CacheMount 1 時，不能用
                    list.remove(i);
                }
            }
        }catch (Exception e){
            // If anything throws partway through, the list is still returned with only the entries
            // above the failing index filtered out.
            DebugLog.log(e);
        }
        return list;
    }
}
