/*
 * Pins down three helper rules by input and expected output: how firmware versions compare, how
 * byte counts are written as size text, and how a password is encoded.
 */
package com.lanmetro.common.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QCL_UtilRulesTest {

    @Test
    public void firmwareVersionsCompareByNumberPerPart() {
        assertEquals(0, QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", "4.1.0"));
        // A missing trailing part counts as equal, so "4.1" matches "4.1.0".
        assertEquals(0, QCL_FirmwareParserUtil.compareNASFWversion("4.1", "4.1.0"));
        // Parts compare as numbers, not text (2 < 10); the result is 1 when the first version is
        // older, the reverse sign of compareTo.
        assertEquals(1, QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", "4.10.0"));
        assertEquals(-1, QCL_FirmwareParserUtil.compareNASFWversion("4.3.0", "4.2.9"));
        // The third part already decides (1 < 2), so the fourth, build part of the second version
        // has no effect.
        assertEquals(1, QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", "4.1.2.20170101"));
        // An empty version compares as older than "4.0.0".
        assertEquals(-1, QCL_FirmwareParserUtil.compareNASFWversion("4.0.0", ""));
        // True when the second version is at least the first; trailing text such as " beta" does
        // not stop the comparison.
        assertTrue(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", "4.3.6 beta"));
        assertFalse(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", "3.8.4"));
    }

    @Test
    public void fileSizeTextUsesBinaryUnitsAndTwoDecimals() {
        assertEquals("0 B", QCL_FileSizeConvert.convertToStringRepresentation(null, 0));
        assertEquals("1023 B", QCL_FileSizeConvert.convertToStringRepresentation(null, 1023));
        assertEquals("1 KB", QCL_FileSizeConvert.convertToStringRepresentation(null, 1024));
        assertEquals("1.5 MB", QCL_FileSizeConvert.convertToStringRepresentation(null, 1536L * 1024));
        assertEquals("200 MB", QCL_FileSizeConvert.convertToStringRepresentation(null, 200L * 1024 * 1024));
        // 1024 bytes become 1 KB with no ".0"; 2500000000 / 1073741824 = 2.328..., shown as 2.33
        // GB, so units step by 1024 and values round to two decimals.
        assertEquals("2.33 GB", QCL_FileSizeConvert.convertToStringRepresentation(null, 2500000000L));
    }

    @Test
    public void passwordIsBase64OfUtf8() {
        assertEquals("YWRtaW4=", QCL_PasswordEncode.ezEncode("admin"));
        // "ä" takes two UTF-8 bytes, so the 7 characters give 8 bytes and 12 Base64 characters;
        // the "+" shows the standard alphabet, not the URL-safe one.
        assertEquals("cMOkc3M+Pz8=", QCL_PasswordEncode.ezEncode("päss>??"));
        assertEquals("", QCL_PasswordEncode.ezEncode(""));
    }
}
