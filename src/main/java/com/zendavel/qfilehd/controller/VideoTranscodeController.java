package com.zendavel.qfilehd.controller;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTranscodeController
{
    /**
     * These are distinct powers of two, so they can be combined as bits. Their values do not
     * follow resolution order (480 is 8, 720 is 4), so never compare them numerically to rank
     * resolutions.
     */
    public static final int RESOLUTION_240 = 1;
    public static final int RESOLUTION_360 = 2;
    public static final int RESOLUTION_480 = 8;
    public static final int RESOLUTION_720 = 4;
    public static final int RESOLUTION_1080 = 16;

    /**
     * fetchOnTheFlyTranscodeStatus returns -1 for its own failures, which does not collide with
     * these values.
     */
    public static final int ON_THE_FLY_ERROR_UNKNOWN = 1;
    public static final int ON_THE_FLY_ERROR_RESOURCE_FULL = 2;

    public static final int ON_THE_FLY_OKAY = 0;

    /**
     * Every flag defaults to false, so a failed or partial fetch reports the feature as absent
     * rather than present.
     */
    public static class VideoTranscodeCapability
    {
        private boolean hasHardwareTranscodeSupport = false;
        private boolean isQtranscodeInstalled = false;
        private boolean isMmCodexInstalled = false;

        public boolean hasHardwareTranscodeSupport()
        {
            return hasHardwareTranscodeSupport ;
        }
        public void setHasHardwareTranscodeSupport(boolean value)
        {
            hasHardwareTranscodeSupport = value ;
        }
        public boolean isQtranscodeInstalled()
        {
            return isQtranscodeInstalled ;
        }
        public void setQtranscodeInstalled(boolean value)
        {
            isQtranscodeInstalled = value ;
        }
        public boolean isMmCodexInstalled()
        {
            return isMmCodexInstalled ;
        }
        public void setMmCodexInstalled(boolean value)
        {
            isMmCodexInstalled = value ;
        }
    }

    /**
     * public static VideoTranscodeCapability fetchCapability(QCL_Session session)
     *
     * Fetch transcode capability from server
     *
     * @param session (QCL_Session) QNAP session
     * @return (VideoTranscodeCapability) the capability detail.
     */
     public static VideoTranscodeCapability fetchCapability(QCL_Session session)
     {
        VideoTranscodeCapability state = new VideoTranscodeCapability();

        try
        {
            String FuncUrl = session.getSSL() + session.getServerHost() +
                session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=hwts&sid=" + session.getSid();

            // The session id is masked before logging, and the response is logged unmasked.
            DebugLog.log("destUrl: " + FuncUrl.replace("sid=" + session.getSid(), "sid=***"));

            String result = HttpRequestHelper.get(FuncUrl, session);
            DebugLog.log("response: " + result);

            JSONObject response_obj = new JSONObject(result);

            // A flag is set only when the key exists and equals exactly 1. A missing key or any
            // other number leaves it false.
            if(response_obj.has("medialibHWTS") && (response_obj.getInt("medialibHWTS") == 1))
                state.setHasHardwareTranscodeSupport(true);

            if(response_obj.has("QTranscode") && (response_obj.getInt("QTranscode") == 1))
                state.setQtranscodeInstalled(true);

            if(response_obj.has("mmCodex") && (response_obj.getInt("mmCodex") == 1))
                state.setMmCodexInstalled(true);
        }
        catch(Exception ex)
        {
            DebugLog.log(ex);
        }

        return state;
    }
     /**
      * public static class OnTheFlyTranscodeTaskData
      *
      * On the fly transcode task detail
      *
      */
     public static class OnTheFlyTranscodeTaskData
     {
         private int pid;
         private String ip;
         private String username;
         private String tag;
         private String resolution;

         /**
          * Defaults of pid -1 and empty strings mark an entry that the server reply did not fill.
          */
         public OnTheFlyTranscodeTaskData()
         {
             pid = -1;
             ip = "";
             username = "";
             tag = "";
             resolution = "";
         }

         public int getPid() {
             return pid;
         }

         public void setPid(int pid) {
             this.pid = pid;
         }

         public String getIp() {
             return ip;
         }

         public void setIp(String ip) {
             this.ip = ip;
         }

         public String getUsername() {
             return username;
         }

         public void setUsername(String username) {
             this.username = username;
         }

         public String getTag() {
             return tag;
         }

         public void setTag(String tag) {
             this.tag = tag;
         }

         public String getResolution() {
             return resolution;
         }

         public void setResolution(String resolution) {
             this.resolution = resolution;
         }
     }

    /**
     * public static int fetchOnTheFlyTranscodeStatus(QCL_Session session, String from, String filename, ArrayList<OnTheFlyTranscodeTaskData> task_list)
     *
     * Fetch On the fly transcode status from server
     *
     * @param session (QCL_Session) QNAP session
     * @param from (String) nas share dir name (each root folder name)
     * @param filename (String)
     * @param task_list (ArrayList<OnTheFlyTranscodeTaskData>)
     * @return (int) the result. return -1 when error occurs
     */
    public static int fetchOnTheFlyTranscodeStatus(QCL_Session session, String from, String filename, ArrayList<OnTheFlyTranscodeTaskData> task_list)
    {
        int state = -1;

        try
        {
            // The unencoded path is used to choose the sid and CGI. Only the query parameter is
            // encoded.
            String relative_url = CommonResource.getTeamFolderPath(from);
            String encoded_url = HttpRequestHelper.replaceBlank(URLEncoder.encode(relative_url, "UTF-8"));
            // The parameter is reassigned to its encoded form, so the raw name is not available
            // below this line.
            filename = HttpRequestHelper.replaceBlank(URLEncoder.encode(filename, "UTF-8"));

            String cgiConnectSid = CommonResource.getCgiConnectSid(session, relative_url);
            String cgiType = CommonResource.getCgiType(session.getServer(), relative_url);


            // cgiType is concatenated directly before "func=", so it must carry the script name
            // and the query separator.
            String destUrl = session.getSSL() + session.getServerHost() +
                session.getPort() + "/cgi-bin/" + cgiType
                + "func=" + "est_transcode"
                + "&sid=" + cgiConnectSid + "&mask=2&path=" + encoded_url + "&filename=" + filename;

            DebugLog.log("destUrl: " + destUrl.replace("sid=" + cgiConnectSid, "sid=***"));

            String result = HttpRequestHelper.get(destUrl, session);
            DebugLog.log("response: " + result);

            JSONObject response_obj = new JSONObject(result);

            if(response_obj.has("est"))
            {
                // state is set before the entries are parsed. If an entry lacks one of the five
                // keys, the exception leaves a partly filled list, and the method still returns
                // this est value.
                state = response_obj.getInt("est");

                if(task_list != null && response_obj.has("datas"))
                {
                    task_list.clear();

                    JSONArray jsonArray = response_obj.getJSONArray("datas");
                    for(int i=0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        OnTheFlyTranscodeTaskData data = new OnTheFlyTranscodeTaskData();

                        data.setPid(jsonObject.getInt("pid"));
                        data.setIp(jsonObject.getString("ip"));
                        data.setUsername(jsonObject.getString("username"));
                        data.setTag(jsonObject.getString("tag"));
                        data.setResolution(jsonObject.getString("resolution"));

                        task_list.add(data);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            DebugLog.log(ex);
        }

        return state;
    }


    /**
     * public static NasDaemonTaskState cancelOnTheFlyTranscode(QCL_Session session, String pid, String nasShareDirName)
     *
     * Cancel fly transcode on server
     *
     * @param session (QCL_Session) QNAP session
     * @param pid (String) process id that want to cancel
     * @param nasShareDirName (String) nas share dir name (each root folder name)
     * @return (NasDaemonTaskState) the result detail.
     */
    public static NasDaemonTaskState cancelOnTheFlyTranscode(QCL_Session session, String pid, String nasShareDirName)
    {
        NasDaemonTaskState state = new NasDaemonTaskState();

        try
        {
            String relative_url = CommonResource.getTeamFolderPath(nasShareDirName);

            String cgiConnectSid = CommonResource.getCgiConnectSid(session, relative_url);
            String cgiType = CommonResource.getCgiType(session.getServer(), relative_url);

            String destUrl = session.getSSL() + session.getServerHost() +
                session.getPort() + "/cgi-bin/" + cgiType
                + "func=" + "kill_transcode"
                + "&sid=" + cgiConnectSid + "&pid=" + pid;

            DebugLog.log("destUrl: " + destUrl.replace("sid=" + cgiConnectSid, "sid=***"));

            String result = HttpRequestHelper.get(destUrl, session);
            DebugLog.log("response: " + result);

            state.parse(result);
        }
        catch(Exception ex)
        {
            DebugLog.log(ex);
        }

        return state;
    }

    /**
     * public static NasDaemonTaskState addToQueue(QCL_Session session, String from, ArrayList<String> file_list, int mask)
     *
     * add video transcode task to queue
     *
     * @param session (QCL_Session) QNAP session
     * @param from (String) nas share dir name (each root folder name)
     * @param file_list (ArrayList<String>) file name list (no folder path) // where all of files must be in the same folder
     * @param mask (int) transcode option
     * @return (NasDaemonTaskState) the result detail.
     */
    public static NasDaemonTaskState addToQueue(QCL_Session session, String from, ArrayList<String> file_list, int mask)
    {
        NasDaemonTaskState state = new NasDaemonTaskState();

        try
        {
            String relative_url = CommonResource.getTeamFolderPath(from);
            String encoded_url = HttpRequestHelper.replaceBlank(URLEncoder.encode(relative_url, "UTF-8"));

            String filename_param_str = "";

            for(String file : file_list)
            {
                String tempStr = "&filename=" + HttpRequestHelper.replaceBlank(URLEncoder.encode(file, "UTF-8"));
                filename_param_str += tempStr;
            }

            String cgiConnectSid = CommonResource.getCgiConnectSid(session, relative_url);
            String cgiType = CommonResource.getCgiType(session.getServer(), relative_url);

            String destUrl = session.getSSL() + session.getServerHost() +
                session.getPort() + "/cgi-bin/" + cgiType +
                "func=" + "video_ml_queue" + "&sid=" + cgiConnectSid +
                "&op=3&subop=0&path=" + encoded_url +
                "&total=" + file_list.size() + filename_param_str;

            // A zero or negative mask leaves the parameter out entirely, so the server picks its
            // own option.
            if(mask > 0) {
                destUrl += "&mask=" + mask;
            }

            DebugLog.log("destUrl: " + destUrl.replace("sid=" + cgiConnectSid, "sid=***"));

            String result = HttpRequestHelper.get(destUrl, session);
            DebugLog.log("response: " + result);

            state.parse(result);
        }
        catch(Exception ex)
        {
            DebugLog.log(ex);
        }

        return state;
    }

    /**
     * public static NasDaemonTaskState deleteTranscode(QCL_Session session, String from, ArrayList<String> file_list)
     *
     * Delete transcoded video files
     *
     * @param session (QCL_Session) QNAP session
     * @param from (String) nas share dir name (each root folder name)
     * @param file_list (ArrayList<String>) file name list (no folder path)
     * @return (NasDaemonTaskState) the result detail.
     */
    public static NasDaemonTaskState deleteTranscode(QCL_Session session, String from, ArrayList<String> file_list)
    {
        NasDaemonTaskState state = new NasDaemonTaskState();

        try
        {
            String relative_url = CommonResource.getTeamFolderPath(from);
            String encoded_url = HttpRequestHelper.replaceBlank(URLEncoder.encode(relative_url, "UTF-8"));

            String filename_param_str = "";

            for(String file : file_list)
            {
                String tempStr = "&file_name=" + HttpRequestHelper.replaceBlank(URLEncoder.encode(file, "UTF-8"));
                filename_param_str += tempStr;
            }

            String cgiConnectSid = CommonResource.getCgiConnectSid(session, relative_url);
            String cgiType = CommonResource.getCgiType(session.getServer(), relative_url);

            String destUrl = session.getSSL() + session.getServerHost() +
                session.getPort() + "/cgi-bin/" + cgiType +
                "func=" + "delete_transcode"
                + "&sid=" + cgiConnectSid + "&path=" + encoded_url
                + "&file_total=" + file_list.size() + "&mode=2" + filename_param_str;

            DebugLog.log("destUrl: " + destUrl.replace("sid=" + cgiConnectSid, "sid=***"));

            String result = HttpRequestHelper.get(destUrl, session);
            DebugLog.log("response: " + result);

            state.parse(result);
        }
        catch(Exception ex)
        {
            DebugLog.log(ex);
        }

        return state;
    }

    /**
     * public static NasDaemonTaskState deleteFromQueue(QCL_Session session, String nasShareDirName, ArrayList<String> file_list)
     *
     * Delete video transcode task from queue
     *
     * @param session (QCL_Session) QNAP session
     * @param nasShareDirName (String) nas share dir name (each root folder name)
     * @param file_list (ArrayList<String>) file name list (no folder path)
     * @return (NasDaemonTaskState) the result detail.
     */
    public static NasDaemonTaskState deleteFromQueue(QCL_Session session, String nasShareDirName, ArrayList<String> file_list)
    {
        NasDaemonTaskState state = new NasDaemonTaskState();

        try
        {
            String relative_url = CommonResource.getTeamFolderPath(nasShareDirName);
            String encoded_url = HttpRequestHelper.replaceBlank(URLEncoder.encode(relative_url, "UTF-8"));

            String filename_param_str = "";

            for(String file : file_list)
            {
                String tempStr = "&filename=" + HttpRequestHelper.replaceBlank(URLEncoder.encode(file, "UTF-8"));
                filename_param_str += tempStr;
            }

            String cgiConnectSid = CommonResource.getCgiConnectSid(session, relative_url);
            String cgiType = CommonResource.getCgiType(session.getServer(), relative_url);

            String destUrl = session.getSSL() + session.getServerHost() +
                session.getPort() + "/cgi-bin/" + cgiType +
                "func=" + "video_ml_queue"
                + "&sid=" + cgiConnectSid + "&op=5&path=" + encoded_url + "&total=" + file_list.size() + filename_param_str;

            DebugLog.log("destUrl: " + destUrl.replace("sid=" + cgiConnectSid, "sid=***"));

            String result = HttpRequestHelper.get(destUrl, session);
            DebugLog.log("response: " + result);

            state.parse(result);
        }
        catch(Exception ex)
        {
            DebugLog.log(ex);
        }

        return state;
    }
}
