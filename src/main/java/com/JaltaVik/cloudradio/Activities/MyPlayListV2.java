/*
 * Shows the app's local playlist, read from the SQLite "playlist" table, as a draggable
 * RecyclerView list, and plays a file when its row is tapped. The activity and RecordsAdapter
 * share one MyPlayList object: the adapter edits it in place for drags and swipes, and the
 * activity clears and refills it on every onResume. Reordering changes only memory until the
 * "Save" snackbar rewrites the table on a worker thread. A swipe removes a row from the list at
 * once but deletes it from the database only when its undo snackbar closes without undo. A long
 * press starts an ActionMode that collects row ids in selectedIds for a confirmed bulk delete.
 * After each database change the static TabStationsActivityV2.myPlayListClassList is reloaded.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ILocalPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.ItemTouchHelperAdapter;
import com.JaltaVik.cloudradio.util.ItemTouchHelperViewHolder;
import com.JaltaVik.cloudradio.util.OnCustomerListChangedListener;
import com.JaltaVik.cloudradio.util.OnStartDragListener;
import com.JaltaVik.cloudradio.util.SimpleItemTouchHelperCallbackPlayList;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Activity showing the local playlist, with drag-to-reorder, swipe-to-remove and multi-select delete.
 */
public class MyPlayListV2 extends BaseActivity implements OnStartDragListener, ActionMode.Callback {

    public static final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    private static final String[] STR = new String[3];
    /**
     * Static so that the static NotifyAdapter can reach the adapter. Each onCreate replaces it
     * with the newest instance's adapter.
     */
    private static RecordsAdapter mAdapter;
    /**
     * True while a row is held or dragged. It is set by onItemMove and onItemSelected and cleared
     * by onDrop and onItemClear. While it is true, NotifyAdapter skips full refreshes that would
     * rebind the dragged row.
     */
    private static boolean onDrag = false;
    /**
     * The same object is passed to RecordsAdapter as StationList, so every change made here shows
     * in the adapter once it is notified. For that reason it is changed with
     * clear/addAll/remove/swap and never reassigned after onCreate.
     */
    List<MyPlayListClass> MyPlayList;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    private Thread tLoader;
    private RecyclerView recyclerView;
    private Context context;
    private RelativeLayout no_favourites;
    private RecyclerView.LayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set by any onItemMove during a drag. onDrop reads it to decide whether to offer the save
     * snackbar, then resets it.
     */
    private boolean NoteListChanged = false;
    private ProgressBar progressBar;
    private Thread tSaveOrder;
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    /**
     * Holds MyPlayListClass ids, not positions, so a selection still matches its rows after the
     * list reloads or shifts.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Holds only the save-order snackbar. The swipe snackbar is a local variable, so the scroll
     * listener can dismiss only this one.
     */
    Snackbar snackbar;

    /**
     * Shared by every swipe snackbar. UNDO sets it, and onDismissed reads it to skip the database
     * delete, then resets it.
     */
    boolean ActionClicked = false;

