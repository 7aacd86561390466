/*
 * Shows one stored dealer, passed in as a serialized DealerInfo, and lets the user either call
 * that dealer or edit the record. The editMode flag is flipped by the title-bar right button.
 * Through setMode it decides what both buttons say and which view mode the two fields use. The
 * bottom button's click handler reads the same flag to choose between saving and calling. Saving
 * checks the fields, writes them to the model under the dealer's stored index and closes the
 * screen.
 */
package com.eltevia.bluelink_c.ui.dealer;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.datadto.BluelinkModel;
import com.eltevia.bluelink_c.datadto.DealerInfo;
import com.eltevia.bluelink_c.ui.widget.CommonEditText;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Util;

import java.io.Serializable;

public class DealerInfoDetailActivity extends BaseActivity_CommonGNB {
	CommonEditText dealerNameEdit;
	CommonEditText phoneNumberEdit;
	
	/**
	 * Starts false, so initProcess opens the screen in the non-edit state and fills the fields
	 * from dealerInfo.
	 */
	boolean editMode = false;
	
	DealerInfo dealerInfo;
	
	@Override
	public void getInitializeParameter() {
		// This is the key the list screen uses when it starts this activity. If the extra is
		// missing, dealerInfo stays null, the fields are not filled and the call branch does
		// nothing.
		Serializable data = getIntent().getSerializableExtra(DealerInfoListActivity.KEY_DEALER_INFO);
		if (data != null) {
			dealerInfo = (DealerInfo) data;
		}
	}
	
	@Override
	public void initLayout() {
		setTitleText(getString(R.string.DealerInfoDetailActivity_Title));
		setCommonGNB_RightButton(getString(R.string.DealerInfoDetailActivity_Modify), R.drawable.selector_b_gr_01, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Each press toggles the state, so the same button acts as Modify and then as
				// Cancel.
				editMode = !editMode;
				setMode(editMode);
			}
		});
		dealerNameEdit = findViewById(R.id.edt_DealerInfoDetailActivity_DealerName);
		phoneNumberEdit = findViewById(R.id.edt_DealerInfoDetailActivity_PhoneNumber);
		phoneNumberEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		
		showBottomButton(getString(R.string.Common_Call), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button serves both states. setMode swaps its label, and this branch picks
				// the action from editMode at the moment of the click.
				if (editMode) {
					saveDealerInfo();
				} else {
					if (dealerInfo != null && !TextUtils.isEmpty(dealerInfo.getPhoneNum())) {
						Util.phoneCall(mContext, dealerInfo.getPhoneNum());
					}
				}
			}
		});
	}
	
	@Override
	public void initProcess() {
		setMode(editMode);
	}
	
	private void setMode(boolean isEditMode) {
		if (isEditMode) {
			changeCommonGNB_RightButton(getString(R.string.Common_Cancel), -1, false);
			changeBottomButton(getString(R.string.Common_Save));
			
			dealerNameEdit.changeViewMode(0);
			phoneNumberEdit.changeViewMode(0);
			
		} else {
			// Leaving edit mode refills both fields from dealerInfo, so Cancel discards typed
			// changes. dealerInfo itself is never changed on this screen.
			hideKeyboard();
			changeCommonGNB_RightButton(getString(R.string.Common_Modify), -1, true);
			changeBottomButton(getString(R.string.Common_Call));
			dealerNameEdit.changeViewMode(1);
			phoneNumberEdit.changeViewMode(1);
			if (dealerInfo != null) {
				dealerNameEdit.setContentText(dealerInfo.getDealerName());
				phoneNumberEdit.setContentText(dealerInfo.getPhoneNum());
			}
		}
		
	}
	
	private void saveDealerInfo() {
		// This value is the row key sent to updateDealerInfo. The list screen passes the same
		// getIndex value to deleteDealerInfo, so it is not a list position.
		int index = dealerInfo.getIndex();
		String dealerName = dealerNameEdit.getText();
		String phoneNumber = phoneNumberEdit.getText();
		
		// Same order as the add screen: the name is reported first, and the update happens only
		// once both fields are non-empty.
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
			updateDealerData(index, dealerName, phoneNumber);
		}
	}
	
	private void updateDealerData(int index, String name, String phoneNumber) {
		BluelinkModel.getInst(mContext).updateDealerInfo(index, name, phoneNumber);
		// Finishing returns to the list screen, which reloads in onResume, so the edited name and
		// number show there.
		finish();
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealerinfo_detail);
	}
}
