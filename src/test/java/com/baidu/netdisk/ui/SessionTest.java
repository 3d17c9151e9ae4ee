/*
 * Robolectric tests of what happens when the server stops accepting the session. Each test signs a
 * user in, often with NetdiskService created by hand and the running task faked through inFront.
 * It then spoils the stored token or feeds error codes to ErrorMessageHelper, and follows the
 * intents the application records: an AlertActivity, then Navigate, which in turn starts
 * LoginActivity for a result. Which activity is reported in front decides whether an alert starts,
 * so inFront is set before each check. The last test instead writes server.properties into the
 * server data to limit use to listed users.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.ErrorMessageHelper;
import com.baidu.netdisk_sony.R;
import com.baidu.sapi2.ui.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sessions the server ends or refuses bring the user back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Shared by the helpers for started intents and the activity manager; JUnit makes a new
     * instance for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in and opens the main screen, with the app's task in front as the phone reports it. */
    private MyNetdiskActivity signInToMain(String user) throws Exception {
        TestApp.userFiles(user).mkdirs();
        // One file is written so the main screen has something to list and refresh.
        Files.write(new File(TestApp.userFiles(user), "a.txt").toPath(), "hello".getBytes());
        // The application starts its service at launch; here the system creates it.
        Robolectric.buildService(NetdiskService.class).create().startCommand(0, 1);
        TestApp.signIn(user, "pw");
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();
        // Set after the screen opens, so later checks see the main screen's task on top.
        inFront(MyNetdiskActivity.class);
        return main;
    }

    private void inFront(Class<? extends Activity> base) {
        // The faked task has the given activity as both base and top, and it is the only task the
        // activity manager reports. For example, inFront(LoginActivity.class) makes the code see
        // sign-in already showing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, base);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private Intent nextStarted() {
        // Pops the oldest intent started through the application, or null when none is left, so
        // each intent is seen once.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertLeadsToSignIn(Intent toNavigate) {
        // Two hops: the given intent must target Navigate, and Navigate, once set up, must start
        // LoginActivity for a result.
        assertEquals(Navigate.class.getName(), toNavigate.getComponent().getClassName());
        Navigate navigate = Robolectric.buildActivity(Navigate.class, toNavigate).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(navigate).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionShowsTheAlertAndLeadsToSignIn() throws Exception {
        MyNetdiskActivity main = signInToMain("nina");
        AccountUtils.setBduss("expired"); // a token the server no longer takes
        shadowOf(main).clickMenuItem(8); // refresh
        StartApp.settle();

        // The refresh alone drops the sign-in, before any screen is shown.
        assertFalse(AccountUtils.isLogin(app));
        Intent toAlert = nextStarted();
        assertEquals(AlertActivity.class.getName(), toAlert.getComponent().getClassName());
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, toAlert).setup().get();
        StartApp.settle();
        // The alert activity shows its message in a dialog, the newest one made.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(alert.getString(R.string.account_expire_text), shadowOf(dialog).getMessage());
        // Accepting finishes both the main screen and the alert and starts Navigate, which is
        // checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();

        assertTrue(main.isFinishing());
        assertTrue(alert.isFinishing());
        assertLeadsToSignIn(nextStarted());
    }

    @Test
    public void aSessionRefusedWhenTheMainScreenOpensPromptsForSignIn() throws Exception {
        // The same start as signInToMain, except that the token is spoiled before the main screen
        // opens, so its first requests are refused.
        Robolectric.buildService(NetdiskService.class).create().startCommand(0, 1);
        TestApp.signIn("owen", "pw");
        AccountUtils.setBduss("expired"); // the stored session has ended since
        inFront(MyNetdiskActivity.class);
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();

        // The screen's own prompt, beside the alert the service raises.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.account_expire_text), shadowOf(prompt).getMessage());
        // The service's alert is recorded before the prompt is answered, so it is popped here
        // first.
        assertEquals(AlertActivity.class.getName(), nextStarted().getComponent().getClassName());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        Intent toNavigate = nextStarted();
        // Alerts are drained until something else or nothing appears, because their number depends
        // on how many requests were refused.
        while (toNavigate != null && toNavigate.getComponent().getClassName().equals(AlertActivity.class.getName())) {
            toNavigate = nextStarted(); // the service's alerts, one per refused request
        }
        assertLeadsToSignIn(toNavigate);
    }

    @Test
    public void onlyTransferErrorsOfARefusedSessionRaiseTheAlert() throws Exception {
        signInToMain("pia");
        // None of these codes ends the session or starts an activity.
        for (int code : new int[] {31040, 31046, 31066}) {
            ErrorMessageHelper.checkPCSErrorNo(code, 1);
            StartApp.settle();
            assertNull("error " + code, nextStarted());
            assertTrue(AccountUtils.isLogin(app));
        }
        inFront(LoginActivity.class);
        // With sign-in in front, this code ends the session but starts nothing.
        ErrorMessageHelper.checkPCSErrorNo(31041, 1);
        StartApp.settle();
        assertNull(nextStarted()); // sign-in is already in front
        assertFalse(AccountUtils.isLogin(app));

        // Signed in again with the main screen in front, this code raises the alert.
        TestApp.signIn("pia", "pw");
        inFront(MyNetdiskActivity.class);
        ErrorMessageHelper.checkPCSErrorNo(31045, 1);
        StartApp.settle();
        assertEquals(AlertActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aUserOutsideAPublicTestSeesThePublicTestPage() throws Exception {
        File dir = new File(TestApp.serverData(), ".server");
        dir.mkdirs();
        // Only quinn is listed for the public test, so rosa, once signed in, is sent to the public
        // test page.
        Files.write(new File(dir, "server.properties").toPath(), "public_test.users=quinn\n".getBytes());
        try {
            TestApp.signIn("rosa", "pw");
            MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
            StartApp.settle();
            Intent toPublicTest = shadowOf(main).getNextStartedActivity();
            assertEquals(PublicTestActivity.class.getName(), toPublicTest.getComponent().getClassName());
            PublicTestActivity publicTest = Robolectric.buildActivity(PublicTestActivity.class, toPublicTest)
                    .setup().get();
            publicTest.findViewById(R.id.apply_btn).performClick();
            // The apply button opens the page address held in the app's resources.
            assertEquals(publicTest.getString(R.string.public_test_url),
                    shadowOf(publicTest).getNextStartedActivity().getDataString());
            // Back on that page signs rosa out and finishes the main screen behind it.
            publicTest.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            StartApp.settle();
            assertFalse(AccountUtils.isLogin(app));
            assertTrue(main.isFinishing());

            TestApp.signIn("quinn", "pw");
            MyNetdiskActivity tester = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
            StartApp.settle();
            // A listed user reaches the main screen with nothing started.
            assertNull(shadowOf(tester).getNextStartedActivity());
        } finally {
            // Deleted even when an assertion fails, so later tests using the same server data see
            // no list.
            new File(dir, "server.properties").delete();
        }
    }
}
