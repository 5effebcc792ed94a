/*
 * Robolectric tests of live recording while a station plays. Each test starts one station through
 * StartPlayerThread. The local deliver method stands in for the system and hands every queued
 * start to a single PlayerService controller and a single FloatingViewService. Recording is then
 * switched on and off through the notification's record button, the IPlayerServiceUtil binder or
 * the bubble's record view. The mp3 files written under the recordings folder are checked for
 * name, ID3v2 tag and stream content. runUntil calls deliver on every poll, so starts the app
 * makes while a test waits still reach their service. PlayerService's static fields carry track,
 * recorder and counter state, which is why setUp resets them.
 */
package com.JaltaVik.cloudradio.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Activities.StorageSpaceActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.services.FloatingViewService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.IPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Live recording of the playing stream: the notification's record button, the
 * binder the now-playing screen uses and the floating bubble, with the record modes, the split
 * count, the tags, the small-file removal and the folder choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class LiveRecordingTest {
    /**
     * Each test's application context, used for preferences, starts, folders and toasts.
     */
    private Application app;
    /**
     * Built lazily by deliver on the first PlayerService start, and stays null if playback never
     * begins.
     */
    private ServiceController<PlayerService> player;
    /**
     * Built lazily by deliver on the first FloatingViewService start.
     */
    private FloatingViewService bubble;

    @Before
    public void setUp() {
        // Starts the server. The static fields below outlive a test, so each is reset.
        // countingLiveRecording starts at 1, the value the split test expects after a run ends.
        Host.start();
        app = RuntimeEnvironment.getApplication();
        PlayerService.radioPlayer = null;
        PlayerService.recordCounter = null;
        PlayerService.countingLiveRecording = 1;
        PlayerService.FTrack = "";
        PlayerService.CurrentTrack = "";
    }

    @After
    public void tearDown() {
        // Only destroys the service if a start ever arrived and built it.
        if (player != null)
            player.destroy();
    }

    /**
     * A single plain-mp3 link, number 101, with a 64 kbit/s bitrate.
     */
    static Station station() {
        return new Station(1, "de-spree", "Spreewelle", "", "98.2", "FM", "", "", "", "Berlin", "DE", "", "", "", "",
                "German", "de", "pop", "Pop", "", "", "Europe/Berlin", "+01:00", "general", 101,
                "http://stream.example/de-spree/101.mp3", "64", "mp3", "1", null);
    }

    /** Android's part: hands the services the app started to the one PlayerService and bubble. */
    private void deliver() {
        Intent intent;
        // Drains the queue completely on each call. Starts for any other component are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // Robolectric queues bindService intents among the starts. An intent with neither
            // action nor extras is taken as a bind.
            if (intent.getAction() == null && intent.getExtras() == null) // a bind, not a start
                continue;
            if (name.equals(PlayerService.class.getName())) {
                // The first start builds the controller and registers its binder so bindService
                // reaches this instance. Later starts call onStartCommand directly with startId 2.
                if (player == null) {
                    player = Robolectric.buildService(PlayerService.class, intent);
                    shadowOf(app).setComponentNameAndServiceForBindService(
                            new ComponentName(app, PlayerService.class), player.get().onBind(intent));
                    player.create().startCommand(0, 1);
                } else {
                    player.get().onStartCommand(intent, 0, 2);
                }
            } else if (name.equals(FloatingViewService.class.getName())) {
                // The bubble is created once. Every start, including the first, then goes through
                // onStartCommand.
                if (bubble == null)
                    bubble = Robolectric.buildService(FloatingViewService.class, intent).create().get();
                bubble.onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Delivering before each check means a wait can depend on services the app starts while it
     * waits.
     */
    private boolean runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        return Host.runUntil(() -> {
            deliver();
            return condition.getAsBoolean();
        }, Duration.ofSeconds(seconds));
    }

    /** The user taps a station: the app's StartPlayerThread, then the service plays it. */
    private void play(android.content.Context activity) throws Exception {
        // The context can be an activity or the application. The wait ends once FTrack is
        // non-empty and CurrentTrack matches it, meaning the service has handled the first title.
        new Thread(new StartPlayerThread(activity, station())).start();
        assertTrue(runUntil(() -> player != null && PlayerService.radioPlayer.isPlaying()
                && !PlayerService.FTrack.isEmpty() && PlayerService.FTrack.equals(PlayerService.CurrentTrack), 30));
    }

    private String waitForNextSong() throws InterruptedException {
        // Remembers the current song, then waits up to 30 s for a different one that the service
        // has also handled.
        String song = PlayerService.FTrack;
        // the service has handled the song once CurrentTrack follows it
        assertTrue(runUntil(() -> !PlayerService.FTrack.equals(song) && PlayerService.FTrack.equals(PlayerService.CurrentTrack), 30));
        return PlayerService.FTrack;
    }

    /** Lets about this many seconds of the stream arrive since the recording (re)started. */
    private void recordSeconds(int seconds) throws InterruptedException {
        // At 64 kbit/s the stream delivers 8000 bytes a second, so 3 seconds means more than 24000
        // bytes transferred.
        assertTrue(runUntil(() -> PlayerService.radioPlayer.getCurrentPlaybackTransferredBytes() > seconds * 8000, 20));
    }

    private Notification.Action recordButton() {
        Notification n = shadowOf(player.get()).getLastForegroundNotification();
        // The fourth action is the record button. It is read from the newest notification because
        // each press replaces it.
        return n.actions[3];
    }

    private void press(Notification.Action action) throws Exception {
        // Sending the PendingIntent only queues a start, so deliver hands it to the service before
        // the caller checks state.
        action.actionIntent.send();
        deliver();
    }

    private void clickBubbleRecord() throws Exception {
        // The bubble's record view is private and read by reflection. performClick returns true
        // only if a click listener is attached.
        java.lang.reflect.Field field = FloatingViewService.class.getDeclaredField("Floating_option_record");
        field.setAccessible(true);
        assertTrue(((android.view.View) field.get(bubble)).performClick());
    }

    private static File[] files(File dir) {
        // Sorted by name, so the order is by file name, not by time of recording.
        File[] files = dir.listFiles(f -> f.getName().endsWith(".mp3")); // not the taggers' temporary files
        Arrays.sort(files);
        return files;
    }

    /** The recordings in dir once there are that many: a tagger deletes a file before its tagged copy takes the name. */
    private File[] files(File dir, int count) throws InterruptedException {
        // The one-element array lets the lambda hand back the listing that met the count. The wait
        // is up to 15 s.
        File[][] listed = new File[1][];
        assertTrue("files in " + dir, runUntil(() -> (listed[0] = files(dir)).length == count, 15));
        return listed[0];
    }

    private static byte[] tone() throws Exception {
        // Read relative to the working directory, from the data the server streams.
        return Files.readAllBytes(new File("stubs/server/data/tone.mp3").toPath());
    }

    /** True when bytes [from, to) are a stretch of the stream (the stand-in's looped tone). */
    static boolean isStream(byte[] b, int from, int to) throws Exception {
        byte[] tone = tone();
        // Tries every phase of the tone. For example, with a 1000-byte tone and off 400, b[from]
        // is compared with tone[400], and b[from+600] wraps to tone[0].
        for (int off = 0; off < tone.length; off++) {
            int i = from;
            while (i < to && b[i] == tone[(off + i - from) % tone.length])
                i++;
            // Reaching to means the whole range matched at this phase. An empty range matches at
            // once when the tone is non-empty.
            if (i == to)
                return true;
        }
        return false;
    }

    /** Waits for the tagging thread, then checks the tag and that the audio is the stream's. */
    private ID3v2 assertTagged(File f, String song) throws Exception {
        // Splits at the first " - ", so "Tim Novak - Neon Echo" gives the artist "Tim Novak" and
        // the title "Neon Echo".
        String artist = song.substring(0, song.indexOf(" - "));
        String title = song.substring(song.indexOf(" - ") + 3);
        // Tagging runs in the background, and a file read mid-rewrite throws. That counts as not
        // yet tagged until the title appears or 10 s pass.
        assertTrue(f.getName(), runUntil(() -> {
            try {
                Mp3File m = new Mp3File(f);
                return m.hasId3v2Tag() && title.equals(m.getId3v2Tag().getTitle());
            } catch (Exception e) {
                return false;
            }
        }, 10));
        Mp3File m = new Mp3File(f);
        ID3v2 tag = m.getId3v2Tag();
        assertEquals(artist, tag.getArtist());
        byte[] b = Files.readAllBytes(f.toPath());
        // More than 30 frames, and the bytes between the audio start and end offsets must be a
        // continuous stretch of the stream.
        assertTrue(f.getName(), m.getFrameCount() > 30 && isStream(b, m.getStartOffset(), m.getEndOffset()));
        return tag;
    }

    @Test
    public void notificationRecordButtonRecordsOneFilePerSong() throws Exception {
        // Mode "1" writes one file per song. The activity is built so the footer's recording label
        // can be checked.
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("Record_setting", "1").commit();
        Activity activity = Robolectric.buildActivity(TabStationsActivityV2.class).setup().get();
        TextView footerStation = activity.findViewById(R.id.footer_station_name);
        play(activity);
        String song1 = PlayerService.FTrack;

        press(recordButton());
        assertTrue(PlayerService.radioPlayer.isRecording());
        // Once recording, the button's saved intent switches to ACTION_RECORD_STOP.
        assertEquals(PlayerService.ACTION_RECORD_STOP, shadowOf(recordButton().actionIntent).getSavedIntent().getAction());
        assertEquals("Spreewelle · Recording 1", footerStation.getText().toString());

        // The song change does not stop the recording. It moves on to a second file, and the
        // footer counter goes to 2.
        String song2 = waitForNextSong();
        assertTrue(PlayerService.radioPlayer.isRecording());
        assertTrue(runUntil(() -> footerStation.getText().toString().equals("Spreewelle · Recording 2"), 15));
        // Three seconds of audio go into the second file before the wait for the cover bytes.
        recordSeconds(3);
        // the song's cover, which goes into the file's tag when it ends
        assertTrue(runUntil(() -> PlayerService.ImagebyteArray != null, 10));

        press(recordButton());
        assertFalse(PlayerService.radioPlayer.isRecording());
        // Stopping flips the button back to ACTION_RECORD and restores the plain station name in
        // the footer.
        assertEquals(PlayerService.ACTION_RECORD, shadowOf(recordButton().actionIntent).getSavedIntent().getAction());
        assertEquals("Spreewelle", footerStation.getText().toString());

        // In this mode, files go into a subfolder named after the station, and each file is named
        // after its song.
        File dir = new File(RecordingsManager.getRecordDir(app), "Spreewelle");
        File[] files = files(dir, 2);
        assertEquals(Arrays.asList(song1 + ".mp3", song2 + ".mp3"),
                Arrays.asList(files[0].getName(), files[1].getName()));
        for (int i = 0; i < 2; i++) {
            ID3v2 tag = assertTagged(files[i], i == 0 ? song1 : song2);
            assertEquals("Velvet Signal", tag.getAlbum());
            assertNotNull(tag.getAlbumImage());
        }
        // The last toast names the folder the files were saved to.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to " + dir));
    }

    @Test
    public void splitCountEndsTheRunAndEachFileKeepsItsOwnTags() throws Exception {
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("Record_setting", "1").commit();
        // The split count is stored as an int, unlike the string flags. With 2, the run ends after
        // two songs.
        app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putInt("NumerOfSplitsSongs", 2).commit();
        app.getSharedPreferences("Mp3Tag_Setting", Context.MODE_PRIVATE).edit().putString("IsForceTag", "1").commit();
        Robolectric.buildActivity(StorageSpaceActivity.class).setup();
        play(app);
        String song1 = PlayerService.FTrack;

        // Started through the binder rather than a notification. The counter shows which song of
        // the run is being recorded.
        IPlayerServiceUtil.startRecording();
        String song2 = waitForNextSong();
        assertTrue(PlayerService.radioPlayer.isRecording());
        assertEquals(2, PlayerService.countingLiveRecording);
        waitForNextSong();
        // The second song change reaches the split count, so recording stops and the counter
        // returns to 1.
        assertFalse(PlayerService.radioPlayer.isRecording());
        assertEquals(1, PlayerService.countingLiveRecording);

        File[] files = files(new File(RecordingsManager.getRecordDir(app), "Spreewelle"), 2);
        for (int i = 0; i < 2; i++) {
            File f = files[i];
            // Each file must get a comment frame beginning "Recorded and tagged by CloudRadio ",
            // waited for because tagging is asynchronous.
            assertTrue(runUntil(() -> {
                try {
                    return new Mp3File(f).getId3v2Tag().getComment().startsWith("Recorded and tagged by CloudRadio ");
                } catch (Exception e) {
                    return false;
                }
            }, 10));
            assertTagged(f, i == 0 ? song1 : song2);
        }
    }

    @Test
    public void bubbleRecordsUntilTheSongChangesThenDropsSmallFilesAndUsesTheChosenFolder() throws Exception {
        // Mode "2", with folder-per-station off and the floating bubble on. The overlay permission
        // is granted so the bubble can be shown.
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("Record_setting", "2").commit();
        app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putString("IsFolderRecord", "0").commit();
        app.getSharedPreferences("Setting_floating_icon", Context.MODE_PRIVATE).edit().putString("isFloatingEnabled", "1").commit();
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(StorageSpaceActivity.class).setup();
        play(app);
        String song = PlayerService.FTrack;
        File dir = new File(RecordingsManager.getRecordDir(app));

        // mode 2: the recording ends at the next song, in the recordings folder itself
        clickBubbleRecord();
        assertEquals("Recording started.", ShadowToast.getTextOfLatestToast());
        assertTrue(PlayerService.radioPlayer.isRecording());
        waitForNextSong();
        assertFalse(PlayerService.radioPlayer.isRecording());
        // The file lies directly in the recordings folder, named after the song and tagged.
        File recorded = files(dir, 1)[0];
        assertEquals(song + ".mp3", recorded.getName());
        assertTagged(recorded, song);

        // mode 0: a file under the size limit (100 KB) is removed
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("Record_setting", "0").commit();
        app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putString("IsRemoveSmallFile", "1").commit();
        // Stopping right after starting leaves far less than 100 KB, so the new file is removed
        // and only the earlier one remains.
        clickBubbleRecord();
        assertTrue(PlayerService.radioPlayer.isRecording());
        clickBubbleRecord();
        assertFalse(PlayerService.radioPlayer.isRecording());
        files(dir, 1);
        assertEquals(app.getString(R.string.file_removed_auto_message), ShadowToast.getTextOfLatestToast());

        // the folder chosen in the settings; mode 0 names the file by station, date and time, untagged
        File card = new File(app.getFilesDir(), "card");
        // The chosen path is inside the app's files directory. Recordings go into its "Cloud
        // Radio" subfolder.
        app.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE).edit().putString("isSaveSDCardEnabled", "1")
                .putString("SdCardPath", card.getPath()).commit();
        app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putString("IsRemoveSmallFile", "0").commit();
        clickBubbleRecord();
        // Two seconds is more than 16000 bytes, the size the file must later exceed.
        recordSeconds(2);
        clickBubbleRecord();
        // Non-waiting listing: the stop is expected to have created the file already.
        File[] files = files(new File(card, "Cloud Radio"));
        assertEquals(1, files.length);
        // Mode 0 names the file by station, date and time (e.g.
        // Spreewelle_2024-01-31_18-05-09.mp3) and leaves it untagged.
        assertTrue(files[0].getName(), files[0].getName().matches("Spreewelle_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp3"));
        // Writing may trail the stop, so this waits up to 15 s for the size.
        assertTrue(runUntil(() -> files[0].length() > 16000, 15));
        byte[] b = Files.readAllBytes(files[0].toPath());
        assertFalse(new Mp3File(files[0]).hasId3v2Tag());
        // With no tag, the whole file from byte 0 must be stream audio.
        assertTrue(b.length > 16000 && isStream(b, 0, b.length));
    }
}
