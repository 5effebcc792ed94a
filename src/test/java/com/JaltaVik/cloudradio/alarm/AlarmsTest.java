/*
 * Tests the alarm clock from its screens. One test goes from the More tab through AlarmList and
 * AlarmClockV2 to create, list, switch, edit and delete an alarm, checking the database and the
 * AlarmManager shadow after each step. The other saves alarms without arming them and checks that
 * SplashScreen arms each enabled one at its next time. The static helpers here are package-visible
 * and also used by AlarmRingTest. Expected times are computed with java.time in the system default
 * zone, which is why startJoda sets Joda to that zone as well.
 */
package com.JaltaVik.cloudradio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;

import com.JaltaVik.cloudradio.Activities.AlarmClockV2;
import com.JaltaVik.cloudradio.Activities.AlarmList;
import com.JaltaVik.cloudradio.Activities.SplashScreen;
import com.JaltaVik.cloudradio.MyApplication;
import com.JaltaVik.cloudradio.Broadcast.AlarmReceiver;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.AlarmAdapter;
import com.JaltaVik.cloudradio.fragments.MoreFragmentV2;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;

import org.joda.time.DateTimeZone;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeInitializer;

/** The alarm clock: More → alarm clock → AlarmList / AlarmClockV2, each alarm set with AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * The favourite's stream, and the URL every saved alarm is expected to carry.
     */
    static final String STREAM = "http://stream.example/de-spree/101.mp3";

    /**
     * Station id 1 with STREAM, the favourite the alarm tests ring.
     */
    static void addFavourite(Context context) {
        Database.InsertDataIntoLocalDataBase(context, new Station(1, "de-spree", "Spreewelle", "", "98.2", "FM", "", "",
                "http://radio-assets.example/logo/de-spree.png", "Berlin", "DE", "", "", "", "", "de", "de", "pop", "Pop",
                "", "", "Europe/Berlin", "+01:00", "general", 101, STREAM, "64", "mp3", "1", null));
    }

    /** Next time at hh:mm on one of the days (0 Sunday … 6 Saturday), counted day by day from now. */
    static long expectedNext(int hour, int minute, int... days) {
        LocalDateTime now = LocalDateTime.now();
        // Day 7 is included because a chosen day whose time has passed today comes next a week on.
        for (int d = 0; d <= 7; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            int weekday = date.getDayOfWeek().getValue() % 7;
            // No days means any day, which is a once-only alarm.
            boolean chosen = days.length == 0;
            for (int day : days) chosen |= day == weekday;
            // isAfter is strict, so a time equal to now counts as passed. Example: on Wednesday at
            // 10:00, 09:00 on days 1 and 4 gives Thursday at 09:00.
            if (chosen && date.atTime(hour, minute).isAfter(now))
                return date.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        // Reached only when no day in the list matches a weekday from 0 to 6.
        throw new AssertionError();
    }

    /** Android runs the time library's initializer (androidx.startup) at process start; Robolectric does not. */
    static void startJoda(Context app) {
        AppInitializer.getInstance(app).initializeComponent(JodaTimeInitializer.class);
        // Joda's default zone is set to the JVM's, so the app's Joda times match the java.time
        // expectations.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    @Before
    public void setUp() {
        startJoda(RuntimeEnvironment.getApplication());
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static Dialog latestDialog() {
        // The looper is idled first, so a dialog posted by a click is showing before the latest
        // dialog is asked for.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, root included; the first match wins.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView has no size until it is measured and laid out, so no rows are bound; an
        // exact 1080×1920 pass binds them. The lookup gives null for a position that does not fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The More tab (MoreFragmentV2) in a screen of its own. */
    static AppCompatActivity moreTab() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found right after this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragmentV2()).commitNow();
        return host;
    }

    @Test
    public void alarmIsCreatedListedEditedSwitchedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        // More tab: the alarm clock entry needs a favourite
        AppCompatActivity more = moreTab();
        RecyclerView features = more.findViewById(R.id.options_recycler_view);
        // Entry 2 is the alarm clock; with no favourite it only shows a toast and starts nothing.
        row(features, 2).itemView.performClick();
        assertEquals(app.getString(R.string.add_more_stations), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(more).getNextStartedActivity());
        // the editor itself, opened with no favourite, shows and saves nothing
        AlarmClockV2 none = Robolectric.buildActivity(AlarmClockV2.class).setup().get();
        // Saving in an editor that has no station to offer leaves the table empty.
        none.findViewById(R.id.SaveAlarmSetting).performClick();
        assertTrue(Database.getAllAlarm(app).isEmpty());
        addFavourite(app);
        Database.InsertDataIntoLocalDataBase(app, new Station(2, "de-kiez", "Kiezradio", "", "91.4", "FM", "", "", "",
                "Berlin", "DE", "", "", "", "", "de", "de", "talk", "Talk", "", "", "Europe/Berlin", "+01:00", "general",
                103, "http://stream.example/de-kiez/103.pls", "64", "mp3", "0", null));
        row(features, 2).itemView.performClick();
        Intent toList = shadowOf(more).getNextStartedActivity();
        assertEquals(AlarmList.class.getName(), toList.getComponent().getClassName());

        ActivityController<AlarmList> listController = Robolectric.buildActivity(AlarmList.class, toList).setup();
        AlarmList list = listController.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_alarm).getVisibility());
        ((ViewGroup) list.findViewById(R.id.arcMenu)).getChildAt(0).performClick();
        Intent toEditor = shadowOf(list).getNextStartedActivity();
        // The list is paused while the editor is in front and resumed before its rows are checked,
        // as the activity would be.
        listController.pause();

        // New alarm: the second favourite, start time, repeat on Monday and Thursday, volume, play time, enabled
        AlarmClockV2 editor = Robolectric.buildActivity(AlarmClockV2.class, toEditor).setup().get();
        Spinner station = editor.findViewById(R.id.spinner_station_choose);
        // Kiezradio is listed first, so selection 1 picks the favourite that holds STREAM.
        assertEquals("Kiezradio", station.getItemAtPosition(0));
        station.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Twelve hours from now keeps the alarm away from the current minute; at 15:20, for
        // example, it is set for 03:05.
        int hour = (LocalDateTime.now().getHour() + 12) % 24;
        editor.findViewById(R.id.LinearLayoutStartTime).performClick();
        Dialog picker = latestDialog();
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(5);
        ok(picker);
        editor.findViewById(R.id.LinearLayoutRepetation).performClick();
        Dialog days = latestDialog();
        days.findViewById(R.id.Monday).performClick();
        days.findViewById(R.id.Thursday).performClick();
        ok(days);
        editor.findViewById(R.id.LinearLayout_alarm_volume).performClick();
        Dialog volume = latestDialog();
        find(volume.getWindow().getDecorView(), SeekBar.class).setProgress(80);
        ok(volume);
        editor.findViewById(R.id.LinearLayoutAlarmPlaytime).performClick();
        Dialog playTime = latestDialog();
        TimePicker duration = find(playTime.getWindow().getDecorView(), TimePicker.class);
        // The play-time picker is read as hours and minutes, so 1 and 30 are stored as "01:30".
        duration.setHour(1);
        duration.setMinute(30);
        ok(playTime);
        ((Switch) editor.findViewById(R.id.switch_enabled)).setChecked(true);
        editor.findViewById(R.id.SaveAlarmSetting).performClick();
        assertTrue(editor.isFinishing());

        List<AlarmClockConfig> saved = Database.getAllAlarm(app);
        assertEquals(1, saved.size());
        AlarmClockConfig alarm = saved.get(0);
        assertEquals("Spreewelle", alarm.name);
        assertEquals(STREAM, alarm.listen_url);
        // Days are stored as comma-separated numbers, 1 for Monday and 4 for Thursday.
        assertEquals("1,4", alarm.Repeat_alarm);
        assertEquals(80, alarm.alarm_volume);
        assertEquals("01:30", alarm.Play_time);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        // The alarm is set for the next Monday or Thursday at hour:05.
        assertEquals(expectedNext(hour, 5, 1, 4), set.get(0).triggerAtTime);
        Intent ring = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), ring.getComponent().getClassName());
        // The PendingIntent goes to AlarmReceiver with the offset id, not the alarm's own id.
        assertEquals(Integer.MAX_VALUE - alarm.id, ring.getIntExtra("alarmId", -1));

        // Back in the list: the row, its switch off and on again
        listController.resume();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        AlarmAdapter.MyViewHolder holder = (AlarmAdapter.MyViewHolder) row(rows, 0);
        assertEquals(View.GONE, list.findViewById(R.id.no_alarm).getVisibility());
        assertEquals("Spreewelle", ((TextView) holder.itemView.findViewById(R.id.alarm_name)).getText().toString());
        assertEquals("Mon,Thu", ((TextView) holder.itemView.findViewById(R.id.repeat_days)).getText().toString());
        Switch active = holder.itemView.findViewById(R.id.is_active);
        // The switch is marked pressed before each click, as a touch would leave it.
        active.setPressed(true);
        active.performClick();
        assertEquals(0, Database.getAlarmById(app, alarm.id).enabled);
        // Switching off removes the alarm from AlarmManager; switching on sets it again at the
        // same next time.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        active.performClick();
        assertEquals(1, Database.getAlarmById(app, alarm.id).enabled);
        assertEquals(expectedNext(hour, 5, 1, 4), alarms().getScheduledAlarms().get(0).triggerAtTime);

        // Edit: the row opens the editor on this alarm; Sunday added
        holder.itemView.findViewById(R.id.card_view).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        // The editor gets the alarm's plain id, so it edits this row instead of adding one.
        assertEquals(alarm.id, toEdit.getIntExtra("alarm_id", -1));
        AlarmClockV2 edit = Robolectric.buildActivity(AlarmClockV2.class, toEdit).setup().get();
        edit.findViewById(R.id.LinearLayoutRepetation).performClick();
        Dialog days2 = latestDialog();
        days2.findViewById(R.id.Sunday).performClick();
        ok(days2);
        edit.findViewById(R.id.SaveAlarmSetting).performClick();
        assertEquals(1, Database.getAllAlarm(app).size());
        // Sunday, 0, is stored before the existing days; the next time is now the earliest of
        // Sunday, Monday and Thursday.
        assertEquals("0,1,4", Database.getAlarmById(app, alarm.id).Repeat_alarm);
        assertEquals(expectedNext(hour, 5, 0, 1, 4), alarms().getScheduledAlarms().get(0).triggerAtTime);

        // Delete: long press, the action mode's delete, confirmed
        holder.itemView.findViewById(R.id.card_view).performLongClick();
        // The long press starts the action mode; the delete item is passed to the holder with no
        // mode object, and a confirmation dialog must then be accepted.
        holder.onActionItemClicked(null, new RoboMenuItem(R.id.deleteAll));
        ok(latestDialog());
        assertTrue(Database.getAllAlarm(app).isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_alarm).getVisibility());
    }

    private static long at(int daysFromToday, int hour, int minute) {
        // Epoch millis of hh:mm on the day a number of days from today, in the default zone.
        return LocalDate.now().plusDays(daysFromToday).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Returns a boxed value so that an alarm with no ringing entry gives null.
     */
    private static Long trigger(AlarmClockConfig alarm) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("alarmId", -1) == Integer.MAX_VALUE - alarm.id)
                return a.triggerAtTime;
        return null;
    }

    private static AlarmClockConfig saved(String start, String repeat, int enabled) {
        // Only inserted, not armed, so any scheduled entry has to come from the start-up code.
        AlarmClockConfig alarm = new AlarmClockConfig("Spreewelle", "de-spree", "101", STREAM, "mp3", "1", "", start,
                "00:20", repeat, (short) 50, (short) 0, (short) 0, (short) enabled, 0L);
        Database.insertNewAlarm(RuntimeEnvironment.getApplication(), alarm);
        return alarm;
    }

    /** At start-up each enabled alarm is set again at its next time (today, a later chosen day, or a week on). */
    @Test
    public void startUpSetsEachEnabledAlarmAtItsNextTime() {
        LocalDateTime now = LocalDateTime.now();
        // At 23:59 no "23:59" alarm is still ahead today, so the test is skipped.
        Assume.assumeTrue(now.getHour() < 23 || now.getMinute() < 59);
        int today = now.getDayOfWeek().getValue() % 7;
        // (today + 2) % 7 wraps the week; on Friday, 5, it gives Sunday, 0.
        AlarmClockConfig passedOnce = saved("00:00", "", 1), laterOnce = saved("23:59", "", 1),
                passedToday = saved("00:00", String.valueOf(today), 1), laterToday = saved("23:59", String.valueOf(today), 1),
                inTwoDays = saved("00:00", today + "," + (today + 2) % 7, 1), off = saved("12:00", "", 0);
        // The static flag is cleared before SplashScreen is created, as at a fresh process start.
        MyApplication.isAppAlive = false;
        Robolectric.buildActivity(SplashScreen.class).create();
        // A once-only alarm whose time has passed goes to tomorrow; one still ahead stays today.
        assertEquals(at(1, 0, 0), (long) trigger(passedOnce));
        assertEquals(at(0, 23, 59), (long) trigger(laterOnce));
        // Repeating only on today with the time passed gives a week on; with today's time passed,
        // the two-day case goes to its other chosen day.
        assertEquals(at(7, 0, 0), (long) trigger(passedToday));
        assertEquals(at(0, 23, 59), (long) trigger(laterToday));
        assertEquals(at(2, 0, 0), (long) trigger(inTwoDays));
        assertNull(trigger(off));
        // Five enabled alarms give five entries; the disabled one gives none.
        assertEquals(5, alarms().getScheduledAlarms().size());
    }
}
