package com.JaltaVik.cloudradio.data;

/**
 * Location of the device's address as the ip-api.com JSON gives it; read and written with Gson,
 * so the field names are the JSON keys.
 */
public class CountryJson {
    private String country;
    private String countryCode;
    private String city;
    private String timezone;

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getTimezone() {
        return timezone;
    }
}
