/*
 * Keeps the app's login credentials, session header values and user settings. Most of them persist
 * in one private SharedPreferences file named by PREFER_NAME_LOCAL_DATA; the header date-time and
 * offset live only in fields of the shared instance. Every persisted getter and setter opens that
 * file again through the Context it is given, so each call needs a Context and nothing persisted
 * is cached in memory. The ID, password and VIN go through AES.encryptString before they are
 * stored and AES.decryptString after they are read; the other values are stored as given. Setters
 * write with commit, which returns only after the write has finished.
 */
package com.eltevia.bluelink_c.prevdata;

import android.content.Context;
import android.content.SharedPreferences;

public class PrevPreference 
{
	/**
	 * Shared instance returned by getInstance; it stays null until the first call creates it.
	 */
	public static PrevPreference mNetSessionData = null;
	public PrevPreference()
	{
		// Only the in-memory header fields are reset here; values already stored in
		// SharedPreferences are left as they are.
		initialize();
	}
	
	final public String TAG = "PrevPreference";
	
	/**
	 * Creates the instance on first use, and later calls return that same object. The date-time
	 * and offset one caller sets are therefore seen by every other caller of getInstance.
	 */
	public static PrevPreference getInstance()
	{
		if( mNetSessionData == null )
			mNetSessionData = new PrevPreference();
		
		return mNetSessionData;
	}
		
	/* Preference Key 값 */
	private String PREFER_NAME_LOCAL_DATA = "UVOCNLocalData";
	/**
	 * These strings are the keys inside the preferences file. Changing one makes the value stored
	 * under the old key unreachable, and its getter then returns its default.
	 */
	private String PREFER_KEY_ID = "id";
	private String PREFER_KEY_PW = "pw";
	private String PREFER_KEY_PHONE_NUM = "phoneNumber";
	
	/* Header 정보 */
	private String PREFER_KEY_TID = "tid";
	/**
	 * The value under this key is ciphertext produced by AES.encryptString, not the plain VIN.
	 */
	private String PREFER_KEY_VIN = "vin";
	private String PREFER_KEY_SID = "sid";
	private String PREFER_KEY_NADID = "nadid";
	private String PREFER_KEY_MSGID = "msgid";
	private String PREFER_KEY_DEVICE_TYPE = "deviceType";
	private String PREFER_KEY_VERSION = "version";
	private String PREFER_KEY_NOTICE_ID = "noticeID";
	private String PREFER_KEY_HELP_PAGE = "helpPage";
	private String PREFER_KEY_DEFROST = "defrost";
	private String PREFER_KEY_USER_TYPE = "UserType";
	private String PREFER_KEY_NAVIGATION_TYPE = "NavigationType";
	private String PREFER_KEY_HEATING1 = "heating1";	
	private String PREFER_KEY_HEATING_CHECK = "heatingCheck";
	private String PREFER_KEY_HVAC_TEMP_TYPE = "hvacTempType";
	private String PREFER_KEY_WEEK_CHECK_DAY = "weekcCheckDay";
	
	/**
	 * These three fields are never written to the preferences file, so they last only as long as
	 * the process.
	 */
	private int mHeaderLanguage = 4;
	private String mHeaderDateTime = null;
	private int mHeaderOffset = 0;
	
