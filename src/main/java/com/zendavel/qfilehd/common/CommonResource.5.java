package com.zendavel.qfilehd.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashUtil;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.service.OnDownloadListener;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared across screens: saving shared content to the NAS upload queue, host and
 * address classification, same-NAS checks, the login error dialog, per-server cache clearing, and
 * process-wide download counters.
 */
public class CommonResource
{
    /**
     * Download counters are kept as decimal strings, as reported, and start at "0"; they are only
     * parsed to int when listeners are notified.
     */
    private static String mDownloadTotalCount = "0";
    private static String mDownloadAllCompletedCount = "0";
    private static String mDownloadFailedCount = "0";
    private static String mDownloadIncompleteCount = "0";
    /**
     * Counts completions for display and is reset and incremented independently of the reported
     * counters.
     */
    private static int mDownloadDisplayCompleteCount;
    private static List<OnDownloadListener> mOnDownloadListenerList;
    private static Context mContext;

    /**
     * The local file is chosen in order: the content Uri's file path, then the Uri's own path if
     * that file exists, and only then a copy of the content stream. The file is then queued for
     * upload to the session's server.
     */
    public static void saveFileToNas(Context context,String toplayerForlder,String serverPath,Uri fileUri,ContentResolver contentResolver,QCL_Session qclSession)
    {
        OutputStream outPutStream = null;
        InputStream inputStream = null;
        File m_file = null;
        try
        {
            if(fileUri == null || fileUri.equals("") || contentResolver == null)
            {
                DebugLog.log("Save file to Nas failed");
                return;
            }
            String path = getFilePathFromContentUri(fileUri, contentResolver);
            String externalFileName = getFileNameByUri(fileUri, contentResolver);

            if(path != null && !path.isEmpty())
            {
                m_file = new File(path);
            }
            else
            {
                // fall back to the Uri path, otherwise copy the content stream into the cache
                File file = new File(QCL_Uri.getPath(fileUri));
                if(file != null && file.exists())
                {
                    m_file = new File(QCL_Uri.getPath(fileUri));
                }
                else
                {
                    // Reached only when neither path names a readable file, so the content must be
                    // streamed.
                    inputStream = new BufferedInputStream(contentResolver.openInputStream(fileUri));
                }
            }

            if(m_file == null && inputStream != null)
            {
                // The copy goes into the external cache of mContext, not of the context argument,
                // under the last path segment of the display name.
                m_file = new File(mContext.getExternalCacheDir(), new File(externalFileName).getName());
                outPutStream = new BufferedOutputStream(new FileOutputStream(m_file));
                // Copies in 1 KB chunks until read returns -1. A 2500-byte stream takes three
                // reads: 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ( (len = inputStream.read(buffer)) != -1) {
                    outPutStream.write(buffer, 0, len);
                }
            }

            QCL_Server server = qclSession.getServer();
            if(server != null)
            {
                String to_path = serverPath;
                // The upload item keeps the display name from the Uri even when the local file
                // came from the cache copy or a raw path.
                FileItem fileItem = new FileItem(externalFileName, "","", m_file.getAbsolutePath(), m_file.getParent());
                // With no explicit target, the display path is derived from the top-level folder.
                // If the open-in upload path is "/share/Upload" and its display path is "/Upload",
                // then "/share/Upload/a" becomes "/Upload/a".
                if(to_path == null || to_path.isEmpty())
                {
                    to_path = toplayerForlder.replace(server.getOpeninUploadPath(),server.getOpeninUploadDisplayPath());
                }
                // The thumbnail task is queued before the file itself, for the same server, item
                // and paths.
                CommonResource.addThumbnailUploadTask(context,server,fileItem,toplayerForlder,to_path);
                getUploadService().addUploadItem(server, fileItem, toplayerForlder, to_path, true);
            }
            else
            {
                DebugLog.log("QCL_Session == nullSave file failed");
            }

        }catch (FileNotFoundException e)
        {
            DebugLog.log(e);
        } catch (IOException e)
        {
            DebugLog.log(e);
        }catch (Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                }
            }
            if (outPutStream != null)
            {
                try
                {
                    outPutStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public static void showMessageAlarm(Context context,String title,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false).setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.dismiss();

                            }
                        });

        builder.create().show();
    }
    public static boolean checkHostIsDeviceName(QCL_Server qclServer)
    {
        if(qclServer == null || qclServer.getHost().isEmpty())
            return false;

        String host = qclServer.getHost();
        if(!host.isEmpty() && host.indexOf(".") == -1)
            return true;
        else
            return false;
    }
    public static boolean checkIsDDNS(String host)
    {
        if(host == null || host.isEmpty())
            return false;

        if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(host) == true)
            return false;
        if(host.charAt(0) == '.' || host.charAt(host.length() - 1) == '.')
            return false;
        if(host.indexOf(".") == -1)
            return false;
        boolean isLanExternalIP = false;
        for(int i = 0; i < host.length(); i++)
        {
            if((host.charAt(i) < 'A' || host.charAt(i) > 'Z') &&
                    (host.charAt(i) < 'a' || host.charAt(i) > 'z'))
                continue;
            isLanExternalIP = true;
            break;
        }
        return isLanExternalIP;
    }
    public static boolean checkIsLanExternalIP(String host)
    {
        boolean isLanExternalIP = false;
        if(host == null || host.isEmpty())
            return false;

        if(CommonResource.countOccurrences(host,".") != 3)
            return false;
        isLanExternalIP = (host.charAt(0) == ' ' || host.charAt(host.length() - 1) == ' ')?false:true;
        for(int i = 0; i < host.length(); i++)
        {
            if((host.charAt(i) < '0' || host.charAt(i) > '9') && host.charAt(i) != '.')
            {
                isLanExternalIP = false;
                break;
            }
        }
        return isLanExternalIP;
    }
    /**
     * Counts non-overlapping matches, because the scan resumes after each match.
     * countOccurrences("aaaa", "aa") is 2, not 3.
     */
    public static int countOccurrences(String haystack,String needle)
    {
        int count = 0;
        for (int i = 0; i < haystack.length(); ){
            int index = haystack.indexOf(needle, i);
            if (index == -1){
                ++i;
            } else {
                i = index + needle.length();
                ++count;
            }
        }
        return count;
    }

    @SuppressLint("DefaultLocale")
    public static boolean checkIPTheSame(String addr1,String addr2)
    {
        if(addr1 == null || addr2 == null)
            return false;
        boolean isTheSameIP = false;
        if(addr1.isEmpty() && addr2.isEmpty())
        {
            isTheSameIP = true;
        }
        else if(!addr1.isEmpty() && !addr2.isEmpty())
        {
            if(addr1.toLowerCase().equals(addr2.toLowerCase()))
            {
                isTheSameIP = true;
            }
        }

        return isTheSameIP;
    }

    /**
     * Unlike checkIPTheSame, an empty value on either side acts as a wildcard and gives true. Null
     * still gives false.
     */
    public static boolean checkTwoAddressIsTheSame(String addr1,String addr2)
    {
        if(addr1 == null || addr2 == null)
            return false;
        boolean isTheSameIP = false;
        if(addr1.isEmpty() || addr2.isEmpty())
        {
            isTheSameIP = true;
        }
        else if(!addr1.isEmpty() && !addr2.isEmpty())
        {
            if(addr1.toLowerCase().equals(addr2.toLowerCase()))
            {
                isTheSameIP = true;
            }
        }
        return isTheSameIP;
    }

    /**
     * Gives true if any entry appears in both lists, ignoring case. A null or empty list on either
     * side is treated as a match.
     */
    public static boolean checkTwoAddressListIsTheSame(ArrayList<String> addr1,ArrayList<String> addr2)
    {
        boolean isTheSameIP = false;
        if(addr1 != null && addr2 != null && !addr1.isEmpty() && !addr2.isEmpty())
        {
            for(String s1_d : addr1)
            {
                for(String s2_d : addr2)
                {
                    if(s1_d.equalsIgnoreCase(s2_d))
                    {
                        isTheSameIP = true;
                        break;
                    }
                }
                if(isTheSameIP)
                    break;
            }
        }
        else
        {
            isTheSameIP = true;
        }

        return isTheSameIP;
    }

    /**
     * Returns "" when the server looks like the same NAS; otherwise it returns the login_wrong_nas
     * message listing the mismatches. Index 1 of nas_result holds the reported myQNAPcloud name
     * and index 2 the DDNS list, so the array needs at least three entries.
     */
    public static String checkIsSameNAS(Context context,QCL_Server qclServer,String[] nas_result)
    {
        String message = "";
        String wrongItem = "";
        if(qclServer == null)
            return message;

        // The myQNAPcloud check runs only when the firmware check on "4.0.0" passes and a name was
        // reported. An empty reported name is still compared if same-NAS confirmation already
        // succeeded.
        if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",qclServer.getFWversion())
                && nas_result[1] != null && (qclServer.isSameNasConfirmSuccess() || !nas_result[1].isEmpty()))
        {
            // With no stored myQNAPcloud name, the host is compared only when it is itself a
            // myQNAPcloud name.
            if(qclServer.getMycloudnas().isEmpty())
            {
                String hostName = QCL_QNAPCommonResource.getFullHostName(qclServer);
                if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(hostName))
                {
                    if(!CommonResource.checkIPTheSame(hostName,nas_result[1]))
                        wrongItem = "myQNAPcloud";
                }
            }
            else
            {
                if(!CommonResource.checkIPTheSame(qclServer.getMycloudnas(),nas_result[1]))
                    wrongItem = "myQNAPcloud";
            }
        }

        // DDNS is compared only when the server's domain IP is known. Both mismatches give
        // "myQNAPcloud\nDDNS".
        if(!qclServer.isUnknownDomainIP() && nas_result[2] != null)
        {
            boolean isSameDDNS = CommonResource.checkTwoAddressListIsTheSame(qclServer.getDdnsList(), qclServer.converStringToStringList(nas_result[2]));
            if(!isSameDDNS)
            {
                if(!wrongItem.isEmpty())
                    wrongItem += "\n";
                wrongItem += "DDNS";
            }
        }

        if(!wrongItem.isEmpty())
            message = context.getResources().getString(R.string.login_wrong_nas,wrongItem);
        return message;
    }

    /**
     * The context must be an Activity, because it is cast to schedule the dialog on the UI thread.
     * Nothing is shown when there is no server controller.
     */
    public static void showConfirmDialog(
            final Context context,
            String messageTitle,
            String message,
            final QCL_Server qclCloudLinkServer,
            final QCL_Server qclCloudLinkServer_EditServer,
            final QCL_Session session,
            final String refreshServerId,
            final String[] cloudLinkLoginServerDomainName , final int gotoQfileLogin,final QBW_CommandResultController commandResultController)
    {
        try
        {
            if(ServerRuntimeDataManager.getServerController() == null) {
                return;
            }
            if (context != null)
            {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context myContext = context.getApplicationContext();
                        if (myContext != null) {
                            View vLoginErrorDialog = View.inflate(context, R.layout.hd_widget_login_error_dialog, null);
                            TextView tv_errorInfo = (TextView) vLoginErrorDialog.findViewById(R.id.textView_error_info);
                            tv_errorInfo.setText(message);
                            Button btn_UseOtherConnection = (Button) vLoginErrorDialog.findViewById(R.id.button_UseOtherConnection);
                            btn_UseOtherConnection.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    VlinkController1_1 vlinkController = null;
                                    if(commandResultController != null) {
                                        vlinkController = commandResultController.getVlinkController();
                                    }
                                    // Updating the server list runs on a new thread, off the UI
                                    // thread that delivers this click.
                                    Thread thread = new Thread(new updateServerList(context, qclCloudLinkServer, qclCloudLinkServer_EditServer, session, refreshServerId, cloudLinkLoginServerDomainName,vlinkController));
                                    thread.start();
                                }
                            });
                            btn_UseOtherConnection.setText(R.string.keep);
                            Button btn_Modify = (Button) vLoginErrorDialog.findViewById(R.id.button_Modify);
                            boolean isMycloudDomainName = QCL_QNAPCommonResource.checkIsMyQNAPcloud("");
                            if (isMycloudDomainName) {
                                if (!qclCloudLinkServer.getVlinkId().isEmpty()) {
                                btn_Modify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        QBU_DialogMgr.getInstance().closeDialog();
                                        // 1 returns to QFileLogin and 2 to
                                        // ChoosePhotoAutoUploadServer. Any other value only closes
                                        // the dialog.
                                        if (gotoQfileLogin == 1) {
                                            Intent intent = QFileLogin.createIntent(context);
                                            intent.setAction("connecttutk");
                                            context.startActivity(intent);
                                        } else if (gotoQfileLogin == 2) {
                                            Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                            intent.setAction("connecttutk");
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                btn_Modify.setText(R.string.use_cloudlink_to_connect);
                            } else if (qclCloudLinkServer.getDeviceId().isEmpty()) {
                                btn_Modify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        QBU_DialogMgr.getInstance().closeDialog();
                                        Bundle bd;
                                        // Here every value other than 1 opens
                                        // ChoosePhotoAutoUploadServer, and the target server is
                                        // passed as the "targetServer" parcelable.
                                        if (gotoQfileLogin == 1) {
                                            Intent intent = QFileLogin.createIntent(context);
                                            intent.setAction("qidlogin");
                                            bd = new Bundle();
                                            bd.putParcelable("targetServer", qclCloudLinkServer);
                                            intent.putExtras(bd);
                                            context.startActivity(intent);
                                        } else {
                                            Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                            intent.setAction("qidlogin");
                                            bd = new Bundle();
                                            bd.putParcelable("targetServer", qclCloudLinkServer);
                                            intent.putExtras(bd);
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                btn_Modify.setText(R.string.qid_signin);
                            } else {
                                // The modify button is hidden when the server has neither a Vlink
                                // ID nor an empty device ID to act on.
                                btn_Modify.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            btn_Modify.setVisibility(View.GONE);
                        }
                            Button btn_SaveAnyway = (Button) vLoginErrorDialog.findViewById(R.id.button_Save_anyway);
                            btn_SaveAnyway.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        QBU_DialogMgr.getInstance().closeDialog();

                                    if (gotoQfileLogin == 1) {
                                        Intent intent = QFileLogin.createIntent(context);
                                        intent.setAction("logout");
                                        context.startActivity(intent);
                                    } else if (gotoQfileLogin == 2) {
                                        Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                        intent.setAction("logout");
                                        context.startActivity(intent);
                                    }
                                }
                            });
                            btn_SaveAnyway.setText(R.string.logout);
                            AlertDialog.Builder alertMessage = new AlertDialog.Builder(myContext);
                            alertMessage.setTitle(messageTitle);
                            alertMessage.setCancelable(false);
                            try {

                                // The dialog is shown through QBU_DialogMgr with the application
                                // context, and the button handlers close it through the same
                                // manager.
                                QBU_DialogMgr.getInstance().createDialog(context.getApplicationContext(), QBU_DialogDef.MessageDialog)
                                        .setCustomView(vLoginErrorDialog)
                                        .setCancelable(false)
                                        .show();
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
    }
    /**
     * Cached files are cleared only when the server ID differs from the one last stored or a login
     * refresh is pending. The new ID is stored first, so a repeated call for the same server does
     * nothing.
     */
    public static void checkServer (Context context,QCL_Server qclServer) {
        String currentServerID = qclServer.getUniqueID();
        String refreshLoginFlag = qclServer.getLoginRefresh();
        String oldServerID = context.getSharedPreferences("fujitsunasexplorer_preferences", 0).getString("serverID", "");
        if (!currentServerID.toString().equals(oldServerID.toString()) || !refreshLoginFlag.toString().equals("")) {
            context.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putString("serverID", currentServerID).commit();

            ServerRuntimeDataManager.getServerController();
            File f = context.getCacheDir();
            String dirName = "";
            if (qclServer != null && !currentServerID.isEmpty())
            {
                // A per-server cache directory is named by the SHA-256 hex of the unique ID. If
                // that directory is not found, dirName falls back to "" and the whole cache
                // directory is targeted.
                String hashCode = HashUtil.computeSha256HexString(qclServer.getUniqueID());
                dirName = hashCode + "/";
                if (!FileController.checkDirectory(f, dirName))
                    dirName = "";
            }

            File nf = new File(f.getAbsolutePath() + dirName + "/");

            if (nf != null && nf.isDirectory() && nf.exists()) {
                if (nf.listFiles() != null && nf.listFiles().length > 0) {
                    // Only direct children are deleted. File.delete removes only files and empty
                    // directories, so nested content is left in place.
                    for (File file : nf.listFiles()) {
                        file.delete();
                    }
                }
                nf.delete();
            } else {
                for (File file : f.listFiles()) {
                    file.delete();
                }
            }
            // Clearing the flag means later calls clear the cache again only on a server change.
            qclServer.setLoginRefresh("");
        }
    }
    /**
     * Stores the counts as given, then notifies every non-null listener with int values. A null
     * count is reported as 0, and a non-numeric string throws NumberFormatException.
     */
    public static void setDownloadInfo(String totalCount,String allCompletedCount,String failedCount,String downloadingCount)
    {
        mDownloadTotalCount = totalCount;
        mDownloadAllCompletedCount = allCompletedCount;
        mDownloadFailedCount = failedCount;
        mDownloadIncompleteCount = downloadingCount;

        if(mOnDownloadListenerList.size() > 0)
        {
            int tmpDownlaodTotalCount = mDownloadTotalCount == null ? 0 : Integer.valueOf(mDownloadTotalCount);
            int tmpDownloadAllCompletedCount = mDownloadAllCompletedCount == null ? 0 :Integer.valueOf(mDownloadAllCompletedCount);
            int tmpDownloadFailedCount = mDownloadFailedCount == null ? 0 : Integer.valueOf(mDownloadFailedCount);
            int tmpDownloadIncompletedCount = mDownloadIncompleteCount == null ? 0 : Integer.valueOf(mDownloadIncompleteCount);
            for(OnDownloadListener onDownloadListener : mOnDownloadListenerList)
            {
                if(onDownloadListener != null)
                {
                    onDownloadListener.onDoanload(tmpDownlaodTotalCount,tmpDownloadAllCompletedCount,tmpDownloadFailedCount,tmpDownloadIncompletedCount);
                }
            }
        }
    }
    public static String getDownloadTotalCount()
    {
        return mDownloadTotalCount;
    }
    public static String getDownloadAllCompletedCount()
    {
        return mDownloadAllCompletedCount;
    }
    public static String getDownloadFailedCount()
    {
        return mDownloadFailedCount;
    }
    public static String getDownloadIncompleteCount()
    {
        return mDownloadIncompleteCount;
    }

    public static int getDownloadDisplayCompleteCount()
    {
        return mDownloadDisplayCompleteCount;
    }
    public static void resetDownloadDisplayCompleteCount()
    {
        mDownloadDisplayCompleteCount = 0;
    }
    public static void increaseDownloadDisplayCompleteCount()
    {
        mDownloadDisplayCompleteCount++;
    }
}
