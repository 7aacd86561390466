/*
 * Passive-entry preferences with a master switch. The engine, door and trunk flags depend on that
 * switch, while auto window-up, welcome and warning flags stand alone. Each setter, and each
 * getter of a dependent flag, runs checkIsUsePassiveAction first. Byte getters give 0x01 or 0x00
 * for transmission.
 */
package com.eltevia.bluelink_c.network.model;

public class PassiveActionPreference {	
	private boolean isUsePassiveAction, passiveEngineControl, passiveDoorControl, passiveTrunkControl, autoWindowUp, welcomeControl, warningNotice;
	
	/**
	 * Defaults: the master switch and engine, door and trunk are on; auto window-up, welcome and
	 * warning are off.
	 */
	public PassiveActionPreference(){
		this.isUsePassiveAction = true;
		this.passiveEngineControl = true;
		this.passiveDoorControl = true;
		this.passiveTrunkControl = true;
		this.autoWindowUp = false;
		this.welcomeControl = false;
		this.warningNotice = false;		
	}
	
	/**
	 * When the master switch is off, this forces engine, door and trunk to false. The welcome flag
	 * is never cleared here. Clearing is permanent: after setUsePassiveAction(false) then
	 * setUsePassiveAction(true), all three stay false until set again.
	 */
	private void checkIsUsePassiveAction(){
		if(!isUsePassiveAction){
			passiveEngineControl = false;
			passiveDoorControl = false;
			passiveTrunkControl = false;	
		}
	}
	
	public byte getAutoWindowUp() {
		return autoWindowUp? (byte)0x01 : (byte)0x00;
	}
	public byte getPassiveDoorControl() {
		checkIsUsePassiveAction();
		return passiveDoorControl? (byte)0x01 : (byte)0x00;
	}
	public byte getPassiveEngineControl() {
		checkIsUsePassiveAction();
		return passiveEngineControl? (byte)0x01 : (byte)0x00;
	}
	public byte getPassiveTrunkControl() {
		checkIsUsePassiveAction();
		return passiveTrunkControl? (byte)0x01 : (byte)0x00;
	}
	public byte getWelcomeControl() {
		checkIsUsePassiveAction();
		return welcomeControl? (byte)0x01 : (byte)0x00;
	}
	
	public boolean isAutoWindowUp() {
		return autoWindowUp;
	}
	public boolean isPassiveDoorControl() {
		checkIsUsePassiveAction();
		return passiveDoorControl;
	}
	public boolean isPassiveEngineControl() {
		checkIsUsePassiveAction();
		return passiveEngineControl;
	}
	public boolean isPassiveTrunkControl() {
		checkIsUsePassiveAction();
		return passiveTrunkControl;
	}
	public boolean isUsePassiveAction() {
		checkIsUsePassiveAction();
		return isUsePassiveAction;
	}
	
	public boolean isWarningNotice() {
		return warningNotice;
	}
	public boolean isWelcomeControl() {
		checkIsUsePassiveAction();
		return welcomeControl;
	}
	public void setAutoWindowUp(boolean autoWindowUp) {
		this.autoWindowUp = autoWindowUp;
	}
	/**
	 * Setting door, engine or trunk to true while the master switch is off is undone immediately
	 * by the check.
	 */
	public void setPassiveDoorControl(boolean passiveDoorControl) {
		this.passiveDoorControl = passiveDoorControl;
		checkIsUsePassiveAction();
	}
	public void setPassiveEngineControl(boolean passiveEngineControl) {
		this.passiveEngineControl = passiveEngineControl;
		checkIsUsePassiveAction();
	}
	public void setPassiveTrunkControl(boolean passiveTrunkControl) {
		this.passiveTrunkControl = passiveTrunkControl;
		checkIsUsePassiveAction();
	}
	public void setUsePassiveAction(boolean isUsePassiveAction) {
		this.isUsePassiveAction = isUsePassiveAction;
		checkIsUsePassiveAction();
	}
	public void setWarningNotice(boolean warningNotice) {
		this.warningNotice = warningNotice;
	}
	public void setWelcomeControl(boolean welcomeControl) {
		this.welcomeControl = welcomeControl;
		checkIsUsePassiveAction();
	}
}
