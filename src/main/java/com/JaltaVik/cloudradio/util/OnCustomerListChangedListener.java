/*
 * Callback given a station list plus a from and a to position.
 */
package com.JaltaVik.cloudradio.util;

import com.JaltaVik.cloudradio.data.Station;

import java.util.List;

public interface OnCustomerListChangedListener {
    void onStationListChanged(List<Station> stations, int fromPosition, int toPosition);
}
