/*
 * Looks up a share-link row's views once, when the holder is built, and keeps them in public
 * fields for subclasses to fill in. It also records the enclosing QBU_SwipeView if the row view's
 * direct parent is one at that moment. Otherwise mParentSwipeView stays null, and the subclass
 * code checks it before use.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink.swipeview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_ViewHolder_Interface;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeView;

public abstract class BaseShareLinkListItemMainHolder extends RecyclerView.ViewHolder implements QBU_ViewHolder_Interface{
    protected QBU_SwipeView mParentSwipeView = null;

    public ImageView iconMain = null;
    public ImageButton iconMore = null;
    public TextView linkname = null;
    public TextView filepath = null;
    public TextView linkPath = null;
    public TextView expireTiem = null;
    public TextView accontInto = null;
    public TextView sizeInfo = null;
    public TextView fileTimeInfo = null;
    public LinearLayout shareLinkInfo = null;
    public ImageView iconCheck = null;

    public BaseShareLinkListItemMainHolder(View itemView) {
        super(itemView);

        // Checked only here at construction. If the view is later placed inside a swipe view, this
        // field is not updated.
        if(itemView.getParent() instanceof QBU_SwipeView){
            mParentSwipeView = (QBU_SwipeView)itemView.getParent();
        }

        // findViewById returns null for an id the layout lacks, so any of these fields can be
        // null. The subclass setters test each field before touching it.
        iconMain = (ImageView)itemView.findViewById(R.id.sharelink_item_icon);
        iconMore = (ImageButton)itemView.findViewById(R.id.sharelink_more_icon_layout);
        linkname = (TextView)itemView.findViewById(R.id.sharelink_link_name);
        filepath = (TextView)itemView.findViewById(R.id.sharelink_filepath);
        linkPath = (TextView)itemView.findViewById(R.id.sharelink_link_path);
        expireTiem = (TextView)itemView.findViewById(R.id.sharelink_expire_time);
        accontInto = (TextView)itemView.findViewById(R.id.sharelink_account);
        sizeInfo = (TextView)itemView.findViewById(R.id.sharelink_size);
        fileTimeInfo = (TextView)itemView.findViewById(R.id.sharelink_time);
        shareLinkInfo = (LinearLayout)itemView.findViewById(R.id.sharelink_list_info);
        // This id comes from com.zendavel.media.R, not from the com.zendavel.qfile.R used above.
        iconCheck = (ImageView)itemView.findViewById(com.zendavel.media.R.id.qbu_base_item_check);

    }
}
