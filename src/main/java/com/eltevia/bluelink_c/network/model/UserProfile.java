/*
 * Holds a vehicle-setting profile. Gson reads it from flat dotted JSON keys, and it can also be
 * packed into, or unpacked from, single bytes. Each getValueN and setValueN pair covers one group:
 * 1 is driver assistance, 2 is door and trunk locking, 3 is smart trunk and seat/steering, 4 is
 * welcome mirror light, 5 is automatic air cleaning. getValueN builds an eight-character string of
 * two-digit fields for Util.binaryToByte. setValueN splits an int with Util.getBinaryToStringArray
 * and reads pairs of indexes.
 */
package com.eltevia.bluelink_c.network.model;

import com.google.gson.annotations.SerializedName;
import com.eltevia.bluelink_c.util.Util;

import java.util.Date;

/**
 * 사용자 프로파일 정보 응답
 */
public class UserProfile extends BaseModel {

    /**
     * Gson treats each SerializedName value as one literal JSON key, dots included, so these match
     * flat keys and not nested objects.
     */
    @SerializedName("setting.usm.seatSteeringWheel")
    private int seat_Steering;

    @SerializedName("setting.usm.driverAssistance.drivingAssist.laneFollowingAssist")
    private int drivingAssist_LaneFollowingAssist;

    @SerializedName("setting.usm.driverAssistance.blindSpotSafety")
    private int blindSpotSafety;

    @SerializedName("setting.usm.driverAssistance.forwardSafety")
    private int forwardSafety;

    @SerializedName("setting.usm.driverAssistance.SCCResponsiveness")
    private int sccResponsiveness;

    //도어 및 트렁크
    @SerializedName("setting.usm.doorTrunk.autoLock")
    private int door_Trunk_AutoLock;

    @SerializedName("setting.usm.doorTrunk.autoUnlock")
    private int door_Trunk_AutoUnLock;

    @SerializedName("setting.usm.doorTrunk.walkAwayLock")
    private int door_Trunk_WalkAwayLock;

    @SerializedName("setting.usm.doorTrunk.hornFeedback")
    private int door_Trunk_HornFeedBack;

    //트렁크 오토 오픈 윈도우 스마트 트렁크
    @SerializedName("setting.usm.doorTrunk.smartTrunkTailgate")
    private int door_Trunk_SmartTrunk;

    //웰컴 미러 라이트
    @SerializedName("setting.usm.welcomeMirrorLight.enableonDriverApproach")
    private int welcomeMirror_Light_Enable_on_Driver_Approach;

    @SerializedName("setting.usm.welcomeMirrorLight.enableonDoorUnlock")
    private int welcomeMirror_Light_Enable_on_Door_Unlock;

    /**
     * Seconds since the epoch, since getUnixTimeDate multiplies it by 1000. A value of 0 means
     * unset there.
     */
    @SerializedName("unixTimeStamp")
    private long unixTimeStamp;

    /**
     * Transient, so Gson neither reads nor writes this field or the other two transient ones
     * below. profileIndex is not transient, so Gson handles it under its field name.
     */
    private transient int reset_Vehicle_Setting; //프로파일 세팅값 설정이 있지만 앱에는 적용할 필요 없음.
    private int profileIndex; //프로파일 index
    private transient int automatic_Air_cleaning;
    private transient int version;

    /**
     * Each field passes through Util.getBinaryInt and is then formatted with %02d, so a result of
     * 1 becomes "01" and a result of 10 stays "10".
     */
    public byte getValue2() {
        final int bit1 = Util.getBinaryInt(door_Trunk_AutoLock);
        final int bit2 = Util.getBinaryInt(door_Trunk_AutoUnLock);
        final int bit3 = Util.getBinaryInt(door_Trunk_WalkAwayLock);
        final int bit4 = Util.getBinaryInt(door_Trunk_HornFeedBack);

        // Auto lock fills the leftmost pair and horn feedback the rightmost. For example, results
        // 1, 0, 1, 1 give "01000101". Every result must stay below 100, or the string grows past
        // eight characters.
        return Util.binaryToByte(String.format("%02d%02d%02d%02d",bit1,bit2,bit3,bit4));
    }

