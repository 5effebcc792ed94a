/*
 * Holds one station's details with its streams kept as a list of Stream objects rather than the
 * single stream's fields, and parcels them for passing between Android components. Both field
 * constructors store their arguments as given; the shorter one leaves new_station and
 * insert_or_update null. StationV2(Parcel) must read the same 27 items, including the nested
 * stream list, in the order writeToParcel writes them. StationLogo is set by the constructors but
 * never parceled, so a rebuilt copy has it null.
 */
package com.JaltaVik.cloudradio.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StationV2 implements Parcelable {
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

    /**
     * Parceled as a typed list through Stream.CREATOR; the list may be null, and a null list comes
     * back as null after a round trip.
     */
    public ArrayList<Stream> streams;

    // out of the JSON copies kept in TinyDB (Utils.saveTrending)
    public transient Bitmap StationLogo;

    /**
     * Unlike in Station, these two are written to and read from the parcel, as items 26 and 27.
     */
    public String new_station;
    public String insert_or_update;

    /**
     * Leaves new_station and insert_or_update null; the streams list is stored by reference, so
     * later changes to it by the caller show up here.
     */
    public StationV2(int stationID, String station_codeValue, String nameValue, String sloganValue, String frequencyValue, String bandValue, String urlValue, String twitter_idValue, String logoValue, String locationValue, String countryCodeValue, String descriptionValue, String emailValue, String phoneValue, String mailing_addressValue,String languageValue, String language_idValue, String genre_idValue, String genre_nameValue, String region_idValue, String region_nameValue, String tzValue, String tz_offsetValue, String content_classificationValue,ArrayList<Stream> streams,Bitmap stationLogo) {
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

        this.streams = streams;
        StationLogo = stationLogo;


    }

    /**
     * Same as the constructor above but also sets new_station and insert_or_update.
     */
    public StationV2(int stationID, String station_codeValue, String nameValue, String sloganValue, String frequencyValue, String bandValue, String urlValue, String twitter_idValue, String logoValue, String locationValue, String countryCodeValue, String descriptionValue, String emailValue, String phoneValue, String mailing_addressValue,String languageValue, String language_idValue, String genre_idValue, String genre_nameValue, String region_idValue, String region_nameValue, String tzValue, String tz_offsetValue, String content_classificationValue,ArrayList<Stream> streams,Bitmap stationLogo,String new_stationValue,String insert_or_updateValue) {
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

        this.streams = streams;
        StationLogo = stationLogo;
        new_station = new_stationValue;
        insert_or_update = insert_or_updateValue;


    }


    //region Interface Implementation

    public int describeContents() { return 0; }

    /**
     * Parcelable requires this public static field; the system uses it by name to rebuild
     * StationV2 objects and arrays.
     */
    public static final Creator CREATOR =
            new Creator() {

                // Delegates to StationV2(Parcel), which reads the items in writeToParcel's order.
                public StationV2 createFromParcel(Parcel in) {
                    return new StationV2(in);
                }

                // Returns an array of the requested size with all slots null.
                public StationV2[] newArray(int size) {
                    return new StationV2[size];
                }
            };

    //#endregion

    // region Constructors
    public StationV2(Parcel in) {
        // Reads must mirror writeToParcel exactly; one missing or extra read shifts every later
        // value into the wrong field.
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


        this.region_id =in.readString();
        this.tz =in.readString();
        this.tz_offset =in.readString();
        this.content_classification =in.readString();

        // createTypedArrayList reads the count that writeTypedList put first and then builds each
        // Stream through Stream.CREATOR; a stored count of -1 gives a null list.
        this.streams = in.createTypedArrayList(Stream.CREATOR);
        // region_name comes after the stream list on both sides, not next to region_id.
        this.region_name = in.readString();
        this.new_station = in.readString();
        this.insert_or_update = in.readString();




    }
    /**
     * Writes 27 items in the order StationV2(Parcel) reads them; StationLogo is left out and flags
     * is not used.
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

        // Writes the list size (or -1 for null), then each Stream through its own writeToParcel.
        dest.writeTypedList(this.streams);//24
        dest.writeString(this.region_name);//25
        dest.writeString(this.new_station);//26
        dest.writeString(this.insert_or_update);//27



    }

    //#endregion

}
