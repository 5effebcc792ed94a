/*
 * Shows the stored alarm clocks in a list inside the shared base-activity frame, and lets the user
 * open the alarm editor from a floating arc menu. On creation it first moves any alarm left as
 * JSON in the "Alarm_Setting" preferences into the database, then clears that preference, so the
 * pending alarm is inserted once. The list is read from the database on creation, again on every
 * resume, and whenever the adapter reports through the AlarmListEmpty callback. Each read switches
 * the screen between the list layout and the no-alarm placeholder.
 */
package com.JaltaVik.cloudradio.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.AlarmAdapter;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.util.AlarmListEmpty;
import com.JaltaVik.cloudradio.util.Database;
import com.bvapp.arcmenulibrary.ArcMenu;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AlarmList extends BaseActivity implements AlarmListEmpty   {

    private ArrayList<AlarmClockConfig> listAlarm;
    private AlarmAdapter mAdapter;
    private RecyclerView recyclerView;
    private ArcMenu mArcMenu;
    private Activity mContext;
    private LinearLayout alarmLayout;
    private RelativeLayout no_alarm;
    private AlarmClockConfig alarmClockConfigSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The screen's layout is inflated into the Container view supplied by BaseActivity's
        // content, and the base footer is hidden for this screen.
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.Container);
        LinearLayout linearLayoutFooter = (LinearLayout) findViewById(R.id.footerLinearLayout);
        if (linearLayoutFooter != null) {
            linearLayoutFooter.setVisibility(View.GONE);
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View rowView = inflater.inflate(R.layout.activity_alarm_list, containerLayout);

        // Turning off the drawer indicator makes the toolbar button a back arrow, and its click
        // just finishes this activity.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = rowView.findViewById(R.id.recyclerview);
        alarmLayout = rowView.findViewById(R.id.alarmLayout);
        no_alarm = rowView.findViewById(R.id.no_alarm);
        mArcMenu = rowView.findViewById(R.id.arcMenu);
        mArcMenu.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        alarmClockConfigSaved = LoadAlarmSetting(mContext);

        // Insert first, then clear the preference. If clearing came first the pending alarm would
        // be lost, and without clearing it the same alarm would be inserted again on the next
        // creation.
        if (alarmClockConfigSaved !=null) {
            Database.insertNewAlarm(mContext,alarmClockConfigSaved);
            removeAlarmClockConfig();
        }


        listAlarm = new ArrayList<>();
        Database.getAllAlarm(mContext,listAlarm);
        if (listAlarm.size()>0){
            no_alarm.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.VISIBLE);
        }
        else {
            no_alarm.setVisibility(View.VISIBLE);
            alarmLayout.setVisibility(View.GONE);
        }

        mArcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AlarmClockV2.class);
                startActivity(intent);
                // Resets the arc menu to its default icon after launching the editor.
                mArcMenu.setDefaultIcon();
            }
        });

        mAdapter = new AlarmAdapter(mContext, listAlarm);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setAlarmListEmptyListener(AlarmList.this);



    }


    /**
     * Reloads alarms from the database and shows the placeholder when the count is 0, or the list
     * otherwise, then asks the adapter to redraw.
     */
    private void loaderAlarm(){
        listAlarm = Database.getAllAlarm(mContext,listAlarm);
        Log.i("listAlarm",""+listAlarm.size());

        if (listAlarm.size()>0){
            no_alarm.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.VISIBLE);
        }
        else {
            no_alarm.setVisibility(View.VISIBLE);
            alarmLayout.setVisibility(View.GONE);
        }
        Log.i("onResume","AlarmList");
        mAdapter.notifyDataSetChanged();


    }

    @Override
    protected void onResume() {
        super.onResume();
        loaderAlarm();

    }

    /**
     * Writing null for "alarmClockConfig" removes that key, so a later LoadAlarmSetting finds
     * nothing and returns null.
     */
    private void removeAlarmClockConfig(){
        SharedPreferences prefs = this.getSharedPreferences(
                "Alarm_Setting", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("alarmClockConfig",null);
        // Committing the edits
        editor.apply();
    }

    /**
     * Parses the pending alarm from JSON. When no string is stored, Gson yields null, the
     * Repeat_alarm log line then throws, and the catch returns null. Malformed JSON also ends in
     * null, so callers get either a parsed config or null.
     */
    private AlarmClockConfig LoadAlarmSetting(Context activity) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences(
                    "Alarm_Setting", Context.MODE_PRIVATE);
            String data = prefs.getString("alarmClockConfig", null);
            Gson gson = new Gson();
            AlarmClockConfig alarmClockConfig = gson.fromJson(data, AlarmClockConfig.class);
            Log.i("AlarmConfig",alarmClockConfig.Repeat_alarm);
            return alarmClockConfig;
        }catch (Exception e){
            return null;


        }

    }

    /**
     * Called by AlarmAdapter through the AlarmListEmpty listener set in onCreate. Reloading
     * re-checks the count and toggles between the list and the placeholder.
     */
    @Override
    public void onAlarmEmptyList() {
        loaderAlarm();
    }


}
