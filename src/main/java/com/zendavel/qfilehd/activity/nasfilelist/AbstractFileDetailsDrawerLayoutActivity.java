package com.zendavel.qfilehd.activity.nasfilelist;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * Provide correct lifecycle management of Drawer Layout and Action Bar Activity controller 
 * by inherit this class instead to do that in common activity 
 */
public abstract class AbstractFileDetailsDrawerLayoutActivity extends CommonActionBarActivity {
    protected DrawerLayout mDrawerLayoutContainer = null;
    protected  View mFileDetailsDrawerView = null;
    protected FileDetailsController mFileDetailsController = null;

    @Override
    protected int getIdMainContentLayout(){
        //Drawer layout need a container to draw regular contents and drawer contents
        //Use abstract getDrawerLayoutId() to provide DrawerLayout resource ID which could be customized when inherit this class
        return getDrawerLayoutId();
    }

    public abstract boolean isDrawersOpen();
    public abstract void closeDrawers();

    @Override
    protected boolean initControl(){
        super.initControl();

        return true;
    }
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState){
        mDrawerLayoutContainer = (DrawerLayout) findViewById(R.id.drawer_layout_container);
        mFileDetailsDrawerView = findViewById(R.id.file_details_drawer_container);
        // The drawer starts locked closed, so it cannot be swiped open until a file's info is
        // requested.
        disableFileDetailsDrawerSlideOut(true);

        // The listener is attached only when the subclass supplies one. With null, no drawer
        // callbacks are registered.
        if(getDrawerListener() != null){
            mDrawerLayoutContainer.setDrawerListener(getDrawerListener());
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The controller is released and dropped so a destroyed activity holds no reference to it.
        if(mFileDetailsController != null){
            mFileDetailsController.release();
            mFileDetailsController = null;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        if(mFileDetailsController != null){
            mFileDetailsController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mFileDetailsController != null){
            mFileDetailsController.onPause();
        }
    }

    /***********************************************************************************************
     * Provide callback Listeners for particular Java Object function to ensure drawer status can
     * be responding correctly and safely
    ***********************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The action bar home/up action closes the drawers when they are open.
        switch(item.getItemId()){
            case android.R.id.home:
                // Home is consumed only while a drawer is open. Otherwise it falls through to the
                // base handling.
                if(isDrawersOpen()){
                    closeDrawers();
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Back closes any open drawer first. Only a press with all drawers closed reaches the
        // default handling.
        if(isDrawersOpen()){
            closeDrawers();
        }else{
            super.onBackPressed();
        }
    }

    /***********************************************************************************************
     * Provide functions to handle Drawer related operation which can be called by java Object
    ***********************************************************************************************/
     public boolean isFileDetailsDrawerOpen(){
        // This returns false until initMainFrameControl has found the drawer view.
        if(mFileDetailsDrawerView == null){ return false; }
        return mDrawerLayoutContainer.isDrawerOpen(mFileDetailsDrawerView);
    }

    public void openFileDetailsDrawer(boolean isOpen){
        // This does nothing if the drawer layout or its details view was not found.
        if(mDrawerLayoutContainer == null || mFileDetailsDrawerView == null){ return; }

        // Opening unlocks the drawer so the user can swipe it shut. Closing locks it closed so it
        // cannot be swiped back without a new file selection.
        disableFileDetailsDrawerSlideOut(!isOpen);
        if(!isOpen){
            mDrawerLayoutContainer.closeDrawer(mFileDetailsDrawerView);
        }else{
            mDrawerLayoutContainer.openDrawer(mFileDetailsDrawerView);

            // Location reset to top position of mFileDetailsDrawerView once opened is required
            ((ScrollView)mFileDetailsDrawerView).fullScroll(ScrollView.FOCUS_UP);
            ((ScrollView)mFileDetailsDrawerView).pageScroll(ScrollView.FOCUS_UP);
        }
    }

    public void disableFileDetailsDrawerSlideOut(boolean isDisable){
        if(mDrawerLayoutContainer == null || mFileDetailsDrawerView == null){ return; }

        if(isDisable && mFileDetailsController != null){
            mFileDetailsController.release();
            mFileDetailsController = null;
        }
        mDrawerLayoutContainer.setDrawerLockMode(isDisable?DrawerLayout.LOCK_MODE_LOCKED_CLOSED:DrawerLayout.LOCK_MODE_UNLOCKED, mFileDetailsDrawerView);
    }

    public void notifyFileInfoClick(boolean isLocalFile, int pos, FileItem fileItem, Drawable fileIcon, QCL_Server server, QCL_Session session, boolean enabledFavorite){
        if(mDrawerLayoutContainer == null || mFileDetailsDrawerView == null){ return; }

        // The controller is built for the tapped file and bound to the drawer view before the
        // drawer is opened.
        mFileDetailsController = FileDetailsController.build(this, mFileDetailsDrawerView, isLocalFile, pos, fileItem, fileIcon, server, session, enabledFavorite);
        openFileDetailsDrawer(true);
    }

    /**
     * The layout returned must contain drawer_layout_container, a DrawerLayout, and
     * file_details_drawer_container.
     */
    protected abstract int getDrawerLayoutId();
    protected abstract DrawerLayout.DrawerListener getDrawerListener();
}
