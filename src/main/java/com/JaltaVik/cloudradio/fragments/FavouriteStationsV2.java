/*
 * Shows the favourite radio stations stored in the local SQLite station table in a RecyclerView.
 * The list can switch between list and grid, be filtered by name, be multi-selected for removal,
 * and be reordered by dragging with an explicit save. ThreadLoader reads the rows into itemsList
 * and hands that list to the nested FavStationAdapter, whose taps start playback on a new
 * StartPlayerThread. A five-item arc menu opens add, layout toggle, reorder, server sync and file
 * backup or restore. The sync AsyncTasks and LoadBackup share the progress dialog, the Cancel flag
 * and Stations_download with ForceLoadLogo, which rewrites the table and reloads the view.
 */
package com.JaltaVik.cloudradio.fragments;

import android.Manifest;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.StationsSerializable;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ItemTouchHelperAdapter;
import com.JaltaVik.cloudradio.util.ItemTouchHelperViewHolder;
import com.JaltaVik.cloudradio.util.LastStationChecker;
import com.JaltaVik.cloudradio.util.OnCustomerListChangedListener;
import com.JaltaVik.cloudradio.util.OnStartDragListener;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.SimpleItemTouchHelperCallback;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.StoreInFile;
import com.JaltaVik.cloudradio.util.StreamChangedListener;
import com.JaltaVik.cloudradio.util.SyncData;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bvapp.arcmenulibrary.ArcMenu;
import com.bvapp.arcmenulibrary.widget.FloatingActionButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteStationsV2 extends Fragment implements OnCustomerListChangedListener
        , OnStartDragListener, ActionMode.Callback, StreamChangedListener {

    /**
     * Default for the grid_list_fav preference; GetListGrid returns it when nothing is stored, and
     * the rest of the class reads 0 as list mode and 1 as grid mode.
     */
    public static final int DEFAULT =0;
    static int Page = 1;
    static long user_id;
     private ImageView ImageView_clear_text;
    /**
     * Pixel side of a square grid thumbnail, computed once in onCreateView from the screen width
     * and column count and applied by every view holder created while grid mode is on.
     */
    int iImageWidth;
    private EditText searchField;
    private FrameLayout LinearLayoutFilter;
    /**
     * Last order-saving thread; SaveNewOrderThread starts a new one only when this is null or no
     * longer alive, so a second save tap during a running save is ignored.
     */
    private Thread tSaveOrder;

    /**
     * isSlideFilterOn treats only "1" as on, so with nothing stored the pull-down filter is
     * enabled.
     */
    public static final String DefaultFilter = "1";
    /**
     * SortStation treats any stored value other than "0" as on, so with nothing stored the list
     * keeps manual order (inserted_at DESC).
     */
    public static final String DefaultSortStations = "0";
    private CoordinatorLayout rootview;
    private RelativeLayout no_favourites;
    List<StationsSerializable> StationsSer;
    /**
     * Filled by the doInBackground of DownloadStations or UpGradeStations, cleared at the start of
     * each parse, then written to the table by ForceLoadLogo; a server station with several listen
     * links adds one entry per link, all sharing the same StationId.
     */
    List<Station> Stations_download;
    /**
     * Holds column 24 of every station row, filled by GetDataStations_synchro; GetStationsId turns
     * it into the StationsId array of each server request, so it must be filled before a request
     * is built.
     */
    List<Integer> Stations_upload;
    JSONObject jsonUpload;
    DownloadStations downloadStations;
    UpGradeStations upGradeStations;
    /**
     * Bound to the looper of the thread that constructs the fragment; the worker loops post their
     * progress-dialog updates through it so those updates run on that thread.
     */
    private  Handler ProgressHandler=new Handler();
    /**
     * Set by the negative button of the progress dialogs and checked on each pass of the restore,
     * parse and insert loops to stop early; LoadBackup and the parsing tasks set it back to false
     * themselves.
     */
    boolean Cancel=false;
    /**
     * One progress dialog shared by restore, upload, download and upgrade. DownloadStations,
     * UpGradeStations and LoadBackup replace it with a new instance, so the timeouts and
     * ForceLoadLogo always act on whichever instance is current.
     */
    ProgressDialog dialog = null;
    String Title, MessageDialog, MessageDownloading, MessageStations;
    String Title1, MessageDialog1;
    String cancelDialog;
    private static final int DIALOG_LOAD_FILE = 1000;
    /**
     * True from the first long click until onDestroyActionMode. While it is set, taps toggle
     * selection instead of playing, and newly bound rows get no drag-handle touch listener.
     */
    private boolean isMultiSelect = false;
    /**
     * StationId values of the selected rows; the adapter is handed this same list object through
     * setSelectedIds, and onActionItemClicked edits it in place.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * Index in itemsList of the station whose listen_url matches the playing URL, or -1;
     * ThreadLoader scrolls to it after a reload.
     */
    private int CurrentPlayingPosition=-1;
    String SynchroDialog_synchro_failed_login,Synchro_dialog_failed,SynchroDialog_Upload_Message_Error1="";
    String SynchroDialog_Upload_Message_Error2="",SynchroDialog_Upload_Message_Success1="",SynchroDialog_Upload_Message_Success2="";
    String Bookmark_fragment_Please_refresh="",ArtistInfo_OK="";
    String Message_processing,Message_Loading, Message_stations;
    /**
     * Raised by each swap during a drag and lowered in onDrop; nothing in this class persists the
     * order on its own, since saving is done only through the snackbar action.
     */
    private boolean NoteListChanged=false;
    private String chosenFile;
    /**
     * True while the search field has focus; onDrop then reloads from the database, because drags
     * would only rearrange the filtered copy the adapter is showing.
     */
    private boolean FilterEnabled=false;
     /**
      * Folder the backup file picker lists, set in onCreateView to the Backup folder under the
      * recordings directory; ShowFileDialog replaces it when a subfolder is picked.
      */
     private File path;
    /**
     * Names of the picked subfolders, innermost last; the Up entry pops the last one, and firstLvl
     * becomes true again once the stack is empty.
     */
    ArrayList<String> folderStack = new ArrayList<String>();
    private Boolean firstLvl = true;
    /**
     * Static, so it holds the activity from the latest onCreateView and is shared by every
     * instance of this fragment and its inner classes.
     */
    static  Context context;
    SendFouvritesToCloud sendFouvritesToCloud;
    JSONArray fav_stations;
    JSONObject jsonObjectDownload,jsonObject;
    private static final String TAG = "F_PATH";
    /**
     * Entries of the backup picker built by loadFileList; entry i is row i of adapter, and the Up
     * entry sits at index 0 when the picker is below the first level.
     */
    private Item[] fileList;
    private ProgressBar progressBar;
    SQLiteDatabase sqLiteDatabase;
    StationSqlHelper stationSqlHelper;
    ListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last JSON reply from the server, written in each task's doInBackground and read in its
     * onPostExecute; it is null when SendJsonObject gave nothing back.
     */
    JSONObject jObj = null;
    /**
     * Static, so closing the new-stations banner suppresses the delayed check in later
     * onCreateView calls for as long as the process lives.
     */
    public static boolean ShowInfoNewRadio = true;
    ImageView ImageView_close_info;
    TextView last_stations;
    RelativeLayout RelativeLayout_last_stations;
    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
    /**
     * Reads IsSlideFilter from the Setting_auto_play_stops preferences; only the exact string "1"
     * means the pull-to-refresh gesture opens the filter.
     */
    private boolean isSlideFilterOn()
    {
        SharedPreferences prefs =    getActivity().getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE);
        String s = prefs.getString("IsSlideFilter", DefaultFilter);
        if(s.equals("1")){
            return true;
        }
        else{
            return false;
        } }
    /**
     * Starts playback of a given station object. If the player is recording, it shows the
     * recording alert from Database.AlertifRecord instead. Otherwise the stream starts on a new
     * thread, so this call does not block. Any exception, including one from a null station, is
     * swallowed.
     */
    private void startPlayer(Station station) {
        try {
            if(PlayerService.radioPlayer!=null && PlayerService.radioPlayer.isRecording()) {
                Database.AlertifRecord(getActivity(), station);
            }
            else{

                StartPlayerThread streamPlay = new StartPlayerThread(context, station);
                new Thread(streamPlay).start();
            }
            // Hides the soft keyboard opened by the filter field so the list is uncovered after a
            // station is chosen.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        }
        catch (Exception e){

        }
    }

    /**
     * Copies the stream fields (link, URL, bitrate, media type, direct flag) of the given station
     * onto every itemsList entry with the same station_code. If station is null, the lookup throws
     * inside the try, the exception is swallowed and the list stays as it was.
     */
    private void updateItemsList(Station station) {
        try {
            for (Station s : itemsList) {
                if (s.station_code.equals(station.station_code)) {
                    s.link_id = station.link_id;
                    s.listen_url = station.listen_url;
                    s.bitrate = station.bitrate;
                    s.media_type = station.media_type;
                    s.is_direct = station.is_direct;
                }
            }
        } catch (Exception e) {
        }
        Log.e("updateItemsList", (station == null) + " " + itemsList.size());
    }

    /**
     * Called when a new stream is chosen for a station: it reloads that station from the database,
     * patches the matching rows, redraws the list and starts playing the new stream.
     */
    @Override
    public void onStreamChanged(String station_code) {
        Station station = Database.loadStationByStationCode(context, station_code);
        updateItemsList(station);
        mAdapter.notifyDataSetChanged();
        startPlayer(station);
    }

    /**
     * Same refresh as onStreamChanged, but it does not start playback.
     */
    @Override
    public void onStreamChangedNotify(String station_code) {
        Station station = Database.loadStationByStationCode(context, station_code);
        updateItemsList(station);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Restores stations from a backup file into the station table. It runs on the background
     * thread started by ShowFileDialog. The dialog is shown through runOnUiThread and updated
     * through ProgressHandler, and the list is reloaded on the UI thread when the loop ends.
     */
    private void LoadBackup(final String PATH){
        //if user gave file to be restore
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
                dialog.setTitle(Title);
                dialog.setMessage(MessageDialog);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setIndeterminate(true);
                dialog.setMax(100);
                dialog.setProgress(0);
                dialog.setCancelable(false);
                // The later indeterminate and message calls override the earlier ones, so the
                // dialog opens determinate at 0 with the loading message.
                dialog.setProgress(0);
                dialog.setIndeterminate(false);
                dialog.setMessage(Message_Loading+" "+Message_stations);
                // The button only raises Cancel; the restore loop sees it at the start of its next
                // pass, so the station being inserted at that moment still completes.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Cancel=true;
                    }

                });


                dialog.show();
            }
        });
        // The four catch blocks below each show a toast on the UI thread, dismiss the dialog and
        // return before any row is written.
        ArrayList<StationsSerializable> StationsRestore;
        //getting data
        try{
            StationsRestore = StoreInFile.importFromFile(PATH);
        } catch (FileNotFoundException e) {
         getActivity().runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 Toast.makeText(getContext(), R.string.file_corrupted, Toast.LENGTH_LONG).show();
             }
         });
            dialog.dismiss();
            e.printStackTrace();
            return;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),R.string.file_corrupted, Toast.LENGTH_LONG).show();
                }
            });
            dialog.dismiss();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),R.string.file_loading_problem, Toast.LENGTH_LONG).show();
                }
            });
            dialog.dismiss();
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),R.string.file_corrupted, Toast.LENGTH_LONG).show();
                }
            });
            dialog.dismiss();
            return;
        }
        try {
            final int TotalStation=StationsRestore.size();

            // Walks from the last entry to the first. PrepareBackup saved newest first, and each
            // insert stamps inserted_at with the current time, so the oldest entry is inserted
            // first and the inserted_at DESC listing comes back in the saved order.
            for(int i = TotalStation - 1 ; i >=0 ; i--) {
                if(Cancel){
                    break;
                }
                Log.i("ForceLoadLogo",""+StationsRestore.get(i).getName());
                final int counter=i;

                // Counts finished entries from the top, for example TotalStation 4: i=3 gives 25
                // and i=0 gives 100.
                double Progress=((double)(TotalStation - i)/(double)TotalStation)*100;
                final int finalProgress=(int)Progress;
                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_processing+" "+StationsRestore.get(counter).getName());
                        dialog.setProgress(finalProgress);
                    }
                });
                // A helper and database are opened and closed for each entry, so a Cancel break or
                // an exception leaves no database handle open.
                stationSqlHelper = new StationSqlHelper(context);
                SQLiteDatabase sqLiteDatabase2 = stationSqlHelper.getWritableDatabase();
                InsertDataIntoLocalDataBase(sqLiteDatabase2,StationsRestore.get(i));
                sqLiteDatabase2.close();

            }
            // Reached also after a Cancel break, so the stations inserted before the cancel stay
            // in the table and appear in the reload.
            dialog.dismiss();
            //updating fragment
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GetDataStations();
                }
            });
            // Resets the shared flag so the next restore or sync loop does not stop at once; the
            // catch below resets it too.
            Cancel=false;

        }
        catch(Exception e){
            Cancel=false;
        }
    }
    /**
     * Builds a row from a backup entry and inserts it into the station table. Any exception is
     * only logged, so one bad entry does not stop a restore loop. No country_code value is put, so
     * that column gets whatever the table gives it.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase sqLiteDatabase,StationsSerializable stationSerializable) {
        try {
            Date date = new Date();
            Timestamp ts = new Timestamp(date.getTime());
            ByteArrayOutputStream bgos = new ByteArrayOutputStream();
            int StationId=stationSerializable.getStationId();
            String station_code=stationSerializable.getStation_code();
            String name=stationSerializable.getName();
            String slogan=stationSerializable.getSlogan();
            String frequency=stationSerializable.getFrequency();
            String band=stationSerializable.getBand();
            String url=stationSerializable.getUrl();
            String twitter_id=stationSerializable.getTwitter_id();
            String logo=stationSerializable.getLogo();
            String location=stationSerializable.getLocation();
            String description=stationSerializable.getDescription();
            String email=stationSerializable.getEmail();
            String phone=stationSerializable.getPhone();
            String mailing_address=stationSerializable.getMailing_address();
            String language=stationSerializable.getLanguage();
            String language_id=stationSerializable.getLanguage_id();
            String genre_id=stationSerializable.getGenre_id();
            String genre_name=stationSerializable.getGenre_name();
            String region_id=stationSerializable.getRegion_id();
            String region_name=stationSerializable.getRegion_name();
            String tz=stationSerializable.getTz();
            String tz_offset=stationSerializable.getTz_offset();
            String content_classification=stationSerializable.getContent_classification();
            int link_id=stationSerializable.getLink_id();
            String listen_url=stationSerializable.getListen_url();
            String bitrate=stationSerializable.getBitrate();
            String media_type=stationSerializable.getMedia_type();
            String is_direct=stationSerializable.getIs_direct();

            ContentValues values = new ContentValues();
            values.put("id", StationId);
            values.put("station_code", station_code);
            values.put("name", name);
            values.put("slogan", slogan);
            values.put("frequency", frequency);
            values.put("band",band);
            values.put("url",url);
            values.put("twitter_id", twitter_id);
            values.put("logo", logo);
            values.put("location", location);
            values.put("description", description);
            values.put("email", email);
            values.put("phone", phone);
            values.put("mailing_address", mailing_address);
            values.put("language", language);
            values.put("language_id", language_id);
            values.put("genre_id", genre_id);
            values.put("genre_name",genre_name);
            values.put("region_id",region_id);
            values.put("region_name", region_name);
            values.put("tz", tz);
            values.put("tz_offset", tz_offset);
            values.put("content_classification", content_classification);
            values.put("link_id",link_id);
            values.put("listen_url",listen_url);
            values.put("bitrate",bitrate);
            values.put("media_type",media_type);
            values.put("is_direct",is_direct);


            // Milliseconds from the Date above; PrepareBackup and ThreadLoader sort on this
            // column, newest first.
            values.put("inserted_at", ts.getTime());
            values.putNull("StationLogo");
            // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, so a
            // rejected row is skipped without a log entry; "description" is the null-column hack
            // used if values were empty.
            sqLiteDatabase.insert("station", "description", values);

        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
        }
    }
    /**
     * Same insert as the StationsSerializable overload but reads the public fields of a Station;
     * ForceLoadLogo uses it for downloaded stations.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase sqLiteDatabase,Station s) {
        try {
            Date date = new Date();
            Timestamp ts = new Timestamp(date.getTime());
            ByteArrayOutputStream bgos = new ByteArrayOutputStream();
            int StationId=s.StationId;
            String station_code=s.station_code;
            String name=s.name;
            String slogan=s.slogan;
            String frequency=s.frequency;
            String band=s.band;
            String url=s.url;
            String twitter_id=s.twitter_id;
            String logo=s.logo;
            String location=s.location;
            String description=s.description;
            String email=s.email;
            String phone=s.phone;
            String mailing_address=s.mailing_address;
            String language=s.language;
            String language_id=s.language_id;
            String genre_id=s.genre_id;
            String genre_name=s.genre_name;
            String region_id=s.region_id;
            String region_name=s.region_name;
            String tz=s.tz;
            String tz_offset=s.tz_offset;
            String content_classification=s.content_classification;
            int link_id=s.link_id;
            String listen_url=s.listen_url;
            String bitrate=s.bitrate;
            String media_type=s.media_type;
            String is_direct=s.is_direct;

            ContentValues values = new ContentValues();
            values.put("id", StationId);
            values.put("station_code", station_code);
            values.put("name", name);
            values.put("slogan", slogan);
            values.put("frequency", frequency);
            values.put("band",band);
            values.put("url",url);
            values.put("twitter_id", twitter_id);
            values.put("logo", logo);
            values.put("location", location);
            values.put("description", description);
            values.put("email", email);
            values.put("phone", phone);
            values.put("mailing_address", mailing_address);
            values.put("language", language);
            values.put("language_id", language_id);
            values.put("genre_id", genre_id);
            values.put("genre_name",genre_name);
            values.put("region_id",region_id);
            values.put("region_name", region_name);
            values.put("tz", tz);
            values.put("tz_offset", tz_offset);
            values.put("content_classification", content_classification);
            values.put("link_id",link_id);
            values.put("listen_url",listen_url);
            values.put("bitrate",bitrate);
            values.put("media_type",media_type);
            values.put("is_direct",is_direct);

            values.put("inserted_at", ts.getTime());
            values.putNull("StationLogo");
            sqLiteDatabase.insert("station", "description", values);

        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
        }
    }
    /**
     * Copies Stations_upload into a JSONArray in list order; an empty list gives an empty array,
     * which is what DOWNLOAD sends after clearing it.
     */
    private JSONArray GetStationsId() {
        JSONArray jsonArray = new JSONArray();

        for(Integer i:Stations_upload)
        {

            jsonArray.put(i);
        }
        Log.e("GetStationsId",""+jsonArray);
        return jsonArray;
    }

    //Releasing the orientation lock
    private void SenSorDetection()
    {
        // Releases the orientation lock that each task's onPreExecute sets with
        // SCREEN_ORIENTATION_LOCKED. It first requests SENSOR and then UNSPECIFIED. Any exception,
        // such as a null activity after the fragment detaches, is swallowed, so it can be called
        // from any exit path.
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        catch (Exception e){

        }


    }
    //Force Loaded Logo
    private void ForceLoadLogo(final int forceLoadLogo)
    {
        // Writes Stations_download into the station table and reloads the view. forceLoadLogo 1
        // comes from UpGradeStations and empties the table first; 0 comes from DownloadStations,
        // whose onPostExecute clears the table itself when ClearLocal is set.
        Log.i("ForceLoadLogo","Loading....");
        //Making downloaded data to internal database
         stationSqlHelper = new StationSqlHelper(context);
         // One writable database is used for the whole batch, and it is closed on every return
         // path below.
         SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();

        final int TotalStation =  Stations_download.size();
        // An empty upgrade reply is treated as an error and returns before the table is cleared,
        // so the existing favourites survive.
        if(TotalStation==0&& forceLoadLogo==1){
             getActivity().runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                 }
             });
             ProgressHandler.post(new Runnable() {
                 @Override
                 public void run() {
                         if(dialog!=null && dialog!=null){
                             dialog.dismiss();
                         }
                 }
             });
             sqLiteDatabase.close();
             SenSorDetection();
             return;
         }
        // An empty download with forceLoadLogo 0 counts as success, since there was nothing new to
        // add.
        if(TotalStation==0&& forceLoadLogo==0){

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.SynchroDialog_synchro_success), Toast.LENGTH_SHORT).show();
                }
            });
            ProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                        if(dialog!=null && dialog!=null){
                            dialog.dismiss();
                        }
                }
            });
            sqLiteDatabase.close();
            SenSorDetection();
            return;
        }
        if(forceLoadLogo==1) {
            //deleting data from database
            Database.ClearDatabaseTable(context);
            //deleting Gilde images cache
            ClearnImageCache();
        }

        // Called from onPostExecute, this method runs on the main thread, so these posts queue
        // behind it on the same looper and show their updates after the loop returns.
        ProgressHandler.post(new Runnable() {
            @Override
            public void run() {

                dialog.setProgress(0);
                dialog.setIndeterminate(false);
                dialog.setMessage(Message_Loading + TotalStation+" "+Message_stations);
            }
        });
        try {

            final int TotalStations= Stations_download.size();
            for(int i=0; i <  Stations_download.size(); i++) {
                if (Cancel) {
                    break;
                }
                Log.i("ForceLoadLogo",""+ Stations_download.get(i).name);
                final int counter=i;

                // Counts finished stations, for example 4 stations: i=0 gives 0 and i=3 gives 75;
                // the final post below sets 100.
                double Progress=((double)i/(double)TotalStations)*100;
                final int finalProgress=(int)Progress;
                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_processing+" "+ Stations_download.get(counter).name);
                        dialog.setProgress(finalProgress);
                    }
                });
                Log.i("ForceLoadLogo",""+ Stations_download.get(i).logo);
                InsertDataIntoLocalDataBase(sqLiteDatabase,Stations_download.get(i));
            }
            // Turns the dialog into a completion notice: the Cancel button is relabelled OK (its
            // listener is unchanged), the title becomes the success text, and the user can now
            // dismiss it.
            ProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setIndeterminate(false);
                    Button btn=dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn.setText(ArtistInfo_OK);
                    btn.invalidate();
                    dialog.setTitle(SynchroDialog_Upload_Message_Success1);
                    dialog.setMessage("");
                    dialog.setProgress(100);
                    dialog.setCancelable(true);

                }
            });
            // Set saved last update
            Database.setLastUpdate(context);

            // Rereads the table into itemsList right away, because this runs on the main thread.
            GetDataStations();//Updating Fragment
            Toast.makeText(context, SynchroDialog_Upload_Message_Success1, Toast.LENGTH_SHORT).show();
            // Records the local update time as the server update time and clears the
            // favourites-changed flag, so auto sync does not send the just-downloaded list back.
            Database.setLastUpdateFromServer(context, Database.getLastUpdate(context));
            Database.setFavChanged(context, 0);
        } catch (Exception e) {
            SenSorDetection();
        }

        sqLiteDatabase.close();
        SenSorDetection();

    }
    /**
     * Fires when a pager shows or hides this page. It reloads only after onCreateView has built
     * mAdapter, because ThreadLoader needs the views and the adapter.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if(mAdapter!=null){
                //update fragment
                GetDataStations();
                //check if  the auto sync is on then add favorite stations to cloud
                checkAutoSynchro();
            }
            Log.i("Step1", "VISBLE");
        } else {
            Log.i("Step1", "NOOOOOOOOT VISBLE");
        }
    }

    /**
     * Does nothing unless Database.getAllSyncPermissions is true. It passes the favourites-changed
     * flag to SyncData.syncFavorite, and then, when the savedToken flag is false, fetches the
     * Firebase instance ID token and passes it to SyncData.saveToken. The token request completes
     * asynchronously, and a failed request is only logged.
     */
    private void checkAutoSynchro() {
        //if auto synchro is enabled
        if(Database.getAllSyncPermissions(context)) {
            Log.w(TAG, "getFavChanged" + Database.getFavChanged(context));
            SyncData.syncFavorite(context, Database.getFavChanged(context));
            TinyDB tinyDB = new TinyDB(context);

            Log.w(TAG, "savedToken" + tinyDB.getBoolean("savedToken"));
            //if the token is not saved on server Get the token and save it
            if (!tinyDB.getBoolean("savedToken")) {

                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "getInstanceId failed", task.getException());
                                    return;
                                }

                                String token = task.getResult().getToken();
                                SyncData.saveToken(context, token);

                            }
                        });

            }
        }
    }

    /**
     * Every return to the fragment reloads from the database and reruns the auto-sync check.
     */
    @Override
    public void onResume() {
        super.onResume();
        GetDataStations();
        checkAutoSynchro();
    }

    /**
     * Reads grid_list_fav from the Setting preferences: 0 means list and 1 means grid. The adapter
     * calls this on every view-holder creation and bind.
     */
    private int GetListGrid()
    {

        SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int gridMode = prefs.getInt("grid_list_fav", DEFAULT);
        Log.i("grid_list_fav",""+gridMode);

        return gridMode;
    }
    /**
     * Installs the layout manager that matches the stored mode: a vertical LinearLayoutManager
     * with a divider for 0, or a GridLayoutManager with the given column count for anything else.
     */
    private void ShowListGrid(int iNumberOfColumns)
    {

        Log.i("GetListGrid","LOADED "+GetListGrid());
        // set givine column in GridLayoutManager
        if(GetListGrid()==0){
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        else{
            mLayoutManager = new GridLayoutManager(getActivity(), iNumberOfColumns);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Grid mode adds no decoration here; this only asks for the offsets of the existing
            // decorations to be computed again.
            recyclerView.invalidateItemDecorations();
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();


        }



    }
    /**
     * Stores the layout mode; apply updates the in-memory preferences at once, so GetListGrid sees
     * the new value before the file write finishes.
     */
    private void GridListLoader(int GridState){
        SharedPreferences.Editor editor  = getActivity().getSharedPreferences("Setting",Context.MODE_PRIVATE).edit();
        editor.putInt("grid_list_fav", GridState);
        editor.apply();
        Log.i("grid_list_fav",""+GridState);
    }
    /**
     * RecyclerView, layout manager, adapter and the full station list used by the whole fragment;
     * they are built in onCreateView.
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager ;
    private FavStationAdapter mAdapter;
    /**
     * Every station row read by ThreadLoader. loadView and ThreadLoader pass this list itself to
     * updateList, so drag swaps in the adapter reorder it directly, while filtering hands the
     * adapter a separate copy.
     */
    private List<Station> itemsList;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Icons of the five arc-menu buttons; index i goes with ITEM_TITLES[i] and with case i of the
     * click switch in onCreateView.
     */
    private  static final int[] ITEM_DRAWABLES = {
            R.drawable.ic_add_circle_white_24dp, R.drawable.ic_display_black_24dp
            , R.drawable.ic_theme_lens_white_24dp, R.drawable.ic_autorenew_24dp,R.drawable.ic_storage_white_24dp};
    /**
     * Static titles matching ITEM_DRAWABLES, filled from string resources on each onCreateView so
     * they follow the current locale.
     */
    private static final String[] ITEM_TITLES =  new String[5];
    /**
     * On API 23 and later, returns whether WRITE_EXTERNAL_STORAGE is already granted, and if not
     * asks for it with request code 2 and returns false at once. The user's answer goes to the
     * activity's permission callback, not to this return value. Older APIs grant the permission at
     * install, so they return true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("StationListenActivity","Permission is granted");
                return true;
            } else {

                Log.v("StationListenActivity","Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("StationListenActivity","Permission is granted");
            return true;


        }
    }
    /**
     * Rebuilds fileList and the picker adapter from path, creating the folder first if needed. A
     * path that is not a directory gives an empty list, which ShowFileDialog reports as an empty
     * backup folder.
     */
    private void loadFileList() {
        try {
            // The mkdirs call inside the log message already creates the folders, so the call on
            // the next line usually finds them present.
            Log.i("loadFileList", path.toString()+" "+path.mkdirs());
            path.mkdirs();
        }
        catch (SecurityException e) {
            Log.e(TAG, "unable to write on the sd card ") ;
        }
        // Checks whether path is a folder
        if (path.isDirectory()) {
            Log.e(TAG, "path does   exist");
            // Keeps only visible regular files, so hidden files are left out of the picker.
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Only visible files
                    return sel.isFile() && !sel.isHidden();

                }
            };

            String[] fList = path.list(filter);
            this.fileList = new Item[fList.length];
          Log.e(TAG, "path does   exist="+this.fileList.length);
            for (int i = 0; i < fList.length; i++) {
                fileList[i] = new Item(fList[i], R.drawable.file_icon);
                // Convert into file path
                File sel = new File(path, fList[i]);
                if (sel.isDirectory()) {
                    fileList[i].icon = R.drawable.directory_icon;
                    Log.d("DIRECTORY", fileList[i].file);
                } else {
                    Log.d("FILE", fileList[i].file);
                }

            }
            // Below the first level, shifts every entry one place to the right and puts the Up
            // entry at index 0; for example, two files become Up, file1, file2.
            if (!firstLvl) { // below the first level, offer an "Up" entry

                Item temp[] = new Item[fileList.length + 1];
                for (int i = 0; i < fileList.length; i++) {
                    temp[i + 1] = fileList[i];
                }
                temp[0] = new Item("Up", R.drawable.directory_up);
                fileList = temp;
            }
        } else {
            Log.e(TAG, "path does not exist");
            fileList = new Item[0];
        }
        // Row views show each Item's toString (its file name) with its icon drawn on the left.
        adapter = new ArrayAdapter<Item>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, fileList) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // creates view
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view
                        .findViewById(android.R.id.text1);
                // put the image on the text view
                textView.setTextColor(Color.BLACK);
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        fileList[position].icon, 0, 0, 0);

                // Converts 5dp to pixels with rounding, for example density 3 gives 15.5, which
                // truncates to 15.
                textView.setCompoundDrawablePadding((int) (getResources()
                        .getDisplayMetrics().density * 5 + 0.5f));
                return view;
            }
        };
    }
    /**
     * Fills StationsSer with every station row, newest first, for BackupStations to export. The
     * columns are read by position (0 to 29), so they must match the table's column order.
     */
    private void PrepareBackup(){
        try {

            Log.i("GetDataStations","CALLED");
            StationsSer.clear();
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            final Cursor c;
            // Newest first; LoadBackup restores in reverse, which keeps this order after a round
            // trip.
            c = sqLiteDatabase.query("station", null, null,
                    null, null, null, "inserted_at DESC");


            while(c.moveToNext()) {

                int StationId=c.getInt(0);
                String station_code=c.getString(1);
                String name=c.getString(2);
                String slogan=c.getString(3);
                String frequency=c.getString(4);
                String band=c.getString(5);
                String url=c.getString(6);
                String twitter_id=c.getString(7);
                String logo=c.getString(8);
                String location=c.getString(9);
                String country_code=c.getString(10);
                String description=c.getString(11);
                String email=c.getString(12);
                String phone=c.getString(13);
                String mailing_address=c.getString(14);
                String language=c.getString(15);
                String language_id=c.getString(16);
                String genre_id=c.getString(17);
                String genre_name=c.getString(18);
                String region_id=c.getString(19);
                String region_name=c.getString(20);
                String tz=c.getString(21);
                String tz_offset=c.getString(22);
                String content_classification=c.getString(23);
                int link_id=c.getInt(24);
                String listen_url=c.getString(25);
                String bitrate=c.getString(26);
                String media_type=c.getString(27);
                String is_direct=c.getString(28);
                long inserted_at=c.getLong(29);

                // The last argument (the logo image) is passed as null, so backups carry only the
                // logo field read from column 8, not image data.
                StationsSerializable s = new StationsSerializable(
                        StationId,station_code,
                        name,slogan,frequency,band,url,
                        twitter_id,logo,location,country_code,
                        description,email,
                        phone,mailing_address,language,language_id,
                        genre_id,genre_name,
                        region_id,region_name,
                        tz,tz_offset,
                        content_classification,
                        link_id,
                        listen_url,
                        bitrate,
                        media_type,
                        is_direct,null);
                StationsSer.add(s);

            }
            c.close();
            sqLiteDatabase.close();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();

        }
        catch(Exception e){

        }
        finally {
            sqLiteDatabase.close();
        }

    }
    /**
     * Offers three choices. Backup reads the table and exports it to a file; Restore lists the
     * backup folder in a picker; Cancel closes the dialog.
     */
    private void BackupStations(){

        new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                .setTitle(R.string.backup_restore)
                .setMessage(R.string.back_restore_message)
                .setPositiveButton(R.string.backup,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The click already runs on the UI thread, so PrepareBackup and
                                // the export both run there; the posted export runs after
                                // PrepareBackup has filled StationsSer.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    PrepareBackup();
                                        //create the backup data
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // An empty table writes no file and only shows a
                                                // toast.
                                                if(StationsSer.size()>0) {
                                                    StoreInFile.exportToFile(context, StationsSer);
                                                }
                                                else{
                                                    Toast.makeText(getContext(),R.string.empty_back_up, Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        });

                                    }
                                });






                            }
                        })
                .setNegativeButton(R.string.restore,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Showing the file to be chosen to be restored from
                              loadFileList();
                              // loadFileList must run first so fileList and adapter describe the
                              // current path before the picker is built from them.
                              ShowFileDialog(DIALOG_LOAD_FILE);
                            }
                        })
                .setNeutralButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Shows the backup picker for the current path. An empty folder shows only a notice and
     * returns. A folder pick or Up rebuilds the list and calls this method again. Any other pick
     * restores from that file on a new thread.
     */
    private void ShowFileDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogBoxStyle);
        if(fileList == null) {
            Log.e(TAG, "No files loaded");
            builder.create().show();
        }
        // An empty fileList means nothing to choose, so the notice names the folder and returns
        // before any adapter is attached.
        if(fileList.length==0){
            builder.setTitle(R.string.no_backup_files);
            builder.setMessage(path.getAbsolutePath()+" "+ getString(R.string.backup_folder_empty));

            builder.create().show();
            return;

    }
        switch (id) {
            case DIALOG_LOAD_FILE:
                builder.setTitle(R.string.choose_file);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Position which indexes fileList, which matches the adapter rows built
                        // from it.
                        chosenFile = fileList[which].file;
                        File sel = new File(path + "/" + chosenFile);
                        // A picked folder goes on folderStack and becomes path; then the list is
                        // rebuilt and the picker is shown again one level down.
                        if (sel.isDirectory()) {
                            firstLvl = false;

                            // Adds chosen directory to list
                            folderStack.add(chosenFile);
                            fileList = null;
                            path = new File(sel + "");

                            loadFileList();
                            getActivity().removeDialog(DIALOG_LOAD_FILE);
                            ShowFileDialog(DIALOG_LOAD_FILE);
                            Log.d(TAG, path.getAbsolutePath());

                        }

                        // Checks if 'up' was clicked
                        else if (chosenFile.equalsIgnoreCase("up") && !sel.exists()) {

                            // present directory removed from list
                            String s = folderStack.remove(folderStack.size() - 1);
                            // This branch handles a pick named "up" (in any case) only when no
                            // such file exists in path, so a real file called "up" is opened as a
                            // backup instead.
                            fileList =null;
                            if(folderStack.isEmpty()){
                                firstLvl=true;
                            }

                            loadFileList();
                            getActivity().removeDialog(DIALOG_LOAD_FILE);
                            ShowFileDialog(DIALOG_LOAD_FILE);
                            Log.d(TAG, path.getAbsolutePath());

                        }
                        //Just opening the Back up files
                        else {





                            Log.d(TAG, path.getAbsolutePath() + "/"
                                    + chosenFile);
                            // LoadBackup does file reading and database writes, so it runs off the
                            // UI thread; it reaches the UI only through runOnUiThread and
                            // ProgressHandler.
                            new Thread(new Runnable() {

                                public void run() {

                                    LoadBackup(path.getAbsolutePath() + "/"+ chosenFile);


                                }

                            }).start();

                        }

                    }
                });
                break;


        }
        // Reached for DIALOG_LOAD_FILE after the adapter and click handler are set; other ids
        // build a dialog with no content.
        builder.show().show();

    }
    /**
     * One picker row: a file or folder name and the drawable resource drawn beside it.
     */
    private class Item {
        public String file;
        public int icon;


        public Item(String file, Integer icon) {
            this.file = file;
            this.icon = icon;
        }
        /**
         * ArrayAdapter shows toString on each row, so the picker shows the bare name.
         */
        public String toString() {
            return file;
        }
    }

    /**
     * Case-insensitive substring match on station names over the full itemsList. An empty text
     * matches every station, which restores the full list. The adapter gets a new list, so
     * itemsList keeps its order and contents.
     */
    void filter(String text) {
        List<Station> temp = new ArrayList();
        for(Station d: itemsList){
            if(d.name.toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
                Log.i("filter",d.name);
            }
        }
        Log.i("filter",""+temp.size());
        //update recyclerview
        mAdapter.updateList(temp);
    }

    /**
     * Closes the filter. Clearing the text fires any TextWatcher added in onRefresh, whose
     * filter("") puts the full list back into the adapter.
     */
    private void FilterGone(){
        FilterEnabled=false;
        searchField.setText("") ;
        LinearLayoutFilter.setVisibility(View.GONE);
    }
    /**
     * Builds every view and listener, the adapter and drag helper, the layout mode and the arc
     * menu. It also computes grid sizes, caches localized strings and schedules the delayed
     * new-stations check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_favourite_stations_v2, container, false);
        ITEM_TITLES[0] = getString(R.string.floating_menu_add_new_station);
        ITEM_TITLES[1] = getString(R.string.GridListDisplay);
        ITEM_TITLES[2] = getString(R.string.reorder_favorite);
        ITEM_TITLES[3] = getString(R.string.BaseMenu_Synchronise);
        ITEM_TITLES[4] = getString(R.string.backup_restore);

        context=  getActivity();
        // Registers this fragment with StreamQ so the stream picker can call onStreamChanged and
        // onStreamChangedNotify back.
        StreamQ.setStreamChanged(this);
        Log.i("loadFileList0",""+ RecordingsManager.getRecordDir(context)+"/Backup");
        // The assignment to path sits inside this log call, so removing the log line would leave
        // path null for loadFileList and ShowFileDialog.
        Log.i("loadFileList1",""+(path = new File(RecordingsManager.getRecordDir(context)+"/Backup")));

        // Localized strings are cached in fields here, because the tasks and dialogs read them
        // later on threads and in callbacks where resources are not fetched again.
        SynchroDialog_synchro_failed_login= getResources().getString(R.string.SynchroDialog_synchro_failed_login);
        Synchro_dialog_failed= getResources().getString(R.string.Synchro_dialog_failed);
        SynchroDialog_Upload_Message_Error1= getResources().getString(R.string.SynchroDialog_Upload_Message_Error1);
        SynchroDialog_Upload_Message_Error2= getResources().getString(R.string.SynchroDialog_Upload_Message_Error2);
        SynchroDialog_Upload_Message_Success1= getResources().getString(R.string.SynchroDialog_Upload_Message_Success1);
        SynchroDialog_Upload_Message_Success2= getResources().getString(R.string.SynchroDialog_Upload_Message_Success2);
        Bookmark_fragment_Please_refresh=getResources().getString(R.string.Bookmark_fragment_Please_refresh);
        ArtistInfo_OK=getResources().getString(R.string.ArtistInfo_OK);

        Message_processing=getResources().getString(R.string.Message_processing);
        Message_Loading=getResources().getString(R.string.Message_Loading);
        Message_stations=getResources().getString(R.string.Message_stations);
        MessageDownloading=getResources().getString(R.string.Message_Downloading);
        MessageStations=getResources().getString(R.string.Message_stations);

        context=  getActivity();
        StationsSer=new ArrayList<>();
        Stations_download=new ArrayList<>();
        Stations_upload=new ArrayList<>();
        jsonObject=new JSONObject();
        jsonObjectDownload=new JSONObject();
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        Title=getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog=getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        Title1=getResources().getString(R.string.SynchroDialog_synchro_Upload);
        MessageDialog1=getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        cancelDialog=getResources().getString(R.string.SynchroDialog_synchro_Cancel);
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        getArguments();
        user_id = 1L;
        int mWidth=getResources().getDisplayMetrics().widthPixels;
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adds columns until a tile would be no wider than 120dp. For example, width 1080 at
        // density 3 makes the limit 360: 2 columns give 540, which is too wide, and 3 columns give
        // 360, so the loop stops at 3 with iImageWidth 360. The loop always runs at least once, so
        // there are never fewer than 2 columns.
        int numberOfColumns=1;
    do{
        numberOfColumns=numberOfColumns+1;
        iImageWidth = mWidth / numberOfColumns;
    }
    while (iImageWidth > (60*density*2));


        recyclerView =  view.findViewById(R.id.recycler_view);
        searchField =  view.findViewById(R.id.searchField);
        ImageView_clear_text =  view.findViewById(R.id.ImageView_clear_text);
        no_favourites =  view.findViewById(R.id.no_favourites);

        rootview =  view.findViewById(R.id.rootview);
        progressBar=  view.findViewById(R.id.progressbar);
        swipeRefreshLayout =  view.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutFilter=view.findViewById(R.id.LinearLayoutFilter);
        last_stations=view.findViewById(R.id.last_stations);
        RelativeLayout_last_stations=view.findViewById(R.id.RelativeLayout_last_stations);
        //hide the message if close button is clicked
        ImageView_close_info=view.findViewById(R.id.ImageView_close_info);
        // Hides the new-stations banner and clears the static ShowInfoNewRadio, so the delayed
        // check is not scheduled again.
        ImageView_close_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowInfoNewRadio =false;
                RelativeLayout_last_stations.setVisibility(View.GONE);
            }
        });

        //opening last stations
        RelativeLayout_last_stations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RelativeLayout_last_stations.setVisibility(View.GONE);
                // Opens StationActivity with the last_stations extra set to the string "true".
                Intent intent = new Intent(context,StationActivity.class);
                intent.putExtra("last_stations","true");
                startActivity(intent);
            }
        });
        // Gaining focus marks the filter as active. Losing it hides the keyboard and closes the
        // filter, which also puts the full list back.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    FilterEnabled=true;
                }
                else{
                    FilterEnabled=false;
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                    FilterGone();
                }
            }
        });



        // Pulling down opens the filter field
        swipeRefreshLayout.setEnabled(isSlideFilterOn());
        // Pull-to-refresh is used here only to open the filter field; it loads nothing, and the
        // spinner is turned off right away.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // In multi-select the gesture does nothing but stop the spinner, so selection is
                // not mixed with filtering.
                if (!isMultiSelect) {
                    LinearLayoutFilter.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);

                    searchField.setFocusableInTouchMode(true);
                    searchField.requestFocus();
                    try {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED opens the keyboard even though the focus change came from
                        // code rather than a touch.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    } catch (Exception e) {

                    }
                    // Each typed change runs filter on the whole text, so the adapter always shows
                    // the matches for the current field content.
                    searchField.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                            filter(s.toString());
                        }
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }
                    });

                }
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        //Clearing the text used for Filtering
        ImageView_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterGone();
            }
        });
        itemsList = new ArrayList<>();
        // Initialise the adapter
        mAdapter = new FavStationAdapter(getActivity(), itemsList, this, this, new ClickListener() {
            @Override
            public void onPositionClicked(int position, boolean selected) {
                Log.i("ITEMCLICK", "onPositionClicked:" + position);
            }

            // The first long click creates a fresh selection and starts the contextual action
            // mode. Every long click, including the first, then toggles the pressed row.
            @Override
            public void onLongClicked(int position) {
                Log.i("ITEMCLICK", "LOOOOOOOOONG:" + position);
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = getActivity().startActionMode(FavouriteStationsV2.this);
                    }
                }
                FavouriteStationsV2.this.multiSelect(position);
            }
        });

        // Drag support is wired through the adapter's ItemTouchHelperAdapter methods; reorder
        // handles start drags through onStartDrag.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // Stable ids come from getItemId, which returns StationId. Change animations are turned
        // off so frequent notifyDataSetChanged calls from playback events redraw rows without a
        // cross-fade.
        mAdapter.setHasStableIds(true);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Tapping the empty-state panel opens FragmentLoader at position 1, the same target as the
        // first arc-menu button.
        no_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FragmentLoader.class);
                intent.putExtra("position", 1);
                context.startActivity(intent);
            }
        });

            recyclerView.canScrollVertically(1);
        // Must follow the adapter's creation, because ShowListGrid attaches mAdapter to the
        // RecyclerView.
        ShowListGrid(numberOfColumns);


        // Arc menu whose buttons are added below; attachToRecyclerView ties it to the list's
        // scrolling.
        ArcMenu arcMenu = (ArcMenu)view.findViewById(R.id.arcMenu);
        arcMenu.attachToRecyclerView(recyclerView);


        arcMenu.showTooltip(true);
        arcMenu.setToolTipBackColor(Color.WHITE);
        arcMenu.setToolTipCorner(2);
        arcMenu.setToolTipPadding(1);
        arcMenu.setToolTipTextColor(Color.BLUE);

        arcMenu.setAnim(300, 300, 3855, 3855, 3864, 3864);

        // Adds one mini floating button per drawable. The captured position picks the switch case
        // below, and the captured column count is reused when switching to grid.
        for (int i = 0, l = ITEM_DRAWABLES.length; i < l; i++) {
            final int position=i;
            final int finalINumberOfColumns=numberOfColumns;

            FloatingActionButton fab = new FloatingActionButton(getContext());
            fab.setSize(FloatingActionButton.SIZE_MINI);
            fab.setIcon(ITEM_DRAWABLES[i]);
            fab.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));


            arcMenu.setChildSize(fab.getIntrinsicHeight());
            arcMenu.addItem(fab, ITEM_TITLES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Every menu action first closes the filter, so each action works on the full,
                    // unfiltered list.
                    FilterGone();


                    switch(position)
                    {

                        case 0:
                            Intent intent = new Intent(context, FragmentLoader.class);
                            intent.putExtra("position", 1);
                            context.startActivity(intent);
                            break;
                        case 1:
                            // Changing the grid List
                            if(itemsList.size()>0) {

                                // Flips between the two modes: 0 becomes 1 and 1 becomes 0.
                                int grid_list_position =  (GetListGrid() + 1) % 2;

                                if(grid_list_position==0) {

                                    mLayoutManager = new LinearLayoutManager(getActivity());
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                }
                                else{
                                    mLayoutManager = new GridLayoutManager(getActivity(), finalINumberOfColumns);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.invalidateItemDecorations();
                                    recyclerView.setAdapter(mAdapter);
                                    // Grid mode removes every decoration, including the dividers
                                    // that list mode adds each time it is chosen.
                                    while(recyclerView.getItemDecorationCount()>0) {
                                        recyclerView.removeItemDecorationAt(0);
                                    }



                                    mAdapter.notifyDataSetChanged();


                                }
                                // A fresh ItemTouchHelper is attached after the layout manager
                                // change so dragging keeps working in the new layout.
                                SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
                                mItemTouchHelper = new ItemTouchHelper(callback);
                                mItemTouchHelper.attachToRecyclerView(recyclerView);
                                // Stored after setAdapter but before the next layout pass, so
                                // onCreateViewHolder reads the new mode and inflates the matching
                                // row layout.
                                GridListLoader(grid_list_position);



                            }

                            break;

                        case 2: //reorder
                            if(mAdapter!=null){

                                // Shows the drag handles on every row and offers a Save snackbar
                                // that stays until it is tapped; the new order is written only
                                // from that action.
                                reorderIcon=true;
                                mAdapter.showReorderIcon();
                                showSnackbar(recyclerView,getString(R.string.save_list_order),Snackbar.LENGTH_INDEFINITE);
                            }
                            break;
                        case 3: //synchronise
                            // Opens the sync choices; which buttons appear depends on whether a
                            // user is logged in.
                            SynchMessage();
                            break;
                        case 4: //backup and restore
                            BackupStations();
                            break;
                    }

                }
            });

        }

        // When new-station notices are on and the banner has not been closed, waits 5 seconds and
        // asks LastStationChecker to check; its result comes back as the "newStations" event
        // handled in onEvent.
        if(Database.getNotifyAddRadio(context)) {
            if (ShowInfoNewRadio){

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        LastStationChecker.prepareChecking(context, false);
                    }
                }, 5000L);
            }
        }




        return  view;
    }

    /**
     * When true, onBindViewHolder shows the drag handle on every row; it is set by the reorder
     * menu item and cleared by the snackbar's save action.
     */
    private boolean reorderIcon;
    /**
     * Builds the new-stations banner text and shows it both as a toast and in the banner.
     * lastUpdate is in seconds and is multiplied by 1000 for Timestamp. When insert is 0 the
     * new-radio text is dropped; when updated is 0 the updated-radio text is dropped, and with
     * both at 0 the updated-radio variant wins because it is checked last.
     */
    private void checkNewRadio(long lastUpdate, int insert, int updated) {
        String toast;
        Timestamp ts = new Timestamp(lastUpdate * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        toast = String.format(getResources().getString(R.string.last_stations), sdf.format(ts), insert, updated);

        if (insert == 0) {
            toast = String.format(getResources().getString(R.string.last_stations_0_new_radio), sdf.format(ts), updated);
        }

        if (updated == 0) {
            toast = String.format(getResources().getString(R.string.last_stations_0_updated_radio), sdf.format(ts), insert);
        }

        final String finalText = toast;
        // May be called from an event callback on another thread, so the views are changed only
        // inside runOnUiThread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout_last_stations.setVisibility(View.VISIBLE);
                Toast.makeText(context, finalText, Toast.LENGTH_LONG).show();
                last_stations.setText(finalText);

            }
        });
    }
