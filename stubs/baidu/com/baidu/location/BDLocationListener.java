// Stand-in for the Baidu location SDK: the older listener interface for position fixes.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
