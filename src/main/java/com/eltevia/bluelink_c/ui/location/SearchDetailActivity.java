/*
 * Shows one search result (name, address and first phone number) with a fixed, gesture-free Baidu
 * map pin, and lets the user dial the number or send the place to the selected car. onCreate reads
 * the launching intent's extras, binds the views, then fills them and centres the map. Sending
 * first collects a PIN from PinInputActivity, and onActivityResult passes it to
 * ProtocolManager.SendCredentials. On status 0 or 204 a background thread POSTs form data to the
 * Baidu send-to-car URL, reads the code element from the XML reply and reports back on the UI
 * thread through sendToCarListener. The send button and phone text are disabled from the tap until
 * a dialog callback or a non-OK PIN result re-enables them.
 */
package com.eltevia.bluelink_c.ui.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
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
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/***************************
 * <pre>
 * 				For location search detail informations.
 * 
 * 				Show informations to set a destination on MY CAR system. 
 * </pre>
 ***************************/
public class SearchDetailActivity extends BaseActivity
{
	LinearLayout backButton;

	TextView nameText;
	TextView addressText;
	TextView phoneText;

	Button sendToCarButton;

	/**
	 * Request code passed to startActivityForResult for the PIN screen and matched again in
	 * onActivityResult.
	 */
	private final int PASSWORD_ACTIVITY = 0;

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	/**
	 * Set in initProcess only when both coordinates are non-zero; otherwise it stays null when
	 * initMapview runs.
	 */
	private LatLng mLocation = null;

	/** Search Data values */
	private String mUid = null;
	private String mName = null;
	private String mCity = null;
	private String mAddress = null;
	private String mPhone = null;
	/**
	 * Both default to 0.0 when the extra is missing, and 0 is read as "no location" in
	 * initProcess.
	 */
	private double mLat = 0.0;
	private double mLon = 0.0;

	private String mPassword = null;

	private ProtocolManager mProtocolManager;

