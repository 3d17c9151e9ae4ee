/*
 * Checks the path of a usage event from logging to the server. A search from SearchActivity logs
 * an event, and the test waits until the local server has stored the upload. It then reads the raw
 * stored request: the request line must carry the client type, device id and channel. The body of
 * the statistics file part, once gunzipped and passed through RC4 with RC4Util.KEY, must give the
 * logged line and the user name joined by "@#".
 */
package com.baidu.netdisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.ui.SearchActivity;
import com.baidu.netdisk_sony.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Usage statistics (NetdiskStatisticsLog): logged on the phone, uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Test
    public void aLoggedEventReachesTheServerCompressedAndEncoded() throws Exception {
        TestApp.signIn("ivy", "pw");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("note");
        search.findViewById(R.id.search_button).performClick(); // logs filesearch_all
        final File stored = new File(TestApp.serverData(), ".server/statistics");
        // The upload runs in the background; this waits until the server has written at least one
        // file.
        StartApp.settleUntil(() -> stored.list() != null && stored.list().length > 0);

        File[] got = stored.listFiles();
        // Exactly one upload: the single search is sent once.
        assertEquals(1, got.length);
        byte[] raw = Files.readAllBytes(got[0].toPath());
        // ISO-8859-1 maps each byte to one char, so indices found in this string are byte offsets
        // into raw.
        String request = new String(raw, StandardCharsets.ISO_8859_1);
        assertTrue(request, request.startsWith("POST /statistics?clienttype=1&devuid=" + Common.UID + "&channel="));
        // The part "userfile" holds gzip(RC4(lines joined by "@#", then the user name)).
        int start = request.indexOf("\r\n\r\n", request.indexOf("filename=\"netdiskstatistics.ini\"")) + 4;
        // The part ends just before the closing multipart boundary.
        byte[] part = Arrays.copyOfRange(raw, start, request.lastIndexOf("\r\n--*****--"));
        byte[] sealed = new GZIPInputStream(new ByteArrayInputStream(part)).readAllBytes();
        // RC4 is symmetric, so running it again with the same key recovers the plain text.
        assertEquals("filesearch_all=1@#username=ivy",
                new String(RC4Util.rc4(RC4Util.KEY.getBytes("UTF-8"), sealed), "UTF-8"));
    }
}
