/*
 * Lets the user create or edit a scheduled recording of a radio station and hands the result to
 * the alarm scheduler. onCreate reads every stored station into two parallel lists that back the
 * spinner. It then fills the form either from a record passed in the launching intent's extras or
 * from defaults starting five minutes from now. Dialogs for start time, duration and repeat days
 * write into shared fields: ChosenStartTime, ChosenEndTime, DurationTotalMinutes, TabDays and
 * ChosenRepeatDays. The save button builds a ScheduleRecords from those fields, then either
 * inserts it or keeps the existing id, sets its alarm and closes the screen. CheckInterfere
 * compares a record against stored schedules by date, time of day and weekday digits.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.ScheduleRecords;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class Schedule
		 extends BaseActivity
{
	TextView textViewStartTime, textviewStartManually;
	Button Add_new_Schedule_to_my_list,Detele_all;
	LinearLayout StartRecording,Duration,Repetation;
	TextView textView_chosen_start_time,textView_chosen_duration,textView_chosen_repeatation;
	CheckBox checkBox_connectivity,checkBox_vibrate,checkBox_noify;
	EditText editText_recordingname;
	Spinner spinner_station_choose;
	List<Station> Stations;
	StationSqlHelper stationSqlHelper;
	SQLiteDatabase sqLiteDatabase;
	Context context;
	View inflate;
	FragmentManager fragmentManager2;
	/**
	 * Start and end as "yyyy-MM-dd HH:mm" strings zero-padded with AddZero. These, not the text
	 * views, are what get written into the saved record.
	 */
	String ChosenStartTime, ChosenEndTime;
	/**
	 * Recording length in minutes. It is 10 after FirstLoad() and after UpdateEndTime, and
	 * SetDuration turns a picked 0 into 10.
	 */
	int DurationTotalMinutes;
	Station ChosenStation;
	TextView textView_enabled,textviewSchedule;
	Switch switch_enabled;
	/**
	 * 1 or 0 mirroring switch_enabled; cast to short when a record is built.
	 */
	int Active=0;
	CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7;
	LinearLayout Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday;
	/**
	 * One flag per weekday, index 0 for Sunday through 6 for Saturday. This is the same order as
	 * TabDaysName and the same digits written into ChosenRepeatDays.
	 */
	private int[] TabDays=new int[]{0,0,0,0,0,0,0};
	private String[] TabDaysName=new String[7];
	/**
	 * Date base for start and end times. FirstLoad sets it, the start-time dialog resets it to
	 * now, and updateStartEndTime moves it forward a day. AddMinutes reads its date, so it must be
	 * set before a duration is picked.
	 */
	DateTime currDate;
	DatePicker  datePicker;
	TimePicker timePicker;
	/**
	 * Display form of the repeat days, for example "Mon,Wed" when the day names are English.
	 */
	String SelecedDays=new String("");
	List<String> Station_names=new ArrayList<String>();
	/**
	 * Stored form of the repeat days: comma-separated weekday digits such as "1,3". Saving turns
	 * an empty value into "." to mean a one-off recording.
	 */
	String ChosenRepeatDays="";
	/**
	 * Record being edited, taken from the intent extras or built on save. While non-null,
	 * AddMinutes and UpdateEndTime work from its start time.
	 */
	ScheduleRecords scheduleRecords;
	/**
	 * Stays -1 for a new schedule; set from the "id" extra when editing. The save button takes the
	 * update path only when id is above 0.
	 */
	int id=-1;
	LinearLayout footerLinearLayout;
	/**
	 * Reads every row of the station table, sorted by name, into Stations and Station_names in
	 * step. Because both lists are filled together, a spinner position indexes the matching
	 * Station directly. Both lists are cleared first, so calling this again does not duplicate
	 * entries. It needs context and Stations to be set, which onCreate does before calling it.
	 */
	public void GetDataStations()
	{
		try
		{
			Log.i("GetDataStations", "CALLED");
			Stations.clear();
			Station_names.clear();
			stationSqlHelper=new StationSqlHelper(context);
			sqLiteDatabase=stationSqlHelper.getWritableDatabase();
			// A null column list returns all columns in table order, and the positional getters
			// below depend on that order.
			Cursor cursor=sqLiteDatabase.query("station", null, null, null, null, null, "name ASC");
			while(cursor.moveToNext())
			{
				int _id=cursor.getInt(0);
				String station_code=cursor.getString(1);
				String name=cursor.getString(2);
				String slogan=cursor.getString(3);
				String frequency=cursor.getString(4);
				String band=cursor.getString(5);
				String url=cursor.getString(6);
				String twitter_id=cursor.getString(7);
				String logo=cursor.getString(8);
				String location=cursor.getString(9);
				String countryCode=cursor.getString(10);
				String description=cursor.getString(11);
				String email=cursor.getString(12);
				String phone=cursor.getString(13);
				String mailing_address=cursor.getString(14);
				String language=cursor.getString(15);
				String language_id=cursor.getString(16);
				String genre_id=cursor.getString(17);
				String genre_name=cursor.getString(18);
				String region_id=cursor.getString(19);
				String region_name=cursor.getString(20);
				String tz=cursor.getString(21);
				String tz_offset=cursor.getString(22);
				String content_classification=cursor.getString(23);
				int link_id=cursor.getInt(24);
				String listen_url=cursor.getString(25);
				String bitrate=cursor.getString(26);
				String media_type=cursor.getString(27);
				String is_direct=cursor.getString(28);
				
				long inserted_at=cursor.getLong(29);
				
				Station station=new Station(_id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct,null);
				Stations.add(station);
				Station_names.add(name);
				
			}
			
			
			// Any exception before this point jumps to the catch blocks, which report nothing to
			// the user and leave the lists holding only the rows read so far.
			cursor.close();
			sqLiteDatabase.close();
		}
		catch(OutOfMemoryError e){e.printStackTrace();}catch(Exception e){}
	}
	/**
	 * Shows seven weekday checkboxes preset from TabDays. Tapping a day row toggles its box. OK
	 * copies the boxes back into TabDays and rebuilds both repeat strings. Cancel leaves TabDays
	 * as it was, because the boxes are recreated on each call.
	 */
	private void Repetation()
	{
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate=inflater.inflate(R.layout.repeat_record, null, false);
		// The layout is inflated fresh on every call, so the checkBox fields always refer to the
		// boxes of the dialog now showing.
		checkBox1=(CheckBox) inflate.findViewById(R.id.checkBox1);checkBox2=(CheckBox) inflate.findViewById(R.id.checkBox2);
		checkBox3=(CheckBox) inflate.findViewById(R.id.checkBox3);checkBox4=(CheckBox) inflate.findViewById(R.id.checkBox4);
		checkBox5=(CheckBox) inflate.findViewById(R.id.checkBox5);checkBox6=(CheckBox) inflate.findViewById(R.id.checkBox6);checkBox7=(CheckBox) inflate.findViewById(R.id.checkBox7);
		checkBox1.setChecked(TabDays[0]==1);checkBox2.setChecked(TabDays[1]==1);
		checkBox3.setChecked(TabDays[2]==1);checkBox4.setChecked(TabDays[3]==1);
		checkBox5.setChecked(TabDays[4]==1);checkBox6.setChecked(TabDays[5]==1);
		checkBox7.setChecked(TabDays[6]==1);
		
		Sunday=(LinearLayout) inflate.findViewById(R.id.Sunday); Monday=(LinearLayout) inflate.findViewById(R.id.Monday);
		Tuesday=(LinearLayout) inflate.findViewById(R.id.Tuesday); Wednesday=(LinearLayout) inflate.findViewById(R.id.Wednesday);
		Thursday=(LinearLayout) inflate.findViewById(R.id.Thursday); Friday=(LinearLayout) inflate.findViewById(R.id.Friday);
		Saturday=(LinearLayout) inflate.findViewById(R.id.Saturday);
		Sunday.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v){if(checkBox1.isChecked())checkBox1.setChecked(false);else checkBox1.setChecked(true);}
		});
		Monday.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v){if(checkBox2.isChecked())checkBox2.setChecked(false);else checkBox2.setChecked(true);}
		});
		Tuesday.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v){if(checkBox3.isChecked())checkBox3.setChecked(false);else checkBox3.setChecked(true);}
		});
		Wednesday.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v){if(checkBox4.isChecked())checkBox4.setChecked(false);else checkBox4.setChecked(true);}
		});
		Thursday.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v){if(checkBox5.isChecked())checkBox5.setChecked(false);else checkBox5.setChecked(true);}
		});
		Friday.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v){if(checkBox6.isChecked())checkBox6.setChecked(false);else checkBox6.setChecked(true);}
		});
		Saturday.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				if(checkBox7.isChecked())checkBox7.setChecked(false);else checkBox7.setChecked(true);
			}
		});
		AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.DialogBoxStyle);
		builder.setView(inflate);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(dialog!=null)dialog.dismiss();
				
				TabDays[0]=checkBox1.isChecked()?1:0;
				TabDays[1]=checkBox2.isChecked()?1:0;
				TabDays[2]=checkBox3.isChecked()?1:0;
				TabDays[3]=checkBox4.isChecked()?1:0;
				TabDays[4]=checkBox5.isChecked()?1:0;
				TabDays[5]=checkBox6.isChecked()?1:0;
				TabDays[6]=checkBox7.isChecked()?1:0;
				SelecedDays="";
				ChosenRepeatDays="";
				// Example: with Monday and Wednesday checked, TabDays is {0,1,0,1,0,0,0}. The loop
				// yields SelecedDays "Mon,Wed," for English names and ChosenRepeatDays "1,3,",
				// both trimmed below.
				for(int i=0;i<TabDays.length;i++)if(TabDays[i]==1)
				{
					SelecedDays+=TabDaysName[i].substring(0, 3)+",";
					ChosenRepeatDays+=(i+",");
				}
				// Trailing commas are cut only when a day was picked. With none, both strings stay
				// empty, the label shows the once text, and saving later stores ".".
				if(SelecedDays.length()>0)
				{
					SelecedDays=SelecedDays.substring(0, SelecedDays.length()-1);
					ChosenRepeatDays=ChosenRepeatDays.substring(0,ChosenRepeatDays.length()-1);
					textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat)+SelecedDays);
				}
				else textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat)+context.getResources().getString(R.string.schedule_once));
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog!=null)dialog.dismiss();

			}
		});
		
		builder.show();
	}
	
	
	/**
	 * Uses only the time picker of the date-time layout, in 24-hour mode, as an hours-and-minutes
	 * duration starting at 0:10. OK turns the pick into an end time.
	 */
	private void SetDuration()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.DialogBoxStyle);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate=inflater.inflate(R.layout.datetimepick, null, false);
		final TimePicker DurationPicker =(TimePicker) inflate.findViewById(R.id.timePicker);
		DurationPicker.setCurrentHour(0);
		DurationPicker.setCurrentMinute(10);
		DurationPicker.setIs24HourView(true);
		builder.setView(inflate);
		builder.setTitle(R.string.schedule_duration);
		builder.setPositiveButton(R.string.schedule_ok, new DialogInterface.OnClickListener() 
		{	
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(dialog!=null)dialog.dismiss();
				// Example: 1 hour 30 minutes gives 90. A pick of 0:00 becomes 10, so a recording
				// never has zero length.
				DurationTotalMinutes=DurationPicker.getCurrentHour()*60+DurationPicker.getCurrentMinute();
				if(DurationTotalMinutes==0)DurationTotalMinutes=10;
				// The end is the base from AddMinutes plus the duration, in the same string
				// format. The duration row shows this end time, not the length.
				DateTime datCur=AddMinutes(DurationTotalMinutes);
				ChosenEndTime= datCur.getYear()+"-"+AddZero(datCur.getMonthOfYear())+"-"+AddZero(datCur.getDayOfMonth())+" "+AddZero(datCur.getHourOfDay())+":"+AddZero(datCur.getMinuteOfHour());
				textView_chosen_duration.setText(ChosenEndTime);
			}
		});
		builder.setNegativeButton(R.string.schedule_cancel_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog!=null)dialog.dismiss();

			}
		});
		builder.show();
	}
	/**
	 * Runs after a new start is picked. It resets the duration to 10 minutes and sets the end to
	 * start plus 10. When editing, it also writes the new start into scheduleRecords so a later
	 * AddMinutes starts from it.
	 */
	private void UpdateEndTime(String StartTime)
	{
		Log.i("UpdateEndTime", ""+StartTime);
		if(scheduleRecords!=null)scheduleRecords.Start_time=StartTime;
		int year=Database.GetYear(StartTime);
		int month=Database.GetMonth(StartTime);
		int day=Database.GetDay(StartTime);
		int hours=Database.GetHours(StartTime);
		int minutes=Database.GetMinutes(StartTime);
		DateTime chosenDateTime=new DateTime(year,month,day,hours,minutes);
		int mins=10;
		// Joda rolls the date over, so a start of 23:55 gives an end of 00:05 on the next day.
		chosenDateTime=chosenDateTime.plusMinutes(mins);
		ChosenEndTime=chosenDateTime.getYear()+"-"+AddZero(chosenDateTime.getMonthOfYear())+"-"+AddZero(chosenDateTime.getDayOfMonth())+" "+AddZero(chosenDateTime.getHourOfDay())+":"+AddZero(chosenDateTime.getMinuteOfHour());
		textView_chosen_duration.setText(ChosenEndTime);
		DurationTotalMinutes=mins;
	}
	/**
	 * Preloads both pickers from the start text currently shown. Only the time picker's hour and
	 * minute feed the result: the date is today, or tomorrow when that time has already passed
	 * today.
	 */
	private void ShowDateTimePicker(String CurrentDateTime)
	{
		int year=Database.GetYear(CurrentDateTime);
		int month=Database.GetMonth(CurrentDateTime)-1;/*DatePicker months are zero-based*/
		int day=Database.GetDay(CurrentDateTime);
		int hours=Database.GetHours(CurrentDateTime);
		int minutes=Database.GetMinutes(CurrentDateTime);
		
		
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate=inflater.inflate(R.layout.datetimepick, null, false);
		datePicker=(DatePicker) inflate.findViewById(R.id.datePicker);
		timePicker=(TimePicker) inflate.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// A minimum of one second before now keeps earlier days unselectable.
		datePicker.setMinDate(System.currentTimeMillis()-1000);
		datePicker.updateDate(year, month, day);
		timePicker.setCurrentHour(hours);
		timePicker.setCurrentMinute(minutes);
		AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.DialogBoxStyle);
		final AlertDialog alertDialog;
		builder.setView(inflate);
		builder.setTitle(R.string.schedule_choose);
		// The real OK listener is attached in onShow below. That way the dialog closes only when
		// the handler dismisses it itself.
		builder.setPositiveButton(R.string.schedule_ok, null);
		
		
		
		builder.setNegativeButton(R.string.schedule_cancel3, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog!=null)dialog.dismiss();

			}
		});
		alertDialog=builder.create();
		alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				Button positive = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						currDate=new DateTime();
						ChosenStartTime=currDate.getYear()+"-"+AddZero(currDate.getMonthOfYear())+"-"+AddZero(currDate.getDayOfMonth())+" ";
						// Hour and minute are padded inline the same way AddZero pads them.
						ChosenStartTime+=(timePicker.getCurrentHour()<10?"0":"")+timePicker.getCurrentHour()+":";
						ChosenStartTime+=(timePicker.getCurrentMinute()<10?"0":"")+timePicker.getCurrentMinute();

						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.HOUR_OF_DAY, Utils.GetHours(ChosenStartTime));
						calendar.set(Calendar.MINUTE, Utils.GetMinutes(ChosenStartTime));
						calendar.set(Calendar.SECOND, 0);

						java.util.Calendar today=java.util.Calendar.getInstance();
						// Example: at 14:30, picking 09:00 puts today's 09:00 before now, so the
						// start becomes tomorrow at 09:00. Because seconds are cleared, picking
						// the current minute also counts as past.
						if(calendar.before(today))
						{

							currDate=currDate.plusDays(1);
							ChosenStartTime=currDate.getYear()+"-"+AddZero(currDate.getMonthOfYear())+"-"+AddZero(currDate.getDayOfMonth())+" ";
							ChosenStartTime+=(timePicker.getCurrentHour()<10?"0":"")+timePicker.getCurrentHour()+":";
							ChosenStartTime+=(timePicker.getCurrentMinute()<10?"0":"")+timePicker.getCurrentMinute();
						}

						textView_chosen_start_time.setText(ChosenStartTime);
						// A new start always discards any previously chosen duration, since
						// UpdateEndTime sets it back to 10.
						UpdateEndTime(ChosenStartTime);
						Log.i("TIME_DATE:", ChosenStartTime);
						if(dialog!=null)dialog.dismiss();

					}


				});

			}
		});
		alertDialog.show();
	}
	/**
	 * Update path for an edited record. It keeps the incoming id, rebuilds the record from the
	 * current fields into this.scheduleRecords, passes it to Database.setSavedAlarmForSchedule and
	 * closes. Unlike the insert path, it does not move a past start forward. Any exception is
	 * swallowed and the screen stays open.
	 */
	private void GetNewScheduleData(ScheduleRecords scheduleRecords)
	{
		try
		{
			// "." is the one-off marker that CheckInterfere and FirstLoad test for.
			ChosenRepeatDays= ChosenRepeatDays.equals("")?".":ChosenRepeatDays;
			Log.i("ChosenRepeatDays", ChosenRepeatDays);


			if(!ChosenRepeatDays.equals("."))
			{
				DateTime dateTime=new DateTime();
				int DayOfWeek=dateTime.getDayOfWeek();
			}
			// A typed name shorter than three characters, including an empty one, is replaced by
			// the station name.
			String Record_name=editText_recordingname.getText().equals("") || editText_recordingname.getText().toString().length()<3?ChosenStation.name:editText_recordingname.getText().toString();
			short notify=(short) (checkBox_noify.isChecked()?1:0);
			short vibrate=(short) (checkBox_vibrate.isChecked()?1:0);
			short connectivity=(short) (checkBox_connectivity.isChecked()?1:0);


			// The value after vibrate is always written as 0 here and in the insert path.
			ScheduleRecords newScheduleRecords=this.scheduleRecords=new ScheduleRecords(scheduleRecords.id, ChosenStation.name, ChosenStation.station_code, ""+ChosenStation.link_id,ChosenStation.listen_url,
					ChosenStation.is_direct, ChosenStation.logo, ChosenStartTime, ChosenEndTime, ""+DurationTotalMinutes,""+ChosenRepeatDays,(short)Active,Record_name,notify,vibrate,(short)0,connectivity);

			Database.setSavedAlarmForSchedule(context, newScheduleRecords);
			finish();
		}
		catch (Exception e){}

	}
	/**
	 * Insert path for a new schedule. It rolls a past start forward, inserts the record, then
	 * stores the returned id on the record and sets its alarm. A negative id leaves the screen
	 * open with no alarm set.
	 */
	private void GetNewScheduleData()
	{
		ChosenRepeatDays= ChosenRepeatDays.equals("")?".":ChosenRepeatDays;
		if(!ChosenRepeatDays.equals("."))
		{
			DateTime dateTime=new DateTime();
			int DayOfWeek=dateTime.getDayOfWeek();
		}
		String Record_name=editText_recordingname.getText().equals("") || editText_recordingname.getText().toString().length()<3?ChosenStation.name:editText_recordingname.getText().toString();
		short notify=(short) (checkBox_noify.isChecked()?1:0);
		short vibrate=(short) (checkBox_vibrate.isChecked()?1:0);
		short connectivity=(short) (checkBox_connectivity.isChecked()?1:0);
		// This must run before the record is built, because it rewrites ChosenStartTime and
		// ChosenEndTime, which the constructor reads.
		updateStartEndTime();
		long id=Database.InsertNewScheduleRecording(this, this.scheduleRecords=new ScheduleRecords(ChosenStation.name, ChosenStation.station_code, ""+ChosenStation.link_id,ChosenStation.listen_url,
				ChosenStation.is_direct, ChosenStation.logo, ChosenStartTime, ChosenEndTime, ""+DurationTotalMinutes,""+ChosenRepeatDays,(short)Active,Record_name,notify,vibrate,(short)0,connectivity));
		if(id>-1)
		{
			this.scheduleRecords.id=(int)id;
			Database.setSavedAlarmForSchedule(context, this.scheduleRecords);
			finish();
		}
	}

	/**
	 * Builds a Calendar from the full start string, date included. If that moment is before now,
	 * the start moves to currDate plus one day, keeping the hour and minute. The end is then
	 * recomputed from the stored duration.
	 */
	private void updateStartEndTime(){

		/* move the start to the next day if it has already passed */
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar months are zero-based, so the parsed month is reduced by one.
		calendar.set(Utils.GetYear(ChosenStartTime), Utils.GetMonth(ChosenStartTime)-1, Utils.GetDay(ChosenStartTime));
		calendar.set(Calendar.HOUR_OF_DAY, Utils.GetHours(ChosenStartTime));
		calendar.set(Calendar.MINUTE, Utils.GetMinutes(ChosenStartTime));
		calendar.set(Calendar.SECOND, 0);
		Calendar today=Calendar.getInstance();
		if(calendar.before(today))
		{

			// currDate itself is advanced, so each call that finds the start in the past pushes it
			// one more day.
			currDate=currDate.plusDays(1);
			ChosenStartTime=currDate.getYear()+"-"+AddZero(currDate.getMonthOfYear())+"-"+AddZero(currDate.getDayOfMonth())+" ";
			ChosenStartTime+=AddZero(calendar.get(Calendar.HOUR_OF_DAY))+":"+AddZero(calendar.get(Calendar.MINUTE));
		}
		updateEndTimeWithDuration(ChosenStartTime);

	}


	/**
	 * Like UpdateEndTime, but it adds the chosen DurationTotalMinutes and leaves the text view
	 * alone. Example: a start of 23:50 with a duration of 30 gives an end of 00:20 on the next
	 * day.
	 */
	private void updateEndTimeWithDuration(String startTime)
	{
		Log.i("UpdateEndTime", ""+startTime);
		int year=Database.GetYear(startTime);
		int month=Database.GetMonth(startTime);
		int day=Database.GetDay(startTime);
		int hours=Database.GetHours(startTime);
		int minutes=Database.GetMinutes(startTime);
		DateTime chosenDateTime=new DateTime(year,month,day,hours,minutes);
		int mins=DurationTotalMinutes;
		chosenDateTime=chosenDateTime.plusMinutes(mins);
		ChosenEndTime=chosenDateTime.getYear()+"-"+AddZero(chosenDateTime.getMonthOfYear())+"-"+AddZero(chosenDateTime.getDayOfMonth())+" "+AddZero(chosenDateTime.getHourOfDay())+":"+AddZero(chosenDateTime.getMinuteOfHour());
	}

	/**
	 * Presets both pickers from a moment five minutes ahead of now.
	 */
	private void InitTimersPicker()
	{
		DateTime datCur=new DateTime().plusMinutes(5);
		datePicker.updateDate(datCur.getYear(), datCur.getMonthOfYear(), datCur.getDayOfMonth());
		timePicker.setCurrentHour(datCur.getHourOfDay());
		timePicker.setCurrentMinute(datCur.getMinuteOfDay());
	}

	/**
	 * Returns the base time plus minutes (0 treated as 10). The base is currDate's date with the
	 * time picker's hour and minute, or the loaded record's start when scheduleRecords is set.
	 */
	private DateTime AddMinutes(int minutes)
	{
		int workAroundMinutes=0;
		/* BEGIN NULL POINTER WORKAROUND */
		if((timePicker==null) || (datePicker==null)) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflate = inflater.inflate(R.layout.datetimepick, null, false);
			datePicker = (DatePicker) inflate.findViewById(R.id.datePicker);
			timePicker = (TimePicker) inflate.findViewById(R.id.timePicker);
			workAroundMinutes+=5;
		}
		/* if do not pick in Date Time Picker, it is null */
		DateTime chosenDateTime = new DateTime(currDate.getYear(), currDate.getMonthOfYear(),currDate.getDayOfMonth()
				, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		/* with a loaded schedule record, start from its scheduled start time */
		if(scheduleRecords!=null){
			chosenDateTime = new DateTime(Utils.GetYear(scheduleRecords.Start_time), Utils.GetMonth(scheduleRecords.Start_time)
					, Utils.GetDay(scheduleRecords.Start_time), Utils.GetHours(scheduleRecords.Start_time), Utils.GetMinutes(scheduleRecords.Start_time));
		}
		int mins=minutes==0?10:minutes;

		Log.i("Datetime", ""+currDate.getYear()+" "+currDate.getMonthOfYear()+" "+currDate.getDayOfMonth()+" "+timePicker.getCurrentHour()+" "+timePicker.getCurrentMinute());
		mins += workAroundMinutes;
		chosenDateTime=chosenDateTime.plusMinutes(mins);
		Log.i("Datetime2", ""+chosenDateTime.getYear()+" "+chosenDateTime.getMonthOfYear()+" "+chosenDateTime.getDayOfMonth()+" "+chosenDateTime.getHourOfDay()+" "+chosenDateTime.getMinuteOfHour() );
		return chosenDateTime;
	}
	/**
	 * Pads to two digits: 7 gives "07", and 12 stays "12".
	 */
	private String AddZero(int number)
	{
		return (number<10?"0":"")+number;
		
	}
	/**
	 * Plain substring test. For example, "1,3" contains "3".
	 */
	private boolean CheckifToDayIsTheDay(String Repeat_days,String Today) 
	{
		return Repeat_days.contains(Today);
	}
	/**
	 * Returns true if the given record clashes with any schedule returned by
	 * Database.LoadSchedulesList(this,0), and false if none does. For each stored schedule it
	 * builds two intervals. "first" places the stored clock times on today's date. "second" uses
	 * the stored dated start and end. The checks then combine endpoint containment with weekday
	 * digits, depending on whether each side is one-off (".") or repeating. The first clash found
	 * returns.
	 */
	private boolean CheckInterfere(ScheduleRecords scheduleRecords)
	{
		int year=Database.GetYear(scheduleRecords.Start_time);
		int month=Database.GetMonth(scheduleRecords.Start_time);
		int day=Database.GetDay(scheduleRecords.Start_time);
		int hours=Database.GetHours(scheduleRecords.Start_time);
		int minutes=Database.GetMinutes(scheduleRecords.Start_time);
		DateTime StartTime=new DateTime(year, month, day,hours,minutes);
		
		int year2=Database.GetYear(scheduleRecords.End_time);
		int month2=Database.GetMonth(scheduleRecords.End_time);
		int day2=Database.GetDay(scheduleRecords.End_time);
		int hours2=Database.GetHours(scheduleRecords.End_time);
		int minutes2=Database.GetMinutes(scheduleRecords.End_time);
		DateTime EndTime=new DateTime(year2, month2, day2,hours2,minutes2);
		
		List<ScheduleRecords> scheduleRecordslist= Database.LoadSchedulesList(this,0);
		DateTime dateTime=new DateTime();
		int year4=dateTime.getYear();
		int month4=dateTime.getMonthOfYear();
		int day4=dateTime.getDayOfMonth();
		
		int hours4=Database.GetHours(scheduleRecords.Start_time);
		int minutes4=Database.GetMinutes(scheduleRecords.Start_time);
		// StartTime1 and EndTime1 are the candidate's clock times placed on today's date, for
		// weekday-based comparison.
		DateTime StartTime1=new DateTime(year4, month4, day4, hours4, minutes4);
		
		
		
		int year5=dateTime.getYear();
		int month5=dateTime.getMonthOfYear();
		int day5=dateTime.getDayOfMonth();
		
		int hours5=Database.GetHours(scheduleRecords.End_time);
		int minutes5=Database.GetMinutes(scheduleRecords.End_time);
		DateTime EndTime1=new DateTime(year5, month5, day5,hours5, minutes5);
		
		/*day of week with Sunday as 0*/
		int DayOfWeek=dateTime.getDayOfWeek();
		// Joda numbers Monday 1 through Sunday 7, so mapping 7 to 0 matches the digits used in
		// Repeat_record.
		DayOfWeek=DayOfWeek==7?0:DayOfWeek;
		for(int i=0;i<scheduleRecordslist.size();i++)
		{
			int year1=Database.GetYear(scheduleRecordslist.get(i).Start_time);
			int month1=Database.GetMonth(scheduleRecordslist.get(i).Start_time);
			int day1=Database.GetDay(scheduleRecordslist.get(i).Start_time);
			
			int hours1=Database.GetHours(scheduleRecordslist.get(i).Start_time);
			int minutes1=Database.GetMinutes(scheduleRecordslist.get(i).Start_time);
			
			int year3=Database.GetYear(scheduleRecordslist.get(i).End_time);
			int month3=Database.GetMonth(scheduleRecordslist.get(i).End_time);
			int day3=Database.GetDay(scheduleRecordslist.get(i).End_time);
			
			int hours3=Database.GetHours(scheduleRecordslist.get(i).End_time);
			int minutes3=Database.GetMinutes(scheduleRecordslist.get(i).End_time);
			
			int year6=dateTime.getYear();
			int month6=dateTime.getMonthOfYear();
			int day6=dateTime.getDayOfMonth();
			
			int hours6=Database.GetHours(scheduleRecordslist.get(i).Start_time);
			int minutes6=Database.GetMinutes(scheduleRecordslist.get(i).Start_time);
			DateTime StartTime2=new DateTime(year6, month6, day6, hours6, minutes6);
			
			int year7=dateTime.getYear();
			int month7=dateTime.getMonthOfYear();
			int day7=dateTime.getDayOfMonth();
					
			int hours7=Database.GetHours(scheduleRecordslist.get(i).End_time);
			int minutes7=Database.GetMinutes(scheduleRecordslist.get(i).End_time);
			DateTime EndTime2=new DateTime(year7, month7, day7,hours7, minutes7);
			
			
			Log.i("INTERVAL", ""+StartTime2+" "+EndTime2);
			Interval first;
			// Joda's Interval rejects an end before its start. Example: a stored 23:30 to 00:30
			// placed on today ends before it begins, so the end is moved one day ahead.
			try
			{
				first=new Interval(StartTime2,EndTime2);
			}
			catch(IllegalArgumentException e)
			{
				EndTime2=EndTime2.plusDays(1);
				Log.i("INTERVAL 2", ""+StartTime2+" "+EndTime2);
				first=new Interval(StartTime2,EndTime2);
			}
			
			DateTime StartRecord=new DateTime(year1, month1, day1, hours1, minutes1);
			DateTime EndRecord=new DateTime(year3, month3, day3, hours3, minutes3);
			Interval second=new Interval(StartRecord, EndRecord);
			DateTime StartRecordDateTime=new DateTime(year1, month1, day1, hours1, minutes1);
			DateTime EndRecordDateTime=new DateTime(year3, month3, day3, hours3, minutes3);
			int record_regular=StartRecordDateTime.getDayOfWeek();
			int record_regular1=EndRecordDateTime.getDayOfWeek();
			record_regular=record_regular==7?0:StartRecordDateTime.getDayOfWeek();
			record_regular1=record_regular1==7?0:EndRecordDateTime.getDayOfWeek();
			Log.i("INTERFERE",""+scheduleRecords.Repeat_record);
			
			// Interval.contains includes the start and excludes the end. Example: stored 10:00 to
			// 11:00 against a candidate 11:00 to 11:30 matches neither endpoint here.
			if(second.contains(StartTime) || second.contains(EndTime))
			{
				// A one-off candidate clashes with a one-off stored record, or with one repeating
				// on today's weekday.
				if(scheduleRecords.Repeat_record.equals("."))
				{
					String days=scheduleRecordslist.get(i).Repeat_record;
					Log.i("INTERFERE",""+days+" "+DayOfWeek+" "+days.contains(""+DayOfWeek));
					if(days.equals("."))return true;
					if(days.contains(""+DayOfWeek))return true;
				}
			}
			if(second.contains(StartTime) || second.contains(EndTime))if(!scheduleRecords.Repeat_record.equals("."))
			{ 
				String days=scheduleRecordslist.get(i).Repeat_record;
				Log.i("INTERFERE 2(length) ",""+scheduleRecords.Repeat_record.length());
				// A length of 1 means the candidate repeats on a single weekday, such as "3".
				if(scheduleRecords.Repeat_record.length()==1)
				{
					String record_day=scheduleRecords.Repeat_record;
					if(days.equals("."))
					{
						// A stored one-off record is compared by the weekday of its own start or
						// end date.
						if(record_day.equals(""+record_regular) || record_day.equals(""+record_regular1)) return true;
					}
					else if(days.contains(record_day)) return true;
				}
				else
				{
					String record[]=scheduleRecords.Repeat_record.split(",");
					// A stored one-off record is treated as falling on today's weekday.
					if(days.equals(".")) days=""+DayOfWeek;
					for(int j=0;j<record.length;j++)
					{
						Log.i("INTERFERE 3 ", ""+days+" "+record[j]);
						// Each digit is a single character from 0 to 6, so the substring test
						// matches that weekday only.
						if(days.contains(record[j]))
						{
							return true;
						}
					}
				}
			}
			// Reached when neither candidate endpoint lies in the stored dated interval, or when
			// the candidate is one-off.
			if(!(second.contains(StartTime) || second.contains(EndTime)) || scheduleRecords.Repeat_record.equals("."))
			{
				if(!scheduleRecords.Repeat_record.equals("."))
				{
					String days=scheduleRecordslist.get(i).Repeat_record;
					String record[]=scheduleRecords.Repeat_record.split(",");
					 
					if(days.equals(".")) days=""+DayOfWeek;
					for(int j=0;j<record.length;j++)
					{
						Log.i("INTERFERE 4 ", ""+days+" "+record[j]);
						if(days.contains(record[j]))
						{
							// Clashes when the candidate's start on today falls in the stored
							// clock-time interval, or its end on today falls in the stored dated
							// interval.
							if(first.contains(StartTime1) || second.contains(EndTime1))
							{
								return true;
							}
						}
					}
				}
				else if(scheduleRecords.Repeat_record.equals("."))
				{
					String days=scheduleRecordslist.get(i).Repeat_record;
					String record[]=scheduleRecords.Repeat_record.split(",");
					
					// For a one-off candidate, the stored repeat string is tested against the
					// weekday of the candidate's start date.
					if(days.contains(""+(StartTime.getDayOfWeek()==7?0:StartTime.getDayOfWeek())))
					{
						if(first.contains(StartTime1) || second.contains(EndTime1))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Inflates the form into the Container of the base layout and hides the footer. It loads
	 * stations, then fills the form from the intent extras or from defaults before wiring the
	 * buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context=this;
		LinearLayout Container=(LinearLayout) findViewById(R.id.Container);
		footerLinearLayout=(LinearLayout) findViewById(R.id.footerLinearLayout);
		if(footerLinearLayout!=null) footerLinearLayout.setVisibility(View.GONE);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate=inflater.inflate(R.layout.activity_schedule, Container);
		// The toolbar's navigation control closes this screen instead of toggling the drawer.
		navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
		navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Stations =new ArrayList<Station>();
		// Localised day names; their first three characters form the repeat labels.
		TabDaysName[0]=getResources().getString(R.string.Sunday);TabDaysName[1]=getResources().getString(R.string.Monday);TabDaysName[2]=getResources().getString(R.string.Tuesday);TabDaysName[3]=getResources().getString(R.string.Wednesday);TabDaysName[4]=getResources().getString(R.string.Thursday);TabDaysName[5]=getResources().getString(R.string.Friday);TabDaysName[6]=getResources().getString(R.string.Saturday);
		Add_new_Schedule_to_my_list=(Button) inflate.findViewById(R.id.Add_new_Schedule_to_my_list);Detele_all=(Button) inflate.findViewById(R.id.Detele_all);  
		StartRecording=(LinearLayout) inflate.findViewById(R.id.StartRecording);Duration=(LinearLayout) inflate.findViewById(R.id.Duration);Repetation=(LinearLayout) inflate.findViewById(R.id.Repetation);
		textViewStartTime=(TextView) inflate.findViewById(R.id.textViewStartTime);textviewStartManually=(TextView) inflate.findViewById(R.id.textviewStartManually);textView_chosen_start_time=(TextView) inflate.findViewById(R.id.textView_chosen_start_time);
		textView_chosen_duration=(TextView) inflate.findViewById(R.id.textView_chosen_duration);textView_chosen_repeatation=(TextView) inflate.findViewById(R.id.textView_chosen_repeatation);
		spinner_station_choose=(Spinner) inflate.findViewById(R.id.spinner_station_choose);checkBox_vibrate=(CheckBox) inflate.findViewById(R.id.checkBox_vibrate);
		checkBox_noify=(CheckBox) inflate.findViewById(R.id.checkBox_noify);checkBox_connectivity=(CheckBox) inflate.findViewById(R.id.checkBox_connectivity);editText_recordingname=(EditText) inflate.findViewById(R.id.editText_recordingname);
		switch_enabled=(Switch) inflate.findViewById(R.id.switch_enabled);textviewSchedule=(TextView) inflate.findViewById(R.id.textviewSchedule);textView_enabled=(TextView) inflate.findViewById(R.id.textView_enabled);
		
		 switch_enabled.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if(isChecked)
					{
						Active=1;textView_enabled.setText(R.string.alarm_enabled);
					}
					else 
						{
						Active=0;
						textView_enabled.setText(R.string.alarm_disabled);
						}
				}
			});
		// This must run before the adapter is built and before FirstLoad, which scans Stations to
		// find the spinner position.
		GetDataStations();
		
		ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this, R.layout.spinner_row , Station_names);
		spinner_station_choose.setAdapter(arrayAdapter);
		spinner_station_choose.setOnItemSelectedListener(new OnItemSelectedListener() 
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				String result=parent.getItemAtPosition(position).toString();
				// The position indexes Stations directly because it was filled in step with
				// Station_names.
				ChosenStation=Stations.get(position);
				// HLS stations show a note about starting manually, and the save button refuses
				// them.
				if(ChosenStation.media_type.toLowerCase().trim().equals("hls"))
					textviewStartManually.setVisibility(View.VISIBLE);
				else
					textviewStartManually.setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		if(getIntent().hasExtra("id"))/*INCOMING SCHEDULE*/
		{
			id = getIntent().getExtras().getInt("id");
			String Station_name = getIntent().getExtras().getString("Station_name");
			String Station_code = getIntent().getExtras().getString("Station_code");
			String Link_id = getIntent().getExtras().getString("Link_id");
			String listen_url = getIntent().getExtras().getString("listen_url");
			String is_direct = getIntent().getExtras().getString("is_direct");
			String logo_url = getIntent().getExtras().getString("logo_url");
			String Start_time = getIntent().getExtras().getString("Start_time");
			String End_time = getIntent().getExtras().getString("End_time");
			String duration = getIntent().getExtras().getString("duration");
			String Repeat_record = getIntent().getExtras().getString("Repeat_record");
			short active = getIntent().getExtras().getShort("active");
			String Record_name = getIntent().getExtras().getString("Record_name");
			short notify = getIntent().getExtras().getShort("notify");
			short vibrate = getIntent().getExtras().getShort("vibrate");
			short final_state = getIntent().getExtras().getShort("final_state");
			short connectivity = getIntent().getExtras().getShort("connectivity");
			
			// The assignment sets the scheduleRecords field before FirstLoad, so later time
			// calculations start from this record's start.
			FirstLoad(scheduleRecords=new ScheduleRecords(id, Station_name, Station_code, Link_id, listen_url, is_direct, logo_url, Start_time, End_time, duration, Repeat_record, active, Record_name, notify, vibrate, final_state, connectivity));
		}
		else 
		{
			loadDefaultData();
			FirstLoad();
		}
		Add_new_Schedule_to_my_list.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// ChosenStation is set by the spinner listener above; an HLS station stops the
				// save with a message.
				if(ChosenStation.media_type.toLowerCase().trim().equals("hls")){
					Toast.makeText(context, R.string.hls_not_scheduled_rec, Toast.LENGTH_LONG).show();
					return;
				}

				// An id of 0 or below goes down the insert path.
				if(id>0)GetNewScheduleData(scheduleRecords);
				else GetNewScheduleData();
			}
		});	
		
		// Closes the screen without saving anything.
		Detele_all.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		/*choose start time*/
		StartRecording.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
					ShowDateTimePicker(textView_chosen_start_time.getText().toString());
			}
		});
		
		
		/*select duration*/
		Duration.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				SetDuration();
			}
		});
		
		/*set no of days of repetation*/
		Repetation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				Repetation();
			}
		});
		 
	}

	/**
	 * Fills the form from an existing record. It creates pickers when none exist so AddMinutes can
	 * read them, selects the matching station, and copies start, end and duration into the working
	 * fields. It also parses the repeat digits into TabDays and the labels, sets the option boxes,
	 * and resets currDate to now.
	 */
	private void FirstLoad(ScheduleRecords scheduleRecords){
		switch_enabled.setChecked(scheduleRecords.active == 1);
		textView_enabled.setText(scheduleRecords.active == 1 ?  R.string.alarm_enabled : R.string.alarm_disabled);
		Active = scheduleRecords.active;
		if((timePicker==null) || (datePicker==null))
		{
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflate=inflater.inflate(R.layout.datetimepick, null, false);
			datePicker=(DatePicker) inflate.findViewById(R.id.datePicker);
			timePicker=(TimePicker) inflate.findViewById(R.id.timePicker);
		}

		int year=Database.GetYear(scheduleRecords.Start_time);
		int month=Database.GetMonth(scheduleRecords.Start_time);
		int day=Database.GetDay(scheduleRecords.Start_time);

		int hours=Database.GetHours(scheduleRecords.Start_time);
		int minutes=Database.GetMinutes(scheduleRecords.Start_time);

		datePicker.updateDate(year, month, day);
		timePicker.setCurrentHour(hours);
		timePicker.setCurrentMinute(minutes);
		int poss = 0, pos = 0;
		for(Station station:Stations)
		{

			// Matches on link_id as a string. The last match wins, and no match selects position
			// 0.
			if(scheduleRecords.Link_id.equals(station.link_id+""))poss=pos;
			pos++;
			Log.i("POS Spinner", ""+pos+" "+station.link_id+" "+scheduleRecords.Link_id);
		}
		Log.i("POS Spinner", ""+poss);
		spinner_station_choose.setSelection(poss);
		textView_chosen_start_time.setText(scheduleRecords.Start_time);
		textView_chosen_duration.setText(scheduleRecords.End_time);
		ChosenStartTime=scheduleRecords.Start_time;
		ChosenEndTime=scheduleRecords.End_time;
		// The duration must be a decimal integer string; anything else throws
		// NumberFormatException out of onCreate.
		DurationTotalMinutes= Integer.valueOf(scheduleRecords.duration);

		editText_recordingname.setText(scheduleRecords.Record_name);
		String repeat=scheduleRecords.Repeat_record;
		if(repeat.equals("."))
		{
			textView_chosen_repeatation.setText(R.string.schedule_once);
		}
		else
		{
			String days[]=repeat.split(",");
			Log.i("days", ""+days.length);
			String ch="";
			for(int i=0;i<days.length;i++){
				// Example: "1,3" sets TabDays[1] and TabDays[3] and labels Mon,Wed for English
				// names. Digits outside 0 to 6 are ignored.
				switch(days[i]){
					case "0":ch+=TabDaysName[0].substring(0,3)+",";TabDays[0]=1;break;
					case "1":ch+=TabDaysName[1].substring(0,3)+",";TabDays[1]=1;break;
					case "2":ch+=TabDaysName[2].substring(0,3)+",";TabDays[2]=1;break;
					case "3":ch+=TabDaysName[3].substring(0,3)+",";TabDays[3]=1;break;
					case "4":ch+=TabDaysName[4].substring(0,3)+",";TabDays[4]=1;break;
					case "5":ch+=TabDaysName[5].substring(0,3)+",";TabDays[5]=1;break;
					case "6":ch+=TabDaysName[6].substring(0,3)+",";TabDays[6]=1;break;
				}
			}
			// Rebuilds ChosenRepeatDays in ascending order, so saving writes the same form the
			// repeat dialog produces.
			SelecedDays="";
			ChosenRepeatDays="";
			for(int i=0;i<7;i++)if(TabDays[i]==1)
			{
				SelecedDays+=TabDaysName[i].substring(0, 3)+",";
				ChosenRepeatDays+=(i+",");
			}
			if(SelecedDays.length()>0)
			{
				SelecedDays=SelecedDays.substring(0, SelecedDays.length()-1);
				ChosenRepeatDays=ChosenRepeatDays.substring(0,ChosenRepeatDays.length()-1);
				textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat)+SelecedDays);
			}
			else textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat)+context.getResources().getString(R.string.schedule_once));
			// The label is then overwritten with the days in the record's order. This needs at
			// least one recognised digit; with none, ch is empty and substring throws.
			ch=ch.substring(0, ch.length()-1);
			textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_repeat)+ch);
		}
		checkBox_connectivity.setChecked(scheduleRecords.connectivity==1);
		checkBox_noify.setChecked(scheduleRecords.notify==1);
		checkBox_vibrate.setChecked(scheduleRecords.vibrate==1);

		// Later end-time calculations take their date from now.
		currDate=new DateTime();
	}
	/**
	 * Defaults for a new schedule. Example: at 10:00 the start is 10:05, the end is 10:15, the
	 * repeat is once and the duration is 10. currDate is left at the end time, and AddMinutes
	 * takes its date from that.
	 */
	private void FirstLoad()
	{

		currDate=new DateTime();
		DateTime datCurStart=currDate.plusMinutes(5);
		String StartTime=datCurStart.getYear()+"-"+AddZero(datCurStart.getMonthOfYear())+"-"+AddZero(datCurStart.getDayOfMonth())+" "+AddZero(datCurStart.getHourOfDay())+":"+AddZero(datCurStart.getMinuteOfHour());
		textView_chosen_start_time.setText(StartTime);
		currDate=datCurStart.plusMinutes(10);
		String EndTime= currDate.getYear()+"-"+AddZero(currDate.getMonthOfYear())+"-"+AddZero(currDate.getDayOfMonth())+" "+AddZero(currDate.getHourOfDay())+":"+AddZero(currDate.getMinuteOfHour());
		textView_chosen_duration.setText(EndTime);

		textView_chosen_repeatation.setText(context.getResources().getString(R.string.schedule_once));
		ChosenStartTime=StartTime;
		ChosenEndTime=EndTime;
		DurationTotalMinutes=10;
	}
	/**
	 * A new schedule starts disabled. Active and the label are set explicitly because
	 * setChecked(false) on an unchecked switch does not fire the change listener.
	 */
	private void loadDefaultData(){
		switch_enabled.setChecked(false);
		textView_enabled.setText(R.string.alarm_disabled);
		Active=0;
	}
}
