/*
 * Holds the arguments of the latest file-info click and passes them to
 * FileDetailsController.build, which fills this fragment's details layout. The layout can be
 * filled in two ways. The first is init, when the base fragment supplies the root view; init
 * builds from whatever values are stored. The second is notifyFileInfoClick, which stores new
 * values and rebuilds at once, but only if the view already exists. A click that arrives before
 * the view exists is therefore shown later, by init. deinit drops every reference that points at
 * the view, the item or the server.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class FileDetailsFragment extends QBU_BaseFragment
{
    /**
     * Set only by notifyFileInfoClick, so it stays null if init runs before any click has been
     * reported.
     */
    private Context mContext = null;

    private View mRootView = null;

    private int mPosition;
    private boolean mIsFolder;
    private FileItem mFileItem = null;
    private Drawable mFileIcon = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mSession = null;
    private boolean mShowMultizone = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean init(ViewGroup rootView)
    {
        mRootView = rootView;
        // Every argument is the field's current value, so before the first notifyFileInfoClick
        // they are the defaults: a null context, position 0, false flags and null objects.
        FileDetailsController.build(mContext, mRootView, mIsFolder, mPosition, mFileItem, mFileIcon, mSelServer, mSession, mShowMultizone);
        return true;
    }

    @Override
    protected void deinit()
    {
        mRootView = null;
        mFileItem = null;
        if(mFileIcon != null) {
            // Detaches the drawable from the view it last drew into, so the drawable no longer
            // refers back to that view.
            mFileIcon.setCallback(null);
        }
        mFileIcon = null;
        mSelServer = null;
        mSession = null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public boolean processBackPressed()
    {
        return false;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public String getActionBarTitleString()
    {
        return null;
    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.hd_file_details_ex_view;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

    public void notifyFileInfoClick(Context context, boolean isFolder, int position, FileItem fileItem, Drawable fileIcon,  QCL_Server server, QCL_Session session ,boolean showMultizone)
    {
        mContext = context;
        mIsFolder = isFolder;
        mPosition = position;
        mFileItem = fileItem;
        mFileIcon = fileIcon;
        mSelServer = server;
        mSession = session;
        mShowMultizone = showMultizone;
        // The view does not exist yet, so only store the values; init will build from them.
        if(mRootView != null) {
            FileDetailsController.build(mContext, mRootView, mIsFolder, mPosition, mFileItem, mFileIcon, mSelServer, mSession, mShowMultizone);
        }
    }
}
