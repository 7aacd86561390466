/*
 * Sync response returning profile info and the array of changed setups.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileSyncResponse extends BaseModel {

    private ProfileInfo profileInfo;
    private ProfileSetup[] changedSetupList;

}
