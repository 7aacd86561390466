/*
 * Holds four integer window command values, one per window, with plain getters and setters. Unlike
 * most model types here, it does not extend BaseModel, so it has none of the BLE result fields.
 */
package com.eltevia.bluelink_c.network.model;

public class ActiveWindowControlParam {
    /**
     * All four fields default to 0 until set. Nothing in this class checks their range.
     */
    private int astWindowCmdAVN;
    private int drvWindowOpenCmd;
    private int rLWindowCmdAVN;
    private int rRWindowCmdAVN;
    
    
	public int getAstWindowCmdAVN() {
		return astWindowCmdAVN;
	}
	public int getDrvWindowOpenCmd() {
		return drvWindowOpenCmd;
	}
	public int getrLWindowCmdAVN() {
		return rLWindowCmdAVN;
	}
	public int getrRWindowCmdAVN() {
		return rRWindowCmdAVN;
	}
	public void setAstWindowCmdAVN(int astWindowCmdAVN) {
		this.astWindowCmdAVN = astWindowCmdAVN;
	}
	public void setDrvWindowOpenCmd(int drvWindowOpenCmd) {
		this.drvWindowOpenCmd = drvWindowOpenCmd;
	}
	public void setrLWindowCmdAVN(int rLWindowCmdAVN) {
		this.rLWindowCmdAVN = rLWindowCmdAVN;
	}
	public void setrRWindowCmdAVN(int rRWindowCmdAVN) {
		this.rRWindowCmdAVN = rRWindowCmdAVN;
	}
    
    


}
