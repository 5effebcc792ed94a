/*
 * Lets a user describe an internet radio stream, fill in its details automatically, and save it to
 * the local station database, optionally also mailing the details. The "try me" button starts a
 * worker thread. That thread clears the form, then DownloadStationInfo_Thread runs ParseUrl to
 * turn the typed link into a stream URL, reads the stream's icy headers into the form on the UI
 * thread, and calls GetLogo. GetLogo searches images by station name and hands the first usable
 * URL to GetCoverAlbum, which loads it into Logo. StartUpDialog shows the shared ProgressDialog
 * `dialog`, and each path dismisses it when it ends; its cancel button only raises the static
 * Cancel flag, which the worker checks between steps. Save validates the form, InsertNewStation
 * writes a Station row, and one dialog choice also runs EmailSEND before the activity finishes.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyRadioActivity extends BaseActivity {
    boolean TestConnection = false;
    /**
     * Latest image-search response, written by GetLogo on the worker thread and read only there.
     */
    JSONObject jObj = null;
    EditText editText_add_url, editText_add_name, editText_add_genre, editText_add_url_station, editText_add_region, editText_add_description, editText_add_bit_rate, editText_add_logo_url, editText_add_your_email, editText_add_city, editText_add_language;
    ImageView imageView_add_logo;
    Context context;
    Spinner spinner_add_media_type, spinner_add_location;
    Button button_add_try_me, button_add_get_it_logo, button_add_save;
    SQLiteDatabase sqLiteDatabase;
    ProgressDialog dialog, dialog_process;
    StationSqlHelper stationSqlHelper;
    Bitmap Logo = null;
    /**
     * Parallel lists built from the same resource entries, so one spinner position indexes both
     * the shown country name and its lowercase ISO code.
     */
    List<String> MyCountry, MyCountryIso;
    /**
     * Result of the last ParseUrl call: a stream URL, or "-1" on failure.
     */
    String ParseResult;
    static int Page = 1;
    /**
     * Static, so it is shared across instances; set by the progress dialog's cancel button and
     * cleared again by CancelOperation.
     */
    static boolean Cancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_radio);
        context = this;
        dialog = new ProgressDialog(context);
        dialog_process = new ProgressDialog(context);
        editText_add_url = (EditText) findViewById(R.id.editText_add_url);
        editText_add_name = (EditText) findViewById(R.id.editText_add_name);
        spinner_add_location = (Spinner) findViewById(R.id.spinner_add_location);
        spinner_add_media_type = (Spinner) findViewById(R.id.spinner_add_media_type);
        imageView_add_logo = (ImageView) findViewById(R.id.imageView_add_logo);
        editText_add_genre = (EditText) findViewById(R.id.editText_add_genre);
        editText_add_url_station = (EditText) findViewById(R.id.editText_add_url_station);
        editText_add_region = (EditText) findViewById(R.id.editText_add_region);
        editText_add_language = (EditText) findViewById(R.id.editText_add_language);
        editText_add_description = (EditText) findViewById(R.id.editText_add_description);
        editText_add_city = (EditText) findViewById(R.id.editText_add_city);
        editText_add_bit_rate = (EditText) findViewById(R.id.editText_add_bit_rate);
        editText_add_logo_url = (EditText) findViewById(R.id.editText_add_logo_url);
        editText_add_your_email = (EditText) findViewById(R.id.editText_add_your_email);
        button_add_try_me = (Button) findViewById(R.id.button_add_try_me);
        button_add_get_it_logo = (Button) findViewById(R.id.button_add_get_it_logo);
        button_add_save = (Button) findViewById(R.id.button_add_save);

        // Offers two logo sources: an image search by station name (positive button) or the URL
        // typed in the logo field (negative button).
        button_add_get_it_logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                new AlertDialog.Builder(context)
                        .setTitle("Auto Logo Grabber")
                        .setMessage(getResources().getString(R.string.my_radio_message6))
                        .setPositiveButton(getResources().getString(R.string.my_radio_message_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The search query is built from the station name, so an empty
                                // name stops here with a toast.
                                boolean TestUrl = editText_add_name.getText().toString().trim().isEmpty() ? false : true;
                                if (!TestUrl) {
                                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                                } else {
                                    StartUpDialog();
                                    // GetLogo does blocking network work, so it runs off the main
                                    // thread; it dismisses the progress dialog itself on every
                                    // ending, directly or through GetCoverAlbum's callback.
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GetLogo(editText_add_name.getText().toString().trim());
                                        }
                                    });
                                    thread.start();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.my_radio__use_my_link), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean TestUrl = editText_add_logo_url.getText().toString().trim().isEmpty() ? false : true;
                                if (!TestUrl) {
                                    Toast.makeText(context, "Logo url is empty !", Toast.LENGTH_SHORT).show();
                                } else if (!Database.isValidURL(editText_add_logo_url.getText().toString().trim())) {
                                    Toast.makeText(context, getResources().getString(R.string.my_radio_error8), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Runs on the UI thread with no progress dialog shown;
                                    // GetCoverAlbum's own request is asynchronous.
                                    GetCoverAlbum(editText_add_logo_url.getText().toString().trim());
                                }
                            }
                        })
                        .setNeutralButton(getResources().getString(R.string.my_radio_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        // displaying Country name in Spinner
        MyCountry = new ArrayList<>();
        MyCountryIso = new ArrayList<>();
        String[] myResArray = getResources().getStringArray(R.array.country_arrays);
        for (String string : myResArray) {
            // Each entry is split at its first hyphen: the text before it is the display name and
            // the text after it is the code. For example, "Name - XX" gives country "Name" and key
            // "xx" after trimming and lowercasing.
            String Key = string.substring((string.indexOf("-") + 1), string.length());
            String Country = string.substring(0, (string.indexOf("-")));
            Log.i("Value", Key + " " + Country);
            MyCountry.add(Country.trim());
            // Added in the same order as the names, so InsertNewStation can read the code at the
            // spinner's selected position.
            MyCountryIso.add(Key.trim().toLowerCase());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, MyCountry);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_add_location.setAdapter(dataAdapter);
        //Button try me
        button_add_try_me.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The stream link must be non-empty and pass Database.isValidURL before any
                // network work starts.
                boolean TestUrl = editText_add_url.getText().toString().trim().isEmpty() ? false : true;
                if (!TestUrl) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                } else if (!Database.isValidURL(editText_add_url.getText().toString().trim())) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error2), Toast.LENGTH_SHORT).show();
                } else {

                    StartUpDialog();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both CleanData and the later header fill-in post Runnables to the
                            // main queue from this thread, so the reset runs before the new values
                            // are written. CleanData leaves the URL being tested, language, city
                            // and email untouched.
                            CleanData();
                            DownloadStationInfo_Thread();
                        }

                    });
                    thread.start();
                }
            }
        });
        //Button save
        button_add_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                boolean TestUrl = editText_add_url.getText().toString().trim().isEmpty() ? false : true;
                boolean TestName = editText_add_name.getText().toString().trim().isEmpty() ? false : true;
                boolean TestGenre = editText_add_genre.getText().toString().trim().isEmpty() ? false : true;
                boolean Testbitrate = editText_add_url.getText().toString().trim().isEmpty() ? false : true;
                boolean Testlanguage = editText_add_language.getText().toString().trim().isEmpty() ? false : true;

                // The checks run in this order and only the first failing one shows its message.
                // The URL format check comes last, after the emptiness checks.
                if (!TestUrl) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                } else if (!TestName) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error3), Toast.LENGTH_SHORT).show();
                } else if (!TestGenre) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error4), Toast.LENGTH_SHORT).show();
                } else if (!Testbitrate) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error5), Toast.LENGTH_SHORT).show();
                } else if (!Testlanguage) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error6), Toast.LENGTH_SHORT).show();
                } else if (!Database.isValidURL(editText_add_url.getText().toString().trim())) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error7), Toast.LENGTH_SHORT).show();
                } else {
                    // Confirmation dialog: the positive button only saves locally; the negative
                    // button saves and also mails the details.
                    new AlertDialog.Builder(context)
                            .setTitle(getResources().getString(R.string.my_radio_save) + "!")
                            .setMessage(getResources().getString(R.string.my_radio_message1))
                            .setPositiveButton(getResources().getString(R.string.my_radio_save), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    InsertNewStation();

                                    // Closes the screen right after the insert, whatever its
                                    // outcome.
                                    finish();

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.my_radio_message2), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    InsertNewStation();
                                    // Started before finish(); its background work still reads
                                    // this activity's view contents afterwards.
                                    new EmailSEND().execute();
                                    finish();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    //Insert RADIO station to DB
    private void InsertNewStation() {
        String FinalCode;
        // The timestamp has one-second resolution and is hashed into a short code. If MD5 is
        // unavailable, the raw timestamp itself becomes the code.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        String GenCode = MD5(timeStamp);
        FinalCode = GenCode == null ? timeStamp : GenCode;
        Log.e("FinalCode", FinalCode);
        // Station location comes from the spinner text, and its country code from MyCountryIso at
        // the same position. Logo stays null unless a logo was loaded through GetCoverAlbum.
        Station myStation = new Station(0, FinalCode, editText_add_name.getText().toString().trim(), null, null, null, editText_add_url_station.getText().toString().trim(), null, editText_add_logo_url.getText().toString().trim(), spinner_add_location.getSelectedItem().toString().trim(), MyCountryIso.get(spinner_add_location.getSelectedItemPosition()), editText_add_description.getText().toString().trim(), null, null, null, editText_add_language.getText().toString().trim(), null, null, editText_add_genre.getText().toString().trim(), null, editText_add_region.getText().toString().trim(), null, null, null, 0, editText_add_url.getText().toString().trim(), editText_add_bit_rate.getText().toString().trim(), spinner_add_media_type.getSelectedItem().toString().trim(), "0", Logo);
        Log.e("Station URL", "" + editText_add_url_station.getText().toString().trim());
        // A helper and writable database are opened for this one insert and closed again after the
        // result toast.
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        // Database.InsertMyRadio reports success as a boolean, which picks the success or error
        // toast.
        boolean InsertionNewRadio = Database.InsertMyRadio(context, sqLiteDatabase, myStation);
        if (InsertionNewRadio) {
            Toast.makeText(context, getResources().getString(R.string.my_radio_insertion_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getResources().getString(R.string.my_radio_insertion_error), Toast.LENGTH_SHORT).show();
        }
        stationSqlHelper.close();
    }

    //Generate specific MD5
    private String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset; for the digit-and-underscore timestamp
            // passed here that gives the same bytes in any ASCII-based charset.
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // Masking with 0xFF makes the byte unsigned. OR-ing 0x100 forces exactly three hex
                // digits, and dropping the first one keeps a zero-padded pair. For example, byte
                // 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            // The 16-byte digest gives 32 hex characters, and characters 1 through 5 are kept, so
            // the code is five hex characters long.
            return sb.toString().substring(1, 6);
        } catch (NoSuchAlgorithmException e) {
        }
        // Null tells InsertNewStation to fall back to the plain timestamp.
        return null;
    }

    //Starting up Loading Data
    private void StartUpDialog() {

        dialog.setTitle(getResources().getString(R.string.Message_Loading));
        dialog.setMessage(getResources().getString(R.string.GenreFragment_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate mode, so the max and progress values set here do not drive any visible
        // progress.
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        // Back and outside taps cannot close it; only the cancel button or code paths that call
        // dismiss() can.
        dialog.setCancelable(false);
        dialog.setProgress(0);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, Database.Error23, Toast.LENGTH_LONG).show();
                        // Only raises the flag; the worker is not interrupted.
                        // DownloadStationInfo_Thread sees the flag after ParseUrl returns and
                        // again after the header and logo work.
                        Cancel = true;
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Called on a worker thread by both the logo button and DownloadStationInfo_Thread, so the
     * toasts here go through a Handler on the main looper.
     */
    void GetLogo(String Radio_name) {
        // For example, a station named "Jazz" gives the query "Jazz+radio+logo"; an empty name
        // gives "+radio+logo".
        String s = Radio_name + "+radio+logo";
        // Room for up to five candidate image URLs.
        String[] GetCoverImageUrl = new String[5];
        try {
            Log.e("DownloadCoverFromGoogleImage++", "Working");
            jObj = Database.getJsonGoogleImage(s);
        } catch (Exception e1) {
            Log.e("DownloadCoverFromGoogleImage", "ERROR 1");
            jObj = null;
        }
        // A failed or empty search closes the progress dialog and shows an error toast.
        if (jObj == null) {
            dialog.dismiss();
            Handler h = new Handler(getBaseContext().getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Log.e("Jobj", " " + jObj);
        try {
            // The response is expected to hold responseData.results, an array of objects that each
            // carry a "url".
            JSONArray Images_array = (jObj.getJSONObject("responseData")).getJSONArray("results");
            int ImageCount = 0;
            for (int i = 0; i < Images_array.length(); i++) {
                String CoverImage = Images_array.getJSONObject(i).getString("url");
                // The extension runs from the last dot to the end. For example, ".../logo.png"
                // gives ".png". A URL with no dot makes substring throw, and that exception lands
                // in the catch below.
                int StartFrom = CoverImage.lastIndexOf(".");
                String FileExtension = CoverImage.substring(StartFrom, CoverImage.length());
                Log.i("Splitted:", FileExtension);
                // Only URLs whose extension makes Database.CheckSpecialChar return false are kept
                // as candidates.
                if (!Database.CheckSpecialChar(FileExtension)) {
                    GetCoverImageUrl[ImageCount] = CoverImage;
                    Log.e("onPostExecute adding", CoverImage);
                    ImageCount++;
                }
            }
            Log.e("GetCoverImageUrl", GetCoverImageUrl[0]);
            if (ImageCount > 0) {
                // Only the first kept URL is used; GetCoverAlbum dismisses the dialog when its
                // load finishes.
                GetCoverAlbum(GetCoverImageUrl[0]);
            } else {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            // Malformed JSON or a failed lookup ends here with the dialog closed and an error
            // toast.
            dialog.dismiss();
            Handler h = new Handler(getBaseContext().getMainLooper());
            h.post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();
                }
            });
            Log.e("DownloadCoverFromGoogleImage", "ERROR 2:" + ex.getMessage());
        }
    }

    /**
     * Posts the reset to the UI thread so it can be called from the worker thread. It also drops
     * any loaded Logo and restores the placeholder image.
     */
    private void CleanData() {
        runOnUiThread(new Runnable() {
            public void run() {
                editText_add_name.setText("");
                Logo = null;
                spinner_add_location.setSelection(0);
                spinner_add_media_type.setSelection(0);
                imageView_add_logo.setImageResource(R.drawable.logo);
                editText_add_genre.setText("");
                editText_add_url_station.setText("");
                editText_add_region.setText("");
                editText_add_description.setText("");
                editText_add_bit_rate.setText("");
                editText_add_logo_url.setText("");
            }
        });
    }

    /**
     * Can be called from the worker thread (GetLogo) or the UI thread (the logo button). The field
     * update is therefore posted with runOnUiThread.
     */
    private void GetCoverAlbum(String URL) {
        final String Url = URL;
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Shows the chosen image URL in the logo field, so InsertNewStation and
                    // EmailSEND save and send it.
                    editText_add_logo_url.setText(Url);
                } catch (Exception ignored) {
                }
            }
        });

        try {
            // Clears AQuery's cache in the background before the download.
            AQUtility.cleanCacheAsync(getApplicationContext());
            AQuery aq = new AQuery(this);
            // The image load is asynchronous. On success, the callback stores the bitmap in Logo,
            // which InsertNewStation saves with the station, and displays it. On a null bitmap, it
            // closes the dialog and shows an error toast.
            aq.ajax(URL, Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                    super.callback(url, bitmap, status);
                    if (bitmap != null) {
                        Logo = bitmap;
                        dialog.dismiss();
                        imageView_add_logo.setImageBitmap(bitmap);
                    } else {
                        dialog.dismiss();
                        Handler h = new Handler(getBaseContext().getMainLooper());
                        h.post(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the worker thread and blocks. It returns a stream URL to read headers from, or "-1"
     * when the link cannot be resolved or fails its online check.
     */
    String ParseUrl(String url) {
        // Starts from the input URL, so that is the result unless a branch below replaces it.
        ParseResult = url;
        BufferedReader reader = null;
        try {
            Log.i("Starting ", "File PArser");
            OkHttpClient client2 = new OkHttpClient();
            // Connect and read each wait at most 15 seconds before throwing into the catch below.
            client2.setConnectTimeout(15, TimeUnit.SECONDS);
            client2.setReadTimeout(15, TimeUnit.SECONDS);
            Request request2 = new Request.Builder().url(url).build();
            Response response2 = client2.newCall(request2).execute();
            InputStream inputStream = response2.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            Log.w("reader", reader.toString());
            String line;
            StringBuilder sb = new StringBuilder();
            // Read at most about 3000 characters of the response
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                Log.i("FROM PARSER LINE", line + "\n");
                if (line.toLowerCase().trim().equals("icy 200 ok")) {
                    ParseResult = url;
                }
                if (sb.length() > 3000) {
                    break;
                }
            }

            // Only the first lines of the response (about 3000 characters) are used to recognise a
            // playlist.
            String Result = sb.toString().trim();
            Log.i("RESULT", Result);
            String AsxFile, PLS, M3U;
            // Takes the first four characters of the lowercased body; an ASX playlist starts with
            // "<asx". A body shorter than four characters makes subSequence throw, which ends in
            // "-1".
            AsxFile = (String) Result.toLowerCase().subSequence(0, 4);
            PLS = ".pls";
            M3U = ".m3u";
            if (AsxFile.equals("<asx")) {
                ParseResult = Database.GetAsxLinks(Result);
            } else if (url.toLowerCase().contains(PLS.toLowerCase()) || url.toLowerCase().contains(M3U.toLowerCase())) {
                //Check HTTP URL

                ParseResult = Database.GetHttpLinks(Result);

            } else {
                // Anything else is treated as a direct stream and kept only if
                // Database.OnLineStatus accepts it.
                if (Database.OnLineStatus(url)) {
                    ParseResult = url;
                } else {
                    ParseResult = "-1";

                }
            }
        } catch (Exception exRR) {
            // Any network or parsing failure closes the dialog and returns "-1", which the caller
            // treats as an unreadable link.
            dialog.dismiss();
            Log.e("Exception", "Cancled");
            ParseResult = "-1";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        Log.i("ParseResult:", ParseResult);
        return ParseResult;
    }

    /**
     * Closes the dialog and posts Database.ServerSwitcher and the message toast to the UI thread.
     * It then clears Cancel so the next attempt starts without a stale cancel request.
     */
    private void CancelOperation(final String Message) {

        dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
        });

        Cancel = false;
    }

    /**
     * Synchronized on the activity, so two "try me" presses run their downloads one after the
     * other rather than overlapping.
     */
    private synchronized void DownloadStationInfo_Thread() {
        boolean ErrorParsing = false;
        Log.i("DownloadStations_Thread ", "WAIT.......");
        String Radio_url = "", Radio_name = "", Radio_Type = "", Radio_br = "", Radio_description = "", Radio_country = "", Radio_genre = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Check to ensure Internet Connection
            if (!Database.isNetworkAvailable(connectivityManager)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                        }
                    }
                });
                // With no network, the dialog closes and nothing is fetched.
                dialog.dismiss();
                return;
            }
            String GetLink = editText_add_url.getText().toString().trim();
            String GetParseLink = ParseUrl(GetLink);
            // "-1" from ParseUrl means the link could not be resolved, so the operation stops with
            // Error12.
            if (GetParseLink.equals("-1")) {
                ErrorParsing = true;
                CancelOperation(Database.Error12);
                return;
            } else if (Cancel) {
                CancelOperation(Database.Error08);
                return;
            } else {
                URL obj = new URL(GetParseLink);
                URLConnection conn = obj.openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                //get all headers
                Map<String, List<String>> map = conn.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    Log.e("Key : ", "" + entry.getKey() +
                            " ,Value : " + entry.getValue());
                }

                // Content-Type is looked up under two spellings. Any missing header becomes an
                // empty string, so the fields below are never null.
                Radio_Type = conn.getHeaderField("Content-Type") != null ? conn.getHeaderField("Content-Type") : (conn.getHeaderField("content-type") == null ? "" : conn.getHeaderField("content-type"));
                Radio_br = conn.getHeaderField("icy-br") == null ? "" : conn.getHeaderField("icy-br");
                Radio_description = conn.getHeaderField("icy-description") == null ? "" : conn.getHeaderField("icy-description");
                Radio_genre = conn.getHeaderField("icy-genre") == null ? "" : conn.getHeaderField("icy-genre");
                Radio_name = conn.getHeaderField("icy-name") == null ? "" : conn.getHeaderField("icy-name");
                Radio_url = conn.getHeaderField("icy-url") == null ? "" : conn.getHeaderField("icy-url");
                Radio_country = conn.getHeaderField("Country") == null ? "" : conn.getHeaderField("Country");
                // Closes the HTTP connection once the headers are copied, so the open stream is
                // not held any longer.
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
                Log.e("Radio_Type", "" + Radio_Type);
                // Effectively-final copies so the UI Runnable can read them.
                final String s = Radio_name;
                final String s1 = Radio_genre;
                final String s2 = Radio_url;
                final String s3 = Radio_description;
                final String s4 = Radio_Type;
                final String s5 = Radio_br;
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            editText_add_name.setText(s);
                            editText_add_genre.setText(s1);
                            editText_add_url_station.setText(s2);
                            // The icy description may contain HTML, so it is rendered through
                            // Html.fromHtml rather than set as raw text.
                            editText_add_description.setText(Html.fromHtml(s3));
                            // "audio/mpeg" selects spinner position 0 and "audio/aacp" position 1.
                            // Any other type leaves the selection as CleanData set it, which is
                            // position 0.
                            if (s4.trim().equals("audio/mpeg")) {
                                spinner_add_media_type.setSelection(0);
                            } else if (s4.trim().equals("audio/aacp")) {
                                spinner_add_media_type.setSelection(1);

                            }
                            editText_add_bit_rate.setText(s5);
                        } catch (Exception ignored) {
                        }
                    }
                });
                // The logo search runs on this same worker thread and blocks until the search and
                // URL selection finish; the image itself loads asynchronously.
                GetLogo(Radio_name);

            }
            Log.i("Radio_name ", Radio_name + " Radio_Type " + Radio_Type);
            dialog.dismiss();
        } catch (ClientProtocolException e1) {
            CancelOperation(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
        } catch (IOException e1) {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;
        } catch (Exception ex) {
            Log.i("GetStations", "Exception:" + ex.getMessage());
            // CancelOperation clears Cancel again straight after, so the flag ends up false.
            Cancel = true;
            CancelOperation(Database.Error17);
            return;
        }
        // A cancel pressed during the header read or logo search shows Error08 here after the work
        // has finished.
        if (Cancel) {
            CancelOperation(Database.Error08);
        } else {
            try {
                // Checks the network again after the fetch; if it was lost, a toast is shown and
                // the activity closes.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    finish();
                } else {
                    if (ErrorParsing) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Toast.makeText(context, Database.Error14, Toast.LENGTH_SHORT
                                    ).show();
                                } catch (Exception ignored) {
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                }
                // Closes the dialog on the normal path, including when GetLogo already closed it.
                dialog.dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.i("onPostExecute stationss errorrrr", "ERRRRRRROR");
            }
        }
    }

    // Sends the new station details by e-mail in the background
    private class EmailSEND extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread but reads this activity's views. Each value is escaped with
         * TextUtils.htmlEncode so text like "<" or "&" cannot break the mail's HTML layout.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String Total;
                String Get_stream_url = "URL:<b>" + TextUtils.htmlEncode(editText_add_url.getText().toString().trim()) + "</b><br/>";
                String Get_stream_name = "Name:<b>" + TextUtils.htmlEncode(editText_add_name.getText().toString().trim()) + "</b><br/>";
                String Get_stream_location = "Location:<b>" + TextUtils.htmlEncode(spinner_add_location.getSelectedItem().toString()) + "</b><br/>";
                String Get_stream_region = "Region:<b>" + TextUtils.htmlEncode(editText_add_region.getText().toString()) + "</b><br/>";
                String Get_stream_city = "City:<b>" + TextUtils.htmlEncode(editText_add_city.getText().toString()) + "</b><br/>";
                String Get_stream_media_type = "Media Type:<b>" + TextUtils.htmlEncode(spinner_add_media_type.getSelectedItem().toString()) + "</b><br/>";
                String Get_stream_genre = "Genre:<b>" + TextUtils.htmlEncode(editText_add_genre.getText().toString().trim()) + "</b><br/>";
                String Get_stream_language = "Language:<b>" + TextUtils.htmlEncode(editText_add_language.getText().toString().trim()) + "</b><br/>";
                String Get_stream_description = "Description:<b>" + TextUtils.htmlEncode(editText_add_description.getText().toString().trim()) + "</b><br/>";
                String Get_stream_bit_rate = "bit rate:<b>" + TextUtils.htmlEncode(editText_add_bit_rate.getText().toString().trim()) + "</b><br/>";
                String Get_stream_logo_url = "Logo URl :<b>" + TextUtils.htmlEncode(editText_add_logo_url.getText().toString().trim()) + "</b><br/>";
                String Get_Email_user = "Email User :<b>" + TextUtils.htmlEncode(editText_add_your_email.getText().toString().trim()) + "</b><br/>";
                // Toasts must be shown on the UI thread, so they are posted from here.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_radio_message3), Toast.LENGTH_LONG).show();
                    }
                });
                // Builds the body in a fixed field order under a heading.
                Total = "<h2><center>Add new station</center></h2><br/>" + Get_stream_url + Get_stream_name + Get_stream_location + Get_stream_region + Get_stream_city + Get_stream_media_type + Get_stream_genre + Get_stream_language + Get_stream_description + Get_stream_bit_rate + Get_stream_logo_url + Get_Email_user;
                Log.i("", Total);
                GMailSender sender = new GMailSender("station.submissions@mail.example", "YOUR_MAIL_PASSWORD");
                Log.e("GMailSender", "GMailSendessssssssssr");
                // The mail is sent with the subject and the HTML body built above. The true
                // argument is passed straight to GMailSender.
                sender.sendMail("Cloud Radio - New Station", Total, "station.submissions@mail.example", "station.submissions@mail.example", true);

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_radio_message4), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_radio_message5), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The task's result type is Void, so null is the only possible return value.
            return null;
        }

    }

}
