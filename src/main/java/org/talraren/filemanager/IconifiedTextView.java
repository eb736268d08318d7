/*
 * Builds one list row by inflating a layout into itself, then keeps the row's background, check
 * box, icon, text, info, time and detail views for the setters to update. Setters that touch a
 * view check it for null first, so a view missing from the layout is skipped. The row holds a
 * position that callers can change when it is reused. A click on the check box reports action type
 * 0, the current position and the row itself to the registered listener, if there is one.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.debugtools.DebugLog;

public class IconifiedTextView extends LinearLayout{
 
	/**
	 * Callback for actions on a row; actionType names the action, and 0 is the only value this row
	 * sends.
	 */
	public interface IconifiedTextViewActionNotifyListener{
		void actionExecuted(int actionType, int position, IconifiedTextView iconifiedTextview);
	}
	private LinearLayout mBg;
	private ImageView mIcon;
	private TextView mInfo;
    private TextView mTime;
	private TextView mText;
	private CheckBox mCbox;
	private View mDetail;
	/**
	 * Read by the check box handler at click time, so a later setPosition changes what the next
	 * click reports.
	 */
	private int mPosition;
	/**
	 * When null, check box clicks are ignored.
	 */
	private IconifiedTextViewActionNotifyListener mCheckBoxNotifyListener;
 
	public IconifiedTextView(Context context, IconifiedText aIconifiedText, int position) {
		super(context);
		try{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing this with true attaches the inflated layout as a child of the row, so the
			// findViewById calls below search it.
			vi.inflate(R.layout.hd_filelist_item, this, true);
			mPosition = position;
			mBg = (LinearLayout) findViewById(R.id.filelist_bg);
			mCbox = (CheckBox) findViewById(R.id.cBox);
			mIcon = (ImageView) findViewById(com.zendavel.media.R.id.icon);
	 
			mText = (TextView) findViewById(com.zendavel.media.R.id.text);
			mInfo = (TextView) findViewById(com.zendavel.media.R.id.info);
			mTime = (TextView)findViewById(com.zendavel.media.R.id.time);
			mDetail = (View)findViewById(R.id.detail);
			// Without a check box in the layout the row never reports clicks.
			if(mCbox != null)
				mCbox.setOnClickListener(new SelectCheckBoxOnClickListener());
		}catch(Exception ex){
			// An exception here is only logged, and every field not yet assigned stays null; the
			// null checks in the setters cope with that.
			DebugLog.log("Exception: " + ex.toString());
		}
	}
	public int getPosition(){
		return mPosition;
	}
	public void setPosition(int position){
		mPosition = position;
	}
	public void setText(String words)
	{
		if(mText != null)
			mText.setText(words);
	}
	public void setInfo(String words)
	{
		if(mInfo != null)
			mInfo.setText(words);
	}
	public void setTextColor(int color){
		
	}
	public void setTextSize(int size){
		
	}
	public void setBg(int resId){
		
	}
	public void setTime(String time){
		if(mTime != null)
			mTime.setText(time);
	}
	public void setInfoColor(int color){
		
	}
	public void setIcon(Drawable bullet)
	{
		if(mIcon != null)
			mIcon.setImageDrawable(bullet);
	}
	/**
	 * May return null if the layout has no icon or inflation failed.
	 */
	public ImageView getIconImageView(){
		return mIcon;
	}
	public void setChecked(boolean isChecked){
		if(mCbox != null)
			mCbox.setChecked(isChecked);
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void showCheckBox(int visibility){
		if(mCbox != null)
			mCbox.setVisibility(visibility);
	}
	/**
	 * Passing false stops the check box from taking clicks, so the listener is not told about
	 * them.
	 */
	public void setCheckBoxClickable(boolean clickable){
		if(mCbox != null)
			mCbox.setClickable(clickable);
	}
	
	public void showDetail(int visibility){
		if(mDetail != null)
			mDetail.setVisibility(visibility);
	}
	
	/**
	 * An inner class rather than a static one, so each click reads the row's current position and
	 * listener, not their values at construction.
	 */
	class SelectCheckBoxOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(mCheckBoxNotifyListener != null)
				mCheckBoxNotifyListener.actionExecuted(0, mPosition, IconifiedTextView.this);
		}
		
	}
	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setIconifiedTextViewActionNotifyListener(IconifiedTextViewActionNotifyListener listener){
		mCheckBoxNotifyListener =listener;
	}
}
