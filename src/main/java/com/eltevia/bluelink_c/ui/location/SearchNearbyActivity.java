/*
 * Shows a Baidu map that centres on the device's first usable location fix. It runs keyword
 * searches around the current map centre and drops a marker for each result; tapping a marker and
 * then its info window fills a sliding detail panel. From that panel the user can dial the place's
 * first phone number or send the place to the car. When BluelinkApp.isCCSP() is false, a PIN is
 * collected through PinInputActivity and sent as credentials via ProtocolManager, and only a
 * success code leads on to the send. The send posts form data from a background thread, reads a
 * code element from the XML reply and reports back on the UI thread through sendToCarListener;
 * mUid, set when the panel is bound, carries the chosen place into it.
 */
package com.eltevia.bluelink_c.ui.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.ChangeSMSActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Setup happens in onCreate, which builds the map, search and location listeners before
 * initDetailViewLayout runs, so the detail panel views are null until onCreate returns.
 */
public class SearchNearbyActivity extends BaseActivity {

    LinearLayout backButton;

    EditText searchInput;

    Button myLocationButton;

    LinearLayout searchLayout;

    LinearLayout detailLayout;

    Animation showAnimation;

    Animation hideAnimation;

    TextView nameView;

    LinearLayout closeLayout;

    TextView phoneView;

    TextView addressView;

    Button sendToMyCarButton;

    /**
     * First number taken from the bound place's phone string; null when the place has none, which
     * makes a tap on the phone view do nothing.
     */
    String firstPhoneNumber;

    private LocationClient mLocationClient;

    /**
     * Captured when search is pressed and read by runSearchPoi, so any later page request keeps
     * the original keyword.
     */
    private String mSearchKeyword;

    /**
     * Map centre at the moment search was pressed; later panning does not move the search area
     * until search is pressed again.
     */
    private LatLng mSearchLocation;

    /**
     * uid of the place last shown in the detail panel, sent as the "uid" form field; null until an
     * info window has been tapped.
     */
    private String mUid;

    /**
     * Set once by the location listener from the first fix whose coordinates are both non-zero;
     * stays null until then.
     */
    private LatLng mUserLocation;

    /**
     * Request code that onActivityResult matches to recognise the PIN screen's reply.
     */
    private final int PASSWORD_ACTIVITY = 0;

    /**
     * PIN returned by PinInputActivity; it is passed straight to runCredentials and kept
     * afterwards.
     */
    private String mPassword = null;

    /**
     * Zoom level used for the initial map status and whenever the map recentres on the user.
     */
    private final int MAP_ZOOM_LEVEL = 12;

