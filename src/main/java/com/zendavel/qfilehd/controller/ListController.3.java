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
 * Static helpers that fetch list data from the server and turn it into FileItem entries.
 */
public class ListController {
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
        // Callers always get a list back, never null; with no session it stays empty and no
        // request is made.
        ArrayList<FileItem> volumeItems = new ArrayList<FileItem>();
        if (session == null) {
            return volumeItems;
        }
        // When cache mount is supported, the list comes from a separate method; the cache-mount
        // reordering at the end still applies to its result.
        if (systemInfo != null && systemInfo.supportCacheMount()) {
            volumeItems = getVolumeListByCachemount(session,server,context,systemInfo);
        } else {
            long start_time = System.currentTimeMillis();
            String logResult = "Success";
            String error = "";
            String destUrl;
            String response;
            try {
                destUrl = session.getSSL() + session.getServerHost() + session.getPort()
                        + "/cgi-bin/filemanager/utilRequest.cgi?func=remote_folder&subfunc=get_share&sid="
                        + session.getSid() + "&owner_name=" + session.getUsername();
                DebugLog.log("getVolumeList destUrl: " + destUrl);
                response = getRequest(destUrl, session);
                DebugLog.log("getVolumeList response: " + response);
                JSONObject baseJsonObject = new JSONObject(response);
                String status = baseJsonObject.getString("status");
                // Only status "1" is treated as success; any other status is logged as a failure
                // with that status in the message, and the empty list is returned.
                if (status.equals("1")) {
                    JSONArray jsonArray = new JSONArray(baseJsonObject.getString("datas").toString());
                    // A non-numeric count throws, which the catch below records as an exception
                    // failure.
                    int count = Integer.valueOf(baseJsonObject.getString("count"));
                    // A zero count returns early but is still recorded as a success, ignoring any
                    // entries in datas.
                    if (count == 0) {
                        QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume List", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), logResult, error, CommonResource.getServerUniqueID(session,server));
                        return volumeItems;
                    }

                    // Absent keys keep their defaults, so a sparse entry still produces an item.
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
                        // Unlike the other integer fields, q_nas defaults to 1 when the key is
                        // absent.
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
                        tempFileItem.setRemoteConnectStatus(connect_status);
                        String iconType = CommonResource.ICON_TYPE_REMOTE_CLOUD;
                        tempFileItem.setIconType(iconType);
                        volumeItems.add(tempFileItem);
                    }
                    if (volumeItems != null && volumeItems.size() > 0) {
                        DebugLog.log("Get volume list number : " + volumeItems.size());
                        ArrayList<FileItem> new_list = new ArrayList<FileItem>();

                        // These two passes are a stable partition: default-icon protocols first,
                        // then the rest, each group in server order. For example, [A(other),
                        // B(default), C(other)] becomes [B, A, C].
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

            // Success and exception paths share this analytics call; the early returns above
            // record their own, so each non-cache-mount request is recorded once.
            QCL_PrivacyUtil.addCgiAnalytics(context, "File Station", "Get Remote Volume List", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), logResult, error, CommonResource.getServerUniqueID(session,server));
        }

        // Items flagged as cache mounts (flag == 1) move to the front. Because this partition is
        // stable, the protocol ordering above still holds within each group.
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
            // The same list instance is refilled rather than replaced.
            volumeItems.clear();
            volumeItems.addAll(itemsWithCacheMount);
            volumeItems.addAll(itemsWithoutCacheMount);
        }

        return volumeItems;
    }

}
