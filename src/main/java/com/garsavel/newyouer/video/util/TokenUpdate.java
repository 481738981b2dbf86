/*
 * Calls the application's login when more than 8 hours (28,800,000 ms) have passed since the saved
 * token time, and saves the new time when the Runnable passed to login runs.
 */
package com.garsavel.newyouer.video.util;

import android.content.Context;

import com.garsavel.newyouer.video.DemoApplication;

public class TokenUpdate {
    public static void update(final Context context) {
        final long tokenSaveTime = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getLong("tokenSaveTime", 0);
        final long currentTime = System.currentTimeMillis();

        // refresh the token after 8 hours
        if (currentTime - tokenSaveTime > 28800000) {
            DemoApplication.getInstance().login(new Runnable() {
                @Override
                public void run() {
                    // Saves the time read before login started. With no saved value, the default
                    // of 0 forces a login on first use.
                    context.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putLong("tokenSaveTime", currentTime).apply();
                }
            });
        }
    }
}
