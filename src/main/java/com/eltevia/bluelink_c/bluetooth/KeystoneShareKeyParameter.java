package com.eltevia.bluelink_c.bluetooth;

import com.obteria.keystoneapi.models.Action;
import com.obteria.keystoneapi.models.ValidationPeriod;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * What KeystoneManager.createPolicyShareKey needs to share a key: the policy name and its actions,
 * the user the key goes to, and the period it is valid for.
 */
@Getter
@Setter
public class KeystoneShareKeyParameter {
    private String policyName;
    private List<Action> selectedActionList;
    private String targetUserID;
    private ValidationPeriod validationPeriod;
}
