/*
 * Holds owner info, vehicle text fields and a list of VirtualKey entries, of which only the first
 * two can be read. plateNo and virtualKeyAssetId are public fields with no accessors.
 */
package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import com.obteria.keystoneapi.models.VirtualKey;

import java.util.ArrayList;
import java.util.List;

public class SharedKey
{
    private String carImageUrl;
    private KeyShareUserInfo ownerUserInfo;
    public String plateNo;
    private String vehicleAlias;
    private String vehicleModelNm;
    private String vin;
    public String virtualKeyAssetId;
    /**
     * Starts as an empty list, but setVirtualKey may replace it with null, which both key getters
     * tolerate.
     */
    private List<VirtualKey> virtualKeys = new ArrayList<>();

    public String getCarImageUrl()
    {
        return carImageUrl;
    }

    public KeyShareUserInfo getOwnerUserInfo()
    {
        return ownerUserInfo;
    }

    /**
     * TextUtils.isEmpty is true for null or an empty string, so this never returns null; the
     * model-name getter does the same.
     */
    public String getVehicleAlias()
    {
        if (TextUtils.isEmpty(vehicleAlias))
        {
            return "";
        }
        return vehicleAlias;
    }

    public String getVehicleModelNm()
    {
        if (TextUtils.isEmpty(vehicleModelNm))
        {
            return "";
        }
        return vehicleModelNm;
    }

    public String getVin()
    {
        return vin;
    }

    /**
     * With a one-entry list this returns that entry while getVirtualKey2 returns null; entries
     * past index 1 cannot be reached through these getters.
     */
    public VirtualKey getVirtualKey1()
    {
        if (virtualKeys != null && virtualKeys.size() > 0)
            return virtualKeys.get(0);
        return null;

    }

    public VirtualKey getVirtualKey2()
    {
        if (virtualKeys != null && virtualKeys.size() > 1)
            return virtualKeys.get(1);
        return null;
    }

    public void setCarImageUrl(String carImageUrl)
    {
        this.carImageUrl = carImageUrl;
    }

    public void setOwnerUserInfo(KeyShareUserInfo ownerUserInfo)
    {
        this.ownerUserInfo = ownerUserInfo;
    }

    public void setVehicleAlias(String vehicleAlias)
    {
        this.vehicleAlias = vehicleAlias;
    }

    public void setVehicleModelNm(String vehicleModelNm)
    {
        this.vehicleModelNm = vehicleModelNm;
    }

    public void setVin(String vin)
    {
        this.vin = vin;
    }

    public void setVirtualKey(List<VirtualKey> virtualKeys)
    {
        this.virtualKeys = virtualKeys;
    }
}
