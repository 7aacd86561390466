/*
 * A start and end date pair, kept as strings with getters only. It is serializable so it can
 * travel inside NewCarInfo.
 */
package com.eltevia.bluelink_c.network.model;

import java.io.Serializable;

public class PeriodDate implements Serializable {
    private String endDate;
    private String startDate;

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }
}
