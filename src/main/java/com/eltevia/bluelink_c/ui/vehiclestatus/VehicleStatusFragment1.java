/*
 * Shows one vehicle status snapshot on a car diagram: door lock, defrost, engine, cabin
 * temperature, open windows, seat heat and vent levels, and steering wheel and rear window
 * heating. On attach, the host activity is asked to fetch status. When the activity is created,
 * the views are looked up, sedan or SUV artwork is chosen, every indicator is reset to hidden, and
 * any status passed in the arguments is drawn. Later updates come through setVehicleStatus2Data,
 * which blanks the engine-off items and redraws. setLayoutByVehicleStyle reads the view fields, so
 * it can only run after initLayout has filled them.
 */
package com.eltevia.bluelink_c.ui.vehiclestatus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.network.model.AirTempG2;
import com.eltevia.bluelink_c.network.model.SeatHeaterVentInfo;
import com.eltevia.bluelink_c.network.model.SeatHeaterVentOption;
import com.eltevia.bluelink_c.network.model.TmuInfo;
import com.eltevia.bluelink_c.network.model.VehicleStatusG2;
import com.eltevia.bluelink_c.network.model.WindowOpenStatus;
import com.eltevia.bluelink_c.ui.widget.OnOffTextView;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;

/**
 * Fragment whose host must be VehicleStatusActivity, because onAttach and onDestroyView cast to
 * that type and toggle its isAttached flag.
 */
public class VehicleStatusFragment1 extends Fragment {
	/**
	 * Rear window heat icon; setLayoutByVehicleStyle swaps its drawable and resizes it for sedan
	 * or SUV artwork.
	 */
	ImageView backWindowHeatImage;

	LinearLayout windowPanelDriveLayout;
	ImageView windowPanelDriveImage;
	OnOffTextView windowFrontLeftText;

	LinearLayout windowPanelAssistLayout;
	ImageView windowPanelAssistImage;
	OnOffTextView windowFrontRightText;

	LinearLayout windowPanelBackLeftLayout;
	ImageView windowPanelBackLeftImage;
	OnOffTextView windowBackLeftText;

	LinearLayout windowPanelBackRightLayout;
	ImageView windowPanelBackRightImage;
	OnOffTextView windowBackRightText;

	/**
	 * Seat panels for the four seats, filled by initLayout; setSeatHeatVentInfo reaches the same
	 * views again through resource names built from a seat suffix.
	 */
	RelativeLayout heatVentPanelDrive;
	ImageView seatHeatVent1Drive;
	ImageView seatHeatVent2Drive;
	ImageView seatHeatVentLevelDrive1;
	ImageView seatHeatVentLevelDrive2;
	ImageView seatHeatVentLevelDrive3;
	RelativeLayout heatVentPanelAssist;
	ImageView seatHeatVent1Assist;
	ImageView seatHeatVent2Assist;
	ImageView seatHeatVentLevelAssist1;
	ImageView seatHeatVentLevelAssist2;
	ImageView seatHeatVentLevelAssist3;
	RelativeLayout heatVentPanelBackLeft;
	ImageView seatHeatVent1BackLeft;
	ImageView seatHeatVent2BackLeft;
	ImageView seatHeatVentLevelBackLeft1;
	ImageView seatHeatVentLevelBackLeft2;
	ImageView seatHeatVentLevelBackLeft3;
	RelativeLayout heatVentPanelBackRight;
	ImageView seatHeatVent1BackRight;
	ImageView seatHeatVent2BackRight;
	ImageView seatHeatVentLevelBackRight1;
	ImageView seatHeatVentLevelBackRight2;
	ImageView seatHeatVentLevelBackRight3;

	ImageView doorLockIcon;
	OnOffTextView defrostText;
	OnOffTextView doorLockText;

	LinearLayout climateLayout;
	TextView temperatureText;

	LinearLayout engineLayout;
	LinearLayout backWindowHeatLayout;
	LinearLayout steerWheelHeatLayout;
	RelativeLayout backgroundImagePanel;

