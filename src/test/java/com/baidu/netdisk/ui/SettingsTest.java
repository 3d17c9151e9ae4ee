/*
 * Robolectric tests of the settings screen. Each test signs a user in, opens the main screen and
 * reaches settings through its menu. mMain is set by openSettings and read by reopen and by the
 * download step, so openSettings must run first in a test. Rows are clicked through the parent of
 * a view inside them. Results are read back as shown text, check boxes, toasts, started intents
 * and, for the quota bar, drawn pixels. The server is steered by writing server.properties under
 * the server data and deleting it once read.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.pickfile.FileItem;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.widget.ColorfulProgressView;
import com.baidu.netdisk.util.DeleteCacheFolderHelper;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.timer.TimerHelper;
import com.baidu.netdisk.util.timer.TimerProcesser;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, reached from the main screen's menu, as a new user tries it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    /**
     * Kept so reopen can open settings again from the same main screen after the first settings
     * screen is finished.
     */
    private MyNetdiskActivity mMain;

    /** Signs in and opens the settings from the main screen's menu. */
    private SettingsActivity openSettings(String user) throws Exception {
        TestApp.signIn(user, "pw");
        mMain = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();
        return reopen();
    }

    private SettingsActivity reopen() throws Exception {
        // Item 6 of the main screen's menu must take the click, and the intent it records opens
        // the settings.
        assertTrue(shadowOf(mMain).clickMenuItem(6));
        SettingsActivity settings = Robolectric
                .buildActivity(SettingsActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        StartApp.settle();
        return settings;
    }

    private static void clickRow(Activity screen, int childId) {
        ((View) screen.findViewById(childId).getParent()).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Tried first in the run: the download folder depends on this test's external storage. */
    @Test
    public void a_eachSettingIsKeptAndChangesWhatItShould() throws Exception {
        TestApp.userFiles("gina").mkdirs();
        Files.write(new File(TestApp.userFiles("gina"), "a.txt").toPath(), "hello".getBytes());
        // A folder on external storage for the picker to offer.
        File mine = new File(Environment.getExternalStorageDirectory(), "Mine");
        mine.mkdirs();
        SettingsActivity settings = openSettings("gina");
        // Worked out before the change, from the default folder in use now, so that folder's cache
        // can be checked after moving away.
        File oldCache = new File(Setting.getDefaultSaveDir(settings), ".cache");

        // Download folder: picked in the file picker's folder mode.
        clickRow(settings, R.id.default_download_dir);
        Intent toPicker = shadowOf(settings).getNextStartedActivityForResult().intent;
        FilePickActivity picker = Robolectric.buildActivity(FilePickActivity.class, toPicker).setup().get();
        StartApp.settle();
        ListView folders = (ListView) picker.findViewById(android.R.id.list);
        folders.performItemClick(folders.getChildAt(0), 0, 0); // the current folder comes checked
        // The search starts past row 0 and assumes Mine is listed; if it is not, the loop runs off
        // the end of the adapter.
        int row = 1;
        while (!"Mine".equals(((FileItem) folders.getAdapter().getItem(row)).getFileName())) {
            row++;
        }
        folders.performItemClick(folders.getChildAt(row), row, row);
        picker.findViewById(R.id.button_select_ok).performClick();
        // The picker's result is handed to settings by hand, since the two activities were built
        // apart and nothing routes it back.
        shadowOf(settings).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // Wi-Fi only, photo backup (on its own screen) and the address book switch.
        clickRow(settings, R.id.wifi_only_checkbox);
        clickRow(settings, R.id.sync_on);
        AlbumSettings album = Robolectric
                .buildActivity(AlbumSettings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Turns on automatic photo sync on its own screen, then leaves it.
        album.findViewById(R.id.album_auto_sync_layout).performClick();
        album.finish();
        clickRow(settings, R.id.auto_sync_pim_checkbox);
        // The address book switch asks first, and OK in that dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_ok).performClick();
        StartApp.settle();
        settings.finish();

        // A fresh settings screen must show each choice from storage, not from the screen just
        // finished.
        settings = reopen();
        // The picked folder is shown with the external storage root as /Storage card.
        assertEquals("/Storage card/Mine", text(settings, R.id.default_download_dir));
        assertTrue(((CheckBox) settings.findViewById(R.id.wifi_only_checkbox)).isChecked());
        assertEquals(settings.getString(R.string.sync_on), text(settings, R.id.sync_on));
        assertTrue(((CheckBox) settings.findViewById(R.id.auto_sync_pim_checkbox)).isChecked());
        // The address book sync ran: its end time is shown.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.auto_sync_pim_text).getVisibility());

        // A download from the main screen goes to the chosen folder, and waits for Wi-Fi.
        mMain.onItemLongClick(null, null, 0, 0);
        mMain.findViewById(R.id.btn_to_download).performClick();
        StartApp.settle();
        TransferTask download = TaskManager.getInstance(mMain).getDownloadList().get(0);
        assertEquals(new File(mine, "a.txt").getPath(), download.getLocalFilePath());
        assertTrue(NetDiskUtils.isWaitingWifi(mMain));

        // The old folder's cache is deleted once the helper's delay has passed without transfers.
        oldCache.mkdirs();
        Files.write(new File(oldCache, "x").toPath(), "cached".getBytes());
        // Removing the only download clears the way for the deletion.
        TaskManager.getInstance(mMain).removeSelectedTask(java.util.Collections.singletonList(download.mTaskId));
        // The helper's timer and its processer are private, so they are reached by reflection, and
        // doProcess runs at once instead of waiting for the delay.
        Field timer = DeleteCacheFolderHelper.class.getDeclaredField("timerHelper");
        timer.setAccessible(true);
        Field processer = TimerHelper.class.getDeclaredField("processer");
        processer.setAccessible(true);
        ((TimerProcesser) processer.get(timer.get(DeleteCacheFolderHelper.getInstance()))).doProcess();
        assertFalse(oldCache.exists());
    }

    @Test
    public void quotaBarShowsWhatTheServerHolds() throws Exception {
        File dir = new File(TestApp.serverData(), ".server");
        dir.mkdirs();
        // Quota 20000 bytes against 3000 + 5000 + 1000 = 9000 bytes used, shown as 9.00 kB of
        // 20.00 kB, so a kB here is 1000 bytes.
        Files.write(new File(dir, "server.properties").toPath(), "quota=20000\n".getBytes());
        File files = TestApp.userFiles("hank");
        new File(files, "Pics").mkdirs();
        Files.write(new File(files, "Pics/a.jpg").toPath(), new byte[3000]);
        Files.write(new File(files, "b.mp3").toPath(), new byte[5000]);
        Files.write(new File(files, "c.txt").toPath(), new byte[1000]);
        SettingsActivity settings = openSettings("hank");
        // Removed right after the screen opened, because the screen already shows the values read.
        new File(dir, "server.properties").delete();

        assertEquals("Used 9.00 kB of 20.00 kB", text(settings, R.id.total_storage_textview));
        // The bar's parts, left to right: pictures 15%, documents 5%, music 25%, free 55%.
        View bar = settings.findViewById(R.id.colorfull_progress_view);
        // The bar is drawn into a bitmap of its own size, and the pixels of each colour are
        // counted along its middle row.
        Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(b));
        int[] colors = {R.color.progress_pic_blue, R.color.progress_doc_red, R.color.progress_music_green,
                R.color.progress_unuse_gray};
        // The shares follow from sizes over the quota: a.jpg 3000/20000 = 0.15, c.txt 1000/20000 =
        // 0.05, b.mp3 5000/20000 = 0.25, and the rest 11000/20000 = 0.55.
        float[] shares = {0.15f, 0.05f, 0.25f, 0.55f};
        for (int i = 0; i < colors.length; i++) {
            int color = settings.getResources().getColor(colors[i]);
            int count = 0;
            for (int x = 0; x < b.getWidth(); x++) {
                count += b.getPixel(x, b.getHeight() / 2) == color ? 1 : 0;
            }
            // Each count must lie within 2 pixels of its share of PROGRESS_WIDTH.
            assertEquals(shares[i] * ColorfulProgressView.PROGRESS_WIDTH, count, 2);
        }
    }

    @Test
    public void versionCheckAnswersBothWays() throws Exception {
        SettingsActivity settings = openSettings("ivan");
        File dir = new File(TestApp.serverData(), ".server");
        dir.mkdirs();
        // The server reports 1.0, the app's own version going by the about screen, so the check
        // finds nothing newer.
        Files.write(new File(dir, "server.properties").toPath(), "version=1.0\n".getBytes());
        clickRow(settings, R.id.version_info);
        StartApp.settle();
        assertEquals(settings.getString(R.string.already_lastet_version), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings.findViewById(R.id.new_version_imageview).getVisibility());

        // A newer version with its detail and address; the file is overwritten in place.
        Files.write(new File(dir, "server.properties").toPath(), ("version=1.1\nversion.detail=Faster lists\n"
                + "version.url=http://127.0.0.1/netdisk-1.1.apk\n").getBytes());
        clickRow(settings, R.id.version_info);
        StartApp.settle();
        new File(dir, "server.properties").delete();
        // The new-version mark appears, and the update dialog is started showing the version and
        // detail.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.new_version_imageview).getVisibility());
        UpdateVersionDialog update = Robolectric
                .buildActivity(UpdateVersionDialog.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("New version 1.1", text(update, R.id.version));
        assertEquals("Faster lists", text(update, R.id.detail));
        // Download opens the address in a viewing intent and closes the dialog.
        update.findViewById(R.id.download).performClick();
        Intent viewer = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1/netdisk-1.1.apk", viewer.getDataString());
        assertTrue(update.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndTheAgreementFromTheServer() throws Exception {
        SettingsActivity settings = openSettings("jane");
        // The click handler is called directly, with no view.
        settings.onAboutClicked(null);
        AboutActivity about = Robolectric
                .buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Version 1.0", text(about, R.id.version_text));
        about.findViewById(R.id.agreement_button).performClick();
        AgreementActivity agreement = Robolectric
                .buildActivity(AgreementActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) agreement.findViewById(R.id.webView);
        // The agreement page is loaded from the test server on its port, under the path checked
        // here.
        assertEquals("http://127.0.0.1:" + TestApp.server().port() + "/netdisk/duty_mobi/",
                shadowOf(page).getLastLoadedUrl());
    }
}
