package com.lanmetro.common.library.datastruct;

/**
 * An audio file waiting to be added to a playlist: its name and its path on the server.
 */
public class QCL_AudioEntry {
    private String mName = "";
    private String mPath = "";

    public QCL_AudioEntry(String name, String path) {
        mName = name == null ? "" : name;
        mPath = path == null ? "" : path;
    }

    public String getName() { return mName; }

    public String getPath() { return mPath; }
}
