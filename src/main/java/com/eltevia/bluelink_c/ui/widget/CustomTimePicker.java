/*
 * Implements a wheel-style 12-hour time picker of three vertical scroll columns (hour, minute,
 * AM/PM), each holding fixed-height text rows with a blank row at each end. setTime rebuilds the
 * rows, wires listeners and posts scrolls to the given time. After a drag or tap, a delayed
 * per-column runnable waits for scrolling to stop, snaps to the nearest row and derives the
 * selection from the offset. An optional array indexed by hour colors rows and yields the enable
 * flag sent to OnTimePickedListener. If setOnInitializeEndListener precedes setTime, a one-shot
 * callback fires once the hour and minute columns and the AM/PM animation step have settled.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomTimePicker extends RelativeLayout
{
	private Context context;

	/**
	 * These match the values Calendar.AM_PM returns, so setTime stores that field straight into
	 * selectedAMPM.
	 */
	private final int AM = 0;
	private final int PM = 1;
	/**
	 * Set only by the AttributeSet constructor, which recycles it once initLayout has read from
	 * it.
	 */
	private TypedArray typedArray;

	/**************************
	 * VIEW AREA
	 *************************/
	private LinearLayout lin_CustomTimePicker_AmPm;
	private LinearLayout lin_CustomTimePicker_Minutes;
	private LinearLayout lin_CustomTimePicker_Hour;
	
	private TimePickerScrollView scrl_CustomTimePicker_AMPM;
	private TimePickerScrollView scrl_CustomTimePicker_Minutes;
	private TimePickerScrollView scrl_CustomTimePicker_Hour;

	/**************************
	 * DATA AREA
	 *************************/
	private int selectedHours, selectedMinutes, previousSelectedAMPM,
			selectedAMPM;
	/**
	 * Row height in pixels (40dp); every offset-to-index conversion divides by it, so it must
	 * equal the row height used in makeTextViewList.
	 */
	private int itemHeight;

	private Animation slideUpAnimation, slideDownAnimation;
	/**
	 * True only between setOnInitializeEndListener and the first onInitializeEnd call; the three
	 * flags below gate that call.
	 */
	private boolean isFirstLoading;
	private boolean isFirstAnimationEnd;
	private boolean isFirstMinInit;
	private boolean isFirstHourInit;

	// limited low to high times
	private int[] enableHours;

	private OnTimePickedListener onTimePickedListener;
	private onInitializeEndListener onInitializeEndListener;

	/**
	 * Minute rows with a blank row at each end, so minute index m sits at position m + 1.
	 */
	private ArrayList<TextView> minutesTextViewList;
	/**
	 * Fourteen hour rows: positions 0 and 13 are blank and position n shows hour n, matching
	 * enableHours indices.
	 */
	private ArrayList<TextView> hoursTextViewList;

	/**
	 * Quiet period in milliseconds; a column counts as settled once no scroll event has arrived
	 * for longer than this.
	 */
	private static final int SCROLL_DELAY_TIME = 100;
	/**
	 * Time of the column's last scroll event, or -1 when no settle check is pending, so each
	 * gesture posts the handler once.
	 */
	private long lastScrollUpdate_minutes = -1;
	private long lastScrollUpdate_hours = -1;
	private long lastScrollUpdate_ampm = -1;

	private ColorStateList highLightTextColor;
	private ColorStateList disableTextColor;

	/**
	 * True shows ten-minute steps (00 to 50) and keeps selectedMinutes as a step index; false
	 * shows 00 to 59 and keeps the minute itself.
	 */
	private boolean isTenMinute = true;

	/**************************
	 * CONSTRUCTOR AREA
	 *************************/
	public CustomTimePicker(Context context)
	{
		super(context);
		this.context = context;
		initLayout();
	}

	/**
	 * Reads the ten-minute flag from styled attributes; the other two constructors keep the
	 * default of true.
	 */
	public CustomTimePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTimePicker, 0, 0);
		this.context = context;
		initLayout();
		typedArray.recycle();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initLayout();
	}

	/**************************
	 * PRIVATE METHOD AREA
	 *************************/
	private void checkInitTime()
	{
		// After onInitializeEnd has fired, or when no init listener was set, settle events do
		// nothing here.
		if (!isFirstLoading) return;

		// The hour column, the minute column and the AM/PM step may finish in any order; the
		// callback waits for all three.
		if (isFirstMinInit && isFirstHourInit && isFirstAnimationEnd)
		{
			isFirstLoading = false;

			if (this.onInitializeEndListener != null) onInitializeEndListener.onInitializeEnd();
		}
	}
	
	private void initLayout()
	{
		LayoutInflater.from(this.context).inflate(R.layout.layout_custom_timepicker, this);
		scrl_CustomTimePicker_Hour = (TimePickerScrollView)findViewById(R.id.scrl_CustomTimePicker_Hour);
		scrl_CustomTimePicker_Minutes = (TimePickerScrollView)findViewById(R.id.scrl_CustomTimePicker_Minutes);
		scrl_CustomTimePicker_AMPM = (TimePickerScrollView)findViewById(R.id.scrl_CustomTimePicker_AMPM);
		
		lin_CustomTimePicker_Hour = (LinearLayout)findViewById(R.id.lin_CustomTimePicker_Hour);
		lin_CustomTimePicker_Minutes = (LinearLayout)findViewById(R.id.lin_CustomTimePicker_Minutes);
		lin_CustomTimePicker_AmPm = (LinearLayout)findViewById(R.id.lin_CustomTimePicker_AmPm);
		
		// only the AttributeSet constructor reads styled attributes
		if (typedArray != null) isTenMinute = typedArray.getBoolean(0, true);
	}

	/**
	 * Runs on every setTime call, so rows, handlers and animations are rebuilt each time.
	 */
	private void initProcess()
	{
		// data Init
		highLightTextColor = getResources().getColorStateList(R.color.color_text_ffffff_222222);
		disableTextColor = getResources().getColorStateList(R.color.color_text_ffffff_222222);

		makeTextViewList();

		this.itemHeight = Util.dpToPx(40);

		// event init
		minutesHandler = new MinutesScrollStateHandler();
		hoursHandler = new HoursScrollStateHandler();
		ampmHandler = new AMPMScrollStateHandler();

		scrl_CustomTimePicker_Hour.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent()
		{
			@Override
			public void onScroll(int x, int y, int oldx, int oldy)
			{
				// Only the first scroll event of a gesture posts the handler; later ones just
				// refresh the timestamp that the handler checks before reposting itself. The other
				// two columns work the same way.
				if (lastScrollUpdate_hours == -1)
				{
					scrl_CustomTimePicker_Hour.postDelayed(hoursHandler, SCROLL_DELAY_TIME);
				}
				lastScrollUpdate_hours = System.currentTimeMillis();
			}
		});

		scrl_CustomTimePicker_Minutes.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent()
		{
			@Override
			public void onScroll(int x, int y, int oldx, int oldy)
			{
				if (lastScrollUpdate_minutes == -1)
				{
					scrl_CustomTimePicker_Minutes.postDelayed(minutesHandler, SCROLL_DELAY_TIME);
				}
				lastScrollUpdate_minutes = System.currentTimeMillis();
			}
		});

		scrl_CustomTimePicker_AMPM.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent()
		{
			@Override
			public void onScroll(int x, int y, int oldx, int oldy)
			{
				if (lastScrollUpdate_ampm == -1)
				{
					scrl_CustomTimePicker_AMPM.postDelayed(ampmHandler, SCROLL_DELAY_TIME);
				}
				lastScrollUpdate_ampm = System.currentTimeMillis();
			}
		});

		// Animation Init
		slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
		slideUpAnimation.setFillAfter(true);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Either animation finishing counts as the AM/PM step of initialization.
				isFirstAnimationEnd = true;
				checkInitTime();
			}
		});

		slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
		slideDownAnimation.setFillAfter(true);
		slideDownAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				isFirstAnimationEnd = true;
				checkInitTime();
			}
		});

		scrl_CustomTimePicker_Hour.setOnTouchListener(scrollTouchListener);
		scrl_CustomTimePicker_Minutes.setOnTouchListener(scrollTouchListener);
		scrl_CustomTimePicker_AMPM.setOnTouchListener(scrollTouchListener);
	}

	private MinutesScrollStateHandler minutesHandler;

	/**
	 * Settle check for the minute column; it reposts itself every SCROLL_DELAY_TIME while scroll
	 * events keep arriving.
	 */
	private class MinutesScrollStateHandler implements Runnable
	{
		@Override
		public void run()
		{
			long currentTime = System.currentTimeMillis();
			int scrollY = scrl_CustomTimePicker_Minutes.getScrollY();

			if (currentTime - lastScrollUpdate_minutes > SCROLL_DELAY_TIME)
			{
				lastScrollUpdate_minutes = -1;

				// Snaps to the nearest row: with itemHeight 120, scrollY 170 rounds 1.42 to 1 and
				// scrolls to 120, while 190 rounds to 2 and scrolls to 240.
				scrl_CustomTimePicker_Minutes.smoothScrollTo(0, Math.round((float)scrollY / (float)itemHeight) * itemHeight);

				// Off a row boundary the selection is not read; the snap scroll is expected to
				// raise scroll events that schedule another pass, which reads it once scrollY is
				// exact.
				if (scrollY % itemHeight != 0) return;

				selectedMinutes = scrollY / itemHeight;

				setTextColor();

				boolean isEnable = false;
				// enableHours is indexed by hour 1 to 12, so it needs at least 13 entries; with no
				// array the time counts as disabled.
				if (enableHours != null && enableHours[selectedHours] != 0) isEnable = true;

				if (onTimePickedListener != null) onTimePickedListener.onTimePicked(selectedHours, selectedMinutes, selectedAMPM, isEnable);

				isFirstMinInit = true;
				checkInitTime();
			}
			else
			{
				scrl_CustomTimePicker_Minutes.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	private HoursScrollStateHandler hoursHandler;

	private class HoursScrollStateHandler implements Runnable
	{
		@Override
		public void run()
		{
			long currentTime = System.currentTimeMillis();
			int scrollY = scrl_CustomTimePicker_Hour.getScrollY();

			if (currentTime - lastScrollUpdate_hours > SCROLL_DELAY_TIME)
			{
				lastScrollUpdate_hours = -1;

				scrl_CustomTimePicker_Hour.smoothScrollTo(0, Math.round((float)scrollY / (float)itemHeight) * itemHeight);

				if (scrollY % itemHeight != 0) return;

				// Plus one because hour 1 sits at offset 0: with itemHeight 120, scrollY 480 gives
				// 4 + 1, hour 5.
				selectedHours = (scrollY / itemHeight) + 1;

				setTextColor();

				boolean isEnable = false;
				if (enableHours != null && enableHours[selectedHours] != 0) isEnable = true;

				if (onTimePickedListener != null) onTimePickedListener.onTimePicked(selectedHours, selectedMinutes, selectedAMPM, isEnable);

				isFirstHourInit = true;
				checkInitTime();
			}
			else
			{
				scrl_CustomTimePicker_Hour.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	private AMPMScrollStateHandler ampmHandler;

	/**
	 * Same settle logic for the AM/PM column, but it neither runs setAMPM nor marks an
	 * initialization flag.
	 */
	private class AMPMScrollStateHandler implements Runnable
	{
		@Override
		public void run()
		{
			long currentTime = System.currentTimeMillis();
			int scrollY = scrl_CustomTimePicker_AMPM.getScrollY();

			if (currentTime - lastScrollUpdate_ampm > SCROLL_DELAY_TIME)
			{
				lastScrollUpdate_ampm = -1;

				scrl_CustomTimePicker_AMPM.smoothScrollTo(0, Math.round((float)scrollY / (float)itemHeight) * itemHeight);

				if (scrollY % itemHeight != 0) return;

				selectedAMPM = scrollY / itemHeight;

				setTextColor();

				boolean isEnable = false;
				if (enableHours != null && enableHours[selectedHours] != 0) isEnable = true;

				if (onTimePickedListener != null)
				{
					onTimePickedListener.onTimePicked(selectedHours, selectedMinutes, selectedAMPM, isEnable);
				}
			}
			else
			{
				scrl_CustomTimePicker_AMPM.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	/**
	 * Turns a tap into a scroll that brings the tapped row to the selected position, then lets the
	 * scroll view handle the event as usual.
	 */
	private OnTouchListener scrollTouchListener = new OnTouchListener()
	{
		private float startX, startY;
		// Maximum movement on each axis between down and up for the gesture to count as a tap.
		private int CLICK_ACTION_THRESHOLD = Util.dpToPx(50);

		private boolean isClick(float startX, float endX, float startY, float endY)
		{
			float differenceX = Math.abs(startX - endX);
			float differenceY = Math.abs(startY - endY);
			if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) return false;
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					float endX = event.getX();
					float endY = event.getY();

					if (isClick(startX, endX, startY, endY))
					{
						ScrollView scrollView = (ScrollView)v;

						// Converts the tap to a content offset, then drops the blank top row: hour
						// column, itemHeight 120, scroll 240, tap y 200 gives 440, row 3, index 2,
						// scroll to 240, hour 3.
						int scrollY = v.getScrollY() + (int)endY;
						int currentIndex = (scrollY / itemHeight) - 1;
						// Row count minus the two blank rows; for the 14 hour rows this is 12, so
						// taps on either blank row are ignored.
						int lastIndex = scrollView.getChildAt(0).getHeight() / itemHeight - 2;

						if (currentIndex >= 0 && currentIndex < lastIndex)
							scrollView.smoothScrollTo(0, currentIndex * itemHeight);
					}
					break;
			}

			// Keeps parent views from intercepting the drag; returning false still lets the scroll
			// view process the event.
			v.getParent().requestDisallowInterceptTouchEvent(true);

			return false;
		}
	};

	private void makeTextViewList()
	{
		lin_CustomTimePicker_Hour.removeAllViews();
		lin_CustomTimePicker_Minutes.removeAllViews();
		lin_CustomTimePicker_AmPm.removeAllViews();

		hoursTextViewList = new ArrayList<TextView>();

		for (int i = 0; i < 14; i++)
		{
			TextView textView = (TextView)inflate(context, R.layout.cell_custom_timepicker, null);

			if (i >= 1 && i < 13)
				textView.setText((i < 10 ? "0" : "") + i);

			lin_CustomTimePicker_Hour.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
			hoursTextViewList.add(textView);
		}

		minutesTextViewList = new ArrayList<TextView>();

		// The loop starts at -1 so the blank top row comes first: ten-minute mode yields 8 rows
		// (blank, 00 to 50, blank), otherwise 62.
		int max = isTenMinute ? 7 : 61;

		for (int i = -1; i < max; i++)
		{
			TextView textView = (TextView)inflate(context, R.layout.cell_custom_timepicker, null);

			if (i >= 0 && i < max - 1)
			{
				if (isTenMinute)
				{
					textView.setText((i == 0 ? "0" : "") + i * 10);
				}
				else
				{
					textView.setText((i < 10 ? "0" : "") + i);
				}
			}
			
			lin_CustomTimePicker_Minutes.addView(textView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
			minutesTextViewList.add(textView);
		}

		// AM/PM rows are kept in no list, so setTextColor never recolors them.
		for (int i = 0; i < 4; i++)
		{
			TextView textView = (TextView)inflate(context, R.layout.cell_custom_timepicker, null);

			if (i == 1)
			{
				textView.setText("AM");
			}
			else if (i == 2)
			{
				textView.setText("PM");
			}
			
			lin_CustomTimePicker_AmPm.addView(textView,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
		}
	}

	/**
	 * Animates only when the half of day changed; previousSelectedAMPM starts at AM, so an initial
	 * AM time skips animation and marks the init step done directly.
	 */
	private void setAMPM()
	{
		switch (selectedAMPM)
		{
		case AM:
			if (previousSelectedAMPM != AM)
			{
				lin_CustomTimePicker_AmPm.startAnimation(slideDownAnimation);
			}
			else
			{
				if (isFirstLoading) isFirstAnimationEnd = true;
			}
			break;

		case PM:
			if (previousSelectedAMPM != PM)
			{
				lin_CustomTimePicker_AmPm.startAnimation(slideUpAnimation);
			}
			else
			{
				if (isFirstLoading) isFirstAnimationEnd = true;
			}
			break;
		}
		previousSelectedAMPM = selectedAMPM;
	}

	/**
	 * Hours 1 to 12 with a non-zero entry get the highlight color; blank rows, disabled hours and
	 * all hours without an array get the disable color. Only the selected minute row can be
	 * highlighted, and only when its hour is enabled.
	 */
	private void setTextColor()
	{
		boolean isSelectedEnable = enableHours != null && enableHours[selectedHours] != 0 ? true : false;

		for (int i = 0; i < hoursTextViewList.size(); i++)
		{
			TextView textView = hoursTextViewList.get(i);

			if (enableHours != null)
			{
				if (i > 0 && i < 13) if (enableHours[i] != 0)
				{
					textView.setTextColor(highLightTextColor);
					continue;
				}
			}
			textView.setTextColor(disableTextColor);
		}

		for (TextView textView : minutesTextViewList)
		{
			textView.setTextColor(disableTextColor);
		}
		minutesTextViewList.get(selectedMinutes + 1).setTextColor(isSelectedEnable ? highLightTextColor : disableTextColor);
	}

	/**
	 * @return int[0] == hours int[1] == minutes int[2] == 0(am)/1(pm)
	 */
	public int[] getTime()
	{
		// In ten-minute mode index 4 returns 40; hours run 1 to 12 and the third value is 0 for
		// AM, 1 for PM.
		int minutes = isTenMinute ? selectedMinutes * 10 : selectedMinutes;
		return new int[] { selectedHours, minutes, selectedAMPM };
	}
	
	public void hideAmPm()
	{
		// Only the column is hidden; selectedAMPM and setAMPM still work as before.
		scrl_CustomTimePicker_AMPM.setVisibility(View.GONE);
	}

	/**
	 * Must follow setTime, since setTextColor reads the row lists built there; the listener is
	 * told only when both it and the array are non-null.
	 */
	public void setEnableTimeArray(int[] enableHours)
	{
		this.enableHours = enableHours;
		setTextColor();

		if (onTimePickedListener != null)
		{
			if (this.enableHours != null)
			{
				boolean isEnable = false;
				if (this.enableHours[this.selectedHours] != 0) isEnable = true;
				onTimePickedListener.onTimePicked(this.selectedHours, this.selectedMinutes, this.selectedAMPM, isEnable);
			}
		}
	}

	public void setOnInitializeEndListener(onInitializeEndListener _onInitializeEndListener)
	{
		// Must run before setTime to arm initialization tracking, since setTime and the settle
		// handlers check isFirstLoading.
		this.isFirstLoading = true;
		this.onInitializeEndListener = _onInitializeEndListener;
	}

	public void setOnTimePickedListener( OnTimePickedListener _onTimePickedListener)
	{
		this.onTimePickedListener = _onTimePickedListener;
	}

	public void setTime(Calendar calendar)
	{
		initProcess();

		// Calendar.HOUR runs 0 to 11 with 0 meaning twelve, so 00:35 becomes hour 12.
		if (calendar.get(Calendar.HOUR) == 0) selectedHours = 12;
		else selectedHours = calendar.get(Calendar.HOUR);
		// In ten-minute mode minutes round down to a step: 37 becomes index 3, shown as 30.
		if (isTenMinute)
			selectedMinutes = calendar.get(Calendar.MINUTE) / 10;
		else
			selectedMinutes = calendar.get(Calendar.MINUTE);      
		selectedAMPM = calendar.get(Calendar.AM_PM);

		// Hour 1 and minute index 0 map to offset 0, where the column already rests, so these
		// columns are marked settled here instead of waiting on a scroll-driven settle.
		if (selectedHours == 1 && isFirstLoading)
		{
			isFirstHourInit = true;
			checkInitTime();
		}
		if (selectedMinutes == 0 && isFirstLoading)
		{
			isFirstMinInit = true;
			checkInitTime();
		}

		// Posted so the scroll runs after layout gives the column content; hour 12 lands 11 rows
		// down.
		scrl_CustomTimePicker_Hour.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrl_CustomTimePicker_Hour.scrollTo(0, itemHeight * (selectedHours - 1));
			}
		});

		scrl_CustomTimePicker_Minutes.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrl_CustomTimePicker_Minutes.scrollTo(0, itemHeight * selectedMinutes);
			}
		});

		scrl_CustomTimePicker_AMPM.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrl_CustomTimePicker_AMPM.scrollTo(0, itemHeight * selectedAMPM);
			}
		});

		setAMPM();
	}

	/**
	 * Minutes arrive as a row index (a ten-minute step in that mode, unlike getTime), AM/PM as 0
	 * or 1, plus whether the selected hour is enabled.
	 */
	public interface OnTimePickedListener
	{
		void onTimePicked(int hours, int minutes, int ampm, boolean isAlarmEnable);
	}

	public interface onInitializeEndListener
	{
		void onInitializeEnd();
	}
}
