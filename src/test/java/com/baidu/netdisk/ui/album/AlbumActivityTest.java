/*
 * Checks the album screen's split between photos not yet backed up and backup records, a backup
 * started by hand, and automatic backup afterwards. Two photos are taken and bob signs in, and the
 * automatic-backup offer is declined and must not come back on a second main screen. The album is
 * opened from menu item 7 and photo a is chosen and backed up over mobile data. The test follows a
 * from the task grid to the server and into the records. Reopening shows only b as not backed up.
 * Turning on automatic backup then queues b alone.
 */
package com.baidu.netdisk.ui.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.pickfile.MediaFileItem;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.AlbumSettings;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.UploadTest;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The album screen: the camera photos not yet backed up, the backup records, a backup by hand. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * bob's backup folder on the local server, where backed-up photos are looked for.
     */
    private static final File FOLDER = new File(TestApp.userFiles("bob"), Common.ALBUM_BACKUP_DIR);

    /**
     * Sorts the file names so the comparisons do not depend on the order the grid lists its items
     * in.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(new File(((MediaFileItem) adapter.getItem(i)).getFilePath()).getName());
        }
        names.sort(null);
        return names;
    }

    private static AlbumActivity openAlbum(MyNetdiskActivity main) {
        // Menu item 7 starts the album screen, and its intent is taken off the started-activity
        // queue.
        shadowOf(main).clickMenuItem(7);
        Intent toAlbum = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumActivity.class, toAlbum).setup().get();
    }

    @Test
    public void choosingPhotosBacksThemUpAndTheScreenTellsBackedUpFromNot() throws Exception {
        Phone.prepare(true);
        File a = Phone.takePhoto("a.jpg", Color.RED, true);
        File b = Phone.takePhoto("b.jpg", Color.GREEN, true);
        TestApp.signIn("bob", "pw");
        Phone.runStartedService(NetdiskService.class);
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        // The offer of automatic backup is declined, and not made again.
        ShadowDialog.getLatestDialog().findViewById(R.id.temporarily_enable).performClick();
        // A second main screen is built only to show that the offer is not made again: one dialog
        // in total, and it is no longer showing.
        Robolectric.buildActivity(MyNetdiskActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AlbumActivity album = openAlbum(main);
        GridView grid = (GridView) album.findViewById(R.id.grid);
        // The adapter is null until the photo list has loaded, so the null check comes first.
        assertTrue(Phone.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertEquals(List.of("a.jpg", "b.jpg"), names(grid.getAdapter()));
        ViewGroup tabs = (ViewGroup) album.findViewById(R.id.title_button_group);
        // The first tab shows the count of photos not yet backed up, here 2.
        assertEquals(album.getString(R.string.backup_label_not_yet, 2), ((Button) tabs.getChildAt(0)).getText().toString());

        // Choose a, and back it up.
        int pos = ((MediaFileItem) grid.getAdapter().getItem(0)).getFilePath().equals(a.getPath()) ? 0 : 1;
        // pos is a's index, found by its path because the grid's order is not fixed.
        grid.performItemClick(null, pos, pos);
        Button backup = (Button) album.findViewById(R.id.button_select_backup);
        assertEquals(album.getString(R.string.backup_label, 1), backup.getText().toString());
        // On mobile data the backup waits for the user's answer, listed on the record tab.
        Phone.setWifi(false);
        backup.performClick();
        GridView tasks = (GridView) album.findViewById(R.id.backup_task_grid);
        GridView done = (GridView) album.findViewById(R.id.backup_finish_grid);
        assertTrue(Phone.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1));
        assertEquals(List.of("a.jpg"), names(tasks.getAdapter()));
        UploadTest.goOnOverMobileData();
        // Wi-Fi comes back after the user has agreed to go on.
        Phone.setWifi(true);
        assertTrue(Phone.waitFor(() -> new File(FOLDER, "a.jpg").isFile()));
        // Once a is on the server, it moves from the task grid to the finished grid.
        assertTrue(Phone.waitFor(() -> tasks.getAdapter().getCount() == 0 && done.getAdapter().getCount() == 1));
        assertEquals(List.of("a.jpg"), names(done.getAdapter()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(FOLDER, "a.jpg").toPath()));
        // The not-yet count falls from 2 to 1 after a is backed up.
        assertEquals(album.getString(R.string.backup_label_not_yet, 1), ((Button) tabs.getChildAt(0)).getText().toString());

        // Opened again: b is not backed up yet, a is in the backup records.
        album.finish();
        AlbumActivity again = openAlbum(main);
        GridView grid2 = (GridView) again.findViewById(R.id.grid);
        assertTrue(Phone.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 1));
        assertEquals(List.of("b.jpg"), names(grid2.getAdapter()));
        ((ViewGroup) again.findViewById(R.id.title_button_group)).getChildAt(1).performClick();
        GridView records = (GridView) again.findViewById(R.id.backup_finish_grid);
        assertTrue(Phone.waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1));
        assertEquals(List.of("a.jpg"), names(records.getAdapter()));
        StartApp.settle();
        // After the settle, the task grid must be empty: nothing is left waiting from the earlier
        // backup.
        assertEquals(0, ((GridView) again.findViewById(R.id.backup_task_grid)).getAdapter().getCount());

        // Automatic backup then sends only what is not backed up yet.
        AlbumSettings settings = Robolectric.buildActivity(AlbumSettings.class).setup().get();
        // Ticking this box turns automatic backup on, which starts sending photos right away.
        settings.findViewById(R.id.album_sync_checkbox).performClick();
        assertTrue(Phone.waitFor(() -> new File(FOLDER, "b.jpg").isFile()));
        List<TransferTask> queued = TaskManager.getInstance(Phone.app()).getalbumFileList();
        // The album list holds one entry, for b, so a, which is already in the records, is not
        // sent again.
        assertEquals(1, queued.size());
        assertEquals(b.getPath(), queued.get(0).mFilePath);
    }
}
