/*
 * Probes a server's login endpoint over HTTP or HTTPS and turns the outcome into a result object
 * holding firmware version, UUID check status and redirect target, plus an analytics record.
 * checkUrlIsExist builds the URL and calls setUrlRequest, which runs a GET and writes an error
 * code and any redirect target into the shared QBW_CommandResultController. checkUrlIsExist then
 * reads that error code back to choose the failure reason. parseFirmwareVersion pulls the version
 * text from the parsed response. getMappedInitPort picks a port, and getConnectType and
 * getTutkConnectType name a connection type.
 */
package com.lanmetro.base.wrapper.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_QuickLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QBW_LoginHelper {
	/**
	 * Stored as the firmware when a reachable server's response has no "firmware" text, so callers
	 * can tell it apart from the empty string left by a failed probe or a UUID mismatch.
	 */
	public static String NO_FIRMWARE_RETURN = "no firmware info";
	/**
	 * Always returns a new info object; its firmware is the parsed version, NO_FIRMWARE_RETURN, or
	 * empty. The controller must be non-null because its error code is both preset and read back
	 * here.
	 */
	public static QBW_QuickLoginInfo checkUrlIsExist(Context context, QCL_IPInfoItem item, QCL_Server server,int timeout, QBW_CommandResultController ctx) {
		QBW_QuickLoginInfo qli = new QBW_QuickLoginInfo();
		String firmwareVersion = "";
		String reason = "";
		String status = "Failure";
		String urlType = "";
		String hostIP = item.getAddress();
		String portStr = item.getPort();
		long startTime = System.currentTimeMillis();
		try {
			// The SSL flag is a string, and only "1" selects HTTPS.
			boolean isSSL = (server.getSSL().equals("1"))?true:false;
			String cuid = server.getUniqueID();
			boolean isSSLCertificatePass = server.isSslCertificatePass();
			String checkText = "";
			// Starts as bypass and becomes success only when both the response and the stored
			// server carry a cuid and they match.
			qli.setCheckCuidStatus(QBW_QuickLoginInfo.CHECK_CUID_IS_BYPASS);
			long time1 =0 ;
			long time2 =0;
			// Preset so that a cancelled request, which leaves the code untouched in
			// setUrlRequest, is reported as "Timeout".
			ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_TIMEOUT);
			{
				Date d = new Date();
				String protocol = "http://";  
				if(isSSL) {
					protocol = "https://";
				}

				// The rewritten hostIP is also what the analytics call below receives.
				if(hostIP.equalsIgnoreCase("cloudlink")) {
					hostIP = "127.0.0.1";
				}

				String prefixURL =protocol + hostIP+":"+portStr;
				time1 = d.getTime();

				status 	="Failure";
				DebugLog.log("0824 checkUrlIsExist => timeout:" +timeout);
				urlType = prefixURL+"/cgi-bin/authLogin.cgi?";

				checkText = setUrlRequest(context,urlType,isSSL,ctx,cuid,isSSLCertificatePass,timeout);

				// setUrlRequest returns "" for errors, redirects and cancellation, so an empty
				// body always takes the failure branch.
				if((checkText!=null)&&(checkText.length()>0)) {
					// A plain substring test comes before the XML parse, so a response without
					// that text is never parsed.
					if (checkText.contains("firmware")){
						firmwareVersion = parseFirmwareVersion(new QCL_CommonFunctions(checkText).getDoc());
						DebugLog.log("0824 putValidAddressToQueue. ping success => " + urlType +" , firmware: "+firmwareVersion+",processTime : -1");
					}else {
						firmwareVersion = QBW_LoginHelper.NO_FIRMWARE_RETURN;
					}

					status ="Success";
					{
						Date d2 = new Date();
						time2 = d2.getTime();
						String	cuidres= "";
						// The cuid comparison ignores case and runs only when the server has a
						// stored cuid. A mismatch turns success back into failure and clears the
						// firmware, but qli still keeps the cuid returned by the server.
						if(checkText.contains("cuid")) {
							cuidres = new QCL_CommonFunctions(checkText.toString()).getTagValue("cuid");
							if( cuidres!= null&&(!cuidres.isEmpty() )) {
								qli.setCuid(cuidres);
								if(server.getCuid() != null && (!server.getCuid().isEmpty())) {
									if(cuidres.equalsIgnoreCase(server.getCuid())) {
										qli.setCheckCuidStatus(QBW_QuickLoginInfo.CHECK_CUID_IS_SUCCESS);
									} else {
										//cuid not match
										status 	="Failure";
										firmwareVersion = "";
										reason 	="Compare NAS UUID Fail";
									}
								}
							}
						}
					}
				}
				else {
					// The checks run in this order: certificate, redirect, timeout. After that,
					// any code other than socket exception or unknown host counts as unknown. For
					// example, a successful read of an empty body leaves URL_STATUS_SUCCESS, so it
					// is reported as "Unknown Error".
					if(ctx.getErrorCode() == QBW_CommandResultController.URL_STATUS_FAIL_INVALID_CERTIFICATE){
						reason = "Certificate Error";
						DebugLog.log("0824 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_INVALID_CERTIFICATE=> " + urlType);
					}
					else if(ctx.getErrorCode() == QBW_CommandResultController.URL_STATUS_FAIL_SSL_REDIRECT_ERROR){
						DebugLog.log("0824 putValidAddressToQueue. ping fail ctx.getErrorCode() == ErrorCode.URL_STATUS_FAIL_SSL_REDIRECT_ERROR=> " + urlType);
						// The redirect target was stored on the controller by setUrlRequest when
						// it detected the redirect.
						qli.setRedirectIpAddress(ctx.getRedirectIpAddress());
						qli.setRedirectPort(ctx.getRedirectPort());
						reason = "SSL Redirect";
					}
					else if(ctx.getErrorCode() == QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_TIMEOUT){
						reason = "Timeout";
					}
					else if(ctx.getErrorCode() != QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION && ctx.getErrorCode() != QBW_CommandResultController.URL_STATUS_FAIL_UNKNOW_HOST){
						reason = "Unknown Error";
					}
					else{
						reason = "Exception Error";
					}
					DebugLog.log("0824 putValidAddressToQueue. ping fail => " + urlType);
				}
			}

		}catch (IllegalArgumentException e) {
			reason 	="Exception Error";

			DebugLog.log("0824 putValidAddressToQueue. ping fail => " + urlType);
			System.out.println("Problem, timeout was invalid:");
			e.printStackTrace();
			// Overwrites the preset timeout code so later readers of the controller see a socket
			// exception.
			ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION);
			reason 	="Exception Error";
		} catch (Exception e) {
			DebugLog.log("putValidAddressToQueue. Exception"+e.getMessage());
			reason 	="Exception Error";
		}

		if (item != null) {
			// The record covers the start time, the connect type derived from the possibly
			// rewritten hostIP, the final status and reason, and the server UUID.
			QCL_PrivacyUtil.addCgiAnalytics(context,
					"NAS System",
					"Ping",
					startTime,
					QCL_PrivacyUtil.getConnectType(item.getConnectIPType(), hostIP), status, reason, server.getUniqueID());

		}
		// Set on every path, so a failed probe leaves the empty string.
		qli.setNasFirmware(firmwareVersion);
		return qli;



	}

	/**
	 * Runs a GET with the given timeout in seconds and returns the body with every line ending in
	 * "\n", or "" on error, redirect or cancellation. The outcome is written to ctx as an error
	 * code, and the live connection is registered on ctx only while the request runs.
	 */
	private static String setUrlRequest(final Context context, String strUrlPath, boolean bIsSSL, final QBW_CommandResultController ctx, String strCUID, boolean
			isSslCertificatePass,int timeout) {
		HttpsURLConnection httpsConnection = null;
		HttpURLConnection httpConnection = null;
		BufferedReader reader = null;
		StringBuilder sbReturn = null;
		String line = "";
		String appPackageName = QCL_CommandHelper.getAPPUserAgentName(context);
		String appVersionName = "";
		try {
			try {
				PackageInfo pInfo;
				// If the lookup fails, appVersionName stays empty and the User-Agent ends with a
				// bare trailing space.
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appVersionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			try {

				URL url = null;
				if (!bIsSSL){
					url = new URL(strUrlPath);
					httpConnection = (HttpURLConnection) url.openConnection();
					httpConnection.setUseCaches(false);
					httpConnection.setDoOutput(false);
					httpConnection.setDoInput(true);
					httpConnection.setRequestMethod("GET");
					httpConnection.setRequestProperty("User-Agent",appPackageName + " " + appVersionName);
					// The timeout is in seconds and applies to connect and read separately; for
					// example, 5 becomes 5000 ms for each.
					httpConnection.setConnectTimeout(timeout * 1000);
					httpConnection.setReadTimeout(timeout * 1000);
					if(ctx != null)
						ctx.setHttpUrlConnection(httpConnection);
					reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
				} else {
					url = new URL(strUrlPath);
					httpsConnection = (HttpsURLConnection) url.openConnection();
					// The SSL helper configures the connection with the server UUID and the
					// certificate-pass flag before the request properties are set.
					HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context,strCUID,isSslCertificatePass);
					sslUtil.setConnectionInfo(httpsConnection);
					httpsConnection.setUseCaches(false);
					httpsConnection.setDoOutput(false);
					httpsConnection.setDoInput(true);
					httpsConnection.setRequestMethod("GET");
					httpsConnection.setRequestProperty("User-Agent", appPackageName + " " + appVersionName);
					httpsConnection.setConnectTimeout(timeout * 1000);
					httpsConnection.setReadTimeout(timeout * 1000);
					if(ctx != null)
						ctx.setHttpUrlConnection(httpsConnection);
					reader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
				}
				// The redirect check runs only for plain HTTP and only when not cancelled. A found
				// redirect records the SSL redirect code and its target, then returns "" without
				// reading the body.
				if( httpConnection != null && !bIsSSL && strUrlPath != null && strUrlPath.startsWith("http:"))
				{
					if( !ctx.isCancelled()) {
						QCL_RedirectInfo redirectInfo = QCL_HelperUtil.getRedirectAddress(httpConnection, strUrlPath);
						if (redirectInfo != null) {
							ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SSL_REDIRECT_ERROR);
							ctx.setRedirectIpAddress(redirectInfo.getRedirectIp());
							ctx.setRedirectPort(redirectInfo.getRedirectPort());
							httpConnection.disconnect();
							return "";
						}
					}
				}
				sbReturn = new StringBuilder();
				// Cancellation is checked after each line. It drops the partial body, so the
				// caller gets "".
				while((line = reader.readLine()) != null){
					sbReturn.append(line + "\n");
					if(ctx != null && ctx.isCancelled()){
						if (httpConnection != null && !bIsSSL){
							httpConnection.disconnect();
						}
						if (httpsConnection != null && bIsSSL){
							httpsConnection.disconnect();
						}
						sbReturn = null;
						break;
					}
				}
				// A cancelled read leaves the earlier code in place, which is the timeout preset
				// by checkUrlIsExist.
				if(ctx != null && !ctx.isCancelled())
					ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_SUCCESS);
				reader.close();

			}catch (SocketTimeoutException ste) {
				if(ctx != null && !ctx.isCancelled())
					ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_TIMEOUT);
				DebugLog.log(ste);
			} catch (EOFException eofe) {
				if(ctx != null && !ctx.isCancelled())
					ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION);
				DebugLog.log(eofe);
			}catch (javax.net.ssl.SSLHandshakeException e){
				if(ctx != null && !ctx.isCancelled())
					ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_INVALID_CERTIFICATE);
				DebugLog.log(e);
			}catch (java.net.ConnectException e){
				if(ctx != null && !ctx.isCancelled())
					ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_UNKNOW_HOST);
				DebugLog.log(e);
			}catch (java.io.IOException e){
				if(ctx != null){
					// An IOException whose message contains "not verified" is treated as a
					// certificate failure rather than a socket error.
					if(e.getMessage() != null && e.getMessage().contains("not verified")){
						if(!ctx.isCancelled())
							ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_INVALID_CERTIFICATE);
					}else{
						if(!ctx.isCancelled())
							ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION);
					}
				}
				DebugLog.log(e);
			}catch (Exception e) {
				DebugLog.log(e);
				if(!ctx.isCancelled())
					ctx.setErrorCode(QBW_CommandResultController.URL_STATUS_FAIL_SOCKET_EXCEPTION);
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					DebugLog.log(e);
				}
			}
			// Runs on every exit, including the early redirect return, so ctx never keeps a
			// finished connection.
			if (ctx != null) {
				ctx.setHttpUrlConnection(null);
			}
		}
		// sbReturn is null after a cancellation or when an exception occurred before the read
		// began; both give "".
		if (sbReturn != null) {
			return sbReturn.toString();
		} else {
			return "";
		}
	}

	/**
	 * Returns the trimmed text of the first version element inside the first firmware element, or
	 * "" if any step is missing. For example, a version element holding " 5.1.0 " yields "5.1.0".
	 */
	public static String parseFirmwareVersion(Document doc){
		String result = "";
		String firmwareVersion = "";
		if(doc != null){
			Node firmwareNode = null;
			NodeList firmwareNodeList = null;
			Node versionNode = null;
			NodeList versionNodeList = null;
			doc.getDocumentElement().normalize();
			firmwareNodeList = doc.getElementsByTagName("firmware");
			if(firmwareNodeList != null){
				firmwareNode = firmwareNodeList.item(0);
				// An empty firmware element has no children, so it yields "".
				if(firmwareNode != null && firmwareNode.hasChildNodes()){
					versionNodeList = ((Element)firmwareNode).getElementsByTagName("version");
					if(versionNodeList != null){
						versionNode = versionNodeList.item(0);
						if(versionNode != null){
							versionNodeList = versionNode.getChildNodes();
							// Only the first child is read, so the version text must come first
							// inside its element.
							if(versionNodeList != null && versionNodeList.item(0) != null){
								firmwareVersion = versionNodeList.item(0).getNodeValue();
								DebugLog.log("Firmware Version: "+firmwareVersion);
								if(firmwareVersion != null){
									result = firmwareVersion.trim();
								}
							}else{
								DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
							}
						}else{
							DebugLog.log("versionNode is null! wth!?");
						}
					}else{
						DebugLog.log("versionNodeList is null! wth!?");
					}
				}
			}
		}else{
			DebugLog.log("doc is null! wth!?");
		}
		return result;
	}

	/**
	 *
	 * Get init port number, preferring the internal port of the mapped server.
	 *
	 * @param input : {@code QCL_Server} object for getting init port number.
	 * @param mappedInput : Mapped {@code QCL_Server} object
	 *
	 * @return - init port number.
	 *
	 */
	public static int getMappedInitPort(QCL_Server input, QCL_Server mappedInput){
		// A null server falls back to the constant port, which is used without looking at
		// mappedInput.
		if(input == null)
			return  QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;

		if(mappedInput != null){

			// The input's SSL flag chooses which internal port is used. A zero or negative
			// internal port falls through to the input's own port; for example, an SSL input whose
			// mapped HTTPS port is 0 returns input.getPortInt().
			if(input.isSSL()){
				if(mappedInput.getInternalHttpsPort() > 0){
					return mappedInput.getInternalHttpsPort();
				}
			} else {
				if(mappedInput.getInternalHttpPort() > 0){
					return mappedInput.getInternalHttpPort();
				}
			}
		}
		return input.getPortInt();
	}

	/**
	 *
	 * Get Mapped Service type.
	 *
	 * @param connectIPType : Server list connect ip type
	 *
	 * @return - Mapped Service Type (ex. portForward , cloudlink )
	 *
	 */
	public static String getConnectType(int connectIPType) {
		// The numeric type becomes an address-type string first, so cloudlink types are refined by
		// getTutkConnectType.
		String addressType = QCL_PrivacyUtil.getConnectType(connectIPType);

		return getTutkConnectType(addressType);
	}


	public static String getTutkConnectType(String addressType) {


		// Types that are not cloudlink are returned unchanged, without touching the tunnel
		// wrapper.
		if (!(QCL_PrivacyUtil.isCloudlinkConnect(addressType)))
			return addressType;

		// The acquire is matched by an immediate release once the mode string is read.
		String connectionMode = TutkTunnelWrapper.acquireSingletonObject().getTUTKConnectionMode();
		TutkTunnelWrapper.releaseSingletonObject();
		addressType = QCL_PrivacyUtil.getTutkConnectType(connectionMode);
		return addressType;
	}
}