	/**
	 * Reads the stored ciphertext and decrypts it. If decryption throws, the stack trace is
	 * printed and the initial "" is returned instead of the exception reaching the caller.
	 */
	public String getID(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		
		// This guard makes getID return null rather than "" when no preferences object comes back.
		if(prefer == null) return null;
		
		String str = "";
		
		try {
			str = AES.decryptString(prefer.getString(PREFER_KEY_ID, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return str;
	}
	
	/**
	 * If encryption throws, nothing is put for the key. commit still runs, so the previously
	 * stored ID stays unchanged.
	 */
	public void setID(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		try {
			edit.putString(PREFER_KEY_ID, AES.encryptString(str));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		edit.commit();
	}
	
	/**
	 * Same read-and-decrypt path as getID, but without the null check on the preferences object.
	 */
	public String getPW(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		
		String str = "";
		
		try {
			str = AES.decryptString(prefer.getString(PREFER_KEY_PW, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return str;
	}
	
	/**
	 * As in setID, a failed encryption leaves the old stored password in place.
	 */
	public void setPW(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		try {
			edit.putString(PREFER_KEY_PW, AES.encryptString(str));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		edit.commit();
	}
	
	/**
	 * Stored in plain text, unlike the ID and password.
	 */
	public void setPhoneNumber(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putString(PREFER_KEY_PHONE_NUM, str);
		edit.commit();
	}
	
	/**
	 * Returns "" when no phone number has been stored.
	 */
	public String getPhoneNumber(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		String str = prefer.getString(PREFER_KEY_PHONE_NUM, "");
		
		return str;
	}
	
	/**
	 * Each header getter returns "" when its key has never been set.
	 */
	public String getHeaderTID(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return prefer.getString(PREFER_KEY_TID, "");
	}
	
	public String getHeaderSID(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return prefer.getString(PREFER_KEY_SID, "");
	}
	
	public String getHeaderNADID(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return prefer.getString(PREFER_KEY_NADID, "");
	}
	
	/**
	 * Decrypts like getID; a decryption failure is printed and "" is returned.
	 */
	public String getHeaderVIN(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		
		String str = "";
		
		try {
			str = AES.decryptString(prefer.getString(PREFER_KEY_VIN, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return str;
	}
	
	public String getHeaderVersion(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return prefer.getString(PREFER_KEY_VERSION, "");
	}

	public String getNoticeID(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return prefer.getString(PREFER_KEY_NOTICE_ID, "");
	}

	/**
	 * Stores the value unencrypted. Passing null to putString removes the key, so a following
	 * getHeaderTID returns "".
	 */
	public void setHeaderTID(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putString(PREFER_KEY_TID, str);
		edit.commit();
	}
	
	public void setHeaderSID(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putString(PREFER_KEY_SID, str);
		edit.commit();
	}
	
	public void setHeaderNADID(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putString(PREFER_KEY_NADID, str);
		edit.commit();
	}
	
	/**
	 * A failed encryption leaves the previously stored VIN untouched, because commit runs with
	 * nothing put.
	 */
	public void setHeaderVIN(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		try {
			edit.putString(PREFER_KEY_VIN, AES.encryptString(str));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		edit.commit();
	}
	
	public void setHeaderVersion(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putString(PREFER_KEY_VERSION, str);
		edit.commit();
	}

	public void setNoticeID(Context context, String str)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putString(PREFER_KEY_NOTICE_ID, str);
		edit.commit();
	}
	
	/**
	 * Stores any int without range checks; getDeviceType falls back to 0 when unset.
	 */
	public void setDeviceType(Context context, int i)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putInt(PREFER_KEY_DEVICE_TYPE, i);
		edit.commit();
	}
	
	public int getDeviceType(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		int i = prefer.getInt(PREFER_KEY_DEVICE_TYPE, 0);
		
		return i;
	}
	
	/**
	 * Stored as a boolean; getDefrost returns false until this is called.
	 */
	public void setDefrost(Context context, boolean b)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putBoolean(PREFER_KEY_DEFROST, b);
		edit.commit();
	}
	
	public boolean getDefrost(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		boolean b = prefer.getBoolean(PREFER_KEY_DEFROST, false);
		
		return b;
	}	
	
	public void setUserType(Context context, int pos)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putInt(PREFER_KEY_USER_TYPE, pos);
		edit.commit();
	}
	
	/**
	 * Defaults to 1 when unset, unlike device type and HVAC temperature type, which default to 0.
	 */
	public int getUserType(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return  prefer.getInt(PREFER_KEY_USER_TYPE, 1);
	}
	
	public void setNavigationType(Context context, int pos)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putInt(PREFER_KEY_NAVIGATION_TYPE, pos);
		edit.commit();
	}
	
	/**
	 * Also defaults to 1 when no navigation type has been stored.
	 */
	public int getNavigationType(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return  prefer.getInt(PREFER_KEY_NAVIGATION_TYPE, 1);
	}
	
	public void setHeating1(Context context, int i)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putInt(PREFER_KEY_HEATING1, i);
		edit.commit();
	}
	
	/**
	 * Returns 0 when heating1 has never been set.
	 */
	public int getHeating1(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		int i = prefer.getInt(PREFER_KEY_HEATING1, 0);
		
		return i;
	}	
		
	public void setHeatingCheck(Context context, boolean b)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putBoolean(PREFER_KEY_HEATING_CHECK, b);
		edit.commit();
	}
	
	/**
	 * Returns false until setHeatingCheck has stored a value.
	 */
	public boolean getHeatingCheck(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		boolean b = prefer.getBoolean(PREFER_KEY_HEATING_CHECK, false);
		
		return b;
	}
	
	public void setHvacTempType(Context context, int pos)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putInt(PREFER_KEY_HVAC_TEMP_TYPE, pos);
		edit.commit();
	}
	
	/**
	 * Returns 0 when no HVAC temperature type has been stored.
	 */
	public int getHvacTempType(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return prefer.getInt(PREFER_KEY_HVAC_TEMP_TYPE, 0);
	}
	
	public void setHelpPage(Context context, boolean b)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putBoolean(PREFER_KEY_HELP_PAGE, b);
		edit.commit();
	}
	
	/**
	 * Returns false until setHelpPage has stored true.
	 */
	public boolean getHelpPage(Context context)
	{
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		boolean b = prefer.getBoolean(PREFER_KEY_HELP_PAGE, false);
		
		return b;
	}
	
	/**
	 * The boxed Long is unboxed when passed to putLong, so a null argument throws
	 * NullPointerException before anything is stored.
	 */
	public void setWeekCheckTime(Context context, Long val){
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		
		edit.putLong(PREFER_KEY_WEEK_CHECK_DAY, val);
		edit.commit();
	}
	
	/**
	 * Returns 0 when no time has been stored under this key.
	 */
	public long getWeekCheckTime(Context context){
		SharedPreferences prefer = context.getSharedPreferences(PREFER_NAME_LOCAL_DATA, Context.MODE_PRIVATE);
		return prefer.getLong(PREFER_KEY_WEEK_CHECK_DAY, 0);		
	}	
	
	/**
	 * Changes only the shared in-memory field; nothing is persisted, so the value is gone after a
	 * restart or an initialize call.
	 */
	public void setHeaderDateTime(String str)
	{
		mHeaderDateTime = str;
	}
	
	/**
	 * In-memory only, like the date-time. It defaults to 0 until set.
	 */
	public void setHeaderOffset(int offset)
	{
		mHeaderOffset = offset;
	}
	
	/**
	 * Returns null until setHeaderDateTime has been called, and again after initialize.
	 */
	public String getHeaderDateTime()
	{
		return mHeaderDateTime;
	}
	
	public int getHeaderOffset()
	{
		return mHeaderOffset;
	}
	
	/**
	 * Restores the defaults: language 4, date-time null, offset 0. It is public, so calling it on
	 * the shared instance also clears values that other callers have set.
	 */
	public void initialize()
	{	
		mHeaderLanguage = 4;
		mHeaderDateTime = null;
		mHeaderOffset = 0;
	}
}
