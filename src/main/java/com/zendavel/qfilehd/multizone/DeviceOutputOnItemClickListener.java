/*
 * Handles taps in the device-output popup list and drives output switching through the
 * MultiZoneManager singleton, which holds the shared output state. A refresh on the "DLNA&Airplay"
 * header asks the manager to redraw the popup and check for DMC devices. Selecting a row builds an
 * OutputDeviceInfo from that row's device model and stores it on the manager. It then posts a
 * MultiZoneSwitchEvent, wrapped in a QCL_MessageEvent, on the default EventBus. After a successful
 * switch the manager gets the updated list, the new output mode and icon-change and reset-player
 * messages, and the popup is dismissed.
 */
package com.zendavel.qfilehd.multizone;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.postevent.MultiZoneSwitchEvent;
import com.lanmetro.common.library.datastruct.multizone.QCL_BaseMultizoneInfo;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DeviceOutputOnItemClickListener implements DeviceOutputItemClickListener{
	public static final String TAG = "DeviceOutputOnItemClickListener - ";
	private static final int DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE = 1;
	
	@Override
	public void refreshAction(View v, ArrayList<DeviceOutputPopupItemModel> list, String msg) {
		Context context = v.getContext();
		DebugToast.show(context, "refresh Action: " + msg, Toast.LENGTH_SHORT);
		// Only a header row whose title equals msg, when msg is "DLNA&Airplay", triggers the
		// refresh, and the first such match returns. A null or empty list, or any other msg, does
		// nothing beyond the debug toast.
		if(list != null && list.size() > 0){
			for(int i=0;i<list.size();i++){
				DeviceOutputPopupItemModel model = list.get(i);
				MultiZoneManager manager = MultiZoneManager.getInstance();
				if(model.isHeader() && model.getGroupHeaderTitle().equals(msg)
						&& msg.equals("DLNA&Airplay") 
						&& manager != null){
					manager.updateDeviceOutputPopupWindows(list, msg, false);
					manager.checkDmcDeviceExist(context);
					return;
				}			
			}	
		}
	}

	@Override
	public void itemSelectAction(View v, ArrayList<DeviceOutputPopupItemModel> list, int position) {
		Context context = v.getContext();
		DebugLog.log(" itemSelectAction position: " + position);
		DebugToast.show(context, "item Select Action: " + position, Toast.LENGTH_SHORT);
		// A plain selection always passes false, so the posted event reports the now-playing list
		// as unchanged.
		switchOutputDevice(v, list, position, false); 
	}

	@Override
	public void playlistOutputToAction(View v, ArrayList<DeviceOutputPopupItemModel> list, int position) {
		DebugLog.log(" playlistOutputToAction");
		Context context = v.getContext();	
		MultiZoneManager mzManager = MultiZoneManager.getInstance();
	}
	
	/**
	 * Marks the row at position selected and every other row unselected, then switches output to
	 * that row's device. If position is outside the list, or the row's base device type is null or
	 * empty, no event is posted and only the popup is dismissed.
	 */
	private void switchOutputDevice(View v, ArrayList<DeviceOutputPopupItemModel> list, int position, boolean isContentChanged){
		DebugLog.log(" switchOutputDevice contentChange:" + isContentChanged);
		boolean isDeviceSelected = false;
		try {
			Context context = v.getContext();
			MultiZoneManager mzManager = MultiZoneManager.getInstance();
			if(list != null && list.size() > 0){
				int outputMode = 0;
				for(int i=0;i<list.size();i++){
		        	DeviceOutputPopupItemModel model = list.get(i);
		        	if(i == position){
		             	// A header row has a null model, so selecting one throws here. The catch
		             	// below then skips the manager updates and the dismiss.
		             	String deviceType = ((QCL_BaseMultizoneInfo)model.getModel()).getBaseDeviceType();
			        	if(deviceType!=null && !deviceType.equals("")){
				        	model.setSelected(true);
							OutputDeviceInfo outputDeviceInfo = new OutputDeviceInfo();
							outputDeviceInfo.setRenderDeviceID(((QCL_BaseMultizoneInfo)model.getModel()).getBaseDeviceID());
							outputDeviceInfo.setRenderDeviceType(deviceType);
							if(model.getModel() instanceof QCL_RenderDeviceInfo){
								outputDeviceInfo.setMaxVolume(((QCL_RenderDeviceInfo)model.getModel()).getMaxVolume());
							}
							// When the mode is nonzero and the row is a render device, the render
							// device's own ID and name overwrite the base ID set above.
							outputMode = CommonResource.getMultizoneOutputMode(deviceType);
							
				             if(outputMode != 0 && (model.getModel() instanceof QCL_RenderDeviceInfo)){
				            	 outputDeviceInfo.setRenderDeviceID(((QCL_RenderDeviceInfo)model.getModel()).getDeviceID());
				            	 outputDeviceInfo.setRenderDeviceName(((QCL_RenderDeviceInfo)model.getModel()).getDeviceName());
				             }	
				             mzManager.setOutputDeviceInfo(outputDeviceInfo);
				             DebugLog.log(" switchOutputDeviceoutputMode: onEvent " + outputMode);
				             
				             if(model.getModel() instanceof QCL_RenderDeviceInfo){
				            	 outputDeviceInfo.setActive(((QCL_RenderDeviceInfo)model.getModel()).getActive());
				            	 // If getDmcPlayerStatus() returns null, this throws and is
				            	 // swallowed by the catch, so no event is posted.
				            	 outputDeviceInfo.setAppType(((QCL_RenderDeviceInfo)model.getModel()).getDmcPlayerStatus().getAppType());
				            	 outputDeviceInfo.setTrackType(((QCL_RenderDeviceInfo)model.getModel()).getDmcPlayerStatus().getTrackType());
				            	 outputDeviceInfo.setPlayerState(((QCL_RenderDeviceInfo)model.getModel()).getDmcPlayerStatus().getPlayerState());
				             }
				             
				            MultiZoneSwitchEvent event = new MultiZoneSwitchEvent();
				            QCL_MessageEvent msgEvent = new QCL_MessageEvent();
							event.setOutputMode(outputMode);
							event.setOutputDeviceInfo(outputDeviceInfo);
							//Set whether the now playing list has changed
							event.setNowPlayingListChange(isContentChanged);						
							event.setContentPlaying(((DeviceOutputPopupItemModel)model).isContentPlaying());							
							msgEvent.message = new Message();
							msgEvent.message.what = 4;
							msgEvent.message.obj = (Object)event;
							//Post a QCL_MessageEvent on the default EventBus
							EventBus.getDefault().post(msgEvent);  
							isDeviceSelected = true;
			        	}		             
		        	}else{
		        		model.setSelected(false);
		        	}		        
		        }
				
				 // outputMode keeps its initial 0 unless a row was actually selected, and the
				 // manager is only updated in that case.
				 if(isDeviceSelected == true){
					mzManager.updateDeviceOutputPopupWindows(list);
					mzManager.setRenderDeviceOutputMode(outputMode);
					mzManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_ICON_CHANGE);
					mzManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_RESET_PLAYER_INFO);
				 }
			}
			// Runs for null and empty lists too, but is skipped whenever an exception was thrown
			// above.
			mzManager.deviceOutputPopupWindowsDismiss();
		} catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}
		
	}
	/**
	 * Returns true when the row at position maps to the manager's current output mode and, for a
	 * nonzero mode, also has the same device ID as the current output. It returns false when
	 * either of these differs, or when position is not inside the list.
	 */
	private boolean isSameDevice(ArrayList<DeviceOutputPopupItemModel> list, int position){
		MultiZoneManager mzManager = MultiZoneManager.getInstance();
		boolean isSameDevice = true;
		if(list != null && list.size() > 0){
			for(int i=0;i<list.size();i++){
	        	DeviceOutputPopupItemModel model = list.get(i);
	        	if(i == position){
	             	int outputMode = CommonResource.getMultizoneOutputMode(((QCL_BaseMultizoneInfo)model.getModel()).getBaseDeviceType());
	                if(mzManager.getRenderDeviceOutputMode() != outputMode){
	                	isSameDevice = false;
	                	break;
	                }else{ //for move device cast
	                	if(outputMode != 0 
	                			&& !(((QCL_BaseMultizoneInfo)model.getModel()).getBaseDeviceID().equals(mzManager.getOutputDeviceInfo().getRenderDeviceID()))){
	                			isSameDevice = false;
	                			break;
	                	}
					}
	                return isSameDevice;
	        	}
	        }
		}
		return false;
	}
}
