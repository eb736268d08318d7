/*
 * Checks two text helpers: the current time as local date-time text, and a size in kilobytes as a
 * short figure with its unit.
 */
package com.zendavel.qfilehd.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendavel.qfilehd.TOGODrive.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeAndSizeTextTest {

    @Test
    public void nowIsLocalTimeTextThatSortsInTimeOrder() throws Exception {
        // Cut to whole seconds because the text has no milliseconds; otherwise a time parsed from
        // the same second could fall below this bound.
        long before = System.currentTimeMillis() / 1000 * 1000;
        String now = TimeHelper.getDateTimeNow();
        long after = System.currentTimeMillis();

        assertTrue(now, now.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        long parsed = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(now).getTime();
        assertTrue(parsed >= before && parsed <= after);
    }

    @Test
    public void sizesGivenInKilobytesReadAsText() {
        assertEquals("512 KB", Utilities.readableFileSizeFromKB(null, 512));
        // 1536 KB is 1536 / 1024 = 1.5 MB, so one decimal is kept.
        assertEquals("1.5 MB", Utilities.readableFileSizeFromKB(null, 1536));
        assertEquals("2 GB", Utilities.readableFileSizeFromKB(null, 2L * 1024 * 1024));
    }
}
