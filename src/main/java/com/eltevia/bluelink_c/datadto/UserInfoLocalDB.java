/*
 * Holds one user's locally saved details and is written to USER_INFO as Gson JSON. The password
 * field holds the KeyStoreHelper form: setUserPassword encrypts on the way in and getUserPassword
 * decrypts on the way out.
 */
package com.eltevia.bluelink_c.datadto;

import android.text.TextUtils;

import com.eltevia.bluelink_c.network.model.CCSPUserInfoResponse;
import com.eltevia.bluelink_c.network.model.UserInfoResponse;
import com.eltevia.bluelink_c.util.KeyStoreHelper;

public class UserInfoLocalDB {

    public String UserID;
    public String UserPassword;
    public String PhoneNumber;
    public boolean autoLogin;
    public UserInfoResponse userInfo_CCS;
    public CCSPUserInfoResponse userInfo_CCSP;
    /**
     * Gson builds this class through its no-argument constructor, so JSON that lacks this key
     * keeps the default of true.
     */
    public boolean isBluetoothOffAlertEnable = true;


    public String getUserPassword() {
        if (TextUtils.isEmpty(UserPassword)) {
            // An unset or empty password gives null, while a decryption failure gives an empty
            // string instead.
            return null;
        }
        return decryptString(UserPassword);
    }

    public void setUserPassword(String userPassword) {
        this.UserPassword = encryptString(userPassword);
    }

    private String encryptString(String userPassword) {
        String ret = "";
        try {
            // An encryption failure stores an empty string, which getUserPassword then reports as
            // null.
            ret = KeyStoreHelper.encryptString(userPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private String decryptString(String userPw_encrypted) {
        String ret = "";
        try {
            ret = KeyStoreHelper.decryptString(userPw_encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
