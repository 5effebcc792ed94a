/*
 * Builds the settings screen in code by adding rows to a LinearLayout inside BaseActivity's
 * Container, with the player footer hidden and the toolbar arrow closing the screen. Each helper
 * creates one kind of row: addSwitch writes "1"/"0" strings, addNumber opens a numeric dialog and
 * writes ints, addRecordMode and addStorage open single-choice lists, and addDialog opens a dialog
 * fragment. Every write uses apply() on the named preferences file, so the new value is visible in
 * memory at once and saved in the background. Rows appear in the order of the calls in onCreate.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.JaltaVik.cloudradio.Broadcast.BecomingNoisyReceiver;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.ScheduledDownloader.Download;
import com.JaltaVik.cloudradio.fragments.BookMarkSongsFragmentV2;
import com.JaltaVik.cloudradio.fragments.FavouriteStationsV2;
import com.JaltaVik.cloudradio.fragments.LanguageSetting;
import com.JaltaVik.cloudradio.fragments.SleepSetting;
import com.JaltaVik.cloudradio.fragments.Theme;
import com.JaltaVik.cloudradio.fragments.trendingCountry;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One row per preference the app reads. On/off options are stored as "1"/"0" strings, each in the
 * preferences file and key its reader uses; numbers are stored as ints. Language, trending
 * country, sleep timer and theme open their own dialogs.
 */
public class SettingActivity extends BaseActivity {

