/*
 * Lists the remote-control commands shown as buttons, each pairing a numeric action id with an
 * icon drawable and a label string resource, where -1 marks no action id, icon or label. A static
 * map built when the class loads turns an action id back into a constant. Several constants share
 * an id, so get returns only the last declared constant for that id.
 */
package com.eltevia.bluelink_c.ui.widget.discretescrollview;

import com.eltevia.bluelink_c.R;

import java.util.HashMap;
import java.util.Map;

public enum Instruction {
    ENGINE_START(5, R.drawable.main_control_icon_01, R.string.MainActivity_Instruction_EngineStart),
    ENGINE_STOP(10000, R.drawable.main_control_icon_02, R.string.MainActivity_Instruction_EngineStop),
    DOOR_LOCK(2, R.drawable.main_control_icon_03, R.string.MainActivity_Instruction_Doorlock),
    DOOR_UNLOCK(1, R.drawable.main_control_icon_04, R.string.MainActivity_Instruction_DoorUnlock),
    WINDOW_ALL_OPEN(11, R.drawable.main_control_icon_05, R.string.MainActivity_Instruction_WindowOpen),
    WINDOW_ALL_CLOSE(11, R.drawable.main_control_icon_06, R.string.MainActivity_Instruction_WindowClose),
    WINDOW_ALL_STOP(11, -1, R.string.MainActivity_Instruction_WindowClose), //윈도우 정지는 WINDOW_ALL_CLOSE 문자열 사용
    SUNROOF_OPEN(12, R.drawable.main_control_icon_07, R.string.MainActivity_Instruction_SunroofOpen),
    SUNROOF_CLOSE(12, R.drawable.main_control_icon_08, R.string.MainActivity_Instruction_SunroofClose),
    HORN_AND_LIGHT(7, R.drawable.main_control_icon_09, R.string.MainActivity_Instruction_HornAndLight),
    LIGHT(8, R.drawable.main_control_icon_10, R.string.MainActivity_Instruction_Light),
    /**
     * Has neither icon nor label, so it carries only an action id for lookup.
     */
    VEHICLE_STATUS(129, -1, -1),
    AIR_CONDITIONING_START(-1, R.drawable.main_control_icon_11, R.string.MainActivity_Instruction_AirConditionStart),
    /**
     * A label id of 0, like -1, makes the adapter clear the button text.
     */
    AIR_CONDITIONING_STOP(-1, R.drawable.main_control_icon_11, 0),
    SLIDING_DOOR_OPEN(14, R.drawable.main_control_icon_12, R.string.MainActivity_Instruction_SlidingDoorOpen),
    SLIDING_DOOR_CLOSE(15, R.drawable.main_control_icon_13, R.string.MainActivity_Instruction_SlidingDoorClose),
    IMMEDIATE_CHARGE(-1, R.drawable.main_control_icon_17, R.string.BaseActivity_Menu_ChargeNow),
    CANCEL_CHARGE(-1, R.drawable.main_control_icon_16, R.string.BaseActivity_Menu_CancelCharge),
    EV_INQUIRY(-1, R.drawable.main_control_icon_14, R.string.MainActivity_Instruction_ReservationCharge),
    TRUNK_UNLOCK(9, R.drawable.main_control_icon_15, R.string.MainActivity_Instruction_TrunkUnlock);


    private static final Map<Integer, Instruction> lookup = new HashMap<Integer, Instruction>();

    // 같은 액션 Id 는 뒤에 선언된 항목으로 덮어쓴다.
    static {
        // Enum constants exist before this block runs, so values() is complete here. Example: id
        // 11 goes to WINDOW_ALL_OPEN, then WINDOW_ALL_CLOSE, then WINDOW_ALL_STOP, so the map
        // keeps WINDOW_ALL_STOP; id 12 keeps SUNROOF_CLOSE and id -1 keeps EV_INQUIRY.
        for (Instruction s : Instruction.values()) {
            lookup.put(s.getActionId(), s);
        }
    }

    /**
     * Returns null for an id no constant uses, e.g. 3; ENGINE_STOP is found only by 10000, not by
     * 5.
     */
    public static Instruction get(int code) {
        return lookup.get(code);
    }

    /**
     * The -1 initializer is always replaced by the constructor argument.
     */
    private int actionId = -1; //액션 Id
    private int icon; //아이콘 이미지
    private int stringResId; //스트링 리소스 ID

    /**
     * The third argument is stored as the label string resource id.
     */
    Instruction(int actionId, int icon, int name) {
        this.actionId = actionId;
        this.icon = icon;
        this.stringResId = name;
    }

    public int getActionId() {
        return actionId;
    }

    public int getIcon() {
        return icon;
    }

    public int getStringResId() {
        return stringResId;
    }

}
