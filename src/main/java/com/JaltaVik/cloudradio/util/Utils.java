/*
 * Collects static helpers the app shares: a JSON cache of trending stations, countries and
 * languages in TinyDB, with a stored epoch-second timestamp that checkTrendingNow compares against
 * an hourly window; syncing the Database drive table with files on disk; resolving playlist URLs
 * to stream URLs over OkHttp with recursive retries; reading theme, loader, recording and
 * connectivity settings from SharedPreferences; and string, time, size and image formatting. A few
 * members use a static context and default preferences that are set only when an instance is built
 * through the constructor or getInstance, so getDrawable and the folder methods need that to
 * happen first.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.Activities.NetWebView;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.data.DriveModel;
import com.JaltaVik.cloudradio.data.Langs;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;


public class Utils {

    public static final String DefaultFolderRecordEnabled = "1";
    public static final String DefaultMP3Loader = "1";

    /**
     * True once more than SECOND_TO_CHECK (3600) seconds have passed since the time stored by
     * saveLastTrendingCheck; for example now 10000 and stored 6000 gives 4000, so it returns true.
     * The current and stored times are each read twice, once for the log and once for the
     * comparison.
     */
    public static boolean checkTrendingNow(Context context) {
        Log.i("checkTrendingNow", getTimeStampNow(context) + " " + getLastTrendingCheck(context) + " " + (getTimeStampNow(context) - getLastTrendingCheck(context)));
        return (getTimeStampNow(context) - getLastTrendingCheck(context)) > SECOND_TO_CHECK;
    }

    /**
     * Epoch milliseconds divided by 1000, truncated to whole seconds; the context is not used.
     */
    public static Long getTimeStampNow(Context context) {
        Date date = new Date();
        return new Timestamp(date.getTime()).getTime() / 1000;
    }

    /**
     * Stores the current epoch seconds under last_trending_check; any exception is swallowed and
     * nothing is reported to the caller.
     */
    public static void saveLastTrendingCheck(Context context) {
        try {
            Date date = new Date();
            Timestamp ts = new Timestamp(date.getTime());
            TinyDB tinydb = new TinyDB(context);
            tinydb.putLong("last_trending_check", ts.getTime() / 1000);
        } catch (Exception e) {
        }
    }

    /**
     * The current epoch seconds are passed as the fallback for a missing key, so if TinyDB returns
     * that fallback the difference in checkTrendingNow is about zero and it returns false. On an
     * exception 0 is returned, which makes the difference the full epoch seconds, so the check
     * passes.
     */
    public static Long getLastTrendingCheck(Context context) {
        try {
            Date date = new Date();
            Timestamp ts = new Timestamp(date.getTime());
            Log.i("Timestamp", "->" + ts.getTime() / 1000);
            TinyDB tinydb = new TinyDB(context);
            // Only logs a different key's value; it has no effect on the result.
            Log.i("getLastStationCheck", "" + tinydb.getLong("last_station_checker", ts.getTime() / 1000));
            return tinydb.getLong("last_trending_check", ts.getTime() / 1000);
        } catch (Exception e) {
            return Long.valueOf(0);
        }
    }

    /**
     * Serialises the whole list to JSON with Gson and overwrites the trending key, so each save
     * replaces the previous cache.
     */
    public static void saveTrending(Context context, ArrayList<StationV2> stationV2s) {
        Gson gson = new Gson();
        TinyDB tinydb = new TinyDB(context);
        tinydb.putString("trending", gson.toJson(stationV2s));
    }

    public static ArrayList<StationV2> loadTrending(Context context) {
        String json = new TinyDB(context).getString("trending");
        // The anonymous TypeToken subclass keeps the generic List<StationV2> type at runtime so
        // Gson builds StationV2 objects instead of plain maps.
        Type type = new TypeToken<List<StationV2>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Drops every drive table row whose path no longer exists on disk, keeping the table in step
     * with files deleted outside it.
     */
    public static void cleanUpGDriveTable(Context context) {
        ArrayList<DriveModel> driveModels = Database.loadAllDriveTable(context);
        for (DriveModel driveModel : driveModels) {
            File file = new File(driveModel.getPath());
            if (!file.exists()) {
                Boolean success = Database.deleteFromDrivePath(context, file.getPath());
                Log.e("cleanUpGDriveTable", "DELETED = " + success + " " + file.getName());
            }
        }
    }

    /**
     * Only the direct children of the folder are updated, not deeper levels; each child's row,
     * keyed by absolute path, gets the new parentId. If parentFolder is a plain file nothing
     * happens.
     */
    public static void loadFilesInFolderUpdateDriveTableParentId(Context context, File parentFolder, String parentId) {
        Log.i("childInFolder", parentFolder.getAbsolutePath());
        if (parentFolder.isDirectory()) {
            File[] allFiles = parentFolder.listFiles();
            for (File file : allFiles) {
                Log.i("childInFolder", file.isDirectory() + " | " + file.getName() + " | " + file.getAbsolutePath() + " | " + file.getParent());
                Database.updateParentId(context, file.getAbsolutePath(), parentId);
            }
        }
    }

    /**
     * Walks the tree depth first from parentFolder, inserting a row for the folder itself and
     * every descendant whose absolute path is not yet in the drive table, each with empty ids and
     * NOT_YET_UPLODED status. Rows already present are left unchanged, so repeated calls add only
     * new paths.
     */
    public static void loadAllFilesAndFolders(Context context, File parentFolder) {
        Log.i("MyFiles", parentFolder.isDirectory() + " | " + parentFolder.getName() + " | " + parentFolder.getAbsolutePath() + " | " + parentFolder.getParent());
        DriveModel driveModel = new DriveModel(parentFolder.getAbsolutePath(), parentFolder.getName(), parentFolder.isDirectory() ? DriveModel.FileType.FOLDER : DriveModel.FileType.FILE, "", "", DriveModel.GDriveStatus.NOT_YET_UPLODED);
        if (Database.getDriveModelByPath(context, driveModel.getPath()) == null) {
            Log.e("MyFiles-NEW", parentFolder.isDirectory() + " | " + parentFolder.getName() + " | " + parentFolder.getAbsolutePath() + " | " + parentFolder.getParent());
            Database.insertInGdriveTable(context, driveModel);
        }

        if (parentFolder.isDirectory()) {
            File[] files = parentFolder.listFiles();
            for (File file : files) {
                loadAllFilesAndFolders(context, file);
            }
        }
    }

    /**
     * The default applies only when the URL has no extension; a known extension gives
     * MimeTypeMap's type, and an unknown one yields null from getMimeTypeFromExtension rather than
     * the default.
     */
    public static String getMimeType(String url, String defaultType) {
        String type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && !extension.isEmpty()) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            type = defaultType;
        }
        return type;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so all of
     * these return defaultVal; "12" gives 12, "12a" gives defaultVal.
     */
    public static int parseIntWithDefault(String num, int defaultVal) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Any stored value other than "0" counts as enabled, and a missing value falls back to
     * DefaultMP3Loader, so the loader is on by default.
     */
    public static boolean LoadMp3LoaderSetting(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Mp3_loader_Setting", Context.MODE_PRIVATE);
        String isEnabled = settings.getString("isMp3AutoLoaderEnabled", DefaultMP3Loader);
        Log.i("Load", isEnabled);
        return !isEnabled.equals("0");

    }

    /**
     * The Get* helpers read fixed character positions matching a yyyy-MM-dd HH:mm layout: year
     * 0–3, month 5–6, day 8–9, hours 11–12, minutes 14–15. A shorter string throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
     */
    public static int GetYear(String strDate) {
        return Integer.valueOf(strDate.substring(0, 4)) ;
    }

    public static int GetMonth(String strDate) {
        return Integer.valueOf(strDate.substring(5, 7));
    }
    public static int GetDay(String strDate) {
        return Integer.valueOf(strDate.substring(8, 10));
    }

    public static int GetHours(String strDate) {
        return Integer.valueOf(strDate.substring(11, 13));
    }

    public static int GetMinutes(String strDate) {
        return Integer.valueOf(strDate.substring(14, 16));
    }

    // Resolves ASX, PLS and M3U playlist URLs to a stream URL, retrying on failure
    public static String ParseStreamUrl(String urlString, int retry, final int maxRetreis) {
        // Declared outside the try so the finally block can close the reader whichever path is
        // taken.
        InputStream is = null;
        BufferedReader reader = null;
        try {
            Log.i("Starting ", "File PArser");
            String line = "";
            // A new client per call with 15 second connect and read timeouts; a timeout throws
            // into the catch and so triggers a retry.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(urlString).build();
            Call call = client.newCall(request);
            // execute is synchronous and blocks the calling thread until the response headers
            // arrive.
            Response response = call.execute();
            is = response.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(is));
            Log.w("reader", reader.toString());
            StringBuilder sb = new StringBuilder();
            while (((line = reader.readLine()) != null)) {
                sb.append(line + "\n");
                Log.i("FROM PARSER LINE", line + "\n");
                if (line != null && line.toLowerCase().trim().equals("icy 200 ok")) {

                }

                // Reading stops once about 3000 characters are buffered, enough for a playlist
                // while keeping a URL that serves audio directly from being read on and on.
                if (sb.length() > 3000) {
                    break;
                }
            }
            reader.close();


            String url = sb.toString().trim();
            Log.i("RESULT", url);
            String result = "";
            // A body starting with "<asx" in any case is treated as an ASX playlist; otherwise a
            // .pls or .m3u substring in the requested URL picks the link extractor, and any other
            // URL is returned as given. A body under four characters makes subSequence throw,
            // which goes to the retry path.
            if (((String) url.toLowerCase().subSequence(0, 4)).equals("<asx")) {
                result = Database.GetAsxLinks(url);
            } else {
                if (urlString.toLowerCase().contains(".pls".toLowerCase()) || urlString.toLowerCase().contains(".m3u".toLowerCase())){
                    result = Database.GetHttpLinks(url);}
                else {
                    if (!Database.OnLineStatus(urlString)) { return urlString; }
                    result = urlString;
                }
            }
            // The Database link extractors signal failure with "-1"; throwing here routes that
            // case into the same retry path as network errors.
            if(result.trim().equals("-1")){
                throw new SocketTimeoutException(); //handled by the retry below
            }
            return result;
        } catch (Exception e) {
            Log.i("Exception", "ERROR :" + e.getMessage());
            // Before retry reaches maxRetreis, the recursive result replaces urlString and is
            // returned at the end; after that the input URL comes back unchanged. With retry 0 and
            // maxRetreis 2 there are at most three attempts in total.
            if(retry<maxRetreis){
                urlString = ParseStreamUrl(urlString,retry+1,maxRetreis);
            }
            e.printStackTrace();
        } finally {
            // The reader is already closed on the success path; closing here covers the exception
            // path, and a failure to close is ignored.
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }

        return urlString;
    }
    /**
     * LoadTheme returns this id when no theme_id has been saved.
     */
    static final int DEFAULT_THEME = 0;

    public static int LoadTheme(Context context) {
        SharedPreferences settings = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        int themeID;
        themeID = settings.getInt("theme_id", DEFAULT_THEME);
        Log.i("ThemeId", "" + themeID);
        return themeID;
    }

    public static boolean isDefaultTheme(Context context) {
        return LoadTheme(context) == DEFAULT_THEME;
    }

    /**
     * True for theme ids 1, 7 and 8; each comparison calls LoadTheme again, so preferences are
     * read up to three times.
     */
    public static boolean isDark(Context context) {
        return LoadTheme(context) == 1 || LoadTheme(context) == 7 || LoadTheme(context) == 8;
    }

    // Returns 0 for an unmetered connection, 1 for a metered one and -1 when there is no network
    public static int CheckConnectivity(Context context) {
        // Any exception, and any connection type that is neither NOT_METERED nor METERED, falls
        // through to -1, the same value as no network.
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!Utils.hasAnyConnection(context)) {
                return -1;

            } else if(ConnectivityChecker.getCurrentConnectionType(context)== ConnectivityChecker.ConnectionType.NOT_METERED){
                return 0;
            }
            else if(ConnectivityChecker.getCurrentConnectionType(context)== ConnectivityChecker.ConnectionType.METERED){
                return 1;
            }
        }catch (Exception err){
        }
        return -1;
    }

    /**
     * Returned by LoadRetryScheduledTime when ConnectivityScheduled is missing or reading
     * preferences throws.
     */
    static int DefaultConnectivityScheduled = 60;

    public static int LoadRetryScheduledTime(Context context) {
        int Time;
        try {
            SharedPreferences settings = context.getSharedPreferences("Setting_connectivity", Context.MODE_PRIVATE);
            Time = settings.getInt("ConnectivityScheduled", DefaultConnectivityScheduled);
        } catch (Exception err) {
            Time = DefaultConnectivityScheduled;
        }
        return Time;
    }

    /**
     * Characters not listed here, such as letters, digits, spaces, '.', '_', '!' and '@', pass
     * through Cleanup unchanged.
     */
    static char[] specialChars = new char[]{'#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '-', '[', ']', ';', ',', '/', '{', '}', '|', ':', '<', '>', '?', '~'};


    /**
     * Each listed character is replaced by '+' in turn, so "a/b (c)" becomes "a+b +c+".
     */
    public static String Cleanup(String str) {
        for (int c = 0; c < specialChars.length; c++) {
            str = str.replace("" + specialChars[c], "+");
        }
        Log.i("Cleanup", str);
        return str;

    }
    /**
     * Only the exact value "1" enables folder recording, unlike LoadMp3LoaderSetting where
     * anything but "0" enables; a missing value uses DefaultFolderRecordEnabled, so it is on by
     * default.
     */
    public static boolean isFolderRecEnabled(Context context){
        SharedPreferences settings = context.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String enabled = settings.getString("IsFolderRecord", DefaultFolderRecordEnabled);
        return enabled.equals("1");
    }
    /**
     * Reports the Wi-Fi network's state through the legacy NetworkInfo API, whether or not Wi-Fi
     * is the active network.
     */
    public static boolean hasWifiConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }


    /**
     * True only when an active network exists and is connected; a null active network means no
     * connection.
     */
    public static boolean hasAnyConnection(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();

    }


    /**
     * Static and shared by every instance: each constructor call overwrites context and
     * mPreferences, and sInstance keeps the first instance made through getInstance.
     */
    private static Context context;
    private static SharedPreferences mPreferences;
    private static Utils sInstance;

    public Utils(Context context) {
        Utils.context = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Lazily creates one instance from the application context, so the stored static context is
     * not tied to an activity.
     */
    public final static Utils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Utils(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, with hours shown only when non-zero and
     * leftover milliseconds dropped. For 3725000 ms, 3725 s gives 1 h, 2 min, 5 s, formatted
     * "1:02:05"; 65000 ms gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int min = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return hour > 0 ? mFormatter.format("%d:%02d:%02d", hour, min, seconds).toString() : mFormatter.format("%02d:%02d", min, seconds).toString();

    }

    /**
     * Blurs a downscaled copy and leaves the input bitmap untouched; returns null if any step
     * throws.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        try {
            RenderScript rs = RenderScript.create(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encoding to JPEG at full quality lets BitmapFactory decode it again with
            // inSampleSize, which shrinks each side by that factor; 4 gives a quarter-width image
            // and cuts the blur cost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] compressedData = stream.toByteArray();
            Bitmap blurTemplate = BitmapFactory.decodeStream(new ByteArrayInputStream(compressedData), null, options);
            final Allocation input = Allocation.createFromBitmap(rs, blurTemplate);
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            script.setRadius(25.f);
            script.setInput(input);
            script.forEach(output);
            // The blurred pixels go back into the decoded template, which becomes the drawable's
            // bitmap; the allocations and RenderScript context are then destroyed.
            output.copyTo(blurTemplate);
            input.destroy();
            output.destroy();
            rs.destroy();
            return new BitmapDrawable(context.getResources(), blurTemplate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final String LAST_FOLDER = "last_folder";

    /**
     * Saved asynchronously with apply; needs an instance, since mPreferences is set only by the
     * constructor.
     */
    public void storeLastFolder(String lastFolder) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(LAST_FOLDER, lastFolder);
        editor.apply();
    }

    public String getDefaultFolder() {
        return RecordingsManager.getRecordDir(context);
    }

    /**
     * If the stored or default folder is not a directory, a "Cloud Radio" subfolder of the record
     * directory is created and stored, and the preference is read again so the new path is
     * returned. A SecurityException while creating it is ignored, and the path already in
     * preferences is returned.
     */
    public String getLastFolder() {
        String currentDir = mPreferences.getString(LAST_FOLDER, RecordingsManager.getRecordDir(context));

        File dir = new File(currentDir);

        Log.i("LAST_FOLDER", currentDir + " " + RecordingsManager.getRecordDir(context) + " " + dir.isDirectory());

        if (!dir.isDirectory()) {
            try {
                File f = new File(RecordingsManager.getRecordDir(context) + "/Cloud Radio/");
                f.mkdirs();
                storeLastFolder(f.getAbsolutePath());
            } catch (SecurityException ex) {

            }
        }
        return mPreferences.getString(LAST_FOLDER, RecordingsManager.getRecordDir(context));
    }

    public final static String logoPath = "http://cloudradio.example/flags/";
    public final static String genrePath = "http://cloudradio.example/genres/";

    /**
     * Replaces every ${key} placeholder with its value, for example "Hi ${name}" with name mapped
     * to "Bob" gives "Hi Bob". The index moves past each inserted value, so a value containing its
     * own placeholder is not expanded again and cannot loop.
     */
    public static String formatStringWithNamedArgs(final String text, final Map<String, String> args) {


        final StringBuilder sb = new StringBuilder(text);
        for (Map.Entry<String, String> argsEntry : args.entrySet()) {
            final String key = "${" + argsEntry.getKey() + "}";

            int index = 0;
            while ((index = sb.indexOf(key, index)) != -1) {
                sb.replace(index, index + key.length(), argsEntry.getValue());
                index += argsEntry.getValue().length();
            }
        }

        return sb.toString();
    }

    /**
     * Trending data counts as stale after more than 3600 seconds, one hour.
     */
    private static final int SECOND_TO_CHECK = 3600;

    /**
     * Runs of non-word characters become a single underscore, so "a b:c" gives "a_b_c"; leading or
     * trailing underscore runs are collapsed to one underscore, not removed.
     */
    public static String sanitizeDateTime(String ss) {
        return ss.replaceAll("\\W+", "_").replaceAll("^_+", "_").replaceAll("_+$", "_");
    }

    /**
     * Non-word runs become one space here, so the underscore rules act only on underscores already
     * in the input.
     */
    public static String sanitizeDate(String ss) {
        return ss.replaceAll("\\W+", " ").replaceAll("^_+", "_").replaceAll("_+$", "_");
    }

    /**
     * Like sanitizeDate, but leading and trailing underscores are removed entirely: "a-b" gives "a
     * b" and "_x_" gives "x". Spaces from the replacement stay at the ends.
     */
    public static String sanitizeName(String ss) {
        return ss.replaceAll("\\W+", " ").replaceAll("^_+", "").replaceAll("_+$", "");
    }

    /**
     * Divides by 1024 until the value drops below 1024, then prints it with one decimal, locale
     * grouping and that unit; 1536 gives "1.5 KB". Past the loop the value has also been divided
     * after the TB check, so it is multiplied back by 1024 and shown in TB.
     */
    public static String getReadableBytes( double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        for (String unit : units) {
            if (size < 1024) {
                return String.format(Locale.getDefault(), "%1$,.1f %2$s", size, unit);
            }

            size /= 1024;
        }

        return String.format(Locale.getDefault(), "%1$,.1f %2$s", size * 1024, units[units.length - 1]);
    }

    /**
     * Names longer than 100 characters are cut to their first 40; null, empty and shorter names
     * are returned unchanged.
     */
    public static String removeLongFileName(String filename) {
        if (filename != null && !filename.isEmpty() && filename.length() > 100) {
            return filename.substring(0, 40);
        }
        return filename;
    }
    public final static Integer MAXPAGETOLOAD =15;




    /**
     * Overwrites the allcountry key with the whole list as JSON; loadAllCountries reads it back
     * through a TypeToken for the generic list.
     */
    public static void saveAllCountry(Context context, ArrayList<Country> countryArrayList) {
        Gson gson = new Gson();
        TinyDB tinydb = new TinyDB(context);
        tinydb.putString("allcountry", gson.toJson(countryArrayList));
    }

    public static ArrayList<Country> loadAllCountries(Context context) {
        String json = new TinyDB(context).getString("allcountry");
        Type type = new TypeToken<List<Country>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }


    /**
     * Looks the id up by name among this package's drawables through the static context, so an
     * instance must exist first; Resources.getIdentifier returns 0 when no drawable has that name.
     */
    public static int getDrawable(String drawableName) {
        int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return resId;
    }

    /**
     * Overwrites the alllanguage key with the whole list as JSON, read back by loadAllLanguage.
     */
    public static void saveAllLang(Context context, ArrayList<Langs> arrayList) {
        Gson gson = new Gson();
        TinyDB tinydb = new TinyDB(context);
        tinydb.putString("alllanguage", gson.toJson(arrayList));
    }

    public static ArrayList<Langs> loadAllLanguage(Context context) {
        String json = new TinyDB(context).getString("alllanguage");
        Type type = new TypeToken<List<Langs>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }
    /**
     * Offers three buttons: the positive one opens a YouTube search URL built from the name after
     * Database.Cleanup, ignoring any failure to start it; the negative one opens NetWebView with
     * the name in the "song" extra; the neutral one only closes the dialog. The context must be
     * one that can show a dialog.
     */
    public static void openYoutube(final Context context, final String name){
        new AlertDialog.Builder(context,R.style.DialogBoxStyle)
                .setTitle(context.getString(R.string.search_on_youtube))
                .setMessage(name)
                .setPositiveButton("Youtube App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try{
                            context.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query="
                                    +  Database.Cleanup(name)))));}
                            catch (Exception er){}
                    }
                })
                .setNegativeButton("Youtube Webview", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent myIntent = new Intent(context, NetWebView.class);
                        myIntent.putExtra("song",name);
                        context.startActivity(myIntent);

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                 .setNeutralButton(R.string.cancel_suggest, new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.dismiss();
                                                   }
                                               }
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

}
