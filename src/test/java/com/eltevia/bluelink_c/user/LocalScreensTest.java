/*
 * Opens screens that these checks run without any server: each is built from its intent, and its
 * views are read or clicked directly. Results are checked on the views or in preferences through
 * PreferenceUtil and Util. The QR test decodes the drawn bitmap with ZXing to compare its text.
 * The hidden-menu test reaches its screen by clicking another screen's logo.
 */
package com.eltevia.bluelink_c.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.ble.RegisterVehicleActivity;
import com.eltevia.bluelink_c.ui.ble.VirtualKeyManageActivity;
import com.eltevia.bluelink_c.ui.etc.HiddenMenuActivity;
import com.eltevia.bluelink_c.ui.user.CustomerNotificationActivity;
import com.eltevia.bluelink_c.ui.user.MyQRCodeActivity;
import com.eltevia.bluelink_c.ui_new.RegistVinActivity;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens that work on local state only: QR code, key management, VIN form, notices, hidden menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Creates, starts and resumes the activity and gives its window focus. AppDriver.idle then
        // runs pending work so the first assertions see the drawn screen.
        T a = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
        AppDriver.idle();
        return a;
    }

    private static String decode(Bitmap b) throws Exception {
        // Needs one int per pixel, so a 300×300 bitmap needs 90,000. ZXing turns the ARGB values
        // into luminance, and its decode throws if it finds no code.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** The text of the QR code that a MyQRCodeActivity shows, once drawn. */
    static String shownCode(Activity a) throws Exception {
        ImageView img = a.findViewById(R.id.img_MyQrCode);
        // Waits for a BitmapDrawable, since the cast below fails on any other drawable.
        assertTrue(AppDriver.await(() -> img.getDrawable() instanceof BitmapDrawable));
        return decode(((BitmapDrawable) img.getDrawable()).getBitmap());
    }

    @Test
    public void myQrCodeShowsTheUsersCodeAndKeepsIt() throws Exception {
        PreferenceUtil.getInstance(AppDriver.app()).setPreference("selectedUserID", "driver1@example.com");
        assertEquals("driver1@example.com", shownCode(open(MyQRCodeActivity.class, new Intent(AppDriver.app(), MyQRCodeActivity.class))));
        // the second opening shows the saved image
        MyQRCodeActivity again = open(MyQRCodeActivity.class, new Intent(AppDriver.app(), MyQRCodeActivity.class));
        // There is no wait here, so the second screen's drawable must already be a bitmap when
        // open returns.
        ImageView img2 = again.findViewById(R.id.img_MyQrCode);
        assertEquals("driver1@example.com", decode(((BitmapDrawable) img2.getDrawable()).getBitmap()));
    }

    @Test
    public void virtualKeyManageSwitchesBetweenKeyAndNoKey() {
        VirtualKeyManageActivity a = open(VirtualKeyManageActivity.class, new Intent(AppDriver.app(), VirtualKeyManageActivity.class));
        View exist = a.findViewById(R.id.lin_VirtualKeyManageActivity_KeyExist);
        View none = a.findViewById(R.id.lin_VirtualKeyManageActivity_KeyNoExist);
        // Without a key only the no-key panel shows. Requesting a key swaps the panels, and
        // opening my sharing status hides the key panel again.
        assertEquals(View.GONE, exist.getVisibility());
        assertEquals(View.VISIBLE, none.getVisibility());
        a.findViewById(R.id.btn_VirtualKeyManageActivity_requestKey).performClick();
        assertEquals(View.VISIBLE, exist.getVisibility());
        assertEquals(View.GONE, none.getVisibility());
        a.findViewById(R.id.lin_VirtualKeyManageActivity_MySharingStatus).performClick();
        assertEquals(View.GONE, exist.getVisibility());
    }

    @Test
    public void registVinShowsTheSignedInUser() {
        PreferenceUtil.getInstance(AppDriver.app()).setPreference("selectedUserID", "driver1@example.com");
        RegistVinActivity a = open(RegistVinActivity.class, new Intent(AppDriver.app(), RegistVinActivity.class));
        assertTrue(AppDriver.screen(a), AppDriver.screen(a).contains("[driver1@example.com]"));
    }

    @Test
    public void customerNotificationsListAndExpand() {
        CustomerNotificationActivity a = open(CustomerNotificationActivity.class, new Intent(AppDriver.app(), CustomerNotificationActivity.class));
        ListView list = a.findViewById(R.id.lst_customerNotification);
        assertEquals(20, list.getAdapter().getCount());
        // getView with no view to reuse builds a new row each time. The row is therefore rebuilt
        // after the click to read the expanded state from the adapter, and its detail text must
        // include "2018".
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.lin_Item_CustomerNotification_detail).getVisibility());
        list.performItemClick(row, 0, 0);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lin_Item_CustomerNotification_detail).getVisibility());
        assertTrue(AppDriver.texts(row), AppDriver.texts(row).contains("2018"));
    }

    @Test
    public void hiddenMenuOpensOnTwentyTapsAndStoresSwitches() {
        Activity reg = open(RegisterVehicleActivity.class, new Intent(AppDriver.app(), RegisterVehicleActivity.class));
        // Nineteen logo clicks must start nothing, and the twentieth opens the hidden menu. Each
        // checkbox click is stored at once: SUV in the hidden-menu data and the QR send switch as
        // the string "true". A freshly opened menu then shows SUV checked.
        for (int i = 0; i < 19; i++) {
            reg.findViewById(R.id.id_logo).performClick();
        }
        assertEquals(null, org.robolectric.Shadows.shadowOf(reg).peekNextStartedActivity());
        reg.findViewById(R.id.id_logo).performClick();
        Activity menu = AppDriver.next(reg);
        assertTrue(menu instanceof HiddenMenuActivity);
        CheckBox suv = menu.findViewById(R.id.chk_HiddenMenu_SUV);
        assertFalse(suv.isChecked());
        suv.performClick();
        assertTrue(Util.getHiddenMenuPreferencesData(AppDriver.app()).isSUV);
        CheckBox qr = menu.findViewById(R.id.chk_HiddenMenu_QRCodeSendButton);
        qr.performClick();
        assertEquals("true", PreferenceUtil.getInstance(AppDriver.app()).getPreference(HiddenMenuActivity.KEY_QRCODE_SEND_BUTTON));
        // reopened, the menu shows what was stored
        Activity again = open(HiddenMenuActivity.class, new Intent(AppDriver.app(), HiddenMenuActivity.class));
        assertTrue(((CheckBox) again.findViewById(R.id.chk_HiddenMenu_SUV)).isChecked());
    }
}
