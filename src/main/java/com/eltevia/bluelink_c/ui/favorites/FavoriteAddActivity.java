/*
 * Screen for adding a saved place or editing one, with a name, a phone number, a map position and
 * up to three photos, stored per user in app-private files. In add mode, onResume starts the
 * location client, and the first non-zero fix is turned into microdegrees and drawn on the map by
 * setMapView. In edit mode, initProcess reads "sendPosition" and loadData restores the entry, its
 * coordinates and any slot photos. Photo slots go through imageListener, then the camera, gallery
 * or detail screen, and onActivityResult routes each result into the slot held in
 * selectedPhotoButton. saveFavorite rewrites the whole serialized list file, then writes or
 * deletes one JPEG per slot, then empties the temp folder and finishes.
 */
package com.eltevia.bluelink_c.ui.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.custom.button.ViewOnClickListener;
import com.eltevia.bluelink_c.datadto.LocationInfoDTO;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.location.MapViewActivity;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui.widget.ContentButton;
import com.eltevia.bluelink_c.ui.widget.RoundImageView;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.PictureUtils;
import com.eltevia.bluelink_c.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Favorites add, edit
 */
public class FavoriteAddActivity extends BaseActivity_CommonGNB {
	
	/**
	 * Request codes for startActivityForResult. TAKE_PICTURE and SELECT_PICTURE also serve as the
	 * source codes kept in m_getTypePhoto1..3, and EDIT_DELETE_PHOTO matches the value loadData
	 * stores for a photo read back from a saved file.
	 */
	private final int TAKE_PICTURE = 1;
	private final int SELECT_PICTURE = 2;
	private final int TAKE_PHOTO = 3;
	private final int EDIT_DELETE_PHOTO = 4;

	/**
	 * Coordinates as integer microdegrees (degrees × 1e6), so 37.5665 becomes 37566500. Zero in
	 * either field means no position yet, and both map click handlers check for that before
	 * opening the full map.
	 */
	private int nLat = 0;
	private int nLong = 0;

	/**
	 * Non-null only in edit mode. saveFavorite uses it to choose between updating an existing
	 * entry under its id and appending a new entry with a fresh id.
	 */
	private LocationInfoDTO favoriteData = null;
    private CommonEditText edt_FavoriteAddActivity_PlaceName;
	private CommonEditText edt_FavoriteAddActivity_PhoneNumber;

	private RoundImageView img_FavoriteAddActivity_Image1;
	private RoundImageView img_FavoriteAddActivity_Image2;
	private RoundImageView img_FavoriteAddActivity_Image3;

	/**
	 * Makes onBackPressed act only once, because onKeyDown routes the back key here and then also
	 * passes it on to super.
	 */
	private boolean isBackPressed = false;

	private RelativeLayout rel_FavoriteAddActivity_Image1;
	private RelativeLayout rel_FavoriteAddActivity_Image2;
	private RelativeLayout rel_FavoriteAddActivity_Image3;
    /**
     * Whole deserialized list for the current user, filled by loadData and indexed by m_position.
     */
    private ArrayList<LocationInfoDTO> locationInfoList;

	/**
	 * Slot (1 to 3) tapped last, or 0 for none. It is written to the saved instance state so that
	 * a result coming back after the activity is recreated still lands in the right slot.
	 */
	private int selectedPhotoButton = 0;

	/**
	 * A non-null bitmap marks the slot as filled. saveFavorite writes a JPEG for each non-null
	 * slot and deletes the file for each null one. Each bitmap is recycled before it is replaced
	 * and again in onDestroy.
	 */
	private Bitmap m_bitmapLocationPhoto1 = null;
	private Bitmap m_bitmapLocationPhoto2 = null;
	private Bitmap m_bitmapLocationPhoto3 = null;

	/**
	 * Gallery URIs, resolved again through getPath when a filled gallery slot is reopened in the
	 * detail screen.
	 */
	private Uri m_uriPhoto1 = null;
	private Uri m_uriPhoto2 = null;
	private Uri m_uriPhoto3 = null;

	/**
	 * Internal-storage file names of photos that loadData read back, sent with image type 0 to the
	 * detail screen.
	 */
	private String m_strPhotoPath1 = null;
	private String m_strPhotoPath2 = null;
	private String m_strPhotoPath3 = null;

	/**
	 * imageListener uses this value to pick which path and image type to send to the detail
	 * screen.
	 */
	private int m_getTypePhoto1 = 0; // 0: 기본값, 1: 카메라, 2: 앨범, 4: file read

	private int m_getTypePhoto2 = 0; // 0: 기본값, 1: 카메라, 2: 앨범, 4: file read
	private int m_getTypePhoto3 = 0; // 0: 기본값, 1: 카메라, 2: 앨범, 4: file read

	/**
	 * Index of the entry being edited, taken from the "sendPosition" extra. It stays -1 in add
	 * mode.
	 */
	private int m_position = -1;

	/**
	 * Set by saveFavorite when the user's list file is found. It is reset only in onCreate.
	 */
	private boolean m_a_fileExist = false;
	/**
	 * Stops a second map screen from opening when both the map-click and view-click listeners
	 * fire, or when the user taps repeatedly. onResume clears it.
	 */
	private boolean detailRealMapFlag = false;

	/**
	 * Value of the "boolDelete" extra returned by the detail photo screen. A value of 1 clears the
	 * selected slot.
	 */
	private int realDelete = 0;
	/**
	 * Folder on external storage that the camera writes into. It is emptied in onCreate and after
	 * a save.
	 */
	private String tempDirectoryStr;
	private String selectedImagePath;

