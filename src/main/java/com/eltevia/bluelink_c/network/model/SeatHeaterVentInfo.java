/*
 * Keeps a heat/vent step for each of four seats and converts between them and two packed values.
 * setValues fills all four fields from the first two ints of an array: the first int gives
 * passenger and driver, and the second gives rear right and rear left. getFrontParameter and
 * getRearParameter go the other way, each building one byte from one pair in that same order.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

public class SeatHeaterVentInfo extends BaseModel
{
    private int astSeatHeatState;// 동승석 시트 열선/통풍 단계 상태
    private int drvSeatHeatState;// 운전석 시트 열선/통풍 단계 상태
    private int rlSeatHeatState;// 후석 좌 열선/통풍 단계 상태
    private int rrSeatHeatState;// 후석 우 열선/통풍 단계 상태

    public int getAstSeatHeatState()
    {
        return astSeatHeatState;
    }

    public int getDrvSeatHeatState()
    {
        return drvSeatHeatState;
    }

    /**
     * Each converted state is padded to four digits, passenger first, so converted values 11 and 1
     * give the string 00110001; the byte cast keeps only the low eight bits of the binaryToInteger
     * result.
     */
    public byte getFrontParameter()
    {
        int astHeat = Util.getBinaryInt(astSeatHeatState);
        int drvHeat = Util.getBinaryInt(drvSeatHeatState);
        String bleInfo = String.format("%04d%04d", astHeat, drvHeat);

        return (byte) Util.binaryToInteger(bleInfo);
    }

    /**
     * Same packing as the front pair, with rear right before rear left.
     */
    public byte getRearParameter()
    {
        int rrHeat = Util.getBinaryInt(rrSeatHeatState);
        int rlHeat = Util.getBinaryInt(rlSeatHeatState);
        String bleInfo = String.format("%04d%04d", rrHeat, rlHeat);

        return (byte) Util.binaryToInteger(bleInfo);
    }

    public int getRlSeatHeatState()
    {
        return rlSeatHeatState;
    }

    public int getRrSeatHeatState()
    {
        return rrSeatHeatState;
    }

    public void setAstSeatHeatState(int astSeatHeatState)
    {
        this.astSeatHeatState = astSeatHeatState;
    }

    public void setDrvSeatHeatState(int drvSeatHeatState)
    {
        this.drvSeatHeatState = drvSeatHeatState;
    }

    public void setRlSeatHeatState(int rlSeatHeatState)
    {
        this.rlSeatHeatState = rlSeatHeatState;
    }

    public void setRrSeatHeatState(int rrSeatHeatState)
    {
        this.rrSeatHeatState = rrSeatHeatState;
    }

    public void setValues(int[] pack)
    {
        // A null array throws here; fewer than two ints only logs and returns with all four fields
        // unchanged, and ints past index 1 are ignored.
        if (pack.length < 2)
        {
            LogUtils.logcat(SeatHeaterVentInfo.class.getSimpleName(), "ble 데이터 파싱중 에러");
            return;
        }
        // Slots 0-7 come from the second int and 8-15 from the first, so each string array must
        // hold at least eight entries; the loops fill distinct slots, so their order does not
        // matter.
        String[] ble = new String[16];
        String[] b0 = Util.getBinaryToStringArray(pack[0]);
        String[] b1 = Util.getBinaryToStringArray(pack[1]);
        for (int i = 7; i >= 0; i--)
        {
            ble[i] = b1[i];
        }
        for (int i = 15; i >= 8; i--)
        {
            ble[i] = b0[i - 8];
        }

        astSeatHeatState = Util.binaryToInteger(ble[15] + ble[14] + ble[13] + ble[12]);
        drvSeatHeatState = Util.binaryToInteger(ble[11] + ble[10] + ble[9] + ble[8]);
        rrSeatHeatState = Util.binaryToInteger(ble[7] + ble[6] + ble[5] + ble[4]);
        rlSeatHeatState = Util.binaryToInteger(ble[3] + ble[2] + ble[1] + ble[0]);
    }
}
