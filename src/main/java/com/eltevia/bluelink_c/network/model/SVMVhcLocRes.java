/*
 * Holds camera error info, open states, GPS detail, viewing geometry and a Base64 image, which
 * callers read through two getters as raw text or as decoded bytes.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SVMVhcLocRes extends BaseModel {

    private int errCode; // 0: entire , 2, 4, 8, 16, 32: each camera error
    private int[] errCamPos; // 0: front, 1: left, 3: center, 5: right, 7: rear
    private boolean trunkOpen;
    private boolean sidemirrorOpen;
    private DoorOpenStatusG2 doorOpen;

    private String svmImage;
    private int[] boundaryArea;
    private float[] installAngle;
    private float[] validAngleofView;
    private GPSDetailG2 gpsDetail;
    /**
     * Lombok generates no accessors for isDummy, so code reads and writes the public field
     * directly.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    public boolean isDummy = false;
    /**
     * Returns the stored Base64 text unchanged, because getSvmImage below replaces the Lombok
     * getter and decodes instead.
     */
    public String getSvmImageString() {
        return svmImage;
    }

    /**
     * The string "0" returns null; any other value, null included, goes straight to
     * Util.base64Decode.
     */
    public byte[] getSvmImage() {
        return "0".equals(svmImage) ? null : Util.base64Decode(this.svmImage);
    }
}
