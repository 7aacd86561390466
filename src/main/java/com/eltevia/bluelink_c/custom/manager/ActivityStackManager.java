/*
 * Keeps a single app-wide map of live activities, keyed by each activity's toString() and reached
 * through a lazily created singleton. push adds an entry and pop removes it. finishAll calls
 * finish() on every registered activity and then empties the map. Despite the name, the map keeps
 * no order.
 */
package com.eltevia.bluelink_c.custom.manager;

import android.app.Activity;

import com.eltevia.bluelink_c.util.Logger;

import java.util.HashMap;

public class ActivityStackManager {
	private HashMap<String, Activity> mActivityStack = new HashMap<>();

	private ActivityStackManager(){}

	private static class LazyHolder {
		private static final ActivityStackManager INSTANCE = new ActivityStackManager();
	}

	public static ActivityStackManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	public void finishAll() {

		for (Activity activity : mActivityStack.values()) {
			activity.finish();
		}
		mActivityStack.clear();
	}

	public void pop(Activity activity){
		mActivityStack.remove(activity.toString());
	}

	public void printStack(){
		Logger.e("Activity Stack : " + mActivityStack.toString());
	}
	public void push(Activity activity){
		mActivityStack.put(activity.toString(), activity);
	}
}
