package com.JaltaVik.cloudradio.Activities;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.JaltaVik.cloudradio.Ads.AdsHelper;
import com.JaltaVik.cloudradio.AllLyricsV2;
import com.JaltaVik.cloudradio.ArtistInfo;
import com.JaltaVik.cloudradio.LyricsViewer;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Lyrics;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.IPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StationListenActivity extends BaseActivity{
    static String Clean_IcyDataSongTitle;
    public static final String DefaultAnimation = "1";
    public static final String DefaultScreen = "1";
    public static final String DefaultZombie = "0";
    public static byte[] ImagebyteArray;
    static Thread ThreadChecking;
    static byte[] DefaultImagebyteArray;
    static MediaPlayer mp;
    public static boolean Restoring = false;
    static String CurrentUrl = null;
    static boolean Saving = true;
    public static boolean FirstStart = false;
    public static boolean PlayerStarted = false;
    static Bitmap Default_icon = null;
    public static boolean WakeUpPlayer = false;
    private static boolean btn_clicked = true;
    Thread DownloadCoverFromGoogle;
    Thread NewFileParser;
    Thread PlayingRadio;
    Thread ThreadLyrcisGrabber;
    RotateAnimation anim;
    Animation animation;
    ImageButton btnBackward;
    ImageButton btnForward;
    ImageButton btnPlay;
    ImageView btnfavourite;
    ImageView img_bookmark;
    MyReceiverPro myReceiver;
    public static String SongBookMark;
    Thread threadBlur = null;
    ImageView imageView_smart_lyrics;
    public static Bitmap bitmapArtCover = null;
    private RelativeLayout RelativeLayout_menu;
    ImageView btn_close;
    ImageView imgView_share;
    Switch switch_record;
    TextView textView_time;
    ImageView imgView_CoverAlbum;
    File file;
    FileOutputStream fileOutputStream;
    private ImageView btn_fold;
    String ArtCoverUrl = "";
    TextView RadioSlogon;
    LinearLayout LinearLayoutPlayerBackground;
    TextView songName;
    TextView RadioDescription;
    TextView RadioTitle;
    private TextView widget_artist_album_text;
    private String AlbumName;
    ImageView imageView_lyrics;
    ImageView imageView_info;
    Timer timer;
    ObjectAnimator anim_flipping;
    private AdView mAdView;
    String RadioName = "";
    int WaitReconnectionTime = 0;
    JSONObject jObj = null;
    String[] GetCoverImageUrl = new String[5];
    DownloadImageFromLastFM2 downloadImageFromLastFM2;
    ImageButton Radio_Logo;
    String url;
    StationSqlHelper stationSqlHelper;
    String IcyDataSongTitle = "";
    String TrackInfo = "";
    ProgressDialog dialog = null;
    Intent intent = null;
    Station StationListenInfo;
    String StationName;
    String datapassed;
    String StationListenUrl;
    DownloadImageFromGoogle downloadImageFromGoogle;
    String WikiContent = "";
    List<BothId> StationsIds;
    /**
     * Characters that Cleanup turns into '+'. '/' is among them, so a cleaned title cannot add a
     * directory level when used as a file name.
     */
    char[] cs = {'#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '-', '[', ']', ';', ',', '/', '{', '}', '|', ':', '<', '>', '?', '~'};
    LyricsViewer lyricsViewer = null;
    private String LyricsText = "";
    boolean Cancelled = false;
    Context context;

    /**
     * Settings are stored as strings. Only "0" counts as off: any other value, or the default "1"
     * when the key is missing, keeps the screen on.
     */
    private boolean LoadScreenSetting() {
        SharedPreferences sharedPref = getSharedPreferences("Screen_Setting", Context.MODE_PRIVATE);
        String GetScreenTag = sharedPref.getString("isScreenEnabled", DefaultScreen);
        Log.i("GetScreenTag", GetScreenTag);
        if (GetScreenTag.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as LoadScreenSetting: only "0" disables the cover flip animation.
     */
    private boolean LoadScreenSettingAnimation() {
        SharedPreferences sharedPref = getSharedPreferences("Animation_Setting", Context.MODE_PRIVATE);
        String GetScreenTag_anim = sharedPref.getString("isAnimationdEnabled", DefaultAnimation);
        Log.i("GetScreenTag_anim", GetScreenTag_anim);
        if (GetScreenTag_anim.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * onPause, onStop, onDestroy and the stop button all unregister the receiver. The catch
     * absorbs the exception thrown when it is already unregistered.
     */
    @Override
    protected void onStop() {
        WakeUpPlayer = false;
        PlayerStarted = false;
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {

        }
        super.onStop();
    }


    /**
     * Example: "AC/DC - T.N.T." becomes "AC+DC + T.N.T."; '.' is not in cs.
     */
    private String Cleanup(String Text) {
        for (int j = 0; j < cs.length; j++) {
            String Char = "" + cs[j];
            Text = Text.replace(Char, "+");
        }
        Log.i("Cleanup", Text);
        return Text;
    }

    @Override
    protected void onStart() {
        // Any Last.fm lookup still pending is cancelled each time the activity becomes visible.
        WakeUpPlayer = true;

        if (downloadImageFromLastFM2 != null) {
            downloadImageFromLastFM2.cancel(true);
        }

        // The pivot (200, 200) is in absolute pixels, not relative to the view. One turn takes 2 s
        // and repeats without end.
        anim = new RotateAnimation(0, 360,
                200, 200);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(2000);
        Log.e("onStart", "Started");

        super.onStart();
    }

    /**
     * The default is "0", so zombie mode stays off until the setting is written with another
     * value.
     */
    private boolean LoadZombieSetting() {
        SharedPreferences sharedPref = getSharedPreferences("Zombie_Setting", Context.MODE_PRIVATE);
        String GetZombieTag = sharedPref.getString("isZombieEnabled", DefaultZombie);
        Log.i("Load", GetZombieTag);
        if (GetZombieTag.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Converts a byte count for the recording label, using 1024-based units with the suffixes Go,
     * Mo and Ko. Sizes of 1024 bytes or less return "".
     */
    private String FileSizeConverter(long FileSize) {
        double ResultConvert;
        String ReturnConvertedSize = "";
        // The comparisons are strict, so exactly 1048576 bytes falls into the Ko branch and gives
        // "1024 Ko".
        if (FileSize > 1073741824)//Go
        {
            ResultConvert = (double) FileSize / (1024 * 1024 * 1024);
            DecimalFormat df = new DecimalFormat("##.##");
            ReturnConvertedSize = df.format(ResultConvert);
            ReturnConvertedSize = ReturnConvertedSize + " Go";
        } else if (FileSize > 1048576)//Mo
        {
            // Example: 1572864 bytes gives 1.5 and prints as "1.5 Mo"; "##.##" keeps at most two
            // decimals.
            ResultConvert = (double) FileSize / (1024 * 1024);
            DecimalFormat df = new DecimalFormat("##.##");
            ReturnConvertedSize = df.format(ResultConvert);
            ReturnConvertedSize = ReturnConvertedSize + " Mo";
        } else if (FileSize > 1024)//Ko
        {
            // The division is done in double, so 1536 bytes gives "1.5 Ko".
            ResultConvert = (double) FileSize / 1024;
            DecimalFormat df = new DecimalFormat("##.##");
            ReturnConvertedSize = df.format(ResultConvert) + " Ko";
        }
        return ReturnConvertedSize;
    }

    /**
     * Passes artist, track and the fetched lyrics to LyricsViewer. The progress dialog is
     * dismissed whether or not showing the viewer succeeds.
     */
    private void DialogLyrics() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            lyricsViewer = new LyricsViewer();
            if (lyricsViewer.isVisible() != true) {
                Bundle Data2Dialog = new Bundle();
                try {
                    Data2Dialog.putString("Artist", Database.getArtist(TrackInfo));
                    Data2Dialog.putString("Track", Database.getTitle(TrackInfo));
                    Data2Dialog.putString("LyricsText", LyricsText);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lyricsViewer.setArguments(Data2Dialog);
                lyricsViewer.show(fragmentManager, "Arist Info");

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StationListenActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Matches on station id and link id together, so two links of one station count as separate
     * favourites.
     */
    boolean AlreadyFavStation(int id, int link_id) {

        for (int i = 0; i < StationsIds.size(); i++) {
            if (StationsIds.get(i).Station_id == id && StationsIds.get(i).Link_id == link_id) {
                return true;

            }
        }
        return false;
    }

    /**
     * Stores the station as a favourite row, with the logo as PNG bytes. A null logo makes
     * compress throw inside the inner try, so the row is stored with a null StationLogo. Any other
     * failure is only logged.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase sqLiteDatabase, Station station) {
        try {
            ContentValues contentValues;
            Log.i("InsertDataIntoLocalDataBase", "" + station.StationId);
            Date date = new Date();
            Timestamp timestamp = new Timestamp(date.getTime());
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
            String countryCode = station.countryCode;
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
            byte[] ByteArray = null;
            Bitmap StationLogo = station.StationLogo;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                StationLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                ByteArray = stream.toByteArray();
            } catch (Exception ex) {
            }
            contentValues = new ContentValues();
            contentValues.put("id", StationId);
            contentValues.put("station_code", station_code);
            contentValues.put("name", name);
            contentValues.put("slogan", slogan);
            contentValues.put("frequency", frequency);
            contentValues.put("band", band);
            contentValues.put("url", url);
            contentValues.put("twitter_id", twitter_id);
            contentValues.put("logo", logo);
            contentValues.put("location", location);
            contentValues.put("countryCode", countryCode);
            contentValues.put("description", description);
            contentValues.put("email", email);
            contentValues.put("phone", phone);
            contentValues.put("mailing_address", mailing_address);
            contentValues.put("language", language);
            contentValues.put("language_id", language_id);
            contentValues.put("genre_id", genre_id);
            contentValues.put("genre_name", genre_name);
            contentValues.put("region_id", region_id);
            contentValues.put("region_name", region_name);
            contentValues.put("tz", tz);
            contentValues.put("tz_offset", tz_offset);
            contentValues.put("content_classification", content_classification);
            contentValues.put("link_id", link_id);
            contentValues.put("listen_url", listen_url);
            contentValues.put("bitrate", bitrate);
            contentValues.put("media_type", media_type);
            contentValues.put("is_direct", is_direct);

            contentValues.put("inserted_at", timestamp.getTime());
            contentValues.put("StationLogo", ByteArray);
            // "description" is the null-column hack, needed only if contentValues were empty.
            sqLiteDatabase.insert("station", "description", contentValues);
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");
        } catch (Exception ex) {
            Log.i("Exception:InsertData", ex.getMessage());
        }
    }

    /**
     * Returns the number of rows removed. All rows with this id go, whatever their link_id.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase sqLiteDatabase, int station_id) {
        Log.i("DeleteStationFromLocalDatabase", "" + station_id);
        String args[] = {station_id + ""};
        int count = sqLiteDatabase.delete("station", "id=?", args);
        return count;
    }

    /**
     * Stores the current song as a bookmark. Artwork is the last cover received, as PNG bytes, or
     * NULL when none arrived.
     */
    private void InsertDataIntoLocalDatabaseSongs(SQLiteDatabase sqLiteDatabase, Bookmark song) {
        try {

            ContentValues contentValues = new ContentValues();
            Bitmap bookMarkBitmap = null;
            if (bitmapArtCover != null) {
                Bitmap bitmapper = null;
                try {
                    bitmapper = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                if (bitmapArtCover != null) {
                    bookMarkBitmap = bitmapArtCover;
                } else {
                    bookMarkBitmap = bitmapper;
                }

                bookMarkBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] ByteArray = stream.toByteArray();
                contentValues.put("song_name", song.Song_name);
                contentValues.put("server_name", song.Server_name);
                contentValues.put("station_code", song.Station_code);
                contentValues.put("artwork_link", song.artwork_link);
                contentValues.put("artwork", ByteArray);
            } else {
                contentValues.put("song_name", song.Song_name);
                contentValues.put("server_name", song.Server_name);
                contentValues.put("station_code", song.Station_code);
                contentValues.put("artwork_link", song.artwork_link);
                contentValues.putNull("artwork");
            }

            contentValues.put("date", song.Date + "");
            // SQLiteDatabase.insert returns -1 on failure, such as a constraint violation. That
            // case shows the "already listening" message instead of success.
            long result = sqLiteDatabase.insert("bookmark", null, contentValues);
            if (result > 0) {
                Log.i("InsertDataIntoLocalDataBase(SONGS):" + song.Song_name, "SUCCCESSSSS");
                Toast.makeText(context, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                img_bookmark.setImageResource(R.drawable.success);

            } else {
                Toast.makeText(context, getResources().getString(R.string.StationListenActivity_Listening_Already), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Toast.makeText(context, getResources().getString(R.string.StationListenActivity_Listening_Failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returning from stopped marks the player as started again. onResume then decides whether a
     * new poller is needed.
     */
    @Override
    protected void onRestart() {
        PlayerStarted = true;
        WakeUpPlayer = true;
        super.onRestart();
    }

    /**
     * Copies the service's static play and song state into the views. An empty song title while playing
     * shows the generic "Playing" text with no bookmark.
     */
    private void Update() {
        Log.e("PlayerService.FTrack", "" + PlayerService.FTrack);

        songName.setText(PlayerService.FTrack);
        if (PlayerService.FTrack.equals("") && PlayerService.isPlaying) {
            songName.setText(getResources().getString(R.string.MyMediaPlayerService_Playing));
            img_bookmark.setVisibility(View.INVISIBLE);
        } else if (Database.CompleteTrackInfo(PlayerService.FTrack)) {
            SongBookMark = PlayerService.FTrack;
            img_bookmark.setVisibility(View.VISIBLE);
            imageView_lyrics.setVisibility(View.VISIBLE);
            imageView_smart_lyrics.setVisibility(View.VISIBLE);
        } else {
            img_bookmark.setVisibility(View.INVISIBLE);
            imageView_lyrics.setVisibility(View.INVISIBLE);
            imageView_smart_lyrics.setVisibility(View.INVISIBLE);
        }

        btnPlay.setImageResource(PlayerService.isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
        if (!PlayerService.isPlaying) {
            songName.setText(getResources().getString(R.string.MyMediaPlayerService_Stopped));
        }
        if (PlayerService.ArtCover != null) {
            imgView_CoverAlbum.setImageBitmap(PlayerService.ArtCover);
        } else {
            imgView_CoverAlbum.setImageResource(R.drawable.adele);
        }
    }

    /**
     * Every song-dependent control is hidden first and shown again only when Update or zombie mode
     * finds a usable track. Any exception is swallowed, so super.onResume always runs.
     */
    @Override
    protected void onResume() {
        try {
            mAdView.resume();
            img_bookmark.setVisibility(View.INVISIBLE);
            imgView_CoverAlbum.setImageResource(R.drawable.adele);
            imageView_lyrics.setVisibility(View.INVISIBLE);
            imageView_smart_lyrics.setVisibility(View.INVISIBLE);
            imageView_info.setVisibility(View.INVISIBLE);
            WakeUpPlayer = true;


            // Zombie mode skips the receiver and the poller and renders once from the service's
            // static fields.
            if (!LoadZombieSetting()) {
                switch_record.setChecked(IPlayerServiceUtil.isRecording());
                // A new poller starts only if one existed before and has ended. On the first
                // resume after onCreate the one started there is still alive.
                if (ThreadChecking != null)
                    if (!ThreadChecking.isAlive()) {

                        PlayerStarted = true;
                        ThreadChecker();


                    }

                // The receiver is registered again because onPause unregisters it.
                try {
                    unregisterReceiver(myReceiver);
                } catch (Exception e) {
                }
                myReceiver = new MyReceiverPro();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("IcyData");
                registerReceiver(myReceiver, intentFilter);
                Log.e("onResume", "Resumed stationListenActivity " + PlayerStarted);
                Restoring = true;

                if (IPlayerServiceUtil.isRecording()) {
                    switch_record.setChecked(true);

                } else {
                    switch_record.setChecked(false);
                    switch_record.setText(getResources().getString(R.string.StationListenActivity_Record));
                }

                Update();


            } else {
                SetViewInZombieMode();
            }

        } catch (Exception ex) {

        }

        super.onResume();
    }

    /**
     * Zombie mode reads PlayerService.FTrack once. It gets no broadcasts or polling,
     * so the view stays as rendered here until the next resume.
     */
    private void SetViewInZombieMode() {
        Log.e("SetViewInZombieMode", "SetViewInZombieMode " + LoadZombieSetting());
        imgView_share.setVisibility(View.VISIBLE);
        imageView_lyrics.setVisibility(View.INVISIBLE);
        imageView_smart_lyrics.setVisibility(View.INVISIBLE);
        imageView_info.setVisibility(View.INVISIBLE);
        if (PlayerService.isPlaying) {
            Log.e("IcyDataSongTitleBase", "" + PlayerService.FTrack);
            btnPlay.setImageResource(R.drawable.btn_pause);
            songName.setText(PlayerService.FTrack.equals("") ? getResources().getString(R.string.MyMediaPlayerService_Playing) : PlayerService.FTrack);
            if (Database.CompleteTrackInfo(PlayerService.FTrack)) {
                SongBookMark = PlayerService.FTrack;
                imageView_lyrics.setVisibility(View.VISIBLE);
                imageView_smart_lyrics.setVisibility(View.VISIBLE);
                img_bookmark.setVisibility(View.VISIBLE);

            } else {
                imageView_lyrics.setVisibility(View.INVISIBLE);
                imageView_smart_lyrics.setVisibility(View.INVISIBLE);
                img_bookmark.setVisibility(View.INVISIBLE);
            }
        } else {
            btnPlay.setImageResource(R.drawable.btn_play);
            songName.setText(getResources().getString(R.string.MyMediaPlayerService_Stopped));
        }
    }

    /**
     * Reuses the single ProgressDialog built in onCreate. It is not cancelable, so the negative
     * button is the only way to abort loading.
     */
    private void StartindDialog() {
        dialog.setTitle(getResources().getString(R.string.StationListenActivity_Loading) + StationName);
        dialog.setMessage(getResources().getString(R.string.StationListenActivity_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        // The button only raises the Cancelled flag and shows a second "cancelling" dialog. The
        // parser thread notices the flag at its next CheckCancelled and then closes the activity.
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.StationListenActivity_Cancel), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {

                        ProgressDialog Pdialog = new ProgressDialog(context);
                        Pdialog.setCancelable(false);
                        Pdialog.setMessage(getResources().getString(R.string.StationListenActivity_Cancelling));
                        Pdialog.show();


                    }
                });
                Cancelled = true;

            }
        });
        dialog.show();

    }

    /**
     * Reads at most the first ten SearchLyricResult entries. With fewer entries, item() returns
     * null and the next access throws; the catch then returns the list collected so far. Entries
     * without a LyricChecksum are skipped.
     */
    public List<Lyrics> GetAllLyricsInfo(String SearchUrl) {
        Log.e("  GetAllLyricsInfo :", "Startig " + SearchUrl);

        NodeList nList = null;
        String fXmlFile = "";
        List<Lyrics> ResultLyrics = new ArrayList<Lyrics>();
        try {
            fXmlFile = Database.LyricsFileParser(SearchUrl);
            Log.e("fXmlFile", fXmlFile);
            Document doc = Database.loadXMLFromString(fXmlFile);
            Node nNode;
            Element eElement;
            Log.e("Root element :", doc.getDocumentElement().getNodeName());
            nList = doc.getElementsByTagName("SearchLyricResult");

            for (int temp = 0; temp < 10; temp++) {
                nNode = nList.item(temp);
                eElement = (Element) nNode;
                String LyricChecksum;
                String _TrackId;
                String _LyricId;
                String _SongUrl;
                String _ArtistUrl;
                String _Artist;
                String _Song;
                if (eElement.getElementsByTagName("LyricChecksum").getLength() > 0) {
                    LyricChecksum = eElement.getElementsByTagName("LyricChecksum").item(0).getTextContent();
                    _TrackId = eElement.getElementsByTagName("TrackId").item(0).getTextContent();
                    _LyricId = eElement.getElementsByTagName("LyricId").item(0).getTextContent();
                    _SongUrl = eElement.getElementsByTagName("SongUrl").item(0).getTextContent();
                    _ArtistUrl = eElement.getElementsByTagName("ArtistUrl").item(0).getTextContent();
                    _Artist = eElement.getElementsByTagName("Artist").item(0).getTextContent();
                    _Song = eElement.getElementsByTagName("Song").item(0).getTextContent();
                    Lyrics lyrics = new Lyrics(LyricChecksum, _TrackId, _LyricId, _SongUrl, _ArtistUrl, _Artist, _Song);
                    ResultLyrics.add(lyrics);
                    Log.e("GetAllLyricsInfo", lyrics.Artist + " " + lyrics.Song);
                }

            }

        } catch (Exception e) {
            return ResultLyrics;

        }

        return ResultLyrics;
    }


    public void GetLyric(String lyricId, String lyricCheckSum) {
        String LyricUrl = "http://api.chartlyrics.com/apiv1.asmx/GetLyric?lyricId=11837&lyricCheckSum=a4d4cd4fcd66021882727dffd81874e4";
        Log.e("GetLyric", "LYRIC : " + LyricUrl);
        try {
            String fXmlFile = Database.LyricsFileParser(LyricUrl);
            System.out.println("working : " + LyricUrl);
            System.out.println(fXmlFile);
            if (fXmlFile == "-1" || fXmlFile == "") {
                Log.e("GetLyric", "Retrying");
                fXmlFile = Database.LyricsFileParser2(LyricUrl);
            } else if (fXmlFile == "-1" || fXmlFile == "") {
                Log.e("GetLyric", "Retrying 1");
                fXmlFile = Database.LyricsFileParser2(LyricUrl);
            } else if (fXmlFile == "-1" || fXmlFile == "") {
                Log.e("GetLyric", "Retrying 2");
                fXmlFile = Database.LyricsFileParser(LyricUrl);
            } else if (fXmlFile == "-1" || fXmlFile == "") {
                Log.e("GetLyric", "Retrying 3");
                fXmlFile = Database.LyricsFileParser2(LyricUrl);
            }
            Document doc;
            doc = Database.loadXMLFromString(fXmlFile);
            Log.e("GetLyric", doc.getElementsByTagName("Lyric").item(0).getTextContent());

        } catch (Exception e) {

        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size. 25 is the largest radius
     * ScriptIntrinsicBlur accepts, which is why LoadBlur applies the blur several times.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap Blurr(Bitmap LogoRadio) {
        Bitmap outputLogoRadio;
        outputLogoRadio = Bitmap.createBitmap(LogoRadio.getWidth(), LogoRadio.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, LogoRadio);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, android.renderscript.Element.U8_4(rs));
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outputLogoRadio);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        return outputLogoRadio;
    }

    /**
     * Blurs on a fresh thread and sets the result as the background on the UI thread.
     * OutOfMemoryError is caught, so a large cover leaves the old background in place.
     */
    private synchronized void LoadBlur(final Bitmap Image) {


        // threadBlur is replaced on every call, so the isAlive check below tests only the thread
        // just created.
        threadBlur = new Thread(new Runnable() {
            boolean blurOk = true;

            @Override
            public void run() {
                Bitmap bitmap1 = null;
                Bitmap bitmap2 = null;
                Bitmap bitmap3 = null;
                try {
                    // Blur three times in a row for a stronger effect
                    try {
                        bitmap1 = Blurr(Image);
                        bitmap2 = Blurr(bitmap1);
                        bitmap3 = Blurr(bitmap2);

                    } catch (Exception ex) {
                        blurOk = false;
                    }

                    try {
                        Log.i("BLURRED", "HEY:" + blurOk);
                        if (blurOk && bitmap2 != null) {

                            final Bitmap finalBlurred = bitmap3;
                            StationListenActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayoutPlayerBackground.setBackground(new BitmapDrawable(getResources(), finalBlurred));
                                    animation = AnimationUtils.loadAnimation(StationListenActivity.this.getApplicationContext(), R.anim.zoom);
                                    LinearLayoutPlayerBackground.startAnimation(animation);


                                }
                            });
                            Log.i("BLURRED", "HEY:BACKGROUND UPDATED");

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                } catch (OutOfMemoryError ome) {
                    ome.printStackTrace();
                }
            }
        });
        if (threadBlur != null) {
            if (!threadBlur.isAlive()) {
                Log.i("BLURRED", "HEY:thread start");
                threadBlur.start();
            } else {
                Log.i("BLURRED", "HEY:thread working");

            }
        }


    }

    /**
     * Runs on the lyrics thread. A result of 10 characters or fewer counts as no lyrics and shows
     * Error11. Network failures and any other exception show Error10. Every path dismisses the
     * progress dialog.
     */
    private void getLyricsText(String Title, String LyricsPageUrl) {
        Log.i("LyricsLinks", "getLyricsText:START");
        try {

            org.jsoup.nodes.Document doc = Jsoup.connect(LyricsPageUrl).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com/search?q=lyrics+" + Title).get();
            Log.i("LyricsLinks", "getLyricsText:" + doc.html());
            Elements textLyrics = doc.select(".lyrics");
            LyricsText = textLyrics.html();
            // DialogLyrics dismisses the progress dialog itself after showing the viewer.
            if (!LyricsText.isEmpty()&&LyricsText.length()>10) {

                DialogLyrics();
            } else {
                StationListenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.mContext, Database.Error11, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }

            Log.i("LyricsLinks", "getLyricsText:" + LyricsText);

        } catch (IOException e) {
            StationListenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error10, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            e.printStackTrace();
        } catch (Exception ex) {
            StationListenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error10, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            ex.printStackTrace();
        }


    }


    /**
     * Searches Genius with the cleaned title and follows only the first song link. An empty result
     * list or an empty href shows Error11.
     */
    private synchronized void SearchForLyrics(String SongArtistText) {
        Log.i("LyricsLinks", "Lyrics:START");
        String LyricsUrl;
        try {
            String s = Database.Cleanup(SongArtistText);
            LyricsUrl = "http://genius.com/search?q=" + s;
            Log.i("LyricsLinks", "Lyrics:" + LyricsUrl);
            org.jsoup.nodes.Document doc = Jsoup.connect(LyricsUrl).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com/search?q=lyrics+" + s).get();

            Elements links = doc.select("a.song_link");
            if (links.isEmpty()) {
                StationListenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.mContext, Database.Error11, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

            } else {
                Log.i("LyricsLinks", "Lyrics:" + links.text());
                // "abs:href" resolves the link against the page URL, so a relative href still
                // gives a full address.
                String urlFirstLyrics = links.first().attr("abs:href");

                if (!urlFirstLyrics.isEmpty()) {
                    getLyricsText(s, urlFirstLyrics);
                } else {
                    StationListenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.mContext, Database.Error11, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });

                }

                Log.i("LyricsLinks", "Lyrics:" + urlFirstLyrics);
            }

        } catch (IOException e) {
            StationListenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error10, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            e.printStackTrace();
        } catch (Exception ex) {
            StationListenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error10, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            ex.printStackTrace();
        }


    }

    private synchronized void SearchForLyricsAllResults(String SongArtistText) {
        Log.i("LyricsLinks", "Lyrics:START:" + SongArtistText);
        String s = Database.Cleanup(SongArtistText);
        String LyricsUrl = "http://genius.com/search?q=" + s;
        Log.i("LyricsLinks", "Lyrics:" + LyricsUrl);
        try {
            org.jsoup.nodes.Document doc = Jsoup.connect(LyricsUrl).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();
            Elements Info = doc.select(".search_result");
            for (org.jsoup.nodes.Element InfoTrack : Info) {
                String urlLyric;

                String InfoTrack_title = InfoTrack.select(".song_title").text();
                String InfoTrack_artist = InfoTrack.select(".artist_name").text();
                urlLyric = InfoTrack.select("a.song_link").attr("abs:href");
                Log.i("InfoTrack_title", "Lyrics:" + InfoTrack_title + " | " + InfoTrack_artist + " | " + urlLyric);


            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The same ProgressDialog is reused for the lyrics search. Here Cancel closes the whole
     * activity at once instead of waiting for the worker.
     */
    private void SearchingLyric() {
        dialog.setTitle(getResources().getString(R.string.AllLyrics_Searching_lyrics) + TrackInfo);
        dialog.setMessage(getResources().getString(R.string.AllLyrics_Searching_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.AllLyrics_Searching_Cancel), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("filePArser", "Conclling");
                dialog.dismiss();
                Cancelled = true;
                finish();
                Log.e("filePArser", "Cancled:" + Cancelled);
            }
        });
        dialog.show();

    }

    /**
     * The whole setup sits in one try. Any exception is only printed, which leaves the later views
     * and listeners unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            if (LoadScreenSetting()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            WakeUpPlayer = true;
            Log.e("InterstellarAds", "" + AdsHelper.GetAdsValue(this));

            Restoring = true;
            PlayerStarted = true;
            this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            // The receiver is registered before super.onCreate and before any view exists.
            try {
                myReceiver = new MyReceiverPro();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("IcyData");
                registerReceiver(myReceiver, intentFilter);
            } catch (Exception ex) {

            }

            super.onCreate(savedInstanceState);

            setContentView(R.layout.player);
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The ad view stays hidden until an ad has actually loaded.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
            if (downloadImageFromLastFM2 != null) {
                downloadImageFromLastFM2.cancel(true);
            }

            context = this;
            anim_flipping = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flipping);

            // The default logo is decoded once per process and cached in the static Default_icon.
            // Its PNG bytes are the fallback for ImagebyteArray when a download fails.
            try {
                if (Default_icon == null) {
                    Default_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                }
                DefaultImagebyteArray = Bitmap2Array(Default_icon);
            } catch (OutOfMemoryError o) {
            } catch (Exception ex) {
            }
            dialog = new ProgressDialog(context);
            StationsIds = Database.LoadIDFavouriteStation(context);
            final int TotalFav = StationsIds.size();


            Bundle b = getIntent().getExtras();
            final Bitmap LogoRadio;
            Log.i("onCreate", "onCreate");
            // When the extras carry no station, the one the running service holds is used. A
            // missing extras Bundle throws here and ends setup through the outer catch.
            Station GetStation = b.getParcelable("StationListenInfo");
            if (GetStation == null) {
                StationListenInfo = PlayerService.StationListenInfo;
            } else {
                StationListenInfo = b.getParcelable("StationListenInfo");
            }
            Log.e("StationListenInfo", StationListenInfo.media_type);

            final int StationId = StationListenInfo.StationId;
            Log.w("StationsIds", "" + StationsIds);
            Log.w("StationId", StationId + "");
            Bitmap bitmapper;
            try {
                bitmapper = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
            } catch (OutOfMemoryError e) {
                bitmapper = null;
            } catch (Exception e) {
                bitmapper = null;
            }
            String station_code = StationListenInfo.station_code;
            String name = StationListenInfo.name;
            String slogan = StationListenInfo.slogan;
            String frequency = StationListenInfo.frequency;
            String band = StationListenInfo.band;
            String url = StationListenInfo.url;
            String twitter_id = StationListenInfo.twitter_id;
            String logo = StationListenInfo.logo;
            String location = StationListenInfo.location;
            String description = StationListenInfo.description;
            String email = StationListenInfo.email;
            String phone = StationListenInfo.phone;
            String mailing_address = StationListenInfo.mailing_address;
            String language = StationListenInfo.language;
            String language_id = StationListenInfo.language_id;
            String genre_id = StationListenInfo.genre_id;
            String genre_name = StationListenInfo.genre_name;
            String region_id = StationListenInfo.region_id;
            String tz = StationListenInfo.tz;
            String tz_offset = StationListenInfo.tz_offset;
            String content_classification = StationListenInfo.content_classification;
            final int link_id = StationListenInfo.link_id;
            String listen_url = StationListenInfo.listen_url;
            String bitrate = StationListenInfo.bitrate;
            String media_type = StationListenInfo.media_type;
            String is_direct = StationListenInfo.is_direct;
            if (StationListenInfo.StationLogo == null) {
                LogoRadio = bitmapper;
            } else {
                LogoRadio = StationListenInfo.StationLogo;
            }
            StationName = name;

            stationSqlHelper = new StationSqlHelper(context);
            SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();

            // When the recent-station insert reports false, the existing row is updated instead.
            if (!Database.InsertRecentStation(context, sqLiteDatabase, StationListenInfo)) {
                Database.UpdateRecentStation(context, StationListenInfo.StationId);
            }

            LinearLayoutPlayerBackground = (LinearLayout) findViewById(R.id.LinearLayoutPlayerBackground);

            RelativeLayout_menu = (RelativeLayout) findViewById(R.id.RelativeLayout_menu);
            btn_fold = (ImageView) findViewById(R.id.btn_fold);

            songName = (TextView) findViewById(R.id.TitleSong);
            RadioTitle = (TextView) findViewById(R.id.RadioTitle);
            widget_artist_album_text = (TextView) findViewById(R.id.widget_artist_album_text);

            imgView_CoverAlbum = (ImageView) findViewById(R.id.imgView_CoverAlbum);
            imageView_lyrics = (ImageView) findViewById(R.id.imageView_lyrics);
            imageView_info = (ImageView) findViewById(R.id.imageView_info);

            btnPlay = (ImageButton) findViewById(R.id.btnPlay);
            btnBackward = (ImageButton) findViewById(R.id.btnBackward);
            btnForward = (ImageButton) findViewById(R.id.btnForward);
            btn_close = (ImageView) findViewById(R.id.btn_close);
            Radio_Logo = (ImageButton) findViewById(R.id.Radio_Logo);
            btnfavourite = (ImageView) findViewById(R.id.btnfavourite);
            switch_record = (Switch) findViewById(R.id.switch_record);
            img_bookmark = (ImageView) findViewById(R.id.imgView_bookmark);
            RadioDescription = (TextView) findViewById(R.id.RadioDescription);
            RadioSlogon = (TextView) findViewById(R.id.RadioSlogon);
            textView_time = (TextView) findViewById(R.id.textView_time);
            imgView_share = (ImageView) findViewById(R.id.imgView_share);
            imageView_smart_lyrics = (ImageView) findViewById(R.id.imageView_smart_lyrics);


            RadioTitle.setText(name);
            Radio_Logo.setImageBitmap(LogoRadio);
            timer = new Timer();
            RadioDescription.setText(media_type + "(" + bitrate + ")" + "-" + location);
            RadioSlogon.setText(slogan == null ? "" : slogan);
            getFragmentManager();

            // btn_clicked is static, so the fold state carries over to later instances of this
            // activity in the same process. This block only applies the saved state.
            if (!btn_clicked) {
                btn_clicked = false;
                RelativeLayout_menu.setVisibility(View.INVISIBLE);
                switch_record.setVisibility(View.INVISIBLE);
                btn_fold.setImageResource(R.drawable.btn_fold);
            } else {
                btn_clicked = true;
                RelativeLayout_menu.setVisibility(View.VISIBLE);
                switch_record.setVisibility(View.VISIBLE);
                btn_fold.setImageResource(R.drawable.btn_unfold);
            }
            // Both animations scale only vertically: expand goes from 0 to 1 and collapse from 1
            // to 0. Each lasts 500 ms and keeps its final frame.
            btn_fold.setOnClickListener(new View.OnClickListener() {
                ScaleAnimation expand = new ScaleAnimation(1, 1, 0, 1);
                ScaleAnimation collapse = new ScaleAnimation(1, 1, 1, 0);

                @Override
                public void onClick(View v) {
                    if (!btn_clicked) {
                        btn_clicked = true;

                        expand.setDuration(500);
                        expand.setFillAfter(true);
                        RelativeLayout_menu.startAnimation(expand);
                        switch_record.startAnimation(expand);
                        RelativeLayout_menu.setVisibility(View.VISIBLE);
                        switch_record.setVisibility(View.VISIBLE);
                        btn_fold.setImageResource(R.drawable.btn_unfold);

                    } else {
                        btn_clicked = false;
                        collapse.setDuration(500);
                        collapse.setFillAfter(true);
                        RelativeLayout_menu.startAnimation(collapse);
                        switch_record.startAnimation(collapse);
                        switch_record.setVisibility(View.INVISIBLE);
                        RelativeLayout_menu.setVisibility(View.INVISIBLE);
                        btn_fold.setImageResource(R.drawable.btn_fold);

                    }

                }
            });

            imgView_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String shareBody;
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Cloud Radio");
                    // The song appears in the share text only when SongBookMark is longer than two
                    // characters and is a complete track per Database.CompleteTrackInfo; otherwise
                    // only the station is named.
                    if (SongBookMark != null && SongBookMark != "" && SongBookMark.length() > 2 && Database.CompleteTrackInfo(SongBookMark)) {
                        shareBody = (String) getResources().getText(R.string.StationListenActivity_Listening_share) + " " + StationListenInfo.name + " [" + SongBookMark + "] " + (String) getResources().getText(R.string.StationListenActivity_Listening_shareOn) + " " + (String) getResources().getText(R.string.StationListenActivity_Listening_shareUsing);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.StationListenActivity_Listening_shareVia)));
                    } else {
                        shareBody = (String) getResources().getText(R.string.StationListenActivity_Listening_share) + " " + StationListenInfo.name + " " + (String) getResources().getText(R.string.StationListenActivity_Listening_shareOn) + " " + (String) getResources().getText(R.string.StationListenActivity_Listening_shareUsing);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.StationListenActivity_Listening_shareVia)));
                    }
                }
            });

            imageView_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.e("IcyDataSongTitle", "" + TrackInfo);
                    FragmentManager fragmentManager = getFragmentManager();
                    ArtistInfo artistInfo = new ArtistInfo();
                    Bundle Data2Dialog = new Bundle();
                    try {
                        Data2Dialog.putString("Artist", Database.getArtist(TrackInfo));
                        Data2Dialog.putString("Track", Database.getTitle(TrackInfo));
                        Data2Dialog.putString("WikiContent", WikiContent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    artistInfo.setArguments(Data2Dialog);
                    artistInfo.show(fragmentManager, "Arist Info");

                }
            });


            imageView_lyrics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.e("imageView_lyrics", "CLCKED");
                    Log.e("imageView_lyrics", "" + songName.getText());

                    Intent LyricsSearchIntent = new Intent(BaseActivity.mContext, AllLyricsV2.class);
                    LyricsSearchIntent.putExtra("TrackInfo", SongBookMark);
                    startActivity(LyricsSearchIntent);
                }
            });
            imageView_smart_lyrics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SearchingLyric();
                    String s = IcyDataSongTitle;
                    // The lyrics search runs on a new thread each tap, because SearchForLyrics
                    // makes blocking network calls through Jsoup.
                    ThreadLyrcisGrabber = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SearchForLyrics(SongBookMark);
                        }
                    });
                    if (ThreadLyrcisGrabber != null) {
                        if (!ThreadLyrcisGrabber.isAlive()) {
                            ThreadLyrcisGrabber.start();

                        }
                    }
                }
            });
            // The forward button steps to the previous entry of the favourites list; the backward
            // button steps to the next one. TotalFav is the count taken in onCreate, while
            // StationsIds can be reloaded by the favourite button.
            btnForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int IndexInArray = 0;
                    Log.i("TotalFav", "TotalFav" + TotalFav);
                    if (TotalFav > 0) {
                        try {
                            int CurrentStation = StationId;
                            int CurrentLink_id = link_id;
                            // When the current station and link are not in the favourites,
                            // IndexInArray stays 0.
                            if (GetCurrentFavIndex(CurrentStation, CurrentLink_id) != -1) {
                                IndexInArray = GetCurrentFavIndex(CurrentStation, CurrentLink_id);
                            }
                            Log.i("IndexInArray", "" + IndexInArray);
                            // Adding the list size before the modulo keeps the index non-negative.
                            // Example: 3 favourites and index 0 give (0 - 1 + 3) % 3 = 2, the last
                            // entry.
                            BothId NextId = StationsIds.get((IndexInArray - 1 + StationsIds.size()) % StationsIds.size());
                            Station NextStation = Database.LoadStationById(BaseActivity.mContext, NextId.Station_id);
                            Intent intent_service = new Intent(BaseActivity.mContext, PlayerService.class);
                            stopService(intent_service);
                            PlayerService.isPlaying = false;
                            PlayerStarted = false;
                            Log.e("SERVICE", "Waiting to kill the service....");
                            // Order: stop the service, spin until isMyServiceRunning reports it
                            // gone, finish, wait 1.5 s, then start the activity for the next
                            // station.
                            while (isMyServiceRunning(PlayerService.class)) {

                            }
                            finish();
                            intent = new Intent(BaseActivity.mContext, StationListenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("StationListenInfo", NextStation);
                            Database.ClearDatabaseCrrentStation(getApplicationContext());
                            img_bookmark.setVisibility(View.INVISIBLE);
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);

                            if (ThreadChecking != null)
                                if (!ThreadChecking.isAlive()) {

                                    PlayerStarted = true;
                                    ThreadChecker();


                                }
                        } catch (Exception ex) {

                        }
                    } else {
                        Toast.makeText(BaseActivity.mContext, Database.Error05, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnBackward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int IndexInArray = 0;
                    Log.i("TotalFav", "TotalFav" + TotalFav);
                    if (TotalFav > 0) {
                        try {
                            int CurrentStation = StationId;
                            int CurrentLink_id = link_id;
                            if (GetCurrentFavIndex(CurrentStation, CurrentLink_id) != -1) {
                                IndexInArray = GetCurrentFavIndex(CurrentStation, CurrentLink_id);
                            }
                            Log.i("IndexInArray", "" + IndexInArray);
                            // Example: 3 favourites and index 2 give (2 + 1) % 3 = 0, wrapping to
                            // the first entry.
                            BothId NextId = StationsIds.get((IndexInArray + 1) % StationsIds.size());
                            Station NextStation = Database.LoadStationById(BaseActivity.mContext, NextId.Station_id);
                            final Intent intent_service = new Intent(BaseActivity.mContext, PlayerService.class);
                            stopService(intent_service);
                            PlayerService.isPlaying = false;
                            PlayerStarted = false;
                            intent = new Intent(BaseActivity.mContext, StationListenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("StationListenInfo", NextStation);
                            Database.ClearDatabaseCrrentStation(getApplicationContext());
                            img_bookmark.setVisibility(View.INVISIBLE);
                            // Here the Intent is prepared before the wait for the old service; the
                            // forward button prepares it after.
                            while (isMyServiceRunning(PlayerService.class)) {

                            }
                            finish();
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);

                            if (ThreadChecking != null)
                                if (!ThreadChecking.isAlive()) {

                                    PlayerStarted = true;
                                    ThreadChecker();


                                }
                        } catch (Exception ex) {

                        }

                    } else {
                        Toast.makeText(BaseActivity.mContext, Database.Error05, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // This Intent is reused for starting and stopping the service, and the parser thread
            // adds its extras.
            intent = new Intent(context, PlayerService.class);
            CurrentUrl = listen_url;

            // A new parse starts only when nothing is playing. Otherwise the screen attaches to
            // the playback already running.
            if (!PlayerService.isPlaying) {
                StartindDialog();
                NewFileParser = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileParser_Thread(CurrentUrl, is_direct);
                    }
                });
                NewFileParser.start();

            }
            if (AlreadyFavStation(StationId, link_id)) {
                Log.i("AlreadyFavStation", StationId + "");
                btnfavourite.setImageResource(R.drawable.star);
            } else {
                btnfavourite.setImageResource(R.drawable.star_grey);


            }

            final String StationCode = station_code;
            img_bookmark.setVisibility(View.INVISIBLE);
            // Bookmarks only titles that Database.CompleteTrackInfo accepts. The stored name has
            // each apostrophe replaced by a space, and the date column stores the Timestamp's
            // toString text.
            img_bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (Database.CompleteTrackInfo(SongBookMark)) {
                            stationSqlHelper = new StationSqlHelper(getBaseContext());
                            SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();
                            Date date = new Date();
                            Timestamp timestamp = new Timestamp(date.getTime());

                            Log.i("SONGNAME", "song=" + IcyDataSongTitle);
                            String Songname_Cleaned = SongBookMark;

                            try {
                                Songname_Cleaned = SongBookMark.replace("'", " ");

                            } catch (Exception e) {

                            }

                            Bookmark song = new Bookmark(
                                    Songname_Cleaned,
                                    StationListenInfo.name,
                                    StationCode,
                                    ArtCoverUrl,
                                    bitmapArtCover,
                                    "" + timestamp);
                            InsertDataIntoLocalDatabaseSongs(sqLiteDatabase, song);
                            Log.i("img_bookmark", "BOOKMARKED :" + song);

                        }
                    } catch (Exception e) {

                    }


                }
            });

            // Each tap toggles the favourite state. Deletion matches only the station id, so it
            // removes every saved link of that station, whereas the check matches id and link_id
            // together.
            btnfavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    stationSqlHelper = new StationSqlHelper(BaseActivity.mContext);
                    SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();
                    if (AlreadyFavStation(StationId, link_id)) {
                        ((ImageView) arg0).setImageResource(R.drawable.star_grey);
                        DeleteStationFromLocalDatabase(sqLiteDatabase, StationId);
                        ((ImageView) arg0).setImageResource(R.drawable.star_grey);
                    } else {
                        InsertDataIntoLocalDataBase(sqLiteDatabase, StationListenInfo);
                        ((ImageView) arg0).setImageResource(R.drawable.star);
                    }
                    stationSqlHelper.close();
                    // The list is reloaded after the change so that the next AlreadyFavStation
                    // call sees it. TotalFav, used by the forward and backward buttons, keeps its
                    // onCreate value.
                    StationsIds = Database.LoadIDFavouriteStation(BaseActivity.mContext);
                }
            });
            final Handler handler = new Handler();

            // Stopping clears isPlaying and sends ACTION_STOP, which also ends a recording, so the
            // poller and the service both read "stopped". Starting waits for any old service to end
            // and then runs the same parser path as onCreate.
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (PlayerService.isPlaying) {
                        songName.setText(getResources().getString(R.string.StationListenActivity_Stopped));
                        imgView_CoverAlbum.setImageResource(R.drawable.adele);
                        Saving = false;
                        intent.setAction(PlayerService.ACTION_STOP);
                        PlayerService.isPlaying = false;
                        img_bookmark.setVisibility(View.INVISIBLE);
                        imageView_lyrics.setVisibility(View.INVISIBLE);
                        imageView_smart_lyrics.setVisibility(View.INVISIBLE);
                        imageView_info.setVisibility(View.INVISIBLE);
                        PlayerStarted = false;
                        try {
                            unregisterReceiver(myReceiver);
                        } catch (Exception ex) {
                        }
                        startService(intent);

                        ThreadChecker();
                        btnPlay.setImageResource(R.drawable.btn_play);

                    } else {
                        Log.i("HANDLER 1 ", "STOP EXEC");

                        Saving = true;
                        // Spins on the UI thread until the service is no longer reported running.
                        while (isMyServiceRunning(PlayerService.class)) {

                        }
                        if (!PlayerService.isPlaying) {
                            StartindDialog();
                            NewFileParser = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileParser_Thread(CurrentUrl, is_direct);
                                }
                            });
                            NewFileParser.start();
                            btnPlay.setImageResource(R.drawable.btn_pause);
                            if (ThreadChecking != null)
                                if (!ThreadChecking.isAlive()) {

                                    PlayerStarted = true;
                                    ThreadChecker();


                                }
                            try {
                                myReceiver = new MyReceiverPro();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("IcyData");
                                registerReceiver(myReceiver, intentFilter);
                            } catch (Exception EX) {

                            }

                        }
                    }
                }
            });

            switch_record.setChecked(IPlayerServiceUtil.isRecording());
            // The switch starts or stops the service's recording only when its state differs.
            // onCreate and onResume restore the switch from the service's recording state.
            switch_record.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        if (!IPlayerServiceUtil.isRecording()) IPlayerServiceUtil.startRecording();
                        Log.e("IwasRecording", "switch_record " + IPlayerServiceUtil.isRecording());

                    } else {
                        if (IPlayerServiceUtil.isRecording()) IPlayerServiceUtil.stopRecording();
                        switch_record.setText(getResources().getString(R.string.StationListenActivity_Record));
                        Log.e("IwasRecording", "switch_record " + IPlayerServiceUtil.isRecording());
                    }
                }
            });
            // In zombie mode ThreadChecker starts no poller, and the view is set up from the
            // service's static state instead.
            ThreadChecker();
            if (LoadZombieSetting()) {
                Toast.makeText(getContext(), getResources().getString(R.string.StationListenActivity_Zombie_active), Toast.LENGTH_SHORT).show();
                SetViewInZombieMode();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a poller that checks PlayerService.isPlaying once a second. It runs only while
     * PlayerStarted is true, and onPause, onStop and the stop button clear that flag. In zombie
     * mode no poller starts, and the record switch and song-dependent buttons are disabled or
     * hidden instead.
     */
    private void ThreadChecker() {

        if (!LoadZombieSetting()) {
            ThreadChecking = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The flag is read only before each sleep. After PlayerStarted turns false, up
                    // to one more UI update is posted.
                    while (PlayerStarted) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Posting through btnPlay runs the update on the UI thread, because this
                        // loop runs on its own thread.
                        btnPlay.post(new Runnable() {

                            @Override
                            public void run() {
                                if (PlayerService.isPlaying) {
                                    switch_record.setClickable(true);
                                    imgView_share.setVisibility(View.VISIBLE);
                                    btnPlay.setImageResource(R.drawable.btn_pause);
                                    switch_record.setEnabled(true);
                                } else {
                                    imgView_share.setVisibility(View.INVISIBLE);
                                    imageView_lyrics.setVisibility(View.INVISIBLE);
                                    imageView_smart_lyrics.setVisibility(View.INVISIBLE);
                                    imageView_info.setVisibility(View.INVISIBLE);
                                    switch_record.setChecked(false);
                                    switch_record.setText(getResources().getString(R.string.StationListenActivity_Record));
                                    switch_record.setClickable(false);
                                    btnPlay.setImageResource(R.drawable.btn_play);

                                }
                            }
                        });

                    }

                }
            });

            ThreadChecking.start();
        } else {
            switch_record.setEnabled(false);
            imgView_share.setVisibility(View.INVISIBLE);
            imageView_lyrics.setVisibility(View.INVISIBLE);
            imageView_smart_lyrics.setVisibility(View.INVISIBLE);
            imageView_info.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the position in StationsIds, or -1 when this station and link pair is not a
     * favourite.
     */
    int GetCurrentFavIndex(int station_id, int link_id) {

        for (int i = 0; i < StationsIds.size(); i++) {
            if (StationsIds.get(i).Station_id == station_id && StationsIds.get(i).Link_id == link_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when any running service has the given class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels a pending Last.fm lookup, so its onPostExecute does not run against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        WakeUpPlayer = false;
        if (downloadImageFromLastFM2 != null) {
            downloadImageFromLastFM2.cancel(true);
        }
        Log.e("onDestroy", "Destoryed");
        if (timer != null) {
            timer.cancel();
        }
        try {
            unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException e) {
        } catch (Exception ex) {

        }
        mAdView.destroy();
        mAdView.destroyDrawingCache();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * PlayerStarted is cleared before the unregister call, so the poller still stops if the
     * unregister call throws.
     */
    @Override
    protected void onPause() {
        WakeUpPlayer = false;
        try {
            PlayerStarted = false;
            unregisterReceiver(myReceiver);
            Log.e("StationListenActivity", "onPause");
        } catch (Exception e) {
        }

        mAdView.pause();
        super.onPause();

    }

    /**
     * Takes the station from the "StationListenInfoRestore" entry. getParcelable returns null when
     * that key is absent, which sets StationListenInfo to null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("onRestoreInstanceState", "Restore State");
        StationListenInfo = savedInstanceState.getParcelable("StationListenInfoRestore");

    }

    /**
     * Runs the Google image lookup and shows the first accepted result. GetCoverImageUrl holds
     * five entries, and a sixth accepted URL throws into the catch, so nothing is shown in that
     * case.
     */
    private synchronized void DownloadCoverFromGoogleImage(String TrackName) {
        try {
            Log.e("DownloadCoverFromGoogleImage", "Working");
            jObj = Database.getJsonGoogleImage(TrackName);

        } catch (Exception e) {
            Log.e("DownloadCoverFromGoogleImage", "ERROR 1");
            jObj = null;
        }
        if (jObj == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error09, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            try {
                JSONArray Images_array = jObj.getJSONObject("responseData").getJSONArray("results");
                int ImageCount = 0;
                for (int i = 0; i < Images_array.length(); i++) {
                    String CoverImage = Images_array.getJSONObject(i).getString("url");

                    // The extension is everything from the last '.'. A URL without any '.' makes
                    // substring(-1) throw into the catch.
                    int StartFrom = CoverImage.lastIndexOf(".");
                    String FileExtension = CoverImage.substring(StartFrom, CoverImage.length());

                    Log.i("Splitted:", FileExtension);
                    if (!Database.CheckSpecialChar(FileExtension)) {
                        // A URL is kept only when Database.CheckSpecialChar returns false for its
                        // extension.
                        GetCoverImageUrl[ImageCount++] = CoverImage;
                        Log.i("onPostExecute adding", CoverImage);
                    }
                }

                if (ImageCount > 0) {

                    GetCoverAlbum(GetCoverImageUrl[0]);
                }
            } catch (Exception ex) {
                Log.e("DownloadCoverFromGoogleImage", "ERROR 2");
            }

        }


    }


    /**
     * Returns null on any failure, including the one it throws itself, so callers must check for
     * null.
     */
    public static InputStream OpenHttpGETConnection(String url) {
        InputStream inputStream = null;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            inputStream = httpResponse.getEntity().getContent();
            if (inputStream == null) {
                throw new Exception("OpenHttpGETConnection:Network is down");
            }

        } catch (Exception ex) {
            Log.d("InputStream", ex.getLocalizedMessage());
        }

        return inputStream;
    }

    /**
     * PNG is lossless and ignores the quality value. A null bitmap throws.
     */
    public static byte[] Bitmap2Array(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;

    }

    /**
     * Besides returning the bitmap, sets the static ImagebyteArray. On any failure, including a
     * stream that does not decode, it falls back to the default logo bytes and returns null.
     */
    private Bitmap DownloadImage(String URL) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = OpenHttpGETConnection(URL);
            if (in == null) {
                throw new Exception("DownloadImage:Network is down");
            }
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            ImagebyteArray = Bitmap2Array(bitmap);
        } catch (Exception ex) {
            ImagebyteArray = DefaultImagebyteArray;

        }
        return bitmap;
    }

    /**
     * Shows the placeholder first, then the downloaded cover, or Error09 when the download returns
     * null.
     */
    private void GetCoverAlbum(String URL) {
        imgView_CoverAlbum.setImageResource(R.drawable.adele);
        Bitmap result = null;
        try {
            result = DownloadImage(URL);
        } catch (Exception e) {
            result = null;
            Log.e("GetCoverAlbum", "ERROR 1 null");
        }
        if (result == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error09, Toast.LENGTH_SHORT).show();
                }
            });
            imgView_CoverAlbum.setImageResource(R.drawable.adele);
        } else {
            imgView_CoverAlbum.setImageBitmap(result);
        }
        Log.e("GetCoverAlbum", " Done");
    }

    /**
     * Once Cancelled is set, every later call returns true, because nothing in this class sets it
     * back to false. Each true result shows Error08 and closes the activity on the UI thread.
     */
    private boolean CheckCancelled() {
        if (Cancelled) {
            Log.e("Block cancelled TRUE", "Cancled");
            FirstStart = false;
            StationListenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error08, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the literal "-1" counts as not found. It shows Error12 and dismisses the loading
     * dialog, but leaves the activity open.
     */
    private boolean StationNotFound(String CodeStatus) {
        if (CodeStatus.equals("-1")) {
            Log.e("Block cancelled TRUE", "Cancled");
            StationListenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.mContext, Database.Error12, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the player UI to its stopped state on the UI thread. It can be called from worker
     * threads.
     */
    private void ErrorMessage(final String Message) {
        Log.e("Block cancelled TRUE", "Cancled");
        FirstStart = false;
        StationListenActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.mContext, Message, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                imgView_CoverAlbum.setImageResource(R.drawable.adele);
                btnPlay.setImageResource(R.drawable.btn_play);
            }
        });
    }

    /**
     * Resolves the station URL into a playable stream URL and hands it to PlayerService. It
     * runs on a worker thread (NewFileParser). It is synchronized on the activity, so
     * SearchForLyrics, LoadBlur and DownloadCoverFromGoogleImage wait while a slow connection
     * holds this method. CheckCancelled runs between the network steps so that the dialog's Cancel
     * button (which sets Cancelled) takes effect at the next check.
     */
    public synchronized void FileParser_Thread(final String URL, final String is_direct) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        // Without a network the activity finishes right away and no further step runs.
        if (!Database.isNetworkAvailable(connectivityManager)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        } else {

            String result = null;
            Log.e("Out of onuiThread", "Cancled:" + Cancelled);
            if (!CheckCancelled()) {
                String url = URL;
                url = url.trim();
                try {
                    url = url.subSequence(0, url.indexOf(";")).toString();
                } catch (Exception ex) {

                }
                try {
                    // OnLineStatus either returns false or throws. Each outcome ends the method
                    // with its own message, unless the user has already cancelled; in that case
                    // CheckCancelled has already shown Error08 and closed the activity.
                    boolean Status = Database.OnLineStatus(url);
                    if (!Status) {
                        if (!CheckCancelled()) {
                            ErrorMessage(Database.Error12);
                        }
                        return;
                    }
                } catch (ConnectTimeoutException e) {
                    if (!CheckCancelled()) {
                        ErrorMessage(Database.Error13);
                    }
                    return;
                } catch (MalformedURLException e) {
                    if (!CheckCancelled()) {
                        ErrorMessage(Database.Error12);
                    }
                    return;
                } catch (IOException e) {
                    if (!CheckCancelled()) {
                        ErrorMessage(Database.Error12);
                    }
                    return;
                }
                // A direct station passes URL to the service exactly as received, not the trimmed
                // and ';'-cut url that was checked above.
                if (is_direct.equals("1")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            songName.setText(getResources().getString(R.string.MyMediaPlayerService_Connecting));
                        }
                    });
                    Log.i("DIRECT==>", URL);
                    if (!CheckCancelled()) {
                        intent.setAction(PlayerService.ACTION_PLAY).putExtra(PlayerService.START_PLAY, true);
                        intent.putExtra("url", URL);
                        intent.putExtra("StationListenInfo", StationListenInfo);
                        Database.ClearDatabaseCrrentStation(context);
                        startService(intent);
                        dialog.dismiss();
                    }
                } else {
                    Log.i("FROM PARSER==>", url);
                    if (!CheckCancelled()) {
                        try {
                            Log.i("Starting ", "File PArser");

                            // Both timeouts are 15 s, so a silent server holds this thread for at
                            // most about 15 s per phase before the catch below reports Error12.
                            OkHttpClient client2 = new OkHttpClient();
                            client2.setConnectTimeout(15, TimeUnit.SECONDS);
                            client2.setReadTimeout(15, TimeUnit.SECONDS);
                            Request request2 = new Request.Builder().url(url).build();
                            if (CheckCancelled()) {
                                return;
                            }
                            Response response2 = client2.newCall(request2).execute();
                            InputStream inputStream = response2.body().byteStream();
                            if (CheckCancelled()) {
                                response2.body().close();
                                return;
                            }
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                            Log.w("reader", reader.toString());
                            // Only the first ~3000 characters are needed to tell a stream from a playlist
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                if (Cancelled) {
                                    break;
                                }
                                sb.append(line + "\n");
                                Log.i("FROM PARSER LINE", line + "\n");
                                // A server that answers in the ICY style sends "ICY 200 OK" as a
                                // body line. Seeing it marks url itself as the stream, even if a
                                // later branch replaces result.
                                if (line.toLowerCase().trim().equals("icy 200 ok")) {
                                    result = url;
                                }
                                if (sb.length() > 3000) {
                                    break;
                                }
                            }
                            reader.close();


                            if (!CheckCancelled()) {
                                String Result = (sb.toString()).trim();
                                Log.i("RESULT", Result);
                                // Only the first four characters decide the ASX case. A response
                                // shorter than four characters after trimming throws here and
                                // lands in the catch, which reports Error12.
                                String AsxFile = Result.toLowerCase().subSequence(0, 4).toString();
                                String PLS = ".pls";
                                String M3U = ".m3u";
                                if (AsxFile.equals("<asx")) {
                                    result = Database.GetAsxLinks(Result);
                                } else if (url.toLowerCase().contains(PLS.toLowerCase()) || url.toLowerCase().contains(M3U.toLowerCase())) {
                                    result = Database.GetHttpLinks(Result);
                                } else if (Database.OnLineStatus(url)) {
                                    result = url;
                                } else if (StationNotFound("-1")) {
                                    return;
                                }


                            } else {
                                return;
                            }

                        } catch (Exception ex) {
                            dialog.dismiss();
                            Log.e("Exception", "Cancled");
                            ErrorMessage(Database.Error12);
                        }
                        // After a failure in the block above, the code still arrives here with
                        // result null or with the url set by the ICY line.
                        if (!CheckCancelled()) {
                            String Url = result;
                            try {
                                Url = Url.subSequence(0, Url.indexOf("\"")).toString();
                                Url = Url.subSequence(0, Url.indexOf("?")).toString();
                                Url = Url.subSequence(0, Url.indexOf(";")).toString();

                            } catch (Exception ex) {

                            }

                            try {
                                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE))) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    finish();
                                } else if (Url.equals("-1")) {
                                    if (StationNotFound("-1")) {
                                        return;
                                    }
                                } else if (!CheckCancelled()) {

                                    intent.setAction(PlayerService.ACTION_PLAY).putExtra(PlayerService.START_PLAY, true);
                                    intent.putExtra("url", Url);
                                    intent.putExtra("StationListenInfo", StationListenInfo);
                                    StationListenActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            songName.setText(getResources().getString(R.string.MyMediaPlayerService_Connecting));
                                        }
                                    });
                                    Database.ClearDatabaseCrrentStation(context);
                                    startService(intent);
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                dialog.dismiss();
                                ErrorMessage(Database.Error12);
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * The loop overwrites CoverImage[0] on each pass, so only the last image entry in the array is
     * downloaded. A null or malformed response ends in the catch.
     */
    private synchronized void DownloadImageFromLastFM(String Data) {
        try {
            Log.e("doInBackground", "Working");
            jObj = Database.getJsonFromLastFM(Data);

        } catch (Exception e) {
            jObj = null;
        }
        try {
            JSONArray Images_array = jObj.getJSONObject("track").getJSONObject("album").getJSONArray("image");
            String[] CoverImage = new String[5];


            for (int i = 0; i < Images_array.length(); i++) {
                CoverImage[0] = Images_array.getJSONObject(i).getString("#text");

                Log.e("CoverImage", CoverImage[0]);

            }
            Log.e("USED CoverImage", CoverImage[0]);
            if (CoverImage[0] != null) {
                CoverAlbum coverAlbum = new CoverAlbum();
                coverAlbum.execute(CoverImage);
            }
        } catch (Exception e) {
            Log.e("ERROR PARSING", "EERRRRRRRRRRRRRRRROR");
        }

    }

    /**
     * Copies the stream at params[0] to "<external storage>/Cloud Radio/<cleaned title>.mp3".
     * Copying stops at end of stream or as soon as Saving turns false, for example from the stop
     * button.
     */
    private class SaveMP3File extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String Url = params[0];


            try {
                Log.i("SaveMP3", Url);
                URL url = new URL(Url);
                InputStream inputStream = url.openStream();
                Log.d("SaveMP3", "url.openStream()");
                int bufferLength = 0;
                String outputSource;
                outputSource = Clean_IcyDataSongTitle + ".mp3";

                File SDCardRoot = Environment.getExternalStorageDirectory();
                File Directorys = new File(SDCardRoot + "/Cloud Radio/");
                Directorys.mkdirs();
                file = new File(SDCardRoot + "/Cloud Radio/", outputSource);
                fileOutputStream = new FileOutputStream(file);

                Log.d("SaveMP3", "FileOutputStream: " + outputSource);
                byte[] buffer = new byte[1024];
                // Saving is read only after each read returns, so a stalled stream keeps this task
                // waiting until data or an error arrives.
                while ((bufferLength = inputStream.read(buffer)) > 0 && Saving) {
                    Log.d("SaveMP3", "bytesRead=" + bufferLength + " " + Saving);
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
                fileOutputStream.close();

                Toast.makeText(BaseActivity.mContext, "Saved to" + file + "/" + outputSource, Toast.LENGTH_SHORT).show();
                inputStream.close();


            } catch (FileNotFoundException e1) {
                e1.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;


        }


    }

    /**
     * The same parsing as DownloadImageFromLastFM, but the lookup runs in doInBackground and the
     * result is handled on the UI thread. The shared jObj field carries the response, not the
     * result parameter.
     */
    private class DownloadImageFromLastFM2 extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            Log.e("preexecute", "WAIT.......");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                Log.e("doInBackground", "Working");
                jObj = Database.getJsonFromLastFM(params[0]);

            } catch (Exception e) {
                return null;
            }
            return jObj;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);


            try {
                JSONArray Images_array = jObj.getJSONObject("track").getJSONObject("album").getJSONArray("image");
                String[] CoverImage = new String[5];


                for (int i = 0; i < Images_array.length(); i++) {
                    CoverImage[0] = Images_array.getJSONObject(i).getString("#text");

                    Log.e("CoverImage", CoverImage[0]);

                }
                Log.e("USED CoverImage", CoverImage[0]);
                if (CoverImage[0] != null) {
                    CoverAlbum coverAlbum = new CoverAlbum();
                    coverAlbum.execute(CoverImage);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Filters the Google results as DownloadCoverFromGoogleImage does, then downloads the first
     * kept URL through CoverAlbum.
     */
    private class DownloadImageFromGoogle extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            Log.i("preexecute", "WAIT.......");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                Log.i("doInBackground", "Working");
                jObj = Database.getJsonGoogleImage(params[0]);

            } catch (Exception e) {
                return null;
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                JSONArray Images_array = jObj.getJSONObject("responseData").getJSONArray("results");
                int ImageCount = 0;
                for (int i = 0; i < Images_array.length(); i++) {
                    String CoverImage = Images_array.getJSONObject(i).getString("url");

                    int StartFrom = CoverImage.lastIndexOf(".");
                    String FileExtension = CoverImage.substring(StartFrom, CoverImage.length());

                    Log.i("Splitted:", FileExtension);
                    if (!Database.CheckSpecialChar(FileExtension)) {
                        GetCoverImageUrl[ImageCount++] = CoverImage;
                        Log.i("onPostExecute adding", CoverImage);
                    }
                }

                if (ImageCount > 0) {

                    CoverAlbum coverAlbum = new CoverAlbum();
                    coverAlbum.execute(GetCoverImageUrl);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads url[0] only; the rest of the array is ignored. A null result shows Error09 and the
     * placeholder.
     */
    private class CoverAlbum extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... url) {
            Log.i("doInBackground StationLogo", url[0]);
            return DownloadImage(url[0]);
        }

        @Override
        protected void onPreExecute() {
            imgView_CoverAlbum.setImageResource(R.drawable.adele);
            Log.i("preexecute DownloadStationLogo", "WAIT.......");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i("onProgressUpdate", "" + values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                StationListenActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(BaseActivity.mContext, Database.Error09, Toast.LENGTH_SHORT).show();
                    }
                });
                imgView_CoverAlbum.setImageResource(R.drawable.adele);
            } else {
                imgView_CoverAlbum.setImageBitmap(result);
            }
            Log.i("onPostExecute", "Downloadig Done");
        }
    }

    /**
     * Takes the "IcyData" broadcasts from the player service. It runs on the UI thread, so it
     * updates the views directly.
     */
    private class MyReceiverPro extends BroadcastReceiver {

        public void onReceive(Context arg0, Intent arg1) {

            if ((datapassed = arg1.getStringExtra("DATAPASSED")) != null && datapassed != "") {
                Log.e("datapassed", datapassed);
                if (ThreadChecking != null)
                    if (!ThreadChecking.isAlive()) {
                        PlayerStarted = true;
                        ThreadChecker();


                    }
                // The codes act as follows: "0" shows the share button and the pause icon; "1"
                // shows pause and resets the song-dependent views; "2" shows play and hides them;
                // "3" closes the activity. Any other value changes nothing.
                String CODEPLAYER = arg1.getStringExtra("CODEPLAYER");
                if (CODEPLAYER != null && CODEPLAYER.equals("0")) {
                    imgView_share.setVisibility(View.VISIBLE);
                    btnPlay.setImageResource(R.drawable.btn_pause);
                }

                if (CODEPLAYER != null && CODEPLAYER.equals("1")) {
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    img_bookmark.setVisibility(View.INVISIBLE);
                    imgView_CoverAlbum.setImageResource(R.drawable.adele);
                    imageView_lyrics.setVisibility(View.INVISIBLE);
                    imageView_smart_lyrics.setVisibility(View.INVISIBLE);
                    imageView_info.setVisibility(View.INVISIBLE);
                }
                if (CODEPLAYER != null && CODEPLAYER.equals("2")) {
                    imgView_share.setVisibility(View.INVISIBLE);
                    btnPlay.setImageResource(R.drawable.btn_play);
                    img_bookmark.setVisibility(View.INVISIBLE);
                    imageView_lyrics.setVisibility(View.INVISIBLE);
                    imageView_smart_lyrics.setVisibility(View.INVISIBLE);
                    imageView_info.setVisibility(View.INVISIBLE);

                }
                if (CODEPLAYER != null && CODEPLAYER.equals("3")) {
                    Log.e("ERROR :", "CODE 3 RECEIVED !");
                    finish();
                }
            }
            // The title is read on every broadcast, even when DATAPASSED is absent. Titles of two
            // characters or fewer leave TrackInfo and SongBookMark unchanged.
            IcyDataSongTitle = arg1.getStringExtra("DATAPASSED_songTitle");
            if (datapassed != null && datapassed != "")
                songName.setText(datapassed);
            if (IcyDataSongTitle != null && IcyDataSongTitle != "" && IcyDataSongTitle.length() > 2) {
                TrackInfo = IcyDataSongTitle;
                imageView_lyrics.setVisibility(View.INVISIBLE);
                imageView_smart_lyrics.setVisibility(View.INVISIBLE);
                // The cleaned title is static because SaveMP3File builds its file name from it.
                Clean_IcyDataSongTitle = Cleanup(IcyDataSongTitle);
                SongBookMark = new String(IcyDataSongTitle.getBytes(), Charset.forName("UTF-8"));
                songName.setText(SongBookMark);


                if (!(Clean_IcyDataSongTitle == "") && Clean_IcyDataSongTitle != null && Clean_IcyDataSongTitle.length() > 2 && Database.CompleteTrackInfo(IcyDataSongTitle)) {
                    Log.e("MyReceiver_icy", IcyDataSongTitle + "LENGTH:" + Clean_IcyDataSongTitle.length());
                    img_bookmark.setVisibility(View.VISIBLE);
                    img_bookmark.setImageResource(R.drawable.bookmark);
                    imgView_CoverAlbum.setImageResource(R.drawable.adele);
                    if (IcyDataSongTitle != null && Database.CompleteTrackInfo(IcyDataSongTitle)) {
                        imageView_lyrics.setVisibility(View.VISIBLE);
                        imageView_smart_lyrics.setVisibility(View.VISIBLE);
                    } else {
                        imageView_lyrics.setVisibility(View.INVISIBLE);
                        imageView_smart_lyrics.setVisibility(View.INVISIBLE);
                    }
                } else {
                    imgView_CoverAlbum.setImageResource(R.drawable.adele);
                }
            }


            if (arg1.hasExtra("SavedFileSize")) {
                String SavedFileSize = arg1.getStringExtra("SavedFileSize");
                // The extra must hold a decimal byte count. Long.valueOf throws on anything else,
                // and nothing in onReceive catches it.
                long FileSize = Long.valueOf(SavedFileSize);
                switch_record.setText(getResources().getString(R.string.StationListenActivity_Recording) + FileSizeConverter(FileSize));

            }

            // A null ArtCover resets the cover and the background. It also clears bitmapArtCover,
            // so a later bookmark stores no artwork.
            if (arg1.hasExtra("ArtCover")) {
                Log.e("BRoadCastReceiver 1 ", "Got it");
                bitmapArtCover = arg1.getParcelableExtra("ArtCover");
                if (bitmapArtCover == null) {

                    imgView_CoverAlbum.setImageResource(R.drawable.adele);
                    LinearLayoutPlayerBackground.setBackgroundResource(R.drawable.back);
                    bitmapArtCover = null;
                } else {
                    // The flip animation is optional, but the bitmap is always shown.
                    if (LoadScreenSettingAnimation()) {
                        anim_flipping.setTarget(imgView_CoverAlbum);
                        anim_flipping.setDuration(1000);
                        anim_flipping.start();

                    }
                    imgView_CoverAlbum.setImageBitmap(bitmapArtCover);
                    // The blur needs the RenderScript intrinsic from API 17. This check admits
                    // only API 18 and later.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        LoadBlur(bitmapArtCover);
                    }
                }
            }
            if (arg1.hasExtra("ArtCoverUrl")) {
                Log.e("BRoadCastReceiver ArtCoverUrl ", "Got it ");
                ArtCoverUrl = arg1.getStringExtra("ArtCoverUrl");
                // the player sends the cover's URL once its bitmap is loaded
                if (PlayerService.ArtCover != null) {
                    bitmapArtCover = PlayerService.ArtCover;
                    imgView_CoverAlbum.setImageBitmap(bitmapArtCover);
                }

            }
            // Example: 3725 seconds prints as "01:02:05". Hours do not wrap, so 360000 s prints as
            // "100:00:00".
            if (arg1.hasExtra("TimeElapsed")) {
                textView_time.setVisibility(View.VISIBLE);
                int TimeElapsed = arg1.getIntExtra("TimeElapsed", 0);
                textView_time.setText(String.format("%02d:%02d:%02d",
                        TimeElapsed / 3600,
                        TimeElapsed % 3600 / 60,
                        (TimeElapsed % 60)));
            }
            if (arg1.hasExtra("AlbumName")) {
                Log.e("AlbumName Got it ", "Got it");
                AlbumName = arg1.getStringExtra("AlbumName");
                Log.e("WikiContent Got it", WikiContent);
                widget_artist_album_text.setVisibility(View.VISIBLE);
                widget_artist_album_text.setText(AlbumName);
            }
            if (arg1.hasExtra("WikiContent")) {
                Log.e("WikiContent Got it ", "Got it");
                WikiContent = arg1.getStringExtra("WikiContent");
                Log.e("WikiContent Got it", WikiContent);

                imageView_info.setVisibility(View.VISIBLE);
            }
            if (arg1.hasExtra("RecordInfo")) {
                textView_time.setVisibility(View.VISIBLE);
                String RecordInfo = arg1.getStringExtra("RecordInfo");
                Log.e("RecordInfo Got it", RecordInfo);
                if (RecordInfo.equals("RecordingOff")) {
                    switch_record.setChecked(false);
                    switch_record.setText(getResources().getString(R.string.MyMediaPlayerService_Record));

                }
                if (RecordInfo.equals("RecordingOn")) {
                    switch_record.setChecked(true);


                }
            }

        }
    }
}
