/*
 * Drives the explore screens in Robolectric, from FragmentLoader's genre grid and language list
 * into StationActivity, and on to the play service. The first test follows both paths and checks
 * the extras each step hands on. The second test seeds a stored check time and expects the
 * new-stations view to list and mark rows, then to save a new check time on pause. The third test
 * checks that a maintenance message blocks a genre click, and that a stopped server leaves the
 * languages page showing its no-data panel. Every wait runs the host through Screen.waitFor, which
 * fails after 20 seconds.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.start;
import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.nextActivity;
import static com.JaltaVik.cloudradio.explore.Screen.rows;
import static com.JaltaVik.cloudradio.explore.Screen.texts;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** All genres and all languages, each opening StationActivity; StationActivity's new stations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GenreLanguageTest {

    @Before
    public void setUp() {
        // Clears the maintenance message before each test, so one left by an earlier test, as the
        // third test sets, cannot turn genre clicks into a toast.
        Host.start().setMaintenance("");
    }

    /**
     * FragmentLoader picks its page from the "position" extra; these tests use 1 for the genre
     * grid and 10 for the language list.
     */
    private static Intent loader(int position) {
        return new Intent(app(), FragmentLoader.class).putExtra("position", position);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
     * one-element array from the same call that found it.
     */
    private static Intent waitForNextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = nextActivity()) != null);
        return next[0];
    }

    @Test
    public void aGenreAndALanguageOpenTheirStationsWhichPlay() throws Exception {
        FragmentLoader genres = start(FragmentLoader.class, loader(1));
        GridView grid = genres.findViewById(R.id.gridView_genre);
        waitFor("the genres", () -> grid.getChildCount() > 0);
        // The index into the shown texts is used as the grid position, which holds only while each
        // cell shows exactly one non-empty text.
        int jazz = texts(grid).indexOf("Jazz");
        grid.performItemClick(grid.getChildAt(jazz), jazz, 0);
        Intent genre = waitForNextActivity();
        assertEquals("jazz", genre.getStringExtra("genre"));
        // Robolectric records the start but does not launch the activity, so the test starts
        // StationActivity itself with the captured intent.
        StationActivity jazzStations = start(StationActivity.class, genre);
        assertEquals("Jazz", jazzStations.getTitle().toString());
        RecyclerView list = jazzStations.findViewById(R.id.recyclerview);
        // rows counts adapter items, not laid-out views, so this waits for exactly three jazz
        // stations from the server.
        waitFor("the jazz stations", () -> rows(list) == 3);
        Screen.click(list, "Fog City Jazz");
        // A station click starts a service, not an activity; the Station travels as a parcel under
        // StationListenInfo and the stream URL as its own extra.
        Intent play = Screen.nextService();
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play.getAction());
        assertEquals("Fog City Jazz", ((Station) play.getParcelableExtra("StationListenInfo")).name);
        // Only the URL prefix is pinned; passing the URL as the message shows it if the check
        // fails.
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").startsWith("http://stream.example/us-fog/"));

        FragmentLoader languages = start(FragmentLoader.class, loader(10));
        RecyclerView langs = languages.findViewById(R.id.fast_scroller_recycler);
        waitFor("the languages", () -> rows(langs) == 9);
        Screen.click(langs, "Bosnian");
        Intent language = waitForNextActivity();
        assertEquals("bs", language.getStringExtra("lang_id"));
        RecyclerView bosnian = start(StationActivity.class, language).findViewById(R.id.recyclerview);
        waitFor("the Bosnian stations", () -> rows(bosnian) == 1);
        assertTrue(texts(bosnian).contains("Radio Most"));
    }

    @Test
    public void newStationsSinceTheLastCheckAreMarkedNewOrUpdatedAndTheCheckMovesOn() throws Exception {
        // 2024-11-01: four stations were added after it, an earlier one updated
        new TinyDB(app()).putLong("last_station_checker", 1730419200L);
        // Built by hand rather than through Screen.start because the controller is needed later
        // for pause. The "last_stations" extra set to "true" asks for stations since the stored
        // check time instead of a genre.
        ActivityController<StationActivity> controller = Robolectric.buildActivity(StationActivity.class,
                new Intent(app(), StationActivity.class).putExtra("last_stations", "true")).setup().visible();
        StationActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Five rows are the four added stations plus the one updated station.
        waitFor("the new stations", () -> rows(list) == 5);
        // The adapter can report five items before layout, and rowWith looks only at laid-out
        // children, so this waits for five child views.
        Screen.waitFor("the rows", () -> list.getChildCount() == 5);
        assertEquals(View.VISIBLE, Screen.rowWith(list, "Outback Country").findViewById(R.id.TriangleLabelView_newStation).getVisibility());
        assertEquals(View.VISIBLE, Screen.rowWith(list, "Rádio Paulista").findViewById(R.id.TriangleLabelView_newStation).getVisibility());
        // The check time is read only after pause, the step at which the test expects it to be
        // written and moved past the seeded value.
        controller.pause();
        assertEquals(1735171200L, new TinyDB(app()).getLong("last_station_checker", 0));
    }

    @Test
    public void maintenanceStopsAGenreAndAServerDownShowsTheLanguagesPanel() throws Exception {
        FragmentLoader genres = start(FragmentLoader.class, loader(1));
        GridView grid = genres.findViewById(R.id.gridView_genre);
        waitFor("the genres", () -> grid.getChildCount() > 0);
        // Set only after the grid has loaded, so the message must be checked when the cell is
        // clicked, not when the page opens.
        Host.start().setMaintenance("Back at noon");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor("the maintenance message", () -> "Back at noon".equals(Screen.lastToast()));
        // No activity may have started: the toast takes the place of navigation.
        assertNull(nextActivity());
        Host.start().setMaintenance("");

        // The finally block restarts the host, so later tests get a running server even when an
        // assertion here fails.
        StandInServer.stop();
        try {
            FragmentLoader languages = start(FragmentLoader.class, loader(10));
            waitFor("the no-data panel", () -> languages.findViewById(R.id.LinearLayout_noGenre).isShown());
            // isShown alone could hold for a panel with no size; a height above zero shows it was
            // laid out, and the failure message lists its texts.
            assertTrue(texts(languages.findViewById(R.id.LinearLayout_noGenre)).toString(), languages.findViewById(R.id.LinearLayout_noGenre).getHeight() > 0);
        } finally {
            Host.start();
        }
    }
}
