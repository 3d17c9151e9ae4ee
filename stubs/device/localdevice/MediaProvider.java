/*
 * Stand-in for the phone's media provider (authority "media", MediaStore), which Robolectric does
 * not have. Test scope; the start and the tests register it in the sandbox with
 *   Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY)
 * It lists the image and video files present in the phone's storage (Robolectric's external
 * storage, where the camera keeps DCIM/Camera), found again on every query the way the media
 * scanner would find them. Each file keeps the _id it got when first seen.
 * URIs: external/images/media[/#], external/video/media[/#]. Columns: _id, _data (the path),
 * mime_type, bucket_id (hash of the lower-case folder path, as MediaStore gives it) and
 * date_added (seconds; the file's time). Selections and sort orders are the caller's SQL over
 * these columns; the selection is put in parentheses, as the real provider does.
 * insert is what a camera app calls after writing a photo: the values name the file in _data, the
 * row for it is returned, and observers of the collection are told.
 */
package localdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaProvider extends ContentProvider {
    private static final int IMAGES = 1, IMAGES_ID = 2, VIDEO = 3, VIDEO_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Map<String, String> IMAGE_TYPES = new HashMap<String, String>();
    private static final Map<String, String> VIDEO_TYPES = new HashMap<String, String>();

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGES_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media/#", VIDEO_ID);
        IMAGE_TYPES.put("jpg", "image/jpeg");
        IMAGE_TYPES.put("jpeg", "image/jpeg");
        IMAGE_TYPES.put("png", "image/png");
        IMAGE_TYPES.put("gif", "image/gif");
        IMAGE_TYPES.put("bmp", "image/bmp");
        IMAGE_TYPES.put("webp", "image/webp");
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("avi", "video/avi");
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " _data TEXT UNIQUE NOT NULL, mime_type TEXT, bucket_id INTEGER, date_added INTEGER)");
        }
        return true;
    }

    private static boolean isVideo(int match) {
        return match == VIDEO || match == VIDEO_ID;
    }

    private static Uri collection(boolean video) {
        return video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private static String mimeType(File f, boolean video) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        return (video ? VIDEO_TYPES : IMAGE_TYPES).get(ext);
    }

    private static void collect(File dir, boolean video, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f, video, out);
            } else if (f.length() > 0 && mimeType(f, video) != null) {
                out.add(f);
            }
        }
    }

    /** Brings the table in line with the files in storage: new files get rows, gone files lose theirs. */
    private synchronized void scan(boolean video) {
        String table = video ? "video" : "images";
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), video, files);
        Set<String> present = new HashSet<String>();
        for (File f : files) {
            present.add(f.getAbsolutePath());
        }
        Cursor c = db.query(table, new String[] {"_data"}, null, null, null, null, null);
        Set<String> known = new HashSet<String>();
        try {
            while (c.moveToNext()) {
                known.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String path : known) {
            if (!present.contains(path)) {
                db.delete(table, "_data=?", new String[] {path});
            }
        }
        for (File f : files) {
            String path = f.getAbsolutePath();
            if (!known.contains(path)) {
                ContentValues v = new ContentValues();
                v.put("_data", path);
                v.put("mime_type", mimeType(f, video));
                v.put("bucket_id", f.getParent().toLowerCase(Locale.US).hashCode());
                v.put("date_added", f.lastModified() / 1000);
                db.insert(table, null, v);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int m = MATCHER.match(uri);
        if (m == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        boolean video = isVideo(m);
        scan(video);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(video ? "video" : "images");
        if (m == IMAGES_ID || m == VIDEO_ID) {
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), collection(video));
        return c;
    }

    /** The client never asks for MIME types of these URIs. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A new photo or video: _data names a file already written to storage. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = MATCHER.match(uri);
        if (m != IMAGES && m != VIDEO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        boolean video = isVideo(m);
        String path = values == null ? null : values.getAsString("_data");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        scan(video);
        Cursor c = db.query(video ? "video" : "images", new String[] {"_id"}, "_data=?", new String[] {path},
                null, null, null);
        long id;
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            id = c.getLong(0);
        } finally {
            c.close();
        }
        getContext().getContentResolver().notifyChange(collection(video), null, false);
        return ContentUris.withAppendedId(collection(video), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the client never updates media rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the client never deletes media rows");
    }
}
