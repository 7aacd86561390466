/*
 * Picks virtual keys out of an array by comparing their asset, device or user identifiers with
 * given values. The two lookup methods compare through isEquals, which ignores hyphens and case,
 * and return the first match or null. getVirtualKeys uses plain case-insensitive comparison and
 * collects every match into a new list. All three skip keys whose asset is null.
 */
package com.eltevia.bluelink_c.util;

import android.text.TextUtils;

import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.constant.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class VirtualKeysUtil {

    /**
     * Returns the first key whose asset.id matches AssetId, so "ab-12" matches "AB12". The array
     * must be non-null because its length is logged first. AssetId and each asset.id must be
     * non-null for isEquals.
     */
    public static VirtualKey getVirtualKeyByAssetId(VirtualKey[] VirtualKeys,String AssetId) {

        Logger.d("Util", "assetId:" + AssetId + " VirtualKeys size=" + VirtualKeys.length);
        for (VirtualKey virtualKey : VirtualKeys) {

            if (virtualKey.asset != null) {
                if (isEquals(virtualKey.asset.id, AssetId)) {
                    Logger.v("Util" , "virtualKey.asset.id=" + virtualKey.asset.id + " assetId=" + AssetId);
                    return virtualKey;
                } else {
                    Logger.v("Util"  , "asset.id=" + virtualKey.asset.id + " assetId=" + AssetId + "\t==> 같은 assetId 아님");
                }
            } else {
                Logger.v("Util", "sdkVirtualKey.asset is null");
            }
        }

        return null;
    }

    /**
     * Matches the vehicle through asset.providerAssetId, then the device through device.id. If
     * either input is empty, null is returned before the array is read.
     */
    public static VirtualKey getVirtualKeyByDeviceId(VirtualKey[] VirtualKeys, String DkcVirtualKeyAssetId , String myDeviceID) {
        Logger.v("Util", "getVirtualKeyByDeviceId()");
        if(TextUtils.isEmpty(DkcVirtualKeyAssetId)) return null;
        if(TextUtils.isEmpty(myDeviceID)) return null;

        Logger.d("Util"  , "DkcVirtualKeyAssetId:" + DkcVirtualKeyAssetId+ "\tmyDeviceID:" + myDeviceID + " VirtualKeyArrayList size=" + VirtualKeys.length);

        for (VirtualKey virtualKey : VirtualKeys) {
            if (virtualKey.asset != null) {
                String sdkKeyVin = virtualKey.asset.providerAssetId;
                // device is read with no null check, so every key that has an asset must also
                // carry a device.
                String sdkDeviceId = virtualKey.device.id;
                Logger.v("Util", "sdkKeyVin asset.providerAssetId=" + sdkKeyVin +
                        "\tsdkDeviceId=" + sdkDeviceId + " status :" + virtualKey.status);
                if (isEquals(DkcVirtualKeyAssetId, sdkKeyVin)) {
                    if (isEquals(myDeviceID, sdkDeviceId)) {
                        Logger.v("Util" , "dkcVin=" + DkcVirtualKeyAssetId + " sdkVin=" + sdkKeyVin
                                + "\tsdkDeviceId=" + sdkDeviceId + "\t==> 같은 차 - 내 키");
                        return virtualKey;
                    } else {
                        Logger.v("Util" , "dkcVin=" + DkcVirtualKeyAssetId + " sdkVin=" + sdkKeyVin
                                + "\tsdkDeviceId=" + sdkDeviceId + "\t==> 같은 차 - 내 키 아님");
                    }

                } else {
                    Logger.v("Util" , "dkcVin=" + DkcVirtualKeyAssetId + " sdkVin=" + sdkKeyVin +
                            "\t==> 같은 차 아님");
                }
            } else {
                Logger.v("Util"  ,"sdkVirtualKey.asset is null");
            }
        }

        return null;
    }

    /**
     * Returns all keys whose user and vehicle both match, or an empty list. The caller's user id
     * gets a brand suffix: user "u1" becomes "u1_UVO" when AppConfig.isUvo is true, otherwise
     * "u1_BL".
     */
    public static List<VirtualKey> getVirtualKeys(VirtualKey[] VirtualKeys, String DkcVirtualKeyUserId , String DkcVirtualKeyAssetId) {

        String brandStr = "BL";
        if(AppConfig.isUvo) brandStr = "UVO";
        String myUserId = String.format("%s_%s", DkcVirtualKeyUserId, brandStr);

        List<VirtualKey> matchedVirtualKeys = new ArrayList<>();

        for (VirtualKey virtualKey : VirtualKeys) {

            if (virtualKey.asset != null) {
                // user is read with no null check, so every key that has an asset must carry a
                // user.
                String sdkKeyUserId = virtualKey.user.providerUserId;
                String sdkKeyVin = virtualKey.asset.providerAssetId;

                String assetId = DkcVirtualKeyAssetId;
                String userId = myUserId;

                // Unlike isEquals, equalsIgnoreCase keeps hyphens, so "AB-1" does not match "AB1"
                // here. DkcVirtualKeyAssetId must be non-null.
                if (!(userId != null && userId.equalsIgnoreCase(sdkKeyUserId) &&
                        assetId.equalsIgnoreCase(sdkKeyVin))) continue;
                matchedVirtualKeys.add(virtualKey);
            }
        }
        return matchedVirtualKeys;
    }

    /**
     * Removes every hyphen from both strings, then compares ignoring case, so "KMH-1234" equals
     * "kmh1234". Neither argument may be null.
     */
    public static boolean isEquals(String paramA, String paramB) {
        return paramA.replace("-", "").equalsIgnoreCase(paramB.replace("-", ""));
    }

}
