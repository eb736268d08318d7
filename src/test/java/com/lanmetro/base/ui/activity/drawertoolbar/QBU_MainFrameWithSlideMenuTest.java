/*
 * A Robolectric test of a slide menu frame. At setup, TestFrame inserts one group "NAS" with two
 * children and expands it. The test clicks the child "Photos". It then checks that the frame gave
 * that item to processDelaySlideMenuClick, reports it as the selected item and shows a FolderPage
 * in the main container.
 */
package com.lanmetro.base.ui.activity.drawertoolbar;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QBU_MainFrameWithSlideMenuTest {

    public static class FolderPage extends QBU_BaseFragment {
    }

    public static class TestFrame extends QBU_MainFrameWithSlideMenu {
        /**
         * The last item given to processDelaySlideMenuClick; it stays null until a click arrives.
         */
        SlideMenuItem opened = null;

        @Override
        protected boolean enableSlideMenuManualControl() {
            return true;
        }

        @Override
        protected boolean initMainFrameControl(Bundle savedInstanceState) {
            insertSlideMenuItem(0, new SlideMenuItem(0, "NAS"), Arrays.asList(new SlideMenuItem(1, "Public"), new SlideMenuItem(2, "Photos")), true);
            // Expanding the group gives its children flat positions 1 and 2. If the group stayed
            // collapsed, position 2 would not exist in the list.
            expandSlideMenuGroupItem(0, true);
            return true;
        }

        @Override
        protected void processDelaySlideMenuClick(SlideMenuItem item) {
            opened = item;
            // Swapping in a FolderPage lets the test check which fragment the click made visible.
            replaceFragmentToMainContainer(new FolderPage());
        }
    }

    @Test
    public void tappingAnEntrySelectsItAndOpensItsPage() {
        TestFrame frame = Robolectric.buildActivity(TestFrame.class).setup().get();
        ExpandableListView menu = (ExpandableListView) frame.findViewById(R.id.qbu_ui_sm_list);

        // flat positions: 0 "NAS", 1 "Public", 2 "Photos"
        menu.performItemClick(menu.getExpandableListAdapter().getChildView(0, 1, true, null, menu), 2, 2);

        // Id 2 is "Photos", set in initMainFrameControl.
        assertEquals(2, frame.opened.mId);
        assertEquals(2, frame.getSlideMenuItemSelected().mId);
        assertTrue(frame.getVisibleFragmentFromMainContainer() instanceof FolderPage);
    }
}
