package com.JaltaVik.cloudradio.shell;

import static com.JaltaVik.cloudradio.shell.MainScreenTest.dialogTitled;
import static com.JaltaVik.cloudradio.shell.MainScreenTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** Job 5: About, Settings, the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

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
        for (int i = 0; i < icons.length; i++) {
            about.findViewById(icons[i]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(pages[i], opened.getDataString());
        }
        about.findViewById(R.id.imageView_email).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@station.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Settings: each switch, turned over, changes what the code that reads the setting sees, and
     * shows at first what that code sees by default; the numbers, the recording mode and the
     * folder reach their readers too.
     */
    @Test
    public void settingsReachTheirReaders() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();
        PlayerService player = Robolectric.buildService(PlayerService.class).get();
        ChromeCastService cast = Robolectric.buildService(ChromeCastService.class).get();
        FloatingViewService floating = Robolectric.buildService(FloatingViewService.class).get();
        StationListenActivity listen = Robolectric.buildActivity(StationListenActivity.class).get();
        Context c = app;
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
        readers.put(R.string.pref_auto_sync, Database::getSyncPermission);
        readers.put(R.string.pref_notify_add_radio, Database::getNotifyAddRadio);
        readers.put(R.string.pref_folder_record, Utils::isFolderRecEnabled);
        readers.put(R.string.pref_mp3_loader, Utils::LoadMp3LoaderSetting);
        View list = settings.findViewById(R.id.setting_list);
        for (Map.Entry<Integer, Predicate<Context>> e : readers.entrySet()) {
            SwitchCompat row = withText(list, SwitchCompat.class, app.getString(e.getKey()));
            String name = app.getString(e.getKey());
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
        shadowOf(modes.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", Database.GetRecMode(c));
        withText(list, TextView.class, app.getString(R.string.pref_storage)).performClick();
        AlertDialog folders = dialogTitled(R.string.pref_storage);
        shadowOf(folders.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getExternalFilesDirs(null)[0].getAbsolutePath() + "/Cloud Radio", RecordingsManager.getRecordDir(c));

        // the trending country: the one the splash found is offered first, saved for the trending lists
        new TinyDB(app).putString("countryJson", "{\"country\":\"Germany\",\"countryCode\":\"DE\",\"city\":\"Berlin\"}");
        withText(list, TextView.class, app.getString(R.string.pref_trending_country)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog trending = (AlertDialog) ShadowDialog.getLatestDialog();
        press(trending, DialogInterface.BUTTON_POSITIVE);
        assertEquals("de", Database.getSavedCountryTrending(c));
    }

    private void enterNumber(View list, int label, String value) {
        withText(list, TextView.class, app.getString(label)).performClick();
        AlertDialog dialog = dialogTitled(label);
        ((EditText) withText(dialog.getWindow().getDecorView(), EditText.class, "")).setText(value);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The language picked in Settings is stored and applied by the splash at the next start. */
    @Test
    public void languageAppliesAtTheNextStart() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        View list = settings.findViewById(R.id.setting_list);
        pickLanguage(list, R.id.French);
        assertEquals("fr", new TinyDB(app).getString("DefLang"));
        assertEquals(8, new TinyDB(app).getInt("LangIndex"));
        assertNotNull(dialogTitled(R.string.language));
        assertEquals("fr", startLanguage());

        pickLanguage(list, R.id.TraditionalChinese);
        assertEquals("zh", startLanguage());
        pickLanguage(list, R.id.PortugalBrazil);
        assertEquals("pt", startLanguage());

        // nothing chosen: the phone's language, or English when the app does not offer it
        new TinyDB(app).putString("DefLang", "");
        Locale phone = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("de", startLanguage());
            Locale.setDefault(new Locale("is", "IS"));
            assertEquals("en", startLanguage());
        } finally {
            Locale.setDefault(phone);
        }
    }

    private void pickLanguage(View list, int button) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        withText(list, TextView.class, app.getString(R.string.pref_language)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = dialogTitled(R.string.choose_lang);
        ((RadioButton) dialog.findViewById(button)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private String startLanguage() {
        MediaNotificationManager.playerOn = false; // as in a new process: the splash skips its set-up while a player is on
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        return splash.getResources().getConfiguration().locale.getLanguage();
    }
}
