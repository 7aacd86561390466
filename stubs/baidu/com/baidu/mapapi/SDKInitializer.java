// Stand-in for the Baidu map SDK: SDK start-up, which has nothing to set up here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    /** Nothing to load or check in the stand-in. */
    public static void initialize(Context context) {
    }
}
