package com.baidu.netdisk.database.manager.pim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import localdevice.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The address book calls of PimDBService and the CDiff*Helper classes (which do not compile yet),
 * made the same way through a ContentResolver on the contacts provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemContactsTest {
    private ContentResolver resolver;

    @Before
    public void registerProvider() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** insertCDBContactList: a raw contact and its data rows in one batch; the first result is the luid. */
    private long insertContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED).build());
        ContentValues values = new ContentValues();
        values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        values.put(StructuredName.GIVEN_NAME, name);
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0).withValues(values).build());
        values.clear();
        values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, 2);
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0).withValues(values).build());
        ContentProviderResult[] result = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        return ContentUris.parseId(result[0].uri);
    }

    private List<String> liveRawContactIds() {
        List<String> ids = new ArrayList<String>();
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, RawContacts.DELETED + "=0",
                null, null);
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        return ids;
    }

    @Test
    public void contactsWrittenByBatchAreReadBackAsTheDiffReadsThem() throws Exception {
        final int[] changes = {0};
        resolver.registerContentObserver(Phone.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        long ann = insertContact("Ann", "138");
        long bob = insertContact("Bob", "139");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes[0] > 0);

        // getSystemContactByID: every column of the raw contact's rows, data1..data15 by name.
        Cursor c = resolver.query(Data.CONTENT_URI, null, "raw_contact_id=?", new String[] {String.valueOf(ann)}, null);
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            String type = c.getString(c.getColumnIndex(Data.MIMETYPE));
            if (type.equals(Phone.CONTENT_ITEM_TYPE)) {
                assertEquals("138", c.getString(c.getColumnIndex(Phone.NUMBER)));
                assertEquals(2, c.getInt(c.getColumnIndex(Phone.TYPE)));
                assertEquals("Ann", c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
            }
            assertTrue(c.getColumnIndex(Photo.PHOTO) >= 0);
        }
        c.close();

        // updateCDBAvatar: the photo row replaced in one batch; getPhotoByLuid reads data14, then data15.
        byte[] photo = {1, 2, 3};
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                Data.MIMETYPE + " =? and " + Data.RAW_CONTACT_ID + " =?",
                new String[] {Photo.CONTENT_ITEM_TYPE, String.valueOf(ann)}).build());
        ContentValues values = new ContentValues();
        values.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.RAW_CONTACT_ID, String.valueOf(ann));
        values.put(Photo.PHOTO, photo);
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(values).build());
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        String[] args = {String.valueOf(ann), Photo.CONTENT_ITEM_TYPE};
        c = resolver.query(Data.CONTENT_URI, new String[] {Photo.PHOTO_FILE_ID},
                Data.RAW_CONTACT_ID + " =? and " + Data.MIMETYPE + " =? ", args, null);
        assertEquals(1, c.getCount());
        c.moveToNext();
        assertEquals(0, c.getLong(0));
        c.close();
        c = resolver.query(Data.CONTENT_URI, new String[] {Photo.PHOTO},
                Photo.RAW_CONTACT_ID + " =? and " + Photo.MIMETYPE + " =? ", args, null);
        c.moveToNext();
        assertArrayEquals(photo, c.getBlob(0));
        c.close();

        // deleteContactList2CDB: gone from the diff's raw contact list, and its rows with it.
        Uri raw = Uri.parse(RawContacts.CONTENT_URI + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=false");
        assertEquals(1, resolver.delete(raw, RawContacts._ID + " in ( '" + bob + "' )", null));
        assertEquals(List.of(String.valueOf(ann)), liveRawContactIds());
        c = resolver.query(Data.CONTENT_URI, null, "raw_contact_id=?", new String[] {String.valueOf(bob)}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void groupsAndMembershipsAsTheGroupAndMemberDiffsReadThem() throws Exception {
        long ann = insertContact("Ann", "138");
        // insertCDBGroup, updateCDBGroup
        ContentValues group = new ContentValues();
        group.put(Groups.GROUP_VISIBLE, 1);
        group.put(Groups.TITLE, "Friends");
        long lgid = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
        group.clear();
        group.put(Groups.TITLE, "Family");
        assertEquals(1, resolver.update(Groups.CONTENT_URI, group, Groups._ID + "=" + lgid, null));
        group.clear();
        group.put(Groups.TITLE, "");
        resolver.insert(Groups.CONTENT_URI, group);

        // insertCDBGroupMember: delete then insert of the membership row, in one batch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(
                Data.MIMETYPE + " =? and " + Data.RAW_CONTACT_ID + " =? and " + Data.DATA1 + " =? ",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(ann), String.valueOf(lgid)}).build());
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(Data.RAW_CONTACT_ID, String.valueOf(ann));
        values.put(Data.DATA1, String.valueOf(lgid));
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(values).build());
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);

        // getDiffContactMember: the named, live groups, then each group's members.
        Cursor groups = resolver.query(Groups.CONTENT_URI, null, Groups.DELETED + "=0 and " + Groups.TITLE + "<> ''",
                null, null);
        assertEquals(1, groups.getCount());
        groups.moveToNext();
        assertEquals("Family", groups.getString(groups.getColumnIndex(Groups.TITLE)));
        String id = groups.getString(groups.getColumnIndex(Groups._ID));
        groups.close();
        Cursor members = resolver.query(Data.CONTENT_URI, null, "mimetype=? and data1=?",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, id}, null);
        assertEquals(1, members.getCount());
        members.moveToNext();
        assertEquals(ann, members.getLong(members.getColumnIndex(GroupMembership.RAW_CONTACT_ID)));
        members.close();

        // deleteCDBGroup
        Uri uri = Uri.parse(Groups.CONTENT_URI + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=false");
        assertEquals(1, resolver.delete(uri, Groups._ID + " in (" + lgid + ")", null));
        groups = resolver.query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE},
                Groups.TITLE + "<>'' and " + Groups.DELETED + "=0", null, null);
        assertEquals(0, groups.getCount());
        groups.close();
    }
}
