/*
 * Checks the About screen, the Settings screen and the language choice under Robolectric. withText
 * searches a view tree for the first view of a type whose text starts with a label, so rows and
 * dialog fields are found by their resource strings. For each switch, read() calls the app's own
 * private reader method by reflection, and the test compares its result with the switch state
 * before and after two clicks. For the language test, a choice is saved through the Settings
 * dialog, and a new splash screen is built; the test then reads the locale it applied, and in()
 * fetches strings from resources set to that language to compare with what each screen shows.
 */
package com.JaltaVik.cloudradio.shell;

import static com.JaltaVik.cloudradio.shell.MainScreenTest.dialogTitled;
import static com.JaltaVik.cloudradio.shell.MainScreenTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.JaltaVik.cloudradio.Activities.AboutActivity;
import com.JaltaVik.cloudradio.Activities.SettingActivity;
import com.JaltaVik.cloudradio.Activities.SplashScreen;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.Broadcast.BecomingNoisyReceiver;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.services.ChromeCastService;
import com.JaltaVik.cloudradio.services.FloatingViewService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.MediaNotificationManager;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** About, Settings, the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first, pre-order: the view itself is tested before its children, and the first match
     * wins. A SwitchCompat or EditText counts because both extend TextView. An empty label matches
     * any view of the type, which enterNumber uses to get the dialog's first EditText; no match
     * returns null.
     */
    private static <T extends View> T withText(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = withText(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Calls a reader the app keeps private to the class that reads the setting. */
    private static boolean read(Object reader, String method, Object... args) {
        // Searches only methods declared on the reader's own class, not inherited ones, and takes
        // the first with the right name and argument count. A missing method, an invocation
        // failure, or a null or non-Boolean result all surface as an AssertionError.
        try {
            for (Method m : reader.getClass().getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return (Boolean) m.invoke(reader, args);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no " + method);
    }

    /** About: each icon opens its page, mail or store listing. */
    @Test
    public void aboutOpensItsLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[] icons = {R.id.imageView_facebook, R.id.imageView_twitter, R.id.imageView_web, R.id.imageView_pro};
        String[] pages = {"https://www.facebook.com/ExampleStation", "https://twitter.com/ExampleStation",
                "http://station.example/", "market://details?id=com.JaltaVik.cloudradioPro"};
        // icons and pages are parallel arrays: icon i must start ACTION_VIEW with pages[i] as its
        // data.
        for (int i = 0; i < icons.length; i++) {
            about.findViewById(icons[i]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(pages[i], opened.getDataString());
        }
        about.findViewById(R.id.imageView_email).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first EXTRA_EMAIL recipient is the contact address.
        assertEquals("contact@station.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // with no app for the store's link, the Pro icon tells so instead of crashing
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.imageView_pro).performClick();
        assertEquals("No apps found to open the store !", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Settings: each switch, turned over, changes what the code that reads the setting sees, and
     * shows at first what that code sees by default; the numbers, the recording mode and the
     * folder reach their readers too.
     */
    @Test
    public void settingsReachTheirReaders() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // The readers are built without create(), so only the fields and code their reader methods
        // touch themselves are available.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();
        PlayerService player = Robolectric.buildService(PlayerService.class).get();
        ChromeCastService cast = Robolectric.buildService(ChromeCastService.class).get();
        FloatingViewService floating = Robolectric.buildService(FloatingViewService.class).get();
        StationListenActivity listen = Robolectric.buildActivity(StationListenActivity.class).get();
        // Every reader that takes an argument receives the application context.
        Context c = app;
        // LinkedHashMap keeps the rows in the order listed; a key is the row's label string, and
        // its value is the code that reads that setting.
        Map<Integer, Predicate<Context>> readers = new LinkedHashMap<>();
        readers.put(R.string.pref_auto_play, x -> read(splash, "LoadAutoPlaySetting"));
        readers.put(R.string.pref_auto_stop, x -> read(player, "GetAutpStopSetting", x));
        readers.put(R.string.pref_phone_call, x -> read(player, "GetPhoneCallSetting", x));
        readers.put(R.string.pref_headphone, x -> read(new BecomingNoisyReceiver(), "GetHeadPhoneSetting", x));
        readers.put(R.string.pref_floating_icon, x -> read(cast, "LoadFloatIcon"));
        readers.put(R.string.pref_screen, x -> read(listen, "LoadScreenSetting"));
        readers.put(R.string.pref_animation, x -> read(listen, "LoadScreenSettingAnimation"));
        readers.put(R.string.pref_artwork, x -> read(player, "LoadArtWorkSetting"));
        readers.put(R.string.pref_hd_artwork, x -> read(player, "GetHdArtcoverSetting", x));
        readers.put(R.string.pref_deep_album_search, x -> read(player, "GetDeepSearchAlbumSetting", x));
        readers.put(R.string.pref_zombie, x -> read(floating, "LoadZombieSetting"));
        readers.put(R.string.pref_auto_update, x -> read(splash, "IsAutoUpdateActive"));
        // Readers that are static app methods are passed as method references taking the context.
        readers.put(R.string.pref_auto_sync, Database::getSyncPermission);
        readers.put(R.string.pref_notify_add_radio, Database::getNotifyAddRadio);
        readers.put(R.string.pref_folder_record, Utils::isFolderRecEnabled);
        readers.put(R.string.pref_mp3_loader, Utils::LoadMp3LoaderSetting);
        View list = settings.findViewById(R.id.setting_list);
        // Three checks per switch: at the default, after one click, and after a second click back.
        // A switch on by default reads true, then false, then true, leaving every setting at its
        // default for later rows.
        for (Map.Entry<Integer, Predicate<Context>> e : readers.entrySet()) {
            // A label with no matching row gives null, and the isChecked call below then throws.
            SwitchCompat row = withText(list, SwitchCompat.class, app.getString(e.getKey()));
            String name = app.getString(e.getKey());
            // The label text is the failure message, naming the row that disagrees.
            assertEquals(name, e.getValue().test(c), row.isChecked());
            row.performClick();
            assertEquals(name, e.getValue().test(c), row.isChecked());
            row.performClick();
            assertEquals(name, e.getValue().test(c), row.isChecked());
        }

        // numbers: typed into the row's dialog and saved
        enterNumber(list, R.string.pref_notify_period, "6");
        assertEquals(6, Database.getNotifyPeriod(c));
        enterNumber(list, R.string.pref_retry_scheduled, "12");
        assertEquals(12, Utils.LoadRetryScheduledTime(c));

        // the recording mode and the folder, picked from their lists
        withText(list, TextView.class, app.getString(R.string.pref_record_mode)).performClick();
        AlertDialog modes = dialogTitled(R.string.pref_record_mode);
        // Picks the third entry; it is stored as the string "2".
        shadowOf(modes.getListView()).performItemClick(2);
        // Idling lets the list click's handler run and save before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", Database.GetRecMode(c));
        withText(list, TextView.class, app.getString(R.string.pref_storage)).performClick();
        AlertDialog folders = dialogTitled(R.string.pref_storage);
        shadowOf(folders.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 0 is the first external files directory, with "/Cloud Radio" appended.
        assertEquals(app.getExternalFilesDirs(null)[0].getAbsolutePath() + "/Cloud Radio", RecordingsManager.getRecordDir(c));

        // the trending country: the one the splash found is offered first, saved for the trending lists
        new TinyDB(app).putString("countryJson", "{\"country\":\"Germany\",\"countryCode\":\"DE\",\"city\":\"Berlin\"}");
        withText(list, TextView.class, app.getString(R.string.pref_trending_country)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog is taken as the latest one shown, not looked up by title.
        AlertDialog trending = (AlertDialog) ShadowDialog.getLatestDialog();
        press(trending, DialogInterface.BUTTON_POSITIVE);
        assertEquals("de", Database.getSavedCountryTrending(c));
    }

    /**
     * Clicks the row, finds the dialog titled with the same label, types into its first EditText
     * and confirms.
     */
    private void enterNumber(View list, int label, String value) {
        withText(list, TextView.class, app.getString(label)).performClick();
        AlertDialog dialog = dialogTitled(label);
        withText(dialog.getWindow().getDecorView(), EditText.class, "").setText(value);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The language picked in Settings is stored, applied by the splash at the next start, and the
     * app's own texts then show in it: the tabs, the drawer, the More list and Settings.
     */
    @Test
    public void languageAppliesAtTheNextStart() throws Exception {
        // The tab screen is built later in the loop, so the first-run steps must already read as
        // done.
        MoreTabTest.firstRunDone(app);
        // Each choice is {radio button, language code saved as DefLang, LangIndex saved}; German
        // saves "de" and 4.
        Object[][] choices = {{R.id.German, "de", 4}, {R.id.French, "fr", 8}, {R.id.Japenese, "ja", 11}};
        for (Object[] choice : choices) {
            String language = (String) choice[1];
            pickLanguage((Integer) choice[0]);
            assertEquals(language, new TinyDB(app).getString("DefLang"));
            assertEquals(choice[2], new TinyDB(app).getInt("LangIndex"));
            assertNotNull(dialogTitled(R.string.language));
            // A freshly built splash must apply the stored language.
            assertEquals(language, startLanguage());

            String favourites = in(language, R.string.favourites);
            // Guards the test: if the translation equalled English, the checks below would prove
            // nothing.
            assertNotEquals(in("en", R.string.favourites), favourites);
            TabStationsActivityV2 tabs = Robolectric.buildActivity(TabStationsActivityV2.class).setup().visible().get();
            TabLayout bar = tabs.findViewById(R.id.tabs);
            assertEquals(favourites, ((TextView) bar.getTabAt(0).getCustomView().findViewById(R.id.nav_label)).getText().toString());
            assertNotNull("drawer", withText(tabs.getWindow().getDecorView(), TextView.class, in(language, R.string.BaseMenu_Setting)));
            bar.getTabAt(3).view.performClick();
            // The More list fills asynchronously, so wait up to 15 seconds for its alarm-clock row
            // in that language.
            assertTrue("More list", Host.runUntil(() -> withText(tabs.getWindow().getDecorView(), TextView.class,
                    in(language, R.string.title_activity_alarm_clock)) != null, Duration.ofSeconds(15)));
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
            assertNotNull("Settings", withText(settings.findViewById(R.id.setting_list), TextView.class, in(language, R.string.pref_auto_play)));
        }

        // The two Chinese choices differ only by country, so the whole locale is compared;
        // Brazilian Portuguese is checked by language alone.
        pickLanguage(R.id.TraditionalChinese);
        assertEquals(new Locale("zh", "TW"), startLocale());
        pickLanguage(R.id.SimplifiedChinese);
        assertEquals(new Locale("zh", "CN"), startLocale());
        pickLanguage(R.id.PortugalBrazil);
        assertEquals("pt", startLanguage());

        // nothing chosen: the phone's language, or English when the app does not offer it
        new TinyDB(app).putString("DefLang", "");
        // The JVM default locale is global, so it is restored in finally for later tests.
        Locale phone = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("de", startLanguage());
            Locale.setDefault(new Locale("is", "IS"));
            assertEquals("en", startLanguage());
            // a Chinese phone: the language list shows Simplified Chinese chosen
            Locale.setDefault(Locale.CHINA);
            // Dismissing earlier dialogs makes getLatestDialog return the language list opened
            // below.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
            withText(settings.findViewById(R.id.setting_list), TextView.class, settings.getString(R.string.pref_language)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.SimplifiedChinese)).isChecked());
        } finally {
            Locale.setDefault(phone);
        }
    }

    /** A string as the resources of that language give it. */
    private String in(String language, int id) {
        // Copies the app's configuration and sets the locale on the copy, with the upper-cased
        // language as country ("de" gives de_DE, "ja" gives ja_JA); the app's own resources stay
        // unchanged.
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.setLocale(new Locale(language, language.toUpperCase(Locale.ROOT)));
        return app.createConfigurationContext(c).getString(id);
    }

    private void pickLanguage(int button) {
        // Dismisses dialogs left by earlier rounds before opening a fresh Settings screen and its
        // language dialog.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        withText(settings.findViewById(R.id.setting_list), TextView.class, settings.getString(R.string.pref_language)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = dialogTitled(settings.getString(R.string.choose_lang));
        ((RadioButton) dialog.findViewById(button)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private String startLanguage() {
        return startLocale().getLanguage();
    }

    private Locale startLocale() {
        MediaNotificationManager.playerOn = false; // as in a new process: the splash skips its set-up while a player is on
        // Only create() runs, so the locale read below is the one onCreate applied.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        return splash.getResources().getConfiguration().locale;
    }
}
