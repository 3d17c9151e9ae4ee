/*
 * Runs under Robolectric with the test application, so the real application's onCreate has already
 * run before each test checks one of its effects. The first test creates empty files in the cache
 * folder and checks the type FileItem gives each one. The second sends battery broadcasts through
 * the helper battery, which runs the main looper so the receiver has handled each broadcast before
 * the assertion reads lowPower.
 */
package com.baidu.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.util.BatteryPowerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What the application sets up in onCreate: the MIME table and the battery receiver. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskApplicationTest {

    @Test
    public void localFilesAreTypedFromTheMimeTable() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // "a.JPG" shows that an upper-case extension still matches, and "d.txt" shows that an
        // extension outside the image, video and package kinds falls to EOthers.
        assertEquals(FileItem.FileType.EImage, new FileItem(touch(dir, "a.JPG")).getFileType());
        assertEquals(FileItem.FileType.EVideo, new FileItem(touch(dir, "b.rmvb")).getFileType());
        assertEquals(FileItem.FileType.EInstallPackage, new FileItem(touch(dir, "c.apk")).getFileType());
        assertEquals(FileItem.FileType.EOthers, new FileItem(touch(dir, "d.txt")).getFileType());
    }

    @Test
    public void lowPowerFollowsTheBattery() {
        battery(10, 0);
        assertTrue(BatteryPowerListener.lowPower);
        // Charging lifts low power whatever the level.
        battery(10, BatteryManager.BATTERY_PLUGGED_AC);
        assertFalse(BatteryPowerListener.lowPower);
        // Level 10 unplugged sets low power again, so the next step at level 50 shows that the
        // level alone clears it.
        battery(10, 0);
        battery(50, 0);
        assertFalse(BatteryPowerListener.lowPower);
    }

    private static void battery(int level, int plugged) {
        // Scale is fixed at 100, so the level reads as a percent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Runs the queued broadcast on the main looper, so lowPower is updated before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File touch(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }
}
