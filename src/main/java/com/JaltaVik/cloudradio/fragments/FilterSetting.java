/*
 * Shows a dialog where the user switches a station filter on or off and picks a country, language
 * and genre, and stores the choices in TinyDB. Init fills three pairs of parallel lists from
 * string arrays, display names and codes, and attaches each name list to a spinner. LoadFilterData
 * then moves the switch and spinners to the stored values by looking up the saved codes in the
 * code lists. Pressing the save button runs SaveData, which writes the code at each spinner's
 * selected position and then calls back into the hosting Search activity. Spinner positions map to
 * code-list indices one to one, so the lists must be filled before anything is restored or saved.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.Activities.Search;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.TinyDB;

import java.util.ArrayList;
import java.util.List;

public class FilterSetting extends DialogFragment {

    private TinyDB tinyDB;
    private TextView textView_enabled;
    private Switch switch_enabled_filter;
    private Spinner spinner_country_choose,spinner_genre_choose,spinner_language_choose;
    /**
     * The name lists feed the spinners, and the code at the same index in the matching code list
     * is the value that gets saved. Index 0 of every pair is the "all" entry with code "0".
     */
    private List<String> MyCountry,MyLanguage,MyGenre,MyCountryIso,MyLanguageCode,MyGenreCode;
    /**
     * Mirrors the switch state, and SaveData reads this flag rather than the switch itself.
     */
    private boolean filter_enabled;
    private LinearLayout LinearLayout_filter_content;
    private Handler handler;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_filter_setting, null);
        tinyDB = new TinyDB(getActivity());
        MyCountry = new ArrayList<>();
        MyCountryIso = new ArrayList<>();

        MyGenre = new ArrayList<>();
        MyGenreCode =new ArrayList<>();

        MyLanguage = new ArrayList<>();
        MyLanguageCode =new ArrayList<>();

        textView_enabled = (TextView) view.findViewById(R.id.textView_enabled);
        switch_enabled_filter = (Switch) view.findViewById(R.id.switch_enabled_filter);
        spinner_country_choose = (Spinner) view.findViewById(R.id.spinner_country_choose);
        spinner_language_choose = (Spinner) view.findViewById(R.id.spinner_language_choose);
        spinner_genre_choose = (Spinner) view.findViewById(R.id.spinner_genre_choose);
        LinearLayout_filter_content = (LinearLayout) view.findViewById(R.id.LinearLayout_filter_content);

        // Init must run before LoadFilterData, because restoring calls indexOf on the code lists
        // and setSelection on spinners that need their adapters already attached.
        Init();
        // Keeps filter_enabled, the status label and the visibility of the filter controls in step
        // with the switch. It also fires when LoadFilterData changes the switch state.
        switch_enabled_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    filter_enabled = true;
                    LinearLayout_filter_content.setVisibility(View.VISIBLE);
                }else {
                    filter_enabled = false;
                    LinearLayout_filter_content.setVisibility(View.GONE);
                }
                // The status label reuses the alarm enabled and disabled strings.
                textView_enabled.setText((filter_enabled ? R.string.alarm_enabled : R.string.alarm_disabled));
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.btnSave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are written only here, so cancelling or dismissing leaves the stored
                // filter unchanged.
                SaveData();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.setView(view);
        // Runs after the views, lists and listener are ready, so restoring the state drives the
        // whole UI.
        LoadFilterData();
        return builder.create();

    }

    /**
     * Each spinner position indexes its code list. For example, the country spinner at position 0
     * stores "0", the all-countries entry. The cast needs the host activity to be Search; any
     * other host throws ClassCastException.
     */
    private void SaveData() {
        if(filter_enabled) {
            tinyDB.putBoolean("filter_enabled", true);
        }else {
            tinyDB.putBoolean("filter_enabled", false);
        }
        tinyDB.putString("filter_country",MyCountryIso.get(spinner_country_choose.getSelectedItemPosition()));
        tinyDB.putString("filter_language",MyLanguageCode.get(spinner_language_choose.getSelectedItemPosition()));
        tinyDB.putString("filter_genre",MyGenreCode.get(spinner_genre_choose.getSelectedItemPosition()));
        Search mainActivity = (Search) getActivity();
        mainActivity.UpdateFilterImg();
    }



    private void LoadFilterData() {
       // Both branches set the switch, the label and the content visibility explicitly, so the
       // dialog opens in a consistent state whether the listener fires or not.
       if(tinyDB.getBoolean("filter_enabled")){
           filter_enabled = tinyDB.getBoolean("filter_enabled");
           switch_enabled_filter.setChecked(filter_enabled);
           textView_enabled.setText((filter_enabled ? R.string.alarm_enabled : R.string.alarm_disabled));
           LinearLayout_filter_content.setVisibility(View.VISIBLE);
       }else {
           filter_enabled = false;
           switch_enabled_filter.setChecked(filter_enabled);
           textView_enabled.setText((filter_enabled ? R.string.alarm_enabled : R.string.alarm_disabled));
           LinearLayout_filter_content.setVisibility(View.GONE);
       }
        // An empty stored string skips restoring, so the spinner stays at position 0. A saved code
        // that is not in the list gives indexOf -1, and Math.max turns that into 0, the "all"
        // entry.
        if (!tinyDB.getString("filter_country").equals("")) {
            String savedCode = tinyDB.getString("filter_country");
            int position = MyCountryIso.indexOf(savedCode);
            spinner_country_choose.setSelection(Math.max(position, 0));
        }
        if (!tinyDB.getString("filter_language").equals("")) {
            String savedCode = tinyDB.getString("filter_language");
            int position = MyLanguageCode.indexOf(savedCode);
            spinner_language_choose.setSelection(Math.max(position, 0));
        }
        if (!tinyDB.getString("filter_genre").equals("")) {
            String savedCode = tinyDB.getString("filter_genre");
            int position = MyGenreCode.indexOf(savedCode);
            spinner_genre_choose.setSelection(Math.max(position, 0));
        }
    }

    /**
     * The placeholder with code "0" goes in first, so index 0 always means no restriction and the
     * name and code lists stay aligned.
     */
    private void Init() {
        MyCountry.add(getActivity().getString(R.string.all_countries));
        MyGenre.add(getActivity().getString(R.string.all_genres));
        MyLanguage.add(getActivity().getString(R.string.all_lang));
        MyCountryIso.add("0");
        MyGenreCode.add("0");
        MyLanguageCode.add("0");
        PopulateCountries();
        PopulateGenres();
        PopulateLanguages();
    }

    // Entries are "Name - code" pairs
    private void PopulateCountries() {
        for (String Arr :  getResources().getStringArray(R.array.country_arrays)) {
            // Only the first hyphen splits the entry, so "France - FR" gives the name "France" and
            // the code "fr", and any later hyphen stays in the code. An entry with no hyphen makes
            // indexOf return -1, and substring(0, -1) then throws StringIndexOutOfBoundsException.
            String aft = Arr.substring(Arr.indexOf("-") + 1, Arr.length());
            String before = Arr.substring(0, Arr.indexOf("-"));
            Log.i("Value",aft + " " + before);
            MyCountry.add(before.trim());
            MyCountryIso.add(aft.trim().toLowerCase());
        }
        // The adapter wraps MyCountry directly, so spinner positions equal the list indices used
        // in SaveData.
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MyCountry);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_country_choose.setAdapter(adapter);
    }

    private void PopulateGenres() {
        // Same "Name - code" split as the countries, with the code lowercased.
        for (String Arr :  getResources().getStringArray(R.array.genre_arrays)) {
            String aft = Arr.substring(Arr.indexOf("-") + 1, Arr.length());
            String before = Arr.substring(0, Arr.indexOf("-"));
            MyGenre.add(before.trim());
            MyGenreCode.add(aft.trim().toLowerCase());
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MyGenre);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_genre_choose.setAdapter(adapter);
    }

    private void PopulateLanguages() {
        // Same split again; the language codes are lowercased to match what SaveData stores and
        // LoadFilterData looks up.
        for (String Arr :  getResources().getStringArray(R.array.language_arrays)) {
            String aft = Arr.substring(Arr.indexOf("-") + 1, Arr.length());
            String before = Arr.substring(0, Arr.indexOf("-"));
            MyLanguage.add(before.trim());
            MyLanguageCode.add(aft.trim().toLowerCase());
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MyLanguage);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_language_choose.setAdapter(adapter);
    }


}
