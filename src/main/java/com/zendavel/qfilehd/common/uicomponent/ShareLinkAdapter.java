/*
 * Binds share-link rows to a reusable item layout and wires each row's buttons. Each row is a map
 * holding keys such as filename, link, filesize, endTime, creator, listimage, all_available, ssid
 * and access_code. In pick mode 1 a row shows a checkbox backed by the static position-to-boolean
 * map. Otherwise it shows email, delete and copy buttons, whose shared listeners read the row
 * position back from the button tag. Delete, copy and email pass their work to the hosting
 * ShareLinkList or NasFileListActivity, or to its share-link fragment. Pick mode expects a map
 * entry for every row, which initCheckList creates.
 */
package com.zendavel.qfilehd.common.uicomponent;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.sharelinklist.ShareLinkList;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareLinkAdapter extends SimpleAdapter
{
	/**
	 * Lets an outside owner receive row taps and long presses; the row position is passed as both
	 * the position and the id.
	 */
	public interface OnFileItemClickListener{
		void onFileItemClick(AdapterView<?> parent, View view, int position, long id);
		boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	private Context context;
	/**
	 * 1 means pick mode with checkboxes; any other value shows the action buttons. It is read on
	 * each getView and changed through setMode.
	 */
	private int pickMode;
	private List<? extends Map<String, ?>> list;
	private View.OnClickListener mOnClickListener = null;
	private OnFileItemClickListener mOnFileItemClickListener = null;
	/**
	 * List view passed back as the parent argument of OnFileItemClickListener callbacks.
	 */
	private AdapterView<?> mParent = null;
	private QCL_Session mSession;
	/**
	 * Static, so all instances share one map and each new adapter replaces it. Keys are row
	 * positions; values say whether that row's checkbox is checked.
	 */
	public static Map<Integer, Boolean> isSelected_sharelink;
	ArrayList <String> mDomains = new ArrayList<String>();
	ArrayList <String> mLocalIpList = new ArrayList<String>();
	private static final int REQUEST_COPY_LINK = 123;

	/**
	 * from and to go to SimpleAdapter, but getView inflates its own layout and fills every field
	 * itself. initCheckList runs after list is assigned, so the map holds false for each current
	 * row.
	 */
	public ShareLinkAdapter(Context context, QCL_Session session, List<? extends Map<String, ?>> list,
			int resource, String[] from, int[] to,int mode,AdapterView<?> parent,ArrayList <String> domains,ArrayList <String>localIpList)
	{
		super(context, list, resource, from, to);
		this.context = context;
		this.isSelected_sharelink = new HashMap<Integer, Boolean>();
		this.list = list;
		this.pickMode = mode;
		this.mSession = session;
		this.mParent = parent;
		this.mDomains = domains;
		this.mLocalIpList = localIpList;
		initCheckList();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final int itemPosition = position;
		ViewHolder holder ;
		View localView = convertView;
		final View itemView;

		// Only a fresh row inflates the layout and caches its children; a recycled row reuses the
		// holder stored in its tag.
		if (localView == null) 
		{
			holder = new ViewHolder();
			LayoutInflater localLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		    localView = localLayoutInflater.inflate(com.zendavel.qfile.R.layout.hd_sharelink_item, null);
		    holder.mbuttonEmail = localView.findViewById(com.zendavel.qfile.R.id.button_SharelinkEmail);
		    holder.mbuttonDelete = localView.findViewById(com.zendavel.qfile.R.id.share_delete);
		    holder.mbuttonCopy = localView.findViewById(com.zendavel.qfile.R.id.CopyButton);
		    holder.cBox = (CheckBox)localView.findViewById(com.zendavel.qfile.R.id.cb_share_link);

		    localView.setTag(holder);
		}
		else{
			holder = (ViewHolder)localView.getTag();
		}
		holder.position = position;
		// This runs before the OnFileItemClickListener branch, so when both listeners are set, the
		// item listener's click handler replaces this one.
		if(mOnClickListener != null){
			localView.setOnClickListener(mOnClickListener);
		}
		
		// for outer OnFileItemClickListener
		if(mOnFileItemClickListener != null){
			// Final copies let the anonymous listeners report this row's view and position.
			itemView = localView;
			localView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnFileItemClickListener.onFileItemClick(mParent, itemView, itemPosition, itemPosition);
				}
			});
			localView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return mOnFileItemClickListener.onFileItemLongClick(mParent, itemView, itemPosition, itemPosition);
				}
			});
		}
		
		TextView textView_FileName = (TextView) localView.findViewById(com.zendavel.qfile.R.id.ShareFile_Name);
		TextView textView_ShareLink = (TextView) localView.findViewById(com.zendavel.qfile.R.id.ShareFile_Link);
		TextView textView_ShareSize = (TextView) localView.findViewById(com.zendavel.qfile.R.id.ShareFile_Size);
		TextView textView_ShareEndTime = (TextView) localView.findViewById(com.zendavel.qfile.R.id.ShareFile_EndTime);
		TextView textView_ShareCreator = (TextView) localView.findViewById(com.zendavel.qfile.R.id.ShareFile_Creator);
		RelativeLayout relativeLayoutShareLink = (RelativeLayout) localView.findViewById(com.zendavel.qfile.R.id.share_link_bg);
		ImageView image = (ImageView) localView.findViewById(com.zendavel.qfile.R.id.iv_share_link);

		
		// Values are read with toString, so each row map needs filename, link, creator, filesize
		// and endTime entries; a missing key throws.
		String filename = list.get(position).get("filename").toString();
		String link = list.get(position).get("link").toString();
		// show Qsync team folder paths under their Qsync name
		if(filename != null && filename.contains("/home/.Qsync")) {
			// For example /home/.Qsync/docs/a.txt becomes /Qsync/docs/a.txt. Only the displayed
			// string changes; the list map keeps the original.
			filename = filename.replace("/home/.Qsync", "/Qsync");
		}
		// Drops one trailing separator so a folder shows without it, e.g. /Public/photos/ becomes
		// /Public/photos.
		String autoLinkLocation = filename.endsWith(File.separator) ? filename.substring(0, filename.length() - 1) : filename;
		String sharecreator = list.get(position).get("creator").toString();	
		textView_FileName.setText(autoLinkLocation);
		textView_FileName.setSelected(true);		
		textView_ShareLink.setText(link);
		textView_ShareLink.setSelected(true);
		textView_ShareSize.setText(list.get(position).get("filesize").toString());
		textView_ShareCreator.setText(sharecreator);
		
		// An endTime of "0" shows the localized forever string; any other value is shown as given.
		if (list.get(position).get("endTime").toString().equals("0"))
			textView_ShareEndTime.setText(context.getString(R.string.forever));
		else
			textView_ShareEndTime.setText((String) list.get(position).get("endTime").toString());

		// listimage must hold an Integer drawable resource id.
		image.setImageResource(((Integer) list.get(position).get("listimage")).intValue());
		
		// The shared click listeners read the row position from these tags, so the tags are reset
		// on every bind, including binds of recycled rows.
		holder.mbuttonCopy.setTag(Integer.valueOf(position));
		holder.mbuttonDelete.setTag(Integer.valueOf(position));
		holder.mbuttonEmail.setTag(Integer.valueOf(position));
		 
		holder.cBox.setTag(Integer.valueOf(position));

		// In pick mode the actions are hidden and the checkbox is restored from the selection map.
		// get(position) is unboxed, so the map needs an entry for this position.
		if (pickMode == 1)
		{
			holder.mbuttonEmail.setVisibility(View.GONE);
			holder.mbuttonDelete.setVisibility(View.GONE);
			holder.mbuttonCopy.setVisibility(View.GONE);
			holder.cBox.setVisibility(View.VISIBLE);
			holder.cBox.setChecked(isSelected_sharelink.get(position));
		}
		else
		{
			holder.cBox.setVisibility(View.GONE);
			holder.mbuttonEmail.setVisibility(View.VISIBLE);
			holder.mbuttonDelete.setVisibility(View.VISIBLE);
			holder.mbuttonCopy.setVisibility(View.VISIBLE);
			
			// Moves focus to the right, from the row to the email button, for key navigation.
			localView.setNextFocusRightId(com.zendavel.qfile.R.id.button_SharelinkEmail);
			holder.mbuttonEmail.setOnClickListener(emailEvent);
			holder.mbuttonDelete.setOnClickListener(deleteEvent);
			holder.mbuttonCopy.setOnClickListener(copyEvent);
			
		}
		return localView;
	}
	
	/**
	 * Admins skip the firmware check. A non-admin is stopped with a toast only when
	 * validNASFWversion rejects the session firmware against 4.1.0. Otherwise a confirmation
	 * dialog opens, and the removal happens in its positive button.
	 */
	private View.OnClickListener deleteEvent = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if( mSession.isAdmin() == false )
			{
				if( QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion()) == false )
				{
					Toast.makeText(context, R.string.only_admin, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// The position comes from the tag at click time and is captured for the dialog
			// callback.
			final int position = (Integer) v.getTag();
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(R.string.delete);
			dialog.setMessage(R.string.areYouSure);
			
			dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// Link and ssid are read first. Then every selection is reset to false for the
					// current rows before the host is asked to remove the item.
					final String tmpString= list.get(position).get("link").toString();
					final String ssidvalue = list.get(position).get("ssid").toString();
					initCheckList();
					if(context!=null){
						// A ShareLinkList host removes by link. Under NasFileListActivity the
						// fragment removes by ssid when the firmware passes the 4.2.0 check or the
						// server's internal model is an ES NAS, and by link otherwise. Nothing
						// happens when the fragment is null.
						if(context instanceof ShareLinkList ){
							((ShareLinkList)context).ChangeList(tmpString);
						}else {
							if(((NasFileListActivity)context).getShareLinkListFragment()!=null){
								if( QCL_FirmwareParserUtil.validNASFWversion("4.2.0", mSession.getFirmwareVersion()) ||
									(mSession.getServer() != null && QCL_QNAPCommonResource.isESNAS(mSession.getServer().getInternalModelName()))){
										((NasFileListActivity)context).getShareLinkListFragment().DeleteLinkItem(ssidvalue);
								}
								else{
									((NasFileListActivity)context).getShareLinkListFragment().ChangeList(tmpString);
								}
							}
						}
					}
				}
			});
			dialog.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			});
			dialog.show();
		}
	};
	
	/**
	 * A row with all_available equal to 1 opens the fragment's copy-link page with the whole row
	 * map. Other rows copy only the link to the clipboard and confirm with a toast. Both paths
	 * cast context to NasFileListActivity.
	 */
	private View.OnClickListener copyEvent = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			final int position = (Integer) v.getTag();
			boolean isLink_all_available = ((Integer)list.get(position).get("all_available")).intValue() == 1;
			
			if (isLink_all_available == true)
			{
				if(((NasFileListActivity)context).getShareLinkListFragment()!=null){
					((NasFileListActivity)context).getShareLinkListFragment().gotoCopyLinkPage(list.get(position));
				}
			}
			else
			{
				String tmpString = list.get(position).get("link").toString();

				((NasFileListActivity)context).getShareLinkListFragment().setClipBoardText(tmpString);
				Toast.makeText(context, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * Uses the same all_available split as copy. It either opens the fragment's open-link page, or
	 * starts an ACTION_VIEW intent whose data comes from QCL_Uri.parse of the link. Any failure,
	 * including no activity able to view the URL, is only logged.
	 */
	private View.OnClickListener openEvent = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			String tmpString = "";

			try
			{
				final int position = (Integer) v.getTag();
				boolean isLink_all_available = ((Integer)list.get(position).get("all_available")).intValue() == 1;
				
				if (isLink_all_available == true)
				{
					if(((NasFileListActivity)context).getShareLinkListFragment()!=null){
						((NasFileListActivity)context).getShareLinkListFragment().gotoOpenLinkPage(list.get(position));
					}
				}
				else
				{
					tmpString = list.get(position).get("link").toString();
					
					Intent openurl = new Intent(Intent.ACTION_VIEW);
	                openurl.setData(QCL_Uri.parse(tmpString, context, openurl));
					context.startActivity(openurl);
				}
			}
			catch (ActivityNotFoundException e)
			{
				DebugLog.log(e);
			}
			catch (Exception e) 
			{
				DebugLog.log(e);
			}
		}
	};
	
	
	/**
	 * Builds a plain-text body and opens an email chooser. The body is share_Content followed by
	 * the link text, then a password line when access_code is non-empty, then the expire time. The
	 * password and expire-time lines each end with a blank line.
	 */
	private View.OnClickListener emailEvent = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			final int position = (Integer)v.getTag();
			String filename = list.get(position).get("filename").toString();	
			if(filename != null && filename.contains("/home/.Qsync"))
				filename = filename.replace("/home/.Qsync", "/Qsync");

			String fileSize = list.get(position).get("filesize").toString();
			String link = list.get(position).get("link").toString();
			String endTime = list.get(position).get("endTime").toString();
			String password = list.get(position).get("access_code").toString();
			String emailMessage = context.getResources().getString(R.string.share_Content);
			
			String linkEmail = "";
			boolean isLink_all_available = ((Integer)list.get(position).get("all_available")).intValue() == 1;
			
			if (isLink_all_available == true)
			{
				// The fragment builds the link text when the host is a NasFileListActivity with a
				// fragment; otherwise the raw link is used. This branch appends no trailing
				// newlines.
				if(context instanceof NasFileListActivity && ((NasFileListActivity)context).getShareLinkListFragment()!=null){
					linkEmail = ((NasFileListActivity)context).getShareLinkListFragment().getEmailAllLink(list.get(position));
				}
				else {
					linkEmail = link;
				}
				emailMessage = emailMessage.concat(linkEmail);
			}
			else
			{
				emailMessage = emailMessage.concat(link +"\n\n");
			}
			
			// An empty access_code adds no password line.
			if (password.length() > 0)
				emailMessage = emailMessage.concat(context.getResources().getString(R.string.password) + ": " + password + "\n\n");
						
			// An endTime of "0" gives "<expire label>: <forever>"; any other value is copied as
			// stored.
			if (list.get(position).get("endTime").toString().equals("0"))
				emailMessage = emailMessage.concat(context.getResources().getString(R.string.str_expire_time) + ": " + context.getString(R.string.forever) + "\n\n");
			else
				emailMessage = emailMessage.concat(context.getResources().getString(R.string.str_expire_time) + ": " + endTime + "\n\n");		
			try
			{
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
				// The subject uses the text after the last slash, e.g. /Qsync/docs/a.txt gives
				// a.txt. With no slash, lastIndexOf returns -1 and the whole name is kept.
				String emailFileName = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
				DebugLog.log("emailFileName: " + emailFileName);
				
				emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_Title) + " - " +  emailFileName);
				
				// The message/rfc822 type asks the chooser for apps that handle email.
				emailIntent.setType("message/rfc822");
				context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.by_email)));
			}
			catch (ActivityNotFoundException e)
			{
				DebugLog.log(e);
			}
			catch (Exception e) 
			{
				DebugLog.log(e);
			}
		}
		
	};
	
	/**
	 * Counts the list held here, matching the positions used by getView and the selection map.
	 */
	public int getCount()
	{
		return this.list.size();
	}
	
	/**
	 * Clears and refills the shared map with false for positions 0 to size-1; three rows give
	 * {0:false, 1:false, 2:false}. Call it after the row count changes so that pick mode finds an
	 * entry for each row.
	 */
	public void initCheckList()
	{
		isSelected_sharelink.clear();
		
		for(int i = 0; i < this.list.size(); i++)
		{
			isSelected_sharelink.put(i, false);
		}
	}
	
	/**
	 * The new mode is only stored; rows change when getView next binds them.
	 */
	public void setMode(int mode)
	{
		this.pickMode = mode;
	}
	
	public List<? extends Map<String, ?>> getList()
	{
		return this.list;
	}
	
	/**
	 * Applied to rows in getView, so rows already bound keep their earlier listener until they are
	 * bound again.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	/**
	 * Applied in getView after the plain click listener, so it replaces that listener on each row
	 * it reaches.
	 */
	public void setOnFileItemClickListener(OnFileItemClickListener listener) {
		mOnFileItemClickListener = listener;
	}
}
