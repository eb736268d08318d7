package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

// Folder file-list lookup and the DMC player helpers that build requests and parse replies.
public class ListController {

    public interface OnFileListInFolderErrorListener {
        void onFileListInFolderError(Exception e, String response);
    }

    /**
     * Lists one page of a folder, starting at iNumStart with at most iLimit entries. Error code 66
     * gives an empty list and sets the temp status to 99999. Any exception gives null. With
     * retryOnError the call runs at most twice, because the retry passes false.
     */
    public static ArrayList<FileItem> getFileListInFolder(QCL_Session mSession, String folderName, Context context, int iNumStart, int iLimit,
            Handler handler, boolean retryOnError, int sortType, int sortOrder, OnFileListInFolderErrorListener listener, boolean parseOption) {
        // Starts as folderName so the retry and the error path have a path even if the team-folder
        // mapping below throws.
        String teamfolderPath = folderName;
        String response = "";
        try {
            CommonResource.resetGetCgiInfo();
            int showHiddenFiles = 0;
            int hideRecycleBin = 0;
            if (context != null) {
                // A null context or a missing key leaves both flags at 0, which sends
                // hidden_file=0 and recycle=0.
                SharedPreferences preferences = context.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                if (preferences != null) {
                    showHiddenFiles = preferences.getInt("show_hidden_files", 0);
                    hideRecycleBin = preferences.getInt("hide_recycle_bin", 0);
                }
            }
            // From here on the mapped path is used, and the retry passes this mapped path rather
            // than the original folderName.
            teamfolderPath = CommonResource.getTeamFolderPath(folderName);
            DebugLog.log("folderName : " + teamfolderPath);
            // The same encoded path goes into the query and is the key for FileController.write
            // below.
            String mPath = replaceBlank(URLEncoder.encode(teamfolderPath, "UTF-8"));
            String mConnectID = CommonResource.getCgiConnectSid(mSession, teamfolderPath);
            String type = CommonResource.getCgiType(mSession.getServer(), teamfolderPath);
            String destUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/"+type+"func=get_list&sid="+mConnectID
                    +"&is_iso=0&list_mode=all&path="+mPath+"&limit="+iLimit+"&start="+iNumStart+"&recycle="+hideRecycleBin+"&check_thumb_folder=1";
            if (showHiddenFiles == 1) {
                destUrl += "&hidden_file=1";
            } else {
                destUrl += "&hidden_file=0";
            }
            // Only sortType 0 to 3 add a sort parameter, and any other value leaves the server's
            // default order.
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
            // Only 0 means ascending, and every other value sends DESC.
            if (sortOrder == 0) {
                destUrl += "&dir=ASC";
            } else {
                destUrl += "&dir=DESC";
            }
            DebugLog.log("destUrl: " + destUrl);
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            response = getRequest(destUrl, mSession, 120, commandResultController);
            DebugLog.log("response: " + response);
            // Error code 66 returns before caching and parsing. The caller can tell it apart from
            // a failure because it gets an empty list, not null.
            if (commandResultController.getErrorCode() == 66) {
                CommonResource.setTempFileListStatus(99999);
                return new ArrayList<FileItem>();
            }
            // The raw response is written before parsing, so a reply that later fails to parse is
            // still stored.
            FileController.write(mSession.getServer(), mPath, response, context);
            return parseFileListFolder(mSession, response, teamfolderPath, parseOption, showHiddenFiles);
        } catch (Exception e) {
            DebugLog.log(e);
            // On this first attempt the handler and listener are not told. If no new session with
            // a non-empty sid can be acquired, the method returns null without any notice.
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
                // Runs only when the retry flag is false, either because the caller passed false
                // or because the retry call failed. response is still "" if the request itself
                // threw.
                if (handler != null) {
                    Message msg = Message.obtain();
                    if (msg != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("response", response);
                        // The original exception is wrapped in a new Exception, and the raw reply
                        // travels separately under the "response" key.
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
     * Returns an empty list when status is not "0" or deviceCount is 0, and returns null on any
     * exception. An unparsable deviceCount counts as an exception. filterType must not be null: a
     * null throws inside the loop and the whole call returns null.
     */
    public static ArrayList<QCL_RenderDeviceInfo> getDmcRenderlist(QCL_Session mSession, String filterType) {
        ArrayList<QCL_RenderDeviceInfo> renderDevices = new ArrayList<QCL_RenderDeviceInfo>();
        try {
            String strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=qrpac&sid="+mSession.getSid()+"&op=1";
            String res = getRequest(strUrl, mSession, 240);
            JSONObject json = new JSONObject(res);
            String status = json.getString("status");
            if (status.equals("0")) {
                // "devices" is read as text and parsed again as an array.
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
                    // Each optional key is looked for by substring in the device's JSON text. Keys
                    // not found keep their "" default.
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

                    // An empty filter keeps every device. "image" and "photo" each match a type
                    // containing either word. Any other filter must appear as a substring of the
                    // type. Filtered-out devices are skipped before their remaining fields are
                    // read.
                    if (!filterType.isEmpty()) {     // keep only devices of the requested type
                        boolean isKeep = false;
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
                        // An empty playerStatus leaves every player field at "".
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
                    // Every kept device gets a player status object, even when all its fields are
                    // "".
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
     * The request sends iNumStart as p and iLimit as c. Returns an empty list when status is not
     * "0" or itemCount is "0", and returns null on any exception.
     */
    public static ArrayList<FileItem> getDmcPlayList(QCL_Session mSession, String line, int iNumStart, int iLimit) { // Get DMC playlist
        ArrayList<FileItem> arrayFileItem = new ArrayList<FileItem>();
        try {
            // line is appended to the query as given.
            String strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=qrpac&sid="+mSession.getSid()+"&op=3"+"&title="+line+"&p="+iNumStart+"&c="+iLimit;
            String res = getRequest(strUrl, mSession, 240);
            JSONObject json = new JSONObject(res);
            String status = json.getString("status");
            if (status.equals("0")) {
                String itemCount = json.getString("itemCount");
                // An empty itemCount does not end the call early, and the items array is still
                // parsed.
                if(!itemCount.isEmpty()){
                    if(Integer.valueOf(itemCount)==0){
                        return arrayFileItem;
                    }
                }
                JSONArray items = new JSONArray(json.getString("items").toString());
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject _item = item.getJSONObject("item");

                    // Every field read here is required. A single item missing any of them throws,
                    // and the whole list comes back null.
                    String playlistID = _item.getString("playlistID");
                    String uuid = _item.getString("uuid");
                    String mediaType = _item.getString("mediaType");
                    // The value is discarded, but a missing contentType still throws.
                    _item.getString("contentType");
                    String path = _item.getString("content");
                    String upnpID = _item.getString("upnpID");
                    String orderNum = _item.getString("orderNum");
                    // Takes the text after the last dot, for example "/Multimedia/a.b.mp3" gives
                    // "mp3". With no dot, lastIndexOf returns -1 and the whole path becomes the
                    // type, so "/music/track" gives "/music/track".
                    String type = path.substring(path.lastIndexOf(".") + 1);
                    String item_name=CommonResource.getFileName(path);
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
     * Returns 0 and hands a new status object to dmcplayerStatus only when the whole reply parses.
     * On any exception it returns -1 and dmcplayerStatus is not touched. Its timeout is 120, while
     * the other player calls use 240.
     */
    public static int getDmcPlaybackStatus(QCL_Session mSession,String line, QCL_DmcPlayerStatus dmcplayerStatus) {
        QCL_DmcPlayerStatus playerStatus = new QCL_DmcPlayerStatus();
        try {
            String strUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/filemanager/utilRequest.cgi?func=qrpac&sid="+mSession.getSid()+"&op=4"+"&deviceId="+line;
            String res = getRequest(strUrl, mSession, 120);
            JSONObject json = new JSONObject(res);
            // The outer status is never used, but it must exist or the call fails. The status that
            // is kept is the inner one read below.
            String status = json.getString("status");
            // get response
            String response = json.getString("response");
            // The "response" field holds JSON as text, so it is parsed a second time. Key presence
            // is tested on that text.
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
     * Returns 0 only when the reply status is "1", and -1 for a null session, any other status or
     * an exception. A null listFiles throws and gives -1.
     */
    public static int dmcPlay(QCL_Session mSession, String deviceId, String[] listFiles, String destPath,int idx_track, QCL_DmcPlayerStatus dmcplayerStatus){
        if(mSession == null)
            return -1;
        int result = -1;
        try{
            //path handling
            String strUrlParam;
            // Unlike the other player calls, this one maps destPath to the team folder and uses
            // the connect sid and CGI type chosen for that path.
            String teamfolderPath = CommonResource.getTeamFolderPath(destPath);
            String mConnectID = CommonResource.getCgiConnectSid(mSession, teamfolderPath);
            String type = CommonResource.getCgiType(mSession.getServer(), teamfolderPath);
            String path = URLEncoder.encode(teamfolderPath, "UTF-8");
            String mPath = replaceBlank(path);
            String mBaseUrl = mSession.getSSL()+mSession.getServerHost()+mSession.getPort()+"/cgi-bin/"+type;
            // A positive idx_track sends op 24 with the track number. Zero or a negative value
            // sends op 5 with no track.
            if(idx_track>0){
                strUrlParam = "func=qrpac&sid="+mConnectID+"&op=24&deviceId="+deviceId +"&filecount="+listFiles.length+"&path="+mPath +"&track="+idx_track;
            }else{
                strUrlParam = "func=qrpac&sid="+mConnectID+"&op=5&deviceId="+deviceId +"&filecount="+listFiles.length+"&path="+mPath;
            }
            // Each file becomes its own repeated filename parameter, and filecount equals
            // listFiles.length. The parameters go in the POST body.
            for(String file:listFiles){
                strUrlParam += "&filename="+replaceBlank(URLEncoder.encode(file, "UTF-8"));
            }
            String mStr = HttpRequestHelper.post(mBaseUrl, mSession, strUrlParam, 240);

            JSONObject json = new JSONObject(mStr);
            if(json.getString("status").equals("1")){
                result = 0;
            }
            // The title is read after the status is checked. A reply without "title" still returns
            // a result that may already be 0, and the playlist title is then left unset.
            String titleName = json.getString("title");
            dmcplayerStatus.setPlaylistTitle(titleName);
            return result;
        }catch (Exception e){
            DebugLog.log(e);
            return result;
        }
    }



    /**
     * Sends op 5 with only the device id and no file list. Returns 0 only when status is "1",
     * otherwise -1.
     */
    public static int dmcPausePlay(QCL_Session mSession, String deviceId){
        if(mSession == null)
            return -1;
        try{
            int result = -1;
            String strUrl;
            // Uses the session's own sid against the filemanager CGI, not a path-specific connect
            // sid.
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
     * Sends op 12. Returns 0 only when status is "1", otherwise -1.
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
     * position is in milliseconds and becomes HH:mm:ss in GMT, so the device's local time zone
     * adds no offset. For example 3725000 gives "01:02:05". The hour field wraps at 24, so
     * 90000000 (25 hours) gives "01:00:00".
     */
    public static int dmcSeek(QCL_Session mSession, String deviceId, int position ){
        if(mSession == null)
            return -1;
        // Formatting sits outside the try but cannot throw for any int.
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
     * listType 2 sends op 21, listType 3 sends op 23, and any other value sends op 22. Returns 0
     * only when status is "1", otherwise -1.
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
            // Here destPath is only URL-encoded. It is not mapped to a team-folder path, unlike in
            // dmcPlay.
            String mPath = replaceBlank(URLEncoder.encode(destPath, "UTF-8"));

            // title is appended as given, and each file becomes its own filename parameter in the
            // POST body.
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
     * Sends op 6. Returns true only when status is "1". A null session, any other status or an
     * exception all return false.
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
}
