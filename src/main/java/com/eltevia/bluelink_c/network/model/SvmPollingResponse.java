/*
 * Holds the fields of a polling result: return and result codes, an error code, an image string,
 * camera geometry lists, GPS details, and door, trunk and side-mirror states. SID, ServiceNo and
 * svcSID use the same names as in SvmPollingRequest. Every accessor passes values through
 * unchanged, so unset lists and strings are null, ints are 0 and booleans are false.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class SvmPollingResponse extends BaseModel
{
    /**
     * List getters return the stored list itself, so any change a caller makes to it shows up in
     * this object; no list is copied or checked for size.
     */
    private List<Integer> boundaryArea;
    private DoorOpenStatusG2 doorOpen;
    private List<Integer> errCamPos;
    /**
     * errCode is an int while resCode and RetCode are separate strings, and nothing here relates
     * the three.
     */
    private int errCode;
    private List<GPSDetailG2> gpsDetail;
    private List<Float> installAngle;
    private String resCode;
    private String RetCode;
    private String SID;
    private String ServiceNo;
    private boolean sidemirrorOpen;
    private String svcSID;
    /**
     * The image is held as one string, and no decoding is done here.
     */
    private String svmImage;
    private boolean trunkOpen;
    private List<Float> validAngleofView;

    public List<Integer> getBoundaryArea()
    {
        return boundaryArea;
    }

    public DoorOpenStatusG2 getDoorOpen()
    {
        return doorOpen;
    }

    public List<Integer> getErrCamPos()
    {
        return errCamPos;
    }

    public int getErrCode()
    {
        return errCode;
    }

    public List<GPSDetailG2> getGpsDetail()
    {
        return gpsDetail;
    }

    public List<Float> getInstallAngle()
    {
        return installAngle;
    }

    public String getResCode()
    {
        return resCode;
    }

    public String getRetCode()
    {
        return RetCode;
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

    public String getSvmImage()
    {
        return svmImage;
    }

    public List<Float> getValidAngleofView()
    {
        return validAngleofView;
    }

    public boolean isSidemirrorOpen()
    {
        return sidemirrorOpen;
    }

    public boolean isTrunkOpen()
    {
        return trunkOpen;
    }

    public void setBoundaryArea(List<Integer> boundaryArea)
    {
        this.boundaryArea = boundaryArea;
    }

    public void setDoorOpen(DoorOpenStatusG2 doorOpen)
    {
        this.doorOpen = doorOpen;
    }

    public void setErrCamPos(List<Integer> errCamPos)
    {
        this.errCamPos = errCamPos;
    }

    public void setErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public void setGpsDetail(List<GPSDetailG2> gpsDetail)
    {
        this.gpsDetail = gpsDetail;
    }

    public void setInstallAngle(List<Float> installAngle)
    {
        this.installAngle = installAngle;
    }

    public void setResCode(String resCode)
    {
        this.resCode = resCode;
    }

    /**
     * The field RetCode differs from the parameter only in case, so no this is needed.
     */
    public void setRetCode(String retCode)
    {
        RetCode = retCode;
    }

    public void setSID(String SID)
    {
        this.SID = SID;
    }

    public void setServiceNo(String serviceNo)
    {
        ServiceNo = serviceNo;
    }

    public void setSidemirrorOpen(boolean sidemirrorOpen)
    {
        this.sidemirrorOpen = sidemirrorOpen;
    }

    public void setSvcSID(String svcSID)
    {
        this.svcSID = svcSID;
    }

    public void setSvmImage(String svmImage)
    {
        this.svmImage = svmImage;
    }

    public void setTrunkOpen(boolean trunkOpen)
    {
        this.trunkOpen = trunkOpen;
    }

    /**
     * Note the lower-case "of" in validAngleofView; the accessor names follow that spelling.
     */
    public void setValidAngleofView(List<Float> validAngleofView)
    {
        this.validAngleofView = validAngleofView;
    }
}
