/*
 * Holds pinned public-key strings parsed from an XML stream and answers exact-match lookups
 * against them. JKPinningTrustManager looks up the Base64 SHA-256 hash of each server
 * certificate's public key, so entries must be written in that form.
 */
package com.eltevia.bluelink_c.network.sslpinning;

import android.util.Xml;

import java.io.InputStream;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;

public class JKPinnedPublicKey {
	public LinkedList<String> mPinnedKeys = new LinkedList<String>();

	private static JKPinnedPublicKey instance = null;
	private JKPinnedPublicKey(){

    }
	
	/**
	 * Only the first call creates and loads the instance. Streams passed on later calls are
	 * ignored, and a null first stream leaves the pin list empty.
	 */
	public static JKPinnedPublicKey sharedInstance(InputStream fileStream) {
	    if(instance == null) {
	    	instance = new JKPinnedPublicKey();
	    	if (fileStream != null) {
	    		instance.loadDefaultPins(fileStream);
			}
	    }
	   
	    return instance;
	}

	public boolean isContain(String mPinned) {
		if (mPinnedKeys.contains(mPinned)) {
			return true;
		}
		return false;
	}
	
	public void loadDefaultPins(InputStream fileStream) {
		mPinnedKeys = new LinkedList<String>();
		
		XmlPullParser parser = Xml.newPullParser();
	    try {
			parser.setInput(fileStream, null);
	        int eventType = parser.getEventType();

	        while (eventType != XmlPullParser.END_DOCUMENT) {            
	            switch (eventType){
	                case XmlPullParser.START_DOCUMENT:
	                	 break;
	                case XmlPullParser.START_TAG:
	                	// Each element named string, in any letter case, adds its text as one pin.
	                	if(parser.getName().equalsIgnoreCase("string")) {
	                		String mPinned = parser.nextText();
	                		mPinnedKeys.add(mPinned);
	        			}
	                	 break;
	            }
	            eventType = parser.next();
	        }
		} catch (Exception e) { 
			throw new RuntimeException(e);
		}
	}
}
