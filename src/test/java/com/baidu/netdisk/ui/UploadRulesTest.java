package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.Common;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules uploads rest on: 4 MiB blocks and their md5s, the file md5, and updating a file. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    private static File local(String name, byte[] content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    private static void queue(String dir, File... files) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File f : files) {
            uris.add(Uri.fromFile(f));
        }
        TaskManager.getInstance(app).addToUploadList(app, uris, dir, true, true);
        StartApp.settle();
        UploadTest.goOnOverMobileData();
    }

    /**
     * Blocks end exactly on 4 MiB, and client and server take the same md5 of a many-block file:
     * the main screen's listing keeps the server's md5, and a file sent again by broadcast whose
     * md5 matches it is recorded as done without touching the server's copy.
     */
    @Test
    public void blockEdgesAndTheFileMd5() throws Exception {
        Random r = new Random(3);
        byte[] four = new byte[4 << 20];
        byte[] eight = new byte[(8 << 20) + 1];
        r.nextBytes(four);
        r.nextBytes(eight);
        File home = TestApp.userFiles("joy");
        TestApp.signIn("joy", "pw");
        Robolectric.buildService(NetdiskService.class).create();
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();

        queue("/", local("four.bin", four), local("eight.bin", eight));
        UploadTest.waitFor(new File(home, "four.bin"), new File(home, "eight.bin"));
        assertArrayEquals(four, Files.readAllBytes(new File(home, "four.bin").toPath()));
        assertArrayEquals(eight, Files.readAllBytes(new File(home, "eight.bin").toPath()));

        for (int i = 0; i < 10 && main.mSw.getAdapter().getCount() < 2; i++) {
            StartApp.settle();
        }
        long stored = new File(home, "eight.bin").lastModified();
        long sent = Common.UP_BYTES;
        ArrayList<Uri> again = new ArrayList<Uri>();
        again.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "eight.bin")));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.yi.netdisk.UPLOAD_FILES")
                .putParcelableArrayListExtra("uploadfiles", again));
        StartApp.settle();
        assertEquals(stored, new File(home, "eight.bin").lastModified());
        assertEquals(sent, Common.UP_BYTES);
    }

    /** A file sent to a path that is taken replaces the server's file there (no renamed copy). */
    @Test
    public void aChangedFileUpdatesTheOneOnTheServer() throws Exception {
        File home = TestApp.userFiles("kim");
        TestApp.signIn("kim", "pw");
        Robolectric.buildService(NetdiskService.class).create();
        new File(home, "Notes").mkdirs();
        Files.write(new File(home, "Notes/todo.txt").toPath(), "old list".getBytes());

        queue("/Notes", local("todo.txt", "new list".getBytes()));
        for (int i = 0; i < 10 && !"new list".equals(new String(Files.readAllBytes(new File(home, "Notes/todo.txt").toPath()))); i++) {
            StartApp.settle();
        }
        assertEquals("new list", new String(Files.readAllBytes(new File(home, "Notes/todo.txt").toPath())));
        assertFalse(new File(home, "Notes/todo(1).txt").exists());
    }
}
