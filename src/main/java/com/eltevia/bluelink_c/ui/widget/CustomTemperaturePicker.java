/*
 * Two-wheel temperature picker with a column of temperature cells and a unit column, where index 0
 * is Celsius and 1 is Fahrenheit. setTempeature fills the temperature column from the list for the
 * chosen unit, installs the listeners, then scrolls both wheels after a delay. Each wheel's scroll
 * events stamp a time and, at the start of a burst, post a check that reposts itself until
 * scrolling has paused for over 100 ms. The check then snaps the wheel to the nearest row and,
 * when the offset is exactly on a row, reports the value. Both wheels share
 * currentTempCenterPosition and selectedUnitIndex.
 */
package com.eltevia.bluelink_c.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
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
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;

public class CustomTemperaturePicker extends RelativeLayout {

	private static final int SCROLL_DELAY_TIME = 100;

	public static final int UNIT_FAHRENHEIT = 1;
	public static final int UNIT_CELSIUS = 0;

	private TimePickerScrollView scrl_CustomTimePicker_Temp;
	private TimePickerScrollView scrl_CustomTimePicker_Unit;
	private LinearLayout lin_CustomTimePicker_Temp;
	private Context context;
	/**
	 * -1 means no settle check is pending; any other value is the time of the most recent scroll
	 * event for that wheel.
	 */
	private long lastScrollUpdate_Unit = -1;
	private long lastScrollUpdate_Temp = -1;

	private int itemHeight;
	/**
	 * Index into the active temperature list; a wheel scrolled down n rows corresponds to position
	 * n + 1.
	 */
	private int currentTempCenterPosition;
	private int selectedUnitIndex;

	private UnitScrollStateHandler unitHandler;

	private OnTemperaturePickedListener onTempPickedListener;

	ArrayList<String> celsiusTemperatures;
	ArrayList<String> fahrenheitTemperatures;
	private String selectedTemperature;
	private TemperatureScrollStateHandler temperatureScrollStateHandler;

	/**
	 * 온도 설정이 완료된 상황이 될 때 호출되는 callback 을 등록합니다.
	 * @param listener 등록할 listener
	 */
	public void setOnTemperaturePickedListener(OnTemperaturePickedListener listener) {
		onTempPickedListener = listener;
	}

	public CustomTemperaturePicker(Context context){
		super(context);
		this.context = context;
		initLayout();
	}

	public CustomTemperaturePicker(Context context, AttributeSet set){
		super(context, set);
		this.context = context;
		initLayout();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CustomTemperaturePicker(Context context, AttributeSet set, int defStyle){
		super(context, set, defStyle);
		this.context = context;
		initLayout();
	}

	private void initLayout(){
		LayoutInflater from = LayoutInflater.from(context);
		from.inflate(R.layout.layout_custom_temperaturepicker, this);

		scrl_CustomTimePicker_Temp = (TimePickerScrollView)findViewById(R.id.scrl_CustomTimePicker_Temp);
		scrl_CustomTimePicker_Unit = (TimePickerScrollView)findViewById(R.id.scrl_CustomTimePicker_Unit);
		lin_CustomTimePicker_Temp = (LinearLayout)findViewById(R.id.lin_CustomTimePicker_Temp);
	}

	/**
	 * Runs on every setTempeature call, each time creating new handler objects and replacing both
	 * wheels' scroll and touch listeners.
	 */
	private void initProcess(){

		// Must equal the 40 dp cell height used in makeTempViewList, because the snapping and
		// index arithmetic divide scroll offsets by it.
		itemHeight = Util.dpToPx(40);

		unitHandler = new UnitScrollStateHandler();
		temperatureScrollStateHandler = new TemperatureScrollStateHandler();

		scrl_CustomTimePicker_Temp.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent() {
			@Override
			public void onScroll(int x, int y, int oldx, int oldy) {
				// Only the first event of a burst posts the check; later events just refresh the
				// timestamp, so one check loop runs per burst.
				if(lastScrollUpdate_Temp == -1){
					scrl_CustomTimePicker_Temp.postDelayed(temperatureScrollStateHandler, SCROLL_DELAY_TIME);
				}
				lastScrollUpdate_Temp = System.currentTimeMillis();
			}
		});

		scrl_CustomTimePicker_Unit.setOnScrollEvent(new TimePickerScrollView.OnScrollEvent() {
			@Override
			public void onScroll(int x, int y, int oldx, int oldy) {
				if(lastScrollUpdate_Unit == -1){
					scrl_CustomTimePicker_Unit.postDelayed(unitHandler, SCROLL_DELAY_TIME);
				}
				lastScrollUpdate_Unit = System.currentTimeMillis();
			}
		});

		scrl_CustomTimePicker_Temp.setOnTouchListener(scrollTouchListener);
		scrl_CustomTimePicker_Unit.setOnTouchListener(scrollTouchListener);

	}

