package com.zendavel.media.component;

/**
 * One subtitle of a video: the name shown for it, its name on the NAS, the time it was last
 * changed there, and the local file it was downloaded to (the player reads that file).
 */
public class SubtitleInfoItem {
    private String mSubtitleFilePath = "";
    private String mSubtitleDisplayName = "";
    private String mSubtitlePathName = "";
    private String mModifyTime = "";

    public String getSubtitleFilePath() {
        return mSubtitleFilePath;
    }

    public void setSubtitleFilePath(String subtitleFilePath) {
        mSubtitleFilePath = subtitleFilePath;
    }

    public String getSubtitleDisplayName() {
        return mSubtitleDisplayName;
    }

    public void setSubtitleDisplayName(String subtitleDisplayName) {
        mSubtitleDisplayName = subtitleDisplayName;
    }

    public String getSubtitlePathName() {
        return mSubtitlePathName;
    }

    public void setSubtitlePathName(String subtitlePathName) {
        mSubtitlePathName = subtitlePathName;
    }

    public String getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(String modifyTime) {
        mModifyTime = modifyTime;
    }
}
