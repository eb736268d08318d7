/*
 * Watches a set of device folders for file changes and forwards them to one
 * FileContentUpdateListener. loadMonitorFolder clears all state, reads the folder list through
 * AutoUploadMonitorFolderSelectHelper, and calls StartMonitorFile for each folder; that method
 * creates one SingleFileObserver per directory, recursing into subdirectories, and keeps them in
 * mObserverList. Each observer's onEvent filters raw events through the shared fields
 * mHasCloseWrite, mFromFullPath and mLastProcessPath, then posts a delayed message to mHandler.
 * mHandler calls the listener for file changes or renames and starts watching directories that
 * appear. When a DCIM folder is selected on Android 6.0 or later, a CameraEventReceiver also
 * reports new camera pictures and videos.
 */
package com.zendavel.qfilehd.qsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.videolan.libvlc.util.AndroidUtil;

public class MonitorFileManager {
    /**
     * Appended to each storage root by isSelectDCIM to detect whether a monitored folder lies in
     * the camera folder; the comparison is done in lowercase.
     */
    private static final String PATH_CAMERA = "/DCIM";

    /**
     * Created by the first getInstance call and set back to null by onDestory, so the next
     * getInstance builds a fresh manager.
     */
    private static MonitorFileManager sInstance = null;
    private FileContentUpdateListener mFileContentUpdateListener;
    private Context mContext = null;

    /**
     * Holds one entry per watched directory path and is also the lock for every iteration over and
     * change to the list.
     */
    private ArrayList<MonitorFileManager.FileObserverItem> mObserverList = null;
    private ArrayList<QCL_DeviceAlbumItem> mMonitorFolderList = new ArrayList<>();

    // Workaround : 雙重重複推送問題
    private String mLastProcessPath = "";
    /**
     * Full path recorded on MOVED_FROM; a later event in the same directory uses it as the old
     * name of a rename, and it is cleared once used or when it belongs to another directory.
     */
    private String mFromFullPath = "";
    /**
     * State shared by all observers: 0 idle, 1 after CREATE, 2 after a following CLOSE_WRITE, 3
     * after a following MOVED_FROM; in state 3 a MOVED_TO is dropped, and any event that gets
     * forwarded resets it to 0.
     */
    private int mHasCloseWrite = 0;

    /**
     * what codes for mHandler: 1 reports a file change or rename, 2 handles a directory event and
     * starts watching it.
     */
    final static private int MESSAGE_PREPARE_UPLOAD = 1;
    final static private int MESSAGE_CREATE_SUBFOLDER = 2;

    private CameraEventReceiver mCameraEventReceiver = null;

    /**
     * StartMonitorFile and SingleFileObserver synchronize on mObserverList, so the list is created
     * before loadMonitorFolder runs.
     */
    private MonitorFileManager (Context context, FileContentUpdateListener fileContentUpdateListener) {
        mContext = context;
        mFileContentUpdateListener = fileContentUpdateListener;
        if (mObserverList == null) {
            mObserverList = new ArrayList<>();
        }
        loadMonitorFolder(context);
    }

