package com.lanmetro.base.ui.widget.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on to the wrapped listener, dropping clicks that follow the last passed one
 * within MIN_CLICK_INTERVAL ms (a double tap opens a page once).
 */
public class QBU_OnSingleClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_INTERVAL = 600;

    private final View.OnClickListener mListener;
    private long mLastClickTime = 0;

    public QBU_OnSingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
