/*
 * Robolectric tests of three older screens, each built with buildActivity(...).setup(), which
 * takes an activity through create, start and resume as a launch would. Host.start runs before
 * each test. The screens fill their data off the main thread, so the tests wait with Host.runUntil
 * rather than idling once, then check the views, the dialog or the intents the screens start.
 */
package com.JaltaVik.cloudradio.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.Local_station;
import com.JaltaVik.cloudradio.MyMediaPlayerService;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.Station_of_day;
import com.JaltaVik.cloudradio.UserTabHostActivity;
import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older screens, started as an intent would start them. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void continentTabOpensTheCountriesOfTheTappedContinent() throws Exception {
        UserTabHostActivity host = Robolectric.buildActivity(UserTabHostActivity.class).setup().get();
        ViewPager pager = host.findViewById(R.id.pager_world);
        // Two pages, the second titled "Continents".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Continents", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        // The grid belongs to the page just selected and appears only once that page is built; if
        // it never does, the next lines fail.
        Host.runUntil(() -> host.findViewById(R.id.gridView1) != null, Duration.ofSeconds(15));
        GridView continents = host.findViewById(R.id.gridView1);
        // Eight continents, and the tapped one, position 1, must open the countries of "EU".
        assertEquals(8, continents.getCount());

        // getView builds a fresh row for position 1, which is handed to the click as if that row
        // had been tapped.
        continents.performItemClick(continents.getAdapter().getView(1, null, continents), 1, 1);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below gets
        // that same intent.
        assertTrue("no screen opened", Host.runUntil(() -> shadowOf(host).peekNextStartedActivity() != null, Duration.ofSeconds(20)));
        Intent countries = shadowOf(host).getNextStartedActivity();
        assertEquals(new ComponentName(host, CountryActivity.class), countries.getComponent());
        assertEquals("EU", countries.getStringExtra("continent"));
    }

    @Test
    public void stationOfTheDayIsShownAndPlayed() throws Exception {
        Station_of_day screen = Robolectric.buildActivity(Station_of_day.class).setup().get();
        TextView name = screen.findViewById(R.id.textView_name_day);
        // The name is only filled once the station of the day has arrived.
        assertTrue("no station of the day", Host.runUntil(() -> name.getText().length() > 0, Duration.ofSeconds(20)));

        screen.findViewById(R.id.button_play_station_day).performClick();
        // Playing first stops MyMediaPlayerService and then opens the listen screen with the
        // station.
        assertEquals(new ComponentName(screen, MyMediaPlayerService.class), shadowOf(screen).getNextStoppedService().getComponent());
        Intent listen = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName(screen, StationListenActivity.class), listen.getComponent());
        Station station = listen.getParcelableExtra("StationListenInfo");
        assertEquals(name.getText().toString(), station.name);
        // The stream must be the one served under the station's own code.
        assertTrue(station.listen_url, station.listen_url.startsWith("http://stream.example/" + station.station_code + "/"));
    }

    @Test
    public void localStationAsksForTheDetectedCountry() throws Exception {
        Local_station screen = Robolectric.buildActivity(Local_station.class).setup().get();
        // the question about the country found, after the progress dialog of the look-up
        assertTrue("no country found", Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Germany"), Duration.ofSeconds(20)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, after which the screen shows the chosen
        // country.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Germany", ((TextView) screen.findViewById(R.id.textView_country_name)).getText().toString());
    }
}
