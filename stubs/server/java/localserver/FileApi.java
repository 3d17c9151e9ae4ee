/*
 * Part of the local stand-in for the cloud servers: the JSON API under /api/ (list, filemetas,
 * categorylist, categoryinfo, search, create, update, filemanager, precreate, quota, share/pset,
 * share/judgeshare, filediff, version/getlatestversion, binding, analytics). Every answer is
 * HTTP 200 with an integer errno in the body, as the client reads only the body here.
 */
package localserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import localserver.LocalServer.Fail;
import localserver.LocalServer.Req;
import localserver.UserSpace.Entry;

final class FileApi {
    private static final Map<String, Integer> CATEGORY = new HashMap<>();

    static {
        put(1, "mp4 3gp avi mkv rm rmvb flv wmv mov mpg mpeg m4v ts asf vob webm f4v");
        put(2, "mp3 wav wma aac ogg flac m4a amr ape mid midi mp2 ra");
        put(3, "jpg jpeg jpe png gif bmp webp tif tiff ico");
        put(4, "txt doc docx xls xlsx ppt pptx pps ppsx pdf rtf csv wps et dps epub chm htm html xml"
                + " odt ods odp vsd pot potx dot dotx xlt xltx");
        put(5, "apk exe msi ipa jar bat");
    }

    private static void put(int c, String exts) {
        for (String e : exts.split(" ")) {
            CATEGORY.put(e, c);
        }
    }

    static int category(String name, boolean dir) {
        if (dir) {
            return 0;
        }
        int dot = name.lastIndexOf('.');
        Integer c = dot < 0 ? null : CATEGORY.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return c == null ? 6 : c;
    }

    private final LocalServer server;

    FileApi(LocalServer server) {
        this.server = server;
    }

    static Map<String, Object> err(int errno, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errno", errno);
        if (msg != null) {
            m.put("error_msg", msg);
        }
        return m;
    }

    private static Map<String, Object> ok() {
        return err(0, null);
    }

    void handle(Req r) throws Exception {
        String user = LocalServer.userOf(r.cookie("BDUSS"));
        if (user == null) {
            r.json(200, err(-6, "BDUSS missing or invalid"));
            return;
        }
        String testers = server.settings().getProperty("public_test.users");
        if (testers != null && !Arrays.asList(testers.trim().split("\\s*,\\s*")).contains(user)) {
            r.json(200, err(-25, "not a public test user"));
            return;
        }
        if (r.sub.equals("analytics")) {
            server.record("analytics", r);
            r.json(200, ok());
            return;
        }
        if (r.sub.equals("version/getlatestversion")) {
            r.json(200, version(r));
            return;
        }
        UserSpace u = server.space(user);
        Map<String, Object> out;
        synchronized (u) {
            u.reconcile();
            out = dispatch(r, user, u);
        }
        r.json(200, out);
    }

    private Map<String, Object> dispatch(Req r, String user, UserSpace u) throws IOException {
        switch (r.sub) {
            case "list":
                return list(r, user, u);
            case "filemetas":
                return filemetas(r, user, u);
            case "categorylist":
                return categorylist(r, user, u);
            case "categoryinfo":
                return categoryinfo(r, u);
            case "search":
                return search(r, user, u);
            case "create":
                return create(r, u);
            case "update":
                return update(r, u);
            case "filemanager":
                return filemanager(r, u);
            case "precreate":
                return precreate(r, u);
            case "quota": {
                Map<String, Object> m = ok();
                m.put("total", server.quota());
                m.put("used", u.used());
                return m;
            }
            case "share/pset":
                return pset(r, user, u);
            case "share/judgeshare":
                return judgeshare(r, u);
            case "filediff":
                return filediff(r, user, u);
            case "binding":
                return binding(r, user);
            default:
                return err(2, "unknown method " + r.sub);
        }
    }

    // ---- entries as the client reads them ----

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Absolute URL of the content that works without a cookie (players open it directly). */
    String s3Handle(Req r, String user, String path) {
        return "http://" + r.host() + "/pcs/file?method=download&path=" + enc(path) + "&uk="
                + LocalServer.hex(user) + "&sign=" + server.sign(user, path);
    }

