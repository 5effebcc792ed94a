/*
 * Robolectric tests of the tab screen's first-run steps, its tabs and double back press, the
 * navigation drawer, and the app rater. Each test builds activities and checks what they started,
 * which dialogs show and what they saved in preferences. started drains the application's queue of
 * started activities, so each call returns only what was started since the previous one, and tests
 * call it to clear the queue before a step they check. dialogTitled finds a showing dialog by
 * title, press clicks one of its buttons and idles the main looper, and tap sends a down/up touch
 * pair to a list row. setUp clears Dexter's static instance so no earlier request carries over.
 */
package com.JaltaVik.cloudradio.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.Activities.AboutActivity;
import com.JaltaVik.cloudradio.Activities.Login;
import com.JaltaVik.cloudradio.Activities.Search;
import com.JaltaVik.cloudradio.Activities.SettingActivity;
import com.JaltaVik.cloudradio.Activities.SleepActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.MyIntro;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.fragments.ExploreFragmentV2;
import com.JaltaVik.cloudradio.fragments.FavouriteStationsV2;
import com.JaltaVik.cloudradio.fragments.MoreFragmentV2;
import com.JaltaVik.cloudradio.fragments.Recording_FragmentV3;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tab screen with its first-run steps, and the drawer with the rater. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // each test is a new process: a permission request left pending by an earlier test is gone
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
    }

    private TabStationsActivityV2 startTabs() throws Exception {
        // Created, started, resumed and made visible. The test then polls for 300 ms with a
        // condition that never holds, only to let posted work run, and ignores the result.
        TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class,
                new Intent(app, TabStationsActivityV2.class)).setup().visible().get();
        Host.runUntil(() -> false, Duration.ofMillis(300));
        return tabs;
    }

    static AlertDialog dialogTitled(int title) {
        // Looks the title up from a string resource and delegates to the String overload.
        return dialogTitled(RuntimeEnvironment.getApplication().getString(title));
    }

    /** The dialog on show with this title. */
    static AlertDialog dialogTitled(String title) {
        // Only showing AlertDialogs are matched, by the text of appcompat's alertTitle view; the
        // first match wins, and null lets tests assert that a dialog is absent.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
                if (t != null && t.getText().toString().equals(title)) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** The activities started since the last call, by class name (or action when there is no class). */
    private Map<String, Intent> started() {
        // Intents sharing a key overwrite earlier ones, so the map keeps the last intent for each
        // class or action.
        Map<String, Intent> all = new HashMap<>();
        // getNextStartedActivity removes each intent as it is read, so the loop leaves the queue
        // empty.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // Implicit intents such as store links or the settings action have no component, so
            // their action is the key.
            all.put(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction(), i);
        }
        return all;
    }

    /** First run (intro, notice, policy, permission), the four tabs, then back twice to leave. */
    @Test
    public void tabScreenFirstRunTabsAndBack() throws Exception {
        TabStationsActivityV2 tabs = startTabs();
        Map<String, Intent> started = started();

        // the intro, with its slides: next through all, then done
        Intent intro = started.get(MyIntro.class.getName());
        // Built from the intro intent the tab screen started; the slide pager has id
        // android.R.id.tabcontent.
        MyIntro myIntro = Robolectric.buildActivity(MyIntro.class, intro).setup().visible().get();
        ViewPager slides = (ViewPager) myIntro.findViewById(android.R.id.tabcontent);
        assertEquals(13, slides.getAdapter().getCount());
        Button next = buttonLabelled(myIntro.getWindow().getDecorView(), "NEXT");
        // Thirteen slides mean twelve NEXT clicks, from index 0 to index 12, after which the same
        // button reads DONE.
        for (int i = 1; i < 13; i++) {
            int slide = i;
            next.performClick();
            assertTrue("slide " + i, Host.runUntil(() -> slides.getCurrentItem() == slide, Duration.ofSeconds(15)));
        }
        assertEquals("DONE", next.getText().toString());
        next.performClick();
        assertTrue(myIntro.isFinishing());

        // the start-up notice and the storage policy, each closed by its button
        AlertDialog policy = dialogTitled(R.string.important);
        press(policy, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(new TinyDB(app).getBoolean("AndroidPolicy"));
        AlertDialog notice = dialogTitled(R.string.ArtistInfo_information);
        press(notice, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("1", app.getSharedPreferences("messageShow8", Context.MODE_PRIVATE).getString("ismessageShow8", "0"));

        // the storage permission, asked through Dexter's screen and granted
        Intent ask = started.get(DexterActivity.class.getName());
        // Dexter's activity is built from the intent caught by the first started() call; the test
        // waits until it requests the permission.
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        Host.runUntil(() -> shadowOf(dexter).getLastRequestedPermission() != null, Duration.ofSeconds(15));
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(dexter).getLastRequestedPermission().requestedPermissions));
        // The permission is granted on the shadow application before the grant result is fed back,
        // and TinyDB's requestDone must then become "1".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.runUntil(() -> new TinyDB(app).getString("requestDone").equals("1"), Duration.ofSeconds(15)));

        // the four tabs, each with its fragment
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // Tabs are clicked from last to first. For each one, the label is checked and the fragment
        // at that page is fetched through instantiateItem and must be resumed with a view.
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        List<Class<?>> fragments = Arrays.asList(FavouriteStationsV2.class, Recording_FragmentV3.class,
                ExploreFragmentV2.class, MoreFragmentV2.class);
        List<Integer> labels = Arrays.asList(R.string.favourites, R.string.recordings, R.string.explore, R.string.more_suggestion);
        assertEquals(4, tabLayout.getTabCount());
        for (int i = 3; i >= 0; i--) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            assertEquals(app.getString(labels.get(i)), ((TextView) tab.getCustomView().findViewById(R.id.nav_label)).getText().toString());
            // Copied into an effectively final local so the lambda can use it.
            int page = i;
            tab.view.performClick();
            assertTrue("tab " + i, Host.runUntil(() -> pager.getCurrentItem() == page, Duration.ofSeconds(15)));
            androidx.fragment.app.Fragment shown = (androidx.fragment.app.Fragment) pager.getAdapter()
                    .instantiateItem(pager, i);
            assertEquals(fragments.get(i), shown.getClass());
            assertTrue(Host.runUntil(() -> shown.isResumed() && shown.getView() != null, Duration.ofSeconds(15)));
        }

        // the next start asks nothing again
        started();
        TabStationsActivityV2 again = startTabs();
        assertTrue(started().isEmpty());
        assertNull(dialogTitled(R.string.important));
        assertNull(dialogTitled(R.string.ArtistInfo_information));

        // back: a first press only warns, so does one more than 2 s later; a second within 2 s leaves
        again.onBackPressed();
        // The first press only shows the tap_twice_exit toast. After a real 2.1 s sleep the next
        // press warns again, and a third press right after it finishes the activity.
        assertEquals(app.getString(R.string.tap_twice_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        Thread.sleep(2100);
        again.onBackPressed();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /** A permanent refusal leads to the app's settings page. */
    @Test
    public void refusedPermissionOpensTheAppSettings() throws Exception {
        startTabs();
        Intent ask = started().get(DexterActivity.class.getName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        Host.runUntil(() -> shadowOf(dexter).getLastRequestedPermission() != null, Duration.ofSeconds(15));
        // With no rationale to show, the denial is treated as permanent. The need_permissions
        // dialog's positive button opens the app details settings for "package:<name>", and
        // requestDone stays empty.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Host.runUntil(() -> dialogTitled(R.string.need_permissions) != null, Duration.ofSeconds(15)));
        press(dialogTitled(R.string.need_permissions), DialogInterface.BUTTON_POSITIVE);
        Intent settings = started().get(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        assertEquals("", new TinyDB(app).getString("requestDone"));
    }

    /** Presses a dialog's button; the dialog handles it on the main looper. */
    static void press(AlertDialog dialog, int which) {
        // The dialog handles the click on the main looper, so the looper is idled before the
        // caller checks the outcome.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button buttonLabelled(View view, String text) {
        // Depth-first search by exact label: the first matching Button in child order wins, and
        // null means none matched.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Button b = buttonLabelled(((android.view.ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Taps a row of a list the way a finger does (the drawer reads touches, not clicks). */
    static void tap(RecyclerView list, int position) {
        // Scrolls and idles so the row is laid out; otherwise findViewByPosition can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre, in the list's own coordinates, which is the frame dispatchTouchEvent
        // on the list expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up 50 ms after down, a short tap rather than a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // The events are recycled once they have been dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.textviewList)).getText().toString();
    }

    /** Each drawer item opens its screen; signed in, the second item signs out instead. */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // AboutActivity hosts the drawer. On this first screen the drawer opens by itself and
        // saves "true" under user_learned_drawer.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup().visible();
        // the first screen opens the drawer once, to show it
        DrawerLayout drawer = controller.get().findViewById(R.id.drawer_layout);
        assertTrue(Host.runUntil(() -> drawer.isDrawerOpen(GravityCompat.START), Duration.ofSeconds(15)));
        started();
        assertEquals("true", app.getSharedPreferences("testpref", Context.MODE_PRIVATE).getString("user_learned_drawer", ""));
        RecyclerView menu = controller.get().findViewById(R.id.drawerList);
        // Drawer positions 0 to 5 open these screens; each opened screen is built from its intent,
        // then the queue is cleared.
        List<Class<? extends Activity>> screens = Arrays.asList(TabStationsActivityV2.class, Login.class, Search.class,
                SettingActivity.class, SleepActivity.class, AboutActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            tap(menu, i);
            Intent opened = started().get(screens.get(i).getName());
            Robolectric.buildActivity(screens.get(i), opened).setup();
            Host.runUntil(() -> false, Duration.ofMillis(100));
            started();
        }
        // Positions 6 and 7 open store links for the free and the Pro package ids.
        tap(menu, 6);
        assertEquals("market://details?id=com.JaltaVik.cloudradio", started().get(Intent.ACTION_VIEW).getDataString());
        tap(menu, 7);
        assertEquals("market://details?id=com.JaltaVik.cloudradioPro", started().get(Intent.ACTION_VIEW).getDataString());

        // signed in (as Login stores it) with auto sync on
        app.getSharedPreferences("ResultLogin", Context.MODE_PRIVATE).edit().putInt("Result", 1).putLong("user_id", 7).commit();
        // Signed-in state and auto sync are written straight into preferences. After a pause and
        // resume, row 1 must read Logout.
        app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putString("IsAutoSync", "1").commit();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.BaseMenu_Logout), rowText(menu, 1));
        // Signing out starts no screen, sets user_id to -1 and IsAutoSync to "0", shows a toast,
        // and turns row 1 back into Log in.
        tap(menu, 1);
        assertTrue(started().isEmpty());
        assertEquals(-1L, app.getSharedPreferences("ResultLogin", Context.MODE_PRIVATE).getLong("user_id", 0));
        assertEquals("0", app.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).getString("IsAutoSync", ""));
        assertEquals(app.getString(R.string.BaseActivity_logout), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.BaseMenu_Log_in), rowText(menu, 1));
    }

    /** The first launch as if it were a day earlier. */
    private void aDayLater() {
        // Moves the first launch 86,400,000 ms into the past; if the key is missing, the default 0
        // becomes -86,400,000.
        SharedPreferences rater = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - 24 * 60 * 60 * 1000L).commit();
    }

    /**
     * The rater: no prompt before the third launch nor before a day has passed; "later" waits
     * another day; "rate" opens the store and ends the prompts.
     */
    @Test
    public void raterPromptsAfterThreeLaunchesAndADay() throws Exception {
        String title = app.getString(R.string.App_rater_rate) + " Cloud Radio";
        // The tabs start six times. With the prompts blocked by launch count, then by time, then
        // by "later", only the 3rd and 5th starts prompt. After "rate", the sixth start neither
        // prompts nor counts, so launch_count ends at 5.
        startTabs();
        aDayLater();
        startTabs();
        assertNull(dialogTitled(title));
        startTabs();
        press(dialogTitled(title), DialogInterface.BUTTON_NEGATIVE);
        startTabs();
        assertNull(dialogTitled(title));
        aDayLater();
        startTabs();
        started();
        press(dialogTitled(title), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.JaltaVik.cloudradio", started().get(Intent.ACTION_VIEW).getDataString());
        startTabs();
        assertNull(dialogTitled(title));
        assertEquals(5, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
    }
}
