/*
 * Works out the user's country from two sources: a JSON record saved in TinyDB under "countryJson"
 * and the telephony SIM or network ISO code. The getters load both on every call; the stored
 * record wins where it has the field, and any exception makes them fall back to empty, null or
 * false.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.JaltaVik.cloudradio.data.CountryJson;
import com.google.gson.Gson;

import java.util.Locale;

public class CountryChecker {


    /**
     * Tries the SIM code, then, on non-CDMA phones only, the network code, accepting just
     * two-letter values and lower-casing them with Locale.US; e.g. "TN" from the SIM gives "tn".
     * Anything else, or any exception, gives null.
     */
    public static String getUserCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Any failure while reading or parsing is swallowed and yields null.
     */
    public static CountryJson LoadCountryInfo(Context context) {
        String json = "";
        CountryJson countryJson = null;
        try {
            TinyDB db = new TinyDB(context);
            json = db.getString("countryJson");
            Gson gson = new Gson();
            countryJson = gson.fromJson(json, CountryJson.class);
        } catch (Exception e) {
        }
        return countryJson;
    }

    /**
     * Stored record first: if it exists its code is returned even when that is null or empty, and
     * the device code is used only when there is no record; with neither the result is "".
     */
    public static String GetCountryCode(Context context) {
        try {
            String countryCode = "";
            CountryJson countryJson = LoadCountryInfo(context);
            String userCountry = CountryChecker.getUserCountry(context);
            Log.i("LoadCountryInfo", countryJson + " " + userCountry);
            if (countryJson != null) {
                countryCode = countryJson.getCountryCode();
            } else if (userCountry != null) {
                return userCountry;
            }
            return countryCode;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the stored record is used; the device code is fetched just for the log line, and
     * GetCity below works the same way.
     */
    public static String GetCountry(Context context) {
        try {
            String country = "";
            CountryJson countryJson = LoadCountryInfo(context);
            String userCountry = CountryChecker.getUserCountry(context);
            Log.i("LoadCountryInfo City", countryJson + " " + userCountry);
            if (countryJson != null) {
                country = countryJson.getCountry();
            }
            return country;
        } catch (Exception e) {
            return "";
        }
    }

    public static String GetCity(Context context) {
        try {
            String city = "";
            CountryJson countryJson = LoadCountryInfo(context);
            String userCountry = CountryChecker.getUserCountry(context);
            Log.i("LoadCountryInfo City", countryJson + " " + userCountry);
            if (countryJson != null) {
                city = countryJson.getCity();
            }
            return city;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares both codes to "tn" case-insensitively; if the record has a null code, the exception
     * is caught before the device code is checked, so the result is false.
     */
    public static boolean GetCountryCodeTunisia(Context context) {
        try {
            CountryJson countryJson = LoadCountryInfo(context);
            String userCountry = CountryChecker.getUserCountry(context);
            Log.i("LoadCountryInfo", countryJson + " " + userCountry);
            if (countryJson != null) {
                if (countryJson.getCountryCode().toLowerCase().equals("tn"))
                    return true;
            }
            if (userCountry != null) {
                if (userCountry.toLowerCase().equals("tn"))
                    return true;
            }

        } catch (Exception e) {
        }
        return false;
    }
}
