package com.eltevia.bluelink_c.dealer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.dealer.DealerInfoListActivity;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealerBookTest {

    @Test
    public void probe() {
        PreferenceUtil.getInstance(AppDriver.app()).setPreference("selectedVin", "TESTVIN0000000001");
        Activity list = Robolectric.buildActivity(DealerInfoListActivity.class).setup().get();
        AppDriver.idle();
        System.out.println(AppDriver.screen(list));
        list.findViewById(R.id.btn_CommonGNB_Right).performClick();
        Activity add = AppDriver.next(list);
        System.out.println(AppDriver.screen(add));
    }
}
