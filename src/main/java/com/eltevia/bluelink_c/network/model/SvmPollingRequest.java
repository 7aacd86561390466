/*
 * Holds seven string values for a polling request, including position as Lat and Lon text, with no
 * parsing or validation. Unset fields stay null.
 */
package com.eltevia.bluelink_c.network.model;

public class SvmPollingRequest
{
    /**
     * Field names mix upper-case starts (CCID, Lat, Lon, ReqBreak, SID, ServiceNo) with the
     * lower-case svcSID, and accessor names follow each spelling.
     */
    private String CCID;
    private String Lat;
    private String Lon;
    private String ReqBreak;
    private String SID;
    private String ServiceNo;
    private String svcSID;

    public String getCCID()
    {
        return CCID;
    }

    public String getLat()
    {
        return Lat;
    }

    public String getLon()
    {
        return Lon;
    }

    public String getReqBreak()
    {
        return ReqBreak;
    }

    public String getSID()
    {
        return SID;
    }

    public String getServiceNo()
    {
        return ServiceNo;
    }

    public String getSvcSID()
    {
        return svcSID;
    }

    public void setCCID(String CCID)
    {
        this.CCID = CCID;
    }

    /**
     * The parameter lat differs from the field Lat only by case, so the plain assignment needs no
     * this.
     */
    public void setLat(String lat)
    {
        Lat = lat;
    }

    public void setLon(String lon)
    {
        Lon = lon;
    }

    public void setReqBreak(String reqBreak)
    {
        ReqBreak = reqBreak;
    }

    public void setSID(String SID)
    {
        this.SID = SID;
    }

    public void setServiceNo(String serviceNo)
    {
        ServiceNo = serviceNo;
    }

    public void setSvcSID(String svcSID)
    {
        this.svcSID = svcSID;
    }
}
