/*
 * Changes the account PIN through the CCSP account API on a single screen. initLayout sets up the
 * three numeric fields and the confirm button. A tap runs getCheckEditTextMsgID, and
 * ccspChangePasswordRequest sends the current and new PIN with the stored access token only when
 * that returns 0. The response callback shows a dialog on failure, or a toast and closes the
 * screen on success. After a token refresh it rebuilds the request from the fields' current
 * contents and sends it again.
 */
package com.eltevia.bluelink_c.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.model.CCSPCommonErrorResponse;
import com.eltevia.bluelink_c.network.model.CCSPPin;
import com.eltevia.bluelink_c.network.model.CCSPUserPinPasswordUpdateRequest;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

/**
 * PIN변경
 * */
public class CCSPChangePinActivity extends BaseActivity_CommonGNB
{

	/**
	 * Holds 8445, the same value as the constant of the same name in ChangePinActivity.
	 */
	public static final int REQUEST_CODE_RESET_PIN = 8445;

	public static final String KEY_NEWPIN = "KEY_NEWPIN";

	private CommonEditText txt_ChangePin_old, txt_ChangePin_new, txt_ChangePin_confirm;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initLayout() {
		setTitleText(getString(R.string.ChangePinActivity_Title));
		setSubTitleText1(getString(R.string.ChangePinActivity_SubTitle_CCSP));

		// The first failing rule's message ID is shown in a dialog and nothing is sent; the
		// request goes out only when validation returns 0.
		showBottomButton(getString(R.string.Common_Confirm), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int errorMsgID = getCheckEditTextMsgID();
				if (errorMsgID != 0)
				{
					Util.confirmDialog(mContext, errorMsgID, null);
				}
				else
				{
					ccspChangePasswordRequest();
				}
			}
		});

		txt_ChangePin_old = findViewById(R.id.txt_ChangePin_old);
		// Wide letter spacing spreads out the masked digits, and the numeric password input type
		// asks for a number keypad while keeping the entry hidden.
		txt_ChangePin_old.getEditText().setLetterSpacing(0.5f);
		txt_ChangePin_old.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		txt_ChangePin_old.getEditText().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Collapsing the app bar with animation on touch gives the form more room;
				// returning false leaves the event unconsumed, so the edit text still takes focus
				// and handles the touch.
				app_bar_scrolling.setExpanded(false, true);
				return false;
			}
		});

		txt_ChangePin_new = findViewById(R.id.txt_ChangePin_new);
		txt_ChangePin_new.getEditText().setLetterSpacing(0.5f);
		txt_ChangePin_new.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		txt_ChangePin_new.getEditText().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				app_bar_scrolling.setExpanded(false, true);
				return false;
			}
		});

		txt_ChangePin_confirm = (CommonEditText) findViewById(R.id.txt_ChangePin_confirm);
		txt_ChangePin_confirm.getEditText().setLetterSpacing(0.5f);
		txt_ChangePin_confirm.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		txt_ChangePin_confirm.getEditText().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				app_bar_scrolling.setExpanded(false, true);
				return false;
			}
		});
	}

	@Override
	public void getInitializeParameter() {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pin_ccsp);
		// ADJUST_PAN pans the window when the soft keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void initProcess() {

	}

	/**
	 * editText 객체별로 입력 체크 후 동시 처리
	 */
	private int getCheckEditTextMsgID()
	{
		// Rules run in order and the first failure decides the message; the current PIN is only
		// compared, never tested for emptiness. Example: new "123" and confirm "123" pass both
		// empty checks, then fail the length check and get the four-digit message.
		if ("".equals(txt_ChangePin_new.getText()))
		{
			return R.string.input_new_four_pin_popup;
		}
		else if ("".equals(txt_ChangePin_confirm.getText()))
		{
			return R.string.input_new_check_pin_popup;
		}
		else if (txt_ChangePin_new.getText().length() < 4)
		{
			return R.string.input_new_four_pin_popup;
		}
		else if (!txt_ChangePin_new.getText().equals(txt_ChangePin_confirm.getText()))
		{
			return R.string.input_not_match_new_pin_popup;
		}
		else if (txt_ChangePin_old.getText().equals(txt_ChangePin_new.getText()))
		{
			return R.string.input_not_match_old_new_pin;
		}

		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result is passed up to this screen's caller and the screen closes. Any other
		// result, or a mismatched requestCode, leaves it open.
		if (RESULT_OK == resultCode)
		{
			this.setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Pin 번호 변경 (CCSP)
	 */
	private void ccspChangePasswordRequest()
	{
		CCSPUserPinPasswordUpdateRequest req = new CCSPUserPinPasswordUpdateRequest();

		CCSPPin pin = new CCSPPin();
		pin.setCurrent(txt_ChangePin_old.getText());
		pin.setChange(txt_ChangePin_new.getText());
		req.setPin(pin);

		// The progress shown here is ended in networkFail and errorResponse.
		startProgress(R.string.connect);

		// The access token is read from the "ccspAccessToken" preference on every call, so a
		// resend after refresh picks up the new token.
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
					// The error body is parsed as JSON; a body that fails to parse leaves err
					// null.
					err = new Gson().fromJson(errorString, CCSPCommonErrorResponse.class);
				} catch (JsonParseException e) {
					// not JSON: err stays null
				}
				// When no service code is available, the HTTP status is used instead. Example: an
				// unparsable body with status 500 gives "500", and the default branch shows the
				// failure text followed by "(500)" on a new line.
				String errorCode_Service = (err != null) ? err.getErrCode() : null;
				if (errorCode_Service == null) {
					errorCode_Service = String.valueOf(errorCode);
				}
				switch (errorCode_Service) {
					case "4003":
						confirmDialog(getString(R.string.FAIL_NOT_MATCH_PIN));
						break;
					default:
						confirmDialog(String.format("%s\n(%s)",getString(R.string.CCSPChangePinActivity_ErrorPinChange), errorCode_Service));
						break;
				}
			}

			@Override
			public void successResponse(int statusCode, CCSPCommonErrorResponse result) {
				// A non-null body on a success status is treated as a service error, and its
				// errMsg is appended to the failure text. Only a null result counts as success and
				// closes the screen.
				if (null != result) {
					heungsooShowDataLog(result);
					confirmDialog(getString(R.string.CCSPChangePinActivity_ErrorPinChange) + "\n" + result.getErrMsg());
				}
				else {
					toast(getString(R.string.PasswordInputActivity_SuccessPinChange));
					finish();
				}
			}

			@Override
			public void needRefreshToken(int statusCode, CCSPCommonErrorResponse result) {
				// Once the token refresh succeeds, the whole request is rebuilt from the fields
				// and sent again, including a new progress indicator.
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
