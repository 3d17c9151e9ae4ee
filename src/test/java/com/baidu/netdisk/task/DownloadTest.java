package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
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
import org.robolectric.RobolectricTestRunner;

/** Two files and a folder chosen on the main screen are downloaded into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void twoFilesAndAFolderLandInTheDownloadFolderWithTheServersBytes() throws Exception {
        File cloud = TestApp.userFiles("erin");
        byte[] song = new byte[1200 * 1024];
        new Random(1).nextBytes(song);
        new File(cloud, "Docs").mkdirs();
        Files.write(new File(cloud, "song.mp3").toPath(), song);
        Files.write(new File(cloud, "b.txt").toPath(), "hello b".getBytes());
        Files.write(new File(cloud, "Docs/c.txt").toPath(), "in docs".getBytes());
        // A slow line, so the transfer can be seen running.
        Files.write(new File(TestApp.serverData(), ".server/server.properties").toPath(),
                "download_rate=300000\n".getBytes());
        Phone.network(true);
        Phone.startService();
        TestApp.signIn("erin", "pw");
        MyNetdiskActivity main = Phone.mainScreen();

        Phone.download(main, "Docs", "song.mp3", "b.txt");
        final View bar = main.findViewById(R.id.title_bottom_loading);
        Phone.until(() -> bar.getVisibility() == View.VISIBLE);
        Phone.until(() -> Phone.notification(NotificationUtil.ONGOING_DOWNLOAD) != null);
        StartApp.show(main);

        final File dir = new File(Setting.getDefaultSaveDir(main));
        Phone.until(() -> new File(dir, "b.txt").exists() && bar.getVisibility() == View.GONE);
        assertArrayEquals(song, Phone.bytes(new File(dir, "song.mp3")));
        assertArrayEquals("hello b".getBytes(), Phone.bytes(new File(dir, "b.txt")));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, "Docs.zip")))) {
            assertEquals("Docs/", zip.getNextEntry().getName());
            ZipEntry c = zip.getNextEntry();
            assertEquals("Docs/c.txt", c.getName());
            assertArrayEquals("in docs".getBytes(), zip.readAllBytes());
        }
        assertEquals(null, Phone.notification(NotificationUtil.ONGOING_DOWNLOAD));
        assertEquals("Download finished", Phone.notification(NotificationUtil.COMPLETE_DOWNLOAD));

        TransferListActivity list = Phone.downloadList();
        StartApp.show(list);
        String texts = Phone.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Downloaded (3)\n"));
        assertTrue(texts.contains("song.mp3\n") && texts.contains("b.txt\n") && texts.contains("Docs.zip\n"));
    }
}
