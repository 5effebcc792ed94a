package com.JaltaVik.cloudradio.util;

public class Region {
     public String region_id, country_id, RegionName, NBCities;

    /**
     * The third argument is stored in RegionName, whatever its parameter name says.
     */
    public Region(String _region_id, String _country_id, String _countryName, String _NBCities) {
        region_id = _region_id;
        country_id = _country_id;
        RegionName = _countryName;
        NBCities = _NBCities;
    }
}
