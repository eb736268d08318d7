/*
 * List row for one discovered server that binds its name, host and icon and reports taps to a
 * Handler. Child views are looked up lazily on the first setServerName or setServerHost call,
 * because they exist only after the layout is inflated. setImageResource does no lookup of its own
 * and depends on one of those calls having run first. A tap sends a Message whose arg1 is the row
 * position last set by the adapter.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;

public class AutoScanListItem extends LinearLayout
{
	private TextView tv_name_autoscan;
	private TextView tv_hostip;
	private Handler mClickItemNotifyHandler;
	private int position;
	private View previousTouchItemView;
	private ImageView iconView;

	
	public AutoScanListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init()
	{
		tv_name_autoscan = (TextView) findViewById(R.id.tv_name_autoscan);
		tv_hostip = (TextView) findViewById(R.id.tv_hostip);
		setOnClickListener(new QBU_OnSingleClickListener(onClickEvent));
		setOnTouchListener(new ItemOnTouchListener());
		iconView = (ImageView)findViewById(R.id.iv_icon_autoscan);
	}

	public void setPosition(int pos) {
		this.position = pos; 
	}
	
	public void setServerName(String name)
	{
	    if(tv_name_autoscan == null)
	    {
	        init();
	    }
	    tv_name_autoscan.setText(name);
	}
	
	public void setServerHost(String hostip)
	{
	    if(tv_hostip == null)
	    {
	        init();
	    }
	    tv_hostip.setText(hostip);
	}
	
	public void setClickItemNotifyHandler(Handler handler) {
		mClickItemNotifyHandler = handler;
	}
	
	public void setImageResource(int modelid) {
		iconView.setImageResource(modelid);
	}
	
    private View.OnClickListener onClickEvent = new OnClickListener() {
        public void onClick(View v) {

            if (mClickItemNotifyHandler != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    // The receiver maps arg1 back to the server list, and position is updated on
                    // every bind because rows are recycled.
                    msg.arg1 = position;
                    mClickItemNotifyHandler.sendMessage(msg);
                }
            }
        }
    };
	

	class ItemOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any event other than a press, including a move, clears the highlight. That branch
			// relies on an earlier press having set previousTouchItemView.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setBackgroundColor(getResources().getColor(com.zendavel.media.R.drawable.transferItemBackgroundColor_press));
				previousTouchItemView = (View)AutoScanListItem.this;
			} else {
				previousTouchItemView.setBackgroundColor(getResources()
						.getColor(com.zendavel.media.R.drawable.transferItemBackgroundColor));
				setBackgroundColor(getResources()
						.getColor(com.zendavel.media.R.drawable.transferItemBackgroundColor));
			}

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	}
	
}
