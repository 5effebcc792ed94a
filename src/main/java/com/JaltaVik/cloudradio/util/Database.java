/*
 * Static helpers that connect the app's screens and services to three kinds of storage: SQLite
 * tables opened through StationSqlHelper, SharedPreferences and TinyDB keys, and HTTP endpoints
 * built from the URL fields below. Most database helpers open a fresh helper on each call, run one
 * query, insert, update or delete, and close the handle again, mapping rows to Station,
 * AlarmClockConfig, ScheduleRecords and the other data classes by column position. Many network
 * helpers post form data or fetch a page, decrypt or parse the reply into JSON, and report failure
 * as null, "" or "-1". Alarm and schedule helpers turn stored rows into exact AlarmManager
 * wake-ups through NextTime. The favourite helpers pick the next station and hand it to
 * StartPlayerThread or the player services, while public static fields hold shared state such as
 * the current mirror URL and the localised Error strings that ServerSwitcher and
 * InitDatabaseErrors fill.
 */
package com.JaltaVik.cloudradio.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.JaltaVik.cloudradio.Broadcast.AlarmReceiver;
import com.JaltaVik.cloudradio.Broadcast.MyWakeUpReceiver;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.FolderAdapter;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.data.CountryJson;
import com.JaltaVik.cloudradio.data.CustomRadio;
import com.JaltaVik.cloudradio.data.DriveModel;
import com.JaltaVik.cloudradio.data.Genre;
import com.JaltaVik.cloudradio.data.LastSong;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.data.ScheduleRecords;
import com.JaltaVik.cloudradio.data.Song;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.services.AlarmClockService;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Every member except the dialog field is static, so the class works as a namespace of helpers;
 * its static fields are shared by every caller and thread in the process, and writes to them are
 * not synchronised.
 */
public class Database {
    /**
     * The older helpers reassign this field on every call, so it refers to whichever handle the
     * latest such call opened, and those helpers close it before returning; the newer helpers use
     * a local variable of the same name and leave this field untouched.
     */
    public static SQLiteDatabase sqLiteDatabase;
    /**
     * Set together with sqLiteDatabase by the older helpers; a new StationSqlHelper is built on
     * each call instead of one being kept for reuse.
     */
    public static StationSqlHelper stationSqlHelper;
    /**
     * Fallback for the login "Result" preference that GetSavedUserId reads.
     */
    public static final int DEFAULT_RES = 0;
    /**
     * Stored user id while nobody is signed in; getAllSyncPermissions compares against it to
     * decide whether auto sync may run.
     */
    public static final long DEFAULT_USER_ID = -1;
    /**
     * Index into SERVERS used when the ServerSwitcher preference has never been written.
     */
    public static int DefaultServer = 0;
    /**
     * Base of the older account, country, favourite and search endpoints below; ServerSwitcher
     * does not change it, so every URL built from it stays on this host.
     */
    public static String ServiceUrlBase = "http://host-a.example//stations";
    /**
     * Current mirror; ServerSwitcher replaces it with an entry of SERVERS and rebuilds part of the
     * URLs derived from it.
     */
    public static String ServiceUrlSwitcher = "http://host-a.example/stations";
    public static String ServiceUrlSwitcher1 = "http://host-b.example/stations";
    public static String ServiceUrlSwitcher2 = "http://host-c.example/stations";
    public static String ServiceUrlSwitcher3 = "http://host-b.example/stations";
    public static String ServiceUrlSwitcher4 = "http://host-d.example/stations";
    public static String ServiceUrlSwitcher5 = "http://host-b.example/stations";
    public static String ServiceUrlSwitcher6 = "http://host-e.example/stations";
    public static String ServiceUrlSwitcher7 = "http://host-f.example/stations";
    public static String ServiceUrlSwitcher8 = "http://host-g.example/stations";
    public static String ServiceUrlSwitcher9 = "http://host-h.example/stations";
    public static String ServiceUrlSwitcher10 = "http://host-i.example/stations";

