package localserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the local server over HTTP the way the client's request classes and tasks do. */
public class LocalServerTest {
    private static final int BLOCK = 4 << 20;
    private static final String BDUSS = LocalServer.hex("alice");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    private String base;

    @Before
    public void start() throws IOException {
        server = LocalServer.start(0, tmp.getRoot());
        base = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(byte[] b, int off, int len) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(b, off, len);
        return UserSpace.hex(md.digest());
    }

    private HttpURLConnection open(String url, String bduss, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (bduss != null) {
            c.setRequestProperty("Cookie", "BDUSS=" + bduss);
        }
        return c;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    /** A JSON API call: the common query first, then the form body, as Request/TransportHttpClient send them. */
    private JsonObject api(String path, String bduss, String form) throws IOException {
        String url = base + "/api/" + path + (path.contains("?") ? "&" : "?") + "clienttype=1&devuid=d1&version=2.0";
        HttpURLConnection c = open(url, bduss, form == null ? "GET" : "POST");
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseString(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The block list as UploadTask builds it, and the body of precreate/create/update. */
    private static List<String> blocks(byte[] content) throws Exception {
        List<String> l = new ArrayList<>();
        for (int off = 0; off < content.length; off += BLOCK) {
            l.add(md5(content, off, Math.min(BLOCK, content.length - off)));
        }
        return l;
    }

    private static String fileForm(String path, byte[] content) throws Exception {
        return "path=" + enc(path) + "&size=" + content.length + "&isdir=0&local_ctime=1&local_mtime=2&block_list="
                + enc(LocalServer.GSON.toJson(blocks(content))) + "&method=post";
    }

    /** One block, multipart as UploadTask.HttpUpload writes it; returns the Content-MD5 answer. */
    private String uploadBlock(String path, byte[] content, int off, int len) throws IOException {
        String b = String.valueOf(System.nanoTime());
        HttpURLConnection c = open(base + "/pcs/block?path=" + enc(path) + "&name=x0&logid=a+b=", BDUSS, "POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=--" + b);
        OutputStream out = c.getOutputStream();
        out.write(("----" + b + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\nx0\r\n----" + b
                + "\r\nContent-Disposition: form-data; name=\"FileNode\"; filename=\"x0\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(content, off, len);
        out.write(("\r\n----" + b + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nSubmit Query\r\n----"
                + b + "--").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return c.getHeaderField("Content-MD5");
    }

    /** precreate, the blocks it asks for, then commit with norename (UploadTask's order). */
    private JsonObject upload(String path, byte[] content) throws Exception {
        JsonObject pre = api("precreate", BDUSS, fileForm(path, content));
        assertEquals(0, pre.get("errno").getAsInt());
        List<String> all = blocks(content);
        for (var need : pre.getAsJsonArray("block_list")) {
            int i = all.indexOf(need.getAsString());
            int len = Math.min(BLOCK, content.length - i * BLOCK);
            assertEquals(all.get(i), uploadBlock(path, content, i * BLOCK, len));
        }
        return api("create?a=commit&norename", BDUSS, fileForm(path, content));
    }

    @Test
    public void uploadedBlocksCommitToAFileThatListsAfterItsFolders() throws Exception {
        byte[] big = new byte[BLOCK + 100];
        new Random(1).nextBytes(big);
        JsonObject made = upload("/docs/big.bin", big);
        assertEquals(0, made.get("errno").getAsInt());
        assertEquals(0, api("create?a=commit", BDUSS,
                "path=%2Fdocs%2Fzsub&size=0&isdir=1&local_ctime=1&local_mtime=1&method=post").get("errno").getAsInt());

        JsonArray list = api("list?page=1&count=50&dir=%2Fdocs", BDUSS, null).getAsJsonArray("list");
        assertEquals(2, list.size());
        assertEquals("zsub", list.get(0).getAsJsonObject().get("server_filename").getAsString());
        JsonObject file = list.get(1).getAsJsonObject();
        assertEquals("/docs/big.bin", file.get("path").getAsString());
        assertEquals(big.length, file.get("size").getAsLong());
        // >= 4 MiB: md5 of the JSON text of the block md5s, as FileHelper.calFileMd5FromBlocks
        String json = LocalServer.GSON.toJson(blocks(big));
        assertEquals(md5(json.getBytes(StandardCharsets.UTF_8), 0, json.length()), file.get("md5").getAsString());
        assertEquals(0, api("list?page=2&count=50&dir=%2Fdocs", BDUSS, null).getAsJsonArray("list").size());

        // the same path again with norename: -8; the client then overwrites with update
        assertEquals(-8, api("create?a=commit&norename", BDUSS, fileForm("/docs/big.bin", big)).get("errno").getAsInt());
        // a commit whose blocks never arrived fails with a code the client retries on
        int errno = api("create?a=commit&norename", BDUSS, fileForm("/x.bin", "never sent".getBytes())).get("errno").getAsInt();
        assertTrue(errno != 0 && errno != -6 && errno != -8 && errno != -10);
    }

    @Test
    public void knownContentUploadsWithoutBlocksAndDownloadsByRange() throws Exception {
        byte[] small = "hello, ranged world".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, upload("/a.txt", small).get("errno").getAsInt());
        // rapid upload: precreate asks for nothing, the commit copies the known content
        JsonObject pre = api("precreate", BDUSS, fileForm("/copy/b.txt", small));
        assertEquals(0, pre.getAsJsonArray("block_list").size());
        assertEquals(0, api("create?a=commit&norename", BDUSS, fileForm("/copy/b.txt", small)).get("errno").getAsInt());

        HttpURLConnection c = open(base + "/pcs/file?method=download&path=%2Fcopy%2Fb.txt&logid=x", BDUSS, "GET");
        c.setRequestProperty("RANGE", "bytes=7-");
        assertEquals(206, c.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(small, 7, small.length), read(c.getInputStream()));

        // s3_handle (from filemetas) works without a cookie
        JsonObject meta = api("filemetas", BDUSS, "target=" + enc("[\"/a.txt\"]"));
        String s3 = meta.getAsJsonArray("info").get(0).getAsJsonObject().get("s3_handle").getAsString();
        c = open(s3 + "&logid=x", null, "GET");
        assertEquals(200, c.getResponseCode());
        assertArrayEquals(small, read(c.getInputStream()));

        c = open(base + "/pcs/file?method=download&path=%2Fgone.txt", BDUSS, "GET");
        assertEquals(404, c.getResponseCode());
        assertTrue(new String(read(c.getErrorStream())).contains("\"error_code\":31066"));
    }

    @Test
    public void diffCursorReportsOnlyLaterChangesIncludingDeletes() throws Exception {
        assertEquals(0, upload("/d/one.txt", "1".getBytes()).get("errno").getAsInt());
        JsonObject first = api("filediff?cursor=null", BDUSS, null);
        assertTrue(first.get("reset").getAsBoolean());
        assertFalse(first.get("has_more").getAsBoolean());
        assertTrue(first.getAsJsonObject("entries").has("/d/one.txt"));
        String cursor = first.get("cursor").getAsString();
        assertTrue(cursor.matches("[A-Za-z0-9._-]+"));

        JsonObject del = api("filemanager?opera=delete", BDUSS, "filelist=" + enc("[\"\\/d\"]"));
        assertEquals(0, del.get("errno").getAsInt());
        assertEquals(0, del.getAsJsonArray("info").get(0).getAsJsonArray().get(0).getAsJsonObject().get("errno").getAsInt());

        JsonObject next = api("filediff?cursor=" + cursor, BDUSS, null);
        assertFalse(next.get("reset").getAsBoolean());
        JsonObject entries = next.getAsJsonObject("entries");
        assertEquals(2, entries.size());
        assertEquals(1, entries.getAsJsonObject("/d").get("isdelete").getAsInt());
        assertEquals(1, entries.getAsJsonObject("/d").get("isdir").getAsInt());
        assertEquals(1, entries.getAsJsonObject("/d/one.txt").get("isdelete").getAsInt());
        assertNotEquals(cursor, next.get("cursor").getAsString());
        assertEquals(0, api("filediff?cursor=" + next.get("cursor").getAsString(), BDUSS, null)
                .getAsJsonObject("entries").size());
        assertEquals(0, api("list?dir=%2F", BDUSS, null).getAsJsonArray("list").size());
    }

    @Test
    public void absentEmptyNullOrBadBdussIsRefused() throws Exception {
        for (String bad : new String[] {null, "", "null", "zz"}) {
            assertEquals(-6, api("quota", bad, null).get("errno").getAsInt());
            HttpURLConnection c = open(base + "/pcs/file?method=download&path=%2Fa", bad, "GET");
            assertEquals(403, c.getResponseCode());
            assertTrue(new String(read(c.getErrorStream())).contains("\"error_code\":31045"));
        }
        assertEquals(0, api("quota", BDUSS, null).get("errno").getAsInt());
    }
}
