/*
 * Tests the liked-songs list, opened as FragmentLoader at position 3, with songs and an account
 * seeded through Given and the server from Host.start. One test runs through a row's tap and popup
 * menu: the web search intents, the lyrics screen, and a cover lookup and removal stored in the
 * bookmark table. It then uploads to the server, deletes through selection mode, and downloads
 * again, with a refused download while the server reports maintenance. The other test checks that
 * sync first asks for an account and then reports that there is nothing to send.
 */
package com.JaltaVik.cloudradio.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.NetWebView;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.StandInServer;

/** The liked (bookmarked) songs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class BookmarksTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    /** More → liked songs: FragmentLoader with the position the features list sends. */
    private static FragmentLoader likedSongs() {
        // Position 3 is the extra the features list sends for liked songs; idling lets the list
        // load before it is read.
        FragmentLoader screen = Robolectric.buildActivity(FragmentLoader.class,
                new Intent(Given.app(), FragmentLoader.class).putExtra("position", 3)).setup().visible().get();
        Ui.idle();
        return screen;
    }

    private static String artwork(String song) {
        // Opens its own database on each call and closes it with the cursor, reading the first row
        // stored for that song name, or null when there is none.
        android.database.sqlite.SQLiteDatabase db = new com.JaltaVik.cloudradio.util.StationSqlHelper(Given.app()).getReadableDatabase();
        android.database.Cursor c = db.query("bookmark", new String[]{"artwork_link"}, "song_name=?", new String[]{song}, null, null, null);
        String link = c.moveToNext() ? c.getString(0) : null;
        c.close();
        db.close();
        return link;
    }

    private static void menu(RecyclerView list, int position, String item) {
        // The row's playlist icon opens a popup; idling shows it before the item is chosen by its
        // title.
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.imageView_playlist).performClick();
        Ui.idle();
        Ui.popupItem(item);
    }

    @Test
    public void listLookUpCoverSyncAndDelete() throws Exception {
        // User 8 is the account whose bookmarks the server is later checked for.
        Given.signedIn(8, false);
        Given.bookmark("Nora Okafor - Morning Road", "Spreewelle", "de-spree");
        Given.bookmark("Sofia Rossi - Blue Fire", "Isar Klassik", "de-isar");
        FragmentLoader screen = likedSongs();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // A tap offers the song on YouTube.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view).performClick();
        Ui.idle();
        // Confirming the tap's dialog must start a VIEW intent to a video search URL.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Intent youtube = Ui.nextActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertTrue(youtube.getDataString().startsWith("https://www.youtube.com/results?search_query="));

        // Row 0 holds the song seeded second, so the lyrics extra carries that title.
        menu(list, 0, "Search lyrics");
        Intent lyrics = Ui.nextActivity();
        assertEquals(NetWebView.class.getName(), lyrics.getComponent().getClassName());
        assertEquals("Sofia Rossi - Blue Fire", lyrics.getStringExtra("lyrics"));

        menu(list, 0, "Search on Google Play");
        assertTrue(Ui.nextActivity().getDataString().startsWith("https://play.google.com/store/search?q=Sofia"));

        menu(list, 1, "Update cover");
        // The cover lookup runs in the background; the wait ends once the stored link contains
        // 500x500, and String.valueOf turns a missing row into the text null instead of throwing.
        Ui.until("the cover", () -> String.valueOf(artwork("Nora Okafor - Morning Road")).contains("500x500"));
        menu(list, 1, "Remove artwork");
        // Removing the artwork stores an empty link at once, with no wait.
        assertEquals("", artwork("Nora Okafor - Morning Road"));

        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        // Positive on the first sync dialog uploads; the server must then keep both songs for user
        // 8, each with its station's server_name.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        Ui.until("the songs on the server", () -> server.kept("bookmarks", 8).size() == 2);
        assertEquals("Spreewelle", ((Map<?, ?>) server.kept("bookmarks", 8).stream()
                .filter(s -> "Nora Okafor - Morning Road".equals(((Map<?, ?>) s).get("song_name"))).findFirst().get()).get("server_name"));

        // Select one and delete it; then download, keeping what is here: it comes back once.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view).performLongClick();
        Ui.idle();
        android.view.ActionMode mode = (android.view.ActionMode) field(screen.getSupportFragmentManager()
                .findFragmentById(R.id.frameContainer), "actionMode");
        mode.getMenu().performIdentifierAction(R.id.deleteAll, 0);
        Ui.idle();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // deleteAll with one row selected leaves one bookmark.
        assertEquals(1, Given.count("bookmark"));
        // (A download replacing it, "No", while the server is under maintenance keeps it.)
        server.setMaintenance("Back at noon");
        // The first No chooses download and the second No replaces local data; with maintenance
        // on, the message shows as a toast and the one bookmark stays.
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        Ui.until("the maintenance message", () -> Ui.toastShown("Back at noon"));
        assertEquals(1, Given.count("bookmark"));
        server.setMaintenance("");
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        // With maintenance cleared, No then Yes downloads and keeps local data, so the deleted
        // song returns and both the table and the list hold two.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the download", () -> Given.count("bookmark") == 2);
        Ui.until("the list", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void syncNeedsAnAccountAndSomethingToSend() throws Exception {
        FragmentLoader screen = likedSongs();
        // With no account, the sync item shows the login_synchro toast at once.
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        assertEquals(Given.app().getString(R.string.login_synchro), Ui.toast());

        Given.signedIn(8, false);
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // Signed in with nothing liked, the upload ends in Error1.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("nothing to synchronise", () -> Ui.toastShown(Given.app().getString(R.string.SynchroDialog_Upload_Message_Error1)));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
