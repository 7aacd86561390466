package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SVMVhcErr extends BaseModel {

    private int errCode; // 0: entire , 2, 4, 8, 16, 32: each camera error
    /**
     * Camera positions come as names here, but as int codes in SVMVhcLocRes.
     */
    private String[] errCamPos; // "front", "left", "center", "right", "rear"

}
