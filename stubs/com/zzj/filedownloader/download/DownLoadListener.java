/* Stand-in for the called members of the com.zzj file downloader (not served): a task's events. */
package com.zzj.filedownloader.download;

import com.zzj.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

public interface DownLoadListener {
    void onStart(SQLDownLoadInfo info);

    void onProgress(SQLDownLoadInfo info, boolean isSupportBreakpoint);

    void onStop(SQLDownLoadInfo info, boolean isSupportBreakpoint);

    void onSuccess(SQLDownLoadInfo info);

    void onError(SQLDownLoadInfo info);
}