    /**
     * The context and listener are used only on the first call; later calls return the existing
     * instance unchanged, and only setContext can replace the context.
     */
    public static MonitorFileManager getInstance(Context context, FileContentUpdateListener fileContentUpdateListener) {
        if (sInstance == null) {
            sInstance = new MonitorFileManager(context, fileContentUpdateListener);
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Removing pending delayed messages first keeps notifications from arriving after teardown;
     * then every observer and the camera receiver are stopped and the singleton is dropped.
     */
    public void onDestory() {
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        resetMonitorFolder();
        sInstance = null;
    }

    /**
     * Returns a new list holding the same item objects, so adding or removing items in the result
     * does not change mMonitorFolderList; returns an empty list when nothing is monitored.
     */
    public ArrayList<QCL_DeviceAlbumItem> getMonitorFolderList() {
        ArrayList<QCL_DeviceAlbumItem> copyList = new ArrayList<>();
        if(mMonitorFolderList == null || mMonitorFolderList.size() == 0) {
            return copyList;
        }
        for (int i = 0; i < mMonitorFolderList.size(); i++) {
            QCL_DeviceAlbumItem item = mMonitorFolderList.get(i);
            copyList.add(item);
        }
        return copyList;
    }

    /**
     * Rebuilds everything from scratch: resetMonitorFolder stops all watching before the list is
     * reloaded, and every failure is logged rather than thrown.
     */
    public void loadMonitorFolder(Context context) {
        try {
            resetMonitorFolder();
            AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(context, 51);
            mMonitorFolderList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
            if(mMonitorFolderList == null || mMonitorFolderList.size() == 0) {
                return;
            }

            if (mObserverList == null) {
                mObserverList = new ArrayList<>();
            }

            for (int i = 0; i < mMonitorFolderList.size(); i++) {
                // The two-argument FileFolderPath splits the folder into parent and last name,
                // which StartMonitorFile joins back into the same path; notification is off, so
                // files already present are not reported at load time.
                StartMonitorFile(new FileFolderPath(mMonitorFolderList.get(i).getFullPath(), ""), false);
            }

            //Android 6.0 use BroadcastReceiver to get DCIM folder change event
            if (AndroidUtil.isMarshMallowOrLater && isSelectDCIM()) {
                if(mCameraEventReceiver == null) {
                    mCameraEventReceiver = new CameraEventReceiver();
                }

                // Unregistering before registering makes the receiver bind to the context passed
                // here, since registerReceiver returns early while already registered.
                if(mCameraEventReceiver != null) {
                    if(mCameraEventReceiver.isRegister()) {
                        mCameraEventReceiver.unregisterReceiver();
                    }
                    mCameraEventReceiver.registerReceiver(context);
                }
            } else {
                // resetMonitorFolder at the top of this method already unregistered any earlier
                // receiver, so only the reference is dropped here.
                mCameraEventReceiver = null;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Returns true when any monitored folder is at or under "<root>/DCIM" on any storage path.
     * Example: root "/storage/emulated/0" and folder "/storage/emulated/0/DCIM/Camera" give
     * "/storage/emulated/0/dcim/camera/", which starts with "/storage/emulated/0/dcim/", so the
     * result is true.
     */
    private boolean isSelectDCIM() {
        boolean bSelectDCIM = false;

        QCL_StorageHelper.determineStorageOptions(mContext);
        if(QCL_StorageHelper.getPaths() == null) {
            return bSelectDCIM;
        }

        if(mMonitorFolderList == null || mMonitorFolderList.size() == 0) {
            return bSelectDCIM;
        }
        for(int i = 0; i < mMonitorFolderList.size(); i++) {
            QCL_DeviceAlbumItem item = mMonitorFolderList.get(i);

            // The trailing separator lets the DCIM folder itself match while a sibling such as
            // "DCIM2" ("…/dcim2/") does not.
            String monitFullPath = item.getFullPath() + File.separator;

            monitFullPath = monitFullPath.toLowerCase();

            for(int j=0; j<QCL_StorageHelper.getPaths().length; j++) {
                String rootPath = QCL_StorageHelper.getPaths()[j] + PATH_CAMERA + File.separator;
                rootPath = rootPath.toLowerCase();

                if(monitFullPath.startsWith(rootPath)) {
                    bSelectDCIM = true;
                    break;
                }
            }

            if(bSelectDCIM) {
                break;
            }
        }
        return bSelectDCIM;
    }

    /**
     * Unregisters the camera receiver, stops and removes every observer, and empties the folder
     * list and mLastProcessPath; mFromFullPath and mHasCloseWrite keep their values. Exceptions
     * are printed, not thrown.
     */
    public void resetMonitorFolder() {
        try {
            if(mCameraEventReceiver != null ) {
                if(mCameraEventReceiver.isRegister()) {
                    mCameraEventReceiver.unregisterReceiver();
                }
            }

            if (mObserverList != null && mObserverList.size() > 0) {
                synchronized (mObserverList) {
                for (FileObserverItem item : mObserverList) {
                    item.mSingleFileObserver.stopWatching();
                }
                mObserverList.clear();
                }
            }
            mMonitorFolderList.clear();
            mLastProcessPath = "";
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Watches a single directory; subdirectories are covered only because StartMonitorFile creates
     * a separate observer for each one.
     */
    public class SingleFileObserver extends FileObserver {
        private String pathDir = "";
        private FileContentUpdateListener fileContentUpdateListener;

        /**
         * Events carrying this bit are treated as directory events, so they skip the
         * mHasCloseWrite transitions below.
         */
        private int FOLDER_MASK = 0x40000000;
        /**
         * MODIFY is not in this mask, so content changes are seen through CLOSE_WRITE once a
         * writer closes the file.
         */
        private static final int MOINTOR_MASK = FileObserver.CLOSE_WRITE |
                FileObserver.CREATE |
                FileObserver.MOVED_FROM |
                FileObserver.MOVED_TO |
                FileObserver.ATTRIB;

        public SingleFileObserver(String path, FileContentUpdateListener fileContentUpdateListener) {
            super(path, MOINTOR_MASK);
            pathDir = path;
            this.fileContentUpdateListener = fileContentUpdateListener;
        }

        @Override
        public void onEvent(int event, String name) {
            if(name == null){
                return;
            }

            try {
                DebugLog.log("SyncFileManager, event:" + getEventDetail(event) + ", pathDir:" + pathDir + ", filename:" + name);

                // Events are ignored once this directory has no entry in mObserverList, for
                // example after resetMonitorFolder has cleared the list.
                MonitorFileManager.FileObserverItem findItem = null;
                synchronized (mObserverList) {
                for (MonitorFileManager.FileObserverItem item : mObserverList) {
                    if (pathDir.equals(item.getPathDir())) {
                        findItem = item;
                        break;
                    }
                }
                }
                if (findItem == null) {
                    return;
                }

                // The transitions use exact equality, so an event combined with other flags does
                // not advance the state.
                if ((event & FOLDER_MASK) != FOLDER_MASK) { //event is for File
                    if(event == FileObserver.CREATE){
                        mHasCloseWrite = 1;
                        DebugLog.log("SyncFileManager, event == CREATE  mHasCloseWrite :"+mHasCloseWrite);
                    }else if(mHasCloseWrite==1 && event== FileObserver.CLOSE_WRITE) {
                        mHasCloseWrite = 2;
                        DebugLog.log("SyncFileManager, event == CLOSE_WRITE  mHasCloseWrite :"+mHasCloseWrite);
                    }else if(mHasCloseWrite==2 && event== FileObserver.MOVED_FROM) {
                        mHasCloseWrite = 3;
                        DebugLog.log("SyncFileManager, event == MOVED_FROM  mHasCloseWrite :"+mHasCloseWrite);
                    }
                }

                // A move source is only remembered here; the matching MOVED_TO supplies the new
                // name and is the event that gets reported.
                if ((event & FileObserver.MOVED_FROM) == FileObserver.MOVED_FROM) {
                    mFromFullPath = pathDir + File.separator + name;
                    return;
                }

                String modifyFile = pathDir + File.separator + name;
                File f = new File(modifyFile);
                // A missing path means the entry was deleted or moved away; StopMonitorFile stops
                // an observer only if that path was itself a watched directory, and a plain file
                // path matches no entry.
                if (!f.exists()) {
                    DebugLog.log("SyncFileManager, modifyFile is not exists:" + modifyFile);
                    StopMonitorFile(modifyFile);
                    return;
                }

                // Completes the CREATE, CLOSE_WRITE, MOVED_FROM, MOVED_TO sequence tracked in
                // mHasCloseWrite, so the final move is not reported again.
                if(mHasCloseWrite==3 && event== FileObserver.MOVED_TO) {
                    DebugLog.log("SyncFileManager, >>mHasCloseWrite == 3 && event == MOVED_TO!!!!!!!!!!!!!!");
                    return;
                }

                // Drops a repeat of the last forwarded path unless it is a CLOSE_WRITE. Example:
                // ATTRIB on "/d/a.jpg" right after its CLOSE_WRITE was forwarded is dropped. A
                // repeat is kept only when it equals the pending move source, which is then
                // cleared.
                if (modifyFile.equals(mLastProcessPath) && event != FileObserver.CLOSE_WRITE) {
                    if (mFromFullPath == null || mFromFullPath.isEmpty() ||
                            !modifyFile.equals(mFromFullPath)) {
                        return;
                    } else {
                        mFromFullPath = "";
                    }
                }

                mLastProcessPath = modifyFile;
                // The old name survives only for a rename inside this same directory. Example:
                // MOVED_FROM "/d/x.jpg" then MOVED_TO "/d/y.jpg" gives oldName "x.jpg". A move
                // from another directory clears it, so the file is reported as new content; the
                // comparison expects getFilePath to end with a separator.
                String oldName = CommonResource.getFileName(mFromFullPath);

                String fromPath = CommonResource.getFilePath(mFromFullPath);
                if(fromPath != null && !fromPath.isEmpty()) {
                    if (!fromPath.equals(pathDir + File.separator)) {
                        mFromFullPath = "";
                        oldName = "";
                    } else if (mFromFullPath.equals(modifyFile)) {
                        mFromFullPath = "";
                        oldName = "";
                    }
                }

                mHasCloseWrite = 0;

                // Files and directories take different message codes; the raw event goes in arg1,
                // and each event posts its own message without merging.
                if ( !f.isDirectory() ) {
                    MonitorFileManager.FileFolderPath fileFolderUpdate = new MonitorFileManager.FileFolderPath(pathDir, oldName, name);
                    Message msg = mHandler.obtainMessage(MESSAGE_PREPARE_UPLOAD, event, 0, fileFolderUpdate);
                    mHandler.sendMessageDelayed(msg, 250);
                    mFromFullPath = "";
                }
                else {
                    FileFolderPath fileFolderUpdate = new MonitorFileManager.FileFolderPath(pathDir, oldName, name);
                    Message msg = mHandler.obtainMessage(MESSAGE_CREATE_SUBFOLDER, event, 0, fileFolderUpdate);
                    mHandler.sendMessageDelayed(msg, 250);
                    mFromFullPath = "";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that created the
     * manager, and all listener calls from observer events happen there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_PREPARE_UPLOAD: {
                        MonitorFileManager.FileFolderPath fileFolderPath = (MonitorFileManager.FileFolderPath) msg.obj;
                        String modifyFile = fileFolderPath.getPath() + File.separator + fileFolderPath.getNewName();
                        if(mFileContentUpdateListener == null) {
                            break;
                        }

                        // A non-empty old name means a rename, reported through
                        // notifyFolderNameChanged with false; otherwise the full path goes to
                        // notifyFileContentChanged.
                        if (fileFolderPath.getOldName() != null && !fileFolderPath.getOldName().isEmpty()) {
                            DebugLog.log("SyncFileManager, !!! notifyFolderNameChanged:" + modifyFile);
                            mFileContentUpdateListener.notifyFolderNameChanged(fileFolderPath.getPath(), fileFolderPath.getOldName(),
                                    fileFolderPath.getNewName(), false);
                        } else {
                            DebugLog.log("SyncFileManager, !!! notifyFileContentChanged:" + modifyFile);
                            mFileContentUpdateListener.notifyFileContentChanged(modifyFile, false);
                        }
                        break;
                    }

                    case MESSAGE_CREATE_SUBFOLDER: {
                        int event = msg.arg1;
                        MonitorFileManager.FileFolderPath fileFolderPath = (MonitorFileManager.FileFolderPath) msg.obj;
                        // The listener is told with true even when the old name is empty, that is,
                        // for a newly created directory as well as for a renamed one.
                        if(mFileContentUpdateListener != null) {
                            //通知上传文件夹改名
                            mFileContentUpdateListener.notifyFolderNameChanged(fileFolderPath.getPath(), fileFolderPath.getOldName(), fileFolderPath.getNewName(), true);
                        }

                        //添加到observer list以便监听
                        boolean isNewFolder = false;
                        // Only a new directory, with no old name, has its existing contents
                        // reported by StartMonitorFile; a renamed directory is re-watched
                        // silently.
                        if (fileFolderPath.getOldName() == null || fileFolderPath.getOldName().isEmpty()) {
                            isNewFolder = true;
                        }

                        StartMonitorFile(fileFolderPath, isNewFolder);
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }catch (Exception e){
                DebugLog.log(e);
            }
        }
    };

    //event type
    private String getEventDetail(int event) {
        // Used only in log lines; exact matching means flag combinations, such as an event with
        // the directory bit, print as a decimal number.
        String detail = "";
        switch (event) {
            case FileObserver.ATTRIB:
                detail = "ATTRIB";
                break;
            case FileObserver.CLOSE_WRITE:
                detail = "CLOSE_WRITE";
                break;
            case FileObserver.MODIFY:
                detail = "MODIFY";
                break;
            case FileObserver.MOVED_FROM:
                detail = "MOVED_FROM";
                break;
            case FileObserver.MOVED_TO:
                detail = "MOVED_TO";
                break;
            case FileObserver.CREATE:
                detail = "CREATE";
                break;
            default:
                detail = Integer.toString(event);
                break;
        }
        return detail;
    }

    /**
     * Joins path and new name, creates the directory if it is missing, replaces any observer for
     * that path with a fresh one, then recurses into each subdirectory. With needSendNotification
     * set and an empty old name, each child file is reported as changed content and each
     * subdirectory as a folder change.
     */
    public void StartMonitorFile(MonitorFileManager.FileFolderPath folderPath, boolean needSendNotification) {
        if (folderPath == null || folderPath.getPath().isEmpty()) {
            return;
        }

        try {
            String folderName = folderPath.getPath() + File.separator + folderPath.getNewName();

            File newFolderFile = new File(folderName);
            if(newFolderFile == null) {
                return ;
            }
            if (!newFolderFile.exists()) {
                try {
                    FileUtils.forceMkdir(newFolderFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            if(newFolderFile == null || newFolderFile.isDirectory() == false) {
                return;
            }

            // This snapshot of the children drives the recursion and notifications below.
            File[] files = null;
            if (newFolderFile != null) {
                files = newFolderFile.listFiles();
            }

            //Start to monitor folder in observerList
            //Search folder in observer list
            synchronized (mObserverList) {
            MonitorFileManager.FileObserverItem findMonitorItem = null;
            for (MonitorFileManager.FileObserverItem item : mObserverList) {
                if (folderName.equals(item.getPathDir())) {
                    findMonitorItem = item;
                    break;
                }
            }
            //Not found the folder, observer it
            if (findMonitorItem == null) {
                SingleFileObserver newSingleFileObserver = new MonitorFileManager.SingleFileObserver(folderName, mFileContentUpdateListener);
                newSingleFileObserver.startWatching();
                mObserverList.add(new MonitorFileManager.FileObserverItem(newSingleFileObserver, folderName));
            } else {
                // Replacing the entry instead of reusing it leaves exactly one observer per path,
                // even when the same folder is started twice.
                findMonitorItem.mSingleFileObserver.stopWatching();
                mObserverList.remove(findMonitorItem);
                SingleFileObserver newSingleFileObserver = new MonitorFileManager.SingleFileObserver(folderName, mFileContentUpdateListener);
                newSingleFileObserver.startWatching();
                mObserverList.add(new MonitorFileManager.FileObserverItem(newSingleFileObserver, folderName));
            }
            }

            //find the subfolder and trigger new folder add
            if (files == null || files.length <= 0) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                String subFullName = files[i].getAbsolutePath();
                if (files[i].isDirectory()) {//Folder
                    //添加到observer list以便监听
                    MonitorFileManager.FileFolderPath fileFolderPath = new MonitorFileManager.FileFolderPath(subFullName, "");
                    // The recursive call uses an empty old name and passes needSendNotification
                    // on, so a new folder reports contents at every depth.
                    StartMonitorFile(fileFolderPath, needSendNotification);

                    if(folderPath.getOldName().isEmpty() &&
                            mFileContentUpdateListener != null && needSendNotification) {
                        mFileContentUpdateListener.notifyFolderNameChanged(fileFolderPath.getPath(), fileFolderPath.getOldName(), fileFolderPath.getNewName(), true);
                    }
                }else {//File
                    if(folderPath.getOldName().isEmpty() && needSendNotification && mFileContentUpdateListener != null) {
                        mFileContentUpdateListener.notifyFileContentChanged(subFullName, false);
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Stops the observer but leaves its entry in mObserverList; a later StartMonitorFile for that
     * path finds the entry and replaces it with a running observer.
     */
    public void StopMonitorFile(String fullPath) {
        if (fullPath == null || fullPath.isEmpty()) {
            return;
        }
        try {
            FileObserverItem item = null;
            synchronized (mObserverList) {
            for (FileObserverItem folderInfo : mObserverList) {
                if (fullPath.equals(folderInfo.getPathDir())) {
                    item = folderInfo;
                    break;
                }
            }
            }
            if (item != null) {
                item.mSingleFileObserver.stopWatching();
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Receives camera new-picture and new-video broadcasts, tracking its own registration flag and
     * the context it was registered with.
     */
    public class CameraEventReceiver extends BroadcastReceiver {
        private Context mContext=null;
        private boolean mRegister = false;

        public boolean isRegister(){
            return mRegister;
        }

        public boolean registerReceiver(Context context){
            if(context == null){
                return false;
            }
            if(mRegister){
                return true;
            }
            boolean result = false;
            try {
                mContext = context;
                IntentFilter filter = new IntentFilter();
                // A single filter holds all four actions and both MIME types; a broadcast matches
                // if its action is any one of them and its type matches either pattern.
                filter.addAction("com.android.camera.NEW_PICTURE");
                filter.addAction("android.hardware.action.NEW_PICTURE");
                filter.addDataType("image/*");

                filter.addAction("com.android.camera.NEW_VIDEO");
                filter.addAction("android.hardware.action.NEW_VIDEO");
                filter.addDataType("video/*");

                mContext.registerReceiver(this, filter);
                DebugLog.log("CameraEventReceiver , register Camera Receiver" );
                mRegister = true;
                result = true;
            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Returns false when not registered; clearing the context makes the next registerReceiver
         * use whatever context it is given.
         */
        public boolean unregisterReceiver(){
            boolean result = false;
            if(mContext == null || mRegister == false){
                return result;
            }

            DebugLog.log("CameraEventReceiver, unregister Camera Receiver" );
            mContext.unregisterReceiver(this);
            mContext = null;
            mRegister = false;
            result = true;
            return result;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Cursor query = null;
            try {
                query = context.getContentResolver().query(intent.getData(), null, null, null, null);

                if(query == null){
                    return;
                }

                if(mMonitorFolderList == null || mMonitorFolderList.size()==0) {
                    return;
                }
                query.moveToFirst();
                String filePath = query.getString(query.getColumnIndex(MediaStore.Images.Media.DATA));
                boolean bFindIt = false;
                for(int i=0; i<mMonitorFolderList.size(); i++) {
                    QCL_DeviceAlbumItem item = mMonitorFolderList.get(i);

                    // The separator prevents a prefix match across sibling folders:
                    // "/x/Camera2/a.jpg" does not match folder "/x/Camera". Unlike isSelectDCIM,
                    // this comparison is case-sensitive.
                    if( filePath.startsWith(item.getFullPath() + File.separator) ) {
                        bFindIt = true;
                        break;
                    }
                }

                if(bFindIt && mFileContentUpdateListener != null) {
                    mFileContentUpdateListener.notifyFileContentChanged(filePath, false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                if( query !=null){
                    query.close();
                }
            }
        }
    }

    /**
     * Pairs an observer with the directory path it watches; all lookups compare that path by exact
     * string equality.
     */
    private class FileObserverItem {
        String mFullPath = "";
        String mFileName = "";
        SingleFileObserver mSingleFileObserver = null;

        public FileObserverItem(SingleFileObserver monitor,  String fullPath) {
            mSingleFileObserver = monitor;
            mFullPath = fullPath;
            mFileName = CommonResource.getFileName(mFullPath);
        }
        public String getPathDir() {
            return mFullPath;
        }
        public String getPathFileName() {
            return mFileName;
        }
    }

    /**
     * A directory path plus old and new entry names; an empty old name means the entry is not a
     * rename.
     */
    private class FileFolderPath {
        String mPath = "";
        String mOldName = "";
        String mNewName = "";

        /**
         * StartMonitorFile joins mPath, a separator and mNewName, so a trailing "/" left by
         * getFolderPath is stripped to avoid a doubled separator.
         */
        public FileFolderPath(String fullPath, String filename) {
            String path = CommonResource.getFolderPath(fullPath);

            if (path.lastIndexOf("/") == path.length() - 1) {//remove tail '/'
                path = path.substring(0, path.length() - 1);
            }
            mPath = path;
            mOldName = new String(filename);

            String name = CommonResource.getFileName(fullPath);
            mNewName = new String(name);
        }

        /**
         * The parts are stored as given; the old name may be empty to mark a new entry rather than
         * a rename.
         */
        public FileFolderPath(String folder_path, String old_name, String new_name) {
            mPath = folder_path;
            mOldName = old_name;
            mNewName = new String(new_name);
        }

        public String getPath() {
            return mPath;
        }

        public String getOldName() {
            return mOldName;
        }

        public String getNewName() {
            return mNewName;
        }
    }
}
