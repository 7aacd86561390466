/*
 * Shows and edits up to two scheduled departure reservations for charging and air conditioning,
 * loading them from the server and sending them back to the car. initProcess sets query mode, and
 * runQuery then picks a path. The CCSP path needs a stored control token and asks for a PIN when
 * the token is empty or expired. The CCS path asks for a PIN before each send. The fetched
 * ReservChargeInfos object is the shared state: bindData draws it into the two departure cards,
 * the toggles and the detail screen's results change it in place, and the send request posts it
 * with a reserve flag taken from the radio group. onActivityResult routes detail results and PIN
 * results back into this flow by request code.
 */
package com.eltevia.bluelink_c.ui.ev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.network.CCSPProtocolManager;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.HvacInfo;
import com.eltevia.bluelink_c.network.model.ReservChargeInfo;
import com.eltevia.bluelink_c.network.model.ReservChargeInfoDetail;
import com.eltevia.bluelink_c.network.model.ReservChargeInfos;
import com.eltevia.bluelink_c.network.model.ReservInfo;
import com.eltevia.bluelink_c.network.model.Time;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui.widget.CommonToggleButton;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

public class ReserveChargeAirConditionActivity extends BaseActivity_CommonGNB {
	/**
	 * These three values double as request codes for the detail screen, so onActivityResult can
	 * tell which slot a result belongs to; they must stay distinct from the two credential request
	 * codes below.
	 */
	public final static int RESERVINFO_SET_1 = 0;
	public final static int RESERVINFO_SET_2 = 1;
	/**
	 * Used when the server has no saved reservation at all; a cancelled result for this code
	 * closes the screen because there is nothing to show.
	 */
	public final static int RESERVINFO_9 = 2;
	
	public static final String RESERVINFO_SET_TYPE = "RESERVINFO_SET_TYPE";
	/**
	 * Extra key under which the detail screen returns the edited ReservChargeInfo in its result
	 * Intent.
	 */
	public static final String KEY_RESERVE_CHARGE_SETTING = "KEY_RESERVE_CHARGE_SETTING";
	public static final String KEY_RESERVE_CHARGE_INFO1 = "KEY_RESERVE_CHARGE_INFO1";
	public static final String KEY_RESERVE_CHARGE_INFO2 = "KEY_RESERVE_CHARGE_INFO2";
	LinearLayout departure1Layout;
	LinearLayout departure2Layout;
	CommonToggleButton departure1Toggle;
	CommonToggleButton departure2Toggle;
	/**
	 * Shared reservation state: null until an inquiry answers, then filled by the inquiry, changed
	 * by the toggles and detail results, and posted as-is by the send request. goToDetailActivity
	 * and the send methods dereference it without a null check.
	 */
	ReservChargeInfos reserveChargeInfos;
	RelativeLayout departure1Container;
	RelativeLayout departure2Container;
	LinearLayout set1Layout;
	LinearLayout set2Layout;
	TextView departureTime1;
	TextView departureTime2;
	TextView departureTimeAmPm1;
	TextView departureTimeAmPm2;
	TextView departureAirCondition1;
	TextView departureAirCondition2;
	RadioGroup chargeGroup;
	RadioButton nowRadio;
	RadioButton scheduleRadio;
	LinearLayout guideLayout;
	LinearLayout guideShowLayout;
	LinearLayout guideCloseLayout;
	/**
	 * True while loading existing reservations and false once the bottom send button is pressed;
	 * runQuery reads it again after a PIN round trip, so the retried call matches the one that was
	 * interrupted.
	 */
	private boolean isQueryMode;

	/**
	 * Credential request codes, kept far from the 0 to 2 detail codes so the switch in
	 * onActivityResult cannot confuse a PIN result with a detail result.
	 */
	private static final int REQUEST_CODE_CCS_CREDENTIAL		= 1900;
	private static final int REQUEST_CODE_CCSP_CREDENTIAL		= 1901;


