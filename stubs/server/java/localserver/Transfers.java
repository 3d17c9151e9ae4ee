/*
 * Part of the local stand-in for the cloud servers: what the client reaches outside the JSON API.
 *   /pcs/file       download (Range -> 206), batchdownload (zip of a folder), and the cookie-less
 *                   signed form used by s3_handle (&uk=..&sign=..)
 *   /pcs/block      block upload (multipart part "FileNode"), answered with Content-MD5
 *   /pcs/thumbnail  an image scaled to fit size=c<W>_u<H>
 *   /rest/2.0/pcs/  file?method=meta, share?method=create|cancel (access_token or BDUSS)
 *   /s/<link>       a share link: the shared file's bytes, or a zip of the shared items
 *   /oauth/2.0/     authorize (a sign-in form; the access token issued is the BDUSS), login_success,
 *                   userinfo (the token's user name), register (a device using the token) and
 *                   revoke (the token is refused from then on, until the user signs in again)
 *   /statistics     statistics upload, stored as received
 *   /netdisk/duty_mobi/  the agreement page (<data>/.server/agreement.html when present)
 * Errors here carry an HTTP status and {"error_code":..}: 31045 token invalid, 31066 no such file,
 * 31023 bad request.
 */
package localserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import localserver.LocalServer.Fail;
import localserver.LocalServer.Req;

final class Transfers {
    private static final int BAD = 31023, TOKEN = 31045, GONE = 31066;
    private final LocalServer server;

    Transfers(LocalServer server) {
        this.server = server;
    }

    private static Fail fail(int status, int code, String msg) {
        return new Fail(status, code, msg);
    }

    private static String user(Req r, String token) {
        String u = LocalServer.userOf(token);
        if (u == null) {
            throw fail(403, TOKEN, "BDUSS missing or invalid");
        }
        return u;
    }

    private static String path(Req r) throws IOException {
        String p = UserSpace.norm(r.param("path"));
        if (p == null) {
            throw fail(400, BAD, "bad path");
        }
        return p;
    }

    // ---- /pcs/ ----

    void pcs(Req r) throws Exception {
        switch (r.sub) {
            case "file":
                file(r);
                return;
            case "block":
                block(r);
                return;
            case "thumbnail":
                thumbnail(r);
                return;
            default:
                throw fail(404, BAD, "unknown " + r.sub);
        }
    }

    private void file(Req r) throws Exception {
        String path = path(r);
        String user;
        String sign = r.param("sign");
        if (sign != null && r.param("uk") != null) {
            user = user(r, r.param("uk"));
            if (!sign.equals(server.sign(user, path))) {
                throw fail(403, TOKEN, "bad signature");
            }
        } else {
            user = user(r, r.cookie("BDUSS"));
        }
        UserSpace u = server.space(user);
        File f = u.file(path);
        String method = r.param("method", "download");
        if (method.equals("download")) {
            if (!f.isFile()) {
                throw fail(404, GONE, "no such file");
            }
            sendFile(r, f, UserSpace.name(path), server.downloadRate());
        } else if (method.equals("batchdownload")) {
            if (!f.exists()) {
                throw fail(404, GONE, "no such folder");
            }
            String zipname = r.param("zipname", f.getName() + ".zip");
            List<File> items = new ArrayList<>();
            items.add(f);
            sendZip(r, items, zipname);
        } else {
            throw fail(400, BAD, "unknown method " + method);
        }
    }

