/*
 * Holds one trending-station record as parsed from JSON by Gson, with a plain getter and setter
 * for each field and no logic linking them. Each field's @SerializedName gives its snake_case JSON
 * key, so a key such as "today_count" fills todayCount; renaming a Java field keeps the mapping,
 * but changing an annotation string breaks it.
 */
package com.JaltaVik.cloudradio.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrendingStation {

    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("station_code")
    @Expose
    private String stationCode;
    @SerializedName("link_id")
    @Expose
    private Integer linkId;
    /**
     * The numeric fields are boxed Integer, so a key missing from the JSON leaves null rather than
     * 0; unboxing such a value into int throws NullPointerException.
     */
    @SerializedName("first_time")
    @Expose
    private Integer firstTime;
    @SerializedName("days_since")
    @Expose
    private Integer daysSince;
    @SerializedName("today_count")
    @Expose
    private Integer todayCount;
    @SerializedName("last_day_count")
    @Expose
    private Integer lastDayCount;
    @SerializedName("total_count")
    @Expose
    private Integer totalCount;

 

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }
    public Integer getLinkId() {
        return linkId;
    }

    public void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(Integer firstTime) {
        this.firstTime = firstTime;
    }

    public Integer getDaysSince() {
        return daysSince;
    }

    public void setDaysSince(Integer daysSince) {
        this.daysSince = daysSince;
    }

    public Integer getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(Integer todayCount) {
        this.todayCount = todayCount;
    }

    public Integer getLastDayCount() {
        return lastDayCount;
    }

    public void setLastDayCount(Integer lastDayCount) {
        this.lastDayCount = lastDayCount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
 
}
