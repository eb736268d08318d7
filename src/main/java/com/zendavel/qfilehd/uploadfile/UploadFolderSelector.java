/*
 * Lets the user browse folders on a connected server and confirm one as the target of a copy or
 * move, an auto-upload or open-in folder, an extract or advanced-search location, or a folder to
 * save shared data into. onCreate seeds a breadcrumb list from the source path in the intent and
 * posts to handlerInit. handlerInit redraws the screen and loads the folder list on a worker
 * thread through getFileList, then hands it to handler, which rebuilds the list on the main
 * thread. The breadcrumb list, currentPath, mMyFavoriteRealPath and fileList are the shared state
 * that every redraw is rebuilt from. The confirm button then runs the action chosen by the mode
 * extra, often through an AsyncTask or a worker thread that closes the screen when done.
 */
package com.zendavel.qfilehd.uploadfile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.autouploadasetting.AutoUploadSettingsFragment;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsFragment;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundCopyTask;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundMoveTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.ServerExtraInfo;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.zendavel.qfilehd.controller.SystemController;
import com.zendavel.qfilehd.uploadfile.component.FolderListSimpleAdapter;
import com.zendavel.qfilehd.uploadfile.component.UploadFolderDetail;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Browsing state lives in plain fields that main-thread handlers, a worker thread and AsyncTasks
 * all read and write. Each redraw rebuilds the views from these fields rather than patching the
 * existing views.
 */
public class UploadFolderSelector extends CommonActivity
{

	/**
	 * Intent extra keys. FILELIST_ORIGINALPATH and FILELIST_FILENAME are read as single strings
	 * for the one-item copy and move modes and as parallel string lists for the multi modes.
	 */
	public static final String FILELIST_FUNCTION = "function";
	public static final String FILELIST_FILENAME = "filename";
	public static final String FILELIST_ORIGINALPATH = "filepath";

	/**
	 * Which list is shown. Spinner position p maps to type p + 1, so position 0 is the
	 * share-folder list and position 1 the favourites list. FILELIST_NO_SWITCH is kept when no
	 * source path was passed, and the spinner is then hidden.
	 */
	public static final int FILELIST_NO_SWITCH = 0;
	public static final int FILELIST_NAS_SHAREFOLDER = 1;
	public static final int FILELIST_NAS_MYFAVORITE = 2;
	public static final int FILELIST_LOCAL = 3;

    /**
     * Values of the FILELIST_FUNCTION extra, held in method. The mode decides what the confirm and
     * back actions do. The four copy and move modes also add writable volumes to the top-level
     * list through isSupportRemoteFolder.
     */
    public static final int MODE_COPY_FILE = 1;
    public static final int MODE_MOVE_FILE = 2;
    public static final int MODE_PICK_FOLDER = 3;
    public static final int MODE_MULTICOPY_FILE = 4;
    public static final int MODE_MULTIMOVE_FILE = 5;
    public static final int MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER = 6;
    public static final int MODE_PICK_FOLDER_TO_SAVE_DATA = 7;
    public static final int MODE_PICK_FOLDER_TO_EXTRACT = 8;
	public static final int MODE_PICK_FOLDER_TO_SAVE_DATAS = 9;
    public static final int MODE_SELECT_ADVANCED_SEARCH_PATH = 10;

	private static final int ROOT_TAG = 0;
	private static final int CHILD_TAG = 1;

	/**
	 * Message codes for progressDialogHandler, sent by the two save-data modes around their upload
	 * thread.
	 */
	private static final int PROGRESS_DIALOG_SHOW = 1;
	private static final int PROGRESS_DIALOG_DISMISS = 2;

	/**
	 * The entries being shown. getFileList replaces it on the worker thread and
	 * BackgroundOperationTask replaces it in onPostExecute. handler may prepend a ".." row before
	 * the rows are built.
	 */
	private ArrayList<FileItem> fileList = null;
	/**
	 * Snapshot of the favourites top-level list, taken when that level is loaded.
	 * getMyFavoriteRealPath searches it to turn a displayed favourites path into a server path.
	 */
	private ArrayList<FileItem> fileListMyFavorite = null;
	private QCL_Session session = null;
	private ListView mListView = null;
	private TextView currentPathTitle = null;
	/**
	 * Row data for FolderListSimpleAdapter. setFileList rebuilds it, and handler clears it when a
	 * load returns nothing.
	 */
	private ArrayList<HashMap<String, Object>> folderTitleList;
	private HashMap<String, Object> folderMap = null;
	private Button confirmButton = null;
	LayoutInflater mInflater;
	private PorterDuffColorFilter defaultfColorFilter;

	/**
	 * Server path of the folder on screen, recomputed by initViewComponents on every redraw.
	 * Confirm uses it as the destination, and the value "/" means the top level is shown.
	 */
	private String mUploadFolderPath = "";
	/**
	 * Breadcrumb stack. Each entry begins with "/", and joining the entries gives currentPath, so
	 * "/Public/photos" is held as ["/Public", "/photos"]. An empty list means the top level.
	 */
	private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
	/**
	 * Displayed path built from the breadcrumb, "/" at the top level. In favourites mode it can
	 * differ from the server path held in mMyFavoriteRealPath.
	 */
	private String currentPath = "";
	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;
	private TextView numberofFiles = null;
	private StateListDrawable drwBackgroundSend = null;
	/**
	 * Set just before a folder is created, so the relist in BackgroundOperationTask goes to the
	 * server instead of the cache. It is cleared after a server fetch, a cancel or a finished
	 * task.
	 */
	private boolean refreshFlag = false;
	/**
	 * Root of the sync area. The worker thread sets it on each load only when the session
	 * qualifies and leaves it empty otherwise. While it is empty the header row is not added and
	 * setPath and pathEvent do not shorten paths.
	 */
	private String mQsyncFolderPath = "";

	private QBW_CommandResultController mCommandResultController = null;
	private FolderListSimpleAdapter mFolderListAdapter = null;
	private boolean isOpeninServer = false;
	/**
	 * Taken from the "monitorfolder" extra, and forced true in onCreate when the tasktype extra is
	 * 1.
	 */
	private boolean isMonitorFolderServer = false;
	/**
	 * The "tasktype" extra, -1 when absent. Both confirm branches and backEvent choose different
	 * paths for -1, 0 and 1.
	 */
	private int isSelectPathDirect = -1;
	/**
	 * Checkbox state of the copy/move policy dialog. It is reset each time the dialog opens.
	 */
	private boolean isRememberSelect = false;
	/**
	 * Source folder from the intent. When set, browsing starts there and the list-type spinner is
	 * shown. Confirm is greyed while that same folder is on screen.
	 */
	private String mFilepath = "";
	/**
	 * Padding appended to each spinner label.
	 */
	private String mTextSpace = "   ";
	private int fileListType = FILELIST_NO_SWITCH;
	/**
	 * dialog and reading are static and shared by every instance. reading is true from the moment
	 * the worker thread starts fetching until handler finishes or the fetch throws.
	 */
	public static Dialog dialog;
	public static boolean reading = false;
	private int method;
	/**
	 * Last location per list type, so switching the spinner back returns the user to where they
	 * were. getFileList writes it before each load and applyDetailByFiletype reads it.
	 */
	private ConcurrentHashMap<Integer, UploadFolderDetail> mFileListLastPathMap = new ConcurrentHashMap<Integer, UploadFolderDetail>();
	/**
	 * Server path of the current favourites location. shortenMyFavoriteRealPath and handlerInit
	 * trim it in step with the breadcrumb whenever folders are popped.
	 */
	private String mMyFavoriteRealPath = "";
	private RelativeLayout mFileTypeArea = null;
	private Spinner mFileTypeSpinner = null;

