/*
 * Shows the NAS's share links in a list and lets the user open, copy, e-mail or delete them. Each
 * load or delete runs on a worker thread. The worker calls LinkController and passes the result to
 * setList, which reformats the rows and parses domain and port data. The worker then always sends
 * message 0 to handler, which builds or refreshes the ShareLinkAdapter on the UI thread and
 * returns the list to single pick. Multi pick is tied to a support ActionMode: entering it starts
 * the mode, and destroying the mode switches back. Row selection lives in the adapter's static
 * isSelected_sharelink map, keyed by position.
 */
package com.zendavel.qfilehd.activity.sharelinklist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.nasfilelist.AbstractFileDetailsDrawerLayoutActivity;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkAdapter;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.LinkController;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class ShareLinkListFragment extends Fragment implements ShareLinkAdapter.OnFileItemClickListener
{

	private ListView list;
	/**
	 * Busy dialog created lazily by showBusyDialog and reused; handler dismisses it after each
	 * worker finishes.
	 */
	private Dialog dialog;
	/**
	 * Result of the last select-all toggle: true when that click checked every row.
	 */
	private boolean bSelectAll = false;
	private Button closeBtn;
	private Button pickModeBtn;
	private Button btnMultiDel_shareLink;
	private LinearLayout MultiMenu;
	private QCL_Session session;
	/**
	 * Static so the static setClipBoardText can reach it; init fills only one of the two clipboard
	 * fields, chosen by SDK level.
	 */
	private static ClipboardManager myClipBoard;
	private static android.content.ClipboardManager myClipBoardV11;
	/**
	 * Rows shown by the adapter; setList replaces the contents of this list on the UI thread
	 * rather than the list object, so the object handed to the adapter keeps showing the current
	 * rows.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private QBW_CommandResultController mCommandResultController = null;
	private MimeTypes mMimeTypes_shareLinnk;
	/**
	 * Host names taken from entries 1 to 3 of the domain list, used to build WAN share URLs.
	 */
	ArrayList<String> mDomains = new ArrayList<String>();
	/**
	 * LAN addresses for LAN share URLs, filled from entry 0 of the domain list, then replaced by
	 * ListController.getLocalIpList's result when that is non-empty.
	 */
	ArrayList<String> mLocalIpList = new ArrayList<String>();
	/**
	 * Output of getAllShareLinkList, cleared at the start of each call.
	 */
	private ArrayList<String> mCreatedWanLinkUrl = new ArrayList<String>();
	private ArrayList<String> mCreatedLanLinkUrl = new ArrayList<String>();
	/**
	 * Mode the list is in now; setCurrentPickMode toggles it, so callers that want single pick set
	 * it to MODE_MULTI_PICK first.
	 */
	private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
	private Intent mIntent = null;
	private Activity mActivity = null;
	private View mRootView = null;
	private boolean mInit = false;
	/**
	 * Row count from the last setList; the edit menu item shows only when it is positive.
	 */
	private int mLinkCount = 0;
	private ActionMode mActionMode = null;
	/**
	 * Checked-row count shown as the action mode title; it also decides whether the delete action
	 * shows.
	 */
	private int mSelectCount = 0;
	/**
	 * Ports used in share URLs; they start at the library's SSL-off and SSL-on defaults and are
	 * overwritten by entries 4 to 7 of the domain list.
	 */
	private int port 			= QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
	private int sslPort 		= QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
	private int extPort 		= QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
	private int extSslPort 		= QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
	private boolean mFirstClickInActionMode = false;
	/**
	 * Set when multi pick is entered from the edit menu; cleared by the next row click and by
	 * onDestroyActionMode.
	 */
	private boolean mMultiSelectFromMenu = false;
	private ShareLinkAdapter listAdapter = null;

	/**
	 * Created with no explicit Looper, so it binds to the thread that builds the fragment;
	 * handleMessage and setList's posted runnable run on that thread.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs after every worker, whether it succeeded or not. With a valid session it copies
			// the port fields onto the server, then either builds the adapter on first use,
			// binding filename, filesize, endTime and listimage to the row views, or resets its
			// checks and refreshes it.
			if(session != null && session.getSid().length() > 0)
			{
				listAdapter = (ShareLinkAdapter) (list.getAdapter());
				if(session != null && session.getServer() != null)
				{
					session.getServer().setInternalHttpPort(port);
					session.getServer().setInternalHttpsPort(sslPort);
					session.getServer().setExternalHttpPort(extPort);
					session.getServer().setExternalHttpsPort(extSslPort);
				}
				if (listAdapter == null)
				{
					listAdapter = new ShareLinkAdapter(mActivity, session, mList, R.layout.sharelink_item,
							new String[] {"filename", "filesize","endTime", "listimage"}, new int[] { R.id.ShareFile_Name, R.id.ShareFile_Size, R.id.ShareFile_EndTime, R.id.iv_share_link }, currentPickMode.ordinal(), list, mDomains, mLocalIpList);
					listAdapter.setOnFileItemClickListener(ShareLinkListFragment.this);
					list.setAdapter(listAdapter);
				}
				else
				{
					listAdapter.initCheckList();
					listAdapter.notifyDataSetChanged();
					// Refreshes the edit button so it tracks whether the new list is empty.
					showPickModeBtn();
				}
				// setCurrentPickMode toggles, so setting multi here makes it switch the list to
				// single pick and finish any open action mode.
				currentPickMode = PickMode.MODE_MULTI_PICK;
				setCurrentPickMode();
			}

			if ( dialog != null && dialog.isShowing() )
				dialog.dismiss();

			// Covers a missing session or an empty sid, for example when acquireSession did not
			// log in.
			if (session == null || session.getSid().isEmpty())
			{
				Toast.makeText(mActivity, com.zendavel.media.R.string.login_failed, Toast.LENGTH_SHORT).show();
			}
			// Rebuilds the options menu so action_edit follows the new mLinkCount.
			mActivity.invalidateOptionsMenu();
		}
	};

	/**
	 * In single pick, moves focus onto the selected row so key navigation follows the selection.
	 */
	AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(parent.getFocusedChild() != null)
			{
				parent.getFocusedChild().setFocusable(false);
			}
			if(view != null)
			{
				view.setFocusable(true);
				view.requestFocus();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> list_a, View v, final int index, long id)
		{
			// Positions beyond mList are ignored.
			if (mList != null && index < mList.size())
			{
				// An all_available value of 1 opens the link chooser built from domains and local
				// addresses; any other value opens the stored link directly with ACTION_VIEW. The
				// cast needs an Integer in every row.
				int allLink = (Integer) mList.get(index).get("all_available");
				if (allLink == 1) {
					gotoOpenLinkPage(mList.get(index));
					return;
				} else {
					String link = mList.get(index).get("link").toString();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(QCL_Uri.parse(link, getActivity(), intent));
					startActivity(intent);
					return;
				}

			}
		}
	};

	private View.OnClickListener pickModeEvent = new View.OnClickListener()
	{
		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v)
		{
			setCurrentPickMode();
		}
	};

	private View.OnClickListener backEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Passes a null event to the activity's back handling; if that throws a
				// NullPointerException, the activity simply finishes.
				mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			catch (NullPointerException e)
			{
				mActivity.finish();
			}
		}
	};

	private View.OnClickListener multi_allEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Toggles select-all: if any row is unchecked, every row becomes checked; only when
			// all rows are already checked are they all cleared. For example, [true,false,true]
			// becomes three trues and the title shows the adapter count, while [true,true] becomes
			// two falses and the title clears. An empty map leaves bSelectAll false.
			ShareLinkAdapter listAdapter = (ShareLinkAdapter)list.getAdapter();
			Map<Integer, Boolean> checkList = ShareLinkAdapter.isSelected_sharelink;
			bSelectAll = false;
			for (int k = 0; k < checkList.size(); k++) {
				if (!checkList.get(k)) {
					bSelectAll = true;
					break;
				}
			}
			for (int i = 0; i < checkList.size(); i++) {
				try {
					// Keeps the adapter's map and the ListView's own checked state in step.
					ShareLinkAdapter.isSelected_sharelink.put(i, bSelectAll);
					list.setItemChecked(i, bSelectAll);
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
			listAdapter.notifyDataSetChanged();
			selectCountChanged(bSelectAll ? listAdapter.getCount() : 0);
		}
	};

	private View.OnClickListener multiEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Offline deletion is refused only when the server needs a network check.
			if( (QBW_NetworkUtil.needCheckNetwork(((NasFileListActivity)mActivity).getServer())) && (Boolean)QCL_NetworkCheck.networkIsAvailable(getActivity()) == false)
			{
				Toast.makeText(mActivity, com.zendavel.media.R.string.noNetwork, Toast.LENGTH_LONG).show();
				return;
			}

			//check have select file?
			boolean checkedFlag = false;
			final ShareLinkAdapter listAdapter = (ShareLinkAdapter)list.getAdapter();
			final Map<Integer, Boolean> checkList = ShareLinkAdapter.isSelected_sharelink;

			// With nothing checked, an error dialog appears instead of the confirmation.
			for (int k = 0; k < checkList.size(); k++)
			{
				try
				{
					if (checkList.get(k))
					{
						checkedFlag = true;
						break;
					}
				}
				catch (Exception e)
				{
					DebugLog.log(e);
				}
			}

			if(!checkedFlag)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle(com.zendavel.media.R.string.str_wrong);
				alert.setMessage(com.zendavel.media.R.string.str_Please_choose_at_least_one_file);
				alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				alert.show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			alert.setTitle(com.zendavel.media.R.string.delete);
			alert.setMessage(com.zendavel.media.R.string.areYouSure);
			alert.setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if(list != null && listAdapter != null && checkList != null)
					{
						// Collects the link and ssid of each checked row on the UI thread, before
						// the worker starts, so the worker reads only these copies and never the
						// adapter.
						final ArrayList<String> deleteLinkList = new ArrayList<String>();
						final ArrayList<String> deleteSsidList = new ArrayList<String>();
						showBusyDialog();
						for (int i = 0; i < checkList.size(); i++)
						{
							try
							{
								if (checkList.get(i))
								{
									// Position i indexes both the shared map and the adapter's
									// list.
									deleteLinkList.add(listAdapter.getList().get(i).get("link").toString());
									deleteSsidList.add(listAdapter.getList().get(i).get("ssid").toString());
								}
							}
							catch (Exception e)
							{
								DebugLog.log(e);
							}
						}

						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// Firmware 4.2.0 and later deletes links by ssid
									if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion()))
									{
										for(String link : deleteSsidList) {
											LinkController.deleteLinkNewVersion(session, link);
										}
									}else
									{
										for(String link : deleteLinkList) {
											LinkController.deleteLink(session, link);
										}
									}
									// Reloads after deleting. setList posts the new rows, and the
									// message sent in the finally block refreshes the adapter and
									// returns to single pick.
									ArrayList<HashMap<String, Object>> list = LinkController.getLinkList(getActivity(), session);
									setList(list);
								}
								catch (Exception e)
								{
									DebugLog.log(e);
								}
								finally
								{
									bSelectAll = false;
									handler.sendEmptyMessage(0);
								}
							}
						}).start();
					}
					// Runs right after the worker starts, not after it ends; onDestroyActionMode
					// clears the checks and leaves multi pick.
					if (mActionMode != null)
						mActionMode.finish();
				}
			});
			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) {}
			});

			alert.show();
		}
	};

	/**
	 * Multi-pick click handler. It flips the clicked row's entry in the shared map, mirrors that
	 * on the row checkbox and the ListView, then counts all true entries for the title. For
	 * example, clicking the only checked row of three gives a count of 0 and an empty title.
	 */
	AdapterView.OnItemClickListener cbEvent = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// onCreateActionMode clears mFirstClickInActionMode, so the first item click after
			// entering multi-pick toggles its row like any other click.
			if (mMultiSelectFromMenu == false && mFirstClickInActionMode)
			{
				mFirstClickInActionMode = false;
				return;
			}
			mMultiSelectFromMenu = false;
			mFirstClickInActionMode = false;
			// The row's tag must be the adapter's ViewHolder, and the map must already hold an
			// entry for this position, or unboxing the null throws.
			ViewHolder vh = (ViewHolder) v.getTag();
			boolean	isSelected = !ShareLinkAdapter.isSelected_sharelink.get(position);
			ShareLinkAdapter.isSelected_sharelink.put(position, isSelected);
			vh.cBox.setChecked(isSelected);
			list.setItemChecked(position, vh.cBox.isChecked());

			Map<Integer, Boolean> checkList = ShareLinkAdapter.isSelected_sharelink;
			int iCheckNum = 0;
			for (int k = 0; k < checkList.size(); k++)
			{
				if (checkList.get(k))
					iCheckNum++;
			}
			selectCountChanged(iCheckNum);
		}
	};

	private enum PickMode { MODE_SINGLE_PICK, MODE_MULTI_PICK }

	@Override
	public void onCreate(Bundle savedStatus)
	{
		super.onCreate(savedStatus);

		this.setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		// Arguments may be absent; the Intent is read from the "Intent" key only when a bundle
		// exists.
		mIntent = (bundle == null) ? null : (Intent) bundle.getParcelable("Intent");

		// Kept and later cast to NasFileListActivity, CommonActionBarActivity and
		// AbstractFileDetailsDrawerLayoutActivity, so the host must be all three.
		mActivity = getActivity();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mActionMode != null)
			mActionMode.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.hd_sharelink_list, container, false);
		return mRootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// init needs mRootView, so it runs from onStart, after onCreateView, rather than from
		// onCreate.
		if (mInit == false)
			init();
	}

	private void init()
	{
		try
		{
			// Loaded first because setList needs the MIME table to choose icons; a parse failure
			// arrives as a RuntimeException, which the NullPointerException catch below does not
			// handle.
			getMimeTypes();
			mCommandResultController = new QBW_CommandResultController();
			list = (ListView) mRootView.findViewById(R.id.share_link_list);

			if (Build.VERSION.SDK_INT >= 11)
			{
				myClipBoardV11 = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			else
			{
				myClipBoard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			}

			// The bottom multi-select bar starts hidden; setCurrentPickMode animates it in and
			// out.
			MultiMenu = (LinearLayout)   mRootView.findViewById(R.id.MultiMenu);
			MultiMenu.setVisibility(View.GONE);

			Button backBtn = (Button)   mRootView.findViewById(R.id.backButton_sharelink);
			backBtn.setOnClickListener(backEvent);

			pickModeBtn = (Button) mRootView.findViewById(R.id.share_link_multiselectbutton);

			pickModeBtn.setOnClickListener(pickModeEvent);

			closeBtn = (Button) mRootView.findViewById(R.id.button_Close);
			closeBtn.setOnClickListener(pickModeEvent);

			Button selectAllBtn = (Button)   mRootView.findViewById(R.id.multi_all);
			selectAllBtn.setOnClickListener(multi_allEvent);

			NasFileListActivity nasFileListActivity = (NasFileListActivity) mActivity;
			QCL_Server server = nasFileListActivity.getServer();
			TextView titleTv = (TextView) mRootView.findViewById(R.id.header_name_sharelink);
			titleTv.setText(server.getName());

			showPickModeBtn();

			btnMultiDel_shareLink = (Button)   mRootView.findViewById(R.id.multiDel_shareLink);
			btnMultiDel_shareLink.setOnClickListener(multiEvent);

			// Forces single pick through the toggle before the first load.
			currentPickMode = PickMode.MODE_MULTI_PICK;
			setCurrentPickMode();

			// Starts the first load; the list stays empty until handler runs.
			ShowList();
		}
		catch (NullPointerException e)
		{
			// A missing view or server lands here, and the user is sent back to login for that
			// server.
			DebugLog.log(e);
			NasFileListActivity nasFileListActivity = (NasFileListActivity) mActivity;
			QCL_Server server = nasFileListActivity.getServer();

			CommonFunctions.backToLogin(mActivity, server);
		}
	}

	public void showBusyDialog()
	{
		try
		{
			// One dialog per fragment; later calls show it again.
			if (dialog == null)
			{
				dialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
			}
			dialog.show();
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}

	/**
	 * Full reload. It shows the busy dialog, then on a worker reuses or resets the command result
	 * controller, acquires a session for the host's server and, if the session has a sid, fetches
	 * and formats the links. When no session is obtained, mList is left unchanged; handler still
	 * runs and shows the login-failed toast.
	 */
	public void ShowList()
	{
		showBusyDialog();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (mCommandResultController == null)
					{
						mCommandResultController = new QBW_CommandResultController();
					} else
					{
						mCommandResultController.reset();
					}
					NasFileListActivity nasFileListActivity = (NasFileListActivity) mActivity;
					QCL_Server server = nasFileListActivity.getServer();
					// Replaces the shared session field, which handler and getAllShareLinkList
					// later read on the UI thread.
					session = QBW_SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);
					if (session != null && session.getSid().length() > 0) {
						ArrayList<HashMap<String, Object>> list = LinkController.getLinkList(getActivity(), session);
						setList(list);
					}
				} catch (Exception e) {
					DebugLog.log(e);
				} finally {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Deletes one link by its URL, the same call multiEvent uses below firmware 4.2.0, then
	 * reloads with the same session and handler steps as ShowList.
	 */
	public void ChangeList(final String link)
	{
		showBusyDialog();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					if (mCommandResultController == null)
					{
						mCommandResultController = new QBW_CommandResultController();
					}
					else
					{
						mCommandResultController.reset();
					}
					NasFileListActivity nasFileListActivity = (NasFileListActivity) mActivity;
					QCL_Server server = nasFileListActivity.getServer();

					session = QBW_SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);
					if(session != null && session.getSid().length() > 0)
					{
						LinkController.deleteLink(session, link);
						ArrayList<HashMap<String, Object>> list = LinkController.getLinkList(getActivity(), session);

						setList(list);
					}
				}
				catch (Exception e)
				{
					DebugLog.log(e);
				}
				finally
				{
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Like ChangeList, but deletes by ssid through deleteLinkNewVersion. Without a valid session
	 * nothing is deleted or fetched, yet handler still runs and dismisses the dialog.
	 */
	public void DeleteLinkItem(final String ssid)
	{
		showBusyDialog();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (mCommandResultController == null)
					{
						mCommandResultController = new QBW_CommandResultController();
					}
					else
					{
						mCommandResultController.reset();
					}
					NasFileListActivity nasFileListActivity = (NasFileListActivity) mActivity;
					QCL_Server server = nasFileListActivity.getServer();
					session = QBW_SessionManager.getSingletonObject().acquireSession(server, mCommandResultController);
					if(session == null || session.getSid().length() <= 0)
					{}
					else
					{
						LinkController.deleteLinkNewVersion(session, ssid);
						ArrayList<HashMap<String, Object>> list = LinkController.getLinkList(getActivity(), session);
						setList(list);
					}
				}
				catch (Exception e)
				{
					DebugLog.log(e);
				}
				finally
				{
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.activity_share_link_list_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (mActivity == null) {
			return;
		}

		// While a drawer is open, every item is hidden; otherwise only action_edit is touched,
		// shown once at least one link has loaded.
		if (((AbstractFileDetailsDrawerLayoutActivity)mActivity).isDrawersOpen())
		{
			((CommonActionBarActivity)mActivity).hideAllMenuItems(menu);
		}
		else
		{
			boolean visible = mLinkCount > 0;
			int[] showMenuItems = new int[]{
					R.id.action_edit
			};

			for (int i = 0; i < showMenuItems.length; i++)
			{
				MenuItem item = menu.findItem(showMenuItems[i]);
				if (item != null) {
					item.setVisible(visible);
				}
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_edit:
				// Enters multi pick only when no action mode is open; pickModeEvent toggles, so
				// pressing it again during multi pick would otherwise leave it.
				if (mActionMode == null) {
					mMultiSelectFromMenu = true;
					pickModeEvent.onClick(null);
				}
				break;
			case R.id.action_refresh:
				ShowList();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void showPickModeBtn()
	{
		// While the close button shows, multi pick is active and the edit button stays hidden.
		// Otherwise the button is visible only when there is at least one link; INVISIBLE keeps
		// its layout space when the list is empty.
		if (closeBtn.getVisibility() == View.VISIBLE)
			return;

		if (mList != null && mList.size() != 0)
		{
			pickModeBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			pickModeBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFileItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Routes adapter clicks by choice mode: CHOICE_MODE_NONE means single pick, and any other
		// mode means multi pick.
		if(list.getChoiceMode() == ListView.CHOICE_MODE_NONE)
		{
			singleEvent.onItemClick(parent, v, position, id);
		}
		else
		{
			cbEvent.onItemClick(parent, v, position, id);
		}
	}

	@Override
	public boolean onFileItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
		if(list.getChoiceMode() == ListView.CHOICE_MODE_NONE)
		{
			// A long press in single pick enters multi pick and checks the pressed row; in multi
			// pick it is consumed and does nothing.
			return onItemLongClickListener.onItemLongClick(parent, v, position, id);
		}
		else
		{
			return true;
		}
	}

	private void setCurrentPickMode()
	{
		try
		{

			if(list == null)
				return;
			DebugLog.log("currentPickMode: " + currentPickMode);
			switch (currentPickMode) {
				case MODE_SINGLE_PICK:
					// Entering multi pick: rows become checkable, long clicks stop, and the bar,
					// select-all and close buttons replace the back and edit buttons.
					mRootView.findViewById(R.id.share_link_multiselectbutton).setBackgroundResource(R.drawable.btn_edit_o);

					currentPickMode = PickMode.MODE_MULTI_PICK;

					list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					list.setLongClickable(false);
					list.setOnItemClickListener(cbEvent);
					{
						Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
						MultiMenu.startAnimation(anim);
						MultiMenu.setVisibility(View.VISIBLE);
					}
					((Button)   mRootView.findViewById(R.id.multi_all)).setVisibility(View.VISIBLE);
					((Button)   mRootView.findViewById(R.id.backButton_sharelink)).setVisibility(View.GONE);
					closeBtn.setVisibility(View.VISIBLE);
					pickModeBtn.setVisibility(View.GONE);

					break;
				case MODE_MULTI_PICK:
					mRootView.findViewById(R.id.share_link_multiselectbutton).setBackgroundResource(R.drawable.btn_edit);
					currentPickMode = PickMode.MODE_SINGLE_PICK;
							list.setChoiceMode(ListView.CHOICE_MODE_NONE);
							// Setting the same adapter again makes the ListView rebuild its rows
							// for the new choice mode.
							list.setAdapter(list.getAdapter());
					list.setLongClickable(true);
					list.setOnItemClickListener(singleEvent);
					list.setItemsCanFocus(true);
					list.setOnItemSelectedListener(itemListOnItemSelected);
					list.setOnItemLongClickListener(onItemLongClickListener);

					{
						Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.push_down_out);
						MultiMenu.startAnimation(anim);
						MultiMenu.setVisibility(View.GONE);
					}
					((Button)   mRootView.findViewById(R.id.backButton_sharelink)).setVisibility(View.VISIBLE);
					((Button)   mRootView.findViewById(R.id.multi_all)).setVisibility(View.GONE);
					closeBtn.setVisibility(View.GONE);
					showPickModeBtn();

					break;
			}
			ShareLinkAdapter listAdapter = (ShareLinkAdapter) list.getAdapter();
			if ( listAdapter != null ) {
				// The adapter's mode is the enum ordinal: 0 for single pick, 1 for multi pick.
				listAdapter.setMode(currentPickMode.ordinal());
				listAdapter.notifyDataSetChanged();
			}

			// Single pick finishes any open action mode. Its onDestroyActionMode then sees single
			// pick already set and does not toggle again.
			if (currentPickMode == PickMode.MODE_SINGLE_PICK) {
				if (mActionMode != null)
					mActionMode.finish();
			} else {
				// Starting the action mode triggers onCreateActionMode, which clears the first-click
				// skip; the title starts with no count.
				mActionMode = ((NasFileListActivity) mActivity).startSupportActionMode(mActionModeCallback);
				selectCountChanged(0);
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}

	/**
	 * Runs on worker threads. It turns each server row into the map shape the adapter binds and
	 * posts the swap into mList to the UI thread. Still on the worker, it then fetches the domain
	 * list to refresh host names, LAN addresses and ports. Each row must carry an Integer
	 * isfolder, or the cast fails.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list)
	{
		final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String,Object>>();
		for(int i=0; i< list.size(); i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String tmpFileName = (String) list.get(i).get("filename");
			// The MIME type is guessed from the file name and used only for icons of non-folder
			// rows.
			String mimetype = mMimeTypes_shareLinnk.getMimeType(tmpFileName);
			if( ((Integer) list.get(i).get("isfolder") ) == 1)
			{
				//Folder
				map.put("listimage", com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
			}
			else
			{
				String ext = "";
				if( FileUtils.getExtension(tmpFileName) != null && FileUtils.getExtension(tmpFileName).length() > 0)
				{
					// Drops the first character of the extension before it is passed to the icon
					// filter.
					ext = FileUtils.getExtension(tmpFileName).substring(1);
				}
				map.put("listimage", MultiIconUtil.iconfilter(ext, mimetype)
				);
			}
			map.put("filename",(tmpFileName));
			map.put("filesize",list.get(i).get("filesize"));
			map.put("link",list.get(i).get("link"));
			map.put("endTime",list.get(i).get("endTime"));
			map.put("access_code",list.get(i).get("access_code"));
			map.put("creator", list.get(i).get("creator"));
			map.put("ht", list.get(i).get("ht"));
			map.put("ssid", list.get(i).get("ssid"));
			map.put("smart_link", list.get(i).get("smart_link"));
			map.put("all_available", list.get(i).get("all_available"));

			newList.add(map);
		}
		// Posted before the caller's message 0 on the same handler, so the new rows are in place
		// by the time handleMessage refreshes the adapter.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(mList == null) {
					mList = new ArrayList<HashMap<String,Object>>();
				}
				// Clears and refills rather than reassigning, so the list object given to the
				// adapter stays the one shown.
				mList.clear();
				mList.addAll(newList);
				mLinkCount = newList.size();
				ShareLinkAdapter adapter = (ShareLinkAdapter) ShareLinkListFragment.this.list.getAdapter();
				if (adapter != null) {
					adapter.initCheckList();
					adapter.notifyDataSetChanged();
				}
			}
		});

		if(session != null && session.getSid().length() > 0)
		{
			// The domain list is read as: entry 0 holds comma-separated local addresses; entries 1
			// to 3 hold host names, each possibly comma-separated; entries 4 to 7 hold the
			// internal HTTP, internal HTTPS, external HTTP and external HTTPS ports.
			String[] domainList = ListController.getDomainList(session);
			if(domainList != null && domainList.length > 0)
			{
				//local ip
				String[] local_ii_list = domainList[0].split(",");
				mLocalIpList.clear();
				for (int i = 0; i < local_ii_list.length; i++) {
					mLocalIpList.add(local_ii_list[i].trim());
				}

				// ddns
				mDomains.clear();
				// Empty pieces are skipped; an entry without a comma is added whole and is not
				// trimmed.
				for(int i =1 ; i< 4; i++)
				{
					String ddns = domainList[i];
					if( ddns != null && !ddns.isEmpty()) {
						if (ddns.contains(",")) {
							String[] ddns_array = ddns.split(",");
							for (int j = 0; j < ddns_array.length; j++) {
								if (ddns_array[j] != null && !ddns_array[j].isEmpty()) {
									mDomains.add(ddns_array[j].trim());
								}
							}
						} else {
							mDomains.add(ddns);
						}
					}
				}

				//get port list
				try
				{
					// A missing index or a non-numeric port throws into the catch, leaving that
					// port and every later one at its previous value.
					String HTTP_Port = domainList[4];
					if(HTTP_Port != null && !HTTP_Port.isEmpty())
					{
						port = Integer.parseInt(HTTP_Port);
						if(session.getServer() != null)
						{
							session.getServer().setInternalHttpPort(port);
						}
					}
					String HTTPS_Port = domainList[5];
					if(HTTPS_Port != null && !HTTPS_Port.isEmpty())
					{
						sslPort = Integer.parseInt(HTTPS_Port);
						if(session.getServer() != null)
						{
							session.getServer().setInternalHttpsPort(sslPort);
						}
					}
					String Ext_HTTP_Port = domainList[6];
					if(Ext_HTTP_Port != null && !Ext_HTTP_Port.isEmpty())
					{
						extPort = Integer.parseInt(Ext_HTTP_Port);
						if(session.getServer() != null)
						{
							session.getServer().setExternalHttpPort(extPort);
						}
					}
					String Ext_HTTPS_Port = domainList[7];
					if(Ext_HTTPS_Port != null && !Ext_HTTPS_Port.isEmpty())
					{
						extSslPort = Integer.parseInt(Ext_HTTPS_Port);
						if(session.getServer() != null)
						{
							session.getServer().setExternalHttpsPort(extSslPort);
						}
					}
				}
				catch(Exception e)
				{
					DebugLog.log(e);
				}
			}
			// When non-empty, this result replaces the list built from entry 0 by reassigning the
			// field.
			ArrayList<String> localIpList = ListController.getLocalIpList(session);
			if (localIpList != null && localIpList.size() > 0) {
				mLocalIpList = localIpList;
			}
		}
	}

	private void getMimeTypes()
	{
		MimeTypeParser mtp = new MimeTypeParser();

		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);

		try {
			// The MIME table comes from the app's mimetypes XML resource; either parse error is
			// logged and rethrown unchecked.
			mMimeTypes_shareLinnk = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}
	}

	/**
	 * Toggles into multi pick first, so cbEvent then runs in multi-pick state and checks the
	 * pressed row; returning true consumes the press.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			pickModeEvent.onClick(null);
			cbEvent.onItemClick(parent, view, position, id);
			return true;
		}
	};

	public void requestDefaultFocus()
	{
		if( null != list)
		{
			list.requestFocus();
		}
	}

	/**
	 * Lets the host ask the fragment first: back closes open drawers and returns true, and every
	 * other case returns false so the host handles the key.
	 */
	public boolean keyDownEvent(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if (((AbstractFileDetailsDrawerLayoutActivity)mActivity).isDrawersOpen())
				{
					((AbstractFileDetailsDrawerLayoutActivity)mActivity).closeDrawers();
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Builds the URLs for one row and opens SelectCopyLinkActivity in copy mode with true as the
	 * last argument. Nothing opens when no URL was built, for example with an empty ssid, or with
	 * no domains, no local addresses and no smart link.
	 */
	public void gotoCopyLinkPage(Map<String, ?> map)
	{
		getAllShareLinkList(map);

		if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0)
		{
			startActivity(SelectCopyLinkActivity.createIntent(mActivity, mCreatedWanLinkUrl, mCreatedLanLinkUrl, getString(com.zendavel.media.R.string.str_copy_link), true));
		}
	}

	/**
	 * Like gotoCopyLinkPage, but with the open-link title and false; singleEvent uses it.
	 */
	public void gotoOpenLinkPage(Map<String, ?> map)
	{
		getAllShareLinkList(map);

		if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0)
		{
			startActivity(SelectCopyLinkActivity.createIntent(mActivity, mCreatedWanLinkUrl, mCreatedLanLinkUrl, getString(com.zendavel.media.R.string.open_link), false));
		}
	}

	/**
	 * Builds a text body of all URLs: each WAN URL, then a dashed line and a blank line; then, if
	 * there are LAN URLs, a localized note followed by the LAN URLs in the same form. Returns an
	 * empty string when both lists are empty.
	 */
	public String getEmailAllLink(Map<String, ?> map)
	{
		getAllShareLinkList(map);

		String link = "";
		int i;
		if (mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0)
		{
			for(i = 0 ; i < mCreatedWanLinkUrl.size() ; i++)
			{
				link += mCreatedWanLinkUrl.get(i) + "\n";
				link += "--------\n\n";
			}

			if (mCreatedLanLinkUrl.size() > 0)
			{
				link += getResources().getString(com.zendavel.media.R.string.str_if_your_device_is_connected_to_the_same_lan_as_the_nas) + "\n\n";

				for(i = 0 ; i < mCreatedLanLinkUrl.size() ; i++)
				{
					link += mCreatedLanLinkUrl.get(i) + "\n";
					link += "--------\n\n";
				}
			}
		}
		return link;
	}

	/**
	 * Fills mCreatedWanLinkUrl and mCreatedLanLinkUrl for one row. The scheme follows the stored
	 * link: one starting with https gives https URLs. WAN URLs use each host in mDomains with the
	 * external port, plus the smart link if it contains smartshare. LAN URLs use each address in
	 * mLocalIpList with the internal port. Both lists stay empty when the ssid or link is empty,
	 * and a session with a server is required.
	 */
	@SuppressLint("DefaultLocale")
	public void getAllShareLinkList(Map<String, ?> map)
	{
		mCreatedLanLinkUrl.clear();
		mCreatedWanLinkUrl.clear();
		String ssid = map.get("ssid").toString();
		if( ssid == null || ssid.isEmpty() )
			return;

		String link = map.get("link").toString();
		if( link == null || link.isEmpty())
			return;

		boolean protocolHttps = link.startsWith("https");
		// The external port starts at the SSL-off default and is replaced by the server's external
		// HTTP port when set; for https it uses the SSL-on default, replaced by the external HTTPS
		// port when set. For example, https with an external HTTPS port of 8443 puts 8443 in every
		// WAN URL.
		int port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
		String protocol = "http";

		// -1 means the port has not been initialized
		if (session.getServer().getExternalHttpPort() != -1) {
			port = session.getServer().getExternalHttpPort();
		}
		if (protocolHttps) {
			protocol = "https";
			port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
			if (session.getServer().getExternalHttpsPort() != -1) {
				port = session.getServer().getExternalHttpsPort();
			}
		}

		for(String ddns : mDomains) {
			mCreatedWanLinkUrl.add(String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, ddns, port, ssid));
		}

		link = map.get("smart_link").toString();
		if (link != null && !link.isEmpty()){
			if (link.contains("smartshare")) {
				mCreatedWanLinkUrl.add(link);
			}
		}



		// The internal port falls back to 443 or 8080 when the server reports -1, so an http link
		// with no parsed port gives LAN URLs on 8080.
		port = -1;
		if(protocolHttps) {

			port = session.getServer().getInternalHttpsPort();

			if (port == -1) {
				port = 443;
			}

		} else {

			port = session.getServer().getInternalHttpPort();

			if (port == -1)
			{
				port = 8080;
			}
		}

		for(String local_ip : mLocalIpList){
			mCreatedLanLinkUrl.add(String.format("%s://%s:%d/share.cgi?ssid=%s", protocol, local_ip, port, ssid));
		}
	}

	/**
	 * Acts only while an action mode exists, so a count given outside multi pick is dropped. A
	 * count of 0 or less clears the title, and invalidate reruns onPrepareActionMode so the delete
	 * action follows the new count.
	 */
	private void selectCountChanged(int count) {
		if (mActionMode == null)
			return;

		mSelectCount = count;

		if (mSelectCount <= 0)
			mActionMode.setTitle(null);
		else
			mActionMode.setTitle(String.valueOf(mSelectCount));

		mActionMode.invalidate();
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.cab_share_link_list_actions, menu);
			// Starts cleared so the first item click after multi-pick starts toggles its row.
			mFirstClickInActionMode = false;
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu){
			// menu.getItem works by position, so this needs the cab menu to list select-all first
			// and delete second; select-all stays as inflated, and delete shows only while rows
			// are selected.
			int[] showMenuItems = new int[]{
					R.id.action_select_all,
					R.id.action_delete
			};

			for (int i = 0; i < showMenuItems.length; i++)
			{
				MenuItem item = menu.getItem(i);
				if (showMenuItems[i] == R.id.action_select_all)
					continue;

				boolean isVisible = mSelectCount > 0;
				item.setVisible(isVisible);
			}
			return true;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int itemId = item.getItemId();
			switch (itemId) {
				// Both actions reuse the bottom-bar handlers, so the action mode and the bar
				// behave the same.
				case R.id.action_delete:
					multiEvent.onClick(null);
					return true;
				case R.id.action_select_all:
					multi_allEvent.onClick(null);
					return true;
				default:
					return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Callbacks for a mode other than the current one are ignored.
			if (mActionMode != mode)
				return;
			mFirstClickInActionMode = false;
			mMultiSelectFromMenu = false;
			// Clears every row's check in both the ListView and the shared map, up to the
			// adapter's count.
			ShareLinkAdapter listAdapter = (ShareLinkAdapter) list.getAdapter();
			int count = listAdapter == null ? 0 : listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				list.setItemChecked(i, false);
				ShareLinkAdapter.isSelected_sharelink.put(i, false);
			}
			// When the mode ends while multi pick is still set, for example when the user closes
			// it, this toggles back to single pick. When setCurrentPickMode itself finished the
			// mode, the pick mode is already single and no toggle happens.
			if ( currentPickMode == PickMode.MODE_MULTI_PICK )
			{
				pickModeEvent.onClick(null);
			}
			mActionMode = null;
		}
	};

	/**
	 * Copies text to whichever clipboard init obtained, preferring the pre-API-11 one; before init
	 * has run, neither is set and nothing happens.
	 */
	@SuppressWarnings("deprecation")
	public static void setClipBoardText(String text) {
		if (myClipBoard != null) {		// Old version
			myClipBoard.setText(text);
		}
		else if(myClipBoardV11 != null) {	// New version
			ClipData clip = ClipData.newPlainText("link", text );
			myClipBoardV11.setPrimaryClip(clip);
		}
	}

	/**
	 * Ending the action mode clears the checks and returns to single pick before the reload
	 * starts.
	 */
	public void onShareLinkFolderClicked()
	{
		if ( mActionMode != null ) {
			mActionMode.finish();
		}
		ShowList();
	}
}
