/*
 * Lists, creates and deletes download share links on a NAS through its file manager CGI, turning
 * the JSON replies into maps or link objects. The listing methods send a GET with sort and
 * direction parameters, read the "datas" array, and turn each element into a map (getLinkList) or
 * into a ShareLinkListData through parseShareLinkData. The three create methods POST the selected
 * file names to get_share_link and wrap each returned link_url in a ShareLinkItem. They then build
 * a follow-up update_share_link or share_file request, which is sent only when the 4.2.0 firmware
 * check fails. Every URL starts from the session's SSL, host and port values joined directly, and
 * query values pass through URLEncoder and then replaceBlank. The listing and create methods log
 * failures and return empty or partial results, while the confirm and delete calls have no error
 * handling of their own.
 */
package com.zendavel.qfilehd.controller;

import android.content.Context;

import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListAllData;
import com.zendavel.qfilehd.activity.sharelinklist.newsharelink.data.ShareLinkListData;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.ShareLinkItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and constants, and keeps no state between calls, so each method builds
 * its own request from the QCL_Session it is given.
 */
public class LinkController {
	/**
	 * A String.format template whose placeholders, in order, are scheme, host, port as an integer,
	 * and the link's ssid.
	 */
	public final static String SHARELINKURL = "%s://%s:%d/share.cgi?ssid=%s";
	/**
	 * Compared against the ipGroup argument of the create methods. On the 4.2.0 path, a match
	 * sends "&ht=11" instead of a hostname.
	 */
	public final static String SMARTSHARE = "SmartShare";
	public final static String CLOUDLINK = "CloudLink";
	/**
	 * Fetches every share link with a single request (limit=65535, start=0, sorted by filename
	 * ascending) and returns one map per link. The keys are filename, filesize, link, endTime,
	 * access_code, creator, isfolder, ht, ssid, smart_link and all_available. Returns null if
	 * building the URL or the GET throws before the list is created. If JSON parsing fails
	 * partway, it returns the maps built so far.
	 */
	public static ArrayList<HashMap<String, Object>> getLinkList(Context context, QCL_Session session) {
		ArrayList<HashMap<String, Object>> listitem = null;
		String xmlString = null;
		try {
			// The sid comes straight from the session. The create methods use a folder-specific
			// sid from CommonResource instead.
			String httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_list&sid=" + session.getSid() + "&dir=ASC" + "&limit=65535&sort=filename&start=0";
			xmlString = HttpRequestHelper.get(httpURL, session, 120);

			DebugLog.log("xmlString: " + xmlString);
			listitem = new ArrayList<HashMap<String, Object>>();
			
			try {
				JSONObject objects = new JSONObject(xmlString);
				// Reads "datas" as text and re-parses it as an array. A missing "datas", or one
				// that is not an array, raises JSONException, which leaves the returned list
				// empty.
				JSONArray arrayList = new JSONArray(objects.getString("datas").toString());
				// Optional fields keep the value of the previous entry when missing
				String creator = "";
				int isfolder = 0;
				// These declarations sit outside the loop so that a field absent from one entry
				// keeps the previous entry's value. ht starts at 6, and the others start at empty
				// or 0, until some entry supplies them.
				int ht = 6;
				String ssid = "";
				String smart_link = "";
				int all_available = 0;
				for(int i=0;i<arrayList.length();i++){
					JSONObject jsonData = arrayList.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// filename, filesize, download_link, expire_time and access_code are required.
					// A missing one throws JSONException and stops the loop, so later entries are
					// dropped while earlier ones stay in the list.
					String filename = jsonData.getString("filename");
					// The raw byte count becomes a display string through the shared size
					// converter, so the map never holds the numeric size.
					String filesize =  QCL_FileSizeConvert.convertToStringRepresentation(context,jsonData.getLong("filesize"));
					String link = jsonData.getString("download_link");
					String endTime;
					// The server's 0 for expire_time is kept as the literal "0" instead of being
					// formatted as the epoch. Any caller showing endTime must treat "0" as a
					// special value.
					if(jsonData.getLong("expire_time") == 0){
						endTime = "0";
					}else{
					     // expire_time is in seconds and SimpleDateFormat expects milliseconds,
					     // hence the factor of 1000. The pattern is rendered in the device's
					     // default time zone.
					     endTime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(jsonData.getLong("expire_time")*1000).toString();
					}
					String access_code = jsonData.getString("access_code");
					if(jsonData.has("creator"))
						creator = jsonData.getString("creator");
					if(jsonData.has("isfolder"))
						isfolder = jsonData.getInt("isfolder");
					if(jsonData.has("ht"))
						ht = jsonData.getInt("ht");
					if(jsonData.has("ssid"))
						ssid = jsonData.getString("ssid");
					if(jsonData.has("smart_link"))
						smart_link = jsonData.getString("smart_link");
					if(jsonData.has("all_available"))
						all_available = jsonData.getInt("all_available");
					
					map.put("filename", filename);
					map.put("filesize", filesize);
					map.put("link", link);
					map.put("endTime", endTime);
					map.put("access_code", access_code);
					map.put("creator", creator);
					// Numeric fields are stored boxed as Integer, so readers of the map must cast
					// the Object values back.
					map.put("isfolder", new Integer(isfolder));
					map.put("ht", new Integer(ht));
					map.put("ssid", ssid);
					map.put("smart_link", smart_link);
					map.put("all_available",new Integer(all_available));
					listitem.add(map);
				}
				
			} catch (JSONException e) {
				// Only JSON errors are caught here. Network or other runtime failures fall to the
				// outer catch, where listitem may still be null.
				DebugLog.log(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listitem;
	}

	/**
	 * Builds one typed entry from a share-list element. Every field is optional and only the keys
	 * present are set, so absent fields keep ShareLinkListData's defaults. linkType is stored as
	 * given, and the callers pass 0 for links shared by me and 1 for links shared with me.
	 */
	private static ShareLinkListData parseShareLinkData(Context context, int linkType, JSONObject jsonData) {
		ShareLinkListData entry = new ShareLinkListData();
		
		try {
			entry.setLinkType(linkType);
			if (jsonData.has("ssid")) entry.setSsid(jsonData.getString("ssid"));
			if (jsonData.has("isfolder")) entry.setIsfolder(jsonData.getInt("isfolder"));
			if (jsonData.has("filesize")) entry.setFilesize(QCL_FileSizeConvert.convertToStringRepresentation(context, jsonData.getLong("filesize")));
			if (jsonData.has("filetype")) entry.setFiletype(jsonData.getInt("filetype"));
			if (jsonData.has("multiple")) entry.setMultiple(jsonData.getInt("multiple"));
			if (jsonData.has("download_link")) entry.setDownload_link(jsonData.getString("download_link"));
			// The raw seconds value is stored as well as a formatted copy, so sorting or comparing
			// can use the number while the display uses the string. A value of 0 becomes "0", as
			// in getLinkList.
			if (jsonData.has("start_time")) {
				long start_time = jsonData.getLong("start_time");
				String startTimeStr;
				entry.setStart_time(start_time);
				if(start_time == 0){
					startTimeStr = "0";
				}else{
					startTimeStr = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(start_time*1000).toString();
				}
				entry.setStartTime(startTimeStr);
			}
			// Handled the same way as start_time: the raw seconds are stored, and the text form is
			// "0" for 0 or yyyy/MM/dd HH:mm in the local zone.
			if (jsonData.has("expire_time")) {
				long expire_time = jsonData.getLong("expire_time");
				String expireTimeStr;
				entry.setExpire_time(expire_time);
				if(expire_time == 0){
					expireTimeStr = "0";
				}else{
					expireTimeStr = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(expire_time*1000).toString();
				}
				entry.setExpireTime(expireTimeStr);
			}
			if (jsonData.has("addressee")) entry.setAddressee(jsonData.getString("addressee"));
			if (jsonData.has("creator")) entry.setCreator(jsonData.getString("creator"));
			if (jsonData.has("qsync")) entry.setQsync(jsonData.getInt("qsync"));
			if (jsonData.has("access_code")) entry.setAccess_code(jsonData.getString("access_code"));
			if (jsonData.has("download_count")) entry.setDownload_count(jsonData.getInt("download_count"));
			if (jsonData.has("download_limit")) entry.setDownload_limit(jsonData.getInt("download_limit"));
			if (jsonData.has("option")) entry.setOption(jsonData.getInt("option"));
			if (jsonData.has("misc")) entry.setMisc(jsonData.getString("misc"));
			if (jsonData.has("title")) entry.setTitle(jsonData.getString("title"));
			if (jsonData.has("link_name")) entry.setLink_name(jsonData.getString("link_name"));
			if (jsonData.has("ht")) entry.setHt(jsonData.getInt("ht"));
			if (jsonData.has("smart_link")) entry.setSmart_link(jsonData.getString("smart_link"));
			if (jsonData.has("filename")) entry.setFilename(jsonData.getString("filename"));
			if (jsonData.has("all_available")) entry.setAll_available(jsonData.getInt("all_available"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return entry;
	}

	/**
	 * linkTypeMode selects between the two list requests, and sortedType and sortedMode are passed
	 * through unchanged.
	 */
	public static ShareLinkListAllData getShareLinkList(Context context, QCL_Session session, int linkTypeMode, int sortedType, int sortedMode) {
		ShareLinkListAllData data;
		
		// 0: links shared by me, otherwise links shared with me
		if (linkTypeMode == 0) 
			data = getShareLinkByMeList(context, session, sortedType, sortedMode);
			else 
				data = getLinkWithMeList(context, session, sortedType, sortedMode);
		
		return data;
	}
	
	/**
	 * Lists the session user's own share links in one request (limit 65535). A null session
	 * returns a fresh ShareLinkListAllData without any network call.
	 */
	public static ShareLinkListAllData getShareLinkByMeList(Context context, QCL_Session session, int sortedType, int sortedMode) {
		ShareLinkListAllData shareLinkListAllData = new ShareLinkListAllData();
		
		String xmlString = null;
		
		if (session == null)
		{
			return shareLinkListAllData;
		}
	
		try {
			String httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_list&sid=" + session.getSid()
					+ "&limit=65535&start=0";
			
			// Only 0, 1 and 2 add a sort key (link name, size, expiry). Any other value sends no
			// sort parameter and leaves the order to the server.
			switch (sortedType) {
				case 0: 	httpURL += "&sort=link_name"; break;
				case 1: 	httpURL += "&sort=filesize"; break;
				case 2: 	httpURL += "&sort=expire_time"; break;
			}
			
			// 0: ascending, otherwise descending
			if (sortedMode == 0) 	httpURL += "&dir=ASC";
			else httpURL += "&dir=DESC";

			xmlString = HttpRequestHelper.get(httpURL, session, 120);

			DebugLog.log("xmlString: " + xmlString);
			
			try {
				JSONObject jsonObject = new JSONObject(xmlString);
								
				// total is optional in the reply. When it is absent, the object keeps whatever
				// total it was created with.
				if (jsonObject.has("total")) {
					int total = jsonObject.getInt("total");
					shareLinkListAllData.setTotal(total);
				}
				
				// The list is attached only after every element parses. A JSONException at any
				// point skips setLinkList entirely, so the caller gets no partial list, unlike
				// getLinkList.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("datas").toString());
				ArrayList<ShareLinkListData> arrayList = new ArrayList<ShareLinkListData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = jsonArray.getJSONObject(i);
					
					// The 0 passed as linkType marks these entries as links shared by me.
					ShareLinkListData entry = parseShareLinkData(context, 0, jsonData);
					arrayList.add(entry);
				}
				
				shareLinkListAllData.setLinkList(arrayList);
			}
			catch (JSONException e) {
				DebugLog.log(e);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return shareLinkListAllData;
	}

	/**
	 * Lists links that other users shared with this user. The request is only made when the
	 * firmware check against 4.2.0 passes; otherwise, as with a null session, an empty
	 * ShareLinkListAllData is returned. It uses the same sort, direction and parsing rules as
	 * getShareLinkByMeList.
	 */
	public static ShareLinkListAllData getLinkWithMeList(Context context, QCL_Session session, int sortedType, int sortedMode) {
		ShareLinkListAllData shareLinkListAllData = new ShareLinkListAllData();
		
		String xmlString = null;
		
		if (session == null)
		{
			return shareLinkListAllData;
		}
		
		if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())) {
			String httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_shared_with_me&sid=" + session.getSid()
						+ "&limit=65535&start=0";
	
			switch (sortedType) {
				case 0: 	httpURL += "&sort=link_name"; break;
				case 1: 	httpURL += "&sort=filesize"; break;
				case 2: 	httpURL += "&sort=expire_time"; break;
			}
			
			if (sortedMode == 0) 	httpURL += "&dir=ASC";
			else httpURL += "&dir=DESC";
	
			// This GET has no surrounding catch for general exceptions, so any runtime exception
			// from the helper reaches the caller instead of being logged here.
			xmlString = HttpRequestHelper.get(httpURL, session, 120);
	
			DebugLog.log("xmlString: " + xmlString);
			
			try {
				JSONObject jsonObject = new JSONObject(xmlString);
								
				if (jsonObject.has("total")) {
					int total = jsonObject.getInt("total");
					shareLinkListAllData.setTotal(total);
				}
				
				JSONArray jsonArray = new JSONArray(jsonObject.getString("datas").toString());
				ArrayList<ShareLinkListData> arrayList = new ArrayList<ShareLinkListData>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = jsonArray.getJSONObject(i);
					
					// The 1 passed as linkType marks these entries as links shared with me.
					ShareLinkListData entry = parseShareLinkData(context, 1, jsonData);
					arrayList.add(entry);
				}
				
				shareLinkListAllData.setLinkList(arrayList);
			}
			catch (JSONException e) {
				DebugLog.log(e);
			}
		}
		
		return shareLinkListAllData;
	}
	
	/**
	 * Creates links that expire after a relative period. The hour argument is sent as the "day"
	 * parameter and minute as the "hour" parameter. Any exception is logged, and the links
	 * collected before it are returned, which may be none. The follow-up request is sent only when
	 * the firmware check against 4.2.0 fails.
	 */
	public static ArrayList<ShareLinkItem> createLinkByExpireInTime(QCL_Session session, ArrayList<FileItem> shareFiles, String fileFolder, Object hour, Object minute,
			Object ipGroup, boolean isEncoded, String accessCode, boolean isOmitFile, String linkName) {
		ArrayList<ShareLinkItem> listitem = new ArrayList<ShareLinkItem>();
		ArrayList<String> urlArray = new ArrayList<String>();
		try {
			// The folder is mapped through getTeamFolderPath and URL-encoded before the sid
			// lookup. The sid is therefore derived from the encoded path here, while the other two
			// create methods look it up from the raw folder.
			fileFolder = CommonResource.getTeamFolderPath(fileFolder);
			fileFolder = replaceBlank(URLEncoder.encode(fileFolder, "UTF-8"));
			
			String sid = CommonResource.getCgiConnectSid(session, fileFolder);
			
			// A null linkName makes URLEncoder.encode throw. The outer catch then returns an empty
			// list before any request is sent.
			linkName = replaceBlank(URLEncoder.encode(linkName, "UTF-8"));
			Random random = new Random();
			random.nextInt(10000000);
			
			String httpURL = "";
			String postStr = "";
			
			// When the check passes, link_name is sent and ipGroup can select the SmartShare flag.
			// The other branch sends neither and always uses ipGroup as a hostname, even when it
			// equals SMARTSHARE.
			if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())) {
				httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=" + sid + "&network_type=internet&download_type=create_download_link";
				httpURL += "&day=" + hour + "&hour=" + minute;
				httpURL += "&valid_duration=period_of_time";
				httpURL += "&path=" + fileFolder;
				httpURL += "&link_name=" + linkName;
				httpURL += "&c=1";
				if (ipGroup != null) {
					if (ipGroup.equals(SMARTSHARE)) {
						httpURL += "&ht=11";
					} else {
						httpURL += "&hostname=" + ipGroup.toString();
					}
				}
			}
			else {
				httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=" + sid + "&network_type=internet&download_type=create_download_link";
				httpURL += "&day=" + hour;
				if (ipGroup != null) {
					httpURL += "&hostname=" + ipGroup.toString();
				}
				httpURL += "&hour=" + minute;
				httpURL += "&valid_duration=period_of_time";
				httpURL += "&path=" + fileFolder;
				httpURL += "&c=1" ;
			}
			
			// The file names go in the POST body, not the URL. Each one is encoded separately and
			// repeated as file_name, followed by file_total, which is the count of shareFiles.
			for (FileItem item : shareFiles) {
				String shareItemPath = replaceBlank(URLEncoder.encode(item.getName(), "UTF-8"));
				postStr = postStr + "&file_name=" + shareItemPath;
			}
			postStr += "&file_total=" + shareFiles.size();
			String sslStr;
			if (isEncoded) {
				sslStr = "&ssl=true";
			} else {
				sslStr = "&ssl=false";
			}
			
			String accessCodeStr;
			// The access code is appended as given, without URL encoding. A null or empty code
			// turns access control off rather than sending an empty code.
			if (accessCode != null && accessCode.length() > 0) {
			  	accessCodeStr = "&access_enabled=true&include_access_code=true&access_code="+accessCode;
			}	
			else
				accessCodeStr = "&access_enabled=false&include_access_code=false";
			
			postStr += sslStr + accessCodeStr;
			
			// isOmitFile only switches the option value between 3 and 1. The same choice is
			// repeated on the follow-up request.
			if (isOmitFile) {
				postStr += "&option=3";
			} else {
				postStr += "&option=1";
			}

			DebugLog.log("httpURL: " + httpURL + postStr);
			String xmlString = HttpRequestHelper.post(httpURL, session, postStr, 120);

			DebugLog.log("response: " + xmlString);
			
			// expire_time and links are required in the reply. If either is missing, an exception
			// is logged and an empty list is returned, because nothing has been added yet.
			JSONObject objects = new JSONObject(xmlString);
			String expireTime = objects.getString("expire_time");
			JSONArray shareLinkJsonArray = objects.getJSONArray("links");
			
			//extract ssid and link name
			String responseLinkName = "";
			String ssid = "";
			
			if(objects.has("ssid")){
				ssid  = objects.getString("ssid");
			}
			
			// The server's link name is re-encoded here because it is placed into the follow-up
			// URL, not the body.
			if(objects.has("link_name"))
				responseLinkName = replaceBlank(URLEncoder.encode(objects.getString("link_name"), "UTF-8"));
			
			ArrayList<String> fileNames = new ArrayList<String>();
			// Each returned link yields one ShareLinkItem carrying the shared ssid. The parallel
			// lists urlArray and fileNames hold encoded copies, in the same order, for the
			// share_file body.
			for (int i = 0; i < shareLinkJsonArray.length(); i++) {
				JSONObject shareLinkJsonObj = shareLinkJsonArray.getJSONObject(i);
				String shareItem = shareLinkJsonObj.getString("link_url");
				String filename = shareLinkJsonObj.getString("filename");
				
				String encodeStr = replaceBlank(URLEncoder.encode(shareItem, "UTF-8"));
				String filenamesEncode = replaceBlank(URLEncoder.encode(filename,"UTF-8"));
				
				ShareLinkItem linkItem = new ShareLinkItem();
				linkItem.setLinkUrl(shareItem);
				linkItem.setSsid(ssid);
				
				listitem.add(linkItem);
				urlArray.add(encodeStr);
				fileNames.add(filenamesEncode);
			}
			
			String confirmHttpURL = "";
			String confirmPostStr = "";
			// Both conditions must hold to use update_share_link: the firmware check against 4.1.0
			// passes and the reply carried a non-empty ssid. Otherwise share_file is used, with
			// every file name and link URL in the body.
			if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()) && ssid.length() >0 ){
				ShareLinkItem linkItem = new ShareLinkItem();
				linkItem.setSsid(ssid);
				
				//修正網址 4.2.0 以前的版本，要把多餘位目錄的部份抓掉
				if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())== false){
					// On this path the list collapses to a single item. For example, a first link
					// ending in "ssid=S&fid=F" is cut at "&fid=" so it ends in "ssid=S", and all
					// other links are dropped.
					if(listitem.size()>0) {
						String url = listitem.get(0).getLinkUrl();
						if(url.contains("&fid="))
							url = url.substring(0, url.indexOf("&fid="));
						DebugLog.log("url: " + url);
						listitem.clear();
						linkItem.setLinkUrl(url);
						listitem.add(linkItem);
					}
				}
				// For update_share_link, every parameter goes in the URL and confirmPostStr holds
				// only the option value. file_total is fixed at 1, whatever the number of files.
				confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=update_share_link";
				confirmHttpURL += "&sid=" + sid;
				confirmHttpURL +="&ssids="+ ssid;
				confirmHttpURL +="&link_name="+responseLinkName;
				confirmHttpURL +="&valid_duration=period_of_time";
				confirmHttpURL += "&day=" + hour;
				confirmHttpURL += "&hour=" + minute;
				// This reuses the access-code and ssl fragments from the first request, so both
				// requests carry the same settings.
				confirmHttpURL +=accessCodeStr;
				
				if (ipGroup != null) {
					confirmHttpURL += "&hostname=" + ipGroup.toString();
				}
				confirmHttpURL += sslStr;
				confirmHttpURL += "&path=" + fileFolder;
				// The expire_time the server returned is echoed back alongside the requested
				// period.
				confirmHttpURL += "&network_type=internet&expire_time=" + expireTime;
				confirmHttpURL += "&file_total=1";
				
			}
			else{
				// share_file receives the encoded file names and link URLs in matching order, so
				// fileNames and urlArray must stay aligned.
				confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=share_file&sid=" + sid + "&download_type=create_download_link";
				confirmHttpURL += "&valid_duration=period_of_time";
				confirmHttpURL += "&day=" + hour;
				confirmHttpURL += "&hour=" + minute;
				confirmHttpURL +=accessCodeStr;
				
				if (ipGroup != null) {
					confirmHttpURL += "&hostname=" + ipGroup.toString();
				}
				confirmHttpURL += sslStr;
				confirmHttpURL += "&path=" + fileFolder;
				confirmHttpURL += "&network_type=internet&expire_time=" + expireTime;

				for(String fileItem : fileNames){
					confirmPostStr+="&file_name="+fileItem;
				}
				
				confirmPostStr+="&file_total="+fileNames.size();
				
				for (String node : urlArray) {
					confirmPostStr += ("&link_url=" + node);
				}
			}

