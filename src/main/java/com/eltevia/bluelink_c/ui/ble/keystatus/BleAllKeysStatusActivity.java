/*
 * Hosts two tabbed pages, the user's own keys first and received shared keys second, switched
 * through FragmentViewPagerCtrl with swiping turned off. The starting tab comes from the
 * KEY_SHOW_INDEX extra and defaults to 0, and the bottom button shows only while page 0 is
 * selected.
 */
package com.eltevia.bluelink_c.ui.ble.keystatus;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.widget.BlueLinkViewPager;
import com.eltevia.bluelink_c.ui.widget.FragmentViewPagerCtrl;
import com.eltevia.bluelink_c.ui_new.BaseActivity_CommonGNB;
import com.eltevia.bluelink_c.util.Logger;

import java.util.ArrayList;

public class BleAllKeysStatusActivity extends BaseActivity_CommonGNB
{

	/**
	 * Intent extra key for the tab to open with: 0 is the own-keys page and 1 the shared-keys
	 * page, following the order fragmentList is filled in.
	 */
	public static String KEY_SHOW_INDEX = "KEY_SHOW_INDEX";

	private BleGetShareKeysFragment getSharedKeysFragment;
	private BleMyKeysFragment myKeysFragment;
	private BlueLinkViewPager fragmentViewPager;
	private ArrayList<Fragment> fragmentList;
	private FragmentPagerAdapter adapter;
	private FragmentViewPagerCtrl mViewPagerCtrl;
	private int showIndex = 0;


	@Override
	public void getInitializeParameter() {
		// initFragment reads showIndex to pick the first tab, so this must run before initLayout.
		this.showIndex = getIntent().getIntExtra(KEY_SHOW_INDEX, 0);
	}

	@Override
	public void initLayout() {
		this.setTitleText(this.getString(R.string.BaseActivity_AllKeysStatus));
		this.findViewById(R.id.view_CollapseInnerView_UnderLine).setVisibility(View.GONE);

		this.initFragment();
	}

	@Override
	public void initProcess() {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_key_list);
	}


	private void initFragment()
	{

		myKeysFragment = new BleMyKeysFragment();
		getSharedKeysFragment = new BleGetShareKeysFragment();

		fragmentList = new ArrayList<>();
		// List order fixes page positions, and the title list below must be filled in the same
		// order so each tab label matches its page.
		fragmentList.add(myKeysFragment);
		fragmentList.add(getSharedKeysFragment);

		ArrayList<String> mTitleList = new ArrayList<String>();
		mTitleList.add(getString(R.string.title_my_keys));
		mTitleList.add(getString(R.string.title_get_shared_keys));

		TabLayout tabLayout = findViewById(R.id.tablayout);
		fragmentViewPager = findViewById(R.id.fragmentViewPager);
		// User Swipe On Off
		fragmentViewPager.setPagingEnabled(false);
		mViewPagerCtrl = new FragmentViewPagerCtrl(fragmentViewPager, getSupportFragmentManager(), fragmentList, mTitleList, tabLayout);
		mViewPagerCtrl.setOnPageSelectedListener(new FragmentViewPagerCtrl.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 is the own-keys page, the only page that shows the bottom button.
				if (position == 0){
					Logger.e(getClass().getSimpleName(), "setOnPageSelectedListener position="+ position);
					showBottomButton();
				}else{
					Logger.e(getClass().getSimpleName(), "setOnPageSelectedListener position="+ position);
					hideBottomButton();
				}

			}
		});

		Logger.v(BleAllKeysStatusActivity.class.getSimpleName(), "showIndex=" + showIndex);
		// The page listener is registered first, so it is already in place when the starting page
		// is chosen.
		mViewPagerCtrl.setCurrentItem(showIndex);
		// Both touch listeners return false, so touches are not consumed and go on to the views'
		// normal handling.
		findViewById(R.id.collapsing_toolbar_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
		rel_BaseActivityInnerScrollLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return false;
			}
		});
	}
}
