/*
 * Checks that an upload asked for by broadcast reaches the user's cloud. The file is written to
 * external storage, a user is signed in and NetdiskService is created, all before the UPLOAD_FILES
 * broadcast is sent. The test then lets the upload go on over mobile data and waits for the server
 * copy, which must match the local bytes exactly.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.service.NetdiskService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app asks for an upload with the UPLOAD_FILES broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UploadBroadcastTest {

    @Test
    public void aFileSentByBroadcastArrives() throws Exception {
        byte[] photo = "pretend this is a photo".getBytes();
        File f = new File(Environment.getExternalStorageDirectory(), "shot.jpg");
        Files.write(f.toPath(), photo);

        TestApp.signIn("gus", "pw");
        Robolectric.buildService(NetdiskService.class).create();

        ArrayList<Uri> files = new ArrayList<Uri>();
        files.add(Uri.fromFile(f));
        // The request carries file URIs under "uploadfiles" and the value 0 under "uploaddir".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.yi.netdisk.UPLOAD_FILES")
                .putParcelableArrayListExtra("uploadfiles", files).putExtra("uploaddir", 0));
        StartApp.settle();
        UploadTest.goOnOverMobileData();

        File sent = new File(TestApp.userFiles("gus"), "shot.jpg");
        // Waits for the server copy, then compares it byte for byte with the local file.
        UploadTest.waitFor(sent);
        assertArrayEquals(photo, Files.readAllBytes(sent.toPath()));
    }
}
