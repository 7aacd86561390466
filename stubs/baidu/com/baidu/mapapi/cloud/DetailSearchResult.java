// Stand-in for the Baidu map SDK: the result of a cloud detail search, read from the service's JSON answer (its status code).
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSearchResult {

    /** The service's status code; 0 means success. */
    public int status;

    public DetailSearchResult() {
    }

    /** Reads the status; throws when the answer has none. */
    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
    }
}
