package com.zendavel.tutkcontroller;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.standin.p2ptunnel.P2PTunnel;

/**
 * Shared access to the P2P tunnel. Every acquireSingletonObject is paired with a
 * releaseSingletonObject; the object is dropped when the last user releases it.
 */
public class TutkTunnelWrapper {
    private static TutkTunnelWrapper sInstance = null;
    private static int sRefCount = 0;

    private Context mContext = null;

    private TutkTunnelWrapper() {
    }

    public static synchronized TutkTunnelWrapper acquireSingletonObject() {
        if (sInstance == null) {
            sInstance = new TutkTunnelWrapper();
        }
        sRefCount++;
        return sInstance;
    }

    public static synchronized void releaseSingletonObject() {
        if (sRefCount > 0) {
            sRefCount--;
        }
        if (sRefCount == 0) {
            sInstance = null;
        }
    }

    public void setContext(Context context) {
        mContext = (context != null) ? context.getApplicationContext() : null;
    }

    /** The connection mode of the open tunnel, "" when no tunnel is open. */
    public String getTUTKConnectionMode() {
        String mode = P2PTunnel.getConnectionMode();
        DebugLog.log("TutkTunnelWrapper connection mode: " + mode);
        return mode;
    }
}
