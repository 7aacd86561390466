/*
 * Wraps one SQLite database, opened through BluelinkDatabaseHelper, in a process-wide singleton
 * that reads and writes rows for users, vehicles, personalization settings and dealer contacts.
 * User and vehicle data are stored as Gson-serialized JSON strings in text columns and turned back
 * into model objects on read. Vehicle rows are found by userId, with virtualKeyAssetId and carId
 * added as filters only when they are non-empty, so an empty value widens the match instead of
 * matching empty columns. Some methods bind values as SQL parameters, while others build SQL
 * literals and pass every string through changeStringForDB first. Most failures are caught and
 * turned into a false or null return rather than thrown.
 */
package com.eltevia.bluelink_c.datadto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.network.model.PassiveActionPreference;
import com.eltevia.bluelink_c.network.model.SpRemoteStart;
import com.eltevia.bluelink_c.network.model.UserProfile;
import com.eltevia.bluelink_c.network.model.VehicleStatusResultG2;
import com.eltevia.bluelink_c.ui.personalization.Personalization;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;

import java.util.ArrayList;

public class BluelinkModel {

    /**
     * Writable handle opened once in the constructor and used by every method for the life of the
     * instance; nothing in this class closes it.
     */
    private SQLiteDatabase mDB;
    /**
     * Shared instance created lazily by getInst; every caller that goes through getInst works on
     * the same database handle.
     */
    private static BluelinkModel mBluelinkModel;

    /**
     * Opens, and if needed creates or upgrades, the database through the helper at construction
     * time, so the first getInst call pays that cost on the calling thread.
     */
    public BluelinkModel(Context context) {
        BluelinkDatabaseHelper helper = new BluelinkDatabaseHelper(context);
        mDB = helper.getWritableDatabase();
    }

    private void logcat(String msg) {
        LogUtils.logcat(BluelinkModel.class.getSimpleName(), msg);
    }

