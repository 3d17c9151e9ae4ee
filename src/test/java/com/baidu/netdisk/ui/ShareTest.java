/*
 * Robolectric tests that drive sharing from the main screen end to end, then check the result the
 * way a receiver would. mainScreenOf signs a user in over three known files, and share selects
 * rows by name and picks a way from the share popup. The link that comes out is fetched over HTTP,
 * and when several items are shared it is unzipped and the contents compared. The message and mail
 * cases insert contacts into the contacts provider, answer the screen's pick requests, and read
 * what the server wrote to its outbox. Robolectric's latest toast, latest dialog and next started
 * activity are global, so each check runs right after StartApp.settle() following the action that
 * produced it.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk_sony.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing the selection of the main screen: by message or mail to picked contacts, by a copied
 * link, or through another app, each on the link the local server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Row positions in the share popup's list, so they must follow that list's order; share uses
     * each one both as the child index and as the position.
     */
    private static final int MESSAGE = 0, MAIL = 1, COPY_LINK = 2, OTHER_APP = 3;

    /** Signs in as a user whose cloud holds a.txt, b.txt and Docs/c.txt, and opens the main screen. */
    private static MyNetdiskActivity mainScreenOf(String user) throws Exception {
        // Files are written into the user's cloud directory before sign-in, so the first listing
        // already holds a.txt, b.txt and Docs.
        File files = TestApp.userFiles(user);
        // Files.write does not create parent directories, so Docs must exist before Docs/c.txt is
        // written.
        new File(files, "Docs").mkdirs();
        Files.write(new File(files, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(files, "b.txt").toPath(), "beta".getBytes());
        Files.write(new File(files, "Docs/c.txt").toPath(), "gamma".getBytes());
        TestApp.signIn(user, "pw");
        // visible() attaches the window so the list has child views for share to click.
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().visible().get();
        // Lets the listing load before share looks items up by name.
        StartApp.settle();
        return main;
    }

    /** A long press selects the first item, taps add the others; then Share and one of its ways. */
    private static void share(MyNetdiskActivity main, int way, String... names) throws Exception {
        ListView list = main.mSw.mListView;
        for (int n = 0; n < names.length; n++) {
            int i = 0;
            // Finds the position whose item has this name. That position is also used as the child
            // index, which holds only while every row is a child of the list.
            while (!main.mSw.getAdapter().getItem(i).getName().equals(names[n])) {
                i++;
            }
            if (n == 0) {
                // The long press starts the selection with the first name, and the clicks that
                // follow add the rest, so "b.txt", "Docs" gives a selection of 2.
                main.onItemLongClick(list, list.getChildAt(i), i, i);
            } else {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        assertEquals(names.length, main.getSelectedItems().size());
        main.findViewById(R.id.btn_to_share).performClick();
        // Idling the main looper lets the share popup show before the test reads the latest popup
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        ListView ways = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.type_listview);
        ways.performItemClick(ways.getChildAt(way), way, way);
        // Gives the link request time to finish before callers read the toast or the clipboard.
        StartApp.settle();
    }

    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getText().toString();
    }

    /** What a receiver gets when opening the link: the status and the bytes. */
    private static byte[] open(String link) throws Exception {
        // A plain HTTP GET, as a receiver of the link would make; anything but status 200 fails
        // the test before the body is read.
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Maps each entry name, with its folder path (e.g. "Docs/c.txt"), to its text; the TreeMap
     * keeps the names sorted.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new TreeMap<String, String>();
        ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
        ZipEntry e;
        while ((e = in.getNextEntry()) != null) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // ZipInputStream stops reading at the end of the current entry, so transferTo copies
            // only this entry's bytes.
            in.transferTo(b);
            entries.put(e.getName(), b.toString());
        }
        return entries;
    }

    @Test
    public void aCopiedLinkDownloadsTheFileAndALinkForTwoItemsServesBoth() throws Exception {
        MyNetdiskActivity main = mainScreenOf("fay");
        share(main, COPY_LINK, "a.txt");
        assertEquals(main.getString(R.string.copy_link_success), ShadowToast.getTextOfLatestToast());
        // A link to one file returns that file's raw bytes, not a zip.
        assertEquals("alpha", new String(open(clipboard())));
        // The selection ends once the link is copied.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.btn_to_share).getParent()).getVisibility());

        // Two items, one of them a folder, give a link that serves a zip; the folder's file shows
        // up under its folder path.
        share(main, COPY_LINK, "b.txt", "Docs");
        Map<String, String> both = unzip(open(clipboard()));
        assertEquals("beta", both.get("b.txt"));
        assertEquals("gamma", both.get("Docs/c.txt"));
    }

    /**
     * Adds a local contact with one phone or mail row and returns that row's id, which is what a
     * contacts-app pick result refers to.
     */
    private static long contact(String name, String kind, String address) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A null account type and name make a local raw contact with no sync account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        // The back reference to operation 0 fills RAW_CONTACT_ID with the id of the raw contact
        // inserted just before, in the same batch.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, kind).withValue(Data.DATA1, address).build());
        ContentProviderResult[] r = RuntimeEnvironment.getApplication().getContentResolver()
                .applyBatch(ContactsContract.AUTHORITY, ops);
        // r[2] is the result of the third operation, the address row. Its id is used because
        // Phone.CONTENT_URI and Email.CONTENT_URI rows are keyed by data row id, not by contact
        // id.
        return ContentUris.parseId(r[2].uri);
    }

    /**
     * Shares a.txt by message or mail: the screen asks the phone's contacts app for each of two
     * contacts (played here as that app answers: the picked row of the contacts provider), then
     * sends. Returns what the service sent to each of the two addresses.
     */
    private static String[] sendToTwoContacts(String user, int way, String kind, Uri rows, String type,
            String first, String second) throws Exception {
        MyNetdiskActivity main = mainScreenOf(user);
        long[] picked = {contact("Ann", kind, first), contact("Bob", kind, second)};
        share(main, way, "a.txt");
        // Choosing message or mail starts ContactsPickActivity, which gets the share extras from
        // this intent.
        Intent toPick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactsPickActivity.class.getName(), toPick.getComponent().getClassName());
        ContactsPickActivity pick = Robolectric.buildActivity(ContactsPickActivity.class, toPick).setup().visible().get();
        for (long row : picked) {
            // Each tap on add_from_contacts must start one ACTION_PICK for result, with the MIME
            // type of this way (Phone or Email CONTENT_TYPE).
            pick.findViewById(R.id.add_from_contacts).performClick();
            ShadowActivity.IntentForResult contacts = shadowOf(pick).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
            assertEquals(type, contacts.intent.getType());
            // Answers the pick as the contacts app would: the data URI of the picked row, e.g.
            // Phone.CONTENT_URI with the row id appended.
            shadowOf(pick).receiveResult(contacts.intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(rows, row)));
        }
        // Lets the two pick results be handled and the password text be filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String pwd = ((TextView) pick.findViewById(R.id.message_pwd_text)).getText().toString();
        pick.findViewById(R.id.send_share).performClick();
        StartApp.settle();
        assertEquals(main.getString(R.string.file_share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isFinishing());

        // The server's outbox holds one file per recipient, named by the address itself, so both
        // files are read by address.
        File outbox = new File(TestApp.serverData(), ".server/outbox");
        String[] sent = {new String(Files.readAllBytes(new File(outbox, first).toPath())).trim(),
                new String(Files.readAllBytes(new File(outbox, second).toPath())).trim()};
        assertEquals(sent[0], sent[1]);
        // The message names the file and carries the link with the password the screen showed.
        Matcher m = Pattern.compile(user + " shared with you: a\\.txt (\\S+) password: (\\w+)").matcher(sent[0]);
        assertTrue(sent[0], m.matches());
        // The password text on the screen is message_content_file_pwd formatted with the same
        // password as the message.
        assertEquals(main.getString(R.string.message_content_file_pwd, m.group(2)), pwd);
        // The link opened with ?pwd= and that password must return a.txt's bytes.
        assertEquals("alpha", new String(open(m.group(1) + "?pwd=" + m.group(2))));
        return sent;
    }

    @Test
    public void aMessageSendsTheLinkToTwoPickedContactsNumbers() throws Exception {
        // Message way: picks two phone numbers through the Phone contract.
        sendToTwoContacts("gina", MESSAGE, Phone.CONTENT_ITEM_TYPE, Phone.CONTENT_URI, Phone.CONTENT_TYPE,
                "13800000001", "13900000002");
    }

    @Test
    public void aMailSendsTheLinkToTwoPickedContactsAddresses() throws Exception {
        // Mail way: picks two addresses through the Email contract.
        sendToTwoContacts("hugo", MAIL, Email.CONTENT_ITEM_TYPE, Email.CONTENT_URI, Email.CONTENT_TYPE,
                "ann@mail.example", "bob@mail.example");
    }

    @Test
    public void aNumberTypedAfterSendingAnEmptyFieldIsStillSent() throws Exception {
        MyNetdiskActivity main = mainScreenOf("kim");
        share(main, MESSAGE, "a.txt");
        ContactsPickActivity pick = Robolectric.buildActivity(ContactsPickActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        // The first send runs with the address field still empty.
        pick.findViewById(R.id.send_share).performClick();
        StartApp.settle();
        ((AddressBox) pick.findViewById(R.id.address_box)).mInput.setText("13700000004;");
        // Sending again after "13700000004;" is typed must still go out, with the trailing
        // separator dropped from the recipient name.
        pick.findViewById(R.id.send_share).performClick();
        StartApp.settle();
        assertTrue(new File(TestApp.serverData(), ".server/outbox/13700000004").exists());
    }

    @Test
    public void anotherAppThatTakesTextGetsTheCodesTextWithTheLink() throws Exception {
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat,
                new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        MyNetdiskActivity main = mainScreenOf("ivy");
        share(main, OTHER_APP, "a.txt", "b.txt");

        // The app's own share target (Navigate takes text too) is left out.
        Dialog choose = ShadowDialog.getLatestDialog();
        // The chooser dialog lists its apps in list_content; a count of exactly 1 shows this app's
        // own Navigate target is left out.
        ListView apps = (ListView) choose.findViewById(R.id.list_content);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is share_other_muti_item_text formatted with the first name and the count 2,
        // and the link follows right after it; substring takes that link.
        String intro = main.getString(R.string.share_other_muti_item_text, "a.txt", 2);
        assertTrue(text, text.startsWith(intro));
        Map<String, String> both = unzip(open(text.substring(intro.length())));
        assertEquals("alpha", both.get("a.txt"));
        assertEquals("beta", both.get("b.txt"));
    }

    @Test
    public void aFailedLinkRequestGivesTheFailureToastOfEachWay() throws Exception {
        // Only b.txt is deleted, after the listing, so the screen still offers it and the link
        // request for it fails.
        MyNetdiskActivity main = mainScreenOf("jan");
        // The file is gone from the server after the screen listed it.
        assertTrue(new File(TestApp.userFiles("jan"), "b.txt").delete());
        // Copy-link failure shows copy_link_failed and still ends the selection.
        share(main, COPY_LINK, "b.txt");
        assertEquals(main.getString(R.string.copy_link_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) main.findViewById(R.id.btn_to_share).getParent()).getVisibility());
        share(main, OTHER_APP, "b.txt");
        assertEquals(main.getString(R.string.send_link_to_other_failed), ShadowToast.getTextOfLatestToast());
        // A failed request to share through another app shows its own toast, and no chooser dialog
        // is left showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // By message, to a number typed in: the screen says the file is gone and stays open.
        share(main, MESSAGE, "b.txt");
        ContactsPickActivity pick = Robolectric.buildActivity(ContactsPickActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        ((AddressBox) pick.findViewById(R.id.address_box)).mInput.setText("13700000003");
        // The number is typed straight into the field, with no contact picked.
        pick.findViewById(R.id.send_share).performClick();
        StartApp.settle();
        // The dialog's button_icon text carries error_file_does_not_exists; the pick screen stays
        // open and nothing reaches the outbox.
        assertEquals(main.getString(R.string.error_file_does_not_exists),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button_icon)).getText().toString());
        assertFalse(pick.isFinishing());
        assertFalse(new File(TestApp.serverData(), ".server/outbox/13700000003").exists());
    }
}
