/*
 * Exercises the Search screen: typing words and pressing search fills a paged RecyclerView,
 * scrolling loads the next page, and a result row starts the play service. Searched words are
 * saved through Database and offered again by the next screen's autocomplete. The second test
 * checks that blank input is refused, and that the filter dialog narrows a search by country,
 * language and genre. choose() selects spinner entries by their value.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.start;
import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.rows;
import static com.JaltaVik.cloudradio.explore.Screen.texts;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.Search;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.fragments.FilterSetting;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen (drawer → Search) with its filter, saved words and pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    @Before
    public void setUp() {
        Host.start().setMaintenance("");
    }

    /**
     * Each call starts a fresh Search activity; the first test relies on this to see the words
     * saved by an earlier screen.
     */
    private static Search searchScreen() {
        return start(Search.class, new Intent(app(), Search.class));
    }

    /**
     * Sets the text and clicks the search button, without any keyboard action.
     */
    private static void search(Search screen, String words) {
        ((AutoCompleteTextView) screen.findViewById(R.id.editText_words)).setText(words);
        screen.findViewById(R.id.button_search).performClick();
    }

    /**
     * Matches with equals on the adapter items, so the items must equal the label strings; an
     * absent label fails with the label as the message.
     */
    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item);
    }

    @Test
    public void wordsFindStationsPageByPageAreRememberedAndAResultPlays() throws Exception {
        Search screen = searchScreen();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The saved word asserted below is "ra", so the surrounding spaces are trimmed before the
        // words are saved.
        search(screen, "  ra ");
        waitFor("the first page", () -> rows(list) == 10);
        assertEquals("[ra]", Database.LoadSearchWords(app()).toString());
        // Scrolling far past the end loads the next page; growing from 10 to 17 rows means that
        // page added 7.
        list.scrollBy(0, 100000);
        waitFor("the next page", () -> rows(list) == 17);

        // Scrolls back so the first row is laid out again, since withText sees only shown views.
        list.scrollToPosition(0);
        waitFor("the first row", () -> Screen.withText(list, "Burgradio Nürnberg") != null);
        Screen.click(list, "Burgradio Nürnberg");
        Intent play = Screen.nextService();
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play.getAction());
        assertEquals("Burgradio Nürnberg", ((Station) play.getParcelableExtra("StationListenInfo")).name);
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").startsWith("http://stream.example/de-burg/"));

        // the next search screen offers the words searched before
        AutoCompleteTextView words = searchScreen().findViewById(R.id.editText_words);
        assertEquals("ra", words.getAdapter().getItem(0));
    }

    @Test
    public void anEmptySearchIsRefusedAndTheFilterNarrowsByCountryLanguageAndGenre() throws Exception {
        Search screen = searchScreen();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Input of spaces only is refused with a toast and adds nothing to the saved words.
        search(screen, "   ");
        assertEquals(app().getString(R.string.Database_Error6), Screen.lastToast());
        assertTrue(Database.LoadSearchWords(app()).isEmpty());

        // a stored country the list no longer has: the filter shows "all", a position it can save
        new com.JaltaVik.cloudradio.util.TinyDB(app()).putString("filter_country", "xx");
        screen.findViewById(R.id.ImageView_Filter).performClick();
        // The dialog fragment is looked up by its "Filter" tag in the framework fragment manager
        // once it has been added.
        waitFor("the filter", () -> screen.getFragmentManager().findFragmentByTag("Filter") != null);
        AlertDialog filter = (AlertDialog) ((FilterSetting) screen.getFragmentManager().findFragmentByTag("Filter")).getDialog();
        // A stored country code missing from the list falls back to position 0 instead of failing.
        assertEquals(0, ((Spinner) filter.findViewById(R.id.spinner_country_choose)).getSelectedItemPosition());
        ((Switch) filter.findViewById(R.id.switch_enabled_filter)).setChecked(true);
        choose(filter.findViewById(R.id.spinner_country_choose), "Germany");
        choose(filter.findViewById(R.id.spinner_language_choose), "English");
        choose(filter.findViewById(R.id.spinner_genre_choose), "Jazz");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close, so the search below runs with the saved filter.
        waitFor("the filter closed", () -> !filter.isShowing());

        search(screen, "berlin");
        waitFor("the filtered result", () -> rows(list) > 0);
        // Waiting for any rows and then asserting exactly one makes a larger result fail instead
        // of passing.
        assertEquals(1, rows(list));
        assertTrue(texts(list).toString(), texts(list).contains("Spree Lounge"));
    }
}
