/*
 * Drives the More tab of the tab screen under Robolectric, with the first-run preferences already
 * written. Each test builds the screen, moves the pager to a tab, clicks list rows or arrows, and
 * reads which activity intent the click queued. started() empties the application's queue of
 * started activities, so each check sees only what the latest click launched; tests call it once
 * after building a screen to discard launches from start-up. The theme test builds three screens
 * in a row, each reading the theme and font size saved by the previous dialog, and its last dialog
 * sets both back to 0.
 */
package com.JaltaVik.cloudradio.shell;

import static com.JaltaVik.cloudradio.shell.MainScreenTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.Activities.AlarmList;
import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.SettingActivity;
import com.JaltaVik.cloudradio.Activities.SleepActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.Ads.AdsHelper;
import com.JaltaVik.cloudradio.MyIntro;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The More tab (features list, theme and font size) and the interstitial before navigation. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private Application app;

    @Before
    public void setUp() {
        // Host.start runs before the application is fetched; its runUntil is what every test below
        // uses to let queued work run.
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Marks the first-run steps done so that openTab lands on the tabs themselves;
        // SettingsTest reuses this before building the tab screen.
        firstRunDone(app);
    }

    /** The first-run steps of the tab screen (intro, notice, policy, permission) are done. */
    static void firstRunDone(Application app) {
        // commit writes synchronously, so each flag is stored before any activity built afterwards
        // reads it; the flags are strings "1", not booleans.
        app.getSharedPreferences("MyIntroShow", Context.MODE_PRIVATE).edit().putString("isMyIntroShow", "1").commit();
        app.getSharedPreferences("messageShow8", Context.MODE_PRIVATE).edit().putString("ismessageShow8", "1").commit();
        new TinyDB(app).putBoolean("AndroidPolicy", true);
        new TinyDB(app).putString("requestDone", "1");
    }

    /**
     * Builds a visible screen, clicks the tab, then fails the test unless the pager reports that
     * tab within 15 seconds.
     */
    private TabStationsActivityV2 openTab(int position) throws Exception {
        TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class,
                new Intent(app, TabStationsActivityV2.class)).setup().visible().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(position).view.performClick();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertTrue(Host.runUntil(() -> pager.getCurrentItem() == position, Duration.ofSeconds(15)));
        // The condition never holds, so this always times out: it is a fixed 300 ms wait that lets
        // the tab's fragment lay out its list, and its result is ignored.
        Host.runUntil(() -> false, Duration.ofMillis(300));
        return tabs;
    }

    /**
     * Pops every queued intent and returns the oldest, or null when nothing was started; if a
     * click queued A and then B, this returns A and B is lost.
     */
    private Intent started() {
        Intent last = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (last == null) last = i;
        }
        return last;
    }

    private static void clickRow(RecyclerView list, int position) {
        // A row off screen has no view holder, so scroll first and idle the main looper to lay it
        // out; otherwise findViewHolderForAdapterPosition gives null and the click throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A second idle lets the click handler's posted work, such as toasts or dialogs, run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The features list: each entry opens its screen; scheduler and alarms need a favourite. */
    @Test
    public void featuresOpenTheirScreens() throws Exception {
        // Tab index 3 is the More tab throughout this class.
        TabStationsActivityV2 tabs = openTab(3);
        // Discards anything the screen launched while starting.
        started();
        RecyclerView features = tabs.findViewById(R.id.options_recycler_view);
        assertEquals(9, features.getAdapter().getItemCount());
        // Each row is {list position, expected activity class, expected "position" extra}; -1
        // matches getIntExtra's default, so it means no extra was sent.
        Object[][] screens = {{0, SettingActivity.class, -1}, {3, SleepActivity.class, -1}, {4, FragmentLoader.class, 2},
                {5, FragmentLoader.class, 3}, {8, MyIntro.class, -1}};
        for (Object[] s : screens) {
            clickRow(features, (Integer) s[0]);
            Intent opened = started();
            assertEquals(((Class<?>) s[1]).getName(), opened.getComponent().getClassName());
            assertEquals(s[2], opened.getIntExtra("position", -1));
            // Building the launched activity from that exact intent checks that it sets up from it
            // without throwing.
            Robolectric.buildActivity(((Class<?>) s[1]).asSubclass(Activity.class), opened).setup();
            Host.runUntil(() -> false, Duration.ofMillis(100));
            // Drains what the new activity itself launched, so the next row's check sees only its
            // own intent.
            started();
        }
        // Rows 1 and 2 with no favourite stored: each shows the add-stations toast and starts
        // nothing.
        for (int needsFavourite : new int[]{1, 2}) {
            clickRow(features, needsFavourite);
            assertEquals(app.getString(R.string.add_more_stations), ShadowToast.getTextOfLatestToast());
            assertNull(started());
        }
        // One saved station is enough for both rows to open.
        Database.InsertDataIntoLocalDataBase(app, StartUpTest.station(1, "de-spree", "Spreewelle", 101,
                "http://stream.example/de-spree/101.mp3"));
        clickRow(features, 1);
        Intent scheduler = started();
        // The scheduler opens with "position" 8; its class is not checked here.
        assertEquals(8, scheduler.getIntExtra("position", -1));
        Robolectric.buildActivity(FragmentLoader.class, scheduler).setup();
        clickRow(features, 2);
        Intent alarms = started();
        assertEquals(AlarmList.class.getName(), alarms.getComponent().getClassName());
        Robolectric.buildActivity(AlarmList.class, alarms).setup();
        // the equaliser needs a playing session: without one the app says it cannot start
        PlayerService.radioPlayer = null; // as in a new process, where no player has been made
        // Both flags together describe a player that was never started.
        LocalPlayerService.hasStopped = true;
        clickRow(features, 6);
        assertEquals(app.getString(R.string.starting_equilizer_error), ShadowToast.getTextOfLatestToast());
    }

    /** Theme and font size: chosen in the More tab's dialog, applied to the screens built next. */
    @Test
    public void themeAndFontSizeApplyToTheScreens() throws Exception {
        TabStationsActivityV2 tabs = openTab(3);
        RecyclerView features = tabs.findViewById(R.id.options_recycler_view);
        // The title size of row 0 before any font change is the baseline for the comparison below.
        float plainSize = ((TextView) features.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_title)).getTextSize();
        clickRow(features, 7);
        // The dialog fragment lives in the platform fragment manager under the tag "Theme".
        AlertDialog dialog = (AlertDialog) ((DialogFragment) tabs.getFragmentManager().findFragmentByTag("Theme")).getDialog();
        dialog.findViewById(R.id.ImageView_dark).performClick();
        dialog.findViewById(R.id.ImageView_font_size3).performClick();
        // The negative button keeps the picks: dark theme is stored as 1 and the third font size
        // as 6.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Utils.LoadTheme(app));
        assertEquals(6, new TinyDB(app).getInt("font_size"));

        // A new screen reads the saved theme and size as it is built.
        TabStationsActivityV2 again = openTab(3);
        assertEquals(R.style.AppBaseThemeDark, (int) shadowOf(again).callGetThemeResId());
        RecyclerView list = again.findViewById(R.id.options_recycler_view);
        float bigSize = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_title)).getTextSize();
        // Expected size is the baseline plus 6 sp in pixels; with 1 px per sp, a 16 px title
        // becomes 22 px, within 0.01.
        assertEquals(plainSize + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, app.getResources().getDisplayMetrics()),
                bigSize, 0.01f);

        // a colour theme: the selected tab's white label stands on a coloured bar
        clickRow(list, 7);
        AlertDialog colour = (AlertDialog) ((DialogFragment) again.getFragmentManager().findFragmentByTag("Theme")).getDialog();
        colour.findViewById(R.id.ImageView_theme_timber).performClick();
        press(colour, DialogInterface.BUTTON_NEGATIVE);
        TabStationsActivityV2 timber = openTab(3);
        TabLayout bar = timber.findViewById(R.id.tabs);
        int label = ((TextView) bar.getTabAt(3).getCustomView().findViewById(R.id.nav_label)).getCurrentTextColor();
        assertEquals(app.getColor(R.color.white), label);
        // The bar's background fill, compared as one opaque ARGB value.
        assertEquals(0xFF2E7D32, ((MaterialShapeDrawable) bar.getBackground()).getFillColor().getDefaultColor());

        // back to the default theme and size
        list = timber.findViewById(R.id.options_recycler_view);
        clickRow(list, 7);
        AlertDialog reset = (AlertDialog) ((DialogFragment) timber.getFragmentManager().findFragmentByTag("Theme")).getDialog();
        // The positive button resets both values, as the next two checks show.
        press(reset, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Utils.LoadTheme(app));
        assertEquals(0, new TinyDB(app).getInt("font_size"));
    }

    /** The ad counter asks for an interstitial, the stand-in has none, and the navigation goes on. */
    @Test
    public void navigationGoesOnWithoutAnAd() throws Exception {
        // Presets the ad counter in the "Setting" preferences before the screen is built.
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putInt("ads_value_v2", 11).commit();
        TabStationsActivityV2 tabs = openTab(3);
        started();
        // The recent-stations arrow opens FragmentLoader with "position" 4.
        tabs.findViewById(R.id.arrowRecentStations).performClick();
        Intent recent = started();
        assertEquals(FragmentLoader.class.getName(), recent.getComponent().getClassName());
        assertEquals(4, recent.getIntExtra("position", -1));

        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        // A fixed 300 ms wait, as in openTab, for the country tab to lay out.
        Host.runUntil(() -> false, Duration.ofMillis(300));
        tabs.findViewById(R.id.arrowCountry).performClick();
        assertEquals(CountryActivity.class.getName(), started().getComponent().getClassName());
        // After both navigations the counter still reads its preset 11.
        assertEquals(11, AdsHelper.GetAdsValue(app));
    }
}
