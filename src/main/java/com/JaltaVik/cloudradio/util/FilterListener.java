/*
 * Callback pair through which filtered lists of Country and Genre objects are delivered to
 * implementers.
 */
package com.JaltaVik.cloudradio.util;

import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.data.Genre;

import java.util.List;

public interface FilterListener {
    void onFilterCountry(List<Country> countryList);

    void onFilterGenre(List<Genre> genreList);
}
