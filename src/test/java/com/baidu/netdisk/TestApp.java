package com.baidu.netdisk;

import android.os.Environment;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import localdevice.ContactsProvider;
import localserver.LocalServer;

import org.robolectric.Robolectric;

/**
 * The app as the tests start it (robolectric.properties names this class): before the real
 * application starts, the device is prepared the way a user's phone would be. The app's server
 * setting (the netdiskdebugset file in external storage) points every domain at one local server
 * for the whole test run, and the contacts provider stand-in is registered.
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

    public static void writeServerSetting(LocalServer server) {
        String host = "127.0.0.1:" + server.port();
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "netdiskdebugset"))) {
            w.write("pan_domain=" + host + "\npcs_domain=" + host + "\npim_domain=" + host
                    + "\npassport_domain=" + host + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        writeServerSetting(server());
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        super.onCreate();
    }
}
