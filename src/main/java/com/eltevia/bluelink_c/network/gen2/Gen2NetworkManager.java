/*
 * Sends gen-2 requests. request() opens a connection to the action's URL, builds headers from
 * stored preferences and the request JSON, applies those headers, and then executes the call. The
 * header set depends on the action code and on getHttpType(). Types 1 and 2 get session headers.
 * For type 0, a login turns the credentials in the body into a Basic Authorization header.
 * Failures go to the listener as a status code, or as 999 when no connection remains. mContext,
 * mListener and mConn are inherited fields that each call overwrites.
 */
package com.eltevia.bluelink_c.network.gen2;

import android.content.Context;

import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.model.INetworkActionCode;
import com.eltevia.bluelink_c.network.BaseNetworkManager;
import com.eltevia.bluelink_c.network.GeneralListener;
import com.eltevia.bluelink_c.util.Common;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Gen2NetworkManager extends BaseNetworkManager {
	/**
	 * These fixed values go into the Language, Version, Offset, From and To headers in every
	 * header-building branch.
	 */
	private final String HEADER_LANGUAGE = "4";
	private final String HEADER_VERSION = "1.5.8";
	private final String HEADER_OFFSET = "8";
	private final String HEADER_PHONE = "PHONE";
	private final String HEADER_ISS = "ISS2";
	private final String HEADER_SBS = "SBS";

	private final String HEADER_ENCODED = "application/json;charset=UTF-8";
	
	public Gen2NetworkManager() {
		// Context and listener start null; request() sets them before using them.
		mServerType = 1;
		mContext = null;
		mListener = null;
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public Map<String, String> makeHttpHeader(Context context, INetworkActionCode actionCode, JSONObject jReq) throws JSONException {
		PreferenceUtil pref = PreferenceUtil.getInstance(context);

		Map<String, String> header = new HashMap<String, String>();
		header.clear();

		// Selects the header branch. A value other than 0, 1 or 2 leaves the map with at most TID.
		int nHttpHeaderType = getHttpType(actionCode);

		String nadID = "";
		// Read once and used only as a guard; the NADID header itself is read again from
		// preferences.
		nadID = pref.getPreference("header_NADID");

		// TID is added for these codes whatever the HTTP type is.
		if (actionCode == INetworkActionCode.N_POLLING
			|| actionCode == INetworkActionCode.N_INITIALIZE
			|| actionCode == INetworkActionCode.N_INFO_UPDATE
			|| actionCode == INetworkActionCode.N_REMOTE_START
			|| actionCode == INetworkActionCode.N_REMOTE_STOP
			|| actionCode == INetworkActionCode.N_DOOR_UNLOCK
			|| actionCode == INetworkActionCode.N_DOOR_LOCK
			|| actionCode == INetworkActionCode.N_ON_HORNNLIGHT
			|| actionCode == INetworkActionCode.N_ON_LIGHT
			|| actionCode == INetworkActionCode.N_CAR_FINDER
			|| actionCode == INetworkActionCode.N_EV_DRIVING_HISTORY
			|| actionCode == INetworkActionCode.N_EV_START_FATC
			|| actionCode == INetworkActionCode.N_EV_STOP_FATC
			|| actionCode == INetworkActionCode.N_EV_RESERV
			|| actionCode == INetworkActionCode.N_EV_INQUIRY
			|| actionCode == INetworkActionCode.N_EV_CHARGE
			|| actionCode == INetworkActionCode.N_EV_CANCEL
			|| actionCode == INetworkActionCode.N_SOC_SET
			|| actionCode == INetworkActionCode.N_SVM
			|| actionCode == INetworkActionCode.N_REMOTE_WINDOW_OPEN
			|| actionCode == INetworkActionCode.N_REMOTE_WINDOW_CLOSE
			|| actionCode == INetworkActionCode.N_PROFILE_SYNC_REQUEST
			|| actionCode == INetworkActionCode.N_PROFILE_SYNC_UPDATE
			|| actionCode == INetworkActionCode.N_PROFILE_CHECK_PRESENT
			|| actionCode == INetworkActionCode.N_PROFILE_CHANGED_UPDATE
			|| actionCode == INetworkActionCode.N_PROFILE_CHECK_PREVIOUS
			|| actionCode == INetworkActionCode.N_PROFILE_RESTORE_PREVIOUS
			|| actionCode == INetworkActionCode.N_METADATA_REQUEST_ISS2
		)
			header.put("TID", pref.getPreference("header_TID"));

		if (nHttpHeaderType == 1 || nHttpHeaderType == 2) {
			// The SMS code request sends empty VIN and NADID instead of the stored values.
			if (actionCode == INetworkActionCode.N_SMS_CODE_REQ) {
				header.put("VIN", "");
				header.put("NADID", "");
			} else {
				header.put("VIN", pref.getPreference("selectedVin"));

				// NADID is left out entirely when the stored value is null or empty.
				if (nadID != null && ! ("").equals(nadID))
					header.put("NADID", pref.getPreference("header_NADID"));
			}

			header.put("Language", HEADER_LANGUAGE);
			header.put("Date", Common.TimeUtil.getNetworkHeaderTime());
			header.put("Offset", HEADER_OFFSET);
			header.put("Version", HEADER_VERSION);

			header.put("SID", pref.getPreference("header_SID"));
			header.put("From", HEADER_PHONE);

			// In this branch, polling and session go to SBS and everything else to ISS. The type-0
			// branch below checks only polling.
			if (actionCode == INetworkActionCode.N_POLLING || actionCode == INetworkActionCode.N_SESSION)
				header.put("To", HEADER_SBS);
			else
				header.put("To", HEADER_ISS);
		} else if (nHttpHeaderType == 0) {
			if (actionCode == INetworkActionCode.N_LOGIN) {
				// getString throws JSONException if either key is missing. That exception leaves
				// this method and is caught by the generic catch in request(). Example: userID "a"
				// and userPw "b" give "Basic " + Base64("a:b"), which is "Basic YTpi".
				String userID = jReq.getString("userID");
				String userPW = jReq.getString("userPw");

				String auth = null;
				auth = "Basic ";
				auth += Common.Base64Util.base64Encode((userID + ":" + userPW).getBytes());
				// This removes the keys from the caller's object, so the body that executeHttp
				// later sends no longer carries the credentials.
				jReq.remove("userID");
				jReq.remove("userPw");
				header.put("VIN", "");
				header.put("NADID", "");
				header.put("Language", HEADER_LANGUAGE);
				header.put("Date", Common.TimeUtil.getNetworkHeaderTime());
				header.put("Offset", HEADER_OFFSET);
				header.put("Version", HEADER_VERSION);
				header.put("From", HEADER_PHONE);
				header.put("To", HEADER_ISS);
				// Content-Type is set only in the type-0 branches.
				header.put("Content-Type", HEADER_ENCODED);
				header.put("Authorization", auth);

			} else {
				header.put("VIN", pref.getPreference("selectedVin"));

				if (nadID != null && !("").equals(nadID))
					header.put("NADID", pref.getPreference("header_NADID"));

				header.put("Language", HEADER_LANGUAGE);
				header.put("Date", Common.TimeUtil.getNetworkHeaderTime());
				header.put("Offset", HEADER_OFFSET);
				header.put("Version", HEADER_VERSION);
				header.put("SID", pref.getPreference("header_SID"));
				header.put("Content-Type", HEADER_ENCODED);
				header.put("From", HEADER_PHONE);

				if (actionCode == INetworkActionCode.N_POLLING)
					header.put("To", HEADER_SBS);
				else
					header.put("To", HEADER_ISS);
			}
		}

		// Credentials are kept out of the log output
		Map<String, String> logHeader = new HashMap<String, String>(header);
		logHeader.remove("Authorization");
		LogUtils.heungsooShowDataLog(Gen2NetworkManager.class.getSimpleName(), "make Header", logHeader);

		return header;
	}

	@Override
	public void request(Context context, INetworkActionCode actionCode, JSONObject jReq, GeneralListener listener) {
		mContext = context;
		mListener = listener;

		try {
			// The order matters. The connection must exist before setHttpHeader, and
			// makeHttpHeader can strip login fields from jReq before executeHttp sends it.
			createConnection(getUrl(actionCode));

			Map<String, String> map = makeHttpHeader(mContext, actionCode, jReq);

			setHttpHeader(actionCode, map);

			executeHttp(actionCode, jReq);
		} catch (IOException e) {
			// If a connection exists, its response code goes to the listener once, and the finally
			// block then does nothing because mConn is still set.
			LOG.error(e);

			try {
				if (mConn != null) {
					if(mConn.getResponseCode() == 401) {
						if (mListener != null)
							mListener.onError(actionCode, 401);
					} else {
						Logger.i("Gen2NetworkManager", mConn.getResponseCode() + " ");
						if (mListener != null)
							mListener.onError(actionCode, mConn.getResponseCode());
					}
				}
			} catch (Exception ex) {
				// If even reading the response code fails, clearing mConn makes the finally block
				// report 999.
				mConn = null;
				LOG.error(ex);
			}
		} catch (Exception ex) {
			mConn = null;
			LOG.error(ex);
		} finally {
			// mConn is null when the connection was never created or a catch cleared it. In that
			// case the listener gets 999, resources are released and file logging starts. A
			// successful call skips this block.
			if (mConn == null) {
				if (mListener != null)
					mListener.onError(actionCode, 999);

				release();

				LOG.startFileLogging("bluelink_request_exception");
			}
		}
	}
}
