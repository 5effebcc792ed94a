/*
 * Shows the locally stored song bookmarks as either a list or a grid, lets the user delete, clear
 * or reload them, and opens a YouTube search for a tapped song. A background thread runs Loader,
 * which reads the "bookmark" table into a fresh list. The fresh list is posted to the main-thread
 * handler, followed by a "Done" message, so the handler's rebuild of both adapters always sees the
 * new AllSongs. The list/grid choice is kept in the "Setting" preferences under "grid_list" and
 * restored when the view is created. A nested AsyncTask posts jsonObject to the server and reports
 * its "Result" field in a toast.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.fragments.SynchroDialogBookmark;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class BookMarkSongsFragment extends Fragment {
    /**
     * Rows read from the bookmark table, newest first. Both adapters are built over this same
     * list, and item clicks index into it by position. It is only replaced on the main thread, and
     * starts empty in onCreateView.
     */
    List<Bookmark> AllSongs;


    /**
     * Saved user id that means no account is stored; with it the upload button is hidden and
     * uploading only shows Database.Error21.
     */
    static final long DEFAULT_USER_ID = -1;
    Button btn_upload,btn_clear,btn_refresh;
    SQLiteDatabase sqLiteDatabase;
    StationSqlHelper stationSqlHelper;
    ListView listView_songs;
    SingleSongBoomark singleSongBoomark;
    RelativeLayout no_favourites;
    GridView gridView_bookmark;
    ProgressBar progressBar_loader_bookmark;
    SingleSongBookmarkGridView singleSongBookmarkGridView;

    SendBookMarkedToCloud sendBookMarkedToCloud;
    ProgressDialog dialog2;
    /**
     * Request body sent by SendBookMarkedToCloud; created empty in onCreateView.
     */
    JSONObject jsonObject = null;
    List<Station> bookmark_upload;
    private SwipeRefreshLayout swipeRefreshLayout,swipe_refresh_layout_grid,swipe_refresh_layout_no_fav;
    ProgressDialog dialog=null;
    /**
     * Server reply from the last upload; stays null when Database.SendJsonObject returns null.
     */
    JSONObject jObj = null;
    /**
     * Current background load. Each new load starts only after isAlive() is false, so two
     * background loads from this fragment do not overlap.
     */
    Thread LoaderThread;
    Switch switch_list_grid_bookmark;
    /**
     * Mirrors the switch state; the handler uses it to decide whether non-empty results go to the
     * grid or to the list.
     */
    boolean GridChecked = false;
    Context context;
    private static final int DEFAULT = 0;
    /**
     * Same value as DEFAULT (0), the list layout.
     */
    static final int DEFAULT_RES = DEFAULT;


    /**
     * On each resume a new background load starts, unless the previous one is still running. Once
     * that load finishes, both adapters are notified on the UI thread.
     */
    @Override
    public void onResume()
    {
        // LoaderThread is assigned in onCreateView, which runs before onResume, so it is not null
        // here.
        if(!LoaderThread.isAlive()) {
            LoaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Loader();
                    // Loader has already queued the handler's rebuild, so these calls act on
                    // whichever adapters exist when this runnable reaches the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            singleSongBoomark.notifyDataSetChanged();
                            singleSongBookmarkGridView.notifyDataSetChanged();
                        }
                    });
                }
            });
            LoaderThread.start();
        }
        super.onResume();
    }


    /**
     * Synchronized so that a load started by pull-to-refresh on the main thread waits for any
     * background load to finish, instead of running alongside it. It reports the outcome to
     * handler as "Done"=1 or "Done"=0.
     */
    private synchronized void Loader()

    {
        try
        {
            // LoadSongBookmark queues the AllSongs swap on handler before the message below is
            // sent, so the swap is handled first.
            Refresher();

            // "Done"=1 makes the handler rebuild both adapters from AllSongs.
            Bundle messageBundle = new Bundle();
            Message myMessage = handler.obtainMessage();
            messageBundle.putInt("Done",1);
            myMessage.setData(messageBundle);
            handler.sendMessage(myMessage);

        }

        catch (Exception c)
        {
            // Reached only if Refresher throws past its own catches; "Done"=0 makes the handler
            // show the "please refresh" toast instead.
            Bundle messageBundle = new Bundle();
            Message myMessage = handler.obtainMessage();
            messageBundle.putInt("Done", 0);
            myMessage.setData(messageBundle);
            handler.sendMessage(myMessage);
        }

    }


    /**
     * Loads with the Context saved in onCreateView, because getActivity() can be null on a
     * background thread.
     */
    private void Refresher(){


        LoadSongBookmark(context);
    }


    /**
     * Saves the layout choice: 1 for grid, 0 for list. Any other value reads back as list in
     * ShowListGrid.
     */
    private void GridListLoader(int Value)
    {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("grid_list", Value);
        // commit() writes synchronously, so GetListGrid sees the new value at once.
        editor.commit();
    }


    /**
     * Returns the saved layout, or DEFAULT (0, list) if nothing has been saved yet.
     */
    private int GetListGrid(){
        SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int gridList = prefs.getInt("grid_list", DEFAULT); //0 is the default value.
        Log.i("grid_list",gridList+"");
        return gridList;
    }


    /**
     * Restores the saved layout. With a saved 1, setChecked(true) changes the fresh switch and
     * fires its listener, which sets GridChecked = true. Because AllSongs is still empty at that
     * point, the listener leaves visibility to the lines below.
     */
    private void ShowListGrid(){
        if(GetListGrid()==1) {
            Log.i("GetListGrid", "" + 1);
            switch_list_grid_bookmark.setChecked(true);
            swipeRefreshLayout.setVisibility(View.GONE);
            swipe_refresh_layout_grid.setVisibility(View.VISIBLE);
        }
        else {
            Log.i("GetListGrid", ""+0);
            switch_list_grid_bookmark.setChecked(false);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            swipe_refresh_layout_grid.setVisibility(View.GONE);
        }
    }


    /**
     * Created while the fragment is constructed, so it uses the main looper. That lets it touch
     * views, and keeps it in order with the handler.post in LoadSongBookmark.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A missing "Done" key reads as 0, which takes the error branch.
            int Res = msg.getData().getInt("Done");
            if (Res==1) {

                Log.e("handleMessage  --> BookMarkSongsFragment", "Got the message:" + Res);
                try
                {
                    // Detaching the adapters and showing the spinner while the new adapters are
                    // built keeps stale rows from showing.
                    gridView_bookmark.setAdapter(null);
                    listView_songs.setAdapter(null);
                    progressBar_loader_bookmark.setVisibility(View.VISIBLE);
                    no_favourites.setVisibility(View.GONE);
                    // The empty state is shown only for zero bookmarks; both refresh layouts are
                    // hidden below in that case.
                    if(AllSongs.size()==0)
                    {
                        no_favourites.setVisibility(View.VISIBLE);
                    }


                    // Example: 3 bookmarks with GridChecked true shows only the grid layout; 3
                    // with it false shows only the list layout; 0 hides both.
                    if (AllSongs.size() > 0 && GridChecked) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        swipe_refresh_layout_grid.setVisibility(View.VISIBLE);

                    } else if (AllSongs.size() > 0) {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        swipe_refresh_layout_grid.setVisibility(View.GONE);

                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        swipe_refresh_layout_grid.setVisibility(View.GONE);

                    }
                    // New adapters are made on every load so that they wrap the list just swapped
                    // into AllSongs.
                    singleSongBoomark = new SingleSongBoomark(context, AllSongs);
                    singleSongBookmarkGridView = new SingleSongBookmarkGridView(context, AllSongs);
                    singleSongBoomark.notifyDataSetChanged();
                    singleSongBookmarkGridView.notifyDataSetChanged();
                    listView_songs.setAdapter(singleSongBoomark);
                    gridView_bookmark.setAdapter(singleSongBookmarkGridView);
                    progressBar_loader_bookmark.setVisibility(View.GONE);
                }

                catch (Exception c)
                {


                }

            }
            else
            {
                // The try covers the case where the fragment is detached when the message arrives,
                // since getActivity() or getResources() could then fail.
                try {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Bookmark_fragment_Please_refresh), Toast.LENGTH_LONG).show();
                }

                catch (Exception c)
                {

                }
            }
        }
    };


    /**
     * Binds the views, wires every listener, starts the first background load, then applies the
     * saved list/grid layout. AllSongs must be set before ShowListGrid, because the switch
     * listener reads its size.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_mark_songs, container, false);
         // Kept in a field so that background loads and dialogs do not depend on getActivity()
         // later.
         context = getActivity();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout1);
        swipe_refresh_layout_grid = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_grid1);
        swipe_refresh_layout_no_fav = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_no_fav1);

        // Each pull-to-refresh runs Loader on the main thread and waits for it, then stops the
        // spinner; the reload itself is still applied through handler messages.
        swipe_refresh_layout_no_fav.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Loader();
                swipe_refresh_layout_no_fav.setRefreshing(false);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Loader();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        swipe_refresh_layout_grid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Loader();
                swipe_refresh_layout_grid.setRefreshing(false);
            }
        });
        // Both dialogs are created here. Only dialog is configured and shown, by
        // SendBookMarkedToCloud.
        dialog2 = new ProgressDialog(context);
        jsonObject = new JSONObject();
        bookmark_upload = new ArrayList<Station>();
        dialog = new ProgressDialog(context);
        btn_upload = (Button) view.findViewById(R.id.btn_upload);
        btn_clear = (Button) view.findViewById(R.id.btn_clear);
        btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
        listView_songs = (ListView) view.findViewById(R.id.listView_songs_bookmark);
        switch_list_grid_bookmark = (Switch) view.findViewById(R.id.switch_list_grid_bookmark);
        no_favourites = (RelativeLayout) view.findViewById(R.id.no_favourites);
        gridView_bookmark = (GridView)view.findViewById(R.id.gridView_bookmark);
        progressBar_loader_bookmark = (ProgressBar) view.findViewById(R.id.progressBar_loader_bookmark);

        // Saves and applies the layout only when there are bookmarks. With an empty list only
        // GridChecked changes, and the handler applies it on the next load.
        switch_list_grid_bookmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                GridChecked = isChecked;
                if(isChecked && AllSongs.size() > 0) {
                    GridListLoader(1);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipe_refresh_layout_grid.setVisibility(View.VISIBLE);
                }
                else if(AllSongs.size() > 0)
                {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipe_refresh_layout_grid.setVisibility(View.GONE);
                    GridListLoader(0);
                    Log.i("checked",""+isChecked);
                }
            }

        });


        // Without a saved user, only the Error21 toast is shown. With one, the sync options dialog
        // opens on the activity's platform FragmentManager, matching that dialog class.
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(Database.GetSavedUserId(context)==DEFAULT_USER_ID)
                    {
                        Toast.makeText(context, Database.Error21,Toast.LENGTH_SHORT).show();
                    }
                    else {

                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        SynchroDialogBookmark synchroDialogBookmark = new SynchroDialogBookmark();
                        synchroDialogBookmark.show(fragmentManager,"Synchro Options");
                    }

                }
                catch (Exception c)
                {
                    c.printStackTrace();
                }

            }
        });

        AllSongs = new ArrayList<>() ;
        // Read once; the click listeners below capture this value and do not re-read it.
        final long User_id =     Database.GetSavedUserId(context);
        if(User_id ==DEFAULT_USER_ID)
        {
            btn_upload.setVisibility(View.GONE);
        }

        // Asks for confirmation, then empties the bookmark table. A reload starts only if no load
        // is running, so the table can be empty while the list still shows old rows until the next
        // load.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(User_id ==DEFAULT_USER_ID)
                {
                    btn_upload.setVisibility(View.GONE);
                }

                new AlertDialog.Builder(context)
                        .setTitle(getResources().getString(R.string.BookMarkSongsFragment_delete))
                        .setMessage(getResources().getString(R.string.BookMarkSongsFragment_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Database.ClearDatabaseTable_Bookmark(context);
                                dialog.dismiss();
                                // LoaderThread is already assigned when the view is created; this
                                // guard and isAlive() prevent a second concurrent background load.
                                if(LoaderThread !=null) {
                                    if (!LoaderThread.isAlive()) {
                                        LoaderThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Loader();
                                            }
                                        });
                                        LoaderThread.start();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();



            }
        });
        // Starts a background reload unless one is already running, in which case the tap does
        // nothing.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(User_id ==DEFAULT_USER_ID)
                {
                    btn_upload.setVisibility(View.GONE);
                }

                if(LoaderThread !=null) {
                    if (!LoaderThread.isAlive()) {
                        LoaderThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Loader();
                            }
                        });
                        LoaderThread.start();
                    }
                }
            }
        });


        // Long-press starts a contextual action mode whose menu offers "delete" for the checked
        // rows and "deleteAll".
        listView_songs.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView_songs.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                final int checkedCount = listView_songs.getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(checkedCount + " Selected");
                // The adapter keeps its own selection set, which the delete action reads back as a
                // SparseBooleanArray keyed by position.
                singleSongBoomark.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.activity_main, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    // Goes from the highest selected position down, so removing a row does not
                    // shift the positions of selected rows not yet handled. Each row is deleted
                    // from the database by its id, then removed from the adapter.
                    case R.id.delete:
                        SparseBooleanArray selected = singleSongBoomark
                                .getSelectedIds();
                        // Captures all selected ids with a loop
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                Bookmark selecteditem = singleSongBoomark
                                        .getItem(selected.keyAt(i));
                                // Remove selected items following the ids
                                 Database.RemoveFromBookmark(context, selecteditem.id);
                                Log.i("SELECETED ITEM",""+selecteditem.id);
                                singleSongBoomark.remove(selecteditem);
                            }
                        }
                        singleSongBoomark.notifyDataSetChanged();
                        // Close CAB
                        mode.finish();
                        return true;
                    // The action mode closes at once; the table is cleared and Loader runs only if
                    // the user confirms.
                    case R.id.deleteAll:
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.my_radio_station_delete_all))
                                .setMessage(getResources().getString(R.string.my_radio_station_Are_you_Sure))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue with delete
                                        Database.ClearDatabaseTable_Bookmark(context);
                                        // Runs on the main thread and rebuilds the adapters
                                        // through the handler once the empty table has been read.
                                        Loader();

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        // Close CAB
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection set so that the next action mode starts with
                // nothing selected.
                singleSongBoomark.removeSelection();
            }
        });


        listView_songs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                // Indexes AllSongs by row position. This matches because the list adapter was
                // built over AllSongs.
                Bookmark  getSongInfo = AllSongs.get(position);
                Log.e("getSongInfo", getSongInfo.Server_name);
                // Opens a YouTube search for the song name after Database.Cleanup, using whatever
                // app handles ACTION_VIEW for that URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + Database.Cleanup(getSongInfo.Song_name)))) ;


            }
        });

        //---------------------  FOR  GRID ---------------------------------------------------------------
        gridView_bookmark.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Same behaviour as the list's action mode, but it uses the grid adapter's selection and
        // remove.
        gridView_bookmark.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB
                final int checkedCount = gridView_bookmark.getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(checkedCount + " Selected");
                singleSongBookmarkGridView.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.activity_main, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Same reverse walk as the list version, so positions stay valid while
                        // rows are removed.
                        SparseBooleanArray selected = singleSongBookmarkGridView
                                .getSelectedIds();
                        // Captures all selected ids with a loop
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                Bookmark selecteditem = singleSongBookmarkGridView
                                        .getItem(selected.keyAt(i));
                                // Remove selected items following the ids
                                Database.RemoveFromBookmark(context, selecteditem.id);
                                Log.i("SELECETED ITEM",""+selecteditem.id);
                                singleSongBookmarkGridView.remove(selecteditem);
                            }
                        }
                        singleSongBookmarkGridView.notifyDataSetChanged();
                        // Close CAB
                        mode.finish();
                        return true;
                    case R.id.deleteAll:
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.my_radio_station_delete_all))
                                .setMessage(getResources().getString(R.string.my_radio_station_Are_you_Sure))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // continue with delete
                                        Database.ClearDatabaseTable_Bookmark(context);
                                        Loader();

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        // Close CAB
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                singleSongBookmarkGridView.removeSelection();
            }
        });


        // Same as the list click: a YouTube search for the cleaned song name at this position in
        // AllSongs.
        gridView_bookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                 Bookmark  getSongInfo = AllSongs.get(position);
                Log.e("getSongInfo", getSongInfo.Server_name);
                String CleanUpSong_name = Database.Cleanup(getSongInfo.Song_name);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + CleanUpSong_name))) ;

            }
        });

        // First load for this view; onResume and the buttons later replace LoaderThread only once
        // this thread has finished.
        LoaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Loader();
            }
        });
        LoaderThread.start();

        // Runs right after the thread starts, while AllSongs is still the empty list set above.
        ShowListGrid();

        return view;
    }




    /**
     * Uploads jsonObject to Database.StationsSynchroBookMarkUrl behind a cancellable progress
     * dialog, then shows the server's "Result" string, or Database.Error03 or Database.Error02 on
     * failure.
     */
    private class SendBookMarkedToCloud extends AsyncTask<Void, Void, Void> {

        /**
         * Set only when the server call returns null; onPostExecute then shows Error03 and does
         * not read jObj.
         */
        boolean ErrorParsing = false;

        @Override
        protected void onPreExecute() {
            dialog.setTitle(getResources().getString(R.string.BookMarkSongsFragment_uploading));
            dialog.setMessage(getResources().getString(R.string.BookMarkSongsFragment_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            // The cancel button calls cancel(true) on the task stored in sendBookMarkedToCloud.
            // With AsyncTask, a cancelled task skips onPostExecute, so the result toast is not
            // shown.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendBookMarkedToCloud.cancel(true);
                    dialog.dismiss();
                }
            });
            dialog.show();
            Log.i("preexecute", "WAIT.......");
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread; "synchro_bookmark" is passed along with the payload to
                // Database.SendJsonObject.
                jObj = Database.SendJsonObject(Database.StationsSynchroBookMarkUrl, "synchro_bookmark", jsonObject);
                Log.i("doInBackground--->", "" + jObj);

                // A null reply marks the upload as failed; an exception is only logged and leaves
                // ErrorParsing false.
                if (jObj == null) {
                    Log.i("doInBackground",""+jObj);
                    ErrorParsing=true;
                }

            }
            catch (Exception c)
            {
                Log.i("errorrr",c.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
            Log.i("onPostExecute","Done");

            // Error03 is shown when the server returned nothing.
            if(ErrorParsing)
            {

                Toast.makeText(context, Database.Error03,Toast.LENGTH_SHORT).show();
            }

            else {
                // getString throws when "Result" is missing, which leaves Result null, so Error02
                // is shown instead.
                String Result = null;
                try {
                    Result = jObj.getString("Result").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (Result == null)
                {
                    Toast.makeText(context, Database.Error02,Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, Result,Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Reads every bookmark row, newest first, into a new list and posts a swap of AllSongs to the
     * main thread. Exceptions and OutOfMemoryError are caught, so a failed read leaves AllSongs as
     * it was and Loader still reports "Done"=1. The cursor and helper are closed in every case.
     */
    private void LoadSongBookmark(Context context) {
        Cursor cursor = null;
        try
        {
            Log.i("LoadIDFavouriteStation", "CALLED");
            // Rows are read into a new list, and AllSongs is swapped for it on the main thread
            // only after all rows are read; a load that throws leaves AllSongs as it was.
            final List<Bookmark> loaded = new ArrayList<>();
            // A new helper is opened on each load and closed in the finally block.
            stationSqlHelper = new StationSqlHelper(context);
            Bitmap _artwork = null;
            String Song_name;
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            // Whole table, all columns, sorted by the "date" column descending.
            cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, "date DESC");

            while (cursor.moveToNext()) {
                // Column 1 holds the song name; the row is rebuilt as shown below.
                Song_name = cursor.getString(1);
                // Re-encodes the name with the platform default charset and then decodes it as
                // UTF-8; decodedStr, not Song_name, is stored in the Bookmark.
                String decodedStr = new String(Song_name.getBytes(), Charset.forName("UTF-8"));
                Log.e("URLDecoder", decodedStr);

                Html.fromHtml(decodedStr);
                Log.e("fromHtml", decodedStr);

                // Column order read: 0 id, 1 song name, 2 server name, 3 station code, 4 artwork
                // link, 6 date; column 5 is not read.
                int id = cursor.getInt(0);
                String Server_name = cursor.getString(2);
                String StationCode = cursor.getString(3);
                String artwork_link = cursor.getString(4);
                // The bitmap argument passed with these values is always null here; only the
                // artwork link is stored.
                String Date = cursor.getString(6);
                Bookmark song = new Bookmark(decodedStr, Server_name, StationCode, artwork_link, _artwork, Date);
                song.id = id;
                Log.i("LoadSongHistory", "" + decodedStr);
                loaded.add(song);


            }
            Log.e("LoadSongBookmark",""+loaded.size());
            // The swap runs on the main thread, where the adapters and click handlers read
            // AllSongs, and reaches the handler's queue before the "Done" message that Loader
            // sends next.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AllSongs = loaded;
                }
            });
        }



        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {  }
        finally
        {
            // Runs on success and on failure, so the cursor and database helper are released even
            // when the read throws.
            if (cursor != null) cursor.close();
            if (stationSqlHelper != null) stationSqlHelper.close();
        }

    }

    /**
     * Builds one JSON object per bookmark in AllSongs order, with song_name, server_name,
     * station_code and artwork_link; an empty list gives an empty array.
     */
    private JSONArray GetBookMarked() throws JSONException {
        JSONArray arr = new JSONArray();
        for (Bookmark S : AllSongs) {
            JSONObject singleSong = new JSONObject();
            singleSong.put("song_name", S.Song_name);
            singleSong.put("server_name", S.Server_name);
            singleSong.put("station_code", S.Station_code);
            singleSong.put("artwork_link", S.artwork_link);
            arr.put(singleSong);
        }
        return arr;
    }

}