	private OnClickListener btListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lin_ReserveChargeAirConditionActivity_Set1:
				goToDetailActivity(RESERVINFO_SET_1);
				break;
			case R.id.lin_ReserveChargeAirConditionActivity_Set2:
				goToDetailActivity(RESERVINFO_SET_2);
				break;
			case R.id.toggle_ReserveChargeAirConditionActivity_Departure1:
				toggleButtonCheckedChange(departure1Toggle);
				break;
			case R.id.toggle_ReserveChargeAirConditionActivity_Departure2:
				toggleButtonCheckedChange(departure2Toggle);
				break;
			case R.id.lin_ReserveChargeAirConditionActivity_Guide_Show:
				guideLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.lin_ReserveChargeAirConditionActivity_Guide_Close:
				guideLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void initLayout() {
		setTitleText(getString(R.string.ReserveChargeAirConditionActivity_Title));
		departure1Layout = (LinearLayout) findViewById(R.id.lin_ReserveChargeAirConditionActivity_Departure1);
		// Both departure cards start hidden; bindData shows only the ones for which the server
		// returned a detail.
		departure1Layout.setVisibility(View.GONE);
		departure2Layout = (LinearLayout) findViewById(R.id.lin_ReserveChargeAirConditionActivity_Departure2);
		departure2Layout.setVisibility(View.GONE);
		departure1Toggle = (CommonToggleButton) findViewById(R.id.toggle_ReserveChargeAirConditionActivity_Departure1);
		departure1Toggle.setOnClickListener(btListener);
		departure2Toggle = (CommonToggleButton) findViewById(R.id.toggle_ReserveChargeAirConditionActivity_Departure2);
		departure2Toggle.setOnClickListener(btListener);
		
		departure1Container = (RelativeLayout) findViewById(R.id.rel_ReserveChargeAirConditionActivity_Departure1);
		departure2Container = (RelativeLayout) findViewById(R.id.rel_ReserveChargeAirConditionActivity_Departure2);

		set1Layout = (LinearLayout) findViewById(R.id.lin_ReserveChargeAirConditionActivity_Set1);
		set1Layout.setOnClickListener(btListener);
		set2Layout = (LinearLayout) findViewById(R.id.lin_ReserveChargeAirConditionActivity_Set2);
		set2Layout.setOnClickListener(btListener);
		departureTime1 = (TextView) findViewById(R.id.txt_ReserveChargeAirConditionActivity_DepartureTime1);
		departureTime2 = (TextView) findViewById(R.id.txt_ReserveChargeAirConditionActivity_DepartureTime2);
		departureTimeAmPm1 = (TextView) findViewById(R.id.txt_ReserveChargeAirConditionActivity_DepartureTimeAmPm1);
		departureTimeAmPm2 = (TextView) findViewById(R.id.txt_ReserveChargeAirConditionActivity_DepartureTimeAmPm2);
		departureAirCondition1 = (TextView) findViewById(R.id.txt_ReserveChargeAirConditionActivity_DepartureAirCondition1);
		departureAirCondition2 = (TextView) findViewById(R.id.txt_ReserveChargeAirConditionActivity_DepartureAirCondition2);

		chargeGroup = (RadioGroup) findViewById(R.id.rgp_ReserveChargeAirConditionActivity_Charge);
		nowRadio = (RadioButton) findViewById(R.id.rbt_ReserveChargeAirConditionActivity_Now);
		scheduleRadio = (RadioButton) findViewById(R.id.rbt_ReserveChargeAirConditionActivity_Schedule);

		guideShowLayout = (LinearLayout) findViewById(R.id.lin_ReserveChargeAirConditionActivity_Guide_Show);
		guideShowLayout.setOnClickListener(btListener);
		guideLayout = (LinearLayout) findViewById(R.id.lin_ReserveChargeAirConditionActivity_Guide);
		guideLayout.setVisibility(View.GONE);
		guideCloseLayout = (LinearLayout) findViewById(R.id.lin_ReserveChargeAirConditionActivity_Guide_Close);
		guideCloseLayout.setOnClickListener(btListener);

		// The send action switches out of query mode first, so that if a PIN screen interrupts,
		// the retry in onActivityResult sends instead of reloading.
		showBottomButton(getString(R.string.EngineStartActivity_SendToCar), new OnClickListener() {
			@Override
			public void onClick(View v) {
				isQueryMode = false;
				runQuery();
			}
		});


	}

