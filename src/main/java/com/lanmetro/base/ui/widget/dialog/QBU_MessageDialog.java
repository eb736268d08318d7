package com.lanmetro.base.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a title and one button.
 */
public class QBU_MessageDialog {

    public interface onClickPositiveButtonListener extends DialogInterface.OnClickListener {
    }

    public static void show(Context context, int titleResId, int messageResId) {
        show(context, titleResId, messageResId, android.R.string.ok, null);
    }

    /**
     * The button closes the dialog and then calls the listener, if any.
     */
    public static void show(Context context, int titleResId, int messageResId, int positiveResId, onClickPositiveButtonListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(positiveResId, listener)
                .show();
    }
}
