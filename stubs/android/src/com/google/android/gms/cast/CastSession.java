/*
 * Stand-in for a Google Cast SDK session: the receiver application launched on a CastDevice.
 * Nothing is sent: every request that would reach the device is recorded (getRequests) and taken
 * as done.
 */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class CastSession {
    private final CastDevice mDevice;
    private final List<String> mRequests = new ArrayList<String>();
    private final RemoteMediaPlayer mRemoteMediaPlayer;
    private boolean mConnected = true;
    private double mVolume = 1.0;

    /** Launches the receiver application on the device. */
    public CastSession(CastDevice device, String applicationId) {
        mDevice = device;
        record("launch " + applicationId);
        mRemoteMediaPlayer = new RemoteMediaPlayer(this);
    }

    public CastDevice getCastDevice() {
        return mDevice;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    /** Device volume, 0 to 1. */
    public synchronized void setVolume(double volume) {
        record("volume " + volume);
        mVolume = volume;
    }

    public synchronized double getVolume() {
        return mVolume;
    }

    /** Stops the receiver application and leaves the device. */
    public synchronized void end() {
        record("stop");
        mConnected = false;
    }

    /** The requests sent to the device, oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(mRequests);
    }

    synchronized void record(String request) {
        mRequests.add(request);
    }
}
