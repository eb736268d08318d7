/*
 * Walks the view tree under parent depth first and closes each opened QBU_SwipeView it meets. It
 * does not descend into a QBU_SwipeView, so swipe rows nested inside one are left as they are. A
 * null parent does nothing.
 */
package com.lanmetro.base.ui.widget.swipeview;

import android.view.View;
import android.view.ViewGroup;

public class QBU_SwipeViewHelper {

    /**
     * Closes every open QBU_SwipeView inside parent.
     */
    public static void closeAllSwipeView(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof QBU_SwipeView) {
                if (((QBU_SwipeView) child).isSwipeViewOpened()) {
                    ((QBU_SwipeView) child).smoothCloseSwipeView();
                }
            } else if (child instanceof ViewGroup) {
                closeAllSwipeView((ViewGroup) child);
            }
        }
    }
}
