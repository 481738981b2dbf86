/*
 * Stand-in for the maker's media service (com.garsavel.system.mediaserver.JhtMediaService), which
 * can't be had here. It answers http://127.0.0.1:SELF_DECRYPT_PORT/EncMedia/playvideo?schema=file|http&url=...
 * on loopback by serving the named file or URL unchanged (byte ranges included); it decodes nothing.
 */
package com.garsavel.system.mediaserver;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.garsavel.newyouer.video.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class JhtMediaService extends Service {
    private static ServerSocket server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        return START_STICKY;
    }

    static synchronized void startServer() {
        if (server != null) return;
        try {
            server = new ServerSocket(Constant.SELF_DECRYPT_PORT, 16, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        final ServerSocket s = server;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!s.isClosed()) {
                    try {
                        final Socket c = s.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(c);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "JhtMediaService");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket c) {
        try (Socket socket = c; OutputStream out = socket.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] line = String.valueOf(in.readLine()).split(" ");
            String range = null;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                if (h.toLowerCase().startsWith("range:")) range = h.substring(6).trim();
            }
            Uri uri = Uri.parse(line.length > 1 ? line[1] : "/");
            String schema = uri.getQueryParameter("schema");
            String target = uri.getQueryParameter("url");
            if (!"/EncMedia/playvideo".equals(uri.getPath()) || target == null) {
                head(out, "404 Not Found", 0, null, null);
                return;
            }
            int q = target.indexOf("%3F");
            if (q >= 0) target = target.substring(0, q) + URLDecoder.decode(target.substring(q), "UTF-8");
            if ("http".equals(schema)) {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://" + target).openConnection();
                if (range != null) conn.setRequestProperty("Range", range);
                int code = conn.getResponseCode();
                head(out, code + " " + conn.getResponseMessage(), conn.getContentLengthLong(),
                        conn.getHeaderField("Content-Range"), conn.getContentType());
                copy(code < 400 ? conn.getInputStream() : conn.getErrorStream(), out, Long.MAX_VALUE);
                return;
            }
            File f = new File(target);
            if (!f.isFile()) {
                head(out, "404 Not Found", 0, null, null);
                return;
            }
            long len = f.length(), from = 0;
            if (range != null && range.matches("bytes=\\d+-\\d*")) from = Math.min(len, Long.parseLong(range.substring(6, range.indexOf('-'))));
            head(out, range != null ? "206 Partial Content" : "200 OK", len - from,
                    range != null ? "bytes " + from + "-" + (len - 1) + "/" + len : null, "application/octet-stream");
            try (InputStream file = new FileInputStream(f)) {
                long skipped = 0;
                while (skipped < from) skipped += file.skip(from - skipped);
                copy(file, out, len - from);
            }
        } catch (IOException e) {
            // the player closed the connection
        }
    }

    private static void head(OutputStream out, String status, long length, String contentRange, String type) throws IOException {
        StringBuilder b = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nConnection: close\r\nAccept-Ranges: bytes\r\n");
        if (length >= 0) b.append("Content-Length: ").append(length).append("\r\n");
        if (contentRange != null) b.append("Content-Range: ").append(contentRange).append("\r\n");
        if (type != null) b.append("Content-Type: ").append(type).append("\r\n");
        out.write(b.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        if (in == null) return;
        try (InputStream src = in) {
            byte[] buf = new byte[8192];
            for (int k; n > 0 && (k = src.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) out.write(buf, 0, k);
        }
    }
}
