package com.zendavel.qfilehd.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;
import com.zendavel.qfilehd.common.component.CloudDriveItem;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.service.OnDownloadListener;
import com.zendavel.qfilehd.service.OnUploadListener;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

/*
 * Shared static state and helpers: file type tables, bitmaps, file downloads,
 * cloud device icons and remote or shared folder path checks.
 */
public class CommonResource {
    private static FileItem fileItem;
    //Photo Album
    private static Thread showFocusPhotoThread=null;
    private static Thread getNextPhotoThread=null;
    private static Thread getpreviousPhotoThread=null;

    private static Context notificationContext;

    /**
     * These category strings are public and not final. Reassigning one later does not change the
     * values already stored in the type tables when the class was loaded.
     */
    public static String ARCHIVE_TYPE="archive";
    public static String AUDIO_TYPE="audio";
    public static String DOCUMENT_TYPE="document";
    public static String PHOTO_TYPE="image";
    public static String SUBTITLE_TYPE="text";
    public static String VIDEO_TYPE="video";

    public static String REMOTE_FOLDER_START_FULLPATH="/remote:";

    /**
     * Keys are lower-case extensions without the leading dot, so looking up "JPG" or ".jpg" finds
     * nothing. Each value is the category string for its table.
     */
    public static HashMap<String,String> AUDIO_TYPE_LIST= new HashMap<>();
    public static HashMap<String,String> PHOTO_TYPE_LIST= new HashMap<>();
    public static HashMap<String,String> VIDEO_TYPE_LIST= new HashMap<>();
    public static HashMap<String,String> DOCUMENT_TYPE_LIST= new HashMap<>();
    public static HashMap<String,String> ARCHIVE_TYPE_LIST= new HashMap<>();
    public static HashMap<String,String> SUBTITLE_TYPE_LIST= new HashMap<>();

    /**
     * These are narrower lists of video types: the system player list holds only 3gp and mp4, and
     * the Chromecast list holds only mp4.
     */
    public static HashMap<String,String> SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST= new HashMap<>();
    public static HashMap<String,String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST= new HashMap<>();

    private static List<OnDownloadListener> mOnDownloadListenerList = new ArrayList<>();
    private static List<OnUploadListener> mOnUploadListenerList = new ArrayList<>();
    private static List<OnAutoPhotoUploadListener> mOnAutoPhotoUploadListenerList = new ArrayList<>();
    private static List<OnAutoPhotoUploadTransferListener> mOnAutoPhotoUploadTransferListenerList = new ArrayList<>();

    private static HashMap<Context, DownloadServiceBinder> sDownloadServiceConnectionMap = new HashMap<>();
    private static HashMap<Context, UploadServiceBinder> sUploadServiceConnectionMap = new HashMap<>();
    private static HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<>();

