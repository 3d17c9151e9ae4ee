package com.baidu.netdisk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.database.handler.FileListDBHandler;
import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A new user of the main screen: their cloud holds two folders, an image and a text file on the
 * local server; they sign in, the launcher opens the main screen, and they tap, long-press and use
 * the menu there.
 */
class FilesUser {
    /** The main screen's options menu entries (see MyNetdiskActivity). */
    static final int MENU_VIEW_MODE = 1, MENU_NEW_FOLDER = 3, MENU_REFRESH = 8, MENU_SORT = 10;

    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    File files;

    /** Closes the screens; the file list database and its manager live for the process (a logout drops them). */
    void closeScreens() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        FileListDBHandler.getInstance().destroy();
        FileListDBManager.getInstance().destroy();
    }

    /** The user's cloud: Docs (with Sub/deep.txt), Photos, cat.png (a red picture) and notes.txt. */
    MyNetdiskActivity signInWithFiles(String user) throws Exception {
        putFiles(user);
        return signIn(user);
    }

    void putFiles(String user) throws Exception {
        files = TestApp.userFiles(user);
        new File(files, "Docs/Sub").mkdirs();
        new File(files, "Photos").mkdirs();
        Files.write(new File(files, "Docs/Sub/deep.txt").toPath(), "deep".getBytes());
        Files.write(new File(files, "notes.txt").toPath(), "hello notes".getBytes());
        Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        new Canvas(red).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(files, "cat.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    MyNetdiskActivity signIn(String user) throws Exception {
        // The application starts NetdiskService at launch; Robolectric only records that start.
        Robolectric.buildService(NetdiskService.class).create();
        TestApp.signIn(user, "pw");
        // The launcher finds the user signed in and opens the main screen.
        Activity navigate = start(Navigate.class, null);
        Intent toMain = null;
        for (Intent i; (i = shadowOf(navigate).getNextStartedActivity()) != null;) {
            if (i.getComponent().getClassName().equals(MyNetdiskActivity.class.getName())) {
                toMain = i;
            }
        }
        MyNetdiskActivity main = start(MyNetdiskActivity.class, toMain);
        StartApp.settle();
        return main;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    static List<String> names(MyNetdiskActivity main) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < main.mSw.getAdapter().getCount(); i++) {
            names.add(main.mSw.getAdapter().getItem(i).getName());
        }
        return names;
    }

    private static AbsListView shownView(MyNetdiskActivity main) {
        return main.mSw.getViewMode() == ViewModeSwitcher.LIST_MODE ? main.mSw.getListView() : main.mSw.getGridView();
    }

    private static int position(MyNetdiskActivity main, String name) {
        int at = names(main).indexOf(name);
        assertTrue(name + " is listed", at >= 0);
        return at;
    }

    static void tap(MyNetdiskActivity main, String name) {
        AbsListView v = shownView(main);
        int at = position(main, name);
        v.performItemClick(v.getChildAt(at - v.getFirstVisiblePosition()), at, at);
    }

    static void longPress(MyNetdiskActivity main, String name) {
        AbsListView v = shownView(main);
        int at = position(main, name);
        main.onItemLongClick(v, v.getChildAt(at), at, at);
    }

    static void menu(MyNetdiskActivity main, int id) throws InterruptedException {
        shadowOf(main).clickMenuItem(id);
        StartApp.settle();
    }

    static String title(MyNetdiskActivity main) {
        return ((TextView) main.findViewById(R.id.left_title)).getText().toString();
    }

    /** The view shows the red picture (a JPEG thumbnail of it), once it has come from the server. */
    static void assertRed(ImageView view) throws InterruptedException {
        for (int i = 0; i < 10 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            StartApp.settle();
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Integer.toHexString(c), Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }
}
