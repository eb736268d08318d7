package com.lanmetro.base.ui.activity.drawertoolbar;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

/**
 * Toolbar activity with a right-hand drawer (for example a details panel). The drawer holds the
 * fragment given to addFragmentToRightDrawer(); while defaultOnRightDrawerLocked() is true it can
 * be opened only through openRightDrawer(true). Opening and closing are reported through
 * onDrawerOpened() with position 0 for the left and 1 for the right drawer.
 */
public class QBU_DrawerWithRight extends QBU_Toolbar {
    protected DrawerLayout mDrawerLayout = null;

    @Override
    protected int getIdActivityLayout() {
        return R.layout.qbu_ui_drawer_right_activity;
    }

    @Override
    protected boolean initControl() {
        if (!super.initControl()) {
            return false;
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.qbu_ui_drawer_layout);
        if (mDrawerLayout != null) {
            if (defaultOnRightDrawerLocked()) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            }
            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    QBU_DrawerWithRight.this.onDrawerOpened(getDrawerPosition(drawerView), true);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    int position = getDrawerPosition(drawerView);
                    if (position == 1 && defaultOnRightDrawerLocked()) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    }
                    QBU_DrawerWithRight.this.onSlideDrawerClosed(position);
                    QBU_DrawerWithRight.this.onDrawerOpened(position, false);
                }
            });
        }
        return true;
    }

    private int getDrawerPosition(View drawerView) {
        return drawerView.getId() == R.id.qbu_ui_right_drawer ? 1 : 0;
    }

    /**
     * Called after a drawer closed, before onDrawerOpened(position, false).
     */
    void onSlideDrawerClosed(int position) {
    }

    /**
     * True keeps the right drawer closed to swipes; openRightDrawer(true) still opens it.
     */
    protected boolean defaultOnRightDrawerLocked() {
        return false;
    }

    /**
     * position 0 is the left drawer, 1 the right one.
     */
    protected void onDrawerOpened(int position, boolean isOpened) {
    }

    public void addFragmentToRightDrawer(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.qbu_ui_right_drawer, fragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public void openRightDrawer(boolean open) {
        if (mDrawerLayout == null) {
            return;
        }
        if (open) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
            mDrawerLayout.openDrawer(GravityCompat.END);
        } else {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    public boolean isRightDrawerOpened() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.END);
    }
}
