/*
 * Checks that a paused download goes on after the tasks are reloaded. A 400,000-byte random file
 * is served slowly. The download is paused once its part file passes 50,000 bytes, the user signs
 * out and in again, and resuming finishes the file. Common.DOWN_BYTES counts the bytes fetched, so
 * its growth must equal only the missing tail.
 */
package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paused download kept in the app's database (here across signing out and in, which reloads the
 * tasks from it) goes on from its part file with a Range request.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeDownloadTest {
    @Test
    public void aPausedDownloadReloadedFromTheDatabaseContinuesFromItsPartFile() throws Exception {
        byte[] movie = new byte[400 * 1000];
        new Random(3).nextBytes(movie);
        File cloud = TestApp.userFiles("hana");
        cloud.mkdirs();
        Files.write(new File(cloud, "movie.avi").toPath(), movie);
        Files.write(new File(TestApp.serverData(), ".server/server.properties").toPath(),
                "download_rate=100000\n".getBytes());
        Phone.network(true);
        Phone.startService();
        TestApp.signIn("hana", "pw");
        MyNetdiskActivity main = Phone.mainScreen();
        Phone.download(main, "movie.avi");
        final File part = new File(Setting.getDefaultSaveDir(main), "movie.avi.!bn");
        // The part file grows as data arrives. Passing 50,000 bytes means the download is partway
        // through.
        Phone.until(() -> part.length() > 50000);
        final TransferListActivity list = Phone.downloadList();
        Phone.until(() -> Phone.row(list, "movie.avi") != null);
        Phone.row(list, "movie.avi").findViewById(R.id.btn_box).performClick();
        final TransferTask paused = TaskManager.getInstance(main).getDownloadList().get(0);
        // The task is the only one in the list. The wait ends when the task's offset equals the
        // part file's length and its state is PauseState, so the resume point and the file agree.
        Phone.until(() -> paused.mOffset == part.length() && paused.getTaskState() instanceof PauseState);
        // Lets any pending work finish before the kept length is read.
        com.baidu.netdisk.StartApp.settle();
        long kept = part.length();
        // The pause must land before the end, or there would be nothing left to resume.
        assertTrue(kept < movie.length);

        NetDiskUtils.logout(main, false);
        TestApp.signIn("hana", "pw");
        // The tasks load on their own thread, and this flag is set once they are loaded.
        Phone.until(() -> Common.isInitTaskOk);
        final TransferListActivity again = Phone.downloadList();
        assertEquals("Paused", Phone.text(Phone.row(again, "movie.avi"), R.id.task_status));
        long before = Common.DOWN_BYTES;
        Phone.row(again, "movie.avi").findViewById(R.id.btn_box).performClick();
        final File done = new File(Setting.getDefaultSaveDir(main), "movie.avi");
        Phone.until(() -> done.exists());
        assertArrayEquals(movie, Phone.bytes(done));
        // For example, if 120,000 bytes were kept, DOWN_BYTES must grow by exactly 280,000. A full
        // download again would add 400,000 and fail this check.
        assertEquals(movie.length - kept, Common.DOWN_BYTES - before);
    }
}
