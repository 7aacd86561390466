// Stand-in for the Baidu map SDK: receives cloud search, reverse geocoding and detail results with their status code.
package com.baidu.mapapi.cloud;

public interface CloudListener {

    void onGetSearchResult(CloudSearchResult result, int error);

    void onGetCloudRgcResult(CloudRgcResult result, int error);

    void onGetDetailSearchResult(DetailSearchResult result, int error);
}
