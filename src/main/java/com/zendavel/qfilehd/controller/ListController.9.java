package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.content.SharedPreferences;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Static helpers that build file-manager CGI URLs from a session, send them, and turn the JSON or
 * XML replies into app values.
 */
public class ListController 
{
	//advanced search
    public static ArrayList<FileItem> advancedSearch(QCL_Session session, Context context, boolean qsearch, String keyword
			, String searchPath, String searchType, String extensionName, String fileSizeType, String fileSize, String dateType
			, String date, String date2, String ownerType, String owner, int sort, int order)
    {
		// Runs a filtered search on the server and maps each hit to a FileItem whose path is in
		// team folder form. Returns null on an empty reply or on any exception.
		ArrayList<FileItem> resultList = new ArrayList<FileItem>();
        try {
			String encodedkeyword = URLEncoder.encode(keyword, "UTF-8");
			encodedkeyword = replaceBlank(encodedkeyword);
			String destUrl = "";
			String firmwareVersion = session.getFirmwareVersion();
			// Firmware older than 4.0.0, and ToGo boxes, use the utilRequest search on the raw
			// search path with the session sid. Newer firmware first maps the path to its team
			// folder path and then picks the sid and CGI type that fit that path.
			if(!QCL_FirmwareParserUtil.validNASFWversion("4.0.0",firmwareVersion) || session.isToGoBox()){
                String encodedPath = URLEncoder.encode(searchPath, "UTF-8");
                encodedPath = replaceBlank(encodedPath);
                destUrl = session.getSSL() + session.getServerHost() + session.getPort()
                        + "/cgi-bin/filemanager/utilRequest.cgi?func=search&sid=" + session
                        .getSid() + "&source_path=" + encodedPath
                        + "&limit=65536&start=0";
            } else {
                destUrl = CommonResource.getTeamFolderPath(searchPath);
                String encodedPath = URLEncoder.encode(destUrl, "UTF-8");
                encodedPath = replaceBlank(encodedPath);
                String encodeExtensionName = URLEncoder.encode(extensionName, "UTF-8");
                encodeExtensionName = replaceBlank(encodeExtensionName);
                String sid = CommonResource.getCgiConnectSid(session, searchPath);
                String cgiFolderView = CommonResource.getCgiType(session.getServer(), destUrl);

                // The same encoded team folder path is sent both as path and as the single entry
                // of folders, matching folderCount=1.
                destUrl = session.getSSL() + session.getServerHost() + session.getPort()
						+ "/cgi-bin/"+cgiFolderView+"func=search_ext&sid=" + sid
						+ "&searchType=" + searchType
						+ "&fileSizeType=" + fileSizeType
						+ "&ownerType=" + ownerType
						+ "&dateType=" + dateType
						+ "&path=" + encodedPath
						+ "&folderCount=1&folders=" + encodedPath
						+ "&limit=65536&start=0&dateField=0&v=1";
				// Each optional filter is appended only for the type codes that use it. Any other
				// code sends no extra parameter.
				if(searchType.equals("1")){
					destUrl +="&extensionName=" + encodeExtensionName;
				}
				if(fileSizeType.equals("2") || fileSizeType.equals("3")){
					destUrl +="&fileSize=" + fileSize;
				}
				if(ownerType.equals("2")|| ownerType.equals("1")){
					destUrl +="&owner=" + owner;
				}
				// dateType "4" sends two dates. Types "1" to "3" send only the first date.
				if(dateType.equals("4")){
					destUrl +="&date=" + date
							+ "&date2=" + date2;
				}else if(dateType.equals("1") || dateType.equals("2") || dateType.equals("3")){
					destUrl +="&date=" + date;
				}
				if(qsearch)
					destUrl +="&qsirch=1";
			}

			// Natural sort needs firmware 4.1.0 or later; older firmware falls back to filename.
			// An unknown sort value adds no sort parameter.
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
			
			// Any order other than 0 sorts descending.
			if(order == 0)
				destUrl += "&dir=ASC";
			else
				destUrl += "&dir=DESC";
			
			int showHiddenFiles = 0;
			int hideRecycleBinFiles = 0;
			
			// With no context or no preferences both flags stay 0, so hidden files are left out
			// and recycle=0 is sent. Only the exact value 1 turns hidden files on. The recycle-bin
			// value is sent exactly as stored.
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
			
			String xmlString = getRequest(destUrl, session, 240000, 240000);
			DebugLog.log("xmlString : " + xmlString);
			// An empty reply returns null, while a reply with no hits returns an empty list, so
			// callers can tell failure from zero matches. A reply without "datas" throws and also
			// yields null.
			if(!xmlString.equals("")){
                JSONObject jsonPathContent = new JSONObject(xmlString);
                JSONArray dataJsonArray = new JSONArray(jsonPathContent
                        .getString("datas").toString());

                String realTeamFolderPath = CommonResource
                        .getTeamFolderPath(searchPath);
                boolean isQsyncSearch = false;
                // Qsync semantics for team folder
                if (realTeamFolderPath.contains("/home/.Qsync")) {
                    // The contains test guarantees the 12 characters of "/home/.Qsync", so both
                    // substrings stay in range. For "/home/.Qsync/a" they give "home" and "Qsync".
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
                    String itemNameWithPath = subJsonObject.getString("filename");
                    int isFolder = subJsonObject.getInt("isfolder");// is_folder
                    // A filename with no "/" makes the path substring below throw. The outer catch
                    // then turns the whole result into null.
                    String fileName = itemNameWithPath.substring(itemNameWithPath
                            .lastIndexOf("/") + 1);
                    String path = itemNameWithPath.substring(0,
                            itemNameWithPath.lastIndexOf("/"));

                    String newPath = "";
                    if (isQsyncSearch) {
                        if (path.contains("/homes")) {
                            // The cut falls just after the first occurrence of the user name plus
                            // one character. For "/homes/u/.Qsync/d" with user "u", this gives
                            // ".Qsync/d", and the lines below rebuild it as "/home/.Qsync/d".
                            String tmpPath = path.substring(path.indexOf(session.getUsername())
                                    + session.getUsername().length() + 1);
                            tmpPath = "/home/" + tmpPath;
                            newPath = "/home/" + tmpPath.substring(tmpPath
                                    .indexOf(".Qsync"));
                        } else {
                            // If the team folder path is missing from the path, or sits at index
                            // 0, the whole path is kept. It is then cut at ".Qsync" and prefixed
                            // with "/home/".
                            String tmpPath = path.substring(path
                                    .indexOf(realTeamFolderPath) > 0 ? path.indexOf(realTeamFolderPath) : 0);
                            newPath = "/home/"
                                    + tmpPath.substring(tmpPath
                                    .indexOf(".Qsync"));
                        }
                    } else {
                        // Strips any prefix in front of the team folder path. "/share/Public/a"
                        // with team path "/Public" becomes "/Public/a". A miss (-1) or a match at
                        // 0 keeps the whole path.
                        newPath = path
                                .substring(path.indexOf(realTeamFolderPath)
                                        > 0 ? path.indexOf(realTeamFolderPath) : 0);
                    }
                    // Only hits whose mapped path lies under the team folder path are returned.
                    // Other entries in the reply are dropped.
                    if (newPath.startsWith(realTeamFolderPath)) {
                        DebugLog.log("ServerRuntimeDataManager.getCurrentFolderPath(): "
                                + CommonResource.getCurrentFolderPath());
                        DebugLog.log("fileName: " + itemNameWithPath);
                        DebugLog.log("name: " + fileName);
                        DebugLog.log("searchPath: " + newPath);

                        // search modified time
                        String mtString = subJsonObject.getString("mt");
                        // epochmt is in seconds; multiplying by 1000 gives the milliseconds Date
                        // expects, so 1 becomes 1000. When it is present it replaces the server's
                        // mt text, formatted in the device's default time zone.
                        if (subJsonObject.has("epochmt")) {
                            long epochmt = subJsonObject.getLong("epochmt");
                            Date date3 = new Date(epochmt * 1000);
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
                            mtString = sdf.format(date3).toString();
                        }

                        if (isFolder == 1) {
                            resultList
                                    .add(new FileItem(newPath, fileName, "", "", "",
                                            newPath, mtString, true,
                                            "Folder",
                                            "", "", "", ""));
                        } else {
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
        // Plain keyword search on the server. It builds the same URLs as advancedSearch but
        // without filters, and on newer firmware it also asks for list_mode=all. Returns null on
        // an empty reply or on any exception.
        ArrayList<FileItem> resultList = new ArrayList<FileItem>();
        try {
            String encodedkeyword = URLEncoder.encode(keyword, "UTF-8");
            encodedkeyword = replaceBlank(encodedkeyword);
            String destUrl = "";
            String firmwareVersion = session.getFirmwareVersion();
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

            // Same preference handling as in advancedSearch: a null context leaves both flags at
            // 0.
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
            String xmlString = getRequest(destUrl, session, 240000, 240000);
            if (!xmlString.equals("")) {

                JSONObject jsonPathContent = new JSONObject(xmlString);
                JSONArray dataJsonArray = new JSONArray(jsonPathContent
                        .getString("datas").toString());

                String realTeamFolderPath = CommonResource
                        .getTeamFolderPath(searchPath);
                boolean isQsyncSearch = false;
                // Qsync semantics for team folder
                if (realTeamFolderPath.contains("/home/.Qsync")) {
                    // Same check as in advancedSearch. The path is at least 12 characters long
                    // here, so substring(7, 12) cannot go out of range.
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
                            // Maps a "/homes/<user>/.Qsync/..." hit to the "/home/.Qsync/..."
                            // form, as in advancedSearch.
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
                        // Same prefix stripping as in advancedSearch.
                        newPath = path
                                .substring(path.indexOf(realTeamFolderPath) > 0 ? path
                                        .indexOf(realTeamFolderPath) : 0);
                    }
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
            // The total is recorded only on success. A null return leaves the previous total in
            // place.
            CommonResource.setTempFileTotalSize(resultList.size());
        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        return resultList;
    }

    /**
     * Asks the NAS for a stat of the local file's name, using only the last path element, inside
     * the target folder. Returns true only when some returned entry has an epochmt other than ""
     * or "0". Any failure counts as "not present".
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
            String sid = CommonResource.getCgiConnectSid(session, realTeamFolderPath);
            String cgiFolderView = CommonResource.getCgiType(session.getServer(), realTeamFolderPath);
            destUrl = session.getSSL() + session.getServerHost() + session.getPort()
                    + "/cgi-bin/"+cgiFolderView+"func=stat&sid=" + sid
            		+ "&file_total=1&path="+encodedPath + "&file_name=" + encodedFileNeedleName;
			DebugLog.log("destUrl: "+ destUrl);

			String xmlString = HttpRequestHelper.get(destUrl, session);
            DebugLog.log("response: " + xmlString);
			// A reply that does not mention epochmt anywhere is treated as "not found" without
			// being parsed.
			if(xmlString.contains("epochmt")){
                JSONObject jsonPathContent = new JSONObject(xmlString);
                JSONArray dataJsonArray = new JSONArray(jsonPathContent.getString("datas"));
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject subJsonObject = dataJsonArray.getJSONObject(i);
                    String epochmt = subJsonObject.getString("epochmt");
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
	 * Always returns eight slots, in this order: local_ip(_list), mycloudnas_hn, ddns_hn(_list),
	 * external_ip, port, sslPort, extPort, extSslPort.
	 */
	public static String[] getDomainList(QCL_Session session){
		String[] domainList = new String[8];
		try{
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + session.getSid();
			// The slots default to "" only once this point is reached. An exception while building
			// the URL leaves them null.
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
		        // These contains tests scan the whole raw reply, not only its key names. The
		        // org.json getString call throws on a missing key, which ends parsing and leaves
		        // the remaining slots as "".
		        if(xmlString.contains("local_ip_list"))
                    localIpList = jsonObject.getString("local_ip_list");
		        if(localIpList == null || localIpList.equals("")){
					String localIp = jsonObject.getString("local_ip");
					if(localIp != null && !localIp.isEmpty())
						domainList[0] = localIp.trim();
				}else{
					// A list keeps its commas and loses its spaces, so "a, b" becomes "a,b".
					domainList[0] = localIpList.replace(" ", "");
				}
		        String mycloudnasHn = jsonObject.getString("mycloudnas_hn");
			    if (mycloudnasHn != null && !mycloudnasHn.isEmpty())
			    	domainList[1] = mycloudnasHn;
			    String ddnsHnList = null;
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

    /**
     * Returns the comma-separated local_ip_list as trimmed entries and skips empty ones. A missing
     * key or a failed request gives an empty list.
     */
    public static ArrayList<String> getLocalIpList(QCL_Session session){
        ArrayList<String> list = new ArrayList<String>();
        try{
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + session.getSid();
            DebugLog.log("destUrl: " + destUrl);
            String xmlString = getRequest(destUrl, session);
            DebugLog.log("xmlString: " + xmlString);
            if(!xmlString.equals("")){
                JSONObject jsonObject = new JSONObject(xmlString);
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
     * Result codes: 0 when storage_v2 is "1", 1 when authPassed is "1", and -1 otherwise. The -1
     * case covers a null session, an empty reply and parse errors.
     */
    public static int removeExternalStorageDevice(QCL_Session session, int diskID){
        String response;
        int removeResult = -1;
        if (session == null) {
            return removeResult;
        }
        try {
            String getStringUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/devices/devRequest.cgi?todo=eject_all&subfunc=usb_disk&disk_page=USB&sid=" + session.getSid() + "&disk_no=" + diskID;
            response = getRequest(getStringUrl, session, 240);
            if (response != null && !response.isEmpty()) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entity expansion and external entities are switched off before the reply is
                // parsed. If the parser rejects these features, parsing goes on with its defaults.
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
                    // storage_v2 is checked first, so a "1" there returns 0 whatever authPassed
                    // says.
                    response = xmlParser(remove, "storage_v2");
                    if (response.equals("1")) {
                        removeResult = 0;
                        return removeResult;
                    }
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
     * Returns false only for a null session or an exception. Any request that completes returns
     * true, whatever the reply or its authPassed value.
     */
    public static boolean removeExternalStorageSMBDevice(QCL_Session session, int volumeID){
        String response;
        if (session == null) {
            return false;
        }
        try {
            String getStringUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/disk/disk_manage.cgi?func=external_disk_remove&sid=" + session.getSid() + "&volumeID=" + volumeID;
            response = getRequest(getStringUrl, session);
            if (response != null && !response.isEmpty()) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Same parser settings as for the USB eject reply.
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
}
