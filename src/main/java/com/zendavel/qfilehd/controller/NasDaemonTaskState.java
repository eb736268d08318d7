package com.zendavel.qfilehd.controller;

import com.lanmetro.debugtools.DebugLog;

import org.json.JSONObject;

/**
 * The state of a job that a NAS daemon runs (copy, move, delete, compress, extract, transcode), as
 * the File Station answers it in JSON: "status", "pid", "copying" and "percent".
 *
 * Status -1 means not known yet (nothing parsed). Status 1 is success (the request was done, or
 * the job has completed), 6 is a job still processing, 4 is no permission, 46 is a quota or
 * remote folder permission error; other values are failures.
 */
public class NasDaemonTaskState {
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_PROCESSING = 6;

    private int mStatus = STATUS_UNKNOWN;
    private int mPid = -1;
    private int mCopying = -1;
    private int mPercent = 0;
    private int mTaskType = -1;
    private int mTaskTransferType = -1;

    /**
     * Reads the fields that the answer holds; the others keep their values. An answer that is not
     * a JSON object changes nothing.
     */
    public void parse(String response) {
        if (response == null || response.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("status")) {
                mStatus = json.getInt("status");
            }
            if (json.has("pid")) {
                mPid = json.getInt("pid");
            }
            if (json.has("copying")) {
                mCopying = json.getInt("copying");
            }
            if (json.has("percent")) {
                // "37.8" counts as 37
                mPercent = (int) Float.parseFloat(json.getString("percent"));
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * A job whose pid no longer stands in the daemon's list has ended well.
     */
    public void setStatusSuccess(int pid) {
        mPid = pid;
        mCopying = 2;
        mPercent = 100;
        mStatus = STATUS_SUCCESS;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    /**
     * The daemon's progress code: 0 or 1 running, 2 done, 4 no permission, 46 quota error.
     */
    public int getCopying() {
        return mCopying;
    }

    public void setCopying(int copying) {
        mCopying = copying;
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        mPercent = percent;
    }

    public void setTaskType(int taskType) {
        mTaskType = taskType;
    }

    public void setTaskTransferType(int taskTransferType) {
        mTaskTransferType = taskTransferType;
    }

    public boolean isProcessing() {
        return mStatus == STATUS_PROCESSING;
    }

    public boolean hasCompleted() {
        return mStatus == STATUS_SUCCESS && mCopying != 0 && mCopying != 1;
    }

    public boolean isSuccess() {
        return mStatus == STATUS_SUCCESS;
    }
}
