/*
 * Row view for one background task; its setters fill child views that are looked up lazily. The
 * first setter that finds its field null runs init, which finds all children at once. init also
 * installs a touch handler that opens the task's detail on release and wires the remove button to
 * drop the task from BackgroundTaskManager. setData only stores the task used by those callbacks
 * and draws nothing. Setting the status text also re-links D-pad focus between the row and its
 * remove button.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.SelectedListener;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;

public class BackgroundTaskListItem extends RelativeLayout
{
	public ImageView itemImage;
	public static final int ACTION_CANCEL = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_RETRY = 3;
    public static final int ACTION_OPEN = 4;
    public static final int ACTION_PLAY = 5;
	private BackgroundTask task = null;
	private SelectedListener selectedListener;
	private int position;
	private TextView textViewNASName;
	private TextView textViewTaskType;
	private TextView textViewFrom;
	private TextView textViewTo;
	private TextView textViewStartTime;
	private TextView textViewStatus;
	private ProgressBar progressBar;
	private View previousTouchItemView;
	
	/**
	 * Highlights the inner relativeLayout_TransferListItem on press and restores the normal color
	 * on any other action, also resetting the view remembered from the last press. It returns
	 * false so the event keeps propagating.
	 */
	class ItemOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((RelativeLayout) v
						.findViewById(R.id.relativeLayout_TransferListItem))
						.setBackgroundColor(getResources()
								.getColor(
										com.zendavel.media.R.drawable.transferItemBackgroundColor_press));
				previousTouchItemView = v
						.findViewById(R.id.relativeLayout_TransferListItem);
			} else {
				if (previousTouchItemView != null) {
					previousTouchItemView.setBackgroundColor(getResources()
							.getColor(
									com.zendavel.media.R.drawable.transferItemBackgroundColor));
				}
				((RelativeLayout) v
						.findViewById(R.id.relativeLayout_TransferListItem))
						.setBackgroundColor(getResources()
								.getColor(
										com.zendavel.media.R.drawable.transferItemBackgroundColor));
			}

			return false;
		}
	}
	
	public BackgroundTaskListItem(Context context)
	{
		super(context);
	}
	
	public BackgroundTaskListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public BackgroundTaskListItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private void init()
	{
		itemImage = (ImageView)findViewById(R.id.imageView_ListItem_Icon);
		textViewNASName = (TextView)findViewById(R.id.textView_NASName);
		textViewTaskType = (TextView)findViewById(R.id.textView_TaskType);
		textViewFrom = (TextView)findViewById(R.id.textView_From);
		textViewTo = (TextView)findViewById(R.id.textView_To);
		textViewStartTime = (TextView)findViewById(R.id.textView_StartTime);
		textViewStatus = (TextView)findViewById(com.zendavel.media.R.id.textView_Status);
		progressBar = (ProgressBar)findViewById(com.zendavel.media.R.id.progressBar);
		// Returning true consumes every touch on the row, so the row's own onTouchEvent, and any
		// click listener on the row itself, never runs. Cancel keeps whatever color was last set.
		setOnTouchListener(new OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		        int action = event.getAction( );
		        switch ( action )
		        {
		            case MotionEvent.ACTION_DOWN:
		            	v.setBackgroundColor(Color.rgb(234, 243, 248));
		                break;
		            case MotionEvent.ACTION_CANCEL:
		                break;
		            case MotionEvent.ACTION_UP:
		            	v.setBackgroundColor(Color.rgb(255, 255, 255));
		            	// Release opens the detail view through the task's drawer; before setData
		            	// has supplied a task this does nothing.
		            	if(task != null)
		            		task.getItemDrawer().drawDetail();
		        
		                break;
		            case MotionEvent.ACTION_MOVE:
		            	v.setBackgroundColor(Color.rgb(255, 255, 255));
		                break;
		        }
		        return true;
		    }
		});

		
		// Only the remove button is wired, and a layout without it simply gets no listener.
		int[] resIds = {R.id.imageview_Remove};
		for (int i = 0; i < resIds.length; i++) {
		    View view = findViewById(resIds[i]);
		    if (view != null) {
		        if (resIds[i] == R.id.imageview_Remove) {
		            view.setOnClickListener(new BtnRemoveOnClickListener());
		        }
		    }
		}
	}
	class BtnRemoveOnClickListener implements OnClickListener {
        public void onClick(View v) {
            // Removes whichever task was last passed to setData, not a task looked up by position.
            BackgroundTaskManager.getInstance().remove(task);
        }
    }
	public void setFocus()
	{
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem);
		// Links focus both ways, so D-pad right moves from the row to the remove button and left
		// moves back.
		rl.setNextFocusRightId(R.id.imageview_Remove);
		
		View imv = findViewById(R.id.imageview_Remove);
		imv.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
	}
	/**
	 * Only stores the task for the touch and remove callbacks; the setters must still be called to
	 * redraw.
	 */
	public void setData(BackgroundTask task)
	{		
		this.task = task;		
	}
	
	public void setImage(Drawable image)
	{
	    if(itemImage == null)
	    {
	        init();
	    }
	    itemImage.setImageDrawable(image);
	}
	
	public void setNasName(String name)
	{
	    if(textViewNASName == null)
	    {
	        init();
	    }
	    textViewNASName.setText(name);
	}
	
	public void setTaskType(String type)
	{
	    if(textViewTaskType == null)
	    {
	        init();
	    }
	    textViewTaskType.setText(type);
	}
	
	public void setFrom(String from)
	{
	    if(textViewFrom == null)
	    {
	        init();
	    }
	    textViewFrom.setText(from);
	}
	
	public void showFrom(boolean show)
	{
        if(textViewFrom == null)
        {
            init();
        }
		// GONE removes the view from layout. showProgress uses INVISIBLE instead, so the bar keeps
		// its space.
		if(show)
			textViewFrom.setVisibility(View.VISIBLE);
		else
			textViewFrom.setVisibility(View.GONE);
	}
	
	public void setTo(String to)
	{
	    if(textViewTo == null)
	    {
	        init();
	    }
	    textViewTo.setText(to);
	}
	
	public void showTo(boolean show)
	{
        if(textViewTo == null)
        {
            init();
        }
		if(show)
			textViewTo.setVisibility(View.VISIBLE);
		else
			textViewTo.setVisibility(View.GONE);
	}
	
	public void setTextStartTime(String text)
	{
	    if(textViewStartTime == null)
	    {
	        init();
	    }
	    textViewStartTime.setText(text);
	}
	
	public void setTextStatus(String text)
	{
	    if(textViewStatus == null)
	    {
	        init();
	    }
	    textViewStatus.setText(text);
	    // Focus links are reapplied on every status update, so any row given a status has them.
	    setFocus();
	}
	
	public void showProgress(boolean show)
	{
        if(progressBar == null)
        {
            init();
        }
		if(show)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.INVISIBLE);
	}
	
	public void setProgress(int progress) {
	    if(progressBar == null)
        {
            init();
        }
		// The value is passed straight to the bar, whose maximum is 100 unless the layout sets
		// another.
		progressBar.setProgress(progress);
	}
    public int getPosition() {
        return position;
    }
    
    
    public void setPosition(int position) {
        this.position = position;
    }
	

	public void setSelectedListener(SelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
	
}