    /**
     * Shared key handed to Security.encrypt in SendJsonObject and to Security.decrypt in getJson;
     * both sides of an exchange must use the same key.
     */
    public static final String Key = "CHANGE_ME_KEY_16";
    public static final String KeyLink = "CHANGE_ME_LINK16";
    /**
     * Filled from the mirror fields when the class loads, in the order they are declared above; a
     * later change to ServiceUrlSwitcher does not alter this array, and ServerSwitcher picks the
     * next mirror from it by index.
     */
    public static String[] SERVERS = {ServiceUrlSwitcher, ServiceUrlSwitcher1, ServiceUrlSwitcher2,
            ServiceUrlSwitcher3, ServiceUrlSwitcher4, ServiceUrlSwitcher5,
            ServiceUrlSwitcher6, ServiceUrlSwitcher7, ServiceUrlSwitcher8,
            ServiceUrlSwitcher9, ServiceUrlSwitcher10};
    /**
     * These URLs are concatenated once when the class loads, using the base value of that moment;
     * assigning ServiceUrlBase later would not update any of them.
     */
    public static String LoginUrl = ServiceUrlBase + "/Android_login.php";
    public static String LoginForgot = ServiceUrlBase + "/Android_forgot.php";
    public static String LoginForgotValidation = ServiceUrlBase + "/Android_forgot_validation.php";
    public static String SigninUrl = ServiceUrlBase + "/Android_sign_in.php";
    public static String AcivationUrl = ServiceUrlBase + "/Android_Account_Activation.php";
    public static String CountriesURL = ServiceUrlBase + "/Android_country.php";
    public static String RegionsURL = ServiceUrlBase + "/Android_region.php";
    public static String StationURLByRegion = ServiceUrlBase + "/Android_Station_by_region.php";
    public static String StationsURL = ServiceUrlBase + "/Android_Station_by_country.php";
    public static String StationsURL_byGenre = ServiceUrlBase + "/Android_Station_By_Genre.php";
    /**
     * The ...2 URLs, CitiesURL and the others below are built from ServiceUrlSwitcher at class
     * load; ServerSwitcher rebuilds only CountriesURL2, RegionsURL2, StationURLByRegion2,
     * StationsURL2, StationsURL_byGenre2 and StationsSearch2, so the rest keep the mirror they
     * were built with.
     */
    public static String CountriesURL2 = ServiceUrlSwitcher + "/Android_country.php";
    public static String RegionsURL2 = ServiceUrlSwitcher + "/Android_region.php";
    public static String StationURLByRegion2 = ServiceUrlSwitcher + "/Android_Station_by_region.php";
    public static String StationURLByCity2 = ServiceUrlSwitcher + "/Android_Station_by_city.php";
    public static String StationsURL2 = ServiceUrlSwitcher + "/Android_Station_by_country.php";
    public static String StationsURL_byGenre2 = ServiceUrlSwitcher + "/Android_Station_By_Genre.php";
    public static String StationsSearch2 = ServiceUrlSwitcher + "/Android_Search_Station.php";
    public static String CitiesURL = ServiceUrlSwitcher + "/Android_city.php";
    public static String Station_IcyData = ServiceUrlBase + "/Android_Icy_Data.php";
    public static String AllGenre = ServiceUrlBase + "/Android_All_Genre.php";
    public static String StationsLogoUrl = ServiceUrlBase + "/Radio_logo/";
    public static String StationsFavouriteUrl = ServiceUrlBase + "/Android_favourite_stations.php";
    public static String BookmarksUrl = ServiceUrlBase + "/Android_down_bookmarks.php";
    public static String StationsSynchroUrl = ServiceUrlBase + "/Android_Synchro.php";
    public static String StationsSynchroBookMarkUrl = ServiceUrlBase + "/Android_Synchro_BookMark.php";
    public static String StationsSearch = ServiceUrlBase + "/Android_Search_Station.php";
    public static String StationsSearchCountryCode = ServiceUrlBase + "/Android_Search_Station_CountryCode.php";
    public static String StationOfTheDay = ServiceUrlBase + "/Android_station_day.php";
    public static String updatorCheckerUrl = ServiceUrlSwitcher + "/Android_Updator_Checker.php";
    public static String UpGradeFavStationUrl = ServiceUrlSwitcher + "/Android_UpGrade_Fav_Station.php";
    public static String StationsSearch3 = ServiceUrlSwitcher + "/Android_Search_Station3.php";
    public static String trendingURL = ServiceUrlSwitcher + "/Android_Trending.php";
    public static String trendingTopURL = ServiceUrlSwitcher + "/Android_Trending_Top.php";
    public static String StationByLang = ServiceUrlSwitcher + "/Android_Station_By_Lang.php";
    public static String StationsURL_Network = ServiceUrlSwitcher + "/Android_Station_By_Network.php";
    public static String StreamsByCode = ServiceUrlSwitcher + "/Android_Streams_By_Code.php";
    public static String AllLangs = ServiceUrlSwitcher + "/Android_All_Langs.php";
    public static String LastStationGrabber = ServiceUrlSwitcher + "/Android_Last_Station_Grabber.php";
    public static String last_station_checker = ServiceUrlSwitcher + "/Android_Last_Station_Checker.php";
    public static String StationsSynchroUrlCustomStation = ServiceUrlSwitcher + "/Android_Synchro_Custom_Station.php";
    public static String StationsSynchroUrlCustomStationDownload = ServiceUrlSwitcher + "/Android_Synchro_Custom_Station_Download.php";
    public static String GetCustomRadio = ServiceUrlSwitcher + "/Android_Custom_Radio.php";
    public static String sync_stationURL = ServiceUrlSwitcher + "/Android_Sync_Station.php";
    public static String sync_stationURLAuto = ServiceUrlSwitcher + "/Android_Sync_Station_Auto.php";
    public static String sync_BookmarkURL = ServiceUrlSwitcher + "/Android_Sync_Bookmark.php";
    public static String sync_CustomRadioURL = ServiceUrlSwitcher + "/Android_Sync_Custom_Radio.php";
    public static String token_registerURL = ServiceUrlSwitcher + "/Android_Token_Register.php";
    public static String SmartSuggestion = ServiceUrlSwitcher + "/Android_Smart_Suggestion.php";
    public static String DiscoverSuggestion = ServiceUrlSwitcher + "/Android_Discover_Suggestion.php";
    public static String GetRadarUrl = ServiceUrlSwitcher + "/Android_Radar.php";
    public static String GetReportUrl = ServiceUrlSwitcher + "/Android_Report.php";
    public static String getTrendingUrl = ServiceUrlSwitcher + "/Android_Send_Trending.php";
    public static String CountryInfo = "http://ip-api.com/json/";
    /**
     * Characters CheckSpecialChar looks for; the space is among them, so any text containing a
     * space counts as having a special character.
     */
    public static char[] cs = new char[]{' ', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '-', '[', ']', ';', ',', '/', '{', '}', '|', ':', '<', '>', '?', '~',
            '\'', '"', '`', '|', '\\', '£', '€'};
    /**
     * Locales the app offers; GetCurrentAvailableLanguage matches the device locale here first
     * exactly and then by its two-letter prefix, where the first entry with that prefix wins, so
     * every English locale falls back to en-US.
     */
    public final static String[] Languages = {"en-US", "de-DE", "en-US", "fr-FR", "it-IT", "nl-NL", "sv-SE", "zh-CN", "zh-TW", "pt-PT", "ja-JP", "ru-RU", "da-DK", "fi-FI", "cs-CZ", "pl-PL"
            , "ko-KR", "ar-SA", "el-GR", "tr-TR", "hu-HU", "es-ES"};
    public static int PORT = 80;
    /**
     * Localised error messages, empty strings until InitDatabaseErrors copies them from resources;
     * previousNextStation and previousNextStationFromActivity show Error05 in a toast.
     */
    public static String Error01 = "";
    public static String Error02 = "";
    public static String Error03 = "";
    public static String Error04 = "";
    public static String Error05 = "";
    public static String Error06 = "";
    public static String Error07 = "";
    public static String Error08 = "";
    public static String Error09 = "";
    public static String Error10 = "";
    public static String Error11 = "";
    public static String Error12 = "";
    public static String Error13 = "";
    public static String Error14 = "";
    public static String Error15 = "";
    public static String Error16 = "";
    public static String Error17 = "";
    public static String Error18 = "";
    public static String Error19 = "";
    public static String Error20 = "";
    public static String Error21 = "";
    public static String Error22 = "";
    public static String Error23 = "";
    public static String Error24 = "";
    public static String Error25 = "";
    /**
     * Limits enforced by checkMaxFavStation, checkMaxFavSong and checkMaxCustomStation through
     * CheckMax, which reports full once the row count reaches the limit.
     */
    public static final int MAX_FAV_STATIONS = 200;
    public static final int MAX_FAV_SONGS = 500;
    public static final int MAX_CUSTOM_STATIONS = 100;
    /**
     * Defaults returned when the matching preference is missing; the string ones are compared with
     * "1" by the settings readers, so "0" leaves each option off, and DefaultNotifyPeriod counts
     * hours.
     */
    public static final String DefaultRecMode = "0";
    public static final String DefaultAutoSync = "0";
    public static final String DefaultNotifyAddRadio = "0";
    public static final int DefaultNotifyPeriod = 24;
    /**
     * Instance field, so none of the static helpers here can reach it.
     */
    ProgressDialog dialog = null;


/**
 * True on API level 19 and above.
 */
public static boolean checkAndroidVersion() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}

    /**
     * Loads all 25 messages from resources; a NullPointerException, such as one from a null
     * context, is swallowed and leaves the fields as they were.
     */
    public static void InitDatabaseErrors(Context context)
    {try {
        Error01 = context.getResources().getString(R.string.Database_Error1);
        Error02 = context.getResources().getString(R.string.Database_Error2);
        Error03 = context.getResources().getString(R.string.Database_Error3);
        Error04 = context.getResources().getString(R.string.Database_Error4);
        Error05 = context.getResources().getString(R.string.Database_Error5);
        Error06 = context.getResources().getString(R.string.Database_Error6);
        Error07 = context.getResources().getString(R.string.Database_Error7);
        Error08 = context.getResources().getString(R.string.Database_Error8);
        Error09 = context.getResources().getString(R.string.Database_Error9);
        Error10 = context.getResources().getString(R.string.Database_Error10);
        Error11 = context.getResources().getString(R.string.Database_Error11);
        Error12 = context.getResources().getString(R.string.Database_Error12);
        Error13 = context.getResources().getString(R.string.Database_Error13);
        Error14 = context.getResources().getString(R.string.Database_Error14);
        Error15 = context.getResources().getString(R.string.Database_Error15);
        Error16 = context.getResources().getString(R.string.Database_Error16);
        Error17 = context.getResources().getString(R.string.Database_Error17);
        Error18 = context.getResources().getString(R.string.Database_Error18);
        Error19 = context.getResources().getString(R.string.Database_Error19);
        Error20 = context.getResources().getString(R.string.Database_Error20);
        Error21 = context.getResources().getString(R.string.Database_Error21);
        Error22 = context.getResources().getString(R.string.Database_Error22);
        Error23 = context.getResources().getString(R.string.Database_Error23);
        Error24 = context.getResources().getString(R.string.Database_Error24);
        Error25 = context.getResources().getString(R.string.Database_Error25);
    }
    catch (NullPointerException ex){}
    }

    /**
     * Advances to the next mirror in SERVERS, stores its index in the ServerSwitcher preferences
     * and rebuilds six derived URLs; each call moves exactly one step.
     */
    public static void ServerSwitcher(Context context) {
        SharedPreferences Share = context.getSharedPreferences("ServerSwitcher", Context.MODE_PRIVATE);
        int GetCurrentServer = Share.getInt("ServerSwitcherNumber", Database.DefaultServer);
        Log.e("ServerSwitcher CURRENT", GetCurrentServer + " " + SERVERS[GetCurrentServer]);
        // Wraps around the array: with 11 mirrors, stored index 10 becomes (10 + 1) % 11 = 0, the
        // first mirror again.
        GetCurrentServer = (GetCurrentServer + 1) % Database.SERVERS.length;
        SharedPreferences.Editor editor = Share.edit();
        editor.putInt("ServerSwitcherNumber", GetCurrentServer);
        // commit writes synchronously, so the new index is stored before the URLs change.
        editor.commit();
        Log.e("ServerSwitcher CHANGE TO-->", GetCurrentServer + " " + SERVERS[GetCurrentServer]);
        ServiceUrlSwitcher = SERVERS[GetCurrentServer];
        // The derived URLs must be rebuilt by hand because they were concatenated when the class
        // loaded and do not follow ServiceUrlSwitcher on their own.
        CountriesURL2 = ServiceUrlSwitcher + "/Android_country.php";
        RegionsURL2 = ServiceUrlSwitcher + "/Android_region.php";
        StationURLByRegion2 = ServiceUrlSwitcher + "/Android_Station_by_region.php";
        StationsURL2 = ServiceUrlSwitcher + "/Android_Station_by_country.php";
        StationsURL_byGenre2 = ServiceUrlSwitcher + "/Android_Station_By_Genre.php";
        StationsSearch2 = ServiceUrlSwitcher + "/Android_Search_Station.php";
    }

    /**
     * Deletes the app cache directory with all its contents, including the directory itself; any
     * exception is ignored and leaves whatever was not yet deleted.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth first: children are removed before their parent, since File.delete fails on a
     * non-empty directory; the first child that cannot be deleted stops the walk and returns
     * false, leaving the remaining entries in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // For a plain file this is the only step taken, so deleteDir also deletes single files and
        // returns whether that worked.
        return dir.delete();
    }

    /**
     * Returns the first entry of Languages that shares the two-letter prefix of Language, or ""
     * when none does; for example "pt-BR" gives "pt-PT" and "sw-KE" gives "".
     */
    public static String IndexLanguage(String Language) {
        // Language needs at least two characters, otherwise substring throws.
        String GetIso2 = Language.substring(0, 2);
        Log.e("IndexLanguage", GetIso2);
        String GetIso2Result="";
        String GetAvilableIso="";
        for(String s : Languages)
        {
            GetAvilableIso = s.substring(0,2);
            Log.e("IndexLanguage GetAvilableIso", GetAvilableIso);
            if(GetIso2.equals(GetAvilableIso))
            {
                Log.e("IndexLanguage RETURNED", s);
                return s;
            }
        }
        return GetIso2Result;
    }

    /**
     * Turns the default locale into one of Languages: an exact match is kept, otherwise the prefix
     * match from IndexLanguage, otherwise en-US.
     */
    public static String GetCurrentAvailableLanguage() {
        // Locale.toString joins parts with underscores, such as "de_AT", hence the replace;
        // "de-AT" is not listed, so IndexLanguage maps it to "de-DE", and a tag with a script such
        // as "zh_CN_#Hans" becomes "zh-CN-#Hans" and falls back to "zh-CN" by prefix.
        String Language = Locale.getDefault().toString();
        Language = Language.replace("_", "-");
        if (!Arrays.asList(Languages).contains(Language)) {
            if (IndexLanguage(Language).isEmpty()) {
                Language = "en-US";
            } else
                Language = IndexLanguage(Language);
        }
        return Language;
    }

    /**
     * Creates a new Typeface from the bundled asset on every call; nothing is cached between
     * calls.
     */
    public static Typeface GetFont(Context ctx)
    {
        return Typeface.createFromAsset(ctx.getAssets(),"fonts/RobotoCondensed-Bold.ttf");
    }
    /**
     * Posts the trimmed DataToSend under the form name Identifier, plus the device locale and
     * Page, and returns the decrypted reply as JSON; network errors propagate to the caller, while
     * a failed read or a reply that is not JSON after decryption gives null.
     */
    public static JSONObject getJson(String Url, String Identifier, String DataToSend , int Page) throws ClientProtocolException, IOException
    {
        String Language = Locale.getDefault().toString();
        Log.i("getJson", "Starting..." + Language);
        JSONObject jObj = null;
        HttpParams httpParams = new BasicHttpParams();
        final HttpParams httpParameters = new BasicHttpParams();
        // Both connecting and waiting for data time out after 30 seconds each.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(Url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        // Only DataToSend is trimmed; it must not be null, since trim is called on it directly.
        nameValuePairs.add(new BasicNameValuePair(Identifier, DataToSend.trim()));
        nameValuePairs.add(new BasicNameValuePair("language",Language));
        nameValuePairs.add(new BasicNameValuePair("Page", Page + ""));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Runs on the calling thread; Android rejects network calls on the main thread, so callers
        // must already be on a background thread.
        HttpResponse response = httpclient.execute(httppost);
        Log.e("STATUS" , response.getStatusLine().getStatusCode() + "");
        response.setParams(httpParams);
        InputStream is = response.getEntity().getContent();
        Log.i("getJson", "Got Response...");
        String json = "";
        // Get Our JSon In One String
        try {
            // Read as UTF-8 line by line, each line getting a trailing newline, so the text passed
            // on always ends with "\n" unless the body is empty.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            is.close();
            json = sb.toString();
            Log.e("JSON", json);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            return jObj;
        }

        // Convert Our JSON String to real JSON
        try {
            // The body is ciphertext that Security.decrypt with the shared Key turns into JSON
            // text; only JSONException is caught here, so any other exception from decrypt reaches
            // the caller.
            String Decryptor = Security.decrypt(json,Key);
            Log.e("Decryptor BEFORE", Decryptor);
            jObj = new JSONObject(Decryptor);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            jObj = null;
        }
        return jObj;
    }


    /**
     * Posts only the locale and returns the reply's SERVER_MESSAGE, or "" when the body cannot be
     * read or has no such key; unlike getJson the reply is parsed as plain JSON without
     * decryption.
     */
    public static String CheckMaintenance(String Url) throws ClientProtocolException, IOException
    {
        String Language = Locale.getDefault().toString();
        Log.i("getJson CheckMaintenance", "Sta\trting..." + Language);
        String Message = "";
        HttpParams httpParams = new BasicHttpParams();
        final HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 20000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(Url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("language",Language));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpResponse response = httpclient.execute(httppost);
        Log.e("STATUS" , response.getStatusLine().getStatusCode() + "");
        response.setParams(httpParams);
        InputStream is = response.getEntity().getContent();
        Log.i("getJson", "Got Response...");
        String json = "";
        // Get Our JSon In One String
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            is.close();
            json = sb.toString();
            Log.e("JSON", json);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            return Message;
        }

        // Convert Our JSON String to real JSON
        try {
            JSONObject jObj = new JSONObject(json);
            Message = jObj.getString("SERVER_MESSAGE");
            Log.e("JSON Message",Message);
        } catch (JSONException e) {
            Log.e("JSON Parser 2", "Error parsing data " + e.toString());
            Message = "";
        }
        finally
        {
            // Returning from finally discards any exception still pending from the try block, so
            // every parse problem ends here with the current Message.
            return  Message;
        }
    }

    /**
     * Sends a POST with no body and parses the reply as plain JSON; every failure, the network
     * included, is logged and becomes null, so callers only need to test for null.
     */
    public static JSONObject getJsonCountry(String Url) {

        JSONObject jObj = null;
        try {
            Log.i("getJson", "Starting...");
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            InputStream is = httpEntity.getContent();
            String json = "";
            // Get Our JSon In One String
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();
                json = sb.toString();
                Log.e("JSON", json);
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
                return jObj;
            }

            // Convert Our JSON String to real JSON
            try {
                jObj = new JSONObject(json);
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
                jObj = null;
            }


        } catch (Exception e) {
            Log.i("login", e.getMessage());
            jObj = null;
        }
        return jObj;
    }


    /**
     * Encrypts the JSON payload with the shared Key and posts it as the single form field
     * Identifier; the reply is parsed as plain JSON without decryption, and any failure gives
     * null.
     */
    public static JSONObject SendJsonObject(String Url, String Identifier, JSONObject DataToSend) {

        JSONObject jObj = null;
        try {
            Log.i("getJson", "Starting...");
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            Log.i("DataToSend BEFORE", DataToSend + "");
            // A null DataToSend throws here and, like every other failure in this method, ends as
            // a null result.
            String EncryptDataToSend = Security.encrypt(DataToSend.toString(), Key);
            Log.i("DataToSend AFTER", EncryptDataToSend + "");
            nameValuePairs.add(new BasicNameValuePair(Identifier, EncryptDataToSend + ""));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            InputStream is = httpEntity.getContent();
            String json = "";
            // Get Our JSon In One String
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();
                json = sb.toString();
                Log.e("JSON", json);
            } catch (Exception e) {
                return jObj;
            }

            // Convert Our JSON String to real JSON
            try {
                jObj = new JSONObject(json);
                Log.e("JSON", jObj.toString());
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
                jObj = null;
            }


        } catch (Exception e) {
            Log.i("login", "errrror");
            jObj = null;
        }
        return jObj;
    }

    /**
     * Queries a public image search service for DataToSend followed by the word cover and returns
     * its JSON reply, or null on any failure; the connection is released in finally on every path.
     */
    public static JSONObject getJsonGoogleImage(String DataToSend) {
        JSONObject jObj = null;
        HttpURLConnection urlConnection = null;
        try {
            Log.e("getJsonGoogleImage", DataToSend + "");
            if (DataToSend == "" || DataToSend == null) {
                Log.e("DataToSend", "DataToSend..." + DataToSend);
            }
            Log.i("getJsonnnnn", "Starting..." + DataToSend);
            // URLEncoder form-encodes the term, so spaces become '+'; a null DataToSend throws
            // here and ends as a null result.
            final String Url = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=" + URLEncoder.encode(DataToSend, "UTF-8") + "+cover&imgsz=small|medium";
            Log.e("getJson URL", "getJsonGoogleImage:" + Url);
            URL url = new URL(Url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only connecting is limited, to 3 seconds; reading uses the connection's defaults.
            urlConnection.setConnectTimeout(3000);
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder sb = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null; ) {
                sb.append(line + "\n");
            }

            inputStream.close();
            String json = sb.toString();
            Log.e("JSON", json);
            try {
                jObj = new JSONObject(json);

            } catch (JSONException e) {
                return jObj;

            }
            return jObj;
        } catch (Exception ex) {
            return jObj;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Same flow as getJsonGoogleImage, sending DataToSend as the search term to the public iTunes
     * search service.
     */
    public static JSONObject getJsonItunes(String DataToSend) {
        JSONObject jObj = null;
        HttpURLConnection urlConnection = null;
        try {
            Log.e("getJsonGoogleImage", DataToSend + "");
            if (DataToSend == "" || DataToSend == null) {
                Log.e("DataToSend", "DataToSend..." + DataToSend);
            }
            Log.i("getJsonnnnn", "Starting..." + DataToSend);
            final String Url = "http://ax.itunes.apple.com/WebObjects/MZStoreServices.woa/wa/wsSearch?term=" + URLEncoder.encode(DataToSend, "UTF-8");
            Log.e("getJson URL", "getJsonItunes:" + Url);
            URL url = new URL(Url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3000);
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder sb = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null; ) {
                sb.append(line + "\n");
            }

            inputStream.close();
            String json = sb.toString();
            Log.e("JSON", json);
            try {
                jObj = new JSONObject(json);

            } catch (JSONException e) {
                return jObj;

            }
            return jObj;
        } catch (Exception ex) {
            return jObj;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Splits DataToSend as "Artist - Title" with getArtist and getTitle, asks a public track info
     * service about that pair, and returns its JSON reply or null.
     */
    public static JSONObject getJsonFromLastFM(String DataToSend) {
        Log.e("getJsonFromLastFM", "Starting");
        JSONObject jObj = null;
        HttpURLConnection urlConnection = null;
        String Artist = null;
        String Track = null;
        try
        {
            // Both parts come from the first " - " separator; getTitle starts two characters past
            // its index and trims the leading space.
            Artist = getArtist(DataToSend);
            Track = getTitle(DataToSend);
            Log.e("getJsonFromLastFM", Artist);
            Log.e("getJsonFromLastFM", Track);
        }catch (IOException ex){}
        Log.e("getJsonFromLastFM", "Still working");

        try {
            // When either part stayed null, the request is skipped by throwing into the catch
            // below, which returns null.
            if (Artist == null || Track == null) {
                throw new Exception("No Artist or Track information");
            }
            Log.e("getJsonnnnn", "Starting..." + Artist + " " + Track);
            // Artist and track are encoded separately, so a '&' or space inside either cannot
            // split or break the query string.
            final String Url = "http://ws.audioscrobbler.com/2.0/?method=track.getInfo&api_key=YOUR_LASTFM_API_KEY&artist=" + URLEncoder.encode(Artist, "UTF-8") + "&track=" + URLEncoder.encode(Track, "UTF-8") + "&format=json";
            Log.e("getJson URL", "getJsonGoogleImage:LFM :" + Url);
            URL url = new URL(Url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3000);
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder sb = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null; ) {
                sb.append(line + "\n");
            }

            inputStream.close();
            String json = sb.toString();
            Log.e("JSON", json);
            try {
                jObj = new JSONObject(json);

            } catch (JSONException e) {
                return jObj;

            }
            return jObj;
        } catch (Exception ex) {
            return jObj;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * True whenever the system reports an active network; whether that network is actually
     * connected is not checked.
     */
    public static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        Log.i("activeNetworkInfo", activeNetworkInfo + "");
        return activeNetworkInfo != null;
    }

    /**
     * Reachability probe for a stream URL: resolves the host, then opens and closes a TCP socket
     * within 10 seconds without sending any HTTP request; a malformed URL throws before the probe,
     * and every later failure gives false.
     */
    public static boolean IsStationAlive(String urlString) throws MalformedURLException {
        boolean exists = false;
        URL url = new URL(urlString);
        int port = 0;
        // URL.getPort returns -1 when the URL names no port, so such a URL is probed on port 80.
        if (url.getPort() == -1) {
            port = 80;
        } else {
            port = url.getPort();
        }

        try {
            Log.i("IsServerAlive", "starting");
            InetAddress inetaddress = InetAddress.getByName(new URL(urlString).getHost());
            String ip = inetaddress.getHostAddress();
            Log.i("IsServerAlive", ip + ":" + port);
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            Socket sock = new Socket();
            int timeoutMs = 10000;
            try {
                sock.connect(sockaddr, timeoutMs);
            } finally {
                sock.close();
            }
            exists = true;
            Log.i("exists", exists + "");
        } catch (Exception e) {
            Log.i("exists", exists + "");
        } finally {
            // Returning from finally yields false for any exception before exists is set,
            // including one raised by close.
            return exists;
        }
    }

    /**
     * Same socket probe as IsStationAlive, with the caller's port and a 5 second limit; here a
     * malformed URL also gives false instead of throwing.
     */
    public static boolean IsServerAlive(String urlString, int port) {
        boolean exists = false;

        try {
            Log.i("IsServerAlive", "starting");
            InetAddress inetaddress = InetAddress.getByName(new URL(urlString).getHost());
            String ip = inetaddress.getHostAddress();
            Log.i("IsServerAlive", ip + ":" + port);
            SocketAddress sockaddr = new InetSocketAddress(ip, port);
            Socket sock = new Socket();
            int timeoutMs = 5000;
            try {
                sock.connect(sockaddr, timeoutMs);
            } finally {
                sock.close();
            }
            exists = true;
            Log.i("exists", exists + "");
        } catch (Exception e) {
            Log.i("exists", exists + "");
        } finally {
            return exists;
        }
    }

    /**
     * Looks only in the app's private files directory; FileName must be a bare name, since
     * getFileStreamPath throws on a name containing a path separator.
     */
    public static boolean CheckFileExist(Context context, String FileName) {
        File file = context.getFileStreamPath(FileName);
        return file.exists();
    }

    /**
     * The clear helpers below each empty one table by deleting with a null where clause, which
     * removes every row while keeping the table itself.
     */
    public static void ClearDatabaseTable(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("station", null, null);
        sqLiteDatabase.close();
        Log.i("ClearDatabaseTable station", "Cleared");
    }

    public static void ClearDatabaseTable_Bookmark(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("bookmark", null, null);
        sqLiteDatabase.close();
        Log.i("ClearDatabaseTable songs", "Cleared");
    }

    public static void ClearDatabaseTable_recent(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("recent", null, null);
        sqLiteDatabase.close();
        Log.i("ClearDatabaseTable songs", "Cleared");
    }

    public static void ClearDatabaseTable_myradios(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("myradios", null, null);
        sqLiteDatabase.close();
        Log.i("myradios  ", "Cleared");
    }

    public static void ClearDatabaseTable_History(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("history", null, null);
        sqLiteDatabase.close();
        Log.i("ClearDatabaseTable history", "Cleared");
    }

    public static void ClearDatabaseTable_Record(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("record", null, null);
        sqLiteDatabase.close();
        Log.i("ClearDatabaseTable record", "Cleared");
    }

    public static void ClearDatabaseCrrentStation(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("Current_station", null, null);
        sqLiteDatabase.close();
        Log.i("ClearDatabaseCrrentStation ", "Cleared");
    }

    public static void ClearDatabaseGenres(Context context) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("genres", null, null);
        sqLiteDatabase.close();
        Log.i("genres ", "Cleared");
    }

    /**
     * Deletes the favourite whose id equals station_id; the integer is written into the where
     * clause directly, and an id that matches nothing deletes nothing without an error.
     */
    public static void RemoveFromFavourites(Context context, int station_id) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("station", "id=" + station_id, null);
        sqLiteDatabase.close();
        Log.i("RemoveFromFavourites", "removed");
    }

    /**
     * Returns whether at least one bookmark row was removed.
     */
    public static boolean RemoveFromBookmark(Context context, int bookmark_id) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        int count = sqLiteDatabase.delete("bookmark", "id=" + bookmark_id, null);
        sqLiteDatabase.close();
        Log.i("RemoveFromFbookmark", "removed " + count);
        if (count > 0) {
            return true;
        } else
            return false;
    }

    /**
     * Custom radios are matched by station_code, passed as a bound ? argument.
     */
    public static boolean RemoveFromMyRadios(Context context, String station_code) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        int count = sqLiteDatabase.delete("myradios", "station_code=?", new String[]{String.valueOf(station_code)});
        sqLiteDatabase.close();
        Log.i("RemoveFromMyRadios", "removed " + count);
        if (count > 0) {
            return true;
        } else
            return false;
    }

    /**
     * Deletes the record rows whose song_name equals filename and returns true when at least one
     * matched; exceptions are printed and reported as false.
     */
    public static boolean RemoveFromRecord(Context context, String filename) {
        int count = 0;
        try {
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            count = sqLiteDatabase.delete("record", "song_name=?", new String[]{String.valueOf(filename)});
            sqLiteDatabase.close();
            Log.i("RemoveFromRecord", "removed " + count);
        }
        catch (Exception ex){ex.printStackTrace();}
        sqLiteDatabase.close();
        stationSqlHelper.close();
        if (count > 0) {
            return true;
        } else
            return false;
    }

    /**
     * Copies every Station field except the id into a new myradios row, with the current time in
     * milliseconds and the logo as PNG bytes; the database is the caller's, but this method closes
     * it after success, insert failure or an exception, and leaves it open only after an
     * OutOfMemoryError.
     */
    public static boolean InsertMyRadio(Context context, SQLiteDatabase sqLiteDatabase, Station station) {
        try {
            Log.i("InsertDataIntoLocalDataBase RECENT", station.StationId + "");
            BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
            Date todayJavaUtilDate = new Date();
            java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
            ByteArrayOutputStream objectByteArrayOutputStream = new ByteArrayOutputStream();
            byte[] stationLogoBytes = null;

            // Get Columns
            int stationId = station.StationId;
            String station_code = station.station_code;
            String name = station.name;
            String slogan = station.slogan;
            String frequency = station.frequency;
            String band = station.band;
            String url = station.url;
            String twitter_id = station.twitter_id;
            String logo = station.logo;
            String location = station.location;
            String description = station.description;
            String email = station.email;
            String phone = station.phone;
            String mailing_address = station.mailing_address;
            String language = station.language;
            String language_id = station.language_id;
            String genre_id = station.genre_id;
            String genre_name = station.genre_name;
            String region_id = station.region_id;
            String region_name = station.region_name;
            String tz = station.tz;
            String tz_offset = station.tz_offset;
            String content_classification = station.content_classification;
            int link_id = station.link_id;
            String listen_url = station.listen_url;
            String bitrate = station.bitrate;
            String media_type = station.media_type;
            String is_direct = station.is_direct;
            Bitmap station_logo = station.StationLogo;


            try {
                // A null logo makes compress throw; the empty catch leaves stationLogoBytes null
                // and the row gets a NULL StationLogo.
                station_logo.compress(Bitmap.CompressFormat.PNG, 100, objectByteArrayOutputStream);
                stationLogoBytes = objectByteArrayOutputStream.toByteArray();
            } catch (Exception ex) {
            }
            ContentValues ContentValuesStations = new ContentValues();
            ContentValuesStations.put("station_code", station_code);
            ContentValuesStations.put("name", name);
            ContentValuesStations.put("slogan", slogan);
            ContentValuesStations.put("frequency", frequency);
            ContentValuesStations.put("band", band);
            ContentValuesStations.put("url", url);
            ContentValuesStations.put("twitter_id", twitter_id);
            ContentValuesStations.put("logo", logo);
            ContentValuesStations.put("location", location);
            ContentValuesStations.put("description", description);
            ContentValuesStations.put("email", email);
            ContentValuesStations.put("phone", phone);
            ContentValuesStations.put("mailing_address", mailing_address);
            ContentValuesStations.put("language", language);
            ContentValuesStations.put("language_id", language_id);
            ContentValuesStations.put("genre_id", genre_id);
            ContentValuesStations.put("genre_name", genre_name);
            ContentValuesStations.put("region_id", region_id);
            ContentValuesStations.put("region_name", region_name);
            ContentValuesStations.put("tz", tz);
            ContentValuesStations.put("tz_offset", tz_offset);
            ContentValuesStations.put("content_classification", content_classification);
            ContentValuesStations.put("link_id", link_id);
            ContentValuesStations.put("listen_url", listen_url);
            ContentValuesStations.put("bitrate", bitrate);
            ContentValuesStations.put("media_type", media_type);
            ContentValuesStations.put("is_direct", is_direct);
            ContentValuesStations.put("inserted_at", timestamp.getTime());

            if (stationLogoBytes == null) {
                ContentValuesStations.putNull("StationLogo");
            } else
                ContentValuesStations.put("StationLogo", stationLogoBytes);

            // insert returns -1 on failure; its second argument is the nullColumnHack, naming the
            // column SQLite may set to NULL when no values are given.
            if (sqLiteDatabase.insert("myradios", "description", ContentValuesStations) == -1) {
                sqLiteDatabase.close();
                return false;
            }
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");
            sqLiteDatabase.close();
            return true;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            sqLiteDatabase.close();
            Log.i("Exception:InsertData", ex.getMessage());
            return false;
        }
    }

    /**
     * Same steps as InsertMyRadio, but the recent row keeps the station's own id, so
     * UpdateRecentStation can later find it by that id.
     */
    public static boolean InsertRecentStation(Context context, SQLiteDatabase sqLiteDatabase, Station station) {
        try {
            Log.i("InsertDataIntoLocalDataBase RECENT", station.StationId + "");
            BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
            Date todayJavaUtilDate = new Date();
            java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
            ByteArrayOutputStream objectByteArrayOutputStream = new ByteArrayOutputStream();
            byte[] stationLogoBytes = null;

            // Get Columns
            int StationId = station.StationId;
            String station_code = station.station_code;
            String name = station.name;
            String slogan = station.slogan;
            String frequency = station.frequency;
            String band = station.band;
            String url = station.url;
            String twitter_id = station.twitter_id;
            String logo = station.logo;
            String location = station.location;
            String description = station.description;
            String email = station.email;
            String phone = station.phone;
            String mailing_address = station.mailing_address;
            String language = station.language;
            String language_id = station.language_id;
            String genre_id = station.genre_id;
            String genre_name = station.genre_name;
            String region_id = station.region_id;
            String region_name = station.region_name;
            String tz = station.tz;
            String tz_offset = station.tz_offset;
            String content_classification = station.content_classification;
            int link_id = station.link_id;
            String listen_url = station.listen_url;
            String bitrate = station.bitrate;
            String media_type = station.media_type;
            String is_direct = station.is_direct;
            Bitmap station_logo = station.StationLogo;


            try {
                station_logo.compress(Bitmap.CompressFormat.PNG, 100, objectByteArrayOutputStream);
                stationLogoBytes = objectByteArrayOutputStream.toByteArray();
            } catch (Exception ex) {
            }
            ContentValues ContentValuesStations = new ContentValues();
            ContentValuesStations.put("id", StationId);
            ContentValuesStations.put("station_code", station_code);
            ContentValuesStations.put("name", name);
            ContentValuesStations.put("slogan", slogan);
            ContentValuesStations.put("frequency", frequency);
            ContentValuesStations.put("band", band);
            ContentValuesStations.put("url", url);
            ContentValuesStations.put("twitter_id", twitter_id);
            ContentValuesStations.put("logo", logo);
            ContentValuesStations.put("location", location);
            ContentValuesStations.put("description", description);
            ContentValuesStations.put("email", email);
            ContentValuesStations.put("phone", phone);
            ContentValuesStations.put("mailing_address", mailing_address);
            ContentValuesStations.put("language", language);
            ContentValuesStations.put("language_id", language_id);
            ContentValuesStations.put("genre_id", genre_id);
            ContentValuesStations.put("genre_name", genre_name);
            ContentValuesStations.put("region_id", region_id);
            ContentValuesStations.put("region_name", region_name);
            ContentValuesStations.put("tz", tz);
            ContentValuesStations.put("tz_offset", tz_offset);
            ContentValuesStations.put("content_classification", content_classification);
            ContentValuesStations.put("link_id", link_id);
            ContentValuesStations.put("listen_url", listen_url);
            ContentValuesStations.put("bitrate", bitrate);
            ContentValuesStations.put("media_type", media_type);
            ContentValuesStations.put("is_direct", is_direct);
            ContentValuesStations.put("inserted_at", timestamp.getTime());

            if (stationLogoBytes == null) {
                ContentValuesStations.putNull("StationLogo");
            } else
                ContentValuesStations.put("StationLogo", stationLogoBytes);

            if (sqLiteDatabase.insert("recent", "description", ContentValuesStations) == -1) {
                sqLiteDatabase.close();
                return false;
            }
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");
            sqLiteDatabase.close();
            return true;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            sqLiteDatabase.close();
            Log.i("Exception:InsertData", ex.getMessage());
            return false;
        }
    }


    /**
     * Changes only inserted_at, so loadStations and LoadRecentStations, which sort by it
     * descending, move this station to the top of the recent list.
     */
    public static void UpdateRecentStation(Context context, int station_id) {
        Date todayJavaUtilDate = new Date();
        java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("inserted_at", timestamp.getTime());
        sqLiteDatabase.update("recent", args, "id=" + station_id, null);
        sqLiteDatabase.close();
        Log.i("Updated", "Station" + station_id + " updated");
    }

    /**
     * Stores the cover bitmap as PNG bytes in every bookmark row with that song name; a null
     * bitmap or any database error is logged and nothing changes.
     */
    public static void UpdateArtWorkStation(Context context, String song_name, Bitmap Artwork) {
        try {
            song_name = song_name.replace("'", "'");
        } catch (Exception ex) {
        }
        try {
            try {
                Date todayJavaUtilDate = new Date();
                java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
                stationSqlHelper = new StationSqlHelper(context);
                sqLiteDatabase = stationSqlHelper.getWritableDatabase();

                ContentValues args = new ContentValues();
                byte[] ArtworkByte = null;
                ByteArrayOutputStream objectByteArrayOutputStream = new ByteArrayOutputStream();
                Artwork.compress(Bitmap.CompressFormat.PNG, 100, objectByteArrayOutputStream);
                ArtworkByte = objectByteArrayOutputStream.toByteArray();
                args.put("artwork", ArtworkByte);
                // The song name is a bound argument, so quotes inside it need no escaping.
                sqLiteDatabase.update("bookmark", args, "song_name=?", new String[]{String.valueOf(song_name)});
                sqLiteDatabase.close();
                Log.e("Updated", "Station SONG = " + song_name + " updated");
            } catch (OutOfMemoryError ex) {
                Log.e("ERROR", "Station SONG = " + song_name + " FAILED");
            } catch (Exception exc) {
                Log.e("ERROR", "Station SONG = " + song_name + " FAILED");
            }
        } catch (Exception ex) {
            Log.e("ERROR", "Station SONG = " + song_name + " FAILED");
        }
    }


    /**
     * Returns the id (column 0) and link_id (column 24) of every favourite in table order, the
     * list NextFavouriteStation steps through.
     */
    public static List<BothId> LoadIDFavouriteStation(Context context) {
        Log.i("LoadIDFavouriteStation", "CALLED");
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("station", null, null, null, null, null, null);
        List<BothId> StationsIds = new ArrayList<BothId>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            // Column 24 is link_id in the shared station layout that CursorToStation also reads.
            int link_id = cursor.getInt(24);
            Log.i("LoadIDFavouriteStation", id + " " + link_id);
            BothId bothId = new BothId(id, link_id);
            StationsIds.add(bothId);
        }
        cursor.close();
        sqLiteDatabase.close();
        return StationsIds;

    }


    /**
     * True when a bookmark with that song name has a non-null artwork blob; with several matches
     * the last row read decides, and any error gives false.
     */
    public static boolean ArtworkBookmarkExist(Context context, String song_name) {

        boolean exist = false;
        byte[] Artwork = null;
        try {
            song_name = song_name.replace("'", "'");
        } catch (Exception ex) {
        }

        try {
            Log.e("ArtworkBookmarkExist", "CALLED " + song_name);
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            String Selection = "song_name = ?";
            Cursor cursor = sqLiteDatabase.query("bookmark", null, Selection, new String[]{String.valueOf(song_name)}, null, null, null);
            Log.e("cursor", cursor.getCount() + "");

            while (cursor.moveToNext()) {
                // Column 5 of the bookmark table holds the artwork blob.
                Artwork = cursor.getBlob(5);
            }
            cursor.close();
            sqLiteDatabase.close();
            boolean bb = true;
            if (Artwork == null)
                bb = false;
            Log.e("ArtworkBookmarkExist", "EXIST " + bb);
            exist = (Artwork == null ? false : true);
        } catch (Exception ex) {
        }
        return exist;
    }


    /**
     * Returns the favourite with that id, or null when none matches or the read fails; the logo is
     * decoded back from its PNG blob.
     */
    public static Station LoadStationById(Context context, int Id) {
        Station currentStation = null;

        try {
            Log.i("LoadStationById", "CALLED " + Id);
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            String Selection = "id = " + Id;
            Cursor cursor = sqLiteDatabase.query("station", null, Selection, null, null, null, null);
            Log.i("cursor", cursor.getCount() + "");
            byte[] ByetStationLogo = null;


            // If several rows share the id, the last one read is the one returned.
            while (cursor.moveToNext()) {

                // Get Columns
                int StationId = cursor.getInt(0);
                String station_code = cursor.getString(1);
                String name = cursor.getString(2);
                String slogan = cursor.getString(3);
                String frequency = cursor.getString(4);
                String band = cursor.getString(5);
                String url = cursor.getString(6);
                String twitter_id = cursor.getString(7);
                String logo = cursor.getString(8);
                String location = cursor.getString(9);
                // Column 10 is countryCode, which InsertMyRadio and InsertRecentStation do not
                // write, so rows from those tables read it back as null.
                String countryCode = cursor.getString(10);
                String description = cursor.getString(11);
                String email = cursor.getString(12);
                String phone = cursor.getString(13);
                String mailing_address = cursor.getString(14);
                String language = cursor.getString(15);
                String language_id = cursor.getString(16);
                String genre_id = cursor.getString(17);
                String genre_name = cursor.getString(18);
                String region_id = cursor.getString(19);
                String region_name = cursor.getString(20);
                String tz = cursor.getString(21);
                String tz_offset = cursor.getString(22);
                String content_classification = cursor.getString(23);
                int link_id = cursor.getInt(24);
                String listen_url = cursor.getString(25);
                String bitrate = cursor.getString(26);
                String media_type = cursor.getString(27);
                String is_direct = cursor.getString(28);
                long time = cursor.getLong(29);

                ByetStationLogo = cursor.getBlob(30);
                Bitmap station_logo = null;
                try {
                    // A NULL blob makes .length throw; the catch leaves station_logo null rather
                    // than losing the whole row.
                    station_logo = BitmapFactory.decodeByteArray(ByetStationLogo, 0, ByetStationLogo.length);
                } catch (Exception ex) {
                }
                currentStation = new Station(StationId, station_code, name, slogan, frequency, band, url, twitter_id, logo,
                        location, countryCode, description, email, phone, mailing_address, language, language_id,
                        genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id,
                        listen_url, bitrate, media_type, is_direct, station_logo);
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
        }
        return currentStation;

    }


    /**
     * The signed in user's id from the ResultLogin preferences, or DEFAULT_USER_ID (-1) when none
     * was stored.
     */
    public static long GetSavedUserId(Context context) {
        SharedPreferences Share = context.getSharedPreferences("ResultLogin", Context.MODE_PRIVATE);
        int SavedResult = Share.getInt("Result", Database.DEFAULT_RES);
        return Share.getLong("user_id", Database.DEFAULT_USER_ID);
    }

    /**
     * Scans a playlist text for href="..." values and returns the first one whose request answers
     * HTTP 200 through OnLineStatus, or "-1" when none does.
     */
    public static String GetAsxLinks(String builder) {

        // Group 2 is the quoted value without whitespace; the attribute name must be all lower or
        // all upper case, and [ ]?+ allows one optional space on each side of '='.
        String source = "(href|HREF)[ ]?+=[ ]?+\"([\\S]+)\"";
        Pattern pattern = Pattern.compile(source);
        String s;
        Matcher m = pattern.matcher(builder);
        while (m.find()) {
            s = m.group(2);
            try {
                Log.d("database", s);
                // Each candidate costs a full HTTP request of up to 15 seconds per phase, tried in
                // order; a request that throws is printed and the next link is tried.
                if (OnLineStatus(s)) {
                    return s;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "-1";
    }

    /**
     * True when the text parses as a URL and also converts to a URI; toURI rejects some strings
     * URL accepts, such as ones containing spaces.
     */
    public static boolean isValidURL(String url) {

        /* Try creating a valid URL */
        try {
            new URL(url).toURI();
            return true;
        }

        // If there was an Exception
        // while creating URL object
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first http or https link in the text whose request gives status 200, or "-1"
     * when none does.
     */
    public static String GetHttpLinks(String builder) {
        // \S+ is greedy, but the last character must be neither whitespace nor a double quote, so
        // a link written inside quotes ends before the closing quote.
        String source = "https?://\\S+[^\\s\"]";
        Pattern pattern = Pattern.compile(source);
        String s;
        Matcher m = pattern.matcher(builder);
        while (m.find()) {
            s = m.group();
            Log.i("GetHttpLinks", s);
            try {
                if (OnLineStatus(s)) {
                    Log.i("RETURNED GetHttpLinks", s);
                    return s;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "-1";
    }


    /**
     * Connects to the URL and returns its HTTP status code; exceptions reach the caller, and the
     * connection is released in finally.
     */
    public static int getResponseCode(String urlString) throws MalformedURLException, IOException {
        Log.i("getResponseCode LINK", urlString + "");
        URL u = new URL(urlString);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
        // getResponseCode is called twice, once for the log; HttpURLConnection caches the code, so
        // the second call sends no new request.
        huc.connect();
        Log.i("getResponseCode", huc.getResponseCode() + "");
        try {
            return huc.getResponseCode();
        } finally {
            huc.disconnect();
        }
    }


    /**
     * Writes the station, with its own id, as a new Current_station row; every failure is silently
     * ignored, and ClearDatabaseCrrentStation is what empties the table.
     */
    public static void SaveCurrentStaion(Context context, Station station) {
        try {
            Log.i("InsertDataIntoLocalDataBase", station.StationId + "");
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Date todayJavaUtilDate = new Date();
            java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
            ByteArrayOutputStream objectByteArrayOutputStream = new ByteArrayOutputStream();
            BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
            byte[] stationLogoBytes = null;

            // Get Columns
            int StationId = station.StationId;
            String station_code = station.station_code;
            String name = station.name;
            String slogan = station.slogan;
            String frequency = station.frequency;
            String band = station.band;
            String url = station.url;
            String twitter_id = station.twitter_id;
            String logo = station.logo;
            String location = station.location;
            String countryCode = station.countryCode;
            String description = station.description;
            String email = station.email;
            String phone = station.phone;
            String mailing_address = station.mailing_address;
            String language = station.language;
            String language_id = station.language_id;
            String genre_id = station.genre_id;
            String genre_name = station.genre_name;
            String region_id = station.region_id;
            String tz = station.tz;
            String tz_offset = station.tz_offset;
            String content_classification = station.content_classification;
            int link_id = station.link_id;
            String listen_url = station.listen_url;
            String bitrate = station.bitrate;
            String media_type = station.media_type;
            String is_direct = station.is_direct;
            Bitmap station_logo = station.StationLogo ;

            try {
                station_logo.compress(Bitmap.CompressFormat.PNG, 100, objectByteArrayOutputStream);
                stationLogoBytes = objectByteArrayOutputStream.toByteArray();
            } catch (Exception ex){}
            ContentValues ContentValuesStations = new ContentValues();
            ContentValuesStations.put("id", StationId);
            ContentValuesStations.put("station_code", station_code);
            ContentValuesStations.put("name", name);
            ContentValuesStations.put("slogan", slogan);
            ContentValuesStations.put("frequency", frequency);
            ContentValuesStations.put("band", band);
            ContentValuesStations.put("url", url);
            ContentValuesStations.put("twitter_id", twitter_id);
            ContentValuesStations.put("logo", logo);
            ContentValuesStations.put("location", location);
            ContentValuesStations.put("countryCode", countryCode);
            ContentValuesStations.put("description", description);
            ContentValuesStations.put("email", email);
            ContentValuesStations.put("phone", phone);
            ContentValuesStations.put("mailing_address", mailing_address);
            ContentValuesStations.put("language", language);
            ContentValuesStations.put("language_id", language_id);
            ContentValuesStations.put("genre_id", genre_id);
            ContentValuesStations.put("genre_name", genre_name);
            ContentValuesStations.put("region_id", region_id);
            ContentValuesStations.put("region_name", station.region_name);
            ContentValuesStations.put("tz", tz);
            ContentValuesStations.put("tz_offset", tz_offset);
            ContentValuesStations.put("content_classification", content_classification);
            ContentValuesStations.put("link_id", link_id);
            ContentValuesStations.put("listen_url", listen_url);
            ContentValuesStations.put("bitrate", bitrate);
            ContentValuesStations.put("media_type", media_type);
            ContentValuesStations.put("is_direct", is_direct);
            ContentValuesStations.put("inserted_at", timestamp.getTime());

            if (stationLogoBytes == null) {
                ContentValuesStations.putNull("StationLogo");
            } else
                ContentValuesStations.put("StationLogo", stationLogoBytes);

            sqLiteDatabase.insert("Current_station", "description", ContentValuesStations);
            sqLiteDatabase.close();
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");

        } catch (Exception ex)  {
        }
    }



    /**
     * Rebuilds the station saved by SaveCurrentStaion, or returns null when the table is empty or
     * the read fails.
     */
    public static Station LoadCurrentStation(Context context) throws NoClassDefFoundError {
        Station currentStation = null;

        try{
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.query("Current_station", null, null, null, null, null, null);
            Log.i("cursor", cursor.getCount() + "");
            byte[] ByetStationLogo = null;

            // With more than one row in the table, the last row read is the one returned.
            while (cursor.moveToNext())
            {
                // Get Columns
                int StationId = cursor.getInt(0);
                String station_code = cursor.getString(1);
                String name = cursor.getString(2);
                String slogan = cursor.getString(3);
                String frequency = cursor.getString(4);
                String band = cursor.getString(5);
                String url = cursor.getString(6);
                String twitter_id = cursor.getString(7);
                String logo = cursor.getString(8);
                String location = cursor.getString(9);
                String countryCode = cursor.getString(10);
                String description = cursor.getString(11);
                String email = cursor.getString(12);
                String phone = cursor.getString(13);
                String mailing_address = cursor.getString(14);
                String language = cursor.getString(15);
                String language_id = cursor.getString(16);
                String genre_id = cursor.getString(17);
                String genre_name = cursor.getString(18);
                String region_id = cursor.getString(19);
                String region_name = cursor.getString(20);
                String tz = cursor.getString(21);
                String tz_offset = cursor.getString(22);
                String content_classification = cursor.getString(23);
                int link_id = cursor.getInt(24);
                String listen_url = cursor.getString(25);
                String bitrate = cursor.getString(26);
                String media_type = cursor.getString(27);
                String is_direct = cursor.getString(28);
                long time = cursor.getLong(29);
                ByetStationLogo = cursor.getBlob(30);
                Bitmap station_logo = null ;
                try {
                    station_logo = BitmapFactory.decodeByteArray(ByetStationLogo, 0, ByetStationLogo.length);
                }
                catch (Exception ex){}
                currentStation = new Station(StationId, station_code, name, slogan, frequency, band, url, twitter_id, logo,
                        location, countryCode, description, email, phone, mailing_address, language, language_id,
                        genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id,
                        listen_url, bitrate, media_type, is_direct, station_logo);
            }
            cursor.close();
            sqLiteDatabase.close();
        }
        catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
        }

        return currentStation;
    }

    /**
     * Returns the text before the first " - ", trimmed, so "Abc - Def Ghi" gives "Abc"; without
     * the separator substring throws an unchecked exception, which getArtistForTagging avoids by
     * testing CompleteTrackInfo first.
     */
    public static String getArtist(String streamTitle) throws IOException {
        Log.e("Icy:GetArtist", streamTitle);
        String artist = streamTitle.substring(0, streamTitle.indexOf(" - "));
        Log.e("getArtist", artist);
        return artist.trim();
    }

    public static String getTitle(String streamTitle) throws IOException {
        // indexOf points at the space before the dash, and + 2 steps past the space and dash: for
        // "Abc - Def Ghi" the index is 3, substring(5) gives " Def Ghi", and trim leaves "Def
        // Ghi".
        String title = streamTitle.substring(streamTitle.indexOf(" - ") + 2);
        Log.e("getArtist", title);
        return title.trim();
    }

    /**
     * True when the text is longer than three characters and contains " - " after its first
     * character; a null text or any error gives false.
     */
    public static boolean CompleteTrackInfo(String streamTitle) {
        boolean result = false;
        try {
            if (streamTitle.length() > 3 && streamTitle.indexOf(" - ") > 0)
                result = true;
        } catch (Exception ex) {
        }
        return result;
    }


    /**
     * Form-encodes the text as UTF-8, so spaces become '+' and '&' becomes %26.
     */
    public static String UrlEncode(String Text) {
        String TextEncoded = "";
        try {
            TextEncoded = URLEncoder.encode(Text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            TextEncoded = Text.replaceAll("&", "%20");
        }
        return TextEncoded;
    }

    /**
     * Makes a song title usable as a file name: path and other reserved characters become spaces
     * and quotes are dropped, so "A/B: C?" becomes "A B  C "; nothing is trimmed.
     */
    private static String RenamerSong(String LocalCurrentSongTitle) {
        try {
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace(":", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("/", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("\\", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("<", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace(">", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("|", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("?", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("*", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("\"", "");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("'", "");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace(",", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("$", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("\u00A8", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("%", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("€", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("^", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("£", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("µ", " ");
            LocalCurrentSongTitle = LocalCurrentSongTitle.replace("¤", " ");

        } catch (Exception e) {
        }
        return LocalCurrentSongTitle;
    }

    /**
     * Removes the last parenthesised part and then applies RenamerSong, so "Song (Live) x" becomes
     * "Song  x".
     */
    public static String RemoveSomeText(String Text) {
        try {
            int Start = Text.lastIndexOf("(");
            int End = Text.lastIndexOf(")");
            // With no parentheses, or with ')' before '(', substring throws and the catch leaves
            // the text unchanged.
            String found = Text.substring(Start, End + 1);
            // replace removes every occurrence of the found part, not only the last one.
            Text = Text.replace(found, "");
        } catch (Exception ex) {
        }

        try {
            Text = RenamerSong(Text);
        } catch (Exception ex) {
        }
        Log.i("Cleanup", "RemoveSomeText:" + Text);
        return Text;
    }

    /**
     * Same cleaning as RemoveSomeText, then form-encodes the result so it can be placed straight
     * into a query string.
     */
    public static String Cleanup(String Text) {
        char[] cs = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        try {
            int Start = Text.lastIndexOf("(");
            int End = Text.lastIndexOf(")");
            String found = Text.substring(Start, End + 1);
            Text = Text.replace(found, "");
        } catch (Exception ex) {
        }

        try {
            Text = RenamerSong(Text);
        } catch (Exception ex) {
        }
        Log.i("Text", "Lyrics Text:" + Text);
        try {
            Log.i("Cleanup", "Cleanup:avant" + Text);
            Text = URLEncoder.encode(Text, "UTF-8");
            Log.i("Cleanup", "Cleanup:apres" + Text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("Cleanup", "Cleanup" + Text);
        return Text;
    }

    /**
     * For text starting with the three-letter prefix checked below, keeps only what follows the
     * first colon; text shorter than three characters makes substring throw, which is logged and
     * the text returned unchanged.
     */
    public static String CleanUpTrack(String Track) {
        try {
            String Started = Track.substring(0, 3);
            Log.e("CleanUpTrack Started", Started);
            if (Started.equals("FFH")) {
                Track = Track.substring(Track.indexOf(":") + 1, Track.length());
                Log.e("CleanUpTrack", Track);
            }
        } catch (Exception ex) {
            Log.e("Exceltion CleanUpTrack", Track);
        }
        return Track;
    }


    /**
     * Compares each character of Text with every entry of the cs field, so "a b" gives true
     * because cs holds the space; a null Text throws.
     */
    public static boolean CheckSpecialChar(String Text) {
        for (int i = 0; i < Text.length(); i++) {
            for (char s : cs) {
                if (Text.charAt(i) == s)
                    return true;
            }
        }
        return false;
    }

    /**
     * PNG is lossless, so the quality value has no effect; a null bitmap gives null instead of an
     * exception.
     */
    public static byte[] Bitmap2Array(Bitmap bmp) {
        byte[] array = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            array = baos.toByteArray();
        } catch (Exception | ExceptionInInitializerError ex) {
        }
        return array;
    }


    /**
     * Downloads a text page and returns it, or "-1" when the URL is malformed, the server cannot
     * be reached within 10 seconds or the body cannot be read.
     */
    public static String LyricsFileParser(String url) {


        Log.e("FileParser : ", url + "");
        HttpURLConnection urlConnection;
        BufferedReader reader = null;
        String file = "-1";
        try {
            URL url2 = new URL(url);
            urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.setConnectTimeout(10000);
            // getResponseCode sends the request here; with a status of 400 or above getInputStream
            // below throws, so such pages also give "-1".
            Log.e("getResponseCode : ", urlConnection.getResponseCode() + "");
        } catch (MalformedURLException e) {
            return file;
        } catch (IOException e) {
            return file;
        }
        try {
            // create the string buffer
            StringBuilder sb = new StringBuilder();

            // create a string variable that will contain the line
            String line;
            // No charset is given, so the body is decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            file = sb.toString();
            urlConnection.disconnect();
            return file;
        } catch (Exception e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            file = "-1";
        }
        return file;
    }

    /**
     * Same as LyricsFileParser, but without the 10 second connect limit.
     */
    public static String LyricsFileParser2(String url) {


        Log.e("FileParser : ", url + "");
        HttpURLConnection urlConnection;
        BufferedReader reader = null;
        String file = "-1";
        try {
            URL url2 = new URL(url);
            urlConnection = (HttpURLConnection) url2.openConnection();
            Log.e("getResponseCode : ", urlConnection.getResponseCode() + "");
        } catch (MalformedURLException e) {
            return file;
        } catch (IOException e) {
            return file;
        }
        try {
            // create the string buffer
            StringBuilder sb = new StringBuilder();

            // create a string variable that will contain the line
            String line;
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            file = sb.toString();
            urlConnection.disconnect();
            return file;
        } catch (Exception e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            file = "-1";
        }
        return file;
    }


    /**
     * Parses an XML string into a DOM Document; parse errors reach the caller.
     */
    public static Document loadXMLFromString(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // External entities resolve to empty content
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity or DTD reference resolves to empty input, so parsing reads
                // only the given string and fetches nothing the document points to.
                return new InputSource(new StringReader(""));
            }
        });
        InputSource is = new InputSource(new StringReader(xml));
        return builder.parse(is);
    }

    /**
     * True only for a final status of 200; statuses such as 204, 206 or 404 give false, and failed
     * connections throw to the caller.
     */
    public static boolean OnLineStatus(String url) throws IOException, MalformedURLException {
        Log.e("OnLineStatus", "Starting");
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // execute blocks the calling thread, up to 15 seconds each for connecting and reading.
        Response httpResponse = client.newCall(request).execute();
        // The body is closed unread so the connection is released; only the status code is needed.
        httpResponse.body().close();
        Log.e("OnLineStatus", httpResponse.networkResponse().code() + "");
        // networkResponse is the response as received from the network; redirects are followed by
        // default, so this is the status of the last hop.
        if (httpResponse.networkResponse().code() == 200) {
            Log.e("OnLineStatus", "Done");
            return true;
        } else {
            Log.e("OnLineStatus", "Done");
            return false;
        }

    }

    // ---------- Stations (station, recent, Current_station and myradios share one column layout)

    private static Station CursorToStation(Cursor cursor) {
        // Fixed column order: 0 id, 1 to 23 text fields (10 countryCode), 24 link_id, 25 to 28 the
        // stream fields, 29 inserted_at (not read), 30 the logo blob; every table passed to
        // QueryStations must keep this layout.
        byte[] ByetStationLogo = cursor.getBlob(30);
        Bitmap station_logo = null;
        try {
            station_logo = BitmapFactory.decodeByteArray(ByetStationLogo, 0, ByetStationLogo.length);
        } catch (Exception ex) {
        }
        return new Station(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
                cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18),
                cursor.getString(19), cursor.getString(20), cursor.getString(21), cursor.getString(22), cursor.getString(23),
                cursor.getInt(24), cursor.getString(25), cursor.getString(26), cursor.getString(27), cursor.getString(28),
                station_logo);
    }

    /**
     * Builds the row for the shared layout without an id; callers that need the station's own id
     * add it themselves.
     */
    private static ContentValues StationValues(Station station) {
        ContentValues values = new ContentValues();
        values.put("station_code", station.station_code);
        values.put("name", station.name);
        values.put("slogan", station.slogan);
        values.put("frequency", station.frequency);
        values.put("band", station.band);
        values.put("url", station.url);
        values.put("twitter_id", station.twitter_id);
        values.put("logo", station.logo);
        values.put("location", station.location);
        values.put("countryCode", station.countryCode);
        values.put("description", station.description);
        values.put("email", station.email);
        values.put("phone", station.phone);
        values.put("mailing_address", station.mailing_address);
        values.put("language", station.language);
        values.put("language_id", station.language_id);
        values.put("genre_id", station.genre_id);
        values.put("genre_name", station.genre_name);
        values.put("region_id", station.region_id);
        values.put("region_name", station.region_name);
        values.put("tz", station.tz);
        values.put("tz_offset", station.tz_offset);
        values.put("content_classification", station.content_classification);
        values.put("link_id", station.link_id);
        values.put("listen_url", station.listen_url);
        values.put("bitrate", station.bitrate);
        values.put("media_type", station.media_type);
        values.put("is_direct", station.is_direct);
        // Each write stamps the current time in milliseconds, which the newest-first queries sort
        // on.
        values.put("inserted_at", new Date().getTime());
        // A missing or unencodable logo is stored as NULL, which CursorToStation reads back as a
        // null bitmap.
        byte[] logo = station.StationLogo == null ? null : Bitmap2Array(station.StationLogo);
        if (logo == null)
            values.putNull("StationLogo");
        else
            values.put("StationLogo", logo);
        return values;
    }

    /**
     * Runs one query on a table with the shared station layout and maps every row; on an error the
     * stations read so far are returned, so an empty list can mean failure as well as no rows.
     */
    private static ArrayList<Station> QueryStations(Context context, String table, String selection, String[] args, String orderBy) {
        ArrayList<Station> stations = new ArrayList<>();
        try {
            // A local handle, separate from the static field, opened and closed within this call.
            SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
            Cursor cursor = sqLiteDatabase.query(table, null, selection, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                stations.add(CursorToStation(cursor));
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.i("QueryStations", "" + ex.getMessage());
        }
        return stations;
    }

    /**
     * Counts the matching rows; a null selection counts the whole table.
     */
    private static int CountRows(Context context, String table, String selection, String[] args) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(sqLiteDatabase, table, selection, args);
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Returns the number of rows changed, 0 when none matched.
     */
    private static int UpdateRows(Context context, String table, ContentValues values, String where, String[] args) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        int count = sqLiteDatabase.update(table, values, where, args);
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Returns the number of rows removed; a null where clause removes them all.
     */
    private static int DeleteRows(Context context, String table, String where, String[] args) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        int count = sqLiteDatabase.delete(table, where, args);
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Only the stream columns, for changing a station's chosen stream without touching its other
     * fields.
     */
    private static ContentValues StreamValues(Stream stream) {
        ContentValues values = new ContentValues();
        values.put("link_id", stream.link_id);
        values.put("listen_url", stream.listen_url);
        values.put("bitrate", stream.bitrate);
        values.put("media_type", stream.media_type);
        values.put("is_direct", stream.is_direct);
        return values;
    }

    /** Favourite row; the caller owns and closes sqLiteDatabase. */
    public static boolean InsertStation(Context context, SQLiteDatabase sqLiteDatabase, Station station) {
        try {
            ContentValues values = StationValues(station);
            // The station's own id is kept, so LoadStationById and LoadIDFavouriteStation find it
            // by that value; any failure, a duplicate id included, gives false.
            values.put("id", station.StationId);
            return sqLiteDatabase.insert("station", "description", values) != -1;
        } catch (Exception ex) {
            Log.i("InsertStation", "" + ex.getMessage());
            return false;
        }
    }

    /**
     * Opens, inserts and closes in one call, for callers without a handle of their own.
     */
    public static boolean InsertDataIntoLocalDataBase(Context context, Station station) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        boolean inserted = InsertStation(context, sqLiteDatabase, station);
        sqLiteDatabase.close();
        return inserted;
    }

    public static int CountFavStations(Context context) {
        return CountRows(context, "station", null, null);
    }

    /** True, with a toast, once the favourites are full. */
    public static boolean checkMaxFavStation(Context context) {
        // CheckMax reports full once the count reaches the limit: 199 favourites give false, 200
        // give true and show the toast.
        return CheckMax(context, CountFavStations(context), MAX_FAV_STATIONS, R.string.db_max_fav_station);
    }

    public static boolean checkMaxFavSong(Context context) {
        return CheckMax(context, CountRows(context, "bookmark", null, null), MAX_FAV_SONGS, R.string.db_max_fav_song);
    }

    public static boolean checkMaxCustomStation(Context context) {
        return CheckMax(context, CountRows(context, "myradios", null, null), MAX_CUSTOM_STATIONS, R.string.db_max_custom_station);
    }

    private static boolean CheckMax(Context context, int count, int max, int messageId) {
        if (count < max)
            return false;
        // The limit is passed as a format argument of the message, so the text can show the
        // number.
        Toast.makeText(context, context.getString(messageId, max), Toast.LENGTH_LONG).show();
        return true;
    }

    public static boolean isStationCodeInFavList(Context context, String station_code) {
        return CountRows(context, "station", "station_code=?", new String[]{station_code}) > 0;
    }

    /**
     * Matches both the station code and the stream's link_id, so a favourite saved with another
     * stream of the same station is not counted.
     */
    public static boolean isStationInFavList(Context context, String station_code, int link_id) {
        return CountRows(context, "station", "station_code=? AND link_id=?", new String[]{station_code, String.valueOf(link_id)}) > 0;
    }

    public static int deleteStationByStationCode(Context context, String station_code) {
        return DeleteRows(context, "station", "station_code=?", new String[]{station_code});
    }

    public static Station loadStationByStationCode(Context context, String station_code) {
        ArrayList<Station> stations = QueryStations(context, "station", "station_code=?", new String[]{station_code}, null);
        // When several rows share the code, the first one the query returns is used.
        return stations.size() > 0 ? stations.get(0) : null;
    }

    public static Station loadStationByStationLinkId(Context context, int link_id) {
        ArrayList<Station> stations = QueryStations(context, "station", "link_id=?", new String[]{String.valueOf(link_id)}, null);
        return stations.size() > 0 ? stations.get(0) : null;
    }

    /** Rows of station, recent or myradios, newest first. */
    public static ArrayList<Station> loadStations(Context context, String table) {
        return QueryStations(context, table, null, null, "inserted_at DESC");
    }

    /** Stores the chosen stream in the favourite row(s) of that station code. */
    public static int updateStreamInformation(Context context, Stream stream, String station_code) {
        // Every favourite row with that station code gets the same stream values.
        return UpdateRows(context, "station", StreamValues(stream), "station_code=?", new String[]{station_code});
    }

    /**
     * Rows are matched by link_id, and only the four stream columns besides it are rewritten.
     */
    public static int updateFavStationInformation(Context context, Station station) {
        ContentValues values = new ContentValues();
        values.put("listen_url", station.listen_url);
        values.put("bitrate", station.bitrate);
        values.put("media_type", station.media_type);
        values.put("is_direct", station.is_direct);
        return UpdateRows(context, "station", values, "link_id=?", new String[]{String.valueOf(station.link_id)});
    }

    /** Keeps the newest row of each station code. */
    public static void removeFavDuplicate(Context context) {
        // For station code A with rowids 3 and 7 the subquery keeps 7 and deletes 3; rows with a
        // NULL station_code form one group too, so only one of them survives.
        int count = DeleteRows(context, "station", "rowid NOT IN (SELECT MAX(rowid) FROM station GROUP BY station_code)", null);
        Log.i("removeFavDuplicate", "removed " + count);
    }

    /** Custom radios carry link_id 0; every other favourite came from the server. */
    public static void ClearDatabaseTableNotCustomStation(Context context) {
        // Rows whose link_id is NULL are kept as well, since a comparison with NULL is never true.
        DeleteRows(context, "station", "link_id<>?", new String[]{"0"});
    }

    /**
     * Same effect as ClearDatabaseTable_myradios: every custom radio row is removed.
     */
    public static void ClearDatabaseTableCustom(Context context) {
        ClearDatabaseTable_myradios(context);
    }

    /** link_id of every favourite, newest first, as sent to the sync server. */
    public static JSONArray GetDataStations_synchro(Context context) {
        JSONArray StationsIds = new JSONArray();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        // Only link_id is read, so the array holds plain numbers, newest favourite first.
        Cursor cursor = sqLiteDatabase.query("station", new String[]{"link_id"}, null, null, null, null, "inserted_at DESC");
        while (cursor.moveToNext()) {
            StationsIds.put(cursor.getInt(0));
        }
        cursor.close();
        sqLiteDatabase.close();
        return StationsIds;
    }

    public static boolean inStationInRecent(Context context, String station_code) {
        return CountRows(context, "recent", "station_code=?", new String[]{station_code}) > 0;
    }

    public static int UpdateRecentStationByStationCode(Context context, String station_code, Stream stream) {
        ContentValues values = StreamValues(stream);
        // Also refreshes inserted_at, so the station moves to the top of the recent list.
        values.put("inserted_at", new Date().getTime());
        return UpdateRows(context, "recent", values, "station_code=?", new String[]{station_code});
    }

    /** Each recent row becomes a station with its one stream, newest first. */
    public static ArrayList<StationV2> LoadRecentStations(Context context, int max) {
        ArrayList<StationV2> stationV2s = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        // max becomes the LIMIT clause, so 0 returns no rows.
        Cursor cursor = sqLiteDatabase.query("recent", null, null, null, null, null, "inserted_at DESC", String.valueOf(max));
        while (cursor.moveToNext()) {
            Station s = CursorToStation(cursor);
            ArrayList<Stream> streams = new ArrayList<>();
            // A recent row stores one stream, so each station gets a one-element stream list built
            // from its stream columns.
            streams.add(new Stream(s.link_id, s.listen_url, s.bitrate, s.media_type, s.is_direct, true));
            stationV2s.add(new StationV2(s.StationId, s.station_code, s.name, s.slogan, s.frequency, s.band, s.url,
                    s.twitter_id, s.logo, s.location, s.countryCode, s.description, s.email, s.phone, s.mailing_address,
                    s.language, s.language_id, s.genre_id, s.genre_name, s.region_id, s.region_name, s.tz, s.tz_offset,
                    s.content_classification, streams, s.StationLogo));
        }
        cursor.close();
        sqLiteDatabase.close();
        return stationV2s;
    }

    /**
     * Returns the first custom radio with that code, or null.
     */
    public static Station getCustomStationByCode(Context context, String station_code) {
        ArrayList<Station> stations = QueryStations(context, "myradios", "station_code=?", new String[]{station_code}, null);
        return stations.size() > 0 ? stations.get(0) : null;
    }

    /** Rewrites the custom radio with that station code; -1 on failure. */
    public static int UpdateAllDataMyRadio(Context context, Station station) {
        try {
            ContentValues values = StationValues(station);
            // inserted_at is dropped so an edit keeps the radio's place in the newest-first list,
            // and a null logo is dropped so the stored logo is kept rather than cleared.
            values.remove("inserted_at");
            if (station.StationLogo == null)
                values.remove("StationLogo");
            return UpdateRows(context, "myradios", values, "station_code=?", new String[]{station.station_code});
        } catch (Exception ex) {
            Log.i("UpdateAllDataMyRadio", "" + ex.getMessage());
            return -1;
        }
    }

    /** Custom radios in the upload form of the sync server. */
    public static JSONArray getCustomStationJson(Context context) {
        ArrayList<CustomRadio> customRadios = new ArrayList<>();
        for (Station data : loadStations(context, "myradios")) {
            customRadios.add(new CustomRadio(data.listen_url, data.name, data.location, data.region_name, "", data.media_type,
                    data.genre_name, data.language, data.description, data.bitrate, data.logo, data.url));
        }
        try {
            // Gson writes the list as JSON text using CustomRadio's field names, and JSONArray
            // parses that text back for callers working with org.json.
            return new JSONArray(new Gson().toJson(customRadios));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static ArrayList<String> GetGenreStations(Context context, String table) {
        ArrayList<String> genres = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        // The first argument asks for DISTINCT, so each genre id appears once; rows without a
        // genre are left out.
        Cursor cursor = sqLiteDatabase.query(true, table, new String[]{"genre_id"}, "genre_id IS NOT NULL", null, null, null, null, null);
        while (cursor.moveToNext()) {
            genres.add(cursor.getString(0));
        }
        cursor.close();
        sqLiteDatabase.close();
        return genres;
    }

    // ---------- Last played station (TinyDB "laststation", read the same way by SplashScreen)

    /** The logo bitmap stays out; StartPlayerThread keeps it as logo64. */
    private static Gson LastStationGson() {
        // The exclusion skips every field of type Bitmap, so the stored JSON carries no logo and
        // LoadLastStation returns a station whose logo is null.
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz == Bitmap.class;
            }
        }).create();
    }

    /**
     * Overwrites the previous value under the key laststation.
     */
    public static void SaveLastStation(Context context, Station station) {
        new TinyDB(context).putString("laststation", LastStationGson().toJson(station));
    }

    public static Station LoadLastStation(Context context) {
        try {
            // Any parse problem gives null rather than an exception reaching the caller.
            return LastStationGson().fromJson(new TinyDB(context).getString("laststation"), Station.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Next (or previous) favourite after the playing station, wrapping around; null without favourites. */
    private static Station NextFavouriteStation(Context context, boolean isNext) {
        // Favourites come back in table order, without sorting.
        List<BothId> StationsIds = LoadIDFavouriteStation(context);
        int TotalFav = StationsIds.size();
        if (TotalFav == 0)
            return null;
        // Uses the station the player service holds, or else the last saved one; when neither
        // matches a favourite, the index stays 0.
        Station current = PlayerService.StationListenInfo != null ? PlayerService.StationListenInfo : LoadLastStation(context);
        int IndexInArray = 0;
        for (int i = 0; current != null && i < TotalFav; i++) {
            if (StationsIds.get(i).Station_id == current.StationId && StationsIds.get(i).Link_id == current.link_id) {
                IndexInArray = i;
                break;
            }
        }
        int step = isNext ? 1 : -1;
        // Next steps down the list and previous steps up, wrapping around: with 3 favourites and
        // the current one at index 0, next gives ((0 - 1) % 3 + 3) % 3 = 2 and previous gives 1.
        // Adding TotalFav brings Java's negative remainder back into range.
        BothId FavID = StationsIds.get(((IndexInArray - step) % TotalFav + TotalFav) % TotalFav);
        return LoadStationById(context, FavID.Station_id);
    }

    /**
     * Picks the next or previous favourite and starts it on a new thread; without favourites an
     * Error05 toast is posted and null returned. IsHeadset is only logged.
     */
    public static Station previousNextStation(final Context context, boolean Forward, boolean IsHeadset) {
        Log.i("previousNextStation", Forward + " " + IsHeadset);
        Station station = NextFavouriteStation(context, Forward);
        if (station == null) {
            // Posted to the main looper because the caller may not be on the main thread, where a
            // toast has to be shown.
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, Error05, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // StartPlayerThread runs on its own thread, so this method returns the chosen station
            // at once.
            new Thread(new StartPlayerThread(context, station)).start();
        }
        return station;
    }

    /**
     * Same choice as previousNextStation, made from a screen: a running player is sent ACTION_STOP
     * and isPlaying cleared before the new station starts.
     */
    public static Station previousNextStationFromActivity(final Activity activity, final Context context, boolean isNext) {
        Station station = NextFavouriteStation(context, isNext);
        if (station == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, Error05, Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
        // A non-null radioPlayer means a player exists, so it is stopped first.
        if (PlayerService.radioPlayer != null) {
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction(PlayerService.ACTION_STOP);
            context.startService(intent);
            PlayerService.isPlaying = false;
        }
        new Thread(new StartPlayerThread(context, station)).start();
        return station;
    }

    /** Asks before a recording is stopped to play the station. */
    public static void AlertifRecord(final Context context, final Station station) {
        AlertRecording(context, new Runnable() {
            public void run() {
                new Thread(new StartPlayerThread(context, station)).start();
            }
        });
    }

    /** Asks before a recording is stopped to play the file. */
    public static void AlertifRecord(final Context context, final File file) {
        AlertRecording(context, new Runnable() {
            public void run() {
                StartLocalPlayerService(context, file.getAbsolutePath());
            }
        });
    }

    /**
     * Yes stops the recording and then runs play on the UI thread; No closes the dialog and
     * changes nothing. The context must be able to show a dialog, normally an Activity.
     */
    private static void AlertRecording(Context context, final Runnable play) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.db_recording_title)
                .setMessage(R.string.db_recording_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IPlayerServiceUtil.stopRecording();
                        play.run();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    // ---------- Songs: lastsongs and bookmark

    public static void addToLastSongList(Context context, LastSong song) {
        // Errors are logged and dropped; nothing is returned.
        try {
            SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("song_name", song.Song_name);
            values.put("server_name", song.Server_name);
            values.put("station_code", song.Station_code);
            values.put("artwork_link", song.artwork_link);
            values.put("date", song.Date);
            // If the row clashes with a unique constraint of lastsongs, the old row is replaced
            // instead of the insert failing.
            sqLiteDatabase.insertWithOnConflict("lastsongs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();
        } catch (Exception ex) {
            Log.i("addToLastSongList", "" + ex.getMessage());
        }
    }

    /** Same row as addToLastSongList, without a cover yet; closes sqLiteDatabase. */
    public static void InsertDataIntoLocalDatabaseSongs(SQLiteDatabase sqLiteDatabase, Song song) {
        try {
            ContentValues values = new ContentValues();
            values.put("song_name", song.Song_name);
            values.put("server_name", song.Server_name);
            values.put("station_code", song.Station_code);
            values.put("date", song.Date);
            sqLiteDatabase.insertWithOnConflict("lastsongs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            Log.i("InsertDataIntoLocalDatabaseSongs", "" + ex.getMessage());
        }
        // Closed even when the insert fails, so the caller must not use the handle afterwards.
        sqLiteDatabase.close();
    }

    /**
     * Updates every lastsongs row with that song name.
     */
    public static void updateLastSongArtCover(Context context, String song_name, String artwork_link) {
        ContentValues values = new ContentValues();
        values.put("artwork_link", artwork_link);
        UpdateRows(context, "lastsongs", values, "song_name=?", new String[]{song_name});
    }

    public static ArrayList<LastSong> loadLastSongs(Context context, int max) {
        ArrayList<LastSong> lastSongs = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        // Newest first by the date column, at most max rows.
        Cursor cursor = sqLiteDatabase.query("lastsongs", null, null, null, null, null, "date DESC", String.valueOf(max));
        while (cursor.moveToNext()) {
            // Columns 1 to 5 go to the constructor in table order; column 0, the row id, is set
            // afterwards.
            LastSong song = new LastSong(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
            song.id = cursor.getInt(0);
            lastSongs.add(song);
        }
        cursor.close();
        sqLiteDatabase.close();
        return lastSongs;
    }

    /**
     * Removes every row of lastsongs.
     */
    public static void ClearDatabaseLastSongs(Context context) {
        DeleteRows(context, "lastsongs", null, null);
    }

    /** Stores the cover link found for a bookmarked song. */
    public static void UpdateArtWorkStation(Context context, String song_name, String artwork_link) {
        // Updates every bookmark row with that song name.
        ContentValues values = new ContentValues();
        values.put("artwork_link", artwork_link);
        UpdateRows(context, "bookmark", values, "song_name=?", new String[]{song_name});
    }

    public static void RemoveSongArtwork(Context context, Bookmark bookmark) {
        ContentValues values = new ContentValues();
        // Both cover fields are cleared, so ArtworkBookmarkExist reports false for this song
        // afterwards.
        values.putNull("artwork");
        values.put("artwork_link", "");
        UpdateRows(context, "bookmark", values, "song_name=?", new String[]{bookmark.Song_name});
    }

    /** Bookmarks in the upload form of the sync server. */
    public static JSONArray GetBookMarked_sync(Context context) {
        // Newest first; the date column is sent under the key added_at, and a JSONException stops
        // the loop, returning the bookmarks added so far.
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("bookmark", new String[]{"song_name", "server_name", "station_code", "artwork_link", "date"},
                null, null, null, null, "date DESC");
        try {
            while (cursor.moveToNext()) {
                JSONObject book = new JSONObject();
                book.put("song_name", cursor.getString(0));
                book.put("server_name", cursor.getString(1));
                book.put("station_code", cursor.getString(2));
                book.put("artwork_link", cursor.getString(3));
                book.put("added_at", cursor.getString(4));
                jsonArray.put(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        sqLiteDatabase.close();
        return jsonArray;
    }

    // ---------- Play list and local player

    public static boolean InsertIntoMyPlayList(Context context, MyPlayListClass myPlayListClass) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("song_name", myPlayListClass.song_name);
        values.put("path", myPlayListClass.path);
        values.put("inserted_at", new Date().getTime());
        // A row clashing with a unique constraint is skipped without error and gives -1, so this
        // returns false for it as for any failed insert.
        long id = sqLiteDatabase.insertWithOnConflict("playlist", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        sqLiteDatabase.close();
        return id != -1;
    }

    public static List<MyPlayListClass> LoadMyPlayList(Context context) {
        List<MyPlayListClass> playList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        // Sorted by inserted_at and then id, so entries stored in the same millisecond keep their
        // insertion order.
        Cursor cursor = sqLiteDatabase.query("playlist", null, null, null, null, null, "inserted_at ASC, id ASC");
        while (cursor.moveToNext()) {
            playList.add(new MyPlayListClass(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        sqLiteDatabase.close();
        return playList;
    }

    /**
     * Removes the play list entry with that row id.
     */
    public static void RemoveFromMyPlayList(Context context, int id) {
        DeleteRows(context, "playlist", "id=?", new String[]{String.valueOf(id)});
    }

    public static void ClearDatabaseTablePlayList(Context context) {
        DeleteRows(context, "playlist", null, null);
    }

    /** Index of path in the play list, -1 when absent; a missing list is read from the database. */
    public static int GetIndexFilePlayListMemory(Context context, List<MyPlayListClass> playList, String path) {
        // A null list is read from the database on each call.
        if (playList == null)
            playList = LoadMyPlayList(context);
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).path.equals(path))
                return i;
        }
        return -1;
    }

    public static MyPlayListClass GetFileByIndex(Context context, List<MyPlayListClass> playList, int index) {
        if (playList == null)
            playList = LoadMyPlayList(context);
        // Indexes out of range give null, so stepping past either end of the list yields null.
        if (index < 0 || index >= playList.size())
            return null;
        return playList.get(index);
    }

    public static boolean CheckEndList(Context context, List<MyPlayListClass> playList, String path) {
        if (playList == null)
            playList = LoadMyPlayList(context);
        // An empty list counts as at its end, because index -1 equals size - 1 = -1; a path
        // missing from a non-empty list gives false.
        return GetIndexFilePlayListMemory(context, playList, path) == playList.size() - 1;
    }

    public static void StartLocalPlayerService(Context context, String path) {
        Intent intent = new Intent(context, LocalPlayerService.class);
        intent.setAction(LocalPlayerService.ACTION_PLAY);
        intent.putExtra("MyAudioFilePath", path);
        // From Android 8 a background start has to be a foreground service start, and the service
        // must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /** .ts recordings are handed to an outside player. */
    public static void ExternalPlayerTsFiles(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            intent.setDataAndType(Uri.fromFile(file), "video/mp2t");
        else
            intent.setDataAndType(FileProvider.getUriForFile(context, FolderAdapter.AUTHORITY, file), "video/mp2t");
        // Grants the receiving player read access to the URI; when no app can open video/mp2t,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    // ---------- Genres and search words

    public static ArrayList<Genre> LoadAllGenres(Context context) {
        ArrayList<Genre> AllGenres = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("genres", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Column 0 is the genre id and column 1 its name.
            AllGenres.add(new Genre(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        sqLiteDatabase.close();
        return AllGenres;
    }

    public static void InsertIntoGenreTable(Context context, String genre_id, String genre_name) {
        try {
            SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("genre_id", genre_id);
            contentValues.put("genre_name", genre_name);
            // A row clashing with a unique constraint replaces the old one instead of failing, so
            // storing a genre again does not raise an error.
            sqLiteDatabase.insertWithOnConflict("genres", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void InsertDataIntoSearchWords(Context context, String words) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("word", words);
        // A word clashing with a unique constraint of search is skipped silently.
        sqLiteDatabase.insertWithOnConflict("search", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        sqLiteDatabase.close();
    }

    public static ArrayList<String> LoadSearchWords(Context context) {
        ArrayList<String> words = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        // Newest first by row id.
        Cursor cursor = sqLiteDatabase.query("search", new String[]{"word"}, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            words.add(cursor.getString(0));
        }
        cursor.close();
        sqLiteDatabase.close();
        return words;
    }

    // ---------- Dates ("yyyy-MM-dd HH:mm", as util.Utils reads them)

    public static int GetYear(String strDate) {
        // Each date wrapper passes the text unchanged to the matching Utils method.
        return Utils.GetYear(strDate);
    }

    public static int GetMonth(String strDate) {
        return Utils.GetMonth(strDate);
    }

    public static int GetDay(String strDate) {
        return Utils.GetDay(strDate);
    }

    public static int GetHours(String strDate) {
        return Utils.GetHours(strDate);
    }

    public static int GetMinutes(String strDate) {
        return Utils.GetMinutes(strDate);
    }

    /**
     * Compares year, month and day only; the time part is ignored.
     */
    public static boolean checkIfIsToday(String strDate) {
        Calendar now = Calendar.getInstance();
        // The stored month is 1-based, hence Calendar.MONTH + 1 before comparing.
        return GetYear(strDate) == now.get(Calendar.YEAR) && GetMonth(strDate) == now.get(Calendar.MONTH) + 1
                && GetDay(strDate) == now.get(Calendar.DAY_OF_MONTH);
    }

    /** Pads to two digits: 7 gives "07". */
    public static String AddZero(int number) {
        // Numbers of 10 and above are returned unchanged, so 12 gives "12".
        return (number < 10 ? "0" : "") + number;
    }

    /** Day of the week, Sunday 0 to Saturday 6, the numbering of Repeat_alarm and Repeat_record. */
    public static int LoadTheNDay() {
        // Joda's getDayOfWeek counts Monday 1 to Sunday 7, so Sunday is moved to 0 to match the
        // stored day numbers.
        int ndaysTotal = new DateTime().getDayOfWeek();
        if (ndaysTotal == 7)
            ndaysTotal = 0;
        return ndaysTotal;
    }

    /** Text of the time left until the next alarm, shown as a toast when asked. */
    public static String getDateDiff(final Context context, int day, int hours, int minutes, boolean show) {
        // Only formats the message; the day, hour and minute counts must already be computed by
        // the caller.
        final String text = context.getString(R.string.db_alarm_in, day, hours, minutes);
        if (show) {
            // Posted to the main looper so this can be called from any thread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        }
        return text;
    }

    /**
     * Next time at hour:minute on one of the comma separated days (0 Sunday to 6 Saturday); without
     * days, today or, once passed, tomorrow. Today is skipped once its time has passed.
     */
    private static Calendar NextTime(int hour, int minute, String repeat_days) {
        // Starts from today at hour:minute with seconds and milliseconds cleared.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // i is the day offset: 1 when that time today has already passed, else 0.
        int i = Calendar.getInstance().compareTo(cal) > 0 ? 1 : 0;
        // Only the tokens "0" to "6" count as days; an empty or null text means no repeat.
        List<String> days = Arrays.asList((repeat_days == null ? "" : repeat_days).split(","));
        boolean repeat = false;
        for (int d = 0; d < 7; d++)
            repeat |= days.contains(String.valueOf(d));
        int ndaysTotal = LoadTheNDay();
        // Walks forward until weekday (i + today) % 7 is a chosen one, at most up to i = 7.
        // Example: Wednesday (3), 10:00, alarm 08:00 on "1,3,5": i starts at 1, day 4 is not
        // chosen, day 5 is, so i = 2 and the alarm is Friday 08:00; with only "3" chosen the walk
        // stops at i = 7, one week later.
        while (repeat && i < 7 && !days.contains(String.valueOf((i + ndaysTotal) % 7)))
            i++;
        // Adding to DAY_OF_MONTH rolls over into the next month or year as needed.
        cal.add(Calendar.DAY_OF_MONTH, i);
        return cal;
    }

    private static void SetExactAlarm(Context context, Calendar cal, PendingIntent pendingIntent) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; setExact fires once, so a repeating
        // alarm needs a new call for its next day, as StopAlarmIfOnce makes.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    private static void CancelPending(Context context, PendingIntent pendingIntent) {
        // FLAG_NO_CREATE returns null when no matching pending intent exists, hence the null
        // check.
        if (pendingIntent != null) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
            // Cancelling the PendingIntent itself too makes later FLAG_NO_CREATE lookups return
            // null.
            pendingIntent.cancel();
        }
    }

    // ---------- Alarm clock (table alarms; AlarmReceiver gets "alarmId" = Integer.MAX_VALUE - row id)

    /** Month as Calendar.MONTH (0-based); id is the request code and the "alarmId" extra. */
    public static void SetAlarmForAlarm(Context context, int year, int month, int day, int hour, int minute, int id) {
        Calendar cal = Calendar.getInstance();
        // The month is 0-based here, so 0 means January.
        cal.set(year, month, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("alarmId", id);
        // Matching ignores extras, so FLAG_UPDATE_CURRENT reuses the pending intent for this id
        // and replaces its alarmId; setting the same id again moves the alarm rather than adding a
        // second one.
        SetExactAlarm(context, cal, PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.i("SetAlarmForAlarm", id + " " + cal.getTime());
    }

    public static void CancelAlarmForAlarm(Context context, int id) {
        // Found by the same request code and component; extras take no part in the match, so this
        // bare intent finds the one set with alarmId.
        CancelPending(context, PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }

    /** At that time AlarmClockService gets "stop" = "2", the same request as its Stop button. */
    public static void SetAlarmToShutDown(Context context, int year, int month, int day, int hour, int minute, int id) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(context, AlarmClockService.class);
        intent.putExtra("stop", "2");
        // A service PendingIntent with the same id does not collide with the broadcast one, since
        // they target different components.
        SetExactAlarm(context, cal, PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public static void CancelShutDownAlarm(Context context, int id) {
        CancelPending(context, PendingIntent.getService(context, id, new Intent(context, AlarmClockService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
    }

    /** Sets the next ring of an enabled alarm, or cancels a disabled one. */
    public static void setSavedAlarm(Context context, AlarmClockConfig alarmClockConfig) {
        // Example: row id 5 gives request code 2147483642, so each row gets its own code and the
        // row id can be recovered as Integer.MAX_VALUE minus the code.
        int alarmId = Integer.MAX_VALUE - alarmClockConfig.id;
        if (alarmClockConfig.enabled == 1) {
            Calendar cal = NextTime(AlarmClockService.GetHours(alarmClockConfig.Start_time),
                    AlarmClockService.GetMinutes(alarmClockConfig.Start_time), alarmClockConfig.Repeat_alarm);
            SetAlarmForAlarm(context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), alarmId);
        } else {
            // A disabled alarm is cancelled under the same code, so nothing rings for it.
            CancelAlarmForAlarm(context, alarmId);
        }
    }

    /** As AlarmClockService's own: a one-shot alarm is disabled, a repeating one set for its next day. */
    public static void StopAlarmIfOnce(Context context, AlarmClockConfig alarmClockConfig, int alarmId, int alarmSnooz, int alarmShutDown) {
        // A one-shot alarm has an empty Repeat_alarm; it is disabled in the table before its
        // pending alarm is cancelled.
        if (alarmClockConfig != null && alarmClockConfig.enabled == 1 && alarmClockConfig.Repeat_alarm.equals("")) {
            alarmClockConfig.enabled = 0;
            updateAlarmData(context, alarmClockConfig);
            CancelAlarmForAlarm(context, alarmId);
        } else if (alarmClockConfig != null && alarmClockConfig.enabled == 1) {
            // A repeating alarm is set for its next chosen day; NextTime skips today once its time
            // has passed.
            Calendar cal = NextTime(AlarmClockService.GetHours(alarmClockConfig.Start_time),
                    AlarmClockService.GetMinutes(alarmClockConfig.Start_time), alarmClockConfig.Repeat_alarm);
            SetAlarmForAlarm(context, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), alarmId);
        }
        // The snooze and shut-down alarms are cancelled in every case, also when alarmClockConfig
        // is null.
        CancelAlarmForAlarm(context, alarmSnooz);
        CancelShutDownAlarm(context, alarmShutDown);
    }

    /**
     * Every column except id, which the table assigns on insert and updateAlarmData uses as the
     * key.
     */
    private static ContentValues AlarmValues(AlarmClockConfig alarm) {
        ContentValues values = new ContentValues();
        values.put("name", alarm.name);
        values.put("Station_code", alarm.Station_code);
        values.put("Link_id", alarm.Link_id);
        values.put("listen_url", alarm.listen_url);
        values.put("media_type", alarm.media_type);
        values.put("is_direct", alarm.is_direct);
        values.put("logo_url", alarm.logo_url);
        values.put("Start_time", alarm.Start_time);
        values.put("Play_time", alarm.Play_time);
        values.put("Repeat_alarm", alarm.Repeat_alarm);
        values.put("alarm_volume", alarm.alarm_volume);
        values.put("vibrate", alarm.vibrate);
        values.put("inc_sound", alarm.inc_sound);
        values.put("enabled", alarm.enabled);
        values.put("alarmTimestamp", alarm.alarmTimestamp);
        return values;
    }

    /**
     * Sorted by Start_time as text, so zero-padded times come out in clock order.
     */
    private static ArrayList<AlarmClockConfig> QueryAlarms(Context context, String selection, String[] args) {
        ArrayList<AlarmClockConfig> alarms = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        Cursor c = sqLiteDatabase.query("alarms", null, selection, args, null, null, "Start_time ASC");
        while (c.moveToNext()) {
            // Read by position: 0 id, 1 to 10 text, 11 to 14 small flags, 15 alarmTimestamp; the
            // constructor order must match the table's columns.
            alarms.add(new AlarmClockConfig(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                    c.getShort(11), c.getShort(12), c.getShort(13), c.getShort(14), c.getLong(15)));
        }
        c.close();
        sqLiteDatabase.close();
        return alarms;
    }

    /** Inserts the alarm and gives it the new row id. */
    public static long insertNewAlarm(Context context, AlarmClockConfig alarmClockConfig) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        long id = sqLiteDatabase.insert("alarms", null, AlarmValues(alarmClockConfig));
        sqLiteDatabase.close();
        // The new row id is written back so setSavedAlarm can derive the request code from it; -1
        // leaves the config unchanged.
        if (id != -1)
            alarmClockConfig.id = (int) id;
        return id;
    }

    /**
     * Every column is rewritten from the object, matched by its id.
     */
    public static int updateAlarmData(Context context, AlarmClockConfig alarmClockConfig) {
        return UpdateRows(context, "alarms", AlarmValues(alarmClockConfig), "id=?", new String[]{String.valueOf(alarmClockConfig.id)});
    }

    /**
     * Returns the alarm with that row id, or null.
     */
    public static AlarmClockConfig getAlarmById(Context context, int id) {
        ArrayList<AlarmClockConfig> alarms = QueryAlarms(context, "id=?", new String[]{String.valueOf(id)});
        return alarms.size() > 0 ? alarms.get(0) : null;
    }

    public static ArrayList<AlarmClockConfig> getAllAlarm(Context context) {
        return QueryAlarms(context, null, null);
    }

    /** Refills the given list, which adapters keep showing. */
    public static ArrayList<AlarmClockConfig> getAllAlarm(Context context, ArrayList<AlarmClockConfig> listAlarm) {
        // The same list object is cleared and refilled, so adapters holding it see the new rows.
        listAlarm.clear();
        listAlarm.addAll(getAllAlarm(context));
        return listAlarm;
    }

    /**
     * Returns whether a row with that id was removed.
     */
    public static boolean deleteAlarmById(Context context, int id) {
        return DeleteRows(context, "alarms", "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * AlarmManager drops every alarm on reboot, so enabled alarms are registered again from the
     * table; disabled ones are skipped.
     */
    public static void loadAllAlarmAtStartUp(Context context) {
        for (AlarmClockConfig alarm : getAllAlarm(context)) {
            if (alarm.enabled == 1)
                setSavedAlarm(context, alarm);
        }
    }

    // ---------- Scheduled recordings (table schedules; MyWakeUpReceiver gets "schedule_id")

    private static ContentValues ScheduleValues(ScheduleRecords s) {
        // Every column except id, paired with the positional read in QuerySchedules.
        ContentValues values = new ContentValues();
        values.put("Station_name", s.Station_name);
        values.put("station_code", s.Station_code);
        values.put("Link_id", s.Link_id);
        values.put("listen_url", s.listen_url);
        values.put("is_direct", s.is_direct);
        values.put("logo_url", s.logo_url);
        values.put("Start_time", s.Start_time);
        values.put("End_time", s.End_time);
        values.put("duration", s.duration);
        values.put("Repeat_record", s.Repeat_record);
        values.put("active", s.active);
        values.put("Record_name", s.Record_name);
        values.put("notify", s.notify);
        values.put("vibrate", s.vibrate);
        values.put("final_state", s.final_state);
        values.put("connectivity", s.connectivity);
        return values;
    }

    private static List<ScheduleRecords> QuerySchedules(Context context, String selection, String[] args, String limit) {
        List<ScheduleRecords> schedules = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        // A null limit returns every row.
        Cursor c = sqLiteDatabase.query("schedules", null, selection, args, null, null, "Start_time ASC", limit);
        while (c.moveToNext()) {
            // Read by position: 0 id, 1 to 10 text, 11 active, 12 Record_name, 13 to 16 flags.
            schedules.add(new ScheduleRecords(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                    c.getShort(11), c.getString(12), c.getShort(13), c.getShort(14), c.getShort(15), c.getShort(16)));
        }
        c.close();
        sqLiteDatabase.close();
        return schedules;
    }

    /**
     * Returns the new row id or -1; unlike insertNewAlarm, the schedule object's id is not
     * updated.
     */
    public static long InsertNewScheduleRecording(Context context, ScheduleRecords scheduleRecords) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        long id = sqLiteDatabase.insert("schedules", null, ScheduleValues(scheduleRecords));
        sqLiteDatabase.close();
        return id;
    }

    public static int UpdateScheduledRecording(Context context, ScheduleRecords scheduleRecords) {
        return UpdateRows(context, "schedules", ScheduleValues(scheduleRecords), "id=?", new String[]{String.valueOf(scheduleRecords.id)});
    }

    /**
     * Writes only active and final_state, leaving the schedule's other columns as stored.
     */
    public static int UpdateScheduledRecordingStatus(Context context, ScheduleRecords scheduleRecords) {
        ContentValues values = new ContentValues();
        values.put("active", scheduleRecords.active);
        values.put("final_state", scheduleRecords.final_state);
        return UpdateRows(context, "schedules", values, "id=?", new String[]{String.valueOf(scheduleRecords.id)});
    }

    /**
     * Writes only final_state.
     */
    public static int updateScheduleFinalState(Context context, ScheduleRecords scheduleRecords) {
        ContentValues values = new ContentValues();
        values.put("final_state", scheduleRecords.final_state);
        return UpdateRows(context, "schedules", values, "id=?", new String[]{String.valueOf(scheduleRecords.id)});
    }

    /**
     * Returns the schedule with that id, or null.
     */
    public static ScheduleRecords getDataScheduleById(Context context, int id) {
        List<ScheduleRecords> schedules = QuerySchedules(context, "id=?", new String[]{String.valueOf(id)}, null);
        return schedules.size() > 0 ? schedules.get(0) : null;
    }

    /** All schedules by start time; max 0 means no limit. */
    public static List<ScheduleRecords> LoadSchedulesList(Context context, int max) {
        return QuerySchedules(context, null, null, max > 0 ? String.valueOf(max) : null);
    }

    /**
     * Removes the row only; a wake-up already set for it stays until CancelAlarm is called.
     */
    public static void RemoveFromSchedule(Context context, int id) {
        DeleteRows(context, "schedules", "id=?", new String[]{String.valueOf(id)});
    }

    public static void CancelAlarm(Context context, int id) {
        new MyWakeUpReceiver().CancelAlarm(context, id);
    }

    /** Saves the schedule and sets (active) or cancels its wake-up at the start time. */
    public static void setSavedAlarmForSchedule(Context context, ScheduleRecords scheduleRecords) {
        // The row is saved before the wake-up is set, so the stored values are current when it
        // fires.
        UpdateScheduledRecording(context, scheduleRecords);
        SetScheduleAlarm(context, scheduleRecords);
    }

    /** A one-off ("." as repeat) wakes at its start date, a repeating one at its next chosen day. */
    private static void SetScheduleAlarm(Context context, ScheduleRecords s) {
        // An inactive schedule only has its wake-up cancelled.
        if (s.active != 1) {
            CancelAlarm(context, s.id);
            return;
        }
        Calendar cal;
        if (s.Repeat_record.equals(".")) {
            cal = Calendar.getInstance();
            // GetMonth is 1-based and Calendar months 0-based, hence the - 1; an exact alarm set
            // for a time already past fires at once.
            cal.set(GetYear(s.Start_time), GetMonth(s.Start_time) - 1, GetDay(s.Start_time), GetHours(s.Start_time), GetMinutes(s.Start_time), 0);
            cal.set(Calendar.MILLISECOND, 0);
        } else {
            // A repeating schedule uses only the hour and minute of Start_time, with its repeat
            // days.
            cal = NextTime(GetHours(s.Start_time), GetMinutes(s.Start_time), s.Repeat_record);
        }
        Intent intent = new Intent(context, MyWakeUpReceiver.class);
        intent.putExtra("schedule_id", s.id);
        // The schedule id is both the request code and the schedule_id extra, so setting the same
        // schedule again replaces its wake-up.
        SetExactAlarm(context, cal, PendingIntent.getBroadcast(context, s.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.i("SetScheduleAlarm", s.id + " " + cal.getTime());
    }

    /**
     * Registers every active schedule again, as loadAllAlarmAtStartUp does for alarms; 0 as max
     * loads all rows.
     */
    public static void loadAllScheduleRecording(Context context) {
        for (ScheduleRecords scheduleRecords : LoadSchedulesList(context, 0)) {
            if (scheduleRecords.active == 1)
                SetScheduleAlarm(context, scheduleRecords);
        }
    }

    // ---------- Google Drive copies (table gdrive)

    private static ArrayList<DriveModel> QueryDrive(Context context, String selection, String[] args) {
        // Reads six named columns in insertion order by id, so the column positions in the table
        // do not matter here.
        ArrayList<DriveModel> driveModels = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        Cursor c = sqLiteDatabase.query("gdrive", new String[]{"path", "name", "type", "parent_id", "drive_id", "status"},
                selection, args, null, null, "id ASC");
        while (c.moveToNext()) {
            // type and status are stored as enum names; a value matching no constant makes valueOf
            // throw IllegalArgumentException.
            driveModels.add(new DriveModel(c.getString(0), c.getString(1), DriveModel.FileType.valueOf(c.getString(2)),
                    c.getString(3), c.getString(4), DriveModel.GDriveStatus.valueOf(c.getString(5))));
        }
        c.close();
        sqLiteDatabase.close();
        return driveModels;
    }

    public static ArrayList<DriveModel> loadAllDriveTable(Context context) {
        return QueryDrive(context, null, null);
    }

    /**
     * status must be the enum name as stored, such as the text of GDriveStatus.UPLOADED.
     */
    public static ArrayList<DriveModel> loadAllDriveTableByStatus(Context context, String status) {
        return QueryDrive(context, "status=?", new String[]{status});
    }

    /**
     * Returns the first row with that path, or null.
     */
    public static DriveModel getDriveModelByPath(Context context, String path) {
        ArrayList<DriveModel> driveModels = QueryDrive(context, "path=?", new String[]{path});
        return driveModels.size() > 0 ? driveModels.get(0) : null;
    }

    public static void insertInGdriveTable(Context context, DriveModel driveModel) {
        SQLiteDatabase sqLiteDatabase = new StationSqlHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", driveModel.getPath());
        values.put("name", driveModel.getName());
        values.put("type", driveModel.getType().toString());
        values.put("parent_id", driveModel.getParent_id());
        values.put("drive_id", driveModel.getDrive_id());
        values.put("status", driveModel.getStatus().toString());
        // A row clashing with a unique constraint of gdrive is skipped silently.
        sqLiteDatabase.insertWithOnConflict("gdrive", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        sqLiteDatabase.close();
    }

    /**
     * Returns whether any row with that path was removed.
     */
    public static Boolean deleteFromDrivePath(Context context, String path) {
        return DeleteRows(context, "gdrive", "path=?", new String[]{path}) > 0;
    }

    /** The file now has its Drive copy, so it counts as uploaded. */
    public static void updateDriveId(Context context, String path, String drive_id) {
        // Rows are matched by path; a path not in the table changes nothing.
        ContentValues values = new ContentValues();
        values.put("drive_id", drive_id);
        values.put("status", DriveModel.GDriveStatus.UPLOADED.toString());
        UpdateRows(context, "gdrive", values, "path=?", new String[]{path});
    }

    public static void updateParentId(Context context, String path, String parent_id) {
        ContentValues values = new ContentValues();
        values.put("parent_id", parent_id);
        UpdateRows(context, "gdrive", values, "path=?", new String[]{path});
    }

    // ---------- Sync state (TinyDB, like the rest of the sync code): 0 = local changes to send

    public static void setFavChanged(Context context, int changed) {
        new TinyDB(context).putInt("fav_changed", changed);
    }

    public static int getFavChanged(Context context) {
        return new TinyDB(context).getInt("fav_changed");
    }

    public static void setFavBookmarkChanged(Context context, int changed) {
        new TinyDB(context).putInt("bookmark_changed", changed);
    }

    public static int getBookmarkChanged(Context context) {
        return new TinyDB(context).getInt("bookmark_changed");
    }

    public static void setFavCustomRadioChanged(Context context, int changed) {
        new TinyDB(context).putInt("custom_radio_changed", changed);
    }

    public static int getCustomRadioChanged(Context context) {
        return new TinyDB(context).getInt("custom_radio_changed");
    }

    /** A local change: its time, Unix seconds, and its kind marked as to send; setLastUpdateFromServer stores the server's time under the same key. */
    public static void setLastUpdate(Context context) {
        // Stored in whole seconds: 12,345,678 ms becomes 12,345, the division dropping the rest.
        setLastUpdateFromServer(context, new Date().getTime() / 1000);
        setFavChanged(context, 0);
    }

    /**
     * Same key as setLastUpdate, so a server time and a local time overwrite each other and the
     * later call wins.
     */
    public static void setLastUpdateFromServer(Context context, long last_update) {
        new TinyDB(context).putLong("last_update", last_update);
    }

    /**
     * 0 when no update time was ever stored.
     */
    public static long getLastUpdate(Context context) {
        return new TinyDB(context).getLong("last_update", 0);
    }

    /**
     * Same pattern as setLastUpdate, for bookmarks and their own keys.
     */
    public static void setLastUpdateBookmark(Context context) {
        setLastUpdateFromServerBookmark(context, new Date().getTime() / 1000);
        setFavBookmarkChanged(context, 0);
    }

    public static void setLastUpdateFromServerBookmark(Context context, long last_update) {
        new TinyDB(context).putLong("last_update_bookmark", last_update);
    }

    public static long getLastUpdateBookmark(Context context) {
        return new TinyDB(context).getLong("last_update_bookmark", 0);
    }

    /**
     * Same pattern as setLastUpdate, for custom radios and their own keys.
     */
    public static void setLastUpdateCustomRadio(Context context) {
        setLastUpdateFromServerCustomRadio(context, new Date().getTime() / 1000);
        setFavCustomRadioChanged(context, 0);
    }

    public static void setLastUpdateFromServerCustomRadio(Context context, long last_update) {
        new TinyDB(context).putLong("last_update_custom_radio", last_update);
    }

    public static long getLastUpdateCustomRadio(Context context) {
        return new TinyDB(context).getLong("last_update_custom_radio", 0);
    }

    public static void saveJobId(Context context, int jobId) {
        new TinyDB(context).putInt("jobId", jobId);
    }

    public static int getJobId(Context context) {
        return new TinyDB(context).getInt("jobId");
    }

    public static void saveEmails(Context context, HashSet<String> emails) {
        // apply writes in the background; the stored set is the one passed in.
        context.getSharedPreferences("Emails_Setting", Context.MODE_PRIVATE).edit().putStringSet("emails", emails).apply();
    }

    public static HashSet<String> loadEmails(Context context) {
        // Copied into a new set because the set returned by getStringSet must not be modified.
        return new HashSet<>(context.getSharedPreferences("Emails_Setting", Context.MODE_PRIVATE)
                .getStringSet("emails", new HashSet<String>()));
    }

    public static String getSavedCountryTrending(Context context) {
        return new TinyDB(context).getString("trending_country");
    }

    // ---------- Settings ("1"/"0" strings, one preferences file per option)

    /** "0", "1" or "2", as the record setting stores it. */
    public static String GetRecMode(Context context) {
        // Read from the Setting file; DefaultRecMode when never set.
        return context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("Record_setting", DefaultRecMode);
    }

    /** The auto sync switch, turned off by the logout. */
    public static boolean getSyncPermission(Context context) {
        // Only the exact text "1" turns it on; the option lives in its own preferences file.
        return context.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE)
                .getString("IsAutoSync", DefaultAutoSync).equals("1");
    }

    /** Auto sync needs the switch and a signed in user. */
    public static boolean getAllSyncPermissions(Context context) {
        // Example: with user id -1 the result is false whatever the switch says.
        return GetSavedUserId(context) != DEFAULT_USER_ID && getSyncPermission(context);
    }

    /**
     * Only the exact text "1" turns the new radio notice on.
     */
    public static boolean getNotifyAddRadio(Context context) {
        return context.getSharedPreferences("Setting_notify_add_radio", Context.MODE_PRIVATE)
                .getString("IsNotifyAddRadio", DefaultNotifyAddRadio).equals("1");
    }

    /** Hours between two checks for new radios. */
    public static int getNotifyPeriod(Context context) {
        // Stored as an int, unlike the string switches; 24 when never set.
        return context.getSharedPreferences("Setting_notify_period", Context.MODE_PRIVATE)
                .getInt("NotifyPeriod", DefaultNotifyPeriod);
    }

    /** Enlarges the text by the step chosen in the Theme dialog (0, 4 or 6 sp). */
    public static void FontSize(Context context, TextView textView) {
        int font_size = new TinyDB(context).getInt("font_size");
        // A step of 0 leaves the view untouched.
        if (font_size != 0) {
            // font_size is in sp; applyDimension turns it into pixels, so 4 sp at a scaled density
            // of 2 adds 8 px.
            float extra = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, font_size, context.getResources().getDisplayMetrics());
            // getTextSize already returns pixels, so the sum is set in PX units; calling this
            // twice on the same view enlarges it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + extra);
        }
    }

    // ---------- Other helpers

    /** Country name from the saved country list, or the system's name for that ISO code. */
    public static String getCountryName(Context context, String countryCode) {
        ArrayList<Country> countries = Utils.loadAllCountries(context);
        if (countries != null) {
            for (Country country : countries) {
                // ISO codes are compared ignoring case.
                if (country.Iso != null && country.Iso.equalsIgnoreCase(countryCode))
                    return country.CountryName;
            }
        }
        // Fallback: the country name in the device's default language; countryCode must not be
        // null.
        return new Locale("", countryCode.toUpperCase()).getDisplayCountry();
    }

    public static CountryJson getJsonCountryInfo(String Url) {
        JSONObject jObj = getJsonCountry(Url);
        if (jObj == null)
            return null;
        // Gson maps the reply's keys onto CountryJson's fields; null when the request or parse
        // failed.
        return new Gson().fromJson(jObj.toString(), CountryJson.class);
    }

    /** Same id on every call on this device, built from the build properties. */
    public static String getUniquePsuedoID() {
        // Only build constants go into the text, so no permission is needed and the value survives
        // reinstalls; devices of the same model and build share it.
        String deviceId = "35" + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.HARDWARE;
        // nameUUIDFromBytes makes a name-based version 3 UUID, so the same text always yields the
        // same id.
        return UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
    }

    /** True for titles made of digits only (spaces aside), which give no cover to search for. */
    public static boolean CheckTrackContainOnlyNumbers(String Track) {
        // "12 34" gives true, while "" gives false because \d+ needs at least one digit.
        return Track != null && Track.replaceAll("\\s", "").matches("\\d+");
    }

    /** Artist part of "Artist - Title", else empty. */
    public static String getArtistForTagging(String title) {
        // CompleteTrackInfo guards getArtist, whose substring would throw without the separator.
        try {
            if (CompleteTrackInfo(title))
                return getArtist(title);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Title part of "Artist - Title", else the whole text. */
    public static String getTitleForTagging(String title) {
        // For example "Abc - Def" gives "Def", and "Jingle" is returned whole.
        try {
            if (CompleteTrackInfo(title))
                return getTitle(title);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return title;
    }
}
