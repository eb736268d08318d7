/*
 * Builds an advanced-search form whose filters (keyword mode, location, size, file type, modified
 * date, owner) are each picked from a single-choice dialog. Each pick is kept as an index in an
 * mLast* field and mirrored in a label, plus an optional input row that updateSelectUI shows or
 * hides. On view creation every label is set to index 0, the location is taken from
 * CommonResource's current folder, and the server's Qsirch status is fetched on a worker thread;
 * handlers then update the Qsirch controls and dismiss a progress dialog on the main thread. The
 * search button converts the indices to request codes, writes them and the typed values through
 * CommonResource's static setters, then calls the host's onStartSearch. The host activity must
 * implement Callbacks and carry the server as the "server" intent extra, both read in onAttach.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.SystemController;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AdvancedSearchFragment extends Fragment{
	/**
	 * Starts as the no-op sDummyCallbacks so onHiddenChanged and the search button never call
	 * through null; onAttach replaces it with the host activity.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	private Activity mActivity = null;
	/**
	 * Static, so all instances share the server from the latest onAttach; the static
	 * getQsirchStatus and the folder picker intent both read it.
	 */
	static QCL_Server mCurrentServer;
	/**
	 * Passed as the "function" extra when locationSelectEvent starts UploadFolderSelector.
	 */
	public static final int MODE_SELECT_ADVANCED_SEARCH_PATH = 10;
	protected View mRootView;
	/**
	 * setLocationText maps real paths under this prefix to their display form before showing them.
	 */
	public static final String mQsyncFolderPath = "/home/.Qsync";
	public static final String mQsyncDisplayPath = "/Qsync" ;
	
	/**
	 * Each mLast* field holds the index last picked in its chooser dialog, into the matching
	 * string array. Index 0 is the state set at view creation and by clear, and for size, date and
	 * owner it also hides the extra input row.
	 */
	private int mLastkeywordSelect = 0;
	private int	   mLastLocationType  = 0;
	private int       mLastSelectSizeType= 0;		
	private int       mLastSelectSizeUnit= 0;
	private int       mLastSelectFileType= 0;
	private int       mLastSelectModifyDate= 0;
	private int       mLastSelectOwner= 0;			
	
	private TextView  mQsirchCheckText     = null;
	private TextView  mSelectKeywordText   = null;
	private TextView  mSelectLocationText  = null;
	private TextView  mSelectSizeTypeText  = null;
	private TextView  mSelectSizeUnitText  = null;
	private TextView  mSelectFileTypeText  = null;
	private TextView  mSelectModifyDateText = null;			
	private TextView  mSelectOwnerText      = null;		
	private TextView  mModifyDateText       = null;
	private TextView  mModifyDate2Text      = null;	
	/**
	 * Holds the moment the fragment was created; the default dates and the date picker's starting
	 * day both come from it.
	 */
	private Calendar  mCalendar       = new GregorianCalendar();	
	private TextView  mOwnerTypeDividers    = null;
	private TextView  mModifyDateDividers    = null;
	private TextView  mFileTypeInpuDividers = null;
	private TextView  mFileSizeDividers = null;
	
	private EditText  mKeywordInput    = null;
    private EditText  mFileSizeInput   = null;
    private EditText  mFileTypeInput   = null; 
    private EditText  mOwnerTypeInput  = null;
    
	private LinearLayout  mLinearLayoutSizeInput  = null;
	private LinearLayout  mLinearLayoutTypeInput  = null;
	private LinearLayout  mLinearLayoutModifyTimeInput = null;
	private LinearLayout  mLinearLayoutOwnerInput = null;

	// day after the selected end date
	private String calDate2 = "";
	
	/**
	 * Assigned by the worker thread from getQsirchStatus. "-1" means not fetched or failed; any
	 * other value is the server's qsirch_enable string.
	 */
	private String mQsirchStatus = "-1";
	private Dialog progressDialog = null;
	private static final int PROGRESS_DIALOG_SHOW		= 1;
	private static final int PROGRESS_DIALOG_DISMISS	= 2;

	/**
	 * Runs on the looper of the thread that created the fragment, and ignores messages unless that
	 * is the main looper, since dialogs can only be touched there. SHOW creates a transparent
	 * cancelable dialog only when none is showing, so repeated SHOW messages don't stack dialogs.
	 * DISMISS is skipped while the activity is finishing.
	 */
	private Handler progressDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if( Looper.myLooper()==Looper.getMainLooper()){
				try{
					switch(msg.what){
						case PROGRESS_DIALOG_SHOW:
							if(progressDialog==null || (progressDialog!=null && progressDialog.isShowing()!=true)){
								progressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");								
								if(progressDialog != null){
									progressDialog.setCanceledOnTouchOutside(false);
									progressDialog.setCancelable(true);
									progressDialog.show();
								}
							}	
							break;
						case PROGRESS_DIALOG_DISMISS:
							if(progressDialog!=null && progressDialog.isShowing()== true && mActivity.isFinishing() != true){
								progressDialog.dismiss();
							}		
							break;
						default:
							break;
					}
				}catch(Exception e){
					DebugLog.log(e);
				}
			}
		}
	};	
	
	/**
	 * Posted once by the worker thread in onViewCreated, after mQsirchStatus is set. Status "0" or
	 * "2" shows the Qsirch link, whose tap asks the user to enable Qsirch. "1" shows the keyword
	 * mode selector. "-1" leaves both hidden. In every case the progress dialog is then dismissed.
	 */
	private Handler updateQsirchUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				DebugLog.log("Qsirch Status: " + mQsirchStatus );		
				if (!mQsirchStatus.equals("-1")) {					
					if (mQsirchStatus.equals("0")) {
						mQsirchCheckText.setVisibility(View.VISIBLE);
					}else if (mQsirchStatus.equals("1")) {
						mSelectKeywordText.setVisibility(View.VISIBLE);							
					}else if (mQsirchStatus.equals("2")) { 
						mQsirchCheckText.setVisibility(View.VISIBLE);
					}
				}
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
			}
		}
	};	
	
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onStartSearch() {
		}

		@Override
		public void onSetBackEnabled() {
		}
	};

	/**
	 * Host activity contract: onStartSearch fires after the search button has written all filters
	 * to CommonResource, and onSetBackEnabled fires each time the fragment becomes visible again.
	 */
	public static interface Callbacks {
		void onStartSearch();
		void onSetBackEnabled();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for the dialogs and handlers; it stays null until onCreate, so none of them may
		// run earlier.
		mActivity = getActivity();
	}
	
	/**
	 * Shows the label at position in the keyword-mode array; out-of-range positions change
	 * nothing. The ...ByString setters are used at view creation, and the matching ...String
	 * setters by the chooser dialogs and clear, with the same effect.
	 */
	private void setKeywordSelectByString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_keyword_select_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
	}
	
	/**
	 * Position 0 hides the size input row and empties it; any other position shows it and focuses
	 * the number field.
	 */
	private void setFileSizeSelectByString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_file_size_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		if(position == 0){
			updateSelectUI(0,false);
		}
		else{
			updateSelectUI(0,true);
		}
		
	}

	private void setFileSizeUnitByString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_file_size_unit_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		
	}

	private void setFileTypeSelectByString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_file_type_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		
		// Only index 4 opens the free-text type row, which convertFileType maps to code "1"; every
		// other index hides the row and clears its text.
		if(position == 4){
			updateSelectUI(1,true);
		}
		else{
			updateSelectUI(1,false);			
		}
	}
	
	private void setFileModifyDateByString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_modify_date_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		
		// Index 0 hides the date row and resets both dates. Index 4 enables both date fields for a
		// range, and any other index enables only the first date. Both date views are used without
		// null checks, so they must already be found.
		if(position == 0){
			updateSelectUI(2,false);
			mModifyDateText.setEnabled(false);
			mModifyDate2Text.setEnabled(false);
		}
		else if(position == 4){
			updateSelectUI(2,true);
			mModifyDateText.setEnabled(true);
			mModifyDate2Text.setEnabled(true);
		}else{
			updateSelectUI(2,true);
			mModifyDateText.setEnabled(true);
			mModifyDate2Text.setEnabled(false);
		}
	}
	
	private void setOwerGroupByString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_ower_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		// Index 0 hides and empties the owner input; any other index shows it, and the search
		// button then sends its text.
		if(position == 0)
		{
			updateSelectUI(3,false);	
		}	else
		{
			updateSelectUI(3,true);	
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Intent intent = activity.getIntent();
		if(intent != null){
			mCurrentServer = (QCL_Server) intent.getParcelableExtra("server");
		}
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.hd_advance_search, container, false);
		return mRootView;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onResume()
	{
		super.onResume();	
		// mSelectLocationText is null until onViewCreated. On each resume, any non-empty display
		// location held in CommonResource replaces the label, so a location stored there while the
		// fragment was paused is shown.
		if(mSelectLocationText!=null){
			if(!CommonResource.getAdvancedSearchDisplayLocation().isEmpty() ){
				setLocationText(CommonResource.getAdvancedSearchDisplayLocation());
			}
		}
	}

	private void setLocationText(String currentPath)
	{
		// Null or empty paths leave the label unchanged. Paths under /home/.Qsync are shown
		// through transferRealtoDispalyPath; all others are shown as given.
		if (currentPath  != null && !currentPath .isEmpty()) {
			if (mQsyncFolderPath.length()>0 && currentPath .startsWith(mQsyncFolderPath))
				currentPath = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);		

			mSelectLocationText.setText(currentPath);
		}
	}	
	
	private void setAdvanceLocation(String path)
	{
		// Stores both the real path used by the search and its display form, which onResume and
		// the search button read back.
		CommonResource.setAdvancedSearchLocation(path);
		CommonResource.setAdvancedSearchDisplayLocation(CommonResource.transferRealtoDispalyPath(getActivity(), path));
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views are looked up before the setters below run, because those setters call
		// updateSelectUI, which shows, hides or clears these rows and skips any that are still
		// null.
		mLinearLayoutSizeInput      = (LinearLayout)view.findViewById(R.id.size_type_input);
		mLinearLayoutTypeInput      = (LinearLayout)view.findViewById(R.id.typeedit_type_input);
		mLinearLayoutModifyTimeInput= (LinearLayout)view.findViewById(R.id.modifytime_type_input);
		mLinearLayoutOwnerInput     = (LinearLayout)view.findViewById(R.id.ower_type_input);

		
		mQsirchCheckText     = (TextView)view.findViewById(R.id.qsirch_select);
		SpannableString box = new SpannableString(getString(com.zendavel.media.R.string.qsirch));
		// Underlines the whole label so it reads as a link.
		box.setSpan(new UnderlineSpan(), 0, box.length(), 0); 
		mQsirchCheckText.setText(box); 		
		mQsirchCheckText.setVisibility(View.GONE);
		
		mSelectKeywordText   = (TextView)view.findViewById(R.id.keyword_type_select);
		setKeywordSelectByString(mSelectKeywordText,0);
		mSelectKeywordText.setVisibility(View.GONE);
		// The server's Qsirch status is fetched on a worker thread behind the progress dialog.
		progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
		// getQsirchStatus blocks on a server session, so it runs off the main thread; the handler
		// message moves the UI update back to the main looper.
		new Thread(new Runnable() {
			public void run() {
				mQsirchStatus = getQsirchStatus();
				updateQsirchUIHandler.sendEmptyMessage(0);
			}
		}).start();
		
		mKeywordInput       =(EditText)view.findViewById(R.id.keyword_type);	
		
		mSelectSizeTypeText  = (TextView)view.findViewById(R.id.size_order);
		mFileSizeInput       = (EditText)view.findViewById(R.id.size_type);	
		mFileSizeDividers    = (TextView)view.findViewById(R.id.size_type_input_dividers);
		// Index 0 hides the size row here, which is why mFileSizeInput and its divider are found
		// first.
		setFileSizeSelectByString(mSelectSizeTypeText,0);

		mSelectLocationText  = (TextView)view.findViewById(R.id.location_order);
		// The label and the stored search location both start at the current folder.
		setLocationText(CommonResource.getCurrentFolderPath());
		setAdvanceLocation(CommonResource.getCurrentFolderPath());
		
		mSelectSizeUnitText  = (TextView)view.findViewById(R.id.size_type_order);
		setFileSizeUnitByString(mSelectSizeUnitText,0);

		mFileTypeInput       =(EditText)view.findViewById(R.id.typeedit_type);
		mSelectFileTypeText  = (TextView)view.findViewById(R.id.typeedit_order);
		mFileTypeInpuDividers= (TextView)view.findViewById(R.id.typeedit_type_input_dividers);
		setFileTypeSelectByString(mSelectFileTypeText,0);

		mModifyDateText      = (TextView)view.findViewById(R.id.modifytime_type);
		mModifyDate2Text     = (TextView)view.findViewById(R.id.modifytime2_type);
		mSelectModifyDateText  = (TextView)view.findViewById(R.id.modifytime_order);
		mModifyDateDividers  = (TextView)view.findViewById(R.id.modifytime_type_input_dividers);
		// Needs both date views found just above, or the setEnabled calls would throw.
		setFileModifyDateByString(mSelectModifyDateText,0);
					
		mOwnerTypeInput    = (EditText)view.findViewById(R.id.ower_type);
		mSelectOwnerText   = (TextView)view.findViewById(R.id.ower_order);
		mOwnerTypeDividers = (TextView)view.findViewById(R.id.ower_type_input_dividers);
		setOwerGroupByString(mSelectOwnerText,0);
		
		mModifyDateText          = (TextView)view.findViewById(R.id.modifytime_type);
		mModifyDate2Text         = (TextView)view.findViewById(R.id.modifytime2_type);
		// Fills both date fields with mCalendar's date and sets calDate2 to the following day.
		resetDateInfo();
				
		// Ids with no view in the layout are skipped by the null check below; every view that is
		// found gets the same dispatcher.
		final int[] listItemIdArray= new int[]{R.id.qsirch_select,R.id.keyword_type_select, R.id.location_order,R.id.size_order,R.id.size_type_order,
					R.id.typeedit_order,R.id.modifytime_order,R.id.ower_order,R.id.button_clear,R.id.button_search,
					R.id.modifytime_type,R.id.modifytime2_type,R.id.button_clear,R.id.button_search};
			
		for(int itemId : listItemIdArray)
		{
			View listItem = view.findViewById(itemId);
			if(listItem!=null)
				listItem.setOnClickListener(listItemClickEvent);
		}	
		
		// Focus starts in the keyword field even though the setters above may have focused other
		// inputs.
		mKeywordInput.requestFocus();
	}	
	
	/**
	 * Blocking call: acquires a session for the static mCurrentServer and reads qsirch_enable from
	 * the system status. Any exception along the way is logged and yields "-1".
	 */
	public static String getQsirchStatus() {
		String  mQsirchStatus = "-1";
				
		try {
			QBW_CommandResultController overtimeController = new QBW_CommandResultController();
			mQsirchStatus = SystemController.getSystemStatus(QBW_SessionManager.getSingletonObject()
					.acquireSession(mCurrentServer, overtimeController)).getQsirch_enable();			
		}catch (Exception e) {
			DebugLog.log(e);
		}
		return mQsirchStatus;
	}	

	/**
	 * mCalendar is fixed when the fragment is built, so this resets to that day, not to the
	 * current time. Date's year counts from 1900, hence the -1900, and its month is zero-based
	 * like Calendar.MONTH. calDate2 is only updated when the second date view exists.
	 */
	private void resetDateInfo(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date(mCalendar.get(Calendar.YEAR)-1900,mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
		if(mModifyDateText!=null){
			mModifyDateText.setText(sdf.format(date));
		}
		if(mModifyDate2Text!=null){
			mModifyDate2Text.setText(sdf.format(date));
			Calendar calendar1 = Calendar.getInstance();							
			calendar1.setTime(date);
			calendar1.add(Calendar.DATE, 1);
			calDate2 = sdf.format(calendar1.getTime());							
		}
	}
	
	/**
	 * Turns the typed size into bytes. Unit index 0 means ×1024, 1 means ×1024², and 2 means
	 * ×1024³. For example, "5" with unit 1 becomes "5242880". Null or empty input gives "0", any
	 * other unit index leaves the number unchanged, and text that Integer.parseInt rejects (a
	 * decimal, or a number past the int range) also gives "0", as empty input does.
	 */
	private String  convertFileSize(int unit ,String size){
		String fileSize = "0";
		if(size!=null && !size.isEmpty()){
			long value = 0;
			try {
				// value is a long, so the multiplications below run in long arithmetic: "3" with
				// unit 2 gives 3221225472, which is past the int range.
				value = Integer.parseInt(size);
			} catch (NumberFormatException e) {
				DebugLog.log(e);
			}
			switch(unit){
				case 0:
					value =value*1024;
					break;
				case 1:
					value =value*1024*1024;
					break;
				case 2:
					value =value*1024*1024*1024;
					break;
			}
			fileSize = String.valueOf(value);
		}
		return fileSize;		
	}

    /**
     * Returns "" when the shared path list is empty; otherwise "/" plus the name of the FileItem
     * at index. The index is not checked here, so the caller must bound it.
     */
    private String getNASfolderListName(int index) {	
	   if ( CommonResource.getAdvancedSearchPathList().size() <= 0)  {
		  return "";
	   } 
	   else{
		   return "/" + ((FileItem) CommonResource.getAdvancedSearchPathList().get(index)).getName();
	   }
    }   
    
	/**
	 * Ignores positions outside the shared path list before reading a name.
	 */
	private void setlocationSelectString(TextView textView1,int position){		
		if (position <0 || position >= CommonResource.getAdvancedSearchPathList().size() ) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(getNASfolderListName(position));
		}
	
	}
	
	/**
	 * Same effect as setFileSizeSelectByString: index 0 hides and empties the size row, any other
	 * index shows it.
	 */
	private void setSizeOrderString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_file_size_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}

		if(position == 0){
			updateSelectUI(0,false);
		}
		else{
			updateSelectUI(0,true);
		}
		
	}
	
	private void setKeywordSelectString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_keyword_select_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
	}
	
	private void setSizeUnitString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_file_size_unit_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
	}
	
	private void setFileTypeString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_file_type_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		
		if(position == 4){
			updateSelectUI(1,true);
		}
		else{
			updateSelectUI(1,false);			
		}	
	}
	
	private void setModifyDateString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_modify_date_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		
		if(position == 0){
			updateSelectUI(2,false);
			mModifyDateText.setEnabled(false);
			mModifyDate2Text.setEnabled(false);
		}
		else if(position == 4){
			updateSelectUI(2,true);
			mModifyDateText.setEnabled(true);
			mModifyDate2Text.setEnabled(true);
		}
		else{
			updateSelectUI(2,true);
			mModifyDateText.setEnabled(true);
			mModifyDate2Text.setEnabled(false);
		}
	}
	
	private void setOwnerGroupString(TextView textView1,int position){		
		String []types = getResources().getStringArray(R.array.advance_search_ower_lists);
		if (position <0 || position >= types.length) {
			return; // error
		}			
		if(textView1 != null) {
			textView1.setText(types[position]);
		}
		
		if(position == 0){
			updateSelectUI(3,false);
		}	
		else{
			updateSelectUI(3,true);
		}
	}	
	
	/**
	 * resId picks the row: 0 size, 1 file type, 2 modified date, 3 owner. Showing makes the row
	 * and its divider visible and focuses the text field; the date row has no field to focus.
	 * Hiding also empties the field, or for dates restores the default dates, so stale input is
	 * not sent by the search button. Any other resId does nothing.
	 */
	private void updateSelectUI(int resId,boolean showHideFlag){
		switch(resId){
			case 0:// file size
				if(showHideFlag){
					if(mLinearLayoutSizeInput!=null){
						mLinearLayoutSizeInput.setVisibility(View.VISIBLE);
					}
					if(mFileSizeInput!=null){
						mFileSizeInput.requestFocus();
					}
					
					if(mFileSizeDividers!=null){
						mFileSizeDividers.setVisibility(View.VISIBLE);
					}
				}else{
					if(mLinearLayoutSizeInput!=null){
						mLinearLayoutSizeInput.setVisibility(View.GONE);
					}
					if(mFileSizeInput!=null){
						mFileSizeInput.setText("");
					}
			
					if(mFileSizeDividers!=null){
						mFileSizeDividers.setVisibility(View.GONE);
					}			
				}
				break;
			case 1:
				if(showHideFlag){
					if(mLinearLayoutTypeInput!=null){
						mLinearLayoutTypeInput.setVisibility(View.VISIBLE);
					}
					if(mFileTypeInput!=null){
						mFileTypeInput.requestFocus();
					}	
					if(mFileTypeInpuDividers!=null){
						mFileTypeInpuDividers.setVisibility(View.VISIBLE);
					}
				}else{
					if(mLinearLayoutTypeInput!=null){
						mLinearLayoutTypeInput.setVisibility(View.GONE);
					}
					if(mFileTypeInput!=null){
						mFileTypeInput.setText("");
					}	
					if(mFileTypeInpuDividers!=null){
						mFileTypeInpuDividers.setVisibility(View.GONE);
					}				
				}
				break;
			case 2:
				if(showHideFlag){
					if(mLinearLayoutModifyTimeInput!=null){
						mLinearLayoutModifyTimeInput.setVisibility(View.VISIBLE);
					}	
					if(mModifyDateDividers!=null){
						mModifyDateDividers.setVisibility(View.VISIBLE);
					}					
				}else{
					if(mLinearLayoutModifyTimeInput!=null){
						mLinearLayoutModifyTimeInput.setVisibility(View.GONE);
						// Only runs when the layout exists; resetDateInfo also rewrites calDate2.
						resetDateInfo();
					}			
					if(mModifyDateDividers!=null){
						mModifyDateDividers.setVisibility(View.GONE);
					}				
				}
				break;	
			case 3:
				if(showHideFlag){
					if(mLinearLayoutOwnerInput!=null){
						mLinearLayoutOwnerInput.setVisibility(View.VISIBLE);
					}
					if(mOwnerTypeInput!=null){
						mOwnerTypeInput.requestFocus();
					}	
					if(mOwnerTypeDividers!=null){
						mOwnerTypeDividers.setVisibility(View.VISIBLE);
					}				
				}else{
					if(mLinearLayoutOwnerInput!=null){
						mLinearLayoutOwnerInput.setVisibility(View.GONE);
					}		
					if(mOwnerTypeInput!=null){
						mOwnerTypeInput.setText("");
					}							
					if(mOwnerTypeDividers!=null){
						mOwnerTypeDividers.setVisibility(View.GONE);
					}				
				}
				break;				
		}	
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Calls the host only when the fragment becomes visible, not when it is hidden.
		if (!hidden) {
			try {
				if (mCallbacks != null) {
					mCallbacks.onSetBackEnabled();
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
	}
	
    /**
     * Single dispatcher for every clickable view registered in onViewCreated. The chooser
     * listeners are called with null because they don't read their view argument.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
		@Override
    	public void onClick(View view) {
    		int listId = view.getId();
    		switch(listId){
    			case R.id.keyword_type_select:
    				keywordSelectEvent.onClick(null);
    				break;    				
    			case R.id.location_order:
    				locationSelectEvent.onClick(null);
    				break;    
    			case R.id.size_order:
    				sizeOrderEvent.onClick(null);
    				break;    				
    			case R.id.size_type_order:
    				sizeUnitEvent.onClick(null);
    				break;
    			case R.id.typeedit_order:
    				fileTypeEvent.onClick(null);
    				break;
    			case R.id.modifytime_order:
    				modifyDateEvent.onClick(null);
    				break;    
    			case R.id.ower_order:
    				ownerEvent.onClick(null);
    				break;  
    			case R.id.qsirch_select:   
    				// Only the statuses that make this link visible, "0" and "2", show the prompt.
    				if (mQsirchStatus.equals("0") || mQsirchStatus.equals("2")) {
    					QBU_MessageDialog.show(mActivity, R.string.appName, com.zendavel.media.R.string.please_enable_qsirch);
    				}
    				break;   
    			case R.id.modifytime_type:       				
    				// The message obj tells the date dialog which field to fill: "1" for the start
    				// date, "2" for the end date.
    				Message msgExpire = onClickExpirationSettingsHandler.obtainMessage(1, "1");
    				onClickExpirationSettingsHandler.sendMessage(msgExpire);
    				break;   
    			case R.id.modifytime2_type:       				
    				msgExpire = onClickExpirationSettingsHandler.obtainMessage(1, "2");
    				onClickExpirationSettingsHandler.sendMessage(msgExpire);
    				break;   
    			case R.id.button_search:   
    			case R.id.button_clear: 
					// Clear resets each chooser to index 0 through the setters, which also hide
					// and empty the input rows, and points the location back at the current
					// folder.
					if (listId == R.id.button_clear) {   
						mLastkeywordSelect = 0;
						setKeywordSelectString(mSelectKeywordText, mLastkeywordSelect);
						mKeywordInput.setText("");	
						setLocationText(CommonResource.getCurrentFolderPath());
						setAdvanceLocation(CommonResource.getCurrentFolderPath());
						
						mLastSelectSizeType= 0;
						setSizeOrderString(mSelectSizeTypeText, mLastSelectSizeType);	
						mLastSelectFileType= 0;		
						setFileTypeString(mSelectFileTypeText,mLastSelectFileType);
						mLastSelectModifyDate = 0;
						setModifyDateString(mSelectModifyDateText, mLastSelectModifyDate);
						mLastSelectOwner = 0;	
						setOwnerGroupString(mSelectOwnerText,mLastSelectOwner);
					}else{
						// cleanAdvancedSearchInfo wipes all shared search fields, so the chosen
						// location and its display form are saved first and restored after.
						String keepLocation = CommonResource.getAdvancedSearchLocation();
						String keepLocationDisplay = CommonResource.getAdvancedSearchDisplayLocation();
						CommonResource.cleanAdvancedSearchInfo();
						CommonResource.setAdvancedSearchLocation(keepLocation);
						CommonResource.setAdvancedSearchDisplayLocation(keepLocationDisplay);
						
						// Keyword mode index 1 marks a Qsirch search.
						CommonResource.setQsirchAdvancedSearch( mLastkeywordSelect == 1 );
						CommonResource.setAdvancedSearchKeyword(String.valueOf(mKeywordInput.getText()));  							
						// Indices become the codes the search expects through convertFileSizeType
						// and convertFileType, and the size text becomes bytes through
						// convertFileSize using the unit index.
						CommonResource.setAdvancedSearchFileSizeType(convertFileSizeType(mLastSelectSizeType));
						CommonResource.setAdvancedSearchFileSize(convertFileSize(mLastSelectSizeUnit,String.valueOf(mFileSizeInput.getText())));   		
						CommonResource.setAdvancedSearchFileType(convertFileType(mLastSelectFileType));
						if(mLastSelectFileType == 4){
							CommonResource.setAdvancedSearchFileTypeInput(String.valueOf(mFileTypeInput.getText()));    		
						}
						// The date type is stored as the raw index. Dates are stored only for
						// non-zero types: index 4 stores a range, and any other index stores only
						// the first date.
						CommonResource.setAdvancedSearchModifydatetype(String.valueOf(mLastSelectModifyDate));
						if(mLastSelectModifyDate!=0){
							if(mLastSelectModifyDate == 4)
							{
								String startDate = String.valueOf(mModifyDateText.getText());
								// calDate2 is the day after the chosen end date, so the range
								// takes in the whole end day.
								String endDate = calDate2;
								CommonResource.setAdvancedSearchModifydate1(startDate);    
								CommonResource.setAdvancedSearchModifydate2(endDate);   								
								
								// The yyyy/MM/dd strings are zero-padded, so string order matches
								// date order. Equal start and end days pass, since calDate2 is one
								// day later, while a start after the end fails. On failure the
								// method returns before onStartSearch, and the dates already
								// written to CommonResource stay there.
								if (startDate.compareToIgnoreCase(endDate) >= 0)
								{
									QBU_MessageDialog.show(mActivity, com.zendavel.media.R.string.warning, com.zendavel.media.R.string.start_time_can_not_be_greater_than_end_time);    	
									return;
								}
							}else{
								CommonResource.setAdvancedSearchModifydate1(String.valueOf(mModifyDateText.getText()));    
							}
						}
						
						// Owner type is stored as the raw index; the owner text is stored only
						// when the index is above 0, the same case in which setOwnerGroupString
						// shows the row.
						CommonResource.setAdvancedSearchQwnerType(String.valueOf(mLastSelectOwner));
						if(mLastSelectOwner >0 ){
							CommonResource.setAdvancedSearchOwner(String.valueOf(mOwnerTypeInput.getText()));    		
						}
				        if (mCallbacks != null) {
				            mCallbacks.onStartSearch();
				        }							
					}
					break;     	
    		}
    	}
    };
    
	/**
	 * Builds and shows a date picker dialog for the field named by msg.obj. The picker starts at
	 * mCalendar's date each time, not at the date the field currently shows.
	 */
	private Handler onClickExpirationSettingsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			final String MsgString = (String) msg.obj;		
			

			LayoutInflater factory = LayoutInflater.from(mActivity);
	        final View settingsDialogView = factory.inflate(R.layout.hd_advanced_search_date_select_settings, null);    			
			final DatePicker expireDatePicker = (DatePicker)settingsDialogView.findViewById(R.id.ExpireDatePicker);

			if(expireDatePicker!=null)
			{
				expireDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 
						mCalendar.get(Calendar.DAY_OF_MONTH),
								new DatePicker.OnDateChangedListener(){
							@Override
							public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								Calendar calendar1 = Calendar.getInstance();
				            }						
								});
			}			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 	
			builder.setTitle(com.zendavel.media.R.string.share_time); 
			// The positive button gets a null listener here and its real one after show(), because
			// AlertDialog.getButton returns the button only once the dialog is shown; the real
			// listener dismisses the dialog itself.
			builder.setPositiveButton(com.zendavel.media.R.string.str_ok, null);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
				} 
			}); 
			final AlertDialog dialog = builder.create(); 
			dialog.setView(settingsDialogView); 			
			dialog.show();
			
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() { 
				@Override public void onClick(View v) { 
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					// The picker's month is zero-based like Date's, and Date's year is offset from
					// 1900.
					Date date = new Date(expireDatePicker.getYear()-1900,expireDatePicker.getMonth(),expireDatePicker.getDayOfMonth());					
					if( MsgString.equals("1")){
						mModifyDateText.setText(sdf.format(date));
					}else{
						// For the end field, the label shows the picked day while calDate2 holds
						// the next day, which the search uses as the range end.
						Calendar calendar1 = Calendar.getInstance();
						calendar1.setTime(date);
						calendar1.add(Calendar.DATE, 1);
						calDate2 = sdf.format(calendar1.getTime());
						mModifyDate2Text.setText(sdf.format(date));
					}
					
					dialog.dismiss(); 
				} 
			}); 			

		}
    };    
    
	private View.OnClickListener  locationSelectEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Starts the folder picker with the server and mode 10. No result is read here;
			// onResume later shows any display location stored in CommonResource.
			intent.setClass(mActivity, UploadFolderSelector.class);
			intent.putExtra("server", mCurrentServer);
			intent.putExtra("function", MODE_SELECT_ADVANCED_SEARCH_PATH);
			startActivity(intent);
		}
	};
    
    private View.OnClickListener  sizeOrderEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Single-choice dialog with the current index preselected. Tapping the
			// already-selected item keeps the dialog open; any other item updates the label and
			// rows, stores the index and closes the dialog. The chooser listeners below follow the
			// same pattern.
			final int  prevSelected = mLastSelectSizeType;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
			builder.setTitle(com.zendavel.media.R.string.size); 
			builder.setSingleChoiceItems(R.array.advance_search_file_size_lists, mLastSelectSizeType , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
							if (prevSelected != which) {
								setSizeOrderString(mSelectSizeTypeText,which);
								mLastSelectSizeType= which;
		                        dialog.dismiss();
							}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};
	
    private View.OnClickListener  qsirchCheckEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};	
	
	
    /**
     * Both the choice and the cancel branch return focus to the keyword field.
     */
    private View.OnClickListener  keywordSelectEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int  prevSelected = mLastkeywordSelect;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
			builder.setTitle(com.zendavel.media.R.string.size); 
			builder.setSingleChoiceItems(R.array.advance_search_keyword_select_lists , mLastkeywordSelect , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
							if (prevSelected != which) {
								setKeywordSelectString(mSelectKeywordText, which);
								mLastkeywordSelect= which;
								mKeywordInput.requestFocus();
		                        dialog.dismiss();
							}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					mKeywordInput.requestFocus();
					dialog.dismiss(); 
				} 
			});
			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		
		}
	};    	
	
    private View.OnClickListener  sizeUnitEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int  prevSelected = mLastSelectSizeUnit;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
			builder.setTitle(com.zendavel.media.R.string.size); 
			builder.setSingleChoiceItems(R.array.advance_search_file_size_unit_lists , mLastSelectSizeUnit , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (prevSelected != which) {								
						setSizeUnitString(mSelectSizeUnitText,which);
						mLastSelectSizeUnit = which;
                        dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};	    
    
    private View.OnClickListener  fileTypeEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int  prevSelected = mLastSelectFileType;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
			builder.setTitle(com.zendavel.media.R.string.type); 
			builder.setSingleChoiceItems(R.array.advance_search_file_type_lists , mLastSelectFileType , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (prevSelected != which) {								
						setFileTypeString(mSelectFileTypeText,which);
						mLastSelectFileType = which;
                        dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};	

    private View.OnClickListener  modifyDateEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int  prevSelected = mLastSelectModifyDate;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
			builder.setTitle(com.zendavel.media.R.string.modifieddate); 
			builder.setSingleChoiceItems(R.array.advance_search_modify_date_lists , mLastSelectModifyDate , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (prevSelected != which) {								
						setModifyDateString(mSelectModifyDateText,which);
						mLastSelectModifyDate = which;
                        dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};	   
	
    private View.OnClickListener  ownerEvent  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int  prevSelected = mLastSelectOwner;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
			builder.setTitle(com.zendavel.media.R.string.ower_group); 
			builder.setSingleChoiceItems(R.array.advance_search_ower_lists , mLastSelectOwner , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (prevSelected != which) {								
						setOwnerGroupString(mSelectOwnerText,which);
						mLastSelectOwner = which;
                        dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};	
	
    /**
     * Maps size chooser indices 0, 1 and 2 to codes "0", "2" and "3"; index 1, for example, sends
     * "2". Out-of-range indices give "0".
     */
    private String convertFileSizeType(int typeIndex){
    	String fileSizeTypeList[] ={"0","2","3"};
    	if (typeIndex < 0 || typeIndex >= fileSizeTypeList.length) {
    		return "0";
    	}
    	return fileSizeTypeList[typeIndex];
    }
    /**
     * Maps the file type chooser index to a request code: index 0 gives "0", indices 1 to 3 give
     * "4" to "6", index 4 (the typed type) gives "1", and indices 5 and 6 give "2" and "3".
     * Out-of-range indices give "0".
     */
    private String convertFileType(int typeIndex){
    	String fileTypeList[] ={"0","4","5","6","1","2","3"};
    	if (typeIndex < 0 || typeIndex >= fileTypeList.length) {
    		return "0";
    	}
    	return fileTypeList[typeIndex];
    }
    
}
