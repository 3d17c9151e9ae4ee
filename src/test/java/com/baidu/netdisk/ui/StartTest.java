/*
 * Follows a first start: Navigate sends a user who is not signed in to LoginActivity for result. A
 * login without a password is refused, and a login with one finishes the login screen. Navigate,
 * once it has the result, starts the main screen with the first-run guide above it. The main
 * screen then lists only carol's two entries; dave's folder exists to show that another user's
 * files stay out.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk_sony.R;
import com.baidu.sapi2.ui.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: launcher, sign-in, main screen with the user's own files. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void aNewUserSignsInAndSeesOnlyTheirOwnFiles() throws Exception {
        File files = TestApp.userFiles("carol");
        new File(files, "Docs").mkdirs();
        Files.write(new File(files, "a.txt").toPath(), "hello".getBytes());
        new File(TestApp.userFiles("dave"), "Other").mkdirs();

        // With nobody signed in, Navigate must start LoginActivity for a result.
        ActivityController<Navigate> navigate = Robolectric.buildActivity(Navigate.class).setup();
        Intent toLogin = shadowOf(navigate.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("carol");
        // With no password, the screen shows password_tip and stays open.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.password_tip),
                ((TextView) login.findViewById(R.id.error_text)).getText().toString());
        assertTrue(!login.isFinishing());

        ((EditText) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.login).performClick();
        StartApp.settle();
        assertTrue(login.isFinishing());
        // A successful login sets Common.APP_STATE_RESULT.
        assertTrue(Common.APP_STATE_RESULT);

        // The result comes back with code 0 and no data; Navigate finishes and starts the next
        // screens anyway.
        shadowOf(navigate.get()).receiveResult(toLogin, 0, null);
        assertTrue(navigate.get().isFinishing());
        // The guide of a first run sits on top of the main screen (the newest start comes first).
        assertEquals(UserGuideActivity.class.getName(),
                shadowOf(navigate.get()).getNextStartedActivity().getComponent().getClassName());
        Intent toMain = shadowOf(navigate.get()).getNextStartedActivity();
        assertEquals(MyNetdiskActivity.class.getName(), toMain.getComponent().getClassName());

        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class, toMain).setup().get();
        StartApp.settle();
        // Exactly carol's two entries, the Docs folder first, then a.txt; dave's Other does not
        // appear.
        assertEquals(2, main.mSw.getAdapter().getCount());
        FileWrapper first = main.mSw.getAdapter().getItem(0);
        assertEquals("Docs", first.getName());
        assertTrue(first.isDir());
        assertEquals("a.txt", main.mSw.getAdapter().getItem(1).getName());
        // The main screen opens at the root, so later uploads go to "/".
        assertEquals("/", Common.CURRENT_UPLOAD_PATH);
    }
}
