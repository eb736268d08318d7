/*
 * Keeps one shared manager for a drop-down popup that lists DLNA&Airplay render devices found
 * through a NAS session, and relays discovery results to registered handlers. getInstance either
 * creates the manager or points the existing one at a new activity, handler and server. A worker
 * thread gets a session and sends a message to handInitDevice on the main looper, which builds the
 * popup rows and then the PopupWindow. Showing the popup starts checkDmcDeviceExist, which marks
 * the group header as searching, fetches the render list on a worker thread, rebuilds mPopupItems
 * and sends code 3 or 4 to resultHandler. resultHandler refreshes the header and forwards the code
 * to every handler in mResultHandlerList. Most writes to mPopupItems synchronize on the list
 * itself, since several threads touch it.
 */
package com.zendavel.qfilehd.multizone;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiZoneManager 
{
	/**
	 * Set by the first getInstance call with arguments and cleared only by destroy.
	 */
	private static MultiZoneManager sInstance = null;
	/**
	 * Activity handInitDevice builds the popup for; initDeviceOutputWindow replaces it only when
	 * the server changes.
	 */
	private Activity mActivity = null;
	// Handlers are added from NasFileListActivity's onResume worker while the main thread walks the list.
	private List<Handler> mResultHandlerList = new CopyOnWriteArrayList<Handler>();
	/**
	 * Non-null while a discovery thread runs, so only one discovery runs at a time; the thread
	 * sets it back to null as its last step.
	 */
	private Thread mCheckDmcDeviceThread = null;
	/**
	 * Written by the discovery thread: true only when the last fetch returned at least one device.
	 */
	private boolean mDmcDeviceExist = false;
	/**
	 * When false, setCanShowDeviceOutputMenu stores false whatever the caller asks for.
	 */
	private boolean mCanSupportDeviceOutputMenu = true;
	private boolean mCanShowDeviceOutputMenu = true;
	
	// local device or remote device
	private int mOutputMode = 0;
	
	//----device_output start----
	private QCL_Server mServer =null;
	/**
	 * Acquired lazily from mServer by the init or discovery thread and dropped when a different
	 * server arrives; it also gates the DLNA group through the firmware comparison.
	 */
	private QCL_Session mSession =null;
	private PopupWindow mPopupWindowDeviceOutput = null;
	/**
	 * Rows the adapter shows: a group header followed by its devices or a single "Device not
	 * found" row.
	 */
	private ArrayList<DeviceOutputPopupItemModel> mPopupItems = new ArrayList<DeviceOutputPopupItemModel>();
	private DeviceOutputAdapter mDeviceOutputAdapter = null;
	private ListView mListViewDeviceOutput = null;
	/**
	 * Devices from the last fetch that found any; cleared when a fetch finds none or fails.
	 */
	private ArrayList<QCL_RenderDeviceInfo> mRenderDeviceList = new ArrayList<QCL_RenderDeviceInfo>();
	private OutputDeviceInfo mOutputDeviceInfo = null;
	//----qbw result controller----
    private Activity mCurrentActivity = null;
    /**
     * Kept across session requests and reset before each new one instead of being reallocated.
     */
    private QBW_CommandResultController mCommandResultController = null;
    //----qbw result controller end----
	//----device_output end----
	
	
	//----device_output start----	
	private Handler handInitDevice = new Handler(Looper.getMainLooper()) 
	{
		// msg.what is ignored, so any message rebuilds the rows from scratch. The DLNA group is
		// added only when a session exists and the firmware comparison against "4.2.0" returns
		// zero or more; otherwise the list stays empty. It ends by building a new popup for
		// mActivity.
		public void handleMessage(Message msg) 
		{
			{
				mPopupItems.clear(); //clear the mPopupItems i.e. for orientation changed				
				// Check NAS firmware to display DMC item
				if (mSession != null && QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", mSession.getFirmwareVersion()) >= 0) 
				{
					// insert "dmc" header into mPopupItems, and copy into listviewAdapter list 
					DeviceOutputPopupItemModel header = new DeviceOutputPopupItemModel("DLNA&Airplay", false);
					mPopupItems.add(header);
					// not discover yet or discover completed but no devices found
					if (mDmcDeviceExist  == false || mRenderDeviceList.size() == 0 ) 
					{
						// The placeholder is an unselected device entry whose name and type carry
						// the text to display.
						QCL_RenderDeviceInfo notFound = new QCL_RenderDeviceInfo();
						notFound.setBaseDeviceName("Device not found");
						notFound.setBaseDeviceType("Nas dlna device");
						DeviceOutputPopupItemModel dmcNotFound = new DeviceOutputPopupItemModel(notFound, false, false);
						mPopupItems.add(dmcNotFound);
					}
					else // discover completed & found devices
					{
						for (QCL_RenderDeviceInfo s:mRenderDeviceList)
						{
							DeviceOutputPopupItemModel dmcItem = new DeviceOutputPopupItemModel(s, false, false);
							mPopupItems.add(dmcItem);
						}
					}
				}
				// init popup window
				newPopupWindow(mActivity);				
			}
		}
	};
		
	/**
	 * Bound to the looper of the thread that constructs the manager; messages are acted on only
	 * when that is the main looper and are dropped otherwise.
	 */
	private Handler resultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				// sent commands to update DeviceOutputPopupWindows
				switch (msg.what)
				{
					// qbw: dmc render list found / not found
					case 3:
					// Codes 3 and 4 come from checkDmcDeviceExist (devices found, or none or
					// failed); both clear the searching flag on the DLNA header, using a snapshot
					// of the current rows.
					case 4:
						ArrayList<DeviceOutputPopupItemModel> currentItems = getDeviceOutputPopupItems();
						updateDeviceOutputPopupWindows(currentItems, "DLNA&Airplay", true);
						break;
					default:
						break;
				}
				
				// ui update
				for (Handler handler : mResultHandlerList)
				{
					// Every code, including the 6 from checkDeviceOutputPopupWindow, reaches each
					// registered handler.
					if (handler != null)
						handler.sendEmptyMessage(msg.what);
				}
			}
		}
	};
	//----device_output end----
	
	public static MultiZoneManager getInstance(Activity activity, Handler resultHandler, QCL_Server server)
	{
		// Later calls reuse the manager and point it at the given activity, handler and server,
		// which re-registers the handler and may rebuild the popup.
		if (sInstance == null)
			sInstance = new MultiZoneManager(activity, resultHandler, server);
		else
			sInstance.initDeviceOutputWindow(activity, resultHandler, server);
		return sInstance;
	}
	
	/**
	 * Returns null before the first getInstance call with arguments and after destroy.
	 */
	public static MultiZoneManager getInstance()
	{
		return sInstance;
	}
	
	private MultiZoneManager(Activity activity, Handler resultHandler, QCL_Server server)
	{
		mActivity = activity;
		mServer = server;
		// The handler is registered before the init thread starts, so it is already listed when
		// the first result is forwarded.
		setCallbackHandler(true, resultHandler);
        
		// Does nothing when server is null, because the init thread needs a server to get a
		// session.
		initDeviceOutputPopupWindow(activity);
	}
	
	/**
	 * Only the static reference is dropped; the popup, registered handlers and any running
	 * discovery are left alone, and the next getInstance call with arguments builds a new manager.
	 */
	public void destroy()
	{
		sInstance = null;
	}
	
	public void release(Handler resultHandler)
	{
		setCallbackHandler(false, resultHandler);
	}
	
	public void setRenderDeviceOutputMode(int outputMode)
	{
		mOutputMode = outputMode;
	}
	
	public int getRenderDeviceOutputMode()
	{
		return mOutputMode;
	}
	
	public void setCanShowDeviceOutputMenu(boolean show)
	{
		if (mCanSupportDeviceOutputMenu)
			mCanShowDeviceOutputMenu = show;
		else
			mCanShowDeviceOutputMenu = false;
		
		// The resulting flag, after the support check, is copied into CommonResource.
		CommonResource.setCanShowMultizone(mCanShowDeviceOutputMenu);
	}
	
	public boolean isCanSupportDeviceOutputMenu()
	{
		return mCanSupportDeviceOutputMenu;
	}
	
	public void setCanSupportDeviceOutputMenu(boolean support)
	{
		mCanSupportDeviceOutputMenu = support;
	}
	
	public QCL_Server getCurrentServer()
	{
		return mServer;
	}
	
	public void setCurrentServer(QCL_Server server)
	{
		mServer = server;
	}
	
	public void deviceOutputPopupWindowsShowAsDropDown(View anchor, int xoff, int yoff) 
	{
		try 
		{
			// Until init has built the popup this call does nothing.
			if (mPopupWindowDeviceOutput != null) 
			{
				//--4.2--
			    if (mSession != null && QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", mSession.getFirmwareVersion()) >= 0) 
			    {
			    	// Discovery starts before the popup appears, so the header is first shown as
			    	// searching and later updated through resultHandler.
			    	checkDmcDeviceExist(mCurrentActivity);
			    }
				mPopupWindowDeviceOutput.showAsDropDown(anchor,xoff, yoff);
			}
		} catch(Exception ex) 
		{
			ex.printStackTrace();
		}
    }
	
	public boolean isShowing()
	{
		if(mPopupWindowDeviceOutput != null)
		{
			return mPopupWindowDeviceOutput.isShowing();
		}
		return false;
	}
	
	public void redrawMenu(View anchor, int xoff, int yoff)
	{
		try
		{
			if(mPopupWindowDeviceOutput != null)
			{
				// Unlike the show method above, this shows the popup again without starting a new
				// discovery.
				mPopupWindowDeviceOutput.showAsDropDown(anchor,xoff, yoff);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void setCallbackHandler(boolean isAdd, Handler resultHandler)
	{
		if(!isAdd)
		{
			mResultHandlerList.remove(resultHandler);
		}
		else
		{
			// Duplicates are skipped, so each handler receives a forwarded code once.
			if (!mResultHandlerList.contains(resultHandler))
				mResultHandlerList.add(resultHandler);
		}
	}
	
	public void checkDmcDeviceExist(final Context context)
	{
		// While a discovery is running the call returns at once; the running one still reports to
		// all handlers.
		if(mCheckDmcDeviceThread != null)
			return;
		mCheckDmcDeviceThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted to the main looper so the header shows as searching before the possibly
				// slow fetch below.
				handInitDevice.post(new Runnable()
				{
					@Override
					public void run()
					{
						ArrayList<DeviceOutputPopupItemModel> currentItems = getDeviceOutputPopupItems();
						updateDeviceOutputPopupWindows(currentItems, "DLNA&Airplay", false);
					}
				});
				// The same lazy session request as the init thread, so discovery can work even
				// when init produced no session.
				if(mSession == null && mServer != null)
				{ 
					if (mCommandResultController == null)
						mCommandResultController = new QBW_CommandResultController();
					else
						mCommandResultController.reset();
					
					mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
				}
					
				// discover DMC devices			
				ArrayList<QCL_RenderDeviceInfo> devices = null;
				// With no session, devices stays null and the result is code 4, the same as an
				// empty list.
				if (mSession != null)
				{
					devices = ListController.getDmcRenderlist(mSession,"");
				}
				
				// Update UI with latest DMC devices
				Message m =Message.obtain();					
				if (devices != null)
				{
				    // found DMC devices
					if (devices.size() > 0)
					{
						mDmcDeviceExist = true;
						m.what = 3;
						mRenderDeviceList.clear();
						mRenderDeviceList.addAll(devices);
					}
					// no DMC devices
					else
					{
						mDmcDeviceExist = false;
						m.what = 4;
						mRenderDeviceList.clear();
					}
				}
				// no session or discovery failed
				else
				{
					mDmcDeviceExist = false;
					m.what = 4;
					mRenderDeviceList.clear();
				}
					
				// update mPopupItems and listviewAdapter list by newly discovered RenderDeviceList
				if(mPopupItems != null && mPopupItems.size() > 0)
				{
					// Only header rows are kept from the current list; every device and
					// placeholder row is dropped and only the DLNA group is refilled.
					ArrayList<DeviceOutputPopupItemModel> newDmcGroupItems = new ArrayList<DeviceOutputPopupItemModel>();
					// Stays -1 when there is no "DLNA&Airplay" header, for example when the
					// firmware check failed; then only headers survive.
					int dmcIndex = (-1) ;
					// add all headers and find out index of DMC
					for(int i = 0 ; i < mPopupItems.size() ;i++)
					{
						DeviceOutputPopupItemModel gItem = mPopupItems.get(i);
						// keep header labels
						if(gItem.isHeader())
						{
							// record index for DMC header
							if(gItem.getGroupHeaderTitle().equalsIgnoreCase("DLNA&Airplay"))  
							{
								dmcIndex = i;
							}
							newDmcGroupItems.add(gItem);
						}
					}
					
					if(dmcIndex != -1)
					{
						// if new DMC list found, just finally insert items of newDMC after DMC header
						if (devices != null && devices.size() > 0)
						{
							// Each device is inserted straight after the header, so the final
							// order reverses the fetched order: A, B, C end up as C, B, A.
							for(int j = 0 ; j < devices.size() ;j++)
							{
								boolean isSelected = false;
								String currentDoutSeleDevice = ""; 
								if (!currentDoutSeleDevice.equals("") && currentDoutSeleDevice.equals(devices.get(j).getDeviceName()))
								{
									isSelected = true;
								}
								
								DeviceOutputPopupItemModel newDmcItem = new DeviceOutputPopupItemModel(devices.get(j), isSelected, false);
								// add in front (according to added header address)
								newDmcGroupItems.add(dmcIndex+1,newDmcItem);
							}
						}
						// New DMC List not found! Insert "!Not Found!"
						else
						{
							QCL_RenderDeviceInfo notFound = new QCL_RenderDeviceInfo(); 
							notFound.setBaseDeviceName("Device not found");
							notFound.setBaseDeviceType("Nas dlna device");
							DeviceOutputPopupItemModel newDmcItem = new DeviceOutputPopupItemModel(notFound, false, false);
							newDmcGroupItems.add(dmcIndex+1,newDmcItem);
						}
					}
					
					// replace mPopupItems with the rebuilt list
					handInitDevice.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Runs on the main looper and is posted before the result message
							// below, so when resultHandler also runs there, codes 3 and 4 see the
							// rebuilt list.
							synchronized (mPopupItems)
							{
								mPopupItems.clear();
								mPopupItems.addAll(newDmcGroupItems);
							}
						}
					});
				}
				
				// This is the resultHandler field, which refreshes the header and then forwards
				// m.what.
				if(resultHandler != null)
				{
					resultHandler.sendMessage(m);
				}
				mCheckDmcDeviceThread = null;
			}
		});
		mCheckDmcDeviceThread.start();
	}
	
	public boolean isDmcDeviceExist()
	{
		return mDmcDeviceExist;
	}
	
	//----device_output start----
	private void initDeviceOutputPopupWindow(final Activity activity){
		// Gets the session off the main thread; if a session already exists or no server is set,
		// nothing happens and the popup is not rebuilt here.
		new Thread(new Runnable(){
			public void run(){
				try
				{
					// init things by mServer
					if (mSession == null && mServer != null) 
					{
						if (mCommandResultController == null)
							mCommandResultController = new QBW_CommandResultController();
						else
							mCommandResultController.reset();
						
						mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
						
						Looper.prepare();
						// handInitDevice is bound to the main looper, so building rows and the
						// popup happens on the main thread; this worker's looper is quit at once,
						// so loop returns straight away.
						handInitDevice.sendEmptyMessage(0);
						Looper.myLooper().quit();
						Looper.loop();
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}).start();
	}
	
	private void checkDeviceOutputPopupWindow(Activity activity)
	{
		Activity mainActivity = activity;
		// A new popup is built only for a different activity. Code 6 then matches no case in
		// resultHandler's switch and is only forwarded to the registered handlers.
		if(mCurrentActivity != mainActivity)
		{
			newPopupWindow(mainActivity);
			mCurrentActivity = mainActivity;
		}
		// update device output records
		resultHandler.sendEmptyMessage(6);
	}	
	
	private void newPopupWindow(Activity activity){
		try
		{
			final Activity activity_in = activity;
			// The PopupWindow and ListView are created on the UI thread through runOnUiThread.
			activity_in.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					try{
						//--popupWindow for device output start---
						mPopupWindowDeviceOutput = new PopupWindow(activity_in);
						mListViewDeviceOutput = new ListView(activity_in);
						mListViewDeviceOutput.setDivider(null);
						mListViewDeviceOutput.setFadingEdgeLength(0);
						// 0xFFFFFF has a zero alpha byte, so the list draws with a transparent
						// background.
						mListViewDeviceOutput.setBackgroundColor(0xFFFFFF);
						mDeviceOutputAdapter = new DeviceOutputAdapter(activity_in, mPopupItems);
						mDeviceOutputAdapter.setItemClickListener(new DeviceOutputOnItemClickListener());
						mListViewDeviceOutput.setAdapter(mDeviceOutputAdapter);
						mPopupWindowDeviceOutput.setFocusable(true);
						
						//setting device output popup
						int[] screenSize = QCL_ScreenUtil.getScreenSize((WindowManager) activity_in.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
						int w;
						// Integer division runs before the multiply: a 1080x1920 screen gives min
						// 1080, 1080/2 = 540, 540*1.4 = 756 pixels; a 1081-wide screen also gives
						// 756.
						w = (int) (Math.min(screenSize[0], screenSize[1])/2*1.4);
						mPopupWindowDeviceOutput.setWidth(w);
						mPopupWindowDeviceOutput.setHeight(LayoutParams.WRAP_CONTENT);
						mPopupWindowDeviceOutput.setContentView(mListViewDeviceOutput);
						//--popupWindow for device output end---
					}catch(Exception e1){
						DebugLog.log(e1);
					}
				}
			});
		}catch(Exception ex){
			DebugLog.log(ex);
		}
	}
	
	public void updateDeviceOutputPopupWindows(ArrayList<DeviceOutputPopupItemModel> items)
	{
				// Does nothing until newPopupWindow has created the adapter. items must not be
				// mPopupItems itself, or the clear would empty it before the copy;
				// getDeviceOutputPopupItems supplies a separate list.
				if (mPopupItems != null && mDeviceOutputAdapter != null && items != null) 
				{
					synchronized (mPopupItems) 
					{
						mPopupItems.clear();
						mPopupItems.addAll(items);
					}
					mDeviceOutputAdapter.changeItems(mPopupItems);
					mDeviceOutputAdapter.notifyDataSetChanged();
				}
	}
	
	/**
	 * Replaces the rows like the one-argument form, and on the first header whose title exactly
	 * equals groupTitle sets searching to true while discovery runs and false once it is done. The
	 * header objects are shared with earlier snapshots, so the flag also changes there.
	 */
	public void updateDeviceOutputPopupWindows(ArrayList<DeviceOutputPopupItemModel> item, String groupTitle, boolean isDiscoverDone)
	{
				if (mPopupItems != null && mDeviceOutputAdapter != null && item != null) 
				{
					synchronized (mPopupItems) 
					{
						mPopupItems.clear();
						if (item != null && item.size() > 0)
						{
							// mark the matching group header as searching or done
							for (int i = 0; i < item.size(); i++)
							{
								DeviceOutputPopupItemModel itemModel = item.get(i);
								if (itemModel.isHeader() && itemModel.getGroupHeaderTitle().equals(groupTitle))
								{
									if(isDiscoverDone)
									{
										itemModel.setSearching(false);
									}
									else
									{
										itemModel.setSearching(true);
									}
									break;
								}
							}
						}
						mPopupItems.addAll(item);
					}
					
					try{
						// Adapter errors are printed and swallowed, so a failed refresh never
						// reaches the caller.
						mDeviceOutputAdapter.changeItems(mPopupItems);
						mDeviceOutputAdapter.notifyDataSetChanged();
					}catch (Exception ex){ex.printStackTrace();}
				}
	}
	
	public void deviceOutputPopupWindowsDismiss()
	{
		if (mPopupWindowDeviceOutput != null)
			mPopupWindowDeviceOutput.dismiss();
	}
	
	/**
	 * Builds a new list holding the same row objects, copied under the lock, so callers can
	 * reorder or edit the list without touching the shown rows.
	 */
	public ArrayList<DeviceOutputPopupItemModel> getDeviceOutputPopupItems()
	{
		synchronized (mPopupItems)
		{
			ArrayList<DeviceOutputPopupItemModel> items = new ArrayList<DeviceOutputPopupItemModel>();
			items.addAll(mPopupItems);
			return items;
		}
	}
	
	public void setOutputDeviceInfo(OutputDeviceInfo info)
	{
		mOutputDeviceInfo = info;
	}
	
	public OutputDeviceInfo getOutputDeviceInfo()
	{
		return mOutputDeviceInfo;
	}
	
	public void sendEmptyMessage(int messageID)
	{
		// Going through resultHandler means codes 3 and 4 also refresh the header before being
		// forwarded.
		resultHandler.sendEmptyMessage(messageID);
	}
	
	private void initDeviceOutputWindow(Activity activity, Handler handler, QCL_Server server)
	{
		// Activities pass parceled copies, so the server is compared by its unique ID.
		boolean serverChanged = mServer == null || server == null || !String.valueOf(mServer.getUniqueID()).equals(server.getUniqueID());
		// Dropping the session makes the init thread below get one for the new server; with the
		// same server, the session and rows are kept.
		if (serverChanged)
			mSession = null;
		mServer = server;
		setCallbackHandler(true, handler);
		checkDeviceOutputPopupWindow(activity);
		if (serverChanged)
		{
			// mActivity changes only with the server, so handInitDevice keeps building for the old
			// activity otherwise.
			mActivity = activity;
			initDeviceOutputPopupWindow(activity);
		}
	}
}
