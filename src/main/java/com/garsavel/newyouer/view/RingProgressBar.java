/*
 * setProgress clamps the value and posts a redraw. onDraw paints a grey full ring, a green arc
 * that sweeps clockwise from the top, and the percent text centred. The setter and getter
 * synchronise on the view.
 */
package com.garsavel.newyouer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the download progress (0..100) and shows the percent inside.
 */
public class RingProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped: -5 becomes 0 and 150 becomes 100.
        mProgress = Math.max(0, Math.min(100, progress));
        // postInvalidate, rather than invalidate, allows calls from threads other than the UI
        // thread.
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, with a 2px minimum. A 200x200 view gives a
        // 20px stroke.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        // The stroke is centred on the oval's edge. Insetting by the full stroke width keeps the
        // outer half inside the view.
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.rgb(0x2E, 0x9E, 0x5B));
        // -90 degrees is the 12 o'clock position. At 25% the arc sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(getHeight() / 4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so (h - ascent - descent)/2 places the baseline where the glyphs sit
        // vertically centred.
        canvas.drawText(mProgress + "%", getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
