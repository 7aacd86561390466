/*
 * Holds one row of the user table and names its columns, which DbController uses both to build
 * update values and to select rows. An object comes either from the three-argument constructor,
 * for a login not yet stored, or from a cursor row. Flags are ints, with 1 for set and 0 for
 * cleared.
 */
package com.eltevia.bluelink_c.controller;

import android.database.Cursor;

public class DbUser {
    /**
     * Table and column names; renaming one changes what both the reads and the writes use.
     */
    public static final String TABLE_NAME = "user";
    public static final String USER_ID = "user_id";
    public static final String USER_PW = "user_pw";
    public static final String USER_PHONE_NUMBER = "user_phone_number";
    public static final String SERVICE_TYPE = "service_type";
    public static final String CURRENT_USER_FLAG = "current_user_flag";
    public static final String INITIALIZE_FLAG = "initialize_flag";
    public static final String AUTO_LOGIN_FLAG = "auto_login_flag";
    public static final String HELP_FLAG = "help_flag";

    /**
     * Row id from the _id column; only the cursor constructor fills it, so it stays 0 for objects
     * built from a login.
     */
    private int id;
    private String userID;
    private String userPW;
    private String userPhoneNumber;
    private int serviceType = 0;
    private int currentUserFlag = 0;
    private int initializeFlag = 0;
    private int autoLoginFlag = 0;
    private int helpFlag = 0;

    /**
     * Sets only the ID, the password and auto-login, with true stored as 1 and false as 0; the
     * phone number stays null and every other flag stays 0.
     */
    public DbUser(String userID, String userPW, boolean isAutoLogin) {
        this.userID = userID;
        this.userPW = userPW;
        this.autoLoginFlag = isAutoLogin ? 1 : 0;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must first move the cursor
     * onto a row, as DbController does. A null cursor leaves every field at its default.
     */
    public DbUser(Cursor cursor) {
        if (cursor != null) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            userID = cursor.getString(cursor.getColumnIndex(USER_ID));
            userPW = cursor.getString(cursor.getColumnIndex(USER_PW));
            userPhoneNumber = cursor.getString(cursor.getColumnIndex(USER_PHONE_NUMBER));
            serviceType = cursor.getInt(cursor.getColumnIndex(SERVICE_TYPE));
            currentUserFlag = cursor.getInt(cursor.getColumnIndex(CURRENT_USER_FLAG));
            initializeFlag = cursor.getInt(cursor.getColumnIndex(INITIALIZE_FLAG));
            autoLoginFlag = cursor.getInt(cursor.getColumnIndex(AUTO_LOGIN_FLAG));
            helpFlag = cursor.getInt(cursor.getColumnIndex(HELP_FLAG));
        }
    }

    public int getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * updateUser matches by this ID, so changing it before an update targets the row with the new
     * ID.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserPW() {
        return userPW;
    }

    public void setUserPW(String userPW) {
        this.userPW = userPW;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getCurrentUserFlag() {
        return currentUserFlag;
    }

    public void setCurrentUserFlag(int currentUserFlag) {
        this.currentUserFlag = currentUserFlag;
    }

    public int getInitializeFlag() {
        return initializeFlag;
    }

    public void setInitializeFlag(int initializeFlag) {
        this.initializeFlag = initializeFlag;
    }

    public int getAutoLoginFlag(){
        return autoLoginFlag;
    }

    public void setAutoLoginFlag(int autoLoginFlag){
        this.autoLoginFlag = autoLoginFlag;
    }

    public int getHelpFlag() {
        return helpFlag;
    }

    public void setHelpFlag(int helpFlag) {
        this.helpFlag = helpFlag;
    }
}
