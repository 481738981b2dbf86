/*
 * Draws the text as usual. Once setColor has been called, it also draws a 2px rounded outline just
 * inside the view's bounds, but only while the text is not empty.
 */
package com.garsavel.newyouer.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView framed by a coloured outline (the cards' subject and grade badges). */
public class StrokeTextView extends TextView {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private boolean stroke;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
    }

    /** The outline's colour. */
    public void setColor(int color) {
        strokePaint.setColor(color);
        stroke = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With empty text no frame is drawn, so a blank badge disappears completely.
        if (stroke && getText().length() > 0) {
            // The frame is inset 1px, half the 2px stroke, so the line is not clipped. On a 100x40
            // view the frame spans 1..99 by 1..39.
            frame.set(1, 1, getWidth() - 1, getHeight() - 1);
            canvas.drawRoundRect(frame, 6, 6, strokePaint);
        }
    }
}
