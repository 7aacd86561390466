/*
 * Searches places on a Baidu map by a city name and a keyword, shows the chosen place in a detail
 * panel, and sends that place to the user's car. onCreate sets up the map and starts a one-time
 * location fix that centers the map. It also routes both edit fields and the search layout into
 * onSearchBtnClicked, which calls runSearchPoi. The search listener puts a marker on the map for
 * each result that has a location and stores each result in mPoiHashMap under its uid. Tapping a
 * marker opens an info window, and tapping that window calls bindDetailView, which fills the
 * detail panel and records mUid. The send button asks for a PIN, and runCredentials checks it. On
 * success, requestBaiduSend2Car posts mUid on a worker thread and reports the outcome to
 * sendToCarListener on the UI thread.
 */
package com.eltevia.bluelink_c.ui.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.datadto.UserInfoLocalDB;
import com.eltevia.bluelink_c.model.IProtocolRequestListener;
import com.eltevia.bluelink_c.model.ProtocolManager;
import com.eltevia.bluelink_c.ui.dialog.CommonCenterDialog;
import com.eltevia.bluelink_c.ui.user.ChangeSMSActivity;
import com.eltevia.bluelink_c.ui.user.LoginActivity;
import com.eltevia.bluelink_c.ui.user.PinInputActivity;
import com.eltevia.bluelink_c.ui_new.BaseActivity;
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SearchCityActivity extends BaseActivity
{
    ////////////////////////////////////////////////////////////////////////////////////
    // 통신관련 변수
    private final int PASSWORD_ACTIVITY = 0;

    /**
     * PIN returned by PinInputActivity and handed straight to runCredentials.
     */
    private String mPassword = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // 상수
    private final int MAP_ZOOM_LEVEL = 12;

    ////////////////////////////////////////////////////////////////////////////////////
    // View
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // Location 관련 객체
    private LocationClient mLocationClient;
    /**
     * Registered in onCreate. It is unregistered after the first fix with both coordinates
     * non-zero, and again in onDestroy.
     */
    private BDAbstractLocationListener mLocationListener = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // 주어진 정보
    private LatLng mUserLocation = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // 검색 객체 및 결과 저장용 객체
    private PoiSearch mPoiSearch = null;
    /**
     * Taken from stateEditText, while mSearchKeyword comes from cityEditText. Both stay as they
     * were between searches.
     */
    private String mSearchCity;
    private String mSearchKeyword;
    /**
     * Keyed by PoiInfo.uid and cleared on each successful search. Only results with a location are
     * added, and a repeated uid overwrites the earlier entry. Marker clicks read from it.
     */
    private HashMap<String, PoiInfo> mPoiHashMap = new HashMap<String, PoiInfo>();

    ////////////////////////////////////////////////////////////////////////////////////
    // 지역 검색용
    LinearLayout backButton;
    EditText stateEditText;
    EditText cityEditText;
    LinearLayout searchLayout;

    ////////////////////////////////////////////////////////////////////////////////////
    // POI 디테일
    LinearLayout detailLayout;
    TextView addressTextView;
    TextView nameTextView;
    TextView phoneTextView;
    LinearLayout closeLayout;
    Button sendToCarButton;

    ////////////////////////////////////////////////////////////////////////////////////
    // Animation 및 기타
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    /**
     * First number of the POI last passed to bindDetailView, or null if it had none. The phone
     * click dials this value.
     */
    String phoneNumber;
    /**
     * uid of the POI last shown in the detail panel, sent as the "uid" form field by
     * requestBaiduSend2Car.
     */
    private String mUid;

    ////////////////////////////////////////////////////////////////////////////////////
    // 커맨드 통신을 위한 변수
    private IProtocolRequestListener mSendCredentialListener = new IProtocolRequestListener()
    {
        @Override
        public void onComplete(int resultCode, Object statusString, String errorCode)
        {
            // Ends the progress started in runCredentials before any dialog is shown, whatever the
            // result code.
            endProgress();

            switch (resultCode)
            {
                // Codes 0 and 204 both count as a passed credential check, and only these start
                // the POST to the car service.
                case 0:
                case 204:
                    requestBaiduSend2Car();
                    break;

                case 455:
                    CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Turns off autoLogin in the stored record for the selected user id
                            // and writes it back. Then it opens LoginActivity and closes every
                            // other activity.
                            UserInfoLocalDB userInfoDB = getUserInfoLocalDB(preferenceUtil.getPreference("selectedUserID"));
                            userInfoDB.autoLogin = false;
                            setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), userInfoDB);
                            startActivity(new Intent(mContext, LoginActivity.class));
                            finishAllActivities();
                        }
                    });
                    break;

                case 450:
                    CommonCenterDialog.Success(mContext, resultCode, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Opens ChangeSMSActivity with certification mode set to true, then
                            // closes all other activities.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("KEY_CERTIFICATION_MODE", true);
                            startActivity(ChangeSMSActivity.class, bundle);
                            finishAllActivities();
                        }
                    });
                    break;

                default:
                    // Any other code only shows the dialog for that code, with no follow-up
                    // action.
                    CommonCenterDialog.Success(mContext, resultCode);
                    break;
            }
        }
    };

    // Baidu XML Parsing Handler
    class BaiduHandler extends DefaultHandler
    {
        /**
         * True only between the start and end of an element whose local name is "code"; text is
         * captured only while it is set.
         */
        boolean inCodeElement = false;
        String code = null;

        @Override
        public void characters(char ch[], int start, int length)
        {
            // Each call replaces code with this chunk, so the stored value is the last text chunk
            // delivered inside a code element.
            if (inCodeElement) code = new String(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String name)
        {
            // Compares the local name, which depends on parserBaidu turning on namespace
            // awareness; the qualified name argument is ignored.
            if (localName.equals("code") == true) inCodeElement = false;
        }

        /**
         * Returns null if no code element was seen. If there were several, it returns the text of
         * the last one.
         */
        public String getCode()
        {
            return code;
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes)
        {
            if (localName.equals("code") == true) inCodeElement = true;
        }
    }

    /**
     * Called on the UI thread by requestBaiduSend2Car. A result of 0 means the server's XML code
     * was "200"; 1 covers every failure path.
     */
    private IProtocolRequestListener sendToCarListener = new IProtocolRequestListener()
    {
        @Override
        public void onComplete(int resultCode, Object statusString, String errorCode)
        {
            if (resultCode != 0)
                Util.confirmDialog(mContext, getString(R.string.req_fail));
            else
                Util.confirmDialog(mContext, getString(R.string.success_send_to_car));
        }
    };

    // POI 정보로 디테일 화면을 보여 준다.
    private void bindDetailView(PoiInfo tempPoi)
    {
        // 해당 POI가 중심에 오도록 지도 이동
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds hold only one point, so the map update amounts to centering on that POI.
        builder.include(tempPoi.location);
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        mBaiduMap.animateMapStatus(status);

        nameTextView.setText(tempPoi.name);

        // Kept in a field so the phone click dials the same number that is displayed.
        phoneNumber = getFirstPhoneNumber(tempPoi.phoneNum);
        // The number is underlined to show it can be tapped; with no number the text is cleared,
        // so the previous POI's number does not remain.
        phoneTextView.setText(phoneNumber == null ? "" : Html.fromHtml("<u>" + phoneNumber + "</u>"));

        addressTextView.setText(tempPoi.address);

        // The slide-up runs only when the panel is hidden. Binding another POI while the panel is
        // open just replaces its text.
        if (detailLayout.getVisibility() == View.GONE)
        {
            detailLayout.setVisibility(View.VISIBLE);
            detailLayout.startAnimation(slideUpAnimation);
        }

        // Set last. Send-to-car posts whatever uid was bound most recently.
        mUid = tempPoi.uid;
    }

    // PoiInfo.phoneNum(여러 전화번호가 ',' 또는 '|'로 구분되어 제공된다)에서 첫전화번호만 추출해준다.
    private String getFirstPhoneNumber(String bdPhoneNumber)
    {
        // Example: "010-1111,020-2222" is cut at the comma to "010-1111". For "a|b,c", the comma
        // cut gives "a|b", then the pipe cut gives "a".
        if (bdPhoneNumber == null) return null;

        String phoneNumber = bdPhoneNumber;
        if (phoneNumber.indexOf(",") != -1) phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf(","));

        if (phoneNumber.indexOf("|") != -1) phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf("|"));

        return phoneNumber;
    }

    private void initDetailViewLayout()
    {
        detailLayout = (LinearLayout) findViewById(R.id.lin_SearchNearbyActivity_Detail);
        nameTextView = (TextView) findViewById(R.id.txt_SearchNearbyActivity_Name);
        closeLayout = (LinearLayout) findViewById(R.id.lin_SearchNearbyActivity_Close);
        phoneTextView = (TextView) findViewById(R.id.txt_SearchNearbyActivity_Phone);
        addressTextView = (TextView) findViewById(R.id.txt_SearchNearbyActivity_Address);
        sendToCarButton = (Button) findViewById(R.id.btn_SearchNearbyActivity_SendToMyCar);

        slideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_show);
        slideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down_hide);
        // The panel is set to GONE only when the slide-down finishes, so it stays visible while it
        // animates out. This GONE state is what bindDetailView checks before it animates the panel
        // in again.
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                detailLayout.setVisibility(View.GONE);
            }
        });
        // Keeps the slid-up end position after the animation ends.
        slideUpAnimation.setFillAfter(true);

        closeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                detailLayout.startAnimation(slideDownAnimation);
            }
        });

        phoneTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the field at click time, so it dials the number of the most recently bound
                // POI.
                performDial(phoneNumber);
            }
        });

        sendToCarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sending to the car starts with PIN entry; the rest continues in
                // onActivityResult.
                startActivityForResult(new Intent(mContext, PinInputActivity.class), PASSWORD_ACTIVITY);
            }
        });

    }

    private void onSearchBtnClicked()
    {
        // 키보드를 숨김
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses cityEditText's window token; both fields share the window, so the keyboard hides
        // whichever field started the search.
        imm.hideSoftInputFromWindow(cityEditText.getWindowToken(), 0);

        // The state field must be filled first and triggers the city-name prompt; the city field
        // holds the search term.
        if (stateEditText.getText().length() == 0)
        {
            Util.confirmDialog(mContext, R.string.enter_city_name, null);
        }
        else if (cityEditText.getText().length() == 0)
        {
            Util.confirmDialog(mContext, R.string.enter_search_term, null);
        }
        else
        {
            // The state field becomes the search city and the city field becomes the keyword; the
            // search then starts at page 0.
            mSearchCity = stateEditText.getText().toString();
            mSearchKeyword = cityEditText.getText().toString();

            // 검색 수행함
            runSearchPoi(0);
        }
    }

    /**
     * Parses the send-to-car reply and returns the text of its code element, or null if there is
     * none.
     */
    private String parserBaidu(String response) throws IOException, ParserConfigurationException, SAXException
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();

        // 외부 엔티티 처리를 막음
        try
        {
            // If the reader rejects either feature, the exception is only logged and parsing
            // continues anyway.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            LOG.error(e);
        }

        LOG.debug("parserCity() >> response : " + response);
        LOG.startFileLogging("bluelink_search_detail_send2car");

        BaiduHandler BHandler = new BaiduHandler();
        xr.setContentHandler(BHandler);

        // Parses the whole reply from memory. A malformed document throws SAXException, which the
        // worker thread catches as a failure.
        xr.parse(new InputSource(new StringReader(response)));

        return BHandler.getCode();
    }

    private void performDial(String phoneNumber)
    {
        // 전화번호가 없으면 수행될 필요 없음
        if (phoneNumber == null) return;

        // 부가적으로 붙어 있는 괄호는 없앰
        phoneNumber = phoneNumber.replace("(", "");
        // Example: "(010)12345678" becomes "01012345678" before it is placed in the tel: URI.
        phoneNumber = phoneNumber.replace(")", "");

        // ACTION_CALL dials immediately without a confirmation screen and needs the CALL_PHONE
        // permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    /**
     * Logs each header value on its own line, so a header with several values produces several
     * lines.
     */
    private void printHeaders(Map<String, List<String>> headers)
    {
        heungsooShowDataLog("BAIDU_SEND_TO_CAR_URL" + " , " + "헤더", headers);
        for (Map.Entry<String, List<String>> entry : headers.entrySet())
        {
            String key = entry.getKey();
            for (String value : entry.getValue())
            {
                LOG.debug("printHeaders >> " + key + ": " + value);
            }
        }
    }

    private void requestBaiduSend2Car()
    {
        // The HTTP work runs on a new thread because Android forbids network access on the main
        // thread. Every outcome is posted back with runOnUiThread.
        new Thread(new Runnable()
        {
            public void run()
            {
                // POST 형식 구성
                Map<String, String> data = new HashMap<String, String> ();
                data.put("from", "webview");
                data.put("uid", mUid);
                // The selected user id preference is sent as the car id.
                data.put("carid", preferenceUtil.getPreference("selectedUserID"));
                data.put("cartype", "102");
                // Current time in milliseconds, so each request body differs.
                data.put("t", String.valueOf(System.currentTimeMillis()));

                // POST를 통해서 보낼 데이터
                StringBuffer postStrings = new StringBuffer();

                // POST 보낼 데이터 구성 수행함
                String value = null;

                // HashMap iteration order is not fixed, so the order of fields in the body can
                // vary between builds or runs.
                Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
                while (iter.hasNext())
                {
                    @SuppressWarnings("rawtypes")
                    Map.Entry entry = (Map.Entry) iter.next();

                    try
                    {
                        // Each value is URL-encoded as UTF-8. If the encoding is rejected, only
                        // that pair is left out.
                        value = URLEncoder.encode(data.get(entry.getKey()), "UTF-8");
                        LOG.debug("Data >> " + entry.getKey() + " = " + data.get(entry.getKey()) + "/" + value);

                        // Each pair ends with '&', giving a body such as
                        // "from=webview&uid=...&t=...&".
                        postStrings.append(entry.getKey()).append("=").append(value).append("&");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        LOG.error(e);
                    }
                }

                // 실제 통신 부분 구현
                HttpURLConnection http = null;
                try
                {
                    URL u = new URL(AppConfig.ServerUrl.BAIDU_SEND_TO_CAR_URL);
                    http = (HttpURLConnection) u.openConnection();

                    http.setRequestMethod("POST");

                    // Connecting and reading each give up after 30 seconds, and either timeout
                    // ends in the exception path.
                    http.setConnectTimeout(30000);
                    http.setReadTimeout(30000);
                    http.setDoInput(true);
                    http.setDoOutput(true);

                    // 페이지에 POST 필요한 자료를 보냄
                    OutputStream outStream = http.getOutputStream();

                    logcat("BAIDU_SEND_TO_CAR_URL(" + AppConfig.ServerUrl.BAIDU_SEND_TO_CAR_URL + ")" + ", send data : " + postStrings.toString());

                    // 실질적으로 서버쪽으로 보내는 부분
                    outStream.write(postStrings.toString().getBytes("UTF-8"));
                    outStream.flush();
                    outStream.close();

                    // Blocks until the server answers, after the body has been written and the
                    // stream closed.
                    int resultCode = http.getResponseCode();
                    logcat("BAIDU_SEND_TO_CAR_URL" + ", " + "result code : " + resultCode);

                    // Only HTTP 200 has its body read; any other status is reported as failure 1.
                    if (resultCode == HttpURLConnection.HTTP_OK)
                    {
                        char[] buffer = new char[512];
                        StringBuffer receivedBuffer = new StringBuffer();
                        InputStreamReader is = new InputStreamReader(http.getInputStream(), "UTF-8");

                        int strCount;
                        // Reads 512 characters at a time until read returns -1, appending each
                        // chunk.
                        while ((strCount = is.read(buffer)) > 0)
                        {
                            receivedBuffer.append(new String(buffer, 0, strCount));
                        }
                        is.close();

                        logcat("result string : " + receivedBuffer.toString());

                        // Success at the service level is the XML code "200", which is separate
                        // from the HTTP status.
                        String resultString = parserBaidu(receivedBuffer.toString());
                        // equalsIgnoreCase returns false for null, so a reply with no code element
                        // counts as a failure.
                        if ("200".equalsIgnoreCase(resultString))
                        {
                            logcat("onActionSuccess >> ");
                            printHeaders(http.getHeaderFields());

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    sendToCarListener.onComplete(0, null, null);
                                }
                            });
                        }
                        else
                        {
                            logcat("Fail >> ");
                            printHeaders(http.getHeaderFields());

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    sendToCarListener.onComplete(1, null, null);
                                }
                            });
                        }
                    }
                    else
                    {
                        printHeaders(http.getHeaderFields());
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sendToCarListener.onComplete(1, null, null);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    // Any exception in connecting, writing, reading or parsing ends here and is
                    // reported as failure 1.
                    e.printStackTrace();

                    LOG.debug("Fail >> ");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sendToCarListener.onComplete(1, null, null);
                        }
                    });
                }
                finally
                {
                    // Runs on every path and releases the connection once the outcome has been
                    // posted.
                    if (http != null) http.disconnect();
                }
            }
        }).start();
    }

    // 디바이스 인증 사용
    private void runCredentials(String pinNumber)
    {
        startProgress(getString(R.string.connect));

        // A new ProtocolManager replaces any earlier one for each PIN attempt.
        protocolManager = null;
        protocolManager = new ProtocolManager();

        protocolManager.SendCredentials(mContext, mSendCredentialListener, pinNumber);
    }

    /**
     * searchInCity returns at once, and results arrive later in onGetPoiResult. This activity
     * always asks for page 0.
     */
    private void runSearchPoi(int page)
    {
        // 검색을 수행한다.
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        poiCitySearchOption.city(mSearchCity);
        poiCitySearchOption.keyword(mSearchKeyword);
        poiCitySearchOption.pageNum(page);
        mPoiSearch.searchInCity(poiCitySearchOption);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // 콜백 함수들
    @Override
    public void initLayout()
    {
        // The back layout goes through onBackPressed, which finishes the activity.
        backButton = (LinearLayout) findViewById(R.id.btn_Back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void getInitializeParameter()
    {
    }

    @Override
    public void initProcess()
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled PIN entry returns a code other than RESULT_OK and does nothing.
        if(requestCode == PASSWORD_ACTIVITY)
        {
            if(resultCode == RESULT_OK)
            {
                // The PIN arrives under KEY_PIN_NUMBER and goes straight to the credential
                // request.
                mPassword  = data.getStringExtra("KEY_PIN_NUMBER");
                runCredentials(mPassword);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes directly without calling the superclass.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_city);

        // Both are called before the map is set up; initLayout only needs the back button from the
        // content view.
        getInitializeParameter();
        initLayout();

        // 지도 표시 부분 초기화 수행함
        mMapView = (MapView) findViewById(R.id.mapview);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        // Starting zoom, applied before any location fix arrives.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(MAP_ZOOM_LEVEL);
        mBaiduMap.setMapStatus(msu);

        // Location Client 초기화 수행함
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests Baidu's bd09ll coordinates, the system the map uses, so a fix can be placed
        // without conversion.
        option.setCoorType("bd09ll");
        // Requests a fix every 10 seconds, but the listener stops the client after the first fix
        // with both coordinates non-zero.
        option.setScanSpan(10000);
        option.setLocationNotify(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient = new LocationClient(SearchCityActivity.this);
        mLocationClient.setLocOption(option);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
        {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi)
            {
                // Returning false leaves taps on built-in map POIs unhandled here.
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng)
            {
                // Tapping empty map area closes any open info window.
                mBaiduMap.hideInfoWindow();
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                // Markers from a search carry a bundle with the POI's uid, which is the key into
                // mPoiHashMap.
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null)
                {
                    final PoiInfo poiInfo = mPoiHashMap.get((String) bundle.get("uid"));

                    View popView = getLayoutInflater().inflate(R.layout.poi_overlay_item_popview, null);
                    TextView tv = (TextView) popView.findViewById(R.id.overlay_title);
                    tv.setText(poiInfo.name);

                    // The window is drawn from the inflated view, anchored at the marker with a y
                    // offset of 0.
                    InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), marker.getPosition(), 0, new InfoWindow.OnInfoWindowClickListener()
                    {
                        @Override
                        public void onInfoWindowClick()
                        {
                            Intent intent = new Intent(SearchCityActivity.this, SearchDetailActivity.class);

                            intent.putExtra("UID", poiInfo.uid);
                            intent.putExtra("NAME", poiInfo.name);
                            intent.putExtra("PHONE", poiInfo.phoneNum);
                            intent.putExtra("CITY", poiInfo.city);
                            intent.putExtra("ADDRESS", poiInfo.address);
                            intent.putExtra("LOCATION LAT", poiInfo.location.latitude);
                            intent.putExtra("LOCATION LON", poiInfo.location.longitude);

                            // Tapping the info window fills and shows the detail panel for that
                            // POI.
                            bindDetailView(poiInfo);
                        }
                    });
                    mBaiduMap.showInfoWindow(infoWindow);
                }
                // Returning true marks the marker tap as handled.
                return true;
            }
        });

        stateEditText = (EditText) findViewById(R.id.edt_SearchCityActivity_States);
        cityEditText = (EditText) findViewById(R.id.edt_SearchCityActivity_City);
        stateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Either field's keyboard search action runs the same check and search as the
                // search layout.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    onSearchBtnClicked();
                    return true;
                }
                return false;
            }
        });

        cityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    onSearchBtnClicked();
                    return true;
                }
                return false;
            }
        });

        searchLayout = (LinearLayout) findViewById(R.id.lin_SearchCityActivity_Search);
        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSearchBtnClicked();
            }
        });

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener()
        {
            @Override
            public void onGetPoiResult(PoiResult result)
            {
                // 검색 결과를 이전의 것을 초기화
                mBaiduMap.clear();

                // Shows a dialog when there is no result object or nothing was found; other error
                // codes fall to the generic server-error dialog.
                if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)
                {
                    Util.confirmDialog(mContext, R.string.no_search_result, null);
                }
                // 정상 검색 결과
                else if (result.error == SearchResult.ERRORNO.NO_ERROR)
                {
                    // 검색 결과를 Map 객체에 넣어 준다.
                    mPoiHashMap.clear();
                    // One icon descriptor is shared by every marker in this result set.
                    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.pin_icon);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (PoiInfo info : result.getAllPoi())
                    {
                        // 위치 정보가 구해지지 않은 POI는 MapView에 표시하지 않은다.
                        if (info.location == null) continue;

                        Bundle bundle = new Bundle();
                        bundle.putString("uid", info.uid);

                        // DropPing을 Map 객체에 붙여 주는 부분
                        MarkerOptions markerOptions = new MarkerOptions().icon(bdA).position(info.location).extraInfo(bundle);
                        mBaiduMap.addOverlay(markerOptions);

                        // 이벤트 처리를 위한 해시맵 업데이트
                        builder.include(info.location);
                        mPoiHashMap.put(info.uid, info);
                    }

                    // 해당 POI가 중심에 오도록 지도 이동
                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLngBounds(builder.build());
                    mBaiduMap.animateMapStatus(status);
                }
                else
                {
                    Util.confirmDialog(mContext, R.string.network_unknown_server_error, null);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult result)
            {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result)
            {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult result)
            {
            }
        });

        // 지도에 현재 위치 및 주변을 표시해주기 위해서 사용함
        mLocationListener = new BDAbstractLocationListener()
        {
            @Override
            public void onReceiveLocation(BDLocation location)
            {
                // Ignores every callback after a usable fix has been stored.
                if (location == null || mUserLocation != null) return;

                // 현재 위치로 저장하여 MapView 중심 이동에 사용한다.
                mUserLocation = new LatLng(location.getLatitude(), location.getLongitude());

                // A zero latitude or longitude is treated as no fix; the field is reset and the
                // client keeps reporting.
                if (mUserLocation.latitude == 0 || mUserLocation.longitude == 0)
                {
                    mUserLocation = null;
                }
                else
                {
                    // 지도의 중심을 해당 위치로 이동한다.
                    if (isFinishing() == false)
                    {
                        MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(mUserLocation, MAP_ZOOM_LEVEL);
                        mBaiduMap.animateMapStatus(status);
                    }

                    // Location을 구했으면 Location Listener 해제
                    mLocationClient.unRegisterLocationListener(mLocationListener);
                    mLocationClient.stop();
                }
            }
        };
        // Registered before start so the first fix reaches this listener.
        mLocationClient.registerLocationListener(mLocationListener);

        // Location 요청
        mLocationClient.start();

        initProcess();
        // Detail views are bound after location starts; the location callback does not touch them.
        initDetailViewLayout();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Location 요청 해제
        mLocationClient.unRegisterLocationListener(mLocationListener);
        // Stops the client here too, in case no usable fix arrived while the activity was open.
        mLocationClient.stop();

        // Releases the search object; no results are delivered after this.
        mPoiSearch.destroy();

        // MapView must receive the activity's destroy, pause and resume calls to manage its own
        // rendering.
        mMapView.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }
}
