/*
 * Extends the common key response with a list of shared keys.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReceivedKeyListResponse extends DkcCommonResponse {

    private  List<SharedKey> sharingList;
}
