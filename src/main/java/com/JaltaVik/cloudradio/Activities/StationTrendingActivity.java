/*
 * Lets the user pick a country and shows that country's trending stations under a header with its
 * name and flag. onCreate builds two parallel lists, country names and lowercase ISO codes, from a
 * resource array of "name - iso" entries. If Database reports no saved trending country, it opens
 * the picker dialog; otherwise it calls ShowViewPager directly. The dialog rebuilds the lists,
 * fills a spinner and preselects a stored or detected country. Save stores the chosen code in
 * TinyDB under "trending_country", raises the static countryTrendingHasChanged flag and then calls
 * ShowViewPager, which fills the header and swaps a DailyTrendingFragment into frameContainer.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.fragments.DailyTrendingFragment;
import com.JaltaVik.cloudradio.fragments.TopStationsFragment;
import com.JaltaVik.cloudradio.util.CountryChecker;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.SlidingTabLayout;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationTrendingActivity extends BaseActivity {
    private Context context;
    /**
     * Two tab labels set in onCreate; MyViewPagerAdapter reads them for titles and for its page
     * count.
     */
    private String[] Titles=new String[2];
    private SlidingTabLayout mTabs;
    ViewPager pager;
    /**
     * MyCountry and MyCountryIso are parallel lists: index i of one matches index i of the other,
     * and spinner positions index both.
     */
    List<String> MyCountry;
    List<String> MyCountryIso;
    private Spinner spinner_country_choose;
    ImageView imageView_change;
    TextView textView_country_name;
    ImageView imageView_flag_country;
    private TinyDB tinyDB;
    String isoTrending;
    ImageView imageView_Help;
    /**
     * Public static flag that SaveData sets to true whenever a country is saved; this class never
     * sets it back to false.
     */
    public static boolean countryTrendingHasChanged=false;
    /**
     * Weak reference to this activity, checked by showAlertDialog before it builds a dialog.
     */
    private WeakReference<StationTrendingActivity> openActivityWeakRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;

        openActivityWeakRef = new WeakReference<>(this);
        tinyDB = new TinyDB(context);
        // The drawer indicator is turned off, so the toolbar navigation button closes this screen
        // instead of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        Titles[0]=getString(R.string.daily_trending);
        Titles[1]=getString(R.string.top_stations);

        LinearLayout LinearContainer = (LinearLayout)findViewById(R.id.Container);
        LinearLayout footerLinearLayout = (LinearLayout)findViewById(R.id.footerLinearLayout);
        // The null check skips hiding when the base layout has no footer view.
        if(footerLinearLayout!=null)footerLinearLayout.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches the layout to Container and returns Container
        // itself, so the lookups below search inside it.
        View child = inflater.inflate(R.layout.activity_station_trending, LinearContainer);

        imageView_change=(ImageView) child.findViewById(R.id.imageView_change);
        imageView_flag_country=(ImageView) child.findViewById(R.id.imageView_flag_country);
        textView_country_name=(TextView) child.findViewById(R.id.textView_country_name2);

        imageView_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
        // In the dark theme the location icon is tinted white; SRC_ATOP keeps its shape and
        // replaces its colour.
        if (Utils.isDark(mContext)) {
            Drawable newdrawable =
                    ContextCompat.getDrawable(mContext, R.drawable.ic_add_location_black_24dp);
            newdrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_ATOP));
            imageView_change.setImageDrawable(newdrawable);
        }
        MyCountry=new ArrayList<String>();
        MyCountryIso=new ArrayList<String>();
        String[] itemList = getResources().getStringArray(R.array.country_arrays);

        // Entries are "Country name - iso"
        for (String aItemList : itemList) {
            // The split is at the first hyphen, and every entry must contain one, because
            // otherwise substring(0, -1) throws. For example, "France - FR" gives the name
            // "France" and the code "fr" after trim and lowercase.
            String my_country_iso = aItemList.substring(aItemList.indexOf("-") + 1, aItemList.length());
            String my_country = aItemList.substring(0, aItemList.indexOf("-"));
            Log.i("Value", my_country_iso + " " + my_country);

            MyCountry.add(my_country.trim());
            MyCountryIso.add(my_country_iso.trim().toLowerCase());

        }
        // An empty saved value means no country has been chosen yet, so the picker comes first and
        // the list appears only after Save.
        isoTrending=Database.getSavedCountryTrending(context);
        Log.i("isoTrending", isoTrending);
        if(isoTrending.equals("")){
            showAlertDialog();
        }
        else{
            ShowViewPager();
        }
    }

    private void ShowViewPager(){
        // The saved value is read again because this also runs after Save in the dialog, when the
        // choice may differ from the one read in onCreate.
        isoTrending=Database.getSavedCountryTrending(context);
        Log.i("isoTrending2", isoTrending);
        // FindPos ignores case, so a saved code in any case still matches the lowercase ISO list.
        int pos=FindPos(MyCountryIso,isoTrending);
        String myCountry=MyCountry.get(pos);
        // OR-ing with the current flags adds an underline and keeps the other paint flags.
        textView_country_name.setPaintFlags(textView_country_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView_country_name.setText(myCountry);
        String path="http://flags.example/flags/"+isoTrending.toLowerCase(Locale.ROOT)+"."+"png";

        // Glide shows the default flag until the image, addressed by the lowercase ISO code, has
        // loaded.
        Glide.with(context).load(path).placeholder(R.drawable.defaut_flag).into(imageView_flag_country);

        // Each call creates a new fragment, so saving again rebuilds the list for the new country.
        Fragment fragment =new DailyTrendingFragment();
        replaceFragment(fragment);
    }
    /**
     * replace removes whatever fragment frameContainer holds. commit only schedules the
     * transaction, which runs later on the main thread.
     */
    public void replaceFragment(Fragment rept) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, rept);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }
    /**
     * Fills the spinner first, then preselects a country, since a selection needs the adapter in
     * place.
     */
    private void Init(){
        PopulateCountries();

        // A stored code takes priority. indexOf is case-sensitive against the lowercase list, and
        // Math.max turns a miss (-1) into 0, the first country.
        if(!tinyDB.getString("trending_country").equals("")){
            String stringIso=tinyDB.getString("trending_country");
            int pos=MyCountryIso.indexOf(stringIso);
            spinner_country_choose.setSelection(Math.max(pos, 0));
        }
        else {
            // No saved country: preselect the detected one
            String stringIso = "";
            // Any exception from the stored country info is swallowed and leaves the code empty,
            // so GetCountryCode is tried next.
            try {
                stringIso = CountryChecker.LoadCountryInfo(context).getCountryCode();
            } catch (Exception e) {
            }
            if (stringIso.equals("")) stringIso = CountryChecker.GetCountryCode(context);
            // If both sources give a blank code, the spinner keeps its default first item.
            if (!stringIso.trim().equals("")) {
                int pos = MyCountryIso.indexOf(stringIso.toLowerCase());
                spinner_country_choose.setSelection(Math.max(pos, 0));
            }

        }
    }
    /**
     * Appends to both lists, so they must start empty; showAlertDialog gives them new lists before
     * calling Init.
     */
    private void PopulateCountries(){

        String[] itemList = getResources().getStringArray(R.array.country_arrays);

        for (String aItemList : itemList) {
            String my_country_iso = aItemList.substring(aItemList.indexOf("-") + 1, aItemList.length());
            String my_country = aItemList.substring(0, aItemList.indexOf("-"));
            Log.i("Value", my_country_iso + " " + my_country);

            MyCountry.add(my_country.trim());
            MyCountryIso.add(my_country_iso.trim().toLowerCase());

        }
        // The adapter is backed by MyCountry, so spinner position i is also index i in
        // MyCountryIso.
        ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,MyCountry);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_country_choose.setAdapter(dataAdapter);
    }
    private void showAlertDialog() {
        View promptView = getLayoutInflater().inflate(R.layout.fragment_trending_country, null);
        tinyDB = new TinyDB(context);

        // The lists are created anew on every dialog, because PopulateCountries appends and a
        // second fill would duplicate every country in the spinner.
        MyCountry=new ArrayList<String>();
        MyCountryIso=new ArrayList<String>();

        spinner_country_choose = (Spinner)promptView.findViewById(R.id.spinner_country_choose);

        Init();
        // The dialog is built only while the activity still exists and is not finishing, since a
        // dialog cannot be shown on a window that is going away.
        if ((openActivityWeakRef.get() != null) && !openActivityWeakRef.get().isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.DialogBoxStyle);
            alert.setView(promptView);

            alert.setPositiveButton(getString(R.string.btnSave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // SaveData runs before ShowViewPager, which then reads the saved country again
                    // to refresh the header and the list.
                    SaveData();
                    ShowViewPager();
                    dialog.dismiss();
                }
            })
                    .setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Cancelling while no country has ever been saved closes the screen,
                            // since there is nothing to show.
                            if(Database.getSavedCountryTrending(context).equals("")){
                                finish();
                            }
                        }
                    });
            // Back or a touch outside the dialog follows the same rule as the Cancel button.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(Database.getSavedCountryTrending(context).equals("")){
                        finish();
                    }
                }
            });
            // Create the dialog
            AlertDialog dialog = alert.create();
            dialog.show();
        }
    }
    private void SaveData(){
        // The spinner position indexes MyCountryIso directly, which relies on the two lists
        // staying aligned.
        Log.i("trending_country",MyCountryIso.get(spinner_country_choose.getSelectedItemPosition()));
        tinyDB.putString("trending_country",MyCountryIso.get(spinner_country_choose.getSelectedItemPosition()));
        countryTrendingHasChanged=true;

    }
    // Case-insensitive index of value in the list, -1 if absent
    private int FindPos(List<String>List,String value){
        // Returns the first match. value must not be null, because toLowerCase is called on it.
        for(int i=0;i<List.size();i++){
            if(List.get(i).toString().toLowerCase().equals(value.toLowerCase()))return i;
        }
        return  -1;
    }
    /**
     * Maps page 0 to DailyTrendingFragment and page 1 to TopStationsFragment, with titles from
     * Titles. Its count is Titles.length (2), and any other index yields null.
     */
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment=null;
            if(i==0){
                fragment = new DailyTrendingFragment();
            }

            if(i==1){
                fragment = new TopStationsFragment();
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return Titles.length;
        }
    }
    /**
     * Looks up a drawable resource id by name in this package; getIdentifier returns 0 when no
     * such drawable exists.
     */
    public int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

}
