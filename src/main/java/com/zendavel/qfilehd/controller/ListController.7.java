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
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that build File Station CGI URLs from a session and return parsed results.
 * Failures are logged and turned into a default value or a Handler message instead of being
 * thrown.
 */
public class ListController {

	//-----------------------DMC----------------------------------
	
	public static boolean dmcPause(QCL_Session session, String deviceID) {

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
			
			// The outer object's "response" field holds a second JSON document as a string. Only
			// the status inside that inner document decides the result.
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
	 * Returns the reported volume, or -1 for a null session, a failed request or a non-zero inner
	 * status.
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

			if (status.equals("0"))
				result = json.getInt("volume");

		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	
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
			
			// Same nested layout as the other DMC calls: the inner status decides the result.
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
			
			// Unlike the other DMC calls, only the top-level status is read here; no nested
			// "response" is parsed.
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
	 * The lookup key is the whole lowercased argument. The first table that matches wins, checked
	 * in the order audio, video, photo, document. No match gives "". A null argument throws.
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
	 * Returns only folder-like children ("folder" or "external" icon class) of path. An empty
	 * server array gives an empty list. On failure it may retry once with a fresh session;
	 * otherwise it returns null.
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

			destUrl = destUrl + "&recycle=" + recycleBin;

			DebugLog.log("destUrl: " + destUrl);

			response = getRequest(destUrl,session);
			
			// The raw response is written before parsing, so it is stored even when it later fails
			// to parse.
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

				// With hidden files shown, dot-named folders are listed too; otherwise names
				// starting with "." are skipped.
				if (showHiddenFiles == 1) {
					if (hasSubFolder) {
						node = obj.getString("id");

						// On a ToGoBox session, folders whose id starts with "/Qsync" are dropped
						// when isQGenieInQsyncSpecifyFolder matches their name. All other folders
						// are kept.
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

			// The recursive call passes retry=false, so at most one retry happens. If that retry
			// also fails, the handler is messaged and null returned. If no usable session is
			// acquired, null is returned and the handler gets no message.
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
	 * True for any dot-name, or for documents, music, others, photos or videos in any letter case.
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
	 * Returns the size string only when the status is 1 and the body contains "size". Otherwise it
	 * returns "". On an exception the handler, if any, also gets a message.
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

			// A null or empty body leaves size as "" and sends no handler message.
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
	 * Returns the server's status value, or 0 when the body is empty or the request or parse
	 * fails.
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
			
			// The sid is chosen from the unconverted path, while the CGI type uses the team folder
			// path.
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
	 * Deletes a single name in path. The returned state stays at its defaults if the request or
	 * parse fails.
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
					// The exception is passed as is here, while the other methods wrap it in a new
					// Exception.
					msg.obj = e;
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}
		return taskState;
	}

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
			// The same encoded path is sent as both path and file_name.
			String postStr = "func=delete&path=" + encodedPath + "&file_name=" + encodedPath + "&sid=" + sidToUse;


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
	 * Exactly selectedCount names are sent, starting with nameArray.get(0). An empty list
	 * therefore throws, and selectedCount must not exceed the list size. Names past selectedCount
	 * are ignored.
	 */
	public static NasDaemonTaskState multiRecover(QCL_Session session, String recoverPath, ArrayList<String> nameArray, int selectedCount, int nameType, Handler handler) {

		String response = "";
		NasDaemonTaskState taskState = new NasDaemonTaskState();
		try {
			String configBaseSid = session.getSid();
			String encodedPath = replaceBlank(URLEncoder.encode(recoverPath, "UTF-8"));
			// The first name is always added, so a selectedCount of 0 still sends one source_file
			// while source_total reads 0.
			String str = "&source_file=" + replaceBlank(URLEncoder.encode(nameArray.get(0), "UTF-8"));
			for (int i = 1; i < selectedCount; i++) {
				str += "&source_file=" + replaceBlank(URLEncoder.encode(nameArray.get(i), "UTF-8"));
			}

			// Qsync folders are addressed with the Qsync sid
			String sidToUse = recoverPath.startsWith("/home/.Qsync") ? session.getQsyncSid() : configBaseSid;
			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?";
			// nameType is passed through unchanged as the mode parameter.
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
	 * Same counting rules as multiRecover: nameArray must hold at least selectedCount entries, and
	 * at least one. With selectedCount 3 the body carries file_total=3 and three file_name pairs.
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
			String encodeSid = CommonResource.getCgiConnectSid(session, path);
			String cgiType = CommonResource.getCgiType(session.getServer(), teamFolderPath);

			String destUrl = session.getSSL() + session.getServerHost()
					+ session.getPort() + "/cgi-bin/"
					+ cgiType
					+ "func=delete&sid="
					+ encodeSid;
			// The body starts with "&" because the sid travels in the URL query string, not in the
			// body.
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
	 * A pid that is null, empty or "-1" (in any case) returns 0 without contacting the server.
	 */
	public static int cancelDeleteTask(QCL_Session session, String pid, String path) {
		int status = 0;
		if (pid == null || pid.isEmpty() || pid.equalsIgnoreCase("-1")) {
			return status;
		}
		try {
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

					// Status is read only when the body mentions "status"; otherwise 0 is
					// returned.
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
	 * A pid of exactly "-1" returns a default state without a request. A null pid throws.
	 */
	public static NasDaemonTaskState getDeleteStatus(QCL_Session controllerInstance, String pid, String path) {
		NasDaemonTaskState nasDaemonTaskState = new NasDaemonTaskState();
		if (pid.equals("-1"))
			return nasDaemonTaskState;
		// When validNASFWversion accepts the firmware against "4.3.0", the generic task-status
		// call with code 100001 is used. Otherwise get_delete_status is posted directly.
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
				// A null response or an exception leaves the default state, and no handler is
				// notified on this path.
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
}
