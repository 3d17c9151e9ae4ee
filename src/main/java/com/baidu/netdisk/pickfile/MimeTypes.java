/*
 * Resolves a MIME type for a file name, first through Android's MimeTypeMap and then through a
 * local map filled by put.
 */
package com.baidu.netdisk.pickfile;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {

    private Map<String, String> mMimeTypes;

    public MimeTypes() {
        mMimeTypes = new HashMap<String, String>();
    }

    public void put(String type, String extension) {

        String ext = extension.toLowerCase();
        mMimeTypes.put(type, ext);
    }

    /**
     * The extension is lowercased and its first character dropped before the platform lookup; an
     * empty or unknown extension falls back to mMimeTypes keyed by the full lowercased extension.
     */
    public String getMimeType(String fileName) {

        String extension = FileUtility.getExtension(fileName);
        extension = extension.toLowerCase();
        if (extension.length() > 0) {
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.substring(1).toLowerCase());
            if (mimetype != null) {
                return mimetype;
            }
        }

        return mMimeTypes.get(extension);
    }
}
