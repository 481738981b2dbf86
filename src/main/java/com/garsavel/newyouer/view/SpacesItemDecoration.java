/*
 * Adds equal left and right gaps to RecyclerView items but drops the outer gap at the start and
 * end of each group of four positions. For example, a space of 10 gives left/right offsets of
 * 0/10, 10/10, 10/10 and 10/0 for positions 0 to 3.
 */
package com.garsavel.newyouer.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        //解决横向滚动的间距问题

        if (parent.getChildLayoutPosition(view) % 4 == 0) {
            outRect.left = 0;
        }
        if(parent.getChildLayoutPosition(view) % 4 == 3){
            outRect.right=0;
        }
        Log.d("dz", "view width: " + view.getWidth()+"outRect:"+outRect.toString());

    }
    /**
     * Multiplies by the system display density and adds 0.5 before truncating, which rounds to the
     * nearest integer, so 10 at density 2.0 gives 20.
     */
    public static int px2dp(float pxSize) {
        return (int) (pxSize * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

}
