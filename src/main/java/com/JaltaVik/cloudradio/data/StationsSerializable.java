/*
 * Stores one station's details, with a single stream's values, as Java-serializable data whose
 * string fields are set only from Security.encrypt results. The constructor encrypts each string
 * with the shared Key, and each string getter runs Security.decrypt with the same Key on the
 * stored value on every call, so callers see the decrypted text and nothing is cached. StationId,
 * link_id and the logo Bitmap are kept as given. There are no setters; every field is private and
 * set once in the constructor.
 */
package com.JaltaVik.cloudradio.data;

import android.graphics.Bitmap;

import com.JaltaVik.cloudradio.util.Security;

import java.io.Serializable;

public class StationsSerializable implements Serializable {
    /**
     * The same constant goes into every encrypt call in the constructor and every decrypt call in
     * the getters, so both sides always use one value.
     */
    public static final String Key = "REPLACE_WITH_KEY";

    /**
     * Kept as a plain int, not encrypted.
     */
    private int StationId ;
    /**
     * From here on each String field holds encrypted text, or null if encryption failed before
     * reaching it; read them only through their getters.
     */
    private String station_code;


    private String name;                // Name of the station
    private String slogan;              // Slogan for the station
    private String frequency;           // Frequency at which the station is broadcast
    private String band;                // Band at which the station is broadcast
    private String url;                 // Website URL for the station
    private String twitter_id;           // Twitter ID for the station
    private String logo;                // Logo of the station
    private String location;
    private String countryCode;         // Country code for the station
    private String description;         // Description of the station
    private String email;               // Email address for the station
    private String phone;               // Phone number for the station
    private String mailing_address;

    private String language;
    private String language_id;
    private String genre_id;
    private String genre_name;



    private String region_id;
    private String region_name;
    private String tz;
    private String tz_offset;
    private String content_classification;

    /**
     * Kept as a plain int, not encrypted.
     */
    private int    link_id;
    private String  listen_url;
    private String  bitrate;
    private String  media_type;
    private String  is_direct;

    /**
     * Stored as given, not encrypted.
     */
    private Bitmap StationLogo;



    /**
     * Returns the plain stored int with no decryption.
     */
    public int getStationId() {
        return StationId;
    }

    /**
     * Decrypts on every call; a null passed to the constructor was stored as the encryption of the
     * four-letter text "null", not as null.
     */
    public String getStation_code() {
        return Security.decrypt(station_code , Key);
    }

    public String getName() {
        return Security.decrypt(name , Key);
    }

    public String getSlogan() {
        return Security.decrypt(slogan , Key);
    }

    public String getFrequency() {
        return Security.decrypt(frequency , Key);
    }

    public String getBand() {
        return Security.decrypt(band , Key);
    }

    public String getUrl() {
        return Security.decrypt(url , Key);
    }

    public String getTwitter_id() {
        return Security.decrypt(twitter_id , Key);
    }

    public String getLogo() {
        return Security.decrypt(logo , Key);
    }

    public String getLocation() {
        return Security.decrypt(location , Key);
    }

    public String getCountryCode() {
        return Security.decrypt(countryCode , Key);
    }

    public String getDescription() {
        return Security.decrypt(description , Key);
    }

    public String getEmail() {
        return Security.decrypt(email , Key);
    }

    public String getPhone() {
        return Security.decrypt(phone , Key);
    }

    public String getMailing_address() {
        return Security.decrypt(mailing_address , Key);
    }

    public String getLanguage() {
        return Security.decrypt(language , Key);
    }

    public String getLanguage_id() {
        return Security.decrypt(language_id , Key);
    }

    public String getGenre_id() {
        return Security.decrypt(genre_id , Key);
    }

    public String getGenre_name() {
        return Security.decrypt(genre_name , Key);
    }

    public String getRegion_id() {
        return Security.decrypt(region_id , Key);
    }

    public String getRegion_name() {
        return Security.decrypt(region_name , Key);
    }

    public String getTz() {
        return Security.decrypt(tz , Key);
    }

