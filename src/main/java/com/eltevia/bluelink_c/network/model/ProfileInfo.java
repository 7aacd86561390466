/*
 * Identifies a profile by phone number, id, index and name. The strings are null and the index is
 * 0 until set.
 */
package com.eltevia.bluelink_c.network.model;

public class ProfileInfo extends BaseModel {
    private String phoneNum;
    private String profileID;
    private int profileIndex;
    private String profileName;

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public String getProfileID() {
        return this.profileID;
    }

    public int getProfileIndex() {
        return this.profileIndex;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public void setProfileIndex(int profileIndex) {
        this.profileIndex = profileIndex;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
