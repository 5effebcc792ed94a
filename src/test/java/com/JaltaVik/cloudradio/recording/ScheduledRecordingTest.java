/*
 * Robolectric tests that drive scheduled recordings end to end. A schedule is either made through
 * the editor screen or inserted straight into the database, and its alarm's PendingIntent is sent
 * by hand after the Joda clock has been moved to the scheduled minute. Each test then checks the
 * first list row's status text, the stored final_state and the file written under the recordings
 * folder. Service starts are never run by Robolectric on its own, so deliver routes each queued
 * start into one DownloadSchedulerService controller, and runUntil calls deliver on every poll.
 * tearDown undoes the clock offset and destroys that controller.
 */
package com.JaltaVik.cloudradio.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.Schedule;
import com.JaltaVik.cloudradio.Activities.SplashScreen;
import com.JaltaVik.cloudradio.MyApplication;
import com.JaltaVik.cloudradio.fragments.ScheduleListV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.ScheduledDownloader.DownloadSchedulerService;
import com.JaltaVik.cloudradio.data.ScheduleRecords;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.Database;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Scheduled recordings: Schedule, ScheduleListV2, MyWakeUpReceiver,
 * DownloadSchedulerService and its Download.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledRecordingTest {
    private Application app;
    /**
     * Null until deliver first sees an intent for the scheduler service; after that the same
     * instance gets every later start command.
     */
    private ServiceController<DownloadSchedulerService> downloader;
    /**
     * FragmentLoader opened with "position" 8; the list test later reads its first fragment as a
     * ScheduleListV2.
     */
    private ActivityController<FragmentLoader> listScreen;
    /**
     * The schedule list's RecyclerView; rowState and row lay it out before reading children.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Seeds the station row from LiveRecordingTest before the list screen is built.
        Database.InsertDataIntoLocalDataBase(app, LiveRecordingTest.station());
        listScreen = Robolectric.buildActivity(FragmentLoader.class,
                new Intent(app, FragmentLoader.class).putExtra("position", 8)).setup();
        list = listScreen.get().findViewById(R.id.recycler_view);
    }

    @After
    public void tearDown() {
        // The offset set by clockAt is static Joda state, so it is reset here to keep it out of
        // later tests.
        DateTimeUtils.setCurrentMillisSystem();
        if (downloader != null)
            downloader.destroy();
    }

    /** Android's part: the service starts the app asked for go to the one DownloadSchedulerService. */
    private void deliver() {
        // Drains every service start the application has queued; starts of other services are
        // skipped.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(DownloadSchedulerService.class.getName()))
                continue;
            // Created lazily with the first matching intent, because create only runs onCreate;
            // onStartCommand is then called for every intent, including that first one.
            if (downloader == null)
                downloader = Robolectric.buildService(DownloadSchedulerService.class, intent).create();
            downloader.get().onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Each poll first hands pending service starts to the service and only then evaluates the
     * condition, so a start asked for by a fired alarm gets run while waiting.
     */
    private boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        return Host.runUntil(() -> {
            deliver();
            return condition.getAsBoolean();
        }, Duration.ofSeconds(seconds));
    }

    /** The device's clock, for the app's date-time library, set at this moment of the schedule. */
    private static void clockAt(DateTime time) {
        // An offset rather than a fixed time, so the clock keeps moving from the given moment:
        // with start at 10:02:00 and the system clock at 10:00:05, the offset is +115 s.
        DateTimeUtils.setCurrentMillisOffset(time.getMillis() - System.currentTimeMillis());
    }

    private String rowState() {
        // The fixed 1080x1920 measure and layout makes the RecyclerView create its rows; with no
        // rows the method returns "".
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Only the first row's status text is read.
        return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(R.id.textView_active)).getText().toString();
    }

    private static void ok(int button) {
        // Clicks a button of the latest dialog, then idles the main looper so work posted by its
        // handler runs before the test goes on.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScheduleMadeInTheEditorRecordsTheStreamAtItsTime() throws Exception {
        // the list's arc menu opens the editor
        ViewGroup arc = listScreen.get().findViewById(R.id.arcMenu);
        // The started activity must be the editor; it is then built from that intent.
        arc.getChildAt(arc.getChildCount() - 1).performClick(); // the menu's own button (it has no items)
        Intent next = shadowOf(listScreen.get()).getNextStartedActivity();
        assertEquals(Schedule.class.getName(), next.getComponent().getClassName());
        Schedule editor = Robolectric.buildActivity(Schedule.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // name, start (two minutes from now), duration one minute, enabled
        ((EditText) editor.findViewById(R.id.editText_recordingname)).setText("Morning show");
        // Whole minutes two minutes ahead, matching the stored "yyyy-MM-dd HH:mm" format: at
        // 09:58:37 this gives 10:00:00.
        DateTime start = new DateTime().plusMinutes(2).withSecondOfMinute(0).withMillisOfSecond(0);
        editor.findViewById(R.id.StartRecording).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        picker.setCurrentHour(start.getHourOfDay());
        picker.setCurrentMinute(start.getMinuteOfHour());
        ok(DialogInterface.BUTTON_POSITIVE);
        // The duration dialog reuses the time picker: 0 hours and 1 minute make End_time one
        // minute after Start_time.
        editor.findViewById(R.id.Duration).performClick();
        picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(1);
        ok(DialogInterface.BUTTON_POSITIVE);
        ((Switch) editor.findViewById(R.id.switch_enabled)).setChecked(true);
        editor.findViewById(R.id.Add_new_Schedule_to_my_list).performClick();
        // Saving closes the editor.
        assertTrue(editor.isFinishing());

        List<ScheduleRecords> schedules = Database.LoadSchedulesList(app, 0);
        assertEquals(1, schedules.size());
        ScheduleRecords s = schedules.get(0);
        String at = start.toString("yyyy-MM-dd HH:mm");
        assertEquals(at, s.Start_time);
        assertEquals(start.plusMinutes(1).toString("yyyy-MM-dd HH:mm"), s.End_time);
        assertEquals("Morning show", s.Record_name);
        // getNextScheduledAlarm removes the alarm from the shadow's list; its trigger time must be
        // the exact start minute.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(start.getMillis(), alarm.triggerAtTime);

        // back on the list: the new schedule waits
        listScreen.pause().resume();
        // The list is resumed after the editor closes, and its row must first read as waiting.
        assertTrue(runUntil(() -> rowState().equals(app.getString(R.string.schedule_waiting)), 15));

        // its alarm goes off 40 s into the minute it records
        clockAt(start.plusSeconds(40));
        // The clock reads 40 s into the recording minute when the alarm fires; the resulting
        // service start is picked up by deliver.
        alarm.operation.send();
        // While recording, the row text starts with the recording label and a space; it must then
        // reach the complete state with the success result.
        assertTrue(runUntil(() -> rowState().startsWith(app.getString(R.string.schedule_recording) + " "), 20));
        assertTrue(runUntil(() -> rowState().startsWith(app.getString(R.string.schedule_complete)), 40));
        assertTrue(rowState().endsWith(app.getString(R.string.schedule_res_success) + " ]"));
        s = Database.getDataScheduleById(app, s.id);
        // final_state 1 goes with the success text here; the cancelled run in the next test gives
        // 2 with "success with errors".
        assertEquals(1, s.final_state);
        assertEquals(0, s.active);

        // Scheduled files go under "Scheduled Recording/<station>" and are named "<record
        // name>[<station>]_" followed by a suffix.
        File[] files = new File(RecordingsManager.getRecordDir(app), "Scheduled Recording/Spreewelle").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("Morning show[Spreewelle]_"));
        byte[] b = Files.readAllBytes(files[0].toPath());
        // More than 240,000 bytes, and the whole buffer must pass LiveRecordingTest.isStream.
        assertTrue(b.length > 30 * 8000 && LiveRecordingTest.isStream(b, 0, b.length));
    }

    private static String at(DateTime t) {
        return t.toString("yyyy-MM-dd HH:mm");
    }

    /**
     * Lays the list out first so child i exists; i is a laid-out child index.
     */
    private android.view.View row(int i) {
        rowState();
        return list.getChildAt(i);
    }

    @Test
    public void startUpRearmsTheAlarmsAndTheListSwitchesOffCancelsAndDeletes() throws Exception {
        DateTime base = new DateTime().plusMinutes(3).withSecondOfMinute(0).withMillisOfSecond(0);
        ScheduleRecords once = new ScheduleRecords("Spreewelle", "de-spree", "101", "http://stream.example/de-spree/101.mp3", "1", "",
                at(base), at(base.plusMinutes(1)), "1", ".", (short) 1, "Spreewelle", (short) 1, (short) 0, (short) 0, (short) 0);
        // The long row id is narrowed to int and kept in id for later getDataScheduleById lookups.
        once.id = (int) Database.InsertNewScheduleRecording(app, once);
        ScheduleRecords daily = new ScheduleRecords("Spreewelle", "de-spree", "101", "http://stream.example/de-spree/101.mp3", "1", "",
                at(base.plusMinutes(10)), at(base.plusMinutes(15)), "5", "0,1,2,3,4,5,6", (short) 1, "Daily", (short) 1, (short) 0, (short) 0, (short) 0);
        daily.id = (int) Database.InsertNewScheduleRecording(app, daily);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // the app's start re-arms the active schedules
        MyApplication.isAppAlive = false;
        // With isAppAlive false, creating the splash screen is expected to set alarms for both
        // inserted schedules.
        Robolectric.buildActivity(SplashScreen.class).create();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // peekNextScheduledAlarm leaves the alarm in place and returns the earliest one, the
        // one-off at base.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(base.getMillis(), first.triggerAtTime);
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == base.plusMinutes(10).getMillis()));

        // the daily one's switch turns it off and takes its alarm away
        listScreen.pause().resume();
        // Row 1 is the daily schedule. The switch is marked pressed before the click, as a
        // finger's tap would leave it.
        Switch active = row(1).findViewById(R.id.swicthActivate);
        active.setPressed(true);
        active.performClick();
        assertEquals(0, Database.getDataScheduleById(app, daily.id).active);
        // Only the one-off's alarm is left.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // the one-off records from its alarm; a tap on its progress ring cancels it
        clockAt(base.plusSeconds(20));
        // Pops the one-off's alarm and fires it 20 s into its minute.
        alarms.getNextScheduledAlarm().operation.send();
        assertTrue(runUntil(() -> rowState().startsWith(app.getString(R.string.schedule_recording) + " "), 30));
        // A tap on the progress ring cancels the run. The row then shows complete with "success
        // with errors", final_state is 2, and the file holds what was written before the cancel.
        row(0).findViewById(R.id.pgb_progress).performClick();
        assertTrue(runUntil(() -> rowState().equals(app.getString(R.string.schedule_complete)
                + "[ " + app.getString(R.string.schedule_success_with_errors) + " ]"), 10));
        assertEquals(2, Database.getDataScheduleById(app, once.id).final_state);
        File[] files = new File(RecordingsManager.getRecordDir(app), "Scheduled Recording/Spreewelle").listFiles();
        byte[] b = Files.readAllBytes(files[0].toPath());
        assertTrue(b.length > 0 && LiveRecordingTest.isStream(b, 0, b.length));

        // a long press selects, "Select all" selects all, "Delete selected" removes them with their alarms
        active = row(1).findViewById(R.id.swicthActivate);
        // At this point the shadow holds no alarms: the one-off's was popped and the daily one's
        // was removed. Switching the daily schedule back on brings the count to 1.
        active.setPressed(true);
        active.performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A press held 700 ms by the clock before the up event, past the platform's default
        // long-press timeout, starts selection.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, row(0).getTop() + 10, 0));
        Host.runUntil(() -> false, Duration.ofMillis(700));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 100, row(0).getTop() + 10, 0));
        // actionMode is private to ScheduleListV2, so it is read by reflection from the screen's
        // first fragment.
        java.lang.reflect.Field field = ScheduleListV2.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        android.view.ActionMode mode = (android.view.ActionMode) field.get(listScreen.get().getSupportFragmentManager().getFragments().get(0));
        // The action mode title is the selected count: 1 after the long press, 2 after the item
        // with id delete.
        assertEquals("1", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals("2", mode.getTitle());
        // The item with id deleteAll asks for confirmation; the positive button removes both
        // schedules with their alarms and shows the empty view.
        mode.getMenu().performIdentifierAction(R.id.deleteAll, 0);
        ok(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Database.LoadSchedulesList(app, 0).size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(android.view.View.VISIBLE, listScreen.get().findViewById(R.id.no_favourites).getVisibility());
    }

    @Test
    public void aOneOffRecordedYesterdayKeepsItsResult() throws Exception {
        // Yesterday at 10:00 for one minute. Opening the list must show complete with success, and
        // final_state must read back 1.
        DateTime yesterday = new DateTime().minusDays(1).withTime(10, 0, 0, 0);
        ScheduleRecords done = new ScheduleRecords("Spreewelle", "de-spree", "101", "http://stream.example/de-spree/101.mp3", "1", "",
                at(yesterday), at(yesterday.plusMinutes(1)), "1", ".", (short) 0, "Morning show", (short) 1, (short) 0, (short) 1, (short) 0);
        done.id = (int) Database.InsertNewScheduleRecording(app, done);
        listScreen.pause().resume();
        assertTrue(runUntil(() -> rowState().equals(app.getString(R.string.schedule_complete)
                + "[ " + app.getString(R.string.schedule_res_success) + " ]"), 15));
        assertEquals(1, Database.getDataScheduleById(app, done.id).final_state);
    }

    @Test
    public void onlyUnmeteredRecordingWaitsWhileTheConnectionIsMetered() throws Exception {
        DateTime base = new DateTime().plusMinutes(3).withSecondOfMinute(0).withMillisOfSecond(0);
        ScheduleRecords s = new ScheduleRecords("Spreewelle", "de-spree", "101", "http://stream.example/de-spree/101.mp3", "1", "",
                at(base), at(base.plusMinutes(1)), "1", ".", (short) 1, "Spreewelle", (short) 1, (short) 0, (short) 0, (short) 1);
        s.id = (int) Database.InsertNewScheduleRecording(app, s);
        // No splash screen or editor runs here, so the alarm is set directly and popped below.
        Database.setSavedAlarmForSchedule(app, s);
        File folder = new File(RecordingsManager.getRecordDir(app), "Scheduled Recording/Spreewelle");

        // on mobile data (Robolectric's default network) nothing is recorded
        clockAt(base.plusSeconds(48));
        // The alarm is fired with the clock 48 s into the scheduled minute.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // The service must post a foreground notification whose title is "1 " plus the
        // schedule_number text.
        assertTrue(runUntil(() -> downloader != null && shadowOf(downloader.get()).getLastForegroundNotification() != null, 15));
        assertTrue(runUntil(() -> ("1 " + app.getString(R.string.schedule_number)).equals(shadowOf(downloader.get())
                .getLastForegroundNotification().extras.getString(android.app.Notification.EXTRA_TITLE)), 15));
        // Two more seconds of polling with the result ignored, to give a recording the chance to
        // appear.
        runUntil(() -> false, 2);
        // list() returns null when the folder was never created.
        assertTrue(folder.list() == null || folder.list().length == 0);

        // on Wi-Fi it records
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes connected Wi-Fi the active network, then broadcasts CONNECTIVITY_ACTION; the
        // waiting schedule must then record and reach final_state 1 within 20 s.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(runUntil(() -> Database.getDataScheduleById(app, s.id).final_state == 1, 20));
        byte[] b = Files.readAllBytes(folder.listFiles()[0].toPath());
        assertTrue(b.length > 30 * 8000 && LiveRecordingTest.isStream(b, 0, b.length));
    }
}
