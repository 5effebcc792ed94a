/*
 * Holds the attributes of one radio station, almost all as strings, plus two ints and a logo
 * bitmap, and lets it travel between Android components as a Parcelable. One constructor fills all
 * fields from explicit arguments, and the other rebuilds a Station from a Parcel. writeToParcel
 * and the Parcel constructor must handle fields in exactly the same order and with the same types,
 * since a Parcel carries no field names. CREATOR is the hook the platform calls to run that
 * constructor.
 */
package com.JaltaVik.cloudradio;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Station implements Parcelable {
    //Properties
    int StationId;
    String station_code;
    String name;
    String slogan;
    String frequency;
    String band;
    String url;
    String twitter_id;
    String logo;
    String location;
    String description;
    String email;
    String phone;
    String countryCode;
    String mailing_address;
    String language;
    String language_id;
    String genre_id;
    String genre_name;
    String region_id;
    String region_name;
    String tz;
    String tz_offset;
    String content_classification;
    /**
     * Besides StationId, the only int field; its place in the parcel order, after
     * content_classification, must match on both sides.
     */
    int link_id;
    String listen_url;
    String bitrate;
    String media_type;
    String is_direct;

    /**
     * Decoded station image; it travels through writeValue and readValue, which also carry a null
     * value.
     */
    Bitmap StationLogo;

    /**
     * The parameter order puts countryCode right after location, matching the parcel order rather
     * than the field declarations; with this many String parameters, swapped arguments still
     * compile.
     */
    public Station(int _StationId,
                   String _station_code,
                   String _name,
                   String _slogan,
                   String _frequency,
                   String _band,
                   String _url,
                   String _twitter_id,
                   String _logo,
                   String _location,
                   String _countryCode,
                   String _description,
                   String _email,
                   String _phone,
                   String _mailing_address,
                   String _language,
                   String _language_id,
                   String _genre_id,
                   String _genre_name,
                   String _region_id,
                   String _region_name,
                   String _tz,
                   String _tz_offset,
                   String _content_classification,
                   int _link_id,
                   String _listen_url,
                   String _bitrate,
                   String _media_type,
                   String _is_direct,
                   Bitmap _StationLogo
    )


    {
        StationId = _StationId;
        station_code = _station_code;
        name = _name;
        slogan=_slogan;
        frequency=_frequency;
        band= _band;
        url=_url;
        twitter_id=_twitter_id;
        logo=_logo;
        location=_location;
        countryCode = _countryCode;
        description=_description;
        email=_email;
        phone=_phone;
        mailing_address=_mailing_address;
        language=_language;
        language_id=_language_id;
        genre_id=_genre_id;
        genre_name=_genre_name;
        region_id=_region_id;
        region_name=_region_name;
        tz=_tz;
        tz_offset=_tz_offset;
        content_classification=_content_classification;
        link_id=_link_id;
        listen_url=_listen_url;
        bitrate=_bitrate;
        media_type=_media_type;
        is_direct=_is_direct;
        StationLogo=_StationLogo;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; adding or moving a field on only
     * one side shifts every later value into the wrong field.
     */
    public Station(Parcel in) {
        StationId = in.readInt();
        station_code = in.readString();
        name = in.readString();
        slogan = in.readString();
        frequency = in.readString();
        band = in.readString();
        url = in.readString();
        twitter_id = in.readString();
        logo = in.readString();
        location = in.readString();
        countryCode = in.readString();
        description = in.readString();
        email = in.readString();
        phone = in.readString();
        mailing_address = in.readString();
        language = in.readString();
        language_id = in.readString();
        genre_id = in.readString();
        genre_name = in.readString();
        region_id = in.readString();
        region_name = in.readString();
        tz = in.readString();
        tz_offset = in.readString();
        content_classification = in.readString();
        // Read with readInt to match the writeInt in writeToParcel; any other read here would
        // misalign everything after it.
        link_id = in.readInt();
        listen_url = in.readString();
        bitrate = in.readString();
        media_type = in.readString();
        is_direct = in.readString();
        // readValue needs a class loader to recreate the Bitmap, so Bitmap's own loader is passed.
        StationLogo = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
    }

    /**
     * The platform finds this public static field by the name CREATOR when unparcelling, e.g.
     * through Intent.getParcelableExtra.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            // Used when a whole array of stations is read from a parcel.
            return new Station[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the flattened form contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout the Parcel constructor reads back; flags are not
        // used.
        dest.writeInt(StationId);
        dest.writeString(station_code);
        dest.writeString(name);
        dest.writeString(slogan);
        dest.writeString(frequency);
        dest.writeString(band);
        dest.writeString(url);
        dest.writeString(twitter_id);
        dest.writeString(logo);
        dest.writeString(location);
        dest.writeString(countryCode);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(mailing_address);
        dest.writeString(language);
        dest.writeString(language_id);
        dest.writeString(genre_id);
        dest.writeString(genre_name);
        dest.writeString(region_id);
        dest.writeString(region_name);
        dest.writeString(tz);
        dest.writeString(tz_offset);
        dest.writeString(content_classification);
        dest.writeInt(link_id);
        dest.writeString(listen_url);
        dest.writeString(bitrate);
        dest.writeString(media_type);
        dest.writeString(is_direct);
        // writeValue writes a type tag ahead of the bitmap data, and readValue uses that tag to
        // choose how to decode it.
        dest.writeValue(StationLogo);
    }
}
