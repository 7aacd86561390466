/*
 * Edits the first off-peak charging window, its start and end times, and an off-peak mode flag on
 * a ReservChargeInfos passed in through the intent. initLayout resets both time pickers to 12:00
 * AM. initProcess then loads any stored window into the pickers and the radio group. Save rejects
 * equal start and end times. Otherwise it writes "HHmm" times with an AM/PM section, the mode flag
 * and a reservation flag, and returns the model with RESULT_OK.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.OffpeakPowerInfo;
import com.eltevia.bluelink_c.network.model.Offpeaktime;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.Time;
import com.eltevia.bluelink_c.ui.widget.CustomTimePicker;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

import java.util.Arrays;
import java.util.Calendar;

public class OSc_ChargeOnSchedule extends BaseActivity_CommonGNB
{
	private ReservChargeInfos reservChargeInfos;
	
	private CustomTimePicker timePicker_OScChargeOnSchedule_StartTime, timePicker_OScChargeOnSchedule_EndTime;
	
	private RadioGroup  rgp_OScChargeOnSchedule;
	private RadioButton rbt_OScChargeOnSchedule_Now, rbt_OScChargeOnSchedule_Schedule;
	
	private void setResultData()
	{
		// getTime returns an array read here as hour, minute and AM/PM. Identical arrays mean a
		// zero-length window, so a dialog is shown and nothing is saved or finished.
		if (Arrays.equals(timePicker_OScChargeOnSchedule_StartTime.getTime(), timePicker_OScChargeOnSchedule_EndTime.getTime())) {
			Util.confirmDialog(mContext, getString(R.string.same_charge_can_not_set));
			return;
		}
		// Without a stored window, an empty one is made here to take the new times.
		if (reservChargeInfos.getOffpeakPowerInfo() == null)
			reservChargeInfos.setOffpeakPowerInfo(new OffpeakPowerInfo());
		if (reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1() == null)
			reservChargeInfos.getOffpeakPowerInfo().setOffPeakPowerTime1(new Offpeaktime());
		int[] star = timePicker_OScChargeOnSchedule_StartTime.getTime();
		int sHour   = star[0];
		int sMinute = star[1];
		int sAmPm   = star[2];
		// Hour and minute are zero-padded into four characters, e.g. hour 7, minute 5 gives
		// "0705". AM/PM is stored separately as the time section.
		String hhmm  = String.format("%02d%02d", sHour, sMinute);
		Time time    = new Time();
		time.setTime(hhmm);
		reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1().setStarttime(time);
		reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1().getStarttime().setTimeSection(sAmPm);
		
		int[]  end     = timePicker_OScChargeOnSchedule_EndTime.getTime();
		int eHour       = end[0];
		int eMinute     = end[1];
		int eAmPm       = end[2];
		final String hhmm2 = String.format("%02d%02d", eHour, eMinute);
		
		Time time2 = new Time();
		time2.setTime(hhmm2);
		reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1().setEndtime(time2);
		reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1().getEndtime().setTimeSection(eAmPm);
		
		// Maps the radio choice to the off-peak flag: Now is 1, Schedule is 2, and no selection is
		// 0. initProcess uses the same codes to restore the radio state.
		switch (rgp_OScChargeOnSchedule.getCheckedRadioButtonId())
		{
			case R.id.rbt_OScChargeOnSchedule_Now:
				reservChargeInfos.getOffpeakPowerInfo().setOffPeakPowerFlag(1);
				break;
			case R.id.rbt_OScChargeOnSchedule_Schedule:
				reservChargeInfos.getOffpeakPowerInfo().setOffPeakPowerFlag(2);
				break;
			default:
				reservChargeInfos.getOffpeakPowerInfo().setOffPeakPowerFlag(0);
				break;
		}
		// Marks the reservation as set whenever the window is saved.
		reservChargeInfos.setReservFlag(1);
		Intent intent = new Intent();
		intent.putExtra("KEY_RESERVE_CHARGE_INFOS", reservChargeInfos);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_osc_charge_on_schedule);
	}
	
	@Override
	public void getInitializeParameter()
	{
		// A missing extra yields an empty model, so the later null checks on its off-peak info
		// apply.
		Object data = getIntent().getSerializableExtra("KEY_RESERVE_CHARGE_INFOS");
		if (data != null)
			reservChargeInfos = (ReservChargeInfos) data;
		else
			reservChargeInfos = new ReservChargeInfos();
	}
	
	@Override
	public void initLayout()
	{
		setTitleText(getString(R.string.ReserveChargeAirConditionActivity_ChargeOnSchedule));
		showBottomButton(getString(R.string.Common_Save), new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setResultData();
			}
		});
		
		timePicker_OScChargeOnSchedule_StartTime = (CustomTimePicker) findViewById(R.id.timePicker_OScChargeOnSchedule_StartTime);
		timePicker_OScChargeOnSchedule_EndTime = (CustomTimePicker) findViewById(R.id.timePicker_OScChargeOnSchedule_EndTime);
		
		rgp_OScChargeOnSchedule = (RadioGroup) findViewById(R.id.rgp_OScChargeOnSchedule);
		rbt_OScChargeOnSchedule_Now = (RadioButton) findViewById(R.id.rbt_OScChargeOnSchedule_Now);
		rbt_OScChargeOnSchedule_Schedule = (RadioButton) findViewById(R.id.rbt_OScChargeOnSchedule_Schedule);
		
		// HOUR 0 with AM_PM 0 is 12:00 AM on Calendar's 12-hour fields. This is the default shown
		// when nothing is stored.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.AM_PM, 0);
		
		timePicker_OScChargeOnSchedule_StartTime.setTime(c);
		timePicker_OScChargeOnSchedule_EndTime.setTime(c);
	}
	
	@Override
	public void initProcess()
	{
		// Without a stored first window, the pickers keep the midnight defaults from initLayout
		// and no radio is checked here.
		if (reservChargeInfos.getOffpeakPowerInfo() == null || reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1() == null)
			return;
		Offpeaktime time = reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerTime1();
		
		Time      start      = time.getStarttime();
		Calendar startCalendar = Calendar.getInstance();
		if (start != null)
		{
			int timeSection = start.getTimeSection();
			String hhmm       = start.getTime();
			// Expects the stored time as "HHmm"; the first two characters are the hour and the
			// next two are the minutes.
			int hour  = Util.parseInt(hhmm.substring(0, 2));
			int min   = Util.parseInt(hhmm.substring(2, 4));
			// Calendar.HOUR runs 0–11, so a stored 12 becomes 0. For example, "1230" with section
			// 1 becomes HOUR 0 with PM, which is 12:30 PM.
			hour = hour == 12 ? 0 : hour;
			startCalendar.set(Calendar.HOUR, hour);
			startCalendar.set(Calendar.MINUTE, min);
			startCalendar.set(Calendar.AM_PM, timeSection);
		}
		else
		{
			startCalendar.set(Calendar.HOUR, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.AM_PM, 0);
		}
		timePicker_OScChargeOnSchedule_StartTime.setTime(startCalendar);
		
		// Same parsing as the start time. A missing end time falls back to 12:00 AM.
		Time end = time.getEndtime();
		Calendar endCalendar = Calendar.getInstance();
		if (end != null)
		{
			int timeSection = end.getTimeSection();
			String hhmm       = end.getTime();
			int hour  = Util.parseInt(hhmm.substring(0, 2));
			int min   = Util.parseInt(hhmm.substring(2, 4));
			hour = hour == 12 ? 0 : hour;
			endCalendar.set(Calendar.HOUR, hour);
			endCalendar.set(Calendar.MINUTE, min);
			endCalendar.set(Calendar.AM_PM, timeSection);
		}
		else
		{
			endCalendar.set(Calendar.HOUR, 0);
			endCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.AM_PM, 0);
		}
		timePicker_OScChargeOnSchedule_EndTime.setTime(endCalendar);
		
		// Flag 0, or any other value than 1 or 2, leaves the radio group as the layout set it.
		int status = reservChargeInfos.getOffpeakPowerInfo().getOffPeakPowerFlag();
		switch (status)
		{
			case 0:
				break;
			case 1:
				rbt_OScChargeOnSchedule_Now.setChecked(true);
				break;
			case 2:
				rbt_OScChargeOnSchedule_Schedule.setChecked(true);
				break;
		}
	}
}
