package com.eltevia.bluelink_c.model;

/**
 * Teluride 통신에서 사용되는 결과코드
 * 
 */
public interface IResultCode
{
	/** 조회 실패(기본)*/
	public static final int RES_CODE_FAIL							= 0;
	/** 성공 코드 */
	public static final int RES_CODE_SUCCESS						= 1;
	/** 유효하지 않은 VIN */
	public static final int RES_CODE_INVALID_VIN					= 2;
	/** TMU Error */
	public static final int RES_CODE_TMU_ERROR						= 3;
	/** Remote Service Delayed */
	public static final int RES_CODE_DELAYED_REMOTE_SERVICE			= 4;
	/** Incompatible Protocol Ver */
	public static final int RES_CODE_INCOMPATIBLE_PROTOCOL_VER		= 5;
	/** System issue */
	public static final int RES_CODE_SYSTEM_ISSUE					= 6;
	/** 네비게이션 ACK 에러 */
	public static final int RES_CODE_NAVINACK						= 7;
	/** 네비게이션 패킷에러 */
	public static final int RES_CODE_PACKET_FAILS					= 8;
	/** 차량이동중 */
	public static final int RES_CODE_VEHICLE_MOVING					= 9;
	/** 응답없음 */
	public static final int RES_CODE_NO_RESPONSE					= 10;
	/** NACK 수신 */
	public static final int RES_CODE_NACK_RECEIVED					= 11;
	/** 차량미등록 서비스중단 */
	public static final int RES_CODE_SERVICE_REMOVED				= 12;
	/** 요청 무시 */
	public static final int RES_CODE_REQUEST_IGNORE					= 13;
	/** 일반 자원 요청 조건 실패 **/
	public static final int RES_CODE_AIR_CONTROL_FAIL				= 14;
	/** Internal Server error **/
	public static final int RES_CODE_ERROR							= 999;


}
