/*
 * Stand-in for the servers the app calls, which can't be had here: the content platform
 * (api.platform.example, its file host files.platform.example), the file-list server (api.filelist.example),
 * the apk server (api2.vendor.example), the IP lookup (pv.sohu.com) and the registration server
 * (reg3.platform.example). One small HTTP server on loopback; the app reaches it as an HTTP proxy
 * (useAsProxy()) with a hosts file (stubs/hosts) mapping every host to 127.0.0.1.
 * Every answer is computed from the data folder given at start and from the request:
 *  - folders under the data folder are the platform's file tree (listed, URLs handed out, files served);
 *  - structured lists are JSON arrays of records in dataDir/<request path>.json, filtered by the query;
 *  - sign-in hands out random tokens; the registration (licence) server always refuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class PlatformServer {
    /** Paths this stand-in serves for the Constant prefixes (Constant.X = PLATFORM_URL_HEADER-relative value). */
    public static final String GET_SPECIAL_CONTENT_DATA = "/api/jwfd/special/content?path=";
    public static final String GET_SPECIAL_URLS_DATA = "/api/jwfd/special/urls?path=";
    public static final String GET_SPECIAL_CONTENTS_DATA = "/api/jwfd/special/contents?paths=";
    public static final String GET_WORD_VIDEO = "/api/jxwdownload/wordvideo/list?a=1";
    public static final String COUNT_UNLIMIT = "&start=0&limit=1000";
    /** Base of the URLs handed out for files of the data folder. */
    public static final String FILES = "http://files.platform.example/file/";
    static final String OK = "执行成功";

    private final File dataDir;
    private final HttpServer http;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> downloads = Collections.synchronizedMap(new HashMap<String, String>());
    /** list endpoints backed by dataDir/<path>.json: answer shape "array" (data:[...]), "page" (data:{totalCount,list}), "content" (data:{content}) */
    private static final Map<String, String> LISTS = new HashMap<>();
    static {
        LISTS.put("/api/jxwdownload/grade/list", "array");
        LISTS.put("/api/jxwdownload/publisher/list", "array");
        LISTS.put("/api/teaching/book/list", "array");
        LISTS.put("/api/jxwdownload/filebook2", "page");
        LISTS.put("/api/jxwdownload/filelist2", "page");
        LISTS.put("/api/jxwyouer/video/list", "page");
        LISTS.put("/api/teaching/book/word-videos/list", "page");
        LISTS.put(GET_WORD_VIDEO.substring(0, GET_WORD_VIDEO.indexOf('?')), "page");
        LISTS.put("/api/jwar/video/list", "content");
    }

    private PlatformServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
        http.start();
    }

    public static PlatformServer start(File dataDir) throws IOException { return start(dataDir, 0); }

    public static PlatformServer start(File dataDir, int port) throws IOException { return new PlatformServer(dataDir, port); }

    public int port() { return http.getAddress().getPort(); }

    /** Points this JVM's HttpURLConnection and OkHttp (default ProxySelector) at this server for http:// URLs. */
    public PlatformServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        http.stop(0);
    }

    /** Requests received so far, each "METHOD http://host/path?query" (query as sent, percent-encoded). */
    public List<String> requests() { return new ArrayList<>(requests); }

    /** Tokens handed out by login. */
    public Set<String> tokens() { return new HashSet<>(tokens); }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String full = uri.getHost() != null ? uri.toString() : "http://" + host + uri.toString();
            requests.add(ex.getRequestMethod() + " " + full);
            dispatch(ex, host, uri.getPath(), query(uri.getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void dispatch(HttpExchange ex, String host, String path, Map<String, List<String>> q) throws Exception {
        String p = first(q, "path");
        if (path.startsWith("/file/")) { serveFile(ex, path.substring(6)); return; }
        switch (path) {
            case "/api/jwfd/baseapp/url": fileUrl(ex, first(q, "filePath")); return;
            case "/api/jwfd/special/content":
                if (p.endsWith("/menu.json")) json(ex, 200, ok().put("data", new JSONObject().put("content", listing(dir(p), q))));
                else fileUrl(ex, p);
                return;
            case "/api/jwfd/special/urls": specialUrls(ex, p, first(q, "filenames")); return;
            case "/api/jwfd/special/contents": {
                JSONArray data = new JSONArray();
                for (String m : first(q, "paths").split(",")) {
                    if (m.isEmpty()) continue;
                    File d = file(dir(m));
                    data.put(new JSONObject().put("path", m).put("content", d.isDirectory() ? listing(dir(m), q) : JSONObject.NULL));
                }
                json(ex, 200, ok().put("data", data));
                return;
            }
            case "/api/jxwuser/login": {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                json(ex, 200, ok().put("data", new JSONObject().put("token", token)));
                return;
            }
            case "/api/jxwuser/checktoken":
                json(ex, 200, tokens.contains(first(q, "token")) ? ok() : fail(401, "token无效"));
                return;
            case "/api/jxwuser/timestamp": json(ex, 200, ok().put("data", String.valueOf(System.currentTimeMillis()))); return;
            case "/api/jxwdownload/url": downloadUrl(ex, q); return;
            case "/api/jxwdownload/start":
            case "/api/jxwdownload/finish":
                json(ex, 200, downloads.containsKey(first(q, "downloadId")) ? ok() : fail(404, "downloadId不存在"));
                return;
            case "/api/course/getLessonVideo": {
                JSONObject r = find(path, "lessonId", first(q, "lessonId"));
                if (r == null) json(ex, 404, fail(404, "课程不存在"));
                else json(ex, 200, ok().put("data", new JSONObject().put("videoUrl", absUrl(r.optString("videoUrl")))));
                return;
            }
            case "/oss/youer/filelist": ossList(ex, p, q.containsKey("source")); return;
            case "/oss/getApkUrl": {
                File f = file("apk/" + p);
                json(ex, 200, f.isFile() ? new JSONObject().put("success", true).put("url", url("apk/" + p))
                        : new JSONObject().put("success", false).put("msg", "文件不存在"));
                return;
            }
            case "/cityjson": // pv.sohu.com: the caller's address as the server sees it
                // pv.sohu.com fills cid and cname with the caller's region, but here both are
                // always empty strings. Because the server is bound to the loopback address, cip
                // is always a loopback address rather than the caller's public one.
                send(ex, 200, "application/javascript", ("var returnCitySN = " + new JSONObject().put("cip", ex.getRemoteAddress().getAddress().getHostAddress())
                        .put("cid", "").put("cname", "") + ";").getBytes(StandardCharsets.UTF_8));
                return;
            // registration (licence) server: always refuses
            case "/platform/platformsign.php": send(ex, 200, "text/plain", "901-".getBytes(StandardCharsets.UTF_8)); return;
            case "/api/jxwregister/checkseries":
                json(ex, 200, fail(1, "序列号未注册").put("data", new JSONObject().put("registed", false).put("disabled", false).put("token", "")));
                return;
            case "/api/jxwregister/register": json(ex, 200, fail(1, "注册失败")); return;
            case "/api/jxwuser/status": json(ex, 200, fail(1, "设备未注册").put("data", new JSONObject().put("disable", 1))); return;
            default:
                if (LISTS.containsKey(path)) { list(ex, path, LISTS.get(path), q); return; }
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // --- file tree -------------------------------------------------------------------------------

    /** "a/b/menu.json" or "a/b/" -> "a/b" */
    private static String dir(String menuPath) {
        String d = menuPath.endsWith("menu.json") ? menuPath.substring(0, menuPath.length() - 9) : menuPath;
        while (d.endsWith("/")) d = d.substring(0, d.length() - 1);
        return d;
    }

    /** A file of the data folder; never outside it. */
    private File file(String rel) throws IOException {
        File f = new File(dataDir, rel).getCanonicalFile();
        if (!f.toPath().startsWith(dataDir.getCanonicalFile().toPath())) throw new IOException("outside data folder: " + rel);
        return f;
    }

    private static boolean shown(File f) { return !f.getName().startsWith(".") && !f.getName().equals("menu.json"); }

    private static File[] children(File d) {
        File[] fs = d.listFiles(PlatformServer::shown);
        if (fs == null) return new File[0];
        Arrays.sort(fs);
        return fs;
    }

    /** The entries of folder rel: filename, isfile, etag, filesize, path (folders end in "/"), sonIsDir, intor (folder's .intor file), url/thumbUrl when asked. */
    private JSONArray listing(String rel, Map<String, List<String>> q) throws Exception {
        JSONArray a = new JSONArray();
        boolean needUrl = "true".equals(first(q, "needUrl")), needThumb = "true".equals(first(q, "needThumbUrl"));
        for (File f : children(file(rel))) {
            String fp = rel + "/" + f.getName();
            JSONObject e = new JSONObject().put("filename", f.getName()).put("isfile", f.isFile())
                    .put("etag", Long.toHexString(f.lastModified()) + "-" + Long.toHexString(f.length()))
                    .put("filesize", f.isFile() ? f.length() : 0).put("path", f.isFile() ? fp : fp + "/").put("duration", 0);
            if (f.isDirectory()) {
                boolean sonIsDir = false;
                for (File c : children(f)) sonIsDir |= c.isDirectory();
                e.put("sonIsDir", sonIsDir);
                File intor = new File(f, ".intor");
                e.put("intor", intor.isFile() ? new String(Files.readAllBytes(intor.toPath()), StandardCharsets.UTF_8).trim() : "");
            } else if (needUrl) e.put("url", url(fp));
            if (needThumb && f.isFile()) {
                String base = fp.contains(".") ? fp.substring(0, fp.lastIndexOf('.')) : fp;
                for (String ext : new String[]{".png", ".jpg"})
                    if (!fp.endsWith(ext) && file(base + ext).isFile()) { e.put("thumbUrl", url(base + ext)); break; }
            }
            a.put(e);
        }
        return a;
    }

    /** {code:200,msg,data:{url}} for a file (or a folder's menu.json) of the data folder. */
    private void fileUrl(HttpExchange ex, String rel) throws Exception {
        File f = file(rel);
        boolean menu = rel.endsWith("menu.json") && file(dir(rel)).isDirectory();
        if (f.isFile() || menu) json(ex, 200, ok().put("data", new JSONObject().put("url", url(rel))));
        else json(ex, 404, fail(404, "文件不存在"));
    }

    private void specialUrls(HttpExchange ex, String dirPath, String names) throws Exception {
        JSONArray a = new JSONArray();
        for (String n : names.split(",")) {
            if (n.isEmpty()) continue;
            String rel = dir(dirPath) + "/" + n;
            File f = file(rel);
            if (f.exists()) a.put(new JSONObject().put("filename", n).put("url", url(rel)).put("isfile", f.isFile()));
        }
        json(ex, 200, ok().put("data", a));
    }

    /** File bytes, with Range (206); a folder's menu.json, when no such file, is its entries as a bare array. */
    private void serveFile(HttpExchange ex, String rel) throws Exception {
        File f = file(rel);
        if (!f.isFile() && rel.endsWith("menu.json") && file(dir(rel)).isDirectory()) {
            send(ex, 200, "application/json;charset=utf-8", listing(dir(rel), new HashMap<>()).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!f.isFile()) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] r = range.substring(6).split("-", -1);
            if (r[0].isEmpty()) from = Math.max(0, len - Long.parseLong(r[1]));
            else { from = Long.parseLong(r[0]); if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1])); }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + Long.toHexString(f.lastModified()) + "-" + Long.toHexString(len) + "\"");
        long n = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, n == 0 ? -1 : n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) out.write(buf, 0, k);
        }
    }

    /** File-list server: folder p of the data folder; path of each entry is "/p/name", urlPrex + path is its URL. */
    private void ossList(HttpExchange ex, String p, boolean oss) throws Exception {
        String rel = dir(p);
        File d = file(rel);
        if (rel.isEmpty() || !d.isDirectory()) { json(ex, 404, fail(404, "目录不存在")); return; }
        JSONArray list = new JSONArray();
        for (File f : children(d)) {
            if (!f.isFile()) continue;
            String name = f.getName();
            list.put(new JSONObject().put("fileName", name).put("fileSize", String.valueOf(f.length()))
                    .put("path", "/" + rel + "/" + name).put("fileType", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : ""));
        }
        String prex = FILES.substring(0, FILES.length() - 1);
        JSONObject data = new JSONObject().put("urlPrex", prex).put("totalCount", list.length()).put("list", list);
        JSONObject r = ok().put("data", data);
        if (oss) r.put("urlPrex", prex);
        json(ex, 200, r);
    }

    // --- structured lists --------------------------------------------------------------------------

    private JSONArray records(String path) throws Exception {
        File f = file(path.substring(1) + ".json");
        return f.isFile() ? new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    private JSONObject find(String path, String key, String value) throws Exception {
        JSONArray rs = records(path);
        for (int i = 0; i < rs.length(); i++) if (rs.getJSONObject(i).optString(key).equals(value)) return rs.getJSONObject(i);
        return null;
    }

    /** Records of dataDir/<path>.json whose fields match the query parameters naming them (any of repeated values); start/page/limit page them. */
    private void list(HttpExchange ex, String path, String shape, Map<String, List<String>> q) throws Exception {
        JSONArray rs = records(path), hit = new JSONArray();
        for (int i = 0; i < rs.length(); i++) {
            JSONObject r = rs.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, List<String>> e : q.entrySet())
                if (r.has(e.getKey()) && !e.getValue().contains("") && !e.getValue().contains(r.optString(e.getKey()))) match = false;
            if (match) hit.put(absUrls(new JSONObject(r.toString())));
        }
        int limit = q.containsKey("limit") ? Integer.parseInt(first(q, "limit")) : Integer.MAX_VALUE;
        int start = q.containsKey("start") ? Integer.parseInt(first(q, "start"))
                : q.containsKey("page") && limit != Integer.MAX_VALUE ? (Integer.parseInt(first(q, "page")) - 1) * limit : 0;
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, start); i < hit.length() && page.length() < limit; i++) page.put(hit.get(i));
        Object data = shape.equals("array") ? page : shape.equals("content") ? new JSONObject().put("content", page)
                : new JSONObject().put("totalCount", hit.length()).put("list", page);
        json(ex, 200, ok().put("data", data));
    }

    /** Fields named ...url/...Url holding a path of a data-folder file become URLs on the file host. */
    private JSONObject absUrls(JSONObject r) throws Exception {
        for (String k : new ArrayList<>(keys(r)))
            if (k.toLowerCase().endsWith("url") && r.get(k) instanceof String) r.put(k, absUrl(r.getString(k)));
        return r;
    }

    private String absUrl(String v) {
        try { return v.isEmpty() || v.startsWith("http") || !file(v).isFile() ? v : url(v); } catch (IOException e) { return v; }
    }

    /** /api/jxwdownload/url?resId=: the record of filelist2.json (or word-videos) with that id; url issued now (t=epoch s). */
    private void downloadUrl(HttpExchange ex, Map<String, List<String>> q) throws Exception {
        String id = first(q, "resId");
        JSONObject r = find("/api/jxwdownload/filelist2", "id", id);
        if (r == null) r = find("/api/teaching/book/word-videos/list", "id", id);
        String rel = r == null ? "" : r.optString("filePath", r.optString("videoUrl"));
        if (rel.isEmpty() || rel.startsWith("http") || !file(rel).isFile()) { json(ex, 404, fail(404, "资源不存在")); return; }
        String downloadId = UUID.randomUUID().toString().replace("-", "");
        downloads.put(downloadId, id);
        JSONObject data = new JSONObject().put("url", url(rel) + "?t=" + System.currentTimeMillis() / 1000).put("downloadId", downloadId);
        if (String.valueOf(first(q, "useFor")).contains("NeedThumbUrl") && !r.optString("thumbUrl").isEmpty()) data.put("thumbUrl", absUrl(r.optString("thumbUrl")));
        json(ex, 200, ok().put("data", data));
    }

    // --- helpers -----------------------------------------------------------------------------------

    /** URL on the file host for a data-folder path, each segment percent-encoded. */
    static String url(String rel) {
        StringBuilder b = new StringBuilder(FILES);
        for (String s : rel.split("/")) {
            if (s.isEmpty()) continue;
            if (b.charAt(b.length() - 1) != '/') b.append('/');
            try { b.append(URLEncoder.encode(s, "UTF-8").replace("+", "%20")); } catch (IOException e) { throw new IllegalStateException(e); }
        }
        return b.toString();
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("code", 200).put("msg", OK); }

    private static JSONObject fail(int code, String msg) throws JSONException { return new JSONObject().put("code", code).put("msg", msg); }

    private static List<String> keys(JSONObject o) {
        List<String> ks = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) ks.add(it.next());
        return ks;
    }

    private static String first(Map<String, List<String>> q, String k) { List<String> v = q.get(k); return v == null ? "" : v.get(0); }

    private static Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
        send(ex, status, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) { ex.sendResponseHeaders(status, -1); return; }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
