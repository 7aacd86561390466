/*
 * Screen for setting an initial PIN. The Confirm bottom button validates the two PIN fields. On
 * success, requestInitPin sends the password from the selected user's local record together with
 * the new PIN through ProtocolManager.initPINset. initPinListener and successInitPin handle the
 * reply, finishing with RESULT_OK and the ResultInfo under "RESULT_SERVICE_DATA". showCancelPopup
 * asks for confirmation, then finishes with RESULT_CANCELED.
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

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.custom.util.UiUtils;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.model.ResultInfo;
import com.eltevia.bluelink_c.network.model.SettingResponse;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

/**
 * 초기 핀번호 설정
 */
public class InitPinActivity extends BaseActivity_CommonGNB {
	private CommonEditText txt_InitPin_new;
	private CommonEditText txt_InitPin_confirm;
	@Override
	public void initProcess() {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initLayout() {

		setTitleText(getString(R.string.InitPinActivity_Title));
		showBottomButton(getString(R.string.Common_Confirm), new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				int checkMsg= getCheckEditTextMsgID();

				// Any nonzero id is shown as a dialog and stops the request.
				if (checkMsg != 0){
					Util.confirmDialog(mContext, checkMsg, null);
					return;
				}
				requestInitPin();

			}
		});
		// The subtitle resource is split on newlines, and only the first two pieces are used. For
		// example, "A\nB\nC" sets "A" and "B", while a string with no newline sets only the first
		// subtitle.
		String[] subTitleStr= getString(R.string.InitPinActivity_SubTitle).split("\n");
		setSubTitleText1(subTitleStr[0]);
		if (subTitleStr.length > 1){
			setSubTitleText2(subTitleStr[1]);
		}




		txt_InitPin_new= (CommonEditText) findViewById(R.id.txt_InitPin_new);
		txt_InitPin_new.getEditText().setLetterSpacing(0.5f);
		// Numeric input that is masked like a password.
		txt_InitPin_new.getEditText().setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
		txt_InitPin_new.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Touching a PIN field collapses the app bar with animation. Returning false lets
				// the touch still reach the EditText, so it gains focus and opens the keyboard.
				app_bar_scrolling.setExpanded(false, true);
				return false;
			}
		});
		txt_InitPin_confirm= (CommonEditText) findViewById(R.id.txt_InitPin_confirm);
		txt_InitPin_confirm.getEditText().setLetterSpacing(0.5f);
		txt_InitPin_confirm.getEditText().setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD|InputType.TYPE_CLASS_NUMBER);
		txt_InitPin_confirm.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				app_bar_scrolling.setExpanded(false, true);
				return false;
			}
		});

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_pin);
		// With ADJUST_PAN the window pans to keep the focused field visible instead of resizing
		// the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void getInitializeParameter() {
	}

	private void showCancelPopup(){
		// The keyboard is hidden before the dialog appears; only confirming the dialog cancels and
		// closes the screen.
		UiUtils.hideKeyboard(mContext);
		Util.confirmDialog(mContext, R.string.input_pin_cancel_popup, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}


	private int getCheckEditTextMsgID(){

		String pin_new= txt_InitPin_new.getText();
		String pin_confirm = txt_InitPin_confirm.getText();

		// The checks run in order. For example, "12345"/"12345" fails the length rule and reuses
		// the empty-PIN message, while "123456"/"123457" passes length and fails the match check.
		if("".equals(pin_new)) {
			return R.string.input_new_pin_popup;
		}else if("".equals(pin_confirm)) {
			return R.string.input_new_check_pin_popup;
		}else if(pin_new.length() < 6) {
			return R.string.input_new_pin_popup;
		}else if(!pin_new.equals(pin_confirm)){
			return R.string.input_not_match_new_pin_popup;
		}else {
			return 0;
		}
	}


	private void requestInitPin() {
		startProgress(R.string.connect);
		// The PIN request is authenticated with the password held in the local record, which
		// InitPasswordActivity.successInitPW updates after a password change.
		String pwd = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID")).getUserPassword();
		protocolManager = null;
		protocolManager = new ProtocolManager();
		// The PIN is read from the field again at send time.
		protocolManager.initPINset(mContext, initPinListener, pwd, txt_InitPin_new.getText());
	}

	private IProtocolRequestListener initPinListener = new IProtocolRequestListener() {
		@Override
		public void onComplete(int requestCode, Object data, String message) {
			endProgress();
			SettingResponse response = (SettingResponse) data;
			// The mapping is the same as for the password request, except that 401 and 457 show
			// dialog_signin_wrong_info.
			switch (requestCode) {
				case 0:
				case 204:
					successInitPin(response.getResultInfo());
					break;
				case 401:
				case 457:
					Util.confirmDialog(mContext, R.string.dialog_signin_wrong_info, null);
					break;
				default:
					CommonCenterDialog.EnhancedSuccess(mContext, requestCode);
					break;
			}
		}
	};

	private void successInitPin(ResultInfo resultInfo) {
		if(resultInfo == null) {
			return ;
		}

		// Here 200 and 350 count as success and 360 shows the weak-PIN message, the reverse of how
		// InitPasswordActivity treats 350 and 360.
		switch (resultInfo.getResultCode()) {
			case 200:
			case 350:
				Intent resultIntent = new Intent();
				// This literal key has the same value as
				// InitPasswordActivity.RESULT_EXTRA_SERVICE_DATA.
				resultIntent.putExtra("RESULT_SERVICE_DATA", resultInfo);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			case 360:
				Util.confirmDialog(mContext, R.string.input_vulnerable_pin_popup, null);
				break;
			default:
				CommonCenterDialog.EnhancedSuccess(mContext, resultInfo.getResultCode());
				break;
		}
	}}
