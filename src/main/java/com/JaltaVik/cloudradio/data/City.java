package com.JaltaVik.cloudradio.data;

/**
 * Plain holder for a city; both ids are kept as strings.
 */
public class City 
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
}
