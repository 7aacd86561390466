// Stand-in for the Baidu search SDK: one page of POI search results with paging counts.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final int totalPoiNum;
    private final int currentPageNum;
    private final int totalPageNum;
    private final int currentPageCapacity;
    private final List<PoiInfo> allPoi;

    PoiResult(ERRORNO error, int totalPoiNum, int currentPageNum, int totalPageNum,
              int currentPageCapacity, List<PoiInfo> allPoi) {
        this.error = error;
        this.totalPoiNum = totalPoiNum;
        this.currentPageNum = currentPageNum;
        this.totalPageNum = totalPageNum;
        this.currentPageCapacity = currentPageCapacity;
        this.allPoi = allPoi;
    }

    /** Matches over all pages. */
    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    /** 0-based number of this page. */
    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    /** Places per page, as the search option asked. */
    public int getCurrentPageCapacity() {
        return currentPageCapacity;
    }

    /** The places of this page. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
