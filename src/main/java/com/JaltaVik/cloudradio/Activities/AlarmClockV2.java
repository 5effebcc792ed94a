/*
 * Builds the alarm editor screen, which creates a new alarm or edits an existing one chosen by an
 * "alarm_id" intent extra. onCreate inflates the form into the base activity's container and fills
 * the station spinner from the local "station" table. It then loads the saved alarm by id, or
 * defaults when none is found. The start-time, play-time, repeat-day and volume dialogs, plus the
 * switch and checkbox listeners, write their results into instance fields. The save button reads
 * those fields back, computes the next trigger time and inserts or updates an AlarmClockConfig
 * through Database. The stations must be loaded before the saved alarm, because restoring the
 * spinner position searches the Stations list.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.JaltaVik.cloudradio.Broadcast.MyWakeUpReceiver;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.AlarmClockService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Form state lives in fields, not in the views. Each dialog's OK handler must update its field,
 * because the save handler reads only the fields.
 */
public class AlarmClockV2 extends BaseActivity
{
    private static final String TAG = "AlarmClock:";
    private Context context;
    private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7;
    /**
     * Alarm volume in percent, 0 to 100, as limited by the SeekBar maximum. Being static, it is
     * shared by every instance of this screen.
     */
    private static short SeekbarProgress=50;
    private LinearLayout LinearLayoutStartTime, LinearLayoutRepetation,LinearLayout_alarm_volume,LinearLayoutAlarmPlaytime,LinearLayout_content_alarm,
            Sunday ,Monday ,Tuesday ,Wednesday ,Thursday ,Friday,Saturday;
    private TextView textView_enabled, textView_chosen_start_time, textView_chose_play_time , textView_chosen_repeatation ,textView_alarm_volume;
    private CheckBox checkBox_vibrate,checkBox_inc_sound;
    private Button SaveAlarmSetting, alarm_canel;
    private Switch switch_enabled;
    private Spinner spinner_station_choose;
    /**
     * One slot per weekday, Sunday first at index 0, in the same order as TabDaysName and
     * checkBox1..checkBox7; 1 means the alarm repeats on that day. Repetation's OK handler can set
     * slots to 0 or 1, while LoadChosenDays only sets them to 1.
     */
    private int []TabDays={0,0,0,0,0,0,0};
    private String []TabDaysName=new String[7];
    /**
     * Display text for the repeat days: the first three characters of each selected day name,
     * joined by commas with no trailing comma.
     */
    private String SelecedDays=new String("");
    /**
     * Repeat days as comma-separated indexes in ascending order, for example "1,3" for Monday and
     * Wednesday. An empty string means the alarm runs once; this is the value saved as
     * Repeat_alarm.
     */
    private String ChosenRepeatDays="";
    /**
     * Start time as zero-padded 24-hour "HH:mm", for example "07:05"; parsed back with
     * AlarmClockService.GetHours and GetMinutes.
     */
    private String ChosenStartTime="";
    private String ChosenAlarmPlayTime="";
    /**
     * Parallel to Stations: entry i is the name shown at spinner position i for Stations.get(i),
     * so both lists must be filled together.
     */
    private List<String> Station_names;
    private List<Station> Stations;

    private StationSqlHelper StationSQLList;
    private SQLiteDatabase sqLiteDatabase;

    AlarmClockConfig alarmClockConfigSaved;
    /**
     * The 0/1 flags below mirror the vibrate checkbox, the increasing-sound checkbox and the
     * enabled switch. They are passed to AlarmClockConfig as shorts.
     */
    private short vibrate =0;
    private short inc_sound=0;
    private short enabled=0;

    private Station ChosenStation;

    private MyWakeUpReceiver alarm = new MyWakeUpReceiver();
    /**
     * -1 marks a new alarm; a positive value makes save update that alarm instead of inserting.
     */
    private int alarm_id=-1;

    private AlarmClockConfig alarmClockConfig;

