package com.JaltaVik.cloudradio.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The host's part in tests and the start: the stand-in server, and the audio decoder that
 * Robolectric lacks. Nothing here does the app's own work.
 */
public final class Host {
    private Host() {
    }

    /** Starts the stand-in server (once per JVM) and registers the MP3 decoder (once per test). */
    public static StandInServer start() {
        FakeMp3Decoder.register();
        return StandInServer.start();
    }

    /**
     * Runs the main looper 10 ms of fake time, then gives the app's real threads 2 ms of real time,
     * until the condition holds or the real-time timeout passes.
     */
    public static boolean runUntil(BooleanSupplier condition, Duration realTimeout) throws InterruptedException {
        long deadline = System.nanoTime() + realTimeout.toNanos();
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(2);
        }
        return false;
    }
}
