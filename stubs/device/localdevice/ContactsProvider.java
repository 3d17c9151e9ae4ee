/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. Test scope; the start and the tests register it in the sandbox with
 *   Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY)
 * and each registration starts from an empty address book.
 * A plain in-memory SQLite database with the tables the client reads and writes:
 *   raw_contacts  _id, account_type, account_name, aggregation_mode, deleted
 *   data          _id, raw_contact_id, mimetype, data1..data14 (text), data15 (blob); a photo is
 *                 a row of the photo mimetype with the picture in data15 (data14, the id of a
 *                 full-size display photo, stays empty: no display photos are kept)
 *   groups        _id, title, group_visible, account_type, account_name, deleted
 * URIs: raw_contacts[/#], data[/#], data/phones[/#], data/emails[/#], data/emails/filter/<text>,
 * groups[/#]. Selections are the caller's SQL over these columns. Data rows are read with the
 * display_name of their raw contact (its name row) and only while the raw contact is not deleted.
 * Deleting a raw contact or group marks it deleted=1 (as an app's delete leaves it for the sync
 * adapters); deleting data rows removes them. applyBatch runs in one transaction, and every change
 * is announced on content://com.android.contacts and on data/phones, which the app observes.
 */
package localdevice;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactsProvider extends ContentProvider {
    private static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, PHONES = 5, PHONES_ID = 6,
            EMAILS = 7, EMAILS_ID = 8, EMAILS_FILTER = 9, GROUPS = 10, GROUPS_ID = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW);
        MATCHER.addURI(a, "raw_contacts/#", RAW_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONES_ID);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/emails/#", EMAILS_ID);
        MATCHER.addURI(a, "data/emails/filter/*", EMAILS_FILTER);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUPS_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                + " account_name TEXT, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " group_visible INTEGER NOT NULL DEFAULT 0, account_type TEXT, account_name TEXT,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, (SELECT n.data1 FROM data n"
                + " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY n._id LIMIT 1) AS display_name"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0");
        return true;
    }

    /** The table a URI names, and the condition it adds to the caller's selection. */
    private static final class Target {
        final String table;
        String where;
        String[] args = new String[0];

        Target(String table) {
            this.table = table;
        }

        Target and(String w, String... a) {
            where = where == null ? w : where + " AND " + w;
            String[] all = Arrays.copyOf(args, args.length + a.length);
            System.arraycopy(a, 0, all, args.length, a.length);
            args = all;
            return this;
        }

        /** The caller's selection first, so its ? come before ours. */
        String where(String selection) {
            if (selection == null || selection.trim().isEmpty()) {
                return where;
            }
            return where == null ? selection : "(" + selection + ") AND " + where;
        }

        String[] args(String[] selectionArgs) {
            if (selectionArgs == null) {
                return args;
            }
            String[] all = Arrays.copyOf(selectionArgs, selectionArgs.length + args.length);
            System.arraycopy(args, 0, all, selectionArgs.length, args.length);
            return all;
        }
    }

    /** forRead: data rows come from the view that adds display_name and hides deleted contacts. */
    private static Target target(Uri uri, boolean forRead) {
        String data = forRead ? "data_view" : "data";
        int m = MATCHER.match(uri);
        switch (m) {
            case RAW:
                return new Target("raw_contacts");
            case RAW_ID:
                return new Target("raw_contacts").and("_id=?", uri.getLastPathSegment());
            case DATA:
                return new Target(data);
            case DATA_ID:
                return new Target(data).and("_id=?", uri.getLastPathSegment());
            case PHONES:
            case PHONES_ID:
            case EMAILS:
            case EMAILS_ID:
            case EMAILS_FILTER: {
                boolean phone = m == PHONES || m == PHONES_ID;
                Target t = new Target(data).and("mimetype=?",
                        phone ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
                if (m == PHONES_ID || m == EMAILS_ID) {
                    t.and("_id=?", uri.getLastPathSegment());
                } else if (m == EMAILS_FILTER) {
                    // The typed text is the start of the address or of the name.
                    String like = uri.getLastPathSegment().replace("\\", "\\\\").replace("%", "\\%")
                            .replace("_", "\\_") + "%";
                    t.and(forRead ? "(data1 LIKE ? ESCAPE '\\' OR display_name LIKE ? ESCAPE '\\')"
                            : "data1 LIKE ? ESCAPE '\\'", forRead ? new String[] {like, like} : new String[] {like});
                }
                return t;
            }
            case GROUPS:
                return new Target("groups");
            case GROUPS_ID:
                return new Target("groups").and("_id=?", uri.getLastPathSegment());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * A change concerns every observer of the address book. Robolectric hands a change only to
     * observers of that very URI (or of a parent that takes descendants), so the URI the app
     * observes, data/phones, is told as well.
     */
    private void changed() {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(ContactsContract.AUTHORITY_URI, null, false);
        cr.notifyChange(Phone.CONTENT_URI, null, false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = target(uri, true);
        Cursor c = db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** The client never asks for MIME types of these URIs. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Returns content://com.android.contacts/<table>/<new _id>. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri base;
        String table;
        switch (MATCHER.match(uri)) {
            case RAW:
                base = ContactsContract.RawContacts.CONTENT_URI;
                table = "raw_contacts";
                break;
            case DATA:
                base = ContactsContract.Data.CONTENT_URI;
                table = "data";
                break;
            case GROUPS:
                base = ContactsContract.Groups.CONTENT_URI;
                table = "groups";
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insertOrThrow(table, null, values == null ? new ContentValues() : values);
        changed();
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, false);
        int n = db.update(t.table, values, t.where(selection), t.args(selectionArgs));
        if (n > 0) {
            changed();
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, false);
        int n;
        if (t.table.equals("data")) {
            n = db.delete(t.table, t.where(selection), t.args(selectionArgs));
        } else {
            t.and("deleted=0");
            ContentValues v = new ContentValues();
            v.put("deleted", 1);
            n = db.update(t.table, v, t.where(selection), t.args(selectionArgs));
        }
        if (n > 0) {
            changed();
        }
        return n;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
