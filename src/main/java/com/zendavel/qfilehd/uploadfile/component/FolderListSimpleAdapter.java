/*
 * Binds each folder row of the upload-destination picker from folderList, picks the row icon by
 * folder depth and item type, and reports two user actions back to UploadFolderSelector. Tapping a
 * row while the network is available pushes a path segment onto the selector's currentFolderPath
 * stack and sends message 0 to its handlerInit. Ticking a row's checkbox builds a path from that
 * stack plus the row name and passes it to setUploadFolderPath. currentFolderItem keeps the single
 * ticked row across redraws, and notifyDataSetChanged re-runs getView so every other row shows
 * unticked.
 */
package com.zendavel.qfilehd.uploadfile.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FolderListSimpleAdapter extends SimpleAdapter {

	private Context context = null;
	private UploadFolderSelector uploadPhotosFolderSelector = null;
	private LayoutInflater mInflater = null;
	/**
	 * Rows are read from this list by position, not from the data maps given to super; the field
	 * holds the caller's list object itself.
	 */
	private ArrayList<FileItem> folderList = null;
	/**
	 * The one ticked row, or null; it is located with indexOf, so matching relies on
	 * FileItem.equals.
	 */
	private FileItem currentFolderItem;

	private Drawable mDrawableListShareFolderItem = null;
	private Drawable mDrawableListFolderItem = null;
	private Drawable mDrawableListQsyncFolderItem = null;
	private Drawable mDrawableListTeamFolderItem = null;
    private Drawable mDrawableListExternalUsbItem = null;
    private ImageLoader mImageLoader;
	private QCL_Session mSession = null;
	public FolderListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, UploadFolderSelector uploadPhotosFolderSelector, ArrayList<FileItem> folderList, QCL_Session session) {
		super(context, data, resource, from, to);
		this.context = context;
		this.folderList = folderList;
		this.uploadPhotosFolderSelector = uploadPhotosFolderSelector;
		mInflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The share and plain folder drawables load the same resource but are kept in separate
		// fields.
		mDrawableListShareFolderItem = this.context.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
		mDrawableListQsyncFolderItem = this.context.getResources().getDrawable(R.drawable.qbu_ic_filetype_qsyncfolder);
		mDrawableListTeamFolderItem = this.context.getResources().getDrawable(R.drawable.qbu_ic_filetype_teamfolders);
		mDrawableListFolderItem = this.context.getResources().getDrawable(R.drawable.qbu_ic_filetype_folder);
		mDrawableListExternalUsbItem = this.context.getResources().getDrawable(R.drawable.qbu_ic_filetype_usbdrive);
		this.mSession = session;
		mImageLoader = CommonResource.getImageLoaderInstance(this.context);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured at bind time; the click handler re-reads the list at the same position, so both
		// refer to this row's item.
		final FileItem folderItem = folderList.get(position);
		// Views are recycled, so inflation happens only when no old row is supplied.
		if (convertView == null) {
			convertView = mInflater.inflate(com.zendavel.qfile.R.layout.hd_folder_listview_item, null);
		}
		try {
			// The listener is replaced on each bind so a recycled view acts on its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made while the network is unavailable are ignored.
					if(QCL_NetworkCheck.networkIsAvailable(context)){
						FileItem item = folderList.get(position);
						DebugLog.log("on clicked: " + item.getName() + ", type : " + item.getType());

						if (item.hasSubFolder()) {
							// Any entry other than .. clears the favourite real path before the
							// branches below may set it again.
							if (!item.getName().equals("..")) {
								uploadPhotosFolderSelector.setMyFavoriteRealPath("");
							}
							DebugLog.log("on clicked: " + item.getName());
							// The default segment is the name with a slash, e.g. Photos becomes
							// /Photos. The favourite and original-path branches keep this segment
							// and only update the real path.
							String folderPath = "/" + item.getName();
							if(CommonResource.ICON_TYPE_REMOTE_CLOUD.equals(folderItem.getIconType())){

								folderPath = folderItem.getRemoteUri();

							}else if (CommonResource.TEAM_ROOT_FOLDER_TYPE.equals(folderItem.getType())){
								folderPath = "/.qtf_TeamFolder";
							}else if (CommonResource.isTeamFolderFirstLayer(item.getOriginalPath())) {
								folderPath = File.separator + item.getOriginalPath();
							} else if (CommonResource.MY_FAVORITE_FOLDER_TYPE.equals(item.getType())) {
								// Paths starting with qtf:/ get a leading separator, so qtf:/x
								// becomes /qtf:/x.
								if (item.getPath().startsWith("qtf:/")) {
									uploadPhotosFolderSelector.setMyFavoriteRealPath(File.separator + item.getMyFavoriteFullPath());
								} else {
									uploadPhotosFolderSelector.setMyFavoriteRealPath(item.getMyFavoriteFullPath());
								}
							} else if (item.getOriginalPath().isEmpty() == false) {
								if (item.getOriginalPath().startsWith("qtf:/")) {
									uploadPhotosFolderSelector.setMyFavoriteRealPath(File.separator + item.getOriginalPath());
								} else {
									uploadPhotosFolderSelector.setMyFavoriteRealPath(item.getOriginalPath());
								}
							}
							// The segment is pushed for .. rows as well; message 0 on handlerInit
							// is how the selector is told the path changed.
							uploadPhotosFolderSelector.getCurrentFolderPath().add(folderPath);
							uploadPhotosFolderSelector.handlerInit.sendEmptyMessage(0);
						}
					}
				}
			});
			TextView title = (TextView) convertView.findViewById(R.id.ItemTitle);

			CheckBox checkbox = (CheckBox) convertView.findViewById(com.zendavel.qfile.R.id.multiSelect_cb);
			ImageView iconItem = (ImageView) convertView.findViewById(com.zendavel.qfile.R.id.ItemImage);
			ImageView listimage = (ImageView) convertView.findViewById(com.zendavel.qfile.R.id.listImage);
			// Padding is reset on every bind because the remote-cloud branch sets different
			// padding, which a recycled view would otherwise keep.
			final int padding = (int) context.getResources().getDimension(R.dimen.preference_item_padding_inner);
			listimage.setPadding(padding, padding, padding, padding);		
			DebugLog.log("uploadPhotosFolderSelector.getUploadFolderPath(): " + uploadPhotosFolderSelector.getUploadFolderPath());
            // Cancels any pending load on this recycled view so an earlier image cannot land on
            // the new row.
            mImageLoader.cancelDisplayTask(listimage);
			// Inside a folder (path neither empty nor /), only the team or generic folder icon is
			// used; the root-level icon choices are in the else branch.
			if(!uploadPhotosFolderSelector.getUploadFolderPath().equals("") && !uploadPhotosFolderSelector.getUploadFolderPath().equals("/")){
				if (CommonResource.TEAM_ROOT_FOLDER_TYPE.equals(folderItem.getType())){
					listimage.setImageDrawable(mDrawableListTeamFolderItem);
				}else{
					listimage.setImageDrawable(mDrawableListFolderItem);
				}
			}else{
				// On QGenie servers the icon is chosen by folder name, compared
				// case-insensitively.
				if(mSession!=null && mSession.getServer()!=null && mSession.getServer().isQGenie() && folderItem.getName()!=null) {
					if (folderItem.getName().toLowerCase().equals("qsync")) {
						listimage.setImageResource(R.drawable.qbu_ic_filetype_qsyncfolder);
					} else if (folderItem.getName().toLowerCase().equals("sd")) {
						listimage.setImageResource(R.drawable.qbu_ic_filetype_sd);
					} else if (folderItem.getName().toLowerCase().equals("usb")) {
						listimage.setImageResource(com.zendavel.qfile.R.drawable.ico_usb);
					} else {
						listimage.setImageResource(R.drawable.qbu_ic_filetype_folder);
					}
				} else if(CommonResource.ICON_TYPE_EXTERNAL_USB.equals(folderItem.getIconType())) {
					listimage.setImageDrawable(mDrawableListExternalUsbItem);
				} else if(CommonResource.ICON_TYPE_CACHEMOUNT_CLOUD.equals(folderItem.getIconType())) {
					listimage.setImageDrawable(context.getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_cachemount));
				} else if(CommonResource.ICON_TYPE_REMOTE_CLOUD.equals(folderItem.getIconType())) {
					if(CommonResource.isRemoteCloudDefaultIcon(folderItem.getRemoteProtocol())){
						listimage.setImageDrawable(context.getResources().getDrawable(com.zendavel.qfile.R.drawable.ico_remote));
					} else {
						// The stub and empty-URI images come from MultiIconUtil, a failed load
						// falls back to the remote icon, and results are cached in memory and on
						// disk.
						DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(MultiIconUtil.getIconFilterDrawableResId(folderItem))
								.showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(folderItem)).showImageOnFail(com.zendavel.qfile.R.drawable.ico_remote).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
						String logoUrl = CommonResource.generateCloudDeviceIconUrl(mSession, CommonResource.getCloudDeviceIconLink(folderItem.getRemoteProtocol(),
								50));   //URL
						final int bigPadding = (int) context.getResources().getDimension(com.zendavel.qfile.R.dimen.preference_item_padding_side_large);
						// The downloaded logo gets larger vertical and no horizontal padding,
						// unlike the other icons.
						listimage.setPadding(0, bigPadding, 0, bigPadding);
						mImageLoader.displayImage(logoUrl, listimage, options);
					}
				} else if (folderItem.getName().equals(CommonResource.QSYNC_FOLDERNAME)) {
					listimage.setImageDrawable(mDrawableListQsyncFolderItem);
				} else {
					listimage.setImageDrawable(mDrawableListShareFolderItem);
				}
			}
			// A .. row always shows the undo icon, overriding whatever icon was chosen above.
			if(folderList.get(position).getName().equals("..")){
				listimage.setImageResource(com.zendavel.qfile.R.drawable.ico_undo);
			}
			title.setText(folderList.get(position).getName());
			// Check state is set in both branches because a recycled view would otherwise keep its
			// previous tick.
			if (currentFolderItem!=null && this.folderList.indexOf(currentFolderItem)==position) {
					checkbox.setChecked(true);
			}else{
				if (uploadPhotosFolderSelector.getUploadFolderPath().equals("")) {
					LinkedList<String>  currentFolderPath =	uploadPhotosFolderSelector.getCurrentFolderPath();
					String parentpath = "";
					Iterator<String> iterator2 = currentFolderPath.iterator();
					while (iterator2.hasNext()) {
						parentpath = parentpath + iterator2.next();
					}
					String CheckPath = parentpath + "/" + folderList.get(position).getName();
					checkbox.setChecked(false);
				} else {
					checkbox.setChecked(false);
				}
			}
			// The listener is set on every bind so the handler uses this row's position.
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DebugLog.log("button clicked: " + folderList.get(position).getName());
					if (((CheckBox) arg0).isChecked()) {
						currentFolderItem = folderList.get(position);
						LinkedList<String> currentFolderPath = uploadPhotosFolderSelector.getCurrentFolderPath();
						String parentpath = "";
						Iterator<String> iterator2 = currentFolderPath.iterator();
						while (iterator2.hasNext()) {
							parentpath = parentpath + iterator2.next();
						}
						// The stack segments are concatenated, e.g. ["/Public", "/Photos"] and row
						// Trip give /Public/Photos/Trip.
						String CheckPath = parentpath + "/" + currentFolderItem.getName();
						uploadPhotosFolderSelector.setUploadFolderPath(CheckPath);
					} else {
						// Unticking clears both the remembered row and the selector's upload path.
						currentFolderItem =null;
						uploadPhotosFolderSelector.setUploadFolderPath("");
					}
					// A redraw re-runs getView so only the row at currentFolderItem's index stays
					// ticked.
					notifyDataSetChanged();
				}
			});

		} catch (Resources.NotFoundException ex) {
			ex.printStackTrace();
		}
		return convertView;
	}
}
