package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListFileData;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListController {

    public interface OnFileListInFolderErrorListener {
        void onFileListInFolderError(Exception e, String message);
    }

    public static ArrayList<FileItem> getWritableShareRootFolderList(QCL_Session session, Context context, Handler handler, boolean reTry) {
        String response;
        try {
            // Fetches a Qsync sid only when the firmware check passes, verifyQsyncSid returns 1
            // and none is cached yet. The per-folder URLs below use it whenever it is non-empty.
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && AuthController.verifyQsyncSid(session,new QBW_CommandResultController()) == 1 && session.getQsyncSid().length() == 0){
                new AuthController().getQsyncSid(session,new QBW_CommandResultController());
            }
            // The root query always uses the primary sid and vol=1, even when a Qsync sid exists.
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() +
                    "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + session.getSid() + "&is_iso=0&node=share_root&vol=" + "1";
            // keep the session id out of the log
            DebugLog.log("destUrl: " + destUrl.replaceAll("sid=[^&]*", "sid=***"));
            response = getRequest(destUrl, session);
            // The raw response is stored before parsing, so it is written even if the JSON below
            // then fails.
            FileController.write(session.getServer(), "root", response, context);
            DebugLog.log("response: " + response);
            ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
            ArrayList<DiskInfo> externalDiskList = CommonResource.getExternalDiskList();
            JSONArray jsonArray = new JSONArray(response);
            // Declared outside the loop, so a folder entry without "realpath" inherits the value
            // from the last entry that had one, not an empty string.
            String realPath = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                String text = entry.getString("text");
                String retVal1 =  entry.getString("cls");
                // Stores the count of all returned entries, including ones skipped below, not the
                // number of items in the result.
                CommonResource.setTempFileTotalSize(jsonArray.length());
                String iconCls = entry.getString("iconCls");
                boolean isfolder = false;

                if (iconCls.equals(CommonResource.ICON_TYPE_FOLDER) || iconCls.equals(CommonResource.ICON_TYPE_EXTERNAL) || iconCls.equals(CommonResource.ICON_TYPE_ISO)) {
                    isfolder = true;
                }
                int isCached = entry.has("is_cached")?entry.getInt("is_cached"):0;
                if (isfolder) {
                    String path = entry.getString("id");
                    if (entry.has("realpath")) {
                        realPath = entry.getString("realpath");
                    }
                    // Child URLs prefer the Qsync sid and fall back to the primary sid when it is
                    // empty.
                    destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?" +
                            "func=get_tree&sid=" + (session.getQsyncSid().isEmpty()?session.getSid():session.getQsyncSid()) + "&is_iso=0&node=" + path;
                    // Only entries whose cls is "w", in any case, are kept. Non-writable folders
                    // are dropped.
                    if(retVal1.equalsIgnoreCase("w")) {
                        String folderLogo = "";
                        FileItem fileItem = new FileItem(text, folderLogo, folderLogo, destUrl, path, "", isfolder, "Folder", "", "", "", "");
                        if(CommonResource.ICON_TYPE_EXTERNAL.equals(iconCls)&&CommonResource.isExternalUSBDisk(externalDiskList,text)){
                            iconCls = CommonResource.ICON_TYPE_EXTERNAL_USB;
                        }
                        // Runs after the USB check, so a cached external share shows the cloud
                        // icon, not the USB one.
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
                // Stable partition: non-cache-mount folders first, then cache-mount folders, each
                // group keeping the server's order. Example: [A(cached), B, C(cached), D] becomes
                // [B, D, A, C].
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
            // With reTry, the session is acquired again and the call repeats once with reTry
            // false. If that acquisition gives null or an empty sid, null is returned and the
            // handler is not told. The handler hears only about the second failure.
            if (reTry) {
                // re try again
                if (session != null) {
                    session = QBW_SessionManager.getSingletonObject().acquireSession(session.getServer(), new QBW_CommandResultController());
                    if (session != null && !session.getSid().equals("")) {
                        return getWritableShareRootFolderList(session, context, handler, false);
                    }
                }
            } else {
                if (handler != null) {
                    // Only obj is set. It wraps the caught exception, and what stays 0.
                    Message message = Message.obtain();
                    message.obj = new Exception(e);
                    handler.sendMessage(message);
                }
            }
        }

        // null means failure. An empty list means the call worked but found no writable folders.
        return null;
    }

    /**
     * Returns an empty list for null or empty content. Only JSONException is caught, and then the
     * items built so far are returned.
     */
    public static ArrayList<FileItem> parseFileListFolder(QCL_Session session,String content, String folderPath, boolean isMultiSystemSearch, int sharelinkViewMode) {
        ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
        if(content==null||content.isEmpty()){
            return fileItemList;
        }
        try {
            JSONObject jsonContext = new JSONObject(content);
            if(jsonContext.has("total")) {
                CommonResource.setTempFileTotalSize(Integer.valueOf(jsonContext.getString("total")));
            }
            if(jsonContext.has("status")) {
                CommonResource.setTempFileListStatus(jsonContext.getInt("status"));
            }
            // A missing "datas" or "total" key throws JSONException, so the result is an empty
            // list.
            JSONArray jsonArrays = new JSONArray(jsonContext.getString("datas").toString());
            String rttSupport = "0";
            String qsyncShareId = "";
            String thumbFolder = "0";
            HashMap<String, String> encodedeMap = null;
            // Failures in these optional fields are caught here so the listing still proceeds. The
            // contains test checks the whole response text, not just top-level keys.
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

            // A total of 0 returns an empty list even if "datas" holds entries.
            if (Integer.valueOf(jsonContext.getString("total")).intValue() == 0) {
                return fileItemList;
            }

            // On firmware that fails this check, rttSupport stays "0" and encodedeMap stays null
            // for every item.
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
                // epochmt is in seconds and Date needs milliseconds: 1700000000 becomes
                // 1700000000000. It is formatted in the device's default time zone and replaces
                // the server's "mt" text.
                if(jsonObject.has("epochmt")) {
                    timestamp = jsonObject.getLong("epochmt");
                    Date date = new Date(timestamp * 1000L);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    modifiedTime = format.format(date).toString();
                }
                //for QSync
                if(jsonObject.has("qbox_share_id")){
                    // qsyncShareId persists across iterations, so once one entry carries
                    // qbox_share_id, later entries without it get the same id.
                    qsyncShareId = jsonObject.getString("qbox_share_id");
                }
                // thumbFolder persists the same way and starts at "0" only for entries before the
                // first "thumb_folder".
                if(jsonObject.has("thumb_folder")){
                    thumbFolder = jsonObject.getString("thumb_folder");
                }
                String fileSize = "";
                fileSize = jsonObject.getString("filesize");
                if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion())){
                    // A fresh map per entry. The key tests check the entry's serialized text.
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
                    if (jsonObject.getString("isfolder").equals("1")) {
                        FileItem folderItem = new FileItem(fileName, "", "", "", "", modifiedTime, true, "Folder", "", "", "", "", fileSize, encodedeMap);
                        if (isMultiSystemSearch) {
                            ((FileItem) folderItem).setSearchPath(folderPath);
                        }
                        folderItem.setQsyncShareId(qsyncShareId);
                        folderItem.setThumbFolder(thumbFolder);
                        fileItemList.add(folderItem);

                    } else {
                        // Extension is the text after the last dot. "movie.MP4" gives "MP4", and
                        // filterType receives "mp4". A name with no dot gives the whole name.
                        String fType = fileName.substring(fileName.lastIndexOf(".")+1);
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
                } else {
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
     * Delegates with null and false as the two trailing arguments.
     */
    public static ArrayList<FileItem> getFileListInFolder(QCL_Session session, String destUrl, Context context, int currentNFSMountNumber, int retry, Handler handler, boolean isSearchMode, int sortType, int sortMethod){
        return getFileListInFolder(session, destUrl, context, currentNFSMountNumber, retry, handler, isSearchMode, sortType, sortMethod, null, false);
    }

    /**
     * Same as above, but with true as the last argument.
     */
    public static ArrayList<FileItem> getFileListInAdancedSearchFolder(QCL_Session session, String destUrl, Context context, int currentNFSMountNumber, int retry, Handler handler, boolean isSearchMode, int sortType, int sortMethod){
        return getFileListInFolder(session, destUrl, context, currentNFSMountNumber, retry, handler, isSearchMode, sortType, sortMethod, null, true);
    }

    /**
     * retry becomes the page size and currentNFSMountNumber the offset. Example: retry 50 and
     * currentNFSMountNumber 100 give "&limit=50&start=100". host must already contain a query
     * string, since parameters are appended with '&'. A null or empty host returns empty data.
     */
    public static ShareLinkListFileData getShareLinkFileList(Context context, String host, String fid, String folderPath, int currentNFSMountNumber, int retry, Handler handler, int sortType,int sortMethod,OnFileListInFolderErrorListener errorListener){
        String response;
        ShareLinkListFileData fileListData = new ShareLinkListFileData();
        try {
            if(host!=null&&!host.isEmpty()){
                String shareLinkPath = CommonResource.getShareLinkCgiPath(folderPath);
                shareLinkPath = shareLinkPath!=null?shareLinkPath:"";
                // URLEncoder uses form encoding, so spaces become '+' before replaceBlank sees the
                // text.
                shareLinkPath = replaceBlank(URLEncoder.encode(shareLinkPath, "UTF-8"));
                String destUrl = host + "&func=get_list&limit=" + retry + "&start=" + currentNFSMountNumber;
                if (fid!=null&&!fid.isEmpty()) {
                    destUrl += "&fid=" + fid;
                }
                if (shareLinkPath!=null&&!shareLinkPath.isEmpty()) {
                    destUrl += "&path=" + shareLinkPath;
                }
                // 0 natural, 1 mt, 2 filesize, 3 filetype. Any other value sends no sort key but
                // still sends a direction.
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

                // Only 0 means ascending. Every other value sorts descending.
                if (sortMethod == 0) {
                    destUrl += "&dir=ASC";
                } else {
                    destUrl += "&dir=DESC";
                }

                DebugLog.log("destUrl: " + destUrl);
                response = getRequest(destUrl, 120);
                DebugLog.log("response: " + response);
                if (response==null||response.isEmpty()) {
                    // -999 marks an empty or missing response, kept apart from any status the
                    // server returns.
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
                JSONArray jsonArrays = new JSONArray(jsonContext.getString("datas").toString());
                ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
                fileListData.setFolderPath(folderPath);
                String fid1="",fid2="",ssid,qsyncShareId,thumbFolder;
                ssid = "";
                fid2 = "";
                String rttSupport = "0";
                qsyncShareId = "";
                thumbFolder = "0";
                // Returns with header fields set but no item list attached. A missing total throws
                // and ends the same way.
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
                    // ssid persists across entries in the same way as the other optional fields
                    // above.
                    if(jsonObject.has("ssid")){
                        ssid = jsonObject.getString("ssid");
                    }
                    if(jsonObject.has("fid")){
                        fid1 = jsonObject.getString("fid");
                    }
                    // fid1 also lives outside the loop, so an entry without "fid" reuses the last
                    // fid seen. The caller's fid is used only while no earlier entry has carried
                    // one.
                    fid2 = fid1;
                    if((fid2==null||fid2.isEmpty())&&(fid!=null&&!fid.isEmpty())){
                        fid2 = fid;
                    }

                    String fileSize = "";
                    fileSize = jsonObject.getString("filesize");
                    // Unlike parseFileListFolder, the map is built for every entry regardless of
                    // firmware.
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

                    if (jsonObject.getString("isfolder").equals("1")) {
                        // Each item carries host, folderPath and the resolved fid so later
                        // requests can be built from the item alone.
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
}
