/*
 * A three-column year/month/day picker built from scroll views stacked with fixed-height text
 * rows. A scroll event on a column stamps the time and posts that column's poll handler. Once the
 * column has been quiet for longer than the delay, the handler snaps it to the nearest row. When
 * the offset is already aligned, it turns the offset into a value, notifies the listener and, for
 * year or month, rebuilds the day column to that month's length. setTime must be called before
 * anything else, because it lazily builds the rows, handlers and scroll and touch listeners.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The Class CustomDatePicker. 공용 날짜설정 ui
 */
public class CustomDatePicker extends RelativeLayout {
	/**
	 * Milliseconds of scroll silence a column needs before it is settled; setTime also uses it as
	 * the delay for its post.
	 */
	private static final int SCROLL_DELAY_TIME = 100;
	private Context context;
	private YearScrollStateHandler yearHandler;
	private MonthScrollStateHandler monthHandler;
	private DayScrollStateHandler dayHandler;
	private LinearLayout lin_CustomDatePicker_Year, lin_CustomDatePicker_Month, lin_CustomDatePicker_Day;
	private TimePickerScrollView scrl_CustomDatePicker_Year, scrl_CustomDatePicker_Month, scrl_CustomDatePicker_Day;
	private ArrayList<TextView> yearsTextViewList;
	private ArrayList<TextView> mohthTextViewList;
	private ArrayList<TextView> dayTextViewList;
	private ColorStateList highLightTextColor, disableTextColor;
	private int itemHeight;
	/**
	 * -1 means no poll is pending for the column; otherwise this holds the time of the column's
	 * latest scroll event.
	 */
	private long lastScrollUpdate_year = -1;
	private long lastScrollUpdate_month = -1;
	private long lastScrollUpdate_day = -1;
	private boolean afterAnimationSetEnableFlag = false;
	private Calendar currentCalendar;
	/**
	 * Set once a column has settled on a value (or setTime finds its target offset is 0);
	 * checkInitTime needs all three.
	 */
	private boolean isFirstYearInit;
	private boolean isFirstMonthInit;
	private boolean isFirstDayInit;
	private boolean isFirstLoading;

	/**
	 * Month and day are 1-based; the year is 2018 plus the row offset.
	 */
	private int selectedYear, selectedMonth, selectedDay;

	private OnDatePickedListener onDatePickedListener;
	private onInitializeEndListener onInitializeEndListener;

	/**
	 * Does nothing unless setOnInitializeEndListener has armed it, and it clears the flag before
	 * calling back, so the callback fires at most once per arming.
	 */
	private void checkInitTime() {
		if (!isFirstLoading) {
			return;
		}

		if (isFirstYearInit && isFirstMonthInit && isFirstDayInit) {
			isFirstLoading = false;
			if (onInitializeEndListener != null) {
				onInitializeEndListener.onInitializeEnd();
			}
		}
	}

