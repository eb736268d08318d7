/*
 * A Robolectric test of QBU_FolderView. It adds one folder and two files, each with its own data
 * string, then measures and lays out the view at 480 by 800. It checks the item count and each
 * row's title by position. It then clicks the third row and checks that the click listener
 * receives position 2 and that row's data string.
 */
package com.lanmetro.base.ui.widget.folderview;

import android.app.Activity;
import android.view.View;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_GraphViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QBU_FolderViewTest {

    @Test
    public void listsTheGivenItemsAndReportsTheClickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QBU_FolderView folderView = new QBU_FolderView(activity);
        // Slot 0 holds the clicked position and slot 1 its data; they stay -1 and null until a
        // click.
        final Object[] clicked = {-1, null};
        folderView.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
            @Override
            public int onItemClick(int position, Object data) {
                clicked[0] = position;
                clicked[1] = data;
                return 0;
            }
        });
        // The last argument is the data object that the click listener gets back for this row.
        folderView.addItem(QBU_FolderView.TYPE_FOLDER, "Photos", true, false, "folder:/Photos");
        folderView.addItem(QBU_FolderView.TYPE_FILE, "a.txt", true, true, "file:/a.txt");
        folderView.addItem(QBU_FolderView.TYPE_FILE, "b.txt", true, true, "file:/b.txt");
        folderView.notifyDataSetChanged();
        // A RecyclerView binds view holders only during layout. Without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        folderView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        folderView.layout(0, 0, 480, 800);

        assertEquals(3, folderView.getAdapter().getItemCount());
        String[] titles = {"Photos", "a.txt", "b.txt"};
        for (int i = 0; i < titles.length; i++) {
            QBU_GraphViewHolder holder = (QBU_GraphViewHolder) folderView.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i], holder.titleView.getText().toString());
        }

        // Clicking the item view of adapter position 2 should report "b.txt"'s data.
        folderView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, clicked[0]);
        assertEquals("file:/b.txt", clicked[1]);
    }
}
