/*
 * Holds four counts of owner and user key share or request activity, on top of whatever
 * DkcCommonResponse carries. Every count is 0 until set.
 */
package com.eltevia.bluelink_c.network.model;

public class BleKeyCountResponse extends DkcCommonResponse {

    private int ownerRequestKeyAcceptCnt;
    private int ownerShareKeyCnt;
    private int userRequestKeyCnt;
    private int userShareKeyAcceptCnt;

    public int getOwnerRequestKeyAcceptCnt() {
        return ownerRequestKeyAcceptCnt;
    }

    public int getOwnerShareKeyCnt() {
        return ownerShareKeyCnt;
    }

    public int getUserRequestKeyCnt() {
        return userRequestKeyCnt;
    }

    public int getUserShareKeyAcceptCnt() {
        return userShareKeyAcceptCnt;
    }

    public void setOwnerRequestKeyAcceptCnt(int ownerRequestKeyAcceptCnt) {
        this.ownerRequestKeyAcceptCnt = ownerRequestKeyAcceptCnt;
    }

    public void setOwnerShareKeyCnt(int ownerShareKeyCnt) {
        this.ownerShareKeyCnt = ownerShareKeyCnt;
    }

    public void setUserRequestKeyCnt(int userRequestKeyCnt) {
        this.userRequestKeyCnt = userRequestKeyCnt;
    }

    public void setUserShareKeyAcceptCnt(int userShareKeyAcceptCnt) {
        this.userShareKeyAcceptCnt = userShareKeyAcceptCnt;
    }


}
