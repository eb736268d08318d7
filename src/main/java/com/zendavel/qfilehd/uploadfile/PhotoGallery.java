/*
 * Shows the device's camera-folder images and videos as a checkable thumbnail grid and queues the
 * checked ones for upload. During setup a worker thread queries the media store and sorts the
 * entries newest first by their modified-date string. It then builds a parallel list of file items
 * and posts to PrepareItemsCompleteHandler, which builds the adapter and wires the grid on the
 * main thread. The adapter loads each thumbnail on a fixed thread pool, caches it by grid position
 * in bitmapList and hands it back through UpdatePhotoHandler; the scroll listener holds new loads
 * during a fling and starts them when scrolling stops. Uploading walks isSelectedGallery by index,
 * reads mListMediaFiles at that same index, and ends by opening the background-task screen.
 */
package com.zendavel.qfilehd.uploadfile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.controller.FileUploadController;
import com.zendavel.qfilehd.service.UploadService;
import com.zendavel.qfilehd.uploadfile.component.MediaDataStore;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_PhotoUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressLint("NewApi")
public class PhotoGallery extends CommonActionBarActivity {
	/**
	 * Stays null until initMainFrameControl finds it, so the items handler wires the adapter only
	 * once it is set.
	 */
	private GridView mGridView = null;
		
	/**
	 * Filled on a worker thread by loadImage and loadVideo, then sorted. The adapter keeps this
	 * same list, and grid positions index into it.
	 */
	private ArrayList<MediaDataStore> mListMediaDataStore = new ArrayList<MediaDataStore>();
	/**
	 * Built in the same order as mListMediaDataStore, with one entry per media entry including
	 * null ones, so index i in both lists refers to the same file.
	 */
	private ArrayList<FileItem> mListMediaFiles = new ArrayList<FileItem>();
	
	/**
	 * Check state per grid position. The adapter constructor puts false for every index from 0 to
	 * n-1, so its size equals the media count and both select-all and upload walk keys 0 to
	 * size-1; clicks overwrite single entries.
	 */
	private Map<Integer, Boolean> isSelectedGallery = new HashMap<Integer, Boolean>();
	
	/**
	 * Side in pixels of each square thumbnail. The 100 default is replaced by
	 * calcGridViewColumnWidth during setup and on rotation.
	 */
	private int mCalcGridViewColumnWidth = 100;
	
	/**
	 * Thumbnail cache keyed by grid position. Pool threads write it and the main thread reads it,
	 * so every access locks the map itself. A touch scroll clears it, so rebound cells reload
	 * their thumbnails.
	 */
	private HashMap<Integer, Bitmap> bitmapList = new HashMap<Integer, Bitmap>();
	/**
	 * Set true when a touch scroll begins and false when scrolling goes idle.
	 */
	private boolean scrollTouch = false;
	/**
	 * While true, getView queues thumbnail loads in the pending queue instead of submitting them.
	 * It is set on fling and cleared on idle.
	 */
	private boolean scrollFling = false;

	/**
	 * Flipped by both select-all controls, and the new value is written to every entry of
	 * isSelectedGallery, so pressing twice clears all checks.
	 */
	private boolean selectAll = false;
	
	private LocalPhotoGallerySimpleAdapter localPhotoGalleryAdapter = null;
	
	/**
	 * May still be null right after setup starts the service, so the upload threads look it up
	 * again before each item.
	 */
	private UploadService mUploadService = null;
	
	/**
	 * One shared dialog for loading and uploading. Each use creates it once, dismisses it if it is
	 * showing, then shows it again, and both completion handlers dismiss it.
	 */
	private Dialog mLoadingProgressDialog = null;
	
	 /**
	  * Column count. It is set from the orientation in setup and in onConfigurationChanged before
	  * the column width is computed, because calcGridViewColumnWidth divides by it.
	  */
	 private int mGridNumber = 3;
		
	/**
	 * Created while the activity is constructed on the main thread, so the loader thread's message
	 * runs the grid setup there. The first message builds the adapter, which also seeds
	 * isSelectedGallery. Later messages come from resetGridSize and only push the new column width
	 * and redraw, reusing the adapter and its thread pool.
	 */
	private Handler PrepareItemsCompleteHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		if(mLoadingProgressDialog!=null && mLoadingProgressDialog.isShowing())
	     		mLoadingProgressDialog.dismiss();
    		
