/*
 * Holds one profile setup entry whose setup file is kept as Base64 text and exposed to callers as
 * raw bytes.
 */
package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import com.eltevia.bluelink_c.util.Util;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileSetup extends BaseModel {

    /**
     * Defaults to "00" when the category is never set.
     */
    private String category = "00";
    private String fileName;
    private String metaDataVersion;
    private String setupFile;
    private UtcOffsetTimeG2 savedTime;

    /**
     * A null or empty stored string returns null instead of being decoded.
     */
    public byte[] getSetupFile() {
        return TextUtils.isEmpty(this.setupFile) ? null : Util.base64Decode(this.setupFile);
    }

    public void setSetupFile(byte[] setupFile) {
        this.setupFile = Util.base64Encode(setupFile);
    }

}
