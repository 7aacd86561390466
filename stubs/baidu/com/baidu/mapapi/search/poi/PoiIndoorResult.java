// Stand-in for the Baidu search SDK: a result kind the stand-in never produces (PoiIndoorResult), a parameter type of the listener.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {

    public PoiIndoorResult() {
    }
}
