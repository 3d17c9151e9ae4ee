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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The contacts sync endpoints, called over HTTP the way the client's PimApi sends them. */
public class ContactsTest {
    private static final String BDUSS = LocalServer.hex("alice");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void start() throws IOException {
        server = LocalServer.start(0, tmp.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    private HttpURLConnection open(String path, String bduss) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        if (bduss != null) {
            c.setRequestProperty("Cookie", "BDUSS=" + bduss);
        }
        return c;
    }

    private static JsonObject json(HttpURLConnection c) throws IOException {
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private JsonObject diff(String kind, String cursor, String bduss) throws IOException {
        return json(open("/pim/" + kind + "/diff?cursor=" + cursor + "&dev_id=dev1", bduss));
    }

    /** ignore_error=1 and param=<JSON>, form-encoded. */
    private JsonObject post(String path, String bduss, String param) throws IOException {
        HttpURLConnection c = open("/pim/" + path + "?dev_id=dev1", bduss);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(("ignore_error=1&param=" + URLEncoder.encode(param, StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8));
        return json(c);
    }

    /** One contact with its photo: the parts ignore_error, param and file, as a multipart entity writes them. */
    private JsonObject postWithPhoto(String path, String param, byte[] photo) throws IOException {
        String b = "b" + System.nanoTime();
        HttpURLConnection c = open("/pim/" + path + "?dev_id=dev1", BDUSS);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String text = "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n";
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"ignore_error\"\r\n" + text + "1\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"param\"\r\n" + text + param + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
                + "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        body.write(photo);
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        return json(c);
    }

    private static JsonObject item(JsonObject answer, String key, int i) {
        return answer.getAsJsonArray(key).get(i).getAsJsonObject();
    }

    @Test
    public void contactsAddDiffUpdateDeleteAndDiffFromTheCursor() throws Exception {
        JsonObject added = post("contact/add", BDUSS, "{\"list\":["
                + "{\"luid\":\"7\",\"dn\":\"Ann\",\"pre\":\"\",\"aft\":\"\",\"tel\":[{\"num\":\"138\",\"tp\":\"c\"}],\"em\":[]},"
                + "{\"luid\":\"9\",\"guid\":\"old\",\"dn\":\"Bob\",\"tel\":[]}]}");
        JsonObject ann = item(added, "list", 0);
        assertEquals("7", ann.get("luid").getAsString());
        assertEquals(ann.get("_ctime"), ann.get("_mtime"));
        String annGuid = ann.get("guid").getAsString();
        String bobGuid = item(added, "list", 1).get("guid").getAsString();
        assertNotEquals("old", bobGuid);

        JsonObject all = diff("contact", "null", BDUSS);
        assertEquals(2, all.getAsJsonArray("entries").size());
        JsonObject annEntry = item(all, "entries", 0);
        assertEquals(annGuid, annEntry.get("guid").getAsString());
        assertEquals("138", annEntry.getAsJsonArray("tel").get(0).getAsJsonObject().get("num").getAsString());
        assertEquals(annEntry.get("_ctime"), annEntry.get("_mtime"));
        String cursor = all.get("cursor").getAsString();

        byte[] photo = "not really a jpeg".getBytes(StandardCharsets.UTF_8);
        JsonObject updated = item(postWithPhoto("contact/update",
                "{\"list\":[{\"guid\":\"" + annGuid + "\",\"luid\":\"7\",\"dn\":\"Ann B\",\"tel\":[]}]}", photo), "list", 0);
        assertEquals(annGuid, updated.get("guid").getAsString());
        assertNotEquals(updated.get("_ctime"), updated.get("_mtime"));
        assertEquals(UserSpace.md5(photo), updated.get("hmd5").getAsString());
        assertEquals("9", item(post("contact/delete", BDUSS, "{\"guid\":[\"" + bobGuid + "\"]}"), "list", 0)
                .get("luid").getAsString());

        // Kept in the data folder: a new server on it answers the same.
        server.stop();
        server = LocalServer.start(0, tmp.getRoot());
        JsonObject changes = diff("contact", cursor, BDUSS);
        JsonArray entries = changes.getAsJsonArray("entries");
        assertEquals(2, entries.size());
        JsonObject annNow = entries.get(0).getAsJsonObject();
        assertEquals("Ann B", annNow.get("dn").getAsString());
        assertEquals(updated.get("_mtime"), annNow.get("_mtime"));
        assertEquals(bobGuid, entries.get(1).getAsJsonObject().get("guid").getAsString());
        assertEquals(1, entries.get(1).getAsJsonObject().get("_isdelete").getAsInt());

        String hurl = annNow.get("hurl").getAsString();
        assertTrue(hurl, hurl.startsWith("http://127.0.0.1:" + server.port() + "/"));
        HttpURLConnection get = (HttpURLConnection) new URL(hurl).openConnection();
        get.setRequestProperty("Cookie", "BDUSS=" + BDUSS);
        assertEquals(200, get.getResponseCode());
        assertArrayEquals(photo, get.getInputStream().readAllBytes());

        String last = changes.get("cursor").getAsString();
        assertEquals(0, diff("contact", last, BDUSS).getAsJsonArray("entries").size());
        assertEquals(last, diff("contact", last, BDUSS).get("cursor").getAsString());
        // A cursor this server never gave out starts over with the live contacts.
        JsonObject reset = diff("contact", "999", BDUSS);
        assertTrue(reset.get("reset").getAsBoolean());
        assertEquals(1, reset.getAsJsonArray("entries").size());
    }

    @Test
    public void groupsAndMembersFollowTheirGroup() throws Exception {
        String guid = item(post("contact/add", BDUSS, "{\"list\":[{\"luid\":\"3\",\"dn\":\"Ann\"}]}"), "list", 0)
                .get("guid").getAsString();
        JsonObject group = item(post("group/add", BDUSS, "{\"list\":[{\"lgid\":\"4\",\"gn\":\"Friends\"}]}"), "list", 0);
        assertEquals("4", group.get("lgid").getAsString());
        String ggid = group.get("ggid").getAsString();

        JsonObject members = post("member/add", BDUSS, "{\"list\":[{\"guid\":\"" + guid + "\",\"ggid\":\"" + ggid
                + "\"},{\"guid\":\"nobody\",\"ggid\":\"" + ggid + "\"}]}");
        assertFalse(item(members, "list", 0).has("error_code"));
        assertEquals(31701, item(members, "list", 1).get("error_code").getAsInt());

        JsonObject groupDiff = diff("group", "null", BDUSS);
        assertEquals("Friends", item(groupDiff, "entries", 0).get("gn").getAsString());
        JsonObject memberDiff = diff("member", "null", BDUSS);
        assertEquals(1, memberDiff.getAsJsonArray("entries").size());
        assertEquals(guid, item(memberDiff, "entries", 0).get("guid").getAsString());

        assertEquals("4", item(post("group/delete", BDUSS, "{\"ggid\":[\"" + ggid + "\"]}"), "list", 0)
                .get("lgid").getAsString());
        assertEquals(1, item(diff("group", groupDiff.get("cursor").getAsString(), BDUSS), "entries", 0)
                .get("_isdelete").getAsInt());
        JsonObject ended = item(diff("member", memberDiff.get("cursor").getAsString(), BDUSS), "entries", 0);
        assertEquals(guid, ended.get("guid").getAsString());
        assertEquals(1, ended.get("_isdelete").getAsInt());
    }

    @Test
    public void aMissingOrBadBdussIsRefusedInsideA200Answer() throws Exception {
        post("contact/add", BDUSS, "{\"list\":[{\"luid\":\"1\",\"dn\":\"Ann\"}]}");
        JsonObject noCookie = diff("contact", "null", null);
        assertEquals(-6, noCookie.get("error_code").getAsInt());
        assertEquals(0, noCookie.getAsJsonArray("entries").size());
        JsonObject notHex = post("contact/add", "zz", "{\"list\":[{\"luid\":\"2\",\"dn\":\"Eve\"}]}");
        assertEquals(-6, notHex.get("error_code").getAsInt());
        assertEquals(0, notHex.getAsJsonArray("list").size());
        // Another user's address book is empty.
        assertEquals(0, diff("contact", "null", LocalServer.hex("bob")).getAsJsonArray("entries").size());
    }
}
