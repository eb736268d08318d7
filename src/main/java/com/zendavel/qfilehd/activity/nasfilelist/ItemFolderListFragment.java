/*
 * Shows the drawer's root panel: a NAS header row, a list of folder entries filled through
 * ItemFolderListAdapter, and transfer-status, settings and QGenie views. onCreate reads the
 * selected server from the hosting activity's intent, and onCreateView creates the adapter with
 * that server. Each instance setter passes mRootView to a static helper, so it works only after
 * onCreateView. The static helpers can also bind any view that has the same ids.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

public class ItemFolderListFragment extends Fragment
{
    /**
     * View id given to the logout icon. A click listener shared by the header and the logout icon
     * can tell them apart by this id.
     */
    public static final int ID_LOGOUT = 1000;

    private View mRootView = null;
    private ListView mListView = null;
    private ItemFolderListAdapter mListAdapter = null;

    private QCL_Server SelServer = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if(intent != null) {
            SelServer = intent.getParcelableExtra("server");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data)
    {
        mRootView = inflater.inflate(R.layout.hd_root_view, container, false);
        if(mRootView == null)
            return null;
        mListView = (ListView)mRootView.findViewById(R.id.rootListView);
        // Lets focusable rows and their eject icons inside the list take focus.
        mListView.setItemsCanFocus(true);
        mListAdapter = new ItemFolderListAdapter(getActivity(),SelServer,mListView);
        mListView.setAdapter(mListAdapter);
        return mRootView;
    }

    /**
     * Calls made before onCreateView are dropped, because the adapter does not exist yet.
     */
    public void setSession(QCL_Session session) {
        if (mListAdapter != null) {
            mListAdapter.setSession(session);
        }
    }

    public View getRootView() {
        return mRootView;
    }

    public ListView getListView() {
        return mListView;
    }

    public ListAdapter getListAdapter() {
        return mListAdapter;
    }

    public void initNasItemLayout(String name, View.OnClickListener clickListener)
    {
        initNasItemLayout(getActivity(), mRootView.findViewById(R.id.rootItem), name, clickListener);
    }

    /**
     * Sets the NAS icon, sets the name if it is non-empty, and adds a logout icon to the widget
     * frame. The logout icon uses the same listener as the row. Each call adds one more logout
     * icon.
     */
    public static void initNasItemLayout(Context context, View rootView, String name, View.OnClickListener clickListener)
    {
        if(rootView == null) return;

        if(rootView != null && clickListener != null) {
            rootView.setOnClickListener(clickListener);
        }

        ImageView iconImageView = (ImageView)rootView.findViewById(com.zendavel.media.R.id.icon);
        if(iconImageView != null) {
            iconImageView.setImageResource(R.drawable.ic_tree_nas);
        }
        if(name != null && name.length() > 0) {
            TextView textView = (TextView)rootView.findViewById(com.zendavel.media.R.id.title);
            if(textView != null) {
                textView.setText(name);
            }
        }

        LinearLayout widgetFrameLayout = (LinearLayout)rootView.findViewById(R.id.widget_frame);
        if(widgetFrameLayout == null)
            return;
        if(context == null)
            return;
        try {
            ImageView logoutImageView = new ImageView(context);
            if(logoutImageView != null) {
                logoutImageView.setId(ItemFolderListFragment.ID_LOGOUT);
                logoutImageView.setImageResource(R.drawable.ic_tree_logout);
                logoutImageView.setBackgroundResource(R.drawable.hd_left_drawer_list_selector);
                logoutImageView.setFocusable(true);
                if(clickListener != null)
                    logoutImageView.setOnClickListener(clickListener);
                // When focus moves down from the logout icon, it goes to the folder list.
                logoutImageView.setNextFocusDownId(R.id.rootListView);
                widgetFrameLayout.addView(logoutImageView);
                widgetFrameLayout.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception ex)
        {
            DebugLog.log("Exception: " + ex.toString());
        }
    }

    public void setTransferStatusClickListener(View.OnClickListener clickListener)
    {
        setTransferStatusClickListener(mRootView, clickListener);
    }

    public static void setTransferStatusClickListener(View rootView, View.OnClickListener clickListener)
    {
        // Without a transferStatus view the listener is not set, and no error is raised.
        View backwardView = rootView.findViewById(R.id.transferStatus);
        if(backwardView != null) {
            backwardView.setOnClickListener(clickListener);
        }
    }

    public void setSettingsClickListener(View.OnClickListener clickListener)
    {
        setSettingsClickListener(mRootView, clickListener);
    }

    public static void setSettingsClickListener(View rootView, View.OnClickListener clickListener)
    {
        View backwardView = rootView.findViewById(R.id.settings);
        if(backwardView != null) {
            backwardView.setOnClickListener(clickListener);
        }
    }

    public void setQgenieClickListener(View.OnClickListener clickListener)
    {
        setQgenieClickListener(mRootView, clickListener);
    }

    public static void setQgenieClickListener(View rootView, View.OnClickListener clickListener)
    {
        View qgenieView = rootView.findViewById(R.id.qgenie);
        if(qgenieView != null) {
            qgenieView.setOnClickListener(clickListener);
        }
    }
}
