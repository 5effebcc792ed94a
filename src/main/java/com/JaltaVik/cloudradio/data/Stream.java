/*
 * Holds one playable stream of a station (link id, listen URL, bitrate, media type, is_direct text
 * and an active flag) and parcels it; StationV2 carries a list of these. The parcel constructor
 * reads the six values in the order writeToParcel writes them, with active carried as an int.
 */
package com.JaltaVik.cloudradio.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Stream implements Parcelable {
    public int    link_id;
    public String  listen_url;
    public String  bitrate;
    public String  media_type;
    public String  is_direct;
    public boolean active;


    public Stream(int link_id, String listen_url, String bitrate, String media_type, String is_direct, boolean active) {
        this.link_id = link_id;
        this.listen_url = listen_url;
        this.bitrate = bitrate;
        this.media_type = media_type;
        this.is_direct = is_direct;
        this.active = active;
    }

    /**
     * Does not set active, so it stays false.
     */
    public Stream(int link_id, String listen_url, String bitrate, String media_type, String is_direct) {
        this.link_id = link_id;
        this.listen_url = listen_url;
        this.bitrate = bitrate;
        this.media_type = media_type;
        this.is_direct = is_direct;
    }

    @Override
    public String toString() {
        // Lists all six fields; null strings show as the text null inside the quotes.
        return "Stream{" +
                "link_id=" + link_id +
                ", listen_url='" + listen_url + '\'' +
                ", bitrate='" + bitrate + '\'' +
                ", media_type='" + media_type + '\'' +
                ", is_direct='" + is_direct + '\'' +
                ", active=" + active +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * StationV2 passes this to createTypedArrayList to rebuild each element of its stream list.
     */
    public static final Creator CREATOR =
            new Creator() {

                public Stream createFromParcel(Parcel in) {
                    return new Stream(in);
                }

                public Stream[] newArray(int size) {
                    return new Stream[size];
                }
            };

    // region Constructors
    public Stream(Parcel in) {
        this.link_id = in.readInt();
        this.listen_url = in.readString();
        this.bitrate = in.readString();
        this.media_type = in.readString();
        this.is_direct = in.readString();
        // Any value other than 1 reads as false; writeToParcel only ever writes 1 or 0.
        this.active = in.readInt() == 1;



    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.link_id);
        dest.writeString(this.listen_url);
        dest.writeString(this.bitrate);
        dest.writeString(this.media_type);
        dest.writeString(this.is_direct);

        // Parcel has no boolean write in this code, so true goes out as 1 and false as 0.
        dest.writeInt(this.active ? 1 : 0);




    }
}
