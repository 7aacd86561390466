package com.eltevia.bluelink_c.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.codehaus.jackson.map.ObjectMapper;

public class AppPreferences
{
    private static SharedPreferences    mSharedPreference;
    private static SharedPreferences.Editor mEditor;

    private static final String FILE_NAME = "Preference";
    private static final String SETTING_DATA_NAME = "SETTING_DATA_NAME";

    /**
     * SharedPreference Editer 오브젝트 초기화
     *
     * @param context (Context) SharedPreference 오브젝트의 포커스를 설정하기위해 컨텍스트가 필요하다.
     */
    private static void initSharedPreferences( Context context )
    {
        if( mSharedPreference == null )
        {
            mSharedPreference = context.getSharedPreferences( FILE_NAME, Context.MODE_PRIVATE );
        }
        if( mEditor == null )
        {
            mEditor = mSharedPreference.edit();
        }
    }

    /**
     * JSON 형태의 Data 객체의 문자열 셋팅.
     *
     * @param data (String) JSON 형태의 Data 객체 문자열.
     */
    private static void setSettingData( String data )
    {
        if( mSharedPreference == null )
        {
            return;
        }

        if( mEditor == null )
        {
            return;
        }

        mEditor.putString( SETTING_DATA_NAME, data );
        mEditor.commit();
    }

    /**
     * JSON 형태의 Data 객체의 문자열 반환.
     *
     * @return (String)  JSON 형태의 Data 객체 문자열.
     */
    private static String getSettingData()
    {
        if( mSharedPreference == null )
        {
            return null;
        }

        String json = initData();

        return mSharedPreference.getString( SETTING_DATA_NAME, json );
    }

    /**
     * JSON 형태의 Data 객체의 초기화.
     *
     * @return (String)  초기화 된 JSON 형태의 Data 객체 문자열.
     */
    private static String initData()
    {
    	AppPreferenceData data = new AppPreferenceData();
        return gsonToJson( data );
    }

    /**
     * Data 객체를 JSON 형태의 Data 객체의 문자열로 변환.
     *
     * @return (String)  JSON 형태의 Data 객체 문자열.
     */
    private static String gsonToJson( AppPreferenceData data )
    {
        String json = null;
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            json = mapper.writeValueAsString( data );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * JSON 형태의 Data 객체의 문자열을 Data 객체로 변환.
     *
     * @return (AppPreferenceData)  Data 객체.
     */
    private static AppPreferenceData gsonFromJson( String json )
    {
    	AppPreferenceData data = new AppPreferenceData();
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            data = mapper.readValue( json, AppPreferenceData.class);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Data 객체 셋팅.
     *
     * @param data (AppPreferenceData)  Data 객체.
     */
    private static void setData( AppPreferenceData data )
    {
        setSettingData( gsonToJson( data ) );
    }

    /**
     * Data 객체 반환.
     *
     * @return data (AppPreferenceData)  Data 객체.
     */
    private static AppPreferenceData getData()
    {
        return gsonFromJson( getSettingData() );
    }

    /**
     * 원격 타임스탬프 셋팅
     *
     * @param context (Context)  Context
     * @param timeStamp (long)  타임스탬프.
     */
    public static void setRemoteTimeStamp(Context context, long timeStamp )
    {
        initSharedPreferences( context );
        AppPreferenceData data = getData();
        data.remoteTimeStamp = timeStamp;
        setData( data );
    }

    /**
     * 원격 타임스탬프 반환
     *
     * @param context (Context)  Context
     *
     * @return remoteTimeStamp ('long')  타임스탬프.
     */
    public static long getRemoteTimeStamp(Context context )
    {
        initSharedPreferences( context );
        AppPreferenceData data = getData();

        return data.remoteTimeStamp;
    }
  
 

}
