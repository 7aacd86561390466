/*
 * Maps each network action to its endpoint definitions for two protocol generations, one
 * Gen1URLEnum constant and one Gen2URLEnum constant. Callers pass a generation number, 0 for Gen1
 * or 1 for Gen2, to getUrl, getHttpMethodType or getResponseType, and each method forwards to the
 * matching constant. Several actions have no Gen1 endpoint, among them the vehicle status, EV,
 * SVM, profile and metadata entries. They hold null in that slot, so a generation 0 request for
 * them returns a fallback value instead of throwing.
 */
package com.eltevia.bluelink_c.model;

import com.eltevia.bluelink_c.network.gen1.Gen1URLEnum;
import com.eltevia.bluelink_c.network.gen2.Gen2URLEnum;
import com.eltevia.bluelink_c.network.model.BaseModel;

public enum INetworkActionCode
{
	N_LOGIN(Gen1URLEnum.N_LOGIN, Gen2URLEnum.N_LOGIN),
	N_SESSION(Gen1URLEnum.N_SESSION, Gen2URLEnum.N_SESSION),

	/** remote start */
	N_REMOTE_START(Gen1URLEnum.N_REMOTE_START, Gen2URLEnum.N_REMOTE_START),
	N_REMOTE_STOP(Gen1URLEnum.N_REMOTE_STOP, Gen2URLEnum.N_REMOTE_STOP),

	/** door lock */
	N_DOOR_LOCK(Gen1URLEnum.N_DOOR_LOCK, Gen2URLEnum.N_DOOR_LOCK),
	N_DOOR_UNLOCK(Gen1URLEnum.N_DOOR_UNLOCK, Gen2URLEnum.N_DOOR_UNLOCK),

	N_ON_LIGHT(Gen1URLEnum.N_ON_LIGHT, Gen2URLEnum.N_ON_LIGHT),
	N_ON_HORNNLIGHT(Gen1URLEnum.N_ON_HORNNLIGHT, Gen2URLEnum.N_ON_HORNNLIGHT),

	N_SMS_CODE_REQ(Gen1URLEnum.N_SMS_CODE_REQ, Gen2URLEnum.N_SMS_CODE_REQ),

	/* Bluelink 초기화 */
	N_INITIALIZE(Gen1URLEnum.N_INITIALIZE, Gen2URLEnum.N_INITIALIZE),

	/* 회원정보 */

	N_USER_INFO_REQ(Gen1URLEnum.N_USER_INFO_REQ, Gen2URLEnum.N_USER_INFO_REQ),
	N_USER_INFO_UPDATE(Gen1URLEnum.N_USER_INFO_UPDATE, Gen2URLEnum.N_USER_INFO_UPDATE),
	/**
	 * A null first argument marks a Gen2-only action: lookups with generation 0 return 0 or null
	 * for it.
	 */
	N_REMOTE_SEND_TO_CAR(null, Gen2URLEnum.N_REMOTE_SEND_TO_CAR),
	N_CREDENTIALS(Gen1URLEnum.N_CREDENTIALS, Gen2URLEnum.N_CREDENTIALS),
	N_INIT_PW_SET(Gen1URLEnum.N_INIT_PW_SET, Gen2URLEnum.N_INIT_PW_SET),
	N_INIT_PIN_SET(Gen1URLEnum.N_INIT_PIN_SET, Gen2URLEnum.N_INIT_PIN_SET),

	N_PW_RESET(Gen1URLEnum.N_PW_RESET, Gen2URLEnum.N_PW_RESET),
	N_PIN_RESET(Gen1URLEnum.N_PIN_RESET, Gen2URLEnum.N_PIN_RESET),

	N_INFO_REQ(Gen1URLEnum.N_INFO_REQ, Gen2URLEnum.N_INFO_REQ),
	N_INFO_UPDATE(Gen1URLEnum.N_INFO_UPDATE, Gen2URLEnum.N_INFO_UPDATE),

	N_VEHICE_STATUS(null, Gen2URLEnum.N_VEHICE_STATUS),
	N_VEHICE_STATUS_INSTANT(null, Gen2URLEnum.N_VEHICE_STATUS_INSTANT),

	/* 최종위치조회 */
	N_CAR_FINDER(Gen1URLEnum.N_CAR_FINDER, Gen2URLEnum.N_CAR_FINDER),