    public String getTz_offset() {
        return Security.decrypt(tz_offset , Key);
    }

    public String getContent_classification() {
        return Security.decrypt(content_classification , Key);
    }

    /**
     * Returns the plain stored int with no decryption.
     */
    public int getLink_id() {
        return link_id;
    }

    public String getListen_url() {
        return Security.decrypt(listen_url, Key);
    }

    /**
     * bitrate, media_type and is_direct were encrypted without the "" + prefix, so a null argument
     * reached Security.encrypt as null rather than as the text "null".
     */
    public String getBitrate() {
        return Security.decrypt(bitrate , Key);
    }

    public String getMedia_type() {
        return Security.decrypt(media_type , Key);
    }

    public String getIs_direct() {
        return Security.decrypt(is_direct , Key);
    }

    public Bitmap getStationLogo() {
        return StationLogo;
    }

    /**
     * Takes plain values and stores their encrypted forms; fields are set in parameter order
     * inside one try block.
     */
    public StationsSerializable(int stationID, String station_codeValue, String nameValue, String sloganValue, String frequencyValue, String bandValue, String urlValue, String twitter_idValue, String logoValue, String locationValue, String countryCodeValue, String descriptionValue, String emailValue, String phoneValue, String mailing_addressValue, String languageValue, String language_idValue, String genre_idValue, String genre_nameValue, String region_idValue, String region_nameValue, String tzValue, String tz_offsetValue, String content_classificationValue, int link_idValue, String  listen_urlValue, String  bitrateValue, String  media_typeValue, String  is_directValue, Bitmap station_logo) {

        // If any encrypt call throws, the remaining assignments are skipped and those fields keep
        // their defaults (null or 0); the stack trace is printed and the object is still returned.
        try {
            // Set first, before any encrypt call, so the id is kept even if encryption fails.
            StationId = stationID;
            // "" + turns a null argument into the text "null"; for example a null slogan is
            // encrypted as "null".
            station_code =  Security.encrypt(""+station_codeValue,Key);
            name =     Security.encrypt(""+nameValue,Key);
            slogan =  Security.encrypt(""+sloganValue,Key);
            frequency =  Security.encrypt(""+frequencyValue,Key);
            band =  Security.encrypt(""+bandValue,Key);
            url = Security.encrypt(""+urlValue,Key);
            twitter_id =  Security.encrypt(""+twitter_idValue,Key);
            logo = Security.encrypt(""+logoValue,Key);
            location = Security.encrypt(""+locationValue,Key);
            countryCode =  Security.encrypt(""+countryCodeValue,Key);
            description =  Security.encrypt(""+descriptionValue,Key);
            email =  Security.encrypt(""+emailValue,Key);
            phone = Security.encrypt(""+phoneValue,Key);
            mailing_address = Security.encrypt(""+mailing_addressValue,Key);
            language = Security.encrypt(""+languageValue,Key);
            language_id = Security.encrypt(""+language_idValue,Key);
            genre_id = Security.encrypt(""+genre_idValue,Key);
            genre_name = Security.encrypt(""+genre_nameValue,Key);
            region_id =  Security.encrypt(""+region_idValue,Key);
            region_name = Security.encrypt(""+region_nameValue,Key);
            tz = Security.encrypt(""+tzValue,Key);
            tz_offset = Security.encrypt(""+tz_offsetValue,Key);
            content_classification =  Security.encrypt(""+content_classificationValue,Key);
            link_id = link_idValue;
            listen_url= Security.encrypt(""+listen_urlValue,Key);
            // No "" + prefix here or on the next two lines, so these three pass null through
            // unchanged.
            bitrate= Security.encrypt(bitrateValue,Key) ;
            media_type =  Security.encrypt(media_typeValue,Key);
            is_direct =  Security.encrypt(is_directValue,Key);
            // Assigned last, so any encryption failure above leaves the logo null.
            StationLogo = station_logo;
        }

        catch (Exception ex)
        {
            // The exception is only printed, not rethrown, so callers cannot tell a partly filled
            // object from a complete one.
            ex.printStackTrace();
        }
    }



}
