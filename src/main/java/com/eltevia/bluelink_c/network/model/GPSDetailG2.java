/*
 * Holds one GPS reading: accuracy, coordinates, heading, an ignition flag, speed, a time string
 * and a header date, each read and written through plain accessors. The heading can also be built
 * from two raw values. Their binary strings are joined, first value first, and the joined string
 * is read back as a single integer.
 */
package com.eltevia.bluelink_c.network.model;

import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

public class GPSDetailG2 extends BaseModel {
    private AccuracyG2 accuracy;
    private CoordG2 coord;
    private int head;
    private boolean ign3;
    private VelocityG2 speed;
    private String time;
    /**
     * Has a getter but no setter in this class.
     */
    private String headerDate;

    public AccuracyG2 getAccuracy() {
        return accuracy;
    }

    public CoordG2 getCoord() {
        return coord;
    }

    public int getHead() {
        return head;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public VelocityG2 getSpeed() {
        return speed;
    }

    public String getTime() {
        return time;
    }

    public boolean isIgn3() {
        return ign3;
    }

    public void setAccuracy(AccuracyG2 accuracy) {
        this.accuracy = accuracy;
    }

    public void setCoord(CoordG2 coord) {
        this.coord = coord;
    }

    public void setHead(int head) {
        this.head = head;
    }

    /**
     * Only the first two entries are used, and headBytes[0] supplies the leading binary digits.
     * Shorter arrays are logged and return early, which leaves head unchanged. A null array throws
     * at the length check.
     */
    public void setHead(int[] headBytes) {
        if (headBytes.length < 2) {
            LogUtils.logcat(GPSDetailG2.class.getSimpleName(), "ble 데이터 파싱중 에러");
            return;
        }
        this.head = Util.binaryToInteger(Util.getBinaryToString(headBytes[0]) + Util.getBinaryToString(headBytes[1]));
    }

    public void setIgn3(boolean ign3) {
        this.ign3 = ign3;
    }

    public void setSpeed(VelocityG2 speed) {
        this.speed = speed;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