    Map<String, Object> entry(Req r, String user, UserSpace u, String path, Entry e) {
        Map<String, Object> m = new LinkedHashMap<>();
        String name = UserSpace.name(path);
        m.put("fs_id", e.fsId);
        m.put("path", path);
        m.put("server_filename", name);
        m.put("size", e.dir ? 0 : e.size);
        m.put("isdir", e.dir ? 1 : 0);
        m.put("category", category(name, e.dir));
        m.put("property", u.property(path));
        m.put("server_ctime", e.ctime);
        m.put("server_mtime", e.mtime);
        m.put("local_ctime", e.lctime);
        m.put("local_mtime", e.lmtime);
        if (!e.dir) {
            m.put("md5", e.md5);
            m.put("block_list", e.blocks);
            m.put("s3_handle", s3Handle(r, user, path));
        }
        return m;
    }

    private List<Object> entries(Req r, String user, UserSpace u, List<String> paths) {
        List<Object> l = new ArrayList<>();
        for (String p : paths) {
            l.add(entry(r, user, u, p, u.get(p)));
        }
        return l;
    }

    /** Folders first, then files, each by name. */
    private static void sortFoldersFirst(UserSpace u, List<String> paths) {
        paths.sort(Comparator.comparing((String p) -> !u.get(p).dir)
                .thenComparing(p -> UserSpace.name(p), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(p -> UserSpace.name(p)));
    }

    /** page (from 1) with count (or num) entries each; all of them without count. */
    private static List<String> page(Req r, List<String> all) throws IOException {
        long count = r.longParam("count", r.longParam("num", 0));
        if (count <= 0) {
            return all;
        }
        long from = (Math.max(1, r.longParam("page", 1)) - 1) * count;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + count));
    }

    private static String path(Req r, String key) throws IOException {
        String p = UserSpace.norm(r.param(key));
        if (p == null) {
            throw new Fail(-7, "bad " + key);
        }
        return p;
    }

    private Map<String, Object> listOf(String key, List<Object> l) {
        Map<String, Object> m = ok();
        m.put(key, l);
        return m;
    }

    // ---- endpoints ----

    private Map<String, Object> list(Req r, String user, UserSpace u) throws IOException {
        String dir = r.param("dir", "").isEmpty() ? "/" : path(r, "dir");
        if (!u.isDir(dir)) {
            return err(-9, "no such folder");
        }
        List<String> kids = u.under(dir, false);
        sortFoldersFirst(u, kids);
        return listOf("list", entries(r, user, u, page(r, kids)));
    }

    private Map<String, Object> filemetas(Req r, String user, UserSpace u) throws IOException {
        String target = r.param("target");
        List<String> paths = LocalServer.jsonStrings(target);
        if (paths == null && target != null && target.startsWith("[\"") && target.endsWith("\"]")) {
            // the client writes ["<path>"] by concatenation, unescaped
            paths = Arrays.asList(target.substring(2, target.length() - 2));
        }
        if (paths == null || paths.isEmpty()) {
            return err(2, "target missing");
        }
        List<Object> info = new ArrayList<>();
        for (String p : paths) {
            String n = UserSpace.norm(p);
            Entry e = n == null ? null : u.get(n);
            if (e == null) {
                Map<String, Object> m = err(-9, "no such file: " + p);
                m.put("info", new ArrayList<>());
                return m;
            }
            info.add(entry(r, user, u, n, e));
        }
        return listOf("info", info);
    }

    private static int categoryParam(Req r) throws IOException {
        long c = r.longParam("category", -1);
        if (c < 1 || c > 6) {
            throw new Fail(2, "category must be 1..6");
        }
        return (int) c;
    }

    private Map<String, Object> categorylist(Req r, String user, UserSpace u) throws IOException {
        int c = categoryParam(r);
        List<String> l = new ArrayList<>();
        for (String p : u.under("/", true)) {
            if (category(UserSpace.name(p), u.get(p).dir) == c) {
                l.add(p);
            }
        }
        return listOf("list", entries(r, user, u, page(r, l)));
    }

    private Map<String, Object> categoryinfo(Req r, UserSpace u) throws IOException {
        List<Integer> cats = new ArrayList<>();
        if (r.has("category")) {
            cats.add(categoryParam(r));
        } else {
            for (int i = 1; i <= 6; i++) {
                cats.add(i);
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        for (int c : cats) {
            long count = 0, size = 0;
            for (String p : u.under("/", true)) {
                Entry e = u.get(p);
                if (category(UserSpace.name(p), e.dir) == c) {
                    count++;
                    size += e.size;
                }
            }
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("count", count);
            one.put("size", size);
            one.put("errno", 0);
            info.put(String.valueOf(c), one);
        }
        Map<String, Object> m = ok();
        m.put("info", info);
        return m;
    }

    private Map<String, Object> search(Req r, String user, UserSpace u) throws IOException {
        String key = r.param("key", "");
        if (key.isEmpty()) {
            return err(2, "key missing");
        }
        String dir = r.param("dir", "").isEmpty() ? "/" : path(r, "dir");
        if (!u.isDir(dir)) {
            return err(-9, "no such folder");
        }
        String k = key.toLowerCase(Locale.ROOT);
        List<String> hits = new ArrayList<>();
        for (String p : u.under(dir, r.has("recursion"))) {
            if (UserSpace.name(p).toLowerCase(Locale.ROOT).contains(k)) {
                hits.add(p);
            }
        }
        hits.sort(Comparator.comparing((String p) -> !u.get(p).dir));
        return listOf("list", entries(r, user, u, page(r, hits)));
    }

    private static List<String> blockList(Req r) throws IOException {
        List<String> l = LocalServer.jsonStrings(r.param("block_list"));
        if (l == null) {
            throw new Fail(2, "block_list missing");
        }
        for (String b : l) {
            if (!b.matches("[0-9a-fA-F]{32}")) {
                throw new Fail(2, "bad block md5 " + b);
            }
        }
        return l;
    }

    private Map<String, Object> created(String path, Entry e) {
        Map<String, Object> m = ok();
        m.put("fs_id", e.fsId);
        m.put("path", path);
        m.put("ctime", e.ctime);
        m.put("mtime", e.mtime);
        m.put("isdir", e.dir ? 1 : 0);
        m.put("size", e.dir ? 0 : e.size);
        if (!e.dir) {
            m.put("md5", e.md5);
        }
        return m;
    }

    private Map<String, Object> create(Req r, UserSpace u) throws IOException {
        String path = path(r, "path");
        if (r.longParam("isdir", 0) != 0) {
            return created(path, u.mkdir(path));
        }
        int mode = r.has("norename") ? UserSpace.CREATE_NORENAME : UserSpace.CREATE;
        return putFile(r, u, path, mode);
    }

    private Map<String, Object> update(Req r, UserSpace u) throws IOException {
        return putFile(r, u, path(r, "path"), UserSpace.UPDATE);
    }

    private Map<String, Object> putFile(Req r, UserSpace u, String path, int mode) throws IOException {
        long size = r.longParam("size", -1);
        if (size < 0) {
            throw new Fail(2, "size missing");
        }
        long now = UserSpace.now();
        String done = u.putFile(path, size, blockList(r), r.longParam("local_ctime", now),
                r.longParam("local_mtime", now), mode, server.quota());
        return created(done, u.get(done));
    }

    private Map<String, Object> filemanager(Req r, UserSpace u) throws IOException {
        if (!"delete".equals(r.param("opera"))) {
            return err(2, "unknown opera");
        }
        List<String> paths = LocalServer.jsonStrings(r.param("filelist"));
        if (paths == null || paths.isEmpty()) {
            return err(2, "filelist missing");
        }
        List<Object> info = new ArrayList<>();
        int errno = 0;
        for (String p : paths) {
            int e = u.delete(UserSpace.norm(p));
            if (e != 0 && e != -9) {
                errno = 12;
            }
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("path", p);
            one.put("errno", e);
            info.add(Arrays.asList(one));
        }
        Map<String, Object> m = err(errno, null);
        m.put("info", info);
        return m;
    }

    private Map<String, Object> precreate(Req r, UserSpace u) throws IOException {
        path(r, "path");
        long size = r.longParam("size", -1);
        if (size < 0) {
            throw new Fail(2, "size missing");
        }
        List<String> blocks = blockList(r);
        if (u.used() + size > server.quota()) {
            return err(-10, "no space left");
        }
        Map<String, Object> m = ok();
        m.put("block_list", u.needed(blocks, size));
        return m;
    }

    private Map<String, Object> pset(Req r, String user, UserSpace u) throws IOException {
        List<String> raw = LocalServer.jsonStrings(r.param("path_list"));
        String schannel = r.param("schannel", "0");
        List<String> channels = LocalServer.jsonStrings(r.param("channel_list", "[]"));
        if (raw == null || raw.isEmpty() || channels == null
                || (!schannel.equals("0") && channels.isEmpty())) {
            return err(2, "path_list or channel_list missing");
        }
        List<String> paths = new ArrayList<>();
        for (String p : raw) {
            String n = UserSpace.norm(p);
            if (n == null || u.get(n) == null) {
                return err(-3, "no such file: " + p);
            }
            paths.add(n);
        }
        for (String c : channels) {
            if (!LocalServer.isReceiver(c)) {
                return err(2, "bad receiver " + c);
            }
        }
        UserSpace.Share s = u.share(paths, schannel, channels, r.param("pwd"));
        Map<String, Object> m = ok();
        m.put("shareid", s.id);
        m.put("link", link(r, user, s));
        // schannel 3 (message) and 2 (mail): the service sends the link to each receiver.
        if (!schannel.equals("0")) {
            List<String> names = new ArrayList<>();
            for (String p : paths) {
                names.add(UserSpace.name(p));
            }
            String text = user + " shared with you: " + String.join(", ", names) + " " + m.get("link")
                    + (s.pwd == null || s.pwd.isEmpty() ? "" : " password: " + s.pwd);
            for (String c : channels) {
                server.deliver(c, text);
            }
        }
        return m;
    }

    static String link(Req r, String user, UserSpace.Share s) {
        return "http://" + r.host() + "/s/" + LocalServer.hex(user) + "-" + s.id;
    }

    private Map<String, Object> judgeshare(Req r, UserSpace u) throws IOException {
        String p = UserSpace.norm(r.param("filename"));
        if (p == null || (!p.equals("/") && u.get(p) == null)) {
            return err(-9, "no such folder");
        }
        Map<String, Object> m = ok();
        m.put("property", p.equals("/") ? -1 : u.property(p));
        return m;
    }

    private Map<String, Object> filediff(Req r, String user, UserSpace u) throws IOException {
        UserSpace.DiffPage page = u.diff(r.param("cursor"));
        Map<String, Object> entries = new LinkedHashMap<>();
        for (Map.Entry<String, Object> it : page.items.entrySet()) {
            Map<String, Object> m;
            if (it.getValue() instanceof Entry) {
                m = entry(r, user, u, it.getKey(), (Entry) it.getValue());
                m.put("isdelete", 0);
            } else {
                UserSpace.Change c = (UserSpace.Change) it.getValue();
                m = new LinkedHashMap<>();
                m.put("fs_id", c.fsId);
                m.put("path", c.path);
                m.put("server_filename", UserSpace.name(c.path));
                m.put("size", 0);
                m.put("isdir", c.dir ? 1 : 0);
                m.put("md5", "");
                m.put("server_mtime", c.time);
                m.put("isdelete", 1);
            }
            if (!m.containsKey("md5")) {
                m.put("md5", "");
            }
            entries.put(it.getKey(), m);
        }
        Map<String, Object> m = ok();
        m.put("reset", page.reset);
        m.put("has_more", page.more);
        m.put("cursor", page.cursor);
        m.put("entries", entries);
        return m;
    }

    /** <data>/.server/server.properties may name a version; without one the asker's is echoed. */
    private Map<String, Object> version(Req r) throws IOException {
        Properties p = server.settings();
        String v = p.getProperty("version", r.param("version", ""));
        if (v.isEmpty()) {
            return err(2, "no version");
        }
        Map<String, Object> m = ok();
        m.put("version", v);
        m.put("detail", p.getProperty("version.detail", ""));
        m.put("url", p.getProperty("version.url", ""));
        m.put("force_update", Integer.parseInt(p.getProperty("version.force_update", "0").trim()));
        return m;
    }

    /** One device (its uid) binds to one user; -12 when the request carries no device data. */
    private Map<String, Object> binding(Req r, String user) throws IOException {
        String device = r.param("uid", "");
        if (device.isEmpty() || r.param("encryptdata", "").isEmpty()) {
            return err(-12, "device not registered");
        }
        int errno;
        String owner;
        synchronized (server) {
            Properties b = server.bindings();
            owner = b.getProperty(device);
            if (owner == null) {
                b.setProperty(device, user);
                server.saveBindings(b);
                owner = user;
                errno = 0;
            } else {
                errno = -13;
            }
        }
        Map<String, Object> m = err(errno, null);
        m.put("total", server.quota());
        m.put("incspace", 0);
        m.put("owner", owner.equals(user) ? 1 : 0);
        return m;
    }
}
