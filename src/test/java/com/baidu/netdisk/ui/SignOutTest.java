/*
 * Signs one user in, signs out from the settings screen through its confirm dialog, then signs a
 * second user in on the same app. After sign-out it checks that the account is gone and that both
 * screens finish. It also looks for an unbind broadcast and for a restart through Navigate to
 * LoginActivity. The second user's listing must hold only their own folder.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk_sony.R;
import com.baidu.sapi2.ui.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-out from the settings, then a second user on the same phone. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    /**
     * Item names in adapter order, so a listing can be compared with List.of.
     */
    private static List<String> names(MyNetdiskActivity main) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < main.mSw.getAdapter().getCount(); i++) {
            names.add(main.mSw.getAdapter().getItem(i).getName());
        }
        return names;
    }

    @Test
    public void signingOutReturnsToSignInAndTheNextUserSeesOnlyTheirFiles() throws Exception {
        // Each user's folder is created before any sign-in, so the second listing can show that
        // kate's folder is gone.
        new File(TestApp.userFiles("kate"), "KateDocs").mkdirs();
        new File(TestApp.userFiles("liam"), "LiamMusic").mkdirs();
        Application app = RuntimeEnvironment.getApplication();

        TestApp.signIn("kate", "pw");
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();
        assertEquals(List.of("KateDocs"), names(main));
        // Opening the menu item with id 6 must start SettingsActivity, read as the next started
        // activity.
        shadowOf(main).clickMenuItem(6);
        SettingsActivity settings = Robolectric
                .buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StartApp.settle();
        settings.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation; the sign-out happens only on the dialog's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_ok).performClick();
        StartApp.settle();

        assertFalse(AccountUtils.isLogin(app));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // Passes if any broadcast sent so far carries the extra method equal to "method_unbind".
        boolean unbound = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            unbound |= "method_unbind".equals(sent.getStringExtra("method"));
        }
        assertTrue(unbound);

        // Once signed out, the app starts Navigate again, and Navigate sends the signed-out user
        // to LoginActivity for result.
        Intent toNavigate = shadowOf(app).getNextStartedActivity();
        assertEquals(Navigate.class.getName(), toNavigate.getComponent().getClassName());
        Navigate navigate = Robolectric.buildActivity(Navigate.class, toNavigate).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(navigate).getNextStartedActivityForResult().intent.getComponent().getClassName());

        TestApp.signIn("liam", "pw");
        MyNetdiskActivity second = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();
        assertEquals(List.of("LiamMusic"), names(second));
    }
}
