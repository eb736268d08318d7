package com.zendavel.qfilehd.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time text of the app.
 */
public class TimeHelper {
    /**
     * The pattern of the app's date-time text, for example "2024/03/05 14:07:09". Texts of this
     * pattern sort in time order.
     */
    public static final String DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

    /**
     * The current local date and time as DATE_TIME_PATTERN text.
     */
    public static String getDateTimeNow() {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(new Date());
    }
}
