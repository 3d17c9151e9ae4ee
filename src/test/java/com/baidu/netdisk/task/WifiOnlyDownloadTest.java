/*
 * Runs one long Robolectric scenario for transfers over mobile data, driven through the Phone,
 * TestApp and StartApp helpers. It seeds three small files in the user's cloud folder, calls
 * Phone.network(false), starts the service, signs in and broadcasts a low battery reading. Two
 * files are then downloaded through the data-usage alert, and the save folder and download list
 * are checked before and after Phone.network(true). Last, TransferTask.signalNetwork is raised
 * before a third download, and the test watches the latest wake lock and the third file across a
 * network off-then-on cycle.
 */
package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk.ui.widget.FlowAlertDialog;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * On mobile data the app asks before transferring; with "Wi-Fi only" chosen, downloads wait for
 * Wi-Fi. A low battery holds only photo backups, not downloads. A download that timed out makes
 * the next ones wait for Wi-Fi too.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiOnlyDownloadTest {
    /**
     * Searches the views that Robolectric's shadow window manager holds for the application and
     * returns the first FlowAlertDialog, or null when none is attached. The test polls it to see
     * the alert appear, and calls it again after OK to see the alert gone.
     */
    private static FlowAlertDialog flowAlert() {
        WindowManager wm = (WindowManager) Phone.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FlowAlertDialog) {
                return (FlowAlertDialog) v;
            }
        }
        return null;
    }

    @Test
    public void wifiOnlyDownloadsWaitForWifiAndALowBatteryDoesNotHoldThem() throws Exception {
        File cloud = TestApp.userFiles("ivan");
        cloud.mkdirs();
        Files.write(new File(cloud, "map.pdf").toPath(), "a map".getBytes());
        Files.write(new File(cloud, "plan.txt").toPath(), "a plan".getBytes());
        Files.write(new File(cloud, "note.txt").toPath(), "a note".getBytes());
        // Phone.network(false) is called before the service starts and before sign-in, so the
        // first downloads are requested in that state.
        Phone.network(false);
        Phone.startService();
        TestApp.signIn("ivan", "pw");
        // The broadcast is sticky, so a receiver registered afterwards still gets it. Level 5 on
        // scale 100 is 5%, which the next assertion requires BatteryPowerListener to report as low
        // power.
        Phone.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MyNetdiskActivity main = Phone.mainScreen();
        assertTrue(BatteryPowerListener.lowPower);

        // Two files chosen at once: the alert comes first and neither arrives before it is answered.
        Phone.download(main, "map.pdf", "plan.txt");
        Phone.until(() -> flowAlert() != null);
        final File map = new File(Setting.getDefaultSaveDir(main), "map.pdf");
        final File plan = new File(Setting.getDefaultSaveDir(main), "plan.txt");
        // Settling lets queued work run, so the check below would catch a file that arrived while
        // the alert was still open.
        StartApp.settle();
        assertFalse(map.exists() || plan.exists());
        // Pressing OK is the step that turns the Wi-Fi-only setting on, as the next line checks.
        // The alert then must no longer be among the window manager's views.
        flowAlert().findViewById(R.id.alertdialog_btn_ok).performClick();
        assertTrue(NetDiskUtils.isWifiDownloadOnly());
        assertEquals(null, flowAlert());

        final TransferListActivity list = Phone.downloadList();
        Phone.until(() -> Phone.row(list, "map.pdf") != null && Phone.row(list, "plan.txt") != null);
        // Only map.pdf's status text is compared. It must read exactly "Waiting for Wi-Fi".
        assertEquals("Waiting for Wi-Fi", Phone.text(Phone.row(list, "map.pdf"), R.id.task_status));
        StartApp.show(list);
        assertFalse(map.exists() || plan.exists());

        // The downloads start only after this call, and their bytes must match what was seeded in
        // the cloud folder.
        Phone.network(true);
        Phone.until(() -> map.exists() && plan.exists());
        assertArrayEquals("a map".getBytes(), Phone.bytes(map));
        assertArrayEquals("a plan".getBytes(), Phone.bytes(plan));
        // Low power is still set while both files arrived, so the low battery did not hold these
        // downloads back.
        assertTrue(BatteryPowerListener.lowPower);

        // A timed-out download sets the network flag: the next download waits, and the workers
        // neither spin nor keep the phone awake, until Wi-Fi comes back.
        TransferTask.signalNetwork = true;
        Phone.download(main, "note.txt");
        final TransferListActivity waiting = Phone.downloadList();
        Phone.until(() -> Phone.row(waiting, "note.txt") != null);
        StartApp.settle();
        // The lock captured after settling must still be the latest one half a second later, and
        // must not be held. A new lock in that time would mean a worker had run again while
        // waiting.
        PowerManager.WakeLock last = ShadowPowerManager.getLatestWakeLock();
        Thread.sleep(500);
        assertSame(last, ShadowPowerManager.getLatestWakeLock());
        assertFalse(last.isHeld());
        final File note = new File(Setting.getDefaultSaveDir(main), "note.txt");
        assertFalse(note.exists());
        // The third file must arrive after this off-then-on cycle, although the network was
        // already on before it.
        Phone.network(false);
        Phone.network(true);
        Phone.until(() -> note.exists());
    }
}
