package com.eltevia.bluelink_c.network.model;

/**
 * Public int fields default to 0 when absent. The transient resetVehicleSetting is left out of
 * Gson and Java serialization, so it is never sent or filled from JSON.
 */
public class UserProfileOption {
	
	/**
	 * 도어 자동 잠금
	 */
	public int autoLock;
	
	/**
	 * 도어 자동 잠금 해제
	 */
	public int autoUnlock;
	
	/**
	 * 트렁크 자동 열림
	 */
	public int smartTrunk;
	
	/**
	 * 핸들 및 시트
	 */
	public int seatSteering;
	
	/**
	 * 수동 도어 잠금 모드
	 */
	public int walkAwayLock;
	
	/**
	 * 도어 열림 확인
	 * 범퍼등 경적음 피드백
	 */
	public int hornFeedback;
	
	/**
	 * 도어 잠금 해제 시 등
	 */
	public int welcomeEnableonDoorUnlock;
	
	/**
	 * 승차시 등
	 */
	public int welcomeEnableonDriverApproach;
	
	/**
	 * 전방 안전
	 */
	public int forwardSafety;
	
	/**
	 * 차선유지보조
	 */
	public int laneFollowingAssist;
	
	/**
	 * SCC 반응성
	 */
	public int sccResponsiveness;
	
	/**
	 * 사각지대 감지
	 */
	public int blindSpotSafety;
	
	/**
	 * 차량설정 초기화 정보
	 * 앱에서 동기화 요청/응답할때는 필요하지 않다.
	 */
	public transient int resetVehicleSetting;
}
