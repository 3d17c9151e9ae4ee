package com.baidu.netdisk.ui.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.service.AlbumBackupService;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.AlbumSettings;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.SettingsActivity;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.NotificationUtil;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Automatic photo backup as a new user turns it on: the camera folder goes to the backup folder. */
@RunWith(RobolectricTestRunner.class)
public class AlbumAutoBackupTest {
    private static final File FOLDER = new File(TestApp.userFiles("ann"), Common.ALBUM_BACKUP_DIR);

    private static boolean backedUp(File... photos) {
        for (File p : photos) {
            if (!new File(FOLDER, p.getName()).isFile()) {
                return false;
            }
        }
        return true;
    }

    private static void assertSameBytes(File photo) throws Exception {
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(FOLDER, photo.getName()).toPath()));
    }

    @Test
    public void turningBackupOnUploadsTheCameraPhotosAndLaterANewOneOnly() throws Exception {
        Phone.prepare(true);
        File[] photos = {Phone.takePhoto("a.jpg", Color.RED, false), Phone.takePhoto("b.jpg", Color.GREEN, false),
                Phone.takePhoto("c.jpg", Color.BLUE, false)};
        File video = new File(photos[0].getParentFile(), "v.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        TestApp.signIn("ann", "pw");
        Phone.runStartedService(NetdiskService.class);

        // Main screen -> Settings -> automatic photo backup -> switch on.
        ActivityController<MyNetdiskActivity> screen = Robolectric.buildActivity(MyNetdiskActivity.class).setup();
        MyNetdiskActivity main = screen.get();
        shadowOf(main).clickMenuItem(6);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        settings.onAlbumAutoClicked(null);
        Intent toAlbumSettings = shadowOf(settings).getNextStartedActivity();
        AlbumSettings albumSettings = Robolectric.buildActivity(AlbumSettings.class, toAlbumSettings).setup().get();
        albumSettings.findViewById(R.id.album_sync_checkbox).performClick();

        // Photos and videos are both on: the three photos and the video go to the backup folder.
        assertTrue(Phone.waitFor(() -> backedUp(photos) && backedUp(video)));
        for (File p : photos) {
            assertSameBytes(p);
        }
        assertSameBytes(video);

        // When the backup ends, the notification says so and opens the backup folder.
        NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Phone.waitFor(() -> shadowOf(nm).getNotification(NotificationUtil.COMPLETE_BACKUP) != null));
        Notification done = shadowOf(nm).getNotification(NotificationUtil.COMPLETE_BACKUP);
        assertEquals(Phone.app().getString(R.string.status_bar_backup_success_text, 4),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        // The main screen (singleTop, under the settings screens) is brought back on the folder.
        screen.newIntent(open);
        assertEquals("/" + Common.ALBUM_BACKUP_DIR, main.getTitle().toString());
        // Its own refresh can query the file list before the changes it fetched are stored.
        StartApp.settle();
        shadowOf(main).clickMenuItem(8);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        Phone.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg", "v.mp4"), names(list));

        // The backup watches the media store: a photo taken later is backed up on the next scan,
        // and the first ones are not sent again.
        Phone.runStartedService(AlbumBackupService.class);
        File d = Phone.takePhoto("d.jpg", Color.YELLOW, true);
        assertTrue(Phone.waitFor(() -> backedUp(d)));
        assertSameBytes(d);
        assertEquals(5, TaskManager.getInstance(Phone.app()).getalbumFileList().size());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileWrapper) list.getAdapter().getItem(i)).getName());
        }
        names.sort(null);
        return names;
    }
}
