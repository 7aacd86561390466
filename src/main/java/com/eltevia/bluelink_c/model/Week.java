/*
 * Holds a day number and an isSmall flag, both given to the constructor and changeable afterward
 * through the setters.
 */
package com.eltevia.bluelink_c.model;

public class Week {

    private int day;
    private boolean isSmall;

    public Week(int day, boolean isSmall) {
        this.day = day;
        this.isSmall = isSmall;
    }

    public int getDay() {
        return day;
    }

    public boolean isSmall() {
        return isSmall;
    }


    public void setDay(int day) {
        this.day = day;
    }

    public void setSmall(boolean small) {
        isSmall = small;
    }
}
