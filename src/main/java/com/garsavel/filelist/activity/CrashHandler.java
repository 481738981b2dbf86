/*
 * Installs one process-wide handler for uncaught exceptions. init stores the context, keeps the
 * previous default handler and puts this one in its place. uncaughtException logs the thread name
 * and the stored context, then passes the exception on to the kept handler.
 */
package com.garsavel.filelist.activity;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the screen it happened on, then hands it on to the handler
 * that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipped when this handler is already the default, so a second init can't keep it as its
        // own predecessor and make uncaughtException call itself again and again.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + " on " + mContext, ex);
        // With no earlier handler the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
