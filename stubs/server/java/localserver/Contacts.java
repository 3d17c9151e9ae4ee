/*
 * Part of the local stand-in for the cloud servers: the contacts sync (PIM) endpoints.
 *   /pim/contact/{diff,add,update,delete}, /pim/contact/avatar?md5=..  contacts and their photos
 *   /pim/group/{diff,add,update,delete}                                contact groups
 *   /pim/member/{diff,add,delete}                                      (group, contact) pairs
 * Each user's address book is kept in <data>/<user>/pim/pim.json (contacts by guid, groups by ggid,
 * memberships, and one change counter), the photos in <data>/<user>/pim/avatars/<md5>.
 * Every change takes the next value of the counter; a diff cursor is the counter value it has
 * reached, so diff(cursor) hands back what changed after it (deletions as _isdelete entries) and
 * diff(null) every live record. Answers are always HTTP 200 with JSON (error_code inside), except
 * for the photo bytes. Write requests carry ignore_error=1 and param=<JSON>, form-encoded, or as
 * multipart with the photo in the part "file" (contact add and update of a single contact).
 * server.properties may cap the live contacts a user keeps (pim_contacts=N): a contact past the
 * cap is refused with 31663.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer.Fail;
import localserver.LocalServer.Req;

final class Contacts {
    private static final int NOT_SIGNED_IN = -6, BAD = 31023, SERVER = 31000, NO_MEMBER = 31701,
            NO_SPACE = 31663;
    static final int PAGE = 200;
    /** Keys the server owns; what the client sends under them is not stored with the contact. */
    private static final List<String> SERVER_KEYS = Arrays.asList("guid", "luid", "hurl", "hmd5", "_ctime",
            "_mtime", "_isdelete", "error_code", "error_msg");

    private final LocalServer server;
    private final Map<String, Store> stores = new HashMap<>();

    Contacts(LocalServer server) {
        this.server = server;
    }

    // ---- what is kept per user ----

    abstract static class Rec {
        long seq;
        boolean deleted;
        long ctime, mtime;

        /** The entry a diff hands out for this record. */
        abstract JsonObject entry(String host);

        /** Ends the record: a tombstone that later diffs report with _isdelete. */
        void delete(Store s) {
            deleted = true;
            mtime = Math.max(UserSpace.now(), mtime + 1);
            seq = ++s.seq;
        }
    }

    static final class Card extends Rec {
        String guid;
        /** The device id the client last sent for it, echoed in answers. */
        String luid;
        /** What the client sent, minus the server's keys. */
        JsonObject fields;
        /** md5 of the photo in avatars/, or null. */
        String hmd5;

        @Override
        JsonObject entry(String host) {
            JsonObject o = deleted || fields == null ? new JsonObject() : fields.deepCopy();
            o.addProperty("guid", guid);
            o.addProperty("_ctime", ctime);
            o.addProperty("_mtime", mtime);
            if (deleted) {
                o.addProperty("_isdelete", 1);
            } else if (hmd5 != null) {
                o.addProperty("hurl", "http://" + host + "/pim/contact/avatar?md5=" + hmd5);
                o.addProperty("hmd5", hmd5);
            }
            return o;
        }

        @Override
        void delete(Store s) {
            super.delete(s);
            fields = null;
            hmd5 = null;
            s.endMembers(guid, null);
        }
    }

    static final class Group extends Rec {
        String ggid, lgid, gn;
        long lctime, lmtime;

        @Override
        JsonObject entry(String host) {
            JsonObject o = new JsonObject();
            o.addProperty("ggid", ggid);
            if (!deleted) {
                o.addProperty("gn", gn);
                if (lctime > 0) {
                    o.addProperty("lctime", lctime);
                }
                if (lmtime > 0) {
                    o.addProperty("lmtime", lmtime);
                }
            }
            o.addProperty("_ctime", ctime);
            o.addProperty("_mtime", mtime);
            if (deleted) {
                o.addProperty("_isdelete", 1);
            }
            return o;
        }

        @Override
        void delete(Store s) {
            super.delete(s);
            s.endMembers(null, ggid);
        }
    }

    static final class Member extends Rec {
        String ggid, guid;

        @Override
        JsonObject entry(String host) {
            JsonObject o = pair(ggid, guid);
            if (deleted) {
                o.addProperty("_isdelete", 1);
            }
            return o;
        }
    }

    static final class Store {
        transient File dir;
        long seq;
        long nextId = 1;
        LinkedHashMap<String, Card> contacts = new LinkedHashMap<>();
        LinkedHashMap<String, Group> groups = new LinkedHashMap<>();
        /** Keyed by ggid + "\n" + guid. */
        LinkedHashMap<String, Member> members = new LinkedHashMap<>();

        String newId(String prefix) {
            return prefix + (nextId++);
        }

        Card liveCard(String guid) {
            Card c = guid.isEmpty() ? null : contacts.get(guid);
            return c == null || c.deleted ? null : c;
        }

        Group liveGroup(String ggid) {
            Group g = ggid.isEmpty() ? null : groups.get(ggid);
            return g == null || g.deleted ? null : g;
        }

        /** Ends the live memberships of a deleted contact (guid) or group (ggid). */
        void endMembers(String guid, String ggid) {
            for (Member m : members.values()) {
                if (!m.deleted && (m.guid.equals(guid) || m.ggid.equals(ggid))) {
                    m.delete(this);
                }
            }
        }

        File avatar(String md5) {
            return new File(new File(dir, "avatars"), md5);
        }

        void save() throws IOException {
            File t = new File(dir, "pim.json.new");
            Files.write(t.toPath(), LocalServer.GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
            Files.move(t.toPath(), new File(dir, "pim.json").toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        }
    }

    private synchronized Store store(String user) throws IOException {
        Store s = stores.get(user);
        if (s == null) {
            File dir = new File(new File(server.data, user), "pim");
            File avatars = new File(dir, "avatars");
            if (!avatars.isDirectory() && !avatars.mkdirs()) {
                throw new IOException("cannot create " + avatars);
            }
            File f = new File(dir, "pim.json");
            if (f.isFile()) {
                s = LocalServer.GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
                        Store.class);
            }
            if (s == null) {
                s = new Store();
            }
            s.dir = dir;
            stores.put(user, s);
        }
        return s;
    }

    // ---- requests ----

    void handle(Req r) throws Exception {
        String user = LocalServer.userOf(r.cookie("BDUSS"));
        if (r.sub.equals("contact/avatar")) {
            avatar(r, user);
            return;
        }
        // The client reads the answer's list even when it failed, so every answer carries it.
        String listKey = r.sub.endsWith("/diff") ? "entries" : "list";
        Map<String, Object> out;
        if (user == null) {
            out = error(NOT_SIGNED_IN, "BDUSS missing or invalid", listKey);
        } else {
            try {
                Store s = store(user);
                if (r.sub.endsWith("/diff")) {
                    synchronized (s) {
                        out = diff(r, s);
                    }
                } else {
                    byte[][] file = new byte[1][];
                    JsonObject param = param(r, file);
                    synchronized (s) {
                        try {
                            out = write(r, s, param, file[0]);
                        } finally {
                            s.save();
                        }
                    }
                }
            } catch (Fail f) {
                out = error(f.code, f.getMessage(), listKey);
            } catch (Exception e) {
                e.printStackTrace();
                out = error(SERVER, "server error: " + e, listKey);
            }
        }
        r.json(200, out);
    }

    private static Map<String, Object> error(int code, String msg, String listKey) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("error_msg", msg);
        m.put(listKey, new JsonArray());
        return m;
    }

    /** The JSON in "param": a form field, or a multipart part (then "file" goes to file[0]). */
    private static JsonObject param(Req r, byte[][] file) throws IOException {
        String text;
        String type = r.header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) {
                throw new Fail(BAD, "multipart without boundary");
            }
            byte[] body = r.body();
            byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int[] p = Transfers.findPart(body, delim, "param");
            text = p == null ? null : new String(body, p[0], p[1], StandardCharsets.UTF_8);
            int[] f = Transfers.findPart(body, delim, "file");
            if (f != null) {
                file[0] = Arrays.copyOfRange(body, f[0], f[0] + f[1]);
            }
        } else {
            text = r.param("param");
        }
        try {
            return JsonParser.parseString(text == null ? "" : text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(BAD, "param is not a JSON object");
        }
    }

    private Map<String, Object> write(Req r, Store s, JsonObject param, byte[] file) throws IOException {
        switch (r.sub) {
            case "contact/add":
                return putContacts(r, s, list(param, "list"), file, false);
            case "contact/update":
                return putContacts(r, s, list(param, "list"), file, true);
            case "contact/delete":
                return deleteContacts(s, list(param, "guid"));
            case "group/add":
                return putGroups(s, list(param, "list"), false);
            case "group/update":
                return putGroups(s, list(param, "list"), true);
            case "group/delete":
                return deleteGroups(s, list(param, "ggid"));
            case "member/add":
                return members(s, list(param, "list"), true);
            case "member/delete":
                return members(s, list(param, "list"), false);
            default:
                throw new Fail(BAD, "unknown " + r.sub);
        }
    }

    private static JsonArray list(JsonObject param, String key) {
        JsonElement e = param.get(key);
        if (e == null || !e.isJsonArray()) {
            throw new Fail(BAD, "param has no " + key + " list");
        }
        return e.getAsJsonArray();
    }

    private static JsonObject object(JsonElement e) {
        if (!e.isJsonObject()) {
            throw new Fail(BAD, "list entry is not an object");
        }
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> answer(List<JsonObject> items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", items);
        return m;
    }

    /** A new record gets ctime == mtime; every later change a larger mtime, so diffs tell them apart. */
    private static void touch(Rec rec, Store s) {
        long now = UserSpace.now();
        if (rec.seq == 0) {
            rec.ctime = now;
            rec.mtime = now;
        } else {
            rec.mtime = Math.max(now, rec.mtime + 1);
        }
        rec.deleted = false;
        rec.seq = ++s.seq;
    }

    // ---- diffs ----

    private Map<String, Object> diff(Req r, Store s) throws IOException {
        Collection<? extends Rec> all;
        switch (r.sub) {
            case "contact/diff":
                all = s.contacts.values();
                break;
            case "group/diff":
                all = s.groups.values();
                break;
            case "member/diff":
                all = s.members.values();
                break;
            default:
                throw new Fail(BAD, "unknown " + r.sub);
        }
        String cursor = r.param("cursor", "null");
        boolean full = cursor.isEmpty() || cursor.equals("null");
        boolean reset = false;
        long from = 0;
        if (!full) {
            try {
                from = Long.parseLong(cursor);
            } catch (NumberFormatException e) {
                from = -1;
            }
            // A cursor this server never gave out: start over with everything.
            if (from < 0 || from > s.seq) {
                reset = true;
                full = true;
                from = 0;
            }
        }
        List<Rec> picked = new ArrayList<>();
        for (Rec rec : all) {
            if (rec.seq > from && !(full && rec.deleted)) {
                picked.add(rec);
            }
        }
        picked.sort(Comparator.comparingLong(rec -> rec.seq));
        boolean more = picked.size() > PAGE;
        if (more) {
            picked = picked.subList(0, PAGE);
        }
        List<JsonObject> entries = new ArrayList<>();
        for (Rec rec : picked) {
            entries.add(rec.entry(r.host()));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cursor", String.valueOf(more ? picked.get(PAGE - 1).seq : s.seq));
        m.put("has_more", more);
        m.put("reset", reset);
        m.put("entries", entries);
        return m;
    }

    // ---- contacts ----

    /**
     * add: each entry becomes a new contact (a guid sent along is not used). update: the entry
     * replaces the contact with its guid, which is created when unknown or deleted. The photo:
     * the uploaded file, else the kept photo named by hmd5, else none.
     */
    private Map<String, Object> putContacts(Req r, Store s, JsonArray list, byte[] file, boolean update)
            throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject in = object(e);
            String guid = update ? str(in, "guid") : "";
            Card c = guid.isEmpty() ? null : s.contacts.get(guid);
            if ((c == null || c.deleted) && liveContacts(s) >= contactsCap()) {
                JsonObject out = new JsonObject();
                out.addProperty("luid", str(in, "luid"));
                out.addProperty("error_code", NO_SPACE);
                out.addProperty("error_msg", "address book full");
                items.add(out);
                continue;
            }
            if (c == null) {
                c = new Card();
                c.guid = guid.isEmpty() ? s.newId("c") : guid;
                s.contacts.put(c.guid, c);
            }
            String hmd5 = str(in, "hmd5");
            if (file != null && list.size() == 1) {
                hmd5 = UserSpace.md5(file);
                Files.write(s.avatar(hmd5).toPath(), file);
            } else if (!hmd5.isEmpty() && !(isMd5(hmd5) && s.avatar(hmd5).isFile())) {
                hmd5 = c.hmd5;
            }
            c.hmd5 = hmd5 == null || hmd5.isEmpty() ? null : hmd5;
            c.luid = str(in, "luid");
            c.fields = in.deepCopy();
            for (String k : SERVER_KEYS) {
                c.fields.remove(k);
            }
            touch(c, s);
            JsonObject out = new JsonObject();
            out.addProperty("luid", c.luid);
            out.addProperty("guid", c.guid);
            out.addProperty("_ctime", c.ctime);
            out.addProperty("_mtime", c.mtime);
            if (c.hmd5 != null) {
                JsonObject entry = c.entry(r.host());
                out.add("hurl", entry.get("hurl"));
                out.add("hmd5", entry.get("hmd5"));
            }
            items.add(out);
        }
        return answer(items);
    }

    private static int liveContacts(Store s) {
        int n = 0;
        for (Card c : s.contacts.values()) {
            n += c.deleted ? 0 : 1;
        }
        return n;
    }

    /** The most live contacts a user may keep: pim_contacts in server.properties, else no limit. */
    private long contactsCap() {
        String cap = server.settings().getProperty("pim_contacts");
        return cap == null ? Long.MAX_VALUE : Long.parseLong(cap.trim());
    }

    /** Unknown guids count as deleted already; each answer echoes the luid last sent for the contact. */
    private static Map<String, Object> deleteContacts(Store s, JsonArray guids) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : guids) {
            String guid = e.isJsonNull() ? "" : e.getAsString();
            JsonObject out = new JsonObject();
            out.addProperty("guid", guid);
            Card c = guid.isEmpty() ? null : s.contacts.get(guid);
            if (c != null) {
                out.addProperty("luid", c.luid);
                if (!c.deleted) {
                    c.delete(s);
                }
            }
            items.add(out);
        }
        return answer(items);
    }

    /** Photos are kept under their md5; no other name is looked up. */
    private static boolean isMd5(String s) {
        return s.matches("[0-9a-f]{32}");
    }

    private void avatar(Req r, String user) throws IOException {
        if (user == null) {
            r.pcsError(403, NOT_SIGNED_IN, "BDUSS missing or invalid");
            return;
        }
        String md5 = r.param("md5", "");
        Store s = store(user);
        File f = s.avatar(md5);
        if (!isMd5(md5) || !f.isFile()) {
            r.pcsError(404, BAD, "no such photo");
            return;
        }
        r.send(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    // ---- groups ----

    /** add: a new group per entry; update: the group with the entry's ggid, made anew when unknown. */
    private static Map<String, Object> putGroups(Store s, JsonArray list, boolean update) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject in = object(e);
            String ggid = update ? str(in, "ggid") : "";
            Group g = ggid.isEmpty() ? null : s.groups.get(ggid);
            if (g == null) {
                g = new Group();
                g.ggid = ggid.isEmpty() ? s.newId("g") : ggid;
                s.groups.put(g.ggid, g);
            }
            g.lgid = str(in, "lgid");
            g.gn = str(in, "gn");
            g.lctime = num(in, "lctime");
            g.lmtime = num(in, "lmtime");
            touch(g, s);
            JsonObject out = g.entry(null);
            out.addProperty("lgid", g.lgid);
            items.add(out);
        }
        return answer(items);
    }

    private static Map<String, Object> deleteGroups(Store s, JsonArray ggids) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : ggids) {
            String ggid = e.isJsonNull() ? "" : e.getAsString();
            JsonObject out = new JsonObject();
            out.addProperty("ggid", ggid);
            Group g = ggid.isEmpty() ? null : s.groups.get(ggid);
            if (g != null) {
                out.addProperty("lgid", g.lgid);
                if (!g.deleted) {
                    g.delete(s);
                }
            }
            items.add(out);
        }
        return answer(items);
    }

    // ---- memberships ----

    private static JsonObject pair(String ggid, String guid) {
        JsonObject o = new JsonObject();
        o.addProperty("ggid", ggid);
        o.addProperty("guid", guid);
        return o;
    }

    /**
     * Adds or ends (ggid, guid) pairs. A pair naming no live contact or group fails with 31701;
     * adding a pair already there and ending one not there succeed. Successes carry no error_code.
     */
    private static Map<String, Object> members(Store s, JsonArray list, boolean add) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject in = object(e);
            String ggid = str(in, "ggid");
            String guid = str(in, "guid");
            JsonObject out = pair(ggid, guid);
            if (s.liveGroup(ggid) == null || s.liveCard(guid) == null) {
                out.addProperty("error_code", NO_MEMBER);
            } else {
                String key = ggid + "\n" + guid;
                Member m = s.members.get(key);
                if (add && (m == null || m.deleted)) {
                    if (m == null) {
                        m = new Member();
                        m.ggid = ggid;
                        m.guid = guid;
                        s.members.put(key, m);
                    }
                    touch(m, s);
                } else if (!add && m != null && !m.deleted) {
                    m.delete(s);
                }
            }
            items.add(out);
        }
        return answer(items);
    }
}