    /**
     * Inflates the playlist layout into the base activity's Container and hides its footer. It
     * also turns the drawer toggle into a back arrow that finishes the activity. No data is loaded
     * here; onResume fills the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MyPlayListV2.this;
        MyPlayList = new ArrayList<>();

        LinearLayout myActivityView = findViewById(R.id.Container);

        LinearLayout footerLinearLayout = findViewById(R.id.footerLinearLayout);
        if (footerLinearLayout != null)
            footerLinearLayout.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_my_play_list_v2, myActivityView);
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        no_favourites = findViewById(R.id.no_favourites);
        progressBar = findViewById(R.id.progressbar);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        // Clicks reach the activity through this listener, with positions from getAdapterPosition.
        // Because exceptions in the click body are swallowed, a stale position does nothing.
        mAdapter = new RecordsAdapter(MyPlayListV2.this, MyPlayList, new MyPlayListV2.ClickListener() {
            @Override
            public void onPositionClicked(int position, boolean islog) {
                // islog is true when the drag handle (imageView_playlist) was clicked, so handle
                // taps neither play nor toggle selection.
                if (!islog) {
                    try {
                        if (isMultiSelect) {
                            multiSelect(position);
                        } else {
                            MyPlayListClass mplc = MyPlayList.get(position);
                            File file2 = new File(mplc.path);
                            // While the radio player is recording, the file goes to
                            // Database.AlertifRecord and local playback is not started directly.
                            if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
                                Database.AlertifRecord(getContext(), file2);
                            } else {
                                // The file's absolute path is passed on to start playback.
                                String filePath = file2.getAbsolutePath();
                                Database.StartLocalPlayerService(context, filePath);
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onLongClicked(int position) {
                Log.i("ITEMCLICK", "LOOOOOOOOONG:" + position);
                // The first long press starts a fresh selection and the ActionMode. Later long
                // presses, like plain taps in multi-select, only toggle the pressed row.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        actionMode = startActionMode(MyPlayListV2.this);
                    }
                }
                multiSelect(position);
            }
        }, this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a fling (SETTLING) dismisses the save prompt. The reordered list then lives
                // only in memory until the next reload replaces it from the table.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && snackbar != null) {
                    snackbar.dismiss();
                }
            }
        });

        recyclerView.canScrollVertically(1);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // With one span and 0 dp spacing, every offset this decoration computes is 0.
        recyclerView.addItemDecoration(new MyPlayListV2.GridSpacingItemDecoration(1, dpToPx(0), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The callback forwards moves, drops and swipes to mAdapter's ItemTouchHelperAdapter
        // methods. Drags start from the row handle through onStartDrag.
        SimpleItemTouchHelperCallbackPlayList callback = new SimpleItemTouchHelperCallbackPlayList(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Toggles the row's id in selectedIds and updates the ActionMode title with the count. If the
     * count drops to 0, the mode is finished, which runs onDestroyActionMode and resets selection
     * state. Nothing happens when no ActionMode is active or the position is negative.
     */
    private void multiSelect(int position) {

        if (position > -1) {
            MyPlayListClass data = mAdapter.getItem(position);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.id))
                        selectedIds.remove(SearchFile(data.id));
                    else
                        selectedIds.add(data.id);

