/*
 * Acts as another app asking NetDiskReceiver for a folder's state. A GET_FOLDER_STATUS broadcast
 * carries a folder number and the caller's component, and the test collects the FOLDER_STATUS
 * answers. The photo folder is created in the local server's files for the user, then its state is
 * asked for while signed out, while signed in, after sharing it through the server's share
 * endpoint, and for folder number 2. The test expects -100 when signed out or for folder 2, -1
 * when not shared and 0 when shared. The answers list is shared by the registered receiver and
 * askFolderStatus, which clears it before each request.
 */
package com.baidu.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.netdisk.util.AccountUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetDiskReceiver asked for a folder's state by another app (its upload request: TaskContentProviderTest). */
@RunWith(RobolectricTestRunner.class)
public class NetDiskReceiverTest {
    /**
     * The photo folder's path on the server, written with Unicode escapes; the answer's remotedir
     * must equal it exactly.
     */
    private static final String PHOTOS = "/\u6211\u7684\u7167\u7247";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> answers = new ArrayList<Intent>();

    /** Asks as another app does (remotedir 1 is the photo folder) and returns the answer it gets. */
    private Intent askFolderStatus(int remoteDir) throws Exception {
        answers.clear();
        app.sendBroadcast(new Intent("com.baidu.yi.netdisk.GET_FOLDER_STATUS")
                .putExtra("remotedir", remoteDir).putExtra("requestCom", "com.other.app/.Gallery"));
        // The answer may depend on work on other threads, so the main looper is run until one
        // arrives or the wait ends, and then exactly one answer is required.
        StartApp.settleUntil(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        // The caller's component is sent back in the answer, so the caller can tell which answer
        // is its own.
        assertEquals("com.other.app/.Gallery", answers.get(0).getStringExtra("requestCom"));
        return answers.get(0);
    }

    @Test
    public void folderStatusAnswersWithTheServersShareState() throws Exception {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("com.baidu.yi.netdisk.FOLDER_STATUS"));
        new File(TestApp.userFiles("fran"), PHOTOS).mkdirs();
        // The default of 0 differs from the expected -100, so a missing extra fails the assertion.
        assertEquals(-100L, askFolderStatus(1).getLongExtra("remotedir_status", 0)); // not signed in

        TestApp.signIn("fran", "pw");
        Intent answer = askFolderStatus(1);
        assertEquals(PHOTOS, answer.getStringExtra("remotedir"));
        assertEquals(-1L, answer.getLongExtra("remotedir_status", 0)); // not shared
        share(PHOTOS);
        // The default here is -1, not 0, so a missing extra cannot pass as shared.
        assertEquals(0L, askFolderStatus(1).getLongExtra("remotedir_status", -1)); // shared
        assertEquals(-100L, askFolderStatus(2).getLongExtra("remotedir_status", 0)); // no such folder
    }

    /** Shares the folder on the server the way the app's share does (share/pset). */
    private static void share(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestApp.server().port()
                + "/api/share/pset").openConnection();
        c.setDoOutput(true);
        // The cookie carries the BDUSS stored by the sign-in above.
        c.setRequestProperty("Cookie", "BDUSS=" + AccountUtils.getBduss());
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded: path_list is a JSON array holding the one path,
            // URL-encoded as UTF-8.
            out.write(("schannel=0&path_list=" + URLEncoder.encode("[\"" + path + "\"]", "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response sends the request, and the share counts as done only when the JSON
        // starts with errno 0.
        assertTrue(new String(c.getInputStream().readAllBytes()).startsWith("{\"errno\":0"));
    }
}
