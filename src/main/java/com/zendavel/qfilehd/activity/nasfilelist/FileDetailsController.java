/*
 * Drives the details panel for one file or folder in a list: build fills the header (icon, name,
 * modify time, display path), then decides which action buttons are visible from the session, the
 * server firmware version, where the item lives and its type, and finally hides any section header
 * whose buttons are all hidden. For folders, a background thread computes the total size, and
 * onResume, onPause and release start and stop it. Every click is turned into a numeric action
 * code and broadcast together with the folder flag and list position. The path worked out in
 * initLayout is shared state that all later visibility rules and the size thread read, so the init
 * steps must run in their fixed order.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * Acts as the click listener for every action button it finds in the container view. Instances
 * come only from build, which returns a fully initialised controller or null.
 */
public class FileDetailsController implements View.OnClickListener {
	
	// Time of the last click, used to drop rapid repeated clicks.
	private long mLastClickTime;


	/**
	 * Folder action buttons, walked in order to make them visible, attach the listener and test
	 * the "other" group. An id missing from the layout is skipped in those loops, but the named
	 * findViewById calls further down expect most of these views to exist.
	 */
	protected static int[] FolderDetailsMenuItemIds = {
		R.id.folder_openButton,
		R.id.folder_renameButton,
		R.id.folder_copyButton,
		R.id.folder_moveButton,
		R.id.folder_deleteButton,
		R.id.folder_zipButton,
		R.id.folder_downloadButton,
		R.id.folder_sharelinkButton,
		R.id.folder_recoverButton,
		R.id.folder_emptyRecycleBinButton,
		R.id.folder_removeMyFavoriteButton,
		R.id.folder_addMyFavoriteButton
	};


	/**
	 * File action buttons, walked the same way as the folder list. The streaming and transcode ids
	 * start hidden in initFileDetails, and every other id starts visible.
	 */
	protected static int[] FileDetailsMenuItemIds = {
		R.id.file_openButton,
		R.id.file_openinButton,
		R.id.file_streaminButton,
		R.id.file_downloadButton,
		R.id.file_airplayFromNasButton,
		R.id.file_dlnaFromNasButton,
		R.id.file_streamingToButton,
		R.id.file_sharelinkButton,
		R.id.file_sharenowButton,
		R.id.file_sharefileButton,
		R.id.file_zipButton,
		R.id.file_unzipButton,
		R.id.file_renameButton,
		R.id.file_copyButton,
		R.id.file_moveButton,
		R.id.file_deleteButton,
		R.id.file_addTranscodeButton,
		R.id.file_removeTranscodeButton,
		R.id.file_recoverButton,
		R.id.file_emptyRecycleBinButton
	};

	/**
	 * Used for string resources, broadcasts and, through a cast to Activity, for posting UI
	 * updates from the size thread, so it must be an Activity.
	 */
	private Context mContext = null;
	private View mContainerView = null;
	private boolean mIsFolder = false;
	/**
	 * List position of the item, passed through unchanged in the action broadcast.
	 */
	private int mPosition = 0;
	private FileItem mFileItem = null;
	/**
	 * May be null. File setup reads its name for the download path whenever a session exists.
	 */
	private QCL_Server mSelServer = null;
	/**
	 * A null session means a logged-out state, which limits the buttons to a few local actions and
	 * makes folder size come from the local file system.
	 */
	private QCL_Session mSession = null;
	/**
	 * When false, the "streaming to" button stays hidden even on firmware that supports it.
	 */
	private boolean mShowMultizone = true;

	/**
	 * Parent path used for display and for every location test (cache mount, recycle, MPT or ODD).
	 * It is set only in initLayout, so the init methods that read it must run after it.
	 */
	private String mFilePath = null;


	/**
	 * The single running folder-size worker, or null. It is replaced on each start and cleared on
	 * each stop.
	 */
	private Thread mComputeSizeThread = null;
	/**
	 * Set once in build when the item's type equals the my-favorite folder type. It changes how
	 * the path is worked out and hides the editing buttons.
	 */
	private boolean mIsMyFavorite = false;

	/**
	 * Only folders start a size thread, so there is nothing to stop for files. Call this when the
	 * panel goes away so the worker does not outlive it.
	 */
	public void release()
	{
		if ( mIsFolder )
			stopComputeSizeThread();
	}

