package com.lanmetro.base.ui.widget.dialogFrag;

/**
 * Kinds of dialog QBU_DialogMgr.createDialog() builds.
 */
public class QBU_DialogDef {
    /**
     * A dialog showing the caller's view.
     */
    public static final int MessageDialog = 0;
}
