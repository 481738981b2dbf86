/*
 * Callbacks an operation uses to report completion and file changes.
 */
package com.garsavel.filelist.list;

public interface IOperationProgressListener {
    public void onFinish();
    public void onFileChanged();
}