	View rootView;
	/**
	 * Chooses between the two artwork sets; it stays false (sedan) unless the arguments or the
	 * hidden menu preference say otherwise.
	 */
	boolean isSuvLayout = false;

	/**
	 * Last status drawn; it is replaced only by a non-null value from the arguments or from
	 * setVehicleStatus2Data.
	 */
	VehicleStatusG2 vehicleStatus;

	/**
	 * Filled in onActivityCreated and passed to DBUtils.getTmuInfo while binding, so it is null
	 * before that callback.
	 */
	private Context mContext;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		VehicleStatusActivity vehicleStatusActivity = (VehicleStatusActivity) context;
		vehicleStatusActivity.isAttached = true;
		// The status request starts here, before onCreateView has inflated any views.
		vehicleStatusActivity.requestVehicleStatus();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view itself; rootView is
		// kept for every later findViewById.
		rootView = inflater.inflate(R.layout.fragment_vehicle_status_1, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLayout has to run first, since every later step here writes to the view fields it
		// fills.
		initLayout();

		mContext = getActivity();

		Bundle args = getArguments();
		if (args != null) {
			// 차량 기본 상태 정보를 전달 받음
			Serializable serializable = args.getSerializable("KEY_VEHICLE_STATUS");
			if (serializable != null) {
				vehicleStatus = (VehicleStatusG2) serializable;
			}

			// 차량 화면 이미지 선택
			int vehicleType = args.getInt("KEY_VEHICLE_TYPE");
			switch (vehicleType) {
				case 11:
					isSuvLayout = true;
					break;
				case 12:
					isSuvLayout = true;
					break;
				default:
					isSuvLayout = false;
					break;
			}
		}

		// AppConfig 설정에 따라서 히든 메뉴 설정 값에서 차량 타입을 설정 함
		if (AppConfig.isUseHiddenMenuPreference) {
			isSuvLayout = Util.getHiddenMenuPreferencesData(getActivity()).isSUV;
		}

		// Runs again because the call inside initLayout used the default isSuvLayout of false;
		// this call applies the type chosen above and hides all indicators again.
		setLayoutByVehicleStyle();

		// 차량 상태 정보
		if (this.vehicleStatus != null) {
			bindVehicleStatus2Data(this.vehicleStatus);
		}
	}

	/**
	 * On null the layout is reset to all-hidden and the previously stored status is kept.
	 */
	public void setVehicleStatus2Data(VehicleStatusG2 newVehicleStatus) {
		if (newVehicleStatus == null) {
			setLayoutByVehicleStyle();
			return;
		}

		// 시동이 꺼진 경우 공통으로 보여지지 않아야 하는 항목 계산
		if (!newVehicleStatus.isEngine()) {
			newVehicleStatus.setDefrost(false);
			newVehicleStatus.setAirTemp(null);
			newVehicleStatus.setSeatHeaterVentInfo(null);
			newVehicleStatus.setSideBackWindowHeat(0);
			newVehicleStatus.setSteerWheelHeat(0);
		}

		this.vehicleStatus = newVehicleStatus;
		bindVehicleStatus2Data(this.vehicleStatus);
	}

