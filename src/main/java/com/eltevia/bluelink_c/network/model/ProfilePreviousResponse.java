/*
 * Response body returning profile info, the previous setup array and an integer existence
 * indicator.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfilePreviousResponse extends BaseModel {

    private ProfileInfo profileInfo;
    private ProfileSetup[] previousSetupList;
    private int previousExistence;

}
