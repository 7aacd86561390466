/*
 * Response body returning profile info, two setup arrays (present and changed) and an integer
 * existence indicator.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfilePresentResponse extends BaseModel {

    private ProfileInfo profileInfo;
    private ProfileSetup[] presentSetupList;
    private ProfileSetup[] changedSetupList;
    private int presentExistence;

}
