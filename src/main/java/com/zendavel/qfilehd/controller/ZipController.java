/*
 * Starts, polls and cancels archive compression and extraction jobs on a NAS by posting
 * form-encoded requests to a CGI script. Each operation resolves its folder paths through
 * CommonResource, which also picks the CGI script name and session id. It builds the URL from the
 * session's scheme, host and port, then appends parameters to one post string. Start and status
 * calls return a NasDaemonTaskState filled from the JSON reply, or left unparsed when the request
 * yields nothing or throws. Cancel calls return the reply's integer status or FAILURE. The enum
 * and wrapper pairs supply the wire tokens for level, format, update mode, extract mode and path
 * mode.
 */
package com.zendavel.qfilehd.controller;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZipController {

    /**
     * Status codes for comparing with the integer the cancel methods return; the class itself only
     * ever produces FAILURE, as its fallback when no status can be read.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;
    public static final int PROCESSING = 6;
    public static final int REQUIRE_PASSWORD = 17;
    public static final int PREPARE = 28;
    public static final int PERMISSION_DENIED = 4;
    public static final int REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR = 46;

    /**
     * Pairs a display description with an enum value in the subclasses below, so a caller can show
     * the description while requests send the enum's wire token.
     */
    private static class EnumContextBase {
        protected String mDescription = "";

        public EnumContextBase(String description) {
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    public static class CompressLevel extends EnumContextBase {
        /**
         * Replaced by the constructor's argument, which may be null; the request builders treat a
         * null value the same as a missing wrapper.
         */
        private EnumCompressLevel mEnumValue = EnumCompressLevel.LEVEL_NORMAL;

        public CompressLevel(EnumCompressLevel value, String description) {
            super(description);
            setValue(value);
        }

        public EnumCompressLevel getValue() {
            return mEnumValue;
        }

        public void setValue(EnumCompressLevel value) {
            mEnumValue = value;
        }
    }

    /**
     * Each constant's toString yields the token sent as the level parameter, e.g. LEVEL_FAST gives
     * "fast".
     */
    public static enum EnumCompressLevel {
        LEVEL_NORMAL("normal"),
        LEVEL_LARGE("large"),
        LEVEL_FAST("fast");

        /**
         * The field initializer runs before the constructor body, so each constant ends up holding
         * the token passed to it rather than this default.
         */
        private String mData = "normal";
        private EnumCompressLevel(String data) {
            setValue(data);
        }

        private void setValue(String data) {
            mData = data;
        }

        @Override
        public String toString() {
            return mData;
        }
    }

    public static class CompressFormat extends EnumContextBase {
        private EnumCompressFormat mEnumValue = EnumCompressFormat.FORMAT_ZIP;

        public CompressFormat(EnumCompressFormat value, String description) {
            super(description);
            setValue(value);
        }

        public EnumCompressFormat getValue() {
            return mEnumValue;
        }

        public void setValue(EnumCompressFormat value) {
            mEnumValue = value;
        }
    }

    /**
     * toString yields the token sent as the type parameter, "7z" or "zip".
     */
    public static enum EnumCompressFormat {
        FORMAT_7Z("7z"),
        FORMAT_ZIP("zip");

        private String mData = "zip";
        private EnumCompressFormat(String data) {
            setValue(data);
        }

        private void setValue(String data) {
            mData = data;
        }

        @Override
        public String toString() {
            return mData;
        }
    }

    public static class CompressUpdateMode extends EnumContextBase {
        private EnumCompressUpdateMode mEnumValue = EnumCompressUpdateMode.MODE_ADD_OVERWRITE;

        public CompressUpdateMode(EnumCompressUpdateMode value, String description) {
            super(description);
            setValue(value);
        }

        public EnumCompressUpdateMode getValue() {
            return mEnumValue;
        }

        public void setValue(EnumCompressUpdateMode value) {
            mEnumValue = value;
        }
    }

    /**
     * Tokens are numeric strings sent verbatim as the mode parameter of a compress request.
     */
    public static enum EnumCompressUpdateMode {
        MODE_ADD_OVERWRITE("1"),
        MODE_ADD_UPDATE("2"),
        MODE_UPDATE_EXISTING("3"),
        MODE_SYNCHRONIZED("4");

        private String mData = "1";
        private EnumCompressUpdateMode(String data) {
            setValue(data);
        }

        private void setValue(String data) {
            mData = data;
        }

        @Override
        public String toString() {
            return mData;
        }
    }

    /**
     * Sends one compress request and returns the parsed task state; it does not wait for the
     * archive to finish, so callers poll getCompressStatus with the job id afterwards.
     */
    public static NasDaemonTaskState compress(QCL_Session qclSession, String teamFolder, ArrayList<String> targetList,
                                              String compressFileName, String compressPassword,
                                              CompressLevel compressLevel, CompressFormat compressFormat,
                                              CompressUpdateMode compressUpdateMode) {
        NasDaemonTaskState taskState = new NasDaemonTaskState();
        // task type 0: compress
        taskState.setTaskType(0);
        try {
            // The team-folder path serves both as the encoded path parameter and as the input for
            // choosing the session id and CGI script.
            String teamFolderPath = CommonResource.getTeamFolderPath(teamFolder);
            String encodedFolderName = QCL_EncodeStringHelper.urlEncode(teamFolderPath);
            String compressName = QCL_EncodeStringHelper.urlEncode(compressFileName);
            String sid = CommonResource.getCgiConnectSid(qclSession, teamFolderPath);
            String cgiName = CommonResource.getCgiType(qclSession.getServer(), teamFolderPath);

            // No separators are added between the parts, so the three session values must already
            // carry whatever delimiters the URL needs.
            String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + "/cgi-bin/" + cgiName;
            String postStr = "func=" + "compress" + "&sid=" + sid + "&path=" + encodedFolderName + "&compress_name=" + compressName;
            String encodedPassword = null;
            // A null or empty password adds no pwd parameter at all, so the archive is created
            // without one.
            if (compressPassword != null && compressPassword.length() > 0) {
                encodedPassword = QCL_EncodeStringHelper.urlEncode(compressPassword);
                postStr += "&pwd=" + encodedPassword;
            }

            // A null wrapper or a wrapper holding null falls back to the defaults, so with all
            // three missing the string ends "&level=normal&type=zip&mode=1".
            String level = (compressLevel != null && compressLevel.getValue() != null)
                    ? compressLevel.getValue().toString() : EnumCompressLevel.LEVEL_NORMAL.toString();
            String type = (compressFormat != null && compressFormat.getValue() != null)
                    ? compressFormat.getValue().toString() : EnumCompressFormat.FORMAT_ZIP.toString();
            String mode = (compressUpdateMode != null && compressUpdateMode.getValue() != null)
                    ? compressUpdateMode.getValue().toString() : EnumCompressUpdateMode.MODE_ADD_OVERWRITE.toString();
            postStr += "&level=" + level + "&type=" + type + "&mode=" + mode;

            // Each target adds its own compress_file parameter, e.g. ["a.txt","b"] gives
            // "&compress_file=a.txt&compress_file=b&total=2". An empty list sends "&total=0"
            // alone, and a null list sends neither.
            if (targetList != null) {
                for (String str : targetList) {
                    String encodedTargetName = QCL_EncodeStringHelper.urlEncode(str);
                    postStr += "&compress_file=" + encodedTargetName;
                }
                postStr += "&total=" + targetList.size();
            }

            DebugLog.log("destUrl: " + destUrl);
            // Only the log line masks the password; the posted body still carries the encoded pwd
            // value.
            DebugLog.log("postData: " + (encodedPassword != null
                    ? postStr.replace("&pwd=" + encodedPassword, "&pwd=***") : postStr));
            String response = HttpRequestHelper.post(destUrl, qclSession, postStr);
            // A null reply leaves the state holding only its task type.
            if (response != null) {
                DebugLog.log("response: " + response);
                taskState.parse(response);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller gets the partly filled state
            // rather than an error.
            DebugLog.log(e);
        }
        return taskState;
    }

    /**
     * Polls a compress job: firmware accepted by validNASFWversion against "4.3.0" goes through
     * the generic action-status call, other firmware through the get_compress_status function.
     */
    public static NasDaemonTaskState getCompressStatus(QCL_Session qclSession, String compressTransId,
                                                       String teamFolder, String shareFolder) {
        NasDaemonTaskState taskState = new NasDaemonTaskState();

        if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", qclSession.getFirmwareVersion())) {
            // 21: compress status action
            taskState = ListController.getActionTaskStatus(qclSession, compressTransId, teamFolder, shareFolder, 21);
        } else {
            taskState.setTaskType(0);
            try {
                String teamFolderPath = CommonResource.getTeamFolderPath(teamFolder);
                String shareFolderPath = CommonResource.getTeamFolderPath(shareFolder);
                // The session id and CGI script are chosen from both folders here, unlike
                // compress, which uses the team folder only.
                String sid = CommonResource.getCgiConnectSid(qclSession, teamFolderPath, shareFolderPath);
                String cgiName = CommonResource.getCgiType(qclSession.getServer(), teamFolderPath, shareFolderPath);

                String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + "/cgi-bin/" + cgiName;
                String postStr = "func=" + "get_compress_status" + "&sid=" + sid + "&pid=" + compressTransId;

                DebugLog.log("destUrl: " + destUrl);
                DebugLog.log("postData: " + postStr);
                String response = HttpRequestHelper.post(destUrl, qclSession, postStr);
                if (response != null) {
                    DebugLog.log("response: " + response);
                    taskState.parse(response);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return taskState;
    }

    /**
     * Asks the server to stop a compress job and returns the integer status from its JSON reply.
     */
    public static int cancelCompressTask(QCL_Session qclSession, String compressTransId,
                                         String teamFolder, String shareFolder) {
        try {
            String teamFolderPath = CommonResource.getTeamFolderPath(teamFolder);
            String shareFolderPath = CommonResource.getTeamFolderPath(shareFolder);
            String sid = CommonResource.getCgiConnectSid(qclSession, teamFolderPath, shareFolderPath);
            String cgiName = CommonResource.getCgiType(qclSession.getServer(), teamFolderPath, shareFolderPath);

            String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + "/cgi-bin/" + cgiName;
            String postStr = "func=" + "cancel_compress" + "&pid=" + compressTransId + "&sid=" + sid;

            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("postData: " + postStr);
            String response = HttpRequestHelper.post(destUrl, qclSession, postStr);
            if (response != null) {
                DebugLog.log("response: " + response);
                // The "status" check runs on the raw text, so a reply that mentions the word
                // without a status key makes getInt throw, which the catch turns into FAILURE.
                if (response.length() > 0){
                    JSONObject jsonObject = new JSONObject(response);
                    if (response.contains("status")){
                        return jsonObject.getInt("status");
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Reached on a null or empty reply, a reply without "status", or any exception.
        DebugLog.log("failed! shit!");
        return FAILURE;
    }

    /**
     * Tokens sent as the mode parameter of an extract request; only extract_part makes extract
     * send a part-file list.
     */
    public static enum EnumExtractMode {
        MODE_ALL("extract_all"),
        MODE_PART("extract_part");

        private String mData = "extract_all";
        private EnumExtractMode(String data) {
            setValue(data);
        }

        private void setValue(String data) {
            mData = data;
        }

        @Override
        public String toString() {
            return mData;
        }
    }

    public static class ExtractMode extends EnumContextBase {
        private EnumExtractMode mEnumValue = EnumExtractMode.MODE_ALL;

        public ExtractMode(EnumExtractMode value, String description) {
            super(description);
            setValue(value);
        }

        public EnumExtractMode getValue() {
            return mEnumValue;
        }

        public void setValue(EnumExtractMode value) {
            mEnumValue = value;
        }
    }

    /**
     * Tokens sent as path_mode; extract uses "full" when no wrapper is given.
     */
    public static enum EnumExtractPathMode {
        PATHMODE_FULL("full"),
        PATHMODE_NONE("none");

        private String mData = "full";
        private EnumExtractPathMode(String data) {
            setValue(data);
        }

        private void setValue(String data) {
            mData = data;
        }

        @Override
        public String toString() {
            return mData;
        }
    }

    public static class ExtractPathMode extends EnumContextBase {
        private EnumExtractPathMode mEnumValue = EnumExtractPathMode.PATHMODE_FULL;

        public ExtractPathMode(EnumExtractPathMode value, String description) {
            super(description);
            setValue(value);
        }

        public EnumExtractPathMode getValue() {
            return mEnumValue;
        }

        public void setValue(EnumExtractPathMode value) {
            mEnumValue = value;
        }
    }

    /**
     * Sends one extract request for the archive given by teamFolder into targetPath and returns
     * the parsed task state; progress is then read through getExtractStatus.
     */
    public static NasDaemonTaskState extract(QCL_Session qclSession, String teamFolder, String targetPath,
                                             String password, boolean overwrite, ExtractMode mode,
                                             ExtractPathMode pathMode, ArrayList<String> extractFileList) {
        NasDaemonTaskState taskState = new NasDaemonTaskState();
        // task type 1: extract
        taskState.setTaskType(1);

        try {
            String teamFolderPath = CommonResource.getTeamFolderPath(teamFolder);
            String encodedFolderName = QCL_EncodeStringHelper.urlEncode(teamFolderPath);
            // The destination goes through the same path resolver as the archive, though only the
            // archive path picks the session id and CGI script.
            String targetPathFullPath = CommonResource.getTeamFolderPath(targetPath);
            String encodedTargetPath = QCL_EncodeStringHelper.urlEncode(targetPathFullPath);
            String sid = CommonResource.getCgiConnectSid(qclSession, teamFolderPath);
            String cgiName = CommonResource.getCgiType(qclSession.getServer(), teamFolderPath);

            String charset = "UTF-8"; // hard code currently
            // The boolean becomes "1" or "0" for the overwrite parameter.
            String overwriteInt = overwrite ? "1" : "0";

            String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + "/cgi-bin/" + cgiName;
            // The archive's own path travels as extract_file, while dest_path names the folder to
            // extract into.
            String postStr = "func=" + "extract" + "&sid=" + sid + "&extract_file=" + encodedFolderName
                    +"&dest_path=" + encodedTargetPath + "&code_page=" + charset + "&overwrite=" + overwriteInt;
            String encodedPassword = null;
            if (password != null && password.length() > 0) {
                encodedPassword = QCL_EncodeStringHelper.urlEncode(password);
                postStr += "&pwd=" + encodedPassword;
            }

            // A non-null wrapper must hold a non-null value, since getValue().toString() is called
            // without a check, unlike the guarded defaults in compress.
            if (mode != null) {
                postStr += "&mode=" + mode.getValue().toString();
                // With MODE_PART and a list ["x","y"] the string gains
                // "&part_file=x&part_file=y&part_total=2"; MODE_ALL ignores any list.
                if (mode.getValue()== EnumExtractMode.MODE_PART &&
                        extractFileList != null) {
                    for (String str : extractFileList) {
                        String encodedPartStr = QCL_EncodeStringHelper.urlEncode(str);
                        postStr += "&part_file=" + encodedPartStr;
                    }
                    postStr += "&part_total=" + extractFileList.size();
                }
            } else {
                // A missing wrapper means the whole archive is extracted.
                postStr += "&mode=" + EnumExtractMode.MODE_ALL.toString();
            }

            if (pathMode != null) {
                postStr += "&path_mode=" + pathMode.getValue().toString();
            } else {
                postStr += "&path_mode=" + EnumExtractPathMode.PATHMODE_FULL.toString();
            }

            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("postData: " + (encodedPassword != null
                    ? postStr.replace("&pwd=" + encodedPassword, "&pwd=***") : postStr));
            String response = HttpRequestHelper.post(destUrl, qclSession, postStr);
            if (response != null) {
                DebugLog.log("response: " + response);
                taskState.parse(response);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return taskState;
    }

    /**
     * Polls an extract job. The generic action-status path is used only when the firmware check
     * passes and smbOrNasFolder is true; otherwise a CGI request is sent directly.
     */
    public static NasDaemonTaskState getExtractStatus(QCL_Session qclSession, String pid, String extractPath,
                                                      String teamFolder, boolean smbOrNasFolder) {
        NasDaemonTaskState taskState = new NasDaemonTaskState();

        // The argument order differs from getCompressStatus: here the job id is followed by the
        // extract path and then the team folder.
        if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", qclSession.getFirmwareVersion()) && smbOrNasFolder) {
            // 22: extract status action
            taskState = ListController.getActionTaskStatus(qclSession, pid, extractPath, teamFolder, 22);
        } else {
            taskState.setTaskType(1);
            // These lookups run before the try block, so an exception from them reaches the caller
            // instead of being logged.
            String shareFolderPath = CommonResource.getTeamFolderPath(extractPath);
            String teamFolderPath = CommonResource.getTeamFolderPath(teamFolder);
            // Here the extract path comes first when choosing the session id and CGI script, the
            // reverse of the cancel calls' team-then-share order.
            String sid = CommonResource.getCgiConnectSid(qclSession, shareFolderPath, teamFolderPath);
            String cgiName = CommonResource.getCgiType(qclSession.getServer(), shareFolderPath, teamFolderPath);

            try {
                String func = "get_extract_status";
                // Reached with accepted firmware only when smbOrNasFolder is false; such firmware
                // is asked for the extended status function, older firmware for the plain one.
                if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", qclSession.getFirmwareVersion())) {
                    func = "get_extract_status_ext";
                }

                String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + "/cgi-bin/" + cgiName;
                String postStr = "func=" + func + "&sid=" + sid + "&pid=" + pid;

                DebugLog.log("destUrl: " + destUrl);
                DebugLog.log("postData: " + postStr);
                String response = HttpRequestHelper.post(destUrl, qclSession, postStr);
                if (response != null) {
                    DebugLog.log("response: " + response);
                    taskState.parse(response);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return taskState;

    }

    /**
     * Mirrors cancelCompressTask with the cancel_extract function and returns the reply's integer
     * status, or FAILURE when none can be read.
     */
    public static int cancelExtractTask(QCL_Session qclSession, String pid, String teamFolder, String shareFolder) {
        try {
            String teamFolderPath = CommonResource.getTeamFolderPath(teamFolder);
            String shareFolderPath = CommonResource.getTeamFolderPath(shareFolder);
            String sid = CommonResource.getCgiConnectSid(qclSession, teamFolderPath, shareFolderPath);
            String cgiName = CommonResource.getCgiType(qclSession.getServer(), teamFolderPath, shareFolderPath);

            String destUrl = qclSession.getSSL() + qclSession.getServerHost() + qclSession.getPort() + "/cgi-bin/" + cgiName;
            // The job id is sent as pid together with the session id; the folders serve only to
            // choose the session id and CGI script.
            String postStr = "func=" + "cancel_extract" + "&pid=" + pid + "&sid=" + sid;

            DebugLog.log("destUrl: " + destUrl);
            DebugLog.log("postData: " + postStr);
            String response = HttpRequestHelper.post(destUrl, qclSession, postStr);
            if (response != null) {
                DebugLog.log("response: " + response);
                // As in cancelCompressTask, a malformed JSON reply or a missing status key ends in
                // the catch and then FAILURE.
                if (response.length() > 0){
                    JSONObject jsonObject = new JSONObject(response);
                    if (response.contains("status")){
                        return jsonObject.getInt("status");
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        DebugLog.log("failed! shit!");
        return FAILURE;
    }
}
