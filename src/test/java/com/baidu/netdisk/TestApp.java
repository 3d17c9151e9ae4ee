package com.baidu.netdisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;

import com.baidu.netdisk.util.DebugSetConfig;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;
import com.baidu.sapi2.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import localdevice.ContactsProvider;
import localdevice.MediaProvider;
import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as the tests start it (robolectric.properties names this class): before the real
 * application starts, the device is prepared the way a user's phone would be. The app's server
 * setting (the netdiskdebugset file in external storage) points every domain at one local server
 * for the whole test run, and the contacts and media provider stand-ins are registered.
 */
public class TestApp extends NetDiskApplication {
    private static LocalServer server;
    private static File dataDir;

    /** The local server every test talks to, started once per test JVM. */
    public static synchronized LocalServer server() {
        if (server == null) {
            try {
                dataDir = Files.createTempDirectory("netdisk-server").toFile();
                server = LocalServer.start(0, dataDir);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The folder where the local server keeps each user's files. */
    public static File serverData() {
        server();
        return dataDir;
    }

    /** The user's cloud files as the local server stores them (a plain folder tree). */
    public static File userFiles(String user) {
        return new File(serverData(), user + "/files");
    }

    /** Signs in through the sign-in screen as a user would, and waits for it to finish. */
    public static void signIn(String user, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        StartApp.settle();
        if (!login.isFinishing()) {
            throw new IllegalStateException("sign-in failed for " + user);
        }
    }

    /**
     * Points the app at the server named by the system property netdisk.server (host:port, as the
     * README's start passes it), else at the in-process server.
     */
    public static void writeServerSetting() {
        String host = System.getProperty("netdisk.server");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + server().port();
        }
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "netdiskdebugset"))) {
            w.write("pan_domain=" + host + "\npcs_domain=" + host + "\npim_domain=" + host
                    + "\npassport_domain=" + host + "\n");
            // On a phone the file is there before the process starts; here the application class
            // (whose static fields read the setting) loads once for the whole run, before this
            // test's storage exists, so the setting is read again from this test's storage.
            Field instance = DebugSetConfig.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test starts on a fresh phone: the app keeps its settings (and the signed-in account) in
     * a file at a fixed path outside Robolectric's per-test folders, and in memory once read.
     */
    private static void forgetSettings() {
        new File("/data/data/com.baidu.netdisk_sony/shared_prefs/baidunetdisk.ini").delete();
        try {
            Field properties = UtilConfig.class.getDeclaredField("mProperties");
            properties.setAccessible(true);
            ((Properties) properties.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric's native graphics look up their JNI class references on first use; made first
     * from several threads at once (the app's thumbnail and image loaders), that lookup can fail
     * and abort the JVM. The main thread makes it once here, before the app starts its threads.
     */
    private void initNativeGraphics() {
        File f = new File(getCacheDir(), "graphics-init.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BitmapFactory.decodeFile(f.getPath());
        f.delete();
    }

    @Override
    public void onCreate() {
        initNativeGraphics();
        // The README's start keeps the phone's state between runs, unless it signs in anew.
        if (System.getProperty("netdisk.server") == null || System.getProperty("netdisk.user") != null) {
            forgetSettings();
        }
        writeServerSetting();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The phone's SD card is mounted, with free space (2 GiB), which the app checks before a
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        super.onCreate();
    }
}
