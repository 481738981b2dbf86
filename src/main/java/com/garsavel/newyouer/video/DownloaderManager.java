/*
 * init has to run first. It loads mAllTasks from the table in insertion order, splits it into
 * unfinished and finished lists, and binds the downloader service. Before init, tasks live only in
 * memory and the defaults apply: 2 parallel downloads and 5 retries. startTask either queues a
 * task or creates a library task whose listener is the shared mBridge. Every bridge event updates
 * mBytes and mSpeed and is handed to the task's callbacks plus the global one. Each pause, error
 * or completion frees a slot, and queued tasks then start in first-in, first-out order. The lists
 * and maps are concurrent collections, and the methods that change queue or running state are
 * synchronized on the instance.
 */
package com.garsavel.newyouer.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;

/**
 * The app's download manager. It keeps the download tasks in a SQLite table (with the
 * configuration's extra fields), runs them on liulishuo FileDownloader, at most
 * getMaxDownloadingCount() at a time (the others wait in a queue), and hands each task's events
 * to the callbacks added for it and to the global callback. A task whose file stands at its path
 * is finished: refreshDownloadedFile lists those, refreshTasks the others.
 */
public class DownloaderManager {

    private static final String DB_NAME = "downloader.db";
    private static final String TABLE = "downloader";
    /**
     * Name of the extra field whose value completed() passes, with the token, to
     * DemoApplication.reportFinish when a task finishes.
     */
    private static final String DOWNLOAD_ID = "downloadId";

    /**
     * Created on the first getInstance call. getInstance is synchronized, so two threads can't
     * create two instances.
     */
    private static DownloaderManager sInstance;

    private DownloaderManagerConfiguration mConfiguration;
    private SQLiteDatabase mDb;
    /** Every task, in the order it was added. */
    private final List<FileDownloaderModel> mAllTasks = new CopyOnWriteArrayList<>();
    /** Tasks not finished, and finished ones, as of the last refresh or event. */
    private final List<FileDownloaderModel> mTasks = new CopyOnWriteArrayList<>();
    /**
     * Finished tasks. refreshDownloadedFile fills this list, and completed() adds to it.
     */
    private final List<FileDownloaderModel> mDownloaded = new CopyOnWriteArrayList<>();
    /**
     * Tasks waiting for a free slot, first in, first out: startTask appends and nextTask takes
     * from the front.
     */
    private final List<FileDownloaderModel> mWaitQueue = new CopyOnWriteArrayList<>();
    /**
     * Tasks handed to the downloader, keyed by id. Its size is what limits new starts. An id
     * leaves it on pause, error, completion or delete.
     */
    private final Map<Integer, BaseDownloadTask> mRunning = new ConcurrentHashMap<>();
    /** Each task's callbacks, held weakly: a closed screen's row callbacks go with the screen. */
    private final Map<Integer, Set<FileDownloaderCallback>> mCallbacks = new ConcurrentHashMap<>();
    /** Last known {soFar, total} and speed (bytes/s) of each task. */
    private final Map<Integer, long[]> mBytes = new ConcurrentHashMap<>();
    private final Map<Integer, Long> mSpeed = new ConcurrentHashMap<>();
    /**
     * Gets every task's events in addition to the per-task callbacks. Unlike those, it is held
     * strongly.
     */
    private FileDownloaderCallback mGlobalCallback;

