/*
 * Tests car mode with Robolectric. The car screen opens on the last station, and its favourites
 * button starts CarModeStations over the "station" table. Tapping a row starts PlayerService with
 * that station's stream, and a left swipe moves to the other favourite. The play button first
 * starts a player the test builds itself, then stops it. Service starts are taken from the
 * application's shadow queue, so each check consumes the start it looks at. PacedShadowAudioTrack
 * is registered as the AudioTrack shadow for the player.
 */
package com.JaltaVik.cloudradio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.CarModeBaseActivity;
import com.JaltaVik.cloudradio.Activities.CarModeStations;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.host.PacedShadowAudioTrack;
import com.JaltaVik.cloudradio.services.PlayerService;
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

/** Car mode: the favourites in large rows, play and stop, the swipe to the next favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedShadowAudioTrack.class)
public class CarModeTest {
    private Application app;
    /**
     * Set only once the test builds the player, so tearDown can destroy it.
     */
    private ServiceController<PlayerService> player;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Cleared because the test compares FTrack with the screen's title, and these statics
        // outlive a test.
        PlayerService.FTrack = "";
        PlayerService.status = "";
        PlayerService.isPlaying = false;
        PlayerService.StationListenInfo = null;
    }

    @After
    public void tearDown() {
        if (player != null) player.destroy();
    }

    private static Station station(int id, String code, String name, int linkId) {
        return new Station(id, code, name, "slogan", "98." + id, "FM", "http://www." + code + ".example/", "",
                "http://app.example/logos/" + code + ".png", "Berlin", "DE", "", "", "", "", "German", "de", "pop", "Pop",
                "1", "Berlin", "Europe/Berlin", "+01:00", "general", linkId,
                "http://stream.example/" + code + "/" + linkId + ".mp3", "64", "mp3", "1", null, "0", "0");
    }

    /** The next service start the app asks for (the player thread runs on its own). */
    private Intent nextServiceStart() throws InterruptedException {
        // Peeks inside the wait so polling consumes nothing. The get that follows removes the
        // start, so the next call waits for a newer one.
        assertTrue("no service start", Host.runUntil(() -> shadowOf(app).peekNextStartedService() != null, Duration.ofSeconds(20)));
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Three events at t, t+10 and t+20 ms move from x 400 to 250 to 100 at y 300: a 300 px
     * leftward swipe in 20 ms.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void favouritesPlayAndSwipe() throws Exception {
        Station spree = station(1, "de-spree", "Spree Welle", 101);
        Station alpen = station(3, "de-alpen", "Alpen Radio", 107);
        Database.InsertDataIntoLocalDataBase(app, spree);
        Database.InsertDataIntoLocalDataBase(app, alpen);
        // Spree Welle is saved as the last station, so the car screen opens on it.
        Database.SaveLastStation(app, spree);

        // A non-null resolve shows the manifest declares the car-mode activity.
        assertNotNull("declared", app.getPackageManager().resolveActivity(new Intent(app, CarModeBaseActivity.class), 0));
        CarModeBaseActivity car = Robolectric.buildActivity(CarModeBaseActivity.class).setup().get();
        assertEquals("Spree Welle", ((TextView) car.findViewById(R.id.RadioTitle)).getText().toString());

        // the favourites in large rows; a tap plays the station and closes the list
        car.findViewById(R.id.favourite).performClick();
        Intent list = shadowOf(car).getNextStartedActivity();
        assertEquals("station", list.getStringExtra("station_table"));
        CarModeStations stations = Robolectric.buildActivity(CarModeStations.class, list).setup().get();
        RecyclerView rows = stations.findViewById(R.id.recycler_view);
        // Both favourites are listed. The row is then found by its title, because the test does
        // not rely on row order.
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().equals("Alpen Radio")) row = rows.getChildAt(i);
        }
        assertEquals("Berlin(Berlin) - Pop - German", ((TextView) row.findViewById(R.id.StationDiscrption)).getText().toString());
        assertEquals("98.3 FM", ((TextView) row.findViewById(R.id.StationFreq)).getText().toString());
        row.findViewById(R.id.card_view).performClick();
        // Tapping a row closes the list at once.
        assertTrue(stations.isFinishing());
        Intent play = nextServiceStart();
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
        assertEquals("http://stream.example/de-alpen/107.mp3", play.getStringExtra("url"));

        // a swipe moves to the neighbouring favourite and plays it
        swipeLeft(car.findViewById(R.id.transitions_container));
        // After Alpen Radio was played, a swipe left lands on the other of the two favourites.
        assertEquals("Spree Welle", ((TextView) car.findViewById(R.id.RadioTitle)).getText().toString());
        assertEquals("http://stream.example/de-spree/101.mp3", nextServiceStart().getStringExtra("url"));

        // play: the player's titles reach the screen; play again stops
        car.findViewById(R.id.btnPlay).performClick();
        // Robolectric does not run started services by itself, so the test builds PlayerService
        // from the recorded intent and delivers the start command.
        player = Robolectric.buildService(PlayerService.class, nextServiceStart());
        player.create().startCommand(0, 1);
        TextView song = car.findViewById(R.id.TitleSong);
        // Waits up to 40 s for a title containing " - "; the screen must then show exactly
        // PlayerService.FTrack.
        assertTrue("no title", Host.runUntil(() -> song.getText().toString().contains(" - "), Duration.ofSeconds(40)));
        assertEquals(PlayerService.FTrack, song.getText().toString());
        while (shadowOf(app).getNextStartedService() != null) ;
        car.findViewById(R.id.btnPlay).performClick();
        // The second tap shows the stopped text at once, then sends ACTION_STOP.
        assertEquals(car.getString(R.string.StationListenActivity_Stopped), song.getText().toString());
        assertEquals(PlayerService.ACTION_STOP, nextServiceStart().getAction());
    }
}
