/*
 * Pop-up date and time picker that returns the chosen moment as epoch milliseconds in the
 * KEY_CHOOSE_DATE result extra. One Calendar is seeded from the caller's KEY_CHOOSE_DATE extra or
 * the current time. Both picker listeners update it, and two labels display it. The pickers
 * receive the calendar only after the window first gains focus, after a 200 ms delay.
 */
package com.eltevia.bluelink_c.ui.ble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.widget.CustomDatePicker;
import com.eltevia.bluelink_c.ui.widget.CustomTimePicker;
import com.eltevia.bluelink_c.util.Util;

import java.util.Calendar;

public class ChooseDatePopupActivity extends Activity {
	CustomDatePicker datePicker;
	CustomTimePicker timePicker;
	LinearLayout closeLayout;
	Button leftButton;
	Button rightButton;
	TextView dateText;
	TextView timeText;
	Calendar calendar;

	int startEnd = 36655;
	/**
	 * Cleared on first focus, so the pickers are loaded from the calendar once and not on every
	 * refocus.
	 */
	boolean initPending = true;

	/**
	 * The close area and the left button cancel with no result; the right button returns the
	 * calendar.
	 */
	private View.OnClickListener btListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.lin_ChooseDatePopup_Close:
				case R.id.left_button:
					finish();
					break;
				case R.id.right_button:
					Intent intent = new Intent();
					// Seconds and milliseconds are zeroed so the result falls on a whole minute,
					// for example 10:30:47.512 becomes 10:30:00.000.
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					intent.putExtra("KEY_CHOOSE_DATE", calendar.getTimeInMillis());
					
					setResult(RESULT_OK, intent);
					finish();
					break;
			}
		}
	};

	private void initLayout() {

		datePicker = (CustomDatePicker)findViewById(R.id.datePicker_ChooseDatePopup);
		timePicker = (CustomTimePicker)findViewById(R.id.timePicker_ChooseDatePopup);

		leftButton = (Button)findViewById(R.id.left_button);
		leftButton.setOnClickListener(btListener);

		rightButton = (Button)findViewById(R.id.right_button);
		rightButton.setOnClickListener(btListener);

		closeLayout = (LinearLayout)findViewById(R.id.lin_ChooseDatePopup_Close);
		closeLayout.setOnClickListener(btListener);

		dateText = (TextView)findViewById(R.id.txt_ChooseDatePopup_Date);
		timeText = (TextView)findViewById(R.id.txt_ChooseDatePopup_Time);

		timePicker.setOnTimePickedListener(new CustomTimePicker.OnTimePickedListener() {
			@Override
			public void onTimePicked(int hour, int minute, int amPm, boolean setEnd) {

				// The hour goes into Calendar.HOUR, the 12-hour field, with amPm choosing the half
				// of the day; the label shows that value without AM or PM, so 2:05 PM reads 02:05.
				calendar.set(Calendar.HOUR, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.AM_PM, amPm);
				timeText.setText(String.format("%02d:%02d", hour, minute));
			}
		});
		datePicker.setOnDatePickedListener(new CustomDatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(int year, int monthOfYear, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				// The picker's month is 1-based while Calendar.MONTH is 0-based, hence the minus
				// one; the label keeps the 1-based value, so month 3 is stored as 2 and shown as
				// 03.
				calendar.set(Calendar.MONTH, monthOfYear - 1);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateText.setText(String.format("%d.%02d.%02d", year, monthOfYear, dayOfMonth));
			}
		});
	}

	private void initProcess() {
		// Uses the same formats as the listeners: the month plus one, and the 12-hour HOUR field
		// for the time.
		dateText.setText(String.format("%d.%02d.%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
		timeText.setText(String.format("%02d:%02d", calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE)));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_choose_date);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The width is 330 dp, capped at the screen width on narrow displays.
		int dialogWidth = Util.dpToPx(330);

		if (dm.widthPixels < dialogWidth) {
			dialogWidth = dm.widthPixels;
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dialogWidth;
		getWindow().setAttributes(lp);

		calendar = Calendar.getInstance();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			startEnd = bundle.getInt("KEY_STARTEND", 36655);
			// A missing or non-positive value leaves the calendar at the current time.
			long chooseDate = bundle.getLong("KEY_CHOOSE_DATE");
			if (chooseDate > 0) {
				calendar.setTimeInMillis(chooseDate);
			}
		}
		
		initLayout();
		initProcess();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && initPending) {
			initPending = false;
			// Until this runs, the pickers show their own initial values while the labels already
			// show the calendar.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					datePicker.setTime(calendar);
					timePicker.setTime(calendar);
				}
			}, 200);
		}
	}
}
