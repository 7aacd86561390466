package com.eltevia.bluelink_c.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RootingUtilTest {

    @Test
    public void hostPhoneIsNotRooted() {
        assertFalse(RootingUtil.isDeviceRooted());
    }
}
