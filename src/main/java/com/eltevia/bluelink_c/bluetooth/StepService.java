/*
 * Runs a foreground service that passes accelerometer readings to a StepDetector. When the
 * detector reports a step through the StepListener callback, it increments a per-day counter in
 * StepPreference, saves it and broadcasts it. It also keeps a static flag, read by other code,
 * that says from the proximity sensor whether BLE actions are allowed. Sensors are registered only
 * when onStartCommand runs initialize, and onDestroy unregisters them; receivers subscribe with
 * makeStepServiceIntentFilter.
 */
package com.eltevia.bluelink_c.bluetooth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Util;

public class StepService extends Service implements SensorEventListener, StepListener
{
	public static float currentLightValue;
	public static float currentFroximity;
	
	/**
	 * Updated on each proximity event and false until the first one arrives.
	 */
	public static boolean isAvailableBLEAction;
	
	private SensorManager sensorManager;
	private Sensor accel, stepCounter, stepDetector;
	private Intent calibrationIntent, stepIntent;
	
	private StepDetector simpleStepDetector;
	private StepPreference stepData;
	
	public static final String STEP_ = "STEP_";
	public static final String STEP_ONSTEP = STEP_ + "ONSTEP";
	public static final String CALIBRATION_MOVE = "CALIBRATION_MOVE";
	public static final String KEY_STEP_DATA = "KEY_STEP_DATA";
	
	private static final String CHANNEL_ID = "step_service_channel";
	
	/**
	 * Returning null means clients cannot bind; they start the service and listen for its
	 * broadcasts instead.
	 */
	@Nullable @Override public IBinder onBind(Intent intent){
		return null;
	}
	
	private void initialize(){
		// Loaded before any sensor is registered, because step() dereferences stepData as soon as
		// the detector starts reporting.
		stepData = Util.getStepPreference(this.getApplicationContext());
		
		stepIntent = new Intent(STEP_ONSTEP);
		calibrationIntent = new Intent(CALIBRATION_MOVE);
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		//For Step Detect & Step Count
		accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_FASTEST);
		
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
		
		//Proximity decides whether BLE actions are available
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_FASTEST);
		simpleStepDetector = new StepDetector();
		// The detector calls back into this service's step() and calibrationMove(), which turn
		// detections into broadcasts.
		simpleStepDetector.registerListener(this);
	}
	
	public static IntentFilter makeStepServiceIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STEP_ONSTEP);
		intentFilter.addAction(CALIBRATION_MOVE);
		return intentFilter;
	}
	
	@Override public void calibrationMove() {
		sendBroadcast(calibrationIntent);
	}
	
	@Override public void onCreate()
	{
		super.onCreate();
		
		LogUtils.logcat(StepService.class.getSimpleName(),"StepService onCreate.");
	}
	
	@Override public void onDestroy()
	{
		LogUtils.logcat(StepService.class.getSimpleName(),"StepService onDestroy!");
		
		// sensorManager stays null if the service is destroyed before onStartCommand ran
		// initialize. Passing only the listener unregisters it from every sensor at once.
		if(sensorManager != null){
			sensorManager.unregisterListener(this);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	
	}
	
	@Override public void onSensorChanged(SensorEvent event) {
		switch(event.sensor.getType()){
			case Sensor.TYPE_ACCELEROMETER:
				// Only the nanosecond timestamp and the x, y, z components are forwarded.
				simpleStepDetector.updateAccel(event.timestamp, event.values[0], event.values[1], event.values[2]);
				break;
			// Light events arrive but change no state.
			case Sensor.TYPE_LIGHT:
				break;
			case Sensor.TYPE_PROXIMITY:
				// A reading of exactly 0 (object against the sensor) blocks BLE actions, and any
				// nonzero distance allows them.
				if(event.values[0] == 0){
					//0으로 막아둔 상태
					isAvailableBLEAction = false;
				}else{
					isAvailableBLEAction = true;
				}
				break;
		}
	}
	@Override public int onStartCommand(Intent intent, int flags, int startId){
		
		Notification notification;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, AppConfig.getAppName(), importance);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			
			notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.BaseActivity_Calibration))
				.setContentText("")
				.build();
		}else{
			notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.BaseActivity_Calibration))
				.setContentText("")
				.build();
		}
		
		// Notification id 1 keeps the service in the foreground before sensors are registered.
		startForeground(1, notification);
		
		LogUtils.logcat(StepService.class.getSimpleName(),"스텝 서비스 시작함 " + intent);
		
		// Each start command reruns initialize, which creates a new StepDetector and reloads
		// stepData from preferences.
		initialize();
		
		// If the process is killed, the system does not recreate the service until it is started
		// again.
		return START_NOT_STICKY;
	}
	
	@Override public void step(long timeNs) {
		// Zero offsets give the current date as yyyyMMdd, compared as a string with the stored
		// date.
		String today = Util.addTimeDate(null, 0, 0, "yyyyMMdd");
		
		// Reset the daily counters when the date changes
		if(!today.equals(stepData.date)){
			stepData.date = today;
			stepData.esdsStepDetect = 0;
			stepData.stepCount_oldCount = stepData.stepCount;
			stepData.stepDetect = 0;
		}
		
		stepData.esdsStepDetect++;
		
		// The same Intent is reused, and its extra is overwritten on every step.
		stepIntent.putExtra(KEY_STEP_DATA, stepData);
		sendBroadcast(stepIntent);
		
		// Saving on every step lets the count survive a restart, since initialize reads it back.
		Util.saveStepPreference(this.getApplicationContext(), stepData);
		
		// Logs only on every tenth step, for example at 10, 20 and 30.
		if(stepData.esdsStepDetect % 10 == 0) {
			// esds Counter
			LogUtils.logcat(StepService.class.getSimpleName(), "today : " +today+ "esds 걸음수 : " + stepData.esdsStepDetect);
		}
	}
}
