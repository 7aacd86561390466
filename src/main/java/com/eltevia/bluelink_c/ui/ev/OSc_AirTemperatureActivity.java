/*
 * Lets the user pick a cabin air temperature and defrost setting for a scheduled climate session,
 * editing the ReservChargeInfos received through the intent and sending it back as the result.
 * Temperatures are chosen from a pair of preset Celsius and Fahrenheit label lists, and one index
 * points into both. initProcess uses the views that initLayout looks up, so initLayout must run
 * first. initProcess also builds the lists with makeTemperature before it looks up the stored
 * value. Unit switches and plus/minus presses rewrite the air temperature's unit and value on the
 * model right away. Save stores the temperature type and defrost flag, then finishes with
 * RESULT_OK.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.helper.ExistTempConvertManager;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.HvacInfo;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.service.ServiceUtil;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Util;

public class OSc_AirTemperatureActivity extends BaseActivity_CommonGNB
{
	private TextView           tv_AirTemperature_Temp, tv_AirTemperature_Unit;
	private LinearLayout       lin_AirTemperature_Celsius, lin_AirTemperature_Fahrenheit;
	private CommonToggleButton toggle_AirTemperature_Defrost;
	
	private Button btn_AirTemperature_Temp_Minus, btn_AirTemperature_Temp_Plus;
	
	/**
	 * Parallel preset label lists filled by makeTemperature. Entries may be numbers or the words
	 * "LOW"/"HIGH", and bindTemperature reads the same position from whichever list matches the
	 * current unit.
	 */
	private String[] celsius;
	private String[] fahrenheit;
	/**
	 * Shared position into celsius and fahrenheit, so switching unit keeps the same slot and shows
	 * that slot's label in the other scale.
	 */
	private int      tempIndex;
	
	private ReservChargeInfos reservChargeInfos;
	
	/**
	 * A unit tap changes only the unit code on the model (0 Celsius, 1 Fahrenheit), then
	 * bindTemperature re-reads the list for that unit at the unchanged index.
	 */
	private View.OnClickListener tempSwitchListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.lin_AirTemperature_Celsius:
					reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().getAirTemp().setUnit(0);
					bindTemperature(tempIndex);
					break;
				case R.id.lin_AirTemperature_Fahrenheit:
					reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().getAirTemp().setUnit(1);
					bindTemperature(tempIndex);
					break;
			}
		}
	};
	
	/**
	 * Reads the unit from the model and sets the two unit tabs' selected state. It then takes the
	 * label at index from the matching list and writes it back as the model's value, so the model
	 * always holds the displayed label.
	 */
	private void bindTemperature(int index)
	{
		AirTempG2 airTemp    = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().getAirTemp();
		boolean   isCelsius = airTemp.getUnit() == 0;
		String    temp;
		lin_AirTemperature_Celsius.setSelected(isCelsius);
		lin_AirTemperature_Fahrenheit.setSelected(!isCelsius);
		
		if (isCelsius)
		{
			tv_AirTemperature_Unit.setText(getString(R.string.celsius));
			temp = celsius[index];
		}
		else
		{
			tv_AirTemperature_Unit.setText(getString(R.string.fahrenheit));
			temp = fahrenheit[index];
		}
		// "LOW" and "HIGH" are not numbers, so the unit suffix is cleared for them.
		if (temp.equalsIgnoreCase("LOW") || temp.equalsIgnoreCase("HIGH"))
		{
			tv_AirTemperature_Unit.setText("");
		}
		airTemp.setValue(temp);
		tv_AirTemperature_Temp.setText(temp);
	}
	
	private View.OnClickListener btnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_AirTemperature_Temp_Minus:
					// Clamped at both ends: pressing minus at index 0 or plus at the last index
					// just redraws the current value.
					if (tempIndex > 0)
					{
						tempIndex--;
					}
					bindTemperature(tempIndex);
					break;
				case R.id.btn_AirTemperature_Temp_Plus:
					// The upper bound comes from the celsius list's length and is used for both
					// units.
					if (tempIndex < celsius.length - 1)
					{
						tempIndex++;
					}
					bindTemperature(tempIndex);
					break;
			}
		}
	};
	
	/**
	 * 차량 타입과 온도 타입에 따라 섭씨/화씨 온도 목록을 세팅한다.
	 *
	 * @param vehicleType 차량 타입
	 * @param tempType 0:기존 온도, 1:새 온도
	 */
	private void makeTemperature(int vehicleType, int tempType)
	{
		// Only tempType 0 and 1 are handled. Vehicle types 30 and 32 get their own list pair
		// inside each branch.
		if (tempType == 0)
		{
			if (vehicleType == 30 || vehicleType == 32)//AEEV 또는 AEEV_KW 타입
			{
				celsius = ExistTempConvertManager.getAEEVCelsius();
				fahrenheit = ExistTempConvertManager.getAEEVFahrenheit();
			}
			else
			{
				celsius = ExistTempConvertManager.getCelsius();
				fahrenheit = ExistTempConvertManager.getFahrenheit();
			}
		}
		else if (tempType == 1)
		{
			if (vehicleType == 30 || vehicleType == 32)//AEEV 또는 AEEV_KW 타입
			{
				celsius = ExistTempConvertManager.getNewAEEVCelsius();
				fahrenheit = ExistTempConvertManager.getNewAEEVFahrenheit();
			}
			else
			{
				celsius = ExistTempConvertManager.getNewCelsius();
				fahrenheit = ExistTempConvertManager.getNewFahrenheit();
			}
		}
		
		// Builds the two lists as "[a,b,]" strings for logging only; there is a trailing comma
		// before "]".
		String c = "[";
		for (String str : celsius)
		{
			c += str + ",";
		}
		c += "]";
		logcat("섭씨 : " + c);
		
		String f = "[";
		for (String str : fahrenheit)
		{
			f += str + ",";
		}
		f += "]";
		logcat("화씨 : " + f);
	}
	
	private View.OnClickListener btnSaveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setResultData();
		}
	};
	
	private void setResultData()
	{
		// The temperature type is re-read from stored TMU info at save time, not taken from the
		// incoming model.
		reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().getAirTemp().setHvacTempType(DBUtils.getTmuInfo(mContext).hvacTempType);
		if (toggle_AirTemperature_Defrost.isChecked())
			reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().setDefrost(true);
		else
			reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().setDefrost(false);
		
		Intent intent = new Intent();
		// The whole edited model goes back under the same key it arrived with, so the caller reads
		// the result with that key.
		intent.putExtra("KEY_RESERVE_CHARGE_INFOS", reservChargeInfos);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_osc_air_temperature);
	}
	
	@Override
	public void getInitializeParameter()
	{
		// With no extra, reservChargeInfos stays null.
		Object data = getIntent().getSerializableExtra("KEY_RESERVE_CHARGE_INFOS");
		if (data != null)
			reservChargeInfos = (ReservChargeInfos) data;
	}
	
	@Override
	public void initLayout()
	{
		setTitleText(getString(R.string.EngineStartActivity_AirTemp));
		lin_AirTemperature_Celsius = (LinearLayout) findViewById(R.id.lin_AirTemperature_Celsius);
		lin_AirTemperature_Celsius.setOnClickListener(tempSwitchListener);
		lin_AirTemperature_Fahrenheit = (LinearLayout) findViewById(R.id.lin_AirTemperature_Fahrenheit);
		lin_AirTemperature_Fahrenheit.setOnClickListener(tempSwitchListener);
		tv_AirTemperature_Temp = (TextView) findViewById(R.id.tv_AirTemperature_Temp);
		tv_AirTemperature_Unit = (TextView) findViewById(R.id.tv_AirTemperature_Unit);
		toggle_AirTemperature_Defrost = (CommonToggleButton) findViewById(R.id.toggle_AirTemperature_Defrost);
		btn_AirTemperature_Temp_Minus = (Button) findViewById(R.id.btn_AirTemperature_Temp_Minus);
		btn_AirTemperature_Temp_Minus.setOnClickListener(btnListener);
		btn_AirTemperature_Temp_Plus = (Button) findViewById(R.id.btn_AirTemperature_Temp_Plus);
		btn_AirTemperature_Temp_Plus.setOnClickListener(btnListener);
		
		// Celsius is shown as selected by default. initProcess changes this when a stored value
		// has a different unit.
		lin_AirTemperature_Celsius.setSelected(true);
		
		showBottomButton(getString(R.string.Common_Save), btnSaveListener);
	}
	
	@Override
	public void initProcess()
	{
		// The same stored hvacTempType decides both which lists are built and, at save, the type
		// written to the model.
		makeTemperature(ServiceUtil.getVehicleType(mContext), DBUtils.getTmuInfo(mContext).hvacTempType);
		
		if (reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet() != null)
		{
			HvacInfo hvacInfo = reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet();
			AirTempG2 airTT   = hvacInfo.getAirTemp();
			if (airTT != null)
			{
				// Converts the stored value into a display label for its unit and temperature
				// type, so it can be matched against the list entries.
				String temp = Util.getTempFromHex(airTT.getUnit(), airTT.getValue(), airTT.getHvacTempType());
				// Drops a ".0" so whole numbers match list labels, e.g. "22.0" becomes "22". A
				// value like "22.5" is left unchanged.
				temp = temp.replace(".0", "");
				if (airTT.getUnit() == 0)
				{
					tv_AirTemperature_Unit.setText(getString(R.string.celsius));
					lin_AirTemperature_Celsius.setSelected(true);
					lin_AirTemperature_Fahrenheit.setSelected(false);
					// Linear search for an exact label match. If nothing matches, tempIndex keeps
					// its prior value (0 on first entry), and that entry is shown.
					for (int i = 0; i < celsius.length; i++)
					{
						if (celsius[i].equals(temp))
						{
							tempIndex = i;
							break;
						}
					}
					// Overwrites the stored value with the matched list label, so the model holds
					// a list entry before any edit.
					reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().getAirTemp().setValue(celsius[tempIndex]);
					temp = celsius[tempIndex];
					
				}
				else
				{
					tv_AirTemperature_Unit.setText(getString(R.string.fahrenheit));
					lin_AirTemperature_Fahrenheit.setSelected(true);
					lin_AirTemperature_Celsius.setSelected(false);
					for (int i = 0; i < fahrenheit.length; i++)
					{
						if (fahrenheit[i].equals(temp))
						{
							tempIndex = i;
							break;
						}
					}
					reservChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().getReservFatcSet().getAirTemp().setValue(fahrenheit[tempIndex]);
					temp = fahrenheit[tempIndex];
				}
				if (temp.equalsIgnoreCase("LOW") || temp.equalsIgnoreCase("HIGH"))
				{
					tv_AirTemperature_Unit.setText("");
				}
				tv_AirTemperature_Temp.setText(temp);
			}
			
			// The defrost toggle mirrors the stored flag. This is only reached when the model has
			// HVAC settings.
			if (hvacInfo.isDefrost())
				toggle_AirTemperature_Defrost.setChecked(true);
			else
				toggle_AirTemperature_Defrost.setChecked(false);
		}
	}
}
