/*
 * Holds one setup metadata entry whose metadata file is kept as Base64 text and exposed to callers
 * as raw bytes.
 */
package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import com.eltevia.bluelink_c.util.Util;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileSetupMetaData extends BaseModel {

    private String category;
    private String metaDataVersion;
    private String metaDatafile;

    /**
     * A null or empty stored string returns null instead of being decoded.
     */
    public byte[] getMetaDatafile() {
        return TextUtils.isEmpty(this.metaDatafile) ? null : Util.base64Decode(this.metaDatafile);
    }

    public void setMetaDatafile(byte[] metaDatafile) {
        this.metaDatafile = Util.base64Encode(metaDatafile);
    }
}
