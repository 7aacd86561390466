/*
 * Shows the vehicle's surround view as five pages (top, front, rear, left, right) cut from one
 * wide stored image, with a tab row, a page title and the last update time. On start the cached
 * record from DBUtils is shown; if there is none, or on refresh, the PIN flow runs. The PIN screen
 * returns through onActivityResult to one of two fetch paths, and each successful fetch stores its
 * result before bindSvmData reads it back. Zooming a page shows arrow buttons and slides the
 * bottom bar away, and svmViewLayoutVisible tells the shared animation listener whether the bar
 * should end up shown or hidden.
 */
package com.eltevia.bluelink_c.ui.svm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.model.SVMResult;
import com.eltevia.bluelink_c.network.model.SVMVhcLocRes;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.BlueLinkViewPager;
import com.eltevia.bluelink_c.ui.widget.zoomimageview.ZoomImageView;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SvmViewActivity extends BaseActivity {
	
	/**
	 * Titles are in the same order as the slices built by setImage and the tab ids 0 to 4, so one
	 * index addresses all three.
	 */
	private String[] pageTitle;
	private SVMVhcLocRes svmData;
	
	/**
	 * Page that was current when the latest drag began; onViewPageSelected resets that page's
	 * zoom. It starts at 0 and is not updated by button or tab taps.
	 */
	private int mLastPage;
	private BlueLinkViewPager viewPager_SvmViewActivity;
	private TextView txt_SvmViewActivity_Position;
	private LinearLayout lin_SvmViewActivity_Top;
	private LinearLayout lin_SvmViewActivity_Bottom;
	private Button btn_SvmViewActivity_Left;
	private Button btn_SvmViewActivity_Right;
	private LinearLayout lin_SvmViewActivity_ParkingLot;
	private TextView txt_SvmViewActivity_ParkingLot;
	private TextView txt_SvmViewActivity_LastUpdateTime_prefix;
	private TextView txt_SvmViewActivity_LastUpdateTime_suffix;

	private ArrayList<Bitmap> svmImageList;
	private Bitmap svmBitmap;
	private SvmImageViewPagerAdapter svmAdapter;
	private Animation slideDownHideAnimation;
	private Animation slideUpShowAnimation;

	/**
	 * Request codes for the PIN screen; onActivityResult uses them to pick the fetch path that
	 * follows a successful entry.
	 */
	public static final int REQUEST_CODE_CCS_CREDENTIAL = 1900;
	public static final int REQUEST_CODE_CCSP_CREDENTIAL = 1901;

	enum SvmViewLayoutVisible {
		SHOW, HIDE
	}

	/**
	 * Target state of the bottom bar, read by layoutAnimationListener; it is set before each
	 * animation starts.
	 */
	private SvmViewLayoutVisible svmViewLayoutVisible;


	public SvmViewActivity() {
		// Starts as SHOW, the state in which layoutAnimationListener never sets the bar to GONE.
		svmViewLayoutVisible = SvmViewLayoutVisible.SHOW;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_svm_view);
		// Order matters: titles and views must exist before initProcess binds cached data, because
		// binding uses both.
		getInitializeParameter();
		initLayout();
		initProcess();
	}

	@Override
	public void getInitializeParameter() {
		pageTitle = new String[] { getString(R.string.SvmViewActivity_Top), getString(R.string.SvmViewActivity_Front),
				getString(R.string.SvmViewActivity_Rear), getString(R.string.SvmViewActivity_Left),
				getString(R.string.SvmViewActivity_Right) };
	}

	@Override
	public void initLayout() {
		findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		viewPager_SvmViewActivity = (BlueLinkViewPager) findViewById(R.id.viewPager_SvmViewActivity);
		viewPager_SvmViewActivity.setPagingEnabled(true);
		txt_SvmViewActivity_Position = (TextView) findViewById(R.id.txt_SvmViewActivity_Position);
		lin_SvmViewActivity_Top = (LinearLayout) findViewById(R.id.lin_SvmViewActivity_Top);
		lin_SvmViewActivity_Bottom = (LinearLayout) findViewById(R.id.lin_SvmViewActivity_Bottom);

		btn_SvmViewActivity_Left = (Button) findViewById(R.id.btn_SvmViewActivity_Left);
		btn_SvmViewActivity_Left.setOnClickListener(viewPagerButtonListener);
		// The arrow buttons stay hidden until a page is zoomed; onScaleExpand shows them.
		btn_SvmViewActivity_Left.setVisibility(View.GONE);
		btn_SvmViewActivity_Right = (Button) findViewById(R.id.btn_SvmViewActivity_Right);
		btn_SvmViewActivity_Right.setOnClickListener(viewPagerButtonListener);
		btn_SvmViewActivity_Right.setVisibility(View.GONE);
		
		lin_SvmViewActivity_ParkingLot = (LinearLayout) findViewById(R.id.lin_SvmViewActivity_ParkingLot);
		txt_SvmViewActivity_ParkingLot = (TextView) findViewById(R.id.txt_SvmViewActivity_ParkingLot);
		lin_SvmViewActivity_ParkingLot.setVisibility(View.GONE);
		txt_SvmViewActivity_LastUpdateTime_prefix = (TextView) findViewById(R.id.txt_SvmViewActivity_LastUpdateTime_prefix);
		txt_SvmViewActivity_LastUpdateTime_suffix = (TextView) findViewById(R.id.txt_SvmViewActivity_LastUpdateTime_suffix);
		findViewById(R.id.btn_SvmViewActivity_Refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Refresh is refused while remote commands are not allowed, and the images
				 // already shown stay on screen.
				 if (!isRemoteCommandAllowed()) {
					toast_Long(getResources().getString(R.string.remote_control_wait));
					return;
				}
				 
				requestPincode();
			}
		});

		initAnimation();
        initBottomButton();
	}

	@Override
	public void initProcess() {
		// Cached data is shown without asking for a PIN; only an empty cache starts a fetch when
		// the screen opens.
		svmData = DBUtils.getSvmInfo(mContext);
		if (svmData == null) {
			requestPincode();
		} else {
			bindSvmData();
		}
	}
	
	private void bindSvmData() {
		// Reads the cache again instead of using the field, so every caller must store the fetched
		// result with DBUtils.setSvmInfo first.
		svmData = DBUtils.getSvmInfo(mContext);
		if (svmData != null) {

			byte[] svmImage = svmData.getSvmImage();
			svmBitmap = BitmapFactory.decodeByteArray(svmImage, 0, svmImage.length);

			// setImage cuts svmBitmap into the five page bitmaps and replaces svmImageList, which
			// the adapter created below then shows.
			setImage();

			svmAdapter = new SvmImageViewPagerAdapter(mContext, svmImageList);
			// Set before setAdapter so every page the pager creates gets this listener.
			svmAdapter.setOnScaleChangeEventListener(new ZoomImageView.OnScaleChangeEventListener() {
				@Override
				public void onScaleExpand() {
					btn_SvmViewActivity_Left.setVisibility(View.VISIBLE);
					btn_SvmViewActivity_Right.setVisibility(View.VISIBLE);
					int layoutVisible = lin_SvmViewActivity_Bottom.getVisibility();
					// The bar is already hidden, so the hide animation is not replayed.
					if (layoutVisible == View.GONE)
						return;
					svmViewLayoutVisible = SvmViewLayoutVisible.HIDE;
					lin_SvmViewActivity_Bottom.startAnimation(slideDownHideAnimation);
				}

				@Override
				public void onScaleReset() {
					btn_SvmViewActivity_Left.setVisibility(View.GONE);
					btn_SvmViewActivity_Right.setVisibility(View.GONE);
					int layoutVisible = lin_SvmViewActivity_Bottom.getVisibility();
					// The bar is already visible, so the show animation is not replayed.
					if (layoutVisible == View.VISIBLE)
						return;
					svmViewLayoutVisible = SvmViewLayoutVisible.SHOW;
					lin_SvmViewActivity_Bottom.startAnimation(slideUpShowAnimation);
				}
			});


			viewPager_SvmViewActivity.setAdapter(svmAdapter);
			// With five pages, a limit of 4 keeps every page instantiated, so each view the
			// adapter recorded stays the live one that reset acts on.
			viewPager_SvmViewActivity.setOffscreenPageLimit(4);
			viewPager_SvmViewActivity.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageSelected(int position) {
					onViewPageSelected(position);
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					if(state == ViewPager.SCROLL_STATE_DRAGGING){
						// Remembers the page being left, since onPageSelected reports only the new
						// one.
						mLastPage = viewPager_SvmViewActivity.getCurrentItem();
					}
				}
			});

			viewPager_SvmViewActivity.setCurrentItem(0);
			// Called directly so the first title, the tab selection and the bar state are set
			// without waiting for a page change event.
			onViewPageSelected(0);
			findViewById(R.id.txt_SvmViewActivity_DummyData).setVisibility(svmData.isDummy ? View.VISIBLE : View.GONE);
			txt_SvmViewActivity_LastUpdateTime_prefix.setText(getString(R.string.Common_LastUpdate));
			txt_SvmViewActivity_LastUpdateTime_suffix.setText(Util.convertDateString("yyyyMMddHHmmss", "yyyy.MM.dd HH:mm:ss", svmData.getGpsDetail().getTime()));
		}
	}


	private void requestPincode(){
		// CCSP skips the PIN screen while a control token is stored; an empty token, or any other
		// vehicle type, goes through PinInputActivity first.
		if(BluelinkApp.isCCSP()){
			Logger.i(SvmViewActivity.class.getSimpleName(), "Bluelink Vehicle CCSP Svm");
			if(preferenceUtil.getPreference("controlToken").equals("")){
				startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
			}else {
				findMyCarSVM_CCSP();
			}
		}else {
			Logger.i(SvmViewActivity.class.getSimpleName(), "GENERAL Vehicle GENERAL Svm");
			startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
		}
	}

	private void requestSVM() {
		// Replaces any earlier ProtocolManager with a new one for this request.
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.getSVM(mContext, new IProtocolRequestListener() {
			@Override
			public void onComplete(int result, Object data, String message) {
				endProgress();
				if (data != null) {
					
					SVMResult svmResult = (SVMResult) data;
					// A missing response, a missing detail, an empty image string or an image
					// string of "0" counts as bad data; a dialog is shown and the cache is left
					// unchanged.
					if (svmResult.getSvmResponse() == null || 
						svmResult.getSvmResponse().getScsDetail() == null ||
						TextUtils.isEmpty((svmResult.getSvmResponse().getScsDetail().getSvmImageString())) ||
						"0".equals(svmResult.getSvmResponse().getScsDetail().getSvmImageString())) {
						confirmDialog(getString(R.string.SelectVehicleActivity_DataStrange));
						return;
					}
					
					// Store before binding, because bindSvmData reads the record back from
					// DBUtils.
					DBUtils.setSvmInfo(mContext, ((SVMResult)data).getSvmResponse().getScsDetail());
					bindSvmData();
					
				} else {
					// A null result leaves whatever images are already shown.
					Util.confirmDialog(mContext, R.string.SelectVehicleActivity_NoneInfo);
					return;
				}
			}
		});
	}

	/**
	 * CCSP SVM 조회
	 */
	private void findMyCarSVM_CCSP(){
		startProgress(R.string.SvmViewActivity_ReceiveMessage);
		String controlToken = preferenceUtil.getPreference("controlToken");

		ccspManager.findMyCarSVM(controlToken, new Callback<SVMResult>() {
			@Override
			public void onResponse(Call<SVMResult> call, Response<SVMResult> response) {
				endProgress();

				// Both 200 and 204 count as success; with a null body nothing is stored or shown,
				// and only the timestamp update happens.
				if(response.code() == 200 || response.code() == 204){
					// Recorded for any accepted status, before the body is checked.
					updateRemoteTimeStamp();
					SVMResult svmResult = response.body();
					if (svmResult != null) {
						if (svmResult.getSvmResponse() == null ||
								svmResult.getSvmResponse().getScsDetail() == null ||
								TextUtils.isEmpty((svmResult.getSvmResponse().getScsDetail().getSvmImageString())) ||
								"0".equals(svmResult.getSvmResponse().getScsDetail().getSvmImageString())) {
							// Unlike requestSVM, this dialog appends the response as JSON and
							// closes the activity when confirmed.
							confirmDialog(getString(R.string.SelectVehicleActivity_DataStrange)
								+ new Gson().toJson(svmResult), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
							return;
						}

						DBUtils.setSvmInfo(mContext, svmResult.getSvmResponse().getScsDetail());
						bindSvmData();
					}
				}else {
					// An expired control token sends the user back to the PIN screen; a successful
					// entry returns through onActivityResult and runs this call again.
					if(CCSPProtocolManager.isExpiredControlToken(response.code())){
						startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
					}else {
						// Any other status shows a dialog chosen by the status code, and
						// confirming it closes the activity.
						CommonCenterDialog.EnhancedSuccess(mContext, response.code(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				}
			}

			@Override
			public void onFailure(Call<SVMResult> call, Throwable t) {
				endProgress();
				// A network or conversion failure closes the activity once the dialog is
				// confirmed.
				confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// In both paths, cancelling or failing the PIN entry closes the activity.
		switch (requestCode){
			case REQUEST_CODE_CCS_CREDENTIAL:
				if(resultCode == RESULT_OK){
					requestSVM();
				}else {
					finish();
				}
				break;
			case REQUEST_CODE_CCSP_CREDENTIAL:
				if(resultCode == RESULT_OK){
					findMyCarSVM_CCSP();
				}else {
					finish();
				}
				break;
		}
	}

	private void initAnimation() {
		slideDownHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_hide);
		slideUpShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_show);

		slideDownHideAnimation.setAnimationListener(layoutAnimationListener);
		slideUpShowAnimation.setAnimationListener(layoutAnimationListener);
	}

	private void initBottomButton(){
		// Tab views are looked up by the names rel_SvmViewActivity_Bottom0 to
		// rel_SvmViewActivity_Bottom4 and tab i selects page i; the layout must define all five
		// ids, or findViewById returns null and setOnClickListener throws.
		for(int i=0; i<5; i++){
			final int position = i;
			findViewById(getResources().getIdentifier("rel_SvmViewActivity_Bottom" + i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager_SvmViewActivity.setCurrentItem(position);
				}
			});
		}
	}

	/**
	 * 배경 이미지를 화면 너비에 맞추고 그 중앙에 차량 이미지를 겹쳐 그린다.
	 */
	private Bitmap makeOverlayImage(Bitmap topBitmap, Bitmap carBitmap) {
		// The logged ratio uses integer division, so a top image wider than the display logs 0.
		logcat("displayWidth : " + displayWidth + "topBitmap width : " + topBitmap.getWidth() + ",carbitmap.width "
				+ carBitmap.getWidth() + "비율 : " + displayWidth / topBitmap.getWidth());
		int width = displayWidth;
		// The car image becomes a square with sides of width*930/1440 pixels; for a 1080-pixel
		// display that is 1004400/1440 = 697 after integer division. The top image keeps its
		// aspect ratio at display width.
		Bitmap scaledCarBitmap = Bitmap.createScaledBitmap(carBitmap, width * 930 / 1440, width * 930 / 1440, true);
		int scaledHeight = topBitmap.getHeight() * displayWidth / topBitmap.getWidth();
		Bitmap scaledTopBitmap = Bitmap.createScaledBitmap(topBitmap, displayWidth, scaledHeight, true);
		Bitmap overlayBitmap = Bitmap.createBitmap(scaledTopBitmap.getWidth(), scaledTopBitmap.getHeight(), scaledTopBitmap.getConfig());
		Canvas canvas = new Canvas(overlayBitmap);
		canvas.drawBitmap(scaledTopBitmap, 0.0F, 0.0F, null);
		// Centres the car on the background; a car square larger than the scaled top image gets a
		// negative offset and is clipped.
		canvas.drawBitmap(scaledCarBitmap, (scaledTopBitmap.getWidth() - scaledCarBitmap.getWidth()) / 2,
				(scaledTopBitmap.getHeight() - scaledCarBitmap.getHeight()) / 2, null);
		return overlayBitmap;
	}

	private void onViewPageSelected(int position) {

		// Resets the zoom of the page left by the last drag before the title and tabs are updated
		// for the new page.
		svmAdapter.getCurrentZoomImageView(mLastPage).reset();
		
		txt_SvmViewActivity_Position.setText(pageTitle[position]);
		// Exactly one tab, the one at position, is selected and underlined.
		for(int i=0; i<5; i++){
			int renID = getResources().getIdentifier("rel_SvmViewActivity_Bottom" + i, "id", getPackageName());
			int underlineID = getResources().getIdentifier("underline_SvmViewActivity_" + i, "id", getPackageName());
			findViewById(renID).setSelected(i == position);
			findViewById(underlineID).setVisibility(i==position ? View.VISIBLE : View.GONE);
		}
		// A newly selected page is treated as unzoomed, so the arrows hide and the bottom bar
		// slides back if it was hidden.
		btn_SvmViewActivity_Left.setVisibility(View.GONE);
		btn_SvmViewActivity_Right.setVisibility(View.GONE);

		int layoutVisible = lin_SvmViewActivity_Bottom.getVisibility();
		if (layoutVisible == View.VISIBLE)
			return;
		svmViewLayoutVisible = SvmViewLayoutVisible.SHOW;
		lin_SvmViewActivity_Bottom.startAnimation(slideUpShowAnimation);
	}

	private Animation.AnimationListener layoutAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// The bar is shown at the start so the slide-up is visible, and hidden only at the end
			// so the slide-down plays in full first.
			if (svmViewLayoutVisible == SvmViewLayoutVisible.SHOW)
				lin_SvmViewActivity_Bottom.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (svmViewLayoutVisible == SvmViewLayoutVisible.HIDE)
				lin_SvmViewActivity_Bottom.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * 한 장으로 되어있는 SVM 이미지를 상단, 전방, 후방, 좌측, 우측 이미지로 나누어 처리
	 */
	private void setImage() {
		if (svmData == null)
			return;

		// Slices start at 0, 720, 2000, 3280 and 4560, and the last ends at 4560 + 1280 = 5840.
		// The decoded image must be at least 5840 pixels wide, or createBitmap throws
		// IllegalArgumentException. Each slice takes the full height.
		svmImageList = new ArrayList<Bitmap>();

		Bitmap topBitmap = Bitmap.createBitmap(svmBitmap, 0, 0, 720, svmBitmap.getHeight());
		svmImageList.add(topBitmap);

		Bitmap frontBitmap = Bitmap.createBitmap(svmBitmap, 720,
				0, 1280, svmBitmap.getHeight());
		svmImageList.add(frontBitmap);

		Bitmap rearBitmap = Bitmap.createBitmap(svmBitmap, 2000,
				0, 1280, svmBitmap.getHeight());
		svmImageList.add(rearBitmap);

		Bitmap leftBitmap = Bitmap.createBitmap(svmBitmap, 3280,
				0, 1280, svmBitmap.getHeight());
		svmImageList.add(leftBitmap);
		
		Bitmap rightBitmap = Bitmap.createBitmap(svmBitmap, 4560,
				0, 1280, svmBitmap.getHeight());
		svmImageList.add(rightBitmap);
		
	}

	private View.OnClickListener viewPagerButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Resets the current page's zoom before moving, since these arrows are visible only
			// while a page is zoomed.
			ZoomImageView currentZoomImage = svmAdapter.getCurrentZoomImageView(viewPager_SvmViewActivity.getCurrentItem());
			currentZoomImage.reset();

			// Holds the current page index, which is stepped by one toward the pressed arrow; the
			// left arrow stops at page 0.
			int day = viewPager_SvmViewActivity.getCurrentItem();
			switch (v.getId()){
				case R.id.btn_SvmViewActivity_Left:
					if (day > 0){
						day--;
					}
					break;
				case R.id.btn_SvmViewActivity_Right:
					if (day < svmImageList.size()){
						day++;
					}
					break;
			}

			viewPager_SvmViewActivity.setCurrentItem(day);
		}
	};

	@Override
	protected void onDestroy() {
		svmBitmap = null;
		// Drops the decoded source image and asks the runtime to collect garbage; the page slices
		// are still referenced by svmImageList and the adapter.
		System.gc();
		super.onDestroy();
	}
}
