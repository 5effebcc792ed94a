/*
 * Shows the songs stored in the local SQLite "bookmark" table in a RecyclerView, as a list or a
 * grid chosen by a saved preference, and lets the user sync them with a server. ThreadLoader fills
 * itemsList, which is the same list object the adapter renders, so each reload ends with
 * notifyDataSetChanged on the UI thread. Upload serializes itemsList into jsonObject_synchro and
 * sends it in SendBookMarkedToCloud, while download fills AllSongs_synchro in DownloadBookmarks
 * and ForceLoadLogo writes it to the table. Both tasks share one ProgressDialog, the Cancel flag
 * and a Handler timeout that cancels a task still running. Long press opens an action mode whose
 * selection is kept as database ids in selectedIds.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.NetWebView;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ItemTouchHelperViewHolder;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.SyncData;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bvapp.arcmenulibrary.ArcMenu;
import com.bvapp.arcmenulibrary.widget.FloatingActionButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ActionMode.Callback, so the contextual bar opened by a long press on a row calls
 * back into this fragment for its menu, its delete and select-all actions and its teardown.
 */
public class BookMarkSongsFragmentV2 extends Fragment implements ActionMode.Callback {
    public static GridView gridView_bookmark;
    /**
     * Stored as a string in the "Sort_songs_Setting" preferences; SortSongs reads "0" as sort by
     * date, newest first.
     */
    public static final String DefaultSortSongs = "0";
    /**
     * Used both as the default "grid_list" value (0 means list rows) and as the starting progress
     * of the download dialog.
     */
    private static final int DEFAULT = 0;
    /**
     * Filled in onCreateView from string resources; index i is the tooltip for the arc menu button
     * built from ITEM_DRAWABLES[i].
     */
    private static final String[] ITEM_TITLES = new String[2];
    /**
     * Index 0 is the sync button and index 1 the list/grid toggle; the click switch in
     * onCreateView depends on this order.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.synchro, R.drawable.ic_display_black_24dp};
    /**
     * A saved user id equal to this value is treated as no signed-in user, and sync actions stop
     * with a login toast.
     */
    static final long DEFAULT_USER_ID = -1;
    static final int DEFAULT_RES = 0;
    /**
     * Passed as the page argument of the bookmarks download request.
     */
    static int Page = 1;
    /**
     * Static, so it is shared by every instance and all inner classes; onCreateView sets it to the
     * hosting activity, and the last view created wins.
     */
    static Context context;
    Button btn_upload, btn_clear, btn_refresh;
    String ArtistInfo_OK;
    ListView listView_songs;
    ProgressDialog dialog2;
    RelativeLayout no_favourites;
    String Message_Loading, Message_processing, Message_bookmark;
    int iImageWidth;
    String Title, Title1, MessageDialog, MessageDialog1, cancelDialog;
    ProgressBar progressBar;
    List<Bookmark> AllSongs_synchro, AllSongs;
    List<Station> bookmark_upload;
    SQLiteDatabase sqLiteDatabase;
    StationSqlHelper stationSqlHelper;
    /**
     * jsonObject_synchro is the upload request body, reused across uploads, so each put overwrites
     * the previous run's keys; jObj_synchro holds the server reply written in doInBackground and
     * read in onPostExecute.
     */
    JSONObject jsonObject_synchro, jObj_synchro = null, jsonObject = null, jObj = null;
    private FavBookmarkAdapter mAdapter;
    /**
     * Set by the progress dialog's cancel button and polled by the download loop in
     * DownloadBookmarks and by ForceLoadLogo; each of those resets it to false before its loop
     * starts.
     */
    boolean Cancel = false;
    /**
     * One dialog created in onCreateView and reused by both sync tasks and by the timeout
     * runnables that dismiss it.
     */
    ProgressDialog dialog = null;
    /**
     * Created when the fragment is constructed, on the main thread, so posts from the background
     * download loop update the dialog on the UI thread.
     */
    private Handler ProgressHandler = new Handler();
    /**
     * Filled from string resources in onCreateView; the two success strings are joined around the
     * uploaded count in SendBookMarkedToCloud.
     */
    String SynchroDialog_Upload_Message_Error1 = "", SynchroDialog_Upload_Message_Error2 = "", SynchroDialog_Upload_Message_Success1 = "", SynchroDialog_Upload_Message_Success2 = "", Bookmark_fragment_Please_refresh = "";
    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    /**
     * The same instance is handed to the adapter, so clearing or removing items here changes what
     * it shows once notifyDataSetChanged runs.
     */
    private List<Bookmark> itemsList;
    private Thread tLoader;
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Holds Bookmark.id values from the database, not adapter positions, so a selection still
     * points at the right rows after reloads or removals.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Recomputed in onCreateView from the screen width; the loop there always yields at least 2.
     */
    int iNumberOfColumns = 1;

    DownloadBookmarks downloadBookmarks;
    SendBookMarkedToCloud sendBookMarkedToCloud;

    /**
     * Does nothing unless every sync permission is granted; it then pushes the changed-bookmark
     * state and, once per install while "savedToken" is false, fetches a Firebase instance token
     * and hands it to SyncData.
     */
    private void checkAutoSynchro(){
        if (Database.getAllSyncPermissions(context)){
            SyncData.syncBookmark(context, Database.getBookmarkChanged(context));

            TinyDB tinyDB = new TinyDB(context);
            Log.w("BookmarkSong", "savedToken" + tinyDB.getBoolean("savedToken"));
            // The fetch is asynchronous; the listener runs later, after this method has returned.
            if (!tinyDB.getBoolean("savedToken")) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                // On failure nothing is saved, so a later call that still finds
                                // "savedToken" false asks again.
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
     * Reloads from the database each time the fragment comes back to the front, so rows changed
     * elsewhere appear, and then runs the auto-sync check.
     */
    public void onResume() {
        super.onResume();
         LoadSongBookmark();
        checkAutoSynchro();

    }

    /**
     * Only logs the visibility change; the menu handling itself is left to the superclass.
     */
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            Log.i("Step1", "VISBLE");
        } else {
            Log.i("Step1", "NOOOOOOOOT VISBLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_mark_songs_fragment_v2,
                container, false);

        // Every later use of the static context, including the adapter and the async tasks, goes
        // through this activity.
        context = getActivity();

        ITEM_TITLES[0] = getString(R.string.BaseMenu_Synchronise);
        ITEM_TITLES[1] = getString(R.string.GridListDisplay);
        // Built once per view with the app's dialog style; both sync tasks configure and show this
        // instance.
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        SynchroDialog_Upload_Message_Error1 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error1);
        SynchroDialog_Upload_Message_Error2 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error2);
        SynchroDialog_Upload_Message_Success1 = getResources().getString(R.string.SynchroDialog_Upload_Message_Success1);
        SynchroDialog_Upload_Message_Success2 = getResources().getString(R.string.SynchroDialogBookmark_Upload_Message_Success2);
        Bookmark_fragment_Please_refresh = getResources().getString(R.string.Bookmark_fragment_Please_refresh);
        ArtistInfo_OK = getResources().getString(R.string.ArtistInfo_OK);
        Message_processing = getResources().getString(R.string.Message_processing);
        Message_Loading = getResources().getString(R.string.Message_Loading);
        Message_bookmark = getResources().getString(R.string.Message_bookmark);


