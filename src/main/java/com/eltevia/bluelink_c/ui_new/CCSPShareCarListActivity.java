/*
 * Shows the signed-in user's vehicles in two tabs: vehicles they own and vehicles shared with
 * them. initProcess starts getCCSPCars, which builds an authorization header from stored
 * preferences and requests the vehicle list. A successful response is split into two lists, stored
 * as counts in preferences, and handed to initFragment, which builds one ShareListFragment per
 * list inside a ViewPager linked to a TabLayout. An expired token triggers a refresh and a retry,
 * unless the stored token time is under five minutes old.
 */
package com.eltevia.bluelink_c.ui_new;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.network.RetrofitCallbackCustom;
import com.eltevia.bluelink_c.network.model.CCSPCar;
import com.eltevia.bluelink_c.network.model.CCSPCarsResponse;
import com.eltevia.bluelink_c.network.model.CCSPShareCar;
import com.eltevia.bluelink_c.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 차량 전체 보기 액티비티
 */
public class CCSPShareCarListActivity extends BaseActivity_CommonGNB {

    /**
     * Intent extra holding the tab index to open first; 0 (owned vehicles) if absent.
     */
    public static final String KEY_SELECTED_TAB = "KEY_SELECTED_TAB";
    private ViewPager viewPager;
    private TabLayout tab_keys;
    private ArrayList<Fragment> mFragments;

    /**
     * Filled by successResponse and passed to the first tab's fragment.
     */
    private ArrayList<CCSPShareCar> ccspMyCars = new ArrayList<>();
    /**
     * Filled by successResponse and passed to the second tab's fragment.
     */
    private ArrayList<CCSPShareCar> ccspSharedCars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccspshare_car_list);
    }

    @Override
    public void getInitializeParameter() {

    }

    /**
     * Looks up the pager and tabs that initFragment later fills; initFragment needs both to be
     * set.
     */
    @Override
    public void initLayout() {
        setTitleText(getString(R.string.BaseActivity_AllKeysStatus));
        viewPager = findViewById(R.id.viewPager);
        tab_keys = findViewById(R.id.tab_keys);

    }

    @Override
    public void initProcess() {
        getCCSPCars();
    }

    /**
     * CCSP 차량 목록을 가져온다
     */
    private void getCCSPCars() {
        startProgress(R.string.connect);

        // The header is the token type, a space, then the access token.
        final String ccspTokenType = preferenceUtil.getPreference("ccspTokenType");
        final String ccspUserId = preferenceUtil.getPreference("selectedUserID");
        final String authorization = ccspTokenType + " " + preferenceUtil.getPreference("ccspAccessToken");

        ccspAccountManager.getCars(authorization, ccspUserId, new RetrofitCallbackCustom<CCSPCarsResponse>(mContext,
                new RetrofitCallbackCustom.ResponseListener<CCSPCarsResponse>() {
                    @Override
                    public void errorResponse(int statusCode, String body) {
                        endProgress();
                    }

                    @Override
                    public void networkFail() {
                        endProgress();
                    }

                    @Override
                    public void needRefreshToken(int code, CCSPCarsResponse body) {
                        Date tokenEndDate = new Date();

                        // A missing token time counts as 0, so timeDiff becomes the full current
                        // epoch time and the refresh branch is taken.
                        long tokenTime = Long.parseLong(preferenceUtil.getPreference("ccspTokenTime", "0"));
                        long timeDiff = (tokenEndDate.getTime() - tokenTime);

                        Logger.d("timeDiff =" + timeDiff);
                        // 1000 * 60 * 5 = 300000 ms, i.e. five minutes. A token stored less than
                        // this long ago is treated as a server fault and the app's activities are
                        // closed rather than refreshing again.
                        if (timeDiff < (1000 * 60 * 5)) {
                            confirmDialog(getString(R.string.network_unknown_server_error), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishAffinity();
                                }
                            });
                        } else {
                            refreshToken(new OnTokenRefreshListener() {
                                @Override
                                public void onTokenRefreshSuccess() {
                                    // Retries the whole request with the new token; the lists are
                                    // still empty at this point because only successResponse fills
                                    // them.
                                    getCCSPCars();
                                }
                            });
                        }
                    }

                    @Override
                    public void successResponse(int statusCode, CCSPCarsResponse body) {
                        endProgress();
                        if (body != null) {
                            int myCCSPCount = 0;
                            int sharedCCSPCount = 0;

                            List<CCSPCar> vehicles = body.getVehicles();
                            if (vehicles != null) {
                                for (CCSPCar car : body.getVehicles()) {
                                    // Grant type 1 marks an owned vehicle; every other value goes
                                    // to the shared list.
                                    if (car.carGrantType == 1) { //내차
                                        myCCSPCount++;
                                        ccspMyCars.add(new CCSPShareCar(car.carId, car.carName, car.createDate, car.licensePlateNum));
                                    } else { //공유 받은 차량
                                        sharedCCSPCount++;
                                        ccspSharedCars.add(new CCSPShareCar(car.carId, car.carName, car.createDate, car.licensePlateNum));
                                    }
                                }
                                // Tabs are built only when the vehicle list is present; a null
                                // list leaves the screen empty but still stores zero counts below.
                                initFragment();
                            }

                            preferenceUtil.setPreference("MyCCSPCount", myCCSPCount);
                            preferenceUtil.setPreference("SharedCCSPCount", sharedCCSPCount);
                        } else {
                            confirmDialog(getString(R.string.SelectVehicleActivity_DataError), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        }
                    }
                }));
    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        mFragments.add(ShareListFragment.newInstance(ccspMyCars, false));
        // Order matters: index 0 is owned vehicles and index 1 is shared vehicles, matching the
        // tab titles and KEY_SELECTED_TAB.
        mFragments.add(ShareListFragment.newInstance(ccspSharedCars, true));

        ShareListPager shareListPager =
                new ShareListPager(getSupportFragmentManager(), mFragments); // 뷰페이저에 부착할 PagerAdapter 생성
        viewPager.setAdapter(shareListPager);

        // Fills the tabs from the pager adapter, so titles must be set after this call.
        tab_keys.setupWithViewPager(viewPager, true);

        setupTabLayout();

        int selectedTab = getIntent().getIntExtra(KEY_SELECTED_TAB, 0);
        // The intent's index must name an existing tab; getTabAt returns null for an out-of-range
        // index.
        tab_keys.getTabAt(selectedTab).select();

    }

    private void setupTabLayout() {
        // 탭의 타이틀 지정
        tab_keys.getTabAt(0).setText(R.string.BaseActivity_TitleMyCar);
        tab_keys.getTabAt(1).setText(R.string.shared_car_list);
    }
}
