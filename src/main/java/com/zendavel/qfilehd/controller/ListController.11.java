package com.zendavel.qfilehd.controller;

import android.content.Context;
import android.os.Environment;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.database.data.QCL_PreDownloadInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import org.talraren.util.UtilString;

public class ListController {
    /**
     * Shared cancel flag for every download here. Callers set it true before starting one;
     * clearing it makes the running copy loop close both streams at the next chunk and the method
     * return null. Because it is static, clearing it cancels whichever download is running.
     */
    public static boolean isloading = false;
    /**
     * Last progress percentage written by the copy loops and read through getProgress. It is
     * shared by all downloads and is not reset by downloadFilefromShareLink.
     */
    private static int progressTemp = 0;

    /**
     * Plain GET that returns the body as text, or "" on any failure, including a null URL.
     * TimeoutInseconds is in seconds and the read timeout is twice the connect timeout: 10 gives
     * 10000 ms to connect and 20000 ms to read.
     */
    public static String getRequest(String strUrl, int TimeoutInseconds, QBW_CommandResultController cancelCTR) {
        StringBuilder sbURLResult = null;
        try {

            // The scheme of strUrl picks the branch; only the HTTPS branch passes connection info,
            // with strUrl itself and true.
            if (strUrl.startsWith("https:")) {
                URL url = new URL(strUrl);
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                if (strUrl != null) {
                    CommonResource.setConnectionInfo(httpsConn, strUrl, true, null);
                } else {
                    CommonResource.setConnectionPass(httpsConn, null);
                }
                httpsConn.setUseCaches(false);
                httpsConn.setDoOutput(false);
                httpsConn.setDoInput(true);

                httpsConn.setRequestMethod("GET");
                httpsConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpsConn.setConnectTimeout(TimeoutInseconds * 1000);
                httpsConn.setReadTimeout(TimeoutInseconds * 2 * 1000);
                httpsConn.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                // readLine drops line terminators, so each line gets "\n" back. The result always
                // ends with "\n", and any "\r\n" in the body becomes "\n".
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            } else {
                URL url = new URL(strUrl);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setUseCaches(false);
                httpConn.setDoOutput(false);
                httpConn.setDoInput(true);

                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpConn.setConnectTimeout(TimeoutInseconds * 1000);
                httpConn.setReadTimeout(TimeoutInseconds * 2 * 1000);
                httpConn.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            }
        } catch (SocketTimeoutException stoe) {
            DebugLog.log(stoe);
            // A timeout is reported to the controller only when the request was not cancelled, so
            // a cancel is not turned into a timeout error.
            if (cancelCTR != null && !cancelCTR.isCancelled()) {
                cancelCTR.setErrorCode(66);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        String strURLResult = "";
        if (sbURLResult != null) {
            strURLResult = sbURLResult.toString();
        }
        return strURLResult;
    }

    /**
     * Same as the other getRequest, but both timeouts are already in milliseconds, and the HTTPS
     * branch follows session.getSSL() rather than the scheme of url.
     */
    public static String getRequest(String url, QCL_Session session, int ConnTimeout, int ConnTimeout2) {
        StringBuilder sbURLResult = null;
        try {
            if (session.getSSL().equals("https://")) {
                URL u = new URL(url);
                HttpsURLConnection httpsCon = (HttpsURLConnection) u.openConnection();
                if (session.getServer() != null) {
                    CommonResource.setConnectionInfo(httpsCon, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(httpsCon, null);
                }
                httpsCon.setUseCaches(false);
                httpsCon.setDoOutput(false);
                httpsCon.setDoInput(true);

                httpsCon.setRequestMethod("GET");
                httpsCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpsCon.setConnectTimeout(ConnTimeout);
                httpsCon.setReadTimeout(ConnTimeout2);
                httpsCon.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            } else {
                URL u = new URL(url);
                HttpURLConnection httpCon = (HttpURLConnection) u.openConnection();
                httpCon.setUseCaches(false);
                httpCon.setDoOutput(false);
                httpCon.setDoInput(true);

                httpCon.setRequestMethod("GET");
                httpCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpCon.setConnectTimeout(ConnTimeout);
                httpCon.setReadTimeout(ConnTimeout2);
                httpCon.connect();
                DebugLog.log("Connection_response_code" + httpCon.getResponseCode());
                BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                String line;
                sbURLResult = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sbURLResult.append(line + "\n");
                }
                in.close();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        String strURLResult = "";
        if (sbURLResult != null) {
            strURLResult = sbURLResult.toString();
        }
        return strURLResult;
    }

    public static int getProgress() {
        return progressTemp;
    }

    /**
     * Accepts only a bare file name. Null, empty, "." and ".." are rejected, and so is any name
     * with a separator, since File.getName keeps only the last segment ("a/b.txt" gives "b.txt",
     * which differs). This keeps the written file directly inside the target folder.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Builds the share-link download URL without sending it, and returns "" if encoding fails. The
     * path parameter is added only when the encoded path is non-empty.
     */
    public static String getDownloadhareLinkUrl(FileItem fileitem) {
        String url = "";
        try {
            String path = URLEncoder.encode(CommonResource.getShareLinkDownloadCgiPath(fileitem.getFolderPath()), "UTF-8");
            String feature = URLEncoder.encode(fileitem.getName(), "UTF-8");
            path = replaceBlank(path);
            feature = replaceBlank(feature);
            url = fileitem.getSharelinkPrefixUrl() + "&fid=" + fileitem.getFid() + "&&openfolder=forcedownload&filename=" + feature;
            if (path != null && !path.isEmpty()) {
                url = url + "&path=" + path;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Downloads a share-link item into folderPath and returns the written file, or null for a
     * rejected name, any failure or a cancel.
     */
    public static File downloadFilefromShareLink(Context context, FileItem fileitem, String folderPath) {
        try {
            QCL_ExternalStoragePermissionInfo storagePermissionInfo = null;
            List<QCL_ExternalStoragePermissionInfo> storagePermissionInfoList = QCL_SAFFunc.getExternalStoragePermissionInfo(context);
            if (storagePermissionInfoList != null && storagePermissionInfoList.size() > 0) {
                for (QCL_ExternalStoragePermissionInfo storagePermissionInfoTemp : storagePermissionInfoList) {
                    // The first permitted external storage location that isHasSubPath matches for
                    // folderPath decides the write route. With a match the file is written through
                    // SAF; without one it goes through a plain FileOutputStream.
                    if (QCL_StorageHelper.isHasSubPath(folderPath, storagePermissionInfoTemp.mAbsolutePath)) {
                        storagePermissionInfo = storagePermissionInfoTemp;
                        break;
                    }
                }
            }

            // Checked before any stream is opened, so a rejected name creates no file and no
            // folder.
            if (!isPlainFileName(fileitem.getName())) {
                return null;
            }

            OutputStream os = null;
            File folder = new File(folderPath);
            // folderPath is joined to the name with no separator, so it must end with one:
            // "/sdcard/Download/" and "a.txt" give "/sdcard/Download/a.txt".
            File tempDestFile = new File(folderPath + fileitem.getName());

            if (storagePermissionInfo == null) {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                os = new FileOutputStream(tempDestFile, false);
            } else {
                os = QCL_SAFFunc.openExternalStorageDocumentFile(context, storagePermissionInfo, folderPath + fileitem.getName(), false);

            }

            InputStream is = null;

            String path = URLEncoder.encode(CommonResource.getShareLinkDownloadCgiPath(fileitem.getFolderPath()), "UTF-8");
            String feature = URLEncoder.encode(fileitem.getName(), "UTF-8");
            path = replaceBlank(path);
            feature = replaceBlank(feature);

            String url = fileitem.getSharelinkPrefixUrl();
            // These parameters go in the POST body, not in the URL.
            String property = "&fid=" + fileitem.getFid() + "&openfolder=forcedownload&filename=" + feature;
            if (path != null && !path.isEmpty()) {
                property = property + "&path=" + path;
            }

            // Progress is measured against the size reported for the item, not the response
            // length. Example: 4096 bytes read of a size of "8192" gives 50. A non-numeric size
            // throws here and the method returns null.
            float fileLength = Float.parseFloat(fileitem.getSize());

            DebugLog.log("file length: " + fileLength);

            // Post the download parameters to the share link
            HttpURLConnection conn = HttpRequestHelper.postAndGetConnection(url, property);
            if (conn != null) {
                is = conn.getInputStream();
            }

            if (is == null) {
                return null;
            }

            int nRead = 0;
            float sumCount = 0;
            byte[] data = new byte[8192];

            // A read of 0 or -1 ends the copy.
            while ((nRead = is.read(data)) > 0) {
                if (!isloading) {
                    os.close();
                    is.close();
                    break;
                }
                os.write(data, 0, nRead);
                sumCount += nRead;
                int progress = (int) (sumCount / fileLength * 100);
                progressTemp = progress;
            }
            if (isloading) {
                os.flush();
                os.close();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The local file takes the NAS time. A time not in "yyyy/MM/dd HH:mm:ss" throws here,
            // and the method returns null even though the content was written. This also runs
            // after a cancel, on the partial file.
            tempDestFile.setLastModified(sdf.parse(fileitem.getTime()).getTime());

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }
        if (isloading) {
            return new File(folderPath + fileitem.getName());
        } else {
            return null;
        }
    }
    /**
     * Downloads the item into the app temp folder and keeps it as a cached copy tracked in the
     * pre-download list, keyed by server unique ID and full temp path.
     */
    public static File downloadFilefromServer(QCL_Session session, FileItem fileitem, Context context) {
        QCL_PreDownloadListController preDownloadController = QCL_PreDownloadListController.getInstance(context);
        String fullTmpFilePath = UtilString.getTempFolderFullPath(context) + fileitem.getName();
        File tempDestFile = new File(fullTmpFilePath);
        File folder = new File(UtilString.getTempFolderFullPath(context));
        try {
            // Checked before the temp folder or the file is touched, so a rejected name returns
            // null with nothing created.
            if (!isPlainFileName(fileitem.getName())) {
                return null;
            }
            String path = "";
            String strTeamFolderPath = "";
            progressTemp = 0;
            String feature = URLEncoder.encode(tempDestFile.getName(), "UTF-8");

            // A search result carries its own folder; only otherwise is the path derived from the
            // current folder. In the search case strTeamFolderPath stays empty, and that empty
            // value is what the sid and CGI type lookups receive.
            if (fileitem.getSearchPath() != null && fileitem.getSearchPath().length() > 0) {
                path = URLEncoder.encode(fileitem.getSearchPath(), "UTF-8");
                path = replaceBlank(path);
            } else {
                String strPath = CommonResource.getCurrentFolderPath();
                strTeamFolderPath = CommonResource.getTeamFolderPath(strPath);
                path = URLEncoder.encode(strTeamFolderPath, "UTF-8");
                path = replaceBlank(path);
            }
            feature = replaceBlank(feature);

            // mkdir creates only the last folder level, so the parent of the temp folder must
            // already exist; otherwise createNewFile throws and the method returns null.
            if (!folder.exists()) {
                folder.mkdir();
            }
            int nRead = 0;
            byte[] data = new byte[8192];
            String cgiSid = "";

            cgiSid = CommonResource.getCgiConnectSid(session, strTeamFolderPath);

            String cgiType = CommonResource.getCgiType(session.getServer(), strTeamFolderPath);

            // A missing file means no usable cache, so the file is created first and then filled.
            // It stays on disk even when the request or the copy fails afterwards.
            if (!tempDestFile.exists()) {
                tempDestFile.createNewFile();
                String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
                String property = "func=download&sid=" + cgiSid + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1";
                // ES NAS models use a different download endpoint and also need the user name in
                // the request.
                if ((session != null) && (session.getServer() != null) && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                    url = session.getSSL() + session.getServerHost() + session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
                    property = property + "&username=" + session.getServer().getUsername();
                }
                float fileLength = Float.parseFloat(fileitem.getSize());

                DebugLog.log("file length: " + fileLength);
                HttpURLConnection conn = HttpRequestHelper.postAndGetConnection(url, session, property);

                InputStream is = null;

                if (conn != null) {
                    is = conn.getInputStream();
                }

                if (is == null) {
                    return null;
                }

                FileOutputStream fos = new FileOutputStream(tempDestFile);

                float sumCount = 0;
                int progress = 0;
                while ((nRead = is.read(data)) > 0) {
                    if (!isloading) {// user cancel it
                        fos.close();
                        is.close();
                        break;
                    }
                    fos.write(data, 0, nRead);
                    sumCount += nRead;
                    progress = (int) (sumCount / fileLength * 100);
                    progressTemp = progress;
                }
                if (isloading) {
                    fos.flush();
                    fos.close();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                tempDestFile.setLastModified(sdf.parse(fileitem.getTime()).getTime());

                // only a completed download is recorded as a valid cached copy
                if (isloading && (preDownloadController != null) && (session != null) && (session.getServer() != null)) {
                    QCL_PreDownloadInfo downloadInfo = new QCL_PreDownloadInfo();
                    downloadInfo.setmServeruniqueId(session.getServer().getUniqueID());
                    downloadInfo.setFileName(fullTmpFilePath);
                    downloadInfo.setmLastNASFileTime(fileitem.getTime());
                    // The record is written after setLastModified so the stored cache time equals
                    // what lastModified() returns at the next lookup; storing it earlier would
                    // make every later lookup miss.
                    downloadInfo.setmLastCacheFileTime(String.valueOf(tempDestFile.lastModified()));
                    preDownloadController.insert(downloadInfo);
                }

                // After a cancel the partial file stays on disk with no record, so the next call
                // deletes it and downloads again.
                if (isloading) {
                    return tempDestFile;
                }
                return null;
            } else {
                if ((session != null) && (session.getServer() != null)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    // fails early when the NAS file time cannot be parsed
                    sdf.parse(fileitem.getTime());

                    QCL_PreDownloadInfo downloadInfo = null;
                    if (preDownloadController != null) {
                        downloadInfo = preDownloadController.query(session.getServer().getUniqueID(), fullTmpFilePath);
                    }

                    // A cached copy is reused only when the stored record matches both the NAS
                    // time of the item and the current last-modified value of the file. Any other
                    // state, including a file left by an interrupted download with no record,
                    // falls through to delete and download again.
                    if ((downloadInfo != null) && downloadInfo.getmLastNASFileTime().equals(fileitem.getTime()) && downloadInfo.getmLastCacheFileTime().equals(String.valueOf(tempDestFile.lastModified()))) {
                        return tempDestFile;
                    }

                    // If the stale file cannot be deleted, nothing is downloaded and the method
                    // falls through to return null.
                    boolean deleteResult = tempDestFile.delete();
                    if (deleteResult) {
                        //same path but different content , delete and download.
                        tempDestFile.createNewFile();
                        String url = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType;
                        String property = "func=download&sid=" + session.getSid() + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1";
                        if ((session != null) && (session.getServer() != null) && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                            url = session.getSSL() + session.getServerHost() + session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
                            property = property + "&username=" + session.getServer().getUsername();
                        }
                        float fileLength = Float.parseFloat(fileitem.getSize());

                        DebugLog.log("file length: " + fileLength);
                        HttpURLConnection conn = HttpRequestHelper.postAndGetConnection(url, session, property);

                        InputStream is = null;

                        if (conn != null) {
                            is = conn.getInputStream();
                        }

                        if (is == null) {
                            return null;
                        }

                        FileOutputStream fos = new FileOutputStream(tempDestFile);

                        float sumCount = 0;
                        int progress = 0;
                        while ((nRead = is.read(data)) > 0) {
                            if (!isloading) {// user cancel it
                                fos.close();
                                is.close();
                                break;
                            }
                            fos.write(data, 0, nRead);
                            sumCount += nRead;
                            progress = (int) (sumCount / fileLength * 100);
                            progressTemp = progress;
                        }
                        if (isloading) {
                            fos.flush();
                            fos.close();
                        }

                        tempDestFile.setLastModified(sdf.parse(fileitem.getTime()).getTime());

                        // only a completed download is recorded as a valid cached copy
                        if (isloading && preDownloadController != null && (session != null) && (session.getServer() != null)) {
                            QCL_PreDownloadInfo insertInfo = new QCL_PreDownloadInfo();
                            insertInfo.setmServeruniqueId(session.getServer().getUniqueID());
                            insertInfo.setFileName(fullTmpFilePath);
                            insertInfo.setmLastNASFileTime(fileitem.getTime());
                            insertInfo.setmLastCacheFileTime(String.valueOf(tempDestFile.lastModified()));
                            preDownloadController.insert(insertInfo);
                        }

                        if (isloading) {
                            return tempDestFile;
                        }
                        return null;
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        return null;
    }
    /**
     * Downloads a subtitle into the fixed tmp folder under external storage, named tempSubfile.
     * tmTime must be epoch milliseconds written as digits; anything else throws at Long.parseLong,
     * and the method returns null after the file was written.
     */
    public static File downloadSubtitlefromServer(QCL_Session session, String strFolderPath, String strFileName, String tempSubfile, String tmTime) {

        File tempDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/" + tempSubfile);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/");
        try {
            progressTemp = 0;
            String path = "";
            String feature = URLEncoder.encode(strFileName, "UTF-8");
            String strPath = strFolderPath;
            // The request uses the team folder path of strFolderPath, and that same path selects
            // the sid and CGI type.
            String strTeamPath = CommonResource.getTeamFolderPath(strPath);
            path = URLEncoder.encode(strTeamPath, "UTF-8");

            feature = replaceBlank(feature);
            path = replaceBlank(path);

            if (!folder.exists()) {
                folder.mkdir();
            }
            int nRead = 0;
            byte[] data = new byte[8192];

            String cgiSid = "";
            cgiSid = CommonResource.getCgiConnectSid(session, strTeamPath);

            String cgiType = CommonResource.getCgiType(session.getServer(), strTeamPath);
            tempDestFile.createNewFile();
            String str = null;
            if ((session != null) && (session.getServer() != null) && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                str = session.getSSL() + session.getServerHost() + session.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
                str = str + "func=download&sid=" + session.getSid() + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1&username=" + session.getServer().getUsername();
            } else {
                str = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=download&sid=" + cgiSid + "&isfolder=0&source_path=" + path + "&source_file=" + feature + "&source_total=1";
            }


            // The whole request is a GET with all parameters in the URL.
            URLConnection conn = new URL(str).openConnection();

            InputStream is = null;

            if (conn != null) {
                is = conn.getInputStream();
            }

            if (is == null) {
                return null;
            }

            // Progress here uses the response Content-Length instead of an item size.
            float totalLength = conn.getContentLength();
            FileOutputStream fos = new FileOutputStream(tempDestFile);

            float sumCount = 0;
            int progress = 0;
            while ((nRead = is.read(data)) > 0) {
                if (!isloading) {// user cancel it
                    fos.close();
                    is.close();
                    break;
                }
                fos.write(data, 0, nRead);
                sumCount += nRead;
                progress = (int) (sumCount / totalLength * 100);
                progressTemp = progress;
            }
            if (isloading) {
                fos.flush();
                fos.close();
            }

            tempDestFile.setLastModified(Long.parseLong(tmTime));
            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tmTime:" + tmTime);
            DebugLog.log(" 1223 downloadSubtitlefromServer()2 tempDestFile.lastModified():" + tempDestFile.lastModified());

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        if (isloading) {
            return tempDestFile;
        } else {//cancel
            return null;
        }
    }
    
    /**
     * Fetches subtitle data for the file at offset totalSec into the fixed tmp folder. The folder
     * path goes to the server as given, with no team folder mapping.
     */
    public static File downloadRealtimeSubtitlefromServer(QCL_Session session, String strFolderPath, String strFileName, String tempSubfile, String totalSec, String startOffset) {

        File tempDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/" + tempSubfile);
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/tmp/");
        try {
            
            progressTemp = 0;
            String fileName = URLEncoder.encode(strFileName, "UTF-8");
            String path1 = URLEncoder.encode(strFolderPath, "UTF-8");

            fileName = replaceBlank(fileName);
            path1 = replaceBlank(path1);

            if (!folder.exists()) {
                folder.mkdir();
            }
            int nRead = 0;
            byte[] data = new byte[8192];

            String cgiSid = "";
            cgiSid = CommonResource.getCgiConnectSid(session, strFolderPath);

            String cgiType = CommonResource.getCgiType(session.getServer(), strFolderPath);
            tempDestFile.createNewFile();
            String str = null;

            str = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/" + cgiType + "func=subtitle&sid=" + cgiSid + "&index=0&path=" + path1 + "&file_name=" + fileName + "&offset=" + totalSec;

            URLConnection conn;
            InputStream is;
            float totalLength;

            // HTTPS is chosen by the session setting, not by the URL; both branches set the same
            // headers and timeouts.
            if (session.getSSL().equals("https://")) {
                URL url = new URL(str);
                HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
                if (session.getServer() != null) {
                    CommonResource.setConnectionInfo(httpsCon, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                } else {
                    CommonResource.setConnectionPass(httpsCon, null);
                }
                httpsCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpsCon.setUseCaches(false);
                httpsCon.setDoOutput(false);
                httpsCon.setDoInput(true);

                httpsCon.setRequestMethod("GET");
                // Fixed timeouts: 30 s to connect and 60 s to read.
                httpsCon.setConnectTimeout(30 * 1000);
                httpsCon.setReadTimeout(2 * 30 * 1000);
                conn = httpsCon;

                is = conn.getInputStream();

                totalLength = ((HttpsURLConnection) conn).getContentLength();
            } else {
                URL url = new URL(str);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestProperty("User-Agent", "Generic NAS File Explorer for Android " + QfileApplication.getVersion());
                httpCon.setUseCaches(false);
                httpCon.setDoOutput(false);
                httpCon.setDoInput(true);

                httpCon.setRequestMethod("GET");
                httpCon.setConnectTimeout(30 * 1000);
                httpCon.setReadTimeout(2 * 30 * 1000);
                conn = httpCon;

                // getResponseCode already sends the request; getInputStream below reads that same
                // response.
                DebugLog.log("Connection_response_code:" + httpCon.getResponseCode());

                is = conn.getInputStream();

                totalLength = (float) conn.getContentLength();
            }

            if (is == null) {
                return null;
            }

            FileOutputStream fos = new FileOutputStream(tempDestFile);

            float sumCount = 0;
            int progress = 0;
            while ((nRead = is.read(data)) > 0) {
                if (!isloading) {// user cancel it
                    fos.close();
                    is.close();
                    break;
                }
                fos.write(data, 0, nRead);
                sumCount += nRead;
                progress = (int) (sumCount / totalLength * 100);
                progressTemp = progress;
            }
            // On cancel this returns at once. Both streams were already closed in the loop, and
            // this method never sets a last-modified time.
            if (!isloading) {
                return null;
            }

            fos.flush();
            fos.close();

        } catch (Exception e) {
            DebugLog.log(e);
            return null;
        }

        if (isloading) {
            return tempDestFile;
        } else {//cancel
            return null;
        }
    }
}
