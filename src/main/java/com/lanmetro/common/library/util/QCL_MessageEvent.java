package com.lanmetro.common.library.util;

import android.os.Message;

/**
 * An event posted on the EventBus: carries one Message (what tells the kind, obj the data).
 */
public class QCL_MessageEvent {
    public Message message = null;
}
