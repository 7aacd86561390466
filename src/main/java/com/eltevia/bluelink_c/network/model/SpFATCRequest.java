/*
 * Bundles an HvacInfo with an SpSvcRequest; both are held by reference, start null and are
 * returned exactly as set.
 */
package com.eltevia.bluelink_c.network.model;

public class SpFATCRequest extends BaseModel
{
    private HvacInfo hvacInfo;
    private SpSvcRequest spSvcRequest;

    public HvacInfo getHvacInfo()
    {
        return hvacInfo;
    }

    public SpSvcRequest getSpSvcRequest()
    {
        return spSvcRequest;
    }

    public void setHvacInfo(HvacInfo hvacInfo)
    {
        this.hvacInfo = hvacInfo;
    }

    public void setSpSvcRequest(SpSvcRequest spSvcRequest)
    {
        this.spSvcRequest = spSvcRequest;
    }
}
