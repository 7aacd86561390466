/*
 * Reads and updates the USER_INFO table of a local SQLite database through one shared instance.
 * getInst builds that instance on first use and opens a writable database through
 * PrevDatabaseHelper. Every method after that runs raw SQL on that one handle. User IDs are
 * quote-escaped and passed through AES.encryptString before they go into a WHERE clause, so
 * lookups match the encrypted form held in user_id. ID, PIN and phone values read back are
 * decrypted with AES.decryptString, and integer flags become booleans. Errors inside the queries
 * are logged and returned as null or false.
 */
package com.eltevia.bluelink_c.prevdata;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.eltevia.bluelink_c.custom.log.LOG;
import com.eltevia.bluelink_c.datadto.AES;

public class PrevDataModel {
    private final static String TAG = "PrevDataModel";

    private SQLiteOpenHelper mOpenHelper;
    /**
     * Opened once in the constructor and reused by every query and update for as long as the
     * shared instance lives.
     */
    private SQLiteDatabase mDB;

    /**
     * Set by getInst on its first successful call; it is public and static, so other code can also
     * read or overwrite it directly.
     */
    public static PrevDataModel mPrevDataModel = null;

    /**
     * Private, so instances come only from getInst. On a new file, getWritableDatabase makes
     * SQLiteOpenHelper run PrevDatabaseHelper.onCreate before it returns, so the tables exist
     * before any query here.
     */
    private PrevDataModel(Context context) {
        mOpenHelper = new PrevDatabaseHelper(context);
        mDB = mOpenHelper.getWritableDatabase();
    }

    // Escapes single quotes for use inside an SQL string literal.
    private String changeStringForDB(String src) {
        String out = src;

        // A null ID passes through as null. Otherwise each quote is doubled, so O'Neil becomes
        // O''Neil, which SQL reads back as O'Neil inside a quoted literal.
        if (out != null) {
            out = out.replaceAll("'", "''");
        }

        return out;
    }

    /**
     * Once the instance exists, the context argument is ignored. Before that, a null context
     * returns null and creates nothing, and a later call with a context tries again.
     */
    public static PrevDataModel getInst(Context context) {

        if (mPrevDataModel == null) {
            if (context == null) {
                LOG.error(TAG, "PrevDataModel.getInst() Context is null !!!!!!!!!!!!!!!!!!!!!!!");
                return null;
            }
            mPrevDataModel = new PrevDataModel(context);
        }

        return mPrevDataModel;
    }

    /**
     * Returns the decrypted user ID and PIN plus three flags, keyed by the
     * PrevDataSettings.UserInfo names, or null if the query or decryption throws.
     */
    public Bundle selectAutoLoginUserInfo() {
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + PrevDatabaseHelper.TABLE_USER_INFO
                    + " WHERE " + PrevDataSettings.UserInfo.AUTO_LOGIN + "=1;";

            cursor = mDB.rawQuery(sql, null);

            // Only the first row with auto_login=1 is read; any further flagged rows are ignored.
            cursor.moveToNext();

            String userId = AES.decryptString(cursor.getString(cursor.getColumnIndex(PrevDataSettings.UserInfo.USER_ID)));
            String pinNumber = AES.decryptString(cursor.getString(cursor.getColumnIndex(PrevDataSettings.UserInfo.PIN_NUMBER)));
            // A stored 1 gives true; 0 or any other integer gives false.
            boolean autoLogin = cursor.getInt(cursor.getColumnIndex(PrevDataSettings.UserInfo.AUTO_LOGIN)) == 1 ? true : false;
            boolean agreement = cursor.getInt(cursor.getColumnIndex(PrevDataSettings.UserInfo.AGREEMENT)) == 1 ? true : false;
            boolean initialize = cursor.getInt(cursor.getColumnIndex(PrevDataSettings.UserInfo.INITIALIZE)) == 1 ? true : false;

            LOG.debug(TAG, "==================================== Select User Info ====================================");

            LOG.debug(TAG, " userID         : " + userId);
            LOG.debug(TAG, " pinNumber      : ****");
            LOG.debug(TAG, " autoLogin      : " + ((autoLogin) ? "true" : "false"));
            LOG.debug(TAG, " agreement      : " + ((agreement) ? "true" : "false"));
            LOG.debug(TAG, " initialize     : " + ((initialize) ? "true" : "false"));

            LOG.debug(TAG, "==================================== Select User Info. ===================================");

            Bundle out = new Bundle();
            out.putString(PrevDataSettings.UserInfo.USER_ID, userId);
            out.putString(PrevDataSettings.UserInfo.PIN_NUMBER, pinNumber);
            out.putBoolean(PrevDataSettings.UserInfo.AUTO_LOGIN, autoLogin);
            out.putBoolean(PrevDataSettings.UserInfo.AGREEMENT, agreement);
            out.putBoolean(PrevDataSettings.UserInfo.INITIALIZE, initialize);

            return out;
        } catch (SQLException sqle) {
            LOG.error(TAG, sqle.getMessage());
        } catch (Exception e) {
            LOG.error(TAG, e.getMessage());
        } finally {
            // Runs on every path, including after the return in the try, so the cursor is closed
            // only after its values are copied into the Bundle.
            cursor.close();
        }

