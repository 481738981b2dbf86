/*
 * Stand-in for GcsSloop's pager-layoutmanager (com.gcssloop.widget, not served by a registry):
 * only its page listener, which the online list implements; no screen creates the layout manager.
 */
package com.gcssloop.widget;

public class PagerGridLayoutManager {
    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
