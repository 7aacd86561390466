/*
 * Shows one saved favorite place. The entry at the position passed in the launching intent is read
 * from a per-user serialized list in app storage, and its name, phone number, up to three stored
 * photos and a Baidu map marker are put on screen. onCreate runs getInitializeParameter,
 * initLayout and initProcess in that order, so the position is known before views are bound, and
 * the list is loaded before onResume places the marker. The call, map and share buttons disable
 * themselves when tapped and onResume turns them back on, so a second tap does nothing until the
 * user returns. Coming back from the edit screen with OK clears Glide's disk cache and reloads
 * everything.
 */
package com.eltevia.bluelink_c.ui.favorites;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.LocationInfoDTO;
import com.eltevia.bluelink_c.ui.favorites.adapter.FavoriteImageViewPagerAdapter;
import com.eltevia.bluelink_c.ui.location.MapViewActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class FavoriteDetailActivity extends BaseActivity {

	private Bundle m_bundle;

	public AppBarLayout app_bar_scrolling;
	RelativeLayout topBarLayout;
	LinearLayout backButtonLayout;
	TextView hiddenTitleText;
	TextView bigTitleText;

	RelativeLayout innerScrollLayout;
	private RelativeLayout rel_AdditionalLayout;

	ViewPager viewPager;
	TextView imageCountText;
	TextView phoneNumberText;
	LinearLayout callLayout;
	LinearLayout mapLayout;
	LinearLayout shareLayout;

	public NestedScrollView scroll_BaseActivity;
	private LinearLayout lin_FavoriteDetailActivity_Modify;


	ArrayList<String> imageFileNames;
	View marginBarView;

	public static final int MODE_DETAIL = 0;
	public static final int MODE_EDIT = 1;

	private final float alphaMargin = 0.2f;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Replaced on each setDetailData call; the title, phone, photos, marker, map intent and share
	 * text all read the entry at currentPosition.
	 */
	private ArrayList<LocationInfoDTO> locationInfoList;

	/**
	 * TextView.setTextSize(float) takes scaled pixels, so these are sp values.
	 */
	final int hiddenTitleTextSize = 16;
	final int bigTitleTextSize = 24;
	private final String KEY_SEND_ID = "sendId";
	private final String KEY_SEND_BUTTON_POSITION = "sendButtonPosition";
	/**
	 * Index into locationInfoList; it stays -1 only when the intent carries no extras at all.
	 */
	private int currentPosition = -1;
	private boolean isBlockButton = false;
	private int selectedPhotoButton = 0;

	@Override
	public void getInitializeParameter() {
		m_bundle = getIntent().getExtras();
		if (m_bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so extras without sendPosition show the
			// first saved entry.
			currentPosition = m_bundle.getInt("sendPosition");
			m_bundle.getInt("mode");
		}
	}

	@Override
	public void initLayout() {
		topBarLayout = (RelativeLayout) findViewById(R.id.rel_TopBar);
		marginBarView = findViewById(R.id.view_FavoriteDetailActivity_marginBar);

		app_bar_scrolling = (AppBarLayout) findViewById(R.id.app_bar_scrolling);
		hiddenTitleText = (TextView) findViewById(R.id.txt_hiddenTitle);
		hiddenTitleText.setTextSize(hiddenTitleTextSize);
		bigTitleText = (TextView) findViewById(R.id.txt_BigTitle);
		bigTitleText.setTextSize(bigTitleTextSize);

		app_bar_scrolling.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				int totalScrollRange = appBarLayout.getTotalScrollRange();
				// verticalOffset goes from 0 when fully expanded down to minus totalScrollRange
				// when fully collapsed, so this ratio runs from 0 (open) to 1 (collapsed).
				float currentScrollPercentage = (float) Math.abs(verticalOffset) / (float) totalScrollRange;
				handleTextViewAlpha(currentScrollPercentage);
			}
		});


		backButtonLayout = (LinearLayout) findViewById(R.id.btn_Back);
		backButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lin_FavoriteDetailActivity_Modify = (LinearLayout) findViewById(R.id.lin_FavoriteDetailActivity_Modify);

		innerScrollLayout = (RelativeLayout) findViewById(R.id.rel_BaseActivityInnerScrollLayout);
		rel_AdditionalLayout = (RelativeLayout) findViewById(R.id.rel_AdditionalLayout);
		scroll_BaseActivity = (NestedScrollView) findViewById(R.id.scroll_BaseActivity);

		imageCountText = (TextView) findViewById(R.id.txt_FavoriteDetailActivity_ImageCount);

		phoneNumberText = (TextView) findViewById(R.id.txt_FavoriteDetailActivity_PhoneNumber);
		callLayout = (LinearLayout) findViewById(R.id.lin_FavoriteDetailActivity_Call);
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// callLayout is disabled before dialing, so repeated taps place one call; onResume
				// enables it again if the number text is not blank.
				if(phoneNumberText.isEnabled() == true){
					callLayout.setEnabled(false);
					Util.phoneCall(mContext, phoneNumberText.getText().toString());
				}
			}
		});

		mapLayout = (LinearLayout) findViewById(R.id.lin_FavoriteDetailActivity_Map);
		mapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mapLayout.setEnabled(false);
				Intent i = new Intent(mContext, MapViewActivity.class);
				// The raw stored integers (millionths of a degree) are passed, not degrees.
				i.putExtra("sendLat", locationInfoList.get(currentPosition).getLatitude());
				i.putExtra("sendLong", locationInfoList.get(currentPosition).getLongitude());
				startActivity(i);
			}
		});

		shareLayout = (LinearLayout) findViewById(R.id.lin_FavoriteDetailActivity_Share);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stays disabled until onResume runs or the error popup from sendEmail is
				// dismissed or cancelled.
				shareLayout.setEnabled(false);
				sendEmail();
			}
		});


		lin_FavoriteDetailActivity_Modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle sendBundle = new Bundle();
				sendBundle.putInt("sendPosition",currentPosition);
				// The editor returning RESULT_OK causes onActivityResult to reload this screen
				// from the saved file.
				startActivityForResult(FavoriteAddActivity.class, 12345,sendBundle);
			}
		});


		viewPager = (ViewPager) findViewById(R.id.viewPager_FavoriteDetailActivity);
	}

	@Override
	public void initProcess() {
		//필요한 정보 세팅해줌
		initMapview();
		setDetailData();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked, so any activity started for a result from here that
		// returns OK triggers a reload.
		if(resultCode==RESULT_OK){
			logcat("수정완료됨ㅇㅇ");
			new Thread(new Runnable() { @Override public void run() {

				// Glide only allows clearDiskCache off the main thread, hence the worker thread;
				// otherwise edited photos saved under the same file names could still show their
				// cached images.
				Glide.get(mContext).clearDiskCache();
				FavoriteDetailActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {
						// setDetailData touches views, so it is posted back to the UI thread after
						// the cache is cleared.
						setDetailData();
					}
				});
			}
			}).start();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_favorite_detail);

		// Order matters: initLayout needs currentPosition set, and initProcess needs the views
		// found by initLayout.
		getInitializeParameter();
		initLayout();
		initProcess();
	}

	@Override
	public void onDestroy() {

		// 맵뷰 파기
		mMapView.onDestroy();

		// Each held photo bitmap is recycled to free its pixel memory and then nulled so it cannot
		// be drawn after recycling.
		if (bmPhoto1 != null) {
			bmPhoto1.recycle();
			bmPhoto1 = null;
		}

		if (bmPhoto2 != null) {
			bmPhoto2.recycle();
			bmPhoto2 = null;
		}

		if (bmPhoto3 != null) {
			bmPhoto3.recycle();
			bmPhoto3 = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The Baidu MapView has to be told about pause, resume and destroy by its host activity.
		mMapView.onPause();

		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Relies on setDetailData in onCreate having filled locationInfoList.
		resumeMapView();
		shareLayout.setEnabled(true);
		mapLayout.setEnabled(true);

		String phoneNum = phoneNumberText.getText().toString().trim();

		// The number is trimmed here, so a whitespace-only number keeps the call button disabled;
		// setDetailData checks without trimming but also sets the button's alpha.
		if(phoneNum.equals("")){
			callLayout.setEnabled(false);
		}else{
			callLayout.setEnabled(true);
		}
		super.onResume();
	}

	/**
	 * Both titles get the same text; handleTextViewAlpha decides which one is visible.
	 */
	public void setTitleText(String titleText) {
		bigTitleText.setText(titleText);
		hiddenTitleText.setText(titleText);
	}


	private void handleTextViewAlpha(float currentScrollPercentage) {

		/** 펼쳐진 화면에서 접혀진 화면으로 과정시 알파값 체크 **/
		float openToCloseScrollPer = 1 - currentScrollPercentage;
		float closeAlpha = 0;
		// The small title fades in over the last 20% of the collapse: at 0.9 collapsed, closeAlpha
		// = (0.9 - 0.8) / 0.2 = 0.5; below 0.8 it is 0.
		if (currentScrollPercentage < 0.8f) {
			closeAlpha = 0;
		} else {
			closeAlpha = (float) (currentScrollPercentage - (1 * 0.8)) / (float) (1 - (1 * 0.8));
		}

		float openAlpha = 0;
		// The expanded content fades out over the first 80% of the collapse: at 0.5 collapsed,
		// openToCloseScrollPer is 0.5 and openAlpha = (0.5 - 0.2) / 0.8 = 0.375; from 0.8
		// collapsed on it is 0.
		if (openToCloseScrollPer < alphaMargin) {
			openAlpha = 0;
		} else {
			openAlpha = (openToCloseScrollPer - (1 * alphaMargin)) / (1 - (1 * alphaMargin));
		}

		hiddenTitleText.setAlpha(closeAlpha);

		View rel_CollapseInnerView = findViewById(R.id.rel_CollapseInnerView);
		rel_CollapseInnerView.setAlpha(openAlpha);
	}


	/**
	 * 지도가 보여질수 있도록 세팅
	 */
	private void initMapview() {
		mMapView = (MapView) findViewById(R.id.map_PoiTagDetailMapView);

		// Zoom buttons, scale bar and compass are hidden, so the map only shows the location.
		mMapView.showZoomControls(false); //disable zoom control
		mMapView.showScaleControl(false);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings().setCompassEnabled(false);
	}


	/**
	 * 지도의 중앙 좌표조절 및 마커 표시
	 */
	private void resumeMapView() {
		// 마커 주소 위도 경도 설정
		LatLng mLatLng = new LatLng(
				((double) locationInfoList.get(currentPosition).getLatitude()) / 1000000.0,
				((double) locationInfoList.get(currentPosition).getLongitude()) / 1000000.0);

		// 마커 제거
		mBaiduMap.clear();

		// 마커 추가
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.map_overlay_me);
		// Stored coordinates are integers in millionths of a degree; for example a latitude of
		// 39915000 becomes 39.915 before the marker is placed.
		MarkerOptions op = new MarkerOptions().position(mLatLng).icon(bd);
		// Because the map is cleared just before, repeated resumes leave exactly one marker.
		mBaiduMap.addOverlay(op);

		// 지도 중심좌표 , 줌 레벨 변경
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(mLatLng, 15f);
		// Centers on the marker at zoom level 15 with an animation, on every resume.
		mBaiduMap.animateMapStatus(msu);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				logcat("맵 클릭함");
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				logcat("mapPoi 클릭함 , mapPoi : " + mapPoi.getName());
				// Returning false leaves a tap on a map POI to the map's default handling.
				return false;
			}
		});
	}

	/**
	 * 저장된 주소 시리얼라이즈 데이터 파싱
	 */
	private void setDetailData() {

		// 저장된 데이터 설정
		FileInputStream fis = null;
		ObjectInputStream ois = null;
			try {
					// The file name is the selected user id preference followed by
					// locationInfo.dat, so each user has a separate favorites list.
					fis = openFileInput( preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat");
					ois = new ObjectInputStream(fis);
					// The file holds a single serialized ArrayList of LocationInfoDTO, and the
					// cast assumes that.
					locationInfoList = (ArrayList<LocationInfoDTO>) ois.readObject();
					fis.close();
					ois.close();
			} catch (Exception ex) {
				// On a read failure, locationInfoList keeps whatever it held before this call.
				System.out.println(ex);
			} finally {
				try {
					fis.close();
					ois.close();
				} catch (Exception fex) {
					System.out.println(fex);
				}
			}


		setTitleText(locationInfoList.get(currentPosition).getLocationName());

		String tellNumber = locationInfoList.get(currentPosition).getTell();
		phoneNumberText.setText(tellNumber);

		// An empty or null number disables the call button and dims it to 30% opacity.
		if(android.text.TextUtils.isEmpty(tellNumber)){
			callLayout.setEnabled(false);
			callLayout.setAlpha(0.3f);
		}else{
			callLayout.setEnabled(true);
			callLayout.setAlpha(1f);
		}

		// 이미지가 없을경우 뷰페이저 대신 마진바 표시
		getExistFileList(locationInfoList.get(currentPosition).getId());

		// With no stored photos, the pager is replaced by a plain margin bar.
		if (imageFileNames.size() == 0) {
			viewPager.setVisibility(View.GONE);
			marginBarView.setVisibility(View.VISIBLE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			marginBarView.setVisibility(View.GONE);

			if (viewPager.getAdapter() != null) {
				// The old adapter is detached before a new one is built from the fresh file list,
				// so a reload after editing shows the current photos.
				viewPager.setAdapter(null);
			}

			// 이미지 리소스 설정
			FavoriteImageViewPagerAdapter adapter = new FavoriteImageViewPagerAdapter(mContext,imageFileNames);
			viewPager.setAdapter(adapter);
			adapter.setOnFavoriteImageClickListener(new FavoriteImageViewPagerAdapter.OnFavoriteImageClickListener() {
				@Override
				public void onItemClick(int position) {
						Bundle bundle = new Bundle();
						// The photo screen gets the image file name and the place name, not a
						// bitmap.
						bundle.putString("KEY_IMAGE_NAME", imageFileNames.get(position));
						bundle.putString("KEY_PLACE_NAME", locationInfoList.get(currentPosition).getLocationName());
						startActivity(FavoriteDetailPhotoActivity.class, bundle);
				}
	 		});

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Shows the one-based page over the total, for example 2/3 while the second of
					// three photos is on screen.
					imageCountText.setText((position + 1) + "/" + imageFileNames.size());
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	/**
	 * 저장된 이미지 파일 목록 조회
	 * @param locationId
	 */
	private void getExistFileList(long locationId) {
		// Photo names join the user id, the location id and a slot number, for example user abc,
		// id 42, slot 1 gives abc421.jpg.
		String photoName = preferenceUtil.getPreference("selectedUserID") + ""  +  locationId;

		// 저장된 파일 중에서 존재하는 파일 판별
		imageFileNames = new ArrayList<String>();

		// Slots 1 to 3 are checked in order, so the list keeps slot order and has at most three
		// names, with gaps skipped.
		for (int i=1;i<=3;i++) {
			String fileNameIncludePath = photoName+i + ".jpg";
			if (existFile(fileNameIncludePath)) {
				imageFileNames.add(fileNameIncludePath);
			}
		}
	}


	/**
	 * 파일이 존재하는지 판별
	 *
	 * @param fileName
	 * @return boolean
	 */
	private boolean existFile(String fileName) {

		// Context.fileList lists the names in the app's private files directory, and the loop does
		// an exact-name linear search.
		String[] fileList = mContext.fileList();

		for (String file : fileList) {

			if (file.equals(fileName)) {

				return true;
			}
		}

		return false;
	}

	private void sendEmail() {

		// Raw stored integers; they are divided by 1000000.0 below to get degrees.
		int mLatitude = locationInfoList.get(currentPosition).getLatitude();
		int mLongitude = locationInfoList.get(currentPosition).getLongitude();
		String mAddress = locationInfoList.get(currentPosition).getLocationName();

		// 메일 본문
		StringBuilder body = new StringBuilder();
		StringBuilder ImageURL = new StringBuilder();
		// The Baidu static image query gives longitude before latitude for both the center and the
		// marker, with an 800x600 image at zoom 16.
		ImageURL.append("http://api.map.baidu.com/staticimage?center=");
		ImageURL.append(((double)mLongitude) / 1000000.0 + ",");
		ImageURL.append(((double)mLatitude) / 1000000.0 + "");
		ImageURL.append("&width=800&height=600");
		ImageURL.append("&zoom=16");
		ImageURL.append("&markers=");
		ImageURL.append(((double)mLongitude) / 1000000.0 + ",");
		ImageURL.append(((double)mLatitude) / 1000000.0 + "");
		ImageURL.append("&markerStyles=l,A");

		String location = " : " + mAddress;
		String urlStr = "URL : " + ImageURL;

		body.append("<body>");
		// The body is HTML built from three string resources, the place name and the map image
		// URL, separated by line breaks.
		body.append(getResources().getText(R.string.poi_detail_email_title));
		body.append("<br>" + "<br>");
		body.append(getResources().getText(R.string.poi_detail_email_link));
		body.append(location);
		body.append("<br>" + "<br>");
		body.append(urlStr);
		body.append("<br>" + "<br>");
		body.append(getResources().getText(R.string.poi_detail_email_body));
		body.append("<br>");
		body.append("</body>");

		// HTML Text 조합
		StringBuilder html = new StringBuilder();
		html.append("<html>");
		html.append("<head>");
		html.append("<title>");
		html.append("</title>");
		html.append("</head>");
		html.append(body);
		html.append("</html>");

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "[BlueLink]" + " " + mAddress); // 메일 제목
		// Html.fromHtml turns the markup into styled text, so the mail app gets formatting rather
		// than raw tags.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString())); // 메일 본문
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		intent.setType("message/rfc822"); // 유형 선언

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Reached when no app handles the send intent; the popup re-enables the share button.
			showPopup(getResources().getText(R.string.network_err_send_f).toString());
		}
	}


	/**
	 * 메시지 다이얼로그 표시 후 공유 버튼 다시 활성화
	 */
	private void showPopup(String message){
		// Uses the cancellable overload so that closing the dialog with back also re-enables
		// sharing.
		showDialog(mContext, null, message, mContext.getString(R.string.Common_Confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						shareLayout.setEnabled(true);
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						shareLayout.setEnabled(true);
					}
				});
	}


	//Camera(촬영, 앨범 선택) 아이템 선택을 위한 취득
	private class Source {
		/**
		 * These values match the item order in showSelectPopup: index 0 is take photo and index 1
		 * is gallery.
		 */
		static final int TAKE_PHOTO = 0;
		static final int GALLERY = 1;
	}

	int selectedSourceIndex = -1;
	/**
	 * Request codes for the camera and gallery results; onActivityResult handles every OK result
	 * the same way.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int SELECT_PICTURE = 2;


	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	private void openGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}

	/**
	 * Consumes the menu and search keys so dialogs ignore them; other keys, including back, pass
	 * through.
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}

			return false;
		}
	};


	//Camera(촬영, 앨범 선택) 아이템 선택 다이얼로그를 표시
	public void showSelectPopup() {
		CharSequence[] items = {
				mContext.getResources().getText(R.string.FavoriteAddActivity_TakePhoto),
				mContext.getResources().getText(R.string.FavoriteAddActivity_Gallery)
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.FavoriteAddActivity_AddPhoto);

		// The selection is only recorded here; nothing opens until the confirm button is pressed.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				selectedSourceIndex = item;
			}
		});

		builder.setPositiveButton(R.string.Common_Confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// If nothing was chosen, selectedSourceIndex matches neither case and confirm does
				// nothing; the index is not reset, so a later dialog can reuse an earlier choice.
				switch (selectedSourceIndex) {
					case Source.TAKE_PHOTO: {
						openCamera();
						break;
					}

					case Source.GALLERY: {
						openGallery();
						break;
					}
				}
			}
		});

		builder.setOnKeyListener(mOnKeyListener);

		AlertDialog dialog = builder.create();
		isBlockButton = false;

		dialog.show();
	}

	private void showDialog(Context context, String title, String message,
							String strOk, DialogInterface.OnClickListener okListener) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View loginView = layoutInflater.inflate(R.layout.act_dialog, null);
		builder.setView(loginView);

		if (title != null) {
			builder.setTitle(title);
		}

		((TextView) loginView.findViewById(R.id.dialog_text_view)).setText(message);

		// This overload cannot be dismissed with back, so the OK button is the only way to close
		// it.
		builder.setCancelable(false);
		builder.setPositiveButton(strOk, okListener);
		builder.setOnKeyListener(mOnKeyListener);

		builder.create().show();
	}

	private void showDialog(Context context, String title, String message,
							String strOk, DialogInterface.OnClickListener okListener,
							DialogInterface.OnCancelListener cancelListener) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View loginView = layoutInflater.inflate(R.layout.act_dialog, null);
		builder.setView(loginView);

		if (title != null) {
			builder.setTitle(title);
		}

		((TextView) loginView.findViewById(R.id.dialog_text_view)).setText(message);

		builder.setPositiveButton(strOk, okListener);
		// This overload stays cancellable, so the cancel listener runs when back or an outside tap
		// closes it.
		builder.setOnCancelListener(cancelListener);
		builder.setOnKeyListener(mOnKeyListener);

		builder.create().show();
	}

	private void showDialog(Context context, String title, String message, String strOk, String strCancel,
							DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View loginView = layoutInflater.inflate(R.layout.act_dialog, null);
		builder.setView(loginView);

		if (title != null) {
			builder.setTitle(title);
		}

		((TextView) loginView.findViewById(R.id.dialog_text_view)).setText(message);

		builder.setPositiveButton(strOk, okListener);
		// The only overload with a second, negative button.
		builder.setNegativeButton(strCancel, cancelListener);
		builder.setOnKeyListener(mOnKeyListener);

		builder.create().show();
	}


	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the MediaStore DATA column for the given content URI and returns the value from
		// the first row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}


	private byte[] bitmapToByteArray(Bitmap bitmap) {
		final int quality = 100;
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// JPEG at quality 100 is the maximum quality setting for the compressed bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bs);

		return bs.toByteArray();
	}

	/**
	 * Released and nulled in onDestroy.
	 */
	private Bitmap bmPhoto1, bmPhoto2, bmPhoto3;

}
