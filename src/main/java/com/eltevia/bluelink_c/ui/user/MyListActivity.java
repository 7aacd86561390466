/*
 * Lists the user's account settings as tappable rows and sends each tap to the matching screen or
 * action, choosing by the `BluelinkApp.isCCSP()` flag. All rows share one click listener that
 * switches on the tapped view's id. The two CCSP reset actions ask for confirmation, then call the
 * CCSP account service with the stored access token and log the user out when it succeeds. On the
 * non-CCSP path, user info is reached in two steps: `PasswordInputActivity` runs for a result, and
 * `onActivityResult` forwards the returned password to `UserInfoActivity`.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.network.CCSPAccountProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.ble.VirtualKeyManageActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Util;

public class MyListActivity extends BaseActivity_CommonGNB {
	/**
	 * Links the `startActivityForResult` call in the user-info branch to the check in
	 * `onActivityResult`; both must use this value or the returned password is dropped.
	 */
	private static final int REQUEST_CODE_USERINFO = 15530;
	RelativeLayout userInfoLayout;
	RelativeLayout changePasswordLayout;
	RelativeLayout changePinLayout;
	RelativeLayout resetPinLayout;
	RelativeLayout changeSmsNumberLayout;
	RelativeLayout resetSmsNumberLayout;
	RelativeLayout forgotPasswordLayout;
	RelativeLayout myQrCodeLayout;
	RelativeLayout manageKeysLayout;

	@Override
	public void getInitializeParameter() {

	}

	@Override
	public void initLayout() {
		// `findViewById` only finds these rows once `onCreate` has set `activity_mylist` as the
		// content view.
		setTitleText(getString(R.string.MyListActivity_Title));
		userInfoLayout = findViewById(R.id.rel_MyListActivity_UserInfo);
		changePasswordLayout = findViewById(R.id.rel_MyListActivity_ChangePassword);
		changePinLayout = findViewById(R.id.rel_MyListActivity_ChangePin);
		resetPinLayout = findViewById(R.id.rel_MyListActivity_ResetPin);
		changeSmsNumberLayout = findViewById(R.id.rel_MyListActivity_ChangeSMSNumber);
		resetSmsNumberLayout = findViewById(R.id.rel_MyListActivity_ResetSMSNumber);
		forgotPasswordLayout = findViewById(R.id.rel_MyListActivity_ForgotPassword);
		myQrCodeLayout = findViewById(R.id.rel_MyListActivity_MyQrCode);
		manageKeysLayout = findViewById(R.id.rel_MyListActivity_ManageKeys);

		userInfoLayout.setOnClickListener(btListener);
		changePasswordLayout.setOnClickListener(btListener);
		changePinLayout.setOnClickListener(btListener);
		resetPinLayout.setOnClickListener(btListener);
		changeSmsNumberLayout.setOnClickListener(btListener);
		resetSmsNumberLayout.setOnClickListener(btListener);
		forgotPasswordLayout.setOnClickListener(btListener);
		myQrCodeLayout.setOnClickListener(btListener);
		manageKeysLayout.setOnClickListener(btListener);

		// The SMS-reset row is made visible only for CCSP; otherwise it keeps whatever visibility
		// the layout gives it.
		if (BluelinkApp.isCCSP()) {
			resetSmsNumberLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initProcess() {
		// Hides the reset-PIN container for non-CCSP; the click handler also checks `isCCSP()`, so
		// the reset cannot run even if the row were shown.
		if (!BluelinkApp.isCCSP()) {
			findViewById(R.id.lin_ResetPin).setVisibility(View.GONE);
		}
	}


	/**
	 * A single listener serves all nine rows. The switch on `v.getId()` picks the action, and an
	 * id with no case does nothing.
	 */
	private View.OnClickListener btListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rel_MyListActivity_UserInfo: // 내정보 보기
					// CCSP users open user info directly; other users must first enter their
					// password, which comes back through `onActivityResult`.
					if (BluelinkApp.isCCSP()) {
						startActivity(UserInfoActivity.class);
					} else {
						startActivityForResult(PasswordInputActivity.class, REQUEST_CODE_USERINFO);
					}
					break;

				case R.id.rel_MyListActivity_ChangePassword: // 비밀번호 변경
					startActivity(ChangePasswordActivity.class);
					break;

				case R.id.rel_MyListActivity_ChangePin: // 핀번호 변경
					if (BluelinkApp.isCCSP()) {
						startActivity(CCSPChangePinActivity.class);
					} else {
						startActivity(ChangePinActivity.class);
					}

					break;

				case R.id.rel_MyListActivity_ResetPin: //핀코드 초기화
					if (BluelinkApp.isCCSP()) {
						resetPIN();
					}
					break;

				case R.id.rel_MyListActivity_ChangeSMSNumber: // SMS번호 변경
					if (BluelinkApp.isCCSP()) {
						// The CCSP branch passes an empty `Bundle`, while the other branch calls
						// the overload with no `Bundle`.
						Bundle b = new Bundle();
						startActivity(ChangeSMSActivity.class, b);
					} else {
						startActivity(ChangeSMSActivity.class);
					}
					break;

				case R.id.rel_MyListActivity_ResetSMSNumber: // SMS번호 초기화
					if (BluelinkApp.isCCSP()) {
						resetPhoneNumber();
					}
					break;

				case R.id.rel_MyListActivity_ForgotPassword: // 패스워드 찾기
					Util.pwSearchCallPopup(mContext);
					break;

				case R.id.rel_MyListActivity_ManageKeys:
					startActivity(VirtualKeyManageActivity.class);
					break;

				// MyQRCodeActivity shows the signed-in user's id.
				case R.id.rel_MyListActivity_MyQrCode:
					startActivity(MyQRCodeActivity.class);
					break;

			}
		}
	};

	private void resetPIN() {
		// Only the "yes" button gets a listener; passing `null` for "no" means declining just
		// closes the dialog.
		Util.selectDialog(MyListActivity.this, true, getString(R.string.reset_pin), getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startProgress(R.string.connect);
				// The request is authorised with the token saved under `ccspAccessToken`. Every
				// failure callback, including `needRefreshToken`, only ends the progress indicator
				// and shows a debug toast, with no retry.
				CCSPAccountProtocolManager.getInstance().resetPIN(preferenceUtil.getPreference("ccspAccessToken"), new RetrofitCallbackCustom<>(MyListActivity.this, new RetrofitCallbackCustom.ResponseListener() {

					@Override
					public void errorResponse(int statusCode, String errorMsg) {
						endProgress();
						toastDebug("PIN 초기화 실패 : errorResponse");
					}

					@Override
					public void needRefreshToken(int successCode, Object response) {
						endProgress();
						toastDebug("PIN 초기화 실패 : needRefreshToken");
					}

					@Override
					public void networkFail() {
						endProgress();
						toastDebug("PIN 초기화 실패 : networkFail");
					}

					@Override
					public void successResponse(int successCode, Object response) {
						endProgress();
						// A successful reset ends the session, so the user must sign in again.
						logout();
					}
				}));
			}
		}, null);
	}

	private void resetPhoneNumber() {
		Util.selectDialog(MyListActivity.this, true, getString(R.string.reset_phonenumber), getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startProgress(R.string.connect);
				CCSPAccountProtocolManager.getInstance().resetPhoneNumber(preferenceUtil.getPreference("ccspAccessToken"), new RetrofitCallbackCustom<>(MyListActivity.this, new RetrofitCallbackCustom.ResponseListener() {

					@Override
					public void errorResponse(int statusCode, String errorMsg) {
						endProgress();
						toastDebug("PhoneNumber 초기화 실패 : errorResponse");
					}

					@Override
					public void needRefreshToken(int successCode, Object response) {
						endProgress();
						toastDebug("PhoneNumber 초기화 실패 : needRefreshToken");
					}

					@Override
					public void networkFail() {
						endProgress();
						toastDebug("PhoneNumber 초기화 실패 : networkFail");
					}

					@Override
					public void successResponse(int successCode, Object response) {
						endProgress();
						// Before logging out, clears `PhoneNumber` in the locally stored record
						// for the selected user so the local copy matches the reset on the server.
						String id = preferenceUtil.getPreference("selectedUserID");
						UserInfoLocalDB tmpLocal = DBUtils.getUserInfoLocalDB(mContext, id);
						tmpLocal.PhoneNumber = "";
						DBUtils.setUserInfoLocalDB(MyListActivity.this, id, tmpLocal);

						logout();
					}
				}));
			}
		},null);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylist);
	}

	/**
	 * 내정보 진입시 비밀번호를 입력하고 그 데이터를 넘겨받는다.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only `RESULT_OK` is handled. The password is packed into a `Bundle` before the request
		// code is checked, so any other request code builds the `Bundle` and then does nothing
		// with it.
		if (resultCode == RESULT_OK) {
			String password = data.getStringExtra(PasswordInputActivity.KEY_PASSWORD);
			Bundle b = new Bundle();
			b.putString(PasswordInputActivity.KEY_PASSWORD, password);

			if (requestCode == REQUEST_CODE_USERINFO) {
				startActivity(UserInfoActivity.class, b);
			}
		}
	}
}
