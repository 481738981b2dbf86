package com.garsavel.newyouer.video;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers for the players: a small media file and running the clock until the player gets somewhere. */
public final class Media {
    private Media() {
    }

    /** About 0.3 s of silent MPEG audio (12 frames of 417 bytes, 128 kbit/s, 44.1 kHz). */
    public static File write(File f) throws IOException {
        return write(f, 12);
    }

    /** Silent MPEG audio of the given number of frames (26 ms each). */
    public static File write(File f, int frames) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < frames; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                out.write(frame);
            }
        }
        return f;
    }

    /** Waits for the application's start-up to have set up the download manager (it does so on a thread). */
    public static void downloaderReady() throws InterruptedException {
        if (!runUntil(() -> DownloaderManager.getInstance().isReady())) {
            throw new AssertionError("download manager not set up");
        }
    }

    /** Advances the main looper's clock (the player's clock too) in small steps until done, at most 10 s. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        return runUntil(done, 20);
    }

    /** Runs the clock for about the given time. */
    public static void run(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The same in steps of the given length (the clock may run ahead of real time), at most 500 steps. */
    public static boolean runUntil(BooleanSupplier done, int stepMs) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(20);
        }
        return false;
    }
}
