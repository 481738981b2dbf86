/*
 * Robolectric shadows for GifDrawable and GifInfoHandle. The constructors and drawing hooks have
 * empty bodies, and the only state is a running flag, so start, stop and isRunning agree with each
 * other while no frame is ever decoded.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * android-gif-drawable decodes in a native library that only Android has: in tests its drawable
 * draws nothing (the list rows that show it still bind). Use with
 * {@code @Config(instrumentedPackages = "pl.droidsonroids.gif", shadows = {ShadowGifDrawable.class, ShadowGifDrawable.Handle.class})}.
 */
@Implements(GifDrawable.class)
public class ShadowGifDrawable {
    private boolean running;

    /**
     * An empty constructor, so no native handle is opened for the asset file descriptor.
     */
    @Implements(GifInfoHandle.class)
    public static class Handle {
        @Implementation
        protected void __constructor__(AssetFileDescriptor afd) {
        }
    }

    /**
     * Empty, so a drawable built from a resource id reads no data.
     */
    @Implementation
    protected void __constructor__(Resources res, int id) {
    }

    @Implementation
    protected void __constructor__(GifInfoHandle handle, GifDrawable old, ScheduledThreadPoolExecutor executor, boolean onDraw) {
    }

    @Implementation
    protected void start() {
        running = true;
    }

    @Implementation
    protected void stop() {
        running = false;
    }

    @Implementation
    protected boolean isRunning() {
        return running;
    }

    @Implementation
    protected void draw(Canvas canvas) {
    }

    @Implementation
    protected void onBoundsChange(Rect bounds) {
    }

    /**
     * Drawable.setVisible reports whether visibility changed. Returning false reports no change,
     * and no animation is restarted.
     */
    @Implementation
    protected boolean setVisible(boolean visible, boolean restart) {
        return false;
    }

    @Implementation
    protected void invalidateSelf() {
    }

    @Implementation
    protected int getOpacity() {
        // Transparent, in line with draw painting nothing.
        return PixelFormat.TRANSPARENT;
    }

    @Implementation
    protected void setAlpha(int alpha) {
    }

    @Implementation
    protected void setColorFilter(ColorFilter colorFilter) {
    }
}
