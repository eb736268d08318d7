package org.talraren.filemanager.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the MIME table (res/xml/mimetypes.xml) into a MimeTypes. The table is a list of
 * elements such as {@code <type extension=".txt" mimetype="text/plain" />} under a root element;
 * the extension is written with its dot, as MimeTypes looks it up.
 */
public class MimeTypeParser {
    public static final String TAG_TYPE = "type";
    public static final String ATTR_EXTENSION = "extension";
    public static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        return fromXmlParser(in);
    }

    MimeTypes fromXmlParser(XmlPullParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        int eventType = in.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
                String extension = in.getAttributeValue(null, ATTR_EXTENSION);
                String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
                if (extension != null && mimeType != null) {
                    mimeTypes.put(extension.toLowerCase(), mimeType);
                }
            }
            eventType = in.next();
        }
        return mimeTypes;
    }
}
