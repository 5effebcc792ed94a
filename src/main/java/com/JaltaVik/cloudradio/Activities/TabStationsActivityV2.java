/*
 * Hosts the app's main tabbed screen. On creation it runs a one-time data migration and loads the
 * playlist into a static list. It then opens the intro and a few startup dialogs, each gated by a
 * stored flag so it keeps appearing until acknowledged, and requests storage permission. Finally
 * it inflates its layout into the base container and binds a ViewPager of four fragments to a
 * TabLayout whose custom tab views are recolored on selection. Leaving the screen with back takes
 * two presses within two seconds.
 */
package com.JaltaVik.cloudradio.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.MyIntro;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.fragments.ExploreFragmentV2;
import com.JaltaVik.cloudradio.fragments.FavouriteStationsV2;
import com.JaltaVik.cloudradio.fragments.MoreFragmentV2;
import com.JaltaVik.cloudradio.fragments.Recording_FragmentV3;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.AppRater;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Every startup step and the tab wiring happen in onCreate, so the order of the calls there
 * decides which dialogs stack over which.
 */
public class TabStationsActivityV2 extends BaseActivity {

    /**
     * Window in milliseconds within which a second back press actually leaves the screen.
     */
    private static final int TIME_INTERVAL = 2000;
    /**
     * Time of the last back press; it starts at 0, so the first press always shows the toast
     * instead of leaving.
     */
    private long mBackPressed;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Context context;
    /**
     * Static, so the list outlives this instance and is replaced each time onCreate runs.
     */
    public static List<MyPlayListClass> myPlayListClassList;
    TinyDB tinydb;
    String information;
    /**
     * Stored strings use "0" for not yet shown or accepted and "1" for done.
     */
    public static final String DefaultShowMessage = "0";
    public static final String DefaultShowMyIntro = "0";

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores 10000; a press at 11500 passes because 12000 > 11500
        // and leaves, while a press at 12500 shows the toast again and restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), R.string.tap_twice_exit, Toast.LENGTH_SHORT).show();
        }

        mBackPressed = System.currentTimeMillis();
    }

    /**
     * Returns false while the stored flag is missing or "0"; onCreate reads false as the intro
     * never having been shown.
     */
    private boolean ShwoMyItro() {
        SharedPreferences prefs = getSharedPreferences("MyIntroShow", MODE_PRIVATE);
        String IsMyIntroShow = prefs.getString("isMyIntroShow", DefaultShowMyIntro);
        Log.i("myintro", IsMyIntroShow);
        if (IsMyIntroShow.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Fallback for a missing key, so a first launch reads "0" and the startup message appears.
     */
    String isMessageShow = "0";

    /**
     * Same pattern as the intro check but on its own preference file and key; any value other than
     * "0" counts as accepted.
     */
    private boolean StartUpMessageAccepted() {
        SharedPreferences prefs = getSharedPreferences("messageShow8", MODE_PRIVATE);
        String messageShown = prefs.getString("ismessageShow8", isMessageShow);
        Log.i("GetScreenSort_station", messageShown);
        if (messageShown.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Records acceptance of the startup message; the caller never reads the result, so apply's
     * background write is enough.
     */
    private void DoNotShow() {
        SharedPreferences prefs = getSharedPreferences("messageShow8",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Log.e("ismessageShow8", isMessageShow);
        editor.putString("ismessageShow8", "1");
        editor.apply();
    }

    /**
     * True once the OK button of the storage policy dialog has been tapped.
     */
    private boolean getMessageShowed(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getBoolean("AndroidPolicy");
    }

    private void setMessageShowed(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putBoolean("AndroidPolicy", true);
    }

    /**
     * Reads the context field, so it must run after onCreate assigns it.
     */
    private void Android11NewPolicy() {
        if (!getMessageShowed(context)) {
            Android11PolicyMessage(context);
        }
    }

    /**
     * Formats the HTML policy text with the recordings folder path and shows it in a TextView.
     * LinkMovementMethod makes its links tappable. The dialog can't be cancelled, so only OK
     * closes it, and that also records that it was seen.
     */
    private void Android11PolicyMessage(Context context) {
        TextView dialogTextView = new TextView(this);
        String packageName = context.getPackageName();
        String recordDir = RecordingsManager.getRecordDir(context);

        // The recordings directory fills the placeholder in the string resource before the HTML is
        // parsed.
        dialogTextView.setText(Html.fromHtml(String.format(context.getString(R.string.newAndroidPolicyMessage), recordDir)));

        dialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
        dialogTextView.setClickable(true);

        new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                .setTitle(R.string.important)
                .setView(dialogTextView)
                .setNeutralButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (dialog != null) dialog.dismiss();
                                // The flag is written only here, so if the app is closed while the
                                // dialog is open, it shows again on the next launch.
                                setMessageShowed(context);
                            }
                        })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Asks for write storage access until a grant stores "requestDone" as "1", so a user who
     * denies is asked again on every launch. Any exception is swallowed so the rest of startup
     * still runs.
     */
    private void requestStoragePermission() {
        try {
            String done = tinydb.getString("requestDone");
            if (!done.equals("1")){
                Dexter.withActivity(TabStationsActivityV2.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // Only a full grant stops future requests; a partial or denied
                                // result leaves the flag unset.
                                if (report.areAllPermissionsGranted()) {
                                    tinydb.putString("requestDone", "1");
                                }
                                // After a permanent denial the system no longer shows its prompt,
                                // so the only way forward is the app's settings page.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // show alert dialog navigating to Settings
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Goes on to the system prompt without showing a custom rationale
                                // first.
                                token.continuePermissionRequest();
                            }
                        }).
                        withErrorListener(new PermissionRequestErrorListener() {
                            @Override
                            public void onError(DexterError error) {
                                Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .onSameThread()
                        .check();
            }
        }catch (Exception e){
        }
    }

    /**
     * Offers to open the app's system settings page after a permanent denial; cancel simply closes
     * the dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.need_permissions);
        builder.setMessage(R.string.need_permissions_message);
        builder.setPositiveButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void openSettings() {
        // A "package:" URI built from this app's package name opens its details page; request code
        // 101 is sent with it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * This dialog is cancelable, so closing it with back leaves the flag at "0" and it returns
     * next launch; only the agreement button records acceptance.
     */
    private void ShowAlertMessageOnStartUp() {
        if (!StartUpMessageAccepted()) {
            View messageView = LayoutInflater.from(TabStationsActivityV2.this).inflate(R.layout.alert_message, null);
            new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                    .setTitle(R.string.ArtistInfo_information)
                    .setView(messageView)
                    .setNeutralButton(R.string.agreement,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (dialog != null) dialog.dismiss();
                                    DoNotShow();
                                }
                            })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }


    /**
     * onCreate calls this before starting the intro, so the intro runs once even if the user
     * leaves it early.
     */
    private void MyIntroShowed() {
        SharedPreferences prefs = getSharedPreferences("MyIntroShow",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("isMyIntroShow", "1");
        editor.apply();
    }

    /**
     * One-time cleanup gated by the "V8" flag: it removes duplicate favourites and clears the
     * recent table. The flag is set before the database calls, so if either throws, the exception
     * is swallowed and the cleanup is not retried.
     */
    private void updateDataToVersion8(Context context) {
        try {
             TinyDB tinyDB = new TinyDB(context);
             boolean update=tinyDB.getBoolean("V8");
             if(!update) {
                 tinyDB.putBoolean("V8", true);
                 Database.removeFavDuplicate(context);
                 Database.ClearDatabaseTable_recent(context);
             }
        } catch (Exception e) {
        }
    }
    /**
     * Filled from resources in onCreate before setupViewPager reads it.
     */
    private String[] Titles = new String[4];
    /**
     * Indexed by tab position, so the order must match the fragments added in setupViewPager and
     * the icons in navIcons.
     */
    private int[] navLabels = new int[]{
                    R.string.favourites,
                    R.string.recordings,
                    R.string.explore,
                    R.string.more_suggestion
    };
    /**
     * One Drawable per tab, kept so the tab listener can retint the same instance on every
     * selection change.
     */
    private Drawable[] navIcons ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because the migration, icon loading and dialogs below all use it.
        context=this;
        updateDataToVersion8(this);
        navIcons = new Drawable[]
                {
                ContextCompat.getDrawable(context,R.drawable.ic_star_border_black_24dp),
                ContextCompat.getDrawable(context,R.drawable.ic_music_note_black_24dp),
                ContextCompat.getDrawable(context,R.drawable.ic_explore_black_24dp),
                ContextCompat.getDrawable(context,R.drawable.ic_more_24)
                };
        tinydb = new TinyDB(TabStationsActivityV2.this);
        // Reloaded from the database on every creation, replacing the previous static list.
        myPlayListClassList = Database.LoadMyPlayList(context);
        Log.i("ShwoMyItro", ShwoMyItro() + "");
        // The intro is started on top, but setup here goes on, so the dialogs and tabs below are
        // still built.
        if (!ShwoMyItro()) {
            MyIntroShowed();
            Intent a = new Intent(TabStationsActivityV2.this, MyIntro.class);
            startActivity(a);
        }
        // All three prompts are triggered in the same pass, so more than one dialog can be open at
        // once on a first launch.
        ShowAlertMessageOnStartUp();
        Android11NewPolicy();
        requestStoragePermission();
        information = getResources().getString(R.string.ArtistInfo_information);

        // getExtras can return null, but hasExtra below is false without extras, so bundle is only
        // read when it exists.
        Bundle bundle = getIntent().getExtras();
        //Extract the data…
        if (getIntent().hasExtra("status")) {
            String status = bundle.getString("status");
            // Only status "1" shows the sync success message; other values show nothing.
            if (status.equals("1")) {
                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(information)
                        .setMessage(getResources().getString(R.string.login_success_synchro2))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (dialog != null) dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        }

        AppRater.app_launched(context);


        LinearLayout mainContent = (LinearLayout) findViewById(R.id.Container);
        LinearLayout footerLinear = (LinearLayout) findViewById(R.id.footerLinearLayout);
        // The footer may be absent from the inflated base layout, so it is hidden only when found.
        if (footerLinear != null) {
            footerLinear.setVisibility(View.GONE);
        }

        LayoutInflater Inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Passing mainContent as the root attaches the inflated tab layout to it, and the returned
        // view is that root.
        final View myView = Inflater.inflate(R.layout.activity_tab_stations_v2, mainContent);

        Titles[0] = context.getResources().getString(R.string.TabStationActivity_favourite);
        Titles[1] = context.getResources().getString(R.string.recordings);
        Titles[2] = context.getResources().getString(R.string.explore);
        Titles[3] = context.getResources().getString(R.string.more_suggestion);

        // The adapter must be set before setupWithViewPager, which builds one tab per adapter
        // page.
        viewPager = (ViewPager) myView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) myView.findViewById(R.id.tabs);
        // The adapter returns null titles, so tab text comes only from the custom views set in the
        // loop below.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        // Both theme variants share gray for inactive tabs; the active color is ColorPrimary in
        // the default theme and white otherwise.
        ColorFilter colorFilterActiveDarkMode =   new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_ATOP);
        ColorFilter colorFilterInActiveDarkMode =  new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.gray), PorterDuff.Mode.SRC_ATOP);
        ColorFilter colorFilterActive =   new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.ColorPrimary), PorterDuff.Mode.SRC_ATOP);
        ColorFilter colorFilterInActive =  new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.gray), PorterDuff.Mode.SRC_ATOP);
        boolean isDark= Utils.isDark(context);
        boolean isDefaultTheme=Utils.isDefaultTheme(context);

        // Indexes navLabels and navIcons by tab position, so the tab count must not exceed their
        // four entries.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            @SuppressLint("InflateParams")
            LinearLayout  tab =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.nav_tabs,null);
            TextView tv=  tab.findViewById(R.id.nav_label);
             ImageView image= tab.findViewById(R.id.nav_icon);
             tv.setText(getResources().getString(navLabels[i]));
             // the first tab starts out selected

            if(i==0 ) {
                // Tab 0 is set up as selected because the pager was just moved to item 0; in the
                // default theme its label uses the primary color, otherwise white.
                tv.setTextColor (!isDefaultTheme ? getResources().getColor(R.color.white) : getResources().getColor(R.color.ColorPrimary));
                navIcons[i].setColorFilter(isDefaultTheme? colorFilterActive: colorFilterActiveDarkMode);
                image.setImageDrawable(navIcons[i]);
            }

            else
            {
                navIcons[i].setColorFilter(isDefaultTheme? colorFilterInActive: colorFilterInActiveDarkMode);
                image.setImageDrawable(navIcons[i]);
            }

            // getTabAt is not null here because i stays below getTabCount.
            tabLayout.getTabAt(i).setCustomView(tab);
        }
        // Extends ViewPagerOnTabSelectedListener, so the super calls keep the pager in step with
        // tab taps while the overrides recolor the views.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                View view = tab.getCustomView();
                TextView tv=  view.findViewById(R.id.nav_label);
                ImageView image= view.findViewById(R.id.nav_icon);
                tv.setTextColor (!isDefaultTheme ? getResources().getColor(R.color.white) : getResources().getColor(R.color.ColorPrimary));
                // The tint goes on the shared drawable for this position, then it is set on the
                // image view again so the new tint is shown.
                Drawable icon =navIcons[tab.getPosition()];
                icon.setColorFilter(isDefaultTheme? colorFilterActive: colorFilterActiveDarkMode);
                image.setImageDrawable(icon);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                View view=tab.getCustomView();
                TextView tv=  view.findViewById(R.id.nav_label);
                ImageView image= view.findViewById(R.id.nav_icon);
                // Unselected labels turn gray in every theme, matching the gray icon filters.
                tv.setTextColor (getResources().getColor(R.color.gray));
                Drawable icon =navIcons[tab.getPosition()];
                icon.setColorFilter(isDefaultTheme? colorFilterInActive: colorFilterInActiveDarkMode);
                image.setImageDrawable(icon);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The order of addFrag calls fixes page positions 0 to 3, which must line up with Titles,
     * navLabels and navIcons.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FavouriteStationsV2(), Titles[0]);  //مفیضل
        adapter.addFrag(new Recording_FragmentV3(), Titles[1]); //ضبط
        adapter.addFrag(new ExploreFragmentV2(), Titles[2]); //کاوش
        adapter.addFrag(new MoreFragmentV2(), Titles[3]); //بیشتر
        viewPager.setAdapter(adapter);

    }

    /**
     * Holds the fragment instances built in setupViewPager and gives them to the pager by index;
     * titles are kept in a parallel list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the ready-made instance; a position at or past the list size throws
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together so a fragment and its title share the same index.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page title is given, so TabLayout leaves tab text empty until the custom views
            // replace it.
            return null;
        }
    }
}
