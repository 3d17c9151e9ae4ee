/*
 * Checks the push wiring under Robolectric, which records started services and sent broadcasts on
 * the shadow application instead of running them. The first test finds that the application's
 * startup asked for PushService, creates that service by hand, signs in, and then checks that the
 * latest push RECEIVE broadcast is a successful bind answer that PushMessageReceiver would get.
 * The second sends push MESSAGE broadcasts and checks that a message naming another device starts
 * PimService, while one naming this device's own id starts nothing.
 */
package com.baidu.netdisk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushService;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.service.PimService;
import com.baidu.netdisk.util.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    @Test
    public void signingInBindsAndTheReceiverGetsTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean startedByTheApp = false;
        // Every recorded start is checked and the results are ORed together, so other services and
        // their order don't matter.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            startedByTheApp |= PushService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(startedByTheApp);
        // The recorded start runs nothing by itself, so the service is created here before signing
        // in.
        Robolectric.buildService(PushService.class).create(); // the service the app's start started
        TestApp.signIn("lou", "pw");

        Intent answer = null;
        // The loop keeps the last matching broadcast. If none was sent, answer stays null and the
        // next line fails with a NullPointerException rather than an assertion.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.baidu.android.pushservice.action.RECEIVE".equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertEquals("method_bind", answer.getStringExtra("method"));
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, answer.getIntExtra("error_msg", -1));
        boolean toReceiver = false;
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(answer)) {
            toReceiver |= r instanceof PushMessageReceiver;
        }
        assertTrue(toReceiver);
    }

    @Test
    public void aPushMessageFromAnotherDeviceStartsTheContactsSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the starts recorded during startup, so getNextStartedService below sees only what
        // these messages cause.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message", "{\"dev\":\"other-phone\"}".getBytes("UTF-8")));
        // The broadcast is delivered on the main looper, so the looper is idled to run the
        // receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PimService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A change this device made itself is not synced back.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message", ("{\"dev\":\"" + DeviceManager.getDeviceId() + "\"}").getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        // The start of PimService was already taken off the queue above, so null here means the
        // second message started no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
