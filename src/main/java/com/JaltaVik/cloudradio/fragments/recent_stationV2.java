/*
 * Shows the stations from the "recent" table, newest first, in a vertical list, and lets the user
 * play a row, star or unstar it as a favourite in the "station" table, or empty the recent list
 * after confirming. GetDataStations first rereads the favourite id pairs into StationsIds and then
 * calls ThreadLoader. ThreadLoader refills itemsList from a cursor and posts the empty-view,
 * progress-bar and adapter updates to the UI thread. The adapter holds the same list instance as
 * itemsList and reads StationsIds to draw stars, so both must be refreshed in place. Reloads
 * happen in onResume and when the fragment becomes visible, and rows are redrawn on playback
 * status events received between onStart and onStop.
 */
package com.JaltaVik.cloudradio.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ItemTouchHelperViewHolder;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class recent_stationV2 extends Fragment {
    /**
     * Favourite (station id, link id) pairs from Database; reread on every refresh and after every
     * star tap, and scanned by AlreadyFavStation when binding rows and handling star taps.
     */
    List<BothId> StationsIds;
    /**
     * The same instance is passed to the adapter as its StationList, so it is only cleared and
     * refilled, never reassigned, or the adapter would keep showing the old list.
     */
    private List<Station> itemsList;
    private RecyclerView recyclerView;
    private FavRecentAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    FloatingActionButton delete_recent;
    RelativeLayout no_favourites;
    private ProgressBar progressBar;
    Context context;
    /**
     * Opened afresh by each ThreadLoader call from a new StationSqlHelper, and closed at the end
     * of that same load.
     */
    SQLiteDatabase sqLiteDatabase;
    StationSqlHelper stationSqlHelper;
    private Thread tLoader;

    public recent_stationV2() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both favourites and recent rows each time the fragment resumes, so stations
        // played elsewhere appear at the top.
        GetDataStations(); //force refresh
    }

    /**
     * Called by the host when it shows or hides this fragment; the reload runs only once
     * onCreateView has built the adapter, because ThreadLoader also needs the progress bar and
     * empty view it creates.
     */
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (mAdapter != null) {
                GetDataStations();
            }
            Log.i("Step1", "VISBLE");
        } else {
            Log.i("Step1", "NOOOOOOOOT VISBLE");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recent_station_v2, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        no_favourites = rootView.findViewById(R.id.no_favourites);
        progressBar = rootView.findViewById(R.id.progressbar);
        delete_recent = rootView.findViewById(R.id.delete_recent);


        // Stored in an instance field. It is read by the dialog, the click
        // handlers and the loader.
        context = getContext();

        // Loaded here, before any rows exist, so the first bind can already pick the right star
        // icon.
        StationsIds = Database.LoadIDFavouriteStation(context);
        itemsList = new ArrayList<>();


        // Clearing the recent list is guarded by a yes/no dialog; only the positive button touches
        // the database.
        delete_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context, R.style.DialogBoxStyle)
                        .setTitle(getResources().getString(R.string.MySleepService_Delete_recent))
                        .setMessage(getResources().getString(R.string.MySleepService_Are_you_Sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The table is emptied before the list so a later reload finds
                                // nothing, and loadView then shows the empty view and redraws the
                                // now empty adapter.
                                Database.ClearDatabaseTable_recent(context);
                                itemsList.clear();
                                loadView();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null && dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }
        });

        // The adapter's holder reports both kinds of tap here: ClickedItem true means the star was
        // tapped and already handled in the holder, false means the row was tapped and playback
        // should start.
        mAdapter = new FavRecentAdapter(getActivity(), itemsList, new ClickListener() {
            @Override
            public void onPositionClicked(int position, boolean ClickedItem) {
                if (ClickedItem) {  //On Image Click
                    Log.i("FavRecentAdapter", "onPositionClicked:" + position + " item");
                } else {    //on row click
                    Log.i("FavRecentAdapter", "onPositionClicked:" + position + " row");
                    try {
                        // A position of RecyclerView.NO_POSITION (-1) makes get throw, and the
                        // catch below then drops the tap without starting anything.
                        final Station station = itemsList.get(position);
                        /*****************************
                         *  Check if we record on current radio ,then confirm User to start new url play or not
                         * *****************************/
                        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
                            Database.AlertifRecord(getActivity(), station);
                        } else { //Not Recording
                            // The player start runs on its own Thread rather than on the UI thread
                            // that delivered the click.
                            StartPlayerThread spt = new StartPlayerThread(context, station);
                            new Thread(spt).start();
                        }
                    } catch (Exception ignored) {
                    }
                }

            }

            @Override
            public void onLongClicked(int position) {
            }
        });
        // Vertical list with a divider between rows and the default add/remove animations.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.canScrollVertically(1);

        return rootView;

    }

    /**
     * Same UI step as the end of ThreadLoader, used after the clear dialog when no reload is
     * needed; it must run on the UI thread.
     */
    private void loadView() {

        if (itemsList.size() == 0) {   //no items
            no_favourites.setVisibility(View.VISIBLE);
        } else {
            no_favourites.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Linear scan of StationsIds; a station counts as favourite only when both ids match, so
     * station 12 with link 3 is not found if only (12, 4) is stored.
     */
    boolean AlreadyFavStation(int id, int link) {
        boolean found = false;
        for (int i = 0; i < StationsIds.size(); i++) {
            if (StationsIds.get(i).Station_id == id && StationsIds.get(i).Link_id == link) {
                found = true;
                break;
            }
        }
        return found;

    }

    /**
     * Deletes every favourite row whose id and link_id both match; the ids are passed as strings
     * in the bind arguments.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase database, int station_id, int Link_id) {
        return database.delete("station", "id=? AND link_id=?", new
                String[]{station_id + "", Link_id + ""});
    }

    /**
     * Writes one favourite row to the "station" table from all Station fields, the current time in
     * milliseconds as inserted_at, and the logo bitmap as PNG bytes; any exception is logged and
     * nothing is inserted.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase database, Station station) {
        try {
            Date date = new Date();
            Timestamp ts = new Timestamp(date.getTime());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] imageInByte = null;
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
            Bitmap mbitmap = station.StationLogo;
            // If the station has no bitmap, compress throws, imageInByte stays null and the
            // StationLogo column is stored as NULL below.
            try {
                mbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                imageInByte = baos.toByteArray();
            } catch (Exception ignored) {
            }
            ContentValues values = new ContentValues();
            values.put("id", StationId);
            values.put("station_code", station_code);
            values.put("name", name);
            values.put("slogan", slogan);
            values.put("frequency", frequency);
            values.put("band", band);
            values.put("url", url);
            values.put("twitter_id", twitter_id);
            values.put("logo", logo);
            values.put("location", location);
            values.put("countryCode", countryCode);
            values.put("description", description);
            values.put("email", email);
            values.put("phone", phone);
            values.put("mailing_address", mailing_address);
            values.put("language", language);
            values.put("language_id", language_id);
            values.put("genre_id", genre_id);
            values.put("genre_name", genre_name);
            values.put("region_id", region_id);
            values.put("region_name", region_name);
            values.put("tz", tz);
            values.put("tz_offset", tz_offset);
            values.put("content_classification", content_classification);
            values.put("link_id", link_id);
            values.put("listen_url", listen_url);
            values.put("bitrate", bitrate);
            values.put("media_type", media_type);
            values.put("is_direct", is_direct);
            values.put("inserted_at", ts.getTime());
            if (imageInByte == null) {
                values.putNull("StationLogo");
            } else {
                values.put("StationLogo", imageInByte);
            }

            // The "description" null-column argument only matters for an empty ContentValues,
            // which cannot occur here since every field is put above.
            database.insert("station", "description", values);
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
        }
    }


    /**
     * Favourites are refreshed before the rows so stars are correct when the adapter rebinds at
     * the end of ThreadLoader.
     */
    public void GetDataStations() {
        StationsIds = Database.LoadIDFavouriteStation(context);
        ThreadLoader();

    }


    /**
     * Runs the query on the calling thread; only the view changes are posted with runOnUiThread,
     * since views may be touched only from the UI thread.
     */
    public void ThreadLoader() {
        try {
            Log.i("recent", "CALLED");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Cleared first so the previous load's rows are not duplicated; if the read fails part
            // way, the rows added so far are what gets shown.
            itemsList.clear();
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            // All columns of "recent", newest inserted_at first, so the most recently played
            // station is at the top.
            Cursor cursor = sqLiteDatabase.query("recent", null, null, null, null, null, "inserted_at DESC");

            while (cursor.moveToNext()) {
                // Columns are read by position, so these indices rely on the "recent" table's
                // column order: countryCode at 10 comes before description at 11, and inserted_at
                // at 29 is last.
                int StationId = cursor.getInt(0);
                String station_code = cursor.getString(1);
                String name = cursor.getString(2);
                String slogan = cursor.getString(3);
                String frequency = cursor.getString(4);
                String band = cursor.getString(5);
                String url = cursor.getString(6);
                String twitter_id = cursor.getString(7);
                String logo = cursor.getString(8);
                String location = cursor.getString(9);
                String countryCode = cursor.getString(10);
                String description = cursor.getString(11);
                String email = cursor.getString(12);
                String phone = cursor.getString(13);
                String mailing_address = cursor.getString(14);
                String language = cursor.getString(15);
                String language_id = cursor.getString(16);
                String genre_id = cursor.getString(17);
                String genre_name = cursor.getString(18);
                String region_id = cursor.getString(19);
                String region_name = cursor.getString(20);
                String tz = cursor.getString(21);
                String tz_offset = cursor.getString(22);
                String content_classification = cursor.getString(23);
                int link_id = cursor.getInt(24);
                String listen_url = cursor.getString(25);
                String bitrate = cursor.getString(26);
                String media_type = cursor.getString(27);
                String is_direct = cursor.getString(28);
                long inserted_at = cursor.getLong(29);
                // No bitmap is built from the stored bytes; the row logo is loaded from the logo
                // URL by Glide in onBindViewHolder.
                Bitmap bitmap = null;
                Station station = new Station(StationId, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address,
                        language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct, bitmap);
                itemsList.add(station);
            }
            // Cursor and database are closed on every successful load because a new helper is
            // created for each call.
            cursor.close();
            sqLiteDatabase.close();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Posted whether or not the read succeeded, so the progress bar is always hidden and the
        // empty view matches the list size.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (itemsList.size() == 0) {   //no items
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
     * Converts density-independent pixels to pixels and rounds; for example 8 dp at density 2.0
     * gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Row callbacks from the adapter's holder; position is the holder's adapter position at the
     * time of the tap.
     */
    public interface ClickListener {
        void onPositionClicked(int position, boolean ClickedItem);

        void onLongClicked(int position);
    }

    /**
     * Spreads spacing evenly across columns of a grid; with spanCount 3, spacing 30 and
     * includeEdge true, columns get left/right 30/10, 20/20 and 10/30, so outer edges and each gap
     * between columns are all 30.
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
            // Column is the position modulo the span count; for 3 columns position 7 is in column
            // 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplying before dividing keeps integer rounding to one step; column 2 of 3
                // with spacing 30 gives 30 - 60/3 = 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, which
                // provides the gap between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer columns get 0 on their outer side; with 3 columns and
                // spacing 30 the left/right pairs are 0/20, 10/10 and 20/0, so each inner gap is
                // 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, which forms the gap between rows; nothing
                // is added below the last row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * Inner, not static, class: it reads the fragment's StationsIds and itemsList and calls the
     * fragment's AlreadyFavStation and database helpers.
     */
    class FavRecentAdapter extends RecyclerView.Adapter<FavRecentAdapter.MyViewHolder> {
        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        private List<Station> StationList;
        /**
         * Holds the activity passed to the constructor and hides the fragment's own context field
         * inside this adapter.
         */
        private Context context;
        private final ClickListener listener;

        /**
         * One holder per row; the card and the star share this class as their click listener and
         * are told apart by view id.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
            public TextView name;
            public TextView StationFreq;
            public TextView StationDiscrption;
            public ImageView ImageView_play;
            public ImageView ImageView_favourites;
            public ImageView thumbnail;
            public CardView card_view;
            public LinearLayout linearLayoutStreamDetails;
            public TriangleLabelView TriangleLabelViewList;
            private ClickListener listenerRef;

            public MyViewHolder(View view, ClickListener listener) {
                super(view);
                listenerRef = listener;
                name = view.findViewById(R.id.title);
                StationDiscrption = view.findViewById(R.id.StationDiscrption);
                StationFreq = view.findViewById(R.id.StationFreq);
                ImageView_play = view.findViewById(R.id.ImageView_is_playing);
                ImageView_favourites = view.findViewById(R.id.ImageView_favourites);
                linearLayoutStreamDetails = view.findViewById(R.id.linearLayoutStreamDetails);
                thumbnail = view.findViewById(R.id.thumbnail);
                card_view = view.findViewById(R.id.card_view);
                TriangleLabelViewList = view.findViewById(R.id.TriangleLabelViewList);
                // Both listeners point at this holder, so every row or star tap goes through
                // onClick below.
                card_view.setOnClickListener(this);
                ImageView_favourites.setOnClickListener(this);

                //set Font Size from settings
                Database.FontSize(context, name);


            }

            /**
             * Drag/swipe selection callbacks: the row turns red while selected and goes back to
             * transparent when released.
             */
            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.RED);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onClick(View view) {
                boolean ClickedItem = false;
                // Only the star tap changes the database; a card tap goes straight to the listener
                // call at the end with ClickedItem false.
                if (view.getId() == ImageView_favourites.getId()) {
                    ClickedItem = true;
                    //Click favourite star
                    int currentPositon = getAdapterPosition();
                    // NO_POSITION means the holder's row was removed or is waiting for layout, so
                    // the tap is dropped instead of reading index -1.
                    if (currentPositon == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // A new helper is opened for each star tap and closed on both exits below, the
                    // max-reached return and the normal path.
                    stationSqlHelper = new StationSqlHelper(context);
                    SQLiteDatabase database = stationSqlHelper.getWritableDatabase();
                    int id = StationList.get(currentPositon).StationId;
                    int Link_id = StationList.get(currentPositon).link_id;
                    Database.setLastUpdate(context);
                    // Already a favourite: the icon switches to the plain star and the row
                    // matching both ids is deleted.
                    if (AlreadyFavStation(id, Link_id)) { //already have it -> DELETE IT
                        ((ImageView) view).setImageResource(R.drawable.ic_star_black_24dp);
                        DeleteStationFromLocalDatabase(database, StationList.get(currentPositon).StationId, StationList.get(currentPositon).link_id);

                    } else { //not saved -> ADD IT
                        /**Check Max*/
                        if (Database.checkMaxFavStation(context)) { //Check max fav station reached
                            stationSqlHelper.close();
                            return;
                        }

                        // Here view and ImageView_favourites are the same star, so the filled icon
                        // shows at once, before the list is rebound.
                        ImageView_favourites.setImageResource(R.drawable.ic_star_fav_24dp);
                        InsertDataIntoLocalDataBase(database, StationList.get(currentPositon));
                    }
                    stationSqlHelper.close();
                    // Reloaded right after the change so the next bind or star tap sees the new
                    // favourite state without a full refresh.
                    StationsIds = Database.LoadIDFavouriteStation(context);
                }
                // The position is read again here; for a card tap it can be NO_POSITION, which the
                // fragment's handler then catches.
                listenerRef.onPositionClicked(getAdapterPosition(), ClickedItem);


            }//end of Onclick
        }


        /**
         * Keeps a reference to the given list, not a copy, so changes to the fragment's itemsList
         * show up after notifyDataSetChanged.
         */
        public FavRecentAdapter(Context mContext, List<Station> stations, ClickListener listener) {
            context = mContext;
            this.StationList = stations;
            this.listener = listener;
        }

        @Override
        public FavRecentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the parent for layout params but not attached, as
            // RecyclerView attaches them itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_station_row_list_v2, parent, false);

            return new MyViewHolder(itemView, listener);
        }

        /**
         * Rebuilds the stream badge on every bind; removeAllViews comes first because holders are
         * recycled and would otherwise collect one badge per bind.
         */
        private void addStreamsDetails(MyViewHolder holder, Station station) {

            // A 35 dp square; at density 3.0 this is 105 px.
            int pixels = (int) (35 * context.getResources().getDisplayMetrics().density);//scale the icon

            View mediaDetails = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder.linearLayoutStreamDetails.removeAllViews();

            // Inflated with no parent, so the layout params are set explicitly before the badge is
            // added.
            mediaDetails = inflater.inflate(R.layout.stream_details, null);
            LinearLayout isActiveLayout = (LinearLayout) mediaDetails.findViewById(R.id.isActiveLayout);
            isActiveLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.border_rect_active));

            TextView textBitRate = (TextView) mediaDetails.findViewById(R.id.textBitRate);
            TextView textMediaType = (TextView) mediaDetails.findViewById(R.id.textMediaType);
            // Bitrate is shown with a "K" suffix, so "128" becomes "128K", and the media type in
            // capitals.
            textBitRate.setText(station.bitrate + "K");
            textMediaType.setText(station.media_type.toUpperCase());

            mediaDetails.setLayoutParams(new LinearLayout.LayoutParams(pixels, pixels));
            holder.linearLayoutStreamDetails.addView(mediaDetails);
        }


        @Override
        public void onBindViewHolder(final FavRecentAdapter.MyViewHolder holder, final int position) {
            Station station = StationList.get(position);

            //stations information
            addStreamsDetails(holder, station);

            holder.name.setText(station.name);

            holder.TriangleLabelViewList.setPrimaryText(station.bitrate);
            holder.TriangleLabelViewList.setSecondaryText(station.media_type);

            // Description is built as location, then "(region)" with no space, then " - genre" and
            // " - language"; for Paris, IDF, Pop and French this gives "Paris(IDF) - Pop -
            // French", and with only the genre Jazz it gives " - Jazz".
            String DescriptionText = station.location != null ? station.location : "";

            if (station.region_name != null && !station.region_name.isEmpty()) {
                DescriptionText += "(" + station.region_name + ")";
            }


            if (station.genre_name != null && !station.genre_name.isEmpty()) {
                DescriptionText += " - " + (station.genre_name);
            }


            if (station.language != null && !station.language.isEmpty()) {
                DescriptionText += " - " + station.language;
            }

            holder.StationDiscrption.setText(DescriptionText);


            // For media type "mp3" and bitrate "128" this is "mp3 (128)", which becomes "mp3 (128)
            // | 98.5 FM" when frequency is "98.5" and band is "FM".
            String FreqAndBit = station.media_type + " (" + station.bitrate + ")";
            // Shown only when both frequency and band are non-empty.
            if (station.frequency != null && !station.frequency.equals("") && station.band != null && !station.band.equals("")) {
                holder.StationFreq.setText(FreqAndBit + " | " + station.frequency + " " + station.band);
            } else {
                holder.StationFreq.setText(FreqAndBit);
            }


            // Hidden first because a recycled holder may still show the indicator from the row it
            // displayed before.
            holder.ImageView_play.setVisibility(View.GONE);

            // The animated equalizer shows only when the player status is the playing string and
            // the player's current URL equals this station's listen_url, so at most the rows with
            // that URL show it.
            if (PlayerService.status != null && PlayerService.status.equals("PlaybackStatus_PLAYING")
                    && PlayerService.currentStationURL.equals(station.listen_url)) {
                holder.ImageView_play.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .asGif()
                        .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .load(R.raw.equilizer)
                        .into(holder.ImageView_play);


            }

            // Star state comes from StationsIds, which is why favourites are refreshed before each
            // reload and after each star tap.
            if (AlreadyFavStation(StationList.get(position).StationId, StationList.get(position).link_id)) {
                holder.ImageView_favourites.setImageResource(R.drawable.ic_star_fav_24dp);
            } else {
                holder.ImageView_favourites.setImageResource(R.drawable.ic_star_black_24dp);
            }




            // The tag remembers the logo URL last loaded into this view, so rebinding the same
            // station skips the Glide load; with a null logo the tag stays null and the load runs
            // on every bind.
            if (holder.thumbnail.getTag() == null || !holder.thumbnail.getTag().equals(station.logo)) {
                Glide.with(context)
                        .load(station.logo)
                        .placeholder(R.drawable.logo)
                        .into(holder.thumbnail);
                //mark as loaded to avoid repeat
                holder.thumbnail.setTag(station.logo);
            }
        }

        @Override
        public int getItemCount() {
            // Count comes straight from the shared list, so it changes as soon as itemsList is
            // cleared or refilled.
            return StationList.size();
        }

        public Station getItem(int position) {
            Log.i("getItem", "" + position);
            // Reads the fragment's itemsList, which is the same list instance as StationList.
            return itemsList.get(position);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so status events reach this fragment only between onStart
        // and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before the parent's onStop, matching the registration made after the
        // parent's onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Refreshes the list when the playback status changes
    @Subscribe
    public void onEvent(String status) {
        // With no thread mode given, EventBus calls this on the posting thread; each listed status
        // rebinds all rows so the equalizer indicator follows the player, and any other string is
        // ignored.
        switch (status) {
            case "PlaybackStatus_PAUSED":
                mAdapter.notifyDataSetChanged();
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
                break;
            default:
                break;
        }
    }

}
