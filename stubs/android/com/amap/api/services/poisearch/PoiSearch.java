// Stand-in for the AMap SDK's PoiSearch: a keyword search over a small POI list shipped on the
// class path (/com/amap/api/services/pois.txt, lines name|address|lat|lng|city|category), answered
// asynchronously on the main looper; the real SDK cannot be had here.
//
// A POI matches when its name contains the keyword or the keyword contains its name, and its city
// is the asked one (no city asks for all). The category is not matched. The matches are paged by
// the query's page size and page number (page 0 first). When the asked city has no match, the
// result suggests the other cities that have some. Every answer has rCode 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    private static final String POI_FILE = "/com/amap/api/services/pois.txt";
    private static List<Poi> sPois;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search(mQuery);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, 0);
                }
            }
        });
    }

    private static PoiResult search(Query query) {
        List<Poi> inCity = new ArrayList<Poi>();
        Map<String, Integer> otherCities = new LinkedHashMap<String, Integer>();
        for (Poi poi : loadPois()) {
            if (!matchesKeyword(poi.name, query.keyword)) {
                continue;
            }
            if (isEmpty(query.city) || query.city.equals(poi.city)) {
                inCity.add(poi);
            } else {
                Integer count = otherCities.get(poi.city);
                otherCities.put(poi.city, count == null ? 1 : count + 1);
            }
        }

        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        int from = query.pageNum * query.pageSize;
        int to = Math.min(from + query.pageSize, inCity.size());
        for (int i = from; i < to; i++) {
            Poi poi = inCity.get(i);
            page.add(new PoiItem(new LatLonPoint(poi.latitude, poi.longitude), poi.name,
                    poi.address));
        }

        List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
        if (inCity.isEmpty()) {
            for (Map.Entry<String, Integer> entry : otherCities.entrySet()) {
                suggestions.add(new SuggestionCity(entry.getKey(), entry.getValue()));
            }
        }
        return new PoiResult(query, page, suggestions);
    }

    private static boolean matchesKeyword(String name, String keyword) {
        if (keyword == null) {
            return true;
        }
        String key = keyword.trim();
        return name.contains(key) || (key.length() > 0 && key.contains(name));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static synchronized List<Poi> loadPois() {
        if (sPois != null) {
            return sPois;
        }
        InputStream in = PoiSearch.class.getResourceAsStream(POI_FILE);
        if (in == null) {
            throw new IllegalStateException(POI_FILE + " is not on the class path");
        }
        List<Poi> pois = new ArrayList<Poi>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                if (f.length < 6) {
                    throw new IllegalStateException("bad line in " + POI_FILE + ": " + line);
                }
                pois.add(new Poi(f[0].trim(), f[1].trim(), Double.parseDouble(f[2].trim()),
                        Double.parseDouble(f[3].trim()), f[4].trim()));
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + POI_FILE, e);
        }
        sPois = Collections.unmodifiableList(pois);
        return sPois;
    }

    /** One line of the POI list. */
    private static final class Poi {
        final String name;
        final String address;
        final double latitude;
        final double longitude;
        final String city;

        Poi(String name, String address, double latitude, double longitude, String city) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
        }
    }

    /** What to search: keyword, category and city, and which page of how many POIs. */
    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize > 0 ? pageSize : 20;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(pageNum, 0);
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
