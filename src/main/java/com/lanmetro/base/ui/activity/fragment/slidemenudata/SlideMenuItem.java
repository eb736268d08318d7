package com.lanmetro.base.ui.activity.fragment.slidemenudata;

/**
 * One entry of the slide menu: a group row or a child row. mId identifies it in the menu calls,
 * mTitle is shown, and the icon comes from mIconResId or, when set, is loaded from mIconUrl. An
 * entry may carry a button (for example eject) with its own id and icon. A disconnected entry
 * (mConnected false) is shown dimmed. mExtendData is free for the caller.
 */
public class SlideMenuItem {
    public int mId;
    public String mTitle;
    public int mIconResId = 0;
    public String mIconUrl = null;
    public int mButtonId = 0;
    public int mButtonIconResId = 0;
    public boolean mConnected = true;
    public Object mExtendData = null;

    public SlideMenuItem(int id, String title) {
        mId = id;
        mTitle = title;
    }

    public SlideMenuItem(int id, int iconResId, String title) {
        this(id, title);
        mIconResId = iconResId;
    }

    public SlideMenuItem(int id, int iconResId, String title, Object extendData) {
        this(id, iconResId, title);
        mExtendData = extendData;
    }

    public SlideMenuItem(int id, int iconResId, String title, int buttonId, int buttonIconResId) {
        this(id, iconResId, title);
        mButtonId = buttonId;
        mButtonIconResId = buttonIconResId;
    }

    public SlideMenuItem(int id, String iconUrl, int iconResId, String title, boolean connected) {
        this(id, iconResId, title);
        mIconUrl = iconUrl;
        mConnected = connected;
    }
}