	/**
	 * Absolute camera file paths per slot, sent with image type 1 when a camera-sourced slot is
	 * reopened.
	 */
	private String m_strTakePhotoPath1 = null;
	private String m_strTakePhotoPath2 = null;
	private String m_strTakePhotoPath3 = null;
	/**
	 * capturedImagePath is the temp folder, capturedImageFileName is the timestamped name, and
	 * captureUri is the absolute file path that onActivityResult decodes.
	 */
	private String capturedImagePath;
	private String capturedImageFileName;
	private String captureUri;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private LatLng mUserLocation;
	private LocationManager m_locationMgr;
	private BDAbstractLocationListener mLocationListener;

	/**
	 * Nothing is read here. Intent extras are handled in initProcess.
	 */
	@Override
	public void getInitializeParameter() {
	}

	@Override
	public void initLayout() {
		// Starts with the add title. initProcess swaps in the modify title when extras are
		// present.
		setTitleText(getString(R.string.FavoriteAddActivity_Title));
		showBottomButton(getString(R.string.Common_Save), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveFavorite();
			}
		});

		// Containers and image views share one listener, but its switch has cases only for the
		// three image view ids, so a click delivered to a container matches no case and does
		// nothing.
		rel_FavoriteAddActivity_Image1 = findViewById(R.id.rel_FavoriteAddActivity_Image1);
		rel_FavoriteAddActivity_Image1.setOnClickListener(imageListener);
		rel_FavoriteAddActivity_Image2 = findViewById(R.id.rel_FavoriteAddActivity_Image2);
		rel_FavoriteAddActivity_Image2.setOnClickListener(imageListener);
		rel_FavoriteAddActivity_Image3 = findViewById(R.id.rel_FavoriteAddActivity_Image3);
		rel_FavoriteAddActivity_Image3.setOnClickListener(imageListener);


		img_FavoriteAddActivity_Image1 = findViewById(R.id.img_FavoriteAddActivity_Image1);
		img_FavoriteAddActivity_Image1.setOnClickListener(imageListener);
		img_FavoriteAddActivity_Image2 = findViewById(R.id.img_FavoriteAddActivity_Image2);
		img_FavoriteAddActivity_Image2.setOnClickListener(imageListener);
		img_FavoriteAddActivity_Image3 = findViewById(R.id.img_FavoriteAddActivity_Image3);
		img_FavoriteAddActivity_Image3.setOnClickListener(imageListener);

		img_FavoriteAddActivity_Image1.radius = 20.0f;
		img_FavoriteAddActivity_Image2.radius = 20.0f;
		img_FavoriteAddActivity_Image3.radius = 20.0f;

		edt_FavoriteAddActivity_PlaceName = findViewById(R.id.edt_FavoriteAddActivity_PlaceName);
		// Place name: a single-line text field with no suggestions, whose keyboard shows a Done
		// action.
		edt_FavoriteAddActivity_PlaceName.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edt_FavoriteAddActivity_PlaceName.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

		edt_FavoriteAddActivity_PhoneNumber = findViewById(R.id.edt_FavoriteAddActivity_PhoneNumber);
		// setRawInputType replaces the whole input type, so the second call leaves the phone field
		// with only the number class and drops the no-suggestion flag set here.
		edt_FavoriteAddActivity_PhoneNumber.getEditText().setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edt_FavoriteAddActivity_PhoneNumber.getEditText().setRawInputType(InputType.TYPE_CLASS_NUMBER);
		edt_FavoriteAddActivity_PhoneNumber.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Must run after the views are found. It also creates m_locationMgr and mLocationClient,
        // which onResume and onPause rely on.
        initMapViewFirst();

	}
	/**
	 * Sets up a static map preview with no zoom, scroll or compass at zoom level 15. It builds a
	 * location client whose listener accepts only the first non-zero fix, and adds two click paths
	 * that open MapViewActivity at the stored coordinates.
	 */
	private void initMapViewFirst(){
		m_locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mMapView = findViewById(R.id.map_PoiMapView);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);

		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.setMapStatus(update);

		// GPS is enabled, a fix is requested every 10000 ms in high-accuracy mode, and the
		// coordinate type is given as the string shown. The client is started in onResume and
		// stopped in onPause.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);
		option.setLocationNotify(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		mLocationClient = new LocationClient(this);
		mLocationClient.setLocOption(option);
		// A fix is accepted only when latitude and longitude are both non-zero. setMapView then
		// draws it, and the listener unregisters and stops the client, so later fixes are ignored.
		// A zero fix resets mUserLocation to null, which keeps saveFavorite refusing to save in
		// add mode.
		mLocationListener = new BDAbstractLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					mUserLocation = new LatLng(location.getLatitude(), location.getLongitude());
					if (mUserLocation.latitude != 0.0 && mUserLocation.longitude != 0.0) {
						setMapView();
						mLocationClient.unRegisterLocationListener(mLocationListener);
						mLocationClient.stop();
					} else {
						mUserLocation = null;
					}
				}
			}
		};
		// Tapping the map opens the full map only once coordinates exist. detailRealMapFlag blocks
		// repeat launches until onResume resets it.
		mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				if (nLat != 0 && nLong != 0) {
					if (!detailRealMapFlag) {
						detailRealMapFlag = true;
						Intent intent = new Intent(FavoriteAddActivity.this, MapViewActivity.class);
						intent.putExtra("sendLat", nLat);
						intent.putExtra("sendLong", nLong);
						startActivity(intent);
					}
				}

			}
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});


		// Same action as the map click, for clicks delivered to the MapView itself.
		mMapView.setOnClickListener(new ViewOnClickListener() {
			@Override
			public void viewOnClick(View v) {
				if (nLat != 0 && nLong != 0) {
					if (!detailRealMapFlag) {
						detailRealMapFlag = true;
						Intent intent = new Intent(FavoriteAddActivity.this, MapViewActivity.class);
						intent.putExtra("sendLat", nLat);
						intent.putExtra("sendLong", nLong);
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	public void initProcess() {
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// getInt yields 0 when the key is absent, so extras without "sendPosition" edit the
			// first entry.
			m_position = mBundle.getInt("sendPosition");

			favoriteData = loadData(m_position);

            setTitleText(getString(R.string.FavoriteAddActivity_Title_Modify));
        }

		if (favoriteData != null) {
			edt_FavoriteAddActivity_PlaceName.setContentText(favoriteData.getLocationName());
			edt_FavoriteAddActivity_PhoneNumber.setContentText(favoriteData.getTell());

            // Stored coordinates are used as they are. setMapView leaves nLat and nLong untouched
            // while favoriteData is non-null, and onResume does not start location updates.
            nLat = favoriteData.getLatitude();
            nLong = favoriteData.getLongitude();
            setMapView();
		}

	}

	// 로케이션 정보 로드
	private LocationInfoDTO loadData(int id) {

		// 이미지 로드
		FileInputStream fis = null, fis1 = null, fis2 = null, fis3 = null;
		// Reads "<userID>locationInfo.dat" as a serialized ArrayList, then looks up the entry's
		// photos among the app's files. The photo lookup indexes by the field m_position and the
		// return by the id argument; initProcess passes m_position, so both point to the same
		// entry.
		ObjectInputStream ois = null;
		byte[] bb;
		try {
			fis = openFileInput(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat");
			ois = new ObjectInputStream(fis);
			locationInfoList = (ArrayList<LocationInfoDTO>) ois.readObject();

			String[] arquivo = fileList();

			// Photo files are named user ID + entry id + slot digit + ".jpg". For user "u1" and
			// entry id 12345, slot 1 is "u1123451.jpg". Each of the three checks below matches one
			// slot.
			for (int i = 0; i < arquivo.length; i++) {
				if (arquivo[i].equals(preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "1" + ".jpg")) {
					try {
						fis1 = openFileInput(preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "1" + ".jpg");
						// The buffer is sized from available(), and the loop reads into that same
						// buffer until the stream reports end of file.
						bb = new byte[fis1.available()];
						while (fis1.read(bb) != -1) {
						}

						fis1.close();

						// Code 4 makes imageListener send m_strPhotoPath1 with image type 0 when
						// this slot is tapped.
						m_getTypePhoto1 = 4;
						m_strPhotoPath1 = preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "1" + ".jpg";

						if (m_bitmapLocationPhoto1 != null) {
							m_bitmapLocationPhoto1.recycle();
							m_bitmapLocationPhoto1 = null;
						}
						m_bitmapLocationPhoto1 = BitmapFactory.decodeByteArray(bb, 0, bb.length);
						img_FavoriteAddActivity_Image1.setImageBitmap(m_bitmapLocationPhoto1);
					} catch (Exception e) {
						System.out.println(e);
					} finally {
						try {
							fis1.close();
						} catch (Exception e) {
							System.out.println(e);
						}
					}
				}

				if (arquivo[i].equals(preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "2" + ".jpg")) {

					try {
						fis2 = openFileInput(preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "2" + ".jpg");
						bb = new byte[fis2.available()];
						while (fis2.read(bb) != -1) {

						}

						fis2.close();

						m_getTypePhoto2 = 4;
						m_strPhotoPath2 = preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "2" + ".jpg";

						if (m_bitmapLocationPhoto2 != null) {
							m_bitmapLocationPhoto2.recycle();
							m_bitmapLocationPhoto2 = null;
						}
						m_bitmapLocationPhoto2 = BitmapFactory.decodeByteArray(bb, 0, bb.length);
						
						img_FavoriteAddActivity_Image2.setImageBitmap(m_bitmapLocationPhoto2);
					} catch (Exception e) {
						System.out.println(e);
					} finally {
						try {
							fis2.close();
						} catch (Exception e) {
							System.out.println(e);
						}
					}
				}

				if (arquivo[i].equals(preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "3" + ".jpg")) {
					try {
						fis3 = openFileInput(preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "3" + ".jpg");
						bb = new byte[fis3.available()];
						while (fis3.read(bb) != -1) {
						}
						fis3.close();

						m_getTypePhoto3 = 4;
						m_strPhotoPath3 = preferenceUtil.getPreference("selectedUserID") + locationInfoList.get(m_position).getId() + "3" + ".jpg";

						if (m_bitmapLocationPhoto3 != null) {
							m_bitmapLocationPhoto3.recycle();
							m_bitmapLocationPhoto3 = null;
						}
						m_bitmapLocationPhoto3 = BitmapFactory.decodeByteArray(bb, 0, bb.length);
						img_FavoriteAddActivity_Image3.setImageBitmap(m_bitmapLocationPhoto3);
					} catch (Exception e) {
						System.out.println(e);
					} finally {
						try {
							fis3.close();
						} catch (Exception e) {
							System.out.println(e);
						}
					}
				}
			}
			return locationInfoList.get(id);

		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				fis.close();
				ois.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		return null;
	}

	// 로케이션 정보 저장
	private void saveFavorite() {
		// Checks the name, requires a position in add mode, and rewrites the list file. It then
		// writes or deletes each slot's photo, clears the temp folder and finishes. The list is
		// written before the photos, so an exception during the photo writes leaves the list
		// saved.
		String strPlaceName = "";

		// The emptiness check runs before trimming, so a name of only spaces trims to "" and is
		// rejected just below.
		if (!edt_FavoriteAddActivity_PlaceName.getText().equals(""))
			strPlaceName = edt_FavoriteAddActivity_PlaceName.getText().trim();

        if (strPlaceName.equals("") || strPlaceName.equals(null)) {
            showAlertPopup();
            return;
        }

		// Add mode needs a GPS fix from the location listener. Edit mode keeps the stored
		// coordinates.
		if(mUserLocation == null && favoriteData == null){
			showNotFindLocationAlertPopup();
			return;
		}

        String strPhoneNumber = "";

        if (!edt_FavoriteAddActivity_PhoneNumber.getText().equals(""))
            strPhoneNumber = edt_FavoriteAddActivity_PhoneNumber.getText().trim();

		// A new id made from the current time formatted as year through seconds, giving a 14-digit
		// number. Two adds within the same second get the same id. The id is used only when
		// favoriteData is null.
		long id = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		ObjectOutputStream oos = null;

		FileOutputStream fos = null;
		FileOutputStream fos1;
		try {
			// Snapshot of the app's files, taken before any write. It is used both to detect the
			// list file and to find photo files to delete.
			String[] fileList = fileList();

			// arquivo list
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].equals(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat")) {
					m_a_fileExist = true;
				}
			}

            if (m_a_fileExist) {
				FileInputStream fis = openFileInput(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat");
				ObjectInputStream ois = new ObjectInputStream(fis);
				ArrayList<LocationInfoDTO> locList = (ArrayList<LocationInfoDTO>) ois.readObject();

				// Edit updates only the name and phone of the entry at m_position. Coordinates are
				// kept, and the whole list is written back.
				if (favoriteData != null) {
					locList.get(m_position).setLocationName(strPlaceName);
					locList.get(m_position).setTell(strPhoneNumber);
					fos = openFileOutput(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat", Context.MODE_PRIVATE);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(locList);
					fos.close();
					fis.close();
					oos.close();
					ois.close();

				} else {
					// Add appends a new entry with the current microdegree coordinates and writes
					// the whole list back.
					locList.add(new LocationInfoDTO(id, nLat, nLong, strPlaceName, strPhoneNumber));
					fos = openFileOutput(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat", Context.MODE_PRIVATE);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(locList);
					fos.close();
					fis.close();
					oos.close();
					ois.close();

				}
			}
			//file이 없을경우에
			else {
				// No list file yet, so a new list is created holding only this entry.
				fos = openFileOutput(preferenceUtil.getPreference("selectedUserID") + "locationInfo.dat", Context.MODE_PRIVATE);

                ArrayList<LocationInfoDTO> tmpLocList = new ArrayList<LocationInfoDTO>();
				tmpLocList.add(new LocationInfoDTO(id, nLat, nLong, strPlaceName, strPhoneNumber));

                oos = new ObjectOutputStream(fos);
				oos.writeObject(tmpLocList);
				fos.close();
				oos.close();

			}

			// A filled slot is re-encoded and written under the new id or the edited entry's id,
			// overwriting any earlier file. An empty slot deletes the file only if it appears in
			// the snapshot.
			if (m_bitmapLocationPhoto1 != null) {
				if (favoriteData == null) {
					fos1 = openFileOutput(preferenceUtil.getPreference("selectedUserID") + id + "1" + ".jpg", Context.MODE_PRIVATE);
					fos1.write(bitmapToByteArray(m_bitmapLocationPhoto1));
					fos1.close();
				} else {
					fos1 = openFileOutput(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "1" + ".jpg", Context.MODE_PRIVATE);
					fos1.write(bitmapToByteArray(m_bitmapLocationPhoto1));
					fos1.close();
				}
			} else {
				if (favoriteData == null) {
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].equals(preferenceUtil.getPreference("selectedUserID") + id + "1" + ".jpg"))
							deleteFile(preferenceUtil.getPreference("selectedUserID") + id + "1" + ".jpg");
					}
				} else {
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].equals(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "1" + ".jpg"))
							deleteFile(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "1" + ".jpg");
					}
				}
			}

			if (m_bitmapLocationPhoto2 != null) {
				if (favoriteData == null) {
					fos1 = openFileOutput(preferenceUtil.getPreference("selectedUserID") + id + "2" + ".jpg", Context.MODE_PRIVATE);
					fos1.write(bitmapToByteArray(m_bitmapLocationPhoto2));
					fos1.close();
				} else {
					fos1 = openFileOutput(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "2" + ".jpg", Context.MODE_PRIVATE);
					fos1.write(bitmapToByteArray(m_bitmapLocationPhoto2));
					fos1.close();
				}
			} else {
				if (favoriteData == null) {
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].equals(preferenceUtil.getPreference("selectedUserID") + id + "2" + ".jpg"))
							deleteFile(preferenceUtil.getPreference("selectedUserID") + id + "2" + ".jpg");
					}
				} else {
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].equals(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "2" + ".jpg"))
							deleteFile(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "2" + ".jpg");
					}
				}
			}

			if (m_bitmapLocationPhoto3 != null) {
				if (favoriteData == null) {
					fos1 = openFileOutput(preferenceUtil.getPreference("selectedUserID") + id + "3" + ".jpg", Context.MODE_PRIVATE);
					fos1.write(bitmapToByteArray(m_bitmapLocationPhoto3));
					fos1.close();
				} else {
					fos1 = openFileOutput(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "3" + ".jpg", Context.MODE_PRIVATE);
					fos1.write(bitmapToByteArray(m_bitmapLocationPhoto3));
					fos1.close();
				}
			} else {
				if (favoriteData == null) {
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].equals(preferenceUtil.getPreference("selectedUserID") + id + "3" + ".jpg"))
							deleteFile(preferenceUtil.getPreference("selectedUserID") + id + "3" + ".jpg");
					}
				} else {
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].equals(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "3" + ".jpg"))
							deleteFile(preferenceUtil.getPreference("selectedUserID") + favoriteData.getId() + "3" + ".jpg");
					}
				}
			}

			// The temp camera folder is no longer needed once the photos are stored in internal
			// storage.
			File tempDirectory = new File(tempDirectoryStr);
			deleteTempFile(tempDirectory);
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			try {
				fos.close();
				oos.close();
			} catch (Exception e) {
			}
		}

		// Only edit mode reports RESULT_OK. Add mode finishes with the default result.
		if (favoriteData != null)
			setResult(Activity.RESULT_OK);

		finish();
	}

	// 비트맵을 바이트로 바꿈
	public byte[] bitmapToByteArray(Bitmap bitmap) {
		// Encodes the bitmap as JPEG at quality 70 into memory. This is the only form in which
		// photos are saved.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	// temp folder 파일 삭제
	public boolean deleteTempFile(File file) {
		// A path that is not a directory, including one that does not exist, returns false without
		// deleting anything.
		if (!file.isDirectory())
			return false;

		// Deletes depth-first: files directly, subfolders by recursion, then the folder itself.
		// The result is the deletion of the top folder.
		File childFiles[] = file.listFiles();
		for (File file1 : childFiles) {
			if (file1.isDirectory()) {
				deleteTempFile(file1);
			} else {
				file1.delete();
			}
		}
		return file.delete();
	}

	public String getPath(Uri contentUri) {
		// A content URI is resolved by querying the DATA column and taking the first row. A file
		// URI gives its path. Any other scheme, an empty cursor or an exception yields null.
		if ("content".equalsIgnoreCase(contentUri.getScheme())) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = null;
			try {
				cursor = getContentResolver().query(contentUri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TAKE_PICTURE) {
			logcat("TAKE_PICTURE");
			// Both OK and CANCELED are accepted. A cancel deletes the placeholder file and stops
			// here, unless the manufacturer matches the one named in the check, in which case the
			// code goes on to decode the file as if a photo had been taken.
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				if ((!Build.MANUFACTURER.equalsIgnoreCase("Sony")) && (resultCode == Activity.RESULT_CANCELED)) {
					PictureUtils.deleteBitmapFile(mContext, capturedImageFileName);
					return;
				}

				if (selectedPhotoButton == 1) {
					// Decodes the captured file at captureUri through PictureUtils with the
					// argument 2, then rotates it by the angle PictureUtils derives from the
					// file's EXIF orientation. A null decode leaves the slot unchanged.
					Bitmap tmpBitmap = PictureUtils.getSampleSizeBitmap(captureUri, 2);

					if (tmpBitmap != null) {
						if (m_bitmapLocationPhoto1 != null) {
							m_bitmapLocationPhoto1.recycle();
							m_bitmapLocationPhoto1 = null;
						}

						m_bitmapLocationPhoto1 = tmpBitmap;
						m_bitmapLocationPhoto1 = PictureUtils.rotate(m_bitmapLocationPhoto1, PictureUtils.exifOrientationToDegrees(captureUri));
						m_getTypePhoto1 = 1;
						img_FavoriteAddActivity_Image1.setImageBitmap(m_bitmapLocationPhoto1);
						img_FavoriteAddActivity_Image1.setVisibility(View.VISIBLE);
						m_strTakePhotoPath1 = captureUri;
					}
				} else if (selectedPhotoButton == 2) {
					Bitmap tmpBitmap = PictureUtils.getSampleSizeBitmap(captureUri, 2);

					if (tmpBitmap != null) {
						if (m_bitmapLocationPhoto2 != null) {
							m_bitmapLocationPhoto2.recycle();
							m_bitmapLocationPhoto2 = null;
						}

						m_bitmapLocationPhoto2 = tmpBitmap;
						m_bitmapLocationPhoto2 = PictureUtils.rotate(m_bitmapLocationPhoto2, PictureUtils.exifOrientationToDegrees(captureUri));
						m_getTypePhoto2 = 1;
						img_FavoriteAddActivity_Image2.setImageBitmap(m_bitmapLocationPhoto2);
						img_FavoriteAddActivity_Image2.setVisibility(View.VISIBLE);
						m_strTakePhotoPath2 = captureUri;
					}

				} else if (selectedPhotoButton == 3) {
					Bitmap tmpBitmap = PictureUtils.getSampleSizeBitmap(captureUri, 2);

					if (tmpBitmap != null) {
						if (m_bitmapLocationPhoto3 != null) {
							m_bitmapLocationPhoto3.recycle();
							m_bitmapLocationPhoto3 = null;
						}

						m_bitmapLocationPhoto3 = tmpBitmap;
						m_bitmapLocationPhoto3 = PictureUtils.rotate(m_bitmapLocationPhoto3, PictureUtils.exifOrientationToDegrees(captureUri));
						m_getTypePhoto3 = 1;
						img_FavoriteAddActivity_Image3.setImageBitmap(m_bitmapLocationPhoto3);
						img_FavoriteAddActivity_Image3.setVisibility(View.VISIBLE);
						m_strTakePhotoPath3 = captureUri;
					}
				}

				// Removes the empty internal placeholder made by createPicturePath. The real photo
				// stays in the temp folder until it is cleared.
				PictureUtils.deleteBitmapFile(mContext, capturedImageFileName);
			}

		} else if (requestCode == SELECT_PICTURE) {
			logcat("SELECT_PICTURE");
			if (resultCode == RESULT_OK) {
				// The picked URI is turned into a file path because the PictureUtils decode and
				// rotate calls here take a path.
				selectedImagePath = getPath(data.getData());

				if (selectedPhotoButton == 1) {
					m_uriPhoto1 = data.getData();
					m_getTypePhoto1 = 2;

					if (m_bitmapLocationPhoto1 != null) {
						m_bitmapLocationPhoto1.recycle();
						m_bitmapLocationPhoto1 = null;
					}

					m_bitmapLocationPhoto1 = PictureUtils.getSampleSizeBitmap(selectedImagePath, 2);
					m_bitmapLocationPhoto1 = PictureUtils.rotate(m_bitmapLocationPhoto1, PictureUtils.exifOrientationToDegrees(selectedImagePath));

					if (m_bitmapLocationPhoto1 != null)
						img_FavoriteAddActivity_Image1.setImageBitmap(m_bitmapLocationPhoto1);

				} else if (selectedPhotoButton == 2) {
					m_uriPhoto2 = data.getData();
					m_getTypePhoto2 = 2;

					if (m_bitmapLocationPhoto2 != null) {
						m_bitmapLocationPhoto2.recycle();
						m_bitmapLocationPhoto2 = null;
					}

					m_bitmapLocationPhoto2 = PictureUtils.getSampleSizeBitmap(selectedImagePath, 2);
					m_bitmapLocationPhoto2 = PictureUtils.rotate(m_bitmapLocationPhoto2, PictureUtils.exifOrientationToDegrees(selectedImagePath));

					if (m_bitmapLocationPhoto2 != null) {
						img_FavoriteAddActivity_Image2.setImageBitmap(m_bitmapLocationPhoto2);
						img_FavoriteAddActivity_Image2.setVisibility(View.VISIBLE);
					}


				} else if (selectedPhotoButton == 3) {

					m_uriPhoto3 = data.getData();
					m_getTypePhoto3 = 2;

					if (m_bitmapLocationPhoto3 != null) {
						m_bitmapLocationPhoto3.recycle();
						m_bitmapLocationPhoto3 = null;
					}

					m_bitmapLocationPhoto3 = PictureUtils.getSampleSizeBitmap(selectedImagePath, 2);
					m_bitmapLocationPhoto3 = PictureUtils.rotate(m_bitmapLocationPhoto3, PictureUtils.exifOrientationToDegrees(selectedImagePath));

					if (m_bitmapLocationPhoto3 != null) {
						img_FavoriteAddActivity_Image3.setImageBitmap(m_bitmapLocationPhoto3);
						img_FavoriteAddActivity_Image3.setVisibility(View.VISIBLE);
					}
				}
			}

		} else if (requestCode == TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// The detail screen returns "boolDelete", and 1 means the user deleted the photo.
				realDelete = data.getIntExtra("boolDelete", 0);

				logcat("혹시 여기로 들어오는거냐? TAKE_PHOTO , realDelete : " + realDelete + ", selectedPhotoButton : " + selectedPhotoButton);

				if (realDelete == 1) {

					if (selectedPhotoButton == 1) {

						// Clearing the bitmap is what counts at save time: the slot's file is then
						// deleted, and the next tap opens the add-photo popup.
						m_uriPhoto1 = null;
						
						m_strPhotoPath1 = null;
						
						if (m_bitmapLocationPhoto1 != null) {
							m_bitmapLocationPhoto1.recycle();
							m_bitmapLocationPhoto1 = null;
						}
						
						img_FavoriteAddActivity_Image1.setImageBitmap(null);
					} else if (selectedPhotoButton == 2) {
						m_uriPhoto2 = null;
						
						m_strPhotoPath2 = null;
						
						if (m_bitmapLocationPhoto2 != null) {
							m_bitmapLocationPhoto2.recycle();
							m_bitmapLocationPhoto2 = null;
						}
						
						img_FavoriteAddActivity_Image2.setImageBitmap(null);
					} else if (selectedPhotoButton == 3) {
						m_uriPhoto3 = null;
						
						m_strPhotoPath3 = null;
						
						if (m_bitmapLocationPhoto3 != null) {
							m_bitmapLocationPhoto3.recycle();
							m_bitmapLocationPhoto3 = null;
						}
						
						img_FavoriteAddActivity_Image3.setImageBitmap(null);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A second back press, such as the one onKeyDown triggers after its own call, is ignored.
		if (isBackPressed)
			return;

		isBackPressed = true;

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_add);

		// Temp folder: the external storage root plus the app name string plus "/temp/". The
		// camera writes its output here.
		tempDirectoryStr = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_Name) + "/temp/";
		realDelete = 0;
		selectedPhotoButton = 0;
		m_a_fileExist = false;

		if (savedInstanceState != null) {
			// Restores the slot that was tapped before the activity was recreated, so a pending
			// camera or gallery result fills the correct slot.
			selectedPhotoButton = savedInstanceState.getInt("SelectPhoto");
		}

		// Removes photos left over from an earlier session.
		File tempDirectory = new File(tempDirectoryStr);
		deleteTempFile(tempDirectory);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SelectPhoto", selectedPhotoButton);
	}

	@Override
	public void onDestroy() {
		// The map view is destroyed and the bitmaps are recycled before super runs.
		mMapView.onDestroy();

		if (m_bitmapLocationPhoto1 != null) {
			m_bitmapLocationPhoto1.recycle();
			m_bitmapLocationPhoto1 = null;
		}

		if (m_bitmapLocationPhoto2 != null) {
			m_bitmapLocationPhoto2.recycle();
			m_bitmapLocationPhoto2 = null;
		}

		if (m_bitmapLocationPhoto3 != null) {
			m_bitmapLocationPhoto3.recycle();
			m_bitmapLocationPhoto3 = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key runs onBackPressed and then still reaches super.onKeyDown. The
				// isBackPressed guard stops a second back action.
				onBackPressed();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Location updates stop while the screen is hidden, and onResume starts them again in add
		// mode.
		mMapView.onPause();
		mLocationClient.unRegisterLocationListener(mLocationListener);
		mLocationClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Allows the map screen to open again after returning from it.
		detailRealMapFlag = false;
		// Only add mode needs a live fix. Each resume registers the listener again and starts the
		// client when GPS is on, and otherwise asks the user to enable it.
		if(favoriteData == null) {
			boolean isLocationEnabled = m_locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isLocationEnabled){
				mLocationClient.registerLocationListener(mLocationListener);
				mLocationClient.start();
			} else if(!m_locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				alertCheckGPS();
			}
		}

		super.onResume();
	}

	private void alertCheckGPS() {
		// "Yes" opens the location settings, and the GPS check runs again in onResume on return.
		// "No" or cancel closes the screen.
		showDialog(mContext, null, mContext.getString(R.string.gps_disable_noti_01), getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				moveConfigGPS();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	private void moveConfigGPS() {
		Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	private void setMapView() {

		// In add mode, the fix is converted to microdegrees with truncation, so 37.5665 × 1e6
		// becomes 37566500. It is then divided back by 1e6 for display, which makes the marker
		// match exactly what will be saved.
		if(favoriteData == null) {
			nLat = (int) (mUserLocation.latitude * 1e6);
			nLong = (int) (mUserLocation.longitude * 1e6);
		}
		LatLng currentLocation = new LatLng(
				nLat / 1e6,
				nLong / 1e6);

		// Drawing is skipped while finishing. clear() removes the old marker, so only one marker
		// is shown.
		if (!isFinishing()) {
			mBaiduMap.clear();
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.map_overlay_me);
			MarkerOptions options = new MarkerOptions().position(currentLocation).icon(bitmapDescriptor);
			mBaiduMap.addOverlay(options);
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(currentLocation, 15f);
			mBaiduMap.animateMapStatus(update);
		}
	}

	private String createPicturePath(Context contxt) {
		// Names the capture millis + "_.jpg". An empty file with that name is created in internal
		// storage, and onActivityResult deletes it later. The method makes sure the temp folder
		// exists and returns its path, or null on IOException.
		capturedImageFileName = System.currentTimeMillis() + "_" + ".jpg";
		String path = null;
		try {
			FileOutputStream fos = contxt.openFileOutput(capturedImageFileName, MODE_PRIVATE);
			fos.close();

			path = tempDirectoryStr;
			Common.FileUtil.createDirectory(path);
		} catch (IOException e) {
		}
		return path;
	}

	public void showSelectPopup() {
		// Popup with camera and gallery buttons. Each button starts its flow and then dismisses
		// the dialog.
		Util.customViewDialog(mContext, getString(R.string.FavoriteAddActivity_AddPhoto), "", R.layout.customdialog_choose_image, new CustomDialog.OnCustomInitialize() {
			@Override
			public void onInitialize(View v, CustomDialog dialog) {
				LinearLayout cameraBtn = (ContentButton) v.findViewById(R.id.btn_CustomDialog_Camera);
				LinearLayout galleryBtn = (ContentButton) v.findViewById(R.id.btn_CustomDialog_Gallery);

				cameraBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openCamera();
						dialog.dismiss();
					}
				});

				galleryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openGallery();
						dialog.dismiss();
					}
				});

			}
		}, getString(R.string.Common_Close), null, false);
	}

	private void openCamera() {
		saveImage();
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, SELECT_PICTURE);
	}

	public void saveImage() {
		Intent intent = getTakePictureIntent();
		startActivityForResult(intent, TAKE_PICTURE);
	}

	public Intent getTakePictureIntent() {
		// Must run first: it sets capturedImageFileName and the temp folder path that the output
		// file is built from.
		capturedImagePath = createPicturePath(mContext);

		File file;
		Uri cameraImageUri = null;

		//intent 생성(암시적 intent 사용)
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);

		// Below API 24 a file URI is passed to the camera. From 24 on, a FileProvider content URI
		// with authority package name + ".fileprovider" is used. Either way captureUri holds the
		// plain file path that onActivityResult decodes.
		if (Build.VERSION.SDK_INT < 24) {
			cameraImageUri = Uri.fromFile(new File(capturedImagePath, capturedImageFileName));
			captureUri = cameraImageUri.getPath();
		} else {
			file = new File(capturedImagePath, capturedImageFileName);
			cameraImageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
			captureUri = file.getAbsolutePath();
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		return intent;
	}

	private View.OnClickListener imageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping an empty slot opens the add-photo popup. Tapping a filled slot opens
			// FavoriteDetailPhotoActivity with the path and an image type: 0 for a saved file, 1
			// for a camera shot, or SELECT_PICTURE (2) for a gallery pick. Its result comes back
			// under TAKE_PHOTO.
			switch (v.getId())

			{

			case R.id.img_FavoriteAddActivity_Image1:

				// Set before the popup opens so that the camera or gallery result is routed to
				// this slot.
				selectedPhotoButton = 1;
				
				if (m_bitmapLocationPhoto1 == null) {
					showSelectPopup();
					return;
				}
				
				// Cleared so that an earlier delete flag cannot apply to this visit.
				realDelete = 0;
				
				// bitmap있을경우
				Bundle mBundle = new Bundle();

				if (m_getTypePhoto1 == EDIT_DELETE_PHOTO) {
					mBundle.putString("KEY_IMAGE_NAME", m_strPhotoPath1);
					mBundle.putInt("KEY_IMAGE_TYPE", 0);
				} else if (m_getTypePhoto1 == TAKE_PICTURE) {
					mBundle.putString("KEY_IMAGE_NAME", m_strTakePhotoPath1);
					mBundle.putInt("KEY_IMAGE_TYPE", 1);
				} else {
					// Any other source code, including the default 0, falls back to resolving the
					// gallery URI.
					String str = getPath(m_uriPhoto1);
					mBundle.putString("KEY_IMAGE_NAME", str);
					mBundle.putInt("KEY_IMAGE_TYPE", SELECT_PICTURE);
				}

				mBundle.putBoolean("KEY_IS_EDIT_MODE", true);
				mBundle.putString("KEY_PLACE_NAME", edt_FavoriteAddActivity_PlaceName.getText());

				startActivityForResult(FavoriteDetailPhotoActivity.class, TAKE_PHOTO, mBundle);

				break;

			case R.id.img_FavoriteAddActivity_Image2:

				selectedPhotoButton = 2;

				if (m_bitmapLocationPhoto2 == null) {
					showSelectPopup();
					return;
				}
				
				realDelete = 0;

				Bundle mBundle1 = new Bundle();

				if (m_getTypePhoto2 == EDIT_DELETE_PHOTO) {
					mBundle1.putString("KEY_IMAGE_NAME", m_strPhotoPath2);
					mBundle1.putInt("KEY_IMAGE_TYPE", 0);
				} else if (m_getTypePhoto2 == TAKE_PICTURE) {
					mBundle1.putString("KEY_IMAGE_NAME", m_strTakePhotoPath2);
					mBundle1.putInt("KEY_IMAGE_TYPE", 1);
				} else {
					String str = getPath(m_uriPhoto2);
					mBundle1.putString("KEY_IMAGE_NAME", str);
					mBundle1.putInt("KEY_IMAGE_TYPE", SELECT_PICTURE);
				}

				mBundle1.putBoolean("KEY_IS_EDIT_MODE", true);
				mBundle1.putString("KEY_PLACE_NAME", edt_FavoriteAddActivity_PlaceName.getText());

				startActivityForResult(FavoriteDetailPhotoActivity.class, TAKE_PHOTO, mBundle1);

				break;

			case R.id.img_FavoriteAddActivity_Image3:

				selectedPhotoButton = 3;

				if (m_bitmapLocationPhoto3 == null) {
					showSelectPopup();
					return;
				}
				
				realDelete = 0;
				
				Bundle mBundle2 = new Bundle();

				if (m_getTypePhoto3 == EDIT_DELETE_PHOTO) {
					mBundle2.putString("KEY_IMAGE_NAME", m_strPhotoPath3);
					mBundle2.putInt("KEY_IMAGE_TYPE", 0);
				} else if (m_getTypePhoto3 == TAKE_PICTURE) {
					mBundle2.putString("KEY_IMAGE_NAME", m_strTakePhotoPath3);
					mBundle2.putInt("KEY_IMAGE_TYPE", 1);
				} else {
					String str = getPath(m_uriPhoto3);
					mBundle2.putString("KEY_IMAGE_NAME", str);
					mBundle2.putInt("KEY_IMAGE_TYPE", SELECT_PICTURE);
				}

				mBundle2.putBoolean("KEY_IS_EDIT_MODE", true);
				mBundle2.putString("KEY_PLACE_NAME", edt_FavoriteAddActivity_PlaceName.getText());

				startActivityForResult(FavoriteDetailPhotoActivity.class, TAKE_PHOTO, mBundle2);

				break;
			
			}
		}
	};

    private void showAlertPopup() {
        // Shown when the place name is empty after trimming.
        String strMessage = getResources().getText(R.string.poi_empty_name_field).toString();
		showDialog(mContext, null, strMessage, mContext.getString(R.string.Common_Confirm), null);
    }

	private void showNotFindLocationAlertPopup() {
		// Shown in add mode when no usable GPS fix has arrived yet.
		String strMessage = getResources().getText(R.string.gps_disable_noti_04).toString();
		showDialog(mContext, null, strMessage, mContext.getString(R.string.Common_Confirm), null);
	}

	public void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
		// Single-button dialog that cannot be dismissed by tapping outside. The message goes into
		// the custom layout's text view, and menu and search keys are swallowed.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		View innerView = inflater.inflate(R.layout.act_dialog, null);
		alert.setView(innerView);
		if (title != null) {
			alert.setTitle(title);
		}
		((TextView) innerView.findViewById(R.id.dialog_text_view)).setText(message);

		alert.setCancelable(false);
		alert.setPositiveButton(positiveText, positiveListener);
		alert.setOnKeyListener(mOnKeyListener);
		alert.create().show();
	}

	public void showDialog(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener) {
		// Two-button dialog. It becomes cancelable only when a cancel listener is supplied, so
		// back or an outside tap then runs that listener.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		View innerView = inflater.inflate(R.layout.act_dialog, null);
		alert.setView(innerView);

		alert.setCancelable(false);
		if (title != null) {
			alert.setTitle(title);
		}
		((TextView) innerView.findViewById(R.id.dialog_text_view)).setText(message);
		alert.setPositiveButton(positiveText, positiveListener);
		alert.setNegativeButton(negativeText, negativeListener);
		alert.setOnKeyListener(mOnKeyListener);

		if (cancelListener != null) {
			alert.setCancelable(true);
			alert.setOnCancelListener(cancelListener);
		}

		alert.create().show();
	}

	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes the menu and search keys while a dialog is showing. Every
			// other key is passed on.
			if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
				return true;
			else
				return false;
		}
	};

}
