/*
 * Checks that the user guide appears on the first start of each app version and that its check
 * boxes turn on photo backup and the address-book sync. A fresh user signs in through Navigate,
 * which starts the guide and then the main screen. Boxes are ticked on the second and third
 * pictures and the guide is closed; the test then checks the stored settings, which use keys
 * prefixed with the user name. guideOfNextStart launches Navigate again to show that the guide
 * does not return until Common.VERSION_DEFINED changes. It then shows that swiping past the last
 * picture also closes the guide.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk_sony.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user guide at the first start of each version, and what its check boxes turn on. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {
    @Test
    public void theGuideShowsOncePerVersionAndItsChoicesAreApplied() throws Exception {
        TestApp.userFiles("sara").mkdirs();
        Navigate navigate = Robolectric.buildActivity(Navigate.class).setup().get();
        // Navigate first asks for sign-in; the user is signed in directly instead of through the
        // login screen.
        Intent toLogin = shadowOf(navigate).getNextStartedActivityForResult().intent;
        TestApp.signIn("sara", "pw");
        // The result code 0 with no data is enough for Navigate to go on once the user is signed
        // in.
        shadowOf(navigate).receiveResult(toLogin, 0, null);
        // Navigate starts the guide first and the main screen second; both are taken in that
        // order.
        Intent toGuide = shadowOf(navigate).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), toGuide.getComponent().getClassName());
        ActivityController<MyNetdiskActivity> main = Robolectric.buildActivity(MyNetdiskActivity.class,
                shadowOf(navigate).getNextStartedActivity()).setup();
        StartApp.settle();
        // The main screen is paused while the guide is in front and resumed after it closes, so it
        // can act on the choices.
        main.pause();

        // Three pictures; the second offers photo backup, the third the address book sync.
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, toGuide).setup().get();
        ViewGroup pages = (ViewGroup) guide.findViewById(R.id.userGuideFlingLayout);
        // Both pages use the same id for their box; children 1 and 2 are the second and third
        // pictures.
        pages.getChildAt(1).findViewById(R.id.autu_sync_address).performClick();
        pages.getChildAt(2).findViewById(R.id.autu_sync_address).performClick();
        pages.getChildAt(2).findViewById(R.id.close).performClick();
        assertTrue(guide.isFinishing());
        main.resume();
        StartApp.settle();

        String user = AccountUtils.getUsername();
        assertTrue(UtilConfig.getBoolean(user + "photo_auto_backup", false));
        assertTrue(UtilConfig.getBoolean(user + "config_address", false));
        // A positive end time shows the address-book sync ran, not only that it was enabled.
        assertTrue(UtilConfig.getLong(user + "address_process_end_time", 0) > 0); // the sync ran
        // This key has no user prefix; the test expects it to be left unset.
        assertFalse(UtilConfig.getBoolean("album_user_guide_checked", false));

        // null means Navigate went straight to the main screen, so the guide was not shown a
        // second time.
        assertNull(guideOfNextStart());
        Common.VERSION_DEFINED = "1.1"; // the app was updated
        Intent toNewGuide = guideOfNextStart();
        assertEquals(UserGuideActivity.class.getName(), toNewGuide.getComponent().getClassName());
        // The guide for the new version appears only once as well.
        assertNull(guideOfNextStart());

        // Swiping past the last picture closes the guide too.
        UserGuideActivity newGuide = Robolectric.buildActivity(UserGuideActivity.class, toNewGuide).setup().get();
        View newPages = newGuide.findViewById(R.id.userGuideFlingLayout);
        // Gives the page layout a real 480 by 800 size before the touch events are sent.
        newPages.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        newPages.layout(0, 0, 480, 800);
        // The guide must still be open before each of the three swipes, and only the swipe past
        // the third picture finishes it.
        for (int picture = 0; picture < 3; picture++) {
            assertFalse(newGuide.isFinishing());
            swipeLeft(newPages);
        }
        assertTrue(newGuide.isFinishing());
    }

    /** A quick swipe from right to left across the guide's pages. */
    private static void swipeLeft(View pages) {
        // A 300-pixel move to the left, from x 400 to 100 at height 400, over 30 ms, so it is
        // quick as well as long.
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 400, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Starts the app from the launcher as a signed-in user; the guide's intent if it is shown. */
    private static Intent guideOfNextStart() {
        // Every call builds a new Navigate, as a fresh launch from the launcher.
        Navigate navigate = Robolectric.buildActivity(Navigate.class).setup().get();
        Intent newest = shadowOf(navigate).getNextStartedActivity();
        // If the first started activity is the main screen, no guide was shown.
        if (newest.getComponent().getClassName().equals(MyNetdiskActivity.class.getName())) {
            return null;
        }
        // Otherwise the guide came first and the main screen must follow it.
        assertEquals(MyNetdiskActivity.class.getName(),
                shadowOf(navigate).getNextStartedActivity().getComponent().getClassName());
        return newest;
    }
}
