/*
 * Robolectric tests of MyMediaPlayerService, the older player, as it is started and stopped by the
 * app's broadcasts, its notification's actions and the headset button. setUp runs Host.start and
 * clears the service's static fields, so a title or context from one test cannot satisfy the next
 * test's waits; tearDown destroys any service a test left running. Stream titles, covers and
 * recordings come from real threads, so the tests poll with Host.runUntil, and
 * PacedShadowAudioTrack keeps playback at the pace of the fake clock.
 */
package com.JaltaVik.cloudradio.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.JaltaVik.cloudradio.MediaButtonReceiver;
import com.JaltaVik.cloudradio.MyMediaPlayerService;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.util.Database;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The older player service, started and stopped by its notification's broadcasts and the headset button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class OldPlayerTest {
    /**
     * The test station, the play broadcast and the saved-station checks all use this stream, so
     * they must agree.
     */
    private static final String URL = "http://stream.example/de-spree/101.mp3";
    private Application app;
    private ServiceController<MyMediaPlayerService> service;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Cleared so the wait for an "Artist - Title" song cannot be met by the previous test's
        // title.
        MyMediaPlayerService.current_song = "";
        // the service keeps the context of its first start in a static field
        MyMediaPlayerService.context = null;
    }

    @After
    public void tearDown() {
        // Tests that destroy the service themselves set the field to null, so it is not destroyed
        // a second time here.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * A fixed Station whose stream is URL; the tests compare its name "Spreewelle" and its
     * station_code "de-spree".
     */
    static Station spreewelle() {
        return new Station(1, "de-spree", "Spreewelle", "Berlin hört zu", "98.2", "FM", "http://www.de-spree.example/", "",
                "http://app.example/logos/de-spree.png", "Berlin", "DE", "", "", "", "", "German", "de", "pop", "Pop",
                "1", "Berlin", "Europe/Berlin", "+01:00", "general", 101, URL, "64", "mp3", "1", null, "0", "0");
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** A text of notification 1 as shown, "" while there is none. */
    private String text(String key) {
        Notification shown = shadowOf(notifications()).getNotification(1);
        // A missing extra gives the string "null" through String.valueOf, not "".
        return shown == null ? "" : String.valueOf(shown.extras.getCharSequence(key));
    }

    @Test
    public void notificationBroadcastsPlayAndExit() throws Exception {
        // Cleared so that the later wait for a cover sees a cover loaded in this run.
        org.robolectric.util.ReflectionHelpers.setStaticField(MyMediaPlayerService.class, "ArtCover", null);
        Intent play = new Intent("com.example.test.ACTION_PLAY");
        play.putExtra("url", URL);
        play.putExtra("StationListenInfo", spreewelle());
        app.sendBroadcast(play);
        // The broadcast is delivered on the main looper; idling runs the receiver, which must
        // start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("ACTION_PLAY started no service", started);
        assertEquals(new ComponentName(app, MyMediaPlayerService.class), started.getComponent());

        // The service is built from the started intent itself, so the extras the receiver put on
        // it reach onStartCommand.
        service = Robolectric.buildService(MyMediaPlayerService.class, started);
        service.create().startCommand(0, 1);
        // the stream's titles ('Artist - Title') reach the notification
        assertTrue("no song in the notification", Host.runUntil(() -> MyMediaPlayerService.current_song.contains(" - ")
                && text(Notification.EXTRA_TEXT).equals(MyMediaPlayerService.current_song), Duration.ofSeconds(30)));
        assertEquals("Spreewelle", text(Notification.EXTRA_TITLE));
        // The station saved as current keeps the stream URL in description, the same field the
        // headset test sets.
        assertEquals(URL, Database.LoadCurrentStation(app).description);
        // with the song's cover the notification is built again, and its Stop still sends the play/stop broadcast
        assertTrue("no cover", Host.runUntil(() -> org.robolectric.util.ReflectionHelpers.getStaticField(MyMediaPlayerService.class, "ArtCover") != null
                && shadowOf(notifications()).getNotification(1).getLargeIcon() != null, Duration.ofSeconds(30)));
        // The first action is Stop, and its PendingIntent carries the play broadcast, which
        // toggles playback.
        assertEquals("com.example.test.ACTION_PLAY",
                shadowOf(shadowOf(notifications()).getNotification(1).actions[0].actionIntent).getSavedIntent().getAction());

        app.sendBroadcast(new Intent("com.example.test.ACTION_EXIT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(app, MyMediaPlayerService.class), shadowOf(app).getNextStoppedService().getComponent());
        assertNull(shadowOf(notifications()).getNotification(1));
        // The service is destroyed here and the field nulled, so tearDown does not destroy it
        // again.
        service.destroy();
        service = null;
        // the player's stop callback stops the service once more: the notification goes and comes back
        assertTrue("no stopped notification", Host.runUntil(() -> "Stopped".equals(text(Notification.EXTRA_TEXT)), Duration.ofSeconds(15)));
    }

    @Test
    public void recordingToTheCardKeepsAFileOfTheSameName() throws Exception {
        // The service is pointed at a card folder under the app's files through the preferences
        // below; commit writes them synchronously before the service reads them.
        java.io.File card = new java.io.File(app.getFilesDir(), "card"), folder = new java.io.File(card, "Cloud Radio");
        assertTrue(folder.mkdirs());
        app.getSharedPreferences("SDCard_Setting", 0).edit().putString("isSaveSDCardEnabled", "1").putString("SdCardPath", card.getPath()).commit();
        app.getSharedPreferences("Setting", 0).edit().putString("Record_setting", "2").commit();
        service = Robolectric.buildService(MyMediaPlayerService.class, new Intent(app, MyMediaPlayerService.class)
                .putExtra("url", URL).putExtra("StationListenInfo", spreewelle()));
        service.create().startCommand(0, 1);
        assertTrue("no song", Host.runUntil(() -> ReflectionHelpers.<String>getField(service.get(), "CurrentSongTitle").contains(" - "),
                Duration.ofSeconds(30)));
        // CurrentSongTitle is private, hence the reflection.
        String song = ReflectionHelpers.getField(service.get(), "CurrentSongTitle");
        // With the song "A - B", "A - B.mp3" already exists and holds "kept", so the recording
        // must go to "A - B(1).mp3" instead.
        java.io.File earlier = new java.io.File(folder, song + ".mp3"), recorded = new java.io.File(folder, song + "(1).mp3");
        java.nio.file.Files.writeString(earlier.toPath(), "kept");

        app.sendBroadcast(new Intent("com.example.test.ACTION_RECORD"));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the recording appears or the 4-byte earlier file changes; the result is left
        // to the assertions below.
        Host.runUntil(() -> recorded.exists() || earlier.length() != 4, Duration.ofSeconds(20));
        // Clearing the static flag ends the recording.
        ReflectionHelpers.setStaticField(MyMediaPlayerService.class, "Recording", false);
        assertEquals("kept", new String(java.nio.file.Files.readAllBytes(earlier.toPath())));
        assertTrue(recorded.exists());
        service.destroy();
        service = null;
        // the recorder thread sees the player gone within its one-second poll and stops the service once more:
        // that stop must not reach the next test's player
        Host.runUntil(() -> false, Duration.ofSeconds(2));
    }

    @Test
    public void headsetButtonResumesTheSavedStation() {
        // A headset-hook key release sent directly to MediaButtonReceiver; the same intent is sent
        // twice, first with no saved station and then with one.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        app.sendBroadcast(press);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing saved, no service starts and the toast shows Database.Error25.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Database.Error25, ShadowToast.getTextOfLatestToast());

        Station saved = spreewelle();
        // The stream URL goes into description, as the service itself saves it.
        saved.description = URL;
        Database.SaveCurrentStaion(app, saved);
        app.sendBroadcast(press);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, MyMediaPlayerService.class), started.getComponent());
        Station resumed = started.getParcelableExtra("StationListenInfo");
        assertEquals("de-spree", resumed.station_code);
    }
}
