/*
 * Shows the saved recording schedules in a list, keeps each row's status and download progress
 * current, and lets the user select rows to delete. The fragment loads records from Database into
 * itemsList and hands that list to the inner ScheduleAdapter, which binds each record to a card
 * and works out whether it is inactive, waiting, recording or finished. Progress arrives as
 * ScheduleEvent messages on the EventBus between onStart and onStop, and any broadcast caught
 * between onResume and onPause reloads the list. A long press starts an ActionMode whose selection
 * is kept as record ids in selectedIds and mirrored to the adapter; finishing the mode resets that
 * selection.
 */
package com.JaltaVik.cloudradio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.Schedule;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.ScheduledDownloader.Download;
import com.JaltaVik.cloudradio.ScheduledDownloader.DownloadSchedulerService;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.ScheduleRecords;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ItemTouchHelperViewHolder;
import com.JaltaVik.cloudradio.util.RecyclerItemClickListener;
import com.JaltaVik.cloudradio.util.ScheduleEvent;
import com.app.adprogressbarlib.AdCircleProgress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bvapp.arcmenulibrary.ArcMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class ScheduleListV2 extends Fragment implements ActionMode.Callback {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context context;
    private ScheduleAdapter mAdapter;
    /**
     * Records on screen; each reload replaces this object and hands the new one to the adapter
     * through loadView, so itemsList and the adapter's StationList stay the same list.
     */
    List<ScheduleRecords> itemsList;
    private RelativeLayout no_favourites;
    private ProgressBar progressBar;
    boolean Cancel = false;
    EventCatchReceiver eventCatchReceiver;
    private ActionMode actionMode;
    /**
     * True from the first long press until the action mode is destroyed; while true, a plain tap
     * toggles a row instead of doing nothing.
     */
    private boolean isMultiSelect = false;
    /**
     * Ids of selected records rather than positions, so a selection still matches its rows after
     * positions shift, as they do while deleting.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private TextView textviewStartManually;


    /**
     * Needs the views and adapter built in onCreateView, since loadView writes to them.
     */
    public void GetDataStations() {
        ThreadLoader(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits ScheduleEvent delivery to the time
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so the adapter can be notified directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScheduleEvent event) {
        // An id of -1 names no record, so the event is ignored.
        if (event.schedule_id != -1) {
            setDataById(event.schedule_id, event.status, event.progress, event.final_state);
            // A complete, cancelled or failed download reloads the whole list from the database.
            // Other statuses only patch progress and state in memory.
            if (event.status == Download.COMPLETE || event.status == Download.CANCELLED || event.status == Download.ERROR)
                GetDataStations();
            Log.i("onMessageEvent", event.schedule_id + " " + event.status + " " + event.progress);
            // Repaints every row after the in-memory patch; for final statuses the reload above
            // has already repainted once.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the event's status, progress and result into every loaded record with a matching id;
     * nothing is written to the database, and an unknown id changes nothing.
     */
    private void setDataById(int id, int status, int progress, int final_state) {
        for (ScheduleRecords itemRecords : itemsList) {
            if (itemRecords.id == id) {
                itemRecords.progress = progress;
                itemRecords.current_state = status;
                itemRecords.final_state = (short) final_state;
            }
        }
    }


    /**
     * Runs on the calling thread: replaces itemsList with the schedules read with argument 0, then
     * refreshes the views.
     */
    private void ThreadLoader(Context context) {
        itemsList = Database.LoadSchedulesList(context, 0);
        loadView();
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            IntentFilter intentFilter;
            intentFilter = new IntentFilter();

            // Each resume registers a new receiver; onPause removes it again.
            eventCatchReceiver = new EventCatchReceiver();
            context.registerReceiver(eventCatchReceiver, intentFilter);
        } catch (Exception e) {
        }
        // Reloading on every resume picks up database changes made while the fragment was paused,
        // such as those from the Schedule activity it opens.
        GetDataStations();

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_schedule_list_v2, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        no_favourites = (RelativeLayout) view.findViewById(R.id.no_favourites);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        textviewStartManually = (TextView) view.findViewById(R.id.textviewStartManually);
        // Kept in a field because the listeners, the dialog and the receiver code read it later.
        context = getContext();

        itemsList = new ArrayList<>();
        // The empty list above is replaced at once by the loaded one, which the adapter then
        // shares.
        itemsList = Database.LoadSchedulesList(context, 0);

        mAdapter = new ScheduleAdapter(context, itemsList);


        mLayoutManager = new LinearLayoutManager(getActivity());
        // Tapping the hint only hides it.
        textviewStartManually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              textviewStartManually.setVisibility(View.GONE);
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Taps and long presses are detected from touch events on the whole list, not from each
        // row's own listeners.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        Log.i("selectedIds", isMultiSelect + " " + position);
                        try {
                            // Outside multi-select a plain tap does nothing here; any exception
                            // from a stale position is swallowed.
                            if (isMultiSelect)
                                multiSelect(position);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                        // The first long press starts an empty selection and the action mode;
                        // later long presses during the mode only toggle the pressed row.
                        if (!isMultiSelect) {
                            selectedIds = new ArrayList<Integer>();
                            isMultiSelect = true;

                            if (actionMode == null) {
                                actionMode = getActivity().startActionMode(ScheduleListV2.this);
                            }
                        }

                        multiSelect(position);

                    }
                })
        );
        recyclerView.setAdapter(mAdapter);
        recyclerView.canScrollVertically(1);


        final ArcMenu menu = (ArcMenu) view.findViewById(R.id.arcMenu);
        menu.attachToRecyclerView(recyclerView);
        // Opens the Schedule activity with no extras, unlike a card tap, which passes every field
        // of its record.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Schedule.class);
                startActivity(intent);
                menu.setDefaultIcon();
            }
        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The catch absorbs the IllegalArgumentException
        // Android throws for a receiver that is not registered.
        try {
            context.unregisterReceiver(eventCatchReceiver);
            Log.e("ScheduleList", "onPause");
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Usually the receiver was already removed in onPause, so this call fails and the catch
        // absorbs the error.
        try {
            context.unregisterReceiver(eventCatchReceiver);
            Log.e("ScheduleList", "onDestroy");
        } catch (Exception e) {
        }
    }


    /**
     * Toggles the tapped record's id in selectedIds, shows the count as the action mode title and
     * pushes the selection to the adapter so highlights repaint. Example: with ids [4, 9]
     * selected, tapping the row of id 9 leaves [4] and title "1"; tapping the row of id 4 then
     * empties the list and finishes the mode.
     */
    private void multiSelect(int position) {
        // A tap with no adapter position is ignored. Toggling is applied only while the
        // action mode exists.
        if (position > RecyclerView.NO_POSITION) {
            // Turns the position into a record so the selection can be kept by id.
            ScheduleRecords data = mAdapter.getItem(position);
            Log.i("selectedIds", data.id + " " + selectedIds);
            if (data != null) {
                if (actionMode != null) {
                    if (selectedIds.contains(data.id)) {
                        //if item is selected then,item will unselect
                        Log.i("selectedIds", data.id + " " + selectedIds + " rem1");
                        // The cast picks remove(Object), which removes the id value; remove(int)
                        // would treat the id as an index.
                        selectedIds.remove((Object) data.id);
                        Log.i("selectedIds", data.id + " " + selectedIds + " rem2");
                    } else //if item is not selected then,item will select
                    {
                        Log.i("selectedIds", data.id + " " + selectedIds + " add1");
                        selectedIds.add(data.id);
                        Log.i("selectedIds", data.id + " " + selectedIds + " add2");
                    }


                    if (selectedIds.size() > 0) {
                        actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    } else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        // Finishing calls onDestroyActionMode, which clears isMultiSelect and the
                        // selection in the fragment and adapter.
                        actionMode.finish(); //hide action mode.
                    }
                    mAdapter.setSelectedIds(selectedIds);

                }
            }
        }
        Log.i("selectedIds", selectedIds + "");
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // R.id.delete selects every record and R.id.deleteAll deletes the selection, as handled in
        // onActionItemClicked.
        mode.getMenuInflater().inflate(R.menu.activity_main, menu);//Inflate the menu over action mode
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // Returning false reports that the menu was not changed; the bar stays hidden for the life
        // of the mode and is shown again in onDestroyActionMode.
        appCompatActivity.getSupportActionBar().hide(); //hide appbar on action mode
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                //Select every item.
                try {
                    // Rebuilds the selection from all loaded records, so the title shows the full
                    // count and every row is highlighted.
                    selectedIds.clear();
                    for (ScheduleRecords itemRecords : itemsList)
                        selectedIds.add(itemRecords.id);
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                    mAdapter.setSelectedIds(selectedIds);
                } catch (Exception e) {
                }

                return true;
            case R.id.deleteAll:

                // Deletion waits for confirmation; the mode stays open until one of the two
                // buttons ends it.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.DialogBoxStyle);
                alertDialog.setTitle(getResources().getString(R.string.delete_scheduled_select));
                alertDialog.setMessage(getResources().getString(R.string.confirm_delete_scheduled_select));
                alertDialog.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // First each selected record is removed from the database and its
                                // alarm cancelled, looping over itemsList without changing it;
                                // removing list entries inside this loop would break the iteration
                                // with a ConcurrentModificationException.
                                for (ScheduleRecords itemRecords : itemsList) {
                                    if (selectedIds.contains(itemRecords.id)) {
                                        Database.RemoveFromSchedule(context, itemRecords.id);
                                        Database.CancelAlarm(context, itemRecords.id);
                                    }
                                }
                                // Each id is then looked up afresh because every removal shifts
                                // later positions. Example: ids [3, 5, 8] with [3, 8] selected: 3
                                // is found at 0 and removed, leaving [5, 8]; 8 is then found at 1,
                                // leaving [5]. Ids not found give -1 and are skipped.
                                for (Integer scheduleId : selectedIds) {
                                    int pos = findItemByCode(scheduleId);
                                    Log.i("POSITION", pos + "");
                                    if (pos > -1) {
                                        itemsList.remove(pos);
                                    }
                                }
                                Log.i("selectedIds", "" + selectedIds.size());
                                // Shows the empty view if nothing is left and gives the trimmed
                                // list to the adapter; finishing the mode then clears the
                                // selection.
                                loadView();
                                actionMode.finish();

                            }
                        }
                );
                alertDialog.setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (dialog != null) dialog.dismiss();
                                // Declining also ends the mode, so the selection is dropped and
                                // nothing is deleted.
                                actionMode.finish();
                            }
                        }
                );
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Undoes onPrepareActionMode and resets all selection state, so the next long press starts
        // from an empty selection.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.getSupportActionBar().show(); //show appbar on destroying action mode
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mAdapter.setSelectedIds(new ArrayList<Integer>());
        Log.i("onDestroyActionMode", "true");
    }

    /**
     * Linear search for the position of the record with id nCode in itemsList, or -1 when absent;
     * used during deletion, where positions shift after each removal.
     */
    public int findItemByCode(Integer nCode) {
        final int size = itemsList.size();

        for (int i = 0; i < size; i++) {
            if (itemsList.get(i).id == nCode.intValue()) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Reloads the whole list on any broadcast it receives, without reading the intent.
     */
    private class EventCatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GetDataStations();
        }
    }

    /**
     * Shows the empty-state view only for an empty list, hides the loading spinner, and gives
     * itemsList to the adapter, which redraws every row.
     */
    private void loadView() {
        Log.i("itemsList", itemsList.size() + "");
        if (itemsList.size() == 0)
            no_favourites.setVisibility(View.VISIBLE);
        else
            no_favourites.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        mAdapter.updateList(itemsList);
    }


    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Rounds to the nearest whole pixel: 8 dp at a display density of 2.0 gives 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Becoming visible reloads the list; the null check skips the reload before onCreateView has
     * built the adapter and views that loadView uses.
     */
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (mAdapter != null) GetDataStations();
            Log.i("Step1", "VISBLE");
        } else {
            Log.i("Step1", "NOOOOOOOOT VISBLE");
        }
    }


    /**
     * RecyclerView item decoration - giving equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; an item's column is its position modulo this value.
         */
        private int spanCount;
        private int spacing;
        /**
         * When true the outer edges also get the full spacing; when false spacing appears only
         * between items.
         */
        private boolean includeEdge;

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
                // Left and right shares are split so neighbouring gaps add up to spacing. Example
                // with spanCount 3 and spacing 30: columns 0, 1, 2 get left 30, 20, 10 and right
                // 10, 20, 30, so each inner gap is 30 and both outer edges are 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, and every row gets bottom spacing, so rows
                // are one spacing apart with a margin above the first.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Same example without edges: left 0, 10, 20 and right 20, 10, 0, giving inner
                // gaps of 30 and no outer margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing starts from the second row, so the first row sits flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * Binds ScheduleRecords to schedule cards; StationList is the list shown and selectedIds the
     * ids drawn highlighted, both set by the fragment.
     */
    class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.MyViewHolder> {
        private List<ScheduleRecords> StationList = new ArrayList<>();
        /**
         * Localized day names indexed 0 for Sunday up to 6 for Saturday, matching the digits
         * onBindViewHolder reads from Repeat_record.
         */
        private String[] TabDaysName = new String[7];
        private Context context;

        private List<Integer> selectedIds = new ArrayList<>();
        final DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build();

        public ScheduleAdapter(Context context, List<ScheduleRecords> itemRecordsList) {
            Log.i("ScheduleAdapter", "CALLED:" + itemRecordsList.size());
            this.context = context;
            StationList = itemRecordsList;
            TabDaysName[0] = context.getString(R.string.Sunday);
            TabDaysName[1] = context.getString(R.string.Monday);
            TabDaysName[2] = context.getString(R.string.Tuesday);
            TabDaysName[3] = context.getString(R.string.Wednesday);
            TabDaysName[4] = context.getString(R.string.Thursday);
            TabDaysName[5] = context.getString(R.string.Friday);
            TabDaysName[6] = context.getString(R.string.Saturday);
        }


        /**
         * Takes the new list object itself and redraws every row.
         */
        public void updateList(List<ScheduleRecords> list) {
            StationList = list;
            Log.i("itemList", StationList.size() + "");
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.scheduled_row_list_v2, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Deletes the first ten characters, the year-to-day part of the layout GetYear to GetDay
         * read; on any exception the input is returned as it came.
         */
        private String removeDatum(String date) {
            try {
                String text = date;
                StringBuffer str = new StringBuffer(text);
                str.replace(0, 10, "");
                text = str.toString();
                date = text;
            } catch (Exception ex) {
            }
            return date;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            ScheduleRecords radio = StationList.get(position);

            // setChecked here also fires onCheckedChanged, which ignores it because the switch is
            // not pressed, so binding never writes to the database.
            holder.mIs_active.setChecked(radio.active == 1);

            Log.i("ScheduleAdapter", "CALLED:" + StationList.get(position).Record_name);

            // Selected rows get a tinted foreground; others get a transparent one, which also
            // clears a tint left on a recycled view.
            if (selectedIds.contains(radio.id))
                holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.colorControlActivated)));
            else
                holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

            if (radio.vibrate == 1)
                holder.ImageView_vibrate.setVisibility(View.VISIBLE);
            else
                holder.ImageView_vibrate.setVisibility(View.INVISIBLE);
            if (radio.notify == 1)
                holder.ImageView_notify.setVisibility(View.VISIBLE);
            else
                holder.ImageView_notify.setVisibility(View.INVISIBLE);

            // Unlike the vibrate and notify icons, which keep their space when hidden, the wifi
            // icon is removed from the layout.
            if (radio.connectivity == 1)
                holder.ImageView_wifi.setVisibility(View.VISIBLE);
            else
                holder.ImageView_wifi.setVisibility(View.GONE);

            holder.textView_duration.setText(Duration(radio));
            // The recording name is shown alone when it equals the station name, otherwise as the
            // recording name followed by the station name in square brackets.
            holder.textView_station_name.setText(((radio.Station_name.equals(radio.Record_name)) ? radio.Station_name : (radio.Record_name + "[" + radio.Station_name + "]")));
            holder.textView_start_time.setText(radio.Start_time);
            holder.textView_end_time.setText(radio.End_time);
            // current_state 1 means a recording is running: the ring shows its progress and the
            // status text may add the percentage.
            String state = (radio.current_state == 1) ? context.getString(R.string.schedule_recording) : context.getString(R.string.schedule_should_be);
            if (radio.current_state == 1) {
                holder.pgb_progress.setVisibility(View.VISIBLE);
                holder.pgb_progress.setAdProgress(radio.progress);
            } else {
                holder.pgb_progress.setVisibility(View.GONE);
            }

            holder.manualDownload.setVisibility(View.GONE);
            String finalState;

            Log.i("FINAL STATE", radio.final_state + " " + GetTheScheduleState(radio));

            // GetTheScheduleState gives 0 for inactive or unreadable, 1 for waiting, 2 for inside
            // the time window and 3 for ended with a stored result. In case 0 a running download
            // still overrides the inactive look with the recording icon and percentage.
            switch (GetTheScheduleState(radio)) {
                case 0:
                    holder.ImageView_state.setImageResource(getDrawable("state_inactive"));
                    holder.textView_active.setText(R.string.schedule_inactive_now);
                    if (radio.current_state == 1) {
                        holder.ImageView_state.setImageResource(getDrawable("state_record"));
                        holder.textView_active.setText(state + " " + radio.progress + "%");
                    }
                    break;
                case 1:

                    holder.ImageView_state.setImageResource(getDrawable("state_wait"));
                    holder.textView_active.setText(R.string.schedule_waiting);
                    break;
                case 2:
                    // Inside the window an empty result means no outcome yet, so the row shows as
                    // recording, with the percentage while current_state is 1, e.g. progress 40
                    // adds " 40%"; a stored result shows it as done.
                    finalState = getFinalState(radio);
                    if (finalState.isEmpty()) {
                        holder.ImageView_state.setImageResource(getDrawable("state_record"));
                        if (radio.current_state == 1)
                            holder.textView_active.setText(state + " " + radio.progress + "%");
                        else
                            holder.textView_active.setText(state);
                    } else {
                        holder.ImageView_state.setImageResource(getDrawable("state_done"));
                        holder.textView_active.setText(context.getString(R.string.schedule_complete) + finalState);
                    }
                    break;
                case 3:
                    finalState = getFinalState(radio);
                    holder.ImageView_state.setImageResource(getDrawable("state_done"));
                    holder.textView_active.setText(context.getString(R.string.schedule_complete) + finalState);
                    break;
            }
            String days = radio.Repeat_record;
            // "." marks a one-off recording; otherwise the field is a comma-separated list of day
            // digits. Example: "1,3" becomes the first three characters of the Monday and
            // Wednesday names joined by a comma.
            if (days.equals(".")) {
                holder.textView_repeat.setText(R.string.schedule_once);
            } else {
                String repDays = "";
                for (String repDay : days.split(","))
                    switch (repDay) {
                        case "0":
                            repDays += TabDaysName[0].substring(0, 3) + ",";
                            break;
                        case "1":
                            repDays += TabDaysName[1].substring(0, 3) + ",";
                            break;
                        case "2":
                            repDays += TabDaysName[2].substring(0, 3) + ",";
                            break;
                        case "3":
                            repDays += TabDaysName[3].substring(0, 3) + ",";
                            break;
                        case "4":
                            repDays += TabDaysName[4].substring(0, 3) + ",";
                            break;
                        case "5":
                            repDays += TabDaysName[5].substring(0, 3) + ",";
                            break;
                        case "6":
                            repDays += TabDaysName[6].substring(0, 3) + ",";
                            break;
                    }
                // Drops the comma appended after the last day.
                repDays = repDays.substring(0, repDays.length() - 1);
                holder.textView_repeat.setText(context.getString(R.string.schedule_repeat) + repDays);
            }


            // loading station logo using Glide library
            if (holder.ImageViewCover.getTag() == null || !holder.ImageViewCover.getTag().equals(radio.logo_url)) {
                Glide.with(context).load(radio.logo_url).placeholder(R.drawable.logo).into(holder.ImageViewCover);
            }
            // The tag records the URL last loaded into this view, so rebinding a recycled view to
            // the same logo skips a new Glide request.
            holder.ImageViewCover.setTag(radio.logo_url);

        }

        /**
         * Maps final_state 1, 2 and 3 to a bracketed success, success-with-errors or cancelled
         * label; any other value gives an empty string, which onBindViewHolder reads as no result
         * yet.
         */
        private String getFinalState(ScheduleRecords radio) {
            String finalState = "";
            switch (radio.final_state) {
                case 1:
                    finalState = "[ " + (context.getString(R.string.schedule_res_success)) + " ]";
                    break;
                case 2:
                    finalState = "[ " + (context.getString(R.string.schedule_success_with_errors)) + " ]";

                    break;
                case 3:
                    finalState = "[ " + (context.getString(R.string.schedule_res_canceled)) + " ]";

                    break;
            }
            return finalState;
        }


        @Override
        public int getItemCount() {
            Log.i("getItem", StationList.size() + "");
            return StationList.size();
        }


        /**
         * Returns the record at an adapter position; multiSelect uses it to turn a tapped position
         * into an id.
         */
        public ScheduleRecords getItem(int pos) {
            Log.i("getItem", pos + "");
            return StationList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return itemsList.get(position).id;
        }


        /**
         * Holds one card's views and handles its taps: the progress ring cancels a download, the
         * card opens Schedule with the record's fields, and the download icon starts the service.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            TextView textView_station_name, textView_start_time, textView_end_time, textView_repeat, textView_active, textView_duration;
            ImageView ImageViewCover;
            ImageView ImageView_state, ImageView_notify, ImageView_vibrate, ImageView_wifi;
            AdCircleProgress pgb_progress;
            Switch mIs_active;
            ImageView manualDownload;
            public CardView card_view;

            /**
             * Registers this holder for the switch and the three tappable views, so onClick tells
             * them apart by reference.
             */
            public MyViewHolder(View view) {
                super(view);
                textView_station_name = (TextView) view.findViewById(R.id.textView_station_name);
                textView_start_time = (TextView) view.findViewById(R.id.textView_start_time);
                textView_end_time = (TextView) view.findViewById(R.id.textView_end_time);
                textView_repeat = (TextView) view.findViewById(R.id.textView_repeat);
                ImageViewCover = (ImageView) view.findViewById(R.id.ImageViewCover);
                ImageView_state = (ImageView) view.findViewById(R.id.ImageView_state);
                ImageView_notify = (ImageView) view.findViewById(R.id.ImageView_notify);
                ImageView_vibrate = (ImageView) view.findViewById(R.id.ImageView_vibrate);
                ImageView_wifi = (ImageView) view.findViewById(R.id.ImageView_wifi);
                textView_active = (TextView) view.findViewById(R.id.textView_active);
                textView_duration = (TextView) view.findViewById(R.id.textView_duration);
                pgb_progress = (AdCircleProgress) view.findViewById(R.id.pgb_progress);
                mIs_active = (Switch) view.findViewById(R.id.swicthActivate);
                manualDownload = (ImageView) view.findViewById(R.id.manualDownload);

                mIs_active.setOnCheckedChangeListener(this);
                card_view = (CardView) view.findViewById(R.id.card_view);
                card_view.setOnClickListener(this);
                pgb_progress.setOnClickListener(this);
                manualDownload.setOnClickListener(this);
                Log.i("ScheduleAdapter", "CALLED:" + "MyViewHolder");
            }


            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed separates a user's toggle from the setChecked call made while binding;
                // only a user's toggle updates active, saves the alarm through Database and
                // redraws.
                ScheduleRecords s = StationList.get(getAdapterPosition());
                if (compoundButton.isPressed()) {
                    s.active = (short) ((b) ? 1 : 0);
                    Database.setSavedAlarmForSchedule(context, s);
                    StationList.set(getAdapterPosition(), s);
                    notifyDataSetChanged();
                }
            }


            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.RED);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onClick(View v) {
                // Sends ACTION_CANCEL with the record's schedule_id to DownloadSchedulerService,
                // using startForegroundService from API 26 (O) and startService below it.
                if (v == pgb_progress) {
                    int pos = getAdapterPosition();
                    ScheduleRecords record = StationList.get(pos);
                    Intent i = new Intent(context, DownloadSchedulerService.class);
                    i.setAction("ACTION_CANCEL");
                    i.putExtra("schedule_id", record.id);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(i);
                    else
                        context.startService(i);
                }
                // Opens Schedule with every field of the record as extras; the record is read from
                // itemsList at this holder's adapter position.
                if (v == card_view) {
                    int pos = getAdapterPosition();
                    ScheduleRecords record = itemsList.get(pos);
                    Intent intent = new Intent(getActivity(), Schedule.class);
                    intent.putExtra("id", record.id);
                    intent.putExtra("Station_name", record.Station_name);
                    intent.putExtra("Station_code", record.Station_code);
                    intent.putExtra("Link_id", record.Link_id);
                    intent.putExtra("listen_url", record.listen_url);
                    intent.putExtra("is_direct", record.is_direct);
                    intent.putExtra("logo_url", record.logo_url);
                    intent.putExtra("Start_time", record.Start_time);
                    intent.putExtra("End_time", record.End_time);
                    intent.putExtra("duration", record.duration);
                    intent.putExtra("Repeat_record", record.Repeat_record);
                    intent.putExtra("active", record.active);
                    intent.putExtra("Record_name", record.Record_name);
                    intent.putExtra("notify", record.notify);
                    intent.putExtra("vibrate", record.vibrate);
                    intent.putExtra("final_state", record.final_state);
                    intent.putExtra("connectivity", record.connectivity);
                    startActivity(intent);
                }
                // Starts DownloadSchedulerService for this record with no action set, unlike the
                // cancel intent above, then redraws every row.
                if (v == manualDownload) {
                    int pos = getAdapterPosition();
                    ScheduleRecords record = StationList.get(pos);
                    Intent i = new Intent(context, DownloadSchedulerService.class);
                    i.putExtra("schedule_id", record.id);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(i);
                    else
                        context.startService(i);
                    notifyDataSetChanged();
                }
            }

        }

        /**
         * Classifies a record for display. An inactive record with no stored result returns 0 at
         * once, before any date is parsed; otherwise the stored start and end times are compared
         * with now.
         */
        private int GetTheScheduleState(ScheduleRecords item) {
            if (item.active == 0 && item.final_state == 0) return 0;
            // Joda numbers Monday 1 up to Sunday 7; mapping Sunday to 0 gives the 0 to 6 digits
            // stored in Repeat_record, e.g. Wednesday stays 3.
            int dow = new DateTime().getDayOfWeek();
            dow = (dow == DateTimeConstants.SUNDAY) ? 0 : dow;
            DateTime now = new DateTime();

            try {
                if (item.Repeat_record.equals(".")) {
                    int year = Database.GetYear(item.Start_time);
                    int month = Database.GetMonth(item.Start_time);
                    int day = Database.GetDay(item.Start_time);
                    int hours = Database.GetHours(item.Start_time);
                    int minutes = Database.GetMinutes(item.Start_time);
                    int End_year = Database.GetYear(item.End_time);
                    int End_month = Database.GetMonth(item.End_time);
                    int End_day = Database.GetDay(item.End_time);
                    int End_hours = Database.GetHours(item.End_time);
                    int End_minutes = Database.GetMinutes(item.End_time);
                    // Times are built in the default time zone from the fields Database reads out
                    // of the stored strings.
                    DateTime start = new DateTime(year, month, day, hours, minutes);
                    DateTime end = new DateTime(End_year, End_month, End_day, End_hours, End_minutes);
                    Interval interval = new Interval(start, end);
                    // A one-off whose start is on a later day has its final result cleared and saved.
                    // The record is changed during binding, so this has a side effect on the
                    // stored data.
                    if (!Database.checkIfIsToday(item.Start_time) && start.isAfterNow()) {
                        item.final_state = 0;
                        Database.updateScheduleFinalState(context, item);
                    }
                    // Order matters: a past end with a result is finished (3), a past end without
                    // one is waiting (1), a future start is waiting, and only then is now tested
                    // against the window, which includes its start and excludes its end. Example:
                    // start 10:00, end 11:00 today, now 10:30 and no result reaches the interval
                    // test and gives 2.
                    if (end.isBeforeNow() && item.final_state != 0)
                        return 3;
                    if (end.isBeforeNow() && item.final_state == 0)
                        return 1;
                    if (start.isAfterNow())
                        return 1;
                    if (interval.contains(now))
                        return 2;
                    return 0;

                } else {
                    // Repeat_record is searched as text for today's digit, e.g. "1,3,5" contains
                    // "3" on a Wednesday. On a day not listed the stored result is cleared and
                    // saved, and the row shows as waiting.
                    if (!item.Repeat_record.contains(dow + "")) {
                        item.final_state = 0;
                        Database.UpdateScheduledRecordingStatus(context, item);
                        return 1;
                    }
                    int year = Database.GetYear(item.Start_time);
                    int month = Database.GetMonth(item.Start_time);
                    int day = Database.GetDay(item.Start_time);
                    int hours = Database.GetHours(item.Start_time);
                    int minutes = Database.GetMinutes(item.Start_time);
                    int End_year = Database.GetYear(item.End_time);
                    int End_month = Database.GetMonth(item.End_time);
                    int End_day = Database.GetDay(item.End_time);
                    int End_hours = Database.GetHours(item.End_time);
                    int End_minutes = Database.GetMinutes(item.End_time);
                    DateTime start = new DateTime(year, month, day, hours, minutes);
                    DateTime end = new DateTime(End_year, End_month, End_day, End_hours, End_minutes);
                    Interval interval = new Interval(start, end);
                    // A repeating record whose stored start falls on another day has its result
                    // cleared and saved; the same checks as the one-off branch then run on the
                    // stored dates.
                    if (!Database.checkIfIsToday(item.Start_time)) {
                        item.final_state = 0;
                        Database.UpdateScheduledRecordingStatus(context, item);
                    }
                    if (end.isBeforeNow() && item.final_state != 0)
                        return 3;
                    if (end.isBeforeNow() && item.final_state == 0)
                        return 1;
                    if (start.isAfterNow())
                        return 1;
                    if (interval.contains(now))
                        return 2;
                    return 0;
                }
            } catch (Exception ex) {
                return 0;
            }
        }

        /**
         * Looks a drawable up by resource name at runtime; a name with no matching drawable gives
         * 0.
         */
        public int getDrawable(String name) {
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        /**
         * Prints the time from Start_time to End_time as hours:minutes:seconds, each at least two
         * digits with zeros printed. Example: 10:00 to 11:30 gives "01:30:00". Hours are not
         * rolled into days, so a 26-hour span prints "26:00:00".
         */
        private String Duration(ScheduleRecords item) {
            Period period;
            int year = GetYear(item.Start_time);
            int month = GetMonth(item.Start_time);
            int day = GetDay(item.Start_time);
            int hours = GetHours(item.Start_time);
            int minutes = GetMinutes(item.Start_time);

            int End_year = GetYear(item.End_time);
            int End_month = GetMonth(item.End_time);
            int End_day = GetDay(item.End_time);
            int End_hours = GetHours(item.End_time);
            int End_minutes = GetMinutes(item.End_time);


            DateTime start = new DateTime(year, month, day, hours, minutes);
            DateTime end = new DateTime(End_year, End_month, End_day, End_hours, End_minutes);
            org.joda.time.Duration duration = new org.joda.time.Duration(start, end);
            period = duration.toPeriod();


            PeriodFormatter formatter = new PeriodFormatterBuilder()
                    .printZeroAlways()
                    .minimumPrintedDigits(2) // gives the '01'
                    .appendHours()
                    .appendSeparator(":")
                    .appendMinutes()
                    .appendSeparator(":")
                    .appendSeconds()
                    .toFormatter();


            return formatter.print(period);

        }

        /**
         * GetYear to GetMinutes read fixed character positions: year 0-3, month 5-6, day 8-9, hour
         * 11-12 and minute 14-15, skipping the separators; a shorter or non-numeric string throws.
         */
        private int GetYear(String date) {
            return Integer.valueOf(date.substring(0, 4));
        }

        private int GetMonth(String date) {
            return Integer.valueOf(date.substring(5, 7));
        }

        private int GetDay(String date) {
            return Integer.valueOf(date.substring(8, 10));
        }

        private int GetHours(String date) {
            return Integer.valueOf(date.substring(11, 13));
        }

        private int GetMinutes(String date) {
            return Integer.valueOf(date.substring(14, 16));
        }

        /**
         * Keeps the given list by reference and repaints every row so highlights match; the
         * fragment passes its own selectedIds, so its later edits show at the next repaint.
         */
        public void setSelectedIds(List<Integer> selectedIds) {
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }
    }
}
