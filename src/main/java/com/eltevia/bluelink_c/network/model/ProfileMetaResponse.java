/*
 * Response body returning profile info with its array of setup metadata entries.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileMetaResponse extends BaseModel {

    private ProfileInfo profileInfo;
    private ProfileSetupMetaData []metaList;

}
