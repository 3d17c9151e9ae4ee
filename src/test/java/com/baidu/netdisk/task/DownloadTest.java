/*
 * Runs one download from start to finish for the user "erin". It fills the fake server's folder
 * with a 5 MiB random file, a small text file and a Docs folder, and slows the server down. Phone
 * helpers then bring up the network, the service and the main screen, select the three items and
 * press download. The test waits for the loading bar and the ongoing notification, checks the
 * saved bytes, checks that the folder arrives as Docs.zip, and checks the completion notification.
 * Tapping that notification opens the download list, where the finished tasks are cleared while
 * the files stay on disk.
 */
package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Two files and a folder chosen on the main screen are downloaded into the download folder, even
 * when the system has stopped the app's service and started it again just before.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void twoFilesAndAFolderLandInTheDownloadFolderWithTheServersBytes() throws Exception {
        File cloud = TestApp.userFiles("erin");
        byte[] song = new byte[5 * 1024 * 1024];
        // A fixed seed gives the same bytes on every run, so a failure can be repeated.
        new Random(1).nextBytes(song);
        new File(cloud, "Docs").mkdirs();
        Files.write(new File(cloud, "song.mp3").toPath(), song);
        Files.write(new File(cloud, "b.txt").toPath(), "hello b".getBytes());
        Files.write(new File(cloud, "Docs/c.txt").toPath(), "in docs".getBytes());
        // song.mp3 is over 4 MiB, which the app downloads through its cache folder. The line is
        // slow enough to see the transfer running.
        Files.write(new File(TestApp.serverData(), ".server/server.properties").toPath(),
                "download_rate=2000000\n".getBytes());
        // Wi-Fi is set before the service exists, so the service starts with a connection.
        Phone.network(true);
        ServiceController<NetdiskService> service = Phone.startService();
        TestApp.signIn("erin", "pw");
        MyNetdiskActivity main = Phone.mainScreen();
        // Destroying the first service and creating a second one after the main screen is up acts
        // out the system's stop and restart. The download below runs with only the second instance
        // alive.
        service.destroy();
        Phone.startService();

        // Each name is matched against the rows by name, so the order of the arguments doesn't
        // matter.
        Phone.download(main, "Docs", "song.mp3", "b.txt");
        final View bar = main.findViewById(R.id.title_bottom_loading);
        // Waiting for the bar to show before waiting for the end proves the transfer was seen
        // running.
        Phone.until(() -> bar.getVisibility() == View.VISIBLE);
        Phone.until(() -> Phone.notification(NotificationUtil.ONGOING_DOWNLOAD) != null);
        StartApp.show(main);

        final File dir = new File(Setting.getDefaultSaveDir(main));
        // b.txt can exist before the other items are done, so the wait also needs the bar to be
        // hidden again.
        Phone.until(() -> new File(dir, "b.txt").exists() && bar.getVisibility() == View.GONE);
        assertArrayEquals(song, Phone.bytes(new File(dir, "song.mp3")));
        assertArrayEquals("hello b".getBytes(), Phone.bytes(new File(dir, "b.txt")));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, "Docs.zip")))) {
            // The folder is saved as one zip whose first entry is the folder itself, followed by
            // its file under the folder's prefix.
            assertEquals("Docs/", zip.getNextEntry().getName());
            ZipEntry c = zip.getNextEntry();
            assertEquals("Docs/c.txt", c.getName());
            // On a ZipInputStream, readAllBytes reads only the current entry's data.
            assertArrayEquals("in docs".getBytes(), zip.readAllBytes());
        }
        // Once everything has finished, the ongoing notification must be gone.
        assertEquals(null, Phone.notification(NotificationUtil.ONGOING_DOWNLOAD));
        assertEquals("Download finished", Phone.notification(NotificationUtil.COMPLETE_DOWNLOAD));

        // Tapping the notification opens the download list.
        final TransferListActivity list = Robolectric.buildActivity(TransferListActivity.class,
                Phone.tap(NotificationUtil.COMPLETE_DOWNLOAD)).setup().get();
        // The intent saved in the notification's PendingIntent is given to buildActivity, so the
        // list opens as a tap would open it.
        assertEquals("Downloads", ((TextView) list.findViewById(R.id.left_title)).getText().toString());
        // Opening the list must also clear the completion notification.
        assertEquals(null, Phone.notification(NotificationUtil.COMPLETE_DOWNLOAD));
        StartApp.show(list);
        String texts = Phone.texts(list.getWindow().getDecorView());
        // The whole screen text is passed as the message, so a failure shows what was on screen.
        assertTrue(texts, texts.contains("Downloaded (3)\n"));
        assertTrue(texts.contains("song.mp3\n") && texts.contains("b.txt\n") && texts.contains("Docs.zip\n"));

        // Clearing the finished downloads (edit mode, select all, delete) keeps the files.
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.download_task_list_view);
        // A long press on a row enters edit mode, and the next two clicks select all and delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, Phone.row(list, "b.txt"), 0, 0);
        list.findViewById(R.id.edit_mode_right_btn).performClick();
        list.findViewById(R.id.edit_tools_delete_btn).performClick();
        Phone.until(() -> list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // The tasks are gone, yet the downloaded file is still on disk.
        assertEquals(0, TaskManager.getInstance(main).getDownloadList().size());
        assertTrue(new File(dir, "b.txt").exists());
        StartApp.show(list);
    }
}
