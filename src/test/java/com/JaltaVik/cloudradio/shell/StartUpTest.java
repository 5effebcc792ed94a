/*
 * Robolectric tests of the app's start. They check the application's first-run work and what a
 * repeated onCreate does, then the routes the splash screen takes to the tabs. Each test reads the
 * results from shared preferences, the local database, the job manager, the alarm manager and the
 * intents the application's shadow records. setUp resets the static player and application flags
 * before each test, and the helpers turn recorded intents into yes/no checks. Host.runUntil polls
 * those checks while the app's background threads finish.
 */
package com.JaltaVik.cloudradio.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.JaltaVik.cloudradio.Activities.SplashScreen;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.Broadcast.AlarmReceiver;
import com.JaltaVik.cloudradio.Broadcast.MyWakeUpReceiver;
import com.JaltaVik.cloudradio.MyApplication;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.data.ScheduleRecords;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.CountryChecker;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.MediaNotificationManager;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The application's start-up and the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Application under test; its shadow records the activities, services and broadcasts the app
     * starts.
     */
    private Application app;

    /**
     * Host.start runs before anything else in each test. playerOn is cleared so the splash takes
     * its normal route; only the last case of the second test sets it.
     */
    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Reset so each test starts from the same static state, whatever an earlier test left in
        // these fields.
        MyApplication.isAppAlive = false;
        MediaNotificationManager.playerOn = false;
        PlayerService.StationListenInfo = null;
    }

    @After
    public void tearDown() {
        // static, so it would outlive this test in the sandbox
        MediaNotificationManager.playerOn = false;
        PlayerService.StationListenInfo = null;
    }

    /**
     * Fills the columns the tests read: id, code, name, country "DE", link id and listen URL, plus
     * the fixed "64", "mp3" and "1" values. Every other column is left empty, and the last
     * argument is null.
     */
    static Station station(int id, String code, String name, int linkId, String listenUrl) {
        return new Station(id, code, name, "", "", "", "", "", "", "", "DE", "", "", "", "", "", "", "", "", "", "",
                "", "", "", linkId, listenUrl, "64", "mp3", "1", null);
    }

    /**
     * The package's launch intent, so the splash is built exactly as the home screen would start
     * it.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Peeks without consuming, so repeated polls inside runUntil keep seeing the same started
     * activity. Returns false while nothing has been started yet.
     */
    private boolean tabsStarted() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(TabStationsActivityV2.class.getName());
    }

    /**
     * Consumes queued service starts until it finds a PlayerService start. Starts before that one
     * are dropped, so a second call only sees later starts.
     */
    private boolean playerStarted() {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            if (i.getComponent().getClassName().equals(PlayerService.class.getName())) return true;
        return false;
    }

    /** The one-time migration, the shortcut, and the periodic job once notifications are on. */
    @Test
    public void applicationStartUp() {
        // the process started with this test: migration done and shortcut requested once
        assertTrue(new TinyDB(app).getBoolean("AndroidLastVersion"));
        // Expected values come from RecordingsManager itself: the migration turns SD-card saving
        // on ("1") and sets the path to the default folder.
        assertEquals("1", app.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE).getString("isSaveSDCardEnabled", ""));
        assertEquals(RecordingsManager.defaultFolder(app), app.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE).getString("SdCardPath", ""));
        assertEquals(RecordingsManager.getRecordDir(app), Utils.getInstance(app).getLastFolder());
        // Exactly one INSTALL_SHORTCUT broadcast, and its EXTRA_SHORTCUT_INTENT targets
        // SplashScreen.
        assertEquals(1, shortcutRequests().size());
        Intent shortcut = shortcutRequests().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashScreen.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isFirstRun", false));
        // With new-radio notifications still off, no job has been stored, so the job id reads 0.
        assertEquals(0, Database.getJobId(app));

        // notifications of new radios on, every 6 hours: the next start schedules the job once
        app.getSharedPreferences("Setting_notify_add_radio", Context.MODE_PRIVATE).edit().putString("IsNotifyAddRadio", "1").commit();
        // The period is read as hours: the interval checked below is TimeUnit.HOURS.toMillis(6) =
        // 21 600 000 ms.
        app.getSharedPreferences("Setting_notify_period", Context.MODE_PRIVATE).edit().putInt("NotifyPeriod", 6).commit();
        // A changed path makes a rerun of the migration visible, because a rerun would put the
        // default folder back.
        app.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE).edit().putString("SdCardPath", "/chosen").commit();
        // Calling onCreate directly replays the application start in the same process.
        app.onCreate();
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("Last_station");
        assertEquals(1, jobs.size());
        JobRequest job = jobs.iterator().next();
        assertTrue(job.isPeriodic());
        assertEquals(TimeUnit.HOURS.toMillis(6), job.getIntervalMs());
        // The stored job id must be the id of the request just scheduled.
        assertEquals(job.getJobId(), Database.getJobId(app));
        // A further start, with the job already stored, must not add a second "Last_station"
        // request.
        app.onCreate();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("Last_station").size());
        // neither the migration nor the shortcut runs again
        assertEquals("/chosen", app.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE).getString("SdCardPath", ""));
        assertEquals(1, shortcutRequests().size());
    }

    private List<Intent> shortcutRequests() {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) list.add(i);
        }
        return list;
    }

    /**
     * With favourites and auto-update on, the splash finds a new data version, upgrades the
     * favourites from the server, stores the country, opens the tabs and hands the last station to
     * the player; the alarms and schedules are re-armed once per process.
     */
    @Test
    public void splashUpgradesFavouritesAndPlaysLastStation() throws Exception {
        // The favourite starts with an old name and URL; the final assertions expect the server's
        // name and stream URL in their place.
        Database.InsertDataIntoLocalDataBase(app, station(1, "de-spree", "Old name", 101, "http://old.example/x"));
        app.getSharedPreferences("Setting_auto_update", Context.MODE_PRIVATE).edit().putString("IsAutoUpdateActive", "1").commit();
        app.getSharedPreferences("Setting_auto_play", Context.MODE_PRIVATE).edit().putString("IsAutoPlayEnabled", "1").commit();
        // The saved last station, not the favourite, is the one the player must receive.
        Database.SaveLastStation(app, station(2, "de-kiez", "Kiezradio", 103, "http://stream.example/de-kiez/103.mp3"));
        AlarmClockConfig alarm = new AlarmClockConfig("Wake", "de-spree", "101", "http://stream.example/de-spree/101.mp3",
                "mp3", "1", "", "07:30", "10", "", (short) 50, (short) 0, (short) 0, (short) 1, 0L);
        Database.insertNewAlarm(app, alarm);
        Database.InsertNewScheduleRecording(app, new ScheduleRecords("Spreewelle", "de-spree", "101",
                "http://stream.example/de-spree/101.mp3", "1", "", "2099-01-02 08:00", "2099-01-02 09:00", "60", ".",
                (short) 1, "Morning", (short) 0, (short) 0, (short) 0, (short) 0));

        // setup runs the activity through create, start and resume; the alarms are checked right
        // after, so they must be armed by then.
        Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            armed.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
        // Exactly two alarms, in this order: AlarmReceiver first, then MyWakeUpReceiver.
        assertEquals(Arrays.asList(AlarmReceiver.class.getName(), MyWakeUpReceiver.class.getName()), armed);
        // The three waits follow the order the splash produces its results: the tabs first, then
        // the listen info and country, then the player start.
        assertTrue(Host.runUntil(this::tabsStarted, Duration.ofSeconds(30)));
        assertTrue(Host.runUntil(() -> PlayerService.StationListenInfo != null
                && !new TinyDB(app).getString("countryJson").isEmpty(), Duration.ofSeconds(20)));
        // the player's start, StartPlayerThread's last step, comes within this test
        assertTrue(Host.runUntil(this::playerStarted, Duration.ofSeconds(15)));

        assertEquals("Kiezradio", PlayerService.StationListenInfo.name);
        List<Station> favourites = Database.loadStations(app, "station");
        assertEquals(1, favourites.size());
        assertEquals("Spreewelle", favourites.get(0).name);
        assertEquals("http://stream.example/de-spree/101.mp3", favourites.get(0).listen_url);
        // Any non-empty version shows that the new data version was stored.
        assertTrue(new TinyDB(app).getString("version").length() > 0);
        // Country code and city are read back through CountryChecker from the stored country data.
        assertEquals("DE", CountryChecker.GetCountryCode(app));
        assertEquals("Berlin", CountryChecker.GetCity(app));
    }

    /**
     * The splash's other ways to the tabs: no favourites, auto-update off, server maintenance, data
     * version unchanged (the favourites stay as they are, autoplay off plays nothing), and a player
     * already on (no splash at all).
     */
    @Test
    public void splashGoesToTheTabsWithoutUpgrade() throws Exception {
        // "version" holds the stored data version; it stays empty in the first three cases, which
        // shows no upgrade ran.
        TinyDB tinyDB = new TinyDB(app);
        // A last station is saved, but autoplay is never turned on, so the fourth case expects no
        // player.
        Database.SaveLastStation(app, station(2, "de-kiez", "Kiezradio", 103, "http://stream.example/de-kiez/103.mp3"));
        app.getSharedPreferences("Setting_auto_update", Context.MODE_PRIVATE).edit().putString("IsAutoUpdateActive", "1").commit();
        // Case one: no favourites at all.
        splashToTabs();
        assertEquals("", tinyDB.getString("version"));

        // Case two: one favourite, but auto-update is off.
        Database.InsertDataIntoLocalDataBase(app, station(1, "de-spree", "Old name", 101, "http://old.example/x"));
        app.getSharedPreferences("Setting_auto_update", Context.MODE_PRIVATE).edit().putString("IsAutoUpdateActive", "0").commit();
        splashToTabs();
        assertEquals("", tinyDB.getString("version"));

        app.getSharedPreferences("Setting_auto_update", Context.MODE_PRIVATE).edit().putString("IsAutoUpdateActive", "1").commit();
        // Case three: the server reports maintenance. The finally block clears the message even
        // when the wait fails.
        Host.start().setMaintenance("Back soon");
        try {
            splashToTabs();
        } finally {
            Host.start().setMaintenance("");
        }
        assertEquals("", tinyDB.getString("version"));

        // Case four: the version is fetched from the URL the app checks, through the app's own
        // getJson, and stored, so the splash sees no change.
        String version = Database.getJson(Database.updatorCheckerUrl, "", "", 1).getString("version");
        tinyDB.putString("version", version);
        splashToTabs();
        assertEquals("Old name", Database.loadStations(app, "station").get(0).name);
        assertNull(PlayerService.StationListenInfo);

        // Case five: with the player marked on, the missing progress bar shows the splash layout
        // was never inflated.
        MediaNotificationManager.playerOn = true;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
        assertTrue(Host.runUntil(this::tabsStarted, Duration.ofSeconds(10)));
        assertNull(splash.findViewById(R.id.progressBar));
    }

    /**
     * Clears the recorded activity starts first, so tabsStarted only sees this run. It then waits
     * until the tabs are started and the splash is finishing, and runs on for 300 ms with a
     * condition that never holds.
     */
    private void splashToTabs() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
        assertTrue(Host.runUntil(() -> tabsStarted() && splash.isFinishing(), Duration.ofSeconds(20)));
        Host.runUntil(() -> false, Duration.ofMillis(300));
    }
}
