package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Keeps the dialog currently shown through it (and through the list dialogs of
 * QBU_DialogManagerV2), so that the button listeners the callers pass can close it with
 * closeDialog().
 */
public class QBU_DialogMgr {
    private static final QBU_DialogMgr sInstance = new QBU_DialogMgr();

    private Dialog mDialog = null;

    public static QBU_DialogMgr getInstance() {
        return sInstance;
    }

    /**
     * Starts a dialog of the given QBU_DialogDef kind; set it up and show() it.
     */
    public DialogBuilder createDialog(Context context, int dialogType) {
        return new DialogBuilder(context);
    }

    /**
     * Closes the current dialog, if one is showing.
     */
    public void closeDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    void setCurrentDialog(Dialog dialog) {
        closeDialog();
        mDialog = dialog;
    }

    public class DialogBuilder {
        private final AlertDialog.Builder mBuilder;

        DialogBuilder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        public DialogBuilder setCustomView(View view) {
            mBuilder.setView(view);
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        public Dialog show() {
            AlertDialog dialog = mBuilder.create();
            setCurrentDialog(dialog);
            dialog.show();
            return dialog;
        }
    }
}
