package com.baidu.pcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.pcs.BaiduPCSActionInfo.PCSFileLinkResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;

/** The PCS REST calls, the account-sharing service and the OAuth dialog, against a tiny server. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPCSTest {
    private static final String BDUSS = "616c696365"; // hex of "alice"
    private static final String FILE = "/docs/a b.txt";
    private static HttpServer server;
    private static final Map<String, String> links = new HashMap<>();
    private static final BlockingQueue<String> revoked = new LinkedBlockingQueue<>();
    private static volatile CountDownLatch revokeGate = new CountDownLatch(0);

    private Application app;
    private final Map<String, Object> events = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // PCS REST: the user comes from the BDUSS cookie; errors are a non-200 status with error_code.
        server.createContext("/rest/2.0/pcs/", ex -> {
            Map<String, String> q = query(ex);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (!("BDUSS=" + BDUSS).equals(cookie) || !"tok".equals(q.get("access_token"))) {
                answer(ex, 403, "{\"error_code\":31045,\"error_msg\":\"user not exists\"}");
            } else if (!FILE.equals(q.get("path"))) {
                answer(ex, 404, "{\"error_code\":31066,\"error_msg\":\"file does not exist\"}");
            } else if (ex.getRequestURI().getPath().endsWith("/file") && "meta".equals(q.get("method"))) {
                answer(ex, 200, "{\"list\":[{\"path\":\"" + FILE + "\",\"size\":5,\"isdir\":0}]}");
            } else if ("create".equals(q.get("method"))) {
                links.put(FILE, "http://127.0.0.1/s/1");
                answer(ex, 200, "{\"list\":[\"http://127.0.0.1/s/1\"]}");
            } else if ("cancel".equals(q.get("method")) && links.remove(FILE) != null) {
                answer(ex, 200, "{}");
            } else {
                answer(ex, 400, "{\"error_code\":31023,\"error_msg\":\"param error\"}");
            }
        });
        server.createContext("/oauth/2.0/userinfo", ex -> answer(ex, 200,
                "tok2".equals(query(ex).get("access_token")) ? "{\"username\":\"bob\"}" : "{\"error_code\":110}"));
        server.createContext("/oauth/2.0/register", ex -> answer(ex, 200, "{}"));
        server.createContext("/oauth/2.0/revoke", ex -> {
            try {
                revokeGate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            revoked.add(query(ex).get("access_token"));
            answer(ex, 200, "{}");
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        String host = "127.0.0.1:" + server.getAddress().getPort();
        try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "netdiskdebugset"))) {
            w.write("pcs_domain=" + host + "\npassport_domain=" + host + "\n");
        }
    }

    /** Adds the shared system account the way another app of the account family leaves it. */
    private Account addSharedAccount() {
        AccountManager am = AccountManager.get(app);
        Account account = new Account("alice", "com.baidu");
        am.addAccountExplicitly(account, null, null);
        am.setUserData(account, "access_token", "tok");
        am.setUserData(account, "BDUSS", BDUSS);
        am.setUserData(account, "expires_in", "" + (System.currentTimeMillis() + 3600000));
        return account;
    }

    private void startService() {
        BaiduPCSSSO.startPCSSSOService(app, recorder());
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

    @Test
    public void metaAndLinkOfAStoredFile() {
        addSharedAccount();
        startService();

        PCSMetaResponse meta = new BaiduPCSMeta().meta(FILE);
        assertEquals(0, meta.status.errorCode);
        assertEquals(FILE, meta.meta.optJSONObject(0).optString("path"));
        assertEquals(5, meta.meta.optJSONObject(0).optLong("size"));

        PCSFileLinkResponse link = new BaiduPCSFileLink().createFileLink(FILE);
        assertEquals(0, link.status.errorCode);
        assertEquals("http://127.0.0.1/s/1", link.links.get(0));
        assertEquals(0, new BaiduPCSFileLink().deleteFileLink(FILE).errorCode);
        assertTrue(links.isEmpty());
    }

    @Test
    public void unknownPathGivesTheServersError() {
        addSharedAccount();
        startService();

        PCSMetaResponse meta = new BaiduPCSMeta().meta("/none");
        assertEquals(31066, meta.status.errorCode);
        assertEquals("file does not exist", meta.status.message);
        assertEquals(31066, new BaiduPCSFileLink().createFileLink("/none").status.errorCode);
        assertEquals(31066, new BaiduPCSFileLink().deleteFileLink("/none").errorCode);
    }

    @Test
    public void removingTheSharedAccountIsForwardedAsLogout() {
        Account account = addSharedAccount();
        startService();

        AccountManager.get(app).removeAccountExplicitly(account);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, events.get("logout"));
        assertEquals(null, BaiduPCSAccountUpdatedService.instance().getLoginStatus());
    }

    @Test
    public void logoutReturnsAtOnceAndRevokesInTheBackground() throws Exception {
        addSharedAccount();
        startService();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduPCSSSO.login(activity, recorder()); // the valid shared account answers at once
        assertEquals("tok", ((Bundle) events.get("login")).getString("access_token"));

        revokeGate = new CountDownLatch(1);
        BaiduPCSSSO.logout(null, recorder());
        assertEquals(true, events.get("logoutComplete"));
        assertEquals(null, revoked.poll()); // the server has not answered yet
        revokeGate.countDown();
        assertEquals("tok", revoked.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void oauthRedirectHandsTheAccountToTheListener() throws Exception {
        startService(); // no shared account: the dialog opens
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduPCSSSO.login(activity, recorder());

        WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String authorize = shadowOf(web).getLastLoadedUrl();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/2.0/";
        assertTrue(authorize, authorize.startsWith(base + "authorize?response_type=token&"));
        CookieManager.getInstance().setCookie(base, "BDUSS=626f62");
        shadowOf(web).getWebViewClient().onPageFinished(web,
                base + "login_success#expires_in=3600&access_token=tok2");

        for (int i = 0; i < 200 && !events.containsKey("login"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Bundle values = (Bundle) events.get("login");
        assertNotNull(values);
        assertEquals("tok2", values.getString("access_token"));
        assertEquals("bob", values.getString("username"));
        assertEquals("626f62", values.getString("BDUSS"));
    }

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

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void answer(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
