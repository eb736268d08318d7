package com.zendavel.qfilehd.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

import com.nostra13.universalimageloader.cache.disc.naming.HashUtil;
import com.zendavel.qfilehd.activity.transferstatus.DownloadCenter;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CommonResource {

    public static String                 REMOTE_FOLDER_START_PATH = "remote:";
    public static String                 REMOTE_FOLDER_START_FULLPATH = "/" + REMOTE_FOLDER_START_PATH;

    private static ArrayList<FileItem>   photoList                = null;
    private static FileItem              currentPhotoItem         = null;
    private static ArrayList<FileItem>   audioList                = null;
    private static int                   currentAudioIndex        = 0;
    private static ArrayList<DiskInfo>   externalDiskList         = new ArrayList<>();
    private static ArrayList<FileItem>   videoList                = null;
    private static LinkedList<String>    currentFolderPath        = null;
    private static LinkedList<String>    currentSearchFolderPath  = null;
    private static String                currentRealLocalPath     = "";
    private static ArrayList<FileItem>   remoteFolderList         = new ArrayList<FileItem>();
    private static ArrayList<FileItem>   teamFolderList           = new ArrayList<FileItem>();
    private static ArrayList<FileItem>   myFavoriteFolderList     = new ArrayList<FileItem>();
    private static ArrayList<FileItem>   fileList                 = null;
    private static DownloadCenter   downloadCenter           = null;
    private static Dialog                loadingProgressDialog    = null;

    private static DownloadService       sDownloadService                 = null;
    private static DownloadServiceToken  mDownloadServiceToken            = null;
    private static Context               mContext                         = null;
    private static HashMap<Context, DownloadServiceBinder> sDownloadServiceConnectionMap = null;
    private static Intent                mCurrentDownloadServiceIntent    = null;

    private static UploadService         sUploadService                   = null;
    private static UploadServiceToken    mUploadServiceToken              = null;

    public static ArrayList<FileItem> getTeamFolderList() {
        return teamFolderList;
    }

    public static void setTeamFolderList(ArrayList<FileItem> teamFolderList) {
        CommonResource.teamFolderList.clear();
        if(teamFolderList == null){
            return;
        }
        CommonResource.teamFolderList.addAll(teamFolderList);
    }

    public static String getTeamFolderDisplayPath(String originalPath){
        if (originalPath == null || originalPath.isEmpty() || !originalPath.startsWith("qtf://")){
            return originalPath;
        }
        String displayPath = originalPath;
        try {
            String fullPathTmp =  originalPath;
            if(!fullPathTmp.endsWith(File.separator)){
                fullPathTmp = fullPathTmp + File.separator;
            }

            // search for the separator that ends the root team folder, past the "qtf://" prefix
            int startIndex = 7;

            int slashCount = fullPathTmp.indexOf(File.separator, startIndex);

            String rootTeamFolderPathOriginal = fullPathTmp.substring(0,slashCount);
            String rootTeamFolderPathDisplay = getTeamFolderDisplayName(rootTeamFolderPathOriginal);
            displayPath = originalPath.replace(rootTeamFolderPathOriginal,rootTeamFolderPathDisplay);
        }catch (Exception e){
            e.printStackTrace();
        }
        return displayPath;
    }

    public static String getTeamFolderQtfNasId(String originalPath){

        if (originalPath == null || originalPath.isEmpty() || !originalPath.startsWith("qtf://")){
            return "";
        }
        if(CommonResource.teamFolderList == null || CommonResource.teamFolderList.size() == 0){
            return "";
        }

        String sharedId = "";
        for(int i=0;i<CommonResource.teamFolderList.size();++i){
            FileItem teamItem = CommonResource.teamFolderList.get(i);
            if(teamItem == null || teamItem.getOriginalPath() == null){
                continue;
            }
            if(originalPath.startsWith(teamItem.getOriginalPath())){
                sharedId = teamItem.getTeamFolderNasId();
                if(sharedId == null || sharedId.isEmpty() || sharedId.equals("--------")){
                    sharedId = teamItem.getTeamFolderShareId() == null ? "" : teamItem.getTeamFolderShareId();
                }
                break;
            }
        }
        return sharedId;
    }

    public static String getTeamFolderDisplayName(String originalPath){
        if (originalPath == null || originalPath.isEmpty() || !originalPath.startsWith("qtf://")){
            return originalPath;
        }
        if(CommonResource.teamFolderList == null || CommonResource.teamFolderList.size() == 0){
            return originalPath;
        }

        String displayPath = originalPath;
        for(int i=0;i<CommonResource.teamFolderList.size();++i){
            FileItem teamItem = CommonResource.teamFolderList.get(i);
            if(teamItem == null || teamItem.getOriginalPath() == null){
                continue;
            }
            if(teamItem.getOriginalPath().equals(originalPath)){
                displayPath = teamItem.getName();
                break;
            }

        }
        return displayPath;
    }

    public static ArrayList<FileItem> getRemoteFolderList() {
        return remoteFolderList;
    }

    public static void setRemoteFolderList(ArrayList<FileItem> remoteFolderList) {
        CommonResource.remoteFolderList.clear();
        if(remoteFolderList == null){
            return;
        }
        CommonResource.remoteFolderList.addAll(remoteFolderList);
    }

    public static String getRemoteFolderDisplayName(String originalPath,boolean checkCacheMount){

        if(originalPath == null || originalPath.isEmpty()){
            return originalPath;
        }
        String strippedPath = originalPath;

        if(strippedPath.startsWith(REMOTE_FOLDER_START_FULLPATH)){
            strippedPath = strippedPath.substring(1);
        }

        if(!strippedPath.startsWith(REMOTE_FOLDER_START_PATH)){
            return originalPath;
        }

        if(CommonResource.remoteFolderList == null || CommonResource.remoteFolderList.size() == 0){
            return originalPath;
        }

        String displayPath = originalPath;
        String cmpPath = File.separator + strippedPath + File.separator;
        try {
            for(int i=0;i<CommonResource.remoteFolderList.size();++i){
                FileItem remoteItem = CommonResource.remoteFolderList.get(i);
                if(checkCacheMount && remoteItem.getRemoteIsCacheMount() == 0){
                    continue;
                }
                String cmpRemotePath = remoteItem.getOriginalPath() + File.separator;
                if(cmpPath.startsWith(cmpRemotePath)){
                    if(cmpPath.equals(cmpRemotePath)){
                        displayPath = remoteItem.getName();
                    }else{
                        displayPath = (File.separator + strippedPath).replace(remoteItem.getOriginalPath(),remoteItem.getName());
                    }
                    break;
                }
            }
        }catch (Exception e){
            DebugLog.log(e);

        }
        return displayPath;
    }

    public static String getRemoteFolderDisplayName(String originalPath){
        return getRemoteFolderDisplayName(originalPath,false);
    }

    public static ArrayList<DiskInfo> getExternalDiskList() {
        return externalDiskList;
    }

    public static void setExternalDiskList(ArrayList<DiskInfo> externalDiskList) {
        CommonResource.externalDiskList.clear();
        if(externalDiskList == null){
            return;
        }
        CommonResource.externalDiskList.addAll(externalDiskList);
    }

    public static String getExternalDiskSelect(String path){

        if(externalDiskList == null || externalDiskList.size() == 0){
            return "";
        }
        try{
            for(int i=0;i<externalDiskList.size();++i){
                String shareFolder = externalDiskList.get(i).getShareFolder();
                if(shareFolder != null && !shareFolder.isEmpty()){
                    if(shareFolder.equals(path)){
                        return externalDiskList.get(i).getDiskSelected();
                    }
                }
                String diskList = externalDiskList.get(i).getDiskList();
                if(diskList != null && !diskList.isEmpty()){
                    if(diskList.equals(path)){
                        return externalDiskList.get(i).getDiskSelected();
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);

        }
        return "";
    }

    public static boolean isExternalUSBDisk(ArrayList<DiskInfo> diskInfoList,String path){
        if(path == null || path.isEmpty()){
            return false;
        }
        if(diskInfoList == null || diskInfoList.size() == 0){
            return false;
        }

        for(int i=0;i<diskInfoList.size();++i){
            String shareFolder = diskInfoList.get(i).getShareFolder();
            if(shareFolder != null && !shareFolder.isEmpty()){
                if(shareFolder.equals(path)){
                    return true;
                }
            }
            String diskList = diskInfoList.get(i).getDiskList();
            if(diskList != null && !diskList.isEmpty()){
                if(diskList.equals(path)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMyFavoriteFolder(String fullPath){
        if(CommonResource.myFavoriteFolderList == null || CommonResource.myFavoriteFolderList.size() == 0){
            return false;
        }
        if(fullPath.startsWith("qtf://")){
            fullPath = "/home/.Qsync/.qtf_TeamFolder/" + fullPath;
        }
        for(int i=0;i<CommonResource.myFavoriteFolderList.size();++i){
            String tmpPath = CommonResource.myFavoriteFolderList.get(i).getMyFavoriteFullPath();
            if(tmpPath.startsWith("qtf://")){
                tmpPath = "/home/.Qsync/.qtf_TeamFolder/" + tmpPath;
            }
            if(fullPath.equals(tmpPath)){
                return true;
            }
        }
        return false;
    }

    public static ArrayList<FileItem> getMyFavoriteFolderList() {
        return myFavoriteFolderList;
    }

    public static void setMyFavoriteFolderList(ArrayList<FileItem> myFavoriteFolderList) {
        CommonResource.myFavoriteFolderList.clear();
        if(myFavoriteFolderList == null){
            return;
        }
        CommonResource.myFavoriteFolderList.addAll(myFavoriteFolderList);
    }

    public static void setCurrentFolderPath(LinkedList<String> currentFolderPath) {
        if(currentFolderPath == null){
            return;
        }
        try {
            CommonResource.currentFolderPath = new LinkedList<String>();
            for(int i=0;i<currentFolderPath.size();++i){
                CommonResource.currentFolderPath.add(currentFolderPath.get(i));
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    public static LinkedList<String> getCurrentFolderPathLinkedList() {
        return currentFolderPath;
    }

    public static String getCurrentFolderPath() {
        String path = "";
        try{
            if(currentFolderPath!=null){
                if(currentFolderPath.size()>0){
                    for(String _path : currentFolderPath){
                        path+=_path;
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

        return path;
    }

    public static String getCurrentRealFolderPath(FileItem fileItem) {
        String path = getCurrentFolderPath();
        if(fileItem != null){
            if(fileItem.getOriginalPath() == null || fileItem.getOriginalPath().isEmpty()){
                if(fileItem.getSearchPath() == null || fileItem.getSearchPath().isEmpty()){
                    path = getCurrentFolderPath();
                }else{
                    path = fileItem.getSearchPath();
                }
            }else{
                path = fileItem.getOriginalPath();
            }
        }
        return path;
    }

    public static String getCurrentSecondFolderPath() {
        int count = 0;
        String path = "";
        for(String _path:currentFolderPath){
            if(count>0){
                path+=_path;
            }
            count++;
        }
        return path;
    }
    public static String getOriginalSecondFolderPath(String path) {
        int lastIndex = path.indexOf("/",1);

        if(lastIndex > 0 && lastIndex < path.length()){
            return path.substring(lastIndex, path.length());
        }else if(lastIndex == -1){
            return "";
        }else{
            return path;
        }

    }

    public static String getCurrentFullFolderPath(FileItem fileItem) {
        String path = getCurrentFolderPath();
        if(fileItem != null){
            if(fileItem.getOriginalPath().isEmpty()){
                path = getCurrentFolderPath();
                if(currentRealLocalPath != null && !currentRealLocalPath.isEmpty()){
                    path = currentRealLocalPath + getCurrentSecondFolderPath()+"/"+fileItem.getName();
                }else{
                    path = path+"/"+fileItem.getName();
                }
            }else{
                if(currentRealLocalPath != null && !currentRealLocalPath.isEmpty()){
                    path = currentRealLocalPath + getOriginalSecondFolderPath(fileItem.getOriginalPath())+"/"+fileItem.getName();
                }else{
                    path = fileItem.getOriginalPath()+"/"+fileItem.getName();
                }
            }
        }
        return path;
    }

    public static String getImageLoaderCacheName(QCL_Server qnapServer,FileItem fileItem,int size){
        String useName = getCurrentFullFolderPath(fileItem);
        String path = getCurrentFullFolderPath(fileItem);
        if((fileItem == null)||(qnapServer == null)){
            useName = path;
        }else{
            useName= HashUtil.computeSha256HexString(String.format("&server=%s&filename=%s&size=%d&mt=%s", qnapServer.getUniqueID(), path, size, fileItem.getTime()));
        }

        if(fileItem!=null){
            if(fileItem.getPath()!=null){
                if(fileItem.getPath().contains("share.cgi?")){
                    //share file will change cgi value as filename. So need to fix it.
                    useName = fileItem.getPath();
                }
            }
        }
        return useName;
    }

    public static void setCurrentSearchFolderPath(LinkedList<String> currentSearchFolderPath) {
        CommonResource.currentSearchFolderPath = currentSearchFolderPath;
    }

    public static LinkedList<String> getCurrentSearchFolderPathLinkedList() {
        return currentSearchFolderPath;
    }

    public static String getCurrentSearchFolderPath() {
        String path = "";
        if (currentSearchFolderPath == null) {
            return path;
        }
        try{
            for(String _path : currentSearchFolderPath){
                path+=_path;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return path;
    }

    public static void setCurrentAudioIndex(int currentAudioIndex) {
        CommonResource.currentAudioIndex = currentAudioIndex;
    }

    public static int getCurrentAudioIndex() {
        return currentAudioIndex;
    }

    public static void setCurrentPhotoItem(FileItem currentPhotoItem) {
        CommonResource.currentPhotoItem = currentPhotoItem;
    }

    public static FileItem getCurrentPhotoItem() {
        return currentPhotoItem;
    }

    public static void setAudioList(ArrayList<FileItem> list){
        audioList = list;
    }
    public static ArrayList<FileItem> getAudioList(){
        return audioList;
    }

    public static void setPhotoList(ArrayList<FileItem> list){
        photoList = list;
    }
    public static ArrayList<FileItem> getPhotoList(){
        return photoList;
    }

    public static void setVideoList(ArrayList<FileItem> list){
        videoList = list;
    }
    public static ArrayList<FileItem> getVideoList(){
        return videoList;
    }

    public static void setFileList(ArrayList<FileItem> list){
        if(list == null){
            fileList = new ArrayList<FileItem>();
        }else{
            fileList = list;
        }
    }
    public static ArrayList<FileItem> getFileList(){
        return fileList;
    }

    public static void setDownloadFavoriteListActivity(DownloadCenter activity){
        downloadCenter = activity;
    }
    public static DownloadCenter getDownloadFavoriteListActivity (){
        return downloadCenter;
    }

    public static boolean isExternalStorageExist(){
        String state = android.os.Environment.getExternalStorageState();
        boolean isExist = false;
        if(state.equals(android.os.Environment.MEDIA_MOUNTED)){
            isExist = true;
        }
        return isExist;
    }

    public static long getExternalFreeSpace(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        return blockCount*blockSize;
    }

    public static long getServerFileSize(QCL_Session session, FileItem folderItem){
        String url = "http://"+session.getServerHost()+"/MSV2/api/get_file_api.php"+"?sid="+session.getSid()+"&f="+folderItem.getPath()+"&from=gphone";

        long totalSize = 0;
        try {
            URL obj = new URL(url);
            URLConnection urlConnection = obj.openConnection();

            urlConnection.connect();
            DebugLog.log("ready to get file length");
            String totalSizeStr = urlConnection.getHeaderField("Content-Length");
            totalSize = Long.parseLong(totalSizeStr);
            DebugLog.log("file length: " + totalSize);

        } catch (FileNotFoundException e) {
            DebugLog.log(e);

        } catch (MalformedURLException e) {
            DebugLog.log(e);

        } catch (IOException e) {
            DebugLog.log(e);

        }
        return totalSize;
    }

    public static void showLoadingProgressDialog(Context context){
        try{
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(context,false,false,"");
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    public static void showLoadingProgressDialog(Context context,boolean cancel,boolean isCancelable){
        try{
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(context,false,isCancelable,"");
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    public static void dismissLoadingProgressDialog(){
        if(loadingProgressDialog != null){
            if(loadingProgressDialog.isShowing()){
                loadingProgressDialog.dismiss();
            }
        }
    }

    public static boolean isLoadingProgressDialogShow(){
        if(loadingProgressDialog != null){
            return loadingProgressDialog.isShowing();
        }
        return false;
    }

    private static class DownloadServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;
        DownloadServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            sDownloadService = ((DownloadService.DownloadServiceBinder)service).getService();
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sDownloadService = null;
        }
    }
    public static DownloadService getDownloadService() {
        return sDownloadService;
    }

    public static void startDownloadService(Activity act) {
        mDownloadServiceToken = CommonResource.bindToDownloadService(act.getApplicationContext());
        mContext = act;
    }

    public  static  void stopDownloadService(){
        CommonResource.unbindFromDownloadService(mDownloadServiceToken);
    }

    public static void forceStopDownloadService(){
        if (mDownloadServiceToken == null) {
            DebugLog.logE("Trying to unbind with null token");

            return;
        }
        if (mCurrentDownloadServiceIntent != null) {
            ContextWrapper cw = mDownloadServiceToken.mWrappedContext;
            if (cw != null) {
                if(sDownloadServiceConnectionMap !=null && sDownloadServiceConnectionMap.size()>0){
                    DownloadServiceBinder binder = sDownloadServiceConnectionMap.remove(mDownloadServiceToken.mWrappedContext);
                    if (binder != null) {
                        mDownloadServiceToken.mWrappedContext.unbindService(binder);
                    }
                    sDownloadServiceConnectionMap.clear();
                }
                cw.stopService(mCurrentDownloadServiceIntent);
                mCurrentDownloadServiceIntent = null;
            }
        }
        DebugLog.log("sDownloadService = null");
        sDownloadService = null;
    }

    public static class DownloadServiceToken {
        ContextWrapper mWrappedContext;
        DownloadServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    public static DownloadServiceToken bindToDownloadService(Context context) {
        return bindToDownloadService(context, null);
    }

    public static DownloadServiceToken bindToDownloadService(Context context, ServiceConnection callback) {

        try {
            Context realActivity = context.getApplicationContext();
            if (realActivity == null) {
                realActivity = context;
            }
            mContext = context;
            ContextWrapper cw = new ContextWrapper(realActivity);
            try {
                mCurrentDownloadServiceIntent = new Intent(cw, Class.forName("com.zendavel.qfilehd.service.DownloadService"));
            } catch (ClassNotFoundException e) {
                DebugLog.log(e);
            }

            cw.startService(mCurrentDownloadServiceIntent);

            try {
                DownloadServiceBinder binder = new DownloadServiceBinder(callback);
                if (cw.bindService((new Intent()).setClass(cw, Class.forName("com.zendavel.qfilehd.service.DownloadService")), binder, 0)) {
                    sDownloadServiceConnectionMap.put(cw, binder);
                    return new DownloadServiceToken(cw);
                }
            } catch (ClassNotFoundException e) {
                DebugLog.log(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logE("Failed to bind to service");

        return null;
    }

    public static void unbindFromDownloadService() {
        unbindDownloadService(mDownloadServiceToken);
    }

    public static void unbindDownloadService(DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        try {
            ContextWrapper cw = token.mWrappedContext;
            DownloadServiceBinder binder = sDownloadServiceConnectionMap.remove(cw);
            if (binder == null) {
                DebugLog.log("Trying to unbind for unknown Context");
                return;
            }
            cw.unbindService(binder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unbindFromDownloadService(DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        DownloadServiceBinder binder = sDownloadServiceConnectionMap.remove(cw);
        if (binder == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(binder);
        // stop the service once the last binding is gone
        if (sDownloadServiceConnectionMap.isEmpty()) {
            if (mCurrentDownloadServiceIntent != null) {
                cw.stopService(mCurrentDownloadServiceIntent);
                mCurrentDownloadServiceIntent = null;
            }
            sDownloadService = null;
        }
    }

    public static UploadService getUploadService() {
        return sUploadService;
    }

    public static void startUploadService(Context context) {
        mUploadServiceToken = CommonResource.bindToUploadService(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    public  static  void stopUploadService (){
        CommonResource.unbindFromUploadService(mUploadServiceToken);
    }
}
