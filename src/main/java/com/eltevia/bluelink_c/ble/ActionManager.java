/*
 * Builds the fixed 134-byte frames the phone sends to the vehicle over BLE and parses the 134-byte
 * frames that come back. On the sending side, each makeAction_* method wraps a makeParam_* payload
 * in an Action. That Action's string id, name and int type all come from one action constant. A
 * payload holds direction byte 0, a parameter-length byte and parameters from index 2, and Util
 * adds a CRC16 last. On the receiving side, each parser first keeps only the last 134 bytes
 * through changePayloadSize, then lets preParsingResponse check CRC, direction, result and error
 * code in bytes 0 to 4, and only then reads fields from index 5. The class keeps no mutable state;
 * everything it holds is a constant.
 */
package com.eltevia.bluelink_c.ble;

import com.obteria.keystoneapi.models.Action;
import com.obteria.keystoneapi.models.Permission;
import com.obteria.keystoneapi.models.Policy;
import com.eltevia.bluelink_c.network.model.AccuracyG2;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.BaseModel;
import com.eltevia.bluelink_c.network.model.BatStatus;
import com.eltevia.bluelink_c.network.model.BatterySignalReferenceValue;
import com.eltevia.bluelink_c.network.model.BleSendUserData;
import com.eltevia.bluelink_c.network.model.CoordG2;
import com.eltevia.bluelink_c.network.model.DistanceTypeG2;
import com.eltevia.bluelink_c.network.model.DoorOpenStatusG2;
import com.eltevia.bluelink_c.network.model.DtcAutocareStatus;
import com.eltevia.bluelink_c.network.model.GPSDetailG2;
import com.eltevia.bluelink_c.network.model.Odometer;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.PressureTypeG2;
import com.eltevia.bluelink_c.network.model.SeatHeaterVentInfo;
import com.eltevia.bluelink_c.network.model.SeatHeaterVentOption;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.TirePressures;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.VehicleStatusG2;
import com.eltevia.bluelink_c.network.model.VehicleStatusInfo;
import com.eltevia.bluelink_c.network.model.VelocityG2;
import com.eltevia.bluelink_c.network.model.WindowOpenStatus;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ActionManager {
    /**
     * Groups the int codes 0 to 3 under one name. The builders that take an int signal write it as
     * a single byte, so each of these values reaches the vehicle unchanged. The constants are
     * static, so they are read as ActionManager.SignalValue.ON without an instance of the inner
     * class.
     */
    public class SignalValue{
        public final static int OFF = 0;
        public final static int ON = 1;
        public final static int AUTO_CLOSE = 2;
        public final static int STOP = 3;
    }

    /**
     * Size of every frame, sent or received. The makeParam_* builders allocate exactly this many
     * bytes, and changePayloadSize cuts received data down to it. Any byte a builder does not set
     * stays zero, which is how empty parameter slots and the unused tails of short strings are
     * filled.
     */
    private static final int ACTION_PACKET_LENGTH = 134;
    /**
     * Equals the number of bytes from index 2 through index 67, the last odometer byte (67 - 2 + 1
     * = 66). The vehicle status parsers read the DTC/autocare bytes at 71 and 72 only when the
     * reply's length byte is greater than this.
     */
    private static final int INDEX_UNTIL_ODOMETER = 66;  //오도미터 전까지 인덱스 값

    /**
     * Action type numbers. Each builder passes its constant twice: as the Action's string id (type
     * 7 becomes "7") and as its int type. getActionName turns most of these values into a fixed
     * upper-case name.
     */
    public final static int ACTIVE_DOOR_UNLOCK = 1;
    public final static int ACTIVE_DOOR_LOCK= 2;
    public final static int PASSIVE_DOOR_UNLOCK = 3;
    public final static int PASSIVE_DOOR_LOCK = 4;
    public final static int ACTIVE_ENGINE_START = 5;
    public final static int PASSIVE_ENGINE_START = 6;
    public final static int ACTIVE_ENGINE_STOP = 10000;
    public final static int HORN_AND_LIGHT = 7;
    public final static int LIGHTS = 8;
    public final static int ACTIVE_TRUNK_UNLOCK = 9;
    public final static int PASSIVE_TRUNK_UNLOCK = 10;
    public final static int ACTIVE_WINDOW_CONTROL = 11;
    public final static int ACTIVE_SUNROOF_CONTROL = 12;
    public final static int TIME_AND_DATE = 13;
    public final static int ACTIVE_PSD_OPEN = 14;
    public final static int ACTIVE_PSD_CLOSE = 15;

    public final static int PASSIVE_PSD_OPEN = 16;
    public final static int PASSIVE_PSD_CLOSE = 17;

    /**
     * Types from 129 upward cover status, preference, profile, photo and notification exchanges.
     * They share the int space with the command types below 18, so a new constant must not collide
     * with any value already in use.
     */
    public final static int ACTIVE_VEHICLE_STATUS = 129;
    public final static int PASSIVE_VEHICLE_STATUS = 130;
    public final static int SET_PREFERENCE_BY_PHONE = 131;
    public final static int SET_USER_AND_PHONE_NAME_BY_PHONE = 132;
    public final static int START_PHONE_CALIBRATION = 133;
    public final static int PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION = 136;
    public final static int ACTIVE_USER_PROFILE = 134;
    public final static int PASSIVE_USER_PROFILE = 135;
    public final static int USER_PHOTO = 137;
    public final static int USER_PROFILE_INDEX_FOR_BIND_UNBIND = 138;

    public final static int REGION_NOTIFICATION = 139;
    public final static int POWER_SAVING_INFORMATION = 140;
    /**
     * Has the same value, 133, as START_PHONE_CALIBRATION. Any switch on the type can list only
     * one of the two, and getActionName resolves both to "START_PHONE_CALIBRATION".
     */
    public final static int PASSIVE_PHONE_CALIBRATION = 133;

    /**
     * Readable labels with spaces and mixed case. getActionName does not use them; it returns the
     * upper-case constant-style names, so the Actions built here never carry these strings.
     */
    public static final String NAME_ACTIVE_DOOR_UNLOCK = "Active Door Unlock";
    public static final String NAME_ACTIVE_DOOR_LOCK = "Active Door Lock";
    public static final String NAME_PASSIVE_DOOR_UNLOCK = "Passive Door Unlock";
    public static final String NAME_PASSIVE_DOOR_LOCK = "Passive Door Lock";
    public static final String NAME_PASSIVE_ENGINE_START = "Passive Engine Start";
    public static final String NAME_ACTIVE_ENGINE_START = "Active Engine Start";
    public static final String NAME_HORN_AND_LIGHT = "Horn and Light";
    public static final String NAME_LIGHTS = "Lights";
    public static final String NAME_ACTIVE_TRUNK_UNLOCK = "Active Trunk Unlock";
    public static final String NAME_PASSIVE_TRUNK_UNLOCK = "Passive Trunk Unlock";
    public static final String NAME_ACTIVE_WINDOW_CONTROL = "Active Window Control";
    public static final String NAME_ACTIVE_SUNROOF_CONTROL = "Active Sunroof Control";
    public static final String NAME_PSD_OPEN = "PSD Open";
    public static final String NAME_PSD_CLOSE = "PSD Close";

    public static final String NAME_PASSIVE_PSD_OPEN = "Passive PSD Open";
    public static final String NAME_PASSIVE_PSD_CLOSE = "Passive PSD Close";

    /**
     * Sends msg to LogUtils under the tag "ActionManager", the class's simple name.
     */
    private static void logcat(String msg){
        LogUtils.logcat(ActionManager.class.getSimpleName(), msg);
    }

    /**
     * 액션
     */
    public static Action makeAction_ACTIVE_ENGINE_START_EV(SpRemoteStart spRemoteStart) {
        // Sent with type POWER_SAVING_INFORMATION (140) and the name "POWER_SAVING_INFORMATION"
        // rather than as ACTIVE_ENGINE_START. The vehicle therefore receives the EV start
        // parameters under that action. spRemoteStart must be non-null, because the parameter
        // builder reads its fields without a check.
        return new Action(POWER_SAVING_INFORMATION+"", getActionName(POWER_SAVING_INFORMATION),
                makeParam_ACTIVE_ENGINE_START_EV(spRemoteStart), POWER_SAVING_INFORMATION);
    }
    /**
     * The parameter builder dereferences both arguments: spRemoteStart for every field and tmuOpt
     * for its seat heater option. Neither may be null, or building the Action throws
     * NullPointerException.
     */
    public static Action makeAction_ACTIVE_ENGINE_START(SpRemoteStart spRemoteStart, TmuInfo tmuOpt) {
        return new Action(ACTIVE_ENGINE_START+"", getActionName(ACTIVE_ENGINE_START),
                makeParam_ACTIVE_ENGINE_START(spRemoteStart, tmuOpt), ACTIVE_ENGINE_START);
    }

    /**
     * Door lock, door unlock, PSD open and PSD close all produce the same zero-length parameter
     * bytes before the CRC. Only the action type inside the Action tells the vehicle which command
     * is meant.
     */
    public static Action makeAction_ACTIVE_DOOR_LOCK(){
        return new Action(ACTIVE_DOOR_LOCK+"", getActionName(ACTIVE_DOOR_LOCK),
                makeParam_ACTIVE_DOOR_LOCK(), ACTIVE_DOOR_LOCK);
    }

    public static Action makeAction_ACTIVE_DOOR_UNLOCK(){
        return new Action(ACTIVE_DOOR_UNLOCK+"", getActionName(ACTIVE_DOOR_UNLOCK),
                makeParam_ACTIVE_DOOR_UNLOCK(), ACTIVE_DOOR_UNLOCK);
    }

    /**
     * signal is narrowed to one byte in the payload, so only its low 8 bits are sent. For example,
     * 258 arrives as 2.
     */
    public static Action makeAction_HORN_AND_LIGHT(int signal){
        return new Action(HORN_AND_LIGHT+"", getActionName(HORN_AND_LIGHT),
                makeParam_HORN_AND_LIGHT(signal), HORN_AND_LIGHT);
    }

    /**
     * Same one-byte signal layout as the horn and light command; only the action type differs.
     */
    public static Action makeAction_LIGHTS(int signal){
        return new Action(LIGHTS+"", getActionName(LIGHTS),
                makeParam_LIGHTS(signal), LIGHTS);
    }

    /**
     * isTrunk becomes the open flag that the parameter builder copies into both of its parameter
     * bytes.
     */
    public static Action makeAction_ACTIVE_TRUNK_UNLOCK(boolean isTrunk){
        return new Action(ACTIVE_TRUNK_UNLOCK+"", getActionName(ACTIVE_TRUNK_UNLOCK),
                makeParam_ACTIVE_TRUNK_UNLOCK(isTrunk), ACTIVE_TRUNK_UNLOCK);
    }

    /**
     * The window signal is narrowed to one byte in the same way as the horn signal.
     */
    public static Action makeAction_ACTIVE_WINDOW_CONTROL(int signal){
        return new Action(ACTIVE_WINDOW_CONTROL+"", getActionName(ACTIVE_WINDOW_CONTROL),
                makeParam_ACTIVE_WINDOW_CONTROL(signal), ACTIVE_WINDOW_CONTROL);
    }

    /**
     * true is sent as parameter byte 1 and false as 0.
     */
    public static Action makeAction_ACTIVE_SUNROOF_CONTROL(boolean isOpen){
        return new Action(ACTIVE_SUNROOF_CONTROL+"", getActionName(ACTIVE_SUNROOF_CONTROL),
                makeParam_ACTIVE_SUNROOF_CONTROL(isOpen), ACTIVE_SUNROOF_CONTROL);
    }

    /**
     * The current time is read while the payload is built, so the frame carries the moment of
     * construction, not the moment of sending.
     */
    public static Action makeAction_TIME_AND_DATE(){
        return new Action(TIME_AND_DATE+"", getActionName(TIME_AND_DATE),
                makeParam_TIME_AND_DATE(), TIME_AND_DATE);
    }

    /**
     * Gets an empty-parameter payload identical to the door lock one, but the name and type of PSD
     * open.
     */
    public static Action makeAction_ACTIVE_PSD_OPEN(){
        return new Action(ACTIVE_PSD_OPEN+"", getActionName(ACTIVE_PSD_OPEN),
                makeParam_ACTIVE_PSD_OPEN(), ACTIVE_PSD_OPEN);
    }
    /**
     * Zero-length payload like PSD open; only the type (15) distinguishes them.
     */
    public static Action makeAction_ACTIVE_PSD_CLOSE(){
        return new Action(ACTIVE_PSD_CLOSE+"", getActionName(ACTIVE_PSD_CLOSE),
                makeParam_ACTIVE_PSD_CLOSE(), ACTIVE_PSD_CLOSE);
    }

    /**
     * Declares one parameter byte, which is left at zero.
     */
    public static Action makeAction_ACTIVE_VEHICLE_STATUS(){
        return new Action(ACTIVE_VEHICLE_STATUS+"", getActionName(ACTIVE_VEHICLE_STATUS),
                makeParam_ACTIVE_VEHICLE_STATUS(), ACTIVE_VEHICLE_STATUS);
    }

    /**
     * A null preference still yields an Action, with parameter length 0 and none of the five
     * setting bytes filled.
     */
    public static Action makeAction_SET_PREFERENCE_BY_PHONE(PassiveActionPreference passiveActionPreference){
        return new Action(SET_PREFERENCE_BY_PHONE+"", getActionName(SET_PREFERENCE_BY_PHONE),
                makeParam_SET_PREFERENCE_BY_PHONE(passiveActionPreference), SET_PREFERENCE_BY_PHONE);
    }

    /**
     * A null bleSendUserData yields a zero-length parameter. Otherwise all 126 bytes of device id,
     * user name, phone name and CCSP id are packed in.
     */
    public static Action makeAction_SET_USER_AND_PHONE_NAME_BY_PHONE(BleSendUserData bleSendUserData){
        return new Action(SET_USER_AND_PHONE_NAME_BY_PHONE+"", getActionName(SET_USER_AND_PHONE_NAME_BY_PHONE),
                makeParam_SET_USER_AND_PHONE_NAME_BY_PHONE(bleSendUserData), SET_USER_AND_PHONE_NAME_BY_PHONE);
    }

    /**
     * value is narrowed to one byte: 0 and 1 pass unchanged, while 256 would become 0.
     */
    public static Action makeAction_START_PHONE_CALIBRATION(int value){
        return new Action(START_PHONE_CALIBRATION+"", getActionName(START_PHONE_CALIBRATION),
                makeParam_START_PHONE_CALIBRATION(value), START_PHONE_CALIBRATION);
    }

    /**
     * isOn becomes 1 or 0 in the single parameter byte.
     */
    public static Action makeAction_PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION(boolean isOn){
        return new Action(PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION+"", getActionName(PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION),
                makeParam_PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION(isOn), PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION);
    }

    /**
     * Uses ACTIVE_USER_PROFILE (134) as the type. A null profile sends only a zero length byte
     * with no time, values or version.
     */
    public static Action makeAction_USER_PROFILE(UserProfile userProfile){
        return new Action(ACTIVE_USER_PROFILE+"", getActionName(ACTIVE_USER_PROFILE),
                makeParam_USER_PROFILE(userProfile), ACTIVE_USER_PROFILE);
    }

    /**
     * The payload declares a 16-byte parameter (0x10), and all sixteen of those bytes are zero.
     */
    public static Action makeAction_USER_PHOTO(){
        return new Action(USER_PHOTO+"", getActionName(USER_PHOTO),
                makeParam_USER_PHOTO(), USER_PHOTO);
    }

    /**
     * 액션 정책
     */
    public static List<Action> makePolicyActionList (){
        // Lists the eight active commands that a policy grants permission for. Their parameter
        // payloads are null because these Actions only name permissions; nothing in this method
        // builds frames from them.
        List<Action> list = new ArrayList<>();
        list.add(new Action(ActionManager.ACTIVE_DOOR_UNLOCK+"", getActionName(ActionManager.ACTIVE_DOOR_UNLOCK),
                null, ActionManager.ACTIVE_DOOR_UNLOCK));
        list.add(new Action(ActionManager.ACTIVE_DOOR_LOCK+"", getActionName(ActionManager.ACTIVE_DOOR_LOCK),
                null, ActionManager.ACTIVE_DOOR_LOCK));
        list.add(new Action(ActionManager.ACTIVE_ENGINE_START+"", getActionName(ActionManager.ACTIVE_ENGINE_START),
                null, ActionManager.ACTIVE_ENGINE_START));
        list.add(new Action(ActionManager.HORN_AND_LIGHT+"", getActionName(ActionManager.HORN_AND_LIGHT),
                null, ActionManager.HORN_AND_LIGHT));
        list.add(new Action(ActionManager.LIGHTS+"", getActionName(ActionManager.LIGHTS),
                null, ActionManager.LIGHTS));
        list.add(new Action(ActionManager.ACTIVE_TRUNK_UNLOCK+"", getActionName(ActionManager.ACTIVE_TRUNK_UNLOCK),
                null, ActionManager.ACTIVE_TRUNK_UNLOCK));
        list.add(new Action(ActionManager.ACTIVE_WINDOW_CONTROL+"", getActionName(ActionManager.ACTIVE_WINDOW_CONTROL),
                null, ActionManager.ACTIVE_WINDOW_CONTROL));
        list.add(new Action(ActionManager.ACTIVE_SUNROOF_CONTROL+"", getActionName(ActionManager.ACTIVE_SUNROOF_CONTROL),
                null, ActionManager.ACTIVE_SUNROOF_CONTROL));

        return list;
    }

    /**Action타입과 액션리스트로 Policy만드는 함수*/
    public static Policy makePolicy(String policyName, List<Action> actionList){
        // A null or empty list returns null rather than a policy with no permissions, so callers
        // must check the result before using it.
        if(actionList == null || actionList.size() == 0){
            return null;
        }
        // Creates one Permission per Action, in list order, so the array length always equals the
        // list size.
        Permission[] permissions = new Permission[actionList.size()];
        for(int i=0 ;i<actionList.size(); i++){
            permissions[i] = new Permission(actionList.get(i));
        }
        return new Policy(policyName, permissions);
    }

    public static String getActionName(int actionType){
        // Types without a case below keep this empty default and come back as "". Examples are
        // TIME_AND_DATE (13), PASSIVE_PSD_OPEN (16), PASSIVE_PSD_CLOSE (17) and
        // REGION_NOTIFICATION (139), so makeAction_TIME_AND_DATE builds an Action with an empty
        // name.
        String actionName = "";
        switch (actionType){
            case ACTIVE_DOOR_UNLOCK:
                actionName = "ACTIVE_DOOR_UNLOCK";
                break;
            case ACTIVE_DOOR_LOCK:
                actionName = "ACTIVE_DOOR_LOCK";
                break;
            case PASSIVE_DOOR_UNLOCK:
                actionName = "PASSIVE_DOOR_UNLOCK";
                break;
            case PASSIVE_DOOR_LOCK:
                actionName = "PASSIVE_DOOR_LOCK";
                break;
            case ACTIVE_ENGINE_START:
                actionName = "ACTIVE_ENGINE_START";
                break;
            case PASSIVE_ENGINE_START:
                actionName = "PASSIVE_ENGINE_START";
                break;
            case ACTIVE_ENGINE_STOP:
                actionName = "ACTIVE_ENGINE_STOP";
                break;
            case HORN_AND_LIGHT:
                actionName = "HORN_AND_LIGHT";
                break;
            case LIGHTS:
                actionName = "LIGHTS";
                break;
            case ACTIVE_TRUNK_UNLOCK:
                actionName = "ACTIVE_TRUNK_UNLOCK";
                break;
            case PASSIVE_TRUNK_UNLOCK:
                actionName = "PASSIVE_TRUNK_UNLOCK";
                break;
            case ACTIVE_WINDOW_CONTROL:
                actionName = "ACTIVE_WINDOW_CONTROL";
                break;
            case ACTIVE_SUNROOF_CONTROL:
                actionName = "ACTIVE_SUNROOF_CONTROL";
                break;
            case ACTIVE_PSD_OPEN:
                actionName = "ACTIVE_PSD_OPEN";
                break;
            case ACTIVE_PSD_CLOSE:
                actionName = "ACTIVE_PSD_CLOSE";
                break;
            case ACTIVE_VEHICLE_STATUS:
                actionName = "ACTIVE_VEHICLE_STATUS";
                break;
            case PASSIVE_VEHICLE_STATUS:
                actionName = "PASSIVE_VEHICLE_STATUS";
                break;
            case SET_PREFERENCE_BY_PHONE:
                actionName = "SET_PREFERENCE_BY_PHONE";
                break;
            case SET_USER_AND_PHONE_NAME_BY_PHONE:
                actionName = "SET_USER_AND_PHONE_NAME_BY_PHONE";
                break;
            // Also reached by PASSIVE_PHONE_CALIBRATION, which shares the value 133.
            case START_PHONE_CALIBRATION:
                actionName = "START_PHONE_CALIBRATION";
                break;
            case ACTIVE_USER_PROFILE:
                actionName = "ACTIVE_USER_PROFILE";
                break;
            case PASSIVE_USER_PROFILE:
                actionName = "PASSIVE_USER_PROFILE";
                break;
            case PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION:
                actionName = "PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION";
                break;
            case USER_PHOTO:
                actionName = "USER_PHOTO";
                break;
            case USER_PROFILE_INDEX_FOR_BIND_UNBIND:
                actionName = "USER_PROFILE_INDEX_FOR_BIND_UNBIND";
                break;
            // Also the name of the EV engine start Action, because
            // makeAction_ACTIVE_ENGINE_START_EV sends that action under this type.
            case POWER_SAVING_INFORMATION:
                actionName = "POWER_SAVING_INFORMATION";
                break;
        }
        return actionName;
    }


    /**수신 데이터를 뒤에서부터 134바이트 페이로드로 잘라내는 처리**/
    public static byte[] changePayloadSize(byte[] data){
        // A 134-byte input is returned as the same array, not a copy. Parsers only read from it,
        // so the caller's array is never changed.
        if(data.length == ACTION_PACKET_LENGTH){
            logcat("페이로드길이 134 임");
            return data;
        }

        // Longer input keeps only its last 134 bytes: for 140 bytes, startIndex is 6 and bytes 6
        // to 139 become indices 0 to 133. The precondition is at least 134 bytes; shorter input
        // makes startIndex negative, and the first read throws ArrayIndexOutOfBoundsException.
        byte[] tempData = new byte[ACTION_PACKET_LENGTH];
        int startIndex = data.length-ACTION_PACKET_LENGTH;

        for(int i=0; i<tempData.length; i++){
            tempData[i] = data[startIndex+i];
        }
        return tempData;
    }

    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////파라미터////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * 콜백 응답 데이터 (결과, 에러코드)
     * */
    public static byte[] makeBasicCallBackData(boolean isSuccess, int errorCode) {
        // Reply frame built by the phone: direction 0x02, length 3 (one result byte plus two error
        // bytes), then result at index 2 and the error code at 3 and 4.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x02;
        payload[1] = (byte)0x03;
        payload[2] = (byte)(isSuccess ? 1 : 0);
        // ByteBuffer writes the int big-endian, so its array indices 2 and 3 hold the low 16 bits.
        // errorCode 0x1234 becomes 00 00 12 34, giving payload[3] = 0x12 and payload[4] = 0x34.
        // Higher bits are dropped, so 0x10005 goes out as 0x0005.
        byte[] errorCodeByte = ByteBuffer.allocate(4).putInt(errorCode).array();
        payload[3] = errorCodeByte[2];
        payload[4] = errorCodeByte[3];
        // The CRC is computed over the fully filled payload and then written back by set_CRC16.
        // Each builder in this class follows this as its last step; any byte changed afterwards
        // would no longer match the checksum.
        Util.set_CRC16(payload, Util.calculate_CRC16("makeBasicCallBackData", payload));
        return payload;
    }

    /**
     * Active Door Lock
     * */

    private static byte[] makeParam_ACTIVE_DOOR_LOCK() {
        // Direction 0 with length 0: the command carries no parameters, and every byte before the
        // CRC is zero.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;
        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_DOOR_LOCK", payload));
        return payload;
    }

    /**
     * Active Door Unlock
     * */
    private static byte[] makeParam_ACTIVE_DOOR_UNLOCK() {
        // Byte-for-byte the same as the door lock payload; the action type alone makes it an
        // unlock.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;
        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_DOOR_UNLOCK", payload));
        return payload;
    }

    /**
     * 사용자 프로파일 송수신
     * */
    private static byte[] makeParam_USER_PROFILE(UserProfile userProfile) {
        // Length starts at 0, so a null profile still produces a well-formed empty frame.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;
        if(userProfile != null){
            // The four time bytes from convertUnixTimeToBytes go to indices 2 to 5 in the order
            // that method returns them; no reordering happens here.
            byte[] currentTimeByte = Util.convertUnixTimeToBytes(userProfile.getUnixTimeStamp());
            LogUtils.logcat("makeParam_USER_PROFILE","userProfile.getUnixTimeStamp() : "+userProfile.getUnixTimeStamp());
            LogUtils.logcat("makeParam_USER_PROFILE","currentTimeByte : " + currentTimeByte);
            // 0x0D = 13 parameter bytes: 4 time bytes (indices 2-5), 5 value bytes (6-10) and 4
            // version bytes (11-14).
            payload[1] = (byte)0x0D;
            payload[2] = currentTimeByte[0];
            payload[3] = currentTimeByte[1];
            payload[4] = currentTimeByte[2];
            payload[5] = currentTimeByte[3];

            LogUtils.logcat("makeParam_USER_PROFILE","time[0] : " + (currentTimeByte[0] & 0xFF));
            LogUtils.logcat("makeParam_USER_PROFILE","time[1] : " + (currentTimeByte[1] & 0xFF));
            LogUtils.logcat("makeParam_USER_PROFILE","time[2] : " +  (currentTimeByte[2] & 0xFF));
            LogUtils.logcat("makeParam_USER_PROFILE","time[3] : " +  (currentTimeByte[3] & 0xFF));

            // Each of the five values is copied as one raw byte, in order value1 to value5.
            payload[6] = userProfile.getValue1();
            payload[7] = userProfile.getValue2();
            payload[8] = userProfile.getValue3();
            payload[9] = userProfile.getValue4();
            payload[10] = userProfile.getValue5();

            // The version int is written big-endian, so version 3 gives 00 00 00 03 at indices 11
            // to 14. The vehicle's reply carries the same field at indices 14 to 17, three places
            // later because of its result and error bytes.
            byte[] versionByte = ByteBuffer.allocate(4).putInt(userProfile.getVersion()).array();
            payload[11] = versionByte[0];
            payload[12] =versionByte[1];
            payload[13] =versionByte[2];
            payload[14] =versionByte[3];
        }

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_USER_PROFILE", payload));
        return payload;
    }

    /**
     * 사용자 포토 + 바이오정보 송수신
     * */
    private static byte[] makeParam_USER_PHOTO() {
        // Zero-length header slot replaced by 0x10 in the next step; nothing else is written
        // before the CRC.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x10;
        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_USER_PHOTO", payload));
        return payload;
    }
    /**
     * 폰 기준 사용자 , 장치이름 
     * */
    private static byte[] makeParam_SET_USER_AND_PHONE_NAME_BY_PHONE(BleSendUserData bleSendUserData) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;
        if(bleSendUserData != null){
            // 0x7E = 126 = 16 device id bytes + 35 user name bytes + 35 phone name bytes + 40 CCSP
            // id bytes. The fields sit at indices 2-17, 18-52, 53-87 and 88-127.
            payload[1] = (byte)0x7E;
            // index always points at the next free byte. It advances by each field's full width
            // even when the string is shorter, so every field starts at a fixed offset.
            int index = 2;

            //디바이스 아이디 16바이트
            String deviceId = bleSendUserData.getDeviceID().replace("-","");
            // Starts as 16 zero bytes. If the id is not valid hex, the parse below throws before
            // reassigning this array, and 16 zero bytes are sent as the device id.
            byte[] deviceIdByte= new byte[16];
            try{
                // With hyphens removed, a 32-digit hex id parses to a 128-bit number. toByteArray
                // returns its minimal two's-complement form, which has 17 bytes when the top bit
                // is set and fewer than 16 when the id starts with zero digits.
                deviceIdByte = new BigInteger(deviceId, 16).toByteArray();
                // A leading 0x00 is the sign byte BigInteger adds for a positive value whose top
                // bit is 1; an id starting "ff" gives 17 bytes beginning with 00, and dropping it
                // leaves 16. An all-zero id gives the single byte 0, which becomes empty here and
                // is padded back to 16 zeros below.
                if(deviceIdByte[0] == 0x00)
                {
                    // BigInteger 부호 바이트 제거
                    byte[] temp = new byte[deviceIdByte.length-1];
                    System.arraycopy(deviceIdByte, 1, temp, 0, temp.length);

                    deviceIdByte = temp;
                }
                // 앞자리 0 바이트가 빠진 경우 16바이트로 앞을 0으로 채움
                if(deviceIdByte.length < 16)
                {
                    // Right-aligns the bytes so that dropped leading zeros come back. An id
                    // starting "00ab" yields 15 bytes, which land at indices 1 to 15 with index 0
                    // left zero.
                    byte[] padded = new byte[16];
                    System.arraycopy(deviceIdByte, 0, padded, 16 - deviceIdByte.length, deviceIdByte.length);
                    deviceIdByte = padded;
                }
            }catch (NumberFormatException e){
                // Only NumberFormatException is caught; in that case deviceIdByte keeps the 16
                // zero bytes it started with.
                e.printStackTrace();
            }

            // Copies exactly 16 bytes. An id with more than 32 hex digits gives a longer array,
            // and only its first 16 bytes are sent.
            for(int i=0; i<16; i++){
                payload[index] = deviceIdByte[i];
                index++;
            }

            //유저 네임 35바이트
            byte[] userNameByte = bleSendUserData.getUserName().getBytes();
            // Name bytes come from the platform default charset. Anything past 35 bytes is cut,
            // possibly inside a multi-byte character, and a shorter name leaves the rest of its
            // slot zero.
            for(int i=0; i<35; i++) {
                if(i<userNameByte.length)
                {
                    logcat("usernameByte : " + (userNameByte[i] & 0xff));
                    payload[index] = userNameByte[i];
                }
                index++;
            }

            //폰네임 35바이트
            byte[] phoneNameByte = bleSendUserData.getPhoneName().getBytes();
            // Same fixed-width copy as the user name: at most 35 bytes, with the remainder of the
            // slot left zero.
            for(int i=0; i<35; i++){
                if(i<phoneNameByte.length){
                    payload[index] = phoneNameByte[i];
                }
                index++;
            }

            //CCSPID 40바이트
            byte[] ccspIdByte = bleSendUserData.getCcspId().getBytes();
            // The CCSP id takes the last 40 bytes of the parameter area, ending at index 127, with
            // the same truncation and zero fill.
            for(int i=0; i<40; i++){
                if(i<ccspIdByte.length){
                    payload[index] = ccspIdByte[i];
                }
                index++;
            }
        }
        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_SET_USER_AND_PHONE_NAME_BY_PHONE", payload));
        return payload;
    }

    /**
     * 폰 기준 사전설정 (설정 시작,종료)
     * */
    private static byte[] makeParam_START_PHONE_CALIBRATION(int isCalibration) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        // One parameter byte follows: isCalibration narrowed to a byte, so 0 and 1 pass unchanged.
        payload[1] = (byte)0x01;
        payload[2] = (byte)isCalibration;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_START_PHONE_CALIBRATION", payload));
        return payload;
    }

    /**
     * 폰 기준 수동 조작 시 동작 감지 기능 On/Off
     * */
    private static byte[] makeParam_PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION(boolean isOn) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x01;
        // 01 and 00 are octal int literals equal to 1 and 0, so the byte is simply 1 for on and 0
        // for off.
        payload[2] = (byte)(isOn ? 01 : 00);

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION", payload));
        return payload;
    }


    /**
     * 폰 기준 수동 조작 설정 적용
     * */
    private static byte[] makeParam_SET_PREFERENCE_BY_PHONE(PassiveActionPreference passiveActionPreference) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;
        if(passiveActionPreference != null){
            // 0x05 = five control settings, one byte each, at indices 2 to 6 in this order:
            // engine, door, trunk, welcome, auto window up.
            payload[1] = (byte)0x05;
            payload[2] = passiveActionPreference.getPassiveEngineControl();
            payload[3] = passiveActionPreference.getPassiveDoorControl();
            payload[4] = passiveActionPreference.getPassiveTrunkControl();
            payload[5] = passiveActionPreference.getWelcomeControl();
            payload[6] = passiveActionPreference.getAutoWindowUp();
        }

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_SET_PREFERENCE_BY_PHONE", payload));
        return payload;
    }

    /**
     * 현재 시각(유닉스 타임) 전송
     * */
    private static byte[] makeParam_TIME_AND_DATE() {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        // 0x04 = four time bytes at indices 2 to 5.
        payload[1] = (byte)0x04;


        // Builds a bit string of every returned byte only for the log line that follows. The
        // payload takes the first four bytes unchanged.
        byte[] time = Util.getCurrentUnixTime();
        String byteString = "";
        for(byte b : time){
            byteString += Util.getBinaryToString(b);
        }
        logcat("byte String : "+byteString + " , to Int : "+Util.binaryToInteger(byteString));

        // Time bytes are copied in the order Util.getCurrentUnixTime returns them, with no byte
        // swapping here.
        payload[2] = time[0];
        payload[3] = time[1];
        payload[4] = time[2];
        payload[5] = time[3];

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_TIME_AND_DATE", payload));
        return payload;
    }

    /**
     * EV 엔진 스타트 (POWER_SAVING_INFORMATION 액션으로 전송)
     * */
    private static byte[] makeParam_ACTIVE_ENGINE_START_EV(SpRemoteStart spRemoteStart) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        // spRemoteStart is read here and below without a null check; a null argument throws
        // NullPointerException at this line.
        logcat("엔진스타트옵션, 엔진 : " + spRemoteStart.getEngine());
        // Parameters at fixed slots: engine (2), air control (3), defrost flag (4), deicer (5),
        // air temperature (6-7) and its unit (8), ignition-on duration (9), heating (10), then
        // front and rear seat parameters (11-12).
        payload[2] = (byte)spRemoteStart.getEngine();
        payload[3] = (byte)spRemoteStart.getAirCtrl();
        payload[4] = (byte)(spRemoteStart.isDefrost() ? 1: 0);
        payload[5] = (byte)spRemoteStart.getDeicer();

        AirTempG2 airTemp = spRemoteStart.getAirTemp();
        // Without an air temperature, bytes 6 to 8 stay zero, but the fixed length below still
        // counts them.
        if(airTemp != null){
            byte[] bleValue = airTemp.getValueForBle();
            payload[6] = bleValue[0];
            payload[7] = bleValue[1];
            payload[8] = (byte)airTemp.getUnit();
        }
        payload[9] = (byte)spRemoteStart.getIgniOnDuration();
        payload[10] = spRemoteStart.getHeating1BleValue();

        SeatHeaterVentInfo seatHeaterVentInfo = spRemoteStart.getSeatHeaterVentInfo();
        // The EV builder sends both seat bytes whenever seat info exists. It does not apply the
        // rear-seat option check that the non-EV builder makes.
        if(seatHeaterVentInfo != null){
            payload[11] = seatHeaterVentInfo.getFrontParameter();
            payload[12] = seatHeaterVentInfo.getRearParameter();
        }
        // Fixed length 0x0B = 11, covering indices 2 to 12 whether or not the optional fields were
        // filled. It is written after the fields, but order does not matter, since the CRC comes
        // last.
        payload[1] = (byte)0x0B;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_ENGINE_START", payload));
        return payload;
    }

    /**
     * 엔진 스타트
     * */
    private static byte[] makeParam_ACTIVE_ENGINE_START(SpRemoteStart spRemoteStart, TmuInfo tmuOpt) {
        // Same leading fields and slots as the EV builder. Here, though, the length byte is
        // counted from what was actually written.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];
        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;

        payload[2] = (byte)spRemoteStart.getEngine();
        payload[3] = (byte)spRemoteStart.getAirCtrl();
        payload[4] = (byte)(spRemoteStart.isDefrost() ? 1: 0);
        payload[5] = (byte)spRemoteStart.getDeicer();

        AirTempG2 airTemp = spRemoteStart.getAirTemp();
        if(airTemp != null){
            byte[] bleValue = airTemp.getValueForBle();
            payload[6] = bleValue[0];
            payload[7] = bleValue[1];
            payload[8] = (byte)airTemp.getUnit();
        }
        payload[9] = (byte)spRemoteStart.getIgniOnDuration();
        payload[10] = spRemoteStart.getHeating1BleValue();


        // 9 counts the always-written bytes at indices 2 to 10.
        int len = 9;
        SeatHeaterVentInfo seatHeaterVentInfo = spRemoteStart.getSeatHeaterVentInfo();
        if(seatHeaterVentInfo != null){
            payload[11] = seatHeaterVentInfo.getFrontParameter();
            // Writing the front seat byte at index 11 adds one to the length.
            len++;
        }

        // 뒷좌석 좌우 열선 옵션이 모두 있을 때만 뒷좌석 파라미터 포함 (0, 7 은 옵션 없음)
        SeatHeaterVentOption seatHeaterVentOption = tmuOpt.seatHeaterVentOption;
        // The rear seat byte is added only if both rear-left and rear-right options are neither 0
        // nor 7 and seat info exists. With rl = 1, rr = 2 and seat info, len = 9 + 1 + 1 = 11
        // (0x0B); with rr = 7 it stays 10 and index 12 stays zero. tmuOpt itself must be non-null.
        if(seatHeaterVentOption != null
                && (seatHeaterVentOption.rlSeatHeatOption != 0
                && seatHeaterVentOption.rlSeatHeatOption != 7)
                && (seatHeaterVentOption.rrSeatHeatOption != 0
                && seatHeaterVentOption.rrSeatHeatOption != 7)){
            if(seatHeaterVentInfo != null){
                payload[12] = seatHeaterVentInfo.getRearParameter();
                len++;
            }
        }

        // An engine value of 2 forces the full 0x0B length even when seat bytes were skipped. Any
        // other engine value sends the counted len, between 9 and 11.
        if(spRemoteStart.getEngine() == 2){
            payload[1] = (byte)0x0B;
        }else {
            payload[1] = (byte)len;
        }

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_ENGINE_START", payload));
        return payload;
    }

    /**
     * 경적 및 라이트
     * */
    private static byte[] makeParam_HORN_AND_LIGHT(int signal) {
        // A single signal byte follows. The cast keeps the low 8 bits, so 258 is sent as 2.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        payload[1] = (byte)0x01;
        payload[2] = (byte)signal;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_HORN_AND_LIGHT", payload));
        return payload;
    }

    /**
     * 라이트
     * */
    private static byte[] makeParam_LIGHTS(int signal) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        payload[1]= (byte)0x01;
        payload[2] = (byte)signal;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_LIGHTS", payload));
        return payload;
    }

    /**
     * 트렁크 언락
     * */
    private static byte[] makeParam_ACTIVE_TRUNK_UNLOCK(boolean isOpen) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        // 0x02: the same open flag is written to both index 2 and index 3.
        payload[1] = (byte)0x02;
        payload[2] = (byte)(isOpen ? 01 : 00);
        payload[3] = payload[2];

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_TRUNK_UNLOCK", payload));
        return payload;
    }

    /**
     * 윈도우 컨트롤
     * */
    private static byte[] makeParam_ACTIVE_WINDOW_CONTROL(int signal) {
        // One window signal byte at index 2, narrowed from the int like the horn signal.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        payload[1]= (byte)0x01;
        payload[2] = (byte)signal;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_WINDOW_CONTROL", payload));
        return payload;
    }

    /**
     * 썬루프 컨트롤
     * */
    private static byte[] makeParam_ACTIVE_SUNROOF_CONTROL(boolean isOpen) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        payload[1]= (byte)0x01;
        payload[2] = (byte)(isOpen ? 01 : 00);

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_SUNROOF_CONTROL", payload));
        return payload;
    }

    /**
     * 엑티브 차량정보 회신
     * */
    private static byte[] makeParam_ACTIVE_VEHICLE_STATUS( ) {
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        // Declares a one-byte parameter that stays zero.
        payload[1] = (byte)0x01;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_VEHICLE_STATUS", payload));
        return payload;
    }

    /**
     * 엑티브 PSD 오픈
     * */
    private static byte[] makeParam_ACTIVE_PSD_OPEN() {
        // Identical bytes to the door lock frame; the PSD open action type separates them.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_PSD_OPEN", payload));
        return payload;
    }

    /**
     * 엑티브 PSD 클로즈
     * */
    private static byte[] makeParam_ACTIVE_PSD_CLOSE() {
        // Identical bytes to PSD open; only the action type differs.
        byte[] payload = new byte[ACTION_PACKET_LENGTH];

        payload[0] = (byte)0x00;
        payload[1] = (byte)0x00;

        Util.set_CRC16(payload, Util.calculate_CRC16("makeParam_ACTIVE_PSD_CLOSE", payload));
        return payload;
    }

    ////////////////////////////////////////////////////////////////////////////
    /**Response*/
    //////////////////////////////////////////////////////////////////////////

    /**res 액션회신*/
    public static BaseModel parsingResponse(byte [] value) {
        // Trims the input, then parses only the 5-byte header. It returns null when the CRC or
        // direction check fails, and otherwise a BaseModel with direction, length, result flag and
        // error code.
        return preParsingResponse(changePayloadSize(value));
    }

    public static int parsingResponse_REGION_NOTIFICATION(byte [] value) {
        // Returns 6 when the header cannot be parsed or the vehicle reports a failed result.
        // Otherwise it returns the byte at index 5 as an unsigned value from 0 to 255.
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            logcat("parsingResponse_REGION_NOTIFICATION CRC verifying failed ");
            return 6;
        }
        // 정상 헤더
        BaseModel passiveFenceWarning = new BaseModel();

        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        if(!baseModel.isResult_ble()){
            logcat("parsingResponse_REGION_NOTIFICATION CRC verifying failed ");
            passiveFenceWarning.setResult_ble(baseModel.isResult_ble());
            passiveFenceWarning.setErrorCode_ble(baseModel.getErrorCode_ble());
            return 6;
        }

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_REGION_NOTIFICATION result", payload[5]);
        // & 0xFF turns a negative byte into 128 to 255; 0xF0 becomes 240 instead of -16.
        return payload[5] & 0xFF ;
    }

    /**
     * 패시브 차량상태 수신
     * */
    public static VehicleStatusInfo parsingRequestFromCar_PASSIVE_VEHICLE_STATUS(byte[] value, VehicleStatusG2 oldData) {
        // Reads the same field layout as parsingResponse_ACTIVE_VEHICLE_STATUS, but returns
        // location and status wrapped in a VehicleStatusInfo.
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = preParsingResponse(payload);
        // null covers both a CRC mismatch and a bad direction byte; the caller cannot tell which.
        if(baseModel == null){
            return null;
        }
        // 정상 헤더
        VehicleStatusInfo vehicleStatusInfo = new VehicleStatusInfo();
        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        VehicleStatusG2 result = new VehicleStatusG2();
        result.setResult_ble(baseModel.isResult_ble());
        // On a failed result, this returns the VehicleStatusInfo before any location or status has
        // been set on it.
        if (!baseModel.isResult_ble()) {
            result.setErrorCode_ble(baseModel.getErrorCode_ble());
            return vehicleStatusInfo;
        }

        // Data starts at index 5, after direction, length, result and the two error bytes. Indices
        // 5 and 6 hold basic status and 7 holds the lock state.
        result.setStatusBasic1(payload[5]);
        result.setStatusBasic2(payload[6]);
        result.setDoorLock(payload[7]);

        DoorOpenStatusG2 doorOpenStatusG2 = new DoorOpenStatusG2();
        doorOpenStatusG2.setValues(payload[8]);
        result.setDoorOpen(doorOpenStatusG2);

        WindowOpenStatus windowOpenStatus = new WindowOpenStatus();
        windowOpenStatus.setValues(payload[9]);
        result.setWindowOpen(windowOpenStatus);


        AirTempG2 airTempG2 = new AirTempG2();
        // Air temperature comes from bytes 10 and 11. Both are made unsigned, their binary strings
        // are joined with byte 10 first, and the joined string is converted to an int. That int is
        // formatted with %02x as at least two lowercase hex digits, so 26 becomes "1a" and 5
        // becomes "05".
        int[] airTemp = {payload[10] & 0xFF, payload[11] & 0xFF};
        airTempG2.setValue(0, String.format("%02x", Util.binaryToInteger(
                Util.getBinaryToString(airTemp[0]) +
                        Util.getBinaryToString(airTemp[1]))), 1);
        result.setAirTemp(airTempG2);

        DistanceTypeG2 distanceTypeG2 = new DistanceTypeG2();
        // Distance to empty is handed over as its two unsigned bytes, 12 and 13, without combining
        // them here.
        distanceTypeG2.setValues(new int[]{payload[12]&0xFF, payload[13]&0xFF});
        result.setDte(distanceTypeG2);

        TirePressures tirePressures = new TirePressures();
        tirePressures.setValues(payload[14]);
        result.setTirePressureLamp(tirePressures);

        result.setStatusAdd1(payload[15]);
        result.setStatusAdd2(payload[16]);
        // Fuel level is byte 17 read unsigned, 0 to 255.
        result.setFuelLevel((int)payload[17] & 0xFF);

        SeatHeaterVentInfo seatHeaterVentInfo = new SeatHeaterVentInfo();
        seatHeaterVentInfo.setValues(new int[]{payload[18] & 0xFF, payload[19] & 0xFF});
        result.setSeatHeaterVentInfo(seatHeaterVentInfo);

        BatStatus batStatus = new BatStatus();
        // Battery fields: state of charge at 20, status at 21, and warning and alert reference
        // values at 22 and 23, all set on one BatStatus.
        batStatus.setBatSoc(payload[20] & 0xFF);
        batStatus.setBatteryStatus2(payload[21]);

        BatterySignalReferenceValue batterySignalReferenceValue = new BatterySignalReferenceValue();
        batterySignalReferenceValue.setBatWarning(payload[22]  & 0xFF);
        batterySignalReferenceValue.setBatAlert(payload[23]  & 0xFF);
        batStatus.setBatSignalReferenceValue(batterySignalReferenceValue);
        result.setBattery(batStatus);

        GPSDetailG2 gpsDetailG2 = new GPSDetailG2();

        VelocityG2 speedG2 = new VelocityG2();
        // Speed is bytes 24 and 25 as two unsigned ints. Its unit is filled in later from byte 55.
        speedG2.setValue(new int[]{payload[24] & 0xFF, payload[25] & 0xFF});

        AccuracyG2 accuracyG2 = new AccuracyG2();
        // HDOP at 26 and PDOP at 27, each from 0 to 255.
        accuracyG2.setHdop(payload[26] & 0xFF);
        accuracyG2.setPdop(payload[27] & 0xFF);
        gpsDetailG2.setAccuracy(accuracyG2);

        // Heading is two unsigned bytes, 28 and 29.
        gpsDetailG2.setHead(new int[]{payload[28] & 0xFF, payload[29] & 0xFF});
        byte seaLevel = payload[30];

        CoordG2 coordG2 = new CoordG2();

        // Latitude, longitude and altitude are 8-byte big-endian doubles at 31-38, 39-46 and
        // 47-54. Each is copied into its own array and decoded by Util.bytesToDouble.
        byte[] convertedLat = new byte[8];
        convertedLat[0] = payload[31];
        convertedLat[1] =payload[32];
        convertedLat[2] =payload[33];
        convertedLat[3] =payload[34];
        convertedLat[4] =payload[35];
        convertedLat[5] =payload[36];
        convertedLat[6] =payload[37];
        convertedLat[7] =payload[38];

        double latitude = Util.bytesToDouble(convertedLat, ByteOrder.BIG_ENDIAN);
        coordG2.setLat(latitude);

        byte[] convertedLon = new byte[8];
        convertedLon[0] = payload[39];
        convertedLon[1] = payload[40];
        convertedLon[2] = payload[41];
        convertedLon[3] = payload[42];
        convertedLon[4] = payload[43];
        convertedLon[5] = payload[44];
        convertedLon[6] = payload[45];
        convertedLon[7] = payload[46];

        double lon = Util.bytesToDouble(convertedLon, ByteOrder.BIG_ENDIAN);
        coordG2.setLon(lon);

        byte[] convertedAlt = new byte[8];
        convertedAlt[0] = payload[47];
        convertedAlt[1] = payload[48];
        convertedAlt[2] = payload[49];
        convertedAlt[3] = payload[50];
        convertedAlt[4] = payload[51];
        convertedAlt[5] = payload[52];
        convertedAlt[6] = payload[53];
        convertedAlt[7] = payload[54];
        double alt = Util.bytesToDouble(convertedAlt, ByteOrder.BIG_ENDIAN);
        coordG2.setAlt(alt);

        int type = 0;
        int unitSpeed = 0;
        // Byte 55 packs three 2-entry fields read from its binary form. Entries 5 and 4 give the
        // unit later stored with the odometer, 3 and 2 the speed unit, and 1 and 0 the coordinate
        // type.
        String[] binary = Util.getBinaryToStringArray(payload[55] & 0xFF);
        int unitAlt = Util.binaryToInteger(binary[5]+binary[4]);
        unitSpeed = Util.binaryToInteger(binary[3]+binary[2]);
        type = Util.binaryToInteger(binary[1]+binary[0]);

        coordG2.setType(type);
        speedG2.setUnit(unitSpeed);

        gpsDetailG2.setCoord(coordG2);
        gpsDetailG2.setSpeed(speedG2);

        // Tire pressures for front left, front right, rear left and rear right come from bytes 56
        // to 59, each read unsigned.
        PressureTypeG2 pressureTypeG2_FL = new PressureTypeG2();
        pressureTypeG2_FL.setValue((int)payload[56] & 0xFF);
        PressureTypeG2 pressureTypeG2_FR = new PressureTypeG2();
        pressureTypeG2_FR.setValue((int)payload[57] & 0xFF);
        PressureTypeG2 pressureTypeG2_RL = new PressureTypeG2();
        pressureTypeG2_RL.setValue((int)payload[58] & 0xFF);
        PressureTypeG2 pressureTypeG2_RR = new PressureTypeG2();
        pressureTypeG2_RR.setValue((int)payload[59] & 0xFF);

        // The odometer is an 8-byte big-endian long at 60 to 67. Its unit is the value taken from
        // byte 55 above.
        byte[] odometerByte = new byte[8];
        odometerByte[0] = payload[60];
        odometerByte[1] = payload[61];
        odometerByte[2] = payload[62];
        odometerByte[3] = payload[63];
        odometerByte[4] = payload[64];
        odometerByte[5] = payload[65];
        odometerByte[6] = payload[66];
        odometerByte[7] = payload[67];

        long odometerLong = Util.bytesToLong(odometerByte, ByteOrder.BIG_ENDIAN);
        Odometer odometer = new Odometer();
        odometer.value = odometerLong;
        odometer.unit = unitAlt;
        result.setOdometer(odometer);

        DtcAutocareStatus dtcAutocareStatus = new DtcAutocareStatus();
        // With a length of 66 or less, the DTC/autocare status is taken from oldData. If oldData
        // is null, the fresh empty DtcAutocareStatus is kept.
        if(baseModel.getBleLength() > INDEX_UNTIL_ODOMETER){     // dtcAutocare 필드가 추가되면서 전체 길이가 66또는 그 이하일 경우도 고려
            dtcAutocareStatus.setValues1(payload[71]);
            dtcAutocareStatus.setValues2(payload[72]);
        }else{
            if(oldData != null){
                dtcAutocareStatus = oldData.getDtcAutocare();
            }
        }

        result.setDtcAutocare(dtcAutocareStatus);

        // Location and status are attached only here, after every field has been read.
        vehicleStatusInfo.setVehicleLocation(gpsDetailG2);
        vehicleStatusInfo.setVehicleStatus(result);

        Logger.v("ActionManager", "Passive_VEHICLE_STATUS() odometer=" + odometer);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_PASSIVE_VEHICLE_STATUS result", vehicleStatusInfo);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_PASSIVE_VEHICLE_STATUS gpsDetailG2", gpsDetailG2);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_PASSIVE_VEHICLE_STATUS pressureTypeG2_FL", pressureTypeG2_FL);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_PASSIVE_VEHICLE_STATUS pressureTypeG2_FR", pressureTypeG2_FR);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_PASSIVE_VEHICLE_STATUS pressureTypeG2_RL", pressureTypeG2_RL);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_PASSIVE_VEHICLE_STATUS pressureTypeG2_RR", pressureTypeG2_RR);

        return vehicleStatusInfo;
    }

    /**
     * 사용자 정보 회신
     * */
    public static UserProfile parsingRequestFromCar_USER_PROFILE(byte[] value) {
        // Trims the input to 134 bytes before both the header parse and the CRC check below.
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            return null;
        }

        // Built only for the failure path below; a successful parse fills a separate profile.
        UserProfile userProfile = new UserProfile();

        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        if (!baseModel.isResult_ble()) {
            // On a failed result, the returned profile carries only the result flag and the error
            // code.
            userProfile.setResult_ble(baseModel.isResult_ble());
            userProfile.setErrorCode_ble(baseModel.getErrorCode_ble());

            return userProfile;
        }

        // 정상 헤더
        UserProfile result = new UserProfile();


        // CRC16 확인
        if(!Util.verifying_CRC16("parsingRequestFromCar_USER_PROFILE", payload)){
            logcat("parsingRequestFromCar_USER_PROFILE CRC verifying failed ");
            return null;
        }

        // Reply layout: time at 5-8, five values at 9-13, version at 14-17. This is the request
        // layout shifted by three for the result and error bytes. Each 4-byte number is built by
        // joining the bytes' binary strings, lowest index first, and converting the joined string.
        String time = Util.getBinaryToString(payload[5]) + Util.getBinaryToString(payload[6])+Util.getBinaryToString(payload[7])+Util.getBinaryToString(payload[8]);
        int unixTimeStamp = Util.binaryToInteger(time);
        logcat("parsingRequestFromCar_USER_PROFILE , unixTimeStamp : " + unixTimeStamp);

        result.setUnixTimeStamp(unixTimeStamp);

        result.setValue1(payload[9]);
        result.setValue2(payload[10]);
        result.setValue3(payload[11]);
        result.setValue4(payload[12]);
        result.setValue5(payload[13]);

        String versionStr =  Util.getBinaryToString(payload[14]) + Util.getBinaryToString(payload[15]) + Util.getBinaryToString(payload[16]) + Util.getBinaryToString(payload[17]);
        int version = Util.binaryToInteger(versionStr);

        result.setVersion(version);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_USER_PROFILE result", result);
        return result;
    }

    public static VehicleStatusG2 parsingResponse_ACTIVE_DOOR_LOCK(byte[] value) {
        // Parses the door lock reply: header first, then three status bytes.
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            return null;
        }

        // 정상 헤더
        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        VehicleStatusG2 result = new VehicleStatusG2();
        // The result flag is set before the early return, so a failed reply still reports it along
        // with the error code.
        result.setResult_ble(baseModel.isResult_ble());
        if (!baseModel.isResult_ble()) {
            result.setErrorCode_ble(baseModel.getErrorCode_ble());
            return result;
        }

        // Door replies carry three status bytes: lock state at 5, door open flags at 6 and window
        // open flags at 7.
        result.setDoorLock(payload[5]);

        DoorOpenStatusG2 doorOpenStatusG2 = new DoorOpenStatusG2();
        doorOpenStatusG2.setValues(payload[6]);
        result.setDoorOpen(doorOpenStatusG2);

        WindowOpenStatus windowOpenStatus = new WindowOpenStatus();
        windowOpenStatus.setValues(payload[7]);
        result.setWindowOpen(windowOpenStatus);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_DOOR_LOCK", result);
        return result;
    }

    /**
     * 도어 언락 결과값 리턴
     * */
    public static VehicleStatusG2 parsingResponse_ACTIVE_DOOR_UNLOCK(byte[] value) {
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            return null;
        }

        // 정상 헤더
        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        VehicleStatusG2 result = new VehicleStatusG2();
        result.setResult_ble(baseModel.isResult_ble());
        if (!baseModel.isResult_ble()) {
            result.setErrorCode_ble(baseModel.getErrorCode_ble());
            return result;
        }

        // Same three-byte layout as the door lock reply.
        result.setDoorLock(payload[5]);

        DoorOpenStatusG2 doorOpenStatusG2 = new DoorOpenStatusG2();
        doorOpenStatusG2.setValues(payload[6]);
        result.setDoorOpen(doorOpenStatusG2);

        WindowOpenStatus windowOpenStatus = new WindowOpenStatus();
        windowOpenStatus.setValues(payload[7]);
        result.setWindowOpen(windowOpenStatus);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_DOOR_UNLOCK", result);
        return result;
    }

    /**
     * 엔진 스타트 결과값 리턴
     * */
    public static VehicleStatusG2 parsingResponse_ACTIVE_ENGINE_START(byte[] value) {
        // Trims the input and parses the header the same way as the other reply parsers.
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            return null;
        }

        // 정상 헤더
        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        VehicleStatusG2 result = new VehicleStatusG2();
        result.setResult_ble(baseModel.isResult_ble());
        if (!baseModel.isResult_ble()) {
            result.setErrorCode_ble(baseModel.getErrorCode_ble());
            return result;
        }

        // Bytes 5 to 29 follow the vehicle status layout. This reply carries no 8-byte
        // coordinates, so its unit/type byte sits at 43 and the tire pressures at 44 to 47.
        result.setStatusBasic1(payload[5]);
        result.setStatusBasic2(payload[6]);
        result.setDoorLock(payload[7]);

        DoorOpenStatusG2 doorOpenStatusG2 = new DoorOpenStatusG2();
        doorOpenStatusG2.setValues(payload[8]);
        result.setDoorOpen(doorOpenStatusG2);

        WindowOpenStatus windowOpenStatus = new WindowOpenStatus();
        windowOpenStatus.setValues(payload[9]);
        result.setWindowOpen(windowOpenStatus);


        AirTempG2 airTempG2 = new AirTempG2();
        int[] airTemp = {payload[10] & 0xFF, payload[11] & 0xFF};
        airTempG2.setValue(0, String.format("%02x", Util.binaryToInteger(
                Util.getBinaryToString(airTemp[0]) +
                        Util.getBinaryToString(airTemp[1]))), 1);
        result.setAirTemp(airTempG2);

        DistanceTypeG2 distanceTypeG2 = new DistanceTypeG2();
        distanceTypeG2.setValues(new int[]{payload[12]&0xFF, payload[13]&0xFF});
        result.setDte(distanceTypeG2);

        TirePressures tirePressures = new TirePressures();
        tirePressures.setValues(payload[14]);
        result.setTirePressureLamp(tirePressures);

        result.setStatusAdd1(payload[15]);
        result.setStatusAdd2(payload[16]);
        result.setFuelLevel((int)payload[17] & 0xFF);

        SeatHeaterVentInfo seatHeaterVentInfo = new SeatHeaterVentInfo();
        seatHeaterVentInfo.setValues(new int[]{payload[18] & 0xFF, payload[19] & 0xFF});
        result.setSeatHeaterVentInfo(seatHeaterVentInfo);

        BatStatus batStatus = new BatStatus();
        batStatus.setBatSoc(payload[20]  & 0xFF);
        batStatus.setBatteryStatus2(payload[21]);

        BatterySignalReferenceValue batterySignalReferenceValue = new BatterySignalReferenceValue();
        batterySignalReferenceValue.setBatWarning(payload[22]  & 0xFF);
        batterySignalReferenceValue.setBatAlert(payload[23]  & 0xFF);
        batStatus.setBatSignalReferenceValue(batterySignalReferenceValue);
        result.setBattery(batStatus);

        GPSDetailG2 gpsDetailG2 = new GPSDetailG2();

        VelocityG2 speedG2 = new VelocityG2();
        speedG2.setValue(new int[]{payload[24] & 0xFF, payload[25] & 0xFF});

        AccuracyG2 accuracyG2 = new AccuracyG2();
        accuracyG2.setHdop(payload[26] & 0xFF);
        accuracyG2.setPdop(payload[27] & 0xFF);
        gpsDetailG2.setAccuracy(accuracyG2);

        gpsDetailG2.setHead(new int[]{payload[28] & 0xFF, payload[29] & 0xFF});
        byte seaLevel = payload[30];

        CoordG2 coordG2 = new CoordG2();

        int unitSpeed = 0;
        // From byte 43, only the speed unit (entries 3 and 2) and the coordinate type (entries 1
        // and 0) are taken; no odometer unit is read here.
        String[] binary = Util.getBinaryToStringArray(payload[43] & 0xFF);
        unitSpeed = Util.binaryToInteger(binary[3]+binary[2]);
        coordG2.setType(Util.binaryToInteger(binary[1]+binary[0]));

        gpsDetailG2.setCoord(coordG2);
        speedG2.setUnit(unitSpeed);
        gpsDetailG2.setSpeed(speedG2);

        PressureTypeG2 pressureTypeG2_FL = new PressureTypeG2();
        pressureTypeG2_FL.setValue((int)payload[44] & 0xFF);
        PressureTypeG2 pressureTypeG2_FR = new PressureTypeG2();
        pressureTypeG2_FR.setValue((int)payload[45] & 0xFF);
        PressureTypeG2 pressureTypeG2_RL = new PressureTypeG2();
        pressureTypeG2_RL.setValue((int)payload[46] & 0xFF);
        PressureTypeG2 pressureTypeG2_RR = new PressureTypeG2();
        pressureTypeG2_RR.setValue((int)payload[47] & 0xFF);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_ENGINE_START result", result);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_ENGINE_START gpsDetailG2", gpsDetailG2);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_ENGINE_START pressureTypeG2_FL", pressureTypeG2_FL);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_ENGINE_START pressureTypeG2_FR", pressureTypeG2_FR);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_ENGINE_START pressureTypeG2_RL", pressureTypeG2_RL);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_ENGINE_START pressureTypeG2_RR", pressureTypeG2_RR);


        return result;
    }

    public static VehicleStatusG2 parsingResponse_ACTIVE_ENGINE_START_EV(byte[] value) {
        // EV start reply: same early fields as the non-EV one, but with 4-byte coordinates.
        byte[] payload = changePayloadSize(value);
        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            return null;
        }

        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        VehicleStatusG2 vehicleStatusG2 = new VehicleStatusG2();

        // Unlike the non-EV parser, this sets the result flag only on the failure path; a
        // successful parse sets it to true at the end.
        if(!baseModel.isResult_ble()){
            vehicleStatusG2.setResult_ble(baseModel.isResult_ble());
            vehicleStatusG2.setErrorCode_ble(baseModel.getErrorCode_ble());
            return vehicleStatusG2;
        }

        vehicleStatusG2.setStatusBasic1(payload[5]);
        vehicleStatusG2.setStatusBasic2(payload[6]);
        vehicleStatusG2.setDoorLock(payload[7]);

        DoorOpenStatusG2 doorOpenStatusG2 = new DoorOpenStatusG2();
        doorOpenStatusG2.setValues(payload[8]);
        vehicleStatusG2.setDoorOpen(doorOpenStatusG2);

        WindowOpenStatus windowOpenStatus = new WindowOpenStatus();
        windowOpenStatus.setValues(payload[9]);
        vehicleStatusG2.setWindowOpen(windowOpenStatus);


        AirTempG2 airTempG2 = new AirTempG2();
        int[] airTemp = {payload[10] & 0xFF, payload[11] & 0xFF};
        airTempG2.setValue(0, String.format("%02x", Util.binaryToInteger(
                Util.getBinaryToString(airTemp[0]) +
                        Util.getBinaryToString(airTemp[1]))), 1);
        vehicleStatusG2.setAirTemp(airTempG2);

        DistanceTypeG2 distanceTypeG2 = new DistanceTypeG2();
        distanceTypeG2.setValues(new int[]{payload[12]&0xFF, payload[13]&0xFF});
        vehicleStatusG2.setDte(distanceTypeG2);

        TirePressures tirePressures = new TirePressures();
        tirePressures.setValues(payload[14]);
        vehicleStatusG2.setTirePressureLamp(tirePressures);

        vehicleStatusG2.setStatusAdd1(payload[15]);
        vehicleStatusG2.setStatusAdd2(payload[16]);
        vehicleStatusG2.setFuelLevel((int)payload[17] & 0xFF);

        SeatHeaterVentInfo seatHeaterVentInfo = new SeatHeaterVentInfo();
        seatHeaterVentInfo.setValues(new int[]{payload[18] & 0xFF, payload[19] & 0xFF});
        vehicleStatusG2.setSeatHeaterVentInfo(seatHeaterVentInfo);

        BatStatus batStatus = new BatStatus();
        batStatus.setBatSoc(payload[20] & 0xFF);
        batStatus.setBatteryStatus2(payload[21]);

        BatterySignalReferenceValue batterySignalReferenceValue = new BatterySignalReferenceValue();
        batterySignalReferenceValue.setBatWarning(payload[22]  & 0xFF);
        batterySignalReferenceValue.setBatAlert(payload[23]  & 0xFF);
        batStatus.setBatSignalReferenceValue(batterySignalReferenceValue);
        vehicleStatusG2.setBattery(batStatus);

        GPSDetailG2 gpsDetailG2 = new GPSDetailG2();

        VelocityG2 speedG2 = new VelocityG2();
        speedG2.setValue(new int[]{payload[24] & 0xFF, payload[25] & 0xFF});

        AccuracyG2 accuracyG2 = new AccuracyG2();
        accuracyG2.setHdop(payload[26] & 0xFF);
        accuracyG2.setPdop(payload[27] & 0xFF);
        gpsDetailG2.setAccuracy(accuracyG2);

        gpsDetailG2.setHead(new int[]{payload[28] & 0xFF, payload[29] & 0xFF});
        byte seaLevel = payload[30];

        CoordG2 coordG2 = new CoordG2();

        // Latitude, longitude and altitude arrive as 4-byte fields at 31-34, 35-38 and 39-42. They
        // are passed to CoordG2 as arrays of unsigned ints rather than decoded as doubles.
        coordG2.setLat(new int[]{payload[31] & 0xFF, payload[32] & 0xFF, payload[33] & 0xFF, payload[34] & 0xFF});
        coordG2.setLon(new int[]{payload[35] & 0xFF, payload[36] & 0xFF, payload[37] & 0xFF, payload[38] & 0xFF});
        coordG2.setAlt(new int[]{payload[39] & 0xFF, payload[40] & 0xFF, payload[41] & 0xFF, payload[42] & 0xFF});

        int unitSpeed = 0;
        String[] binary = Util.getBinaryToStringArray(payload[43] & 0xFF);
        unitSpeed = Util.binaryToInteger(binary[3]+binary[2]);
        coordG2.setType(Util.binaryToInteger(binary[1]+binary[0]));

        gpsDetailG2.setCoord(coordG2);
        speedG2.setUnit(unitSpeed);
        gpsDetailG2.setSpeed(speedG2);

        PressureTypeG2 pressureTypeG2_FL = new PressureTypeG2();
        pressureTypeG2_FL.setValue(payload[44] & 0xFF);
        PressureTypeG2 pressureTypeG2_FR = new PressureTypeG2();
        pressureTypeG2_FR.setValue(payload[45] & 0xFF);
        PressureTypeG2 pressureTypeG2_RL = new PressureTypeG2();
        pressureTypeG2_RL.setValue(payload[46] & 0xFF);
        PressureTypeG2 pressureTypeG2_RR = new PressureTypeG2();
        pressureTypeG2_RR.setValue(payload[47] & 0xFF);

        // Marks success explicitly, because the header's result flag was not copied on the success
        // path.
        vehicleStatusG2.setResult_ble(true);

        return vehicleStatusG2;
    }

    /**
     * 차량상태 결과값 리턴
     * */
    public static VehicleStatusG2 parsingResponse_ACTIVE_VEHICLE_STATUS(byte[] value, VehicleStatusG2 oldData) {
        // Logs the received length before trimming; anything over 134 bytes is cut to its last
        // 134.
        logcat("액티브 차량상태조회 페이로드 길이 : "+value.length);
        byte[] payload = changePayloadSize(value);

        // A CRC mismatch returns null here, before the header is examined.
        if(!Util.verifying_CRC16("parsingResponse_ACTIVE_VEHICLE_STATUS", payload)){
            logcat("parsingResponse_ACTIVE_VEHICLE_STATUS CRC verifying failed ");
            return null;
        }

        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            return null;
        }

        // 정상 헤더
        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        VehicleStatusG2 result = new VehicleStatusG2();
        // The result flag is copied before branching, so both the failure and the success return
        // carry it.
        result.setResult_ble(baseModel.isResult_ble());

        if (!baseModel.isResult_ble()) {
            result.setErrorCode_ble(baseModel.getErrorCode_ble());
            return result;
        }

        // Full status layout: 5-6 basic status, 7 lock, 8 doors, 9 windows, 10-11 air temperature,
        // 12-13 distance to empty, 14 tire lamp, 15-16 additional status, 17 fuel, 18-19 seats,
        // 20-23 battery, 24-29 speed, accuracy and heading, 30 sea level, 31-54 coordinates, 55
        // units, 56-59 tires, 60-67 odometer, 71-72 DTC.
        result.setStatusBasic1(payload[5]);
        result.setStatusBasic2(payload[6]);
        result.setDoorLock(payload[7]);

        DoorOpenStatusG2 doorOpenStatusG2 = new DoorOpenStatusG2();
        doorOpenStatusG2.setValues(payload[8]);
        result.setDoorOpen(doorOpenStatusG2);

        WindowOpenStatus windowOpenStatus = new WindowOpenStatus();
        windowOpenStatus.setValues(payload[9]);
        result.setWindowOpen(windowOpenStatus);


        AirTempG2 airTempG2 = new AirTempG2();
        int[] airTemp = {payload[10] & 0xFF, payload[11] & 0xFF};
        airTempG2.setValue(0, String.format("%02x", Util.binaryToInteger(
                Util.getBinaryToString(airTemp[0]) +
                        Util.getBinaryToString(airTemp[1]))), 1);
        result.setAirTemp(airTempG2);

        DistanceTypeG2 distanceTypeG2 = new DistanceTypeG2();
        distanceTypeG2.setValues(new int[]{payload[12]&0xFF, payload[13]&0xFF});
        result.setDte(distanceTypeG2);

        TirePressures tirePressures = new TirePressures();
        tirePressures.setValues(payload[14]);
        result.setTirePressureLamp(tirePressures);

        result.setStatusAdd1(payload[15]);
        result.setStatusAdd2(payload[16]);
        result.setFuelLevel((int)payload[17] & 0xFF);

        SeatHeaterVentInfo seatHeaterVentInfo = new SeatHeaterVentInfo();
        seatHeaterVentInfo.setValues(new int[]{payload[18] & 0xFF, payload[19] & 0xFF});
        result.setSeatHeaterVentInfo(seatHeaterVentInfo);

        BatStatus batStatus = new BatStatus();
        batStatus.setBatSoc(payload[20] & 0xFF);
        batStatus.setBatteryStatus2(payload[21]);

        BatterySignalReferenceValue batterySignalReferenceValue = new BatterySignalReferenceValue();
        batterySignalReferenceValue.setBatWarning(payload[22]  & 0xFF);
        batterySignalReferenceValue.setBatAlert(payload[23]  & 0xFF);
        batStatus.setBatSignalReferenceValue(batterySignalReferenceValue);
        result.setBattery(batStatus);

        GPSDetailG2 gpsDetailG2 = new GPSDetailG2();

        VelocityG2 speedG2 = new VelocityG2();
        speedG2.setValue(new int[]{payload[24] & 0xFF, payload[25] & 0xFF});

        AccuracyG2 accuracyG2 = new AccuracyG2();
        accuracyG2.setHdop(payload[26] & 0xFF);
        accuracyG2.setPdop(payload[27] & 0xFF);
        gpsDetailG2.setAccuracy(accuracyG2);

        gpsDetailG2.setHead(new int[]{payload[28] & 0xFF, payload[29] & 0xFF});
        byte seaLevel = payload[30];

        CoordG2 coordG2 = new CoordG2();

        // Same 8-byte big-endian doubles and offsets as in the passive status parser.
        byte[] convertedLat = new byte[8];
        convertedLat[0] = payload[31];
        convertedLat[1] =payload[32];
        convertedLat[2] =payload[33];
        convertedLat[3] =payload[34];
        convertedLat[4] =payload[35];
        convertedLat[5] =payload[36];
        convertedLat[6] =payload[37];
        convertedLat[7] =payload[38];

        double latitude = Util.bytesToDouble(convertedLat, ByteOrder.BIG_ENDIAN);
        coordG2.setLat(latitude);

        byte[] convertedLon = new byte[8];
        convertedLon[0] = payload[39];
        convertedLon[1] =payload[40];
        convertedLon[2] =payload[41];
        convertedLon[3] =payload[42];
        convertedLon[4] =payload[43];
        convertedLon[5] =payload[44];
        convertedLon[6] =payload[45];
        convertedLon[7] =payload[46];

        double lon = Util.bytesToDouble(convertedLon, ByteOrder.BIG_ENDIAN);
        coordG2.setLon(lon);

        byte[] convertedAlt = new byte[8];
        convertedAlt[0] = payload[47];
        convertedAlt[1] =payload[48];
        convertedAlt[2] =payload[49];
        convertedAlt[3] =payload[50];
        convertedAlt[4] =payload[51];
        convertedAlt[5] =payload[52];
        convertedAlt[6] =payload[53];
        convertedAlt[7] =payload[54];
        double alt = Util.bytesToDouble(convertedAlt, ByteOrder.BIG_ENDIAN);
        coordG2.setAlt(alt);

        int type = 0;
        int unitSpeed = 0;
        // Entries 5 and 4 of byte 55 become the odometer unit below.
        String[] binary = Util.getBinaryToStringArray(payload[55] & 0xFF);
        int unitAlt = Util.binaryToInteger(binary[5]+binary[4]);
        unitSpeed = Util.binaryToInteger(binary[3]+binary[2]);
        type = Util.binaryToInteger(binary[1]+binary[0]);

        coordG2.setType(type);
        speedG2.setUnit(unitSpeed);

        gpsDetailG2.setCoord(coordG2);
        gpsDetailG2.setSpeed(speedG2);

        PressureTypeG2 pressureTypeG2_FL = new PressureTypeG2();
        pressureTypeG2_FL.setValue((int)payload[56] & 0xFF);
        PressureTypeG2 pressureTypeG2_FR = new PressureTypeG2();
        pressureTypeG2_FR.setValue((int)payload[57] & 0xFF);
        PressureTypeG2 pressureTypeG2_RL = new PressureTypeG2();
        pressureTypeG2_RL.setValue((int)payload[58] & 0xFF);
        PressureTypeG2 pressureTypeG2_RR = new PressureTypeG2();
        pressureTypeG2_RR.setValue((int)payload[59] & 0xFF);

        byte[] odometerByte = new byte[8];
        odometerByte[0] = payload[60];
        odometerByte[1] = payload[61];
        odometerByte[2] = payload[62];
        odometerByte[3] = payload[63];
        odometerByte[4] = payload[64];
        odometerByte[5] = payload[65];
        odometerByte[6] = payload[66];
        odometerByte[7] = payload[67];

        long odometerLong = Util.bytesToLong(odometerByte, ByteOrder.BIG_ENDIAN);
        Odometer odometer = new Odometer();
        odometer.value = odometerLong;
        odometer.unit = unitAlt;
        result.setOdometer(odometer);

        DtcAutocareStatus dtcAutocareStatus = new DtcAutocareStatus();

        // Same fallback as the passive parser. Only a length above 66 reads bytes 71 and 72;
        // otherwise the DTC status from oldData is kept, or an empty one when oldData is null.
        if(baseModel.getBleLength() > INDEX_UNTIL_ODOMETER){
            dtcAutocareStatus.setValues1(payload[71]);
            dtcAutocareStatus.setValues2(payload[72]);
        }else{
            if(oldData != null){
                dtcAutocareStatus = oldData.getDtcAutocare();
            }
        }

        result.setDtcAutocare(dtcAutocareStatus);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_VEHICLE_STATUS result", result);
        LogUtils.ShowDoubleDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_VEHICLE_STATUS gpsDetailG2", gpsDetailG2);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_VEHICLE_STATUS pressureTypeG2_FL", pressureTypeG2_FL);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_VEHICLE_STATUS pressureTypeG2_FR", pressureTypeG2_FR);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_VEHICLE_STATUS pressureTypeG2_RL", pressureTypeG2_RL);
        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_VEHICLE_STATUS pressureTypeG2_RR", pressureTypeG2_RR);

        return result;
    }

    /**
     * 파워 윈도우 결과값 리턴
     * */
    public static VehicleStatusG2 parsingResponse_ACTIVE_WINDOW_CONTROL(byte[] value) {
        // Window reply: header check, then the same three status bytes as the door replies.
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = preParsingResponse(payload);
        if(baseModel == null){
            return null;
        }

        // 정상 헤더
        // 자량 패킷 BLE 수신 후 정상 BLE되었는지 확인해야 다음 절차 진행
        VehicleStatusG2 result = new VehicleStatusG2();
        result.setResult_ble(baseModel.isResult_ble());

        if (!baseModel.isResult_ble()) {
            result.setErrorCode_ble(baseModel.getErrorCode_ble());
            return result;
        }

        // Lock state at 5, door flags at 6, window flags at 7.
        result.setDoorLock(payload[5]);

        DoorOpenStatusG2 doorOpenStatusG2 = new DoorOpenStatusG2();
        doorOpenStatusG2.setValues(payload[6]);
        result.setDoorOpen(doorOpenStatusG2);

        WindowOpenStatus windowOpenStatus = new WindowOpenStatus();
        windowOpenStatus.setValues(payload[7]);
        result.setWindowOpen(windowOpenStatus);

        LogUtils.heungsooShowDataLog(ActionManager.class.getSimpleName(), "parsingResponse_ACTIVE_WINDOW_CONTROL ", result);
        return result;
    }

    /**
     * 폰 기준 수동조작 시 동작 감지 결과값 리턴
     * */
    public static BaseModel parsingResponse_PHONE_MOTION_DETECTION_FOR_PASSIVE_ACTION(byte[] value) {
        // Only the header is parsed. The command's outcome is the result flag and error code in
        // the returned BaseModel, or null after a CRC or direction failure.
        return preParsingResponse(changePayloadSize(value));
    }


    /**
     * 응답 공통 헤더 (방향, 길이, 결과, 에러코드) 파싱
     */
    private static BaseModel preParsingResponse(byte[] value) {
        //메시지 패킷 길이가 134보다 크면 잘라버려
        logcat("preParsingResponse, 데이터 길이 : " + value.length);
        // Callers already pass 134-byte arrays, for which changePayloadSize returns the input
        // unchanged.
        byte[] payload = changePayloadSize(value);

        BaseModel baseModel = new BaseModel();
        if(payload .length < 5){
            logcat("데이터 에러로 로직 종료");
            return null;
        }

        // The CRC is verified before any field is read; a mismatch returns null.
        if(!Util.verifying_CRC16("preParsingResponse", payload )){
            logcat("preParsingResponse CRC verifying failed ");
            return null;
        }

        final byte direction = payload[0];
        baseModel.setDirection_ble(direction);
        // Only directions 1 and 3 are accepted as replies. Outgoing frames use 0 and
        // makeBasicCallBackData uses 2, so a frame built by either would return null here.
        if(direction != 1 && direction != 3){
            logcat("direction 데이터 에러로 로직 종료 , direction : " + direction);
            return null;
        }

        // The length byte is read unsigned, 0 to 255. The vehicle status parsers compare it with
        // INDEX_UNTIL_ODOMETER to decide whether the DTC bytes are present.
        int length = payload[1] & 0xFF;
        baseModel.setBleLength(length);
        logcat("parsingResponse , dataLength : " + length);

        final byte result = payload[2];
        // Only a result byte of 0 means failure; any nonzero value, including negative bytes,
        // counts as success.
        if(result == 0){
            Logger.e("ActionManager", "Action Result Fail");
            baseModel.setResult_ble(false);
        }else{
            baseModel.setResult_ble(true);
            Logger.e("ActionManager", "Action Result SUCCESS");
        }
        // The error code is bytes 3 and 4 joined with byte 3 first, the same order in which
        // makeBasicCallBackData writes them.
        String binaryString = Util.getBinaryToString(payload[3]) + Util.getBinaryToString(payload[4]);
        int errorCode = Util.binaryToInteger(binaryString);
        Logger.e("ActionManager","Action ErrorCode="+errorCode);

        // The error code is stored for both success and failure, so callers should read it only
        // when the result flag is false.
        baseModel.setErrorCode_ble(errorCode);

        if (result == 0) {
            logcat("Result Fail , error code : " + binaryString + "("+errorCode+")");
        }

        return baseModel;
    }

}
