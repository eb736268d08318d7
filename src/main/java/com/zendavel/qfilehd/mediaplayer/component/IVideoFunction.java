/*
 * Callbacks a video screen implements for progress display and action-bar hiding.
 */
package com.zendavel.qfilehd.mediaplayer.component;

public interface IVideoFunction {
    public void progressDialogShow();
    public void progressDialogDismiss();
    public void hideActionBar(boolean isHide);
}
