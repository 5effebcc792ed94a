/*
 * Opens StationActivity on the pop genre, seven stations, and works on the Hafenwelle row. A card
 * click plays link 111, the star saves or removes a favourite, and the second stream chip switches
 * both playback and the stored favourite to link 112. A full favourites list refuses another
 * station with a toast. In the favourites tab, a chip opens the StreamQ chooser. A report_problem
 * dialog posts its fields, which are read back from the server's recorded reports. played() takes
 * the next service start and checks its action and URL prefix.
 */
package com.JaltaVik.cloudradio.explore;

import static com.JaltaVik.cloudradio.explore.Screen.start;
import static com.JaltaVik.cloudradio.explore.Screen.app;
import static com.JaltaVik.cloudradio.explore.Screen.rows;
import static com.JaltaVik.cloudradio.explore.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.fragments.StreamQ;
import com.JaltaVik.cloudradio.fragments.report_problem;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.StandInServer;

/** What a station row offers: play, favourite (up to the maximum), remove, stream choice, problem report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationRowTest {

    @Before
    public void setUp() {
        Host.start().setMaintenance("");
    }

    /**
     * Waits for both seven adapter items and at least one laid-out child, so rowWith has rows to
     * search.
     */
    private static StationActivity popScreen() throws InterruptedException {
        StationActivity pop = start(StationActivity.class, new Intent(app(), StationActivity.class)
                .putExtra("genre", "pop").putExtra("genre_name", "Pop"));
        RecyclerView list = pop.findViewById(R.id.recyclerview);
        waitFor("the pop stations", () -> rows(list) == 7 && list.getChildCount() > 0);
        return pop;
    }

    private static RecyclerView popStations() throws InterruptedException {
        return popScreen().findViewById(R.id.recyclerview);
    }

    private static Station played() throws InterruptedException {
        Intent play = Screen.nextService();
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play.getAction());
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").startsWith("http://stream.example/"));
        return play.getParcelableExtra("StationListenInfo");
    }

    @Test
    public void aRowPlaysIsStarredAndUnstarredAndItsStreamChipPlaysThatStream() throws Exception {
        // The row view is kept across several clicks; every click below targets a view inside it.
        View hafen = Screen.rowWith(popStations(), "Hafenwelle");
        hafen.findViewById(R.id.card_view).performClick();
        assertEquals(111, played().link_id);

        hafen.findViewById(R.id.ImageView_favourites).performClick();
        // Favourites are keyed by station code and link id, so this checks the first stream was
        // saved.
        assertTrue(Database.isStationInFavList(app(), "de-hafen", 111));

        // the second chip (the MP3 link) becomes the station's stream, in the favourites too, and plays
        ((ViewGroup) hafen.findViewById(R.id.linearLayoutStreamDetails)).getChildAt(1).performClick();
        Station second = played();
        assertEquals(112, second.link_id);
        // The same station code is now stored with the second link id.
        assertTrue(Database.isStationInFavList(app(), "de-hafen", 112));

        // The row is looked up again in the list that holds the old row view, so the star clicked
        // is on the view now showing Hafenwelle.
        Screen.rowWith((RecyclerView) hafen.getParent(), "Hafenwelle").findViewById(R.id.ImageView_favourites).performClick();
        // Checks by code alone, so no link of the station may remain stored.
        assertFalse(Database.isStationCodeInFavList(app(), "de-hafen"));
    }

    @Test
    public void noStationIsAddedOnceTheFavouritesAreFull() throws Exception {
        // Fills the favourites to MAX_FAV_STATIONS with codes fill-0, fill-1 and so on, using ids
        // from 1000 and link ids from 5000, which differ from the pop stations' values.
        for (int i = 0; i < Database.MAX_FAV_STATIONS; i++) {
            Database.InsertDataIntoLocalDataBase(app(), new Station(1000 + i, "fill-" + i, "Fill " + i, "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "", 5000 + i, "http://stream.example/fill/" + i + ".mp3", "64", "mp3", "1", null));
        }
        View hafen = Screen.rowWith(popStations(), "Hafenwelle");
        hafen.findViewById(R.id.ImageView_favourites).performClick();
        // The toast text is formatted with the maximum, for example the string with
        // MAX_FAV_STATIONS filled in.
        assertEquals(app().getString(R.string.db_max_fav_station, Database.MAX_FAV_STATIONS), Screen.lastToast());
        assertFalse(Database.isStationCodeInFavList(app(), "de-hafen"));
        // The count stays exactly at the maximum: nothing was added and nothing was pushed out.
        assertEquals(Database.MAX_FAV_STATIONS, Database.CountFavStations(app()));
    }

    @Test
    public void aFavouritesStreamChooserListsTheStationsStreamsAndPlaysTheChosenOne() throws Exception {
        // Starring first gives the favourites tab exactly one entry to work on.
        Screen.rowWith(popStations(), "Hafenwelle").findViewById(R.id.ImageView_favourites).performClick();
        TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class).setup().visible().get();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(0);
        RecyclerView favourites = tabs.findViewById(R.id.recycler_view);
        waitFor("the favourite", () -> favourites.getChildCount() == 1);
        ((ViewGroup) favourites.getChildAt(0).findViewById(R.id.linearLayoutStreamDetails)).getChildAt(0).performClick();

        // In the favourites a chip opens a chooser dialog, tagged "Theme", instead of playing
        // directly.
        waitFor("the chooser", () -> tabs.getFragmentManager().findFragmentByTag("Theme") != null);
        Dialog chooser = ((StreamQ) tabs.getFragmentManager().findFragmentByTag("Theme")).getDialog();
        RadioGroup streams = chooser.findViewById(R.id.radioGroupStreams);
        // Waits for one radio button per stream of Hafenwelle; the second button is link 112.
        waitFor("the station's streams", () -> streams.getChildCount() == 2);
        streams.getChildAt(1).performClick();
        chooser.findViewById(R.id.play_button).performClick();
        assertEquals(112, played().link_id);
        // Choosing from the favourites also updates the stored link.
        assertTrue(Database.isStationInFavList(app(), "de-hafen", 112));
    }

    @Test
    public void aProblemReportReachesTheServerWithTheStationsId() throws Exception {
        // The pop screen serves only as the host activity for the report dialog.
        StationActivity screen = popScreen();
        report_problem report = new report_problem();
        Bundle args = new Bundle();
        args.putString("station_id", "1");
        report.setArguments(args);
        report.show(screen.getFragmentManager(), "report");
        // show commits the fragment later, so the test waits until its dialog exists and is
        // showing.
        waitFor("the report form", () -> report.getDialog() != null && report.getDialog().isShowing());
        AlertDialog form = (AlertDialog) report.getDialog();
        // typed in, as the keyboard does: into each field's text
        ((EditText) form.findViewById(R.id.EditText_new_link)).getText().append("http://stream.example/de-spree/103.mp3");
        ((EditText) form.findViewById(R.id.EditText_information)).getText().append("silent since Monday");
        ((EditText) form.findViewById(R.id.EditText_email)).getText().append("listener@example.org");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the confirmation", () -> app().getString(R.string.report_sent_sucess).equals(Screen.lastToast()));
        // Takes the last report recorded under "report", the one just sent.
        Map<String, Object> sent = StandInServer.start().playerReports("report").get(StandInServer.start().playerReports("report").size() - 1);
        // The station id arrives as the same string that was put into the dialog's arguments.
        assertEquals("1", sent.get("station_id"));
        assertEquals("http://stream.example/de-spree/103.mp3", sent.get("stream"));
        assertEquals("silent since Monday", sent.get("information"));
        assertEquals("listener@example.org", sent.get("email"));
    }
}
