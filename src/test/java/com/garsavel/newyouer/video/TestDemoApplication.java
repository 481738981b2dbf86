package com.garsavel.newyouer.video;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.bumptech.glide.request.target.ViewTarget;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of DemoApplication (its "Test" + name rule). Robolectric keeps one
 * class loader for all tests, so Glide's one-time tag id, set by each application's onCreate, is
 * cleared first (with its mark that a view already used it). Robolectric binds services to nothing unless told: the downloader's service is
 * created here and bound to its real binder, as Android would.
 */
public class TestDemoApplication extends DemoApplication {
    @Override
    public void onCreate() {
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.set(null, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Class<? extends Service> type : java.util.Arrays.asList(FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class)) {
            Intent intent = new Intent(this, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, type), service.onBind(intent));
        }
        super.onCreate();
    }
}
