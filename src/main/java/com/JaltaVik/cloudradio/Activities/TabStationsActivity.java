/*
 * Main user-stations screen, showing favourites and recent stations as swipeable tabs under a
 * SlidingTabLayout. onCreate loads the playlist into a static list and, on first launch, stores
 * the intro flag and starts MyIntro. It then shows a notice dialog until it is agreed to, starts
 * AlarmClockService when its IsAlarmActive flag is false, and shows a sync message when launched
 * with the extra "status" equal to "1". After that it calls AppRater and binds the pager to the
 * tab strip. Preference flags are strings: "0" means not done and "1" means done. Back exits only
 * on a second press within two seconds.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.Broadcast.MyWakeUpReceiver;
import com.JaltaVik.cloudradio.MyIntro;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.fragments.FavouriteStationsV2;
import com.JaltaVik.cloudradio.fragments.recent_stationV2;
import com.JaltaVik.cloudradio.services.AlarmClockService;
import com.JaltaVik.cloudradio.util.AppRater;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.SlidingTabLayout;

import java.util.Calendar;
import java.util.List;

/**
 * Of the TabListener callbacks, only onTabSelected does anything: it moves the pager to the
 * selected tab.
 */
public class TabStationsActivity extends BaseActivity implements ActionBar.TabListener {

    private Context context;
    /**
     * Six labels are filled out of order in onCreate, but the adapter shows only the first two.
     */
    private String[] Titles=new String[6];
    /**
     * Default value for the preference flags below: a stored value other than "0" counts as shown
     * or accepted.
     */
    public static final String DefaultShowMyIntro = "0";
    public static final String DefaultShowMessage = "0";
    private SlidingTabLayout mTabs;
    ViewPager pager;
    ActionBar actionBar;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL =2000;
    Bundle bundle;
    /**
     * Passed to the favourites fragment as "user_id"; this class leaves it at -1.
     */
    static int UserId=-1;
    String isMessageShow="0";
    /**
     * Public static; onCreate replaces it with the result of Database.LoadMyPlayList.
     */
    public static List<MyPlayListClass> myPlayListClassList;
    private static final String APP_PNAME = "com.msoft.nuntio";


