/*
 * Lets the user add a dealer with a name and a phone number for the vehicle selected in
 * preferences. The layout provides two CommonEditText fields and a bottom Save button. Save runs
 * saveDealerInfo, which checks both fields; when both are filled it hands them to
 * insertDealerData, which stores the record and closes the screen.
 */
package com.eltevia.bluelink_c.ui.dealer;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.BluelinkModel;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

public class DealerInfoAddActivity extends BaseActivity_CommonGNB {
	
	CommonEditText dealerNameEdit;
	CommonEditText phoneNumberEdit;
	
	@Override
	public void getInitializeParameter() {
	}
	
	@Override
	public void initLayout() {
		setTitleText(getString(R.string.add_dealer_info));
		dealerNameEdit = findViewById(R.id.edt_DealerInfoAddActivity_DealerName);
		phoneNumberEdit = findViewById(R.id.edt_DealerInfoAddActivity_PhoneNumber);
		// The numeric input class restricts entry in the phone field to digits.
		phoneNumberEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		
		showBottomButton(getString(R.string.Common_Save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDealerInfo();
			}
		});
	}
	
	@Override
	public void initProcess() {
	}
	
	private void saveDealerInfo() {
		String dealerName = dealerNameEdit.getText();
		String phoneNumber = phoneNumberEdit.getText();
		
		// The name is checked before the phone number, so when both are empty only the name dialog
		// appears. Nothing is stored until both fields are non-empty.
		if (TextUtils.isEmpty(dealerName)) {
			Util.confirmDialog(mContext, getString(R.string.input_dealer_name), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dealerNameEdit.setFocusable(true);
				}
			});
		} else if (TextUtils.isEmpty(phoneNumber)) {
			Util.confirmDialog(mContext, getString(R.string.input_dealer_phone_num), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					phoneNumberEdit.setFocusable(true);
				}
			});
		} else {
			insertDealerData(dealerName, phoneNumber);
		}
	}
	
	private void insertDealerData(String dealerName, String phoneNumber) {
		// The record is tied to the VIN stored under "selectedVin". DealerInfoListActivity loads
		// its list with the same key, so the new dealer appears there.
		String vin = preferenceUtil.getPreference("selectedVin");
		BluelinkModel.getInst(mContext).insertDealerInfo(vin, dealerName, phoneNumber);
		// When this screen was opened from the list screen, finishing returns there, and its
		// onResume reloads the list from the model.
		finish();
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealerinfo_add);
	}
}
