package com.JaltaVik.cloudradio.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Database {
    public static SQLiteDatabase sqLiteDatabase;
    public static StationSqlHelper stationSqlHelper;
    public static final int DEFAULT_RES = 0;
    public static final long DEFAULT_USER_ID = -1;
    public static int DefaultServer = 0;
    public static String ServiceUrlBase = "http://host-a.example//stations";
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

    public static final String Key = "CHANGE_ME_KEY_16";
    public static final String KeyLink = "CHANGE_ME_LINK16";
    public static String[] SERVERS = {ServiceUrlSwitcher, ServiceUrlSwitcher1, ServiceUrlSwitcher2,
            ServiceUrlSwitcher3, ServiceUrlSwitcher4, ServiceUrlSwitcher5,
            ServiceUrlSwitcher6, ServiceUrlSwitcher7, ServiceUrlSwitcher8,
            ServiceUrlSwitcher9, ServiceUrlSwitcher10};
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
    public static String CountryInfo = "http://ip-api.com/json/";
    public static char[] cs = new char[]{' ', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '-', '[', ']', ';', ',', '/', '{', '}', '|', ':', '<', '>', '?', '~',
            '\'', '"', '`', '|', '\\', '£', '€'};
    public final static String[] Languages = {"en-US", "de-DE", "en-US", "fr-FR", "it-IT", "nl-NL", "sv-SE", "zh-CN", "zh-TW", "pt-PT", "ja-JP", "ru-RU", "da-DK", "fi-FI", "cs-CZ", "pl-PL"
            , "ko-KR", "ar-SA", "el-GR", "tr-TR", "hu-HU", "es-ES"};
    public static int PORT = 80;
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
    ProgressDialog dialog = null;


public static boolean checkAndroidVersion() {
    return Build.VERSION.SDK_INT >= 19;
}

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

    public static void ServerSwitcher(Context context) {
        SharedPreferences Share = context.getSharedPreferences("ServerSwitcher", 0);
        int GetCurrentServer = Share.getInt("ServerSwitcherNumber", Database.DefaultServer);
        Log.e("ServerSwitcher CURRENT", GetCurrentServer + " " + SERVERS[GetCurrentServer]);
        GetCurrentServer = (GetCurrentServer + 1) % Database.SERVERS.length;
        SharedPreferences.Editor editor = Share.edit();
        editor.putInt("ServerSwitcherNumber", GetCurrentServer);
        editor.commit();
        Log.e("ServerSwitcher CHANGE TO-->", GetCurrentServer + " " + SERVERS[GetCurrentServer]);
        ServiceUrlSwitcher = SERVERS[GetCurrentServer];
        CountriesURL2 = ServiceUrlSwitcher + "/Android_country.php";
        RegionsURL2 = ServiceUrlSwitcher + "/Android_region.php";
        StationURLByRegion2 = ServiceUrlSwitcher + "/Android_Station_by_region.php";
        StationsURL2 = ServiceUrlSwitcher + "/Android_Station_by_country.php";
        StationsURL_byGenre2 = ServiceUrlSwitcher + "/Android_Station_By_Genre.php";
        StationsSearch2 = ServiceUrlSwitcher + "/Android_Search_Station.php";
    }

    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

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
        return dir.delete();
    }

    public static String IndexLanguage(String Language) {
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

    public static String GetCurrentAvailableLanguage() {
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

    public static Typeface GetFont(Context ctx)
    {
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(),"fonts/RobotoCondensed-Bold.ttf");
        return tf;
    }
    public static JSONObject getJson(String Url, String Identifier, String DataToSend , int Page) throws ClientProtocolException, IOException
    {
        String Language = Locale.getDefault().toString();
        Log.i("getJson", "Starting..." + Language);
        JSONObject jObj = null;
        HttpParams httpParams = new BasicHttpParams();
        final HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(Url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair(Identifier, DataToSend.trim()));
        nameValuePairs.add(new BasicNameValuePair("language",Language));
        nameValuePairs.add(new BasicNameValuePair("Page", Page + ""));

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
            return jObj;
        }

        // Convert Our JSON String to real JSON
        try {
            String Decryptor = Security.decrypt(json,Key);
            Log.e("Decryptor BEFORE", Decryptor);
            jObj = new JSONObject(Decryptor);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            jObj = null;
        }
        return jObj;
    }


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
            return  Message;
        }
    }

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


    public static JSONObject SendJsonObject(String Url, String Identifier, JSONObject DataToSend) {

        JSONObject jObj = null;
        try {
            Log.i("getJson", "Starting...");
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            Log.i("DataToSend BEFORE", DataToSend + "");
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

    public static JSONObject getJsonGoogleImage(String DataToSend) {
        JSONObject jObj = null;
        HttpURLConnection urlConnection = null;
        try {
            Log.e("getJsonGoogleImage", DataToSend + "");
            if (DataToSend == "" || DataToSend == null) {
                Log.e("DataToSend", "DataToSend..." + DataToSend);
            }
            Log.i("getJsonnnnn", "Starting..." + DataToSend);
            final String Url = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=" + URLEncoder.encode(DataToSend, "UTF-8") + "+cover&imgsz=small|medium";
            Log.e("getJson URL", "getJsonGoogleImage:" + Url);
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

    public static JSONObject getJsonFromLastFM(String DataToSend) {
        Log.e("getJsonFromLastFM", "Starting");
        JSONObject jObj = null;
        HttpURLConnection urlConnection = null;
        String Artist = null;
        String Track = null;
        try
        {
            Artist = getArtist(DataToSend);
            Track = getTitle(DataToSend);
            Log.e("getJsonFromLastFM", Artist);
            Log.e("getJsonFromLastFM", Track);
        }catch (IOException ex){}
        Log.e("getJsonFromLastFM", "Still working");

        try {
            if (Artist == null || Track == null) {
                throw new Exception("No Artist or Track information");
            }
            Log.e("getJsonnnnn", "Starting..." + Artist + " " + Track);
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

    public static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        Log.i("activeNetworkInfo", activeNetworkInfo + "");
        return activeNetworkInfo != null;
    }

    public static boolean IsStationAlive(String urlString) throws MalformedURLException {
        boolean exists = false;
        URL url = new URL(urlString);
        int port = 0;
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
            sock.connect(sockaddr, timeoutMs);
            exists = true;
            Log.i("exists", exists + "");
        } catch (Exception e) {
            Log.i("exists", exists + "");
        } finally {
            return exists;
        }
    }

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
            sock.connect(sockaddr, timeoutMs);
            exists = true;
            Log.i("exists", exists + "");
        } catch (Exception e) {
            Log.i("exists", exists + "");
        } finally {
            return exists;
        }
    }

    public static boolean CheckFileExist(Context context, String FileName) {
        File file = context.getFileStreamPath(FileName);
        return file.exists();
    }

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

    public static void RemoveFromFavourites(Context context, int station_id) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        sqLiteDatabase.delete("station", "id=" + station_id, null);
        sqLiteDatabase.close();
        Log.i("RemoveFromFavourites", "removed");
    }

    public static boolean RemoveFromBookmark(Context context, int station_id) {
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        int count = sqLiteDatabase.delete("bookmark", "id=" + station_id, null);
        sqLiteDatabase.close();
        Log.i("RemoveFromFbookmark", "removed " + count);
        if (count > 0) {
            return true;
        } else
            return false;
    }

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

    public static boolean InsertMyRadio(Context context, SQLiteDatabase sqLiteDatabase, Station station) {
        try {
            Log.i("InsertDataIntoLocalDataBase RECENT", station.StationId + "");
            BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
            Date todayJavaUtilDate = new Date();
            java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
            ByteArrayOutputStream objectByteArrayOutputStream = new ByteArrayOutputStream();
            byte[] DEFAULT_STATION_LOGO_BYTES = null;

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
                station_logo.compress(Bitmap.CompressFormat.PNG, 100, objectByteArrayOutputStream);
                DEFAULT_STATION_LOGO_BYTES = objectByteArrayOutputStream.toByteArray();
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

            if (DEFAULT_STATION_LOGO_BYTES == null) {
                ContentValuesStations.putNull("StationLogo");
            } else
                ContentValuesStations.put("StationLogo", DEFAULT_STATION_LOGO_BYTES);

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

    public static boolean InsertRecentStation(Context context, SQLiteDatabase sqLiteDatabase, Station station) {
        try {
            Log.i("InsertDataIntoLocalDataBase RECENT", station.StationId + "");
            BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
            Date todayJavaUtilDate = new Date();
            java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
            ByteArrayOutputStream objectByteArrayOutputStream = new ByteArrayOutputStream();
            byte[] DEFAULT_STATION_LOGO_BYTES = null;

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
                DEFAULT_STATION_LOGO_BYTES = objectByteArrayOutputStream.toByteArray();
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

            if (DEFAULT_STATION_LOGO_BYTES == null) {
                ContentValuesStations.putNull("StationLogo");
            } else
                ContentValuesStations.put("StationLogo", DEFAULT_STATION_LOGO_BYTES);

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


    public static List<BothId> LoadIDFavouriteStation(Context context) {
        Log.i("LoadIDFavouriteStation", "CALLED");
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("station", null, null, null, null, null, null);
        List<BothId> StationsIds = new ArrayList<BothId>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int link_id = cursor.getInt(24);
            Log.i("LoadIDFavouriteStation", id + " " + link_id);
            BothId bothId = new BothId(id, link_id);
            StationsIds.add(bothId);
        }
        sqLiteDatabase.close();
        return StationsIds;

    }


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
                Artwork = cursor.getBlob(5);
            }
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
                    station_logo = BitmapFactory.decodeByteArray(ByetStationLogo, 0, ByetStationLogo.length);
                } catch (Exception ex) {
                }
                currentStation = new Station(StationId, station_code, name, slogan, frequency, band, url, twitter_id, logo,
                        location, countryCode, description, email, phone, mailing_address, language, language_id,
                        genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id,
                        listen_url, bitrate, media_type, is_direct, station_logo);
            }
            sqLiteDatabase.close();
        } catch (Exception ex) {
        }
        return currentStation;

    }


    public static long GetSavedUserId(Context context) {
        SharedPreferences Share = context.getSharedPreferences("ResultLogin", 0);
        int SavedResult = Share.getInt("Result", Database.DEFAULT_RES);
        long User_id = Share.getLong("user_id", Database.DEFAULT_USER_ID);
        return User_id;
    }

    public static String GetAsxLinks(String builder) {

        String source = "(href|HREF)[ ]?+=[ ]?+\"([\\S]+)\"";
        Pattern pattern = Pattern.compile(source);
        String s;
        Matcher m = pattern.matcher(builder);
        while (m.find()) {
            s = m.group();
            s = s.replace("HREF", "");
            s = s.replace("href", "");
            s = s.replace("=", "");
            s = s.replace("\"", "");
            try {
                Log.d("database", s);
                if (OnLineStatus(s)) {
                    return s;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        s = "-1";
        return s;
    }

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

    public static String GetHttpLinks(String builder) {
        String source = "https?://\\S+[^\"]";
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
        s = "-1";
        return s;
    }


    public static int getResponseCode(String urlString) throws MalformedURLException, IOException {
        Log.i("getResponseCode LINK", urlString + "");
        URL u = new URL(urlString);
        HttpURLConnection huc = (HttpURLConnection) u.openConnection();
        huc.connect();
        Log.i("getResponseCode", huc.getResponseCode() + "");
        return huc.getResponseCode();
    }


    public static void SaveCurrentStaion(Context context, Station station) {
        try {
            Log.i("InsertDataIntoLocalDataBase", station.StationId + "");
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Date todayJavaUtilDate = new Date();
            java.sql.Timestamp timestamp = new Timestamp(todayJavaUtilDate.getTime());
            ByteArrayOutputStream objectByteArrayOutputStream = new ByteArrayOutputStream();
            BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
            byte[] DEFAULT_STATION_LOGO_BYTES = null;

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
                DEFAULT_STATION_LOGO_BYTES = objectByteArrayOutputStream.toByteArray();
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
            ContentValuesStations.put("tz", tz);
            ContentValuesStations.put("tz_offset", tz_offset);
            ContentValuesStations.put("content_classification", content_classification);
            ContentValuesStations.put("link_id", link_id);
            ContentValuesStations.put("listen_url", listen_url);
            ContentValuesStations.put("bitrate", bitrate);
            ContentValuesStations.put("media_type", media_type);
            ContentValuesStations.put("is_direct", is_direct);
            ContentValuesStations.put("inserted_at", timestamp.getTime());

            if (DEFAULT_STATION_LOGO_BYTES == null) {
                ContentValuesStations.putNull("StationLogo");
            } else
                ContentValuesStations.put("StationLogo", DEFAULT_STATION_LOGO_BYTES);

            sqLiteDatabase.insert("Current_station", "description", ContentValuesStations);
            sqLiteDatabase.close();
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");

        } catch (Exception ex)  {
        }
    }



    public static Station LoadCurrentStation(Context context) throws NoClassDefFoundError {
        Station currentStation = null;

        try{
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.query("Current_station", null, null, null, null, null, null);
            Log.i("cursor", cursor.getCount() + "");
            byte[] ByetStationLogo = null;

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
            sqLiteDatabase.close();
        }
        catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
        }

        return currentStation;
    }

    public static String getArtist(String streamTitle) throws IOException {
        Log.e("Icy:GetArtist", streamTitle);
        String artist = streamTitle.substring(0, streamTitle.indexOf(" - "));
        Log.e("getArtist", artist);
        return artist.trim();
    }

    public static String getTitle(String streamTitle) throws IOException {
        String artist = streamTitle.substring(streamTitle.indexOf(" - ") + 2);
        Log.e("getArtist", artist);
        return artist.trim();
    }

    public static boolean CompleteTrackInfo(String streamTitle) {
        boolean result = false;
        try {
            if (streamTitle.length() > 3 && streamTitle.indexOf(" - ") > 0)
                result = true;
        } catch (Exception ex) {
        }
        return result;
    }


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

    public static String RemoveSomeText(String Text) {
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
        Log.i("Cleanup", "RemoveSomeText:" + Text);
        return Text;
    }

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


    public static boolean CheckSpecialChar(String Text) {
        for (int i = 0; i < Text.length(); i++) {
            for (char s : cs) {
                if (Text.charAt(i) == s)
                    return true;
            }
        }
        return false;
    }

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


    public static String LyricsFileParser(String url) {


        Log.e("FileParser : ", url + "");
        HttpURLConnection urlConnection;
        BufferedReader reader = null;
        String file = "-1";
        try {
            URL url2 = new URL(url);
            urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.setConnectTimeout(10000);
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


    public static Document loadXMLFromString(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // External entities resolve to empty content
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        InputSource is = new InputSource(new StringReader(xml));
        return builder.parse(is);
    }

    public static boolean OnLineStatus(String url) throws IOException, MalformedURLException {
        Log.e("OnLineStatus", "Starting");
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response httpResponse = client.newCall(request).execute();
        Log.e("OnLineStatus", httpResponse.networkResponse().code() + "");
        if (httpResponse.networkResponse().code() == 200) {
            Log.e("OnLineStatus", "Done");
            return true;
        } else {
            Log.e("OnLineStatus", "Done");
            return false;
        }

    }
}
