/*
 * SMS configuration: an integer type plus EV service notification settings.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SMSConfInfo extends BaseModel {

    private int confType;
    private EVServiceNotiInfo evServiceNotiInfo;

}