	/**
	 * Returns null, with no views touched, when the container view or the item is missing.
	 * Otherwise it copies every argument into a new instance, sets the favorite flag from the item
	 * type, and runs the full init before returning.
	 */
	public static FileDetailsController build(Context context, View containerView, boolean isFolder, int position, FileItem fileItem, Drawable icon, QCL_Server svr, QCL_Session session, boolean showMultizone)
	{
		if ( containerView == null || fileItem == null )
			return null;
		FileDetailsController fdc = new FileDetailsController();
		fdc.mContext = context;
		fdc.mContainerView = containerView;
		fdc.mIsFolder = isFolder;
		fdc.mPosition = position;
		fdc.mFileItem = fileItem;
		fdc.mSelServer = svr;
		fdc.mSession = session;
		fdc.mShowMultizone = showMultizone;
		if(fdc.mFileItem!=null && fdc.mFileItem.getType()!=null && fdc.mFileItem.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE)){
			fdc.mIsMyFavorite = true;
		}
		fdc.init(icon);
		return fdc;
	}

	/**
	 * initLayout must come first because it sets mFilePath, which the folder or file rules then
	 * rely on.
	 */
	private void init(Drawable icon)
	{
		initLayout(icon);
		if ( mIsFolder )
			initFolderDetails();
		else
			initFileDetails();
	}

	/**
	 * Shows only the container that matches the item kind and fills the header. Any exception is
	 * printed and the rest of the header is skipped, so a failure here can leave mFilePath unset
	 * for the later steps.
	 */
	private void initLayout(Drawable icon)
	{
		try {
			mContainerView.findViewById(R.id.folder_detail_items_container).setVisibility( mIsFolder ? View.VISIBLE : View.GONE);
			mContainerView.findViewById(R.id.file_detail_items_container).setVisibility( !mIsFolder ? View.VISIBLE : View.GONE);
			// A supplied icon wins. Otherwise folders get the generic folder icon and files get
			// the large icon chosen from the item by MultiIconUtil.
			if ( icon != null ) {
				ImageView detail_image = (ImageView) mContainerView.findViewById(R.id.detail_image);
				detail_image.setImageDrawable(icon);
			} else if ( mIsFolder ) {
				ImageView detail_image = (ImageView) mContainerView.findViewById(R.id.detail_image);
				detail_image.setImageResource(com.zendavel.media.R.drawable.qbu_ic_filetype_folder);
			} else {
				ImageView detail_image = (ImageView) mContainerView.findViewById(R.id.detail_image);

				detail_image.setImageResource(MultiIconUtil.iconLargefilter(mFileItem));
			}

			//set name
			((TextView)mContainerView.findViewById(R.id.file_name_text)).setText(mFileItem.getName());

			//set last modify time
			((TextView)mContainerView.findViewById(R.id.modify_date_text)).setText(mFileItem.getTime());

			//set quick path
			mFilePath = CommonResource.getCurrentFolderPath();
			// A non-empty search path, which search results carry, replaces the current folder
			// path, because such items may live outside the folder being browsed.
			if (mFileItem.getSearchPath() != null && mFileItem.getSearchPath().length() > 0)
				mFilePath = mFileItem.getSearchPath();
			boolean mIsTeamPath = true;
			if(mIsMyFavorite){
				if(mFileItem.getMyFavoriteFullPath().startsWith("qtf://")){
					mFilePath = mFileItem.getMyFavoriteFullPath();
					mFilePath = mFilePath.replace("qtf://", "@qtf+temp_");
					if(!mFilePath.contains(File.separator)){
						mFilePath = "" ;
					}else {
						mFilePath = CommonResource.getFolderPath(mFilePath);
						mFilePath = mFilePath.replace("@qtf+temp_", "qtf://");
						mIsTeamPath = false;
					}
				}else {
					// Other favorites use their stored sub path directly as the display path.
					mFilePath = mFileItem.getMyFavoriteSubPath();
					mIsTeamPath = false;
				}
			}else {
				mIsTeamPath = false;
			}

			if(mFilePath.startsWith("qtf://") || mIsTeamPath){
				mFilePath = "/home/.Qsync/.qtf_TeamFolder"+ File.separator +mFilePath;
			}
			// The real path is turned into a user-facing string by CommonResource. The raw
			// mFilePath is kept for the location checks that follow.
			String displayPath = CommonResource.transferRealtoDispalyPath(mContext, mFilePath);
			((TextView)mContainerView.findViewById(R.id.textView_Path)).setText(displayPath);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses a fixed pass order. All buttons are made visible, then each state branch hides or shows
	 * some, then the favorite buttons, recycle rules and MPT or ODD rules apply, and the group
	 * headers come last. A later pass can hide what an earlier one showed, so new rules must be
	 * placed with that order in mind.
	 */
	private void initFolderDetails()
	{
		//make all of the items visible, and add the listener.
		for ( int i = 0; i < FolderDetailsMenuItemIds.length; i++ )
		{
			View v = mContainerView.findViewById(FolderDetailsMenuItemIds[i]);
			if ( v != null ) {
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(this);
			}
		}

		//initialize the visibility of all views
		if (mIsMyFavorite) {
			mContainerView.findViewById(R.id.folder_renameButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.folder_copyButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.folder_moveButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.folder_deleteButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.folder_zipButton).setVisibility(View.GONE);
			if(CommonResource.isRemoteFolder(mFilePath)){
				mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility(View.GONE);
			}
		} else if (mSession == null) { //logout state
			for ( int i = 0; i < FolderDetailsMenuItemIds.length; i++ )
			{
				View v = mContainerView.findViewById(FolderDetailsMenuItemIds[i]);
				if ( v != null ) {
					int viewId = FolderDetailsMenuItemIds[i];
					v.setVisibility( viewId == R.id.folder_deleteButton
							|| viewId == R.id.folder_openButton
							|| viewId == R.id.folder_renameButton
							? View.VISIBLE : View.GONE );
				}
			}
		} else if ( mSession.isToGoBox() ) {
			mContainerView.findViewById(R.id.folder_zipButton).setVisibility( View.GONE );
			mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility( View.GONE );

			if ( !mSession.isAdmin() ) {
				mContainerView.findViewById(R.id.folder_renameButton).setVisibility( View.GONE );
				mContainerView.findViewById(R.id.folder_deleteButton).setVisibility( View.GONE );
				mContainerView.findViewById(R.id.folder_moveButton).setVisibility( View.GONE );
			}
		} else if ( CommonResource.isInCacheMountFolder(mFilePath) ){
			mContainerView.findViewById(R.id.folder_zipButton).setVisibility( View.VISIBLE );
			mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility( View.VISIBLE );
		} else if ( CommonResource.isInRemoteFolder() ) {
			mContainerView.findViewById(R.id.folder_zipButton).setVisibility( View.GONE );
			mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility( View.GONE );
		} else if ( QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion()) ) {
			if ( mSession.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion()) ) {
				mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility( View.VISIBLE );
			} else {
				mContainerView.findViewById(R.id.folder_sharelinkButton).setVisibility( View.GONE );
			}
		} else {
			mContainerView.findViewById(R.id.folder_zipButton).setVisibility( View.GONE );
			mContainerView.findViewById( R.id.folder_sharelinkButton ).setVisibility( View.GONE );
		}

		// Both favorite buttons start hidden, and exactly one is shown again only for a session on
		// firmware 4.0.0 or later that is not a to-go box.
		mContainerView.findViewById( R.id.folder_removeMyFavoriteButton ).setVisibility( View.GONE );
		mContainerView.findViewById( R.id.folder_addMyFavoriteButton ).setVisibility( View.GONE );
		if ( mSession != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion()) && !mSession.isToGoBox() ) {
			// Builds the item's full path by adding a separator only when needed. For example,
			// "/Public" and "/Public/" both give "/Public/docs" for an item named "docs".
			String tempPath = mFilePath.endsWith( File.separator ) ? mFilePath : ( mFilePath + File.separator );
			String itemPath = tempPath + mFileItem.getName();
			if(mIsMyFavorite){
				itemPath = mFileItem.getMyFavoriteFullPath();
				if ( CommonResource.isRootFolder(itemPath))
					mContainerView.findViewById( R.id.folder_sharelinkButton).setVisibility(View.GONE);
				if(itemPath.startsWith("qtf://")){
					itemPath = "/home/.Qsync/.qtf_TeamFolder/" +itemPath;
				}
			}

			// Offers remove when the path is already a favorite and add otherwise, so both are
			// never visible together.
			if ( CommonResource.isMyFavoriteFolder( itemPath ) ) {
				mContainerView.findViewById( R.id.folder_removeMyFavoriteButton ).setVisibility( View.VISIBLE );
			} else {
				mContainerView.findViewById( R.id.folder_addMyFavoriteButton ).setVisibility( View.VISIBLE );
			}
		}

		// Always starts the size thread here, logged in or not. The thread itself chooses between
		// the server and the local file system.
		startComputeSizeThread();


		// Recycle rules apply only with a session. They check both the folder being shown (by its
		// display name) and whether the item itself is the recycle bin folder.
		if ( mSession != null )
		{
			if ( CommonResource.isInRecycle(CommonResource.getRemoteFolderDisplayName(mFilePath)) || CommonResource.isRecycleBinFolder(mFileItem.getName()) )
			{
				mContainerView.findViewById( R.id.folder_openButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_renameButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_copyButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_moveButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_zipButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_downloadButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_sharelinkButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_removeMyFavoriteButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.folder_addMyFavoriteButton ).setVisibility( View.GONE );

				// For the recycle bin folder itself, delete and recover are hidden too, and open
				// is shown again after being hidden above, so open, empty bin and download-free
				// browsing remain.
				if ( CommonResource.isRecycleBinFolder(mFileItem.getName()) )
				{
					mContainerView.findViewById( R.id.folder_deleteButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.folder_recoverButton ).setVisibility( View.GONE );

					mContainerView.findViewById( R.id.folder_openButton ).setVisibility( View.VISIBLE );
				}
			} else {
				// Outside the recycle bin, the item named "@Recycle" keeps empty bin but never
				// recover or favorites. Every other item loses both recycle actions.
				if ( mFileItem.getName() != null && !mFileItem.getName().isEmpty() && mFileItem.getName().equals("@Recycle")) {
					mContainerView.findViewById(R.id.folder_recoverButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.folder_removeMyFavoriteButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.folder_addMyFavoriteButton).setVisibility(View.GONE);
				} else {
					mContainerView.findViewById(R.id.folder_recoverButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.folder_emptyRecycleBinButton).setVisibility(View.GONE);
				}
			}
		}

		//if user is in MPT or ODD, disable these buttons
		if ( CommonResource.isInMPTorODDFolder(mFilePath) ) {
			mContainerView.findViewById(R.id.folder_renameButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.folder_deleteButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.folder_moveButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.folder_zipButton).setVisibility(View.GONE);
		}
		//then check and hide the group.
		checkMenuGrouphowStatus();
	}

	/**
	 * Stops any earlier worker first, so at most one size computation is referenced at a time. The
	 * new thread shows "calculating", gets the size in bytes as a string, and posts either the
	 * formatted size or an empty label back to the UI thread.
	 */
	private void startComputeSizeThread()
	{
		stopComputeSizeThread();
		mComputeSizeThread = new Thread( new Runnable() {

			@Override
			public void run() {
				// The casts to Activity and any failure while computing or parsing are caught and
				// logged. In that case the label stays at whatever was last posted, usually
				// "calculating".
				try {
					((Activity) mContext).runOnUiThread( new Runnable() {

						@Override
						public void run() {
							((TextView)mContainerView.findViewById(R.id.file_size_text)).setText(com.zendavel.media.R.string.str_calculating);
						}
					});
					String totalSize = null;
					// With a session, the server works out the folder size from the parent path
					// and item name. Without one, the size comes from the local file system.
					if (mSession != null)
							totalSize = ListController.getFolderSize(mSession, mFilePath, mFileItem.getName(), null);
							else {
							// Starts from the parent path and switches to path/name when the item
							// knows both. For example, path "/sdcard/Download" and name "docs"
							// give "/sdcard/Download/docs".
							File stubFile = new File(mFilePath);
							if (mFileItem != null && mFileItem.getPath() != null && mFileItem.getName() != null)
								stubFile = new File(mFileItem.getPath()+File.separator+mFileItem.getName());
								if (stubFile == null)
							totalSize = "0";
							else
								totalSize = String.valueOf( QCL_FileSizeConvert.getFileListSize(stubFile) );
							}
					// Caches the raw byte count on the item before formatting. A string that is
					// not a number throws here, and the exception is logged by the catch below.
					if ( totalSize != null && totalSize.length() > 0 ) {
						mFileItem.setSize(totalSize);
						long totalSizeInt = Long.valueOf(totalSize);
						// A non-negative count, zero included, is shown formatted, and the early
						// return skips clearing the label. A negative count falls through and
						// blanks the label.
						if (totalSizeInt >= 0) {
							final String convertedSizeStr = QCL_FileSizeConvert.convertToStringRepresentation(mContext, totalSizeInt).toString();
							((Activity) mContext).runOnUiThread( new Runnable() {

								@Override
								public void run() {
									((TextView)mContainerView.findViewById(R.id.file_size_text)).setText( convertedSizeStr );
								}
							});
							return;
						}

					}
					((Activity) mContext).runOnUiThread( new Runnable() {

						@Override
						public void run() {
							((TextView)mContainerView.findViewById(R.id.file_size_text)).setText("");
						}
					});
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});

		mComputeSizeThread.start();
	}

	/**
	 * Interrupting only sets the thread's flag or wakes blocking calls that respond to it.
	 * Dropping the reference lets the next start create a fresh worker, even if the old one is
	 * still finishing and later posts its own result.
	 */
	private void stopComputeSizeThread() {
		if ( mComputeSizeThread != null ) {
			if ( mComputeSizeThread.isAlive() && !mComputeSizeThread.isInterrupted() )
				mComputeSizeThread.interrupt();
			mComputeSizeThread = null;
		}
	}
	/**
	 * Restarts the size computation only for folders with a session on firmware 4.0.0 or later,
	 * unlike the first start in initFolderDetails, which has no such check.
	 */
	public void onResume()
	{
		if ( !mIsFolder )
			return;
		if ( mSession != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion()) )
			startComputeSizeThread();
	}

	/**
	 * Pairs with onResume so that no size worker runs while the panel is paused. Files have no
	 * worker.
	 */
	public void onPause()
	{
		if ( !mIsFolder )
			return;
		stopComputeSizeThread();
	}

	/**
	 * Follows the same layered order as the folder rules: default visibility, session and location
	 * branch, streaming rules, server-kind rules, transcode and model rules, recycle and MPT or
	 * ODD rules, then the group headers. The whole method is one try, so an early exception leaves
	 * the buttons in whatever state they reached.
	 */
	private void initFileDetails() {
		try {
			if ( mSession != null ) {
				// The download target is the configured download path plus the server name and a
				// slash. This requires mSelServer to be non-null whenever a session exists.
				mFileItem.setDownloadDestPath(SystemConfig.getDownloadPath(mContext)+mSelServer.getName()+"/");
			}

			// The item's size must be a decimal byte count. Otherwise parseLong throws and
			// everything below is skipped, caught by the NumberFormatException handler.
			String sizeStr = QCL_FileSizeConvert.convertToStringRepresentation(mContext, Long.parseLong( mFileItem.getSize() )).toString();

			((TextView)mContainerView.findViewById(R.id.file_size_text)).setText(sizeStr);

			// Streaming and transcode buttons start hidden and are only shown by later rules. All
			// other buttons start visible, and every button found gets this controller as its
			// click listener.
			for ( int i = 0; i < FileDetailsMenuItemIds.length; i++ ) {
				View v = mContainerView.findViewById(FileDetailsMenuItemIds[i]);
				if ( v != null ) {
					switch (FileDetailsMenuItemIds[i]) {
						case R.id.file_addTranscodeButton:
						case R.id.file_airplayFromNasButton:
						case R.id.file_dlnaFromNasButton:
						case R.id.file_removeTranscodeButton:
						case R.id.file_streaminButton:
						case R.id.file_streamingToButton:
							v.setVisibility(View.GONE);
							break;
						default:
							v.setVisibility(View.VISIBLE);
							break;
					}
					v.setOnClickListener(this);
				}
			}

			//initialize the view status
			if ( mSession == null ) {
				for ( int i = 0; i < FileDetailsMenuItemIds.length; i++ ) {
					View v = mContainerView.findViewById(FileDetailsMenuItemIds[i]);
					if ( v != null ) {
						int viewId = FileDetailsMenuItemIds[i];
						v.setVisibility( viewId == R.id.file_deleteButton || viewId == R.id.file_openButton
								|| viewId == R.id.file_renameButton
								 || viewId == R.id.file_sharefileButton
								? View.VISIBLE : View.GONE );
					}
				}
			} else if ( CommonResource.isInCacheMountFolder( mFilePath ) ) {
				mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.VISIBLE);
				mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.VISIBLE);
			} else if ( CommonResource.isInRemoteFolder() ) {
				mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
				mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);
			} else if ( mSession.isAdmin() ) {
				mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.VISIBLE);
			} else if ( QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion()) ) {
				mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.VISIBLE);
			} else if ( mSession.isAdmin() ) {
				mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.VISIBLE);
			} else {
				mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);
			}

			// An item that maps to the unknown-type icon cannot be opened directly, so open is
			// hidden and "open in" becomes its own focus target upward. This keeps D-pad focus
			// from moving to a hidden view.
			if (MultiIconUtil.iconLargefilter(mFileItem) == com.zendavel.media.R.drawable.qbu_ic_filetype_unknow) {
				mContainerView.findViewById( R.id.file_openButton ).setVisibility( View.GONE );
				mContainerView.findViewById( R.id.file_openinButton ).setNextFocusUpId( R.id.file_openinButton );
			} else {
				mContainerView.findViewById( R.id.file_openinButton ).setNextFocusUpId( R.id.file_openButton );
			}

			if ( mContainerView.findViewById(R.id.file_openinButton) != null ) {
				// Servers that report isTVRemoteByAuto get the label for opening without
				// downloading. All others get the plain "open in" label.
				if ( mSelServer != null && mSelServer.isTVRemoteByAuto() )
					((TextView) mContainerView.findViewById(R.id.file_openinButton)).setText(com.zendavel.media.R.string.qcl_str_open_in_no_download);
				else
					((TextView) mContainerView.findViewById(R.id.file_openinButton)).setText(com.zendavel.media.R.string.str_open_in);
			}

			String type = mFileItem.getType();
			// Counts as media everywhere except a remote folder that is not cache-mounted.
			// Streaming further needs an audio, photo or video type.
			boolean isMediaFile = CommonResource.isInRemoteFolder() && !CommonResource.isInCacheMountFolder(mFilePath) ? false : true;
			boolean isGoodTypeOfMediaFile = type.equals(CommonResource.AUDIO_TYPE) || type.equals(CommonResource.PHOTO_TYPE) || type.equals(CommonResource.VIDEO_TYPE);
			boolean isTypeSupportStreaming = isMediaFile && isGoodTypeOfMediaFile;
			if ( isTypeSupportStreaming ) {
				if ( mSession != null ){
					// Firmware 4.2.0 or later offers "streaming to", subject to mShowMultizone, in
					// place of AirPlay and DLNA. Older firmware offers AirPlay and DLNA unless the
					// server is a TV remote server. With no session, these buttons stay as first
					// set.
					if ( QCL_FirmwareParserUtil.validNASFWversion("4.2.0", mSession.getFirmwareVersion()) ) {
						if ( mShowMultizone )
							mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.VISIBLE);
						else
							mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);

						mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
						mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
					} else {
						mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);

						if ( mSelServer !=null && mSelServer.isTVRemoteServer() ){
							mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
							mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
						} else {
							mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.VISIBLE);
							mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);
				mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
				mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
			}

			// Share now starts visible for every file. Only the recycle rule below hides it again.
			mContainerView.findViewById(R.id.file_sharenowButton).setVisibility(View.VISIBLE);

			if ( mSession != null ) {
				// The to-go box drops every sharing, streaming, archive and transcode action, and
				// non-admins also lose rename, delete and move. Delete then becomes its own
				// downward focus target because the buttons below it are hidden.
				if ( mSession.isToGoBox() ) {
					mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);

					if ( !mSession.isAdmin() ) {
						mContainerView.findViewById(R.id.file_renameButton).setVisibility(View.GONE);
						mContainerView.findViewById(R.id.file_deleteButton).setVisibility(View.GONE);
						mContainerView.findViewById(R.id.file_moveButton).setVisibility(View.GONE);
					}
				} else if ( CommonResource.isInRemoteFolder() && !CommonResource.isInCacheMountFolder(mFilePath)) {
					mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);

					mContainerView.findViewById(R.id.file_sharelinkButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
				} else {
					// Unzip is shown only when the lower-cased extension is a key in the archive
					// type map. For example, "ZIP" is looked up as "zip".
					if ( CommonResource.ARCHIVE_TYPE_LIST.get(mFileItem.getExtention().toLowerCase()) != null) {
						mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.VISIBLE);
					} else {
						mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);
					}

					// Transcode actions need firmware 4.0.0 or later, an admin, a video type, a
					// current folder path without "@Transcode", and a server that is not a TV
					// remote server. The focus chain is then set so that delete moves down to add
					// transcode and remove transcode ends the chain.
					if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion()))
					{
						if (!mSession.isAdmin() || !type.equals(CommonResource.VIDEO_TYPE)) {
							mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
							mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
							mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);
						} else {
							boolean notInTranscode = CommonResource.getCurrentFolderPath().contains("@Transcode") ? false : true;
							if (!notInTranscode || (mSelServer != null && mSelServer.isTVRemoteServer() )) {
								mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
								mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
								mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);
							} else {
								mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.VISIBLE);
								mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.VISIBLE);
								mContainerView.findViewById(R.id.file_removeTranscodeButton).setNextFocusDownId(R.id.file_removeTranscodeButton);
								mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_addTranscodeButton);
							}
						}
					} else {
						// Firmware older than 4.0.0 also loses zip, and delete ends the downward
						// focus chain.
						mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
						mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
						mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
						mContainerView.findViewById(R.id.file_deleteButton).setNextFocusDownId(R.id.file_deleteButton);
					}
					if ( CommonResource.isInCacheMountFolder( mFilePath ) ) {
						mContainerView.findViewById( R.id.file_recoverButton ).setVisibility( View.GONE );
					}
				}
			}

			// A transcode server status below 1 hides both transcode buttons, overriding the admin
			// and video rules above.
			if (mSession !=null && mSession.getTranscodeServerStatus()<1) {
				mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
				mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
			}

			if(mSession!=null && mSession.getServer()!=null){
				// Models that pass isESNAS get no streaming or transcode buttons but always get
				// zip, even where an earlier rule hid it.
				if( QCL_QNAPCommonResource.isESNAS(mSession.getServer().getInternalModelName())) {
					mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.VISIBLE);
				}
			}

			if ( mSession != null )
			{
				// A file inside the recycle bin, judged by the folder's display name, keeps only
				// delete, recover and empty bin among the actions set here. Outside the bin, both
				// recycle actions are hidden.
				if ( CommonResource.isInRecycle(CommonResource.getRemoteFolderDisplayName(mFilePath))) {
					mContainerView.findViewById( R.id.file_openButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_openinButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_downloadButton ).setVisibility( View.GONE );

					mContainerView.findViewById( R.id.file_airplayFromNasButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_dlnaFromNasButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_streamingToButton ).setVisibility( View.GONE );

					mContainerView.findViewById( R.id.file_sharelinkButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_sharenowButton ).setVisibility( View.GONE );
					if (mContainerView.findViewById( R.id.file_sharefileButton )!=null) {
						mContainerView.findViewById(R.id.file_sharefileButton).setVisibility(View.GONE);
					}
					mContainerView.findViewById( R.id.file_zipButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_unzipButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_renameButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_copyButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_moveButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_addTranscodeButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_removeTranscodeButton ).setVisibility( View.GONE );
				} else {
					mContainerView.findViewById( R.id.file_recoverButton ).setVisibility( View.GONE );
					mContainerView.findViewById( R.id.file_emptyRecycleBinButton ).setVisibility( View.GONE );
				}

				// MPT or ODD folders keep open, "open in", download, copy and sharing, but lose
				// delete, rename, move and every archive, streaming or transcode action.
				if ( CommonResource.isInMPTorODDFolder(mFilePath) )
				{
					mContainerView.findViewById(R.id.file_deleteButton).setVisibility(View.GONE);

					mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_streamingToButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_zipButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_unzipButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_renameButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_moveButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_addTranscodeButton).setVisibility(View.GONE);
					mContainerView.findViewById(R.id.file_removeTranscodeButton).setVisibility(View.GONE);

				}
			}
			// Share file is hidden in every case, after any earlier rule that showed it, and
			// before the header pass reads visibility.
			if (mContainerView.findViewById( R.id.file_sharefileButton)!=null){
				mContainerView.findViewById( R.id.file_sharefileButton).setVisibility(View.GONE);
			}
			checkMenuGrouphowStatus();
			// AirPlay and DLNA are hidden after checkMenuGrouphowStatus, so that pass sees the
			// visibility they had before this point when deciding the "other" header.
			mContainerView.findViewById(R.id.file_airplayFromNasButton).setVisibility(View.GONE);
			mContainerView.findViewById(R.id.file_dlnaFromNasButton).setVisibility(View.GONE);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each header is shown only when at least one button in its group is visible. The folder open,
	 * share and save headers each depend on one button, while the file open and share headers
	 * depend on two.
	 */
	private void checkMenuGrouphowStatus()
	{
		if ( mIsFolder ) {
				if(mContainerView.findViewById(R.id.folder_openButton).getVisibility() != View.VISIBLE )
				mContainerView.findViewById(R.id.folder_detail_group_open).setVisibility(View.GONE);			
			else
				mContainerView.findViewById(R.id.folder_detail_group_open).setVisibility(View.VISIBLE);
			
				if(mContainerView.findViewById(R.id.folder_sharelinkButton).getVisibility() != View.VISIBLE )
				mContainerView.findViewById(R.id.folder_detail_group_share).setVisibility(View.GONE);
			else
				mContainerView.findViewById(R.id.folder_detail_group_share).setVisibility(View.VISIBLE);

			if(mContainerView.findViewById(R.id.folder_downloadButton).getVisibility() != View.VISIBLE )
				mContainerView.findViewById(R.id.folder_detail_group_save).setVisibility(View.GONE);
			else
				mContainerView.findViewById(R.id.folder_detail_group_save).setVisibility(View.VISIBLE);

			// Ends with true as soon as any listed "other" button is visible. Ids outside the
			// switch leave the flag false, and the break on true stops later buttons from
			// overwriting it.
			boolean showOther = false;
			for (int j = 0; j < FolderDetailsMenuItemIds.length; j++)
			{
				View view = mContainerView.findViewById(FolderDetailsMenuItemIds[j]);
				if ( view != null )
				{
					switch( FolderDetailsMenuItemIds[j] )
					{			
					case R.id.folder_renameButton:
					case R.id.folder_copyButton:
					case R.id.folder_moveButton:
					case R.id.folder_deleteButton:
					case R.id.folder_zipButton:
					case R.id.folder_recoverButton:
					case R.id.folder_emptyRecycleBinButton:
					case R.id.folder_removeMyFavoriteButton:
					case R.id.folder_addMyFavoriteButton:
						showOther = view.getVisibility() == View.VISIBLE;
						break;
					}
				}

				if ( showOther )
					break;
			}

			mContainerView.findViewById(R.id.folder_detail_group_other).setVisibility( showOther ? View.VISIBLE : View.GONE );
		} else {
			if( mContainerView.findViewById(R.id.file_openButton).getVisibility() != View.VISIBLE 
					&& mContainerView.findViewById(R.id.file_openinButton).getVisibility() != View.VISIBLE )
			
				mContainerView.findViewById(R.id.file_detail_group_open).setVisibility(View.GONE);
			else
				mContainerView.findViewById(R.id.file_detail_group_open).setVisibility(View.VISIBLE);

			if(mContainerView.findViewById(R.id.file_sharenowButton).getVisibility() != View.VISIBLE
					&& mContainerView.findViewById(R.id.file_sharelinkButton).getVisibility() != View.VISIBLE)
			
				mContainerView.findViewById(R.id.file_detail_group_share).setVisibility( View.GONE);
			else
				mContainerView.findViewById(R.id.file_detail_group_share).setVisibility(View.VISIBLE);

			if(mContainerView.findViewById(R.id.file_downloadButton).getVisibility() == View.VISIBLE)
				mContainerView.findViewById(R.id.file_detail_group_save).setVisibility(View.VISIBLE);
			else
				mContainerView.findViewById(R.id.file_detail_group_save).setVisibility(View.GONE);

			boolean showOther = false;
			for (int j = 0; j < FileDetailsMenuItemIds.length; j++)
			{
				View view = mContainerView.findViewById(FileDetailsMenuItemIds[j]);
				if ( view != null )
				{
					switch( FileDetailsMenuItemIds[j] )
					{
					case R.id.file_renameButton:
					case R.id.file_copyButton:
					case R.id.file_moveButton:
					case R.id.file_deleteButton:
					case R.id.file_zipButton:
					case R.id.file_unzipButton:
					case R.id.file_addTranscodeButton:
					case R.id.file_removeTranscodeButton:
					case R.id.file_streamingToButton:
					case R.id.file_airplayFromNasButton:
					case R.id.file_dlnaFromNasButton:
					case R.id.file_recoverButton:
					case R.id.file_emptyRecycleBinButton:
						showOther = view.getVisibility() == View.VISIBLE;
						break;
					}
				}
				
				if ( showOther )
					break;
			}

			mContainerView.findViewById(R.id.file_detail_group_other).setVisibility( showOther ? View.VISIBLE : View.GONE );
		}
	}
	/**
	 * Drops a click that comes within 800 ms of the previous one, then maps the button id to an
	 * action code and broadcasts it. Ids not listed produce no broadcast.
	 */
	@Override
	public void onClick(View v) {
		long clickTime = SystemClock.uptimeMillis();
		long delta = clickTime - mLastClickTime;
		// The time is recorded before the check, so a dropped click also restarts the window. With
		// clicks at 1000, 1500 and 2400 ms, the second is dropped (delta 500) and the third passes
		// (delta 900). The field starts at 0, so the first click after start-up passes unless
		// uptime is 800 ms or less.
		mLastClickTime = clickTime;
		// ignore clicks within 800 ms of the previous one
		if (delta <= 800)
			return;
		// Open is code 0, so the open buttons only need the default value.
		int actionCode = 0;
		switch ( v.getId() )
		{
			case R.id.folder_openButton:
			case R.id.file_openButton: //open the file
				actionCode = 0;
				break;
			case R.id.folder_renameButton:
			case R.id.file_renameButton: // rename the file or folder
				actionCode = 5;
				break;
			case R.id.folder_downloadButton:
			case R.id.file_downloadButton:// download the file or folder
				actionCode = 3;
				break;
			case R.id.folder_copyButton:
			case R.id.file_copyButton: //copy the file or folder from current folder to
			case R.id.folder_moveButton:
			case R.id.file_moveButton://move the file or folder from current folder to...
			case R.id.folder_deleteButton:
			case R.id.file_deleteButton:
			case R.id.folder_zipButton:
			case R.id.file_zipButton:
			case R.id.file_unzipButton:
			case R.id.file_streaminButton:
			case R.id.file_streamingToButton:
			case R.id.file_airplayFromNasButton:
			case R.id.file_dlnaFromNasButton:
			case R.id.file_sharelinkButton:
			case R.id.folder_sharelinkButton:
			case R.id.file_openinButton:
			case R.id.file_sharenowButton:
			case R.id.file_sharefileButton:
			case R.id.file_addTranscodeButton:
			case R.id.file_removeTranscodeButton:
			case R.id.folder_recoverButton:
			case R.id.file_recoverButton:
			case R.id.folder_emptyRecycleBinButton:
			case R.id.file_emptyRecycleBinButton:
			case R.id.folder_removeMyFavoriteButton:
			case R.id.folder_addMyFavoriteButton:
				// The outer switch accepts the listed ids and the inner one gives each its own
				// code. A folder button and its file counterpart share a code where both exist,
				// for example rename is always 5 and delete is always 8.
				switch ( v.getId() )
				{
				case R.id.file_copyButton:
				case R.id.folder_copyButton: //copy the file or folder from current folder to
					actionCode = 6;
					break;
				case R.id.file_moveButton:
				case R.id.folder_moveButton://move the file or folder from current folder to...
					actionCode = 7;
					break;
				case R.id.file_deleteButton:
				case R.id.folder_deleteButton://delete the file or folder.
					actionCode = 8;
					break;
				case R.id.folder_zipButton:
				case R.id.file_zipButton:// archive to zip file
					actionCode = 14;
					break;
				case R.id.file_unzipButton:
					actionCode = 15;
					break;
				case R.id.file_streamingToButton:
					actionCode = 16;
					break;
				case R.id.file_streaminButton:
					actionCode = 9;
					break;
				case R.id.file_airplayFromNasButton:
					actionCode = 12;
					break;
				case R.id.file_dlnaFromNasButton:
					actionCode = 13;
					break;
				case R.id.folder_sharelinkButton:
				case R.id.file_sharelinkButton:
					actionCode = 1;
					break;
				case R.id.file_sharefileButton:
					actionCode = 2;
					break;
				case R.id.file_openinButton:
					actionCode = 4;
					break;
				case R.id.file_sharenowButton:
					actionCode = 17;
					break;
				case R.id.file_addTranscodeButton:
					actionCode = 10;
					break;
				case R.id.file_removeTranscodeButton:
					actionCode = 11;
					break;
				case R.id.folder_recoverButton:
				case R.id.file_recoverButton:
					actionCode = 19;
					break;
				case R.id.folder_emptyRecycleBinButton:
				case R.id.file_emptyRecycleBinButton:
					actionCode = 20;
					break;
				case R.id.folder_removeMyFavoriteButton:
					actionCode = 21;
					break;
				case R.id.folder_addMyFavoriteButton:
					actionCode = 22;
					break;
				}
				break;

			default:
				return;
		}

		// The receiver tells file from folder and finds the item by mIsFolder and mPosition, so
		// both must still match the list when the broadcast arrives.
		BaseFileListFragment.sendFileDetailCommandBroadcast( mContext, mIsFolder, mPosition, actionCode );
	}
}