        return null;
    }

    /**
     * Returns null when the ID can't be encrypted, when no row matches, or on a read error.
     * Otherwise it returns the decrypted PIN and phone number and the three flags, but no user ID
     * key.
     */
    public Bundle selectUserInfo(String userID) {
        userID = changeStringForDB(userID);

        String sql = "";
        try {
            // The escaped ID is encrypted before the comparison, so a row matches only if its
            // user_id holds exactly the string AES.encryptString returns for that text.
            sql = "SELECT * FROM " + PrevDatabaseHelper.TABLE_USER_INFO
                    + " WHERE " + PrevDataSettings.UserInfo.USER_ID + "='" + AES.encryptString(userID) + "';";
        } catch (Exception e) {
            LOG.debug(TAG, e.getMessage());
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = mDB.rawQuery(sql, null);

            if (cursor.getCount() == 0) {
                LOG.debug(TAG, "select userInfo count is 0");
                return null;
            }

            cursor.moveToNext();

            String pinNumber = AES.decryptString(cursor.getString(cursor.getColumnIndex(PrevDataSettings.UserInfo.PIN_NUMBER)));
            boolean autoLogin = cursor.getInt(cursor.getColumnIndex(PrevDataSettings.UserInfo.AUTO_LOGIN)) == 1 ? true : false;
            boolean agreement = cursor.getInt(cursor.getColumnIndex(PrevDataSettings.UserInfo.AGREEMENT)) == 1 ? true : false;
            boolean initialize = cursor.getInt(cursor.getColumnIndex(PrevDataSettings.UserInfo.INITIALIZE)) == 1 ? true : false;
            String phoneNumber = AES.decryptString(cursor.getString(cursor.getColumnIndex(PrevDataSettings.UserInfo.PHONE_NUMBER)));

            LOG.debug(TAG, "==================================== Select User Info ====================================");

            LOG.debug(TAG, " pinNumber      : ****");
            LOG.debug(TAG, " autoLogin      : " + ((autoLogin) ? "true" : "false"));
            LOG.debug(TAG, " agreement      : " + ((agreement) ? "true" : "false"));
            LOG.debug(TAG, " initialize     : " + ((initialize) ? "true" : "false"));
            LOG.debug(TAG, " phoneNumber\t: " + phoneNumber);

            LOG.debug(TAG, "==================================== Select User Info. ===================================");

            Bundle out = new Bundle();
            out.putString(PrevDataSettings.UserInfo.PIN_NUMBER, pinNumber);
            out.putBoolean(PrevDataSettings.UserInfo.AUTO_LOGIN, autoLogin);
            out.putBoolean(PrevDataSettings.UserInfo.AGREEMENT, agreement);
            out.putBoolean(PrevDataSettings.UserInfo.INITIALIZE, initialize);
            out.putString(PrevDataSettings.UserInfo.PHONE_NUMBER, phoneNumber);

            return out;
        } catch (SQLException sqle) {
            LOG.error(TAG, sqle.getMessage());
        } catch (Exception e) {
            LOG.error(TAG, e.getMessage());
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * False covers cases the caller can't tell apart: the stored flag is not 1, no row matches, or
     * encryption or the query fails.
     */
    public boolean selectUserInfoInitialize(String userID) {
        userID = changeStringForDB(userID);

        String sql = "";
        try {
            sql = "SELECT " + PrevDataSettings.UserInfo.INITIALIZE + " FROM " + PrevDatabaseHelper.TABLE_USER_INFO
                    + " WHERE " + PrevDataSettings.UserInfo.USER_ID + "='" + AES.encryptString(userID) + "';";
        } catch (Exception e) {
            LOG.debug(TAG, e.getMessage());
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = mDB.rawQuery(sql, null);

            if (cursor.getCount() == 0) {
                LOG.debug(TAG, "select userInfo count is 0");
                return false;
            }

            cursor.moveToNext();

            boolean initialize = cursor.getInt(cursor.getColumnIndex(PrevDataSettings.UserInfo.INITIALIZE)) == 1 ? true : false;

            LOG.debug(TAG, "==================================== Select User Info Initialize ====================================");

            LOG.debug(TAG, " Initialize     : " + ((initialize) ? "true" : "false"));

            LOG.debug(TAG, "==================================== Select User Info Initialize. ===================================");

            return initialize;
        } catch (SQLException sqle) {
            LOG.error(TAG, sqle.getMessage());
        } catch (Exception e) {
            LOG.error(TAG, e.getMessage());
        } finally {
            cursor.close();
        }

        return false;
    }

    /**
     * For example, true builds SET auto_login=1 WHERE user_id='<encrypted ID>'. True means the
     * statement ran, not that a row changed: execSQL reports no row count, so an unknown ID also
     * returns true.
     */
    public boolean updateUserInfoAutoLogin(String userID, boolean autoLogin) {
        userID = changeStringForDB(userID);

        String sql = "";
        try {
            sql = "UPDATE " + PrevDatabaseHelper.TABLE_USER_INFO + " SET " + PrevDataSettings.UserInfo.AUTO_LOGIN
                    + "=" + ((autoLogin) ? 1 : 0) + " WHERE "
                    + PrevDataSettings.UserInfo.USER_ID + "='" + AES.encryptString(userID) + "';";
        } catch (Exception e) {
            LOG.debug(TAG, e.getMessage());
            return false;
        }

        try {
            mDB.execSQL(sql);
            return true;
        } catch (SQLException sqle) {
            LOG.error(TAG, sqle.getMessage());
        }

        return false;
    }
    /**
     * Sets auto_login to 0 on every row, since there is no WHERE clause; returns false only if
     * execSQL throws.
     */
    public boolean updateUserInfoAutoLoginInit() {

        String sql = "UPDATE " + PrevDatabaseHelper.TABLE_USER_INFO + " SET " + PrevDataSettings.UserInfo.AUTO_LOGIN + "=0;";

        try {
            mDB.execSQL(sql);
            return true;
        } catch (SQLException sqle) {
            LOG.error(TAG, sqle.getMessage());
        }

        return false;
    }

    /**
     * Follows the same steps as updateUserInfoAutoLogin for the initialize column, and returns
     * true once the UPDATE runs even if no row has that ID.
     */
    public boolean updateUserInfoInitialize(String userID, boolean initialize) {
        userID = changeStringForDB(userID);

        String sql = "";
        try {
            sql = "UPDATE " + PrevDatabaseHelper.TABLE_USER_INFO + " SET " + PrevDataSettings.UserInfo.INITIALIZE
                    + "=" + ((initialize) ? 1 : 0) + " WHERE "
                    + PrevDataSettings.UserInfo.USER_ID + "='" + AES.encryptString(userID) + "';";
        } catch (Exception e) {
            LOG.debug(TAG, e.getMessage());
            return false;
        }

        try {
            mDB.execSQL(sql);
            return true;
        } catch (SQLException sqle) {
            LOG.error(TAG, sqle.getMessage());
        }

        return false;
    }
}
