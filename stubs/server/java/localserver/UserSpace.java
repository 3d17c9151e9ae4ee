/*
 * Part of the local stand-in for the cloud servers: one user's storage. The files are a plain
 * folder tree under <data>/<user>/files; meta.json keeps what the tree cannot hold (fs_id, server
 * and local times, block md5s, the change log that file diff cursors point into, share links).
 * reconcile() brings the metadata in line with the tree, so files changed by hand show up too.
 * Callers hold the lock of this object (synchronized (space)) around every use.
 */
package localserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class UserSpace {
    static final long BLOCK = 4L << 20;
    static final int DIFF_PAGE = 1000;
    static final int CREATE = 0, CREATE_NORENAME = 1, UPDATE = 2;

    final File dir, files, blocks, tmp;
    private final File metaFile;
    Meta meta;

    static final class Meta {
        long nextFsId = 1;
        long seq;
        TreeMap<String, Entry> entries = new TreeMap<>();
        List<Change> log = new ArrayList<>();
        Map<String, Share> shares = new LinkedHashMap<>();
    }

    static final class Entry {
        long fsId;
        boolean dir;
        long size;
        String md5;
        List<String> blocks;
        long ctime, mtime, lctime, lmtime;
        /** lastModified of the file on disk when the md5 was taken. */
        long diskTime;
    }

    /** One step of the change log; the cursor of file diff is the seq of the last step seen. */
    static final class Change {
        long seq;
        String path;
        boolean del;
        boolean dir;
        long fsId;
        long time;
    }

    static final class Share {
        String id;
        List<String> paths;
        String schannel;
        List<String> channels;
        String pwd;
        long ctime;
    }

    UserSpace(File dir) throws IOException {
        this.dir = dir;
        files = new File(dir, "files");
        blocks = new File(dir, "blocks");
        tmp = new File(dir, "tmp");
        metaFile = new File(dir, "meta.json");
        for (File d : new File[] {files, blocks, tmp}) {
            if (!d.isDirectory() && !d.mkdirs()) {
                throw new IOException("cannot create " + d);
            }
        }
        if (metaFile.isFile()) {
            meta = LocalServer.GSON.fromJson(new String(Files.readAllBytes(metaFile.toPath()),
                    StandardCharsets.UTF_8), Meta.class);
        }
        if (meta == null) {
            meta = new Meta();
        }
    }

    void save() throws IOException {
        File t = new File(tmp, "meta.json.new");
        Files.write(t.toPath(), LocalServer.GSON.toJson(meta).getBytes(StandardCharsets.UTF_8));
        Files.move(t.toPath(), metaFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- paths ----

    /** "/a//b/" -> "/a/b"; null for a path that is not absolute or has "." / ".." parts. */
    static String norm(String p) {
        if (p == null || !p.startsWith("/")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : p.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..") || part.indexOf(0) >= 0) {
                return null;
            }
            sb.append('/').append(part);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    File file(String path) {
        return path.equals("/") ? files : new File(files, path.substring(1));
    }

    Entry get(String path) {
        return meta.entries.get(path);
    }

    boolean isDir(String path) {
        if (path.equals("/")) {
            return true;
        }
        Entry e = get(path);
        return e != null && e.dir;
    }

    /** Every path under dir (not dir itself), in path order; only direct children unless deep. */
    List<String> under(String dir, boolean deep) {
        String prefix = dir.equals("/") ? "/" : dir + "/";
        List<String> out = new ArrayList<>();
        for (String p : meta.entries.subMap(prefix, prefix + Character.MAX_VALUE).keySet()) {
            if (deep || p.indexOf('/', prefix.length()) < 0) {
                out.add(p);
            }
        }
        return out;
    }

    long used() {
        long n = 0;
        for (Entry e : meta.entries.values()) {
            n += e.dir ? 0 : e.size;
        }
        return n;
    }

    int property(String path) {
        for (Share s : meta.shares.values()) {
            if (s.paths.contains(path)) {
                return 0;
            }
        }
        return -1;
    }

    private void log(String path, boolean del, Entry e) {
        Change c = new Change();
        c.seq = ++meta.seq;
        c.path = path;
        c.del = del;
        c.dir = e.dir;
        c.fsId = e.fsId;
        c.time = now();
        meta.log.add(c);
    }

    /** Logs a change of something the entry shows (e.g. its share property). */
    void touched(String path) {
        Entry e = get(path);
        if (e != null) {
            log(path, false, e);
        }
    }

    // ---- the tree on disk ----

    /** Brings the metadata in line with the folder tree, logging what changed. */
    void reconcile() throws IOException {
        TreeMap<String, File> seen = new TreeMap<>();
        walk(files, "", seen);
        boolean changed = false;
        for (Iterator<Map.Entry<String, Entry>> it = meta.entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Entry> me = it.next();
            File f = seen.get(me.getKey());
            if (f == null || f.isDirectory() != me.getValue().dir) {
                // Logged before the removal: TreeMap's remove may move the next entry into me.
                log(me.getKey(), true, me.getValue());
                it.remove();
                changed = true;
            }
        }
        for (Map.Entry<String, File> se : seen.entrySet()) {
            File f = se.getValue();
            Entry e = get(se.getKey());
            if (e == null) {
                e = newEntry(f.isDirectory());
                e.ctime = e.mtime = e.lctime = e.lmtime = f.lastModified() / 1000;
                if (!e.dir) {
                    hash(e, f);
                }
                meta.entries.put(se.getKey(), e);
                log(se.getKey(), false, e);
                changed = true;
            } else if (!e.dir && (e.size != f.length() || e.diskTime != f.lastModified())) {
                hash(e, f);
                e.mtime = now();
                log(se.getKey(), false, e);
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    private void walk(File d, String path, Map<String, File> into) {
        File[] list = d.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String p = path + "/" + f.getName();
            into.put(p, f);
            if (f.isDirectory()) {
                walk(f, p, into);
            }
        }
    }

    private Entry newEntry(boolean isDir) {
        Entry e = new Entry();
        e.fsId = meta.nextFsId++;
        e.dir = isDir;
        return e;
    }

    /** Block md5s (4 MiB blocks) and the file md5 the client computes for the same content. */
    private static void hash(Entry e, File f) throws IOException {
        List<String> list = new ArrayList<>();
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = md5();
            long inBlock = 0;
            int n;
            while ((n = in.read(buf, 0, (int) Math.min(buf.length, BLOCK - inBlock))) > 0) {
                md.update(buf, 0, n);
                inBlock += n;
                if (inBlock == BLOCK) {
                    list.add(hex(md.digest()));
                    inBlock = 0;
                }
            }
            if (inBlock > 0) {
                list.add(hex(md.digest()));
            }
        }
        e.size = f.length();
        e.blocks = list;
        e.md5 = fileMd5(list, e.size);
        e.diskTime = f.lastModified();
    }

    /** Under 4 MiB the md5 of the content (its one block); else the md5 of ["b0","b1",...]. */
    static String fileMd5(List<String> blockList, long size) {
        if (size >= BLOCK) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < blockList.size(); i++) {
                sb.append(i > 0 ? "," : "").append('"').append(blockList.get(i)).append('"');
            }
            return md5(sb.append(']').toString().getBytes(StandardCharsets.UTF_8));
        }
        return blockList.isEmpty() ? md5(new byte[0]) : blockList.get(0).toLowerCase();
    }

    static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] b) {
        return hex(md5().digest(b));
    }

    static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- changes the client asks for ----

    /** Creates the folder and any missing parents; -8 when the path is already taken. */
    Entry mkdir(String path) throws IOException {
        if (path == null || path.equals("/")) {
            throw new LocalServer.Fail(-7, "bad path");
        }
        if (get(path) != null) {
            throw new LocalServer.Fail(-8, "already exists");
        }
        Entry e = mkdirs(path);
        save();
        return e;
    }

    private Entry mkdirs(String path) throws IOException {
        if (path.equals("/")) {
            return null;
        }
        Entry e = get(path);
        if (e != null) {
            if (!e.dir) {
                throw new LocalServer.Fail(-8, "a file is in the way: " + path);
            }
            return e;
        }
        mkdirs(parent(path));
        File f = file(path);
        if (!f.mkdir() && !f.isDirectory()) {
            throw new IOException("cannot create " + f);
        }
        e = newEntry(true);
        e.ctime = e.mtime = e.lctime = e.lmtime = now();
        meta.entries.put(path, e);
        log(path, false, e);
        return e;
    }

    /** "a.txt" -> "a(1).txt", ... the first free name in the same folder. */
    private String freeName(String path) {
        String dirPart = parent(path), name = name(path);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String p = (dirPart.equals("/") ? "" : dirPart) + "/" + base + "(" + i + ")" + ext;
            if (get(p) == null) {
                return p;
            }
        }
    }

    /** A file of this user with the same content, which a commit can copy instead of blocks. */
    private String sameContent(String md5, long size) {
        for (Map.Entry<String, Entry> me : meta.entries.entrySet()) {
            Entry e = me.getValue();
            if (!e.dir && e.size == size && md5.equals(e.md5) && file(me.getKey()).isFile()) {
                return me.getKey();
            }
        }
        return null;
    }

    /** The blocks of the list still to be sent; none when the content is here already. */
    List<String> needed(List<String> blockList, long size) {
        if (sameContent(fileMd5(blockList, size), size) != null) {
            return Collections.emptyList();
        }
        List<String> need = new ArrayList<>();
        for (String b : blockList) {
            if (!new File(blocks, b.toLowerCase()).isFile() && !need.contains(b)) {
                need.add(b);
            }
        }
        return need;
    }

    /** Stores one uploaded block under its md5 and returns the md5. */
    String putBlock(byte[] b, int off, int len) throws IOException {
        MessageDigest md = md5();
        md.update(b, off, len);
        String m = hex(md.digest());
        File t = File.createTempFile("block", ".part", tmp);
        try (OutputStream out = new FileOutputStream(t)) {
            out.write(b, off, len);
        }
        Files.move(t.toPath(), new File(blocks, m).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return m;
    }

    /**
     * Commit (CREATE, CREATE_NORENAME) or overwrite (UPDATE) a file from its block list. The
     * content comes from the stored blocks, or from a file with the same md5 (rapid upload).
     * Returns the path used, which differs from the one asked for when CREATE renames.
     */
    String putFile(String path, long size, List<String> blockList, long lctime, long lmtime, int mode,
                   long quota) throws IOException {
        if (path == null || path.equals("/")) {
            throw new LocalServer.Fail(-7, "bad path");
        }
        Entry old = get(path);
        if (mode == UPDATE) {
            if (old == null || old.dir) {
                throw new LocalServer.Fail(-9, "no such file");
            }
        } else if (old != null) {
            if (mode == CREATE_NORENAME) {
                throw new LocalServer.Fail(-8, "already exists");
            }
            path = freeName(path);
            old = null;
        }
        if (used() - (old == null ? 0 : old.size) + size > quota) {
            throw new LocalServer.Fail(-10, "no space left");
        }
        List<String> lower = new ArrayList<>();
        for (String b : blockList) {
            lower.add(b.toLowerCase());
        }
        String md5 = fileMd5(lower, size);
        File t = assemble(lower, size, md5);
        try {
            mkdirs(parent(path));
        } catch (LocalServer.Fail f) {
            t.delete();
            throw f;
        }
        File target = file(path);
        Files.move(t.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Entry e = old != null ? old : newEntry(false);
        if (old == null) {
            e.ctime = now();
        }
        e.mtime = now();
        e.size = size;
        e.blocks = lower;
        e.md5 = md5;
        e.lctime = lctime;
        e.lmtime = lmtime;
        e.diskTime = target.lastModified();
        meta.entries.put(path, e);
        log(path, false, e);
        for (String b : new HashSet<>(lower)) {
            new File(blocks, b).delete();
        }
        save();
        return path;
    }

    private File assemble(List<String> blockList, long size, String md5) throws IOException {
        File t = File.createTempFile("commit", ".part", tmp);
        boolean all = true;
        for (String b : blockList) {
            all &= new File(blocks, b).isFile();
        }
        if (all) {
            try (OutputStream out = new FileOutputStream(t)) {
                for (String b : blockList) {
                    Files.copy(new File(blocks, b).toPath(), out);
                }
            }
        } else {
            String same = sameContent(md5, size);
            if (same == null) {
                t.delete();
                throw new LocalServer.Fail(2, "blocks missing, upload them again");
            }
            Files.copy(file(same).toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (t.length() != size) {
            t.delete();
            throw new LocalServer.Fail(2, "size does not match the blocks");
        }
        return t;
    }

    /** Deletes a file or a folder with everything under it; -9 when there is nothing there. */
    int delete(String path) throws IOException {
        if (path == null || path.equals("/")) {
            return -7;
        }
        Entry e = get(path);
        if (e == null) {
            return -9;
        }
        removeTree(file(path));
        List<String> gone = e.dir ? under(path, true) : new ArrayList<>();
        gone.add(0, path);
        for (String p : gone) {
            log(p, true, meta.entries.remove(p));
        }
        save();
        return 0;
    }

    // ---- file diff ----

    static final class DiffPage {
        boolean reset, more;
        String cursor;
        /** path -> Entry (present) or Change (deleted), in order. */
        final Map<String, Object> items = new LinkedHashMap<>();
    }

    /**
     * Cursor "null" (or one this server does not know) starts over: reset, then every present
     * item in pages. A cursor "<seq>" returns the changes after that step; "<seq>.<hex path>"
     * continues a full listing after that path. Both use only URL-safe characters.
     */
    DiffPage diff(String cursor) {
        DiffPage page = new DiffPage();
        long from = -1;
        String after = null;
        if (cursor != null && cursor.matches("\\d{1,18}(\\.[0-9a-f]*)?")) {
            int dot = cursor.indexOf('.');
            from = Long.parseLong(dot < 0 ? cursor : cursor.substring(0, dot));
            if (dot >= 0) {
                after = unhex(cursor.substring(dot + 1));
            }
        }
        if (from < 0 || from > meta.seq || (after != null && after.isEmpty())) {
            from = meta.seq;
            after = "";
            page.reset = true;
        }
        if (after != null) {
            long at = from;
            String last = null;
            for (Map.Entry<String, Entry> me : meta.entries.tailMap(after, false).entrySet()) {
                if (page.items.size() == DIFF_PAGE) {
                    page.more = true;
                    break;
                }
                page.items.put(me.getKey(), me.getValue());
                last = me.getKey();
            }
            page.cursor = page.more ? at + "." + LocalServer.hex(last) : String.valueOf(at);
            return page;
        }
        int i = firstAfter(from);
        List<Change> taken = meta.log.subList(i, Math.min(meta.log.size(), i + DIFF_PAGE));
        page.more = i + taken.size() < meta.log.size();
        page.cursor = String.valueOf(taken.isEmpty() ? from : taken.get(taken.size() - 1).seq);
        for (Change c : taken) {
            page.items.remove(c.path);
            Entry e = get(c.path);
            page.items.put(c.path, e != null && !c.del ? e : c);
        }
        return page;
    }

    private int firstAfter(long seq) {
        int lo = 0, hi = meta.log.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (meta.log.get(mid).seq <= seq) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    private static String unhex(String h) {
        if ((h.length() & 1) != 0) {
            return "";
        }
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---- shares ----

    Share share(List<String> paths, String schannel, List<String> channels, String pwd) throws IOException {
        Share s = new Share();
        byte[] r = new byte[6];
        new java.security.SecureRandom().nextBytes(r);
        s.id = hex(r);
        s.paths = paths;
        s.schannel = schannel;
        s.channels = channels;
        s.pwd = pwd;
        s.ctime = now();
        meta.shares.put(s.id, s);
        for (String p : paths) {
            touched(p);
        }
        save();
        return s;
    }

    /** Drops the links that share exactly this one path (a PCS link cancel). */
    boolean unshare(String path) throws IOException {
        boolean any = meta.shares.values().removeIf(s -> s.paths.size() == 1 && s.paths.get(0).equals(path));
        if (any) {
            touched(path);
            save();
        }
        return any;
    }

    private static void removeTree(File f) throws IOException {
        File[] list = f.isDirectory() ? f.listFiles() : null;
        if (list != null) {
            for (File c : list) {
                removeTree(c);
            }
        }
        Files.deleteIfExists(f.toPath());
    }
}
