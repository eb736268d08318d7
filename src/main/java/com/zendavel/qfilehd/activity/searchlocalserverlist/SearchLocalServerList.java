/*
 * Activity that searches the local network for servers and lets the user pick one to add. reScan
 * shows the progress view and starts a background thread that runs searchServer. searchServer
 * builds a QCL_SearchController under mSearchLock, feeds its results to updateServerListHandler
 * and posts a timeout runnable. Results are copied into the adapter's list by
 * updateServerListView. A tap on a row, from the list or through clickServerItemHandler, stops the
 * search and opens EditServer with REQUESTCODE_ADDSERVERFROMSERVERSEARCH. An OK result from
 * EditServer is passed back to the caller and closes this screen.
 */
package com.zendavel.qfilehd.activity.searchlocalserverlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.aboutqfile.AboutQfileWithCommActivity;
import com.zendavel.qfilehd.activity.editserver.EditServer;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.uicomponent.AutoScanAdapter;
import com.lanmetro.base.ui.widget.listener.QBU_OnItemSingleClickListener;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.search.udpsearch.QCL_SearchController;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SearchLocalServerList extends CommonActionBarActivity implements AdapterView.OnItemClickListener {
   /**
    * Created with the activity on the main thread, so runnables posted here from the search thread
    * run on the UI thread.
    */
   private Handler handler = new Handler();

   /**
    * Latest search results; replaced by updateServerListHandler and foundServerRunnable, and
    * cleared by reScan under its own lock.
    */
   private ArrayList<QCL_Server> serverList = null;
   /**
    * Copy of serverList that the adapter holds; it is refilled in place so the adapter's reference
    * stays valid.
    */
   private ArrayList<QCL_Server> mArrayServerData = null;

   private ListView listView = null;

   public static final String TAG = "SearchLocalServerList - ";
   public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;
   public static final int DIALOG_CONFIRM_GOTOCONFIGURE = 1;

   AutoScanAdapter mServerListAdapter = null;
   private TextView emptyTextView = null;
   private RelativeLayout mProgressLayout;
   private View mServerNotFoundLayout = null;
   Handler createhandler = new Handler();
   private HandlerThread mParsePacketHandlerThread = null;
   QCL_Server serverSelected = null;
   private String webURLString = "";
   private QCL_SearchController mSearchController;
   /**
    * Guards mDestroyed and mSearchController, which the search thread and onDestroy both touch.
    */
   private final Object mSearchLock = new Object();
   private boolean mDestroyed = false;
   /**
    * Picks the timeout path in searchServer: 3 waits 10 s for waitResultRunnable, and any other
    * value reads results after 3 s through foundServerRunnable.
    */
   private int mSearchMethod = 3;

   @Override
   protected boolean initControl() {
      super.initControl();
      return true;
   }

   @Override
   protected int getIdMainContentLayout() {
      return R.layout.hd_activity_search_local_server_list;
   }

   @Override
   protected boolean initMainFrameControl(Bundle savedInstanceState) {
      ((Button) findViewById(R.id.backButton_sharelink)).setOnClickListener(backEvent);
      ((Button) findViewById(R.id.btnReflesh_autoscan)).setOnClickListener(rescanServer);
      mProgressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
      mServerNotFoundLayout = findViewById(R.id.ServerNotFoundLayout);
      listView = (ListView) findViewById(R.id.AutoSearchedServerListView);
      listView.setLongClickable(false);

      findViewById(R.id.manualAddServerButton).setOnClickListener(new QBU_OnSingleClickListener(addServerEvent));

      // Starts in the searching state, with only the progress layout visible, before the first
      // scan.
      listView.setVisibility(View.GONE);
      mServerNotFoundLayout.setVisibility(View.GONE);
      mProgressLayout.setVisibility(View.VISIBLE);

      if (mActionBar != null) {
         mActionBar.setDisplayHomeAsUpEnabled(true);
         mActionBar.setHomeButtonEnabled(true);
         mActionBar.setTitle(R.string.add_nas);
      }

      // The search begins as soon as the views are set up.
      reScan();

      return true;
   }

   @Override
   protected void onDestroy() {
      // Drops queued row clicks so none can launch EditServer after the activity is gone.
      if (clickServerItemHandler != null) {
         clickServerItemHandler.removeCallbacksAndMessages(null);
      }
      // Setting mDestroyed under the lock makes a searchServer call that is still running destroy
      // its own controller, instead of installing one nobody will clean up.
      synchronized (mSearchLock) {
         mDestroyed = true;
         if (mSearchController != null) {
            mSearchController.destroy();
         }
      }
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onPause() {
      super.onPause();
      System.gc();
   }


   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.activity_search_local_server_list_actions, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) {
         case R.id.action_refresh:
            // Refresh reuses the rescan button's listener; the view argument is not read.
            rescanServer.onClick(null);
            return true;
         case R.id.action_about:
            Intent intent = new Intent();
            intent.putExtra("server", SelServer);
            intent.setClass(this, AboutQfileWithCommActivity.class);
            startActivity(intent);
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // An OK result from EditServer, whether from a searched server or a manual add, is passed on
      // and ends this screen; other results keep it open.
      if (requestCode == REQUESTCODE_ADDSERVERFROMSERVERSEARCH) {
         if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
         }
      }
   }

   /**
    * Stops the search and cancels both the pending timeout and queued list updates, so a chosen
    * server is not followed by late UI changes.
    */
   protected void stopUDPthread() {
      if (mSearchController != null) {
         mSearchController.stop();
      }

      if (handler != null) {
         handler.removeCallbacks(waitResultRunnable);
      }

      if (updateServerListHandler != null) {
         // Removes only queued messages whose what is 0.
         updateServerListHandler.removeMessages(0);
      }
   }

   /**
    * Resets to the searching state, cancels the previous search and its timers, and starts a new
    * search off the UI thread, because searchServer does network work and can throw.
    */
   private void reScan() {
      listView.setVisibility(View.GONE);
      mServerNotFoundLayout.setVisibility(View.GONE);
      mProgressLayout.setVisibility(View.VISIBLE);

      if (mSearchController != null) {
         mSearchController.stop();
         mSearchController.reset();
      }
      if (handler != null) {
         handler.removeCallbacks(waitResultRunnable);
      }
      if (updateServerListHandler != null) {
         updateServerListHandler.removeMessages(0);
      }

      // The clear runs under the list's own lock, which updateServerListView also takes while
      // copying.
      if (serverList != null && serverList.size() > 0) {
         synchronized (serverList) {
            serverList.clear();
         }
      }
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               searchServer();
            } catch (Exception e) {
               // A failed search still ends in the not-found view instead of an endless progress
               // spinner.
               DebugLog.log(e);
               // Show the "server not found" state.
               handler.post(waitResultRunnable);
            }
         }
      }).start();
   }

   /**
    * Used when mSearchMethod is not 3: after the delay it takes whatever the controller collected,
    * stops it, and either fills the list or shows the not-found view.
    */
   private Runnable foundServerRunnable = new Runnable() {
      @Override
      public void run() {
         serverList = mSearchController.getServerList();
         listView.setVisibility(View.GONE);
         mProgressLayout.setVisibility(View.GONE);
         if (mSearchController != null) {
            mSearchController.stop();
         }
         if (serverList != null && serverList.size() > 0) {
            updateServerListView();
         } else {
            mServerNotFoundLayout.setVisibility(View.VISIBLE);
         }
      }
   };

   /**
    * Receives result lists from the controller. A non-empty list replaces serverList, and the list
    * view is shown as soon as any server is known; empty or null updates leave the current state.
    */
   private Handler updateServerListHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if (msg != null) {
            ArrayList<QCL_Server> tmpServerList = (ArrayList<QCL_Server>) msg.obj;
            if (tmpServerList != null && tmpServerList.size() > 0) {
               if (serverList != null) {
                  // The old list is emptied before the reference is swapped.
                  serverList.clear();
               }
               serverList = tmpServerList;
            }
         }
         if (serverList != null && serverList.size() > 0) {
            mProgressLayout.setVisibility(View.GONE);
            mServerNotFoundLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            updateServerListView();
         }
      }
   };

   /**
    * Search the NAS in the local network.
    *
    * @throws Exception
    */
   public void searchServer() throws Exception {
      try {
         // The controller is built outside the lock; it is only published, and any older one
         // stopped, inside the lock.
         QCL_SearchController controller = new QCL_SearchController(this, mSearchMethod);
         synchronized (mSearchLock) {
            // If the activity was destroyed before this point, the new controller is torn down at
            // once and never published.
            if (mDestroyed) {
               controller.destroy();
               return;
            }
            if (mSearchController != null) {
               mSearchController.stop();
            }
            mSearchController = controller;
         }
         controller.setUpdateUIHandler(updateServerListHandler);
         controller.start();
         controller.search();
         // Checked again after search(), because onDestroy or a newer reScan may have run
         // meanwhile. If destroyed, the controller is destroyed. If replaced, it is only stopped,
         // since the newer call owns mSearchController now.
         synchronized (mSearchLock) {
            if (mDestroyed) {
               controller.destroy();
               return;
            }
            if (mSearchController != controller) {
               controller.stop();
               return;
            }
         }
         // Example: with the default 3, the not-found view shows 10000 ms later unless results
         // arrived first; otherwise foundServerRunnable runs after 3000 ms.
         if (mSearchMethod == 3) {
            handler.postDelayed(waitResultRunnable, 10000);
         } else {
            handler.postDelayed(foundServerRunnable, 3000);
         }
      } catch (Exception e) {
         DebugLog.log(e);
         if (mSearchController != null) {
            mSearchController.stop();
         }
         // Any failure during setup or search falls back to the not-found view at once.
         handler.post(waitResultRunnable);
      }
   }

   /**
    * Timeout action: switches to not-found only if no server has arrived, so a list already shown
    * by updateServerListHandler is left alone.
    */
   private Runnable waitResultRunnable = new Runnable() {
      @Override
      public void run() {
         if (serverList == null || serverList.isEmpty()) {
            listView.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
            mServerNotFoundLayout.setVisibility(View.VISIBLE);
         }
      }
   };

   /**
    * Click path for messages carrying the row position in arg1, sent by the adapter and by
    * onItemClick. It does the same as autoSearchListOnItemClick: stop the search, then either ask
    * for the login type or open EditServer.
    */
   public Handler clickServerItemHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         final int position = msg.arg1;
         DebugLog.log("position: " + position);
         // Positions at or beyond the current list size are ignored, since the list can change
         // between the click and handling the message.
         if (serverList != null && position < serverList.size()) {
            serverSelected = serverList.get(position);
            if (serverSelected != null) {
               stopUDPthread();
               if (serverSelected.isQGenie()) {
                  showQGenieLoginAccountDialog();
               } else {
                  Intent intent = EditServer.createIntent(SearchLocalServerList.this, serverSelected, true, 0);
                  startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
               }
            }
         }
      }
   };

   /**
    * Creates the adapter and listeners on first use and afterwards only refreshes it. The copy
    * runs under serverList's lock so a concurrent clear in reScan cannot interleave.
    */
   private void updateServerListView() {
      if (listView != null) {
         if (mArrayServerData == null) {
            mArrayServerData = new ArrayList<QCL_Server>();
         } else {
            mArrayServerData.clear();
         }
         synchronized (serverList) {
            mArrayServerData.addAll(serverList);
         }
         if (mServerListAdapter == null) {
            mServerListAdapter = new AutoScanAdapter(this, mArrayServerData);
            mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
            listView.setAdapter(mServerListAdapter);
            listView.setOnItemClickListener(new QBU_OnItemSingleClickListener(autoSearchListOnItemClick));
            listView.setOnItemSelectedListener(autoSearchListOnItemSelected);
            listView.setItemsCanFocus(true);
            listView.setSelection(0);
         } else {
            mServerListAdapter.notifyDataSetChanged();
         }
      }
   }

   private View.OnClickListener addServerEvent = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // A manual add stops the search first and passes a null server to EditServer.
         stopUDPthread();
         Intent intent = EditServer.createIntent(SearchLocalServerList.this, null, true, 0);
         startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
      }
   };

   private View.OnClickListener backEvent = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // Back is routed through onKeyDown with a null event; if that throws
         // NullPointerException, the activity is finished directly.
         try {
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
         } catch (NullPointerException e) {
            finish();
         }
      }
   };

   private View.OnClickListener rescanServer = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         reScan();
      }
   };

   AdapterView.OnItemClickListener autoSearchListOnItemClick = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
         DebugLog.log("position: " + position);
         if (serverList != null && position < serverList.size()) {
            serverSelected = serverList.get(position);
            if (serverSelected != null) {
               stopUDPthread();
               if (serverSelected.isQGenie()) {
                  showQGenieLoginAccountDialog();
               } else {
                  Intent intent = EditServer.createIntent(SearchLocalServerList.this, serverSelected, true, 0);
                  startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
               }
            }
         }
      }
   };

   /**
    * With items able to take focus, moves focus to the newly selected row and takes it off the
    * previously focused child, so key navigation follows the selection.
    */
   AdapterView.OnItemSelectedListener autoSearchListOnItemSelected = new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View arg1, int arg2,
                                 long arg3) {
         if (parent.getFocusedChild() != null)
            parent.getFocusedChild().setFocusable(false);
         if (arg1 != null) {
            arg1.setFocusable(true);
            arg1.requestFocus();
         }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {

      }
   };

   @Override
   protected Dialog onCreateDialog(final int dialogId) {
      Dialog dialog = null;
      AlertDialog.Builder builder = null;

      builder = new AlertDialog.Builder(this);
      // Only DIALOG_CONFIRM_GOTOCONFIGURE with a selected server builds a dialog; any other case
      // returns null.
      if (dialogId == DIALOG_CONFIRM_GOTOCONFIGURE) {
         if (serverSelected != null) {
            builder.setTitle(serverSelected.getName())
                    .setMessage(getResources().getString(com.zendavel.media.R.string.str_configure))
                    .setCancelable(false)
                    .setPositiveButton(com.zendavel.media.R.string.str_ok,
                            new DialogInterface.OnClickListener() {

                               @Override
                               public void onClick(DialogInterface dialog,
                                                   int whichButton) {

                                  // OK opens webURLString in an ACTION_VIEW activity and closes
                                  // this screen.
                                  Uri uri = Uri.parse(webURLString);
                                  Intent intent = new Intent(
                                          Intent.ACTION_VIEW, uri);
                                  startActivity(intent);
                                  finish();
                               }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog,
                                                   int id) {
                                  dialog.cancel();
                               }
                            });
            dialog = builder.create();
         }
      }
      return dialog;
   }

   /**
    * Asks which account to use for a server where isQGenie() is true. Both buttons set the guest
    * flag on serverSelected before opening EditServer with the same request code, so the result is
    * handled like any other add.
    */
   private void showQGenieLoginAccountDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(com.zendavel.media.R.string.please_select_login_account);
      builder.setPositiveButton(com.zendavel.media.R.string.guest,
              new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    serverSelected.setIsGuestLogin(true);
                    Intent intent = EditServer.createIntent(SearchLocalServerList.this, serverSelected, true, 0);
                    startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
                 }
              }
      );

      builder.setNegativeButton(com.zendavel.media.R.string.admin,
              new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    serverSelected.setIsGuestLogin(false);
                    Intent intent = EditServer.createIntent(SearchLocalServerList.this, serverSelected, true, 0);
                    startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
                 }
              }
      );

      builder.show();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @SuppressWarnings("unused")
   private boolean supportDeviceModelName(String deivceModelName) {
      // Returns true for a null or empty name or one not starting with "nmp" in any case; for
      // example "NMP-1" gives false and "TS-1" gives true.
      if (deivceModelName == null || deivceModelName.equals("") || !deivceModelName.toLowerCase().startsWith("nmp")) {
         return true;
      }
      return false;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Forwards the click as a message so it is handled by clickServerItemHandler like adapter
      // clicks.
      Message msg = Message.obtain();
      if (msg != null) {
         msg.arg1 = position;
         clickServerItemHandler.sendMessage(msg);
      }
   }
}