	/**
	 * Updates every indicator from status; it expects initLayout to have filled all view fields
	 * already.
	 */
	private void bindVehicleStatus2Data(VehicleStatusG2 status) {
		///////////////////////////////////////////////////////////////////////////
		// 네트워크로 수신 받거나 갱신된 차량 상태 정보를 정리하는 곳 입니다.

		defrostText.setState(status.isDefrost(), getResources().getString(R.string.Common_On),
				getResources().getString(R.string.Common_OFF));
		// The state passed is "unlocked", so the text shows the unlocked string when the doors are
		// open and the locked string otherwise.
		doorLockText.setState(!status.isDoorLock(), getString(R.string.DOOR_UNLOCKED), getString(R.string.DOOR_LOCKED));

		if (status.isDoorLock()) {
			doorLockIcon.setBackgroundResource(R.drawable.icon_e_lock);
		} else {
			doorLockIcon.setBackgroundResource(R.drawable.icon_e_unlock);
		}

        AirTempG2 airTemp = status.getAirTemp();
        if (airTemp == null) {
            climateLayout.setVisibility(View.INVISIBLE);
        } else {
            TmuInfo tmuInfo = DBUtils.getTmuInfo(mContext);
            int hvacTempType = tmuInfo.hvacTempType;
            // The hex reading is converted using the unit and the TMU's hvacTempType; the checks
            // below treat the result "-" as meaning no temperature is available.
            String resultTemp = Util.getTempFromHex(airTemp.getUnit(), airTemp.getValue(), hvacTempType);
            Logger.v("VehicleStatus", "VehicleStatusFragment1 hexString : " + airTemp.getValue() + " ,온도 : " + resultTemp + ", hvacTempType : " + airTemp.getHvacTempType());
            String result = "";
            // Strips a trailing decimal zero, so "22.0" becomes "22".
            resultTemp = resultTemp.replace(".0","");
            int unit = airTemp.getUnit();
            // Parsing only checks that the text is numeric. If it throws, result stays empty and
            // the raw text is shown without a unit. Example: "22" with unit 0 shows "22" followed
            // by the celsius string.
            try {
                if (unit == 0) { // 0 : 섭씨 1 : 화씨
                    if (!"-".equals(resultTemp)) {
                        float f = Float.parseFloat(resultTemp);
                        result = getResources().getString(R.string.celsius);
                    }
                } else {
                    if (!"-".equals(resultTemp)) {
                        float f = Float.parseFloat(resultTemp);
                        result = getResources().getString(R.string.fahrenheit);
                    }
                }
            } catch(NumberFormatException nfe) {

            }
            temperatureText.setText(resultTemp +  result);
            // The climate block is shown only when an actual temperature came back.
            if (!resultTemp.equals("-")) {
                climateLayout.setVisibility(View.VISIBLE);
            } else {
                climateLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Only the value 1 counts as on for both heating flags; any other value hides the layout.
        engineLayout.setVisibility(status.isEngine() ? View.VISIBLE : View.INVISIBLE);
        steerWheelHeatLayout.setVisibility(status.getSteerWheelHeat() == 1 ? View.VISIBLE : View.INVISIBLE);
        backWindowHeatLayout.setVisibility(status.getSideBackWindowHeat() == 1 ? View.VISIBLE : View.INVISIBLE);

        // A side counts as open only when its value is 1. That drives both the text state and the
        // selected state of the outline image.
        WindowOpenStatus windowStatus = status.getWindowOpen();
        if (windowStatus != null) {
            Logger.v("VehicleStatus", "windowOpenStatus is not null");
            windowPanelDriveLayout.setVisibility(View.VISIBLE);
            windowPanelAssistLayout.setVisibility(View.VISIBLE);
            windowPanelBackLeftLayout.setVisibility(View.VISIBLE);
            windowPanelBackRightLayout.setVisibility(View.VISIBLE);
            windowFrontLeftText.setState(windowStatus.getFrontLeft() == 1 ? true : false);
            windowFrontRightText.setState(windowStatus.getFrontRight() == 1 ? true : false);
            windowBackLeftText.setState(windowStatus.getBackLeft() == 1 ? true : false);
            windowBackRightText.setState(windowStatus.getBackRight() == 1 ? true : false);
            windowPanelDriveImage.setSelected(windowStatus.getFrontLeft() == 1 ? true : false);
            windowPanelAssistImage.setSelected(windowStatus.getFrontRight() == 1 ? true : false);
            windowPanelBackLeftImage.setSelected(windowStatus.getBackLeft() == 1 ? true : false);
            windowPanelBackRightImage.setSelected(windowStatus.getBackRight() == 1 ? true : false);
        } else {
            Logger.v("VehicleStatus", "windowOpenStatus is null");
            windowPanelDriveLayout.setVisibility(View.INVISIBLE);
            windowPanelAssistLayout.setVisibility(View.INVISIBLE);
            windowPanelBackLeftLayout.setVisibility(View.INVISIBLE);
            windowPanelBackRightLayout.setVisibility(View.INVISIBLE);
        }

        // Whatever visibility the block above set, it is overwritten here, so the window panels
        // end up visible only when windowSafetyOption is 1. The open and closed states set above
        // are still kept.
        TmuInfo tmuInfo = DBUtils.getTmuInfo(getContext());
        if (tmuInfo.windowSafetyOption == 1) {
            windowPanelDriveLayout.setVisibility(View.VISIBLE);
            windowPanelAssistLayout.setVisibility(View.VISIBLE);
            windowPanelBackLeftLayout.setVisibility(View.VISIBLE);
            windowPanelBackRightLayout.setVisibility(View.VISIBLE);
        } else {
            windowPanelDriveLayout.setVisibility(View.INVISIBLE);
            windowPanelAssistLayout.setVisibility(View.INVISIBLE);
            windowPanelBackLeftLayout.setVisibility(View.INVISIBLE);
            windowPanelBackRightLayout.setVisibility(View.INVISIBLE);
        }

        // Without seat info all four panels are hidden; otherwise each seat's own state and option
        // decide.
        SeatHeaterVentInfo seatInfo = status.getSeatHeaterVentInfo();
        if (seatInfo != null) {
            SeatHeaterVentOption option = tmuInfo.seatHeaterVentOption;
            // A missing option record becomes 0, which matches neither option check in
            // setSeatHeatVentInfo, so all three level bars stay visible.
            int drvOption = option == null? 0 : option.drvSeatHeatOption;
            int astOption = option == null? 0 : option.astSeatHeatOption;
            int rlOption = option == null? 0 : option.rlSeatHeatOption;
            int rrOption = option == null? 0 : option.rrSeatHeatOption;
            // The second argument must match the seat suffix used in the layout's resource ids,
            // because setSeatHeatVentInfo builds the view names from it.
            setSeatHeatVentInfo(seatInfo.getDrvSeatHeatState(), "Drive", drvOption);
            setSeatHeatVentInfo(seatInfo.getAstSeatHeatState(), "Assist", astOption);
            setSeatHeatVentInfo(seatInfo.getRlSeatHeatState(), "BackLeft", rlOption);
            setSeatHeatVentInfo(seatInfo.getRrSeatHeatState(), "BackRight", rrOption);
        } else {
            heatVentPanelDrive.setVisibility(View.INVISIBLE);
            heatVentPanelAssist.setVisibility(View.INVISIBLE);
            heatVentPanelBackLeft.setVisibility(View.INVISIBLE);
            heatVentPanelBackRight.setVisibility(View.INVISIBLE);
        }
    }

	// 좌석 열선/통풍 상태 표시 (state 3~5: 통풍, 6~8: 열선)
	private void setSeatHeatVentInfo(int state, String type, int option) {
		Resources resources = getResources();

		// The view ids are built from names at runtime, so a type with no matching id gives id 0,
		// findViewById returns null, and the first call on the panel throws.
		RelativeLayout heatvent = rootView.findViewById(resources.getIdentifier("rel_VehicleStatusFragment1_HeatVentPanel_" + type, "id", getActivity().getPackageName()));

		ImageView heatventImage1 = rootView.findViewById(resources.getIdentifier("img_VehicleStatusFragment1_SeatHeatVent1_" + type, "id", getActivity().getPackageName()));
		ImageView heatventImage2 = rootView.findViewById(resources.getIdentifier("img_VehicleStatusFragment1_SeatHeatVent2_" + type, "id", getActivity().getPackageName()));

		ImageView heatventLevelImage1 = rootView.findViewById(resources.getIdentifier("img_VehicleStatusFragment1_SeatHeatVent_Level_" + type + "1", "id", getActivity().getPackageName()));
		ImageView heatventLevelImage2 = rootView.findViewById(resources.getIdentifier("img_VehicleStatusFragment1_SeatHeatVent_Level_" + type + "2", "id", getActivity().getPackageName()));
		ImageView heatventLevelImage3 = rootView.findViewById(resources.getIdentifier("img_VehicleStatusFragment1_SeatHeatVent_Level_" + type + "3", "id", getActivity().getPackageName()));

		// Only states 3 to 8 show the panel; any other state hides it.
		if (state >= 3 && state <= 8) {
			heatvent.setVisibility(View.VISIBLE);

			// States 3, 4 and 5 show the blue vent icon with 1, 2 or 3 bars lit, which is state
			// minus 2. States 6, 7 and 8 show the red heat icon with state minus 5 bars lit. For
			// example, state 7 gives the red icon with the first two bars red and the third left
			// default.
			switch (state) {
				case 3:
					heatventImage1.setBackgroundResource(R.drawable.status_blue);
					heatventImage2.setBackgroundResource(R.drawable.icon_e_vent);

					heatventLevelImage1.setBackgroundResource(R.drawable.status_seat_blue);
					heatventLevelImage2.setBackgroundResource(R.drawable.status_seat_default);
					heatventLevelImage3.setBackgroundResource(R.drawable.status_seat_default);
					break;
				case 4:
					heatventImage1.setBackgroundResource(R.drawable.status_blue);
					heatventImage2.setBackgroundResource(R.drawable.icon_e_vent);

					heatventLevelImage1.setBackgroundResource(R.drawable.status_seat_blue);
					heatventLevelImage2.setBackgroundResource(R.drawable.status_seat_blue);
					heatventLevelImage3.setBackgroundResource(R.drawable.status_seat_default);
					break;
				case 5:
					heatventImage1.setBackgroundResource(R.drawable.status_blue);
					heatventImage2.setBackgroundResource(R.drawable.icon_e_vent);

					heatventLevelImage1.setBackgroundResource(R.drawable.status_seat_blue);
					heatventLevelImage2.setBackgroundResource(R.drawable.status_seat_blue);
					heatventLevelImage3.setBackgroundResource(R.drawable.status_seat_blue);
					break;
				case 6:
					heatventImage1.setBackgroundResource(R.drawable.status_red);
					heatventImage2.setBackgroundResource(R.drawable.icon_e_heat);

					heatventLevelImage1.setBackgroundResource(R.drawable.status_seat_red);
					heatventLevelImage2.setBackgroundResource(R.drawable.status_seat_default);
					heatventLevelImage3.setBackgroundResource(R.drawable.status_seat_default);
					break;
				case 7:
					heatventImage1.setBackgroundResource(R.drawable.status_red);
					heatventImage2.setBackgroundResource(R.drawable.icon_e_heat);

					heatventLevelImage1.setBackgroundResource(R.drawable.status_seat_red);
					heatventLevelImage2.setBackgroundResource(R.drawable.status_seat_red);
					heatventLevelImage3.setBackgroundResource(R.drawable.status_seat_default);
					break;
				case 8:
					heatventImage1.setBackgroundResource(R.drawable.status_red);
					heatventImage2.setBackgroundResource(R.drawable.icon_e_heat);

					heatventLevelImage1.setBackgroundResource(R.drawable.status_seat_red);
					heatventLevelImage2.setBackgroundResource(R.drawable.status_seat_red);
					heatventLevelImage3.setBackgroundResource(R.drawable.status_seat_red);
					break;
				default:
					break;
			}

			// Options 1, 3 and 5 hide the middle bar; options 8 and 9 hide the first two, leaving
			// only the third. No branch sets a bar back to visible, so a hidden bar stays hidden
			// for the life of the view.
			if (option == 1 || option == 3 || option == 5) {
				heatventLevelImage2.setVisibility(View.GONE);
			} else if (option == 8 || option == 9) {
				heatventLevelImage1.setVisibility(View.GONE);
				heatventLevelImage2.setVisibility(View.GONE);
			}
		} else {
			// Only the panel is hidden; the icons and bars inside keep their last drawables.
			heatvent.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * rootView must already exist, so this can run only after onCreateView.
	 */
	private void initLayout() {
		defrostText = rootView.findViewById(R.id.txt_VehicleStatusFragment1_Defrost);
		climateLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_Climate);
		temperatureText = rootView.findViewById(R.id.txt_VehicleStatusFragment1_Temperature);
		engineLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_Engine);
		steerWheelHeatLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_SteerWheelHeat);
		backWindowHeatLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_BackWindowHeat);
		backWindowHeatImage = rootView.findViewById(R.id.img_VehicleStatusFragment1_BackWindowHeat);

		windowPanelDriveLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_WindowPanel_Drive);
        windowPanelAssistLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_WindowPanel_Assist);
        windowPanelBackLeftLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_WindowPanel_BackLeft);
        windowPanelBackRightLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment1_WindowPanel_BackRight);

        windowPanelDriveImage = rootView.findViewById(R.id.img_VehicleStatusFragment1_WindowPanel_Drive);
        windowPanelAssistImage = rootView.findViewById(R.id.img_VehicleStatusFragment1_WindowPanel_Assist);
        windowPanelBackLeftImage = rootView.findViewById(R.id.img_VehicleStatusFragment1_WindowPanel_BackLeft);
        windowPanelBackRightImage = rootView.findViewById(R.id.img_VehicleStatusFragment1_WindowPanel_BackRight);

        windowFrontLeftText = rootView.findViewById(R.id.tv_window_l_front);
        windowFrontRightText = rootView.findViewById(R.id.tv_window_r_front);
        windowBackLeftText = rootView.findViewById(R.id.tv_window_l_back);
        windowBackRightText = rootView.findViewById(R.id.tv_window_r_back);

		heatVentPanelDrive = rootView.findViewById(R.id.rel_VehicleStatusFragment1_HeatVentPanel_Drive);
		seatHeatVent1Drive = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent1_Drive);
		seatHeatVent2Drive = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent2_Drive);
		seatHeatVentLevelDrive1 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_Drive1);
		seatHeatVentLevelDrive2 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_Drive2);
		seatHeatVentLevelDrive3 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_Drive3);

		heatVentPanelAssist = rootView.findViewById(R.id.rel_VehicleStatusFragment1_HeatVentPanel_Assist);
		seatHeatVent1Assist = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent1_Assist);
		seatHeatVent2Assist = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent2_Assist);
		seatHeatVentLevelAssist1 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_Assist1);
		seatHeatVentLevelAssist2 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_Assist2);
		seatHeatVentLevelAssist3 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_Assist3);

		heatVentPanelBackLeft = rootView.findViewById(R.id.rel_VehicleStatusFragment1_HeatVentPanel_BackLeft);
		seatHeatVent1BackLeft = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent1_BackLeft);
		seatHeatVent2BackLeft = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent2_BackLeft);
		seatHeatVentLevelBackLeft1 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_BackLeft1);
		seatHeatVentLevelBackLeft2 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_BackLeft2);
		seatHeatVentLevelBackLeft3 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_BackLeft3);

		heatVentPanelBackRight = rootView.findViewById(R.id.rel_VehicleStatusFragment1_HeatVentPanel_BackRight);
		seatHeatVent1BackRight = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent1_BackRight);
		seatHeatVent2BackRight = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent2_BackRight);
		seatHeatVentLevelBackRight1 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_BackRight1);
		seatHeatVentLevelBackRight2 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_BackRight2);
		seatHeatVentLevelBackRight3 = rootView.findViewById(R.id.img_VehicleStatusFragment1_SeatHeatVent_Level_BackRight3);

		doorLockIcon = rootView.findViewById(R.id.iv_doorlock);
		doorLockText = rootView.findViewById(R.id.txt_VehicleStatusFragment1_DoorLock);
		backgroundImagePanel = rootView.findViewById(R.id.rel_VehicleStatusFragment1_BackgroundImage);

		// Hides every indicator with whatever isSuvLayout holds at that moment, which is the
		// default false when called from onActivityCreated.
		setLayoutByVehicleStyle();
	}

	/**
	 * Applies artwork, then hides everything; the binding that follows shows again only the items
	 * backed by data.
	 */
	private void setLayoutByVehicleStyle() {
		// 차량 모델이 SUV 와 같이 이미지가 변경되어야 경우
		if (isSuvLayout == false) {
			backgroundImagePanel.setBackgroundResource(R.drawable.vs_car_01);

			windowPanelDriveImage.setBackgroundResource(R.drawable.status_wfl_line);
			windowPanelAssistImage.setBackgroundResource(R.drawable.status_wfr_line);
			windowPanelBackLeftImage.setBackgroundResource(R.drawable.status_wbl_line);
			windowPanelBackRightImage.setBackgroundResource(R.drawable.status_wbr_line);

			backWindowHeatImage.setBackgroundResource(R.drawable.status_back_window);

			// The cast assumes the rear window heat image sits inside a LinearLayout. Util.dpToPx
			// turns the dp sizes into pixels, for example 84 by 54 dp with an 8 dp top margin for
			// sedans.
			LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams)backWindowHeatImage.getLayoutParams();
			params.topMargin = Util.dpToPx(8);
			params.width = Util.dpToPx(84);
			params.height = Util.dpToPx(54);

			backWindowHeatImage.setLayoutParams(params);

		} else {
			backgroundImagePanel.setBackgroundResource(R.drawable.vs_car_03);

			windowPanelDriveImage.setBackgroundResource(R.drawable.status_suv_wfl_line);
			windowPanelAssistImage.setBackgroundResource(R.drawable.status_suv_wfr_line);
			windowPanelBackLeftImage.setBackgroundResource(R.drawable.status_suv_wbl_line);
			windowPanelBackRightImage.setBackgroundResource(R.drawable.status_suv_wbr_line);

			backWindowHeatImage.setBackgroundResource(R.drawable.status_back_window_suv);

			// The SUV rear window image is wider and flatter and sits lower: 94 by 34 dp with a 40
			// dp top margin.
			LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams)backWindowHeatImage.getLayoutParams();
			params.topMargin = Util.dpToPx(40);
			params.width = Util.dpToPx(94);
			params.height = Util.dpToPx(34);

			backWindowHeatImage.setLayoutParams(params);
		}

		// 이미지 적용 후 다국어 적용
		defrostText.setText(getResources().getString(R.string.Common_OFF));
		climateLayout.setVisibility(View.INVISIBLE);
		engineLayout.setVisibility(View.INVISIBLE);
		steerWheelHeatLayout.setVisibility(View.INVISIBLE);
		backWindowHeatLayout.setVisibility(View.INVISIBLE);

		windowPanelDriveLayout.setVisibility(View.INVISIBLE);
		windowPanelAssistLayout.setVisibility(View.INVISIBLE);
		windowPanelBackLeftLayout.setVisibility(View.INVISIBLE);
		windowPanelBackRightLayout.setVisibility(View.INVISIBLE);

		heatVentPanelDrive.setVisibility(View.INVISIBLE);
		heatVentPanelAssist.setVisibility(View.INVISIBLE);
		heatVentPanelBackLeft.setVisibility(View.INVISIBLE);
		heatVentPanelBackRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(VehicleStatusFragment1.class.getSimpleName(), "onDestroyView");
		((VehicleStatusActivity) getActivity()).isAttached = false;
	}

	/**
	 * Only logs before passing on to the default detach handling.
	 */
	@Override
	public void onDetach() {
		Logger.d(VehicleStatusFragment1.class.getSimpleName(), "onDetach");
		super.onDetach();
	}

	/**
	 * Only logs; nothing is paused here.
	 */
	@Override
	public void onPause() {
		Logger.d(VehicleStatusFragment1.class.getSimpleName(), "onPause");
		super.onPause();

	}

	/**
	 * Only logs before the default stop handling.
	 */
	@Override
	public void onStop() {
		Logger.d(VehicleStatusFragment1.class.getSimpleName(), "onStop");
		super.onStop();
	}
}
