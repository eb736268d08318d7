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

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.database.data.QCL_PreDownloadInfo;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListFileData;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.ReceiverItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.json.JSONException;
import org.talraren.util.UtilString;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * List Controller class managment for get file/folder list.
 *
 * Static helpers that fetch list data from the server and turn it into FileItem entries.
 *
 * Static helpers that build File Station CGI URLs from a session and return parsed results.
 * Failures are logged and turned into a default value or a Handler message instead of being
 * thrown.
 *
 * Static helpers that send copy, move, rename and task-control requests to the NAS CGI for a
 * session. Copy results carry task type 3 and move results carry 2.
 *
 * Static helpers that build file-manager CGI URLs from a session, send them, and turn the JSON or
 * XML replies into app values.
 *
 * Static helpers that build NAS CGI and HLS URLs and parse their JSON replies. No state is kept
 * between calls.
 */
public class ListController {
    public static final String REMOTE_DEVICE_PROTOCOL_CIFS = "cifs";
    public static final String REMOTE_DEVICE_PROTOCOL_FTP = "ftpfs";
    public static final String REMOTE_DEVICE_PROTOCOL_WEBDAV = "davfs";

    /**
     * Result codes shared with callers. getActionTaskStatus writes the raw values 1, 4, 6 and 46
     * into a NasDaemonTaskState, and these equal ResponseStatusSuccess,
     * ResponseStatusPermissionDenied, ResponseStatusFileExtracting and
     * ResponseStatusRemoteFolderPermissionError. getFileListInFolder stores 99999, the value of
     * ResponseStatusConnectTimeout, as the temp list status when its request times out.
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

    /**
     * Daemon task type codes. getCopyStatus, getMoveStatus and getDeleteStatus pass the literals
     * 11, 12 and 100001, which equal COPY, MOVE and DELETE here, to getActionTaskStatus. That
     * method sends any value from 1 to 100000 as a type filter and treats 100001 as a lookup by
     * pid.
     */
    public static final int GET_DAEMON_TYPE_ALL = 0;
    public static final int GET_DAEMON_TYPE_COPYMOVE = 10;
    public static final int GET_DAEMON_TYPE_COPY = 11;
    public static final int GET_DAEMON_TYPE_MOVE = 12;
    public static final int GET_DAEMON_TYPE_NOT_COPYMOVE = 19;
    public static final int GET_DAEMON_TYPE_COMPRESS_UNCOMPRESS = 20;
    public static final int GET_DAEMON_TYPE_COMPRESS = 21;
    public static final int GET_DAEMON_TYPE_UNCOMPRESS = 22;
    public static final int GET_DAEMON_TYPE_DELETE = 100001;

    /**
     * XML tag names found in the external storage replies. The storage methods below pass the same
     * strings to xmlParser as literals, and the last constant shares its text with the storage_v2
     * tag.
     */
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

    /**
     * removeExternalStorageDevice checks these two tags in this order: storage_v2 first, then
     * authPassed.
     */
    public static final String REMOVE_EXTERNAL_STORAGE_DISK_DEVICE_RETURNKEY_STORAGE_V2 = "storage_v2";
    public static final String REMOVE_EXTERNAL_STORAGE_DISK_DEVICE_RETURNKEY_AUTHPASSED = "authPassed";

    /**
     * Pieces of the HLS URLs. getHlsPlayUrl, keepHlsAlive and stopHlsAlive write the same text
     * inline. Each URL is the host part of a viewer URL, then the m3u8 path, an action, and &tid=
     * with the transcode id.
     */
    public static final String HLS_APPEND_URL = "/video/video.m3u8?";
    public static final String HLS_KEEPALIVE_URL = "a=keep_HLS_alive";
    public static final String HLS_PLAYACTION_URL = "a=get_M3U8";
    public static final String HLS_STOPALIVE_URL = "a=stop_HLS";
    public static final String HLS_TID = "&tid=";

    /**
     * Both search timeouts are in milliseconds, 240000 ms being four minutes, and match the
     * literals that advancedSearch and search pass to the four-argument getRequest. SSLON is the
     * scheme string that the session-based getRequest overloads compare with getSSL().
     */
    private static final int SEARCH_CONNECT_TIMEOUT = 240000;
    private static final int SEARCH_READ_TIMEOUT = 240000;
    private static final String SSLON = "https://";

    public static final String TEAMFOLDER_REAL_START_PATH = "/home/.Qsync/.qtf_TeamFolder/";
    public static final String TEAMFOLDER_REPLACE_PATH = "@qtf+temp_";
    public static final int TEAMFOLDER_SHARE_TO_OTHER = 2;
    public static final int TEAMFOLDER_SHARE_WITH_ME = 1;
    public static final String TEAMFOLDER_STARTPATH = "qtf://";

    /**
     * Each flag is a different power of two, so several can be combined in one long and tested
     * with a bitwise AND. getTeamFolderList compares team folder status with 512 and receiver
     * status with 32, which are the values of WFM_EVENT_SHARING and WFM_EVENT_STATUS_ACCEPT.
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

    /**
     * Cancel flag read by every download loop below. It must be true before a download starts.
     * Clearing it from another thread stops the loop after the current 8192-byte chunk and makes
     * the method return null. Nothing in this class sets it, so the caller owns its value.
     */
    public static boolean isloading = false;
    /**
     * Percentage last written by a download loop, returned by getProgress. downloadFilefromServer
     * and both subtitle downloads reset it to 0 at their start. downloadFilefromShareLink does not
     * reset it, so its old value stays until the first chunk arrives.
     */
    private static int progressTemp = 0;

