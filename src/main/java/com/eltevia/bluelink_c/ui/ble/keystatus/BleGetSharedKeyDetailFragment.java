/*
 * Shows the details of one shared virtual key. The key arrives as JSON in the fragment arguments,
 * together with the car name, owner name and owner email. onCreateView inflates the layout and
 * parses the arguments, and onActivityCreated then finds the views and binds the data, so both
 * steps depend on the view that onCreateView created. With a key, the detail panel is filled and a
 * policy request is started; its permissions later become checked, disabled boxes added on the UI
 * thread. Without a key, only the no-data panel shows.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.Permission;
import com.obteria.keystoneapi.models.Policy;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.bluetooth.KeystoneManager;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.HashSet;
import java.util.Set;

public class BleGetSharedKeyDetailFragment extends Fragment {
	
	/**
	 * Argument keys read in onCreateView and filled by the hosting activity; if the key JSON is
	 * missing, mVirtualKey stays null.
	 */
	public final static String VirtualKeyJsonData = "VirtualKeyJsonData";
	public final static String EXTRA_CAR_NAME = "EXTRA_CAR_NAME";
	public final static String EXTRA_OWNER_NAME = "EXTRA_OWNER_NAME";
	public final static String EXTRA_OWNER_EMAIL = "EXTRA_OWNER_EMAIL";
	
	private Context mContext;
	private View view;
	
	/**
	 * Parsed key. It is null when the arguments or their JSON are absent, which makes bindData
	 * show the no-data panel and skip the policy request.
	 */
	private VirtualKey 			mVirtualKey;
	
	private TextView tv_carName;
	private TextView tv_owner_info;

	private LinearLayout lin_BleKeyInfoFragment_StartEnd;
	private TextView txt_BleKeyInfoFragment_Period;
	private TextView txt_BleKeySharingDetail_StartDate;
	private TextView txt_BleKeySharingDetail_EndDate;

	private LinearLayout lin_no_data;
	private ScrollView sv_key_detail;
	private LinearLayout lin_Permission;
	
	// 공통
	private TextView 			tv_registration_time_1;
	private TextView			tv_os;
	private TextView			tv_model;
	
	private String carName;
	private String ownerName;
	private String ownerEmail;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initLayout must run before bindData, because bindData writes to the views that
		// initLayout looks up.
		initLayout();
		bindData();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ble_sharedkey_detail, container, false);
		Bundle arguments = getArguments();
		// The activity is kept as the context for the policy request and for the checkboxes built
		// later.
		mContext = getActivity();

		if (arguments != null){
			String jsonData = arguments.getString(VirtualKeyJsonData);
			if (jsonData != null){
				// Gson rebuilds the same VirtualKey class that the activity serialized with Gson,
				// so the JSON field names on both sides correspond.
				mVirtualKey = new Gson().fromJson(jsonData, VirtualKey.class);
			}
			carName = arguments.getString(EXTRA_CAR_NAME);
			ownerName = arguments.getString(EXTRA_OWNER_NAME);
			ownerEmail = arguments.getString(EXTRA_OWNER_EMAIL);
		}
		return view;
	}	
	
	private void initLayout() {
		sv_key_detail = (ScrollView) view.findViewById(R.id.sv_key_detail);
		tv_carName = (TextView) view.findViewById(R.id.tv_carName);
		tv_owner_info = (TextView) view.findViewById(R.id.tv_owner_info);
		lin_no_data = (LinearLayout) view.findViewById(R.id.lin_no_data);
		lin_Permission = (LinearLayout) view.findViewById(R.id.lin_Permission);
		lin_BleKeyInfoFragment_StartEnd = (LinearLayout) view.findViewById(R.id.lin_BleKeyInfoFragment_StartEnd);
		txt_BleKeyInfoFragment_Period = (TextView) view.findViewById(R.id.txt_BleKeyInfoFragment_Period);
		txt_BleKeySharingDetail_StartDate = (TextView) view.findViewById(R.id.txt_BleKeySharingDetail_StartDate);
		txt_BleKeySharingDetail_EndDate = (TextView) view.findViewById(R.id.txt_BleKeySharingDetail_EndDate);
		tv_registration_time_1 = (TextView) view.findViewById(R.id.tv_registration_time_1);
		tv_os = (TextView) view.findViewById(R.id.tv_os);
		tv_model = (TextView) view.findViewById(R.id.tv_model);
	}	

	private void bindData() {

		if(mVirtualKey != null) {
			// The two panels are toggled together, so only one of the detail and no-data panels is
			// visible.
			lin_no_data.setVisibility(View.GONE);
			sv_key_detail.setVisibility(View.VISIBLE);
			tv_carName.setText(carName);
			// A name N and an email E produce N(E); Java string concatenation renders a null email
			// as the text null.
			tv_owner_info.setText(ownerName + "(" + ownerEmail + ")");
			
			String startDateString = Util.getDateString(mVirtualKey.validationPeriod.startTimestamp, "yyyy.MM.dd HH:mm");
			String endDateString = Util.getDateString(mVirtualKey.validationPeriod.endTimestamp, "yyyy.MM.dd HH:mm");
			txt_BleKeySharingDetail_StartDate.setText(startDateString);
			txt_BleKeySharingDetail_EndDate.setText(endDateString);
			
			String createdString = Util.getDateString(mVirtualKey.createdDate, "yyyy.MM.dd HH:mm");
			tv_registration_time_1.setText(createdString);
			
			String os = "";
			String device = "";
			// os and device stay empty when the device has no properties map, and then fall back
			// to the empty placeholder below.
			if(mVirtualKey.device.properties != null) {
				os = mVirtualKey.device.properties.get("os");
				device = mVirtualKey.device.properties.get("name");
			}
			
			// Only an empty value gives the placeholder, and "A" in any letter case gives Android;
			// every other non-empty value, for example "I" or "X", is shown as iOS.
			if (TextUtils.isEmpty(os)){
				os = getString(R.string.val_empty);
			} else if ("A".equalsIgnoreCase(os)){
				os = "Android";
			} else {
				os = "iOS";
			}
			
			tv_os.setText(os);
			
			if (TextUtils.isEmpty(device)){
				device = getString(R.string.val_empty);
			}
			
			tv_model.setText(device);
		} else {
			lin_no_data.setVisibility(View.VISIBLE);
			sv_key_detail.setVisibility(View.GONE);
		}
		
		// The policy request is made after the fields are bound and answers asynchronously. Only
		// its Success callback adds permissions, while Error just logs the code and message.
		if(mVirtualKey != null) {
			KeystoneManager.getInstance(mContext).getPolicy(mVirtualKey.policyId ,new KeystoneCallback<Policy>() {
				@Override
				public void Error(KeystoneException e) {
					Logger.v(BleGetSharedKeyDetailFragment.class.getSimpleName(), "Error() errorCode=" + e.getErrorCode() + e.getMessage());
				}

				@Override
				public void Success(Policy policy) {
					bindPermissionOnView(policy.permissions);
				}
			});
		}
	}

	/**
	 * Gathers the action position of every permission into a set, so a repeated position counts
	 * once, and passes the set to getPermission on the UI thread.
	 */
	private void bindPermissionOnView(Permission[] permissions) {
		Logger.v("BleGetSharedKeyDetailFragment", "permissions.length)="+permissions.length);
		Set<Integer> actionPositions = new HashSet<>();
		// The screen may have been left before the policy arrived. Then nothing is added.
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Guards against the callback arriving after the fragment was detached, when
				// getString and the views can no longer be used.
				if (!isAdded()) {
					return;
				}
				for (Permission permission : permissions) {
					actionPositions.add(permission.action.position);
				}
				getPermission(actionPositions);
			}
		});
	}
	
    /**
     * Each box is checked and disabled, so it only displays a granted permission and cannot be
     * toggled; boxes are appended to lin_Permission in call order.
     */
    private void createCheckBox(String text){
        CheckBox chk = new CheckBox(mContext);
        chk.setPadding(Util.dpToPx(15), Util.dpToPx(10), 0, Util.dpToPx(10));
        chk.setTextColor(getResources().getColor(R.color.color_ffffff));
        chk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        chk.setButtonDrawable(R.drawable.chk_ble_key_share);
        chk.setText(text);
        chk.setChecked(true);
        chk.setEnabled(false);
        lin_Permission.addView(chk);
    }

    // Adds a checked, read-only box for each granted permission action position
    private void getPermission(Set<Integer> list) {

        // Boxes appear in this fixed order whatever order the permissions come in. Positions {1,
        // 5, 5} give the set {1, 5} and two boxes: engine start/stop first, then door control. A
        // position with no branch here, such as 2, adds nothing.
        if(list.contains(5)){
            createCheckBox(getString(R.string.permission_active_engine_startstop));
        } 
        if(list.contains(6)){
            createCheckBox(getString(R.string.permission_keyless_engine_start));
        } 
        if(list.contains(1)){
            createCheckBox(getString(R.string.permission_door_control));
        } 
        if(list.contains(7)){
            createCheckBox(getString(R.string.permission_remote_horn_and_light));
        } 
        if(list.contains(8)){
            createCheckBox(getString(R.string.permission_remote_light));
        } 
        if(list.contains(9)){
            createCheckBox(getString(R.string.permission_trunk_control));
        } 
        if(list.contains(11)){
            createCheckBox(getString(R.string.permission_window_control));
        } 
        if(list.contains(12)){
            createCheckBox(getString(R.string.permission_sunroof_control));
        } 
        if(list.contains(14)){
            createCheckBox(getString(R.string.permission_psd_control));
        }

    }
}
