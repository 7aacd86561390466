/*
 * Changes the account password through one of two back ends, chosen at save time by
 * BluelinkApp.isCCSP(). Both paths first pass getCheckEditTextMsgID. The legacy path stores the
 * old and new password in fields and sends them through a fresh ProtocolManager. On inner result
 * code 200 it writes the new password into the selected user's local record before closing. The
 * CCSP path sends a CCSPPassword with the stored access token, reports failures in dialogs, closes
 * on success and resends itself after a token refresh; it does not touch the local user record.
 */
package com.eltevia.bluelink_c.ui.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.model.CCSPCommonErrorResponse;
import com.eltevia.bluelink_c.network.model.CCSPPassword;
import com.eltevia.bluelink_c.network.model.CCSPUserPinPasswordUpdateRequest;
import com.eltevia.bluelink_c.network.model.ResultInfo;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

/**
 * 비밀번호 변경
 * */
public class ChangePasswordActivity extends BaseActivity_CommonGNB
{
	private CommonEditText edt_ChangePasswordActivity_OldPassword, edt_ChangePasswordActivity_NewPassword, edt_ChangePasswordActivity_ConfirmPassword;

	/**
	 * These are set only by requestPwReset. successResetPW later saves newPassword into the local
	 * user record, so they must be assigned before the protocol request goes out.
	 */
	private String oldPassword, newPassword;

