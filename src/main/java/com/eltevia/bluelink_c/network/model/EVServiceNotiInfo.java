package com.eltevia.bluelink_c.network.model;

/**
 * Stores four notification flags as integers and exposes them as booleans. The setters accept any
 * int, but each getter returns true only for exactly 1, so 0, 2 or -1 all read as false.
 */
public class EVServiceNotiInfo extends BaseModel
{
	/**
	 * All four fields start at 0, which every getter reports as false.
	 */
	private int remoteChargingFail;
	private int remoteChargingSuccess;
	private int remoteFATCFail;
	private int remoteFATCSuccess;
	
	public boolean getRemoteChargingFail() {
		return (remoteChargingFail == 1 ? true:false);    
	}
	public boolean getRemoteChargingSuccess() {
		return (remoteChargingSuccess == 1 ? true:false); 
	}
	public boolean getRemoteFATCFail() {
		return (remoteFATCFail == 1 ? true:false); 
	}
	public boolean getRemoteFATCSuccess() {
		return (remoteFATCSuccess == 1 ? true:false); 
	}
	public void setRemoteChargingFail(int remoteChargingFail) {
		this.remoteChargingFail = remoteChargingFail;
	}
	public void setRemoteChargingSuccess(int remoteChargingSuccess) {
		this.remoteChargingSuccess = remoteChargingSuccess;
	}
	public void setRemoteFATCFail(int remoteFATCFail) {
		this.remoteFATCFail = remoteFATCFail;
	}
	public void setRemoteFATCSuccess(int remoteFATCSuccess) {
		this.remoteFATCSuccess = remoteFATCSuccess;
	}
	
    

}
