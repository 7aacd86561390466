/*
 * Holds one vehicle's personalization settings, keyed by VIN, as int codes. Public constants name
 * the allowed codes for each setting, and an enum describes the matching SQLite table columns. The
 * fields are plain get/set pairs with no range checks, so callers compare values against the
 * constants. The enum also defines _index and userId columns that have no field here, while the
 * public reset field has no column.
 */
package com.eltevia.bluelink_c.ui.personalization;

public class Personalization {

    public static final int AUTO_LOCK_OFF = 0;

    public static final int AUTO_LOCK_ENABLE_ON_SPEED = 1; //속도시

    public static final int AUTO_LOCK_ENABLE_ON_SHIFT = 2; //P단 시프트시

    public static final int AUTO_UNLOCK_OFF = 0;

    public static final int AUTO_UNLOCK_VEHICLEOFF = 1; //시동 OFF시

    public static final int AUTO_UNLOCK_SHIFT_TO_P = 2; //P단 시프트시

    /**
     * In the forward safety group the order runs the other way: 0 is the active assist and 2 is
     * off, while in the lock, horn and seat groups 0 means off. A code has meaning only together
     * with its setting.
     */
    public static final int FORWARD_SAFETY_ASSIST= 0; //긴급 제동 보조 설정 시 

    public static final int FORWARD_SAFETY_WARN = 1;

    public static final int FORWARD_SAFETY_OFF = 2;

    public static final int HORN_FEEDBACK_OFF = 0;

    public static final int HORN_FEEDBACK_ON = 1;

    public static final int LANE_FOLLOWING_ASSIST_OFF = 0;

    public static final int LANE_FOLLOWING_ASSIST_ON = 1;


    /**
     * Rear cross-traffic safety follows the same order as forward safety, so 0 is the most active
     * mode rather than off.
     */
    public static final int REAR_CROSS_TRAFFIC_SAFETY_ACTIVE_ASSIST = 0; //후측방 충돌방지 보조

    public static final int REAR_CROSS_TRAFFIC_SAFETY_WARN = 1;

    public static final int REAR_CROSS_TRAFFIC_SAFETY_OFF = 2;

    public static final int RESET_USER_PROFILE_OFF = 0;

    public static final int RESET_USER_PROFILE_ON = 1;

    public static final int SEAT_EASY_ACCESS_OFF = 0;

    public static final int SEAT_EASY_ACCESS_NORMAL = 1;  //EASY ACCESS ON

    public static final int SEAT_EASY_ACCESS_EXTENDED = 2;

    /**
     * For smart cruise, 0 is the fastest response, not off.
     */
    public static final int SMART_CRUISE_RESPONSE_SPEED_FAST = 0;

    public static final int SMART_CRUISE_RESPONSE_SPEED_NORMAL = 1;

    public static final int SMART_CRUISE_RESPONSE_SPEED_SLOW = 2;

    public static final int SMART_TRUNK_TALEGATE_OFF = 0;

    public static final int SMART_TRUNK_TALEGATE__ON = 1;

    public static final int WALK_AWAY_LOCK_OFF = 0;

    public static final int WALK_AWAY_LOCK_ON = 1;

    //WELCOME_MIRROR_LIGHT_ONDOOR_UNLOCK      _OFF 0 , _ON 1
    public static final int WELCOME_MIRROR_LIGHT_ONDOOR_UNLOCK_OFF = 0;
    public static final int WELCOME_MIRROR_LIGHT_ONDOOR_UNLOCK_ON = 1;

    //WELCOME_MIRROR_LIGHT_ONDRIVER_APPROACH      _OFF=0 , _ON=1
    public static final int WELCOME_MIRROR_LIGHT_ONDRIVER_APPROACH_OFF = 0;
    public static final int WELCOME_MIRROR_LIGHT_ONDRIVER_APPROACH_ON = 1;


    /**
     * The largest code defined by any group is 2, so 3 cannot clash with a valid setting in any
     * group here.
     */
    public static final int VALUE_INVALID = 3;


    /**
     * The matching VIN_NUMBER column is TEXT NOT NULL, so a row for this object needs this value
     * set.
     */
    private String vinNumber;
    /**
     * Java gives unset int fields the value 0, which matches each INTEGER column's DEFAULT 0. An
     * unset setting therefore reads as code 0: off for most groups, but assist for forward and
     * rear cross-traffic safety and fast for smart cruise.
     */
    private int autoLock;
    private int autoUnlock;
    private int forwardSafety;

    private int hornFeedback;
    private int laneFollowingAssist;
    private int rearCrossTrafficSafety;
    private int seatEasyAccess;
    private int smartCruiseResponseSpeed;
    private int smartTrunkTailgate;
    private int walkAwayLock;
    private int welcomeMirrorLight_OnDoorUnlock;
    private int welcomeMirrorLight_OnDriverApproach;
    /**
     * reset is public and has no accessor and no enum column; its codes are RESET_USER_PROFILE_OFF
     * and RESET_USER_PROFILE_ON.
     */
    public int reset;

    /**
     * Each constant pairs a column name with its SQLite type clause. The INTEGER PRIMARY KEY
     * AUTOINCREMENT clause on INDEX makes SQLite give each inserted row its own id.
     */
    public enum PersonalizationColumnEnum {

