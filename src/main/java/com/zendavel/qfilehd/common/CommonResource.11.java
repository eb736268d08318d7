package com.zendavel.qfilehd.common;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.GetFileListInfo;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CommonResource {
    public static String TEAM_FOLDER_TYPE = "TeamFolder";
    public static String TEAM_ROOT_FOLDER_TYPE = "TeamRootFolder";
    public static String QSYNC_FOLDERNAME = "Qsync";
    public static String QSYNC_FOLDER_TYPE = "QSyncFolder";
    public static String REMOTE_FOLDER_TYPE = "RemoteFolder";
    public static String CACHEMOUNT_FOLDER_TYPE = "CacheMountFolder";
    public static String MY_FAVORITE_FOLDER_TYPE = "myFavoriteFolder";
    public static String FOLDER_TYPE = "Folder";
    public static String ICON_TYPE_MTP = "mtp";
    public static String ICON_TYPE_ODD = "odd";
    public static String ICON_TYPE_ISO = "iso";

    /**
     * Only the presence of a key matters to the lookups below, and keys must be lowercase because
     * iconFilterResourceId lowercases the extension before looking it up.
     */
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> ARCHIVE_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> SUBTITLE_TYPE_LIST = new HashMap<String, String>();

    /**
     * Static lists shared by all callers. Cache-mount checks read remoteFolderList, and
     * display-path conversion reads teamFolderList in list order.
     */
    private static ArrayList<FileItem> remoteFolderList = new ArrayList<FileItem>();
    private static ArrayList<FileItem> teamFolderList = new ArrayList<FileItem>();
    /**
     * One shared instance backs all the temp file-list accessors below, so a reset or set by one
     * caller is seen by every other.
     */
    private static GetFileListInfo getCgiInfo = new GetFileListInfo();

    /**
     * The flag is stored as an int and counts as enabled only when it is exactly 1. A missing key
     * reads as 0, so it is false.
     */
    public static boolean isNASUseBUCKETID(Context context){
        SharedPreferences nasexplorerPref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        return nasexplorerPref.getInt("nas_start_use_bucket_id", 0) == 1;
    }

    public static boolean isQgenieUseBUCKETID(Context context){
        SharedPreferences nasexplorerPref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        return nasexplorerPref.getInt("qgenie_start_use_bucket_id", 0) == 1;
    }

    // Strips the first path segment, leaving the path that follows it.
    public static String getShareLinkCgiPath(String path){
        String cgiPath = "";
        if(path != null && !path.isEmpty()){
            // The search starts at index 1 so that a leading slash does not count as the split
            // point, e.g. "/Public/a/b.jpg" gives "/a/b.jpg". A path with no second slash, such as
            // "/Public", gives "".
            int index = path.indexOf("/", 1);
            if(index > 0){
                cgiPath = path.substring(index);
            }
        }
        return cgiPath;
    }

    public static String getShareLinkDownloadCgiPath(String path){
        String cgiPath = "";
        if(path != null && !path.isEmpty()){
            int index = path.indexOf("/", 1);
            // Unlike getShareLinkCgiPath, a path with no second slash yields "/", so "/Public"
            // gives "/". A null or empty path still gives "".
            cgiPath = index > 0 ? path.substring(index) : "/";
        }
        return cgiPath;
    }

    public static String generateShareLinkThumbUrl(String shareSid, String path){
        String url = "";
        try {
            // Only the last name component goes into the URL. If encoding throws, url is still ""
            // and that is what is returned.
            String encode_path        = replaceBlank(URLEncoder.encode(getFileName(path), "UTF-8"));

            url = shareSid+ "&func=get_thumb&size=" + 80+ "&option=3";

            if(encode_path != null && !encode_path.isEmpty()) {
                url += "&name=" + encode_path;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return url;
    }
    public static String generateShareLinkFileUrl(String shareSid, String tempThumbFolder, String fileName, String filePath) {
        return generateShareLinkFileUrl(shareSid,tempThumbFolder,fileName,filePath,80);
    }
    public static String generateShareLinkFileUrl(String shareSid, String tempThumbFolder, String fileName, String filePath, int size) {
        String url = "";
        try {
            String encode_path        =	replaceBlank(URLEncoder.encode(getShareLinkCgiPath(filePath), "UTF-8"));
            // A null fileName makes URLEncoder.encode throw, so the whole method returns "" rather
            // than a URL without a name.
            String encode_filename    =	replaceBlank(URLEncoder.encode(fileName, "UTF-8"));

            url = shareSid+ "&func=get_thumb&size=" + size + "&option=3";
            if(tempThumbFolder != null && !tempThumbFolder.isEmpty()){
                url += "&fid=" + tempThumbFolder;
            }

            if(encode_path != null && !encode_path.isEmpty()){
                url += "&path=" + encode_path;

            }

            // The name is appended only when filePath is also non-empty.
            if(filePath != null && !filePath.isEmpty() && encode_filename != null && !encode_filename.isEmpty()) {
                url += "&name=" + encode_filename;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return url;
    }

    public static String generateUrl(QCL_Session ses, FileItem file) {
        String shareSid = "";
        try {
            if(ses == null) {
                // Without a session the result is a local file URI built from the item's path and
                // name, with no thumbnail parameters.
                shareSid        = "file://" + file.getPath()+ "/" + file.getName();
            }else {
                String path = "";
                // Search results carry their own folder path. Other items are assumed to be in the
                // current folder.
                if(file.getSearchPath() == null){
                    path  = getTeamFolderPath(getCurrentFolderPath());
                }else{
                    path = getTeamFolderPath(file.getSearchPath());
                }

                String encode_path        =	HttpRequestHelper.replaceBlank(URLEncoder.encode(path, "UTF-8"));
                String encode_filename    =	HttpRequestHelper.replaceBlank(URLEncoder.encode(file.getName(), "UTF-8"));

                // The sid and CGI type are chosen from the path after the team-folder prefix has
                // been stripped, not from the raw search path.
                String useSid = getCgiConnectSid(ses, path);
                String type = getCgiType(ses.getServer(),path);

                // Nothing is inserted between type and "func=", so any query separator has to come
                // from the value getCgiType returns.
                shareSid = ses.getSSL() + ses.getServerHost() + ses.getPort() + "/cgi-bin/" + type + "func=get_thumb" + "&sid=" + useSid
                        + "&path=" + encode_path + "&name=" + encode_filename + "&size=" + 80 + "&option=3";
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return shareSid;
    }

    public static boolean isFolderType(String type){
        if(type == null || type.isEmpty()){
            return false;
        }
        if(type.equals(CommonResource.FOLDER_TYPE) ||
                type.equals(CommonResource.QSYNC_FOLDER_TYPE) ||
                type.equals(CommonResource.REMOTE_FOLDER_TYPE) ||
                type.equals(CommonResource.TEAM_FOLDER_TYPE) ||
                type.equals(CommonResource.TEAM_ROOT_FOLDER_TYPE) ||
                type.equals(CommonResource.MY_FAVORITE_FOLDER_TYPE) ||
                type.equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * This recreates the shared instance if it has been cleared, so callers below never
     * dereference null.
     */
    private static void checkGetCgiInfo(){
        if(getCgiInfo == null){
            getCgiInfo=  new GetFileListInfo();
        }
    }
    public static void resetGetCgiInfo(){
        checkGetCgiInfo();
        getCgiInfo.reset();
    }

    public static int getTempFileTotalSize(){
        int value =0;
        checkGetCgiInfo();
        if(getCgiInfo != null){
            value = getCgiInfo.getFileTotalSize();
        }
        return value;
    }
    public static void setTempFileTotalSize(int value){
        checkGetCgiInfo();
        if(getCgiInfo != null){
            getCgiInfo.setFileTotalSize(value);
        }
    }

    public static int getTempFileListStatus(){
        int value =0;
        checkGetCgiInfo();
        if(getCgiInfo != null){
            value = getCgiInfo.getStatus();
        }
        return value;
    }
    public static void setTempFileListStatus(int value){
        checkGetCgiInfo();
        if(getCgiInfo != null){
            getCgiInfo.setStatus(value);
        }
    }

    public static GetFileListInfo getFileListInfo() {
        checkGetCgiInfo();
        return getCgiInfo;
    }

    /**
     * Matching ignores case, so "A.txt" conflicts with "a.txt". A null fileName never matches, and
     * a null list entry throws.
     */
    public static boolean checkConflict(ArrayList<String> fileNameList, String fileName) {
        for(String name : fileNameList) {
            if(name.equalsIgnoreCase(fileName)) {
                return true;
            }
        }
        return false;
    }

    public static String getAdvanceSearchCgiFilePath(String filePath, String considerPath){
        try{
            if(considerPath == null || considerPath.isEmpty()){
                considerPath = getCurrentFolderPath();
            }
            // Every occurrence of considerPath is replaced, not just the prefix. For example,
            // "/Public/a/b.txt" with "/Public/a" gives "./b.txt". A null filePath is caught and
            // returned as null.
            filePath = filePath.replace(considerPath,".");

        }catch(Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public static String getDeviceAlbumPath(String folderPath){
        if(folderPath == null || folderPath.isEmpty()){
            return "";
        }

        String verifyPath = getFilePath(folderPath);
        if(verifyPath != null && !verifyPath.isEmpty()){
            // The length check keeps a one-character result such as "/" from being trimmed to
            // empty.
            if(verifyPath.length() >1){
                verifyPath = verifyPath.substring(0, verifyPath.length()-1);
            }
            verifyPath =getFilePath(verifyPath);

            if(verifyPath.length() >1){
                verifyPath = verifyPath.substring(0, verifyPath.length()-1);
            }
            return verifyPath;
        }
        return folderPath;
    }

    public static String getTeamFolderPath(String filePath){
        String path = "";
        if(filePath == null || filePath.isEmpty()){
            return path;
        }
        path = filePath;
        if(path.startsWith("/home/.Qsync/.qtf_TeamFolder")){
            path = path.replace("/home/.Qsync/.qtf_TeamFolder" + File.separator ,"");
        }
        return path;
    }

    public static void updateCacheMountData(FileItem sourceFile,FileItem dispalyFile){
        try {
            // Fields are copied only when the source item's name equals the display item's remote
            // display name. A null name is caught and nothing is copied.
            if(sourceFile.getName().equals(dispalyFile.getRemoteDisplay())) {
                sourceFile.setRemoteOwnerName(dispalyFile.getRemoteOwnerName());
                sourceFile.setRemoteUuid(dispalyFile.getRemoteUuid());
                sourceFile.setRemoteProtocol(dispalyFile.getRemoteProtocol());
                sourceFile.setRemoteAccount(dispalyFile.getRemoteAccount());
                sourceFile.setRemoteEmail(dispalyFile.getRemoteEmail());
                sourceFile.setRemoteDisplay(dispalyFile.getRemoteDisplay());
                sourceFile.setRemoteCreationTime(dispalyFile.getRemoteCreationTime());
                sourceFile.setRemoteLastUmount(dispalyFile.getRemoteLastUmount());
                sourceFile.setRemoteUri(dispalyFile.getRemoteUri());
                sourceFile.setRemoteFolder(dispalyFile.getRemoteFolder());
                sourceFile.setRemoteUser(dispalyFile.getRemoteUser());
                sourceFile.setRemoteCodepage(dispalyFile.getRemoteCodepage());
                sourceFile.setRemoteOwnerUid(dispalyFile.getRemoteOwnerUid());
                sourceFile.setRemoteSecured(dispalyFile.getRemoteSecured());
                sourceFile.setRemoteQnas(dispalyFile.getRemoteQnas());
                sourceFile.setRemoteType(dispalyFile.getRemoteType());
                sourceFile.setRemoteAnonymous(dispalyFile.getRemoteAnonymous());
                sourceFile.setRemoteThumbnail(dispalyFile.getRemoteThumbnail());
                sourceFile.setRemoteConnectStatus(dispalyFile.getRemoteConnectStatus());
                sourceFile.setRemoteCacheMountStatus(dispalyFile.getRemoteCacheMountStatus());
                sourceFile.setRemoteIsCacheMount(dispalyFile.getRemoteIsCacheMount());
                sourceFile.setRemoteIsObject(dispalyFile.getRemoteIsObject());
                sourceFile.setRemoteUploadFailedCount(dispalyFile.getRemoteUploadFailedCount());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getUseSid(QCL_Session ses, String path){
        String sid = "";
        if(ses == null || path == null || path.isEmpty()){
            return sid;
        }
        if(path.startsWith("/home/.Qsync")){
            sid = ses.getQsyncSid();
        }else{
            sid = ses.getSid();
        }
        return sid;
    }

    public static boolean useQsyncCgi(QCL_Server server, String sourcePath, String targetPath){
        boolean enable = false;
        if(server == null || server.getQsyncVersion() == null ||server.getQsyncVersion().isEmpty() || sourcePath == null || sourcePath.isEmpty()){
            return enable;
        }
        // The Qsync CGI is used only when validNASFWversion accepts the server's Qsync version
        // against "4.0.0". Then either the source or, failing that, the target must be a Qsync or
        // team-folder path.
        if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",server.getQsyncVersion())){
            if(sourcePath.startsWith("/home/.Qsync") || sourcePath.startsWith("qtf://")){
                enable = true;
            }else{
                if(targetPath != null && !targetPath.isEmpty() && (targetPath.startsWith("/home/.Qsync") || targetPath.startsWith("qtf://"))){
                    enable = true;
                }
            }
        }
        return enable;
    }

    public static String getCgiType(QCL_Server server, String sourcePath){
        return getCgiType(server, sourcePath, null);
    }
    public static String getCgiType(QCL_Server server, String sourcePath, String targetPath){
        boolean useQsync = useQsyncCgi(server, sourcePath, targetPath);
        String type = getCgiConnectPath(useQsync);
        return type;
    }

    public static String getCgiConnectSid(QCL_Session ses, String sourcePath){
        return getCgiConnectSid(ses,sourcePath,null);
    }

    public static String getCgiConnectSid(QCL_Session ses, String sourcePath, String targetPath){
        String sid ="";
        // Without a main sid, "" is returned even if a Qsync sid exists. Elsewhere an empty Qsync
        // sid falls back to the main sid.
        if(ses == null || ses.getSid() == null || ses.getSid().isEmpty()){
            return sid;
        }
        if(sourcePath == null || sourcePath.isEmpty()){
            return ses.getSid();
        }
        if(sourcePath.startsWith("/home/.Qsync") || sourcePath.startsWith("qtf://")){
            if(ses.getQsyncSid() != null && !ses.getQsyncSid().isEmpty()) sid =ses.getQsyncSid();
            else sid =ses.getSid();
        }else{
            if(targetPath != null && !targetPath.isEmpty() && (targetPath.startsWith("/home/.Qsync") || targetPath.startsWith("qtf://"))){
                if(ses.getQsyncSid() != null && !ses.getQsyncSid().isEmpty())sid =ses.getQsyncSid();
                else sid =ses.getSid();
            }else{
                sid =ses.getSid();
            }
        }

        return sid;
    }

    public static boolean isTeamFolder(String path){
        if(path != null && !path.isEmpty() && path.startsWith("qtf://")){
            return true;
        }
        return false;
    }
    public static boolean isTeamFolderFirstLayer(String path){
        if(path == null || path.isEmpty()){
            return false;
        }
        if(isTeamFolder(path)){
            if(path.indexOf(File.separator,7)<0){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * Only null or empty falls back to "Qsync". Any other path is returned unchanged.
     */
    public static String getFolderDisplayName(String path){
        String displayName  = QSYNC_FOLDERNAME;

        if(path == null || path.isEmpty()){
            return displayName;
        }

        displayName = path;
        return displayName;
    }

    // Converts a real path to its display form (remote folder names, team folders, Qsync root).
    public static String transferRealtoDispalyPath(Context context, String path){
        if(path == null || path.isEmpty()){
            return "";
        }
        String displayPath;
        try{
            // The order matters: remote names first, then team-folder originals, then the
            // team-folder marker, then the Qsync root. A failure in this first step returns the
            // input path. Later failures return whatever has been converted so far.
            displayPath = getRemoteFolderDisplayName(path);
        }catch (Exception ex){
            ex.printStackTrace();
            return path;
        }
        try{
            if(teamFolderList != null){
                for(int i=0; i<teamFolderList.size(); i++){
                    FileItem item = teamFolderList.get(i);
                    // Only the first matching team folder is applied, and replace swaps every
                    // occurrence of its original path.
                    if(item!=null && item.getOriginalPath()!=null && displayPath.contains(item.getOriginalPath())){
                        displayPath = displayPath.replace(item.getOriginalPath(),item.getName());
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return displayPath;
        }

        try{
            if(displayPath.contains("/.qtf_TeamFolder")){
                displayPath = displayPath.replaceFirst("/.qtf_TeamFolder", File.separator + context.getString(com.zendavel.media.R.string.accepted_team_folder));
            }

            if(displayPath.startsWith("/home/.Qsync")){
                displayPath = displayPath.replaceFirst("/home/.Qsync", File.separator+QSYNC_FOLDERNAME);
            }
            return displayPath;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return displayPath;
    }

    public static String getTeamFolderRealName(String displayPath){
        String realPath = displayPath;
        if(displayPath == null || displayPath.isEmpty() || teamFolderList == null || teamFolderList.size()==0){
            return displayPath;
        }

        String targetDisplayPath = null;
        // Only one leading separator is stripped, and the remainder must equal a team folder name
        // exactly. With no match, the path comes back without its leading slash, e.g. "/Other"
        // gives "Other".
        if(displayPath.startsWith(File.separator)){
            targetDisplayPath = displayPath.substring(1);
        }else{
            targetDisplayPath = displayPath;
        }

        if(targetDisplayPath == null || targetDisplayPath.isEmpty()){
            return displayPath;
        }
        realPath = targetDisplayPath;
        try{
            for(int i=0; i<teamFolderList.size(); i++){
                FileItem item = teamFolderList.get(i);
                if(item != null && item.getName() != null && !item.getName().isEmpty() && targetDisplayPath.equals(item.getName())){
                    realPath = item.getOriginalPath();
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return realPath;
    }

    public static boolean isRecycleBinFolder(String path){
        boolean inRcycle =  false;
        if(path == null || path.isEmpty()){
            return inRcycle;
        }
        // This is an exact, case-insensitive match on a folder name. isInRecycle instead looks for
        // a case-sensitive "/@Recycle" segment inside a path.
        if(path.toLowerCase().equals("@recycle")){
            inRcycle = true;
        }
        return inRcycle;
    }

    public static boolean isQsyncShareByOther(String uuid){
        boolean sharedByOther = false;
        if(uuid == null || uuid.isEmpty()){
            return sharedByOther;
        }
        // "---" means not shared by another user. Null or empty also gives false.
        if(!uuid.equals("---")){
            sharedByOther = true;
        }
        return sharedByOther;
    }

    public static boolean isInRecycle(String path){
        boolean inRcycle =  false;
        if(path == null || path.isEmpty()){
            return inRcycle;
        }
        if(path.endsWith("/@Recycle") || path.contains("/@Recycle/")){
            inRcycle =  true;
        }
        return inRcycle;
    }

    public static boolean isMPTorODDDeivce(String type){
        boolean enable = false;
        if(type == null || type.isEmpty()){
            return enable;
        }
        if(ICON_TYPE_MTP.equals(type) || ICON_TYPE_ODD.equals(type)){
            enable = true;
        }
        return enable;
    }
    public static boolean isISODeivce(String type){
        boolean enable = false;
        if(type == null || type.isEmpty()){
            return enable;
        }
        if(ICON_TYPE_ISO.equals(type)){
            enable = true;
        }
        return enable;
    }

    public static FileItem getCacheMountFolder(String path){
        if(TextUtils.isEmpty(path)){
            return null;
        }
        if(remoteFolderList == null || remoteFolderList.size() == 0){
            return null;
        }

        try{
            for (FileItem rItem : remoteFolderList){
                if(rItem.getRemoteIsCacheMount() == 0){
                    continue;
                }
                if(path.startsWith(File.separator+rItem.getRemoteDisplay())){
                    return rItem;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    public static boolean isInCacheMountFolder(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }

        // A separator is appended to both sides, so "/a" is not treated as inside "/ab/".
        if(!path.endsWith(File.separator)){
            path = path + File.separator;
        }
        if(remoteFolderList == null || remoteFolderList.size() == 0){
            return false;
        }

        try{
            for (FileItem rItem : remoteFolderList){
                if(rItem.getRemoteIsCacheMount() == 0){
                    continue;
                }
                if(path.startsWith(rItem.getOriginalPath() + File.separator)){
                    return true;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isSupportRemoteThumb(FileItem file, String path){
        boolean enable =  true;
        try{
            if(CommonResource.isRemoteFolder(path)){
                if(CommonResource.isInCacheMountFolder(path)){
                    return true;
                }
                // For a remote folder that is not cache-mounted, a thumb folder of "0" disables
                // thumbnails. A null thumb folder is caught and the result is true.
                if(file.getThumbFolder().equals("0")){
                    return false;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return enable;
    }

    public static String getMyFavoriteTeamFolderPath(String path){
        if(path == null || path.isEmpty()){
            return "";
        }
        path = path.replace("qtf://","@qtf+temp_");
        path = getFolderPath(path);
        path = path.replace("@qtf+temp_","qtf://");
        return path;
    }

    /**
     * Returns 1 for today, 2 for a time after this moment seven days ago, and 0 otherwise. Times
     * later today also count as 1.
     */
    public static int isInThisWeek(long stamp) {
        try{
            if(DateUtils.isToday(stamp)){
                return 1;
            }
            Calendar now = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(stamp);
            if(now.get(Calendar.YEAR) == end.get(Calendar.YEAR)){
                Calendar start = Calendar.getInstance();
                // The cut-off keeps the current time of day, so a stamp exactly seven days ago but
                // earlier in that day gives 0.
                start.add(Calendar.DATE,-7);
                if(start.before(end)){
                    return 2;
                }else{
                    return 0;
                }
            }else{
                Calendar start = Calendar.getInstance();
                start.add(Calendar.DATE,-7);
                // When the seven-day window does not cross a year boundary, any stamp from another
                // year is too old.
                if(now.get(Calendar.YEAR) == start.get(Calendar.YEAR)){
                    return 0;
                }
                // Across New Year, e.g. now Jan 3 and start Dec 27, a stamp on Dec 30 of the
                // previous year gives 2.
                if(end.get(Calendar.YEAR) == start.get(Calendar.YEAR)){
                    if(start.before(end)){
                        return 2;
                    }else{
                        return 0;
                    }
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return 0;
    }


    /**
     * iconType must not be null, because it is lowercased before any check.
     */
    public static int iconFilterResourceId(String iconType) {
        int resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_unknow;
        String tempString = iconType.toLowerCase();

        if(tempString.equals("doc") || tempString.equals("docx")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_word;
        }
        else if(tempString.equals("xls") || tempString.equals("xlsx") || tempString.equals("xlsm")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_excel;
        }
        else if(tempString.equals("htm") || tempString.equals("html")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_html;
        }
        else if(tempString.equals("pdf")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_pdf;
        }
        else if(tempString.equals("ppt") || tempString.equals("pptx")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_ppt;
        }
        else if(tempString.equals("txt")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_text;
        }
        else if(ARCHIVE_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_zip;
        }else if(PHOTO_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_image;
        }
        else if (AUDIO_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_audio;
        }
        else if (VIDEO_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_video;
        }
        else if (SUBTITLE_TYPE_LIST.get(tempString) != null) {
            resourceId = R.drawable.ico_file_subtitle;
        }

        return resourceId;
    }
    public static boolean isRootFolder(String path){
        if(path.startsWith("qtf://") && path.replace("qtf://","@qtf+temp_").indexOf(File.separator)<0){
            return true;
        }else if(path.startsWith("/home/.Qsync/.qtf_TeamFolder/qtf://") && path.replace("/home/.Qsync/.qtf_TeamFolder/qtf://","@qtf+temp_").indexOf(File.separator)<0){
            return true;
        }else if(path.indexOf(File.separator) == 0){
            if(path.indexOf(File.separator, 1)<0){
                return true;
            }
        }else{
            if(path.indexOf(File.separator)<0){
                return true;
            }
        }
        return false;
    }

    public static int getAutoBatteryChargeValue(Context context){
        SharedPreferences nasexplorerPref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        // A value that has never been stored reads as 0.
        int batryCharge = nasexplorerPref.getInt("battery_charge_atuo_upload", 0);
        return batryCharge;
    }
}
