/*
 * Shows a key shared with the current user as two tabs, one detail fragment per virtual key, and
 * lets the user rename the vehicle alias. The SharedKey arrives as JSON in the launching intent
 * and is parsed in getInitializeParameter. initFragmentSlave reads it to set the title and build
 * each fragment's arguments, so it needs that parse to have produced a key. The rename button
 * opens a dialog whose confirmed text is sent to the server; a successful rename updates the title
 * and makes back navigation return RESULT_OK.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obteria.keystoneapi.KeystoneException;
import com.obteria.keystoneapi.models.KeystoneCallback;
import com.obteria.keystoneapi.models.VirtualKey;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.DkcProtocolManager;
import com.eltevia.bluelink_c.network.RetrofitCallbackDkc;
import com.eltevia.bluelink_c.network.model.BleKeyAliasChangeRequest;
import com.eltevia.bluelink_c.network.model.DkcAliasChangeResponse;
import com.eltevia.bluelink_c.network.model.SharedKey;
import com.eltevia.bluelink_c.ui.dialog.CustomDialog;
import com.eltevia.bluelink_c.ui.widget.BlueLinkViewPager;
import com.eltevia.bluelink_c.ui.widget.FragmentViewPagerCtrl;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class BleGetSharedKeysDetailActivity extends BaseActivity_CommonGNB {
	private LinearLayout lin_BleKeySharingDetail;
	/**
	 * Intent extra holding the SharedKey as JSON; an absent or empty value leaves mSharedKey null.
	 */
	public final static String KEY_OWNER_GET_SHARED_KEY_JSON = "KEY_OWNER_GET_SHARED_KEY_JSON";
	private SharedKey mSharedKey;
	BleGetSharedKeyDetailFragment firstKeyFragment;
	BleGetSharedKeyDetailFragment secondKeyFragment;
	/**
	 * keyReName is the committed alias that is sent to the server. tempKeyReName follows the
	 * dialog text as it is typed and is copied into keyReName only on confirm.
	 */
	private String keyReName;
	private String tempKeyReName;
	ArrayList<Fragment> fragments;
	/**
	 * Set only after a successful alias change; onBackPressed uses it to decide whether to return
	 * RESULT_OK.
	 */
	boolean keyRenamed = false;
	FragmentViewPagerCtrl viewPagerCtrl;
	BlueLinkViewPager fragmentViewPager;
	private DkcProtocolManager dkcProtocolManager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_get_shared_key_detail);
	}

	@Override
	public void getInitializeParameter() {
		Intent intent = getIntent();
		if (intent != null) {
			String jsonData = intent.getStringExtra(KEY_OWNER_GET_SHARED_KEY_JSON);
			if (!TextUtils.isEmpty(jsonData)) {
				Logger.v(BleGetSharedKeysDetailActivity.class.getSimpleName(), "KeyJsonData=" + jsonData);
				mSharedKey = new Gson().fromJson(jsonData, SharedKey.class);
			}
		}

	}

	@Override
	public void initLayout() {
		lin_BleKeySharingDetail = (LinearLayout) findViewById(R.id.lin_BleKeySharingDetail_Slave);
		lin_BleKeySharingDetail.setVisibility(View.VISIBLE);
		findViewById(R.id.view_CollapseInnerView_UnderLine).setVisibility(View.GONE);

		initFragmentSlave();
	}

	@Override
	public void initProcess() {
		dkcProtocolManager = DkcProtocolManager.getInstance();
	}

	private void initFragmentSlave() {
		firstKeyFragment = new BleGetSharedKeyDetailFragment();
		secondKeyFragment = new BleGetSharedKeyDetailFragment();
		VirtualKey virtualKeyFirst = mSharedKey.getVirtualKey1();
		VirtualKey virtualKeySecond = mSharedKey.getVirtualKey2();

		String keyAlias = mSharedKey.getVehicleAlias();
		// A missing alias shows the empty placeholder string as the title.
		if(TextUtils.isEmpty(keyAlias)) keyAlias = mContext.getString(R.string.val_empty);
		setTitleText(keyAlias);

		// A fragment gets arguments only when its key exists, and a fragment without them shows
		// its no-data panel. Both tabs therefore always exist, even when only one key is present.
		if (virtualKeyFirst != null) {
			String virtualKeyFirstData = new Gson().toJson(virtualKeyFirst, VirtualKey.class);
			if (!TextUtils.isEmpty(virtualKeyFirstData)) {
				Logger.i(BleGetSharedKeysDetailActivity.class.getSimpleName(), "virtualKeyFirst=" + virtualKeyFirstData);
				firstKeyFragment.setArguments(getExtraBundle(virtualKeyFirstData));
			}
		}

		if (virtualKeySecond != null) {
			String virtualKeyFirstData = new Gson().toJson(virtualKeySecond, VirtualKey.class);
			if (!TextUtils.isEmpty(virtualKeyFirstData)) {
				Logger.i(BleGetSharedKeysDetailActivity.class.getSimpleName(), "VirtualKeySecond=" + virtualKeyFirstData);
				secondKeyFragment.setArguments(getExtraBundle(virtualKeyFirstData));
			}
		}

		String btnText = getString(R.string.BleManageSharedKeyActivity_Rename);

		setCommonGNB_RightButton(btnText, R.drawable.selector_b_gr_01, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				renamePopup();
			}
		});

		fragments = new ArrayList<>();
		fragments.add(firstKeyFragment);
		fragments.add(secondKeyFragment);

		ArrayList<String> titles = new ArrayList<>();
		// Both tab titles come from one format string, filled with the numbers 1 and 2.
		titles.add(getString(R.string.BleManageSharedKeyActivity_KeyInfo, 1));
		titles.add(getString(R.string.BleManageSharedKeyActivity_KeyInfo, 2));
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
		fragmentViewPager = (BlueLinkViewPager) findViewById(R.id.fragmentViewPager);
		fragmentViewPager.setPagingEnabled(false);

		viewPagerCtrl = new FragmentViewPagerCtrl(fragmentViewPager, getSupportFragmentManager(), fragments, titles, tabLayout);
		viewPagerCtrl.setOnPageSelectedListener(new FragmentViewPagerCtrl.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				// The bottom button shows only on the first tab.
				if (position == 0){ // KeyInfo1
					showBottomButton();
				} else{            // KeyInfo2
					hideBottomButton();
				}
			}
		});

	}

	/**
	 * Builds the argument bundle the detail fragment reads: the key JSON, the vehicle model name
	 * as the car name, and the owner's name and user ID as the name and email. The model name and
	 * owner name fall back to the empty placeholder, while the user ID is passed as it is.
	 */
	private Bundle getExtraBundle(String virtualKeyFirstData) {
		Bundle bundle = new Bundle();
		bundle.putString(BleGetSharedKeyDetailFragment.VirtualKeyJsonData, virtualKeyFirstData);
		String vehicleModelNm = mSharedKey.getVehicleModelNm();
		if (TextUtils.isEmpty(vehicleModelNm)){
			vehicleModelNm = mContext.getString(R.string.val_empty);
		}
		String ownerName = mSharedKey.getOwnerUserInfo().getUserName();
		if (TextUtils.isEmpty(ownerName)){
			ownerName = mContext.getString(R.string.val_empty);
		}
		bundle.putString(BleGetSharedKeyDetailFragment.EXTRA_CAR_NAME, vehicleModelNm);
		bundle.putString(BleGetSharedKeyDetailFragment.EXTRA_OWNER_NAME, ownerName);
		bundle.putString(BleGetSharedKeyDetailFragment.EXTRA_OWNER_EMAIL, mSharedKey.getOwnerUserInfo().getUserId());

		return bundle;
	}

	private void changeKeyAlias() {

		// The request combines the device ID, the user ID stored under selectedUserID, the new
		// alias and the shared key's asset ID.
		BleKeyAliasChangeRequest mRequest = new BleKeyAliasChangeRequest();
		mRequest.setDeviceId(keystoneManager.getDeviceID());
		mRequest.setUserId(preferenceUtil.getPreference("selectedUserID"));
		mRequest.setVehicleAlias(keyReName);
		mRequest.setVirtualKeyAssetID(mSharedKey.virtualKeyAssetId);

		startProgress(R.string.connect);

		dkcProtocolManager.changeKeyAlias(mRequest, new RetrofitCallbackDkc<DkcAliasChangeResponse>(this, true) {
			@Override
			public void onFailure(Call<DkcAliasChangeResponse> call, Throwable t) {
				// Both callbacks end the progress before delegating to super, so the progress
				// closes whatever the outcome.
				endProgress();
				super.onFailure(call, t);
			}

			@Override
			public void onResponse(Call<DkcAliasChangeResponse> call, Response<DkcAliasChangeResponse> response) {
				endProgress();
				super.onResponse(call, response);

				// Only 200 and 204 count as success; any other code leaves the title and
				// keyRenamed unchanged.
				if ((response.code() == 200) || (response.code() == 204)) {
					keyRenamed = true;
					setTitleText(keyReName);
				}
			}
		});
	}


	private void renamePopup() {
		Util.customViewDialog(mContext, R.layout.customdialog_rename, new CustomDialog.OnCustomInitialize() {
					@Override
					public void onInitialize(View view, CustomDialog customDialog) {

						LinearLayout lin_CustomDialog_Close = (LinearLayout) view.findViewById(R.id.lin_CustomDialog_Close);
						EditText edt_CustomDialog_RenameKey = (EditText) view.findViewById(R.id.edt_CustomDialog_RenameKey);
						// keyReName is null until the first confirmed rename, which leaves the
						// field empty.
						edt_CustomDialog_RenameKey.setText(keyReName);
						edt_CustomDialog_RenameKey.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								tempKeyReName = s.toString();
							}
						});
						lin_CustomDialog_Close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customDialog.dismiss();
							}
						});


						edt_CustomDialog_RenameKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus){
									// Focusing the field clears it, so the new alias is typed in
									// full rather than edited from the old one.
									edt_CustomDialog_RenameKey.setText("");
								}
							}
						});


					}
				}, getString(R.string.Common_Cancel), getString(R.string.Common_Confirm), null, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An empty entry is ignored: no request is sent and keyReName keeps its
						// value.
						if (!TextUtils.isEmpty(tempKeyReName)) {
							keyReName = tempKeyReName;
							changeKeyAlias();
						}
					}
				}
				, false
		);

	}

	private void revokeKey(VirtualKey key_one) {
		startProgress("Revoke Key");
		// The revoke targets the key's user and asset IDs. On error the progress closes and the
		// failure is only logged.
		keystoneManager.revokeUserKey(key_one.user.id, key_one.asset.id, new KeystoneCallback<String[]>() {
			@Override
			public void Error(KeystoneException e) {
				endProgress();
				Logger.d("BleGetSharedKeysDetailActivity", "Revoke Fail");
			}

			@Override
			public void Success(String[] strings) {
				endProgress();
				confirmDialog(getString(R.string.BleMyKeysDetailActivity_SuccessRevoke), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// setResult and finish are posted to the UI thread once the user confirms
						// the success dialog.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {

		// After a rename the caller receives RESULT_OK; otherwise the default back handling
		// applies.
		if (keyRenamed) {
			setResult(RESULT_OK);
			finish();
		} else {
			super.onBackPressed();
		}
	}

}