    @Override
    public void onBackPressed() {

        // Exit only on a second back press within TIME_INTERVAL
        if (mBackPressed +TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), R.string.tap_twice_exit, Toast.LENGTH_SHORT).show();
        }
        mBackPressed = System.currentTimeMillis();
    }
    /**
     * Returns true once the "MyIntroShow" preferences hold a value other than "0" for
     * isMyIntroShow.
     */
    private boolean ShwoMyItro(){
        SharedPreferences preferences = getSharedPreferences("MyIntroShow", Context.MODE_PRIVATE);

        String ShwoMyItro = preferences.getString("isMyIntroShow", DefaultShowMyIntro);
        Log.i("myintro",ShwoMyItro);
        if (!ShwoMyItro.equals(DefaultShowMyIntro)) return true;
        else return false;

    }
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private void MyIntroShowed(){
        SharedPreferences.Editor editor = getSharedPreferences("MyIntroShow", MODE_PRIVATE).edit();
        editor.putString("isMyIntroShow", "1");
        editor.apply();
    }
    /**
     * Same test as ShwoMyItro, against the separate "messageShow8" preferences file.
     */
    private boolean StartUpMessageAccepted(){
        SharedPreferences preferences = getSharedPreferences("messageShow8", Context.MODE_PRIVATE);
        String messageShown = preferences.getString("ismessageShow8", DefaultShowMessage);
        Log.i("GetScreenSort_station",messageShown);
        if (!messageShown.equals(DefaultShowMessage)) return true;
        else return false;

    }
    private void DoNotShow(){
        SharedPreferences.Editor editor = getSharedPreferences("messageShow8", MODE_PRIVATE).edit();
        Log.e("ismessageShow8", isMessageShow);
        editor.putString("ismessageShow8", "1");
        editor.apply();
    }
    /**
     * The acceptance flag is saved only by the neutral button, so a dialog dismissed another way,
     * such as with back, appears again on the next launch.
     */
    private void ShowAlertMessageOnStartUp(){
        if (!StartUpMessageAccepted()) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.alert_message, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,R.style.DialogBoxStyle);
            alertDialogBuilder.setTitle(R.string.ArtistInfo_information)
                    .setView(view)
                    .setNeutralButton(R.string.agreement, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            if(dialog!=null)dialog.dismiss();
                            DoNotShow();

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }
    /**
     * Schedules a repeating RTC_WAKEUP broadcast to MyWakeUpReceiver, starting now and repeating
     * every 10 seconds.
     */
    private void CreateAlaram(){
        Calendar updateTime = Calendar.getInstance();

        Intent downloader = new Intent(this, MyWakeUpReceiver.class);
        PendingIntent recurringDownload = PendingIntent.getBroadcast(this,
                0, downloader, 0);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(),
                10 * 1000, recurringDownload);
        Log.i("ALARAM", "ALARM CREATED SUCCESS");

    }
    String information;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;
        // The playlist is loaded first, before any dialogs or tabs are set up.
        myPlayListClassList= Database.LoadMyPlayList(this);
        Log.i("ShwoMyItro",""+ShwoMyItro());
        // The flag is stored before MyIntro starts, so the intro opens only once. startActivity
        // does not stop onCreate, so the rest of the setup still runs.
        if(!ShwoMyItro()){
            MyIntroShowed();
            Intent intent = new Intent(this,MyIntro.class);
            startActivity(intent);
        }
        ShowAlertMessageOnStartUp();
        // The service is started only when its static IsAlarmActive flag is false.
        if(!AlarmClockService.IsAlarmActive)startService(new Intent(getApplicationContext(),AlarmClockService.class));

         information = getResources().getString(R.string.ArtistInfo_information);

        Bundle bundle = getIntent().getExtras();
        // hasExtra is checked first, so the extras bundle exists when it is read; only the value
        // "1" shows the sync success dialog.
        if (getIntent().hasExtra("status")) {
            if (bundle.getString("status").equals("1")) {
                new AlertDialog.Builder(context,R.style.DialogBoxStyle)
                        .setTitle(information)
                        .setMessage(getResources().getString(R.string.login_success_synchro))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
        AppRater.app_launched(this);



        // The slots are assigned out of order, but the array index alone decides each tab's
        // position.
        Titles[0]=context.getResources().getString(R.string.TabStationActivity_favourite);
        Titles[1]=context.getResources().getString(R.string.TabStationActivity_Recent);
        Titles[3]=context.getResources().getString(R.string.TabStationActivity_bookmark);
        Titles[5]=context.getResources().getString(R.string.TabStationActivity_history);
        Titles[2]=context.getResources().getString(R.string.TabStationActivity_Record);
        Titles[4]=context.getResources().getString(R.string.my_radio_add_my_stations);

        LinearLayout LinearContainer = (LinearLayout)findViewById(R.id.Container);
        LinearLayout footerLinearLayout = (LinearLayout)findViewById(R.id.footerLinearLayout);
        if(footerLinearLayout!=null)footerLinearLayout.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate returns Container, so the pager is found inside it; the
        // tab strip is found through the activity's own views.
        View child = inflater.inflate(R.layout.userstation_layout, LinearContainer);

        pager = (ViewPager) child.findViewById(R.id.pager);
        pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        mTabs = (SlidingTabLayout) findViewById(R.id.NewsTabs);
        // Tabs share the strip width equally. The pager gets its adapter before the tab strip is
        // bound to it.
        mTabs.setDistributeEvenly(true);
        mTabs.setViewPager(pager);

    }
    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {
        // An ActionBar tab's position maps directly to the pager page of the same index.
        pager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {

    }
    /**
     * Page 0 is FavouriteStationsV2 with a "user_id" argument and page 1 is recent_stationV2; any
     * other index returns null.
     */
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment=null;
            if(i==0){
                Bundle args = new Bundle();
                // UserId is read each time the page is created, so the fragment gets whatever
                // value the static holds at that moment.
                args.putInt("user_id", TabStationsActivity.UserId);
                fragment = new FavouriteStationsV2();
                fragment.setArguments(args);
            }
            if(i==1){
                fragment = new recent_stationV2();
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            // Only the favourites and recent tabs have fragments.
            return 2;
        }
    }
}