    /**
     * Wires the top bar and search field. It is called from onCreate before the map view is bound,
     * which works because mBaiduMap is only read later, inside click handlers.
     */
    @Override
    public void initLayout() {

        backButton = (LinearLayout) findViewById(R.id.btn_Back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        searchInput = (EditText) findViewById(R.id.edt_SearchNearbyActivity_Search);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is consumed; any other action returns false so
                // the EditText keeps its default handling.
                switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:

                    onSearchBtnClicked();

                    return true;

                default:

                    return false;
                }
            }
        });

        myLocationButton = (Button) findViewById(R.id.btn_SearchNearbyActivity_MyLocation);

        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The button does nothing until a valid fix has been stored.
                if (mUserLocation != null) {

                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(mUserLocation, MAP_ZOOM_LEVEL);
                    mBaiduMap.animateMapStatus(status);
                }
            }
        });

        // Tapping the search area runs the same path as the keyboard's search action.
        searchLayout = (LinearLayout) findViewById(R.id.lin_SearchNearbyActivity_Search);

        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                onSearchBtnClicked();
            }
        });
    }

    /**
     * Binds the detail panel and loads its slide animations. It must run after setContentView, and
     * it must run before bindDetailView or any panel click can happen.
     */
    private void initDetailViewLayout() {

        detailLayout = (LinearLayout) findViewById(R.id.lin_SearchNearbyActivity_Detail);

        nameView = (TextView) findViewById(R.id.txt_SearchNearbyActivity_Name);

        closeLayout = (LinearLayout) findViewById(R.id.lin_SearchNearbyActivity_Close);

        phoneView = (TextView) findViewById(R.id.txt_SearchNearbyActivity_Phone);

        addressView = (TextView) findViewById(R.id.txt_SearchNearbyActivity_Address);

        sendToMyCarButton = (Button) findViewById(R.id.btn_SearchNearbyActivity_SendToMyCar);

        showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_show);

        hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_hide);

        // The panel is set to GONE only when the hide animation ends, so the slide-down stays
        // visible; bindDetailView checks for GONE to decide whether to slide it up again.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                detailLayout.setVisibility(View.GONE);
            }
        });

        // Keeps the panel at the show animation's final frame once the animation ends.
        showAnimation.setFillAfter(true);

        closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                detailLayout.startAnimation(hideAnimation);
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // performDial returns at once on null, so for a place without a phone number this
                // tap has no effect.
                performDial(firstPhoneNumber);
            }
        });

        sendToMyCarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // When isCCSP is true the send goes out immediately; otherwise the PIN screen
                // opens and the flow continues in onActivityResult.
                if (BluelinkApp.isCCSP()) {
                    requestBaiduSend2Car();
                } else {
                    // 2. Request PIN number.
                    Intent intent = new Intent(mContext, PinInputActivity.class);
                    startActivityForResult(intent, PASSWORD_ACTIVITY);
                }
            }
        });
    }

    /**
     * The keyboard is hidden first so it does not cover the dialog or the map. Empty input only
     * shows a prompt and starts no search.
     */
    private void onSearchBtnClicked() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        if (searchInput.getText().length() == 0) {
            Util.confirmDialog(mContext, R.string.enter_search_term, null);
        } else {

            mSearchKeyword = searchInput.getText().toString();
            // The search centre is the current map centre, not the user's location.
            mSearchLocation = mapView_SearchNearByActivity.getMap().getMapStatus().target;

            // Each new search starts at page 0; onGetPoiResult replaces every marker when the
            // result arrives.
            runSearchPoi(0);
        }
    }

    /**
     * Shows a progress indicator and sends the PIN through a fresh ProtocolManager;
     * mSendCredentialListener ends the progress and picks the next step.
     */
    private void runCredentials(String pinNumber) {

        this.startProgress(this.getString(R.string.connect));

        protocolManager = null;
        protocolManager = new ProtocolManager();
        protocolManager.SendCredentials(this.mContext, mSendCredentialListener, pinNumber);
    }

    /**
     * Codes 0 and 204 both count as success and go on to the send. Code 455 turns off auto-login
     * for the selected user and returns to login, and 450 opens ChangeSMSActivity in certification
     * mode. Any other code only shows the dialog for that code.
     */
    private IProtocolRequestListener mSendCredentialListener = new IProtocolRequestListener() {

        @Override
        public void onComplete(int resultCode, Object value, String message) {

            // The progress indicator is ended before any branch, so no dialog opens behind it.
            endProgress();

            if (resultCode == 0 || resultCode == 204) {

                // 3. If request credentials is successful, call a "Send to
                // Car".

                requestBaiduSend2Car();

            } else if (resultCode == 455) {

                CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The selected user's stored record is read, its autoLogin flag cleared
                        // and the record written back under the same key.
                        UserInfoLocalDB info = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));
                        info.autoLogin = false;
                        setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), info);

                        startActivity(new Intent(mContext, LoginActivity.class));
                        finishAllActivities();
                    }
                });

            } else if (resultCode == 450) {

                CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Bundle bundle = new Bundle();
                        // This flag tells ChangeSMSActivity to open in certification mode.
                        bundle.putBoolean("KEY_CERTIFICATION_MODE", true);
                        startActivity(ChangeSMSActivity.class, bundle);
                        finishAllActivities();
                    }
                });

            } else {

                CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    };

    /**
     * Builds a nearby search from the stored keyword and centre with a 5000-metre radius;
     * pageIndex is zero-based. The result arrives later through onGetPoiResult.
     */
    private void runSearchPoi(int pageIndex) {

        PoiNearbySearchOption option = new PoiNearbySearchOption();

        option.keyword(mSearchKeyword);
        option.location(mSearchLocation);
        option.radius(5000);
        option.pageNum(pageIndex);

        mPoiSearch.searchNearby(option);

        LOG.error(">>>> runSearchPoi >>>> mNumPageIndex = " + pageIndex);
    }

    /**
     * Only RESULT_OK from the PIN screen continues, with the PIN read from "KEY_PIN_NUMBER"; if
     * the user cancels, nothing is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PASSWORD_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    mPassword = data.getStringExtra("KEY_PIN_NUMBER");
                    runCredentials(mPassword);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Finishes the activity directly, without passing through the superclass back handling.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * Map-related logic begins here.
     */

    private MapView mapView_SearchNearByActivity = null;

    /**
     * The map owned by the map view; it is assigned in onCreate before any listener that uses it
     * can fire.
     */
    private BaiduMap mBaiduMap = null;

    /**
     * Runs the nearby searches; it is created in onCreate and destroyed in onDestroy.
     */
    private PoiSearch mPoiSearch = null;

     /**
      * The order of steps matters: layout and top bar come first, then the map and the location
      * option, then the map, search and location listeners. The location client starts only after
      * its listener is registered, and the detail panel is bound last.
      */
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_nearby);

        getInitializeParameter();

        initLayout();

        mapView_SearchNearByActivity = (MapView) findViewById(R.id.mapView_SearchNearByActivity);

        // Hide the zoom and scale controls.
        mapView_SearchNearByActivity.showZoomControls(false);
        mapView_SearchNearByActivity.showScaleControl(false);

        mBaiduMap = mapView_SearchNearByActivity.getMap();

        // Initialize the map settings.
        mBaiduMap.getUiSettings().setCompassEnabled(false);

        // Set the initial zoom level.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(MAP_ZOOM_LEVEL);
        // setMapStatus applies the starting zoom at once, without animation, before any location
        // is known.
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // Configure the location request parameters.
        LocationClientOption option = new LocationClientOption();
        // GPS is enabled and coordinates come back as bd09ll, matching the map's LatLng. Updates
        // repeat every 10 * 1000 = 10000 ms and notify on change, in Hight_Accuracy mode.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(10 * 1000);
        option.setLocationNotify(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // Initialize the location client.
        mLocationClient = new LocationClient(this);

        mLocationClient.setLocOption(option);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {

                // Tapping the empty map closes the info window but leaves the detail panel as it
                // is.
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {

                // Returning false leaves taps on the base map's own points of interest unhandled
                // here.
                return false;
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Only search markers carry a bundle, and its "uid" entry is the key into
                // mPoiHashMap.
                Bundle bundle = marker.getExtraInfo();

                if (bundle != null) {

                    // mPoiHashMap holds the places behind the markers currently on the map, so a
                    // marker's uid resolves to the place it was drawn for.
                    final PoiInfo poiInfo = mPoiHashMap.get(bundle.get("uid"));

                    View contentView = getLayoutInflater().inflate(R.layout.poi_overlay_item_popview, null);

                    TextView textView = (TextView) contentView.findViewById(R.id.overlay_title);
                    textView.setText(poiInfo.name);

                    // The inflated title view is drawn as a bitmap at the marker's position with a
                    // y-offset of 0; tapping it fills the detail panel.
                    InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(contentView),
                            marker.getPosition(), 0, new InfoWindow.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick() {

                            Intent intent = new Intent(SearchNearbyActivity.this, SearchDetailActivity.class);
                            intent.putExtra("UID", poiInfo.uid);
                            intent.putExtra("NAME", poiInfo.name);
                            intent.putExtra("PHONE", poiInfo.phoneNum);
                            intent.putExtra("CITY", poiInfo.city);
                            intent.putExtra("ADDRESS", poiInfo.address);
                            intent.putExtra("LOCATION LAT", poiInfo.location.latitude);
                            intent.putExtra("LOCATION LON", poiInfo.location.longitude);

                            bindDetailView(poiInfo);
                        }
                    });

                    mBaiduMap.showInfoWindow(infoWindow);
                }

                // Returning true marks the marker click as handled.
                return true;
            }
        });

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult poiResult) {

                // The map is cleared and the page counters reset before the result is checked, so
                // a failed search also leaves the map without markers.
                mBaiduMap.clear();

                currentPage = 0;
                totalPages = 0;

                // Process poi results.
                Logger.i("poi result : " + poiResult.getTotalPoiNum() + ", error : " + poiResult.error);

                // A not-found result shows the no-result dialog and changes nothing else.
                if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {

                    Util.confirmDialog(mContext, R.string.no_search_result, null);

                    return;
                }

                // On success the page numbers are recorded and the uid map is emptied before it is
                // refilled from this page.
                if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {

                    currentPage = poiResult.getCurrentPageNum();
                    totalPages = poiResult.getTotalPageNum();

                    mPoiHashMap.clear();

                    Logger.i(">>>> mNumPageIndex = " + currentPage + " mNumPages = " + totalPages +
                             " mItemCount = " + poiResult.getCurrentPageCapacity() + " totalPoiNum = " + poiResult.getTotalPoiNum());

                    // Add a marker for each result and fit the map to them.
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_search);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    // Places without a location are skipped entirely: they get no marker, no map
                    // entry and no part in the bounds.
                    for (PoiInfo poiInfo : poiResult.getAllPoi()) {

                        if (poiInfo.location != null) {

                            Bundle bundle = new Bundle();
                            bundle.putString("uid", poiInfo.uid);

                            MarkerOptions overlayOptions = new MarkerOptions().icon(bitmapDescriptor).position(poiInfo.location).extraInfo(bundle);
                            mBaiduMap.addOverlay(overlayOptions);

                            builder.include(poiInfo.location);

                            mPoiHashMap.put(poiInfo.uid, poiInfo);
                        }
                    }

                    // The camera animates to the box around every marker, so three results spread
                    // across a district zoom out to fit all three.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                    mBaiduMap.animateMapStatus(mapStatusUpdate);

                } else {
                    // Any other error code shows the generic server error.
                    Util.confirmDialog(mContext, R.string.network_unknown_server_error, null);
                }
            }

            // The detail and indoor callbacks stay empty because only nearby searches are issued.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }
        });

        // Only the first usable fix is acted on, because the listener returns early once
        // mUserLocation is set.
        mLocationListener = new BDAbstractLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {

                if(location == null || mUserLocation != null){
                    return;
                }

                mUserLocation = new LatLng(location.getLatitude(), location.getLongitude());

                // A latitude or longitude of exactly 0.0 counts as no fix: the field is reset so
                // the next callback tries again.
                if(mUserLocation.latitude == 0.0 || mUserLocation.longitude == 0.0) {
                    mUserLocation = null;
                    return;
                }

                // The camera is not moved when the activity is already finishing.
                if (!isFinishing()) {

                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(mUserLocation, MAP_ZOOM_LEVEL);
                    mBaiduMap.animateMapStatus(status);
                }

                // After the first valid fix the listener is removed and the client stopped, so the
                // map stops following the user.
                mLocationClient.unRegisterLocationListener(mLocationListener);

                mLocationClient.stop();
            }
        };

        // The listener is registered before start so the first fix is not missed.
        mLocationClient.registerLocationListener(mLocationListener);

        mLocationClient.start();

        // initProcess, like getInitializeParameter, has an empty body.
        initDetailViewLayout();
        initProcess();
    }

    /**
     * Maps each uid to its place for the markers of the latest successful result; it is cleared at
     * the start of every successful result.
     */
    private HashMap<String, PoiInfo> mPoiHashMap = new HashMap<String, PoiInfo>();

    /**
     * Kept in a field so the same instance can be unregistered both inside itself and in
     * onDestroy.
     */
    private BDAbstractLocationListener mLocationListener = null;

    /**
     * The camera animates to a box built from the single place. The first phone number is shown
     * underlined through an HTML u tag, or left empty when there is none. The panel slides up only
     * when it is GONE, so choosing another place while it is open just replaces the text. Last,
     * mUid records the place for send-to-car.
     */
    private void bindDetailView(PoiInfo poiInfo) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(poiInfo.location);

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        nameView.setText(poiInfo.name);

        firstPhoneNumber = getFirstPhoneNumber(poiInfo.phoneNum);

        phoneView.setText(firstPhoneNumber == null ? "" : Html.fromHtml("<u>" + firstPhoneNumber + "</u>"));
        addressView.setText(poiInfo.address);

        if (detailLayout.getVisibility() == View.GONE) {

            detailLayout.setVisibility(View.VISIBLE);
            detailLayout.startAnimation(showAnimation);
        }

        mUid = poiInfo.uid;
    }

    /**
     * Parentheses are removed before dialling, so "(010)12345678" becomes "tel:01012345678".
     * ACTION_CALL places the call directly instead of opening the dialler.
     */
    private void performDial(String phoneNumber) {

        if (phoneNumber == null) {
            return;
        }

        phoneNumber = phoneNumber.replace("(", "");
        phoneNumber = phoneNumber.replace(")", "");

        Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intentCall);
    }

    /**
     * The number is cut at the first "," and then at the first "|". For example,
     * "010-1|020-2,030-3" becomes "010-1|020-2" and then "010-1"; a string with neither separator
     * is returned unchanged.
     */
    private String getFirstPhoneNumber(String phoneNumber) {

        if (phoneNumber == null) {
            return null;
        }

        // For multiple numbers: ",", "|".

        if (phoneNumber.indexOf(",") != -1) {
            phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf(","));
        }

        if (phoneNumber.indexOf("|") != -1) {
            phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf("|"));
        }

        return phoneNumber;
    }

    /**
     * Send to Car related logic begins here.
     */
    private String parserBaidu(String baidu) throws ParserConfigurationException, SAXException, IOException {
        // Parses the reply with SAX and returns the text of its "code" element, or null when there
        // is none. Parse and I/O exceptions go back to the caller, whose catch reports failure.
        XMLReader parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

        // Never resolve external entities in the server response.
        parser.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        LOG.debug("parserCity() >> response : " + baidu);

        LOG.startFileLogging("bluelink_search_detail_send2car");

        // The handler gathers the code while parse runs, and the value is read only after parse
        // returns.
        BaiduHandler handler = new BaiduHandler();
        parser.setContentHandler(handler);
        parser.parse(new InputSource(new StringReader(baidu)));
        return handler.getCode();
    }

    /**
     * Tracks whether the parser is inside an element whose local or qualified name is "code".
     */
    class BaiduHandler extends DefaultHandler {
        boolean inCodeElement = false;
        String code = null;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if ("code".equals(localName) || "code".equals(qName)) {
                inCodeElement = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if ("code".equals(localName) || "code".equals(qName)) {
                inCodeElement = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (inCodeElement) {
                // code holds the text from the latest characters call inside a code element, so
                // <code>200</code> gives "200".
                code = new String(ch, start, length);
            }
        }

        public String getCode() {
            return code;
        }
    }


    /**
     * Logs each header value on its own line, so a header with two values produces two lines.
     */
    private void printHeaders(Map<String, List<String>> headers) {

        heungsooShowDataLog("BAIDU_SEND_TO_CAR_URL , 헤더", headers);

        Set<Map.Entry<String, List<String>>> entry = headers.entrySet();

        Iterator<Map.Entry<String, List<String>>> iterator = entry.iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, List<String>> headerElement = iterator.next();
            List<String> values = headerElement.getValue();

            for (String value : values) {
                LOG.debug("printHeaders >> " + headerElement.getKey() + ": " + value);
            }
        }
    }

    /**
     * The request runs on a new thread because Android forbids network calls on the main thread.
     * Every outcome is posted back through runOnUiThread to sendToCarListener, with 0 for success
     * and 1 for failure.
     */
    private void requestBaiduSend2Car() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                StringBuffer sb = new StringBuffer();

                String VIN = "";
                // When isCCSP is true the stored "selectedVin" is sent as carid; otherwise
                // "selectedUserID" is sent.
                if (BluelinkApp.isCCSP()) {
                    VIN = preferenceUtil.getPreference("selectedVin");
                } else {
                    VIN = preferenceUtil.getPreference("selectedUserID");
                }
                Logger.d(getClass().getSimpleName(), VIN);

                // With no id stored, a not-supported message is shown and nothing is sent.
                if (TextUtils.isEmpty(VIN)) {
                    confirmDialog(getString(R.string.not_support_function));
                    return;
                }

                // A HashMap holds the form fields, so the order of the pairs is not fixed; "t" is
                // the current time in milliseconds.
                Map<String, String> map = new HashMap<>();

                String from = "webview";
                String uid = mUid;
                String carid = VIN;
                String cartype = "102";

                long timeMillisecond = System.currentTimeMillis();
                String t = String.valueOf(timeMillisecond);

                map.put("from", from);
                map.put("uid", uid);
                map.put("carid", carid);
                map.put("cartype", cartype);
                map.put("t", t);

                // Each value is URL-encoded as UTF-8 and every pair ends with "&", giving a body
                // such as "from=webview&cartype=102&...&".
                for (Map.Entry<String, String> element : map.entrySet()) {
                    try {
                        String value = URLEncoder.encode(element.getValue(), "UTF-8");
                        LOG.debug("Data >> " + element.getKey() + " = " + value);
                        sb.append(element.getKey());
                        sb.append("=");
                        sb.append(value);
                        sb.append("&");
                    } catch (UnsupportedEncodingException e) {
                        LOG.error(e);
                    }
                }

                HttpURLConnection conn = null;

                try {
                    URL url = new URL(AppConfig.ServerUrl.BAIDU_SEND_TO_CAR_URL);

                    // The body is sent as a POST with 30-second connect and read timeouts.
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    logcat("BAIDU_SEND_TO_CAR_URL(" + AppConfig.ServerUrl.BAIDU_SEND_TO_CAR_URL + "), send data : " + sb.toString());
                    os.write(sb.toString().getBytes("UTF-8"));
                    os.flush();
                    os.close();

                    // getResponseCode sends the request and blocks until the status line arrives.
                    int responseCode = conn.getResponseCode();
                    logcat("BAIDU_SEND_TO_CAR_URL, result code : " + responseCode);

                    // Only HTTP 200 reads the body; any other status is reported as failure.
                    if (responseCode == 200) {

                        char[] buffer = new char[512];
                        int read;

                        InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");

                        // The same buffer is emptied before reading, so the request data is not
                        // mixed into the reply.
                        sb.setLength(0);

                        // The reply is read in chunks of up to 512 chars until the stream ends.
                        while ((read = is.read(buffer)) > 0) {
                            String readText = new String(buffer, 0, read);
                            sb.append(readText);
                        }

                        is.close();

                        logcat("result string : " + sb.toString());

                        String code = parserBaidu(sb.toString());

                        // Success needs both HTTP 200 and a "200" code inside the XML; any other
                        // code, including null, counts as failure.
                        if ("200".equalsIgnoreCase(code)) {
                            logcat("onActionSuccess >> ");
                            printHeaders(conn.getHeaderFields());

                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    sendToCarListener.onComplete(0, null, null);
                                }
                            });

                        } else {
                            logcat("Fail >> ");
                            printHeaders(conn.getHeaderFields());

                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    sendToCarListener.onComplete(1, null, null);
                                }
                            });
                        }

                    } else {
                        printHeaders(conn.getHeaderFields());

                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                sendToCarListener.onComplete(1, null, null);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.debug("Fail >> ");

                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            sendToCarListener.onComplete(1, null, null);
                        }
                    });
                } finally {
                    // The connection is released on every path, including failures.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Code 0 shows a success toast and closes the screen. Any other code shows a failure dialog
     * and the screen stays open.
     */
    private IProtocolRequestListener sendToCarListener = new IProtocolRequestListener() {
        @Override public void onComplete(int resultCode, Object value, String message) {
            if (resultCode == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.success_send_to_car), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Util.confirmDialog(mContext, getString(R.string.req_fail));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The map view must get the activity's lifecycle calls for rendering to pause and resume
        // with the screen.
        mapView_SearchNearByActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView_SearchNearByActivity.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The listener is still registered if no valid fix ever arrived, so it is removed and the
        // client stopped here as well.
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.stop();

        // Destroying the search object releases it before the map view is destroyed.
        mPoiSearch.destroy();

        mapView_SearchNearByActivity.onDestroy();
    }

    /**
     * Both counters are reset at the start of every search result and filled only on success.
     */
    int totalPages = 0;

    int currentPage = 0;

    /**
     * This override has an empty body; onCreate calls it before initLayout.
     */
    @Override
    public void getInitializeParameter() {

    }

    /**
     * This override has an empty body; onCreate calls it last, after the detail panel is bound.
     */
    @Override
    public void initProcess() {

    }
}
