package com.baidu.netdisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The search screen's history: DBHelper over SearchHistoryDAL. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /** DBHelper keeps its first context for the process; this test starts from no instance and leaves none. */
    @Before
    @After
    public void freshHelper() throws Exception {
        Field f = DBHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void historyIsKeptNewestFirstCappedAtFiveAndCleared() throws Exception {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

        for (int i = 0; i < 6; i++) {
            assertTrue(db.insertSearchHistory("text" + i) > 0);
            Thread.sleep(2);
        }
        assertTrue(db.isSearched("text0"));
        assertFalse(db.isSearched("text"));
        // Searching again raises the count of that row and makes it the newest.
        assertEquals(1, db.updateSearchHistory("text0"));

        Cursor c = db.querySearchHistory(null);
        assertEquals(5, c.getCount());
        c.moveToFirst();
        assertEquals("text0", c.getString(c.getColumnIndex("SearchedText")));
        assertEquals(2, c.getInt(c.getColumnIndex("SearchedCount")));
        c.moveToNext();
        assertEquals("text5", c.getString(c.getColumnIndex("SearchedText")));
        c.close();

        db.deleteAllSearchHistory();
        c = db.querySearchHistory(null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
