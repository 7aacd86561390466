/*
 * Request body carrying profile info and an array of category strings.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileRequest extends BaseModel {

    private ProfileInfo profileInfo;
    private String[] category;
}
