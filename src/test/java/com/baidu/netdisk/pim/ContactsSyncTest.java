package com.baidu.netdisk.pim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.database.handler.PimLocalDBHandler;
import com.baidu.netdisk.service.PimService;
import com.baidu.netdisk.ui.AddressBox;
import com.baidu.netdisk.ui.ContactsPickActivity;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.SettingsActivity;
import com.baidu.netdisk.ui.UserGuideActivity;
import com.baidu.netdisk.ui.widget.UserGuideFlingLayout;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import localdevice.ContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts backup and sync, started from each entry the app has, against the local server: the
 * Settings switch, the first start's guide, a change of the phone's contacts, the push message and
 * the start of PimService. What a phone's address book and the cloud hold is compared as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
    private static final byte[] PHOTO = photo();

    @Before
    public void freshProcess() {
        // The process is new on a fresh phone: no run under way, the sync database not yet opened.
        ProcessState.getInstance().setRunning(false);
        ProcessState.getInstance().hasMore = false;
        PimPemission.setPimPemission(true);
        PimLocalDBHandler.getInstance().destroy();
        Device.current = null;
    }

    @After
    public void noContactsCap() {
        cap(null);
    }

    // ---- the jobs ----

    /**
     * Phone A backs up three contacts (one with a photo, two in a group) from the Settings switch;
     * phone B, fresh, gets them all from the guide's box at its first start; an edit and a deletion
     * on B go up when B sees its address book change and reach A on the push; A's next start
     * sends nothing new.
     */
    @Test
    public void backUpOnOnePhoneRestoreOnAnotherAndSyncBothWays() throws Exception {
        Device a = Device.current();
        contact("Ann", "13800000001", PHOTO);
        long bob = contact("Bob", "13800000002", null);
        long cat = contact("Cat", "13800000003", null);
        group("Friends", bob, cat);
        assertTrue(startPimService());
        TestApp.signIn("erin", "pw");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((View) settings.findViewById(R.id.auto_sync_pim_checkbox).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_ok).performClick();
        assertTrue(sync());
        String all = "Ann 13800000001 +photo\nBob 13800000002\nCat 13800000003\nFriends: Bob Cat\n";
        assertEquals(all, book());
        assertEquals(all, cloud("erin"));
        assertTrue(((CheckBox) settings.findViewById(R.id.auto_sync_pim_checkbox)).isChecked());
        assertTrue(((TextView) settings.findViewById(R.id.auto_sync_pim_text)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // Phone B: its own address book and app state; the same user signs in and ticks the guide's box.
        Device b = new Device("B");
        b.use();
        appStarts();
        TestApp.signIn("erin", "pw");
        ActivityController<MyNetdiskActivity> main = Robolectric.buildActivity(MyNetdiskActivity.class).setup();
        main.pause();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        UserGuideFlingLayout pages = (UserGuideFlingLayout) guide.findViewById(R.id.userGuideFlingLayout);
        View last = pages.getChildAt(pages.getChildCount() - 2);
        last.findViewById(R.id.autu_sync_address).performClick();
        last.findViewById(R.id.close).performClick();
        assertTrue(guide.isFinishing());
        main.resume();
        assertTrue(sync());
        assertEquals(all, book());
        assertArrayEquals(PHOTO, photoOf("Ann"));

        // On B: Bob's number changes and Cat goes; B's observer starts the sync.
        ContentValues number = new ContentValues();
        number.put(Phone.NUMBER, "13900000002");
        resolver().update(Data.CONTENT_URI, number, Data.MIMETYPE + "=? and " + Phone.NUMBER + "=?",
                new String[] {Phone.CONTENT_ITEM_TYPE, "13800000002"});
        resolver().delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] {String.valueOf(idOf("Cat"))});
        assertTrue(sync());
        String edited = "Ann 13800000001 +photo\nBob 13900000002\nFriends: Bob\n";
        assertEquals(edited, cloud("erin"));

        // Phone A: a push about its own change is skipped; the push about B's starts PimService.
        a.use();
        push(a.id);
        assertFalse(startPimService());
        push(b.id);
        assertTrue(startPimService());
        assertTrue(sync());
        assertEquals(edited, book());
        assertArrayEquals(PHOTO, photoOf("Ann"));

        // A starts again with nothing changed: the cloud stays as it was.
        byte[] before = Files.readAllBytes(store("erin").toPath());
        appStarts();
        assertTrue(sync());
        assertArrayEquals(before, Files.readAllBytes(store("erin").toPath()));
        assertEquals(edited, book());
    }

    /**
     * The share screen's "add from contacts" asks the phone's contacts app for a phone number; the
     * app lists the phone's numbers, and the one chosen becomes a recipient.
     */
    @Test
    public void thePickScreenTakesARecipientFromThePhonesContacts() throws Exception {
        contact("Ann", "13800000001", null);
        contact("Bob", "13800000002", null);
        TestApp.signIn("ivy", "pw");
        Intent share = new Intent().putStringArrayListExtra("share_file", new ArrayList<String>(List.of("/a.txt")))
                .putExtra("share_file_is_dir", new boolean[] {false}).putExtra(ContactsPickActivity.ExtraName,
                        ContactsPickActivity.PICK_BY_MMS);
        ContactsPickActivity pick = Robolectric.buildActivity(ContactsPickActivity.class, share).setup().get();
        pick.findViewById(R.id.add_from_contacts).performClick();
        Intent picker = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(Phone.CONTENT_TYPE, picker.getType());

        // The contacts app lists the rows of the asked type: every phone number with its name.
        Cursor list = resolver().query(Phone.CONTENT_URI, new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null, Phone.DISPLAY_NAME);
        List<String> shown = new ArrayList<String>();
        long bob = 0;
        while (list.moveToNext()) {
            shown.add(list.getString(1) + " " + list.getString(2));
            bob = list.getString(1).equals("Bob") ? list.getLong(0) : bob;
        }
        list.close();
        assertEquals(List.of("Ann 13800000001", "Bob 13800000002"), shown);

        shadowOf(pick).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, bob)));
        shadowOf(Looper.getMainLooper()).idle();
        AddressBox to = (AddressBox) pick.findViewById(R.id.address_box);
        assertEquals(List.of("13800000002"), to.getRawTextList());
    }

    // ---- later syncs ----

    /** A photo contact refused for want of space ends the run, and the next run can start. */
    @Test
    public void aPhotoContactRefusedForSpaceDoesNotStopLaterSyncs() throws Exception {
        TestApp.signIn("fay", "pw");
        contact("Ann", "13800000001", PHOTO);
        cap("0");
        startSync();
        assertTrue(sync());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.address_out_of_space),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", cloud("fay"));

        cap(null);
        startSync();
        assertTrue(sync());
        assertEquals("Ann 13800000001 +photo\n", cloud("fay"));
    }

    /**
     * A contact the server refused sits in a group: its membership must not be kept as synced, or
     * the next run finds a synced contact without a server id, forgets all it synced and starts
     * over, and then a contact edited meanwhile comes back from the cloud as a second one.
     */
    @Test
    public void aRefusedContactInAGroupDoesNotMakeTheNextRunStartOver() throws Exception {
        TestApp.signIn("gus", "pw");
        long bob = contact("Bob", "13800000002", null);
        long cat = contact("Cat", "13800000003", null);
        group("Friends", cat, bob);
        cap("1");
        startSync();
        assertTrue(sync());
        assertEquals("Bob 13800000002\nFriends: Bob\n", cloud("gus"));

        ContentValues number = new ContentValues();
        number.put(Phone.NUMBER, "13900000002");
        resolver().update(Data.CONTENT_URI, number, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
                new String[] {String.valueOf(bob), Phone.CONTENT_ITEM_TYPE});
        assertTrue(sync());
        assertEquals("Bob 13900000002\nCat 13800000003\nFriends: Bob Cat\n", book());
        assertEquals("Bob 13900000002\nFriends: Bob\n", cloud("gus"));

        cap(null);
        startSync();
        assertTrue(sync());
        assertEquals(book(), cloud("gus"));
    }

    /**
     * Signing out switches the sync permission off and leaves the user's sync database; the next
     * user to sign in syncs again, from a database of their own, to their own cloud.
     */
    @Test
    public void theNextUserToSignInBacksUpThePhoneToTheirOwnCloud() throws Exception {
        TestApp.signIn("jon", "pw");
        contact("Ann", "13800000001", null);
        startSync();
        assertTrue(sync());
        NetDiskUtils.logout(RuntimeEnvironment.getApplication(), true);

        TestApp.signIn("kim", "pw");
        startSync();
        assertTrue(sync());
        assertEquals("Ann 13800000001\n", cloud("kim"));
        assertEquals("Ann 13800000001\n", cloud("jon"));
    }

    /** Only a relation changes, then only a note: each edit goes up, and the contact keeps its nickname. */
    @Test
    public void aRelationOrANoteEditGoesUpWithTheWholeContact() throws Exception {
        TestApp.signIn("lea", "pw");
        long ann = contact("Ann", "13800000001", null);
        data(ann, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, "Annie");
        data(ann, Note.CONTENT_ITEM_TYPE, Note.NOTE, "first note");
        data(ann, Relation.CONTENT_ITEM_TYPE, Relation.NAME, "Ben");
        startSync();
        assertTrue(sync());
        assertTrue(fields("lea").contains("Ben"));

        edit(ann, Relation.CONTENT_ITEM_TYPE, Relation.NAME, "Bob");
        assertTrue(sync());
        assertTrue(fields("lea"), fields("lea").contains("Bob"));

        edit(ann, Note.CONTENT_ITEM_TYPE, Note.NOTE, "second note");
        assertTrue(sync());
        String f = fields("lea");
        assertTrue(f, f.contains("second note") && f.contains("Annie"));
    }

    private static void data(long raw, String mimetype, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, mimetype);
        v.put(column, value);
        resolver().insert(Data.CONTENT_URI, v);
    }

    private static void edit(long raw, String mimetype, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        resolver().update(Data.CONTENT_URI, v, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
                new String[] {String.valueOf(raw), mimetype});
    }

    /** The fields of the user's one contact in the cloud, as the local server keeps them. */
    private static String fields(String user) throws Exception {
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(store(user).toPath()), "UTF-8"))
                .getAsJsonObject();
        return s.getAsJsonObject("contacts").entrySet().iterator().next().getValue().getAsJsonObject()
                .get("fields").toString();
    }

    // ---- helpers ----

    /** The contacts switch on, then a sync the way the main screen starts it. */
    private static void startSync() {
        UtilConfig.putBoolean(AccountUtils.getUsername() + "config_address", true);
        UtilConfig.commit();
        new ProcesserHandlerProxy().handle();
    }

    /**
     * Waits for a run to start and end, or for nothing to start; the observer's start comes ten
     * seconds after the change. False while a run is still under way after half a minute.
     */
    private static boolean sync() throws InterruptedException {
        boolean seen = false;
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 30000 && !(seen && !ProcessState.getInstance().isRunning())) {
            shadowOf(Looper.getMainLooper()).idle();
            seen |= ProcessState.getInstance().isRunning();
            Thread.sleep(50);
        }
        // The end is told to the screens through an AsyncTask.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return !ProcessState.getInstance().isRunning();
    }

    /** The push service hands on a message about a change made on the phone with that id. */
    private static void push(String deviceId) throws Exception {
        Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE");
        push.putExtra("message", ("{\"dev_id\":\"" + deviceId + "\"}").getBytes("UTF-8"));
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The application's start of its services (NetDiskApplication.onCreate), on a phone in use. */
    private static void appStarts() {
        ((NetDiskApplication) RuntimeEnvironment.getApplication()).bindService();
        assertTrue(startPimService());
    }

    /** Creates PimService from its last recorded start, as the system would; false when none. */
    private static boolean startPimService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        Intent pim = null;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (PimService.class.getName().equals(i.getComponent().getClassName())) {
                pim = i;
            }
        }
        if (pim != null) {
            Robolectric.buildService(PimService.class, pim).create().startCommand(0, 1);
        }
        return pim != null;
    }

    private static void cap(String contacts) {
        File f = new File(TestApp.serverData(), ".server/server.properties");
        try (FileWriter w = new FileWriter(f)) {
            w.write(contacts == null ? "" : "pim_contacts=" + contacts + "\n");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A contact as the phone's contacts app writes it: name, mobile number, photo. */
    private static long contact(String name, String number, byte[] photo) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        if (photo != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, photo).build());
        }
        return ContentUris.parseId(resolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
    }

    private static void group(String title, long... members) {
        ContentValues v = new ContentValues();
        v.put(Groups.TITLE, title);
        v.put(Groups.GROUP_VISIBLE, 1);
        long id = ContentUris.parseId(resolver().insert(Groups.CONTENT_URI, v));
        for (long m : members) {
            v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, m);
            v.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            v.put(GroupMembership.GROUP_ROW_ID, id);
            resolver().insert(Data.CONTENT_URI, v);
        }
    }

    private static byte[] photo() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static long idOf(String name) {
        Cursor c = resolver().query(Data.CONTENT_URI, new String[] {Data.RAW_CONTACT_ID},
                Data.MIMETYPE + "=? and " + StructuredName.DISPLAY_NAME + "=?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, name}, null);
        c.moveToNext();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private static byte[] photoOf(String name) {
        Cursor c = resolver().query(Data.CONTENT_URI, new String[] {Photo.PHOTO},
                Data.MIMETYPE + "=? and " + Data.RAW_CONTACT_ID + "=?",
                new String[] {Photo.CONTENT_ITEM_TYPE, String.valueOf(idOf(name))}, null);
        byte[] photo = c.moveToNext() ? c.getBlob(0) : null;
        c.close();
        return photo;
    }

    /** The phone's live contacts ("name number +photo") and groups ("title: member names"). */
    private static String book() {
        Map<Long, String> names = new TreeMap<Long, String>();
        Map<Long, String> numbers = new TreeMap<Long, String>();
        Map<Long, Boolean> photos = new TreeMap<Long, Boolean>();
        Map<Long, TreeSet<Long>> members = new TreeMap<Long, TreeSet<Long>>();
        Cursor c = resolver().query(Data.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            long raw = c.getLong(c.getColumnIndex(Data.RAW_CONTACT_ID));
            String type = c.getString(c.getColumnIndex(Data.MIMETYPE));
            if (type.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                names.put(raw, c.getString(c.getColumnIndex(Data.DATA1)));
            } else if (type.equals(Phone.CONTENT_ITEM_TYPE)) {
                numbers.put(raw, c.getString(c.getColumnIndex(Data.DATA1)));
            } else if (type.equals(Photo.CONTENT_ITEM_TYPE)) {
                photos.put(raw, c.getBlob(c.getColumnIndex(Photo.PHOTO)) != null);
            } else if (type.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                long g = c.getLong(c.getColumnIndex(Data.DATA1));
                members.computeIfAbsent(g, k -> new TreeSet<Long>()).add(raw);
            }
        }
        c.close();
        TreeSet<String> lines = new TreeSet<String>();
        for (Map.Entry<Long, String> e : names.entrySet()) {
            lines.add(e.getValue() + " " + numbers.get(e.getKey()) + (photos.containsKey(e.getKey()) ? " +photo" : ""));
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line).append('\n');
        }
        c = resolver().query(Groups.CONTENT_URI, new String[] {Groups._ID, Groups.TITLE}, Groups.DELETED + "=0", null,
                Groups.TITLE);
        while (c.moveToNext()) {
            TreeSet<String> in = new TreeSet<String>();
            for (long raw : members.getOrDefault(c.getLong(0), new TreeSet<Long>())) {
                in.add(names.get(raw));
            }
            out.append(c.getString(1)).append(':');
            for (String name : in) {
                out.append(' ').append(name);
            }
            out.append('\n');
        }
        c.close();
        return out.toString();
    }

    private static File store(String user) {
        return new File(TestApp.serverData(), user + "/pim/pim.json");
    }

    /** The user's live contacts and groups as the local server keeps them, written as book() writes a phone's. */
    private static String cloud(String user) throws Exception {
        if (!store(user).isFile()) {
            return "";
        }
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(store(user).toPath()), "UTF-8"))
                .getAsJsonObject();
        Map<String, String> names = new TreeMap<String, String>();
        TreeSet<String> lines = new TreeSet<String>();
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("contacts").entrySet()) {
            JsonObject card = e.getValue().getAsJsonObject();
            if (!card.get("deleted").getAsBoolean()) {
                JsonObject f = card.getAsJsonObject("fields");
                names.put(e.getKey(), f.get("dn").getAsString());
                lines.add(f.get("dn").getAsString() + " "
                        + f.getAsJsonArray("tel").get(0).getAsJsonObject().get("num").getAsString()
                        + (card.has("hmd5") ? " +photo" : ""));
            }
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line).append('\n');
        }
        TreeMap<String, TreeSet<String>> groups = new TreeMap<String, TreeSet<String>>();
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("groups").entrySet()) {
            JsonObject g = e.getValue().getAsJsonObject();
            if (!g.get("deleted").getAsBoolean()) {
                TreeSet<String> in = new TreeSet<String>();
                for (JsonElement m : s.getAsJsonObject("members").asMap().values()) {
                    JsonObject pair = m.getAsJsonObject();
                    if (!pair.get("deleted").getAsBoolean() && pair.get("ggid").getAsString().equals(e.getKey())) {
                        in.add(names.get(pair.get("guid").getAsString()));
                    }
                }
                groups.put(g.get("gn").getAsString(), in);
            }
        }
        for (Map.Entry<String, TreeSet<String>> g : groups.entrySet()) {
            out.append(g.getKey()).append(':');
            for (String name : g.getValue()) {
                out.append(' ').append(name);
            }
            out.append('\n');
        }
        return out.toString();
    }

    /**
     * One phone: its address book (a contacts provider of its own), its device id, and the app's
     * state on it (the settings, which hold the account and the sync cursors, and the app's
     * contacts mirror database). use() puts the phone in the test's hands: the one in use keeps
     * its state aside until it is used again. A new Device is a phone the app has never run on.
     */
    static final class Device {
        static Device current;
        final String id;
        ContentProvider book;
        Properties settings = new Properties();
        byte[] mirror;

        Device(String name) {
            this.id = "35000000000000" + name;
        }

        /** The phone the test started on (TestApp registered its address book). */
        static Device current() {
            if (current == null) {
                current = new Device("A");
                current.book = ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
                current.setId();
            }
            return current;
        }

        private void setId() {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
        }

        private static Properties props() throws ReflectiveOperationException {
            Field f = UtilConfig.class.getDeclaredField("mProperties");
            f.setAccessible(true);
            return (Properties) f.get(null);
        }

        void use() throws Exception {
            Device old = current();
            // The sync database is named after the user, so both phones have a file of that name.
            PimLocalDBHandler.getInstance().destroy();
            File db = RuntimeEnvironment.getApplication().getDatabasePath(AccountUtils.getUsername() + "pimlocaldb.db");
            old.settings = (Properties) props().clone();
            old.mirror = db.isFile() ? Files.readAllBytes(db.toPath()) : null;
            db.delete();
            props().clear();
            props().putAll(settings);
            UtilConfig.commit();
            if (settings.isEmpty()) {
                AccountUtils.invalidateAccount(RuntimeEnvironment.getApplication());
            }
            if (mirror != null) {
                Files.write(db.toPath(), mirror);
            }
            if (book == null) {
                book = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
            } else {
                ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, book);
            }
            setId();
            current = this;
        }
    }
}
