/*
 * Holds the details of a user-supplied radio station as twelve strings, all set once by the
 * constructor.
 */
package com.JaltaVik.cloudradio.data;

public class CustomRadio {
    public String url;
    public String name;
    public String location;
    public String region;
    public String city;
    public String mediatype;
    public String genre;
    public String language;
    public String description;
    public String bitrate;
    public String logourl;
    public String website;


    /**
     * All twelve arguments are strings in one fixed positional order, so callers must match it
     * exactly; bitrate is also kept as a string and is not checked here.
     */
    public CustomRadio(String url, String name, String location, String region, String city, String mediatype, String genre, String language, String description, String bitrate, String logourl, String website) {
        this.url = url;
        this.name = name;
        this.location=location;
        this.region=region;
        this.city=city;
        this.mediatype=mediatype;
        this.genre = genre;
        this.language = language;
        this.description = description;
        this.bitrate = bitrate;
        this.logourl = logourl;
        this.website = website;
    }
}
