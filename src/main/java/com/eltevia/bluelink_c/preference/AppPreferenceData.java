/*
 * Holds the remote timestamp that AppPreferences serializes to JSON, starting at zero.
 */
package com.eltevia.bluelink_c.preference;

public class AppPreferenceData {
	public long remoteTimeStamp;

	public AppPreferenceData(){
		remoteTimeStamp = 0;
	}

	
}
