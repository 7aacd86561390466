// Stand-in for the Baidu search SDK: searches the stand-in's place list (PoiData) nearby or in a city and posts one page of results to the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final double EARTH_RADIUS_M = 6371008.8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Releases the search: later searches deliver no result. */
    public void destroy() {
        listener = null;
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places whose name, category or address contain the keyword, within the radius of the
     * centre, nearest first. False, and no result, without a keyword or a centre.
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || isEmpty(option.keyword) || option.location == null) {
            return false;
        }
        List<PoiData.Entry> found = new ArrayList<>();
        for (PoiData.Entry entry : PoiData.ENTRIES) {
            if (entry.matches(option.keyword)
                    && distanceMetres(option.location, entry.location) <= option.radius) {
                found.add(entry);
            }
        }
        final LatLng centre = option.location;
        found.sort(Comparator.comparingDouble(e -> distanceMetres(centre, e.location)));
        deliver(page(found, option.pageNum, option.pageCapacity));
        return true;
    }

    /**
     * Places of the city whose name, category or address contain the keyword. False, and no
     * result, without a city or a keyword.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || isEmpty(option.city) || isEmpty(option.keyword)) {
            return false;
        }
        List<PoiData.Entry> found = new ArrayList<>();
        for (PoiData.Entry entry : PoiData.ENTRIES) {
            if (entry.inCity(option.city) && entry.matches(option.keyword)) {
                found.add(entry);
            }
        }
        deliver(page(found, option.pageNum, option.pageCapacity));
        return true;
    }

    /** RESULT_NOT_FOUND when nothing matched or the page lies past the last one. */
    private static PoiResult page(List<PoiData.Entry> found, int pageNum, int pageCapacity) {
        int capacity = pageCapacity > 0 ? pageCapacity : 10;
        int total = found.size();
        int pages = (total + capacity - 1) / capacity;
        List<PoiInfo> poiInfos = new ArrayList<>();
        int from = pageNum * capacity;
        for (int i = Math.max(from, 0); i < Math.min(from + capacity, total); i++) {
            poiInfos.add(found.get(i).toPoiInfo());
        }
        SearchResult.ERRORNO error = poiInfos.isEmpty()
                ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR;
        return new PoiResult(error, total, pageNum, pages, capacity, poiInfos);
    }

    private void deliver(final PoiResult result) {
        final OnGetPoiSearchResultListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(() -> target.onGetPoiResult(result));
    }

    /** Great-circle distance (haversine). */
    static double distanceMetres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