			if (isOmitFile) {
				confirmPostStr += "&option=3";
			} else {
				confirmPostStr += "&option=1";
			}


			// The follow-up request is built in every case but sent only in the else branch. On
			// firmware that passes the 4.2.0 check, get_share_link alone creates the link.
			if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())){
				DebugLog.log("NAS FW >= 4.2.0");
			}
			else {
				DebugLog.log("confirmHttpURL: " + confirmHttpURL + confirmPostStr);
				xmlString = HttpRequestHelper.post(confirmHttpURL, session, confirmPostStr, 120);
				
				DebugLog.log("response: " + xmlString);
			}
			
		} catch (Exception e) {
			DebugLog.log(e);
		}
		// The returned list is complete before the follow-up is sent, so a failure in that last
		// POST still returns the links.
		return listitem;
	}

	/**
	 * Creates links that expire at a fixed moment given in expireTime. This follows the same
	 * two-step flow and the same rules as createLinkByExpireInTime, except that
	 * valid_duration=specific_time and datetime replace the day and hour values.
	 */
	public static ArrayList<ShareLinkItem> createLinkByExpireUntilDateTime(QCL_Session session, ArrayList<FileItem> shareFiles, String fileFolder, String expireTime,
			Object ipGroup, boolean isEncoded, String accessCode, boolean isOmitFile, String linkName) {
		ArrayList<ShareLinkItem> listitem = new ArrayList<ShareLinkItem>();
		ArrayList<String> urlArray = new ArrayList<String>();
		try {
			// Here the sid is looked up from the raw fileFolder, before the team-folder mapping
			// and encoding.
			String sid = CommonResource.getCgiConnectSid(session, fileFolder);
			fileFolder = CommonResource.getTeamFolderPath(fileFolder);
			fileFolder = replaceBlank(URLEncoder.encode(fileFolder, "UTF-8"));
			// expireTime is encoded once at this point and reused as datetime in both the first
			// and the follow-up request. A null value throws and returns an empty list.
			expireTime = replaceBlank(URLEncoder.encode(expireTime, "UTF-8"));
			Random random = new Random();
			random.nextInt(10000000);
	
			linkName = replaceBlank(URLEncoder.encode(linkName, "UTF-8"));
			
			String httpURL = "";
			String postStr = "";
			
			if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())) {
				httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=" + sid +
							"&download_type=create_download_link&network_type=internet&valid_duration=specific_time&datetime=" + expireTime
							+ "&path=" + fileFolder
							+ "&link_name=" + linkName
							+ "&c=1";
				if (ipGroup != null) {
					if (ipGroup.equals(SMARTSHARE)) {
						httpURL += "&ht=11";
					} else {
						httpURL += "&hostname=" + ipGroup.toString();
					}
				}
			}
			else {
				httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=" + sid +
							"&download_type=create_download_link&network_type=internet&valid_duration=specific_time&datetime=" + expireTime
							+ "&path=" + fileFolder + "&c=1";
				if (ipGroup != null) {
					httpURL += "&hostname=" + ipGroup.toString();
				}
			}
			
			for (FileItem item : shareFiles) {
				String shareItemPath = replaceBlank(URLEncoder.encode(item.getName(), "UTF-8"));
				postStr = postStr + "&file_name=" + shareItemPath;
			}
			postStr += "&file_total=" + shareFiles.size();
			String sslStr;
			if (isEncoded) {
				sslStr = "&ssl=true";
			} else {
				sslStr = "&ssl=false";
			}
			
			String accessCodeStr;
			if (accessCode != null && accessCode.length() > 0) {
			  	accessCodeStr = "&access_enabled=true&include_access_code=true&access_code="+accessCode;
			}	
			else
				accessCodeStr = "&access_enabled=false&include_access_code=false";
			
			postStr += sslStr + accessCodeStr;
			
			if (isOmitFile) {
				postStr += "&option=3";
			} else {
				postStr += "&option=1";
			}

			DebugLog.log("httpURL: " + httpURL + postStr);
			String xmlString = HttpRequestHelper.post(httpURL, session, postStr, 120);
			DebugLog.log("response: " + xmlString);

			JSONObject objects =new JSONObject(xmlString);
			// The server's own expire_time is kept separate from the requested datetime. The
			// follow-up request sends both.
			String expire = objects.getString("expire_time");
			
			JSONArray shareLinkJsonArray = objects.getJSONArray("links");
			ArrayList<String> fileNames = new ArrayList<String>();
			String ssid = "";
			String responseLinkName ="";
			if(objects.has("ssid")){
				ssid  = objects.getString("ssid");
			}
			if(objects.has("link_name"))
				responseLinkName = replaceBlank(URLEncoder.encode(objects.getString("link_name"), "UTF-8"));
				
			for (int i = 0; i < shareLinkJsonArray.length(); i++) {
				JSONObject shareLinkJsonObj = shareLinkJsonArray.getJSONObject(i);
				String shareItem = shareLinkJsonObj.getString("link_url");
				String filename = shareLinkJsonObj.getString("filename");
				
				String encodeStr = replaceBlank(URLEncoder.encode(shareItem, "UTF-8"));
				String filenamesEncode = replaceBlank(URLEncoder.encode(filename,"UTF-8"));
				
				ShareLinkItem linkItem = new ShareLinkItem();
				linkItem.setLinkUrl(shareItem);
				linkItem.setSsid(ssid);
				
				listitem.add(linkItem);
				urlArray.add(encodeStr);
				fileNames.add(filenamesEncode);
				
			}
			
			String confirmHttpURL = "";
			String confirmPostStr ="";
			DebugLog.log("expireTime: "+expire);
			// Same branch rule as the relative-time method: the firmware check against 4.1.0
			// passes and the ssid is non-empty. Otherwise share_file is used with per-file names
			// and URLs in the body.
			if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()) && ssid.length() >0 )
			{
				ShareLinkItem linkItem = new ShareLinkItem();
				linkItem.setSsid(ssid);
				
				//修正網址 4.2.0 以前的版本，要把多餘位目錄的部份抓掉
				if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())== false){
					if(listitem.size()>0) {
						String url = listitem.get(0).getLinkUrl();
						if(url.contains("&fid="))
							url = url.substring(0, url.indexOf("&fid="));
						DebugLog.log("url: " + url);
						listitem.clear();
						linkItem.setLinkUrl(url);
						listitem.add(linkItem);
					}
				}
				
				confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=update_share_link";
				confirmHttpURL += "&sid=" + sid;
				confirmHttpURL += "&ssids=" + ssid;
				confirmHttpURL += "&link_name="+responseLinkName;
				confirmHttpURL += "&valid_duration=specific_time";
				confirmHttpURL += "&datetime=" + expireTime;
				
				confirmHttpURL += accessCodeStr; //add access code
				
				if (ipGroup != null) {
					confirmHttpURL += "&hostname=" + ipGroup.toString();
				}
				confirmHttpURL += sslStr;
				confirmHttpURL += "&path=" + fileFolder;
				// file_total is fixed at 1 for update_share_link, as in the relative-time method.
				confirmHttpURL += "&network_type=internet&expire_time=" + expire;
				confirmHttpURL += "&file_total=1";
			}
			else {
				confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=share_file&sid=" + sid + "&download_type=create_download_link";
				confirmHttpURL += "&valid_duration=specific_time";
				confirmHttpURL += "&datetime=" + expireTime;
				confirmHttpURL += accessCodeStr; //add access code
				
				if (ipGroup != null) {
					confirmHttpURL += "&hostname=" + ipGroup.toString();
				}
				confirmHttpURL += sslStr;
				confirmHttpURL += "&path=" + fileFolder;
				confirmHttpURL += "&network_type=internet&expire_time=" + expire;

				for(String fileItem : fileNames){
					confirmPostStr+="&file_name="+fileItem;
				}
				
				confirmPostStr+="&file_total="+fileNames.size();
				
				for (String node : urlArray) {
					confirmPostStr += ("&link_url=" + node);
				}
			}
			
			if (isOmitFile) {
				confirmPostStr += "&option=3";
			} else {
				confirmPostStr += "&option=1";
			}
			
			// As in the other create methods, the follow-up is posted only when the 4.2.0 check
			// fails.
			if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())){
				DebugLog.log("NAS FW >= 4.2.0");
			}
			else {
				DebugLog.log("confirmHttpURL: " + confirmHttpURL + confirmPostStr);
				xmlString = HttpRequestHelper.post(confirmHttpURL, session, confirmPostStr, 120);
	
				DebugLog.log("response: " + xmlString);
			}
			
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return listitem;
	}

	/**
	 * Creates links that never expire. The first request carries valid_duration=forever and
	 * expire_time=0. Response parsing and the list returned match the other create methods, and
	 * errors are logged with the partial list returned.
	 */
	public static ArrayList<ShareLinkItem> createLinkByAlwaysValid(QCL_Session session, ArrayList<FileItem> shareFiles, String fileFolder, Object ipGroup,
			boolean isEncoded, String accessCode, boolean isOmitFile, String linkName) {
		DebugLog.log("fileFolder: "+fileFolder);
		ArrayList<ShareLinkItem> listitem = new ArrayList<ShareLinkItem>();
		ArrayList<String> urlArray = new ArrayList<String>();
		
		try {
			String sid = CommonResource.getCgiConnectSid(session, fileFolder);
			fileFolder = CommonResource.getTeamFolderPath(fileFolder);
			fileFolder = replaceBlank(URLEncoder.encode(fileFolder, "UTF-8"));

			String httpURL = "";
			String postStr = "";
			linkName = replaceBlank(URLEncoder.encode(linkName, "UTF-8"));
			// The 4.2.0 branch adds link_name and may send the SmartShare flag instead of a
			// hostname. The older branch sends ipGroup as hostname whenever it is non-null.
			if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())) {
				httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=" + sid
						+ "&download_type=create_download_link&valid_duration=forever&network_type=internet&expire_time=0";

				httpURL += "&path=" + fileFolder + "&link_name=" + linkName + "&c=1" ;
				if (ipGroup != null) {
					if (ipGroup.equals(SMARTSHARE)) {
						httpURL += "&ht=11";
					} else {
						httpURL += "&hostname=" + ipGroup.toString();
					}
				}
			}
			else {
				httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=" + sid
						+ "&download_type=create_download_link&valid_duration=forever&network_type=internet&expire_time=0";
				
				httpURL += "&path=" + fileFolder + "&c=1";
				
				if (ipGroup != null) {
					httpURL += "&hostname=" + ipGroup.toString();
				}
			}
			
			for (FileItem item : shareFiles) {
				String shareItemPath = replaceBlank(URLEncoder.encode(item.getName(), "UTF-8"));
				postStr = postStr + "&file_name=" + shareItemPath;
			}
			postStr += "&file_total=" + shareFiles.size();
			String sslStr;
			if (isEncoded) {
				sslStr = "&ssl=true";
			} else {
				sslStr = "&ssl=false";
			}
			
			String accessCodeStr;
			if (accessCode != null && accessCode.length() > 0) {
			  	accessCodeStr = "&access_enabled=true&include_access_code=true&access_code="+accessCode;
			}	
			else
				accessCodeStr = "&access_enabled=false&include_access_code=false";
			
			postStr += sslStr + accessCodeStr;
			
			if (isOmitFile) {
				postStr += "&option=3";
			} else {
				postStr += "&option=1";
			}

			DebugLog.log("httpURL: " + httpURL + postStr);
			String xmlString = HttpRequestHelper.post(httpURL, session, postStr, 120);

			DebugLog.log("response: " + xmlString);
			JSONObject objects = new JSONObject(xmlString);
			// expire_time is still required in the reply even though the link never expires. If it
			// is missing, an exception ends the method with an empty list.
			String expireTime = objects.getString("expire_time");
			JSONArray shareLinkJsonArray = objects.getJSONArray("links");
			ArrayList<String> fileNames = new ArrayList<String>();
			String ssid ="";
			String responseLinkName ="";

			if(objects.has("ssid")){
				ssid  = objects.getString("ssid");
			}
			if(objects.has("link_name"))
				responseLinkName = replaceBlank(URLEncoder.encode(objects.getString("link_name"), "UTF-8"));
			
			for (int i = 0; i < shareLinkJsonArray.length(); i++) {
				JSONObject shareLinkJsonObj = shareLinkJsonArray.getJSONObject(i);
				String shareItem = shareLinkJsonObj.getString("link_url");
				String filename = shareLinkJsonObj.getString("filename");
				
				String encodeStr = replaceBlank(URLEncoder.encode(shareItem, "UTF-8"));
				String filenamesEncode = replaceBlank(URLEncoder.encode(filename,"UTF-8"));
				
				
				ShareLinkItem linkItem = new ShareLinkItem();
				linkItem.setLinkUrl(shareItem);
				linkItem.setSsid(ssid);
				
				listitem.add(linkItem);
				urlArray.add(encodeStr);
				fileNames.add(filenamesEncode);
				
			}


			DebugLog.log("expireTime: "+expireTime);

			String confirmHttpURL = "";
			String confirmPostStr ="";
			// Same branch rule as the other create methods: the firmware check against 4.1.0
			// passes and the ssid is non-empty.
			if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()) && ssid.length() >0 ){
				
				ShareLinkItem linkItem = new ShareLinkItem();
				linkItem.setSsid(ssid);
				
				//修正網址 4.2.0 以前的版本，要把多餘位目錄的部份抓掉
				if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())== false){
					if(listitem.size()>0) {
						String url = listitem.get(0).getLinkUrl();
						if(url.contains("&fid="))
							url = url.substring(0, url.indexOf("&fid="));
						DebugLog.log("url: " + url);
						listitem.clear();
						linkItem.setLinkUrl(url);
						listitem.add(linkItem);
					}
				}
				
				// This update_share_link URL puts file_total=1 first and the sid last. Unlike the
				// timed variants, it sends neither path nor expire_time.
				confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=update_share_link&file_total=1";
				confirmHttpURL +="&ssids="+ssid;
				confirmHttpURL +=sslStr;
				confirmHttpURL +="&include_access_code=false";
				confirmHttpURL +="&valid_duration=forever";
				
				if (ipGroup != null) {
					confirmHttpURL += "&hostname=" + ipGroup.toString();
				}
				
				// The access-code fragment follows the fixed include_access_code=false. When a
				// code is given, the URL therefore carries include_access_code twice.
				confirmHttpURL +="&allowUpload=false&link_name="+responseLinkName;
				confirmHttpURL +=accessCodeStr; //add access code
				confirmHttpURL += "&sid=" + sid; 
				
			}
			else {
				// The share_file fallback lists every encoded file name and link URL in the body,
				// in the same order as the links in the reply.
				confirmHttpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=share_file&sid=" + sid
						+ "&download_type=create_download_link&valid_duration=forever";
				confirmHttpURL += accessCodeStr; //add access code

				if (ipGroup != null) {
					confirmHttpURL += "&hostname=" + ipGroup.toString();
				}
				confirmHttpURL += sslStr;
				confirmHttpURL += "&path=" + fileFolder;
				confirmHttpURL += "&network_type=internet&expire_time=" + expireTime;

				for(String fileItem : fileNames){
					confirmPostStr+="&file_name="+fileItem;
				}
				
				confirmPostStr+="&file_total="+fileNames.size();
				
				for (String node : urlArray) {
					confirmPostStr += ("&link_url=" + node);
				}

			}
			if (isOmitFile) {
				confirmPostStr += "&option=3";
			} else {
				confirmPostStr += "&option=1";
			}
			
			if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())){
				DebugLog.log("NAS FW >= 4.2.0");
			}
			else {
				DebugLog.log("confirmHttpURL: " + confirmHttpURL + confirmPostStr);
				// This call uses the post overload without the 120 argument that the other create
				// methods pass.
				xmlString = HttpRequestHelper.post(confirmHttpURL, session, confirmPostStr);
				DebugLog.log("response: " + xmlString);
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return listitem;
	}

	/**
	 * Sends a share_file GET using the session's own sid rather than a folder-specific one. The
	 * reply is not read.
	 */
	public static void confirmLink(QCL_Session session, String uploadedLink) {
		String httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=share_file&sid=" + session.getSid();

		HttpRequestHelper.get(httpURL, session, 120);

	}

	/**
	 * Removes a single share identified by its download link. The value is appended without
	 * encoding, so callers must pass text that is already safe in a query.
	 */
	public static void deleteLink(QCL_Session session, String downloadLink){
		String httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=delete_share&sid=" + session.getSid();
		httpURL += "&file_total=1&download_link=" + downloadLink;

		HttpRequestHelper.get(httpURL, session, 120);
	}

	/**
	 * Removes a single share by ssid through the ssids parameter, with file_total=1. The value is
	 * appended without encoding.
	 */
	public static void deleteLinkNewVersion(QCL_Session session, String downloadLink){
		String httpURL = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=delete_share&sid=" + session.getSid();
		httpURL += "&file_total=1&ssids=" + downloadLink;
		
		HttpRequestHelper.get(httpURL, session, 120);
	}
	
	/**
	 * URLEncoder.encode writes a space as "+" and a literal plus as "%2B", so every "+" in its
	 * output stands for a space. Replacing them with "%20" gives, for example, "my+file.txt" to
	 * "my%20file.txt". str must be non-null.
	 */
	private static String replaceBlank(String str) {
	    String dest = str;
	    if (str.contains("+")) {
	        dest = str.replace("+", "%20");
	    }
	    return dest;
	}
}
