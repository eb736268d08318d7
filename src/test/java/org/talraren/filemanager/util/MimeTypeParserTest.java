/*
 * Feeds a two-entry table through the XML pull parser and checks lookups by file name.
 */
package org.talraren.filemanager.util;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class MimeTypeParserTest {

    @Test
    public void mimeTableIsLookedUpByLowerCaseExtension() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<MimeTypes>"
                + "<type extension=\".zzq\" mimetype=\"application/X-Qfile\" />"
                + "<type extension=\".ZZN\" mimetype=\"text/plain\" /></MimeTypes>"));
        MimeTypes types = new MimeTypeParser().fromXmlParser(parser);

        // The table holds .zzq in lower case, yet ZZQ matches, and the mixed-case type comes back
        // lower-cased.
        assertEquals("application/x-qfile", types.getMimeType("report.ZZQ"));
        // Only the part after the last dot counts, so the dot in the folder name is passed over.
        assertEquals("text/plain", types.getMimeType("dir.v2/readme.zzn"));
        assertEquals("*/*", types.getMimeType("archive.unknownzz"));
        assertEquals("*/*", types.getMimeType("README"));
    }

}
