/*
 * Asks for the account password and does one of two things, chosen by the `KEY_NEWPIN` intent
 * extra. Without that extra, it returns the password to the caller under `KEY_PASSWORD` with
 * `RESULT_OK`. With it, it sends a PIN reset request carrying the password and the new PIN. It
 * then reports the outcome in dialogs and finishes with `RESULT_OK` only when the server's inner
 * result code is 200.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.model.ResultInfo;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

public class PasswordInputActivity extends BaseActivity_CommonGNB {
	public static final String KEY_PASSWORD = "KEY_PASSWORD";
	CommonEditText inputEditText;
	/**
	 * A `null` or empty value selects plain password-return mode.
	 */
	String newPin = null;

	@Override
	public void getInitializeParameter() {
		newPin = getIntent().getStringExtra("KEY_NEWPIN");
	}

	@Override
	public void initLayout() {
		setTitleText(getString(R.string.PasswordInputActivity_Title));
		setSubTitleText2(getString(R.string.PasswordInputActivity_SubTitle));

		inputEditText = (CommonEditText) findViewById(R.id.edt_PasswordInputActivity);
		// Masks the typed characters as a password.
		inputEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		showBottomButton(getString(R.string.Common_Confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = inputEditText.getText();
				// An empty entry only shows a dialog; nothing is returned or sent.
				if (TextUtils.isEmpty(password)) {
					Util.confirmDialog(mContext, getString(R.string.input_password_empty_popup));
					return;
				}

				hideKeyboard();
				if (TextUtils.isEmpty(newPin)) {// 단순 패스워드 값을 넘겨주는 것
					logcat("단순 패스워드 전달");
					// The caller reads the password back under `KEY_PASSWORD` from this result
					// `Intent`.
					Intent intent = new Intent();
					intent.putExtra(KEY_PASSWORD, password);
					setResult(RESULT_OK, intent);
					finish();
				} else {// 핀 비번 변경
					requestPinReset(password);
				}
			}
		});
	}

	@Override
	public void initProcess() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_input);
	}

	private void requestPinReset(String password) {
		// Returns silently without a new PIN, so no request or progress indicator starts.
		if (TextUtils.isEmpty(newPin)) {
			return;
		}

		logcat("Reset Pin");

		startProgress(R.string.connect);
		// A new `ProtocolManager` is created for each request, replacing any earlier one.
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.pinReset(mContext, pinResetListener, password, newPin);
	}

	private void successPinReset(ResultInfo resultInfo) {
		if (null == resultInfo)
			return;

		int resultCode = resultInfo.getResultCode();
		// Code 200 sets `RESULT_OK` once the dialog is confirmed. Code 360 finishes without
		// setting a result, so the caller gets `RESULT_CANCELED`. Any other code is passed to
		// `CommonCenterDialog.EnhancedSuccess` and the screen stays open.
		switch (resultCode) {
			case 200: //PIN 변경 성공
				Util.confirmDialog(mContext, getString(R.string.PasswordInputActivity_SuccessPinChange), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
				break;
			case 360: //취약한 PIN 강제변경 처리
				Util.confirmDialog(mContext, R.string.input_vulnerable_pin_popup, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			default:
				CommonCenterDialog.EnhancedSuccess(mContext, resultCode);
				break;
		}
	}

	/**
	 * 핀비번 초기화 리스너
	 */
	private IProtocolRequestListener pinResetListener = new IProtocolRequestListener() {

		@Override
		public void onComplete(int code, Object result, String error) {

			endProgress();
			// The result is cast to `SettingResponse` before the code is checked.
			SettingResponse settingResponse = (SettingResponse) result;
			switch (code) {
				// Transport codes 0 and 204 both go on to check the inner result code. Codes 401
				// and 457 show the wrong-credentials dialog, and any other code goes to
				// `EnhancedSuccess`.
				case 0:// success
				case 204: // 결과값 수신 성공
					successPinReset(settingResponse.getResultInfo());
					break;
				case 401:
				case 457: // 비밀번호 입력자 틀린 경우
					Util.confirmDialog(mContext, R.string.dialog_signin_wrong_info, null);
					break;
				default:
					CommonCenterDialog.EnhancedSuccess(mContext, code);
					break;
			}
		}

	};
}
