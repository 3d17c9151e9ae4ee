/*
 * Checks that a file shared into the app by a user who is not signed in reaches that user's server
 * folder once they sign in. The test writes a small song to external storage and sends it to
 * Navigate with ACTION_SEND. It follows the login screen Navigate starts for a result, signs in
 * there and hands the result back to Navigate. It then accepts the mobile-data alert and compares
 * the uploaded bytes with the original.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk_sony.R;
import com.baidu.sapi2.ui.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A file shared into the app (SEND) by a user who is not signed in yet. */
@RunWith(RobolectricTestRunner.class)
public class UploadShareTest {

    @Test
    public void aSharedFileIsUploadedAfterSignIn() throws Exception {
        byte[] song = "la la la".getBytes();
        File f = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        // The shared URI points at this file, so it must exist before the SEND intent is built.
        Files.write(f.toPath(), song);
        Robolectric.buildService(NetdiskService.class).create();

        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        ActivityController<Navigate> navigate = Robolectric.buildActivity(Navigate.class, send).setup();
        // Taking the request here also keeps its intent, which is handed back unchanged in
        // receiveResult so the result matches this request.
        Intent toLogin = shadowOf(navigate.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("hal");
        ((EditText) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.login).performClick();
        StartApp.settle();
        // Result code 0 is the value of Activity.RESULT_CANCELED and no data is passed, yet the
        // upload still has to happen for the test to pass.
        shadowOf(navigate.get()).receiveResult(toLogin, 0, null);
        StartApp.settle();
        UploadTest.goOnOverMobileData();

        File sent = new File(TestApp.userFiles("hal"), "song.mp3");
        // waitFor gives up quietly, so a missing upload shows up as a NoSuchFileException from the
        // read below.
        UploadTest.waitFor(sent);
        assertArrayEquals(song, Files.readAllBytes(sent.toPath()));
    }
}
