package com.zendavel.qfilehd.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lanmetro.debugtools.DebugLog;

/**
 * Takes a two-step verification code from the clipboard: while the login screen waits for the
 * code, the user may switch to an authenticator app and copy it. The screen calls
 * activityOnPause when it leaves and activityOnResume when it comes back; if the clipboard then
 * holds a new 6-digit code, isClipboardChanged() is true and getClipboardText() gives it.
 */
public class GoogleAuthenticatorAutoPasteCtrl {
    private Context mContext = null;
    private String mTextOnPause = "";
    private CharSequence mClipboardText = "";
    private boolean mChanged = false;

    public static GoogleAuthenticatorAutoPasteCtrl build(Context context) {
        GoogleAuthenticatorAutoPasteCtrl ctrl = new GoogleAuthenticatorAutoPasteCtrl();
        ctrl.mContext = context != null ? context.getApplicationContext() : null;
        return ctrl;
    }

    public void activityOnPause() {
        mTextOnPause = readClipboard();
        mChanged = false;
    }

    public void activityOnResume() {
        String text = readClipboard();
        mChanged = !text.equals(mTextOnPause) && text.trim().matches("\\d{6}");
        mClipboardText = mChanged ? text.trim() : "";
    }

    public boolean isClipboardChanged() {
        return mChanged;
    }

    public CharSequence getClipboardText() {
        return mClipboardText;
    }

    private String readClipboard() {
        if (mContext == null) {
            return "";
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            CharSequence text = clip.getItemAt(0).coerceToText(mContext);
            return text != null ? text.toString() : "";
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }
}
