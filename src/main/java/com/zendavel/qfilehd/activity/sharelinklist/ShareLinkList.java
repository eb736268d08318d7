/*
 * Shows the shared links of the selected server in a list and lets the user tick several of them
 * and delete them. onCreate loads the mime-type table and wires the buttons, then calls ShowList.
 * ShowList and ChangeList each start a worker thread that acquires a session and fetches links
 * through LinkController. setList turns those rows into list rows and posts them to the handler.
 * Each worker then sends message 0, which builds or refreshes the adapter, resets the pick mode
 * and closes the busy dialog. Selection state lives in the static map
 * ShareLinkAdapter.isSelected_sharelink, keyed by row position.
 */
package com.zendavel.qfilehd.activity.sharelinklist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkAdapter;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.LinkController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class ShareLinkList extends CommonActivity {

	/**
	 * Row maps shown by the adapter; the same instance is handed to the adapter, so setList
	 * refills it instead of replacing it.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private ListView list;

	/**
	 * Bar holding the delete button; visible only in multi-pick mode.
	 */
	private LinearLayout MultiMenu;

	/**
	 * Written by worker threads when they acquire a session; read on the handler's thread and
	 * reused by the multi-delete worker without acquiring again.
	 */
	private QCL_Session session;
	/**
	 * Busy dialog, created on first use and then reused by later refreshes.
	 */
	private Dialog dialog;
	private MimeTypes mMimeTypes_shareLinnk;

	/**
	 * Kept static, like the field below, so setClipBoardText works without an instance; onCreate
	 * fills only one of the two, depending on API level.
	 */
	private static android.content.ClipboardManager myClipBoardV11 = null;

	@SuppressWarnings("deprecation")
	private static android.text.ClipboardManager myClipBoard = null;

	private Button btnMultiDel_shareLink;
	private Button pickModeBtn, closeBtn;

	/**
	 * Flipped on each select-all tap rather than derived from the current ticks, so taps alternate
	 * between ticking and clearing every row.
	 */
	private boolean bSelectAll = false;
	private QBW_CommandResultController mCommandResultController = null;
	private static enum PickMode {
		MODE_SINGLE_PICK,
		MODE_MULTI_PICK;
	}
	/**
	 * Toggled by setCurrentPickMode; its ordinal (single 0, multi 1) is what the adapter receives
	 * as its mode.
	 */
	private PickMode currentPickMode=PickMode.MODE_SINGLE_PICK;
	/**
	 * Handed unchanged to the adapter when it is created.
	 */
	ArrayList<String> mDomains = new ArrayList<String>();
	ArrayList<String> mLocalIpList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelink_list);

		// Only a NullPointerException sends the user back to login; a RuntimeException from
		// getMimeTypes is not caught here.
		try{
			getMimeTypes();

			mCommandResultController = new QBW_CommandResultController();

			list = (ListView) findViewById(R.id.share_link_list);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				myClipBoardV11 = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			} else {
				myClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			}

			MultiMenu = (LinearLayout) findViewById(R.id.MultiMenu);
			MultiMenu.setVisibility(View.GONE);
			Button back = (Button) findViewById(R.id.backButton_sharelink);
			back.setOnClickListener(backEvent);

			pickModeBtn = (Button) findViewById(R.id.share_link_multiselectbutton);
			pickModeBtn.setOnClickListener(pickModeEvent);

			closeBtn = (Button) findViewById(R.id.button_Close);
			closeBtn.setOnClickListener(pickModeEvent);

			Button multiAll = (Button) findViewById(R.id.multi_all);
			multiAll.setOnClickListener(multi_allEvent);

			TextView labServerName = (TextView) findViewById(R.id.header_name_sharelink);
			labServerName.setText(SelServer.getName());

			showPickModeBtn();

			btnMultiDel_shareLink = (Button)findViewById(R.id.multiDel_shareLink);
			btnMultiDel_shareLink.setOnClickListener(multiEvent);

			// setCurrentPickMode flips the mode, so forcing multi-pick first makes the screen
			// start in single-pick mode with the menu hidden. No adapter exists yet, so only the
			// views change.
			currentPickMode = PickMode.MODE_MULTI_PICK;
			setCurrentPickMode();

			ShowList();
		}catch (NullPointerException e){
			DebugLog.log(e);
			CommonFunctions.backToLogin(this, SelServer);
		}
	}

	public void showBusyDialog() {
		try {
			if (dialog == null) {
				// A cancelable, transparent busy overlay.
				dialog = QBU_DialogManagerV2.showTransparentDialog(ShareLinkList.this,false, true, "");
				dialog.setCancelable(true);
			}
			dialog.show();
		} catch (Exception ex) {
			DebugLog.log(ex);
		}
	}

	@SuppressWarnings("deprecation")
	public void ShowList() {
		showBusyDialog();
		// Network work runs off the UI thread; the finally always sends message 0 so the busy
		// dialog is closed even when fetching fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mCommandResultController == null) {
						mCommandResultController = new QBW_CommandResultController();
					} else {
						mCommandResultController.reset();
					}
					// The controller is reset before each attempt so results from a previous
					// command do not leak into this one.
					session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);


					// An empty sid is treated like no session: nothing is fetched, and
					// handleMessage later shows the login-failed toast.
					if (session != null && session.getSid().length() > 0) {
						setList(LinkController.getLinkList(ShareLinkList.this, session));
					}

				}catch(Exception e) {
					DebugLog.log(e);
				}
				finally {
					handler.sendEmptyMessage(0);
				}
			}

		}).start();
	}


	/**
	 * Deletes one link and then reloads the list, on the same worker pattern as ShowList.
	 */
	public void ChangeList(final String link) {
		showBusyDialog();
		new Thread(new Runnable() {
			@SuppressLint("DefaultLocale")
			@Override
			public void run() {
				try {
					if (mCommandResultController == null) {
						mCommandResultController = new QBW_CommandResultController();
					} else {
						mCommandResultController.reset();
					}
					session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
					if (session != null && session.getSid().length() > 0) {
						LinkController.deleteLink(session, link);
						setList(LinkController.getLinkList(ShareLinkList.this, session));
					}

				}catch(Exception e) {
					DebugLog.log(e);
				}
				finally {
					handler.sendEmptyMessage(0);
				}

			}

		}).start();
	}

	/**
	 * Created without a looper argument, so it runs on the thread that builds the activity.
	 * setList posts its swap before the worker sends message 0, so mList already holds the new
	 * rows when this runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (session != null && session.getSid().length() > 0) {

				ShareLinkAdapter sla = (ShareLinkAdapter)list.getAdapter();
				if (sla == null){
					// The column keys match those setList puts in each row map, bound in the same
					// order to name, size, end time and icon views.
					ShareLinkAdapter sla_adp = new ShareLinkAdapter(ShareLinkList.this, session, mList, R.layout.sharelink_item, new String[] {"filename", "filesize" ,"endTime","listimage"}, new int[] { R.id.ShareFile_Name, R.id.ShareFile_Size , R.id.ShareFile_EndTime, R.id.iv_share_link}, currentPickMode.ordinal(), list, mDomains, mLocalIpList);
					list.setAdapter(sla_adp);
				}else{
					// Reuses the existing adapter; its check list is rebuilt for the new rows.
					sla.initCheckList();
					sla.notifyDataSetChanged();
					showPickModeBtn();
				}

				// Same force-then-toggle as onCreate: every refresh leaves the screen in
				// single-pick mode.
				currentPickMode = PickMode.MODE_MULTI_PICK;
				setCurrentPickMode();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (session == null || session.getSid().isEmpty()) {
				Toast.makeText(ShareLinkList.this, com.zendavel.media.R.string.login_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Shared by the pick-mode and close buttons, so either one toggles the mode.
	 */
	private OnClickListener pickModeEvent = new OnClickListener(){

		@Override
		public void onClick(View v) {
			setCurrentPickMode();
		}
	};
	/**
	 * Hides the pick-mode button when there are no links. INVISIBLE keeps its layout space. It
	 * returns early while the close button is visible, i.e. during multi-pick.
	 */
	private void showPickModeBtn() {
		if(closeBtn.getVisibility()==View.VISIBLE){
			return;
		}
		if(mList==null || mList.size()==0){
			pickModeBtn.setVisibility(View.INVISIBLE);
		}else{
			pickModeBtn.setVisibility(View.VISIBLE);
		}
	}
	private void setCurrentPickMode() {
		try {
			if(list==null) return;

			DebugLog.log("currentPickMode: "+currentPickMode);
			// Each case flips the mode and swaps the header buttons. Multi-pick routes row taps
			// through cbEvent and disables long press; single-pick removes that listener.
			switch(currentPickMode){
				case MODE_SINGLE_PICK:
					currentPickMode = PickMode.MODE_MULTI_PICK;
					list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					list.setLongClickable(false);
					list.setOnItemClickListener(cbEvent);

					Animation topDownMulti = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
					MultiMenu.startAnimation(topDownMulti);
					MultiMenu.setVisibility(View.VISIBLE);
					Button multiAll = (Button) findViewById(R.id.multi_all);
					multiAll.setVisibility(View.VISIBLE);

					Button back = (Button) findViewById(R.id.backButton_sharelink);
					back.setVisibility(View.GONE);

					closeBtn.setVisibility(View.VISIBLE);
					pickModeBtn.setVisibility(View.GONE);
					break;
				case MODE_MULTI_PICK:
					currentPickMode = PickMode.MODE_SINGLE_PICK;
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setLongClickable(true);
					list.setOnItemClickListener(null);

					Animation bottomUpMulti = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
					MultiMenu.startAnimation(bottomUpMulti);
					MultiMenu.setVisibility(View.GONE);
					Button back2 = (Button) findViewById(R.id.backButton_sharelink);
					back2.setVisibility(View.VISIBLE);
					Button multiAll2 = (Button) findViewById(R.id.multi_all);
					multiAll2.setVisibility(View.GONE);
					closeBtn.setVisibility(View.GONE);
					showPickModeBtn();
					break;
			}

			// Once the adapter exists it is told the new mode; in single-pick mode taps reach it
			// through itemOnClickEvent instead of the list.
			ShareLinkAdapter adapter_shareLink = ((ShareLinkAdapter)list.getAdapter());
			if(adapter_shareLink!=null){
				adapter_shareLink.setMode(currentPickMode.ordinal());
				adapter_shareLink.notifyDataSetChanged();

				//select mode
				if(currentPickMode==PickMode.MODE_SINGLE_PICK && itemOnClickEvent!=null){
					adapter_shareLink.setOnClickListener(itemOnClickEvent);
				}
			}
		}catch (Exception e) {
			DebugLog.log(e);
		}
	}

	private OnClickListener backEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Reuses the activity's back-key handling with a null event; if that throws a
				// NullPointerException the activity just finishes.
				ShareLinkList.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			catch (NullPointerException e) {
				finish();
			}
		}
	};

	/***************************************
	 * Multi Selection Functions START **
	 ****************************************/
	private OnClickListener multi_allEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ShareLinkAdapter adapter_shareLink = ((ShareLinkAdapter)list.getAdapter());

			Map<Integer, Boolean> isSelected = ShareLinkAdapter.isSelected_sharelink;
			bSelectAll = !bSelectAll;
			// Writes the flag for keys 0 to size-1; e.g. with 3 entries, the first tap ticks all
			// three and the second clears them.
			for (int i = 0; i < isSelected.size(); i++) {
				try {
					isSelected.put(i, bSelectAll);
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
			adapter_shareLink.notifyDataSetChanged();
		}
	};
	private OnClickListener multiEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The network check only happens when QBW_NetworkUtil says this server needs it.
			if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(ShareLinkList.this)) {
				Toast.makeText(ShareLinkList.this, com.zendavel.media.R.string.noNetwork, Toast.LENGTH_LONG).show();
				return;
			}

			ShareLinkAdapter adapter_shareLink = ((ShareLinkAdapter)list.getAdapter());

			boolean isBoolean = false;

			Map<Integer, Boolean> isSelected = ShareLinkAdapter.isSelected_sharelink;

			// Stops at the first ticked row. A position with no entry unboxes to null and throws,
			// which is logged and the loop goes on.
			for (int i = 0; i < isSelected.size(); i++) {
				try {
					if (isSelected.get(i)) {
						isBoolean = true;
						break;
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}

			if (isBoolean) {
				AlertDialog.Builder ab = new AlertDialog.Builder(ShareLinkList.this);
				ab.setTitle(com.zendavel.media.R.string.delete);
				ab.setMessage(com.zendavel.media.R.string.areYouSure);
				ab.setPositiveButton(com.zendavel.media.R.string.confirm,new DialogInterface.OnClickListener() {
					@SuppressWarnings("unchecked")
					public void onClick(DialogInterface dialog, int which) {

						if (list != null) {
							ShareLinkAdapter adapter = (ShareLinkAdapter) list.getAdapter();
							if (adapter != null) {
								Map<Integer, Boolean> isSelected = ShareLinkAdapter.isSelected_sharelink;
								if (isSelected != null) {

									// Links are read from the adapter's rows on the UI thread
									// before the worker starts, so the worker works from a fixed
									// list of strings.
									final ArrayList<String> deleteLinkList =new ArrayList<String>();
									showBusyDialog();
									for (int i = 0; i < isSelected.size(); i++) {
										try {
											if (isSelected.get(i)) {
												deleteLinkList.add(((Map<String,String>)adapter.getList().get(i)).get("link").toString());
											}
										} catch (Exception e) {
											DebugLog.log(e);
										}
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// Deletes in selection order and then refetches
												// once; the finally clears the select-all flag so
												// the next tap ticks everything.
												for(int i=0;i<deleteLinkList.size();i++){
													LinkController.deleteLink(session, deleteLinkList.get(i).toString());
												}
												setList(LinkController.getLinkList(ShareLinkList.this, session));
											} catch (Exception e) {
												DebugLog.log(e);
											} finally {
												bSelectAll = false;
												handler.sendEmptyMessage(0);
											}
										}
									}).start();
								}
							}
						}

					}
				});
				// Cancel does nothing beyond closing the dialog.
				ab.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				ab.show();
			} else {
				// Shown when nothing is ticked, asking for at least one item.
				AlertDialog.Builder ab = new AlertDialog.Builder(ShareLinkList.this);
				ab.setTitle(com.zendavel.media.R.string.str_wrong);
				ab.setMessage(com.zendavel.media.R.string.str_Please_choose_at_least_one_file);
				ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)

					{
					}
				});
				ab.show();
			}
		}
	};
	/***************************************
	 * Multi Selection Functions END **
	 ****************************************/

	public void setList(ArrayList<HashMap<String, Object>> mListTemp) {
		// mList is cleared and refilled in place rather than replaced, so the adapter given this
		// instance in handleMessage keeps seeing current entries. The rows are built on the
		// calling worker thread and swapped in on the handler's thread, with the adapter told.
		if(mList==null){
			mList = new ArrayList<HashMap<String, Object>>();
		}
		final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < mListTemp.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			String fileName = (String) mListTemp.get(i).get("filename");
			String mimeType = mMimeTypes_shareLinnk.getMimeType(fileName);

			// An isfolder value of 1 gets the folder icon; any other value picks an icon from the
			// extension and mime type.
			if ((Integer) mListTemp.get(i).get("isfolder") == 1) {
				map.put("listimage", com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
			} else {
				String ext = "";
				if(FileUtils.getExtension(fileName)!=null && FileUtils.getExtension(fileName).length()>0){
					// The first character of the extension is dropped, so a result such as ".jpg"
					// becomes "jpg" before the icon lookup.
					ext = FileUtils.getExtension(fileName).substring(1);
				}

				map.put("listimage", MultiIconUtil.iconfilter(ext, mimeType));
			}

			map.put("filename", fileName);
			// These fields pass through unchanged; "link" is what the delete paths read back from
			// the adapter's rows.
			map.put("filesize", mListTemp.get(i).get("filesize"));
			map.put("link", mListTemp.get(i).get("link"));
			map.put("endTime", mListTemp.get(i).get("endTime"));
			map.put("access_code", mListTemp.get(i).get("access_code"));
			map.put("creator", mListTemp.get(i).get("creator"));
			map.put("ssid", mListTemp.get(i).get("ssid"));

			newList.add(map);
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				mList.addAll(newList);
				ShareLinkAdapter sla = (ShareLinkAdapter) list.getAdapter();
				if (sla != null) {
					sla.initCheckList();
					sla.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Parses the bundled mimetypes XML into the table setList uses to look up types. A parse or
	 * read failure becomes a RuntimeException, which onCreate does not catch. The parser is closed
	 * either way.
	 */
	private void getMimeTypes() {
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes_shareLinnk = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException(
					"PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		} finally {
			in.close();
		}
	}

	/**
	 * Item-click listener set on the list in multi-pick mode.
	 */
	AdapterView.OnItemClickListener cbEvent = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			sharelinkItemOnClickEvent(v);
		}
	};

	/**
	 * Passed to the adapter in single-pick mode; it does the same checkbox toggle as cbEvent.
	 */
	OnClickListener itemOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			sharelinkItemOnClickEvent(v);
		}
	};
	/**
	 * The row view's tag must be a ViewHolder. The checkbox is toggled first and its new state is
	 * stored under the holder's position, the key the select-all and delete loops read.
	 */
	private void sharelinkItemOnClickEvent(View v){
		ViewHolder holder = (ViewHolder)v.getTag();
		holder.cBox.toggle();
		ShareLinkAdapter.isSelected_sharelink.put(holder.position, holder.cBox.isChecked());
	}



	/**
	 * Uses whichever clipboard onCreate stored, with the pre-Honeycomb one taking priority. If
	 * neither has been set, the call does nothing. Newer platforms get a plain-text clip labelled
	 * "link".
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setClipBoardText(String text) {
		if (myClipBoard != null) {
			myClipBoard.setText(text);
		} else if (myClipBoardV11 != null) {
			android.content.ClipData clip = android.content.ClipData.newPlainText("link", text);
			myClipBoardV11.setPrimaryClip(clip);
		}
	}
}
