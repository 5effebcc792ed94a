/*
 * Shows the song-history rows stored in the "lastsongs" SQLite table as a list, newest first, and
 * lets the user clear that table or act on a single song. onResume and pull-to-refresh both call
 * GetDataStations, which reads every row into itemsList on the calling thread and then posts
 * notifyDataSetChanged to the UI thread. The fragment and its inner HistoryAdapter share that one
 * itemsList object, so clearing or refilling it in place changes what the list shows. Tapping a
 * card passes the song name to Utils.openYoutube. The row's menu icon opens a popup that starts
 * lyrics, store or external-app searches, or copies the song into the "bookmark" table.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.Activities.NetWebView;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.data.LastSong;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ItemTouchHelperViewHolder;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class HistorySongsFragmentV2 extends Fragment {

    private Thread tLoader;
    /**
     * Static, so one value is shared by every instance of this fragment, and each onCreateView
     * overwrites it; the delete dialog and its yes-handler read it.
     */
    static Context context;
    /**
     * Empty-state view that loadView shows when itemsList has no rows and hides otherwise.
     */
    RelativeLayout no_favourites;
    private ProgressBar progressBar;
    JSONObject jObj = null;
    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton delete_recent;
    /**
     * Replaced on each ThreadLoader call and closed again once the rows have been read, so it is
     * not meant to stay open between loads.
     */
    SQLiteDatabase sqLiteDatabase;
    StationSqlHelper stationSqlHelper;
    private RecyclerView.LayoutManager mLayoutManager;
    @Override
    public void onResume() {
        super.onResume();
        //refresh station list
        GetDataStations(getContext());
    }
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to HistoryAdapter, so it must be cleared and refilled in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<LastSong> itemsList;
    private HistoryAdapter mAdapter;

    /**
     * Android recreates fragments through a public no-argument constructor, so it must stay empty
     * and public.
     */
    public HistorySongsFragmentV2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_songs_fragment_v2, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        no_favourites = view.findViewById(R.id.no_favourites);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        delete_recent = view.findViewById(R.id.delete_recent);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        context = getContext();
        // The reload below runs synchronously, so by the time setRefreshing(false) executes the
        // rows are already replaced and the spinner can stop at once.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // This method performs the actual data-refresh operation.
                        GetDataStations(getContext());
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        delete_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(context, R.style.DialogBoxStyle).setTitle(getResources().getString(R.string.HistorySongsFragment_Delete))
                        .setMessage(getResources().getString(R.string.HistorySongsFragment_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The table is cleared first and the list after it, so a reload
                                // that follows finds nothing; loadView then shows the empty
                                // placeholder and hides the progress bar.
                                Database.ClearDatabaseLastSongs(context);
                                itemsList.clear();
                                loadView();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null && dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

        itemsList = new ArrayList<>();
        // The listener gets from_menu true when the menu icon was tapped; the popup has already
        // opened by then, so only a plain card tap opens the song.
        mAdapter = new HistoryAdapter(getActivity(), itemsList, new ClickListener() {
            @Override
            public void onPositionClicked(int position, boolean from_menu) {
                if (!from_menu){
                    LastSong song=itemsList.get(position);
                    Utils.openYoutube(getContext(),song.Song_name);
                }
            }

            @Override
            public void onLongClicked(int position) {

            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.canScrollVertically(1);

        return view;
    }

    /**
     * Sets the placeholder and progress bar from the current itemsList size, then redraws all
     * rows; with zero rows the placeholder becomes visible.
     */
    private void loadView() {
        //refreshing the list
        if (itemsList.size() == 0) {
            no_favourites.setVisibility(View.VISIBLE);
        } else {
            no_favourites.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The context argument is passed on as is and shadows the static context field inside this
     * call chain.
     */
    public void GetDataStations(Context context) {
        ThreadLoader(context);
    }

    /**
     * No thread is created here: the query runs on the caller's thread, which is the main thread
     * when called from onResume or the refresh listener, and runOnUiThread then runs the notify
     * immediately.
     */
    private void ThreadLoader(final Context context) {
        try {
            Log.i("LoadIDFavouriteStation","CALLED");
            // Clearing first keeps repeated loads from duplicating rows; if the query throws
            // midway, the exception is swallowed, the list keeps what was read so far, and the
            // adapter is still notified.
            itemsList.clear();
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            // All columns in "date DESC" order, so the newest entry comes first; column 0 is
            // skipped and columns 1 to 5 are read by index in the order the LastSong constructor
            // takes them.
            Cursor cursor = sqLiteDatabase.query("lastsongs", null, null, null, null, null, "date DESC");
            while (cursor.moveToNext()) {
                String song = cursor.getString(1);
                String company = cursor.getString(2);
                String station_code = cursor.getString((3));
                String artwork_link = cursor.getString((4));
                String date = cursor.getString((5));
                final LastSong song1 = new LastSong(song, company, station_code, artwork_link,date);
                Log.i("LoadSongHistory", song + " " + artwork_link);
                itemsList.add(song1);

            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {

        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; every offset below is divided by it, so it must not be zero.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        /**
         * Splits a fixed spacing between grid columns so every item ends up the same width whether
         * or not outer edges get spacing.
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Worked example with spanCount 3, spacing 12 and includeEdge true: columns 0, 1
                // and 2 get left 12, 8, 4 and right 4, 8, 12, so each inner gap is 4 + 8 = 12 and
                // both outer edges are also 12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so rows end
                // up separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 12 give left 0, 4, 8 and right 8, 4, 0,
                // so the outer edges are 0 and inner gaps are 8 + 4 = 12; integer division
                // truncates, e.g. spacing 10 gives 3 instead of 3.33.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /*
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Multiplies dp by the display density and rounds, e.g. 8 dp at density 2.0 gives 16 px
        // and 3 dp at density 1.5 gives 4.5, which rounds to 5.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Inner class, so it uses the fragment's getActivity and getContext for launching intents and
     * toasts; its own context field shadows the fragment's static one.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private Context context;
        private List<LastSong> StationList;
        private ClickListener listener;



        /**
         * The card and the menu icon both route to this holder's onClick, which tells the two
         * apart by view id.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
            public TextView name, StationDiscrption, datum;
            public ImageView thumbnail, imageView_playlist;
            public CardView card_view;
            private ClickListener listenerRef;

            public MyViewHolder(View itemView, ClickListener listener) {
                super(itemView);
                listenerRef = listener;

                name = (TextView) itemView.findViewById(R.id.title);
                StationDiscrption = (TextView) itemView.findViewById(R.id.StationDiscrption);
                datum = (TextView) itemView.findViewById(R.id.datum);
                imageView_playlist = (ImageView) itemView.findViewById(R.id.imageView_playlist);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                card_view = (CardView) itemView.findViewById(R.id.card_view);
                card_view.setOnClickListener(this);
                imageView_playlist.setOnClickListener(this);
                // In the dark theme the menu icon is tinted white with SRC_ATOP, which keeps the
                // icon's shape but replaces its colour.
                if (Utils.isDark(context))
                {
                    Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.ic_menu_black_24dp);
                    mDrawable.setColorFilter(new
                            PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP));
                   imageView_playlist.setImageDrawable(mDrawable);
                }

                Database.FontSize(context, name);
            }

            @Override
            public void onItemSelected() {
                // Highlights the row in red as long as it is selected.
                itemView.setBackgroundColor(Color.RED);
            }

            @Override
            public void onItemClear() {
                // This undoes the red highlight from onItemSelected.
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                boolean from_button=false;
                // A tap on the menu icon opens the popup first; the shared listener is still
                // called afterwards, with from_button true so it does nothing more.
                if (v.getId() == imageView_playlist.getId()) {
                    from_button=true;
                    LastSong song = StationList.get(pos);
                    showMenu(v, song);
                }
                listenerRef.onPositionClicked(getAdapterPosition(),from_button);

            }

        }

        /**
         * Sends a play-from-search intent to one fixed package and activity; if that app is not
         * installed, startActivity throws and a toast is shown instead.
         */
        private void viewOnSpotify(String name) {
            try {
                // Query the Spotify app
                final Intent intent = new Intent("android.intent.action.MAIN");

                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.setComponent(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"));
                intent.putExtra(SearchManager.QUERY, name);
                getActivity().startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.spotify_missed, Toast.LENGTH_LONG).show();
            }
        }

        private void viewOnDeezer(String name) {
            try {
                // The name is URI-encoded before being put into the deep link, e.g. "A B" becomes
                // "A%20B"; with no app to handle the link, startActivity throws and the catch
                // shows a toast.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("deezer://www.deezer.com/search/" + Uri.encode(name)));

                getActivity().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.deezer_missed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Writes one row into the "bookmark" table with a null artwork column; all toasts are
         * posted through runOnUiThread so this method can be called from any thread.
         */
        private void InsertDataIntoLocalDatabaseSongs(final Context context, SQLiteDatabase db, Bookmark bookmark) {
            try {
                ContentValues values = new ContentValues();
                values.put("song_name", bookmark.Song_name);
                values.put("server_name", bookmark.Server_name);
                values.put("station_code", bookmark.Station_code);
                values.put("artwork_link", bookmark.artwork_link);
                values.putNull("artwork");
                values.put("date", "" + bookmark.Date);
                // Insert the new row, returning the primary key value of the new row
                long newRowId = db.insert("bookmark", null, values);

                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, e.g. on a
                // constraint conflict, so anything not above zero is reported as already present.
                if (newRowId > 0) {

                    Log.i("(SONGS):", bookmark.Song_name + " SUCCCESSSSS=" + bookmark.Date);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, context.getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, context.getResources().getString(R.string.StationListenActivity_Listening_Already), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            } catch (Exception e) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, context.getResources().getString(R.string.StationListenActivity_Listening_Failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        private void addToFav(LastSong song) {
            // When Database.checkMaxFavSong returns true, nothing is inserted and no toast is
            // shown here.
            if (Database.checkMaxFavSong(context))
                return;
            StationSqlHelper stationSqlHelper = null;
            SQLiteDatabase sqLiteDatabase = null;
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();

            Date date = new Date();
            // Timestamp's string form is yyyy-mm-dd hh:mm:ss.fffffffff, and that text is what ends
            // up in the bookmark's date column.
            Timestamp currentDate = new Timestamp(date.getTime());
            Bookmark bookmark = new Bookmark(song.Song_name, song.Server_name, song.Station_code, song.artwork_link, null, "" + currentDate);
            InsertDataIntoLocalDatabaseSongs(context, sqLiteDatabase, bookmark);
            // The database is closed only after the insert returns, and the bookmark update marker
            // is set only after that.
            sqLiteDatabase.close();
            Database.setLastUpdateBookmark(context);
        }

        public void showMenu(View v, LastSong tempRecord) {
            PopupMenu popup = new PopupMenu(context, v);
            // Removes the text after the last dot, e.g. "Track.mp3" becomes "Track"; the lyrics
            // and external-app searches use this trimmed name, while the store and the
            // Utils.openYoutube entries use the full Song_name.
            String track_name = FilenameUtils.removeExtension(tempRecord.Song_name);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.search_lyrics_internet:
                            try {
                                Intent intent = new Intent(getContext(), NetWebView.class);
                                intent.putExtra("lyrics", track_name);
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                            }
                            return true;

                        case R.id.play_google_play:
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(tempRecord.Song_name) + "&c=music")));
                            } catch (Exception e) {
                            }
                            return true;

                        case R.id.search_deezer:
                            viewOnDeezer(track_name);
                            return true;

                        case R.id.search_spotfiy:
                            viewOnSpotify(track_name);
                            return true;

                        case R.id.play_youtube:
                            Utils.openYoutube(getContext(), tempRecord.Song_name);
                            return true;

                        case R.id.add_to_fav:
                            // A song with an empty name is not added, and the user sees the
                            // failure toast instead.
                            if (!tempRecord.Song_name.isEmpty())
                                addToFav(tempRecord);
                            else
                            Toast.makeText(context,context.getResources().getString(R.string.StationListenActivity_Listening_Failed),Toast.LENGTH_SHORT).show();
                            return true;

                        default:
                            return false;
                    }
                }
            });
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.bookmark_menu, popup.getMenu());
            Menu menuOpts = popup.getMenu();
            // The popup uses the bookmark menu resource, so artwork options that apply only to
            // bookmarks are hidden for history rows; findItem would return null if either id left
            // the menu.
            menuOpts.findItem(R.id.remove_artwork).setVisible(false);
            menuOpts.findItem(R.id.update_cover).setVisible(false);
            popup.show();
        }

        public HistoryAdapter( Context context, List<LastSong> StationList,ClickListener listener) {
            this.context = context;
            this.StationList = StationList;
            this.listener=listener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_songs_row_list_v2, parent, false);

            return new MyViewHolder(itemView,listener);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            LastSong song = StationList.get(position);
            holder.name.setText(song.Song_name);
            holder.StationDiscrption.setText(song.Server_name);
            try {
                // Converts the stored pattern yyyy-MM-dd HH:mm:ss.S to day/month/year with a
                // 12-hour clock and AM/PM; if parsing fails, datum is not set and keeps whatever
                // text the recycled holder already had.
                Date somedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(song.Date);
                String future_date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(somedate);
                holder.datum.setText(future_date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Log.i("lastsongs2", "" + song.artwork_link);
                // The placeholder drawable is shown in the thumbnail until the artwork link has
                // loaded.
                Glide.with(context).load(song.artwork_link)  .placeholder(R.drawable.adele).into(holder.thumbnail);
            }catch (Exception e){
            }
        }

        @Override
        public int getItemCount() {
            return StationList.size();
        }

        /**
         * Reads the fragment's itemsList, which is the same object as StationList, so both give
         * the same row.
         */
        public LastSong getItem(int position) {
            Log.i("getItem",""+position);
            return itemsList.get(position);
        }
    }

    public interface ClickListener {
        /**
         * from_menu is true when the tap came from the row's menu icon rather than from the card
         * itself.
         */
        void onPositionClicked(int position, boolean from_menu);
        void onLongClicked(int position);
    }
}
