// Stand-in for the Baidu map SDK: the cloud query interface that the project's CloudSearchClient implements.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {

    void setCloudListener(CloudListener listener);

    boolean searchCloud(String searchParams);

    boolean searchDetail(String uid);

    boolean reverseGeocode(String searchParams);
}
