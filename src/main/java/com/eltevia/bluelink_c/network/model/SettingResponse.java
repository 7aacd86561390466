package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Reply of the PIN/password set and reset calls and of the SMS setting update.
 */
@Getter
@Setter
public class SettingResponse extends BaseModel {
    private ResultInfo resultInfo;
}
