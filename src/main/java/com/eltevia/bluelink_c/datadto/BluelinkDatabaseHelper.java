/*
 * Opens the local SQLite store at version 4, creating the USER_INFO, VEHICLE_INFO and DEALER_INFO
 * tables on first run and migrating older files on open. USER_INFO holds one Gson JSON blob of
 * UserInfoLocalDB per userId, and both migrations write it. Upgrading from version 1 takes the
 * encrypted id from the BluelinkCNLocalData preferences, reads that user's old row, decrypts it
 * with AES, rebuilds the user and vehicle tables and stores the user as JSON. Upgrading from
 * version 3 re-encrypts each row's password through UserInfoLocalDB.setUserPassword. Both
 * migrations clear the old preference file, so its id has to be read first.
 */
package com.eltevia.bluelink_c.datadto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.eltevia.bluelink_c.ui.BluelinkApp;
import com.eltevia.bluelink_c.util.LogUtils;
import com.eltevia.bluelink_c.util.Logger;
import com.eltevia.bluelink_c.util.PreferenceUtil;

public class BluelinkDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "Bluelink2012c.db";
	public static final String TABLE_USER_INFO = "USER_INFO";
	public static final String TABLE_VEHICLE_INFO = "VEHICLE_INFO";
	public static final String TABLE_DEALER_INFO = "DEALER_INFO";

	private final String TAG = BluelinkDatabaseHelper.class.getSimpleName();

	public BluelinkDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		LogUtils.logcat(BluelinkDatabaseHelper.class.getSimpleName(), "local db initialize....");
		db.execSQL(getUserInfoCreateQuery());
		db.execSQL(getVehicleInfoCreateQuery());
		db.execSQL(getDealerInfoCreateQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.i("[DB Upgrade]");

		// Picks the migration by the stored version alone and does not consult newVersion.
		if(oldVersion == 1) {
			dbUpgrade1(db);
		} else if(oldVersion == 3) {
			dbUpgrade2(db);
		}
	}


	private void dbUpgrade1(SQLiteDatabase db) {

		// The encrypted id has to be read before cleanOldPreference empties the same preference
		// file.
		String encryptedId = getOldEncryptedID(BluelinkApp.getApplication());
		cleanOldPreference(BluelinkApp.getApplication());

		String userTableSelectQuery = "SELECT * FROM " + TABLE_USER_INFO
				+ " WHERE user_id=?;";
		// The old table keyed its rows by the encrypted id, so the stored value is bound as it is.
		Cursor cursor = db.rawQuery(userTableSelectQuery, new String[] { encryptedId });

		cursor.moveToNext();
		if(cursor != null) {

			UserInfoLocalDB userInfo = new UserInfoLocalDB();


			try {

				// Values come back through AES, and setUserPassword then re-encrypts the password
				// with KeyStoreHelper before it is stored.
				userInfo.UserID 	 = AES.decryptString(cursor.getString(cursor.getColumnIndex("user_id")));
				userInfo.setUserPassword (AES.decryptString(cursor.getString(cursor.getColumnIndex("pin_number")	    )));
				userInfo.autoLogin   = cursor.getInt	   (cursor.getColumnIndex("auto_login")) == 1;

				// Closed before the tables are dropped, since the row values have already been
				// copied out.
				cursor.close();



				db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_INFO);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLE_INFO);
				// DEALER_INFO is not dropped, so its IF NOT EXISTS create leaves it intact while
				// the other two tables are rebuilt empty.
				onCreate(db);

				String query =
						"INSERT OR REPLACE"
								+ " INTO USER_INFO (userId, user_info_json)"
								+ " values"
								+ " (?, ?)";

				// The new row is keyed by the decrypted id, and the JSON carries every public
				// field, including the KeyStoreHelper form of the password.
				db.execSQL(query, new Object[] { userInfo.UserID, new Gson().toJson(userInfo) });
				Logger.i("[DB Upgrade] 업그레이드 성공");
			} catch (SQLException e) {
				Logger.e("[DB Upgrade] 업그레이드 실패");
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}



	private void dbUpgrade2(SQLiteDatabase db) {

		cleanOldPreference(BluelinkApp.getApplication());
		// Removes the separately stored password preference as well as the old preference file.
		PreferenceUtil.getInstance(BluelinkApp.getApplication()).removePreference("UserPassword");

		Cursor cursor = null;

		try{

			String selectQuery = "SELECT * FROM " + TABLE_USER_INFO + ";";
			cursor = db.rawQuery(selectQuery, null);

			while(cursor.moveToNext()) {
				String userResult = cursor.getString(cursor.getColumnIndex("user_info_json"));
				UserInfoLocalDB userInfoLocal = new Gson().fromJson(userResult, UserInfoLocalDB.class);

				// Rows that have a userInfo_CCSP value are left as they are. The others pass the
				// raw stored field through setUserPassword, so whatever it held becomes
				// KeyStoreHelper output.
				if(userInfoLocal != null && userInfoLocal.userInfo_CCSP == null) {
					userInfoLocal.setUserPassword(userInfoLocal.UserPassword);

					String query =
							"INSERT OR REPLACE"
									+ " INTO USER_INFO (userId, user_info_json)"
									+ " values"
									+ " (?, ?)";

					// INSERT OR REPLACE on the same userId overwrites the existing row.
					db.execSQL(query, new Object[] { userInfoLocal.UserID, new Gson().toJson(userInfoLocal) });

					Logger.i("[DB Upgrade] 업그레이드 성공 : " + userInfoLocal.UserID);
				}

			}

		} catch (SQLException e) {
			Logger.e("[DB Upgrade] 업그레이드 실패");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	public void cleanOldPreference(Context context) {

		try {

			SharedPreferences pref = context.getSharedPreferences("BluelinkCNLocalData", Context.MODE_PRIVATE);
			// Clears only when something is stored. The commit writes synchronously, and any
			// failure is logged and swallowed.
			if (pref.getAll().size() > 0) {

				SharedPreferences.Editor edit = pref.edit();
				edit.clear();
				edit.commit();
				Logger.i("[DB Upgrade] 이전 프리퍼런스 데이터 제거 성공");
			} else {
				Logger.i("[DB Upgrade] 이전 프리퍼런스 데이터 없음");
			}
		} catch (Exception e) {
			Logger.i("[DB Upgrade] 이전 프리퍼런스 데이터 제거 실패");
		}
	}


	private String getUserInfoCreateQuery() {


		StringBuilder builder = new StringBuilder();
		// IF NOT EXISTS lets onCreate run again during dbUpgrade1 without disturbing tables that
		// remain.
		builder.append("CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO);
		builder.append(" ('userId' TEXT PRIMARY KEY ,");
		builder.append(" 'user_info_json' TEXT DEFAULT NULL );");

		return builder.toString();
	}

	private String getVehicleInfoCreateQuery() {

		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS " + TABLE_VEHICLE_INFO);

		// Column names come from VehicleInfoLocalDB.COLUMN_NAME, so readers and this schema share
		// one set of strings. No column is declared a primary key.
		builder.append(" ('" + VehicleInfoLocalDB.COLUMN_NAME.USER_ID						 + "' TEXT"						       + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.CAR_ID 							 + "' TEXT DEFAULT NULL"  		   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.VIRTUAL_KEY_ASSET_ID				 + "' TEXT DEFAULT NULL"  		   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.SEND_PHONE_NAME					 + "' TEXT DEFAULT NULL"  		   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.IS_NOT_SHOW_POPUP					 + "' INTEGER DEFAULT FALSE"	   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.BLE_PASSIVE_ACTION_PREF			 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.USER_PROFILE						 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.ENGINE_START_OPTION				 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.VEHICLE_STATUS						 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.TMU_INFO						 	 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.CAR_INFO						 	 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.EXPIRYINFO						 	 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.SVM_INFO						 	 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.PROFILE_IMAGE						 + "' TEXT DEFAULT NULL"   + ",");
		builder.append(" '" + VehicleInfoLocalDB.COLUMN_NAME.IS_POWERSAVING_RECEIVED     		 + "' TEXT DEFAULT FALSE"  );

		builder.append(");");

		return builder.toString();
	}

	private String getDealerInfoCreateQuery() {

		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS " + TABLE_DEALER_INFO);
		// SQLite assigns _index, and the other three columns reject NULL on insert.
		builder.append(" ('_index' INTEGER PRIMARY KEY AUTOINCREMENT ,");
		builder.append(" 'vin_number' TEXT NOT NULL ,");
		builder.append(" 'dealer_name' TEXT NOT NULL ,");
		builder.append(" 'phone_num' TEXT NOT NULL );");

		return builder.toString();

	}

	public String getOldEncryptedID(Context context) {

		SharedPreferences pref = context.getSharedPreferences("BluelinkCNLocalData", Context.MODE_PRIVATE);

		String encryptedId = "";
		try {
			// Returns "" when the key is absent or the read throws, for instance when the stored
			// value is not a string.
			encryptedId = pref.getString("id", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedId;
	}
}
