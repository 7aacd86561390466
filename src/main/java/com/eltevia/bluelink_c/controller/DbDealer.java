package com.eltevia.bluelink_c.controller;

import android.database.Cursor;

/**
 * One row of the dealer table (_id, user_id, name, phone_number), as DbController reads and
 * writes it.
 */
public class DbDealer {
    private int id;
    private String userID;
    private String name;
    private String phoneNumber;

    /**
     * Reads the cursor's current row, like DbUser. A null cursor leaves every field empty.
     */
    public DbDealer(Cursor cursor) {
        if (cursor != null) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            userID = cursor.getString(cursor.getColumnIndex("user_id"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
        }
    }

    public int getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
