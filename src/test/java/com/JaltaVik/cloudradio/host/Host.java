package com.JaltaVik.cloudradio.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.AppInitializer;

import com.karumi.dexter.Dexter;

import net.danlew.android.joda.JodaTimeInitializer;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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

    /**
     * What Android does at the start of the app's process, which Robolectric leaves out: runs the
     * androidx.startup provider's initializer (the time zones of the date library) and begins with
     * no permission request pending in Dexter and a new event bus (Robolectric empties the main
     * looper between tests, which would leave the old bus waiting for a delivery it had queued).
     * Starts the stand-in server (once per JVM) and registers the MP3 decoder (once per test).
     */
    public static StandInServer start() {
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(JodaTimeInitializer.class);
        try {
            Field dexter = Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FakeMp3Decoder.register();
        return StandInServer.start();
    }

    /**
     * Runs the main looper, its clock moved on by the real time that passed, and gives the app's
     * real threads 2 ms at a time, until the condition holds or the real-time timeout passes.
     */
    public static boolean runUntil(BooleanSupplier condition, Duration realTimeout) throws InterruptedException {
        long last = System.nanoTime();
        long deadline = last + realTimeout.toNanos();
        while (true) {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now >= deadline) {
                return false;
            }
            Thread.sleep(2);
        }
    }
}
