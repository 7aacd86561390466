/*
 * Lets the user edit the saved remote engine-start options for the current vehicle and then either
 * store them or hand them back to the caller for sending to the car. onCreate loads the vehicle's
 * capability record (tmuInfo), and getInitializeParameter loads or builds the SpRemoteStart option
 * object. initLayout binds the views, and initProcess shows or hides them from tmuInfo and fills
 * them from that object. The listeners write every change straight into spRemoteStart, which is
 * shared by all methods. The save button calls setDataAndFinish, which copies the remaining
 * toggles and seek bar into the object, persists it through DBUtils, and finishes with a result
 * that depends on the view mode.
 */
package com.eltevia.bluelink_c.ui_new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.helper.ExistTempConvertManager;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.SeatHeaterVentInfo;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

public class EngineStartActivity extends BaseActivity_CommonGNB {
	private static final int REQUEST_CODE_CCS_CREDENTIAL = 1000;
	private static final int REQUEST_CODE_CCSP_CREDENTIAL = 1001;
	public final static int MODE_SEND2CAR = 0;
	public final static int MODE_SAVE = 1;
	/**
	 * Defaults to MODE_SAVE and is overridden by the EXTRA_DATA_MODE extra; it picks the save
	 * button's label and decides whether setDataAndFinish just closes with RESULT_CANCELED or
	 * returns an action mode with RESULT_OK.
	 */
	private int mViewMode = MODE_SAVE;
	public static final String EXTRA_DATA_MODE = "EXTRA_DATA_MODE";
	public static final String RETURN_ACTION_MODE = "RETURN_ACTION_MODE";
	public static final String EXTRA_IS_CLIMATE = "EXTRA_IS_CLIMATE";

	private LinearLayout lin_EngineStartActivity_Gen2;
	private LinearLayout lin_EngineStartActivity_BLE;

	private LinearLayout lin_EngineStartActivity_EngineStartupTime;
	private TextView txt_EngineStartActivity_EngineStartupTime;
	private SeekBar seek_EngineStartActivity_EngineStartupTime;

	private CommonToggleButton toggle_EngineStartActivity_Defrost;

	private LinearLayout lin_seat;
	private LinearLayout lin_heat;
	private LinearLayout lin_vent;
	private RelativeLayout rel_EngineStartActivity_Seat_Driving;
	private RelativeLayout rel_EngineStartActivity_Seat_Assist;
	private RelativeLayout rel_EngineStartActivity_Seat_BackLeft;
	private RelativeLayout rel_EngineStartActivity_Seat_BackRight;
	private CheckBox chk_EngineStartActivity_HeatVent_SelectAllSeat;
	private CheckBox rbt_EngineStartActivity_Heat_Low;
	private CheckBox rbt_EngineStartActivity_Heat_Mid;
	private CheckBox rbt_EngineStartActivity_Heat_High;
	private CheckBox rbt_EngineStartActivity_Vent_Low;
	private CheckBox rbt_EngineStartActivity_Vent_Mid;
	private CheckBox rbt_EngineStartActivity_Vent_High;

	private CheckBox chk_EngineStartActivity_SaveDataEnableWhenEngineStart;
	private Button btn_EngineStartActivity_Save;

	private TextView txt_EngineStartActivity_Temp;
	private Button btn_EngineStartActivity_Temp_Minus;
	private Button btn_EngineStartActivity_Temp_Plus;
	private LinearLayout lin_EngineStartActivity_Celsius;
	private LinearLayout lin_EngineStartActivity_Fahrenheit;

	private CommonToggleButton toggle_EngineStartActivity_SteerRearSideHeat;
	private CommonToggleButton toggle_EngineStartActivity_SteerWheelHeat;
	private CommonToggleButton toggle_EngineStartActivity_RearSideHeat;

	private CommonToggleButton toggle_EngineStartActivity_Window_Drive;
	private CommonToggleButton toggle_EngineStartActivity_Window_Assist;
	private CommonToggleButton toggle_EngineStartActivity_Window_BackLeft;
	private CommonToggleButton toggle_EngineStartActivity_Window_BackRight;
	private CommonToggleButton toggle_EngineStartActivity_Sunroof;
	private CommonToggleButton toggle_EngineStartActivity_SlidingDoor;

