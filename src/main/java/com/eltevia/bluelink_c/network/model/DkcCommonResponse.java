package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the DKC responses. An error body carries errorCode (for example "E0001") and errorMsg;
 * Gson fills these inherited fields in every subclass too.
 */
@Getter
@Setter
public class DkcCommonResponse {
    private String errorCode;
    private String errorMsg;
}
