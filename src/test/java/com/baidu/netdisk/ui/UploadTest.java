/*
 * Drives uploads through the real screens against the local server and checks the files the server
 * stores. The test opens the Docs folder, picks two files, uploads them into it and checks the
 * bytes, the transfer list and the refreshed main list. It then uploads a copy of the big file and
 * expects the sent-byte counter to stay unchanged. The helpers must run in order: openPicker only
 * peeks at the picker request and leaves it queued, pick checks rows, and upload consumes that
 * request and returns the picker's result to the main screen. flowAlert finds the mobile-data
 * alert among the window manager's views, and waitFor polls the server folder between settles.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.widget.FlowAlertDialog;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Upload from the main screen through the file picker, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void pickedFilesArriveInTheCurrentFolderAndAreListed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        byte[] small = "hello upload\n".getBytes();
        // (4 << 20) + 12345 is 4,206,649 bytes, a little over 4 MiB. The fixed seed 7 gives the
        // same content on every run.
        byte[] big = new byte[(4 << 20) + 12345];
        new Random(7).nextBytes(big);
        Files.write(new File(sd, "note.txt").toPath(), small);
        Files.write(new File(sd, "big.bin").toPath(), big);
        // home is erin's folder on the local server. Docs is made there before sign-in so that it
        // is the first row of the main list.
        File home = TestApp.userFiles("erin");
        new File(home, "Docs").mkdirs();

        TestApp.signIn("erin", "pw");
        // The application starts its service; Robolectric only records that, so it is created here.
        Robolectric.buildService(NetdiskService.class).create();
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();
        // Opening row 0 enters Docs, and the assertion below shows it also sets the upload target
        // path.
        main.onItemClick(null, null, 0, 0);
        assertEquals("/Docs", Common.CURRENT_UPLOAD_PATH);

        // Row 4 of the category box is the category the picker opens with here.
        FilePickActivity picker = openPicker(main, 4);
        pick(picker, "note.txt", "big.bin");
        upload(main, picker);

        waitFor(new File(home, "Docs/big.bin"), new File(home, "Docs/note.txt"));
        StartApp.settle();
        assertArrayEquals(small, Files.readAllBytes(new File(home, "Docs/note.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(home, "Docs/big.bin").toPath()));

        TransferListActivity transfers = Robolectric.buildActivity(TransferListActivity.class,
                new Intent().putExtra("TASK_LIST_TYPE", 0)).setup().get();
        StartApp.show(transfers);
        ExpandableListAdapter done = ((ExpandableListView) transfers.findViewById(R.id.upload_task_list_view))
                .getExpandableListAdapter();
        // The first group's title carries the count of finished uploads, here 2.
        assertEquals(transfers.getString(R.string.upload_complete, 2), done.getGroup(0));

        // The main screen refreshes itself after an upload.
        List<String> names = new ArrayList<String>();
        // Up to 10 settles; the loop stops at two or more names, which are not necessarily these
        // two, so the assertion below checks the names.
        for (int i = 0; i < 10 && names.size() < 2; i++) {
            StartApp.settle();
            names.clear();
            for (int j = 0; j < main.mSw.getAdapter().getCount(); j++) {
                names.add(main.mSw.getAdapter().getItem(j).getName());
            }
        }
        StartApp.show(main);
        assertTrue(names.toString(), names.contains("note.txt") && names.contains("big.bin"));

        // The same content again: the server has it, so no block is sent (the rapid path).
        long sent = Common.UP_BYTES;
        // Same bytes as big.bin under a new name, so only the content can match what the server
        // already has.
        Files.write(new File(sd, "copy.bin").toPath(), big);
        picker = openPicker(main, 4);
        pick(picker, "copy.bin");
        upload(main, picker);
        waitFor(new File(home, "Docs/copy.bin"));
        assertArrayEquals(big, Files.readAllBytes(new File(home, "Docs/copy.bin").toPath()));
        assertEquals(sent, Common.UP_BYTES);
    }

    /** Taps the picker's upload button and hands its result to the main screen. */
    static void upload(Activity main, FilePickActivity picker) throws Exception {
        // Consumes the request that openPicker only peeked at, so openPicker must run first; the
        // same intent is passed to receiveResult below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        picker.findViewById(R.id.button_select_ok).performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        StartApp.settle();
        // The alert must be dismissed after the settle that starts the transfer, or flowAlert
        // would find nothing.
        goOnOverMobileData();
    }

    /** On mobile data, transfers starting while none is active ask first; the user goes on. */
    public static void goOnOverMobileData() {
        // On this alert, the button with id alertdialog_btn_cancel is the one that lets the
        // transfer go on. If flowAlert returns null, this line throws a NullPointerException.
        flowAlert().findViewById(R.id.alertdialog_btn_cancel).performClick();
    }

    /** Opens the main screen's upload entry and taps the category in that row. */
    static FilePickActivity openPicker(MyNetdiskActivity main, int row) throws Exception {
        // Menu item 2 opens the dialog that holds the upload categories.
        shadowOf(main).clickMenuItem(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) dialog.findViewById(R.id.categoryItemBox);
        box.getChildAt(row).performClick();
        // Peeks rather than takes, so upload() can still take this request and return the picker's
        // result for it.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        FilePickActivity picker = Robolectric.buildActivity(FilePickActivity.class, pick).setup().get();
        StartApp.settle();
        return picker;
    }

    /** Checks the picker's rows of these files. */
    static void pick(FilePickActivity picker, String... names) {
        ListView list = picker.getCurrentShowListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matching on "/" plus the name keeps note.txt from matching a file such as anote.txt.
            String path = ((FileItem) list.getAdapter().getItem(i)).getFilePath();
            for (String n : names) {
                if (path.endsWith("/" + n)) {
                    // A row is clicked once for every given name it matches, so passing a name
                    // twice clicks its row twice.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
    }

    /** The flow alert the scheduler puts on the window manager, or null. */
    public static View flowAlert() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        // Returns the first FlowAlertDialog among the views on the window manager, whatever the
        // order they were added in.
        for (View v : shadow.getViews()) {
            if (v instanceof FlowAlertDialog) {
                return v;
            }
        }
        return null;
    }

    /** Lets the uploads run until these files are on the server (or the time is up). */
    static void waitFor(File... files) throws InterruptedException {
        // At most 20 checks with a settle after each failed one. Running out of tries returns
        // without failing, and the caller's assertions report it.
        for (int i = 0; i < 20; i++) {
            boolean all = true;
            for (File f : files) {
                // Uses &= rather than an early break, so each file is tested in every round.
                all &= f.isFile();
            }
            if (all) {
                return;
            }
            StartApp.settle();
        }
    }
}