        context = getActivity();
        AllSongs = new ArrayList<>();
        AllSongs_synchro = new ArrayList<>();
        jsonObject_synchro = new JSONObject();

        /* synchronize resources*/
        Title = getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        Title1 = getResources().getString(R.string.dialog_synchro_fragment_uploading);
        MessageDialog1 = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        cancelDialog = getResources().getString(R.string.SynchroDialog_synchro_Cancel);

        /* Grid View and List View: pick the column count so each cell is at most 130dp wide*/
        int width = getResources().getDisplayMetrics().widthPixels;
        float density = getContext().getResources().getDisplayMetrics().density;
        iNumberOfColumns = 1;
        // The do-while starts at 2 columns and adds one until a cell fits 130dp. For a 1080px wide
        // screen at density 3 the limit is 390px: 2 columns give 540, too wide, 3 give 360, so 3
        // columns and iImageWidth 360.
        do {
            iNumberOfColumns += 1;
            iImageWidth = width / iNumberOfColumns;
        } while (iImageWidth > (130 * density));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        no_favourites = (RelativeLayout) rootView.findViewById(R.id.no_favourites);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        itemsList = new ArrayList<>();
        // Taps and long presses from the view holders arrive here with the adapter position.
        mAdapter = new FavBookmarkAdapter(getActivity(), itemsList, new ClickListener() {
            @Override
            public void onPositionClicked(int position, boolean onItemMenu) {
                // onItemMenu is true when the tap came from the row's menu icon; the view holder
                // has already opened the popup, so the row tap action is skipped.
                if (!onItemMenu) {
                    try {
                        // While the action mode is open, a tap toggles selection instead of
                        // opening the song.
                        if (isMultiSelect)
                            multiSelect(position);
                        else {
                            Bookmark bookmark = itemsList.get(position);
                            Log.e("getSongInfo",bookmark.Server_name);

                            // Opens a video search for the full stored song name.
                            Utils.openYoutube(getContext(), bookmark.Song_name);
                        }
                    } catch (Exception error) {
                    }
                }
            }

            @Override
            public void onLongClicked(int position) {
                // The first long press starts a fresh selection and opens the action mode; later
                // long presses only toggle the row.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;
                    if (actionMode == null) {
                        actionMode = getActivity().startActionMode(BookMarkSongsFragmentV2.this);
                    }
                }
                // multiSelect does nothing while actionMode is null, so the mode has to be started
                // above before this call.
                multiSelect(position);
            }
        });
        recyclerView.canScrollVertically(1);
        // Captured by the toggle listener below so a switch to grid uses the column count computed
        // for this screen.
        final int columns = iNumberOfColumns;
        AllSongs_synchro = new ArrayList<>();
        // Applies the layout saved from the last session before the first data load in onResume.
        ShowListGrid(columns);

        ArcMenu arcMenu = rootView.findViewById(R.id.arcMenu);


        arcMenu.showTooltip(true);
        arcMenu.setToolTipBackColor(Color.WHITE);
        arcMenu.setToolTipCorner(2);
        arcMenu.setToolTipPadding(1);
        arcMenu.setToolTipTextColor(Color.BLUE);

        arcMenu.setAnim(300, 300, 3855, 3855, 3864, 3864);

        int itemCount = ITEM_DRAWABLES.length;
        // Builds one mini floating button per drawable; position is captured so the shared
        // listener knows which button was pressed.
        for (int i = 0; i < itemCount; i++) {
            FloatingActionButton item = new FloatingActionButton(context);
            item.setSize(FloatingActionButton.SIZE_MINI);
            item.setIcon(ITEM_DRAWABLES[i]);
            item.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
            arcMenu.setChildSize(item.getIntrinsicHeight());
            final int position = i;
            arcMenu.addItem(item, ITEM_TITLES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            SynchMessage();
                            break;

                        case 1:
                            // The toggle is ignored while the list is empty.
                            if (itemsList.size() > 0) {
                                // Flips the saved mode: 0 (list) becomes 1 (grid) and 1 becomes 0.
                                int newGridMode = (GetListGrid() + 1) % 2;
                                if (newGridMode == 0) {
                                    mLayoutManager = new LinearLayoutManager(getActivity());
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    // The list layout gets one divider; the grid branch removes
                                    // every decoration, so toggling back and forth never stacks
                                    // dividers.
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    // Setting the adapter again drops the old view holders, so
                                    // rows are inflated afresh with the layout of the new mode.
                                    recyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mLayoutManager = new GridLayoutManager(getActivity(), columns);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    while (recyclerView.getItemDecorationCount() > 0)
                                        recyclerView.removeItemDecorationAt(0);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Saved after the views are reset but before the next layout pass;
                                // the new view holders are created in that pass and read this
                                // value through GetListGrid to pick their row layout and thumbnail
                                // size.
                                GridListLoader(newGridMode);


                            }
                            break;
                    }

                }
            });
        }
        return rootView;
    }

    /* SynchMessage*/
    private void SynchMessage() {
        // Offers upload, a plain local refresh, or download, but only to a signed-in user;
        // otherwise just a login toast is shown.
        long UserId = Database.GetSavedUserId(context);
        if (UserId != DEFAULT_USER_ID) {
            new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                    .setTitle(R.string.synchro_option)
                    .setMessage(R.string.synchro_liked_songs)
                    .setPositiveButton(R.string.synchro_upload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            UPLOAD();
                        }
                    })
                    .setNeutralButton(R.string.synchro_just_refresh, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            LoadSongBookmark();


                        }
                    })
                    .setNegativeButton(R.string.synchro_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            DOWNLOAD();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        } else {
            Toast.makeText(context, R.string.login_synchro, Toast.LENGTH_LONG).show();
        }


    }

    /*upload*/
    private void UPLOAD() {
        // Both answers build the same payload and differ only in the "clear" value: 0 for the
        // positive "keep" answer, 1 for the negative one. What the server does with it is decided
        // on the server side.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reloads itemsList from the database first, because GetBookMarked serializes that
                // list and it has to match the stored rows.
                LoadSongBookmark();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            long UserId = Database.GetSavedUserId(context);
                            if (UserId == DEFAULT_USER_ID) {
                                Toast.makeText(context, getResources().getString(R.string.Synchro_dialog_failed), Toast.LENGTH_SHORT).show();
                            }
                            // Puts on the reused request object replace the values from any
                            // earlier upload.
                            jsonObject_synchro.put("user_id", Database.GetSavedUserId(context));
                            jsonObject_synchro.put("Songs", GetBookMarked());
                            jsonObject_synchro.put("clear", 0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.i("JSON", "" + jsonObject_synchro);
                        sendBookMarkedToCloud = new SendBookMarkedToCloud();
                        sendBookMarkedToCloud.execute();

                        // A timeout 30 seconds after starting. A cancelled AsyncTask gets
                        // onCancelled instead of onPostExecute, so this runnable shows the error,
                        // restores orientation and closes the dialog itself. If the task already
                        // finished its status is FINISHED and nothing happens.
                        new Handler().postDelayed(new Runnable() {
                            public synchronized void run() {
                                if (sendBookMarkedToCloud.getStatus() == AsyncTask.Status.RUNNING) {
                                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                    sendBookMarkedToCloud.cancel(true);
                                    SenSorDetection();
                                    if (BookMarkSongsFragmentV2.this.dialog != null)
                                        BookMarkSongsFragmentV2.this.dialog.dismiss();
                                }

                            }
                        }, 30000);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        try {
                            long UserId = Database.GetSavedUserId(context);
                            if (UserId == DEFAULT_USER_ID) {
                                Toast.makeText(context, getResources().getString(R.string.Synchro_dialog_failed), Toast.LENGTH_SHORT).show();
                            }
                            jsonObject_synchro.put("user_id", Database.GetSavedUserId(context));
                            jsonObject_synchro.put("Songs", GetBookMarked());
                            // The only difference from the positive branch is this flag.
                            jsonObject_synchro.put("clear", 1);
                            Log.e("jsonObject_synchro",""+ jsonObject_synchro);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.i("JSON", "" + jsonObject_synchro);
                        sendBookMarkedToCloud = new SendBookMarkedToCloud();
                        sendBookMarkedToCloud.execute();

                        new Handler().postDelayed(new Runnable() {
                            public synchronized void run() {
                                    if (sendBookMarkedToCloud.getStatus() == AsyncTask.Status.RUNNING) {
                                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                        sendBookMarkedToCloud.cancel(true);
                                        SenSorDetection();
                                        if (BookMarkSongsFragmentV2.this.dialog != null)
                                            BookMarkSongsFragmentV2.this.dialog.dismiss();


                                }
                            }
                        }, 30000);

                        break;

                }

            }
        };

        new AlertDialog.Builder(getActivity(), R.style.DialogBoxStyle)
                .setMessage(getResources().getString(R.string.dialog_synchro_bookmark_keep_or_not))
                .setPositiveButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_no), dialogClickListener)
                .show();

    }

    /*Downlaod*/
    private void DOWNLOAD() {
        // "Yes" downloads and adds to the local rows; "No" sets ClearLocal so the table is emptied
        // before the downloaded rows are inserted. Both are checked for a signed-in user first and
        // get a 60 second timeout.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        long UserId = Database.GetSavedUserId(context);
                        if (UserId == DEFAULT_USER_ID) {
                            Toast.makeText(context, getResources().getString(R.string.SynchroDialog_synchro_failed_login), Toast.LENGTH_SHORT).show();
                        } else {

                            downloadBookmarks = new DownloadBookmarks();
                            downloadBookmarks.execute();

                            new Handler().postDelayed(new Runnable() {
                                public synchronized void run() {
                                    if (downloadBookmarks.getStatus() == AsyncTask.Status.RUNNING) {
                                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                        downloadBookmarks.cancel(true);
                                        SenSorDetection();
                                        if (BookMarkSongsFragmentV2.this.dialog != null)
                                            BookMarkSongsFragmentV2.this.dialog.dismiss();
                                    }
                                }
                            }, 60000);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        UserId = Database.GetSavedUserId(context);
                        if (UserId == DEFAULT_USER_ID) {
                            Toast.makeText(context, getResources().getString(R.string.SynchroDialog_synchro_failed_login), Toast.LENGTH_SHORT).show();
                        } else {
                            // This dialog is the alert's DialogInterface parameter, which hides
                            // the progress dialog field, so only the question dialog is closed
                            // here.
                            dialog.dismiss();
                            // "No" empties the local bookmark table once the download succeeds, so the
                            // server list replaces the local one. "Yes" keeps the existing rows
                            // and inserts the downloaded ones next to them.
                            downloadBookmarks = new DownloadBookmarks();
                            downloadBookmarks.ClearLocal = true;
                            downloadBookmarks.execute();

                            new Handler().postDelayed(new Runnable() {
                                public synchronized void run() {
                                    if (downloadBookmarks.getStatus() == AsyncTask.Status.RUNNING) {
                                        Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                        downloadBookmarks.cancel(true);
                                        SenSorDetection();
                                        if (BookMarkSongsFragmentV2.this.dialog != null)
                                            BookMarkSongsFragmentV2.this.dialog.dismiss();
                                    }
                                }
                            }, 60000);
                        }
                        break;

                }
            }
        };

        new AlertDialog.Builder(getActivity(), R.style.DialogBoxStyle)
                .setMessage(getResources().getString(R.string.SynchroDialog_synchro_Message1))
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
    }

    /*GridListLoader*/
    private void GridListLoader(int gridMode) {
        // apply() updates the in-memory value at once, so GetListGrid sees the new mode before
        // the write reaches disk.
        SharedPreferences sharedpref = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Written under "grid_list" in the "Setting" file that GetListGrid reads.
        SharedPreferences.Editor editor = sharedpref.edit();
        editor.putInt("grid_list", gridMode);
        editor.apply();
        Log.i("grid_list", "" + gridMode);
    }

    /*GetListGrid*/
    private int GetListGrid() {
        // Returns 0 for list and 1 for grid; 0 when nothing is stored yet. Called from view holder
        // creation, so every new row reads the current preference.
        SharedPreferences sharedPref = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int value = sharedPref.getInt("grid_list", DEFAULT);
        Log.i("grid_list", "" + value);
        return value;
    }

    /* ShowListGrid*/
    private void ShowListGrid(int columns) {
        Log.i("GetListGrid", "LOADED " + GetListGrid());
        // Only mode 0 gets the divider; any other stored value is treated as grid.
        if (GetListGrid() == 0) {
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), columns);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /*SortSongs*/
    private boolean SortSongs() {
        // Returns false for the default "0", which ThreadLoader maps to date order, newest first;
        // any other stored string turns on alphabetical order by song name.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("Sort_songs_Setting", Context.MODE_PRIVATE);
        String value = sharedPref.getString("isSortSongsEnabled", DefaultSortSongs);
        Log.i("GetScreenSort_songs", value);

        boolean isSortEnabled = true;
        if (value.equals("0")) {
            isSortEnabled = false;
        }

        return isSortEnabled;
    }

    /* Loading all bookmarked songs*/
    public void LoadSongBookmark() {
        ThreadLoader();
    }

    /*ThreadLoader*/
    private void ThreadLoader() {
        // Runs on the thread that calls it, not a background one. runOnUiThread runs at once when
        // already on the UI thread, so from onResume the spinner and the final refresh happen
        // within this same call.
        Cursor cursor = null;
        try {
            Log.i("LoadIDFavouriteStation", "CALLED");

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            // Cleared before the query, so if the read fails the list shows only the rows read
            // before the failure.
            itemsList.clear();

            // A fresh helper and connection for each load; both the cursor and the database are
            // closed once all rows are read.
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            if (!SortSongs()) {
                cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, "date DESC");
            } else {
                cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, "song_name ASC");
            }

            // Reads columns by index: 0 id, 1 song name, 2 server name, 3 station code, 4 artwork
            // link, 6 date.
            while (cursor.moveToNext()) {
                String serverName, stationCode, artworkLink;
                int ID;
                String Song_name = cursor.getString(1);
                // Encodes with the platform default charset and decodes as UTF-8; on Android the
                // default is UTF-8, so the text comes back unchanged.
                String code = new String(Song_name.getBytes(), Charset.forName("UTF-8"));
                Log.e("URLDecoder", code);
                Html.fromHtml(code);
                Log.e("fromHtml", code);


                ID = cursor.getInt(0);
                serverName = cursor.getString(2);
                stationCode = cursor.getString(3);
                artworkLink = cursor.getString(4);
                String date = cursor.getString(6);

                // The media slot is passed as null; rows read here carry no stored image, only the
                // artwork link.
                Bookmark record = new Bookmark(code, serverName, stationCode, artworkLink, null, date);
                // The database id is set separately because the constructor does not take it;
                // selection and deletion use it.
                record.id = ID;
                Log.i("LoadSongHistory", code + " " + date);

                itemsList.add(record);
            }
            cursor.close();
            sqLiteDatabase.close();
            Log.e("LoadSongBookmark", "" + itemsList.size());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen())
                sqLiteDatabase.close();
        }

        // Runs on every path, including after a caught error, so the spinner is always hidden and
        // the empty-state view matches the list size.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
     * Converts density-independent pixels with the current display metrics and rounds, so 8dp at
     * density 2.5 gives 20 pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Implemented inline in onCreateView; onItemMenu tells the fragment that the tap was on the
     * row's menu icon rather than the row.
     */
    public interface ClickListener {
        void onPositionClicked(int position, boolean onItemMenu);

        void onLongClicked(int position);
    }

    /**
     * Shares the fragment's itemsList as StationList, so it never copies data; the fragment
     * changes the list and then calls notifyDataSetChanged.
     */
    class FavBookmarkAdapter extends RecyclerView.Adapter<FavBookmarkAdapter.MyViewHolder> {
        DrawableCrossFadeFactory factory =
                new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        private List<Bookmark> StationList;
        private Context context;
        private final ClickListener listener;
        /**
         * Replaced by setSelectedIds with the fragment's own list, after which both point at the
         * same object.
         */
        private List<Integer> selectedIds = new ArrayList<>();

        public FavBookmarkAdapter(Context context, List<Bookmark> values, ClickListener listener) {
            this.context = context;
            this.StationList = values;
            this.listener = listener;
        }


        /**
         * Card taps and menu icon taps both go to onClick, while long presses come only from the
         * card.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder,
                View.OnClickListener, View.OnLongClickListener {
            public TextView name;
            public TextView StationDiscrption;
            public ImageView thumbnail, ImageView_play, imageView_playlist;
            public CardView card_view;
            public TriangleLabelView TriangleLabelViewList;
            private ClickListener listenerRef;

            public MyViewHolder(View view, ClickListener listener) {
                super(view);
                name = (TextView) view.findViewById(R.id.title);
                StationDiscrption = (TextView) view.findViewById(R.id.StationDiscrption);
                ImageView_play = (ImageView) view.findViewById(R.id.ImageView_is_playing);

                imageView_playlist = (ImageView) view.findViewById(R.id.imageView_playlist);
                listenerRef = listener;

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                card_view = (CardView) view.findViewById(R.id.card_view);
                TriangleLabelViewList = (TriangleLabelView) view.findViewById(R.id.TriangleLabelViewList);

                card_view.setOnClickListener(this);
                imageView_playlist.setOnClickListener(this);
                card_view.setOnLongClickListener(this);

                // In dark theme the menu icon is tinted white so it stays visible.
                if (Utils.isDark(context)) {
                    Drawable myFabSrc = ContextCompat.getDrawable(context, R.drawable.ic_menu_black_24dp);
                    myFabSrc.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP));
                    imageView_playlist.setImageDrawable(myFabSrc);
                }

                Database.FontSize(context, name);
                Database.FontSize(context, StationDiscrption);

                // In grid mode the thumbnail is made a square as wide as one computed cell, for
                // example 360 by 360 pixels with three columns on a 1080px screen.
                if (GetListGrid() == 1) {
                    Log.i("mWidth", "" + iImageWidth);
                    thumbnail.getLayoutParams().height = iImageWidth;
                    thumbnail.getLayoutParams().width = iImageWidth;
                }

            }


            @Override
            public void onClick(View view) {
                // For a tap on the menu icon the popup is opened here with the current position,
                // and the listener is still called so it can skip the row action.
                Boolean onItemMenu = false;
                int item = getAdapterPosition();
                if (view.getId() == imageView_playlist.getId()) {
                    onItemMenu = true;
                    showMenu(view, StationList.get(item), item);
                }
                listenerRef.onPositionClicked(getAdapterPosition(), onItemMenu);
            }

            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so a normal click does not follow it.
                listenerRef.onLongClicked(getAdapterPosition());
                return true;
            }


            @Override
            public void onItemSelected() {
                // Hooks from ItemTouchHelperViewHolder that colour the row red while it is picked
                // up and clear it on release.
                itemView.setBackgroundColor(Color.RED);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }


        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = null;
            // Reads the stored mode on each holder creation, which is why switching modes resets
            // the adapter so holders are created again.
            if (GetListGrid() == 1) {
                // create a new view
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fav_bookmark_row_grid_v2, parent, false);

            } else {
                // create a new view
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fav_bookmark_row_list_v2, parent, false);
            }

            return new MyViewHolder(itemView, listener);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
            try {
                Bookmark val = StationList.get(position);
                int ID = StationList.get(position).id;
                String serverName = StationList.get(position).Server_name;

                // Compares the row's database id with the selected ids, so highlighting follows
                // the item, not its position.
                if (selectedIds.contains(ID)) {
                    //if item is selected then,set foreground color of FrameLayout.
                    viewHolder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
                } else {
                    //else remove selected item color.
                    viewHolder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                }

                // The playing indicator is always hidden in this list.
                viewHolder.ImageView_play.setVisibility(View.GONE);

                viewHolder.name.setText(val.Song_name);
                try {
                    viewHolder.StationDiscrption.setText(serverName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = val.artwork_link;
                // The last loaded link is kept as the view's tag, so a recycled view showing the
                // same artwork is not reloaded. A null link gives a null tag, so such rows load
                // again on every bind.
                if (viewHolder.thumbnail.getTag() == null || !viewHolder.thumbnail.getTag().equals(val.artwork_link)) {
                    Glide.with(context).load(url)
                            .placeholder(R.drawable.adele)
                            .into(viewHolder.thumbnail);

                    viewHolder.thumbnail.setTag(val.artwork_link);
                }
            }catch (Exception e){

            }

        }


        /**
         * Sends a play-from-search intent with the name as "query" to the component named in the
         * intent; if that app is not installed, startActivity throws and a toast is shown.
         */
        private void viewOnSpotify(String name) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.setComponent(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"));
                intent.putExtra("query", name);
                getActivity().startActivity(intent);
            } catch (Exception e) {

                Toast.makeText(getContext(), R.string.spotify_missed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The name is URI-encoded into the path of the app's search link, so "a b" becomes
         * "a%20b"; with no app to handle it the toast is shown.
         */
        private void viewOnDeezer(String name) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("deezer://www.deezer.com/search/" + Uri.encode(name)));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.deezer_missed, Toast.LENGTH_LONG).show();
            }
        }

        /* Looks up a cover on iTunes and stores it as the song's artwork */
        private void updateCoverFromItunes(Bookmark bookmark, int current_pos) {

            SQLiteDatabase sqLiteDatabase;
            StationSqlHelper stationSqlHelper;
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            String TempRecord = bookmark.Song_name;
            sqLiteDatabase.close();

            String[] ItunesSong = new String[5];
            int LinkfoundImage = 0;

            try {
                // Stored in the fragment field jObj, which other lookups also write.
                jObj = Database.getJsonItunes(TempRecord);
                Log.i("GetCoverImageUrl", "" + jObj);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DownloadCoverFromItunes", "ERROR 1:" + e.getMessage());
                jObj = null;
            }
            if (jObj == null) {
                return;
            }
            try {
                JSONArray jsonSong = jObj.getJSONArray("results");
                // Takes the artworkUrl100 of the first result only; no results means no cover.
                if (jsonSong.length() > 0) {
                    String CoverUrl = jsonSong.getJSONObject(0).getString("artworkUrl100");
                    ItunesSong[0] = CoverUrl;
                    LinkfoundImage = 1;
                }
                Log.e("GetCoverImageUrl", "GetCoverImageUrl:ITINES:" + ItunesSong[0]);
                if (LinkfoundImage > 0) {
                    // Asks for a larger size by rewriting the size in the link, so a link
                    // containing "100x100" ends up with "500x500".
                    ItunesSong[0] = ItunesSong[0].replace("100x100", "500x500");
                    Database.UpdateArtWorkStation(context,bookmark.Song_name,ItunesSong[0]);
                    // Updates the in-memory row at the position captured when the menu opened, so
                    // the new cover shows without a reload.
                    StationList.get(current_pos).artwork_link = ItunesSong[0];
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(context, context.getResources().getString(R.string.no_album_cover), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                // The bookmark update time is set whether or not a cover was found.
                Database.setLastUpdateBookmark(context);
            } catch (Exception e) {
                Log.e("DownloadCoverFromItunes", "ERROR 2" + e.getMessage());
            }


        }

        /**
         * Builds the per-row popup; every case returns true except an unknown item id.
         */
        public void showMenu(View v, final Bookmark tempRecord, final int current_pos) {
            PopupMenu popup = new PopupMenu(context, v);

            // Drops the text after the last dot, so "Song.mp3" becomes "Song" and "Vol. 2" becomes
            // "Vol"; the app searches and lyrics lookup use this, while video, store search and
            // cover update use the full name.
            final String filename = FilenameUtils.removeExtension(tempRecord.Song_name);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.play_youtube:
                            Utils.openYoutube(getContext(), tempRecord.Song_name);
                            return true;

                        case R.id.search_spotfiy:

                            viewOnSpotify(filename);

                            return true;

                        case R.id.search_deezer:

                            viewOnDeezer(filename);

                            return true;


                        case R.id.update_cover:
                            // An empty song name is not looked up.
                            if (!tempRecord.Song_name.isEmpty()) {
                                // The post only returns to the main thread; the lookup itself runs
                                // on the new thread started inside.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public synchronized void run() {
                                        // post a runnable to the thread
                                        new Thread(new Runnable() {

                                            @Override
                                            public synchronized void run() {
                                                // do your locking heavy work here (in background)
                                                updateCoverFromItunes(tempRecord, current_pos);

                                            }
                                        }).start();

                                    }
                                });
                            }
                            return true;

                        case R.id.search_lyrics_internet:
                            try {
                                Intent intent = new Intent(getContext(), NetWebView.class);
                                // NetWebView receives the name under the "lyrics" extra.
                                intent.putExtra("lyrics", filename);
                                getActivity().startActivity(intent);

                            } catch (Exception ignored) {
                            }
                            return true;


                        case R.id.play_google_play:
                            try {
                                // The song name is URI-encoded into a store search link in the
                                // music category.
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(tempRecord.Song_name) + "&c=music"));
                                context.startActivity(myIntent);
                            } catch (Exception ignored) {
                            }
                            return true;


                        case R.id.remove_artwork:

                            // Clears the stored artwork in the database, then blanks the in-memory
                            // link so the row falls back to the placeholder on the next bind.
                            Database.RemoveSongArtwork(context, tempRecord);
                            StationList.get(current_pos).artwork_link = "";
                            notifyDataSetChanged();

                            return true;

                    }
                    return false;
                }
            });
            // Inflated after the listener is set; the add-to-favourites item is hidden in this
            // list.
            popup.inflate(R.menu.bookmark_menu);
            MenuItem item = popup.getMenu().findItem(R.id.add_to_fav);
            item.setVisible(false);
            popup.show();
        }

        @Override
        public int getItemCount() {
            return StationList.size();
        }

        /**
         * Throws for a position outside the list; multiSelect passes only positions from -1 upward
         * and skips -1.
         */
        public Bookmark getItem(int pos) {
            Log.i("getItem", "" + pos);
            return StationList.get(pos);
        }

        /**
         * Re-binds every row so the highlight matches the new selection; passing a new empty list
         * clears all highlights.
         */
        public void setSelectedIds(List<Integer> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the row's database id and updates the action bar title; reaching zero selected
     * finishes the action mode, which resets state in onDestroyActionMode.
     */
    private void multiSelect(int position) {
        if (position > -1) {
            Bookmark data = mAdapter.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    // The Integer cast makes remove take the object, not an index: with
                    // selectedIds [5], removing id 5 as an int would ask for index 5 and throw.
                    if (selectedIds.contains(data.id))
                        selectedIds.remove((Integer) data.id);
                    else
                        selectedIds.add(data.id);
                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        actionMode.finish(); //hide action mode.
                    }
                    // Passes the same list object, so the adapter sees later changes once it is
                    // notified again.
                    mAdapter.setSelectedIds(selectedIds);
                }
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The contextual menu holds the delete and select-all actions handled in
        // onActionItemClicked.
        mode.getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The deleteAll item removes the selected rows after a confirmation; the delete item
        // selects every row.
        switch (item.getItemId()) {

            //Remove selected items and update our data list.
            case R.id.deleteAll:

                String autoSyncNote = "";
                // When auto-sync is on, the confirmation adds a note that the deletion will also
                // be synced.
                if (Database.getSyncPermission(context))
                    autoSyncNote = getString(R.string.auto_sync_enabled_alert);
                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(getResources().getString(R.string.delete_bookmark))
                        .setMessage(getResources().getString(R.string.confirm_delete_bookmark)+"\n "+autoSyncNote)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Walks backwards so removing an item does not shift the indexes
                                // still to be visited.
                                for (int i = itemsList.size() - 1; i >= 0; i--) {
                                    if (selectedIds.contains(itemsList.get(i).id)) {
                                        Bookmark data = itemsList.get(i);
                                        // Removed from the database by id first, then from the
                                        // shared list the adapter renders.
                                        Database.RemoveFromBookmark(context,data.id);
                                        Log.i("SELECETED ITEM",""+data.id);
                                        itemsList.remove(data);
                                    }
                                }

                                loadView();
                                // Only when something was selected are the update time and a sync
                                // triggered.
                                if (selectedIds.size() > 0) {
                                    Database.setLastUpdateBookmark(context);
                                    checkAutoSynchro();
                                }

                                // Finishing the mode runs onDestroyActionMode, which clears the
                                // selection and brings the action bar back.
                                actionMode.finish(); //hide action mode.
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                actionMode.finish();

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                return true;
            case R.id.delete:
                // Select every item
                try {
                    // Rebuilds the selection from every loaded row so the count in the title
                    // equals the list size.
                    selectedIds.clear();


                    for (Bookmark bookmark : itemsList) {
                        selectedIds.add(bookmark.id);
                    }
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    mAdapter.setSelectedIds(selectedIds);
                } catch (Exception ignored) {
                }
                return true;
            default:
                return false;
        }
    }

    //Refresh the empty state and the list after the data source changes.
    private void loadView() {
        // Refreshes without a database read, from the list as already changed in memory.
        if (itemsList.size() == 0) {
            no_favourites.setVisibility(View.VISIBLE);
        } else {
            no_favourites.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();           //show ActionBar.
        // Cleared so the next long press opens a new action mode.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        // A fresh empty list for the adapter removes all highlights.
        mAdapter.setSelectedIds(new ArrayList<Integer>());
        Log.i("onDestroyActionMode", "true");
    }

    /*Bookmarks as JSON for the upload*/
    private JSONArray GetBookMarked() throws JSONException {
        // Serializes itemsList, one object per row with keys song_name, server_name, station_code,
        // artwork_link and added_at. With org.json a null field leaves its key out, and an empty
        // list gives an empty array.
        JSONArray jsonArray = new JSONArray();
        for (Bookmark bookmark : itemsList) {
            JSONObject book = new JSONObject();

            book.put("song_name", bookmark.Song_name);
            book.put("server_name", bookmark.Server_name);
            book.put("station_code", bookmark.Station_code);
            book.put("artwork_link", bookmark.artwork_link);
            book.put("added_at", bookmark.Date);
            jsonArray.put(book);
        }


        return jsonArray;
    }


    /**
     * Called after each sync ends, fails or times out to release the orientation lock set in
     * onPreExecute; the final unspecified value hands the choice back to the system.
     */
    private void SenSorDetection() {
        // Release the orientation lock taken during synchronisation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    /**
     * Posts jsonObject_synchro to the bookmark sync endpoint and reports the server's answer in a
     * toast.
     */
    private class SendBookMarkedToCloud extends AsyncTask<Void, Void, Void> {
        boolean ErrorParsing = false;

        @Override
        protected void onPreExecute() {

            // Lock the current orientation while syncing
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog.setTitle(Title1);
            dialog.setMessage(MessageDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            // The button only sets Cancel and closes the dialog; the upload request does not read
            // Cancel, so onPostExecute still runs when the request ends.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Cancel=true;
                    if (dialog != null)
                        dialog.dismiss();

                }
            });
            dialog.show();
            Log.i("preexecute Stations", "WAIT.......");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // A null reply means the request gave no JSON and is reported as a parsing error.
                jObj_synchro = Database.SendJsonObject(Database.StationsSynchroBookMarkUrl, "synchro_bookmark", jsonObject_synchro);
                Log.i("doInBackground--->", "" + jObj_synchro);

                if (jObj_synchro == null) {
                    Log.i("doInBackground", "" + jObj_synchro);
                    ErrorParsing = true;
                    SenSorDetection();
                    return null;

                }
            } catch (Exception e) {
                ErrorParsing = true;
                Log.i("errorrr", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            if (dialog != null)
                dialog.dismiss();

            Log.i("onPostExecute", "Done");
            // ErrorParsing is set when the request threw or returned no JSON at all.
            if (ErrorParsing) {
                Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                SenSorDetection();
            } else {
                String Result = null, Code = null;
                try {
                    Log.e("jObj_synchro", jObj_synchro + "");
                    Result = jObj_synchro.getString("Result").toString();
                    Code = jObj_synchro.getString("Code").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Result absent, or a reply that could not be read, shows the server error
                // message.
                if (Result == null) {
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_LONG).show();
                    SenSorDetection();
                } else {

                    String finalMessage = "";
                    // Code "-2" and "-1" map to the two error texts, and "1" to success with Count
                    // between the two success strings. A reply with Code "1" and Count "12" shows
                    // success1, "12", success2; any other code shows an empty toast.
                    if (Code.equals("-2")) {
                        finalMessage = SynchroDialog_Upload_Message_Error1;
                    }
                    if (Code.equals("-1")) {
                        finalMessage = SynchroDialog_Upload_Message_Error2;
                    }
                    if (Code.equals("1")) {
                        String Count = "0";
                        try {
                            Count = jObj_synchro.getString("Count").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finalMessage = SynchroDialog_Upload_Message_Success1 + " " + Count + " " + SynchroDialog_Upload_Message_Success2;

                        Toast.makeText(context, finalMessage, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, finalMessage, Toast.LENGTH_LONG).show();
                    }
                    SenSorDetection();
                }
            }
        }
    }

    /**
     * Downloads the user's server bookmarks into AllSongs_synchro, then in onPostExecute stores
     * them locally through ForceLoadLogo. ClearLocal is set by DOWNLOAD before execute, and
     * Success only when every item was parsed.
     */
    private class DownloadBookmarks extends AsyncTask<Void, Integer, Void> {
        /**
         * TestConnection starts true so a run stopped before the check is not reported as
         * unreachable.
         */
        boolean ErrorParsing = false, TestConnection = true;
        boolean ClearLocal = false, Success = false;
        String Message = "";

        @Override
        protected void onPreExecute() {

            // Lock the current orientation while syncing
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog.setTitle(Title);
            dialog.setMessage(MessageDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            // The dialog here is the callback parameter; the button also cancels the task itself,
            // so the loop in doInBackground stops at its next Cancel check.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Cancel = true;
                    if (dialog != null)
                        dialog.dismiss();
                    downloadBookmarks.cancel(true);
                    SenSorDetection();

                }
            });
            dialog.show();
            Log.i("preexecute Stations", "WAIT.......");
        }

        @Override
        protected void onProgressUpdate(Integer... pro) {
            // Receives the percent published in the parse loop.
            dialog.setProgress(pro[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            try {

                // Stops early when the server does not answer; onPostExecute then reports the
                // server error.
                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (!TestConnection) {
                    SenSorDetection();
                    return null;
                }

                // A non-empty maintenance message aborts the download, and onPostExecute shows
                // that message.
                Message = Database.CheckMaintenance(Database.StationsSearch2);

                if (Message.length() > 0) {
                    SenSorDetection();
                    return null;
                }

                // The saved user id is sent as a decimal string encrypted by Security, with the
                // page number.
                jObj_synchro = Database.getJson(Database.BookmarksUrl, "user_id",
                        Security.encrypt(Long.toString(Database.GetSavedUserId(context)), "YOUR_16_BYTE_KEY"), Page);


                if (jObj_synchro == null) {
                    ErrorParsing = true;
                    Log.i("Error", "Error JSON");
                    SenSorDetection();
                    return null;
                } else {
                    JSONArray jsonsong = jObj_synchro.getJSONArray("bookmarks");
                    final int ITEM_COUNT = jsonsong.length();
                    // Posted to the main thread handler because dialog changes may not run on this
                    // background thread.
                    ProgressHandler.post(new Runnable() {
                        public void run() {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Loading + ITEM_COUNT + " " + Message_bookmark);

                        }
                    });

                    // Reset before the loop, so only a cancel pressed during parsing stops it.
                    Cancel = false;
                    AllSongs_synchro.clear();
                    for (int i = 0; i < ITEM_COUNT; i++) {

                        if (Cancel) {
                            return null;
                        } else {
                            // The percent is taken before item i is parsed and shifted by one:
                            // with 4 items the dialog shows 1, 26, 51 and 76.
                            double jsonProgress = ((double) i / ITEM_COUNT) * 100;
                            publishProgress((int) jsonProgress + 1);
                        }


                        JSONObject jsonObject = jsonsong.getJSONObject(i);

                        // Every key is required; a missing one throws, ends the loop, and leaves
                        // Success false.
                        String trackName = jsonObject.getString("song");
                        String station_code = jsonObject.getString("station_code");
                        String server_name = jsonObject.getString("radioname");
                        String artwork_link = jsonObject.getString("artwork_link");
                        String addedAt = jsonObject.getString("added_at");

                        Bookmark song = new Bookmark(trackName, server_name, station_code, artwork_link, null, addedAt + "");

                        AllSongs_synchro.add(song);

                    }
                    // Reached only when the whole array was parsed without a cancel.
                    Success = true;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            try {
                super.onPostExecute(param);
                Log.i("onPostExecute station", "Done:" + AllSongs_synchro.size());
                Log.i("Downloading LOGO", "STARTING...." + TestConnection);

                // A missing network connection only adds a toast; the other checks below still
                // run.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                }

                if (!TestConnection) {
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();

                }
                if (Message.length() > 0) {
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                }
                // A failed or unparsable response closes the hosting activity. Otherwise a
                // completed download is stored locally.
                if (ErrorParsing) {
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else if (Success) {
                    // The local table is emptied only after a complete download, so a failed run
                    // never loses local rows.
                    if (ClearLocal)
                        Database.ClearDatabaseTable_Bookmark(context);
                    ForceLoadLogo();
                } else {
                    if (dialog != null)
                        dialog.dismiss();
                    SenSorDetection();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /* Stores the downloaded bookmarks in the local database */
    private void ForceLoadLogo() {
        // Runs on the main thread from onPostExecute. Posts to ProgressHandler go to that same
        // thread and so run only after this method returns, in order, with the final one leaving
        // the dialog at 100 and titled as success.
        Log.i("ForceLoadLogo", "Loading....");
        SQLiteDatabase sqLiteDatabase;
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();

        final int ITEM_COUNT = AllSongs_synchro.size();

        ProgressHandler.post(new Runnable() {
            public void run() {
                dialog.setProgress(DEFAULT);
                dialog.setIndeterminate(false);
                dialog.setTitle(Message_Loading + ITEM_COUNT + " " + Message_bookmark);
            }
        });

        try {
            // The loop below runs on the main thread, so the dialog button cannot change Cancel
            // until it ends.
            Cancel = false;

            int n = AllSongs_synchro.size();

            for (int i = 0; i < n; i++) {
                if (Cancel) break;
                Log.i("ForceLoadLogo", "" + AllSongs_synchro.get(i).Song_name);
                // Percent of items done before item i: with 4 items the posted values are 0, 25,
                // 50 and 75.
                double jsonProgress = ((double) i / n) * 100;
                int progress = (int) jsonProgress;
                final int finalI = i;
                ProgressHandler.post(new Runnable() {
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_processing + " " + AllSongs_synchro.get(finalI).Song_name);
                        dialog.setProgress(progress);
                    }
                });
                Log.i("ForceLoadLogo", "" + AllSongs_synchro.get(i).artwork_link);

                InsertDataIntoLocalDatabaseSongs(sqLiteDatabase, AllSongs_synchro.get(i));
            }

            // The last-update and last-from-server marks get the same time and the changed flag is
            // reset, so after a full download local and server state count as matching.
            Database.setLastUpdateBookmark(context);
            Database.setLastUpdateFromServerBookmark(context,Database.getLastUpdateBookmark(context));
            Database.setFavBookmarkChanged(context, 0);
            // Reloads itemsList from the table just written, including any rows kept when
            // ClearLocal was false.
            LoadSongBookmark();

            ProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setIndeterminate(false);
                    // The cancel button now reads OK; its listener still runs, and cancelling an
                    // already finished task has no effect.
                    dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setText(ArtistInfo_OK);
                    dialog.setTitle(SynchroDialog_Upload_Message_Success1);
                    dialog.setMessage("");
                    dialog.setProgress(100);
                    dialog.setCancelable(true);
                }
            });

        } catch (Exception ignored) {

        }

        // Closed after the loop, including after a caught error, then the orientation lock is
        // released.
        sqLiteDatabase.close();
        SenSorDetection();
    }


    /**
     * Maps a Bookmark to the bookmark table columns; the artwork blob is stored as null and the
     * date as text. No check for existing rows is made here, and a row rejected by table
     * constraints makes insert return -1 rather than throw.
     */
    private void InsertDataIntoLocalDatabaseSongs(SQLiteDatabase sqLiteDatabase, Bookmark song) {
        try {
            ContentValues values = new ContentValues();
            values.put("song_name",
                    song.Song_name);

            values.put("server_name",
                    song.Server_name);
            values.put("station_code",
                    song.Station_code);
            values.put("artwork_link",
                    song.artwork_link);

            values.putNull("artwork");

            values.put("date",
                    song.Date + "");


            sqLiteDatabase.insert("bookmark",
                    null,
                    values);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Only exceptions thrown while building or inserting the row show the failure toast.
            Toast.makeText(context, getResources().getString(R.string.Synchro_dialog_failed2), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started and unregistered in onStop, so sync events are not
        // delivered while the fragment is stopped.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(@NonNull String event) {
        // Only "SyncDataBookmark" triggers a reload; other strings are ignored. With the default
        // thread mode this handler runs on the thread that posted the event.
        switch (event) {
            case "SyncDataBookmark":
                LoadSongBookmark();
                mAdapter.notifyDataSetChanged();
                Log.i("onEvent", "SyncDataStations");
                break;
        }
    }

    /**
     * Splits a fixed spacing between neighbouring cells in a grid of spanCount columns, so each
     * gap between two cells adds up to one spacing.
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
            int position = parent.getChildAdapterPosition(view);
            // Columns follow the adapter position: with 3 columns, position 4 is column 1 of the
            // second row.
            int column = position % spanCount;

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and
                // right 10, 20, 30, so both outer edges and each inner gap are 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // The first row adds the top edge, and every row gets a bottom spacing.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, columns 0, 1 and 2 get left 0, 10, 20 and right 20, 10, 0 for
                // spacing 30, and only rows after the first get a top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

}
