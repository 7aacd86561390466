/*
 * Pairs an SVM response with its service result.
 */
package com.eltevia.bluelink_c.network.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SVMResult extends BaseModel {

    private SVMResponse svmResponse;
    private SvcResResult svcResResult;

}
