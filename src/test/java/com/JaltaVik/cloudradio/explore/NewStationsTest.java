/*
 * Seeds last_station_checker with LAST_CHECK and expects the server to report four new stations
 * and one updated station. One test reads the count off the favourites tab banner and follows the
 * intent it starts. The other test runs the android-job job directly and reads the posted
 * notification through Robolectric's NotificationManager shadow. setUp turns on the new-stations
 * notification setting and clears LastStationChecker.jObj, so a later wait on that field sees only
 * this test's answer.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.nextActivity;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.LastStationChecker;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.checkLastStationJob;
import com.JaltaVik.cloudradio.util.lastStationJob;
import com.evernote.android.job.Job;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;

/** New stations on the server, told by the favourites banner and by the periodic job's notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewStationsTest {
    /** 2024-11-01: four stations were added after it and one earlier station updated. */
    private static final long LAST_CHECK = 1730419200L;

    @Before
    public void setUp() {
        Host.start().setMaintenance("");
        // The setting is stored as the string "1" in its own preferences file; commit writes it
        // before the job can read it.
        app().getSharedPreferences("Setting_notify_add_radio", Context.MODE_PRIVATE).edit().putString("IsNotifyAddRadio", "1").commit();
        // jObj is static, so it is cleared here; otherwise a value from another test would end the
        // wait for the server's answer at once.
        LastStationChecker.jObj = null;
    }

    private static Notification newStationsNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with that id was posted, which the first part of the
        // periodic-job test relies on.
        return shadowOf(manager).getNotification(NotificationIds.NOTIFICATION_LAST_STATION);
    }

    /** Runs the job android-job makes for the tag, as its executor does (onRunJob). */
    private static Job.Result runTheJob() throws Exception {
        // lastStationJob acts as the job creator; asking it for JOB_TAG yields the job that the
        // scheduler would run.
        Job job = new lastStationJob(app()).create(checkLastStationJob.JOB_TAG);
        // onRunJob is not public on Job, so it is reached by reflection; null Params are passed,
        // which works only while the job does not read them.
        Method onRunJob = Job.class.getDeclaredMethod("onRunJob", Job.Params.class);
        onRunJob.setAccessible(true);
        return (Job.Result) onRunJob.invoke(job, (Object) null);
    }

    @Test
    public void theFavouritesTabTellsOfNewStationsAndItsBannerOpensThem() throws Exception {
        new TinyDB(app()).putLong("last_station_checker", LAST_CHECK);
        TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class).setup().visible().get();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(0);
        View banner = tabs.findViewById(R.id.RelativeLayout_last_stations);
        waitFor("the banner", banner::isShown);
        // Only the ending is compared, so the text before the colon is not pinned.
        assertTrue(((TextView) tabs.findViewById(R.id.last_stations)).getText().toString().endsWith(": 4 new and 1 updated stations."));
        banner.performClick();
        // Read without waiting, since performClick starts the activity before it returns.
        Intent opened = nextActivity();
        assertEquals(StationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("true", opened.getStringExtra("last_stations"));
    }

    @Test
    public void thePeriodicJobNotifiesOfNewStationsOnly() throws Exception {
        // nothing new since the last check (the first check starts now): no notification
        assertEquals(Job.Result.SUCCESS, runTheJob());
        // The server answers asynchronously; a non-null jObj marks that the answer has arrived.
        waitFor("the server's answer", () -> LastStationChecker.jObj != null);
        // The condition never holds, so this just runs the host for 200 ms, giving a notification
        // time to appear before asserting that none did.
        Host.runUntil(() -> false, Duration.ofMillis(200));
        assertNull(newStationsNotification());

        new TinyDB(app()).putLong("last_station_checker", LAST_CHECK);
        runTheJob();
        waitFor("the notification", () -> newStationsNotification() != null);
        Notification notification = newStationsNotification();
        assertEquals(app().getString(R.string.new_radio_station_notif), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(": 4 new and 1 updated stations."));
        // The shadow yields the intent that tapping the notification would start.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("true", opens.getStringExtra("last_stations"));
    }
}
