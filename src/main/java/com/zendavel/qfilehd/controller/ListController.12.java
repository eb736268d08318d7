package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that build NAS CGI and HLS URLs and parse their JSON replies. No state is kept
 * between calls.
 */
public class ListController {

    public static String DownloadPath(String serverConnectURL, String fid, String shareLinkPath, String fileName) {
        String httpURL = "";
        try {
            String sharePath = "";
            sharePath = replaceBlank(URLEncoder.encode(CommonResource.getShareLinkDownloadCgiPath(shareLinkPath), "UTF-8"));
            String enFileName = replaceBlank(URLEncoder.encode(fileName, "UTF-8"));

            // serverConnectURL must already contain a query string, since every parameter is
            // appended with "&". If encoding throws before this line, "" is returned.
            httpURL = serverConnectURL + "&fid=" + fid + "&openfolder=forcedownload&filename=" + enFileName;
            // path is added only when the encoded share path is non-empty.
            if (sharePath != null && !sharePath.isEmpty()) {
                httpURL = httpURL + "&path=" + sharePath;
            }

            DebugLog.log("httpURL: " + httpURL);
        } catch (Exception err) {
            DebugLog.log(err);
        }
        return httpURL;
    }

    public static String DownloadPath(QCL_Session session, String currentFolder, String currentFileName) {
        String httpURL = "";
        try {
            String enCurrntFolder = replaceBlank(URLEncoder.encode(currentFolder, "UTF-8"));
            String enCurrentFile = replaceBlank(URLEncoder.encode(currentFileName, "UTF-8"));
            String connectSid = "";
            String cgiName = "";
            connectSid = CommonResource.getCgiConnectSid(session, currentFolder);
            cgiName = CommonResource.getCgiType(session.getServer(), currentFolder);

            // getPort is appended directly with no ":", unlike getWfmPort in generateAirplayPath.
            httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiName + "func=download&sid=" + connectSid + "&isfolder=0&source_path=" + enCurrntFolder + "&source_file=" + enCurrentFile + "&source_total=1";
            if (session != null && session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                // ES NAS models use the /download endpoint and append username. The Qsync sid is
                // used when it is non-empty, otherwise the session sid.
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
            // Always plain http on the WFM port with the session sid, whatever folder is passed.
            // The per-folder sid lookup used elsewhere does not apply here.
            httpURL = "http://" + session.getServerHost() + ":" + session.getWfmPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_viewer&sid=" + connectSid+ "&isfolder=0&source_path=" + enCurrntFolder + "&source_file=" + enCurrentFile + "&source_total=1";
        } catch (Exception err) {
            DebugLog.log(err);
        }

        return httpURL;
    }

    public static String replaceBlank(String originStr) {
        // URLEncoder turns a space into "+" and a literal "+" into %2B, so every "+" here came
        // from a space. For example, "my file.txt" becomes "my+file.txt" and then "my%20file.txt".
        if (originStr.contains("+")) {
            return originStr.replace("+", "%20");
        } else {
            return originStr;
        }
    }

    public static boolean getProjectionType(QCL_Session session, String subFolder, Context context, Handler hander, FileItem photItem) {
        String destUrl = "";
        String param = "";
        String response = "";
        // Returns false without any request unless the server reports isSupport(2L).
        if (session == null || !session.getServer().isSupport(2L)) {
            return false;
        }

        try {
            String teamFolderSubFolder = CommonResource.getTeamFolderPath(subFolder);
            String enSubFolder = replaceBlank(URLEncoder.encode(teamFolderSubFolder, "UTF-8"));
            String enPhotoItemName = replaceBlank(URLEncoder.encode(photItem.getName(), "UTF-8"));


            String connectSid = "";
            String cgiName = "";
            connectSid = CommonResource.getCgiConnectSid(session, teamFolderSubFolder);
            cgiName = CommonResource.getCgiType(session.getServer(), teamFolderSubFolder);

            // cgiName is joined straight onto "func=", so it must carry its own script name and
            // query separator.
            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiName + "func=stat&sid=" + connectSid;
            //media
            //mediaType 1:media info
            //          2:projection type
            param = "&file_total=1&path=" + enSubFolder + "&file_name=" + enPhotoItemName + "&detail=1&media=2";

            DebugLog.log("0626 destUrl: " + destUrl + param);
            response = HttpRequestHelper.post(destUrl, session, param);
            DebugLog.log("0626 response: " + response);

            JSONObject json_data = new JSONObject(response);
            JSONArray photoArray = new JSONArray(json_data.getString("datas").toString());

            int projectionType = 0;
            JSONObject aEntry;
            // When several entries carry projection_type the last one wins. With none, 0 is
            // stored.
            for (int i = 0; i < photoArray.length(); i++) {
                aEntry = photoArray.getJSONObject(i);
                if (aEntry.has("projection_type")) {
                    projectionType = aEntry.getInt("projection_type");
                }
            }
            photItem.setProjectionType(projectionType);

        } catch (Exception err) {
            // Any failure, including a bad or empty reply, is passed to the handler as a wrapped
            // Exception in msg.obj. The raw reply goes under "response", which is still "" if the
            // post itself failed.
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

            HashMap<String, String> resolutionMap = new HashMap<>();

            // rtt_support is read from the top-level object, not from the per-file entries, and
            // shares the map with the resolution keys.
            if (json_data.has("rtt_support")) {
                String rttInfo = json_data.getString("rtt_support");
                resolutionMap.put("rtt_support", rttInfo);
            }

            // The entries are applied in order, so a later entry overwrites fields set by an
            // earlier one.
            JSONArray photoArray = new JSONArray(json_data.getString("datas").toString());
            JSONObject aEntry;
            for (int i = 0; i < photoArray.length(); i++) {
                aEntry = photoArray.getJSONObject(i);

                // A non-numeric width or height throws. The remaining fields and
                // setVideoSupportInfo are then skipped, and false is returned.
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

    private static boolean validateFilename(String path, String filename) {
        return !path.startsWith("/home/.Qsync") || !filename.startsWith(".qsync");
    }

    public static ArrayList<FileItem> getMyFavoriteList(QCL_Session session, QCL_Server server, Context context) {
        ArrayList<FileItem> myFavoriteList = new ArrayList<FileItem>();
        long startTime = System.currentTimeMillis();
        String resultStatus = "Failure";
        String errorStatus = "Exception Error";
        try {
            String protocol = session.getSSL();
            String host = session.getServerHost();
            String port = session.getPort();
            String url = protocol + host + port + "/cgi-bin/userConfig.cgi?func=get_all&sid=" + session.getSid();

            DebugLog.log("getMyFavoriteList : " + url);
            String result = getRequest(url, session);
            DebugLog.log("getMyFavoriteList : " + result);
            if (result != null && !result.isEmpty() && result.contains("myFavorite")) {
                String favoriteString = result;
                // The search starts at 1, so -1 (not found past the first character) or 0 both
                // return the empty list without parsing.
                int index = result.indexOf("myFavorite", 1);
                if (index <= 0) {
                    return myFavoriteList;
                }
                // Rebuilds an object that starts at the "myFavorite" key: index - 1 is that key's
                // opening quote, so {"a":1,"myFavorite":[...]} becomes {"myFavorite":[...]}. Keys
                // before it are dropped, and everything after it must still close as valid JSON.
                favoriteString = "{" + result.substring(index - 1);
                JSONObject object = new JSONObject(favoriteString);
                if (object != null) {
                    JSONArray favoriteArray = new JSONArray(object.getString("myFavorite").toString());
                    for (int i = 0; i < favoriteArray.length(); i++) {
                        JSONObject aEntry = favoriteArray.getJSONObject(i);
                        String path = aEntry.getString("path");
                        String name = aEntry.getString("name");
                        String iconType = CommonResource.ICON_TYPE_MY_FAVORITE;
                        FileItem favoriteItem = new FileItem(name, "", "", "", "", "", true, CommonResource.MY_FAVORITE_FOLDER_TYPE, "", "", "", "");
                        favoriteItem.setMyFavoriteFullPath(path);
                        favoriteItem.setIconType(iconType);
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
                resultStatus = "Failure";
                errorStatus = "Unknown Error";
                QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get My Favorite List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), resultStatus, errorStatus, CommonResource.getServerUniqueID(session, server));
                return myFavoriteList;
            }
            // A non-empty reply without "myFavorite" is logged as Success with the server status
            // appended, as " : <status>", and the list stays empty.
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
            // Only this path returns null. Every other path returns a list, possibly empty, and
            // each path records exactly one analytics event.
            return null;
        }
    }

    public static int setMyFavoriteList(Context context, QCL_Session session, ArrayList<FileItem> myFavoriteList) {
        // Starts at 1 and drops to 0 only when the server answers success=false. A null session, a
        // null reply or any exception all return 1.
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
                    // The display tip drops the first character of the converted path. Remote
                    // paths below get the same trim.
                    showPath = CommonResource.transferRealtoDispalyPath(context, "/home/.Qsync/.qtf_TeamFolder" + File.separator + path);
                    showPath = showPath.substring(1);
                    DebugLog.log("05188 tipInfo :" + showPath);

                } else if (myFavoriteList.get(index).getOriginalPath().startsWith("/remote:")) {
                    showPath = path.substring(1);
                }

                // The JSON is built by hand. Path, name and tip are URL-encoded, so quotes and
                // commas inside names arrive as %22 and %2C and cannot break the structure. qtfId
                // goes in as returned.
                postParamStr = postParamStr + "{"
                        + "\"path\":\"" + replaceBlank(URLEncoder.encode(path, "UTF-8")) + "\","
                        + "\"name\":\"" + replaceBlank(URLEncoder.encode(myFavoriteList.get(index).getName(), "UTF-8")) + "\","
                        + "\"qtip\":\"" + (((showPath == null || showPath.isEmpty()) ? "" : replaceBlank(URLEncoder.encode(showPath, "UTF-8")))) + "\","
                        + "\"qtf_nas_id\":\"" + qtfId + "\""
                        + "}";

                // Puts a comma between items only, never after the last. A null or empty list
                // posts "[]".
                if (myFavoriteList.size() > 1 && index != (myFavoriteList.size() - 1)) {
                    postParamStr = postParamStr + ",";
                }
            }
            String sid = session.getSid();

            String protocal = session.getSSL();
            String host = session.getServerHost();
            String port = session.getPort();
            String url = protocal + host + port + "/cgi-bin/userConfig.cgi?func=set&sid=" + sid;
            String post = "&common_myFavorite=[" + postParamStr + "]";
            DebugLog.log(" postData :" + post);
            String result = HttpRequestHelper.post(url, session, post);
            if (result != null) {
                JSONObject json_data = new JSONObject(result);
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
            // With no "/cgi-bin" the index is -1, substring throws, and the catch below returns
            // wfmUrl unchanged.
            String cgiPath = wfmUrl.substring(idx);
            // The "&" is added before encoding, so it travels as %26 inside the url parameter. For
            // example, "/cgi-bin/x.cgi?a=b" becomes "%2Fcgi-bin%2Fx.cgi%3Fa%3Db%26".
            cgiPath = cgiPath + "&";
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
     * Builds the keep-alive URL from the part of wfmUrl before "/cgi-bin" and reuses its sid. All
     * errors are logged, never thrown.
     */
    public static void keepHlsAlive(QCL_Session session, String wfmUrl, long tid) {
        if (session == null || wfmUrl == null || wfmUrl.isEmpty()) {
            return;
        }

        // <host>/video/video.m3u8?a=keep_HLS_alive&tid=<tid>&sid=<sid>
        try {
            String sidParam = "";
            // Copies the sid parameter including its leading "&", up to the next "&" or the end.
            // For example, "...?f=x&sid=abc&t=1" gives "&sid=abc". With no sid, the keep-alive URL
            // carries none.
            int sidStartPos = wfmUrl.isEmpty() ? -1 : wfmUrl.indexOf("&sid=");
            if (sidStartPos >= 0) {
                int sidEndPos = wfmUrl.indexOf("&", sidStartPos + 1);//has more parameter
                if (sidEndPos > 0) {
                    sidParam = wfmUrl.substring(sidStartPos, sidEndPos);
                } else {
                    sidParam = wfmUrl.substring(sidStartPos);
                }
            }

            // As in getHlsPlayUrl, a URL without "/cgi-bin" throws here and no request is sent.
            int idx = wfmUrl.indexOf("/cgi-bin");
            String keepAliveUrl = wfmUrl.substring(0, idx);
            keepAliveUrl = keepAliveUrl + "/video/video.m3u8?a=keep_HLS_alive";
            keepAliveUrl = keepAliveUrl + "&tid=" + tid;
            keepAliveUrl = keepAliveUrl + sidParam;
            DebugLog.log("0630 keepHlsAlive:" + keepAliveUrl);

            String result = getRequest(keepAliveUrl, session);
            if (result != null) {
                JSONObject json_data = new JSONObject(result);
                String authPass = json_data.getString("status");
            }
        } catch (Exception err) {
            DebugLog.log(err);
        }
    }

    public static void stopHlsAlive(QCL_Session session, String wfmUrl, long tid) {
        if (session == null || wfmUrl == null || wfmUrl.isEmpty()) {
            return;
        }

        // <host>/video/video.m3u8?a=stop_HLS&tid=<tid>
        try {
            // Same base as the other HLS calls. The stop request carries only the tid, no sid.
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

    public interface OnFileListInFolderErrorListener {
        void onFileListInFolderError(Exception err, String response);
    }
}
