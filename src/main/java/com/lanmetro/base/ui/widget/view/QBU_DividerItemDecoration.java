/*
 * Item decoration that reserves mSize pixels after each child in getItemOffsets and paints a
 * rectangle of the divider color into that space in onDraw. Vertical dividers span the parent's
 * width inside its left and right padding, horizontal ones its height inside its top and bottom
 * padding.
 */
package com.lanmetro.base.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendavel.qfile.R;

/**
 * One-pixel divider between the rows of a RecyclerView: below each row for VERTICAL (1), right of
 * each column for HORIZONTAL (0).
 */
public class QBU_DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Paint mPaint = new Paint();
    private final int mOrientation;
    private final int mSize;

    public QBU_DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        mPaint.setColor(context.getResources().getColor(R.color.qbu_ui_divider));
        // Density cast down to an int, with 1 as the floor: density 2.75 gives 2 px, 0.75 gives 1
        // px.
        mSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL is treated as horizontal.
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == VERTICAL) {
                // Translation is added so the divider follows a row while it moves.
                int top = child.getBottom() + (int) child.getTranslationY();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
