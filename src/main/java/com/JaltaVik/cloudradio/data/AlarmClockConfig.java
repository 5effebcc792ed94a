/*
 * Holds one alarm's settings as plain public fields, filled only through the two constructors and
 * read directly by callers. Times, the repeat rule and the stream details are kept as unparsed
 * strings, while volume and the on/off style switches are shorts.
 */
package com.JaltaVik.cloudradio.data;

public class AlarmClockConfig {

    /**
     * Set only by the first constructor; the second leaves it at the Java default of 0.
     */
    public int id;
    public String name;
    public String Station_code;
    public String Link_id;
    public String listen_url;
    public String media_type;
    public String is_direct;
    public String logo_url;
    /**
     * Start_time, Play_time and Repeat_alarm are stored exactly as passed, with no format check
     * here.
     */
    public String Start_time;
    public String Play_time;
    public String Repeat_alarm;
    /**
     * The four short fields take whatever value is passed; nothing here limits them to 0/1 or to a
     * volume range.
     */
    public short alarm_volume;
    public short vibrate;
    public short inc_sound;
    public short enabled;
    public long alarmTimestamp;

    public AlarmClockConfig(int id, String name, String station_code, String link_id, String listen_url, String media_type, String is_direct, String logo_url, String start_time, String play_time, String repeat_alarm, short alarm_volume, short vibrate, short inc_sound, short enabled, long alarmTimestamp) {
        this.id = id;
        this.name = name;
        Station_code = station_code;
        Link_id = link_id;
        this.listen_url = listen_url;
        this.media_type = media_type;
        this.is_direct = is_direct;
        this.logo_url = logo_url;
        Start_time = start_time;
        Play_time = play_time;
        Repeat_alarm = repeat_alarm;
        this.alarm_volume = alarm_volume;
        this.vibrate = vibrate;
        this.inc_sound = inc_sound;
        this.enabled = enabled;
        this.alarmTimestamp = alarmTimestamp;
    }

    /**
     * Same as the first constructor but without an id, so id stays 0 on the new object.
     */
    public AlarmClockConfig(String name, String station_code, String link_id, String listen_url, String media_type, String is_direct, String logo_url, String start_time, String play_time, String repeat_alarm, short alarm_volume, short vibrate, short inc_sound, short enabled, long alarmTimestamp) {
        this.name = name;
        Station_code = station_code;
        Link_id = link_id;
        this.listen_url = listen_url;
        this.media_type = media_type;
        this.is_direct = is_direct;
        this.logo_url = logo_url;
        Start_time = start_time;
        Play_time = play_time;
        Repeat_alarm = repeat_alarm;
        this.alarm_volume = alarm_volume;
        this.vibrate = vibrate;
        this.inc_sound = inc_sound;
        this.enabled = enabled;
        this.alarmTimestamp = alarmTimestamp;
    }

}
