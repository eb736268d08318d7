package com.lanmetro.base.ui.widget.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Passes an item click on to the wrapped listener, dropping clicks that follow the last passed one
 * within QBU_OnSingleClickListener.MIN_CLICK_INTERVAL ms.
 */
public class QBU_OnItemSingleClickListener implements AdapterView.OnItemClickListener {
    private final AdapterView.OnItemClickListener mListener;
    private long mLastClickTime = 0;

    public QBU_OnItemSingleClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < QBU_OnSingleClickListener.MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id);
        }
    }
}
