/*
 * Drives the find-my-car screen from the main menu and checks where the app puts the car on the
 * Baidu map and what it hands to the two navigation apps. findCar is the shared entry for the
 * account-server tests: it signs in, optionally zeroes the car's reported coordinates, taps the
 * bottom button, declines any dialog and enters the PIN. The legacy test follows the same path
 * with a six-digit PIN. It sets the location type to 2 and expects the marker at the BD-09
 * conversion of the reported point. Any test that edits the server's car record puts the edited
 * fields back in a finally block.
 */
package com.eltevia.bluelink_c.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordTransform;
import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.remote.Car;
import com.eltevia.bluelink_c.ui_new.MainActivity;
import com.eltevia.bluelink_c.ui_new.MainMenuActionEnum;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Find my car on the account server: the car's reported position on the map, handed to navigation. */
@RunWith(RobolectricTestRunner.class)
public class FindMyCarTest {

    @Test
    public void carPositionIsMarkedAndHandedToNavigation() {
        Activity find = findCar(false);
        MapView map = find.findViewById(R.id.mapview);
        // The marker is added asynchronously once the location arrives, so reading overlay 0
        // before this wait could throw an index error.
        assertTrue(AppDriver.await(() -> map.getMap().getOverlays().size() > 0));
        // The account server reports type 0 (not converted on the second-generation path).
        LatLng pin = ((Marker) map.getMap().getOverlays().get(0)).getPosition();
        // A 1e-9 tolerance means the marker must carry the server's reported value unconverted.
        assertEquals(39.9087, pin.latitude, 1e-9);
        assertEquals(116.3975, pin.longitude, 1e-9);

        AppDriver.tap(find, R.id.lin_FindMyCarActivity_BaiduMap);
        Intent baidu = shadowOf(find).getNextStartedActivity();
        // The data string is also the failure message, so a mismatch prints the whole URI.
        assertTrue(baidu.getDataString(), baidu.getDataString().contains("location=39.9087,116.3975"));
        AppDriver.tap(find, R.id.lin_FindMyCarActivity_AMap);
        Intent amap = shadowOf(find).getNextStartedActivity();
        // The AMap intent expects GCJ-02, so the BD-09 pin is converted back. The expected text
        // uses the double's own string form, so rounding in the app would fail this check.
        LatLng gcj = CoordTransform.bd09ToGcj02(pin);
        assertTrue(amap.getDataString(), amap.getDataString().contains("lat=" + gcj.latitude + "&lon=" + gcj.longitude));
    }

    @Test
    public void aCarWithoutAPositionIsNotMarked() {
        try {
            Activity find = findCar(true);
            MapView map = find.findViewById(R.id.mapview);
            // The screen text is awaited first because the "no position" notice appears
            // asynchronously, like the marker in the other test.
            assertTrue(AppDriver.await(() -> AppDriver.screen(find).contains(find.getString(R.string.gps_disable_noti_02))));
            // Coordinates of 0/0 must yield no marker at all.
            assertEquals(0, map.getMap().getOverlays().size());
        } finally {
            // the stand-in's state lives on in this JVM
            JsonObject location = Car.record("c-2001").getAsJsonObject("location");
            // Restores the exact values that carPositionIsMarkedAndHandedToNavigation asserts.
            location.addProperty("lat", 39.9087);
            location.addProperty("lon", 116.3975);
        }
    }

    @Test
    public void legacyCarFinderPositionIsConvertedAndMarked() {
        // The legacy sign-in uses a six-digit PIN ("123456"), where the account server takes
        // "1234".
        MainActivity main = Car.mainLegacy();
        JsonObject location = Car.record("c-2001").getAsJsonObject("location");
        try {
            location.addProperty("type", 2); // the car reports GCJ-02, which the app turns into BD-09
            Car.bottom(main, MainMenuActionEnum.FIND_MY_CAR);
            Activity find = AppDriver.awaitNext(main);
            if (AppDriver.dialog() != null) {
                AppDriver.answer(false);
            }
            Car.rightPin(find, "123456");
            MapView map = find.findViewById(R.id.mapview);
            assertTrue(AppDriver.screen(find), AppDriver.await(() -> map.getMap().getOverlays().size() > 0));
            LatLng pin = ((Marker) map.getMap().getOverlays().get(0)).getPosition();
            // The expected point comes from the same library conversion rather than hard-coded
            // numbers, so only the app's choice of conversion is tested.
            LatLng bd = CoordTransform.gcj02ToBd09(new LatLng(39.9087, 116.3975));
            assertEquals(bd.latitude, pin.latitude, 1e-9);
            assertEquals(bd.longitude, pin.longitude, 1e-9);
        } finally {
            // Type 0 is restored so that later account-server tests see the position unconverted.
            location.addProperty("type", 0);
        }
    }

    /**
     * With noPosition true, the record is edited before the screen opens, so the app's first fetch
     * already sees zero coordinates.
     */
    private static Activity findCar(boolean noPosition) {
        MainActivity main = Car.mainAccount("c-2001");
        if (noPosition) {
            JsonObject location = Car.record("c-2001").getAsJsonObject("location");
            location.addProperty("lat", 0);
            location.addProperty("lon", 0);
        }
        Car.bottom(main, MainMenuActionEnum.FIND_MY_CAR);
        Activity find = AppDriver.awaitNext(main);
        // A dialog appears only in some runs; answer(false) taps its left button.
        if (AppDriver.dialog() != null) {
            AppDriver.answer(false); // Bluetooth stays off
        }
        // rightPin waits for the PIN screen to finish and passes its result back to the find
        // screen, which then loads the position.
        Car.rightPin(find, "1234");
        return find;
    }
}