    public byte getValue3(){
        final int bit1 = Util.getBinaryInt(door_Trunk_SmartTrunk);
        final int bit2 = Util.getBinaryInt(seat_Steering);
        
        // The four leading zeros leave only smart trunk and seat/steering in the low half. For
        // example, results 1 and 10 give "00000110".
        return Util.binaryToByte(String.format("0000%02d%02d",bit1, bit2));
    }

    public byte getValue4(){
        final int bit1 = Util.getBinaryInt(welcomeMirror_Light_Enable_on_Door_Unlock);
        final int bit2 = Util.getBinaryInt(welcomeMirror_Light_Enable_on_Driver_Approach);

        // Uses the same layout as getValue3. For example, results 10 and 1 give "00001001".
        return Util.binaryToByte(String.format("0000%02d%02d",bit1,bit2));
    }

    /**
     * automatic_Air_cleaning is assigned only in setValue5. If setValue5 never ran, this packs
     * getBinaryInt of 0.
     */
    public byte getValue5(){
        final int bit1 = Util.getBinaryInt(automatic_Air_cleaning);
        return Util.binaryToByte(String.format("000000%02d",bit1));
    }

    /**
     * Overwrites all four door/trunk fields at once. Auto lock, which getValue2 writes leftmost,
     * comes from indexes 7 and 6. The array needs at least eight entries.
     */
    public void setValue2(int value2) {
        String[] array = Util.getBinaryToStringArray(value2);
        door_Trunk_AutoLock = Util.binaryToInteger(array[7]+array[6]);
        door_Trunk_AutoUnLock = Util.binaryToInteger(array[5]+array[4]);
        door_Trunk_WalkAwayLock = Util.binaryToInteger(array[3]+array[2]);
        door_Trunk_HornFeedBack = Util.binaryToInteger(array[1]+array[0]);
    }

    /**
     * Reads only indexes 3 down to 0, matching the zero upper half that getValue3 writes.
     */
    public void setValue3(int value3) {
        String[] array = Util.getBinaryToStringArray(value3);
        door_Trunk_SmartTrunk = Util.binaryToInteger(array[3] + array[2]);
        seat_Steering = Util.binaryToInteger(array[1] + array[0]);
    }

    /**
     * Reverse of getValue4: door unlock from indexes 3/2, driver approach from 1/0. Indexes above
     * 3 are ignored.
     */
    public void setValue4(int value4) {
        String[] array = Util.getBinaryToStringArray(value4);
        welcomeMirror_Light_Enable_on_Door_Unlock = Util.binaryToInteger(array[3] + array[2]);
        welcomeMirror_Light_Enable_on_Driver_Approach = Util.binaryToInteger(array[1] + array[0]);
    }

    /**
     * The int is widened into the long field, so this setter can only store values within int
     * range.
     */
    public void setUnixTimeStamp(int unixTimeStamp) {
        this.unixTimeStamp = unixTimeStamp;
    }
    public void setWelcomeMirror_Light_Enable_on_Driver_Approach(int welcomeMirror_Light_Enable_on_Driver_ApproachValue){
        welcomeMirror_Light_Enable_on_Driver_Approach =welcomeMirror_Light_Enable_on_Driver_ApproachValue;
    }
    public int getWelcomeMirror_Light_Enable_on_Driver_Approach(){
        return welcomeMirror_Light_Enable_on_Driver_Approach;
    }
    public void setWelcomeMirror_Light_Enable_on_Door_Unlock(int welcomeMirror_Light_Enable_on_Door_UnlockValue){
        welcomeMirror_Light_Enable_on_Door_Unlock = welcomeMirror_Light_Enable_on_Door_UnlockValue;
    }
    public int getWelcomeMirror_Light_Enable_on_Door_Unlock(){
        return welcomeMirror_Light_Enable_on_Door_Unlock;
    }

    public void setDrivingAssist_LaneFollowingAssist(int drivingAssist_LaneFollowingAssist) {
        this.drivingAssist_LaneFollowingAssist = drivingAssist_LaneFollowingAssist;
    }

    public void setBlindSpotSafety(int blindSpotSafety) {
        this.blindSpotSafety = blindSpotSafety;
    }

    public void setSccResponsiveness(int sccResponsiveness) {
        this.sccResponsiveness = sccResponsiveness;
    }

    public void setDoor_Trunk_AutoLock(int door_Trunk_AutoLock) {
        this.door_Trunk_AutoLock = door_Trunk_AutoLock;
    }

