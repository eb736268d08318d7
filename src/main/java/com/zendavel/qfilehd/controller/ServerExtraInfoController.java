/*
 * Stores per-server copy/move, upload and download policies in a database table keyed by a server
 * unique id, behind one shared instance. Each database method opens its own database manager and
 * closes it in a finally block. Reads go through getServerExtraInfo, which uses the defaults from
 * getInitInfo when no row matches. Writes go through insertExtraInfo, which inserts or updates
 * depending on the row count. The single-policy setters load the whole record, change one field
 * and write all three back, so the other two policies keep their stored values. All methods except
 * getInitInfo are synchronized on the instance, so these read-then-write sequences do not
 * interleave between threads.
 */
package com.zendavel.qfilehd.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.qfilehd.common.component.ServerExtraInfo;
import com.lanmetro.common.library.database.QCL_QfileServerExtraInfoDatabaseManager;
import com.lanmetro.debugtools.DebugLog;

public class ServerExtraInfoController {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ServerExtraInfoController sInstance = null;
    /**
     * Used for both the database manager and the shared preferences lookups.
     */
    private Context context    = null;

    /**
     * Synchronized so two threads cannot both see null and build two instances; once the instance
     * exists, the context passed to later calls is ignored.
     */
    public static synchronized ServerExtraInfoController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServerExtraInfoController(context);
        }
        return sInstance;
    }
    private ServerExtraInfoController(Context context) {
        this.context    = context;
    }

    /**
     * Builds defaults from the stored upload and download rules (0 when a key is absent) and
     * copy/move 999. Because it goes through insertExtraInfo, an existing row for the id is
     * overwritten rather than kept.
     */
    public synchronized void addOldServerDefaultInfo(String serverUniqueId){
        if(serverUniqueId==null)
            return;
        QCL_QfileServerExtraInfoDatabaseManager databaseManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        ServerExtraInfo serverExtraInfo=new ServerExtraInfo();
        serverExtraInfo.setServerUniqueId(serverUniqueId);
        serverExtraInfo.setCopymovePolicy(999);
        serverExtraInfo.setUploadPolicy(context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("upload_rule", 0));
        serverExtraInfo.setDownloadPolicy(context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("download_rule", 0));
        insertExtraInfo(serverUniqueId,serverExtraInfo);
    }

    /**
     * Defaults for a newly added server do not read preferences: the flag true gives (copy/move
     * 999, upload 2, download 0), and false gives (999, 0, 0). As with the old-server variant, any
     * existing row is overwritten.
     */
    public synchronized void addNewServerDefaultInfo(String serverUniqueId,boolean isNasSupportDisplayStation){
        if(serverUniqueId==null)
            return;
        QCL_QfileServerExtraInfoDatabaseManager databaseManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        ServerExtraInfo serverExtraInfo=new ServerExtraInfo();
        serverExtraInfo.setServerUniqueId(serverUniqueId);
        serverExtraInfo.setCopymovePolicy(999);
        serverExtraInfo.setUploadPolicy(isNasSupportDisplayStation?2:0);
        serverExtraInfo.setDownloadPolicy(0);
        insertExtraInfo(serverUniqueId,serverExtraInfo);
    }

    /**
     * Returns a fresh ServerExtraInfo when the query yields at least one row and null otherwise,
     * including on a null id or a caught exception. The returned object's fields are not filled
     * from the row, so callers can only test it against null.
     */
    public synchronized ServerExtraInfo checkServerExtraInfoExist(String serverUniqueId){
        if(serverUniqueId==null)
            return null;
        QCL_QfileServerExtraInfoDatabaseManager databaseManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        Cursor cursor =null;
        ServerExtraInfo serverExtraInfo=null;
        try {
            cursor = (Cursor)databaseManager.query(serverUniqueId);
            // moveToFirst is false on an empty cursor, so the result stays null.
            if(cursor!=null && cursor.moveToFirst()){
                do{
                    serverExtraInfo=new ServerExtraInfo();
                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            DebugLog.log(e);
        }finally {
            if( cursor != null ) cursor.close();
            if( databaseManager != null ) databaseManager.close();
        }
        return serverExtraInfo;
    }


    /**
     * Never returns null: a null id gives an empty object with no id set. With several matching
     * rows each pass overwrites the fields, so the last row wins. If an exception is caught
     * partway, whatever was set so far is returned.
     */
    public synchronized ServerExtraInfo getServerExtraInfo(String serverUniqueId){
        ServerExtraInfo serverExtraInfo=new ServerExtraInfo();
        if(serverUniqueId==null)
            return serverExtraInfo;
        serverExtraInfo.setServerUniqueId(serverUniqueId);
        QCL_QfileServerExtraInfoDatabaseManager databaseManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        Cursor cursor =null;
        try {
            cursor = (Cursor)databaseManager.query(serverUniqueId);
            if(cursor!=null && cursor.moveToFirst()){
                do{
                    int copymovePolicy=999;
                    // getColumnIndex gives -1 for a column the table lacks, so the check keeps the
                    // default (999 here, 0 for the other two) instead of reading index -1.
                    if(cursor.getColumnIndex("copymove_policy")!=-1){
                        copymovePolicy=cursor.getInt(cursor.getColumnIndex("copymove_policy"));
                    }
                    DebugLog.log("0921 getServerExtraInfo >>>> copymovePolicy:"+copymovePolicy);
                    serverExtraInfo.setCopymovePolicy(copymovePolicy);

                    int uploadPolicy=0;
                    if(cursor.getColumnIndex("upload_policy")!=-1){
                        uploadPolicy=cursor.getInt(cursor.getColumnIndex("upload_policy"));
                    }
                    serverExtraInfo.setUploadPolicy(uploadPolicy);

                    int downloadPolicy=0;
                    if(cursor.getColumnIndex("download_policy")!=-1){
                        downloadPolicy=cursor.getInt(cursor.getColumnIndex("download_policy"));
                    }
                    serverExtraInfo.setDownloadPolicy(downloadPolicy);
                }while(cursor.moveToNext());
            }else{
                // No row for the id replaces the object with getInitInfo's preference-based
                // defaults; nothing is written to the database.
                serverExtraInfo=getInitInfo(serverUniqueId);
            }
        }catch(Exception e){
            DebugLog.log(e);
        }finally {
            if( cursor != null ) cursor.close();
            if( databaseManager != null ) databaseManager.close();
        }
        return serverExtraInfo;
    }

    /**
     * Needs no database access and is not synchronized; it only reads preferences. Missing keys
     * give 0 for upload and download.
     */
    public ServerExtraInfo getInitInfo(String serverUniqueId){
        ServerExtraInfo serverExtraInfo=new ServerExtraInfo();
        if(serverUniqueId==null)
            return serverExtraInfo;
        serverExtraInfo.setServerUniqueId(serverUniqueId);
        serverExtraInfo.setDownloadPolicy(context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("download_rule", 0));
        serverExtraInfo.setUploadPolicy(context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("upload_rule", 0));
        serverExtraInfo.setCopymovePolicy(999);
        return serverExtraInfo;
    }
    /**
     * Returns false for a null id or when the delete throws, and true otherwise, however many rows
     * were removed.
     */
    public synchronized boolean deleteExtraInfo(String serverUniqueId){
        if(serverUniqueId==null)
            return false;
        QCL_QfileServerExtraInfoDatabaseManager databaseManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        try {
            databaseManager.delete(serverUniqueId);
            databaseManager.close();
        }catch(Exception e){
            DebugLog.log(e);
            return false;
        }finally {
            if( databaseManager != null ) databaseManager.close();
        }
        return true;
    }

    /**
     * The id must be non-null and non-empty. Failures inside the try are only printed, and the
     * method still returns true, whatever insertExtraInfo reports.
     */
    public synchronized boolean insertCopymovePolicy(String serverUniqueId,int copymovePolicy){
        if(serverUniqueId==null || serverUniqueId.isEmpty())
            return false;
        ServerExtraInfo serverExtraInfo=null;
        try{
            // Loading the full record first keeps the stored upload and download values. With no
            // row, the preference defaults are written together with the new copy/move value.
            serverExtraInfo=getServerExtraInfo(serverUniqueId);
            serverExtraInfo.setCopymovePolicy(copymovePolicy);
            insertExtraInfo(serverUniqueId,serverExtraInfo);
        }catch(Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Same read-modify-write as insertCopymovePolicy, changing only the upload policy.
     */
    public synchronized boolean insertUploadPolicy(String serverUniqueId,int uploadPolicy){
        if(serverUniqueId==null || serverUniqueId.isEmpty())
            return false;
        ServerExtraInfo serverExtraInfo=null;
        try{
            serverExtraInfo=getServerExtraInfo(serverUniqueId);
            serverExtraInfo.setUploadPolicy(uploadPolicy);
            insertExtraInfo(serverUniqueId,serverExtraInfo);
        }catch(Exception e){
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Same read-modify-write as insertCopymovePolicy, changing only the download policy.
     */
    public synchronized boolean insertDownloadPolicy(String serverUniqueId,int downloadPolicy){
        if(serverUniqueId==null || serverUniqueId.isEmpty())
            return false;
        ServerExtraInfo serverExtraInfo=null;
        try{
            serverExtraInfo=getServerExtraInfo(serverUniqueId);
            serverExtraInfo.setDownloadPolicy(downloadPolicy);
            insertExtraInfo(serverUniqueId,serverExtraInfo);
        }catch(Exception e){
            e.printStackTrace();
        }

        return true;
    }
    /**
     * Upsert for all three policies at once. It returns false for a null or empty id, a null
     * record, or any exception from the database manager.
     */
    public synchronized boolean insertExtraInfo(String serverUniqueId, ServerExtraInfo serverExtraInfo){
        if(serverUniqueId==null || serverUniqueId.isEmpty() || serverExtraInfo==null)
            return false;
        QCL_QfileServerExtraInfoDatabaseManager databaseManager = new QCL_QfileServerExtraInfoDatabaseManager(context, null);
        try {
            ContentValues values = new ContentValues();
            values.put("unique_id", serverUniqueId);
            values.put("copymove_policy", serverExtraInfo.getCopymovePolicy());
            values.put("upload_policy", serverExtraInfo.getUploadPolicy());
            values.put("download_policy", serverExtraInfo.getDownloadPolicy());

            // The count for the id chooses the path. The first save of a server sees 0 and
            // inserts; later saves see 1 or more and update the rows matching the id.
            int count=databaseManager.getCount(serverUniqueId);
            DebugLog.log("0921 count:"+count);
            if(count==0) {
                databaseManager.insert(values);
            }else{
                databaseManager.update(values,serverUniqueId);
            }
        }catch(Exception e){
            DebugLog.log(e);
            return false;
        }finally {
            if( databaseManager != null ) databaseManager.close();
        }
        return true;
    }

}