/**
 * A logged-in user, one whose saved id differs from DEFAULT_USER_ID, is offered upload, server
 * upgrade and download; anyone else is offered only upgrade and cancel.
 */
private void SynchMessage(){
    long user_id=Database.GetSavedUserId(context);
    if(user_id!=Database.DEFAULT_USER_ID) {
        new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                .setTitle(R.string.synchro_option)
                .setMessage(R.string.synchro_with_server)
                .setPositiveButton(R.string.synchro_upload,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(dialog!=null && dialog!=null){
                                    dialog.dismiss();
                                }
                             UPLOAD();
                            }
                        })
                .setNeutralButton(R.string.upgrade_station_server,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(dialog!=null && dialog!=null){
                                    dialog.dismiss();
                                }
                                // An upgrade needs local stations to send ids for, so nothing
                                // happens when the list is empty.
                                if(itemsList.size()>0) {
                                    UPGRADE();
                                }
                            }
                        })
                .setNegativeButton(R.string.synchro_download,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(dialog!=null && dialog!=null){
                                    dialog.dismiss();
                                }
                                DOWNLOAD();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    else{
        new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                .setTitle(R.string.synchro_option)
                .setMessage(R.string.synchro_with_server)
                .setNeutralButton(R.string.upgrade_station_server,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(dialog!=null && dialog!=null){
                                    dialog.dismiss();
                                }
                                if(itemsList.size()>0) {
                                    UPGRADE();
                                }

                            }
                        })
                .setNegativeButton(R.string.synchro_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(dialog!=null && dialog!=null){
                                    dialog.dismiss();
                                }

                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
    /**
     * Fills Stations_upload from the table, then asks whether to keep the server's list. Yes sends
     * clear 0 and No sends clear 1, with the same user id and station ids, through
     * SendFouvritesToCloud. A 30-second timeout cancels the task if it is still running.
     */
    private void UPLOAD() {
        GetDataStations_synchro();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        try{
                            //checking user
                            if(Database.GetSavedUserId(context)==Database.DEFAULT_USER_ID){
                                Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                            }
                            //if user exist
                            else{
                                // jsonObject is a field, so its keys are overwritten on each
                                // upload rather than rebuilt.
                                jsonObject.put("user_id", Database.GetSavedUserId(context));
                                jsonObject.put("StationsId", GetStationsId());
                                jsonObject.put("clear", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("JSON", "jsonObject:" + jsonObject);
                        sendFouvritesToCloud = new SendFouvritesToCloud();
                        sendFouvritesToCloud.execute();

                        // After 30 s, if the task is still RUNNING it shows Error04, cancels the
                        // task and dismisses the shared progress dialog; a task that already
                        // finished is left alone.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public synchronized void run() {
                                if( sendFouvritesToCloud.getStatus()== AsyncTask.Status.RUNNING){
                                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                    sendFouvritesToCloud.cancel(true);
                                    if(FavouriteStationsV2.this.dialog!=null && FavouriteStationsV2.this.dialog!=null){
                                        FavouriteStationsV2.this.dialog.dismiss();
                                    }
                                }
                            }
                        }, 30000L);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        try{
                            //checking user
                            if(Database.GetSavedUserId(context)==Database.DEFAULT_USER_ID){
                                Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                            }
                            //if user exist
                            else{
                                jsonObject.put("user_id", Database.GetSavedUserId(context));
                                jsonObject.put("StationsId", GetStationsId());
                                jsonObject.put("clear", 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("JSON", ""+jsonObject);
                        sendFouvritesToCloud= new SendFouvritesToCloud();
                        sendFouvritesToCloud.execute();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public synchronized void run() {
                                if( sendFouvritesToCloud.getStatus()== AsyncTask.Status.RUNNING){
                                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                    sendFouvritesToCloud.cancel(true);
                                    if(FavouriteStationsV2.this.dialog!=null && FavouriteStationsV2.this.dialog!=null){
                                        FavouriteStationsV2.this.dialog.dismiss();
                                    }

                                }
                            }
                        }, 30000L);
                        break;
                }
            }
        };

        // Both buttons share the listener above, which tells them apart by the which value.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),  R.style.DialogBoxStyle);
        builder.setMessage(getResources().getString(R.string.dialog_synchro_fragment_download_keep_or_not))
                .setPositiveButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_yes), listener)
                .setNegativeButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_no), listener).show();
    }
    //upgrade
    private void UPGRADE() {
        // Refreshes the local station ids and starts UpGradeStations right away, with the same
        // 30-second timeout as the other sync actions.
        GetDataStations_synchro();

        upGradeStations=new UpGradeStations();
        upGradeStations.execute();

        new Handler().postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                if( upGradeStations.getStatus()== AsyncTask.Status.RUNNING){
                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                    upGradeStations.cancel(true);
                    if(dialog!=null && dialog!=null){
                        dialog.dismiss();
                    }

                }
            }
        }, 30000L);


    }
    /**
     * Fills Stations_upload and then asks whether to keep the local favourites. Yes downloads with
     * the local ids sent. No sends an empty id list and sets ClearLocal, so the table is emptied
     * after a successful download.
     */
    private void DOWNLOAD() {
        GetDataStations_synchro();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        if(Database.GetSavedUserId(context)==Database.DEFAULT_USER_ID){
                            Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                        }
                        else{

                            downloadStations= new DownloadStations();
                            downloadStations.execute();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public synchronized void run() {
                                    if( downloadStations.getStatus()== AsyncTask.Status.RUNNING){
                                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                        downloadStations.cancel(true);
                                        if(FavouriteStationsV2.this.dialog!=null && FavouriteStationsV2.this.dialog!=null){
                                            FavouriteStationsV2.this.dialog.dismiss();
                                        }
                                    }
                                }
                            }, 30000L);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        if(Database.GetSavedUserId(context)==Database.DEFAULT_USER_ID){
                            Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                        }
                        else{

                            // This dialog is the question dialog passed to onClick, not the
                            // progress field, which DownloadStations replaces in onPreExecute.
                            dialog.dismiss();
                            // The table is emptied once the download succeeds; until then no
                            // local station is sent as already held.
                            Stations_upload.clear();

                            downloadStations= new DownloadStations();
                            // Read in onPostExecute: the table and image cache are cleared only
                            // after a successful parse, so a failed download keeps the local
                            // favourites.
                            downloadStations.ClearLocal = true;
                            downloadStations.execute();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public synchronized void run() {
                                    if( downloadStations.getStatus()== AsyncTask.Status.RUNNING){
                                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                        downloadStations.cancel(true);
                                        if(FavouriteStationsV2.this.dialog!=null && FavouriteStationsV2.this.dialog!=null){
                                            FavouriteStationsV2.this.dialog.dismiss();
                                        }
                                    }
                                }
                            }, 30000L);

                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),  R.style.DialogBoxStyle);
        builder.setMessage(getResources().getString(R.string.SynchroDialog_synchro_Message1))
                .setPositiveButton(getResources().getString(R.string.btn_yes), listener)
                .setNegativeButton(getResources().getString(R.string.btn_no), listener).show();
    }




    /**
     * Puts column 24 of every station row, newest first, into Stations_upload. ThreadLoader reads
     * this column as link_id, so the uploaded ids are those values, not column 0.
     */
    public void GetDataStations_synchro() {
        Stations_upload.clear();
        Log.i("GetDataStations", "CALLED");
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        final Cursor c;
        c = sqLiteDatabase.query("station", null, null,
                null, null, null, "inserted_at DESC");

        while (c.moveToNext()) {
            int StationId = c.getInt(24);

            Log.i("LoadIDFavouriteStation", " " + StationId);
            Stations_upload.add(StationId);

        }
        c.close();
        sqLiteDatabase.close();
    }


    /**
     * Adds or removes the StationId at the given adapter position, shows the count as the
     * action-mode title and passes the list to the adapter for highlighting. When the last id is
     * removed, the action mode finishes, and onDestroyActionMode leaves multi-select.
     */
    private void multiSelect(int position) {
        if(position> -1) {
            Station data = mAdapter.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    // Integer.valueOf forces remove(Object); passing the bare int would remove by
                    // index.
                    if (selectedIds.contains(data.StationId))
                        selectedIds.remove(Integer.valueOf(data.StationId));
                    else
                        selectedIds.add(data.StationId);

                    Log.i("selectedIds","" + selectedIds.size());
                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                    else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }

                    mAdapter.setSelectedIds(selectedIds);
                }
            }
        }
    }
    /**
     * Linear search of itemsList for the first entry with this StationId; it returns -1 when none
     * matches.
     */
    public int findItemByCode(int StationId) {
        final int size = itemsList.size();
        final List<Station> list = itemsList;
        for (int i = 0; i < size; i++) {
            if (list.get(i).StationId == StationId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called by the adapter once per swap during a drag; it only records that the order changed.
     */
    @Override
    public void onStationListChanged(List<Station> stations, int oldPosition, int newPosition) {
        Log.i("Position2",""+oldPosition+" "+newPosition);
        NoteListChanged=true;
    }

    /**
     * Called when a reorder handle is pressed, so dragging starts from the handle without a long
     * press.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Callback from row view holders to the fragment; only onLongClicked has behaviour here.
     */
    public interface ClickListener {
        void onPositionClicked(int position, boolean selected);
        void onLongClicked(int position);
    }

/**
 * Non-static inner adapter, so it reads the fragment's layout mode, multi-select state, reorder
 * flag and iImageWidth directly. StationList starts as itemsList and is swapped by updateList for
 * filtered or reloaded lists.
 */
class FavStationAdapter extends RecyclerView.Adapter<FavStationAdapter.MyViewHolder> implements ItemTouchHelperAdapter  {

    private OnCustomerListChangedListener mListChangedListener;
    private OnStartDragListener mDragStartListener;
    private List<Station> StationList;
    /**
     * Shadows the fragment's static context, so code inside the adapter uses the context given to
     * the constructor.
     */
    private Context context;
    private List<String> mDataArray;
    private ArrayList<Integer> mSectionPositions;
    /**
     * Replaced by setSelectedIds; rows whose StationId is in it get a highlight overlay when
     * bound.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private final ClickListener listener;
    public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder,
            View.OnClickListener, View.OnLongClickListener {


        public TextView name, StationFreq, StationDiscrption;
        public LinearLayout linearLayoutStreamDetails;
        public ImageView ImageView_play, thumbnail, ImageViewReorder;
        public CardView card_view;
        private ClickListener listenerRef;
        public TriangleLabelView TriangleLabelViewList;
        /**
         * Looks up every row view once. In grid mode it makes the thumbnail a square of
         * iImageWidth pixels, so the tiles fill the computed number of columns.
         */
        public MyViewHolder(View view, ClickListener clickListener) {
            super(view);
            listenerRef = clickListener;
            name = (TextView) view.findViewById(R.id.title);
            StationDiscrption = (TextView) view.findViewById(R.id.StationDiscrption);
            StationFreq = (TextView) view.findViewById(R.id.StationFreq);
            ImageView_play = (ImageView) view.findViewById(R.id.ImageView_is_playing);
            thumbnail = view.findViewById(R.id.thumbnail);
            ImageViewReorder = (ImageView) view.findViewById(R.id.ImageViewReorder);
            card_view =  view.findViewById(R.id.card_view);
            TriangleLabelViewList =  view.findViewById(R.id.TriangleLabelViewList);
            linearLayoutStreamDetails = view.findViewById(R.id.linearLayoutStreamDetails);
            Database.FontSize(context, name);

            if (GetListGrid() == 1) {
                Log.i("mWidth", "" + iImageWidth);
                thumbnail.getLayoutParams().height = iImageWidth;
                thumbnail.getLayoutParams().width = iImageWidth;
            }
            // These click listeners are replaced in onBindViewHolder, so the empty onClick below
            // never handles a tap; the long-click listeners stay.
            card_view.setOnClickListener(this);
            card_view.setOnLongClickListener(this);
            thumbnail.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Passes the adapter position to the fragment, which starts or extends multi-select;
         * returning true stops the long press from also counting as a click.
         */
        @Override
        public boolean onLongClick(View v) {
            listenerRef.onLongClicked(getAdapterPosition());
            return true;
        }

        /**
         * Called by the touch helper when a drag picks up this row, and cleared by onItemClear
         * when it is dropped.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(getResources().getColor(R.color.colorControlDrag));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    /**
     * Highest position animated so far; it only grows, so only rows appearing below that point
     * slide in.
     */
    private int lastPosition = -1;


    public FavStationAdapter(Context context, List<Station> StationList, OnStartDragListener dragListener,
                             OnCustomerListChangedListener listener,ClickListener clickListener) {
        this.context = context;
        this.StationList = StationList;
        mDragStartListener = dragListener;
        mListChangedListener = listener;
        this.listener = clickListener;

    }
    /**
     * Just rebinds every row, so each row's handle visibility follows the current reorderIcon.
     */
    public void showReorderIcon(){
        notifyDataSetChanged();
    }
    /**
     * Replaces the list reference without copying it; later drags and getItem then work on the
     * given list.
     */
    public void updateList(List<Station> newlist) {
        StationList = newlist;
        Log.i("itemList", "" + StationList.size());

        notifyDataSetChanged();
    }

    /**
     * Returns the list currently shown, filtered or not, so a tapped position maps to the right
     * station.
     */
    public List<Station> getFilterList() {
        return StationList;
    }

    /**
     * Moves the item one place at a time with adjacent swaps. For example, from 1 to 4 it swaps
     * (1,2), (2,3) and (3,4), so the item ends at 4 and the ones in between shift up by one. The
     * fragment is notified after each swap.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(StationList, i, i + 1);
                mListChangedListener.onStationListChanged(StationList, fromPosition, toPosition);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(StationList, i, i - 1);
                mListChangedListener.onStationListChanged(StationList, fromPosition, toPosition);
            }
        }
        // One move notification for the whole shift lets the RecyclerView animate the item
        // straight to its new spot.
        notifyItemMoved(fromPosition, toPosition);
    }
    /**
     * Dismiss and swipe callbacks only log or do nothing, so a swipe never removes a station.
     */
    @Override
    public void onItemDismiss(int position) {
        Log.i("onItemDismiss", " " +position);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int n) {

    }

    /**
     * On drop: when name sorting is on, a manual order cannot stand, so the list is reloaded in
     * sorted order with a notice. When the filter is open, the drag only rearranged the filtered
     * copy, so the full list is reloaded.
     */
    @Override
    public void onDrop() {
        Log.i("onDrop","DONE");
        if(SortStation()) { //if  list is auto sorting
            Toast.makeText(context, R.string.sorting_enabled, Toast.LENGTH_LONG).show();
            GetDataStations();
        }
        else {
            if(!FilterEnabled){
                if(NoteListChanged){

                    NoteListChanged=false;
                }

            }
            else{
                Toast.makeText(context, "Please close filter before using drag and drop", Toast.LENGTH_LONG).show();
                GetDataStations();
            }


        }
    }
    /**
     * Picks the grid or list row layout from the stored mode each time a holder is created, so the
     * mode must be saved before the adapter lays out again.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        if (GetListGrid() == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fav_stations_row_grid_v2, parent, false);
        } else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fav_stations_row_list_v2, parent, false);

        return new MyViewHolder(itemView, listener);
    }

    /**
     * Fills the row's stream-details area with a single square badge showing the bitrate and the
     * upper-cased media type. Tapping the badge opens StreamQ for this station, which later
     * reports the chosen stream through onStreamChanged.
     */
    private void  addStreamsDetails(final MyViewHolder holder, final Station station){
        int padding_in_dp = 35;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Square side of 35dp in pixels; for example, density 3 gives 105.
        int padding_in_px = (int) (padding_in_dp * scale);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Rows are recycled, so the earlier badge is removed before the new one is added.
        holder.linearLayoutStreamDetails.removeAllViews();
        View view;
        view = inflater.inflate(R.layout.stream_details,null);
        LinearLayout rowBack = (LinearLayout) view.findViewById(R.id.isActiveLayout);
        rowBack.setBackground(ContextCompat.getDrawable(context, R.drawable.border_rect_active));

        TextView textBitRate = (TextView) view.findViewById(R.id.textBitRate);
        TextView textMediaType = (TextView) view.findViewById(R.id.textMediaType);

        textBitRate.setText(station.bitrate+"K");
        textMediaType.setText(station.media_type.toUpperCase());
        view.setLayoutParams(new LinearLayout.LayoutParams(padding_in_px,padding_in_px));

        holder.linearLayoutStreamDetails.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 FragmentManager manager = getActivity().getFragmentManager();
                 StreamQ streamQ = StreamQ.newInstance(station.station_code,station.name,station.logo);
                 streamQ.setCancelable(false);
                 streamQ.show(manager, "Theme");
             }
         });

    }

    /**
     * Binds one station: the selection overlay, reorder handle, name, location line, stream line,
     * playing indicator, logo and tap handlers. The stream badge is shown in list mode; in grid
     * mode the bitrate and media type go on the corner label instead.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Station stationObject = StationList.get(position);

        final int stationId = StationList.get(position).StationId;

        Log.e("StationList", stationId+" | "+StationList.get(position).link_id);
        if(GetListGrid() == 0){
            //adding stream details to a linear layout
             addStreamsDetails(holder, stationObject);

        }

        // Selection is tracked by StationId, so the highlight follows the station when positions
        // change.
        if (selectedIds.contains(stationId)) {
            holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
        } else {
            holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
        holder.ImageViewReorder.setVisibility(reorderIcon?View.VISIBLE:View.GONE);
        holder.name.setText(stationObject.name);


        if (GetListGrid() == 1) {
            holder.TriangleLabelViewList.setPrimaryText(stationObject.bitrate);
            holder.TriangleLabelViewList.setSecondaryText(stationObject.media_type);

        }

        // Appends only the non-empty parts. For example, location Paris, region IDF, genre Jazz
        // and language French give "Paris(IDF) - Jazz - French"; with no region or genre it is
        // "Paris - French".
        String location = stationObject.location;
        if (stationObject.region_name != null && !stationObject.region_name.isEmpty()) {
            location += '(' + stationObject.region_name + ')';
        }

        if (stationObject.genre_name != null && !stationObject.genre_name.isEmpty()) {
            location += " - " + stationObject.genre_name;
        }

        if (stationObject.language != null && !stationObject.language.isEmpty()) {
            location += " - " + stationObject.language;
        }

        holder.StationDiscrption.setText(location);

        // The frequency part is added only when both frequency and band are present. For example,
        // mp3, 128, 101.1 and FM give "mp3 (128) | 101.1 FM"; a missing band gives "mp3 (128)".
        String streamInfo = stationObject.media_type + " (" + stationObject.bitrate + ")";
        if (stationObject.frequency == null || stationObject.frequency.equals("") || stationObject.band.equals("")) {
            holder.StationFreq.setText(streamInfo);
        } else {
            holder.StationFreq.setText(streamInfo + " | " + stationObject.frequency + " " + stationObject.band);
        }

        // Hidden first because rows are recycled; it is shown again below only for the station
        // that is playing.
        holder.ImageView_play.setVisibility(View.GONE);

        // The animated equaliser appears only while PlayerService reports PLAYING and the station
        // codes match.
        if (PlayerService.status != null && PlayerService.status.equals("PlaybackStatus_PLAYING")) {
            if (PlayerService.StationListenInfo.station_code.equals(stationObject.station_code)) {
                holder.ImageView_play.setVisibility(View.VISIBLE);
                Glide.with(context).asGif()
                        .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .load(R.raw.equilizer)
                        .into(holder.ImageView_play);
            }
        }

        final String logo = stationObject.logo;
        // The logo URL is stored as the view tag, so rebinding a row that already shows this logo
        // skips a new Glide load.
        if (holder.thumbnail.getTag() != null && holder.thumbnail.getTag().equals(logo)) {
            // dont reload the image.
        } else {
            Glide.with(context).load(logo).placeholder(R.drawable.logo).into(holder.thumbnail);
            holder.thumbnail.setTag(logo);
        }

        // The handle starts a drag on ACTION_DOWN. Returning false leaves the touch event to other
        // handlers.
        if (!isMultiSelect) {
            holder.ImageViewReorder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }


            });
        }

        // Slides the card in when its position is beyond every position shown so far.
        setAnimation(holder.card_view, position);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at tap time rather than captured at bind time, so moves and
                // removals since binding do not send the tap to the wrong station.
                startPlayer(holder.getLayoutPosition());
            }
        });
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                startPlayer(holder.getLayoutPosition());

            }
        });

    }

    /**
     * In multi-select a tap toggles selection. Otherwise it plays the station at this position in
     * the shown list, or shows the recording alert while the player is recording. Exceptions, such
     * as a stale position, are swallowed.
     */
    private void startPlayer(int position){
        try {
            if (isMultiSelect) {
                FavouriteStationsV2.this.multiSelect(position);
            }
            else {
                // Takes the station from the shown list, which is the filtered copy while a filter
                // is active, not from itemsList.
                Station s = mAdapter.getFilterList().get(position);
                if (PlayerService.radioPlayer!= null && PlayerService.radioPlayer.isRecording()) {
                    Database.AlertifRecord(getActivity(), s);
                }
                else{
                    StartPlayerThread streamPlay = new StartPlayerThread(context, s);
                    new Thread(streamPlay).start();
                }


            }
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        }
        catch (Exception e){
        }

    }

    /**
     * Here is the key method to apply the animation
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's
        // animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_animation_from_bottom);
            viewToAnimate.startAnimation(animation);
            // Because lastPosition only increases, scrolling back up or rebinding after a notify
            // does not replay the animation.
            lastPosition = position;
        }
    }

    /**
     * Counts the list being shown, which may be a filtered subset of itemsList.
     */
    @Override
    public int getItemCount() {
        return StationList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the shown list; multiSelect only
     * rejects negative positions before calling this.
     */
    public Station getItem(int position) {
        Log.i("getItem","" +position);
        return StationList.get(position);
    }

    /**
     * Keeps the given list object itself and redraws every row so the highlights match it.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;

        notifyDataSetChanged();
    }

    /**
     * Uses StationId as the stable id, as required by setHasStableIds(true) in onCreateView.
     */
    public long getItemId(int position) {
        Log.i("Position", "" + position);


        return StationList.get(position).StationId;


    }

}
    /**
     * Splits a fixed spacing among grid columns so every tile gets the same total horizontal gap.
     * With includeEdge set, the outer edges also get the full spacing, and the first row gets it
     * on top.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Left and right offsets come from the item's column. For example, with spanCount 3,
         * spacing 30 and includeEdge, columns 0, 1 and 2 get left 30, 20, 10 and right 10, 20, 30.
         * Without includeEdge they get left 0, 10, 20 and right 20, 10, 0, and only rows after the
         * first get a top offset.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Inflates the activity_main menu into the contextual bar; returning true lets the action mode
     * start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Hides the support action bar while the contextual bar is shown; returning false means the
     * menu was not changed here.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        ((AppCompatActivity ) getActivity()).getSupportActionBar().hide();

        return false;
    }

    /**
     * The delete item selects every station in itemsList. The deleteAll item asks for confirmation
     * and then removes the selected stations from the favourites and from the list. Other items
     * are not handled and return false.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Rebuilds the selection in place from every row's StationId, so the adapter, which
            // holds this same list, highlights all rows.
            case R.id.delete:
                try {
                    selectedIds.clear();
                    for (Station data : itemsList) {
                        selectedIds.add(data.StationId);
                    }
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                    mAdapter.setSelectedIds(selectedIds);
                }catch (Exception e){

                }


                return true;

            // When sync permission is on, an extra warning is added, because checkAutoSynchro
            // below runs after removal and uses the favourites-changed flag.
            case R.id.deleteAll:
                String extra_message = "";
                if (Database.getSyncPermission(context)) {
                    extra_message = getString(R.string.auto_sync_enabled_alert);
                }

                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(getResources().getString(R.string.delete_selected))
                        .setMessage(getResources().getString(R.string.confirm_select_delete) + "\n " + extra_message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Removes each selected station from the database first, then from
                                // the in-memory list below, so the view can be refreshed without
                                // reading the table again.
                                for (Station data : itemsList) {
                                    if (selectedIds.contains(data.StationId)) {
                                        Database.RemoveFromFavourites(context, data.StationId);
                                    }
                                }
                                // Looks each id up again, because every removal shifts the
                                // positions of the items after it.
                                for (int i : selectedIds) {
                                    int position = findItemByCode(i);
                                    Log.i("POSITION",""+position);
                                    if (position > -1) {
                                        itemsList.remove(position);
                                    }
                                }
                                // A non-empty selection records the change time and reruns the
                                // auto-sync check.
                                if(selectedIds.size() > 0) {
                                    Database.setLastUpdate(context);
                                    checkAutoSynchro();
                                }

                                // Refreshes the empty-state panel and hands the trimmed itemsList
                                // to the adapter; finishing the action mode then clears the
                                // selection.
                                loadView();
                                actionMode.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if(dialog!=null && dialog!=null){
                                    dialog.dismiss();
                                }
                                actionMode.finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * Shows the empty panel when itemsList is empty, hides the progress bar and gives the adapter
     * the full list.
     */
    private void loadView() {
        if (itemsList.size() == 0) {
            no_favourites.setVisibility(View.VISIBLE);
        } else {
            no_favourites.setVisibility(View.GONE);

        }
        progressBar.setVisibility(View.GONE);
        mAdapter.updateList(itemsList);

    }

    /**
     * Restores the action bar and resets multi-select: a new empty selection, and the adapter is
     * handed its own empty list so every highlight disappears.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((AppCompatActivity ) getActivity()).getSupportActionBar().show();
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<Integer>());
        Log.i("onDestroyActionMode","true");
    }

    /**
     * Converts dp to pixels with rounding; for example, 8dp at density 2.625 gives 21.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Reads isSortEnabled from the Sort_station_Setting preferences. Any value other than "0"
     * means the list is sorted by name and manual reordering is undone on drop.
     */
    private boolean SortStation(){
        String Value = getActivity().getSharedPreferences("Sort_station_Setting", Context.MODE_PRIVATE)
                .getString("isSortEnabled", DefaultSortStations);
        Log.i("GetScreenSort_station",""+Value);
        if(!Value.equals("0")) {
            // enabled
            return true;
        }
        else{
            return false;
        }
    }
    private Thread tLoader;
    /**
     * Reloads itemsList from the station table on the calling thread and updates the views through
     * runOnUiThread. Duplicates are removed first. Rows are read by column position, so the column
     * order in the table must match the constructor arguments.
     */
    private void ThreadLoader(){
        try {
            // Duplicates are removed in the database before reading, so each station reaches
            // itemsList once even after downloads that add one row per listen link.
            Database.removeFavDuplicate(context);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            Log.i("GetDataStations", "CALLED");
            // The list is cleared in place, not replaced, because the adapter may hold this same
            // list object.
            itemsList.clear();

            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();

            final Cursor c;
            // Name sorting and manual order use different keys: name ASC, or inserted_at DESC,
            // where the most recently inserted row comes first.
            if(!SortStation()){
                c = sqLiteDatabase.query("station", null, null,
                        null, null, null, "inserted_at DESC");
            }
            else{
                c = sqLiteDatabase.query("station", null, null,
                        null, null, null, "name ASC");
            }



            while(c.moveToNext()) {

                int StationId=c.getInt(0);
               String station_code=c.getString(1);
                String name=c.getString(2);
                String slogan=c.getString(3);
                String frequency=c.getString(4);
                String band=c.getString(5);
                String url=c.getString(6);
                String twitter_id=c.getString(7);
                String logo=c.getString(8);
                String location=c.getString(9);
                String country_code=c.getString(10);
                String description=c.getString(11);
                String email=c.getString(12);
                String phone=c.getString(13);
                String mailing_address=c.getString(14);
                String language=c.getString(15);
                String language_id=c.getString(16);
                String genre_id=c.getString(17);
                String genre_name=c.getString(18);
                String region_id=c.getString(19);
                String region_name=c.getString(20);
                String tz=c.getString(21);
                String tz_offset=c.getString(22);
                String content_classification=c.getString(23);
                int link_id=c.getInt(24);
                String listen_url=c.getString(25);
                String bitrate=c.getString(26);
                String media_type=c.getString(27);
                String is_direct=c.getString(28);
                long inserted_at=c.getLong(29);


                Station s = new Station(
                        StationId,station_code,
                        name,slogan,frequency,band,url,
                        twitter_id,logo,location,country_code,
                        description,email,
                        phone,mailing_address,language,language_id,
                        genre_id,genre_name,
                        region_id,region_name,
                        tz,tz_offset,
                        content_classification,
                        link_id,
                        listen_url,
                        bitrate,
                        media_type,
                        is_direct,null);
               itemsList.add(s);
                // Marks the row whose listen_url matches the URL being played; if several rows
                // match, the last one wins.
                if(PlayerService.isPlaying && PlayerService.currentStationURL.equals(s.listen_url)){
                    CurrentPlayingPosition=itemsList.size()-1;
                    Log.e("CurrentPlayingPosition", " "+ CurrentPlayingPosition);
                }

            }
            c.close();
            sqLiteDatabase.close();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();

        }
        catch(Exception e){

        }
        finally{
            // Closes the database even when reading failed; closing it a second time after the
            // normal close is allowed.
            sqLiteDatabase.close();
        }
        // The views are updated with whatever was read, so a failure part way through shows the
        // rows read so far.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (itemsList.size() == 0) {
                    no_favourites.setVisibility(View.VISIBLE);
                } else {
                    no_favourites.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                mAdapter.updateList(itemsList);
                if (CurrentPlayingPosition != -1) {
                    recyclerView.scrollToPosition(CurrentPlayingPosition);
                }
            }
        });
    }
    /**
     * Synchronized, so two reloads started from different threads do not interleave their clearing
     * and filling of itemsList.
     */
    public synchronized void GetDataStations() {

        ThreadLoader();

    }

    /**
     * Runs SaveTheNewOrder on a background thread, starting one only when there is none or the
     * last one has finished.
     */
    private void SaveNewOrderThread(){

        if(tSaveOrder== null) {
            tSaveOrder = new Thread(new Runnable() {
                @Override
                public void run() {
                    SaveTheNewOrder();
                }
            });
            tSaveOrder.start();
        }
        else if(tSaveOrder!=null && !tSaveOrder.isAlive()){
            tSaveOrder = new Thread(new Runnable() {
                @Override
                public void run() {
                    SaveTheNewOrder();
                }
            });
            tSaveOrder.start();
        }

    }
    //Save New Order
    private synchronized void SaveTheNewOrder() {
        // Rewrites the station table in the current itemsList order. Touches are blocked and a red
        // progress bar is shown until the write ends. Afterwards it redraws, records the update
        // time and reruns the auto-sync check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.getProgressDrawable().setColorFilter(
                        Color.RED, PorterDuff.Mode.SRC_IN);
                progressBar.setVisibility(View.VISIBLE);
                // FLAG_NOT_TOUCHABLE keeps the user from dragging or tapping while the table is
                // empty or being refilled.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            }
        });
        stationSqlHelper = new StationSqlHelper(getContext());
        SQLiteDatabase writableDatabase = stationSqlHelper.getWritableDatabase();
        // Reads itemsList, which the adapter's drag swaps have reordered in place, because
        // loadView and ThreadLoader hand the adapter this list itself.
        final int size = itemsList.size();
        //Clearing all database
        Database.ClearDatabaseTable(context);
        // Inserts from the last item to the first, the same order LoadBackup uses for its reversed
        // restore.
        for (int i = size - 1; i >= 0; i--) {
            Station station = itemsList.get(i);
            Database.InsertStation(context,writableDatabase, station);
        }
        writableDatabase.close();
        //Save last time of updating

        if(getActivity()!= null) {
            // The touch block is lifted only when the activity is still there; after a detach the
            // write has already finished and nothing on screen is changed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    progressBar.setVisibility(View.GONE);
                    //updating the GUI
                    mAdapter.notifyDataSetChanged();
                    Database.setLastUpdate(context);
                    checkAutoSynchro();
                }
            });
        }

    }

    /**
     * Closes the filter when the fragment is paused, so it comes back showing the full list.
     */
    @Override
    public void onPause() {
        FilterGone();
        super.onPause();
    }

    //Showing Snackbar
    Snackbar snackbar;
    /**
     * Shows a snackbar with white text whose "Save" action only dismisses it.
     */
    public void showSnackbarSynchro(View rootView, String msg, int duration) {
        snackbar = Snackbar.make(rootView, msg, duration);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction("Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();

            }
        });
        snackbar.show();
    }

    /**
     * Showing snackbar after Moving to new position
     * @param rootView
     * @param msg
     * @param duration
     */
    public void showSnackbar(View rootView, String msg, int duration) {
        // Shows the snackbar used by the reorder menu item; tapping its save action writes the new
        // order, records the update time and hides the drag handles.
        snackbar = Snackbar.make(rootView, msg, duration);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction(R.string.snack_bar_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                //Save Order
                SaveNewOrderThread();
                // Set saved last update
                Database.setLastUpdate(context);

                reorderIcon=false;
                mAdapter.showReorderIcon();
            }
        });
        snackbar.show();
    }
    /**
     * EventBus delivers events only between onStart and onStop, so playback and sync events while
     * stopped are not received here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Playback status events only redraw rows so the equaliser follows the current state.
     * SyncDataStations reloads from the database. newStations reads the counts and time from
     * LastStationChecker.jObj for the banner.
     */
    @Subscribe
    public void onEvent(String event) {
        switch (event) {
            case "PlaybackStatus_PAUSED":
                mAdapter.notifyDataSetChanged();
                break;
            case "SyncDataStations":
                GetDataStations();
                mAdapter.notifyDataSetChanged();
                Log.i("onEvent", "SyncDataStations");
                break;
            case "newStations":
                try {
                    int insert = LastStationChecker.jObj.getInt("insert");
                    int update = LastStationChecker.jObj.getInt("update");
                    // last_update is read as a string and parsed into seconds; checkNewRadio
                    // converts it to milliseconds. A missing key is swallowed and no banner is
                    // shown.
                    checkNewRadio(Long.valueOf(LastStationChecker.jObj.getString("last_update")), insert, update);
                } catch (JSONException e) {
                }
                break;
            case "PlaybackStatus_LOADING":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_ERROR":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_IDLE":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_STOPPED":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_PLAYING":
                mAdapter.notifyDataSetChanged();
                Log.i("onEvent", "PLAYING");
                break;
            default:
                break;
        }
    }

    private void ClearnImageCache() {
    }

    private void TapTargetInfo(View view) {
    }

    /**
     * Uploads jsonObject (user id, station ids and the clear flag) to the sync URL. It first
     * checks that the server is reachable and not in maintenance, then shows a toast chosen from
     * the reply's Code field. The dialog shown in onPreExecute is the shared field instance.
     */
    private class SendFouvritesToCloud extends AsyncTask<Void, Void, Void> {
        boolean ErrorParsing = false;
        boolean TestConnection=true;
        String Message="";
        // show progress dialog before uploading the favourites
        @Override
        protected void onPreExecute() {

            // The orientation is locked so a rotation does not recreate the activity while the
            // shared dialog is up; every exit path calls SenSorDetection to release it.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog.setTitle(Title1);
            dialog.setMessage(MessageDialog1);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            // Cancel here stops only this upload task, through the field that holds it; it does
            // not touch the shared Cancel flag.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendFouvritesToCloud.cancel(true);
                    if(dialog!=null && dialog!=null){
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();

            Log.i("preexecute", "WAIT.......");
        }

        @Override
        protected Void doInBackground(Void... param) {

            try{
                // A server that cannot be reached ends the task early; onPostExecute sees
                // TestConnection false and reports Error02.
                TestConnection= Database.IsServerAlive(Database.StationsFavouriteUrl,Database.PORT);
                if(!TestConnection){
                    SenSorDetection();
                    return null;
                }
                //check maintenance mode
                Message=Database.CheckMaintenance(Database.StationsSearch2);

                // A non-empty maintenance message ends the task early; onPostExecute shows that
                // message as the toast.
                if(Message.length()>0){
                    SenSorDetection();
                    return null;
                }
                //Sending favorite stations
                jObj = Database.SendJsonObject(Database.StationsSynchroUrl, "synchro", jsonObject);
                //Getting Response from server
                Log.i("doInBackground--->", "" + jObj);

                // No reply at all is treated as a parse error, which onPostExecute reports as
                // Error03.
                if (jObj == null) {
                    Log.i("doInBackground", ""+jObj);
                    ErrorParsing = true;
                    SenSorDetection();
                    return null;
                }

            } catch (Exception e) {
                Log.i("errorrr", e.getMessage());

            }

            SenSorDetection();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

                // The dialog is dismissed first, so every later branch only shows a toast.
                if(dialog!=null){
                    dialog.dismiss();
                }
            //Checking Internet Connectivity
            if(!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                // Network availability is checked after the request has already run, so a lost
                // connection is reported in place of any server result.
                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                if(dialog!=null && dialog!=null){
                    dialog.dismiss();
                }
                SenSorDetection();
                return;
            }
            //Checking Server Connectivity
            if(!TestConnection) {
                Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
                return;
            }
            //Server maintenance issue
            if(Message.length()>0){
                if(dialog!=null && dialog!=null){
                    dialog.dismiss();
                }
                Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                SenSorDetection();
                return;
            }

            Log.i("onPostExecute", "Done");
            //Checking if Json Error
            if (ErrorParsing) {

                Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
            }
            else {
                // A reply without a Result key leaves Result null, which is reported as Error02.
                String Result=null;
                String Code=null;
                //getting response from server
                try {
                    Log.e("jObj",""+jObj);
                    Result= jObj.getString("Result").toString();
                    Code= jObj.getString("Code").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(Result==null){
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_LONG).show();
                }
                else {
                    String Message = "";
                    // Code -2 and -1 pick the two error texts; code 1 shows success with the Count
                    // value, or "0" when Count is missing; any other code shows an empty toast.
                    if (Code.equals("-2"))
                        Message = SynchroDialog_Upload_Message_Error1;
                    if (Code.equals("-1"))
                        Message = SynchroDialog_Upload_Message_Error2;
                    if (Code.equals("1")) {
                        String counter="0";
                        try {
                         counter= jObj.getString("Count").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String CountMessage="";
                        CountMessage=SynchroDialog_Upload_Message_Success1+" "+counter+" "+SynchroDialog_Upload_Message_Success2;
                        Toast.makeText(context,CountMessage, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();

                }
            }
            SenSorDetection();
        }



    }
    /**
     * Sends the user id and local station ids to the favourites URL and parses the returned
     * stations into Stations_download. Progress goes to the shared dialog. On success,
     * onPostExecute optionally clears the local table and calls ForceLoadLogo(0).
     */
    private class DownloadStations extends AsyncTask<Void, Integer, Void> {

        /**
         * ClearLocal is set by DOWNLOAD's No answer before execute runs; when true, the table and
         * image cache are cleared only after a successful parse.
         */
        boolean ErrorParsing = false, ClearLocal = false;
        boolean TestConnection=true;
        String Message="";
        // show progress dialog before downloading the stations
        @Override
        protected void onPreExecute() {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
            dialog.setTitle(Title);
            dialog.setMessage(MessageDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);

                // Sets the shared Cancel flag, closes the dialog and cancels this task through the
                // downloadStations field.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Cancel=true;
                        if(dialog!=null && dialog!=null){
                            dialog.dismiss();
                        }
                        downloadStations.cancel(true);
                    }

                });

            dialog.show();
            Log.i("preexecute Stations", "WAIT.......");
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

                // Runs on the UI thread with values from publishProgress in the parse loop.
                dialog.setProgress(progress[0]);

        }

        @Override
        protected Void doInBackground(Void... param) {

            JSONArray jsonArray ;
            final int TotalStation;




            try {

                TestConnection= Database.IsServerAlive(Database.StationsFavouriteUrl,Database.PORT);
                if(!TestConnection){
                    SenSorDetection();
                    return null;
                }
                Message=Database.CheckMaintenance(Database.StationsSearch2);
                //Checkin if the server is on maintenance mode
                if(Message.length()>0){
                    SenSorDetection();
                    return null;
                }
                //calling the json method
                jsonObjectDownload.put("user_id", Database.GetSavedUserId(context));
                // The ids come from Stations_upload, so GetDataStations_synchro must have run;
                // DOWNLOAD's No answer empties it, which sends an empty array.
                jsonObjectDownload.put("StationsId", GetStationsId());
                jObj = Database.SendJsonObject(Database.StationsFavouriteUrl, "synchroDownload", jsonObjectDownload);

                if (jObj == null) {
                    ErrorParsing = true;
                    Log.i("Error", "Error JSON");
                    SenSorDetection();
                    return null;
                }
                jsonArray = jObj.getJSONArray("Station");
                Log.e("JSONDOWNLOAD : ","JSONArray:"+jsonArray +" "+jsonArray.length());

                TotalStation=jsonArray.length();
                Log.e("JSONDOWNLOAD : ","JSONArray:"+TotalStation +" "+Cancel);

                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(MessageDownloading + TotalStation + " "+MessageStations);
                    }
                });
                // Clears any earlier cancel, including one from a previous dialog, just before the
                // loop; a cancel pressed before this point is therefore ignored.
                Cancel=false;
                Stations_download.clear();

                for (int i = 0, l = jsonArray.length(); i < l; i++) {
                    if(Cancel){
                        break;
                    }
                    //updating progress bar
                    double Progress=((double)i/(double)TotalStation)*100;
                    // Adds 1 so the first station already shows movement; for example, 4 stations
                    // publish 1, 26, 51 and 76.
                    publishProgress((int)Progress+1);
                    // Storing each json item into variable

                    JSONObject jsonStation = jsonArray.getJSONObject(i);
                    Log.e("jsonCountry","jsonCountry:"+jsonStation);
                    int StationId=jsonStation.getInt("id");
                    String station_code=jsonStation.getString("station_code");
                    String name=jsonStation.getString("name");
                    String slogan=jsonStation.getString("slogan");
                    String frequency=jsonStation.getString("frequency");
                    String band=jsonStation.getString("band");
                    String url=jsonStation.getString("url");
                    String twitter_id=jsonStation.getString("twitter_id");
                    String logo=jsonStation.getString("logo");
                    String location=jsonStation.getString("location");
                    String country_code=jsonStation.getString("countryCode");
                    String description=jsonStation.getString("description");
                    String email=jsonStation.getString("email");
                    String phone=jsonStation.getString("phone");
                    String mailing_address=jsonStation.getString("mailing_address");
                    String language=jsonStation.getString("language");
                    String language_id=jsonStation.getString("language_id");
                    String genre_id=jsonStation.getString("genre_id");
                    String genre_name=jsonStation.getString("genre_name");
                    String region_id=jsonStation.getString("region_id");
                    String region_name=jsonStation.getString("region_name");
                    String tz=jsonStation.getString("tz");
                    String tz_offset=jsonStation.getString("tz_offset");
                    String content_classification=jsonStation.getString("content_classification");
                    // These defaults are used only if the listen array is empty, and in that case
                    // no Station is added at all.
                    int link_id=0;
                    String listen_url="";
                    String bitrate="";
                    String media_type="";
                    String is_direct="";
                    JSONArray jsonArray1=jsonStation.getJSONArray("listen");

                    // Each listen link produces its own Station with the same id and metadata, so
                    // a station with three links adds three entries.
                    for (int j = 0; j < jsonArray1.length(); j++)
                    {
                        JSONObject jsonListen = jsonArray1.getJSONObject(j);


                        link_id=jsonListen.getInt("link_id");
                        // listen_url arrives encrypted and is turned into a stream address by
                        // Security.decrypt before the Station is built.
                        listen_url=Security.decrypt(jsonListen.getString("listen_url"),"YOUR_16_CHAR_KEY");
                        bitrate=jsonListen.getString("bitrate");
                        media_type=jsonListen.getString("media_type");
                        is_direct=jsonListen.getString("is_direct");
                        Log.i("listen_url",""+listen_url);

                        Station s = new Station(
                                StationId,station_code,
                                name,slogan,frequency,band,url,
                                twitter_id,logo,location,country_code,
                                description,email,
                                phone,mailing_address,language,language_id,
                                genre_id,genre_name,
                                region_id,region_name,
                                tz,tz_offset,
                                content_classification,
                                link_id,
                                listen_url,
                                bitrate,
                                media_type,
                                is_direct,null);

                        Stations_download.add(s);

                    }

                }	// End Loop json array

            } catch (Exception e) {
                e.printStackTrace();
                // Any JSON or decryption failure marks the whole download as failed, even when
                // some stations were already parsed.
                ErrorParsing = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                Log.i("onPostExecute station", "Done:" + itemsList.size());
                Log.i("Downloading LOGO", "STARTING...." + TestConnection);
                //Checking Internet Connectivity
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();
                    }
                    SenSorDetection();
                    return;
                }
                //Checking Server Connectivity
                if (!TestConnection) {
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();
                    }

                    Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();
                    }
                    SenSorDetection();
                    return;
                }
                //Server maintenance problem..
                if (Message.length() > 0) {
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();

                    }
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    SenSorDetection();
                    return;
                }
                //Checkin if there is an error while getting data
                if (ErrorParsing) {

                    // A parse failure shows Error03 and finishes the hosting activity, leaving the
                    // local table untouched.
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    // Clearing happens only here, after a successful parse, so the No answer in
                    // DOWNLOAD replaces the favourites only when data actually arrived.
                    if (ClearLocal) {
                        Database.ClearDatabaseTable(context);
                        ClearnImageCache();
                    }
                    // 0 makes ForceLoadLogo keep existing rows and treat an empty reply as
                    // success.
                    ForceLoadLogo(0);

                }
            }catch(Exception e){

            }
        }
    }
    /**
     * Same flow as DownloadStations but against the upgrade URL. It first clears Glide's disk
     * cache, and on success calls ForceLoadLogo(1), which replaces the whole table with the
     * server's versions of the local stations.
     */
    private class UpGradeStations extends AsyncTask<Void, Integer, Void> {

        boolean ErrorParsing = false;
        boolean TestConnection=true;
        String Message="";
        // show progress dialog before downloading the stations
        @Override
        protected void onPreExecute() {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
            dialog.setTitle(Title);
            dialog.setMessage(MessageDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Cancel=true;
                    if(dialog!=null && dialog!=null){
                        dialog.dismiss();
                    }
                    upGradeStations.cancel(true);
                }

            });

            dialog.show();
            Log.i("preexecute Stations", "WAIT.......");
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

            dialog.setProgress(progress[0]);

        }

        @Override
        protected Void doInBackground(Void... param) {

            JSONArray jsonArray ;
            final int TotalStation;




            // Glide's clearDiskCache must run off the main thread, which is why it is called here
            // in doInBackground.
            try {
                //Empty Image Cahce
                Glide.get(getContext()).clearDiskCache();
                TestConnection= Database.IsServerAlive(Database.UpGradeFavStationUrl,Database.PORT);
                if(!TestConnection){
                    SenSorDetection();
                    return null;
                }
                Message=Database.CheckMaintenance(Database.StationsSearch2);
                //Checkin if the server is on maintenance mode
                if(Message.length()>0){
                    SenSorDetection();
                    return null;
                }
                //calling the json method
                jsonObjectDownload.put("user_id", Database.GetSavedUserId(context));
                jsonObjectDownload.put("StationsId", GetStationsId());
                // Sends the same user id and station-id payload as a download, but to
                // UpGradeFavStationUrl.
                jObj = Database.SendJsonObject(Database.UpGradeFavStationUrl, "synchroDownload", jsonObjectDownload);

                if (jObj == null) {
                    ErrorParsing = true;
                    Log.i("Error", "Error JSON");
                    SenSorDetection();
                    return null;
                }
                jsonArray = jObj.getJSONArray("Station");
                Log.e("JSONDOWNLOAD : ","JSONArray:"+jsonArray +" "+jsonArray.length());

                TotalStation=jsonArray.length();
                Log.e("JSONDOWNLOAD : ","JSONArray:"+TotalStation +" "+Cancel);

                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(MessageDownloading + TotalStation + " "+MessageStations);
                    }
                });
                Cancel=false;
                Stations_download.clear();

                for (int i = 0, l = jsonArray.length(); i < l; i++) {
                    if(Cancel){
                        break;
                    }
                    //updating progress bar
                    double Progress=((double)i/(double)TotalStation)*100;
                    publishProgress((int)Progress+1);
                    // Storing each json item into variable

                    JSONObject jsonStation = jsonArray.getJSONObject(i);
                    Log.e("jsonCountry","jsonCountry:"+jsonStation);
                    int StationId=jsonStation.getInt("id");
                    String station_code=jsonStation.getString("station_code");
                    String name=jsonStation.getString("name");
                    String slogan=jsonStation.getString("slogan");
                    String frequency=jsonStation.getString("frequency");
                    String band=jsonStation.getString("band");
                    String url=jsonStation.getString("url");
                    String twitter_id=jsonStation.getString("twitter_id");
                    String logo=jsonStation.getString("logo");
                    String location=jsonStation.getString("location");
                    String country_code=jsonStation.getString("countryCode");
                    String description=jsonStation.getString("description");
                    String email=jsonStation.getString("email");
                    String phone=jsonStation.getString("phone");
                    String mailing_address=jsonStation.getString("mailing_address");
                    String language=jsonStation.getString("language");
                    String language_id=jsonStation.getString("language_id");
                    String genre_id=jsonStation.getString("genre_id");
                    String genre_name=jsonStation.getString("genre_name");
                    String region_id=jsonStation.getString("region_id");
                    String region_name=jsonStation.getString("region_name");
                    String tz=jsonStation.getString("tz");
                    String tz_offset=jsonStation.getString("tz_offset");
                    String content_classification=jsonStation.getString("content_classification");
                    int link_id=0;
                    String listen_url="";
                    String bitrate="";
                    String media_type="";
                    String is_direct="";
                    JSONArray jsonArray1=jsonStation.getJSONArray("listen");

                    for (int j = 0; j < jsonArray1.length(); j++)
                    {
                        JSONObject jsonListen = jsonArray1.getJSONObject(j);


                        link_id=jsonListen.getInt("link_id");
                        // Same decryption step as in DownloadStations; the listen URL is stored
                        // decrypted.
                        listen_url=Security.decrypt(jsonListen.getString("listen_url"),"AES_KEY_PLACEHOLDER");
                        bitrate=jsonListen.getString("bitrate");
                        media_type=jsonListen.getString("media_type");
                        is_direct=jsonListen.getString("is_direct");
                        Log.i("listen_url",""+listen_url);

                        Station s = new Station(
                                StationId,station_code,
                                name,slogan,frequency,band,url,
                                twitter_id,logo,location,country_code,
                                description,email,
                                phone,mailing_address,language,language_id,
                                genre_id,genre_name,
                                region_id,region_name,
                                tz,tz_offset,
                                content_classification,
                                link_id,
                                listen_url,
                                bitrate,
                                media_type,
                                is_direct,null);

                        Stations_download.add(s);

                    }

                }	// End Loop json array

            } catch (Exception e) {
                e.printStackTrace();
                ErrorParsing = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                Log.i("onPostExecute station", "Done:" + itemsList.size());
                Log.i("Downloading LOGO", "STARTING...." + TestConnection);
                //Checking Internet Connectivity
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();
                    }
                    SenSorDetection();
                    return;
                }
                //Checking Server Connectivity
                if (!TestConnection) {
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();
                    }

                    Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();
                    }
                    SenSorDetection();
                    return;
                }
                //Server maintenance problem..
                if (Message.length() > 0) {
                    if (dialog != null && dialog != null) {
                        dialog.dismiss();

                    }
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    SenSorDetection();
                    return;
                }
                //Checkin if there is an error while getting data
                if (ErrorParsing) {
                    // Unlike a failed download, a failed upgrade keeps the activity open and only
                    // closes the dialog, releases the orientation and shows Error03.
                    if (dialog != null)
                        dialog.dismiss();
                    SenSorDetection();
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();

                } else {

                    // 1 makes ForceLoadLogo empty the table first and treat an empty reply as an
                    // error, so an empty reply never wipes the favourites.
                    ForceLoadLogo(1);

                }
            }catch(Exception e){

            }
        }
    }
}
