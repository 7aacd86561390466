/*
 * Collects and confirms a new PIN of at least six characters and hands it on to
 * PasswordInputActivity rather than sending it itself. When that screen returns RESULT_OK, this
 * one passes RESULT_OK to its own caller and closes.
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
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

/**
 * PIN변경
 * */
public class ChangePinActivity extends BaseActivity_CommonGNB
{
	/**
	 * This is the request code used when starting PasswordInputActivity for a result.
	 */
	public static final int REQUEST_CODE_RESET_PIN = 8445;

	/**
	 * This is the extras key under which the validated new PIN is passed to PasswordInputActivity.
	 */
	public static final String KEY_NEWPIN = "KEY_NEWPIN";

	private CommonEditText txt_ChangePin_new, txt_ChangePin_confirm;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initLayout() {
		setTitleText(getString(R.string.ChangePinActivity_Title));
		setSubTitleText1(getString(R.string.ChangePinActivity_SubTitle));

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
					// The PIN is passed on only after every rule has passed, and always under
					// KEY_NEWPIN with request code REQUEST_CODE_RESET_PIN.
					Bundle extras = new Bundle();
					extras.putString(KEY_NEWPIN, txt_ChangePin_new.getText());
					startActivityForResult(PasswordInputActivity.class, REQUEST_CODE_RESET_PIN, extras);
				}
			}
		});

		txt_ChangePin_new = (CommonEditText) findViewById(R.id.txt_ChangePin_new);
		txt_ChangePin_new.getEditText().setLetterSpacing(0.5f);
		txt_ChangePin_new.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		txt_ChangePin_new.getEditText().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Collapsing the app bar on touch gives the fields more room; returning false
				// leaves the touch to the edit text.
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
				// The confirm field also scrolls the base scroll view down by its maximum scroll
				// amount, which brings the lower part of the form into view.
				scroll_BaseActivity.smoothScrollTo(0, scroll_BaseActivity.getMaxScrollAmount());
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
		setContentView(R.layout.activity_change_pin);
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
		// Rules run in order and the first failure decides the message. Example: new "12345" and
		// confirm "12345" pass both empty checks, then fail the six-character rule and get the
		// new-PIN message.
		if ("".equals(txt_ChangePin_new.getText()))
		{
			return R.string.input_new_pin_popup;
		}
		else if ("".equals(txt_ChangePin_confirm.getText()))
		{
			return R.string.input_new_check_pin_popup;
		}
		else if (txt_ChangePin_new.getText().length() < 6)
		{
			return R.string.input_new_pin_popup;
		}
		else if (!txt_ChangePin_new.getText().equals(txt_ChangePin_confirm.getText()))
		{
			return R.string.input_not_match_new_pin_popup;
		}

		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child activity returning OK passes OK up and closes
		// this screen.
		if (RESULT_OK == resultCode)
		{
			this.setResult(RESULT_OK);
			finish();
		}
	}
}
