/*
 * Shows a vehicle's open or closed state as a drawing: hood, sunroof, trunk, four doors and four
 * tire pressure warnings. onCreateView inflates the layout and reads the fragment arguments, which
 * hold a serialized status and a vehicle type code that picks SUV or sedan artwork.
 * onActivityCreated then runs initLayout, which looks up every view and calls initBind to apply
 * the body-style artwork and hide all indicators, and then binds any status taken from the
 * arguments. The host can call bindStatus again later, but only after initLayout has filled the
 * view fields, since bindStatus uses them directly.
 */
package com.eltevia.bluelink_c.ui.vehiclestatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.model.DoorOpenStatusG2;
import com.eltevia.bluelink_c.network.model.TirePressures;
import com.eltevia.bluelink_c.network.model.VehicleStatusG2;
import com.eltevia.bluelink_c.ui.widget.OnOffTextView;
import com.eltevia.bluelink_c.util.DBUtils;
import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;

public class VehicleStatusFragment2 extends Fragment {

    // view
    View rootView;

    // data
    private VehicleStatusG2 vehicleStatusG2;
    /**
     * Set only in onCreateView from the type code in the arguments; initBind reads it to choose
     * drawables and margins. With no arguments it stays false, so the sedan artwork is used.
     */
    boolean isSuv = false;

    // layout
    RelativeLayout tirePressureDriveLayout, tirePressureAssistLayout, tirePressureBackLeftLayout, tirePressureBackRightLayout;
    /**
     * Whole rows for hood, sunroof and trunk; initBind hides them and bindStatus shows them.
     */
    LinearLayout hoodLayout, sunroofLayout, trunkLayout;
    /**
     * Per-door rows; bindStatus shows all four together, and only when the status carries door
     * data.
     */
    RelativeLayout doorDriveLayout, doorAssistLayout, doorBackLeftLayout, doorBackRightLayout;
    /**
     * Each is set on when the matching door flag equals exactly 1.
     */
    OnOffTextView frontLeftDoorText, frontRightDoorText, backLeftDoorText, backRightDoorText;

    // common
    ImageView backgroundImage;
    OnOffTextView hoodText, sunroofText, trunkText;
    /**
     * Its top margin is the main vertical offset that differs between body styles: 166 for a
     * sedan, 156 for an SUV.
     */
    LinearLayout doorTrunkContainer;
    /**
     * Summary icon, shown when any of the five tire lamp flags is 1.
     */
    ImageView tirePressureWarningImage;
    /**
     * Shown only while the matching part is open; a closed part leaves a blank of the same size.
     */
    ImageView hoodImage, sunroofImage, trunkImage;

    // door
    ImageView doorDriveImage, doorAssistImage, backLeftDoorImage, backRightDoorImage;
    /**
     * Their text is set from string resources in initBind rather than taken from the layout.
     */
    TextView backLeftDoorLabel, backRightDoorLabel;

    /* private method */

