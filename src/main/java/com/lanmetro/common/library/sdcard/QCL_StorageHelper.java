/*
 * Collects and reports the device's storage volumes and their space. determineStorageOptions asks
 * QCL_SAFFunc for the volumes and adds each absolute path to the shared static mMounts list.
 * setProperties then turns that list into matching label and path arrays and empties it again, so
 * getPaths returns a result only after determineStorageOptions has run. The space queries build a
 * StatFs on the primary external storage, the data directory, a given path or the root chosen by
 * getSDRoot, and return -1 when they cannot. canWrite tests a path by creating and deleting a
 * probe file, through the external-storage document helpers when a matching grant exists and
 * otherwise through java.io.File.
 */
package com.lanmetro.common.library.sdcard;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;

import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

public class QCL_StorageHelper {
    private static final String TAG = "StorageHelper -- ";
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Start of every probe file name that canWrite creates and deletes; the leading dot hides it
     * from ordinary directory listings. It is public and not final, so callers can change it.
     */
    public static String DUMMY_PREFIX = ".dummy0f3a";
    public static final long SIZE_KB = 1024;
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;
    /**
     * 1024 × 1024 × 1024 = 1,073,741,824 bytes; the long type keeps every product here clear of
     * int overflow.
     */
    public static final long SIZE_GB = SIZE_MB * SIZE_KB;

    /**
     * Set by setProperties with one label per entry of mPaths, in the same order.
     */
    private static String[] mLabels;
    private static String[] mPaths;

    /**
     * Equals the number of mounts, because setProperties builds exactly one label for each path.
     */
    private static int count;

    /**
     * Working list shared by the discovery steps: getStorageInfo appends to it, setProperties
     * copies it into mPaths and then clears it.
     */
    private static ArrayList<String> mMounts = new ArrayList<String>();
    private static ArrayList<String> mVold = new ArrayList<String>();
    /**
     * Set by readMountsFile; readVoldFile reads it, so readMountsFile has to run first.
     */
    private static String mDefaultSdPath;

    private static List<QCL_StorageInfo> storageInfoList ;

    /**
     * The order is required: getStorageInfo fills mMounts and setProperties consumes and clears
     * it. With a null context nothing is collected, and getPaths then returns an empty array.
     */
    public static void determineStorageOptions(Context context) {
        getStorageInfo(context ) ;
        setProperties();
    }

    private static void getStorageInfo(Context context ) {
        if ( context == null )
            return ;
        // The result is also kept in the static storageInfoList field.
        storageInfoList = QCL_SAFFunc.getStorageInfo(context);
        if (storageInfoList != null && storageInfoList.size() > 0) {
            for (QCL_StorageInfo storageInfo : storageInfoList) {
                mMounts.add(storageInfo.mAbsolutePath);
            }

            // setProperties rebuilds mPaths from mMounts straight afterwards, so this array is
            // only an intermediate value.
            mPaths = new String[mMounts.size()];
            mMounts.toArray(mPaths);
        }
    }

