/*
 * Gives the app static read and write access to the user, vehicle and dealer tables. On the way in
 * it turns DbUser, DbVehicle and DbDealer objects into column values, and on the way out it builds
 * them back from cursor rows. Each public method that touches a table directly wraps one private
 * table call between open and close, so callers need no setup or call order. The current user and
 * the current vehicle are the rows whose flag column holds 1, and the switching methods read,
 * clear and set that flag through the same query and update methods.
 */
package com.eltevia.bluelink_c.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class DbController {
    // The database helpers below are stubs: no connection is opened and every operation reports failure.
    private static void open(Context context) {
    }

    private static void close() {
    }

    private static long insert(String table, String nullColumnHack, ContentValues values) {
        return -1;
    }

    private static int update(String table, ContentValues values, String whereClause,
                              String[] whereArgs) {
        return -1;
    }

    /**
     * A null cursor sends every query method below to its empty result: null for a single row, an
     * empty list for a list.
     */
    private static Cursor query(String table, String[] columns, String selection,
                                String[] selectionArgs, String groupBy, String having, String orderBy) {
        return null;
    }

    private static int delete(String table, String whereClause, String[] whereArgs) {
        return -1;
    }

    /**
     * Writes only the ID, the password and the auto-login flag; phone number, service type and the
     * other flags are left out until updateUser writes them. Returns insert's result unchanged.
     */
    public static long insertUser(Context context, DbUser user) {
        long retrunValue = -1;

        ContentValues value = new ContentValues();
        value.put(DbUser.USER_ID, user.getUserID());
        value.put(DbUser.USER_PW, user.getUserPW());
        value.put(DbUser.AUTO_LOGIN_FLAG, user.getAutoLoginFlag());

        open(context);
        retrunValue = insert(DbUser.TABLE_NAME, null, value);
        close();

        return retrunValue;
    }

    /**
     * The ID is bound through the ? placeholder rather than spliced into the SQL. moveToFirst is
     * false on an empty result, so an unknown ID returns null, and with several matching rows only
     * the first is read.
     */
    public static DbUser queryUser(Context context, String userId) {
        DbUser user = null;

        String selection = DbUser.USER_ID + "=?";
        String[] selectionArgs = {userId};

        open(context);
        Cursor cursor = query(DbUser.TABLE_NAME, null, selection, selectionArgs, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = new DbUser(cursor);
            }
            cursor.close();
        }
        close();

        return user;
    }

    /**
     * Selects the row whose current-user flag is 1, bound as the text "1". getCount guards the
     * empty case; if more than one row carries the flag, the first in cursor order is returned.
     */
    public static DbUser queryCurrentUser(Context context) {
        DbUser user = null;

        String selection = DbUser.CURRENT_USER_FLAG + "=?";
        String[] selectionArgs = {String.valueOf(1)};

        open(context);
        Cursor cursor = query(DbUser.TABLE_NAME, null, selection, selectionArgs, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                user = new DbUser(cursor);
            }
            cursor.close();
        }
        close();

        return user;
    }

    /**
     * Returns -1 when no current user is found.
     */
    public static int queryCurrentUserType(Context context) {
        int serviceType = -1;
        DbUser user = queryCurrentUser(context);
        if (user != null) {
            serviceType = user.getServiceType();
        }

        return serviceType;
    }

    /**
     * The old flag is cleared before the new one is set, so re-selecting the user who is already
     * current ends with its flag at 1; the reverse order would leave no current user. The target
     * is re-read by ID, so only the passed object's ID is used and its other fields are not saved.
     * An unknown ID clears the old user and flags nobody.
     */
    public static void updateCurrentUser(Context context, DbUser user) {
        DbUser oldUser = queryCurrentUser(context);
        if (oldUser != null) {
            oldUser.setCurrentUserFlag(0);
            updateUser(context, oldUser);
        }

        DbUser currentUser = queryUser(context, user.getUserID());
        if (currentUser != null) {
            currentUser.setCurrentUserFlag(1);
            updateUser(context, currentUser);
        }
    }

    /**
     * Rewrites every column except the ID, which is the match key, so the object must hold the
     * stored row's ID. String.valueOf turns a null ID into the text "null". Returns update's
     * result unchanged.
     */
    public static int updateUser(Context context, DbUser user) {
        int returnValue = -1;

        ContentValues value = new ContentValues();
        value.put(DbUser.USER_PW, user.getUserPW());
        value.put(DbUser.USER_PHONE_NUMBER, user.getUserPhoneNumber());
        value.put(DbUser.SERVICE_TYPE, user.getServiceType());
        value.put(DbUser.CURRENT_USER_FLAG, user.getCurrentUserFlag());
        value.put(DbUser.INITIALIZE_FLAG, user.getInitializeFlag());
        value.put(DbUser.AUTO_LOGIN_FLAG, user.getAutoLoginFlag());
        value.put(DbUser.HELP_FLAG, user.getHelpFlag());

        String whereClause = DbUser.USER_ID + "=?";
        String[] whereArgs = {String.valueOf(user.getUserID())};

        open(context);
        returnValue = update(DbUser.TABLE_NAME, value, whereClause, whereArgs);
        close();

        return returnValue;
    }

    /**
     * Loads the current user, sets its auto-login flag to 0 and saves it; does nothing if no user
     * is current.
     */
    public static void updateUserAutoLoginReset(Context context) {
        DbUser user = queryCurrentUser(context);
        if (user != null) {
            user.setAutoLoginFlag(0);
            updateUser(context, user);
        }
    }

    /**
     * Unlike insertUser, writes every data column, including the defaults a new DbVehicle carries,
     * such as temperature 24 and current flag 0.
     */
    public static long insertVehicle(Context context, DbVehicle vehicle) {
        long retrunValue = -1;

        ContentValues value = new ContentValues();
        value.put(DbVehicle.USER_ID, vehicle.getUserID());
        value.put(DbVehicle.VEHICLE_NAME, vehicle.getVehicleName());
        value.put(DbVehicle.VEHICLE_NUMBER, vehicle.getVehicleNumber());
        value.put(DbVehicle.VEHICLE_FUEL, vehicle.getVehicleFuel());
        value.put(DbVehicle.VEHICLE_TERMINAL, vehicle.getVehicleTerminal());
        value.put(DbVehicle.TEMPERATURE, vehicle.getTemperature());
        value.put(DbVehicle.TEMPERATURE_TYPE, vehicle.getTemperatureType());
        value.put(DbVehicle.DEFROST, vehicle.getDefrost());
        value.put(DbVehicle.REMOTE_TIME_STAMP, vehicle.getRemoteTimeStamp());
        value.put(DbVehicle.CURRENT_VEHICLE_FLAG, vehicle.getCurrentVehicleFlag());

        open(context);
        retrunValue = insert(DbVehicle.TABLE_NAME, null, value);
        close();

        return retrunValue;
    }

    /**
     * Looks up by vehicle number; an unknown number returns null, and only the first of several
     * matches is read.
     */
    public static DbVehicle queryVehicle(Context context, String vehicleNumber) {
        DbVehicle vehicle = null;

        String selection = DbVehicle.VEHICLE_NUMBER + "=?";
        String[] selectionArgs = {vehicleNumber};

        open(context);
        Cursor cursor = query(DbVehicle.TABLE_NAME, null, selection,
                selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                vehicle = new DbVehicle(cursor);
            }
            cursor.close();
        }
        close();

        return vehicle;
    }

    /**
     * Same flag lookup as queryCurrentUser, on the vehicle table.
     */
    public static DbVehicle queryCurrentVehicle(Context context) {
        DbVehicle vehicle = null;

        String selection = DbVehicle.CURRENT_VEHICLE_FLAG + "=?";
        String[] selectionArgs = {String.valueOf(1)};

        open(context);
        Cursor cursor = query(DbVehicle.TABLE_NAME, null, selection, selectionArgs, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                vehicle = new DbVehicle(cursor);
            }
            cursor.close();
        }
        close();

        return vehicle;
    }

    /**
     * Same clear-then-set order as updateCurrentUser, keyed by vehicle number, so re-selecting the
     * current vehicle keeps its flag at 1.
     */
    public static void updateCurrentVehicle(Context context, DbVehicle vehicle) {
        DbVehicle oldVehicle = queryCurrentVehicle(context);
        if (oldVehicle != null) {
            oldVehicle.setCurrentVehicleFlag(0);
            updateVehicle(context, oldVehicle);
        }

        DbVehicle currentVehicle = queryVehicle(context, vehicle.getVehicleNumber());
        if (currentVehicle != null) {
            currentVehicle.setCurrentVehicleFlag(1);
            updateVehicle(context, currentVehicle);
        }
    }

    /**
     * Matches the row by vehicle number and writes that same number back. A vehicle renumbered
     * through setVehicleNumber is therefore looked up under its new number, not the stored one.
     */
    public static int updateVehicle(Context context, DbVehicle vehicle) {
        int returnValue = -1;

        ContentValues value = new ContentValues();
        value.put(DbVehicle.USER_ID, vehicle.getUserID());
        value.put(DbVehicle.VEHICLE_NAME, vehicle.getVehicleName());
        value.put(DbVehicle.VEHICLE_NUMBER, vehicle.getVehicleNumber());
        value.put(DbVehicle.VEHICLE_FUEL, vehicle.getVehicleFuel());
        value.put(DbVehicle.VEHICLE_TERMINAL, vehicle.getVehicleTerminal());
        value.put(DbVehicle.TEMPERATURE, vehicle.getTemperature());
        value.put(DbVehicle.TEMPERATURE_TYPE, vehicle.getTemperatureType());
        value.put(DbVehicle.DEFROST, vehicle.getDefrost());
        value.put(DbVehicle.REMOTE_TIME_STAMP, vehicle.getRemoteTimeStamp());
        value.put(DbVehicle.CURRENT_VEHICLE_FLAG, vehicle.getCurrentVehicleFlag());

        String whereClause = DbVehicle.VEHICLE_NUMBER + "=?";
        String[] whereArgs = {vehicle.getVehicleNumber()};

        open(context);
        returnValue = update(DbVehicle.TABLE_NAME, value, whereClause, whereArgs);
        close();

        return returnValue;
    }

    /**
     * A fresh cursor starts before the first row, so the moveToNext loop visits every row, sorted
     * by vehicle name ascending. When nothing matches, the result is an empty list, never null.
     */
    public static ArrayList<DbVehicle> queryVehicleList(Context context, String userId) {
        ArrayList<DbVehicle> vehicleList = new ArrayList<>();

        String selection = DbVehicle.USER_ID + "=?";
        String[] selectionArgs = {userId};

        open(context);
        Cursor cursor = query(DbVehicle.TABLE_NAME, null, selection, selectionArgs, null,
                null, DbVehicle.VEHICLE_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                vehicleList.add(new DbVehicle(cursor));
            }
            cursor.close();
        }
        close();

        return vehicleList;
    }

    /**
     * Writes user_id, name and phone_number but not _id, which updateDealer and deleteDealer later
     * match on.
     */
    public static long insertDealer(Context context, DbDealer dealer) {
        long returnValue = -1;

        ContentValues value = new ContentValues();
        value.put("user_id", dealer.getUserID());
        value.put("name", dealer.getName());
        value.put("phone_number", dealer.getPhoneNumber());

        open(context);
        returnValue = insert("dealer", null, value);
        close();

        return returnValue;
    }

    /**
     * Changes only the name and the phone number; user_id stays as stored, and the row is matched
     * by the dealer's _id.
     */
    public static int updateDealer(Context context, DbDealer dealer) {
        int returnValue = -1;

        ContentValues value = new ContentValues();
        value.put("name", dealer.getName());
        value.put("phone_number", dealer.getPhoneNumber());

        String whereClause = "_id=?";
        String[] whereArgs = {String.valueOf(dealer.getId())};

        open(context);
        returnValue = update("dealer", value, whereClause, whereArgs);
        close();

        return returnValue;
    }

    /**
     * Removes the dealer whose _id equals dealerId and returns delete's result unchanged.
     */
    public static int deleteDealer(Context context, int dealerId) {
        int returnValue = -1;

        String whereClause = "_id=?";
        String[] whereArgs = {String.valueOf(dealerId)};

        open(context);
        returnValue = delete("dealer", whereClause, whereArgs);
        close();

        return returnValue;
    }

    /**
     * Rows come back in descending _id order, for example ids 3, 2, 1.
     */
    public static ArrayList<DbDealer> queryDealerList(Context context, String userId) {
        ArrayList<DbDealer> dealerList = new ArrayList<>();

        String selection = "user_id=?";
        String[] selectionArgs = {userId};

        open(context);
        Cursor cursor = query("dealer", null, selection, selectionArgs, null,
                null, "_id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                dealerList.add(new DbDealer(cursor));
            }
            cursor.close();
        }
        close();

        return dealerList;
    }

    /**
     * The keyword is wrapped in % wildcards, so "ab" becomes "%ab%" and matches any name that
     * contains ab. A % or _ inside the keyword also acts as a wildcard, and a null keyword becomes
     * the text "%null%". Uses the same user filter and _id DESC order as queryDealerList.
     */
    public static ArrayList<DbDealer> searchDealerList(Context context, String userId,
                                                       String keyword) {
        ArrayList<DbDealer> dealerList = new ArrayList<>();

        String selection = "user_id=? AND name LIKE ?";
        String[] selectionArgs = {userId, "%" + keyword + "%"};

        open(context);
        Cursor cursor = query("dealer", null, selection, selectionArgs, null,
                null, "_id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                dealerList.add(new DbDealer(cursor));
            }
            cursor.close();
        }
        close();

        return dealerList;
    }

    /**
     * Changes only the temperature and the temperature type of the current vehicle, then saves
     * every column through updateVehicle; does nothing if no vehicle is current.
     */
    public static void updateVehicleTemperature(Context context, int temperature,
                                                int temperatureType) {
        DbVehicle vehicle = queryCurrentVehicle(context);
        if (vehicle != null) {
            vehicle.setTemperature(temperature);
            vehicle.setTemperatureType(temperatureType);
            updateVehicle(context, vehicle);
        }
    }
}
