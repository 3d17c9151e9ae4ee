/*
 * Resolves a file name to a MIME type by first asking Android's MimeTypeMap and then falling back
 * to a small private table of extensions. It also keeps a separate list of MIME types treated as
 * streamable. The constructor fills both collections, and put adds or overrides table entries
 * afterwards. getMimeType relies on OpenFileHelper returning the extension with its leading dot:
 * it strips one character for the platform lookup and keys its own table with the dot.
 */
package com.baidu.netdisk.util;

import android.webkit.MimeTypeMap;

import com.baidu.netdisk.util.openfile.OpenFileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
    private static final String TAG = "MimeTypes";
    /**
     * Keys are lowercased extensions that include the leading dot, such as ".rmvb".
     */
    private Map<String, String> mMimeTypes = new HashMap<String, String>();
    private ArrayList<String> mStreamFiletypes = new ArrayList<String>();

    public MimeTypes() {
        mMimeTypes = new HashMap<String, String>();
        mStreamFiletypes = new ArrayList<String>();

        initStreamFiletypes();
    }

    private void initStreamFiletypes() {
        mStreamFiletypes.clear();
        mStreamFiletypes.add("video/rmvb");
        mStreamFiletypes.add("video/mpeg");
        mStreamFiletypes.add("video/quicktime");
        mStreamFiletypes.add("video/x-la-asf");
        mStreamFiletypes.add("video/x-ms-asf");
        mStreamFiletypes.add("video/x-msvideo");
        mStreamFiletypes.add("video/x-sgi-movie");
        mStreamFiletypes.add("video/mp4");
        mStreamFiletypes.add("application/vnd.rn-realmedia");
        mStreamFiletypes.add("application/x-shockwave-flash");
        mStreamFiletypes.add("video/x-flv");
        mStreamFiletypes.add("video/3gpp");
        mStreamFiletypes.add("video/x-pn-realvideo");
        mStreamFiletypes.add("video/x-matroska");
        mStreamFiletypes.add("video/x-ms-wmv");
        mStreamFiletypes.add("application/octet-stream");
        mStreamFiletypes.add("audio/x-pn-realaudio");

        mMimeTypes.clear();
        // video
        mMimeTypes.put(".flv", "video/x-flv");
        mMimeTypes.put(".mpeg4", "video/mpeg");
        mMimeTypes.put(".mpeg2", "video/mpeg");
        mMimeTypes.put(".3gp", "video/3gpp");
        mMimeTypes.put(".rm", "video/x-pn-realvideo");
        mMimeTypes.put(".rmvb", "video/rmvb");
        mMimeTypes.put(".mkv", "video/x-matroska");
        mMimeTypes.put(".wmv", "video/x-ms-wmv");
        mMimeTypes.put(".avi", "video/x-msvideo");

        // flash
        mMimeTypes.put(".swf", "application/x-shockwave-flash");
        mMimeTypes.put(".zip", "application/x-zip-compressed");

        // ebook
        mMimeTypes.put(".umd", "*/*");
        mMimeTypes.put(".epub", "*/*");
        
        mMimeTypes.put(".f4v", "video/mpeg");
    }

    public ArrayList<String> getStreamFiletypes() {
        // Returns the live list, so changes a caller makes show up in later calls and in every
        // other user of this instance.
        return mStreamFiletypes;
    }

    /**
     * The lowercased second argument becomes the key and the first the value. getMimeType looks
     * keys up by extension. A null extension throws.
     */
    public void put(String mime, String extension) {
        // The extension needs its leading dot, as in put("video/x-flv", ".flv"), because
        // getMimeType looks up ".flv", not "flv".
        String extlower = extension.toLowerCase();
        mMimeTypes.put(extlower, mime);
    }

    public String getMimeType(final String filename) {
        String extension = OpenFileHelper.getInstance().getExtension(filename);
        String mimetype;
        if (extension.length() > 0) {
            // Example: "clip.MKV" gives ".MKV", and the platform is asked for "mkv"; only if it
            // has no answer does the table's ".mkv" entry apply.
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
            // Compared before lowercasing, so only exactly ".epub" and ".umd" get these fixed
            // types, replacing whatever the platform returned.
            if (extension.equals(".epub")) {
                mimetype = "application/epub+zip";
            } else if (extension.equals(".umd")) {
                mimetype = "application/umd";
            }
            if (mimetype != null) {
                return mimetype;
            }
        }
        extension = extension.toLowerCase();
        NetDiskLog.i(TAG, "extension " + extension);
        NetDiskLog.i(TAG, "mMimeTypes " + mMimeTypes);
        // Returns null when neither the platform nor the table knows the extension.
        mimetype = mMimeTypes.get(extension);
        return mimetype;
    }
}
