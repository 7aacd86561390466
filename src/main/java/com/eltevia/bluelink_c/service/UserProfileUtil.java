/*
 * Builds the records used to store a user profile. One is a ProfileInfo carrying id, index, phone
 * number and an empty name. The other is a one-element ProfileSetup array holding the profile
 * serialized to JSON by Gson.
 */
package com.eltevia.bluelink_c.service;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.network.model.ProfileInfo;
import com.eltevia.bluelink_c.network.model.ProfileSetup;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.UtcOffsetTimeG2;
import com.eltevia.bluelink_c.util.Util;

import java.util.ArrayList;
import java.util.List;

public class UserProfileUtil {

    public static ProfileInfo makeProfileInfo(String newProfileID, String phoneNumber, int index) {

        ProfileInfo newProfileInfo = new ProfileInfo();
        newProfileInfo.setProfileID(newProfileID);
        newProfileInfo.setProfileIndex(index);
        newProfileInfo.setProfileName("");
        newProfileInfo.setPhoneNum(phoneNumber);

        return newProfileInfo;
    }

    /**
     * The entry uses category "00", file name userProfile.json and metadata version 1.0.0. Its
     * saved time has a fixed offset of 8 and the current UTC time in yyyyMMddHHmmss form.
     */
    public static ProfileSetup[] makeUpdateSetupFile(UserProfile profile) {

        List<ProfileSetup> setupFiles = new ArrayList<ProfileSetup>();
        ProfileSetup newSetup = new ProfileSetup();

        newSetup.setCategory("00");
        newSetup.setFileName("userProfile.json");

        UtcOffsetTimeG2 time = new UtcOffsetTimeG2();
        time.setOffset(8);
        time.setUtc(Util.getCurrentUTCTimeString("yyyyMMddHHmmss"));

        newSetup.setSavedTime(time);
        newSetup.setMetaDataVersion("1.0.0");

        Gson gson = new Gson();
        String jsonProfile = gson.toJson(profile);

        // getBytes without an argument encodes the JSON with the platform default charset.
        newSetup.setSetupFile(jsonProfile.getBytes());
        setupFiles.add(newSetup);

        // The list only ever holds one setup, so the returned array always has length 1.
        ProfileSetup[] setupArray = new ProfileSetup[setupFiles.size()];
        setupFiles.toArray(setupArray);

        return setupArray;
    }

}
