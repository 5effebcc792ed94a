/*
 * Holds one country's display name, drawable resource id, ISO code and server id, and converts the
 * first three to and from a JSONObject. country_id is not serialized, so a Country rebuilt from
 * JSON has a null country_id.
 */
package com.JaltaVik.cloudradio;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Country {

    final String CountryName;
    final int imageIds;
    final String Iso;
    String country_id;
    private static final String JSON_CountryName ="CountryName";
    private static final String JSON_imageIds="imageIds";
    private static final String JSON_Iso="Iso";

    public Country(String _CountryName,int _imageIds,String _Iso, String _country_id)
    {
        CountryName=_CountryName;
        imageIds=_imageIds;
        Iso=_Iso;
        country_id=_country_id;

    }

    public Country(JSONObject jsonObject) throws JSONException
    {
        CountryName = jsonObject.getString(JSON_CountryName);
        imageIds=jsonObject.getInt(JSON_imageIds);
        Iso=jsonObject.getString(JSON_Iso);
    }
    public JSONObject toJson() throws  JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JSON_CountryName,CountryName);
        // The id is stored as a string. The JSON constructor still reads it back with getInt,
        // because org.json converts numeric strings.
        jsonObject.put(JSON_imageIds,""+imageIds);
        jsonObject.put(JSON_Iso,Iso);

        Log.i("JSONObject", "" + jsonObject);
        return jsonObject;
    }

}
