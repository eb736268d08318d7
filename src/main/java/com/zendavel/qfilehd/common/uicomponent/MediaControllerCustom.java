/*
 * Extends the platform MediaController with a quality button placed at the top right of its frame.
 * The button is created and attached in setAnchorView, while the listener and the list of
 * qualities may arrive before or after that; every change goes through updateQualityButton, which
 * does nothing until the button exists, so either order of calls works. A tap opens a
 * single-choice dialog, and picking a different entry stores the index, relabels the button and
 * then calls the listener.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * The play controls of the built-in video player, with a quality button: given the list of
 * qualities, the button shows the current one and lets the user pick another, which goes to the
 * VideoQualitySelectListener. Without a listener or with no qualities there is no button.
 */
public class MediaControllerCustom extends MediaController {

    public interface VideoQualitySelectListener {
        void onSelectQualityItem(int position);
    }

    private VideoQualitySelectListener mQualitySelectListener = null;
    private String[] mQualities = null;
    private int mQualityIndex = 0;
    private Button mQualityButton = null;

    public MediaControllerCustom(Context context) {
        super(context);
    }

    /**
     * Replacing the listener or the qualities takes effect at once; passing null for either hides
     * the button.
     */
    public void setVideoQualitySelectListener(VideoQualitySelectListener listener, String[] qualities) {
        mQualitySelectListener = listener;
        mQualities = qualities;
        updateQualityButton();
    }

    /**
     * An index outside the list is not rejected here; updateQualityButton resets it to 0 when it
     * shows the button, so index 3 with two qualities shows the first.
     */
    public void setQualityIndex(int index) {
        mQualityIndex = index;
        updateQualityButton();
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The button is built once and kept, so its click handler survives repeated anchoring.
        if (mQualityButton == null) {
            mQualityButton = new Button(getContext());
            mQualityButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQualityDialog();
                }
            });
        }
        // super.setAnchorView removes all children, so the button is added again on each call
        if (mQualityButton.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            addView(mQualityButton, params);
        }
        updateQualityButton();
    }

    private boolean hasQualities() {
        return mQualitySelectListener != null && mQualities != null && mQualities.length > 0;
    }

    private void updateQualityButton() {
        if (mQualityButton == null) {
            return;
        }
        if (!hasQualities()) {
            mQualityButton.setVisibility(View.GONE);
            return;
        }
        // Out-of-range indexes fall back to the first quality so the array read below cannot
        // throw.
        if (mQualityIndex < 0 || mQualityIndex >= mQualities.length) {
            mQualityIndex = 0;
        }
        mQualityButton.setText(mQualities[mQualityIndex]);
        mQualityButton.setVisibility(View.VISIBLE);
    }

    private void showQualityDialog() {
        if (!hasQualities()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(mQualities, mQualityIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing the entry that is already current only closes the dialog, and
                        // the listener is not called.
                        if (which != mQualityIndex) {
                            mQualityIndex = which;
                            updateQualityButton();
                            mQualitySelectListener.onSelectQualityItem(which);
                        }
                    }
                })
                .show();
    }
}