	/**
	 * Set when getFileList ends with a null list. The next initViewComponents greys confirm and
	 * hides the add-folder button, then clears the flag, so the error state lasts exactly one
	 * redraw.
	 */
	private boolean mIsGetDataError = false;
	/**
	 * Progress dialog for the save-data modes. Only progressDialogHandler creates or dismisses it.
	 */
	private Dialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // getExtras() is dereferenced without a check, so the caller must pass extras.
        // fileListType and the breadcrumb are set before initViewComponents because it reads both
        // of them.
        super.onCreate(savedInstanceState);
        mCommandResultController = new QBW_CommandResultController();
		mFileListLastPathMap = new ConcurrentHashMap<Integer, UploadFolderDetail>();
        mInflater = LayoutInflater.from(this);
		method = getIntent().getExtras().getInt(FILELIST_FUNCTION);
		isOpeninServer = getIntent().getExtras().getBoolean("openin"); 
		isMonitorFolderServer = getIntent().getExtras().getBoolean("monitorfolder");
		// A tasktype of 1 also turns on monitor-folder handling, whatever the "monitorfolder"
		// extra says.
		isSelectPathDirect = getIntent().getExtras().getInt("tasktype", -1);
		if(isSelectPathDirect == 1) {
			isMonitorFolderServer = true;
		}
		// The single-string form is tried first and the first list element is the fallback. For
		// example, a multi-copy from "/Public/a" with the list ["/Public/a", "/Public/b"] starts
		// browsing in "/Public/a".
		mFilepath = getIntent().getExtras().getString(FILELIST_ORIGINALPATH, "");
		ArrayList<String> filePathArray = getIntent().getExtras().getStringArrayList(FILELIST_ORIGINALPATH);
		if((mFilepath == null || mFilepath.isEmpty()) && filePathArray != null && filePathArray.size()>0){
			mFilepath = filePathArray.get(0);
		}
		// With a source path, browsing opens in the share-folder list at that folder. Without one,
		// the type stays FILELIST_NO_SWITCH and browsing starts at the top level.
		if(mFilepath != null && !mFilepath.isEmpty() ){
			fileListType = FILELIST_NAS_SHAREFOLDER;
			updateLinkedFolder(mFilepath);
		}
        settings = getSharedPreferences("fujitsunasexplorer_preferences", 0);
        editor = settings.edit();
		initViewComponents();
		// Loading is posted to handlerInit rather than run here, so onCreate returns before any
		// network work starts.
		handlerInit.sendEmptyMessage(0);
    }
    
    private void updateLinkedFolder(String filePath){
    	mLinkedCurrentFolderPath.clear();
		String[] folderList = filePath.replace("qtf://", "@qtf+temp_").split("/");
		for(int i=0;i<folderList.length;i++){
			if(folderList[i].length() >0){
				String folderName = folderList[i].replace("@qtf+temp_", "qtf://");
				mLinkedCurrentFolderPath.add("/"+folderName);
			}
		}
	}
    
    public String getMyFavoriteRealPath(){
		return mMyFavoriteRealPath;
	}

	public void setMyFavoriteRealPath(String mMyFavoriteRealPath){
		this.mMyFavoriteRealPath = mMyFavoriteRealPath;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();		 
	}

	/**
	 * Runs on every redraw. setContentView replaces the whole layout, so each view is looked up
	 * again and each listener reattached, and the ListView is a fresh instance that receives the
	 * header row at most once. When SelServer is null it returns after the layout and title. Only
	 * Resources.NotFoundException is caught here.
	 */
	private void initViewComponents() {
		try {
			setContentView(com.zendavel.qfile.R.layout.hd_upload_folder_selector);
			setTitle(R.string.selectFolder);
			if(SelServer==null)
			{
				return;
			}
			TextView serverTitle = (TextView) findViewById(com.zendavel.qfile.R.id.uploadPhotosTitle);
			serverTitle.setText(SelServer.getName());
			findViewById(com.zendavel.qfile.R.id.backButton).setOnClickListener(backEvent);
			mFileTypeArea = (RelativeLayout) findViewById(com.zendavel.qfile.R.id.fileTypeGroup);
			mFileTypeSpinner = (Spinner) findViewById(com.zendavel.qfile.R.id.fileType);
			// The spinner is shown only when a source path was given, because only then can the
			// user switch between list types.
			if(mFilepath == null || mFilepath.isEmpty() || fileListType == FILELIST_NO_SWITCH){
				mFileTypeArea.setVisibility(View.GONE);
			}else{
				mFileTypeArea.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						com.zendavel.qfile.R.layout.spinner_infot_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adapter.add(SelServer.getName()+mTextSpace);
				adapter.add(getString(R.string.qcl_my_favorite)+mTextSpace);
				mFileTypeSpinner.setAdapter(adapter);
				mFileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    			public void onItemSelected(AdapterView<?> parent, View view, int position,
	    					long id) {
	    				// Selected position + 1 gives the list type. Choosing the type already
	    				// active does nothing, so a callback fired while the screen is rebuilt
	    				// does not start another load.
	    				switch(mFileTypeSpinner.getSelectedItemPosition()+1)
	    				{
	    				case FILELIST_NAS_SHAREFOLDER:
	    					if(fileListType != FILELIST_NAS_SHAREFOLDER){
	    						fileListType = FILELIST_NAS_SHAREFOLDER;
	    						// Restores the saved location for the new type before the reload
	    						// reads it.
	    						applyDetailByFiletype(fileListType);
	    						handlerInit.sendEmptyMessage(0);
	    					}
	    					break;
	    				case FILELIST_NAS_MYFAVORITE:	
	    					if(fileListType != FILELIST_NAS_MYFAVORITE){
	    						fileListType = FILELIST_NAS_MYFAVORITE;
	    						applyDetailByFiletype(fileListType);
	    						handlerInit.sendEmptyMessage(0);
	    					}
	    					break;
	    				}
	    			}
	
	    			public void onNothingSelected(AdapterView<?> parent) {
	    			}
	    		});
				
				// Points the rebuilt spinner at the active type. fileListType is at least 1 here
				// because the spinner is only set up for a real type.
				if(fileListType>0){
					mFileTypeSpinner.setSelection(fileListType-1);
				}
				
			}
			
			mListView = (ListView) findViewById(com.zendavel.qfile.R.id.UploadFolderListView);
			mListView.setOnItemSelectedListener(itemListOnItemSelected);
			mListView.setItemsCanFocus(true);
            
			confirmButton = (Button)findViewById(com.zendavel.qfile.R.id.UploadPathConfirmButton);
			confirmButton.setOnClickListener(confirmButtonEvent);
			findViewById(com.zendavel.qfile.R.id.CancelButton).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}});
			
			// Joins the breadcrumb into the server path and a display path. Entries starting with
			// REMOTE_FOLDER_START_FULLPATH are shown through getRemoteFolderDisplayName, given the
			// entry without its leading "/". An empty breadcrumb gives "/".
			String realPath = "";
			String displayFolderPath = "";
			Iterator itPath = mLinkedCurrentFolderPath.iterator();
			while(itPath.hasNext()){
				String objTemp = (String)itPath.next();
				String objTempDisplay=objTemp;
				if(objTemp.startsWith(CommonResource.REMOTE_FOLDER_START_FULLPATH))
					objTempDisplay=CommonResource.getRemoteFolderDisplayName(objTemp.substring(1));
				realPath += objTemp;
				displayFolderPath += objTempDisplay;
			}
			if (realPath.equals(""))
				realPath = "/";
			currentPath = realPath;
			// In favourites mode the destination comes from mMyFavoriteRealPath rather than the
			// displayed path.
			mUploadFolderPath = getCurrentRealPath(currentPath);
			// The sync-root header row appears only at the top level of the share or no-switch
			// list, and only once the worker thread has found a sync root.
			boolean isShowQsyncFolder = (currentPath.equals("/")||currentPath.equals("")) && mQsyncFolderPath.length()>0 && (fileListType == FILELIST_NAS_SHAREFOLDER || fileListType == FILELIST_NO_SWITCH);
			if(isShowQsyncFolder && mInflater != null){
				View qsyncFolderView = mInflater.inflate(com.zendavel.qfile.R.layout.hd_folder_listview_item, null);
				if(qsyncFolderView != null){
					CheckBox multiSelect_cb = (CheckBox)qsyncFolderView.findViewById(com.zendavel.qfile.R.id.multiSelect_cb);
					ImageView imgItemPicture = (ImageView)qsyncFolderView.findViewById(com.zendavel.qfile.R.id.listImage);
					TextView txtTitle = (TextView) qsyncFolderView.findViewById(R.id.ItemTitle);
					ImageView suImage = (ImageView) qsyncFolderView.findViewById(com.zendavel.qfile.R.id.ItemImage);
					if(multiSelect_cb != null)
						multiSelect_cb.setChecked(false);
					if(imgItemPicture != null) {
						imgItemPicture.setImageDrawable(getResources().getDrawable(R.drawable.qbu_ic_filetype_qsyncfolder));
					}
					if(txtTitle != null){
						txtTitle.setText(CommonResource.QSYNC_FOLDERNAME);
					}
					qsyncFolderView.setOnClickListener(QsyncFolderClickEvent);
					mListView.addHeaderView(qsyncFolderView);
				}else{
					DebugLog.log("qsyncFolderView is null!!! wth!");
				}
			}
			DebugLog.log("displayFolderPath:"+displayFolderPath);
			// Paths inside the sync root are converted for display. Other paths are shown as
			// joined, with "/" for the top level.
			if(mQsyncFolderPath.length()>0 && realPath.startsWith(mQsyncFolderPath))
				((TextView)findViewById(com.zendavel.qfile.R.id.IDTV_CURRENT_FOLDER)).setText(CommonResource.transferRealtoDispalyPath(this, displayFolderPath));
			else
				((TextView)findViewById(com.zendavel.qfile.R.id.IDTV_CURRENT_FOLDER)).setText(displayFolderPath.isEmpty()?"/":displayFolderPath);
			// Open-in mode hides confirm at the top level, but the breadcrumb-depth check that
			// follows sets confirm visibility again in both of its branches.
			if(isOpeninServer) {
				if(currentPath.equals("/")||currentPath.equals("")) {
					confirmButton.setVisibility(View.INVISIBLE); 
				} 
			} else {
				confirmButton.setVisibility(View.VISIBLE);
			}
			setPath(currentPath);
			// Confirm and add-folder are offered only inside a folder and not at the team-folder
			// root. The tag, 1 or 0, is what enterAddFolderEvent reads; getFileList sets it again
			// after each load.
			if(getCurrentFolderPath().size()>0 && !currentPath.equalsIgnoreCase("/home/.Qsync/.qtf_TeamFolder")){
				((ImageView)findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton)).setTag(1);
				confirmButton.setVisibility(View.VISIBLE);
				findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton).setVisibility(View.VISIBLE);
			}else{
				((ImageView)findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton)).setTag(0);
				confirmButton.setVisibility(View.GONE);
				findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton).setVisibility(View.GONE);
			}
			// When the folder on screen equals the source path, ignoring case, confirm is greyed
			// and made unclickable, so items cannot be sent to the folder they came from.
			String checkRealPath = getCurrentRealPath(currentPath);
			if(confirmButton != null){
				if(mFilepath!=null && !mFilepath.isEmpty() && confirmButton!= null && checkRealPath !=null && checkRealPath.equalsIgnoreCase(mFilepath)){
					confirmButton.setClickable(false);
					confirmButton.setTextColor(getResources().getColor(R.color.qbu_background_bottom_text_bar));
				}else{
					confirmButton.setClickable(true);
					confirmButton.setTextColor(getResources().getColor(com.zendavel.qfile.R.color.black));
				}
			}
			// A failed load overrides the checks above. The flag is reset right after, so the next
			// redraw starts clean.
			if(mIsGetDataError){
				confirmButton.setClickable(false);
				confirmButton.setTextColor(getResources().getColor(R.color.qbu_background_bottom_text_bar));
				findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton).setVisibility(View.GONE);
			}
			mIsGetDataError = false;
			((ImageView)findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton)).setOnClickListener(enterAddFolderEvent);
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}
    
	private String getCurrentRealPath(String showFolderPath){
		String result = showFolderPath;
		if(fileListType == FILELIST_NAS_MYFAVORITE && mMyFavoriteRealPath != null && !mMyFavoriteRealPath.isEmpty()){
			result = mMyFavoriteRealPath;
			if(!result.startsWith("/")){
				result = "/"+result;
			}
			if(result.startsWith("/qtf:")){
				result = "/home/.Qsync/.qtf_TeamFolder"+result;
			}
		}
		return result;	
	}
	
	private void shortenMyFavoriteRealPath(int count){
		if(mMyFavoriteRealPath == null || mLinkedCurrentFolderPath.isEmpty() || count <= 0)
			return;
		String[] myFavoritePathList = mMyFavoriteRealPath.replace("qtf://", "@qtf+temp_").split("/");
		mMyFavoriteRealPath = "";
		for(int i=0;i<myFavoritePathList.length-count;i++){
			if(myFavoritePathList[i].length()>0)
				mMyFavoriteRealPath+="/"+myFavoritePathList[i].replace("@qtf+temp_", "qtf://");
		}
	}
	
	/**
	 * Maps a displayed favourites path to a server path. The first segment, wrapped in slashes, is
	 * matched against the end of each favourite's full path plus "/", and the first match's
	 * getPath() is prefixed. For "/Docs/a" and a favourite whose full path ends in "/Docs", the
	 * result is getPath() + "/Docs/a". Empty input gives "", and no favourites or no match returns
	 * the input.
	 */
	private String getMyFavoriteRealPath(String displayFolderPath){
		String result = "";
		if(displayFolderPath == null || displayFolderPath.isEmpty())
			return result;
		if(fileListMyFavorite ==null || fileListMyFavorite.size()==0)
			return displayFolderPath;
		// Team-folder paths are not in the favourites list; they only get the team-folder root
		// prefix.
		if(displayFolderPath.startsWith("/qtf:")){
			result = "/home/.Qsync/.qtf_TeamFolder"+displayFolderPath;
			return result;
		}
		String[] pathList = displayFolderPath.split("/");
		// "/" splits into zero parts and "/Docs" into ["", "Docs"], so at least two parts are
		// needed before pathList[1] is read.
		if(pathList.length<2)
			return displayFolderPath;
		String folderM = "/"+pathList[1]+"/";
		try{
			for(FileItem file:fileListMyFavorite){
				if(file == null)
					continue;
				String myFavoritePath = file.getMyFavoriteFullPath()+"/";
				if(myFavoritePath.endsWith(folderM)){
					result = file.getPath()+displayFolderPath;
					break;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(result.isEmpty())
			result = displayFolderPath;
		
		return result;
	}
	
	/**
	 * Restores the breadcrumb, currentPath and favourites server path saved for filetype. With
	 * nothing saved, the share list is re-seeded from the source path and favourites start at
	 * their top level. A null map is recreated and the state is left as it was.
	 */
	private void applyDetailByFiletype(int filetype){
		try{
			if(filetype==FILELIST_NO_SWITCH)
				return;
			if(mFileListLastPathMap==null){
				mFileListLastPathMap = new ConcurrentHashMap<Integer, UploadFolderDetail>();
				return;
			}
			UploadFolderDetail detail = mFileListLastPathMap.get(filetype);
			if(detail != null){
				currentPath = detail.getCurrentPath();
				mMyFavoriteRealPath = detail.getMyFavoriteRealPath();
				mLinkedCurrentFolderPath.clear();
				mLinkedCurrentFolderPath.addAll(detail.getLinkedCurrentFolderPath());
			}else{
				currentPath = "";
				mMyFavoriteRealPath = "";
				if(filetype == FILELIST_NAS_SHAREFOLDER){
					updateLinkedFolder(mFilepath);
				}else if(filetype == FILELIST_NAS_MYFAVORITE){
					mLinkedCurrentFolderPath.clear();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

    /**
     * Main-thread entry point of every reload. It settles a ".." step, redraws, shows a blocking
     * dialog and starts the fetch on a worker thread, which posts its result to handler.
     */
    public Handler handlerInit = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			try{
		    	// A breadcrumb ending in ".." means going up a level, so the ".." entry and the
		    	// folder before it are both popped: ["/Public", "/a", "/.."] becomes ["/Public"].
		    	// When the three entries are "/home", the sync entry and "..", the list is cleared
		    	// to the top level instead of being left at "/home".
		    	if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size()>0 && mLinkedCurrentFolderPath.get(mLinkedCurrentFolderPath.size()-1).endsWith("..") ){
		    		if(mLinkedCurrentFolderPath.size()==3 && mLinkedCurrentFolderPath.get(0).equals("/home") && mLinkedCurrentFolderPath.get(1).equals("/.Qsync")){
		    			mLinkedCurrentFolderPath.clear();
		    		}else{
			    		for(int i=0;i<2 && mLinkedCurrentFolderPath.size()>0;i++){
			    			mLinkedCurrentFolderPath.removeLast();
			    		}
		    		}
		    		// Trims one segment from the favourites server path to match the folder just
		    		// left: "/Fav/a" splits into ["", "Fav", "a"] and becomes "/Fav". A one-part
		    		// path becomes "". Nothing changes once the breadcrumb is empty.
		    		if(mMyFavoriteRealPath != null && !mLinkedCurrentFolderPath.isEmpty()){
		    			mMyFavoriteRealPath = mMyFavoriteRealPath.replace("qtf://", "@qtf+temp_");
		        		String[] myFavoritePathList = mMyFavoriteRealPath.split("/");
		        		mMyFavoriteRealPath = "";
		        		if(myFavoritePathList.length>1){
		        			for(int i=0;i<myFavoritePathList.length-1;i++){
		        				if(myFavoritePathList[i].length()>0){
		        					String restorePartPath = myFavoritePathList[i].replace("@qtf+temp_", "qtf://");
		        					mMyFavoriteRealPath+="/"+restorePartPath;
		        				}
		    				}
		        		}
		    		}
		    	} 			
				initViewComponents();
				DebugLog.log("ProgressDialog.show()");
				// Not cancelable by the user. It stays up until handler dismisses it in its
				// finally block.
				dialog = QBU_DialogManagerV2.showTransparentDialog(UploadFolderSelector.this, false, true, "");
				dialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							if(SelServer == null)
								return;
							
							// Skips the fetch while another load is still running.
							if(dialog.isShowing() && reading)
								return;
							else{
								// The session manager is configured once per process, and later
								// loads reuse it.
								if(!QBW_SessionManager.getSingletonObject().isInited()){
									QBW_SessionManagerConfiguration configuration = new QBW_SessionManagerConfiguration.Builder(UploadFolderSelector.this)
									.setAuthenticationAPI(new AuthController())
									.seLoginStatusListener(null)
									.setSupportRedirect(true)
									.build();
									QBW_SessionManager.getSingletonObject().init(configuration);
								}
								// Each load acquires a session for SelServer, and the sync root is
								// worked out afresh from that session.
								session = QBW_SessionManager.getSingletonObject().acquireSession(SelServer,mCommandResultController);
								mQsyncFolderPath="";
								// The sync root is offered only when validNASFWversion accepts the
								// firmware against "4.0.0", the session has a non-empty sync sid
								// and isToGoBox() is false.
								if(session!=null && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) && session.getQsyncSid() !=null 
										&& session.getQsyncSid().length()>0 && !session.isToGoBox()){
									mQsyncFolderPath="/home/.Qsync";
								}
								
								// Set before the fetch, so a second reload that starts meanwhile
								// sees a load in progress.
								reading = true;
								fileList = getFileList(SelServer);
							}
							// getFileList catches its own exceptions, so a failed fetch still
							// reaches handler, carrying a null or stale list.
							handler.sendEmptyMessage(0);
						}
						catch(Exception e)
						{
							DebugLog.log(e);
							reading = false;
						}
					}
				}).start();
			}catch(Exception e){
				DebugLog.log(e);
			}
			
		}
    };
    
	/**
	 * Main-thread half of a load: redraws, adds the ".." row, rebinds the adapter and always
	 * clears the busy state.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				initViewComponents();
				// Any folder below the top level gets a ".." row carrying currentPath, e.g.
				// "/Public" gets one and "/" does not. Because a missing list is replaced by an
				// empty one, a failed load inside a folder still shows ".." and the user can go
				// up.
				if(currentPath != null && currentPath.length() > 1)
				{
					if(fileList == null)
						fileList = new ArrayList<FileItem>();
					fileList.add(0, new FileItem("..", "", "", currentPath,
							"", true,""));
				}
				if(fileList != null && fileList.size() > 0)
				{
					mListView.setVisibility(View.VISIBLE);
					setFileList();
				}
				else if(mListView != null){
					// An empty top-level result hides the list and clears the rows. The wrapped
					// adapter is notified so it drops its old rows.
					mListView.setVisibility(View.INVISIBLE);
					folderTitleList.clear();
					HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) mListView.getAdapter();
					if(headerAdapter != null)
					{
						FolderListSimpleAdapter folderAdapter = (FolderListSimpleAdapter) headerAdapter.getWrappedAdapter();
						if(folderAdapter != null)
							folderAdapter.notifyDataSetChanged();
					}
				}
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}
			finally
			{
				// Runs even when the redraw throws, so reading cannot stay true and the dialog
				// cannot stay up.
				reading = false;
				try {
					if(dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					DebugLog.log("Exception: "+e.toString());
				}
			}
		}
	};
	
	/**
	 * Passed into the controller calls to report failed requests. It always shows a short error
	 * toast. When the exception carries a message, it also shows a debug toast and logs the
	 * message, with the "response" string from the message data appended if present.
	 */
	public Handler serverRequestFailedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(UploadFolderSelector.this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
			Exception e = (Exception) msg.obj;
			if(e != null && e.getMessage() != null) {
				String debugMessage = getString(R.string.error_generic) + e.getMessage();
				Bundle data = msg.getData();
				if(data != null) {
					String response = data.getString("response");
					if(response != null) {
						debugMessage += " response: " + response;
					}
				}
				ConfigDebugToast.show(UploadFolderSelector.this, debugMessage , Toast.LENGTH_LONG);
				DebugLog.log(debugMessage);
			}
		}
	};

	// goes up one folder, or leaves the selector when already at the top level
    private View.OnClickListener backEvent = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			// Inside a folder, one breadcrumb entry is popped and the favourites server path
			// trimmed by one segment so both stay aligned, then the list is reloaded.
			if(mLinkedCurrentFolderPath.size() > 0)
			{
				mLinkedCurrentFolderPath.removeLast();
				shortenMyFavoriteRealPath(1);
				handlerInit.sendEmptyMessage(0);
			}
			else
			{
				// At the top level the result depends on the mode.
				if(method == MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER)
				{
					// A direct task, meaning any tasktype was passed, just closes.
					if(isSelectPathDirect != -1){
						finish();
						return;
					}
					else{
						// Otherwise the server chooser is reopened with CLEAR_TOP and given
						// SelServer. The chooseFrom tag is picked in order: monitor folder,
						// open-in, the server-type check on SelServer, and a default tag.
						Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);										   
						intent.setClass(UploadFolderSelector.this, ChoosePhotoAutoUploadServer.class);
						if (isMonitorFolderServer) {
									intent.putExtra("chooseFrom", "MonitorFolder");
						} else if (isOpeninServer) {
						        intent.putExtra("chooseFrom", "OpenIn"); 
						} else if (SelServer.isQGenie()) {
						    intent.putExtra("chooseFrom", "QGenie");
						} else {
						    intent.putExtra("chooseFrom", "QNAP");
						}
						intent.putExtra("server", SelServer);
						startActivity(intent);
					}
				} else if (method == MODE_PICK_FOLDER_TO_SAVE_DATA || method == MODE_PICK_FOLDER_TO_SAVE_DATAS) {
					setResult(RESULT_CANCELED);
				}
						
				finish();
			}
		}
	};
	
	// applies the selected folder according to the current mode
	private View.OnClickListener confirmButtonEvent = new View.OnClickListener() {
		public void onClick(View v) {
			boolean shouldEdit = false;
			// At the top level, copy and move only show a toast and stay open, and auto-upload
			// applies a default folder. The other modes do nothing.
			if (mUploadFolderPath.equals("/")) {
				switch(method) {
					case MODE_MOVE_FILE:
					case MODE_MULTIMOVE_FILE: {
						Toast.makeText(UploadFolderSelector.this, R.string.move_title,
		         		   Toast.LENGTH_SHORT).show();
						break;
					}
					case MODE_COPY_FILE:
					case MODE_MULTICOPY_FILE: {
						Toast.makeText(UploadFolderSelector.this, R.string.copy_title,
		         		   Toast.LENGTH_SHORT).show();
						break;
					}
					case MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER: {
						if (SelServer != null) {
							DebugLog.log("server.getUniqueID(): " + SelServer.getUniqueID());
							// These locals shadow the fields. The editor is created only when
							// tasktype is absent, so the temp writes further down are skipped
							// whenever editor is null.
							SharedPreferences settings = getSharedPreferences("fujitsunasexplorer_preferences", 0);
							SharedPreferences.Editor editor = null;
							if (settings != null) {
								if(isSelectPathDirect == -1){
									editor = settings.edit();
									editor.putString("auto_upload_select_nasid_temp", SelServer.getUniqueID());
									editor.commit();
								}
							}
							
							// Temp auto-upload settings are reset before any new value is written.
							CommonResource.resetAutoUploadTempSetting(UploadFolderSelector.this);
							
							// Monitor folder: tasktype 0 just closes. Tasktype -1 writes the
							// default monitor folder and its display name to the temp settings.
							// Tasktype 1 stores them on SelServer, records monitor path type 2 and
							// sets status 4 for the settings screen.
							if (isMonitorFolderServer) {
							    if(isSelectPathDirect == 0) {
							        finish();
							        return;
	                            } else if(isSelectPathDirect == -1){
	                                if(editor != null){
	                                	editor.putString("auto_upload_select_folder_temp", "/home/.Qsync/Auto Upload");
	                                	String displayFolderName = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, "/home/.Qsync/Auto Upload");
	                                	editor.putString("auto_upload_select_display_folder_temp", displayFolderName);
	                                    editor.commit();
	                                }
	                            } else {
		                            SelServer.setMonitorFolderServer(true);
		                            
		                            String displayFolderName = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, "/home/.Qsync/Auto Upload");
		                            SelServer.setMonitorFolderUploadAllPath("/home/.Qsync/Auto Upload", displayFolderName);
		                            SelServer.setMonitorFolderUploadDisplayPath(displayFolderName);
		                            CommonResource.updateAutoUploadMonitorPath(UploadFolderSelector.this, 2, "/home/.Qsync/Auto Upload", displayFolderName);
		                            AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 4;
	                            }
							} else {
								// Photo upload: tasktype 1 just closes. Tasktype 0 enables
								// auto-upload with the default camera folder, path type 1 or 0 by
								// the server-type check, and status 3. Tasktype -1 writes that
								// folder to the temp settings.
								if(isSelectPathDirect == 1) {
							        finish();
							        return;
								} else if (SelServer.isQGenie()){
                                    if (isSelectPathDirect == 0) {
                                        SelServer.setEnableAutoUpload(true);
                                        SelServer.setPhotoAutoUploadAllPath("/Qsync/Camera Uploads", "");
                                        CommonResource.updateAutoUploadMonitorPath(UploadFolderSelector.this, 1, "/Qsync/Camera Uploads", "");
                                        AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 3;
                                    } else {
                                    	if (editor != null) {
                                        	editor.putString("auto_upload_select_folder_temp", "/Qsync/Camera Uploads");
                                        	editor.commit();
                                        }
                                    }
                                } else {
                                    if (isSelectPathDirect == 0) {
                                        SelServer.setEnableAutoUpload(true);
                                        SelServer.setPhotoAutoUploadAllPath("/home/.Qsync/Camera Uploads", "");
                                        CommonResource.updateAutoUploadMonitorPath(UploadFolderSelector.this, 0, "/home/.Qsync/Camera Uploads", "");
                                        AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 3;
                                    } else {
                                    	if(editor != null){
                                        	editor.putString("auto_upload_select_folder_temp", "/home/.Qsync/Camera Uploads");
                                        	editor.commit();
                                        }
                                    }
                                }
                            }
							// A direct task saves SelServer through updateServer. Otherwise the
							// photo-upload info is reset and status 2 (monitor) or 1 (photo) is
							// left for the settings screen. The screen closes only when a server
							// controller is available.
							QBW_ServerController severController = ServerRuntimeDataManager.getServerController();
							if (severController != null) {
								if(isSelectPathDirect != -1){
									severController.updateServer(SelServer.getUniqueID(), SelServer);
								} else {
									CommonResource.resetAutoPhotoUploadInfo();
									if (isMonitorFolderServer) {
										AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 2;
									} else {
										AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 1;
									}
								}
								finish();
							}
						}
						break;
					}
					default:{
						break;
					}
				}
			} else {
				try
				{
					// Joins the breadcrumb, which equals currentPath in the share list. The
					// save-data modes upload to this path rather than mUploadFolderPath.
					String realCurrentFolderPath="";
					Intent i = new Intent();
					Iterator itPath = getCurrentFolderPath().iterator();
					while(itPath.hasNext())
					{
						realCurrentFolderPath += (String)itPath.next();
					}
					switch(method)
					{
					case MODE_MOVE_FILE: {
						// check returns true when the destination is the source folder, or for a
						// dotless name the moved folder itself or a folder inside it. The move
						// then stops with a toast.
						shouldEdit = check(getIntent().getExtras().
								getString(FILELIST_ORIGINALPATH), mUploadFolderPath, getIntent().
								getExtras().getString(FILELIST_FILENAME));
						if(shouldEdit)
						{
							Toast.makeText(UploadFolderSelector.this, R.string.source_same,
			         		   Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						
						String nasVersion = "";
						if (session != null) {
							nasVersion = session.getFirmwareVersion();
						}
						// The policy is stored per server. A stored one starts the task at once;
						// otherwise the dialog starts it after the user chooses.
						int copyMovePolicy = getCopyMovePolicy();
						// 999: no remembered policy, ask the user
						if(copyMovePolicy == 999)
							 showCopyMovePolicyDlg(UploadFolderSelector.this, nasVersion,MODE_MOVE_FILE);
						else
							 new AsyncMoveTask(copyMovePolicy).execute();
						break;
					}
					case MODE_COPY_FILE: {
						shouldEdit = check(getIntent().getExtras().
								getString(FILELIST_ORIGINALPATH), mUploadFolderPath, getIntent().
								getExtras().getString(FILELIST_FILENAME));
						if(shouldEdit)
						{
							Toast.makeText(UploadFolderSelector.this, R.string.source_same,
			         		   Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						
						String nasVersion = "";
						if (session != null) {
							nasVersion = session.getFirmwareVersion();
						}
						int copyMovePolicy = getCopyMovePolicy();
						if(copyMovePolicy == 999)
							showCopyMovePolicyDlg(UploadFolderSelector.this, nasVersion,MODE_COPY_FILE);
						else
							new AsyncCopyTask(copyMovePolicy).execute();
						break;
					}
					// Saves the chosen path through the field editor under
					// "PreferencesPhotoUploadForderPath". An empty path closes the screen without
					// saving.
					case MODE_PICK_FOLDER: {
						String selDesPath = "";
		        	    if (mUploadFolderPath != null && !mUploadFolderPath.equals("")) {
		        	    	selDesPath = mUploadFolderPath;
		        	    	editor.putString("PreferencesPhotoUploadForderPath", selDesPath);
		        	    	editor.commit();
		        	    }
		    		    finish();
						break;
					}
					// The multi modes skip the pre-check here because their tasks call check for
					// each item.
					case MODE_MULTIMOVE_FILE: {
						String nasVersion = "";
						if (session != null) {
							nasVersion = session.getFirmwareVersion();
						}
						int copyMovePolicy = getCopyMovePolicy();
						if(copyMovePolicy == 999)
							showCopyMovePolicyDlg(UploadFolderSelector.this, nasVersion,MODE_MULTIMOVE_FILE);
						else
							new AsyncMultiMoveTask(copyMovePolicy).execute();					    
					    break;
					}
					case MODE_MULTICOPY_FILE: {
						String nasVersion = "";
						if (session != null) {
							nasVersion = session.getFirmwareVersion();
						}
						int copyMovePolicy = getCopyMovePolicy();
						if(copyMovePolicy == 999)
							showCopyMovePolicyDlg(UploadFolderSelector.this, nasVersion,MODE_MULTICOPY_FILE);
						else
							new AsyncMultiCopyTask(copyMovePolicy).execute();					    
					    break;
					}
					case MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER: {
						DebugLog.log("mUploadFolderPath: " + mUploadFolderPath);
						// Needs a chosen folder and a server. Otherwise nothing is saved and the
						// screen stays open.
						if (!mUploadFolderPath.equals("") && SelServer != null) {
							DebugLog.log("SelServer.getUniqueID(): " + SelServer.getUniqueID());
							SharedPreferences settings = getSharedPreferences("fujitsunasexplorer_preferences", 0);
							SharedPreferences.Editor editor = null;
							if (settings != null) {
								// Open-in leaves the temp settings alone. Only a call without
								// tasktype records the server id there.
								if(isOpeninServer) {
									;//Do nothing.
								} else if(isSelectPathDirect == -1) {
									editor = settings.edit();
									editor.putString("auto_upload_select_nasid_temp", SelServer.getUniqueID());
									editor.commit();
								}
							}
							
							CommonResource.resetAutoUploadTempSetting(UploadFolderSelector.this);
							// Outside open-in, this follows the same tree as the top-level branch
							// but with the chosen folder. The display name is computed from the
							// path, except in the server-type branch, which stores an empty one.
							if (!isOpeninServer) {

								if (isMonitorFolderServer) {
								    if(isSelectPathDirect == 0) {
								        finish();
								        return;
		                            } else if(isSelectPathDirect == 1) {
		                                SelServer.setMonitorFolderServer(true);
		                                
		                                String displayFolderName = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
		                                SelServer.setMonitorFolderUploadAllPath(mUploadFolderPath, displayFolderName);
		                                SelServer.setMonitorFolderUploadDisplayPath(displayFolderName);
		                                CommonResource.updateAutoUploadMonitorPath(UploadFolderSelector.this, 2, mUploadFolderPath, displayFolderName);
		                                AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 4;
		                            } else {
		                                if(editor != null){
		                                	editor.putString("auto_upload_select_folder_temp", mUploadFolderPath);
		                                	String displayFolderName = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
		                                	editor.putString("auto_upload_select_display_folder_temp", displayFolderName);
		                                    editor.commit();
		                                }
		                            }
								} else {
									if(isSelectPathDirect == 1) {
								        finish();
								        return;
									} else if (SelServer.isQGenie()){
	                                    if (isSelectPathDirect == 0) {
	                                        SelServer.setEnableAutoUpload(true);
	                                        SelServer.setPhotoAutoUploadAllPath(mUploadFolderPath, "");
	                                        CommonResource.updateAutoUploadMonitorPath(UploadFolderSelector.this, 1, mUploadFolderPath, "");
	                                        AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 3;
	                                    } else {
	                                        if (editor != null) {
	                                            editor.putString("auto_upload_select_folder_temp", mUploadFolderPath);
	                                            editor.commit();
	                                        }
	                                    }
	                                } else {
	                                    if (isSelectPathDirect == 0) {
	                                        SelServer.setEnableAutoUpload(true);
	                                        String displayFolderName = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
	                                        SelServer.setPhotoAutoUploadAllPath(mUploadFolderPath, displayFolderName);
	                                        CommonResource.updateAutoUploadMonitorPath(UploadFolderSelector.this, 0, mUploadFolderPath, displayFolderName);
	                                        AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 3;
	                                    } else {
	                                    	if(editor != null){
	                                        	editor.putString("auto_upload_select_folder_temp", mUploadFolderPath);
	                                        	String displayFolderName = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
	                                        	editor.putString("auto_upload_select_display_folder_temp", displayFolderName);
	                                        	editor.commit();
	                                        }
	                                    }
	                                }
	                            }
							} else {
								// Open-in stores the upload path and its display form on
								// SelServer.
								SelServer.setOpeninServer(true);
								SelServer.setOpeninUploadPath(mUploadFolderPath);
								String displayPath = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
								SelServer.setOpeninUploadDisplayPath(displayPath);
							}
							// Open-in saves SelServer first and goes on only if updateServer
							// reports success. In the other cases the update result is not
							// checked: a direct task saves the server, otherwise a status is left
							// for the settings screen.
							QBW_ServerController severController = ServerRuntimeDataManager.getServerController();
							boolean isUpdateSuccess = true;
							if (severController != null) {
								if(isOpeninServer) {
									isUpdateSuccess = severController.updateServer(SelServer.getUniqueID(), SelServer);
								}
								if (isUpdateSuccess) {
								if (!isOpeninServer) {
									if (isSelectPathDirect != -1) {
										severController.updateServer(SelServer.getUniqueID(), SelServer);
									} else {
										 if (isMonitorFolderServer) {
											AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 2;
										} else {
											AutoUploadSettingsFragment.mShowUploadAllPhotoConfirmStatus = 1;
										}
									}
								} else {
									GlobalSettingsFragment.mShowUploadAllPhotoConfirmStatus = 0;
								}
								finish();
								}
							}
						}

						break;
					}
					// The progress dialog is shown through its handler. The worker uploads the
					// shared item into the breadcrumb path, sets ACTION_SEND_ADD_TO_UPLOAD,
					// dismisses the dialog and posts to finishActionSend so finish() runs on the
					// main thread.
					case MODE_PICK_FOLDER_TO_SAVE_DATA: {
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                        
						final String uploadFilePath = realCurrentFolderPath;
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
							    CommonResource.saveFileToNas(UploadFolderSelector.this,uploadFilePath.toString(), CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this,uploadFilePath),CommonResource.getSharingUri(),getContentResolver(),session);
								SystemConfig.ACTION_SEND_ADD_TO_UPLOAD = true;
								progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
								finishActionSend.sendEmptyMessage(0);
							}
						});
						thread.start();
						break;
					}
					// Same flow as the single-item save, but for the list of shared items.
					case MODE_PICK_FOLDER_TO_SAVE_DATAS: {
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                        
						final String uploadFilesPath = realCurrentFolderPath;
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
							    CommonResource.saveFilesToNas(UploadFolderSelector.this,uploadFilesPath.toString(), CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this,uploadFilesPath),CommonResource.getSharingUris(),getContentResolver(),session);
								SystemConfig.ACTION_SEND_ADD_TO_UPLOAD = true;
								progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
								finishActionSend.sendEmptyMessage(0);
							}
						});
						thread.start();
						break;
					}
                    // Stores the extract path and its display form in CommonResource for the
                    // caller, then returns RESULT_OK.
                    case MODE_PICK_FOLDER_TO_EXTRACT: {
                        CommonResource.setCurrentExtractFolderDisplayPath(CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath.toString()));
                        CommonResource.setCurrentExtractFolderPath(mUploadFolderPath.toString());
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }
					case MODE_SELECT_ADVANCED_SEARCH_PATH: {
						CommonResource.setAdvancedSearchLocation(mUploadFolderPath.toString());
						CommonResource.setAdvancedSearchDisplayLocation(CommonResource.transferRealtoDispalyPath((UploadFolderSelector.this), mUploadFolderPath.toString()));
						setResult(RESULT_OK);
						finish();
						break;
					}
					default:
						break;
					}
				}
				catch(Exception e)
				{
					DebugLog.log(e);
					finish();
				}
			}
		}
	};
	
	/**
	 * Lets worker threads close the screen through the main looper.
	 */
	private Handler finishActionSend = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finish();
		}	
	};
	
	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent e)
		{
			int id = v.getId();
			Button btn = (Button)v.findViewById(id);
			switch(e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					btn.setTextColor(Color.rgb(12, 128, 171));
					break;
				case MotionEvent.ACTION_UP:
					btn.setTextColor(Color.WHITE);
					break;
				default:
					break;
			}
			return false;
		}
	};
	
	private View.OnClickListener QsyncFolderClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			// The whole sync root goes in as one breadcrumb entry, so currentPath becomes
			// mQsyncFolderPath. setPath and pathEvent shorten it to one segment so crumb counts
			// match entry counts.
			mLinkedCurrentFolderPath.add(mQsyncFolderPath);
			handlerInit.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Breadcrumb clicks pop a number of entries that depends on which crumb was hit and how deep
	 * the path is, then trim the favourites path by the same amount and reload.
	 */
	private View.OnClickListener pathEvent = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			boolean isQsyncFolder = false;
			String currentFolderPath = new String(currentPath);
			// The sync root is one breadcrumb entry but several path segments, so it is swapped
			// for a one-segment form before counting.
			if(mQsyncFolderPath.length() >0 && currentFolderPath.startsWith(mQsyncFolderPath)){
				currentFolderPath = currentFolderPath.replace(mQsyncFolderPath, "/Qsync");
			}
			String checkPathArray[] = currentFolderPath.split("/");
			int totalPathArrayLength = checkPathArray.length; 
			// The flag is true whenever the split has four or more parts, i.e. three or more
			// segments. setPath then shows the last parts, and each crumb sits a fixed distance
			// from the end.
			if(totalPathArrayLength>=4)
				isQsyncFolder = true;
			int sizeBefore = mLinkedCurrentFolderPath.size();
			switch(id)
			{
				// On a deep path the first crumb shows the fourth part from the end, so three pops
				// reach it. For "/A/B/C/D" the crumbs read A, B, C, D, and a click gives "/A".
				// Shallower paths clear to the top level.
				case com.zendavel.qfile.R.id.PathView1:
				{
					//clear all
					if(isQsyncFolder){
						mLinkedCurrentFolderPath.removeLast();
						mLinkedCurrentFolderPath.removeLast();
						mLinkedCurrentFolderPath.removeLast();
					}else{
						mLinkedCurrentFolderPath.clear();
					}
					break;
				}
				// A two-part split such as "/A" means this crumb is the current folder. On "/A/B"
				// the loop runs once for i = 2, popping one entry and giving "/A".
				case com.zendavel.qfile.R.id.PathView2:
				{
					// /path2 
					if(totalPathArrayLength == 2)
						return;
					if(isQsyncFolder){
						mLinkedCurrentFolderPath.removeLast();
						mLinkedCurrentFolderPath.removeLast();
					}else{
						for(int i=2;i<totalPathArrayLength;i++){
							mLinkedCurrentFolderPath.removeLast();
						}
					}
					break;
				}
				// A three-part split means this crumb is the current folder. Deeper paths pop one
				// entry.
				case com.zendavel.qfile.R.id.PathView3:
				{
					// /path3
					if(totalPathArrayLength == 3)
						return;
					if(isQsyncFolder)
						mLinkedCurrentFolderPath.removeLast();
					else{
						for(int i=3;i<totalPathArrayLength;i++){
							mLinkedCurrentFolderPath.removeLast();
						}
					}
					break;
				}
				// When shown, the fourth crumb is the current folder, so clicking it changes
				// nothing.
				case com.zendavel.qfile.R.id.PathView4:
				{
					if(totalPathArrayLength == 4 || totalPathArrayLength>4)
						return;
					break;
				}
			}
			shortenMyFavoriteRealPath(sizeBefore - mLinkedCurrentFolderPath.size());
			handlerInit.sendEmptyMessage(0);
		}
	};
	
	private View.OnClickListener enterAddFolderEvent = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Creating a folder needs a network. Without one, a toast is shown and no dialog
			// opens.
			if(!QCL_NetworkCheck.networkIsAvailable(UploadFolderSelector.this)) {
				Toast.makeText(UploadFolderSelector.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
				return;
			}
			EditText et;
			AlertDialog.Builder builder = new AlertDialog.Builder(UploadFolderSelector.this);
			// Tag 0 is set at the top level and at the team-folder root, where only a warning is
			// shown.
			if(Integer.parseInt(v.getTag().toString()) ==0 ){
				builder.setTitle(R.string.warning)
				.setMessage(R.string.cant_change)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
				 }})
				.show();
			}else{
				et = new EditText(UploadFolderSelector.this);
				et.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				et.setSingleLine(true);
				
				builder.setTitle(R.string.new_a_folder)
				.setMessage(R.string.folder_name)
				.setView(et)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try
							{
								// A name rejected by validateFileName shows a warning. The input
								// dialog has already closed at that point.
								if(!CommonFunctions.validateFileName(et.getText().toString()))
								{
									QBU_MessageDialog.show(UploadFolderSelector.this, R.string.warning, R.string.str_folder_name_is_empty);
									return;
								}
								// Forces the relist after creation to go to the server, so the new
								// folder appears.
								refreshFlag = true;
								Bundle bundle = new Bundle();
								bundle.putString(BackgroundOperationTask.PARAM_ADD_FOLDER, CommonFunctions.getRefinedFileName(et.getText().toString()));
								// The folder is created at the server path, which in favourites
								// mode is not the displayed path.
								String realCurrentPath = getCurrentRealPath(currentPath);
								new BackgroundOperationTask(realCurrentPath,bundle).execute("doAddFolderInCurrentPath");
							}
							catch(Exception e)
							{
								DebugLog.log(e);
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
					}).show();
				et.requestFocus();
				
				// The keyboard is requested 200 ms after show() rather than right away.
				et.postDelayed(new Runnable() {

					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)
								getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(et, 0);
					}
				}, 200);
			}
			
		}
	};
		
	/**
	 * Lets background code show the no-network toast from the main thread.
	 */
	public Handler noNetworkHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Toast.makeText(UploadFolderSelector.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Moves focus from the previously focused row to the selected one, for key navigation over
	 * rows whose items can take focus.
	 */
	AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener()
	{

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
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

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};
	
    /**
     * Runs on the worker thread and returns the entries for the current location, with no adapter
     * or header row. Exceptions are swallowed, and a null result sets mIsGetDataError.
     */
    private ArrayList<FileItem> getFileList(QCL_Server server)
    {
    	try
    	{
    		DebugLog.log("getFileList currentPath:" + currentPath);
    		mIsGetDataError = false;
    		// The location is saved for its list type before loading, so the spinner can return
    		// here even if the load fails.
    		if(fileListType != FILELIST_NO_SWITCH){
    			UploadFolderDetail LastFolderInfo = new UploadFolderDetail();
    			LastFolderInfo.setCurrentPath(currentPath);
    			LastFolderInfo.setMyFavoriteRealPath(mMyFavoriteRealPath);
    			LastFolderInfo.setLinkedCurrentFolderPath(getCurrentFolderPath());
    			if(mFileListLastPathMap == null)
    				mFileListLastPathMap = new ConcurrentHashMap<Integer, UploadFolderDetail>();
    			mFileListLastPathMap.put(fileListType, LastFolderInfo);
    		}
    		if(fileListType ==FILELIST_NAS_MYFAVORITE){
    			// Inside favourites, the server path comes from mMyFavoriteRealPath or is mapped
    			// from currentPath. It is then given a leading "/" and the team-folder prefix, as
    			// in getCurrentRealPath.
    			if (getCurrentFolderPath().size() > 0)
				{
    				String realCurrentPath = "";
					if(mMyFavoriteRealPath!= null && !mMyFavoriteRealPath.isEmpty() ){
						realCurrentPath = mMyFavoriteRealPath;
					}else{
						realCurrentPath = getMyFavoriteRealPath(currentPath);
					}
					if(!realCurrentPath.startsWith("/")){
						realCurrentPath = "/"+realCurrentPath;
					}
					if(realCurrentPath.startsWith("/qtf:")){
						realCurrentPath="/home/.Qsync/.qtf_TeamFolder"+realCurrentPath;
					}
					DebugLog.log("0607 getFileList realCurrentPath:" + realCurrentPath);
					fileList = ListController.getFolderList(session, realCurrentPath,this, serverRequestFailedHandler, true);
					((ImageView)findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton)).setTag(1);
				}
				else
				{
					// At the top of favourites, the cached favourites list is copied when present.
					// Otherwise it is fetched and cached through setMyFavoriteFolderList. Either
					// way the snapshot goes to fileListMyFavorite for later path mapping.
					ArrayList<FileItem> myfavoriteFilelist = new ArrayList<FileItem>();
					if (CommonResource.getMyFavoriteFolderList() != null && CommonResource.getMyFavoriteFolderList().size() > 0) {
						ArrayList<FileItem> myfavoriteList = new ArrayList<FileItem>();
						myfavoriteList.addAll(CommonResource.getMyFavoriteFolderList());
						fileList = myfavoriteList;
						myfavoriteFilelist.addAll(CommonResource.getMyFavoriteFolderList());
					} else {
						ArrayList<FileItem> myfavoriteList = ListController.getMyFavoriteList(session, server, this);
						CommonResource.setMyFavoriteFolderList(myfavoriteList);
						fileList.clear();
						if (myfavoriteList != null) {
							fileList = myfavoriteList;
							myfavoriteFilelist.addAll(CommonResource.getMyFavoriteFolderList());
						}
					}
					fileListMyFavorite = myfavoriteFilelist;
				}
    		} else {
	    		// The team-folder root lists team folders and caches them, and
	    		// getTeamFolderRealName uses that cache for deeper paths.
	    		if(currentPath.equals("/home/.Qsync/.qtf_TeamFolder"))
				{					
					ArrayList<FileItem> remotefolderList = ListController.getTeamFolderList(session, server, this, 1, serverRequestFailedHandler);
					fileList = remotefolderList;
					CommonResource.setTeamFolderList(remotefolderList);
					((ImageView)findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton)).setTag(1);
				}
				else if(getCurrentFolderPath().size() > 0)
				{
					// Inside a team folder, the third breadcrumb entry, without its leading
					// separator, is the display name. Its first occurrence in the path is replaced
					// by the real name. Pattern.quote and quoteReplacement keep regex characters
					// and "$" in either name literal.
					String currentRealpath = currentPath;
					if(currentPath.startsWith("/home/.Qsync/.qtf_TeamFolder")){
						String remoteFolderName = getCurrentFolderPath().get(2);
						if(getCurrentFolderPath().get(2).startsWith(File.separator)){
							remoteFolderName = getCurrentFolderPath().get(2).substring(1);
						}
						String realRemoteFolderName = CommonResource.getTeamFolderRealName(remoteFolderName);
						currentRealpath = currentRealpath.replaceFirst(Pattern.quote(remoteFolderName), Matcher.quoteReplacement(realRemoteFolderName));
					}
					fileList=ListController.getFolderList(session, currentRealpath, this, serverRequestFailedHandler,true);
					// At the sync root, when validNASFWversion accepts the firmware against
					// "4.3.0", an entry leading to the team-folder root is put first.
					if(currentPath.equals("/home/.Qsync")&& QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())){
						FileItem fi = new FileItem(getString(R.string.accepted_team_folder),"","","/home/.Qsync/.qtf_TeamFolder","","",true,CommonResource.TEAM_ROOT_FOLDER_TYPE,"","","","");
						fileList.add(0, fi);
					}
					((ImageView)findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton)).setTag(1);
				}
				else{
					// The top level lists writable share roots. The volume check below also needs
					// a non-null session and firmware accepted against "4.2.0".
					fileList = ListController.getWritableShareRootFolderList(session,this, serverRequestFailedHandler,true);
					// Support volume folders
					if(isSupportRemoteFolder() && session != null && QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())){
						SystemInfo systemInfo = SystemController.getSystemStatus(session);
						ArrayList<FileItem> volumeList = ListController.getWritableVolumeList(session, server, this,systemInfo);
						if(volumeList != null && volumeList.size()>0){
							fileList.addAll(volumeList);
						}
					}
					((ImageView)findViewById(com.zendavel.qfile.R.id.imageView_AddFolderButton)).setTag(0);
				}
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    	// A null list marks the load as failed for the next redraw.
    	if(fileList == null){
    		mIsGetDataError =true;
    	}
		return fileList;
    }
    
    /**
     * Builds one row per entry. Every row gets a title, but ItemImage is set only for entries
     * whose hasSubFolder() is true. The adapter also receives this activity, fileList and the
     * session. A null list leaves the previous adapter in place.
     */
    private void setFileList()
    {
    	FolderListSimpleAdapter folderListAdapter = null;
    	try
    	{
	        folderTitleList = new ArrayList<HashMap<String, Object>>();
	        if(fileList != null)
	        {
	            for(FileItem file : fileList)
	            {
	                folderMap = new HashMap<String, Object>();
	                if(file.hasSubFolder())
	                    folderMap.put("ItemImage", R.drawable.ico_more);
	                folderMap.put("ItemTitle", file.getName());
	                folderTitleList.add(folderMap);
	            }
	            
	            folderListAdapter = new FolderListSimpleAdapter(this, folderTitleList, com.zendavel.qfile.R.layout.folder_listview_item,
	            	new String[] {
	            		"ItemImage", "ItemTitle"},
	                new int[] {com.zendavel.qfile.R.id.ItemImage,R.id.ItemTitle}, this, fileList, session);
	        }
	        if(folderListAdapter != null)
	        	mListView.setAdapter(folderListAdapter);
	        mListView.setLongClickable(false);
	        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
	/**
	 * Runs one operation in the background, chosen by the name passed to execute(), and returns a
	 * listing that replaces fileList. mCurrentPath is a server path. Only the add-folder operation
	 * is started here, and it relists when done.
	 */
	private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>>{
		public static final String PARAM_ADD_FOLDER = "addFolder";
    	public static final int SUCCESS = 0;
    	public static final int PERMISSION_DENIED = 1;
    	public static final int REMOTEFOLDER_PERMISSION_ERROR = 2;
    	public String mCurrentPath = "";
    	Bundle mBundle = null;
    	private Dialog mProgressDialog;
    	private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
    	private ArrayList<FileItem> mTaskFileList = null;
    	/**
    	 * Set by the add-folder operation and read in onPostExecute to choose a warning.
    	 */
    	private int mErrorCode = SUCCESS; //Refer to PERMISSION_DENIED
    	
    	private class doListItemsInCurrentPath implements doBackgroundOperation{
    		@Override
    		public void invoke(){
    			DebugLog.log("++++++++");
				// Without a network the listing is null and a toast is posted to the main thread.
				if(!QCL_NetworkCheck.networkIsAvailable(UploadFolderSelector.this))
		    	{
		    		mTaskFileList = null;
		    		noNetworkHandler.sendEmptyMessage(0);
		    		return;
    			}
    			String xmlString= null;
    			// The top level is cached under the key "root" and other folders under their path.
    			if(mCurrentPath.equals("/")||mCurrentPath.equals("")){
    				xmlString = FileController.read(session.getServer(), "root", UploadFolderSelector.this);
    			}else{
    					xmlString = FileController.read(session.getServer(), mCurrentPath, UploadFolderSelector.this);
    			}

                DebugLog.log("refreshFlag: " + refreshFlag);
               	DebugLog.log("xmlString(from cache): " + xmlString.toString());
                // The condition reduces to refreshFlag being false and the cached text non-empty:
                // then the cache is parsed, otherwise the server is asked. Right after a folder is
                // created refreshFlag is true, so the server is always used.
                if(!refreshFlag && (refreshFlag || !xmlString.toString().equals("")))
				{
					
    				if(mCurrentPath.equals("/")||mCurrentPath.equals("")){
    					mTaskFileList = CacheParse.parseRoot(xmlString, session);	    					
    				}
    				else
    				{	
    					mTaskFileList = CacheParse.parse(xmlString, session, mCurrentPath, 0);	
    				}
				}
				else
				{

					// A server fetch follows getFileList: folder contents inside a folder, with
					// the team-folder entry at the sync root, or share roots plus volumes at the
					// top.
					if (mLinkedCurrentFolderPath.size() > 0)
					{	
						mTaskFileList = ListController.getFolderList(session, mCurrentPath,  UploadFolderSelector.this, serverRequestFailedHandler, true);
						
						if(mCurrentPath.equals("/home/.Qsync") && QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())){
							FileItem fi = new FileItem(getString(R.string.accepted_team_folder),"","","/home/.Qsync/.qtf_TeamFolder","","",true,CommonResource.TEAM_ROOT_FOLDER_TYPE,"","","","");
							mTaskFileList.add(0, fi);
						}
					}
					else
					{
						mTaskFileList = ListController.getWritableShareRootFolderList(session,UploadFolderSelector.this, serverRequestFailedHandler,true);
						
						if(isSupportRemoteFolder() && session != null && QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())){
							SystemInfo systemInfo = SystemController.getSystemStatus(session);
							ArrayList<FileItem> volumeList = ListController.getWritableVolumeList(session, SelServer,UploadFolderSelector.this,systemInfo);
							if(volumeList != null && volumeList.size()>0){
								mTaskFileList.addAll(volumeList);
							}
						}
					}
					// Cleared after a server fetch, so later listings may use the cache again.
					refreshFlag = false;
				}
    		}
    	}
    	
    	private class doAddFolderInCurrentPath implements doBackgroundOperation{
    		@Override
    		public void invoke(){
               // Creates the folder named in the bundle. Result 4 maps to PERMISSION_DENIED and 46
               // to REMOTEFOLDER_PERMISSION_ERROR; other results leave SUCCESS. It then always
               // relists. A null or empty name does nothing.
               if(mBundle != null){
            	   String folderName = mBundle.getString(PARAM_ADD_FOLDER);

            	   if(folderName != null && !folderName.equals("")){
            		   int resultCode = ListController.addFolder(session, mCurrentPath, folderName, serverRequestFailedHandler);
            		   if(resultCode == 4){
            			   mErrorCode = PERMISSION_DENIED;
            		   }else if(resultCode == 46){
            			   mErrorCode = REMOTEFOLDER_PERMISSION_ERROR;
            		   }
            		   mOperationMap.get("doListItemsInCurrentPath").invoke();
            	   }
            	   
               }
    		}
    	}

    	/**
    	 * Both operations are registered under their class names, and the string given to
    	 * execute() must match one of them.
    	 */
    	public BackgroundOperationTask(String currentPath,Bundle bundle){
    		mCurrentPath = currentPath;
    		mBundle = bundle;
    		mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
    		mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
    	}
    	
		@Override
		protected void onPreExecute() {
			DebugLog.log("onPreExecute() called");
			super.onPreExecute();
			try{
				// Redraws first, then shows a cancelable dialog. Dismissing that dialog cancels
				// the task, and a cancelled task skips applying its result in onPostExecute.
				initViewComponents();
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(UploadFolderSelector.this, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new Dialog.OnDismissListener() {
					
					@Override 
					public void onDismiss(DialogInterface dialog) { 
						// cancel AsyncTask 
						BackgroundOperationTask.this.cancel(true); 
					} 
				});
			}catch(Exception ex){
				DebugLog.log(ex);
				cancel(true); 
			}
			DebugLog.log("onPreExecute() left");
		}

		@Override
		protected ArrayList<FileItem> doInBackground(String... currentOperation) {
			DebugLog.log("doInBackground(String... currentOperation) called");
			try{
				// An unknown name finds no operation. The exception is caught and onCancelled is
				// called directly, which clears refreshFlag.
				if(currentOperation[0] != null){
					DebugLog.log("currentOperation: "+ currentOperation[0]);
					mOperationMap.get(currentOperation[0]).invoke();
				}else{
					DebugLog.log("Shall not happen! currentOperation[0] is null!");
				}
			}catch(Exception ex){
				DebugLog.log(ex);
				onCancelled();
			}
			if(mTaskFileList != null)
				DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): "+ mTaskFileList.size());
			return mTaskFileList;
		}

		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if(isCancelled()){
                 if(mTaskFileList != null && mTaskFileList.size()>0)
                	 mTaskFileList.clear();
                mProgressDialog = null;
            }
			refreshFlag = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<FileItem> result) {
			DebugLog.log("onPostExecute() called");
			super.onPostExecute(result);
			if(!isCancelled()){
				fileList = result;
				if(result != null)
					DebugLog.log("fileList.size(): "+ fileList.size());
				initViewComponents();
				if(result != null && result.size() > 0){
					mListView.setVisibility(View.VISIBLE);
				}
				refreshFlag = false;
				handler.sendEmptyMessage(0);
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					DebugLog.log("mProgressDialog.dismiss()");
					mProgressDialog.dismiss();
				}
				if(mErrorCode!=SUCCESS){
					switch(mErrorCode) {
						case PERMISSION_DENIED:
							QBU_MessageDialog.show(UploadFolderSelector.this, R.string.warning,
									R.string.str_permission_denied);
							break;
						case REMOTEFOLDER_PERMISSION_ERROR:
							QBU_MessageDialog.show(UploadFolderSelector.this, R.string.warning,
									CommonResource.getRemoteFolderorPermissionErrorId());
							break;
						default:
							break;
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
    
	public interface doBackgroundOperation{
		public void invoke();
	}
    
	/**
	 * Moves many items. Runs of consecutive items with the same source folder go in one multiMove
	 * call. For paths [A, A, B] and names [x, y, z]: x is held; y is added and, as the next path B
	 * differs, A is sent with [x, y]; z is last, so B is sent with [z].
	 */
	public class AsyncMultiMoveTask extends AsyncTask<Void, Void, Integer> {
		private Dialog mProgressDialog;
		private ArrayList<String> mName;
		private ArrayList<String> mPaths;
		private int mOverwriteRule = 0;
		
    	public AsyncMultiMoveTask(int rule)
    	{
    		mOverwriteRule = rule;
    	}
    	
		@Override
		protected void onPreExecute() {
			DebugLog.log("onPreExecute() called");
			super.onPreExecute();
			try{
				// The name and path lists are parallel: index i in both describes the same item.
				mName = getIntent().getExtras().getStringArrayList(FILELIST_FILENAME);
				mPaths = getIntent().getExtras().getStringArrayList(FILELIST_ORIGINALPATH);
					
				DebugLog.log("ProgressDialog.show()");
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(UploadFolderSelector.this, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new Dialog.OnDismissListener() {		
					@Override 
					public void onDismiss(DialogInterface dialog) { 
						// cancel AsyncTask 
						cancel(true); 
					} 
				});
			}catch(Exception ex){
				DebugLog.log(ex);
				cancel(true);
			}
			DebugLog.log("onPreExecute() left");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer ret = 0;
			ArrayList<String> selMoveName;
			try {
				selMoveName = new ArrayList<String>();
				// Cached listings are stored under getCacheDir by URL-encoded path. The
				// destination and every source are removed so later listings come from the server.
				CacheParse.deleteCache(getCacheDir() + "/"+ URLEncoder.encode(mUploadFolderPath, "UTF-8"));
				for (int i = 0; i < mPaths.size(); i++) {
					CacheParse.deleteCache(getCacheDir() + "/"+ URLEncoder.encode(mPaths.get(i), "UTF-8"));
				}
				NasDaemonTaskState result = new NasDaemonTaskState();
				String currentPath = mPaths.get(0);
				selMoveName = new ArrayList<String>();
				for(int i = 0;i<mPaths.size();i++){
					result = new NasDaemonTaskState();
					// The first item that check rejects ends the loop and returns ret as it
					// stands, which is 0 if no group has been sent yet.
					if(check(mPaths.get(i), mUploadFolderPath, mName.get(i))){
						return ret;
					}else{
						selMoveName.add(mName.get(i));
						int tempI = i+1;
						
						if(tempI < mPaths.size()){
							if(!currentPath.equals(mPaths.get(tempI))){
								result=ListController.multiMove(session, mPaths.get(i), selMoveName,selMoveName.size(), mUploadFolderPath, serverRequestFailedHandler, mOverwriteRule,UploadFolderSelector.this);
								// Status 1 registers a BackgroundMoveTask with the returned pid so
								// the move can be tracked. ret keeps the status of the last call
								// that returned 1, 4 or 46.
								if(result.getStatus() == 1){
									String mSourceDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mPaths.get(i)); 
									String mDestinationDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
									BackgroundMoveTask backgroundMoveTask = new BackgroundMoveTask.Builder()
										.setSession(session)
										.setStartTime(TimeHelper.getDateTimeNow())
										.setPid(result.getPid())
										.setSource(mPaths.get(i))
										.setDestination(mUploadFolderPath)
										.setSourceDisplay(mSourceDisplay)
										.setDestinationDisplay(mDestinationDisplay)
										.setFileList(selMoveName)
										.build();
									BackgroundTaskManager.getInstance().add(backgroundMoveTask);
									ret = 1;
								}else if(result.getStatus() == 4){
									ret = 4;
								}else if(result.getStatus() == 46){
									ret = 46;
								}
								currentPath = mPaths.get(tempI);
								selMoveName.clear();
							}
						}else{
							result=ListController.multiMove(session, mPaths.get(i), selMoveName,selMoveName.size(), mUploadFolderPath, serverRequestFailedHandler, mOverwriteRule,UploadFolderSelector.this);
							if(result.getStatus() == 1){
								String mSourceDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mPaths.get(i)); 
								String mDestinationDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
								BackgroundMoveTask backgroundMoveTask = new BackgroundMoveTask.Builder()
									.setSession(session)
									.setStartTime(TimeHelper.getDateTimeNow())
									.setPid(result.getPid())
									.setSource(mPaths.get(i))
									.setDestination(mUploadFolderPath)
									.setSourceDisplay(mSourceDisplay)
									.setDestinationDisplay(mDestinationDisplay)
									.setFileList(selMoveName)
									.build();
								BackgroundTaskManager.getInstance().add(backgroundMoveTask);
								ret = 1;
							}else if(result.getStatus() == 4){
								ret = 4;
							}else if(result.getStatus() == 46){
								ret = 46;
							}
							currentPath = mPaths.get(i);
							selMoveName.clear();
						}
					}
				}
			}catch (Exception e) {
				DebugLog.log(e);
			}
			return ret;
		}

		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if(isCancelled())
                mProgressDialog = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
			}
			if (result == 0)
			{
				Toast.makeText(UploadFolderSelector.this, R.string.source_same,
         		   Toast.LENGTH_SHORT).show();
				finish();
			}else if(result == 4){
				Toast.makeText(UploadFolderSelector.this, R.string.str_permission_denied,
         		   Toast.LENGTH_SHORT).show();
				finish();
			}else if(result == 46){
				Toast.makeText(UploadFolderSelector.this, CommonResource.getRemoteFolderorPermissionError(UploadFolderSelector.this),
						Toast.LENGTH_LONG).show();
				finish();
			}else{
				Intent backgroundTaskIntent = new Intent();
				backgroundTaskIntent.putExtra("bg_task_page_type", 4);
				backgroundTaskIntent.setClass(UploadFolderSelector.this,QfileBackgroundTaskActivity.class);
				backgroundTaskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				backgroundTaskIntent.putExtra("server",SelServer);
				UploadFolderSelector.this.setResult(RESULT_OK);
				startActivity(backgroundTaskIntent);
				finish();
			}
		}
	}
	/**
	 * Moves one item and maps the result like the multi move.
	 */
	public class AsyncMoveTask extends AsyncTask<Void, Void, Integer> {
		private Dialog mProgressDialog;
		private String mName;
		private String mPath;
		private int mOverwriteRule = 0;

		
    	public AsyncMoveTask(int rule)
    	{
    		mOverwriteRule = rule;    		
    	}

		@Override
		protected void onPreExecute() {
			DebugLog.log("onPreExecute() called");
			super.onPreExecute();
			try{
				mName = getIntent().getExtras().getString(FILELIST_FILENAME);
				mPath = getIntent().getExtras().getString(FILELIST_ORIGINALPATH);
				
				DebugLog.log("ProgressDialog.show()");
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(UploadFolderSelector.this, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new Dialog.OnDismissListener() {		
					@Override 
					public void onDismiss(DialogInterface dialog) { 
						// cancel AsyncTask 
						cancel(true); 
					} 
				});
			}catch(Exception ex){
				DebugLog.log(ex);
				cancel(true);
			}
			DebugLog.log("onPreExecute() left");
		}
				
		@Override
		protected Integer doInBackground(Void... params) {
			Integer ret = 0;
			try {
				// Both the destination and the source listings are dropped from the cache.
				CacheParse.deleteCache(getCacheDir() + "/"+ URLEncoder.encode(mUploadFolderPath, "UTF-8"));
				CacheParse.deleteCache(getCacheDir() + "/"+ URLEncoder.encode(mPath, "UTF-8"));
				
				NasDaemonTaskState state = new NasDaemonTaskState();
				// Status 1 registers a tracked BackgroundMoveTask holding just this item's name.
				// Status 4 and 46 pass through as result codes.
				state = ListController.moveFile(session,mPath,mName,mUploadFolderPath, serverRequestFailedHandler, mOverwriteRule,UploadFolderSelector.this);
				if(state.getStatus() == 1){
					ArrayList<String> fileList = new ArrayList<String>();
					fileList.add(mName);
					String mSourceDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mPath); 
					String mDestinationDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
					BackgroundMoveTask backgroundMoveTask = new BackgroundMoveTask.Builder()
						.setSession(session)
						.setStartTime(TimeHelper.getDateTimeNow())
						.setPid(state.getPid())
						.setSource(mPath)
						.setDestination(mUploadFolderPath)
						.setSourceDisplay(mSourceDisplay)
						.setDestinationDisplay(mDestinationDisplay)
						.setFileList(fileList)
						.build();
					BackgroundTaskManager.getInstance().add(backgroundMoveTask);
					ret = 1;
				}else if(state.getStatus() == 4){
					ret = 4;
				}else if(state.getStatus() == 46){
					ret = 46;
				}
			}catch (Exception e) {
				DebugLog.log(e);
			}
			return ret;
		}
		
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if(isCancelled())
                mProgressDialog = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
			}
			if (result == 0)
			{
				Toast.makeText(UploadFolderSelector.this, R.string.source_same,
         		   Toast.LENGTH_SHORT).show();
				finish();
			}
			else if(result == 4){
				Toast.makeText(UploadFolderSelector.this, R.string.str_permission_denied,
         		   Toast.LENGTH_SHORT).show();
				finish();
			}
			else if(result == 46){
				Toast.makeText(UploadFolderSelector.this, CommonResource.getRemoteFolderorPermissionError(UploadFolderSelector.this),
						Toast.LENGTH_LONG).show();
				finish();
			}
			else{
				Intent backgroundTaskIntent = new Intent();
				backgroundTaskIntent.putExtra("bg_task_page_type", 4);
				backgroundTaskIntent.setClass(UploadFolderSelector.this,QfileBackgroundTaskActivity.class);
				backgroundTaskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				backgroundTaskIntent.putExtra("server",SelServer);
				UploadFolderSelector.this.setResult(RESULT_OK);
				startActivity(backgroundTaskIntent);
				finish();
			}
		}
	}
	
	/**
	 * Copies many items, grouped by consecutive source folder exactly as in AsyncMultiMoveTask.
	 * Only the destination cache is removed; source listings keep their cache.
	 */
	public class AsyncMultiCopyTask extends AsyncTask<Void, Void, Integer> {
		private Dialog mProgressDialog;
		private ArrayList<String> mName;
		private ArrayList<String> mPaths;
		private int mOverwriteRule = 0;

    	public AsyncMultiCopyTask(int rule)
    	{
    		mOverwriteRule = rule;    		
    	}

		@Override
		protected void onPreExecute() {
			DebugLog.log("onPreExecute() called");
			super.onPreExecute();
			try{
				mName = getIntent().getExtras().getStringArrayList(FILELIST_FILENAME);
				mPaths = getIntent().getExtras().getStringArrayList(FILELIST_ORIGINALPATH);

				DebugLog.log("ProgressDialog.show()");
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(UploadFolderSelector.this, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new Dialog.OnDismissListener() {		
					@Override 
					public void onDismiss(DialogInterface dialog) { 
						// cancel AsyncTask 
						cancel(true); 
					} 
				});
			}catch(Exception ex){
				DebugLog.log(ex);
				cancel(true);
			}
			DebugLog.log("onPreExecute() left");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer ret = 0;
			ArrayList<String> selCopyName;
			try {
				selCopyName = new ArrayList<String>();
				CacheParse.deleteCache(getCacheDir() + "/"+ URLEncoder.encode(mUploadFolderPath, "UTF-8"));
				NasDaemonTaskState result = new NasDaemonTaskState();
				String currentPath = mPaths.get(0);
				selCopyName = new ArrayList<String>();
				 result = new NasDaemonTaskState();
				for(int i = 0;i<mPaths.size();i++){
					result = new NasDaemonTaskState();
					if(check(mPaths.get(i), mUploadFolderPath, mName.get(i))){
						return ret;
					}else{
						selCopyName.add(mName.get(i));
						int tempI = i+1;
						
						if(tempI < mPaths.size()){
							if(!currentPath.equals(mPaths.get(tempI))){
								result = ListController.multiCopy(session, mPaths.get(i), selCopyName,selCopyName.size(), mUploadFolderPath, serverRequestFailedHandler, mOverwriteRule,UploadFolderSelector.this);
								if(result.getStatus() == 1){
									String mSourceDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mPaths.get(i)); 
									String mDestinationDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
									BackgroundCopyTask backgroundCopyTask = new BackgroundCopyTask.Builder()
										.setSession(session)
										.setStartTime(TimeHelper.getDateTimeNow())
										.setPid(result.getPid())
										.setSource(mPaths.get(i))
										.setDestination(mUploadFolderPath)
										.setSourceDisplay(mSourceDisplay)
										.setDestinationDisplay(mDestinationDisplay)
										.setFileList(selCopyName)
										.build();
									BackgroundTaskManager.getInstance().add(backgroundCopyTask);
									ret = 1;
								}else if(result.getStatus() == 4){
									ret = 4;
								}else if(result.getStatus() == 46){
									ret = 46;
								}
								currentPath = mPaths.get(tempI);
								selCopyName.clear();
							}
						}else{
							result = ListController.multiCopy(session, mPaths.get(i), selCopyName,selCopyName.size(), mUploadFolderPath, serverRequestFailedHandler,mOverwriteRule,UploadFolderSelector.this);
							if(result.getStatus() == 1){
								String mSourceDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mPaths.get(i)); 
								String mDestinationDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
								BackgroundCopyTask backgroundCopyTask = new BackgroundCopyTask.Builder()
									.setSession(session)
									.setStartTime(TimeHelper.getDateTimeNow())
									.setPid(result.getPid())
									.setSource(mPaths.get(i))
									.setDestination(mUploadFolderPath)
									.setSourceDisplay(mSourceDisplay)
									.setDestinationDisplay(mDestinationDisplay)
									.setFileList(selCopyName)
									.build();
								BackgroundTaskManager.getInstance().add(backgroundCopyTask);
								ret = 1;
							}else if(result.getStatus() == 4){
								ret = 4;
							}else if(result.getStatus() == 46){
								ret = 46;
							}
							currentPath = mPaths.get(i);
							selCopyName.clear();
						}
					}
				}
			}catch (Exception e) {
				DebugLog.log(e);
			}
			return ret;
		}
		
		@Override
		protected void onCancelled() {
			// Unlike the move tasks, this drops the dialog reference without checking
			// isCancelled().
			DebugLog.log("onCancelled() called");
			mProgressDialog = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
			}
			if (result == 0)
			{
				Toast.makeText(UploadFolderSelector.this, R.string.source_same,
        		   Toast.LENGTH_SHORT).show();
				finish();
			}
			else if(result == 4){
				Toast.makeText(UploadFolderSelector.this, R.string.str_permission_denied,
         		   Toast.LENGTH_SHORT).show();
				finish();
			}
			else if(result == 46){
				Toast.makeText(UploadFolderSelector.this, CommonResource.getRemoteFolderorPermissionError(UploadFolderSelector.this),
						Toast.LENGTH_LONG).show();
				finish();
			}
			else{
				Intent backgroundTaskIntent = new Intent();
				backgroundTaskIntent.putExtra("bg_task_page_type", 4);
				backgroundTaskIntent.setClass(UploadFolderSelector.this,QfileBackgroundTaskActivity.class);
				backgroundTaskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				backgroundTaskIntent.putExtra("server",SelServer);
				UploadFolderSelector.this.startActivity(backgroundTaskIntent);
				finish();
			}
		}
	}
	
	/**
	 * Copies one item. Only the destination cache is removed before the request.
	 */
	public class AsyncCopyTask extends AsyncTask<Void, Void, Integer> {
		private Dialog mProgressDialog;
		private String mName;
		private String mPath;
		private int mOverwriteRule = 0;

    	public AsyncCopyTask(int rule)
    	{
    		mOverwriteRule = rule;    		
    	}

		@Override
		protected void onPreExecute() {
			DebugLog.log("onPreExecute() called");
			super.onPreExecute();
			try{
				mName = getIntent().getExtras().getString(FILELIST_FILENAME);
				mPath = getIntent().getExtras().getString(FILELIST_ORIGINALPATH);
				
				DebugLog.log("ProgressDialog.show()");
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(UploadFolderSelector.this, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new Dialog.OnDismissListener() {		
					@Override 
					public void onDismiss(DialogInterface dialog) { 
						// cancel AsyncTask 
						cancel(true); 
					} 
				});
			}catch(Exception ex){
				DebugLog.log(ex);
				cancel(true);
			}
			DebugLog.log("onPreExecute() left");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer ret = 0;
			NasDaemonTaskState result;
					 
			try {
				CacheParse.deleteCache(getCacheDir() + "/"+ URLEncoder.encode(mUploadFolderPath, "UTF-8"));
			
				result = new NasDaemonTaskState();
				result = ListController.copyFile(session,mPath,mName,mUploadFolderPath, serverRequestFailedHandler, mOverwriteRule,UploadFolderSelector.this);
				if(result.getStatus() == 1){
					ArrayList<String> fileList = new ArrayList<String>();
					fileList.add(mName);
					String mSourceDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mPath); 
					String mDestinationDisplay = CommonResource.transferRealtoDispalyPath(UploadFolderSelector.this, mUploadFolderPath);
					BackgroundCopyTask backgroundCopyTask = new BackgroundCopyTask.Builder()
						.setSession(session)
						.setStartTime(TimeHelper.getDateTimeNow())
						.setPid(result.getPid())
						.setSource(mPath)
						.setDestination(mUploadFolderPath)
						.setSourceDisplay(mSourceDisplay)
						.setDestinationDisplay(mDestinationDisplay)
						.setFileList(fileList)
						.build();
					BackgroundTaskManager.getInstance().add(backgroundCopyTask);
					ret = 1;
				}else if(result.getStatus() == 4){
					ret = 4;
				}else if(result.getStatus() == 46){
					ret = 46;
				}
			}catch (Exception e) {
				DebugLog.log(e);
			}
			return ret;
		}
		
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			mProgressDialog = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				DebugLog.log("mProgressDialog.dismiss()");
				mProgressDialog.dismiss();
			}
			if (result == 0)
			{
				Toast.makeText(UploadFolderSelector.this, R.string.source_same,
        		   Toast.LENGTH_SHORT).show();
				finish();
			}
			else if(result == 4){
				Toast.makeText(UploadFolderSelector.this, R.string.str_permission_denied,
        		   Toast.LENGTH_SHORT).show();
				finish();
			}
			else if(result == 46){
				Toast.makeText(UploadFolderSelector.this, CommonResource.getRemoteFolderorPermissionError(UploadFolderSelector.this),
						Toast.LENGTH_LONG).show();
				finish();
			}
			else{
				Intent backgroundTaskIntent = new Intent();
				backgroundTaskIntent.putExtra("bg_task_page_type", 4);
				backgroundTaskIntent.setClass(UploadFolderSelector.this,QfileBackgroundTaskActivity.class);
				backgroundTaskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				backgroundTaskIntent.putExtra("server",SelServer);
				UploadFolderSelector.this.startActivity(backgroundTaskIntent);
				finish();
			}
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
            if(mLinkedCurrentFolderPath.size() > 0)
			{
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
			else
			{
				if(method == MODE_PICK_PHOTO_AUTO_UPLOAD_FOLDER)
				{
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(UploadFolderSelector.this,
							ChoosePhotoAutoUploadServer.class);
					if(isMonitorFolderServer){
						intent.putExtra("chooseFrom", "MonitorFolder");
					}else if (isOpeninServer) {
						intent.putExtra("chooseFrom", "OpenIn");
					} else if (SelServer.isQGenie()) {
						intent.putExtra("chooseFrom", "QGenie");
					} else {
						intent.putExtra("chooseFrom", "QNAP");
					}
					intent.putExtra("server", SelServer);
					startActivity(intent);
				}	
				
				finish();
				return super.onKeyDown(keyCode, event);
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns the live list, not a copy, so callers that change it change the browsing state.
	 */
	public LinkedList<String> getCurrentFolderPath()
	{
		return mLinkedCurrentFolderPath;
	}
	
	/**
	 * Replaces the list reference. Later redraws and loads read the new list.
	 */
	public void setCurrentFolderPath(LinkedList<String> path)
	{
		mLinkedCurrentFolderPath = path;
	}
	
	public void setUploadFolderPath(String path)
	{
		mUploadFolderPath = path;
	}
	
	public String getUploadFolderPath()
	{
		return mUploadFolderPath;
	}
	
	/**
	 * True only for the four copy and move modes. It gates adding volume folders to the top-level
	 * list.
	 */
	private boolean isSupportRemoteFolder(){
		boolean result = true;
		if(method == MODE_COPY_FILE || method == MODE_MOVE_FILE || method == MODE_MULTICOPY_FILE || method == MODE_MULTIMOVE_FILE)
			result = true;
		else
			result = false;
		return result;
	}
	public SharedPreferences getSettings() {
		return settings;
	}
	
    /**
     * Rewrites a home-folder path into its per-user form so check compares like with like. A
     * trailing separator is added so "/home" also matches, then removed again. With user "u":
     * "/home/a" becomes "/homes/u/a", "/home" becomes "/homes/u", and null or empty gives "".
     */
    private String getComparePath(String path,String username)
    {
    	String comparePath = "";
    	if(path == null || path.isEmpty()){
    		return comparePath;
    	}
		comparePath = path+File.separator;
    	if(comparePath.startsWith("/home/")){
    		comparePath = comparePath.replace("/home/", "/homes/"+username+File.separator);
    	}
    	return comparePath.substring(0, comparePath.length() - 1);
    }

	/**
	 * Returns true when the destination path2 is the source folder path1, or for a dotless name
	 * the item itself or a folder inside it. Source "/P/a", name "b", destination "/P/a/b/c": the
	 * parts ["", "P", "a"] prefix ["", "P", "a", "b", "c"] and the next part is "b", so the result
	 * is true. Destination "/P/a/z" gives false.
	 */
	private boolean check(String path1 , String path2, String fileName)
	{
		path1 = SelServer != null? getComparePath(path1,SelServer.getUsername()):path1;
		path2 = SelServer != null? getComparePath(path2,SelServer.getUsername()):path2;
		String[] pathArray1 = path1.split("/");
		String[] pathArray2 = path2.split("/");

		// A name containing a dot is never treated as a folder, so only the same-folder case below
		// applies to it.
		if( pathArray1.length < pathArray2.length 
				&& fileName.lastIndexOf(".") == -1 )
		{
			for(int i = 0; i<pathArray1.length;i++)
			{
				if(pathArray2[i].toString().equals(pathArray1[i].toString()))
				{
					if(i == pathArray1.length - 1 && 
							!fileName.toString().equals(pathArray2[pathArray1.length]))
					{
						return false;
					}
					continue;
				}
				else
					return false;
			}
			return true;
		}
		else if(pathArray1.length == pathArray2.length)
		{
			for(int i = 0; i<pathArray1.length;i++)
			{
				if(pathArray2[i].toString().equals(pathArray1[i].toString()))
					continue;
				else
					return false;
			}
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Fills up to four breadcrumb views for the path and attaches pathEvent to each. The sync root
	 * is shortened to one segment first, so the views match breadcrumb entries. The back button's
	 * next-down focus goes to the last visible crumb.
	 */
	private void setPath(String path)
	{
		TextView pathView1 = (TextView)this.findViewById(com.zendavel.qfile.R.id.CurrentPath);
		TextView pathView2 = (TextView)this.findViewById(com.zendavel.qfile.R.id.CurrentPath2);
		TextView pathView3 = (TextView)this.findViewById(com.zendavel.qfile.R.id.CurrentPath3);
		TextView pathView4 = (TextView)this.findViewById(com.zendavel.qfile.R.id.CurrentPath4);	
		
		String currentFolderPath = new String(path);
		if(mQsyncFolderPath.length() >0 && currentFolderPath.startsWith(mQsyncFolderPath)){
			currentFolderPath = currentFolderPath.replace(mQsyncFolderPath, "/Qsync");
		}
		
		String[] pathArray = currentFolderPath.split("/");
		// "/" splits into zero parts.
		if (pathArray.length == 0) // Root had no path
		{
			pathView1.setText("/");
			pathView2.setVisibility(View.INVISIBLE);
			pathView3.setVisibility(View.INVISIBLE);
			pathView4.setVisibility(View.INVISIBLE);
			findViewById(com.zendavel.qfile.R.id.PathView2).setVisibility(View.INVISIBLE);
			findViewById(com.zendavel.qfile.R.id.PathView3).setVisibility(View.INVISIBLE);
			findViewById(com.zendavel.qfile.R.id.PathView4).setVisibility(View.INVISIBLE);	
			Button backButton = (Button)findViewById(com.zendavel.qfile.R.id.backButton);
			backButton.setNextFocusDownId(com.zendavel.qfile.R.id.PathView1);
		}
		else
		{
			pathView1.setText("/");
			switch(pathArray.length)
			{
				// A single part comes from an empty string.
				case 1:		// /
				{
					pathView2.setVisibility(View.INVISIBLE);
					pathView3.setVisibility(View.INVISIBLE);
					pathView4.setVisibility(View.INVISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView2).setVisibility(View.INVISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView3).setVisibility(View.INVISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView4).setVisibility(View.INVISIBLE);	
					Button backButton = (Button)findViewById(com.zendavel.qfile.R.id.backButton);
					backButton.setNextFocusDownId(com.zendavel.qfile.R.id.PathView1);
					break;
				}
				case 2:		// /path2 
				{
					pathView2.setVisibility(View.VISIBLE);
					pathView3.setVisibility(View.INVISIBLE);
					pathView4.setVisibility(View.INVISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView2).setVisibility(View.VISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView3).setVisibility(View.INVISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView4).setVisibility(View.INVISIBLE);
					Button backButton = (Button)findViewById(com.zendavel.qfile.R.id.backButton);
					backButton.setNextFocusDownId(com.zendavel.qfile.R.id.PathView2);
					pathView2.setText(pathArray[1]);
					break;
				}
				case 3:	// /path2 path3
				{
					pathView2.setVisibility(View.VISIBLE);
					pathView3.setVisibility(View.VISIBLE);
					pathView4.setVisibility(View.INVISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView2).setVisibility(View.VISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView3).setVisibility(View.VISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView4).setVisibility(View.INVISIBLE);
					Button backButton = (Button)findViewById(com.zendavel.qfile.R.id.backButton);
					backButton.setNextFocusDownId(com.zendavel.qfile.R.id.PathView3);
					pathView2.setText(pathArray[1]);
					pathView3.setText(pathArray[2]);
					break;						
				}
				// Deep paths show the last four parts. "/A/B/C/D" splits into ["", "A", "B", "C",
				// "D"], so the crumbs read A, B, C, D. "/A/B/C" splits into four parts, and the
				// empty first part shows as "/".
				default:	// / path3 path4 path(last)
				{
					pathView2.setVisibility(View.VISIBLE);
					pathView3.setVisibility(View.VISIBLE);
					pathView4.setVisibility(View.VISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView2).setVisibility(View.VISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView3).setVisibility(View.VISIBLE);
					findViewById(com.zendavel.qfile.R.id.PathView4).setVisibility(View.VISIBLE);
					Button backButton = (Button)findViewById(com.zendavel.qfile.R.id.backButton);
					backButton.setNextFocusDownId(com.zendavel.qfile.R.id.PathView4);
					
					if(pathArray[pathArray.length - 4].equals(""))
						pathView1.setText("/");
					else
						pathView1.setText(pathArray[pathArray.length - 4]);
					pathView2.setText(pathArray[pathArray.length - 3]);
					pathView3.setText(pathArray[pathArray.length - 2]);
					pathView4.setText(pathArray[pathArray.length - 1]);
					break;	
				}
			}
		}
		((ImageView)this.findViewById(com.zendavel.qfile.R.id.PathView1)).setOnClickListener(pathEvent);
		((ImageView)this.findViewById(com.zendavel.qfile.R.id.PathView2)).setOnClickListener(pathEvent);
		((ImageView)this.findViewById(com.zendavel.qfile.R.id.PathView3)).setOnClickListener(pathEvent);
		((ImageView)this.findViewById(com.zendavel.qfile.R.id.PathView4)).setOnClickListener(pathEvent);

		// With an empty list, focus goes to the confirm button.
		if(fileList != null && fileList.size() == 0 &&
				confirmButton != null)
			confirmButton.requestFocus();
	}
	
	/**
	 * Asks how to handle name clashes, then starts the copy or move task for mode with the chosen
	 * rule. The options are overwrite, skip and, when supportRename accepts the server, rename.
	 * The rule is the clicked row's position: 0, 1 or 2 in that order.
	 */
	public void showCopyMovePolicyDlg(Context mContext, String nasVersion, final int mode)
	{
		if (mContext == null)
			return;
		try
		{
			ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> item = new HashMap<String, Object>();
			item.put("item_master_info", mContext.getString(R.string.rule_overwirte));
			itemList.add(item);
			item = new HashMap<String, Object>();
			item.put("item_master_info", mContext.getString(R.string.rule_skip));
			itemList.add(item);
			if(CommonResource.supportRename(SelServer))
			{
				item = new HashMap<String, Object>();
				item.put("item_master_info", mContext.getString(R.string.rename));
				itemList.add(item);
			}
			
			// Cleared for each dialog, so an earlier tick is not carried over.
			isRememberSelect = false;
	        QBU_DialogManagerV2.showMultiItemDialog(mContext, mContext.getString(R.string.str_for_file_with_the_same_name), 
	        		itemList
					, null, true, false, new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked)
							{
								isRememberSelect = true;
							}
							else
							{
								isRememberSelect = false;
							}
							
						}
					}, null, true,new View.OnClickListener(){
	        	@Override
				public void onClick(View v) {
					QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag ();
					// When the row has no QBU_UtilViewHolder tag, the rule stays 0.
					int overwriteRule = 0;
					if(holder != null)
					{
						overwriteRule = holder.position; 
					}
					
					if(QBU_DialogMgr.getInstance() != null){
						QBU_DialogMgr.getInstance().closeDialog();
					}
					
					// A ticked box saves the rule against the session server's id, and
					// getCopyMovePolicy then returns it so later operations on that server skip
					// the dialog.
					if(isRememberSelect)
					{
						ServerExtraInfoController svrExtraInfoController = ServerExtraInfoController.getInstance(UploadFolderSelector.this);
						if(svrExtraInfoController != null){
							if(session != null && session.getServer() != null)
								svrExtraInfoController.insertCopymovePolicy(session.getServer().getUniqueID(), overwriteRule);
						}
					}
					switch(mode){
					case UploadFolderSelector.MODE_MOVE_FILE:
						new AsyncMoveTask(overwriteRule).execute();
						break;
					case UploadFolderSelector.MODE_COPY_FILE:
						new AsyncCopyTask(overwriteRule).execute();
						break;
					case UploadFolderSelector.MODE_MULTIMOVE_FILE:
						new AsyncMultiMoveTask(overwriteRule).execute();
						break;
					case UploadFolderSelector.MODE_MULTICOPY_FILE:
						new AsyncMultiCopyTask(overwriteRule).execute();
						break;
					default:
						break;
					}
				}});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Looks up the stored rule for the session's server. A missing controller, session, server or
	 * record, or any exception, leaves the default.
	 */
	private int getCopyMovePolicy()
	{
		// 999 means no policy has been remembered for this server
		int copymovePolicy = 999;
		try
		{
			ServerExtraInfoController svrExtraInfoController = ServerExtraInfoController.getInstance(this);
			if(svrExtraInfoController != null){
				ServerExtraInfo serverExtra = null;
				if(session != null && session.getServer() != null)
					serverExtra = svrExtraInfoController.getServerExtraInfo(session.getServer().getUniqueID());
				if(serverExtra != null)
					copymovePolicy = serverExtra.getCopymovePolicy();
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return copymovePolicy;
	}
	
	private Handler progressDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages are acted on only when handled on the main looper. SHOW creates a dialog
			// only when none is showing. DISMISS is skipped while the activity is finishing.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				try {
					switch (msg.what) {
					case PROGRESS_DIALOG_SHOW:
						if (progressDialog == null || !progressDialog.isShowing()){
							progressDialog = QBU_DialogManagerV2.showTransparentDialog(UploadFolderSelector.this, false, false, "");
							if(progressDialog != null){
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						}
						break;
					case PROGRESS_DIALOG_DISMISS:
						if (progressDialog != null	&& progressDialog.isShowing() && !UploadFolderSelector.this.isFinishing())
							progressDialog.dismiss();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}
	};
	
}
