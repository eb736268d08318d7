/*
 * Watches battery-change broadcasts and tells registered listeners when the charging source
 * changes. Callers register under a name with startMonitor, which also registers the single shared
 * receiver the first time. stopMonitor removes a caller and unregisters the receiver once none are
 * left. The listener map, the last seen USB, AC and wireless flags, and the registration flag are
 * all static, so every caller shares them. A change notifies all listeners; for the "QsyncService"
 * entry it also updates the auto-upload charging flag and starts or cancels charge-only Qsync
 * tasks.
 */
package com.zendavel.qfilehd.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

public final class BatteryMonitorReceiver extends BroadcastReceiver {
    /**
     * Keyed by caller name; registering the same name again replaces its listener.
     */
    private static HashMap<String, IPowerConnection> mHashMap = new HashMap<>();
    /**
     * Last reported charging source per kind; all start false, so an unplugged first reading
     * notifies no one.
     */
    private static boolean mUsbCharge = false;
    private static boolean mACCharge = false;
    private static boolean mWirelessCharge = false;

    private static BatteryMonitorReceiver sInstance;

    /**
     * Lazily creates the one instance that is registered and unregistered as the receiver.
     */
    public static BatteryMonitorReceiver getInstance() {
        if(sInstance == null) {
            sInstance = new BatteryMonitorReceiver();
        }
        return sInstance;
    }

    private BatteryMonitorReceiver() {
    }

    public void startMonitor(Context context, String caller, IPowerConnection connector) {
        if(mHashMap != null) {
            mHashMap.put(caller, connector);
        }
        setRegister(context);
    }

    public void stopMonitor(Context context, String caller) {
        if(mHashMap != null) {
            mHashMap.remove(caller);
        }
        if(mHashMap.size() == 0) {
            stopReceiver(context);
        }
    }

    /**
     * 利用 Singleton Pattern 保護 Broadcast Receiver 的 registeration
     */
    private static boolean isRegister = false; // Check Broadcast Receiver 是否已經註冊

    /**
     * Because ACTION_BATTERY_CHANGED is sticky, registering delivers the current battery state to
     * onReceive right away.
     */
    private void setRegister(Context context) {
        if (isRegister == false) { // 當沒有註冊時才進入註冊
            // Receiver 接收條件 : 當電池狀態改變
            IntentFilter ntReceiverFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            context.registerReceiver(this, ntReceiverFilter); // 註冊 Receiver

            isRegister = true; // 標記 Receiver 已被註冊
        }
    }

    public void stopReceiver(Context context) {
        if (context != null && isRegister == true) { // 當呼叫 unregister 且已註冊
            context.unregisterReceiver(this); // 取消註冊 Receiver

            isRegister = false; // 標記 Receiver 已被取消註冊
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The value is -1 when the extra is absent, which leaves all three flags false; since
        // plugged is compared with three different constants, at most one flag is true.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean wirelessCharge = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        DebugLog.log("BatteryMonitor, mapSize:" + mHashMap.size() +", usbCharge:" + usbCharge + ", acCharge:" + acCharge + ", wirelessCharge:" + wirelessCharge);


        // Skips repeated broadcasts for the same source, e.g. a level change while still on USB
        // notifies nobody.
        if((mUsbCharge != usbCharge) || (mACCharge != acCharge) || mWirelessCharge != wirelessCharge) {
            mUsbCharge = usbCharge;
            mACCharge = acCharge;
            mWirelessCharge = wirelessCharge;
            for(String key : mHashMap.keySet()) {
                IPowerConnection connector = mHashMap.get(key);
                if(key.equals("QsyncService")) {
                    boolean alreadyCharging = mACCharge | mUsbCharge | mWirelessCharge;
                    CommonResource.setChargingForAutoUpload(alreadyCharging);
                    // Charge-only Qsync tasks are driven here only when the auto battery-charge
                    // setting is 1, and only if the service reports ready.
                    if(CommonResource.getAutoBatteryChargeValue(context)==1) {
                        if(alreadyCharging){
                            if(QsyncService.isReady()){
                                QsyncService.startAllChargeOnlyFailedTasks();
                            }
                        }
                        else{
                            if(QsyncService.isReady()){
                                QsyncService.cancelAllRunningTasksToChargeOnlyFail();
                            }
                        }
                    }
                }
                // Every listener, QsyncService included, gets the new flags.
                connector.onPowerChanged(usbCharge, acCharge, wirelessCharge);
                DebugLog.log("BatteryMonitor, onPowerChanged:" + key);
            }
        }
    }

    public interface IPowerConnection {
        public void onPowerChanged(boolean usbCharge, boolean acCharge, boolean wirelessCharge);
    }
}
