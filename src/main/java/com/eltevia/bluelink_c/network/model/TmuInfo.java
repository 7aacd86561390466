package com.eltevia.bluelink_c.network.model;

import android.text.TextUtils;

import com.eltevia.bluelink_c.util.Logger;

public class TmuInfo  {

	 	/**
	     * 1. E/R 타입
	     * 2. 계기판 타입
	     * 3. W: WAIV (B7,B10)/VSM PE (B5)
	     */
		public String tmuType;
		public int remainFuel;
		public int remainDistance;
		public int fobKey;
		public int batteryStatus;
		/**
		 * 1. RN22 VSM (Electric ABS / MOBIS, MICOM TYPE 4/6)
		 * 2. RN22 mobis (비전장)
		 * 3. RN22 KTC , HL  TOYOTA (Hydraulic ABS / Continental Teves)
		 * 4. RN22 KTC , 		    (Hydraulic ABS / HL)
		 */
		public int svm;
		
		/**
		 * HVAC Temperature DashBroad Type 정보
		 */
		public int hvacTempType;

		/**
		 * 1. bledisable
		 * 2. blewelcomeenable
		 * 3. blebasicenable
		 */
		public int bleFunc;

		/**
		 * 1. bluetooth key, nfc
		 * 2. bluetooth key (welcome x), nfc
		 * 3. smart key, nfc
		 */
		public int bleWelcome;

		/**
		 * 1. avi
		 * 2. 3d avi
		 */
		public int navigation;

		/**
		 * 1. active
		 * 2. no active
		 */
		public int sunroof;

		/**
		 * 1. not set
		 * 2. set
		 */
		public int windowSafetyOption;

		/**
		 * 0. NONE (NO AVC, TPMS)
		 * 1. AVNT (Audio,Video Navigation Telephone) ; Default Type
		 * 2. AVC (Automatic Video Control)
		 */
		public int TMS;

		/**
		 * 차량타입 전기차 여부 반환
		 *
		 * @return
		 */
		public int getVehicleType() {
			// 10 is returned when tmuType is null or empty, or when its fourth character matches
			// no case below.
			int result = 10;
			// 일반차량, 전기차, 수소전기차에 대한 판별은 차량 tmu type에서 주어지는 4번째 값을 통해 정보를 제공한다.
			if (!TextUtils.isEmpty(tmuType)) {
				Logger.v("tmuType", "tmuType=" + tmuType);
				// 1===RN22KTC;3~3Seg;RN22-VSM;ABS;VN_Mon
				String tmuFlag = tmuType.substring(3,4);
				// The match is case sensitive, so a lower-case "e" still leaves the result at 10.
				switch (tmuFlag) {
					case "E" :
						// Electronic
						result = 30;
						break;
					case "F" :
						// Fuel cell (수소 전기)
						result = 32;
						break;
					case "H" :
						// Hybrid
						result = 31;
						break;
					case "V" :
						// PHEV
						result = 41;
						break;
					case "W" :
						result = 42;
						break;
				}
			}

			return result;
		}

		// 값이 없으면 필드에 저장하지 않은 새 객체를 반환
		public RemoteServiceOption getRemoteServiceOption() {
			if (remoteServiceOption == null) {
				return new RemoteServiceOption();
			}
			return remoteServiceOption;
		}

		public RemoteServiceOption remoteServiceOption;
		/**
		 * 1. Heating1
		 * 2. Heating2
		 * 3. Heating3
		 */
		public int heating1;

		public SeatHeaterVentOption seatHeaterVentOption;

		public UserProfileOption userProfileOption;

		public void setHeating1(int heating1) {
			this.heating1=heating1;
		}

		public void setHvacTempType(int hvacTempType) {
			this.hvacTempType=hvacTempType;
		}

		/**
		 * 서버 타입 반환
		 * 2===RN22KTC;3~3Seg;R22-VSM;ABS;VN_Mi
		 * @return int
		 */
		public int getServerType() {
			// Only "1" at index 2 gives 0. "2", "3", any other character, and a tmuType of four or
			// fewer characters all give 1.
			int serverType = 1;
			if (!TextUtils.isEmpty(tmuType)) {
				if (tmuType.length() > 3) {
					String serverFlag = tmuType.substring(2, 3);
					switch (serverFlag) {
						case "1":
							// 1st Gen Server
							serverType = 0;
							break;
						case "2":
							// 2nd Gen Server
							serverType = 1;
							break;
						case "3":
							// TMS
							serverType = 1;
							break;
					}
				}
			}
			return serverType;
		}

		/**
		 * TMS가 있는지 여부 반환
		 * @return boolean
		 */
		public boolean isTmsAvailable() {
			// Either field at 1 counts. A value of 2 in either field does not make TMS available
			// here.
			return (tms == 1 || TMS == 1);
		}

		/**
		 *  TMS 정보 반환
		 *  현재 TMS가 정상적으로 제품에 탑재가 된경우 tms : 1
		 *  그런데 TMS 정보를 받아 왔을때 TMS : 2  AVC를 선택하게 되면 AVC가 적용되어 AVC 탭이 보여지게 된다.
		 *
		 */
		public int tms;

		public TMSInfo.TmsEnum getTMS(){

			TMSInfo.TmsEnum tmsRet = TMSInfo.TmsEnum.NONE;

			// A 1 in either field wins over a 2 in the other. For example, TMS=2 with tms=1 gives
			// AVNT. Anything else, including 0, gives NONE.
			if(TMS == 1 || tms == 1) {
				tmsRet = TMSInfo.TmsEnum.AVNT;
			} else if(TMS == 2 || tms == 2) {
				tmsRet = TMSInfo.TmsEnum.AVC;
			}

			return tmsRet;
		}

}