	/**
	 * Copies the given toggle's checked state into the matching reservation detail, so the next
	 * send carries the on/off choice, then dims every card that is switched off. Both containers
	 * are recomputed whichever toggle changed; for example, departure 1 checked and departure 2
	 * unchecked gives alphas 1.0 and 0.35.
	 */
	private void toggleButtonCheckedChange(CommonToggleButton toggleCompo) {
		//메인 설정 변경시 전역변수에 쌓인 정보도 수정
		if (toggleCompo.equals(departure1Toggle)) {
			// The null chain lets a toggle be handled before any data has arrived, or for a slot
			// the server left empty; in that case only the alpha changes.
			if(reserveChargeInfos != null 
					&& reserveChargeInfos.getReservChargeInfo() != null
					&& reserveChargeInfos.getReservChargeInfo().getReservChargeInfoDetail() != null) {
				reserveChargeInfos.getReservChargeInfo().getReservChargeInfoDetail().setReservChargeSet(departure1Toggle.isChecked());
			}
		}
		if (toggleCompo.equals(departure2Toggle)) {
			if(reserveChargeInfos != null 
					&& reserveChargeInfos.getReserveChargeInfo2() != null
					&& reserveChargeInfos.getReserveChargeInfo2().getReservChargeInfoDetail() != null) {
				reserveChargeInfos.getReserveChargeInfo2().getReservChargeInfoDetail().setReservChargeSet(departure2Toggle.isChecked());
			}

		}


		//설정 미설정 여부에 따라 Alpha값 조정
		departure1Container.setAlpha(departure1Toggle.isChecked() ? 1.0f : 0.35f);
		departure2Container.setAlpha(departure2Toggle.isChecked() ? 1.0f : 0.35f);
	}

