/*
 * Lets the user add a custom radio station from a stream URL, fills the form by probing the
 * stream, and saves the result locally with an option to submit it as JSON. The "try me" button
 * starts a worker thread that clears the form, resolves playlist links with ParseUrl, reads ICY
 * headers in DownloadStationInfo_Thread, fills the fields on the UI thread and then looks up a
 * logo through GetLogo and GetCoverAlbum. Save checks the fields, builds a Station with a short
 * MD5-based code and inserts it with Database.InsertMyRadio; one dialog choice also runs
 * EmailSEND. Worker code and UI callbacks share the progress dialog, the Logo bitmap and the
 * static Cancel flag.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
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
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Form screen whose worker-thread methods must only touch views through runOnUiThread or a
 * main-looper Handler; every such method below does so.
 */
public class MyRadioActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate before any dialog or listener uses it; Error14ToastRunnable
     * also reads it to show its toast.
     */
    Context context;

    Spinner spinner_add_location , spinner_add_media_type;
    EditText editText_add_url, editText_add_name,editText_add_genre,editText_add_url_station,editText_add_region,
            editText_add_city,editText_add_language,editText_add_description
            ,editText_add_bit_rate,editText_add_logo_url;
    AutoCompleteTextView editText_add_your_email;
    Button button_add_try_me , button_add_get_it_logo,button_add_save,button_add_cancel;
    ImageView imageView_add_logo;
    Switch Switch_MoreInfo;
    LinearLayout LinearLayoutMoreInfo;

    /**
     * dialog is the shared progress dialog for lookups: StartUpDialog sets it up and shows it, and
     * the worker paths dismiss it whenever they finish or fail.
     */
    ProgressDialog dialog , dialog_process;
    boolean TestConnection = false;
    JSONObject jObj = null;
    /**
     * Written by ParseUrl and then returned, so it only holds meaning during and right after that
     * call.
     */
    String ParseResult;

    /**
     * Static, so it is shared by every instance of this screen. The progress dialog's cancel
     * button and a generic lookup failure set it to true; DownloadStationInfo_Thread checks it
     * after ParseUrl and after the headers are read; CancelOperation sets it back to false so the
     * next lookup starts fresh.
     */
    static boolean Cancel =false;
    static int Page =1;
    /**
     * Parallel lists: index i of MyCountry is the spinner label and index i of MyCountryIso is its
     * lower-case code, and index 0 is an empty entry in both.
     */
    List<String> MyCountry,MyCountryIso;

    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    EmailValidator emailValidator;
    /**
     * Saved emails used as auto-complete suggestions; InsertNewStation adds each new valid email
     * and saves the whole set again.
     */
    HashSet<String> Emails;
    /**
     * Set only when Glide delivers a bitmap in GetCoverAlbum, cleared by CleanData, and stored
     * with the Station in InsertNewStation.
     */
    Bitmap Logo = null;

    /**
     * Shows the two-step guided tour over the lookup and logo buttons once per install, using a
     * TinyDB boolean as the "already shown" marker.
     */
    private void TapTargetInfo(){
        TinyDB db=new TinyDB(context);
        if(!db.getBoolean("MyRadio_Target_Show")) {
            try {
                // The marker is saved before the sequence starts, so if the sequence throws it is
                // swallowed and the tour is still not tried again.
                db.putBoolean("MyRadio_Target_Show",true);
                TapTargetSequence sequenceA = new TapTargetSequence(this)
                        .targets(
                                TapTarget.forView(findViewById(R.id.button_add_try_me), getString(R.string.aut_info_search), getString(R.string.auto_info_search_detail))
                                        .cancelable(false),
                                TapTarget.forView(findViewById(R.id.button_add_get_it_logo), getString(R.string.auto_logo_search), getString(R.string.auto_logo_search_detail))
                                        .cancelable(false))
                                .listener(new TapTargetSequence.Listener() {
                                    @Override
                                    public void onSequenceFinish() {

                                    }

                                    @Override
                                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                                    }

                                    @Override
                                    public void onSequenceCanceled(TapTarget lastTarget) {
                                    }
                                });
                sequenceA.start();
            }catch (Exception exception){
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_radio);
        // Must come before the dialogs are built, because they take context as their owner.
        context = this;
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        dialog_process = new ProgressDialog(context, R.style.DialogBoxStyle);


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

        emailValidator=new EmailValidator();


        try {
            // If loadEmails throws, Emails keeps this empty set, so InsertNewStation still has a
            // set to add to.
            Emails=new HashSet<>();
            Emails=  Database.loadEmails(context);
            Log.i("Emails",Emails+"");
            ArrayList<String > mylist= new ArrayList<>(Emails);
            ArrayAdapter nameAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, mylist);
            editText_add_your_email.setThreshold(1);//will start working from first character
            editText_add_your_email.setAdapter(nameAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }


        editText_add_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs when the field loses focus. A URL ending in m3u8 selects media type 3, the
                // same index DownloadStationInfo_Thread picks for the HLS content type.
                if(!b) {// lost focus
                    if (editText_add_url.getText().toString().toLowerCase().endsWith("m3u8")) {
                        spinner_add_media_type.setSelection(3);
                    }
                }
            }
        });

        button_add_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TapTargetInfo();
        // The extra fields start hidden; the switch below shows or hides them without clearing
        // what was typed.
        LinearLayoutMoreInfo.setVisibility(View.GONE);
        Switch_MoreInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    LinearLayoutMoreInfo.setVisibility(View.VISIBLE);
                }else{
                    LinearLayoutMoreInfo.setVisibility(View.GONE);

                }
            }
        });

        // Offers three choices: search a logo by station name (positive), load the URL typed in
        // the logo field (negative), or close (neutral).
        button_add_get_it_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {

                new AlertDialog.Builder(context,R.style.DialogBoxStyle).setTitle("Auto Logo Grabber")
                        .setMessage(getResources().getString(R.string.my_radio_message6))
                        .setPositiveButton(getResources().getString(R.string.my_radio_message_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name search needs a non-empty name, because the name is the
                                // search text.
                                if(editText_add_name.getText().toString().trim().isEmpty()){
                                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                                }else {
                                    StartUpDialog();
                                    // GetLogo does a blocking page fetch, so it runs off the UI
                                    // thread; GetLogo and GetCoverAlbum dismiss the progress
                                    // dialog themselves.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GetLogo(editText_add_name.getText().toString().trim());
                                        }
                                    }).start();
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.my_radio__use_my_link), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(editText_add_logo_url.getText().toString().trim().isEmpty()){
                            Toast.makeText(context, "Logo url is empty !", Toast.LENGTH_SHORT).show();
                        }else {
                            if (!Database.isValidURL(editText_add_logo_url.getText().toString().trim())){
                                Toast.makeText(context, getResources().getString(R.string.my_radio_error8), Toast.LENGTH_SHORT).show();
                            }else {
                                // GetCoverAlbum does its own work inside runOnUiThread, so calling
                                // it directly from this click handler is fine.
                                GetCoverAlbum(editText_add_logo_url.getText().toString().trim());
                            }

                        }

                    }
                }).setNeutralButton(getResources().getString(R.string.my_radio_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).
                        setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });



        MyCountry = new ArrayList<>();
        MyCountryIso = new ArrayList<>();
        String[] array = getResources().getStringArray(R.array.country_arrays);
        // The empty first entry lets the location spinner mean "no country". CleanData selects
        // index 0, which gives an empty country code when saving.
        MyCountry.add("");
        MyCountryIso.add("");

        // Each array entry is split at its first "-". For example "France - FR" gives country
        // "France" and code "fr". An entry with no "-" makes substring(0, -1) throw.
        for (String value : array) {
            String iso=value.substring(value.indexOf("-") + 1, value.length());
            String Country=value.substring(0,value.indexOf("-"));
            Log.i("Value",iso+" "+Country);
            MyCountry.add(Country.trim());
            MyCountryIso.add(iso.trim().toLowerCase());
        }
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, MyCountry);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_add_location.setAdapter(dataAdapter);


        // Checks that the stream URL is present and valid, then runs the lookup on a new thread
        // while the progress dialog blocks input.
        button_add_try_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                if (editText_add_url.getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                } else {
                    if (!Database.isValidURL(editText_add_url.getText().toString().trim())) {
                        Toast.makeText(context, getResources().getString(R.string.my_radio_error2), Toast.LENGTH_SHORT).show();
                    } else {
                        StartUpDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // CleanData only posts its reset to the UI queue. The field
                                // updates that DownloadStationInfo_Thread posts later run after
                                // it, so the reset never wipes the new values.
                                CleanData();
                                DownloadStationInfo_Thread();
                            }
                        }).start();

                    }
                }
            }
        });

        button_add_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                // The checks run in order and only the first failure is shown as a toast; the
                // insert dialog opens only when all of them pass.
                boolean Url = !editText_add_url.getText().toString().trim().isEmpty();
                boolean Name = !editText_add_name.getText().toString().trim().isEmpty();
                boolean Genre = !editText_add_genre.getText().toString().trim().isEmpty();
                boolean StationURL = !editText_add_url.getText().toString().trim().isEmpty();
                boolean Lang = !editText_add_language.getText().toString().trim().isEmpty();

                if (!Url) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error1), Toast.LENGTH_SHORT).show();
                } else if (!Name) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error3), Toast.LENGTH_SHORT).show();
                }
                else if (!Genre) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error4), Toast.LENGTH_SHORT).show();
                }else if (!StationURL) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error5), Toast.LENGTH_SHORT).show();
                } else if (!Database.isValidURL(editText_add_url.getText().toString().trim())) {
                    Toast.makeText(context, getResources().getString(R.string.my_radio_error7), Toast.LENGTH_SHORT).show();
                } else {
                    // Both insert buttons call InsertNewStation and then finish. The second one
                    // also starts EmailSEND, whose onPreExecute runs inside execute() on this
                    // thread, so it reads the fields before finish() is reached.
                    new AlertDialog.Builder(context,R.style.DialogBoxStyle).setTitle(getResources().getString((R.string.my_radio_save)) + "!").setMessage(getResources().getString((R.string.my_radio_message1))).setPositiveButton(getResources().getString((R.string.my_radio_save)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            InsertNewStation();
                            finish();
                        }
                    }).setNegativeButton(getResources().getString((R.string.my_radio_message2)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InsertNewStation();
                            new EmailSEND().execute();
                            finish();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                }
            }
        });
    }


    /**
     * Builds a Station from the current form values and writes it to the local SQLite database; it
     * runs on the UI thread from the save dialog.
     */
    private void InsertNewStation() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        // The station code is the five hex characters that MD5 returns for the current time in
        // second resolution. If MD5 is unavailable, the raw yyyyMMdd_HHmmss string is used as the
        // code.
        String md5 = MD5(timeStamp);
        if (md5 != null) {
            timeStamp = md5;
        }
        Log.e("FinalCode", timeStamp);
        String Get_stream_name = editText_add_name.getText().toString().trim();
        String Get_stream_url = editText_add_url_station.getText().toString().trim();
        String Get_stream_logo_url = editText_add_logo_url.getText().toString().trim();
        // A null selected item falls back to "", and position -1 falls back to index 0, which
        // holds the empty ISO code.
        String Get_stream_location = (spinner_add_location.getSelectedItem() == null ? "" : spinner_add_location.getSelectedItem().toString().trim());
        String Get_stream_countryCode = MyCountryIso.get(spinner_add_location.getSelectedItemPosition() == -1 ? 0 : spinner_add_location.getSelectedItemPosition());
        String Get_stream_description = editText_add_description.getText().toString().trim();
        String Get_stream_language = editText_add_language.getText().toString().trim();
        String Get_stream_genre = editText_add_genre.getText().toString().trim();
        String Get_stream_region = editText_add_region.getText().toString().trim();
        String Get_stream_UrlRequest = editText_add_url.getText().toString().trim();
        String Get_stream_bit_rate = editText_add_bit_rate.getText().toString().trim();
        // Unlike the location spinner, this assumes a media type is always selected; a null item
        // would throw here.
        String Get_stream_media_type = spinner_add_media_type.getSelectedItem().toString().trim();
        // Stored as the fixed string "0"; the typed email is kept only in the suggestion set
        // below.
        String Get_stream_email = "0";

        Station newStation = new Station
                (0,timeStamp, Get_stream_name, null, null, null, Get_stream_url,null,
                        Get_stream_logo_url, Get_stream_location, Get_stream_countryCode, Get_stream_description,
                        null,null,null,Get_stream_language,null, null, Get_stream_genre, null,
                        Get_stream_region,null,null,null,0,Get_stream_UrlRequest,Get_stream_bit_rate,
                        Get_stream_media_type,Get_stream_email,Logo);
        Log.e("StationURL",newStation.location+" "+newStation.countryCode);
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        // The boolean result decides which toast is shown and whether the custom-radio update
        // marker is set.
        boolean result = Database.InsertMyRadio(context,sqLiteDatabase, newStation);
        // Email saving does not depend on whether the insert worked. Any exception in this block
        // skips it silently.
        try {
            String email = editText_add_your_email.getText().toString().trim();
            Log.i("MyCountryIso",""+MyCountryIso.get(spinner_add_location.getSelectedItemPosition()));
            if (emailValidator.validate(email)){
                Emails.add(email);
                Log.i("editText_add_your_email",""+Emails);
                Database.saveEmails(context,Emails);
            }
        }catch (Exception e){}

        if (result) {
            Toast.makeText(context, getResources().getString(R.string.my_radio_insertion_success), Toast.LENGTH_SHORT).show();
            Database.setLastUpdateCustomRadio(context);
        } else {
            Toast.makeText(context, getResources().getString(R.string.my_radio_insertion_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Turns each digest byte into two hex digits: OR-ing 0x100 makes a three-digit hex string, and
     * substring(1,3) drops the leading 1. For example 0x0A becomes "10a", which becomes "0a". The
     * 32-digit result is then cut to characters 1 to 5.
     */
    private String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString().substring(1,6);
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the platform has no MD5 provider; InsertNewStation then keeps the
        // plain timestamp.
        return null;
    }

    /**
     * Sets up the shared dialog again on each call. It is indeterminate, so max and progress have
     * no visible effect.
     */
    private void StartUpDialog() {

        dialog.setTitle(getResources().getString(R.string.Message_Loading));
        dialog.setMessage(getResources().getString(R.string.GenreFragment_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        // Cancel only sets the flag. A network call already in progress keeps going, and
        // DownloadStationInfo_Thread reacts at its next check of Cancel.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Toast.makeText(context, Database.Error23, Toast.LENGTH_LONG).show();
                Cancel = true;
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * Reads the "ou" string from a JSON object. It returns null if the text does not parse or the
     * key is missing, because getString throws JSONException in that case.
     */
    public static String GetImageFromJson(String response) {
        String imageUrl = null;
        try {
            JSONObject parentObject = new JSONObject(response);
            imageUrl = parentObject.getString("ou");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    /**
     * Fetches a Bing image search page for the query and returns the first http, https, ftp or
     * file URL found in the markup of the ".mimg" elements. It returns "" when nothing matches or
     * anything fails.
     */
    private static String GetPicLink(String Station) {
        String url = "";
        try {
            // URLEncoder turns spaces into "+" and "+" into "%2B"; the replace turns "%2B" back
            // into "+" so the "+"-joined words in the query act as word separators.
            Document doc = Jsoup
                    .connect("https://www.bing.com/images/search?q=" + URLEncoder.encode(Station, "UTF-8").replace("%2B", "+") + "&form=HDRSC2&first=1&scenario=ImageBasicHover")
                    .userAgent(
                            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.116 Safari/537.36").referrer("https://www.google.fr/imghp")
                    .get(); // get the page
            Elements links = doc.select(".mimg");
            // Throws IndexOutOfBoundsException when no ".mimg" element exists. The catch below
            // then makes the method return "".
            links.get(0);
            String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(links.toString());
            if (m.find()) {
                url = m.group(0);
                System.out.println(m.group(0));
            }
            System.out.println("url = " + url);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Runs on a worker thread. It builds a search query from the station name, finds an image URL,
     * and passes it to GetCoverAlbum or posts an error toast. For example "Jazz Radio" becomes
     * "jazz +radio+logo", which is sent as "jazz++radio+logo".
     */
    void GetLogo(String Station) {
        String GetSearch = Station.toLowerCase().replaceAll("radio", "") + "+radio+logo";
        String ImageUrl = GetPicLink(GetSearch);
        try {

            if (ImageUrl != null && !ImageUrl.trim().isEmpty()) {
                // The dialog is dismissed right after the load is started, without waiting for
                // Glide; the Glide callbacks dismiss it again, which does no harm.
                GetCoverAlbum(ImageUrl);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Toasts must be shown on the main thread, so they are posted through a Handler on
                // the main looper.
                Handler handler = new Handler(this.getBaseContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();

                    }
                });
            }
        } catch (Exception ex) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Handler handler = new Handler(this.getBaseContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();

                }
            });
        }

    }

    /**
     * Resets the fields that a lookup fills. The stream URL, language, city and email stay as
     * typed. It runs on the UI thread, so it can be called from the worker.
     */
    private void CleanData() {

        this.runOnUiThread(new Runnable() {
            public void run() {
                editText_add_name.setText("");
                Logo = null;
                // Index 0 is the empty country and the first media type, so any media type the
                // lookup does not recognise stays at index 0.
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
     * On the UI thread, puts the URL into the logo field and asks Glide for a bitmap. The result
     * reaches the ImageView and Logo only through the success callback.
     */
    private void GetCoverAlbum(final String Url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    editText_add_logo_url.setText(Url);
                } catch (Exception ee) {
                }
        try {
            Log.i("MyRadio", "URL=" + Url);
            Glide.with(context)
                    .asBitmap()
                    .load(Url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // On failure Logo is left as it was, so a failed load keeps any
                            // earlier bitmap, or null after CleanData.
                            super.onLoadFailed(errorDrawable);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Log.i("MyRadio", "FAILED");
                            Handler handler = new Handler(getBaseContext().getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            "Logo:" + getResources().getString(R.string.Database_Error15), Toast.LENGTH_SHORT).show();

                                }
                            });
                        }

                        @Override
                        public void onResourceReady(final Bitmap loadedImage, Transition<? super Bitmap> transition) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Log.i("MyRadio", "SUCCESS");
                            // Assigning the view and Logo in one posted runnable keeps the shown
                            // image and the saved bitmap the same.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            }
        });
    }

    /**
     * Downloads the start of the URL (15-second connect and read timeouts) and decides which
     * address to probe. It returns the URL taken out of an ASX or playlist body, the URL itself if
     * Database.OnLineStatus accepts it, or "-1" when neither applies or anything throws.
     */
    String ParseUrl(String Url) {
        ParseResult = Url;
        InputStream iStream = null;
        Response response = null;
        try {
            Log.i("Starting " , "File PArser");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(Url)
                    .build();

            response = client.newCall(request).execute();

            iStream = response.body().byteStream();


            BufferedReader r = new BufferedReader(new InputStreamReader(iStream));
            Log.w("reader" , r.toString());
            StringBuilder total = new StringBuilder();
            // A live stream never ends, so reading stops once more than 3000 characters have been
            // collected; a body over the limit keeps the whole line that crossed it.
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line + "\n");
                Log.i("FROM PARSER LINE",line + "\n");
                if(line.toLowerCase().trim().equals("icy 200 ok")){//This is not M3U
                    ParseResult = Url;
                }
                if (total.length() > 3000) {
                    break;
                }

            }

            String result = total.toString().trim();
            Log.i("RESULT" , result);
            // subSequence(0, 4) throws on a body shorter than four characters, which the catch
            // turns into "-1".
            if(result.toLowerCase().subSequence(0, 4).equals("<asx")){
                //This is asx url
                ParseResult = Database.GetAsxLinks(result);
            }
            else if((Url.toLowerCase().contains(".pls".toLowerCase())||
                    Url.toLowerCase().contains(".m3u".toLowerCase()))||
                    Url.toLowerCase().contains(".wmx".toLowerCase())){
                ParseResult = Database.GetHttpLinks(result);
            }
            else if(Database.OnLineStatus(Url)){
                ParseResult = Url;
            }else {
                ParseResult = "-1";
            }


        } catch (Exception e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Log.e("Exception", "Cancled");
            ParseResult = "-1";
        } finally {
            // Closing the response in finally releases the connection on success and on failure
            // alike.
            if (response != null) {
                response.close();
            }
        }

        Log.i("ParseResult:", ParseResult);
        return ParseResult;
    }

    /**
     * Common exit for failed or cancelled lookups: dismisses the dialog, calls
     * Database.ServerSwitcher and shows the message on the UI thread, then clears Cancel so the
     * next attempt is not stopped at once.
     */
    private void CancelOperation(final String Message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        this.runOnUiThread(new Runnable() {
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
     * Synchronized on the activity, so two lookups started quickly one after the other run one at
     * a time. It checks the network, resolves the URL, reads the ICY headers, fills the form, then
     * looks for a logo.
     */
    private synchronized void DownloadStationInfo_Thread() {
        try {
            if (!Database.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                        }
                    }
                });
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }


            String Url = editText_add_url.getText().toString().trim();

            String GetParseLink = ParseUrl(Url);
            // ParseUrl reports any failure as "-1", so this one check covers both errors and
            // unknown formats.
            if (GetParseLink.equals("-1")) {
                CancelOperation(Database.Error12);
                return;
            }
            if (Cancel) {
                CancelOperation(Database.Error08);
                return;
            }

            URL url = new URL(GetParseLink);

            URLConnection connection = url.openConnection();
            // Reading the header map opens the connection; only headers are used, and no body is
            // read.
            Map<String, List<String>> map = connection.getHeaderFields();

            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                Log.e("Key : ", entry.getKey()
                        + " ,Value : " + entry.getValue());
            }

            // Tries "Content-Type" first and then "content-type", and uses "" when both are
            // missing, so the trim and equals calls below never see null.
            String Radio_Type = (connection.getHeaderField("Content-Type") != null ? connection.getHeaderField("Content-Type") : (connection.getHeaderField("content-type") != null ? connection.getHeaderField("content-type") : ""));
            String Radio_br = (connection.getHeaderField("icy-br") != null ? connection.getHeaderField("icy-br") : "");
            String Radio_description = (connection.getHeaderField("icy-description") != null ? connection.getHeaderField("icy-description") : "");
            String Radio_genre = (connection.getHeaderField("icy-genre") != null ? connection.getHeaderField("icy-genre") : "");
            String Radio_name = (connection.getHeaderField("icy-name") != null ? connection.getHeaderField("icy-name") : "");
            String Radio_url = (connection.getHeaderField("icy-url") != null ? connection.getHeaderField("icy-url") : "");
            String Radio_country = (connection.getHeaderField("Country") != null ? connection.getHeaderField("Country") : "");
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            Log.e("Radio_Type", Radio_Type+"");
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        editText_add_name.setText(Radio_name);
                        editText_add_genre.setText(Radio_genre);
                        editText_add_url_station.setText(Radio_url);
                        editText_add_description.setText(Html.fromHtml(Radio_description));
                        // Header types are checked before the file extensions: audio/mpeg gives 0,
                        // audio/aacp gives 1, and the HLS type gives 3. After that, ".opus" gives
                        // 4 and ".flac" gives 5 in the resolved link, then audio/ogg gives 2. For
                        // example an ogg stream whose link ends in .opus gets 4.
                        if (Radio_Type.trim().equals("audio/mpeg")) {
                            spinner_add_media_type.setSelection(0);
                        } else if (Radio_Type.trim().equals("audio/aacp")) {
                            spinner_add_media_type.setSelection(1);
                        } else if (Radio_Type.trim().equals("application/vnd.apple.mpegurl")) {
                            spinner_add_media_type.setSelection(3);
                        }else if (GetParseLink.toLowerCase().contains(".opus")) {
                            spinner_add_media_type.setSelection(4);
                        }else if (GetParseLink.toLowerCase().contains(".flac")) {
                            spinner_add_media_type.setSelection(5);
                        } else if (Radio_Type.trim().equals("audio/ogg")) {
                            spinner_add_media_type.setSelection(2);
                        }
                        editText_add_bit_rate.setText(Radio_br);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Called on this worker thread after the field updates are posted. An empty icy-name
            // makes the query just "+radio+logo".
            GetLogo(Radio_name);
            Log.i("Radio_name ", Radio_name + " Radio_Type " + Radio_Type);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        catch (IOException i) {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;
        }
        catch (Exception ex) {
            Log.i("GetStations", "Exception:" + ex.getMessage());
            Cancel=true;
            CancelOperation(Database.Error17);
            return;
        }
        // Checked again after the form was already filled, so a late cancel still shows Error08
        // but leaves the filled values in place.
        if (Cancel) {
            CancelOperation(Database.Error08);
            return;
        }
        try {
            // If the network dropped during the lookup, the screen is closed after the toast is
            // posted.
            if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.finish();
            } else {
                this.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }


    /**
     * Sends the entered station to the server as JSON. onPreExecute copies the field values while
     * the views still exist, because the activity finishes right after execute().
     */
    private class EmailSEND extends AsyncTask<Void,Void,Void> {

        /**
         * Label-and-value strings formatted as "Label:<b>value</b><br/>".
         */
        private String Get_Email_user,Get_stream_url,Get_stream_name,Get_stream_location,Get_stream_region,Get_stream_city,
                Get_stream_media_type,Get_stream_genre,Get_stream_language,Get_stream_description,Get_stream_bit_rate,Get_stream_logo_url;

        /**
         * The plain trimmed values that doInBackground puts into CustomRadio.
         */
        private String Get_stream_url2,Get_stream_name2,Get_stream_location2,Get_stream_region2,Get_stream_city2,
                Get_stream_media_type2,Get_stream_genre2,Get_stream_language2,Get_stream_description2,Get_stream_bit_rate2,Get_stream_logo_url2;

        private String Get_Email_user2;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Get_stream_url ="URL:<b>"+editText_add_url.getText().toString().trim()+"</b><br/>";
            Get_stream_name ="Name:<b>"+editText_add_name.getText().toString().trim()+"</b><br/>";
            Get_stream_location ="Location:<b>"+spinner_add_location.getSelectedItem().toString() +"</b><br/>";
            Get_stream_region ="Region:<b>"+editText_add_region.getText().toString()+"</b><br/>";
            Get_stream_city ="City:<b>"+editText_add_city.getText().toString()+"</b><br/>";

            Get_stream_media_type ="Media Type:<b>"+spinner_add_media_type.getSelectedItem().toString()+"</b><br/>";
            Get_stream_genre ="Genre:<b>"+editText_add_genre.getText().toString().trim()+"</b><br/>";
            Get_stream_language ="Language:<b>"+editText_add_language.getText().toString().trim()+"</b><br/>";
            Get_stream_description ="Description:<b>"+editText_add_description.getText().toString().trim()+"</b><br/>";
            Get_stream_bit_rate ="bit rate:<b>"+editText_add_bit_rate.getText().toString().trim()+"</b><br/>";
            Get_stream_logo_url ="Logo URl :<b>"+editText_add_logo_url.getText().toString().trim()+"</b><br/>";
            Get_Email_user ="Email User :<b>"+editText_add_your_email.getText().toString().trim()+"</b><br/>";

            Get_stream_url2 =editText_add_url.getText().toString().trim();
            Get_stream_name2 =editText_add_name.getText().toString().trim();
            Get_stream_location2 =spinner_add_location.getSelectedItem().toString() ;
            Get_stream_region2 =editText_add_region.getText().toString();
            Get_stream_city2 =editText_add_city.getText().toString();
            Get_stream_media_type2 =spinner_add_media_type.getSelectedItem().toString();
            Get_stream_genre2 =editText_add_genre.getText().toString().trim();
            Get_stream_language2 =editText_add_language.getText().toString().trim();
            Get_stream_description2 =editText_add_description.getText().toString().trim();
            Get_stream_bit_rate2 =editText_add_bit_rate.getText().toString().trim();
            Get_stream_logo_url2 =editText_add_logo_url.getText().toString().trim();
            Get_Email_user2 =editText_add_your_email.getText().toString().trim();

        }
        /**
         * Runs off the UI thread, so the start and failure toasts are posted through
         * runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                MyRadioActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.my_radio_message3), Toast.LENGTH_LONG).show();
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
                        Get_Email_user2
                );
                // convert java object to JSON format,
                // and returned as JSON formatted string
                Gson gson = new Gson();
                String json = gson.toJson(customRadio);
                // The Gson string is parsed into a JSONObject because Database.SendJsonObject
                // takes a JSONObject under the "radiodata" key.
                JSONObject jObjNew = new JSONObject(json);

                Database.SendJsonObject(Database.GetCustomRadio,"radiodata",jObjNew);
            }catch (Exception e){
                // Any failure in building or sending is only logged and shown as a toast; the
                // station already saved locally is not changed.
                e.printStackTrace();
                MyRadioActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.my_radio_message5), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

    }

}