    /**
     * Only switches the two checkbox labels to white in dark mode; in light mode the layout's
     * colours are left as they are. It runs from onResume, after onCreate has found the views.
     */
    private void isDarkMode() {
        if (Utils.isDark(this.context)){
            checkBox_vibrate.setTextColor(ContextCompat.getColor(this.context, R.color.white));
            checkBox_inc_sound.setTextColor(ContextCompat.getColor(this.context, R.color.white));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDarkMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.context = this;

        // The form is inflated into this base-layout container; with a non-null root, inflate
        // attaches the layout and returns the root, so the lookups below search inside the
        // container.
        LinearLayout Container = (LinearLayout) findViewById(R.id.Container);

        LinearLayout footerLinearLayout = findViewById(R.id.footerLinearLayout);
        // The footer is hidden only when the base layout has one.
        if(footerLinearLayout != null) {
            footerLinearLayout.setVisibility(View.GONE);
        }

        LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.activity_alarm_clock,Container);

        // Turning off the drawer indicator makes the toolbar button act as back: it closes this
        // screen instead of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ids below 1 are folded into -1. For example, extra 0 gives -1 (new alarm) and extra 7
        // gives 7 (edit). hasExtra being true means getExtras() is non-null here.
        if(getIntent().hasExtra("alarm_id"))
            this.alarm_id = getIntent().getExtras().getInt("alarm_id") >=1 ? getIntent().getExtras().getInt("alarm_id") : -1;
        else
            this.alarm_id = -1;

        // Sunday-first order, matching TabDays. Later code takes substring(0, 3) of each name, so
        // every localized name must have at least three characters.
        this.TabDaysName[0] = getResources().getString(R.string.Sunday);
        this.TabDaysName[1] = getResources().getString(R.string.Monday);
        this.TabDaysName[2] = getResources().getString(R.string.Tuesday);
        this.TabDaysName[3] = getResources().getString(R.string.Wednesday);
        this.TabDaysName[4] = getResources().getString(R.string.Thursday);
        this.TabDaysName[5] = getResources().getString(R.string.Friday);
        this.TabDaysName[6] = getResources().getString(R.string.Saturday);

        // Created here so GetDataStations can clear and fill them. Station_names is passed to the
        // adapter, which works on this list.
        this.Station_names = new ArrayList<String>();
        this.Stations = new ArrayList<Station>();

        textView_enabled = (TextView) view.findViewById(R.id.textView_enabled);
        textView_chosen_start_time = (TextView) view.findViewById(R.id.textView_chosen_start_time);
        textView_chose_play_time = (TextView) view.findViewById(R.id.textView_chose_play_time);
        textView_chosen_repeatation = (TextView) view.findViewById(R.id.textView_chosen_repeatation);
        textView_alarm_volume = (TextView) view.findViewById(R.id.textView_alarm_volume);
        switch_enabled = (Switch) view.findViewById(R.id.switch_enabled);
        spinner_station_choose = (Spinner) view.findViewById(R.id.spinner_station_choose);
        checkBox_vibrate = (CheckBox) view.findViewById(R.id.checkBox_vibrate);
        checkBox_inc_sound = (CheckBox) view.findViewById(R.id.checkBox_inc_sound);
        LinearLayoutStartTime = (LinearLayout) view.findViewById(R.id.LinearLayoutStartTime);
        LinearLayoutRepetation = (LinearLayout) view.findViewById(R.id.LinearLayoutRepetation);
        LinearLayout_alarm_volume = (LinearLayout) view.findViewById(R.id.LinearLayout_alarm_volume);
        LinearLayoutAlarmPlaytime = (LinearLayout) view.findViewById(R.id.LinearLayoutAlarmPlaytime);
        LinearLayout_content_alarm = (LinearLayout) view.findViewById(R.id.LinearLayout_content_alarm);
        SaveAlarmSetting =(Button)view.findViewById(R.id.SaveAlarmSetting);
        alarm_canel=(Button)view.findViewById(R.id.alarm_canel);

        GetDataStations();

        // GetDataStations clears the lists first and swallows its errors, so an empty station
        // table or a failed query leaves Stations empty; ChosenStation then stays null.
        this.ChosenStation = this.Stations.isEmpty() ? null : this.Stations.get(0);
        ArrayAdapter<String> Arrayadapter = new ArrayAdapter<String>(this, R.layout.spinner_row, this.Station_names);
        Log.i("GetDataStations",""+this.Station_names);
        // Fires whenever the checked state changes, including the programmatic setChecked in
        // LoadSavedAlarmClock, so the enabled flag and its label stay in step.
        this.switch_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    enabled = 1;
                    textView_enabled.setText(R.string.alarm_enabled);
                }else
                {
                    enabled = 0;
                    textView_enabled.setText(R.string.alarm_disabled);
                }
            }
        });
        this.checkBox_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    vibrate = 1;
                else
                    vibrate =0;
            }
        });
        this.checkBox_inc_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    inc_sound = 1;
                else
                    inc_sound =0;
            }
        });

        // When the spinner lays out, it reports its selection through the listener below, which
        // resets ChosenStation to the station at that position.
        this.spinner_station_choose.setAdapter(Arrayadapter);

        this.spinner_station_choose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                parent.getItemAtPosition(position).toString();
                // Position indexes Stations because the adapter was built from the parallel
                // Station_names list.
                ChosenStation = Stations.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        LinearLayoutStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ShowDateTimePicker();
            }
        });

        LinearLayoutRepetation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Repetation();
            }
        });

        LinearLayout_alarm_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Passes the current volume so the dialog opens at the last accepted value.
                SetAlarmVolume(SeekbarProgress);
            }
        });

        LinearLayoutAlarmPlaytime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ShowDateTimeForAlarmPlayTime();
            }
        });

        alarm_canel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SaveAlarmSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no stations loaded, save does nothing and the screen stays open.
                if(ChosenStation == null)
                    return;
                String Station_name = ChosenStation.name;
                String Station_code = ChosenStation.station_code;
                String Link_id = ChosenStation.link_id+"";
                String listen_url = ChosenStation.listen_url;
                String media_type = ChosenStation.media_type;
                String is_direct = ChosenStation.is_direct;
                String logo = ChosenStation.logo;
                // Read at click time, so these are the values from the last accepted dialogs or
                // from the loaded or default settings.
                String Start_time = ChosenStartTime;
                String Play_time = ChosenAlarmPlayTime;
                String Repeat_alarm = ChosenRepeatDays; // 0 1 2 3 4 5 6
                short alarm_volume = SeekbarProgress;
                // Next occurrence of the start time, in milliseconds
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                // The calendar keeps today's date and gets the chosen hour and minute. Example:
                // Start_time "07:15" gives today 07:15:00.
                calendar.set(java.util.Calendar.HOUR_OF_DAY, AlarmClockService.GetHours(Start_time));
                calendar.set(java.util.Calendar.MINUTE, AlarmClockService.GetMinutes(Start_time));
                calendar.set(java.util.Calendar.SECOND, 0);

                // If that time has already passed today, the alarm moves to tomorrow. Example: at
                // 08:30, "07:15" becomes tomorrow 07:15, while "09:00" stays today. Repeat days
                // are not taken into account here.
                if (calendar.before(java.util.Calendar.getInstance())) {
                    calendar.add(java.util.Calendar.DATE, 1);
                }
                Timestamp ts = new Timestamp(calendar.getTimeInMillis());

                long alarmTimestamp = ts.getTime();

                // An update keeps the existing id; otherwise the id-less constructor is used for a
                // new row.
                if(alarm_id > 0) {
                    alarmClockConfig = new AlarmClockConfig(alarm_id,Station_name, Station_code, Link_id, listen_url,
                            media_type, is_direct, logo, Start_time, Play_time, Repeat_alarm, alarm_volume,
                            vibrate, inc_sound, enabled, alarmTimestamp);

                    Database.updateAlarmData(context, alarmClockConfig);
                }else {
                    alarmClockConfig = new AlarmClockConfig(Station_name, Station_code, Link_id, listen_url,
                            media_type, is_direct, logo, Start_time, Play_time, Repeat_alarm, alarm_volume,
                            vibrate, inc_sound, enabled, alarmTimestamp);

                    Database.insertNewAlarm(context, alarmClockConfig);
                }

                // Runs after either branch, with the config just written.
                Database.setSavedAlarm(context, alarmClockConfig);

                // Closes the editor and returns to the caller.
                finish();
            }
        });

        // Looked up with -1 for a new alarm; a null result selects the defaults. This runs after
        // the spinner is filled, because LoadSavedAlarmClock searches Stations for the saved
        // station. alarmClockConfigSaved also decides how the time pickers are preset.
        alarmClockConfigSaved = Database.getAlarmById(context, this.alarm_id);
        if(alarmClockConfigSaved == null)
            LoadDefaultSetting();
        else
        {
            Log.i(TAG, "alarmClockConfigSaved.listen_url "+alarmClockConfigSaved.listen_url);
            Log.i(TAG, "alarmClockConfigSaved.is_direct "+alarmClockConfigSaved.is_direct);
            Log.i(TAG, "alarmClockConfigSaved.Repeat_alarm "+alarmClockConfigSaved.Repeat_alarm);
            Log.i(TAG, "alarmClockConfigSaved.enabled "+alarmClockConfigSaved.enabled);
            Log.i(TAG, "alarmClockConfigSaved.Link_id "+alarmClockConfigSaved.Link_id);
            Log.i(TAG, "alarmClockConfigSaved.name "+alarmClockConfigSaved.name);
            Log.i(TAG, "alarmClockConfigSaved.Start_time "+alarmClockConfigSaved.Start_time);
            Log.i(TAG, "alarmClockConfigSaved.Play_time "+alarmClockConfigSaved.Play_time);
            Log.i(TAG, "alarmClockConfigSaved.Repeat_alarm "+alarmClockConfigSaved.Repeat_alarm);
            Log.i(TAG, "alarmClockConfigSaved.alarm_volume "+alarmClockConfigSaved.alarm_volume);

            LoadSavedAlarmClock(alarmClockConfigSaved);
        }
    }

    /**
     * Counts the days from today to the first weekday set in TabDays, with todayIndex taken from
     * Database.LoadTheNDay. Today is skipped when the current moment is already later than
     * calendar_, which is what compareTo > 0 tests. If no day in range matches, the loop ends with
     * i = 7. Example: todayIndex = 3, only TabDays[3] set and the time already passed; start is 1,
     * indexes 4, 5, 6, 0, 1 and 2 are empty, so the result is 7, the same weekday next week.
     */
    private int getAlarmFirstDay(java.util.Calendar calendar_)
    {
        int firstDayAlarm = 0;
        Calendar calendar = Calendar.getInstance();
        if(calendar.compareTo(calendar_) > 0){
            firstDayAlarm = 1;
        }

        int todayIndex = Database.LoadTheNDay();
        int i;
        for(i = firstDayAlarm;i < 7; i++){

            Log.i("firstDayAlarm2",this.TabDays[(i + todayIndex) % 7]+" |  | "+todayIndex+ " | "+i);
            // The index is rotated by LoadTheNDay and wrapped by % 7. Example: with todayIndex = 3
            // and only TabDays[5] set, the loop stops at i = 2.
            if(this.TabDays[(i+todayIndex)%7] == 1){
                break;
            }
        }
        firstDayAlarm = i;
        Log.i("firstDayAlarm2", " add -> "+firstDayAlarm);

        return firstDayAlarm;
    }

    /**
     * "." shows the run-once label and leaves TabDays and ChosenRepeatDays untouched. Any other
     * value is split on commas, and each token "0" to "6" sets its TabDays slot. Other tokens,
     * including an empty string, are ignored.
     */
    private void LoadChosenDays(String days)
    {
        if(days.equals("."))
        {
            this.textView_chosen_repeatation.setText(R.string.schedule_once);
        }
        else {
            String[] items = days.split(",");
            Log.i("days", "" + items.length);

            String additional = "";
            for (int i = 0; i < items.length; i++) {
                switch (items[i]) {
                    case "0":
                        additional = additional + this.TabDaysName[0].substring(0, 3) +","; this.TabDays[0] = 1;
                        break;
                    case "1":
                        additional = additional + this.TabDaysName[1].substring(0, 3) +","; this.TabDays[1] = 1;
                        break;
                    case "2":
                        additional = additional + this.TabDaysName[2].substring(0, 3) +","; this.TabDays[2] = 1;
                        break;
                    case "3":
                        additional = additional + this.TabDaysName[3].substring(0, 3) +","; this.TabDays[3] = 1;
                        break;
                    case "4":
                        additional = additional + this.TabDaysName[4].substring(0, 3) +","; this.TabDays[4] = 1;
                        break;
                    case "5":
                        additional = additional + this.TabDaysName[5].substring(0, 3) +","; this.TabDays[5] = 1;
                        break;
                    case "6":
                        additional = additional + this.TabDaysName[6].substring(0, 3) +","; this.TabDays[6] = 1;
                        break;
                    default:
                        break;
                }
            }

            // Both strings are rebuilt from TabDays in index order, so the stored "5,1" comes back
            // as ChosenRepeatDays "1,5". The display shows Monday's abbreviation before Friday's.
            this.SelecedDays = "";
            this.ChosenRepeatDays="";
            for(int i=0;i<7;i++)
            {
                if(this.TabDays[i] == 1)
                {
                    this.SelecedDays = this.SelecedDays + this.TabDaysName[i].substring(0, 3) +",";
                    this.ChosenRepeatDays = this.ChosenRepeatDays + i +",";
                }
            }

            // The trailing comma is trimmed only when at least one day was set. Otherwise the
            // label says "once" and ChosenRepeatDays stays empty.
            if (this.SelecedDays.length() > 0) {
                this.SelecedDays = this.SelecedDays.substring(0, this.SelecedDays.length() - 1);
                this.ChosenRepeatDays = this.ChosenRepeatDays.substring(0, this.ChosenRepeatDays.length() - 1);
                this.textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat) + this.SelecedDays);
            } else {
                this.textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat) + context.getResources().getString(R.string.schedule_once));
            }
        }
    }

    /**
     * Copies a stored alarm into the form and into the fields the save handler reads.
     */
    private void LoadSavedAlarmClock(AlarmClockConfig alarmClockConfig )
    {
        // setChecked calls the switch listener only when the state actually changes. The flag is
        // therefore assigned directly two lines below, so it is also correct when the switch was
        // already in the saved state.
        this.switch_enabled.setChecked(alarmClockConfig.enabled == 1);
        textView_enabled.setText(alarmClockConfig.enabled == 1 ? R.string.alarm_enabled : R.string.alarm_disabled);
        this.enabled = alarmClockConfig.enabled;
        // Each assignment inside setText updates the field and the view in one step.
        textView_chosen_start_time.setText(ChosenStartTime = alarmClockConfig.Start_time);
        textView_chose_play_time.setText(ChosenAlarmPlayTime = alarmClockConfig.Play_time);
        LoadChosenDays(alarmClockConfig.Repeat_alarm);
        textView_chose_play_time.setText(ChosenAlarmPlayTime = alarmClockConfig.Play_time);
        textView_alarm_volume.setText(alarmClockConfig.alarm_volume + " %");
        // The checkbox listeners set vibrate and inc_sound. When a saved flag is 0 and the box is
        // already unchecked, no listener fires and the field keeps its initial 0.
        checkBox_vibrate.setChecked(alarmClockConfig.vibrate == 1);
        checkBox_inc_sound.setChecked(alarmClockConfig.inc_sound == 1);

        // Matches the saved Link_id string against each station's link_id converted to text. A
        // later match overwrites an earlier one, and no match leaves position 0. Example: Link_id
        // "42" with stations 10, 42, 57 gives position 1.
        int cpt = 0;
        int Spinner_position = 0;
        for(Station station :this.Stations)
        {
            if(alarmClockConfig.Link_id.equals(""+station.link_id))
                Spinner_position = cpt;
            cpt++;
            Log.i("POS Spinner",""+cpt+" "+station.link_id+" "+alarmClockConfig.Link_id);
        }
        Log.i("POS Spinner",""+Spinner_position);
        // The spinner's listener then sets ChosenStation to the station at this position.
        spinner_station_choose.setSelection(Spinner_position);

        // SeekbarProgress is static, so its value outlives this activity. LoadDefaultSetting shows
        // "50 %" and resets it to 50.
        this.SeekbarProgress = alarmClockConfig.alarm_volume;
    }

    /**
     * Fills the form for a new alarm. The switch is off, play time is 00:20 and volume is 50.
     * Start time is five minutes from now; Joda's plusMinutes rolls over midnight, so 23:58 gives
     * "00:03".
     */
    private void LoadDefaultSetting()
    {
        this.switch_enabled.setChecked(false);
        textView_enabled.setText(R.string.alarm_disabled);
        this.enabled = 0;
        DateTime dateTime = new DateTime().plusMinutes(5);
        int hours = dateTime.getHourOfDay();
        int minutes = dateTime.getMinuteOfHour();

        this.ChosenStartTime = "";
        // Each part is zero-padded to two digits. Example: hour 7 and minute 5 become "07:05".
        ChosenStartTime = ChosenStartTime + ((hours < 10) ? "0"+hours: ""+hours);
        ChosenStartTime = ChosenStartTime+ ":";
        ChosenStartTime = ChosenStartTime +((minutes < 10) ? "0"+minutes: ""+minutes);
        this.textView_chosen_start_time.setText(ChosenStartTime);


        this.ChosenAlarmPlayTime = "00:20";
        this.textView_chose_play_time.setText("00:20");

        // Empty means run once; TabDays is not cleared here.
        this.ChosenRepeatDays = "";
        this.textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat) + context.getResources().getString(R.string.schedule_once));


        this.textView_alarm_volume.setText("50 %");
        SeekbarProgress = 50;

        this.checkBox_vibrate.setChecked(false);
        this.checkBox_inc_sound.setChecked(false);
    }

    /**
     * Sends a broadcast with action "android.intent.action.ALARM_CHANGED" and a boolean "alarmSet"
     * extra carrying on.
     */
    private void setStatusBarIcon(boolean on){
        Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
        alarmChanged.putExtra("alarmSet", on);
        sendBroadcast(alarmChanged);
    }

    /**
     * Shows a 0 to 100 SeekBar starting at progress. OK stores the new value in the label and in
     * SeekbarProgress; the cast fits because the maximum is 100. Cancel changes neither.
     */
    private void SetAlarmVolume(int progress)
    {
        final SeekBar seekbar = new SeekBar(context);
        seekbar.setMax(100);
        seekbar.setProgress(progress);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogBoxStyle);

        builder.setView(seekbar);
        builder.setTitle(R.string.alarm_volume);
        builder.setPositiveButton(R.string.schedule_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                textView_alarm_volume.setText(seekbar.getProgress()+" %");
                SeekbarProgress = (short) seekbar.getProgress();
            }
        });
        builder.setNegativeButton(R.string.schedule_cancel3, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Presets a 24-hour picker with the play time. A new alarm starts at 00:20; a saved alarm
     * starts at the chosen play time, or at the stored one when the chosen string is empty.
     */
    private void ShowDateTimeForAlarmPlayTime()
    {
        LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.datetimepick, null, false);
        final TimePicker timePicker = view.findViewById(R.id.timePicker);
        int hours = 0;
        int minutes = 20;

        timePicker.setIs24HourView(true);
        if(this.alarmClockConfigSaved == null) {
            timePicker.setCurrentHour(hours);
            timePicker.setCurrentMinute(minutes);
        }else
        {
            if(this.ChosenAlarmPlayTime=="") {
                timePicker.setCurrentHour(AlarmClockService.GetHours(this.alarmClockConfigSaved.Play_time));
                timePicker.setCurrentMinute(AlarmClockService.GetMinutes(this.alarmClockConfigSaved.Play_time));
            }else
            {
                timePicker.setCurrentHour(AlarmClockService.GetHours(this.ChosenAlarmPlayTime));
                timePicker.setCurrentMinute(AlarmClockService.GetMinutes(this.ChosenAlarmPlayTime));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogBoxStyle);

        builder.setView(view);
        builder.setTitle(R.string.alarm_play_time);

        builder.setPositiveButton(R.string.schedule_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Zero-pads hour and minute into "HH:mm". Example: 1 and 5 become "01:05". The
                // result is stored in ChosenAlarmPlayTime and shown.
                ChosenAlarmPlayTime = (timePicker.getCurrentHour() < 10) ? "0"+timePicker.getCurrentHour(): ""+timePicker.getCurrentHour();
                ChosenAlarmPlayTime = ChosenAlarmPlayTime + ":" + ((timePicker.getCurrentMinute() < 10) ? "0"+timePicker.getCurrentMinute(): ""+timePicker.getCurrentMinute());
                textView_chose_play_time.setText(ChosenAlarmPlayTime);
            }
        });
        builder.setNegativeButton(R.string.schedule_cancel3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Presets a 24-hour picker for the start time. A new alarm starts at the current time, not the
     * five-minute-later default the label shows. A saved alarm starts at the chosen time, or at
     * the stored one when the chosen string is empty.
     */
    private void ShowDateTimePicker()
    {
        final TimePicker timePicker =  new TimePicker(context);
        DateTime dateTime = new DateTime();
        int hours = 0;
        int minutes = 0;

        hours = dateTime.getHourOfDay();
        minutes = dateTime.getMinuteOfHour();

        timePicker.setIs24HourView(true);
        if(this.alarmClockConfigSaved == null) {
            timePicker.setCurrentHour(hours);
            timePicker.setCurrentMinute(minutes);
        }else
        {
            if(this.ChosenStartTime=="") {
                timePicker.setCurrentHour(AlarmClockService.GetHours(this.alarmClockConfigSaved.Start_time));
                timePicker.setCurrentMinute(AlarmClockService.GetMinutes(this.alarmClockConfigSaved.Start_time));
            }else
            {
                timePicker.setCurrentHour(AlarmClockService.GetHours(this.ChosenStartTime));
                timePicker.setCurrentMinute(AlarmClockService.GetMinutes(this.ChosenStartTime));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogBoxStyle);

        builder.setView(timePicker);
        builder.setTitle(R.string.alarm_start_time);

        builder.setPositiveButton(R.string.schedule_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Same "HH:mm" zero-padding as the play-time dialog; ChosenStartTime is what save
                // parses into hour and minute.
                ChosenStartTime = (timePicker.getCurrentHour() < 10) ? "0"+timePicker.getCurrentHour(): ""+timePicker.getCurrentHour();
                ChosenStartTime = ChosenStartTime + ":" + ((timePicker.getCurrentMinute() < 10) ? "0"+timePicker.getCurrentMinute(): ""+timePicker.getCurrentMinute());
                textView_chosen_start_time.setText(ChosenStartTime);
            }
        });
        builder.setNegativeButton(R.string.schedule_cancel3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows seven checkboxes, checkBox1 to checkBox7 for TabDays indexes 0 to 6, pre-checked from
     * TabDays. TabDays changes only on OK, so Cancel discards any toggles.
     */
    private void Repetation()
    {
        LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.repeat_record, null, false);

        checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) view.findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) view.findViewById(R.id.checkBox3);
        checkBox4 = (CheckBox) view.findViewById(R.id.checkBox4);
        checkBox5 = (CheckBox) view.findViewById(R.id.checkBox5);
        checkBox6 = (CheckBox) view.findViewById(R.id.checkBox6);
        checkBox7= view.findViewById(R.id.checkBox7);

        this.checkBox1.setChecked(this.TabDays[0] == 1);
        this.checkBox2.setChecked(this.TabDays[1] == 1);
        this.checkBox3.setChecked(this.TabDays[2] == 1 );
        this.checkBox4.setChecked(this.TabDays[3] == 1);
        this.checkBox5.setChecked(this.TabDays[4] == 1);
        this.checkBox6.setChecked(this.TabDays[5] == 1);
        this.checkBox7.setChecked(this.TabDays[6] == 1 );

        Sunday = (LinearLayout) view.findViewById(R.id.Sunday);
        Monday = (LinearLayout) view.findViewById(R.id.Monday);
        Tuesday = (LinearLayout) view.findViewById(R.id.Tuesday);
        Wednesday = (LinearLayout) view.findViewById(R.id.Wednesday);
        Thursday = (LinearLayout) view.findViewById(R.id.Thursday);
        Friday = (LinearLayout) view.findViewById(R.id.Friday);
        Saturday = (LinearLayout) view.findViewById(R.id.Saturday);

        // A tap anywhere on a day row toggles that row's checkbox.
        Sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkBox1.isChecked())
                    checkBox1.setChecked(false);
                else
                    checkBox1.setChecked(true);
            }
        });
        Monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkBox2.isChecked())
                    checkBox2.setChecked(false);
                else
                    checkBox2.setChecked(true);
            }
        });
        Tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkBox3.isChecked())
                    checkBox3.setChecked(false);
                else
                    checkBox3.setChecked(true);
            }
        });
        Wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkBox4.isChecked())
                    checkBox4.setChecked(false);
                else
                    checkBox4.setChecked(true);
            }
        });
        Thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkBox5.isChecked())
                    checkBox5.setChecked(false);
                else
                    checkBox5.setChecked(true);
            }
        });
        Friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkBox6.isChecked())
                    checkBox6.setChecked(false);
                else
                    checkBox6.setChecked(true);
            }
        });
        Saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(checkBox7.isChecked())
                    checkBox7.setChecked(false);
                else
                    checkBox7.setChecked(true);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogBoxStyle);
        builder.setView(view);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(dialog != null){
                    dialog.dismiss();
                }

                // All seven slots are overwritten, so unlike LoadChosenDays this can also clear
                // days.
                TabDays[0] = checkBox1.isChecked() ? 1: 0;
                TabDays[1] = checkBox2.isChecked() ? 1: 0;
                TabDays[2] = checkBox3.isChecked() ? 1: 0;
                TabDays[3] = checkBox4.isChecked() ? 1: 0;
                TabDays[4] = checkBox5.isChecked() ? 1: 0;
                TabDays[5] = checkBox6.isChecked() ? 1: 0;
                TabDays[6] = checkBox7.isChecked() ? 1: 0;

                SelecedDays = "";
                ChosenRepeatDays="";
                // Example: Monday and Wednesday checked give ChosenRepeatDays "1,3" and
                // SelecedDays the two three-character abbreviations.
                for(int i=0;i<7;i++)
                {
                    if(TabDays[i] == 1)
                    {
                        SelecedDays = SelecedDays + TabDaysName[i].substring(0, 3) +",";
                        ChosenRepeatDays = ChosenRepeatDays + i +",";
                    }
                }

                Log.i("AlarmConfig",ChosenRepeatDays);
                // With nothing checked, ChosenRepeatDays stays empty, meaning the alarm runs once.
                if(SelecedDays.length()>0)
                {
                    SelecedDays = SelecedDays.substring(0,SelecedDays.length()-1);
                    ChosenRepeatDays = ChosenRepeatDays.substring(0,ChosenRepeatDays.length()-1);
                    textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat) + SelecedDays);
                }else
                {
                    textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat) + context.getResources().getString(R.string.schedule_once));
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Reads every row of the "station" table sorted by name and fills Stations and Station_names
     * in the same order. Columns are read by position, 0 to 28, so the table's column order must
     * match the Station constructor's parameters. Column 2 supplies the name shown in the spinner.
     */
    public void GetDataStations()
    {
        try
        {
            Station station;
            Log.i("GetDataStations","CALLED");
            this.Stations.clear();
            this.Station_names.clear();
            //------------------------- The DataBase ------------------------//
            StationSQLList = new StationSqlHelper(context);
            sqLiteDatabase = StationSQLList.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.query("station",null,null,null,null,null,"name ASC");
            Log.i("GetDataStations","cursor"+cursor);
            //---------------------------------------------------------------//
            while (cursor.moveToNext())
            {
                {
                    station = new Station(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
                            cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),
                            cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11),
                            cursor.getString(12),cursor.getString(13),cursor.getString(14),cursor.getString(15),
                            cursor.getString(16),cursor.getString(17),cursor.getString(18),cursor.getString(19),
                            cursor.getString(20),cursor.getString(21),cursor.getString(22),cursor.getString(23),
                            cursor.getInt(24),cursor.getString(25),cursor.getString(26),cursor.getString(27),
                            cursor.getString(28),null);
                    cursor.getLong(29);
                    Log.i("GetDataStations","STATION : "+cursor.getString(2));
                    this.Stations.add(station);
                    this.Station_names.add(cursor.getString(2));
                }
            }
            cursor.close();
            sqLiteDatabase.close();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the config as JSON, using Gson, under key "alarmClockConfig" in the "Alarm_Setting"
     * preferences. apply() writes to disk in the background.
     */
    private void SaveAlarmSetting(AlarmClockConfig alarmClockConfig)
    {
        // private mode: only this app can read it
        SharedPreferences sharedPref =getSharedPreferences("Alarm_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sharedPref.edit();
        editor.putString("alarmClockConfig",new Gson().toJson(alarmClockConfig));
        editor.apply();
    }

    /**
     * Reads the JSON written by SaveAlarmSetting back into a config. When the key is missing, Gson
     * returns null for the null string, the following dereference throws, and the catch returns
     * null. Any other failure also returns null.
     */
    private AlarmClockConfig LoadAlarmSetting()
    {
        SharedPreferences mPrefs;
        try
        {
            mPrefs = getSharedPreferences("Alarm_Setting", Context.MODE_PRIVATE);
            String json = mPrefs.getString("alarmClockConfig",null);
            AlarmClockConfig alarmClockConfig = new Gson().fromJson(json,AlarmClockConfig.class);
            Log.i("AlarmConfig",alarmClockConfig.Repeat_alarm);
            return alarmClockConfig;
        }catch (Exception e)
        {
            return null;
        }
    }


}
