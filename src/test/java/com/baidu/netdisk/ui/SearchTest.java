/*
 * Robolectric tests of the search screen. Each test writes files into a user's folder through
 * TestApp, signs in, opens SearchActivity, then enters a query with the search button or the Enter
 * key and reads the result list back. The rows helper turns the list's adapter into strings: paths
 * for found files and the stored query for history rows, so the same assertions cover both. The
 * effect of clicking a row is checked through the next activity the application records as
 * started. The DBHelper singleton is cleared around every test because the history goes through
 * it.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.filesystem.FileWrapper;
import com.baidu.netdisk.util.DBHelper;
import com.baidu.netdisk.util.openfile.BaseImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_sony.R;
import com.yi.widget.SearchEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Searching the cloud files from the main screen: results from every folder, opening them, the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** DBHelper keeps the first test's context for the process; each test starts from none. */
    @Before
    @After
    public void freshHistoryHelper() throws Exception {
        // The field is private and static, so it is reached by reflection and set with a null
        // target. Running this after each test as well leaves no helper behind for the next test
        // class.
        Field f = DBHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Parent folders are made first because Files.write creates only the file and fails if its
     * folder is missing. An existing file is overwritten, and the text is encoded with the
     * platform charset.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    private static SearchActivity open() throws Exception {
        return open(null);
    }

    private static SearchActivity open(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume, and visible attaches its
        // window so views can take clicks. settle then follows, as it does after every step in
        // these tests before anything is read back.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
        StartApp.settle();
        return search;
    }

    private static void search(SearchActivity search, String query) throws Exception {
        // The text is set before the click so the button acts on the new query. The cast assumes
        // the field is the app's SearchEditText.
        SearchEditText field = (SearchEditText) search.findViewById(R.id.search_text);
        field.setText(query);
        search.findViewById(R.id.search_button).performClick();
        StartApp.settle();
    }

    private static ListView list(SearchActivity search) {
        return (ListView) search.findViewById(R.id.list);
    }

    private static List<String> rows(SearchActivity search) {
        // A null adapter, as after a query with no match, gives an empty list rather than an
        // exception. Items are either FileWrapper results, read as their path, or history Cursor
        // rows, read from the SearchedText column. For example, after searching plan the rows are
        // [/A/plan.txt], while a fresh screen with two past queries gives [budget, plan].
        List<String> rows = new ArrayList<String>();
        Adapter a = list(search).getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            rows.add(o instanceof FileWrapper ? ((FileWrapper) o).getFilePath()
                    : ((Cursor) o).getString(((Cursor) o).getColumnIndex("SearchedText")));
        }
        return rows;
    }

    private static Intent click(SearchActivity search, String path) throws Exception {
        // The path must be one of the rows, and its index serves as both position and id.
        // getChildAt counts only views on screen, so this relies on the short lists here fitting
        // without scrolling. getNextStartedActivity removes the intent it returns, so each click's
        // target is read once.
        ListView list = list(search);
        int i = rows(search).indexOf(path);
        list.performItemClick(list.getChildAt(i), i, i);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aQueryFromTheMainScreenListsTheMatchesOfEveryFolderAndEachOpens() throws Exception {
        // Of these five entries, four names contain report in some case: three files and the
        // folder Docs/report. inside.txt lies in that folder and notes.txt sits beside a match,
        // but neither name matches, so neither is listed.
        File files = TestApp.userFiles("erin");
        write(new File(files, "report.txt"), "top");
        write(new File(files, "Docs/Report-2.pdf"), "pdf");
        write(new File(files, "Docs/report/inside.txt"), "in");
        write(new File(files, "Old/deep/report.png"), "png");
        write(new File(files, "Old/notes.txt"), "notes");
        TestApp.signIn("erin", "pw");
        MyNetdiskActivity main = Robolectric.buildActivity(MyNetdiskActivity.class).setup().get();
        StartApp.settle();
        // Menu item 4 of the main screen starts the search screen, and the intent it records is
        // reused to open it.
        shadowOf(main).clickMenuItem(4);
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());

        SearchActivity search = open(toSearch);
        search(search, "Report");
        // Every folder is searched and names match whatever their case; files come first, folders last.
        List<String> found = rows(search);
        assertEquals(4, found.size());
        // The test does not fix the order among the three files, so they are compared as a set;
        // only the folder's last place is checked.
        assertEquals(new HashSet<String>(Arrays.asList("/Docs/Report-2.pdf", "/Old/deep/report.png", "/report.txt")),
                new HashSet<String>(found.subList(0, 3)));
        assertEquals("/Docs/report", found.get(3));
        // The tip is formatted with the count, here 4.
        assertEquals(search.getString(R.string.search_result_tips, 4),
                ((TextView) search.findViewById(R.id.searching_text)).getText().toString());

        // Clicking a folder row starts the main screen on that folder, and opening it with that
        // intent lists only the folder's one file.
        Intent toFolder = click(search, "/Docs/report");
        assertEquals(MyNetdiskActivity.class.getName(), toFolder.getComponent().getClassName());
        MyNetdiskActivity folder = Robolectric.buildActivity(MyNetdiskActivity.class, toFolder).setup().get();
        StartApp.settle();
        assertEquals(1, folder.mSw.getAdapter().getCount());
        assertEquals("/Docs/report/inside.txt", folder.mSw.getAdapter().getItem(0).getFilePath());

        // A file opens through the open dialog when some app views its type, as on the main screen.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Pdf");
        // A viewer activity is registered with a filter for viewing PDFs. The default category is
        // added because an implicit intent started as an activity only matches filters that carry
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, view);
        Intent toOpen = click(search, "/Docs/Report-2.pdf");
        assertEquals(OpenFileDialog.class.getName(), toOpen.getComponent().getClassName());
        assertEquals("/Docs/Report-2.pdf", toOpen.getStringExtra("filepath"));

        // An image opens in the preview, paging through the images among the results (the phone's
        // storage card is in and has room).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stats give the storage card all of its blocks free and available, so there is room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Intent toPreview = click(search, "/Old/deep/report.png");
        assertEquals(ImagePagerActivity.class.getName(), toPreview.getComponent().getClassName());
        BaseImagePreviewBeanLoader loader = OpenFileHelper.getInstance().getImagePreviewBeanLoader();
        // init returns the index of the clicked image within the loader's list of result images,
        // and the name at that index is checked.
        int at = loader.init();
        assertEquals("report.png", loader.getImagePreviewBeanList().get(at).getFileName());
    }

    @Test
    public void theHistoryOffersEarlierQueriesAfterARestartAndIsCleared() throws Exception {
        write(new File(TestApp.userFiles("gus"), "A/plan.txt"), "p");
        TestApp.signIn("gus", "pw");
        // The controller is kept so this first screen can be paused, stopped and destroyed, as on
        // a restart. The queries must then come back from storage.
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup().visible();
        search(first.get(), "plan");
        // The Enter key of the field searches too.
        SearchEditText field = (SearchEditText) first.get().findViewById(R.id.search_text);
        field.setText("budget");
        // Action id 0 with an Enter key-down event stands for the keyboard's Enter.
        first.get().onEditorAction(field, 0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        StartApp.settle();
        first.pause().stop().destroy();

        SearchActivity again = open();
        // Newest first, in the screen's list and in the search field's suggestions.
        assertEquals(Arrays.asList("budget", "plan"), rows(again));
        field = (SearchEditText) again.findViewById(R.id.search_text);
        // The suggestions pop up as soon as the screen opens with history.
        assertTrue(field.isPopupShowing());
        assertEquals(2, field.getAdapter().getCount());
        // Typing pl leaves only plan of the two suggestions; the field is then emptied before the
        // list is used.
        field.setText("pl");
        StartApp.settle();
        assertEquals(1, field.getAdapter().getCount());
        field.setText("");
        StartApp.settle();

        // A history row of the list searches again.
        ListView list = list(again);
        // Position 1 is plan, since budget, the newer query, is at 0. The click puts the query in
        // the field and runs it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        StartApp.settle();
        assertEquals("plan", field.getText().toString());
        assertEquals(Arrays.asList("/A/plan.txt"), rows(again));

        again = open();
        // The menu offers clearing while the history is shown.
        RoboMenu menu = new RoboMenu(again);
        again.onCreateOptionsMenu(menu);
        again.onPrepareOptionsMenu(menu);
        MenuItem clear = menu.findItem(1);
        assertTrue(clear.isVisible() && clear.isEnabled());
        again.onOptionsItemSelected(clear);
        assertEquals(0, list(again).getAdapter().getCount());
        // Preparing again after the clear disables the entry, since no history is left.
        again.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(1).isEnabled());
    }

    @Test
    public void aBlankQueryDoesNothingAndANoMatchShowsTheNoResultText() throws Exception {
        write(new File(TestApp.userFiles("hal"), "a.txt"), "a");
        TestApp.signIn("hal", "pw");
        SearchActivity search = open();
        // A query of spaces alone counts as blank. The result bar stays hidden and the list keeps
        // an adapter with no rows, since this new user has no history.
        search(search, "   ");
        assertEquals(View.GONE, search.findViewById(R.id.search_result_bar).getVisibility());
        assertEquals(0, list(search).getAdapter().getCount());
        assertTrue(rows(search).isEmpty());

        search(search, "zzz");
        // A query with no match removes the adapter altogether and shows the empty view with the
        // no-result text instead.
        assertNull(list(search).getAdapter());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
        assertEquals(search.getString(R.string.no_result),
                ((TextView) search.findViewById(R.id.empty_text)).getText().toString());
    }
}
