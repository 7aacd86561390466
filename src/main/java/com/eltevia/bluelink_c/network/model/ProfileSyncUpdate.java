/*
 * Sync update body carrying profile info and the array of present setups.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileSyncUpdate extends BaseModel {

    private ProfileInfo profileInfo;
    private ProfileSetup[] presentSetupList;

}
