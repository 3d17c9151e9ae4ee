package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The download list as a user drives it: a download that fails because its file left the server
 * (and is retried once it is back), one removed while waiting, one paused midway and resumed, with
 * the notification of each state.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferListTest {
    @Test
    public void failedRemovedPausedAndResumedDownloads() throws Exception {
        File cloud = TestApp.userFiles("finn");
        cloud.mkdirs();
        byte[] big = new byte[1500 * 1024];
        new Random(2).nextBytes(big);
        Files.write(new File(cloud, "a-gone.txt").toPath(), "soon gone".getBytes());
        Files.write(new File(cloud, "b-big.bin").toPath(), big);
        Files.write(new File(cloud, "c-extra.bin").toPath(), new byte[1000 * 1024]);
        Files.write(new File(TestApp.serverData(), ".server/server.properties").toPath(),
                "download_rate=200000\n".getBytes());
        Phone.network(true);
        Phone.startService();
        TestApp.signIn("finn", "pw");
        MyNetdiskActivity main = Phone.mainScreen();
        // Another device deletes a-gone.txt while this phone still lists it.
        new File(cloud, "a-gone.txt").delete();
        Phone.download(main, "a-gone.txt", "b-big.bin", "c-extra.bin");

        // The first fails with the code's message; the app tries it once more after 10 s.
        final TransferListActivity list = Phone.downloadList();
        Phone.until(() -> Phone.row(list, "a-gone.txt") != null
                && "The source file was not found".equals(Phone.text(Phone.row(list, "a-gone.txt"), R.id.task_status))
                && "0 downloaded, 1 failed".equals(Phone.notification(NotificationUtil.ONGOING_DOWNLOAD)));
        final File dir = new File(Setting.getDefaultSaveDir(main));
        final File part = new File(dir, "b-big.bin.!bn");
        Phone.until(() -> part.length() > 100 * 1024
                && Phone.text(Phone.row(list, "b-big.bin"), R.id.progress_status).endsWith("%"));
        assertEquals("Waiting", Phone.text(Phone.row(list, "c-extra.bin"), R.id.task_status));
        StartApp.show(list);

        // A waiting download removed with the edit mode's delete button leaves the list.
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.download_task_list_view);
        rows.getOnItemLongClickListener().onItemLongClick(rows, Phone.row(list, "c-extra.bin"), 0, 0);
        list.findViewById(R.id.edit_tools_delete_btn).performClick();
        Phone.until(() -> Phone.row(list, "c-extra.bin") == null && !TransferListActivity.isMultiOperating);

        // Paused midway: the part file keeps what came so far; nothing runs any more.
        Phone.row(list, "b-big.bin").findViewById(R.id.btn_box).performClick();
        Phone.until(() -> Phone.notification(NotificationUtil.COMPLETE_DOWNLOAD) != null);
        assertEquals("a-gone.txt could not be downloaded", Phone.notification(NotificationUtil.COMPLETE_DOWNLOAD));
        assertNull(Phone.notification(NotificationUtil.ONGOING_DOWNLOAD));
        assertEquals("Pause", Phone.text(Phone.row(list, "b-big.bin"), R.id.progress_status));
        long kept = part.length();
        assertTrue(kept > 0 && kept < big.length);
        StartApp.show(list);

        // Resumed: only the rest is fetched (a Range request), and the file has the server's bytes.
        long before = Common.DOWN_BYTES;
        Phone.row(list, "b-big.bin").findViewById(R.id.btn_box).performClick();
        final File done = new File(dir, "b-big.bin");
        Phone.until(() -> done.exists() && Phone.notification(NotificationUtil.COMPLETE_DOWNLOAD) != null);
        assertArrayEquals(big, Phone.bytes(done));
        assertFalse(part.exists());
        assertEquals(big.length - kept, Common.DOWN_BYTES - before);
        assertEquals("b-big.bin was downloaded", Phone.notification(NotificationUtil.COMPLETE_DOWNLOAD));

        // The file is back on the server: retrying the failed download brings it.
        Files.write(new File(cloud, "a-gone.txt").toPath(), "back again".getBytes());
        Phone.row(list, "a-gone.txt").findViewById(R.id.btn_box).performClick();
        final File back = new File(dir, "a-gone.txt");
        Phone.until(() -> back.exists());
        assertArrayEquals("back again".getBytes(), Phone.bytes(back));
        Phone.until(() -> Phone.texts(list.getWindow().getDecorView()).contains("Downloaded (2)"));
        StartApp.show(list);
    }
}
