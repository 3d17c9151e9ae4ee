/*
 * Checks that photo backup turned on from the main screen's prompt waits for Wi-Fi and then
 * uploads only photos. The test starts on mobile data and puts a camera photo and a video in
 * DCIM/Camera. It accepts the prompt and sees nothing uploaded, then reports Wi-Fi and waits for
 * the photo to appear in the server-side backup folder while the video stays behind. It ends by
 * following the transfer list's backup entry to the main screen opened at that folder.
 */
package com.baidu.netdisk.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk.ui.widget.AlbumBackupDialog;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What automatic backup waits for and what it leaves: Wi-Fi only, photos without videos. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupRulesTest {
    /**
     * Backed-up files are looked for here by their camera file name, inside the files of user cat.
     */
    private static final File FOLDER = new File(TestApp.userFiles("cat"), Common.ALBUM_BACKUP_DIR);

    @Test
    public void photoBackupTurnedOnFromThePromptWaitsForWifiAndLeavesTheVideos() throws Exception {
        // Mobile data only, so the backup switched on below has to wait.
        Phone.prepare(false);
        // Not announced to the media store; the media provider still lists it because it rescans
        // storage on every query.
        File photo = Phone.takePhoto("a.jpg", Color.RED, false);
        File video = new File(photo.getParentFile(), "v.mp4");
        // Non-empty and ending in .mp4, so the media provider lists it as a video; an empty file
        // would be skipped and prove nothing.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        TestApp.signIn("cat", "pw");
        // Fails with an AssertionError unless the app asked the system to start NetdiskService by
        // this point.
        Phone.runStartedService(NetdiskService.class);

        // The main screen offers photo backup to a user who has not turned it on.
        Robolectric.buildActivity(MyNetdiskActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt must be the latest dialog, so no other dialog may open after it during
        // activity setup.
        assertTrue(prompt instanceof AlbumBackupDialog);
        prompt.findViewById(R.id.open_album_backup).performClick();
        assertFalse(prompt.isShowing());
        // Lets background work finish, so the absence checks below are not just early.
        StartApp.settle();
        assertFalse(new File(FOLDER, "a.jpg").exists());
        assertTrue(TaskManager.getInstance(Phone.app()).getalbumFileList().isEmpty());

        // Wi-Fi comes: the photo is backed up, the video is not (only photos are on).
        Phone.setWifi(true);
        // setWifi only changes what ConnectivityManager reports; this broadcast is how the app
        // learns of the change.
        Phone.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls for up to 30 s, idling the main looper 100 ms per round; false fails the test.
        assertTrue(Phone.waitFor(() -> new File(FOLDER, "a.jpg").isFile()));
        // Lets any further uploads run before the video's absence is checked.
        StartApp.settle();
        assertFalse(new File(FOLDER, "v.mp4").exists());
        assertEquals(1, TaskManager.getInstance(Phone.app()).getalbumFileList().size());

        // The transfer list heads its uploads with the backup, which opens the backup folder.
        TransferListActivity list = Robolectric.buildActivity(TransferListActivity.class,
                new Intent().putExtra(TransferListActivity.TASK_LIST_TYPE, 0)).setup().get();
        // Opening the backup entry must start another activity rather than act in place.
        list.findViewById(R.id.item_box).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MyNetdiskActivity.class.getName(), open.getComponent().getClassName());
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class, open).setup().get();
        // The title is the opened folder's path, so the intent must carry the backup directory.
        assertEquals("/" + Common.ALBUM_BACKUP_DIR, main.getTitle().toString());
    }
}
