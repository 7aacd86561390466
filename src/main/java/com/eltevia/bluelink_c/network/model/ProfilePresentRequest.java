/*
 * Request body carrying profile info and an array of profile category strings.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfilePresentRequest extends BaseModel {

    private ProfileInfo profileInfo;
    private String[] profileCategory;


}
