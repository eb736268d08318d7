/*
 * Robolectric tests of two QBU_DialogManagerV2 dialogs. The multi-item dialog passes the tapped
 * row to the confirm listener, and the listener reads the position from the row view's
 * QBU_UtilViewHolder tag. The listener also closes the dialog through QBU_DialogMgr, which the
 * test checks. The sorting dialog reports the checked entry's name and index and a direction after
 * the positive button is pressed. Both tests take the newest AlertDialog from ShadowAlertDialog.
 * findListView searches the dialog's view tree for its list.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QBU_DialogManagerV2Test {

    @Test
    public void listDialogGivesTheTappedRowToTheConfirmListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        // Three rows, each a map with its text under the key "item_master_info".
        for (String rule : new String[]{"Overwrite", "Skip", "Rename"}) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("item_master_info", rule);
            items.add(item);
        }
        // A one-element array, so the anonymous listener can write to it; -1 means the listener
        // was never called.
        final int[] chosen = {-1};
        QBU_DialogManagerV2.showMultiItemDialog(activity, "Same name", items, null, false, false, null, null, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen[0] = ((QBU_UtilViewHolder) v.getTag()).position;
                // The listener closes the dialog itself, so the isShowing check below tests that
                // QBU_DialogMgr closes this dialog.
                QBU_DialogMgr.getInstance().closeDialog();
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = findListView(dialog.getWindow().getDecorView());
        // getView with no view to reuse builds a new row for position 2 ("Rename"). That row is
        // passed as the clicked view with position and id 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(2, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sortingDialogGivesTheCheckedTypeAndTheDirection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] answer = new Object[3];
        // The system array android.R.array.phoneTypes gives the sort entries; the starting type
        // and direction are both 0.
        QBU_DialogManagerV2.showSortingDialog(activity, android.R.array.phoneTypes, 0, 0, new QBU_SortingDialogOnClickListener() {
            @Override
            public void onDirectionButtonClick(String typeName, int sortingType, int sortingDirection) {
                answer[0] = typeName;
                answer[1] = sortingType;
                answer[2] = sortingDirection;
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().setItemChecked(2, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the positive button's handling reach the
        // listener before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The reported name is entry 2 of the same array, the one checked above.
        assertEquals(activity.getResources().getStringArray(android.R.array.phoneTypes)[2], answer[0]);
        assertEquals(2, answer[1]);
        assertEquals(1, answer[2]);
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
