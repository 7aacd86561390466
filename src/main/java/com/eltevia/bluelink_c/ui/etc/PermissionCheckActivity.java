/*
 * Gates app start by recording the launch time, stopping on a rooted device, and on Android 6.0
 * and later requesting runtime permissions before handing off to SplashActivity. Control runs from
 * onCreate through checkPermissions and, when a request is made, onRequestPermissionsResult. It
 * then passes through gotoNext and startSplash to checkShareScheme, which forwards a share id from
 * a VIEW link and closes this activity and those below it with the same affinity.
 */
package com.eltevia.bluelink_c.ui.etc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui_new.SplashActivity;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckActivity extends Activity
{
	public static final String KEY_URL_SCHEME = "KEY_URL_SCHEME";
	public static final String KEY_SHARE_ID = "KEY_SHARE_ID";
	private static final String TAG = "PermissionCheckActivity";
	/**
	 * Request code checked in onRequestPermissionsResult; results for any other code are ignored.
	 */
	private static int PERMISSION_CHECK_ID = 1;
	private static String[] CHECK_PERMISSIONS = new String[] {Manifest.permission.CAMERA,
		Manifest.permission.CALL_PHONE,
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private PreferenceUtil preferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferenceUtil = PreferenceUtil.getInstance(this);

		// Stamped before the root check, so it is set even when the app stops on a rooted device.
		BluelinkApp.blueLinkStartTime = System.currentTimeMillis();

		// On a rooted device no content view is set. The dialog is made non-cancelable, so only
		// its button, which finishes the activity, dismisses it.
		if(Util.isRoot()) {
			Util.confirmDialog(this, getString(R.string.PermissionCheckActivity_isRoot), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).setCancelable(false);
		} else {
			View v = new View(this);
			v.setBackgroundColor(Color.BLACK);
			setContentView(v);
			// Below API 23 permissions are granted at install time, so there is nothing to ask and
			// the flow moves on at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermissions();
			} else {
				gotoNext();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions
	, int[] grantResults) {

		// One denied entry finishes the activity. An empty result array, as when a request is
		// interrupted, leaves it open with nothing further happening.
		if (requestCode == PERMISSION_CHECK_ID && grantResults.length > 0) {
			boolean isAllGranted = true;
			for (int i = 0; i < grantResults.length; i++) {
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			if(isAllGranted) {
				gotoNext();
			} else {
				finish();
			}
		}
	}
	@TargetApi(23)
	private void checkPermissions() {
		List<String> requestPermissions = new ArrayList<String>();
		for(String permission : CHECK_PERMISSIONS) {
			if ( ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// The first missing permission that needs a rationale stops the loop: the dialog's
				// button requests the full list, and cancelling the dialog finishes the activity.
				if(ActivityCompat.shouldShowRequestPermissionRationale(this
					, permission)) {
					Util.confirmDialog(this, R.string.dialog_permission_rational, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityCompat.requestPermissions(PermissionCheckActivity.this,
								CHECK_PERMISSIONS, PERMISSION_CHECK_ID);
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					return;
				} else {
					requestPermissions.add(permission);
				}
			}
		}
		// The list only decides whether to ask, because the request always sends the whole array.
		// If only CAMERA is missing, the result still covers all seven, and already-granted ones
		// come back granted.
		if(requestPermissions.size() > 0) {
			ActivityCompat.requestPermissions(PermissionCheckActivity.this,
				CHECK_PERMISSIONS, PERMISSION_CHECK_ID);
		} else {
			gotoNext();
		}
	}

	private void checkShareScheme() {
		Intent intent = getIntent();
		Intent launchIntent = new Intent(PermissionCheckActivity.this, SplashActivity.class);
		// Non-VIEW launches go to the splash screen with no extras, and a breload scheme does the
		// same. Any other VIEW scheme without a sharedid query parameter finishes without starting
		// the splash.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			String shareId = uri.getQueryParameter("sharedid");
			String schemeType = uri.getScheme();

			Logger.d("SchemeTYPE", schemeType);

			if (!"breload".equals(schemeType)) {
				if (shareId == null) {
					Logger.d("checkScheme", "Share Id is null");
					finish();
					return;
				} else {
					launchIntent.putExtra(KEY_URL_SCHEME, true);
					launchIntent.putExtra(KEY_SHARE_ID, shareId);
				}
			}
		}
		startActivity(launchIntent);
		Logger.d(PermissionCheckActivity.class.getSimpleName(), "SplashActivity start");
		finishAffinity();
	}

	private void gotoNext() {
		startSplash();
	}

	private void startSplash() {
		// Only logs a version line built from fixed values; nothing reads it.
		Logger.d("AppVersion", String.format(getString(R.string.BaseActivity_CurrentVer), "2.57", Integer.valueOf(464)));
		checkShareScheme();
	}
}
