/*
 * Pairs a station id with a link id and can turn the pair into a two-key JSON object.
 */
package com.JaltaVik.cloudradio.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BothId {
    public int Station_id;
    public int Link_id;
    private static final String JSON_Station_id = "Station_id";
    private static final String JSON_Link_id = "Link_id";


    public BothId(int station_id, int link_id) {
        Station_id = station_id;
        Link_id = link_id;
    }

    /**
     * Example: new BothId(3, 7) gives {"Station_id":3,"Link_id":7}; the object is logged before
     * return, and on JSONException the method returns null, so callers must handle a null result.
     */
    public JSONObject toJson() {
        try {
            JSONObject job = new JSONObject();
            job.put(JSON_Station_id, Station_id);
            job.put(JSON_Link_id, Link_id);

            Log.i("JSONObject",""+job);
            return job;
        } catch (JSONException e) {
            return null;
        }
    }
}