    private void initBind() {
        // door
        RelativeLayout.LayoutParams backLeftParams = (RelativeLayout.LayoutParams) backLeftDoorImage.getLayoutParams();
        // The back door images are set to 80 by 80 dp for both body styles. The params objects
        // returned by getLayoutParams are changed in place rather than passed back through
        // setLayoutParams.
        RelativeLayout.LayoutParams backRightParams = (RelativeLayout.LayoutParams) backRightDoorImage.getLayoutParams();
        backLeftParams.width = Util.dpToPx(80);
        backLeftParams.height = Util.dpToPx(80);
        backRightParams.width = Util.dpToPx(80);
        backRightParams.height = Util.dpToPx(80);
        // The back door labels get their text and a zero top margin on every call, including a
        // reset from bindStatus(null).
        backLeftDoorLabel.setText(getResources().getString(R.string.VehicleStatusActivity_LBackDoor));
        LinearLayout.LayoutParams backLeftLabelParams = (LinearLayout.LayoutParams) backLeftDoorLabel.getLayoutParams();
        backLeftLabelParams.topMargin = Util.dpToPx(0);
        backRightDoorLabel.setText(getResources().getString(R.string.VehicleStatusActivity_RBackDoor));
        LinearLayout.LayoutParams backRightLabelParams = (LinearLayout.LayoutParams) backRightDoorLabel.getLayoutParams();
        backRightLabelParams.topMargin = Util.dpToPx(0);
        // Sedan values: background vs_car_02, hood image 110 by 89 dp, sunroof bottom margin 5,
        // trunk top margin 10. The SUV branch uses a shorter hood (69 dp), sunroof margins 21 and
        // -1, and trunk margin 20.
        if(!isSuv) {
            backgroundImage.setBackgroundResource(R.drawable.vs_car_02);
            hoodImage.setBackgroundResource(R.drawable.status_hood);
            LinearLayout.LayoutParams hoodImageParams  = (LinearLayout.LayoutParams) hoodImage.getLayoutParams();
            hoodImageParams.width = Util.dpToPx(110);
            hoodImageParams.height = Util.dpToPx(89);
            hoodImage.setLayoutParams(hoodImageParams);
            sunroofImage.setBackgroundResource(R.drawable.status_sunroof);
            LinearLayout.LayoutParams sunroofImageParams = (LinearLayout.LayoutParams) sunroofImage.getLayoutParams();
            sunroofImageParams.bottomMargin = Util.dpToPx(5);
            trunkImage.setBackgroundResource(R.drawable.status_trunk);
            LinearLayout.LayoutParams trunkParams = (LinearLayout.LayoutParams) trunkImage.getLayoutParams();
            trunkParams.topMargin = Util.dpToPx(10);
            doorDriveImage.setBackgroundResource(R.drawable.status_dfl);
            doorAssistImage.setBackgroundResource(R.drawable.status_dfr);
            backLeftDoorImage.setBackgroundResource(R.drawable.status_dbl);
            backRightDoorImage.setBackgroundResource(R.drawable.status_dbr);
            // Moves the door and trunk block down so it lines up with the chosen car background.
            RelativeLayout.LayoutParams doorContainerParams = (RelativeLayout.LayoutParams) doorTrunkContainer.getLayoutParams();
            doorContainerParams.topMargin = Util.dpToPx(166);
        }
        else {
            // SUV branch. Apart from hood height and the margins, it differs only in the _suv
            // drawables.
            backgroundImage.setBackgroundResource(R.drawable.vs_car_04);
            hoodImage.setBackgroundResource(R.drawable.status_hood_suv);
            LinearLayout.LayoutParams hoodImageParams  = (LinearLayout.LayoutParams) hoodImage.getLayoutParams();
            hoodImageParams.width = Util.dpToPx(110);
            hoodImageParams.height = Util.dpToPx(69);
            hoodImage.setLayoutParams(hoodImageParams);
            sunroofImage.setBackgroundResource(R.drawable.status_sunroof_suv);
            LinearLayout.LayoutParams sunroofImageParams = (LinearLayout.LayoutParams) sunroofImage.getLayoutParams();
            sunroofImageParams.topMargin = Util.dpToPx(21);
            sunroofImageParams.bottomMargin = Util.dpToPx(-1);
            trunkImage.setBackgroundResource(R.drawable.status_trunk_suv);
            LinearLayout.LayoutParams trunkParams = (LinearLayout.LayoutParams) trunkImage.getLayoutParams();
            trunkParams.topMargin = Util.dpToPx(20);
            doorDriveImage.setBackgroundResource(R.drawable.status_suv_dfl);
            doorAssistImage.setBackgroundResource(R.drawable.status_suv_dfr);
            backLeftDoorImage.setBackgroundResource(R.drawable.status_suv_dbl);
            backRightDoorImage.setBackgroundResource(R.drawable.status_suv_dbr);
            RelativeLayout.LayoutParams doorContainerParams = (RelativeLayout.LayoutParams) doorTrunkContainer.getLayoutParams();
            doorContainerParams.topMargin = Util.dpToPx(156);
        }

        // common - hood, sunroof, trunk
        hoodLayout.setVisibility(View.INVISIBLE);
        sunroofLayout.setVisibility(View.INVISIBLE);
        trunkLayout.setVisibility(View.INVISIBLE);

        // door
        doorDriveLayout.setVisibility(View.INVISIBLE);
        doorAssistLayout.setVisibility(View.INVISIBLE);
        doorBackLeftLayout.setVisibility(View.INVISIBLE);
        doorBackRightLayout.setVisibility(View.INVISIBLE);

        // The tire warnings are hidden too, so a call with no data leaves no stale warning
        // showing.
        tirePressureWarningImage.setVisibility(View.INVISIBLE);
        tirePressureDriveLayout.setVisibility(View.INVISIBLE);
        tirePressureAssistLayout.setVisibility(View.INVISIBLE);
        tirePressureBackLeftLayout.setVisibility(View.INVISIBLE);
        tirePressureBackRightLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Every lookup goes through rootView, so this must run after onCreateView has inflated it.
     * initBind is called last because it writes to the views found here.
     */
    private void initLayout() {
        // tire pressure warning
        tirePressureWarningImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_TirePressureWarning);
        tirePressureDriveLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_TirePressureWarning_Drive);
        tirePressureAssistLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_TirePressureWarning_Assist);
        tirePressureBackLeftLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_TirePressureWarning_BackLeft);
        tirePressureBackRightLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_TirePressureWarning_BackRight);

        // common - hood, sunroof, trunk
        hoodLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment2_Hood);
        sunroofLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment2_Sunroof);
        trunkLayout = rootView.findViewById(R.id.lin_VehicleStatusFragment2_Trunk);

        // door
        doorDriveLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_Door_Drive);
        doorAssistLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_Door_Assist);
        doorBackLeftLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_Door_BackLeft);
        doorBackRightLayout = rootView.findViewById(R.id.rel_VehicleStatusFragment2_Door_BackRight);

        frontLeftDoorText = rootView.findViewById(R.id.tv_door_l_front);
        frontRightDoorText = rootView.findViewById(R.id.tv_door_r_front);
        backLeftDoorText = rootView.findViewById(R.id.tv_door_l_back);
        backRightDoorText = rootView.findViewById(R.id.tv_door_r_back);

        // The car background; initBind picks its drawable from isSuv.
        backgroundImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_BackgroundImage);

        // common
        hoodImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_Hood);
        sunroofImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_Sunroof);
        trunkImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_Trunk);
        hoodText = rootView.findViewById(R.id.tv_hood);
        sunroofText = rootView.findViewById(R.id.tv_sunroof);
        trunkText = rootView.findViewById(R.id.tv_trunk);

        // door
        doorDriveImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_Door_Drive);
        doorAssistImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_Door_Assist);
        backLeftDoorImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_Door_BackLeft);
        backRightDoorImage = rootView.findViewById(R.id.img_VehicleStatusFragment2_Door_BackRight);
        // The door and trunk container and the back door labels are looked up here so initBind can
        // reposition and relabel them.
        doorTrunkContainer = rootView.findViewById(R.id.lin_VehicleStatusFragment2_DoorTrunk);
        backLeftDoorLabel = rootView.findViewById(R.id.txt_VehicleStatusFragment2_Door_BackLeft);
        backRightDoorLabel = rootView.findViewById(R.id.txt_VehicleStatusFragment2_Door_BackRight);

        // init bind
        initBind();
    }

    /**
     * Null resets the view through initBind and leaves the stored status unchanged. Otherwise each
     * section is driven by its own part of the status.
     */
    public void bindStatus(VehicleStatusG2 status) {
        if(status == null) {
            initBind();
            return;
        }

        // Kept in the same field that onCreateView fills from the arguments.
        vehicleStatusG2 = status;
        // common - hood, sunroof, trunk
        hoodLayout.setVisibility(View.VISIBLE);
        // Hood and trunk rows are always shown. The sunroof row is shown only when the sunroof
        // value from DBUtils.getTmuInfo is nonzero; otherwise it stays invisible as initBind left
        // it.
        if(DBUtils.getTmuInfo(getContext()).sunroof != 0) {
            sunroofLayout.setVisibility(View.VISIBLE);
        }
        trunkLayout.setVisibility(View.VISIBLE);

        // The text state and the image follow the same open flag. For example, an open trunk turns
        // trunkText on and shows trunkImage, while a closed hood hides hoodImage but keeps its
        // space.
        hoodText.setState(status.isHoodOpen());
        sunroofText.setState(status.isSunroofOpen());
        trunkText.setState(status.isTrunkOpen());

        hoodImage.setVisibility(status.isHoodOpen() ? View.VISIBLE : View.INVISIBLE);
        sunroofImage.setVisibility(status.isSunroofOpen() ? View.VISIBLE : View.INVISIBLE);
        trunkImage.setVisibility(status.isTrunkOpen() ? View.VISIBLE : View.INVISIBLE);

        TirePressures lamp = status.getTirePressureLamp();
        if(lamp != null) {
            // 모든 타이어 or 타이어별 진단
            if(lamp.getTirePressureLampAll() == 1) {
                tirePressureDriveLayout.setVisibility(View.VISIBLE);
                tirePressureAssistLayout.setVisibility(View.VISIBLE);
                tirePressureBackLeftLayout.setVisibility(View.VISIBLE);
                tirePressureBackRightLayout.setVisibility(View.VISIBLE);
            }
            else {
                // Example: All=0, FL=1, FR=0, RL=0, RR=1 shows the front-left and back-right
                // warnings and hides the other two.
                tirePressureDriveLayout.setVisibility(lamp.getTirePressureLampFL() == 1 ? View.VISIBLE : View.INVISIBLE);
                tirePressureAssistLayout.setVisibility(lamp.getTirePressureLampFR() == 1 ? View.VISIBLE : View.INVISIBLE);
                tirePressureBackLeftLayout.setVisibility(lamp.getTirePressureLampRL() == 1 ? View.VISIBLE : View.INVISIBLE);
                tirePressureBackRightLayout.setVisibility(lamp.getTirePressureLampRR() == 1 ? View.VISIBLE : View.INVISIBLE);
            }

            // Checked apart from the branch above, so the summary icon shows whether the all flag
            // or a single-tire flag raised the warning. In the example above it is visible.
            boolean tpmsWarning = lamp.getTirePressureLampAll() == 1 ||
                    lamp.getTirePressureLampFL() == 1 ||
                    lamp.getTirePressureLampFR() == 1 ||
                    lamp.getTirePressureLampRL() == 1 ||
                    lamp.getTirePressureLampRR() == 1;
            tirePressureWarningImage.setVisibility(tpmsWarning ? View.VISIBLE : View.INVISIBLE);
        }
        else {
            // With no lamp data, every tire indicator is hidden instead of keeping values from an
            // earlier bind.
            tirePressureDriveLayout.setVisibility(View.INVISIBLE);
            tirePressureAssistLayout.setVisibility(View.INVISIBLE);
            tirePressureBackLeftLayout.setVisibility(View.INVISIBLE);
            tirePressureBackRightLayout.setVisibility(View.INVISIBLE);
            tirePressureWarningImage.setVisibility(View.INVISIBLE);
        }

        // door
        DoorOpenStatusG2 doorOpen = status.getDoorOpen();
        if(doorOpen != null) {
            doorDriveLayout.setVisibility(View.VISIBLE);
            doorAssistLayout.setVisibility(View.VISIBLE);
            doorBackLeftLayout.setVisibility(View.VISIBLE);
            doorBackRightLayout.setVisibility(View.VISIBLE);

            frontLeftDoorText.setState(doorOpen.getFrontLeft() == 1);
            frontRightDoorText.setState(doorOpen.getFrontRight() == 1);
            backLeftDoorText.setState(doorOpen.getBackLeft() == 1);
            backRightDoorText.setState(doorOpen.getBackRight() == 1);

            // Door images use GONE rather than the INVISIBLE used for the hood, sunroof and trunk
            // images, so a closed door's image takes no layout space.
            doorDriveImage.setVisibility(doorOpen.getFrontLeft() == 1 ? View.VISIBLE : View.GONE);
            doorAssistImage.setVisibility(doorOpen.getFrontRight() == 1 ? View.VISIBLE : View.GONE);
            backLeftDoorImage.setVisibility(doorOpen.getBackLeft() == 1 ? View.VISIBLE : View.GONE);
            backRightDoorImage.setVisibility(doorOpen.getBackRight() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The framework calls this after onCreateView, so rootView is set before initLayout looks
        // up the views.
        super.onActivityCreated(savedInstanceState);

        initLayout();

        // Binds the status taken from the arguments. Without one, the view stays in the hidden
        // state set by initBind.
        if(vehicleStatusG2 != null) {
            bindStatus(vehicleStatusG2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is added to the container by
        // the framework, not by the inflater.
        rootView = inflater.inflate(R.layout.fragment_vehicle_status_2, container, false);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // The value is cast to VehicleStatusG2; if the key holds a different Serializable
            // type, the cast throws.
            Serializable obj = arguments.getSerializable("KEY_VEHICLE_STATUS");
            if(obj != null) {
                vehicleStatusG2 = (VehicleStatusG2) obj;
            }

            // Type codes 11 and 12 select SUV artwork, and any other code selects sedan. A missing
            // key reads as 0 from Bundle.getInt, which also means sedan.
            switch (arguments.getInt("KEY_VEHICLE_TYPE")) {
                case 11: {
                    isSuv = true;
                } break;
                case 12: {
                    isSuv = true;
                } break;
                default: isSuv = false; break;
            }
        }

        // Views are not looked up here; that happens later in onActivityCreated through
        // initLayout.
        return rootView;
    }
}
