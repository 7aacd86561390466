/*
 * A read-only pair of an index and a tmuNum string, with no setters or constructor.
 */
package com.eltevia.bluelink_c.network.model;

public class CarProfile {
    private int index;
    private String tmuNum;

    public int getIndex() {
        return this.index;
    }

    public String getTmuNum() {
        return this.tmuNum;
    }
}
