package com.baidu.netdisk.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.netdisk_sony.R;
import com.yi.widget.GridViewEx;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo-backup analytics that the album screen sends, as the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumAnalyticsTest {
    @Test
    public void backingUpSendsThePhotoBackupAnalytics() throws Exception {
        TestApp.signIn("judy", "pw");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        StartApp.settle();
        // What the backup button starts (uploadSelectedItems). The phone here has no photos to
        // select; the task sends the analytics whatever is selected.
        album.new AsyncAddTask(album, (GridViewEx) album.findViewById(R.id.grid), "/").execute();
        final File stored = new File(TestApp.serverData(), ".server/analytics");
        StartApp.settleUntil(() -> stored.list() != null && stored.list().length > 0);

        File[] got = stored.listFiles();
        assertEquals(1, got.length);
        String request = new String(Files.readAllBytes(got[0].toPath()), "UTF-8");
        assertTrue(request, request.startsWith("GET /api/analytics?") && request.contains("&type=xiangcebeifen"));
        assertTrue(request, request.contains("Cookie: BDUSS=" + AccountUtils.getBduss()));
    }
}
