/*
 * Renders one row of a sync transfer list: device name, folder path, file name, transferred and
 * total sizes, average speed, start time, status text, a progress bar and action buttons. Child
 * views are bound lazily: each setter checks its own field and calls init() when it is null, and
 * init() looks up every child in the already inflated layout and wires the pause, play, retry and
 * remove buttons. The show…Status methods set which buttons are visible for a transfer state and
 * relink D-pad focus between the row and its first visible button. Button clicks go to per-action
 * listeners together with the position stored by setData, and a click on the whole row goes to the
 * selected listener.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.QsyncSelectedListener;
import com.zendavel.qfilehd.activity.transferstatus.QsyncTransferItemActionNotifyListener;
import com.zendavel.qfilehd.qsync.QsyncUploadTask;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

@SuppressWarnings("unused")
public class QsyncTransferListItem extends RelativeLayout {
	
	public static final int TRANSFER_STATUS_FAILED = -1;
	public static final int TRANSFER_STATUS_WAITING = 1;
	public static final int TRANSFER_STATUS_DOWNLOADING = 2;
	public static final int TRANSFER_STATUS_COMPLETED = 3;
	public static final int TRANSFER_STATUS_UPLOADING = 4;
	
	/**
	 * The pause button's click handler sends this code; there is no separate cancel button.
	 */
	public static final int ACTION_CANCEL = 1;
	
	public static final int ACTION_REMOVE = 2;
	
	public static final int ACTION_RETRY = 3;
	
	public static final int ACTION_OPEN = 4;

	/**
	 * Sent by the play button's click handler, which the paused, stopped, skipped and wifi-only
	 * states make visible.
	 */
	public static final int ACTION_PLAY = 5;
	
	public QsyncTransferListItem(Context context) {
		super(context);
	}
	
	public QsyncTransferListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public QsyncTransferListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Stays null until init() runs, so outside code should go through getItemImageView(), which
	 * binds the children first.
	 */
	public ImageView itemImage;
	private TextView textViewNASName;

	private TextView textViewFolderPathInfo;
	private TextView textViewFileNameInfo;
	private TextView textViewTransferSize;
	private TextView textViewTotalSize;
	private TextView textViewAverageSpeed;
	
	private ProgressBar progressBar;
	
	private TextView textViewStartTime;
	private TextView textViewItemStatus;
	private TextView textViewSlash;
	
	/**
	 * Must run only after the row layout has been inflated into this view: findViewById would
	 * return null and the two setText calls below would throw. Calling it again rebinds every
	 * field, resets both sizes to zero and installs fresh click handlers.
	 */
	private void init(){
		itemImage = (ImageView)findViewById(R.id.imageView_ListItem_Icon);
		
		textViewNASName	= (TextView)findViewById(R.id.textView_NASName);

		textViewAverageSpeed = (TextView)findViewById(R.id.textView_AverageSpeed);

		textViewFolderPathInfo = (TextView)findViewById(R.id.textView_MainInfo);
		textViewFileNameInfo = (TextView)findViewById(R.id.textView_SlaveInfo);
		textViewTransferSize = (TextView)findViewById(R.id.textView_TransferSize);
		// Both size labels start as the formatted zero so that a row never shows a stale value
		// before the first progress update.
		textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(this.getContext(),0));
		
		textViewTotalSize	 = (TextView)findViewById(R.id.textView_TotalSize);
		textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(this.getContext(),0));
		
		textViewStartTime	 = (TextView)findViewById(R.id.textView_ItemStartTime);
		textViewItemStatus	 = (TextView)findViewById(R.id.textView_ItemStatus);
		textViewSlash		 = (TextView)findViewById(R.id.textView_Slash);
		progressBar			 = (ProgressBar)findViewById(R.id.progressBar_Transfer);
		
		// Any of these buttons may be absent from the layout; the null check skips it, so that
		// button simply gets no handler.
		int[] btnResIDs = {R.id.imageview_Retry, R.id.imageview_Pause,R.id.imageview_Play, R.id.imageview_Remove};	
		for ( int i= 0; i < btnResIDs.length; i++) {
			View view = (View)findViewById(btnResIDs[i]);
			if ( view != null ) {
				switch (btnResIDs[i]) {
				case R.id.imageview_Pause:
					view.setOnClickListener(new ButtonPauseOnClickListener());
					break;
				case R.id.imageview_Remove:
					view.setOnClickListener(new BtnRemoveOnClickListener());
					break;
				case R.id.imageview_Play:
					view.setOnClickListener(new ButtonPlayOnClickListener());
					break;
				case R.id.imageview_Retry:
					view.setOnClickListener(new ButtonRetryOnClickListener());
					break;
					
				}
			}
		}
	}
	/**
	 * Every setter follows this pattern: if its own field is still null it triggers init(), which
	 * binds all the fields at once, so whichever setter is called first pays the lookup cost.
	 */
	public void setNasName(String name){
		if ( textViewNASName == null )
			init();
		textViewNASName.setText(name);
	}
	public void setAverageSpeed(float speed){
		if ( textViewAverageSpeed == null )
			init();
		// The speed is truncated to whole bytes before formatting, e.g. 1536.7 becomes 1536, and
		// the result is wrapped as "(…/s)".
		textViewAverageSpeed.setText("(" + QCL_FileSizeConvert.convertToStringRepresentation(getContext(), (long)speed) + "/s)");
	}
	public ImageView getItemImageView(){
		if ( itemImage == null )
			init();
		return itemImage;
	}
	public void setImage(Drawable drawable){
		if ( itemImage == null )
			init();
		itemImage.setImageDrawable(drawable);
	}
	
	public void setImage(Bitmap bitmap){
		if ( itemImage == null )
			init();
		itemImage.setImageBitmap(bitmap);
	}
	
	public void setFileName(String fileName){
		if ( textViewFileNameInfo == null )
			init();
		textViewFileNameInfo.setText(fileName);
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the bar keeps its space and neighbouring views do
	 * not shift when a transfer starts or stops.
	 */
	public void showProgress(boolean blnShow){
		if (  progressBar == null )
			init();
		if ( blnShow )
			progressBar.setVisibility(View.VISIBLE);
		else 
			progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The value goes straight to the ProgressBar, which clamps it to its own range, so 150
	 * displays as full and a negative value as empty.
	 */
	public void setProgress(int percentage){
		if (  progressBar == null )
			init();
		progressBar.setProgress(percentage);
	}
	
	public void setTextTransferedSize(long size){
		if (textViewTransferSize==null)
			init();
		textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(this.getContext(), size));
	}
	
	public void setTextTotalSize(long size){
		if (textViewTotalSize==null)
			init();
		textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(this.getContext(), size));
	}
	
	public void setTextStartTime(String startTime){
		if(textViewStartTime==null)
			init();
		textViewStartTime.setText(startTime);
	}
	
	public void setTextTargetPath(String targetPath){
		if(textViewFolderPathInfo==null)
			init();
		textViewFolderPathInfo.setText(targetPath);
	}
	
	/**
	 * The argument is a string resource id, not display text; setText(int) resolves it, and a
	 * number that is not a valid resource throws.
	 */
	public void setTextStatus(int  statusRes){
		if(textViewItemStatus==null)
			init();
		textViewItemStatus.setText(statusRes);
	}
	/**
	 * Toggles the selected drawable state of the status label only, so any state-list colour on it
	 * follows the row's selection.
	 */
	public void setTextStatusSelected(boolean blnSelected){
		if(textViewItemStatus==null)
			init();
		textViewItemStatus.setSelected(blnSelected);
	}
	/**
	 * Hides all buttons and the progress bar without touching any focus links.
	 */
	public void showQsyncStatusLayout(){
		showPlayButton(false);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(false);
		this.showProgress(false);
	}
	
	/**
	 * Unlike the setters, the status methods call findViewById directly without a null check, so
	 * the layout must contain the row container, play, pause and remove ids. Waiting shows pause
	 * and remove; moving right from the row lands on pause, pause's left goes back to the row, and
	 * play's left link is cleared with -1 because play is hidden.
	 */
	public void showWaitingStatus(){
		showPlayButton(false);
		showPauseButton(true);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Pause);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(-1);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
	}
	
	/**
	 * Same buttons and focus links as the waiting state; the only difference is that the progress
	 * bar is visible.
	 */
	public void showTransferringStatus(){
		showPlayButton(false);
		showPauseButton(true);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(true);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Pause);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(-1);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
	}
	
	/**
	 * Only remove stays visible, so focus moves from the row to remove and back, and the left
	 * links of both hidden buttons, play and pause, are cleared.
	 */
	public void showTransferSuccessStatus(){
		showPlayButton(false);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Remove);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(-1);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(-1);
		view = findViewById(R.id.imageview_Remove);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
	}
	
	/**
	 * Paused shows play and remove; right from the row goes to play and play's left returns to the
	 * row, while pause, now hidden, loses its left link.
	 */
	public void showTransferPausedStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Play);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(-1);
	}
	
	/**
	 * Same buttons and focus links as the paused state.
	 */
	public void showTransferStoppedStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Play);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(-1);
	}
	
	/**
	 * Same buttons and focus links as the paused state.
	 */
	public void showTransferSkippedStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Play);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(-1);
	}
	/**
	 * Failed shows pause, retry and remove at once; focus from the row still enters at pause, not
	 * at retry.
	 */
	public void showTransferFailedStatus(){
		showPlayButton(false);
		showPauseButton(true);
		showOpenButton(false);
		showRetryButton(true);
		showRemoveButton(true);
		showProgress(false);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Pause);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(-1);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
	}
	/**
	 * Same buttons and focus links as the paused state, offering play instead of retry.
	 */
	public void showTransferFailedWifiOnlyStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		RelativeLayout layout = (RelativeLayout )findViewById(R.id.relativeLayout_TransferListItem);
		layout.setNextFocusRightId(R.id.imageview_Play);
		View view = findViewById(R.id.imageview_Play);
		view.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		view = findViewById(R.id.imageview_Pause);
		view.setNextFocusLeftId(-1);
	}

	public void showOpenButton(boolean blnShow){
	}
	/**
	 * GONE takes the button out of the layout, so the remaining buttons close up; a button missing
	 * from the layout is ignored.
	 */
	public void showPlayButton(boolean blnShow){
		View view = (View)findViewById(R.id.imageview_Play);
		if ( view != null ) {
			if ( blnShow ) {
				view.setVisibility(View.VISIBLE);

			} else {
				view.setVisibility(View.GONE);

			}
		}
	}
	public void showPauseButton(boolean blnShow){
		View view = (View)findViewById(R.id.imageview_Pause);
		if ( view != null ) {
			if ( blnShow ) {
				view.setVisibility(View.VISIBLE);

			} else {
				view.setVisibility(View.GONE);

			}
		}
	}
	
	public void showRetryButton(boolean blnShow){
		View view = (View)findViewById(R.id.imageview_Retry);
		if ( view != null ) {
			if ( blnShow ) {
				view.setVisibility(View.VISIBLE);

			} else {
				view.setVisibility(View.GONE);

			}
		}
	}

	public void showRemoveButton(boolean blnShow){
		View view = (View)findViewById(R.id.imageview_Remove);
		if ( view != null ) {
			if ( blnShow ) {
				view.setVisibility(View.VISIBLE);

			} else {
				view.setVisibility(View.GONE);

			}
		}
	}	

	/**
	 * Uses GONE, so the slash and the text around it close up when the total size is hidden.
	 */
	public void showSlashText(boolean blnVisible){
		if ( textViewSlash == null )
			init();
		if ( blnVisible ) {
			textViewSlash.setVisibility(View.VISIBLE);
		} else {
			textViewSlash.setVisibility(View.GONE);
		}
	}
	
	public void showAverageSpeed(boolean blnVisible){
		if ( textViewAverageSpeed == null )
			init();
		if ( blnVisible ) {
			textViewAverageSpeed.setVisibility(View.VISIBLE);
		} else {
			textViewAverageSpeed.setVisibility(View.GONE);
		}
	}
	
	public void showTransferSize(boolean blnVisible){
		if ( textViewTransferSize == null )
			init();
		if ( blnVisible ) {
			textViewTransferSize.setVisibility(View.VISIBLE);
		} else {
			textViewTransferSize.setVisibility(View.GONE);
		}
	}
	/**
	 * Set by setData and reported unchanged by every button handler; when the row is reused for
	 * another item, setData has to be called again or clicks report the old position.
	 */
	private QsyncUploadTask data;
	private int position;
	
	/**
	 * Calling init() here makes sure the button handlers exist before the row is shown, even if no
	 * other setter has run yet.
	 */
	public void setData(QsyncUploadTask data, int position, int tabType){
		if (textViewFolderPathInfo==null)
			init();
		this.data = data;
		this.position = position;

	}
	
	public QsyncUploadTask getData(){
		return this.data;
	}
	
	public int getPosition(){
		return position;
	}
	
	private QsyncTransferItemActionNotifyListener actionNotifyListener;
	/**
	 * Each button reports only to its own listener; while that listener is null, clicking the
	 * button does nothing.
	 */
	private QsyncTransferItemActionNotifyListener removeItemActionNotifyListener;
	private QsyncTransferItemActionNotifyListener retryItemActionNotifyListener;
	private QsyncTransferItemActionNotifyListener openItemActionNotifyListener;
	private QsyncTransferItemActionNotifyListener pauseItemActionNotifyListener;
	private QsyncTransferItemActionNotifyListener playItemActionNotifyListener;
	public void setTransferItemActionNotifyListener(QsyncTransferItemActionNotifyListener listener){
		actionNotifyListener = listener;
	}
	
	public void setTransferItemRemoveActionNotifyListener(QsyncTransferItemActionNotifyListener listener){
		removeItemActionNotifyListener = listener;
	}
	public void setTransferItemRetryActionNotifyListener(QsyncTransferItemActionNotifyListener listener){
		retryItemActionNotifyListener = listener;
	}
	
	public void setTransferItemOpenActionNotifyListener(QsyncTransferItemActionNotifyListener listener){
		openItemActionNotifyListener = listener;
	}
	public void setTransferItemPauseActionNotifyListener(QsyncTransferItemActionNotifyListener listener){
		pauseItemActionNotifyListener = listener;
	}
	public void setTransferItemPlayActionNotifyListener(QsyncTransferItemActionNotifyListener listener){
		playItemActionNotifyListener = listener;
	}
	
	/**
	 * Reports ACTION_REMOVE together with the stored position and this row, so the receiver can
	 * look up or update the row itself.
	 */
	class BtnRemoveOnClickListener  implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (removeItemActionNotifyListener!=null ) {
				removeItemActionNotifyListener.actionExecuted(ACTION_REMOVE, position,QsyncTransferListItem.this);
			}
		}
	}
	/**
	 * Reports ACTION_CANCEL, not a pause code, to its listener.
	 */
	class ButtonPauseOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(pauseItemActionNotifyListener!=null){
				pauseItemActionNotifyListener.actionExecuted(ACTION_CANCEL, position,QsyncTransferListItem.this);
			}
		}
		
	}
	
	class ButtonPlayOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(playItemActionNotifyListener!=null){
				playItemActionNotifyListener.actionExecuted(ACTION_PLAY, position,QsyncTransferListItem.this);
			}
		}
		
	}
	
	class ButtonOpenOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(openItemActionNotifyListener!=null){
				openItemActionNotifyListener.actionExecuted(ACTION_OPEN, position,QsyncTransferListItem.this);
			}
		}
		
	}
	class ButtonRetryOnClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(retryItemActionNotifyListener!=null){
				retryItemActionNotifyListener.actionExecuted(ACTION_RETRY, position,QsyncTransferListItem.this);
			}
		}
		
	}
	private QsyncSelectedListener selectedListener;
	/**
	 * A null listener removes the row-level click handler; any other value installs a new handler
	 * that reads the field at click time.
	 */
	public void setSelectedListener(QsyncSelectedListener listener){
		selectedListener = listener;
		if (listener == null )
			setOnClickListener(null);
		else 
			setOnClickListener(new ItemOnClickListener());
	}
	
	class ItemOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (selectedListener != null )
				selectedListener.notifyItemSelected(QsyncTransferListItem.this);
		}
		
	}
	
	/**
	 * Remembers the container pressed last so that its background can be reset on the next
	 * non-down touch event.
	 */
	private View previousTouchItemView;
	class ItemOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			// On ACTION_DOWN the container gets the pressed colour and is remembered; any other
			// action (move, up, cancel) restores the normal colour on both the remembered
			// container and the current one.
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) { // Current item is focused
				RelativeLayout layout = (RelativeLayout)arg0.findViewById(R.id.relativeLayout_TransferListItem);
				layout.setBackgroundColor(QsyncTransferListItem.this.getResources().getColor(com.zendavel.media.R.drawable.transferItemBackgroundColor_press));
				previousTouchItemView = arg0.findViewById(R.id.relativeLayout_TransferListItem);
			} else { // Other item is focused
				if ( previousTouchItemView != null ) {
					previousTouchItemView.setBackgroundColor(QsyncTransferListItem.this.getResources().getColor(com.zendavel.media.R.drawable.transferItemBackgroundColor));
				}
				RelativeLayout layout = (RelativeLayout)arg0.findViewById(R.id.relativeLayout_TransferListItem);
				layout.setBackgroundColor(QsyncTransferListItem.this.getResources().getColor(com.zendavel.media.R.drawable.transferItemBackgroundColor));
			}
			// Returning false leaves the event unconsumed, so the row's click handling still runs
			// after the colour change.
			return false;
		}
		
	}
}
