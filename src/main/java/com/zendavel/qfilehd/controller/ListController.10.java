package com.zendavel.qfilehd.controller;

import android.content.Context;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ListController {

	public static ArrayList<DiskInfo> getExternalStorageDeviceList(QCL_Session session, QCL_Server server, Context context){
		String status = "Failure";
		String content = "Unknown Error";
		ArrayList<DiskInfo> diskList = new ArrayList<DiskInfo>();
		if(session == null) {
			return diskList;
		}
		long startTime = System.currentTimeMillis();
		try {	
			String host = session.getSSL() + session.getServerHost() + session.getPort();
			String getExternalStroageListPath = host + 
				  "/cgi-bin/devices/devRequest.cgi?todo=refresh&subfunc=usb_disk&disk_page=USB"+"&sid="+session.getSid()+"&disk_no=1";
			DebugLog.log("getExternalStorageDeviceList :" + getExternalStroageListPath);
			String strResult = getRequest(getExternalStroageListPath, session);
			DebugLog.log("getExternalStorageDeviceList :" + strResult);
			if(strResult == null || strResult.isEmpty()){
				status = "Failure";
				content = "Unknown Error";
				QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
				return diskList;
			}
			status = "Success";
			content = "";	
			QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(strResult.getBytes());
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(xmlStream);
			if(doc == null){
				return diskList;
			}
			String storage_v2 = xmlParser(doc, "storage_v2");
			if(storage_v2 != null && !storage_v2.isEmpty() && storage_v2.equals("1")){
				return null;
			}
			String diskNumber = xmlParser(doc, "Disk_Num");
			if(diskNumber == null || diskNumber.length() == 0){
				return diskList;
			}
			int diskNum = Integer.parseInt(diskNumber);
			if(diskNum == 1){
				DiskInfo diskInfo = new DiskInfo();
				diskInfo.setDiskList(xmlParser(doc, "Disk_List"));
				diskInfo.setDiskSelected(xmlParser(doc, "Disk_Selected"));
				diskInfo.setDiskManufacture(xmlParser(doc, "Disk_Manufacture"));
				diskInfo.setDiskModel(xmlParser(doc, "Disk_Model"));
				diskInfo.setDiskSizeInfo(xmlParser(doc, "Disk_Size_Info"));
				diskList.add(diskInfo);
			}else{
				for (int i = 0; i < diskNum; i++) {
					DiskInfo diskInfo = getExternalStorageDevice(session, server, i + 1, context);
					if(diskInfo == null){
						diskInfo = new DiskInfo();
					}
					diskInfo.setDiskList(xmlParser(doc, "Disk_List", i));
					diskList.add(diskInfo);
				}
			}
			return diskList;
		} catch (ParserConfigurationException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (SAXException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (IOException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (NullPointerException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";			
		} catch (NumberFormatException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (DOMException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (Exception e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";			
		}	
		QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
		return diskList;
	}
	
	public static DiskInfo getExternalStorageDevice(QCL_Session session, QCL_Server server, int diskNo, Context context) throws DOMException{
		String status = "Failure";
		String content = "Unknown Error";
		DiskInfo diskInfo = new DiskInfo();
		if(session == null) {
			return null;
		}
		long startTime = System.currentTimeMillis();
		try {	
			String host = session.getSSL() + session.getServerHost() + session.getPort();
			String getExternalStroageListPath = host + 
					  "/cgi-bin/devices/devRequest.cgi?todo=refresh&subfunc=usb_disk&disk_page=USB"+"&sid="+session.getSid()+"&disk_no="+diskNo;
			DebugLog.log("getExternalStorageDevice : " + getExternalStroageListPath);
			String strResult = getRequest(getExternalStroageListPath, session);
			DebugLog.log("getExternalStorageDevice : " + strResult);
			if(strResult != null && !strResult.isEmpty()){
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(strResult.getBytes());
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(xmlStream);
				if(doc != null){
					diskInfo.setDiskList(xmlParser(doc, "Disk_List"));
					diskInfo.setDiskSelected(xmlParser(doc, "Disk_Selected"));
					diskInfo.setDiskManufacture(xmlParser(doc, "Disk_Manufacture"));
					diskInfo.setDiskModel(xmlParser(doc, "Disk_Model"));
					diskInfo.setDiskSizeInfo(xmlParser(doc, "Disk_Size_Info"));
				}
			}
			
			status = "Success";
			content = "";
		} catch (ParserConfigurationException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (SAXException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (IOException e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";
		} catch (Exception e) {
			DebugLog.log(e);
			status = "Failure";
			content = "Exception Error";			
		}	
		QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage By Index", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
		return diskInfo;
	}	
	
	public static ArrayList<DiskInfo> getExternalStorageDeviceListSMB(QCL_Session session, QCL_Server server, Context context){
		String status = "Failure";
		String content = "Exception Error";
		ArrayList<DiskInfo> diskList = new ArrayList<DiskInfo>();
		if(session == null) {
			return diskList;
		}
		
		long startTime = System.currentTimeMillis();
		try {	
			String host = session.getSSL() + session.getServerHost() + session.getPort();
			String getExternalStroageListPath = host + 
				  "/cgi-bin/disk/disk_manage.cgi?&func=external_get_all&todo=refresh&sid="+session.getSid();
			DebugLog.log("getExternalStorageDeviceListSMB :" + getExternalStroageListPath);
			String strResult = getRequest(getExternalStroageListPath, session);
			DebugLog.log("getExternalStorageDeviceListSMB :" + strResult);
			if(strResult != null && !strResult.isEmpty()){
				ByteArrayInputStream xmlStream = new ByteArrayInputStream(strResult.getBytes());
				DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(xmlStream);
				if(doc != null){
					String diskNumber = xmlParser(doc, "Disk_Num");
					if(diskNumber == null || diskNumber.length() == 0){
						return diskList;
					}
					int diskNum = Integer.parseInt(diskNumber);
					if(diskNum < 1 ){
						return diskList;
					}
					for (int i = 0; i < diskNum; i++) {
						DiskInfo diskInfo = new DiskInfo();
						diskInfo.setDiskList(xmlParser(doc, "Disk_Vol", i, "Disk_List"));
						diskInfo.setDiskSelected(xmlParser(doc, "Disk_Vol", i, "Disk_Selected"));
						diskInfo.setDiskManufacture(xmlParser(doc, "Disk_Vol", i, "Disk_Manufacture"));
						diskInfo.setDiskModel(xmlParser(doc, "Disk_Vol", i, "Disk_Model"));
						diskInfo.setDiskSizeInfo(xmlParser(doc, "Disk_Vol", i, "Disk_Size_Info"));
						diskInfo.setVolLabel(xmlParser(doc, "Disk_Vol", i, "Vol_Label"));
						diskInfo.setShareFolder(xmlParser(doc, "Disk_Vol", i, "Share_Folder"));
						diskList.add(diskInfo);
					}
				}
			}
			status = "Success";
			content = "";
			QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List SMB", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
			return diskList;
		} catch (Exception e) {
			DebugLog.log(e);
		}	
		
		QCL_PrivacyUtil.addCgiAnalytics(context, "NAS System", "Get External Storage List SMB", startTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(session.getServerHost())), status, content, CommonResource.getServerUniqueID(session, server));
		return diskList;
	}
	

	private static String xmlParser(Document doc, String tagName, int index) throws DOMException{
		String diskNum = "";
		NodeList disk_list = doc.getElementsByTagName(tagName);
		try {
			Node disk_num = null;
			if (disk_list != null) {
				if (index < disk_list.getLength())
					disk_num = disk_list.item(index);
				else
					disk_num = disk_list.item(0);
			}
			if (disk_num != null) {
				if (disk_num.getFirstChild() != null)
					diskNum = disk_num.getFirstChild().getNodeValue();
				else
					diskNum = "";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return diskNum;
	}
	
	public static String xmlParser(Document doc, String tagName) throws DOMException{
		String diskNum = "";
		NodeList disk_list = doc.getElementsByTagName(tagName);
		try {
			Node disk_num = null;
			if (disk_list != null) {
				disk_num = disk_list.item(0);
			}
			if (disk_num != null) {
				if (disk_num.getFirstChild() != null)
					diskNum = disk_num.getFirstChild().getNodeValue();
				else
					diskNum = "";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return diskNum;
	}
	
	private static String xmlParser(Document doc, String tagName, int index, String childName) throws DOMException{
		String diskNum = "";
		NodeList disk_list = doc.getElementsByTagName(tagName);
		try {
			Element disk_num = null;
			if (disk_list != null) {
				if (index < disk_list.getLength())
					disk_num = (Element)disk_list.item(index);
				else
					disk_num = (Element)disk_list.item(0);
			}
			if (disk_num != null) {
				if (disk_num.hasChildNodes() && childName != null && !childName.equals("")){
					NodeList disk_sub_list = disk_num.getElementsByTagName(childName);
					if (disk_sub_list != null) {
						Node disk_sub_num = disk_sub_list.item(0);
						if (disk_sub_num != null && disk_sub_num.getFirstChild() != null)
							diskNum = disk_sub_num.getFirstChild().getNodeValue();
						else
							diskNum = "";
					}
					else
						diskNum = "";
				}
				else
					diskNum = "";
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return diskNum;
	}
	
	public static String getRequest(String url, QCL_Session session)
    {
		return getRequest(url, session, 120);
    }

	public static String getRequest(String url, QCL_Session session, int timeoutSec)
    {
		return getRequest(url, session, timeoutSec, null);
    }

	public static String getRequest(String url, QCL_Session session, int timeoutSec, QBW_CommandResultController controller)
    {
		StringBuilder buffer = null;
		try{
			BufferedReader reader =  null;
			if(session.getSSL().equals("https://")){
				URL nasUrl = new URL(url);
				HttpsURLConnection con = (HttpsURLConnection)nasUrl.openConnection();
				if(session.getServer() != null) {
					CommonResource.setConnectionInfo(con, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
				}
				else{
					CommonResource.setConnectionPass(con, null);
				}

				con.setUseCaches(false);
				con.setDoOutput(false);
				con.setDoInput(true);
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				con.setConnectTimeout(timeoutSec * 1000);
				con.setReadTimeout(timeoutSec * 2 * 1000);
				con.connect();
				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}
			else{
				URL nasUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection)nasUrl.openConnection();
				con.setUseCaches(false);
				con.setDoOutput(false);
				con.setDoInput(true);
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				con.setConnectTimeout(timeoutSec * 1000);
				con.setReadTimeout(timeoutSec * 2 * 1000);
				con.connect();
				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}
			buffer = new StringBuilder();
			String line="";
			while((line = reader.readLine()) != null) {
				buffer.append(line+"\n");
			}				
			reader.close();
		}catch(SocketTimeoutException e){
			DebugLog.log(e);
			if(null != controller && !controller.isCancelled()) {				
				final int TIMEOUT = 66;
                controller.setErrorCode(TIMEOUT);
            }
		}catch(Exception  e) {	
			DebugLog.log(e);
		}	
		return buffer != null ? buffer.toString() : "";
    }
	
	public static String getRequest(String url, int timeout)
    {
		return getRequest(url, timeout, null);
    }
	
}
