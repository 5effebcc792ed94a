/*
 * Tests NetWebView as the floating bubble's lyrics button and the utility's YouTube choice open
 * it. In the first test a real player runs with the bubble on: the bubble opens a lyrics search
 * for the current song. A later title is then offered in a snackbar whose action searches that
 * title. The back button steps back through the web view's history before closing. The second test
 * follows the YouTube choice from its dialog to the results URL. No page is ever loaded; only the
 * requested URLs are compared.
 */
package com.JaltaVik.cloudradio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.JaltaVik.cloudradio.Activities.NetWebView;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.services.FloatingViewService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.Utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The web search (NetWebView) as the song menus open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class NetWebViewTest {
    private Application app;
    /**
     * Set once the test builds the player, so tearDown can destroy it.
     */
    private ServiceController<PlayerService> player;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Cleared because FTrack is compared with the offered title, and these statics outlive a
        // test.
        PlayerService.FTrack = "";
        PlayerService.status = "";
        PlayerService.isPlaying = false;
    }

    @After
    public void tearDown() {
        if (player != null) player.destroy();
    }

    /**
     * Form encoding turns spaces into "+" and leaves "-" as it is, so "Nora Okafor - Morning Road"
     * becomes "Nora+Okafor+-+Morning+Road".
     */
    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }

    /**
     * Depth-first search for the first view with the id whose text, when text is given, contains
     * it. The view is cast to TextView only when text is given.
     */
    private static View find(View view, int id, String text) {
        if (view.getId() == id && (text == null || ((TextView) view).getText().toString().contains(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A station plays with the floating bubble on; its lyrics button opens the lyrics search of the
     * song on air; the footer's next title offers a search for that song; back walks the history,
     * then closes.
     */
    @Test
    public void bubbleLyricsOpenTheSearchOfTheSongOnAir() throws Exception {
        // Overlay permission and the floating setting are both turned on, so the player starts the
        // bubble.
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("Setting_floating_icon", Context.MODE_PRIVATE).edit().putString("isFloatingEnabled", "1").commit();
        Station station = new Station(1, "de-spree", "Spree Welle", "slogan", "98.2", "FM", "http://www.de-spree.example/", "",
                "http://app.example/logos/de-spree.png", "Berlin", "DE", "", "", "", "", "German", "de", "pop", "Pop",
                "1", "Berlin", "Europe/Berlin", "+01:00", "general", 101,
                "http://stream.example/de-spree/101.mp3", "64", "mp3", "1", null, "0", "0");
        // StartPlayerThread runs on its own thread. Its PlayerService start is awaited, then
        // delivered to a service the test builds.
        new Thread(new StartPlayerThread(app, station)).start();
        assertTrue(Host.runUntil(() -> shadowOf(app).peekNextStartedService() != null, Duration.ofSeconds(20)));
        player = Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService());
        player.create().startCommand(0, 1);

        // PlayerService hands each title to the bubble
        Intent[] bubble = new Intent[1];
        // Each poll drains every queued service start. It keeps the latest FloatingViewService
        // start whose trackname contains " - " and drops every other start.
        assertTrue("no title for the bubble", Host.runUntil(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(FloatingViewService.class.getName())
                        && next.getStringExtra("trackname") != null && next.getStringExtra("trackname").contains(" - ")) {
                    bubble[0] = next;
                }
            }
            return bubble[0] != null;
        }, Duration.ofSeconds(40)));
        String song = bubble[0].getStringExtra("trackname");
        // The bubble is built from that intent, so it shows the same song the lyrics search must
        // use.
        ServiceController<FloatingViewService> floating = Robolectric.buildService(FloatingViewService.class, bubble[0]);
        floating.create().startCommand(0, 1);
        View lyrics = null;
        // The bubble's views are added through the window manager; the first view that contains
        // the lyrics button is used.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (lyrics == null) lyrics = v.findViewById(R.id.Floating_option_lyrics);
        }
        assertNotNull(lyrics);
        lyrics.performClick();

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NetWebView.class.getName(), open.getComponent().getClassName());
        ActivityController<NetWebView> controller = Robolectric.buildActivity(NetWebView.class, open).setup();
        NetWebView web = controller.get();
        WebView webView = web.findViewById(R.id.webView);
        // The lyrics search URL is the fixed prefix with "lyrics+" followed by the encoded song.
        assertEquals("https://www.google.tn/search?q=lyrics+" + encode(song), shadowOf(webView).getLastLoadedUrl());
        // no page is fetched: the host's part puts each page asked for in the history
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());

        // the player's next title (FooterIcyData) offers its search in a snackbar
        View[] action = new View[1];
        // A snackbar whose text contains " - " is the player's next title; its action button is
        // found under the same parent.
        assertTrue("no snackbar", Host.runUntil(() -> {
            View text = find(web.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, " - ");
            if (text != null) action[0] = find((View) text.getParent(), com.google.android.material.R.id.snackbar_action, null);
            return action[0] != null;
        }, Duration.ofSeconds(40)));
        // The title offered is FTrack at this moment, shown after the tap_search_web text and a
        // space.
        String offered = PlayerService.FTrack;
        assertNotNull(find(web.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text,
                web.getString(R.string.tap_search_web) + " " + offered));
        action[0].performClick();
        assertEquals("https://www.google.tn/search?q=lyrics+" + encode(offered), shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());

        // With two entries in the history, the first back goes back once and keeps the screen
        // open; the second back finishes it.
        web.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.back).performClick();
        assertTrue(web.isFinishing());
        floating.destroy();
    }

    /** A file's "YouTube" choice in its web view searches YouTube for the raw name. */
    @Test
    public void youtubeChoiceOpensTheVideoSearch() throws Exception {
        // The plain activity gets the app theme before setup, since the appcompat AlertDialog
        // needs an AppCompat theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        Activity host = controller.setup().get();
        Utils.openYoutube(host, "Nora Okafor - Morning Road");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the YouTube choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(host).getNextStartedActivity();
        // The raw name travels in the "song" extra; NetWebView encodes it into the YouTube results
        // URL.
        assertEquals("Nora Okafor - Morning Road", open.getStringExtra("song"));
        NetWebView web = Robolectric.buildActivity(NetWebView.class, open).setup().get();
        assertEquals("https://www.youtube.com/results?search_query=" + encode("Nora Okafor - Morning Road"),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
