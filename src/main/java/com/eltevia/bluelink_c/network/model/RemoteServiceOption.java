/*
 * Public int fields hold one availability code per remote feature, and getAvailableRemote turns
 * such a code into a boolean.
 */
package com.eltevia.bluelink_c.network.model;

public class RemoteServiceOption extends BaseModel{
    public int remoteDoor;
    public int remoteWindow;
    public int remoteCharging;
    public int remotePSD;
    public int remoteIGN;
    public int remoteSunroof;
    public int remoteLight;
    public int remoteClimate;
    public int remoteHorn;
    public int remoteTrunk;

    /**
     * Only exactly 1 counts as available; 0, 2 or any other value returns false.
     */
    public boolean getAvailableRemote(int status){
        return status == 1;
    }

}
