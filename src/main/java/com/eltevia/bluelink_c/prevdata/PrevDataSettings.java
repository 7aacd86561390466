/*
 * Column names shared by the table definition in PrevDatabaseHelper and by the SQL and Bundle keys
 * in PrevDataModel.
 */
package com.eltevia.bluelink_c.prevdata;

public class PrevDataSettings {
    public static final class UserInfo {
        public static final String USER_ID = "user_id";
        public static final String PIN_NUMBER = "pin_number";
        public static final String AUTO_LOGIN = "auto_login";
        public static final String AGREEMENT = "agreement";
        public static final String INITIALIZE = "initialize";
        public static final String PHONE_NUMBER = "phone_number";
    }
}
