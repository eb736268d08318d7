/*
 * Finds the four action buttons shown on a swipe row's revealed side. It records the parent
 * QBU_SwipeView when the row view's direct parent is one at construction time and leaves the field
 * null otherwise.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_ViewHolder_Interface;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeView;

public abstract class BaseShareLinkListItemRightHolde extends RecyclerView.ViewHolder implements QBU_ViewHolder_Interface {

    protected QBU_SwipeView mParentSwipeView = null;
    public Button  emailBtn = null;
    public Button  copyBtn = null;
    public Button  deleteBtn = null;
    public Button  downloadBtn = null;

    public BaseShareLinkListItemRightHolde(View itemView) {
        super(itemView);

        if(itemView.getParent() instanceof QBU_SwipeView){
            mParentSwipeView = (QBU_SwipeView)itemView.getParent();
        }

        // Any of these buttons can be null when the layout lacks the id. The subclass's show
        // methods test for that.
        emailBtn = (Button)itemView.findViewById(R.id.sharelink_right_email_button);
        copyBtn = (Button)itemView.findViewById(R.id.sharelink_right_copy_button);
        deleteBtn = (Button)itemView.findViewById(R.id.sharelink_right_delete_button);
        downloadBtn = (Button)itemView.findViewById(R.id.sharelink_right_download_button);
    }
}
