package com.lanmetro.customerportallibrary.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs of the customer portal.
 */
public class QCP_DialogManager {

    /**
     * Shows a waiting dialog with a spinner and the message (none when empty) and returns it, so
     * the caller can dismiss it.
     */
    public static Dialog showTransparentDialog(Context context, boolean isCancelable, boolean isCanceledOnTouchOutside,
                                               String message, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        if (message != null && !message.isEmpty()) {
            dialog.setMessage(message);
        }
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.show();
        return dialog;
    }
}
