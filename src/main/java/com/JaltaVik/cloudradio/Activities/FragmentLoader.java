/*
 * Hosts one list screen, chosen by the "position" int extra of the launching intent. onCreate
 * inflates activity_fragment_loader into the base container, hides the player footer and turns the
 * toolbar navigation into a finish action. It then maps the position to a fragment and an action
 * bar title, and replaceFragment swaps that fragment into frameContainer.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.fragments.BookMarkSongsFragmentV2;
import com.JaltaVik.cloudradio.fragments.GenreFragment;
import com.JaltaVik.cloudradio.fragments.HistorySongsFragmentV2;
import com.JaltaVik.cloudradio.fragments.LanguageFragment;
import com.JaltaVik.cloudradio.fragments.MyRadio_stationsV2;
import com.JaltaVik.cloudradio.fragments.ScheduleListV2;
import com.JaltaVik.cloudradio.fragments.recent_stationV2;

public class FragmentLoader extends BaseActivity {

    //Context
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**********************************************************************************************************************************************************************/
        /********************************************************************************************************************************************************************
         * Application is started here...
         */

        context = this;

        /**********************************************************************************************************************************************************************/
        // Main base layout
        LinearLayout screen = (LinearLayout) findViewById(R.id.Container);

        // Player Footer
        LinearLayout drawerFooter = (LinearLayout) findViewById(R.id.footerLinearLayout);
        // The shared base layout may carry a player footer; it is hidden here when present.
        if (drawerFooter != null) drawerFooter.setVisibility(View.GONE);

        LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into screen attaches the layout, so frameContainer exists before
        // replaceFragment runs below.
        View sheduleView = myInflater.inflate(R.layout.activity_fragment_loader, screen); // layout

        /**********************************************************************************************************************************************************************/
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);

        // With the drawer indicator off, the toolbar's navigation click closes this screen instead
        // of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The launching intent must carry extras: without them the assert or the getInt call on
        // null fails.
        Bundle extras = getIntent().getExtras();
        assert extras != null;
        // Only positions 1–5, 8 and 10 are handled; a missing key reads as 0, and 0 or any other
        // value leaves the container empty and the title unchanged.
        switch (extras.getInt("position")) {

            case 1:
                Fragment GenreFragment = new GenreFragment();

                replaceFragment(GenreFragment);

                // Each case sets the action bar title after the fragment transaction is created,
                // so the title matches the chosen screen.
                getSupportActionBar().setTitle(context.getString(R.string.UserTabHostActivity_Genres));
                break;
            case 2:

                Fragment MyRadio_stations = new MyRadio_stationsV2();
                replaceFragment(MyRadio_stations);


                getSupportActionBar().setTitle(context.getString(R.string.user_stations));
                break;
            case 3:

                Fragment BookMarkSongsFragment = new BookMarkSongsFragmentV2();
                replaceFragment(BookMarkSongsFragment);

                getSupportActionBar().setTitle(context.getString(R.string.Message_bookmark));
                break;
            case 4:

                Fragment recent_stations = new recent_stationV2();
                replaceFragment(recent_stations);


                getSupportActionBar().setTitle(context.getString(R.string.recent_stations));
                break;
            case 5:


                Fragment HistorySongsFragment = new HistorySongsFragmentV2();
                replaceFragment(HistorySongsFragment);
                getSupportActionBar().setTitle(context.getString(R.string.last_played_songs));
                break;
            case 8:

                Fragment ScheduleList = new ScheduleListV2();
                replaceFragment(ScheduleList);

                getSupportActionBar().setTitle(context.getString(R.string.title_activity_schedule));
                break;
            case 10:

                Fragment LanguageFragment = new LanguageFragment();
                replaceFragment(LanguageFragment);

                getSupportActionBar().setTitle(context.getString(R.string.all_languages));
                break;
        }
    }

    /**
     * replace drops any fragment already in frameContainer; commit only schedules the transaction,
     * which the fragment manager then runs on the main thread.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment);
        // Adds the standard open transition to the swap.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }
}