        INDEX("_index", "INTEGER PRIMARY KEY AUTOINCREMENT"),
        USER_ID("userId", "TEXT NOT NULL"),
        VIN_NUMBER("vinNumber", "TEXT NOT NULL"),
        AUTO_LOCK("autoLock", " INTEGER DEFAULT 0 "),
        AUTO_UNLOCK("autoUnlock", " INTEGER DEFAULT 0 "),
        FORWARD_SAFETY("forwardSafety", " INTEGER DEFAULT 0 "),
        HORN_FEEDBACK("hornFeedback", " INTEGER DEFAULT 0 "),
        LANE_FOLLOWING_ASSIST("laneFollowingAssist", " INTEGER DEFAULT 0 "),
        REAR_CROSS_TRAFFIC_SAFETY("rearCrossTrafficSafety", " INTEGER DEFAULT 0 "),
        SEAT_EASY_ACCESS("seatEasyAccess", " INTEGER DEFAULT 0 "),
        SMART_CRUISE_RESPONSE_SPEED("smartCruiseResponseSpeed", " INTEGER DEFAULT 0 "),
        SMART_TRUNK_TAILGATE("smartTrunkTailgate", " INTEGER DEFAULT 0 "),
        WALK_AWAY_LOCK("walkAwayLock", " INTEGER DEFAULT 0 "),
        WELCOME_MIRROR_LIGHT_ON_DOOR_UNLOCK("welcomeMirrorLight_OnDoorUnlock", " INTEGER DEFAULT 0 "),
        WELCOME_MIRROR_LIGHT_ON_DRIVER_APPROACH("welcomeMirrorLight_OnDriverApproach", " INTEGER DEFAULT 0 ");

        private String columnName;
        private String columnType;

        PersonalizationColumnEnum(String columnName, String columnType) {

            this.columnName = columnName;
            this.columnType = columnType;
        }

        public String getColumnName() {
            return columnName;
        }

        /**
         * The column name is wrapped in single quotes and joined directly to the type string.
         * AUTO_LOCK yields 'autoLock' INTEGER DEFAULT 0 , with spaces supplied by the type string,
         * while USER_ID yields 'userId'TEXT NOT NULL with no space between the two parts.
         */
        public String getCreateQueryString() {

            return "'" + columnName + "'" + columnType;
        }


    }


    /**
     * Getters return the stored code as is; a value outside the group's constants is passed
     * through unchanged.
     */
    public int getAutoLock() {
        return autoLock;
    }

    public int getAutoUnlock() {
        return autoUnlock;
    }

    public int getForwardSafety() {
        return forwardSafety;
    }

    public int getHornFeedback() {
        return hornFeedback;
    }

    public int getLaneFollowingAssist() {
        return laneFollowingAssist;
    }

    public int getRearCrossTrafficSafety() {
        return rearCrossTrafficSafety;
    }

    public int getSeatEasyAccess() {
        return seatEasyAccess;
    }

    public int getSmartCruiseResponseSpeed() {
        return smartCruiseResponseSpeed;
    }

    public int getSmartTrunkTailgate() {
        return smartTrunkTailgate;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public int getWalkAwayLock() {
        return walkAwayLock;
    }

    public int getWelcomeMirrorLight_OnDoorUnlock() {
        return welcomeMirrorLight_OnDoorUnlock;
    }

    public int getWelcomeMirrorLight_OnDriverApproach() {
        return welcomeMirrorLight_OnDriverApproach;
    }

    /**
     * Setters accept any int, including VALUE_INVALID or numbers outside every group, so range
     * rules are left to the caller.
     */
    public void setAutoLock(int autoLock) {
        this.autoLock = autoLock;
    }

    public void setAutoUnlock(int autoUnlock) {
        this.autoUnlock = autoUnlock;
    }

    public void setForwardSafety(int forwardSafety) {
        this.forwardSafety = forwardSafety;
    }

    public void setHornFeedback(int hornFeedback) {
        this.hornFeedback = hornFeedback;
    }

    public void setLaneFollowingAssist(int laneFollowingAssist) {
        this.laneFollowingAssist = laneFollowingAssist;
    }

    public void setRearCrossTrafficSafety(int rearCrossTrafficSafety) {
        this.rearCrossTrafficSafety = rearCrossTrafficSafety;
    }

    public void setSeatEasyAccess(int seatEasyAccess) {
        this.seatEasyAccess = seatEasyAccess;
    }

    public void setSmartCruiseResponseSpeed(int smartCruiseResponseSpeed) {
        this.smartCruiseResponseSpeed = smartCruiseResponseSpeed;
    }

    public void setSmartTrunkTailgate(int smartTrunkTailgate) {
        this.smartTrunkTailgate = smartTrunkTailgate;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public void setWalkAwayLock(int walkAwayLock) {
        this.walkAwayLock = walkAwayLock;
    }

    public void setWelcomeMirrorLight_OnDoorUnlock(int welcomeMirrorLight_OnDoorUnlock) {
        this.welcomeMirrorLight_OnDoorUnlock = welcomeMirrorLight_OnDoorUnlock;
    }

    public void setWelcomeMirrorLight_OnDriverApproach(int welcomeMirrorLight_OnDriverApproach) {
        this.welcomeMirrorLight_OnDriverApproach = welcomeMirrorLight_OnDriverApproach;
    }
}