    private Context context;
    private LinearLayout settingList;
    /**
     * Row padding in pixels, the same on all four sides of every row.
     */
    private int padding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        LinearLayout Container = findViewById(R.id.Container);
        LinearLayout footerLinearLayout = findViewById(R.id.footerLinearLayout);
        footerLinearLayout.setVisibility(View.GONE);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_setting, Container);
        settingList = view.findViewById(R.id.setting_list);
        // 16 dp converted to pixels, for example 32 at density 2.0.
        padding = Math.round(16 * getResources().getDisplayMetrics().density);

        getSupportActionBar().setTitle(R.string.BaseMenu_Setting);
        // The drawer icon is replaced by the up arrow, and tapping it finishes the screen instead
        // of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Playing
        addSwitch(R.string.pref_auto_play, "Setting_auto_play", "IsAutoPlayEnabled", SplashScreen.DefaultAutoPlay);
        addSwitch(R.string.pref_wifi_only, "Setting_wifi_only", "IsWiFiOnlyEnabled", StartPlayerThread.DefaultWifiEnabled);
        // Several switches share the file "Setting_auto_play_stops" and differ only in key, so a
        // value is identified by its file and key together.
        addSwitch(R.string.pref_auto_stop, "Setting_auto_play_stops", "IsAutoStopPlaying", PlayerService.DefaultAutoStopPlaying);
        addSwitch(R.string.pref_phone_call, "Setting_auto_play_stops", "IsPhoneCall", PlayerService.DefaultPhoneCall);
        addSwitch(R.string.pref_headphone, "Setting_auto_play_stops", "IsHeadPhoneEnabled", BecomingNoisyReceiver.DefaultHeadPhone);
        addSwitch(R.string.pref_floating_icon, "Setting_floating_icon", "isFloatingEnabled", PlayerService.DefaultFloatingIcon);
        addSwitch(R.string.pref_screen, "Screen_Setting", "isScreenEnabled", StationListenActivity.DefaultScreen);
        addSwitch(R.string.pref_animation, "Animation_Setting", "isAnimationdEnabled", StationListenActivity.DefaultAnimation);
        // Album covers
        addSwitch(R.string.pref_artwork, "ArtWork_Setting", "IsArtWorkEnabled", PlayerService.DefaultArtWork);
        addSwitch(R.string.pref_hd_artwork, "Setting_auto_play_stops", "IsUseHdArtCover", PlayerService.DefaultUseHdArtCover);
        addSwitch(R.string.pref_deep_album_search, "Setting_auto_play_stops", "IsDeepAlbumSearch", PlayerService.DefaultDeepAlbumCoverSearch);
        addSwitch(R.string.pref_zombie, "Zombie_Setting", "isZombieEnabled", PlayerService.DefaultZombie);
        // Lists
        addSwitch(R.string.pref_auto_update, "Setting_auto_update", "IsAutoUpdateActive", SplashScreen.DefaultAutoUpdate);
        addSwitch(R.string.pref_slide_filter, "Setting_auto_play_stops", "IsSlideFilter", FavouriteStationsV2.DefaultFilter);
        addSwitch(R.string.pref_sort_stations, "Sort_station_Setting", "isSortEnabled", FavouriteStationsV2.DefaultSortStations);
        addSwitch(R.string.pref_sort_songs, "Sort_songs_Setting", "isSortSongsEnabled", BookMarkSongsFragmentV2.DefaultSortSongs);
        addSwitch(R.string.pref_auto_sync, "Setting_auto_play_stops", "IsAutoSync", Database.DefaultAutoSync);
        addSwitch(R.string.pref_notify_add_radio, "Setting_notify_add_radio", "IsNotifyAddRadio", Database.DefaultNotifyAddRadio);
        // NotifyPeriod is stored as an int, unlike the string switches around it, so it must be
        // read with getInt.
        addNumber(R.string.pref_notify_period, "Setting_notify_period", "NotifyPeriod", Database.DefaultNotifyPeriod);
        // Recording
        addRecordMode();
        // 3 is the split count shown until a number is saved.
        addNumber(R.string.pref_split_songs, "Setting_auto_play_stops", "NumerOfSplitsSongs", 3);
        addStorage();
        addSwitch(R.string.pref_folder_record, "Setting_auto_play_stops", "IsFolderRecord", Utils.DefaultFolderRecordEnabled);
        addSwitch(R.string.pref_mp3_tag, "Mp3Tag_Setting", "isMp3TagEnabled", RecordingsManager.DefaultMP3Tag);
        addSwitch(R.string.pref_force_tag, "Mp3Tag_Setting", "IsForceTag", RecordingsManager.DefaultForceTag);
        addSwitch(R.string.pref_mp3_loader, "Mp3_loader_Setting", "isMp3AutoLoaderEnabled", Utils.DefaultMP3Loader);
        addSwitch(R.string.pref_remove_small, "Setting_auto_play_stops", "IsRemoveSmallFile", RecordingsManager.DefaultRemoveSmallFile);
        addNumber(R.string.pref_file_size_limit, "Setting_auto_play_stops", "fileSizeLimit", RecordingsManager.DEFAULT_FILE_SIZE_LIMIT);
        addSwitch(R.string.pref_notification_schedule, "Setting_auto_play_stops", "IsNotificationSchedule", Download.DefaultNotificationScheduledEnabled);
        // 60, as Utils.LoadRetryScheduledTime reads it when unset
        addNumber(R.string.pref_retry_scheduled, "Setting_connectivity", "ConnectivityScheduled", 60);
        // Settings that have their own dialog
        addDialog(R.string.pref_language);
        addDialog(R.string.pref_trending_country);
        addDialog(R.string.pref_sleep);
        addDialog(R.string.pref_theme);
    }

    /**
     * Every call opens a MODE_PRIVATE preferences file of this app; the platform returns the same
     * instance for a given name, so repeated calls are cheap.
     */
    private SharedPreferences prefs(String file) {
        return getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Builds a plain TextView row for values shown as text and adds it to the list.
     */
    private TextView addRow(int label, String value) {
        TextView row = new TextView(context);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(16);
        showValue(row, label, value);
        settingList.addView(row);
        return row;
    }

    private void showValue(TextView row, int label, String value) {
        // The label goes on the first line and the value below it; a null value shows the label
        // alone, as the dialog rows do.
        row.setText(value == null ? getString(label) : getString(label) + "\n" + value);
    }

    private void addSwitch(int label, final String file, final String key, String defaultValue) {
        SwitchCompat row = new SwitchCompat(context);
        row.setText(label);
        row.setTextSize(16);
        row.setPadding(padding, padding, padding, padding);
        // The stored string must be exactly "1" for the switch to be checked; any other value,
        // such as "0", leaves it off. The default passed in is also a string.
        row.setChecked(prefs(file).getString(key, defaultValue).equals("1"));
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written on every toggle, before any permission screen opens.
                prefs(file).edit().putString(key, isChecked ? "1" : "0").apply();
                // The floating icon needs the overlay permission; without it the player turns the
                // option off again.
                if (isChecked && key.equals("isFloatingEnabled") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(context)) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                }
            }
        });
        settingList.addView(row);
    }

    private void addNumber(final int label, final String file, final String key, final int defaultValue) {
        // The number is read once for the row text; the dialog reads it again so it shows the
        // value last saved.
        final TextView row = addRow(label, "" + prefs(file).getInt(key, defaultValue));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(context);
                // Digits only, with no sign, so a negative number cannot be typed.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setText("" + prefs(file).getInt(key, defaultValue));
                new AlertDialog.Builder(context)
                        .setTitle(label)
                        .setView(input)
                        .setPositiveButton(R.string.btnSave, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Example: "120" saves 120 and rewrites the row under its
                                    // label, so the preference and the row always change together.
                                    int value = Integer.parseInt(input.getText().toString());
                                    prefs(file).edit().putInt(key, value).apply();
                                    showValue(row, label, "" + value);
                                } catch (NumberFormatException e) {
                                    // an empty or too long entry keeps the saved number
                                }
                            }
                        })
                        .setNegativeButton(R.string.btnCancel, null)
                        .show();
            }
        });
    }

    /**
     * "Setting"/"Record_setting": "0" one file named by station and time, "1" one file per song,
     * "2" recording ends when the song changes.
     */
    private void addRecordMode() {
        // The array is indexed by the stored mode, so its order must match "0", "1" and "2".
        final String[] modes = {getString(R.string.pref_record_mode_0), getString(R.string.pref_record_mode_1),
                getString(R.string.pref_record_mode_2)};
        // The mode string from GetRecMode is parsed to pick the label shown when the screen opens.
        final int current = Integer.parseInt(Database.GetRecMode(context));
        final TextView row = addRow(R.string.pref_record_mode, modes[current]);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read again on each click, so the checked item matches the last
                // choice.
                int selected = Integer.parseInt(Database.GetRecMode(context));
                new AlertDialog.Builder(context)
                        .setTitle(R.string.pref_record_mode)
                        .setSingleChoiceItems(modes, selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is 0 to 2 and is stored as its digit string, the same form
                                // that parseInt reads back above.
                                prefs("Setting").edit().putString("Record_setting", "" + which).apply();
                                showValue(row, R.string.pref_record_mode, modes[which]);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * "SDCard_Setting": the recordings go to the chosen external files directory. SDCardTagPath
     * keeps its 1-based position among getExternalFilesDirs, SdCardPath its path.
     */
    private void addStorage() {
        final TextView row = addRow(R.string.pref_storage, RecordingsManager.getRecordDir(context));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists are rebuilt on each click, because getExternalFilesDirs can return a
                // different set of volumes over time.
                final List<String> paths = new ArrayList<>();
                final List<String> tags = new ArrayList<>();
                File[] dirs = getExternalFilesDirs(null);
                for (int i = 0; i < dirs.length; i++) {
                    // Null entries are skipped but still count toward the tag, so a tag is the
                    // position in the full array; for example, dirs [A, null, C] give paths [A, C]
                    // and tags ["1", "3"].
                    if (dirs[i] != null) {
                        paths.add(dirs[i].getAbsolutePath());
                        tags.add("" + (i + 1));
                    }
                }
                SharedPreferences sdCard = prefs("SDCard_Setting");
                // -1 checks no item. This happens when saving to the card is off, and also when
                // the saved path is not among those listed, since indexOf then returns -1.
                int selected = sdCard.getString("isSaveSDCardEnabled", PlayerService.DefaultSaveSDCard).equals("0")
                        ? -1 : paths.indexOf(sdCard.getString("SdCardPath", ""));
                new AlertDialog.Builder(context)
                        .setTitle(R.string.pref_storage)
                        .setSingleChoiceItems(paths.toArray(new String[0]), selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking any directory turns the card option on and stores the
                                // path and tag together in one apply.
                                prefs("SDCard_Setting").edit()
                                        .putString("isSaveSDCardEnabled", "1")
                                        .putString("SdCardPath", paths.get(which))
                                        .putString("SDCardTagPath", tags.get(which))
                                        .apply();
                                // The directory is read back after the write, so the row and the
                                // last folder show what RecordingsManager now resolves.
                                String recordDir = RecordingsManager.getRecordDir(context);
                                // The Recordings tab opens the last folder, so it follows the new place.
                                Utils.getInstance(context).storeLastFolder(recordDir);
                                showValue(row, R.string.pref_storage, recordDir);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Value-less rows whose label decides which dialog fragment opens.
     */
    private void addDialog(final int label) {
        TextView row = addRow(label, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment;
                // Any label other than the first three opens Theme.
                if (label == R.string.pref_language) {
                    dialogFragment = new LanguageSetting();
                } else if (label == R.string.pref_trending_country) {
                    dialogFragment = new trendingCountry();
                } else if (label == R.string.pref_sleep) {
                    dialogFragment = new SleepSetting();
                } else {
                    dialogFragment = new Theme();
                    // as the other places that open it: the dialog closes itself
                    dialogFragment.setCancelable(false);
                }
                // The fragment's simple class name serves as its tag.
                dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
            }
        });
    }
}
