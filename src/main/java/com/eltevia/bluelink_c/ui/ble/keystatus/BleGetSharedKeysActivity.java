/*
 * Hosts the list of keys shared with the user: initLayout sets the title, hides the header
 * underline and places a BleGetShareKeysFragment in the fragment_get_shared_keys container.
 * getInitializeParameter and initProcess do nothing here.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;

public class BleGetSharedKeysActivity extends BaseActivity_CommonGNB {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_get_shared_keys);
	}

	@Override
	public void getInitializeParameter() {
	}

	@Override
	public void initLayout() {
		setTitleText(getString(R.string.title_get_shared_keys));
		findViewById(R.id.view_CollapseInnerView_UnderLine).setVisibility(View.GONE);
		initFragment();
	}

	@Override
	public void initProcess() {
	}

	private void initFragment() {
		BleGetShareKeysFragment getSharedKeySelectFragment = new BleGetShareKeysFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already in the container, so running initLayout again
		// does not stack copies.
		fragmentTransaction.replace(R.id.fragment_get_shared_keys, getSharedKeySelectFragment );
		fragmentTransaction.commit();
	}

}
