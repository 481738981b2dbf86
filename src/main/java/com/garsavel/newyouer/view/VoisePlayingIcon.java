/*
 * start and stop toggle a flag. While it is set, every onDraw advances a frame counter and
 * schedules another draw 120 ms later, which makes a self-running animation. stop() ends the loop,
 * and all bars then rest at 30% height.
 */
package com.garsavel.newyouer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The "now playing" sign of a list row: four bars that rise and fall while started. */
public class VoisePlayingIcon extends View {
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    public VoisePlayingIcon(Context context) {
        this(context, null);
    }

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF8C00"));
    }

    public void start() {
        playing = true;
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four bars and three gaps of equal width fill the view. A width of 70 gives w=10.
        float w = getWidth() / (BARS * 2f - 1), h = getHeight();
        for (int i = 0; i < BARS; i++) {
            // |((frame + 3i) % 10) - 5| forms a triangle wave from 5 down to 0 and back, mapped to
            // heights 0.3..1.0. For frame 0 and bar 0 this gives 5, so full height. The offset of
            // 3 per bar keeps neighbouring bars out of phase.
            float level = playing ? 0.3f + 0.7f * Math.abs(((frame + i * 3) % 10) - 5) / 5f : 0.3f;
            canvas.drawRect(i * 2 * w, h * (1 - level), i * 2 * w + w, h, paint);
        }
        if (playing) {
            frame++;
            // Once stop() clears the flag, the next draw schedules nothing and the animation ends.
            postInvalidateDelayed(120);
        }
    }
}
