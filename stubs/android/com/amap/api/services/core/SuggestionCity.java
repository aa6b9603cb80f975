// Stand-in for the AMap SDK's SuggestionCity: a city that has POIs for a keyword that found none
// in the city asked for; the real SDK cannot be had here.
package com.amap.api.services.core;

public class SuggestionCity {

    private final String mCityName;
    private final int mSuggestionNum;

    public SuggestionCity(String cityName, int suggestionNum) {
        mCityName = cityName;
        mSuggestionNum = suggestionNum;
    }

    @Override
    public String toString() {
        return mCityName + "(" + mSuggestionNum + ")";
    }
}
