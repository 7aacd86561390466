/*
 * Defines and creates the schema of a local SQLite database through SQLiteOpenHelper. A flag in
 * AppConfig picks the file name once, when the class loads, and the version is fixed at 1. On a
 * new file, onCreate builds four tables, including the USER_INFO table that PrevDataModel queries;
 * onUpgrade does nothing. insertTestData is a separate public method that fills POI with six
 * sample rows when a caller passes it a database handle.
 */
package com.eltevia.bluelink_c.prevdata;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltevia.bluelink_c.constant.AppConfig;
import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.datadto.AES;

public class PrevDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "OldDatabaseHelper";

    /**
     * There are two possible file names; the static block below picks one of them as
     * DATABASE_NAME.
     */
    private static final String DATABASE_NAME_BLUELINK = "bluelink2012c.db";
    private static final String DATABASE_NAME_UVO = "uvo2012c.db";
    /**
     * SQLiteOpenHelper runs onCreate when the file has no stored version, and onUpgrade only when
     * this number is higher than the stored one.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME;

    /**
     * These names are used here and in PrevDataModel, but onCreate creates only USER_INFO,
     * VEHICLE_STATUS, DEALER_INFO and POI, not the two USER_INFO_* tables declared after them.
     */
    public static final String TABLE_USER_INFO = "USER_INFO";
    public static final String TABLE_VEHICLE_STATUS = "VEHICLE_STATUS";
    public static final String TABLE_DEALER_INFO = "DEALER_INFO";
    public static final String TABLE_POI = "POI";
    public static final String TABLE_USER_INFO_MANAGE = "USER_INFO_MANAGE";
    public static final String TABLE_USER_INFO_SERVICE_CONFIG = "USER_INFO_SERVICE_CONFIG";

    static {
        // Runs once, when the class is first loaded, so the value of AppConfig.isUvo at that
        // moment fixes the file for the rest of the process; changing the flag later does not
        // switch databases.
        DATABASE_NAME = (AppConfig.isUvo) ? DATABASE_NAME_UVO : DATABASE_NAME_BLUELINK;
    }

    public PrevDatabaseHelper(Context context) {
        // A null factory means the default cursor factory. The constructor does not open the file;
        // that happens on getWritableDatabase, as in PrevDataModel's constructor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper on the first open of a new file. Each statement uses CREATE TABLE
     * IF NOT EXISTS, so a table that already exists is left unchanged. Column names are in single
     * quotes, which SQLite accepts as identifiers here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.debug(TAG, "create database");

        String sql;

        // user_id is the unique key, and PrevDataModel matches it against an encrypted ID.
        // pin_number must be given on insert. The three flag columns default to 0, which
        // PrevDataModel reads as false.
        sql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_USER_INFO + " ("
                + "'" + PrevDataSettings.UserInfo.USER_ID + "' TEXT PRIMARY KEY , "
                + "'" + PrevDataSettings.UserInfo.PIN_NUMBER + "' TEXT NOT NULL , "
                + "'" + PrevDataSettings.UserInfo.AUTO_LOGIN + "' INTEGER NULL DEFAULT 0 , "
                + "'" + PrevDataSettings.UserInfo.AGREEMENT + "' INTEGER NULL DEFAULT 0 , "
                + "'" + PrevDataSettings.UserInfo.INITIALIZE + "' INTEGER NULL DEFAULT 0, "
                + "'" + PrevDataSettings.UserInfo.PHONE_NUMBER + "' TEXT NULL DEFAULT NULL"
                + " );";
        db.execSQL(sql);

        // Each row is keyed by an auto-increment _index and tied to a user through user_info_id.
        // is_save_temp is NOT NULL with no default, so every insert must supply it.
        sql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_VEHICLE_STATUS + " ("
                + "'_index' INTEGER PRIMARY KEY " + "AUTOINCREMENT" + " , "

                + "'user_info_id' TEXT NOT NULL , "
                + "'temp' TEXT NULL DEFAULT NULL , "
                + "'is_save_temp' INTEGER NOT NULL , "
                + "'temp_type' INTEGER NULL DEFAULT 0, "
                + "'last_engine_on_time' TEXT NULL DEFAULT NULL , "
                + "'engine_on_cycle' INTEGER NULL DEFAULT 0 , "

                + "'info_vin' TEXT NULL DEFAULT NULL , "
                + "'info_vehicle_type' TEXT NULL DEFAULT NULL , "
                + "'info_vehicle_number' TEXT NULL DEFAULT NULL , "
                + "'info_out_color' TEXT NULL DEFAULT NULL , "
                + "'info_car_year' TEXT NULL DEFAULT NULL , "
                + "'info_fuel_type' TEXT NULL DEFAULT NULL , "
                + "'info_tmission' TEXT NULL DEFAULT NULL"
                + " );";
        db.execSQL(sql);

        // Dealer rows point to a vehicle through car_vin, and all three data columns are required.
        sql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_DEALER_INFO + " ("
                + "'_index' INTEGER PRIMARY KEY " + "AUTOINCREMENT" + " , "

                + "'car_vin' TEXT NOT NULL , "
                + "'dealer_name' TEXT NOT NULL , "
                + "'phone_num' TEXT NOT NULL"
                + " );";
        db.execSQL(sql);

        // Latitude and longitude are stored as required TEXT columns; insertTestData writes them
        // encrypted.
        sql = "CREATE TABLE IF NOT EXISTS "
                + TABLE_POI + " ("
                + "'_index' INTEGER PRIMARY KEY " + "AUTOINCREMENT" + " , "

                + "'user_info_id' TEXT NOT NULL , "
                + "'category' INTEGER NOT NULL , "
                + "'name' TEXT NOT NULL , "
                + "'phone_number' TEXT NULL DEFAULT NULL , "
                + "'photo_path_1' TEXT NULL DEFAULT NULL, "
                + "'photo_path_2' TEXT NULL DEFAULT NULL, "
                + "'photo_path_3' TEXT NULL DEFAULT NULL, "
                + "'latitude' TEXT NOT NULL , "
                + "'longitude' TEXT NOT NULL"
                + " );";
        db.execSQL(sql);
    }

    /**
     * Not called by onCreate. In each of the six rows, user_info_id, phone, latitude and longitude
     * are encrypted with AES, and all rows share the same phone and coordinates. The name is
     * stored unencrypted, and the photo paths are empty strings rather than NULL. The inserts run
     * one by one outside any transaction, so if one throws, the rows already added stay and the
     * rest are skipped. The error is only printed, and the method returns normally.
     */
    public void insertTestData(SQLiteDatabase db) {
        try {
            // Category 2 here and in the next four rows.
            String query = "INSERT INTO " + TABLE_POI +
                    "(" + "user_info_id"
                    + ", " + "category"
                    + ", " + "name"
                    + ", " + "phone_number"
                    + ", " + "photo_path_1"
                    + ", " + "photo_path_2"
                    + ", " + "photo_path_3"
                    + ", " + "latitude"
                    + ", " + "longitude"
                    + ") "
                    + "VALUES('" + AES.encryptString("0")
                    + "', " + 2
                    + ", '" + "미도일식"
                    + "', '" + AES.encryptString("0211112222")
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + AES.encryptString("037.5000000")
                    + "', '" + AES.encryptString("127.0000000")
                    + "');";
            db.execSQL(query);

            query = "INSERT INTO " + TABLE_POI +
                    "(" + "user_info_id"
                    + ", " + "category"
                    + ", " + "name"
                    + ", " + "phone_number"
                    + ", " + "photo_path_1"
                    + ", " + "photo_path_2"
                    + ", " + "photo_path_3"
                    + ", " + "latitude"
                    + ", " + "longitude"
                    + ") "
                    + "VALUES('" + AES.encryptString("0")
                    + "', " + 2
                    + ", '" + "타오"
                    + "', '" + AES.encryptString("0211112222")
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + AES.encryptString("037.5000000")
                    + "', '" + AES.encryptString("127.0000000")
                    + "');";
            db.execSQL(query);

            query = "INSERT INTO " + TABLE_POI +
                    "(" + "user_info_id"
                    + ", " + "category"
                    + ", " + "name"
                    + ", " + "phone_number"
                    + ", " + "photo_path_1"
                    + ", " + "photo_path_2"
                    + ", " + "photo_path_3"
                    + ", " + "latitude"
                    + ", " + "longitude"
                    + ") "
                    + "VALUES('" + AES.encryptString("0")
                    + "', " + 2
                    + ", '" + "참이맛 감자탕"
                    + "', '" + AES.encryptString("0211112222")
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + AES.encryptString("037.5000000")
                    + "', '" + AES.encryptString("127.0000000")
                    + "');";
            db.execSQL(query);

            query = "INSERT INTO " + TABLE_POI +
                    "(" + "user_info_id"
                    + ", " + "category"
                    + ", " + "name"
                    + ", " + "phone_number"
                    + ", " + "photo_path_1"
                    + ", " + "photo_path_2"
                    + ", " + "photo_path_3"
                    + ", " + "latitude"
                    + ", " + "longitude"
                    + ") "
                    + "VALUES('" + AES.encryptString("0")
                    + "', " + 2
                    + ", '" + "카페나폴리"
                    + "', '" + AES.encryptString("0211112222")
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + AES.encryptString("037.5000000")
                    + "', '" + AES.encryptString("127.0000000")
                    + "');";
            db.execSQL(query);

            query = "INSERT INTO " + TABLE_POI +
                    "(" + "user_info_id"
                    + ", " + "category"
                    + ", " + "name"
                    + ", " + "phone_number"
                    + ", " + "photo_path_1"
                    + ", " + "photo_path_2"
                    + ", " + "photo_path_3"
                    + ", " + "latitude"
                    + ", " + "longitude"
                    + ") "
                    + "VALUES('" + AES.encryptString("0")
                    + "', " + 2
                    + ", '" + "이쁜돼지"
                    + "', '" + AES.encryptString("0211112222")
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + AES.encryptString("037.5000000")
                    + "', '" + AES.encryptString("127.0000000")
                    + "');";
            db.execSQL(query);

            // The last row, and the only one with category 1.
            query = "INSERT INTO " + TABLE_POI +
                    "(" + "user_info_id"
                    + ", " + "category"
                    + ", " + "name"
                    + ", " + "phone_number"
                    + ", " + "photo_path_1"
                    + ", " + "photo_path_2"
                    + ", " + "photo_path_3"
                    + ", " + "latitude"
                    + ", " + "longitude"
                    + ") "
                    + "VALUES('" + AES.encryptString("0")
                    + "', " + 1
                    + ", '" + "테스트장소"
                    + "', '" + AES.encryptString("0211112222")
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + ""
                    + "', '" + AES.encryptString("037.5000000")
                    + "', '" + AES.encryptString("127.0000000")
                    + "');";
            db.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: with DATABASE_VERSION at 1, nothing triggers it for files this helper creates, and
     * raising the version would call it without changing any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
