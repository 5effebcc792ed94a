/*
 * Holds one scheduled recording: station and stream details, time window, repeat rule, record
 * name, option flags, and a current state and progress. Times, duration and the repeat rule are
 * stored as strings exactly as given, and the short flags take any value, since nothing here
 * checks them.
 */
package com.JaltaVik.cloudradio.data;

public class ScheduleRecords {
    public int id;
    public String Station_name;
    public String Station_code;
    public String Link_id;
    public String listen_url;
    public String is_direct;
    public String logo_url;
    public String Start_time;
    public String End_time;
    public String duration;
    public String Repeat_record;
    public short active;
    public String Record_name;
    public short notify;
    public short vibrate;
    public short final_state;
    public short connectivity;
    /**
     * current_state and progress are set only by the first constructor; the other two leave both
     * at 0.
     */
    public int current_state;
    public int progress;


    /**
     * The only constructor that fills every field, including current_state and progress.
     */
    public ScheduleRecords(int id, String station_name, String station_code, String link_id, String listen_url, String is_direct, String logo_url, String start_time, String end_time, String duration, String repeat_record, short active, String record_name, short notify, short vibrate, short final_state, short connectivity, int current_state, int progress) {
        this.id = id;
        Station_name = station_name;
        Station_code = station_code;
        Link_id = link_id;
        this.listen_url = listen_url;
        this.is_direct = is_direct;
        this.logo_url = logo_url;
        Start_time = start_time;
        End_time = end_time;
        this.duration = duration;
        Repeat_record = repeat_record;
        this.active = active;
        Record_name = record_name;
        this.notify = notify;
        this.vibrate = vibrate;
        this.final_state = final_state;
        this.connectivity = connectivity;
        this.current_state = current_state;
        this.progress = progress;
    }

    /**
     * Leaves id, current_state and progress at 0; every other field is set in the same order as
     * the full constructor.
     */
    public ScheduleRecords(String station_name, String station_code, String link_id, String listen_url, String is_direct, String logo_url, String start_time, String end_time, String duration, String repeat_record, short active, String record_name, short notify, short vibrate, short final_state, short connectivity) {
        Station_name = station_name;
        Station_code = station_code;
        Link_id = link_id;
        this.listen_url = listen_url;
        this.is_direct = is_direct;
        this.logo_url = logo_url;
        Start_time = start_time;
        End_time = end_time;
        this.duration = duration;
        Repeat_record = repeat_record;
        this.active = active;
        Record_name = record_name;
        this.notify = notify;
        this.vibrate = vibrate;
        this.final_state = final_state;
        this.connectivity = connectivity;
    }

    /**
     * Sets everything except current_state and progress, which stay 0.
     */
    public ScheduleRecords(int id, String station_name, String station_code, String link_id, String listen_url, String is_direct, String logo_url, String start_time, String end_time, String duration, String repeat_record, short active, String record_name, short notify, short vibrate, short final_state, short connectivity) {
        this.id = id;
        Station_name = station_name;
        Station_code = station_code;
        Link_id = link_id;
        this.listen_url = listen_url;
        this.is_direct = is_direct;
        this.logo_url = logo_url;
        Start_time = start_time;
        End_time = end_time;
        this.duration = duration;
        Repeat_record = repeat_record;
        this.active = active;
        Record_name = record_name;
        this.notify = notify;
        this.vibrate = vibrate;
        this.final_state = final_state;
        this.connectivity = connectivity;
    }
}
