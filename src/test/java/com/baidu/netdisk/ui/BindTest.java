/*
 * Simulates a Yi phone under Robolectric and follows one new user from the launcher through login
 * and binding to the main screen. Order matters: the system setting, Common.SYSTEM, the device id,
 * the account and the YiRegistration receiver are all set up before Navigate is built. Each
 * activity Navigate starts is read from its shadow and answered with receiveResult to move the
 * flow on. A second Navigate at the end must go straight to the main screen.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;

import localdevice.YiRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the Yi system a new user binds the phone to the account before the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    @Test
    public void onTheYiSystemTheDeviceIsRegisteredAndBoundOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A Yi phone: the system flag (read by the application at its start), a device id, the
        // system's account, and its device registration service.
        Settings.System.putInt(app.getContentResolver(), "is_baidu_system", 1);
        Common.SYSTEM = 1;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(AccountManager.get(app)).addAccount(new Account("tom", "com.baidu"));
        // YiRegistration stands in for the system's device registration service and answers
        // broadcasts sent with its ACTION_REGISTER action.
        app.registerReceiver(new YiRegistration(), new IntentFilter(YiRegistration.ACTION_REGISTER));

        Navigate navigate = Robolectric.buildActivity(Navigate.class).setup().get();
        Intent toLogin = shadowOf(navigate).getNextStartedActivityForResult().intent;
        TestApp.signIn("tom", "pw");
        // Answering the login request after signing in makes Navigate start its next screen for a
        // result, which must be BindActivity.
        shadowOf(navigate).receiveResult(toLogin, 0, null);
        Intent toBind = shadowOf(navigate).getNextStartedActivityForResult().intent;
        assertEquals(BindActivity.class.getName(), toBind.getComponent().getClassName());

        BindActivity bind = Robolectric.buildActivity(BindActivity.class, toBind).setup().get();
        assertEquals(bind.getString(R.string.bind_welcome) + " tom",
                ((TextView) bind.findViewById(R.id.text_welcome)).getText().toString());
        // The enter button stays hidden until binding succeeds, then becomes visible after the
        // bind click settles.
        assertEquals(View.GONE, bind.findViewById(R.id.btn_enter).getVisibility());
        bind.findViewById(R.id.btn_bind).performClick();
        StartApp.settle();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_enter).getVisibility());
        assertTrue(((TextView) bind.findViewById(R.id.text_info)).getText().toString()
                .startsWith(bind.getString(R.string.bind_success)));
        // The server keeps the phone (its id reversed) bound to the user.
        assertTrue(Files.readString(new File(TestApp.serverData(), ".server/bindings.properties").toPath())
                .contains("908346530839653=tom"));

        bind.findViewById(R.id.btn_enter).performClick();
        assertTrue(bind.isFinishing());
        shadowOf(navigate).receiveResult(toBind, 0, null);
        assertMainNext(navigate);
        assertMainNext(Robolectric.buildActivity(Navigate.class).setup().get()); // bound once
    }

    /**
     * Takes the next activity Navigate started and skips one UserGuideActivity if that comes
     * first. The remaining activity must be the main screen, so a second guide or any other screen
     * fails.
     */
    private static void assertMainNext(Navigate navigate) {
        Intent next = shadowOf(navigate).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(UserGuideActivity.class.getName())) {
            next = shadowOf(navigate).getNextStartedActivity();
        }
        assertEquals(MyNetdiskActivity.class.getName(), next.getComponent().getClassName());
    }
}
