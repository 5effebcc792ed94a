/*
 * Shows the audio files in the app's "Cloud Radio" recordings folder as a list or a grid. The
 * folder is on primary external storage, or under a stored SD card path when that setting is on
 * and the folder exists there. A worker thread runs Loader, which scans the folder through
 * GetFolderInfo, can pull embedded cover art and cache it in the SQLite "record" table, then on
 * the UI thread rebuilds both adapters over the shared Records list. Records is changed only on
 * the UI thread, and the list, the grid and their click handlers all index into it by position.
 * Refresh dialogs, swipe gestures and a switch saved in preferences choose between a plain scan,
 * an artwork scan and the list or grid view; contextual action modes delete chosen files or the
 * whole folder.
 */
package com.JaltaVik.cloudradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.images.Artwork;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.RecordFile;
import com.JaltaVik.cloudradio.util.RecordInfo;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class Recording_fragment extends Fragment {
    ListView listView_Files;
    Switch switch_list_grid_record;
    GridView gridView_files;
    RelativeLayout no_favourites;
    /**
     * Mirrors the list/grid switch, and Loader reads it to choose which view to show after a scan.
     * It is assigned only in the switch listener, so the saved choice reaches it when ShowListGrid
     * checks the switch.
     */
    boolean GridChecked=false;
    Button btn_clear,btn_refresh;
    Context context;
    /**
     * Shared backing list for both adapters and both click handlers. It is changed only on the UI
     * thread: GetFolderInfo fills a separate list on its worker and posts the swap.
     */
    private List<RecordInfo> Records = new ArrayList<>();
    /**
     * Started in onCreateView; onResume makes a replacement only once this one has ended, so
     * resuming during a scan does not queue a second scan behind it.
     */
    Thread LoaderThread;
    private SwipeRefreshLayout swipeRefreshLayout,swipe_refresh_layout_grid,swipe_refresh_layout_no_fav;
    /**
     * List and grid adapters, both built over Records and replaced together by Loader after every
     * scan; they are null until the first scan has posted its layout work.
     */
    Single_recording single_recording;
    SingleSongRecordGrid singleSongRecordGrid;
    /**
     * One progress dialog shared by every scan: Starter and onCreateView configure and show it,
     * and Loader dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Written by the dialog's cancel button on the UI thread and polled by GetFolderInfo on the
     * worker. Every place that starts a scan resets it first.
     */
    boolean Cancel = false;
    /**
     * Refresh mode for a plain scan; any value other than 1 skips the artwork lookup in
     * GetFolderInfo.
     */
    public static final int DEFAULT=0;
    /**
     * Default for "isMp3AutoLoaderEnabled"; any stored value other than "0" counts as enabled.
     */
    public static final String DefaultMP3Loader="1";
    /**
     * Default for "isSaveSDCardEnabled", so the stored SD card path is ignored until something
     * other than "0" is saved.
     */
    public static final String DefaultSaveSDCard="0";

    /**
     * Package id that AlertMessagePro appends to the market URI.
     */
    static private final String APP_PNAME_PRO="com.JaltaVik.cloudradioPro";


    @Override
    public void onLowMemory() {
        // Only logs before the superclass handler runs; nothing held by the fragment is released
        // here.
        Log.e("onLowMemory","onLowMemory CALLED");
        super.onLowMemory();
    }

    /**
     * Forwards the refresh mode unchanged: 1 with the MP3 loader enabled means an artwork scan,
     * anything else a scan of names, dates and sizes only.
     */
    private void Refresher(int Refresh) {
        GetFolderInfo(Refresh);
    }

    /**
     * Saves the view choice under "grid_list_rec" in the "Setting" preferences, 1 for grid and 0
     * for list. commit writes synchronously, so GetListGrid sees the new value at once.
     */
    private void GridListLoader(int Value) {
        SharedPreferences sharedPreferences;
        sharedPreferences = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("grid_list_rec",Value);
        editor.commit();
    }

    /**
     * Setting the switch to true fires its change listener, which is how GridChecked picks up the
     * saved grid choice. Setting false on an unchecked switch fires nothing, and GridChecked keeps
     * its default of false.
     */
    private void ShowListGrid() {
        if(GetListGrid()==1){
            Log.i("GetListGrid","1");
            switch_list_grid_record.setChecked(true);
            swipeRefreshLayout.setVisibility(View.GONE);
            swipe_refresh_layout_grid.setVisibility(View.VISIBLE);
        }else{
            Log.i("GetListGrid","0");
            switch_list_grid_record.setChecked(false);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            swipe_refresh_layout_grid.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the saved view choice, or 0 (list) when nothing has been stored. It uses the context
     * field, so onCreateView must have run first.
     */
    private int GetListGrid() {
        SharedPreferences Prefs= context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int gridListValue = Prefs.getInt("grid_list_rec",0);
        Log.i("grid_list_rec",""+gridListValue);
        return gridListValue;
    }

    @Override
    public void onResume() {
        // Cleared so that a cancel from an earlier dialog does not cut short the scan started
        // here.
        Cancel = false;
        // LoaderThread is created in onCreateView, which runs before onResume. A new Thread object
        // is needed each time because a finished Thread cannot be started again.
        if(!LoaderThread.isAlive()){
            LoaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Plain scan in DEFAULT mode; if a refresh-dialog scan still holds Loader's
                    // lock, this thread waits for it.
                    Loader(DEFAULT);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           // Posted after Loader's own UI runnable from the same thread, so these
                           // are the adapters Loader has just built over the new Records.
                           single_recording.notifyDataSetChanged();
                            singleSongRecordGrid.notifyDataSetChanged();
                        }
                    });


                }
            }
            );
            LoaderThread.start();
        }
        super.onResume();
    }


    /**
     * Reads "isMp3AutoLoaderEnabled" from "Mp3_loader_Setting". A missing value means "1", so
     * artwork analysis is on unless "0" has been stored.
     */
    private boolean LoadMp3LoaderSetting() {
            String GetAutoMp3Tag=
                    this.getActivity().getSharedPreferences(
                            "Mp3_loader_Setting", Context.MODE_PRIVATE).getString("isMp3AutoLoaderEnabled",DefaultMP3Loader);
        Log.i("Load","1");
            return !GetAutoMp3Tag.equals("0");

    }

    /**
     * Prepares and shows the progress dialog for a refresh-dialog scan. Callers start the worker
     * only after this returns, so Cancel is already false when GetFolderInfo first reads it.
     * Progress runs from 0 to 100, and the dialog is not cancelable, so it closes only through its
     * cancel button or Loader's dismiss.
     */
    private void Starter() {
        Cancel = false;
        dialog.setMessage(getResources().getString(R.string.Recording_fragment_loading)); // Setting Message
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Horizontal progress bar
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Recording_fragment_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read once per file in GetFolderInfo. Cleared again when the next scan starts.
                Cancel = true;
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Refresh prompt used by all three swipe layouts. Unlike btn_refresh, its positive answer
     * shows the Pro offer and starts no scan. The neutral answer runs a plain scan in mode 0, and
     * the negative answer only closes the prompt.
     */
    private void DialogMessageOptions() {
        new AlertDialog.Builder(
                context)
                .setTitle(getResources().getString(R.string.Recording_fragment_refresch))
                .setMessage(getResources().getString(R.string.Recording_fragment_refresch_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        AlertMessagePro(getActivity());
                    }
                }).setNeutralButton(getResources().getString(R.string.Recording_fragment_refresch_message_no_analyse), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is shown before the worker starts, so it is already up when the
                    // first progress update is posted.
                    Starter();
                new Thread(new Runnable() {
                    public void run() {
                        // Mode 0 skips the artwork branch in GetFolderInfo, so only each file's
                        // name, date and size are read.
                        Loader(0);
                    }
                }).start();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Asks whether to open the Pro listing. The context parameter shadows the field, and the only
     * caller passes getActivity().
     */
    private void AlertMessagePro (Context context) {

        new AlertDialog.Builder(context)
                .setMessage(getResources().getString(R.string.CloudRadioPro))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the market listing for the Pro package, when an app handles
                        // market: URIs.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME_PRO)));
                        } catch (ActivityNotFoundException e) {
                            Log.w("Recording_fragment", "No activity to open store page", e);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every helper below uses this field as its Context and casts it to Activity for
        // runOnUiThread, so it must be set before any scan starts.
        context = getActivity();
        // The single dialog for all scans is made here and shown further down, before the first
        // scan starts.
        dialog = new ProgressDialog(context);
        Cancel=false;

        final View view = inflater.inflate(R.layout.fragment_recording_fragment, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout_grid = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout_grid);
        swipe_refresh_layout_no_fav= (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout_no_fav);
        // All three swipe layouts call DialogMessageOptions and stop their spinner at once; scan
        // progress appears in the progress dialog, not in the swipe indicator.
        swipe_refresh_layout_no_fav.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DialogMessageOptions();
                swipe_refresh_layout_no_fav.setRefreshing(false);

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DialogMessageOptions();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        swipe_refresh_layout_grid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DialogMessageOptions();
                swipe_refresh_layout_grid.setRefreshing(false);
            }
        });



        // Picks the folder this view works on: the "Cloud Radio" folder on primary external
        // storage by default. The same folder under the stored SD card path replaces it only when
        // saving to SD is on, a path is stored and that folder exists. GetFolderInfo repeats this
        // choice on every scan, but the click and delete handlers below keep the folder chosen
        // here.
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File Directory,DirectoryI;
        DirectoryI=new File(SDCardRoot+"/Cloud Radio/");

        if(LoadSaveSDcard()){
            if(LoadExternalSdCardPath()!=null){
                String ExternalSDPath = LoadExternalSdCardPath();
                File Directorys = new File(ExternalSDPath+"/Cloud Radio/");
                if(Directorys.exists()){
                    DirectoryI = Directorys;
                    File root = new File(ExternalSDPath);
                }
            }
        }
        // Copied into a variable that is assigned only once, so the anonymous listeners below can
        // capture it.
        Directory = DirectoryI;



        btn_clear = (Button) view.findViewById(R.id.btn_clear);
        btn_refresh=(Button) view.findViewById(R.id.btn_refresh);
        listView_Files = (ListView) view.findViewById(R.id.listView_files);
        switch_list_grid_record = (Switch) view.findViewById(R.id.switch_list_grid_record);
        gridView_files = (GridView) view.findViewById(R.id.gridView_files);
        no_favourites = (RelativeLayout) view.findViewById(R.id.no_favourites);
        // Refresh prompt for the button. Yes runs an artwork scan (mode 1) only when the MP3
        // loader setting is on; otherwise it shows a toast and scans nothing. Neutral runs a plain
        // scan.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(
                        context)
                        .setTitle(getResources().getString(R.string.Recording_fragment_refresch))
                        .setMessage(getResources().getString(R.string.Recording_fragment_refresch_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The setting is read at click time, so a change made after the
                                // view was built still applies.
                                Boolean IsMp3LoaderEnabled = LoadMp3LoaderSetting();
                                if(!IsMp3LoaderEnabled){
                                    Toast.makeText(context, getResources().getString(R.string.fragment_record_activate_analye), Toast.LENGTH_SHORT).show();

                                }else{
                                    Starter();
                                    new Thread(new Runnable() {
                                        public void run() {
                                            // The only place that passes 1, so artwork is
                                            // extracted and cached only from this button.
                                            Loader(1);
                                        }
                                    }).start();
                                }




                            }
                        }).setNeutralButton(getResources().getString(R.string.Recording_fragment_refresch_message_no_analyse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Starter();
                        new Thread(new Runnable() {
                            public void run() {
                                Loader(0);
                            }
                        }).start();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
// Clearing everything calls the record-table clear and DeleteAllFiles. It then hides both views
// and shows the empty placeholder without waiting for a rescan.
btn_clear.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(
                context)
                .setTitle(getResources().getString(R.string.Recording_fragment_delete_delete))
                .setMessage(getResources().getString(R.string.Recording_fragment_delete_delete_sure))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Database.ClearDatabaseTable_Record(context);
                        DeleteAllFiles(Directory);
                        dialog.dismiss();
                        single_recording.notifyDataSetChanged();
                        // Both views are hidden and the placeholder is shown whatever
                        // DeleteAllFiles managed to delete; the next scan's Loader sets visibility
                        // again.
                        listView_Files.setVisibility(View.GONE);
                        gridView_files.setVisibility(View.GONE);
                        singleSongRecordGrid.notifyDataSetChanged();
                        no_favourites.setVisibility(View.VISIBLE);

                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
});
        // The views change and the choice is saved only when Records is non-empty. GridChecked is
        // updated either way, so the choice still takes effect the next time Loader lays out the
        // views.
        switch_list_grid_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                GridChecked = isChecked;
                if(isChecked && Records.size()>0 ){
                    Log.i("checked","grid_list:"+isChecked);
                    GridListLoader(1);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipe_refresh_layout_grid.setVisibility(View.VISIBLE);
                    gridView_files.setVisibility(View.VISIBLE);
                    listView_Files.setVisibility(View.GONE);
                }else if(Records.size()>0){
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipe_refresh_layout_grid.setVisibility(View.GONE);
                    Log.i("checked","grid_list:"+isChecked);
                    gridView_files.setVisibility(View.GONE);
                    listView_Files.setVisibility(View.VISIBLE);
                    GridListLoader(0);
                }
            }
        });

        // Position indexes Records directly, which matches the adapter because Loader builds it
        // over the same list.
        listView_Files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id ) {

                // Get the Item from context collection
                RecordInfo info = Records.get(position);

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // Opens the file from onCreateView's folder, joined with the stored file name.
                File file = new File(Directory + "/" + info.Name);

                // Hands the file to any app that views audio; the generic audio type leaves the
                // choice of player to the system.
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);

            }
        });

        // A long press opens a contextual action bar. The adapter keeps its own set of selected
        // ids, and the delete action reads that set.
        listView_Files.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView_Files.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB

                int checkCount = listView_Files.getCheckedItemCount();
                // The title counts the list's checked items, and toggleSelection keeps the
                // adapter's own selection in step for the delete action.
                mode.setTitle(checkCount + " Selected");
                single_recording.toggleSelection(position);
            }


            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The list and grid action modes both use the activity_main menu, which supplies
                // the delete and deleteAll items handled below.
                mode.getMenuInflater().inflate(R.menu.activity_main, menu);
                return true;
            }


            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework that the menu was not changed.
                return false;
            }


            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection whenever the bar closes, whether after an action
                // or by dismissal.
                single_recording.removeSelection();
            }


            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId())
                {
                    case R.id.delete:
                        SparseBooleanArray selected = single_recording.getSelectedIds();
                        int success=0;
                        // Walks the selected keys from last to first. SparseBooleanArray keeps its
                        // keys in ascending order, so removing a higher position never shifts a
                        // lower one still to be handled. With positions 1 and 3 selected, 3 is
                        // removed first and position 1 still names the same item.
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            // Entries stored as false are skipped.
                            if (selected.valueAt(i)) {
                                RecordInfo selecteditem = (RecordInfo) single_recording.getItem(selected.keyAt(i));
                                int PositionToRemove = selected.keyAt(i);
                                File file = new File(Directory + "/" + selecteditem.Name);
                                // The entry leaves the database and Records only when the file
                                // delete succeeds. A failed delete leaves the row in the list and
                                // is not counted.
                                if(file.delete()) {
                                    success++;
                                    // The deleted file leaves Records, whether or not it had a
                                    // database row.
                                    Database.RemoveFromRecord(context,selecteditem.Name);
                                    Records.remove(PositionToRemove);
                                }
                            }
                        }
                        Toast.makeText(context, success+" "+getResources().getString(R.string.deleted_success), Toast.LENGTH_SHORT).show();
                        single_recording.notifyDataSetChanged();
                        // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                        // selection.
                        mode.finish();
                        break;
                    case R.id.deleteAll:
                        // Same confirmation and effects as btn_clear. The action mode is finished
                        // as soon as the dialog is shown, not after the answer.
                        new AlertDialog.Builder(
                                context)
                                .setTitle(getResources().getString(R.string.Recording_fragment_delete_delete))
                                .setMessage(getResources().getString(R.string.Recording_fragment_delete_delete_sure))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Database.ClearDatabaseTable_Record(context);
                                        DeleteAllFiles(Directory);
                                        dialog.dismiss();
                                        single_recording.notifyDataSetChanged();
                                        listView_Files.setVisibility(View.GONE);
                                        gridView_files.setVisibility(View.GONE);
                                        singleSongRecordGrid.notifyDataSetChanged();
                                        no_favourites.setVisibility(View.VISIBLE);

                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        mode.finish();

                        break;
                    default:
                        // Items this listener does not know return false, leaving them to the
                        // framework.
                        return false;
                }
                return true;
            }


        });
        //Grid

        gridView_files.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Grid version of the list's action mode, working through singleSongRecordGrid's selection
        // and the same Records positions.
        gridView_files.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the CAB

                int checkCount = gridView_files.getCheckedItemCount();
                mode.setTitle(checkCount + " Selected");
                singleSongRecordGrid.toggleSelection(position);
            }


            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.activity_main, menu);
                return true;
            }


            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }


            @Override
            public void onDestroyActionMode(ActionMode mode) {
                singleSongRecordGrid.removeSelection();
            }


            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId())
                {
                    case R.id.delete:
                        SparseBooleanArray selected = singleSongRecordGrid.getSelectedIds();
                        int success=0;
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                RecordInfo selecteditem = (RecordInfo) singleSongRecordGrid.getItem(selected.keyAt(i));
                                int PositionToRemove = selected.keyAt(i);
                                File file = new File(Directory + "/" + selecteditem.Name);
                                // Here a failed delete also lowers success, so the toast reports
                                // deletions minus failures.
                                if(file.delete()) {
                                    success++;
                                    Database.RemoveFromRecord(context,selecteditem.Name);
                                    Records.remove(PositionToRemove);
                                }else{
                                    success--;
                                }
                            }
                        }
                        Toast.makeText(context, success+" "+getResources().getString(R.string.deleted_success), Toast.LENGTH_SHORT).show();
                        singleSongRecordGrid.notifyDataSetChanged();
                        mode.finish();
                        break;
                    case R.id.deleteAll:
                        new AlertDialog.Builder(
                                context)
                                .setTitle(getResources().getString(R.string.Recording_fragment_delete_delete))
                                .setMessage(getResources().getString(R.string.Recording_fragment_delete_delete_sure))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Database.ClearDatabaseTable_Record(context);
                                        DeleteAllFiles(Directory);
                                        dialog.dismiss();
                                        single_recording.notifyDataSetChanged();
                                        listView_Files.setVisibility(View.GONE);
                                        gridView_files.setVisibility(View.GONE);
                                        singleSongRecordGrid.notifyDataSetChanged();
                                        no_favourites.setVisibility(View.VISIBLE);
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        mode.finish();

                        break;
                    default:
                        return false;
                }
                return true;
            }


        });
        //End Grid
        gridView_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id ) {

                // Get the Item from context collection
                RecordInfo info = Records.get(position);

                // Same open-in-player path as the list's click handler.
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(Directory + "/" + info.Name);

                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }
        });

        // Both views start without adapters; Loader installs new ones on the UI thread when the
        // first scan ends.
        listView_Files.setAdapter(null);
        gridView_files.setAdapter(null);

        // Same dialog setup as Starter, so the first scan's progress is visible.
        dialog.setMessage(getResources().getString(R.string.Recording_fragment_loading)); // Setting Message
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Horizontal progress bar
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Recording_fragment_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Cancel = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        // The first scan runs in plain DEFAULT mode. onResume checks this thread before starting
        // another.
        LoaderThread = new Thread(new Runnable() {
                                      @Override
                                      public void run() {
                                          Loader(DEFAULT);
                                      }
                                  }
        );
        LoaderThread.start();

        ShowListGrid();

        return view;
    }

    /**
     * Fallback cover reader, used when MediaMetadataRetriever finds no embedded picture. It reads
     * the file with jaudiotagger and decodes the first artwork in the ID3v2 tag into a Bitmap. Any
     * failure returns null: a file that is not an MP3 fails the cast, and a missing tag or picture
     * makes a later call throw.
     */
    private Bitmap GetArtWork( File file) {
        try {
            Log.i("GetArtWork",file.getAbsolutePath());
            MP3File mp3File = (MP3File) AudioFileIO.read(file);
            mp3File.getID3v1Tag();
            AbstractID3v2Tag tagv2 = mp3File.getID3v2Tag();
            Artwork cover = tagv2.getFirstArtwork();
            byte[] bb = cover.getBinaryData();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bb, 0, bb.length);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, blob);
            return bitmap;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        } catch (CannotReadException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } catch (TagException ex) {
            return null;
        }catch (ReadOnlyFileException ex) {
            return null;
        } catch (InvalidAudioFrameException ex){
            return null;
        } catch (Exception  ex) {
            return null;
        }
    }

    /**
     * Returns the SD card root stored in "SDCard_Setting", or null when none has been saved.
     */
    private String LoadExternalSdCardPath() {
            String GetSDCardTag = this.getActivity().getSharedPreferences(
                    "SDCard_Setting", Context.MODE_PRIVATE).getString("SdCardPath",null);
            Log.i("Load",""+GetSDCardTag);
            if(GetSDCardTag==null)
                return null;
            return GetSDCardTag;

    }

    /**
     * True only when "isSaveSDCardEnabled" holds something other than "0"; an unset value counts
     * as "0".
     */
    private boolean LoadSaveSDcard() {
        String GetSDCardTag=
                this.getActivity().getSharedPreferences(
                        "SDCard_Setting", Context.MODE_PRIVATE).getString("isSaveSDCardEnabled",DefaultSaveSDCard);
        Log.i("Load",GetSDCardTag);
        return !GetSDCardTag.equals("0");

    }

    /**
     * Runs on a Loader worker thread. Each directory entry becomes a RecordInfo holding its name,
     * last-modified time and length, plus a cover in artwork mode.
     */
    private void GetFolderInfo(int Refresh) {



        // Files are listed into a list of their own; Records, which the adapters show, takes them
        // on the UI thread at the end.
        final List<RecordInfo> Scanned = new ArrayList<>();
        // Everything from choosing the folder to sorting sits in one try. If the folder is
        // missing, listFiles returns null and reading its length throws, so Scanned stays empty
        // and the posted swap empties Records.
        try {
            // The folder is chosen again on each scan, with the same rules as onCreateView, so a
            // changed SD setting changes which files are listed.
            File SDCardRoot = Environment.getExternalStorageDirectory();
            File Directory,DirectoryI;
            DirectoryI=new File(SDCardRoot+"/Cloud Radio/");

            if(LoadSaveSDcard()){
                if(LoadExternalSdCardPath()!=null){
                    String ExternalSDPath = LoadExternalSdCardPath();
                    File Directorys = new File(ExternalSDPath+"/Cloud Radio/");
                    if(Directorys.exists()){
                        DirectoryI = Directorys;
                        File root = new File(ExternalSDPath);
                    }

                }
            }
            Directory = DirectoryI;

        File[] FileList = Directory.listFiles();
            int Nfile=FileList.length;
            // Counter starts at 1 so the last file reports 100; with 4 files the dialog shows 25,
            // 50, 75 and 100.
            int Counter = 1;
            // Read once per scan, so a setting changed mid-scan applies only from the next scan.
            Boolean IsMp3LoaderEnabled = LoadMp3LoaderSetting();
            for (File f : FileList) {
                // A cancel stops the loop but keeps the files already scanned; they are still
                // sorted and published.
                if(Cancel)
                    break;
                // Dividing by a Double avoids integer division, which would give 0 for every file
                // but the last. The cast then truncates: file 1 of 3 gives 33.
                int progress= (int)((Counter/(new Double(Nfile)))*100);
                Log.e("progress",progress+"");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            dialog.setProgress(progress);
                        }catch (Exception e){
                        }
                    }
                });
                Counter++;
                // Stays null unless the artwork branch finds a picture, so plain scans never
                // decode images.
                Bitmap bMap=null;

                    // Artwork is handled only in mode 1 with the loader enabled. Mode 1 comes only
                    // from btn_refresh, which has already checked the setting.
                    if (IsMp3LoaderEnabled && Refresh==1) {
                    RecordFile Recfile = LoadRecordByFileName(context, f.getName());
                    // The condition reduces to a row existing with non-null artwork; then the
                    // cached bitmap is used and the file is not opened. A missing row, or a row
                    // whose artwork is null, sends the file through extraction and a new insert.
                    if (Recfile != null && (Recfile==null || Recfile.Artwork!=null)) {
                        bMap = Recfile.Artwork;
                    } else {
                        try {
                            File file=new File(Directory + "/" + f.getName());
                            MediaMetadataRetriever myRetriever = new MediaMetadataRetriever();
                                FileInputStream inputStream = new FileInputStream(file.getAbsolutePath());
                                // The retriever reads through the open file descriptor, and the
                                // stream is closed right after setDataSource returns.
                                myRetriever.setDataSource(inputStream.getFD());
                                inputStream.close();
                                // The platform retriever's embedded picture is tried first;
                                // GetArtWork parses the ID3 tag only when the retriever reports
                                // none.
                                if (myRetriever.getEmbeddedPicture() != null) {
                                    byte[] artwork = myRetriever.getEmbeddedPicture();
                                    bMap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
                                } else {
                                    bMap = GetArtWork(file);
                                }
                            // The row is written even when bMap is null, so files without art also
                            // get a row.
                            InsertIntoRecord(context,new RecordFile(f.getName(), f.lastModified(), bMap));

                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                        }catch (Exception ex) {
                        }

                    }
                }

                RecordInfo info = new RecordInfo(f.getName(), f.lastModified(), f.length(),bMap);

                Scanned.add( info );
            }
            // Sorted by RecordInfo's own compareTo, and the adapters show the list in that order.
            Collections.sort(Scanned);
        }catch (Exception e){
            e.printStackTrace();
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Records.clear();
                Records.addAll(Scanned);
            }
        });
    }

    /**
     * Deletes from the folder the list shows (onCreateView's Directory). Records is cleared only
     * when the deleted count equals the listed count.
     */
    private void DeleteAllFiles(File Directory) {
        int FileDeleted=0,FileNotDeleted=0,Nfile=0;
        try {
            File[] FileList = Directory.listFiles();
            // An empty folder gives Nfile 0, which equals FileDeleted, so Records is cleared and
            // the success toast shows.
            Nfile=FileList.length;


            // Only direct entries are deleted; a subfolder that still has contents fails
            // File.delete and counts as not deleted.
            for (File f : FileList) {
                File file = new File(Directory + "/" + f.getName());
                if(file.delete()){
                    FileDeleted++;
                }else{
                    FileNotDeleted++;
                }
            }
        }catch (Exception ex){
            // Toasting here works because this method is called only from dialog click handlers,
            // which run on the UI thread.
            Toast.makeText(context, getResources().getString(R.string.Recording_fragment_Error_delete), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        if(FileDeleted==Nfile){
            Records.clear();
            Toast.makeText(context, getResources().getString(R.string.Recording_fragment_Success_delete_all), Toast.LENGTH_SHORT).show();
        }
        // Both adapters are notified whether or not Records was cleared.
        single_recording.notifyDataSetChanged();
        singleSongRecordGrid.notifyDataSetChanged();
    }
    /**
     * Looks up the cached row for a file name in the "record" table, reading columns by index: 1
     * name, 2 artwork blob, 3 date. With several matching rows the last one read wins. No row, or
     * any exception, yields null.
     */
    private RecordFile LoadRecordByFileName(Context context, String FileName)
    {

        RecordFile recordFile =null;
        try{

            Log.i("LoadStationById", "CALLED " + FileName);
            StationSqlHelper stationSqlHelper = new StationSqlHelper(context);
            // Opens a fresh helper and database handle on each call and closes them before
            // returning; GetFolderInfo calls this once per file in artwork mode.
            SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            String selection = "song_name = ?";
            String []selectionArgs = {FileName};
            Cursor cursor = sqLiteDatabase.query("record", null, selection, selectionArgs, null, null, null);
            Log.i("cursor",cursor.getCount()+"");
            while (cursor.moveToNext())
            {
                String song_name = cursor.getString(1);
                long datum = cursor.getLong(3);
                // Artwork saved as blob
                byte[] StationLogo = cursor.getBlob(2);
                // A null blob, stored when no art was found, gives a RecordFile with null artwork,
                // which GetFolderInfo treats as needing extraction again.
                if(StationLogo!=null){
                    Bitmap _StationLogo = BitmapFactory.decodeByteArray(StationLogo, 0, StationLogo.length);
                    recordFile = new RecordFile(song_name, datum, _StationLogo);
                }else{
                    recordFile = new RecordFile(song_name, datum, null);
                }

            }

            sqLiteDatabase.close();
        }catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }catch (Exception e) {
        }


        return recordFile;
    }

    /**
     * Writes one row: the file name, the artwork as a lossless PNG blob or SQL NULL, and the date
     * from Record.Datum. Returns true when insert gives a row id, false when it returns -1 or
     * anything throws.
     */
    private boolean InsertIntoRecord(Context context, RecordFile Record) {
        // The database is opened outside the try, so an open failure goes to the caller, where
        // GetFolderInfo's catch swallows it.
        StationSqlHelper stationSqlHelper = new StationSqlHelper(context);
        SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        try
        {
            Bitmap Artwork = Record.Artwork;
            String song_name = Record.Name;
            Log.i("InsertDataIntoLocalDataBase InsertIntoRecord", ""+song_name);
            ContentValues contentValues = new ContentValues();
            contentValues.put("song_name", song_name);
            if(Artwork!=null) {
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                Artwork.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, blob);
                byte[] ByteArray = blob.toByteArray();
                contentValues.put("artwork", ByteArray);
            }else{
                contentValues.putNull("artwork");
            }
            contentValues.put("date", Record.Datum);
            // The "description" null-column hack matters only for an empty row, and this row is
            // never empty because song_name is always set.
            boolean res = sqLiteDatabase.insert("record", "description", contentValues) != -1;
            if(!res)
            {
                // Each of the three return paths closes the database first.
                sqLiteDatabase.close();
                return false;
            }
            else
            {
                Log.i("record","SUCCCESSSSS");
                sqLiteDatabase.close();
                return true;
            }
        }catch (Exception ex)
        {
            sqLiteDatabase.close();
            Log.i("Exception:InsertData", ex.getMessage());
            return false;
        }
    }


    /**
     * Runs on worker threads from onCreateView, onResume and the refresh dialogs. Being
     * synchronized, two scans never interleave; a second caller waits for the first to finish.
     * The shared progress dialog is dismissed at the end whether the scan completed, was cancelled
     * or failed.
     */
    private synchronized void Loader(int Refresh) {
        // Runs the whole scan on this worker while holding the lock. The UI runnable below is
        // therefore posted only after GetFolderInfo has posted its Records swap.
        Refresher(Refresh);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility follows Records and GridChecked. A non-empty list with grid chosen
                // shows the grid, a non-empty list otherwise shows the list, and an empty list
                // hides both swipe layouts. Any failure in this block is swallowed, so the
                // dismissal below still runs.
                try{
                    if (Records.size() > 0 && GridChecked) {
                        swipeRefreshLayout.setVisibility(View.GONE);
                        swipe_refresh_layout_grid.setVisibility(View.VISIBLE);
                        gridView_files.setVisibility(View.VISIBLE);
                        listView_Files.setVisibility(View.GONE);

                    } else if(Records.size()>0){
                        swipe_refresh_layout_grid.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        gridView_files.setVisibility(View.GONE);
                        listView_Files.setVisibility(View.VISIBLE);

                    }else{
                        swipe_refresh_layout_grid.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }

                    // New adapters over the same Records list are built on every scan; the click
                    // and delete handlers depend on them sharing it.
                    single_recording = new Single_recording(context, Records);
                    listView_Files.setAdapter(single_recording);

                    singleSongRecordGrid = new SingleSongRecordGrid(context, Records);
                    gridView_files.setAdapter(singleSongRecordGrid);
                    single_recording.notifyDataSetChanged();
                    singleSongRecordGrid.notifyDataSetChanged();
                }catch (Exception ex){

                }


            }
        });
        dialog.dismiss();
    }



}
