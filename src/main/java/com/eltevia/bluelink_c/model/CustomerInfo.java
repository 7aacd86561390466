/*
 * Holds the signed-in customer's account details, contact numbers, service pack names and usage
 * periods, plus integer notification and service settings, in one process-wide object. getInstance
 * creates that object on its first call and keeps returning it. initInstance drops the shared
 * reference so the next getInstance builds a fresh, empty object. initialize instead clears the
 * fields of an existing object in place. Apart from those three methods, the class is plain
 * getters and setters with no validation.
 */
package com.eltevia.bluelink_c.model;

public class CustomerInfo
{
	/**
	 * Shared object behind getInstance. It is null until the first getInstance call and again
	 * after initInstance, and being public it can also be read or replaced directly.
	 */
	public static CustomerInfo mCustomerInfo = null;
	
	/*
	 * 회원정보
	 */
	private String		userID = null;		/* 유저아이디 */
	private String		userPW = null;		/* 유저비밀번호 */
	/**
	 * newPW and confirmPW hold the two entries of a password change; nothing in this class
	 * compares them.
	 */
	private String      newPW = null;       /* 신규유저비밀번호 */
	private String      confirmPW = null;   /* 신규유저비밀번호 확인 */
	private String		custName = null;	/* 고객이름 */
	private String		dealerName = null;	/* 딜러 이름 */
	private String		carModelName = null;/* 차량 모델명 */
	private String		carNumber = null;	/* 차량 번호 */
	private String		homePhone = null;	/* 전화번호 */
	private String		cellPhone = null;	/* 휴대폰번호 */
	private String		sosPhone = null;	/* SOS번호 */
	private String 		email = null;		/* 이메일 정보 */
	
	/*
	 * 이용가능서비스 팩 : 기본팩이름 / 추가팩이름
	 */
	private String		basePackName = null;
	public String getBasePackName() {
		return basePackName;
	}

	public void setBasePackName(String basePackName) {
		this.basePackName = basePackName;
	}

	public void setAddPackStart(String addPackStart) {
		this.addPackStart = addPackStart;
	}

	private String		addPackName = null;	
	
	/* 이용기간 : 기본팩 (시작 / 종료 )*/
	private String		basePackStart = null;	
	public String getBasePackStart() {
		return basePackStart;
	}

	private String		basePackEnd = null;	
	
	/* 이용기간 : 추가팩 (시작 / 종료 )*/
	private String		addPackStart = null;	
	private String		addPackEnd = null;	
	
	/*
	 * 서비스 언어
	 */
	private int			svcLang = 0;
	
	/*
	 * 유지보수알림서비스
	 */
	private int			maintenanceAlert = 0;
	
	/*
	 * 예약DTC 리포트
	 */
	private int			scheduledDTC = 0;
	
	/*
	 * 정기DTC 리포트
	 */
	private int			autoDTC = 0;
	
	/*
	 * Alarm Notification 설정값
	 */
	private int			alarmNoti = 0;
	
	/*
	 * ECO Coaching 설정값
	 */
	private int			ecoCoach = 0;
	
	/**
	 * initialize only repeats the field initializers, so a new object starts with every string
	 * null and every setting zero.
	 */
	public CustomerInfo()
	{
		initialize();
	}
	
	/**
	 * Creates the shared object on first use and returns that same object on every later call
	 * until initInstance sets the reference back to null.
	 */
	public static CustomerInfo getInstance()
	{
		if( mCustomerInfo == null )
		{
			mCustomerInfo = new CustomerInfo();
		}
		
		return mCustomerInfo;
	}
	
	/**
	 * Discards the shared object rather than clearing it. Code still holding the old reference
	 * keeps its data, while the next getInstance returns a new, empty object.
	 */
	public static void initInstance()
	{
		mCustomerInfo = null;
	}	
	
	public String getAddPackEnd() {
		return addPackEnd;
	}

	public String getAddPackName() {
		return addPackName;
	}

	public String getAddPackStart() {
		return addPackStart;
	}

	public int getAlarmNoti() {
		return alarmNoti;
	}

	public int getAutoDTC() {
		return autoDTC;
	}

	public String getBasePackEnd() {
		return basePackEnd;
	}

	public String getCarModelName() {
		return carModelName;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getConfirmPW() {
		return confirmPW;
	}

	public String getCustName() {
		return custName;
	}

	public String getDealerName() {
		return dealerName;
	}

	public int getEcoCoach() {
		return ecoCoach;
	}

	public String getEmail() {
		return email;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public int getMaintenanceAlert() {
		return maintenanceAlert;
	}

	public String getNewPW() {
		return newPW;
	}

	public int getScheduledDTC() {
		return scheduledDTC;
	}

	public String getSosPhone() {
		return sosPhone;
	}

	public int getSvcLang() {
		return svcLang;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserPW() {
		return userPW;
	}

	/**
	 * Resets every field to its declared default in place, so any reference obtained earlier sees
	 * the cleared values. Contrast with initInstance, which leaves the old object untouched.
	 */
	public void initialize()
	{
		
		userID = null;		
		userPW = null;		
		newPW = null;		
		confirmPW = null;
	    custName = null;	
		dealerName = null;	
		 carModelName = null;
		carNumber = null;	
		homePhone = null;	
		cellPhone = null;	
		sosPhone = null;	
		email = null;		
		
		// The pack fields are cleared through their setters and the others by direct assignment;
		// both end with the same null values.
		setBasePackName( null );
		setAddPackName( null );
		// 이용기간 : 기본팩
		setBasePackStart( null );
		setBasePackEnd( null );
		// 이용기간 : 추가팩
		setAddPackStart( null );
		setAddPackEnd( null );
		// Zero is the declared default for each setting; what zero means for a given setting is
		// not defined in this class.
		svcLang = 0;
		maintenanceAlert = 0;
		scheduledDTC = 0;
		autoDTC = 0;
		alarmNoti = 0;
		ecoCoach = 0;		
		
	}


	public void setAddPackEnd(String addPackEnd) {
		this.addPackEnd = addPackEnd;
	}

	public void setAddPackName(String addPackName) {
		this.addPackName = addPackName;
	}


	public void setAlarmNoti(int alarmNoti) {
		this.alarmNoti = alarmNoti;
	}

	public void setAutoDTC(int autoDTC) {
		this.autoDTC = autoDTC;
	}

	public void setBasePackEnd(String basePackEnd) {
		this.basePackEnd = basePackEnd;
	}

	public void setBasePackStart(String basePackStart) {
		this.basePackStart = basePackStart;
	}

	public void setCarModelName(String carModelName) {
		this.carModelName = carModelName;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public void setConfirmPW(String confirmPW) {
		this.confirmPW = confirmPW;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public void setEcoCoach(int ecoCoach) {
		this.ecoCoach = ecoCoach;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public void setMaintenanceAlert(int maintenanceAlert) {
		this.maintenanceAlert = maintenanceAlert;
	}

	public void setNewPW(String newPW) {
		this.newPW = newPW;
	}

	public void setScheduledDTC(int scheduledDTC) {
		this.scheduledDTC = scheduledDTC;
	}

	public void setSosPhone(String sosPhone) {
		this.sosPhone = sosPhone;
	}

	public void setSvcLang(int svcLang) {
		this.svcLang = svcLang;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserPW(String userPW) {
		this.userPW = userPW;
	}
}
