/*
 * Holds climate values (air control, temperature, defrost, heating1), engine and deicer codes,
 * auth info, a phone number, an ignition duration and a SeatHeaterVentInfo. Every member is a
 * plain accessor except getHeating1BleValue, which turns the heating1 code into a single byte.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.Util;

public class SpRemoteStart extends BaseModel {
    private int airCtrl;
    private AirTempG2 airTemp;
    private SpSvcAuth authInfo;
    private boolean defrost;
    /**
     * deicer and engine are transient, so Java serialization skips them; their accessors still
     * work on the in-memory value.
     */
    private transient int deicer;
    private transient int engine;
    private int heating1;
    private int ims;
    private String phoneNo;
    /**
     * Defaults to 1 rather than 0 when never set.
     */
    private int igniOnDuration = 1;
    private SeatHeaterVentInfo seatHeaterVentInfo;

    public int getAirCtrl()
    {
        return airCtrl;
    }

    public AirTempG2 getAirTemp()
    {
        return airTemp;
    }

    public SpSvcAuth getAuthInfo()
    {
        return authInfo;
    }

    public int getDeicer()
    {
        return deicer;
    }

    public int getEngine()
    {
        return engine;
    }

    public int getHeating1()
    {
        return heating1;
    }

    public byte getHeating1BleValue()
    {
        // Both flags start at 0, so any heating1 other than 1, 2 or 3, including the default 0,
        // leaves both off.
        int front = 0;
        int rear = 0;

        // 1: 두 비트 모두, 2: 앞 비트만, 3: 뒤 비트만
        if (heating1 == 1)
        {
            front = 1;
            rear = 1;
        } else if (heating1 == 2)
        {
            front = 1;
        } else if (heating1 == 3)
        {
            rear = 1;
        }
        int f = Util.getBinaryInt(front);
        int r = Util.getBinaryInt(rear);
        // The string is four zeros followed by front and then rear, each padded to two digits;
        // converted values 1 and 0 give 00000100, and the byte cast keeps the low eight bits.
        String bleData = String.format("0000%02d%02d", f, r);
        return (byte) Util.binaryToInteger(bleData);
    }

    public int getIgniOnDuration()
    {
        return igniOnDuration;
    }

    public int getIms()
    {
        return ims;
    }

    public String getPhoneNo()
    {
        return phoneNo;
    }

    public SeatHeaterVentInfo getSeatHeaterVentInfo()
    {
        return seatHeaterVentInfo;
    }

    public boolean isDefrost()
    {
        return defrost;
    }

    public void setAirCtrl(int airCtrl)
    {
        this.airCtrl = airCtrl;
    }

    public void setAirTemp(AirTempG2 airTemp)
    {
        this.airTemp = airTemp;
    }

    public void setAuthInfo(SpSvcAuth authInfo)
    {
        this.authInfo = authInfo;
    }

    public void setDefrost(boolean defrost)
    {
        this.defrost = defrost;
    }

    public void setDeicer(int deicer)
    {
        this.deicer = deicer;
    }

    public void setEngine(int engine)
    {
        this.engine = engine;
    }

    public void setHeating1(int heating1)
    {
        this.heating1 = heating1;
    }

    public void setIgniOnDuration(int igniOnDuration)
    {
        this.igniOnDuration = igniOnDuration;
    }

    public void setIms(int ims)
    {
        this.ims = ims;
    }

    public void setPhoneNo(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }

    public void setSeatHeaterVentInfo(SeatHeaterVentInfo seatHeaterVentInfo)
    {
        this.seatHeaterVentInfo = seatHeaterVentInfo;
    }
}
