/*
 * Request body carrying only the profile info for a sync call.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProfileSyncRequest extends BaseModel {

    private ProfileInfo profileInfo;
    
}
