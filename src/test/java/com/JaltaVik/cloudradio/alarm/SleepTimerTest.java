/*
 * Robolectric tests for the sleep timer, run from the More tab or the drawer through SleepActivity
 * to MySleepService, and for the player's own timer reached through its binder. Robolectric
 * records each service start the app asks for without running the service. Each test therefore
 * pulls the wanted start intent out with nextStart and hands it to a controller built by start,
 * which then has to be created and given startCommand in that order. The starts list holds
 * recorded intents that have not been matched yet, and the services list holds every controller so
 * tearDown can destroy it.
 */
package com.JaltaVik.cloudradio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.SleepActivity;
import com.JaltaVik.cloudradio.IPlayerService;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.services.MySleepService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.StartPlayerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The sleep timer (More / drawer → SleepActivity → MySleepService) stops the player; the player's own timer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class SleepTimerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start() goes in here, so tearDown can destroy it even when the
     * test fails partway.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Start intents already taken from the shadow's queue but not yet matched; keeping them lets a
     * later nextStart for another service still find its intent.
     */
    private final List<Intent> starts = new ArrayList<>();

    @Before
    public void setUp() {
        Host.start();
        AlarmsTest.startJoda(app);
        // These statics outlive a single service instance, so they are reset here; otherwise one
        // test's leftover playing or active flag could satisfy another test's wait at once.
        PlayerService.isPlaying = false;
        PlayerService.ReleaseMe = false;
        PlayerService.StationListenInfo = null;
        MySleepService.isSleepServiceActive = false;
    }

    @After
    public void tearDown() {
        for (ServiceController<?> s : services) {
            // A destroy that throws is caught per controller, so one failure does not leave the
            // remaining services running.
            try {
                s.destroy();
            } catch (RuntimeException stoppedItself) {
                // already gone
            }
        }
    }

    /** The next start of that service the app asked for (binds, which carry nothing, are skipped). */
    private Intent nextStart(Class<?> service, Duration within) throws InterruptedException {
        ComponentName name = new ComponentName(app, service);
        // A one-slot array, because the lambda below cannot assign a local variable.
        Intent[] found = new Intent[1];
        assertTrue("no start of " + service.getSimpleName(), Host.runUntil(() -> {
            // Drains every start recorded since the last call, whatever its service, so none are
            // lost for later lookups.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) starts.add(i);
            for (Intent i : starts)
                if (name.equals(i.getComponent()) && (i.getAction() != null || i.getExtras() != null)) {
                    // The matched intent is removed, so the same start is never returned twice.
                    starts.remove(found[0] = i);
                    return true;
                }
            return false;
        }, within));
        return found[0];
    }

    /**
     * Only builds the controller; the caller chooses when to call create and startCommand.
     */
    private <T extends android.app.Service> ServiceController<T> start(Class<T> service, Intent intent) {
        ServiceController<T> c = Robolectric.buildService(service, intent);
        services.add(c);
        return c;
    }

    /** Plays a station as the lists do; returns the running PlayerService. */
    private ServiceController<PlayerService> play() throws InterruptedException {
        Station station = new Station(1, "de-spree", "Spreewelle", "", "98.2", "FM", "", "", "", "Berlin", "DE", "", "",
                "", "", "de", "de", "pop", "Pop", "", "", "Europe/Berlin", "+01:00", "general", 101, AlarmsTest.STREAM,
                "64", "mp3", "1", null);
        // StartPlayerThread runs on its own thread, as it does from the station lists, and ends in
        // a PlayerService start that nextStart picks up.
        new Thread(new StartPlayerThread(app, station)).start();
        Intent intent = nextStart(PlayerService.class, Duration.ofSeconds(20));
        ServiceController<PlayerService> player = start(PlayerService.class, intent);
        // Registers this instance's binder, so the app's bindService calls to PlayerService reach
        // the same service the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), player.get().onBind(intent));
        // Creates the service and then delivers the intent it was built with, as start id 1.
        player.create().startCommand(0, 1);
        assertTrue("not playing", Host.runUntil(() -> PlayerService.isPlaying, Duration.ofSeconds(30)));
        return player;
    }

    private static void tap(RecyclerView list, int position) {
        View row = AlarmsTest.row(list, position).itemView;
        // Centre of the row. For example, a row at left 0 with width 360 gives x = 180.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP at the same point 50 ms apart make the list's own touch handling pick
        // the row, which performClick on the list would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void sleepTimerStopsThePlayerAfterTheChosenMinute() throws Exception {
        ServiceController<PlayerService> player = play();
        // More tab → Sleep
        AppCompatActivity more = AlarmsTest.moreTab();
        AlarmsTest.row(more.findViewById(R.id.options_recycler_view), 3).itemView.performClick();
        // The intent the More row asked for; SleepActivity is then built from it.
        Intent toSleep = shadowOf(more).getNextStartedActivity();
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class, toSleep).setup().get();
        // the drawer's Sleep entry leads to the same screen
        tap(sleep.findViewById(R.id.drawerList), 4);
        // The drawer's fifth entry (index 4) must ask for SleepActivity again.
        assertEquals(SleepActivity.class.getName(), shadowOf(sleep).getNextStartedActivity().getComponent().getClassName());

        sleep.findViewById(R.id.btnAlarm).performClick();
        Dialog dialog = AlarmsTest.latestDialog();
        // The picker is set to one minute in the dialog the alarm button opened.
        AlarmsTest.find(dialog.getWindow().getDecorView(), TimePicker.class).setMinute(1);
        AlarmsTest.ok(dialog);
        Intent timer = nextStart(MySleepService.class, Duration.ofSeconds(15));
        // The extra is in seconds: 1 minute gives 60.
        assertEquals(60, timer.getIntExtra("Sleep_when", -1));
        start(MySleepService.class, timer).create().startCommand(0, 1);
        TextView left = sleep.findViewById(R.id.alarm_check);
        // A countdown text starting "00:00:5" means 50 to 59 seconds are left, so the service's
        // ticks reach the screen while the player keeps playing.
        assertTrue(Host.runUntil(() -> left.getText().toString().startsWith("00:00:5"), Duration.ofSeconds(15)));
        assertTrue(PlayerService.isPlaying);

        // Waits longer than the 60-second timer for the release start that the sleep service asks
        // of PlayerService.
        Intent release = nextStart(PlayerService.class, Duration.ofSeconds(70));
        assertEquals(PlayerService.ACTION_RELEASE, release.getAction());
        // The release goes to the already running player as start id 2, just as a real second
        // start would.
        player.withIntent(release).startCommand(0, 2);
        assertTrue(Host.runUntil(() -> !PlayerService.isPlaying, Duration.ofSeconds(15)));
        assertTrue(Host.runUntil(() -> sleep.getString(R.string.sleep_timer_is_off).equals(
                ((TextView) sleep.findViewById(R.id.alarmStatus)).getText().toString()), Duration.ofSeconds(15)));
        // The stored flag reads "0" once the timer has fired.
        assertEquals("0", app.getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE).getString("IsSleepEnabled", ""));
    }

    @Test
    public void cancelledSleepTimerLeavesThePlayerOn() throws Exception {
        // No player is started here; only the timer's state and broadcasts are checked.
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class).setup().get();
        sleep.findViewById(R.id.btnAlarm).performClick();
        Dialog dialog = AlarmsTest.latestDialog();
        AlarmsTest.find(dialog.getWindow().getDecorView(), TimePicker.class).setMinute(1);
        AlarmsTest.ok(dialog);
        ServiceController<MySleepService> timer = start(MySleepService.class, nextStart(MySleepService.class, Duration.ofSeconds(15)));
        timer.create().startCommand(0, 1);
        TextView status = sleep.findViewById(R.id.alarmStatus);
        assertEquals(sleep.getString(R.string.sleep_timer_is_on), status.getText().toString());
        assertTrue(Host.runUntil(() -> sleep.findViewById(R.id.alarm_check).getVisibility() == View.VISIBLE, Duration.ofSeconds(15)));

        List<Integer> left = Collections.synchronizedList(new ArrayList<>());
        // Records the SLEEPTIME extra of each "Sleep_Timer" broadcast, with -1 where it is
        // missing.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                left.add(intent.getIntExtra("SLEEPTIME", -1));
            }
        }, new IntentFilter("Sleep_Timer"));
        // A second press of the alarm button cancels. The resulting start goes to the same
        // MySleepService instance as start id 2.
        sleep.findViewById(R.id.btnAlarm).performClick();
        timer.withIntent(nextStart(MySleepService.class, Duration.ofSeconds(15))).startCommand(0, 2);
        assertEquals(sleep.getString(R.string.sleep_timer_is_off), status.getText().toString());
        // Waits for a broadcast carrying 0 left.
        assertTrue("the countdown goes on", Host.runUntil(() -> left.contains(0), Duration.ofSeconds(15)));
        int ticks = left.size();
        // The condition is never true, so this only lets 2 seconds pass; the result is ignored.
        Host.runUntil(() -> false, Duration.ofSeconds(2));
        // No broadcast arrived in those 2 seconds, so the countdown has stopped.
        assertEquals(ticks, left.size());
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            assertFalse("the player is released", PlayerService.ACTION_RELEASE.equals(i.getAction()));
    }

    /** The player's own timer, through its binder: added time counts on, a cleared timer never fires. */
    @Test
    public void playerTimerReleasesThePlayer() throws Exception {
        ServiceController<PlayerService> player = play();
        // The AIDL stub wraps the binder onBind returns, so calls go straight to this service
        // instance.
        IPlayerService binder = IPlayerService.Stub.asInterface(player.get().onBind(new Intent(app, PlayerService.class)));
        // addTimer takes milliseconds and getTimerSeconds reports seconds: 60_000 gives 60.
        binder.addTimer(60_000);
        assertEquals(60, binder.getTimerSeconds());
        // Moves the main looper's clock 20 seconds ahead and runs the tasks that come due: 60 − 20
        // = 40, with 39 allowed for rounding.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(binder.getTimerSeconds() <= 40 && binder.getTimerSeconds() >= 39);
        // Added time counts on top of what is left: 40 + 30 = 70, or 69 after rounding.
        binder.addTimer(30_000);
        assertTrue(binder.getTimerSeconds() <= 70 && binder.getTimerSeconds() >= 69);
        binder.clearTimer();
        assertEquals(0, binder.getTimerSeconds());
        // 80 seconds is past both deadlines set earlier, so a cleared timer that still fired would
        // have stopped the service by now.
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        assertFalse(shadowOf(player.get()).isStoppedBySelf());

        binder.addTimer(5_000);
        // One second more than the 5-second timer.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(shadowOf(player.get()).isStoppedBySelf());
        assertFalse(PlayerService.radioPlayer.isPlaying());
        assertEquals(0, binder.getTimerSeconds());
    }
}