    public static synchronized DownloaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloaderManager();
        }
        return sInstance;
    }

    /**
     * Opens the task table, loads the tasks and connects to the downloader's service.
     */
    public synchronized void init(DownloaderManagerConfiguration configuration) {
        mConfiguration = configuration;
        FileDownloadLog.NEED_LOG = configuration.isDebug();
        if (configuration.getOkHttpClientCustomMaker() != null) {
            FileDownloader.init(configuration.getContext(), configuration.getOkHttpClientCustomMaker());
        }
        // Opening the writable database runs TaskDbHelper.onCreate on first use, or onUpgrade when
        // getDbVersion has been raised, before any row is read.
        mDb = new TaskDbHelper(configuration).getWritableDatabase();
        // A second init reloads everything from the table. Tasks, queue, running map, callbacks
        // and byte records are dropped, and the two refresh calls below rebuild mTasks and
        // mDownloaded against the reloaded mAllTasks.
        mAllTasks.clear();
        mWaitQueue.clear();
        mRunning.clear();
        mCallbacks.clear();
        mBytes.clear();
        mSpeed.clear();
        // Ordered by rowid, which is insertion order, so mAllTasks keeps tasks in the order they
        // were added.
        Cursor c = mDb.query(TABLE, null, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                FileDownloaderModel model = new FileDownloaderModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setFileName(c.getString(c.getColumnIndex("fileName")));
                model.setCategory(c.getString(c.getColumnIndex("category")));
                model.setSubject(c.getString(c.getColumnIndex("subject")));
                model.setGrade(c.getString(c.getColumnIndex("grade")));
                model.setBeginTime(c.getLong(c.getColumnIndex("beginTime")));
                // Each configured extra field is read from the column of the same name and stored
                // as a string.
                for (String field : extFields().keySet()) {
                    model.putExtField(field, c.getString(c.getColumnIndex(field)));
                }
                mAllTasks.add(model);
            }
        } finally {
            c.close();
        }
        refreshTasks();
        refreshDownloadedFile();
        // Once the binding has connected, isReady returns true.
        FileDownloader.getImpl().bindService();
    }

    /**
     * Stores a new task; for a url and path already stored, returns the stored task instead.
     */
    public synchronized FileDownloaderModel addTask(FileDownloaderModel model) {
        // A null model or an empty URL returns null and stores nothing.
        if (model == null || TextUtils.isEmpty(model.getUrl())) {
            return null;
        }
        if (TextUtils.isEmpty(model.getPath())) {
            // With no path given, the file goes under the configured store path, or under the
            // library's default root when none is set, and is named by the MD5 of the URL. So two
            // adds of the same URL without a path share one file.
            String root = mConfiguration == null || TextUtils.isEmpty(mConfiguration.getDownloadStorePath())
                    ? FileDownloadUtils.getDefaultSaveRootPath() : mConfiguration.getDownloadStorePath();
            model.setPath(new File(root, FileDownloadUtils.md5(model.getUrl())).getPath());
        }
        // The id comes from url and path together. The same URL saved to two paths makes two
        // tasks, while repeating both returns the stored task with its stored fields, and the new
        // model's other values are ignored.
        int id = FileDownloadUtils.generateId(model.getUrl(), model.getPath());
        FileDownloaderModel stored = getModel(id);
        if (stored != null) {
            return stored;
        }
        model.setId(id);
        // Before init there is no database. The task is kept in memory only and disappears when
        // init reloads from the table.
        if (mDb != null) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("url", model.getUrl());
            values.put("path", model.getPath());
            values.put("fileName", model.getFileName());
            values.put("category", model.getCategory());
            values.put("subject", model.getSubject());
            values.put("grade", model.getGrade());
            values.put("beginTime", model.getBeginTime());
            for (String field : extFields().keySet()) {
                // Only the extra fields the model has are written. The other extra columns stay
                // NULL in the row.
                if (model.getExtFieldMap().containsKey(field)) {
                    values.put(field, model.getExtFieldValue(field));
                }
            }
            mDb.insert(TABLE, null, values);
        }
        // A new task counts as unfinished until a refresh or its completion event moves it.
        mAllTasks.add(model);
        mTasks.add(model);
        return model;
    }

    public void startTask(int downloadId) {
        startTask(downloadId, null);
    }

    /**
     * Starts the task, or queues it (onWait) while the maximum number of downloads run.
     */
    public synchronized void startTask(int downloadId, FileDownloaderCallback callback) {
        FileDownloaderModel model = getModel(downloadId);
        if (model == null) {
            return;
        }
        // The callback is registered even when the task is already running or is about to be
        // queued, so a reopened screen gets the events still coming.
        addFileDownloadListener(downloadId, callback);
        if (mRunning.containsKey(downloadId)) {
            return;
        }
        // Without a configuration the limit is 2. For example, with a limit of 2 and two tasks
        // running, a third start is queued and gets onWait.
        int max = mConfiguration == null ? 2 : mConfiguration.getMaxDownloadingCount();
        if (mRunning.size() >= max) {
            // Starting a task that is already waiting does not queue it twice, but onWait is sent
            // again.
            if (!mWaitQueue.contains(model)) {
                mWaitQueue.add(model);
            }
            for (FileDownloaderCallback cb : callbacks(downloadId)) {
                cb.onWait(downloadId);
            }
            return;
        }
        // A task that is started while it was also waiting leaves the queue here.
        mWaitQueue.remove(model);
        // Each start builds a new library task on the shared mBridge listener. It retries 5 times
        // by default and reports progress at most every 300 ms.
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setAutoRetryTimes(mConfiguration == null ? 5 : mConfiguration.getAutoRetryTimes())
                .setCallbackProgressMinInterval(300)
                .setListener(mBridge);
        // The configured headers are copied onto each new task, one addHeader per name/value pair.
        Headers headers = mConfiguration == null ? null : mConfiguration.getHeaders();
        for (int i = 0; headers != null && i < headers.size(); i++) {
            task.addHeader(headers.name(i), headers.value(i));
        }
        // Recorded as running before start(), so events that arrive from the start find the slot
        // taken, and isFinish treats the file as not yet finished.
        mRunning.put(downloadId, task);
        task.start();
    }

    /**
     * Pauses a running task, or takes a waiting one out of the queue (onStop).
     */
    public synchronized void pauseTask(int downloadId) {
        FileDownloaderModel model = getModel(downloadId);
        // A waiting task is only taken out of the queue and reported stopped with its last known
        // bytes. The downloader is not called.
        if (model != null && mWaitQueue.remove(model)) {
            long[] bytes = bytes(downloadId);
            for (FileDownloaderCallback cb : callbacks(downloadId)) {
                cb.onStop(downloadId, bytes[0], bytes[1], getProgress(downloadId));
            }
        } else if (mRunning.remove(downloadId) != null) {
            // The entry is removed first, so isDownloading turns false at once. Any paused event
            // the library sends later goes through stopped().
            FileDownloader.getImpl().pause(downloadId);
        }
    }

    /** Takes the first waiting task out of the queue, or null. */
    public synchronized FileDownloaderModel nextTask() {
        // First in, first out. startNext takes tasks from here.
        return mWaitQueue.isEmpty() ? null : mWaitQueue.remove(0);
    }

    /** Removes the task; deleteFile also deletes its file and its partial download. */
    public synchronized void deleteTask(int downloadId, boolean deleteFile) {
        FileDownloaderModel model = getModel(downloadId);
        if (model == null) {
            return;
        }
        // Queue and running entries are dropped first, so startNext can no longer pick the task
        // up. No onStop is sent.
        mWaitQueue.remove(model);
        mRunning.remove(downloadId);
        if (deleteFile) {
            FileDownloader.getImpl().clear(downloadId, model.getPath());
        } else {
            FileDownloader.getImpl().pause(downloadId);
        }
        // remove drops the task from every list, drops its callbacks and byte record, and deletes
        // its table row.
        remove(model);
    }

    /** Removes a finished task and deletes its file. */
    public synchronized void deleteDownLoaded(int downloadId, String path) {
        FileDownloaderModel model = getModel(downloadId);
        if (model != null) {
            remove(model);
        }
        // The file is cleared even when no task has this id, using the path the caller passed.
        FileDownloader.getImpl().clear(downloadId, path);
    }

    public void deleteAllTask() {
        deleteAllTask(null, null, null);
    }

    public void deleteAllTask(String category, String grade, String subject) {
        // filter returns a copy, so deleting while looping never changes the list being read. Null
        // or empty filter values match every task.
        for (FileDownloaderModel model : filter(mTasks, category, grade, subject)) {
            deleteTask(model.getId(), true);
        }
    }

    public void deleteAllDDTask() {
        deleteAllDDTask(null, null, null);
    }

    public void deleteAllDDTask(String category, String grade, String subject) {
        for (FileDownloaderModel model : filter(mDownloaded, category, grade, subject)) {
            deleteDownLoaded(model.getId(), model.getPath());
        }
    }

    public void setGlobalDownloadCallback(FileDownloaderCallback callback) {
        mGlobalCallback = callback;
    }

    public void addFileDownloadListener(int downloadId, FileDownloaderCallback callback) {
        if (callback == null) {
            return;
        }
        Set<FileDownloaderCallback> list = mCallbacks.get(downloadId);
        if (list == null) {
            // A weak set, so owners don't have to remove their callbacks. It is wrapped as
            // synchronized, and callbacks() copies it while holding its lock.
            list = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<FileDownloaderCallback, Boolean>()));
            mCallbacks.put(downloadId, list);
        }
        list.add(callback);
    }

    /** Rebuilds the list of tasks not finished. */
    public void refreshTasks() {
        List<FileDownloaderModel> tasks = new ArrayList<>();
        for (FileDownloaderModel model : mAllTasks) {
            if (!isFinish(model.getId())) {
                tasks.add(model);
            }
        }
        // Updates mTasks in place. retainAll keeps the still-unfinished tasks in their current
        // order, then newly unfinished ones are appended in mAllTasks order. For example, mTasks
        // [A,B] and mAllTasks [A,B,C], with B now finished, gives [A,C].
        mTasks.retainAll(tasks);
        tasks.removeAll(mTasks);
        mTasks.addAll(tasks);
    }

    /** Rebuilds the list of finished tasks. */
    public void refreshDownloadedFile() {
        List<FileDownloaderModel> done = new ArrayList<>();
        for (FileDownloaderModel model : mAllTasks) {
            if (isFinish(model.getId())) {
                done.add(model);
            }
        }
        // The same in-place merge as refreshTasks, keeping the order mDownloaded already has.
        mDownloaded.retainAll(done);
        done.removeAll(mDownloaded);
        mDownloaded.addAll(done);
    }

    public List<FileDownloaderModel> getAllTask() {
        // A copy, so callers can't change the task list through it.
        return new ArrayList<>(mAllTasks);
    }

    public int getTaskCounts() {
        return mTasks.size();
    }

    public int getTaskCounts(String category, String grade, String subject) {
        return filter(mTasks, category, grade, subject).size();
    }

    public int getDownloadCounts() {
        return mDownloaded.size();
    }

    public int getDownloadCounts(String category, String grade, String subject) {
        return filter(mDownloaded, category, grade, subject).size();
    }

    public FileDownloaderModel getFileDownloaderModelByPostion(int position) {
        return at(mTasks, position);
    }

    public FileDownloaderModel getFileDownloaderModelByPostion(int position, String category, String grade, String subject) {
        return at(filter(mTasks, category, grade, subject), position);
    }

    public FileDownloaderModel getFileDownloadedModelByPostion(int position) {
        return at(mDownloaded, position);
    }

    public FileDownloaderModel getFileDownloadedModelByPostion(int position, String category, String grade, String subject) {
        return at(filter(mDownloaded, category, grade, subject), position);
    }

    /** True once the downloader's service is connected. */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public boolean isDownloading(int downloadId) {
        return mRunning.containsKey(downloadId);
    }

    public boolean isWaiting(int downloadId) {
        FileDownloaderModel model = getModel(downloadId);
        return model != null && mWaitQueue.contains(model);
    }

    public boolean isFinish(int downloadId) {
        FileDownloaderModel model = getModel(downloadId);
        // Finished means the task is known, not running, and has a regular file at its path. A
        // running task is never finished, even if its file exists, and a task whose file was
        // removed counts as unfinished again.
        return model != null && !mRunning.containsKey(downloadId) && new File(model.getPath()).isFile();
    }

    public int getProgress(int downloadId) {
        if (isFinish(downloadId)) {
            return 100;
        }
        long[] bytes = bytes(downloadId);
        // Percent from the last known bytes: 512 of 2048 gives 25. A total of 0 or an unknown
        // total gives 0. The product is a long, so large files don't overflow.
        return bytes[1] > 0 ? (int) (bytes[0] * 100 / bytes[1]) : 0;
    }

    public long getTotal(int downloadId) {
        if (isFinish(downloadId)) {
            // For a finished task the size comes from the file on disk, because completed() clears
            // the byte record.
            return new File(getModel(downloadId).getPath()).length();
        }
        return bytes(downloadId)[1];
    }

    /** Bytes per second of the last progress. */
    public long getSpeed(int downloadId) {
        Long speed = mSpeed.get(downloadId);
        // Returns 0 when no progress was seen, or after a stop or completion, since both remove
        // the entry.
        return speed == null ? 0 : speed;
    }

    // ---------------------------------------------------------------------------------------------

    private FileDownloaderModel getModel(int downloadId) {
        // A linear search over all tasks. Every id lookup in this class goes through it.
        for (FileDownloaderModel model : mAllTasks) {
            if (model.getId() == downloadId) {
                return model;
            }
        }
        return null;
    }

    private void remove(FileDownloaderModel model) {
        mAllTasks.remove(model);
        mTasks.remove(model);
        mDownloaded.remove(model);
        // Callbacks go with the task, so a later task with the same id starts with none.
        mCallbacks.remove(model.getId());
        mBytes.remove(model.getId());
        if (mDb != null) {
            mDb.delete(TABLE, "id=?", new String[]{String.valueOf(model.getId())});
        }
    }

    private long[] bytes(int downloadId) {
        long[] bytes = mBytes.get(downloadId);
        if (bytes == null) {
            // With no recorded bytes, the library's own soFar and total for the id are used,
            // without being stored.
            bytes = new long[]{FileDownloader.getImpl().getSoFar(downloadId), FileDownloader.getImpl().getTotal(downloadId)};
        }
        return bytes;
    }

    private Map<String, String> extFields() {
        Map<String, String> fields = mConfiguration == null ? null : mConfiguration.getDbExtField();
        // With no configured extra fields the result is an empty map, so loops over the fields do
        // nothing.
        return fields == null ? new ConcurrentHashMap<String, String>() : fields;
    }

    private Set<FileDownloaderCallback> callbacks(int downloadId) {
        Set<FileDownloaderCallback> set = new LinkedHashSet<>();
        Set<FileDownloaderCallback> list = mCallbacks.get(downloadId);
        if (list != null) {
            // Iterating a synchronized set needs its lock. Copying under the lock lets the
            // callbacks be called without holding it.
            synchronized (list) {
                set.addAll(list);
            }
        }
        // The global callback comes last. Because the result is a set, it is called only once even
        // if it was also added for the task.
        if (mGlobalCallback != null) {
            set.add(mGlobalCallback);
        }
        return set;
    }

    private static FileDownloaderModel at(List<FileDownloaderModel> list, int position) {
        // An out-of-range position gives null; for example, position 3 of a list of 3 tasks.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /** Tasks of the category; grade and subject narrow it when given. No category: all. */
    private static List<FileDownloaderModel> filter(List<FileDownloaderModel> list, String category, String grade, String subject) {
        List<FileDownloaderModel> result = new ArrayList<>();
        for (FileDownloaderModel model : list) {
            // A null or empty filter value matches anything. A category with no grade or subject
            // returns every task in that category.
            if ((TextUtils.isEmpty(category) || category.equals(model.getCategory()))
                    && (TextUtils.isEmpty(grade) || grade.equals(model.getGrade()))
                    && (TextUtils.isEmpty(subject) || subject.equals(model.getSubject()))) {
                result.add(model);
            }
        }
        return result;
    }

    /** Starts waiting tasks while there is room. */
    private void startNext() {
        int max = mConfiguration == null ? 2 : mConfiguration.getMaxDownloadingCount();
        // Each startTask adds to mRunning, so the loop ends once max tasks are running or the
        // queue is empty.
        while (mRunning.size() < max) {
            FileDownloaderModel next = nextTask();
            if (next == null) {
                return;
            }
            startTask(next.getId());
        }
    }

    private void stopped(BaseDownloadTask task, long soFar, long total) {
        int id = task.getId();
        mRunning.remove(id);
        mSpeed.remove(id);
        // A stop before the size is known (total 0) keeps the previous byte record, so the
        // reported progress does not fall to 0.
        if (total > 0) {
            mBytes.put(id, new long[]{soFar, total});
        }
        for (FileDownloaderCallback cb : callbacks(id)) {
            cb.onStop(id, soFar, total, getProgress(id));
        }
        // The freed slot goes to the next waiting task.
        startNext();
    }

    /**
     * Hands the downloader's events of every task on to the task's callbacks. The downloader calls
     * the int variants for files under 2 GB, the long ones for larger files.
     */
    private final FileDownloadLargeFileListener mBridge = new FileDownloadLargeFileListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The int events are widened to the long versions below, so all the handling lives in
            // one place.
            pending(task, (long) soFarBytes, (long) totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            connected(task, etag, isContinue, (long) soFarBytes, (long) totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            progress(task, (long) soFarBytes, (long) totalBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            paused(task, (long) soFarBytes, (long) totalBytes);
        }

        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            int id = task.getId();
            for (FileDownloaderCallback cb : callbacks(id)) {
                // The pending event reaches the callbacks as onStart.
                cb.onStart(id, soFarBytes, totalBytes, getProgress(id));
            }
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            // Records the sizes only, so getProgress is correct before the first progress event.
            // No callback is called.
            mBytes.put(task.getId(), new long[]{soFarBytes, totalBytes});
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            int id = task.getId();
            // task.getSpeed() is read as KB/s and scaled to bytes per second; for example, 150
            // becomes 153600.
            long speed = task.getSpeed() * 1024L;
            mBytes.put(id, new long[]{soFarBytes, totalBytes});
            mSpeed.put(id, speed);
            for (FileDownloaderCallback cb : callbacks(id)) {
                cb.onProgress(id, soFarBytes, totalBytes, speed, getProgress(id));
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            int id = task.getId();
            // The running entry is removed first, so isFinish, and therefore getProgress, sees the
            // file as finished.
            mRunning.remove(id);
            mSpeed.remove(id);
            mBytes.remove(id);
            FileDownloaderModel model = getModel(id);
            if (model != null) {
                // Moved straight across between the lists, without a full refresh.
                mTasks.remove(model);
                if (!mDownloaded.contains(model)) {
                    mDownloaded.add(model);
                }
                DemoApplication app = DemoApplication.getInstance();
                if (app != null) {
                    // Reports the finish with the app's token and the task's downloadId extra
                    // field. It is skipped when no app instance exists.
                    app.reportFinish(app.mToken, model.getExtFieldValue(DOWNLOAD_ID));
                }
            }
            for (FileDownloaderCallback cb : callbacks(id)) {
                cb.onFinish(id, task.getTargetFilePath());
            }
            // Completion frees a slot just as a pause or an error does.
            startNext();
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            stopped(task, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            FileDownloadLog.e(DownloaderManager.this, e, "download %d failed", task.getId());
            // error gives no sizes, so the last known bytes (or the library's own) are passed to
            // stopped() for onStop.
            long[] bytes = bytes(task.getId());
            stopped(task, bytes[0], bytes[1]);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // the same task already runs; its own events follow
        }
    };

    /** The task table: fixed columns plus the configuration's extra fields. */
    private static class TaskDbHelper extends SQLiteOpenHelper {

        private final DownloaderManagerConfiguration mConfig;

        TaskDbHelper(DownloaderManagerConfiguration config) {
            // SQLiteOpenHelper requires a version of at least 1, so a configured 0 or lower opens
            // version 1.
            super(config.getContext(), DB_NAME, null, Math.max(1, config.getDbVersion()));
            mConfig = config;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, url TEXT,"
                    + " path TEXT, fileName TEXT, category TEXT, subject TEXT, grade TEXT, beginTime INTEGER");
            if (mConfig.getDbExtField() != null) {
                for (Map.Entry<String, String> field : mConfig.getDbExtField().entrySet()) {
                    // Each extra field adds one column: the key is the column name and the value
                    // its SQL type. For example, key note with value TEXT appends ", note TEXT".
                    sql.append(", ").append(field.getKey()).append(' ').append(field.getValue());
                }
            }
            db.execSQL(sql.append(')').toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Without an upgrade listener, raising the version leaves the table as it is.
            if (mConfig.getDbUpgradeListener() != null) {
                mConfig.getDbUpgradeListener().onUpgrade(db, oldVersion, newVersion);
            }
        }
    }
}
