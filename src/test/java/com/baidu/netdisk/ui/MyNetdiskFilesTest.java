/*
 * Covers the main screen's file operations against the local test server, with each test signing
 * in under its own user name. Every test works through the shared FilesUser: it seeds and opens
 * with signInWithFiles or putFiles plus signIn, acts with tap, longPress and menu, and reads back
 * with names and title. Server-side changes are made directly on the user's folder on disk.
 * StartApp.settle or show follows each action before anything is asserted. Private helpers drive
 * the sort and new-folder dialogs, register a text viewer and run OpenFileDialog.
 */
package com.baidu.netdisk.ui;

import static com.baidu.netdisk.ui.FilesUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.database.manager.FileListDBManager;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.FileHelper;
import com.baidu.netdisk.util.ServerURL;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.UtilConfig;
import com.baidu.netdisk.util.openfile.ImagePreviewBean;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_sony.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud files on the main screen, tried as a new user: each user has two folders, an image
 * and a text file on the local server, signs in, and works on the main screen the launcher opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNetdiskFilesTest {
    /**
     * JUnit builds a fresh test instance for each test, so every test starts with an empty list of
     * screens.
     */
    private final FilesUser user = new FilesUser();

    /**
     * Runs after each test, including a failing one, so the screens are closed and the file list
     * database and its manager are destroyed before the next test.
     */
    @After
    public void closeScreens() {
        user.closeScreens();
    }

    // ---- browse ----

    @Test
    public void browseOpensFoldersAndBackGoesUpToTheRoot() throws Exception {
        // The root lists folders first, then files: Docs, Photos, cat.png, notes.txt.
        MyNetdiskActivity main = user.signInWithFiles("bfiles");
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(main));
        assertEquals(main.getString(R.string.my_netdisk), title(main));

        tap(main, "Docs");
        StartApp.settle();
        assertEquals(List.of("Sub"), names(main));
        tap(main, "Sub");
        StartApp.show(main);
        assertEquals(List.of("deep.txt"), names(main));
        // The title and Common.CURRENT_UPLOAD_PATH both follow the folder that was opened.
        assertEquals("/Docs/Sub", title(main));
        assertEquals("/Docs/Sub", Common.CURRENT_UPLOAD_PATH);

        main.onBackPressed();
        StartApp.settle();
        assertEquals(List.of("Sub"), names(main));
        assertEquals("/Docs", title(main));
        main.onBackPressed();
        StartApp.settle();
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(main));
        // Back from a subfolder goes up one level without finishing the screen; only Back at the
        // root finishes it.
        assertFalse(main.isFinishing());
        // Back at the root leaves the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anEmptyFolderShowsItsEmptyView() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("efiles");
        // The empty view is hidden while the root has items, and is shown once the empty Photos
        // folder is opened.
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        tap(main, "Photos");
        StartApp.settle();
        assertEquals(0, main.mSw.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void namesWithAColonOrDotsAreListedAndDrawnInTheGrid() throws Exception {
        // putFiles seeds the usual files without signing in, so the two extra files are already
        // there for the first listing.
        user.putFiles("cfiles");
        String dots = "Wait... what happened at the party last night.txt";
        Files.write(new File(user.files, "12:30.txt").toPath(), "noon".getBytes());
        Files.write(new File(user.files, dots).toPath(), "party".getBytes());
        MyNetdiskActivity main = user.signIn("cfiles");
        // After the folders, the files must come in code-point order: '1' of 12:30.txt, then
        // uppercase 'W' of the dotted name, then lowercase 'c' and 'n'.
        List<String> all = List.of("Docs", "Photos", "12:30.txt", dots, "cat.png", "notes.txt");
        assertEquals(all, names(main));

        // The same order must hold in the grid, where show makes each cell lay out with these
        // names.
        menu(main, MENU_VIEW_MODE);
        StartApp.show(main);
        assertEquals(all, names(main));
    }

    // ---- title bar ----

    @Test
    public void theTitleBarUploadsAndSelects() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("hfiles");
        main.findViewById(R.id.right_upload).performClick();
        Dialog upload = ShadowDialog.getLatestDialog();
        ViewGroup choices = (ViewGroup) upload.findViewById(R.id.categoryItemBox);
        // The upload dialog offers five choices. The first one starts a PICK_FILES request for a
        // result.
        assertEquals(5, choices.getChildCount());
        choices.getChildAt(0).performClick();
        assertEquals("com.baidu.netdisk.PICK_FILES", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        upload.dismiss();

        // The title bar's Select enters selection with a count of 0.
        main.findViewById(R.id.right_label).performClick();
        assertEquals(main.getString(R.string.selected_file_to_edit, 0),
                ((TextView) main.findViewById(R.id.item_selected_title)).getText().toString());
        main.findViewById(R.id.select_all_title_layout).performClick();
        // Select all picks all four root items and its label turns into deselect all; a second
        // press clears the selection.
        assertEquals(4, main.getSelectedItems().size());
        assertEquals(main.getString(R.string.deselect_all),
                ((TextView) main.findViewById(R.id.select_all_textview)).getText().toString());
        main.findViewById(R.id.select_all_title_layout).performClick();
        assertEquals(0, main.getSelectedItems().size());
        // Back while selecting ends selection mode, not the screen.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.select_title_root).getVisibility());
        assertFalse(main.isFinishing());
    }

    // ---- list and grid ----

    @Test
    public void theMenuSwitchesToTheGridAndTheChoiceIsRemembered() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("gfiles");
        // A fresh RoboMenu is used to read the title that onPrepareOptionsMenu sets. In list mode
        // the entry offers the grid; after switching it offers the list.
        RoboMenu options = new RoboMenu(main);
        main.onPrepareOptionsMenu(options);
        assertEquals(main.getString(R.string.menu_view_mode_grid), options.findItem(MENU_VIEW_MODE).getTitle());

        menu(main, MENU_VIEW_MODE);
        StartApp.show(main);
        assertEquals(View.GONE, main.mSw.getListView().getVisibility());
        assertEquals(View.VISIBLE, main.mSw.getGridView().getVisibility());
        assertTrue(main.mSw.getAdapter() instanceof GridViewAdapter);
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(main));
        options = new RoboMenu(main);
        main.onPrepareOptionsMenu(options);
        assertEquals(main.getString(R.string.menu_view_mode_list), options.findItem(MENU_VIEW_MODE).getTitle());

        // The next start of the main screen shows the grid again.
        assertEquals(ViewModeSwitcher.GRID_MODE, Setting.getMode(main));
        // A second main screen started with no intent must read the saved grid mode and show the
        // grid.
        MyNetdiskActivity again = user.start(MyNetdiskActivity.class, null);
        StartApp.settle();
        assertEquals(View.VISIBLE, again.mSw.getGridView().getVisibility());
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(again));

        // Switching back on the new screen saves list mode again.
        menu(again, MENU_VIEW_MODE);
        assertEquals(View.VISIBLE, again.mSw.getListView().getVisibility());
        assertEquals(ViewModeSwitcher.LIST_MODE, Setting.getMode(again));
    }

    // ---- sort ----

    @Test
    public void sortByTimeListsTheNewestFirstFoldersBeforeFiles() throws Exception {
        user.putFiles("sfiles");
        long now = System.currentTimeMillis();
        // Docs is 4 hours old, Photos 3, cat.png 2 and notes.txt 1. Sorting newest first within
        // folders and within files therefore gives Photos, Docs, notes.txt, cat.png.
        new File(user.files, "Docs").setLastModified(now - 4 * 3600000);
        new File(user.files, "Photos").setLastModified(now - 3 * 3600000);
        new File(user.files, "cat.png").setLastModified(now - 2 * 3600000);
        new File(user.files, "notes.txt").setLastModified(now - 3600000);
        MyNetdiskActivity main = user.signIn("sfiles");
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(main));

        sortBy(main, 1);
        // The chosen rule is stored per user, under the user name followed by "sort_rule".
        assertEquals(1, (int) UtilConfig.getInt(AccountUtils.getUsername() + "sort_rule"));
        assertEquals(List.of("Photos", "Docs", "notes.txt", "cat.png"), names(main));
        // The time order must still hold after entering Docs and coming back.
        tap(main, "Docs");
        StartApp.settle();
        main.onBackPressed();
        StartApp.settle();
        assertEquals(List.of("Photos", "Docs", "notes.txt", "cat.png"), names(main));

        // Rule 0 brings back the name order.
        sortBy(main, 0);
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(main));
    }

    /**
     * Opens the sort dialog, requires exactly two rules, clicks the row at index rule and confirms
     * with OK. Rule 0 gives name order and rule 1 gives time order, as the test shows.
     */
    private static void sortBy(MyNetdiskActivity main, int rule) throws InterruptedException {
        menu(main, MENU_SORT);
        Dialog sort = ShadowDialog.getLatestDialog();
        ListView rules = (ListView) sort.findViewById(R.id.list_content);
        assertEquals(2, rules.getCount());
        rules.performItemClick(rules.getChildAt(rule), rule, rule);
        sort.findViewById(R.id.alertdialog_btn_ok).performClick();
        StartApp.settle();
    }

    // ---- refresh ----

    @Test
    public void refreshShowsWhatAnotherDeviceChanged() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("rfiles");
        // These changes are made only on the server folder, so the list shown stays the same until
        // a refresh.
        Files.write(new File(user.files, "added.txt").toPath(), "from the laptop".getBytes());
        new File(user.files, "notes.txt").delete();
        new File(user.files, "Photos").renameTo(new File(user.files, "Pictures"));
        assertEquals(List.of("Docs", "Photos", "cat.png", "notes.txt"), names(main));

        menu(main, MENU_REFRESH);
        // After refresh, Pictures replaces Photos, added.txt appears and notes.txt is gone.
        assertEquals(List.of("Docs", "Pictures", "added.txt", "cat.png"), names(main));
    }

    @Test
    public void removingAFolderWithAnUnderscoreKeepsTheListOfALookalikeFolder() throws Exception {
        user.putFiles("ufiles");
        // axb differs from a_b only where a_b has its underscore.
        new File(user.files, "a_b").mkdirs();
        new File(user.files, "axb").mkdirs();
        Files.write(new File(user.files, "axb/keep.txt").toPath(), "keep".getBytes());
        MyNetdiskActivity main = user.signIn("ufiles");
        // axb is opened once before a_b goes, so its listing of keep.txt has already been loaded.
        tap(main, "axb");
        StartApp.settle();
        assertEquals(List.of("keep.txt"), names(main));
        main.onBackPressed();
        StartApp.settle();

        // a_b is removed on the server only. After refresh it must be gone from the list while axb
        // still opens to keep.txt.
        new File(user.files, "a_b").delete();
        menu(main, MENU_REFRESH);
        assertFalse(names(main).contains("a_b"));
        tap(main, "axb");
        StartApp.settle();
        assertEquals(List.of("keep.txt"), names(main));
    }

    // ---- new folder ----

    @Test
    public void newFolderIsMadeOnTheServerAndListed() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("nfiles");
        tap(main, "Docs");
        StartApp.settle();

        // The folder is made inside Docs, both on disk and in the list, where Music sorts before
        // Sub.
        newFolder(main, "Music");
        assertTrue(new File(user.files, "Docs/Music").isDirectory());
        assertEquals(List.of("Music", "Sub"), names(main));
        assertEquals(main.getString(R.string.create_folder_suc), toast());

        // A second Music gives the already-exists toast and no new row.
        newFolder(main, "Music");
        assertEquals(main.getString(R.string.create_folder_exist), toast());
        assertEquals(List.of("Music", "Sub"), names(main));

        // A name of spaces is refused; an empty one takes the default name.
        Dialog edit = newFolder(main, "   ");
        // A name of only spaces is refused through an alert whose message is
        // create_folder_not_valid.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.create_folder_not_valid), shadowOf(refused).getMessage().toString());
        assertEquals(List.of("Music", "Sub"), names(main));
        refused.dismiss();
        ((EditText) edit.findViewById(R.id.folder_name)).setText("");
        edit.findViewById(R.id.alertdialog_btn_create).performClick();
        StartApp.settle();
        assertTrue(new File(user.files, "Docs/" + main.getString(R.string.new_folder)).isDirectory());
        assertEquals(List.of("Music", main.getString(R.string.new_folder), "Sub"), names(main));
    }

    /**
     * Opens the new-folder dialog from the menu, types the name, presses create and settles. It
     * returns the dialog so a caller can type again.
     */
    private static Dialog newFolder(MyNetdiskActivity main, String name) throws InterruptedException {
        menu(main, MENU_NEW_FOLDER);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText(name);
        dialog.findViewById(R.id.alertdialog_btn_create).performClick();
        StartApp.settle();
        return dialog;
    }

    // ---- delete ----

    @Test
    public void deletingSelectedItemsRemovesThemFromServerListAndCache() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("dfiles");
        // With a viewer installed, opening notes.txt goes through OpenFileDialog, which leaves a
        // cached copy for the delete to remove.
        installTextViewer();
        tap(main, "notes.txt");
        openFileDialog(main);
        // The cache path is derived from the file name and its server path /notes.txt.
        File cached = new File(FileHelper.getCacheFilePath(main, "notes.txt", "/notes.txt", null, 0, false));
        assertTrue(cached.exists());

        // The title bar's Select starts the selection; Docs and notes.txt are picked.
        main.findViewById(R.id.right_label).performClick();
        // Selection mode is on once its title bar shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_title_root).getVisibility());
        tap(main, "Docs");
        tap(main, "notes.txt");
        assertEquals(main.getString(R.string.selected_file_to_edit, 2),
                ((TextView) main.findViewById(R.id.item_selected_title)).getText().toString());
        StartApp.show(main);
        main.findViewById(R.id.btn_to_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the delete.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle();

        assertFalse(new File(user.files, "Docs").exists());
        assertFalse(new File(user.files, "notes.txt").exists());
        assertEquals(List.of("Photos", "cat.png"), names(main));
        // Deleting also removes the cached copy made when the file was opened.
        assertFalse(cached.exists());
        assertEquals(main.getString(R.string.file_delete_success), toast());
        assertEquals(View.GONE, main.findViewById(R.id.select_title_root).getVisibility());
        // Nor has the local file list.
        assertNull(FileListDBManager.getFileMd5ByPath(main, "/notes.txt"));
        // cat.png keeps its database row, so only the deleted entries were removed.
        assertNotNull(FileListDBManager.getFileMd5ByPath(main, "/cat.png"));

        // One item by a long press.
        longPress(main, "cat.png");
        // A long press selects just that item, and the same delete button and confirmation follow.
        main.findViewById(R.id.btn_to_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertFalse(new File(user.files, "cat.png").exists());
        assertEquals(List.of("Photos"), names(main));
        assertNull(FileListDBManager.getFileMd5ByPath(main, "/cat.png"));
    }

    // ---- open ----

    @Test
    public void anImageOpensItsPreviewAndOriginalFromTheServer() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("ofiles");
        tap(main, "cat.png");
        // Tapping an image starts ImagePagerActivity directly, without OpenFileDialog.
        Intent toPager = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), toPager.getComponent().getClassName());
        ImagePagerActivity pager = user.start(ImagePagerActivity.class, toPager);
        StartApp.show(pager);
        assertEquals("cat.png", ((TextView) pager.findViewById(R.id.imagepage_title)).getText().toString());
        ImageView image = (ImageView) pager.findViewById(R.id.image);
        assertRed(image);
        // It came through the image loader from the server's thumbnail address.
        ImagePreviewBean bean = OpenFileHelper.getInstance().getImagePreviewBeanLoader().getImagePreviewBeanList().get(0);
        // The URL must begin with the thumbnail template filled with the encoded path "%2Fcat.png"
        // (the slash written as %2F) and "c".
        assertTrue(bean.getUrl(), bean.getUrl().startsWith(String.format(ServerURL.getThumbnailUrl(), "%2Fcat.png", "c")));

        // The original: fetched into the cache, then shown from there.
        View originalButton = ((ViewGroup) ((ViewGroup) pager.findViewById(R.id.imagepage_layout_float)).getChildAt(0)).getChildAt(0);
        assertEquals(pager.getString(R.string.imagepager_bt_original), ((TextView) originalButton).getText().toString());
        originalButton.performClick();
        Intent toOriginal = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivityOriginalDialog.class.getName(), toOriginal.getComponent().getClassName());
        ImagePreviewActivityOriginalDialog original = user.start(ImagePreviewActivityOriginalDialog.class, toOriginal);
        assertTranslucent(original);
        StartApp.settle();
        // The dialog finishes by itself with RESULT_OK once the download settles. The cached bytes
        // must equal the server's file.
        assertTrue(original.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(original).getResultCode());
        File cached = new File(FileHelper.getCacheFilePath(main, "cat.png", "/cat.png", null, 0, false));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(user.files, "cat.png").toPath()),
                Files.readAllBytes(cached.toPath())));
        // Handing the result back to the pager switches the bean's URL to the cached file's URI,
        // and the picture is still red.
        shadowOf(pager).receiveResult(toOriginal, Activity.RESULT_OK, null);
        StartApp.settle();
        assertEquals(Uri.fromFile(cached).toString(), bean.getUrl());
        assertRed((ImageView) pager.findViewById(R.id.image));
        // A second press only shows the already-original toast.
        originalButton.performClick();
        assertEquals(pager.getString(R.string.already_original_pic), toast());
    }

    @Test
    public void swipingToBothEndsOfThirtyPicturesShowsEachOnce() throws Exception {
        user.putFiles("pfiles");
        // 30 copies named p00.png to p29.png, using %02d.
        for (int i = 0; i < 30; i++) {
            Files.copy(new File(user.files, "cat.png").toPath(), new File(user.files, String.format("Photos/p%02d.png", i)).toPath());
        }
        MyNetdiskActivity main = user.signIn("pfiles");
        tap(main, "Photos");
        StartApp.settle();
        tap(main, "p29.png");
        ImagePagerActivity pager = user.start(ImagePagerActivity.class, shadowOf(main).getNextStartedActivity());
        StartApp.settle();
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        List<ImagePreviewBean> shown = OpenFileHelper.getInstance().getImagePreviewBeanLoader().getImagePreviewBeanList();
        // Opened at p29, the pager loads 25 pictures first.
        assertEquals(25, shown.size());

        pages.setCurrentItem(shown.size() - 1);
        StartApp.settle();
        // Going to the last loaded page and then to the first loads the rest, giving 30 distinct
        // names. The first 25 were p05 to p29, so adding p00 to p04 in front moves p05 from index
        // 0 to index 5.
        pages.setCurrentItem(0);
        StartApp.settle();
        assertEquals(30, shown.size());
        assertEquals(30, shown.stream().map(ImagePreviewBean::getFileName).distinct().count());
        assertEquals(30, pages.getAdapter().getCount());
        // The picture swiped to stays on screen while the five before it are put in front of it.
        assertEquals("p05.png", shown.get(pages.getCurrentItem()).getFileName());

        // Opened at the first picture, the last one loaded stays on screen while the rest are
        // added after it.
        tap(main, "p00.png");
        // The main screen is still in Photos, so this opens the pager at p00.
        ImagePagerActivity first = user.start(ImagePagerActivity.class, shadowOf(main).getNextStartedActivity());
        StartApp.settle();
        ViewPager firstPages = (ViewPager) first.findViewById(R.id.pager);
        List<ImagePreviewBean> loaded = OpenFileHelper.getInstance().getImagePreviewBeanLoader().getImagePreviewBeanList();
        firstPages.setCurrentItem(loaded.size() - 1);
        StartApp.settle();
        assertEquals(30, loaded.size());
        assertEquals("p25.png", loaded.get(firstPages.getCurrentItem()).getFileName());
    }

    @Test
    public void aTextFileIsFetchedAndHandedToAViewer() throws Exception {
        MyNetdiskActivity main = user.signInWithFiles("tfiles");
        // With no app able to show text, the tap only toasts that the file cannot be opened.
        tap(main, "notes.txt");
        assertEquals(main.getString(R.string.unsupported_file_to_open), toast());

        installTextViewer();
        tap(main, "notes.txt");
        Intent view = openFileDialog(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer is handed a local file whose contents are the text fetched from the server.
        assertEquals("hello notes", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    /** The phone has an app that shows text files. */
    private static void installTextViewer() throws Exception {
        // The component only needs to be registered with the package manager; this class does not
        // run it.
        ComponentName viewer = new ComponentName("org.example.textviewer", "org.example.textviewer.Viewer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** The loading dialog shows over the screen the user came from, not over a blank one. */
    private static void assertTranslucent(Activity dialog) {
        // Reads windowIsTranslucent from the activity's theme, defaulting to false when it is not
        // set.
        assertTrue(dialog.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
    }

    /** Runs the OpenFileDialog the main screen started; returns what it handed to the viewer. */
    private Intent openFileDialog(MyNetdiskActivity main) throws Exception {
        // The main screen starts the dialog through the application, so the request is read from
        // the application's shadow.
        Intent toDialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenFileDialog.class.getName(), toDialog.getComponent().getClassName());
        OpenFileDialog dialog = user.start(OpenFileDialog.class, toDialog);
        assertTranslucent(dialog);
        StartApp.settle();
        assertTrue(dialog.isFinishing());
        // After the dialog settles, the viewer intent it started is the next one recorded on the
        // application.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(view);
        return view;
    }
}
