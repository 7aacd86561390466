/*
 * Request body carrying profile info plus an array of setup metadata entries.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileMetaRequest extends BaseModel {

    private ProfileInfo profileInfo;
    private ProfileSetupMetaData[] metaList;

}