	/* EV 관련 */
	N_EV_DRIVING_HISTORY(null, Gen2URLEnum.N_EV_DRIVING_HISTORY),
	N_EV_START_FATC(null, Gen2URLEnum.N_EV_START_FATC),
	N_EV_STOP_FATC(null, Gen2URLEnum.N_EV_STOP_FATC),
	N_EV_RESERV(null, Gen2URLEnum.N_EV_RESERV),
	N_EV_INQUIRY(null, Gen2URLEnum.N_EV_INQUIRY),
	N_EV_CHARGE(null, Gen2URLEnum.N_EV_CHARGE),
	N_EV_CANCEL(null, Gen2URLEnum.N_EV_CANCEL),

	/* SOC 설정 */
	N_SOC_SET(null, Gen2URLEnum.N_SOC_SET),

	N_SMS_CHECK(null, Gen2URLEnum.N_SMS_CHECK),
	N_SMS_UPDATE(null, Gen2URLEnum.N_SMS_UPDATE),
	
	N_POLLING(Gen1URLEnum.N_POLLING, Gen2URLEnum.N_POLLING),

	// SVM
	N_SVM( null, Gen2URLEnum.N_SVM ),
	N_SVM_POLLING( null, Gen2URLEnum.N_SVM_POLLING ),

	N_REMOTE_WINDOW_OPEN( Gen1URLEnum.N_REMOTE_WINDOW_OPEN, Gen2URLEnum.N_REMOTE_WINDOW_OPEN ),
	N_REMOTE_WINDOW_CLOSE( Gen1URLEnum.N_REMOTE_WINDOW_CLOSE, Gen2URLEnum.N_REMOTE_WINDOW_CLOSE ),

	// Profile
	N_PROFILE_SYNC_REQUEST( null, Gen2URLEnum.N_PROFILE_SYNC_REQUEST ),
	N_PROFILE_SYNC_UPDATE( null, Gen2URLEnum.N_PROFILE_SYNC_UPDATE ),
	N_PROFILE_CHECK_PRESENT( null, Gen2URLEnum.N_PROFILE_CHECK_PRESENT ),
	N_PROFILE_CHANGED_UPDATE( null, Gen2URLEnum.N_PROFILE_CHANGED_UPDATE ),
	N_PROFILE_CHECK_PREVIOUS( null, Gen2URLEnum.N_PROFILE_CHECK_PREVIOUS ),
	N_PROFILE_RESTORE_PREVIOUS( null, Gen2URLEnum.N_PROFILE_RESTORE_PREVIOUS ),
	
	// Metadata
    N_METADATA_REQUEST_ISS2( null, Gen2URLEnum.N_METADATA_REQUEST_ISS2 );

	/**
	 * Package-private and possibly null; null means the action has no endpoint in that generation.
	 */
	Gen1URLEnum gen1URLEnum;
	Gen2URLEnum gen2URLEnum;

	private INetworkActionCode(Gen1URLEnum gen1URLEnum, Gen2URLEnum gen2URLEnum)
	{
		this.gen1URLEnum = gen1URLEnum;
		this.gen2URLEnum = gen2URLEnum;
	}

	// generation: 0 = Gen1, 1 = Gen2
	public int getHttpMethodType(int generation)
	{
		// Any generation other than 0 or 1, or a generation whose constant is null, falls through
		// to 0. For example, N_SVM with generation 0 finds gen1URLEnum null and returns 0, so
		// callers should treat 0 as "no method".
		if (generation == 0 && gen1URLEnum != null)
		{
			return gen1URLEnum.getHttpMethodType();
		} else if (generation == 1 && gen2URLEnum != null)
		{
			return gen2URLEnum.getHttpMethodType();
		} else
		{
			return 0;
		}
	}

	/**
	 * Returns the BaseModel subclass associated with the action's response. It returns null when
	 * the generation is not 0 or 1 or when that generation has no endpoint.
	 */
	public Class<? extends BaseModel> getResponseType(int generation)
	{
		if (generation == 0 && gen1URLEnum != null)
		{
			return gen1URLEnum.getResponseType();

		} else if (generation == 1 && gen2URLEnum != null)
		{
			return gen2URLEnum.getResponseType();
		} else
		{
			return null;
		}
	}

    /**
     * Uses the same dispatch as the two methods above. A null result means there is no URL for
     * this action in the chosen generation; for example, N_EV_CHARGE with generation 0 returns
     * null.
     */
    public String getUrl(int generation)
    {
        if (generation == 0 && gen1URLEnum != null)
        {
            return gen1URLEnum.getUrl();

        } else if (generation == 1 && gen2URLEnum != null)
        {
            return gen2URLEnum.getUrl();
        } else
        {
            return null;
        }
    }
}
