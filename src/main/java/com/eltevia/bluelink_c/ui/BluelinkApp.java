/*
 * Holds process-wide state in static fields: the Application instance, the selected car and a
 * shared car list. onCreate stores the instance first, and the static helpers reach preferences
 * through it, so they work only after the application has been created. The selected car is cached
 * in memory and backed by a JSON preference. getSelectedCarInfo loads it lazily,
 * setSelectedCarInfo writes both copies, removeSelectedCarInfo clears both, and isCCSP reads
 * through the getter.
 */
package com.eltevia.bluelink_c.ui;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.custom.manager.ActivityStackManager;
import com.eltevia.bluelink_c.network.model.NewCarInfo;
import com.eltevia.bluelink_c.network.sslpinning.JKPinnedPublicKey;
import com.eltevia.bluelink_c.util.KeyStoreHelper;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;
import com.eltevia.bluelink_c.util.Util;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;

public class BluelinkApp extends Application {
	private static BluelinkApp _application;

	public static boolean isCCSPAccount = false;

	public static long blueLinkStartTime = 0;
	private static ActivityStackManager activityStackManager;

	public static List<NewCarInfo> carListInfo = new ArrayList<NewCarInfo>();

	public static ActivityStackManager getActivityStackManager() {
		return activityStackManager;
	}

	public static BluelinkApp getApplication() {
		return _application;
	}

	private static NewCarInfo selectedCarInfo;

	/**
	 * Returns the cached car if there is one; otherwise it parses the stored JSON into the cache.
	 * An empty or absent preference returns null without caching, so the next call checks the
	 * preference again. Synchronized on the class, so concurrent first loads run one at a time.
	 */
	public static synchronized NewCarInfo getSelectedCarInfo() {
		if (selectedCarInfo == null) {
			String json = PreferenceUtil.getInstance(_application).getPreference("KEY_SELECTED_CAR_INFO");
			if (TextUtils.isEmpty(json)) {
				Logger.i("getSelectedCarInfo", "Pref " + "KEY_SELECTED_CAR_INFO" + " is NULL");
				return null;
			}
			selectedCarInfo = Util.getGson().fromJson(json, NewCarInfo.class);
		}
		Logger.i("selectedCarInfo",new Gson().toJson(selectedCarInfo));
		return selectedCarInfo;
	}

	private void initLibrary() {
		SDKInitializer.initialize(this );
	}

	public static boolean isCCSP() {
		// True when a selected car exists or the account flag is set; the call may load the car
		// from preferences as a side effect.
		return getSelectedCarInfo() != null || isCCSPAccount;
	}

	public static void removeSelectedCarInfo() {
		// Stores an empty string rather than removing the key; getSelectedCarInfo treats empty as
		// no selection.
		PreferenceUtil.getInstance(_application).setPreference("KEY_SELECTED_CAR_INFO", "");
		selectedCarInfo = null;
	}

	public static void setSelectedCarInfo(NewCarInfo selectedCarInfo) {
		// Persists the JSON first and then updates the cache, so the preference and the memory
		// copy agree.
		PreferenceUtil.getInstance(_application).setPreference("KEY_SELECTED_CAR_INFO",
				new Gson().toJson(selectedCarInfo));
		BluelinkApp.selectedCarInfo = selectedCarInfo;
		Logger.i("setSelectedCarInfo",new Gson().toJson(selectedCarInfo));
	}

	@Override
	public void onCreate() {
		// Assigned before anything else so that static getters using _application can run during
		// the rest of onCreate.
		_application = this;
		super.onCreate();

		initLibrary();

		try {
			// Each key-generation failure is only printed, and startup continues.
			KeyStoreHelper.createKeys("BLUELINK_KEY");
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}

		// init pinning
		try {
			// Loads pinning.plist from the app assets into the pinning singleton; an I/O failure
			// is printed and startup goes on.
			JKPinnedPublicKey.sharedInstance(getAssets().open("pinning.plist"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {

		LOG.debug(">> onTerminate()");

		super.onTerminate();
	}

	private Thread.UncaughtExceptionHandler defaultUEH;
	/**
	 * Starts file logging before handing the thread and exception to defaultUEH.
	 */
	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			LOG.startFileLogging("bluelink_uncaughtException");
			defaultUEH.uncaughtException(t, e);
		}
	};
}
