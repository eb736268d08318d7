/*
 * Row view for an online transcode task, showing user name, host and resolution, with a remove
 * button. No constructor binds the child views. The first setter that needs them looks them up
 * after inflation. Touching the row changes its background color, and on release the task's item
 * drawer draws the detail. The remove button posts the task to a handler supplied by the owner.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.SelectedListener;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundOnlineTranscodeTask;

public class TranscodeTaskListItem extends RelativeLayout {
	private TextView    		 					textViewUserName;
	private TextView    		 					textViewHost;
	private TextView    		 					textViewResolution;
	private Button      		 					buttonRemove;
	private BackgroundOnlineTranscodeTask 			task;
	private int                 					position;
	private SelectedListener 	 					selectedListener;
	private Handler              					mRemoveHandler;
	
	public static final int ACTION_CANCEL  			=	1;
	public static final int ACTION_REMOVE  			=	2;
	public static final int ACTION_RETRY   			=	3;
	public static final int ACTION_OPEN    			=	4;
	public static final int ACTION_PLAY          	=   5;
	

	public TranscodeTaskListItem(Context context) {
		super(context);
	}

	public TranscodeTaskListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TranscodeTaskListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Finds the children of the inflated layout and attaches the listeners. It must run after
	 * inflation has added the children, which the lazy null checks in the setters ensure.
	 */
	private void init(){
		textViewUserName   =     (TextView)findViewById(R.id.textView_UserName);
		textViewHost       =     (TextView)findViewById(R.id.textView_Host);
		textViewResolution =     (TextView)findViewById(R.id.textView_Resolution);
		buttonRemove       =     (Button)findViewById(R.id.button_Remove);
		buttonRemove.setOnClickListener(new BtnRemoveOnClickListener());
		// Returns true for every event, so the row consumes its own touches. The detail opens on
		// ACTION_UP, and only when a task is set.
		setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Light blue while pressed; ACTION_UP and ACTION_MOVE restore white.
                    v.setBackgroundColor(Color.rgb(234, 243, 248));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(Color.rgb(255, 255, 255));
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
 
	}

	/**
	 * Sends a message whose obj is the current task; it does nothing when no handler was set.
	 */
	class BtnRemoveOnClickListener implements View.OnClickListener{
        public void onClick(View v) {
            if(mRemoveHandler != null){
                Message msg = Message.obtain();
                msg.obj = task;
                mRemoveHandler.sendMessage(msg);
            }
        }
    }

	/**
	 * Stores the task used by the release touch and the remove message; the text is not refreshed.
	 */
	public void setData(BackgroundOnlineTranscodeTask task) {
	    this.task = task;
	}
	
	/**
	 * The first setter to run calls init, which binds all four views and the listeners at once.
	 */
	public void setUsername(String userName){
		if(textViewUserName == null)
			init();
		textViewUserName.setText(userName);
	}
	
	public void setHost(String host){
		if(textViewHost == null)
			init();
		textViewHost.setText(host);
	}
	
	public void setResolution(String resolution){
		if(textViewResolution == null)
			init();
		textViewResolution.setText(resolution);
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
	
	public void setRemoveHandler(Handler handler){
	    mRemoveHandler = handler;
	}
	
}
