package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that send copy, move, rename and task-control requests to the NAS CGI for a
 * session. Copy results carry task type 3 and move results carry 2.
 */
public class ListController {

	public static NasDaemonTaskState copyFile(QCL_Session session, String sharePath, String fName, String path, Handler handler, int copyOverwriteRule, Context context){
		String result = "";
		NasDaemonTaskState copyStatus = new NasDaemonTaskState();
		copyStatus.setTaskType(3);

		try {
			String overWriteRuleStr = CommonResource.getCopyMoveOverwriteRule(context, copyOverwriteRule);
			String source = null;
			String dest = null;
			
			source = CommonResource.getTeamFolderPath(sharePath);
			dest = CommonResource.getTeamFolderPath(path);
			
			// URLEncoder turns "/" into %2F and spaces into "+". replaceBlank runs on the encoded
			// text, not the raw path.
			String encodedSourceStr = URLEncoder.encode(source,"UTF-8");
			encodedSourceStr = ListController.replaceBlank(encodedSourceStr);
			String encodedFileStr = URLEncoder.encode(fName,"UTF-8");
			encodedFileStr = ListController.replaceBlank(encodedFileStr);
			String encodedDestStr = URLEncoder.encode(dest,"UTF-8");
			encodedDestStr = ListController.replaceBlank(encodedDestStr);

			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			// A single copy sends every parameter in the GET URL, while multiCopy and moveFile
			// send the file fields as a POST body.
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
			// result still holds the server reply if the failure came after the request, such as a
			// parse error. Otherwise it is "". The caller gets the default task state with type 3
			// either way.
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
			// fNameList must hold at least count entries and never be empty, because the first
			// name is read without checking count. With names "a b" and "c" and count 2, this
			// builds source_file=a+b&source_file=c plus whatever replaceBlank changes, and
			// source_total=2.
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
							
			// func and sid already sit in the URL query, so the body starts with "&" and carries
			// only the file fields.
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
			// The handler receives the wrapped exception in obj and the raw reply under
			// "response". The returned state keeps its defaults.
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

					// The contains test looks at the raw text, so "status" anywhere in the reply
					// passes it. If the top-level key is absent, getInt throws and the method
					// still returns 0.
					if (result.contains("status")) {
						status = jsonObj.getInt("status");
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		 // 0 is returned for no reply, an empty reply, a reply without status, or any exception.
		 return status;
	}

	public static NasDaemonTaskState getCopyStatus(QCL_Session session, String pid, String source, String dest) {
		String result = "";
		NasDaemonTaskState copyStatus = new NasDaemonTaskState();
		// If validNASFWversion accepts the firmware against "4.3.0", progress comes from the
		// daemon task list with type 11. In that case the returned state carries a transfer type
		// instead of task type 3. Otherwise the get_copy_status call is used.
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
			
			// A reply that parse cannot handle throws, and the handler receives it with the raw
			// reply.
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
			// The first name is read before count is checked, so an empty list throws here and
			// ends up in the handler.
			String encodedFileStr = "source_file=" + ListController.replaceBlank(URLEncoder.encode(fNameList.get(0),"UTF-8"));
			
			String sid = CommonResource.getCgiConnectSid(session, source, dest);
			
			for (int index = 1; index < count; index++) {
				String encodedTmpStr = URLEncoder.encode(fNameList.get(index),"UTF-8");
				encodedTmpStr = ListController.replaceBlank(encodedTmpStr);
				encodedFileStr += "&source_file=" + encodedTmpStr;
			}

			String cgiType = CommonResource.getCgiType(session.getServer(), source, dest);
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=move&sid=" + sid;
							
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

					// Only a success value that reads "true" in any case yields 1. org.json turns
					// a JSON boolean true into "true" for getString.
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
		// 0 covers failure, an empty reply and any exception alike.
		return status;
	}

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

	public static NasDaemonTaskState getMoveStatus(QCL_Session session, String pid, String source, String dest){
		String result = "";
		NasDaemonTaskState moveStatus = new NasDaemonTaskState();
		
		// Same firmware split as getCopyStatus, using daemon list type 12 for moves.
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
	
	public static NasDaemonTaskState getActionTaskStatus(QCL_Session session, String pid, String source, String dest, int taskType ){
		String result = "";
		NasDaemonTaskState newTaskState = new NasDaemonTaskState();
		newTaskState.setTaskTransferType( taskType );
		
		// A null session or an empty pid returns a state with only the transfer type set, and no
		// request is made.
		if(session == null || pid == null || pid.isEmpty() ){
			return newTaskState;
		}
		
		try {
			source = CommonResource.getTeamFolderPath(source);
			dest = CommonResource.getTeamFolderPath(dest);
			// This method uses the session sid directly, unlike the other calls, which ask
			// getCgiConnectSid for one based on the paths.
			String sid = session.getSid();
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?";

			String postData = "func=daemon_list&sid=" + sid + "&subfunc=list";
			// A taskType of exactly 100001 asks for one task by pid. Values from 1 to 100000 ask
			// for every task of that type run by the session user, as getCopyStatus (11) and
			// getMoveStatus (12) do. Zero, negative or larger values send an unfiltered list
			// request.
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
				
				// A non-numeric pid throws NumberFormatException here. The outer catch then
				// returns the state with only its transfer type set. The same happens when "total"
				// is missing.
				int inputPid = Integer.valueOf( pid );
				// When total is 0 or there is no "datas" key, the state stays at its defaults and
				// setStatusSuccess is not reached. Only a non-empty list that lacks the pid counts
				// as finished.
				if(total > 0 && jsonObj.has("datas")){
					JSONArray jdatas = new JSONArray(jsonObj.getString("datas").toString());
					boolean	findPid = false;
					
					for(int i = 0; i < jdatas.length(); i++){
						JSONObject jovalue = jdatas.getJSONObject(i);
						int currentPid = jovalue.getInt("pid");
						// Entries with pid 0 or below never match. The loop stops at the first
						// entry whose pid equals the input.
						if( currentPid <= 0 || inputPid != currentPid ){
							continue;
						}
						findPid = true;
						jovalue.getString("filename");
						int copying 	= jovalue.getInt("copying");
						String percent 	= jovalue.getString("percent");
						
						DebugLog.log("copying :" + copying );
						DebugLog.log("percent :" + percent );
						DebugLog.log("inputPid :" + inputPid );

						// A percent of "37.8" becomes 37 after the int cast. An empty or
						// non-numeric percent leaves it at 0 instead of failing the lookup.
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
						// The copying code maps to a status: 2 forces percent to 100 and sets
						// status 1; 0 and 1 set 6; 4 and 46 pass through unchanged; any other code
						// sets -3.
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
					// A pid that is absent from a non-empty task list is passed to
					// setStatusSuccess.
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
	
	public static int rename(QCL_Session session, String path, String oldName, String newName, Handler handler){
		String result = "";
		int status = 0;
		try {
			// An unchanged name reports status 1 without contacting the NAS. A null oldName or
			// newName falls through to URLEncoder, which throws, and the exception reaches the
			// handler.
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

				// The sid is looked up from the path as given, while the CGI type uses its
				// team-folder form.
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
					// status stays 0 when the reply is null or lacks a status field.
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

}
