/*
 * Mutable, serializable holder of a dealer's index, name and phone number, set through the
 * constructor and changeable afterwards. Its fields parallel the _index, dealer_name and phone_num
 * columns of DEALER_INFO.
 */
package com.eltevia.bluelink_c.datadto;

import java.io.Serializable;

public class DealerInfo implements Serializable {

	private int mIndex;
	private String mDealerName;
	private String mPhoneNum;

	public DealerInfo(int index, String dealerName, String phoneNum){
		this.mIndex = index;
		this.mDealerName = dealerName;
		this.mPhoneNum = phoneNum;
	}

	public String getDealerName() {
		return mDealerName;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}


	public void setDealerName(String mDealerName) {
		this.mDealerName = mDealerName;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public void setPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

}
