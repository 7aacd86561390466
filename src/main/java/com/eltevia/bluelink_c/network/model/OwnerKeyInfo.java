/*
 * One car owned by the user, with its shared-key list. getModelName supplies a display name when
 * the model name is missing.
 */
package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import java.util.List;

public class OwnerKeyInfo {
    public String assetId;
    public String carImageUrl;
    public String plateNo;
    public String modelName;
    public String virtualKeyAssetId;
    public List<OwnersKeySharing> sharingList;

    /**
     * A non-empty modelName is returned as is. If modelName is null or "" and virtualKeyAssetId is
     * non-null, the result is modelName followed by the id in parentheses. For example, "" with
     * "K1" gives " (K1)". Otherwise the result is "No Model Name".
     */
    public String getModelName(){
        if(TextUtils.isEmpty(modelName)){
            if(virtualKeyAssetId != null) {
                return modelName + " (" + virtualKeyAssetId + ")";
            }
            else{
                return "No Model Name";
            }
        }
        else{
            return modelName;
        }
    }
}
