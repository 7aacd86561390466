/*
 * Maps an int TMS code to TmsEnum and keeps a tmsUseYn string as set.
 */
package com.eltevia.bluelink_c.network.model;

public class TMSInfo extends DkcCommonResponse
{
    private int TMS;
    private String tmsUseYn;

    /**
     * 1 gives AVNT and 2 gives AVC; any other value, including the default 0, gives NONE.
     */
    public TmsEnum getTMS()
    {
        if (TMS == 1)
        {
            return TmsEnum.AVNT;
        } else if (TMS == 2)
        {
            return TmsEnum.AVC;
        } else
        {
            return TmsEnum.NONE;
        }
    }

    public String getTmsUseYn()
    {
        return tmsUseYn;
    }

    public void setTmsUseYn(String tmsUseYn)
    {
        this.tmsUseYn = tmsUseYn;
    }

    public enum TmsEnum
    {
        NONE, AVNT, AVC
    }
}
