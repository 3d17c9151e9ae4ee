/*
 * Checks a download of a file that is already in the save folder and has been edited on the phone.
 * The first download writes the server's text, and the test then overwrites the phone's copy. A
 * second download must show a replace dialog, and cancelling it keeps the edited bytes. A third
 * download, confirmed with OK, brings back the server's text and leaves a single task in the
 * download list.
 */
package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A file downloaded before and changed on the phone: the app asks before replacing it. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceDownloadTest {
    private static Dialog replaceDialog() throws Exception {
        // Only a showing dialog that has the button_icon view counts, so other dialogs are not
        // taken for the replace question.
        Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_icon) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLocallyChangedFileIsReplacedOnlyWhenTheUserSaysSo() throws Exception {
        File cloud = TestApp.userFiles("gina");
        cloud.mkdirs();
        Files.write(new File(cloud, "note.txt").toPath(), "the cloud's note".getBytes());
        Phone.network(true);
        Phone.startService();
        TestApp.signIn("gina", "pw");
        MyNetdiskActivity main = Phone.mainScreen();
        Phone.download(main, "note.txt");
        final File note = new File(Setting.getDefaultSaveDir(main), "note.txt");
        Phone.until(() -> note.exists());
        // This dialog is dismissed, so it no longer shows and the isShowing check in replaceDialog
        // waits for a new one.
        ShadowDialog.getLatestDialog().dismiss();
        Files.write(note.toPath(), "edited on the phone".getBytes());

        Phone.download(main, "note.txt");
        Dialog ask = replaceDialog();
        assertEquals("note.txt already exists locally. Replace it?",
                ((TextView) ask.findViewById(R.id.button_icon)).getText().toString());
        ask.findViewById(R.id.alertdialog_btn_cancel).performClick();
        // The test waits until the dialog has closed before it reads the file, so the check sees
        // the state after the cancel.
        Phone.until(() -> !ask.isShowing());
        assertArrayEquals("edited on the phone".getBytes(), Phone.bytes(note));

        Phone.download(main, "note.txt");
        replaceDialog().findViewById(R.id.alertdialog_btn_ok).performClick();
        Phone.until(() -> new String(Phone.bytes(note)).equals("the cloud's note"));
        // Replacing the file does not add a second task to the list.
        assertEquals(1, TaskManager.getInstance(main).getDownloadList().size());
    }
}
