/*
 * Robolectric tests of browsing by country. The country grid opens a country's StationActivity2, a
 * region row there opens StationActivity3, and a city row narrows that list before a station is
 * played. The tests drive the screens through Host and StandInServer, wait on list contents with
 * Screen.waitFor, and check the intents each tap asks for instead of running them. The second test
 * covers the maintenance message, a server that is down, and the reload after the server comes
 * back.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.nextActivity;
import static com.JaltaVik.cloudradio.explore.Screen.rows;
import static com.JaltaVik.cloudradio.explore.Screen.start;
import static com.JaltaVik.cloudradio.explore.Screen.texts;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.Activities.StationActivity2;
import com.JaltaVik.cloudradio.Activities.StationActivity3;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** Countries → a country's regions and stations → a region's cities and stations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CountryBrowseTest {

    @Before
    public void setUp() {
        // The maintenance message is emptied before each test; the second test shows that a
        // non-empty message closes the screen.
        Host.start().setMaintenance("");
    }

    /**
     * Clicks the grid cell whose texts contain the name. Only laid-out children are scanned, so a
     * country off-screen is not found, and the failure message lists what was shown.
     */
    static void tapCountry(Activity countries, String name) throws InterruptedException {
        GridView grid = countries.findViewById(R.id.gridView_country2);
        waitFor("the countries", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(name)) {
                // performItemClick goes through the grid's item-click listener with the adapter's
                // id for that position.
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(name + " not in " + texts(grid));
    }

    @Test
    public void aCountryOpensItsStationsPageByPageItsRegionsAndARegionsCitiesAndEachStationPlays() throws Exception {
        CountryActivity countries = start(CountryActivity.class, new Intent(app(), CountryActivity.class));
        // filtered, then the search field left: a tap opens the country shown
        EditText search = countries.findViewById(R.id.searchField);
        search.setText("Fra");
        search.getOnFocusChangeListener().onFocusChange(search, false);
        tapCountry(countries, "France");
        // A one-slot array, so the waiting lambda can hand back the intent it found.
        Intent[] next = new Intent[1];
        waitFor("France's station list", () -> (next[0] = nextActivity()) != null);
        assertEquals("fr", next[0].getStringExtra("Country_iso"));
        // Clears the filter so Germany appears in the grid again.
        search.setText("");

        tapCountry(countries, "Germany");
        waitFor("the country's station list", () -> (next[0] = nextActivity()) != null);
        assertEquals("de", next[0].getStringExtra("Country_iso"));

        StationActivity2 country = start(StationActivity2.class, next[0]);
        RecyclerView stations = country.findViewById(R.id.recyclerview);
        RecyclerView regions = country.findViewById(R.id.recycler_view_list);
        waitFor("stations and regions", () -> rows(stations) > 0 && rows(regions) > 0);
        // The first page holds 10 stations.
        assertEquals(10, rows(stations));
        assertEquals("[All stations, Berlin, Bayern, Hamburg]", texts(regions).toString());

        // scrolling to the end loads the next page into the shown list
        boolean[] told = new boolean[1];
        // Records that the shown adapter was notified, so the new page must reach the list on
        // screen and not only the data behind it.
        stations.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // A scroll far past the end reaches the last row and so asks for the next page: 10 rows
        // become 13.
        stations.scrollBy(0, 100000);
        waitFor("the second page", () -> rows(stations) == 13 && told[0]);

        Screen.click(regions, "Bayern");
        Intent region = nextActivity();
        assertEquals(StationActivity3.class.getName(), region.getComponent().getClassName());
        StationActivity3 bayern = start(StationActivity3.class, region);
        RecyclerView regionStations = bayern.findViewById(R.id.recyclerview);
        RecyclerView cities = bayern.findViewById(R.id.recycler_view_list);
        // Bayern has 4 stations, and its city list has 3 rows, "All stations" included.
        waitFor("the region's stations and cities", () -> rows(regionStations) == 4 && rows(cities) == 3);
        assertEquals("[All stations, München, Nürnberg]", texts(cities).toString());
        Screen.click(cities, "Nürnberg");
        // Choosing Nürnberg narrows the list to its 2 stations.
        waitFor("the city's stations", () -> rows(regionStations) == 2);
        assertTrue(texts(regionStations).toString(), texts(regionStations).contains("Radio Lebkuchen"));

        // a station of the city plays its own link
        Screen.click(regionStations, "Radio Lebkuchen");
        Intent play = Screen.nextService();
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play.getAction());
        assertEquals("Radio Lebkuchen", ((Station) play.getParcelableExtra("StationListenInfo")).name);
        // The URL is passed as the message, so a failed prefix check shows the full link.
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").startsWith("http://stream.example/de-lebkuchen/"));
    }

    @Test
    public void maintenanceAndAServerDownAreToldAndTheListReloadsOnceTheServerIsBack() throws Exception {
        // countries under maintenance: the server's message, and the screen closes
        Host.start().setMaintenance("Back at noon");
        CountryActivity closed = start(CountryActivity.class, new Intent(app(), CountryActivity.class));
        waitFor("the maintenance message", () -> "Back at noon".equals(Screen.lastToast()));
        assertTrue(closed.isFinishing());
        // The message is cleared again before the second part of the test.
        Host.start().setMaintenance("");

        CountryActivity countries = start(CountryActivity.class, new Intent(app(), CountryActivity.class));
        GridView grid = countries.findViewById(R.id.gridView_country2);
        waitFor("the countries", () -> grid.getChildCount() > 0);
        // The server is stopped only after the grid has loaded, so the failure hits the country
        // tap. The finally block restarts Host so later tests find the server running.
        StandInServer.stop();
        try {
            tapCountry(countries, "France");
            waitFor("the network error", () -> app().getString(R.string.Database_Error14).equals(Screen.lastToast()));
            // After the network error no station screen was asked for.
            assertNull(nextActivity());

            // The station list is opened directly with the extras a country tap supplies, since
            // the tap itself fails while the server is down.
            StationActivity2 france = start(StationActivity2.class, new Intent(app(), StationActivity2.class)
                    .putExtra("Country_iso", "fr").putExtra("Country_id", "2").putExtra("CountryName", "France"));
            Button refresh = france.findViewById(R.id.btn_refresh);
            waitFor("the no-data panel", () -> france.findViewById(R.id.LinearLayout_noData).getVisibility() == View.VISIBLE);
            assertEquals(app().getString(R.string.unable_connect_try_again), refresh.getText().toString());
            // The server comes back before refresh is pressed, so the reload fills the list with
            // France's 4 stations.
            Host.start();
            refresh.performClick();
            RecyclerView stations = france.findViewById(R.id.recyclerview);
            waitFor("France's stations", () -> rows(stations) == 4);
        } finally {
            Host.start();
        }
    }
}
