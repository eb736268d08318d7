package com.zendavel.qfilehd.common.backgroundtask;

import android.content.Context;
import android.view.View;

/**
 * Draws one background task into a list row, and its details on request.
 */
public interface BackgroundTaskItemDrawer {
    void setContext(Context context);

    /**
     * The row view that draw() fills.
     */
    void setView(View view);

    /**
     * Fills the row view with the task and returns it, or null when context, task or view is
     * missing.
     */
    View draw();

    /**
     * Shows the task's details.
     */
    View drawDetail();
}