	@Override
	public void initLayout() {
		setTitleText(getString(R.string.ChangePasswordActivity_Title));
		setSubTitleText1(getString(R.string.ChangePasswordActivity_SubTitle1));
		setSubTitleText2(getString(R.string.ChangePasswordActivity_SubTitle2));

		edt_ChangePasswordActivity_OldPassword = (CommonEditText) findViewById(R.id.edt_ChangePasswordActivity_OldPassword);
		edt_ChangePasswordActivity_OldPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edt_ChangePasswordActivity_NewPassword = (CommonEditText) findViewById(R.id.edt_ChangePasswordActivity_NewPassword);
		edt_ChangePasswordActivity_NewPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edt_ChangePasswordActivity_ConfirmPassword = (CommonEditText) findViewById(R.id.edt_ChangePasswordActivity_ConfirmPassword);
		edt_ChangePasswordActivity_ConfirmPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		showBottomButton(getString(R.string.Common_Save), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int errorMsgID = getCheckEditTextMsgID();
				if (errorMsgID != 0)
				{
					Util.confirmDialog(mContext, errorMsgID, null);
				}
				else {
					// The back end is chosen per tap, after validation has passed.
					if (BluelinkApp.isCCSP()) {
						ccspChangePasswordRequest();
					}
					else
						requestPwReset();
				}
			}
		});
	}

	@Override
	public void getInitializeParameter() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
	}

	@Override
	public void initProcess() {

	}

	/**
	 * editText 객체별로 입력 체크 후 동시 처리
	 */
	private int getCheckEditTextMsgID()
	{
		// The locals shadow the fields of the same names, so validation never changes the values
		// that successResetPW later saves.
		String oldPassword = edt_ChangePasswordActivity_OldPassword.getText();
		String newPassword = edt_ChangePasswordActivity_NewPassword.getText();
		String confirmNewPassword = edt_ChangePasswordActivity_ConfirmPassword.getText();

		// Checks run in order and the first failure decides the message. Example: all three fields
		// filled, new and confirm both "abc12" fails the eight-character rule.
		if ("".equals(oldPassword))
		{
			return R.string.input_old_password_empty_popup;
		}
		else if ("".equals(newPassword))
		{
			return R.string.input_new_password_empty_popup;
		}
		else if ("".equals(confirmNewPassword))
		{
			return R.string.input_new_check_password_empty_popup;
		}
		else if (newPassword.length() < 8)
		{
			return R.string.input_new_strong_password_popup;
		}
		else if (!newPassword.equals(confirmNewPassword))
		{
			return R.string.input_not_match_new_password_popup;
		}
		else {
			// This rule is reached only when the new password has at least eight characters and
			// matches the confirmation. Then any of the three values for which Util.isCheckColon
			// returns true gives check_colon_msg.
			if (Util.isCheckColon(oldPassword) || Util.isCheckColon(newPassword) || Util.isCheckColon(confirmNewPassword))
				return R.string.check_colon_msg;
		}

		return 0;
	}

	private void requestPwReset()
	{
		startProgress(R.string.connect);

		// Stored in fields rather than locals because the listener's success path needs
		// newPassword after the response arrives.
		oldPassword = edt_ChangePasswordActivity_OldPassword.getText();
		newPassword = edt_ChangePasswordActivity_NewPassword.getText();

		protocolManager = null;
		// A new ProtocolManager is created for every request, replacing any earlier instance.
		protocolManager = new ProtocolManager();
		protocolManager.pwReset(mContext, resetPwListener, oldPassword, newPassword);
	}

	/**
	 * 비밀번호 변경 response listener
	 */
	private IProtocolRequestListener resetPwListener = new IProtocolRequestListener()
	{
		@Override
		public void onComplete(int reqResultCode, Object obj, String protocolName)
		{
			endProgress();

			// The result object is cast to SettingResponse before the code is examined, and it is
			// read only in the 0/204 branch.
			SettingResponse settingResponse = (SettingResponse) obj;

			switch (reqResultCode)
			{
				// A transport result of 0 or 204 still depends on the inner ResultInfo code, which
				// successResetPW checks.
				case 0:
				case 204:
					successResetPW(settingResponse.getResultInfo());
					break;
				// Both 457 and 401 are reported as a wrong current password.
				case 457:
				case 401:
					Util.confirmDialog(mContext, R.string.input_not_match_old_password_popup, null);
					break;
				default:
					// Any other transport code is handed to CommonCenterDialog.EnhancedSuccess
					// as-is.
					CommonCenterDialog.EnhancedSuccess(mContext, reqResultCode);
					break;
			}
		}
	};

	/**
	 * 비밀번호 성공 리턴
	 */
	private void successResetPW(ResultInfo resultInfo)
	{
		// With no ResultInfo the method returns without a dialog or finish; the progress was
		// already ended by the listener.
		if (null == resultInfo)
			return;

		int result = resultInfo.getResultCode();

		switch (result)
		{
			case 200:
				// The local record is loaded and saved back under the user ID from the
				// "selectedUserID" preference, so the stored password follows the change made on
				// the server.
				UserInfoLocalDB userDB = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));
				userDB.setUserPassword(newPassword); // 변경 password
				setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), userDB);
				finish();
				break;
			case 350:
				// 취약 패스워드
				Util.confirmDialog(mContext, R.string.input_vulnerable_password_popup, null);
				break;
			default:
				// Inner codes other than 200 and 350 are handed to
				// CommonCenterDialog.EnhancedSuccess.
				CommonCenterDialog.EnhancedSuccess(mContext, result);
				break;
		}
	}

	/**
	 * Password 변경 (CCSP)
	 */
	private void ccspChangePasswordRequest()
	{
		// These locals shadow the fields, so this path leaves oldPassword and newPassword unset.
		String oldPassword = edt_ChangePasswordActivity_OldPassword.getText();
		String newPassword = edt_ChangePasswordActivity_NewPassword.getText();

		CCSPUserPinPasswordUpdateRequest req = new CCSPUserPinPasswordUpdateRequest();

		CCSPPassword pw = new CCSPPassword();
		pw.setCurrent(oldPassword);
		pw.setChange(newPassword);
		req.setPassword(pw);

		startProgress(R.string.connect);

		String accessToken = preferenceUtil.getPreference("ccspAccessToken");

		ccspAccountManager.setUserPinPassword(accessToken, req, new RetrofitCallbackCustom<>(mContext, new RetrofitCallbackCustom.ResponseListener<CCSPCommonErrorResponse>() {
			@Override
			public void networkFail() {
				endProgress();
			}

			@Override
			public void errorResponse(int errorCode, String errorString) {
				endProgress();
				CCSPCommonErrorResponse err = null;
				try {
					err = new Gson().fromJson(errorString, CCSPCommonErrorResponse.class);
				} catch (JsonSyntaxException e) {
					// not JSON: err stays null
				}
				// Unlike the PIN screen, there is no fallback to the HTTP status. An unparsable
				// body or a missing errCode becomes "" and shows the general message with no code.
				String errorCode_Service = (null == err) ? null : err.getErrCode();
				// Service code 4003 shows the old-password message; any other error shows the general failure message.
				switch (null == errorCode_Service ? "" : errorCode_Service) {
					case "4003":
						confirmDialog(getString(R.string.input_not_match_old_password_popup));
						break;
					default:
						confirmDialog(getString(R.string.ChangePasswordActivity_ErrorPasswordChange));
						break;
				}
			}

			@Override
			public void successResponse(int statusCode, CCSPCommonErrorResponse result) {
				endProgress();
				if (null != result) {
					heungsooShowDataLog(result);
					// errMsg is appended directly to the failure text, with no separator.
					confirmDialog(getString(R.string.ChangePasswordActivity_ErrorPasswordChange) + result.getErrMsg());
				}
				else {
					toast(getString(R.string.ChangePasswordActivity_SuccessPasswordChange));

					finish();
				}
			}

			@Override
			public void needRefreshToken(int statusCode, CCSPCommonErrorResponse result) {
				// Once the token refresh succeeds, the request is rebuilt from the fields' current
				// contents and sent again.
				refreshToken(new BaseActivity.OnTokenRefreshListener() {
					@Override
					public void onTokenRefreshSuccess() {
						ccspChangePasswordRequest();
					}
				});
			}
		}));
	}
}
