/*
 * Pairs a station id with a link id and turns them into a JSON object keyed "Station_id" and
 * "Link_id".
 */
package com.JaltaVik.cloudradio;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BothId
{
	public int Station_id, Link_id;
	public BothId(int _Station_id,int _Link_id) 
	{
		this.Station_id = _Station_id;
		this.Link_id = _Link_id;
	}
	
	private static final String JSON_Station_id = "Station_id";	    
	private static final String JSON_Link_id = "Link_id";
	
	public JSONObject toJson() 
	{
	    JSONObject object = null;
	    try 
	    {
	      object = new JSONObject();
	      object.put(JSON_Station_id, this.Station_id);
	      object.put(JSON_Link_id, this.Link_id);
	      
	      Log.i("JSONObject", ""+object);
	    } catch (JSONException e) 
	    {
	      // On a JSON error toJson returns null, so callers must check for it.
	      object = null;
	    }
	    
	    return object;
	  }
}
