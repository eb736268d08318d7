package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.ReceiverItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListController {

	public static ArrayList<FileItem> getTeamFolderList(QCL_Session session, QCL_Server server, Context context, int type, Handler handler) {
		ArrayList<FileItem> teamFolderList = new ArrayList<FileItem>();
		long startTime = System.currentTimeMillis();
		try {
			// A session whose Qsync sid is empty returns null rather than an empty list, so
			// callers can tell "not connected to Qsync" from "no folders".
			if(session != null && TextUtils.isEmpty(session.getQsyncSid())){
				return null;
			}
                        int eventType = 0;
			 String eventTypeStr="";
			// Type 1 asks the server for event type 8; every other type asks for event type 4.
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
			int status = json.getInt("status");
			if(status==0){
				int total = json.getInt("total");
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
						if(itemJson.has("receiver")){
							String receiverStr =  itemJson.getString("receiver");
							JSONArray receiverJsonArr = new JSONArray(receiverStr);
							for(int j = 0; j < receiverJsonArr.length(); j++){
								JSONObject receiverJsonObj = receiverJsonArr.getJSONObject(j);
								int currentReceiverStatus = receiverJsonObj.getInt("status");
								String receiverName = receiverJsonObj.getString("display_name");
								ReceiverItem tempReceiverItem = new ReceiverItem();	
								tempReceiverItem.setDisplay_name(receiverName);	
								if(receiverName!=null && !receiverName.isEmpty()){
									// Each non-empty receiver display name replaces the folder
									// name, so the last non-empty one in the array is shown.
									name = receiverName;
								}
								tempReceiverItem.setStatus(currentReceiverStatus);
								teamFolderReceiver.add(tempReceiverItem);
								// Only the last receiver's status survives the loop; an item with
								// no receivers keeps the default 32.
								receiverStatus = currentReceiverStatus;
							}
						}
						String teamFolderUri = "qtf://" + shareId;

						  // Only folders with status 512 whose last receiver has status 32 are
						  // listed; all others are dropped silently.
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
					QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Success", "", CommonResource.getServerUniqueID(session, server));
					return teamFolderList;
				}
				// A total of zero is still recorded as a success, and the empty list is returned
				// from the end of the method.
				QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Success", "", session.getServer() != null ? session.getServer().getUniqueID():"");
			}else{
				String errMsg = "Unknown Error : "+status;
				QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Failure", errMsg, CommonResource.getServerUniqueID(session, server));
			}
		} catch (Exception e) {
			DebugLog.log(e);
			QCL_PrivacyUtil.addCgiAnalytics(context,"QsyncServer", "Get Team Folder List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), "Failure", "Exception Error", CommonResource.getServerUniqueID(session, server));
			// Any parse or request failure returns null, unlike the empty list for zero folders.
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
			// A null or empty response yields an empty list, not null.
			if (response != null && !response.isEmpty()) {
				jsonArray = new JSONArray(response);
				// Kept from the previous entry when an entry has no realpath
				String realPath = "";
				try {
					for(int i=0; i < jsonArray.length(); i++){
						JSONObject jObject = jsonArray.getJSONObject(i);
						String text = jObject.getString("text");
						CommonResource.setTempFileTotalSize(jsonArray.length());
						if (jObject.has("realpath")) {
							realPath = jObject.getString("realpath");
						}
						// Entries whose cls is "x" (any case) are hidden; entries without cls are
						// shown.
						boolean isShow = jObject.has("cls")?!jObject.getString("cls").equalsIgnoreCase("x"):true;
						int isCacheMonut = jObject.has("is_cached")?jObject.getInt("is_cached"):0;
						// A missing iconCls throws, and the inner catch ends the loop, keeping the
						// folders parsed so far, which are still reordered below.
						String iconCls = jObject.getString("iconCls");
						boolean isFolder = iconCls.equals(CommonResource.ICON_TYPE_FOLDER) ||
								iconCls.equals(CommonResource.ICON_TYPE_EXTERNAL) ||
								iconCls.equals(CommonResource.ICON_TYPE_ISO) ||
								iconCls.equals(CommonResource.ICON_TYPE_MTP) ||
								iconCls.equals(CommonResource.ICON_TYPE_ODD);
						if (isFolder && isShow) {
							String id = jObject.getString("id");
							String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi" + "?func=get_tree&sid=";
							// The child tree URL prefers the Qsync sid and falls back to the
							// regular sid only when it is empty.
							if (!session.getQsyncSid().isEmpty())
								url = url+session.getQsyncSid()+"&is_iso=0&node="+id;
							else
								url = url+session.getSid()+"&is_iso=0&node="+id;
							FileItem folder = new FileItem(text, "", "", url, id, "", isFolder, "Folder", "", "", "", "");

							// External disks found in the external disk list get the USB icon
							// instead.
							if(CommonResource.ICON_TYPE_EXTERNAL.equals(iconCls)){
								if(CommonResource.isExternalUSBDisk(externalDiskList, text)){
									iconCls=CommonResource.ICON_TYPE_EXTERNAL_USB;
								}
							}
							// A cache mount overrides any earlier icon, including the USB one, and
							// also changes the item type.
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
					ArrayList<FileItem> folderListA = new ArrayList<FileItem>();
					ArrayList<FileItem> folderListB = new ArrayList<FileItem>();
					// Stable split, so folders keep their server order within each group.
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
	
    
    public static ArrayList<FileItem> getShareRootFolderList(QCL_Session session, QCL_Server server, Context context, Handler handler, boolean  checkNASVersionFlag){
    	long start_time = System.currentTimeMillis();
    	// Result reported to analytics, also when an exception occurs
    	String result = "Failure";
    	String errorMessage = "Exception Error";
 		try {
			String low_firmware = "4.0.0";
			boolean isYourNASLowVersion = false;
			isYourNASLowVersion = QCL_FirmwareParserUtil.validNASFWversion(low_firmware, session.getFirmwareVersion());
			if(isYourNASLowVersion){
					// A Qsync sid is fetched only when the firmware check returns true, the verify
					// call returns 1 and no Qsync sid is held yet.
					if(AuthController.verifyQsyncSid(session, new QBW_CommandResultController()) == 1 && session.getQsyncSid().length()==0){
						new AuthController().getQsyncSid(session, new QBW_CommandResultController());
					}
			}

			String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi" + "?func=get_tree" +
					"&sid=";
				// The root request always uses the regular sid, even when a Qsync sid exists.
				url = url + session.getSid() + "&is_iso=0&node=share_root&vol=1";

			DebugLog.log("destUrl: "+url);
			String response = getRequest(url, session);
			// The raw response is written under "root" before it is parsed, so the stored copy may
			// hold entries the parser drops.
			FileController.write(session.getServer(), "root", response, context);
			DebugLog.log("response: "+response);
			// Success is recorded as soon as the request returns; parse errors are handled inside
			// the parser and do not change this.
			result = "Success";
			errorMessage = "";
			QCL_PrivacyUtil.addCgiAnalytics(context,"File Station", "Get Share Folder", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), result, errorMessage,CommonResource.getServerUniqueID(session, server));
			return parseShareRootFolder(session, response, CommonResource.getExternalDiskList());
		}  catch (Exception e) {
			DebugLog.log(e);
			// On the first failure, a fresh session is acquired and the call is retried once; the
			// retry passes false, so it cannot recurse again.
			if(checkNASVersionFlag){
				if(session!=null){
					session = QBW_SessionManager.getSingletonObject().acquireSession(session.getServer(), new QBW_CommandResultController());
					if(session!=null && session.getSid().length()>0){
						// When the retry is taken, this call records no analytics of its own; the
						// retry records them.
						return getShareRootFolderList(session, server, context, handler, false);
					}
				}
			}else{
				// The handler hears of the failure only on the call that does not retry, wrapped
				// in a new Exception as the message object.
				if(handler!=null){
					Message msg = Message.obtain();
					msg.obj = new Exception(e);
					handler.sendMessage(msg);
				}
			}
			// Result and message keep whatever values were set before the exception, so a failure
			// after the request returned is still logged as a success.
			QCL_PrivacyUtil.addCgiAnalytics(context,"File Station", "Get Share Folder", start_time, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), result, errorMessage,CommonResource.getServerUniqueID(session, server));
			return null;
		} 
    }
    

}
