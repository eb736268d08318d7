package com.zendavel.media;

import android.content.Context;
import android.graphics.Typeface;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Finds the font that draws a subtitle line. initialize() lists the fonts of the system; a line
 * in a script the default font lacks (Chinese, Japanese, Korean, Thai, Arabic ...) gets the first
 * font named for that script, a regular weight first.
 */
public class SubTitleFontUtils {
    private static final String SYSTEM_FONT_DIR = "/system/fonts";
    private static SubTitleFontUtils sInstance = null;

    private final ArrayList<File> mFonts = new ArrayList<File>();
    private final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    public static synchronized SubTitleFontUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubTitleFontUtils();
        }
        return sInstance;
    }

    public void initialize() {
        initialize(new File(SYSTEM_FONT_DIR));
    }

    synchronized void initialize(File fontDir) {
        mFonts.clear();
        mTypefaces.clear();
        File[] files = fontDir.listFiles();
        if (files == null) {
            DebugLog.log("SubTitleFontUtils no fonts in " + fontDir);
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc"))) {
                mFonts.add(file);
            }
        }
    }

    /**
     * The path of the font for the text, or null when the default font draws it (Latin, Greek,
     * Cyrillic, digits, signs) or no font is named for its script.
     */
    public synchronized String getFontPath(String text) {
        String[] keys = getFontKeys(text);
        if (keys == null) {
            return null;
        }
        for (String key : keys) {
            File found = null;
            for (File font : mFonts) {
                if (font.getName().contains(key)) {
                    if (found == null || (!found.getName().contains("Regular") && font.getName().contains("Regular"))) {
                        found = font;
                    }
                }
            }
            if (found != null) {
                return found.getPath();
            }
        }
        return null;
    }

    /** The typeface for the text, Typeface.DEFAULT where getFontPath finds none. */
    public synchronized Typeface getTypeface(String text) {
        String path = getFontPath(text);
        if (path == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = mTypefaces.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(path);
            } catch (Exception e) {
                DebugLog.log(e);
                typeface = Typeface.DEFAULT;
            }
            mTypefaces.put(path, typeface);
        }
        return typeface;
    }

    /** Parts of font file names for the first script in the text that the default font lacks. */
    private static String[] getFontKeys(String text) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            switch (script) {
                case COMMON:
                case INHERITED:
                case LATIN:
                case GREEK:
                case CYRILLIC:
                case UNKNOWN:
                    continue;
                case HAN:
                case HIRAGANA:
                case KATAKANA:
                case HANGUL:
                case BOPOMOFO:
                    return new String[]{"CJK", "DroidSansFallback"};
                default:
                    // THAI -> "Thai", OL_CHIKI -> "OlChiki", as in NotoSansThai-Regular.ttf
                    StringBuilder key = new StringBuilder();
                    for (String word : script.name().split("_")) {
                        key.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
                    }
                    return new String[]{key.toString()};
            }
        }
        return null;
    }
}