	public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
		this.onDatePickedListener = onDatePickedListener;
	}

	public void setOnInitializeEndListener(onInitializeEndListener onInitializeEndListener) {
		isFirstLoading = true;
		this.onInitializeEndListener = onInitializeEndListener;
	}

	/**
	 * Poll for the year column, for example with itemHeight 120 px and scrollY 250: round(2.08) is
	 * 2, so it snaps to 240. Because 250 is not a multiple of 120, that pass selects nothing. A
	 * later pass that reads 240 gives pos 2, which is 2020.
	 */
	private class YearScrollStateHandler implements Runnable {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			int scrollPoint = scrl_CustomDatePicker_Year.getScrollY();
			// The column scrolled within the last delay, so this reposts itself and checks again
			// later.
			if (currentTime - lastScrollUpdate_year > SCROLL_DELAY_TIME) {
				// Resetting to -1 lets the next scroll event post a fresh poll.
				lastScrollUpdate_year = -1;

				int adjust = Math.round((float) scrollPoint / itemHeight) * itemHeight;
				scrl_CustomDatePicker_Year.smoothScrollTo(0, adjust);
				if (scrollPoint % itemHeight == 0) {
					int pos = scrollPoint / itemHeight;
					selectedYear = pos + 2018;
					if (onDatePickedListener != null) {
						onDatePickedListener.onDatePicked(selectedYear, selectedMonth, selectedDay);
					}
					isFirstYearInit = true;
					checkInitTime();
					// A year change can alter February's length, so the day rows are rebuilt.
					modifyDayList();
				}
			} else {
				scrl_CustomDatePicker_Year.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	private class MonthScrollStateHandler implements Runnable {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			int scrollPoint = scrl_CustomDatePicker_Month.getScrollY();
			if (currentTime - lastScrollUpdate_month > SCROLL_DELAY_TIME) {
				lastScrollUpdate_month = -1;

				int adjust = Math.round((float) scrollPoint / itemHeight) * itemHeight;
				scrl_CustomDatePicker_Month.smoothScrollTo(0, adjust);
				if (scrollPoint % itemHeight == 0) {
					int pos = scrollPoint / itemHeight;
					// Row offset 0 is January.
					selectedMonth = pos + 1;
					if (onDatePickedListener != null) {
						onDatePickedListener.onDatePicked(selectedYear, selectedMonth, selectedDay);
					}
					isFirstMonthInit = true;
					checkInitTime();
					// The month decides how many day rows exist.
					modifyDayList();
				}
			} else {
				scrl_CustomDatePicker_Month.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	private class DayScrollStateHandler implements Runnable {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			int scrollPoint = scrl_CustomDatePicker_Day.getScrollY();
			if (currentTime - lastScrollUpdate_day > SCROLL_DELAY_TIME) {
				lastScrollUpdate_day = -1;
				int adjust = Math.round((float) scrollPoint / itemHeight) * itemHeight;
				scrl_CustomDatePicker_Day.smoothScrollTo(0, adjust);
				if (scrollPoint % itemHeight == 0) {
					int pos = scrollPoint / itemHeight;
					// Row offset 0 is day 1; the day poll never rebuilds rows.
					selectedDay = pos + 1;
					if (onDatePickedListener != null) {
						onDatePickedListener.onDatePicked(selectedYear, selectedMonth, selectedDay);
					}
					isFirstDayInit = true;
					checkInitTime();
				}
			} else {
				scrl_CustomDatePicker_Day.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	public CustomDatePicker(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout();
	}

	/**
	 * Only inflates the layout and finds the views; rows and listeners come later from
	 * initProcess.
	 */
	private void initLayout() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_custom_datepicker, this);

		scrl_CustomDatePicker_Year = (TimePickerScrollView) findViewById(R.id.scrl_CustomDatePicker_Year);
		scrl_CustomDatePicker_Month = (TimePickerScrollView) findViewById(R.id.scrl_CustomDatePicker_Month);
		scrl_CustomDatePicker_Day = (TimePickerScrollView) findViewById(R.id.scrl_CustomDatePicker_Day);

		lin_CustomDatePicker_Year = (LinearLayout) findViewById(R.id.lin_CustomDatePicker_Year);
		lin_CustomDatePicker_Month = (LinearLayout) findViewById(R.id.lin_CustomDatePicker_Month);
		lin_CustomDatePicker_Day = (LinearLayout) findViewById(R.id.lin_CustomDatePicker_Day);
	}

	/**
	 * Runs once: setTime calls it only while yearHandler is still null.
	 */
	private void initProcess() {
		highLightTextColor = getResources().getColorStateList(R.color.color_ffffff);
		disableTextColor = getResources().getColorStateList(R.color.color_ffffff);
		makeTextViewList();

		// Must match the 40dp row height used when rows are added, since snapping, selection and
		// tap positions all divide by it.
		itemHeight = Util.dpToPx(40);
		yearHandler = new YearScrollStateHandler();
		monthHandler = new MonthScrollStateHandler();
		dayHandler = new DayScrollStateHandler();

		scrl_CustomDatePicker_Year.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				// Only the first event of a burst posts a poll; later events only refresh the
				// timestamp, which keeps the poll deferring.
				if (lastScrollUpdate_year == -1) {
					scrl_CustomDatePicker_Year.postDelayed(yearHandler, SCROLL_DELAY_TIME);
				}

				lastScrollUpdate_year = System.currentTimeMillis();
			}
		});

		scrl_CustomDatePicker_Month.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				if (lastScrollUpdate_month == -1) {
					scrl_CustomDatePicker_Month.postDelayed(monthHandler, SCROLL_DELAY_TIME);
				}
				lastScrollUpdate_month = System.currentTimeMillis();
			}
		});

		scrl_CustomDatePicker_Day.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				if (lastScrollUpdate_day == -1) {
					scrl_CustomDatePicker_Day.postDelayed(dayHandler, SCROLL_DELAY_TIME);
				}

				lastScrollUpdate_day = System.currentTimeMillis();
			}
		});

		scrl_CustomDatePicker_Year.setOnTouchListener(scrollTouchListener);
		scrl_CustomDatePicker_Month.setOnTouchListener(scrollTouchListener);
		scrl_CustomDatePicker_Day.setOnTouchListener(scrollTouchListener);
	}

	public interface OnDatePickedListener {
		void onDatePicked(int year, int month, int day);
	}

	public interface onInitializeEndListener {
		void onInitializeEnd();
	}

	private void logcat(String string) {
		LogUtils.logcat(CustomDatePicker.class.getSimpleName(), string);
	}

	/**
	 * Each column gets one blank cell at each end, so a list of n cells offers n - 2 selectable
	 * values.
	 */
	private void makeTextViewList() {
		TextView temp;

		// first and last cells stay blank as padding around the selectable range
		yearsTextViewList = new ArrayList<>();
		// Creates 83 cells for 2017 to 2099; the ends stay blank, leaving 2018 to 2098.
		for (int i = 2017; i < 2100; i++) {
			temp = (TextView) inflate(context, R.layout.cell_custom_timepicker, null);
			if (i > 2017 && i < 2099) {
				temp.setText(i + "");
			}
			lin_CustomDatePicker_Year.addView(temp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
			yearsTextViewList.add(temp);
		}

		mohthTextViewList = new ArrayList<>();
		// Creates 14 cells, of which 12 are labelled 01 to 12.
		for (int i = 0; i < 14; i++) {
			temp = (TextView) inflate(context, R.layout.cell_custom_timepicker, null);
			if (i > 0 && i < 13) {
				if (i < 10) {
					temp.setText("0" + i);
				} else {
					temp.setText(i + "");
				}
			}
			lin_CustomDatePicker_Month.addView(temp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
			mohthTextViewList.add(temp);
		}

		dayTextViewList = new ArrayList<>();
		// Creates 31 labelled day cells, until modifyDayList replaces them for the real month.
		for (int i = 0; i < 33; i++) {
			temp = (TextView) inflate(context, R.layout.cell_custom_timepicker, null);
			if (i > 0 && i <= 31) {
				if (i < 10) {
					temp.setText("0" + i);
				} else {
					temp.setText(i + "");
				}
			}
			lin_CustomDatePicker_Day.addView(temp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
			dayTextViewList.add(temp);
		}
	}

	/**
	 * Works on a clone, so the caller's calendar is not changed. It needs currentCalendar, which
	 * only setTime sets.
	 */
	private void modifyDayList() {
		Calendar calendar = (Calendar) currentCalendar.clone();
		calendar.set(Calendar.YEAR, selectedYear);
		calendar.set(Calendar.MONTH, selectedMonth - 1);
		// Setting the date to 1 keeps a day such as 31 from rolling the month forward before the
		// month length is read.
		calendar.set(Calendar.DATE, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DATE);

		lin_CustomDatePicker_Day.removeAllViews();

		TextView temp;
		dayTextViewList = new ArrayList<>();
		// For February 2020, maxDays is 29, which gives 31 cells with a blank at each end.
		for (int i = 0; i < maxDays + 2; i++) {
			temp = (TextView) inflate(context, R.layout.cell_custom_timepicker, null);
			if (i > 0 && i <= maxDays) {
				if (i < 10) {
					temp.setText("0" + i);
				} else {
					temp.setText(i + "");
				}
			}
			lin_CustomDatePicker_Day.addView(temp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
			dayTextViewList.add(temp);
		}

		// Clamps a day that the new month lacks, for example 31 becomes 30 when April is picked.
		if (selectedDay > maxDays) {
			selectedDay = maxDays;
		}

		scrl_CustomDatePicker_Day.smoothScrollTo(0, itemHeight * (selectedDay - 1));
	}

	/**
	 * Stores the calendar reference itself. Values are read and the columns scrolled only after
	 * the delay, so getDate called right away still returns the old selection.
	 */
	public void setTime(Calendar calendar) {
		if (yearHandler == null) {
			initProcess();
		}
		currentCalendar = calendar;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				selectedYear = calendar.get(Calendar.YEAR);
				selectedMonth = calendar.get(Calendar.MONTH) + 1;
				selectedDay = calendar.get(Calendar.DATE);
				// A target offset of 0 may not move the column, so its poll may never run; the
				// init flag is set directly instead.
				if (selectedYear == 2018 && isFirstLoading) {
					isFirstYearInit = true;
					checkInitTime();
				}
				if (selectedMonth == 1 && isFirstLoading) {
					isFirstMonthInit = true;
					checkInitTime();
				}
				if (selectedDay == 1 && isFirstLoading) {
					isFirstDayInit = true;
					checkInitTime();
				}
				// Example: the year 2025 scrolls to 7 * itemHeight.
				scrl_CustomDatePicker_Year.smoothScrollTo(0, itemHeight * (selectedYear - 2018));
				scrl_CustomDatePicker_Month.smoothScrollTo(0, itemHeight * (selectedMonth - 1));
				scrl_CustomDatePicker_Day.smoothScrollTo(0, itemHeight * (selectedDay - 1));
			}
		}, SCROLL_DELAY_TIME);
	}

	/**
	 * Returns a new array each call, with the month 1-based.
	 */
	public int[] getDate() {
		return new int[]{selectedYear, selectedMonth, selectedDay};
	}

	/**
	 * One listener is shared by all three columns; it keeps the start point of the current
	 * gesture.
	 */
	private OnTouchListener scrollTouchListener = new OnTouchListener() {
		private float startX;
		private float startY;
		// A press that moves less than 50dp on both axes counts as a tap.
		private int CLICK_ACTION_THRESHOLD = Util.dpToPx(50);

		private boolean isClick(float startX, float endX, float startY, float endY) {
			float differenceX = Math.abs(startX - endX);
			float differenceY = Math.abs(endY - startY);
			if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
				return false;
			}
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					this.startX = event.getX();
					this.startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float endX = event.getX();
					float endY = event.getY();
					if (isClick(this.startX, endX, this.startY, endY)) {
						// a tap scrolls the tapped row into the selection slot
						ScrollView scrollView = (ScrollView) v;
						// Example: with scrollY 240, tap y 300 and itemHeight 120, the result is
						// 540 / 120 - 1 = 3. Scrolling to 360 puts the tapped row in the slot
						// below the top blank cell.
						int pos = (v.getScrollY() + (int) endY) / itemHeight - 1;
						// Child height divided by the row height is the cell count, minus the two
						// blank cells; for months that is 14 - 2 = 12, so pos may be 0 to 11.
						int last = scrollView.getChildAt(0).getHeight() / itemHeight - 2;
						if (pos >= 0 && pos < last) {
							scrollView.smoothScrollTo(0, pos * itemHeight);
						}

					}
					break;
			}

			// Stops parent views from taking the vertical drag; returning false still lets the
			// ScrollView handle the event itself.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

}
