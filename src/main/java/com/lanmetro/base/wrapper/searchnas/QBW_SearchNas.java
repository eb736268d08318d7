package com.lanmetro.base.wrapper.searchnas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.search.udpsearch.QCL_SearchController;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qfile.R;

import java.util.ArrayList;

/**
 * Lists the servers that a search of the local network finds (QCL_SearchController). Picking
 * one, or adding one by hand, goes to the app's server edit page (goToEditNASPage). The app
 * says through the hooks below which pages follow and how the screen looks.
 */
public abstract class QBW_SearchNas extends Activity {
    /** The search method of QCL_SearchController that reports each update to the handler. */
    private static final int SEARCH_METHOD = 3;
    /** How long the search runs before an empty result counts as "nothing found". */
    private static final long SEARCH_TIMEOUT_MS = 10000;
    private static final int MENU_ID_ABOUT = 1;
    protected static final int REQUEST_CODE_QID_LOGIN = 10;

    private QCL_SearchController mSearchController = null;
    private final ArrayList<QCL_Server> mServerList = new ArrayList<QCL_Server>();
    private ArrayAdapter<QCL_Server> mAdapter = null;
    private ListView mListView = null;
    private View mProgressView = null;
    private View mNotFoundView = null;
    private final Handler mTimeoutHandler = new Handler();

    /** Whether this app offers signing in with a cloud ID on this screen. */
    protected abstract boolean isNeedQidLogin();

    protected abstract Class<?> getServerEditPageClass();

    protected abstract Class<?> getAboutPageClass();

    protected abstract Class<?> getQidLoginPageClass();

    /** The page to pick the region of the cloud service, or null when the app has none. */
    protected abstract Class<?> getRegionSettingPageClass();

    /** The runtime permissions the app asks for (its own numbering). */
    protected abstract ArrayList<Integer> getDynamicPermissionList();

    /** The app's icon shown at the top. */
    protected abstract int getIDimgIcon();

    /** Background of a server row, 0 for none. */
    protected abstract int getServerStateBackground();

    /** Background of the bottom buttons, 0 for none. */
    protected abstract int getBottomBottonStateBackground();

    /** Opens the app's edit page for a found server (or a new empty one). */
    protected abstract void goToEditNASPage(QCL_Server server);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_search_nas);
        ((ImageView) findViewById(R.id.qbw_search_nas_icon)).setImageResource(getIDimgIcon());
        mProgressView = findViewById(R.id.qbw_search_nas_progress);
        mNotFoundView = findViewById(R.id.qbw_search_nas_not_found);
        mListView = (ListView) findViewById(R.id.qbw_search_nas_list);
        mAdapter = new ArrayAdapter<QCL_Server>(this, 0, mServerList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = (convertView != null) ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.qbw_search_nas_item, parent, false);
                QCL_Server server = getItem(position);
                if (getServerStateBackground() != 0) {
                    row.setBackgroundResource(getServerStateBackground());
                }
                ((TextView) row.findViewById(R.id.qbw_search_nas_item_name)).setText(server.getName());
                ((TextView) row.findViewById(R.id.qbw_search_nas_item_host)).setText(server.getHost());
                String modelName = !server.getDisplayModelName().isEmpty() ? server.getDisplayModelName() : server.getModelName();
                ((ImageView) row.findViewById(R.id.qbw_search_nas_item_icon))
                        .setImageResource(QBW_ServerDisplayHelper.getImageIdFromModelName(modelName));
                return row;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stopSearch();
                goToEditNASPage(mServerList.get(position));
            }
        });

        if (getBottomBottonStateBackground() != 0) {
            findViewById(R.id.qbw_search_nas_buttons).setBackgroundResource(getBottomBottonStateBackground());
        }
        findViewById(R.id.qbw_search_nas_rescan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        findViewById(R.id.qbw_search_nas_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearch();
                goToEditNASPage(new QCL_Server());
            }
        });
        View qidButton = findViewById(R.id.qbw_search_nas_qid);
        if (isNeedQidLogin() && getQidLoginPageClass() != null) {
            qidButton.setVisibility(View.VISIBLE);
            qidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopSearch();
                    startActivityForResult(new Intent(QBW_SearchNas.this, getQidLoginPageClass()), REQUEST_CODE_QID_LOGIN);
                }
            });
        }
        startSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getAboutPageClass() != null) {
            menu.add(Menu.NONE, MENU_ID_ABOUT, Menu.NONE, R.string.qbw_about);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_ABOUT) {
            startActivity(new Intent(this, getAboutPageClass()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mTimeoutHandler.removeCallbacksAndMessages(null);
        if (mSearchController != null) {
            mSearchController.destroy();
            mSearchController = null;
        }
        super.onDestroy();
    }

    /** Clears the list and searches again; results arrive through mUpdateServerListHandler. */
    private void startSearch() {
        stopSearch();
        mServerList.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.GONE);
        mNotFoundView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        try {
            mSearchController = new QCL_SearchController(this, SEARCH_METHOD);
            mSearchController.setUpdateUIHandler(mUpdateServerListHandler);
            mSearchController.start();
            mSearchController.search();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        mTimeoutHandler.postDelayed(mSearchTimeout, SEARCH_TIMEOUT_MS);
    }

    private void stopSearch() {
        mTimeoutHandler.removeCallbacks(mSearchTimeout);
        if (mSearchController != null) {
            mSearchController.stop();
        }
    }

    private final Runnable mSearchTimeout = new Runnable() {
        @Override
        public void run() {
            stopSearch();
            mProgressView.setVisibility(View.GONE);
            if (mServerList.isEmpty()) {
                mNotFoundView.setVisibility(View.VISIBLE);
            }
        }
    };

    /** Gets the found servers so far in msg.obj (an ArrayList of QCL_Server). */
    private final Handler mUpdateServerListHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            ArrayList<QCL_Server> found = (msg != null) ? (ArrayList<QCL_Server>) msg.obj : null;
            if (found == null || found.isEmpty()) {
                return;
            }
            mServerList.clear();
            mServerList.addAll(found);
            mAdapter.notifyDataSetChanged();
            mProgressView.setVisibility(View.GONE);
            mNotFoundView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    };
}
