/*
 * Holds a result code together with a transaction id and a URI string, as set. The code is an int
 * that reads 0 when unset, and this class gives no meaning to any value; the strings read null
 * until set.
 */
package com.eltevia.bluelink_c.network.model;

public class SvcResResult extends BaseModel
{
    private int serviceResultCode;
    private String serviceTID;
    private String serviceURI;

    public int getServiceResultCode()
    {
        return serviceResultCode;
    }

    public String getServiceTID()
    {
        return serviceTID;
    }

    public String getServiceURI()
    {
        return serviceURI;
    }

    public void setServiceResultCode(int serviceResultCode)
    {
        this.serviceResultCode = serviceResultCode;
    }

    public void setServiceTID(String serviceTID)
    {
        this.serviceTID = serviceTID;
    }

    public void setServiceURI(String serviceURI)
    {
        this.serviceURI = serviceURI;
    }
}
