/*
 * Robolectric tests for the last-songs and recent-stations lists, both in the More tab and in the
 * FragmentLoader screens that tab's arrows open (position 5 for songs, 4 for stations). Each test
 * seeds history through Database or the Given helpers. It then drives the UI by clicks and dialog
 * buttons, and checks the result three ways: table counts, toasts, and the player service intent
 * that Robolectric records. Ui waits and Given helpers tie the steps together.
 */
package com.JaltaVik.cloudradio.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.LastSong;
import com.JaltaVik.cloudradio.fragments.MoreFragmentV2;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.sql.Timestamp;

/** The last songs and the recent stations, in the More tab and in their own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class HistoryRecentTest {

    @Before
    public void setUp() {
        // Every test starts from a freshly started host; the tests here do not read its server and
        // drop the return value.
        Host.start();
    }

    /** The More tab, and the screen its arrow opens (FragmentLoader with the position it sends). */
    private View moreTab(TabStationsActivityV2 tabs) {
        ((com.google.android.material.tabs.TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(3).select();
        // The tab switch is given time to settle before the fragment list is searched, so the More
        // fragment and its view exist.
        Ui.idle();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragmentV2) {
                return f.getView();
            }
        }
        // Reached only when no attached fragment is a MoreFragmentV2, for example if tab index 3
        // stops being the More tab.
        throw new AssertionError("no More tab");
    }

    private FragmentLoader follow(View arrow, int position) throws InterruptedException {
        arrow.performClick();
        Intent next = Ui.nextActivity();
        // getIntExtra defaults to 0, so a missing extra fails here unless the expected position is
        // itself 0.
        assertEquals(position, next.getIntExtra("position", 0));
        FragmentLoader screen = Robolectric.buildActivity(FragmentLoader.class, next).setup().visible().get();
        Ui.idle();
        return screen;
    }

    private static void played(int linkId) throws InterruptedException {
        // run() is called directly, so its body executes on the test's own thread rather than on a
        // new one.
        new StartPlayerThread(Given.app(), Given.station(linkId)).run();
        // Robolectric's getNextStartedService removes the intent it returns, so each play consumes
        // its own service start and later waits see only newer ones.
        Ui.until("the player", () -> shadowOf(Given.app()).getNextStartedService() != null);
    }

    private static void heard(String title, String station, String code) {
        // Concatenating the Timestamp with an empty string stores it in Timestamp's text form, the
        // same way Given.bookmark writes dates.
        Database.addToLastSongList(Given.app(), new LastSong(title, station, code, "http://cloudradio.example/covers/" + code + ".png",
                new Timestamp(System.currentTimeMillis()) + ""));
    }

    private static void likeFirstSong(RecyclerView songs) {
        // findViewByPosition gives null for a row that is not laid out, so this relies on the
        // first row being on screen in the 1200dp-high window set by @Config.
        songs.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageView_playlist).performClick();
        Ui.idle();
        Ui.popupItem("Add to favourites");
    }

    @Test
    public void lastSongsLikeAndClear() throws Exception {
        heard("Artist A - Song A", "Spreewelle", "de-spree");
        heard("Artist B - Song B", "Isar Klassik", "de-isar");
        TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class).setup().visible().get();
        View more = moreTab(tabs);
        RecyclerView shortList = more.findViewById(R.id.last_song_recycler_view);
        // The More tab's short list is polled until its adapter exists and holds both songs heard
        // above.
        Ui.until("the More tab's songs", () -> shortList.getAdapter() != null && shortList.getAdapter().getItemCount() == 2);

        FragmentLoader screen = follow(more.findViewById(R.id.arrowRecentSongs), 5);
        RecyclerView songs = screen.findViewById(R.id.recycler_view);
        assertEquals(2, songs.getAdapter().getItemCount());
        likeFirstSong(songs);
        // The first like adds one bookmark row, shows the success toast and stamps the bookmark
        // change time that sync compares.
        assertEquals(1, Given.count("bookmark"));
        assertTrue(Ui.toastShown(Given.app().getString(R.string.add_success)));
        assertTrue(Database.getLastUpdateBookmark(Given.app()) > 0);
        likeFirstSong(songs);
        // Liking the same song again leaves the count at 1 and only shows the already-present
        // message.
        assertEquals(1, Given.count("bookmark"));
        assertEquals(Given.app().getString(R.string.StationListenActivity_Listening_Already), Ui.toast());

        screen.findViewById(R.id.delete_recent).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The clear button's dialog, confirmed, empties the lastsongs table and the list shown on
        // screen.
        assertEquals(0, Given.count("lastsongs"));
        assertEquals(0, songs.getAdapter().getItemCount());
    }

    @Test
    public void likedSongsStopAtTheMaximum() throws Exception {
        // The table is filled straight through SQL, so the bookmark change time is not touched and
        // only the count reaches MAX_FAV_SONGS.
        SQLiteDatabase db = new StationSqlHelper(Given.app()).getWritableDatabase();
        for (int i = 0; i < Database.MAX_FAV_SONGS; i++) {
            ContentValues v = new ContentValues();
            v.put("song_name", "Song " + i);
            v.put("server_name", "Spreewelle");
            v.put("station_code", "de-spree");
            v.put("date", "" + new Timestamp(System.currentTimeMillis()));
            db.insert("bookmark", null, v);
        }
        db.close();
        heard("Artist A - One more", "Spreewelle", "de-spree");
        // The songs screen is opened directly with the position the More tab's arrow would send.
        Intent open = new Intent(Given.app(), FragmentLoader.class).putExtra("position", 5);
        FragmentLoader screen = Robolectric.buildActivity(FragmentLoader.class, open).setup().visible().get();
        Ui.idle();
        likeFirstSong(screen.findViewById(R.id.recycler_view));
        // At the maximum the like is refused: the count stays at MAX_FAV_SONGS and the toast
        // carries that number.
        assertEquals(Database.MAX_FAV_SONGS, Given.count("bookmark"));
        assertEquals(Given.app().getString(R.string.db_max_fav_song, Database.MAX_FAV_SONGS), Ui.toast());
    }

    @Test
    public void recentStationsPlayStarAndDelete() throws Exception {
        TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class).setup().visible().get();
        played(101);
        played(108);
        played(101);
        // Playing 101, 108, then 101 again leaves 2 recent rows, so replaying a station adds no
        // row.
        assertEquals(2, Given.count("recent"));
        View more = moreTab(tabs);
        RecyclerView shortList = more.findViewById(R.id.recent_stations_recycler_view);
        Ui.until("the More tab's stations", () -> shortList.getAdapter() != null && shortList.getAdapter().getItemCount() == 2);
        // One more idle pass lets the list lay its rows out before a row is looked up by position.
        Ui.idle();
        shortList.getLayoutManager().findViewByPosition(1).performClick();
        // A one-element array lets the lambda store the intent it polls, since a lambda can only
        // capture effectively final locals.
        Intent[] play = new Intent[1];
        Ui.until("the player", () -> (play[0] = shadowOf(Given.app()).getNextStartedService()) != null);
        // The second row is expected to be station 108, and tapping it starts the player with that
        // station's listen link.
        assertEquals(Given.station(108).listen_url, play[0].getStringExtra("url"));

        FragmentLoader screen = follow(more.findViewById(R.id.arrowRecentStations), 4);
        RecyclerView stations = screen.findViewById(R.id.recycler_view);
        assertEquals(2, stations.getAdapter().getItemCount());
        stations.getLayoutManager().findViewByPosition(0).findViewById(R.id.ImageView_favourites).performClick();
        // Starring the first recent row adds one station row and stamps the favourites change
        // time.
        assertEquals(1, Database.loadStations(Given.app(), "station").size());
        assertTrue(Database.getLastUpdate(Given.app()) > 0);

        screen.findViewById(R.id.delete_recent).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Given.count("recent"));
        assertEquals(0, stations.getAdapter().getItemCount());
    }

    @Test
    public void starRefusedAtTheMaximum() throws Exception {
        SQLiteDatabase db = new StationSqlHelper(Given.app()).getWritableDatabase();
        for (int i = 0; i < Database.MAX_FAV_STATIONS; i++) {
            com.JaltaVik.cloudradio.data.Station s = Given.station(101);
            // Each copy of station 101 gets its own id, code and link, so every insert adds a row
            // until MAX_FAV_STATIONS rows exist.
            s.StationId = 1000 + i;
            s.station_code = "fill-" + i;
            s.listen_url = "http://stream.example/fill/" + i;
            Database.InsertStation(Given.app(), db, s);
        }
        db.close();
        // Playing 108 gives the recent-stations screen exactly one row to star.
        played(108);
        Intent open = new Intent(Given.app(), FragmentLoader.class).putExtra("position", 4);
        FragmentLoader screen = Robolectric.buildActivity(FragmentLoader.class, open).setup().visible().get();
        Ui.idle();
        RecyclerView stations = screen.findViewById(R.id.recycler_view);
        stations.getLayoutManager().findViewByPosition(0).findViewById(R.id.ImageView_favourites).performClick();
        // The star at the maximum is refused: the starred count stays at MAX_FAV_STATIONS and the
        // toast names that number.
        assertEquals(Database.MAX_FAV_STATIONS, Database.loadStations(Given.app(), "station").size());
        assertEquals(Given.app().getString(R.string.db_max_fav_station, Database.MAX_FAV_STATIONS), Ui.toast());
    }
}
