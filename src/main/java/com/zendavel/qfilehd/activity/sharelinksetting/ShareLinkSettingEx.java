/*
 * Lets the user configure a share link for one or more server files, creates it through
 * LinkController and hands the result to email, SMS, a share chooser or the clipboard. A caller
 * first stores the files in the static list, usually through createIntent, and then starts the
 * activity. initMainFrameControl wires the setting rows and starts a worker thread that fetches
 * domains, local addresses, ports and SSL and cloud-link flags, then posts to main-thread handlers
 * that refresh the host label and SSL switch. A menu action copies the current settings into
 * AsyncProcessShareLinkTask, which builds WAN and LAN URL lists, formats the message text and
 * dispatches it by the chosen mode.
 */
package com.zendavel.qfilehd.activity.sharelinksetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.selectcopylink.SelectCopyLinkActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.ShareLinkItem;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.uicomponent.SettingsItemEx;
import com.zendavel.qfilehd.controller.LinkController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.SystemController;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShareLinkSettingEx extends CommonActionBarActivity implements View.OnClickListener
{
	/**
	 * Expiration modes used by the dialog, by createShareLink and by the message text.
	 * ALWAYS_VALID is the starting mode and the one the dialog falls back to.
	 */
	private final static int MODE_EXPIRATION_EXPIRE_IN = 0;
	private final static int MODE_EXPIRATION_VALID_UNTIL = 1;
	private final static int MODE_EXPIRATION_ALWAYS_VALID = 2;
	/**
	 * Host modes: ALL_AVAILABLE builds links for every fetched domain and local address, while
	 * SINGLE_SELECTED builds one link for mHostname. Row 0 of the host dialog maps to
	 * ALL_AVAILABLE and any other row maps to SINGLE_SELECTED.
	 */
	private final static int MODE_HOST_ALL_AVAILABLE = 0;
	private final static int MODE_HOST_SINGLE_SELECTED = 1;

    /**
     * Request code for SelectCopyLinkActivity; a RESULT_OK reply for it closes this screen. The
     * two PROGRESS codes are the message.what values handled by progressDialogHandler.
     */
    private final static int REQUEST_COPY_LINK = 123;
    private final static int PROGRESS_DIALOG_SHOW = 1;
    private final static int PROGRESS_DIALOG_DISMISS = 2;

    /**
     * Static, so it is shared between the static setters and the running activity and outlives any
     * one instance. A later createIntent or setFileList call replaces the contents, so the list
     * must be filled before the activity starts and left alone while it runs.
     */
    private static ArrayList<FileItem> mShareFileList = new ArrayList<FileItem>();
    private static ClipboardManager mClipBoard;
    /**
     * Folder path read from the "filepath" extra and passed unchanged to every LinkController
     * call.
     */
    private String mFilePath = "";
    /**
     * Filled by the worker thread in startGetDomainInfoThread and read on the main thread once the
     * handler messages arrive. Domains produce WAN links and local addresses produce LAN links.
     */
    ArrayList<String> mDomains = new ArrayList<String>();
    ArrayList<String> mLocalIpList = new ArrayList<String>();
    /**
     * Starts as ALL_AVAILABLE with an empty host name. The host dialog changes both, and so does
     * the cloud-link branch of updateDomainIpHostHandler.
     */
    private int mHostMode = MODE_HOST_ALL_AVAILABLE;
    private String mHostname = "";
    /**
     * Server SSL capabilities read by the worker thread. If the session cannot be acquired these
     * defaults stay, and the SSL switch is only locked when the connection is not SSL.
     */
    private boolean mSupportSsl = true;
    private boolean mForceSsl = false;
    /**
     * Refreshed from the SSL switch in onOptionsItemSelected right before a task is created, so
     * toggling the switch alone does not change this field.
     */
    private boolean mDoCreateSslLink = false;
    private boolean mEnableCloudLink = false;
    private boolean mUploadToFolderLink = false;
    /**
     * Captured when the activity is constructed and used as the earliest expiry moment the date
     * and time pickers accept.
     */
    private Calendar mCalendar = new GregorianCalendar();
    private int mExpiration = MODE_EXPIRATION_ALWAYS_VALID;
    /**
     * Day and hour counts kept as decimal strings from the spinners. The dialog parses them back
     * with Integer.parseInt to reselect spinner rows, which works because each spinner's index
     * equals its value.
     */
    private String mExpireDay = "";
    private String mExpireHour = "";
    /**
     * "yyyy/MM/dd HH:mm" text for the valid-until mode, passed to the task as its
     * expireDateFormat.
     */
    private String mDateFormat = "";
    private String imageDisplayUrl = "";
    private String mPassword = "";
    private String mLinkName = "";
    /**
     * Static bitmap set by callers through setFileImageBitmap and cleared in onDestroy.
     */
    private static Bitmap mCurrentFileBitmap;
    
    Button mBackButton;
    SettingsItemEx mLinknameSettings;
    SettingsItemEx mHostSettings;
    SettingsItemEx mSslSettings;
    SettingsItemEx mFolderSettings;
    SettingsItemEx mExpirationSettings;
    SettingsItemEx mPasswordSettings;

    /**
     * Kept in a field so the Cancel and Confirm buttons inside its content view can dismiss it.
     */
    private AlertDialog expirationSettingsDialog = null;
    /**
     * Only one of these is assigned, depending on the SDK level, and setClipBoardText uses
     * whichever is non-null.
     */
    private ClipboardManager myClipBoard = null;
    private android.content.ClipboardManager myClipBoardV11 = null;
    private Dialog mProgressDialog = null;

    /**
     * Besides building the intent, replaces the static file list with just this item. The caller
     * should start the returned intent before another createIntent call changes that list.
     */
    public static Intent createIntent(Context context, QCL_Server server, String filepath, FileItem item)
    {
        Intent intent = new Intent();

        intent.putExtra("filepath", filepath);
        intent.putExtra("server", server);

        intent.setClass(context, ShareLinkSettingEx.class);

        setFileItem(item);

        return intent;
    }

    /**
     * Same as the single-item form, except that the static list becomes a copy of the given list
     * through clear and addAll.
     */
    public static Intent createIntent(Context context, QCL_Server server, String filepath, ArrayList<FileItem> list)
    {
        Intent intent = new Intent();

        intent.putExtra("filepath", filepath);
        intent.putExtra("server", server);

        intent.setClass(context, ShareLinkSettingEx.class);

        setFileList(list);

        return intent;
    }

    /**
     * Empties the static list; pair it with addFileItem to rebuild the list one item at a time.
     */
    public static void clearShareFileList()
    {
        mShareFileList.clear();
    }

    /**
     * Replaces the whole static list with this one item.
     */
    public static void setFileItem(FileItem item)
    {
        mShareFileList.clear();
        mShareFileList.add(item);
    }

    /**
     * Appends without clearing, so repeated calls accumulate items, duplicates included.
     */
    public static void addFileItem(FileItem item)
    {
        mShareFileList.add(item);
    }

    /**
     * Replaces the static list contents with every element of the given list.
     */
    public static void setFileList(ArrayList<FileItem> list)
    {
        mShareFileList.clear();
        mShareFileList.addAll(list);
    }
    public static void setFileImageBitmap(Bitmap bitmap)
    {
    	mCurrentFileBitmap = bitmap;
    }
    public static Bitmap getFileImageBitmap()
    {
    	return mCurrentFileBitmap;
    }

    /**
     * Defers to the base class and always reports success.
     */
    @Override
    protected boolean initControl()
    {
        super.initControl();
        return true;
    }

    /**
     * The order matters: the rows must be found before titles, values and listeners use them, and
     * findViewByIds sets mLinkName, which initValues then writes into the link-name row. The
     * domain thread starts last because it posts updates to rows that must already exist.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        // Expects the intent to carry extras, as the createIntent methods ensure; an intent
        // without extras fails here.
        mFilePath = getIntent().getExtras().getString("filepath");
        
        findViewByIds();
        initTitles();
        initValues();
        initOnClickHandlers();
        startGetDomainInfoThread();

        // check android version for clipboard module
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            myClipBoardV11 = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        else
        {
            myClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        
		// The action bar may be absent; when present it gets an up button and the share-link
		// title.
		if (mActionBar != null)
		{
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(R.string.share_link);
		}
        
        return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies the four actions that onOptionsItemSelected dispatches.
		getMenuInflater().inflate(com.zendavel.qfile.R.menu.hd_activity_share_link_settingex_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Hides the soft keyboard every time the menu is prepared, so an open text row loses its
        // keyboard when the menu opens.
        SettingsItemEx.hideSoftKeyboard(this);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Copies the current row values into fields first, because the click listeners called
	    // below pass those fields to the task.
	    mPassword = mPasswordSettings.getValue();
	    mLinkName = mLinknameSettings.getValue();
		mDoCreateSslLink = mSslSettings.isChecked();
		mUploadToFolderLink = mFolderSettings.isChecked();
		
		// With an empty or null link name none of the four actions runs and no message is shown.
		// The item still reaches super, so the up button keeps working either way.
		if (mLinkName != null && !mLinkName.isEmpty())
		{
    		switch (item.getItemId())
    		{
    			case com.zendavel.qfile.R.id.action_by_email:
    			    // The listeners ignore their View argument, so passing null is enough to start
    			    // the task.
    			    onClickByEmailButtonEvent.onClick(null);
    				break;
    
    			case com.zendavel.qfile.R.id.action_by_sms:
    			    onClickBySMSButtonEvent.onClick(null);
    				break;
    
    			case com.zendavel.qfile.R.id.action_create_only:
    				onClickCreateOnlyButtonEvent.onClick(null);
    				break;
    
    			case com.zendavel.qfile.R.id.action_share_now:
    				onClickShareNowButtonEvent.onClick(null);
    				break;
    		}
		}

		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onClick(View v)
    {
        // Closes the soft keyboard before any row is handled, so an edit in progress does not stay
        // open behind a dialog.
        SettingsItemEx.hideSoftKeyboard(this);

        switch(v.getId())
        {
        case com.zendavel.qfile.R.id.include_domain_setting:
            // The domain and expiration rows post to handlers that build their dialogs. The SSL
            // and folder rows only flip their switch, and the flipped state is read later in
            // onOptionsItemSelected.
            onClickHostSettingsHandler.sendEmptyMessage(0);
            break;

        case com.zendavel.qfile.R.id.include_ssl_setting:
            mSslSettings.setChecked(!mSslSettings.isChecked());
            break;

        case com.zendavel.qfile.R.id.include_folder_setting:
            mFolderSettings.setChecked(!mFolderSettings.isChecked());
            break;

        case com.zendavel.qfile.R.id.include_expiration_setting:
            onClickExpirationSettingsHandler.sendEmptyMessage(0);
            break;

        // The password row's right-side view is the only other view registered with this listener,
        // so the default case handles taps on it.
        default:
            //Click Eye Icon
            if (mPasswordSettings != null)
            {
                if (v == mPasswordSettings.getRightDescView())
                {
                    mPasswordSettings.toggleEditPasswordShowHide();
                }
            }
            break;
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_COPY_LINK is handled. A RESULT_OK means a link was copied, so this screen
		// closes; any other result keeps it open for another try.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case (REQUEST_COPY_LINK):
			{
				if (resultCode == Activity.RESULT_OK)
				{
					finish();
				}

				break;
			}
		}
	}
    
    private void findViewByIds()
    {
        // The back button is not null-checked here or in initOnClickHandlers, so the layout must
        // contain backButton.
        mBackButton = (Button) findViewById(com.zendavel.qfile.R.id.backButton);
        mLinknameSettings = (SettingsItemEx) findViewById(com.zendavel.qfile.R.id.include_linkname);
        mHostSettings = (SettingsItemEx) findViewById(com.zendavel.qfile.R.id.include_domain_setting);
        mSslSettings = (SettingsItemEx) findViewById(com.zendavel.qfile.R.id.include_ssl_setting);
        mFolderSettings = (SettingsItemEx) findViewById(com.zendavel.qfile.R.id.include_folder_setting);
        mExpirationSettings = (SettingsItemEx) findViewById(com.zendavel.qfile.R.id.include_expiration_setting);
        mPasswordSettings = (SettingsItemEx) findViewById(com.zendavel.qfile.R.id.include_password_setting);
        
        //check support folder link
        if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", SelServer.getFWversion()) && mShareFileList.size()==1 && mShareFileList.get(0).getType().equals(CommonResource.FOLDER_TYPE))
        {
        	mFolderSettings.setVisibility(View.VISIBLE);
        	findViewById(com.zendavel.qfile.R.id.folder_setting_divider).setVisibility(View.VISIBLE);
        }
        
        // The first file's name becomes the default link name, which initValues puts into the
        // editable row.
        if (mShareFileList != null && mShareFileList.size() > 0)
        {
            mLinkName = mShareFileList.get(0).getName();
        }
        
    }
    
    private void initTitles()
    {
        // Each row gets its title only if the layout provides it.
        if (mLinknameSettings != null)
        {
            mLinknameSettings.setTitle(getResources().getString(R.string.linkname));
        }
        if (mHostSettings != null)
        {
            mHostSettings.setTitle(getResources().getString(R.string.domain_ip));
        }
        if (mSslSettings != null)
        {
            mSslSettings.setTitle(getResources().getString(R.string.use_ssl));
        }
        if (mFolderSettings != null)
        {
            mFolderSettings.setTitle(getResources().getString(R.string.qcl_allow_file_upload_to_this_folder));
        }
        if (mExpirationSettings != null)
        {
            mExpirationSettings.setTitle(getResources().getString(R.string.set_expiration_date));
        }
        if (mPasswordSettings != null)
        {
            mPasswordSettings.setTitle(getResources().getString(R.string.set_password));
        }

    }

    private void initValues()
    {
		if(mHostSettings != null)
		{
			// Until the worker thread posts, the host row shows the generic domain label. That
			// label matches no host dialog entry, so the dialog opens with nothing preselected.
			mHostSettings.setValue(getResources().getString(R.string.domain_ip));
		}
        if (mSslSettings != null)
        {
        	// Both switches start off. The SSL switch is later set from the connection state by
        	// updateSslCheckBoxHandler.
        	mSslSettings.setType(2);
        	mSslSettings.setChecked(false);
        }
        if (mFolderSettings != null)
        {
        	mFolderSettings.setType(2);
        	mFolderSettings.setChecked(false);
        }
        if (mExpirationSettings != null)
        {
            mExpirationSettings.setValue(getResources().getString(R.string.forever));
        }
        if (mPasswordSettings != null)
        {
            // The password row gets this activity as the listener of its right-side view, the eye
            // icon that toggles between shown and hidden text.
            mPasswordSettings.setType(1, true, this);
            mPasswordSettings.setHintValue(R.string.input_password);
            mPasswordSettings.enableEditPasswordInputType();
        }
        if (mLinknameSettings != null)
        {
        	// The link-name row gets a different row type depending on whether the firmware passes
        	// the "4.2.0" check.
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", SelServer.getFWversion()))
        	{
        		mLinknameSettings.setType(1);
        	}
        	else
        	{
        		mLinknameSettings.setType(0);
        	}
        	
			mLinknameSettings.setValue(mLinkName);
        }
    }

    private void initOnClickHandlers()
    {
        // Only the password row's right-side view is registered, not the whole row, so taps
        // elsewhere on that row do not reach onClick.
        mBackButton.setOnClickListener(onClickBackButtonEvent);
        if (mHostSettings != null)
        {
            mHostSettings.setOnClickListener(this);
        }
        if (mSslSettings != null)
        {
            mSslSettings.setOnClickListener(this);
        }
        if (mFolderSettings != null)
        {
            mFolderSettings.setOnClickListener(this);
        }
        if (mExpirationSettings != null)
        {
            mExpirationSettings.setOnClickListener(this);
        }
        if (mPasswordSettings != null)
        {
            mPasswordSettings.getRightDescView().setOnClickListener(this);
        }
    }
    
    /**
     * Runs on the main thread after the worker finishes. With cloud link enabled it preselects the
     * cloud entry as a single host, so a link made without opening the dialog targets that host.
     * Otherwise it shows the all-available label and leaves the host mode unchanged.
     */
    private Handler updateDomainIpHostHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (mHostSettings != null)
            {
                mHostSettings.setValue(mEnableCloudLink ? "SmartShare" : getResources().getString(R.string.str_all_available_link));
                if (mEnableCloudLink)
                {
                    mHostMode = MODE_HOST_SINGLE_SELECTED;
                    mHostname = "SmartShare";
                }
            }
        }
    };

    /**
     * Sets the SSL switch to match whether the current connection uses SSL. The switch is locked
     * in two cases: the connection is SSL and the server forces SSL, or the connection is plain
     * and the server does not support SSL.
     */
    private Handler updateSslCheckBoxHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (SelServer.isSSL())
            {
                mDoCreateSslLink = true;
                mSslSettings.setChecked(true);

                if (mForceSsl)
                {
                    // Disabling both the inner switch and the row's clickability stops either path
                    // from toggling the value.
                    mSslSettings.getSwitchCompat().setEnabled(false);
                    mSslSettings.setClickable(false);
                }
            }
            else
            {
                mDoCreateSslLink = false;
                mSslSettings.setChecked(false);
                if (!mSupportSsl)
                {
                    mSslSettings.getSwitchCompat().setEnabled(false);
                    mSslSettings.setClickable(false);
                }
            }
        }
    };

    /**
     * Closes the screen without creating a link.
     */
    private View.OnClickListener onClickBackButtonEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            finish();
        }
    };

    /**
     * Shows or dismisses the single transparent progress dialog. Messages that do not arrive on
     * the main looper are ignored, and any exception from the dialog calls is logged.
     */
    private Handler progressDialogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                try
                {
                    switch(msg.what)
                    {
                        case PROGRESS_DIALOG_SHOW:
                            // A dialog that is still showing is dismissed before a new one is
                            // created, so repeated SHOW messages never stack dialogs.
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                            {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }

                            mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(ShareLinkSettingEx.this, false, true, "");

                            if (mProgressDialog != null)
                            {
                                // Outside taps cannot close it. The dialog stays until the worker
                                // thread posts DISMISS.
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.show();
                            }

                            break;

                        case PROGRESS_DIALOG_DISMISS:

                            // The reference is cleared even when the dialog was not showing, so
                            // the next SHOW always creates a fresh one.
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                            {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;

                            break;
                    }
                }
                catch(Exception e)
                {
                    DebugLog.log(e);
                }
            }
        }
    };
    /**
     * Shows the progress dialog, then fetches host and SSL data on a new thread. The thread fills
     * mDomains, mLocalIpList, the server's port setters and the SSL and cloud flags, and ends by
     * posting three messages in a fixed order.
     */
    private void startGetDomainInfoThread()
    {

        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
        Thread getDomainThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Every server query below needs a session with a non-empty sid. Without one, only
                // the connected-host fallback further down runs.
                QCL_Session session = QBW_SessionManager.acquireSingletonObject().acquireSession(SelServer, new QBW_CommandResultController());
                if(session != null && 0 < session.getSid().length())
                {
                    String[] domainList = ListController.getDomainList(session);

                    if(null != domainList && domainList.length > 0)
                    {
                        // Entry 0 holds the local addresses; entries 1 to 3 hold domains, and
                        // entries 4 to 7 hold the internal HTTP, internal HTTPS, external HTTP and
                        // external HTTPS ports.
                        String localIp = domainList[0];

                        // For example "a, b" splits into "a" and " b", and trimming stores "a" and
                        // "b".
                        String[] localIpArray = localIp.split(","); //multiple addresses are comma separated.
                        for(int idx=0; idx < localIpArray.length; idx++)
                        {
                            if(null != localIpArray[idx] && false == localIpArray[idx].isEmpty())
                            {
                            	mLocalIpList.add(localIpArray[idx].trim());
                            }
                        }

                        // Domain entries 1 to 3 are read by index. An entry with commas is split
                        // and trimmed, while a single entry is added untrimmed.
                        for(int idx=1; idx<4; idx++)
                        {
                            String domain = domainList[idx];
                            if(null != domain && false == domain.isEmpty())
                            {
                                if(domain.contains(","))
                                {
                                    String[] domainArray = domain.split(",");
                                    for(int idx1=0; idx1 < domainArray.length; idx1++)
                                    {
                                        if(null != domainArray[idx1] && false == domainArray[idx1].isEmpty())
                                        {
                                        	mDomains.add(domainArray[idx1].trim());
                                        }
                                    }
                                }
                                else
                                {
                                	mDomains.add(domain);
                                }
                            }
                        }

                        // A non-numeric port throws NumberFormatException, which is caught here.
                        // Ports set before the failure stay: if entry 5 cannot be parsed, the
                        // internal HTTP port from entry 4 is already stored and entries 6 and 7
                        // are skipped.
                        try
                        {
                            String internalHttpPort = domainList[4];
                            if(null != internalHttpPort && !internalHttpPort.isEmpty())
                            {
                                SelServer.setInternalHttpPort(Integer.parseInt(internalHttpPort));
                            }

                            String internalHttpsPort = domainList[5];
                            if(null != internalHttpsPort && !internalHttpsPort.isEmpty())
                            {
                                SelServer.setInternalHttpsPort(Integer.parseInt(internalHttpsPort));
                            }

                            String externalHttpPort = domainList[6];
                            if(null != externalHttpPort && !externalHttpPort.isEmpty())
                            {
                                SelServer.setExternalHttpPort(Integer.parseInt(externalHttpPort));
                            }

                            String externalHttpsPort = domainList[7];
                            if(null != externalHttpsPort && !externalHttpsPort.isEmpty())
                            {
                                SelServer.setExternalHttpsPort(Integer.parseInt(externalHttpsPort));
                            }
                        }
                        catch(Exception e)
                        {
                            DebugLog.log(e);
                        }
                    }

					// A non-empty result replaces the list object, discarding the addresses taken
					// from entry 0 above.
					ArrayList<String> localIpList = ListController.getLocalIpList(session);
					if (null != localIpList && localIpList.size() > 0)
					{
						mLocalIpList = localIpList;
					}
                    
                	// When the firmware fails the "4.2.0" check, getIsSslStatus supplies the SSL
                	// flags and cloud link stays off. Otherwise getSystemStatus also supplies the
                	// cloud-link flag. In both cases a value of 1 means on.
                	if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", SelServer.getFWversion()) == false)
                	{
                        SystemInfo systemInfo = SystemController.getIsSslStatus(session);
                        mForceSsl = (systemInfo.getSSLForce() == 1) ? true : false;
                        mSupportSsl = (systemInfo.getSSL() == 1) ? true : false;
                	}
                	else
                	{
                        SystemInfo systemInfo = SystemController.getSystemStatus(session);
                        mForceSsl = (systemInfo.getSSLForce() == 1) ? true : false;
                        mSupportSsl = (systemInfo.getSSL() == 1) ? true : false;
                        mEnableCloudLink = (systemInfo.getCloud_link_enable() == 1) ? true : false;
                	}
                }

				// Runs even when no session was acquired. When nothing was fetched, the connected
				// host name becomes the only domain, so the lists are never both empty here unless
				// the server is reached by auto TV remote.
				if (!SelServer.isTVRemoteByAuto())
				{
					String linkAddress = QCL_QNAPCommonResource.getFullHostName(SelServer);
					if (mDomains.size() == 0 && mLocalIpList.size() == 0)
					{
						mDomains.add(linkAddress);
					}

					// Adds the connected host only if neither list has it. The first branch above
					// already added it to mDomains when both lists were empty, so it is never
					// added twice.
					if (!mDomains.contains(linkAddress) && !mLocalIpList.contains(linkAddress))
					{
						//IPv6 addresses go to the local IP list, others to the domain list.
						if (QCL_QNAPCommonResource.isIPV6(linkAddress))
						{
							mLocalIpList.add(linkAddress);
						}
						else
						{
							mDomains.add(linkAddress);
						}
					}
				}

                // The three handlers run on the main thread in posting order, so the host label
                // and SSL switch are updated before the progress dialog closes.
                updateDomainIpHostHandler.sendEmptyMessage(0);
                updateSslCheckBoxHandler.sendEmptyMessage(0);
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            }
        });
        getDomainThread.start();
    }

    /**
     * Creates the share link in the background and sends it out. Its fields shadow the activity's
     * fields of the same names, and the constructor copies the lists with addAll. Changes the user
     * or the worker thread makes after execute therefore do not affect a running task.
     */
    private class AsyncProcessShareLinkTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Selects what onPostExecute does with the finished links: open an email chooser, open an
         * SMS app, copy, or open a plain-text share chooser.
         */
        public static final int CREATE_MODE_EMAIL = 0;
        public static final int CREATE_MODE_SMS = 1;
        public static final int CREATE_MODE_CREATE_ONLY = 2;
        public static final int CREATE_MODE_SHARE_NOW = 3;

        private ArrayList<FileItem> mShareFileList = new ArrayList<FileItem>();
        private String mFilePath = "";
        private ArrayList<String> mDomains = new ArrayList<String>();
        private ArrayList<String> mLocalIpList = new ArrayList<String>();
        private int mHostMode = MODE_HOST_ALL_AVAILABLE;
        private String mHostname = "";
        private boolean mDoCreateSslLink = false;
        private boolean mUploadToFolderLink = false;
        private int mExpiration = MODE_EXPIRATION_ALWAYS_VALID;
        private String mExpireDay = "";
        private String mExpireHour = "";
        private String mExpireDateFormat = "";
        private String mPassword = "";
        private boolean mEnableCloudLink = false;
        private String mLinkName = "";
        private int mCreateMode = CREATE_MODE_EMAIL;
        /**
         * Finished URLs: WAN links are built from domains and the cloud link, LAN links from local
         * addresses.
         */
        private ArrayList<String> mCreatedWanLinkUrl = new ArrayList<String>();
        private ArrayList<String> mCreatedLanLinkUrl = new ArrayList<String>();
        /**
         * Set only in single-host mode, when the chosen host matches a fetched domain ignoring
         * case. It decides which list receives and later supplies that one link.
         */
        private boolean mIsWanUrlLink = false;
        private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
        private Dialog mProgressDialog;

        /**
         * The expireDateFormat argument receives the activity's mDateFormat, the formatted
         * valid-until text.
         */
        public AsyncProcessShareLinkTask(int createMode, ArrayList<FileItem> shareFileList, String filePath, ArrayList<String> domains, ArrayList<String> localIpList, int hostMode, String hostName, boolean enableSSL, int expirationMode, String expireInDay, String expireInHour, String expireDateFormat, String password, boolean enableCloudLink, boolean enableUpload, String linkName){
            mCreateMode = createMode;
            mShareFileList.addAll(shareFileList);
            mFilePath = filePath;
            mDomains.addAll(domains);
            mLocalIpList.addAll(localIpList);
            mHostMode = hostMode;
            mHostname = hostName;
            mDoCreateSslLink = enableSSL;
            mExpiration = expirationMode;
            mExpireDay = expireInDay;
            mExpireHour = expireInHour;
            mExpireDateFormat = expireDateFormat;
            mPassword = password;
            mEnableCloudLink = enableCloudLink;
            mUploadToFolderLink = enableUpload;
            mLinkName = linkName;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // Dismissing the dialog, for example with the back key since it is cancelable,
                // cancels the task, which then ends in onCancelled rather than onPostExecute.
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(ShareLinkSettingEx.this, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    	AsyncProcessShareLinkTask.this.cancel(true);
                    }
                });
            } catch (Exception e)
            {
                DebugLog.log(e);
            }
        }

        /**
         * Fills the two URL lists by one of three paths: a single chosen host; every host on
         * firmware that fails the "4.2.0" check; or URLs built locally from a single server link
         * on newer firmware. Any exception is logged and the lists keep what they held, so a total
         * failure ends in the failure toast.
         */
        protected Void doInBackground(Void... params) {
        	try
        	{
	            QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer, mCommandResultController);
	            ArrayList<ShareLinkItem> linkItem = new ArrayList<ShareLinkItem>();
				// Both lists are cleared first, so each run starts from empty.
				mCreatedLanLinkUrl.clear();
				mCreatedWanLinkUrl.clear();
	
				if (null != session && 0 < session.getSid().length())
				{
					String hostName = mHostname;
					if (mHostMode == MODE_HOST_SINGLE_SELECTED)
					{
						for (String domain : mDomains)
						{
							if (hostName.compareToIgnoreCase(domain) == 0)
							{
								mIsWanUrlLink = true;
								break;
							}
						}
						// Asks the server for one link on the chosen host and keeps the first
						// item's URL.
						linkItem = createShareLink(session, mHostname);
						if (null != linkItem && linkItem.get(0).getLinkUrl().length() > 0)
						{
							String link = linkItem.get(0).getLinkUrl();
							// On firmware that passes the "4.2.0" check, the URL is cut at
							// "&fid=": "…share.cgi?ssid=X&fid=Y" becomes "…share.cgi?ssid=X".
							if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", SelServer.getFWversion()) && link.indexOf("&fid=") >= 0) {
								link = link.substring(0,  link.indexOf("&fid="));
							}
							if (mIsWanUrlLink)
							{
								mCreatedWanLinkUrl.add(link);
							}
							else
							{
								mCreatedLanLinkUrl.add(link);
							}
						}
					}
					else
					{
						// Each domain and each local address gets its own server call and its own
						// link. Empty entries are skipped, and hosts whose first result has an
						// empty URL add nothing.
						if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", SelServer.getFWversion()) == false)
						{
							if (null != mDomains && mDomains.size() > 0)
							{
								for (String domain : mDomains)
								{
									if (null != domain && domain.length() > 0)
									{
										linkItem = createShareLink(session, domain);
										if (null != linkItem && linkItem.get(0).getLinkUrl().length() > 0)
										{
											mCreatedWanLinkUrl.add(linkItem.get(0).getLinkUrl());
										}
									}
								}
							}

							if (null != mLocalIpList && mLocalIpList.size() > 0)
							{
								for (String localIP : mLocalIpList)
								{
									if (null != localIP && localIP.length() > 0)
									{
										linkItem = createShareLink(session, localIP);
										if (null != linkItem && linkItem.get(0).getLinkUrl().length() > 0)
										{
											mCreatedLanLinkUrl.add(linkItem.get(0).getLinkUrl());
										}
									}
								}
							}
						}
						else{
							if(session != null && session.getServer() != null)
							{
								QCL_Server server = session.getServer();
								linkItem = createShareLink(session, null);
								String fullHostName = QCL_QNAPCommonResource.getFullHostName(server);
								String sslMode = "http";
								int externalPort = 8080;
								int internalPort = 8080;

								if(server.getExternalHttpPort() != -1)
								{
									externalPort = server.getExternalHttpPort();
								}

								if(mDoCreateSslLink)
								{
									sslMode = "https";
									if(server.getExternalHttpsPort() != -1)
									{
										externalPort = server.getExternalHttpsPort();
									}
									else
									{
										externalPort = 443;
									}
								}
								
								if (null != mDomains && mDomains.size() > 0)
								{
									for (String domain : mDomains)
									{
										String linkForDomain;
										String otherIp;

										// With automatic ports each domain gets exactly one URL on
										// the external port.
										if(server.isUseAutoPort())
										{
											linkForDomain = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, domain, externalPort, linkItem.get(0).getSsid());
											mCreatedWanLinkUrl.add(linkForDomain);
										}
										else {
											// With manual ports a user-entered external port, when
											// present, replaces the default. A non-numeric entry
											// throws, and the outer catch ends the whole build
											// with the URLs added so far.
											int port = externalPort;
											if(server.getUserInputExternalPort() != null && !server.getUserInputExternalPort().isEmpty())
											{
												port = Integer.valueOf(server.getUserInputExternalPort());
											}
											String lastConnectAddr = server.getLastConnectAddr();
											
											if(domain.equals(fullHostName))
											{
												linkForDomain = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, domain, port, linkItem.get(0).getSsid());
												if(!CommonResource.checkConflict(mCreatedWanLinkUrl, linkForDomain))
												{
													mCreatedWanLinkUrl.add(linkForDomain);
												}
											}
											//if last connect address is ddns ip address and request same ddns domain
											else if(lastConnectAddr != null && !lastConnectAddr.equals("127.0.0.1") && domain.equalsIgnoreCase(lastConnectAddr) &&
													(QCL_QNAPCommonResource.checkIsDDNS(lastConnectAddr) || QCL_QNAPCommonResource.checkIsMyQNAPcloud(lastConnectAddr) ||
													(QCL_QNAPCommonResource.checkIsLanExternalIP(lastConnectAddr) && !QCL_QNAPCommonResource.checkIsLanIP(lastConnectAddr))))
											{
												linkForDomain = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, domain, port, linkItem.get(0).getSsid());
												if(!CommonResource.checkConflict(mCreatedWanLinkUrl, linkForDomain))
												{
													mCreatedWanLinkUrl.add(linkForDomain);
												}
											}
							                // Every domain also gets a URL on the computed
							                // external port. checkConflict guards each add, so
							                // when the user port equals the external port the
							                // second URL is not added again.
							                otherIp = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, domain, externalPort, linkItem.get(0).getSsid());
							                if(!CommonResource.checkConflict(mCreatedWanLinkUrl, otherIp))
							                {
							                	mCreatedWanLinkUrl.add(otherIp);
							                }
										}
									}
								}

								// The server-supplied URL of the first link item is added as one
								// more WAN link when cloud link is on.
								if (mEnableCloudLink)
								{
									mCreatedWanLinkUrl.add(linkItem.get(0).getLinkUrl());
								}

								// The internal port comes from the server's internal HTTPS or HTTP
								// port, matching the SSL choice.
								if(mDoCreateSslLink)
								{
									internalPort = server.getInternalHttpsPort();
								}
								else
								{
									internalPort = server.getInternalHttpPort();
								}

								// -1 means the port was never set, and falls back to 443 with SSL
								// or 8080 without. The same defaults are used for the external
								// port above.
								if(internalPort == -1)
								{
									if(mDoCreateSslLink)
									{
										internalPort = 443;
									}
									else
									{
										internalPort = 8080;
									}
								}
								
								if (null != mLocalIpList && mLocalIpList.size() > 0)
								{
									for (String localIP : mLocalIpList)
									{
										String linkForLocalIP;
										String internalIp;

										// LAN counterpart of the domain loop: automatic ports give
										// one URL per address on the internal port.
										if(server.isUseAutoPort())
										{
											linkForLocalIP = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, localIP, internalPort, linkItem.get(0).getSsid());
											mCreatedLanLinkUrl.add(linkForLocalIP);
										}
										else {
											int port = internalPort;
											if(server.getUserInputInternalPort() != null && !server.getUserInputInternalPort().isEmpty())
											{
												port = Integer.valueOf(server.getUserInputInternalPort());
											}
											String lastConnectAddr = server.getLastConnectAddr();
											
											if(localIP.equals(fullHostName))
											{
												linkForLocalIP = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, localIP, port, linkItem.get(0).getSsid());
												if(!CommonResource.checkConflict(mCreatedLanLinkUrl, linkForLocalIP))
												{
													mCreatedLanLinkUrl.add(linkForLocalIP);
												}
											}
											else if (lastConnectAddr != null && !lastConnectAddr.equals("127.0.0.1") && localIP.equalsIgnoreCase(lastConnectAddr) && QCL_QNAPCommonResource.checkIsLanIP(lastConnectAddr))
							                {
												linkForLocalIP = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, localIP, port, linkItem.get(0).getSsid());
												if(!CommonResource.checkConflict(mCreatedLanLinkUrl, linkForLocalIP))
												{
													mCreatedLanLinkUrl.add(linkForLocalIP);
												}
							                }
									        // Each local address also gets a URL on the computed
									        // internal port, skipped when checkConflict finds it
									        // already listed.
									        internalIp = String.format("%s://%s:%d/share.cgi?ssid=%s", sslMode, localIP, internalPort, linkItem.get(0).getSsid());
									        if(!CommonResource.checkConflict(mCreatedLanLinkUrl, internalIp))
									        {
									        	mCreatedLanLinkUrl.add(internalIp);
									        }
										}
									}
								}
							}
							else
							{
								// When the session has no server object, the server-supplied URL
								// of the first item is the only link produced.
								linkItem = createShareLink(session, null);
								mCreatedWanLinkUrl.add(linkItem.get(0).getLinkUrl());
							}
						}
					}
				}
        	}
        	catch(Exception ex)
        	{
        		DebugLog.log(ex);
        	}
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // The progress dialog is closed before the cancel check, so it goes away on both
            // paths.
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            if (isCancelled()) {
                return;
            }

            // No URL in either list means creation failed: a toast is shown and the screen closes.
            if(mCreatedLanLinkUrl.size() == 0 && mCreatedWanLinkUrl.size() == 0)
            {
                // show failed message
                Toast.makeText(ShareLinkSettingEx.this, R.string.str_message_failed, Toast.LENGTH_SHORT).show();

                finish();
            }
            else
            {
                String sendLinkEmailText = getResources().getString(R.string.share_Content);
                String domainContext = sendLinkEmailText;
                // In single-host mode the message body is only the one URL followed by a blank
                // line. That URL is in the list chosen by mIsWanUrlLink, the same flag used when
                // it was added, so get(0) finds it.
                if(mHostMode == MODE_HOST_SINGLE_SELECTED)
                {
                	if(mIsWanUrlLink)
                		domainContext = mCreatedWanLinkUrl.get(0)+"\n\n";
                	else
                		domainContext = mCreatedLanLinkUrl.get(0)+"\n\n";
                }
                else
                {
                	// In all-hosts mode the share_Content text leads, then each WAN link, then a
                	// same-network heading and each LAN link. Every link is followed by a
                	// "--------" separator line.
                	if(mCreatedWanLinkUrl.size() > 0)
                	{
                		for(String wanLink:mCreatedWanLinkUrl){
                			domainContext += wanLink+"\n";
                    		domainContext += "--------\n\n";
                		}
                	}

                	if(mCreatedLanLinkUrl.size() > 0)
                	{
                		domainContext += getResources().getString(R.string.str_sharelink_same_local_network)+"\n\n";
                		for(String lanLink:mCreatedLanLinkUrl){
	            			domainContext += lanLink+"\n";
	        				domainContext += "--------\n\n";
                		}
                	}
                }
                sendLinkEmailText = domainContext;
                
                // The password and the expiry wording are appended after the links. For example,
                // an expire-in of 2 days and 5 hours adds "<expire_in> 2<day>  5<hour>".
                // Always-valid adds nothing.
                if (mPassword.length() > 0)
                {
                    sendLinkEmailText += getResources().getString(R.string.password) + ": " + mPassword + "\n\n";
                }
                
                switch(mExpiration)
                {
                    case MODE_EXPIRATION_EXPIRE_IN:
                        sendLinkEmailText += getResources().getString(R.string.expire_in) + " " + mExpireDay + getResources().getString(R.string.day) + "  " + mExpireHour + getResources().getString(R.string.hour) + "\n\n";
                    break;
                    case MODE_EXPIRATION_VALID_UNTIL:
                        sendLinkEmailText += getResources().getString(R.string.valid_until) + " " + mExpireDateFormat + "\n\n";
                    break;
                }
                switch(mCreateMode)
                {
                    case CREATE_MODE_EMAIL:
                		try{
	                        // The "message/rfc822" type limits the chooser to email-capable apps.
	                        // The subject takes the first shared file's name.
	                        Intent share = new Intent(Intent.ACTION_SEND);
	                        share.putExtra(Intent.EXTRA_TEXT, sendLinkEmailText);
	                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title)+" - "+mShareFileList.get(0).getName());

	                        share.setType("message/rfc822");
	                        ShareLinkSettingEx.this.startActivity(Intent.createChooser(share, getResources().getString(R.string.by_email)));
	                        // The screen closes only if starting the chooser did not throw; on a
	                        // failure it stays open and the error is logged.
	                        ShareLinkSettingEx.this.finish();
                		}
                		catch(ActivityNotFoundException notFoundEx)
                		{
                			DebugLog.log(notFoundEx);
                		}
                		catch(Exception ex)
						{
							DebugLog.log(ex);
                		}
                    break;
                    case CREATE_MODE_SMS:
            			try{
                            // Opens an SMS app with the text in "sms_body". When no app handles
                            // this intent, the plain share chooser is tried instead, with a no-SMS
                            // toast if that also fails.
                            Intent sms = new Intent("android.intent.action.VIEW");
                            sms.putExtra("sms_body", sendLinkEmailText);
                            sms.setType("vnd.android-dir/mms-sms");                     
                            ShareLinkSettingEx.this.startActivity(sms);
                            ShareLinkSettingEx.this.finish();
            			}
            			catch(ActivityNotFoundException notFoundEx)
            			{
                			DebugLog.log(notFoundEx);
	    					startShareNow(sendLinkEmailText, true);
            			}
                		catch(Exception ex)
						{
							DebugLog.log(ex);
                		}
                        break;
                    case CREATE_MODE_CREATE_ONLY:
                        // In single-host mode the one URL goes to the clipboard and the screen
                        // closes. Otherwise SelectCopyLinkActivity lets the user pick from both
                        // lists, and this screen waits for its REQUEST_COPY_LINK result.
                        if (mHostMode == MODE_HOST_SINGLE_SELECTED)
                        {
                            setClipBoardText(mIsWanUrlLink ? mCreatedWanLinkUrl.get(0) : mCreatedLanLinkUrl.get(0));
                            Toast.makeText(ShareLinkSettingEx.this, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
                            ShareLinkSettingEx.this.finish();
                        }
                        else
                        {
                            if(mCreatedWanLinkUrl.size() > 0 || mCreatedLanLinkUrl.size() > 0)
                            {
                                Intent copyLinkIntent = SelectCopyLinkActivity.createIntent(ShareLinkSettingEx.this, mCreatedWanLinkUrl, mCreatedLanLinkUrl, "", true);
                                ShareLinkSettingEx.this.startActivityForResult(copyLinkIntent, REQUEST_COPY_LINK);
                            }
                        }
                    break;
                    case CREATE_MODE_SHARE_NOW:
                    	// Opens a plain-text chooser without the failure toast.
                    	startShareNow(sendLinkEmailText, false);
                        break;
                }
            }

        }

        /**
         * Only the clipboard field assigned for this SDK level is non-null. On API 11 and above
         * the URL is stored as a plain-text clip labelled "link".
         */
        public void setClipBoardText(String path) {
            if (myClipBoard != null) {
                myClipBoard.setText(path);
            } else if (myClipBoardV11 != null) {
                ClipData myClip = ClipData.newPlainText("link", path);
                myClipBoardV11.setPrimaryClip(myClip);
            }
        }
        
        /**
         * Sends the text through a plain-text chooser and closes the screen once it starts.
         * isFailedToastEnable is true only on the SMS fallback path, where a missing handler also
         * shows the no-SMS toast.
         */
        private void startShareNow(String sendLinkEmailText, boolean isFailedToastEnable){
            try
            {
            	Intent intent = new Intent(Intent.ACTION_SEND);
            	intent.putExtra(Intent.EXTRA_TEXT, sendLinkEmailText);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	intent.setType("text/plain");
            	ShareLinkSettingEx.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.str_share_now)));
            	ShareLinkSettingEx.this.finish();
            }
            catch (ActivityNotFoundException notFoundEx)
            {
            	DebugLog.log(notFoundEx);
                if(isFailedToastEnable){
            		Toast.makeText(ShareLinkSettingEx.this, R.string.noSmsFound, Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception ex)
        	{
        		DebugLog.log(ex);
            }
        }
        
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            Toast.makeText(ShareLinkSettingEx.this, com.zendavel.qfile.R.string.cancel, Toast.LENGTH_LONG).show();
        }
        
        /**
         * Chooses the LinkController call from the expiration mode; every call takes the same
         * files, path, SSL, password, upload flag and link name. A null hostname asks for a link
         * without a specific host. An unknown mode returns null, which the callers check before
         * use.
         */
        private ArrayList<ShareLinkItem> createShareLink(QCL_Session session, String hostname)
        {
            ArrayList<ShareLinkItem> result = null;
        	switch(mExpiration)
        	{
        		case MODE_EXPIRATION_EXPIRE_IN:
        			result = LinkController.createLinkByExpireInTime(session, mShareFileList, mFilePath, mExpireDay, mExpireHour, hostname, mDoCreateSslLink, mPassword, mUploadToFolderLink, mLinkName);
    			break;
        		case MODE_EXPIRATION_VALID_UNTIL:
        			result = LinkController.createLinkByExpireUntilDateTime(session, mShareFileList, mFilePath, mExpireDateFormat, hostname, mDoCreateSslLink, mPassword, mUploadToFolderLink, mLinkName);
    			break;
        		case MODE_EXPIRATION_ALWAYS_VALID:
        			result = LinkController.createLinkByAlwaysValid(session, mShareFileList, mFilePath, hostname, mDoCreateSslLink, mPassword, mUploadToFolderLink, mLinkName);
    			break;
        		default:
        			return null;
        	}
        	return result;
        }
    }
    
    /**
     * Must be triggered through onOptionsItemSelected, which refreshes the activity fields passed
     * here. If building or starting the task throws, the error is logged and the screen closes.
     * The three listeners below differ only in the create mode they pass.
     */
    private View.OnClickListener onClickShareNowButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	try{
        		new AsyncProcessShareLinkTask(
        				AsyncProcessShareLinkTask.CREATE_MODE_SHARE_NOW,
						ShareLinkSettingEx.this.mShareFileList,
        				ShareLinkSettingEx.this.mFilePath,
        				ShareLinkSettingEx.this.mDomains,
        				ShareLinkSettingEx.this.mLocalIpList,
						ShareLinkSettingEx.this.mHostMode,
						ShareLinkSettingEx.this.mHostname,
						ShareLinkSettingEx.this.mDoCreateSslLink,
						ShareLinkSettingEx.this.mExpiration,
						ShareLinkSettingEx.this.mExpireDay,
						ShareLinkSettingEx.this.mExpireHour,
						ShareLinkSettingEx.this.mDateFormat,
						ShareLinkSettingEx.this.mPassword,
						ShareLinkSettingEx.this.mEnableCloudLink,
						ShareLinkSettingEx.this.mUploadToFolderLink,
						ShareLinkSettingEx.this.mLinkName).execute();
        	}
        	catch(Exception ex)
        	{
        		DebugLog.log(ex);
        		ShareLinkSettingEx.this.finish();
        	}
        }
    };
    
    /**
     * Same as the share-now listener but with the email create mode.
     */
    private View.OnClickListener onClickByEmailButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	try{
        		new AsyncProcessShareLinkTask(
						AsyncProcessShareLinkTask.CREATE_MODE_EMAIL,
						ShareLinkSettingEx.this.mShareFileList,
						ShareLinkSettingEx.this.mFilePath,
						ShareLinkSettingEx.this.mDomains,
						ShareLinkSettingEx.this.mLocalIpList,
						ShareLinkSettingEx.this.mHostMode,
						ShareLinkSettingEx.this.mHostname,
						ShareLinkSettingEx.this.mDoCreateSslLink,
						ShareLinkSettingEx.this.mExpiration,
						ShareLinkSettingEx.this.mExpireDay,
						ShareLinkSettingEx.this.mExpireHour,
						ShareLinkSettingEx.this.mDateFormat,
						ShareLinkSettingEx.this.mPassword,
						ShareLinkSettingEx.this.mEnableCloudLink,
						ShareLinkSettingEx.this.mUploadToFolderLink,
						ShareLinkSettingEx.this.mLinkName).execute();
        	}
        	catch(Exception ex)
        	{
        		DebugLog.log(ex);
        		ShareLinkSettingEx.this.finish();
        	}
        }
    };
    
    /**
     * Same as the share-now listener but with the SMS create mode.
     */
    private View.OnClickListener onClickBySMSButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	try{
        		new AsyncProcessShareLinkTask(
        				AsyncProcessShareLinkTask.CREATE_MODE_SMS,
        				ShareLinkSettingEx.this.mShareFileList,
        				ShareLinkSettingEx.this.mFilePath,
        				ShareLinkSettingEx.this.mDomains,
						ShareLinkSettingEx.this.mLocalIpList,
        				ShareLinkSettingEx.this.mHostMode,
						ShareLinkSettingEx.this.mHostname,
						ShareLinkSettingEx.this.mDoCreateSslLink,
						ShareLinkSettingEx.this.mExpiration,
						ShareLinkSettingEx.this.mExpireDay,
						ShareLinkSettingEx.this.mExpireHour,
						ShareLinkSettingEx.this.mDateFormat,
						ShareLinkSettingEx.this.mPassword,
						ShareLinkSettingEx.this.mEnableCloudLink,
						ShareLinkSettingEx.this.mUploadToFolderLink,
						ShareLinkSettingEx.this.mLinkName).execute();
        	}
        	catch(Exception ex)
        	{
        		DebugLog.log(ex);
        		ShareLinkSettingEx.this.finish();
        	}
        }
    };
    
    /**
     * Same as the share-now listener but with the create-only mode.
     */
    private View.OnClickListener onClickCreateOnlyButtonEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	try{
        		new AsyncProcessShareLinkTask(
        				AsyncProcessShareLinkTask.CREATE_MODE_CREATE_ONLY,
						ShareLinkSettingEx.this.mShareFileList,
						ShareLinkSettingEx.this.mFilePath,
						ShareLinkSettingEx.this.mDomains,
						ShareLinkSettingEx.this.mLocalIpList,
						ShareLinkSettingEx.this.mHostMode,
						ShareLinkSettingEx.this.mHostname,
						ShareLinkSettingEx.this.mDoCreateSslLink,
						ShareLinkSettingEx.this.mExpiration,
						ShareLinkSettingEx.this.mExpireDay,
						ShareLinkSettingEx.this.mExpireHour,
						ShareLinkSettingEx.this.mDateFormat,
						ShareLinkSettingEx.this.mPassword,
						ShareLinkSettingEx.this.mEnableCloudLink,
						ShareLinkSettingEx.this.mUploadToFolderLink,
						ShareLinkSettingEx.this.mLinkName).execute();
        	}
        	catch(Exception ex)
        	{
        		DebugLog.log(ex);
        		ShareLinkSettingEx.this.finish();
        	}
        }
    };
    
    /**
     * Builds the host list in a fixed order: the all-available label at index 0, then domains,
     * local addresses, and the cloud entry when enabled. The row preselected is the one equal to
     * the displayed value, or none (-1) when there is no match.
     */
    private Handler onClickHostSettingsHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            ArrayList<String> tempList = new ArrayList<String>();
            tempList.add(getResources().getString(R.string.str_all_available_link));
            if (null != mDomains && mDomains.size() > 0)
            {
                for (String domain : mDomains)
                {
                    tempList.add(domain);
                }
            }
            if (null != mLocalIpList && mLocalIpList.size() > 0)
            {
                for (String localIP : mLocalIpList)
                {
                    tempList.add(localIP);
                }
            }

            if (mEnableCloudLink)
            {
                tempList.add("SmartShare");
            }

            final String[] domains = tempList.toArray(new String[tempList.size()]);

            String currentValue = mHostSettings.getValue();
            int checkItem = -1;
            for (int i = 0; i < domains.length; i++)
            {
                if (currentValue.equals(domains[i]))
                {
                    checkItem = i;
                    break;
                }
            }

            SettingsItemEx.showSingleChoiceDialog(ShareLinkSettingEx.this, R.string.domain_ip, domains, checkItem, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Index 0 returns to all-available mode with an empty host name. Any other
                    // index makes that entry the single host.
                    mHostSettings.setValue(domains[which]);
                    mHostMode = (which == 0) ? MODE_HOST_ALL_AVAILABLE : MODE_HOST_SINGLE_SELECTED;
                    mHostname = (which == 0) ? "" : domains[which];
                }
            });
        }
    };
    
    /**
     * Yes/No choice for HTTPS: index 0 (yes) turns SSL link creation on and index 1 turns it off,
     * and the row shows the chosen text.
     */
    private Handler onClickSslSettingsHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            final String[] items = {
                    getString(R.string.str_yes),
                    getString(R.string.str_no)
            };

            String currentValue = mSslSettings.getValue();
            int checkItem = -1;
            for (int i = 0; i < items.length; i++)
            {
                if (currentValue.equals(items[i]))
                {
                    checkItem = i;
                    break;
                }
            }

            SettingsItemEx.showSingleChoiceDialog(ShareLinkSettingEx.this, R.string.use_https, items, checkItem, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    mSslSettings.setValue(items[which]);
                    mDoCreateSslLink = (which == 0) ? true : false;
                }
            });
        }
    };
    
    /**
     * Keeps the time picker from going earlier than mCalendar on the selected date. For example,
     * if the picker shows the same date as mCalendar and mCalendar is 14:30, choosing 13:00 snaps
     * the picker back to 14:30.
     */
    class ExpireTimeCheckerOnTimeChangedListener implements TimePicker.OnTimeChangedListener
    {
        private DatePicker mExpireDatePicker;
        private Calendar mCalendar;
        
        public ExpireTimeCheckerOnTimeChangedListener(DatePicker expireDatePicker, Calendar calendar)
        {
            mExpireDatePicker = expireDatePicker;
            mCalendar = calendar;
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
        {
            DebugLog.log("hourOfDay: " + hourOfDay + ", minute: " + minute);
            if(null != mExpireDatePicker)
            {
                Calendar calendar = Calendar.getInstance();
                // Builds the candidate moment from the date picker plus the new hour and minute,
                // then compares it with mCalendar.
                calendar.set(mExpireDatePicker.getYear(), mExpireDatePicker.getMonth(), mExpireDatePicker.getDayOfMonth(), hourOfDay, minute);
                if(mCalendar.after(calendar))
                {
                    // A logging-only listener is installed while the hour and minute are set, so
                    // those programmatic changes do not run this check again. A fresh checker is
                    // installed afterwards.
                    view.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
                    {
                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
                        {
                            DebugLog.log("hourOfDay: " + hourOfDay + ", minute: " + minute);
                        }
                    });
                    view.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
                    view.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
                    view.setOnTimeChangedListener(new ExpireTimeCheckerOnTimeChangedListener(mExpireDatePicker, mCalendar));
                }
            }
        }
    }
    
    /**
     * Builds a new expiration dialog on each tap, restores the current mode into it, and commits
     * the choice to the fields only on Confirm.
     */
    private Handler onClickExpirationSettingsHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            final LayoutInflater factory = (LayoutInflater) ShareLinkSettingEx.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View contentview = factory.inflate(com.zendavel.qfile.R.layout.hd_component_expiration_settings, null);

            RadioGroup expireRadioGroup = (RadioGroup)contentview.findViewById(com.zendavel.qfile.R.id.ExpireRadioGroup);
            final RadioButton expireInRadioButton = (RadioButton)contentview.findViewById(com.zendavel.qfile.R.id.ExpireInRadioButton);
            final Spinner expireInDaySpinner = (Spinner)contentview.findViewById(com.zendavel.qfile.R.id.ExpireInDaySpinner);
            final Spinner expireInHourSpinner = (Spinner)contentview.findViewById(com.zendavel.qfile.R.id.ExpireInHourSpinner);
            final RadioButton expireUntilRadioButton = (RadioButton)contentview.findViewById(com.zendavel.qfile.R.id.ExpireUntilRadioButton);
            final DatePicker expireDatePicker = (DatePicker)contentview.findViewById(com.zendavel.qfile.R.id.ExpireDatePicker);
            final TimePicker expireTimePicker = (TimePicker)contentview.findViewById(com.zendavel.qfile.R.id.ExpireTimePicker);
            final RadioButton alwaysValidRadioButton = (RadioButton)contentview.findViewById(com.zendavel.qfile.R.id.ExpireAlwaysValidRadioButton);

            ArrayAdapter<Integer> dayAdapter = new ArrayAdapter<Integer>(ShareLinkSettingEx.this, android.R.layout.simple_spinner_item);
            dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Day choices 0 to 7 and hour choices 0 to 23. Each spinner row's index equals its
            // value, which lets saved strings be restored by index.
            for(int i = 0 ; i<=7; i++){
              dayAdapter.add(i);
            }
            expireInDaySpinner.setAdapter(dayAdapter);
            
            ArrayAdapter<Integer> hourAdapter = new ArrayAdapter<Integer>(ShareLinkSettingEx.this, android.R.layout.simple_spinner_item);
            hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for(int i = 0 ; i<=23; i++){
              hourAdapter.add(i);
            }
            expireInHourSpinner.setAdapter(hourAdapter);
            if(expireDatePicker != null)
            {
                // The date picker starts at mCalendar's date. A date change that would put the
                // chosen moment before mCalendar resets the date and the time picker to
                // mCalendar's values.
                expireDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener()
                {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        Calendar calendar = Calendar.getInstance();
                        if(expireTimePicker != null)
                        {
                            calendar.set(year, monthOfYear, dayOfMonth, expireTimePicker.getCurrentHour(), expireTimePicker.getCurrentMinute());
                            if(mCalendar.after(calendar))
                            {
                                // init is passed this same listener, so the check stays installed
                                // after the reset.
                                view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
                                expireTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
                                expireTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
                            }
                        }
                    }
                });
            }
            if(expireTimePicker != null)
            {
                // 24-hour mode, starting at mCalendar's hour and minute, with the checker that
                // blocks earlier times.
                expireTimePicker.setIs24HourView(true);
                expireTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
                expireTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
                expireTimePicker.setOnTimeChangedListener(new ExpireTimeCheckerOnTimeChangedListener(expireDatePicker, mCalendar));
            }

            expireRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View linearLayout = contentview.findViewById(com.zendavel.qfile.R.id.ExpirationInSettingLinearLayout);
                    if(linearLayout != null)
                    {
                        // Only the settings panel of the checked radio button is visible;
                        // always-valid shows neither panel.
                        linearLayout.setVisibility((checkedId == com.zendavel.qfile.R.id.ExpireInRadioButton) ? View.VISIBLE : View.GONE);
                    }
                    linearLayout = contentview.findViewById(com.zendavel.qfile.R.id.ExpireUntilSettingLinearLayout);
                    if(linearLayout != null)
                    {
                        linearLayout.setVisibility((checkedId == com.zendavel.qfile.R.id.ExpireUntilRadioButton) ? View.VISIBLE : View.GONE);
                    }
                }
            });
            
            // The check-change listener is set before these setChecked calls, so restoring the
            // previous mode also shows its panel. Expire-in restores both spinners from the saved
            // strings.
            if(mExpiration == MODE_EXPIRATION_EXPIRE_IN)
            {
                expireInRadioButton.setChecked(true);
                expireInDaySpinner.setSelection(Integer.parseInt(mExpireDay));
                expireInHourSpinner.setSelection(Integer.parseInt(mExpireHour));
            }
            else if(mExpiration == MODE_EXPIRATION_VALID_UNTIL)
            {
                expireUntilRadioButton.setChecked(true);
            }
            else
            {
                alwaysValidRadioButton.setChecked(true);
            }

            Button btnCancel = (Button)contentview.findViewById(R.id.button_Cancel);
            if (btnCancel != null)
            {
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Cancel closes the dialog and changes no settings.
                        if (expirationSettingsDialog != null)
                        {
                            expirationSettingsDialog.dismiss();
                        }
                    }
                });
            }
            Button btnConfirm = (Button)contentview.findViewById(com.zendavel.qfile.R.id.button_confirm);
            if(btnConfirm != null)
            {
                btnConfirm.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) {
                        if(expireInRadioButton.isChecked())
                        {
                            String expireDay = expireInDaySpinner.getSelectedItem().toString();
                            String expireHour = expireInHourSpinner.getSelectedItem().toString();
                            // Zero days and zero hours is rejected with a toast, and the dialog
                            // stays open.
                            if(true == expireDay.equals("0") && true == expireHour.equals("0"))
                            {
                                Toast.makeText(ShareLinkSettingEx.this, R.string.str_invalid_time, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mExpiration = MODE_EXPIRATION_EXPIRE_IN;
                            mExpireDay = expireDay;
                            mExpireHour = expireHour;
                            // The row shows the chosen span, for example "<expire_in_no_comma> 3
                            // <day> 12 <hour>".
                            mExpirationSettings.setValue(getResources().getString(R.string.expire_in_no_comma)+" "+mExpireDay+" "+getResources().getString(R.string.day)+" "+mExpireHour+" "+getResources().getString(R.string.hour));
                            if (expirationSettingsDialog != null)
                            {
                            	expirationSettingsDialog.dismiss();
                            }
                        }
                        else if(expireUntilRadioButton.isChecked())
                        {
                            mExpiration = MODE_EXPIRATION_VALID_UNTIL;
                            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            // The Date constructor takes the year minus 1900 and a zero-based
                            // month, matching the DatePicker's zero-based getMonth.
                            Date expireDate = new Date(expireDatePicker.getYear()-1900, expireDatePicker.getMonth(), expireDatePicker.getDayOfMonth(), expireTimePicker.getCurrentHour(), expireTimePicker.getCurrentMinute());
                            // Formats the chosen moment as "yyyy/MM/dd HH:mm"; this text is passed
                            // to the task and shown in the row.
                            mDateFormat = dateFmt.format(expireDate);
                            mExpirationSettings.setValue(getResources().getString(R.string.expire_date)+" "+mDateFormat);
                            if (expirationSettingsDialog != null)
                            {
                            	expirationSettingsDialog.dismiss();
                            }
                        }
                        else 
                        {
                            // Any other state, including always-valid, resets to the forever
                            // setting.
                            mExpiration = MODE_EXPIRATION_ALWAYS_VALID;
                            mExpirationSettings.setValue(getResources().getString(R.string.forever));
                            if (expirationSettingsDialog != null)
                            {
                            	expirationSettingsDialog.dismiss();
                            }
                        }
                    }
                });
                
                // The dialog is created and shown only when the layout has a confirm button.
                AlertDialog.Builder expirationSettingsBuilder = new AlertDialog.Builder(ShareLinkSettingEx.this);
                expirationSettingsBuilder.setTitle(R.string.share_time);
                expirationSettingsDialog = expirationSettingsBuilder.create();
                expirationSettingsDialog.setView(contentview);
                expirationSettingsDialog.show();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the static bitmap so it is not held after the screen closes; the static file list
        // is left as it is.
        mCurrentFileBitmap = null;
    }

    @Override
    protected int getIdMainContentLayout()
    {
        // Layout that provides the setting rows looked up in findViewByIds.
        return com.zendavel.qfile.R.layout.hd_activity_share_link_setting_ex;
    }

}