    // Refreshes the transfer notification for the stored notification context
    private static Runnable updateTransferStatusRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.log("run() >>>>>>>> 10 min coming");
            CommonResource.updateNotification(CommonResource.notificationContext, true);
        }
    };

    static {

        AUDIO_TYPE_LIST.put("mp3",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("m4a",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("aac",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("wav",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("flac",AUDIO_TYPE);
        //Photo
        PHOTO_TYPE_LIST.put("jpg",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("jpe",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("jpeg",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("png",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("gif",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("bmp",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("webp",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("arw",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("srf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("sr2",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("dcr",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("k25",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("kdc",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("cr2",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("crw",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("nef",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("mrw",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("ptx",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("pef",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("raf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("3fr",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("erf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("mef",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("mos",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("orf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("rw2",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("dng",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("x3f",PHOTO_TYPE);

        //video
        VIDEO_TYPE_LIST.put("3gp",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp4",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("avi",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpg",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ts",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2ts",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("wmv",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("divx",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mov",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mkv",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("flv",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rm",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rmvb",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("vob",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m4v",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("asf",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("trp",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m1v",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2t",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mts",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mod",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tod",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2v",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tp",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rmp4",VIDEO_TYPE);

        SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("3gp",VIDEO_TYPE);
        SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("mp4",VIDEO_TYPE);
        // Document
        DOCUMENT_TYPE_LIST.put("txt",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("doc",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("docx",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xls",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xlsx",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xlsm",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("pdf",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("htm",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("html",DOCUMENT_TYPE);
        // PowerPoint
        DOCUMENT_TYPE_LIST.put("ppt",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("pptx",DOCUMENT_TYPE);
        // archive
        ARCHIVE_TYPE_LIST.put("7z",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("gzip",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("gz",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("zip",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("bzip2",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("bz2",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("tar",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("rar",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("tgz",ARCHIVE_TYPE);
        //Subtitle
        SUBTITLE_TYPE_LIST.put("sub",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("sst",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("son",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("srt",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("ssa",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("ass",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("smi",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("psb",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("pjs",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("stl",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("tts",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("vsf",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("zeg",SUBTITLE_TYPE);

        // Add further Chromecast-playable extensions to this array, in lower case and without a
        // dot.
        String[] chromecastSupportList = {"mp4"};
        for(String supportType: chromecastSupportList){
            CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.put(supportType,VIDEO_TYPE);
        }

        DebugLog.log("com.zendavel.qfilehd.activity.welcomepage.common.CommonResource has been initialized!!!");
    }

    public static Thread getShowFocusPhotoThread() {
        return showFocusPhotoThread;
    }

    public static void setShowFocusPhotoThread(Thread showFocusPhotoThread) {
        // A replaced thread that is still running is only asked to stop through interrupt(), and
        // it may still be finishing while the new one starts. The argument must be non-null and
        // not yet started, since start() is called on it.
        if(CommonResource.showFocusPhotoThread!=null && CommonResource.showFocusPhotoThread.isAlive()){
            CommonResource.showFocusPhotoThread.interrupt();
        }
        CommonResource.showFocusPhotoThread = showFocusPhotoThread;
        CommonResource.showFocusPhotoThread.start();
    }

    /**
     * Unlike setShowFocusPhotoThread, this only stores the thread; it neither starts it nor
     * interrupts the previous one.
     */
    public static void setGetNextPhotoThread(Thread getNextPhotoThread) {
        CommonResource.getNextPhotoThread = getNextPhotoThread;
    }

    public static Thread getGetNextPhotoThread() {
        return getNextPhotoThread;
    }

    /**
     * Only stores the thread; starting it and stopping an earlier one are up to the caller.
     */
    public static void setGetpreviousPhotoThread(Thread getpreviousPhotoThread) {
        CommonResource.getpreviousPhotoThread = getpreviousPhotoThread;
    }

    public static Thread getGetpreviousPhotoThread() {
        return getpreviousPhotoThread;
    }

    public static Bitmap getBitmapFromServer(FileItem fileItem){
        // The thumbnail option is appended with "&", so the item path must already carry a query
        // string.
        return getBitmapFromServer(fileItem.getPath()+ "&type=thumb");
    }
    /**
     * Returns null when the URL is malformed, the connection or read fails, or the stream cannot
     * be decoded as an image.
     */
    public static Bitmap getBitmapFromServer(String Url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(Url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);

        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (MalformedURLException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);

        }
        return bm;
    }
    public static ImageView getImageViewbyFile(ImageView iv, File file){
        return getImageViewbyFile(iv, file, 1);
    }
    public static Bitmap getBitmapByFile(File file ,int insidesample){
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize shrinks each side by that factor. For example, 4 turns a 4000x3000 image
        // into 1000x750, and values below 1 act as 1.
        options.inSampleSize = insidesample;
        bm = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        return bm;
    }
    public static ImageView getImageViewbyFile(ImageView iv, File file,int insidesample){
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = insidesample;
        bm = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        iv.setImageBitmap(bm);
        return iv;
    }

    public static ImageView getFullImageViewbyFile(ImageView _iv, File file){
        Bitmap b =BitmapFactory.decodeFile(file.getAbsolutePath());
        int width = b.getWidth();
        int height = b.getHeight();
        DebugLog.log("width: "+b.getWidth());
        DebugLog.log("height: "+b.getHeight());
        Matrix mtx = new Matrix();

        // Landscape bitmaps are turned 90 degrees so the result is never wider than tall. For
        // example, 4000x3000 becomes 3000x4000, while a square image is left as it is.
        if(width> height){
            mtx.setRotate(90);
        }

        Bitmap rotatedBitmap = Bitmap.createBitmap(b,0,0,width,height, mtx, true);

        _iv.setImageBitmap(rotatedBitmap );
        return _iv;
    }

    /**
     * Exceptions are logged and the same cachefile object is returned either way, so callers must
     * check that the file exists before using it.
     */
    public static File getFileFromServer(File cachefile,String Url) {
        try {
            URL aURL = new URL(Url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            DebugLog.log("ready to get file length");
            // The length is only logged; it does not limit or check the copy below.
            long serverFileLength=Long.parseLong(conn.getHeaderField("Content-Length"));
            DebugLog.log("file length:" + serverFileLength);

            // The body is written to a sibling file named with "temp" appended and moved onto
            // cachefile only after the whole stream is copied. This keeps a partly received body
            // out of cachefile.
            File tempFileName = new File(cachefile.getAbsoluteFile()+"temp");
            InputStream is = conn.getInputStream();
            FileOutputStream fos=new FileOutputStream(tempFileName);
            byte[] data = new byte[8192];
            int nRead = 0;
            // read returns -1 at end of stream, which ends the loop. With an 8192-byte buffer, a
            // 20000-byte body is copied as 8192 + 8192 + 3616.
            while ((nRead = is.read(data)) > 0) {
                fos.write(data,0,nRead);
            }
            fos.flush();
            fos.close();
            FileUtils.moveFile(tempFileName, cachefile);
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (MalformedURLException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        return cachefile;
    }
    public static File getSmallAlbumFileFromServer(File cachefile,FileItem fileItem) {
        // Asks for the "s100" thumbnail by appending to the item path's existing query string, as
        // getBitmapFromServer does.
        return getFileFromServer(cachefile,fileItem.getPath()+ "&type=thumb&size=s100");
    }

    public static void setFileItem(FileItem fileItem) {
        CommonResource.fileItem = fileItem;
    }

    public static FileItem getFileItem() {
        return fileItem;
    }

    private static ArrayList<CloudDriveItem> cloudDeviceList = new ArrayList<>();

    public static ArrayList<CloudDriveItem> getCloudDeviceList(){
        return cloudDeviceList;
    }
    /**
     * The contents are copied into the held list instead of replacing it, so lists returned
     * earlier by the getter see the new items. Passing null just empties it.
     */
    public static void setCloudDeviceList(ArrayList<CloudDriveItem> list){
        cloudDeviceList.clear();
        if(list == null){
            return;
        }
        cloudDeviceList.addAll(list);
    }

    /**
     * A size of exactly 16 returns the 16 icon; any other size returns the 50 icon. An empty
     * string comes back for a null or empty protocol, an empty device list or no matching
     * protocol.
     */
    public static String getCloudDeviceIconLink(String connectivities, int size){
        String iconLink = "";
        if(connectivities == null || connectivities.isEmpty()){
            return "";
        }

        if(cloudDeviceList == null || cloudDeviceList.size() == 0){
            return "";
        }

        try {
            for (int i = 0; i < cloudDeviceList.size(); i++) {
                if(connectivities.equals(cloudDeviceList.get(i).getProtocol())){
                    // The first device whose protocol equals connectivities wins; later duplicates
                    // are ignored.
                    return size != 16 ?
                            cloudDeviceList.get(i).getIcon_50():cloudDeviceList.get(i).getIcon_16();
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return iconLink;
    }

    public static String generateCloudDeviceIconUrl(QCL_Session session, String iconPath){
        String url = iconPath;
        // A null or empty iconPath, or a missing session, returns iconPath unchanged.
        if(iconPath == null || iconPath.isEmpty()){
            return iconPath;
        }

        if(session == null){
            return iconPath;
        }

        try {
            // The URL is a plain concatenation of the session's SSL, host and port values followed
            // by iconPath, so iconPath must carry its own leading separator.
            url = session.getSSL() + session.getServerHost() + session.getPort() + iconPath;
        }catch (Exception e){
            DebugLog.log(e);
        }
        return url;
    }

    public static boolean isRemoteCloudDefaultIcon(String protocol){
        if(protocol == null || protocol.isEmpty()){
            return false;
        }

        // Only these three protocols count, and the match is case-sensitive, so "CIFS" returns
        // false.
        if (protocol.equals("cifs") || protocol.equals("ftpfs") || protocol.equals("davfs"))
            return true;
        else
            return false;
    }



    private static ArrayList<FileItem> shareFolderList = new ArrayList<>();
    public static ArrayList<FileItem> getShareFolderList(){
        return shareFolderList;
    }
    /**
     * Copies into the held list, as setCloudDeviceList does. Passing null leaves the share list
     * empty, which makes the folder checks below return false.
     */
    public static void setShareFolderList(ArrayList<FileItem> list){
        shareFolderList.clear();
        if(list == null){
            return;
        }
        shareFolderList.addAll(list);
    }

    public static boolean isInMPTorODDFolder(String currentFolderPath){

        if(currentFolderPath== null || currentFolderPath.isEmpty()){
            return false;
        }

        if(shareFolderList == null || shareFolderList.size()== 0){
            return false;
        }

        for(int i = 0; i < shareFolderList.size(); i++){
            FileItem itemTemp = shareFolderList.get(i);
            if(isMPTorODDDeivce(itemTemp.getIconType())){
                // Both sides end with the separator so a share name only matches whole path
                // segments. With share "USB", "/usb/photos" becomes "/usb/photos/" and matches
                // "/usb/", while "/usbdisk" becomes "/usbdisk/" and does not. Both sides are
                // lower-cased, so the match ignores case.
                String targetPath = File.separator + itemTemp.getName().toLowerCase() + File.separator;
                String CurrentPath = currentFolderPath.toLowerCase() + File.separator;
                if(CurrentPath.startsWith(targetPath)){
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isInISOFolder(String currentFolderPath){

        if(currentFolderPath== null || currentFolderPath.isEmpty()){
            return false;
        }

        if(shareFolderList == null || shareFolderList.size()== 0){
            return false;
        }

        for(int i = 0; i < shareFolderList.size(); i++){
            FileItem itemTemp = shareFolderList.get(i);
            if(isISODeivce(itemTemp.getIconType())){
                // Same segment rule as isInMPTorODDFolder. For share "ISO1", "/iso1" matches
                // because it becomes "/iso1/", but "/iso10/a" does not.
                String targetPath = File.separator + itemTemp.getName().toLowerCase() + File.separator;
                DebugLog.log("0405 targetPath: "+targetPath );
                String CurrentPath = currentFolderPath.toLowerCase() + File.separator;
                DebugLog.log("0405 currentPath: "+CurrentPath );
                if(CurrentPath.startsWith(targetPath)){
                    return true;
                }
            }
        }

        return false;
    }



    public static boolean isRemoteCifsType(String protocol){
        if(protocol == null || protocol.isEmpty()){
            return false;
        }

        if(getCurrentFolderPath() == null || getCurrentFolderPath().isEmpty()){
            return false;
        }

        // True only when the current folder is under "/remote:" and the protocol is exactly
        // "cifs".
        if((getCurrentFolderPath().startsWith(CommonResource.REMOTE_FOLDER_START_FULLPATH)) && protocol.equals("cifs")){
            return true;
        }else{
            return false;
        }
    }

    // Thumbnails are allowed in every folder
    public static boolean isInRemoteFolderCanShowThumb(String path){
        if(isRemoteFolder(path)){
            getShareFolderList();
        }
        return true;
    }

    public static boolean isInRemoteFolder(){
        return isRemoteFolder(getCurrentFolderPath());
    }

    public static boolean isInRemoteNotCacheMount(){
        // Remote folders that isInCacheMountFolder accepts are excluded.
        return (isRemoteFolder(getCurrentFolderPath()) && !isInCacheMountFolder(getCurrentFolderPath()));
    }

    public static boolean isRemoteFolder(String path){
        boolean isRemote = false;
        try {
            // The "/remote:" prefix test is case-sensitive, and null or empty paths count as not
            // remote.
            if(path != null && !path.isEmpty() && path.startsWith(REMOTE_FOLDER_START_FULLPATH)){
                isRemote = true;
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return isRemote;
    }

    /**
     * This object is reachable only through a static field, so its finalizer and log line can run
     * only once the class itself is unloaded.
     */
    private static final Object FINAL=new Object() {
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            DebugLog.log("com.zendavel.qfilehd.activity.welcomepage.common.CommonResource has been finalized!!!");
        }
    };

    private static ArrayList<FileItem> teamFolderList = new ArrayList<>();                           // team folder
    public static boolean hasTeamFolder(){
        if (teamFolderList != null && teamFolderList.size() > 0){
            return true;
        }else {
            return false;
        }
    }
}
