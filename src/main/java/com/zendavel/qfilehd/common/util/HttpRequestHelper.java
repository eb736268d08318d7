/*
 * Sends HTTP GET and POST requests and either returns the whole response body as a string or hands
 * back the open connection. Each get and post overload opens a plain HttpURLConnection or an
 * HttpsURLConnection, chosen by the server or session SSL prefix, by the URL scheme or by a
 * boolean flag. On the HTTPS path it first passes the connection to
 * CommonResource.setConnectionInfo, then turns caching off, sets a fixed User-Agent and timeouts,
 * reads the reply line by line and disconnects in finally; exceptions are logged and turned into
 * an empty string. The postAndGetConnection overloads write the body and return the live
 * connection, letting IOException reach the caller, who must read the response and disconnect.
 */
package com.zendavel.qfilehd.common.util;

import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestHelper {
	
	/**
	 * Integer codes for the two request methods; the methods below set the method name as a string
	 * instead of taking one of these.
	 */
	public static final int GET = 0;
	public static final int POST = 1;

	/**
	 * GET using the server's SSL prefix to pick the connection type, with fixed 30-second connect
	 * and read timeouts; returns the body, a partial body if reading fails midway, or "" if the
	 * request could not be set up.
	 */
	public static String get(String urlString, QCL_Server qs) {
		StringBuilder resultStr =null;
		HttpURLConnection urlConn= null;
		HttpsURLConnection urlConns= null;
		try {
			if(qs.getSSL().equals("https://")){
				URL url = new URL(urlString);
				urlConns = (HttpsURLConnection) url.openConnection();
			}else{
				URL url = new URL(urlString);
				urlConn = (HttpURLConnection)url.openConnection();
			}
			// After the branch above exactly one of urlConn and urlConns is non-null, so this test
			// decides which of the two identical configuration paths runs.
			if(urlConn!=null){
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(false);
				urlConn.setRequestMethod("GET");
				urlConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				// Timeouts are in milliseconds: 30 * 1000 = 30000 ms, so 30 seconds each for
				// connecting and for waiting on data.
				urlConn.setConnectTimeout(30 * 1000);
				urlConn.setReadTimeout(30 * 1000);
				urlConn.connect();
			}else{
				// Called while the HTTPS connection is still unconnected and before the other
				// settings, with the server's unique ID and its certificate-pass flag.
				CommonResource.setConnectionInfo(urlConns,qs.getUniqueID(),qs.isSslCertificatePass(),null);
				
				urlConns.setUseCaches(false);
				urlConns.setDoInput(true);
				urlConns.setDoOutput(false);
				urlConns.setRequestMethod("GET");
				urlConns.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				urlConns.setConnectTimeout(30 * 1000);
				urlConns.setReadTimeout(30 * 1000);
				urlConns.connect();
			}
			BufferedReader in;
			// Whichever connection was opened supplies the response stream. getInputStream throws
			// for an error status such as 404 or 500, so error replies end in the catch block
			// rather than being returned.
			if(urlConns!=null){
				in = new BufferedReader(new InputStreamReader(urlConns.getInputStream()));
			}else{
				in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			}
			String inputLine;
			resultStr = new StringBuilder();

			// readLine strips CR, LF or CRLF, and each line is re-appended with "\n". For example,
			// the body "a\r\nb" becomes "a\nb\n", so a non-empty result always ends with a
			// newline. Characters are decoded with the platform default charset.
			while ((inputLine = in.readLine()) != null)
				resultStr.append(inputLine + "\n");

			in.close();
		} catch (Exception e) {
			// Every failure, from a malformed URL to a timeout or an error status, is only logged
			// here; the caller sees it as an empty or partial string.
			DebugLog.log(e);
		} finally {
			// Runs on success and on failure alike, releasing whichever of the two connections was
			// actually opened.
			if(urlConn!=null)
				urlConn.disconnect();
			if(urlConns!=null)
				urlConns.disconnect();
		}

		// resultStr stays null only if an exception came before it was created, giving ""; once
		// created, whatever was read before a failure is returned.
		return (resultStr != null) ? resultStr.toString() : "";
		
	}

	/**
	 * Same as the three-argument form with a 30-second timeout.
	 */
	public static String get(String urlString, String uniqueID){
		return get(urlString, uniqueID, 30);
	}
	
	/**
	 * GET that picks HTTPS from the URL text itself rather than from a server object, with a
	 * caller-given timeout in seconds.
	 */
	public static String get(String urlString, String uniqueID, int timeout){
		StringBuilder resultStr =null;
		HttpURLConnection urlConn= null;
		HttpsURLConnection urlConns= null;
		try {
			if(urlString.startsWith("https")) {
				URL url = new URL(urlString);
				urlConns = (HttpsURLConnection) url.openConnection();
			}else{
				URL url = new URL(urlString);
				urlConn = (HttpURLConnection)url.openConnection();
			}
			if(urlConn!=null){
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(false);
				urlConn.setRequestMethod("GET");
				urlConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				// Seconds to milliseconds: a timeout of 15 gives 15000 ms. Zero means no timeout
				// for HttpURLConnection, and a negative value throws IllegalArgumentException,
				// which is caught and yields "".
				urlConn.setConnectTimeout(timeout * 1000);
				urlConn.setReadTimeout(timeout *1000);
				urlConn.connect();
			}else{
				// The certificate-pass argument is always true here, since no server object is
				// available to supply it.
				CommonResource.setConnectionInfo(urlConns,uniqueID,true,null);
				
				urlConns.setUseCaches(false);
				urlConns.setDoInput(true);
				urlConns.setDoOutput(false);
				urlConns.setRequestMethod("GET");
				urlConns.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				urlConns.setConnectTimeout(timeout*1000);
				urlConns.setReadTimeout(timeout*1000);
				urlConns.connect();
			}
			BufferedReader in;
			if(urlConns!=null){
				in = new BufferedReader(new InputStreamReader(urlConns.getInputStream()));
			}else{
				in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			}
			String inputLine;
			resultStr = new StringBuilder();

			while ((inputLine = in.readLine()) != null)
				resultStr.append(inputLine + "\n");

			in.close();
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if(urlConn!=null)
				urlConn.disconnect();
			if(urlConns!=null)
				urlConns.disconnect();
		}

		return (resultStr != null) ? resultStr.toString() : "";
		
	}
	
	/**
	 * Same as the three-argument session form with a 30-second timeout.
	 */
	public static String get(String urlString, QCL_Session session){
		return get(urlString, session, 30);
	}
	
	/**
	 * Session-based GET; the session's SSL prefix picks the connection type and its server
	 * supplies the ID and certificate flag for HTTPS.
	 */
	public static String get(String urlString, QCL_Session session, int timeout ){
		StringBuilder resultStr =null;
		HttpURLConnection urlConn= null;
		HttpsURLConnection urlConns= null;
		try {
			if(session.getSSL().equals("https://")){
				URL url = new URL(urlString);
				urlConns = (HttpsURLConnection) url.openConnection();
			}else{
				URL url = new URL(urlString);
				urlConn = (HttpURLConnection)url.openConnection();
			}
			if(urlConn!=null){
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(false);
				urlConn.setRequestMethod("GET");
				urlConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				// Login methods 5 and 6 override the caller's timeout with 60 seconds; every other
				// method uses the timeout argument, for example 30 -> 30000 ms.
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConn.setConnectTimeout(60 * 1000);
					urlConn.setReadTimeout(60 * 1000);
				}else {
					urlConn.setConnectTimeout(timeout * 1000);
					urlConn.setReadTimeout(timeout * 1000);
				}
				urlConn.connect();
			}else{
				// The unique ID and certificate flag come from the session's server, so the
				// session must have a non-null server on this path.
				CommonResource.setConnectionInfo(urlConns,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(),null);
				
				urlConns.setUseCaches(false);
				urlConns.setDoInput(true);
				urlConns.setDoOutput(false);
				urlConns.setRequestMethod("GET");
				urlConns.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConns.setConnectTimeout(60 * 1000);
					urlConns.setReadTimeout(60 * 1000);
				}else {
					urlConns.setConnectTimeout(timeout * 1000);
					urlConns.setReadTimeout(timeout * 1000);
				}
				urlConns.connect();
			}
			BufferedReader in;
			if(urlConns!=null){
				in = new BufferedReader(new InputStreamReader(urlConns.getInputStream()));
			}else{
				in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			}
			String inputLine;
			resultStr = new StringBuilder();

			while ((inputLine = in.readLine()) != null)
				resultStr.append(inputLine + "\n");

			in.close();
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if(urlConn!=null)
				urlConn.disconnect();
			if(urlConns!=null)
				urlConns.disconnect();
		}

		return (resultStr != null) ? resultStr.toString() : "";
		
	}
	
	/**
	 * Session-based GET where the caller's flag, not the session's SSL prefix, picks HTTPS; the
	 * timeout is 30 seconds unless the login method is 5 or 6.
	 */
	public static String get(String urlString, QCL_Session session , boolean useNewUrl ){
		StringBuilder resultStr =null;
		HttpURLConnection urlConn= null;
		HttpsURLConnection urlConns= null;
		try {
			// true forces the HttpsURLConnection cast whatever the URL scheme; an http URL here
			// throws ClassCastException, which is caught and gives "".
			if(useNewUrl){
				URL url = new URL(urlString);
				urlConns = (HttpsURLConnection) url.openConnection();
			}else{
				URL url = new URL(urlString);
				urlConn = (HttpURLConnection)url.openConnection();
			}
			if(urlConn!=null){
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(false);
				urlConn.setRequestMethod("GET");
				urlConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConn.setConnectTimeout(60 * 1000);
					urlConn.setReadTimeout(60 * 1000);
				}else {
					urlConn.setConnectTimeout(30 * 1000);
					urlConn.setReadTimeout(30 * 1000);
				}
				urlConn.connect();
			}else{
				CommonResource.setConnectionInfo(urlConns,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(),null);
				
				urlConns.setUseCaches(false);
				urlConns.setDoInput(true);
				urlConns.setDoOutput(false);
				urlConns.setRequestMethod("GET");
				urlConns.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConns.setConnectTimeout(60 * 1000);
					urlConns.setReadTimeout(60 * 1000);
				}else {
					urlConns.setConnectTimeout(30 * 1000);
					urlConns.setReadTimeout(30 * 1000);
				}
				urlConns.connect();
			}
			BufferedReader in;
			if(urlConns!=null){
				in = new BufferedReader(new InputStreamReader(urlConns.getInputStream()));
			}else{
				in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			}
			String inputLine;
			resultStr = new StringBuilder();

			while ((inputLine = in.readLine()) != null)
				resultStr.append(inputLine + "\n");

			in.close();
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if(urlConn!=null)
				urlConn.disconnect();
			if(urlConns!=null)
				urlConns.disconnect();
		}

		return (resultStr != null) ? resultStr.toString() : "";
		
	}
	
	/**
	 * Same as the four-argument form with a 30-second timeout.
	 */
	public static String post(String urlString, QCL_Session session, String postData){
		return post(urlString, session, postData, 30);
	}
	
	
	/**
	 * POST of a string body, choosing the connection type from the session's SSL prefix; the reply
	 * is read and returned like the GET variants.
	 */
	public static String post(String urlString, QCL_Session session, String postData, int timeout) {
		StringBuilder resultStr = null;
		HttpURLConnection urlConn = null;
		HttpsURLConnection urlConns = null;
		DataOutputStream dos = null;

		// Logs only the body length, never its content.
		if(postData != null)
			DebugLog.log("postData.length(): " + postData.length());
		
		try {
			if(session.getSSL().equals("https://")){
				URL url = new URL(urlString);
				urlConns = (HttpsURLConnection) url.openConnection();
			}
			else{
				URL url = new URL(urlString);
				urlConn = (HttpURLConnection) url.openConnection();
			}
			
			if(urlConn!=null){
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConn.setConnectTimeout(60 * 1000);
					urlConn.setReadTimeout(60 * 1000);
				}else {
					urlConn.setConnectTimeout(timeout * 1000);
					urlConn.setReadTimeout(timeout * 1000);
				}
				// writeBytes sends one byte per char, so the char count equals the number of bytes
				// sent, as fixed-length mode requires. A null body skips this, and the request
				// goes out with no body.
				if(postData != null)
					urlConn.setFixedLengthStreamingMode(postData.length());
				
				// getOutputStream connects implicitly, so this path needs no explicit connect
				// call; setup calls after this point would be too late.
				dos = new DataOutputStream(urlConn.getOutputStream());
				if(null != dos && null != postData)
					dos.writeBytes(postData);
			}else{
				CommonResource.setConnectionInfo(urlConns,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(),null);
				urlConns.setUseCaches(false);
				urlConns.setDoInput(true);
				urlConns.setDoOutput(true);
				urlConns.setRequestMethod("POST");
				urlConns.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConns.setConnectTimeout(60 * 1000);
					urlConns.setReadTimeout(60 * 1000);
				}else {
					urlConns.setConnectTimeout(timeout * 1000);
					urlConns.setReadTimeout(timeout * 1000);
				}
				if(postData != null)
					urlConns.setFixedLengthStreamingMode(postData.length());
				
				dos = new DataOutputStream(urlConns.getOutputStream());
				if(null != dos && null != postData)
					dos.writeBytes(postData);
			}
			
			BufferedReader in;
			// Reading the input stream completes the exchange and yields the server's reply to the
			// body just written.
			if(urlConns!=null){
				in = new BufferedReader(new InputStreamReader(urlConns.getInputStream()));
			}
			else{
				in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			}
			String inputLine;
			resultStr = new StringBuilder();

			while ((inputLine = in.readLine()) != null)
				resultStr.append(inputLine + "\n");

			in.close();
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if(urlConn!=null)
				urlConn.disconnect();
			if(urlConns!=null)
				urlConns.disconnect();
		}

		return (resultStr != null) ? resultStr.toString() : "";
	}

	/**
	 * POST that encodes the body to bytes first, as UTF-8 or in the platform default charset, so
	 * the declared length matches the real byte count. For example, "é" is 1 char but 2 UTF-8
	 * bytes, and fixed-length mode is given 2.
	 */
	public static String post(String urlString, QCL_Session session, String postData, boolean isUTF8) {
		StringBuilder resultStr = null;
		HttpURLConnection urlConn = null;
		HttpsURLConnection urlConns = null;
		DataOutputStream dos = null;
		byte[] postDataBytes = null;

		try {
			if(postData != null)
				postDataBytes = isUTF8 ? postData.getBytes("UTF-8") : postData.getBytes();

			// A null body returns "" before any connection is opened; the finally block still
			// runs, but both connections are null.
			if(postDataBytes == null)
				return "";

			if(session.getSSL().equals("https://")){
				URL url = new URL(urlString);
				urlConns = (HttpsURLConnection) url.openConnection();
			}
			else{
				URL url = new URL(urlString);
				urlConn = (HttpURLConnection) url.openConnection();
			}
			
			if(urlConn!=null){
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				// The timeout here is 30 seconds, or 60 for login methods 5 and 6.
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConn.setConnectTimeout(60 * 1000);
					urlConn.setReadTimeout(60 * 1000);
				}else {
					urlConn.setConnectTimeout(30 * 1000);
					urlConn.setReadTimeout(30 * 1000);
				}
				if(postData != null)
					urlConn.setFixedLengthStreamingMode(postDataBytes.length);
				
				dos = new DataOutputStream(urlConn.getOutputStream());
				if(null != dos && null != postData)
					dos.write(postDataBytes);
			}else{
				CommonResource.setConnectionInfo(urlConns,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(),null);
				urlConns.setUseCaches(false);
				urlConns.setDoInput(true);
				urlConns.setDoOutput(true);
				urlConns.setRequestMethod("POST");
				urlConns.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConns.setConnectTimeout(60 * 1000);
					urlConns.setReadTimeout(60 * 1000);
				}else {
					urlConns.setConnectTimeout(30 * 1000);
					urlConns.setReadTimeout(30 * 1000);
				}
				if(postData != null)
					urlConns.setFixedLengthStreamingMode(postDataBytes.length);
				
				dos = new DataOutputStream(urlConns.getOutputStream());
				if(null != dos && null != postData)
					dos.write(postDataBytes);
			}
			
			BufferedReader in;
			if(urlConns!=null){
				in = new BufferedReader(new InputStreamReader(urlConns.getInputStream()));
			}
			else{
				in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			}
			String inputLine;
			resultStr = new StringBuilder();

			while ((inputLine = in.readLine()) != null)
				resultStr.append(inputLine + "\n");

			in.close();
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if(urlConn!=null)
				urlConn.disconnect();
			if(urlConns!=null)
				urlConns.disconnect();
		}

		return (resultStr != null) ? resultStr.toString() : "";
	}
	

	/**
	 * Replaces every '+' with "%20", for example "a+b+c" -> "a%20b%20c". A literal plus already in
	 * the input is turned into %20 as well. The input must not be null, because contains would
	 * throw.
	 */
	public static String replaceBlank(String input)
	{
		if(input.contains("+"))
		{
			return input.replace("+", "%20");
		}

		return input;
	}

	/**
	 * POST that always encodes the body as UTF-8 and lets the flag, not the session's SSL prefix,
	 * choose HTTPS. A null body returns "" without connecting.
	 */
	public static String post(String urlString, QCL_Session session, boolean useNewUrl, String postData){
		StringBuilder resultStr = null;
		HttpURLConnection urlConn = null;
		HttpsURLConnection urlConns = null;
		DataOutputStream dos = null;
		byte[] postDataBytes = null;

		try {
			if(postData!=null)
				postDataBytes = postData.getBytes("UTF-8");

			if(postDataBytes == null)
				return "";

			if(useNewUrl){
				URL url = new URL(urlString);
				urlConns = (HttpsURLConnection) url.openConnection();
			}
			else{
				URL url = new URL(urlString);
				urlConn = (HttpURLConnection) url.openConnection();
			}
			
			if(urlConn!=null){
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConn.setConnectTimeout(60 * 1000);
					urlConn.setReadTimeout(60 * 1000);
				}else {
					urlConn.setConnectTimeout(30 * 1000);
					urlConn.setReadTimeout(30 * 1000);
				}
				// The length comes from the encoded byte array, so multi-byte characters are
				// counted correctly.
				urlConn.setFixedLengthStreamingMode(postDataBytes.length);
				dos = new DataOutputStream(urlConn.getOutputStream());
				if(null != dos)
					dos.write(postDataBytes);
			}else{
				CommonResource.setConnectionInfo(urlConns,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(),null);
				urlConns.setUseCaches(false);
				urlConns.setDoInput(true);
				urlConns.setDoOutput(true);
				urlConns.setRequestMethod("POST");
				urlConns.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
				if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
					urlConns.setConnectTimeout(60 * 1000);
					urlConns.setReadTimeout(60 * 1000);
				}else {
					urlConns.setConnectTimeout(30 * 1000);
					urlConns.setReadTimeout(30 * 1000);
				}
				urlConns.setFixedLengthStreamingMode(postDataBytes.length);
				
				dos = new DataOutputStream(urlConns.getOutputStream());
				if(null != dos)
					dos.write(postDataBytes);
			}
			
			BufferedReader in;
			if(urlConns!=null){
				in = new BufferedReader(new InputStreamReader(urlConns.getInputStream()));
			}
			else{
				in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			}
			String inputLine;
			resultStr = new StringBuilder();

			while ((inputLine = in.readLine()) != null)
				resultStr.append(inputLine + "\n");

			in.close();
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if(urlConn!=null)
				urlConn.disconnect();
			if(urlConns!=null)
				urlConns.disconnect();
		}

		return (resultStr != null) ? resultStr.toString() : "";
		
	}
	/**
	 * POST that writes the body and returns the connection without reading the reply. A null body
	 * returns null. The caller must read the status or stream, which finishes the request, and
	 * then disconnect. Failures propagate instead of being logged.
	 */
	public static HttpURLConnection postAndGetConnection(String urlString, String postData) throws IOException {
		HttpURLConnection conn;
		HttpsURLConnection connS;

		DataOutputStream dos=null;
		if(postData==null)return null;
		// Encodes with the platform default charset, and the fixed length below is taken from
		// these bytes.
		byte[] postDataBytes = postData.getBytes();
		
		if(postDataBytes == null)return null;
		
		// Only a URL starting with "http:" is treated as plain; every other URL is cast to
		// HttpsURLConnection, so it must really be https or a ClassCastException reaches the
		// caller.
		if(urlString.startsWith("http:")){
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();		
		}else{
			URL url = new URL(urlString);
			connS = (HttpsURLConnection) url.openConnection();		
			// Passes the URL string itself as the identifier argument and true as the certificate
			// flag.
			CommonResource.setConnectionInfo(connS,urlString,true,null);
			conn=connS;
		}
		
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
		conn.setReadTimeout(60*1000);
		conn.setConnectTimeout(60*1000);
		// Fixed-length mode must be set before the output stream is opened; the body then has to
		// be exactly this many bytes.
		conn.setFixedLengthStreamingMode(postDataBytes.length);
		//set header
		conn.setRequestProperty("Charset", "UTF-8"); 
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Connection", "Keep-Alive");
		
		// Opening the output stream connects and sends the headers. The stream is not closed here,
		// and no response is read before returning.
		dos = new DataOutputStream(conn.getOutputStream());
		if(null != dos)
			dos.write(postDataBytes);

		return conn;
	}

	
	public static HttpURLConnection postAndGetConnection(String urlString, QCL_Session session, String postData) throws IOException {
		HttpURLConnection conn;

		DataOutputStream dos=null;
		if(postData==null)return null;
		byte[] postDataBytes = postData.getBytes();
		
		if(postDataBytes == null)return null;
		
		if(session.getSSL().equals("http://")){
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();		
		}else{
			URL url = new URL(urlString);
			conn = (HttpsURLConnection) url.openConnection();		
			CommonResource.setConnectionInfo((HttpsURLConnection) conn,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(),null);
		}
		
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
		// Both branches set 60 seconds, so the login method does not change the timeout in this
		// method.
		if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(60 * 1000);
		}else {
			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(60 * 1000);
		}
		conn.setFixedLengthStreamingMode(postDataBytes.length);
		//set header
		conn.setRequestProperty("Charset", "UTF-8"); 
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Connection", "Keep-Alive");
		
		dos = new DataOutputStream(conn.getOutputStream());
		if(null != dos)
			dos.write(postDataBytes);
		
		return conn;
	}
	
	/**
	 * Like the two-argument version, but the caller gives the identifier for setConnectionInfo and
	 * may supply its own headers.
	 */
	public static HttpURLConnection postAndGetConnection(String urlString, String postData, String uniqueID, HashMap<String, String> headerFiels) throws IOException 
	{
		HttpURLConnection conn;
		HttpsURLConnection connS;
		
		DataOutputStream dos = null;
		if(postData==null)return null;
		byte[] postDataBytes = postData.getBytes();
		
		if (postDataBytes == null)return null;
		
		if(urlString.startsWith("http:"))
		{
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();		
		}else
		{
			URL url = new URL(urlString);
			connS = (HttpsURLConnection) url.openConnection();			
			CommonResource.setConnectionInfo(connS,uniqueID,true,null);
			conn = connS;
		}
		
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
		conn.setReadTimeout(60*1000);
		conn.setConnectTimeout(60*1000);		
		conn.setFixedLengthStreamingMode(postDataBytes.length);
		// A non-null map replaces the three default headers entirely, so an empty map sends none
		// of Charset, Content-Type or Connection. setRequestProperty overwrites an existing key,
		// so a "User-Agent" entry replaces the one set above.
		if(null != headerFiels)
		{
			Iterator<Map.Entry<String, String>> iterator = headerFiels.entrySet().iterator();
			Map.Entry<String, String> entry = null;
			
			while(iterator.hasNext())
			{
				entry = iterator.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		else
		{
			//set header
			conn.setRequestProperty("Charset", "UTF-8"); 
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Connection", "Keep-Alive");
		}
		
		dos = new DataOutputStream(conn.getOutputStream());
		if(null != dos)
			dos.write(postDataBytes);
		
		return conn;
	}
	
	public static HttpURLConnection postAndGetConnection(String urlString, QCL_Session session, String postData, HashMap<String, String> headerFiels) throws IOException 
	{
		HttpURLConnection conn;
		
		DataOutputStream dos = null;
		if(postData==null)return null;
		byte[] postDataBytes = postData.getBytes();
		
		if (postDataBytes == null)return null;
		
		if(session.getSSL().equals("http://"))
		{
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();		
		}else
		{
			URL url = new URL(urlString);
			conn = (HttpsURLConnection) url.openConnection();			
			CommonResource.setConnectionInfo((HttpsURLConnection) conn,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(),null);
		}
		
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());

		// Both branches give 60 seconds, whatever the login method.
		if(session.getLoginMethod()==5||session.getLoginMethod()==6) {
			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(60 * 1000);
		}else {
			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(60 * 1000);
		}
		conn.setFixedLengthStreamingMode(postDataBytes.length);
		
		// Same header rule as the overload above: a non-null map is applied as is, in the map's
		// iteration order, instead of the defaults.
		if(null != headerFiels)
		{
			Iterator<Map.Entry<String, String>> iterator = headerFiels.entrySet().iterator();
			Map.Entry<String, String> entry = null;
			
			while(iterator.hasNext())
			{
				entry = iterator.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		else
		{
			//set header
			conn.setRequestProperty("Charset", "UTF-8"); 
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Connection", "Keep-Alive");
		}
		
		// The body is written on the returned connection, and the caller owns it from here: it
		// must read the reply and call disconnect.
		dos = new DataOutputStream(conn.getOutputStream());
		if(null != dos)
			dos.write(postDataBytes);
		
		return conn;
	}
}
