package com.baidu.netdisk.pickfile;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a MIME type table from XML: a MimeTypes root holding
 * &lt;type extension=".ext" mimetype="type/subtype"/&gt; elements.
 */
public class MimeTypeParser {
    private static final String TAG_TYPE = "type";
    private static final String ATTR_EXTENSION = "extension";
    private static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        int event = in.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
                String extension = in.getAttributeValue(null, ATTR_EXTENSION);
                String mimetype = in.getAttributeValue(null, ATTR_MIMETYPE);
                if (extension != null && mimetype != null) {
                    mimeTypes.put(extension.toLowerCase(), mimetype);
                }
            }
            event = in.next();
        }
        return mimeTypes;
    }
}
