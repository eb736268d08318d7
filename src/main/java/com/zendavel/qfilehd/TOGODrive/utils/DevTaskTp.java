package com.zendavel.qfilehd.TOGODrive.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs one command on the travel drive off the main thread: execute(command, argument), with
 * "setAdminPassword" (the new password) or "eject" (the disk: "sd" or "usb"). When a callback was
 * given, it gets a message whose data "result" is "success" or "failed".
 */
public class DevTaskTp extends AsyncTask<String, Void, Boolean> {
    private final Handler.Callback mCallback;

    public DevTaskTp() {
        this(null, null);
    }

    public DevTaskTp(Handler.Callback callback, Context context) {
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (params == null || params.length < 2) {
            return false;
        }
        if ("setAdminPassword".equals(params[0])) {
            return Device.setAdminPassword(params[1]);
        }
        if ("eject".equals(params[0])) {
            return Device.ejectDisk(params[1]);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (mCallback == null) {
            return;
        }
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("result", success ? "success" : "failed");
        msg.setData(data);
        mCallback.handleMessage(msg);
    }
}
