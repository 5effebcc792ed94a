/*
 * Holds a country's name, image id, ISO code and country id, and moves it between components
 * either as JSON or through Android's Parcelable mechanism. The parcel path carries all four
 * fields; the JSON path carries only name, image id and ISO code.
 */
package com.JaltaVik.cloudradio.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Country implements Parcelable {

    public String CountryName;
    public int imageIds;
    public String Iso;
    public String country_id;


    public Country(String name, int imageIds, String iso, String country_id) {
        CountryName = name;
        this.imageIds = imageIds;
        Iso = iso;
        this.country_id=country_id;
    }

    /**
     * country_id is not among the JSON keys, so it stays null on objects built here.
     */
    public Country(JSONObject obj) throws JSONException {
        CountryName = obj.getString(JSON_CountryName);
        this.imageIds = obj.getInt(JSON_imageIds);
        Iso = obj.getString(JSON_Iso);
    }

    public static final String JSON_CountryName = "CountryName";
    public static final String JSON_imageIds = "imageIds";
    public static final String JSON_Iso = "Iso";

    /**
     * imageIds is written as a string; getInt in the JSON constructor still reads it back, because
     * org.json converts numeric strings, e.g. "12" becomes 12.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject job = new JSONObject();
        job.put(JSON_CountryName, CountryName);
        job.put(JSON_imageIds, imageIds + "");
        job.put(JSON_Iso, Iso);

        Log.i("JSONObject",""+job);
        return job;
    }


    /**
     * Must read fields in exactly the order writeToParcel writes them (string, int, string,
     * string); any change to one side has to be mirrored in the other or fields will shift.
     */
    public Country(Parcel input) {
        CountryName = input.readString();
        imageIds = input.readInt();
        Iso = input.readString();
        country_id = input.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild Country objects and arrays from a Parcel.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CountryName);
        dest.writeInt(imageIds);
        dest.writeString(Iso);
        dest.writeString(country_id);

    }
}
