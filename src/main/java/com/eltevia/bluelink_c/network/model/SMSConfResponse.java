/*
 * SMS configuration response returning a result info and the resulting configuration.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SMSConfResponse extends BaseModel {

    private ResultInfo resultInfo;
    private SMSConfInfo smsConfInfo;

}
