/*
 * Shows a single marker on a Baidu map at a position passed in the starting intent as integer
 * "sendLat" and "sendLong" extras, zoomed to level 15. The map is built once in onCreate, after
 * the extras are read, and the lifecycle overrides forward pause, resume and destroy to that map
 * view; Back closes the screen.
 */
package com.eltevia.bluelink_c.ui.location;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui_new.BaseActivity;

import java.util.List;

public class MapViewActivity extends BaseActivity {

    private Bundle m_bundle;

    private Location m_location;
    private LocationManager m_locationMgr;
    /**
     * Integer coordinates in millionths of a degree; they stay -1 when the intent carries no
     * extras.
     */
    private int m_lat = -1;
    private int m_long = -1;

    private BaiduMap mBaiduMap;
    private MapView mMapView;

    private List<Overlay> mapOverlays;
    private Drawable drawable, drawable_arrival;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapview);
        getInitializeParameter();
        initLayout();
        initProcess();

        // The extras must be read before initMapview, which builds the marker position from these
        // two fields.
        m_bundle = getIntent().getExtras();
        if (m_bundle != null) {
            m_lat = m_bundle.getInt("sendLat");
            m_long = m_bundle.getInt("sendLong");
        }
        initMapview();
    }

    private void initMapview() {
        mMapView = (MapView) findViewById(R.id.map_PoiTagDetailMapViewPage);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);

        // Dividing by 1e6 gives degrees: a sendLat of 31230000 becomes 31.23. A missing key in a
        // non-null bundle reads as 0.
        LatLng locationLatLng = new LatLng((double) m_lat / 1e6, (double) m_long / 1e6);

        // The map is cleared first so only this one marker is shown.
        mBaiduMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_overlay_me);
        OverlayOptions option = new MarkerOptions().position(locationLatLng).icon(bitmap);
        mBaiduMap.addOverlay(option);

        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(locationLatLng, 15);
        mBaiduMap.animateMapStatus(msu);
    }

    @Override
    public void getInitializeParameter() {

    }

    @Override
    public void initLayout() {
        findViewById(R.id.btn_Back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initProcess() {

    }

    @Override
    public void onDestroy() {
        // mMapView is always set in onCreate, so no null check is needed here or in onResume and
        // onPause.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        // Keys other than Back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