	/**
	 * Receives status 0 for success and 1 for any failure from requestBaiduSend2Car; each of those
	 * calls is posted with runOnUiThread, so dialogs are shown on the UI thread. Both branches
	 * show a confirm dialog whose button re-enables the controls.
	 */
	private IProtocolRequestListener sendToCarListener = new IProtocolRequestListener()
	{
		@Override
		public void onComplete(int status, Object obj, String url)
		{
			endProgress();

			switch (status)
			{
				case 0:
				{
					Util.confirmDialog(SearchDetailActivity.this, R.string.success_send_to_car, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							setEnableBtn(true);
						}
					});
					break;
				}

				default:
				{
					Util.confirmDialog(SearchDetailActivity.this, R.string.req_fail, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							setEnableBtn(true);
						}
					});
					break;
				}
			}
		}
	};

	/**
	 * Keeps only the text before the first comma, then before the first vertical bar. For example,
	 * "111|222,333" becomes "111|222" after the comma cut and "111" after the bar cut. An empty
	 * string comes back empty.
	 */
	private String getFirstPhoneNumber(String phoneNumbers)
	{

		if (phoneNumbers == null)
			return null;

		String firstPhoneNumber = phoneNumbers;

		// cut at the first comma
		if (firstPhoneNumber.indexOf(",") != -1)
			firstPhoneNumber = firstPhoneNumber.substring(0, firstPhoneNumber.indexOf(","));

		// cut at the first vertical bar
		if (firstPhoneNumber.indexOf("|") != -1)
			firstPhoneNumber = firstPhoneNumber.substring(0, firstPhoneNumber.indexOf("|"));

		return firstPhoneNumber;

	}

	/**
	 * <pre>
	 * 1. Function Summary
	 * 		- Initialize map view and set start location
	 * </pre>
	 */
	private void initMapview()
	{
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings().setCompassEnabled(false);

		// Zoom and scroll gestures are off, so the view stays on the single pin.
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);

		// Removes any earlier overlays so only the one marker below is shown.
		mBaiduMap.clear();

		BitmapDescriptor locationBitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_icon);

		OverlayOptions latlng = new MarkerOptions().position(mLocation).icon(locationBitmap);
		mBaiduMap.addOverlay(latlng);

		// Centres on the marker at zoom level 19 with an animated move.
		MapStatusUpdate locationUpdate = MapStatusUpdateFactory.newLatLngZoom(mLocation, 19);
		mBaiduMap.animateMapStatus(locationUpdate);

	}

	/**
	 * Runs a SAX parse of the reply and returns the text BaiduHandler captured inside a "code"
	 * element, or null when the reply has no such element.
	 */
	private String parserBaidu(String xmlData) throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// BaiduHandler compares localName, which the SAX parser fills in for namespace-aware
		// parsing.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xr = parser.getXMLReader();

		// external entities are not resolved
		xr.setEntityResolver(new EntityResolver()
		{
			@Override
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(""));
			}
		});

		LOG.debug(new Object[] { "parserCity() >> response : " + xmlData });
		LOG.startFileLogging("bluelink_search_detail_send2car");

		BaiduHandler parsehandler = new BaiduHandler();
		xr.setContentHandler(parsehandler);
		xr.parse(new InputSource(new StringReader(xmlData)));

		return parsehandler.getCode();
	}

	/** Dial callback */
	private boolean phoneCallState = false;

	/**
	 * <pre>
	 * 1. Function Summary
	 * 		- Dial call activity
	 * </pre>
	 */
	private void performDial(String phoneNumber)
	{
		// A null number returns without dialing. Parentheses are removed first, so "(010)1234"
		// becomes "tel:0101234". ACTION_CALL places the call directly instead of opening the
		// dialer.
		if (phoneNumber == null)
			return;
		String inputNumber = phoneNumber;

		inputNumber = inputNumber.replace("(", "").replace(")", "");
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + inputNumber));

		startActivity(intent);
	}

	/**
	 * Logs the whole map once, then writes one debug line per header value, so a header with three
	 * values produces three lines.
	 */
	private void printHeaders(Map<String, List<String>> headers)
	{
		heungsooShowDataLog("BAIDU_SEND_TO_CAR_URL" + " , " + "헤더", headers);

		Set<Entry<String, List<String>>> entrySet = headers.entrySet();

		for (Entry<String, List<String>> entry : entrySet)
		{
			for (String data : entry.getValue())
			{
				LOG.debug(new Object[] { "printHeaders" + " >> " + entry.getKey() + ": " + data });
			}
		}
	}

	public static final String BAIDU_SEND_TO_CAR_URL = AppConfig.ServerUrl.BAIDU_SEND_TO_CAR_URL;
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	public static final int NETWORK_TIME_OUT = 30000;

	/**
	 * Runs the HTTP exchange on a new thread, because Android does not allow network I/O on the
	 * main thread. Every outcome is reported to sendToCarListener through runOnUiThread: 0 for
	 * success, 1 otherwise.
	 */
	private void requestBaiduSend2Car()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A HashMap is used, so the order of the parameters in the body is not fixed.
				Map<String, String> data = new HashMap<String, String>();
				data.put("from", "webview");
				data.put("uid", mUid);
				data.put("carid", preferenceUtil.getPreference("selectedUserID"));
				data.put("cartype", "102");
				// Current time in milliseconds, sent as the "t" parameter.
				data.put("t", String.valueOf(System.currentTimeMillis()));

				StringBuffer sb = new StringBuffer();

				Iterator<Entry<String, String>> it = data.entrySet().iterator();

				while (it.hasNext())
				{
					try
					{
						Entry<String, String> entry = it.next();
						String encValue = URLEncoder.encode(entry.getValue(), "UTF-8");
						LOG.debug(new Object[] { "Data >> " + entry.getKey() + " = " + entry.getValue() + "/"
								+ encValue });
						// Builds "key=value&" for each entry, so the body ends with a trailing
						// ampersand. An entry whose encoding throws is skipped.
						sb.append(entry.getKey()).append("=").append(encValue).append("&");
					}
					catch (UnsupportedEncodingException e)
					{
						LOG.error(e);
					}
				}

				HttpURLConnection conn = null;
				try
				{
					URL obj = new URL(BAIDU_SEND_TO_CAR_URL);
					conn = (HttpURLConnection) obj.openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(NETWORK_TIME_OUT);
					conn.setReadTimeout(NETWORK_TIME_OUT);
					conn.setDoInput(true);
					conn.setDoOutput(true);

					OutputStream os = conn.getOutputStream();
					logcat("BAIDU_SEND_TO_CAR_URL" + "(" + BAIDU_SEND_TO_CAR_URL + ")" + ", send data : " + sb.toString());
					// The form body is written as UTF-8 bytes, after the URL-encoding above.
					os.write(sb.toString().getBytes("UTF-8"));
					os.flush();
					os.close();

					int resCode = conn.getResponseCode();

					logcat("BAIDU_SEND_TO_CAR_URL" + ", result code : " + resCode);

					// Only HTTP 200 has its body read. Any other status reports failure.
					if (resCode == HttpURLConnection.HTTP_OK)
					{
						// The reply is read in chunks of up to 512 chars until read returns -1.
						char[] buff = new char[512];
						int len = -1;

						InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");

						// Clears the request body so the same buffer can collect the reply.
						sb.setLength(0);
						while ((len = reader.read(buff)) > 0)
						{
							sb.append(new String(buff, 0, len));
						}
						reader.close();

						logcat("result string : " + sb.toString());

						String res = parserBaidu(sb.toString());

						// Success needs the reply's code element to read "200". An HTTP 200 alone
						// is not enough.
						if ("200".equalsIgnoreCase(res))
						{
							logcat("onActionSuccess" + " >> ");

							printHeaders(conn.getHeaderFields());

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
							logcat("Fail" + " >> ");
							printHeaders(conn.getHeaderFields());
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
						printHeaders(conn.getHeaderFields());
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
					e.printStackTrace();
					LOG.debug(new Object[] { "Fail" + " >> " });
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
					// Runs whether the request succeeded or threw.
					if (conn != null)
					{
						conn.disconnect();
					}
				}
			}

		}).start();

	}

	/**
	 * Toggles both controls together, so the user can neither dial nor send again while a send is
	 * pending.
	 */
	final void setEnableBtn(boolean enable)
	{
		if (enable)
		{
			sendToCarButton.setEnabled(true);
			phoneText.setEnabled(true);
		}
		else
		{
			sendToCarButton.setEnabled(false);
			phoneText.setEnabled(false);
		}
	}

	/** Consumes the search and menu keys while the dialog is shown */
	protected DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
	{
		// Any other key returns false, so the back key still reaches the dialog and fires its
		// cancel listener.
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{

			switch (keyCode)
			{
				case KeyEvent.KEYCODE_SEARCH:
				case KeyEvent.KEYCODE_MENU:
					return true;
			}

			return false;
		}
	};

	/**
	 * Builds an AlertDialog from the act_dialog layout, sets the message into its text view, and
	 * adds the title only when it is non-null. The positive button, cancel listener and key filter
	 * are all attached before the dialog is shown.
	 */
	public void showDialog(Context c, String title, String message, String positive,
			DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener)
	{
		final AlertDialog.Builder builder;

		LayoutInflater iFlater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		builder = new AlertDialog.Builder(c);
		View layout = iFlater.inflate(R.layout.act_dialog, null);
		builder.setView(layout);

		if (title != null)
		{
			builder.setTitle(title);
		}

		TextView msgTextView = (TextView) layout.findViewById(R.id.dialog_text_view);
		msgTextView.setText(message);
		
		builder.setPositiveButton(positive, confirmListener);
		builder.setOnCancelListener(cancelListener);
		builder.setOnKeyListener(keyListener);

		builder.create().show();
	}

	/** class that parses Response of Baidu API */
	class BaiduHandler extends DefaultHandler
	{
		/**
		 * True between the start and the end of any element whose local name is "code".
		 */
		boolean in_code = false;

		String code = null;

		public String getCode()
		{
			return code;
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			if (in_code)
			{
				// Each call replaces code, so it holds the text of the latest characters callback
				// inside the element.
				code = new String(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
		{
			if (localName.equals("code"))
			{
				in_code = false;
			}
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes)
		{

			if (localName.equals("code"))
			{
				in_code = true;
			}
		}
	}

	/**
	 * Handles the credential check. Status 0 or 204 goes on to the Baidu send. Status 450 leads to
	 * ChangeSMSActivity and status 455 leads to LoginActivity, both of which close all activities.
	 * Any other status shows a dialog with that status and re-enables the controls.
	 */
	private IProtocolRequestListener mSendCredentialListener = new IProtocolRequestListener()
	{
		@Override
		public void onComplete(int status, Object obj, String url)
		{

			endProgress();

			switch (status)
			{
				case 0:
				case 204:
				{
					// The PIN was accepted, so the actual send starts on its own thread and
					// reports through sendToCarListener.
					requestBaiduSend2Car();
					break;
				}
				case 450:
				{
					endProgress();

					CommonCenterDialog.Success(mContext, 450, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startActivity(new Intent(SearchDetailActivity.this, ChangeSMSActivity.class));
							finishAllActivities();
						}
					});
					break;
				}

				case 455:
				{
					endProgress();

					CommonCenterDialog.Success(mContext, 455, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							UserInfoLocalDB userInfo = getUserInfoLocalDB(preferenceUtil
									.getPreference("selectedUserID"));
							// Saves autoLogin as false for the selected user before opening the
							// login screen.
							userInfo.autoLogin = false;
							setUserInfolocalDB(preferenceUtil.getPreference("selectedUserID"), userInfo);

							startActivity(new Intent(SearchDetailActivity.this, LoginActivity.class));
							finishAllActivities();
						}
					});
					break;
				}

				default:
				{
					endProgress();
					CommonCenterDialog.Success(mContext, status, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							setEnableBtn(true);
						}
					});
					break;
				}
			}

		}
	};

	/**
	 * Shows progress and creates a new ProtocolManager for each attempt. The result arrives in
	 * mSendCredentialListener.
	 */
	private void runCredentials(String password)
	{
		startProgress(R.string.connect);

		mProtocolManager = null;
		mProtocolManager = new ProtocolManager();
		mProtocolManager.SendCredentials(mContext, mSendCredentialListener, password);
	}

	/**
	 * Missing string extras become "", so later setText and dial calls get non-null values. The
	 * phone extra is cut down to its first number, and missing coordinates default to 0.0.
	 */
	@Override
	public void getInitializeParameter()
	{
		Intent intent = getIntent();

		if (intent != null)
		{
			mUid = intent.getStringExtra("UID");
			if (mUid == null)
			{
				mUid = "";
			}

			mName = intent.getStringExtra("NAME");
			if (mName == null)
			{
				mName = "";
			}

			mCity = intent.getStringExtra("CITY");
			if (mCity == null)
			{
				mCity = "";
			}

			mAddress = intent.getStringExtra("ADDRESS");
			if (mAddress == null)
			{
				mAddress = "";
			}

			mPhone = intent.getStringExtra("PHONE");
			if (mPhone == null)
			{
				mPhone = "";
			}
			else
				mPhone = getFirstPhoneNumber(mPhone);

			mLat = intent.getDoubleExtra("LOCATION LAT", 0.0);
			mLon = intent.getDoubleExtra("LOCATION LON", 0.0);
		}
	}

	@Override
	public void initLayout()
	{
		backButton = (LinearLayout) findViewById(R.id.btn_Back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		nameText = (TextView) findViewById(R.id.txt_SearchDetailActivity_Name);
		phoneText = (TextView) findViewById(R.id.txt_SearchDetailActivity_Phone);
		addressText = (TextView) findViewById(R.id.txt_SearchDetailActivity_Address);

		sendToCarButton = (Button) findViewById(R.id.btn_SearchDetailActivity_SendToMyCar);
		sendToCarButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The send button is ignored right after a phone tap, until onResume clears
				// phoneCallState.
				if (phoneCallState == false)
				{
					// Disabled here and re-enabled by onActivityResult or by a result dialog.
					setEnableBtn(false);
					startActivityForResult(new Intent(mContext, PinInputActivity.class), PASSWORD_ACTIVITY);
				}
			}
		});
	}

	@Override
	public void initProcess()
	{
		nameText.setText(mName);
		addressText.setText(mAddress);
		// The HTML u tag underlines the number so it reads as tappable. Any markup inside mPhone
		// is also interpreted.
		phoneText.setText(Html.fromHtml("<u>" + mPhone + "</u>"));
		phoneText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ignore further taps until the activity resumes after the call
				if (phoneCallState == false)
				{
					phoneCallState = true;
					performDial(mPhone);
				}
			}
		});

		// A zero latitude or zero longitude leaves mLocation null.
		if (mLat != 0 && mLon != 0)
			mLocation = new LatLng(mLat, mLon);

		// Runs after mLocation is set, because initMapview places the marker and camera at it.
		initMapview();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for the PIN request reads KEY_PIN_NUMBER and starts the credential
		// check. A cancel, the back key or any other request re-enables the controls.
		if (requestCode == PASSWORD_ACTIVITY && resultCode == RESULT_OK)
		{
			mPassword = data.getStringExtra("KEY_PIN_NUMBER");

			runCredentials(mPassword);
		}
		else
		{
			/** password input cancel or back key! */
			setEnableBtn(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_detail);

		// The order matters: the extras fill the fields, initLayout binds the views, and
		// initProcess uses both.
		getInitializeParameter();
		initLayout();
		initProcess();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Forwards the lifecycle to the map view.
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

		// Returning from the dialer or any other screen re-enables phone taps and the send button.
		phoneCallState = false;
	}
}
