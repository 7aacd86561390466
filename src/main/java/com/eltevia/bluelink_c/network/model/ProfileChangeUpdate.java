/*
 * Pairs a profile's identity with the list of setup items that changed.
 */
package com.eltevia.bluelink_c.network.model;

public class ProfileChangeUpdate extends BaseModel {
    /**
     * The array is stored and returned by reference, so changes made through either side are
     * shared.
     */
    private ProfileSetup[] changedSetupList;
    private ProfileInfo profileInfo;

    public ProfileSetup[] getChangedSetupList() {
        return this.changedSetupList;
    }

    public ProfileInfo getProfileInfo() {
        return this.profileInfo;
    }

    public void setChangedSetupList(ProfileSetup[] changedSetupList) {
        this.changedSetupList = changedSetupList;
    }

    public void setProfileInfo(ProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }
}
