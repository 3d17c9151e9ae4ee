/*
 * Runs the app's PCS REST classes, the account-sharing service and the OAuth login dialog against
 * the local test server. Three tests use SharedAccountPhone, which puts a signed-in account into
 * AccountManager before the app starts, so PCS calls work without a login. With that account, they
 * read file meta, create, use and delete a download link, pass on the server's error for an
 * unknown path, and log the app out when the account is removed. The fourth test has no shared
 * account. It drives the OAuth dialog as a browser would, checks the token handed to the login
 * callback and used by later calls, and checks that logout revokes it. Callbacks are captured in
 * the events map through recorder().
 */
package com.baidu.pcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.baidu.netdisk.StartApp;
import com.baidu.netdisk.TestApp;
import com.baidu.netdisk.util.AccountUtils;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileLinkResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The PCS REST calls, the account-sharing service and the OAuth dialog, in the real app against the local server. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPCSTest {
    /**
     * A phone on which another app of the account family has left its signed-in account (token
     * and BDUSS as the local server issues them: hex of the user name) before this app starts.
     * Each start is a new user, so a token revoked by one test is not another test's.
     */
    public static class SharedAccountPhone extends TestApp {
        /**
         * Static, so it counts application instances across tests in the same process; each start
         * takes the next number: sharer1, sharer2 and so on.
         */
        static int phones;
        /**
         * The latest instance's user, which tests read to find where that user's server files
         * live.
         */
        static String user;

        @Override
        public void onCreate() {
            user = "sharer" + (++phones);
            Account account = new Account(user, "com.baidu");
            AccountManager am = AccountManager.get(this);
            am.addAccountExplicitly(account, null, null);
            // Token and BDUSS are the hex of the name, for example sharer1 gives 73686172657231.
            am.setUserData(account, "access_token", hex(user));
            am.setUserData(account, "BDUSS", hex(user));
            // An absolute time in milliseconds, one hour (3600000 ms) from now.
            am.setUserData(account, "expires_in", "" + (System.currentTimeMillis() + 3600000));
            // Called last so the account already exists when the app starts up and looks for it.
            super.onCreate();
        }
    }

    /**
     * Callback name to its argument; a repeated callback overwrites the earlier value, and JUnit
     * builds a new test instance, so a new map, for each test method.
     */
    private final Map<String, Object> events = new HashMap<String, Object>();

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lower-case hex digits, for example "bob" gives 626f62; the & 0xff
        // keeps bytes above 0x7f from printing as negative numbers.
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private BaiduPCSSSOInterface recorder() {
        return new BaiduPCSSSOInterface() {
            public void tokenExpires() { events.put("tokenExpires", true); }
            public void onAuthChanged(Bundle values) { events.put("authChanged", values); }
            public void onLogout() { events.put("logout", true); }
            public void onLoginComplete(Bundle values) { events.put("login", values); }
            public void onLoginException() { events.put("loginException", true); }
            public void onLogoutComplete(boolean ok) { events.put("logoutComplete", ok); }
            public void onLoginCancel() { events.put("loginCancel", true); }
        };
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 gives null, so a revoked link or token can be checked with
        // assertNull; connection failures still throw.
        if (c.getResponseCode() != 200) {
            return null;
        }
        return c.getInputStream().readAllBytes();
    }

    @Test
    @Config(application = SharedAccountPhone.class)
    public void metaAndALinkThatDownloadsTheFile() throws Exception {
        File docs = new File(TestApp.userFiles(SharedAccountPhone.user), "docs");
        docs.mkdirs();
        // A space in the name checks that the path is carried correctly; "hello" is 5 bytes, the
        // size checked below.
        Files.write(new File(docs, "a b.txt").toPath(), "hello".getBytes());

        PCSMetaResponse meta = new BaiduPCSMeta().meta("/docs/a b.txt");
        assertEquals(0, meta.status.errorCode);
        assertEquals("/docs/a b.txt", meta.meta.getJSONObject(0).getString("path"));
        assertEquals(5, meta.meta.getJSONObject(0).getLong("size"));
        assertEquals(0, meta.meta.getJSONObject(0).getInt("isdir"));

        PCSFileLinkResponse link = new BaiduPCSFileLink().createFileLink("/docs/a b.txt");
        assertEquals(0, link.status.errorCode);
        assertEquals("hello", new String(get(link.links.get(0))));
        assertEquals(0, new BaiduPCSFileLink().deleteFileLink("/docs/a b.txt").errorCode);
        // Once deleted, the same link must no longer answer 200.
        assertNull(get(link.links.get(0)));
    }

    @Test
    @Config(application = SharedAccountPhone.class)
    public void anUnknownPathGivesTheServersError() {
        PCSMetaResponse meta = new BaiduPCSMeta().meta("/none");
        // The server's error code and message arrive unchanged, and the result lists stay null.
        assertEquals(31066, meta.status.errorCode);
        assertEquals("no such file", meta.status.message);
        assertNull(meta.meta);
        PCSFileLinkResponse link = new BaiduPCSFileLink().createFileLink("/none");
        assertEquals(31066, link.status.errorCode);
        assertNull(link.links);
        assertEquals(31066, new BaiduPCSFileLink().deleteFileLink("/none").errorCode);
    }

    @Test
    @Config(application = SharedAccountPhone.class)
    public void removingTheSharedAccountLogsTheAppOut() throws Exception {
        // Signs in as kim on top of the shared account, so there is a login for the removal to
        // undo.
        TestApp.signIn("kim", "pw");
        assertTrue(AccountUtils.isLogin(RuntimeEnvironment.getApplication()));

        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        am.removeAccountExplicitly(am.getAccountsByType("com.baidu")[0]);
        // Account-change notifications reach the app on the main looper; idling runs them before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(BaiduPCSAccountUpdatedService.instance().getLoginStatus());
        assertFalse(AccountUtils.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theOAuthDialogHandsTheAccountOnAndLogoutRevokesIt() throws Exception {
        // No Config here: the default TestApp leaves no shared account, so login must open the
        // dialog.
        TestApp.userFiles("bob").mkdirs();
        Files.write(new File(TestApp.userFiles("bob"), "a.txt").toPath(), "hello".getBytes());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduPCSSSO.login(activity, recorder()); // no shared account: the dialog opens

        WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String authorize = shadowOf(web).getLastLoadedUrl();
        String base = "http://127.0.0.1:" + TestApp.server().port() + "/oauth/2.0/authorize?";
        // The dialog asks the local server for an implicit grant, with the token returned in the
        // redirect.
        assertTrue(authorize, authorize.startsWith(base + "response_type=token&"));
        // What the page does in a browser: the user signs in on the form, the server sets its
        // cookie and redirects to login_success with the token.
        HttpURLConnection c = (HttpURLConnection) new URL(authorize).openConnection();
        // The redirect is not followed, so its Location, which carries the token, can be read.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("username=bob&password=pw".getBytes());
        }
        // 302 means the form sign-in succeeded.
        assertEquals(302, c.getResponseCode());
        // The WebView's cookie store needs the session cookie, as a browser would keep it.
        CookieManager.getInstance().setCookie(authorize, c.getHeaderField("Set-Cookie"));
        // Reports the redirect target as a loaded page, which is how the dialog's client takes the
        // token.
        shadowOf(web).getWebViewClient().onPageFinished(web, c.getHeaderField("Location"));

        // The login callback may come from another thread, so this waits for it.
        StartApp.settleUntil(() -> events.containsKey("login"));
        Bundle values = (Bundle) events.get("login");
        assertNotNull(values);
        assertEquals(hex("bob"), values.getString("access_token"));
        assertEquals("bob", values.getString("username"));
        assertEquals(hex("bob"), values.getString("BDUSS"));

        // The PCS calls now carry the token the dialog gave.
        assertEquals(5, new BaiduPCSMeta().meta("/a.txt").meta.getJSONObject(0).getLong("size"));
        // The link is made with the token from the dialog and must download bob's file.
        assertEquals("hello", new String(get(new BaiduPCSFileLink().createFileLink("/a.txt").links.get(0))));
        String userinfo = "http://127.0.0.1:" + TestApp.server().port() + "/oauth/2.0/userinfo?access_token=" + hex("bob");
        BaiduPCSSSO.logout(null, recorder());
        // Checked right after logout returns, so the logout callback has run by then.
        assertEquals(true, events.get("logoutComplete"));
        assertNull(BaiduPCSAccountUpdatedService.instance().getLoginStatus());
        // Revocation may finish later in the background; polls until userinfo stops answering 200,
        // treating connection errors as not yet.
        StartApp.settleUntil(() -> {
            try {
                return get(userinfo) == null;
            } catch (IOException e) {
                return false;
            }
        });
        assertNull(get(userinfo));
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null if there
     * is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
