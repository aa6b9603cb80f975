// Stand-in for the AMap SDK's PoiResult: one page of a POI search's answer, with the Query that
// asked for it; the real SDK cannot be had here.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

    private final PoiSearch.Query mQuery;
    private final ArrayList<PoiItem> mPois;
    private final List<SuggestionCity> mSuggestionCities;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCities) {
        mQuery = query;
        mPois = pois;
        mSuggestionCities = suggestionCities;
    }

    /** The very Query object the search was made with. */
    public PoiSearch.Query getQuery() {
        return mQuery;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }

    /** Cities with POIs for the keyword when the asked city has none; empty otherwise. */
    public List<SuggestionCity> getSearchSuggestionCitys() {
        return mSuggestionCities;
    }
}
