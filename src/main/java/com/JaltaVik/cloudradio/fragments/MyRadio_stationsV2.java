/*
 * Shows the user's own radio stations from the local myradios table, plays one on tap, deletes a
 * multi-selection through an action mode, and synchronises the list with a server. onResume
 * reloads rows through GetDataStations and ThreadLoader into itemsList, which the inner
 * MyRadioAdapter displays, and into Stations_custom_upload, which a later upload serialises. The
 * arc menu's sync button leads to SynchMessage, then UPLOAD or DOWNLOAD, which start the
 * SendFouvritesToCloud or DownloadStations AsyncTask behind a 30-second watchdog; both tasks share
 * the dialog field and the jObj reply, and both lock the screen orientation until SenSorDetection
 * releases it. A finished download flows into InsertMyCustomStations, which writes each station
 * through InsertNewStation and reloads the list. EventBus string events redraw rows on playback
 * changes or reload the list after a background custom-radio sync.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.MyRadioActivity;
import com.JaltaVik.cloudradio.Activities.MyRadioActivity_update;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.CustomRadio;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ItemTouchHelperViewHolder;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.SyncData;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bvapp.arcmenulibrary.ArcMenu;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own ActionMode.Callback, so startActionMode(this) in onLongClicked routes
 * menu creation, preparation, item clicks and teardown to the four callback methods further down.
 */
public class MyRadio_stationsV2 extends Fragment implements android.view.ActionMode.Callback {

    FloatingActionMenu FloatingActionMenu_menu_options;
    FloatingActionButton menu_item_add_new;
    FloatingActionButton menu_item_synchro_custom;

    /**
     * Tooltip labels for the arc menu, filled in onCreateView before the button loop reads them;
     * index i labels the button drawn from ITEM_DRAWABLES[i], so both arrays must keep the same
     * length and order. Being static, it is shared by every instance and refilled on each
     * onCreateView.
     */
    private static final String STR[] = new String[2];
    ProgressBar progressBar;
    RelativeLayout no_favourites;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    List<String> MyCountryIso;
    Intent intent;
    private Thread tLoader;
    private ActionMode actionMode;
    /**
     * Set by the first long press and cleared only in onDestroyActionMode; while it is true, an
     * ordinary tap toggles the row's selection instead of starting playback.
     */
    private boolean isMultiSelect = false;
    /**
     * Holds the station_code of each checked row. multiSelect hands this same list object to the
     * adapter, so the adapter's highlights follow it; onLongClicked and onDestroyActionMode swap
     * in a new list rather than clearing this one.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Shared progress dialog. An upload reuses the instance built in onCreateView, each download
     * replaces it with a new one, and the 30-second watchdogs dismiss whichever instance the field
     * holds when they fire.
     */
    ProgressDialog dialog = null;
    /**
     * Filled by ThreadLoader with one CustomRadio per local row; GetCustomStationInfo serialises
     * it, so an upload sends whatever the last list reload read.
     */
    List<CustomRadio> Stations_custom_upload;
    /**
     * Receives the stations parsed from the download reply; cleared at the start of each parse and
     * read by InsertMyCustomStations.
     */
    List<CustomRadio> Stations_custom_download;

    /**
     * Upload request body, kept across uploads; each upload overwrites its user_id, StationsId and
     * clear keys before sending.
     */
    JSONObject jsonObject;
    /**
     * Download request body; only user_id is put into it, just before the request.
     */
    JSONObject jsonObjectDownload;
    String SynchroDialog_Upload_Message_Error1 = "";
    String SynchroDialog_Upload_Message_Error2 = "";
    String SynchroDialog_Upload_Message_Success1 = "";
    String SynchroDialog_Upload_Message_Success2 = "";
    String Bookmark_fragment_Please_refresh = "";
    /**
     * Last server reply, written by either background task; SendFouvritesToCloud.onPostExecute
     * reads Result, Code and Count from it, and null means SendJsonObject returned nothing.
     */
    JSONObject jObj = null;

    //DOWNLOAD DATA
    String Title, MessageDialog, Title1, MessageDialog1, cancelDialog;
    String SynchroDialog_synchro_failed_login;
    String Synchro_dialog_failed;
    //Progress Dialog
    boolean Cancel = false;
    /**
     * Handler created with the fragment. DownloadStations posts to it from its worker thread to
     * change the dialog on this handler's looper; the unnumbered Cancel flag above it is set by
     * the download dialog's cancel button and polled by both the parse loop and the insert loop.
     */
    private Handler ProgressHandler = new Handler();
    String Message_processing, Message_Loading, Message_stations, MessageDownloading;
    String MessageStations;
    String ArtistInfo_OK = "";
    SendFouvritesToCloud sendFouvritesToCloud;
    DownloadStations downloadStations;

    /**
     * Passed to the adapter as its StationList, so clearing or removing entries here changes what
     * the RecyclerView shows once notifyDataSetChanged runs.
     */
    List<Station> itemsList;

    public MyRadio_stationsV2() {
    }

