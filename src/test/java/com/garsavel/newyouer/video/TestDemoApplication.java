package com.garsavel.newyouer.video;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of DemoApplication (its "Test" + name rule). Robolectric keeps one
 * class loader for all tests, so Glide's one-time tag id, set by each application's onCreate, is
 * cleared first.
 */
public class TestDemoApplication extends DemoApplication {
    @Override
    public void onCreate() {
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