    private void errorLogcat(String msg, Exception e) {
        LogUtils.errorLogcat(BluelinkModel.class.getSimpleName(), msg, e);
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance. Returns
     * null only while no instance exists and context is null. Once an instance exists, the context
     * passed to later calls is ignored.
     */
    public static synchronized BluelinkModel getInst(Context context) {
        if (mBluelinkModel == null) {
            if (context == null) {
                return null;
            }

            mBluelinkModel = new BluelinkModel(context);
        }

        return mBluelinkModel;
    }


    // Escapes single quotes so the value can be embedded in a SQL string literal
    private String changeStringForDB(String beforText) {
        String afterText = beforText;
        if (afterText != null) {
            // Doubling each quote keeps the literal closed only where the caller wraps the result
            // in single quotes, e.g. O'Neil becomes O''Neil and is written as 'O''Neil'. A null
            // input comes back as null.
            afterText = afterText.replaceAll("'", "''");
        }

        return afterText;
    }

    /**
     * Serializes the whole UserInfoLocalDB to JSON and stores it against userId. INSERT OR REPLACE
     * lets a row that conflicts on a unique constraint be replaced rather than making the insert
     * fail. Returns false only when execSQL throws a SQLException.
     */
    public boolean insertUserInfo(String userId, UserInfoLocalDB userInfoLocalDB) {
        String user_Info_JSON = new Gson().toJson(userInfoLocalDB);
        String query;

        try {
            query = "INSERT OR REPLACE INTO USER_INFO (" +
                    "userId" + ", " +
                    "user_info_json" +
                    ") values (?, ?)";
        } catch (Exception e) {
            return false;
        }

        try {
            // Values are bound as parameters, so no escaping is needed here. String.valueOf turns
            // a null userId into the text "null" rather than a SQL NULL.
            mDB.execSQL(query, new Object[]{String.valueOf(userId), user_Info_JSON});
            logcat("인서트 성공\n" + query);
        } catch (SQLException sqle) {
            errorLogcat("인서트 실패\n", sqle);
            return false;
        }

        return true;
    }


    /**
     * Upsert for one vehicle row. It first selects rows matching userId plus any non-empty
     * virtualKeyAssetId and carId. If at least one matches, it updates those rows; otherwise it
     * inserts a new row. It returns true when the final statement runs without a SQLException. The
     * cursor from the lookup stays open until the write finishes, because the log branch reads its
     * count again.
     */
    public boolean insertVehicleInfo(String userId, String virtualKeyAssetId, String carId, VehicleInfoLocalDB vehicleInfoLocalDB) {
        Logger.v("insertVehicleInfo()");
        String PassiveActionPreference_JSON;
        String PassiveActionUserProfile_JSON;
        String VehicleStatus_JSON;
        String EngineStartOption_JSON = null;
        String TmuInfo_JSON = null;
        String CarInfo_JSON = null;
        String ExpiryInfo_String = vehicleInfoLocalDB.expiryInfo;

        // Only engineStartOption, tmuInfo and carInfo are null-checked. userProfile, vehicleStatus
        // and passiveActionPreference are always serialized, and Gson renders a null object as the
        // text "null", which is then written into those columns.
        if (vehicleInfoLocalDB.engineStartOption != null) {
            EngineStartOption_JSON = new Gson().toJson(vehicleInfoLocalDB.engineStartOption);
        } else {
            EngineStartOption_JSON = null;
        }
        PassiveActionUserProfile_JSON = new Gson().toJson(vehicleInfoLocalDB.userProfile);
        VehicleStatus_JSON = new Gson().toJson(vehicleInfoLocalDB.vehicleStatus);
        PassiveActionPreference_JSON = new Gson().toJson(vehicleInfoLocalDB.passiveActionPreference);
        if (vehicleInfoLocalDB.tmuInfo != null) {
            TmuInfo_JSON = new Gson().toJson(vehicleInfoLocalDB.tmuInfo);
        }
        if (vehicleInfoLocalDB.carInfo != null) {
            CarInfo_JSON = new Gson().toJson(vehicleInfoLocalDB.carInfo);
        }
        // Null is normalized to an empty string so the later isEmpty checks treat null and ""
        // alike, both meaning no filter on that column. On insert, the empty string is what gets
        // stored.
        if (TextUtils.isEmpty(virtualKeyAssetId)) {
            virtualKeyAssetId = "";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "";
        }
        String query;
        Object[] queryArgs;
        Cursor cursor = null;
        try {
            // Example: userId "u1", empty virtualKeyAssetId and carId "c9" give "SELECT * FROM
            // VEHICLE_INFO WHERE userId =?  and carId =? ; " with arguments ["u1", "c9"].
            ArrayList<String> selectArgs = new ArrayList<>();
            StringBuilder selectQuery = new StringBuilder();
            selectQuery.append("SELECT * FROM VEHICLE_INFO WHERE ");
            selectQuery.append("userId" + " =? ");
            selectArgs.add(String.valueOf(userId));
            if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                selectQuery.append(" and virtualKeyAssetId =? ");
                selectArgs.add(virtualKeyAssetId);
            }
            if (!TextUtils.isEmpty(carId)) {
                selectQuery.append(" and carId =? ");
                selectArgs.add(carId);
            }
            selectQuery.append("; ");

            cursor = mDB.rawQuery(selectQuery.toString(), selectArgs.toArray(new String[0]));

            // Update the existing row if one matches, otherwise insert a new one
            if (cursor.getCount() > 0) {
                // The three JSON columns preference, userProfile and vehicleStatus are always
                // overwritten. The clauses appended below are added only when their value is
                // present, so a missing optional value leaves the stored column as it was.
                ArrayList<Object> updateArgs = new ArrayList<>();
                StringBuilder updateQuery = new StringBuilder();
                updateQuery.append("UPDATE VEHICLE_INFO");
                updateQuery.append(" SET preference=?");
                updateArgs.add(PassiveActionPreference_JSON);
                updateQuery.append(", userProfile=?");
                updateArgs.add(PassiveActionUserProfile_JSON);
                updateQuery.append(", vehicleStatus=?");
                updateArgs.add(VehicleStatus_JSON);

                // This reads the virtualKeyAssetId held inside vehicleInfoLocalDB, not the method
                // parameter. The parameter is only a filter in the WHERE clause, while this field
                // is the new value written.
                if (!TextUtils.isEmpty(vehicleInfoLocalDB.virtualKeyAssetId)) {
                    updateQuery.append(", virtualKeyAssetId=?");
                    updateArgs.add(vehicleInfoLocalDB.virtualKeyAssetId);
                }
                // The null test is covered by isEmpty as well. Both together mean an absent engine
                // start option never clears a stored one.
                if (EngineStartOption_JSON != null && !TextUtils.isEmpty(EngineStartOption_JSON)) {
                    updateQuery.append(", engineStartOption= ?");
                    updateArgs.add(EngineStartOption_JSON);
                }
                if (!TextUtils.isEmpty(TmuInfo_JSON)) {
                    updateQuery.append(", tmuInfo= ?");
                    updateArgs.add(TmuInfo_JSON);
                }
                if (!TextUtils.isEmpty(CarInfo_JSON)) {
                    updateQuery.append(", carInfo= ?");
                    updateArgs.add(CarInfo_JSON);
                }
                if (!TextUtils.isEmpty(ExpiryInfo_String)) {
                    updateQuery.append(", expiryInfo= ?");
                    updateArgs.add(ExpiryInfo_String);
                }
                // The WHERE clause repeats the lookup's filters in the same order, so the update
                // touches exactly the rows the SELECT counted. Continuing the earlier example, it
                // ends with "WHERE userId=? and carId =?" and the arguments "u1", "c9" appended
                // last.
                updateQuery.append(" WHERE userId=?");
                updateArgs.add(String.valueOf(userId));

                if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                    updateQuery.append(" and virtualKeyAssetId =? ");
                    updateArgs.add(virtualKeyAssetId);
                }
                if (!TextUtils.isEmpty(carId)) {
                    updateQuery.append(" and carId =?");
                    updateArgs.add(carId);
                }

                updateQuery.append("; ");
                query = updateQuery.toString();
                queryArgs = updateArgs.toArray();
            } else {
                // A new row is written with all ten columns. Optional values that were absent go
                // in as SQL NULL, and an empty carId or virtualKeyAssetId is stored as "". The
                // placeholders follow the column order listed here, so the queryArgs array must
                // keep the same order.
                query = "INSERT INTO VEHICLE_INFO ("
                        + "userId, "
                        + "carId, "
                        + "virtualKeyAssetId, "
                        + "tmuInfo, "
                        + "carInfo, "
                        + "expiryInfo, "
                        + "preference, "
                        + "userProfile, "
                        + "engineStartOption, "
                        + "vehicleStatus "
                        + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
                queryArgs = new Object[]{
                        String.valueOf(userId),
                        carId,
                        virtualKeyAssetId,
                        TmuInfo_JSON,
                        CarInfo_JSON,
                        ExpiryInfo_String,
                        PassiveActionPreference_JSON,
                        PassiveActionUserProfile_JSON,
                        EngineStartOption_JSON,
                        VehicleStatus_JSON};
            }
        } catch (Exception e) {
            // Only the query-building step fails here, so no write has happened yet. The cursor is
            // closed before returning because the finally block below does not cover this path.
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        try {
            mDB.execSQL(query, queryArgs);
            // The cursor from the lookup is still open, so getCount again tells an update from an
            // insert and the right message is logged.
            if (cursor != null && cursor.getCount() > 0) {
                logcat("업데이트 성공\n" + query);
            } else {
                logcat("인서트 성공\n" + query);
            }
        } catch (SQLException sqle) {
            if (cursor != null && cursor.getCount() > 0) {
                errorLogcat("업데이트 실패\n", sqle);
            } else {
                errorLogcat("인서트 실패\n", sqle);
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }


    /**
     * Sets one integer column on matching VEHICLE_INFO rows. It builds literal SQL, with the value
     * inlined as a number and the string keys escaped and quoted. The empty-to-no-filter rule for
     * virtualKeyAssetId and carId is the same as in the other vehicle methods. Returns false only
     * when a SQLException is caught.
     */
    public boolean updateVehicleInfo(String userId, String virtualKeyAssetId, String carId, String columnName, int value) {
        String chUserId = changeStringForDB(userId);

        if (TextUtils.isEmpty(virtualKeyAssetId)) {
            virtualKeyAssetId = "";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "";
        }

        String query;

        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE VEHICLE_INFO");
        // columnName is inlined as written and is not escaped. Example: columnName "flag" and
        // value 1 with userId "u1" and carId "c9" give "UPDATE VEHICLE_INFO SET flag=1 WHERE
        // userId='u1' and carId='c9'; ".
        sb.append(" SET " + columnName + "=" + value);
        sb.append(" WHERE ");
        // The extra filters below begin with " and ", so they depend on this userId clause being
        // present. Callers need to pass a non-empty userId.
        if (!TextUtils.isEmpty(chUserId)) {
            sb.append("userId='" + chUserId + "'");
        }

        if (!TextUtils.isEmpty(virtualKeyAssetId)) {
            sb.append(" and virtualKeyAssetId='" + changeStringForDB(virtualKeyAssetId) + "'");
        }
        if (!TextUtils.isEmpty(carId)) {
            sb.append(" and carId='" + changeStringForDB(carId) + "'");
        }

        sb.append("; ");
        query = sb.toString();

        Logger.v(BluelinkModel.class.getSimpleName(), sb.toString());

        Cursor cursor = null;

        try {
            // The statement is run through rawQuery and the returned cursor is closed in finally.
            // The method returns true whether or not any row matched.
            cursor = mDB.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                logcat("업데이트 성공\n" + query);
            }
        } catch (SQLException sqle) {
            if (cursor != null && cursor.getCount() > 0) {
                errorLogcat("업데이트 실패\n", sqle);
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }


    /**
     * String counterpart of updateVehicleInfo. The new value is escaped and quoted as a text
     * literal, and the userId clause is always written, so the optional filters always have a
     * clause to attach to.
     */
    public boolean updateVehicleTable(String userId, String virtualKeyAssetId, String carId, String columnName, String value) {
        String chUserId = changeStringForDB(userId);

        if (TextUtils.isEmpty(virtualKeyAssetId)) {
            virtualKeyAssetId = "";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "";
        }

        String query;

        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE VEHICLE_INFO");
        // Example: columnName "expiryInfo" and value "a'b" produce " SET expiryInfo='a''b'". A
        // null value becomes the text 'null' through String.valueOf, not a SQL NULL.
        sb.append(" SET " + columnName + "='" + changeStringForDB(String.valueOf(value)) + "'");
        sb.append(" WHERE userId='" + chUserId + "'");
        if (!TextUtils.isEmpty(virtualKeyAssetId)) {
            sb.append(" and virtualKeyAssetId ='" + changeStringForDB(virtualKeyAssetId) + "'");
        }
        if (!TextUtils.isEmpty(carId)) {
            sb.append(" and carId ='" + changeStringForDB(carId) + "'");
        }

        sb.append("; ");
        query = sb.toString();

        Logger.v(BluelinkModel.class.getSimpleName(), sb.toString());

        Cursor cursor = null;

        try {
            cursor = mDB.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                logcat("업데이트 성공\n" + query);
            }
        } catch (SQLException sqle) {
            if (cursor != null && cursor.getCount() > 0) {
                errorLogcat("업데이트 실패\n", sqle);
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }


    /**
     * Looks up one user's JSON blob and deserializes it. Returns null for a null userId, when no
     * row matches, or when the query or parsing throws. If several rows match, only the first is
     * used.
     */
    public UserInfoLocalDB selectUserInfo(String userId) {
        if (userId == null) {
            return null;
        }

        UserInfoLocalDB userInfoLocalDB = null;
        Cursor cursor = null;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append("user_info_json");
            sb.append(" FROM ");
            sb.append("USER_INFO");
            sb.append(" WHERE ");
            // userId is escaped before it is inlined. The trailing " ;" is harmless, because
            // SQLite accepts a final semicolon.
            sb.append("userId ='" + changeStringForDB(userId) + "' ;");

            cursor = mDB.rawQuery(sb.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                // getColumnIndex returns -1 for an unknown column, which would make getString
                // throw. The catch below then turns that into a null result.
                String user_Info_JSON = cursor.getString(cursor.getColumnIndex("user_info_json"));
                userInfoLocalDB = new Gson().fromJson(user_Info_JSON, UserInfoLocalDB.class);
                LogUtils.logcat("BluelinkModel", "select success : " +
                        "user_info_json" + ", query : " + sb.toString());
            }
        } catch (Exception e) {
            errorLogcat("selectUserInfo 실패", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfoLocalDB;
    }

    /**
     * Reads one vehicle row and rebuilds a VehicleInfoLocalDB from its columns. Returns null when
     * no row matches or anything throws. With an empty virtualKeyAssetId or carId, the match is
     * widened to all of the user's vehicles and the first row the cursor returns is used.
     */
    public VehicleInfoLocalDB selectVehicleTable(String userId, String virtualKeyAssetId, String carId) {
        VehicleInfoLocalDB vehicleInfoLocalDB = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(virtualKeyAssetId)) {
            virtualKeyAssetId = "";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM VEHICLE_INFO WHERE ");
            sb.append("userId = '" + changeStringForDB(userId) + "'");
            if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                sb.append(" and virtualKeyAssetId= '" + changeStringForDB(virtualKeyAssetId) + "'");
            }
            if (!TextUtils.isEmpty(carId)) {
                sb.append(" and carId ='" + changeStringForDB(carId) + "'");
            }
            sb.append(";");

            Logger.v(getClass().getSimpleName(), sb.toString());
            cursor = mDB.rawQuery(sb.toString(), null);

            if (cursor.getCount() > 0) {
                // Only the first matching row is read, even if the count is higher. That count
                // appears in the debug log below.
                cursor.moveToNext();
                String userId_String = cursor.getString(cursor.getColumnIndex("userId"));
                String carId_String = cursor.getString(cursor.getColumnIndex("carId"));
                String virtualKeyAssetId_String = cursor.getString(cursor.getColumnIndex("virtualKeyAssetId"));
                String preference_Json = cursor.getString(cursor.getColumnIndex("preference"));
                String userProfile_Json = cursor.getString(cursor.getColumnIndex("userProfile"));
                String engineStartOption_Json = cursor.getString(cursor.getColumnIndex("engineStartOption"));
                String vehicleStatus_Json = cursor.getString(cursor.getColumnIndex("vehicleStatus"));

                vehicleInfoLocalDB = new VehicleInfoLocalDB();
                vehicleInfoLocalDB.userId = userId_String;
                vehicleInfoLocalDB.carId = carId_String;
                vehicleInfoLocalDB.virtualKeyAssetId = virtualKeyAssetId_String;
                // Gson returns null for a null JSON string, so a column that was stored as SQL
                // NULL becomes a null field. tmuInfo and carInfo are not read back here, so those
                // fields stay null in the result.
                vehicleInfoLocalDB.passiveActionPreference = new Gson().fromJson(preference_Json, PassiveActionPreference.class);
                vehicleInfoLocalDB.userProfile = new Gson().fromJson(userProfile_Json, UserProfile.class);
                vehicleInfoLocalDB.engineStartOption = new Gson().fromJson(engineStartOption_Json, SpRemoteStart.class);
                vehicleInfoLocalDB.vehicleStatus = new Gson().fromJson(vehicleStatus_Json, VehicleStatusResultG2.class);
                vehicleInfoLocalDB.expiryInfo = cursor.getString(cursor.getColumnIndex("expiryInfo"));
                Logger.d(getClass().getSimpleName(), "== DBQuery Result Count=" + cursor.getCount());
            }
        } catch (Exception e) {
            errorLogcat("selectVehicleInfo 실패", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return vehicleInfoLocalDB;
    }

    /**
     * Reads one integer column from the first matching vehicle row and reports it as a boolean
     * flag. The result is true only when the value is greater than zero, e.g. 1 gives true and 0
     * or a negative value gives false. A missing row, a thrown exception or an empty columnName
     * all give false.
     */
    public boolean selectIntVehicleTable(String userId, String virtualKeyAssetId, String carId, String columnName) {
        Cursor cursor = null;
        boolean result = false;
        if (TextUtils.isEmpty(virtualKeyAssetId)) {
            virtualKeyAssetId = "";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            // The key columns are selected only to mirror the filters. Only columnName is actually
            // read back, and columnName is inlined without escaping.
            sb.append("SELECT");
            sb.append(" userId");
            if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                sb.append(", virtualKeyAssetId");
            }
            if (!TextUtils.isEmpty(carId)) {
                sb.append(", carId");
            }
            if (!TextUtils.isEmpty(columnName)) {
                sb.append(", " + columnName);
            }
            sb.append(" FROM ");
            sb.append("VEHICLE_INFO");
            sb.append(" WHERE");
            sb.append(" userId = '");
            sb.append(changeStringForDB(userId));
            sb.append("'");
            if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                sb.append(" and virtualKeyAssetId='");
                sb.append(changeStringForDB(virtualKeyAssetId));
                sb.append("'");
            }
            if (!TextUtils.isEmpty(carId)) {
                sb.append(" and carId ='");
                sb.append(changeStringForDB(carId));
                sb.append("'");
            }
            sb.append(";");

            Logger.v(getClass().getSimpleName(), sb.toString());

            cursor = mDB.rawQuery(sb.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                // getInt on a SQL NULL returns 0 here, so an unset flag reads as false.
                int dontShow = cursor.getInt(cursor.getColumnIndex(columnName));
                result = dontShow > 0;
                Logger.d(getClass().getSimpleName(), "== Result Count="
                        + cursor.getCount() + " dontShow=" + dontShow);
            }
        } catch (Exception e) {
            errorLogcat("selectVehicleInfo 실패", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the text of one column from the first matching vehicle row, or null when nothing
     * matches. Unlike the other readers, an exception is logged and swallowed, and the method then
     * still returns the null result rather than returning early.
     */
    public String selectVehicleTable(String userId, String virtualKeyAssetId, String carId, String columnName) {
        Cursor cursor = null;
        String result = null;
        if (TextUtils.isEmpty(virtualKeyAssetId)) {
            virtualKeyAssetId = "";
        }
        if (TextUtils.isEmpty(carId)) {
            carId = "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT");
            sb.append(" userId");
            if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                sb.append(", virtualKeyAssetId");
            }
            if (!TextUtils.isEmpty(carId)) {
                sb.append(", carId");
            }
            if (!TextUtils.isEmpty(columnName)) {
                sb.append(", " + columnName);
            }
            sb.append(" FROM VEHICLE_INFO");
            sb.append(" WHERE");
            sb.append(" userId = '" + changeStringForDB(userId) + "'");
            if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                sb.append(" and virtualKeyAssetId= '" + changeStringForDB(virtualKeyAssetId) + "'");
            }
            if (!TextUtils.isEmpty(carId)) {
                sb.append(" and carId ='" + changeStringForDB(carId) + "'");
            }
            sb.append(";");

            Logger.v(getClass().getSimpleName(), sb.toString());
            cursor = mDB.rawQuery(sb.toString(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                result = cursor.getString(cursor.getColumnIndex(columnName));
                Logger.d(getClass().getSimpleName(), "== Select Count=\t" + cursor.getCount());
                Logger.d(getClass().getSimpleName(), "== Select Result=\t" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorLogcat("selectVehicleInfo 실패", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the user only when USER_INFO holds exactly one row. Zero rows, or two or more, give
     * null, as does any exception.
     */
    public UserInfoLocalDB showAllUserInfo() {
        UserInfoLocalDB userInfoLocalDB = null;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM USER_INFO");

            cursor = mDB.rawQuery(sb.toString(), null);

            if (cursor.getCount() == 1) {
                cursor.moveToNext();
                String user_Info_JSON = cursor.getString(cursor.getColumnIndex("user_info_json"));
                userInfoLocalDB = new Gson().fromJson(user_Info_JSON, UserInfoLocalDB.class);
            }
        } catch (Exception e) {
            errorLogcat("selectUserInfo 실패", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userInfoLocalDB;
    }

    /**
     * Walks every VEHICLE_INFO row reading its key columns into locals. Nothing is returned or
     * stored, and errors are only logged.
     */
    private void showAllVehicleInfo() {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM VEHICLE_INFO");
            cursor = mDB.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                String userId_String = cursor.getString(cursor.getColumnIndex("userId"));
                String virtualKeyAssetId_String = cursor.getString(cursor.getColumnIndex("virtualKeyAssetId"));
                String carId_String = cursor.getString(cursor.getColumnIndex("carId"));
                String vehicleInfo_Json = cursor.getString(cursor.getColumnIndex("vehicle_info_json"));
            }
        } catch (Exception e) {
            errorLogcat("selectUserInfo 실패", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes a new personalization row from the getters of persona, keyed by userId and its VIN. A
     * null persona returns false at once. Column names come from PersonalizationColumnEnum, so the
     * put calls and the table schema must agree on them.
     */
    public boolean insertPersonalization(String userId, Personalization persona) {
        if (persona == null) return false;
        try {
            ContentValues values = new ContentValues();
            values.put(Personalization.PersonalizationColumnEnum.USER_ID.getColumnName(), userId);
            values.put(Personalization.PersonalizationColumnEnum.VIN_NUMBER.getColumnName(), persona.getVinNumber());
            values.put(Personalization.PersonalizationColumnEnum.AUTO_LOCK.getColumnName(), persona.getAutoLock());
            values.put(Personalization.PersonalizationColumnEnum.AUTO_UNLOCK.getColumnName(), persona.getAutoUnlock());
            values.put(Personalization.PersonalizationColumnEnum.FORWARD_SAFETY.getColumnName(), persona.getForwardSafety());
            values.put(Personalization.PersonalizationColumnEnum.HORN_FEEDBACK.getColumnName(), persona.getHornFeedback());
            values.put(Personalization.PersonalizationColumnEnum.LANE_FOLLOWING_ASSIST.getColumnName(), persona.getLaneFollowingAssist());
            values.put(Personalization.PersonalizationColumnEnum.REAR_CROSS_TRAFFIC_SAFETY.getColumnName(), persona.getRearCrossTrafficSafety());
            values.put(Personalization.PersonalizationColumnEnum.SEAT_EASY_ACCESS.getColumnName(), persona.getSeatEasyAccess());
            values.put(Personalization.PersonalizationColumnEnum.SMART_CRUISE_RESPONSE_SPEED.getColumnName(), persona.getSmartCruiseResponseSpeed());
            values.put(Personalization.PersonalizationColumnEnum.SMART_TRUNK_TAILGATE.getColumnName(), persona.getSmartTrunkTailgate());
            values.put(Personalization.PersonalizationColumnEnum.WALK_AWAY_LOCK.getColumnName(), persona.getWalkAwayLock());
            values.put(Personalization.PersonalizationColumnEnum.WELCOME_MIRROR_LIGHT_ON_DOOR_UNLOCK.getColumnName(), persona.getWelcomeMirrorLight_OnDoorUnlock());
            values.put(Personalization.PersonalizationColumnEnum.WELCOME_MIRROR_LIGHT_ON_DRIVER_APPROACH.getColumnName(), persona.getWelcomeMirrorLight_OnDriverApproach());

            // ContentValues are bound by the framework, so no escaping is applied on this path.
            // The method returns true once the insert call completes without throwing.
            mDB.insert("TABLE_PERSONALIZATION", null, values);
            LogUtils.logcat(getClass().getSimpleName(), "insert 성공!!!");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rewrites every personalization column, including the key columns, on rows matching both
     * userId and the VIN of persona. Returns false for a null persona or when an exception is
     * thrown. Zero matching rows still counts as success, because update just affects no rows.
     */
    public boolean updatePersonalization(String userId, Personalization persona) {
        if (persona == null) return false;

        try {
            ContentValues values = new ContentValues();
            values.put(Personalization.PersonalizationColumnEnum.USER_ID.getColumnName(), userId);
            values.put(Personalization.PersonalizationColumnEnum.VIN_NUMBER.getColumnName(), persona.getVinNumber());
            values.put(Personalization.PersonalizationColumnEnum.AUTO_LOCK.getColumnName(), persona.getAutoLock());
            values.put(Personalization.PersonalizationColumnEnum.AUTO_UNLOCK.getColumnName(), persona.getAutoUnlock());
            values.put(Personalization.PersonalizationColumnEnum.FORWARD_SAFETY.getColumnName(), persona.getForwardSafety());
            values.put(Personalization.PersonalizationColumnEnum.HORN_FEEDBACK.getColumnName(), persona.getHornFeedback());
            values.put(Personalization.PersonalizationColumnEnum.LANE_FOLLOWING_ASSIST.getColumnName(), persona.getLaneFollowingAssist());
            values.put(Personalization.PersonalizationColumnEnum.REAR_CROSS_TRAFFIC_SAFETY.getColumnName(), persona.getRearCrossTrafficSafety());
            values.put(Personalization.PersonalizationColumnEnum.SEAT_EASY_ACCESS.getColumnName(), persona.getSeatEasyAccess());
            values.put(Personalization.PersonalizationColumnEnum.SMART_CRUISE_RESPONSE_SPEED.getColumnName(), persona.getSmartCruiseResponseSpeed());
            values.put(Personalization.PersonalizationColumnEnum.SMART_TRUNK_TAILGATE.getColumnName(), persona.getSmartTrunkTailgate());
            values.put(Personalization.PersonalizationColumnEnum.WALK_AWAY_LOCK.getColumnName(), persona.getWalkAwayLock());
            values.put(Personalization.PersonalizationColumnEnum.WELCOME_MIRROR_LIGHT_ON_DOOR_UNLOCK.getColumnName(), persona.getWelcomeMirrorLight_OnDoorUnlock());
            values.put(Personalization.PersonalizationColumnEnum.WELCOME_MIRROR_LIGHT_ON_DRIVER_APPROACH.getColumnName(), persona.getWelcomeMirrorLight_OnDriverApproach());

            ArrayList<String> arrayWhere = new ArrayList<>();
            ArrayList<String> arrayParams = new ArrayList<>();

            // Each condition string is paired with its argument at the same position. The join
            // loop below depends on that order so the WHERE clause lines up with whereArray.
            arrayWhere.add(Personalization.PersonalizationColumnEnum.USER_ID.getColumnName() + "=? ");
            arrayParams.add(userId);

            arrayWhere.add(Personalization.PersonalizationColumnEnum.VIN_NUMBER.getColumnName() + "=? ");
            arrayParams.add(persona.getVinNumber());

            String whereQuery = "";
            String[] whereArray = null;
            if (arrayWhere.size() > 0) {
                for (int i = 0; i < arrayWhere.size(); i++) {
                    // With the two conditions added above, this gives "<user id column>=?  and
                    // <vin column>=? ". The size check always passes here, since two conditions
                    // were just added.
                    if (i == 0)
                        whereQuery = arrayWhere.get(i);
                    else
                        whereQuery += " and " + arrayWhere.get(i);
                }

                whereArray = arrayParams.toArray(new String[arrayParams.size()]);
            }

            mDB.update("TABLE_PERSONALIZATION", values, whereQuery, whereArray);

            LogUtils.logcat(getClass().getSimpleName(), "UPDATE 성공!!!");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the first personalization row matching userId and VIN, or returns null when none
     * matches or a read throws. Both keys are escaped before being inlined into the query. The
     * userId column is not copied into the returned object.
     */
    public Personalization selectPersonalization(String userId, String vin) {
        Cursor cursor = null;
        Personalization persona = null;

        userId = changeStringForDB(userId);
        vin = changeStringForDB(vin);

        try {
            String query = "SELECT * FROM TABLE_PERSONALIZATION" + " WHERE " + Personalization.PersonalizationColumnEnum.USER_ID.getColumnName() + "='" + userId + "'"
                    + " AND " + Personalization.PersonalizationColumnEnum.VIN_NUMBER.getColumnName() + "='" + vin + "';";

            cursor = mDB.rawQuery(query, null);

            if (cursor.getCount() > 0) {
                persona = new Personalization();

                cursor.moveToNext();

                persona.setVinNumber(cursor.getString(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.VIN_NUMBER.getColumnName())));
                // Integer settings are read with getInt, so a SQL NULL in any of them comes back
                // as 0.
                persona.setForwardSafety(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.FORWARD_SAFETY.getColumnName())));
                persona.setRearCrossTrafficSafety(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.REAR_CROSS_TRAFFIC_SAFETY.getColumnName())));
                persona.setAutoLock(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.AUTO_LOCK.getColumnName())));
                persona.setAutoUnlock(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.AUTO_UNLOCK.getColumnName())));
                persona.setHornFeedback(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.HORN_FEEDBACK.getColumnName())));
                persona.setLaneFollowingAssist(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.LANE_FOLLOWING_ASSIST.getColumnName())));
                persona.setSeatEasyAccess(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.SEAT_EASY_ACCESS.getColumnName())));
                persona.setSmartCruiseResponseSpeed(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.SMART_CRUISE_RESPONSE_SPEED.getColumnName())));
                persona.setSmartTrunkTailgate(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.SMART_TRUNK_TAILGATE.getColumnName())));
                persona.setWalkAwayLock(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.WALK_AWAY_LOCK.getColumnName())));
                persona.setWelcomeMirrorLight_OnDoorUnlock(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.WELCOME_MIRROR_LIGHT_ON_DOOR_UNLOCK.getColumnName())));
                persona.setWelcomeMirrorLight_OnDriverApproach(cursor.getInt(cursor.getColumnIndex(Personalization.PersonalizationColumnEnum.WELCOME_MIRROR_LIGHT_ON_DRIVER_APPROACH.getColumnName())));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return persona;
    }


    /**
     * Reads temperature and engine fields of the row whose _index equals index into a Bundle. A
     * SQLException from rawQuery gives null. When no row matches, moveToNext fails and the first
     * getString throws, which the outer catch also turns into null.
     */
    public Bundle selectVehicleStatusInfo(int index) {
        String query;
        Cursor c = null;
        Bundle bundle = new Bundle();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM VEHICLE_INFO WHERE ");
            sb.append("_index=" + index);
            sb.append(";");
            query = sb.toString();

            try {
                c = mDB.rawQuery(query, null);
            } catch (SQLException sqle) {
                return null;
            }

            // Only a null cursor yields the empty bundle. An empty result does not, because it
            // reaches the reads below.
            if (c == null) {
                return bundle;
            }
            c.moveToNext();
            bundle.putString("temp", c.getString(c.getColumnIndex("temp")));
            // The stored integer maps to a boolean by equality with 1, so any other value,
            // including 2, reads as false.
            bundle.putBoolean("is_save_temp", c.getInt(c.getColumnIndex("is_save_temp")) == 1);
            bundle.putInt("temp_type", c.getInt(c.getColumnIndex("temp_type")));
            bundle.putString("last_engine_on_time", c.getString(c.getColumnIndex("last_engine_on_time")));
            bundle.putInt("engine_on_cycle", c.getInt(c.getColumnIndex("engine_on_cycle")));
            bundle.putString("info_vin", c.getString(c.getColumnIndex("info_vin")));
            bundle.putString("info_fuel_type", c.getString(c.getColumnIndex("info_fuel_type")));
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bundle;
    }

    /**
     * Collects summary fields of every VEHICLE_INFO row whose user_info_id equals the escaped id,
     * one Bundle per row. It never returns null: on an exception, it returns the rows gathered up
     * to that point, so a partial list is possible.
     */
    public ArrayList<Bundle> selectVehicleStatusList(String personal_info_id) {
        String query;
        Cursor c = null;
        Bundle bundle = null;
        ArrayList<Bundle> arr = null;

        personal_info_id = changeStringForDB(personal_info_id);

        arr = new ArrayList<Bundle>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM VEHICLE_INFO WHERE ");
            sb.append("user_info_id='" + personal_info_id + "'");
            sb.append(";");
            query = sb.toString();

            c = mDB.rawQuery(query, null);

            if (c == null) {
                return arr;
            }
            while (c.moveToNext()) {
                bundle = new Bundle();
                bundle.putInt("_index", c.getInt(c.getColumnIndex("_index")));
                bundle.putString("info_vin", c.getString(c.getColumnIndex("info_vin")));
                bundle.putString("info_vehicle_type", c.getString(c.getColumnIndex("info_vehicle_type")));
                bundle.putString("info_car_year", c.getString(c.getColumnIndex("info_car_year")));
                bundle.putString("info_out_color", c.getString(c.getColumnIndex("info_out_color")));

                arr.add(bundle);
            }
        } catch (Exception e) {
            return arr;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return arr;
    }

    /**
     * Deletes rows matching both the escaped user_info_id and info_vin. Any exception gives false.
     * Success does not mean a row existed, since deleting zero rows also returns true.
     */
    public boolean deleteVehicleStatus(String userId, String vin) {
        String query;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM VEHICLE_INFO WHERE ");
            sb.append("user_info_id='" + changeStringForDB(userId) + "'");
            sb.append(" AND info_vin='" + changeStringForDB(vin) + "'");
            sb.append(";");
            query = sb.toString();

            mDB.execSQL(query);

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Lists the key triple of every vehicle row for userId, narrowed by virtualKeyAssetId when one
     * is given. Returns an empty list when nothing matches, and null only when the query or a read
     * throws.
     */
    public ArrayList<Vehicle> selectVehicleInfoList(String userId, String virtualKeyAssetId) {
        ArrayList<Vehicle> vehicleList = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM VEHICLE_INFO WHERE ");
            sb.append("userId ='" + changeStringForDB(userId) + "' ");
            if (!TextUtils.isEmpty(virtualKeyAssetId)) {
                sb.append(" and virtualKeyAssetId ='" + changeStringForDB(virtualKeyAssetId) + "' ");
            }
            sb.append(";");
            Logger.v("Query", sb.toString());
            cursor = mDB.rawQuery(sb.toString(), null);

            while (cursor.moveToNext()) {
                String userId_String = cursor.getString(cursor.getColumnIndex("userId"));
                String virtualKeyAssetId_String = cursor.getString(cursor.getColumnIndex("virtualKeyAssetId"));
                String carId_String = cursor.getString(cursor.getColumnIndex("carId"));
                Vehicle vehicle = new Vehicle(userId_String, virtualKeyAssetId_String, carId_String);
                vehicleList.add(vehicle);
            }
            Logger.d(getClass().getSimpleName(), "vehicleInfo count=" + vehicleList.size());
            for (Vehicle v : vehicleList) {
                // This debug pass reads the car_id and vin fields of each Vehicle after the list
                // is built. It runs inside the try, so an exception here also turns the result
                // into null.
                Logger.v("vehicle carId=" + v.car_id + " vin=" + v.vin);
            }
        } catch (Exception e) {
            errorLogcat("selectUserInfo 실패", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vehicleList;
    }


    /**
     * Appends a dealer contact for a VIN as a new row. All three values are escaped before being
     * inlined, with vin_number escaped inside the expression. Any exception gives false.
     */
    public boolean insertDealerInfo(String vin_number, String dealer_name, String phone_num) {
        String query;

        dealer_name = changeStringForDB(dealer_name);
        phone_num = changeStringForDB(phone_num);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO DEALER_INFO(vin_number, "
                    + "dealer_name, "
                    + "phone_num"
                    + ") VALUES('"
                    + changeStringForDB(vin_number) + "', '"
                    + dealer_name + "', '"
                    + phone_num + "');");
            query = sb.toString();

            mDB.execSQL(query);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns every dealer for the VIN as Bundles with _index, dealer_name and phone_num, sorted
     * by _index from highest to lowest. No matches give an empty list, while an exception gives
     * null.
     */
    public ArrayList<Bundle> selectDealerInfoList(String vin_number) {
        String query;
        Cursor cursor = null;

        vin_number = changeStringForDB(vin_number);

        ArrayList<Bundle> arr = new ArrayList<>();
        try {
            query = "SELECT _index, dealer_name, phone_num FROM DEALER_INFO WHERE vin_number='" + vin_number
                    + "' ORDER BY _index DESC;";

            cursor = mDB.rawQuery(query, null);

            if (cursor == null) {
                return arr;
            }
            while (cursor.moveToNext()) {
                Bundle bundle = new Bundle();
                int index = cursor.getInt(cursor.getColumnIndex("_index"));
                String dealer_name = cursor.getString(cursor.getColumnIndex("dealer_name"));
                String phone_num = cursor.getString(cursor.getColumnIndex("phone_num"));
                bundle.putInt("_index", index);
                bundle.putString("dealer_name", dealer_name);
                bundle.putString("phone_num", phone_num);
                arr.add(bundle);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * Same as selectDealerInfoList, but also keeps only dealer names that contain search_name. For
     * example, "mot" matches "Best Motors". Any % or _ inside search_name still acts as a LIKE
     * wildcard, because escaping here covers quotes only.
     */
    public ArrayList<Bundle> selectDealerInfoListDealerName(String vin_number, String search_name) {
        String query;
        Cursor cursor = null;

        vin_number = changeStringForDB(vin_number);
        search_name = changeStringForDB(search_name);

        ArrayList<Bundle> arr = new ArrayList<>();
        try {
            query = "SELECT _index, dealer_name, phone_num FROM DEALER_INFO WHERE vin_number='" + vin_number
                    + "' AND dealer_name LIKE '%" + search_name + "%' ORDER BY _index DESC;";

            cursor = mDB.rawQuery(query, null);

            if (cursor == null) {
                return arr;
            }
            while (cursor.moveToNext()) {
                Bundle bundle = new Bundle();
                int index = cursor.getInt(cursor.getColumnIndex("_index"));
                String dealer_name = cursor.getString(cursor.getColumnIndex("dealer_name"));
                String phone_num = cursor.getString(cursor.getColumnIndex("phone_num"));
                bundle.putInt("_index", index);
                bundle.putString("dealer_name", dealer_name);
                bundle.putString("phone_num", phone_num);
                arr.add(bundle);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * Overwrites the name and phone of the dealer row whose _index equals index. Only SQLException
     * is caught, so any other runtime exception propagates to the caller. Updating a missing index
     * still returns true.
     */
    public boolean updateDealerInfo(int index, String dealer_name, String phone_num) {
        String query;

        dealer_name = changeStringForDB(dealer_name);
        phone_num = changeStringForDB(phone_num);

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE DEALER_INFO");
            sb.append(" SET dealer_name='" + dealer_name + "', phone_num='" + phone_num + "'");
            sb.append(" WHERE _index=" + index + ";");
            query = sb.toString();

            mDB.execSQL(query);
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the USER_INFO row for the escaped user_id. It leaves VEHICLE_INFO,
     * TABLE_PERSONALIZATION and DEALER_INFO rows untouched, so callers clear those separately if
     * needed.
     */
    public boolean deleteUserInfo(String user_id) {
        String query;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM USER_INFO WHERE ");
            sb.append("userId");
            sb.append("='" + changeStringForDB(user_id) + "';");
            query = sb.toString();

            mDB.execSQL(query);
        } catch (SQLException sqle) {
            return false;
        }

        return true;
    }

    /**
     * Deletes the dealer row by its integer _index. Since the index is a number, no escaping is
     * needed. Returns false only on a SQLException.
     */
    public boolean deleteDealerInfo(int index) {
        String query;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM DEALER_INFO");
            sb.append(" WHERE _index=" + index + ";");
            query = sb.toString();

            mDB.execSQL(query);
        } catch (SQLException sqle) {
            return false;
        }
        return true;
    }

}
