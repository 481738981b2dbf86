/*
 * Declares a loader that takes a type and a file URL and reports through a callback.
 */
package com.garsavel.youer.flash;

public interface Onload {
    /**
     * 加载数据
     */
    void load(int type, String fileUrl, ILoadCallback callback);
}
