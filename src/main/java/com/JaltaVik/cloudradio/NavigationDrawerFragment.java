/*
 * Builds the side navigation menu and connects it to a DrawerLayout. onCreate loads the
 * learned-drawer flag from shared preferences. onCreateView fills a RecyclerView with the eight
 * rows from GetData and sends each tap, by row position, to an activity, a dialog or a store page.
 * setUp attaches an ActionBarDrawerToggle to the host's toolbar. setUp relies on the flag that
 * onCreate loaded, so it must run after the fragment is created. The flag is kept as the string
 * "true" or "false" under KEY_USER_LEARNED_DRAWER through SavePreference and readFromShared.
 */
package com.JaltaVik.cloudradio;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {

    private static final String APP_PNAME = "com.JaltaVik.cloudradio";// Package Name
    private static final String APP_PNAME_PRO = "com.JaltaVik.cloudradioPro";
    /**
     * One preference file serves both static helpers, so other classes calling them read and write
     * the same keys.
     */
    public static final String PREF_FILE_NAME = "testpref";
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";

    private RecyclerView recyclerView;

    public ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View ContainerFragment;
    /**
     * Becomes true the first time the drawer opens, whether the user opens it or setUp opens it
     * automatically, and is then persisted.
     */
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;

    private MenuAdapter menuAdapter;
    private Context context;
    FragmentManager fragmentManager2;
    private LinearLayout LinearLayout_NuntioPro;

    public NavigationDrawerFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Boolean.valueOf is true only for "true" in any case; a missing key falls back to
        // "false", so on a first run setUp opens the drawer by itself.
        mUserLearnedDrawer = Boolean.valueOf(readFromShared(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
        Log.i("mUserLearnedDrawer", "mUserLearnedDrawer:" + readFromShared(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;

        }


    }

    /**
     * Builds the rows from two parallel arrays, where index i of each gives row i, which is the
     * Position that onClick tests. Id holds a drawable resource id, not a unique key. Adding an
     * entry means extending both arrays and onClick, because the loop runs to icons.length and
     * reads Title at the same index.
     */
    public static List<MenuData> GetData(Context context) {
        List<MenuData> menuDatas = new ArrayList<>();
        int[] icons = {R.drawable.ic_home, R.drawable.warld_radio, R.drawable.search, R.drawable.setting, R.drawable.sleep, R.drawable.about, R.drawable.rate, R.drawable.cloud_pro};
        String[] Title = {context.getResources().getString(R.string.BaseMenu_Home), context.getResources().getString(R.string.station_world), context.getResources().getString(R.string.title_activity_search), context.getResources().getString(R.string.BaseMenu_Setting), context.getResources().getString(R.string.BaseMenu_Sleep), context.getResources().getString(R.string.BaseMenu_About), context.getResources().getString(R.string.BaseMenu_Rate), "Cloud Radio Pro"};
        for (int i = 0; i < icons.length; i++) {
            MenuData menuData = new MenuData();
            menuData.Id = icons[i];
            menuData.Title = Title[i];
            menuDatas.add(menuData);
        }
        return menuDatas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View Layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);


        recyclerView = (RecyclerView) Layout.findViewById(R.id.drawerList);

        // This context is captured by the click handler below for the About and store intents.
        context = getActivity();

        menuAdapter = new MenuAdapter(getActivity(), GetData(context));
        recyclerView.setAdapter(menuAdapter);
        fragmentManager2 = getFragmentManager();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Positions follow GetData's order: 0 stations tabs, 1 user tabs, 2 search, 3 settings
        // dialog, 4 sleep dialog, 5 about, 6 rate this app, 7 pro store page.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {

            @Override
            public void onClick(View view, int Position) {
                // Positions 0 to 4 use separate if statements and 5 to 7 an else-if chain; since a
                // position matches only one value, at most one branch runs either way.
                if (Position == 0) {

                    Intent intent = new Intent(getActivity(), TabStationsActivity.class);
                    startActivity(intent);

                }
                if (Position == 1) {

                    Intent intent = new Intent(getActivity(), UserTabHostActivity.class);
                    startActivity(intent);

                }
                if (Position == 2) {

                    Intent intent = new Intent(getActivity(), Search.class);
                    startActivity(intent);
                }
                if (Position == 3) {

                    // Not cancelable, so back or an outside touch cannot dismiss it; the dialog
                    // has to close itself.
                    SettingDialog settingDialog = new SettingDialog();
                    settingDialog.setCancelable(false);
                    settingDialog.show(fragmentManager2, "Setting");

                }
                if (Position == 4) {

                    SleepSetting sleepDialog = new SleepSetting();
                    sleepDialog.setCancelable(false);
                    sleepDialog.show(fragmentManager2, "Sleep");

                }
                //About
                if (Position == 5) {
                    Intent intent_about = new Intent(context, AboutActivity.class);
                    startActivity(intent_about);

                } //Ratings
                else if (Position == 6) {

                    try {
                        // The market: scheme needs an installed store app; without one,
                        // ActivityNotFoundException is only logged and the tap shows nothing.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + APP_PNAME)));
                    } catch (ActivityNotFoundException e) {
                        Log.w("NavigationDrawer", "No activity to open store page", e);
                    }

                } else if (Position == 7) {

                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + APP_PNAME_PRO)));
                    } catch (ActivityNotFoundException e) {
                        Log.w("NavigationDrawer", "No activity to open store page", e);
                    }
                }


            }

            @Override
            public void onLongClick(View view, int Position) {


            }
        }));

        return Layout;
    }


    /**
     * FragmentId must name the view holding this fragment in the host layout, because openDrawer
     * below targets that view.
     */
    public void setUp(int FragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        ContainerFragment = getActivity().findViewById(FragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // The first manual open persists the flag, so the automatic open in setUp is
                // skipped on later launches.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SavePreference(getActivity(), KEY_USER_LEARNED_DRAWER, "" + mUserLearnedDrawer);
                }
                // Makes the activity rebuild its options menu to match the open or closed drawer.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The toolbar fades while the offset is below 0.6, with alpha = 1 - offset: for
                // example 0.25 gives 0.75 and 0.5 gives 0.5. From 0.6 onward no update is made, so
                // the toolbar keeps the last alpha set below the threshold.
                if (slideOffset < 0.6) {



                    toolbar.setAlpha(1 - slideOffset);





                }

            }
        };

        // On a first run the drawer opens once and the flag is saved right away, so the automatic
        // open does not repeat across launches.
        if (!mUserLearnedDrawer) {
            mDrawerLayout.openDrawer(ContainerFragment);
            mUserLearnedDrawer = true;
            SavePreference(getActivity(), KEY_USER_LEARNED_DRAWER, "" + mUserLearnedDrawer);

        }
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Posting delays syncState until the current layout pass ends and the drawer's open state
        // is known, so the toggle icon matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });


    }

    /**
     * commit writes synchronously. Every value is stored as a string, so callers convert it, as
     * onCreate does with Boolean.valueOf.
     */
    public static void SavePreference(Context context, String PreferenceName, String PreferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PreferenceName, PreferenceValue);
        editor.commit();
    }

    public static String readFromShared(Context context, String PreferenceName, String DefaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // The value is read twice, once for the log and once for the return; both reads use the
        // same default.
        Log.i("sharedvalue", sharedPreferences.getString(PreferenceName, DefaultValue));
        return sharedPreferences.getString(PreferenceName, DefaultValue);
    }


    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }


    /**
     * Turns raw touches on the list into row clicks and long presses by passing each event to a
     * GestureDetector.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Returning true makes gestureDetector.onTouchEvent return true on the up
                    // event of a single tap, which is the signal onInterceptTouchEvent uses to
                    // fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                    // The row under a long press is reported with its adapter position; the
                    // listener given in onCreateView does nothing with it.
                    View Child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (Child != null && clickListener != null) {
                        clickListener.onLongClick(Child, recyclerView.getChildPosition(Child));
                    }

                }
            });


        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every touch event goes to the detector, but only a tap ending over a row produces a
            // click.
            View Child = rv.findChildViewUnder(e.getX(), e.getY());
            if (Child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(Child, rv.getChildPosition(Child));
            }

            // Returning false never takes the touch stream, so the RecyclerView still scrolls and
            // this class's onTouchEvent is never called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }
}
