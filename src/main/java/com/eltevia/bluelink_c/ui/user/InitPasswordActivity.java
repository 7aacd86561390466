/*
 * Screen where the user replaces an initial password. The Save button runs getCheckEditTextMsgID,
 * which returns 0 or a string resource id that is shown in a dialog. On 0, requestInitPassword
 * copies the old and new passwords into fields and sends them through ProtocolManager.initPWset.
 * initPwListener then routes the reply to successInitPW or an error dialog. On success the new
 * password is written into the local user record stored under the "selectedUserID" preference, and
 * the activity finishes with RESULT_OK, the ResultInfo and the new password.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.model.ResultInfo;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

/**
 * 초기 비번 변경
 */
public class InitPasswordActivity extends BaseActivity_CommonGNB {
	/**
	 * These are extra keys for the result intent built in successInitPW; the caller reads the
	 * ResultInfo and the new password under them.
	 */
	public static final String RESULT_EXTRA_SERVICE_DATA = "RESULT_SERVICE_DATA";
	public static final String RESULT_EXTRA_SERVICE_PASSWORD = "RESULT_EXTRA_SERVICE_PASSWORD";

	CommonEditText userIdEditText;
	CommonEditText oldPasswordEditText;
	CommonEditText newPasswordEditText;
	CommonEditText confirmPasswordEditText;

	/**
	 * Both fields are set in requestInitPassword just before sending. successInitPW reads
	 * newPassword, so it stores the value actually sent even if the text field is edited while the
	 * request runs.
	 */
	String oldPassword, newPassword;

	@Override
	public void initProcess() {
	}

	@Override
	public void initLayout() {
		setTitleText(getString(R.string.INIT_PASSWORD));

		setSubTitleText1(getString(R.string.input_new_password_empty_popup));
		setSubTitleText2(getString(R.string.input_new_strong_password_popup));

		userIdEditText = findViewById(R.id.txt_InitPasswordActivity_UserID);
		// The read-only user id comes from the same "selectedUserID" preference that later keys
		// the local record update.
		userIdEditText.setContentText(preferenceUtil.getPreference("selectedUserID"));

		oldPasswordEditText = findViewById(R.id.edt_InitPasswordActivity_OldPassword);
		oldPasswordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		newPasswordEditText = findViewById(R.id.edt_InitPasswordActivity_NewPassword);
		newPasswordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		confirmPasswordEditText = findViewById(R.id.edt_InitPasswordActivity_ConfirmPassword);
		confirmPasswordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		findViewById(R.id.btn_InitPasswordActivity_Save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 means every check passed; any other value is the message resource to show, and
				// no request is sent.
				int errorMsgID = getCheckEditTextMsgID();
				if (errorMsgID == 0) {
					requestInitPassword();
				} else {
					Util.confirmDialog(mContext, errorMsgID, null);
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_password);
	}

	@Override
	public void getInitializeParameter() {
	}


	private int getCheckEditTextMsgID() {

		// These locals shadow the fields of the same names, so validation leaves the stored values
		// untouched.
		String oldPassword = oldPasswordEditText.getText();
		String newPassword = newPasswordEditText.getText();
		String confirmPassword = confirmPasswordEditText.getText();

		// The checks run in order and the first failure wins. For example, new "abc12345" with
		// confirm "abc12346": none is empty and the length of 8 passes, so the mismatch message is
		// returned.
		if ("".equals(oldPassword)) {
			return R.string.input_old_password_empty_popup;
		} else if ("".equals(newPassword)) {
			return R.string.input_new_password_empty_popup;
		} else if ("".equals(confirmPassword)) {
			return R.string.input_new_check_password_empty_popup;
		} else if (newPassword.length() < 8) {
			return R.string.input_new_strong_password_popup;
		} else if (!newPassword.equals(confirmPassword)) {
			return R.string.input_not_match_new_password_popup;
		} else if (Util.isCheckColon(oldPassword) || Util.isCheckColon(newPassword) || Util.isCheckColon(confirmPassword)) {
			return R.string.check_colon_msg;
		}
		return 0;
	}


	// 초기비밀번호 설정 서버에 요청 return -> IProtocolRequestListener
	private void requestInitPassword() {
		startProgress(R.string.connect);

		oldPassword = oldPasswordEditText.getText();
		newPassword = newPasswordEditText.getText();

		protocolManager = null;
		// A new ProtocolManager is created for each request.
		protocolManager = new ProtocolManager();
		protocolManager.initPWset(mContext, initPwListener, oldPassword, newPassword);
	}

	// Protocol 리스너
	private IProtocolRequestListener initPwListener = new IProtocolRequestListener() {
		@Override
		public void onComplete(int requestCode, Object data, String message) {
			endProgress();
			SettingResponse response = (SettingResponse) data;
			// Codes 0 and 204 pass the ResultInfo on for result-code handling; 401 and 457 show
			// the wrong-info dialog; every other code goes to CommonCenterDialog.EnhancedSuccess.
			switch (requestCode) {
				case 0:
				case 204:
					successInitPW(response.getResultInfo());
					break;
				case 401:
				case 457:
					Util.confirmDialog(mContext, R.string.dialog_pw_set_singin_wrong_info, null);
					break;
				default:
					CommonCenterDialog.EnhancedSuccess(mContext, requestCode);
					break;
			}
		}
	};

	// 초기 비밀번호 변경 성공 처리
	private void successInitPW(ResultInfo resultInfo) {
		// With no ResultInfo the method returns without a dialog, and the screen stays open.
		if(resultInfo == null) {
			return ;
		}

		switch (resultInfo.getResultCode()) {
			// Here 200 and 360 both count as success. The local record is read, given the new
			// password and written back under the selected user id before returning.
			case 200:
			case 360:
				UserInfoLocalDB userInfoLocalDB = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));
				userInfoLocalDB.setUserPassword(newPassword);
				setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), userInfoLocalDB);

				Intent resultIntent = new Intent();
				resultIntent.putExtra(RESULT_EXTRA_SERVICE_DATA, resultInfo);
				resultIntent.putExtra(RESULT_EXTRA_SERVICE_PASSWORD, newPassword);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			// 350 shows the weak-password message and leaves the screen open for another attempt.
			case 350:
				Util.confirmDialog(mContext, R.string.input_vulnerable_password_popup, null);
				break;
			default:
				CommonCenterDialog.EnhancedSuccess(mContext, resultInfo.getResultCode());
				break;
		}

	}
}
