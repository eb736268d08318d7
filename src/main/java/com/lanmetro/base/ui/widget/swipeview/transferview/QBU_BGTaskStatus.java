package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * State of a background task row: the kind of work (action: 1 none, 2 upload, 4 download,
 * 6 delete, 7 move, 9 copy, 10 compress, 11 extract) and its state (status, e.g.
 * STATUS_TRANSFERRING; the other values are failures).
 */
public class QBU_BGTaskStatus {
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_TRANSFERRING = 3;
    public static final int STATUS_STOPPED = 5;
    public static final int STATUS_PAUSED_WIFI = 10;
    public static final int STATUS_LOADING = 21;
    public static final int STATUS_PAUSED_CHARGING = 28;

    public int action;
    public int status;

    public QBU_BGTaskStatus(int action, int status) {
        this.action = action;
        this.status = status;
    }
}
