package com.zendavel.qfilehd.controller;

import android.content.Context;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List Controller class managment for get file/folder list.
 */
public class ListController {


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
        // A null session returns an empty list straight away, before any request is made or any
        // analytics entry is recorded.
        ArrayList<FileItem> list = new ArrayList<>();
        if(session == null){
            return list;
        }
        long startTime = System.currentTimeMillis();
        String status = "Success";
        String errMsg = "";
        try {

            // The session id travels in the query string, so only the masked copy below may be
            // written to the log.
            String destUrl = session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/qpkg/CacheMount/cache_mount.cgi?func=get_share&sid="+session.getSid()+"&owner_name="+session.getUsername();
            // Logged URL without the session id
            String logUrl = session.getSSL()+session.getServerHost()+session.getPort()+"/cgi-bin/qpkg/CacheMount/cache_mount.cgi?func=get_share&sid=***&owner_name="+session.getUsername();

            DebugLog.log("getVolumeListByCachemount destUrl: " + logUrl);

            String result = getRequest(destUrl, session);

            DebugLog.log("getVolumeListByCachemount response: " + result);
            JSONObject jsonRoot = new JSONObject(result);
            // The value is not used. A missing or non-numeric status throws and goes to the
            // failure path.
            jsonRoot.getInt("status");
            String dataString = jsonRoot.getString("data").toString();

            // "data" has to hold a JSON array. Anything else throws before any share is added, so
            // the caller gets an empty list.
            JSONArray jsonArray = new JSONArray(dataString);

            for (int i=0;i<jsonArray.length();i++) {
                // Defaults apply whenever a share object lacks a key. q_nas is the only one that
                // defaults to 1; the others default to 0 or an empty string.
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
                // This is the per-share "status" key, separate from the top-level status checked
                // above.
                int status_CACHEMOUNT = 0;
                int enable = 0;
                int cache = 0;
                String is_object = "";
                int upload_failed_count = 0;
                // If any entry throws from here on, the shares added so far are still returned,
                // without the reordering below.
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

                // Only cache == 1 selects the cachemount icon and folder type. Any other value,
                // including a missing key, gives the remote ones.
                String iconType = cache == 1 ? CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD : CommonResource.ICON_TYPE_REMOTE_CLOUD;
                String fileFolderType = (cache == 1) ? CommonResource.CACHEMOUNT_FOLDER_TYPE : CommonResource.REMOTE_FOLDER_TYPE;

                FileItem cachemountShare = new FileItem(display, "", "", "", uri, "", true, fileFolderType,
                        "", "", "", "");

                cachemountShare.setRemoteOwnerName(owner_name);
                cachemountShare.setRemoteUuid(uuid);
                cachemountShare.setRemoteProtocol(protocol);
                cachemountShare.setRemoteAccount(account);
                cachemountShare.setRemoteEmail(email);
                cachemountShare.setRemoteDisplay(display);
                // These remote fields are fixed here rather than read from the response.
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
                cachemountShare.setRemoteConnectStatus(enable);
                cachemountShare.setRemoteCacheMountStatus(status_CACHEMOUNT);
                cachemountShare.setRemoteIsCacheMount(cache);
                cachemountShare.setRemoteIsObject(is_object);
                cachemountShare.setRemoteUploadFailedCount(upload_failed_count);
                cachemountShare.setIconType(iconType);

                list.add(cachemountShare);
            }

            // This stable two-pass partition keeps the original order within each group. For
            // example, shares [A default, B, C default] become [A, C, B].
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
        // This runs after both success and exceptions, so every call with a session records one
        // analytics entry. The status is "Failure" only when an exception was caught.
        QCL_PrivacyUtil.addCgiAnalytics(context, "Cache Mount", "Get Cache Mount List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, errMsg, CommonResource.getServerUniqueID(session, server));
        return list;
    }

}
