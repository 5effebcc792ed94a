/*
 * Drives the local player end to end under Robolectric. setUp writes two recordings: one has an
 * ID3v2 tag and a PNG cover, the other is the bare tone. It stores both in the playlist database
 * and in the static list the player walks. Nothing delivers service starts in these tests, so
 * deliver() hands each queued start to one ServiceController, and runUntil calls it on every poll
 * so starts sent by the screen or notification actions reach the service. Assertions read the
 * service's static exoPlayer and CurrentSongPath, so setUp resets them and tearDown releases the
 * player between tests.
 */
package com.JaltaVik.cloudradio.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Activities.LocalPlayerActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.mpatric.mp3agic.ID3v24Tag;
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
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The local player: LocalPlayerService, LocalPlayerActivity,
 * ILocalPlayerServiceUtil, LocalPlayerNotificationManager, NotificationLocalPlayerBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PacedShadowAudioTrack.class, EmbeddedPictureShadow.class})
public class LocalPlayerTest {
    private Application app;
    // Built by deliver() from the first start intent and null until then; tearDown destroys it
    // only if it was built.
    private ServiceController<LocalPlayerService> player;
    // tagged carries the tag and an 8-pixel-wide cover; plain is one copy of the tone with no tag.
    private File tagged, plain;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // The player state is static and would otherwise carry over from an earlier test;
        // playing() compares against CurrentSongPath, so it starts empty.
        LocalPlayerService.exoPlayer = null;
        LocalPlayerService.CurrentSongPath = "";
        byte[] tone = Files.readAllBytes(new File("stubs/server/data/tone.mp3").toPath());
        File dir = app.getExternalFilesDir(null);
        File raw = new File(dir, "raw.mp3");
        // The tone is written twice into raw.mp3, so the tagged file plays about twice as long as
        // plain.
        Files.write(raw.toPath(), concat(tone, tone));
        // Mp3File reads raw.mp3 and save() writes a second file with the tag, leaving raw
        // untouched.
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setArtist("Nora Okafor");
        tag.setTitle("Morning Road");
        tag.setAlbum("Velvet Signal");
        // An 8x6 PNG is the cover; the screen check later expects a decoded bitmap 8 pixels wide.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        tag.setAlbumImage(png.toByteArray(), "image/png");
        mp3.setId3v2Tag(tag);
        tagged = new File(dir, "Nora Okafor - Morning Road.mp3");
        mp3.save(tagged.getPath());
        plain = new File(dir, "Plain.mp3");
        Files.write(plain.toPath(), tone);
        // Insertion order is list order: tagged first, plain second. So next from tagged reaches
        // plain, and repeating the list wraps from plain back to tagged.
        Database.InsertIntoMyPlayList(app, new MyPlayListClass(tagged.getName(), tagged.getAbsolutePath()));
        Database.InsertIntoMyPlayList(app, new MyPlayListClass(plain.getName(), plain.getAbsolutePath()));
        // The service steps through this static list, so it is reloaded after every database
        // change.
        TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(app);
    }

    @After
    public void tearDown() {
        if (player != null)
            player.destroy();
        // Checked apart from player because exoPlayer is static and can exist even when no service
        // was built.
        if (LocalPlayerService.exoPlayer != null)
            LocalPlayerService.exoPlayer.release();
    }

    // Returns a new array holding a followed by b; two 100-byte arrays give 200 bytes, with b
    // starting at index 100.
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** Android's part: hands the starts the app asked for to the one LocalPlayerService. */
    private void deliver() {
        Intent intent;
        // Drains every queued start, so several starts sent between polls are all delivered in
        // order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other components, and intents with no action, are skipped.
            if (!intent.getComponent().getClassName().equals(LocalPlayerService.class.getName())
                    || intent.getAction() == null) // a bind, not a start
                continue;
            // The first start builds the service and registers its binder, so the activity's
            // bindService reaches it. It then runs onCreate and onStartCommand with start id 1.
            if (player == null) {
                player = Robolectric.buildService(LocalPlayerService.class, intent);
                shadowOf(app).setComponentNameAndServiceForBindService(
                        new ComponentName(app, LocalPlayerService.class), player.get().onBind(intent));
                player.create().startCommand(0, 1);
            } else {
                // Later starts go to the existing instance, so each test has a single service.
                player.get().onStartCommand(intent, 0, 2);
            }
        }
    }

    private boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each poll delivers pending starts before checking, so clicks and notification actions
        // take effect while the test waits.
        return Host.runUntil(() -> {
            deliver();
            return condition.getAsBoolean();
        }, Duration.ofSeconds(15));
    }

    // A file counts as playing only when it is the current path, the player is playing and the
    // position is past 300 ms, which shows audio actually advanced.
    private boolean playing(File f) {
        return f.getAbsolutePath().equals(LocalPlayerService.CurrentSongPath) && LocalPlayerService.exoPlayer != null
                && LocalPlayerService.exoPlayer.isPlaying() && LocalPlayerService.exoPlayer.getCurrentPosition() > 300;
    }

    private Notification notification() {
        // The notification changes with each song, so it is read anew on every call.
        return shadowOf(player.get()).getLastForegroundNotification();
    }

    private void press(int action) throws Exception {
        // Indexes follow the notification's action array: 0 is previous, 1 pause and 2 next. Any
        // start the action sends is then delivered.
        notification().actions[action].actionIntent.send();
        deliver();
    }

    @Test
    public void playsARecordingWithItsTagsControlledFromTheScreenAndTheNotification() throws Exception {
        // This only queues the start; runUntil delivers it and waits until tagged has played past
        // 300 ms.
        Database.StartLocalPlayerService(app, tagged.getAbsolutePath());
        assertTrue(runUntil(() -> playing(tagged)));
        // For a tagged file the notification title is the artist and its text the song title.
        assertEquals("Nora Okafor", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Morning Road", notification().extras.getString(Notification.EXTRA_TEXT));

        // a tap on the notification opens the player screen
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        // Built from the saved content intent, as a tap on the notification would launch it.
        LocalPlayerActivity activity = Robolectric.buildActivity(LocalPlayerActivity.class, tap).setup().get();
        // Polled, since the title may not be filled in when setup() returns.
        assertTrue(runUntil(() -> "Morning Road".equals(((TextView) activity.findViewById(R.id.TextView_TitleSong)).getText().toString())));
        assertEquals("Nora Okafor", ((TextView) activity.findViewById(R.id.TextView_artist)).getText().toString());
        ImageView cover = activity.findViewById(R.id.imgView_CoverAlbum);
        assertTrue(runUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap() != null));
        // Width 8 matches the PNG written in setUp.
        assertEquals(8, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        // pause and play again, then seek to the middle
        activity.findViewById(R.id.btnPlay).performClick();
        // btnPlay toggles playWhenReady: the first click pauses, the second resumes, and both take
        // effect without waiting.
        assertFalse(LocalPlayerService.exoPlayer.getPlayWhenReady());
        activity.findViewById(R.id.btnPlay).performClick();
        assertTrue(LocalPlayerService.exoPlayer.getPlayWhenReady());
        SeekBar seekBar = activity.findViewById(R.id.SeekBar_playing);
        seekBar.setProgress(80);
        // The listener is called by hand after setProgress, as when a finger lifts. The test then
        // waits for the position to reach 4000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(runUntil(() -> LocalPlayerService.exoPlayer.getCurrentPosition() >= 4000));

        // next from the screen, previous from the notification, pause from the notification
        activity.findViewById(R.id.btnForward).performClick();
        // Next from tagged goes to plain, the second entry.
        assertTrue(runUntil(() -> playing(plain)));
        // plain has no tag, and its title is shown as the file name without .mp3.
        assertEquals("Plain", notification().extras.getString(Notification.EXTRA_TITLE));
        press(0);
        assertTrue(runUntil(() -> playing(tagged)));
        press(1);
        assertTrue(runUntil(() -> !LocalPlayerService.exoPlayer.getPlayWhenReady()));

        // swiping the notification away releases the player
        notification().deleteIntent.send();
        // The delete intent ends the foreground state and leaves the player paused.
        assertTrue(runUntil(() -> shadowOf(player.get()).isForegroundStopped()));
        assertFalse(LocalPlayerService.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void repeatSettingDecidesWhatFollowsTheEndAndMissingFilesAreSkipped() throws Exception {
        // Inserted but never written, so the third entry, after plain, has no file behind it.
        File gone = new File(plain.getParent(), "Gone.mp3");
        Database.InsertIntoMyPlayList(app, new MyPlayListClass(gone.getName(), gone.getAbsolutePath()));
        TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(app);
        Database.StartLocalPlayerService(app, plain.getAbsolutePath());
        assertTrue(runUntil(() -> playing(plain)));
        // Built without an intent; it is used only for its repeat button.
        LocalPlayerActivity activity = Robolectric.buildActivity(LocalPlayerActivity.class).setup().get();

        // the next entry's file is missing: the player says so and stays
        assertEquals("next", notification().actions[2].title);
        // Next from plain would reach the missing entry, so the player shows file_not_found and
        // keeps plain as the current song.
        press(2);
        assertEquals(app.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(plain.getAbsolutePath(), LocalPlayerService.CurrentSongPath);
        // The missing entry at index 2 is removed by id and the list reloaded, so plain is last
        // again for the repeat checks.
        Database.RemoveFromMyPlayList(app, TabStationsActivityV2.myPlayListClassList.get(2).id);
        TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(app);

        // the repeat button goes 0 (off) -> 1 (the list) -> 2 (the song) -> 0
        ImageView repeat = activity.findViewById(R.id.ImageView_repeat);
        // Each click advances the value stored in the repeat_Setting preferences and swaps the
        // icon.
        repeat.performClick();
        assertEquals("1", app.getSharedPreferences("repeat_Setting", Context.MODE_PRIVATE).getString("repeat", null));
        assertEquals(R.drawable.ic_repeat_white__on_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        // repeat the list: the last file is followed by the first
        assertTrue(runUntil(() -> playing(tagged)));

        repeat.performClick();
        assertEquals("2", app.getSharedPreferences("repeat_Setting", Context.MODE_PRIVATE).getString("repeat", null));
        // repeat the song: it starts again from its beginning
        LocalPlayerService.exoPlayer.seekTo(4000);
        assertTrue(runUntil(() -> LocalPlayerService.exoPlayer.getCurrentPosition() < 1000 && playing(tagged)));

        repeat.performClick();
        assertEquals("0", app.getSharedPreferences("repeat_Setting", Context.MODE_PRIVATE).getString("repeat", null));
        // no repeat: the first file goes on to the next, which ends the list paused at its start
        assertTrue(runUntil(() -> playing(plain)));
        assertTrue(runUntil(() -> !LocalPlayerService.exoPlayer.getPlayWhenReady()));
        assertEquals(plain.getAbsolutePath(), LocalPlayerService.CurrentSongPath);
        assertEquals(0, LocalPlayerService.exoPlayer.getCurrentPosition());
    }
}
