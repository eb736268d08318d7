/*
 * Hosts the folder listing of one share link. It reads the server, link, link type and passcode
 * flag from the launching intent, then places a root ShareLinkFileListFragment in the main
 * container. goToSelectFolder adds a fragment for each folder that is opened. currentPath holds
 * the shown folder as slash-separated segments and drives a breadcrumb bar with four slots. Back
 * presses and breadcrumb taps pop fragments, cut the same number of segments from currentPath, and
 * redraw the bar through setCurrentPath. Fragments read and write the link prefix, password and
 * name through the IDrawerShareLink methods.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.activity.passcode.PasscodeVerifyActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ShareLinkFileListActivity extends CommonActionBarActivity implements IDrawerShareLink {

    /**
     * Defaults to 0, the LINKTYPE_BY_ME value, and is overwritten from the intent in
     * initMainFrameControl.
     */
    private int linkType = 0;
    private String shareDownloadlink = null;
    private QCL_Server SelServer = null;
    private String linkName = "";
    /**
     * Empty means the link's root. Otherwise it holds segments such as "/a/b", and setPath and the
     * back logic split it on "/".
     */
    private String currentPath = "";
    /**
     * Only non-empty values replace it, so once a password is stored it can't be cleared through
     * setPassword.
     */
    private String userPassword = "";
    private RelativeLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;

    private boolean showPasscode = false;


    /**
     * The literal "share_link_type" key equals ShareLinkUtil.SHARELINK_TASK_TYPE_STRING, which
     * initMainFrameControl reads back.
     */
    public static Intent createIntent(Context context, QCL_Server server, int linkType, String link, boolean showPasscode)
    {
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.putExtra("sharelink", link);
        intent.putExtra("showPasscode", showPasscode);
        intent.putExtra("share_link_type", linkType);
        intent.setClass(context, ShareLinkFileListActivity.class);
        return intent;
    }
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        linkType = intent.getIntExtra(ShareLinkUtil.SHARELINK_TASK_TYPE_STRING, ShareLinkUtil.LINKTYPE_BY_ME);
        shareDownloadlink = intent.getStringExtra("sharelink");
        SelServer = intent.getParcelableExtra("server");
        showPasscode = intent.getBooleanExtra("showPasscode", false);

        noticeTextViewLayout = (RelativeLayout)findViewById(R.id.NoSuchTypeFileNoticeLayout);
        listViewLayout = (RelativeLayout) findViewById(R.id.sharelinkfilelustLayout);
        // Any active cast session is disconnected before the list is shown.
        stopChromecast();
        getSupportActionBar().setTitle(R.string.manage_shared_link);
        // The root fragment gets an empty path and name, which stands for the top of the link.
        replaceFragmentToMainContainer(
                ShareLinkFileListFragment.newInstance(linkType, shareDownloadlink, "", ""));
        return true;
    }

    private void stopChromecast()
    {
        mCastManager = QfileApplication.getCastManager(this);
        if (mCastManager != null) {
            mCastManager.disconnect();
        }
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    public int getIdMainContainerView() {
        return com.zendavel.media.R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.layout_sharelink_filelist;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request codes 111 to 114 are forwarded, and only when the visible fragment is a
        // ShareLinkFileListFragment. Other results are ignored.
        switch (requestCode)
        {
            case 111:
            case 112:
            case 113:
            case 114:
            {
                Fragment fragment = getVisibleFragmentFromMainContainer();
                if (fragment instanceof ShareLinkFileListFragment)
                {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
    @Override
    public void onBackPressed()
    {

        // Drops the last segment before the base class handles the back press. For example,
        // "/a/b/c" splits into ["", "a", "b", "c"], and idx 1..2 rebuilds "/a/b".
        if(currentPath!=null && !currentPath.isEmpty()) {
            String newPath = "";
            // A leading separator makes index 0 always the empty segment, so real segments start
            // at index 1.
            if(!currentPath.startsWith(File.separator)){
                currentPath = File.separator+currentPath;
            }
            String []pathArray = currentPath.split(File.separator);

            // A single segment such as "/a" gives length 2 and leaves newPath empty, which returns
            // to the root.
            if(pathArray.length > 2) {
                for(int idx = 1 ; idx < pathArray.length - 1 ; ++ idx)
                {
                    newPath += File.separator + pathArray[idx];
                }
            }
            setCurrentPath(newPath);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the passcode screen starts, so the next resume doesn't open
        // it again.
        if( showPasscode ) {
            showPasscode = false;
            Intent intent = new Intent(this, PasscodeVerifyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("input_mode", 2);
            startActivity(intent);
        }
    }

    public void updateLinkName(String name)
    {
        // Null or empty names are ignored and the previous name is kept.
        if(name==null || name.isEmpty())
            return;
        else
            linkName = name;
    }

    public void setCurrentPath(String newPath) {
        currentPath = newPath;
        setActionBarDisplayHomeAsUpEnabled(true);
        // Uses the raw linkName, not getLinkName's fallback, so the title is blank until a name
        // has been set.
        getSupportActionBar().setTitle(linkName);
        setPath();
    }

    /**
     * Fills four breadcrumb slots from currentPath. A path with up to three segments shows a root
     * label plus one slot per segment. A longer path shows only its last four segments and hides
     * the root label. For example, "/a/b" shows root, a and b with slot 3 hidden, and "/a/b/c/d"
     * shows a, b, c and d.
     */
    private void setPath() {
        try {
            int []pathViewId = {R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4};
            String[] pathArray = currentPath.split("/");
            for(int i = 0 ; i < pathViewId.length ; ++ i) {
                TextView pathview = (TextView) findViewById(pathViewId[i]);
                // Slot 0 is always handled, because it drives the root label. Other slots are used
                // only while their index falls inside pathArray. For an empty path, split gives
                // [""], so only slot 0 is used.
                if (i == 0 || (pathArray.length > 0 && i < pathArray.length))
                {
                    pathview.setVisibility(View.VISIBLE);
                    // Earlier crumbs can take focus. The last shown crumb is the current folder
                    // and can't.
                    if( i < pathArray.length-1 )
                        pathview.setFocusable(true);
                    else
                        pathview.setFocusable(false);

                    // More than four elements: slot i shows pathArray[len-4+i]. For example, with
                    // len 6 slot 0 shows pathArray[2].
                    if (pathViewId.length < pathArray.length)
                    {
                        String str = pathArray[pathArray.length-pathViewId.length + i];
                        pathview.setText(CommonResource.getRemoteFolderDisplayName(pathArray[pathArray.length-pathViewId.length + i]));
                        if (i == 0)
                        {
                            pathview.setVisibility(View.VISIBLE);
                            TextView rootview = (TextView) findViewById(R.id.RootPath);
                            rootview.setVisibility(View.GONE);
                            rootview.setFocusable(false);
                        }
                        if( i < pathViewId.length-1 )
                            pathview.setFocusable(true);
                        else
                            pathview.setFocusable(false);
                    }
                    else
                    {
                        // In the fitting case index 0 is the empty leading segment, so slot 0
                        // hides and the RootPath label stands in for it.
                        if (i == 0)
                        {
                            pathview.setText("/");
                            pathview.setVisibility(View.GONE);
                            pathview.setFocusable(false);
                            TextView rootview = (TextView) findViewById(R.id.RootPath);
                            rootview.setVisibility(View.VISIBLE);
                            rootview.setFocusable(true);
                            rootview.setText(R.string.manage_shared_link);
                            rootview.setOnClickListener(pathEvent);
                        }
                        else
                        {
                            String str = pathArray[i];
                            pathview.setText(CommonResource.getRemoteFolderDisplayName(pathArray[i]));
                        }
                    }

                    pathview.setOnClickListener(pathEvent);
                }
                else
                {
                    // INVISIBLE keeps the unused slot's space in the layout.
                    pathview.setVisibility(View.INVISIBLE);
                    pathview.setFocusable(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops up to count fragments, limited to the back-stack size, then cuts count trailing
     * segments from currentPath. For example, "/a/b/c" with count 2 keeps idx 1 only, which gives
     * "/a".
     */
    public void jumpToSelectFolder(int count) {
        // Nothing happens until the base class has set mMainFrameFragment.
        if(mMainFrameFragment != null) {

            int popCount = count > getBackStackEntryCountFromMainContainer() ? getBackStackEntryCountFromMainContainer() : count;
            int origCount = getBackStackEntryCountFromMainContainer();

            // Popping every entry returns to the root, so Up is turned off on the main frame
            // fragment.
            if( popCount == origCount )
                mMainFrameFragment.setActionBarDisplayHomeAsUpEnabled(false);

            for(int i = 0; i < popCount; ++i) {
                popFragmentBackStackFromParentFragment(mMainFrameFragment);
            }


            if(currentPath!=null && !currentPath.isEmpty()) {
                String newPath = "";
                if(!currentPath.startsWith(File.separator)){
                    currentPath = File.separator+currentPath;
                }
                String []pathArray = currentPath.split(File.separator);

                if(pathArray.length > 1) {
                    for(int idx = 1 ; idx < pathArray.length - count ; ++ idx)
                    {
                        newPath += File.separator + pathArray[idx];
                    }
                }
                setCurrentPath(newPath);
            }
        }
    }

    /**
     * Finds which slot was tapped, with RootPath counting as slot 0, works out how many levels lie
     * above it, and passes that count to jumpToSelectFolder.
     */
    private View.OnClickListener pathEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int viewID = v.getId();
                viewID = (viewID == R.id.RootPath) ? R.id.CurrentPath : viewID;
                int []pathViewId = {R.id.CurrentPath, R.id.CurrentPath2, R.id.CurrentPath3, R.id.CurrentPath4};
                int idx = 0;
                int count = 0;
                for(idx = 0 ; idx < pathViewId.length ; ++ idx) {
                    if( viewID == pathViewId[idx]) {
                        break;
                    }
                }
                // Views outside the four slots are ignored.
                if( idx >= pathViewId.length)
                    return;

                LinkedList<String> path = new LinkedList<String>();
                // pathArray[0] is the empty leading segment, so path gets one entry per real
                // folder.
                String[] pathArray = new String(currentPath).split("/");
                for(int i = 1 ; i < pathArray.length ; ++ i) {
                    path.add("/" + pathArray[i]);
                }

                // Fitting case: slot idx shows pathArray[idx], so count = len-1-idx. For "/a/b"
                // (len 3), tapping slot 1 gives count 1 and tapping root gives count 2.
                if (pathViewId.length >= pathArray.length) {
                	// Tapping the current folder does nothing.
                	if(idx + 1 == pathArray.length)
                		return;
                	
                	try {
					 // count is the number of removeLast calls. If the list empties, the caught
					 // exception ends the counting.
					 for(int i = idx + 1 ; i < pathArray.length ; ++ i) {
	                        path.removeLast();
	                        count ++;
	                    }
					}
					catch (NoSuchElementException e) {
					}
                }
                else {
                	try {
					 // Overflow case: slot idx shows pathArray[len-4+idx], so count = 3-idx. For
					 // "/a/b/c/d/e", tapping slot 1 (c) loops i = 4, 3 and gives count 2, which
					 // drops d and e.
					 for(int i = pathViewId.length ; i > idx + 1 ; -- i) {
	                        path.removeLast();
	                        count ++;                        
	                    }
				  }
				  catch (NoSuchElementException e) {
					}
                }

                jumpToSelectFolder(count);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * A null or empty path is ignored. Otherwise a fragment for that folder, carrying the current
     * link type and prefix, is added over the current one, and errors are only logged.
     */
    public void goToSelectFolder(String path, String name ) {
        try
        {
            if( path == null || path.isEmpty())
                return;
            addFragmentToMainContainer(ShareLinkFileListFragment.newInstance(linkType, shareDownloadlink, path, name), true);
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
    }

    @Override
    public void setPassword(String password) {
        if(password!=null && !password.isEmpty())
        {
            userPassword = password;
        }

    }

    @Override
    public String getPassword() {
        return userPassword;
    }

    @Override
    public String getLinkName() {
        // Falls back to the shared-link screen title while no name has been set.
        if( linkName == null || linkName.isEmpty() )
            return getString(R.string.manage_shared_link);
        else
            return linkName;
    }

    @Override
    public void setPrefix(String downloadLink) {
        // A link is only accepted when it contains the "share.cgi?" keyword. Otherwise the link
        // from the intent is kept.
        if(downloadLink!=null && !downloadLink.isEmpty() && downloadLink.contains(ShareLinkUtil.SHARELINKKEYWORD)){
            shareDownloadlink=downloadLink;
        }
    }

    @Override
    public String getPrefix() {
        return shareDownloadlink;
    }


    @Override
    public void showEmptyLayout(boolean flag) {
        // Switches between the notice layout and the list. The null checks cover layouts that
        // findViewById did not find.
        if (flag) {
            if(noticeTextViewLayout!=null)
                noticeTextViewLayout.setVisibility(View.VISIBLE);
            if(listViewLayout!=null)
                listViewLayout.setVisibility(View.GONE);
        }
        else {
            if(noticeTextViewLayout!=null)
                noticeTextViewLayout.setVisibility(View.GONE);
            if(listViewLayout!=null)
                listViewLayout.setVisibility(View.VISIBLE);
        }
    }
}