    		if(mGridView!=null)
    		{
				if(localPhotoGalleryAdapter == null)
				{	
					localPhotoGalleryAdapter = new LocalPhotoGallerySimpleAdapter(PhotoGallery.this,mListMediaDataStore,R.layout.gridview_photo_item,mCalcGridViewColumnWidth);
				}
				else
				{
					localPhotoGalleryAdapter.setGridViewColumnWidthChange(mCalcGridViewColumnWidth);
					localPhotoGalleryAdapter.notifyDataSetChanged();
				}
				
				mGridView.setAdapter(localPhotoGalleryAdapter);
				mGridView.refreshDrawableState();
				mGridView.setSelector(R.drawable.bg_photo_gallery_selector_effect);
				mGridView.setDrawSelectorOnTop(true); 
				mGridView.setLongClickable(false);
				// Reapplied on each message so that a rotation's new mGridNumber takes effect
				// together with the new width.
				mGridView.setNumColumns(mGridNumber);
				mGridView.setOnItemClickListener(cbEvent);
				mGridView.setOnScrollListener(new GridViewOnScrollEvent());
				mGridView.setSmoothScrollbarEnabled(true);
    		}
    		
    	}
	};
		
	/**
	 * Runs on the main thread after an upload thread has queued every checked item. It returns
	 * RESULT_OK to the caller, opens the background-task screen with the server and page type 2,
	 * and closes this gallery. CLEAR_TOP brings an instance of that screen already in the task to
	 * the top and closes the activities above it.
	 */
	private Handler PrepareUploadCompleteHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);

    		if(mLoadingProgressDialog!=null && mLoadingProgressDialog.isShowing())
    		{
    			mLoadingProgressDialog.dismiss();
    		}
    		
        	Intent intent = new Intent();
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.putExtra("server", SelServer);
        	intent.putExtra("bg_task_page_type", 2);
        	intent.setClass(PhotoGallery.this,QfileBackgroundTaskActivity.class);
        	setResult(RESULT_OK);
        	startActivity(intent);
            PhotoGallery.this.finish();   
    	}
	};
	
	/**
	 * Visible window from the latest onScroll. It bounds which running loads a fling cancels and
	 * how many pending loads survive. The 30 default applies until the first onScroll.
	 */
	public int mVisibleItemCount = 30;
	public int mFirstVisibleItem = 0;
	
	/**
	 * Drives the load policy. A fling cancels running loads outside the visible window and defers
	 * new ones, idle submits the deferred ones, and a touch scroll drops the thumbnail cache.
	 */
	class GridViewOnScrollEvent implements OnScrollListener
	{
		private int prevoiusViewFirstPosition = 0;
		private int lastViewFirstPosition = 0;
		
		public GridViewOnScrollEvent()
		{
			
		}
		
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        	switch (scrollState) 
            {
                case OnScrollListener.SCROLL_STATE_FLING:
                {
                    // The flag is set before cancelling, so the getView calls that the fling
                    // triggers queue their loads instead of starting them.
                    scrollFling = true;     
                    
                    ((LocalPhotoGallerySimpleAdapter)mGridView.getAdapter()).stopAndRemoveAllRedundantRunningBackgroundLoadImageTasks();
                }
                break;
    
                case OnScrollListener.SCROLL_STATE_IDLE:
                {
                    scrollTouch = false;
                    
                    int itemPositionCount = lastViewFirstPosition - prevoiusViewFirstPosition;
                    
                    // Clearing scrollFling before draining the queue means that cells bound from
                    // now on submit their loads directly.
                    scrollFling = false;
                    
                    ((LocalPhotoGallerySimpleAdapter)mGridView.getAdapter()).startPendingBackgroundLoadImageTasks();
                }
                break;
                
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                {
                    prevoiusViewFirstPosition = view.getFirstVisiblePosition();
                    scrollTouch = true;
                    // Locked because pool threads write the cache. After clearing, every cell
                    // bound during the scroll shows the default thumbnail and loads again.
                    synchronized (bitmapList) {
                        bitmapList.clear();
                    }
                }                
                break;

                default:
                	break;
        	}            
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	// Runs on each scroll step, so the pending queue is trimmed against the current
        	// visible count. For example, 40 queued with 24 visible drops the 16 oldest.
        	mFirstVisibleItem = firstVisibleItem;
        	mVisibleItemCount = visibleItemCount;        	

        	((LocalPhotoGallerySimpleAdapter)mGridView.getAdapter()).removeRedundantQueuedTasks();
        }    
	}
		
	/**
	 * Appends one MediaDataStore of type image for each external image row whose file path
	 * contains dcim, in _ID order. It returns 1 when the query gave a cursor and 0 when the list
	 * or the cursor is null. managedQuery leaves the cursor to the activity's lifecycle, so it is
	 * not closed here.
	 */
	private int loadImage(ArrayList<MediaDataStore> listMediaDataStore)
	{		
		int iRet = 0;
		
		String[] proj = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_MODIFIED };
		if(listMediaDataStore!=null)
		{			
			String strWhere = MediaStore.Images.Media.DATA + " LIKE '%"+"dcim"+"%'";
			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					proj, 
					strWhere,
					null,
					MediaStore.Images.Media._ID);

			if (cursor != null)
			{
				MediaDataStore mediaDataStore = null;
				
				int column_index_media_id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int column_index_media_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int column_index_date_modified = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
				
				int count = cursor.getCount();
				cursor.moveToFirst();
				
				// With zero rows the loop is skipped, so nothing is read from an empty cursor;
				// otherwise the loop ends when moveToNext finds no further row.
				if (count > 0)
				{
					int i = 0;
					do
					{		
						mediaDataStore = new MediaDataStore();
						
						mediaDataStore.setID(cursor.getInt(column_index_media_id));
						mediaDataStore.setData(cursor.getString(column_index_media_data));
						mediaDataStore.setDateModified(cursor.getLong(column_index_date_modified));
						mediaDataStore.setType("image");
						listMediaDataStore.add(mediaDataStore);
						
						i++;
					} while (i <= count && cursor.moveToNext());
				}
				iRet = 1;
			}
		}
		
		return iRet;
	}
	
	/**
	 * Works like loadImage but on the video table, marking each entry video. It runs after
	 * loadImage on the same list, so images come first until the later sort.
	 */
	private int loadVideo(ArrayList<MediaDataStore> listMediaDataStore)
	{		
		int iRet = 0;
		String[] proj = { MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.DATE_MODIFIED };
		if(listMediaDataStore!=null)
		{			
			String strWhere = MediaStore.Video.Media.DATA + " LIKE '%"+"dcim"+"%'";
			Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					proj, 
					strWhere,
					null,
					MediaStore.Video.Media._ID);

			if (cursor != null)
			{
				MediaDataStore mediaDataStore = null;
				
				int column_index_media_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				int column_index_media_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				int column_index_date_modified = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
				
				int count = cursor.getCount();
				cursor.moveToFirst();
				
				if (count > 0)
				{
					int i = 0;
					do
					{		
						mediaDataStore = new MediaDataStore();
						
						mediaDataStore.setID(cursor.getInt(column_index_media_id));
						mediaDataStore.setData(cursor.getString(column_index_media_data));
						mediaDataStore.setDateModified(cursor.getLong(column_index_date_modified));
						mediaDataStore.setType("video");
						listMediaDataStore.add(mediaDataStore);
						
						i++;
					} while (i <= count && cursor.moveToNext());
				}
				
				iRet = 1;
			}
		}
		return iRet;
	}
	
	/**
	 * Orders entries newest first by comparing the lower-cased modified-date strings in reverse.
	 * For equal-length digit strings, "1600" sorts before "1500". An element that is not a
	 * MediaDataStore raises ClassCastException.
	 */
	class DateModifiedComparator implements Comparator<Object> 
    {
        @Override
        public int compare(Object obj1, Object obj2) 
        {
        	MediaDataStore _obj1 = (MediaDataStore)obj1;
        	MediaDataStore _obj2 = (MediaDataStore)obj2;
        	
        	String _stringObj1 = _obj1.getDateModified();
        	String _stringObj2 = _obj2.getDateModified();
        	
            return _stringObj2.toLowerCase().compareTo(_stringObj1.toLowerCase());
        }
    }
	
	@Override
	protected boolean initControl() {
		super.initControl();
		return true;
	}


	/**
	 * Order matters here: mGridNumber comes from the orientation and feeds
	 * calcGridViewColumnWidth, and the listeners are attached before the loader thread starts. Any
	 * exception is logged, and setup still reports true.
	 */
	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
	    	try
    		{
	    		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		    	{
		            // 橫向
		    		mGridNumber = QCL_PhotoUtil.getGridNumber(this, true);
		        }
		        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		    	{
		            // 縱向
		        	mGridNumber = QCL_PhotoUtil.getGridNumber(this, false);
		        }
	    		
	    		// Starts the upload service if none exists yet. The reference stays null until an
	    		// upload thread fetches it again.
	    		mUploadService = CommonResource.getUploadService();
	    		if(mUploadService == null)
	    		{
	    			CommonResource.startUploadService(this);
	    		}
	    		
	    		mCalcGridViewColumnWidth = this.calcGridViewColumnWidth();
	    		
	    		mGridView = (GridView)findViewById(R.id.PhotoListGridView);
	    		mGridView.setHorizontalScrollBarEnabled(false);
	    		mGridView.setVerticalScrollBarEnabled(true);
	            mGridView.setSmoothScrollbarEnabled(true);
	            
	            Button mbtnUpload = (Button) findViewById(R.id.btn_upload_gallery);
	            mbtnUpload.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						
						Button mbtnUpload = (Button) findViewById(R.id.btn_upload_gallery);
						// Disables the button so a second press cannot start another upload pass;
						// the screen is finished when the pass ends.
						mbtnUpload.setEnabled(false);
						
						if(mLoadingProgressDialog == null)
				        {
							mLoadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(PhotoGallery.this, false, false, "");
				        }
				        else
				        {
				        	if(mLoadingProgressDialog.isShowing())
				        	{
				        		mLoadingProgressDialog.dismiss();
				        	}				        	
				        }
				        
						mLoadingProgressDialog.setCanceledOnTouchOutside(false);
						mLoadingProgressDialog.setCancelable(false);
				        mLoadingProgressDialog.show();
				        
				        // Queues uploads on a worker thread. For each checked index that has a
				        // file item at the same position, it adds a thumbnail-upload task and an
				        // upload item for the current folder. Unchecked, out-of-range and null
				        // entries are skipped, and the completion message is sent even if nothing
				        // was queued.
				        new Thread(new Runnable(){
							@Override
							public void run() {
								for(int i=0;i<isSelectedGallery.size();i++)
								{
									// get(i) unboxes the stored Boolean. Keys 0 to size-1 were all
									// seeded by the adapter constructor.
									if(isSelectedGallery.get(i))
									{
										// The index is a grid position; this check keeps it within
										// mListMediaFiles and skips items with no file item.
										if(i<mListMediaFiles.size() && mListMediaFiles.get(i) != null)
										{										
											FileItem mGalleryFileItem = mListMediaFiles.get(i);
											
											if(mUploadService == null)
								    		{
								    			mUploadService = CommonResource.getUploadService();
								    		}
								    		
								    		if(mUploadService != null)
								    		{
								    			String displayPath = CommonResource.transferRealtoDispalyPath(PhotoGallery.this,CommonResource.getCurrentFolderPath());
								    			CommonResource.addThumbnailUploadTask(PhotoGallery.this,SelServer, mGalleryFileItem, CommonResource.getCurrentFolderPath(), displayPath);
								    			mUploadService.addUploadItem(SelServer, mGalleryFileItem, CommonResource.getCurrentFolderPath(), displayPath, true);
								    		}
										}
									}
								}
								
								PrepareUploadCompleteHandler.sendEmptyMessage(0);
								
							}}).start();
					}});
	            
	            Button mbtnSelectAll = (Button) findViewById(R.id.btn_SelectAll);
	            // Same toggle as the menu's select-all. Every entry takes the new selectAll value,
	            // then the adapter rebinds so the check boxes follow.
	            mbtnSelectAll.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
											
						selectAll=!selectAll;
						
				 		if(selectAll)
				 		{
				 			for(int i=0;i<isSelectedGallery.size();i++)
				 				isSelectedGallery.put(i, true);
				 		}
				 		else
				 		{
				 			for(int i=0;i<isSelectedGallery.size();i++)
				 				isSelectedGallery.put(i, false);
				 		}

				 		localPhotoGalleryAdapter.notifyDataSetChanged();
					}});
	            
	            // The dialog stays up until PrepareItemsCompleteHandler dismisses it once the
	            // media lists are ready.
	            if(mLoadingProgressDialog == null)
		        {
		            mLoadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(PhotoGallery.this, false, false, "");
		        }
		        else
		        {
		        	if(mLoadingProgressDialog.isShowing())
		        	{
		        		mLoadingProgressDialog.dismiss();
		        	}
		        	
		        }
	            
		        mLoadingProgressDialog.setCanceledOnTouchOutside(false);
				mLoadingProgressDialog.setCancelable(false);
		        mLoadingProgressDialog.show();
	            
	            // Loads images, then videos, into mListMediaDataStore and sorts them newest first.
	            // It then builds mListMediaFiles in that sorted order, so both lists share indexes
	            // before the handler builds the adapter.
	            new Thread(new Runnable(){
					@Override
					public void run() {
						PhotoGallery.this.loadImage(mListMediaDataStore);
			    		PhotoGallery.this.loadVideo(mListMediaDataStore);
			    		Collections.sort(mListMediaDataStore, new DateModifiedComparator());
			    		
			    		FileItem mFileItem = null;
			    		for(MediaDataStore mMediaDataStore:mListMediaDataStore)
			    		{
				    		// Items with no FileItem are stored as null, so mListMediaFiles
				    		// stays aligned with mListMediaDataStore.
				    		mFileItem = FileUploadController.getGalleryMediaFileItem(mMediaDataStore.getData());
				    		mListMediaFiles.add(mFileItem);
			    		}
			    		
		    			if(PrepareItemsCompleteHandler!=null)
		    				PrepareItemsCompleteHandler.sendEmptyMessage(0);
					}}).start();
	            
			    if(mActionBar!=null)
				{
			    	mActionBar.setDisplayHomeAsUpEnabled(true);
			    	mActionBar.setHomeButtonEnabled(true);
					mActionBar.setTitle(com.zendavel.media.R.string.selectPhoto);
				}
    		}
    		catch(Exception e)
    		{
    			DebugLog.log(e);
    		}
	    	
	    return true;
	}
	
	@Override
	protected void onDestroy() {
		
		// Shuts down the adapter's thumbnail pool through its finalize method, then drops the
		// reference. Shutdown lets loads already submitted run but accepts no new ones.
		if (localPhotoGalleryAdapter != null) {
			try {
				localPhotoGalleryAdapter.finalize();
			}catch (Throwable e) {
				DebugLog.log(e);
			}
			localPhotoGalleryAdapter = null;
		}
		
		super.onDestroy();
		
		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_photo_gallery_actions, menu);   
	    return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Menu version of the two buttons. Select-all toggles every entry, and upload runs the same
	 * queueing pass as the upload button but does not disable that button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		try
		{
		    switch (item.getItemId()) {
				case R.id.action_select_all:
				{
					selectAll=!selectAll;
					
			 		if(selectAll)
			 		{
			 			for(int i=0;i<isSelectedGallery.size();i++)
			 				isSelectedGallery.put(i, true);
			 		}
			 		else
			 		{
			 			for(int i=0;i<isSelectedGallery.size();i++)
			 				isSelectedGallery.put(i, false);
			 		}

			 		localPhotoGalleryAdapter.notifyDataSetChanged();
			 		return true;
				}
				case R.id.action_upload:
				{
					if(mLoadingProgressDialog == null)
			        {
						mLoadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(PhotoGallery.this, false, false, "");
			        }
			        else
			        {
			        	if(mLoadingProgressDialog.isShowing())
			        	{
			        		mLoadingProgressDialog.dismiss();
			        	}				        	
			        }
			        
					mLoadingProgressDialog.setCanceledOnTouchOutside(false);
					mLoadingProgressDialog.setCancelable(false);
			        mLoadingProgressDialog.show();
			        
			        new Thread(new Runnable(){
						@Override
						public void run() {
							for(int i=0;i<isSelectedGallery.size();i++)
							{
								// Same guard as the button's pass, folded into one condition: the
								// entry is checked, within mListMediaFiles and not null.
								if(isSelectedGallery.get(i) && i<mListMediaFiles.size() && mListMediaFiles.get(i) != null)
								{
									FileItem mGalleryFileItem = mListMediaFiles.get(i);
									
									if(mUploadService == null)
						    		{
						    			mUploadService = CommonResource.getUploadService();
						    		}
						    		
						    		if(mUploadService != null)
						    		{
						    			String displayPath = CommonResource.transferRealtoDispalyPath(PhotoGallery.this,CommonResource.getCurrentFolderPath());
						    			CommonResource.addThumbnailUploadTask(PhotoGallery.this,SelServer, mGalleryFileItem, CommonResource.getCurrentFolderPath(), displayPath);
					    				mUploadService.addUploadItem(SelServer, mGalleryFileItem, CommonResource.getCurrentFolderPath(), displayPath, true);
						    		}
								}
							}
							
							PrepareUploadCompleteHandler.sendEmptyMessage(0);
							
						}}).start();
					return true;
				}
		    }
		}
		catch(Exception e)
		{
			DebugLog.log(e);
		}
	   // Reached for any other menu item, and after an exception is caught above.
	   return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An item click flips the cell's check box through the view holder and records the new state
	 * for that position. getView reapplies that state when the cell is rebound.
	 */
	AdapterView.OnItemClickListener cbEvent = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			LocalPhotoGallerySimpleAdapter.GalleryViewHolder holder = (LocalPhotoGallerySimpleAdapter.GalleryViewHolder) view.getTag();
			//toggle the state of current checkbox
			holder.cBox.toggle();
			DebugLog.log("image position: " + holder.position);
			DebugLog.log("image path: " + holder.path);
			isSelectedGallery.put(position, holder.cBox.isChecked());
		}    		

	};
	
	/**
	 * Binds entries of the shared media list to grid cells and loads their thumbnails off the main
	 * thread. A submitted load is tracked in both mLoadingTaskList and mLoadingTaskMap, matched by
	 * task identity. Deferred loads wait in mPendingAsyncLoadImageTaskQueue, which only the main
	 * thread touches. Results come back on UpdatePhotoHandler, which updates the cell and removes
	 * the task from both tracking structures.
	 */
	public class LocalPhotoGallerySimpleAdapter extends BaseAdapter{
		private Context context=null;
		/**
		 * Video-marker icon that bitmapOverlay draws over every video thumbnail.
		 */
		private Bitmap blend = null;
		private int resourceId;
		private ArrayList<MediaDataStore> photoList = null;
		private Bitmap defaultThumb = null;
		private LayoutInflater layoutInflater;
		private int calcGridViewColumnWidth = 100;
		/**
		 * Maps each path to the position it was last bound at. UpdatePhotoHandler uses it to drop
		 * results for cells that were recycled to another item.
		 */
		private volatile HashMap<String, Integer> taskMap = new HashMap<String, Integer>();
		
		/* Start of Background Image Loading Task Thread Pool Implementation */
		private static final int DEFAULT_THREAD_POOL_SIZE = 15;
		/**
		 * Fixed pool of DEFAULT_THREAD_POOL_SIZE threads. Extra submissions wait in the executor's
		 * own queue until a thread is free.
		 */
		private ThreadPoolExecutor mAsyncLoadImageThreadPool = null;
		/**
		 * Loads deferred during a fling, with the oldest at the head.
		 * startPendingBackgroundLoadImageTasks drains it, and removeRedundantQueuedTasks trims it
		 * from the head.
		 */
		private Queue<BackgroundLoadImageTask> mPendingAsyncLoadImageTaskQueue = new ArrayDeque<BackgroundLoadImageTask>();
		private ArrayList<BackgroundLoadImageTask> mLoadingTaskList = null;
		private HashMap<BackgroundLoadImageTask, Future<Bitmap>> mLoadingTaskMap = null;
		/* End of Background Image Loading Task Thread Pool Implementation */
				
		public LocalPhotoGallerySimpleAdapter(Context context, ArrayList<MediaDataStore> list, int resourceId, int calcGridViewColumnWidth) {
			this.context = context;
			this.resourceId = resourceId;
			this.calcGridViewColumnWidth = calcGridViewColumnWidth;
			this.photoList = list;
			layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Seeds one unchecked entry per item so that later index lookups in isSelectedGallery
			// find a value.
			for(int i=0;i<photoList.size();i++)
			{
				isSelectedGallery.put(i, false);
			}
			blend = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_icon);
			defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_thumb_default);
			
			mAsyncLoadImageThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
			mLoadingTaskList = new ArrayList<BackgroundLoadImageTask>();
			mLoadingTaskMap = new HashMap<BackgroundLoadImageTask, Future<Bitmap>>();
		}
		
		/**
		 * Called directly from onDestroy as well as by the collector. It stops the pool from
		 * taking new loads.
		 */
		@Override
		public void finalize() throws Throwable
		{
			DebugLog.log("finalize() called");
			
			if(mAsyncLoadImageThreadPool != null)
			{
				mAsyncLoadImageThreadPool.shutdown();
			}
			
			super.finalize();	
		}

		public int getCount() {
			return photoList.size();
		}

		public Object getItem(int position) {
			return photoList.get(position);
		}

		/**
		 * The position doubles as the id; getItem returns the MediaDataStore at that position.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored in a recycled view and records path-to-position in taskMap. It
		 * then shows the cached bitmap, or the default thumbnail plus a load that is submitted now
		 * or, during a fling, queued. Size and check state are set on every call because recycled
		 * cells still carry the previous item's values. Exceptions are logged and the view is
		 * returned as it is.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//改良BaseAdapter.getView()方法來加載grid view item
			View listItem;
			GalleryViewHolder holder;
			
			try
			{				
				DebugLog.log("position: " + position);
				DebugLog.log("mFirstVisibleItem: " + mFirstVisibleItem + ", mVisibleItemCount: " + mVisibleItemCount);
				DebugLog.log("visible range [" + mFirstVisibleItem + " to " + (mFirstVisibleItem + mVisibleItemCount));
				
				if (convertView != null) {
					holder = (GalleryViewHolder) convertView.getTag();
				}
				else {
					//overwrite view為空表示是第一次呼叫getView方法，
					//需要把xml顯示出來
					holder = new GalleryViewHolder();
					convertView = listItem = layoutInflater.inflate(resourceId, null);
					//將holder設置在tag中以便下次呼叫getView方法能夠再直接取出來。
					holder.image = (ImageView) listItem.findViewById(R.id.ItemImage);
					holder.cBox = (CheckBox)listItem.findViewById(R.id.gallery_checkbox);
					listItem.setTag(holder);
				}
				
				// Written before the holder is updated, so a result for this path applies only if
				// the path is still bound at this position.
				taskMap.put( photoList.get(position).getData(), position );
				
		        holder.position = position;
		        holder.path = photoList.get(position).getData();
				Bitmap cachedBitmap;
				synchronized (bitmapList) {
					cachedBitmap = bitmapList.get(position);
				}
				
				if(cachedBitmap == null)
				{
			        
					holder.image.setImageBitmap(defaultThumb);
					
					// The task keeps convertView, which may be rebound to another item before the
					// load finishes. UpdatePhotoHandler checks for that before drawing.
					BackgroundLoadImageTask mTask = new BackgroundLoadImageTask(holder.position, holder.path, convertView, mListMediaDataStore);
					if(scrollFling == false)
			        {
						DebugLog.log("scrollFling is false, submit task to fetch image from media store for current view");
						addTask(mTask);
					}
					else
					{
						DebugLog.log("scrollFling is true, enqueue current task into pending queue");
						DebugLog.log("mPendingAsyncLoadImageTaskQueue.size(): " + mPendingAsyncLoadImageTaskQueue.size());
						// offer on an ArrayDeque returns true for any non-null task, so this
						// normally takes the success branch.
						if(mPendingAsyncLoadImageTaskQueue.offer(mTask) == true)
						{
							DebugLog.log("enqueue succeeded, queue size: " + mPendingAsyncLoadImageTaskQueue.size());
						}
						else
						{
							DebugLog.log("enqueue failed, queue size: " + mPendingAsyncLoadImageTaskQueue.size());
						}
			        }
				}
				else
				{
					holder.image.setImageBitmap(cachedBitmap);
				}
				
				// Square cell of the current column width, for example 356 px on a 1080 px wide
				// screen with 3 columns.
				holder.image.setLayoutParams(new FrameLayout.LayoutParams(calcGridViewColumnWidth, calcGridViewColumnWidth));
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.cBox.setChecked(isSelectedGallery.get(position));
				
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}
			
			return convertView;

		}
		
		/**
		 * Submits the task and tracks it in both the list and the map. UpdatePhotoHandler or a
		 * fling cancel later removes it from both.
		 */
		public void addTask(BackgroundLoadImageTask task) {
			final Future<Bitmap> future = mAsyncLoadImageThreadPool.submit(task);
			mLoadingTaskList.add(task);
			mLoadingTaskMap.put(task, future);
						
			DebugLog.log("task added: position - " + task.position);
			DebugLog.log("mLoadingTaskList.size(): " + mLoadingTaskList.size());
			DebugLog.log("mLoadingTaskMap.size(): " + mLoadingTaskMap.size());
		}
		
		/**
		 * Polls from the head until at most mVisibleItemCount loads remain, discarding the oldest
		 * deferred ones; with 40 queued and 24 visible, 16 are dropped. Nothing changes when the
		 * queue already fits.
		 */
		public void removeRedundantQueuedTasks()
		{
			DebugLog.log("Removing redundant tasks depending on mVisibleItemCount: " + mVisibleItemCount);
			// Removing all pending tasks to be executed later, which are out of current visible view range
			while(mPendingAsyncLoadImageTaskQueue.size() > mVisibleItemCount)
			{
				BackgroundLoadImageTask mTask = mPendingAsyncLoadImageTaskQueue.poll();
			}
			
			DebugLog.log("mPendingAsyncLoadImageTaskQueue.size(): " + mPendingAsyncLoadImageTaskQueue.size());
		}
		
		/**
		 * Cancels, with interrupt, each tracked load whose position lies outside the range
		 * mFirstVisibleItem to mFirstVisibleItem + mVisibleItemCount, both ends included; with
		 * first 12 and count 9, positions 12 to 21 keep running. Matches are gathered first and
		 * removed from the map and the list afterwards, because removing map entries during the
		 * entry-set iteration would break the iterator.
		 */
		public void stopAndRemoveAllRedundantRunningBackgroundLoadImageTasks()
		{			
			DebugLog.log("mLoadingTaskList.size(): " + mLoadingTaskList.size());
			
			List<BackgroundLoadImageTask> mRedundantTasks = new ArrayList<BackgroundLoadImageTask>();
			
			// Find out all running tasks
			Iterator it = mLoadingTaskMap.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        
		        BackgroundLoadImageTask mTask = (BackgroundLoadImageTask)pairs.getKey();
		        if(mTask != null)
		        {
		        	// Identify whether this mTask is out of current view range
		        	if(mTask.position < mFirstVisibleItem ||
		        		mTask.position > (mFirstVisibleItem + mVisibleItemCount))
		        	{
		        		Future<Bitmap> mFuture = (Future<Bitmap>)pairs.getValue();
		        		if(mFuture != null)
		        		{
		        			// Cancel the running task
		        			mFuture.cancel(true);
		        			
		        			// Add out-of-range running tasks to redundant task list
		        			mRedundantTasks.add((BackgroundLoadImageTask)pairs.getKey());
		        		}
		        	}
		        }
		    }
			
			// Removing all redundant tasks from the mLoadingTaskMap and mLoadingTaskList
			while(mRedundantTasks.size() > 0)
			{
				BackgroundLoadImageTask mTask = mRedundantTasks.remove(0);
				if(mTask != null)
				{
					Future<Bitmap> mFuture = mLoadingTaskMap.get(mTask);
					if(mFuture == null)
					{
						DebugLog.log("cannot find the task to be removed in mLoadingTaskMap!!!!! position: " + mTask.position);
					}
					else
					{
						DebugLog.log("found the task to be removed in mLoadingTaskMap!!!!! position: " + mTask.position);
						
						int index = mLoadingTaskList.indexOf(mTask);
						if(index == -1)
						{
							DebugLog.log("cannot find the task to be removed in mLoadingTaskList!!!!! position: " + mTask.position);
						}
						else
						{
							DebugLog.log("found the task to be removed in mLoadingTaskList!!!!! position: " + mTask.position + ", index: " + index);
							mLoadingTaskList.remove(index);
						}
						
						mLoadingTaskMap.remove(mTask);
					}
				}
			}
			
			DebugLog.log("mLoadingTaskList.size(): " + mLoadingTaskList.size());
			DebugLog.log("mLoadingTaskMap.size(): " + mLoadingTaskMap.size());
		}
		
		
		/**
		 * Submits every deferred load in queue order until the queue is empty; called when
		 * scrolling goes idle.
		 */
		public void startPendingBackgroundLoadImageTasks()
		{			
			DebugLog.log("mPendingAsyncLoadImageTaskQueue.size(): " + mPendingAsyncLoadImageTaskQueue.size());
			while(mPendingAsyncLoadImageTaskQueue.size() > 0)
			{
				BackgroundLoadImageTask mTask = mPendingAsyncLoadImageTaskQueue.poll();
					
				if(mTask != null)
				{
					addTask(mTask);
				}
			}
		}
		
		/**
		 * Message payload from a pool thread to UpdatePhotoHandler. It carries the bitmap, the
		 * cell it was meant for, its position and the task itself, so the handler can stop
		 * tracking the task.
		 */
		public class UpdatePhotoContext
		{
			public static final int TYPE_PHOTO = 1;
			public static final int TYPE_VIDEO = 2;
			public View resultView = null;
			public Bitmap bitmap = null;
			public ArrayList<MediaDataStore> listMediaDataStore;
			public int bitmapType;
			
			public int imageListPosition = 0;
			public BackgroundLoadImageTask task;
		}
		
		/**
		 * Loads one thumbnail by media-store id, choosing photo or video by file extension. It
		 * caches the bitmap under the grid position, posts it to the main thread and also returns
		 * it to the Future.
		 */
		public class BackgroundLoadImageTask implements Callable<Bitmap>
		{
			private String path = "";
			public ArrayList<MediaDataStore> listMediaDataStore;
			public int position = 0;
			private View resultView;
			public int imageListPosition;
		    protected int taskID = 0;
		    protected Bundle bundle = null;
			
			public BackgroundLoadImageTask(int position, String path, View resultView, ArrayList<MediaDataStore> listMediaDataStore)
			{
				this.position = position;
				// path must not be null, because the String copy constructor throws on null.
				this.path = new String(path);
				this.resultView = resultView;
				this.listMediaDataStore = listMediaDataStore;
			}
			
			@Override
			public Bitmap call() throws Exception {
				Bitmap newBitmap = null;
				UpdatePhotoContext mUpdatePhotoContext = new UpdatePhotoContext();
				try
				{
					String extention = "";
					// The extension is taken only when the dot is neither the first nor the last
					// character. For example, "/x/IMG_1.JPG" gives "jpg", while a trailing dot
					// leaves it empty, so neither type list matches and the bitmap stays null.
					int lastDot = path.lastIndexOf('.');
					imageListPosition = this.position;
	    
		    		BitmapFactory.Options options = QCL_PhotoUtil.getDefaultOptions();
		    		// The id is read from the shared list at this task's position, the same entry
		    		// the path came from.
		    		long id = listMediaDataStore.get(position).getID();
					
		    		DebugLog.log("position: " + position);
					DebugLog.log("path: " + path);
					
					if (lastDot > 0 && lastDot < path.length() - 1) 
					{
						extention = path.substring(lastDot + 1).toLowerCase();
						DebugLog.log("local file extention: " + extention);
					}
		    		// Extensions found in PHOTO_TYPE_LIST get the image micro thumbnail directly.
		    		// Extensions in VIDEO_TYPE_LIST get the video micro thumbnail with the marker
		    		// icon overlaid, scaled to the column width.
		    		if(CommonResource.PHOTO_TYPE_LIST.get(extention) != null)
		    		{
		    			newBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
			    		        MediaStore.Images.Thumbnails.MICRO_KIND, options);
		    			mUpdatePhotoContext.bitmapType = UpdatePhotoContext.TYPE_PHOTO;
		    		}
		    		else if(CommonResource.VIDEO_TYPE_LIST.get(extention) != null)
		    		{
			    		Bitmap mResult = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
			    		        MediaStore.Video.Thumbnails.MICRO_KIND, options);
			    		newBitmap = bitmapOverlay(mResult, blend);
			    		mUpdatePhotoContext.bitmapType = UpdatePhotoContext.TYPE_VIDEO;
		    		}
		    		// The cache entry is written even when newBitmap is null, under the same lock
		    		// the main thread uses.
		    		synchronized (bitmapList) {
		    			bitmapList.put(position, newBitmap);
		    		}
		    		
		    		mUpdatePhotoContext.resultView = this.resultView;
		    		mUpdatePhotoContext.bitmap = newBitmap;
	    			mUpdatePhotoContext.listMediaDataStore = listMediaDataStore;
	    			mUpdatePhotoContext.imageListPosition = this.imageListPosition;
		    		mUpdatePhotoContext.task = this;
		    			    		
		    	    Message msg = Message.obtain();
		    	    msg.obj = mUpdatePhotoContext;
		    	    // UpdatePhotoHandler was created on the main thread along with the adapter, so
		    	    // the view work happens there.
		    	    UpdatePhotoHandler.sendMessage(msg);
				}
				catch(Exception e)
				{
					DebugLog.log(e);
					
					// Rethrown wrapped, so the Future completes with the error and no result
					// message is sent.
					throw new Exception(e);
				}
				
				return newBitmap;
			}
			
			/**
			 * Identity equality, consistent with the inherited hashCode, so the map and indexOf
			 * find a task only as the same instance.
			 */
			@Override
		    public boolean equals(Object object)
			{
		    	boolean result = null != object && this == object;
		    	return result;
		    }
		}
		
		/**
		 * Stored as the cell view's tag. Position and path are rewritten on each bind and tell the
		 * click listener and UpdatePhotoHandler which item the cell shows now.
		 */
		private class GalleryViewHolder {
			public int position;
		    public String path;
		    public ImageView image;
		    public CheckBox cBox;		    
		}
		
	    /**
	     * Draws a loaded bitmap only if the cell's current path was last bound at the task's
	     * position, so a recycled cell never shows another item's thumbnail. It then removes the
	     * task from both tracking structures if the map still holds it; a fling cancel may already
	     * have removed it.
	     */
	    public Handler UpdatePhotoHandler = new Handler()
	    {
	        public void handleMessage(Message msg)
	        {	
	        	 if(msg != null)
	        	 {
	        		 try
	        		 {
	        			 UpdatePhotoContext mUpdatePhotoContext = (UpdatePhotoContext)msg.obj;
	        			 if(mUpdatePhotoContext != null)
	        			 {
	        				 if(mUpdatePhotoContext.imageListPosition >= 0)
	        				 {        				 
			        			 GalleryViewHolder holder = (GalleryViewHolder) mUpdatePhotoContext.resultView.getTag();
			        			 
			        			 if(taskMap.get(holder.path) == mUpdatePhotoContext.imageListPosition)
			        			 {
			        				 DebugLog.log("imageListPosition: " + mUpdatePhotoContext.imageListPosition);
		        					 
		        					 holder.image.setImageBitmap(mUpdatePhotoContext.bitmap);
			        			 }
	        				 }
		        			 
		        			 DebugLog.log("task completed, removing from tasklist: " + mLoadingTaskList.indexOf(mUpdatePhotoContext.task));
		        			 // remove task from the mLoadingTaskList & mLoadingTaskMap
		        			 if(mLoadingTaskMap.get(mUpdatePhotoContext.task) != null)
		        			 {
		        				 mLoadingTaskList.remove(mLoadingTaskList.indexOf(mUpdatePhotoContext.task));
		        				 mLoadingTaskMap.remove(mUpdatePhotoContext.task);
		        			 }
		        			 
		        			 DebugLog.log("mLoadingTaskList.size(): " + mLoadingTaskList.size());
		        			 DebugLog.log("mLoadingTaskMap.size(): " + mLoadingTaskMap.size());	        				 
	        			 }
	        		}
	        		catch(Exception e)
	        		{
	        			DebugLog.log(e);
	        		}
	        	}     	
	        }
	    };

		/**
		 * Only stores the width. Cells take it on their next bind, which the caller triggers with
		 * notifyDataSetChanged.
		 */
		public void setGridViewColumnWidthChange(int calcGridViewColumnWidth) {
			this.calcGridViewColumnWidth = calcGridViewColumnWidth;
		}

		/**
		 * Draws bmp2, stretched to bmp1's size, on top of a copy of bmp1, then scales the result
		 * to a square of the column width. For example, a 96x96 frame with a 356 px column gives a
		 * 356x356 bitmap. Any exception, such as a null frame, is logged and null is returned.
		 */
		public Bitmap bitmapOverlay(Bitmap bmp1, Bitmap bmp2)
		{
			Bitmap aftermark = null;
			try
			{
				// create a bitmap for the result
				Bitmap result = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
				
				Bitmap bitWithIcon = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), false);
				// get a canvas to paint over the image
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(bmp1, 0, 0, null);
				canvas.drawBitmap(bitWithIcon, 0, 0, null);
				
				bitWithIcon.recycle();
				
				aftermark = Bitmap.createScaledBitmap(result, calcGridViewColumnWidth, calcGridViewColumnWidth, false);
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}
			
			return aftermark;
		}
	}
		
	
	/**
	 * Splits the screen width evenly across mGridNumber columns and subtracts 4 px; 1080 px and 3
	 * columns give 356 px. Integer division rounds the result down.
	 */
	private int calcGridViewColumnWidth()
	{
	    DisplayMetrics displaymetrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int width = displaymetrics.widthPixels;        
	    int addition = 4;
	    
	    return (width / mGridNumber) - addition;	    
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Requests a garbage collection each time the screen resumes.
	    System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Recomputes the column count for the new orientation, then resetGridSize reapplies the count
	 * and the width through PrepareItemsCompleteHandler. Other orientation values keep the old
	 * column count.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	     
	    if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
	    	mGridNumber = QCL_PhotoUtil.getGridNumber(this, true);
	    } else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
	    	mGridNumber = QCL_PhotoUtil.getGridNumber(this, false);
	    } 
	
	    this.resetGridSize();
	}
	
	/**
	 * Before the adapter exists no message is sent; the first load picks up the new width when it
	 * builds the adapter.
	 */
	private void resetGridSize()
	{
		mCalcGridViewColumnWidth = this.calcGridViewColumnWidth();
		if(PrepareItemsCompleteHandler != null && localPhotoGalleryAdapter != null)
			PrepareItemsCompleteHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected int getIdMainContentLayout() {
		return R.layout.hd_photo_gallery;
	}
}
