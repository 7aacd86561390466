/*
 * Remote control command parameters: service type, ignition duration, climate on/off with string
 * temperatures and a unit code, plus counselor, auth, phone and auth-count fields.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RemoteControlCommand extends BaseModel {

    private int  serviceType;
    private int  igniOnDuration;
    private int  airContOnOff;
    private String  drAirTemp;
    private String  psAirTemp;
    private int  airContTempUnit;
    private String counselor;
    private String auth;
    private String phoneNo;
    private int  authCnt;


}
