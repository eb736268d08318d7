/*
 * Shared constants for the share-link screens: list and link types, option and error codes, intent
 * extra keys, the URL keyword that marks a share link, and the default check icons.
 */
package com.zendavel.qfilehd.activity.sharelinklist.newsharelink;

import com.zendavel.media.R;

public class ShareLinkUtil {
    public static final int LIST_TYPE_SHARE_LIST = 0x00;
    public static final int LIST_TYPE_FILE_LIST = 0x01;

    /**
     * The pager adapter and the tab fragment also use these values as page indexes.
     */
    public static final int LINKTYPE_BY_ME = 0x00;
    public static final int LINKTYPE_WITH_ME = 0x01;

    /**
     * The codes combine as bits: download 0x01, upload 0x02 and realtime 0x04. For example, 0x05 =
     * 0x04 | 0x01 and 0x07 sets all three.
     */
    public static final int OPTION_DOWNLOAD	            = 0x01;
    public static final int OPTION_UPLOAD	            = 0x02;
    public static final int OPTION_DOWNLOAD_UPLOAD	    = 0x03;
    public static final int OPTION_REALTIME	            = 0x04;
    public static final int OPTION_REALTIME_DOWNLOAD	= 0x05;
    public static final int OPTION_REALTIME_DOWNLOAD_UPLOAD	= 0x07;
    public static final int CGI_PASSWORD_ERROR = 0x11;

    public static final int CGI_TIMEOUT_ERROR = -999;

    public static final int SINGLE_FILE             = 0x00;
    public static final int MULTIPLE_FILE           = 0x01;

    /**
     * ShareLinkFileListActivity.createIntent writes this same key as a literal string.
     */
    public static final String  SHARELINK_TASK_TYPE_STRING         = "share_link_type";
    public static final String  SHARELINK_URL                      = "share_link_url";

    public static final int DOWNLOAD_FOLDER = 0x00;
    public static final int DOWNLOAD_TEMP = 0x01;

    /**
     * setPrefix accepts a link only when it contains this substring.
     */
    public static final String SHARELINKKEYWORD = "share.cgi?";

    public static final String SHARELINK_PATH = "path";
    public static final String SHARELINK_FID = "fid";

    public static final String INTENT_FROM_SHARELINK = "from_sharelink";
    public static final String INTENT_LINKNAME = "linkname";

    public static final int DEFAULT_CHECKICON_CHECKED     = R.drawable.qbu_ic_select_on;
    public static final int DEFAULT_CHECKICON_UNCHECKED   = R.drawable.qbu_ic_select_off;
}
