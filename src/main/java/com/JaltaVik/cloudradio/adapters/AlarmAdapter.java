/*
 * Feeds a RecyclerView of alarm configurations, where each card shows a name, start time, enabled
 * switch, repeat days and a logo loaded with Glide. Tapping a card opens AlarmClockV2 with the
 * alarm's id; in multi-select mode a tap toggles the card's selection instead. A long press starts
 * a contextual action mode whose callback is the holder itself. The adapter-level fields
 * selectedIds, isMultiSelect and actionMode are shared by all holders: onBindViewHolder reads
 * selectedIds to highlight cards, and onDestroyActionMode resets all three. Switch changes and
 * deletions are written through Database, and deletions also change the caller's list in place.
 */
package com.JaltaVik.cloudradio.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.AlarmClockV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.util.AlarmListEmpty;
import com.JaltaVik.cloudradio.util.Database;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.MyViewHolder> {
    /**
     * The caller's list, not a copy; deletions remove items from it directly.
     */
    ArrayList<AlarmClockConfig> mAlarmList;
    private AlarmListEmpty alarmListEmpty;

    /**
     * Scratch flags per weekday, indexed Sunday=0 to Saturday=6, shared by all holders and cleared
     * at the start of every LoadChosenDays call.
     */
    private int[] TabDays = {0,0,0,0,0,0,0};
    private String[] TabDaysName = new String[7];
    /**
     * Overwritten on each bind with the values of the alarm bound last.
     */
    private String SelecedDays;
    private String ChosenRepeatDays = "";
    /**
     * Ids, not positions, of the selected alarms, so a selection stays correct when positions
     * shift.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private Activity mContext;
    private boolean isMultiSelect = false;
    private ActionMode actionMode;

    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();

    public AlarmAdapter(Activity context, ArrayList<AlarmClockConfig> AlarmList)
    {
        mAlarmList = AlarmList;
        mContext = context;
        TabDaysName[0]= mContext.getResources().getString(R.string.Sunday);
        TabDaysName[1]= mContext.getResources().getString(R.string.Monday);
        TabDaysName[2]= mContext.getResources().getString(R.string.Tuesday);
        TabDaysName[3]= mContext.getResources().getString(R.string.Wednesday);
        TabDaysName[4]= mContext.getResources().getString(R.string.Thursday);
        TabDaysName[5]= mContext.getResources().getString(R.string.Friday);
        TabDaysName[6]= mContext.getResources().getString(R.string.Saturday);
        MaterialDrawableBuilder.with(context)
                .setIcon(MaterialDrawableBuilder.IconValue.ALARM)
                .setColor(ContextCompat.getColor(mContext, R.color.ColorPrimary))
                .setToActionbarSize()
                .build();
    }


    public void setAlarmListEmptyListener(AlarmListEmpty listener)
    {
        this.alarmListEmpty = listener;
    }

    /**
     * Swaps in the list reference and redraws every row so the highlights match.
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public AlarmAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlarmAdapter.MyViewHolder holder, int position) {

        AlarmClockConfig Alarm = mAlarmList.get(position);

        holder.mAalarm_name.setText(Alarm.name);
        holder.mAlarm_time.setText(Alarm.Start_time);
        // The enabled state is stored as the short 1 or 0.
        holder.mIs_active.setChecked(Alarm.enabled == 1 ? true : false );
        LoadChosenDays(holder,Alarm.Repeat_alarm);
        int id = mAlarmList.get(position).id;
        // Both branches set the foreground because holders are recycled and may still carry an old
        // highlight.
        if (selectedIds.contains(id))
            holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.colorControlActivated)));
        else
            holder.card_view.setForeground(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));

        // Glide failures are caught and only printed; the logo placeholder shows while loading.
        try {
            Glide.with(mContext).load(Alarm.logo_url).placeholder(R.drawable.logo).into(holder.mLogo);
        }catch(Exception ofm){ofm.printStackTrace();}
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener,View.OnLongClickListener,ActionMode.Callback {


        TextView mAalarm_name, repeat_days;
        TextView mAlarm_time;
        ImageView mLogo;
        CardView card_view;

        Switch mIs_active;

        public MyViewHolder(View itemView) {
            super(itemView);
            card_view = (CardView)itemView.findViewById(R.id.card_view);
            repeat_days = (TextView)itemView.findViewById(R.id.repeat_days);
            mAalarm_name = (TextView)itemView.findViewById(R.id.alarm_name);
            mAlarm_time = (TextView)itemView.findViewById(R.id.alarm_time);
            mIs_active = (Switch)itemView.findViewById(R.id.is_active);
            mLogo = (ImageView)itemView.findViewById(R.id.mLogo);

            // Listeners are attached once per holder; the item is looked up via getAdapterPosition
            // when the event fires.
            card_view.setOnClickListener(this);
            mIs_active.setOnCheckedChangeListener(this);
            card_view.setOnLongClickListener(this);

            Database.FontSize(mContext,mAalarm_name);
            Database.FontSize(mContext,mAlarm_time);
            Database.FontSize(mContext,repeat_days);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 when the item was removed or a layout is pending.
            if (getAdapterPosition() < 0)
                return;
            AlarmClockConfig AlarmItem = mAlarmList.get(getAdapterPosition());
            if (isMultiSelect)
                multiSelect(getAdapterPosition());
            else {
                Database.getAlarmById(mContext, AlarmItem.id);
                Intent editAlarm = new Intent(mContext, AlarmClockV2.class);
                editAlarm.putExtra("alarm_id", AlarmItem.id);
                mContext.startActivity(editAlarm);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AlarmClockConfig Alarm = mAlarmList.get(getAdapterPosition());
            // isPressed lets through only user toggles; the setChecked call in onBindViewHolder on
            // a recycled holder also fires this listener and must not write to the database.
            if (buttonView.isPressed()) {
                Alarm.enabled = isChecked ? (short) 1 : (short) 0;
                Database.setSavedAlarm(mContext, Alarm);
                Database.updateAlarmData(mContext, Alarm);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!isMultiSelect) {
                // A fresh list ensures a list given earlier through setSelectedIds is not changed.
                selectedIds = new ArrayList<>();
                isMultiSelect = true;
                if (actionMode == null) {
                    actionMode = mContext.startActionMode(this);
                }
                multiSelect(getAdapterPosition());
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.activity_main,menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ((AppCompatActivity)mContext).getSupportActionBar().hide();
            // Hides the activity's own action bar while the contextual bar is shown; returning
            // false signals that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Marks every alarm in the list as selected and shows the count as the title.
                case R.id.delete: {
                    try {
                        selectedIds.clear();
                        for (AlarmClockConfig alarm : mAlarmList) {
                            selectedIds.add(alarm.id);
                        }
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                        setSelectedIds(selectedIds);
                    } catch (Exception e){}
                    return true;
                }

                // After confirmation, deletes the selected alarms from the database and from the
                // list.
                case R.id.deleteAll:
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.DialogBoxStyle)
                            .setTitle(R.string.delete_alarm)
                            .setMessage(R.string.delete_alarm_message)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                        // Only alarms whose database delete succeeds get enabled set to 0 and
                        // saved through setSavedAlarm.
                        for(AlarmClockConfig alarm : mAlarmList) {
                            if (selectedIds.contains(alarm.id)) {
                            boolean deleted = Database.deleteAlarmById(mContext, alarm.id);
                                if (deleted) {
                                    alarm.enabled = 0;
                                    Database.setSavedAlarm(mContext, alarm);
                                }
                            }
                        }
                                    // Every selected id is removed from the list whether or not
                                    // its database delete succeeded. The position is looked up
                                    // again for each id because every removal shifts later
                                    // positions.
                                    for (int id : selectedIds)
                                    {
                                        int position = findItemByCode(id);
                                        Log.i("POSITION",""+position);
                                        if ( position > -1)
                                            mAlarmList.remove(position);
                                    }

                                    // Requires setAlarmListEmptyListener to have been called
                                    // before the list can become empty here.
                                    if (mAlarmList.size()==0)
                                        alarmListEmpty.onAlarmEmptyList();

                                    notifyDataSetChanged();
                                    // finish() triggers onDestroyActionMode, which clears the
                                    // selection and multi-select state.
                                    actionMode.finish();
                                }
                            })

                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null && dialog!=null)
                                        dialog.dismiss();
                                    actionMode.finish();                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert);

                    AlertDialog dialog =builder.show();

                    return true;}

                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((AppCompatActivity)mContext).getSupportActionBar().show();
            actionMode = null;
            isMultiSelect = false;
            selectedIds = new ArrayList<>();
            setSelectedIds( new ArrayList<>());
        }

        /**
         * Toggles one alarm's id in selectedIds and updates the count in the title. It does
         * nothing without an active action mode or a valid position.
         */
        private void multiSelect(int position)
        {
            AlarmClockConfig Alarm = position > -1 ? mAlarmList.get(position) : null;
            if (position> -1 &&Alarm != null)
            {
                if (actionMode != null) {

                    if (selectedIds.contains(Alarm.id))
                        selectedIds.remove(Integer.valueOf(Alarm.id));
                    else
                        selectedIds.add(Alarm.id);

                    // Deselecting the last item sets an empty title and ends the mode.
                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                    else {
                        actionMode.setTitle("");
                        actionMode.finish();
                    }
                    setSelectedIds(selectedIds);
                }
            }
        }
        /**
         * Linear search by alarm id; returns -1 when no item has that id.
         */
        public int findItemByCode(int id) {
            int count = mAlarmList.size();

            for (int pos = 0; pos < count; pos++) {
                if (mAlarmList.get(pos).id == id) {
                    return pos;
                }
            }
            return -1;
        }
    }

    /**
     * Parses a comma-separated list of day indices into short day names. For example, "3,1" sets
     * TabDays[1] and TabDays[3], giving the text "Mon,Wed" from the first three characters of the
     * localized names and ChosenRepeatDays "1,3". Output always follows weekday order, duplicate
     * indices collapse, and tokens other than "0" to "6" are ignored. "." or an empty string, or a
     * list with no valid tokens, shows schedule_once.
     */
    private void LoadChosenDays(MyViewHolder holder,String Repeat_alarm)
    {

        for (int i=0;i<7;i++) {TabDays[i]=0;}

        if (!Repeat_alarm.equals(".") && !Repeat_alarm.isEmpty()) {

            String Days = "";
            String[] tabdays = Repeat_alarm.split(",");

            Log.i("days", tabdays.length + " " + Repeat_alarm);

            for (int i = 0; i < tabdays.length; i++)
            {
                switch (tabdays[i])
                {
                    // substring(0,3) requires each localized day name to have at least three
                    // characters.
                    case "0": TabDays[0]=1;Days+=TabDaysName[0].substring(0,3)+",";break;
                    case "1": TabDays[1]=1;Days+=TabDaysName[1].substring(0,3)+",";break;
                    case "2": TabDays[2]=1;Days+=TabDaysName[2].substring(0,3)+",";break;
                    case "3": TabDays[3]=1;Days+=TabDaysName[3].substring(0,3)+",";break;
                    case "4": TabDays[4]=1;Days+=TabDaysName[4].substring(0,3)+",";break;
                    case "5": TabDays[5]=1;Days+=TabDaysName[5].substring(0,3)+",";break;
                    case "6": TabDays[6]=1;Days+=TabDaysName[6].substring(0,3)+",";break;
                }
            }

            ChosenRepeatDays = "";
            SelecedDays = "";

            for (int i = 0; i < 7; i++)
            {
                if (TabDays[i]==1)
                {
                    SelecedDays+=TabDaysName[i].substring(0,3)+",";
                    ChosenRepeatDays+=i+",";
                }

            }
            // Drops the trailing comma left by the loop.
            if (SelecedDays.length()>0) {
                SelecedDays = SelecedDays.substring(0, SelecedDays.length() - 1);
                ChosenRepeatDays = ChosenRepeatDays.substring(0, ChosenRepeatDays.length() - 1);
                holder.repeat_days.setText(SelecedDays);
            }
            else
                holder.repeat_days.setText(mContext.getResources().getString(R.string.schedule_once));



        }
        else
        {
            holder.repeat_days.setText(R.string.schedule_once);
        }
    }

    @Override
    public int getItemCount() {
        return mAlarmList.size();
    }
}
