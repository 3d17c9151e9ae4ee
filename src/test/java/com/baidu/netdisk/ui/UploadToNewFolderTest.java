/*
 * Checks that files picked in the Documents category go to a folder made in the picker's folder
 * chooser, and that a picked file deleted before hand-off is dropped with a toast. Before sign-in,
 * the card holds plan.txt and gone.pdf under Documents and a song at the card's root. The test
 * opens the picker on row 1 and checks both documents. It creates and selects Trip through
 * CreateFolderActivity and deletes gone.pdf before the picker gets that choice back. It then
 * passes the picker's result to the main screen and expects only plan.txt in Trip.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.pickfile.CreateFolderActivity;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The picker's target folder choice, with a new folder made there, and a file it cannot hand on. */
@RunWith(RobolectricTestRunner.class)
public class UploadToNewFolderTest {

    @Test
    public void aNewFolderChosenInThePickerReceivesTheFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        File docs = new File(sd, "Documents");
        docs.mkdirs();
        byte[] plan = "day 1: beach".getBytes();
        Files.write(new File(docs, "plan.txt").toPath(), plan);
        // A non-document on the card, there so the count of 2 below shows it is left out.
        Files.write(new File(sd, "song.mp3").toPath(), "not a document".getBytes());
        File gone = new File(docs, "gone.pdf");
        Files.write(gone.toPath(), "soon gone".getBytes());
        File home = TestApp.userFiles("fay");

        TestApp.signIn("fay", "pw");
        Robolectric.buildService(NetdiskService.class).create();
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();

        // Documents: every document on the card, from all its folders, and nothing else.
        FilePickActivity picker = UploadTest.openPicker(main, 1);
        // The 2 rows are plan.txt and gone.pdf; song.mp3 is not listed.
        assertEquals(2, picker.getCurrentShowListView().getAdapter().getCount());
        UploadTest.pick(picker, "plan.txt", "gone.pdf");
        // The upload_path button starts the folder chooser for a result, which is collected below.
        picker.findViewById(R.id.upload_path).performClick();
        Intent choose = shadowOf(picker).getNextStartedActivityForResult().intent;
        CreateFolderActivity folders = Robolectric.buildActivity(CreateFolderActivity.class, choose).setup().get();
        StartApp.settle();
        folders.findViewById(R.id.button_create).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folder_name)).setText("Trip");
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_create).performClick();
        StartApp.settle();
        // The new folder must exist on the server before it is selected as the target.
        assertEquals(true, new File(home, "Trip").isDirectory());
        folders.findViewById(R.id.button_select).performClick();

        // The checked file went away meanwhile: the picker says so and hands on the other one.
        gone.delete();
        // This is the main screen's still-pending picker request from openPicker, taken now so the
        // picker's result can be returned for it below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Delivering the chosen folder to the picker makes it finish with its result and show the
        // toast checked next.
        shadowOf(picker).receiveResult(choose, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        assertEquals(picker.getString(R.string.upload_file_all_empty), ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        StartApp.settle();
        UploadTest.goOnOverMobileData();

        UploadTest.waitFor(new File(home, "Trip/plan.txt"));
        assertArrayEquals(plan, Files.readAllBytes(new File(home, "Trip/plan.txt").toPath()));
        // The deleted file must not reach the server under any form.
        assertFalse(new File(home, "Trip/gone.pdf").exists());
    }
}