    public void setDoor_Trunk_AutoUnLock(int door_Trunk_AutoUnLock) {
        this.door_Trunk_AutoUnLock = door_Trunk_AutoUnLock;
    }

    public void setDoor_Trunk_WalkAwayLock(int door_Trunk_WalkAwayLock) {
        this.door_Trunk_WalkAwayLock = door_Trunk_WalkAwayLock;
    }

    public void setDoor_Trunk_HornFeedBack(int door_Trunk_HornFeedBack) {
        this.door_Trunk_HornFeedBack = door_Trunk_HornFeedBack;
    }

    public void setSeat_Steering(int seat_Steering) {
        this.seat_Steering = seat_Steering;
    }

    public void setDoor_Trunk_SmartTrunk(int door_Trunk_SmartTrunk) {
        this.door_Trunk_SmartTrunk = door_Trunk_SmartTrunk;
    }

    /**
     * SCC responsiveness takes indexes 7/6, lane following 5/4, forward safety 3/2 and blind spot
     * 1/0. Each pair is joined with the higher index first.
     */
    public void setValue1(int value) {
        String[] array = Util.getBinaryToStringArray(value);
        sccResponsiveness = Util.binaryToInteger(array[7]+array[6]);
        drivingAssist_LaneFollowingAssist = Util.binaryToInteger(array[5]+array[4]);
        forwardSafety = Util.binaryToInteger(array[3]+array[2]);
        blindSpotSafety = Util.binaryToInteger(array[1]+array[0]);
    }

    /**
     * SCC responsiveness comes first, matching setValue1, which reads it from indexes 7/6. For
     * example, results 0, 1, 1, 0 give "00010100".
     */
    public byte getValue1() {
        final int bit1 = Util.getBinaryInt(sccResponsiveness);
        final int bit2 = Util.getBinaryInt(drivingAssist_LaneFollowingAssist);
        final int bit3 = Util.getBinaryInt(forwardSafety);
        final int bit4 = Util.getBinaryInt(blindSpotSafety);
        return Util.binaryToByte(String.format("%02d%02d%02d%02d",bit1,bit2,bit3,bit4));
    }

    /**
     * Only indexes 1 and 0 are read, matching the single pair that getValue5 writes after six
     * zeros.
     */
    public void setValue5(int value) {
        String[] array = Util.getBinaryToStringArray(value);
        automatic_Air_cleaning = Util.binaryToInteger(array[1]+array[0]);
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setReset_Vehicle_Setting(int reset_Vehicle_Setting) {
        this.reset_Vehicle_Setting = reset_Vehicle_Setting;
    }

    public void setProfileIndex(int profileIndex) {
        this.profileIndex = profileIndex;
    }

    public int getSeat_Steering() {
        return seat_Steering;
    }

    public int getDrivingAssist_LaneFollowingAssist() {
        return drivingAssist_LaneFollowingAssist;
    }

    public int getBlindSpotSafety() {
        return blindSpotSafety;
    }

    public int getSccResponsiveness() {
        return sccResponsiveness;
    }

    public int getDoor_Trunk_AutoLock() {
        return door_Trunk_AutoLock;
    }

    public int getDoor_Trunk_AutoUnLock() {
        return door_Trunk_AutoUnLock;
    }

    public int getDoor_Trunk_WalkAwayLock() {
        return door_Trunk_WalkAwayLock;
    }

    public int getDoor_Trunk_HornFeedBack() {
        return door_Trunk_HornFeedBack;
    }

    public int getDoor_Trunk_SmartTrunk() {
        return door_Trunk_SmartTrunk;
    }

    public int getVersion() {
        return version;
    }

    public int getReset_Vehicle_Setting() {
        return reset_Vehicle_Setting;
    }

    public int getProfileIndex() {
        return profileIndex;
    }

    /**
     * Returns null for 0 rather than the epoch itself. Otherwise seconds are scaled to
     * milliseconds, so 60 gives a Date 60000 ms after the epoch.
     */
    public Date getUnixTimeDate() {
        Date date = null;
        if (unixTimeStamp != 0l) {
            date = new Date(unixTimeStamp * 1000l);
        }
        return date;
    }

    public long getUnixTimeStamp() {
        return unixTimeStamp;
    }

    public int getForwardSafety() {
        return forwardSafety;
    }

    public void setForwardSafety(int forwardSafety) {
        this.forwardSafety = forwardSafety;
    }
}
