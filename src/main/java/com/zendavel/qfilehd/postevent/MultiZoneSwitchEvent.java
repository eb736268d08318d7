/*
 * Mutable event holding an output device, an integer output mode and two flags, all set and read
 * through plain accessors. Both flags start false, and the device stays null until it is set.
 */
package com.zendavel.qfilehd.postevent;

import com.zendavel.qfilehd.multizone.OutputDeviceInfo;

public class MultiZoneSwitchEvent {
    private OutputDeviceInfo deviceInfo;
    private int outputMode;
    private boolean isContentChange = false;
    private boolean hasContentPlaying = false;


    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public void setOutputDeviceInfo(OutputDeviceInfo outputDeviceInfo) {
        this.deviceInfo = outputDeviceInfo;
    }

    public OutputDeviceInfo getOutputDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The now-playing-list flag is stored in isContentChange. Its setter and getter names differ
     * from that field's name.
     */
    public void setNowPlayingListChange(boolean isChange){
        isContentChange = isChange;
    }

    public boolean isNowPlayingListChange(){
        return isContentChange;
    }

    public boolean isContentPlaying(){
        return hasContentPlaying;
    }

    public void setContentPlaying(boolean isPlaying){
        hasContentPlaying = isPlaying;
    }
}
