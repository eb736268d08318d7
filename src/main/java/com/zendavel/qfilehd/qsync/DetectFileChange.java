/*
 * Detects entries added under a folder by saving its recursive listing from the shell command ls
 * -aR into files in the app's external files folder, then diffing two such listings.
 * createBeforeCompareFile writes the first baseline. Each doCompare moves the previous current
 * listing over the baseline and writes a fresh current listing. When their CRC32 checksums differ,
 * it parses both into path sets and reports each path found only in the new one to the listener.
 * mBeforeSet and mAfterSet hold the parsed sets and are replaced on each comparison.
 */
package com.zendavel.qfilehd.qsync;

import android.content.Context;
import android.os.Environment;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DetectFileChange {

    private static DetectFileChange ourInstance;
    /**
     * These are prefixes for listing file names, so each watched folder gets one pair of files
     * under the app folder.
     */
    private static final String CURRENT_RESULT_PATH = "/.c";
    private static final String BEFORE_RESULT_PATH = "/.b";
    private Set<String> mBeforeSet = new HashSet<>();
    private Set<String> mAfterSet = new HashSet<>();
    private FileContentUpdateListener mFileContentUpdateListener = null;

    private Context mContext = null;

    /**
     * Lazily creates the single instance. The context and listener of the first call are kept, and
     * those passed later are ignored.
     */
    public static DetectFileChange getInstance(Context context, FileContentUpdateListener listener) {
        if(ourInstance == null) {
            ourInstance = new DetectFileChange(context, listener);
        }
        return ourInstance;
    }

    private DetectFileChange(Context context, FileContentUpdateListener listener) {
        mFileContentUpdateListener = listener;
        mContext = context;
    }

    /**
     * Returns "" for a null or empty path. Otherwise it drops one trailing slash, so a path with
     * or without it maps to the same name, and passes the rest to CommonResource.getFileName.
     */
    protected String createUnitFileName(String path){
        String unitFolderName = "";
        if ((path == null) || path.isEmpty()){
            return unitFolderName;
        }
        if(path.endsWith("/")){
            path = path.substring(0, path.length() - 1);
        }
        unitFolderName = CommonResource.getFileName(path);
        return unitFolderName;
    }

    /**
     * The result is relative; callers prepend getAppFolder to get the real file path.
     */
    protected String getCurrentFileName(String path){
        return CURRENT_RESULT_PATH + createUnitFileName(path);
    }

    protected String getBeforeFileName(String path){

        return BEFORE_RESULT_PATH + createUnitFileName(path);
    }

    /**
     * Writes a fresh baseline listing. Missing permission, an empty path or a folder that does not
     * exist leave any old baseline in place.
     */
    protected void createBeforeCompareFile(String path){
        if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)){
            DebugLog.log("[SYNC] - Does not has storage permission");
            return;
        }
        if ((path == null) || path.isEmpty()){
            return;
        }
        if(path.endsWith("/")){
            path = path.substring(0, path.length() - 1);
        }
        File folder = new File(path);
        if(folder == null || !folder.exists()){
            return;
        }
        try {
            String beforeFileName = getBeforeFileName(path);
            File file = new File(getAppFolder()+beforeFileName);
            try {
                // The old baseline must be removed because do_exec appends, and keeping it would
                // join two listings in one file.
                if(file.exists()){
                    FileUtils.forceDelete(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            do_exec(new String[]{"ls","-aR", path}, getAppFolder()+beforeFileName);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The path is passed untrimmed, but createUnitFileName trims it, so these names match the
     * files written by the other methods.
     */
    protected void deleteAllCompareFile(String path){
        if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)){
            DebugLog.log("[SYNC] - Does not has storage permission");
            return;
        }
        File file = new File(getAppFolder()+getBeforeFileName(path));
        if(file.exists()){
            try {
                if(file.exists()){
                    FileUtils.forceDelete(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        file = new File(getAppFolder()+getCurrentFileName(path));
        if(file.exists()){
            try {
                if(file.exists()){
                    FileUtils.forceDelete(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports only whether the baseline file exists, with no permission check.
     */
    protected boolean hasBeforeCompareFile(String path){
        File file = new File(getAppFolder()+getBeforeFileName(path));
        if(file != null && file.exists()){
            return true;
        }
        return false;
    }

    /**
     * Any exception is printed and ends the pass without notifying.
     */
    protected void doCompare(final String path){
        try {
            if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)){
                DebugLog.log("[SYNC] - Does not has storage permission");
                return;
            }
            System.currentTimeMillis();
            getCurrentFileList(path);
            createUnitFileName(path);
            long _beforeCrc = getFileCRC(getAppFolder()+getBeforeFileName(path));
            long _afterCrc = getFileCRC(getAppFolder()+getCurrentFileName(path));
            // Equal checksums count as an unchanged listing, so nothing is parsed or reported.
            if(_beforeCrc == _afterCrc){
                return;
            }
            // getFileCRC returns 0 when a listing cannot be read, so a missing baseline or current
            // file stops the pass here.
            if(_beforeCrc == 0 || _afterCrc == 0){
                return;
            }

            // Example: before {A/x, A/y}, after {A/x, A/z}. compareList leaves after {A/z} and
            // before {A/y}, so only A/z is reported and the loss of A/y is not.
            mBeforeSet = generateList(getAppFolder()+getBeforeFileName(path));
            mAfterSet = generateList(getAppFolder()+getCurrentFileName(path));
            compareList();
            printResult();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On the first call after createBeforeCompareFile no current file exists yet, so the baseline
     * written there is kept. Later calls turn the last current listing into the baseline.
     */
    private void getCurrentFileList(String path){
        if ((path == null) || path.isEmpty()){
            return;
        }
        try {

            if(path.endsWith("/")){
                path = path.substring(0, path.length() - 1);
            }
            File folder = new File(path);
            if(folder == null || !folder.exists()){
                return;
            }
            createUnitFileName(path);
            File beforeFile = new File(getAppFolder()+ getBeforeFileName(path));
            File currentFile = new File(getAppFolder()+getCurrentFileName(path));
            // The previous listing becomes the baseline for the next comparison
            if(currentFile.exists()){
                try {
                    if(beforeFile.exists()){
                        FileUtils.forceDelete(beforeFile);
                    }
                    FileUtils.moveFile(currentFile, beforeFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The current file was just moved away, so the appending write starts from an empty
            // file.
            do_exec(new String[]{"ls","-aR",path}, getAppFolder()+ getCurrentFileName(path));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on read failure, which doCompare treats as a missing listing.
     */
    private long getFileCRC(String path){
        File file = new File(path);
        long crc = 0;
        try {
            crc = FileUtils.checksumCRC32(file);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return crc;
    }

    // Parses "ls -aR" output: lines ending with ':' name a directory, the following lines are its entries
    private Set<String> generateList(String path){
        File file = new File(path);
        // Returns null when the listing file does not exist.
        if(file == null || !file.exists()) {
            return null;
        }

        List<String> srcList = new ArrayList<>();
        try {
            srcList = FileUtils.readLines(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For lines "/s/A:", "." and "x", the set gets "/s/A/." and "/s/A/x". The "." and ".."
        // entries appear in both listings and cancel out in compareList, and entries before any
        // header line get only a leading slash.
        String rootPath = "";
        Set<String> resultList = new HashSet<>();
        try {
            for (String path2 : srcList) {
                if (path2.equals("")) {
                    continue;
                } else if (path2.endsWith(":")) {
                    rootPath = path2.substring(0, path2.length() - 1);
                } else {
                    resultList.add(rootPath + "/" + path2);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        srcList.clear();
        return resultList;
    }

    /**
     * Removes each entry found in both sets from both, so mAfterSet keeps only new paths and
     * mBeforeSet only vanished ones.
     */
    private void compareList(){
        Iterator<String> iter= mBeforeSet.iterator();
        while(iter.hasNext()){
            if(mAfterSet.remove(iter.next())){
                iter.remove();
            }
        }
    }

    private void printResult(){
        if(mAfterSet == null || mAfterSet.size() == 0){
            DebugLog.log(" DetectFileChange, mAfterSet == null || mAfterSet.size() == 0");
            return;
        }

        // isDirectory checks the live file system at notify time, so a path deleted since the
        // listing is reported as not a folder. HashSet iteration gives the notifications no fixed
        // order.
        for (Object outItem : mAfterSet ) {
            String path = outItem.toString();
            if(mFileContentUpdateListener != null){
                File file = new File(path);
                mFileContentUpdateListener.notifyFileContentChanged(path, file.isDirectory());
            }
        }

    }

    // Runs the command and appends its output to the given file
    private void do_exec(String[] cmd, String dstFilePath) {
        int z;
        for (z = 0; z < cmd.length; z++) {
        }
        try {
            Process p = null;
            FileWriter fw;
            BufferedWriter bw = null;
            BufferedReader in = null;
            try {
                String s;
                p = Runtime.getRuntime().exec(cmd);

                in = new BufferedReader(
                        new InputStreamReader(p.getInputStream()));
                // The file opens in append mode, so callers delete or move the target first to
                // start each listing empty.
                fw = new FileWriter(dstFilePath, true);
                bw = new BufferedWriter(fw);
                // Only standard output is read. The finally block closes the error stream unread
                // and destroys the process on every path.
                while ((s = in.readLine()) != null) {
                    bw.append(s);
                    bw.newLine();
                }
                bw.flush();
                bw.close();
                if (in != null) {
                    in.close();
                }
                return;
            } catch (IOException ec) {
                ec.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bw);
                IOUtils.closeQuietly(in);
                if (p != null) {
                    IOUtils.closeQuietly(p.getErrorStream());
                    p.destroy();
                }
            }
        } finally {
        }
    }

    /**
     * Gives the absolute path of the app's external files folder, or "" when there is no context
     * or no such folder. With "", listing paths become bare names such as "/.c" plus the unit
     * name.
     */
    private String getAppFolder(){
        String appFolder = "";
        try {
            if (mContext != null && mContext.getExternalFilesDir(null) != null) {
                appFolder = mContext.getExternalFilesDir(null).getAbsolutePath();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return appFolder;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        // 0 is PackageManager.PERMISSION_GRANTED, so this is true only when external storage write
        // permission is granted.
        return perm == 0;
    }

    /**
     * Builds external storage/Android/data/<package name> and creates it when missing. It returns
     * null only when that creation fails.
     */
    private static File getExternalOfflineFileDestDir(Context context) {
        File legacyStorageDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");

        File actualStorageDir = new File(legacyStorageDir, context.getPackageName());
        if (!actualStorageDir.exists() && !actualStorageDir.mkdirs())
            return null;
        return actualStorageDir;
    }

}
