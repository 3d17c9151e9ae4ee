/*
 * Checks how NetdiskService handles connectivity changes for queued uploads. One helper fakes the
 * phone's network through Robolectric's ConnectivityManager and WifiManager shadows and sends the
 * system's connectivity broadcast. Another writes a file to external storage and queues it through
 * TaskManager, and a third reads the user's folder on the fake server. The tests check that an
 * upload queued with no network stays pending until Wi-Fi comes, and that with the user's
 * Wi-Fi-only setting it stays pending on mobile data and runs only on Wi-Fi.
 */
package com.baidu.netdisk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.UtilConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** NetdiskService, started by the application (created here as the system would). */
@RunWith(RobolectricTestRunner.class)
public class NetdiskServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's network changes to none, mobile or wifi, and the system says so. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no network, so the active network becomes null. Any other type
        // gives a connected network of that type; for example TYPE_MOBILE gives a connected mobile
        // network.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The Wi-Fi entry is set apart from the active network. Code that asks for TYPE_WIFI
        // directly sees it connected only in the Wi-Fi case, and for mobile or none it gets a
        // disconnected entry rather than null.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(type == ConnectivityManager.TYPE_WIFI);
        // The no-connectivity extra is true only when the type is negative, which matches the null
        // active network set above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, type < 0));
        // Runs the receivers on the main looper, so the app has seen the change before the helper
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void upload(String name, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), text.getBytes());
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(f));
        // Queues the one file with "/" as the target path, then lets the background work settle.
        TaskManager.getInstance(app).asyncProcessUploadFile(uris, "/", true, null);
        StartApp.settle();
    }

    private String[] serverFiles(String user) {
        // File.list() returns null for a folder that doesn't exist, which is why the tests can
        // assert null before any upload has landed.
        return TestApp.userFiles(user).list();
    }

    /** Lets the app work until the user's cloud folder holds a file. */
    private String[] settleUntilUploaded(final String user) throws Exception {
        // The null check comes before length. The wait ends as soon as any file appears and does
        // not wait for more.
        StartApp.settleUntil(() -> serverFiles(user) != null && serverFiles(user).length > 0);
        return serverFiles(user);
    }

    @Test
    public void aNetworkChangeRestartsTheWaitingTransfers() throws Exception {
        boolean startedByTheApp = false;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            startedByTheApp |= NetdiskService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(startedByTheApp);
        TestApp.signIn("hank", "pw");
        Robolectric.buildService(NetdiskService.class).create();
        // The network goes down before the upload is queued, so the task has no connection and
        // must count as pending.
        network(-1);
        upload("note.txt", "waiting for the network");
        assertEquals(1, TaskManager.getInstance(app).getAllPendingTaskSize());
        assertNull(serverFiles("hank"));

        network(ConnectivityManager.TYPE_WIFI);
        settleUntilUploaded("hank");
        assertEquals(0, TaskManager.getInstance(app).getAllPendingTaskSize());
        assertEquals("waiting for the network", new String(Files.readAllBytes(
                new File(TestApp.userFiles("hank"), "note.txt").toPath())));
    }

    @Test
    public void wifiOnlyWaitsOnMobileAndStartsOnWifi() throws Exception {
        TestApp.signIn("iris", "pw");
        // The setting is kept per user, with the key made from the user name plus the constant,
        // and it is set before the service is created.
        UtilConfig.putBoolean("iris" + Common.WIFI_DOWNLOAD_ONLY, true);
        Robolectric.buildService(NetdiskService.class).create();
        network(ConnectivityManager.TYPE_MOBILE);
        upload("big.txt", "only on wifi");
        // Dropping mobile data and bringing it back sends two more broadcasts. The check below
        // therefore covers a reconnect on mobile, not only the first state.
        network(-1);
        network(ConnectivityManager.TYPE_MOBILE);
        StartApp.settle();
        assertNull(serverFiles("iris"));
        assertEquals(1, TaskManager.getInstance(app).getAllPendingTaskSize());

        network(ConnectivityManager.TYPE_WIFI);
        // Once Wi-Fi is up, the server folder must hold exactly one file, big.txt.
        assertEquals(Arrays.asList("big.txt"), Arrays.asList(settleUntilUploaded("iris")));
    }
}
