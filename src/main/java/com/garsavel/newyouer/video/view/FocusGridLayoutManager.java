/*
 * A GridLayoutManager that adds nothing beyond the span count given to its constructor.
 */
package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** The grids' layout manager. */
public class FocusGridLayoutManager extends GridLayoutManager {
    public FocusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
