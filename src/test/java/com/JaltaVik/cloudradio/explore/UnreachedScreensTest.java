/*
 * Starts screens that no other screen opens, each from an intent built by hand, then follows every
 * flow by tapping rows and reading the next intent: first the next activity, and at the end the
 * player service. The helpers poll through the Screen utilities. tapItem waits for the text to
 * appear and then clicks its row, next polls for the next started activity, and playedUrl checks
 * the service's action and parcelled station and returns the stream URL. Each test passes the
 * intent one screen produced straight into start for the next, so the later screens see only the
 * extras the app itself set.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.start;
import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.nextActivity;
import static com.JaltaVik.cloudradio.explore.Screen.rows;
import static com.JaltaVik.cloudradio.explore.Screen.texts;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.CityActivity;
import com.JaltaVik.cloudradio.Activities.Regions_activity;
import com.JaltaVik.cloudradio.Activities.SmartSuggestionActivity;
import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.Activities.StationActivity2;
import com.JaltaVik.cloudradio.Activities.StationTrendingActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.fragments.TopStationsFragment;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens registered in the manifest that nothing in the app opens, started by an intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnreachedScreensTest {

    @Before
    public void setUp() {
        // Before each test, starts the host the screens fetch from and sets its maintenance
        // message to empty, the same state the sync tests restore after their maintenance checks.
        Host.start().setMaintenance("");
    }

    private static Intent next() throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it polled, because a lambda can only
        // capture effectively final locals; the slot is read back once waitFor returns.
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = nextActivity()) != null);
        return next[0];
    }

    private static void tapItem(ListView list, String text) throws InterruptedException {
        // Waiting first lets the adapter fill before the loop looks. The loop passes the child
        // index as both position and id, which equals the adapter position only while the list
        // sits at its top. If no laid-out child holds the text, nothing is clicked.
        waitFor(text, () -> texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
    }

    private static String playedUrl(String name) throws InterruptedException {
        Intent play = Screen.nextService();
        // The player is reached as a started service; its action and the station parcelled under
        // StationListenInfo must match before the url extra is returned for a prefix check.
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play.getAction());
        assertEquals(name, ((Station) play.getParcelableExtra("StationListenInfo")).name);
        return play.getStringExtra("url");
    }

    @Test
    public void regionsThenCitiesThenACitysStationsThatPlay() throws Exception {
        // Country id, ISO code and name are the extras the regions screen reads; the tapped region
        // must lead to the cities screen, and that intent is then started unchanged.
        Regions_activity regions = start(Regions_activity.class, new Intent(app(), Regions_activity.class)
                .putExtra("Country_id", "1").putExtra("Country_iso", "de").putExtra("CountryName", "Germany"));
        ListView regionList = regions.findViewById(R.id.listView_regions);
        tapItem(regionList, "Bayern");
        Intent region = next();
        assertEquals(CityActivity.class.getName(), region.getComponent().getClassName());

        CityActivity cities = start(CityActivity.class, region);
        ListView cityList = cities.findViewById(R.id.listView_cities);
        tapItem(cityList, "München");
        Intent city = next();
        assertEquals(StationActivity2.class.getName(), city.getComponent().getClassName());

        RecyclerView stations = start(StationActivity2.class, city).findViewById(R.id.recyclerview);
        // Waits until the adapter holds exactly two stations and both are laid out as children
        // before clicking one by name.
        waitFor("München's stations", () -> rows(stations) == 2 && stations.getChildCount() == 2);
        Screen.click(stations, "Isar Klassik");
        assertTrue(playedUrl("Isar Klassik").startsWith("http://stream.example/de-isar/"));
    }

    @Test
    public void trendingOfTheStoredCountryDailyAndTopWithTheirNextPagesPlay() throws Exception {
        // The trending screen reads this stored country code, so the daily list is fetched for
        // that country.
        new TinyDB(app()).putString("trending_country", "de");
        StationTrendingActivity trending = start(StationTrendingActivity.class, new Intent(app(), StationTrendingActivity.class));
        RecyclerView daily = trending.findViewById(R.id.recyclerview);
        waitFor("the daily trending", () -> rows(daily) == 10 && daily.getChildCount() > 0);
        // (what listeners played comes first, so the rows are taken as they come)
        View first = daily.getChildAt(0);
        // The expected station name comes from the clicked row's own title, so the check holds
        // whatever order the server returns.
        first.findViewById(R.id.card_view).performClick();
        assertTrue(playedUrl(((TextView) first.findViewById(R.id.title)).getText().toString()).startsWith("http://stream.example/"));

        trending.replaceFragment(new TopStationsFragment());
        // The top-stations fragment brings its own RecyclerView with the same id, so the wait
        // compares identity with the daily list to know the swap is done before counting ten rows.
        waitFor("the top stations", () -> trending.findViewById(R.id.recyclerview) != daily
                && rows(trending.findViewById(R.id.recyclerview)) == 10);
        RecyclerView top = trending.findViewById(R.id.recyclerview);
        // Scrolling far past the end asks for the next page; the wait needs more than ten rows and
        // the loader bar gone, so the page has both arrived and finished.
        top.scrollBy(0, 100000);
        waitFor("the next page", () -> rows(top) > 10 && trending.findViewById(R.id.progressBar_Loader).getVisibility() == View.GONE);
        top.scrollToPosition(rows(top) - 1);
        // A view holder exists only after layout, so the wait covers the pass that follows
        // scrollToPosition.
        waitFor("the last row", () -> top.findViewHolderForAdapterPosition(rows(top) - 1) != null);
        View last = top.findViewHolderForAdapterPosition(rows(top) - 1).itemView;
        last.findViewById(R.id.card_view).performClick();
        assertTrue(playedUrl(((TextView) last.findViewById(R.id.title)).getText().toString()).startsWith("http://stream.example/"));

        // pulled down, the list starts again from the first page
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener pull =
                org.robolectric.util.ReflectionHelpers.getField(trending.findViewById(R.id.swipeRefreshLayout), "mListener");
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly instead of by gesture; afterwards the list must fall back to one page of
        // ten.
        pull.onRefresh();
        waitFor("the first page again", () -> rows(top) == 10);
    }

    @Test
    public void smartSuggestionsFollowTheFavouritesGenresAndDiscoverShowsEveryGenre() throws Exception {
        // One jazz station saved locally makes jazz the only genre among the favourites, so
        // exactly one suggestion section is expected.
        Database.InsertDataIntoLocalDataBase(app(), new Station(3, "de-jazzkeller", "Jazzkeller Berlin", "", "", "", "", "", "", "", "DE", "",
                "", "", "", "", "de", "jazz", "Jazz", "1", "Berlin", "", "", "", 105, "http://stream.example/de-jazzkeller/105.mp3", "64", "mp3", "1", null));
        // With Action false the screen shows suggestions; the second start, with Action true,
        // shows the discover list of every genre.
        SmartSuggestionActivity smart = start(SmartSuggestionActivity.class, new Intent(app(), SmartSuggestionActivity.class).putExtra("Action", false));
        RecyclerView sections = smart.findViewById(R.id.my_recycler_view);
        waitFor("the suggestions", () -> rows(sections) == 1 && sections.getChildCount() == 1);
        View jazz = sections.getChildAt(0);
        assertEquals("Jazz", ((TextView) jazz.findViewById(R.id.itemTitle)).getText().toString().trim());
        RecyclerView jazzStations = jazz.findViewById(R.id.recycler_view_list);
        // one entry per stream: Spree Lounge has two
        waitFor("the jazz stations", () -> rows(jazzStations) == 4 && jazzStations.getChildCount() > 0);
        Screen.click(jazzStations, "Fog City Jazz");
        assertTrue(playedUrl("Fog City Jazz").startsWith("http://stream.example/us-fog/"));
        // The section's more button must open StationActivity, with the section's lower-case genre
        // code as its genre extra.
        jazz.findViewById(R.id.btnMore).performClick();
        Intent more = next();
        assertEquals(StationActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("jazz", more.getStringExtra("genre"));

        // Discover ignores the favourites and is expected to list ten genre rows.
        SmartSuggestionActivity discover = start(SmartSuggestionActivity.class, new Intent(app(), SmartSuggestionActivity.class).putExtra("Action", true));
        RecyclerView all = discover.findViewById(R.id.my_recycler_view);
        waitFor("every genre", () -> rows(all) == 10);
    }
}
