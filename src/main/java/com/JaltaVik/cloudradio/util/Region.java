/*
 * Carries a region's id, country id, name and city count as strings, and lets Android pass it
 * between components through a Parcel.
 */
package com.JaltaVik.cloudradio.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {
     public String region_id, country_id, RegionName, NBCities;

    public Region(String _region_id, String _country_id, String _regionName, String _NBCities) {
        region_id = _region_id;
        country_id = _country_id;
        RegionName = _regionName;
        NBCities = _NBCities;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them, so changing only one order
     * would swap fields on the receiving side.
     */
    public Region(Parcel input) {
        region_id = input.readString();
        country_id = input.readString();
        RegionName = input.readString();
        NBCities = input.readString();
    }

    /**
     * Android looks up this static field to rebuild Region objects and arrays from a Parcel.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(region_id);
        dest.writeString(country_id);
        dest.writeString(RegionName);
        dest.writeString(NBCities);
    }
}
