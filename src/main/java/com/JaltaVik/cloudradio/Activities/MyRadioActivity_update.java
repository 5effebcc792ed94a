/*
 * Edits a custom radio station that is already stored on the device. The form is filled from the
 * record whose code arrives in the intent, and the edited values are written back; they can also
 * be sent as JSON to a server. The probe button runs on a worker thread: ParseUrl turns a playlist
 * link into a stream link, the stream's ICY and Content-Type headers are read, and the values are
 * posted into the form on the UI thread. A logo is then searched for by station name, loaded with
 * Glide and kept in Logo for saving. The shared ProgressDialog dialog and the static Cancel flag
 * link the background work to the UI.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.CustomRadio;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.EmailValidator;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Screen for changing one stored custom station. onCreate builds the country lists before it calls
 * LoadData, because LoadData maps the stored country code to a spinner position through
 * MyCountryIso.
 */
public class MyRadioActivity_update extends BaseActivity {

    /**
     * Form fields. LoadData never fills editText_add_city and upDateStation never stores it; only
     * EmailSEND reads it.
     */
    EditText editText_add_url,
            editText_add_name,
            editText_add_genre,
            editText_add_url_station,
            editText_add_region,
            editText_add_language,
            editText_add_description,
            editText_add_city,
            editText_add_bit_rate,
            editText_add_logo_url;

    /**
     * spinner_add_location is backed by MyCountry, so its positions line up with MyCountryIso.
     * spinner_add_media_type is selected by fixed positions 0 to 5, set by the m3u8 focus check
     * and the header mapping in DownloadStationInfo_Thread.
     */
    Spinner spinner_add_location, spinner_add_media_type;
    ImageView imageView_add_logo;
    AutoCompleteTextView editText_add_your_email;
    Button button_add_try_me, button_add_get_it_logo, button_add_save, button_add_cancel;
    /**
     * Set to this in onCreate. Callbacks and worker threads use it for toasts, Glide and database
     * calls.
     */
    Context context;

    //Progress Dialog
    ProgressDialog dialog, dialog_process;
    /**
     * Written by ParseUrl. It holds the resolved stream link, or "-1" when the link could not be
     * resolved or reached.
     */
    String ParseResult;
    boolean TestConnection = false;

    static int Page = 1;
    /**
     * Static, so every instance of this activity shares it. The cancel button of the progress
     * dialog sets it, and so does the catch-all handler in DownloadStationInfo_Thread. The worker
     * reads it only after ParseUrl returns and after the headers are handled, and CancelOperation
     * sets it back to false.
     */
    static boolean Cancel = false;
    /**
     * MyCountry and MyCountryIso are parallel lists. Entry i of one matches entry i of the other,
     * and index 0 is an empty entry in both.
     */
    List<String> MyCountry;
    List<String> MyCountryIso;
    JSONObject jObj = null;
    Switch Switch_MoreInfo;
    LinearLayout LinearLayoutMoreInfo;
    /**
     * Key of the record that LoadData reads and upDateStation overwrites. It is "" when the intent
     * has no such extra.
     */
    String station_code = "";
    /**
     * The last bitmap Glide delivered, or null. CleanData clears it and upDateStation stores it in
     * the Station.
     */
    Bitmap Logo = null;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    EmailValidator emailValidator;
    /**
     * Addresses offered by the email autocomplete. upDateStation adds each address that passes
     * validation, and because this is a set a repeated address is kept only once.
     */
    HashSet<String> Emails;


