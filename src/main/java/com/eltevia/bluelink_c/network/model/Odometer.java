/*
 * Odometer reading as a long value plus an int unit code, both 0 until assigned.
 */
package com.eltevia.bluelink_c.network.model;

public class Odometer extends BaseModel {
    public int unit;
    public long value;
}
