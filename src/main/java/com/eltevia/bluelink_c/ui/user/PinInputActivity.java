/*
 * Collects a numeric PIN on an on-screen keypad, sends it to the server as a credential, and
 * returns it to the caller on success. onCreate sets the required length to 4 when
 * BluelinkApp.isCCSP() is true and 6 otherwise; initLayout hides the unused PIN dots and wires
 * every key to one shared listener. Each key press changes pinNumber and then calls setPinImage,
 * which redraws the dots and calls setResultAndFinish. Once the PIN is full, it goes to
 * ProtocolManager (CCS) or ccspAccountManager (CCSP). Success returns RESULT_OK with the PIN under
 * KEY_PIN_NUMBER, a server error clears the entry, and back returns RESULT_CANCELED.
 */
package com.eltevia.bluelink_c.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.model.CCSPCommonErrorResponse;
import com.eltevia.bluelink_c.network.model.CCSPCredentialResponse;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;

public class PinInputActivity extends BaseActivity_CommonGNB
{
	// PIN 입력
	private String pinNumber = "";

	private LinearLayout layout_Virtualkeyboared_Done;
	private LinearLayout lin_VirtualKeyboard;

	private Button btn_VirtualKeyboard_reset, btn_VirtualKeyboard_0, btn_VirtualKeyboard_1, btn_VirtualKeyboard_2, btn_VirtualKeyboard_3,
			btn_VirtualKeyboard_4, btn_VirtualKeyboard_5, btn_VirtualKeyboard_6, btn_VirtualKeyboard_7, btn_VirtualKeyboard_8,
			btn_VirtualKeyboard_9;
	private ImageButton btn_VirtualKeyboard_del;
	private Button btn_virtualKeyboard_enter;

	/**
	 * Key of the result extra that carries the submitted PIN back to the caller.
	 */
	public static final String KEY_PIN_NUMBER = "KEY_PIN_NUMBER";

	/**
	 * Required PIN length, either 4 or 6; initLayout, addVirtualKeyText, setPinImage and
	 * setResultAndFinish all read it.
	 */
	private int pinCount = 0;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout holds six dot images, img_PinInputActivity_0 to _5, so this length must stay
		// within 6.
		if(BluelinkApp.isCCSP())
		{
			pinCount = 4;
		} else
		{
			pinCount = 6;
		}

