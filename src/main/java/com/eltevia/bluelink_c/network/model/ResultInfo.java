/*
 * Result code and message; Lombok generates no setter for message, so callers can only read it.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResultInfo extends BaseModel {

    private int resultCode;
    @Setter(AccessLevel.NONE)
    private String message;
}