    private static void readMountsFile() {
        // The primary external storage path is added first, ahead of every vold entry, so it
        // always leads the list.
        mDefaultSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        mMounts.add(mDefaultSdPath);
        try {
            Scanner scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                DebugLog.log(TAG + "/proc/mounts - line: " + line);

                // /proc/mounts lines are space-separated as device, mount point, type and options,
                // so index 1 is the mount point; e.g. "/dev/block/vold/X /mnt/extsd vfat rw"
                // yields "/mnt/extsd".
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lines = line.split(" ");
                    String element = lines[1];
                    DebugLog.log(TAG + "element: " + element);

                    // don't add the default vold path
                    // it's already in the list.
                    if (!element.equals(mDefaultSdPath)) {
                        mMounts.add(element);
                        DebugLog.log(TAG + "mMounts.add(element):" + element);
                    }
                }
            }
        } catch (Exception e) {
            // swallow - don't care
            DebugLog.log(e);
        }
    }

    private static void readVoldFile() {
        mVold.add(mDefaultSdPath);

        try {
            Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                DebugLog.log(TAG + "/system/etc/vold.fstab - line: " + line);

                // In vold.fstab, dev_mount lines read "dev_mount label mountpoint ..."; index 2 is
                // therefore the mount point.
                if (line.startsWith("dev_mount")) {
                    String[] lines = line.split(" ");
                    String element = lines[2];
                    DebugLog.log(TAG + "element: " + element);

                    // Drops anything from the first colon onward, e.g. "/mnt/extsd:1" becomes
                    // "/mnt/extsd".
                    if (element.contains(":")) {
                        element = element.substring(0, element.indexOf(":"));
                    }

                    if (!element.equals(mDefaultSdPath)) {
                        mVold.add(element);
                        DebugLog.log(TAG + "mVold.add(element):" + element);
                    }
                }
            }
        } catch (Exception e) {
            // swallow - don't care
            DebugLog.log(e);
        }
    }

    /**
     * Only mVold is emptied; mMounts is left as it is.
     */
    private static void compareMountsWithVold() {
        mVold.clear();
    }

    private static void testAndCleanMountsList() {
        ArrayList<String> removePath = new ArrayList<String>();
        // After a removal, i-- keeps the index on the element that shifted into slot i; for
        // [a,b,c], removing a at i=0 makes the next pass check b at 0.
        for (int i = 0; i < mMounts.size(); i++) {
            String mountPath = mMounts.get(i);
            File root = new File(mountPath);
            if (!root.exists() || !root.isDirectory() || !root.canWrite()) {
                String temp = mMounts.remove(i--);
                if (temp != null) {
                    DebugLog.log("StorageHelper -- removePath: " + temp);
                    removePath.add(temp);
                }
            }
        }

        // Each removed path gets a second chance under /storage by its last segment:
        // "/mnt/media_rw/sdcard1" becomes "/storage/sdcard1", which is added if it is an existing
        // directory. Re-added entries are not re-checked for writability.
        for (int j = 0; j < removePath.size(); j++) {

            String path = removePath.get(j);
            String[] pathKey = path.split("/");
            // split drops trailing empty strings, so "/x/" still ends in "x", and a path such as
            // "/" gives no segments at all and is skipped.
            if (pathKey != null && pathKey.length > 0) {

                String storage = pathKey[pathKey.length - 1];
                if (!storage.equals("")) {
                    File root = new File("/storage/" + storage);
                    if (root.exists() && root.isDirectory()) {
                        DebugLog.log("TAG + addPath: " + root.toString());
                        mMounts.add(root.toString());
                    }
                }
            }
        }

    }

    private static void setProperties() {
        List<String> labels = new ArrayList<String>();
        int j = 0;

        // With no mounts, both labels and mPaths end up as empty arrays and count is 0.
        if (mMounts.size() > 0) {
            // isExternalStorageRemovable only exists from API 9, so older devices get the neutral
            // label "Auto".
            if (Build.VERSION.SDK_INT < 9) {
                labels.add("Auto");
            } else if (Environment.isExternalStorageRemovable()) {
                // j shifts the numbering of later cards. With three mounts and a removable primary
                // the labels are "External SD Card 1", "2" and "3"; with a built-in primary they
                // are "Internal Storage", "External SD Card 1" and "2".
                labels.add("External SD Card " + ++j);
            } else {
                labels.add("Internal Storage");
            }

            if (mMounts.size() > 1) {

                for (int i = 1; i < mMounts.size(); i++) {
                    labels.add("External SD Card " + (i + j));
                }
            }

        }

        mLabels = new String[labels.size()];
        labels.toArray(mLabels);

        mPaths = new String[mMounts.size()];
        mMounts.toArray(mPaths);

        count = Math.min(mLabels.length, mPaths.length);

        // Clearing here means the next determineStorageOptions call starts from an empty list
        // instead of adding to old entries.
        mMounts.clear();
    }

    /**
     * external storage is SD extension
     *
     * @return availabel space in bytes, -1 if there is error.
     */
    public static long getExternalAvailableSpaceInBytes() {//get External Storage Size
        long availableSpace = -1L;
        try {
            final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both factors are widened to long before multiplying; 1,000,000 blocks × 4096 bytes =
            // 4,096,000,000 would overflow int.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (final Exception e) {
            DebugLog.log(e);
        }
        return availableSpace;
    }

    /**
     * get external total space
     *
     * @return total space in bytes, -1 if there is error.
     */
    public static long getExternalTotalSpaceInBytes() {
        long totalSpace = -1L;
        try {
            final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            totalSpace = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        } catch (final Exception e) {
            DebugLog.log(e);
        }
        return totalSpace;
    }

    public static long getExternalAvailableSpaceInKB() {
        // Integer division truncates, e.g. 5,000 bytes gives 4 KB. An error value of -1 divides to
        // 0, which matches a result smaller than one unit; the MB and GB variants behave the same
        // way.
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }

    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    public static long getExternalAvailableSpaceInGB() {
        return getExternalAvailableSpaceInBytes() / SIZE_GB;
    }

    /**
     * external storage is SD extension
     *
     * @return available blocks, -1 if there is error.
     */
    public static long getExternalStorageAvailableBlocks() {
        long availableSpace = -1L;
        try {
            final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Returns a block count, not bytes; multiply by the block size to get bytes.
            availableSpace = (long) stat.getAvailableBlocks();
        } catch (final Exception e) {
            DebugLog.log(e);
        }
        return availableSpace;
    }

    /**
     * system internal storage (data directory).
     *
     * @return availabel space in bytes, -1 if there is error.
     */
    public static long getSystemFreeSpaceInBytes() {
        long freeSize = -1L;
        try {
            // Measures the internal data partition rather than external storage.
            final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            freeSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (final Exception e) {
            DebugLog.log(e);
        }
        return freeSize;
    }

    /**
     * get system internal total space
     *
     * @return total space in bytes, -1 if there is error.
     */
    public static long getSystemTotalSpaceInBytes() {
        long totalSpace = -1L;
        try {
            final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            totalSpace = (long) stat.getBlockCount() * (long) stat.getBlockSize();
        } catch (final Exception e) {
            DebugLog.log(e);
        }
        return totalSpace;
    }

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/Android/data/[app_package_name]/cache")</i> if card is mounted and app has appropriate permission. Else
     * Android defines cache directory on device's file system.
     *
     * @param context      Application context
     * @param cacheDirName Cache directory path (e.g.: "AppCacheDir", "AppDir/cache/images")
     * @return Cache {@link File directory}
     */
    public static File getOwnCacheDirectory(Context context, String cacheDirName) {
        // cacheDirName is resolved directly under the external storage root. It falls back to
        // context.getCacheDir() when storage is not mounted, the permission is missing, or the
        // directory can be neither found nor created.
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
        }
        // An existing directory is kept without calling mkdirs; mkdirs only runs when it is
        // missing.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        // Builds <external root>/Android/data/<package name>/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                DebugLog.log("Unable to create external cache directory");
                return null;
            }
            try {
                // The .nomedia marker, which tells the media scanner to skip the folder, is
                // created only when the directory is newly made; if that fails it is just logged
                // and the directory is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                DebugLog.log("Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        if ( context != null ) {
            // checkCallingOrSelfPermission passes if either this process or the IPC caller holds
            // the permission.
            int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
            return perm == PackageManager.PERMISSION_GRANTED;
        }
        return false ;
    }

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/Android/data/[app_package_name]/cache")</i> if card is mounted and app has appropriate permission.
     * Else the app's internal cache directory is used.
     *
     * @param context Application context
     * @return Cache {@link File directory}, null if none can be defined
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        // Unlike getOwnCacheDirectory, this uses the package-specific path from
        // getExternalCacheDir, which returns null when mkdirs fails, so the code falls back to the
        // internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            DebugLog.log("Can't define system cache directory! The app should be re-installed.");
        }
        return appCacheDir;
    }

    /**
     * return the free space in the  given path (bytes)
     *
     * @param path
     * @return free space in bytes, -1 if there is error.
     */
    public static long getCacheAvailableSpaceInBytes(String path) {
        long freeSize = -1L;
        try {
            // Any exception from StatFs, such as one for a path that does not exist, leaves the
            // result at -1.
            final StatFs stat = new StatFs(path);
            freeSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (final Exception e) {
            DebugLog.log(e);
        }
        return freeSize;
    }

    /**
     * check if subPath lies under checkSubPath
     * @param subPath
     * @param checkSubPath
     * @return true if subPath starts with checkSubPath
     */
    public static boolean isHasSubPath(String subPath, String checkSubPath) {
        try {
            if (subPath == null || subPath.isEmpty() || checkSubPath == null || checkSubPath.isEmpty())
                return false;

            // A separator is added to both paths so whole segments are compared:
            // "/storage/sdcard10/" does not start with "/storage/sdcard1/", while equal paths
            // count as contained.
            if (subPath.lastIndexOf(File.separator) != (subPath.length() - 1)) {
                subPath = subPath + File.separator;
            }
            if (checkSubPath.lastIndexOf(File.separator) != (checkSubPath.length() - 1)) {
                checkSubPath = checkSubPath + File.separator;
            }
            return subPath.startsWith(checkSubPath);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * test path can create folder or temp file ?
     * @param path
     * @return
     */
    public static boolean canWrite(String path) {
        // A null context skips the document-API branch, so only the java.io.File test below runs.
        return canWrite(null, path);
    }

    /**
     * test path can create folder or temp file ?
     * @param context
     * @param path
     * @return
     */
    public static boolean canWrite(Context context,String path) {
        if (path == null || path.equals(""))
            return false;

        // One trailing slash is removed so that path + "/" + name has a single separator.
        if (path.lastIndexOf("/") == (path.length() - 1)) {
            path = path.substring(0, path.length() - 1);
        }

        // The document-API test needs a context and Lollipop or later; otherwise only the
        // java.io.File test runs.
        if ( context != null  && QCL_AndroidVersion.isLolliPopOrLater())
        {
            List<QCL_ExternalStoragePermissionInfo> externalStoragePermissionInfoList = QCL_SAFFunc.getExternalStoragePermissionInfo ( context ) ;
            if ( externalStoragePermissionInfoList != null && externalStoragePermissionInfoList.size() > 0 )
            {
                for (QCL_ExternalStoragePermissionInfo info : externalStoragePermissionInfoList )
                {
                    // Only grants whose root contains the path are tried.
                    if (!isHasSubPath(path, info.mAbsolutePath)) continue;

                    String fileName = QCL_StorageHelper.DUMMY_PREFIX + "81hu" ;

                    // The last argument is false; a null stream means this grant could not create
                    // the probe file.
                    OutputStream os = QCL_SAFFunc.openExternalStorageDocumentFile(context, info,path + "/" + fileName, false);

                    if(os == null) {

                        // After the break, control falls through to the java.io.File test below.
                        DebugLog.log("canWrite os == null: path > "+ path+"/"+fileName);
                        // only the first matching permission entry is tried
                        break;
                    }else{// the probe file was created, remove it again
                        try { os.close(); } catch (IOException e) { DebugLog.log(e); }
                        // The delete result is only logged; true is returned even if the probe
                        // file stays behind.
                        boolean isOK =  QCL_SAFFunc.deleteExternalStorageDocumentFile(context, info, path, fileName);

                        DebugLog.log("canWrite create ok > delete externalFolderPath > " + path);
                        DebugLog.log("canWrite create ok > delete fileName > " + fileName);
                        DebugLog.log("canWrite create ok > delete file ok ?> " + isOK);
                        return true;
                    }


                }
            }
        }

        // For an existing path, success means a temp file could be created in it. For a missing
        // path, success means mkdirs could create it.
        boolean isOK = false;
        File path_file = new File(path);
        if (path_file.exists()) {
            File test_file = null;
            try {

                File file_test = new File(path + "/" + (QCL_StorageHelper.DUMMY_PREFIX + "81hu") );
                // If an earlier probe file with the fixed name is still there, the prefix gets a
                // random number from 0 to 79. createTempFile adds its own unique digits in either
                // case, and the empty suffix means no extension is appended.
                if ( file_test.exists() )
                {
                    Random  rd = new Random();
                    int r = rd.nextInt(80);
                    test_file = File.createTempFile(QCL_StorageHelper.DUMMY_PREFIX + Integer.toString(r) + "hu", "", path_file);
                } else {
                    test_file = File.createTempFile( QCL_StorageHelper.DUMMY_PREFIX + "81hu", "", path_file);
                }
                if ( test_file != null && test_file.exists() )
                    isOK = true;

            } catch (Exception ee) {
                DebugLog.log(ee);
            }

            // The probe file is deleted whenever it was created, including when a later step
            // threw.
            if (test_file != null) {
                test_file.delete();
            }
        } else {
            try {
                // Only the deepest directory is deleted again; any parent directories that mkdirs
                // created along the way stay.
                isOK = path_file.mkdirs();
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
            if (path_file != null) {
                path_file.delete();
            }
        }

        return isOK;
    }

    /**
     * Lists candidate storage roots: the primary external storage plus writable entries directly
     * under /mnt, /storage and /Removable. A candidate whose top-level listing matches the primary
     * root's listing is treated as the same volume and skipped. ClipData.Item only wraps each path
     * string, which is why the API-11 lint check is suppressed.
     */
    @SuppressLint("NewApi")
    private static ArrayList<String> getMultiStorage() {

        ArrayList<ClipData.Item> list = new ArrayList<ClipData.Item>();

        String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();


        File mFile = null;
        int rootFolderCount = 0;
        int rootFileCount = 0;
        // The root's fingerprint: folder count, file count and the sum of length() over its direct
        // children.
        double rootSize = 0;

        try {
            if (rootDir != null && rootDir != "") {
                mFile = new File(rootDir);
            }

            if (mFile != null) {
                // Canonical paths resolve symbolic links, so a link that points at the primary
                // root is caught as a duplicate by checkContainPath.
                ClipData.Item item = new ClipData.Item(mFile.getCanonicalPath());
                list.add(item);

                File[] fileArray = mFile.listFiles();
                if (fileArray != null && fileArray.length > 0) {

                    for (File file : fileArray) {
                        if (file.isDirectory()) {
                            rootFolderCount++;
                        } else {
                            rootFileCount++;
                        }
                        rootSize += file.length();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // test /mnt
        mFile = new File("/mnt");
        if (mFile != null) {

            File[] fileArray = mFile.listFiles();
            if (fileArray != null && fileArray.length > 0) {

                for (File file : fileArray) {
                    try {
                        ClipData.Item item = new ClipData.Item(file.getCanonicalPath());

                        // Entries that are not writable, or whose canonical path is already
                        // listed, are skipped before any counting.
                        if (file.canWrite() && !checkContainPath(list, item.getText().toString() )) {
                            int folderCount = 0;
                            int fileCount = 0;
                            double folderSize = 0;

                            File[] allFileArray = file.listFiles();
                            for (File sub_file : allFileArray) {
                                if (sub_file.isDirectory()) {
                                    folderCount++;
                                } else {
                                    fileCount++;
                                }
                                folderSize += sub_file.length();
                            }
                            // Added only if at least one figure differs. A candidate with 12
                            // folders, 3 files and the same summed length as the root is taken to
                            // be an alias of the root and left out.
                            if (folderCount != rootFolderCount
                                    || fileCount != rootFileCount
                                    || folderSize != rootSize) {
                                list.add(item);
                            }


                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // test /storage
        mFile = new File("/storage");
        if (mFile != null) {

            File[] fileArray = mFile.listFiles();
            if (fileArray != null && fileArray.length > 0) {

                for (File file : fileArray) {
                    try {
                        ClipData.Item item = new ClipData.Item(file.getCanonicalPath());

                        // Same test as the /mnt loop, with the fingerprint compared against the
                        // primary root only, not against entries added from /mnt.
                        if (file.canWrite() && !checkContainPath(list, item.getText().toString() )) {
                            int folderCount = 0;
                            int fileCount = 0;
                            double folderSize = 0;

                            File[] allFileArray = file.listFiles();
                            for (File sub_file : allFileArray) {
                                if (sub_file.isDirectory()) {
                                    folderCount++;
                                } else {
                                    fileCount++;
                                }
                                folderSize += sub_file.length();
                            }
                            if (folderCount != rootFolderCount
                                    || fileCount != rootFileCount
                                    || folderSize != rootSize) {
                                list.add(item);
                            }


                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }



        // test /Removable
        mFile = new File("/Removable");
        if (mFile != null) {

            File[] fileArray = mFile.listFiles();
            if (fileArray != null && fileArray.length > 0) {

                for (File file : fileArray) {
                    try {
                        ClipData.Item item = new ClipData.Item(file.getCanonicalPath());

                        // Same writability, duplicate and fingerprint tests as the /mnt and
                        // /storage loops.
                        if (file.canWrite() && !checkContainPath(list, item.getText().toString() )) {
                            int folderCount = 0;
                            int fileCount = 0;
                            double folderSize = 0;

                            File[] allFileArray = file.listFiles();
                            for (File sub_file : allFileArray) {
                                if (sub_file.isDirectory()) {
                                    folderCount++;
                                } else {
                                    fileCount++;
                                }
                                folderSize += sub_file.length();
                            }
                            if (folderCount != rootFolderCount
                                    || fileCount != rootFileCount
                                    || folderSize != rootSize) {
                                list.add(item);
                            }


                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Unwraps the items back into plain path strings, keeping the discovery order with the
        // primary root first.
        if ( list != null && list.size() != 0 )
        {
            ArrayList<String > resultsList = new ArrayList<String>();
            for (ClipData.Item clipItem : list) {
                resultsList.add(clipItem.getText().toString());
            }
            return resultsList ;
        }
        return null ;
    }

    @SuppressLint("NewApi")
    private static boolean checkContainPath(ArrayList<ClipData.Item> list, String itemPath)
    {
        boolean isContains = false ;
        for ( int i = 0 ; i < list.size() ; i++ )
        {
            // Exact string match on canonical paths; stops at the first hit.
            if ( !list.get(i).getText().equals(itemPath) )
                continue;

            isContains = true;
            break ;
        }
        return isContains ;
    }

    /**
     * Returns the array set by the last setProperties call, so it is null until
     * determineStorageOptions has run.
     */
    public static String[] getPaths() {
        return mPaths;
    }


    /**
     * Get the top-level directory for SD card.
     *
     * @param context
     * @param internal
     * @return The absolute path of SD root, null = none.
     */

    @Nullable
    public static String getSDRoot(Context context, boolean internal) {

        // Queries the volumes again on every call; this local variable hides the static field of
        // the same name.
        List<QCL_StorageInfo> storageInfoList = QCL_SAFFunc.getStorageInfo(context);
        String sdRoot = "";
        if (storageInfoList == null) {
            DebugLog.log("storageInfo is null");
            return null;
        }

        for (QCL_StorageInfo storageInfo : storageInfoList) {

            // internal=true takes the first emulated volume. internal=false takes the first
            // non-emulated volume whose subsystem is not "usb". Volumes marked Unknown match
            // neither case.
            if (internal && storageInfo.mIsEmulated.equals(QCL_StorageInfo.IS_YES)) {
                sdRoot = storageInfo.mAbsolutePath;
                break;
            } else if (!internal && storageInfo.mIsEmulated.equals(QCL_StorageInfo.IS_NO)) {
                //Skip usb flash drives so they are not treated as SD:
                //check if subSystem is "usb".
                if(storageInfo.mSubSystem != null && !storageInfo.mSubSystem.isEmpty() && storageInfo.mSubSystem.equals("usb")){
                    continue;
                }
                sdRoot = storageInfo.mAbsolutePath;
                break;
            }
        }
        // An empty sdRoot means no volume matched.
        if (sdRoot.equals("")) {
            DebugLog.log("Can not find any correct SD path.");
            return null;
        }
        return  sdRoot;
    }

    public static long getFreeSDSizeByPath(Context context, String path) {

        if (path == null) {
            return -1L;
        }

        // A path under the primary external storage directory counts as internal. For example, if
        // that directory is /storage/emulated/0, then /storage/emulated/0/Download selects the
        // emulated volume.
        boolean  internal = path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());

        return getFreeSDSize(context, internal);
    }

    public static long getFreeSDSize(Context context, boolean internal) {

        String sdRoot = getSDRoot(context, internal);
        if (sdRoot == null) {
            return -1L;
        }

        StatFs statFs = new StatFs(sdRoot);
        long blockSize;
        long freeBlocks;
        long freeSize = -1L;

        // blockSize and freeBlocks are long, so the int values from the older API are widened
        // before multiplying and cannot overflow.
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = statFs.getBlockSize();
            freeBlocks = statFs.getAvailableBlocks();
            freeSize = freeBlocks * blockSize;
        } else {
            blockSize = statFs.getBlockSizeLong();
            freeBlocks = statFs.getAvailableBlocksLong();
            freeSize = freeBlocks * blockSize;
        }

        DebugLog.log(String.format("%s SD freeSize: %s", (internal) ? "Internal" : "External", freeSize));
        return freeSize;
    }

    public static long getTotalSize(Context context, boolean internal) {

        String sdRoot = getSDRoot(context, internal);
        if (sdRoot == null) {
            return -1L;
        }

        StatFs statFs = new StatFs(sdRoot);
        long blockSize;
        long totalBlocks;
        long totalSize = -1L;

        if (Build.VERSION.SDK_INT < 18) {
            blockSize = statFs.getBlockSize();
            totalBlocks = statFs.getBlockCount();
            totalSize = totalBlocks * blockSize;
        } else {
            // getTotalBytes requires API 18, which is why the branch above exists for older
            // versions.
            totalSize = statFs.getTotalBytes();
        }

        DebugLog.log(String.format("%s SD getTotalSize: %s", (internal) ? "Internal" : "External", totalSize));
        return totalSize;
    }

    public static long getUseSize(Context context, boolean internal) {

        String sdRoot = getSDRoot(context, internal);
        if (sdRoot == null) {
            return -1L;
        }

        StatFs statFs = new StatFs(sdRoot);
        long blockSize;
        long totalBlocks;
        long freeBlocks;
        long useSize = -1L;

        if (Build.VERSION.SDK_INT < 18) {
            blockSize = statFs.getBlockSize();
            totalBlocks = statFs.getBlockCount();
            freeBlocks = statFs.getAvailableBlocks();
            // Used space is total minus available; blocks reserved for the system are not
            // available, so they count as used. For 1000 total and 400 available blocks of 4096
            // bytes, the result is 600 × 4096 = 2,457,600.
            useSize = (totalBlocks * blockSize) - (freeBlocks * blockSize);
        } else {
            useSize = statFs.getTotalBytes() - (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
        }

        DebugLog.log(String.format("%s SD getUseSize: %s", (internal) ? "Internal" : "External", useSize));
        return useSize;
    }

    /**
     * Recursively counts every entry below filePath: each level adds its direct children, then the
     * totals for each child. A folder with 3 entries, one of them holding 2 more, gives 5. Entries
     * whose listing is null or empty add nothing.
     */
    public static long getFolderItems(Context context, String filePath) {

        long retVal = 0 ;

        QCL_File file = new QCL_File(  context, filePath ) ;

        if ( file.exists() )
        {
            File f[] = file.listFiles();
            if ( f == null )
                return retVal ;

            retVal += f.length;
            for (File cur : f) {
                retVal += getFolderItems(context, cur.getPath() ) ;
            }
        }
        return  retVal ;
    }
}