		setContentView(R.layout.activity_pin_input);

	}

	@Override
	public void getInitializeParameter()
	{

	}

	@Override
	public void initLayout()
	{
		setTitleText(getString(R.string.PinInputActivity_Title));
		setAppbarScrollEnable(false);

		addLayerLayout(R.layout.layout_virtual_keyboard);

		lin_VirtualKeyboard = findViewById(R.id.lin_VirtualKeyboard);
		lin_VirtualKeyboard.setVisibility(View.VISIBLE);

		layout_Virtualkeyboared_Done = findViewById(R.id.layout_Virtualkeyboared_Done);
		layout_Virtualkeyboared_Done.setVisibility(View.GONE);

		btn_virtualKeyboard_enter = findViewById(R.id.btn_virtualKeyboard_enter);
		// Enter only calls setResultAndFinish, which submits nothing unless the PIN is full; the
		// button is hidden anyway because a full PIN submits itself.
		btn_virtualKeyboard_enter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResultAndFinish();
			}
		});
		btn_virtualKeyboard_enter.setVisibility(View.GONE);

		// Hides the dots at index pinCount and above, looking up each id by name; with pinCount 4,
		// dots _4 and _5 are hidden.
		for(int idx = 0; idx < 6; idx++)
		{
			if(idx >= pinCount)
			{
				View imageView = findViewById(mContext.getResources().getIdentifier("img_PinInputActivity_" + idx, "id", mContext.getPackageName()));
				imageView.setVisibility(View.GONE);
			}
		}


		virtualKeyboardInit();

	}


	@Override
	public void initProcess()
	{

	}

	/**
	 * Leaves without any result extra, so the caller receives no PIN.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Binds the ten digit keys, reset and delete to the one listener, which tells them apart by
	 * view id.
	 */
	private void virtualKeyboardInit()
	{
		btn_VirtualKeyboard_1 = findViewById(R.id.btn_VirtualKeyboard_1);
		btn_VirtualKeyboard_2 = findViewById(R.id.btn_VirtualKeyboard_2);
		btn_VirtualKeyboard_3 = findViewById(R.id.btn_VirtualKeyboard_3);
		btn_VirtualKeyboard_4 = findViewById(R.id.btn_VirtualKeyboard_4);
		btn_VirtualKeyboard_5 = findViewById(R.id.btn_VirtualKeyboard_5);
		btn_VirtualKeyboard_6 = findViewById(R.id.btn_VirtualKeyboard_6);
		btn_VirtualKeyboard_7 = findViewById(R.id.btn_VirtualKeyboard_7);
		btn_VirtualKeyboard_8 = findViewById(R.id.btn_VirtualKeyboard_8);
		btn_VirtualKeyboard_9 = findViewById(R.id.btn_VirtualKeyboard_9);
		btn_VirtualKeyboard_0 = findViewById(R.id.btn_VirtualKeyboard_0);
		btn_VirtualKeyboard_reset = findViewById(R.id.btn_VirtualKeyboard_reset);
		btn_VirtualKeyboard_del = findViewById(R.id.btn_VirtualKeyboard_del);

		btn_VirtualKeyboard_1.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_2.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_3.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_4.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_5.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_6.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_7.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_8.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_9.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_0.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_reset.setOnClickListener(virtualKeyboardListener);
		btn_VirtualKeyboard_del.setOnClickListener(virtualKeyboardListener);
	}




	/**
	 * Presses beyond pinCount are ignored. For example, with pinCount 4 and "123" entered,
	 * pressing 5 gives "1235", and setPinImage then triggers submission.
	 */
	private void addVirtualKeyText(String p_number)
	{
		if (pinNumber.length() < pinCount)
		{
			pinNumber += p_number;
			logcat("add, pinNumber length : " + pinNumber.length());
			setPinImage();
		}
	}

	/**
	 * Removes the last digit; on an empty PIN it does nothing and skips the redraw.
	 */
	private void delVirtualKeyText()
	{
		if (pinNumber.length() > 0)
		{
			pinNumber = pinNumber.substring(0, pinNumber.length() - 1);
			logcat("del, pinNumber length : " + pinNumber.length());
			setPinImage();
		}
	}

	/**
	 * Also called after a failed submission; an empty PIN redraws every dot unselected and submits
	 * nothing.
	 */
	final void resetVirtualKeyText()
	{
		pinNumber = "";

		setPinImage();
	}


	/**
	 * sendCredentials API 호출
	 */
	private void sendCredential_CCS(String pinNumber)
	{
		startProgress(R.string.connect);

		// A new ProtocolManager is created for each request.
		protocolManager = null;
		protocolManager = new ProtocolManager();

		protocolManager.SendCredentials(mContext, new IProtocolRequestListener()
		{
			@Override
			public void onComplete(int result, Object data, String timestamp)
			{
				switch(result)
				{
					// Only results 0 and 204 count as success; any other code leaves the screen
					// open.
					case 0:
					case 204:
						updateRemoteTimeStamp();
						Intent intent = new Intent();
						intent.putExtra(KEY_PIN_NUMBER, pinNumber);
						setResult(RESULT_OK, intent);
						finish();
						break;

					// Shows the result code through CommonCenterDialog and clears the entry so the
					// user can type again.
					default:
						endProgress();
						CommonCenterDialog.EnhancedSuccess(mContext, result);
						resetVirtualKeyText();
						break;
				}
			}
		}, pinNumber);
	}

	final void sendCredential_CCSP(String pinNumber)
	{
		// The device id sent with the PIN comes from KeystoneManager.
		final KeystoneManager keystoneManager = KeystoneManager.getInstance(this);

		String deviceID = keystoneManager.getDeviceID();
		// Only the PIN length is logged, never the digits.
		Logger.i("Pin", "CCSP pinNumger length=" + pinNumber.length());
		Logger.i("Pin", "CCSP deviceId=" + deviceID);
		startProgress(R.string.connect);

		RetrofitCallbackCustom<CCSPCredentialResponse> callback = new RetrofitCallbackCustom<CCSPCredentialResponse>(mContext, new RetrofitCallbackCustom.ResponseListener<CCSPCredentialResponse>()
		{
			@Override
			public void successResponse(int statusCode, CCSPCredentialResponse body)
			{
				endProgress();


				updateRemoteTimeStamp();

				// Stores the control token from the response under the "controlToken" preference
				// before returning.
				preferenceUtil.setPreference("controlToken", body.getControlToken());

				Intent intent = new Intent();
				intent.putExtra(KEY_PIN_NUMBER, pinNumber);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void errorResponse(int statusCode, String error)
			{
				endProgress();

				CCSPCommonErrorResponse errorModel = new CCSPCommonErrorResponse().toObject(error);
				// Falls back to an empty code when the body cannot be parsed, because a switch on
				// a null String throws NullPointerException.
				String errCode = (errorModel != null && errorModel.getErrCode() != null) ? errorModel.getErrCode() : "";



				switch(errCode)
				{
					// Only this code shows the invalid-PIN message; any other code just clears the
					// entry.
					case "4003":
						confirmDialog(getString(R.string.network_error_invalid_pin));
						break;

					default: break;
				}

				resetVirtualKeyText();
			}

			@Override
			public void needRefreshToken(int statusCode, CCSPCredentialResponse body)
			{
				// After the token refresh, the same PIN is sent again through this method, which
				// restarts the progress indicator.
				refreshToken(() -> {
					sendCredential_CCSP(pinNumber);
				});
			}

			@Override
			public void networkFail()
			{
				// The entered PIN is kept after a network failure, so new digits are ignored;
				// deleting a digit and retyping it resubmits.
				endProgress();
			}
		});
		// The access token is read from preferences on every send, so a refreshed token is picked
		// up on retry.
		String ccspAccessToken = preferenceUtil.getPreference("ccspAccessToken");
		ccspAccountManager.ccspCredential(deviceID, ccspAccessToken, pinNumber, callback);

	}

	/**
	 * A dot is selected when its index is below the PIN length; for example, length 2 selects _0
	 * and _1. The loop walks all six dots, including hidden ones.
	 */
	private void setPinImage()
	{
		for (int nCount = 0; nCount < 6; nCount++)
		{
			String resourceId = "img_PinInputActivity_" + nCount;

			if (pinNumber.length() > nCount)
			{
				findViewById(mContext.getResources().getIdentifier(resourceId, "id", mContext.getPackageName())).setSelected(true);
			}
			else
			{
				findViewById(mContext.getResources().getIdentifier(resourceId, "id", mContext.getPackageName())).setSelected(false);
			}
		}

		// Every digit, delete or reset ends here, so reaching full length submits at once.
		setResultAndFinish();
	}

	private void setResultAndFinish()
	{
		// Submits only at exactly pinCount and branches on the same isCCSP() check that chose the
		// length.
		if (pinNumber.length() == pinCount)
		{
			if(BluelinkApp.isCCSP())
			{
				sendCredential_CCSP(pinNumber);
			} else
			{
				sendCredential_CCS(pinNumber);
			}
		}
	}

	/**
	 * Maps each key's view id to an edit of pinNumber; clicks from unknown views fall through to
	 * the empty default.
	 */
	private View.OnClickListener virtualKeyboardListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_VirtualKeyboard_1:
					addVirtualKeyText("1");
					break;
				case R.id.btn_VirtualKeyboard_2:
					addVirtualKeyText("2");
					break;
				case R.id.btn_VirtualKeyboard_3:
					addVirtualKeyText("3");
					break;
				case R.id.btn_VirtualKeyboard_4:
					addVirtualKeyText("4");
					break;
				case R.id.btn_VirtualKeyboard_5:
					addVirtualKeyText("5");
					break;
				case R.id.btn_VirtualKeyboard_6:
					addVirtualKeyText("6");
					break;
				case R.id.btn_VirtualKeyboard_7:
					addVirtualKeyText("7");
					break;
				case R.id.btn_VirtualKeyboard_8:
					addVirtualKeyText("8");
					break;
				case R.id.btn_VirtualKeyboard_9:
					addVirtualKeyText("9");
					break;
				case R.id.btn_VirtualKeyboard_0:
					addVirtualKeyText("0");
					break;
				case R.id.btn_VirtualKeyboard_reset:
					resetVirtualKeyText();
					break;
				case R.id.btn_VirtualKeyboard_del:
					delVirtualKeyText();
					break;
				default:
					break;
			}
		}
	};

}
