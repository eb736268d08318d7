package com.zendavel.qfilehd.TOGODrive.elements;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialogs of the travel drive screens, in the app's alert dialog theme.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    public CustomAlertDialogBuilder(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }
}
