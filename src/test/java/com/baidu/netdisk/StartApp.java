package com.baidu.netdisk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.netdisk.ui.Navigate;
import com.baidu.sapi2.ui.LoginActivity;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: launches the manifest's launcher activity the way the phone does, signs in
 * when given a name and password (-Dnetdisk.user, -Dnetdisk.password), follows each screen the app
 * opens, prints its visible texts and saves a PNG of it under target/screens/. Not part of the
 * default test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static int shot;

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Navigate.class.getName());
        ActivityController<Navigate> navigate = Robolectric.buildActivity(Navigate.class, launch).setup();
        follow(navigate.get());
    }

    /** Builds every activity that the given one started, shows it and goes on from there. */
    private void follow(Activity from) throws Exception {
        List<Intent> started = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        for (Intent i : started) {
            Class<? extends Activity> type = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, i).setup().get();
            show(screen);
            if (screen instanceof LoginActivity && signIn((LoginActivity) screen)) {
                shadowOf(from).receiveResult(i, Activity.RESULT_OK, null);
            }
            follow(screen);
        }
    }

    private boolean signIn(LoginActivity login) throws Exception {
        String user = System.getProperty("netdisk.user");
        String password = System.getProperty("netdisk.password");
        if (user == null || password == null) {
            return false;
        }
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show(login);
        return login.isFinishing();
    }

    /** Lets the app's network and database work finish and the main thread handle the results. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** settle() until the condition holds (work on other threads may take a while), at most ~1 min. */
    public static void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /** Prints the screen's title and visible texts, and saves it as a PNG. */
    public static void show(Activity screen) throws Exception {
        settle();
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"" + texts);
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append("\n   | ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
