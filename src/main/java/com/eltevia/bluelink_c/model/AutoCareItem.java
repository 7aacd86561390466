/*
 * Pairs each vehicle fault category with an icon drawable and a label. The label is either fixed
 * text or a string resource that getErrorContent resolves through the application object on each
 * call, so resource-backed labels follow the app's current locale.
 */
package com.eltevia.bluelink_c.model;

import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui.BluelinkApp;

public enum AutoCareItem
{	
	/**
	 * These sixteen entries use the String constructor, so each label is the same text as the
	 * constant name; all but TPMS share the generic popup icon.
	 */
	EPS( R.drawable.warning_pop_icon, "EPS" ),
	SCC( R.drawable.warning_pop_icon, "SCC" ),
	ECS( R.drawable.warning_pop_icon, "ECS" ),
	LDC( R.drawable.warning_pop_icon, "LDC" ),
	LDWS( R.drawable.warning_pop_icon, "LDWS" ),
	HCU( R.drawable.warning_pop_icon, "HCU" ),
	MOTOR( R.drawable.warning_pop_icon, "MOTOR" ),
	BMS( R.drawable.warning_pop_icon, "BMS" ),
	ACU( R.drawable.warning_pop_icon, "ACU" ),
	MCU( R.drawable.warning_pop_icon, "MCU" ),
	AAF( R.drawable.warning_pop_icon, "AAF" ),
	TPMS( R.drawable.warning_m_03, "TPMS" ),
	ABSESC( R.drawable.warning_pop_icon, "ABSESC" ),
	ECU( R.drawable.warning_pop_icon, "ECU" ),
	EPB( R.drawable.warning_pop_icon, "EPB" ),
	AT( R.drawable.warning_pop_icon, "AT" ),
    /**
     * Resource-backed entries use the int constructor, so errorContent stays null for them.
     */
    BREAK_OIL( R.drawable.warning_m_01, R.string.VehicleStatusActivity_BreakOil ),
    ENGINE_OIL( R.drawable.warning_m_02, R.string.VehicleStatusActivity_EngineOil ),
    ;
	
	private String errorContent;
	/**
	 * Zero means no resource was given, which is why getErrorContent tests against zero before
	 * falling back to the plain text.
	 */
	private int errorContentRes = 0;
	private int resource;
	
	private AutoCareItem( int resource, String errorContent )
	{
		this.resource = resource;
		this.errorContent = errorContent;
	}
	
	private AutoCareItem( int resource, int errorContentRes )
	{
		this.resource = resource;
		this.errorContentRes = errorContentRes;
	}
	
	public String getErrorContent()
	{
	    // A string resource, when set, takes precedence over the plain text
	    if( errorContentRes != 0 )
	    {
	        return BluelinkApp.getApplication().getString( errorContentRes ); 
	    }
	    
		return errorContent;
	}
	
	public int getResource()
	{
		return resource;
	}
}