    /**
     * Shows a two-step tutorial over the probe button and the logo button, once per installation,
     * keyed by the TinyDB flag "MyRadio_Target_Show".
     */
    private void TapTargetInfo() {
        TinyDB db = new TinyDB(context);

        // check if has already shown
        if (db.getBoolean("MyRadio_Target_Show")) {
            return;
        }
        try {


            // The flag is written before the sequence starts, so a failure while building or
            // starting the sequence still marks the tutorial as shown and it is not retried.
            db.putBoolean("MyRadio_Target_Show", true);

            // cancelable(false) on both targets means a tap outside the circle does not end the
            // sequence. The user has to step through both targets.
            new TapTargetSequence(this)
                    .targets(
                            TapTarget.forView(findViewById(R.id.button_add_try_me), getString(R.string.aut_info_search), getString(R.string.auto_info_search_detail))
                                    .cancelable(false),    // Whether tapping outside the outer circle dismisses the view
                            TapTarget.forView(findViewById(R.id.button_add_get_it_logo), getString(R.string.auto_logo_search), getString(R.string.auto_logo_search_detail))
                                    .cancelable(false)    // Whether tapping outside the outer circle dismisses the view

                    ).
                    listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {

                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                        }
                    }).start();
        } catch (Exception ignored) {

        }
    }


    /**
     * Copies the stored Station for station_code into the form. Each spinner is matched by text in
     * its own try, so a failed match leaves only that spinner unchanged. The stored logo URL is
     * loaded into the image view and into Logo.
     */
    private void LoadData(Context context, String station_code) {
        //If station is in the database then this method will load data
        Station station = Database.getCustomStationByCode(context, station_code);
        editText_add_url.setText(station.listen_url);
        editText_add_name.setText(station.name);
        editText_add_genre.setText(station.genre_name);
        editText_add_url_station.setText(station.url);
        editText_add_region.setText(station.region_name);
        editText_add_language.setText(station.language);
        editText_add_description.setText(station.description);
        editText_add_bit_rate.setText(station.bitrate);
        editText_add_logo_url.setText(station.logo);
        // Stored media types are compared in upper case against R.array.MediaType. A null
        // media_type throws inside toUpperCase, and the catch leaves the spinner where it was.
        String[] Items = getResources().getStringArray(R.array.MediaType);
        try {
            List<String> ListItems = Arrays.asList(Items);
            int index = ListItems.indexOf(station.media_type.toUpperCase());
            Log.i("Pos Media", index + " " + station.media_type.toUpperCase());
            spinner_add_media_type.setSelection(index);
        } catch (Exception ignore) {
        }

        try {
            String country_code = station.countryCode;
            // MyCountryIso holds lower-case codes shifted by one for the blank first entry, so the
            // stored countryCode must be lower case to match. For example, an array item
            // "France-FR" is parsed to "fr", and a station stored with "fr" selects that item's
            // position.
            int index = MyCountryIso.indexOf(country_code);
            Log.i("Pos Country", index + " " + country_code);
            spinner_add_location.setSelection(index);
        } catch (Exception ignore) {
        }
        // Same Glide handling as GetCoverAlbum. On success the bitmap becomes both the preview and
        // Logo, so saving without a new logo keeps the loaded image. On failure a toast is shown
        // and Logo stays null.
        try {
            String logo = station.logo;
            Glide
                    .with(context)
                    .asBitmap()
                    .load(logo)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (dialog != null)
                                dialog.dismiss();
                            Log.i("MyRadio", "FAILED");
                            // The toast is posted to the main looper, so it reaches the UI thread
                            // whichever thread Glide calls back on.
                            Handler handler = new Handler(getBaseContext().getMainLooper());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResourceReady(final Bitmap loadedImage, Transition<? super Bitmap> transition) {
                            if (dialog != null)
                                dialog.dismiss();

                            Log.i("MyRadio", "SUCCESS");
                            Handler handler = new Handler(getBaseContext().getMainLooper());
                            // The image view and Logo are set in the same UI-thread runnable, so
                            // the preview and the value upDateStation saves always match.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView_add_logo.setImageBitmap(loadedImage);
                                    Logo = loadedImage;
                                }
                            });
                            Log.i("MyRadio", "SUCCESS");
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }





    /**
     * Order matters here. Views are bound first, then station_code and the email list are read and
     * the listeners and country lists are set up. LoadData runs last, because it needs the spinner
     * adapters and MyCountryIso to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_radio);

        context = this;
        // dialog is the progress dialog that StartUpDialog configures. Worker paths and Glide
        // callbacks dismiss it.
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        dialog_process = new ProgressDialog(context, R.style.DialogBoxStyle);
        //Load Widgets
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
        editText_add_your_email = (AutoCompleteTextView) findViewById(R.id.editText_add_your_email);
        button_add_try_me = (Button) findViewById(R.id.button_add_try_me);
        button_add_get_it_logo = (Button) findViewById(R.id.button_add_get_it_logo);
        button_add_save = (Button) findViewById(R.id.button_add_save);
        button_add_cancel = (Button) findViewById(R.id.button_add_cancel);

        LinearLayoutMoreInfo = (LinearLayout) findViewById(R.id.LinearLayoutMoreInfo);
        Switch_MoreInfo = (Switch) findViewById(R.id.Switch_MoreInfo);
        // getExtras() must not be null, because it is called without a check. A missing
        // "station_code" key gives "".
        station_code = getIntent().getExtras().getString("station_code") == null ? "" : getIntent().getExtras().getString("station_code");
        Log.i("station_code", station_code + "");


        emailValidator = new EmailValidator();
        try {
            // The empty set is assigned first, so if Database.loadEmails throws, Emails is still a
            // usable empty set for upDateStation.
            Emails = new HashSet<>();
            Emails = Database.loadEmails(context);
            Log.i("Emails", Emails + "");
            ArrayList<String> itemList = new ArrayList<>(Emails);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, itemList);
            // A threshold of 1 shows suggestions after the first typed character.
            editText_add_your_email.setThreshold(1);//will start working from first character
            editText_add_your_email.setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the URL field loses focus and its text ends in "m3u8" in any case (for example
        // ".../live.M3U8"), the media type is set to position 3. Other endings leave the spinner
        // as it is.
        editText_add_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (editText_add_url.getText().toString().toLowerCase().endsWith("m3u8")) {
                        spinner_add_media_type.setSelection(3);
                    }
                }
            }
        });
        // Closes the screen without saving anything.
        button_add_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TapTargetInfo();
        // Extra fields start hidden. The switch shows them when it is checked and hides them again
        // when it is unchecked.
        LinearLayoutMoreInfo.setVisibility(View.GONE);
        Switch_MoreInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LinearLayoutMoreInfo.setVisibility(View.VISIBLE);

                } else {
                    LinearLayoutMoreInfo.setVisibility(View.GONE);
                }
            }
        });

        // Three choices. The positive button searches for a logo by station name on a worker
        // thread, the negative button loads the URL typed in the logo field, and the neutral
        // button only closes the dialog.
        button_add_get_it_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog myQuittingDialogBox = new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        //set message, title, and icon
                        .setTitle("Auto Logo Grabber")
                        .setMessage(getResources().getString(R.string.my_radio_message6))
                        .setPositiveButton(getResources().getString(R.string.my_radio_message_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The trimmed name is the search key, so an empty name shows an
                                // error instead of starting a search.
                                if (!editText_add_name.getText().toString().trim().isEmpty()) {
                                    // The progress dialog is shown on the UI thread before the
                                    // thread starts. GetLogo dismisses it on each of its paths.
                                    StartUpDialog();
                                    //Start a new Thread
                                    new Thread(new Runnable() {
                                        public void run() {
                                            GetLogo(editText_add_name.getText().toString().trim());

                                        }
                                    }).start();
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })



                        .setNegativeButton(getResources().getString(R.string.my_radio__use_my_link), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (!editText_add_logo_url.getText().toString().trim().isEmpty()) {
                                    if (Database.isValidURL(editText_add_logo_url.getText().toString().trim())) {

                                        // Called on the UI thread, so runOnUiThread inside
                                        // GetCoverAlbum runs its body at once. No progress dialog
                                        // is shown on this path.
                                        GetCoverAlbum(editText_add_logo_url.getText().toString().trim());
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.my_radio_error8), Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    Toast.makeText(context, "Logo url is empty !",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNeutralButton(getResources().getString(R.string.my_radio_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // This dialog is the DialogInterface parameter. It shadows the
                                // ProgressDialog field, so this closes the alert, not the progress
                                // dialog.
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }
        });


        {
            //Load Countries
            MyCountry = new ArrayList<>();
            // Each item of R.array.country_arrays is split at its first "-": the text before it
            // becomes the display name and the text after it becomes the lower-cased code. For
            // example, "France - FR" gives "France" and "fr". Every item must contain "-", or
            // substring(0, -1) throws during onCreate.
            MyCountryIso = new ArrayList<>();
            String[] Items = getResources().getStringArray(R.array.country_arrays);
            // Both lists start with a blank entry so that position 0 means no country and the two
            // lists stay aligned.
            MyCountry.add("");
            MyCountryIso.add("");
            for (String Value : Items) {
                String Iso = Value.substring(Value.indexOf("-") + 1, Value.length());
                String Country = Value.substring(0, Value.indexOf("-"));
                Log.i("Value", Iso + " " + Country);
                MyCountry.add(Country.trim());
                MyCountryIso.add(Iso.trim().toLowerCase());
            }

            ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, MyCountry);
            adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_add_location.setAdapter(adapter3);

        }
        // Probing needs a non-empty URL that passes Database.isValidURL. The network work runs off
        // the UI thread, because ParseUrl and the header read block.
        button_add_try_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Condition 1
                if (!editText_add_url.getText().toString().trim().isEmpty()) {
                    //Condition 2
                    if (Database.isValidURL(editText_add_url.getText().toString().trim())) {
                        StartUpDialog();
                        new Thread(new Runnable() {
                            public void run() {
                                // CleanData queues its reset on the UI thread before the worker
                                // queues its header values, so the reset always runs first. The
                                // URL being probed and the language field are not cleared.
                                CleanData();
                                DownloadStationInfo_Thread();

                            }
                        }).start();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.my_radio_error2), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Required fields are checked in a fixed order, and the first empty one picks the error
        // toast. Saving also requires the stream URL to pass Database.isValidURL.
        button_add_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isUrl = !editText_add_url.getText().toString().trim().isEmpty();
                boolean isName = !editText_add_name.getText().toString().trim().isEmpty();
                boolean isGenres = !editText_add_genre.getText().toString().trim().isEmpty();
                boolean isStationUrl = !editText_add_url.getText().toString().trim().isEmpty();
                boolean isStationLang = !editText_add_language.getText().toString().trim().isEmpty();

                if (!isUrl) {

                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                } else if (!isName) {

                    Toast.makeText(context, getResources().getString(R.string.my_radio_error3), Toast.LENGTH_SHORT).show();
                } else if (!isGenres) {

                    Toast.makeText(context, getResources().getString(R.string.my_radio_error4), Toast.LENGTH_SHORT).show();

                } else if (!isStationUrl) {

                    Toast.makeText(context, getResources().getString(R.string.my_radio_error5), Toast.LENGTH_SHORT).show();

                } else {
                    if (Database.isValidURL(editText_add_url.getText().toString().trim())) {

                        // Both save choices write the record and then finish. The negative button
                        // also queues EmailSEND.
                        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                                //set message, title, and icon
                                .setTitle(getResources().getString(R.string.my_radio_save) + "!")
                                .setMessage(getResources().getString(R.string.my_radio_message1))
                                .setPositiveButton(getResources().getString(R.string.my_radio_save), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        upDateStation(station_code);

                                        finish();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.my_radio_message2), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        upDateStation(station_code);
                                        // AsyncTask.execute runs onPreExecute at once on this
                                        // thread, so EmailSEND reads the form values before
                                        // finish() closes the screen.
                                        new EmailSEND().execute();
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.my_radio_error7), Toast.LENGTH_SHORT).show();

                    }

                }
            }
        });
        // Runs after every adapter and list exists, so the stored values can be mapped to spinner
        // positions.
        LoadData(context, station_code);

    }

    /**
     * Builds a Station from the form and passes it to Database.UpdateAllDataMyRadio. Fields the
     * form does not hold are passed as null or 0. A non-negative result counts as success and
     * updates the custom-radio timestamp.
     */
    private void upDateStation(String station_code) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Calendar now = Calendar.getInstance();
        String addedDate = sdf.format(now.getTime());

        String stationname = editText_add_name.getText().toString().trim();
        String stationurl = editText_add_url_station.getText().toString().trim();
        String logo = editText_add_logo_url.getText().toString().trim();
        String location = spinner_add_location.getSelectedItem() == null ? "" : spinner_add_location.getSelectedItem().toString().trim();
        // A selected position of -1 falls back to 0, which maps to the blank code. The code always
        // comes from MyCountryIso, so it stays aligned with the displayed name.
        String LocationIso = MyCountryIso.get(spinner_add_location.getSelectedItemPosition() == -1 ? 0 : spinner_add_location.getSelectedItemPosition());
        String description = editText_add_description.getText().toString().trim();
        String language = editText_add_language.getText().toString().trim();
        String Genres = editText_add_genre.getText().toString().trim();
        String region = editText_add_region.getText().toString().trim();
        String listen_url = editText_add_url.getText().toString().trim();
        String bit_rate = editText_add_bit_rate.getText().toString().trim();
        // Assumes the media spinner has a selection. A null item would throw here before anything
        // is saved.
        String media_type = spinner_add_media_type.getSelectedItem().toString().trim();
        Bitmap logo_Bitmap = Logo;

        Station station = new Station(0,
                station_code,
                stationname,
                null,
                null,
                null,
                stationurl,
                null,
                logo,
                location,
                LocationIso,
                description,
                null,
                null,
                null,
                language,
                null,
                null,
                Genres,
                null,
                region,
                null,
                null,
                null,
                0,
                listen_url,
                bit_rate,
                media_type, "0", logo_Bitmap);

        Log.e("Station URL", "" + editText_add_url_station.getText().toString().trim());
        // The helper's writable database is opened before the update and closed right after it.
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        int i = Database.UpdateAllDataMyRadio(context, station);
        stationSqlHelper.close();
        try {
            String email_user = editText_add_your_email.getText().toString().trim();
            Log.i("editText_add_your_email", email_user);

            //Stored only if validated
            if (emailValidator.validate(email_user)) {
                Emails.add(email_user);
                Log.i("editText_add_your_email", Emails + "");
                //Store emails
                Database.saveEmails(context, Emails);
            }
        } catch (Exception ignored) {
        }

        // Any result of 0 or more counts as success, for example 0 or 1. Only a negative result
        // shows the error toast.
        if (i > -1) {
            Toast.makeText(context, getResources().getString(R.string.my_radio_insertion_success), Toast.LENGTH_SHORT).show();
            //Set Lastupdate
            Database.setLastUpdateCustomRadio(context);
        } else {
            Toast.makeText(context, getResources().getString(R.string.my_radio_insertion_error), Toast.LENGTH_SHORT).show();
        }

    }

    //Create MD5 Hash
    private String MD5(String md5) {
        // Each digest byte becomes two hex characters. The byte is masked to 0–255, 0x100 is added
        // to force three digits, and the first digit is dropped: 0x0A becomes "10a" and then "0a".
        // The method returns characters 1 to 5 of the 32-character hex string, or null if MD5 is
        // unavailable.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString().substring(1, 6);
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Sets up the shared progress dialog as indeterminate and not cancellable by back or outside
     * taps, with one cancel button. It must run on the UI thread; the click handlers call it
     * before they start the worker.
     */
    private void StartUpDialog() {
        //Set up ProgressDialog
        dialog.setTitle(getResources().getString(R.string.Message_Loading));
        dialog.setMessage(getResources().getString(R.string.GenreFragment_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                Toast.makeText(context, Database.Error23, Toast.LENGTH_LONG).show();
                // Setting Cancel does not interrupt a network call that is already running. The
                // worker sees the flag only at its next check after ParseUrl or after the headers
                // are handled.
                Cancel = true;
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Parses jsonString as a JSON object and returns its "ou" string. It returns null when the
     * text is not valid JSON or has no "ou" key.
     */
    public static String GetImageFromJson(String jsonString) {
        String imageUrl = null;
        try {
            JSONObject mainObject = new JSONObject(jsonString);
            imageUrl = mainObject.getString("ou");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    /**
     * Fetches an image search results page for myUrl, which the caller must already encode. It
     * returns the first URL found in the elements with class "mimg". It returns "" when there are
     * no such elements, no URL matches, or any exception occurs, and it never returns null.
     */
    private static String GetPicLink(String myUrl) {
        String DesiredLink = "";


        try {
            Document doc = Jsoup.connect("https://www.bing.com/images/search?q=" + myUrl + "&form=HDRSC2&first=1&scenario=ImageBasicHover")
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.116 Safari/537.36")
                    .referrer("https://www.google.fr/imghp")
                    .get();
            Elements elements = doc.select(".mimg");
            // fails when no image was found
            elements.get(0);
            Pattern p = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher m = p.matcher(elements.toString());
            if (m.find()) {
                DesiredLink = m.group(0);
                System.out.println(m.group(0));
            }
            System.out.println("url = " + DesiredLink);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return DesiredLink;
    }

    void GetLogo(String key) {
        // The station name is encoded and the fixed search words are appended. For example, "Jazz
        // FM" becomes "Jazz%20FM+radio+logo", and an empty name searches for just "+radio+logo".
        String PicLink = GetPicLink(Uri.encode(key) + "+radio+logo");
        try {

            if (PicLink != null && !PicLink.trim().isEmpty()) {
                // Called from a worker thread: GetCoverAlbum posts the text update and the load to the UI
                // thread. The dialog closes here while Glide is still loading the image.
                GetCoverAlbum(PicLink);
                if (dialog != null)
                    dialog.dismiss();

            } else {
                if (dialog != null)
                    dialog.dismiss();
                // GetLogo runs on a worker thread from both of its callers, so the toast is posted
                // to the main looper.
                Handler handler = new Handler(getBaseContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            if (dialog != null)
                dialog.dismiss();
            Handler handler = new Handler(getBaseContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Resets the fields that a probe will refill, on the UI thread. It also clears Logo, so a save
     * after probing stores no bitmap until a new logo loads.
     */
    private void CleanData() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //Clean Data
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
            }});
    }

    /**
     * Writes Url into the logo field and loads it with Glide. All of this runs inside a UI-thread
     * runnable, so it works the same from a worker thread or the UI thread. A successful load sets
     * the preview and Logo; a failure shows a toast.
     */
    private void GetCoverAlbum(final String Url) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The URL is put in the field before loading, so the logo URL that
                    // upDateStation stores matches the image that was asked for.
                    editText_add_logo_url.setText(Url);
                } catch (Exception ignore) {
                }

        try {
            Log.i("MyRadio", "URL=" + Url);
            Glide
                    .with(context)
                    .asBitmap()
                    .load(Url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (dialog != null)
                                dialog.dismiss();
                            Log.i("MyRadio", "FAILED");
                            Handler handler = new Handler(getBaseContext().getMainLooper());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResourceReady(final Bitmap loadedImage, Transition<? super Bitmap> transition) {
                            if (dialog != null)
                                dialog.dismiss();

                            Log.i("MyRadio", "SUCCESS");
                            Handler handler = new Handler(getBaseContext().getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView_add_logo.setImageBitmap(loadedImage);
                                    Logo = loadedImage;
                                }
                            });
                            Log.i("MyRadio", "SUCCESS");
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
            }
        });

    }

    /**
     * Resolves a user link to a playable stream link. The first part of the body is read with
     * 15-second timeouts. An ASX document goes to Database.GetAsxLinks, a link containing ".pls",
     * ".m3u" or ".wmx" goes to Database.GetHttpLinks, and any other link is returned only if
     * Database.OnLineStatus accepts it. Every failure gives "-1".
     */
    String ParseUrl(String Url) {
        ParseResult = Url;
        Response response = null;
        try {
            Log.i("Starting ", "File PArser");
            InputStream is;
            OkHttpClient client = new OkHttpClient();
            client = client.newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(Url).build();
            response = client.newCall(request).execute();
            is = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            Log.w("reader", reader.toString());
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                Log.i("FROM PARSER LINE", line + "\n");
                if (line.toLowerCase().trim().equals("icy 200 ok")) {
                    ParseResult = Url;
                }

                //if ready
                if (sb.length() > 3000) {

                    break;
                }
            }
            String resString = sb.toString();
            resString = resString.trim();
            Log.i("RESULT", resString);
            // A body shorter than four characters after trimming makes subSequence throw, and the
            // catch turns that into "-1".
            if (((String) resString.toLowerCase().subSequence(0, 4)).equals("<asx")) {
                ParseResult = Database.GetAsxLinks(resString);

            } else if (Url.toLowerCase().contains(".pls".toLowerCase()) || Url.toLowerCase().contains(".m3u".toLowerCase()) || Url.toLowerCase().contains(".wmx".toLowerCase())) {
                ParseResult = Database.GetHttpLinks(resString);

            } else {
                if (Database.OnLineStatus(Url)) {
                    ParseResult = Url;
                } else {

                    ParseResult = "-1";
                }
            }
        } catch (Exception e) {
            // This also dismisses the shared progress dialog, so the worker's later
            // CancelOperation does not leave it open.
            if (dialog != null)
                dialog.dismiss();
            Log.e("Exception", "Cancled");
            ParseResult = "-1";
        } finally {
            // The OkHttp response is closed on every path, including early loop exits and
            // exceptions.
            if (response != null)
                response.close();
        }

        Log.i("ParseResult:", ParseResult);
        return ParseResult;
    }

    /**
     * Ends a probe. It dismisses the progress dialog, then on the UI thread calls
     * Database.ServerSwitcher and shows Message. Cancel is reset so the next probe starts with the
     * flag cleared.
     */
    private void CancelOperation(final String Message) {
        if (dialog != null)
            dialog.dismiss();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                } catch (Exception ignore) {
                }
            }
        });
        Cancel = false;
    }

    /**
     * Probe pipeline run on a worker thread. It checks the network, resolves the link, reads the
     * stream headers, posts them into the form, then searches for a logo by the reported name.
     * synchronized on the activity makes two probes started close together run one after the
     * other. Each failure ends in CancelOperation with its own message.
     */
    synchronized private void DownloadStationInfo_Thread() {
        try {
            //Check internet Connection
            ConnectivityManager connMgr = (ConnectivityManager)
                    this.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!Database.isNetworkAvailable(connMgr)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_LONG).show();

                        } catch (Exception ignore) {
                        }
                    }
                });

                if (dialog != null)
                    dialog.dismiss();
                return;
            }
            // A result of "-1" from ParseUrl means the link could not be resolved or reached, and
            // gets Error12.
            final String GetParseLink = ParseUrl(editText_add_url.getText().toString().trim());


            if (GetParseLink.equals("-1")) {
                CancelOperation(Database.Error12);
                return;
            }
            if (Cancel) {

                CancelOperation(Database.Error08);
                return;


            }
            URL url = new URL(GetParseLink);

            // getHeaderFields opens the connection itself. Only headers are used, so the body is
            // never read.
            URLConnection connection = url.openConnection();

            Map<String, List<String>> map = connection.getHeaderFields();

            for (Map.Entry<String, List<String>> entry : map.entrySet()) {

                Log.e("Key : ", entry.getKey() + " ,Value : " + entry.getValue());
            }
            final String Radio_Type = connection.getHeaderField("Content-Type") != null ? connection.getHeaderField("Content-Type") : connection.getHeaderField("content-type") == null ? "" : connection.getHeaderField("content-type");
            // Missing ICY headers become "". For example, a response with "icy-br: 128" fills the
            // bit-rate field with "128".
            final String Radio_br = connection.getHeaderField("icy-br") == null ? "" : connection.getHeaderField("icy-br");
            final String Radio_description = connection.getHeaderField("icy-description") == null ? "" : connection.getHeaderField("icy-description");
            final String Radio_genre = connection.getHeaderField("icy-genre") == null ? "" : connection.getHeaderField("icy-genre");
            final String Radio_name = connection.getHeaderField("icy-name") == null ? "" : connection.getHeaderField("icy-name");
            final String Radio_url = connection.getHeaderField("icy-url") == null ? "" : connection.getHeaderField("icy-url");

            final String country = connection.getHeaderField("Country") == null ? "" : connection.getHeaderField("Country");
            // The HTTP connection is released once the headers are copied, because nothing else is
            // read from the stream.
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
            Log.e("Radio_Type", "" + Radio_Type);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        editText_add_name.setText(Radio_name);
                        editText_add_genre.setText(Radio_genre);
                        editText_add_url_station.setText(Radio_url);
                        // icy-description may hold HTML, so it is rendered through Html.fromHtml
                        // rather than set as raw text.
                        editText_add_description.setText(Html.fromHtml(Radio_description));
                        // Checks run in this order: MP3 type to 0, AAC+ type to 1, HLS type to 3,
                        // a link containing ".opus" to 4, ".flac" to 5, and the Ogg type to 2. For
                        // example, Content-Type "audio/ogg" with a link ending ".opus" selects 4.
                        // An unmatched type leaves the spinner at the 0 set by CleanData.
                        if (Radio_Type.trim().equals("audio/mpeg"))//mp3
                        {
                            spinner_add_media_type.setSelection(0);
                        } else if (Radio_Type.trim().equals("audio/aacp"))//aacp
                        {
                            spinner_add_media_type.setSelection(1);

                        } else if (Radio_Type.trim().equals("application/vnd.apple.mpegurl"))//m3u
                        {
                            spinner_add_media_type.setSelection(3);

                        } else if (GetParseLink.toLowerCase().contains(".opus"))//opus
                        {
                            spinner_add_media_type.setSelection(4);

                        } else if (GetParseLink.toLowerCase().contains(".flac"))//flac
                        {
                            spinner_add_media_type.setSelection(5);

                        } else if (Radio_Type.trim().equals("audio/ogg"))//OGG
                        {
                            spinner_add_media_type.setSelection(2);

                        }
                        editText_add_bit_rate.setText(Radio_br);
                    } catch (Exception ignore) {
                    }
                }
            });
            //Get Logo
            GetLogo(Radio_name);
            Log.i("Radio_name ", Radio_name + " Radio_Type " + Radio_Type);
            //finish
            if (dialog != null)
                dialog.dismiss();

        } catch (IOException e) {

            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;
        } catch (Exception e) {

            Log.i("GetStations", "Exception:" + e.getMessage());
            Cancel = true;
            CancelOperation(Database.Error17);
            return;
        }
        // A cancel pressed during the header step is reported here. The fields posted above stay
        // filled.
        if (Cancel) {

            CancelOperation(Database.Error08);
            return;


        }
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // If the network dropped during the probe, a toast is posted and the activity is
            // closed.
            if (Database.isNetworkAvailable(connMgr)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
                //Finished
                finish();
            }
            if (dialog != null)
                dialog.dismiss();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends the form to a server in the background. onPreExecute copies the values on the UI
     * thread, and doInBackground wraps the plain copies in a CustomRadio and sends it as JSON with
     * the key "radiodata".
     */
    private class EmailSEND extends AsyncTask<Void, Void, Void> {

        private String Get_stream_url;
        private String Get_stream_name;
        private String Get_stream_location;
        private String Get_stream_region;
        private String Get_stream_city;
        private String Get_stream_media_type;
        private String Get_stream_genre;
        private String Get_stream_language;
        private String Get_stream_description;
        private String Get_stream_bit_rate;
        private String Get_stream_logo_url;
        private String Get_stream_url2;
        private String Get_stream_name2;
        private String Get_stream_location2;
        private String Get_stream_region2;
        private String Get_stream_city2;
        private String Get_stream_media_type2;
        private String Get_stream_genre2;
        private String Get_stream_language2;
        private String Get_stream_description2;
        private String Get_stream_bit_rate2;
        private String Get_stream_logo_url2;
        private String Get_Email_user;
        private String Get_Email_user2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Get_stream_url = "URL:<b>" + editText_add_url.getText().toString().trim() + "</b><br/>";
            Get_stream_name = "Name:<b>" + editText_add_name.getText().toString().trim() + "</b><br/>";
            Get_stream_location = "Location:<b>" + spinner_add_location.getSelectedItem().toString() + "</b><br/>";
            Get_stream_region = "Region:<b>" + editText_add_region.getText().toString() + "</b><br/>";
            Get_stream_city = "City:<b>" + editText_add_city.getText().toString() + "</b><br/>";
            Get_stream_media_type = "Media Type:<b>" + spinner_add_media_type.getSelectedItem().toString() + "</b><br/>";
            Get_stream_genre = "Genre:<b>" + editText_add_genre.getText().toString().trim() + "</b><br/>";
            Get_stream_language = "Language:<b>" + editText_add_language.getText().toString().trim() + "</b><br/>";
            Get_stream_description = "Description:<b>" + editText_add_description.getText().toString().trim() + "</b><br/>";
            Get_stream_bit_rate = "bit rate:<b>" + editText_add_bit_rate.getText().toString().trim() + "</b><br/>";
            Get_stream_logo_url = "Logo URl :<b>" + editText_add_logo_url.getText().toString().trim() + "</b><br/>";
            Get_Email_user = "Email User :<b>" + editText_add_your_email.getText().toString().trim() + "</b><br/>";


            // These plain copies are what doInBackground sends. They are read here because
            // onPreExecute runs on the UI thread before the activity finishes.
            Get_stream_url2 = editText_add_url.getText().toString().trim();
            Get_stream_name2 = editText_add_name.getText().toString().trim();
            Get_stream_location2 = spinner_add_location.getSelectedItem().toString();
            Get_stream_region2 = editText_add_region.getText().toString();
            Get_stream_city2 = editText_add_city.getText().toString();
            Get_stream_media_type2 = spinner_add_media_type.getSelectedItem().toString();
            Get_stream_genre2 = editText_add_genre.getText().toString().trim();
            Get_stream_language2 = editText_add_language.getText().toString().trim();
            Get_stream_description2 = editText_add_description.getText().toString().trim();
            Get_stream_bit_rate2 = editText_add_bit_rate.getText().toString().trim();
            Get_stream_logo_url2 = editText_add_logo_url.getText().toString().trim();
            Get_Email_user2 = editText_add_your_email.getText().toString().trim();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Posts a toast to the UI thread, because doInBackground runs on a background
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_radio_message3), Toast.LENGTH_LONG).show();
                    }
                });
                CustomRadio customRadio = new CustomRadio(Get_stream_url2,
                        Get_stream_name2,
                        Get_stream_location2,
                        Get_stream_region2,
                        Get_stream_city2,
                        Get_stream_media_type2,
                        Get_stream_genre2,
                        Get_stream_language2,
                        Get_stream_description2,
                        Get_stream_bit_rate2,
                        Get_stream_logo_url2,
                        Get_Email_user2);
                Gson gson = new Gson();
                String json = gson.toJson(customRadio);
                // The Gson output is parsed again into an org.json JSONObject, the type that
                // Database.SendJsonObject is given.
                JSONObject obj = new JSONObject(json);
                Database.SendJsonObject(Database.GetCustomRadio, "radiodata", obj);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or sending the payload shows a failure toast. A
                // successful send shows no toast beyond the one posted at the start.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_radio_message5), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return null;
        }
    }
}
