/*
 * Robolectric tests of what surrounds the newer PlayerService: the now-playing screen, the
 * home-screen widget, the floating bubble and the cast service. setUp gives each test a new
 * Playing and tearDown closes it; tests start a station with play or tap, take each service start
 * with nextStart and hand it over with deliver, since Robolectric does not run started services by
 * itself. Titles and covers arrive from real threads, so the tests wait with Host.runUntil, and
 * the paced audio track keeps playback at the fake clock's pace.
 */
package com.JaltaVik.cloudradio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaVik.cloudradio.AllLyricsV2;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.MyAppWidget;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.services.ChromeCastService;
import com.JaltaVik.cloudradio.services.FloatingViewService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class AroundThePlayerTest {
    /**
     * A new one for each test, closed in tearDown.
     */
    private Playing host;

    @Before
    public void setUp() {
        host = new Playing();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void nowPlayingScreenShowsTheStationTitleAndCover() throws Exception {
        PlayerService player = host.play(Playing.station(2, "de-kiez", "Kiezradio", 103, "pls"));
        // opened from the player's notification
        Intent open = shadowOf(shadowOf(player).getLastForegroundNotification().contentIntent).getSavedIntent();
        // The screen is opened with the intent saved in the player's notification, so it gets
        // exactly the extras the notification sends.
        ActivityController<StationListenActivity> screen = Robolectric.buildActivity(StationListenActivity.class, open).setup();
        StationListenActivity activity = screen.get();
        assertEquals("Kiezradio", text(activity, R.id.RadioTitle));
        // While playing, the play button shows the pause drawable.
        assertEquals(R.drawable.btn_pause, shadowOf(((ImageView) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId());

        String title = host.firstTitle();
        // The failure message is the title shown when the wait ended.
        assertTrue(text(activity, R.id.TitleSong), Host.runUntil(() -> title.equals(text(activity, R.id.TitleSong)), Duration.ofSeconds(10)));
        // Waits for both the static cover and the image view to hold a bitmap, then checks the
        // view shows that same Bitmap object.
        assertTrue("no cover", Host.runUntil(() -> PlayerService.ArtCover != null
                && ((ImageView) activity.findViewById(R.id.imgView_CoverAlbum)).getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(20)));
        assertSame(PlayerService.ArtCover,
                ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgView_CoverAlbum)).getDrawable()).getBitmap());

        // the lyrics of the song
        activity.findViewById(R.id.imageView_lyrics).performClick();
        Intent lyrics = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllLyricsV2.class.getName(), lyrics.getComponent().getClassName());
        // The lyrics screen gets the current title as TrackInfo.
        assertEquals(title, lyrics.getStringExtra("TrackInfo"));

        // play/stop stops the player
        activity.findViewById(R.id.btnPlay).performClick();
        // The play/stop click only starts PlayerService; delivering that start is what stops the
        // player.
        host.deliver(host.nextStart(PlayerService.class));
        assertTrue(Host.runUntil(() -> !PlayerService.radioPlayer.isPlaying(), Duration.ofSeconds(15)));
        // After stopping, the title line shows the Stopped string.
        assertEquals(activity.getString(R.string.StationListenActivity_Stopped), text(activity, R.id.TitleSong));
        screen.pause().stop().destroy();
    }

    @Test
    public void widgetShowsWhatPlaysAndStopsIt() throws Exception {
        PackageManager pm = host.app.getPackageManager();
        // The widget provider must be registered with meta-data that points to my_app_widget_info.
        assertEquals(R.xml.my_app_widget_info, pm.getReceiverInfo(new ComponentName(host.app, MyAppWidget.class),
                PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        int id = widgets.createWidget(MyAppWidget.class, R.layout.my_app_widget);
        // Before anything plays, the widget shows the Stopped string.
        assertEquals(host.app.getString(R.string.MyMediaPlayerService_Stopped), text(widgets.getViewFor(id), R.id.widget_song_title));

        host.play(Playing.station(2, "de-kiez", "Kiezradio", 103, "pls"));
        String title = host.firstTitle();
        assertTrue(Host.runUntil(() -> title.equals(text(widgets.getViewFor(id), R.id.widget_song_title)), Duration.ofSeconds(15)));
        assertEquals("Kiezradio", text(widgets.getViewFor(id), R.id.widget_station_name));

        widgets.getViewFor(id).findViewById(R.id.widget_play_stop).performClick();
        // While playing, the widget's button starts PlayerService with ACTION_STOP.
        Intent stop = host.nextStart(PlayerService.class);
        assertEquals(PlayerService.ACTION_STOP, stop.getAction());
        host.deliver(stop);
        assertTrue(Host.runUntil(() -> host.app.getString(R.string.MyMediaPlayerService_Stopped)
                .equals(text(widgets.getViewFor(id), R.id.widget_song_title)), Duration.ofSeconds(15)));
        // stopped, the button plays the station again
        widgets.getViewFor(id).findViewById(R.id.widget_play_stop).performClick();
        // Once stopped, the same button sends ACTION_PLAY.
        Intent play = host.nextStart(PlayerService.class);
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
        host.deliver(play);
        assertTrue(Host.runUntil(() -> PlayerService.isPlaying, Duration.ofSeconds(20)));
    }

    @Test
    public void floatingBubbleShowsWhatPlaysAndActsOnThePlayer() throws Exception {
        // Both the overlay permission and the preference "1" are set before playing.
        ShadowSettings.setCanDrawOverlays(true);
        host.app.getSharedPreferences("Setting_floating_icon", Context.MODE_PRIVATE).edit().putString("isFloatingEnabled", "1").commit();
        host.play(Playing.station(2, "de-kiez", "Kiezradio", 103, "pls"));
        FloatingViewService bubble = host.deliver(FloatingViewService.class, host.nextStart(FloatingViewService.class));
        // The bubble's views are those added to the window manager, read from its shadow.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(bubble.getSystemService(WindowManager.class))).getViews();
        // The chathead is the overlay that holds txt1.
        View chathead = find(overlays, R.id.txt1);

        // each new title goes to the bubble
        String title = host.firstTitle();
        // Start intents are skipped until one carries this title as trackname.
        host.deliver(FloatingViewService.class, host.nextStart(FloatingViewService.class, i -> title.equals(i.getStringExtra("trackname"))));
        assertEquals(title, ((TextView) chathead.findViewById(R.id.txt1)).getText().toString());

        // expand opens the now-playing screen, exit releases the player
        chathead.findViewById(R.id.Floating_option_expand).performClick();
        // Expand opens the now-playing screen.
        assertEquals(StationListenActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        chathead.findViewById(R.id.Floating_option_exit).performClick();
        // Exit starts PlayerService; after delivery the player stops and the static ReleaseMe is
        // set.
        host.deliver(host.nextStart(PlayerService.class));
        assertTrue(Host.runUntil(() -> !PlayerService.isPlaying, Duration.ofSeconds(15)));
        assertTrue(PlayerService.ReleaseMe);
        // the bubble's stop, past the title's and cover's starts that may still come
        host.nextStart(FloatingViewService.class, i -> "1".equals(i.getStringExtra("stop")));
        assertFalse(bubble == null);
    }

    @Test
    public void chromecastGetsTheStationTitlesAndCover() throws Exception {
        // A connected cast session exists before the station is tapped.
        CastSession session = CastContext.getSharedInstance(host.app).getSessionManager().connectDevice("Living room");
        host.tap(Playing.station(1, "de-spree", "Spreewelle", 101, "mp3"));
        ChromeCastService cast = host.deliver(ChromeCastService.class, host.nextStart(ChromeCastService.class));
        // Waits for the cover message, which needs the song's data to have been looked up.
        assertTrue("no title sent", Host.runUntil(() -> session.getRemoteMediaClient().getMessages().stream()
                .anyMatch(m -> m.endsWith("AlbumCover=http://cloudradio.example/covers/nora-okafor-morning-road/500x500bb.png")), Duration.ofSeconds(30)));
        List<String> sent = session.getRemoteMediaClient().getMessages();
        // The first message is the station as JSON after the first ": "; for "x: {...}" the parse
        // starts two characters past that separator.
        JSONObject station = new JSONObject(sent.get(0).substring(sent.get(0).indexOf(": ") + 2));
        assertEquals("Spreewelle", station.getString("name"));
        assertEquals("http://stream.example/de-spree/101.mp3", station.getString("listen_url"));
        // The title and the album name must each have been sent as messages too.
        assertTrue(sent.toString(), sent.stream().anyMatch(m -> m.endsWith("StreamTitle=Nora Okafor - Morning Road")));
        assertTrue(sent.toString(), sent.stream().anyMatch(m -> m.endsWith("AlbumName=Velvet Signal")));

        // stop from its notification
        Notification n = shadowOf(cast).getLastForegroundNotification();
        // The first notification action is stop; sending it starts ChromeCastService again, and
        // that start is delivered.
        n.actions[0].actionIntent.send();
        host.deliver(ChromeCastService.class, host.nextStart(ChromeCastService.class));
        assertTrue(session.getRemoteMediaClient().getMessages().stream().anyMatch(m -> m.endsWith("Stop=")));
        // The shared CastContext lives on, so the device is disconnected before the next test.
        CastContext.getSharedInstance(host.app).getSessionManager().disconnectDevice();
    }

    /**
     * Returns the first overlay that contains the id, or fails.
     */
    private static View find(List<View> views, int id) {
        for (View v : views) {
            if (v.findViewById(id) != null) return v;
        }
        throw new AssertionError("no view " + id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
