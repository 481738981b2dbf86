package com.garsavel.newyouer.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.target.ViewTarget;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric runs this in place of DemoApplication (its "Test" + name rule). Robolectric keeps one
 * class loader for all tests, so Glide's one-time tag id, set by each application's onCreate, is
 * cleared first (with its mark that a view already used it). Android would run FileDownloader's
 * download service (in its own process) when the app binds it; Robolectric runs no service by
 * itself, so the service is created here and handed to the binds. Both sides of FileDownloader then
 * share one JVM, where the service's creation takes the one static receiver of download messages
 * over: the app side's receiver, set once per JVM by the library, gets it back. The library also
 * batches its callbacks behind one pending main-thread message, which Robolectric drops at the end
 * of a test and the batch would wait for in the next tests: they are posted one by one.
 * Android ends the app's process, with its timer and threads, where Robolectric only ends the test:
 * the registration's try count starts anew here, and at the test's end the report timer stops and
 * what the registration threads still hand to the main thread (which goes on into the next test)
 * is dropped.
 */
public class TestDemoApplication extends DemoApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        regNum = 1;
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.set(null, false);
            Field receiver = MessageSnapshotFlow.class.getDeclaredField("receiver");
            receiver.setAccessible(true);
            MessageSnapshotFlow.MessageReceiver appSide = (MessageSnapshotFlow.MessageReceiver) receiver.get(MessageSnapshotFlow.getImpl());
            Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
            shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, service),
                    Robolectric.buildService(service).create().get().onBind(new Intent()));
            if (appSide != null) {
                MessageSnapshotFlow.getImpl().setReceiver(appSide);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FileDownloader.setGlobalPost2UIInterval(0);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        reportTask.cancel();
        try {
            Field handler = DemoApplication.class.getDeclaredField("handler");
            handler.setAccessible(true);
            handler.set(this, new Handler(Looper.getMainLooper(), message -> true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
