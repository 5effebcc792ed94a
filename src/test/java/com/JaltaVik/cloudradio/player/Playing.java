package com.JaltaVik.cloudradio.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.StartPlayerThread;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import android.media.session.MediaSession;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import server.StandInServer;

/**
 * The host's part for the player tests: the stand-in's stations as the lists hand them over, the
 * service starts the app asks for delivered to the service, and the PCM that reaches the audio output.
 */
final class Playing {
    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server = Host.start();
    final AtomicLong pcm = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener pcmCounter = (track, data, format) -> pcm.addAndGet(data.length);
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();
    ServiceController<PlayerService> player;

    Playing() {
        ShadowAudioTrack.addAudioDataListener(pcmCounter);
        // the app's static player state outlives a test in this sandbox
        PlayerService.FTrack = "";
        PlayerService.CurrentTrack = "";
        PlayerService.AlbumName = "";
        PlayerService.ArtCoverUrl = "";
        PlayerService.status = "";
        PlayerService.isPlaying = false;
        PlayerService.StationListenInfo = null;
        PlayerService.ReleaseMe = false;
        StationListenActivity.WakeUpPlayer = false;
    }

    void close() {
        ShadowAudioTrack.removeAudioDataListener(pcmCounter);
        for (ServiceController<?> s : services) {
            try {
                s.destroy();
            } catch (RuntimeException alreadyGone) {
                // a service the app stopped itself
            }
        }
    }

    /** A station as the lists hand it to StartPlayerThread: one listen link of the stand-in. */
    static Station station(int id, String code, String name, int linkId, String form) {
        boolean hls = form.equals("hls");
        return new Station(id, code, name, "slogan", "98.2", "FM", "http://www." + code + ".example/", "",
                "http://cloudradio.example/logos/" + code + ".png", "Berlin", "DE", "", "", "", "", "German", "de", "pop", "Pop",
                "1", "Berlin", "Europe/Berlin", "+01:00", "general", linkId,
                "http://stream.example/" + code + "/" + linkId + "." + (hls ? "m3u8" : form), "64", hls ? "hls" : "mp3",
                form.equals("mp3") || hls ? "1" : "0", null, "0", "0");
    }

    /** Runs StartPlayerThread as the lists do and returns the service start it asks for. */
    Intent startFromList(Station station) throws InterruptedException {
        new Thread(new StartPlayerThread(app, station)).start();
        return nextStart(PlayerService.class);
    }

    /** Runs StartPlayerThread as the lists do. */
    void tap(Station station) {
        new Thread(new StartPlayerThread(app, station)).start();
    }

    /**
     * The next service start the app asked for, of that service (starts of others stay queued).
     * Robolectric lists a bindService intent among the starts: those carry no action and are skipped.
     */
    Intent nextStart(Class<?> service) throws InterruptedException {
        return nextStart(service, i -> true);
    }

    /** The next start of that service that passes wanted (the ones it passes over stay queued). */
    Intent nextStart(Class<?> service, Predicate<Intent> wanted) throws InterruptedException {
        ComponentName name = new ComponentName(app, service);
        Intent[] found = new Intent[1];
        assertTrue("no start of " + service.getSimpleName(), Host.runUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(i);
            }
            for (Intent i : started) {
                if (name.equals(i.getComponent()) && (i.getAction() != null || i.getExtras() != null) && wanted.test(i)) {
                    found[0] = i;
                    started.remove(i);
                    return true;
                }
            }
            return false;
        }, Duration.ofSeconds(20)));
        return found[0];
    }

    /** Drops the service starts asked for so far. */
    void dropStarts() {
        while (shadowOf(app).getNextStartedService() != null) {
            // dropped
        }
        started.clear();
    }

    /** Delivers a start to PlayerService: the first creates it, later ones go to the running one. */
    PlayerService deliver(Intent intent) {
        if (player == null) {
            player = Robolectric.buildService(PlayerService.class, intent);
            services.add(player);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), player.get().onBind(intent));
            return player.create().startCommand(0, 1).get();
        }
        return player.withIntent(intent).startCommand(0, 1).get();
    }

    /** Delivers a start to that service: the first creates it, later ones go to the running one. */
    @SuppressWarnings("unchecked")
    <T extends android.app.Service> T deliver(Class<T> service, Intent intent) {
        for (ServiceController<?> c : services) {
            if (service.isInstance(c.get())) {
                return ((ServiceController<T>) c).withIntent(intent).startCommand(0, 1).get();
            }
        }
        ServiceController<T> c = Robolectric.buildService(service, intent);
        services.add(c);
        return c.create().startCommand(0, 1).get();
    }

    /** Plays the station from a list until its sound reaches the audio output. */
    PlayerService play(Station station) throws InterruptedException {
        PlayerService service = deliver(startFromList(station));
        long before = pcm.get();
        assertTrue("not playing", Host.runUntil(() -> PlayerService.isPlaying && pcm.get() > before, Duration.ofSeconds(30)));
        return service;
    }

    /** The media session's callback, as the system calls it for a controller (a lock screen, a watch). */
    static MediaSession.Callback sessionCallback(PlayerService service) {
        Object handler = ReflectionHelpers.getField(service.getMediaSession().getMediaSession(), "mCallback");
        return ReflectionHelpers.getField(handler, "mCallback");
    }

    /** Waits for the stream's first ICY title to reach PlayerService. */
    String firstTitle() throws InterruptedException {
        assertTrue("no title", Host.runUntil(() -> !PlayerService.CurrentTrack.isEmpty(), Duration.ofSeconds(20)));
        return PlayerService.CurrentTrack;
    }
}
