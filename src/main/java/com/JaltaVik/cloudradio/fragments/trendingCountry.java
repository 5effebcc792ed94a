/*
 * Lets the user pick a country and stores its lowercased ISO code in TinyDB under
 * "trending_country". Init fills two parallel lists from the country_arrays resource, with names
 * for the spinner and codes at the same index. It then preselects the saved code or, when none is
 * saved, the device country code. The save button reads the spinner position and stores the code
 * at that index.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.CountryChecker;
import com.JaltaVik.cloudradio.util.TinyDB;

import java.util.ArrayList;
import java.util.List;

public class trendingCountry extends DialogFragment {

    private TinyDB tinyDB;
    /**
     * Same order and size as MyCountryIso, so any spinner position is a valid index into both
     * lists.
     */
    private List<String> MyCountry;
    private List<String> MyCountryIso;
    private Spinner spinner_country_choose;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_trending_country, null);

        tinyDB = new TinyDB(getActivity());
        MyCountry = new ArrayList<>();
        MyCountryIso = new ArrayList<>();
        spinner_country_choose = rootView.findViewById(R.id.spinner_country_choose);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getResources().getString(R.string.btnSave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveData();
                dialog.dismiss();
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
        builder.setView(rootView);

        Init();

        return builder.create();
    }

    /**
     * The spinner adapter is backed by MyCountry, so the selected position maps directly to the
     * code at that index.
     */
    private void SaveData() {
        tinyDB.putString("trending_country", MyCountryIso.get(spinner_country_choose.getSelectedItemPosition()));
    }

    private void Init() {
        PopulateCountries();
        // A stored value takes precedence over the device country; an empty string means nothing
        // has been saved yet.
        if (!tinyDB.getString("trending_country").equals("")) {
            String trending_country = tinyDB.getString("trending_country");
            int index = MyCountryIso.indexOf(trending_country);
            // indexOf returns -1 for a code not in the list, and Math.max turns that into 0, the
            // first country.
            spinner_country_choose.setSelection(Math.max(index, 0));
        } else {
            String DeviceCountryCode = CountryChecker.LoadCountryInfo(getActivity()).getCountryCode();
            // An empty or blank device code leaves the spinner on its default first item.
            if (!DeviceCountryCode.trim().equals("")) {
                // MyCountryIso holds only lowercased codes
                int index = MyCountryIso.indexOf(DeviceCountryCode.toLowerCase());
                spinner_country_choose.setSelection(Math.max(index, 0));
            }
        }
    }

    private void PopulateCountries() {

        String[] countryArray = getResources().getStringArray(R.array.country_arrays);

        // Entries have the form "Name-iso"
        for (String country_arrays : countryArray) {
            // The code is the text after the first hyphen and the name the text before it, so
            // "France-FR" gives "France" and "fr". An entry with no hyphen makes the next line
            // call substring(0, -1), which throws.
            String country_name_iso = country_arrays.substring(country_arrays.indexOf("-") + 1, country_arrays.length());
            String country_name = country_arrays.substring(0, country_arrays.indexOf("-"));
            Log.i("Value", country_name_iso + " " + country_name);
            MyCountry.add(country_name.trim());
            MyCountryIso.add(country_name_iso.trim().toLowerCase());
        }

        // Built after the loop, so the adapter shows every parsed name in resource order.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MyCountry);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_country_choose.setAdapter(spinnerArrayAdapter);

    }
}
