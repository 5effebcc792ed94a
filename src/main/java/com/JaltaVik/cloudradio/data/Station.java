/*
 * Holds one radio station's details in public mutable fields, together with a single stream's
 * values (link_id, listen_url, bitrate, media_type, is_direct) and an optional decoded logo
 * Bitmap, so it can be passed between Android components as a Parcelable. The three field
 * constructors copy their arguments into the fields as given; they differ only in whether
 * new_station, insert_or_update and logo64 are set. Station(Parcel) and writeToParcel must handle
 * the same fields in the same order, because a Parcel stores values by position with no field
 * names. Only the fields on that shared list survive a round trip, so new_station,
 * insert_or_update and logo64 come back null in a rebuilt copy.
 */
package com.JaltaVik.cloudradio.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Station implements Parcelable {
    /**
     * First item in the parcel, written and read as an int.
     */
    public int StationId ;
    public String station_code;


    public String name;                // Name of the station
    public String slogan;              // Slogan for the station
    public String frequency;           // Frequency at which the station is broadcast
    public String band;                // Band at which the station is broadcast
    public String url;                 // Website URL for the station
    public String twitter_id;           // Twitter ID for the station
    public String logo;                // Logo of the station
    public String location;
    public String countryCode;         // Country code for the station
    public String description;         // Description of the station
    public String email;               // Email address for the station
    public String phone;               // Phone number for the station
    public String mailing_address;

    public String language;
    public String language_id;
    public String genre_id;
    public String genre_name;



    public String region_id;
    public String region_name;
    public String tz;
    public String tz_offset;
    public String content_classification;

    public int    link_id;
    public String  listen_url;
    public String  bitrate;
    public String  media_type;
    public String  is_direct;

    /**
     * May be null; it travels through the parcel with writeValue/readValue, which carry a null as
     * well as a Bitmap.
     */
    public Bitmap StationLogo;

    /**
     * new_station and insert_or_update are set only by the first two constructors and are never
     * written to a parcel, so a copy made by Station(Parcel) has them null.
     */
    public String new_station;
    public String insert_or_update;
    /**
     * Set only by the second constructor and not parceled, so it is null after any other
     * constructor or a parcel round trip.
     */
    public String logo64;


    /**
     * Sets every field except logo64, which stays null; references are stored as passed, with no
     * null checks.
     */
    public Station(int stationID,String station_codeValue,String nameValue, String sloganValue, String frequencyValue, String bandValue, String urlValue, String twitter_idValue, String logoValue, String locationValue, String countryCodeValue, String descriptionValue, String emailValue, String phoneValue, String mailing_addressValue,String languageValue, String language_idValue, String genre_idValue, String genre_nameValue, String region_idValue, String region_nameValue, String tzValue, String tz_offsetValue, String content_classificationValue,int link_idValue,String  listen_urlValue, String  bitrateValue, String  media_typeValue, String  is_directValue,Bitmap station_logo,String new_stationValue, String insert_or_updateValue) {
        StationId = stationID;
        station_code =  station_codeValue;
        name = nameValue;
        slogan = sloganValue;
        frequency =frequencyValue;
        band =bandValue;
        url =urlValue;
        twitter_id = twitter_idValue;
        logo =logoValue;
        location =locationValue;
        countryCode =countryCodeValue;
        description =descriptionValue;
        email =emailValue;
        phone =phoneValue;
        mailing_address =mailing_addressValue;
        language = languageValue;
        language_id = language_idValue;
        genre_id =genre_idValue;
        genre_name =genre_nameValue;
        region_id =region_idValue;
        region_name =region_nameValue;
        tz =tzValue;
        tz_offset = tz_offsetValue;
        content_classification = content_classificationValue;
        link_id = link_idValue;
        listen_url=listen_urlValue;
        bitrate= bitrateValue ;
        media_type = media_typeValue;
        is_direct =is_directValue ;
        StationLogo = station_logo;
        new_station = new_stationValue;
        insert_or_update = insert_or_updateValue;
    }

    /**
     * Same as the constructor above plus logo64, so it is the one constructor that fills every
     * field.
     */
    public Station(int stationID,String station_codeValue,String nameValue, String sloganValue, String frequencyValue, String bandValue, String urlValue, String twitter_idValue, String logoValue, String locationValue, String countryCodeValue, String descriptionValue, String emailValue, String phoneValue, String mailing_addressValue,String languageValue, String language_idValue, String genre_idValue, String genre_nameValue, String region_idValue, String region_nameValue, String tzValue, String tz_offsetValue, String content_classificationValue,int link_idValue,String  listen_urlValue, String  bitrateValue, String  media_typeValue, String  is_directValue,Bitmap station_logo,String new_stationValue, String insert_or_updateValue, String logo64) {
        StationId = stationID;
        station_code =  station_codeValue;
        name = nameValue;
        slogan = sloganValue;
        frequency =frequencyValue;
        band =bandValue;
        url =urlValue;
        twitter_id = twitter_idValue;
        logo =logoValue;
        location =locationValue;
        countryCode =countryCodeValue;
        description =descriptionValue;
        email =emailValue;
        phone =phoneValue;
        mailing_address =mailing_addressValue;
        language = languageValue;
        language_id = language_idValue;
        genre_id =genre_idValue;
        genre_name =genre_nameValue;
        region_id =region_idValue;
        region_name =region_nameValue;
        tz =tzValue;
        tz_offset = tz_offsetValue;
        content_classification = content_classificationValue;
        link_id = link_idValue;
        listen_url=listen_urlValue;
        bitrate= bitrateValue ;
        media_type = media_typeValue;
        is_direct =is_directValue ;
        StationLogo = station_logo;
        new_station = new_stationValue;
        insert_or_update = insert_or_updateValue;
        // The parameter has the same name as the field, so this. is needed here or the assignment
        // would only set the parameter to itself.
        this.logo64 = logo64;
    }

    /**
     * Leaves new_station, insert_or_update and logo64 null, which is exactly the set of fields
     * that a parcel round trip also loses.
     */
    public Station(int stationID,String station_codeValue,String nameValue, String sloganValue, String frequencyValue, String bandValue, String urlValue, String twitter_idValue, String logoValue, String locationValue, String countryCodeValue, String descriptionValue, String emailValue, String phoneValue, String mailing_addressValue,String languageValue, String language_idValue, String genre_idValue, String genre_nameValue, String region_idValue, String region_nameValue, String tzValue, String tz_offsetValue, String content_classificationValue,int link_idValue,String  listen_urlValue, String  bitrateValue, String  media_typeValue, String  is_directValue,Bitmap station_logo) {
        StationId = stationID;
        station_code =  station_codeValue;
        name = nameValue;
        slogan = sloganValue;
        frequency =frequencyValue;
        band =bandValue;
        url =urlValue;
        twitter_id = twitter_idValue;
        logo =logoValue;
        location =locationValue;
        countryCode =countryCodeValue;
        description =descriptionValue;
        email =emailValue;
        phone =phoneValue;
        mailing_address =mailing_addressValue;
        language = languageValue;
        language_id = language_idValue;
        genre_id =genre_idValue;
        genre_name =genre_nameValue;
        region_id =region_idValue;
        region_name =region_nameValue;
        tz =tzValue;
        tz_offset = tz_offsetValue;
        content_classification = content_classificationValue;
        link_id = link_idValue;
        listen_url=listen_urlValue;
        bitrate= bitrateValue ;
        media_type = media_typeValue;
        is_direct =is_directValue ;
        StationLogo = station_logo;
    }


    //region Interface Implementation

    public int describeContents() { return 0; }

    /**
     * Parcelable requires this public static field; the system looks it up by name to rebuild
     * Station objects and arrays from a Parcel.
     */
    public static final Creator CREATOR =
            new Creator() {

                // Delegates to Station(Parcel), which must read the items in writeToParcel's
                // order.
                public Station createFromParcel(Parcel in) {
                    return new Station(in);
                }

                // Returns an array of the requested size with all slots null, for unparceling
                // arrays of Station.
                public Station[] newArray(int size) {
                    return new Station[size];
                }
            };

    //#endregion

    // region Constructors
    public Station(Parcel in) {
        // Each read must match writeToParcel one for one: readInt where writeInt was used and
        // readString where writeString was; a missing or swapped read shifts every later field
        // onto the wrong value.
        this.StationId = in.readInt();
        this.station_code = in.readString();
        this.name = in.readString();
        this.slogan  =in.readString();
        this.frequency = in.readString();
        this.band =in.readString();
        this.url = in.readString();
        this.twitter_id = in.readString();
        this.logo = in.readString();
        this.location = in.readString();
        this.countryCode = in.readString();
        this.description =in.readString();
        this.email =in.readString();
        this.phone =in.readString();
        this.mailing_address =in.readString();
        this.language = in.readString();


        this.language_id =in.readString();
        this.genre_id =in.readString();
        this.genre_name =in.readString();


        // region_name is not read after region_id because it is written last, after the logo, so
        // it is read at the end instead.
        this.region_id =in.readString();
        this.tz =in.readString();
        this.tz_offset =in.readString();
        this.content_classification =in.readString();

        // link_id is the second int in the stream, matching writeInt at item 24; reading it as a
        // string would break every item after it.
        this.link_id = in.readInt();
        this.listen_url=in.readString();
        this.bitrate= in.readString();
        this.media_type =in.readString();
        this.is_direct = in.readString();

        // readValue first reads the type tag that writeValue stored, so a null logo comes back as
        // null; the Bitmap class loader is used to rebuild the image.
        this.StationLogo = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        this.region_name = in.readString();




    }
    /**
     * Writes 30 items in the order Station(Parcel) reads them; the flags argument is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.StationId);//1
        dest.writeString(this.station_code);//2
        dest.writeString(this.name);//3
        dest.writeString(this.slogan);//4
        dest.writeString(this.frequency);//5
        dest.writeString(this.band);//6
        dest.writeString(this.url);//7
        dest.writeString(this.twitter_id);//8
        dest.writeString(this.logo);//9
        dest.writeString(this.location);//10
        dest.writeString(this.countryCode);//11
        dest.writeString(this.description);//12
        dest.writeString(this.email);//13
        dest.writeString(this.phone);//14
        dest.writeString(this.mailing_address);//15
        dest.writeString(this.language);//16
        dest.writeString(this.language_id);//17
        dest.writeString(this.genre_id);//18
        dest.writeString(this.genre_name);//19
        dest.writeString(this.region_id);//20
        dest.writeString(this.tz);//21
        dest.writeString(this.tz_offset);//22
        dest.writeString(this.content_classification);//23

        dest.writeInt(this.link_id);//24
        dest.writeString(this.listen_url);//25
        dest.writeString(this.bitrate);//26
        dest.writeString(this.media_type);//27
        dest.writeString(this.is_direct);//28

        // writeValue writes a type tag before the data, which is what lets StationLogo be null
        // here.
        dest.writeValue(this.StationLogo);//29
        // Must stay after the logo to match the read order in Station(Parcel).
        dest.writeString(this.region_name);//30



    }

    //#endregion

}
