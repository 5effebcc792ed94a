/*
 * A holder with public fields for user id, sync time, offset and time zone.
 */
package com.JaltaVik.cloudradio.util;

public class SynchroData {
    public long user_id;
    public long last_synchro;
    public long time_offset;
    public String time_zone;
}