    private static String disposition(String name) {
        return "attachment; filename*=UTF-8''" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * The whole file (200) or one range of it (206); the body is never compressed. A rate above 0
     * (bytes per second) paces the body to that speed.
     */
    static void sendFile(Req r, File f, String name, long rate) throws IOException {
        long len = f.length(), start = 0, end = len - 1;
        int status = 200;
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            boolean ok = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (ok) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, len - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                ok = start < len && start <= end;
            }
            if (!ok) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                throw fail(416, BAD, "range not satisfiable");
            }
            status = 206;
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        r.ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.ex.getResponseHeaders().set("Content-Disposition", disposition(name));
        long count = end - start + 1;
        r.ex.sendResponseHeaders(status, count <= 0 ? -1 : count);
        if (count <= 0) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(start);
            OutputStream out = r.ex.getResponseBody();
            byte[] buf = new byte[rate > 0 ? (int) Math.max(1024, Math.min(64 * 1024, rate / 10)) : 64 * 1024];
            long began = System.nanoTime(), sent = 0;
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
                sent += n;
                if (rate > 0) {
                    out.flush();
                    long ahead = sent * 1000 / rate - (System.nanoTime() - began) / 1000000;
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
            }
        }
    }

    /** A zip streamed as it is written; each item (file or folder) sits at the top of it. */
    static void sendZip(Req r, List<File> items, String zipname) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", "application/zip");
        r.ex.getResponseHeaders().set("Content-Disposition", disposition(zipname));
        r.ex.sendResponseHeaders(200, 0);
        try (ZipOutputStream zip = new ZipOutputStream(r.ex.getResponseBody())) {
            for (File f : items) {
                addToZip(zip, f, f.getName());
            }
        }
    }

    private static void addToZip(ZipOutputStream zip, File f, String name) throws IOException {
        if (f.isDirectory()) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            File[] list = f.listFiles();
            if (list != null) {
                for (File c : list) {
                    addToZip(zip, c, name + "/" + c.getName());
                }
            }
        } else if (f.isFile()) {
            ZipEntry e = new ZipEntry(name);
            e.setTime(f.lastModified());
            zip.putNextEntry(e);
            Files.copy(f.toPath(), zip);
            zip.closeEntry();
        }
    }

    /** Stores the multipart part "FileNode" as a block and answers with its md5 in Content-MD5. */
    private void block(Req r) throws Exception {
        UserSpace u = server.space(user(r, r.cookie("BDUSS")));
        path(r);
        String type = r.header("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!m.find()) {
            throw fail(400, BAD, "not multipart");
        }
        byte[] body = r.body();
        int[] part = findPart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), "FileNode");
        if (part == null) {
            throw fail(400, BAD, "no FileNode part");
        }
        if (part[1] > UserSpace.BLOCK) {
            throw fail(400, BAD, "block over 4 MiB");
        }
        String md5 = u.putBlock(body, part[0], part[1]);
        r.ex.getResponseHeaders().set("Content-MD5", md5);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("md5", md5);
        r.json(200, out);
    }

    /** {offset, length} of the content of the part with this name, or null. */
    static int[] findPart(byte[] body, byte[] delim, String name) {
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headStart = at + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) {
                return null;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int start = headEnd + 4;
            byte[] next = new byte[delim.length + 2];
            next[0] = '\r';
            next[1] = '\n';
            System.arraycopy(delim, 0, next, 2, delim.length);
            int end = indexOf(body, next, start);
            if (end < 0) {
                return null;
            }
            if (head.contains("name=\"" + name + "\"")) {
                return new int[] {start, end - start};
            }
            at = end + 2;
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (a[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void thumbnail(Req r) throws Exception {
        UserSpace u = server.space(user(r, r.cookie("BDUSS")));
        File f = u.file(path(r));
        if (!f.isFile()) {
            throw fail(404, GONE, "no such file");
        }
        Matcher m = Pattern.compile("c(\\d+)_u(\\d+)").matcher(r.param("size", ""));
        if (!m.matches()) {
            throw fail(400, BAD, "size must be c<W>_u<H>");
        }
        int w = Math.max(1, Integer.parseInt(m.group(1))), h = Math.max(1, Integer.parseInt(m.group(2)));
        BufferedImage src = ImageIO.read(f);
        if (src == null) {
            throw fail(415, BAD, "not an image");
        }
        double s = Math.min(1.0, Math.min(w / (double) src.getWidth(), h / (double) src.getHeight()));
        int tw = Math.max(1, (int) Math.round(src.getWidth() * s));
        int th = Math.max(1, (int) Math.round(src.getHeight() * s));
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, tw, th);
        g.drawImage(src, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bos);
        r.send(200, "image/jpeg", bos.toByteArray());
    }

    // ---- /rest/2.0/pcs/ ----

    void rest(Req r) throws Exception {
        String token = r.param("access_token");
        String user = token != null && !token.isEmpty() ? tokenUser(r) : user(r, r.cookie("BDUSS"));
        UserSpace u = server.space(user);
        String path = path(r);
        String key = r.sub + "?" + r.param("method", "");
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (u) {
            u.reconcile();
            UserSpace.Entry e = u.get(path);
            if (e == null && !key.equals("share?cancel")) {
                throw fail(404, GONE, "no such file");
            }
            switch (key) {
                case "file?meta": {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("fs_id", e.fsId);
                    m.put("path", path);
                    m.put("ctime", e.ctime);
                    m.put("mtime", e.mtime);
                    m.put("md5", e.dir ? "" : e.md5);
                    m.put("block_list", e.dir ? "" : LocalServer.GSON.toJson(e.blocks));
                    m.put("size", e.dir ? 0 : e.size);
                    m.put("isdir", e.dir ? 1 : 0);
                    boolean sub = false;
                    for (String p : e.dir ? u.under(path, false) : new ArrayList<String>()) {
                        sub |= u.get(p).dir;
                    }
                    m.put("ifhassubdir", sub ? 1 : 0);
                    List<Object> list = new ArrayList<>();
                    list.add(m);
                    out.put("list", list);
                    break;
                }
                case "share?create": {
                    List<String> one = new ArrayList<>();
                    one.add(path);
                    UserSpace.Share s = u.share(one, "pcs", new ArrayList<>(), null);
                    List<Object> list = new ArrayList<>();
                    list.add(FileApi.link(r, user, s));
                    out.put("list", list);
                    break;
                }
                case "share?cancel":
                    if (!u.unshare(path)) {
                        throw fail(404, GONE, "no link for this path");
                    }
                    break;
                default:
                    throw fail(400, BAD, "unknown " + key);
            }
        }
        out.put("request_id", System.nanoTime());
        r.json(200, out);
    }

    // ---- /s/<link> ----

    void link(Req r) throws Exception {
        int dash = r.sub.lastIndexOf('-');
        String user = dash < 0 ? null : LocalServer.userOf(r.sub.substring(0, dash));
        if (user == null || !new File(server.data, user).isDirectory()) {
            throw fail(404, GONE, "no such link");
        }
        UserSpace u = server.space(user);
        List<File> items = new ArrayList<>();
        synchronized (u) {
            UserSpace.Share s = u.meta.shares.get(r.sub.substring(dash + 1));
            if (s == null) {
                throw fail(404, GONE, "no such link");
            }
            if (s.pwd != null && !s.pwd.isEmpty() && !s.pwd.equals(r.param("pwd"))) {
                throw fail(403, BAD, "this link needs its pwd");
            }
            for (String p : s.paths) {
                if (u.file(p).exists()) {
                    items.add(u.file(p));
                }
            }
        }
        if (items.isEmpty()) {
            throw fail(404, GONE, "the shared items are gone");
        }
        if (items.size() == 1 && items.get(0).isFile()) {
            sendFile(r, items.get(0), items.get(0).getName(), server.downloadRate());
        } else {
            sendZip(r, items, items.size() == 1 ? items.get(0).getName() + ".zip" : "share.zip");
        }
    }

    // ---- /oauth/2.0/ ----

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final String REVOKED = "oauth-revoked.properties", DEVICES = "oauth-devices.properties";

    /** The user of the request's access_token; a missing, bad or revoked token is refused. */
    private String tokenUser(Req r) throws IOException {
        String token = r.param("access_token");
        String user = user(r, token);
        if (server.records(REVOKED).containsKey(token)) {
            throw fail(401, TOKEN, "access token revoked");
        }
        return user;
    }

    void oauth(Req r) throws Exception {
        Map<String, Object> out = new LinkedHashMap<>();
        switch (r.sub) {
            case "login_success":
                r.send(200, "text/html; charset=utf-8",
                        "<html><body><p>Signed in.</p></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            case "userinfo":
                out.put("username", tokenUser(r));
                r.json(200, out);
                return;
            case "register": {
                String user = tokenUser(r);
                String imei = r.param("imei", "");
                if (imei.isEmpty()) {
                    throw fail(400, BAD, "imei missing");
                }
                synchronized (server) {
                    Properties p = server.records(DEVICES);
                    p.setProperty(imei, user + " " + r.param("client_id", ""));
                    server.saveRecords(DEVICES, p, "device imei = user client_id");
                }
                r.json(200, out);
                return;
            }
            case "revoke": {
                String token = r.param("access_token");
                tokenUser(r);
                synchronized (server) {
                    Properties p = server.records(REVOKED);
                    p.setProperty(token, String.valueOf(System.currentTimeMillis()));
                    server.saveRecords(REVOKED, p, "revoked access token = when");
                }
                r.json(200, out);
                return;
            }
            case "authorize":
                break;
            default:
                throw fail(404, BAD, "unknown " + r.sub);
        }
        String name = r.param("username", ""), pwd = r.param("password", "");
        String note = "";
        if (r.ex.getRequestMethod().equals("POST")) {
            // In this stub, any non-empty name and password sign in, and the token comes from the
            // name alone, so the password is never compared with anything; a real OAuth
            // authorization server issues a token only after checking the credentials against an
            // account.
            if (!name.isEmpty() && !pwd.isEmpty()) {
                String token = LocalServer.hex(name);
                synchronized (server) {
                    Properties p = server.records(REVOKED);
                    if (p.remove(token) != null) {
                        server.saveRecords(REVOKED, p, "revoked access token = when");
                    }
                }
                r.ex.getResponseHeaders().add("Set-Cookie", "BDUSS=" + token + "; Path=/");
                r.ex.getResponseHeaders().set("Location", "http://" + r.host()
                        + "/oauth/2.0/login_success#expires_in=2592000&access_token=" + token
                        + "&scope=basic");
                r.ex.sendResponseHeaders(302, -1);
                return;
            }
            note = "<p>Enter a name and a password.</p>";
        }
        String action = html(r.ex.getRequestURI().toString());
        String page = "<html><body><form method=\"post\" action=\"" + action + "\">" + note
                + "<p>Name <input name=\"username\" value=\"" + html(name) + "\"></p>"
                + "<p>Password <input type=\"password\" name=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>";
        r.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- /statistics, agreement ----

    void statistics(Req r) throws Exception {
        server.record("statistics", r);
        r.json(200, FileApi.err(0, null));
    }

    void agreement(Req r) throws Exception {
        File f = new File(server.serverDir, "agreement.html");
        byte[] page = f.isFile() ? Files.readAllBytes(f.toPath())
                : ("<html><body><h3>Terms of use</h3><p>This is a local server. The files you upload"
                + " are kept in its data folder on this machine and are shown to no one but you and"
                + " those you share links with.</p></body></html>").getBytes(StandardCharsets.UTF_8);
        r.send(200, "text/html; charset=utf-8", page);
    }
}