    private MyRadioAdapter mAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Index 0 is the add-station button and index 1 the synchronise button, matching the switch on
     * position in onCreateView.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.ic_playlist_add_check_white_24dp,R.drawable.synchro};
    /**
     * Assigned in onCreateView and read by the tasks, dialogs, adapter callbacks and database
     * calls; being static, every instance sees the last value assigned.
     */
    static Context context;

    /**
     * Reloads the list on every resume, so stations added in MyRadioActivity or edited in
     * MyRadioActivity_update show up on return, then runs the auto-sync check.
     */
    @Override
    public void onResume() {
        super.onResume();
        GetDataStations();

        //AutoSynchroniseCustomstations
        checkAutoSynchroCustomRadio();

    }

    /**
     * Acts only when Database.getAllSyncPermissions returns true. It first pushes the changed
     * custom radios through SyncData.syncCustomRadio, then, if the TinyDB flag savedToken is
     * false, requests the Firebase instance-ID token asynchronously and hands it to
     * SyncData.saveToken. Nothing in this method sets savedToken, so the token request repeats on
     * each later call until that flag reads true.
     */
    private void checkAutoSynchroCustomRadio() {
        //AutoSynchroniseCustomstations
        if (Database.getAllSyncPermissions(context)) {
            SyncData.syncCustomRadio(context, Database.getCustomRadioChanged(context));

            TinyDB tinyDB = new TinyDB(context);
            Log.w("BookmarkSong", "savedToken" + tinyDB.getBoolean("savedToken"));
            if (!tinyDB.getBoolean("savedToken")) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                // A failed token request is only logged and nothing is saved,
                                // leaving the next call to try again.
                                if (!task.isSuccessful()) {
                                    Log.w("BookmarkSong", "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                String token = task.getResult().getToken();

                                SyncData.saveToken(context, token);
                            }
                        });
            }
        }
    }

    /**
     * Inflates the layout, copies the localized strings the tasks and dialogs need into fields,
     * builds the adapter with the listener that drives playback and multi-select, and wires the
     * arc menu. STR must be filled before the arc-menu loop, because each button's tooltip is read
     * from it by index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_radio_stations_v2, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        no_favourites = (RelativeLayout) view.findViewById(R.id.no_favourites);


        STR[0] = getString(R.string.my_radio_add_station);
        STR[1] = getString(R.string.BaseMenu_Synchronise);
        // context has to be set here, before the ProgressDialog below and before any adapter, menu
        // or task callback that reads it.
        context = getContext();

        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        Title = getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        Title1 = getResources().getString(R.string.SynchroDialog_synchro_Upload);
        MessageDialog1 = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        cancelDialog = getResources().getString(R.string.SynchroDialog_synchro_Cancel);
        SynchroDialog_synchro_failed_login = getResources().getString(R.string.SynchroDialog_synchro_failed_login);
        Synchro_dialog_failed = getResources().getString(R.string.Synchro_dialog_failed);

        //Upload
        SynchroDialog_Upload_Message_Error1 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error1);
        SynchroDialog_Upload_Message_Error2 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error2);
        SynchroDialog_Upload_Message_Success1 = getResources().getString(R.string.SynchroDialog_Upload_Message_Success1);
        SynchroDialog_Upload_Message_Success2 = getResources().getString(R.string.SynchroDialog_Upload_Message_Success2);
        jsonObject = new JSONObject();

        //Progress Dialog
        Message_processing = getResources().getString(R.string.Message_processing);
        Message_Loading = getResources().getString(R.string.Message_Loading);
        Message_stations = getResources().getString(R.string.Message_stations);
        MessageStations = getResources().getString(R.string.Message_stations);
        MessageDownloading = getResources().getString(R.string.Message_Downloading);

        ArtistInfo_OK = getResources().getString(R.string.ArtistInfo_OK);
        Stations_custom_upload = new ArrayList<>();
        Stations_custom_download = new ArrayList<>();
        jsonObjectDownload = new JSONObject();

        //DOWNLOAD DATA
        Title = getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        Title1 = getResources().getString(R.string.SynchroDialog_synchro_Upload);
        MessageDialog1 = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        cancelDialog = getResources().getString(R.string.SynchroDialog_synchro_Cancel);
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);


        // The list starts empty; rows arrive when onResume calls GetDataStations.
        itemsList = new ArrayList<>();
        Stations_custom_upload = new ArrayList<>();
        mAdapter = new MyRadioAdapter(getActivity(), itemsList, new MyRadio_stationsV2.ClickListener() {

            @Override
            public void onPositionClicked(int position, boolean isSelected) {
                // isSelected is true when the edit icon was tapped; the view holder has already
                // opened the edit screen, so this listener does nothing more for that tap.
                if (!isSelected) {
                    // Any exception, such as an index of -1 from a row that is being removed, is
                    // swallowed and the tap is dropped.
                    try {
                        if (isMultiSelect) {
                            multiSelect(position);
                        } else {
                            Station station = itemsList.get(position);
                            // While the player service reports a recording in progress, the tap
                            // only shows Database.AlertifRecord's prompt for this station instead
                            // of switching playback.
                            if ((PlayerService.radioPlayer != null) && PlayerService.radioPlayer.isRecording()) {
                                //Show The Message
                                Database.AlertifRecord(getActivity(), station);
                            } else {
                                //Do the play magic
                                StartPlayerThread startPlayerThread = new StartPlayerThread(context, station);
                                // StartPlayerThread is a Runnable started on its own new Thread,
                                // off the main thread.
                                Thread t = new Thread(startPlayerThread);
                                t.start();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onLongClicked(int position) {
                // The first long press creates a fresh selection list and starts the action mode;
                // later long presses skip this block because isMultiSelect is already true and
                // only toggle the row.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        actionMode = getActivity().startActionMode(MyRadio_stationsV2.this);
                    }
                }
                // Toggles the pressed row; multiSelect leaves the selection unchanged when
                // startActionMode returned null.
                multiSelect(position);
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.canScrollVertically(1);

        ArcMenu menu = (ArcMenu) view.findViewById(R.id.arcMenu);
        menu.showTooltip(true);
        menu.setToolTipBackColor(Color.WHITE);
        menu.setToolTipCorner(2);
        menu.setToolTipPadding(1);
        menu.setToolTipTextColor(Color.BLUE);
        menu.setAnim(300, 300, 3855, 3855, 3864, 3864);
        // One mini button is built per ITEM_DRAWABLES entry; position is copied into a final local
        // so each click listener keeps its own index rather than the loop variable.
        for (int i = 0, l = ITEM_DRAWABLES.length; i < l; i++) {
            final int position = i;
            com.bvapp.arcmenulibrary.widget.FloatingActionButton item = new com.bvapp.arcmenulibrary.widget.FloatingActionButton(getContext());
            item.setSize(com.bvapp.arcmenulibrary.widget.FloatingActionButton.SIZE_MINI);
            item.setIcon(ITEM_DRAWABLES[i]);
            item.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
            menu.setChildSize(item.getIntrinsicHeight());
            menu.addItem(item, STR[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            // When checkMaxCustomStation returns true the add screen is not
                            // opened; any message to the user comes from that call.
                            if(Database.checkMaxCustomStation(context))
                                return;

                            Intent intent = new Intent(context, MyRadioActivity.class);
                            getActivity().startActivity(intent);
                            break;
                        case 1:
                            // Opens the upload/download choice; the login check happens inside
                            // SynchMessage.
                            SynchMessage();
                            break;
                    }
                }
            });
        }

        return view;
    }


    /**
     * Releases the orientation lock set in the tasks' onPreExecute by requesting SENSOR and then
     * UNSPECIFIED. Both tasks call it on their exit paths, including from doInBackground, and any
     * exception, such as a null activity after the fragment has detached, is swallowed.
     */
    private void SenSorDetection() {
        try {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
        }

    }


    /**
     * Serialises Stations_custom_upload with Gson as ArrayList<CustomRadio> and reparses the text
     * into an org.json JSONArray so it can be nested in jsonObject. An empty list gives []. On a
     * JSONException it returns null, and org.json's put with a null value removes StationsId from
     * the request instead of storing null.
     */
    private JSONArray GetCustomStationInfo() {
        JSONArray jsonArray = null;

        try {
            Gson gson = new Gson();
            String json = gson.toJson(Stations_custom_upload, new TypeToken<ArrayList<CustomRadio>>() {
            }.getType());

            jsonArray = new JSONArray(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("DATATOSEND", "" + jsonArray);

        return jsonArray;
    }

    /**
     * Runs only when a user id other than DEFAULT_USER_ID is saved; otherwise it toasts the
     * login_synchro text. The positive button leads to UPLOAD, the negative to DOWNLOAD and the
     * neutral one only closes the dialog.
     */
    private void SynchMessage() {
        if (Database.GetSavedUserId(context) != Database.DEFAULT_USER_ID) {
            new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                    .setTitle(R.string.synchro_option)
                    .setMessage(R.string.synchro_with_server)
                    .setPositiveButton(R.string.synchro_upload, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (dialog != null)
                                if (dialog != null)
                                    dialog.dismiss();

                            UPLOAD();

                        }
                    })
                    .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.synchro_download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            if (dialog != null)
                                if (dialog != null)
                                    dialog.dismiss();

                            DOWNLOAD();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            Toast.makeText(context, R.string.login_synchro, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks a second question whose answer sets the clear field of the request: the positive button
     * sends clear 0 and the negative one clear 1, alongside user_id and the StationsId array from
     * GetCustomStationInfo. Each branch checks the saved user id again, then runs a new
     * SendFouvritesToCloud and arms a 30-second watchdog.
     */
    private void UPLOAD() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            if (Database.GetSavedUserId(context) == Database.DEFAULT_USER_ID) {
                                Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                            } else {
                                //User Info
                                jsonObject.put("user_id", Database.GetSavedUserId(context));
                                jsonObject.put("StationsId", GetCustomStationInfo());
                                jsonObject.put("clear", 0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("JSON", "jsonObject:" + jsonObject);
                        // A new task object is made each time because an AsyncTask instance can be
                        // executed only once.
                        sendFouvritesToCloud = new SendFouvritesToCloud();
                        sendFouvritesToCloud.execute();

                        //Show msg if there is no response
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public synchronized void run() {
                                if (sendFouvritesToCloud.getStatus() == AsyncTask.Status.RUNNING) {
                                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                    sendFouvritesToCloud.cancel(true);

                                    if (MyRadio_stationsV2.this.dialog != null)
                                        if (MyRadio_stationsV2.this.dialog != null)
                                            MyRadio_stationsV2.this.dialog.dismiss();
                                }
                            }
                        }, 30000);

                        break;

                    // Same steps as the positive branch except that clear is 1.
                    case DialogInterface.BUTTON_NEGATIVE:

                        //User Info
                        try {
                            if (Database.GetSavedUserId(context) == Database.DEFAULT_USER_ID) {
                                Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                            } else {
                                //User Info
                                jsonObject.put("user_id", Database.GetSavedUserId(context));
                                jsonObject.put("StationsId", GetCustomStationInfo());
                                jsonObject.put("clear", 1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("JSON", "" + jsonObject);
                        sendFouvritesToCloud = new SendFouvritesToCloud();
                        sendFouvritesToCloud.execute();

                        //Show msg if there is no response
                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public synchronized void run() {
                                if (sendFouvritesToCloud.getStatus() == AsyncTask.Status.RUNNING) {
                                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                    sendFouvritesToCloud.cancel(true);

                                    if (MyRadio_stationsV2.this.dialog != null)
                                        if (MyRadio_stationsV2.this.dialog != null)
                                            MyRadio_stationsV2.this.dialog.dismiss();


                                }
                            }
                        }, 30000);

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogBoxStyle);
        builder.setMessage(getResources().getString(R.string.dialog_synchro_fragment_download_keep_or_not)).setPositiveButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_no), dialogClickListener).show();
    }

    /**
     * Confirms the download. The positive button downloads while keeping local rows, because
     * ClearLocal stays false; the negative button sets ClearLocal before execute so the table is
     * emptied only after a successful download. Each branch needs a saved user id other than
     * DEFAULT_USER_ID and arms the same 30-second watchdog as UPLOAD.
     */
    private void DOWNLOAD() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {

                        if (Database.GetSavedUserId(context) == Database.DEFAULT_USER_ID) {
                            Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                        } else {
                            downloadStations = new DownloadStations();
                            downloadStations.execute();

                            //Show msg if there is no response
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public synchronized void run() {
                                    if (downloadStations.getStatus() == AsyncTask.Status.RUNNING) {
                                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                        downloadStations.cancel(true);

                                        if (MyRadio_stationsV2.this.dialog != null)
                                            if (MyRadio_stationsV2.this.dialog != null)
                                                MyRadio_stationsV2.this.dialog.dismiss();
                                    }
                                }
                            }, 30000);
                        }
                    }
                    break;

                    case DialogInterface.BUTTON_NEGATIVE: {
                        if (Database.GetSavedUserId(context) == Database.DEFAULT_USER_ID) {
                            Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                        } else {
                            // The table is emptied once the download succeeds. If the download
                            // fails or is cancelled, the list is kept.
                            dialog.dismiss();

                            downloadStations = new DownloadStations();
                            downloadStations.ClearLocal = true;
                            downloadStations.execute();

                            //Show msg if there is no response
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public synchronized void run() {
                                    if (downloadStations.getStatus() == AsyncTask.Status.RUNNING) {
                                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                        downloadStations.cancel(true);

                                        if (MyRadio_stationsV2.this.dialog != null)
                                            if (MyRadio_stationsV2.this.dialog != null)
                                                MyRadio_stationsV2.this.dialog.dismiss();
                                    }
                                }
                            }, 30000);

                        }
                    }
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogBoxStyle);
        builder.setMessage(getResources().getString(R.string.SynchroDialog_synchro_Message1)).setPositiveButton(getResources().getString(R.string.btn_yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.btn_no), dialogClickListener).show();
    }

    private void ClearnImageCache() {
    }


    //SYNCHRO USER STATION TO MYCLOUD
    private class SendFouvritesToCloud extends AsyncTask<Void, Void, Void> {
        /**
         * Flags for onPostExecute: ErrorParsing marks an exception or a null reply, TestConnection
         * the server reachability result, and Message holds any text from
         * Database.CheckMaintenance, which stops the request when non-empty.
         */
        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message = "";

        /**
         * Locks the screen orientation for the life of the task; SenSorDetection releases it. The
         * shared dialog becomes an indeterminate spinner whose cancel button cancels the task, and
         * a cancelled AsyncTask gets onCancelled instead of onPostExecute.
         */
        @Override
        protected void onPreExecute() {

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog.setTitle(Title1);
            dialog.setMessage(MessageDialog1);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendFouvritesToCloud.cancel(true);
                    if (dialog != null)
                        if (dialog != null)
                            dialog.dismiss();
                }
            });
            dialog.show();
            Log.i("preexecute", "WAIT.......");


        }


        /**
         * Runs off the main thread in this order: clear Glide's disk cache, which Glide requires
         * on a background thread, check the server, check the maintenance text, then post
         * jsonObject to the custom-station sync URL under the tag synchro. Each early return
         * leaves its flag set for onPostExecute to pick the message.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Glide.get(context).clearDiskCache();


                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (TestConnection) {

                    Message = Database.CheckMaintenance(Database.StationsSearch2);
                    if (Message.length() > 0) {
                        SenSorDetection();
                        return null;
                    }

                    jObj = Database.SendJsonObject(Database.StationsSynchroUrlCustomStation, "synchro", jsonObject);
                    Log.i("doInBackground--->", "" + jObj);

                    if (jObj == null) {
                        Log.i("doInBackground", "" + jObj);
                        ErrorParsing = true;
                        SenSorDetection();
                        return null;
                    }


                } else {
                    SenSorDetection();
                    return null;
                }

            } catch (Exception e) {
                ErrorParsing = true;
                Log.i("errorrr", e.getMessage());
            }
            SenSorDetection();
            return null;
        }

        /**
         * Picks one outcome by priority: no network (Error01), unreachable server (Error02),
         * maintenance text, ErrorParsing (Error03), and finally the Result and Code fields of
         * jObj. The dialog is dismissed before any of the later messages.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!(Database.isNetworkAvailable(connMgr))) {
                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                if (dialog != null)
                    dialog.dismiss();
                SenSorDetection();
                return;
            }

            if (dialog != null)
                dialog.dismiss();


            if (!TestConnection) {
                Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
            } else if (Message.length() > 0) {
                if (dialog != null)
                    if (dialog != null)
                        dialog.dismiss();
                Toast.makeText(context, Message, Toast.LENGTH_LONG).show();

                SenSorDetection();
            } else {
                Log.i("onPostExecute", "Done");
                if (ErrorParsing) {
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                } else {


                    // This Message is a local holding the Code value and hides the field of the
                    // same name. A missing Result or Code key throws JSONException, which is
                    // caught and leaves Result null, so the user sees Error02.
                    String Result = null, Message = null, MessageSuccess = "";

                    try {
                        Log.e("jObj", "" + jObj);
                        Result = jObj.getString("Result").toString();
                        Message = jObj.getString("Code").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (Result == null) {
                        Toast.makeText(context, Database.Error02, Toast.LENGTH_LONG).show();
                    } else {
                        // Code -2 and -1 select the two upload error texts and Code 1 the success
                        // text with the count; any other code leaves MessageSuccess empty and
                        // toasts it as it is.
                        if (Message.equals("-2")) {
                            MessageSuccess = SynchroDialog_Upload_Message_Error1;
                        }

                        if (Message.equals("-1")) {
                            MessageSuccess = SynchroDialog_Upload_Message_Error2;
                        }

                        if (Message.equals("1")) {
                            // A missing Count falls back to 0. For example, Count 7 gives Success1
                            // + " 7 " + Success2.
                            String AffectedRows;
                            try {
                                AffectedRows = jObj.getString("Count").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AffectedRows = "0";
                            }

                            MessageSuccess = SynchroDialog_Upload_Message_Success1 + " " + AffectedRows + " " + SynchroDialog_Upload_Message_Success2;

                            Toast.makeText(context, MessageSuccess, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, MessageSuccess, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                SenSorDetection();
            }

        }


    }

    //DOWNLOAD CUSTOM STATIONS
    private class DownloadStations extends AsyncTask<Void, Integer, Void> {
        /**
         * ClearLocal is set by DOWNLOAD's negative button before execute; onPostExecute empties
         * the custom table first only when it is true.
         */
        boolean ErrorParsing = false, ClearLocal = false;
        boolean TestConnection = true;
        String Message = "";


        /**
         * Replaces the shared dialog with a new, non-cancelable horizontal bar, so back and
         * outside taps do not close it. Its cancel button sets Cancel, which both the parse loop
         * and the insert loop check on each pass, then dismisses the dialog and cancels the task.
         */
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

                    Cancel = true;
                    if (dialog != null)
                        if (dialog != null)
                            dialog.dismiss();
                    downloadStations.cancel(true);
                }
            });
            dialog.show();
            Log.i("preexecute Stations", "WAIT.......");

        }


        /**
         * Runs on the main thread with the value passed to publishProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            dialog.setProgress(progress[0]);
        }

        /**
         * Performs the same cache, server and maintenance checks as the upload, then posts user_id
         * to the download URL under the tag synchroDownload and expects a Station array in the
         * reply. Each element becomes a CustomRadio in Stations_custom_download; a missing key
         * throws JSONException, which sets ErrorParsing and leaves the list partly filled.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {
                Glide.get(context).clearDiskCache();


                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (TestConnection) {

                    Message = Database.CheckMaintenance(Database.StationsSearch2);
                    if (Message.length() > 0)
                        SenSorDetection();
                    else {

                        jsonObjectDownload.put("user_id", Database.GetSavedUserId(context));
                        jObj = Database.SendJsonObject(Database.StationsSynchroUrlCustomStationDownload, "synchroDownload", jsonObjectDownload);

                        if (jObj == null) {
                            ErrorParsing = true;
                            Log.i("Error", "Error JSON");
                            SenSorDetection();
                        } else {

                            // Getting Array of Stations
                            JSONArray stationeArray = jObj.getJSONArray("Station");

                            // Category is never read from the reply and stays empty for every
                            // station.
                            String Url = "", Name = "", location = "", region_name = "", Category = "",
                                    media_type = "", genre_name = "", language = "", description = "", bitrate = "", logo = "", website = "";

                            final int TotalStation = stationeArray.length();

                            // Posted from the worker thread so the dialog changes on the handler's
                            // looper; it switches to a determinate bar whose message shows the
                            // total, for example the downloading text followed by 12 and the
                            // stations text.
                            ProgressHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setIndeterminate(false);
                                    dialog.setMessage(MessageDownloading + TotalStation + " " + MessageStations);

                                }
                            });

                            // Cancel is reset here, so a cancel left over from an earlier run does
                            // not stop this one; the list is cleared so only this reply gets
                            // inserted.
                            Cancel = false;
                            Stations_custom_download.clear();
                            // looping through All Stations
                            for (int i = 0; i < TotalStation; i++) {

                                if (Cancel) {
                                    break;
                                }

                                //progress bar
                                int progress = (int) (((double) i / TotalStation) * 100);
                                publishProgress(progress + 1);

                                JSONObject jsonStation = stationeArray.getJSONObject(i);
                                // Storing each json item in variable
                                Log.e("jsonCountry", "jsonCountry:" + jsonStation);
                                Url = jsonStation.getString("url");
                                Name = jsonStation.getString("name");
                                location = jsonStation.getString("location");
                                region_name = jsonStation.getString("region");
                                // The city value is read and discarded.
                                jsonStation.getString("city");
                                genre_name = jsonStation.getString("genre");
                                language = jsonStation.getString("language");
                                description = jsonStation.getString("description");
                                bitrate = jsonStation.getString("bitrate");
                                logo = jsonStation.getString("logourl");
                                media_type = jsonStation.getString("media_type");
                                website = jsonStation.getString("website");


                                CustomRadio stationdata = new CustomRadio(Url, Name, location, region_name, Category, media_type, genre_name, language, description, bitrate, logo, website);

                               Stations_custom_download.add(stationdata);
                            }


                        }


                    }

                } else {
                    SenSorDetection();
                }


            } catch (Exception e) {
                ErrorParsing = true;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The whole body sits in a try that swallows exceptions. Priority: no network (Error01),
         * unreachable server (Error02), maintenance text, ErrorParsing, then insertion of the
         * downloaded stations.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {

                super.onPostExecute(result);
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!(Database.isNetworkAvailable(connMgr))) {
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                    if (dialog != null)
                        if (dialog != null)
                            dialog.dismiss();
                    SenSorDetection();

                } else if (!TestConnection) {

                    if (dialog != null)
                        if (dialog != null)
                            dialog.dismiss();
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();

                    if (dialog != null)
                        if (dialog != null)
                            dialog.dismiss();
                    SenSorDetection();

                } else {

                    // The maintenance text is shown, and nothing is inserted.
                    if (Message.length() > 0) {
                        if (dialog != null)
                            if (dialog != null)
                                dialog.dismiss();
                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    } else if (ErrorParsing) {
                        // A parse error toasts Error03 and finishes the hosting activity rather
                        // than only closing the dialog.
                        Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                        getActivity().finish();

                    } else {

                        // This path always passes 0; a DOWNLOAD "no" clears the table here,
                        // once the download has succeeded.
                        if (ClearLocal) {
                            Database.ClearDatabaseTableCustom(context);
                            ClearnImageCache();
                        }
                        InsertMyCustomStations(0);
                    }
                }

            } catch (Exception e) {
            }

        }
    }


    /**
     * Writes Stations_custom_download into the local table and turns the dialog into a completion
     * notice. type sets the empty-list message and pre-clearing: with no stations, 1 toasts
     * Error03 and 0 toasts the sync-success text, both dismissing the dialog; with stations, 1
     * empties the table before inserting. It runs inside onPostExecute, so the handler posts made
     * here run after this method returns.
     */
    private void InsertMyCustomStations(int type) {

        Log.i("ForceLoadLogo", "Loading....");
        stationSqlHelper = new StationSqlHelper(context);
        // Opens and closes a writable handle once before any insert or empty-list check.
        stationSqlHelper.getWritableDatabase().close();

        final int TotalStation = Stations_custom_download.size();

        if (TotalStation == 0 && type == 1) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                }
            });

            ProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null)
                        if (dialog != null)
                            dialog.dismiss();
                }
            });

            SenSorDetection();

        } else if (TotalStation == 0 && type == 0) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.SynchroDialog_synchro_success), Toast.LENGTH_SHORT).show();
                }
            });

            ProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null)
                        if (dialog != null)
                            dialog.dismiss();
                }
            });
            SenSorDetection();
        } else {

            if (type == 1) {
                Database.ClearDatabaseTableCustom(context);
                ClearnImageCache();
            }

            // Resets the dialog to a determinate bar at 0 with a loading message naming the total,
            // for example the loading text, 8 and the stations text.
            ProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(0);
                    dialog.setIndeterminate(false);
                    dialog.setMessage(Message_Loading + TotalStation + " " + Message_stations);

                }
            });

            try {
                int total = Stations_custom_download.size();
                // Stops early when Cancel is set; stations inserted before that stay in the table.
                // Each pass posts a dialog update and inserts one station.
                for (int i = 0; i < Stations_custom_download.size(); i++) {

                    if (Cancel) {
                        break;
                    }

                    Log.i("ForceLoadLogo", "" + Stations_custom_download.get(i).name);

                    // counter is a final copy of i so each posted runnable reads its own station
                    // name; for counter 3 of 12, progress is (3 / 12) * 100 = 25.
                    final int counter = i;
                    final int progress = (int) (((double) counter / total) * 100);
                    ProgressHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_processing + " " + Stations_custom_download.get(counter).name);
                            dialog.setProgress(progress);
                        }
                    });


                    InsertNewStation(Stations_custom_download.get(i));
                }

                // Turns the progress dialog into a completion screen: the cancel button is
                // relabelled with the OK text, the title becomes the success text, and the dialog
                // becomes cancelable. It is posted after the per-station updates, so it reaches
                // the dialog after them.
                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        Button btnNegative = dialog.getButton(dialog.BUTTON_NEGATIVE);
                        btnNegative.setText(ArtistInfo_OK);
                        btnNegative.invalidate();

                        dialog.setTitle(SynchroDialog_Upload_Message_Success1);
                        dialog.setMessage("");
                        dialog.setProgress(100);
                        dialog.setCancelable(true);

                    }
                });

                //ADD DATA TO ARRAY
                GetDataStations();


                Toast.makeText(context, SynchroDialog_Upload_Message_Success1, Toast.LENGTH_SHORT).show();

                // After the list reload, the local last-update time is stamped, that same value is
                // stored as the from-server time, and the changed flag is reset to 0.
                Database.setLastUpdateCustomRadio(context);
                Database.setLastUpdateFromServerCustomRadio(context, Database.getLastUpdateCustomRadio(context));
                Database.setFavCustomRadioChanged(context, 0);

            } catch (Exception e) {
            }
        }

        SenSorDetection();
    }

    /**
     * Builds a Station with id 0 and a newly generated code, and inserts it through
     * Database.InsertMyRadio on a fresh writable handle. Arguments follow the order ThreadLoader
     * uses when it rebuilds a Station from a row: website goes where that reads StationUrl,
     * logourl where it reads ImageUrl, location where it reads StationCity, and isCustom is "0".
     * An exception is printed and only this station is skipped.
     */
    private void InsertNewStation(CustomRadio customRadio) {

        try {
            // The seed is System.nanoTime followed by a yyyyMMdd_HHmmss timestamp, so two stations
            // inserted within the same second still get different inputs. MD5 shortens it to five
            // hex characters, and the timestamp itself becomes the code if MD5 returns null.
            String date_received = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
            String StationCode = MD5(System.nanoTime() + date_received);
            if (StationCode == null)
                StationCode = date_received;

            Log.e("FinalCode", StationCode);


            Station stationdata = new Station(0, StationCode, customRadio.name, null, null, null, customRadio.website, null, customRadio.logourl, customRadio.location, null,
                    customRadio.description, null, null, null, customRadio.language, null, null, customRadio.genre, null, customRadio.region, null, null, null, 0, customRadio.url, customRadio.bitrate, customRadio.mediatype, "0", null);

            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Database.InsertMyRadio(context, sqLiteDatabase, stationdata);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hex-encodes the MD5 digest: each byte is OR-ed with 0x100 so toHexString always yields three
     * digits, and substring(1, 3) keeps the last two, e.g. byte 0x0A becomes "10a" and then "0a",
     * giving 32 lowercase characters. It returns characters 1 to 5 of that string, or null when
     * MD5 is not available.
     */
    private String MD5(String md5) {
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

    //Toggle the selection of the item at this position
    private void multiSelect(int position) {

        // getAdapterPosition returns NO_POSITION for a row that is being removed or rebound.
        // This guard drops such taps.
        if (position > RecyclerView.NO_POSITION) {
            // A null item is ignored. Toggling needs a live action mode; with actionMode null the
            // tap changes nothing. When the count drops to 0 the mode is finished, which runs
            // onDestroyActionMode and clears isMultiSelect.
            Station data = mAdapter.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.station_code))
                        selectedIds.remove(data.station_code);
                    else
                        selectedIds.add(data.station_code);

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        actionMode.finish();
                    }
                    // The adapter receives this same list and redraws every row, so highlights
                    // match the selection.
                    mAdapter.setSelectedIds(selectedIds);
                }
            }
        }
    }

    //PUT DATA IN ARRAY
    public void GetDataStations()

    {
        // Only delegates; the reload runs synchronously on the calling thread.
        ThreadLoader();
    }

    /**
     * Runs on the caller's thread: it clears both lists, reads every myradios row newest first by
     * inserted_at, adds a Station to itemsList and a matching CustomRadio to
     * Stations_custom_upload, then updates the empty-state view and adapter through runOnUiThread,
     * which runs at once when already on the main thread. An exception stops the scan, but the
     * views are still updated with the rows read so far.
     */
    public void ThreadLoader() {
        try {
            Stations_custom_upload.clear();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            itemsList.clear();

            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.query("myradios", null, null, null, null, null, "inserted_at DESC");
            while (cursor.moveToNext()) {

                // Indexes 0 to 29 follow the table's column order, so adding or reordering columns
                // in the table requires changing these reads; column 29 is read and dropped.
                int Id = cursor.getInt(0);
                String StationCode = cursor.getString(1);
                String StationName = cursor.getString(2);
                String Code_name = cursor.getString(3);
                String StationCountryCode = cursor.getString(4);
                String CityIso = cursor.getString(5);
                String StationUrl = cursor.getString(6);
                String ProfileImageUrl = cursor.getString(7);
                String ImageUrl = cursor.getString(8);
                String StationCity = cursor.getString(9);
                String CountryName = cursor.getString(10);
                String Description = cursor.getString(11);
                String ListenNotice = cursor.getString(12);
                String serverTime = cursor.getString(13);
                String Qu = cursor.getString(14);
                String Language = cursor.getString(15);
                String Variant = cursor.getString(16);
                String availableVideoQualities = cursor.getString(17);
                String Genre_name = cursor.getString(18);
                String GenreCode = cursor.getString(19);
                String Region_name = cursor.getString(20);
                String RegionCode = cursor.getString(21);
                String wowzaID = cursor.getString(22);
                String proxy_station = cursor.getString(23);
                int IsVideo = cursor.getInt(24);
                String ListenUrl = cursor.getString(25);
                String bitrate = cursor.getString(26);
                String media_type = cursor.getString(27);
                String isCustom = cursor.getString(28);
                cursor.getLong(29);


                Station data = new Station(Id, StationCode, StationName, Code_name, StationCountryCode, CityIso, StationUrl,
                        ProfileImageUrl, ImageUrl, StationCity, CountryName, Description, ListenNotice, serverTime, Qu, Language,
                        Variant, availableVideoQualities, Genre_name, GenreCode, Region_name, RegionCode, wowzaID, proxy_station,
                        IsVideo, ListenUrl, bitrate, media_type, isCustom, null);
                //new create radio station
               itemsList.add(data);
                //SyncDAta/UPLOAD DATA
                CustomRadio customRadio = new CustomRadio(data.listen_url, data.name, data.location, data.region_name, "", data.media_type, data.genre_name,
                        data.language, data.description, data.bitrate, data.logo, data.url);

                Log.e("Stations Myradios", data.name + "-->" + data.location + "-->" + data.countryCode);

                //ADD ON LIST FOR SYNCHRO
                Stations_custom_upload.add(customRadio);
            }

            cursor.close();
            sqLiteDatabase.close();


        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("ERROR GETDATASTATION", e.getMessage());
        }

        // Do something that affects the Views
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                // An empty table shows the no_favourites layout instead of the list.
                if (itemsList.size() == 0) {
                    no_favourites.setVisibility(View.VISIBLE);
                } else {
                    no_favourites.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * applyDimension multiplies dp by the screen density and Math.round rounds the result; at
     * density 2.0, 8 dp becomes 16 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means onEvent receives events only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus delivers plain String events here. Each playback status only redraws the rows so
     * the equalizer icon follows the playing station; SyncDataCustom reloads the list from the
     * database. Any other string is ignored.
     */
    @Subscribe
    public void onEvent(String status) {

        switch (status) {
            case "PlaybackStatus_PLAYING":
                mAdapter.notifyDataSetChanged();
                Log.i("onEvent", "PLAYING");
                break;
            case "PlaybackStatus_PAUSED":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_STOPPED":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_LOADING":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_IDLE":
                mAdapter.notifyDataSetChanged();
                break;
            case "PlaybackStatus_ERROR":
                mAdapter.notifyDataSetChanged();
                break;
            case "SyncDataCustom":
                GetDataStations();
                mAdapter.notifyDataSetChanged();
                Log.i("onEvent", "SyncDataCustom");
                break;

        }
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
        // Inflates R.menu.activity_main into the action-mode bar; returning true lets the mode
        // start.
        mode.getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // The app bar is hidden while the mode is shown and shown again in onDestroyActionMode;
        // returning false reports that the menu was not changed.
        return false;
    }

    /**
     * Handles the two action-mode items: R.id.delete and R.id.deleteAll, the latter asking for
     * confirmation before deleting the selected stations. Returning false for any other id leaves
     * the item to other handlers.
     */
    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                try {
                    //select all items
                    selectedIds.clear();
                    for (Station data : itemsList) {
                        selectedIds.add(data.station_code);
                    }
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                    mAdapter.setSelectedIds(selectedIds);
                } catch (Exception ignored) {
                }
                return true;
            case R.id.deleteAll:
                // When sync permission is on, the confirmation text gets the auto-sync alert
                // appended after a line break.
                String syncMessage = Database.getSyncPermission(context) ? getString(R.string.auto_sync_enabled_alert) : "";
                AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.DialogBoxStyle);
                adb.setTitle(getResources().getString(R.string.delete_selected));
                adb.setMessage(getResources().getString(R.string.confirm_select_delete) + "\n " + syncMessage);
                adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Each selected station is deleted from the database first, then removed
                        // from itemsList by code, so the in-memory list matches the table without
                        // a reload.
                        for (Station data : itemsList) {
                            if (selectedIds.contains(data.station_code)) {
                                Database.RemoveFromMyRadios(context, data.station_code);
                            }
                        }

                        //remove selected items from adapter data source and refresh the list.
                        for (String id : selectedIds) {
                            int position = findItemByCode(id);
                            Log.i("POSITION", "" + position);
                            // findItemByCode returns -1 for a code that is not found, and that
                            // code is skipped.
                            if (position > -1)
                                itemsList.remove(position);
                        }
                        // A non-empty deletion stamps the local update time and runs the auto-sync
                        // check, which pushes the changed custom radios when all sync permissions
                        // are on.
                        if (selectedIds.size() > 0) {
                            Database.setLastUpdateCustomRadio(context);
                             checkAutoSynchroCustomRadio();
                        }

                        Log.i("selectedIds", "" + selectedIds.size());
                        loadView();

                        // Finishing the mode runs onDestroyActionMode, which clears the selection
                        // and restores the app bar.
                        actionMode.finish();
                    }
                });
                adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (dialog != null)
                            if (dialog != null)
                                dialog.dismiss();

                        actionMode.finish();
                    }
                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return true;
        }
        return false;
    }

    /**
     * Scans itemsList in order and returns the first index whose station_code is == Code, or -1
     * when none is.
     */
    public int findItemByCode(String Code) {
        int size = itemsList.size();
        for (int i = 0; i < size; i++) {
            if (itemsList.get(i).station_code == Code) {
                return i;
            }
        }
        return -1;
    }

    //Load view
    private void loadView() {
        // Same view update as the end of ThreadLoader but without reading the database; used after
        // the delete handler changes itemsList in memory.
        if (itemsList.size() == 0)
            no_favourites.setVisibility(View.VISIBLE);
        else {
            no_favourites.setVisibility(View.GONE);

        }
        progressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Runs on both finish() and back press: restores the app bar, ends multi-select and gives the
     * adapter a new empty list, which clears every highlight.
     */
    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<String>());
        Log.i("onDestroyActionMode", "true");
    }

    /**
     * Its StationList is the fragment's itemsList, and getItem and getItemId read itemsList
     * directly, so both names refer to one list. Its own selectedIds starts empty and is replaced
     * by setSelectedIds.
     */
    class MyRadioAdapter extends RecyclerView.Adapter<MyRadioAdapter.MyViewHolder> {
        private List<String> selectedIds = new ArrayList<>();
        DrawableCrossFadeFactory factory =
                new DrawableCrossFadeFactory.Builder()
                        .setCrossFadeEnabled(true).build();
        private Context context;
        private List<Station> StationList;
        private final ClickListener listener;

        /**
         * Caches the row's views and forwards card taps, edit-icon taps and card long presses to
         * the fragment's ClickListener.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener, View.OnLongClickListener {
            public TextView name;
            public TextView StationDiscrption;
            public ImageView ImageView_play;
            public ImageView imageView_playlist;
            public ImageView thumbnail;
            public CardView card_view;
            public TriangleLabelView TriangleLabelViewList;
            private ClickListener listenerRef;

            public MyViewHolder(View view, ClickListener listener) {
                super(view);
                name = (TextView) view.findViewById(R.id.title);
                StationDiscrption = (TextView) view.findViewById(R.id.StationDiscrption);
                ImageView_play = (ImageView) view.findViewById(R.id.ImageView_is_playing);
                imageView_playlist = (ImageView) view.findViewById(R.id.imageView_playlist);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                card_view = (CardView) view.findViewById(R.id.card_view);
                TriangleLabelViewList = (TriangleLabelView) view.findViewById(R.id.TriangleLabelViewList);
                listenerRef = listener;
                // The edit icon is made visible on every row, whatever the layout sets.
                imageView_playlist.setVisibility(View.VISIBLE);

                card_view.setOnClickListener(this);
                imageView_playlist.setOnClickListener(this);
                card_view.setOnLongClickListener(this);

                // In the dark theme the edit icon is replaced with a white-tinted copy of
                // ic_edit_black_24dp.
                if (Utils.isDark(context)) {
                    Drawable newIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit_black_24dp);
                    newIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP));
                    imageView_playlist.setImageDrawable(newIcon);
                }

                // Database.FontSize adjusts the title and description text size.
                Database.FontSize(context, name);
                Database.FontSize(context, StationDiscrption);
            }

            /**
             * Uses getAdapterPosition at tap time, so the row's current index is used after
             * insertions or removals. A tap on the edit icon opens MyRadioActivity_update with
             * that station's code and reports isSelected true, which the fragment's listener
             * ignores; a card tap reports false.
             */
            @Override
            public void onClick(View view) {
                boolean isSelected = false;
                int pos = getAdapterPosition();
                if (view.getId() == imageView_playlist.getId()) {
                    isSelected = true;

                    Intent intent = new Intent(context, MyRadioActivity_update.class);
                    intent.putExtra("station_code", StationList.get(pos).station_code);
                    startActivity(intent);
                }

                listenerRef.onPositionClicked(getAdapterPosition(), isSelected);
            }

            /**
             * Returning true consumes the long press, so no click follows it.
             */
            @Override
            public boolean onLongClick(View view) {
                listenerRef.onLongClicked(getAdapterPosition());
                return true;
            }

            /**
             * ItemTouchHelperViewHolder hook: the row turns red while selected and back to
             * transparent in onItemClear.
             */
            @Override
            public void onItemSelected() {

                itemView.setBackgroundColor(Color.RED);
            }

            @Override
            public void onItemClear() {

                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }


        public MyRadioAdapter(Context context, List<Station> items, ClickListener listener) {
            this.context = context;
            this.StationList = items;
            this.listener = listener;

        }

        @Override
        public MyRadioAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fav_stations_row_list_v2, parent, false);
            return new MyViewHolder(itemView, listener);
        }

        /**
         * Binds one row: selection highlight, name, bitrate and media type on the corner label, a
         * combined description, the playing indicator and the logo.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final Station dataListdata = StationList.get(position);
            String StationCode = StationList.get(position).station_code;
            Log.i("Multiselect", StationCode + " | " + position);

            // A selected row gets a colorControlActivated foreground over the card; others get a
            // transparent one, which clears any highlight left on a recycled holder.
            if (selectedIds.contains(StationCode))
                holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
            else
                holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

            holder.name.setText(dataListdata.name);
            holder.TriangleLabelViewList.setPrimaryText(dataListdata.bitrate);
            holder.TriangleLabelViewList.setSecondaryText(dataListdata.media_type);



            // Optional parts are appended only when non-null and non-empty; location "Paris",
            // region "IDF", genre "Jazz" and an empty language give "Paris(IDF) - Jazz".
            String DiscrptionStation = dataListdata.location;

            //if not empty
            if (dataListdata.region_name != null && !dataListdata.region_name.isEmpty())
                DiscrptionStation += "(" + dataListdata.region_name + ")";

            //if not empty
            if (dataListdata.genre_name != null && !dataListdata.genre_name.isEmpty())
                DiscrptionStation += " - " + dataListdata.genre_name;

            //if not empty
            if (dataListdata.language != null && !dataListdata.language.isEmpty())
                DiscrptionStation += " - " + dataListdata.language;


            holder.StationDiscrption.setText(DiscrptionStation);


            //Hide unless playing
            holder.ImageView_play.setVisibility(View.GONE);

            //Status
            if (PlayerService.status != null && PlayerService.status.equals("PlaybackStatus_PLAYING")) {
                // A recycled holder starts with the indicator hidden; only the row whose
                // listen_url equals PlayerService.currentStationURL while the status is PLAYING
                // shows the animated equalizer GIF at its original size.
                if (PlayerService.currentStationURL.equals(dataListdata.listen_url)) {
                    holder.ImageView_play.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .asGif()
                            .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                            .load(R.raw.equilizer)
                            .into(holder.ImageView_play); //Your image container)
                }
            }

            //Image
            String radioGroupImage = dataListdata.logo;

            Log.i("holder.thumbnail.getTag", dataListdata.name + " " + dataListdata.station_code + " " + holder.thumbnail.getTag());
            // The thumbnail's tag stores the station_code last loaded into it, so rebinding the
            // same station in the same holder skips reloading; a different code loads the logo
            // with the app logo as placeholder.
            if (holder.thumbnail.getTag() == null || !holder.thumbnail.getTag().equals(dataListdata.station_code)) {

                Glide.with(context).load(radioGroupImage)
                        .placeholder(R.drawable.logo)
                        .into(holder.thumbnail);

                holder.thumbnail.setTag(dataListdata.station_code);

            }
        }

        /**
         * Stores the given list by reference and redraws every row.
         */
        public void setSelectedIds(List<String> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Returns the station's StationId as the row id.
            return itemsList.get(position).StationId;
        }


        @Override
        public int getItemCount() {
            return StationList.size();
        }

        public Station getItem(int position) {

            Log.i("getItem", "" + position);
            return itemsList.get(position);
        }
    }

    /**
     * Row callbacks from MyViewHolder. position comes from getAdapterPosition and can be
     * RecyclerView.NO_POSITION; the boolean is true when the edit icon was tapped.
     */
    public interface ClickListener {
        void onPositionClicked(int position, boolean isPlaylist);

        void onLongClicked(int position);
    }

    /**
     * Splits spacing across the columns of a grid so every item ends up the same width.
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

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // For spanCount 3, items 0, 3 and 6 fall in column 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left/right 12/4, 8/8 and
                // 4/12, so outer edges get full spacing and each inner gap totals 12; only the
                // first row gets top spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same numbers give left/right 0/8, 4/4 and 8/0: no outer
                // margin, inner gaps of 12, and top spacing on every row after the first.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /	spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
