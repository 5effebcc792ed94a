/*
 * Holds a city's id, region id and name as strings and makes them Parcelable, so a City can be
 * written into a Parcel and rebuilt from it.
 */
package com.JaltaVik.cloudradio.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain holder for a city; both ids are kept as strings.
 */
public class City implements Parcelable
{
	public String city_id;
	public String region_id;
	public String CityName;
	
	public City(String _city_id, String _region_id, String _CityName)
	{
		this.city_id = _city_id;
		this.region_id = _region_id;
		this.CityName = _CityName;
	}

	/**
	 * Reads the strings in the same order writeToParcel writes them; changing one order without
	 * the other puts values in the wrong fields.
	 */
	public City(Parcel input) {
		city_id = input.readString();
		region_id = input.readString();
		CityName = input.readString();
	}

	/**
	 * Android's Parcelable mechanism uses this static CREATOR to rebuild City objects and arrays
	 * from a Parcel.
	 */
	public static final Creator<City> CREATOR = new Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			return new City(in);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means there are no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city_id);
		dest.writeString(region_id);
		dest.writeString(CityName);
	}
}
