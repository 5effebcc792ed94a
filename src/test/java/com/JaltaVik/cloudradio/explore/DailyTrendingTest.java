/*
 * Robolectric test of DailyTrendingActivity. With no trending country stored, the screen opens a
 * country picker. The chosen code is saved to TinyDB and the first page of that country's trending
 * stations loads, followed by further pages on scroll. A city chip then narrows the list, and a
 * tapped station must produce a play start carrying that station and its stream link.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.start;
import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.rows;
import static com.JaltaVik.cloudradio.explore.Screen.texts;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.DailyTrendingActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The daily trending stations of a chosen country. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DailyTrendingTest {

    @Before
    public void setUp() {
        // The maintenance message is emptied so the screen loads normally.
        Host.start().setMaintenance("");
    }

    @Test
    public void theChosenCountrysTrendingLoadsPageByPageFiltersByCityAndPlays() throws Exception {
        DailyTrendingActivity screen = start(DailyTrendingActivity.class, new Intent(app(), DailyTrendingActivity.class));
        // no country stored yet: the picker asks for one
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Spinner countries = picker.findViewById(R.id.spinner_country_choose);
        // Selects the row equal to "Germany"; without such a row nothing is selected and the later
        // waits time out.
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).equals("Germany")) countries.setSelection(i);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker stores the ISO code, here "de", under "trending_country".
        waitFor("the chosen country stored", () -> new TinyDB(app()).getString("trending_country").equals("de"));

        RecyclerView list = screen.findViewById(R.id.recyclerview);
        RecyclerView cities = screen.findViewById(R.id.recycler_view_list);
        // The first page has 10 rows, and the city list holds more than one entry.
        waitFor("the first page", () -> rows(list) == 10 && rows(cities) > 1);
        list.scrollBy(0, 100000);
        // More rows, together with the "more" footer hidden again, mean the second page has
        // finished loading.
        waitFor("the next page", () -> rows(list) > 10 && screen.findViewById(R.id.LinearLayoutMore).getVisibility() == View.GONE);
        list.scrollToPosition(rows(list) - 1);
        // The last row must actually be bound on screen, not only present in the adapter.
        waitFor("the last row on screen", () -> list.findViewHolderForAdapterPosition(rows(list) - 1) != null);

        // The city list is scrolled back to the start, since the München chip is searched for
        // among the laid-out views.
        cities.scrollToPosition(0);
        waitFor("the city chips", () -> Screen.withText(cities, "München") != null);
        Screen.click(cities, "München");
        // München narrows the list to 2 stations.
        waitFor("München's stations", () -> rows(list) == 2);
        assertTrue(texts(list).toString(), texts(list).contains("Isar Klassik"));
        Screen.click(list, "Isar Klassik");
        Intent play = Screen.nextService();
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play.getAction());
        assertEquals("Isar Klassik", ((Station) play.getParcelableExtra("StationListenInfo")).name);
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").startsWith("http://stream.example/de-isar/"));
    }
}
