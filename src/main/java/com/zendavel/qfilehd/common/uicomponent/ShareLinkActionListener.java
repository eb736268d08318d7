package com.zendavel.qfilehd.common.uicomponent;

/**
 * Listeners of the share link screens.
 */
public interface ShareLinkActionListener {

    /**
     * Told which upload or download policy the user picked in the share link policy dialog (the
     * position of the picked entry).
     */
    interface OnPolicySelectListener {
        void OnPolicySelect(int policy);
    }
}
