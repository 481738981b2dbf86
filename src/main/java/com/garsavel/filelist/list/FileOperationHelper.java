/*
 * Deletes the given entries on a new background thread, with folders deleted depth-first. Once
 * every entry has been tried, it posts onFileChanged and then onFinish to the main thread through
 * a Handler on the main looper. A null or empty list starts no thread and sends no callback.
 */
package com.garsavel.filelist.list;

import android.os.Handler;
import android.os.Looper;

import com.garsavel.filelist.fileinfo.FileInfo;
import com.garsavel.filelist.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs file operations off the UI thread and reports to the listener on the UI thread:
 * onFileChanged, then onFinish.
 */
public class FileOperationHelper {
    private static final String TAG = "FileOperation";
    private final IOperationProgressListener mListener;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whatever thread posts to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FileOperationHelper(IOperationProgressListener listener) {
        mListener = listener;
    }

    /** Deletes the files and folders (with their content); true when the work was started. */
    public boolean Delete(ArrayList<FileInfo> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        // A copy, so changes the caller makes to its list after the call don't reach the worker
        // thread.
        final ArrayList<FileInfo> list = new ArrayList<FileInfo>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileInfo info : list) {
                    deleteFile(new File(info.filePath));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFileChanged();
                        mListener.onFinish();
                    }
                });
            }
        }).start();
        return true;
    }

    private void deleteFile(File f) {
        // Children are deleted first, since File.delete fails on a folder that is not empty.
        // listFiles gives null for a plain file or a folder that can't be read.
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A failure is only logged. The other entries still get deleted, and the listener is still
        // called at the end.
        if (!f.delete()) {
            Util.LOG(TAG, "delete failed: " + f);
        }
    }
}
