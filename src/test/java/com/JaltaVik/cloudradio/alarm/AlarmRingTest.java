/*
 * Drives an alarm through its ringing cycle under Robolectric. Each test saves and arms an alarm
 * for the current minute, fires its AlarmManager entry through the shadow, and passes the
 * resulting service start to AlarmClockService. It then runs the host loop until the alarm screen
 * starts and sound plays, presses stop or snooze or fires the shut-down alarm, and checks the
 * player, the stored enabled flag and the alarms left scheduled. AlarmLauncher's static flags and
 * the static player are shared across tests, so setUp and tearDown reset them. The fixtures come
 * from AlarmsTest.
 */
package com.JaltaVik.cloudradio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Activities.AlarmLauncher;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.services.AlarmClockService;
import com.JaltaVik.cloudradio.util.Database;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The alarm clock's alarm: at its time the alarm rings the station, shows AlarmLauncher, and stops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class AlarmRingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance; it supplies the alarm's hh:mm and the base for the expected
     * shut-down and next-day times.
     */
    private final LocalDateTime start = LocalDateTime.now();
    /**
     * True only after ExoPlayer has rendered more than 20 audio buffers, meaning decoded audio
     * really went out and was not just requested.
     */
    private final BooleanSupplier streamPlays = () -> AlarmClockService.player != null
            && AlarmClockService.player.getAudioDecoderCounters() != null
            && AlarmClockService.player.getAudioDecoderCounters().renderedOutputBufferCount > 20;
    /**
     * Built on the first delivery and then reused, so every later command reaches the same service
     * instance, as Android does for a running service.
     */
    private ServiceController<AlarmClockService> service;

    @Before
    public void setUp() {
        Host.start();
        AlarmsTest.startJoda(app);
        AlarmsTest.addFavourite(app);
        // These statics outlive a test, so a stop or snooze left over from an earlier test would
        // change how the next alarm behaves.
        AlarmLauncher.ActivityAlive = false;
        AlarmLauncher.stopped = false;
        AlarmLauncher.Snoozing = false;
    }

    @After
    public void tearDown() {
        AlarmLauncher.ActivityAlive = false; // ends the screens' clock threads
        // The player is released and cleared so the next test's streamPlays cannot see this test's
        // player.
        if (AlarmClockService.player != null) {
            AlarmClockService.player.release();
            AlarmClockService.player = null;
        }
    }

    /** An enabled alarm in the table for this minute, armed the way the editor arms it. */
    private AlarmClockConfig alarm(String repeat, String url, String isDirect) {
        // %tR formats start as 24-hour HH:MM, for example 07:42; "00:20" makes the shut-down alarm
        // come twenty minutes after that minute, and the fourth short value 1 marks the alarm
        // enabled.
        AlarmClockConfig alarm = new AlarmClockConfig("Spreewelle", "de-spree", "101", url, "mp3", isDirect,
                "http://radio-assets.example/logo/de-spree.png", String.format("%tR", start), "00:20", repeat,
                (short) 50, (short) 0, (short) 0, (short) 1, 0L);
        Database.insertNewAlarm(app, alarm);
        Database.setSavedAlarm(app, alarm);
        return alarm;
    }

    /** The alarm set for AlarmReceiver with this alarm's id, or its shut-down alarm (a service start). */
    private static ScheduledAlarm scheduled(AlarmClockConfig alarm, boolean shutDown) {
        // A ringing entry is recognised by the alarmId extra equal to Integer.MAX_VALUE minus the
        // id, so id 3 gives 2147483644. A shut-down entry is recognised only by stop "2", so the
        // first one found is returned whichever alarm it belongs to.
        for (ScheduledAlarm a : AlarmsTest.alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (shutDown ? "2".equals(intent.getStringExtra("stop"))
                    : intent.getIntExtra("alarmId", -1) == Integer.MAX_VALUE - alarm.id) return a;
        }
        // Null means nothing matching is scheduled; the tests use this to show that a closed alarm
        // was cancelled.
        return null;
    }

    /** Lets AlarmManager fire the alarm now; returns the service start it leads to. */
    private Intent fire(ScheduledAlarm alarm) {
        // Firing runs the PendingIntent, and idling the main looper lets the receiver run, so the
        // service start it makes is then on record; the result is null if no service was started.
        AlarmsTest.alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    private void deliver(Intent intent) {
        if (service == null)
            service = Robolectric.buildService(AlarmClockService.class, intent).create();
        // The start id is always 1; the service gets a fresh command each time, as from
        // startService.
        service.withIntent(intent).startCommand(0, 1);
    }

    private static long minute(long millis) {
        // Cuts millis down to the whole minute, for example 125_000 becomes 120_000, matching
        // alarms that are set to the minute.
        return millis - millis % 60_000;
    }

    /** Fires the alarm and runs the service until it has started its screen; returns the screen's start. */
    private Intent screen(AlarmClockConfig alarm) throws Exception {
        Intent start = fire(scheduled(alarm, false));
        // The service start keeps the offset id that the receiver got.
        assertEquals(Integer.MAX_VALUE - alarm.id, start.getIntExtra("alarmId", -1));
        deliver(start);
        Intent[] screen = new Intent[1];
        // A one-element array lets the lambda store the started activity; each poll takes one
        // recorded start, and the loop waits up to 15 s.
        assertTrue("no alarm screen", Host.runUntil(() -> (screen[0] = shadowOf(app).getNextStartedActivity()) != null, Duration.ofSeconds(15)));
        // The screen is given the plain id, not the offset one.
        assertEquals(alarm.id, screen[0].getIntExtra("alarm_id", -1));
        return screen[0];
    }

    /** Fires the alarm, runs the service until it has started its screen and the condition holds, and opens the screen. */
    private ActivityController<AlarmLauncher> ring(AlarmClockConfig alarm, BooleanSupplier sounds) throws Exception {
        Intent screen = screen(alarm);
        assertTrue("it sounds", Host.runUntil(sounds, Duration.ofSeconds(30)));
        // The screen is opened only once the sound condition holds, so it sees the service as it
        // is while ringing.
        return Robolectric.buildActivity(AlarmLauncher.class, screen).setup();
    }

    /** The MediaPlayers (the built-in sound) made from now on, each able to play. */
    private static List<MediaPlayer> mediaPlayers() {
        // The list is synchronized because the create listener may add players while the test
        // reads it.
        List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
        // Every source reports a duration of 3000 ms and a preparation delay of 0, so any
        // MediaPlayer the app creates can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    @Test
    public void onceOnlyAlarmRingsTheStationAndStopSwitchesItOff() throws Exception {
        // An empty repeat makes this a once-only alarm, and "1" plays STREAM directly.
        AlarmClockConfig alarm = alarm("", AlarmsTest.STREAM, "1");
        AlarmLauncher launcher = ring(alarm, streamPlays).get();
        assertEquals("Spreewelle", ((TextView) launcher.findViewById(R.id.TextView_station_name)).getText().toString());
        assertEquals(AlarmsTest.STREAM, AlarmClockService.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("Spreewelle", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // The shut-down time is start's minute with seconds dropped, plus 20 minutes; 07:42:37
        // gives 08:02:00.
        long shutDown = start.withSecond(0).withNano(0).plusMinutes(20).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(shutDown, scheduled(alarm, true).triggerAtTime);

        launcher.findViewById(R.id.TextView_stop).performClick();
        // The stop button starts a service command, which is handed to the same service here.
        deliver(shadowOf(app).getNextStartedService());
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.isFinishing());
        assertEquals(Player.STATE_IDLE, AlarmClockService.player.getPlaybackState());
        // A once-only alarm is switched off after stop, and neither its ringing entry nor its
        // shut-down entry stays scheduled.
        assertEquals(0, Database.getAlarmById(app, alarm.id).enabled);
        assertTrue(AlarmsTest.alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void stopPressedBeforeTheStreamStartsLeavesItSilent() throws Exception {
        List<MediaPlayer> players = mediaPlayers();
        AlarmClockConfig alarm = alarm("", AlarmsTest.STREAM, "1");
        AlarmLauncher launcher = Robolectric.buildActivity(AlarmLauncher.class, screen(alarm)).setup().get();
        launcher.findViewById(R.id.TextView_stop).performClick(); // within the 5 s before the stream
        deliver(shadowOf(app).getNextStartedService());
        // The check waits until the player exists, so the 3 s of silence that follows covers the
        // time in which the stream would have started.
        assertTrue(Host.runUntil(() -> AlarmClockService.player != null, Duration.ofSeconds(15)));
        assertFalse("it rings", Host.runUntil(() -> players.stream().anyMatch(MediaPlayer::isPlaying) || streamPlays.getAsBoolean(), Duration.ofSeconds(3)));
    }

    @Test
    public void snoozedAlarmRingsAgainAndItsShutDownStopsItTillItsNextDay() throws Exception {
        // ISO weekday values run 1 to 7 with Sunday as 7, so %7 maps Sunday to 0 and keeps Monday
        // to Saturday as 1 to 6.
        int today = LocalDate.now().getDayOfWeek().getValue() % 7;
        // A .pls playlist with "0" instead of a direct stream; the player is expected to end up on
        // the mp3 that the playlist lists.
        AlarmClockConfig alarm = alarm(String.valueOf(today), "http://stream.example/de-spree/102.pls", "0");
        ActivityController<AlarmLauncher> screen = ring(alarm, streamPlays);
        assertEquals("http://stream.example/de-spree/102.mp3", // the playlist's stream
                AlarmClockService.player.getCurrentMediaItem().playbackProperties.uri.toString());

        TextView snooze = screen.get().findViewById(R.id.TextView_snooze);
        // The times taken before the click and after it bound the snooze time: it must fall
        // between the minute of before plus 5 minutes and the minute of now plus 5 minutes.
        long before = System.currentTimeMillis();
        snooze.performClick();
        deliver(shadowOf(app).getNextStartedService());
        ShadowLooper.idleMainLooper();
        assertEquals(Player.STATE_IDLE, AlarmClockService.player.getPlaybackState());
        assertTrue("silent", Host.runUntil(() -> !streamPlays.getAsBoolean(), Duration.ofSeconds(15)));
        long again = scheduled(alarm, false).triggerAtTime; // five minutes on, to the minute
        assertTrue(again >= minute(before + 5 * 60_000) && again <= minute(System.currentTimeMillis() + 5 * 60_000));
        // The snooze label shows the new ringing time in %tR form.
        assertEquals(String.format("Alarm @ %tR", again), snooze.getText().toString());

        screen.pause(); // the screen goes off while snoozing
        // Snooze moved the alarm's ringing entry to five minutes on, so firing it rings the same
        // alarm a second time.
        AlarmLauncher second = ring(alarm, streamPlays).get();
        deliver(fire(scheduled(alarm, true)));
        ShadowLooper.idleMainLooper();
        assertEquals(Player.STATE_IDLE, AlarmClockService.player.getPlaybackState());
        assertTrue(second.isFinishing());
        // A repeating alarm stays enabled after its shut-down.
        assertEquals(1, Database.getAlarmById(app, alarm.id).enabled);
        // The alarm repeats only on today and today's minute has passed, so expectedNext gives the
        // same day a week on.
        assertEquals(AlarmsTest.expectedNext(start.getHour(), start.getMinute(), today), scheduled(alarm, false).triggerAtTime);
    }

    @Test
    public void withAHeadsetTheBuiltInSoundRingsAndANextAlarmClosesThisOne() throws Exception {
        // The create listener is installed before the alarm rings, so the built-in player is
        // captured.
        List<MediaPlayer> players = mediaPlayers();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        AlarmClockConfig first = alarm("", AlarmsTest.STREAM, "1");
        // A second alarm for the same minute; firing it while the first rings has to close the
        // first.
        AlarmClockConfig next = alarm("", AlarmsTest.STREAM, "1");
        ring(first, () -> !players.isEmpty() && players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        assertEquals(AudioManager.STREAM_RING, shadowOf(players.get(0)).getTheAudioStreamType());
        assertNull(AlarmClockService.player);

        Intent start = fire(scheduled(next, false));
        assertEquals(Integer.MAX_VALUE - next.id, start.getIntExtra("alarmId", -1));
        // The first alarm is disabled and both of its scheduled entries, ringing and shut-down,
        // are gone.
        assertEquals(0, Database.getAlarmById(app, first.id).enabled);
        assertNull(scheduled(first, false));
        assertNull(scheduled(first, true));
    }
}
