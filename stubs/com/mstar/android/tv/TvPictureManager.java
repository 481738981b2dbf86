/*
 * Stand-in for the TV board's picture settings (com.mstar.android.tv.TvPictureManager), a device
 * that isn't here: it keeps the backlight level (0..100) in memory.
 */
package com.mstar.android.tv;

public class TvPictureManager {
    private static TvPictureManager instance;
    private int backlight = 100;

    public static synchronized TvPictureManager getInstance() {
        if (instance == null) {
            instance = new TvPictureManager();
        }
        return instance;
    }

    public int getBacklight() {
        return backlight;
    }

    public void setBacklight(int value) {
        backlight = Math.max(0, Math.min(100, value));
    }
}