	/**
	 * The single option object every control edits in place; bindTemperatureOnUI,
	 * setSeatHeatVentInfo and saveEngineStartOption all write into it, and saveEngineStartOption
	 * persists it.
	 */
	private SpRemoteStart spRemoteStart;
	/**
	 * Capability record of the vehicle; its heating1, seatHeaterVentOption and hvacTempType fields
	 * decide which controls are shown and which temperature lists are used, so the class assumes
	 * it is non-null after onCreate.
	 */
	private TmuInfo tmuInfo;
	/**
	 * 0 (the default when the extra is absent) gives the engine-start-options title, and any other
	 * value gives the temperature-settings title.
	 */
	private int isClimate = 0;
	/**
	 * Vehicle type from ServiceUtil; values 30 and 32 select the alternate temperature lists and
	 * hide the GEN2 bottom layout, and 30, 31 and 32 hide the startup-time seek bar.
	 */
	private int deviceType = 0;
	/**
	 * Set once the scroll layout has been padded, so repeated focus gains do not reapply the
	 * padding.
	 */
	boolean bottomPaddingApplied = false;
	/**
	 * Parallel lists of displayable temperatures, filled by makeTemperature; temperatureIndex
	 * points into whichever list matches the current unit.
	 */
	private String[] celsius;
	private String[] fahrenheit;
	private int temperatureIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rest of the class dereferences tmuInfo without checks, so the activity closes before
		// inflating any layout when no record exists.
		tmuInfo = DBUtils.getTmuInfo(this);
		if (tmuInfo == null) {
			Logger.d("EngineStartActivity", "TmuInfo is Null");
			finish();
			return;
		}
		setContentView(R.layout.activity_engine_start);
	}

	@Override
	public void getInitializeParameter() {
		if (getIntent().getExtras() != null) {
			mViewMode = getIntent().getIntExtra(EXTRA_DATA_MODE, MODE_SAVE);
			isClimate = getIntent().getIntExtra(EXTRA_IS_CLIMATE, 0);
		}
		// When nothing is stored, a fresh option object is built: the heating value is taken from
		// the vehicle, the temperature is 24.0 in unit 0 with the vehicle's HVAC type, air control
		// is on, the ignition duration is 10 minutes, and the seat info is empty.
		spRemoteStart = DBUtils.getEngineStartOption(this);
		if (spRemoteStart == null) {
			Logger.e(EngineStartActivity.class.getSimpleName(),
					"여기 이제 안타겟지. SelectVehicle에서 DB update하잖아");
			spRemoteStart = new SpRemoteStart();
			spRemoteStart.setHeating1(tmuInfo.heating1);
			AirTempG2 airTemp = new AirTempG2();
			airTemp.setValue(0, 24.0F, tmuInfo != null ? tmuInfo.hvacTempType : 1);
			spRemoteStart.setAirTemp(airTemp);
			spRemoteStart.setAirCtrl(1);
			spRemoteStart.setIgniOnDuration(10);
			SeatHeaterVentInfo seatHeaterVentInfo = new SeatHeaterVentInfo();
			spRemoteStart.setSeatHeaterVentInfo(seatHeaterVentInfo);
		} else {
			heungsooShowDataLog(spRemoteStart);
		}
		// The engine flag is forced to 1 whether the object was loaded or newly built.
		spRemoteStart.setEngine(1);
		deviceType = ServiceUtil.getVehicleType(mContext);
	}

	@Override
	public void initLayout() {
		if (isClimate == 0) {
			setTitleText(getString(R.string.BaseActivity_Menu_EngineStartOptions));
		} else {
			setTitleText(getString(R.string.BaseActivity_Menu_Temparaturesettings));
		}
		addLayerLayout(R.layout.layout_engine_start_bottom);

		btn_EngineStartActivity_Save = (Button) findViewById(R.id.btn_EngineStartActivity_Save);
		if (mViewMode == MODE_SEND2CAR) {
			btn_EngineStartActivity_Save.setText(R.string.EngineStartActivity_SendToCar);
		} else {
			btn_EngineStartActivity_Save.setText(R.string.Common_Save);
		}

		btn_EngineStartActivity_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDataAndFinish();
			}
		});

		// A UserType preference of "0" selects the GEN1 bottom layout and checkbox; any other
		// number selects the GEN2 ones, and the GEN2 layout stays hidden for device types 30 and
		// 32.
		if (Integer.parseInt(preferenceUtil.getPreference("UserType", "0")) == 0) {
			chk_EngineStartActivity_SaveDataEnableWhenEngineStart = (CheckBox) findViewById(R.id.chk_SaveDataEnableWhenEngineStart_GEN1);
			findViewById(R.id.lin_EngineStartActivity_BottomLayout_Gen1).setVisibility(View.VISIBLE);
		} else {
			chk_EngineStartActivity_SaveDataEnableWhenEngineStart = (CheckBox) findViewById(R.id.chk_SaveDataEnableWhenEngineStart_GEN2);
			switch (deviceType) {
				case 30:
				case 32:
					break;
				default:
					findViewById(R.id.lin_EngineStartActivity_BottomLayout_Gen2).setVisibility(View.VISIBLE);
					break;
			}
		}

		lin_EngineStartActivity_Celsius = (LinearLayout) findViewById(R.id.lin_EngineStartActivity_Celsius);
		lin_EngineStartActivity_Celsius.setOnClickListener(temperatureBtListener);
		lin_EngineStartActivity_Fahrenheit = (LinearLayout) findViewById(R.id.lin_EngineStartActivity_Fahrenheit);
		lin_EngineStartActivity_Fahrenheit.setOnClickListener(temperatureBtListener);

		btn_EngineStartActivity_Temp_Minus = (Button) findViewById(R.id.btn_EngineStartActivity_Temp_Minus);
		btn_EngineStartActivity_Temp_Minus.setOnClickListener(temperatureBtListener);
		btn_EngineStartActivity_Temp_Plus = (Button) findViewById(R.id.btn_EngineStartActivity_Temp_Plus);
		btn_EngineStartActivity_Temp_Plus.setOnClickListener(temperatureBtListener);
		txt_EngineStartActivity_Temp = (TextView) findViewById(R.id.txt_EngineStartActivity_Temp);

		lin_EngineStartActivity_Gen2 = (LinearLayout) findViewById(R.id.lin_EngineStartActivity_Gen2);


		lin_EngineStartActivity_EngineStartupTime = (LinearLayout) findViewById(R.id.lin_EngineStartActivity_EngineStartupTime);
		txt_EngineStartActivity_EngineStartupTime = (TextView) findViewById(R.id.txt_EngineStartActivity_EngineStartupTime);
		seek_EngineStartActivity_EngineStartupTime = (SeekBar) findViewById(R.id.seek_EngineStartActivity_EngineStartupTime);
		seek_EngineStartActivity_EngineStartupTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress == 0) {
					progress = 1;
					seek_EngineStartActivity_EngineStartupTime.setProgress(progress);
				}
				txt_EngineStartActivity_EngineStartupTime.setText(progress + " " + getString(R.string.EngineStartActivity_Minute));
			}
		});

		toggle_EngineStartActivity_Defrost = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_Defrost);

		toggle_EngineStartActivity_SteerRearSideHeat = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_SteerRearSideHeat);
		toggle_EngineStartActivity_SteerWheelHeat = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_SteerWheelHeat);
		toggle_EngineStartActivity_RearSideHeat = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_RearSideHeat);

		rel_EngineStartActivity_Seat_Driving = findViewById(R.id.rel_EngineStartActivity_Seat_Driving);
		rel_EngineStartActivity_Seat_Driving.setOnClickListener(seatBtListener);
		rel_EngineStartActivity_Seat_Assist = findViewById(R.id.rel_EngineStartActivity_Seat_Assist);
		rel_EngineStartActivity_Seat_Assist.setOnClickListener(seatBtListener);
		rel_EngineStartActivity_Seat_BackLeft = findViewById(R.id.rel_EngineStartActivity_Seat_BackLeft);
		rel_EngineStartActivity_Seat_BackLeft.setOnClickListener(seatBtListener);
		rel_EngineStartActivity_Seat_BackRight = findViewById(R.id.rel_EngineStartActivity_Seat_BackRight);
		rel_EngineStartActivity_Seat_BackRight.setOnClickListener(seatBtListener);
		lin_seat = (LinearLayout) findViewById(R.id.layout_seat_heatvent);
		lin_heat = (LinearLayout) findViewById(R.id.lin_heat);
		lin_vent = (LinearLayout) findViewById(R.id.lin_vent);
		rbt_EngineStartActivity_Heat_Low = findViewById(R.id.rbt_EngineStartActivity_Heat_Low);
		rbt_EngineStartActivity_Heat_Mid = findViewById(R.id.rbt_EngineStartActivity_Heat_Mid);
		rbt_EngineStartActivity_Heat_High = findViewById(R.id.rbt_EngineStartActivity_Heat_High);
		rbt_EngineStartActivity_Vent_Low = findViewById(R.id.rbt_EngineStartActivity_Vent_Low);
		rbt_EngineStartActivity_Vent_Mid = findViewById(R.id.rbt_EngineStartActivity_Vent_Mid);
		rbt_EngineStartActivity_Vent_High = findViewById(R.id.rbt_EngineStartActivity_Vent_High);
		rbt_EngineStartActivity_Heat_Low.setOnCheckedChangeListener(heatVentRadioButtonListener);
		rbt_EngineStartActivity_Heat_Mid.setOnCheckedChangeListener(heatVentRadioButtonListener);
		rbt_EngineStartActivity_Heat_High.setOnCheckedChangeListener(heatVentRadioButtonListener);
		rbt_EngineStartActivity_Vent_Low.setOnCheckedChangeListener(heatVentRadioButtonListener);
		rbt_EngineStartActivity_Vent_Mid.setOnCheckedChangeListener(heatVentRadioButtonListener);
		rbt_EngineStartActivity_Vent_High.setOnCheckedChangeListener(heatVentRadioButtonListener);
		// The tags are the seat state codes written on selection: vent Low, Mid and High are 3, 4
		// and 5, heat Low, Mid and High are 6, 7 and 8, and bindSeatHeatVentButtons maps them
		// back.
		rbt_EngineStartActivity_Heat_Low.setTag(6);
		rbt_EngineStartActivity_Heat_Mid.setTag(7);
		rbt_EngineStartActivity_Heat_High.setTag(8);
		rbt_EngineStartActivity_Vent_Low.setTag(3);
		rbt_EngineStartActivity_Vent_Mid.setTag(4);
		rbt_EngineStartActivity_Vent_High.setTag(5);

		chk_EngineStartActivity_HeatVent_SelectAllSeat = (CheckBox) findViewById(R.id.chk_EngineStartActivity_HeatVent_SelectAllSeat);
		// Selecting all seats marks all four seat layouts selected, so the next heat or vent
		// choice is written to every seat by setSeatHeatVentInfo; this does not check whether a
		// seat's button is disabled.
		chk_EngineStartActivity_HeatVent_SelectAllSeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rel_EngineStartActivity_Seat_Driving.setSelected(true);
					rel_EngineStartActivity_Seat_Assist.setSelected(true);
					rel_EngineStartActivity_Seat_BackLeft.setSelected(true);
					rel_EngineStartActivity_Seat_BackRight.setSelected(true);
				} else {
					rel_EngineStartActivity_Seat_Driving.setSelected(false);
					rel_EngineStartActivity_Seat_Assist.setSelected(false);
					rel_EngineStartActivity_Seat_BackLeft.setSelected(false);
					rel_EngineStartActivity_Seat_BackRight.setSelected(false);
				}
			}
		});


		lin_EngineStartActivity_BLE = (LinearLayout) findViewById(R.id.lin_EngineStartActivity_BLE);
		toggle_EngineStartActivity_Window_Drive = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_Window_Drive);
		toggle_EngineStartActivity_Window_Assist = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_Window_Assist);
		toggle_EngineStartActivity_Window_BackLeft = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_Window_BackLeft);
		toggle_EngineStartActivity_Window_BackRight = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_Window_BackRight);
		toggle_EngineStartActivity_Sunroof = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_Sunroof);
		toggle_EngineStartActivity_SlidingDoor = (CommonToggleButton) findViewById(R.id.toggle_EngineStartActivity_SlidingDoor);
	}

	@Override
	public void initProcess() {
		// The heating toggles and seat layouts must be configured before the driver seat click,
		// because that click sets the level rows from the driver seat option and checks the button
		// that matches its stored state.
		initLayoutHeating();
		initLayoutSeatHeatVent();
		rel_EngineStartActivity_Seat_Driving.performClick();
		makeTemperature(deviceType, tmuInfo.hvacTempType);

		AirTempG2 airTempG2 = spRemoteStart.getAirTemp();
		// The stored temperature is converted to text and a trailing ".0" is removed so it can be
		// compared with the list entries; for example "24.0" becomes "24", while "24.5" stays
		// unchanged.
		String value = Util.getTempFromHex(airTempG2.getUnit(), airTempG2.getValue(), airTempG2.getHvacTempType()).replace(".0", "");
		logcat("airTempG2.getValue() : " + airTempG2.getValue() + " ,추출한 value : " + value);
		// If no entry matches, the index stays 0, so bindTemperatureOnUI then writes the first
		// list entry back into the option object.
		int nIndex = 0;
		if(airTempG2.getUnit() == 0) {
			for(int i = 0; i < celsius.length; i++) {
				if(celsius[i].equals(value)) {
					nIndex = i;
					break;
				}
			}
		} else {
			for(int i = 0; i < fahrenheit.length; i++) {
				if(fahrenheit[i].equals(value)) {
					nIndex = i;
					break;
				}
			}
		}

		logcat("nIndex= " + nIndex);

		bindTemperatureOnUI(nIndex);
		this.temperatureIndex = nIndex;

		// GEN1 returns here, so the defrost toggle and the heating toggles are not bound from the
		// saved option.
		if (Integer.parseInt(preferenceUtil.getPreference("UserType", "0")) == 0) {
			// GEN1
			lin_EngineStartActivity_Gen2.setVisibility(View.GONE);
			// Unlike the GEN2 path, the GEN1 path skips the startup-time seek bar and leaves the
			// defrost and heating toggles unbound.
			setAppbarScrollEnable(false);
			chk_EngineStartActivity_SaveDataEnableWhenEngineStart.setChecked(DBUtils.getDontShow_EngineStartOption(mContext));
			return;
		} else {
			// GEN2 has EngineStartupTime
			switch (deviceType) {
				case 30:
				case 31:
				case 32:
					break;
				default:
					lin_EngineStartActivity_EngineStartupTime.setVisibility(View.VISIBLE);
					// The seek bar is set after the label; the change listener then rewrites the
					// label, and a stored value of 0 would be shown and set as 1.
					int engineStartTime = spRemoteStart.getIgniOnDuration();
					txt_EngineStartActivity_EngineStartupTime.setText(engineStartTime
							+ " " + getString(R.string.EngineStartActivity_Minute));
					seek_EngineStartActivity_EngineStartupTime.setProgress(engineStartTime);
			}
		}

		// defrost
		toggle_EngineStartActivity_Defrost.setChecked(spRemoteStart.isDefrost());
		// The checkbox is restored from its own stored flag, separate from the option object.
		bindHeat1Data();

		boolean isDontShow_EngineStartOption = DBUtils.getDontShow_EngineStartOption(mContext);
		chk_EngineStartActivity_SaveDataEnableWhenEngineStart.setChecked(isDontShow_EngineStartOption);
	}

	/**
	 * Heat 1
	 */
	private void bindHeat1Data() {
		// Maps the stored heating value to the three toggles: 0 turns all three off, 1 turns all
		// on, 2 turns on only the rear-side toggle, and 3 turns on only the wheel toggle; any
		// other value leaves the toggles unchanged. Only the toggles made visible by
		// initLayoutHeating are seen, so for example value 1 on a type-1 vehicle shows just the
		// combined toggle as on.
		switch (spRemoteStart.getHeating1()) {
			case 0:
				toggle_EngineStartActivity_SteerRearSideHeat.setChecked(false);
				toggle_EngineStartActivity_SteerWheelHeat.setChecked(false);
				toggle_EngineStartActivity_RearSideHeat.setChecked(false);
				break;
			case 1:
				toggle_EngineStartActivity_SteerRearSideHeat.setChecked(true);
				toggle_EngineStartActivity_SteerWheelHeat.setChecked(true);
				toggle_EngineStartActivity_RearSideHeat.setChecked(true);
				break;
			case 3:
				toggle_EngineStartActivity_SteerRearSideHeat.setChecked(false);
				toggle_EngineStartActivity_SteerWheelHeat.setChecked(true);
				toggle_EngineStartActivity_RearSideHeat.setChecked(false);
				break;
			case 2:
				toggle_EngineStartActivity_SteerRearSideHeat.setChecked(false);
				toggle_EngineStartActivity_SteerWheelHeat.setChecked(false);
				toggle_EngineStartActivity_RearSideHeat.setChecked(true);
				break;
		}
	}

	private void initLayoutHeating() {
		// Shows the toggles that match the vehicle's heating capability: types 1, 2 and 3 each
		// show one toggle relabelled with the generic heating text and icon, and type 4 shows the
		// wheel and rear-side toggles with their layout labels. Types 0 and unknown values hide
		// all three.
		switch (tmuInfo.heating1) {
			case 0:
				toggle_EngineStartActivity_SteerRearSideHeat.setVisibility(View.GONE);
				toggle_EngineStartActivity_SteerWheelHeat.setVisibility(View.GONE);
				toggle_EngineStartActivity_RearSideHeat.setVisibility(View.GONE);
				break;
			case 1:
				toggle_EngineStartActivity_SteerRearSideHeat.setVisibility(View.VISIBLE);
				toggle_EngineStartActivity_SteerRearSideHeat
						.setText(getString(R.string.HEATING_FUNCTION));
				toggle_EngineStartActivity_SteerRearSideHeat
						.setImage(R.drawable.icon_e_new_20191030);
				break;
			case 2:
				toggle_EngineStartActivity_RearSideHeat.setVisibility(View.VISIBLE);
				toggle_EngineStartActivity_RearSideHeat.setText(getString(R.string.HEATING_FUNCTION));
				toggle_EngineStartActivity_RearSideHeat.setImage(R.drawable.icon_e_new_20191030);
				break;
			case 3:
				toggle_EngineStartActivity_SteerWheelHeat.setVisibility(View.VISIBLE);
				toggle_EngineStartActivity_SteerWheelHeat.setText(getString(R.string.HEATING_FUNCTION));
				toggle_EngineStartActivity_SteerWheelHeat.setImage(R.drawable.icon_e_new_20191030);
				break;
			case 4:
				toggle_EngineStartActivity_SteerWheelHeat.setVisibility(View.VISIBLE);
				toggle_EngineStartActivity_RearSideHeat.setVisibility(View.VISIBLE);
				break;
			default:
				Logger.e(EngineStartActivity.class.getSimpleName(), "do not reach here heating1="
						+ tmuInfo.heating1);
				toggle_EngineStartActivity_SteerRearSideHeat.setVisibility(View.GONE);
				toggle_EngineStartActivity_SteerWheelHeat.setVisibility(View.GONE);
				toggle_EngineStartActivity_RearSideHeat.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Heat Vent Level
	 */
	private void initLayoutSeatHeatVent() {
		// A missing option block counts as 0 (no support) for every seat.
		int drvSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.drvSeatHeatOption;
		int astSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.astSeatHeatOption;
		int rlSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.rlSeatHeatOption;
		int rrSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.rrSeatHeatOption;

		// Example: driver 2 with the other three seats 0 keeps the selector hidden and shows heat
		// Low, Mid and High. An option of 7 also keeps it hidden, and initHeatVentLevelLayout's
		// default branch then hides both level rows.
		if ((drvSeatHeatOption == 0 || drvSeatHeatOption == 7)
				&& (astSeatHeatOption == 0 || astSeatHeatOption == 7)
				&& (rlSeatHeatOption == 0 || rlSeatHeatOption == 7)
				&& (rrSeatHeatOption == 0 || rrSeatHeatOption == 7)) {
			// Every seat option is 0 or 7: hide seat selection and lay out levels by the driver seat option
			lin_seat.setVisibility(View.GONE);
			initHeatVentLevelLayout(drvSeatHeatOption);
		} else {
			// Show seat selection; seats without an option are disabled
			lin_seat.setVisibility(View.VISIBLE);
			// With the selector shown, only an option of 0 disables a seat; an option of 7 leaves
			// that seat enabled.
			if (drvSeatHeatOption == 0) {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_Driving, false);
			} else {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_Driving, true);
			}
			if (astSeatHeatOption == 0) {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_Assist, false);
			} else {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_Assist, true);
			}
			if (rlSeatHeatOption == 0) {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_BackLeft, false);
			} else {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_BackLeft, true);
			}
			if (rrSeatHeatOption == 0) {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_BackRight, false);
			} else {
				setSeatButtonEnable(rel_EngineStartActivity_Seat_BackRight, true);
			}
		}
	}

	/**
	 * Heat Vent 버튼 레이아웃을 초기화
	 */
	private void initHeatVentLevelLayout(int value) {
		Logger.v(EngineStartActivity.class.getSimpleName(),
				"initHeatVentLevelLayout() value=" + value);

		// Option codes: 1 and 2 show only heat, 3 and 4 show only vent, and 5 and 6 show both. Odd
		// codes hide the Mid button and even codes show it. Code 0 and any unknown code hide both
		// rows.
		switch (value) {
			case 0: // 지원하지 않는 차량
				lin_heat.setVisibility(View.GONE);
				lin_vent.setVisibility(View.GONE);
				break;
			case 1: // 히트 Low-High
				rbt_EngineStartActivity_Heat_Mid.setVisibility(View.GONE);
				lin_heat.setVisibility(View.VISIBLE);
				lin_vent.setVisibility(View.GONE);
				break;
			case 2: // 히트 Low-Mid-High
				rbt_EngineStartActivity_Heat_Mid.setVisibility(View.VISIBLE);
				lin_heat.setVisibility(View.VISIBLE);
				lin_vent.setVisibility(View.GONE);
				break;
			case 3: // 벤트 Low-High
				rbt_EngineStartActivity_Vent_Mid.setVisibility(View.GONE);
				lin_heat.setVisibility(View.GONE);
				lin_vent.setVisibility(View.VISIBLE);
				break;
			case 4: // 벤트 Low-Mid-High
				rbt_EngineStartActivity_Vent_Mid.setVisibility(View.VISIBLE);
				lin_heat.setVisibility(View.GONE);
				lin_vent.setVisibility(View.VISIBLE);
				break;
			case 5: // 히트 + 벤트 Low-High
				rbt_EngineStartActivity_Heat_Mid.setVisibility(View.GONE);
				rbt_EngineStartActivity_Vent_Mid.setVisibility(View.GONE);
				lin_heat.setVisibility(View.VISIBLE);
				lin_vent.setVisibility(View.VISIBLE);
				break;
			case 6: // 히트 + 벤트 Low-Mid-High
				rbt_EngineStartActivity_Heat_Mid.setVisibility(View.VISIBLE);
				rbt_EngineStartActivity_Vent_Mid.setVisibility(View.VISIBLE);
				lin_heat.setVisibility(View.VISIBLE);
				lin_vent.setVisibility(View.VISIBLE);
				break;
			default:
				lin_heat.setVisibility(View.GONE);
				lin_vent.setVisibility(View.GONE);
				break;
		}
	}

	private View.OnClickListener seatBtListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.e(EngineStartActivity.this.getClass().getSimpleName(), "seatBtListener()");
			// Unchecking select-all fires its listener, which clears all four seats; they are
			// cleared again explicitly, so exactly the clicked seat ends up selected.
			chk_EngineStartActivity_HeatVent_SelectAllSeat.setChecked(false);
			rel_EngineStartActivity_Seat_Driving.setSelected(false);
			rel_EngineStartActivity_Seat_Assist.setSelected(false);
			rel_EngineStartActivity_Seat_BackLeft.setSelected(false);
			rel_EngineStartActivity_Seat_BackRight.setSelected(false);

			int drvSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.drvSeatHeatOption;
			int astSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.astSeatHeatOption;
			int rlSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.rlSeatHeatOption;
			int rrSeatHeatOption = tmuInfo.seatHeaterVentOption == null ? 0 : tmuInfo.seatHeaterVentOption.rrSeatHeatOption;

			// May be null for a stored object; in that case the level rows are laid out but no
			// button is checked.
			SeatHeaterVentInfo seatHeaterVentInfo = spRemoteStart.getSeatHeaterVentInfo();

			switch (v.getId()) {
				case R.id.rel_EngineStartActivity_Seat_Driving:
					rel_EngineStartActivity_Seat_Driving.setSelected(true);
					initHeatVentLevelLayout(drvSeatHeatOption);
					if (seatHeaterVentInfo != null) {
						// Checking a button here fires heatVentRadioButtonListener, which writes
						// the same state back to the selected seat, so the displayed and stored
						// values stay equal.
						bindSeatHeatVentButtons(seatHeaterVentInfo.getDrvSeatHeatState());
					}
					break;
				case R.id.rel_EngineStartActivity_Seat_Assist:
					rel_EngineStartActivity_Seat_Assist.setSelected(true);
					initHeatVentLevelLayout(astSeatHeatOption);
					if (seatHeaterVentInfo != null) {
						bindSeatHeatVentButtons(seatHeaterVentInfo.getAstSeatHeatState());
					}
					break;
				case R.id.rel_EngineStartActivity_Seat_BackLeft:
					rel_EngineStartActivity_Seat_BackLeft.setSelected(true);
					initHeatVentLevelLayout(rlSeatHeatOption);
					if (seatHeaterVentInfo != null) {
						bindSeatHeatVentButtons(seatHeaterVentInfo.getRlSeatHeatState());
					}
					break;
				case R.id.rel_EngineStartActivity_Seat_BackRight:
					rel_EngineStartActivity_Seat_BackRight.setSelected(true);
					initHeatVentLevelLayout(rrSeatHeatOption);
					if (seatHeaterVentInfo != null) {
						bindSeatHeatVentButtons(seatHeaterVentInfo.getRrSeatHeatState());
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 좌석  히팅/벤팅에 관한 변경사항 값을 저장한다.
	 *
	 * @param value : Heat Value [0~8]
	 */
	private void setSeatHeatVentInfo(int value) {
		// Writes the value to every seat whose layout is currently selected, so with select-all
		// on, one choice sets all four seats. The seat info object must be non-null.
		SeatHeaterVentInfo seatHeaterVentInfo = spRemoteStart.getSeatHeaterVentInfo();

		if (rel_EngineStartActivity_Seat_Driving.isSelected()) {
			seatHeaterVentInfo.setDrvSeatHeatState(value);
		}
		if (rel_EngineStartActivity_Seat_Assist.isSelected()) {
			seatHeaterVentInfo.setAstSeatHeatState(value);
		}
		if (rel_EngineStartActivity_Seat_BackLeft.isSelected()) {
			seatHeaterVentInfo.setRlSeatHeatState(value);
		}
		if (rel_EngineStartActivity_Seat_BackRight.isSelected()) {
			seatHeaterVentInfo.setRrSeatHeatState(value);
		}
		spRemoteStart.setSeatHeaterVentInfo(seatHeaterVentInfo);
	}

	/**
	 * 좌석 히팅/벤팅 Heat Vent 버튼이 선택되었을 때의 리스너이다.
	 * 선택된 히팅, 벤팅 버튼외 나머지 버튼은 모두 언체크한다.
	 */
	private CompoundButton.OnCheckedChangeListener heatVentRadioButtonListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			// Clears all six buttons and then restores the clicked one to its new state. Each
			// selected seat first receives 2, which bindSeatHeatVentButtons shows as nothing
			// checked; if the button ended checked, the value is then replaced by its tag. For
			// example, checking vent Mid stores 4, and unchecking it stores 2.
			unCheckedAllHeatVentValue();
			compoundButton.setChecked(b);
			setSeatHeatVentInfo(2);
			int value = (int) compoundButton.getTag();
			if (b) {
				setSeatHeatVentInfo(value);
			}
		}
	};

	/**
	 * SeatHeatVentInfo 값에 따라 히팅/벤팅 버튼을 체크한다.
	 *
	 * @param seatHeatState : Heat Value [0~8]
	 */
	private void bindSeatHeatVentButtons(final int seatHeatState) {
		// runOnUiThread executes immediately when called from the UI thread, as it is from the
		// seat click listener, so the buttons are updated before that click handler returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logcat("bindSeatHeatVentButtons , seatHeatState : " + seatHeatState);
				// States 0, 1, 2 and unknown values all show no button checked; 3 to 8 check
				// exactly one button, matching the tags set in initLayout.
				switch (seatHeatState) {
					case 0:
						unCheckedAllHeatVentValue();
						break;
					case 1:
						unCheckedAllHeatVentValue();
						break;
					case 2:
						unCheckedAllHeatVentValue();
						break;
					case 3:
						rbt_EngineStartActivity_Vent_Low.setChecked(true);
						break;
					case 4:
						rbt_EngineStartActivity_Vent_Mid.setChecked(true);
						break;
					case 5:
						rbt_EngineStartActivity_Vent_High.setChecked(true);
						break;
					case 6:
						rbt_EngineStartActivity_Heat_Low.setChecked(true);
						break;
					case 7:
						rbt_EngineStartActivity_Heat_Mid.setChecked(true);
						break;
					case 8:
						rbt_EngineStartActivity_Heat_High.setChecked(true);
						break;
					default:
						unCheckedAllHeatVentValue();
						break;
				}
			}
		});
	}

	/**
	 * 히팅/벤팅 선택된 버튼들의 언체크한다.
	 */
	private void unCheckedAllHeatVentValue() {
		Logger.v(EngineStartActivity.class.getSimpleName(),
				"unCheckedAllHeatVentValue()");
		rbt_EngineStartActivity_Heat_Low.setChecked(false);
		rbt_EngineStartActivity_Heat_Mid.setChecked(false);
		rbt_EngineStartActivity_Heat_High.setChecked(false);
		rbt_EngineStartActivity_Vent_Low.setChecked(false);
		rbt_EngineStartActivity_Vent_Mid.setChecked(false);
		rbt_EngineStartActivity_Vent_High.setChecked(false);
	}

	/**
	 * 히팅/벤팅 선택된 버튼들이 모두 언체크되었는지 여부를 반환한다.
	 */
	private boolean isUnCheckedAllHeatVentValue() {
		// True only when all six buttons are visible and unchecked, so a hidden button, such as
		// Mid on a Low-High vehicle, makes the result false.
		return (rbt_EngineStartActivity_Heat_Low.getVisibility() == View.VISIBLE && !rbt_EngineStartActivity_Heat_Low
				.isChecked())
				&& (rbt_EngineStartActivity_Heat_Mid.getVisibility() == View.VISIBLE && !rbt_EngineStartActivity_Heat_Mid
				.isChecked())
				&& (rbt_EngineStartActivity_Heat_High.getVisibility() == View.VISIBLE && !rbt_EngineStartActivity_Heat_High
				.isChecked())
				&& (rbt_EngineStartActivity_Vent_Low.getVisibility() == View.VISIBLE && !rbt_EngineStartActivity_Vent_Low
				.isChecked())
				&& (rbt_EngineStartActivity_Vent_Mid.getVisibility() == View.VISIBLE && !rbt_EngineStartActivity_Vent_Mid
				.isChecked())
				&& (rbt_EngineStartActivity_Vent_High.getVisibility() == View.VISIBLE && !rbt_EngineStartActivity_Vent_High
				.isChecked());
	}

	/**
	 * 좌석  히팅/벤팅이 없는 경우 disabled 한다.
	 */
	private void setSeatButtonEnable(ViewGroup layout, boolean enabled) {

		// Recurses into nested groups so every descendant view gets the same enabled state as the
		// seat layout. The layout is dimmed to 30 percent opacity when disabled.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				setSeatButtonEnable((ViewGroup) child, enabled);
			}
		}
		layout.setEnabled(enabled);

		if (enabled) {
			layout.setAlpha(1.0f);
		} else {
			layout.setAlpha(0.3f);
		}
	}

	/**
	 * temperature
	 */
	private View.OnClickListener temperatureBtListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				// Switching the unit keeps the same index, so the same position in the other list
				// is shown and written; the two lists are expected to correspond position by
				// position.
				case R.id.lin_EngineStartActivity_Fahrenheit:
					spRemoteStart.getAirTemp()
							.setUnit(1);
					bindTemperatureOnUI(temperatureIndex);
					break;
				case R.id.lin_EngineStartActivity_Celsius:
					spRemoteStart.getAirTemp()
							.setUnit(0);
					bindTemperatureOnUI(temperatureIndex);
					break;
				case R.id.btn_EngineStartActivity_Temp_Minus:
					// Minus stops at index 0. Plus stops at the last index of the Celsius list in
					// both units.
					if (temperatureIndex > 0) {
						temperatureIndex--;
					}
					bindTemperatureOnUI(temperatureIndex);
					break;
				case R.id.btn_EngineStartActivity_Temp_Plus:
					if (temperatureIndex < celsius.length - 1) {
						temperatureIndex++;
					}
					bindTemperatureOnUI(temperatureIndex);
					break;
			}
		}
	};

	private void bindTemperatureOnUI(int nIndex) {
		AirTempG2 airTempG2 = spRemoteStart.getAirTemp();
		// Unit 0 means Celsius; any other unit value is treated as Fahrenheit.
		boolean isCelsius = airTempG2.getUnit() == 0;

		lin_EngineStartActivity_Celsius.setSelected(isCelsius);
		lin_EngineStartActivity_Fahrenheit.setSelected(!isCelsius);

		String unit = "";
		String value = "";

		if (isCelsius) {
			try {
				float fTempC = Float.parseFloat(celsius[nIndex]);
			} catch (NumberFormatException nfe) {
				// ignore 예외인경우 스킵.
			}
			unit = getString(R.string.celsius);
			value = celsius[nIndex];
			// The list entry string itself is stored in the temperature object, so whatever is
			// displayed is also what gets saved.
			airTempG2.setValue(value);

		} else {
			try {
				float fTempF = Float.parseFloat(fahrenheit[nIndex]);
			} catch (NumberFormatException nfe) {
				// ignore 예외인경우 스킵.
			}
			unit = getString(R.string.fahrenheit);
			value = fahrenheit[nIndex];
			airTempG2.setValue(value);
		}
		// Entries named LOW or HIGH, compared without regard to case, are shown without a unit
		// suffix; numeric entries get the Celsius or Fahrenheit suffix.
		if ("LOW".equalsIgnoreCase(value) || "HIGH".equalsIgnoreCase(value)) {
			txt_EngineStartActivity_Temp.setText(value);
		} else {
			txt_EngineStartActivity_Temp.setText(value + unit);
		}

		spRemoteStart.setAirTemp(airTempG2);
	}

	private void saveEngineStartOption() {
		// The seek bar is read even when it is hidden (GEN1, or device types 30 to 32). A progress
		// of 0 there is stored as 10 minutes, and any other progress is stored as it stands.
		int engineStartTime = seek_EngineStartActivity_EngineStartupTime.getProgress();
		if (engineStartTime == 0) {
			engineStartTime = 10;
		}
		spRemoteStart.setIgniOnDuration(engineStartTime);
		Logger.v(EngineStartActivity.class.getSimpleName(), "engineStartTime="
				+ engineStartTime);

		// defrost
		spRemoteStart.setDefrost(toggle_EngineStartActivity_Defrost.isChecked());

		// heat1
		setHeat1Data();

		// Air control is forced on every time options are saved, whatever was stored before.
		spRemoteStart.setAirCtrl(1);

		logcat("finish, getEngine : " + spRemoteStart.getEngine());
		// Both the option object and the checkbox flag are written; initProcess restores the
		// checkbox from that flag next time.
		DBUtils.updateEngineStartOption(mContext, spRemoteStart);
		DBUtils.updateDontShow_EngineStartOption(mContext,
				chk_EngineStartActivity_SaveDataEnableWhenEngineStart.isChecked());
		Logger.i("EngineStart", "saveEngineStartOption");

	}

	private void setHeat1Data() {
		// Because && binds tighter than ||, each type is tested on its own. Type 1 follows the
		// combined toggle, type 2 the rear-side toggle and type 3 the wheel toggle, giving 0 when
		// off and 1 when on. Type 4 gives 0 when both toggles are off, 1 when both are on, 2 when
		// only rear-side is on and 3 when only the wheel is on. For example, wheel on and rear off
		// fails the first three tests and gives 3. Type 0 or an unknown type leaves the stored
		// value unchanged.
		int mHeatingType = tmuInfo.heating1;

		boolean isOnRearSideHeat = toggle_EngineStartActivity_SteerRearSideHeat
				.isChecked();
		boolean isOnWheelHeat = toggle_EngineStartActivity_SteerWheelHeat
				.isChecked();
		boolean isOnRearSideHeat_1 = toggle_EngineStartActivity_RearSideHeat
				.isChecked();

		if (mHeatingType == 1 && !isOnRearSideHeat
				|| mHeatingType == 2 && !isOnRearSideHeat_1
				|| mHeatingType == 3 && !isOnWheelHeat
				|| mHeatingType == 4 && !isOnWheelHeat
				&& !isOnRearSideHeat_1) {
			spRemoteStart.setHeating1(0);
		} else if (mHeatingType == 1 && isOnRearSideHeat
				|| mHeatingType == 2 && isOnRearSideHeat_1
				|| mHeatingType == 3 && isOnWheelHeat
				|| mHeatingType == 4 && isOnWheelHeat
				&& isOnRearSideHeat_1) {
			spRemoteStart.setHeating1(1);
		} else if (mHeatingType == 4 && isOnRearSideHeat_1) {
			spRemoteStart.setHeating1(2);
		} else if (mHeatingType == 4 && isOnWheelHeat) {
			spRemoteStart.setHeating1(3);
		}
	}

	private void setDataAndFinish() {
		// Options are saved before the mode is checked, so they persist even when the remote
		// command is refused below and the activity stays open.
		saveEngineStartOption();
		if (mViewMode == MODE_SAVE) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// In CCSP mode, BLE takes priority over the network channel. If neither BLE nor TMS
			// control is available, nothing happens and the screen stays open. A refused remote
			// command shows a wait toast and does not finish.
			if (BluelinkApp.isCCSP()) {
				if (checkBleAvailable()) {
					returnMain("BLE");
				} else if (ServiceUtil.isTMSControlAvailable(this)) {
					if (!isRemoteCommandAllowed()) {
						toast_Long(getResources().getString(R.string.remote_control_wait));
					} else {
						returnMain("CCSP");
					}
				}
			} else {
				if (!isRemoteCommandAllowed()) {
					toast_Long(getResources().getString(R.string.remote_control_wait));
				} else {
					returnMain("GENERAL");
				}
			}
		}
	}

	/**
	 * 차량 타입과 HVAC 온도 타입에 맞는 섭씨/화씨 온도 목록을 만든다.
	 */
	private void makeTemperature(int deviceType, int hvacTempType) {
		// HVAC type 0 selects the older lists and type 1 the newer ones, each with a separate pair
		// for device types 30 and 32. Any other type leaves both arrays unset, and the logging
		// loops below and later index lookups rely on them being set.
		if (hvacTempType == 0) {
			if (deviceType == 30 || deviceType == 32) {
				celsius = ExistTempConvertManager.getAEEVCelsius();
				fahrenheit = ExistTempConvertManager.getAEEVFahrenheit();
			} else {
				celsius = ExistTempConvertManager.getCelsius();
				fahrenheit = ExistTempConvertManager.getFahrenheit();
			}
		} else if (hvacTempType == 1) {
			if (deviceType == 30 || deviceType == 32) {
				celsius = ExistTempConvertManager.getNewAEEVCelsius();
				fahrenheit = ExistTempConvertManager.getNewAEEVFahrenheit();
			} else {
				celsius = ExistTempConvertManager.getNewCelsius();
				fahrenheit = ExistTempConvertManager.getNewFahrenheit();
			}
		}

		// Builds a bracketed, comma-joined copy of each list for logging only; it has no effect on
		// state.
		String pot = "[";
		for (String str : celsius) {
			pot = pot + str + ",";
		}
		logcat("섭씨 : " + pot + "]");

		pot = "[";
		for (String f : fahrenheit) {
			pot = pot + f + ",";
		}
		logcat("화씨 : " + pot + "]");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any sub-activity that returns RESULT_CANCELED closes this screen as well.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	private void returnMain(String mode) {
		// The caller reads RETURN_ACTION_MODE ("BLE", "CCSP" or "GENERAL") from the result to
		// decide how to send the saved options.
		Intent i = new Intent();
		i.putExtra(RETURN_ACTION_MODE, mode);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Waits for the first focus gain because the bottom layer's height is only known after
		// layout. The scroll content is then padded by that height so it is not hidden behind the
		// bottom layer.
		if (!bottomPaddingApplied && hasFocus) {
			LinearLayout bottomLayout = findViewById(R.id.lin_EngineStartActivity_BottomLayout);

			rel_BaseActivityInnerScrollLayout.setPadding(0, 0, 0, bottomLayout.getHeight());

			bottomPaddingApplied = true;
		}
	}
}
