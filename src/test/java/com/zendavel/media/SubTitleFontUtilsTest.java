/*
 * Checks that the subtitle font chooser maps the script of a line to a font file among the names
 * in a folder. CJK goes to the .ttc file, Thai to the Regular face, Arabic to the Naskh font. When
 * no script-specific font applies, the result is null.
 */
package com.zendavel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class SubTitleFontUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picksTheFontOfTheSubtitleScript() throws Exception {
        for (String name : new String[]{"Roboto-Regular.ttf", "NotoSansThai-Bold.ttf", "NotoSansThai-Regular.ttf",
                "NotoSansCJK-Regular.ttc", "NotoNaskhArabic-Regular.ttf", "fonts.xml"}) {
            // The files are left empty; the chooser is expected to go by name only.
            folder.newFile(name);
        }
        SubTitleFontUtils fonts = SubTitleFontUtils.getInstance(null);
        fonts.initialize(folder.getRoot());

        // Latin text with digits and punctuation, and Cyrillic text, get no special font.
        assertNull(fonts.getFontPath("Hello, 12:30!"));
        assertNull(fonts.getFontPath("Привет"));
        // A leading "- " does not hide the Chinese after it, and Japanese and Korean map to the
        // same .ttc.
        assertEquals(font("NotoSansCJK-Regular.ttc"), fonts.getFontPath("- 第一集"));
        assertEquals(font("NotoSansCJK-Regular.ttc"), fonts.getFontPath("こんにちは"));
        assertEquals(font("NotoSansCJK-Regular.ttc"), fonts.getFontPath("안녕"));
        // Mixed Latin and Thai picks the Thai font, and Regular is chosen over Bold.
        assertEquals(font("NotoSansThai-Regular.ttf"), fonts.getFontPath("OK สวัสดี"));
        assertEquals(font("NotoNaskhArabic-Regular.ttf"), fonts.getFontPath("مرحبا"));
        // Hebrew gives null, as the folder holds no Hebrew font.
        assertNull(fonts.getFontPath("שלום"));
    }

    private String font(String name) {
        return new File(folder.getRoot(), name).getPath();
    }
}