                    // Example: selecting ids 4 and 9 sets the title to "2". Deselecting both
                    // leaves an empty title and closes the mode.
                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        actionMode.finish(); //hide action mode.
                    }
                    mAdapter.setSelectedIds(selectedIds);
                    Log.i("multiselect", selectedIds + " | " + position + " " + SearchFile(data.id));
                }
            }
        }
    }

    /**
     * Scans from the end and returns the index of the last entry equal to id, or -1 when it is
     * absent. multiSelect only adds ids that are absent, so each id appears at most once.
     */
    private int SearchFile(int id) {
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            if (selectedIds.get(i) == id)
                return i;
        }
        return -1;
    }

    /**
     * Makes the "Save" prompt shown after a reorder. Its action dismisses the bar and persists the
     * current list order on a background thread.
     */
    public void showSnackbar(View view, String text, int dure) {
        snackbar = Snackbar.make(view, text, dure);

        TextView tv = snackbar.getView().findViewById(com.JaltaVik.cloudradio.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        snackbar.setAction("Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                SaveNewOrderThread();
            }
        });

        snackbar.show();
    }

    private void SaveNewOrderThread() {
        // A save starts only if no earlier save thread is still alive, so a second tap during a
        // save is dropped.
        if (tSaveOrder == null || (tSaveOrder != null && !tSaveOrder.isAlive())) {
            tSaveOrder = new Thread(new Runnable() {
                @Override
                public void run() {
                    SaveTheNewOrder();
                }
            });
            tSaveOrder.start();
        }
    }

    /**
     * Runs on the tSaveOrder worker thread, so UI changes are posted with runOnUiThread. It is
     * synchronized with GetDataStations, which keeps the reload it triggers from overlapping
     * another synchronized call on this activity.
     */
    private synchronized void SaveTheNewOrder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                progressBar.setVisibility(View.VISIBLE);
                // Touches are blocked while the table is rewritten, so the list can't be dragged
                // or swiped mid-save. The flag is cleared in the second posted block.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
            }
        });

        stationSqlHelper = new StationSqlHelper(getContext());
        SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        int listSize = MyPlayList.size();
        // Saving replaces all rows: the table is emptied, then each entry is inserted one by one
        // in the list's current order. The reload sorts by inserted_at ascending.
        Database.ClearDatabaseTablePlayList(context);
        for (int index = 0; index < listSize; index++) {
            MyPlayListClass mlc = MyPlayList.get(index);
            Database.InsertIntoMyPlayList(context, mlc);
        }
        sqLiteDatabase.close();
        // Refreshes the shared copy used by TabStationsActivityV2 after the table changes, as
        // every delete path here does.
        TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(context);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Reloads from the table so the list shows the rows as stored, with ids and sizes read
        // fresh.
        GetDataStations();
    }

    /**
     * Each return to the activity reloads the whole playlist on the UI thread. Any unsaved drag
     * order is discarded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GetDataStations();
    }

    /**
     * Synchronized so that a reload from onResume and one from the save thread don't run inside
     * each other on this activity.
     */
    public synchronized void GetDataStations() {
        LoadMyPlayListV2(getContext());
    }

    /**
     * Reads every playlist row in inserted_at order and keeps only rows whose file still exists.
     * It then swaps the result into MyPlayList on the UI thread and toggles the empty view. Any
     * exception while reading ends the loop, and the rows read so far are still shown.
     */
    public void LoadMyPlayListV2(Context context) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Rows are read into a list of their own; the list the adapter shows is replaced in the
            // posted update at the end, on the UI thread.
            final ArrayList<MyPlayListClass> loaded = new ArrayList<>();
            try {
                stationSqlHelper = new StationSqlHelper(context);
                sqLiteDatabase = stationSqlHelper.getWritableDatabase();
                // Columns are read by position: 0 is the id, 1 is the song name, 2 is the file
                // path.
                Cursor cursor = sqLiteDatabase.query("playlist", null, null, null, null, null, "inserted_at ASC");
                Log.i("cursor", "" + cursor.getCount());
                String song_name, path;
                int id;
                while (cursor.moveToNext()) {
                    id = cursor.getInt(0);
                    song_name = cursor.getString(1);
                    path = cursor.getString(2);

                    // A row whose file is missing is skipped here but not removed from the table.
                    // It comes back if the file reappears.
                    if (new File(path).exists()) {

                        File file = new File(path);
                        long Datum = file.lastModified();
                        long Size = file.length();

                        // Artwork starts as null. onBindViewHolder fills it on first display when
                        // the MP3 loader setting is on. Datum is the file's last-modified time in
                        // ms, and Size is its length in bytes.
                        MyPlayListClass mpt = new MyPlayListClass(id, song_name, path, null, Datum, Size);
                        loaded.add(mpt);
                    }
                }
                cursor.close();
                sqLiteDatabase.close();
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
            } catch (Exception e) {
            }
            Log.i("LoadMyPlayList", "" + loaded.size());

            // Closes the database when an exception skipped the close inside the try.
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyPlayList.clear();
                    MyPlayList.addAll(loaded);
                    if (MyPlayList.size() == 0)
                        no_favourites.setVisibility(View.VISIBLE);
                    else
                        no_favourites.setVisibility(View.GONE);

                    progressBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reads the first picture in the file's ID3v2 tag with jaudiotagger and decodes it. If the
     * file isn't an MP3, has no v2 tag or has no artwork, the exception is caught and null is
     * returned.
     */
    private Bitmap GetArtWork(File mp3) {
        try {
            Log.i("GetArtWork", mp3.getAbsolutePath());
            MP3File mp3ag = (MP3File) AudioFileIO.read(mp3);
            mp3ag.getID3v1Tag();
            AbstractID3v2Tag tag2 = mp3ag.getID3v2Tag();
            Artwork coverAtBinaryData = tag2.getFirstArtwork();
            byte[] bytes = coverAtBinaryData.getBinaryData();
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return bm;
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Tries the embedded picture from MediaMetadataRetriever first and falls back to the ID3v2
     * reader. It returns null when both fail or the file can't be opened.
     */
    private Bitmap LoadArtCover(String path) {
        File file_a = new File(path);
        Bitmap bitmap_album = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream inputStream = new FileInputStream(file_a.getAbsolutePath());
            retriever.setDataSource(inputStream.getFD());
            inputStream.close();
            if (retriever.getEmbeddedPicture() != null) {

                byte[] data = retriever.getEmbeddedPicture();
                bitmap_album = BitmapFactory.decodeByteArray(data, 0, data.length);

            } else {
                bitmap_album = GetArtWork(file_a);
            }
        } catch (Exception e) {
        }
        return bitmap_album;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Drag
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by a row handle's ACTION_DOWN. The ItemTouchHelper then drives onItemMove for
        // each hop and onDrop at the end.
        mItemTouchHelper.startDrag(viewHolder);
    }

    ////////////////////////////////////////////////////////////////////////////

    private int dpToPx(int dp) {
        // Converts density-independent pixels to rounded device pixels. For example, 8 dp at
        // density 2.0 gives 16 px, and 0 dp gives 0.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActionMode
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the ActionMode start with the menu from R.menu.activity_main.
        mode.getMenuInflater().inflate(R.menu.activity_main, menu); //Inflate the menu over action mode

        return true;
    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Hides the support action bar while the mode's bar is shown. onDestroyActionMode shows it
        // again. Returning false reports that the menu wasn't changed.
        getSupportActionBar().hide();
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // This item puts every entry's id into the selection, so the next confirmed delete
            // removes the whole list.
            case R.id.delete:
                try {
                    selectedIds.clear();
                    for (MyPlayListClass mpt : MyPlayList)
                        selectedIds.add(mpt.id);
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    mAdapter.setSelectedIds(selectedIds);
                } catch (Exception ex) {
                }
                return true;
            // Asks for confirmation, then deletes the selected rows. Either answer finishes the
            // ActionMode, which clears the selection.
            case R.id.deleteAll:
                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(R.string.delete_playlist_items)
                        .setMessage(R.string.confirm_delete_playlist_select)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int adapterSize = MyPlayList.size();

                                // Walks backwards so that removing index i doesn't shift the
                                // indices still to be visited. For ids [1,2,3] with 1 and 3
                                // selected, index 2 goes first, then index 0.
                                for (int index = adapterSize - 1; index >= 0; index--) {
                                    MyPlayListClass mpt = MyPlayList.get(index);

                                    if (selectedIds.contains(mpt.id)) {
                                        MyPlayList.remove(index);
                                        Database.RemoveFromMyPlayList(context, mpt.id);
                                        // The shared list is reloaded after every single removal,
                                        // so a bulk delete reloads it once per selected row.
                                        TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(context);
                                    }
                                }
                                Toast.makeText(context, getResources().getString(R.string.deleted_success), Toast.LENGTH_SHORT).show();
                                // loadView refreshes this screen from the in-memory list without
                                // rereading the table.
                                loadView();
                                actionMode.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                actionMode.finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether from a menu action, the back arrow or zero
        // selected. It resets selection state and clears every highlight.
        getSupportActionBar().show();
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<>());
        Log.i("onDestroyActionMode", "true");
    }

    /**
     * Updates the empty view and redraws all rows from the current MyPlayList, with no database
     * access.
     */
    private void loadView() {
        if (MyPlayList.size() == 0)
            no_favourites.setVisibility(View.VISIBLE);
        else
            no_favourites.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    public static void NotifyAdapter() {
        // Lets other code refresh this list, for example to move the playing indicator. Refreshes
        // are skipped while a drag is in progress.
        if (mAdapter != null && !onDrag) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //Interface to listen click events from the RecyclerViewAdapter
    public interface ClickListener {
        /**
         * islog is true for a tap on the row's drag handle and false for a tap on the card.
         */
        void onPositionClicked(int position, boolean islog);

        void onLongClicked(int position);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Adapters
    ///////////////////////////////////////////////////////////////////////////

    class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.MyViewHolder> implements ItemTouchHelperAdapter {
        private Context context;
        /**
         * Holds the same object as the activity's MyPlayList, so swaps here reorder the activity's
         * list directly.
         */
        private List<MyPlayListClass> StationList;
        private OnCustomerListChangedListener mListChangedListener;
        private final MyPlayListV2.ClickListener listener;
        private OnStartDragListener mDragStartListener;
        /**
         * Replaced through setSelectedIds. onBindViewHolder checks each row's id against it to
         * draw the highlight.
         */
        private List<Integer> selectedIds = new ArrayList<>();

        public RecordsAdapter(Context context, List<MyPlayListClass> StationList, MyPlayListV2.ClickListener listener, OnStartDragListener dragStartListener) {
            this.context = context;
            this.StationList = StationList;
            this.listener = listener;
            this.mDragStartListener = dragStartListener;
        }

        ///////////////////////////////////////////////////////////////////////
        // ItemTouchHelperAdapter
        ///////////////////////////////////////////////////////////////////////

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // ItemTouchHelper may report a long drag as several moves. Each call shifts the item
            // one step at a time so that the rows between keep their relative order.
            onDrag = true;
            // Example: from 1 to 4 swaps (1,2), (2,3), (3,4). The item lands at 4, and the old
            // items 2–4 move up to 1–3.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(StationList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(StationList, i, i - 1);
                }
            }
            // Only the list in memory changes here. Nothing is written until the user taps "Save".
            NoteListChanged = true;
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            // Only logs. Removal on swipe is handled in onSwiped.
            Log.i("onItemDismiss", " " + position);
        }

        @Override
        public void onDrop() {
            // Called when a drag ends. A save prompt appears only if a move actually happened. Any
            // active selection mode is closed, because the positions have changed.
            onDrag = false;
            Log.i("onDrop", "DONE");
            if (NoteListChanged) {
                showSnackbar(recyclerView, getString(R.string.save_list_order), Snackbar.LENGTH_INDEFINITE);
                NoteListChanged = false;
            }
            if (actionMode != null)
                actionMode.finish();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
            // Removes the row from the list at once. The database row is deleted only when this
            // snackbar is dismissed without UNDO, which makes the undo a plain list reinsert.
            final String name = MyPlayList.get(viewHolder.getAdapterPosition()).song_name;
            final MyPlayListClass deletedItem = MyPlayList.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();

            Log.i("REMOVED", deletedItem + " | " + deletedIndex + " | " + position + " | " + deletedItem.song_name);
            // The removal uses the callback's position argument, while the logged index comes from
            // getAdapterPosition.
            MyPlayList.remove(position);
            notifyItemRemoved(position);

            // A local Snackbar that shadows the snackbar field, so the fling handler in onCreate
            // doesn't dismiss this one.
            Snackbar snackbar = Snackbar.make(recyclerView, name + " removed from Playlist!", Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(com.JaltaVik.cloudradio.R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionClicked = true;
                    // Puts the same object back at its old index. Since nothing was deleted from
                    // the table yet, no database write is needed.
                    MyPlayList.add(position, deletedItem);
                    notifyItemInserted(position);
                }
            });

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    Log.i("REMOVED", "onDismissed");
                    // Dismissal by timeout, by another snackbar or by a swipe on the bar all count
                    // as confirming the delete. Only UNDO prevents it.
                    if (!ActionClicked) {
                        Log.i("REMOVED2", deletedItem.song_name);
                        Database.RemoveFromMyPlayList(context, deletedItem.id);
                        TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(context);
                    }
                    // an undo only applies to this swipe
                    ActionClicked = false;
                }

                @Override
                public void onShown(Snackbar sb) {
                }
            });
            snackbar.show();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.records_playlist_row_list_v2, parent, false);
            return new MyViewHolder(v, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
            final MyPlayListClass mPlayListClass = StationList.get(position);

            // Rows whose id is in selectedIds get a colorControlActivated foreground. Other rows
            // get a transparent one, so a recycled view doesn't keep an old highlight.
            if (selectedIds.contains(mPlayListClass.id))
                holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, com.JaltaVik.cloudradio.R.color.colorControlActivated)));
            else
                holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

            // Touching the handle starts a drag at once, with no long press needed.
            holder.imageView_playlist.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    // Returning false leaves the event unconsumed, so the handle's click listener
                    // still fires. It then passes islog=true, which the activity ignores.
                    return false;
                }
            });
            holder.name.setText(mPlayListClass.song_name);
            Log.i("PLAYLIST", mPlayListClass.song_name + " " + mPlayListClass.Size);

            // The two helpers share the same thresholds, so the number and unit always match. For
            // example, 5,000,000 bytes shows "4.77" with " Mo", and 1024 bytes or less shows blank
            // text for both.
            holder.TriangleLabelViewList.setSecondaryText(FileSizeUnit(mPlayListClass.Size));
            holder.TriangleLabelViewList.setPrimaryText(FileSizeConverter(mPlayListClass.Size));

            Date mydate = new Date(mPlayListClass.Datum);
            String pattern = "yyyy-mm-dd hh:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            try {
                // Shows the file's last-modified time, which LoadMyPlayListV2 stored in Datum.
                Date d = new java.util.Date();
                d.setTime(mPlayListClass.Datum);
                // hh is the 12-hour field, followed by the AM/PM marker.
                String DateFormated = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(d);
                holder.StationDiscrption.setText(DateFormated);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.ImageView_play.setVisibility(View.GONE);
            String CurrentPlayListPath = mPlayListClass.path;
            // The animated equalizer marks the row whose path equals the local player's current
            // song, and only while it is playing.
            if (ILocalPlayerServiceUtil.isPlaying() && LocalPlayerService.CurrentSongPath.equals(CurrentPlayListPath)) {
                holder.ImageView_play.setVisibility(View.VISIBLE);
                Glide.with(context).asGif()
                        .apply(new RequestOptions()
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .load(R.raw.equilizer)
                        .into(holder.ImageView_play);
            }

            try {

                // When the MP3 loader setting is on, the decoded cover is cached on the item.
                // Later binds of that row then skip reading the file again. Without a cover, the
                // adele drawable is shown.
                if (Utils.LoadMp3LoaderSetting(mContext) == true) {
                    mPlayListClass.Artwork = mPlayListClass.Artwork != null ? mPlayListClass.Artwork : GetArtCover(mPlayListClass.path);
                }

                if (mPlayListClass.Artwork != null) {
                    holder.thumbnail.setImageBitmap(mPlayListClass.Artwork);
                } else {
                    holder.thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.adele));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns the decoded embedded picture of the file, or null when there is none or the file
         * can't be read. This runs on the UI thread during binding.
         */
        public Bitmap GetArtCover(String path) {
            Bitmap bitmap_album = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                File file_a = new File(path);
                FileInputStream inputStream = new FileInputStream(file_a.getAbsolutePath());
                retriever.setDataSource(inputStream.getFD());
                inputStream.close();
                if (retriever.getEmbeddedPicture() != null) {
                    byte[] data = retriever.getEmbeddedPicture();
                    bitmap_album = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (Exception ex) {
            } finally {
                // Releases the retriever in every case, including after an exception from
                // setDataSource.
                try { retriever.release(); } catch (Exception e) {}
            }
            return bitmap_album;
        }


        /**
         * Looks up the file in MediaStore by its DATA path to get its album id. It then has Glide
         * load that album's art URI into imageView, with the adele drawable as placeholder and
         * error image. Nothing is loaded when no MediaStore row matches.
         */
        public void getAudioAlbumImageContentUri(Context context, final String path, ImageView imageView) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID};
            String selection = MediaStore.Audio.Media.DATA + "=? ";
            String[] selectionArgs = new String[]{path};

            Cursor cursor = context.getContentResolver().query(uri,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                Uri uriImage = ContentUris.withAppendedId(albumArtUri, id);
                Glide.with(context).load(uriImage)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.adele)
                                .error(R.drawable.adele)
                                .fitCenter()
                                .centerCrop())
                        .into(imageView);
                cursor.close();
            }
        }

        /**
         * Above 1 GiB, 1 MiB or 1 KiB the value keeps up to two decimals. 1536 gives "1.5",
         * 1048576 gives "1024" with unit Ko, and 1024 or less gives "".
         */
        private String FileSizeConverter(long Size) {
            String retutn = "";
            if (Size > 1073741824) {
                DecimalFormat df = new DecimalFormat("#.##");
                retutn = df.format(Size / 1073741824.00);
            } else if (Size > 1048576) {
                DecimalFormat df = new DecimalFormat("#.##");
                retutn = df.format(Size / 1048576.00);
            } else if (Size > 1024) {
                DecimalFormat df = new DecimalFormat("#.##");
                retutn = df.format(Size / 1024.00);
            }
            return retutn;
        }


        /**
         * Returns only the unit suffix: " Go" above 1 GiB, " Mo" above 1 MiB, " Ko" above 1 KiB,
         * and "" otherwise. The DecimalFormat calls and the Size change don't affect the returned
         * string.
         */
        private String FileSizeUnit(long Size) {
            String retutn = "";
            if (Size > 1073741824) {
                DecimalFormat df = new DecimalFormat("#.##");
                df.format(Size / 1073741824.00);
                retutn = " Go";
            } else if (Size > 1048576) {
                DecimalFormat df = new DecimalFormat("#.##");
                df.format(Size / 1048576.00);
                retutn = " Mo";
            } else if (Size > 1024) {
                Size = Size / 1024;
                retutn = " Ko";
            }
            return retutn;
        }

        @Override
        public int getItemCount() {
            return StationList.size();
        }

        /**
         * Reads from MyPlayList, which is the same object as StationList, so positions match the
         * displayed rows.
         */
        public MyPlayListClass getItem(int position) {
            Log.i("getItem", "" + position);
            return MyPlayList.get(position);
        }

        /**
         * Keeps the caller's list by reference and redraws every row so that highlights match the
         * new selection.
         */
        public void setSelectedIds(List<Integer> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }

        /**
         * Holds one row's views and routes card clicks, handle clicks and card long presses to the
         * activity's ClickListener. As an ItemTouchHelperViewHolder, it also tints the row and
         * flags onDrag while the row is held.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements
                ItemTouchHelperViewHolder, View.OnClickListener, View.OnLongClickListener {

            public TextView name, StationDiscrption;
            private MyPlayListV2.ClickListener listenerRef;
            public ImageView thumbnail, ImageView_play, imageView_playlist;
            public CardView card_view;
            public TriangleLabelView TriangleLabelViewList;

            public MyViewHolder(View view, final MyPlayListV2.ClickListener listener) {
                super(view);

                listenerRef = listener;
                name = view.findViewById(R.id.title);
                StationDiscrption = view.findViewById(R.id.StationDiscrption);
                ImageView_play = view.findViewById(R.id.ImageView_is_playing);
                imageView_playlist = view.findViewById(R.id.imageView_playlist);
                thumbnail = view.findViewById(R.id.thumbnail);
                card_view = view.findViewById(R.id.card_view);
                TriangleLabelViewList = view.findViewById(R.id.TriangleLabelViewList);
                // The card and the handle share one click handler, which tells them apart by view
                // id. Only the card accepts long presses.
                card_view.setOnClickListener(this);
                imageView_playlist.setOnClickListener(this);
                card_view.setOnLongClickListener(this);

                // Applies the app's font size setting to both text views. A recycled holder keeps
                // the size it was created with.
                Database.FontSize(context, name);
                Database.FontSize(context, StationDiscrption);
            }

            @Override
            public void onItemSelected() {
                // Called when the ItemTouchHelper picks up this row. onItemClear undoes both the
                // tint and the flag when the row is released.
                onDrag = true;
                itemView.setBackgroundColor(getResources().getColor(R.color.colorControlDrag));
            }

            @Override
            public void onItemClear() {
                onDrag = false;
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onClick(View view) {
                final int id = view.getId();
                final int pos = getAdapterPosition();
                // A click on the handle sets islog to true. A click on the card sets it to false.
                boolean ClickIsLog = id == imageView_playlist.getId();
                listenerRef.onPositionClicked(getAdapterPosition(), ClickIsLog);
            }

            @Override
            public boolean onLongClick(View view) {
                listenerRef.onLongClicked(getAdapterPosition());
                return true;
            }
        }
    }

    /**
     * Sets item offsets for a grid with spanCount columns and spacing px. The includeEdge flag
     * decides whether the outer edges also get spacing.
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
            // Example: spanCount 3, spacing 30, includeEdge false, position 4 gives column 1, so
            // left is 10 and right is 30−20=10. Top is 30 because the item isn't in the first row.
            int column = position % spanCount; // item column
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, each column's left and right offsets add up to
                // spacing·(spanCount−1)/spanCount. That leaves the gaps between columns equal and
                // the outer edges flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