    /**
     * Returns a new list with only the items whose type equals CommonResource.PHOTO_TYPE, in their
     * input order. The input list is not changed, and an item whose type is null throws when
     * equals is called on it.
     */
    public static ArrayList<FileItem> getPhotoList(ArrayList<FileItem> fileList) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (FileItem item : fileList) {
            if (item.getType().equals(CommonResource.PHOTO_TYPE)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Audio form of getPhotoList: keeps only items whose type equals CommonResource.AUDIO_TYPE, in
     * their input order, in a new list.
     */
    public static ArrayList<FileItem> getAudioList(ArrayList<FileItem> fileList) {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        for (FileItem item : fileList) {
            if (item.getType().equals(CommonResource.AUDIO_TYPE)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * General form of the two filters above. A null or empty type returns an empty list before
     * fileList is read, so a null fileList is tolerated only in that case.
     */
    public static ArrayList<FileItem> getMediaFileList(ArrayList<FileItem> fileList,String type){
        ArrayList<FileItem> list = new ArrayList<FileItem>();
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

    /**
     * Asks the cache mount CGI for its cloud service catalogue and builds one CloudDriveItem per
     * key of the reply's data map, using the key as the protocol. The session must not be null, or
     * an empty list is returned without a request or analytics.
     */
    public static ArrayList<CloudDriveItem> getRemoteVolumeIconListByCachemount(QCL_Session session, QCL_Server server, Context context, SystemInfo info) {
        ArrayList<CloudDriveItem> list = new ArrayList<CloudDriveItem>();
        if (session == null) {
            return list;
        }
        // startTime, status and errorMag feed the single analytics call at the end. Any exception
        // switches them to Failure and "Exception Error".
        long startTime = System.currentTimeMillis();
        String status = "Success";
        String errorMag = "";
        try {
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() +
                    "/cgi-bin/qpkg/CacheMount/cache_mount.cgi?func=get_cloud_list&sid=" + session.getSid();
            DebugLog.log("getRemoteVolumeIconListByCachemount destUrl: " + destUrl);
            // getRequest returns an empty string rather than null on a network failure. Jackson
            // then fails on the empty input, so a failed request ends in the inner catch.
            String response = ListController.getRequest(destUrl, session);
            DebugLog.log("getRemoteVolumeIconListByCachemount response: " + response);
            // Unknown fields are ignored and property names are matched without regard to case, so
            // extra or differently cased fields in the reply don't fail the mapping.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            CloudService cloudService;
            try {
                cloudService = objectMapper.readValue(response, CloudService.class);
                // The list follows the key set's iteration order. An exception part way through
                // keeps the items already added, and the partial list is still returned.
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
                // A mapping failure is reported the same way as any other exception, with status
                // Failure and "Exception Error".
                e.printStackTrace();

                status = "Failure";
                errorMag = "Exception Error";
            }
        } catch (Exception e) {
            e.printStackTrace();

            status = "Failure";
            errorMag = "Exception Error";
        }
        // Analytics are recorded once whatever the outcome, under the Cache Mount label. session
        // is known to be non-null here because of the early return at the top.
        QCL_PrivacyUtil.addCgiAnalytics(context, "Cache Mount", "Get Cache Mount Volume Icon List",
                                        startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())),
                                        status, errorMag, CommonResource.getServerUniqueID(session,server));
        return list;
    }

    /**
     * Uses the cache mount catalogue when SystemInfo reports cache mount support. Otherwise it
     * calls the file manager's remote_folder cloud_drive_list and reads count and datas from the
     * JSON reply. A missing field in an entry defaults to an empty string.
     */
    public static ArrayList<CloudDriveItem> getRemoteVolumeIconList(QCL_Session session,QCL_Server server, Context context, SystemInfo info) {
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
            // A reply with neither count nor datas is a failure, and its status, when present, is
            // copied into the error text; for example status "3" gives "Unknown Error : 3". When
            // at least one of the two exists, count is parsed next, and a count of 0 returns the
            // empty list as a success. A missing or non-numeric count throws into the generic
            // catch.
            if (!mainobj.has("count") && !mainobj.has("datas")) {
                if (mainobj.has("status"))
                    errorMag = "Unknown Error : " + mainobj.getString("status");
                else
                    errorMag = "Unknown Error";
                status = "Failure";
                QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume Icon List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errorMag,CommonResource.getServerUniqueID(session,server));
                return list;

            } else if (Integer.valueOf(mainobj.getString("count")) == 0) {
                status = "Success";
                QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume Icon List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errorMag,CommonResource.getServerUniqueID(session,server));
                return list;
            }

            // datas is read as a string and parsed again into an array. The loop runs on the array
            // length, not on the reported count.
            JSONArray datas = new JSONArray(mainobj.getString("datas").toString());
            for (int i = 0; i < datas.length(); i++) {
                String protocol = "";
                String name = "";
                String icon = "";
                String icon_16 = "";
                String icon_50 = "";
                String auth_url = "";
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
        // Final analytics for the parsed path and for the exception path. The early returns above
        // have already recorded their own.
        QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume Icon List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errorMag,CommonResource.getServerUniqueID(session,server));
        return list;
    }

    /**
     * Filters getVolumeList's result in place and returns the same list object. getVolumeList
     * never returns null, so the loop always has a list to walk.
     */
    public static ArrayList<FileItem> getWritableVolumeList(QCL_Session session, QCL_Server server, Context context, SystemInfo info){
        ArrayList<FileItem> list = getVolumeList(session,server,context,info);
        try{
            // The loop walks from the end so that removing an entry doesn't shift the indexes
            // still to be visited. For example [A(connect 1), B(connect 0), C(cache 1)] leaves
            // [A].
            for (int i = (list.size() - 1); i >= 0; i--) {
                if ((list.get(i).getRemoteConnectStatus() == 0) || (list.get(i).getRemoteIsCacheMount() == 1)) {    //先把不能用的清除,先假設ConnectStatus 0 OR CacheMount 1 時，不能用
                    list.remove(i);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return list;
    }

    /**
     * Method use to get cachemount volumn list from remote cachemount.
     *
     * @param session         the server session
     * @param server          the server information
     * @param context         the context of this activity
     * @param systemInfo      the system information
     * @return Get all cachemount volume list
     */
    public static ArrayList<FileItem> getVolumeListByCachemount(QCL_Session session, QCL_Server server, Context context, SystemInfo systemInfo){
        // Builds folder items from the cache mount share list of the session's user. It returns an
        // empty list for a null session, and also returns one on failure.
        ArrayList<FileItem> list = new ArrayList<>();
        if(session == null){
            return list;
        }
        long startTime = System.currentTimeMillis();
        String status = "Success";
        String errMsg = "";
        try {

            // The username goes into owner_name so the server returns only that user's shares. The
            // same URL with the sid masked is built just below for the log.
            String destUrl = session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/qpkg/CacheMount/cache_mount.cgi?func=get_share&sid="+session.getSid()+"&owner_name="+session.getUsername();
            // Logged URL without the session id
            String logUrl = session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/qpkg/CacheMount/cache_mount.cgi?func=get_share&sid=***&owner_name="+session.getUsername();

            DebugLog.log("getVolumeListByCachemount destUrl: " + logUrl);

            String result = getRequest(destUrl, session);

            DebugLog.log("getVolumeListByCachemount response: " + result);
            JSONObject jsonRoot = new JSONObject(result);
            // The status value is read only so that a reply without a status field throws and is
            // reported as a failure. The value itself is never compared.
            jsonRoot.getInt("status");
            // data is read as a string and parsed again as an array. A reply without data throws
            // into the catch, which leaves the list empty.
            String dataString = jsonRoot.getString("data").toString();

            JSONArray jsonArray = new JSONArray(dataString);

            // A field missing from an entry keeps the default declared below. q_nas starts at 1
            // while the other int fields start at 0.
            for (int i=0;i<jsonArray.length();i++) {
                String owner_name = "";
                String uuid = "";
                String protocol = "";
                String account = "";
                String email = "";
                String display = "";
                String uri = "";
                String folder = "";
                String user = "";
                String codepage = "";
                int uid = 0;
                int secured = 0;
                int q_nas = 1;
                int thumbnail = 0;
                int status_CACHEMOUNT = 0;
                int enable = 0;
                int cache = 0;
                String is_object = "";
                int upload_failed_count = 0;
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                if (jsonObj.has("owner_name")) {
                    owner_name = jsonObj.getString("owner_name");
                }
                if (jsonObj.has("uuid")) {
                    uuid = jsonObj.getString("uuid");
                }
                if (jsonObj.has("protocol")) {
                    protocol = jsonObj.getString("protocol");
                }
                if (jsonObj.has("account")) {
                    account = jsonObj.getString("account");
                }
                if (jsonObj.has("email")) {
                    email = jsonObj.getString("email");
                }
                if (jsonObj.has("display")) {
                    display = jsonObj.getString("display");
                }
                if (jsonObj.has("uri")) {
                    uri = jsonObj.getString("uri");
                }
                if (jsonObj.has("folder")) {
                    folder = jsonObj.getString("folder");
                }
                if (jsonObj.has("user")) {
                    user = jsonObj.getString("user");
                }
                if (jsonObj.has("codepage")) {
                    codepage = jsonObj.getString("codepage");
                }
                if (jsonObj.has("uid")) {
                    uid = jsonObj.getInt("uid");
                }
                if (jsonObj.has("secured")) {
                    secured = jsonObj.getInt("secured");
                }
                if (jsonObj.has("q_nas")) {
                    q_nas = jsonObj.getInt("q_nas");
                }
                if (jsonObj.has("thumbnail")) {
                    thumbnail = jsonObj.getInt("thumbnail");
                }
                if (jsonObj.has("status")) {
                    status_CACHEMOUNT = jsonObj.getInt("status");
                }
                if (jsonObj.has("enable")) {
                    enable = jsonObj.getInt("enable");
                }
                if (jsonObj.has("cache")) {
                    cache = jsonObj.getInt("cache");
                }
                if (jsonObj.has("is_object")) {
                    is_object = jsonObj.getString("is_object");
                }
                if (jsonObj.has("upload_failed_count")) {
                    upload_failed_count = jsonObj.getInt("upload_failed_count");
                }

                // cache 1 picks both the cache mount icon and the cache mount folder type. Any
                // other value, including a missing field, gives the remote cloud icon and the
                // remote folder type.
                String iconType = cache == 1 ? CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD : CommonResource.ICON_TYPE_REMOTE_CLOUD;
                String fileFolderType = (cache == 1) ? CommonResource.CACHEMOUNT_FOLDER_TYPE : CommonResource.REMOTE_FOLDER_TYPE;

                // The share becomes a folder item named by its display text, with the uri in the
                // fifth constructor argument. The rest of the remote details are set through the
                // setters that follow.
                FileItem cachemountShare = new FileItem(display, "", "", "", uri, "", true, fileFolderType,
                        "", "", "", "");

                cachemountShare.setRemoteOwnerName(owner_name);
                cachemountShare.setRemoteUuid(uuid);
                cachemountShare.setRemoteProtocol(protocol);
                cachemountShare.setRemoteAccount(account);
                cachemountShare.setRemoteEmail(email);
                cachemountShare.setRemoteDisplay(display);
                // This reply has no creation or last unmount time, so both are stored empty, and
                // remote type and anonymous are fixed at 0.
                cachemountShare.setRemoteCreationTime("");
                cachemountShare.setRemoteLastUmount("");
                cachemountShare.setRemoteUri(uri);
                cachemountShare.setRemoteFolder(folder);
                cachemountShare.setRemoteUser(user);
                cachemountShare.setRemoteCodepage(codepage);
                cachemountShare.setRemoteOwnerUid(uid);
                cachemountShare.setRemoteSecured(secured);
                cachemountShare.setRemoteQnas(q_nas);
                cachemountShare.setRemoteType(0);
                cachemountShare.setRemoteAnonymous(0);
                cachemountShare.setRemoteThumbnail(thumbnail);
                // The reply's enable field becomes the connect status, which getWritableVolumeList
                // filters on. The reply's own status field becomes the cache mount status instead.
                cachemountShare.setRemoteConnectStatus(enable);
                cachemountShare.setRemoteCacheMountStatus(status_CACHEMOUNT);
                cachemountShare.setRemoteIsCacheMount(cache);
                cachemountShare.setRemoteIsObject(is_object);
                cachemountShare.setRemoteUploadFailedCount(upload_failed_count);
                cachemountShare.setIconType(iconType);

                list.add(cachemountShare);
            }

            // The two passes below form a stable partition: entries with a default cloud icon come
            // first, then the rest, each group keeping its original order. For example protocols
            // [a(default), b, c(default)] become [a, c, b].
            if(list != null && list.size() > 0){
                DebugLog.log("Get volume list number : "+list.size());

                // Shares with a default cloud icon first, then the others
                ArrayList<FileItem> list1 = new ArrayList<>();
                for(int i = 0; i < list.size(); i++){
                    if(CommonResource.isRemoteCloudDefaultIcon(list.get(i).getRemoteProtocol())){
                        list1.add(list.get(i));
                    }
                }

                for(int i = 0; i < list.size(); i++){
                    if(!CommonResource.isRemoteCloudDefaultIcon(list.get(i).getRemoteProtocol())){
                        list1.add(list.get(i));
                    }
                }

                list = list1;
            }else{
                DebugLog.log("Get volume list number fail !!");
            }

        } catch (Exception e) {
            DebugLog.log(e);
            status = "Failure";
            errMsg = "Exception Error";
        }
        // Single analytics call for both success and exception, under the Cache Mount label.
        QCL_PrivacyUtil.addCgiAnalytics(context, "Cache Mount", "Get Cache Mount List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errMsg, CommonResource.getServerUniqueID(session, server));
        return list;
    }

	/**
	 * Get volume list
	 *
	 * @param session : QCL_Session
	 * @param server : QCL_Server
	 * @param context : Context
	 * @param systemInfo : SystemInfo
	 * @return volume list
	 */
    public static ArrayList<FileItem> getVolumeList(QCL_Session session, QCL_Server server, Context context, SystemInfo systemInfo) {
        // volumeItems is never null from here on, so callers always get a list, possibly empty.
        ArrayList<FileItem> volumeItems = new ArrayList<FileItem>();
        if (session == null) {
            return volumeItems;
        }
        // Systems with cache mount support use the cache mount CGI. Others use the file manager's
        // remote_folder get_share call. Both branches end with the cache-mount-first reordering at
        // the bottom of this method.
        if (systemInfo != null && systemInfo.supportCacheMount()) {
            volumeItems = getVolumeListByCachemount(session,server,context,systemInfo);
        } else {
            long start_time = System.currentTimeMillis();
            String logResult = "Success";
            String error = "";
            String destUrl;
            String response;
            try {
                // owner_name limits the reply to the session user's shares. This log line prints
                // the URL with the sid included, unlike the cache mount path.
                destUrl = session.getSSL() + session.getServerHost() + session.getPort()
                        + "/cgi-bin/filemanager/utilRequest.cgi?func=remote_folder&subfunc=get_share&sid="
                        + session.getSid() + "&owner_name=" + session.getUsername();
                DebugLog.log("getVolumeList destUrl: " + destUrl);
                response = getRequest(destUrl, session);
                DebugLog.log("getVolumeList response: " + response);
                JSONObject baseJsonObject = new JSONObject(response);
                // status is compared as the string "1". Any other value records a failure, with
                // the status in the message, and returns the empty list.
                String status = baseJsonObject.getString("status");
                if (status.equals("1")) {
                    JSONArray jsonArray = new JSONArray(baseJsonObject.getString("datas").toString());
                    // A count of 0 records success and returns early. Otherwise the loop runs on
                    // the array length and ignores count.
                    int count = Integer.valueOf(baseJsonObject.getString("count"));
                    if (count == 0) {
                        QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume List", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), logResult, error, CommonResource.getServerUniqueID(session,server));
                        return volumeItems;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String owner_name = "";
                        String uuid = "";
                        String protocol = "";
                        String account = "";
                        String email = "";
                        String display = "";
                        String creation_time = "";
                        String last_umount = "";
                        String uri = "";
                        String folder = "";
                        String user = "";
                        String codepage = "";
                        int owner_uid = 0;
                        int secured = 0;
                        // q_nas defaults to 1 when absent, while the other ints default to 0.
                        int q_nas = 1;
                        int type = 0;
                        int anonymous = 0;
                        int thumbnail = 0;
                        int connect_status = 0;
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        if (jobj.has("owner_name"))
                            owner_name = jobj.getString("owner_name");
                        if (jobj.has("uuid"))
                            uuid = jobj.getString("uuid");
                        if (jobj.has("protocol"))
                            protocol = jobj.getString("protocol");
                        if (jobj.has("account"))
                            account = jobj.getString("account");
                        if (jobj.has("email"))
                            email = jobj.getString("email");
                        if (jobj.has("display"))
                            display = jobj.getString("display");
                        if (jobj.has("creation_time"))
                            creation_time = jobj.getString("creation_time");
                        if (jobj.has("last_umount"))
                            last_umount = jobj.getString("last_umount");
                        if (jobj.has("uri"))
                            uri = jobj.getString("uri");
                        if (jobj.has("folder"))
                            folder = jobj.getString("folder");
                        if (jobj.has("user"))
                            user = jobj.getString("user");
                        if (jobj.has("codepage"))
                            codepage = jobj.getString("codepage");
                        if (jobj.has("owner_uid"))
                            owner_uid = jobj.getInt("owner_uid");
                        if (jobj.has("secured"))
                            secured = jobj.getInt("secured");
                        if (jobj.has("q_nas"))
                            q_nas = jobj.getInt("q_nas");
                        if (jobj.has("type"))
                            type = jobj.getInt("type");
                        if (jobj.has("anonymous"))
                            anonymous = jobj.getInt("anonymous");
                        if (jobj.has("thumbnail"))
                            thumbnail = jobj.getInt("thumbnail");
                        if (jobj.has("connect_status"))
                            connect_status = jobj
                                    .getInt("connect_status");
                        // Every entry from this branch gets the remote folder type and the remote
                        // cloud icon. setRemoteIsCacheMount is not called in this branch.
                        FileItem tempFileItem = new FileItem(display, "",
                                "", "", uri, "", true,
                                CommonResource.REMOTE_FOLDER_TYPE, "", "", "", "");
                        tempFileItem.setRemoteOwnerName(owner_name);
                        tempFileItem.setRemoteUuid(uuid);
                        tempFileItem.setRemoteProtocol(protocol);
                        tempFileItem.setRemoteAccount(account);
                        tempFileItem.setRemoteEmail(email);
                        tempFileItem.setRemoteDisplay(display);
                        tempFileItem.setRemoteCreationTime(creation_time);
                        tempFileItem.setRemoteLastUmount(last_umount);
                        tempFileItem.setRemoteUri(uri);
                        tempFileItem.setRemoteFolder(folder);
                        tempFileItem.setRemoteUser(user);
                        tempFileItem.setRemoteCodepage(codepage);
                        tempFileItem.setRemoteOwnerUid(owner_uid);
                        tempFileItem.setRemoteSecured(secured);
                        tempFileItem.setRemoteQnas(q_nas);
                        tempFileItem.setRemoteType(type);
                        tempFileItem.setRemoteAnonymous(anonymous);
                        tempFileItem.setRemoteThumbnail(thumbnail);
                        // connect_status is stored directly as the connect status that
                        // getWritableVolumeList checks for 0.
                        tempFileItem.setRemoteConnectStatus(connect_status);
                        String iconType = CommonResource.ICON_TYPE_REMOTE_CLOUD;
                        tempFileItem.setIconType(iconType);
                        volumeItems.add(tempFileItem);
                    }
                    // The same stable partition as in the cache mount path: default-icon protocols
                    // first, then the others, each group keeping its order.
                    if (volumeItems != null && volumeItems.size() > 0) {
                        DebugLog.log("Get volume list number : " + volumeItems.size());
                        ArrayList<FileItem> new_list = new ArrayList<FileItem>();

                        for (int j = 0; j < volumeItems.size(); j++) {
                            if (CommonResource.isRemoteCloudDefaultIcon(volumeItems.get(j).getRemoteProtocol())) {
                                new_list.add(volumeItems.get(j));
                            }
                        }
                        for (int j = 0; j < volumeItems.size(); j++) {
                            if (!CommonResource.isRemoteCloudDefaultIcon(volumeItems.get(j).getRemoteProtocol())) {
                                new_list.add(volumeItems.get(j));
                            }
                        }

                        volumeItems = new_list;
                    } else {
                        DebugLog.log("Get volume list number fail !!");
                    }

                } else {
                    // A status other than "1" puts its text into the error, for example "Unknown
                    // Error : 0", and returns the empty list after logging analytics.
                    error = "Unknown Error : " + status;
                    logResult = "Failure";
                    QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume List", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), logResult, error, CommonResource.getServerUniqueID(session,server));
                    return volumeItems;
                }
            } catch (Exception e) {
                DebugLog.log(e);
                error = "Exception Error";
                logResult = "Failure";
            }

            // Reached after a successful parse or an exception. The early returns above have
            // already logged their own analytics.
            QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume List", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), logResult, error, CommonResource.getServerUniqueID(session,server));
        }

        // Moves entries with the cache mount flag set to 1 ahead of the rest, keeping the order
        // inside each group. Because this split is stable, the default-icon ordering applied
        // earlier still holds within each group.
        if(volumeItems != null && volumeItems.size() > 0){
            ArrayList<FileItem> itemsWithoutCacheMount = new ArrayList<FileItem>();
            ArrayList<FileItem> itemsWithCacheMount = new ArrayList<FileItem>();
            for(FileItem item : volumeItems){
                if(item.getRemoteIsCacheMount() == 1) {
                    itemsWithCacheMount.add(item);
                }else{
                    itemsWithoutCacheMount.add(item);
                }
            }
            volumeItems.clear();
            volumeItems.addAll(itemsWithCacheMount);
            volumeItems.addAll(itemsWithoutCacheMount);
        }

        return volumeItems;
    }

	/**
	 * Lists team folders from the sync server CGI and keeps only entries whose status is 512 and
	 * whose last receiver's status is 32. It returns null when the sync sid is empty or on any
	 * exception, and otherwise a list that may be empty.
	 */
	public static ArrayList<FileItem> getTeamFolderList(QCL_Session session, QCL_Server server, Context context, int type, Handler handler) {
		ArrayList<FileItem> teamFolderList = new ArrayList<FileItem>();
		long startTime = System.currentTimeMillis();
		try {
			// An empty sync sid returns null without sending a request or recording analytics.
			if(session != null && TextUtils.isEmpty(session.getQsyncSid())){
				return null;
			}
                        int eventType = 0;
			 String eventTypeStr="";
			// type 1 requests event_type 8 and any other value requests event_type 4. event_status
			// is fixed at 32, and the range 0 to 65536 asks for the whole list in one call.
			if(type==1){
				eventType = 8;
				eventTypeStr="&event_type="+eventType;
			}else{
				eventType = 4;
				eventTypeStr="&event_type="+eventType;
			}
			int eventStatus = 32;
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/qsync/qsyncsrv.cgi" + "?func=qbox_team_folder_get_list" +
					"&sid=" + session.getQsyncSid()+eventTypeStr + "&event_status=" + eventStatus + "&list_mode=all" + "&lower=0&upper=65536";

			DebugLog.log("destUrl: "+destUrl);
			String response = getRequest(destUrl, session);
			DebugLog.log("response: "+response);
			JSONObject json = new JSONObject(response);
			// For this CGI status 0 means success; the file manager calls above treat "1" as
			// success.
			int status = json.getInt("status");
			if(status==0){
				int total = json.getInt("total");
				// A total of 0 skips parsing, falls through to the success analytics after the
				// loop, and then returns the empty list.
				if (total > 0) {
					JSONArray teamFolderArray = new JSONArray(json.getString("team_folder").toString());
					for(int i = 0; i < teamFolderArray.length(); i++){
						String name = "";
						String shareId = "";
						String relatedPath = "";
						String path = "";
						String originalPath = "";
						String description = "";
						int lastAccess = 0;
						int expiration = 0;
						String parentPath = "";
						int teamFoldertype = 0;
						int teamFolderstatus = 0;
						String owner = "";
						String nas_id = "";
						
						
						ArrayList<ReceiverItem> teamFolderReceiver = new ArrayList<ReceiverItem> ();

						int teamFolderReceiverNumber = 0;				
				
						JSONObject itemJson = teamFolderArray.getJSONObject(i);

						// Each field falls back to an empty string or 0 when absent. parent_id is
						// stored as the parent path.
						name = itemJson.has("name")?itemJson.getString("name"):"";
						relatedPath =  itemJson.has("related_path")?itemJson.getString("related_path"):"";
						teamFoldertype =  itemJson.has("type")?itemJson.getInt("type"):0;
						teamFolderstatus =  itemJson.has("status")?itemJson.getInt("status"):0;
						owner =  itemJson.has("owner")?itemJson.getString("owner"):"";
						nas_id =  itemJson.has("nas_id")?itemJson.getString("nas_id"):"";
						shareId =  itemJson.has("share_id")?itemJson.getString("share_id"):"";
						parentPath =  itemJson.has("parent_id")?itemJson.getString("parent_id"):"";
						path =  itemJson.has("path")?itemJson.getString("path"):"";
						originalPath =  itemJson.has("original_path")?itemJson.getString("original_path"):"";

						description =   itemJson.has("description")?itemJson.getString("description"):"";
						lastAccess =   itemJson.has("last_access")?itemJson.getInt("last_access"):0;

						expiration =  itemJson.has("expiration")?itemJson.getInt("expiration"):0;
						teamFolderReceiverNumber = itemJson.has("receiver_number")?itemJson.getInt("receiver_number"):0;
						// Status of the last receiver in the list
						long receiverStatus = 32;
						// Every receiver is recorded, and a non-empty display_name replaces the
						// folder name. With receivers [A, B] the item is named B and filtered on
						// B's status. A folder without a receiver array keeps status 32 and passes
						// the receiver test.
						if(itemJson.has("receiver")){
							String receiverStr =  itemJson.getString("receiver");
							JSONArray receiverJsonArr = new JSONArray(receiverStr);
							for(int j = 0; j < receiverJsonArr.length(); j++){
								JSONObject receiverJsonObj = receiverJsonArr.getJSONObject(j);
								// status and display_name are read without has(), so a receiver
								// missing either one throws out of the whole call into the catch,
								// which returns null.
								int currentReceiverStatus = receiverJsonObj.getInt("status");
								String receiverName = receiverJsonObj.getString("display_name");
								ReceiverItem tempReceiverItem = new ReceiverItem();	
								tempReceiverItem.setDisplay_name(receiverName);	
								if(receiverName!=null && !receiverName.isEmpty()){
									name = receiverName;
								}
								tempReceiverItem.setStatus(currentReceiverStatus);
								teamFolderReceiver.add(tempReceiverItem);
								receiverStatus = currentReceiverStatus;
							}
						}
						String teamFolderUri = "qtf://" + shareId;

						  // Entries that fail either status test are dropped without any trace in
						  // the result or the log.
						  if(teamFolderstatus==512 && receiverStatus==32){
							  FileItem tempFile = new FileItem(name, "", "", "", teamFolderUri, "", true, CommonResource.FOLDER_TYPE, "", "", "", "");
							  tempFile.setTeamFolderRelatedPath(relatedPath);
							  tempFile.setTeamFoldertype(teamFoldertype);
							  tempFile.setTeamFolderstatus(teamFolderstatus);
							  tempFile.setTeamFolderOwner(owner);
							  tempFile.setTeamFolderNasId(nas_id);
							  tempFile.setTeamFolderShareId(shareId);
							  tempFile.setTeamFolderParentId(parentPath);
							  tempFile.setTeamFolderPath(path);
							  tempFile.setTeamFolderOriginalPath(originalPath);
							  tempFile.setTeamFolderDescription(description);
							  tempFile.setTeamFolderlastAccess(lastAccess);
							  tempFile.setTeamFolderExpiration(expiration);
							  tempFile.setTeamFolderReceiverNumber(teamFolderReceiverNumber);
							  tempFile.setTeamFolderReceiver(teamFolderReceiver);
							  teamFolderList.add(tempFile);	
						  }
					}
					// Success analytics and the filled list for a positive total.
					QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Success", "", CommonResource.getServerUniqueID(session, server));
					return teamFolderList;
				}
				// This success path for a total of 0 takes the server id from session.getServer()
				// directly, falling back to an empty string when there is no server.
				QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Success", "", session.getServer() != null ? session.getServer().getUniqueID():"");
			}else{
				// A non-zero status is a failure, with the status in the message. The method still
				// returns the empty list here, not null.
				String errMsg = "Unknown Error : "+status;
				QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Failure", errMsg, CommonResource.getServerUniqueID(session, server));
			}
		} catch (Exception e) {
			DebugLog.log(e);
			// Failure analytics, then null, so callers can tell an error apart from an empty but
			// valid list.
			QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Failure", "Exception Error", CommonResource.getServerUniqueID(session, server));
			return null;
		}
		return teamFolderList;
	}

    /** This method is used to parse response and get all share root folder.
    *  @param session, the session used to build the folder urls
    *  @param response, the response of get_tree request
    *  @param externalDiskList, the external disks used to mark USB disks
    *  @return ArrayList<FileItem>, of all share root folder
    **/
    public static  ArrayList<FileItem> parseShareRootFolder(QCL_Session session, String response, ArrayList<DiskInfo> externalDiskList){
    	ArrayList<FileItem> folderList = new ArrayList<FileItem>();
    	JSONArray jsonArray;
    	try {
			// A null or empty response gives an empty list. A response that is not a JSON array is
			// caught by the outer handler and also gives an empty list.
			if (response != null && !response.isEmpty()) {
				jsonArray = new JSONArray(response);
				// Kept from the previous entry when an entry has no realpath
				String realPath = "";
				// The inner catch keeps the folders parsed before a malformed entry, so they are
				// still partitioned and returned.
				try {
					for(int i=0; i < jsonArray.length(); i++){
						JSONObject jObject = jsonArray.getJSONObject(i);
						String text = jObject.getString("text");
						// The temp total is set to the raw array length on every pass, so it
						// counts entries that are later skipped as well.
						CommonResource.setTempFileTotalSize(jsonArray.length());
						if (jObject.has("realpath")) {
							realPath = jObject.getString("realpath");
						}
						// An entry whose cls is "x", in any case, is hidden; a missing cls means
						// shown. is_cached defaults to 0 when absent.
						boolean isShow = jObject.has("cls")?!jObject.getString("cls").equalsIgnoreCase("x"):true;
						int isCacheMonut = jObject.has("is_cached")?jObject.getInt("is_cached"):0;
						String iconCls = jObject.getString("iconCls");
						// Folder, external, ISO, MTP and optical icon classes count as folders.
						// Any other class, for example a plain file, is skipped.
						boolean isFolder = iconCls.equals(CommonResource.ICON_TYPE_FOLDER) ||
								iconCls.equals(CommonResource.ICON_TYPE_EXTERNAL) ||
								iconCls.equals(CommonResource.ICON_TYPE_ISO) ||
								iconCls.equals(CommonResource.ICON_TYPE_MTP) ||
								iconCls.equals(CommonResource.ICON_TYPE_ODD);
						if (isFolder && isShow) {
							String id = jObject.getString("id");
							// Each child gets its own get_tree URL for its id, using the sync sid
							// when it is non-empty and the regular sid otherwise. The id is
							// appended as it is.
							String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi" + "?func=get_tree&sid=";
							if (!session.getQsyncSid().isEmpty())
								url = url+session.getQsyncSid()+"&is_iso=0&node="+id;
							else
								url = url+session.getSid()+"&is_iso=0&node="+id;
							FileItem folder = new FileItem(text, "", "", url, id, "", isFolder, "Folder", "", "", "", "");

							// An external disk whose text matches an entry in externalDiskList
							// gets the USB icon class instead.
							if(CommonResource.ICON_TYPE_EXTERNAL.equals(iconCls)){
								if(CommonResource.isExternalUSBDisk(externalDiskList, text)){
									iconCls=CommonResource.ICON_TYPE_EXTERNAL_USB;
								}
							}
							// A cached entry overrides the icon chosen above, including the USB
							// one, and switches the item to the cache mount folder type.
							if(isCacheMonut==1)
							{
								iconCls=CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD;
								folder.setType(CommonResource.CACHEMOUNT_FOLDER_TYPE);
							}

							
							folder.setIconType(iconCls);
							folder.setRealPath(realPath);
							folder.setRemoteIsCacheMount(isCacheMonut);
							
							folderList.add(folder);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Place cache mount folders at the bottom of the list
				if (folderList!=null && folderList.size() > 0) {
					// Stable split on the cache mount flag; for example [a, b(cached), c] becomes
					// [a, c, b].
					ArrayList<FileItem> folderListA = new ArrayList<FileItem>();
					ArrayList<FileItem> folderListB = new ArrayList<FileItem>();
					for (FileItem folder: folderList) {
						if (folder.getRemoteIsCacheMount()==1) {
							folderListB.add(folder);
						} else {
							folderListA.add(folder);
						}
					}

					folderList.clear();
					folderList.addAll(folderListA);
					folderList.addAll(folderListB);

				}
			}   			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return folderList;
	}
	
    
    /**
     * Fetches the share root tree, caches the raw reply under the key "root", records analytics
     * and hands parsing to parseShareRootFolder. On an exception it retries once with a new
     * session when checkNASVersionFlag is true; otherwise it posts the exception to the handler.
     * Without a successful retry it returns null.
     */
    public static ArrayList<FileItem> getShareRootFolderList(QCL_Session session, QCL_Server server, Context context, Handler handler, boolean  checkNASVersionFlag){
    	long start_time = System.currentTimeMillis();
    	// Result reported to analytics, also when an exception occurs
    	String result = "Failure";
    	String errorMessage = "Exception Error";
 		try {
			String low_firmware = "4.0.0";
			boolean isYourNASLowVersion = false;
			// When validNASFWversion accepts the session firmware against 4.0.0, and the sync sid
			// can be verified but is still empty, a sync sid is fetched first.
			// parseShareRootFolder then uses it in child URLs.
			isYourNASLowVersion = QCL_FirmwareParserUtil.validNASFWversion(low_firmware, session.getFirmwareVersion());
			if(isYourNASLowVersion){
					if(AuthController.verifyQsyncSid(session, new QBW_CommandResultController()) == 1 && session.getQsyncSid().length()==0){
						new AuthController().getQsyncSid(session, new QBW_CommandResultController());
					}
			}

			// The root listing itself always uses the regular sid and vol=1, even when a sync sid
			// exists.
			String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi" + "?func=get_tree" +
					"&sid=";
				url = url + session.getSid() + "&is_iso=0&node=share_root&vol=1";

			DebugLog.log("destUrl: "+url);
			String response = getRequest(url, session);
			// The raw reply is written to the FileController cache before parsing, so a reply that
			// later parses to nothing is stored as well.
			FileController.write(session.getServer(), "root", response, context);
			DebugLog.log("response: "+response);
			// Success is recorded as soon as a reply returns. getRequest gives an empty string
			// instead of throwing on a network failure, and an empty reply parses to an empty
			// list, so such a failure still counts as success here.
			result = "Success";
			errorMessage = "";
			QCL_PrivacyUtil.addCgiAnalytics(context,"File Station", "Get Share Folder", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), result, errorMessage,CommonResource.getServerUniqueID(session, server));
			return parseShareRootFolder(session, response, CommonResource.getExternalDiskList());
		}  catch (Exception e) {
			DebugLog.log(e);
			// The recursive call passes false, so there is at most one retry. If no session with a
			// sid can be acquired, control falls through to the failure analytics and null.
			if(checkNASVersionFlag){
				if(session!=null){
					QCL_Session newSession = QBW_SessionManager.getSingletonObject().acquireSession(session.getServer(), new QBW_CommandResultController());
					if(newSession!=null && newSession.getSid().length()>0){
						return getShareRootFolderList(newSession, server, context, handler, false);
					}
				}
			}else{
				// On the final attempt the handler receives the exception wrapped in a new
				// Exception, so the UI can report it.
				if(handler!=null){
					Message msg = Message.obtain();
					msg.obj = new Exception(e);
					handler.sendMessage(msg);
				}
			}
			// Failure analytics are recorded only on paths that did not return a retry result.
			QCL_PrivacyUtil.addCgiAnalytics(context,"File Station", "Get Share Folder", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), result, errorMessage,CommonResource.getServerUniqueID(session, server));
			return null;
		} 
    }

    /**
     * Callback for getFileListInFolder's final failure. It receives the exception and whatever
     * response text had been read, which may be empty.
     */
    public interface OnFileListInFolderErrorListener {
        void onFileListInFolderError(Exception e, String response);
    }

    /**
     * Like getShareRootFolderList, but keeps only folder, external and ISO entries whose cls is
     * "w" in any case, and it records no analytics. On an exception it retries once when reTry is
     * true, otherwise notifies the handler, and returns null.
     */
    public static ArrayList<FileItem> getWritableShareRootFolderList(QCL_Session session, Context context, Handler handler, boolean reTry) {
        String response;
        try {
            // The sync sid is fetched only when the firmware passes the 4.0.0 check, the sync sid
            // verifies, and none is stored yet; child URLs below prefer it.
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && AuthController.verifyQsyncSid(session,new QBW_CommandResultController()) == 1 && session.getQsyncSid().length() == 0){
                new AuthController().getQsyncSid(session,new QBW_CommandResultController());
            }
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() +
                    "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + session.getSid() + "&is_iso=0&node=share_root&vol=" + "1";
            // keep the session id out of the log
            DebugLog.log("destUrl: " + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            response = getRequest(destUrl, session);
            // The raw root reply goes to the same "root" cache entry that getShareRootFolderList
            // writes.
            FileController.write(session.getServer(), "root", response, context);
            DebugLog.log("response: " + response);
            ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
            ArrayList<DiskInfo> externalDiskList = CommonResource.getExternalDiskList();
            // The reply must be a JSON array, or the exception leads to the retry path.
            JSONArray jsonArray = new JSONArray(response);
            // realPath carries over from the last folder entry that had one. Only folder entries
            // update it here, unlike parseShareRootFolder, which reads it from every entry.
            String realPath = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                String text = entry.getString("text");
                // cls is required for every entry in this method, so an entry without it throws
                // and sends the whole call into the retry path.
                String retVal1 =  entry.getString("cls");
                CommonResource.setTempFileTotalSize(jsonArray.length());
                String iconCls = entry.getString("iconCls");
                boolean isfolder = false;

                // MTP and optical entries are not treated as folders here, unlike
                // parseShareRootFolder.
                if (iconCls.equals(CommonResource.ICON_TYPE_FOLDER) || iconCls.equals(CommonResource.ICON_TYPE_EXTERNAL) || iconCls.equals(CommonResource.ICON_TYPE_ISO)) {
                    isfolder = true;
                }
                int isCached = entry.has("is_cached")?entry.getInt("is_cached"):0;
                if (isfolder) {
                    String path = entry.getString("id");
                    if (entry.has("realpath")) {
                        realPath = entry.getString("realpath");
                    }
                    // The child URL prefers the sync sid when one is stored, the same rule
                    // parseShareRootFolder uses.
                    destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?" +
                            "func=get_tree&sid=" + (session.getQsyncSid().isEmpty()?session.getSid():session.getQsyncSid()) + "&is_iso=0&node=" + path;
                    // Only entries with cls "w", in any case, are added to the result.
                    if(retVal1.equalsIgnoreCase("w")) {
                        String folderLogo = "";
                        FileItem fileItem = new FileItem(text, folderLogo, folderLogo, destUrl, path, "", isfolder, "Folder", "", "", "", "");
                        if(CommonResource.ICON_TYPE_EXTERNAL.equals(iconCls)&&CommonResource.isExternalUSBDisk(externalDiskList,text)){
                            iconCls = CommonResource.ICON_TYPE_EXTERNAL_USB;
                        }
                        // is_cached 1 overrides the icon, including the USB one, and switches the
                        // type to the cache mount folder type.
                        if(isCached==1){
                            iconCls = CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD;
                            fileItem.setType(CommonResource.CACHEMOUNT_FOLDER_TYPE);
                        }
                        fileItem.setIconType(iconCls);
                        fileItem.setRealPath(realPath);
                        fileItem.setRemoteIsCacheMount(isCached);
                        fileItems.add(fileItem);
                    }
                }
            }
            //move cache mount folder
            if(fileItems!=null&&fileItems.size()>0){
                // Cache mount entries are moved to the end, keeping order inside each group.
                ArrayList<FileItem>  tempFileItems = new ArrayList<FileItem>();
                ArrayList<FileItem>  cacheMountFileItems = new ArrayList<FileItem>();
                for(FileItem item:fileItems){
                    if(item.getRemoteIsCacheMount()==1){
                        cacheMountFileItems.add(item);
                    }else{
                        tempFileItems.add(item);
                    }

                }
                fileItems.clear();
                fileItems.addAll(tempFileItems);
                fileItems.addAll(cacheMountFileItems);
            }

            return fileItems;
        } catch (Exception e) {
            DebugLog.log(e);
            if (reTry) {
                // re try again
                if (session != null) {
                    // The session parameter is replaced with the new one, and the retry passes
                    // false so it cannot retry again.
                    session = QBW_SessionManager.getSingletonObject().acquireSession(session.getServer(), new QBW_CommandResultController());
                    if (session != null && !session.getSid().equals("")) {
                        return getWritableShareRootFolderList(session, context, handler, false);
                    }
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain();
                    message.obj = new Exception(e);
                    handler.sendMessage(message);
                }
            }
        }

        return null;
    }

    /**
     * Turns a get_list JSON reply into FileItems for folderPath. As side effects it stores total,
     * status, cache_root_status and upload_failed_count in CommonResource. Folders get no download
     * URL; files get a download URL, a viewer URL and a type from filterType on their extension.
     * isMultiSystemSearch sets each item's search path to folderPath. getFileListInFolder passes
     * its show-hidden-files preference as sharelinkViewMode, so the value 1 keeps dot-named
     * entries.
     */
    public static ArrayList<FileItem> parseFileListFolder(QCL_Session session,String content, String folderPath, boolean isMultiSystemSearch, int sharelinkViewMode) {
        ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
        // A null or empty reply returns an empty list before any CommonResource value is touched.
        if(content==null||content.isEmpty()){
            return fileItemList;
        }
        try {
            JSONObject jsonContext = new JSONObject(content);
            if(jsonContext.has("total")) {
                // total is read as a string and parsed as an integer for the temp total.
                CommonResource.setTempFileTotalSize(Integer.valueOf(jsonContext.getString("total")));
            }
            if(jsonContext.has("status")) {
                CommonResource.setTempFileListStatus(jsonContext.getInt("status"));
            }
            // datas is read before the total check, so a reply without datas throws and yields an
            // empty list after total and status have already been stored.
            JSONArray jsonArrays = new JSONArray(jsonContext.getString("datas").toString());
            String rttSupport = "0";
            String qsyncShareId = "";
            String thumbFolder = "0";
            HashMap<String, String> encodedeMap = null;
            // Both cache fields are found by a substring search over the whole reply text. A
            // JSONException from either one only skips these two values.
            try {
                if(content.contains("cache_root_status")){
                    CommonResource.getFileListInfo().setCache_root_status(jsonContext.getInt("cache_root_status"));
                }
                if(content.contains("upload_failed_count")){
                    CommonResource.getFileListInfo().setUpload_failed_count(jsonContext.getInt("upload_failed_count"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A total of 0 returns the empty list without reading any entries.
            if (Integer.valueOf(jsonContext.getString("total")).intValue() == 0) {
                return fileItemList;
            }

            // rtt_support is read only when the firmware passes the 4.0.0 check; otherwise "0" is
            // what gets put into each entry's map.
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion())){
                if(content.contains("rtt_support")){
                    rttSupport = jsonContext.getString("rtt_support");
                }
            }

            long timestamp = 0l;
            for (int i=0; i<jsonArrays.length(); i++) {
                JSONObject jsonObject = jsonArrays.getJSONObject(i);
                String fileName = jsonObject.getString("filename");
                String modifiedTime = jsonObject.getString("mt");
                // epochmt, when present, replaces the mt text with device-local yyyy/MM/dd
                // HH:mm:ss; for example 86400 on a device set to UTC gives 1970/01/02 00:00:00.
                if(jsonObject.has("epochmt")) {
                    timestamp = jsonObject.getLong("epochmt");
                    Date date = new Date(timestamp * 1000L);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    modifiedTime = format.format(date).toString();
                }
                //for QSync
                if(jsonObject.has("qbox_share_id")){
                    // qbox_share_id and thumb_folder are not reset for each entry, so an entry
                    // without them keeps the values of the entry before it.
                    qsyncShareId = jsonObject.getString("qbox_share_id");
                }
                if(jsonObject.has("thumb_folder")){
                    thumbFolder = jsonObject.getString("thumb_folder");
                }
                String fileSize = "";
                fileSize = jsonObject.getString("filesize");
                // On firmware that passes the 4.0.0 check, each entry gets a new map with
                // rtt_support and every transcoded variant whose name appears in the entry's JSON
                // text. On older firmware the map passed to FileItem stays null.
                if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion())){
                    encodedeMap = new HashMap<String, String>();
                    encodedeMap.put("rtt_support", rttSupport);
                    if(jsonObject.toString().contains("mp4_240")){
                        encodedeMap.put("mp4_240", jsonObject.getString("mp4_240"));
                    }
                    if(jsonObject.toString().contains("mp4_360")){
                        encodedeMap.put("mp4_360", jsonObject.getString("mp4_360"));
                    }
                    if(jsonObject.toString().contains("mp4_480")){
                        encodedeMap.put("mp4_480", jsonObject.getString("mp4_480"));
                    }
                    if(jsonObject.toString().contains("mp4_720")){
                        encodedeMap.put("mp4_720", jsonObject.getString("mp4_720"));
                    }
                    if(jsonObject.toString().contains("flv_720")){
                        encodedeMap.put("flv_720", jsonObject.getString("flv_720"));
                    }
                    if(jsonObject.toString().contains("mp4_1080")){
                        encodedeMap.put("mp4_1080", jsonObject.getString("mp4_1080"));
                    }
                }

                // view mode 1 lists every entry, the other modes skip names starting with "."
                if (sharelinkViewMode == 1) {
                    // isfolder is compared as the string "1". Folder items keep only name, time,
                    // size, the variant map, share id and thumbnail flag.
                    if (jsonObject.getString("isfolder").equals("1")) {
                        FileItem folderItem = new FileItem(fileName, "", "", "", "", modifiedTime, true, "Folder", "", "", "", "", fileSize, encodedeMap);
                        if (isMultiSystemSearch) {
                            ((FileItem) folderItem).setSearchPath(folderPath);
                        }
                        folderItem.setQsyncShareId(qsyncShareId);
                        folderItem.setThumbFolder(thumbFolder);
                        fileItemList.add(folderItem);

                    } else {
                        // The extension is the text after the last dot, or the whole name when
                        // there is no dot; for example a.tar.gz gives gz and README gives README.
                        String fType = fileName.substring(fileName.lastIndexOf(".")+1);
                        // The download URL uses the folder path as given, so search results point
                        // at the folder that matched.
                        String downloadPath = DownloadPath(session, folderPath, fileName);
                        FileItem fileItem = new FileItem(fileName, fType, fType, downloadPath, "", modifiedTime, false, filterType(fType.toLowerCase()), "", "", "", "", fileSize, encodedeMap);
                        // The viewer URL from generateAirplayPath is attached to files only.
                        String airplayPath = generateAirplayPath(session, folderPath, fileName);
                        fileItem.setAirplayPath(airplayPath);
                        if (isMultiSystemSearch) {
                            fileItem.setSearchPath(folderPath);
                        }
                        fileItem.setThumbFolder(thumbFolder);
                        fileItemList.add(fileItem);
                    }
                } else {
                    // When the mode is not 1, names starting with a dot are left out; the branch
                    // below otherwise builds the same items as the branch above.
                    if(!fileName.startsWith(".") ) {
                        if (jsonObject.getString("isfolder").equals("1")) {
                            FileItem folderItem = new FileItem(fileName, "", "", "", "", modifiedTime, true, "Folder", "", "", "", "", fileSize, encodedeMap);
                            if (isMultiSystemSearch) {
                                ((FileItem) folderItem).setSearchPath(folderPath);
                            }
                            folderItem.setQsyncShareId(qsyncShareId);
                            folderItem.setThumbFolder(thumbFolder);
                            fileItemList.add(folderItem);

                        } else {
                            String fType = fileName.substring(fileName.lastIndexOf(".") + 1);
                            String downloadPath = DownloadPath(session, folderPath, fileName);
                            FileItem fileItem = new FileItem(fileName, fType, fType, downloadPath, "", modifiedTime, false, filterType(fType.toLowerCase()), "", "", "", "", fileSize, encodedeMap);
                            String airplayPath = generateAirplayPath(session, folderPath, fileName);
                            fileItem.setAirplayPath(airplayPath);
                            if (isMultiSystemSearch) {
                                fileItem.setSearchPath(folderPath);
                            }
                            fileItem.setThumbFolder(thumbFolder);
                            fileItemList.add(fileItem);
                        }
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();

        }
        return fileItemList;
    }

    /**
     * Plain folder listing: no error listener, and items are not tagged with a search path.
     */
    public static ArrayList<FileItem> getFileListInFolder(QCL_Session session, String destUrl, Context context, int currentNFSMountNumber, int retry, Handler handler, boolean isSearchMode, int sortType, int sortMethod){
        return getFileListInFolder(session, destUrl, context, currentNFSMountNumber, retry, handler, isSearchMode, sortType, sortMethod, null, false);
    }

    /**
     * Same listing, except that parseOption true makes parseFileListFolder set each item's search
     * path to the folder.
     */
    public static ArrayList<FileItem> getFileListInAdancedSearchFolder(QCL_Session session, String destUrl, Context context, int currentNFSMountNumber, int retry, Handler handler, boolean isSearchMode, int sortType, int sortMethod){
        return getFileListInFolder(session, destUrl, context, currentNFSMountNumber, retry, handler, isSearchMode, sortType, sortMethod, null, true);
    }

    /**
     * Lists a share link folder. host is a share link URL that already has a query, so parameters
     * are appended with &. retry is sent as the page limit and currentNFSMountNumber as the start
     * offset. Status, total, link name, folder name, multiple and option are copied from the reply
     * into the result. An empty reply sets status -999, and a null or empty host returns blank
     * data.
     */
    public static ShareLinkListFileData getShareLinkFileList(Context context, String host, String fid, String folderPath, int currentNFSMountNumber, int retry, Handler handler, int sortType,int sortMethod,OnFileListInFolderErrorListener errorListener){
        String response;
        ShareLinkListFileData fileListData = new ShareLinkListFileData();
        try {
            if(host!=null&&!host.isEmpty()){
                // A null share link path becomes empty, and the path is then sent only when it is
                // non-empty.
                String shareLinkPath = CommonResource.getShareLinkCgiPath(folderPath);
                shareLinkPath = shareLinkPath!=null?shareLinkPath:"";
                // URLEncoder turns spaces into +, and replaceBlank rewrites them as %20.
                shareLinkPath = replaceBlank(URLEncoder.encode(shareLinkPath, "UTF-8"));
                String destUrl = host + "&func=get_list&limit=" + retry + "&start=" + currentNFSMountNumber;
                if (fid!=null&&!fid.isEmpty()) {
                    destUrl += "&fid=" + fid;
                }
                if (shareLinkPath!=null&&!shareLinkPath.isEmpty()) {
                    destUrl += "&path=" + shareLinkPath;
                }
                // Sort codes: 0 natural, 1 mt, 2 filesize, 3 filetype. Other values send no sort,
                // but a direction is always added. Natural sort here has no firmware check.
                switch (sortType) {
                    case 2:
                        destUrl += "&sort=filesize";
                        break;

                    case 1:
                        destUrl += "&sort=mt";
                        break;

                    case 0:
                        destUrl += "&sort=natural";
                        break;
                    case 3:
                        destUrl += "&sort=filetype";
                        break;

                    default:
                        break;
                }

                // sortMethod 0 sorts ascending; any other value sorts descending.
                if (sortMethod == 0) {
                    destUrl += "&dir=ASC";
                } else {
                    destUrl += "&dir=DESC";
                }

                DebugLog.log("destUrl: " + destUrl);
                // No session is available, so the URL-only getRequest is used: 120 s to connect,
                // with HTTPS handling keyed by the URL itself.
                response = getRequest(destUrl, 120);
                DebugLog.log("response: " + response);
                // -999 lets callers tell an empty reply apart from any status the server might
                // send.
                if (response==null||response.isEmpty()) {
                    fileListData.setStatus(-999);
                    return fileListData;
                }
                JSONObject jsonContext = new JSONObject(response);
                if (jsonContext.has("total")) {
                    fileListData.setTotal(jsonContext.getInt("total"));
                }
                if (jsonContext.has("status")) {
                    fileListData.setStatus(jsonContext.getInt("status"));
                }
                if (jsonContext.has("link_name")) {
                    fileListData.setLinkName(jsonContext.getString("link_name"));
                }
                if (jsonContext.has("foldername")) {
                    fileListData.setFolderName(jsonContext.getString("foldername"));
                }
                if (jsonContext.has("multiple")) {
                    fileListData.setMultiple(jsonContext.getInt("multiple"));
                }
                if (jsonContext.has("option")) {
                    fileListData.setOption(jsonContext.getInt("option"));
                }
                // A reply without datas throws, and the catch returns the header fields read so
                // far, with no file list.
                JSONArray jsonArrays = new JSONArray(jsonContext.getString("datas").toString());
                ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
                fileListData.setFolderPath(folderPath);
                String fid1="",fid2="",ssid,qsyncShareId,thumbFolder;
                ssid = "";
                fid2 = "";
                String rttSupport = "0";
                qsyncShareId = "";
                thumbFolder = "0";
                // A total of 0 returns the data with header fields set but no file list attached.
                if (Integer.valueOf(jsonContext.getString("total")).intValue() == 0) {
                    return fileListData;
                }

                if(response.contains("rtt_support")){
                    rttSupport = jsonContext.getString("rtt_support");
                }
                long timestamp = 0l;
                HashMap<String, String> encodedeMap = null;
                for (int i=0; i<jsonArrays.length(); i++) {
                    JSONObject jsonObject = jsonArrays.getJSONObject(i);

                    String fileName = jsonObject.getString("filename");
                    String modifiedTime = jsonObject.getString("mt");
                    if(jsonObject.has("epochmt")) {
                        timestamp = jsonObject.getLong("epochmt");
                        Date date = new Date(timestamp * 1000L);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        modifiedTime = format.format(date).toString();
                    }

                    //for QSync
                    if(jsonObject.has("qbox_share_id")){
                        qsyncShareId = jsonObject.getString("qbox_share_id");
                    }
                    if(jsonObject.has("thumb_folder")){
                        thumbFolder = jsonObject.getString("thumb_folder");
                    }
                    if(jsonObject.has("ssid")){
                        ssid = jsonObject.getString("ssid");
                    }
                    // fid1 is kept across entries. Each item gets its own fid, or the last fid
                    // seen, or else the fid argument. For example, entries [fid 7, none] with
                    // argument 3 both get 7, and entries with no fid at all get 3.
                    if(jsonObject.has("fid")){
                        fid1 = jsonObject.getString("fid");
                    }
                    fid2 = fid1;
                    if((fid2==null||fid2.isEmpty())&&(fid!=null&&!fid.isEmpty())){
                        fid2 = fid;
                    }

                    String fileSize = "";
                    fileSize = jsonObject.getString("filesize");
                    encodedeMap = new HashMap<String, String>();
                    encodedeMap.put("rtt_support", rttSupport);
                    if(jsonObject.toString().contains("mp4_240")){
                        encodedeMap.put("mp4_240", jsonObject.getString("mp4_240"));
                    }
                    if(jsonObject.toString().contains("mp4_360")){
                        encodedeMap.put("mp4_360", jsonObject.getString("mp4_360"));
                    }
                    if(jsonObject.toString().contains("mp4_480")){
                        encodedeMap.put("mp4_480", jsonObject.getString("mp4_480"));
                    }
                    if(jsonObject.toString().contains("mp4_720")){
                        encodedeMap.put("mp4_720", jsonObject.getString("mp4_720"));
                    }
                    if(jsonObject.toString().contains("flv_720")){
                        encodedeMap.put("flv_720", jsonObject.getString("flv_720"));
                    }
                    if(jsonObject.toString().contains("mp4_1080")){
                        encodedeMap.put("mp4_1080", jsonObject.getString("mp4_1080"));
                    }

                    // Folder items carry the link URL, folder path and fid so a later call can
                    // open them as the next level.
                    if (jsonObject.getString("isfolder").equals("1")) {
                        FileItem folderItem = new FileItem(fileName, "", "", "", "", modifiedTime, true, "Folder", "", "", "", "", fileSize, encodedeMap);
                        folderItem.setQsyncShareId(qsyncShareId);
                        folderItem.setThumbFolder(thumbFolder);
                        folderItem.setSsid(ssid);
                        folderItem.setSharelinkPrefixUrl(host);
                        folderItem.setFolderPath(folderPath);
                        folderItem.setFid(fid2);
                        fileItemList.add(folderItem);

                    } else {
                        String fType = fileName.substring(fileName.lastIndexOf(".")+1);
                        // Files get a share link download URL built from the link URL, fid, folder
                        // and name.
                        String downloadPath = DownloadPath(host,fid2,folderPath,fileName);
                        FileItem fileItem = new FileItem(fileName, fType, fType, downloadPath, "", modifiedTime, false, filterType(fType.toLowerCase()), "", "", "", "", fileSize, encodedeMap);
                        fileItem.setThumbFolder(thumbFolder);
                        fileItem.setSsid(ssid);
                        fileItem.setSharelinkPrefixUrl(host);
                        fileItem.setFolderPath(folderPath);
                        fileItem.setFid(fid2);
                        fileItemList.add(fileItem);
                    }
                }
                // The file list is attached only after every entry has parsed. Both catches below
                // therefore return header fields without a list.
                fileListData.setFileItemList(fileItemList);
                return fileListData;

            }else{
                return fileListData;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }catch (Exception e) {
            e.printStackTrace();

        }

        return fileListData;
    }

    // Folder file-list lookup and the DMC player helpers that build requests and parse replies.

    public static ArrayList<FileItem> getFileListInFolder(QCL_Session mSession, String folderName, Context context, int iNumStart, int iLimit,
            Handler handler, boolean retryOnError, int sortType, int sortOrder, OnFileListInFolderErrorListener listener, boolean parseOption) {
        // Requests one page of a folder listing, applies sorting and the user's hidden-file and
        // recycle-bin preferences, caches the raw reply and parses it. iNumStart and iLimit are
        // the page offset and size. A timeout returns an empty list and sets the temp list status
        // to 99999. Other exceptions retry once with a new session when retryOnError is true, and
        // otherwise notify the handler and the listener and return null.
        String teamfolderPath = folderName;
        String response = "";
        try {
            CommonResource.resetGetCgiInfo();
            int showHiddenFiles = 0;
            int hideRecycleBin = 0;
            if (context != null) {
                // Same preference file and keys as getFolderList and the searches. Both values
                // default to 0 when unset or when context is null.
                SharedPreferences preferences = context.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                if (preferences != null) {
                    showHiddenFiles = preferences.getInt("show_hidden_files", 0);
                    hideRecycleBin = preferences.getInt("hide_recycle_bin", 0);
                }
            }
            // Team folder display paths are turned into real NAS paths before encoding. The sid
            // and CGI type are then chosen for that real path.
            teamfolderPath = CommonResource.getTeamFolderPath(folderName);
            DebugLog.log("folderName : " + teamfolderPath);
            String mPath = replaceBlank(URLEncoder.encode(teamfolderPath, "UTF-8"));
            String mConnectID = CommonResource.getCgiConnectSid(mSession, teamfolderPath);
            String type = CommonResource.getCgiType(mSession.getServer(), teamfolderPath);
            // For example path /Public with limit 50 and start 100 sends
            // path=%2FPublic&limit=50&start=100, which asks for entries 100 to 149. recycle
            // carries the hide_recycle_bin preference.
            String destUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/"+type+"func=get_list&sid="+mConnectID
                    +"&is_iso=0&list_mode=all&path="+mPath+"&limit="+iLimit+"&start="+iNumStart+"&recycle="+hideRecycleBin+"&check_thumb_folder=1";
            if (showHiddenFiles == 1) {
                destUrl += "&hidden_file=1";
            } else {
                destUrl += "&hidden_file=0";
            }
            switch (sortType) {
                case 0:
                    // natural sort is only available from firmware 4.1.0
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion())) {
                        destUrl += "&sort=natural";
                    } else {
                        destUrl += "&sort=filename";
                    }
                    break;
                case 1:
                    destUrl += "&sort=mt";
                    break;
                case 2:
                    destUrl += "&sort=filesize";
                    break;
                case 3:
                    destUrl += "&sort=filetype";
                    break;
                default:
                    break;
            }
            // sortOrder 0 sorts ascending and any other value sorts descending, the same as in the
            // searches.
            if (sortOrder == 0) {
                destUrl += "&dir=ASC";
            } else {
                destUrl += "&dir=DESC";
            }
            DebugLog.log("destUrl: " + destUrl);
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            // A controller is passed so that a timeout inside getRequest can be seen afterwards as
            // error code 66, since getRequest itself returns an empty string.
            response = getRequest(destUrl, mSession, 120, commandResultController);
            DebugLog.log("response: " + response);
            // 66 is the code getRequest sets on a socket timeout; 99999 is stored so the list
            // screen can report a connection timeout instead of an empty folder.
            if (commandResultController.getErrorCode() == 66) {
                CommonResource.setTempFileListStatus(99999);
                return new ArrayList<FileItem>();
            }
            // The raw reply is cached under the encoded path before parsing.
            FileController.write(mSession.getServer(), mPath, response, context);
            return parseFileListFolder(mSession, response, teamfolderPath, parseOption, showHiddenFiles);
        } catch (Exception e) {
            DebugLog.log(e);
            if (retryOnError) {
                // acquire a new session and try once more
                if (mSession != null) {
                    QCL_Session newSession = QBW_SessionManager.getSingletonObject()
                            .acquireSession(mSession.getServer(), new QBW_CommandResultController());
                    if (newSession != null && !newSession.getSid().equals("")) {
                        return getFileListInFolder(newSession, teamfolderPath, context, iNumStart, iLimit, handler, false,
                                sortType, sortOrder, listener, parseOption);
                    }
                }
            } else {
                // On the final attempt the handler gets the wrapped exception plus the raw reply
                // under the "response" key; the listener gets the same pair.
                if (handler != null) {
                    Message msg = Message.obtain();
                    if (msg != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("response", response);
                        msg.obj = new Exception(e);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
                if (listener != null) {
                    listener.onFileListInFolderError(e, response);
                }
            }
            return null;
        }
    }

    /**
     * Lists media renderer devices through qrpac op 1. When filterType is non-empty, only devices
     * whose type contains it are kept, and image and photo are treated as the same filter. It
     * returns null on any exception, and an empty list for a non-zero status or a device count of
     * 0.
     */
    public static ArrayList<QCL_RenderDeviceInfo> getDmcRenderlist(QCL_Session mSession, String filterType) {
        ArrayList<QCL_RenderDeviceInfo> renderDevices = new ArrayList<QCL_RenderDeviceInfo>();
        try {
            String strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=qrpac&sid="+mSession.getSid()+"&op=1";
            // The three-argument overload takes seconds, so 240 means 240 s to connect and 480 s
            // to read.
            String res = getRequest(strUrl, mSession, 240);
            JSONObject json = new JSONObject(res);
            String status = json.getString("status");
            // status "0" is success for the qrpac calls that return lists.
            if (status.equals("0")) {
                JSONArray devices = new JSONArray(json.getString("devices").toString());
                String deviceCount = json.getString("deviceCount");
                if(Integer.valueOf(deviceCount)==0){
                    return renderDevices;
                }
                for (int i = 0; i < devices.length(); i++) {
                    String deviceName = "";
                    String deviceID ="";
                    String ip ="";
                    String type ="";
                    String maxVolume ="";
                    String mac ="";
                    String deviceType ="";
                    String deviceSubtype ="";
                    String active ="";
                    String playerState="";
                    String playMode="";
                    String playlistTitle="";
                    String appType="";
                    String trackType="";
                    String trackContentType="";
                    String trackContent="";
                    String currTrack="";
                    String totalTracks="";
                    String currTime="";
                    String totalTime="";
                    String playlistOwner="";
                    String playlistTag="";
                    JSONObject deviceInfo = devices.getJSONObject(i);
                    // Each field's presence is tested by a substring search over the device's JSON
                    // text rather than with has(). "type" therefore also matches when only
                    // deviceType is present.
                    String strDevice = deviceInfo.getString("device");
                    JSONObject device = deviceInfo.getJSONObject("device");
                    if (strDevice.contains("deviceName")) {
                        deviceName = device.getString("deviceName");
                    }
                    if (strDevice.contains("deviceId")) {
                        deviceID = device.getString("deviceId");
                    }
                    if (strDevice.contains("ip")) {
                        ip = device.getString("ip");
                    }
                    if (strDevice.contains("type")) {
                        type = device.getString("type");
                    }

                    if (!filterType.isEmpty()) {     // keep only devices of the requested type
                        boolean isKeep = false;
                        // A filter of image or photo keeps types containing either word, for
                        // example "image/jpeg" or "photo". Any other filter, such as "audio",
                        // needs a plain substring match.
                        if(filterType.equals("image")||filterType.equals("photo")){
                            isKeep = type.contains("image");
                            if(type.contains("photo")){
                                isKeep = true;
                            }
                        }else{
                            isKeep = type.contains(filterType);
                        }
                        if(!isKeep){
                            continue;
                        }
                    }
                    if (strDevice.contains("maxVolume")) {
                        maxVolume = device.getString("maxVolume");
                    }
                    if (strDevice.contains("mac")) {
                        mac = device.getString("mac");
                    }
                    if (strDevice.contains("deviceType")) {
                        deviceType = device.getString("deviceType");
                    }
                    if (strDevice.contains("deviceSubtype")) {
                        deviceSubtype = device.getString("deviceSubtype");
                    }
                    if (strDevice.contains("active")) {
                        active = device.getString("active");
                    }
                    if (strDevice.contains("playerStatus")) {
                        // the player status is only parsed when it is not empty
                        String mstrstat = device.getString("playerStatus");
                        // Only a non-empty playerStatus is parsed as an object; otherwise every
                        // player field stays an empty string.
                        if (mstrstat==null || mstrstat.isEmpty()){}else{
                            JSONObject playerS = device.getJSONObject("playerStatus");
                            if (mstrstat.contains("playerState")) {
                                playerState = playerS.getString("playerState");
                            }
                            if (mstrstat.contains("playMode")) {
                                playMode = playerS.getString("playMode");
                            }
                            if (mstrstat.contains("playlistTitle")) {
                                playlistTitle = playerS.getString("playlistTitle");
                            }
                            if (mstrstat.contains("appType")) {
                                appType = playerS.getString("appType");
                            }
                            if (mstrstat.contains("trackType")) {
                                trackType = playerS.getString("trackType");
                            }
                            if (mstrstat.contains("trackContentType")) {
                                trackContentType = playerS.getString("trackContentType");
                            }
                            if (mstrstat.contains("trackContent")) {
                                trackContent = playerS.getString("trackContent");
                            }
                            if (mstrstat.contains("currTrack")) {
                                currTrack = playerS.getString("currTrack");
                            }
                            if (mstrstat.contains("totalTracks")) {
                                totalTracks = playerS.getString("totalTracks");
                            }

                            if (mstrstat.contains("currTime")) {
                                currTime = playerS.getString("currTime");
                            }
                            if (mstrstat.contains("totalTime")) {
                                totalTime = playerS.getString("totalTime");
                            }
                            if (mstrstat.contains("playlistOwner")) {
                                playlistOwner = playerS.getString("playlistOwner");
                            }
                            if (mstrstat.contains("playlistTag")) {
                                playlistTag = playerS.getString("playlistTag");
                            }
                        }

                    }
                    // Devices that passed the filter are copied into a QCL_RenderDeviceInfo with a
                    // nested player status object.
                    QCL_RenderDeviceInfo dmcinfo = new QCL_RenderDeviceInfo();
                    dmcinfo.setDeviceName(deviceName);
                    dmcinfo.setDeviceID(deviceID);
                    dmcinfo.setIp(ip);
                    dmcinfo.setType(type);
                    dmcinfo.setMaxVolume(maxVolume);
                    dmcinfo.setMac(mac);
                    dmcinfo.setDeviceType(deviceType);
                    dmcinfo.setDeviceSubtype(deviceSubtype);
                    dmcinfo.setActive(active);
                    QCL_DmcPlayerStatus dmcps = new QCL_DmcPlayerStatus();
                    dmcps.setPlayerState(playerState);
                    dmcps.setPlayMode(playMode);
                    dmcps.setPlaylistTitle(playlistTitle);
                    dmcps.setAppType(appType);
                    dmcps.setTrackType(trackType);
                    dmcps.setTrackContentType(trackContentType);
                    dmcps.setTrackContent(trackContent);
                    dmcps.setCurrTrack(currTrack);
                    dmcps.setTotalTracks(totalTracks);
                    dmcps.setCurrTime(currTime);
                    dmcps.setTotalTime(totalTime);
                    dmcps.setPlayListOwner(playlistOwner);
                    dmcps.setPlayListTag(playlistTag);
                    dmcinfo.setDmcPlayerStatus(dmcps);
                    renderDevices.add(dmcinfo);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            return null;
        }
        return renderDevices;
    }

    /**
     * Reads one page of playlist items through qrpac op 3 for the title given in line, starting at
     * iNumStart with at most iLimit items. Each item's content path becomes a FileItem with the
     * name and extension from that path, the media type as its type and the parent folder as its
     * search path. An empty item count skips the zero check, and any exception returns null.
     */
    public static ArrayList<FileItem> getDmcPlayList(QCL_Session mSession, String line, int iNumStart, int iLimit) { // Get DMC playlist
        ArrayList<FileItem> arrayFileItem = new ArrayList<FileItem>();
        try {
            String strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=qrpac&sid="+mSession.getSid()+"&op=3"+"&title="+line+"&p="+iNumStart+"&c="+iLimit;
            String res = getRequest(strUrl, mSession, 240);
            JSONObject json = new JSONObject(res);
            String status = json.getString("status");
            if (status.equals("0")) {
                String itemCount = json.getString("itemCount");
                // An empty itemCount skips the zero check and goes on to parse items.
                if(!itemCount.isEmpty()){
                    if(Integer.valueOf(itemCount)==0){
                        return arrayFileItem;
                    }
                }
                JSONArray items = new JSONArray(json.getString("items").toString());
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject _item = item.getJSONObject("item");

                    String playlistID = _item.getString("playlistID");
                    String uuid = _item.getString("uuid");
                    String mediaType = _item.getString("mediaType");
                    // contentType is read only to require that it is present; a missing key fails
                    // the whole call.
                    _item.getString("contentType");
                    String path = _item.getString("content");
                    String upnpID = _item.getString("upnpID");
                    String orderNum = _item.getString("orderNum");
                    // The extension is taken from the content path, after its last dot.
                    String type = path.substring(path.lastIndexOf(".") + 1);
                    String item_name=CommonResource.getFileName(path);
                    // The parent folder is converted back to a NAS path and stored as the search
                    // path, which downloadFilefromServer prefers over the current folder.
                    String searchPath = CommonResource.getNASPath(CommonResource.getFolderPath(path));
                    FileItem fileitem = new FileItem(item_name, type, type, path, "", "", false, mediaType, "", "", "", "","", null);
                    fileitem.setPlaylistID(playlistID);
                    fileitem.setUpnpID(upnpID);
                    fileitem.setMultizoomuuid(uuid);
                    fileitem.setOrderNum(orderNum);
                    fileitem.setSearchPath(searchPath);
                    arrayFileItem.add(fileitem);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            return null;
        }
        return arrayFileItem;
    }

    /**
     * Fetches a device's playback state through qrpac op 4 and passes it to
     * dmcplayerStatus.setDmcPlayerStatus. It returns 0 on success and -1 on any exception, in
     * which case dmcplayerStatus is not touched.
     */
    public static int getDmcPlaybackStatus(QCL_Session mSession,String line, QCL_DmcPlayerStatus dmcplayerStatus) {
        QCL_DmcPlayerStatus playerStatus = new QCL_DmcPlayerStatus();
        try {
            String strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=qrpac&sid="+mSession.getSid()+"&op=4"+"&deviceId="+line;
            String res = getRequest(strUrl, mSession, 120);
            JSONObject json = new JSONObject(res);
            // The reply wraps a second JSON document as a string under response. That inner
            // document's status replaces the outer one and is the value stored.
            String status = json.getString("status");
            // get response
            String response = json.getString("response");
            JSONObject resJson = new JSONObject(response);
            status = resJson.getString("status");
            String deviceName ="";
            String playerType = "";
            String playerState="";
            String playMode="";
            String playlistTitle="";
            String appType="";
            String trackType="";
            String trackContentType="";
            String trackContent="";
            String currTrack ="";
            String totalTracks="";
            String currTime="";
            String totalTime="";
            String playlistOwner="";
            String playlistTag="";
            String volume="";
            String mute="";
            String msg="";


            // Each field counts as present when its name appears anywhere in the inner JSON text.
            // "trackContent" therefore also matches when only trackContentType exists.
            if (response.contains("deviceName")) {
                deviceName = resJson.getString("deviceName");
            }

            if (response.contains("playerType")) {
                playerType = resJson.getString("playerType");

            }

            if (response.contains("playerState")) {
                playerState = resJson.getString("playerState");

            }
            if (response.contains("playMode")) {
                playMode = resJson.getString("playMode");

            }
            if (response.contains("playlistTitle")) {
                playlistTitle = resJson.getString("playlistTitle");

            }
            if (response.contains("appType")) {
                appType = resJson.getString("appType");

            }
            if (response.contains("trackType")) {
                trackType = resJson.getString("trackType");

            }
            if (response.contains("trackContentType")) {
                trackContentType = resJson.getString("trackContentType");

            }
            if (response.contains("trackContent")) {
                trackContent = resJson.getString("trackContent");

            }
            if (response.contains("currTrack")) {
                currTrack = resJson.getString("currTrack");

            }
            if (response.contains("totalTracks")) {
                totalTracks = resJson.getString("totalTracks");

            }
            if (response.contains("currTime")) {
                currTime = resJson.getString("currTime");

            }
            if (response.contains("totalTime")) {
                totalTime = resJson.getString("totalTime");

            }
            if (response.contains("playlistOwner")) {
                playlistOwner = resJson.getString("playlistOwner");

            }
            if (response.contains("playlistTag")) {
                playlistTag = resJson.getString("playlistTag");

            }
            if (response.contains("volume")) {
                volume = resJson.getString("volume");

            }
            if (response.contains("mute")) {
                mute = resJson.getString("mute");

            }
            if (response.contains("msg")) {
                msg = resJson.getString("msg");

            }
            playerStatus.setStatus(status);
            playerStatus.setDeviceName(deviceName);
            playerStatus.setPlayerType(playerType);
            playerStatus.setPlayerState(playerState);
            playerStatus.setPlayMode(playMode);
            playerStatus.setPlaylistTitle(playlistTitle);
            playerStatus.setAppType(appType);
            playerStatus.setTrackType(trackType);
            playerStatus.setTrackContentType(trackContentType);
            playerStatus.setTrackContent(trackContent);
            playerStatus.setCurrTrack(currTrack);
            playerStatus.setTotalTracks(totalTracks);
            playerStatus.setCurrTime(currTime);
            playerStatus.setTotalTime(totalTime);
            playerStatus.setPlayListOwner(playlistOwner);
            playerStatus.setPlayListTag(playlistTag);
            playerStatus.setVolume(volume);
            playerStatus.setMute(mute);
            playerStatus.setMsg(msg);
            dmcplayerStatus.setDmcPlayerStatus(playerStatus);
        }catch (Exception e){
            DebugLog.log(e);
            return -1;
        }
        return 0;
    }

    /**
     * Starts playback of listFiles from destPath on a device through a POST. idx_track above 0
     * uses op 24 with that track index; otherwise op 5 plays from the start. It returns 0 when the
     * reply's status is "1", and -1 for a null session, any other status or a failed request.
     */
    public static int dmcPlay(QCL_Session mSession, String deviceId, String[] listFiles, String destPath,int idx_track, QCL_DmcPlayerStatus dmcplayerStatus){
        if(mSession == null)
            return -1;
        int result = -1;
        try{
            //path handling
            String strUrlParam;
            // The sid and CGI type are chosen for the resolved team folder path, as in the folder
            // listing.
            String teamfolderPath = CommonResource.getTeamFolderPath(destPath);
            String mConnectID = CommonResource.getCgiConnectSid(mSession, teamfolderPath);
            String type = CommonResource.getCgiType(mSession.getServer(), teamfolderPath);
            String path = URLEncoder.encode(teamfolderPath, "UTF-8");
            String mPath = replaceBlank(path);
            String mBaseUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/"+type;
            // For example idx_track 3 with two files sends op=24, filecount=2 and track=3, then
            // one filename parameter per file.
            if(idx_track>0){
                strUrlParam = "func=qrpac&sid="+mConnectID+"&op=24&deviceId="+deviceId +"&filecount="+listFiles.length+"&path="+mPath +"&track="+idx_track;
            }else{
                strUrlParam = "func=qrpac&sid="+mConnectID+"&op=5&deviceId="+deviceId +"&filecount="+listFiles.length+"&path="+mPath;
            }
            // Each file name is URL-encoded, with spaces as %20, and sent as a repeated filename
            // parameter.
            for(String file:listFiles){
                strUrlParam += "&filename="+replaceBlank(URLEncoder.encode(file, "UTF-8"));
            }
            // The parameters are posted in the body with a 240 s timeout, so a long file list is
            // not limited by URL length.
            String mStr = HttpRequestHelper.post(mBaseUrl, mSession, strUrlParam, 240);

            JSONObject json = new JSONObject(mStr);
            if(json.getString("status").equals("1")){
                result = 0;
            }
            // If title is missing, the catch returns the result already decided by the status
            // check, and dmcplayerStatus is left without a title.
            String titleName = json.getString("title");
            dmcplayerStatus.setPlaylistTitle(titleName);
            return result;
        }catch (Exception e){
            DebugLog.log(e);
            return result;
        }
    }



    /**
     * Sends qrpac op 5 with only the device id, through GET. Returns 0 when the reply's status is
     * "1"; otherwise, and on any exception, returns -1.
     */
    public static int dmcPausePlay(QCL_Session mSession, String deviceId){
        if(mSession == null)
            return -1;
        try{
            int result = -1;
            String strUrl;
            String strUrlParam = "func=qrpac&sid="+mSession.getSid() +"&op=5&deviceId="+deviceId;
            strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+ "/cgi-bin/filemanager/utilRequest.cgi?" + strUrlParam;
            String mStr = getRequest(strUrl, mSession, 240);

            JSONObject json = new JSONObject(mStr);
            if(json.getString("status").equals("1")){
                result = 0;
            }
            return result;
        }catch (Exception e){
            DebugLog.log(e);
            return -1;
        }
    }

    /**
     * Jumps to trackNumber with op 12. Returns 0 when the status is "1", otherwise -1.
     */
    public static int dmcJump(QCL_Session mSession, String deviceId, int trackNumber){
        if(mSession == null)
            return -1;
        try{
            int result = -1;
            String strUrl;
            String strUrlParam = "func=qrpac&sid="+mSession.getSid() +"&op=12&deviceId="+deviceId+"&track="+trackNumber;
            strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+ "/cgi-bin/filemanager/utilRequest.cgi?" + strUrlParam;
            String mStr = getRequest(strUrl, mSession, 240);

            JSONObject json = new JSONObject(mStr);
            if(json.getString("status").equals("1")){
                result = 0;
            }
            return result;
        }catch (Exception e){
            DebugLog.log(e);
            return -1;
        }
    }




    /**
     * position is in milliseconds and is sent as HH:mm:ss; for example 3725000 gives 01:02:05. GMT
     * is used so that the device's time zone offset doesn't shift the value. A position of 24
     * hours or more wraps around, so 90000000 gives 01:00:00.
     */
    public static int dmcSeek(QCL_Session mSession, String deviceId, int position ){
        if(mSession == null)
            return -1;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = sdf.format(new Date(position));
        try{
            int result = -1;
            String strUrl;
            String strUrlParam = "func=qrpac&sid="+mSession.getSid() +"&op=13&deviceId="+deviceId+"&ss="+time;
            strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+ "/cgi-bin/filemanager/utilRequest.cgi?" + strUrlParam;
            String mStr = getRequest(strUrl, mSession, 240);

            JSONObject json = new JSONObject(mStr);
            if(json.getString("status").equals("1")){
                result = 0;
            }
            return result;
        }catch (Exception e){
            DebugLog.log(e);
            return -1;
        }
    }

    /**
     * Adds files to the playlist named title. listType 2 uses op 21, 3 uses op 23, and any other
     * value uses op 22. Files are posted as repeated filename parameters together with the encoded
     * destPath. Returns 0 for status "1", otherwise -1.
     */
    public static int dmcAddList(QCL_Session mSession, String title, String[] listFiles, String destPath,int listType ){
        if(mSession == null)
            return -1;
        int op = 22;
        if(listType==2){
            op = 21;
        }else if(listType==3){
            op = 23;
        }
        try{
            int result = -1;
            String strUrl;
            strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+ "/cgi-bin/filemanager/utilRequest.cgi?";
            String mPath = replaceBlank(URLEncoder.encode(destPath, "UTF-8"));

            // title is appended without encoding, while the path and file names are encoded with
            // spaces as %20.
            String strUrlParam = "func=qrpac&sid="+mSession.getSid() +"&op="+op+"&title="+title+"&filecount="+listFiles.length +"&path="+mPath;
            for(String file:listFiles){
                strUrlParam += "&filename="+replaceBlank(URLEncoder.encode(file, "UTF-8"));
            }

            DebugLog.log(" dmcJump destUrl: "+strUrl+strUrlParam);
            String mStr = HttpRequestHelper.post(strUrl, mSession, strUrlParam, 240);

            DebugLog.log("dmcPausePlay response: "+mStr);
            JSONObject json = new JSONObject(mStr);
            if(json.getString("status").equals("1")){
                result = 0;
            }
            return result;
        }catch (Exception e){
            DebugLog.log(e);
            return -1;
        }
    }

    /**
     * Stops playback with op 6 and returns true only when the reply's status is "1"; a null
     * session or any error gives false.
     */
    public static boolean dmcStop(QCL_Session mSession, String deviceId){
        if(mSession == null)
            return false;
        try{
            String strUrl;
            String strUrlParam = "func=qrpac&sid="+mSession.getSid() +"&op=6&deviceId="+deviceId;
            strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+ "/cgi-bin/filemanager/utilRequest.cgi?" + strUrlParam;
            DebugLog.log("dmcStop destUrl: "+strUrl);
            String mStr = getRequest(strUrl, mSession, 240);
            DebugLog.log("dmcStop response: "+mStr);
            JSONObject json = new JSONObject(mStr);
            return json.getString("status").equals("1");
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }

    }

	//-----------------------DMC----------------------------------
	
	public static boolean dmcPause(QCL_Session session, String deviceID) {

		// Pauses with op 7. Success is judged on the nested reply: its response text is parsed
		// again and that inner status must be "0". For example
		// {"status":"1","response":"{\"status\":\"0\"}"} counts as paused. Errors are logged and
		// give false.
		boolean result = false;

		if (session == null) {
			return result;
		}

		try {
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?"
					+ "func=qrpac" + "&sid=" + session.getSid() + "&op=7"
					+ "&deviceId=" + deviceID;

			DebugLog.log("dmcPause destUrl: " + destUrl);

			String response = getRequest(destUrl,session,240);

			DebugLog.log(" dmcPause response: " + response);
			
			// The outer status is read, then replaced by the inner one. A reply without a response
			// string throws and returns false.
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			response = json.getString("response");
			json = new JSONObject(response);
			status = json.getString("status");

			if (status.equals("0"))
				result = true;
			else
				result = false;

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	/**
	 * Skips to the next track with op 8, using the same nested status check as dmcPause: true only
	 * when the inner status is "0".
	 */
	public static boolean dmcNext(QCL_Session session, String deviceID) {

		boolean result = false;

		if (session == null) {
			return result;
		}

		try {
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?"
					+ "func=qrpac" + "&sid=" + session.getSid() + "&op=8"
					+ "&deviceId=" + deviceID;

			DebugLog.log("dmcNext destUrl: " + destUrl);

			String response = getRequest(destUrl,session,240);

			DebugLog.log("dmcNext response: " + response);
			
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			response = json.getString("response");
			json = new JSONObject(response);
			status = json.getString("status");

			if (status.equals("0"))
				result = true;
			else
				result = false;

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	/**
	 * Goes to the previous track with op 9; true only when the nested reply's status is "0".
	 */
	public static boolean dmcPrevious(QCL_Session session, String deviceID) {

		boolean result = false;

		if (session == null) {
			return result;
		}

		try {
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?"
					+ "func=qrpac" + "&sid=" + session.getSid() + "&op=9"
					+ "&deviceId=" + deviceID;

			DebugLog.log("dmcPrevious destUrl: " + destUrl);

			String response = getRequest(destUrl,session,240);

			DebugLog.log("dmcPrevious response: " + response);
			
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			response = json.getString("response");
			json = new JSONObject(response);
			status = json.getString("status");

			if (status.equals("0"))
				result = true;
			else
				result = false;

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	/**
	 * Reads the volume with op 11. Returns the inner reply's volume when its status is "0",
	 * otherwise -1, including for a null session or an error.
	 */
	public static int dmcGetVolume(QCL_Session session, String deviceID) {

		int result = -1;

		if (session == null) {
			return result;
		}

		try {
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?"
					+ "func=qrpac" + "&sid=" + session.getSid() + "&op=11"
					+ "&deviceId=" + deviceID;

			DebugLog.log("dmcGetVolume destUrl: " + destUrl);

			String response = getRequest(destUrl,session,240);

			DebugLog.log("dmcGetVolume response: " + response);
			
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			response = json.getString("response");
			json = new JSONObject(response);
			status = json.getString("status");

			// volume must be numeric; otherwise getInt throws and -1 is kept.
			if (status.equals("0"))
				result = json.getInt("volume");

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	
	/**
	 * Sets the volume to level with op 15. level is sent as given, with no range check, and true
	 * means the nested reply's status was "0".
	 */
	public static boolean dmcSetVolume(QCL_Session session, String deviceID, int level) {

		boolean result = false;
		

		if (session == null) {
			return result;
		}

		try {
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?"
					+ "func=qrpac" + "&sid=" + session.getSid() + "&op=15"
					+ "&deviceId=" + deviceID +"&volume="+level;

			String response = getRequest(destUrl,session,240);
			
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");
			response = json.getString("response");
			json = new JSONObject(response);
			status = json.getString("status");

			if (status.equals("0"))
				result = true;
			else
				result = false;

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}
	

	/**
	 * Mute with op 14. Unlike the other nested calls, only the outer status is read, and "0" means
	 * success. No mute value is sent, so the request names only the device.
	 */
	public static boolean dmcSetMute(QCL_Session session, String deviceID) {

		boolean result = false;

		if (session == null) {
			return result;
		}

		try {
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?"
					+ "func=qrpac" + "&sid=" + session.getSid()  + "&op=14"
					+ "&deviceId=" + deviceID;

			DebugLog.log("destUrl: " + destUrl);

			String response = getRequest(destUrl,session,240);

			DebugLog.log("response: " + response);
			
			JSONObject json = new JSONObject(response);
			String status = json.getString("status");

			if (status.equals("0"))
				result = true;
			else
				result = false;

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	


	/**
	 * Maps a lower-cased extension to "audio", "video", "image" or "document" by lookup in
	 * CommonResource's tables, checked in that order, so an extension found in several tables
	 * takes the first match. An unknown extension gives an empty string. Callers pass an extension
	 * even though the parameter is named fileName.
	 */
	public static String filterType(String fileName) {
		String type = "";
		fileName = fileName.toLowerCase();
		if (CommonResource.AUDIO_TYPE_LIST.get(fileName) != null) {
			type = "audio";
		} else if (CommonResource.VIDEO_TYPE_LIST.get(fileName) != null) {
			type = "video";
		} else if (CommonResource.PHOTO_TYPE_LIST.get(fileName) != null) {
			type = "image";
		} else if (CommonResource.DOCUMENT_TYPE_LIST.get(fileName) != null) {
			type = "document";
		}
		return type;
	}

	/**
	 * Lists the subfolders of path through get_tree, honouring the hidden-file and recycle-bin
	 * preferences, caches the raw reply under the encoded path and returns only folder and
	 * external entries. On an exception it retries once with a new session when retry is true, and
	 * otherwise posts the exception and reply to the handler. Without a successful retry it
	 * returns null.
	 */
	public static ArrayList<FileItem> getFolderList(QCL_Session session, String path, Context context, Handler handler, boolean retry) {

		ArrayList<FileItem> folderList = new ArrayList<FileItem>();
		
		String response = "";

		try {

			int showHiddenFiles = 0;
			int recycleBin = 0;
			if (context != null) {
				SharedPreferences settings = context.getSharedPreferences("fujitsunasexplorer_preferences", 0);
				if (settings != null) {
					showHiddenFiles = settings.getInt("show_hidden_files", 0);
					recycleBin = settings.getInt("hide_recycle_bin", 0);
				}
			}

			// The team folder path is resolved before encoding, and the sid and CGI type are
			// chosen for the resolved path.
			String teamFolderPath = CommonResource.getTeamFolderPath(path);
			String encodedPath = URLEncoder.encode(teamFolderPath, "UTF-8");
			encodedPath = replaceBlank(encodedPath);
			String encodeSid = CommonResource.getCgiConnectSid(session, teamFolderPath);
			String cgiType = CommonResource.getCgiType(session.getServer(), teamFolderPath);

			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/"
					+ cgiType
					+ "func=get_tree&sid=" + encodeSid + "&is_iso=0&node="
					+ encodedPath;

			if (showHiddenFiles == 1)
				destUrl = destUrl + "&hidden_file=" + 1;
			else
				destUrl = destUrl + "&hidden_file=" + 0;

			// recycle carries the hide_recycle_bin preference, as in the file listing.
			destUrl = destUrl + "&recycle=" + recycleBin;

			DebugLog.log("destUrl: " + destUrl);

			// Default timeouts: 120 s to connect and 240 s to read.
			response = getRequest(destUrl,session);
			
			// The raw reply is cached under the encoded path, the same key getFileListInFolder
			// would use for that folder.
			FileController.write(session.getServer(), encodedPath, response, context);

			DebugLog.log("response: " + response);

			JSONArray json = new JSONArray(response);

			boolean hasSubFolder = false;
			String iconCls = "";
			String text = "";
			String node = "";
			
			String anclass="";
			String acontent="";
			String aowner="";
			String apermission="";
			JSONObject obj = null;
			// keeps the last reported real path for entries without one
			String realPath = "";

			for (int index = 0; index < json.length(); index++) {

				obj = json.getJSONObject(index);
				text = obj.getString("text");
				iconCls = obj.getString("iconCls");

				// Only folder and external icon classes count here. ISO, MTP and optical entries
				// are left out, unlike parseShareRootFolder.
				if (iconCls.equals("folder") || iconCls.equals("external")) {
					hasSubFolder = true;
				} else {
					hasSubFolder = false;
				}

				DebugLog.log("hasSubFolder: " + hasSubFolder);
				DebugLog.log("showHiddenItems: " + showHiddenFiles);

				if (obj.has("realpath")) {
					realPath = obj.getString("realpath");
				}

				// With hidden files shown, dot-named folders are kept. Otherwise they are skipped
				// before their id is read.
				if (showHiddenFiles == 1) {
					if (hasSubFolder) {
						node = obj.getString("id");

						// An entry is skipped only when all three hold: session.isToGoBox() is
						// true, the id starts with /Qsync, and isQGenieInQsyncSpecifyFolder
						// accepts the name.
						if (!session.isToGoBox() || (!node.startsWith("/Qsync")) || (!isQGenieInQsyncSpecifyFolder(text))) {
						// destUrl is reused as each child's get_tree URL, with the node id
						// appended as it is.
						destUrl = session.getSSL() + session.getServerHost() + session.getPort()
								+ "/cgi-bin/" + cgiType
								+ "func=get_tree&sid=" + encodeSid
								+ "&is_iso=0&node=" + node;
						// The class, permission, content and owner arguments are always empty
						// strings here.
						FileItem item = new FileItem(text, "", "", destUrl, node, "", hasSubFolder, "Folder", anclass, apermission, acontent, aowner);
						item.setIconType(iconCls);
						item.setRealPath(realPath);
						folderList.add(item);

						DebugLog.log("Added folder name: " + text);
						DebugLog.log("path: " + destUrl);
						}
					}
				} else {
					if (hasSubFolder && !text.startsWith(".")) {
						node = obj.getString("id");

						if (!session.isToGoBox() || (!node.startsWith("/Qsync")) || (!isQGenieInQsyncSpecifyFolder(text))) {
							destUrl = session.getSSL() + session.getServerHost() + session.getPort()
									+ "/cgi-bin/" + cgiType
									+ "func=get_tree&sid=" + encodeSid
									+ "&is_iso=0&node=" + node;
							FileItem item = new FileItem(text, "", "", destUrl, node, "", hasSubFolder, "Folder", anclass, apermission, acontent, aowner);
							item.setIconType(iconCls);
							item.setRealPath(realPath);
							folderList.add(item);

							DebugLog.log("Added folder name: " + text);
							DebugLog.log("path: " + destUrl);
						}
					}
				}
			}
			return folderList;
		} catch (Exception e) {
			DebugLog.log(e);

			// The retry replaces session and passes false, so there is at most one retry.
			if (retry) {
				if (session != null) {
					session = QBW_SessionManager.getSingletonObject().acquireSession(session.getServer(), new QBW_CommandResultController());
					if (session != null && !session.getSid().equals("")) {
						return getFolderList(session, path, context, handler, false);
					}
				}
			} else if (handler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					Bundle data = new Bundle();
					data.putString("response", response);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return null;

	}

	/**
	 * True for names that start with a dot or that equal documents, music, others, photos or
	 * videos, ignoring case. For example "Photos" and ".cache" match, while "photo" does not.
	 */
	private static boolean isQGenieInQsyncSpecifyFolder(String dirName) {
		boolean result = dirName.startsWith(".");
		if(result == false)
			result = dirName.toLowerCase().equals("documents");
		if(result == false)
			result = dirName.toLowerCase().equals("music");
		if(result == false)
			result = dirName.toLowerCase().equals("others");
		if(result == false)
			result = dirName.toLowerCase().equals("photos");
		if(result == false)
			result = dirName.toLowerCase().equals("videos");
		return result;
	}

	/**
	 * Asks for the size of fileName inside path, with total=1. It returns the size text when
	 * status is 1 and the reply contains "size", and an empty string otherwise. Exceptions go to
	 * the handler with the partial reply, and whatever size was already set is still returned,
	 * normally empty.
	 */
	public static String getFolderSize(QCL_Session session, String path, String fileName, Handler handler) {
		String response = "";
		String size = "";

		try {

			String teamFolderPath = CommonResource.getTeamFolderPath(path);
			path = URLEncoder.encode(teamFolderPath, "UTF-8");
			path = replaceBlank(path);
			fileName = URLEncoder.encode(fileName, "UTF-8");
			fileName = replaceBlank(fileName);
			
			// The sid and CGI type are chosen for the resolved team folder path.
			String encodeSid = CommonResource.getCgiConnectSid(session, teamFolderPath);
			String cgiType = CommonResource.getCgiType(session.getServer(), teamFolderPath);


			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/"
					+ cgiType
					+ "func=get_file_size&sid=" + encodeSid + "&name="
					+ fileName + "&path=" + path + "&total=" + 1;

			response = getRequest(destUrl,session);

			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("response: " + response);

			// An empty reply leaves size empty without trying to parse it.
			if (response != null && response.length() > 0) {
				JSONObject json = new JSONObject(response);
				int status = json.getInt("status");
				if (status == 1 && response.contains("size")) {
					size = json.getString("size");
				} else {
					size = "";
				}
			}

		} catch (Exception e) {
			DebugLog.log(e);
			if (handler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					Bundle data = new Bundle();
					data.putString("response", response);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return size;
	}


	/**
	 * Creates folder newName inside path and returns the reply's status. It returns 0 when the
	 * reply is empty or an exception occurs, and the handler gets the exception.
	 */
	public static int addFolder(QCL_Session session, String path, String newName, Handler handler) {
		int createStatus = 0;
		String response = "";

		try {

			String teamFolderPath = CommonResource.getTeamFolderPath(path);
			String encodedPath = URLEncoder.encode(teamFolderPath, "UTF-8");
			encodedPath = replaceBlank(encodedPath);
			newName = URLEncoder.encode(newName, "UTF-8");
			newName = replaceBlank(newName);
			
			// The sid is chosen from the original path, while the CGI type and dest_path use the
			// resolved team folder path.
			String encodeSid = CommonResource.getCgiConnectSid(session, path);
			String cgiType = CommonResource.getCgiType(session.getServer(), teamFolderPath);

			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/"
					+ cgiType
					+ "func=createdir&sid="
					+ encodeSid + "&dest_folder=" + newName + "&dest_path="
					+ encodedPath;

			response = getRequest(destUrl,session);

			if (response != null && response.length() > 0) {
				JSONObject json = new JSONObject(response);
				// A reply without status throws, and 0 is returned after the handler is notified.
				createStatus = json.getInt("status");
			}

		} catch (Exception e) {
			DebugLog.log(e);
			if (handler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					Bundle data = new Bundle();
					data.putString("response", response);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return createStatus;
	}

	/**
	 * Deletes one item through GET, and NasDaemonTaskState parses the reply into a status and task
	 * id for later polling. On an exception the handler message carries the exception itself,
	 * without the wrapper the other methods add.
	 */
	public static NasDaemonTaskState deletePath(QCL_Session session, String path, String name, Handler handler) {

		String response = "";
		NasDaemonTaskState taskState = new NasDaemonTaskState();
		try {
			String teamFolderPath = CommonResource.getTeamFolderPath(path);
			String encodedPath = URLEncoder.encode(teamFolderPath, "UTF-8");
			name = URLEncoder.encode(name, "UTF-8");
			encodedPath = replaceBlank(encodedPath);
			name = replaceBlank(name);
			// The sid comes from the original path, while the CGI type and path parameter use the
			// resolved path.
			String encodeSid = CommonResource.getCgiConnectSid(session, path);
			String cgiType = CommonResource.getCgiType(session.getServer(), teamFolderPath);

			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/"
					+ cgiType
					+ "func=delete&sid=" + encodeSid + "&path=" + encodedPath
					+ "&file_total=" + 1 + "&file_name=" + name;

			response = getRequest(destUrl, session);
			DebugLog.log("response: " + response);
			taskState.parse(response);
		} catch (Exception e) {
			DebugLog.log(e);
			if (handler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					Bundle data = new Bundle();
					data.putString("response", response);
					msg.obj = e;
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return taskState;
	}

	/**
	 * Posts a delete whose path and file_name are both the encoded path, so the folder itself is
	 * the target. For example /Share/Bin is sent as path=%2FShare%2FBin&file_name=%2FShare%2FBin.
	 * The path is not passed through getTeamFolderPath, and the request always goes to the file
	 * manager CGI with a 120 s timeout.
	 */
	public static NasDaemonTaskState emptyRecycleBin(QCL_Session session, String path, Handler handler) {

		String response = "";
		NasDaemonTaskState taskState = new NasDaemonTaskState();
		try {
			String configBaseSid = session.getSid();
			String encodedPath = URLEncoder.encode(path, "UTF-8");
			encodedPath = replaceBlank(encodedPath);
			// Qsync folders are addressed with the Qsync sid
			String sidToUse = path.startsWith("/home/.Qsync") ? session.getQsyncSid() : configBaseSid;
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?";
			String postStr = "func=delete&path=" + encodedPath + "&file_name=" + encodedPath + "&sid=" + sidToUse;


			DebugLog.log("1129 destUrl: " + destUrl);
			DebugLog.log("1129 postData: " + postStr);

			// NasDaemonTaskState.parse reads the reply; an exception leaves the default state and
			// notifies the handler.
			response = HttpRequestHelper.post(destUrl, session, postStr, 120);

			DebugLog.log("1129 response: " + response);
			taskState.parse(response);
		} catch (Exception e) {
			DebugLog.log(e);
			if (handler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					Bundle data = new Bundle();
					data.putString("response", response);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return taskState;
	}




	/**
	 * Posts trash_recovery for the first selectedCount names in nameArray, each sent as a repeated
	 * source_file, with mode set to nameType. nameArray must hold at least one name, and at least
	 * selectedCount names, or get throws and the handler is notified.
	 */
	public static NasDaemonTaskState multiRecover(QCL_Session session, String recoverPath, ArrayList<String> nameArray, int selectedCount, int nameType, Handler handler) {

		String response = "";
		NasDaemonTaskState taskState = new NasDaemonTaskState();
		try {
			String configBaseSid = session.getSid();
			String encodedPath = replaceBlank(URLEncoder.encode(recoverPath, "UTF-8"));
			// For example names ["a b.txt", "c"] with count 2 give
			// &source_file=a%20b.txt&source_file=c.
			String str = "&source_file=" + replaceBlank(URLEncoder.encode(nameArray.get(0), "UTF-8"));
			for (int i = 1; i < selectedCount; i++) {
				str += "&source_file=" + replaceBlank(URLEncoder.encode(nameArray.get(i), "UTF-8"));
			}

			// Qsync folders are addressed with the Qsync sid
			String sidToUse = recoverPath.startsWith("/home/.Qsync") ? session.getQsyncSid() : configBaseSid;
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?";
			String postStr = "func=trash_recovery&source_path=" + encodedPath + "&source_total=" + selectedCount + "&mode=" + nameType + str + "&sid=" + sidToUse;


			DebugLog.log("1129 destUrl: " + destUrl);
			DebugLog.log("1129 postData: " + postStr);

			response = HttpRequestHelper.post(destUrl, session, postStr, 120);

			DebugLog.log("1129 response: " + response);
			taskState.parse(response);
		} catch (Exception e) {
			DebugLog.log(e);
			if (handler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					Bundle data = new Bundle();
					data.putString("response", response);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return taskState;
	}

	/**
	 * Posts one delete for several names. The sid goes in the URL, and path, total, v=1 and the
	 * repeated file_name values go in the body. As in multiRecover, the first selectedCount names
	 * are sent, and at least one is required.
	 */
	public static NasDaemonTaskState multiDelete(QCL_Session session, String path, ArrayList<String> nameArray, int selectedCount, Handler handler) {

		String response = "";
		NasDaemonTaskState taskState = new NasDaemonTaskState();
		try {
			String teamFolderPath = CommonResource.getTeamFolderPath(path);
			String encodedPath = replaceBlank(URLEncoder.encode(teamFolderPath, "UTF-8"));
			String str = "file_name=" + replaceBlank(URLEncoder.encode(nameArray.get(0), "UTF-8"));
			for (int i = 1; i < selectedCount; i++) {
				str += "&file_name=" + replaceBlank(URLEncoder.encode(nameArray.get(i), "UTF-8"));
			}
			// The sid comes from the original path, while the CGI type and the path parameter use
			// the resolved one.
			String encodeSid = CommonResource.getCgiConnectSid(session, path);
			String cgiType = CommonResource.getCgiType(session.getServer(), teamFolderPath);

			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/"
					+ cgiType
					+ "func=delete&sid="
					+ encodeSid;
			String postStr = "&path="+encodedPath+"&file_total="+selectedCount+"&v=1" + "&" + str;

			response = HttpRequestHelper.post(destUrl, session, postStr, 120);

			DebugLog.log("response: " + response);
			taskState.parse(response);
		} catch (Exception e) {
			DebugLog.log(e);
			if (handler != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					Bundle data = new Bundle();
					data.putString("response", response);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return taskState;
	}


	/**
	 * Cancels a running delete by pid. A null, empty or "-1" pid returns 0 without a request.
	 * Otherwise the reply's status is returned, or 0 when it is missing or the call fails.
	 */
	public static int cancelDeleteTask(QCL_Session session, String pid, String path) {
		int status = 0;
		if (pid == null || pid.isEmpty() || pid.equalsIgnoreCase("-1")) {
			return status;
		}
		try {
			// The resolved path only decides which sid and CGI receive the cancel; it is not sent
			// itself.
			path = CommonResource.getTeamFolderPath(path);
			String encodeSid = CommonResource.getCgiConnectSid(session, path);
			String cgiType = CommonResource.getCgiType(session.getServer(), path);

			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
			String postStr = "func=cancel_delete" + "&pid=" + pid + "&sid=" + encodeSid;

			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postStr);

			String response = HttpRequestHelper.post(destUrl, session, postStr);

			if (response != null) {
				DebugLog.log("response: " + response);
				if (response.length() > 0) {
					JSONObject json = new JSONObject(response);

					if (response.contains("status")) {
						status = json.getInt("status");
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return status;
	}

	/**
	 * For firmware that passes the 4.3.0 check, the daemon list is queried through
	 * getActionTaskStatus with type 100001, a lookup by pid. Older firmware uses
	 * get_delete_status. A pid of "-1" returns an empty state, and a null pid throws here because
	 * equals is called on it.
	 */
	public static NasDaemonTaskState getDeleteStatus(QCL_Session controllerInstance, String pid, String path) {
		NasDaemonTaskState nasDaemonTaskState = new NasDaemonTaskState();
		if (pid.equals("-1"))
			return nasDaemonTaskState;
		if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", controllerInstance.getFirmwareVersion())) {
			nasDaemonTaskState = getActionTaskStatus(controllerInstance, pid, path, "", 100001);
		} else {
			String response = "";
			try {
				path = CommonResource.getTeamFolderPath(path);
				String encodeSid = CommonResource.getCgiConnectSid(controllerInstance, path);
				String cgiType = CommonResource.getCgiType(controllerInstance.getServer(), path);

				String destUrl = controllerInstance.getSSL() + controllerInstance.getServerHost() + controllerInstance.getPort() + "/cgi-bin/" + cgiType;
				String postStr = "func=get_delete_status" + "&sid=" + encodeSid + "&pid=" + pid;

				DebugLog.log("destUrl: " + destUrl);
				DebugLog.log("postData: " + postStr);

				response = HttpRequestHelper.post(destUrl, controllerInstance, postStr);
				if (response != null){
					DebugLog.log("response: " + response);
					nasDaemonTaskState.parse(response);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return nasDaemonTaskState;
	}

	/**
	 * Copies one item from sharePath to path through GET, with the overwrite rule from
	 * CommonResource appended. The reply is parsed into a NasDaemonTaskState whose task type is
	 * preset to 3, and the returned pid is what getCopyStatus and cancelCopyTask expect.
	 */
	public static NasDaemonTaskState copyFile(QCL_Session session, String sharePath, String fName, String path, Handler handler, int copyOverwriteRule, Context context){
		String result = "";
		NasDaemonTaskState copyStatus = new NasDaemonTaskState();
		copyStatus.setTaskType(3);

		try {
			// The rule string is appended straight after dest_path, so it must start with its own
			// &.
			String overWriteRuleStr = CommonResource.getCopyMoveOverwriteRule(context, copyOverwriteRule);
			String source = null;
			String dest = null;
			
			source = CommonResource.getTeamFolderPath(sharePath);
			dest = CommonResource.getTeamFolderPath(path);
			
			String encodedSourceStr = URLEncoder.encode(source,"UTF-8");
			encodedSourceStr = ListController.replaceBlank(encodedSourceStr);
			String encodedFileStr = URLEncoder.encode(fName,"UTF-8");
			encodedFileStr = ListController.replaceBlank(encodedFileStr);
			String encodedDestStr = URLEncoder.encode(dest,"UTF-8");
			encodedDestStr = ListController.replaceBlank(encodedDestStr);

			// The sid and CGI type are chosen by CommonResource from both resolved paths together.
			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=copy&sid=" + sid
							+ "&source_file=" + encodedFileStr + "&source_total=1" 
							+ "&source_path="
							+ encodedSourceStr 
							+ "&dest_path="
							+ encodedDestStr
							+ overWriteRuleStr;
			DebugLog.log("destUrl: " + destUrl);
			result = getRequest(destUrl, session);

			if (null != result) {
				DebugLog.log("copyFile response: " + result);
				copyStatus.parse(result);
			}
		} catch(Exception e) {
			DebugLog.log(e);
			if(handler != null) {
				Message msg = Message.obtain();
				if(msg != null) {
					Bundle data = new Bundle();
					data.putString("response", result);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}

		return copyStatus;
	}

	/**
	 * Copies the first count names of fNameList from sharePath to path. The sid goes in the URL
	 * and everything else is posted, so a long selection does not lengthen the URL. count must not
	 * exceed the list size, and the list must have at least one name.
	 */
	public static NasDaemonTaskState multiCopy(QCL_Session session, String sharePath, ArrayList<String> fNameList, int count, String path, Handler handler, int copyOverwriteRule, Context context){
		String result = "";
		NasDaemonTaskState copyStatus = new NasDaemonTaskState();
		copyStatus.setTaskType(3);

		try {
			String overWriteRuleStr = CommonResource.getCopyMoveOverwriteRule(context, copyOverwriteRule);
			String source = null;
			String dest = null;
			
			source = CommonResource.getTeamFolderPath(sharePath);
			dest = CommonResource.getTeamFolderPath(path);
			
			String encodedSourceStr = URLEncoder.encode(source,"UTF-8");
			encodedSourceStr = ListController.replaceBlank(encodedSourceStr);
			String encodedDestStr = URLEncoder.encode(dest,"UTF-8");
			encodedDestStr = ListController.replaceBlank(encodedDestStr);
			// For example names ["a", "b c"] with count 2 produce source_file=a&source_file=b%20c,
			// followed by source_total=2.
			String encodedFileStr = "source_file=" + ListController.replaceBlank(URLEncoder.encode(fNameList.get(0),"UTF-8"));

			for (int index = 1; index < count; index++) {
				String encodedTmpStr = URLEncoder.encode(fNameList.get(index),"UTF-8");
				encodedTmpStr = ListController.replaceBlank(encodedTmpStr);
				encodedFileStr += "&source_file=" + encodedTmpStr;
			}

			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			
			DebugLog.log("encodedFileName: " + encodedFileStr);
			DebugLog.log("encodedFileName.length(): " + encodedFileStr.length());
			
			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=copy&sid=" + sid;
							
			String postData = "&" + encodedFileStr + "&source_total=" + count 
							+ "&source_path="
							+ encodedSourceStr 
							+ "&dest_path="
							+ encodedDestStr
							+ overWriteRuleStr;

			DebugLog.log("destUrl: " + destUrl + ", postData: " + postData);
			result = HttpRequestHelper.post(destUrl, session, postData);

			if (null != result) {
				DebugLog.log("multiCopy response: " + result);
				copyStatus.parse(result);
			}
		} catch(Exception e) {
			DebugLog.log(e);
			if(handler != null) {
				Message msg = Message.obtain();
				if(msg != null) {
					Bundle data = new Bundle();
					data.putString("response", result);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}

		return copyStatus;	
	}

	/**
	 * Cancels a copy by pid and returns the reply's status, or 0 when it is absent or the call
	 * fails. The sid and CGI type are chosen for the source and destination, as when the copy was
	 * started.
	 */
	public static int cancelCopyTask(QCL_Session session, String pid, String source, String dest) {
		String result = "";
		int status = 0;
		try {
			source = CommonResource.getTeamFolderPath(source);
			dest = CommonResource.getTeamFolderPath(dest);
			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
							
			String postData = "func=cancel_copy&pid=" + pid + "&sid=" + sid;

			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);

			result = HttpRequestHelper.post(destUrl, session, postData);

			if (null != result) {
				DebugLog.log("response: " + result);

				if (0 < result.length()) {
					JSONObject jsonObj = new JSONObject(result);

					if (result.contains("status")) {
						status = jsonObj.getInt("status");
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		 return status;
	}

	/**
	 * Firmware that passes the 4.3.0 check is polled through the daemon list with type 11,
	 * filtered by user. Older firmware posts get_copy_status and presets task type 3. The first
	 * route does not set task type 3; it sets the transfer type instead.
	 */
	public static NasDaemonTaskState getCopyStatus(QCL_Session session, String pid, String source, String dest) {
		String result = "";
		NasDaemonTaskState copyStatus = new NasDaemonTaskState();
		boolean newVersion = QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion() );
		if( newVersion ){
			copyStatus = getActionTaskStatus( session, pid, source, dest, 11 );
		}else{
		
	
			copyStatus.setTaskType(3);
	
	
			try {
	
				source = CommonResource.getTeamFolderPath(source);
				dest = CommonResource.getTeamFolderPath(dest);
				String sid = CommonResource.getCgiConnectSid(session, source, dest);
				String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
				String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
								
				String postData = "func=get_copy_status&sid=" + sid + "&pid=" + pid;
	
				DebugLog.log("destUrl: " + destUrl);
				DebugLog.log("postData: " + postData);
	
				result = HttpRequestHelper.post(destUrl, session, postData);
	
				if (null != result) {
					DebugLog.log("response: " + result);
	
					copyStatus.parse(result);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return copyStatus;	
	}
	
	/**
	 * Moves one item from sharePath to path. Unlike copyFile, the parameters are always posted.
	 * The state is preset to task type 2.
	 */
	public static NasDaemonTaskState moveFile(QCL_Session session, String sharePath, String fName, String path, Handler handler, int copyOverwriteRule, Context context){
		String result = "";
		NasDaemonTaskState copyStatus = new NasDaemonTaskState();
		copyStatus.setTaskType(2);
		
		try {
			String overWriteRuleStr = CommonResource.getCopyMoveOverwriteRule(context, copyOverwriteRule);
			String source = null;
			String dest = null;
			
			source = CommonResource.getTeamFolderPath(sharePath);
			dest = CommonResource.getTeamFolderPath(path);
			
			String encodedSourceStr = URLEncoder.encode(source,"UTF-8");
			encodedSourceStr = ListController.replaceBlank(encodedSourceStr);
			String encodedFileStr = URLEncoder.encode(fName,"UTF-8");
			encodedFileStr = ListController.replaceBlank(encodedFileStr);
			String encodedDestStr = URLEncoder.encode(dest,"UTF-8");
			encodedDestStr = ListController.replaceBlank(encodedDestStr);

			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=move&sid=" + sid;
			String postData = "&source_file=" + encodedFileStr + "&source_total=1"
							  + "&source_path="	+ encodedSourceStr 
							  + "&dest_path="	+ encodedDestStr
							  + overWriteRuleStr;
			DebugLog.log("destUrl: " + destUrl + ", postData: " + postData);

			result = HttpRequestHelper.post(destUrl, session, postData);
			
			DebugLog.log("response: " + result);
			
			// A reply that parse cannot read throws into the catch, which notifies the handler and
			// returns the preset state.
			copyStatus.parse(result);
		} catch(Exception e) {
			DebugLog.log(e);
			if(handler != null) {
				Message msg = Message.obtain();
				if(msg != null) {
					Bundle data = new Bundle();
					data.putString("response", result);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}

		return copyStatus;
	}

	/**
	 * Moves the first count names of fNameList with one POST, built the same way as multiCopy, and
	 * returns a state with task type 2.
	 */
	public static NasDaemonTaskState multiMove(QCL_Session session, String sharePath, ArrayList<String> fNameList, int count, String path, Handler handler, int copyOverwriteRule, Context context){
		String result = "";
		NasDaemonTaskState copyStatus = new NasDaemonTaskState();
		copyStatus.setTaskType(2);
		
		try {
			String overWriteRuleStr = CommonResource.getCopyMoveOverwriteRule(context, copyOverwriteRule);
			String source = null;
			String dest = null;

			source = CommonResource.getTeamFolderPath(sharePath);
			dest = CommonResource.getTeamFolderPath(path);

			String encodedSourceStr = URLEncoder.encode(source,"UTF-8");
			encodedSourceStr = ListController.replaceBlank(encodedSourceStr);
			String encodedDestStr = URLEncoder.encode(dest,"UTF-8");
			encodedDestStr = ListController.replaceBlank(encodedDestStr);
			String encodedFileStr = "source_file=" + ListController.replaceBlank(URLEncoder.encode(fNameList.get(0),"UTF-8"));
			
			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			
			for (int index = 1; index < count; index++) {
				String encodedTmpStr = URLEncoder.encode(fNameList.get(index),"UTF-8");
				encodedTmpStr = ListController.replaceBlank(encodedTmpStr);
				encodedFileStr += "&source_file=" + encodedTmpStr;
			}

			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=move&sid=" + sid;
							
			// The body starts with & and carries every source_file, the total, both paths and the
			// overwrite rule.
			String postData = "&" + encodedFileStr + "&source_total=" + count 
							+ "&source_path="
							+ encodedSourceStr 
							+ "&dest_path="
							+ encodedDestStr
							+ overWriteRuleStr;

			DebugLog.log("destUrl: " + destUrl + ", postData: " + postData);

			result = HttpRequestHelper.post(destUrl, session, postData);
			
			DebugLog.log("response: " + result);
			
			copyStatus.parse(result);
		} catch(Exception e) {
			DebugLog.log(e);
			if(handler != null) {
				Message msg = Message.obtain();
				if(msg != null) {
					Bundle data = new Bundle();
					data.putString("response", result);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}

		return copyStatus;
	}

	/**
	 * Removes a daemon list entry by pid through subfunc delete. It returns 1 only when the
	 * reply's success field reads true, in any case, and 0 otherwise or on error.
	 */
	public static int deleteDaemonTask(QCL_Session session, String pid, String source, String dest) {
		String result = "";
		int status = 0;

		try {
			source = CommonResource.getTeamFolderPath(source);
			dest = CommonResource.getTeamFolderPath(dest);
			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
			String postData = "func=daemon_list&pid=" + pid + "&sid=" + sid + "&subfunc=delete";

			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);

			result = HttpRequestHelper.post(destUrl, session, postData);

			if (null != result) {
				DebugLog.log("response: " + result);
				if (0 < result.length()) {
					JSONObject jsonObj = new JSONObject(result);

					if (result.contains("success")) {
						String success = jsonObj.getString("success");

						if (null != success && success.equalsIgnoreCase("true")) {
							status = 1;
						} else {
							status = 0;
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return status;
	}

	/**
	 * Cancels a move by pid and returns the reply's status, or 0 when it is absent or the call
	 * fails.
	 */
	public static int cancelMoveTask(QCL_Session session, String pid, String source, String dest) {
		String result = "";
		int status = 0;
		try {

			source = CommonResource.getTeamFolderPath(source);
			dest = CommonResource.getTeamFolderPath(dest);
			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;

			String postData = "func=cancel_move&pid=" + pid + "&sid=" + sid;

			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);

			result = HttpRequestHelper.post(destUrl, session, postData);

			if (null != result) {
				DebugLog.log("response: " + result);

				if (0 < result.length()) {
					JSONObject jsonObj = new JSONObject(result);

					if (result.contains("status")) {
						status = jsonObj.getInt("status");
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return status;
	}

	/**
	 * Firmware that passes the 4.3.0 check is polled through the daemon list with type 12. Older
	 * firmware posts get_move_status, with task type preset to 2.
	 */
	public static NasDaemonTaskState getMoveStatus(QCL_Session session, String pid, String source, String dest){
		String result = "";
		NasDaemonTaskState moveStatus = new NasDaemonTaskState();
		
		boolean newVersion = QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion() );
		if( newVersion ){
			moveStatus = getActionTaskStatus( session, pid, source, dest, 12 );
		}else{
			moveStatus.setTaskType(2);
	
			try {
				source = CommonResource.getTeamFolderPath(source);
				dest = CommonResource.getTeamFolderPath(dest);
				String sid = CommonResource.getCgiConnectSid(session, source, dest);
				String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
				String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
								
				String postData = "func=get_move_status&sid=" + sid + "&pid=" + pid;
	
				DebugLog.log("destUrl: " + destUrl);
				DebugLog.log("postData: " + postData);
	
				result = HttpRequestHelper.post(destUrl, session, postData);
	
				if (null != result) {
					DebugLog.log("response: " + result);
	
					moveStatus.parse(result);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return moveStatus;	
	}
	
	/**
	 * Polls the daemon task list and reports the state of the task with the given pid. taskType
	 * 100001 looks that pid up directly; values from 1 to 100000 ask for every task of that type
	 * owned by the session user; other values send no filter. A null session or an empty pid
	 * returns a state holding only the transfer type.
	 */
	public static NasDaemonTaskState getActionTaskStatus(QCL_Session session, String pid, String source, String dest, int taskType ){
		String result = "";
		NasDaemonTaskState newTaskState = new NasDaemonTaskState();
		newTaskState.setTaskTransferType( taskType );
		
		if(session == null || pid == null || pid.isEmpty() ){
			return newTaskState;
		}
		
		try {
			source = CommonResource.getTeamFolderPath(source);
			dest = CommonResource.getTeamFolderPath(dest);
			// The request always uses the regular sid on the file manager CGI.
			String sid = session.getSid();
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?";

			String postData = "func=daemon_list&sid=" + sid + "&subfunc=list";
			if( taskType == 100001 ){
				postData += "&pid=" + pid;
			}
			else if( taskType < 100001 && taskType > 0 ){
				postData += "&type=" + taskType + 
					        "&user=" + ListController.replaceBlank(URLEncoder.encode(session.getUsername(), "UTF-8"));
			}

			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("postData: " + postData);
		
			result = HttpRequestHelper.post(destUrl, session, postData);
			DebugLog.log("response: " + result);
			if(result != null){
				JSONObject jsonObj = new JSONObject(result);
				int total	= jsonObj.getInt("total");
				
				// pid must be a decimal integer. Anything else throws and the default state is
				// returned.
				int inputPid = Integer.valueOf( pid );
				// A total of 0, or a reply without datas, leaves the default state untouched.
				if(total > 0 && jsonObj.has("datas")){
					JSONArray jdatas = new JSONArray(jsonObj.getString("datas").toString());
					boolean	findPid = false;
					
					for(int i = 0; i < jdatas.length(); i++){
						JSONObject jovalue = jdatas.getJSONObject(i);
						int currentPid = jovalue.getInt("pid");
						// Entries with a non-positive pid, or a pid other than the one asked for,
						// are skipped. The first match ends the loop.
						if( currentPid <= 0 || inputPid != currentPid ){
							continue;
						}
						findPid = true;
						// filename is read only to require that it is present; a matching entry
						// without it throws and the default state is returned.
						jovalue.getString("filename");
						int copying 	= jovalue.getInt("copying");
						String percent 	= jovalue.getString("percent");
						
						DebugLog.log("copying :" + copying );
						DebugLog.log("percent :" + percent );
						DebugLog.log("inputPid :" + inputPid );

						// percent comes as text, for example "42.7", and is parsed as a float and
						// cut down to 42. Text that cannot be parsed leaves 0.
						float fpercent = 0;
						if(percent != null && !percent.isEmpty() ){
							try {
								fpercent = Float.parseFloat(percent);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						newTaskState.setCopying( copying );
						newTaskState.setPercent( (int) fpercent );
						newTaskState.setPid(inputPid);
						// copying 2 means done: percent is forced to 100 and status set to 1.
						// Values 0 and 1 give status 6. Values 4 and 46 are passed through as the
						// status, and any other value gives -3.
						if( copying==2 || copying==1 || copying==0 ){				
							if( copying==2 ){
								newTaskState.setPercent(100);
								newTaskState.setStatus(1);
							}
							else { // 0 or 1: still in progress
								newTaskState.setStatus(6);
							}
						}
						else if( copying==4){
							newTaskState.setStatus(4);
						}
						else if( copying==46){
							newTaskState.setStatus(46);
						}
						else {
							newTaskState.setStatus(-3);
						}
						break;
					}//end of for
					// A pid missing from a non-empty list is treated as finished through
					// setStatusSuccess. An empty list leaves the default state instead.
					if(findPid == false){
						newTaskState.setStatusSuccess(inputPid);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return newTaskState;	
	}
	
	/**
	 * Renames oldName to newName inside path. Identical names return 1 without a request.
	 * Otherwise the reply's status is returned, or 0 when it has none; an exception notifies the
	 * handler and returns 0.
	 */
	public static int rename(QCL_Session session, String path, String oldName, String newName, Handler handler){
		String result = "";
		int status = 0;
		try {
			if( oldName != null && newName != null && oldName.equals(newName) ){
				return 1;
			}else{
				String teamFolderPath = CommonResource.getTeamFolderPath(path);
				String encodedSourceStr = URLEncoder.encode(teamFolderPath,"UTF-8");
				encodedSourceStr = ListController.replaceBlank(encodedSourceStr);
				String encodedOldNameStr = URLEncoder.encode(oldName,"UTF-8");
				encodedOldNameStr = ListController.replaceBlank(encodedOldNameStr);
				String encodedNewNameStr = URLEncoder.encode(newName,"UTF-8");
				encodedNewNameStr = ListController.replaceBlank(encodedNewNameStr);

				// The sid comes from the original path, while the CGI type and the path parameter
				// use the resolved one.
				String sid = CommonResource.getCgiConnectSid(session, path);
				String cgiType = CommonResource.getCgiType(session.getServer(), teamFolderPath);
				String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType 
								+ "func=rename&sid=" + sid 
								+ "&path=" + encodedSourceStr
								+ "&source_name=" + encodedOldNameStr 
								+ "&dest_name=" + encodedNewNameStr;

				DebugLog.log("destUrl: " + destUrl);

				result = getRequest(destUrl, session);
				DebugLog.log("response: " + result);

				if (result != null) {
					// A reply without "status" leaves 0, the failure value.
					if (result.contains("status")) {
						JSONObject jsonObj = new JSONObject(result);
						status = jsonObj.getInt("status");
					}
				}
			}
		} catch(Exception e) {
			DebugLog.log(e);
			if(handler != null) {
				Message msg = Message.obtain();
				if(msg != null) {
					Bundle data = new Bundle();
					data.putString("response", result);
					msg.obj = new Exception(e);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return status;
	}

	//advanced search
    public static ArrayList<FileItem> advancedSearch(QCL_Session session, Context context, boolean qsearch, String keyword
			, String searchPath, String searchType, String extensionName, String fileSizeType, String fileSize, String dateType
			, String date, String date2, String ownerType, String owner, int sort, int order)
    {
		// Searches under searchPath and returns matches as FileItems. Firmware that fails the
		// 4.0.0 check, or a session where isToGoBox() is true, uses the simple search with only
		// path and keyword. Otherwise search_ext is used, and each type, size, owner and date
		// filter is added only for the type values that need it. It returns null on an empty reply
		// or any exception.
		ArrayList<FileItem> resultList = new ArrayList<FileItem>();
        try {
			// The keyword is encoded with spaces as %20 and appended last, together with the
			// recycle flag.
			String encodedkeyword = URLEncoder.encode(keyword, "UTF-8");
			encodedkeyword = replaceBlank(encodedkeyword);
			String destUrl = "";
			String firmwareVersion = session.getFirmwareVersion();
			if(!QCL_FirmwareParserUtil.validNASFWversion("4.0.0",firmwareVersion) || session.isToGoBox()){
                String encodedPath = URLEncoder.encode(searchPath, "UTF-8");
                encodedPath = replaceBlank(encodedPath);
                destUrl = session.getSSL() + session.getServerHost() + session.getPort()
                        + "/cgi-bin/filemanager/utilRequest.cgi?func=search&sid=" + session
                        .getSid() + "&source_path=" + encodedPath
                        + "&limit=65536&start=0";
            } else {
                // destUrl briefly holds the resolved search path, which is then encoded and also
                // used to choose the CGI type.
                destUrl = CommonResource.getTeamFolderPath(searchPath);
                String encodedPath = URLEncoder.encode(destUrl, "UTF-8");
                encodedPath = replaceBlank(encodedPath);
                String encodeExtensionName = URLEncoder.encode(extensionName, "UTF-8");
                encodeExtensionName = replaceBlank(encodeExtensionName);
                String sid = CommonResource.getCgiConnectSid(session, searchPath);
                String cgiFolderView = CommonResource.getCgiType(session.getServer(), destUrl);

                destUrl = session.getSSL() + session.getServerHost() + session.getPort()
						+ "/cgi-bin/"+cgiFolderView+"func=search_ext&sid=" + sid
						+ "&searchType=" + searchType
						+ "&fileSizeType=" + fileSizeType
						+ "&ownerType=" + ownerType
						+ "&dateType=" + dateType
						+ "&path=" + encodedPath
						+ "&folderCount=1&folders=" + encodedPath
						+ "&limit=65536&start=0&dateField=0&v=1";
				// searchType "1" adds extensionName, and fileSizeType "2" or "3" adds fileSize.
				// ownerType "1" or "2" adds owner. dateType "4" adds a date range, while "1" to
				// "3" add a single date. fileSize, owner and the dates are appended without
				// encoding.
				if(searchType.equals("1")){
					destUrl +="&extensionName=" + encodeExtensionName;
				}
				if(fileSizeType.equals("2") || fileSizeType.equals("3")){
					destUrl +="&fileSize=" + fileSize;
				}
				if(ownerType.equals("2")|| ownerType.equals("1")){
					destUrl +="&owner=" + owner;
				}
				if(dateType.equals("4")){
					destUrl +="&date=" + date
							+ "&date2=" + date2;
				}else if(dateType.equals("1") || dateType.equals("2") || dateType.equals("3")){
					destUrl +="&date=" + date;
				}
				if(qsearch)
					destUrl +="&qsirch=1";
			}

			// Same sort codes as the folder listing: natural needs firmware that passes the 4.1.0
			// check, and falls back to filename otherwise.
			switch(sort)
			{
				case 0:
					if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", firmwareVersion)) {
						destUrl += "&sort=natural";
					} else {
						destUrl += "&sort=filename";
					}
					break;
				case 1:
					destUrl += "&sort=mt";
					break;
				case 2:
					destUrl += "&sort=filesize";
					break;
				case 3:
					destUrl += "&sort=filetype";
					break;
				default:
					break;
			}
			
			if(order == 0)
				destUrl += "&dir=ASC";
			else
				destUrl += "&dir=DESC";
			
			// The same preference keys as the folder listing, read with MODE_PRIVATE, which is the
			// value 0 used there.
			int showHiddenFiles = 0;
			int hideRecycleBinFiles = 0;
			
			if(context != null)
			{
				SharedPreferences pref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
				if(pref != null)
				{
					showHiddenFiles = pref.getInt("show_hidden_files", 0);
					hideRecycleBinFiles = pref.getInt("hide_recycle_bin", 0);
				}
			}

			if(showHiddenFiles == 1)
			{
				destUrl += "&hidden_file=1";
			}
			else
			{
				destUrl += "&hidden_file=0";
			}
			
			destUrl += "&keyword=" + encodedkeyword + "&recycle=" + hideRecycleBinFiles;
			DebugLog.log("destUrl : " + destUrl);
			
			// Both timeouts are 240000 ms, because the four-argument getRequest takes milliseconds
			// rather than seconds.
			String xmlString = getRequest(destUrl, session, 240000, 240000);
			DebugLog.log("xmlString : " + xmlString);
			// getRequest returns an empty string on failure, never null, so this check is enough
			// to detect a failed request.
			if(!xmlString.equals("")){
                JSONObject jsonPathContent = new JSONObject(xmlString);
                JSONArray dataJsonArray = new JSONArray(jsonPathContent
                        .getString("datas").toString());

                String realTeamFolderPath = CommonResource
                        .getTeamFolderPath(searchPath);
                boolean isQsyncSearch = false;
                // Qsync semantics for team folder
                if (realTeamFolderPath.contains("/home/.Qsync")) {
                    String qTemp = realTeamFolderPath.substring(1, 5);
                    String qTemp1 = realTeamFolderPath.substring(7, 12);
                    if (qTemp.equals("home")
                            && qTemp1.equals(CommonResource.QSYNC_FOLDERNAME)) {
                        isQsyncSearch = true;
                    }
                }
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject subJsonObject = dataJsonArray
                            .getJSONObject(i);
                    // filename holds the full path. The text after the last slash is the name and
                    // the text before it is the folder; for example /Public/a/b.txt gives b.txt
                    // and /Public/a.
                    String itemNameWithPath = subJsonObject.getString("filename");
                    int isFolder = subJsonObject.getInt("isfolder");// is_folder
                    String fileName = itemNameWithPath.substring(itemNameWithPath
                            .lastIndexOf("/") + 1);
                    String path = itemNameWithPath.substring(0,
                            itemNameWithPath.lastIndexOf("/"));

                    String newPath = "";
                    // For sync searches, a folder under /homes is cut after the user name and
                    // rebuilt from .Qsync onward. For example user1 with
                    // /share/homes/user1/.Qsync/docs becomes /home/.Qsync/docs. Other folders are
                    // cut at the search path, then rebuilt the same way.
                    if (isQsyncSearch) {
                        if (path.contains("/homes")) {
                            String tmpPath = path.substring(path.indexOf(session.getUsername())
                                    + session.getUsername().length() + 1);
                            tmpPath = "/home/" + tmpPath;
                            newPath = "/home/" + tmpPath.substring(tmpPath
                                    .indexOf(".Qsync"));
                        } else {
                            String tmpPath = path.substring(path
                                    .indexOf(realTeamFolderPath) > 0 ? path.indexOf(realTeamFolderPath) : 0);
                            newPath = "/home/"
                                    + tmpPath.substring(tmpPath
                                    .indexOf(".Qsync"));
                        }
                    } else {
                        // Text before the search path inside the reported folder is removed. When
                        // the search path is absent or already at index 0, the folder is kept
                        // whole. For example searching /Public with folder /share/Public/a gives
                        // /Public/a.
                        newPath = path
                                .substring(path.indexOf(realTeamFolderPath)
                                        > 0 ? path.indexOf(realTeamFolderPath) : 0);
                    }
                    // Only results whose rebuilt folder starts with the resolved search path are
                    // kept, which drops matches outside the searched tree.
                    if (newPath.startsWith(realTeamFolderPath)) {
                        DebugLog.log("ServerRuntimeDataManager.getCurrentFolderPath(): "
                                + CommonResource.getCurrentFolderPath());
                        DebugLog.log("fileName: " + itemNameWithPath);
                        DebugLog.log("name: " + fileName);
                        DebugLog.log("searchPath: " + newPath);

                        // search modified time
                        String mtString = subJsonObject.getString("mt");
                        // epochmt, when present, replaces mt with device-local yyyy/MM/dd
                        // HH:mm:ss, the format the download methods later parse back.
                        if (subJsonObject.has("epochmt")) {
                            long epochmt = subJsonObject.getLong("epochmt");
                            Date date3 = new Date(epochmt * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
                            mtString = sdf.format(date3).toString();
                        }

                        // Results use the FileItem constructor that takes the folder path first.
                        // Folders get no download link.
                        if (isFolder == 1) {
                            resultList
                                    .add(new FileItem(newPath, fileName, "", "", "",
                                            newPath, mtString, true,
                                            "Folder",
                                            "", "", "", ""));
                        } else {
                            // Files get a download link for their own folder, their extension, a
                            // type from filterType and the size text from the reply.
                            String fileTypeName = CommonResource
                                    .getExtention(fileName);
                            String downloadLink = DownloadPath(session,
                                    newPath, fileName);
                            String fileType = filterType(fileTypeName.toLowerCase());
                            String fileSizeString = subJsonObject.getString("filesize");
                            resultList.add(new FileItem(newPath, fileName,
                                    fileTypeName, "", downloadLink,
                                    newPath, mtString, false, fileType, "", "",
                                    "", "", fileSizeString));
                        }
                    }
                }
            } else {
                return null;
            }
        }
        catch(Exception e)
        {
        	DebugLog.log(e);
        	return null;
        }
		return resultList;
	}

	//search
    public static ArrayList<FileItem> search(QCL_Session session, Context context,
            String searchPath, String keyword, int sort, int order) {
        // Keyword-only form of advancedSearch, with the same choice of CGI, sorting, preferences,
        // result filtering and path rebuilding, plus list_mode=all on search_ext. It also stores
        // the number of results as CommonResource's temp total, which advancedSearch does not.
        ArrayList<FileItem> resultList = new ArrayList<FileItem>();
        try {
            String encodedkeyword = URLEncoder.encode(keyword, "UTF-8");
            encodedkeyword = replaceBlank(encodedkeyword);
            String destUrl = "";
            String firmwareVersion = session.getFirmwareVersion();
            // The simple search is used when the firmware fails the 4.0.0 check or when
            // session.isToGoBox() is true.
            if (!QCL_FirmwareParserUtil.validNASFWversion(
                    "4.0.0", firmwareVersion) || session.isToGoBox()) {
                String encodedPath = URLEncoder.encode(searchPath, "UTF-8");
                encodedPath = replaceBlank(encodedPath);
                destUrl = session.getSSL() + session.getServerHost()
                        + session.getPort()
                        + "/cgi-bin/filemanager/utilRequest.cgi?func=search&sid="
                        + session.getSid() + "&source_path=" + encodedPath
                        + "&limit=65536&start=0";
            } else {
                destUrl = CommonResource.getTeamFolderPath(searchPath);
                String encodedPath = URLEncoder.encode(destUrl, "UTF-8");
                encodedPath = replaceBlank(encodedPath);
                String sid = CommonResource.getCgiConnectSid(session, searchPath);
                String cgiFolderView = CommonResource.getCgiType(session.getServer(), destUrl);
                // search_ext is sent with only the folder and list mode; no type, size, owner or
                // date filters are added.
                destUrl = session.getSSL() + session.getServerHost()
                        + session.getPort()
                        + "/cgi-bin/"+cgiFolderView+"func=search_ext&sid=" + sid
                        + "&path=" + encodedPath
                        + "&folderCount=1&folders=" + encodedPath
                        + "&limit=65536&start=0&v=1&list_mode=all";
            }

            switch (sort) {
                case 0:
                    if (QCL_FirmwareParserUtil.validNASFWversion(
                            "4.1.0", firmwareVersion)) {
                        destUrl += "&sort=natural";
                    } else {
                        destUrl += "&sort=filename";
                    }
                    break;
                case 1:
                    destUrl += "&sort=mt";
                    break;
                case 2:
                    destUrl += "&sort=filesize";
                    break;
                case 3:
                    destUrl += "&sort=filetype";
                    break;
                default:
                    break;
            }

            if (order == 0)
                destUrl += "&dir=ASC";
            else
                destUrl += "&dir=DESC";

            int showHiddenFiles = 0;
            int hideRecycleBinFiles = 0;

            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences(
                        "fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                if (pref != null) {
                    showHiddenFiles = pref.getInt("show_hidden_files", 0);
                    hideRecycleBinFiles = pref.getInt("hide_recycle_bin", 0);
                }
            }

            if (showHiddenFiles == 1) {
                destUrl += "&hidden_file=1";
            } else {
                destUrl += "&hidden_file=0";
            }

            destUrl += "&keyword=" + encodedkeyword + "&recycle=" + hideRecycleBinFiles;
            // Both timeouts are 240000 ms, in milliseconds.
            String xmlString = getRequest(destUrl, session, 240000, 240000);
            // An empty reply means the request failed, and null is returned.
            if (!xmlString.equals("")) {

                JSONObject jsonPathContent = new JSONObject(xmlString);
                JSONArray dataJsonArray = new JSONArray(jsonPathContent
                        .getString("datas").toString());

                String realTeamFolderPath = CommonResource
                        .getTeamFolderPath(searchPath);
                boolean isQsyncSearch = false;
                // Qsync semantics for team folder
                if (realTeamFolderPath.contains("/home/.Qsync")) {
                    String qTemp = realTeamFolderPath.substring(1, 5);
                    String qTemp1 = realTeamFolderPath.substring(7, 12);
                    if (qTemp.equals("home")
                            && qTemp1.equals(CommonResource.QSYNC_FOLDERNAME)) {
                        isQsyncSearch = true;
                    }
                }
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject subJsonObject = dataJsonArray
                            .getJSONObject(i);
                    String itemNameWithPath = subJsonObject
                            .getString("filename");
                    int isFolder = subJsonObject.getInt("isfolder");// is_folder
                    String fileName = itemNameWithPath.substring(itemNameWithPath
                            .lastIndexOf("/") + 1);
                    String path = itemNameWithPath.substring(0,
                            itemNameWithPath.lastIndexOf("/"));

                    String newPath = "";
                    if (isQsyncSearch) {
                        if (path.contains("/homes")) {
                            String tmpPath = path.substring(path.indexOf(session.getUsername())
                                    + session.getUsername().length() + 1);
                            tmpPath = "/home/" + tmpPath;
                            newPath = "/home/" + tmpPath.substring(tmpPath
                                    .indexOf(".Qsync"));
                        } else {
                            String tmpPath = path.substring(path
                                    .indexOf(realTeamFolderPath) > 0 ? path
                                    .indexOf(realTeamFolderPath) : 0);
                            newPath = "/home/"
                                    + tmpPath.substring(tmpPath
                                    .indexOf(".Qsync"));
                        }
                    } else {
                        newPath = path
                                .substring(path.indexOf(realTeamFolderPath) > 0 ? path
                                        .indexOf(realTeamFolderPath) : 0);
                    }
                    // Results outside the resolved search path are dropped, as in advancedSearch.
                    if (newPath.startsWith(realTeamFolderPath)) {
                        // search modified time
                        String mtString = subJsonObject.getString("mt");
                        if (subJsonObject.has("epochmt")) {
                            long epochmt = subJsonObject.getLong("epochmt");
                            Date date = new Date(epochmt * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
                            mtString = sdf.format(date).toString();
                        }
                        if (isFolder == 1) {
                            resultList.add(new FileItem(newPath, fileName, "",
                                    "", "", newPath, mtString, true,
                                    "Folder", "", "", "",
                                    ""));
                        } else {
                            String fileTypeName = CommonResource
                                    .getExtention(fileName);
                            String downloadLink = DownloadPath(session, newPath, fileName);
                            String fileType = filterType(fileTypeName.toLowerCase());
                            String fileSizeString = subJsonObject
                                    .getString("filesize");
                            resultList.add(new FileItem(newPath, fileName, fileTypeName, "", downloadLink
                                    , newPath, mtString, false, fileType
                                    , "", "", ""
                                    , "", fileSizeString));
                        }
                    }
                }
            } else {
                return null;
            }
            // The temp total holds the filtered count, not the server's total.
            CommonResource.setTempFileTotalSize(resultList.size());
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return resultList;
    }

    /**
     * Checks whether a file with the local file's name already exists in selectedFilePath, using
     * stat. It returns true when any returned entry has an epochmt other than empty or "0", and
     * false otherwise, including on errors. Only the name of localfile is used, so the local file
     * need not exist.
     */
    public static boolean checkUploadFileExistOnNAS(QCL_Session session, String localfile, String selectedFilePath) {

		try {
			File uploadFile = new File(localfile);

            String realTeamFolderPath = CommonResource
                    .getTeamFolderPath(selectedFilePath);
            String encodedPath = URLEncoder.encode(realTeamFolderPath, "UTF-8");
            encodedPath = replaceBlank(encodedPath);

			String encodedFileNeedleName = URLEncoder.encode(uploadFile.getName(), "UTF-8");
			encodedFileNeedleName = replaceBlank(encodedFileNeedleName);
			String destUrl = "";
            // The sid and CGI type are chosen for the resolved team folder path.
            String sid = CommonResource.getCgiConnectSid(session, realTeamFolderPath);
            String cgiFolderView = CommonResource.getCgiType(session.getServer(), realTeamFolderPath);
            destUrl = session.getSSL() + session.getServerHost() + session.getPort()
                    + "/cgi-bin/"+cgiFolderView+"func=stat&sid=" + sid
            		+ "&file_total=1&path="+encodedPath + "&file_name=" + encodedFileNeedleName;
			DebugLog.log("destUrl: "+ destUrl);

			String xmlString = HttpRequestHelper.get(destUrl, session);
            DebugLog.log("response: " + xmlString);
			// A reply that never mentions epochmt is treated as a missing file without being
			// parsed.
			if(xmlString.contains("epochmt")){
                JSONObject jsonPathContent = new JSONObject(xmlString);
                JSONArray dataJsonArray = new JSONArray(jsonPathContent.getString("datas"));
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject subJsonObject = dataJsonArray.getJSONObject(i);
                    String epochmt = subJsonObject.getString("epochmt");
                    // For a missing file the server reports an epochmt of empty or "0", so either
                    // value is read as absent.
                    if(!epochmt.equals("") && !epochmt.equals("0")){
                        return true;
                    }
                }
            }

		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}

	/**
	 * Returns eight connection details, each defaulting to an empty string: [0] local IPs, [1]
	 * mycloudnas_hn, [2] DDNS names, [3] external IP, [4] port, [5] SSL port, [6] external port
	 * and [7] external SSL port.
	 */
	public static String[] getDomainList(QCL_Session session){
		String[] domainList = new String[8];
		try{
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + session.getSid();
			// The slots are filled before the request, so a failed request or parse returns empty
			// strings rather than nulls.
			domainList[0] = "";
			domainList[1] = "";
			domainList[2] = "";
			domainList[3] = "";
			domainList[4] = "";
			domainList[5] = "";
			domainList[6] = "";
			domainList[7] = "";
			DebugLog.log("destUrl: " + destUrl);
			String xmlString = getRequest(destUrl, session);
			DebugLog.log("xmlString: " + xmlString);
			if(!xmlString.equals("")){
				JSONObject jsonObject = new JSONObject(xmlString);
		        String localIpList = null;
		        if(xmlString.contains("local_ip_list"))
                    localIpList = jsonObject.getString("local_ip_list");
		        if(localIpList == null || localIpList.equals("")){
					String localIp = jsonObject.getString("local_ip");
					if(localIp != null && !localIp.isEmpty())
						domainList[0] = localIp.trim();
				}else{
					domainList[0] = localIpList.replace(" ", "");
				}
		        // mycloudnas_hn, external_ip, and ddns_hn when there is no list, are required. A
		        // reply missing one stops filling at that point and leaves the later slots empty.
		        String mycloudnasHn = jsonObject.getString("mycloudnas_hn");
			    if (mycloudnasHn != null && !mycloudnasHn.isEmpty())
			    	domainList[1] = mycloudnasHn;
			    String ddnsHnList = null;
                // The DDNS list, with spaces removed, wins over the single ddns_hn.
                if (xmlString.contains("ddns_hn_list")){
                    ddnsHnList = jsonObject.getString("ddns_hn_list");
                }
                if(ddnsHnList == null || ddnsHnList.equals("")){
					String ddnsHn = jsonObject.getString("ddns_hn");
					if(ddnsHn != null && !ddnsHn.isEmpty())
						domainList[2] = ddnsHn;
				}else{
                    domainList[2] = ddnsHnList.replace(" ", "");
                }
				String externalIp = jsonObject.getString("external_ip");
			    if (externalIp != null && !externalIp.isEmpty())
			    	domainList[3] = externalIp;
                // The presence of each port key is tested by a substring search over the whole
                // reply text.
                if(xmlString.contains("port")){
				    String port = jsonObject.getString("port");
				    if (port != null && !port.isEmpty())
				    	domainList[4] = port;
                }
                if(xmlString.contains("sslPort")){
				    String sslport = jsonObject.getString("sslPort");
				    if (sslport != null && !sslport.isEmpty())
				    	domainList[5] = sslport;
                }
				if(xmlString.contains("extPort")){
					String extPort = jsonObject.getString("extPort");
					if (extPort != null && !extPort.isEmpty())
						domainList[6] = extPort;
				}
				if(xmlString.contains("extSslPort")){
					String extSslPort = jsonObject.getString("extSslPort");
					if (extSslPort != null && !extSslPort.isEmpty())
						domainList[7] = extSslPort;
				}
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		return domainList;
	}

    public static ArrayList<String> getLocalIpList(QCL_Session session){
        ArrayList<String> list = new ArrayList<String>();
        try{
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + session.getSid();
            DebugLog.log("destUrl: " + destUrl);
            String xmlString = getRequest(destUrl, session);
            DebugLog.log("xmlString: " + xmlString);
            if(!xmlString.equals("")){
                JSONObject jsonObject = new JSONObject(xmlString);
                // local_ip_list is read with getString, so a missing key throws and the list stays
                // empty.
                String localIpList = jsonObject.getString("local_ip_list");
                if(localIpList != null){
                    String[] localIpListArray = localIpList.split(",");
                    if(localIpListArray != null && localIpListArray.length > 0){
                        String localIpTmp;
                        for(int i=0;i<localIpListArray.length;i++){
                            localIpTmp = localIpListArray[i];
                            if(localIpTmp != null && !localIpTmp.isEmpty()) {
                                list.add(localIpTmp.trim());
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return list;
    }

    /**
     * Ejects a USB disk by its number and reads the XML reply. A storage_v2 value of 1 returns 0;
     * otherwise an authPassed value of 1 returns 1. Anything else, including an empty reply or an
     * error, returns -1.
     */
    public static int removeExternalStorageDevice(QCL_Session session, int diskID){
        String response;
        int removeResult = -1;
        if (session == null) {
            return removeResult;
        }
        try {
            // The three-argument getRequest takes seconds, so 240 gives 240 s to connect and 480 s
            // to read.
            String getStringUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/devices/devRequest.cgi?todo=eject_all&subfunc=usb_disk&disk_page=USB&sid=" + session.getSid() + "&disk_no=" + diskID;
            response = getRequest(getStringUrl, session, 240);
            if (response != null && !response.isEmpty()) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entity expansion and external entities are turned off before parsing the
                // server's XML. A parser that lacks those features still goes on with the rest of
                // the settings.
                factory.setExpandEntityReferences(false);
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support these features
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document remove = builder.parse(inputStream);

                if (remove != null) {
                    // storage_v2 is checked first. A value of "1" returns 0 without looking at
                    // authPassed.
                    response = xmlParser(remove, "storage_v2");
                    if (response.equals("1")) {
                        removeResult = 0;
                        return removeResult;
                    }
                    // A missing or empty authPassed returns -1, and any value other than "1" also
                    // ends with -1.
                    response = xmlParser(remove, "authPassed");
                    if (response == null || response.isEmpty()) {
                        return removeResult;
                    }
                    if (response.equals("1")) {
                        removeResult = 1;
                    }
                    return removeResult;
                }
            } else {
                    DebugLog.log("remove response: empty!!!!!! ");
            }
            return removeResult;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return removeResult;
    }

    /**
     * Removes an external volume by id. It returns true when a reply arrives, whether empty or
     * parsed, and false for a null session or XML that cannot be parsed. The authPassed value is
     * read but does not change the result.
     */
    public static boolean removeExternalStorageSMBDevice(QCL_Session session, int volumeID){
        String response;
        if (session == null) {
            return false;
        }
        try {
            // Default timeouts: 120 s to connect and 240 s to read.
            String getStringUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/disk/disk_manage.cgi?func=external_disk_remove&sid=" + session.getSid() + "&volumeID=" + volumeID;
            response = getRequest(getStringUrl, session);
            if (response != null && !response.isEmpty()) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support these features
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document remove = builder.parse(inputStream);

                if (remove != null) {
                    response = xmlParser(remove, "authPassed");
                    if (response == null || response.isEmpty()) {
                        return true;
                    }
                    if (response.equals("1")) {

                    }
                }
            } else {
                DebugLog.log("remove SMB response: empty!!!!!! ");
            }
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

	/**
	 * Lists USB disks through devRequest refresh with disk_no=1. It returns null when storage_v2
	 * is 1, and an empty list when the reply is empty or has no Disk_Num. A count of 1 is read
	 * from this reply; larger counts fetch each disk with getExternalStorageDevice and then set
	 * its Disk_List from the i-th Disk_List of this reply.
	 */
	public static ArrayList<DiskInfo> getExternalStorageDeviceList(QCL_Session session, QCL_Server server, Context context){
		String status = "Failure";
		String content = "Unknown Error";
		ArrayList<DiskInfo> diskList = new ArrayList<DiskInfo>();
		if(session == null) {
			return diskList;
		}
		long startTime = System.currentTimeMillis();
		try {	
			String host = session.getSSL() + session.getServerHost() + session.getPort();
			String getExternalStroageListPath = host + 
				  "/cgi-bin/devices/devRequest.cgi?todo=refresh&subfunc=usb_disk&disk_page=USB"+"&sid="+session.getSid()+"&disk_no=1";
			DebugLog.log("getExternalStorageDeviceList :" + getExternalStroageListPath);
			String strResult = getRequest(getExternalStroageListPath, session);
			DebugLog.log("getExternalStorageDeviceList :" + strResult);
			// An empty reply records failure analytics and returns the empty list.
			if(strResult == null || strResult.isEmpty()){
				status = "Failure";
				content = "Unknown Error";
				QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
				return diskList;
			}
			// Success is recorded as soon as a reply arrives, so a later parse error records a
			// second, failing entry.
			status = "Success";
			content = "";	
			QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(strResult.getBytes());
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(xmlStream);
			if(doc == null){
				return diskList;
			}
			// storage_v2 "1" returns null, which callers can tell apart from an empty list.
			String storage_v2 = xmlParser(doc, "storage_v2");
			if(storage_v2 != null && !storage_v2.isEmpty() && storage_v2.equals("1")){
				return null;
			}
			String diskNumber = xmlParser(doc, "Disk_Num");
			if(diskNumber == null || diskNumber.length() == 0){
				return diskList;
			}
			// A non-numeric count throws NumberFormatException and lands in its catch below.
			int diskNum = Integer.parseInt(diskNumber);
			// With one disk, every field comes from this reply, because the first element of each
			// tag is that disk's.
			if(diskNum == 1){
				DiskInfo diskInfo = new DiskInfo();
				diskInfo.setDiskList(xmlParser(doc, "Disk_List"));
				diskInfo.setDiskSelected(xmlParser(doc, "Disk_Selected"));
				diskInfo.setDiskManufacture(xmlParser(doc, "Disk_Manufacture"));
				diskInfo.setDiskModel(xmlParser(doc, "Disk_Model"));
				diskInfo.setDiskSizeInfo(xmlParser(doc, "Disk_Size_Info"));
				diskList.add(diskInfo);
			}else{
				// Disk numbers are 1-based in requests. For example a count of 3 fetches disks 1,
				// 2 and 3, and their Disk_List values come from index 0, 1 and 2 of this reply. A
				// count of 0 or less gives an empty list.
				for (int i = 0; i < diskNum; i++) {
					// A null result only happens for a null session and is replaced by a blank
					// DiskInfo, so each slot always holds an entry.
					DiskInfo diskInfo = getExternalStorageDevice(session, server, i + 1, context);
					if(diskInfo == null){
						diskInfo = new DiskInfo();
					}
					diskInfo.setDiskList(xmlParser(doc, "Disk_List", i));
					diskList.add(diskInfo);
				}
			}
			return diskList;
		} catch (ParserConfigurationException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (SAXException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (IOException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (NullPointerException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";			
		} catch (NumberFormatException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (DOMException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (Exception e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";			
		}	
		// Reached only through an exception. The status and content set in the matching catch are
		// logged.
		QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
		return diskList;
	}
	
	/**
	 * Fetches one disk's details by its 1-based number. It returns null for a null session, and
	 * otherwise a DiskInfo that stays blank when the reply is empty. Analytics record success
	 * unless an exception occurs.
	 */
	public static DiskInfo getExternalStorageDevice(QCL_Session session, QCL_Server server, int diskNo, Context context) throws DOMException{
		String status = "Failure";
		String content = "Unknown Error";
		DiskInfo diskInfo = new DiskInfo();
		if(session == null) {
			return null;
		}
		long startTime = System.currentTimeMillis();
		try {	
			String host = session.getSSL() + session.getServerHost() + session.getPort();
			// disk_no selects which disk the refresh describes. The first element of each tag in
			// the reply then belongs to that disk.
			String getExternalStroageListPath = host + 
					  "/cgi-bin/devices/devRequest.cgi?todo=refresh&subfunc=usb_disk&disk_page=USB"+"&sid="+session.getSid()+"&disk_no="+diskNo;
			DebugLog.log("getExternalStorageDevice : " + getExternalStroageListPath);
			String strResult = getRequest(getExternalStroageListPath, session);
			DebugLog.log("getExternalStorageDevice : " + strResult);
			if(strResult != null && !strResult.isEmpty()){
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(strResult.getBytes());
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(xmlStream);
				if(doc != null){
					diskInfo.setDiskList(xmlParser(doc, "Disk_List"));
					diskInfo.setDiskSelected(xmlParser(doc, "Disk_Selected"));
					diskInfo.setDiskManufacture(xmlParser(doc, "Disk_Manufacture"));
					diskInfo.setDiskModel(xmlParser(doc, "Disk_Model"));
					diskInfo.setDiskSizeInfo(xmlParser(doc, "Disk_Size_Info"));
				}
			}
			
			status = "Success";
			content = "";
		} catch (ParserConfigurationException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (SAXException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (IOException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (Exception e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";			
		}	
		QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage By Index", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
		return diskInfo;
	}	
	
	/**
	 * Lists external volumes through disk_manage external_get_all. Each of the Disk_Num entries
	 * reads its fields from the i-th Disk_Vol element. A missing or non-positive count gives an
	 * empty list and skips analytics. An exception records a failure and returns the entries built
	 * so far.
	 */
	public static ArrayList<DiskInfo> getExternalStorageDeviceListSMB(QCL_Session session, QCL_Server server, Context context){
		String status = "Failure";
		String content = "Exception Error";
		ArrayList<DiskInfo> diskList = new ArrayList<DiskInfo>();
		if(session == null) {
			return diskList;
		}
		
		long startTime = System.currentTimeMillis();
		try {	
			String host = session.getSSL() + session.getServerHost() + session.getPort();
			// The endpoint and its XML layout differ from the USB refresh: each disk's fields sit
			// inside its own Disk_Vol element.
			String getExternalStroageListPath = host + 
				  "/cgi-bin/disk/disk_manage.cgi?&func=external_get_all&todo=refresh&sid="+session.getSid();
			DebugLog.log("getExternalStorageDeviceListSMB :" + getExternalStroageListPath);
			String strResult = getRequest(getExternalStroageListPath, session);
			DebugLog.log("getExternalStorageDeviceListSMB :" + strResult);
			if(strResult != null && !strResult.isEmpty()){
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(strResult.getBytes());
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(xmlStream);
				if(doc != null){
					String diskNumber = xmlParser(doc, "Disk_Num");
					if(diskNumber == null || diskNumber.length() == 0){
						return diskList;
					}
					int diskNum = Integer.parseInt(diskNumber);
					if(diskNum < 1 ){
						return diskList;
					}
					for (int i = 0; i < diskNum; i++) {
						DiskInfo diskInfo = new DiskInfo();
						// Each field is looked up inside the i-th Disk_Vol, or the first Disk_Vol
						// when fewer exist than the count.
						diskInfo.setDiskList(xmlParser(doc, "Disk_Vol", i, "Disk_List"));
						diskInfo.setDiskSelected(xmlParser(doc, "Disk_Vol", i, "Disk_Selected"));
						diskInfo.setDiskManufacture(xmlParser(doc, "Disk_Vol", i, "Disk_Manufacture"));
						diskInfo.setDiskModel(xmlParser(doc, "Disk_Vol", i, "Disk_Model"));
						diskInfo.setDiskSizeInfo(xmlParser(doc, "Disk_Vol", i, "Disk_Size_Info"));
						diskInfo.setVolLabel(xmlParser(doc, "Disk_Vol", i, "Vol_Label"));
						diskInfo.setShareFolder(xmlParser(doc, "Disk_Vol", i, "Share_Folder"));
						diskList.add(diskInfo);
					}
				}
			}
			status = "Success";
			content = "";
			QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List SMB", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
			return diskList;
		} catch (Exception e) {
			DebugLog.log(e);
		}	
		
		QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List SMB", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
		return diskList;
	}
	

	/**
	 * Returns the text of the index-th element with the tag, falling back to the first when index
	 * is too large. It returns an empty string when there is no element or no child, and a
	 * negative index also gives empty. For example three Disk_List elements and index 5 give the
	 * first one's text.
	 */
	private static String xmlParser(Document doc, String tagName, int index) throws DOMException{
		String diskNum = "";
		NodeList disk_list = doc.getElementsByTagName(tagName);
		try {
			Node disk_num = null;
			if (disk_list != null) {
				if (index < disk_list.getLength())
					disk_num = disk_list.item(index);
				else
					disk_num = disk_list.item(0);
			}
			if (disk_num != null) {
				if (disk_num.getFirstChild() != null)
					diskNum = disk_num.getFirstChild().getNodeValue();
				else
					diskNum = "";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return diskNum;
	}
	
	/**
	 * Returns the text of the first element with the tag, or an empty string when there is none or
	 * it has no child node.
	 */
	public static String xmlParser(Document doc, String tagName) throws DOMException{
		String diskNum = "";
		NodeList disk_list = doc.getElementsByTagName(tagName);
		try {
			Node disk_num = null;
			if (disk_list != null) {
				disk_num = disk_list.item(0);
			}
			if (disk_num != null) {
				if (disk_num.getFirstChild() != null)
					diskNum = disk_num.getFirstChild().getNodeValue();
				else
					diskNum = "";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return diskNum;
	}
	
	/**
	 * Inside the index-th tag element, or the first when index is too large, returns the text of
	 * the first descendant named childName. It is empty when anything is missing.
	 * getElementsByTagName searches all descendants, not only direct children.
	 */
	private static String xmlParser(Document doc, String tagName, int index, String childName) throws DOMException{
		String diskNum = "";
		NodeList disk_list = doc.getElementsByTagName(tagName);
		try {
			Element disk_num = null;
			if (disk_list != null) {
				if (index < disk_list.getLength())
					disk_num = (Element)disk_list.item(index);
				else
					disk_num = (Element)disk_list.item(0);
			}
			if (disk_num != null) {
				// An element without children, or a null or empty childName, gives an empty
				// string.
				if (disk_num.hasChildNodes() && childName != null && !childName.equals("")){
					NodeList disk_sub_list = disk_num.getElementsByTagName(childName);
					if (disk_sub_list != null) {
						Node disk_sub_num = disk_sub_list.item(0);
						if (disk_sub_num != null && disk_sub_num.getFirstChild() != null)
							diskNum = disk_sub_num.getFirstChild().getNodeValue();
						else
							diskNum = "";
					}
					else
						diskNum = "";
				}
				else
					diskNum = "";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return diskNum;
	}
	
	/**
	 * GET with the default 120 s connect timeout, which gives a 240 s read timeout.
	 */
	public static String getRequest(String url, QCL_Session session)
    {
		return getRequest(url, session, 120);
    }

	/**
	 * GET without a controller, so a timeout leaves no error code anywhere.
	 */
	public static String getRequest(String url, QCL_Session session, int timeoutSec)
    {
		return getRequest(url, session, timeoutSec, null);
    }

	/**
	 * Performs a GET and returns the body as text with a newline after each line. On any failure,
	 * including an HTTP error status, it returns an empty string, never null. The read timeout is
	 * twice the connect timeout, so 120 gives 120000 ms to connect and 240000 ms to read. A
	 * connect or read timeout sets error code 66 on a controller that has not been cancelled.
	 */
	public static String getRequest(String url, QCL_Session session, int timeoutSec, QBW_CommandResultController controller)
    {
		StringBuilder buffer = null;
		BufferedReader reader =  null;
		try{
			// session.getSSL() decides between HTTPS and HTTP setup for the URL.
			if(session.getSSL().equals("https://")){
				URL nasUrl = new URL(url);
				HttpsURLConnection con = (HttpsURLConnection)nasUrl.openConnection();
				// HTTPS certificate handling is set up by CommonResource, keyed by the server's
				// unique id and its certificate pass flag when the session has a server.
				if(session.getServer() != null) {
					CommonResource.setConnectionInfo(con, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
				}
				else{
					CommonResource.setConnectionPass(con, null);
				}

				// Caching is off so that every listing reflects the NAS's current state.
				con.setUseCaches(false);
				con.setDoOutput(false);
				con.setDoInput(true);
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				// Timeouts are given in seconds and multiplied to milliseconds, with the read
				// timeout doubled.
				con.setConnectTimeout(timeoutSec * 1000);
				con.setReadTimeout(timeoutSec * 2 * 1000);
				con.connect();
				// getInputStream throws for HTTP error statuses, so such a reply ends in the catch
				// and an empty string is returned.
				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}
			else{
				URL nasUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection)nasUrl.openConnection();
				con.setUseCaches(false);
				con.setDoOutput(false);
				con.setDoInput(true);
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				con.setConnectTimeout(timeoutSec * 1000);
				con.setReadTimeout(timeoutSec * 2 * 1000);
				con.connect();
				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}
			buffer = new StringBuilder();
			String line="";
			// readLine strips line endings, so each line gets \n back, which also adds one after
			// the last line; JSON parsing ignores it.
			while((line = reader.readLine()) != null) {
				buffer.append(line+"\n");
			}				
			reader.close();
		}catch(SocketTimeoutException e){
			// A SocketTimeoutException covers both the connect and the read timeout. Only a
			// controller that is not cancelled receives code 66.
			DebugLog.log(e);
			if(null != controller && !controller.isCancelled()) {				
				final int TIMEOUT = 66;
                controller.setErrorCode(TIMEOUT);
            }
		}catch(Exception  e) {	
			DebugLog.log(e);
		}	
		finally {
			// The reader is closed again in finally, which covers exits where the close after the
			// loop was not reached.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return buffer != null ? buffer.toString() : "";
    }
	
	/**
	 * URL-only GET without a controller, for share links, which have no session.
	 */
	public static String getRequest(String url, int timeout)
    {
		return getRequest(url, timeout, null);
    }

    /**
     * GET keyed only by the URL: HTTPS is chosen from the URL's own prefix, and certificate
     * handling is keyed by the URL string with the pass flag set to true. Timeouts and the timeout
     * code 66 work as in the session overload, and failures return an empty string.
     */
    public static String getRequest(String strUrl, int TimeoutInseconds, QBW_CommandResultController cancelCTR) {
        StringBuilder sbURLResult = null;
        try {

            if (strUrl.startsWith("https:")) {
                URL url = new URL(strUrl);
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                if (strUrl != null) {
                    CommonResource.setConnectionInfo(httpsConn, strUrl, true, null);
                } else {
                    CommonResource.setConnectionPass(httpsConn, null);
                }
                httpsConn.setUseCaches(false);
                httpsConn.setDoOutput(false);
                httpsConn.setDoInput(true);

                httpsConn.setRequestMethod("GET");
                httpsConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpsConn.setConnectTimeout(TimeoutInseconds * 1000);
                httpsConn.setReadTimeout(TimeoutInseconds * 2 * 1000);
                httpsConn.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            } else {
                URL url = new URL(strUrl);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setUseCaches(false);
                httpConn.setDoOutput(false);
                httpConn.setDoInput(true);

                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpConn.setConnectTimeout(TimeoutInseconds * 1000);
                httpConn.setReadTimeout(TimeoutInseconds * 2 * 1000);
                httpConn.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            }
        } catch (SocketTimeoutException stoe) {
            DebugLog.log(stoe);
            if (cancelCTR != null && !cancelCTR.isCancelled()) {
                cancelCTR.setErrorCode(66);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        String strURLResult = "";
        if (sbURLResult != null) {
            strURLResult = sbURLResult.toString();
        }
        return strURLResult;
    }

    /**
     * Variant whose two timeouts are in milliseconds and used as given, without doubling; the
     * searches pass 240000 for both. It does not report timeout error codes, and on plain HTTP it
     * logs the response code before reading.
     */
    public static String getRequest(String url, QCL_Session session, int ConnTimeout, int ConnTimeout2) {
        StringBuilder sbURLResult = null;
        try {
            if (session.getSSL().equals("https://")) {
                URL u = new URL(url);
                HttpsURLConnection httpsCon = (HttpsURLConnection) u.openConnection();
                if (session.getServer() != null) {
                    CommonResource.setConnectionInfo(httpsCon, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(httpsCon, null);
                }
                httpsCon.setUseCaches(false);
                httpsCon.setDoOutput(false);
                httpsCon.setDoInput(true);

                httpsCon.setRequestMethod("GET");
                httpsCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpsCon.setConnectTimeout(ConnTimeout);
                httpsCon.setReadTimeout(ConnTimeout2);
                httpsCon.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            } else {
                URL u = new URL(url);
                HttpURLConnection httpCon = (HttpURLConnection) u.openConnection();
                httpCon.setUseCaches(false);
                httpCon.setDoOutput(false);
                httpCon.setDoInput(true);

                httpCon.setRequestMethod("GET");
                httpCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpCon.setConnectTimeout(ConnTimeout);
                httpCon.setReadTimeout(ConnTimeout2);
                httpCon.connect();
                DebugLog.log("Connection_response_code" + httpCon.getResponseCode());
                BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        String strURLResult = "";
        if (sbURLResult != null) {
            strURLResult = sbURLResult.toString();
        }
        return strURLResult;
    }

    /**
     * Latest download percentage written by the loops below; see progressTemp for when it is
     * reset.
     */
    public static int getProgress() {
        return progressTemp;
    }

    /**
     * Accepts a name only if it is non-empty, not . or .., and has no path separator, which is
     * tested by comparing File.getName() with the name. For example "a.txt" passes, while
     * "../a.txt" and "dir/a.txt" fail. The downloads check it before using an item name in a local
     * path.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Builds the share link download URL for an item from its link URL, fid, encoded name and
     * encoded folder. The folder is added only when it is non-empty, and the result stays empty on
     * an encoding error.
     */
    public static String getDownloadhareLinkUrl(FileItem fileitem) {
        String url = "";
        try {
            String path = URLEncoder.encode(CommonResource.getShareLinkDownloadCgiPath(fileitem.getFolderPath()), "UTF-8");
            String feature = URLEncoder.encode(fileitem.getName(), "UTF-8");
            path = replaceBlank(path);
            feature = replaceBlank(feature);
            url = fileitem.getSharelinkPrefixUrl() + "&fid=" + fileitem.getFid() + "&&openfolder=forcedownload&filename=" + feature;
            if (path != null && !path.isEmpty()) {
                url = url + "&path=" + path;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Downloads a share link item to folderPath plus its name. It writes through the storage
     * access framework when folderPath lies under a granted external storage location, and to a
     * plain file otherwise. It returns the file when isloading stays true, and null on cancel, a
     * rejected name, a missing stream or any error.
     */
    public static File downloadFilefromShareLink(Context context, FileItem fileitem, String folderPath) {
        try {
            QCL_ExternalStoragePermissionInfo storagePermissionInfo = null;
            List<QCL_ExternalStoragePermissionInfo> storagePermissionInfoList = QCL_SAFFunc.getExternalStoragePermissionInfo(context);
            if (storagePermissionInfoList != null && storagePermissionInfoList.size() > 0) {
                for (QCL_ExternalStoragePermissionInfo storagePermissionInfoTemp : storagePermissionInfoList) {
                    // The first granted location that contains folderPath is used, and later
                    // matches are ignored.
                    if (QCL_StorageHelper.isHasSubPath(folderPath, storagePermissionInfoTemp.mAbsolutePath)) {
                        storagePermissionInfo = storagePermissionInfoTemp;
                        break;
                    }
                }
            }

            // The name is checked before any file is opened, so a rejected name creates nothing on
            // disk.
            if (!isPlainFileName(fileitem.getName())) {
                return null;
            }

            OutputStream os = null;
            File folder = new File(folderPath);
            // folderPath must end with a separator, because the name is appended directly; for
            // example /sdcard/Download/ plus a.txt.
            File tempDestFile = new File(folderPath + fileitem.getName());

            // Without a storage access grant the folder is created if needed and the file is
            // truncated when opened.
            if (storagePermissionInfo == null) {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                os = new FileOutputStream(tempDestFile, false);
            } else {
                os = QCL_SAFFunc.openExternalStorageDocumentFile(context, storagePermissionInfo, folderPath + fileitem.getName(), false);

            }

            InputStream is = null;

            String path = URLEncoder.encode(CommonResource.getShareLinkDownloadCgiPath(fileitem.getFolderPath()), "UTF-8");
            String feature = URLEncoder.encode(fileitem.getName(), "UTF-8");
            path = replaceBlank(path);
            feature = replaceBlank(feature);

            String url = fileitem.getSharelinkPrefixUrl();
            String property = "&fid=" + fileitem.getFid() + "&openfolder=forcedownload&filename=" + feature;
            if (path != null && !path.isEmpty()) {
                property = property + "&path=" + path;
            }

            // Progress is the bytes read over the item's reported size; for example 4096 of 16384
            // bytes gives 25. A size that cannot be parsed throws before the request is sent.
            float fileLength = Float.parseFloat(fileitem.getSize());

            DebugLog.log("file length: " + fileLength);

            // Post the download parameters to the share link
            HttpURLConnection conn = HttpRequestHelper.postAndGetConnection(url, property);
            if (conn != null) {
                is = conn.getInputStream();
            }

            // Without a stream, the output already opened is closed and null is returned.
            if (is == null) {
                os.close();
                return null;
            }

            int nRead = 0;
            float sumCount = 0;
            byte[] data = new byte[8192];

            while ((nRead = is.read(data)) > 0) {
                // A cancel closes both streams and ends the loop. The branch after the loop
                // flushes only while isloading is still true.
                if (!isloading) {
                    os.close();
                    is.close();
                    break;
                }
                os.write(data, 0, nRead);
                sumCount += nRead;
                int progress = (int) (sumCount / fileLength * 100);
                progressTemp = progress;
            }
            if (isloading) {
                os.flush();
                os.close();
                is.close();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The item's time text is parsed with the pattern the list parsers write. A different
            // format throws after the data has been written, and null is returned.
            tempDestFile.setLastModified(sdf.parse(fileitem.getTime()).getTime());

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        // The final check reads isloading again, so a cancel during the last chunk also gives
        // null.
        if (isloading) {
            return new File(folderPath + fileitem.getName());
        } else {
            return null;
        }
    }
    /**
     * Downloads a NAS file into the app's temp folder and records it with
     * QCL_PreDownloadListController. A later call returns the cached copy without a request when
     * the NAS time and the cache file's modified time both still match. A stale copy is deleted
     * and downloaded again. The method returns the file when complete, and null on cancel, a
     * rejected name, a missing stream, an error or a failed delete.
     */
    public static File downloadFilefromServer(QCL_Session session, FileItem fileitem, Context context) {
        QCL_PreDownloadListController preDownloadController = QCL_PreDownloadListController.getInstance(context);
        // The temp file path is the temp folder plus the item name, so files with the same name
        // from different folders share one cache slot.
        String fullTmpFilePath = UtilString.getTempFolderFullPath(context) + fileitem.getName();
        File tempDestFile = new File(fullTmpFilePath);
        File folder = new File(UtilString.getTempFolderFullPath(context));
        try {
            // The name is checked before any encoding or file creation.
            if (!isPlainFileName(fileitem.getName())) {
                return null;
            }
            String path = "";
            String strTeamFolderPath = "";
            progressTemp = 0;
            String feature = URLEncoder.encode(tempDestFile.getName(), "UTF-8");

            // An item's search path, set for search and playlist results, wins over the current
            // folder. In that case strTeamFolderPath stays empty, so the sid and CGI type below
            // are chosen for an empty path.
            if (fileitem.getSearchPath() != null && fileitem.getSearchPath().length() > 0) {
                path = URLEncoder.encode(fileitem.getSearchPath(), "UTF-8");
                path = replaceBlank(path);
            } else {
                String strPath = CommonResource.getCurrentFolderPath();
                strTeamFolderPath = CommonResource.getTeamFolderPath(strPath);
                path = URLEncoder.encode(strTeamFolderPath, "UTF-8");
                path = replaceBlank(path);
            }
            feature = replaceBlank(feature);

            // mkdir creates only the last level, so the temp folder's parent must already exist.
            if (!folder.exists()) {
                folder.mkdir();
            }
            int nRead = 0;
            byte[] data = new byte[8192];
            String cgiSid = "";

            cgiSid = CommonResource.getCgiConnectSid(session, strTeamFolderPath);

            String cgiType = CommonResource.getCgiType(session.getServer(), strTeamFolderPath);

            // No cached file: it is created empty, then filled from the download.
            if (!tempDestFile.exists()) {
                tempDestFile.createNewFile();
                String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
                String property = "func=download&sid=" + cgiSid + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1";
                // When isESNAS returns true for the server model, the request goes to the
                // /download CGI path with the username appended.
                if ((session != null) && (session.getServer() != null) && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                    url = session.getSSL() + session.getServerHost() + session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
                    property = property + "&username=" + session.getServer().getUsername();
                }
                float fileLength = Float.parseFloat(fileitem.getSize());

                DebugLog.log("file length: " + fileLength);
                // The download parameters are posted, not put in the URL.
                HttpURLConnection conn = HttpRequestHelper.postAndGetConnection(url, session, property);

                InputStream is = null;

                if (conn != null) {
                    is = conn.getInputStream();
                }

                // Without a stream, null is returned and the empty file just created stays in
                // place.
                if (is == null) {
                    return null;
                }

                FileOutputStream fos = new FileOutputStream(tempDestFile);

                float sumCount = 0;
                int progress = 0;
                while ((nRead = is.read(data)) > 0) {
                    if (!isloading) {// user cancel it
                        fos.close();
                        is.close();
                        break;
                    }
                    fos.write(data, 0, nRead);
                    sumCount += nRead;
                    // For example 8192 of 65536 bytes read gives 12.
                    progress = (int) (sumCount / fileLength * 100);
                    progressTemp = progress;
                }
                if (isloading) {
                    fos.flush();
                    fos.close();
                    is.close();
                }

                // The cache file's modified time is set to the NAS time, which is also what the
                // cache record stores as the cache time below.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                tempDestFile.setLastModified(sdf.parse(fileitem.getTime()).getTime());

                // only a completed download is recorded as a valid cached copy
                if (isloading && (preDownloadController != null) && (session != null) && (session.getServer() != null)) {
                    QCL_PreDownloadInfo downloadInfo = new QCL_PreDownloadInfo();
                    downloadInfo.setmServeruniqueId(session.getServer().getUniqueID());
                    downloadInfo.setFileName(fullTmpFilePath);
                    downloadInfo.setmLastNASFileTime(fileitem.getTime());
                    downloadInfo.setmLastCacheFileTime(String.valueOf(tempDestFile.lastModified()));
                    preDownloadController.insert(downloadInfo);
                }

                if (isloading) {
                    return tempDestFile;
                }
                return null;
            } else {
                if ((session != null) && (session.getServer() != null)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    // fails early when the NAS file time cannot be parsed
                    sdf.parse(fileitem.getTime());

                    QCL_PreDownloadInfo downloadInfo = null;
                    if (preDownloadController != null) {
                        downloadInfo = preDownloadController.query(session.getServer().getUniqueID(), fullTmpFilePath);
                    }

                    // A cache hit needs a record for this server and path whose NAS time equals
                    // the item's time and whose cache time equals the file's current modified time
                    // as a string.
                    if ((downloadInfo != null) && downloadInfo.getmLastNASFileTime().equals(fileitem.getTime()) && downloadInfo.getmLastCacheFileTime().equals(String.valueOf(tempDestFile.lastModified()))) {
                        return tempDestFile;
                    }

                    // The stale file is deleted first. If the delete fails, null is returned
                    // without downloading.
                    boolean deleteResult = tempDestFile.delete();
                    if (deleteResult) {
                        //same path but different content , delete and download.
                        tempDestFile.createNewFile();
                        String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
                        String property = "func=download&sid=" + cgiSid + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1";
                        if ((session != null) && (session.getServer() != null) && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                            url = session.getSSL() + session.getServerHost() + session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
                            property = property + "&username=" + session.getServer().getUsername();
                        }
                        float fileLength = Float.parseFloat(fileitem.getSize());

                        DebugLog.log("file length: " + fileLength);
                        HttpURLConnection conn = HttpRequestHelper.postAndGetConnection(url, session, property);

                        InputStream is = null;

                        if (conn != null) {
                            is = conn.getInputStream();
                        }

                        if (is == null) {
                            return null;
                        }

                        FileOutputStream fos = new FileOutputStream(tempDestFile);

                        float sumCount = 0;
                        int progress = 0;
                        while ((nRead = is.read(data)) > 0) {
                            if (!isloading) {// user cancel it
                                fos.close();
                                is.close();
                                break;
                            }
                            fos.write(data, 0, nRead);
                            sumCount += nRead;
                            progress = (int) (sumCount / fileLength * 100);
                            progressTemp = progress;
                        }
                        if (isloading) {
                            fos.flush();
                            fos.close();
                            is.close();
                        }

                        // Same steps as the first download: set the time from the NAS, record a
                        // completed copy, then return it unless cancelled.
                        tempDestFile.setLastModified(sdf.parse(fileitem.getTime()).getTime());

                        // only a completed download is recorded as a valid cached copy
                        if (isloading && preDownloadController != null && (session != null) && (session.getServer() != null)) {
                            QCL_PreDownloadInfo insertInfo = new QCL_PreDownloadInfo();
                            insertInfo.setmServeruniqueId(session.getServer().getUniqueID());
                            insertInfo.setFileName(fullTmpFilePath);
                            insertInfo.setmLastNASFileTime(fileitem.getTime());
                            insertInfo.setmLastCacheFileTime(String.valueOf(tempDestFile.lastModified()));
                            preDownloadController.insert(insertInfo);
                        }

                        if (isloading) {
                            return tempDestFile;
                        }
                        return null;
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        return null;
    }
    /**
     * Downloads a subtitle into NASFileExplorer/tmp on external storage under the name
     * tempSubfile, using a plain URLConnection with no timeouts set and no certificate setup.
     * tmTime must be a decimal count of milliseconds and is applied as the file's modified time.
     * Returns the file unless cancelled or failed.
     */
    public static File downloadSubtitlefromServer(QCL_Session session, String strFolderPath, String strFileName, String tempSubfile, String tmTime) {

        File tempDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/" + tempSubfile);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/");
        try {
            progressTemp = 0;
            String path = "";
            String feature = URLEncoder.encode(strFileName, "UTF-8");
            String strPath = strFolderPath;
            // The folder is resolved from a team folder path before encoding, as the other
            // downloads do.
            String strTeamPath = CommonResource.getTeamFolderPath(strPath);
            path = URLEncoder.encode(strTeamPath, "UTF-8");

            feature = replaceBlank(feature);
            path = replaceBlank(path);

            if (!folder.exists()) {
                folder.mkdir();
            }
            int nRead = 0;
            byte[] data = new byte[8192];

            String cgiSid = "";
            cgiSid = CommonResource.getCgiConnectSid(session, strTeamPath);

            String cgiType = CommonResource.getCgiType(session.getServer(), strTeamPath);
            tempDestFile.createNewFile();
            String str = null;
            // When isESNAS returns true for the server model, the /download path is used with the
            // regular sid and the username. Otherwise the CGI type and sid are chosen for the
            // resolved path.
            if ((session != null) && (session.getServer() != null) && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                str = session.getSSL() + session.getServerHost() + session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
                str = str + "func=download&sid=" + session.getSid() + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1&username=" + session.getServer().getUsername();
            } else {
                str = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=download&sid=" + cgiSid + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1";
            }


            // openConnection never returns null here, so a failed connection shows up as an
            // exception from getInputStream.
            URLConnection conn = new URL(str).openConnection();

            InputStream is = null;

            if (conn != null) {
                is = conn.getInputStream();
            }

            if (is == null) {
                return null;
            }

            // Progress uses the reply's content length rather than an item size.
            float totalLength = conn.getContentLength();
            FileOutputStream fos = new FileOutputStream(tempDestFile);

            float sumCount = 0;
            int progress = 0;
            while ((nRead = is.read(data)) > 0) {
                if (!isloading) {// user cancel it
                    fos.close();
                    is.close();
                    break;
                }
                fos.write(data, 0, nRead);
                sumCount += nRead;
                // For example 2048 of 8192 bytes gives 25.
                progress = (int) (sumCount / totalLength * 100);
                progressTemp = progress;
            }
            // The stream is left open after a complete download; only the output file is flushed
            // and closed.
            if (isloading) {
                fos.flush();
                fos.close();
            }

            // The modified time is applied even after a cancel, and null is returned after it.
            tempDestFile.setLastModified(Long.parseLong(tmTime));
            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tmTime:" + tmTime);
            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tempDestFile.lastModified():" + tempDestFile.lastModified());

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        if (isloading) {
            return tempDestFile;
        } else {//cancel
            return null;
        }
    }
    
    /**
     * Fetches subtitle track 0 of a media file from offset totalSec through the subtitle CGI and
     * saves it like downloadSubtitlefromServer. It uses 30 s connect and 60 s read timeouts, and
     * the session's certificate handling on HTTPS. The folder path is used without
     * getTeamFolderPath.
     */
    public static File downloadRealtimeSubtitlefromServer(QCL_Session session, String strFolderPath, String strFileName, String tempSubfile, String totalSec, String startOffset) {

        File tempDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/" + tempSubfile);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/");
        try {
            
            progressTemp = 0;
            String fileName = URLEncoder.encode(strFileName, "UTF-8");
            String path1 = URLEncoder.encode(strFolderPath, "UTF-8");

            fileName = replaceBlank(fileName);
            path1 = replaceBlank(path1);

            if (!folder.exists()) {
                folder.mkdir();
            }
            int nRead = 0;
            byte[] data = new byte[8192];

            String cgiSid = "";
            cgiSid = CommonResource.getCgiConnectSid(session, strFolderPath);

            String cgiType = CommonResource.getCgiType(session.getServer(), strFolderPath);
            tempDestFile.createNewFile();
            String str = null;

            // offset is set to totalSec as given, and index=0 selects the first subtitle stream.
            str = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=subtitle&sid=" + cgiSid + "&index=0&path=" + path1 + "&file_name=" + fileName + "&offset=" + totalSec;

            URLConnection conn;
            InputStream is;
            float totalLength;

            // The scheme comes from the session, as in the session-based getRequest.
            if (session.getSSL().equals("https://")) {
                URL url = new URL(str);
                HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
                if (session.getServer() != null) {
                    CommonResource.setConnectionInfo(httpsCon, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(httpsCon, null);
                }
                httpsCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpsCon.setUseCaches(false);
                httpsCon.setDoOutput(false);
                httpsCon.setDoInput(true);

                httpsCon.setRequestMethod("GET");
                // 30 s to connect and twice that to read, the same doubling the getRequest
                // overloads use.
                httpsCon.setConnectTimeout(30 * 1000);
                httpsCon.setReadTimeout(2 * 30 * 1000);
                conn = httpsCon;

                is = conn.getInputStream();

                totalLength = ((HttpsURLConnection) conn).getContentLength();
            } else {
                URL url = new URL(str);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpCon.setUseCaches(false);
                httpCon.setDoOutput(false);
                httpCon.setDoInput(true);

                httpCon.setRequestMethod("GET");
                httpCon.setConnectTimeout(30 * 1000);
                httpCon.setReadTimeout(2 * 30 * 1000);
                conn = httpCon;

                DebugLog.log("Connection_response_code:" + httpCon.getResponseCode());

                is = conn.getInputStream();

                totalLength = (float) conn.getContentLength();
            }

            if (is == null) {
                return null;
            }

            FileOutputStream fos = new FileOutputStream(tempDestFile);

            float sumCount = 0;
            int progress = 0;
            while ((nRead = is.read(data)) > 0) {
                if (!isloading) {// user cancel it
                    fos.close();
                    is.close();
                    break;
                }
                fos.write(data, 0, nRead);
                sumCount += nRead;
                progress = (int) (sumCount / totalLength * 100);
                progressTemp = progress;
            }
            // On cancel, null is returned straight away without flushing, and the partly written
            // file stays in the temp folder.
            if (!isloading) {
                return null;
            }

            fos.flush();
            fos.close();

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        if (isloading) {
            return tempDestFile;
        } else {//cancel
            return null;
        }
    }

    /**
     * Builds a share link download URL: the link URL plus fid, forcedownload and the encoded name,
     * then the encoded share path when it is non-empty. For example fid 7 and name "a b.txt" give
     * <link>&fid=7&openfolder=forcedownload&filename=a%20b.txt. An encoding error leaves the
     * result empty.
     */
    public static String DownloadPath(String serverConnectURL, String fid, String shareLinkPath, String fileName) {
        String httpURL = "";
        try {
            String sharePath = "";
            sharePath = replaceBlank(URLEncoder.encode(CommonResource.getShareLinkDownloadCgiPath(shareLinkPath), "UTF-8"));
            String enFileName = replaceBlank(URLEncoder.encode(fileName, "UTF-8"));

            httpURL = serverConnectURL + "&fid=" + fid + "&openfolder=forcedownload&filename=" + enFileName;
            if (sharePath != null && !sharePath.isEmpty()) {
                httpURL = httpURL + "&path=" + sharePath;
            }

            DebugLog.log("httpURL: " + httpURL);
        } catch (Exception err) {
            DebugLog.log(err);
        }
        return httpURL;
    }

    /**
     * Builds a NAS download URL for a file, with the sid and CGI type chosen for the folder. An
     * empty string comes back if building fails.
     */
    public static String DownloadPath(QCL_Session session, String currentFolder, String currentFileName) {
        String httpURL = "";
        try {
            String enCurrntFolder = replaceBlank(URLEncoder.encode(currentFolder, "UTF-8"));
            String enCurrentFile = replaceBlank(URLEncoder.encode(currentFileName, "UTF-8"));
            String connectSid = "";
            String cgiName = "";
            connectSid = CommonResource.getCgiConnectSid(session, currentFolder);
            cgiName = CommonResource.getCgiType(session.getServer(), currentFolder);

            httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiName + "func=download&sid=" + connectSid + "&isfolder=0&source_path=" + enCurrntFolder + "&source_file=" + enCurrentFile + "&source_total=1";
            // When isESNAS returns true for the model, the URL switches to the /download CGI, uses
            // the sync sid when present and appends the username.
            if (session != null && session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?func=download&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&isfolder=0&source_path=" + enCurrntFolder + "&source_file=" + enCurrentFile + "&source_total=1&username=" + session.getServer().getUsername();
            }
        } catch (Exception err) {
            DebugLog.log(err);
        }
        return httpURL;
    }

    public static String generateAirplayPath(QCL_Session session, String currentFolder, String currentFileName) {
        String httpURL = "";
        try {
            String enCurrntFolder = replaceBlank(URLEncoder.encode(currentFolder, "UTF-8"));
            String enCurrentFile = replaceBlank(URLEncoder.encode(currentFileName, "UTF-8"));

            String connectSid = session.getSid();
            httpURL = "http://" + session.getServerHost() + ":" + session.getWfmPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_viewer&sid=" + connectSid+ "&isfolder=0&source_path=" + enCurrntFolder + "&source_file=" + enCurrentFile + "&source_total=1";
        } catch (Exception err) {
            DebugLog.log(err);
        }

        return httpURL;
    }

    /**
     * URLEncoder writes spaces as + and a literal + as %2B, so every + left means a space;
     * rewriting it as %20 gives the form the CGI expects in paths. For example "my file.txt"
     * encodes to my+file.txt, which becomes my%20file.txt. A null input throws.
     */
    public static String replaceBlank(String originStr) {
        if (originStr.contains("+")) {
            return originStr.replace("+", "%20");
        } else {
            return originStr;
        }
    }

    /**
     * Reads a photo's projection type through stat with media=2 and stores it on the item. The
     * last entry that reports it wins, and 0 is stored when none does. It returns false for a null
     * session, a server without support flag 2, or any error; on an error the handler gets the
     * exception and the reply.
     */
    public static boolean getProjectionType(QCL_Session session, String subFolder, Context context, Handler hander, FileItem photItem) {
        String destUrl = "";
        String param = "";
        String response = "";
        if (session == null || !session.getServer().isSupport(2L)) {
            return false;
        }

        try {
            // The sid and CGI type are chosen for the resolved team folder path.
            String teamFolderSubFolder = CommonResource.getTeamFolderPath(subFolder);
            String enSubFolder = replaceBlank(URLEncoder.encode(teamFolderSubFolder, "UTF-8"));
            String enPhotoItemName = replaceBlank(URLEncoder.encode(photItem.getName(), "UTF-8"));


            String connectSid = "";
            String cgiName = "";
            connectSid = CommonResource.getCgiConnectSid(session, teamFolderSubFolder);
            cgiName = CommonResource.getCgiType(session.getServer(), teamFolderSubFolder);

            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiName + "func=stat&sid=" + connectSid;
            //media
            //mediaType 1:media info
            //          2:projection type
            param = "&file_total=1&path=" + enSubFolder + "&file_name=" + enPhotoItemName + "&detail=1&media=2";

            DebugLog.log("0626 destUrl: " + destUrl + param);
            response = HttpRequestHelper.post(destUrl, session, param);
            DebugLog.log("0626 response: " + response);

            // The reply must contain datas, or the exception path returns false.
            JSONObject json_data = new JSONObject(response);
            JSONArray photoArray = new JSONArray(json_data.getString("datas").toString());

            int projectionType = 0;
            JSONObject aEntry;
            for (int i = 0; i < photoArray.length(); i++) {
                aEntry = photoArray.getJSONObject(i);
                if (aEntry.has("projection_type")) {
                    projectionType = aEntry.getInt("projection_type");
                }
            }
            photItem.setProjectionType(projectionType);

        } catch (Exception err) {
            DebugLog.log(err);
            if (hander != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    msg.obj = new Exception(err);
                    msg.setData(bundle);
                    hander.sendMessage(msg);
                }
            }
            return false;
        }

        return true;
    }

    // Reads media info (size, duration, codecs, rotation) and the available transcoded resolutions of a file
    public static boolean getMediaFileStat(QCL_Session session, String subFolder, Context context, Handler hander, FileItem photItem) {

        // A null session returns false before any request.
        if (session == null) return false;

        String destUrl = "";
        String param = "";
        String response = "";

        try {
            String teamFolderSubFolder = CommonResource.getTeamFolderPath(subFolder);
            String enSubFolder = replaceBlank(URLEncoder.encode(teamFolderSubFolder, "UTF-8"));
            String enPhotoItemName = replaceBlank(URLEncoder.encode(photItem.getName(), "UTF-8"));

            String connectSid = "";
            String cgiName = "";
            connectSid = CommonResource.getCgiConnectSid(session, teamFolderSubFolder);
            cgiName = CommonResource.getCgiType(session.getServer(), teamFolderSubFolder);

            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiName + "func=stat&sid=" + connectSid;
            //media
            //mediaType 1:media info
            //          2:projection type
            param = "&file_total=1&path=" + enSubFolder + "&file_name=" + enPhotoItemName + "&detail=1&media=1";

            DebugLog.log("destUrl: " + destUrl + param);
            response = HttpRequestHelper.post(destUrl, session, param);
            DebugLog.log("response: " + response);

            JSONObject json_data = new JSONObject(response);

            // Holds rtt_support and each transcoded variant found, and replaces the item's video
            // support info as a whole.
            HashMap<String, String> resolutionMap = new HashMap<>();

            if (json_data.has("rtt_support")) {
                String rttInfo = json_data.getString("rtt_support");
                resolutionMap.put("rtt_support", rttInfo);
            }

            JSONArray photoArray = new JSONArray(json_data.getString("datas").toString());
            JSONObject aEntry;
            for (int i = 0; i < photoArray.length(); i++) {
                aEntry = photoArray.getJSONObject(i);

                // width and height arrive as strings and are parsed, so a non-numeric value fails
                // the call and returns false.
                if (aEntry.has("width")) {
                    photItem.setWidth(Integer.parseInt(aEntry.getString("width")));
                }
                if (aEntry.has("height")) {
                    photItem.setHeight(Integer.parseInt(aEntry.getString("height")));
                }
                if (aEntry.has("duration")) {
                    photItem.setDuration(aEntry.getString("duration"));
                }
                if (aEntry.has("bitrate")) {
                    photItem.setBitrate(aEntry.getString("bitrate"));
                }
                if (aEntry.has("vcodec")) {
                    photItem.setVideoCodec(aEntry.getString("vcodec"));
                }
                if (aEntry.has("acodec")) {
                    photItem.setAudioCodec(aEntry.getString("acodec"));
                }
                if (aEntry.has("rotate")) {
                    photItem.setRotate(aEntry.getString("rotate"));
                }
                // Variant presence is tested by a substring search over the entry's JSON text, as
                // in parseFileListFolder.
                if (aEntry.toString().contains("mp4_240")) {
                    resolutionMap.put("mp4_240", aEntry.getString("mp4_240"));
                }
                if (aEntry.toString().contains("mp4_360")) {
                    resolutionMap.put("mp4_360", aEntry.getString("mp4_360"));
                }
                if (aEntry.toString().contains("mp4_480")) {
                    resolutionMap.put("mp4_480", aEntry.getString("mp4_480"));
                }
                if (aEntry.toString().contains("mp4_720")) {
                    resolutionMap.put("mp4_720", aEntry.getString("mp4_720"));
                }
                if (aEntry.toString().contains("flv_720")) {
                    resolutionMap.put("flv_720", aEntry.getString("flv_720"));
                }
                if (aEntry.toString().contains("mp4_1080")) {
                    resolutionMap.put("mp4_1080", aEntry.getString("mp4_1080"));
                }
            }

            photItem.setVideoSupportInfo(resolutionMap);

        } catch (Exception err) {
            DebugLog.log(err);
            if (hander != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    msg.obj = new Exception(err);
                    msg.setData(bundle);
                    hander.sendMessage(msg);
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Returns false only for names starting with .qsync inside paths starting with /home/.Qsync.
     * For example (/home/.Qsync/a, .qsync_tmp) is rejected and (/Public, .qsync_tmp) is accepted.
     */
    private static boolean validateFilename(String path, String filename) {
        return !path.startsWith("/home/.Qsync") || !filename.startsWith(".qsync");
    }

    /**
     * Reads the user config and turns its myFavorite array into favorite folder items, each with
     * its full path and a display path derived from it. A reply without favorites returns an empty
     * list with success analytics, an empty reply records failure, and an exception returns null.
     */
    public static ArrayList<FileItem> getMyFavoriteList(QCL_Session session, QCL_Server server, Context context) {
        ArrayList<FileItem> myFavoriteList = new ArrayList<FileItem>();
        long startTime = System.currentTimeMillis();
        String resultStatus = "Failure";
        String errorStatus = "Exception Error";
        try {
            String protocol = session.getSSL();
            String host = session.getServerHost();
            String port = session.getPort();
            // The user config CGI is called with the regular sid.
            String url = protocol + host + port + "/cgi-bin/userConfig.cgi?func=get_all&sid=" + session.getSid();

            DebugLog.log("getMyFavoriteList : " + url);
            String result = getRequest(url, session);
            DebugLog.log("getMyFavoriteList : " + result);
            if (result != null && !result.isEmpty() && result.contains("myFavorite")) {
                String favoriteString = result;
                int index = result.indexOf("myFavorite", 1);
                if (index <= 0) {
                    return myFavoriteList;
                }
                // The reply is cut just before the myFavorite key and given a new opening brace,
                // so that key leads the parsed object. For example {"a":1,"myFavorite":[x],"b":2}
                // becomes {"myFavorite":[x],"b":2}.
                favoriteString = "{" + result.substring(index - 1);
                JSONObject object = new JSONObject(favoriteString);
                if (object != null) {
                    JSONArray favoriteArray = new JSONArray(object.getString("myFavorite").toString());
                    for (int i = 0; i < favoriteArray.length(); i++) {
                        JSONObject aEntry = favoriteArray.getJSONObject(i);
                        String path = aEntry.getString("path");
                        String name = aEntry.getString("name");
                        // Every favorite gets the favorite icon and folder type, whatever it
                        // points to.
                        String iconType = CommonResource.ICON_TYPE_MY_FAVORITE;
                        FileItem favoriteItem = new FileItem(name, "", "", "", "", "", true, CommonResource.MY_FAVORITE_FOLDER_TYPE, "", "", "", "");
                        favoriteItem.setMyFavoriteFullPath(path);
                        favoriteItem.setIconType(iconType);
                        // The item's path is set to the sub path that FileItem derives from the
                        // full path just stored.
                        String subPath = favoriteItem.getMyFavoriteSubPath();
                        favoriteItem.setPath(subPath);
                        myFavoriteList.add(favoriteItem);
                    }
                }
                resultStatus = "Success";
                errorStatus = "";
                QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get My Favorite List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Success", "", CommonResource.getServerUniqueID(session, server));
                return myFavoriteList;
            } else if (result == null || result.isEmpty()) {
                // An empty reply means the request failed.
                resultStatus = "Failure";
                errorStatus = "Unknown Error";
                QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get My Favorite List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), resultStatus, errorStatus, CommonResource.getServerUniqueID(session, server));
                return myFavoriteList;
            }
            // Reached when the reply has no myFavorite. It counts as success, with the reply's
            // status, if any, appended to the message, for example " : 1".
            resultStatus = "Success";
            errorStatus = "";
            if (result != null && result.contains("status")) {
                JSONObject json_data = new JSONObject(result);
                String authPass = json_data.getString("status");
                errorStatus = errorStatus + " : " + authPass;
            }
            QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get My Favorite List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), resultStatus, errorStatus, CommonResource.getServerUniqueID(session, server));
            return myFavoriteList;
        } catch (Exception err) {
            DebugLog.log(err);
            QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get My Favorite List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), resultStatus, errorStatus, CommonResource.getServerUniqueID(session, server));
            return null;
        }
    }

    /**
     * Saves the whole favorites list by posting common_myFavorite as a JSON array text built by
     * hand, with each field URL-encoded. A null list saves an empty array. It returns 1 unless the
     * reply's success is false, so a null session or an error also returns 1.
     */
    public static int setMyFavoriteList(Context context, QCL_Session session, ArrayList<FileItem> myFavoriteList) {
        int iRet = 1;
        if (session == null) return 1;

        if(myFavoriteList == null){
            myFavoriteList = new ArrayList<FileItem>();
        }

        try {
            CommonResource.getTeamFolderList();
            String postParamStr = "";
            for (int index = 0; index < myFavoriteList.size(); index++) {
                String path = myFavoriteList.get(index).getMyFavoriteFullPath();
                String showPath = "";
                String qtfId = "";

                if (path.startsWith("/home/.Qsync/.qtf_TeamFolder/"))
                    path = path.replace("/home/.Qsync/.qtf_TeamFolder/", "");
                if (path.startsWith("qtf://")) {
                    qtfId = CommonResource.getTeamFolderQtfNasId(path);
                    showPath = CommonResource.transferRealtoDispalyPath(context, "/home/.Qsync/.qtf_TeamFolder" + File.separator + path);
                    showPath = showPath.substring(1);
                    DebugLog.log("05188 tipInfo :" + showPath);

                } else if (myFavoriteList.get(index).getOriginalPath().startsWith("/remote:")) {
                    showPath = path.substring(1);
                }

                // Each object is {path, name, qtip, qtf_nas_id}, for example
                // {"path":"%2FPublic","name":"Public","qtip":"","qtf_nas_id":""}. Commas go only
                // between objects.
                postParamStr = postParamStr + "{"
                        + "\"path\":\"" + replaceBlank(URLEncoder.encode(path, "UTF-8")) + "\","
                        + "\"name\":\"" + replaceBlank(URLEncoder.encode(myFavoriteList.get(index).getName(), "UTF-8")) + "\","
                        + "\"qtip\":\"" + (((showPath == null || showPath.isEmpty()) ? "" : replaceBlank(URLEncoder.encode(showPath, "UTF-8")))) + "\","
                        + "\"qtf_nas_id\":\"" + qtfId + "\""
                        + "}";

                if (myFavoriteList.size() > 1 && index != (myFavoriteList.size() - 1)) {
                    postParamStr = postParamStr + ",";
                }
            }
            String sid = session.getSid();

            String protocal = session.getSSL();
            String host = session.getServerHost();
            String port = session.getPort();
            String url = protocal + host + port + "/cgi-bin/userConfig.cgi?func=set&sid=" + sid;
            // The array is posted as the value of common_myFavorite in the body; the sid goes in
            // the URL.
            String post = "&common_myFavorite=[" + postParamStr + "]";
            DebugLog.log(" postData :" + post);
            String result = HttpRequestHelper.post(url, session, post);
            if (result != null) {
                JSONObject json_data = new JSONObject(result);
                // Only an explicit false sets 0. A reply without success throws, is logged, and
                // leaves 1.
                if (!json_data.getBoolean("success")) iRet = 0;
            }
        } catch (Exception err) {
            DebugLog.log(err);
        }

        return iRet;
    }

    // return HLS url
    public static String getHlsPlayUrl(String wfmUrl, long tid) {
        if (wfmUrl == null || wfmUrl.isEmpty()) {
            return "";
        }
        // <host>/video/video.m3u8?a=get_M3U8&tid=<tid>&url=<encoded cgi path>&
        String transferHlsUrl = wfmUrl;
        try {
            int idx = wfmUrl.indexOf("/cgi-bin");
            String cgiPath = wfmUrl.substring(idx);
            cgiPath = cgiPath + "&";
            // The whole CGI path with its query is encoded so that its & and = stay inside the
            // single url parameter.
            cgiPath = replaceBlank(URLEncoder.encode(cgiPath, "UTF-8"));

            String keepAliveUrl = wfmUrl.substring(0, idx);
            keepAliveUrl = keepAliveUrl + "/video/video.m3u8?a=get_M3U8";
            keepAliveUrl = keepAliveUrl + "&tid=" + tid;
            keepAliveUrl = keepAliveUrl + "&url=" + cgiPath;
            transferHlsUrl = keepAliveUrl;
            DebugLog.log("0630 getHlsUrl transferHlsUrl:" + transferHlsUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception err) {
            DebugLog.log(err);
        }

        return transferHlsUrl;
    }

    /**
     * Keeps the HLS transcode for tid alive by copying the sid parameter from the viewer URL.
     * Nothing is sent for a null session or an empty URL. Any error, including a URL without
     * /cgi-bin, is only logged.
     */
    public static void keepHlsAlive(QCL_Session session, String wfmUrl, long tid) {
        if (session == null || wfmUrl == null || wfmUrl.isEmpty()) {
            return;
        }

        // <host>/video/video.m3u8?a=keep_HLS_alive&tid=<tid>&sid=<sid>
        try {
            String sidParam = "";
            int sidStartPos = wfmUrl.isEmpty() ? -1 : wfmUrl.indexOf("&sid=");
            if (sidStartPos >= 0) {
                // The sid parameter runs up to the next & or to the end; for example
                // ...&sid=abc&x=1 gives &sid=abc. A URL without &sid= sends no sid.
                int sidEndPos = wfmUrl.indexOf("&", sidStartPos + 1);//has more parameter
                if (sidEndPos > 0) {
                    sidParam = wfmUrl.substring(sidStartPos, sidEndPos);
                } else {
                    sidParam = wfmUrl.substring(sidStartPos);
                }
            }

            int idx = wfmUrl.indexOf("/cgi-bin");
            String keepAliveUrl = wfmUrl.substring(0, idx);
            keepAliveUrl = keepAliveUrl + "/video/video.m3u8?a=keep_HLS_alive";
            keepAliveUrl = keepAliveUrl + "&tid=" + tid;
            keepAliveUrl = keepAliveUrl + sidParam;
            DebugLog.log("0630 keepHlsAlive:" + keepAliveUrl);

            // The reply is parsed to read status, but the method returns nothing, so callers learn
            // neither success nor failure.
            String result = getRequest(keepAliveUrl, session);
            if (result != null) {
                JSONObject json_data = new JSONObject(result);
                String authPass = json_data.getString("status");
            }
        } catch (Exception err) {
            DebugLog.log(err);
        }
    }

    /**
     * Stops the HLS transcode for tid. No sid is sent, and the reply is only parsed, so errors are
     * just logged.
     */
    public static void stopHlsAlive(QCL_Session session, String wfmUrl, long tid) {
        if (session == null || wfmUrl == null || wfmUrl.isEmpty()) {
            return;
        }

        // <host>/video/video.m3u8?a=stop_HLS&tid=<tid>
        try {
            // The host part is everything before /cgi-bin; a URL without /cgi-bin throws and is
            // logged.
            int idx = wfmUrl.indexOf("/cgi-bin");
            String keepAliveUrl = wfmUrl.substring(0, idx);
            keepAliveUrl = keepAliveUrl + "/video/video.m3u8?a=stop_HLS";
            keepAliveUrl = keepAliveUrl + "&tid=" + tid;
            DebugLog.log("0630 stopHlsAlive:" + keepAliveUrl);

            String result = getRequest(keepAliveUrl, session);
            if (result != null) {
                JSONObject json_data = new JSONObject(result);
                String authPass = json_data.getString("status");
            }
        } catch (Exception err) {
            DebugLog.log(err);
        }
    }
}
