/*
 * Exposes a public TargetSOC list that is null until assigned.
 */
package com.eltevia.bluelink_c.network.model;

import java.util.List;

public class TargetSOCSetting extends BaseModel
{
    public List<TargetSOC> targetSOClist;
}