	/**
	 * 예약정보값을 가져와 Reservation layout에 값을 셋팅한다.
	 */
	private void bindData() {

		// Fills each card whose detail is present and leaves the other card as it was. Calling
		// this again after a detail result overwrites the texts with the new values.
		ReservChargeInfo reservChargeInfo = reserveChargeInfos.getReservChargeInfo();
		if (reservChargeInfo != null
				&& reserveChargeInfos.getReservChargeInfo().getReservChargeInfoDetail() != null) {
			departure1Layout.setVisibility(View.VISIBLE);
			ReservChargeInfoDetail reservChargeInfoDetail = reserveChargeInfos.getReservChargeInfo().getReservChargeInfoDetail();
			departure1Toggle.setChecked(reservChargeInfoDetail.isReservChargeSet());
			// Called after setChecked so the card's alpha matches the loaded state; it also writes
			// the same value back into the detail, which leaves the data unchanged.
			toggleButtonCheckedChange(departure1Toggle);

			if (reservChargeInfoDetail.getReservFatcSet() != null) {
				HvacInfo reservFatcSet = reservChargeInfoDetail.getReservFatcSet();

				// The air-condition text is drawn disabled unless airCtrl is exactly 1.
				departureAirCondition1.setEnabled(1 == reservFatcSet.getAirCtrl());

				String selectedTemp = "";
				AirTempG2 airTemp = reservFatcSet.getAirTemp();
				if (airTemp != null) {
					selectedTemp = Util.getTempFromHex(airTemp.getUnit(), airTemp.getValue(), airTemp.getHvacTempType());
					// Strips a trailing whole-number decimal, e.g. "22.0" becomes "22". The parse
					// below adds a unit suffix only when the text is numeric: unit 0 gives the
					// Celsius string and any other unit the Fahrenheit string. Non-numeric text is
					// kept with no suffix, and the exception is only logged.
					selectedTemp = selectedTemp.replace(".0", "");
					try {
						Float.parseFloat(selectedTemp);
						if (airTemp.getUnit() == 0) {
							selectedTemp += getString(R.string.celsius);
						} else {
							selectedTemp += getString(R.string.fahrenheit);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				StringBuilder sb = new StringBuilder();
				sb.append(selectedTemp);
				// With defrost on, the label reads like "22°C, Defrost"; if there is no
				// temperature it begins with ", ".
				if (reservFatcSet.isDefrost()) {
					sb.append(", ");
					sb.append(getString(R.string.EngineStartActivity_Defrost));
				}
				departureAirCondition1.setText(sb.toString());
			}
			ReservInfo reservInfo = reservChargeInfoDetail.getReservInfo();
			if (reservInfo != null) {
				Time reservTime = reservInfo.getTime();
				bindWeekDay(RESERVINFO_SET_1, reservInfo);
				// The time string is expected to hold at least four digits as HHMM, with AM/PM
				// carried separately in timeSection. For example, "0730" with section 1 shows
				// "07:30" and "PM".
				int timeSection = reservTime.getTimeSection();
				String _time = reservTime.getTime();
				int _timeHour = Util.parseInt(_time.substring(0, 2));
				int _timeMin = Util.parseInt(_time.substring(2, 4));
				departureTime1.setText(String.format("%02d:%02d", _timeHour, _timeMin));
				departureTimeAmPm1.setText(timeSection == 0 ? "AM" : "PM");
			}
		}
		// Second slot, handled the same way as the first but writing to the departure 2 views and
		// the RESERVINFO_SET_2 weekday row.
		if (reserveChargeInfos.getReserveChargeInfo2() != null
				&& reserveChargeInfos.getReserveChargeInfo2().getReservChargeInfoDetail() != null) {
			departure2Layout.setVisibility(View.VISIBLE);
			ReservChargeInfoDetail reservChargeInfoDetail = reserveChargeInfos.getReserveChargeInfo2().getReservChargeInfoDetail();
			departure2Toggle.setChecked(reservChargeInfoDetail.isReservChargeSet());
			toggleButtonCheckedChange(departure2Toggle);

			if (reservChargeInfoDetail.getReservFatcSet() != null) {
				HvacInfo reservFatcSet = reservChargeInfoDetail.getReservFatcSet();

				departureAirCondition2.setEnabled(1 == reservFatcSet.getAirCtrl());

				String selectedTemp = "";
				AirTempG2 airTemp = reservFatcSet.getAirTemp();
				if (airTemp != null) {
					selectedTemp = Util.getTempFromHex(airTemp.getUnit(), airTemp.getValue(), airTemp.getHvacTempType());
					selectedTemp = selectedTemp.replace(".0", "");
					try {
						Float.parseFloat(selectedTemp);
						if (airTemp.getUnit() == 0) {
							selectedTemp += getString(R.string.celsius);
						} else {
							selectedTemp += getString(R.string.fahrenheit);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				StringBuilder sb = new StringBuilder();
				sb.append(selectedTemp);
				if (reservFatcSet.isDefrost()) {
					sb.append(", ");
					sb.append(getString(R.string.EngineStartActivity_Defrost));
				}
				departureAirCondition2.setText(sb.toString());
			}
			ReservInfo reservInfo = reservChargeInfoDetail.getReservInfo();
			if (reservInfo != null) {
				Time reservTime = reservInfo.getTime();
				bindWeekDay(RESERVINFO_SET_2, reservInfo);
				int timeSection = reservTime.getTimeSection();
				String _time = reservTime.getTime();
				int _timeHour = Util.parseInt(_time.substring(0, 2));
				int _timeMin = Util.parseInt(_time.substring(2, 4));
				departureTime2.setText(String.format("%02d:%02d", _timeHour, _timeMin));
				departureTimeAmPm2.setText(timeSection == 0 ? "AM" : "PM");
			}
		}
	}

	/**
	 * Weekday views are looked up by a built resource name. Slot type 0 gives
	 * "txt_ReserveChargeAirConditionActivity_Departure1_week" followed by a digit from 0 to 6, so
	 * the layout must define all seven ids for each slot, or the first loop fails on a null view.
	 */
	private void bindWeekDay(int reserveSetType, ReservInfo reservInfo) {
		String id = "txt_ReserveChargeAirConditionActivity_Departure" + (reserveSetType + 1) + "_week";
		if (reservInfo != null) {
			// 일단 다사용하지 않는 상태로 변경
			for (int index = 0; index <= 6; index++) {
				View tv = findViewById(getResources().getIdentifier(id + index, "id", getPackageName()));
				tv.setEnabled(false);
			}
			// 1회인경우 9로 발생
			int[] days = reservInfo.getDay();
			if (days != null) {
				// A first day of 9 marks a one-time reservation, so all seven days stay disabled.
				// Otherwise each listed day is enabled; for example, days {1, 3} enable week1 and
				// week3 only.
				if (days[0] == 9) {
					// 1회는 아무처리할 필요 없음
				} else {
					for (int index = 0; index < days.length; index++) {
						View tv = findViewById(getResources()
								.getIdentifier(id + days[index], "id", getPackageName()));
						if (tv != null) {
							// A 9 appearing later in the array resolves to an id that may not
							// exist; the null check skips it, and any match is kept disabled.
							tv.setEnabled(days[index] == 9 ? false : true);
						}
					}
				}
			}
		}
	}

	@Override
	public void initProcess() {
		// The CCSP inquiry does not start its own progress, so this call covers it; the CCS
		// inquiry starts one again.
		startProgress(R.string.connect);
		isQueryMode = true;

		runQuery();
	}

	/**
	 * Dispatches on the server type and on isQueryMode. Only CCSP checks the stored control token
	 * here; an empty token sends the user to the PIN screen, and the REQUEST_CODE_CCSP_CREDENTIAL
	 * result calls this method again.
	 */
	private void runQuery() {
		if (BluelinkApp.isCCSP()) {
			String token = preferenceUtil.getPreference("controlToken");
			if (token.equals("")) {
				requestPincode();
			} else {
				if(isQueryMode) {
					evInquiryReserv();
				} else {
					evReservRequest();
				}
			}
		} else {
			if(isQueryMode) {
				evInquiryReserv();
			} else {
				evReservRequest();
			}
		}
	}

	private void requestPincode() {
		if (BluelinkApp.isCCSP()) {
			startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
		} else {
			startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCS_CREDENTIAL);
		}
	}

	private void evInquiryReserv() {
		if (BluelinkApp.isCCSP()) {
			evInquiryReserv_CCSP();
		} else {
			evInquiryReserv_CCS();
		}
	}

	private void evInquiryReserv_CCS() {
		startProgress(R.string.connect);
		protocolManager = null;
		protocolManager = new ProtocolManager();
		protocolManager.evInquiry(mContext, new IProtocolRequestListener() {

			@Override
			public void onComplete(int statusCode, Object data, String message) {
				endProgress();
				// On this path a status of 0 or 204 counts as success, but a null payload is still
				// treated as a server error and closes the screen. Unlike the CCSP path, data here
				// goes straight to bindData without the empty-reservation check in nextAction.
				if (statusCode == 0 || statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
					if (data != null) {
						reserveChargeInfos = (ReservChargeInfos) data;
						bindData();
					} else {
						confirmDialog(getString(R.string.network_unknown_server_error), new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				} else {
					// error case

					CommonCenterDialog.EnhancedSuccess(mContext, statusCode, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}
		});
	}

	private void evInquiryReserv_CCSP() {
		String token = preferenceUtil.getPreference("controlToken");
		ccspManager.evInquiryReservStatus(token, new retrofit2.Callback<ReservChargeInfos>() {
			@Override
			public void onResponse(retrofit2.Call<ReservChargeInfos> call, Response<ReservChargeInfos> response) {
				endProgress();
				// A 204 can leave the body null, which nextAction handles by creating an empty
				// container and opening the detail screen.
				if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
					reserveChargeInfos = response.body();
					nextAction();
				} else {
					// An expired control token sends the user to the PIN screen; on success,
					// onActivityResult calls runQuery again, which repeats this inquiry.
					if(CCSPProtocolManager.isExpiredControlToken(response.code())) {
						startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
					} else {
						confirmDialog(getString(R.string.network_unknown_server_error), new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				}
			}

			@Override
			public void onFailure(Call<ReservChargeInfos> call, Throwable t) {
				endProgress();
				Logger.e("inquiryCharge fail");
				confirmDialog(getString(R.string.network_unknown_server_error), new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		});
	}

	/**
	 * On CCS no request goes out yet: the PIN result with REQUEST_CODE_CCS_CREDENTIAL later
	 * triggers evReservRequest_CCS.
	 */
	private void evReservRequest() {
		if (BluelinkApp.isCCSP()) {
			evReservRequest_CCSP();
		} else {
			// CCS는 pincode 요청해서 받아야 함.
			requestPincode();
		}
	}

	private void evReservRequest_CCS() {
		startProgress(R.string.connect);
		protocolManager = null;
		protocolManager = new ProtocolManager();

		// The reserve flag is 1 only when the schedule radio is checked; the now radio, or no
		// selection, forces 0.
		if (chargeGroup.getCheckedRadioButtonId() == R.id.rbt_ReserveChargeAirConditionActivity_Schedule) {
			// 1로 변경
			reserveChargeInfos.setReservFlag(1);
		} else {
			// 0으로 강제 초기화
			reserveChargeInfos.setReservFlag(0);
		}
		
		protocolManager.evReserv(mContext, mReservListener , reserveChargeInfos);
	}

	/**
	 * Result handler for the CCS send. Success shows a confirmation that closes the screen; on
	 * error the dialog's button does nothing, so the user stays on the screen with the edited
	 * state kept.
	 */
	private IProtocolRequestListener mReservListener = new IProtocolRequestListener() {

		@Override
		public void onComplete(int statusCode, Object data, String message) {
			endProgress();
			if (statusCode == 0 || statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
				Util.confirmDialog(mContext,
						getString(R.string.sent_settings_vehicle_command),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else {
				// error case

				CommonCenterDialog.EnhancedSuccess(mContext, statusCode, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	};
	
	private void evReservRequest_CCSP() {
		startProgress(R.string.connect);
		String token = preferenceUtil.getPreference("controlToken");
		if (chargeGroup.getCheckedRadioButtonId() == R.id.rbt_ReserveChargeAirConditionActivity_Schedule) {
			reserveChargeInfos.setReservFlag(1);
		} else {
			reserveChargeInfos.setReservFlag(0);
		}
		ccspManager.evReservRequest(token, reserveChargeInfos, new retrofit2.Callback<Void>() {
				@Override
				public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
					endProgress();
					// The remote timestamp is updated on every HTTP response, before the status
					// code is checked, but not when the call fails outright.
					updateRemoteTimeStamp();
					if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
						confirmDialog(getString(R.string.sendtocar_reserve_success), new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					} else {
						// An expired token leads to the PIN screen; since isQueryMode is false,
						// the runQuery retry sends the same reservation again.
						if(CCSPProtocolManager.isExpiredControlToken(response.code())) {
							startActivityForResult(PinInputActivity.class, REQUEST_CODE_CCSP_CREDENTIAL);
						} else {
							CommonCenterDialog.EnhancedSuccess(mContext, response.code(), new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									finish();
								}
							});

						}
					}
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					endProgress();
					// A transport failure only shows a dialog and keeps the screen open, so the
					// user can press send again.
					confirmDialog(getString(R.string.network_unknown_server_error));
				}
			});
	}


	/**
	 * Passes both slots to the detail screen (either may be null) together with the slot type, and
	 * uses that same type as the request code, so the result comes back to the matching case in
	 * onActivityResult.
	 */
	public void goToDetailActivity(int reservInfoType) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_RESERVE_CHARGE_INFO1, reserveChargeInfos.getReservChargeInfo());
		bundle.putSerializable(KEY_RESERVE_CHARGE_INFO2, reserveChargeInfos.getReserveChargeInfo2());
		bundle.putInt(RESERVINFO_SET_TYPE, reservInfoType);
		startActivityForResult(ReserveChargeAirConditionSettingActivity.class, reservInfoType, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case, the PIN cases included, runs only with RESULT_OK and a non-null Intent; any
		// other outcome is ignored unless the request was RESERVINFO_9.
		if (resultCode == RESULT_OK && data != null) {
			// detail setting activity에서 오는 경우에는 1/2를 통해 확인가능하다
			Serializable detailSetInfo = data.getSerializableExtra(KEY_RESERVE_CHARGE_SETTING);
			switch (requestCode) {
			case RESERVINFO_SET_1:
				if (detailSetInfo != null) {
					// The returned object replaces the whole slot rather than merging into it, and
					// bindData then redraws both cards.
					reserveChargeInfos.setReservChargeInfo((ReservChargeInfo) detailSetInfo);
					bindData();
				}
				break;
			case RESERVINFO_SET_2:
				if (detailSetInfo != null) {
					reserveChargeInfos.setReserveChargeInfo2((ReservChargeInfo) detailSetInfo);
					bindData();
				}
				break;
			case RESERVINFO_9:
				// 저장된 예약이 없던 경우 새 설정을 첫 번째 예약으로 저장
				if (detailSetInfo != null) {
					reserveChargeInfos.setReservChargeInfo((ReservChargeInfo) detailSetInfo);
					bindData();
				}
				break;


			case REQUEST_CODE_CCS_CREDENTIAL:
				evReservRequest_CCS();
				break;
			case REQUEST_CODE_CCSP_CREDENTIAL:
				// The CCSP PIN screen presumably stores a new control token; runQuery then repeats
				// whichever operation isQueryMode says was pending.
				runQuery();
				break;
			default:
				break;
			}
		} else {
			// Cancelling the first-time setup leaves nothing to show, so the screen closes.
			if (requestCode == RESERVINFO_9) {
				finish();
			}
		}
	}

	/**
	 * Used only by the CCSP inquiry. It draws the cards if at least one slot exists; otherwise it
	 * goes straight to the detail screen to create the first reservation.
	 */
	private void nextAction() {

		if (reserveChargeInfos != null && (reserveChargeInfos.getReservChargeInfo() != null || reserveChargeInfos.getReserveChargeInfo2() != null)) {
			bindData();
		} else {
			// 서버에 저정된 내용이 한개도 없음.
			// A 204 without a body leaves nothing to hold the new setting, so an empty one is made.
			if (reserveChargeInfos == null) {
				reserveChargeInfos = new ReservChargeInfos();
			}
			// RESERVINFO_9 as the request code makes onActivityResult store the new setting in the
			// first slot, or close the screen if the user cancels.
			goToDetailActivity(RESERVINFO_9);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_charge_aircondition);
	}

	@Override
	public void getInitializeParameter() {
	}

}
