/*
 * Robolectric tests drive the radio player end to end, from a station picked in a list to sound at
 * the audio output. Each test gets a fresh Playing helper. Playing clears PlayerService's static
 * state, counts PCM written to the audio track shadow and starts the Host server. A station goes
 * through StartPlayerThread, the PlayerService start it asks for is collected and delivered by
 * hand, and Host.runUntil polls static flags such as PlayerService.isPlaying until the outcome
 * shows. Assertions then read the shadows of the application, service, notification and system
 * managers, plus the reports the server recorded.
 */
package com.JaltaVik.cloudradio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.JaltaVik.cloudradio.Broadcast.MyRemoteControlEventReceiver2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.LastSong;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.IPlayerServiceUtil;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class PlayerTest {
    /**
     * Rebuilt before every test, so the PCM counter, the queued starts and the PlayerService
     * controller never carry over between tests.
     */
    private Playing host;

    @Before
    public void setUp() {
        // The Playing constructor resets PlayerService's static fields, because they outlive a
        // test in this sandbox, and registers the PCM listener that later checks rely on.
        host = new Playing();
    }

    @After
    public void tearDown() {
        // Removes the PCM listener and destroys every service the helper built, ignoring ones the
        // app already stopped itself.
        host.close();
    }

    @Test
    public void playsAStationFromAList() throws Exception {
        // The station's listen URL ends in .pls, and the start must carry .../103.mp3, so the
        // playlist is resolved to its stream before the service is asked to play.
        Intent start = host.startFromList(Playing.station(2, "de-kiez", "Kiezradio", 103, "pls"));
        assertEquals(PlayerService.ACTION_PLAY, start.getAction());
        assertEquals("http://stream.example/de-kiez/103.mp3", start.getStringExtra("url"));
        // By the time the start is seen, the station is already the newest entry in the recent
        // list.
        assertEquals("de-kiez", Database.LoadRecentStations(host.app, 30).get(0).station_code);

        // The first deliver builds the service, registers its binder for bindService, then runs
        // create and onStartCommand.
        PlayerService player = host.deliver(start);
        // isPlaying alone is not enough: pcm only grows when decoded bytes reach the audio track
        // shadow, so this waits up to 30 s for real output.
        assertTrue(Host.runUntil(() -> PlayerService.isPlaying && host.pcm.get() > 0, Duration.ofSeconds(30)));
        assertEquals("PlaybackStatus_PLAYING", PlayerService.status);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN,
                shadowOf(host.app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().durationHint);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, player.getMediaSession().getController().getPlaybackState().getState());
        // The foreground notification shows the station name as its title, and the service must
        // still be in the foreground.
        Notification notification = shadowOf(player).getLastForegroundNotification();
        assertEquals("Kiezradio", notification.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(player).isForegroundStopped());
    }

    /** Playlists of each form resolve to the stream, HLS plays as listed, the network rules hold. */
    @Test
    public void resolvesLinksAndKeepsTheNetworkRules() throws Exception {
        // An asx and an m3u playlist resolve in the same way to the .mp3 stream of their link id.
        assertEquals("http://stream.example/de-tor/105.mp3",
                host.startFromList(Playing.station(4, "de-tor", "Torfunk Info", 105, "asx")).getStringExtra("url"));
        assertEquals("http://stream.example/de-jazzkeller/104.mp3",
                host.startFromList(Playing.station(3, "de-jazzkeller", "Jazzkeller Berlin", 104, "m3u")).getStringExtra("url"));
        // a station already among the recent ones keeps one row, with the link played last
        host.startFromList(Playing.station(4, "de-tor", "Torfunk Info", 105, "asx"));
        // de-tor, de-jazzkeller, then de-tor again: three starts but two distinct stations, so the
        // list has 2 rows.
        List<StationV2> recent = Database.LoadRecentStations(host.app, 30);
        assertEquals(2, recent.size());

        // For the hls form, listen_url ends in .m3u8 and the start carries it unchanged, with no
        // resolution step.
        Station hls = Playing.station(5, "de-alpen", "Alpenwelle", 106, "hls");
        Intent start = host.startFromList(hls);
        assertEquals(hls.listen_url, start.getStringExtra("url"));
        host.deliver(start);
        assertTrue("HLS not played", Host.runUntil(() -> PlayerService.isPlaying && host.pcm.get() > 0, Duration.ofSeconds(30)));

        // Wi-Fi only: refused on a metered network, played on Wi-Fi
        host.app.getSharedPreferences("Setting_wifi_only", Context.MODE_PRIVATE).edit().putString("IsWiFiOnlyEnabled", "1").commit();
        // With IsWiFiOnlyEnabled set to "1", a mobile active network must block the start.
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // assertNoStart expects the unlimited-data toast and no PlayerService start with an
        // action.
        assertNoStart(Playing.station(1, "de-spree", "Spreewelle", 101, "mp3"), host.app.getString(R.string.use_only_unlimited_data));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi the same station starts. Its link is already mp3, so the URL is unchanged.
        assertEquals("http://stream.example/de-spree/101.mp3",
                host.startFromList(Playing.station(1, "de-spree", "Spreewelle", 101, "mp3")).getStringExtra("url"));
        // no network at all
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network means no connection, which must produce Database.Error01 instead
        // of a start.
        assertNoStart(Playing.station(1, "de-spree", "Spreewelle", 101, "mp3"), Database.Error01);
    }

    /**
     * Runs StartPlayerThread directly, not through Playing.startFromList, because no start is
     * expected and nextStart would fail after 20 s.
     */
    private void assertNoStart(Station station, String toast) throws InterruptedException {
        // Clears earlier toasts so a toast from a previous step cannot satisfy the wait.
        ShadowToast.reset();
        new Thread(new com.JaltaVik.cloudradio.util.StartPlayerThread(host.app, station)).start();
        assertTrue("no toast " + toast, Host.runUntil(() -> ShadowToast.showedToast(toast), Duration.ofSeconds(20)));
        // Drains every queued service start. An intent that carries an action would mean playback
        // was requested despite the toast.
        for (Intent i; (i = shadowOf(host.app).getNextStartedService()) != null; ) {
            assertNull(i.getAction()); // binds only
        }
    }

    @Test
    public void songTitlesReachTheListsTheNotificationAndTheCover() throws Exception {
        // play waits until pcm grows past its value before delivery, so output from earlier
        // playback cannot count.
        PlayerService player = host.play(Playing.station(2, "de-kiez", "Kiezradio", 103, "pls"));
        // firstTitle waits up to 20 s for PlayerService.CurrentTrack to become non-empty.
        String title = host.firstTitle();
        assertEquals("Tim Novak - Neon Echo", title);
        // The song list is read newest first, so index 0 holds the title just received.
        LastSong last = Database.loadLastSongs(host.app, 30).get(0);
        assertEquals(title, last.Song_name);
        // The title must also have been broadcast with MY_ACTION2 under the DATAPASSED_songTitle
        // extra.
        assertTrue(sent(PlayerService.MY_ACTION2, "DATAPASSED_songTitle", title));
        assertEquals(title, shadowOf(player).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // cover from the iTunes search, in the larger size
        assertTrue("no cover", Host.runUntil(() -> !PlayerService.ArtCoverUrl.isEmpty(), Duration.ofSeconds(20)));
        // The cover URL uses the 500x500bb size. The album name comes from the same lookup.
        assertEquals("http://cloudradio.example/covers/tim-novak-neon-echo/500x500bb.png", PlayerService.ArtCoverUrl);
        assertEquals("Midnight Rain", PlayerService.AlbumName);
        assertNotNull(PlayerService.ArtCover);
        // after 25 s of play the station is reported as played
        assertTrue("no trending report", Host.runUntil(() -> reported("trending", "de-kiez"), Duration.ofSeconds(60)));
        assertEquals("103", String.valueOf(report("trending", "de-kiez").get("link_id")));
    }

    /** No cover lookup with the artwork setting off; a stream that fails is reported to the radar. */
    @Test
    public void titleRulesAndPlayerError() throws Exception {
        // IsArtWorkEnabled "0" turns the cover lookup off.
        host.app.getSharedPreferences("ArtWork_Setting", Context.MODE_PRIVATE).edit().putString("IsArtWorkEnabled", "0").commit();
        host.play(Playing.station(6, "de-isar", "Isar Klassik", 108, "mp3"));
        assertEquals("Sofia Rossi - Blue Fire", host.firstTitle());
        // A condition that is never true just lets threads and the looper run for 2 s, giving any
        // lookup time to fill the fields it is expected to leave empty.
        Host.runUntil(() -> false, Duration.ofSeconds(2));
        assertEquals("", PlayerService.ArtCoverUrl);
        assertEquals("", PlayerService.AlbumName);

        ShadowToast.reset();
        // This second deliver goes to the already running service through withIntent. The station
        // with link 999 is the one expected to fail.
        host.deliver(host.startFromList(Playing.station(7, "de-fleet", "Fleet Hip-Hop", 999, "mp3")));
        assertTrue("no radar report", Host.runUntil(() -> reported("radar", "de-fleet"), Duration.ofSeconds(30)));
        // The radar report carries the listen URL that failed. The user also sees
        // Database.Error12, and playback stays off.
        assertEquals("http://stream.example/de-fleet/999.mp3", report("radar", "de-fleet").get("listen_url"));
        assertTrue(ShadowToast.showedToast(Database.Error12));
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void controlsActOnThePlayer() throws Exception {
        // Three stations are saved locally so next and previous have a list to walk.
        Station a = Playing.station(1, "de-spree", "Spreewelle", 101, "mp3");
        Station b = Playing.station(2, "de-kiez", "Kiezradio", 103, "pls");
        Station c = Playing.station(6, "de-isar", "Isar Klassik", 108, "mp3");
        for (Station s : new Station[]{a, b, c}) {
            Database.InsertDataIntoLocalDataBase(host.app, s);
        }
        PlayerService player = host.play(b);
        // IPlayerServiceUtil goes through the binder that deliver registered for bindService.
        assertTrue(Host.runUntil(() -> IPlayerServiceUtil.isPlaying(), Duration.ofSeconds(15)));
        assertEquals("Kiezradio", shadowOf(player).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // notification: pause, then play
        host.deliver(sendAction(player, "pause"));
        assertTrue(Host.runUntil(() -> !PlayerService.isPlaying, Duration.ofSeconds(15)));
        assertFalse(IPlayerServiceUtil.isPlaying());
        // A notification must still be shown while paused.
        assertEquals(Notification.class, shadowOf(player).getLastForegroundNotification().getClass());
        // The action keeps the title "pause", and sending it again resumes playback.
        host.deliver(sendAction(player, "pause"));
        assertTrue(Host.runUntil(() -> PlayerService.isPlaying, Duration.ofSeconds(20)));

        // next and previous go over the favourites: previous after next comes back
        host.deliver(sendAction(player, "next"));
        // Each start carries the chosen Station as the StationListenInfo extra. Which neighbour
        // next picks is not fixed here, only that previous returns to Kiezradio.
        String next = host.nextStart(PlayerService.class).<Station>getParcelableExtra("StationListenInfo").name;
        host.deliver(sendAction(player, "previous"));
        String previous = host.nextStart(PlayerService.class).<Station>getParcelableExtra("StationListenInfo").name;
        assertTrue(next, next.equals("Spreewelle") || next.equals("Isar Klassik"));
        assertEquals("Kiezradio", previous);

        // media session: pause and play
        host.sessionCallback(player).onPause();
        assertTrue(Host.runUntil(() -> !PlayerService.isPlaying, Duration.ofSeconds(15)));
        host.sessionCallback(player).onPlay();
        assertTrue(Host.runUntil(() -> PlayerService.isPlaying, Duration.ofSeconds(20)));

        // headphones unplugged: pauses
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(Host.runUntil(() -> !PlayerService.isPlaying, Duration.ofSeconds(15)));
    }

    @Test
    public void mediaButtonAndHeadphoneRules() throws Exception {
        // IsHeadPhoneEnabled "0" turns off pausing on unplug, so after 1 s of running the player
        // must still be playing.
        host.app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putString("IsHeadPhoneEnabled", "0").commit();
        host.play(Playing.station(1, "de-spree", "Spreewelle", 101, "mp3"));
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.runUntil(() -> false, Duration.ofSeconds(1));
        assertTrue(PlayerService.isPlaying);

        // the play/pause media button stops the playing service, and starts a stopped one
        MyRemoteControlEventReceiver2 receiver = new MyRemoteControlEventReceiver2();
        // A key-up event is ignored, so nothing is stopped.
        receiver.onReceive(host.app, mediaButton(KeyEvent.ACTION_UP));
        assertNull(shadowOf(host.app).getNextStoppedService());
        // A key-down while playing stops PlayerService.
        receiver.onReceive(host.app, mediaButton(KeyEvent.ACTION_DOWN));
        assertEquals(new ComponentName(host.app, PlayerService.class), shadowOf(host.app).getNextStoppedService().getComponent());
        // isPlaying is cleared by hand and the queued starts dropped, so the next key-down takes
        // the start branch and an older queued start cannot match.
        PlayerService.isPlaying = false;
        host.dropStarts();
        receiver.onReceive(host.app, mediaButton(KeyEvent.ACTION_DOWN));
        assertEquals(new ComponentName(host.app, PlayerService.class), shadowOf(host.app).getNextStartedService().getComponent());
    }

    /**
     * Builds a media-button intent carrying a play/pause KeyEvent with the given action.
     */
    private static Intent mediaButton(int action) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
    }

    /** Taps the notification's action of that title; returns the service start it sends. */
    private Intent sendAction(PlayerService player, String title) throws Exception {
        // Looks only at the last foreground notification's actions, so the title must match the
        // current button set. If none matches, the helper throws AssertionError.
        for (Notification.Action action : shadowOf(player).getLastForegroundNotification().actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
                return host.nextStart(PlayerService.class);
            }
        }
        throw new AssertionError("no action " + title);
    }

    /**
     * True if any broadcast the app sent has that action and the given value under key.
     */
    private boolean sent(String action, String key, String value) {
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(i.getAction()) && value.equals(i.getStringExtra(key))) return true;
        }
        return false;
    }

    private boolean reported(String kind, String code) {
        return report(kind, code) != null;
    }

    /**
     * Returns the first server report of that kind whose "code" entry matches, or null if there is
     * none yet.
     */
    private Map<String, Object> report(String kind, String code) {
        for (Map<String, Object> r : host.server.playerReports(kind)) {
            if (code.equals(r.get("code"))) return r;
        }
        return null;
    }
}
