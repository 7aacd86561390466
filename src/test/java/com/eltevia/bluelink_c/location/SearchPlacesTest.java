/*
 * Tests nearby and city place search on screens built directly with Robolectric, not opened from
 * the main menu. LocationClient.setFixedLocation pins the phone's position for the nearby search,
 * and @After clears it. search types a keyword and taps the search row. tapMarker fires the map's
 * marker listener and then the info window's listener, standing in for the user's two taps.
 * Results and details are read back as text from the detail panel, where AppDriver.texts renders
 * each text in brackets. The send-to-car test checks the entry that the server records.
 */
package com.eltevia.bluelink_c.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.eltevia.bluelink_c.AppDriver;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.location.SearchCityActivity;
import com.eltevia.bluelink_c.ui.location.SearchNearbyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import stubserver.StubServer;

import java.util.List;

/** Place search around the map centre and in a city, on the map stand-in's place list. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlacesTest {

    @After
    public void clearLocation() {
        // Without this, a fixed position would carry into later tests in the same JVM.
        LocationClient.clearFixedLocation();
    }

    /** Gas stations around Dongdan, Beijing (where the phone stands): the search screen with their pins. */
    private static Activity gasStations() {
        // The fix must be set before the activity is built so its start-up location request sees
        // it.
        LocationClient.setFixedLocation(39.9075, 116.4115, 40);
        Activity search = Robolectric.buildActivity(SearchNearbyActivity.class).setup().get();
        // Lets the activity's start-up work settle before the search is typed.
        AppDriver.idle();
        search(search, R.id.edt_SearchNearbyActivity_Search, R.id.lin_SearchNearbyActivity_Search, "加油站");
        return search;
    }

    @Test
    public void nearbySearchMarksMatchesAndATapShowsTheDetailsInThePanel() {
        Activity search = gasStations();
        List<Overlay> pins = map(search, R.id.mapView_SearchNearByActivity).getOverlays();
        // Dongdan, Jianguomen and Xidan gas stations lie within 5 km; the airport road one does not.
        assertEquals(3, pins.size());

        // Pin 0 is taken to be the Dongdan station, which the panel text then confirms.
        tapMarker(search, R.id.mapView_SearchNearByActivity, (Marker) pins.get(0));
        assertEquals(View.VISIBLE, search.findViewById(R.id.lin_SearchNearbyActivity_Detail).getVisibility());
        String panel = AppDriver.texts(search.findViewById(R.id.lin_SearchNearbyActivity_Detail));
        assertTrue(panel, panel.contains("[东单加油站] [(010)65100001] [北京市东城区东单北大街1号]"));
        // The details show in place; tapping opens no new activity.
        assertNull(AppDriver.next(search));
    }

    @Test
    public void sendToCarHandsThePlaceToTheSelectedCar() {
        // Signing in first gives the app a selected car (c-2001), whose VIN appears as carid
        // below.
        AppDriver.toMainAccount("driver1@example.com", "Drive123", "c-2001");
        Activity search = gasStations();
        Marker nearest = (Marker) map(search, R.id.mapView_SearchNearByActivity).getOverlays().get(0);
        tapMarker(search, R.id.mapView_SearchNearByActivity, nearest);

        // Taking the size first lets get(before) read the entry that this click adds, whatever
        // earlier tests left.
        int before = StubServer.store().sentToCar.size();
        search.findViewById(R.id.btn_SearchNearbyActivity_SendToMyCar).performClick();
        String done = search.getString(R.string.success_send_to_car);
        // The success toast is awaited because sending is asynchronous.
        assertTrue(AppDriver.await(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        JsonObject sent = StubServer.store().sentToCar.get(before);
        assertEquals("TESTVIN0000000001", sent.get("carid").getAsString());
        assertEquals("bj-0001", sent.get("uid").getAsString()); // the stand-in's id of 东单加油站
    }

    @Test
    public void searchesWithoutKeywordOrMatchesSayWhy() {
        LocationClient.setFixedLocation(39.9075, 116.4115, 40);
        Activity search = Robolectric.buildActivity(SearchNearbyActivity.class).setup().get();
        AppDriver.idle();
        // An empty keyword brings up a prompt dialog instead of a search.
        search(search, R.id.edt_SearchNearbyActivity_Search, R.id.lin_SearchNearbyActivity_Search, "");
        assertTrue(AppDriver.screen(search).contains(search.getString(R.string.enter_search_term)));
        // The dialog is dismissed so the next screen() reads the search screen itself.
        AppDriver.dialog().dismiss();
        search(search, R.id.edt_SearchNearbyActivity_Search, R.id.lin_SearchNearbyActivity_Search, "swimming pool");
        assertTrue(AppDriver.screen(search).contains(search.getString(R.string.no_search_result)));
        // A search with no matches must leave the map without pins.
        assertEquals(0, map(search, R.id.mapView_SearchNearByActivity).getOverlays().size());

        Activity city = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        AppDriver.idle();
        ((EditText) city.findViewById(R.id.edt_SearchCityActivity_City)).setText("hotel");
        // The field with the id ending City takes the keyword here. With the field ending States
        // still empty, the screen asks for a city name.
        city.findViewById(R.id.lin_SearchCityActivity_Search).performClick();
        assertTrue(AppDriver.screen(city).contains(city.getString(R.string.enter_city_name)));
        AppDriver.dialog().dismiss();
        ((EditText) city.findViewById(R.id.edt_SearchCityActivity_States)).setText("Shanghai");
        city.findViewById(R.id.lin_SearchCityActivity_Search).performClick();
        // Idling lets the city search's results reach the map before the overlays are read.
        AppDriver.idle();
        List<Overlay> pins = map(city, R.id.mapview).getOverlays();
        // Shanghai with "hotel" must give exactly one pin.
        assertEquals(1, pins.size());
        tapMarker(city, R.id.mapview, (Marker) pins.get(0));
        // The city screen reuses the nearby screen's detail-panel id.
        assertTrue(AppDriver.texts(city.findViewById(R.id.lin_SearchNearbyActivity_Detail)).contains("[外滩酒店]"));
        assertNull(AppDriver.next(city));
    }

    /**
     * Idles after the click so results or dialogs are in place when the caller inspects the
     * screen.
     */
    private static void search(Activity activity, int field, int button, String keyword) {
        ((EditText) activity.findViewById(field)).setText(keyword);
        activity.findViewById(button).performClick();
        AppDriver.idle();
    }

    private static BaiduMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    /** The user taps the marker, then the popup the app shows over it. */
    private static void tapMarker(Activity activity, int mapId, Marker marker) {
        BaiduMap map = map(activity, mapId);
        // The listeners are called directly, not through touch events. They must already be
        // registered, or the getter returns null and the test fails here.
        map.getOnMarkerClickListener().onMarkerClick(marker);
        // The info window must exist after the marker tap, or the second tap has nothing to land
        // on.
        assertNotNull(map.getInfoWindow());
        map.getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
        AppDriver.idle();
    }
}