	/**
	 * One instance serves both wheels, so startX and startY hold whichever wheel was pressed last.
	 */
	private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
		private float startX;
		private float startY;
		//TODO dimen 으로 빼야해요...
		private int CLICK_ACTION_THRESHOLD = Util.dpToPx(50);

		/**
		 * 끌어서 이동한 경우가 클릭에 해당하는 경우인지에 대한 여부를 반환합니다.
		 *
		 * @param startX 좌표 x1
		 *
		 * @param endX 좌표 x2
		 *
		 * @param startY 좌표 y1
         *
		 * @param endY 좌표 y2
		 *
		 * @return 클릭인경우 true 아닌경우 false
		 *
		 */
		private boolean isClick(float startX, float endX, float startY, float endY) {
			float differenceX = Math.abs(startX - endX);
			float differenceY = Math.abs(startY - endY);
			// A release more than 50 dp from the press point on either axis counts as a drag and
			// is left to normal scrolling.
			if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
				return false;
			}

			return true;
		}

		/**
		 * 온도를 TouchView 를 통해 선택하는 액션이 발생했을때 호출합니다.
		 *
		 * @param v 이벤트가 발생한 Touch View
		 *
		 * @param event Touch 이벤트
		 *
		 * @return 결과 여부
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					//현재 클릭한 X, Y
					float endX = event.getX();
					float endY = event.getY();

					if (isClick(startX, endX, startY, endY)) {
						ScrollView mView = (ScrollView) v;
						// The tapped row is found from the content offset: with itemHeight 120,
						// scrollY 240 and endY 130, eventY is 370, so findIndex is 3 - 1 = 2.
						// itemCount is the content height in rows minus two.
						float cellHeight = itemHeight;

						//현재 Y + 위쪽으로 스크롤한 Y
						int eventY = (int) endY + v.getScrollY();
						//클릭한 위치의 인덱스
						int findIndex = (int) (eventY / cellHeight) - 1;
						//순수한 ScrollView 아이템의 갯수
						int itemCount = mView.getChildAt(0).getHeight() / (int) cellHeight - 2;

						// Taps on the extra row above or below the items give an index outside
						// 0..itemCount-1 and are ignored. A valid index scrolls that row to the
						// top, for example index 2 to offset 240.
						if(findIndex >= 0 && findIndex < itemCount){
							mView.smoothScrollTo(0, (int)(findIndex * cellHeight));
						}
					}

					break;
			}

			// Stops the parent from taking over the gesture. Returning false lets the ScrollView
			// still handle the event itself.
			v.getParent().requestDisallowInterceptTouchEvent(true);

			return false;
		}
	};

	/**
	 * Rebuilds the column with one 40 dp cell per string, discarding earlier cells.
	 */
	private void makeTempViewList(ArrayList<String> targetList){

		lin_CustomTimePicker_Temp.removeAllViews();

		for(String temp : targetList){
			TextView timeCell = (TextView) inflate(context, R.layout.cell_custom_timepicker, null);

			timeCell.setText(temp);

			lin_CustomTimePicker_Temp.addView(timeCell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(40)));
		}

	}

	/**
	 * 온도를 설정합니다.  TemperatureList
	 * @param celsiusList
	 * @param fahrenheitList
	 * @param centerPosition
	 * @param unitIndex
     */
	public void setTempeature(ArrayList<String> celsiusList, ArrayList<String> fahrenheitList, int centerPosition, int unitIndex){

		// A null list keeps the one stored earlier, which lets setTempeature(int) switch units
		// without supplying new lists.
		if(celsiusList != null){
			this.celsiusTemperatures = celsiusList;
		}

		if(fahrenheitList != null){
			this.fahrenheitTemperatures = fahrenheitList;
		}

		this.currentTempCenterPosition = centerPosition;
		this.selectedUnitIndex = unitIndex;

		// Any value other than 0 selects the Fahrenheit list.
		if(selectedUnitIndex == 0) {
			makeTempViewList(this.celsiusTemperatures);
		}else{
			makeTempViewList(this.fahrenheitTemperatures);
		}

		initProcess();

		// The scroll waits 100 ms, giving the newly added cells time to be laid out. With
		// centerPosition 5 and itemHeight 120, the temperature wheel goes to 480.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrl_CustomTimePicker_Temp.smoothScrollTo(0, itemHeight * (centerPosition - 1));
				scrl_CustomTimePicker_Unit.smoothScrollTo(0, itemHeight * unitIndex);
			}
		}, SCROLL_DELAY_TIME);
	}

	/**
     * 온도를 설정합니다.
     * @param unitIndex
     *
     */
	public void setTempeature(int unitIndex){
		// Keeps the current center position and the stored lists and changes only the unit.
		setTempeature(null, null, currentTempCenterPosition, unitIndex);
	}

	private class UnitScrollStateHandler implements Runnable {

		/**
         * 화씨 섭씨 버튼을 동작하도록 합니다.
         */
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			int currentY = scrl_CustomTimePicker_Unit.getScrollY();
			// If the last scroll event is more than 100 ms old the wheel is treated as settled;
			// otherwise the check runs again later.
			if(currentTime - lastScrollUpdate_Unit > SCROLL_DELAY_TIME){
				lastScrollUpdate_Unit = -1;

				// Snaps to the nearest row: with scrollY 70 and itemHeight 120, 70/120 rounds to
				// 1, giving offset 120.
				scrl_CustomTimePicker_Unit.smoothScrollTo(0, itemHeight * (Math.round((float) currentY / (float) itemHeight)));

				// A report is made only on a pass that finds the offset exactly on a row boundary.
				if(currentY % itemHeight == 0){
					int currentIndex = currentY / itemHeight;

					// Only a change of unit is reported, with the temperature at the same center
					// position taken from the other unit's list.
					if(currentIndex != selectedUnitIndex){
						selectedUnitIndex = currentIndex;

						if(selectedUnitIndex == UNIT_CELSIUS) {
							selectedTemperature = celsiusTemperatures.get(currentTempCenterPosition);
						}else {
							selectedTemperature = fahrenheitTemperatures.get(currentTempCenterPosition);

						}

						if(onTempPickedListener != null){
							onTempPickedListener.onTempPicked(selectedTemperature, selectedUnitIndex);
						}
					}
				}
			}else{
				scrl_CustomTimePicker_Unit.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	private class TemperatureScrollStateHandler implements Runnable {

		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			int currentY = scrl_CustomTimePicker_Temp.getScrollY();
			if(currentTime - lastScrollUpdate_Temp > SCROLL_DELAY_TIME){
				lastScrollUpdate_Temp = -1;

				scrl_CustomTimePicker_Temp.smoothScrollTo(0, itemHeight * (Math.round((float) currentY / (float) itemHeight)));

				if(currentY % itemHeight == 0){
					int currentIndex = currentY / itemHeight;

					// The +1 matches setTempeature scrolling to centerPosition - 1 rows. For
					// example, scrollY 240 with itemHeight 120 gives index 2 and position 3.
					currentTempCenterPosition = currentIndex+1;

					if(selectedUnitIndex == UNIT_CELSIUS) {
						selectedTemperature = celsiusTemperatures.get(currentTempCenterPosition);

					}else {
						selectedTemperature = fahrenheitTemperatures.get(currentTempCenterPosition);

					}

					// Unlike the unit wheel, this reports on every aligned settle, even when the
					// position has not changed.
					if(onTempPickedListener != null){
						onTempPickedListener.onTempPicked(selectedTemperature, selectedUnitIndex);
					}
				}
			}else{
				scrl_CustomTimePicker_Temp.postDelayed(this, SCROLL_DELAY_TIME);
			}
		}
	}

	/**
	 * Receives the string from the active list and the unit index, 0 for Celsius or 1 for
	 * Fahrenheit.
	 */
	public interface OnTemperaturePickedListener {
		/**
         * 온도가 설정되었을때를 알려줍니다.
         *
         * @param selectedTemperature 선택된 온도
         * @param unitIndex 설정된 온도의 단위
         */
		void onTempPicked(String selectedTemperature, int unitIndex);
	}

}
