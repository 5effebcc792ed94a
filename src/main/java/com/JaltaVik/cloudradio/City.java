package com.JaltaVik.cloudradio;

/**
 * Plain holder for a city; both ids are kept as strings.
 */
public class City 
{
	String city_id;
	String region_id;
	String CityName;
	
	City(String _city_id, String _region_id, String _CityName)
	{
		this.city_id = _city_id;
		this.region_id = _region_id;
		this.CityName = _CityName;
	}
}
