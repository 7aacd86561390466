/*
 * A key-sharing entry shown as an Item in a sectioned expandable grid. It holds the other user's
 * details, a period, permissions, up to two virtual keys, a vin and a status string. The Item
 * overrides turn these into display values. User fields fall back to "", the status string maps to
 * numeric codes and an account label, and key names come from device properties. The VIN comes
 * from the first key when present.
 */
package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout.Item;
import com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout.Section;
import com.eltevia.bluelink_c.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OwnersKeySharing extends Item
{
    private int mode;
    private boolean isKey;
    private String requestId;
    private BleKeyPeriod period;
    private KeyShareUserInfo requestUserInfo; //상대방 정보 (이름, 이메일, 전화번호)
    private List<BleKeyPermission> permission;
    /**
     * Starts empty, so the key getters return null instead of failing before setVirtualKey is
     * called.
     */
    private List<VirtualKey> virtualKeys = new ArrayList<>();
    private String vin;
    /**
     * Kept as a string. A null value means "Me" in getAccountType, -1 in getStatus and 2 in
     * getStatusType.
     */
    private String status;

    private Section section;

    /**
     * A key entry with no section: getSection returns null.
     */
    public OwnersKeySharing()
    {
        isKey = true;
    }

    public OwnersKeySharing(Section section,boolean isKey)
    {
        this.section = section;
        this.isKey = isKey;
    }

    @Override
    public int getId()
    {
        // Every instance reports id 0.
        return 0;
    }

    public int getMode()
    {
        return mode;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public BleKeyPeriod getPeriod()
    {
        return period;
    }

    public KeyShareUserInfo getRequestUserInfo()
    {
        return requestUserInfo;
    }

    public List<BleKeyPermission> getPermission()
    {
        return permission;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }

    public void setPeriod(BleKeyPeriod period)
    {
        this.period = period;
    }

    public void setRequestUserInfo(KeyShareUserInfo requestUserInfo)
    {
        this.requestUserInfo = requestUserInfo;
    }

    public void setPermission(List<BleKeyPermission> permission)
    {
        this.permission = permission;
    }

    @Override
    public String getUserPhone()
    {
        // Returns "" rather than null when there is no user info or the number is empty. getName
        // and getUserIdEmail follow the same rule.
        if(requestUserInfo != null)
        {
            String phoneNum = requestUserInfo.getUserPhoneNum();
            if(!TextUtils.isEmpty(phoneNum))
            {
                return phoneNum;
            }
        }
        return "";
    }

    @Override
    public String getName()
    {
        if(requestUserInfo != null)
        {
            String name = requestUserInfo.getUserName();
            if(!TextUtils.isEmpty(name))
            {
                return name;
            }
        }
        return "";
    }

    @Override
    public String getAccountType()
    {
        // Only a null status gives "Me"; any value, even an empty string, gives "User".
        if(status == null)
        {
            return "Me";
        }
        return "User";
    }

    @Override
    public String getUserIdEmail()
    {
        if(requestUserInfo != null)
        {
            String email = requestUserInfo.getUserId();
            if(!TextUtils.isEmpty(email))
            {
                return email;
            }
        }
        return "";
    }

    @Override
    public String getVin()
    {
        // The first key's provider asset id takes precedence. The stored vin is returned only when
        // there are no keys.
        if(getVirtualKey1() == null)
        {
            return vin;
        }
        else
        {
            return getVirtualKey1().asset.providerAssetId;
        }
    }

    @Override
    public int getStatus()
    {
        Logger.v(OwnersKeySharing.class.getSimpleName(), "status=" + status);

        if(status == null)
        {
            return -1;
        }
        else
        {
            // Integer.parseInt throws NumberFormatException for a non-numeric status. "7" gives 7.
            return Integer.parseInt(status);
        }
    }

    @Override
    public int getStatusType()
    {
        Logger.v(OwnersKeySharing.class.getSimpleName(), "status=" + status);

        // The comparison is exact string equality. A null status or "7" gives 2, "4" gives 3, and
        // anything else, such as "5" or " 4", gives 1.
        if(status == null || status.equals("7"))
        {
            return 2;
        }
        if(status.equals("4"))
        {
            return 3;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public String getKeyName1()
    {
        VirtualKey virtualKey = getVirtualKey1();
        if(virtualKey != null)
        {
            // Raw Map from the first key's device. Null properties give "-", and no key at all
            // gives null.
            Map properties = virtualKey.device.properties;
            if(properties != null)
            {
                // The os entry is compared to "a" ignoring case: "a" or "A" reads as Android and
                // any other value as iOS. A missing os entry throws on the equalsIgnoreCase call.
                // For example, os "a" and name "Pixel" give "Android / Pixel".
                return String.format("%s / %s", ((String) properties.get("os")).equalsIgnoreCase("a") ? "Android" : "iOS", properties.get("name"));
            }
            else
            {
                return "-";
            }
        }
        return null;
    }

    @Override
    public String getKeyName2()
    {
        VirtualKey virtualKey = getVirtualKey2();
        if(virtualKey != null)
        {
            // Same rules as getKeyName1, applied to the second key.
            Map properties = virtualKey.device.properties;
            if(properties != null)
            {
                return String.format("%s / %s", ((String) properties.get("os")).equalsIgnoreCase("a") ? "Android" : "iOS", properties.get("name"));
            }
            else
            {
                return "-";
            }
        }
        return null;
    }

    @Override
    public boolean isKey()
    {
        return isKey;
    }

    @Override
    public Section getSection()
    {
        return section;
    }

    public VirtualKey getVirtualKey1()
    {
        // Tolerates a null list, which setVirtualKey can store.
        if(virtualKeys != null && virtualKeys.size() > 0)
        {
            return virtualKeys.get(0);
        }
        return null;
    }

    public VirtualKey getVirtualKey2()
    {
        if(virtualKeys != null && virtualKeys.size() > 1)
        {
            return virtualKeys.get(1);
        }
        return null;
    }

    /**
     * vin and the list are replaced together.
     */
    public void setVirtualKey(String vin, List<VirtualKey> virtualKeys)
    {
        // The list is kept by reference, so later changes by the caller show through
        // getVirtualKey1, getVirtualKey2 and getVin.
        this.vin = vin;
        this.virtualKeys = virtualKeys;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

}
