/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader, not served by a registry):
 * the called members only. It really downloads over HTTP (HttpURLConnection, so the JVM's proxy
 * settings apply) into the given folder, resumes with a Range request after a pause, keeps one
 * record per URL for as long as the process lives, and calls the registered listeners on the main
 * thread. Bytes go to <file>.temp and are renamed to the file when complete.
 */
package org.wlf.filedownloader;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileDownloader {
    private static volatile FileDownloadConfiguration sConfig;
    private static final List<OnFileDownloadStatusListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<String, DownloadFileInfo> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Long> DETECTED = new ConcurrentHashMap<>();
    private static final Map<String, Task> TASKS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        sConfig = configuration;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        LISTENERS.remove(listener);
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        return url == null ? null : FILES.get(url);
    }

    /** Asks the server for the file's size; a URL that already has a record is reported as existing. */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        if (FILES.containsKey(url)) {
            main(new Runnable() { public void run() { listener.onDetectUrlFileExist(url); } });
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection c = open(url);
                    c.setRequestMethod("HEAD");
                    int code = c.getResponseCode();
                    final long size = c.getContentLengthLong();
                    c.disconnect();
                    if (code >= 400) throw new IOException("HTTP " + code);
                    DETECTED.put(url, size);
                    String path = new URL(url).getPath();
                    final String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
                    final String dir = sConfig != null ? sConfig.getFileDownloadDir()
                            : Environment.getExternalStorageDirectory().getAbsolutePath();
                    main(new Runnable() { public void run() { listener.onDetectNewDownloadFile(url, name, dir, size); } });
                } catch (final Exception e) {
                    main(new Runnable() {
                        public void run() {
                            listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(String.valueOf(e.getMessage()), e));
                        }
                    });
                }
            }
        }, "FileDownloader-detect").start();
    }

    /** Makes the record (at once, so getDownloadFile finds it) and starts downloading into saveDir/fileName. */
    public static void createAndStart(String url, String saveDir, String fileName) {
        if (!FILES.containsKey(url)) {
            Long size = DETECTED.get(url);
            FILES.put(url, new DownloadFileInfo(IDS.incrementAndGet(), url, new File(saveDir, fileName).getAbsolutePath(),
                    size == null || size < 0 ? 0 : size));
        }
        start(url);
    }

    /** Starts or goes on with the download of a URL that has a record. */
    public static synchronized void start(String url) {
        DownloadFileInfo info = FILES.get(url);
        Task running = TASKS.get(url);
        if (running != null) {
            running.paused = false; // a pause that the task has not acted on yet is called off
            return;
        }
        if (info == null || (info.status == DownloadFileInfo.Status.COMPLETED && new File(info.getFilePath()).exists())) {
            return;
        }
        Task task = new Task(info);
        TASKS.put(url, task);
        info.status = DownloadFileInfo.Status.WAITING;
        notify(info, DownloadFileInfo.Status.WAITING, null);
        new Thread(task, "FileDownloader-" + info.getId()).start();
    }

    public static void pause(String url) {
        Task task = TASKS.get(url);
        if (task != null) task.paused = true;
    }

    /** Stops the download, drops its record and, when asked, its file. */
    public static void delete(String url, boolean deleteDownloadedFile, final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info = FILES.remove(url);
        if (info == null) {
            if (listener != null) main(new Runnable() {
                public void run() {
                    listener.onDeleteDownloadFileFailed(null, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("no download for this url"));
                }
            });
            return;
        }
        Task task = TASKS.remove(url);
        if (task != null) task.deleted = true;
        if (listener != null) main(new Runnable() { public void run() { listener.onDeleteDownloadFilePrepared(info); } });
        new File(info.getFilePath() + ".temp").delete();
        final boolean ok = !deleteDownloadedFile || !new File(info.getFilePath()).exists() || new File(info.getFilePath()).delete();
        if (listener != null) main(new Runnable() {
            public void run() {
                if (ok) listener.onDeleteDownloadFileSuccess(info);
                else listener.onDeleteDownloadFileFailed(info, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("cannot delete " + info.getFilePath()));
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        String ascii = url;
        try {
            ascii = new URI(url).toASCIIString(); // non-ASCII path characters percent-encoded, as HTTP needs
        } catch (URISyntaxException e) {
            // sent as given
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ascii).openConnection();
        int timeout = sConfig != null ? sConfig.getConnectTimeout() : 15 * 1000;
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        return c;
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void notify(final DownloadFileInfo info, final int status, final Object extra) {
        main(new Runnable() {
            public void run() {
                for (OnFileDownloadStatusListener l : LISTENERS) {
                    switch (status) {
                        case DownloadFileInfo.Status.WAITING: l.onFileDownloadStatusWaiting(info); break;
                        case DownloadFileInfo.Status.PREPARING: l.onFileDownloadStatusPreparing(info); break;
                        case DownloadFileInfo.Status.PREPARED: l.onFileDownloadStatusPrepared(info); break;
                        case DownloadFileInfo.Status.DOWNLOADING:
                            float[] s = (float[]) extra;
                            l.onFileDownloadStatusDownloading(info, s[0], (long) s[1]);
                            break;
                        case DownloadFileInfo.Status.PAUSED: l.onFileDownloadStatusPaused(info); break;
                        case DownloadFileInfo.Status.COMPLETED: l.onFileDownloadStatusCompleted(info); break;
                        default: l.onFileDownloadStatusFailed(info.getUrl(), info, (FileDownloadStatusFailReason) extra);
                    }
                }
            }
        });
    }

    private static final class Task implements Runnable {
        final DownloadFileInfo info;
        volatile boolean paused;
        volatile boolean deleted;

        Task(DownloadFileInfo info) {
            this.info = info;
        }

        private boolean stopped() {
            if (deleted) {
                new File(info.getFilePath() + ".temp").delete();
                return true;
            }
            synchronized (FileDownloader.class) {
                if (!paused) return false;
                info.status = DownloadFileInfo.Status.PAUSED;
                TASKS.remove(info.getUrl(), this);
            }
            FileDownloader.notify(info, DownloadFileInfo.Status.PAUSED, null);
            return true;
        }

        public void run() {
            String url = info.getUrl();
            File temp = new File(info.getFilePath() + ".temp");
            String type = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED;
            try {
                info.status = DownloadFileInfo.Status.PREPARING;
                FileDownloader.notify(info, DownloadFileInfo.Status.PREPARING, null);
                if (stopped()) return;
                long from = temp.length();
                HttpURLConnection c = open(url);
                if (from > 0) c.setRequestProperty("Range", "bytes=" + from + "-");
                int code = c.getResponseCode();
                if (code >= 400) {
                    type = FileDownloadStatusFailReason.TYPE_URL_ILLEGAL;
                    throw new IOException("HTTP " + code);
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) from = 0;
                long length = c.getContentLengthLong();
                info.fileSize = length < 0 ? 0 : from + length;
                info.downloadedSize = from;
                info.status = DownloadFileInfo.Status.PREPARED;
                FileDownloader.notify(info, DownloadFileInfo.Status.PREPARED, null);
                info.status = DownloadFileInfo.Status.DOWNLOADING;
                type = FileDownloadStatusFailReason.TYPE_DOWNLOAD_FILE_ERROR;
                temp.getParentFile().mkdirs();
                long start = System.currentTimeMillis(), last = 0, got = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp, from > 0)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        got += n;
                        info.downloadedSize += n;
                        long now = System.currentTimeMillis();
                        if (stopped()) return;
                        if (info.fileSize > 0 && now - last >= 200) {
                            last = now;
                            float speed = got / 1024f / Math.max(1, now - start) * 1000f;
                            long remaining = speed > 0 ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
                            FileDownloader.notify(info, DownloadFileInfo.Status.DOWNLOADING, new float[]{speed, remaining});
                        }
                    }
                }
                if (stopped()) return;
                if (info.fileSize == 0) info.fileSize = info.downloadedSize;
                File target = new File(info.getFilePath());
                target.delete();
                if (!temp.renameTo(target)) throw new IOException("cannot rename " + temp + " to " + target);
                info.status = DownloadFileInfo.Status.COMPLETED;
                TASKS.remove(url, this);
                FileDownloader.notify(info, DownloadFileInfo.Status.COMPLETED, null);
            } catch (Exception e) {
                TASKS.remove(url, this);
                if (deleted) return;
                info.status = DownloadFileInfo.Status.ERROR;
                if (e instanceof SocketTimeoutException) type = FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT;
                FileDownloader.notify(info, DownloadFileInfo.Status.ERROR, new FileDownloadStatusFailReason(url, String.valueOf(e.getMessage()), type, e));
            }
        }
    }
}
