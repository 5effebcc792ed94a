/*
 * Robolectric tests of the main screen's Explore tab. The tab has four sections: trending stations
 * for the stored country, countries, genres and languages. The first test checks each section's
 * rows, and that a trending card, a country, a genre, a language and each "see all" arrow start
 * the right player action or screen. The second test opens the tab with the server stopped,
 * expects an error row in every section, then taps two of those rows after the server returns and
 * checks that they reload.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.nextActivity;
import static com.JaltaVik.cloudradio.explore.Screen.rows;
import static com.JaltaVik.cloudradio.explore.Screen.texts;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.Activities.DailyTrendingActivity;
import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.Activities.StationActivity2;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The Explore tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExploreTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Builds the main activity, makes it visible, moves the pager to page 2, and returns the
     * swipe-refresh view that holds the sections.
     */
    private static View exploreTab() {
        TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class).setup().visible().get();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        return tabs.findViewById(R.id.swipe_refresh);
    }

    @Test
    public void exploreShowsTheStoredCountrysTrendingTheCountriesGenresAndLanguagesAndOpensEachList() throws Exception {
        // Stored before the tab opens, so trending loads France's stations.
        new TinyDB(app()).putString("trending_country", "fr");
        View explore = exploreTab();
        RecyclerView trending = explore.findViewById(R.id.trending_recycler_view);
        RecyclerView countries = explore.findViewById(R.id.countries_recycler_view);
        RecyclerView genres = explore.findViewById(R.id.genres_recycler_view);
        RecyclerView languages = explore.findViewById(R.id.languages_recycler_view);
        // All four sections load separately, so the test waits until each has at least one row.
        waitFor("the four sections", () -> rows(trending) > 0 && rows(countries) > 0 && rows(genres) > 0 && rows(languages) > 0);

        // trending of the stored country (France), the stored country first among the countries
        assertEquals(4, rows(trending));
        assertTrue(texts(trending).toString(), texts(trending).contains("Azur Infos"));
        assertEquals("France", ((TextView) explore.findViewById(R.id.countryName)).getText().toString());
        assertEquals(12, rows(countries));
        // The stored country's row comes first among the countries.
        assertEquals("France", texts(countries.getChildAt(0)).get(0));
        // genres stored in the genres table; one language per first letter
        assertEquals(10, Database.LoadAllGenres(app()).size());
        assertEquals(10, rows(genres));
        assertEquals(9, rows(languages));

        // a trending card plays its station
        trending.getChildAt(0).findViewById(R.id.linearLayout_single_item).performClick();
        Intent play = Screen.nextService();
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play.getAction());
        Station station = play.getParcelableExtra("StationListenInfo");
        assertEquals("Azur Infos", station.name);
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").startsWith("http://stream.example/fr-azur/"));

        // a country, a genre, a language open their station lists
        countries.getChildAt(0).performClick();
        Intent country = nextActivity();
        assertEquals(StationActivity2.class.getName(), country.getComponent().getClassName());
        assertEquals("fr", country.getStringExtra("Country_iso"));
        Screen.click(genres, "Jazz");
        Intent genre = nextActivity();
        assertEquals(StationActivity.class.getName(), genre.getComponent().getClassName());
        assertEquals("jazz", genre.getStringExtra("genre"));
        Screen.click(languages, "German");
        assertEquals("de", nextActivity().getStringExtra("lang_id"));

        // each "see all" arrow opens its list
        explore.findViewById(R.id.arrowTrending).performClick();
        assertEquals(DailyTrendingActivity.class.getName(), nextActivity().getComponent().getClassName());
        explore.findViewById(R.id.arrowCountry).performClick();
        assertEquals(CountryActivity.class.getName(), nextActivity().getComponent().getClassName());
        explore.findViewById(R.id.arrowGenre).performClick();
        Intent allGenres = nextActivity();
        assertEquals(FragmentLoader.class.getName(), allGenres.getComponent().getClassName());
        // The genre arrow opens FragmentLoader with position 1 and the language arrow with 10; the
        // default 0 would fail both checks.
        assertEquals(1, allGenres.getIntExtra("position", 0));
        explore.findViewById(R.id.arrowLanguage).performClick();
        assertEquals(10, nextActivity().getIntExtra("position", 0));
    }

    @Test
    public void withTheServerDownEachSectionOffersARetryThatLoadsOnceItIsBack() throws Exception {
        // The server is stopped before the tab is built, so the first load of every section fails.
        // The finally block restarts Host even if the wait times out.
        StandInServer.stop();
        View explore = exploreTab();
        try {
            String error = app().getString(R.string.explore_error_loading);
            waitFor("the error rows", () -> error.equals(((TextView) explore.findViewById(R.id.textLoadingTrending)).getText().toString())
                    && error.equals(((TextView) explore.findViewById(R.id.textLoadingCountry)).getText().toString())
                    && error.equals(((TextView) explore.findViewById(R.id.textLoadingGenre)).getText().toString())
                    && error.equals(((TextView) explore.findViewById(R.id.textLoadingLang)).getText().toString()));
        } finally {
            Host.start();
        }
        // default trending country when none is stored or found: Germany
        explore.findViewById(R.id.LinearTrending).performClick();
        explore.findViewById(R.id.LinearCountry).performClick();
        RecyclerView trending = explore.findViewById(R.id.trending_recycler_view);
        RecyclerView countries = explore.findViewById(R.id.countries_recycler_view);
        waitFor("trending and countries after the retry", () -> rows(trending) > 0 && rows(countries) > 0);
        assertEquals(10, rows(trending));
        assertEquals("Germany", texts(countries.getChildAt(0)).get(0));
        // After a successful reload, the trending retry row is hidden.
        assertEquals(View.GONE, explore.findViewById(R.id.LinearTrending).getVisibility());
    }
}
